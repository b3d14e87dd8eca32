/*
 * Upgrade notes split into version name, size, and fixed, changed, added and other items, each
 * kept as a string. The JSONObject constructor reads them with optString, so a missing key becomes
 * an empty string instead of an error. A number value is stored as its text, e.g. a size of 1024
 * becomes "1024". The no-argument constructor leaves every field null for the setters to fill, and
 * toString lists all six fields for logging.
 */
package com.zensatix.net.entity;

import org.json.JSONObject;

/**
 * 升级说明
 */
public class MyVersionNote {

	private String versionname;// 版本号
	private String size;// 大小
	private String debug;// 修复
	private String update;// 更新
	private String newadd;// 新增
	private String other;// 其它

	public MyVersionNote() {
	}

	public MyVersionNote(JSONObject json) {
		this.versionname = json.optString("versionname");
		this.size = json.optString("size");
		this.debug = json.optString("debug");
		this.update = json.optString("update");
		this.newadd = json.optString("newadd");
		this.other = json.optString("other");
	}

	public String getVersionname() {
		return versionname;
	}

	public void setVersionname(String versionname) {
		this.versionname = versionname;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getDebug() {
		return debug;
	}

	public void setDebug(String debug) {
		this.debug = debug;
	}

	public String getUpdate() {
		return update;
	}

	public void setUpdate(String update) {
		this.update = update;
	}

	public String getNewadd() {
		return newadd;
	}

	public void setNewadd(String newadd) {
		this.newadd = newadd;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	@Override
	public String toString() {
		return "MyVersionNote [versionname=" + versionname + ", size=" + size + ", debug=" + debug
				+ ", update=" + update + ", newadd=" + newadd + ", other=" + other + "]";
	}
}
