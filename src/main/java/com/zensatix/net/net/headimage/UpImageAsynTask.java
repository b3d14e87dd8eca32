/*
 * Uploads an avatar off the UI thread. execute(token, filePath) posts the file as multipart to
 * IMAGE_URL with the token as the only text field. The optional listener gets the raw reply text,
 * or null, on the UI thread.
 */
package com.zensatix.net.net.headimage;

import android.os.AsyncTask;

import com.zensatix.net.base.BaseUrls;
import com.zensatix.net.net.HttpClientHelp;

import java.io.File;

/**
 * 上传头像(userimageupload.fcgi，参数 access_token 和 User_image)
 */
public class UpImageAsynTask extends AsyncTask<String, Void, String> {

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (this.httpResultListener != null) {
			this.httpResultListener.onResult(result);
		}
	}

	private HttpImageResultListener httpResultListener;

	public UpImageAsynTask(HttpImageResultListener httpResultListener) {
		super();
		this.httpResultListener = httpResultListener;
	}

	@Override
	protected String doInBackground(String... params) {
		String jsonResultString = null;
		if (!isCancelled() && params[0] != null) {
			String token = params[0];
			// A second parameter is required. The path is not checked here, so a missing file
			// makes FileInputStream fail inside HttpClientHelp, and the result is null.
			File file = new File(params[1]);
			jsonResultString = HttpClientHelp.postFileToServerByHttpClient(null, null, token, BaseUrls.IMAGE_URL, file);
		}
		return jsonResultString;
	}

	public interface HttpImageResultListener {
		public void onResult(String jsonResult);
	}
}
