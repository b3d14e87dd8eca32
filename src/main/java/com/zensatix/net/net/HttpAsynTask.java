/*
 * Posts a request body to one fixed server endpoint on a background thread, turns the returned
 * text into a BaseHttpRespone, and hands it to the listener given at construction. doInBackground
 * does the network call and the parse, and the framework then passes its return value to
 * onPostExecute on the main thread, which calls the listener.
 */
package com.zensatix.net.net;

import android.os.AsyncTask;

import com.zensatix.net.base.BaseHttpBody;
import com.zensatix.net.base.BaseHttpRespone;

public class HttpAsynTask extends AsyncTask<BaseHttpBody, Void, BaseHttpRespone> {

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
	}

	@Override
	protected void onPostExecute(BaseHttpRespone result) {
		super.onPostExecute(result);
		if(this.httpResultListener != null){
			this.httpResultListener.onResult(result);
		}
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	
	/**
	 * May be null, in which case onPostExecute drops the result.
	 */
	private HttpResultListener httpResultListener;
	
	public HttpAsynTask(HttpResultListener httpResultListener) {
		super();
		this.httpResultListener = httpResultListener;
	}

	@Override
	protected BaseHttpRespone doInBackground(BaseHttpBody... params) {
		BaseHttpRespone body = null;
		if(!isCancelled() && params[0] != null){
			String jsonResultString =  HttpClientHelp.postFromServerByHttpClient("https://api.example:8203/fcgi-bin/hodo/bin/hodo.fcgi", params[0]);			
			body = BaseHttpRespone.reValue(jsonResultString);
		}
		return body;
	}
	
        public interface HttpResultListener{
        	public void onResult(BaseHttpRespone jsonResult);
        }
	
}
