/*
 * Base for the app's activities: it binds BandService on creation and gives subclasses its binder,
 * turns repeated BLE errors into a toast, writes titles into the top bar, tints the status bar and
 * guards against double clicks. The binder arrives later in onServiceConnected, which installs the
 * error callback and then calls onBindSuccess, so subclasses must treat binder as possibly null
 * until then. BLE errors pass from the binder's callback to BleErrorHandler, which decides whether
 * a toast is due. Each instance adds itself to ActManger on create and removes itself on destroy.
 */
package com.alteto.fd010.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.SparseLongArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zensatix.healthdata.provider.IBleErrorCallback;
import com.alteto.fd010.ActManger;
import com.alteto.fd010.R;
import com.alteto.fd010.service.BandService;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.alteto.fd010.utils.WeakHandler;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.util.LogUtils;

public class BaseActivity extends Activity {
	protected BandService.BandServiceBinder binder;
	public SystemBarTintManager mTintManager;

	private SparseLongArray mUTCMillSparseLongArray;
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (BandService.BandServiceBinder) service;
			// The error callback is installed before onBindSuccess, so subclass code run from that
			// hook already has error reporting.
			binder.setBleErrorCallback(iBleErrorCallback);
			onBindSuccess();
		}
	};

	private IBleErrorCallback iBleErrorCallback = new IBleErrorCallback() {

		@Override
		public void onError(int bleStatus) {
			LogUtils.i("BleError", "IBleErrorCallback");
			// Hands the error to BleErrorHandler, which shows a toast only for an error that
			// follows another one closely.
			mBleErrorHandler.obtainMessage().sendToTarget();
		}
	};

	private BleErrorHandler mBleErrorHandler = null;

	/**
	 * Hook called once the binder is set and the error callback installed; it does nothing by
	 * default.
	 */
	protected void onBindSuccess() {
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent bindService = new Intent(BandApplication.getAppContext(),
				BandService.class);
		bindService(bindService, mServiceConnection, Context.BIND_AUTO_CREATE);
		mUTCMillSparseLongArray = new SparseLongArray();
		// The handler exists before any error can arrive, because the callback that uses it is
		// installed only in onServiceConnected, which the platform delivers after onCreate
		// returns.
		mBleErrorHandler = new BleErrorHandler(this);
		ActManger.getInstance().addAct(this);
	}

	@Override
	public void setTitle(int titleId) {
		// Writes into the layout's top bar title when one exists and does not call super, so the
		// window title stays unchanged; without a top bar the call has no effect.
		View view = findViewById(R.id.topbar_title);
		if (view != null) {
			TextView tvTitle = (TextView) view;
			tvTitle.setText(titleId);
		}
	}

	@Override
	public void setTitle(CharSequence titleId) {
		View view = findViewById(R.id.topbar_title);
		if (view != null) {
			TextView tvTitle = (TextView) view;
			tvTitle.setText(titleId);
		}
	}

	@Override
	protected void onResume() {
		if (binder != null) {
			// Installs this activity's error callback again each time it returns to the
			// foreground, after another activity may have installed its own.
			binder.setBleErrorCallback(iBleErrorCallback);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		unbindService(mServiceConnection);
		LogUtils.i("onDestroy", "==onDestroy:" + this.getClass().getName());
		mUTCMillSparseLongArray.clear();
		// The click-time map is nulled here, so isSingleClick must not run after onDestroy.
		mUTCMillSparseLongArray = null;
		ActManger.getInstance().removeAct(this);
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hides the soft keyboard when a touch reaches the activity without a view consuming it.
		if (getCurrentFocus() != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							0);
		}
		return super.onTouchEvent(event);
	}

	// =========================================================================
	// ================================修改状态栏=================================
	// =========================================================================
	@SuppressWarnings("deprecation")
	protected void changeStatusColor(Context context) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				setTranslucentStatus(true, context);
			}
			// Any exception from tinting is printed and ignored, leaving the default bars;
			// changeStatusBleScanColor has no such guard.
			mTintManager = new SystemBarTintManager((Activity) context);
			mTintManager.setStatusBarTintEnabled(true);
			// Color.alpha(0) is 0, so the tint color is fully transparent.
			mTintManager.setStatusBarTintColor(Color.alpha(0));
			mTintManager.setNavigationBarTintEnabled(true);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void changeStatusBleScanColor(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true, context);
		}
		mTintManager = new SystemBarTintManager((Activity) context);
		mTintManager.setStatusBarTintEnabled(true);
		mTintManager.setStatusBarTintResource(R.color.bg_status_ble_scan_color);
		mTintManager.setNavigationBarTintEnabled(true);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void setTranslucentStatus(boolean on, Context context) {
		Window win = ((Activity) context).getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			// Clears only the translucent-status bit and keeps the other window flags; the changed
			// attributes take effect only through setAttributes.
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	// ==================================================================================
	// 判断连续点击控件
	// ==================================================================================
	protected boolean isSingleClick(int id) {
		// SparseLongArray.get returns 0 for an id not yet stored, so the first click on any id
		// counts as single.
		long singleClickTime = System.currentTimeMillis()
				- mUTCMillSparseLongArray.get(id);
		mUTCMillSparseLongArray.put(id, System.currentTimeMillis());
		// Clicks on one id at 0, 600 and 1500 ms give true, false, false, because each call stores
		// its own time and the gap is measured from the previous tap; a pause longer than 1000 ms
		// is needed.
		boolean isSingleClick = singleClickTime > 1000 ? true : false;
		LogUtils.i("isSingleClick", "isSingleClick:" + isSingleClick);
		return isSingleClick;
	}

	public static class BaseHandler extends WeakHandler<BaseActivity> {
		public BaseHandler(BaseActivity t) {
			super(t);
		}

		@Override
		protected void handleMessage(BaseActivity t, Message msg) {
			// Passes each message to the activity's baseHandler(Message) method, which subclasses
			// override to handle what is posted to the baseHandler field.
			t.baseHandler(msg);
		}
	}

	public Handler baseHandler = new BaseHandler(this);

	protected void baseHandler(Message msg) {

	}

	static class BleErrorHandler extends WeakHandler<BaseActivity> {

		/**
		 * Time of the previous error; each activity creates its own handler, so this is tracked
		 * per activity.
		 */
		private long lastMills = 0;

		public BleErrorHandler(BaseActivity t) {
			super(t);
		}

		protected void handleMessage(BaseActivity t, Message msg) {
			LogUtils.i("BleError", "handleMessage");
			long curMills = System.currentTimeMillis();
			// The first error never shows a toast because lastMills starts at 0. For errors at 0
			// s, 15 s and 40 s, only the one at 15 s shows a toast, since the gap before 40 s is
			// 25 s; lastMills is updated either way.
			if (curMills - lastMills < 20000) {
				Toast.makeText(t, R.string.ble_connect_failed_error,
						Toast.LENGTH_SHORT).show();
			}
			lastMills = curMills;
		};

	}
}
