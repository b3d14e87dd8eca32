package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ SDK's user info request: the nickname is the account the token was signed in
 * with; a token the stand-in service doesn't know gets an error.
 */
public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	/**
	 * Answers at once; the QQ SDK answers later.
	 */
	public void getUserInfo(IUiListener listener) {
		if (token.getAccount() == null) {
			listener.onError(new UiError(-1, "token unknown"));
			return;
		}
		try {
			listener.onComplete(new JSONObject().put("nickname", token.getAccount()));
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage()));
		}
	}
}
