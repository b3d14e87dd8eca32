package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's request settings. The stand-in reads the scan span (ms
 * between locations), whether an address is wanted, and whether GPS is used (opened, or the
 * high-accuracy mode). Coordinates come as the device gives them, whatever type is asked for;
 * cache, priority and the location description play no part.
 */
public class LocationClientOption {
	int scanSpan;
	boolean isNeedAddress;
	boolean openGps;
	LocationMode locationMode;

	public enum LocationMode {
		Hight_Accuracy
	}

	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}

	public void setCoorType(String coorType) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setPriority(int priority) {
	}

	public void disableCache(boolean disableCache) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
	}
}
