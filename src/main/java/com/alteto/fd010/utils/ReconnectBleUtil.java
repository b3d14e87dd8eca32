/*
 * Reconnects to the Bluetooth LE band whose address is saved under SharedPreferencesUtils.MAC.
 * After checking several gating flags, tryReconnectBle either reuses a band already connected over
 * GATT or starts a DeviceScan. Scan events, service connection-state changes and timeouts are all
 * posted as messages to handlers on the main looper, so they are handled one at a time on one
 * thread. Each attempt ends in onConnected, which clears the reconnecting flag, unregisters from
 * the binder and reports the result to the ReconnectCallback. onBindSuccess must run before an
 * attempt starts, because the binder is used to register, connect and read state.
 */
package com.alteto.fd010.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zensatix.healthdata.entity.ConnectionState;
import com.zensatix.healthdata.provider.IHealthDeviceCallback;
import com.alteto.fd010.R;
import com.alteto.fd010.scan.DeviceScan;
import com.alteto.fd010.scan.DeviceScanFactory;
import com.alteto.fd010.service.BandService;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.plugin.CustomProgressDialog;
import com.gallavik.basecomm.util.LogUtils;
import com.gallavik.basecomm.util.SharedPreferencesUtils;

import java.util.List;

public class ReconnectBleUtil {

    private static final String TAG = "ReconnectBleUtil";
    /**
     * Connect timeout: MSG_CONNECT_DELAY fires 10 000 ms after mBinder.connect unless CONNECTED or
     * CONNECT_LOST removes it first.
     */
    private static final int TIME_OUT_CONNECT_MILLS = 10 * 1000;
    /**
     * Retries allowed after a scan finds nothing. With the first scan that gives four scans of
     * 4000, 6000, 8000 and 8000 ms, 26 s in all, before SCANEND ends the attempt.
     */
    private static final int MAX_SEARCH_COUNT = 3;

    private static final int MSG_CONNECT_DELAY = 0x00;
    private static final int MSG_RECONNECT_DELAY = 0x01;

    /**
     * These flags are static and are set by other callers. disconnectManually stops onResume from
     * reconnecting on its own.
     */
    private static boolean disconnectManually = false;
    /**
     * Blocks a second attempt while one runs, and makes onConnected act only while an attempt is
     * open.
     */
    private static boolean isReconnectingBle = false;
    /**
     * Starts true, so the first onResume with a bound, unconnected binder can start a reconnect.
     */
    private static boolean isFromBackground = true;
    private static boolean isScanActivityTop = false;

    private ReconnectCallback mReconnectCallback;

    private Activity mActivity;
    private BandService.BandServiceBinder mBinder;
    private BluetoothDevice mBluetoothDevice;
    private DeviceScan mDeviceScan;
    /**
     * Number of retry scans done in the current attempt. It is reset in tryReconnectBle and picks
     * the scan length through getScanTime.
     */
    private int searchTimes = 0;
    /**
     * Read again from preferences by each successful checkShouldReconnect. Matched against scan
     * results and GATT-connected devices.
     */
    private String mac;

    private static ReconnectBleUtil instance = null;

    public interface ReconnectCallback {
        void onScanStart();

        void onResult(boolean isConnected);
    }

    private ReconnectBleUtil() {
    }

    /**
     * Lazily creates the single instance, checking again inside a lock on the class so that racing
     * callers build only one.
     */
    public static ReconnectBleUtil getInstance() {
        if (instance == null) {
            synchronized (ReconnectBleUtil.class) {
                if (instance == null)
                    instance = new ReconnectBleUtil();
            }
        }
        return instance;
    }

    public static boolean isFromBackground() {
        return isFromBackground;
    }

    public static void setFromBackground(boolean fromBackground) {
        isFromBackground = fromBackground;
    }

    public static void setDisconnectType(boolean disconnectType) {
        disconnectManually = disconnectType;
    }

    public static boolean isDisconnectManually() {
        return disconnectManually;
    }

    public static void setReconnectingState(boolean state) {
        isReconnectingBle = state;
    }

    public static boolean isReconnectingBle() {
        return isReconnectingBle;
    }

    public static boolean isScanActivityTop() {
        return isScanActivityTop;
    }

    public static void setScanActivityTop(boolean scanActivityTop) {
        isScanActivityTop = scanActivityTop;
    }

