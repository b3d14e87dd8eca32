package com.zensatix.healthdata.provider;

/**
 * 获取设备电量信息回调
 */
public interface IDevicePowerCallBack {
	/**
	 * 设备返回电量信息后回调，接口回调返回电量数值和是否充电
	 * @param power 电量数值
	 * @param isCharging 是否充电
	 */
	void onDevicePowerReceived(int power, int isCharging);
}
