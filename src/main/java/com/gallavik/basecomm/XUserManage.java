/*
 * Stores user, device and settings values through SharedPreferencesUtils. Each static getter and
 * setter pair passes a Context and one Constants key to the matching typed call, boolean, int,
 * long or String, so a value written by a setter is read back by its getter under the same key.
 * setUserId alone adds logic: it reads the stored id first, and it writes and notifies the single
 * registered OnUserIdChangedListener only when the id differs. The class holds no state except
 * that listener slot.
 */
package com.gallavik.basecomm;

import android.content.Context;

import com.gallavik.basecomm.util.SharedPreferencesUtils;

public class XUserManage {
	/**
	 * A single static slot, not a list. It lives for the whole process and is called synchronously
	 * on whatever thread calls setUserId.
	 */
	private static OnUserIdChangedListener mOnUserIdChangedListener = null;

	/**
	 * The private constructor blocks instances, so every member is used statically.
	 */
	private XUserManage() {
	}

	public static boolean isHaveGuide(Context context) {
		// The value returned when no flag was ever saved is whatever
		// SharedPreferencesUtils.getSharedBooleanData yields for a missing key.
		return SharedPreferencesUtils.getSharedBooleanData(context,
				Constants.ISHAVEGUIDE);
	}

	public static void saveHaveGuide(Context context, Boolean flag) {
		SharedPreferencesUtils.setSharedBooleanData(context,
				Constants.ISHAVEGUIDE, flag);
	}

	/**
	 * Coordinates are stored as text as given, with no parsing or range check here.
	 */
	public static void setLat(Context context, String lat) {
		SharedPreferencesUtils.setSharedStringData(context, Constants.LAT, lat);
	}

	public static String getLat(Context context) {
		return SharedPreferencesUtils
				.getSharedStringData(context, Constants.LAT);
	}

	public static void setLng(Context context, String lng) {
		SharedPreferencesUtils.setSharedStringData(context, Constants.LNG, lng);
	}

	public static String getLng(Context context) {
		return SharedPreferencesUtils
				.getSharedStringData(context, Constants.LNG);
	}

	/**
	 * 保存总步数
	 * 
	 * @param context
	 * @param totleStep
	 */
	public static void setTotalStep(Context context, int totleStep) {
		// Stored as an int, so any step total must fit in int range.
		SharedPreferencesUtils.setSharedIntData(context, Constants.TOTAL_STEP,
				totleStep);
	}

	/**
	 * 获取总步数
	 * 
	 * @param context
	 * @return
	 */
	public static int getTotalStep(Context context) {
		return SharedPreferencesUtils.getSharedIntData(context,
				Constants.TOTAL_STEP);
	}

	/**
	 * 保存api接口返回的最后更新时间
	 * 
	 * @param context
	 * @param updatTime
	 */
	public static void setWeatherUpdateTime(Context context, long updatTime) {
		// Stored as a long through setSharedlongData, so values beyond int range keep full
		// precision. getWeatherUpdateTime reads it back with the matching long call.
		SharedPreferencesUtils.setSharedlongData(context,
				Constants.WEATHER_UPDATE_TIME, updatTime);
	}

	/**
	 * 获取天气api接口返回的最后更新时间
	 * 
	 * @param context
	 * @return
	 */
	public static long getWeatherUpdateTime(Context context) {
		return SharedPreferencesUtils.getSharedlongData(context,
				Constants.WEATHER_UPDATE_TIME);
	}

	public static void setPowerLevel(Context context, int level) {
		// Saves the level as given, with no clamping to any range.
		SharedPreferencesUtils.setSharedIntData(context, Constants.POWER_LEVEL,
				level);
	}

	public static int getPowerLevel(Context context) {
		return SharedPreferencesUtils.getSharedIntData(context,
				Constants.POWER_LEVEL);
	}

