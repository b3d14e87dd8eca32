/*
 * Thin wrappers over android.util.Log that turn a null message into the text "null" via
 * String.valueOf. e_write also appends one line to the log file through FileUtils, formatted as
 * "yyyy-MM-dd HH:mm:ss tag: msg". Its three-argument form puts the throwable's stack trace after a
 * newline.
 */
package com.gallavik.basecomm.util;

import android.util.Log;

/**
 * 日志工具：i/d/e/w 输出到 logcat，e_write 同时追加到日志文件
 */
public class LogUtils {
	private static final String LOG_FILE = "log/log.txt";

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e_write(String tag, String msg) {
		e(tag, msg);
		FileUtils.writeTOfile(LOG_FILE, DateConvertUtils.convertUTCToUser(System.currentTimeMillis(),
				"yyyy-MM-dd HH:mm:ss") + " " + tag + ": " + msg);
	}

	public static void e_write(String tag, String msg, Throwable tr) {
		e_write(tag, msg + "\n" + Log.getStackTraceString(tr));
	}
}
