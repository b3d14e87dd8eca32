/*
 * Finds and connects a BLE device for the OTA test. connectBle resets the best-signal choice and
 * stores the listener, then scans for 8 seconds, enabling Bluetooth first if needed. It keeps the
 * strongest device above -70 and connects it through the service binder. Scan events and the
 * binder's connection-state callback become DeviceScan.BluetoothStatus messages on a main-looper
 * handler, which shows or closes the progress dialog and reports the outcome through onConnected.
 * onBindSuccess must be called before a scan ends, because both connecting and connection reports
 * go through the binder.
 */
package com.alteto.fd010.test;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.zensatix.healthdata.entity.ConnectionState;
import com.zensatix.healthdata.provider.IHealthDeviceCallback;
import com.alteto.fd010.scan.DeviceScan;
import com.alteto.fd010.scan.DeviceScanFactory;
import com.alteto.fd010.service.BandService;
import com.alteto.fd010.utils.DialogUtil;
import com.gallavik.basecomm.plugin.CustomProgressDialog;
import com.gallavik.basecomm.util.LogUtils;

public class TestOtaConnectBlePresenter {
    private static final String TAG = "BleScanActivity";
    private Activity mActivity;
    /**
     * Set by checkBleEnable and later by the asynchronous enable result from the dialog.
     */
    private boolean isBleEnabled = false;

    /**
     * Signal threshold in dBm: only devices reporting strictly more than -70 are candidates, so a
     * reading of exactly -70 is rejected.
     */
    private final int RSSI = -70;
    /**
     * Best signal in the current scan. It starts far below any real reading, so the first device
     * above the threshold is always taken. For example, reports of -80, -65 and -50 leave the -50
     * device selected, and -80 never passes the threshold.
     */
    private int mRssi = -1000;
    private BluetoothDevice mBluetoothDevice;
    private DeviceScan mDeviceScan;
    private IConnectedListener mConnectedListener;
    /**
     * Non-null only while the dialog is showing; checkBleEnable checks it so that a second dialog
     * is not opened.
     */
    private Dialog mBleNotOpenDialog = null;
    private Dialog mBleConnectFailedDialog = null;
    /**
     * Pressing back on the scan progress dialog stops the scan.
     */
    private CustomProgressDialog.OnDialogBackPressed mOnDialogBackPressed =
            new CustomProgressDialog.OnDialogBackPressed() {
                @Override
                public void onDialogBackPressedCallBack() {
                    mDeviceScan.stopScanDevice();
                }
            };
    /**
     * Address of the device being connected. It is passed to the listener once and then cleared,
     * so later reports carry null.
     */
    private String mac;
    private BandService.BandServiceBinder mBinder;


    public TestOtaConnectBlePresenter(Activity activity) {
        mActivity = activity;
    }

    public void onCreate() {
        initDeviceScan();
    }

    /**
     * Without BLE support the activity is finished; otherwise the user is asked to turn Bluetooth
     * on if it is off. The DeviceScan created here is given the status handler.
     */
    private void initDeviceScan() {
        isBleEnabled = false;
        mDeviceScan = DeviceScanFactory.creatDeviceScan(mActivity, baseHandler);
        if (!mDeviceScan.isBleValid()) {
            Toast.makeText(mActivity, "您的手机不支持Ble!", Toast.LENGTH_SHORT).show();
            mActivity.finish();
        } else {
            checkBleEnable();
        }
    }

