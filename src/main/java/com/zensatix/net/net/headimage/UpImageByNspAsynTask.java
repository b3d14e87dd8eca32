/*
 * Uploads a local file to a fixed server endpoint on a background thread and passes the server's
 * raw reply text, unparsed, to the listener.
 */
package com.zensatix.net.net.headimage;

import android.os.AsyncTask;

import com.zensatix.net.net.HttpClientHelp;

import java.io.File;

/**
 * 上传图片
 * 
 */
public class UpImageByNspAsynTask extends AsyncTask<String, Void, String> {

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (this.httpResultListener != null) {
			this.httpResultListener.onResult(result);
		}
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	private HttpImageResultListener httpResultListener;

	public UpImageByNspAsynTask(HttpImageResultListener httpResultListener) {
		super();
		this.httpResultListener = httpResultListener;
	}

	@Override
	protected String doInBackground(String... params) {
		String jsonResultString = null;
		if (!isCancelled() && params[0] != null) {
			String nsp_svc              = params[0];
			String nsp_params           = params[1];
			String token                = params[2];
			File file = new File(params[3]);
			jsonResultString = HttpClientHelp.postFileToServerByHttpClient(nsp_svc,nsp_params,token,"https://api.example:8203/fcgi-bin/hodo/bin/hodo.fcgi", file);

		}
		return jsonResultString;
	}

	public interface HttpImageResultListener {
		public void onResult(String jsonResult);
	}
}
