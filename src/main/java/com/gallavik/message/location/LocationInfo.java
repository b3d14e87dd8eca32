/*
 * Plain holder for one location result, with address parts as strings and latitude and longitude
 * as doubles. It has no logic and no validation. Strings stay null and coordinates stay 0.0 until
 * their setters run, so any part the locating code leaves unset reads back as null or 0.0.
 */
package com.gallavik.message.location;

/**
 * 一次定位的结果：地址各部分与经纬度
 */
public class LocationInfo {
	private String street;
	private String district;
	private String city;
	private String province;
	private String address;
	private double latitude;
	private double longitude;

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
