/*
 * One located sample holding latitude, longitude, locTime and an address, filled by the
 * four-argument constructor or by setters. Equality still uses only the inherited time, so
 * coordinates do not affect it.
 */
package com.zensatix.map.modle;

public class PointInfo extends BaseInfo {

	private static final long serialVersionUID = 1L;
	private double	lng;
	private double	lat;
	private long	locTime;
	private String	locAddr;
	
	/**
	 * Takes latitude first, then longitude, the reverse of the field order.
	 */
	public PointInfo(double	lat, double	lng, long locTime, String locAddr) {
		this.lat = lat;
		this.lng = lng;
		this.locTime = locTime;
		this.locAddr = locAddr;
	}
	public PointInfo() {
		
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	
	public double getLng() {
		return lng;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}

	public long getLocTime() {
		return locTime;
	}
	public void setLocTime(long locTime) {
		this.locTime = locTime;
	}
	public String getLocAddr() {
		return locAddr;
	}
	public void setLocAddr(String locAddr) {
		this.locAddr = locAddr;
	}

	@Override
	public String toString() {
		return "PointInfo [ lng=" + lng + ", lat=" + lat + ", locTime=" + locTime + ", locAddr="
				+ locAddr + "]";
	}
	
}
