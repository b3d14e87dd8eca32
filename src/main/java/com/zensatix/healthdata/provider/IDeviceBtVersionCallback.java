package com.zensatix.healthdata.provider;

/**
 * 获取蓝牙版本回调
 */
public interface IDeviceBtVersionCallback {
	/**
	 * 设备返回蓝牙版本后回调，返回字符串和数值形式的版本
	 * @param versionName 版本字符串
	 * @param versionCode 版本数值
	 */
	void onReceivedVersion(String versionName, int versionCode);
}
