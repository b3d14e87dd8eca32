package com.tencent.connect.auth;

/**
 * Stand-in for the QQ SDK's session token: the account that the stand-in service knows the
 * session's access token by (null when it knows none).
 */
public class QQToken {
	private final String account;

	public QQToken(String account) {
		this.account = account;
	}

	public String getAccount() {
		return account;
	}
}
