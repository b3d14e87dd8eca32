package com.alteto.fd010;

import android.content.Context;

import com.alteto.fd010.utils.exception.CrashHandler;
import com.gallavik.basecomm.BandApplication;

public class ProApplication extends BandApplication {

	public static boolean isHasLogin = false;
	public static boolean isFromSelectHeadImgActivity = false;

	private static Context context;
	@Override
	public void onCreate() {
		// The context is set before the crash handler is installed so that init receives a
		// non-null context, and the handler is in place before super.onCreate runs.
		context = getApplicationContext();
		instance = this;

		//捕获错误日志
		CrashHandler.getInstance().init(context);
		super.onCreate();
	}

	public static ProApplication instance;
	/**
	 * Returns the application that the system created (set in onCreate); only before onCreate does
	 * this build a plain object that the system never created or attached to a context.
	 */
	public static ProApplication getIntance() {
		if (instance == null) {
			instance = new ProApplication();
		}
		return instance;
	}

}