	/**
	 * 注册用户ID改变监听器
	 * 
	 * @param listener
	 */
	public static void registerUserIdChangedListener(
			OnUserIdChangedListener listener) {
		// Assigning here replaces any earlier listener. A second registration silently drops the
		// first, and there is no synchronization around the slot.
		mOnUserIdChangedListener = listener;
	}

	/**
	 * 反注册监听器
	 */
	public static void unregisterUserIdChangedListener() {
		// Clears the slot no matter who registered, so it also removes a listener set by other
		// code.
		mOnUserIdChangedListener = null;
	}

	/**
	 * 保存用户id
	 * 
	 * @param userId
	 *            用户ID
	 */
	public static void setUserId(Context context, String userId) {
		// The previous id has to be read before writing, because the change test below compares
		// against it.
		String oldUserId = getUserId(context);

		// A write happens in three cases: null to a value, a value to null, or two different
		// non-null values. For example, if "1001" is stored and "1001" is passed, nothing is
		// written and no callback runs. If "1002" is passed instead, the new id is stored and
		// onUserIdChanged("1002") fires. If null is stored and null is passed, nothing happens.
		if ((oldUserId == null && userId != null)
				|| (oldUserId != null && userId == null)
				|| (oldUserId != null && userId != null && (!userId
						.equals(oldUserId)))) {
			// The id is written before the listener is called, so a listener that calls getUserId
			// already sees the new id.
			SharedPreferencesUtils.setSharedStringData(context,
					Constants.USER_ID, userId);
			// The null check covers the case where no listener is registered or one was
			// unregistered. The id is still saved.
			if (mOnUserIdChangedListener != null) {
				mOnUserIdChangedListener.onUserIdChanged(userId);
			}
		}
	}

	/**
	 * 获取用户id
	 * 
	 * @param context
	 * @return
	 */
	public static String getUserId(Context context) {
		return SharedPreferencesUtils.getSharedStringData(context,
				Constants.USER_ID);
	}

	/**
	 * 保存用户token,即hash
	 * 
	 * @param token
	 *            用户token
	 */
	public static void setToken(Context context, String token) {
		// TOKEN and LOGIN_TOKEN are separate keys, so setting one never changes the other.
		SharedPreferencesUtils.setSharedStringData(context, Constants.TOKEN,
				token);
	}

	/**
	 * 获取用户Token,即hash
	 * 
	 * @param context
	 * @return
	 */
	public static String getToken(Context context) {
		return SharedPreferencesUtils.getSharedStringData(context,
				Constants.TOKEN);
	}

	/**
	 * 保存登录token
	 * 
	 * @param login_token
	 */
	public static void setLoginToken(Context context, String login_token) {
		SharedPreferencesUtils.setSharedStringData(context,
				Constants.LOGIN_TOKEN, login_token);
	}

	/**
	 * 获取登录token
	 * 
	 * @param context
	 * @return
	 */
	public static String getLoginToken(Context context) {
		return SharedPreferencesUtils.getSharedStringData(context,
				Constants.LOGIN_TOKEN);

	}

	/**
	 * 保存广告位推送开始时间
	 * 
	 * @param context
	 */
	public static void setAdPushStart(Context context, String adPushStart) {
		// Start and end times are kept as raw strings. No format or ordering between start and end
		// is checked here.
		SharedPreferencesUtils.setSharedStringData(context,
				Constants.AD_PUSH_START, adPushStart);
	}

	/**
	 * 获取广告位推送开始时间
	 * 
	 * @param context
	 */
	public static String getAdPushStart(Context context) {
		return SharedPreferencesUtils.getSharedStringData(context,
				Constants.AD_PUSH_START);
	}

	/**
	 * 保存广告位推送结束时间
	 * 
	 * @param context
	 */
	public static void setAdPushEnd(Context context, String adPushEnd) {
		SharedPreferencesUtils.setSharedStringData(context,
				Constants.AD_PUSH_END, adPushEnd);
	}

	/**
	 * 获取广告位推送结束时间
	 * 
	 * @param context
	 */
	public static String getAdPushEnd(Context context) {
		return SharedPreferencesUtils.getSharedStringData(context,
				Constants.AD_PUSH_END);
	}

