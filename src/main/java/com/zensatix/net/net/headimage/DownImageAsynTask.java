package com.zensatix.net.net.headimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.zensatix.net.base.BaseUrls;
import com.zensatix.net.net.HttpClientHelp;

import java.io.IOException;
import java.io.InputStream;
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
		Bitmap bitmap = null;
		if (!isCancelled() && params[0] != null) {
			try {
				InputStream is = HttpClientHelp.getFileFromServerByHttpClient(BaseUrls.DOWNIMAGE_URL + "?"
						+ BaseUrls.PARAMS_IMAGE[0] + "=" + URLEncoder.encode(params[0], "utf-8"));
				if (is != null) {
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	public interface HttpDownImageResultListener {
		public void onResult(Bitmap result);
	}
}
