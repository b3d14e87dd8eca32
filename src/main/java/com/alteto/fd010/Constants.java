/*
 * Holds shared constants: a broadcast action, int keys saying which user field an Intent carries,
 * activity request codes, and the allowed bounds for user weight and height.
 */
package com.alteto.fd010;

public class Constants {

	public static final String ACTION_BROADCAST_SYNC_SPORT_CMPLETE = "com.alteto.fd010.syncSportDataComplete";
	/** 用户信息Intent中传值的key */
	public static final int USER_HEIGHT = 1;
	public static final int USER_WEIGHT = 2;
	public static final int USER_BIRTH = 3;
	public static final int USER_NICK = 4;
	public static final int USER_SEX = 5;

	/**
	 * The four request codes differ from one another, so a returned result can be told apart by
	 * its code.
	 */
	public static final int REQ_CODE_CAMERA = 3;
	public static final int REQ_CODE_GALLERY = 4;
	public static final int REQ_CODE_CROP = 5;
	public static final int REQ_CODE_GETHEAD = 6;
	public static final String USER_IMAGE = "data";

	public static final String FROM_ACTIVITY = "fromActivity";

	/** 用户信息范围 */
	public static final int USER_INFO_WEIGHT_START = 20;
	public static final int USER_INFO_WEIGHT_END = 240;
	public static final int USER_INFO_HEIGHT_START = 30;
	public static final int USER_INFO_HEIGHT_END = 240;

	/** 用户性别 **/
	public static final byte USER_SEX_MALE = (byte) 0;
	public static final byte USER_SEX_FEMALE = (byte) 1;
}