    /**
     * Refuses when the app is not in the foreground, the scan-activity flag is set, an attempt is
     * already running, or no address is saved. Only when it passes are the callback and activity
     * stored, so a refused call keeps the earlier ones.
     */
    private boolean checkShouldReconnect(Activity activity, ReconnectCallback callback) {
        if (isBackground(activity)) {
            return false;
        }
        if (isScanActivityTop()) {
            LogUtils.i(TAG, "Try to reconnect failed! BleScanActivity is in the top.");
            return false;
        }
        if (isReconnectingBle()) {
            LogUtils.e(TAG, "Try to reconnect failed! Is reconnecting...");
            return false;
        }
        mac = SharedPreferencesUtils.getSharedStringData(BandApplication.getAppContext(), SharedPreferencesUtils.MAC);
        if (TextUtils.isEmpty(mac)) {
            LogUtils.e(TAG, "Try to reconnect failed! 'mac' is empty...");
            return false;
        }
        LogUtils.i(TAG, "tryReconnectBle, mac:" + mac);
        mReconnectCallback = callback;
        mActivity = activity;
        return true;

    }

    /**
     * Looks for the running process named after the package. Any importance other than
     * IMPORTANCE_FOREGROUND counts as background. If no process matches, it returns false and is
     * treated as foreground.
     */
    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        for (RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Log.i("后台", appProcess.processName);
                    return true;
                } else {
                    Log.i("前台", appProcess.processName);
                    return false;
                }
            }
        }
        return false;
    }

    public void tryReconnectBleDelayed(Activity activity, ReconnectCallback callback, int delayMillis) {
        if (checkShouldReconnect(activity, callback)) {
            // When the message fires, tryReconnectBle runs all the checks again using the activity
            // and callback stored here.
            delayHandler.sendEmptyMessageDelayed(MSG_RECONNECT_DELAY, delayMillis);
        }
    }

    /**
     * Returns true once a scan or direct connect has been started. It returns false when refused
     * by the checks, or when BLE is unsupported or disabled.
     */
    public boolean tryReconnectBle(Activity activity, ReconnectCallback callback) {
        if (!checkShouldReconnect(activity, callback)) {
            return false;
        }
        mBluetoothDevice = null;
        // Resetting the count makes the first scan use the 4000 ms length.
        searchTimes = 0;
        // Connection-state changes from the service reach baseHandler through this callback until
        // onConnected unregisters it.
        mBinder.register(iHealthDeviceCallback);

        // The flag is set before the failure checks so that onConnected(false) gets past its
        // isReconnectingBle guard and unregisters and reports.
        setReconnectingState(true);
        // A fresh scanner is built for each attempt, and it reports to baseHandler.
        mDeviceScan = DeviceScanFactory.creatDeviceScan(activity, baseHandler);

        if (!mDeviceScan.isBleValid()) {
            ToastUtil.makeText(mActivity, R.string.ble_not_support, Toast.LENGTH_SHORT).show();
            onConnected(false);
            return false;
        }
        if (!mDeviceScan.isBluetoothEnable()) {
            ToastUtil.makeText(mActivity, R.string.ble_not_open, Toast.LENGTH_SHORT).show();
            onConnected(false);
            return false;
        }

        scanDevice();
        return true;
    }

    private void onConnected(boolean isConnected) {
        LogUtils.i(TAG, "onConnected:" + isConnected);
        // The first call clears the flag, so later end events in the same attempt, such as SCANEND
        // after CONNECT_LOST, do nothing.
        if (isReconnectingBle()) {
            mBinder.unregister(iHealthDeviceCallback);
            setReconnectingState(false);
            if (mReconnectCallback != null) {
                mReconnectCallback.onResult(isConnected);
            }
        }
    }

    /**
     * Shows the search dialog, whose back press stops the scan. Both dialog methods close any open
     * dialog first and do nothing if the activity is finishing or destroyed.
     */
    private void showSearchProgressDialog() {
        if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
            CustomProgressDialog.closeProgessDialog();
            CustomProgressDialog dialog = CustomProgressDialog
                    .createDialog(mOnDialogBackPressed, mActivity);
            dialog.setMessage(
                    mActivity.getResources().getString(R.string.main_ble_connecting), true);
            dialog.show();
        }
    }

    private void showConnectingProgressDialog() {
        if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
            CustomProgressDialog.closeProgessDialog();
            // Unlike the search dialog, this one cannot be cancelled, so a connect in progress
            // ends only through a callback or the timeout.
            CustomProgressDialog
                    .showProgessDialog(mActivity,
                            mActivity.getResources().getString(R.string.main_ble_connecting))
                    .setCancelable(false);
        }
    }

    private final CustomProgressDialog.OnDialogBackPressed mOnDialogBackPressed = new CustomProgressDialog.OnDialogBackPressed() {
        @Override
        public void onDialogBackPressedCallBack() {
            mDeviceScan.stopScanDevice();
        }
    };

    private int getScanTime(int searchTimes) {
        // Scan length by retry count: 0 gives 4000 ms, 1 gives 6000 ms, and 2 or more give 8000
        // ms.
        return searchTimes == 0 ? 4000 : (searchTimes == 1 ? 6000 : 8000);
    }

    public void onBindSuccess(BandService.BandServiceBinder binder) {
        mBinder = binder;
    }

    /**
     * If an attempt is running, shows the dialog again on the new activity: the search dialog
     * while no device is known, otherwise the connecting dialog. Otherwise it reconnects on its
     * own with the last callback when the binder is bound, there was no manual disconnect, the app
     * came from the background and the band is not connected.
     */
    public void onResume(Activity activity) {
        this.mActivity = activity;

        if (isReconnectingBle()) {
            if (mBluetoothDevice == null) {
                showSearchProgressDialog();
            } else {
                showConnectingProgressDialog();
            }
        } else {
            if (mBinder != null && !isDisconnectManually() && isFromBackground()
                    && mBinder.getConnectionState() != ConnectionState.STATE_CONNECTED) {
                tryReconnectBle(mActivity, mReconnectCallback);
            } else {
                LogUtils.i(TAG, "isFromBackground():" + isFromBackground());
            }
        }
    }

    public void onPause() {
        // Closes the dialog so none stays on a paused activity; onResume opens it again.
        if (isReconnectingBle()) {
            CustomProgressDialog.closeProgessDialog();
        }
    }

    /**
     * Returns true when another scan has been scheduled. The count is raised after scanDevice, but
     * the scan only starts when the posted SCAN_START is handled, so it already uses the higher
     * count.
     */
    private boolean scanNoDevice() {
        if (mBluetoothDevice == null && searchTimes < MAX_SEARCH_COUNT) {
            scanDevice();
            searchTimes++;
            return true;
        }
        return false;
    }

    /**
     * Returns the GATT-connected device whose address matches mac, ignoring case, or null if there
     * is none.
     */
    private BluetoothDevice getConnectedDevice(Context context) {
        BluetoothManager mBluetoothManager = (BluetoothManager)
                context.getSystemService(Context.BLUETOOTH_SERVICE);
        List<BluetoothDevice> gattDevices = mBluetoothManager
                        .getConnectedDevices(BluetoothProfile.GATT);
        if (gattDevices != null && gattDevices.size() > 0) {
            for (int i = 0; i < gattDevices.size(); i++) {
                if (gattDevices.get(i).getAddress().equalsIgnoreCase(mac)) {
                    return gattDevices.get(i);
                }
            }
        }
        return null;
    }

    /**
     * If the band is already connected at GATT level, scanning is skipped and SCANNEWDEVICE
     * connects to it directly.
     */
    private void scanDevice() {
        mBluetoothDevice = getConnectedDevice(mActivity);
        if (mBluetoothDevice == null) {
            baseHandler.obtainMessage(DeviceScan.BluetoothStatus.SCAN_START.getMessage())
                    .sendToTarget();
        } else {
            if (mReconnectCallback != null) {
                mReconnectCallback.onScanStart();
            }
            LogUtils.e(TAG, "Directly connect ble...");
            baseHandler.obtainMessage(DeviceScan.BluetoothStatus.SCANNEWDEVICE.getMessage())
                    .sendToTarget();
        }
    }

    private final Handler baseHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Maps the message code back to a BluetoothStatus so that each event can be switched
            // on.
            DeviceScan.BluetoothStatus status = DeviceScan.BluetoothStatus.fromWhat(msg.what);
            switch (status) {
                case SCAN_START:
                    LogUtils.e(TAG, "baseHandler SCAN_START");
                    // The scan length grows with the retry count that scanNoDevice has already
                    // raised.
                    mDeviceScan.scanDevice(getScanTime(searchTimes), mScanListener);
                    showSearchProgressDialog();
                    if (mReconnectCallback != null) {
                        mReconnectCallback.onScanStart();
                    }
                    break;
                case SCANNEWDEVICE:
                    // Asks the service to connect, shows the connecting dialog and starts the 10 s
                    // timeout. The attempt then waits for CONNECTED, CONNECT_LOST or the timeout.
                    if (mBinder != null && mBluetoothDevice != null) {
                        mBinder.connect(mBluetoothDevice);
                        baseHandler.sendEmptyMessage(DeviceScan.BluetoothStatus.CONNECT_START.getMessage());
                        delayHandler.sendEmptyMessageDelayed(MSG_CONNECT_DELAY, TIME_OUT_CONNECT_MILLS);
                    }
                    break;
                case CONNECT_START:
                    LogUtils.e(TAG, "baseHandler CONNECT_START");
                    showConnectingProgressDialog();
                    break;
                case CONNECTED:
                    // Cancelling the timeout stops a later MSG_CONNECT_DELAY from disconnecting a
                    // link that has just been made.
                    delayHandler.removeMessages(MSG_CONNECT_DELAY);
                    CustomProgressDialog.closeProgessDialog();
                    onConnected(true);
                    break;
                case CONNECT_LOST:
                    LogUtils.e(TAG, "baseHandler CONNECT_LOST");
                    delayHandler.removeMessages(MSG_CONNECT_DELAY);
                    CustomProgressDialog.closeProgessDialog();
                    onConnected(false);
                    break;

                // Scan progress needs no handling.
                case SCANNING:
                    break;
                case SCANNODEVICE:
                    LogUtils.e(TAG, "baseHandler SCANNODEVICE");
                    CustomProgressDialog.closeProgessDialog();
                    onConnected(false);
                    break;
                case SCANEND:
                    LogUtils.e(TAG, "baseHandler SCANEND");
                    CustomProgressDialog.closeProgessDialog();
                    // Once a device has been found, the attempt stays open and the connection
                    // callbacks decide the result.
                    if (mBluetoothDevice == null) {
                        onConnected(false);
                    }
                    break;

            }
        }
    };

    /**
     * Keeps the delayed MSG_* codes on their own handler, so removeMessages(MSG_CONNECT_DELAY)
     * only ever cancels the timeout.
     */
    private final Handler delayHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RECONNECT_DELAY:
                    tryReconnectBle(mActivity, mReconnectCallback);
                    break;

                case MSG_CONNECT_DELAY:
                    LogUtils.e(TAG, "Connect ble timeout!!!");
                    // Acts only if the service is still connecting; the other handlers have
                    // already dealt with a connected or lost link.
                    if (mBinder != null && mBinder.getConnectionState() == ConnectionState.STATE_CONNECTING) {
                        mBinder.disconnect();
                        CustomProgressDialog.closeProgessDialog();
                        onConnected(false);
                    }
                    break;
            }
        }
    };

    /**
     * Turns service state changes into baseHandler messages, so they are handled in order with
     * scan events. States other than connected, disconnected and unknown are ignored.
     */
    private final IHealthDeviceCallback iHealthDeviceCallback = new IHealthDeviceCallback() {
        @Override
        public void onDeviceConnectionStateChanged(ConnectionState connectionState) {
            if (connectionState == ConnectionState.STATE_CONNECTED) {
                baseHandler.obtainMessage(DeviceScan.BluetoothStatus.CONNECTED.getMessage()).sendToTarget();
            } else if (connectionState == ConnectionState.STATE_DISCONNECTED || connectionState == ConnectionState.STATE_UNKNOWN) {
                baseHandler.obtainMessage(DeviceScan.BluetoothStatus.CONNECT_LOST.getMessage()).sendToTarget();
            }
        }

    };

    /**
     * scan listener
     */
    private final DeviceScan.IScanListener mScanListener = new DeviceScan.IScanListener() {
        @Override
        public void OnStopScanByHuman() {
            LogUtils.i(TAG, "IScanListener== OnStopScanByHuman()");
            baseHandler.obtainMessage(DeviceScan.BluetoothStatus.SCANEND.getMessage()).sendToTarget();
        }

        @Override
        public void OnScanning() {
            baseHandler.obtainMessage(DeviceScan.BluetoothStatus.SCANNING.getMessage()).sendToTarget();
        }

        @Override
        public void OnScanNoDevice() {
            LogUtils.i(TAG, "IScanListener== OnScanNoDevice()");
            // Retries the scan first and reports failure only when no retries are left.
            if (!scanNoDevice()) {
                baseHandler.obtainMessage(DeviceScan.BluetoothStatus.SCANNODEVICE.getMessage()).sendToTarget();
            }
        }

        @Override
        public void OnScanNewDevice(BluetoothDevice device, String name, int rssi,
                                    String userId, int deviceType) {

            // Accepts only an exact match with the saved address, then stops scanning before the
            // connect starts.
            if (device != null && mac.equals(device.getAddress())) {
                mBluetoothDevice = device;
                mDeviceScan.stopScanDevice();
                baseHandler.obtainMessage(DeviceScan.BluetoothStatus.SCANNEWDEVICE.getMessage()).sendToTarget();
            }
        }

        @Override
        public void OnScanEnd() {
            LogUtils.i(TAG, "IScanListener== OnScanEnd()");
            // A scan that ends without a match is retried the same way as OnScanNoDevice before
            // SCANEND is posted.
            if (!scanNoDevice()) {
                baseHandler.obtainMessage(DeviceScan.BluetoothStatus.SCANEND.getMessage()).sendToTarget();
            }
        }
    };
}
