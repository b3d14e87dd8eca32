/*
 * Lists nearby BLE devices found by a DeviceScan and, when the user taps one, connects to it
 * through binder and returns that device as the activity result. Scan and connection callbacks do
 * not touch the list or dialog themselves; each posts a DeviceScan.BluetoothStatus code to
 * baseHandler, and the switch in baseHandler(Message) adds devices, opens and closes the progress
 * dialog and finishes. Scanning first starts in onBindSuccess, after the connection callback has
 * been registered on binder, and can be restarted with the search button.
 */
package com.alteto.fd010.test;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zensatix.healthdata.entity.ConnectionState;
import com.zensatix.healthdata.provider.IHealthDeviceCallback;
import com.alteto.fd010.R;
import com.alteto.fd010.scan.DeviceScan;
import com.alteto.fd010.scan.DeviceScanFactory;
import com.alteto.fd010.ui.activity.BaseActivity;
import com.alteto.fd010sdk.utils.LogSDK;
import com.gallavik.basecomm.plugin.CustomProgressDialog;
import com.gallavik.basecomm.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TestBleScanActivity extends BaseActivity {
	private static final String TAG = "TestBleScanActivity";
	private static final boolean D = true;

	/**
	 * Optional address suffix from the launching intent; when it is null every scanned device is
	 * listed, otherwise only devices whose address ends with it.
	 */
	private String macFilter = null;

	private DeviceScan mDeviceScan;
	private ListView searchListView;
	private BleSearchListAdapter mBleSearchListAdapter;
	private ArrayList<TestBleScanActivity.BleDevice> mBleDeviceList;
	/**
	 * Index of the tapped row, saved on click and read again in the CONNECTED case to pick the
	 * device handed back to the caller.
	 */
	private int position;

	/**
	 * Pressing back on the progress dialog only stops the scan; the CONNECTED case sets this field
	 * to null, so any dialog created after that gets no back-press callback.
	 */
	private CustomProgressDialog.OnDialogBackPressed mOnDialogBackPressed = new CustomProgressDialog.OnDialogBackPressed() {
		public void onDialogBackPressedCallBack() {
			mDeviceScan.stopScanDevice();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_layout_test_ble_scan);
		initListView();

		macFilter = getIntent().getStringExtra("macFilter");
		mDeviceScan = DeviceScanFactory.creatDeviceScan(this, baseHandler);
	}

	private void initListView() {
		searchListView = (ListView) findViewById(R.id.test_searchListView);
		mBleDeviceList = new ArrayList<TestBleScanActivity.BleDevice>();
		mBleSearchListAdapter = new BleSearchListAdapter(this);
		searchListView.setAdapter(mBleSearchListAdapter);
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog stays up while connecting and is closed by the CONNECTED or
				// CONNECT_LOST case in baseHandler(Message).
				showProgressDialog();
				TestBleScanActivity.this.position = position;

				// The index is taken from the sorted list, which is the same order the adapter
				// shows, so it matches the row the user saw.
				binder.connect(mBleDeviceList.get(position).device);

			}
		});
	}

	private void showProgressDialog() {
		CustomProgressDialog dialog = CustomProgressDialog.createDialog(mOnDialogBackPressed, this);
		dialog.show();
	}

	private IHealthDeviceCallback iHealthDeviceCallback = new IHealthDeviceCallback() {

		@Override
		public void onDeviceConnectionStateChanged(ConnectionState state) {
			if (state == ConnectionState.STATE_CONNECTED) {
				baseHandler.obtainMessage(DeviceScan.BluetoothStatus.CONNECTED.getMessage()).sendToTarget();
			} else if (state == ConnectionState.STATE_DISCONNECTED || state == ConnectionState.STATE_UNKNOWN) {
				baseHandler.obtainMessage(DeviceScan.BluetoothStatus.CONNECT_LOST.getMessage()).sendToTarget();
			}
		}
	};

	@Override
	protected void onBindSuccess() {
		// Registering before the scan starts means a connection begun from the list is reported
		// back here; onDestroy unregisters this same instance.
		binder.register(iHealthDeviceCallback);
		scanDevice();
		super.onBindSuccess();
	}

	private void scanDevice() {
		// No BLE support shows a toast and scans nothing; Bluetooth off asks to enable it and
		// scans only if that succeeds; otherwise the scan starts at once.
		if (!mDeviceScan.isBleValid()) {
			Toast.makeText(this, "手机不支付Ble!", Toast.LENGTH_SHORT).show();
		} else if (!mDeviceScan.isBluetoothEnable()) {
			mDeviceScan.enable(new DeviceScan.IEnableListener() {

				@Override
				public void onResult(boolean enabled) {
					if (enabled) {
						// Any running scan is stopped and the list emptied before SCAN_START is
						// posted, so results from an earlier scan never mix with the new one.
						mDeviceScan.stopScanDevice();
						mBleDeviceList.clear();
						mBleSearchListAdapter.notifyDataSetChanged();
						LogSDK.e(TAG, "--scanDevice--");
						baseHandler.obtainMessage(DeviceScan.BluetoothStatus.SCAN_START.getMessage()).sendToTarget();
						mDeviceScan.scanDevice(8000, iScanListener);
					} else {
						Toast.makeText(TestBleScanActivity.this, "手机蓝牙打开失败，请手动开启!", Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			mDeviceScan.stopScanDevice();
			mBleDeviceList.clear();
			mBleSearchListAdapter.notifyDataSetChanged();
			LogSDK.e(TAG, "--scanDevice--");
			baseHandler.obtainMessage(DeviceScan.BluetoothStatus.SCAN_START.getMessage()).sendToTarget();
			mDeviceScan.scanDevice(8000, iScanListener);
		}
	}

	DeviceScan.IScanListener iScanListener = new DeviceScan.IScanListener() {

		@Override
		public void OnStopScanByHuman() {
			baseHandler.obtainMessage(DeviceScan.BluetoothStatus.SCANEND.getMessage()).sendToTarget();
			Log.d("----", "---OnStopScanByHuman---");
		}

		@Override
		public void OnScanning() {
			baseHandler.obtainMessage(DeviceScan.BluetoothStatus.SCANNING.getMessage()).sendToTarget();
			LogSDK.e(TAG, "OnScanning");
		}

		@Override
		public void OnScanNoDevice() {
			baseHandler.obtainMessage(DeviceScan.BluetoothStatus.SCANNODEVICE.getMessage()).sendToTarget();
			LogSDK.e(TAG, "OnScanNoDevice");
		}

		@Override
		public void OnScanNewDevice(BluetoothDevice device, String name, int rssi, String userId, int deviceType) {
			// Null devices are dropped; with filter "AB:CD" the address "11:22:33:44:AB:CD" passes
			// and "11:22:33:44:AB:CE" does not.
			if (device != null && (macFilter == null || device.getAddress().endsWith(macFilter))) {
				BleDevice bleDevice = new BleDevice();
				bleDevice.device = device;
				bleDevice.name = name;
				bleDevice.mac = device.getAddress();
				bleDevice.rssi = rssi;
				// The device travels in msg.obj, so the list is changed only inside
				// baseHandler(Message).
				baseHandler.obtainMessage(DeviceScan.BluetoothStatus.SCANNEWDEVICE.getMessage(), bleDevice).sendToTarget();
				LogSDK.e(TAG, "OnScanNewDevice");
			}
		}

		@Override
		public void OnScanEnd() {
			baseHandler.obtainMessage(DeviceScan.BluetoothStatus.SCANEND.getMessage()).sendToTarget();
			LogSDK.e(TAG, "OnScanEnd");
		}
	};

	@Override
	public void baseHandler(Message msg) {
		super.baseHandler(msg);
		// Codes not handled below fall to the default case and are ignored.
		DeviceScan.BluetoothStatus status = DeviceScan.BluetoothStatus.fromWhat(msg.what);
		switch (status) {
			case SCAN_START:
				LogSDK.e(TAG, "baseHandler SCAN_START");
				showProgressDialog();
				break;
			case SCANNEWDEVICE :// 发现新设备
				BleDevice bleDevice = (BleDevice) msg.obj;
				// Each report is appended and the whole list re-sorted so the strongest signal is
				// on top; there is no duplicate check, so a device reported twice is listed twice.
				mBleDeviceList.add(bleDevice);
				Collections.sort(mBleDeviceList, mComparator);
				Log.d(TAG, "SCANNEWDEVICE devices.size = " + mBleDeviceList.size());
				mBleSearchListAdapter.notifyDataSetChanged();
				break;
			case SCANEND :// 设备扫瞄已完成，可根据结果反馈相关信息。
				LogSDK.e(TAG, "baseHandler SCANEND");
				CustomProgressDialog.closeProgessDialog();
				break;
			case SCANNODEVICE :// 未扫瞄到设备，可根据结果反馈相关信息。
				CustomProgressDialog.closeProgessDialog();
				break;
			case CONNECTED :// 与手机蓝牙已经成功连接
				LogUtils.e(TAG, "CONNECTED!!!!!!!!!");
				mOnDialogBackPressed = null;
				CustomProgressDialog.closeProgessDialog();
				// The device is looked up by the saved row index and returned under
				// "connectedDevice" with RESULT_OK before the activity finishes.
				BluetoothDevice device = mBleDeviceList.get(position).device;
				Intent intent = new Intent();
				intent.putExtra("connectedDevice", device);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case CONNECT_LOST :// 与手机蓝牙连接断开
				CustomProgressDialog.closeProgessDialog();
				break;
			default :
				break;
		}
	}

	@Override
	protected void onDestroy() {
		binder.unregister(iHealthDeviceCallback);
		super.onDestroy();
	}

	public void viewOnClick(View v) {
		switch (v.getId()) {
			case R.id.test_btn_search :
				scanDevice();
				break;
		}

	}

	private class BleDevice {
		BluetoothDevice device;
		String name;
		String mac;
		int rssi;
	}

	private Comparator<BleDevice> mComparator = new Comparator<BleDevice>() {
		@Override
		public int compare(BleDevice o1, BleDevice o2) {
			// Sorts by rssi from high to low: for entries with -70 and -40, compare(-70 entry, -40
			// entry) gives -40 - (-70) = 30, which is positive, so the -40 entry comes first.
			return o2.rssi - o1.rssi;
		}
	};

	/**
	 * Holds a row's text views in the row's tag so a recycled row skips the findViewById lookups.
	 */
	private class ViewHolder {
		TextView tvName;
		TextView tvMac;
		TextView tvRssi;
	}

	private class BleSearchListAdapter extends BaseAdapter {
		private Context context;

		public BleSearchListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// The adapter reads the activity's list directly, so every change to that list must be
			// followed by notifyDataSetChanged, as the scan start and the SCANNEWDEVICE case do.
			return mBleDeviceList.size();
		}

		@Override
		public Object getItem(int position) {
			return mBleDeviceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated and its holder stored only when there is no view to recycle;
			// otherwise the holder comes back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_layout_test_blesearch, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.tvName = (TextView) convertView.findViewById(R.id.test_item_tv_name);
				viewHolder.tvMac = (TextView) convertView.findViewById(R.id.test_item_tv_address);
				viewHolder.tvRssi = (TextView) convertView.findViewById(R.id.test_item_tv_rssi);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tvName.setText(mBleDeviceList.get(position).name);
			viewHolder.tvMac.setText(mBleDeviceList.get(position).mac);
			viewHolder.tvRssi.setText(String.valueOf(mBleDeviceList.get(position).rssi));
			return convertView;
		}
	}
}
