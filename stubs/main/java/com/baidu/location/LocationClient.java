package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location client: between start and stop it hands the locations of
 * Android's LocationManager (network, and GPS when the option asks for it) to its listeners, at
 * most one per scan span, on the main thread, with the address from Android's Geocoder when the
 * option asks for one.
 */
public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();

	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			Address address = null;
			if (option.isNeedAddress && Geocoder.isPresent()) {
				try {
					List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					if (addresses != null && !addresses.isEmpty()) {
						address = addresses.get(0);
					}
				} catch (IOException e) {
					// 取不到地址时只给坐标
				}
			}
			BDLocation bdLocation = new BDLocation(location, address);
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(bdLocation);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean gps = option.openGps || option.locationMode == LocationClientOption.LocationMode.Hight_Accuracy;
		for (String provider : lm.getAllProviders()) {
			if (LocationManager.NETWORK_PROVIDER.equals(provider) || gps && LocationManager.GPS_PROVIDER.equals(provider)) {
				// An interval of 0 keeps asking for repeated updates here, unlike Baidu's client,
				// where a span of 0 locates only once.
				lm.requestLocationUpdates(provider, option.scanSpan, 0, locationListener, Looper.getMainLooper());
			}
		}
	}

	public void stop() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		lm.removeUpdates(locationListener);
	}
}
