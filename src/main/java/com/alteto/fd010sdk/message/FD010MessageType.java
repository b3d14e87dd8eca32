/*
 * One-byte codes that commands sent to the device and its replies are keyed on. FD010VersionData
 * sends VERSION as its whole request, and BleOtaManager sends WILL_OTA before an update starts.
 */
package com.alteto.fd010sdk.message;

@SuppressWarnings("unused")
public class FD010MessageType
{

	public static final byte USER_INFO_SEND = 0x31;

	public static final byte WILL_OTA = 0x3a;

	public static final byte RECOVERY = 0x35;

	public static final byte NOT_OTA = 0x3b;

	public static final byte TOTAL_STEPS_GET = 0x34;

	public static final byte SPORT_DATA_CLEAR = 0x36;

	public static final byte SPORT_DATA_MIN_GET = 0x37;

	public static final byte VERSION = 0x61;

	public static final byte USER_INFO_RECEIVE_REQUEST = 0x62;

	/**
	 * Codes above 0x7f need the (byte) cast because Java bytes are signed, so 0xb2 is stored as
	 * -78. A received byte compared with the int literal 0xb2 never matches, so compare against
	 * these constants instead.
	 */
	public static final byte SPORT_DATA_RECEIVE_RT = (byte) 0xb2;

	public static final byte SPORT_DATA_REREQUEST = (byte) 0xa1;

	public static final byte SPORT_DATA_RECEIVE = (byte) 0xb1;

	public static final byte COLLECT_DATA = (byte) 0xb4;

	public static final byte RESPONSE_HEADER = 0x44;

	public static final byte COLLECT_DATA_HEADER = 0x40;

	public static final byte LOW_POWER_ENTER = 0x71;

	public static final byte LOW_POWER_EXIT = 0x72;

	public static final byte LOW_POWER_GET = 0x73;

	public static final byte SPORT_DATA_RECEIVE_END = (byte) 0xb3;

	public static final byte POWER_ON_REQUEST = (byte) 0x81;

	public static final byte POWER_ON_RECEIVE = (byte) 0x82;

}
