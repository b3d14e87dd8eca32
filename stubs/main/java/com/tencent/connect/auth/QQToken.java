package com.tencent.connect.auth;

/**
 * Stand-in for the QQ SDK's session token: the openid, the access token and the account that the
 * stand-in service knows the token by (null when it knows none).
 */
public class QQToken {
	private final String openId;
	private final String accessToken;
	private final String account;

	public QQToken(String openId, String accessToken, String account) {
		this.openId = openId;
		this.accessToken = accessToken;
		this.account = account;
	}

	public String getOpenId() {
		return openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getAccount() {
		return account;
	}
}