	/**
	 * 保存广告位推送地址
	 * 
	 * @param adUrl
	 */
	public static void setAdUrl(Context context, String adUrl) {
		// The address is stored unchanged, with no validation.
		SharedPreferencesUtils.setSharedStringData(context, Constants.AD_URL,
				adUrl);
	}

	/**
	 * 获取广告位推送地址
	 * 
	 * @param context
	 */
	public static String getAdUrl(Context context) {
		return SharedPreferencesUtils.getSharedStringData(context,
				Constants.AD_URL);
	}

	/**
	 * 保存广告位图片存放地址
	 * 
	 * @param context
	 */
	public static void setAdImagePath(Context context, String adImagePath) {
		SharedPreferencesUtils.setSharedStringData(context,
				Constants.AD_IMAGE_PATH, adImagePath);
	}

	/**
	 * 获取广告位图片存放地址
	 * 
	 * @param context
	 */
	public static String getAdImagePath(Context context) {
		return SharedPreferencesUtils.getSharedStringData(context,
				Constants.AD_IMAGE_PATH);

	}

	/**
	 * 保存用户头像（网络）的存放地址
	 * 
	 * @param context
	 * @param urlString
	 */
	public static void setAvatarUrl(Context context, String urlString) {
		SharedPreferencesUtils.setSharedStringData(context,
				Constants.AVATAR_URL, urlString);
	}

	/**
	 * 获取用户头像（网络）的存放地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getAvatarUrl(Context context) {
		return SharedPreferencesUtils.getSharedStringData(context,
				Constants.AVATAR_URL);
	}

	/**
	 * 保存是否有手机更新数据
	 * 
	 * @param context
	 */
	public static void setUploadTime(Context context, int uploadTime) {
		// Stored as an int under UPLOAD_TIME. Callers decide what the number means.
		SharedPreferencesUtils.setSharedIntData(context, Constants.UPLOAD_TIME,
				uploadTime);
	}

	/**
	 * 获取是否有手机更新数据
	 * 
	 * @param context
	 * @return
	 */
	public static int getUploadTime(Context context) {
		return SharedPreferencesUtils.getSharedIntData(context,
				Constants.UPLOAD_TIME);
	}

	/**
	 * login_status
	 */
	public static void setLoginStatus(Context context, String login_status) {
		// Status is a free-form string. Any comparison against it happens in callers.
		SharedPreferencesUtils.setSharedStringData(context,
				Constants.LOGIN_STATUS, login_status);
	}

	public static String getLoginStatus(Context context) {
		return SharedPreferencesUtils.getSharedStringData(context,
				Constants.LOGIN_STATUS);
	}

	// 记录登录设备的 id
	public static void setDeviceId(Context context, int ID) {
		// Meant to hold one of the Constants DEVICE_ codes, but any int is accepted and stored as
		// is.
		SharedPreferencesUtils.setSharedIntData(context, Constants.DEVICE_ID,
				ID);
	}

	public static int getDeviceId(Context context) {
		return SharedPreferencesUtils.getSharedIntData(context,
				Constants.DEVICE_ID);
	}

	// 保存音乐播放器名字
	public static void setMusiceSeleteName(Context context, String name) {
		SharedPreferencesUtils.setSharedStringData(context,
				Constants.MUSICPLAYER_NAME, name);
	}

	public static String getMusiceSeleteName(Context context) {
		return SharedPreferencesUtils.getSharedStringData(context,
				Constants.MUSICPLAYER_NAME);
	}

	// 保存短信提醒开关
	public static void setSMSSwitch(Context context, boolean isSwitch) {
		// Each notification switch is an independent boolean key. Setting one reads or changes no
		// other switch.
		SharedPreferencesUtils.setSharedBooleanData(context,
				Constants.SMS_SWITCH, isSwitch);
	}

