package com.wechatsharesdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the WeChat official-account plugin: opens the account's page, the given URL, with
 * ACTION_VIEW.
 */
public class WechatBizProfile {
	private final Activity mContext;

	private WechatBizProfile(Activity context) {
		mContext = context;
	}

	public static WechatBizProfile getWechatBizProfile(Activity context) {
		return new WechatBizProfile(context);
	}

	public void jumpToHodoPublic(String url) {
		mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
