package com.zensatix.healthdata.provider;

/**
 * get st code version callback
 */
public interface IDeviceStCodeVersionCallback {
	
	/**
	 * on get st code version callback
	 * @param version2 short string type
	 * @param version version number
	 */
	void onReceivedVersion(String version2, int version);
}
