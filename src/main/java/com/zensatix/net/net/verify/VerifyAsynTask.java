/*
 * Sends a request body to a fixed verification endpoint in the background and parses the reply
 * into a BaseHttpRespone. It passes the result to the listener on the main thread and logs each
 * lifecycle step under the class tag.
 */
package com.zensatix.net.net.verify;

import android.os.AsyncTask;

import com.zensatix.net.base.BaseHttpBody;
import com.zensatix.net.base.BaseHttpRespone;
import com.zensatix.net.net.HttpClientHelp;
import com.gallavik.basecomm.util.LogUtils;

public class VerifyAsynTask extends AsyncTask<BaseHttpBody, Void, BaseHttpRespone> {

	private static final String TAG = "VerifyAsynTask";

	/**
	 * 执行之前
	 */
	@Override
	protected void onPreExecute() {
		LogUtils.i(TAG, "[onPreExecute]");
		super.onPreExecute();

	}

	/**
	 * 执行之后
	 */
	@Override
	protected void onPostExecute(BaseHttpRespone result) {
		LogUtils.i(TAG, "[onPostExecute]");
		super.onPostExecute(result);
		if (this.verifyResultListener != null) {
			this.verifyResultListener.onResult(result);
		}
	}

	/**
	 * 进度更新
	 */
	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	private HttpVerifyResultListener verifyResultListener;

	public VerifyAsynTask(HttpVerifyResultListener verifyResultListener) {
		super();
		this.verifyResultListener = verifyResultListener;
	}

	@Override
	protected BaseHttpRespone doInBackground(BaseHttpBody... params) {
		LogUtils.i(TAG, "[doInBackground]");
		BaseHttpRespone body = null;
		// Skips the request and returns null when the task is cancelled before starting or when
		// the first body is null. At least one body must be passed, since params[0] is read
		// directly.
		if (!isCancelled() && params[0] != null) {
			String jsonResultString = HttpClientHelp.postFromServerByHttpClient("https://account.example:8201/daemon/accountsys_php/module/interface/codeverify.php", params[0]);
			body = BaseHttpRespone.reValue(jsonResultString);
		}

		return body;
	}

	public interface HttpVerifyResultListener {
		public void onResult(BaseHttpRespone jsonResult);
	}
}
