package com.sinasharesdk;

import android.app.Activity;
import android.content.Intent;

import com.standin.SignInActivity;

import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for the Weibo login plugin. login opens the stand-in sign-in page for result (request
 * code 32973); signing in hands back the extras uid (an id for the account), userName,
 * access_token and expires_in, and tells the listener, if any.
 */
public class SinaAccountManager {
	private static final int REQUEST_LOGIN = 32973;
	private static final String EXPIRES_IN = "2592000";

	private static SinaAccountManager sinaAccountManager;
	private static Activity mContext;

	public static interface OnSinaLoginListener {
		public void onReslutCallback(boolean isSucess, String token, String uid, String nickname);
	}

	public static SinaAccountManager getSinaAccountManager(Activity context) {
		mContext = context;
		if (sinaAccountManager == null)
			sinaAccountManager = new SinaAccountManager();
		return sinaAccountManager;
	}

	/** Returns true: the sign-in page was started. */
	public boolean login(final OnSinaLoginListener onSinaLoginListener) {
		SignInActivity.start(mContext, REQUEST_LOGIN, "微博登录", new SignInActivity.Service() {
			@Override
			public Intent signIn(String account) {
				String uid = SignInActivity.id("微博", account);
				String token = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
				if (onSinaLoginListener != null)
					onSinaLoginListener.onReslutCallback(true, token, uid, account);
				return new Intent().putExtra("uid", uid).putExtra("userName", account)
						.putExtra("access_token", token).putExtra("expires_in", EXPIRES_IN);
			}
		});
		return true;
	}
}
