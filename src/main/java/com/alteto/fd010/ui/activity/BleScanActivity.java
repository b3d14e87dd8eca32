/*
 * Scans for a nearby BLE band, keeps the one with the strongest signal, and connects to it when
 * the user taps the address button. Scanner listeners, the device connection callback and button
 * clicks all post BluetoothStatus messages to baseHandler, so UI changes (progress dialogs, button
 * labels, failure dialog) happen in its single switch. mBluetoothDevice and mRssi are written
 * during a scan and read when the address button is tapped. After connecting, a screen opened with
 * a "fromActivity" extra runs a command chain ending in a sport-data sync, then returns to
 * MineActivity; otherwise it simply finishes.
 */
package com.alteto.fd010.ui.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zensatix.healthdata.entity.ConnectionState;
import com.zensatix.healthdata.provider.IHealthDeviceCallback;
import com.zensatix.healthdata.provider.ISendCallback;
import com.alteto.fd010.R;
import com.alteto.fd010.scan.DeviceScan;
import com.alteto.fd010.scan.DeviceScanFactory;
import com.alteto.fd010.utils.DialogUtil;
import com.alteto.fd010.utils.FirmwareUpdateUtil;
import com.alteto.fd010.utils.ReconnectBleUtil;
import com.alteto.fd010sdk.entity.FD010SyncData;
import com.gallavik.basecomm.plugin.CustomProgressDialog;
import com.gallavik.basecomm.util.LogUtils;

import java.util.Calendar;

public class BleScanActivity extends BaseActivity {
    private static final String TAG = "BleScanActivity";

    private Button scanButton;
    private Button macButton;
    private TextView greetingTextView;

    private DeviceScan mDeviceScan;
    private boolean isBleEnabled = false;
    private BluetoothDevice mBluetoothDevice;
    private String fromActivity;
    /**
     * -1000 is lower than any real RSSI, so the first device reported always wins the
     * strongest-signal comparison.
     */
    private int mRssi = -1000;

    /**
     * Each dialog is kept so that at most one copy is shown; its click handler sets it back to
     * null so a later failure can show it again.
     */
    private Dialog mBleNotOpenDialog = null;
    private Dialog mBleConnectFailedDialog = null;
    /**
     * Tracks the receiver's registration so onDestroy never calls unregisterReceiver on a receiver
     * that is not registered, which Android rejects with an exception.
     */
    private boolean isSyncReceiverRegistered = false;
    /**
     * Pressing back on the scan/connect progress dialog cancels both the scan and any connection
     * attempt.
     */
    private CustomProgressDialog.OnDialogBackPressed mOnDialogBackPressed = new CustomProgressDialog.OnDialogBackPressed() {
        @Override
        public void onDialogBackPressedCallBack() {
            mDeviceScan.stopScanDevice();
            binder.disconnect();
        }
    };

