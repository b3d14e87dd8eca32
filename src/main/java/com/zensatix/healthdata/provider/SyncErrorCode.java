/*
 * Constant status codes for data sync: SUCCESS, SYNC_SUCCESS and IDLE are non-negative, while
 * every failure or unknown outcome is negative, from -1 to -5 and -100.
 */
package com.zensatix.healthdata.provider;

public class SyncErrorCode {
	public static final int UNKNOWN = -100; // 未知

	public static final int SUCCESS = 0; // 成功

	public static final int IDLE = 7; // 同步空闲

	public static final int SET_USERINFO_FAILED = -4; // 向设备发送绑定信息失败

	public static final int TIMEOUT = -3; // 等待同步开始超时

	public static final int CANCELED = -2; // 同步取消

	public static final int SYNC_FAILED = -1; // 同步失败

	public static final int SYNC_SUCCESS = 1; // 同步成功

	public static final int ERROR_HAPPEN = -5; // 同步失败，故障

}
