package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.standin.SignInActivity;
import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the QQ SDK's entry. login opens the stand-in sign-in page for result (request code
 * 11101); signing in hands back the extra key_response, a JSON of openid (an id for the account in
 * this app), access_token and expires_in, and gives the same JSONObject to the listener, if any.
 * The session is the one that setOpenId and setAccessToken set.
 */
public class Tencent {
	private static final int REQUEST_LOGIN = 11101;
	private static final String EXPIRES_IN = "7776000";
	/** The stand-in service's tokens: access token -> the account signed in with. */
	private static final Map<String, String> ACCOUNTS = new HashMap<String, String>();

	private final String appId;
	private String openId;
	private String accessToken;
	private long expiresAt;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/** Returns 1: the sign-in page was started. */
	public int login(Activity activity, String scope, final IUiListener listener) {
		SignInActivity.start(activity, REQUEST_LOGIN, "QQ 登录", new SignInActivity.Service() {
			@Override
			public Intent signIn(String account) {
				String token = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
				ACCOUNTS.put(token, account);
				JSONObject response = new JSONObject();
				try {
					response.put("openid", SignInActivity.id("QQ" + appId, account))
							.put("access_token", token).put("expires_in", EXPIRES_IN);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				// Calls the listener straight from the sign-in page, unlike the QQ SDK, which
				// calls it only when the result is passed to onActivityResultData.
				if (listener != null) {
					listener.onComplete(response);
				}
				return new Intent().putExtra("key_response", response.toString());
			}
		});
		return 1;
	}

	public boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < expiresAt;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public String getOpenId() {
		return openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/** null without a session. */
	public QQToken getQQToken() {
		return accessToken == null ? null : new QQToken(ACCOUNTS.get(accessToken));
	}

	public void logout(Context context) {
		ACCOUNTS.remove(accessToken);
		openId = null;
		accessToken = null;
	}
}
