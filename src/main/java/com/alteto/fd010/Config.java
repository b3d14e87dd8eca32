/*
 * Holds compile-time feature switches; being static final constants, a changed value takes effect
 * only after a rebuild.
 */
package com.alteto.fd010;

public class Config {
	/**
	 * 测试
	 */
	public static final boolean TEST =false;
	
	public static final boolean SHOW_POWER_ON_DAYS =false;
	
	/** 蓝牙自动重新连接 */
	public static final boolean BLE_RECONNECT = true;
	
	/**登陆保护*/
	public static final boolean NEED_LOGIN = true;
	
	public static final boolean INFINITE_OTA = false;
}
