/*
 * Reads and writes values in the app's default SharedPreferences and swallows any exception by
 * printing its stack trace. Missing strings read as null, plain booleans as true, and the bind
 * state as false. The bind state is stored under the current user id joined with "_bindState", so
 * each user id keeps its own flag. That user id comes from the application context, not the
 * context passed in.
 */
package com.alteto.fd010sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.XUserManage;
import com.gallavik.basecomm.util.LogUtils;

public class SharePreferencesUtils {
	public static String MAC = "mac";
	public static String DEVICE_NAME = "device_name";
	public static final String BIND_STATE = "_bindState";

	public static void putString(Context context, String key, String value) {
		// MAC writes are also logged under the "DeviceMac" tag.
		if (key.equals(MAC)) {
			LogUtils.i("DeviceMac", "SharePreferencesUtils--setMac:" + value);
		}
		try {
			
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			Editor editor = sp.edit();
			editor.putString(key, value);
			// commit writes synchronously before returning.
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getString(Context context, String key) {
		String value = null;
		// With a null context the method returns null without reading preferences.
		if (null!=context) {
			try {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
				value = sp.getString(key, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return value;
	}

	public static void putBoolean(Context context, String key, boolean value) {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			Editor editor = sp.edit();
			editor.putBoolean(key, value);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean getBoolean(Context context, String key) {
		// A missing key or a failed read both yield true.
		boolean value = true;
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			value = sp.getBoolean(key, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public static void putBindState(Context context,boolean isBind) {
		String userId = XUserManage.getUserId(BandApplication.getAppContext());
		// For a user id "42" the key is "42_bindState".
		putBoolean(context, userId+BIND_STATE, isBind);
	}

	public static boolean getBindState(Context context) {
		boolean isBind = false;
		String userId = XUserManage.getUserId(BandApplication.getAppContext());
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			isBind = sp.getBoolean(userId+BIND_STATE, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isBind;
	}
	

}