    /**
     * Registered only after the sync command is sent; it unregisters itself on the first
     * completion broadcast, so a second broadcast before re-registration is never seen. If that
     * broadcast never comes, onDestroy unregisters it.
     */
    private BroadcastReceiver mSyncSportCompleteReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("com.alteto.fd010.syncSportDataComplete".equals(intent.getAction())) {
                    unregisterSyncSportCompleteReceiver();
                    CustomProgressDialog.closeProgessDialog();
                    finishActivity();
                }
            }
        }
    };

    /**
     * Disconnected and unknown states are both treated as a lost connection; other states post
     * nothing.
     */
    private IHealthDeviceCallback iHealthDeviceCallback = new IHealthDeviceCallback() {
        @Override
        public void onDeviceConnectionStateChanged(ConnectionState connectionState) {
            if (connectionState == ConnectionState.STATE_CONNECTED) {
                baseHandler.obtainMessage(DeviceScan.BluetoothStatus.CONNECTED.getMessage()).sendToTarget();
            } else if (connectionState == ConnectionState.STATE_DISCONNECTED
                    || connectionState == ConnectionState.STATE_UNKNOWN) {
                baseHandler.obtainMessage(DeviceScan.BluetoothStatus.CONNECT_LOST.getMessage()).sendToTarget();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_layout_blescan);
        // Whether this extra is present decides both the post-connect path and whether
        // finishActivity opens MineActivity.
        fromActivity = getIntent().getStringExtra("fromActivity");
        // Cleared again in onDestroy, so the flag is true only while this screen exists.
        ReconnectBleUtil.setScanActivityTop(true);

        // finish() does not end onCreate, so initViews still runs when BLE is unsupported.
        initDeviceScan();
        initViews();
    }

    /**
     * Passes TAG as "fromActivity" so MineActivity can tell it was reached from this screen.
     */
    private void finishActivity() {
        if (fromActivity != null) {
            Intent intent = new Intent(this, MineActivity.class);
            intent.putExtra("fromActivity", TAG);
            startActivity(intent);
        }
        finish();
    }


    private void initDeviceScan() {
        mRssi = -1000;
        isBleEnabled = false;
        mDeviceScan = DeviceScanFactory.creatDeviceScan(this, baseHandler);
        // Without BLE support the screen shows a toast and closes; no enable check is made.
        if (!mDeviceScan.isBleValid()) {
            Toast.makeText(this, R.string.toast_ble_not_support, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            checkBleEnable();
        }
    }


    /**
     * Returns true only when Bluetooth is already on; otherwise it shows the enable prompt (once)
     * and returns false, and a positive answer sets isBleEnabled later, when the enable result
     * arrives.
     */
    private boolean checkBleEnable() {
        if (!mDeviceScan.isBluetoothEnable()) {
            if (mBleNotOpenDialog == null) {
                mBleNotOpenDialog = DialogUtil.getInstance().showBleNotOpenDialog(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mBleNotOpenDialog = null;
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            mDeviceScan.enable(new DeviceScan.IEnableListener() {
                                @Override
                                public void onResult(boolean enabled) {
                                    isBleEnabled = enabled;
                                }
                            });
                        }
                    }
                });
            }
            isBleEnabled = false;
        } else {
            isBleEnabled = true;
        }
        return isBleEnabled;
    }


    private void initViews() {
        scanButton = (Button) findViewById(R.id.scan_btn_ble_search);
        macButton = (Button) findViewById(R.id.scan_btn_mac);
        greetingTextView = (TextView) findViewById(R.id.scan_tv_greetings);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the greeting follows the hour at which the screen is shown
        // again.
        updateTime();
        super.onResume();
    }

    /**
     * Hours 0–11 give the morning greeting, 12–19 the afternoon one, and 20–23 the night one; for
     * example 19:59 gives afternoon and 20:00 gives night.
     */
    private void updateTime() {
        Calendar c = Calendar.getInstance();
        int curHour = c.get(Calendar.HOUR_OF_DAY);
        if (curHour < 12) {
            greetingTextView.setText(R.string.ble_scan_greeting_morning);
        } else if (curHour < 20) {
            greetingTextView.setText(R.string.ble_scan_greeting_afernoon);
        } else {
            greetingTextView.setText(R.string.ble_scan_greeting_night);
        }
    }

    @Override
    protected void onDestroy() {

        // Dialogs are dismissed before the activity is gone so none of them outlives its window.
        if (mBleConnectFailedDialog != null) {
            mBleConnectFailedDialog.dismiss();
            mBleConnectFailedDialog = null;
        }
        if (mBleNotOpenDialog != null) {
            mBleNotOpenDialog.dismiss();
            mBleNotOpenDialog = null;
        }
        CustomProgressDialog.closeProgessDialog();

        // Pairs with the register call in onBindSuccess.
        binder.unregister(iHealthDeviceCallback);
        if (isSyncReceiverRegistered) {
            unregisterSyncSportCompleteReceiver();
        }

        ReconnectBleUtil.setScanActivityTop(false);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    private void showProgressDialog() {
        // A dialog cannot be shown on a destroyed or finishing activity, so the request is dropped
        // in that case.
        if (!isDestroyed() && !isFinishing()) {
            CustomProgressDialog customProgressDialog = CustomProgressDialog.createDialog(mOnDialogBackPressed, this);
            customProgressDialog.show();
        }
    }

    private void showBleConnectFailedDialog() {
        // The label is reset even if the dialog is already showing.
        scanButton.setText(R.string.ble_scan_btn_rescan);
        if (mBleConnectFailedDialog == null) {
            mBleConnectFailedDialog = DialogUtil.getInstance().showBleConnectFailedDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mBleConnectFailedDialog = null;
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        tryScanDevice();
                    }
                }
            });
        }
    }

    /**
     * The sync command is sent first; the non-cancelable progress dialog and the completion
     * receiver then wait for the completion broadcast, which closes the dialog and finishes the
     * screen.
     */
    private void requestSportDatas() {
        binder.sendCommand(FD010SyncData.getInstance().getBytes());
        showSyncProgressDialog();
        registerSyncSportCompleteReceiver();
    }

    private void showSyncProgressDialog() {
        // Closes any scan or connect dialog first, so only the sync dialog is on screen.
        CustomProgressDialog.closeProgessDialog();
        String message = this.getResources().getString(R.string.main_sync_sport_data);
        CustomProgressDialog mCustomDialog = CustomProgressDialog.showProgessDialog(BleScanActivity.this, message);
        mCustomDialog.setCancelable(false);
    }

    private void registerSyncSportCompleteReceiver() {
        IntentFilter filter = new IntentFilter("com.alteto.fd010.syncSportDataComplete");
        this.registerReceiver(mSyncSportCompleteReceiver, filter);
        isSyncReceiverRegistered = true;
    }

    private void unregisterSyncSportCompleteReceiver() {
        this.unregisterReceiver(mSyncSportCompleteReceiver);
        isSyncReceiverRegistered = false;
    }

    @Override
    public void baseHandler(Message msg) {
        super.baseHandler(msg);
        // Maps msg.what back to a status; SCANNING and any unlisted status fall to the empty
        // default.
        DeviceScan.BluetoothStatus status = DeviceScan.BluetoothStatus.fromWhat(msg.what);
        switch (status) {
            case SCAN_START: {
                LogUtils.e(TAG, "baseHandler SCAN_START");
                showProgressDialog();
                // Resetting the RSSI makes a device from this scan replace the stored one as soon
                // as it is seen; the address button stays hidden until OnScanEnd.
                mRssi = -1000;
                macButton.setVisibility(View.GONE);
                macButton.setClickable(false);
                macButton.setText("");
                scanButton.setText(R.string.ble_scan_btn_scanning);
            }
            break;
            case SCANEND: {
                LogUtils.e(TAG, "baseHandler SCANEND");
                scanButton.setText(R.string.ble_scan_btn_rescan);
                CustomProgressDialog.closeProgessDialog();
            }
            break;
            case SCANNODEVICE: {
                LogUtils.e(TAG, "baseHandler SCANNODEVICE");
                CustomProgressDialog.closeProgessDialog();
                showBleConnectFailedDialog();
            }
            break;
            case CONNECT_START: {
                LogUtils.e(TAG, "baseHandler CONNECT_START");
                showProgressDialog();
            }
            break;
            case CONNECTED: {
                // With a caller screen, the steps run strictly in sequence: the not-OTA command,
                // then user info and timestamp in its callback, then the sport-data sync in that
                // callback.
                CustomProgressDialog.closeProgessDialog();
                if (fromActivity != null) {
                    final FirmwareUpdateUtil util = new FirmwareUpdateUtil(this, binder);
                    util.sendNotOtaCommand(new ISendCallback() {
                        @Override
                        public void onResult(byte[] bytes) {
                            ISendCallback callback = new ISendCallback() {
                                @Override
                                public void onResult(byte[] bytes) {
                                    requestSportDatas();
                                }
                            };
                            util.sendUserInfoAndTimeStamp(callback);
                        }
                    });
                } else {
                    finishActivity();
                }
            }
            break;
            case CONNECT_LOST: {
                LogUtils.e(TAG, "baseHandler CONNECT_LOST");
                // A lost connection, at any stage, ends the progress dialog and offers a rescan
                // through the failure dialog.
                CustomProgressDialog.closeProgessDialog();
                showBleConnectFailedDialog();

            }
            break;
            default: {

            }
            break;
        }
    }

    @Override
    protected void onBindSuccess() {
        // Registered only once the service is bound, because binder is needed for it.
        binder.register(iHealthDeviceCallback);
        super.onBindSuccess();
    }


    private void scanDevice() {
        baseHandler.obtainMessage(DeviceScan.BluetoothStatus.SCAN_START.getMessage()).sendToTarget();
        // 8000 is passed as the scan duration; each listener event becomes a handler message,
        // except new devices, which only update the stored best match.
        mDeviceScan.scanDevice(8000, new DeviceScan.IScanListener() {
            @Override
            public void OnStopScanByHuman() {
                baseHandler.obtainMessage(DeviceScan.BluetoothStatus.SCANEND.getMessage()).sendToTarget();
            }

            @Override
            public void OnScanning() {
                baseHandler.obtainMessage(DeviceScan.BluetoothStatus.SCANNING.getMessage()).sendToTarget();
            }

            @Override
            public void OnScanNoDevice() {
                baseHandler.obtainMessage(DeviceScan.BluetoothStatus.SCANNODEVICE.getMessage()).sendToTarget();
            }

            @Override
            public void OnScanNewDevice(BluetoothDevice device, String uuid, int rssi, String name, int type) {
                // Keeps the strongest signal: with readings of -70 and then -55, the second device
                // replaces the first; a later -80 is ignored.
                if (rssi > mRssi) {
                    mRssi = rssi;
                    mBluetoothDevice = device;
                }
            }

            @Override
            public void OnScanEnd() {
                baseHandler.obtainMessage(DeviceScan.BluetoothStatus.SCANEND.getMessage()).sendToTarget();

                // The address button appears only when at least one device has been seen.
                if (mBluetoothDevice != null) {
                    macButton.setVisibility(View.VISIBLE);
                    macButton.setClickable(true);
                    macButton.setText(getString(R.string.ble_scan_btn_mac, mBluetoothDevice.getAddress()));
                }
            }
        });
    }

    /**
     * When Bluetooth is off, scanning starts only after the enable request reports success; a
     * failure does nothing.
     */
    private void tryScanDevice() {
        if (mDeviceScan.isBluetoothEnable()) {
            scanDevice();
        } else {
            mDeviceScan.enable(new DeviceScan.IEnableListener() {
                @Override
                public void onResult(boolean success) {
                    if (success) {
                        scanDevice();
                    }
                }
            });
        }
    }

    public void viewOnClick(View view) {
        switch (view.getId()) {
            case R.id.scan_btn_ble_search:
                tryScanDevice();
                break;
            case R.id.scan_btn_mac:
                // CONNECT_START is posted before connecting so the progress dialog is up when
                // connection callbacks arrive.
                baseHandler.obtainMessage(DeviceScan.BluetoothStatus.CONNECT_START.getMessage()).sendToTarget();
                binder.connect(mBluetoothDevice);
                break;
            default:
                break;
        }
    }
}
