package com.zensatix.healthdata.provider;

/**
 * Receives the device's acknowledgement for a bind or unbind request, with raw reply bytes and a
 * state value.
 */
public interface OnBindListener {
	/**
	 * 绑定用户到设备回调
	 * @param data 设备应答数据
	 * @param state 状态
	 */
	void receivedACK(byte[] data, int state);
}
