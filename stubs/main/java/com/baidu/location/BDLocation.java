/*
 * Values are copied straight from an Android Location and Address, so, unlike Baidu's SDK, no
 * conversion to its bd09ll or gcj02 coordinates is made.
 */
package com.baidu.location;

import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the Baidu location SDK's location: one Android location with its type (GPS or
 * network), accuracy radius in metres, local time ("yyyy-MM-dd HH:mm:ss") and, when asked for,
 * its address parts.
 */
public class BDLocation implements Parcelable {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final float radius;
	private final String time;
	private final String street;
	private final String district;
	private final String city;
	private final String province;
	private final String addrStr;

	BDLocation(Location location, Address address) {
		// Any provider other than GPS is reported as 161; unlike the Baidu SDK, this stub never
		// gives a failure type such as 167.
		locType = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		radius = location.getAccuracy();
		time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(location.getTime()));
		street = address == null ? null : address.getThoroughfare();
		district = address == null ? null : address.getSubLocality();
		city = address == null ? null : address.getLocality();
		province = address == null ? null : address.getAdminArea();
		addrStr = address == null ? null : address.getAddressLine(0);
	}

	private BDLocation(Parcel in) {
		locType = in.readInt();
		latitude = in.readDouble();
		longitude = in.readDouble();
		radius = in.readFloat();
		time = in.readString();
		street = in.readString();
		district = in.readString();
		city = in.readString();
		province = in.readString();
		addrStr = in.readString();
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public String getTime() {
		return time;
	}

	public String getStreet() {
		return street;
	}

	public String getDistrict() {
		return district;
	}

	public String getCity() {
		return city;
	}

	public String getProvince() {
		return province;
	}

	public String getAddrStr() {
		return addrStr;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(locType);
		out.writeDouble(latitude);
		out.writeDouble(longitude);
		out.writeFloat(radius);
		out.writeString(time);
		out.writeString(street);
		out.writeString(district);
		out.writeString(city);
		out.writeString(province);
		out.writeString(addrStr);
	}

	public static final Creator<BDLocation> CREATOR = new Creator<BDLocation>() {
		@Override
		public BDLocation createFromParcel(Parcel in) {
			return new BDLocation(in);
		}

		@Override
		public BDLocation[] newArray(int size) {
			return new BDLocation[size];
		}
	};
}
