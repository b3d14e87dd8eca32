/*
 * Builds the JSON request bodies for the app's server calls: account registration, login and
 * passwords, user info, targets and settings, device binding, sport and sleep statistics and
 * detail, upgrade results, version checks, file upload and friend ranking. Each create method
 * starts a fresh JSONObject, usually puts a BaseUrls OPTIONS_ operation code under the first key
 * of the matching BaseUrls PARAMS_ array, pairs further values with that array's later keys by
 * index, then serializes it. The methods share no mutable state; some read app-wide data through
 * BandApplication.getAppContext(), such as shared preferences, telephony and Wi-Fi, and several
 * send fixed literals instead of caller data. getBeijingDayStartTimeSec supplies the day anchor
 * for the per-minute sport grid, and the nested versionType enum selects the version-check
 * operation.
 */
package com.zensatix.net.manager;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zensatix.healthdata.entity.SportData;
import com.zensatix.net.base.BaseUrls;
import com.zensatix.net.entity.MySettingInfo;
import com.zensatix.net.entity.MySportStatistics;
import com.zensatix.net.entity.MyTargetInfo;
import com.zensatix.net.entity.MyUserInfo;
import com.zensatix.net.util.DateConvertUtils;
import com.zensatix.net.util.MD5Utils;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.util.LogUtils;
import com.gallavik.basecomm.util.SharedPreferencesUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, including the implicitly static nested enum, so callers use the builders
 * on the class without creating an instance.
 */
public class NspParamsFactory {

	private static final String TAG = "NspParamsFactory";

	/**
	 * Sends the password exactly as given, with an empty nickname and the fixed application id
	 * "10"; the five values go to PARAMS_REGISTER keys 0 to 4 in this order, so reordering that
	 * array changes which field each value lands under.
	 */
	public static String createRegisterParamsString(String userid, String password) {
		JSONObject params = new JSONObject();
		String option = BaseUrls.OPTIONS_REGISTER;
		String appid = "10";
		String nickname = "";

		// accumulate inserts a new key; a key name repeated within the array would not overwrite
		// but merge both values into a JSON array.
		try {
			params.accumulate(BaseUrls.PARAMS_REGISTER[0], option);
			params.accumulate(BaseUrls.PARAMS_REGISTER[1], appid);
			params.accumulate(BaseUrls.PARAMS_REGISTER[2], userid);
			params.accumulate(BaseUrls.PARAMS_REGISTER[3], nickname);
			params.accumulate(BaseUrls.PARAMS_REGISTER[4], password);
		} catch (JSONException e) {
			// On a JSONException the trace is printed and the keys added so far are still
			// serialized and returned, so callers never see the failure.
			e.printStackTrace();
		}
		String RegisterParams = params.toString();
		// Only a fixed message is logged here, so the password does not reach the log, unlike
		// builders below that log the full body.
		Log.e(TAG, "RegisterParams created");
		return RegisterParams;
	}
	/**
	 * Unlike registration, the password is replaced by MD5Utils.MD5(password) before sending; the
	 * body also carries the phone's device id from TelephonyManager plus fixed OS and coordinate
	 * strings.
	 */
	public static String createLoginParamsString(String userid, String password) {
		JSONObject params = new JSONObject();
		String option = BaseUrls.OPTIONS_LOGIN;
		String appid = "10";
		// The service is looked up through the application context so the method needs no Context
		// argument, and getDeviceId() is read again on every call.
		TelephonyManager telephonyManager = (TelephonyManager)(BandApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE));
		String mobilimei = telephonyManager.getDeviceId();
		String mobilos = "b";
		// Both coordinates are fixed literals, not read from any location source.
		String mobilgps_x = "32.283842";
		String mobilgps_y = "33.382871";
		String hashpwd = MD5Utils.MD5(password);
				
