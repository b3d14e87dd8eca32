/*
 * Reads and writes typed values in the app's default SharedPreferences, with one getter and setter
 * per type keyed by the constants below. Each setter calls commit(), which stores the change to
 * disk before returning and blocks the calling thread while it does. Getters fall back to null, 0,
 * false or 0L when a key is absent.
 */
package com.gallavik.basecomm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 默认 SharedPreferences 的读写；与 fd010sdk 的 SharePreferencesUtils 共用同一个文件
 */
public class SharedPreferencesUtils {

	/** 与 com.alteto.fd010sdk.utils.SharePreferencesUtils.MAC 相同的键 */
	public static final String MAC = "mac";
	public static final String POWER = "power";
	public static final String USER_HEIGHT = "user_height";
	public static final String USER_WEIGHT = "user_weight";
	public static final String RANK_ME = "rank_me";
	public static final String RANK_ME_GET_TIME = "rank_me_get_time";
	public static final String NET_SUBMIT_USER_INFO = "net_submit_user_info";
	public static final String NET_SUBMIT_TARGET = "net_submit_target";
	public static final String SERVICE_BAND_VERSION = "service_band_version";
	public static final String APP_VERSION_NOT_UPDATE = "app_version_not_update";
	public static final String IS_FW_HAS_NEW_VERSION = "is_fw_has_new_version";
	public static final String MAP_TARGET_NAME = "map_target_name";
	public static final String MAP_TARGET_UNIT = "map_target_unit";
	public static final String MAP_TARGET_NUM = "map_target_num";

	/**
	 * The default preferences are looked up again from the context on every call, so no instance
	 * is cached and all helpers read and write the same file.
	 */
	private static SharedPreferences sp(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getSharedStringData(Context context, String key) {
		// SharedPreferences throws ClassCastException when a key holds another type, e.g.
		// getSharedIntData on a key written by setSharedStringData.
		return sp(context).getString(key, null);
	}

	public static void setSharedStringData(Context context, String key, String value) {
		// Storing a null value through putString removes the key, so a later getSharedStringData
		// also returns null.
		sp(context).edit().putString(key, value).commit();
	}

	public static int getSharedIntData(Context context, String key) {
		return sp(context).getInt(key, 0);
	}

	public static void setSharedIntData(Context context, String key, int value) {
		sp(context).edit().putInt(key, value).commit();
	}

	public static boolean getSharedBooleanData(Context context, String key) {
		return sp(context).getBoolean(key, false);
	}

	public static void setSharedBooleanData(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).commit();
	}

	public static long getSharedlongData(Context context, String key) {
		return sp(context).getLong(key, 0);
	}

	public static void setSharedlongData(Context context, String key, long value) {
		sp(context).edit().putLong(key, value).commit();
	}

	/**
	 * This alternate spelling also stores the value with putLong, so either setter pairs with
	 * getSharedlongData.
	 */
	public static void setSharedLongData(Context context, String key, long value) {
		setSharedlongData(context, key, value);
	}
}
