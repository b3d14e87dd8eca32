/*
 * Holds the six common request fields as strings and returns them as an array in a fixed order.
 * That order (nsp_svc, nsp_params, access_token, nsp_ts, nsp_ver, finger_print) is the same as in
 * BaseUrls.BASE_BODY_PARAMS, so names and values line up by index. The no-arg constructor leaves
 * every field null until its setter is called.
 */
package com.zensatix.net.base;

public class BaseHttpBody {

	private String nsp_svc;
	private String nsp_params;
	private String access_token;
	private String nsp_ts;
	private String nsp_ver;
	private String finger_print;

	public BaseHttpBody(String nsp_svc, String nsp_params,
			String access_token, String nsp_ts, String nsp_ver,
			String finger_print) {
		this.nsp_svc = nsp_svc;
		this.access_token = access_token;
		this.nsp_params = nsp_params;
		this.nsp_ts = nsp_ts;
		this.nsp_ver = nsp_ver;
		this.finger_print = finger_print;
	}


	public BaseHttpBody() {
	}


	public String getNsp_svc() {
		return nsp_svc;
	}

	public void setNsp_svc(String nsp_svc) {
		this.nsp_svc = nsp_svc;
	}

	public String getNsp_params() {
		return nsp_params;
	}

	public void setNsp_params(String nsp_params) {
		this.nsp_params = nsp_params;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getNsp_ts() {
		return nsp_ts;
	}

	public void setNsp_ts(String nsp_ts) {
		this.nsp_ts = nsp_ts;
	}

	public String getNsp_ver() {
		return nsp_ver;
	}

	public void setNsp_ver(String nsp_ver) {
		this.nsp_ver = nsp_ver;
	}

	public String getFinger_print() {
		return finger_print;
	}

	public void setFinger_print(String finger_print) {
		this.finger_print = finger_print;
	}

	/**
	 * @return 参数值数组
	 */
	public String[] getBaseParamsValue() {
		// Builds a new array on each call, and an unset field becomes a null entry. Reordering
		// this without reordering BASE_BODY_PARAMS would pair each name with the wrong value.
		String[] paramValue = { nsp_svc, nsp_params, access_token, nsp_ts,
				nsp_ver, finger_print };
		return paramValue;
	}

	@Override
	public String toString() {
		return "HttpBaseBody [nsp_svc=" + nsp_svc + ", " + "nsp_params="
				+ nsp_params + ", access_token=" + access_token + ", "
				+ "nsp_ts=" + nsp_ts + ", nsp_ver=" + nsp_ver + ", "
				+ "finger_print=" + finger_print + "]";
	}

}
