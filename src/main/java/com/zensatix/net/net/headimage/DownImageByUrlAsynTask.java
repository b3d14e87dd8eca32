/*
 * Downloads and decodes an image from a complete URL off the UI thread and hands the Bitmap, or
 * null, to an optional listener in onPostExecute. The static download helper is also used by
 * DownImageAsynTask.
 */
package com.zensatix.net.net.headimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.zensatix.net.net.HttpClientHelp;

import java.io.IOException;
import java.io.InputStream;

/**
 * 按地址下载图片
 */
public class DownImageByUrlAsynTask extends AsyncTask<String, Void, Bitmap> {

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		if (this.httpResultListener != null) {
			this.httpResultListener.onResult(result);
		}
	}

	private HttpDownImageResultListener httpResultListener;

	public DownImageByUrlAsynTask(HttpDownImageResultListener httpResultListener) {
		super();
		this.httpResultListener = httpResultListener;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		return isCancelled() ? null : download(params[0]);
	}

	/**
	 * 下载并解码图片，失败时返回 null
	 */
	static Bitmap download(String url) {
		Bitmap bitmap = null;
		if (url != null) {
			InputStream is = HttpClientHelp.getFileFromServerByHttpClient(url);
			if (is != null) {
				// decodeStream returns null for data that is not a decodable image, so null covers
				// bad content as well as a failed request.
				bitmap = BitmapFactory.decodeStream(is);
				try {
					// Closing the stream also releases the connection that
					// getFileFromServerByHttpClient left open.
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	public interface HttpDownImageResultListener {
		public void onResult(Bitmap result);
	}
}
