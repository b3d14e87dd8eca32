/*
 * A lazily created singleton that init installs as the process's default uncaught-exception
 * handler. From then on it writes each uncaught exception, with the thread name and package name,
 * to the log file, then hands the exception to the handler that was installed before it.
 */
package com.alteto.fd010.utils.exception;

import android.content.Context;

import com.gallavik.basecomm.util.LogUtils;

/**
 * 全局未捕获异常处理：写入日志文件后交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		// Skipping a repeated init keeps the saved previous handler from being this object, which
		// would make uncaughtException call itself forever.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogUtils.e_write(TAG, "uncaught exception in " + thread.getName() + " of "
				+ mContext.getPackageName(), ex);
		// With no earlier handler the exception is only logged and nothing further is done with
		// it.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
