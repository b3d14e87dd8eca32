/*
 * Converts user profile data held in IUserInfo to and from JSON. toJsonString writes userid,
 * weight, height, gender, username, a year-month birthday and an avatar URL. readValue reads back
 * only weight, height, birthday and gender.
 */
package com.zensatix.net.entity;

import android.util.Log;

import com.zensatix.healthdata.entity.IUserInfo;
import com.zensatix.net.base.BaseUrls;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.XUserManage;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MyUserInfo extends IUserInfo {
	private final static String TAG = "MyUserInfo";

	public MyUserInfo(Birth birth, byte height, byte weight) {
		this.setBirth(birth);
		this.setHeight(height);
		this.setWeight(weight);
	}

	@Override
	public byte[] getBytes() {
		return null;
	}

	public static String toJsonString(MyUserInfo userInfo) {
		String jsonString = null;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", userInfo.getUserId());
			// Weight is a signed byte, so values above 127 come back negative. Adding 256 restores
			// them; for example, -56 becomes 200.
			int weight = userInfo.getWeight();
			if (weight < 0) {
				weight += 256;
			}
			jsonObject.put("weight", weight);
			int height = userInfo.getHeight();
			if (height < 0) {
				height += 256;
			}
			jsonObject.put("height", height);
			jsonObject.put("gender", userInfo.getGender());
			jsonObject.put("username", userInfo.getUserName());
			// Writes the birthday as year-month with a two-digit month, such as 1990-03, the shape
			// that readValue splits at fixed positions.
			jsonObject.put(
					"birthday",
					String.format(Locale.getDefault(), "%d-%02d", userInfo
							.getBirth().getYear(), userInfo.getBirth()
							.getMonth()));
			jsonObject.put("imageUrl", BaseUrls.ROOT_URL
					+ XUserManage.getAvatarUrl(BandApplication.getAppContext()));
			jsonString = jsonObject.toString();
			Log.e(TAG, "toJsonString" + jsonString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonString;
	}

	public static MyUserInfo readValue(String jsonString) {
		MyUserInfo userInfo = null;
		Log.e(TAG, "readValue" + jsonString);
		Birth birth = null;
		byte gender = -1;
		byte height = -1;
		byte weight = -1;
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// The cast reverses the unsigned step in toJsonString, so 200 becomes -56 again.
			weight = (byte) jsonObject.getInt("weight");
			height = (byte) jsonObject.getInt("height");
			String date = jsonObject.getString("birthday");
			// Takes characters 0 to 3 as the year and everything from index 5 as the month, so
			// 1990-03 gives 1990 and 3. A malformed date throws an unchecked exception that the
			// JSONException catch does not cover.
			birth = new Birth(Integer.valueOf(date.substring(0, 4)),
					Integer.valueOf(date.substring(5)));
			gender = (byte) jsonObject.getInt("gender");
		} catch (JSONException e) {
			Log.d(TAG, e.toString());
		}

		userInfo = new MyUserInfo(birth, height, weight);
		userInfo.setBirth(birth);
		userInfo.setGender(gender);
		userInfo.setHeight(height);
		userInfo.setWeight(weight);
		return userInfo;
	}

}
