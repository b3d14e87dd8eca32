/*
 * Reports on the active network from ConnectivityManager: whether it is connected, and whether it
 * is Wi-Fi or a mobile generation. The callback overload starts a new thread for every call and
 * does the same check there.
 */
package com.zensatix.net.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetWorkUtils {

	/**
	 * 当前是否有可用网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated the same as having no network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 在后台线程检查网络，结果从该线程回调
	 */
	public static void isNetworkAvailable(final Context context, final NetworkStateCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				callback.onNetworkState(isNetworkAvailable(context));
			}
		}).start();
	}

	/**
	 * 网络类型: "WIFI"、"2G"、"3G"、"4G"，无网络时为 ""
	 */
	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		// Mobile subtypes are grouped into buckets. GPRS, EDGE, CDMA, 1xRTT and iDEN give "2G",
		// and LTE gives "4G". Every other subtype, including unknown ones and non-Wi-Fi types such
		// as Ethernet, falls through to "3G".
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "2G";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "4G";
		default:
			return "3G";
		}
	}

	public interface NetworkStateCallback {
		void onNetworkState(boolean isNetWell);
	}
}