	// 获取短信提醒开关
	public static boolean getSMSSwitch(Context context) {
		return SharedPreferencesUtils.getSharedBooleanData(context,
				Constants.SMS_SWITCH);
	}

	// 保存电话提醒开关
	public static void setPhoneSwitch(Context context, boolean isSwitch) {
		SharedPreferencesUtils.setSharedBooleanData(context,
				Constants.PHONE_SWITCH, isSwitch);
	}

	// 获取电话提醒开关
	public static boolean getPhoneSwitch(Context context) {
		return SharedPreferencesUtils.getSharedBooleanData(context,
				Constants.PHONE_SWITCH);
	}

	// Email 开关
	public static void setEmailSwitch(Context context, boolean isSwitch) {
		SharedPreferencesUtils.setSharedBooleanData(context,
				Constants.EMAIL_SWITCH, isSwitch);
	}

	public static boolean getEmailSwitch(Context context) {
		return SharedPreferencesUtils.getSharedBooleanData(context,
				Constants.EMAIL_SWITCH);
	}

	// 记录设备是否打开防丢失模式
	public static void setPhoneLostSwitch(Context context, boolean isLost) {
		SharedPreferencesUtils.setSharedBooleanData(context,
				Constants.PHONE_LOST, isLost);
	}

	public static boolean getPhoneLostSwitch(Context context) {
		return SharedPreferencesUtils.getSharedBooleanData(context,
				Constants.PHONE_LOST);
	}

	// 记录电量通知开关
	public static void setPowerSwitch(Context context, boolean powerSwitch) {
		SharedPreferencesUtils.setSharedBooleanData(context,
				Constants.POWER_FLAG, powerSwitch);
	}

	public static boolean getPowerSwitch(Context context) {
		return SharedPreferencesUtils.getSharedBooleanData(context,
				Constants.POWER_FLAG);
	}

	// 记录微信提醒开关
	public static void setWecatSwitch(Context context, boolean wecatSwitch) {
		SharedPreferencesUtils.setSharedBooleanData(context,
				Constants.WECAT_FLAG, wecatSwitch);
	}

	public static boolean getWecatSwitch(Context context) {
		return SharedPreferencesUtils.getSharedBooleanData(context,
				Constants.WECAT_FLAG);
	}

	// 记录天气通知开关
	public static void setWeatherSwitch(Context context, boolean weatherSwitch) {
		SharedPreferencesUtils.setSharedBooleanData(context,
				Constants.WEATHER_FLAG, weatherSwitch);
	}

	public static boolean getWeatherSwitch(Context context) {
		return SharedPreferencesUtils.getSharedBooleanData(context,
				Constants.WEATHER_FLAG);
	}

	// 记录查找手机提醒开关
	public static void setFindPhoneSwitch(Context context, boolean findPhoneSwitch) {
		SharedPreferencesUtils.setSharedBooleanData(context,
				Constants.FIND_PHONE_FLAG, findPhoneSwitch);
	}

	public static boolean getFindPhoneSwitch(Context context) {
		return SharedPreferencesUtils.getSharedBooleanData(context,
				Constants.FIND_PHONE_FLAG);
	}

	// 记录拍照通知开关
	public static void setPhotoSwitch(Context context, boolean photoSwitch) {
		SharedPreferencesUtils.setSharedBooleanData(context,
				Constants.PHOTE_FLAG, photoSwitch);
	}

	public static boolean getPhotoSwitch(Context context) {
		return SharedPreferencesUtils.getSharedBooleanData(context,
				Constants.PHOTE_FLAG);
	}

	// 记录时钟同步开关
	public static void setPhoneClockSwitch(Context context,
			boolean phoneClockSwitch) {
		SharedPreferencesUtils.setSharedBooleanData(context,
				Constants.PHONE_CLOCK_FLAG, phoneClockSwitch);
	}

	public static boolean getPhoneClockSwitch(Context context) {
		return SharedPreferencesUtils.getSharedBooleanData(context,
				Constants.PHONE_CLOCK_FLAG);
	}

