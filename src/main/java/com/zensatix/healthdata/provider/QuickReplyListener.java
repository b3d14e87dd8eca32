package com.zensatix.healthdata.provider;

/**
 * Receives a quick reply sent from the device, with its status and text.
 */
public interface QuickReplyListener {
	/**
	 * 收到快速回复指令回调
	 * @param status 状态
	 * @param text 回复内容
	 */
	void onReceivedQuickReplyCommand(int status, String text);
}
