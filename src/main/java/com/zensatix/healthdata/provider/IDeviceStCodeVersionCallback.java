package com.zensatix.healthdata.provider;

/**
 * get st code version callback
 */
public interface IDeviceStCodeVersionCallback {
	
	/**
	 * on get st code version callback
	 * @param versionName short string type
	 * @param versionCode version number
	 */
	void onReceivedVersion(String versionName, int versionCode);
}