	// 记录全部提醒开关
	public static void setAllSwitch(Context context, boolean allSwitch) {
		// ALL_FLAG is stored as its own boolean. Setting it does not update the individual
		// switches, so callers that need both must set each one.
		SharedPreferencesUtils.setSharedBooleanData(context, Constants.ALL_FLAG,
				allSwitch);
	}

	public static boolean getAllSwitch(Context context) {
		return SharedPreferencesUtils.getSharedBooleanData(context,
				Constants.ALL_FLAG);
	}

	// 记录静音提醒开关
	public static void setSlientSwitch(Context context, boolean slientSwitch) {
		// Stores under SLIENT_FLAG, the same key that getSlientSwitch reads.
		SharedPreferencesUtils.setSharedBooleanData(context,
				Constants.SLIENT_FLAG, slientSwitch);
	}

	public static boolean getSlientSwitch(Context context) {
		return SharedPreferencesUtils.getSharedBooleanData(context,
				Constants.SLIENT_FLAG);
	}

	// 记录whatsapp提醒开关
	public static void setWhatsappSwitch(Context context, boolean Whatsapp) {
		// The keys here are the lowercase app names from Constants, shared with nothing else in
		// this class.
		SharedPreferencesUtils.setSharedBooleanData(context,
				Constants.WHATS_APP, Whatsapp);
	}

	public static boolean getWhatsappSwitch(Context context) {
		return SharedPreferencesUtils.getSharedBooleanData(context,
				Constants.WHATS_APP);
	}

	// 记录facebook提醒开关
	public static void setFacebookSwitch(Context context, boolean Facebook) {
		SharedPreferencesUtils.setSharedBooleanData(context,
				Constants.FACEBOOK, Facebook);
	}

	public static boolean getFacebookSwitch(Context context) {
		return SharedPreferencesUtils.getSharedBooleanData(context,
				Constants.FACEBOOK);
	}

	// 记录Twitter提醒开关
	public static void setTwitterSwitch(Context context, boolean twitter) {
		SharedPreferencesUtils.setSharedBooleanData(context,
				Constants.TWITTER, twitter);
	}

	public static boolean getTwitterSwitch(Context context) {
		return SharedPreferencesUtils.getSharedBooleanData(context,
				Constants.TWITTER);
	}

	// 设备 Verospec 是否大屏、小屏版本
	public static void setIsInch(Context context, boolean isInch) {
		// The boolean is kept under the key "inch" from Constants.ISINCH.
		SharedPreferencesUtils.setSharedBooleanData(context,
				Constants.ISINCH, isInch);
	}

	public static boolean isInch(Context context) {
		return SharedPreferencesUtils.getSharedBooleanData(context,
				Constants.ISINCH);
	}
	
	// 设备是否是 LBS
	public static void setIsBls(Context context, boolean isBls) {
		// Despite the Bls spelling, the value is stored under Constants.ISLBS, so it pairs with
		// isBls, which reads the same key.
		SharedPreferencesUtils.setSharedBooleanData(context,
				Constants.ISLBS, isBls);
	}

	public static boolean isBls(Context context) {
		return SharedPreferencesUtils.getSharedBooleanData(context,
				Constants.ISLBS);
	}
	
	
	public static void setDeviceVersion(Context context, String deviceVersion) {
		// Stored under the DEVICE_VERSION key, whose literal text is the value defined in
		// Constants.
		SharedPreferencesUtils.setSharedStringData(context,
				Constants.DEVICE_VERSION, deviceVersion);
	}

	public static String getDeviceVersion(Context context) {
		return SharedPreferencesUtils.getSharedStringData(context,
				Constants.DEVICE_VERSION);
	}

	/**
	 * 用户ID改变的监听器
	 */
	public interface OnUserIdChangedListener {
		/**
		 * 用户ID改变了
		 * 
		 * @param userId
		 */
		public void onUserIdChanged(String userId);
	}

}
