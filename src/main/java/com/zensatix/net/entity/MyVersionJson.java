/*
 * One entry from the version server. The JSONObject constructor needs all three keys version, url
 * and note, and throws JSONException if any is missing or null. The no-argument constructor leaves
 * the fields null so the setters can fill them.
 */
package com.zensatix.net.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本服务器返回的一项: 版本号、文件地址和升级说明(JSON 文本)
 */
public class MyVersionJson {

	private String version;
	private String url;
	private String note;

	public MyVersionJson() {
	}

	public MyVersionJson(JSONObject json) throws JSONException {
		this.version = json.getString("version");
		this.url = json.getString("url");
		this.note = json.getString("note");
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	@Override
	public String toString() {
		return "MyVersionJson [version=" + version + ", url=" + url + ", note=" + note + "]";
	}
}
