/*
 * Builds a RankItemEntity from one JSON object string and reads each field in its own try block. A
 * missing or mistyped key therefore leaves only that field at the entity's default while the other
 * fields still load. Null input or text that is not a JSON object returns null.
 */
package com.zensatix.net.util;

import android.util.Log;

import com.zensatix.net.entity.RankItemEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonReader {
	/**
	 * 把String解析成RankItemEntity对象
	 * 
	 * @return RankItemEntity
	 */
	public static RankItemEntity parseRankItemEntity(String rankString) {
		String tag = "JsonReader.parseRankItemEntity";
		RankItemEntity entity = new RankItemEntity();
		if (null == rankString) {
			return null;
		} else {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(rankString);
			} catch (JSONException e) {
				Log.e(tag, e.toString());
				return null;
			}

			try {
				// The JSON key is "counts" while the setter is setCount; getInt also accepts
				// numeric strings.
				entity.setCount(jsonObject.getInt("counts"));
			} catch (JSONException e) {

			}
			try {
				String flag = jsonObject.getString("flag");
				// getString coerces a number to text, so 1 and "1" both set true; any value other
				// than "0" or "1" leaves the flag at its default.
				if (flag.equals("0")) {
					entity.setFlag(false);
				} else if (flag.equals("1")) {
					entity.setFlag(true);
				}
			} catch (JSONException e) {

			}
			try {
				entity.setRank(jsonObject.getInt("rank"));
			} catch (JSONException e) {
				Log.i(tag, e.toString());
			}
			try {
				entity.setReacheds(jsonObject.getInt("reacheds"));
			} catch (JSONException e) {

			}
			try {
				entity.setRecord(jsonObject.getInt("record"));
			} catch (JSONException e) {
				Log.i(tag, e.toString());
			}
			try {
				entity.setUrl(jsonObject.getString("url"));
			} catch (JSONException e) {
				Log.i(tag, e.toString());
			}
			try {
				entity.setUserid(jsonObject.getString("userid"));
			} catch (JSONException e) {
				Log.i(tag, e.toString());
			}
			try {
				entity.setUsername(jsonObject.getString("username"));
			} catch (JSONException e) {
				Log.i(tag, e.toString());
			}
		}

		return entity;
	}

}
