package com.wechatsharesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.standin.SignInActivity;

/**
 * Stand-in for WeChat sign-in (the WeChat app with its SDK), for the app's WXEntryActivity. WeChat
 * counts as installed when the stand-in sign-in page can be opened; login opens it for result, and
 * signing in hands back the extra openid, an id for the account.
 */
public class WechatAccountManager {

	public static boolean isWXAppInstalled(Context context) {
		return new Intent(context, SignInActivity.class).resolveActivity(context.getPackageManager()) != null;
	}

	public static void login(Activity activity, int requestCode) {
		SignInActivity.start(activity, requestCode, "微信登录", new SignInActivity.Service() {
			@Override
			public Intent signIn(String account) {
				return new Intent().putExtra("openid", SignInActivity.id("微信", account));
			}
		});
	}
}
