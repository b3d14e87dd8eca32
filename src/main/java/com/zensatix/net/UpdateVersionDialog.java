/*
 * Runs the download as an AsyncTask started from onCreate, and Dialog calls onCreate only once per
 * instance. The task fetches DOWN_VERSION_URL plus the given path and writes it to the target
 * file, showing the received size in kilobytes in the layout's text1 view. Cancelling the dialog
 * only flags the task, and the read loop stops at its next check. The listener then gets the saved
 * path on success, or null on failure or cancellation.
 */
package com.zensatix.net;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.zensatix.net.base.BaseUrls;
import com.zensatix.net.net.HttpClientHelp;
import com.gallavik.basecomm.util.FileUtils;
import com.gallavik.basecomm.util.LogUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 下载升级文件(APK 或固件)的对话框: 显示时开始下载到 FileUtils.getFolderPath()，
 * 结束后关闭并回调文件路径，失败或取消时回调 null
 */
public class UpdateVersionDialog extends Dialog {

	private static final String TAG = "UpdateVersionDialog";

	private final String url;
	private final String fileName;
	private final DownloadListener downloadListener;
	private final int layoutRes;
	private TextView sizeTextView;
	private DownloadTask downloadTask;

	/**
	 * @param url 版本服务器给出的文件路径(php 目录下)
	 * @param cancelable 1: 可用返回键取消下载
	 * @param canceledOnTouchOutside 1: 点对话框外取消下载
	 */
	public UpdateVersionDialog(Activity activity, String url, String fileName, DownloadListener downloadListener,
			int cancelable, int canceledOnTouchOutside, int layoutRes) {
		super(activity);
		this.url = url;
		this.fileName = fileName;
		this.downloadListener = downloadListener;
		this.layoutRes = layoutRes;
		// Only the value 1 turns each option on; any other int turns it off.
		setCancelable(cancelable == 1);
		setCanceledOnTouchOutside(canceledOnTouchOutside == 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutRes);
		// layoutRes must contain a TextView with id android.R.id.text1, because onProgressUpdate
		// writes into it.
		sizeTextView = findViewById(android.R.id.text1);
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// cancel(false) does not interrupt the worker thread, so the loop notices through
				// isCancelled(). AsyncTask then calls onCancelled instead of onPostExecute.
				downloadTask.cancel(false);
			}
		});
		downloadTask = new DownloadTask();
		downloadTask.execute();
	}

	private class DownloadTask extends AsyncTask<Void, Integer, String> {

		@Override
		protected String doInBackground(Void... params) {
			InputStream is = HttpClientHelp.getFileFromServerByHttpClient(BaseUrls.DOWN_VERSION_URL + url);
			if (is == null) {
				return null;
			}
			String path = FileUtils.getFolderPath() + fileName;
			try {
				FileOutputStream fos = new FileOutputStream(path);
				byte[] buffer = new byte[4096];
				int len;
				int total = 0;
				// isCancelled() is tested before each read, so a cancelled task stops without
				// reading the next block.
				while (!isCancelled() && (len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					// Progress is reported in whole kilobytes, e.g. 5000 bytes received shows as
					// 4.
					publishProgress(total / 1024);
				}
				fos.close();
				is.close();
			} catch (IOException e) {
				LogUtils.e(TAG, e.toString());
				return null;
			}
			// A cancel that arrives after the last block still makes the result null, and the
			// partly or fully written file is left in place.
			return isCancelled() ? null : path;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			sizeTextView.setText("已下载 " + values[0] + " KB");
		}

		@Override
		protected void onPostExecute(String path) {
			// This also runs when doInBackground failed and returned null, so the dialog closes
			// and the listener receives null.
			dismiss();
			downloadListener.downloadSuccess(path);
		}

		@Override
		protected void onCancelled(String path) {
			downloadListener.downloadSuccess(null);
		}
	}

	public interface DownloadListener {
		/**
		 * @param path 下载的文件，失败时为 null
		 */
		void downloadSuccess(String path);
	}
}
