package com.zensatix.healthdata.provider;

/**
 * 获取所有版本消息回调
 */
public interface IDeviceAllVersionCallback {
	/**
	 * 接口回调返回蓝牙版本号和蓝牙版本号数值
	 * @param btVersioName 蓝牙版本号
	 * @param btVersioCode 蓝牙版本号数值
	 */
	void onReceivedBtVersion(String btVersioName, int btVersioCode);

	/**
	 * 接口回调返回单片机版本号
	 * @param stVersionName 单片机版本号
	 * @param stVersionCode 单片机版本号数值
	 */
	void onReceivedStVersion(String stVersionName, int stVersionCode);
}
