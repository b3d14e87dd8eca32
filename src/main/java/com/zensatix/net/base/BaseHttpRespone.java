/*
 * Turns the text of a JSON reply into an object with three string fields, info, retcode and
 * retstring, through the static reValue.
 */
package com.zensatix.net.base;

import android.util.Log;

import org.json.JSONObject;

public class BaseHttpRespone {
	private static final String TAG = "BaseHttpRespone";
	String info;
	String retcode;
	String retstring;
	/**
	 * Reads the keys in the order info, retcode, retstring. Any exception, such as bad JSON or a
	 * missing key, is only logged. Fields read before the failure keep their values and the rest
	 * stay null. For example, a reply holding only info and retcode gives non-null info and
	 * retcode with retstring null.
	 */
	public static BaseHttpRespone reValue(String jsonResult) {

		String info = null;
		String retcode = null;
		String retstring = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonResult);
			info = jsonObject.getString("info");
			retcode = jsonObject.getString("retcode");
			retstring = jsonObject.getString("retstring");
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}

		return new BaseHttpRespone(info, retcode,
				retstring);
	}

	public BaseHttpRespone(String info, String retcode, String retstring) {
		super();
		this.info = info;
		this.retcode = retcode;
		this.retstring = retstring;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getRetcode() {
		return retcode;
	}

	public void setRetcode(String retcode) {
		this.retcode = retcode;
	}

	public String getRetstring() {
		return retstring;
	}

	public void setRetstring(String retstring) {
		this.retstring = retstring;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[info=").append(info).append(", retcode=")
				.append(retcode).append(", retstring=").append(retstring)
				.append("]");
		return builder.toString();
	}

}
