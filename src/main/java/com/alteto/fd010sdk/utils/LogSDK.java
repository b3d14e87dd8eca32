/*
 * A thin logging wrapper: info and debug go straight to android.util.Log, and errors go to
 * LogUtils.e_write when Constant.LOG_WRITE_FILE is on, or to Log.e when it is off.
 */
package com.alteto.fd010sdk.utils;

import android.util.Log;

import com.gallavik.basecomm.util.LogUtils;

/**
 * SDK 日志：错误日志在 Constant.LOG_WRITE_FILE 打开时同时写入日志文件
 */
public class LogSDK {

	public static void i(String tag, String msg) {
		// String.valueOf turns a null msg into the text "null", so Log always receives a message.
		Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (Constant.LOG_WRITE_FILE) {
			LogUtils.e_write(tag, msg);
		} else {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
