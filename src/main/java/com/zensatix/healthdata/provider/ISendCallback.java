package com.zensatix.healthdata.provider;

/**
 * Receives the device's raw reply to a command sent with sendCommand(byte[], ISendCallback).
 */
public interface ISendCallback {
	/**
	 * 命令执行后的返回
	 * @param result 设备返回的数据
	 */
	void onResult(byte[] result);
}
