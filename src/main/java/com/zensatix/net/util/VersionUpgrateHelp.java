/*
 * Reads an update server's reply in two steps: the reply body is parsed as a JSON array and its
 * first element becomes a MyVersionJson. That object's note text is then parsed again as a JSON
 * object into a MyVersionNote. Each step returns null on null input or when Jackson throws an
 * IOException, which covers parse and mapping errors.
 */
package com.zensatix.net.util;

import android.util.Log;

import com.zensatix.net.base.BaseHttpRespone;
import com.zensatix.net.entity.MyVersionJson;
import com.zensatix.net.entity.MyVersionNote;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class VersionUpgrateHelp {

	/**
	 * One mapper is shared by every getNoteFromVersionJson call, and each call sets
	 * ALLOW_UNQUOTED_CONTROL_CHARS on it again.
	 */
	public static ObjectMapper mObjectMapper = new ObjectMapper();

	/**
	 * 从更新服务器返回的数据中解析出相关字段
	 */
	public static MyVersionJson getFileUrlFromTheResponse(
			BaseHttpRespone httpBaseRespone) {

		if (httpBaseRespone == null || httpBaseRespone.getRetstring() == null)
			return null;

		// A new mapper per call, so allowing unquoted field names here does not change the shared
		// mapper.
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			objectMapper.configure(
					JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
			// The body must be a JSON array; only its first element is used, and an empty array
			// returns null.
			List<MyVersionJson> versions = objectMapper.readValue(
					httpBaseRespone.getRetstring(),
					new TypeReference<List<MyVersionJson>>() {
					});
			if (versions == null || versions.size() <= 0)
				return null;

			MyVersionJson json = versions.get(0);
			if (json != null) {
				Log.e("Json", json.toString());
			}
			return json;

		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 从更新服务器返回的字段中解析升级说明
	 */
	public static MyVersionNote getNoteFromVersionJson(
			MyVersionJson myVersionJson) {
		if (myVersionJson == null || myVersionJson.getNote() == null)
			return null;

		try {
			// Lets raw control characters such as newlines appear unescaped inside the note's
			// string values.
			mObjectMapper.configure(
					JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
			MyVersionNote json = mObjectMapper.readValue(
					myVersionJson.getNote(), new TypeReference<MyVersionNote>() {
					});
			if (json != null) {
				Log.e("Json", json.toString());
			} else {
				Log.e("Json", "json == null");
			}
			return json;

		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

}