		try {
			params.accumulate(BaseUrls.PARAMS_LOGIN[0], option);
			params.accumulate(BaseUrls.PARAMS_LOGIN[1], appid);
			params.accumulate(BaseUrls.PARAMS_LOGIN[2], userid);
			params.accumulate(BaseUrls.PARAMS_LOGIN[3], hashpwd);
			params.accumulate(BaseUrls.PARAMS_LOGIN[4], mobilimei);
			params.accumulate(BaseUrls.PARAMS_LOGIN[5], mobilos);
			params.accumulate(BaseUrls.PARAMS_LOGIN[6], mobilgps_x);
			params.accumulate(BaseUrls.PARAMS_LOGIN[7], mobilgps_y);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String RegisterParams = params.toString();
		Log.e(TAG, "LoginParams created");
		return RegisterParams;
	}
	/**
	 * Packs the four SMS verification fields with no operation code: key 0 of PARAMS_SMS_VERIFY
	 * receives appkey rather than an OPTIONS_ constant, and the whole body, code included, is
	 * logged.
	 */
	public static String createVerifyParamsString(String appkey, String phone, String zone, String code) {
		JSONObject params = new JSONObject();
		
		try {
			params.accumulate(BaseUrls.PARAMS_SMS_VERIFY[0], appkey);
			params.accumulate(BaseUrls.PARAMS_SMS_VERIFY[1], phone);
			params.accumulate(BaseUrls.PARAMS_SMS_VERIFY[2], zone);
			params.accumulate(BaseUrls.PARAMS_SMS_VERIFY[3], code);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String RegisterParams = params.toString();
		Log.e(TAG, "createVerifyParamsString:" + RegisterParams.toString());
		return RegisterParams;
	}
	/**
	 * Third-party login sends only the option, the application id "23400" instead of "10", and the
	 * external user id; no password or device data is added.
	 */
	public static String createThirdLoginParamsString(String userid) {
		JSONObject params = new JSONObject();
		String option = BaseUrls.OPTIONS_THIRD_LOGIN;
		String appid = "23400";
		
		try {
			params.accumulate(BaseUrls.PARAMS_THIRD_LOGIN[0], option);
			params.accumulate(BaseUrls.PARAMS_THIRD_LOGIN[1], appid);
			params.accumulate(BaseUrls.PARAMS_THIRD_LOGIN[2], userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String RegisterParams = params.toString();
		Log.e(TAG, "createThirdLoginParamsString:" + RegisterParams.toString());
		return RegisterParams;
	}
	/**
	 * Reset is keyed by phone rather than user id, and the new password is sent exactly as passed.
	 */
	public static String createResetPasswordParamsString(String phone, String password) {
		JSONObject params = new JSONObject();
		String option = BaseUrls.OPTIONS_RESET_PASSWORD;
		String appid = "10";

		try {
			params.accumulate(BaseUrls.PARAMS_RESET_PASSWORD[0], option);
			params.accumulate(BaseUrls.PARAMS_RESET_PASSWORD[1], appid);
			params.accumulate(BaseUrls.PARAMS_RESET_PASSWORD[2], phone);
			params.accumulate(BaseUrls.PARAMS_RESET_PASSWORD[3], password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String RegisterParams = params.toString();
		Log.e(TAG, "ResetPasswordParams created");
		return RegisterParams;
	}
	/**
	 * Both old and new passwords go out as passed, after the option, application id "10" and user
	 * id.
	 */
	public static String createChangePasswordParamsString(String userid, String oldpassword, String newpassword) {
		JSONObject params = new JSONObject();
		String option = BaseUrls.OPTIONS_CHANGE_PASSWORD;
		String appid = "10";

		try {
			params.accumulate(BaseUrls.PARAMS_CHANGE_PASSWORD[0], option);
			params.accumulate(BaseUrls.PARAMS_CHANGE_PASSWORD[1], appid);
			params.accumulate(BaseUrls.PARAMS_CHANGE_PASSWORD[2], userid);
			params.accumulate(BaseUrls.PARAMS_CHANGE_PASSWORD[3], oldpassword);
			params.accumulate(BaseUrls.PARAMS_CHANGE_PASSWORD[4], newpassword);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String RegisterParams = params.toString();
		Log.e(TAG, "ChangePasswordParams created");
		return RegisterParams;
	}
	/**
	 * Sends nickname and gender as separate top-level strings and the whole MyUserInfo again,
	 * serialized by MyUserInfo.toJsonString, as one string value, so that JSON is escaped inside
	 * the outer object rather than nested as an object; info must be non-null since its getters
	 * are called directly.
	 */
	public static String createSubmitUserInfoParamsString(MyUserInfo info) {
		JSONObject params = new JSONObject();
		String option = BaseUrls.OPTIONS_SUBMIT_USERINFO;

		String nickname = info.getUserName();
		String gender = String.valueOf(info.getGender());
		String info_json = MyUserInfo.toJsonString(info);

		try {
			params.accumulate(BaseUrls.PARAMS_SUBMIT_USERINFO[0], option);
			params.accumulate(BaseUrls.PARAMS_SUBMIT_USERINFO[1], nickname);
			params.accumulate(BaseUrls.PARAMS_SUBMIT_USERINFO[2], gender);
			params.accumulate(BaseUrls.PARAMS_SUBMIT_USERINFO[3], info_json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String RegisterParams = params.toString();
		Log.e(TAG, "createSubmitUserInfoParamsString :" + RegisterParams.toString());
		return RegisterParams;
	}
	/**
	 * The body holds just the operation code under PARAMS_GET_USERINFO[0]; no user id is part of
	 * it.
	 */
	public static String createGetUserInfoParamsString() {
		JSONObject params = new JSONObject();
		String option = BaseUrls.OPTIONS_GET_USERINFO;
		
		try {
			params.accumulate(BaseUrls.PARAMS_GET_USERINFO[0], option);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String RegisterParams = params.toString();
		Log.e(TAG, "createGetUserInfoParamsString:" + RegisterParams.toString());
		return RegisterParams;
	}
	/**
	 * As with the user-info submit, the target object travels as a JSON string nested inside the
	 * outer object; info is passed straight to MyTargetInfo.toJsonString.
	 */
	public static String createSubmitUserTargetParamsString(MyTargetInfo info) {
		JSONObject params = new JSONObject();
		String option = BaseUrls.OPTIONS_SUBMIT_USERTARGET;
		String info_json = MyTargetInfo.toJsonString(info);
		
		try {
			params.accumulate(BaseUrls.PARAMS_SUBMIT_USERTARGET[0], option);
			params.accumulate(BaseUrls.PARAMS_SUBMIT_USERTARGET[1], info_json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String RegisterParams = params.toString();
		Log.e(TAG, "createSubmitUserTargetParamsString:" + RegisterParams.toString());
		return RegisterParams;
	}
	/**
	 * Only the option key is sent.
	 */
	public static String createGetUserTargetParamsString() {
		JSONObject params = new JSONObject();
		String option = BaseUrls.OPTIONS_GET_USERTARGET;

		try {
			params.accumulate(BaseUrls.PARAMS_GET_USERTARGET[0], option);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String RegisterParams = params.toString();
		Log.e(TAG, "createGetUserTargetParamsString:" + RegisterParams.toString());
		return RegisterParams;
	}

	
	/**
	 * Takes no arguments: the settings sent are whatever MySettingInfo.init() fills into a fresh
	 * instance, serialized by MySettingInfo.toJsonString, so no caller-side values are passed in
	 * here.
	 */
	public static String createSubmitUserSettingParamsString() {
		JSONObject params = new JSONObject();
		String option = BaseUrls.OPTIONS_SUBMIT_SETTING;
		String info_json ="";
		MySettingInfo info = new MySettingInfo();
	    
		info_json = MySettingInfo.toJsonString(info.init());
		
		try {
			params.accumulate(BaseUrls.PARAMS_SUBMIT_SETTING[0], option);
			params.accumulate(BaseUrls.PARAMS_SUBMIT_SETTING[1], info_json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String RegisterParams = params.toString();
		Log.e(TAG, "createSubmitUserSettingParamsString:" + RegisterParams.toString());
		return RegisterParams;
	}
	/**
	 * Only the option key is sent.
	 */
	public static String createGetUserSettingParamsString() {
		JSONObject params = new JSONObject();
		String option = BaseUrls.OPTIONS_GET_SETTING;

		try {
			params.accumulate(BaseUrls.PARAMS_GET_SETTING[0], option);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String RegisterParams = params.toString();
		Log.e(TAG, "createGetUserSettingParamsString:" + RegisterParams.toString());
		return RegisterParams;
	}

	/**
	 * The band MAC is read from shared preferences under SharedPreferencesUtils.MAC at call time,
	 * so it must have been stored before binding; whatever that lookup returns for a missing entry
	 * decides what is sent.
	 */
	public static String createBindDeviceParamsString() {
		JSONObject params = new JSONObject();
		String option = BaseUrls.OPTIONS_BIND_DEVICE;
		String devmac = SharedPreferencesUtils.getSharedStringData(BandApplication.getAppContext(), SharedPreferencesUtils.MAC);
		try {
			params.accumulate(BaseUrls.PARAMS_BIND_DEVICE[0], option);
			params.accumulate(BaseUrls.PARAMS_BIND_DEVICE[1], devmac);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String RegisterParams = params.toString();
		Log.e(TAG, "createBindDeviceParamsString:" + RegisterParams.toString());
		return RegisterParams;
	}
	
	/**
	 * Builds exactly the same body as createBindDeviceParamsString, from the same preference value
	 * and the same keys.
	 */
	public static String createBindDeviceParamsString2() {
		JSONObject params = new JSONObject();
		String option = BaseUrls.OPTIONS_BIND_DEVICE;
		String devmac = SharedPreferencesUtils.getSharedStringData(BandApplication.getAppContext(), SharedPreferencesUtils.MAC);
		try {
			params.accumulate(BaseUrls.PARAMS_BIND_DEVICE[0], option);
			params.accumulate(BaseUrls.PARAMS_BIND_DEVICE[1], devmac);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String RegisterParams = params.toString();
		Log.e(TAG, "createBindDeviceParamsString:" + RegisterParams.toString());
		return RegisterParams;
	}
	/**
	 * Unbinding sends only the option; no device is named in the body.
	 */
	public static String createDisbindDeviceParamsString() {
		JSONObject params = new JSONObject();
		String option = BaseUrls.OPTIONS_DISBIND_DEVICE;

		try {
			params.accumulate(BaseUrls.PARAMS_DISBIND_DEVICE[0], option);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String RegisterParams = params.toString();
		Log.e(TAG, "createDisbindDeviceParamsString:" + RegisterParams.toString());
		return RegisterParams;
	}
	
	/**
	 * Unlike binding, the MAC comes from the caller instead of shared preferences.
	 */
	public static String createCheckbindDeviceParamsString(String Mac) {
		JSONObject params = new JSONObject();
		String option = BaseUrls.OPTIONS_CHECK_BIND_STATUS;
		try {
			params.accumulate(BaseUrls.PARAMS_CHECK_BIND_STATUS[0], option);
			params.accumulate(BaseUrls.PARAMS_CHECK_BIND_STATUS[1], Mac);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String RegisterParams = params.toString();
		Log.e(TAG, "createDisbindDeviceParamsString:" + RegisterParams.toString());
		return RegisterParams;
	}
	
	/**
	 * Same shape as the bind-status check, with the direct-unbind operation code and the caller's
	 * MAC.
	 */
	public static String createDirectUnbindDeviceParamsString(String Mac) {
		JSONObject params = new JSONObject();
		String option = BaseUrls.OPTIONS_DIRECT_DISBIND;
		try {
			params.accumulate(BaseUrls.PARAMS_DIRECT_UNBIND[0], option);
			params.accumulate(BaseUrls.PARAMS_DIRECT_UNBIND[1], Mac);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String RegisterParams = params.toString();
		Log.e(TAG, "createDisbindDeviceParamsString:" + RegisterParams.toString());
		return RegisterParams;
	}

	/**
	 * Step-only variant: steps come from the caller, consumption and distance are fixed at "1000"
	 * and achieved at "2", and the date is today's, formatted yyyy-MM-dd by
	 * DateConvertUtils.convertUTCToUser from the current time in milliseconds. It fills only keys
	 * 0 to 5 of PARAMS_SUBMIT_SPORT_STATISTICS, which the MySportStatistics overload pairs with
	 * other values, so the same key index carries different fields in the two overloads.
	 */
	public static String createSubmitSportStatisticsParamsString(int tsregsteps) {
		JSONObject params = new JSONObject();
		String option = BaseUrls.OPTIONS_SUBMIT_SPORT_STATISTICS;
		// For example tsregsteps 8500 is sent as the string "8500".
		String totalsteps = String.valueOf(tsregsteps);
		String consumption = "1000";
		String distance = "1000";
		String achieved = "2";
		String optiondatetime = "";
		optiondatetime = DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyy-MM-dd");
		try {
			params.accumulate(BaseUrls.PARAMS_SUBMIT_SPORT_STATISTICS[0], option);
			params.accumulate(BaseUrls.PARAMS_SUBMIT_SPORT_STATISTICS[1], totalsteps);
			params.accumulate(BaseUrls.PARAMS_SUBMIT_SPORT_STATISTICS[2], consumption);
			params.accumulate(BaseUrls.PARAMS_SUBMIT_SPORT_STATISTICS[3], distance);
			params.accumulate(BaseUrls.PARAMS_SUBMIT_SPORT_STATISTICS[4], achieved);
			params.accumulate(BaseUrls.PARAMS_SUBMIT_SPORT_STATISTICS[5], optiondatetime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String RegisterParams = params.toString();
		Log.e(TAG, "createSubmitSportStatisticsParamsString:" + RegisterParams.toString());
		return RegisterParams;
	}

	/**
	 * Full variant: totals are derived rather than read, totalsteps being aerobic plus anaerobic
	 * and calories being aerobic_calories plus anaerobic_calories, and every field goes out as
	 * decimal text across all eleven keys; stat must be non-null.
	 */
	public static String createSubmitSportStatisticsParamsString(MySportStatistics stat) {
		JSONObject params = new JSONObject();
		String option = BaseUrls.OPTIONS_SUBMIT_SPORT_STATISTICS;
		// For example aerobic 3000 and anaerobic 500 give totalsteps "3500".
		String totalsteps = String.valueOf((stat.getAerobic()+stat.getAnaerobic()));
		String aerobic = String.valueOf(stat.getAerobic());
		String anaerobic = String.valueOf(stat.getAnaerobic());
		String aerobic_calories = String.valueOf(stat.getAerobic_calories());
		String anaerobic_calories = String.valueOf(stat.getAnaerobic_calories());
		String calories = String.valueOf((stat.getAerobic_calories()+stat.getAnaerobic_calories()));
		String distance = String.valueOf(stat.getDistance());
		String duration = String.valueOf(stat.getDuration());
		String achieved = String.valueOf(stat.getReached());
		String optiondatetime = "";
		// getDatetime() is treated as seconds and scaled to milliseconds; the 1000L literal makes
		// the product a long, so large second counts do not wrap in int arithmetic.
		optiondatetime = DateConvertUtils.convertUTCToUser(stat.getDatetime()*1000L, "yyyy-MM-dd");
		try {
			params.accumulate(BaseUrls.PARAMS_SUBMIT_SPORT_STATISTICS[0], option);
			params.accumulate(BaseUrls.PARAMS_SUBMIT_SPORT_STATISTICS[1], totalsteps);
			params.accumulate(BaseUrls.PARAMS_SUBMIT_SPORT_STATISTICS[2], aerobic);
			params.accumulate(BaseUrls.PARAMS_SUBMIT_SPORT_STATISTICS[3], anaerobic);
			params.accumulate(BaseUrls.PARAMS_SUBMIT_SPORT_STATISTICS[4], aerobic_calories);
			params.accumulate(BaseUrls.PARAMS_SUBMIT_SPORT_STATISTICS[5], anaerobic_calories);
			params.accumulate(BaseUrls.PARAMS_SUBMIT_SPORT_STATISTICS[6], calories);
			params.accumulate(BaseUrls.PARAMS_SUBMIT_SPORT_STATISTICS[7], distance);
			params.accumulate(BaseUrls.PARAMS_SUBMIT_SPORT_STATISTICS[8], duration);
			params.accumulate(BaseUrls.PARAMS_SUBMIT_SPORT_STATISTICS[9], achieved);
			params.accumulate(BaseUrls.PARAMS_SUBMIT_SPORT_STATISTICS[10], optiondatetime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String RegisterParams = params.toString();
		Log.e(TAG, "createSubmitSportStatisticsParamsString:" + RegisterParams.toString());
		return RegisterParams;
	}
	/**
	 * Both dates pass through unchanged in whatever format the caller supplies, and only page "1"
	 * is ever requested.
	 */
	public static String createGetSportStatisticsParamsString(String datebegin, String dateend) {
		JSONObject params = new JSONObject();
		String option = BaseUrls.OPTIONS_GET_SPORT_STATISTICS;
		String page = "1";

		try {
			params.accumulate(BaseUrls.PARAMS_GET_SPORT_STATISTICS[0], option);
			params.accumulate(BaseUrls.PARAMS_GET_SPORT_STATISTICS[1], datebegin);
			params.accumulate(BaseUrls.PARAMS_GET_SPORT_STATISTICS[2], dateend);
			params.accumulate(BaseUrls.PARAMS_GET_SPORT_STATISTICS[3], page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String RegisterParams = params.toString();
		Log.e(TAG, "createGetSportStatisticsParamsString:" + RegisterParams.toString());
		return RegisterParams;
	}																

	/**
	 * Rounds a timestamp in seconds down to the start of its day in UTC+8: shift into that zone,
	 * truncate to a whole multiple of 86400, shift back. For example 100000 becomes 128800, then
	 * 86400 after truncation, then 57600; every input from 57600 to 143999 maps to 57600, and
	 * 144000 starts the next day.
	 */
	public static int getBeijingDayStartTimeSec(int pasttiemsec){
		int BEIJING_TIME_ZONE_SEC = (60 * 60 * 8); // 北京东八区秒
		int DAY_SEC = (60 * 60 * 24); // 天秒
		return (pasttiemsec + BEIJING_TIME_ZONE_SEC) / DAY_SEC * DAY_SEC - BEIJING_TIME_ZONE_SEC;
	}
	/**
	 * Turns a day's SportData samples into a per-minute grid anchored at the UTC+8 day start of
	 * the first sample, then sends the grid as one comma-separated string with a date. The list
	 * must be non-empty, since list.get(0) is read before the loop and throws on an empty list;
	 * samples need not be sorted, but the day is chosen from the first one only.
	 */
	public static String createSubmitSportDetailParamsString(List<SportData> list) {
		
		JSONObject params = new JSONObject();
		String option = BaseUrls.OPTIONS_SUBMIT_SPORT_DETAIL;
		StringBuilder detailbuilder = new StringBuilder();
		// 24*60 = 1440 slots, one per minute; Java zero-fills the array, so minutes with no sample
		// are sent as 0.
		int detailarray[] = new int[24*60];
		
		int starttimesec = getBeijingDayStartTimeSec(list.get(0).getTime());
		
		LogUtils.e(TAG, "createSubmitSportDetailParamsString==" + "startTime:" + starttimesec);
		LogUtils.e(TAG, "createSubmitSportDetailParamsString==" + "sportDatas:" + list.toString());
		for (int i = 0; i < list.size(); i++) {
			LogUtils.i(TAG, "createSubmitSportDetailParamsString==" + " i:" + i +", startTime:" + starttimesec + ", sportDatas.get(i).getTime():" + list.get(i).getTime());
			// one slot per minute of the day
			int index = (list.get(i).getTime() - starttimesec)/60;
			// Samples 1440 or more minutes past the start fall off the end and are skipped, as are
			// those a full minute or more before it. Because Java division truncates toward zero,
			// start - 30 gives -30/60 = 0 and lands in slot 0, while start - 60 gives -1 and is
			// dropped; start + 150 gives slot 2.
			if (index < 0 || index >= detailarray.length) {
				continue;
			}
			
			// Type 1 stores the raw step count and type 2 ORs 0x1000 into it, so 50 steps become
			// 4096|50 = 4146; any other type leaves the slot unchanged. A later sample in the same
			// minute overwrites an earlier one rather than adding to it.
			if (list.get(i).getSportType() == 1) { 
			  detailarray[index] = list.get(i).getSteps();
			} else if (list.get(i).getSportType() == 2) {
			  detailarray[index] = 0x1000|list.get(i).getSteps();
			}	
		}
	       
		// Joins all 1440 values with 1439 commas, putting no separator after the last slot.
		for(int j=0; j < detailarray.length; j ++)      
		   {      
		    if(j != detailarray.length-1) {
		    	detailbuilder.append(detailarray[j]).append(",");
		    } else {
		    	detailbuilder.append(detailarray[j]);
		    }
		}

		String optiondetail = detailbuilder.toString();
		String optiondatetime = "";
		// The date comes from the first sample alone, scaled from seconds to milliseconds and
		// formatted by convertUTCToUser, separately from the UTC+8 arithmetic used for the grid.
		optiondatetime = DateConvertUtils.convertUTCToUser(list.get(0).getTime()*1000L, "yyyy-MM-dd");
		try {
			params.accumulate(BaseUrls.PARAMS_SUBMIT_SPORT_DETAIL[0], option);
			params.accumulate(BaseUrls.PARAMS_SUBMIT_SPORT_DETAIL[1], optiondetail);
			params.accumulate(BaseUrls.PARAMS_SUBMIT_SPORT_DETAIL[2], optiondatetime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String RegisterParams = params.toString();
		Log.e(TAG, "createSubmitSportDetailParamsString:" + RegisterParams);
		return RegisterParams;
	}	
	
	/**
	 * Same shape as the sport statistics query: the caller's dates pass through unchanged and the
	 * page is fixed at "1".
	 */
	public static String createGetSportDetailParamsString(String datebegin, String dateend) {
		JSONObject params = new JSONObject();
		String option = BaseUrls.OPTIONS_GET_SPORT_DETAIL;
		String page = "1";

		try {
			params.accumulate(BaseUrls.PARAMS_GET_SPORT_DETAIL[0], option);
			params.accumulate(BaseUrls.PARAMS_GET_SPORT_DETAIL[1], datebegin);
			params.accumulate(BaseUrls.PARAMS_GET_SPORT_DETAIL[2], dateend);
			params.accumulate(BaseUrls.PARAMS_GET_SPORT_DETAIL[3], page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String RegisterParams = params.toString();
		Log.e(TAG, "createGetSportDetailParamsString:" + RegisterParams.toString());
		return RegisterParams;
	}	
	

	/**
	 * Takes no arguments: every field, including the date, the minute values, achieved and the
	 * quality text, is a fixed literal, so each call sends an identical body.
	 */
	public static String createSubmitSleepStatisticsParamsString() {
        // sleepdatetime totaltime awaketime lightsleep deepsleep achieved quality
		JSONObject params = new JSONObject();
		String option = BaseUrls.OPTIONS_SUBMIT_SLEEP_STATISTICS;
		String sleepdatetime = "2015-04-03";
		String totaltime = "155";
		String awaketime = "45";
		String lightsleep = "50";
		String deepsleep = "60";
		String achieved = "2";
		String quality = "优秀";
		
		try {
			params.accumulate(BaseUrls.PARAMS_SUBMIT_SLEEP_STATISTICS[0], option);
			params.accumulate(BaseUrls.PARAMS_SUBMIT_SLEEP_STATISTICS[1], sleepdatetime);
			params.accumulate(BaseUrls.PARAMS_SUBMIT_SLEEP_STATISTICS[2], totaltime);
			params.accumulate(BaseUrls.PARAMS_SUBMIT_SLEEP_STATISTICS[3], awaketime);
			params.accumulate(BaseUrls.PARAMS_SUBMIT_SLEEP_STATISTICS[4], lightsleep);
			params.accumulate(BaseUrls.PARAMS_SUBMIT_SLEEP_STATISTICS[5], deepsleep);
			params.accumulate(BaseUrls.PARAMS_SUBMIT_SLEEP_STATISTICS[6], achieved);
			params.accumulate(BaseUrls.PARAMS_SUBMIT_SLEEP_STATISTICS[7], quality);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String RegisterParams = params.toString();
		Log.e(TAG, "createSubmitSleepStatisticsParamsString:" + RegisterParams.toString());
		return RegisterParams;
	}
	/**
	 * Dates and page are fixed literals; callers cannot choose the range.
	 */
	public static String createGetSleepStatisticsParamsString() {
		JSONObject params = new JSONObject();
		String option = BaseUrls.OPTIONS_GET_SLEEP_STATISTICS;
		String datebegin = "2015-04-02";
		String dateend = "2015-04-04";
		String page = "1";

		try {
			params.accumulate(BaseUrls.PARAMS_GET_SLEEP_STATISTICS[0], option);
			params.accumulate(BaseUrls.PARAMS_GET_SLEEP_STATISTICS[1], datebegin);
			params.accumulate(BaseUrls.PARAMS_GET_SLEEP_STATISTICS[2], dateend);
			params.accumulate(BaseUrls.PARAMS_GET_SLEEP_STATISTICS[3], page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String RegisterParams = params.toString();
		Log.e(TAG, "createGetSleepStatisticsParamsString:" + RegisterParams.toString());
		return RegisterParams;
	}
	/**
	 * Both the date and the detail list are fixed literals, so every call sends the same
	 * comma-separated values.
	 */
	public static String createSubmitSleepDetailParamsString() {
		JSONObject params = new JSONObject();
		String option = BaseUrls.OPTIONS_SUBMIT_SLEEP_DETAIL;
		String optiondatetime = "2015-04-03";
		String optiondetail = "49,77,89,74,85,4,86,7,56,99,6,30,78,36,6,18,20,39,40,61,79,3,78,58,51,44,94,25,27,47,48,3,6,5,87,25,85,15,93,18,90,40,85,31,2,92,9,32,92,55,36,24,22,57,3,13,21,75,59,23,86,80,57,18,20,89,91,79,69,4,78,14,89,53,0,48,39,62,74,83,33,34,27,78,15,44,95,79,13,92,7,65,85,11,36,85,83,42,73,71,90,5,96,85,31,28,64,0,96,19,40,66,46,12,68,90,14,24,6,98,98,61,89,48,24,54,41,66,96,77,20,52,24,9,90,48,54,7,32,89,23,29,36,63,91,28,49,98,14,33,87,40,37,98,55,56,31,41,57,73,21,8,32,5,57,19,72,63,72,86,63,15,40,12,16,75,55,32,18,39,43,59,91,41,5,91,20,95,15,1,52,5,64,83,62,83,89,28,37,80,10,55,8,30,12,27,30,67,39,29,20,2,80,29,90,57,41,44,74,54,41,55,53,14,79,28,65,82,69,28,97,7,63,52,23,7,30,90,12,48,81,42,67,10,8,31,23,48,20,52,98,91,32,43,54,91,96,35,86,27,50,40,37,6,85,51,5,40,31,3,96,71,94,1,36,19,75,56,69,82,50,93,22,41,96,73,41,81,80,56,61,89,79,66,2,12,97,66,57,66,32,21,56,56,36,62,81,53,97,65,41,72,1,52,94,55,77,92,44,20,5,31,50,31,94,74,7,77,25,87,75,13,98,36,74,48,1,43,82,54,75,84,14,28,46,64,84,56,34,92,18,1,63,47,95,69,70,1,71,43,63,41,59,71,31,92,30,82,36,89,15,61,41,19,66,43,42,92,6,26,38,26,45,57,93,9,1,67,63,85,74,30,52,71,51,92,82,19,16,95,84,67,38,15,26,3,52,99,23,14,73,17,5,66,64,81,34,44,39,52,5,20,47,62,0,49,99,12,91,94,78,45,52,72,19,91,61,60,2,97,25,52,66,87,41,69,19,61,7,31,81,56,5,35,74,9,11,6,44,0,51,32,80,64,2,77,74,45,92,2,42,18,38,12,38,57,25,84,45,40";
		
		try {
			params.accumulate(BaseUrls.PARAMS_SUBMIT_SLEEP_DETAIL[0], option);
			params.accumulate(BaseUrls.PARAMS_SUBMIT_SLEEP_DETAIL[1], optiondatetime);
			params.accumulate(BaseUrls.PARAMS_SUBMIT_SLEEP_DETAIL[2], optiondetail);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String RegisterParams = params.toString();
		Log.e("TAG", "createSubmitSportDetailParamsString:" + RegisterParams.toString());
		return RegisterParams;
	}	
	
	
	/**
	 * Reports a firmware upgrade outcome. Most fields are fixed literals, including option "1" in
	 * place of a BaseUrls constant; only mac, upgrade_type, res_callback and callback_msg are
	 * computed, from Wi-Fi connection info and the two flags.
	 */
	public static String createSubmitUpgradeResultParamsString(boolean updateResult, boolean isBTVersion) {
		/*
		 * option, device_id, mac, upgrade_type, old_version, new_version, app_version, phone_model, res_callback,callback_msg,phone_info
		 */
		JSONObject params = new JSONObject();
		String option = "1";
		String device_id = "10000";
		String mac = "";
		String upgrade_type = "1";
		String old_version = "V0.2.8";
		String new_version = "V0.3.0";
		String app_version = "V0.0.57";
		String phone_model = "xiaomi 1s";
		String res_callback = "0";
		String callback_msg = "";
		String phone_info= "android5.0 4G";
		
		// The MAC here is the phone's own Wi-Fi adapter address from WifiManager, not the band MAC
		// kept in shared preferences.
		WifiManager wifi_service = (WifiManager) BandApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);  
		WifiInfo wifiinfo = wifi_service.getConnectionInfo();
		mac = wifiinfo.getMacAddress();
		
		// isBTVersion true gives upgrade_type "1" and false gives "2"; both branches assign, so
		// the initial value above is always replaced.
		if(isBTVersion){
			upgrade_type = "1";
		}else{
			upgrade_type = "2";
		}
		// Success reports "1" with a success message; failure reports "0" with a fixed timeout
		// message, whatever the actual cause.
		if(updateResult){
			res_callback = "1";
			callback_msg = "update success";
		}else {
			res_callback = "0";
			callback_msg = "update failed, wait for ACK timeOut";
		}
		
		try {
			params.accumulate(BaseUrls.PARAMS_SUBMIT_UPDATE_RESULT[0], option);
			params.accumulate(BaseUrls.PARAMS_SUBMIT_UPDATE_RESULT[1], device_id);
			params.accumulate(BaseUrls.PARAMS_SUBMIT_UPDATE_RESULT[2], mac);
			params.accumulate(BaseUrls.PARAMS_SUBMIT_UPDATE_RESULT[3], upgrade_type);
			params.accumulate(BaseUrls.PARAMS_SUBMIT_UPDATE_RESULT[4], old_version);
			params.accumulate(BaseUrls.PARAMS_SUBMIT_UPDATE_RESULT[5], new_version);
			params.accumulate(BaseUrls.PARAMS_SUBMIT_UPDATE_RESULT[6], app_version);
			params.accumulate(BaseUrls.PARAMS_SUBMIT_UPDATE_RESULT[7], phone_model);

			params.accumulate(BaseUrls.PARAMS_SUBMIT_UPDATE_RESULT[8], res_callback);
			params.accumulate(BaseUrls.PARAMS_SUBMIT_UPDATE_RESULT[9], callback_msg);
			params.accumulate(BaseUrls.PARAMS_SUBMIT_UPDATE_RESULT[10], phone_info);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String RegisterParams = params.toString();
		Log.e("TAG", "createSubmitSportDetailParamsString:" + RegisterParams.toString());
		return RegisterParams;
	}				
	/**
	 * Uses the same fixed date range and page as the sleep statistics query, with the sleep-detail
	 * operation code.
	 */
	public static String createGetSleepDetailParamsString() {
		JSONObject params = new JSONObject();
		String option = BaseUrls.OPTIONS_GET_SLEEP_DETAIL;
		String datebegin = "2015-04-02";
		String dateend = "2015-04-04";
		String page = "1";

		try {
			params.accumulate(BaseUrls.PARAMS_GET_SLEEP_DETAIL[0], option);
			params.accumulate(BaseUrls.PARAMS_GET_SLEEP_DETAIL[1], datebegin);
			params.accumulate(BaseUrls.PARAMS_GET_SLEEP_DETAIL[2], dateend);
			params.accumulate(BaseUrls.PARAMS_GET_SLEEP_DETAIL[3], page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String RegisterParams = params.toString();
		Log.e("TAG", "createGetSleepDetailParamsString:" + RegisterParams.toString());
		return RegisterParams;
	}	
	


	/**
	 * Version kinds with numeric codes 1 to 5; getByte and parseByte work with the codes, while
	 * createCheckVerisonParamsString switches on the constants themselves.
	 */
	public enum versionType {
		ANDROID_APP_VERSION(1),
		BT_VERISON(2),
		DEVICE_VERSION(3),
		NEW_BT_VERSION(4),
		NEW_ST_VERSION(5);
		
		int value;

		versionType(int value) {
			this.value = value;
		}

		public int getByte() {
			return value;
		}

		/**
		 * Searches values() linearly for the constant whose code equals flag; the byte widens to
		 * int for the comparison, so only 1 to 5 match and anything else, for example 0 or 6,
		 * returns null, which callers must check.
		 */
		public static versionType parseByte(byte flag) {
			versionType[] states = versionType.values();
			for (versionType s : states) {
				if (s.value == flag) {
					return s;
				}
			}
			return null;
		}
	}
	/**
	 * Maps the version kind to one of three operation codes: BT_VERISON and NEW_BT_VERSION share
	 * one, DEVICE_VERSION and NEW_ST_VERSION share another, and ver_type is always "2". A null
	 * vtype throws NullPointerException at the switch, and no current constant reaches the default
	 * branch that returns null.
	 */
	public static String createCheckVerisonParamsString(versionType vtype, String addr, String verison) {
		JSONObject params = new JSONObject();
		String option;
		String ver_type = "2";
		
		switch(vtype){
		case ANDROID_APP_VERSION:
			option = BaseUrls.OPTIONS_CHECK_ANDROID_NEW_VERSION;
			break;
		case BT_VERISON:
		case NEW_BT_VERSION:
			option = BaseUrls.OPTIONS_CHECK_BT_NEW_VERSION;
			break;
		case DEVICE_VERSION:
		case NEW_ST_VERSION:
			option = BaseUrls.OPTIONS_CHECK_DEVICE_NEW_VERSION;
			break;
		default:
			return null;
		}
		try {
			params.accumulate(BaseUrls.PARAMS_CHECK_NEW_VERSION[0], option);
			params.accumulate(BaseUrls.PARAMS_CHECK_NEW_VERSION[1], ver_type);
			// addr and verison are added together when at least one is non-null; with both null
			// the body holds only option and ver_type.
			if(addr != null || verison != null) {
			  params.accumulate(BaseUrls.PARAMS_CHECK_NEW_VERSION[2], addr);
			  params.accumulate(BaseUrls.PARAMS_CHECK_NEW_VERSION[3], verison);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String RegisterParams = params.toString();
		Log.e("TAG", "createCheckVerisonParamsString:" + RegisterParams.toString());
		return RegisterParams;
	}
	/////////////////////////////////////////////////////
	//  file mode
	/////////////////////////////////////////////////////
	public static String createUploadFileParamsString(String fullname) {
		// Sends the file name exactly as given; the file contents are not part of this body.
		JSONObject params = new JSONObject();
		String option = BaseUrls.OPTIONS_UPLOAD_FILE;
		
		try {
			params.accumulate(BaseUrls.PARAMS_UPLOAD_FILE[0], option);
			params.accumulate(BaseUrls.PARAMS_UPLOAD_FILE[1], fullname);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String RegisterParams = params.toString();
		Log.e(TAG, "createUploadFileParamsString:" + RegisterParams.toString());
		return RegisterParams;
	}				

	
	/////////////////////////////////////////////////////
	//  rank mode
	/////////////////////////////////////////////////////
	
	public static String createGetFriendDataParamsString(String friendid, String select) {
		// friendid and select pass through unchanged, with no checking of the select value here.
		JSONObject params = new JSONObject();
		String option = BaseUrls.OPTIONS_GET_FRIEND_DATA;
		
		try {
			params.accumulate(BaseUrls.PARAMS_GET_FRIEND_DATA[0], option);
			params.accumulate(BaseUrls.PARAMS_GET_FRIEND_DATA[1], friendid);
			params.accumulate(BaseUrls.PARAMS_GET_FRIEND_DATA[2], select);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String RegisterParams = params.toString();
		Log.e(TAG, "createGetFriendDataParamsString:" + RegisterParams.toString());
		return RegisterParams;
	}				

	/**
	 * Only the option and the caller's select string are sent.
	 */
	public static String createGetRankParamsString(String select) {
		JSONObject params = new JSONObject();
		String option = BaseUrls.OPTIONS_GET_RANK;
		
		try {
			params.accumulate(BaseUrls.PARAMS_GET_RANK[0], option);
			params.accumulate(BaseUrls.PARAMS_GET_RANK[1], select);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String RegisterParams = params.toString();
		Log.e(TAG, "createGetRankParamsString:" + RegisterParams.toString());
		return RegisterParams;
	}				

	/**
	 * flag and friendid are sent as given, in that key order after the option.
	 */
	public static String createLikeButtonParamsString(String flag, String friendid) {
		JSONObject params = new JSONObject();
		String option = BaseUrls.OPTIONS_LIKE_BUTTON;
		
		try {
			params.accumulate(BaseUrls.PARAMS_LIKE_BUTTON[0], option);
			params.accumulate(BaseUrls.PARAMS_LIKE_BUTTON[1], flag);
			params.accumulate(BaseUrls.PARAMS_LIKE_BUTTON[2], friendid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String RegisterParams = params.toString();
		Log.e(TAG, "createLikeButtonParamsString:" + RegisterParams.toString());
		return RegisterParams;
	}	

	/**
	 * The nickname is sent unchanged as the search text, and the whole body is logged.
	 */
	public static String createSearchFriendParamsString(String nickname) {
		JSONObject params = new JSONObject();
		String option = BaseUrls.OPTIONS_SEARCH_FRIEND;

		
		try {
			params.accumulate(BaseUrls.PARAMS_SEARCH_FRIEND[0], option);
			params.accumulate(BaseUrls.PARAMS_SEARCH_FRIEND[1], nickname);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String RegisterParams = params.toString();
		Log.e(TAG, "createSearchFriendParamsString:" + RegisterParams);
		return RegisterParams;
	}	
	
	/**
	 * The caller's resolution string is passed through as given for the ad request.
	 */
	public static String createGetAdPushParamsString(String resolution) {
		JSONObject params = new JSONObject();
		String option = BaseUrls.OPTIONS_GET_AD_PUSH;
		
		try {
			params.accumulate(BaseUrls.PARAMS_GET_AD_PUSH[0], option);
			params.accumulate(BaseUrls.PARAMS_GET_AD_PUSH[1], resolution);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String RegisterParams = params.toString();
		Log.e(TAG, "createGetAdPushParamsString:" + RegisterParams);
		return RegisterParams;
	}	


	
}
