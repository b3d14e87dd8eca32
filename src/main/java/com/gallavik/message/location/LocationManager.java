/*
 * Requests one device location fix and reports it through a caller-supplied callback. getLocation
 * creates a new LocationClient, registers the inner listener, stores the callback and starts the
 * client. The listener copies the first result into a LocationInfo and chooses success or error
 * from its location type. It then stops the client, so each call yields one report.
 */
package com.gallavik.message.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationManager {
	private LocationClient mLocationClient;
	private LocationCallback mLocationCallback;
	/**
	 * Mode used when the caller passes null to getLocation.
	 */
	private LocationClientOption.LocationMode mLocationMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private MyLocationListener mMyLocationListener;

	public interface LocationCallback {
		public void onReceiveLocation(LocationInfo locationInfo);

		public void onError(int errorCode);
	}

	public void getLocation(Context context,
			LocationClientOption.LocationMode locationMode,
			LocationCallback locationCallback) {
		// Each call builds a fresh client and listener, and the listener reads mLocationClient and
		// mLocationCallback, so those fields hold the most recent call's objects.
		mLocationClient = new LocationClient(context);
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);

		mLocationCallback = locationCallback;
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode((locationMode == null) ? mLocationMode
				: locationMode);
		option.setCoorType("gcj02"); // 选择新版GCJ-02坐标
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();// 开始定位
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// With a null callback nothing is reported, but the client is still stopped below.
			if (mLocationCallback != null) {
				LocationInfo info = new LocationInfo();
				info.setStreet(location.getStreet());
				info.setDistrict(location.getDistrict());
				info.setCity(location.getCity());
				info.setProvince(location.getProvince());
				info.setLatitude(location.getLatitude());
				info.setLongitude(location.getLongitude());
				info.setAddress(location.getAddrStr());

				// The location type doubles as the error code: GPS, network, 66 or 65 count as
				// success, and any other value goes to onError while the filled info is dropped.
				int errorCode = location.getLocType();
				if (errorCode == BDLocation.TypeGpsLocation
						|| errorCode == BDLocation.TypeNetWorkLocation
						|| errorCode == 66
						|| errorCode == 65) {
					mLocationCallback.onReceiveLocation(info);
				} else {
					mLocationCallback.onError(errorCode);
				}
			}
			// Stopping after the first result makes every getLocation a one-shot request.
			mLocationClient.stop();
		}
	}
}
