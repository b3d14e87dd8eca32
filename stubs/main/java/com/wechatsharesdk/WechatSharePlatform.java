package com.wechatsharesdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Stand-in for the WeChat share plugin: hands the image on as a share intent (ACTION_SEND,
 * image/*, EXTRA_STREAM the file) through the chooser, titled for a friend or for Moments.
 */
public class WechatSharePlatform {
	private final Activity mContext;

	public WechatSharePlatform(Activity context) {
		mContext = context;
	}

	/** toFriend: true to a WeChat friend, false to Moments. */
	public void share(String imagePath, boolean toFriend) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/*")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		mContext.startActivity(Intent.createChooser(send, toFriend ? "分享给微信好友" : "分享到朋友圈"));
	}
}