    private boolean checkBleEnable() {
        if (!mDeviceScan.isBluetoothEnable()) {
            if (mBleNotOpenDialog == null) {
                mBleNotOpenDialog = DialogUtil.getInstance().showBleNotOpenDialog(mActivity,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clearing the field on any button lets a later check show the
                                // dialog again.
                                mBleNotOpenDialog = null;
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    mDeviceScan.enable(new DeviceScan.IEnableListener() {
                                        @Override
                                        public void onResult(boolean isSuccess) {
                                            isBleEnabled = isSuccess;
                                        }
                                    });
                                }
                            }
                        });
            }
            // Reported as false while Bluetooth is off, even if the user then enables it; the
            // enable result updates the flag afterwards.
            isBleEnabled = false;
        } else {
            isBleEnabled = true;
        }
        return isBleEnabled;
    }

    public void onDestroy() {
        if (mBleConnectFailedDialog != null) {
            mBleConnectFailedDialog.dismiss();
            mBleConnectFailedDialog = null;
        }
        if (mBleNotOpenDialog != null) {
            mBleNotOpenDialog.dismiss();
            mBleNotOpenDialog = null;
        }
        // mBinder is only set in onBindSuccess; before binding there is nothing to unregister.
        if (mBinder != null) {
            mBinder.unregister(iHealthDeviceCallback);
        }
    }

    private void showProgressDialog() {
        // The dialog needs a live window, so nothing is shown once the activity is finishing.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        CustomProgressDialog dialog = CustomProgressDialog.createDialog(mOnDialogBackPressed,
                mActivity);
        dialog.show();
    }



    /**
     * Every report, success or failure, goes to the same listener. The listener stays set after
     * its first call, so disconnects after a session also arrive with isSuccess false.
     */
    private void onConnected(boolean isSuccess) {
        if (mConnectedListener != null) {
            mConnectedListener.onConnected(isSuccess, mac);
            mac = null;
        }
    }

    public void onBindSuccess(BandService.BandServiceBinder binder) {
        // Registration feeds connection changes into baseHandler; without it CONNECTED never
        // arrives and the listener is never told of success.
        mBinder = binder;
        mBinder.register(iHealthDeviceCallback);
    }

    private IHealthDeviceCallback iHealthDeviceCallback = new IHealthDeviceCallback() {
        @Override
        public void onDeviceConnectionStateChanged(ConnectionState state) {
            // Connected, disconnected and unknown are forwarded; other states are not.
            if (state == ConnectionState.STATE_CONNECTED) {
                baseHandler.obtainMessage(DeviceScan.BluetoothStatus.CONNECTED.getMessage()).sendToTarget();
            } else if (state == ConnectionState.STATE_DISCONNECTED || state == ConnectionState.STATE_UNKNOWN) {
                baseHandler.obtainMessage(DeviceScan.BluetoothStatus.CONNECT_LOST.getMessage()).sendToTarget();
            }
        }
    };

    /**
     * Runs on the main looper, so dialog and listener calls happen on the UI thread whichever
     * thread the scan or binder callback used. Statuses not listed, such as SCANNING, are ignored.
     */
    private Handler baseHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            DeviceScan.BluetoothStatus status = DeviceScan.BluetoothStatus.fromWhat(msg.what);
            switch (status) {
                case SCAN_START:
                    LogUtils.e(TAG, "baseHandler SCAN_START");
                    showProgressDialog();
                    break;
                case SCANEND:
                    LogUtils.e(TAG, "baseHandler SCANEND");
                    CustomProgressDialog.closeProgessDialog();
                    break;
                case SCANNODEVICE:
                    LogUtils.e(TAG, "baseHandler SCANNODEVICE");
                    CustomProgressDialog.closeProgessDialog();
                    // mac is cleared before reporting so the failure carries null.
                    mac = null;
                    onConnected(false);
                    break;
                case CONNECT_START:
                    LogUtils.e(TAG, "baseHandler CONNECT_START");
                    showProgressDialog();
                    break;
                case CONNECTED:
                    CustomProgressDialog.closeProgessDialog();
                    onConnected(true);
                    break;
                case CONNECT_LOST:
                    LogUtils.e(TAG, "baseHandler CONNECT_LOST");
                    CustomProgressDialog.closeProgessDialog();
                    onConnected(false);
                    break;
                default:
                    break;
            }
        }
    };

    private DeviceScan.IScanListener mScanListener = new DeviceScan.IScanListener() {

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
        public void OnScanNewDevice(BluetoothDevice device, String local_name, int rssi,
                String userId, int devType) {

            // Scan results only update the best candidate; nothing connects until the scan ends.
            if (rssi > RSSI) {
                if (rssi > mRssi) {
                    mRssi = rssi;
                    mBluetoothDevice = device;
                }
            }
        }

        @Override
        public void OnScanEnd() {
            // SCANEND is posted before CONNECT_START, so the handler closes the scan dialog and
            // then opens a new one for the connection.
            baseHandler.obtainMessage(DeviceScan.BluetoothStatus.SCANEND.getMessage()).sendToTarget();
            if (mBluetoothDevice != null) {
                baseHandler.obtainMessage(DeviceScan.BluetoothStatus.CONNECT_START.getMessage()).sendToTarget();
                // The address is stored before connecting so that the CONNECTED report can hand it
                // to the listener.
                mac = mBluetoothDevice.getAddress();
                // Needs mBinder from onBindSuccess; the connection result comes later through
                // iHealthDeviceCallback.
                mBinder.connect(mBluetoothDevice);
            } else {
                // No device was strong enough: reported like a scan that found nothing, no new scan.
                baseHandler.obtainMessage(DeviceScan.BluetoothStatus.SCANNODEVICE.getMessage()).sendToTarget();
            }
        }
    };

    private void scanDevice() {
        baseHandler.obtainMessage(DeviceScan.BluetoothStatus.SCAN_START.getMessage()).sendToTarget();
        // Scans for 8 * 1000 ms, that is 8 seconds, with results coming back through
        // mScanListener.
        mDeviceScan.scanDevice(8 * 1000, mScanListener);
    }

    private void tryScanDevice() {
        // If Bluetooth is off it is enabled first; when enabling fails, no scan runs and the
        // listener is not told.
        if (mDeviceScan.isBluetoothEnable()) {
            scanDevice();
        } else {
            mDeviceScan.enable(new DeviceScan.IEnableListener() {
                @Override
                public void onResult(boolean isSuccess) {
                    if (isSuccess) {
                        scanDevice();
                    }
                }
            });
        }
    }

    public interface IConnectedListener {
        /**
         * @param isSuccess true:连接成功，false:连接失败
         */
        void onConnected(boolean isSuccess, String mac);
    }

    public void connectBle(IConnectedListener listener) {
        // Resetting the best signal and device keeps a previous scan's choice from being reused in
        // the next round.
        mRssi = -1000;
        mBluetoothDevice = null;
        mConnectedListener = listener;
        tryScanDevice();
    }
}
