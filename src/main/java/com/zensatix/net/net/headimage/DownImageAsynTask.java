/*
 * Downloads an avatar in the background. execute(token) URL-encodes the token as the
 * PARAMS_IMAGE[0] query value on DOWNIMAGE_URL and lets DownImageByUrlAsynTask.download fetch and
 * decode the image. The optional listener then gets the Bitmap, or null, on the UI thread.
 */
package com.zensatix.net.net.headimage;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.zensatix.net.base.BaseUrls;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 后台下载用户头像(userimage.fcgi，按 access_token)
 */
public class DownImageAsynTask extends AsyncTask<String, Void, Bitmap> {

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		if (this.httpResultListener != null) {
			this.httpResultListener.onResult(result);
		}
	}

	private HttpDownImageResultListener httpResultListener;

	public DownImageAsynTask(HttpDownImageResultListener httpResultListener) {
		super();
		this.httpResultListener = httpResultListener;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// A cancelled task or a null token skips the request and yields null.
		if (isCancelled() || params[0] == null) {
			return null;
		}
		try {
			return DownImageByUrlAsynTask.download(BaseUrls.DOWNIMAGE_URL + "?"
					+ BaseUrls.PARAMS_IMAGE[0] + "=" + URLEncoder.encode(params[0], "utf-8"));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	public interface HttpDownImageResultListener {
		public void onResult(Bitmap result);
	}
}
