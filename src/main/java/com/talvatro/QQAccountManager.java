/*
 * Wraps QQ login through the Tencent SDK behind a lazily created singleton. getQQAccountManager
 * must run first, because it stores the activity and creates the shared Tencent instance. login
 * either starts the SDK login or, if a session is already valid, goes straight to getUser. The
 * login listener posts its response to mHandler, which sets the open id and token and calls
 * getUser. The user-info listener then posts the profile so the handler can report the nickname,
 * while errors and cancels from either step report failure with null values.
 */
package com.talvatro;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQAccountManager {
	public static String APP_ID = "YOUR_QQ_APP_ID";
	private static final String SCOPE = "all";

	private static QQAccountManager qqAccountManager;

	private static Activity mContext;
	private static Tencent mTencent;
	private UserInfo userInfo;
	private boolean isLoginQQ = false;

	public boolean isLoginQQ() {
		return isLoginQQ;
	}

	public void setLoginQQ(boolean isLoginQQ) {
		this.isLoginQQ = isLoginQQ;
	}

	private OnQQLoginListener onQQLoginListener;
	
	public static interface OnQQLoginListener {
		public void onReslutCallback(boolean isSucess, String token, String openId, String nickname);
	}

	/**
	 * what 1 carries the login response and what 2 carries the user-info response, each with arg1
	 * 2. The no-argument Handler runs handleMessage on the looper of the thread that builds the
	 * singleton.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				switch (msg.arg1) {
				case 2:
					try {
						JSONObject jo = (JSONObject) msg.obj;

						String openID = jo.getString("openid");
						String accessToken = jo.getString("access_token");
						String expires = jo.getString("expires_in");
						mTencent.setOpenId(openID);
						mTencent.setAccessToken(accessToken, expires);
					} catch (Exception e) {
					}
					getUser();
					break;
				}
				break;
			case 2:
				switch (msg.arg1) {
				case 2:
					try {
						JSONObject jo = (JSONObject) msg.obj;
						// A missing nickname throws and becomes a failure callback.
						String nickName = jo.getString("nickname");

						if (QQAccountManager.this.onQQLoginListener != null)
							QQAccountManager.this.onQQLoginListener.onReslutCallback(true, mTencent.getAccessToken(), mTencent.getOpenId(), nickName);
					} catch (Exception e) {
						loginFailed();
					}
					break;
				}
				break;
			}
		}
	};
	private IUiListener loginListener = new IUiListener() {

		@Override
		public void onComplete(Object response) {
			// A null response posts nothing, so the listener receives no callback.
			if (response != null) {

				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = 2;
				msg.obj = response;
				mHandler.sendMessage(msg);

			}
		}

		@Override
		public void onError(UiError arg0) {
			loginFailed();
		}

		@Override
		public void onCancel() {
			loginFailed();
		}

	};
	private IUiListener userInfoListener;

	private QQAccountManager() {
		setLoginListener(loginListener);
		userInfoListener = new IUiListener() {

			@Override
			public void onError(UiError arg0) {
				loginFailed();
			}

			@Override
			public void onComplete(Object response) {
				if (response != null) {
					Message msg = new Message();
					msg.what = 2;
					msg.arg1 = 2;
					msg.obj = response;
					mHandler.sendMessage(msg);
				}

			}

			@Override
			public void onCancel() {
				loginFailed();
			}
		};
		setUserInfoListener(userInfoListener);
	}

	/** Tells the listener that login or the nickname query failed or was cancelled. */
	private void loginFailed() {
		if (onQQLoginListener != null)
			onQQLoginListener.onReslutCallback(false, null, null, null);
	}

	public IUiListener getLoginListener() {
		return loginListener;
	}

	public void setLoginListener(IUiListener loginListener) {
		this.loginListener = loginListener;
	}

	public IUiListener getUserInfoListener() {
		return userInfoListener;
	}

	public void setUserInfoListener(IUiListener userInfoListener) {
		this.userInfoListener = userInfoListener;
	}

	public static QQAccountManager getQQAccountManager(Activity context) {
		// Each call replaces the stored activity, but the Tencent instance is created only once,
		// with the first activity.
		mContext = context;
		if (qqAccountManager == null)
			qqAccountManager = new QQAccountManager();
		if (mTencent == null)
			mTencent = Tencent.createInstance(APP_ID, mContext);

		return qqAccountManager;
	}

	public void login(OnQQLoginListener onQQLoginListener) {
		// Only the most recent listener receives results.
		this.onQQLoginListener = onQQLoginListener;
		// With a valid session no login is started; the nickname is fetched for the listener at once.
		if (!mTencent.isSessionValid())
			mTencent.login(mContext, SCOPE, loginListener);
		else
			getUser();
	}

	public void getUser() {
		// With no token, nothing is requested and no callback follows.
		if (mTencent.getQQToken() != null) {
			userInfo = new UserInfo(mContext, mTencent.getQQToken());
			userInfo.getUserInfo(userInfoListener);
		}
	}

	public void logout() {
		mTencent.logout(mContext);
	}

}
