package com.sinasharesdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Stand-in for the Weibo share plugin: hands the image on as a share intent (ACTION_SEND, image/*,
 * EXTRA_STREAM the file) through the chooser.
 */
public class SinaSharePlatform {
	private final Activity mContext;

	public SinaSharePlatform(Activity context) {
		mContext = context;
	}

	public void share(String imagePath) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/*")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		mContext.startActivity(Intent.createChooser(send, "分享到新浪微博"));
	}
}
