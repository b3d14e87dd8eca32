/*
 * Posts a request body to a fixed account endpoint off the main thread and parses the reply into a
 * BaseHttpRespone. It delivers the result through its own listener interface, which has the same
 * shape as HttpAsynTask's but is a separate type, so the two cannot be swapped.
 */
package com.zensatix.net.net.account;

import android.os.AsyncTask;

import com.zensatix.net.base.BaseHttpBody;
import com.zensatix.net.base.BaseHttpRespone;
import com.zensatix.net.net.HttpClientHelp;

/**
 * 异步http
 */
public class HttpAccountAsynTask extends AsyncTask<BaseHttpBody, Void, BaseHttpRespone> {

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
	}

	/**
	 * The framework calls this with doInBackground's return value. It is not reached if the task
	 * was cancelled, so in that case the listener hears nothing.
	 */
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

	
	private HttpAccountResultListener httpResultListener;
	
	public HttpAccountAsynTask(HttpAccountResultListener httpResultListener) {
		super();
		this.httpResultListener = httpResultListener;
	}

	@Override
	protected BaseHttpRespone doInBackground(BaseHttpBody... params) {
		BaseHttpRespone body = null;
		if(!isCancelled() && params[0] != null){
			String jsonResultString =  HttpClientHelp.postFromServerByHttpClient("https://account.example:8201/daemon/accountsys_php/module/interface/account.php", params[0]);			
			body = BaseHttpRespone.reValue(jsonResultString);
		}
		return body;
	}
	
	
    public interface HttpAccountResultListener{
    	public void onResult(BaseHttpRespone jsonResult);
    }

}
