/*
 * Holds device settings (alarms, a start time and an end time, and on/off switches stored as
 * integers) and converts them to and from JSON with Jackson. The no-arg constructor gives an empty
 * set, while init builds the filled default. toJsonString and readValue return null instead of
 * throwing when conversion fails.
 */
package com.zensatix.net.entity;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class MySettingInfo {

	public List<MyAlarm> alarms;
	public String fazeStartTime;
	public String fazeEndTime;
	public List<Integer> switchSetting;

	// 模拟缺省设置
	private static int swithchSMS = 1;
	/**
	 * Default switch values that init copies into switchSetting in declaration order, starting
	 * with swithchSMS.
	 */
	private static int swithchCall = 1;
	private static int swithchWecat = 0;
	private static int swithchFacebook = 0;
	private static int swithchTwitter = 1;

	/**
	 * Jackson needs this no-arg constructor to build the object in readValue. The lists start
	 * empty so that toString can loop without null checks.
	 */
	public MySettingInfo() {
		alarms = new ArrayList<MyAlarm>();
		fazeStartTime = "10:00";
		fazeEndTime = "18:00";
		switchSetting = new ArrayList<Integer>(

		);
	}

	/**
	 * Ignores the receiver and returns a new object holding three default MyAlarm entries and
	 * switchSetting [1, 1, 0, 0, 1].
	 */
	public MySettingInfo init() {
		MySettingInfo settingInfo = new MySettingInfo();
		for (int i = 0; i < 3; i++) {
			settingInfo.alarms.add(new MyAlarm());
		}
		settingInfo.switchSetting.add(swithchSMS);
		settingInfo.switchSetting.add(swithchCall);
		settingInfo.switchSetting.add(swithchWecat);
		settingInfo.switchSetting.add(swithchFacebook);
		settingInfo.switchSetting.add(swithchTwitter);
		return settingInfo;
	}

	public List<MyAlarm> getAlarms() {
		return alarms;
	}

	public void setAlarms(List<MyAlarm> alarms) {
		this.alarms = alarms;
	}

	public String getFazeStartTime() {
		return fazeStartTime;
	}

	public void setFazeStartTime(String fazeStartTime) {
		this.fazeStartTime = fazeStartTime;
	}

	public String getFazeEndTime() {
		return fazeEndTime;
	}

	public void setFazeEndTime(String fazeEndTime) {
		this.fazeEndTime = fazeEndTime;
	}

	public List<Integer> getSwitchSetting() {
		return switchSetting;
	}

	public void setSwitchSetting(List<Integer> switchSetting) {
		this.switchSetting = switchSetting;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();

		// Entries are appended with no separator between them.
		for (int i = 0; i < alarms.size(); i++) {
			builder.append("alarm " + i + " " + alarms.get(i).toString());
		}

		builder.append(", fazeStartTime=" + this.fazeStartTime
				+ ", fazeEndTime=" + this.fazeEndTime);

		for (int i = 0; i < switchSetting.size(); i++) {
			builder.append("switchSetting" + i + " "
					+ switchSetting.get(i).toString());
		}

		return builder.toString();
	}

	public static String toJsonString(MySettingInfo settingInfo) {
		// 创建一个新的ObjectMapper
		ObjectMapper mObjectMapper = new ObjectMapper();
		// 允许未转义的控制字符
		mObjectMapper.configure(
				JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);

		String jsonString = null;
		try {
			// If serialization throws, the stack trace is printed and null is returned.
			jsonString = mObjectMapper.writeValueAsString(settingInfo);
			Log.e("TAG", "toJsonString" + jsonString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonString;
	}

	/**
	 * With the control-character feature on, raw control characters inside JSON strings are
	 * accepted. In Jackson 1.x, a JSON property that matches no field or setter makes parsing fail
	 * by default, which here yields null.
	 */
	public static MySettingInfo readValue(String jsonString) {
		// 创建一个新的ObjectMapper
		ObjectMapper mObjectMapper = new ObjectMapper();
		MySettingInfo settingInfo = null;
		Log.e("TAG", "readValue" + jsonString);
		// 允许未转义的控制字符
		mObjectMapper.configure(
				JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
		try {
			// 将JSON数据转为MySettingInfo
			settingInfo = mObjectMapper.readValue(jsonString,
					new TypeReference<MySettingInfo>() {
					});
			Log.e("TAG", settingInfo.toString());
		} catch (Exception e) {
			e.printStackTrace();
			// Needed because the log line above calls toString after the assignment. For example,
			// JSON with alarms set to null parses, then toString throws, and the half-built object
			// must not be returned.
			settingInfo = null;
		}
		return settingInfo;
	}

}
