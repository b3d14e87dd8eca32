/*
 * Shows the About screen: the app version, "no new" labels for products and advertisements, an app
 * update check on open and on request, and the band firmware version on request. A firmware tap
 * checks the BLE connection through the binder inherited from BaseActivity, registers the version
 * callback and sends the version command. The callback stores the Bluetooth version in shared
 * preferences and posts a message to the main-thread handler, which checks the connection again
 * before showing the firmware version toast.
 */
package com.alteto.fd010.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zensatix.healthdata.entity.ConnectionState;
import com.zensatix.healthdata.provider.IDeviceAllVersionCallback;
import com.alteto.fd010.R;
import com.alteto.fd010.utils.AppUpdateUtil;
import com.alteto.fd010.utils.FirmwareUpdateUtil;
import com.alteto.fd010sdk.entity.FD010VersionData;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.util.SharedPreferencesUtils;

public class AboutActivity extends BaseActivity{
	
	private static final int MSG_SHOW_FW_VERSION = 2;
	private AppUpdateUtil mAppUpdateUtil = null;
	
	private TextView advertiseNewLabelTextView;
	private TextView advertiseNoLabelTextView;
	private TextView productNewLabelTextView;
	private TextView productNoLabelTextView;
	/**
	 *  Stores the received bluetooth firmware version and triggers its display.
	 */
	private final IDeviceAllVersionCallback iDeviceAllVersionCallback = new IDeviceAllVersionCallback() {
		
		@Override
		public void onReceivedStVersion(String stVersion, int syncErrorCode) {}
		
		@Override
		public void onReceivedBtVersion(String btVersion, int syncErrorCode) {
			// The version goes to shared preferences, so the message posted next carries only its
			// code.
			SharedPreferencesUtils.setSharedStringData(BandApplication.getAppContext(), SharedPreferencesUtils.SERVICE_BAND_VERSION, btVersion);
			baseHandler.obtainMessage(MSG_SHOW_FW_VERSION).sendToTarget();// show firmware version on the main thread
		}
	};
	
	/**
	 * This field has the same name as BaseActivity.baseHandler and hides it inside this class, so
	 * the callback's messages are handled here rather than by BaseHandler.
	 */
	private final Handler baseHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_FW_VERSION:
				// The connection is checked again because the link may drop between sending the
				// request and getting the reply; in that case a not-connected toast appears
				// instead of the version.
				if (checkBleStatus()) {
					FirmwareUpdateUtil.showFirmwareVersionToast(AboutActivity.this);
				}
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_layout_about);
		
		setTitle(R.string.about_title);
		mAppUpdateUtil = new AppUpdateUtil(this);
		
		initViews();
		// Both labels start in their "no" state, and nothing in this class switches them to new.
		newProduct(false);
		newAdvertise(false);
		// Checks for a newer app version when the screen opens; the manual check in viewOnClick
		// differs only in the first flag.
		mAppUpdateUtil.requestNewAppVersion(true, true);
	}
	
	private void initViews() {
		TextView versionName = (TextView) findViewById(R.id.about_version);
		versionName.setText(AppUpdateUtil.getAppVersion(this));
		advertiseNewLabelTextView = (TextView) findViewById(R.id.about_advertisement_new);
		advertiseNoLabelTextView = (TextView) findViewById(R.id.about_advertisement_no);
		productNewLabelTextView = (TextView) findViewById(R.id.about_product_new);
		productNoLabelTextView = (TextView) findViewById(R.id.about_product_no);
	}
	
	/**
	 * Keeps exactly one of the two product labels visible: the "new" one when isNew is true,
	 * otherwise the "no" one.
	 */
	private void newProduct(boolean isNew) {
		if (isNew) {
			productNewLabelTextView.setVisibility(View.VISIBLE);
			productNoLabelTextView.setVisibility(View.GONE);
		}else {
			productNewLabelTextView.setVisibility(View.GONE);
			productNoLabelTextView.setVisibility(View.VISIBLE);
		}
	}
	
	private void newAdvertise(boolean isNew) {
		if (isNew) {
			advertiseNewLabelTextView.setVisibility(View.VISIBLE);
			advertiseNoLabelTextView.setVisibility(View.GONE);
		}else {
			advertiseNewLabelTextView.setVisibility(View.GONE);
			advertiseNoLabelTextView.setVisibility(View.VISIBLE);
		}
	}

	public void viewOnClick(View view) {
		switch (view.getId()) {
		case R.id.topbar_btn_back:
			finish();
			break;
		case R.id.about_check_version_tv:
			mAppUpdateUtil.requestNewAppVersion(false, true);
			break;
		case R.id.about_new_product_rl:
			Toast.makeText(this, R.string.toast_programing, Toast.LENGTH_SHORT).show();
			break;
		case R.id.about_advertisement_rl:
			Toast.makeText(this, R.string.toast_programing, Toast.LENGTH_SHORT).show();
			break;
		case R.id.about_firmware_rl:
			if (checkBleStatus()) {
				// The callback is registered before the request bytes are sent, so it is in place
				// when the reply comes back.
				binder.getDeviceAllVersion(iDeviceAllVersionCallback);
				binder.sendCommand(new FD010VersionData().getBytes());
			}
			break;			
		}
	}
	public boolean checkBleStatus() {
		// binder stays null until BaseActivity's service connection completes, so a tap made right
		// after the screen opens reports not connected.
		boolean isConnect = (binder != null && binder.getConnectionState() == ConnectionState.STATE_CONNECTED);
		if (!isConnect) {
			Toast.makeText(this, R.string.myband_toast_ble_not_connect,
					Toast.LENGTH_SHORT).show();
		}
		return isConnect;
	}
	
	@Override
	protected void onDestroy() {
		mAppUpdateUtil = null;
		super.onDestroy();
	}
}
