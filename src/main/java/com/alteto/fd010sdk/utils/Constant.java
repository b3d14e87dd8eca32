/*
 * Holds shared SDK constants: a flag for writing logs to a file, and intent action strings for
 * starting and stopping RSSI, preventing reconnects, and reporting success or failure of reminder,
 * alarm and auto-sleep sync.
 */
package com.alteto.fd010sdk.utils;

public class Constant {
	public static final boolean LOG_WRITE_FILE = true;

	public final static String INTENT_STOP_RSSI = "com.lenovo.vb10sdk.INTENT_STOP_RSSI";
	public final static String INTENT_START_RSSI = "com.lenovo.vb10sdk.INTENT_START_RSSI";
	public final static String INTENT_PREVENT_RECONNECT = "com.lenovo.vb10sdk.INTENT_PREVENT_RECONNECT";
	/**
	 * Each SYNC action comes in a SUCCESS and FAIL pair, so a receiver tells the outcome from the
	 * action string alone.
	 */
	public final static String SPORT_REMINDER_SYNC_SUCCESS = "com.lenovo.vb10sdk.SPORT_REMINDER_SYNC_SUCCESS";
	public final static String SPORT_REMINDER_SYNC_FAIL = "com.lenovo.vb10sdk.SPORT_REMINDER_SYNC_FAIL";
	public final static String ALARM_SYNC_SUCCESS = "com.lenovo.vb10sdk.ALARM_SYNC_SUCCESS";
	public final static String ALARM_SYNC_FAIL = "com.lenovo.vb10sdk.ALARM_SYNC_FAIL";
	public final static String AUTO_SLEEP_SYNC_SUCCESS = "com.lenovo.vb10sdk.AUTO_SLEEP_SYNC_SUCCESS";
	public final static String AUTO_SLEEP_SYNC_FAIL = "com.lenovo.vb10sdk.AUTO_SLEEP_SYNC_FAIL";

}
