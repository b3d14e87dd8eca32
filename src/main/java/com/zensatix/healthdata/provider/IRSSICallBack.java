package com.zensatix.healthdata.provider;

/**
 * 获取设备RSSI回调
 */
public interface IRSSICallBack {
	/**
	 * 设备返回RSSI后回调
	 * @param rssi 信号强度
	 */
	void onRssiReceived(int rssi);
}
