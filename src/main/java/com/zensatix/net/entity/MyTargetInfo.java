/*
 * Wraps the four goal values of IGoalSportData (calories, distance, steps, total time). It maps
 * them to and from a flat JSON object keyed sport_time, sport_step, sport_kcal and sport_distence.
 */
package com.zensatix.net.entity;

import android.util.Log;

import com.zensatix.healthdata.entity.IGoalSportData;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTargetInfo extends IGoalSportData {
	private final static String TAG = "MyTargetInfo";

	public MyTargetInfo(int goalCalorie,int goalDistance,int goalSteps,int goalTotalTime) {
		this.setGoalCalorie(goalCalorie);
		this.setGoalDistance(goalDistance);
		this.setGoalSteps(goalSteps);
		this.setGoalTotalTime(goalTotalTime);
	}

	@Override
	public String toString() {
		return "MyTargetInfo [goalCalorie=" + getGoalCalorie()
				+ ", goalDistance=" + getGoalDistance() + ", goalSteps="
				+ getGoalSteps() + ", goalTotalTime=" + getGoalTotalTime()
				+ "]";

	}

	/**
	 * Both methods must use the same key spellings, including sport_distence. A JSONException
	 * leaves the result null.
	 */
	public static String toJsonString(MyTargetInfo targetInfo) {
		String jsonString = null;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("sport_time", targetInfo.getGoalTotalTime());
			jsonObject.put("sport_step", targetInfo.getGoalSteps());
			jsonObject.put("sport_kcal", targetInfo.getGoalCalorie());
			jsonObject.put("sport_distence", targetInfo.getGoalDistance());
			jsonString = jsonObject.toString();
			Log.e(TAG, "toJsonString" + jsonString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonString;
	}

	/**
	 * Every goal starts at -1, and the keys are read in the order kcal, distance, step, time,
	 * stopping at the first failure. So a reply without sport_step keeps calories and distance but
	 * leaves steps and time at -1. Parse errors are logged, not thrown, and an object is still
	 * built from whatever was read.
	 */
	public static MyTargetInfo readValue(String jsonString) {
		Log.e(TAG, "readValue" + jsonString);
		int goalCalorie = -1;
		int goalDistance = -1;
		int goalSteps = -1;
		int goalTotalTime = -1;
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			goalCalorie = jsonObject.getInt("sport_kcal");
			goalDistance = jsonObject.getInt("sport_distence");
			goalSteps = jsonObject.getInt("sport_step");
			goalTotalTime = jsonObject.getInt("sport_time");
		} catch (JSONException e) {
			Log.d(TAG, e.toString());
		}

		return new MyTargetInfo(goalCalorie,goalDistance,goalSteps,goalTotalTime);
	}

}
