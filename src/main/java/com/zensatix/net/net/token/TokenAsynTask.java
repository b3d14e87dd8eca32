/*
 * Requests a token from the authentication endpoint on a background thread and reads retcode,
 * postkey and token from the JSON reply with org.json. It delivers them as a TokenRespone to the
 * listener on the main thread and logs each lifecycle step under the class tag.
 */
package com.zensatix.net.net.token;

import android.os.AsyncTask;
import android.util.Log;

import com.zensatix.net.base.BaseHttpBody;
import com.zensatix.net.net.HttpClientHelp;
import com.gallavik.basecomm.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenAsynTask extends AsyncTask<BaseHttpBody, Void, TokenRespone> {

	private static final String TAG = "TokenAsynTask";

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
	protected void onPostExecute(TokenRespone result) {
		LogUtils.i(TAG, "[onPostExecute]");
		super.onPostExecute(result);
		if (this.tokenResultListener != null) {
			this.tokenResultListener.onResult(result);
		}
	}

	/**
	 * 进度更新
	 */
	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	private HttpTokenResultListener tokenResultListener;

	public TokenAsynTask(HttpTokenResultListener tokenResultListener) {
		super();
		this.tokenResultListener = tokenResultListener;
	}

	@Override
	protected TokenRespone doInBackground(BaseHttpBody... params) {
		LogUtils.i(TAG, "[doInBackground]");

		TokenRespone tokenRespone = null;
		if (!isCancelled() && params[0] != null) {
			String jsonResultString = HttpClientHelp.postFromServerByHttpClient("https://api.example:8200/authentication.fcgi", params[0]);
			// A null reply yields a null result, so the listener must handle null.
			if (jsonResultString != null) {
				// These defaults survive a parse failure: a reply that is not JSON gives retcode
				// -1 with null postkey and token.
				int retcode = -1;
				String postkey = null;
				String token = null;
				try {
					// Keys are read in order, and the first missing or mistyped one stops the
					// rest. For example, a reply holding only retcode 0 gives retcode 0 with null
					// postkey and token.
					JSONObject jsonObject = new JSONObject(jsonResultString);
					retcode = jsonObject.getInt("retcode");
					postkey = jsonObject.getString("postkey");
					token = jsonObject.getString("token");
				} catch (JSONException e) {
					Log.d(TAG, e.toString());
				}

				tokenRespone = new TokenRespone();
				tokenRespone.setPostkey(postkey);
				tokenRespone.setRetcode(retcode);
				tokenRespone.setToken(token);
			}
		}

		return tokenRespone;
	}

	public interface HttpTokenResultListener {
		public void onResult(TokenRespone jsonResult);
	}
}
