/*
 * Wraps the Android BLE scanner with a time limit and reports to an IScanListener, posting every
 * callback through the given Handler. scanDevice stops any earlier scan, schedules mScanTimeout
 * and starts the system scan. A non-null mScanListener marks a running scan and stopScan clears
 * it, so whichever of timeout, manual stop or scan failure comes first ends the scan and the
 * others find nothing left to do. mFoundAddresses drops repeat devices within one scan, and at
 * timeout it decides between OnScanEnd and OnScanNoDevice. enable switches Bluetooth on or asks
 * the user to.
 */
package com.alteto.fd010.scan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.gallavik.basecomm.util.LogUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * BLE 扫描：在给定时间内扫描周围的 BLE 设备，每台设备每次扫描只报告一次。
 * 监听器的回调都经创建时传入的 Handler 在主线程执行。
 */
@SuppressLint("MissingPermission")
public class DeviceScan {
    private static final String TAG = "DeviceScan";

    public interface IEnableListener {
        void onResult(boolean enabled);
    }

    public interface IScanListener {
        /** stopScanDevice() 停止了扫描 */
        void OnStopScanByHuman();

        /** 扫描开始 */
        void OnScanning();

        /** 扫描时间到，没有发现设备（或蓝牙未打开、扫描失败） */
        void OnScanNoDevice();

        void OnScanNewDevice(BluetoothDevice device, String name, int rssi, String userId, int type);

        /** 扫描时间到，发现过设备 */
        void OnScanEnd();
    }

    /**
     * 扫描和连接的状态，作为 Handler 消息的 what
     */
    public enum BluetoothStatus {
        /**
         * Each message value doubles as a Handler what code, and fromWhat maps it back.
         */
        SCAN_START(0x1000), SCANNING(0x1001), SCANNEWDEVICE(0x1002), SCANEND(0x1003), SCANNODEVICE(0x1004),
        CONNECT_START(0x1005), CONNECTED(0x1006), CONNECT_LOST(0x1007);

        private final int message;

        BluetoothStatus(int message) {
            this.message = message;
        }

        public int getMessage() {
            return message;
        }

        /**
         * 不是扫描状态的消息当作 SCANNING，调用处对它都不做处理
         */
        public static BluetoothStatus fromWhat(int what) {
            for (BluetoothStatus status : values()) {
                if (status.message == what) {
                    return status;
                }
            }
            return SCANNING;
        }
    }

    private final Activity mActivity;
    private final Handler mHandler;
    private final BluetoothAdapter mBluetoothAdapter;
    private IScanListener mScanListener;
    /**
     * Addresses seen in the current scan; scanDevice clears it and it decides the ending callback.
     */
    private final Set<String> mFoundAddresses = new HashSet<String>();

    /**
     * Package-private, so other packages go through DeviceScanFactory. Without a BluetoothManager
     * the adapter is null, and isBleValid and isBluetoothEnable then report false.
     */
    DeviceScan(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
        BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager == null ? null : manager.getAdapter();
    }

    public boolean isBleValid() {
        return mBluetoothAdapter != null
                && mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBluetoothEnable() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    /**
     * 打开蓝牙，结果在打开（或关闭）后回调。targetSdk 33 起应用不能自己打开蓝牙，改为请用户打开。
     */
    public void enable(final IEnableListener listener) {
        boolean requested = mBluetoothAdapter.enable();
        // When the adapter is already on right after the call, the result is posted at once and no
        // receiver is registered.
        if (mBluetoothAdapter.isEnabled()) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(true);
                }
            });
            return;
        }
        // The receiver ignores the turning-on and turning-off states and unregisters itself on the
        // first STATE_ON or STATE_OFF.
        mActivity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                    mActivity.unregisterReceiver(this);
                    listener.onResult(state == BluetoothAdapter.STATE_ON);
                }
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        if (!requested) {
            // A refused enable() falls back to the system dialog; the receiver above reports once
            // the state reaches on or off.
            mActivity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        }
    }

    /**
     * 扫描 scanTime 毫秒；正在进行的扫描先停止（不回调）。
     */
    public void scanDevice(int scanTime, final IScanListener listener) {
        // stopScan clears the old listener without a callback, so the previous caller hears
        // nothing about its scan.
        stopScan();
        mFoundAddresses.clear();
        if (!isBluetoothEnable()) {
            LogUtils.e(TAG, "Bluetooth is off, can't scan.");
            post(new Runnable() {
                @Override
                public void run() {
                    listener.OnScanNoDevice();
                }
            });
            return;
        }
        mScanListener = listener;
        // The timeout is queued before the scan starts; scanTime is in milliseconds.
        mHandler.postDelayed(mScanTimeout, scanTime);
        post(new Runnable() {
            @Override
            public void run() {
                listener.OnScanning();
            }
        });
        mBluetoothAdapter.getBluetoothLeScanner().startScan(mScanCallback);
    }

    public void stopScanDevice() {
        // Read before stopScan nulls the field, so the callback still reaches the listener that
        // was scanning.
        final IScanListener listener = mScanListener;
        if (listener != null) {
            stopScan();
            post(new Runnable() {
                @Override
                public void run() {
                    listener.OnStopScanByHuman();
                }
            });
        }
    }

    private void stopScan() {
        // The timeout is removed even with no scan running, and a second call then does nothing
        // else.
        mHandler.removeCallbacks(mScanTimeout);
        if (mScanListener != null) {
            mScanListener = null;
            BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.stopScan(mScanCallback);
            }
        }
    }

    private final Runnable mScanTimeout = new Runnable() {
        @Override
        public void run() {
            // Captured before stopScan clears it; a null here means the scan already ended another
            // way.
            IScanListener listener = mScanListener;
            stopScan();
            if (listener == null) {
                return;
            }
            // For example, a scan that saw two devices ends with OnScanEnd, and one that saw none
            // ends with OnScanNoDevice.
            if (mFoundAddresses.isEmpty()) {
                listener.OnScanNoDevice();
            } else {
                listener.OnScanEnd();
            }
        }
    };

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            final IScanListener listener = mScanListener;
            final BluetoothDevice device = result.getDevice();
            // Set.add returns false for an address already seen, so repeat advertisements from one
            // device are dropped.
            if (listener == null || !mFoundAddresses.add(device.getAddress())) {
                return;
            }
            ScanRecord record = result.getScanRecord();
            // The name comes from the advertisement and may be null; the userId argument is always
            // null here.
            final String name = record != null ? record.getDeviceName() : null;
            post(new Runnable() {
                @Override
                public void run() {
                    // 扫描已停止后不再报告
                    if (listener == mScanListener) {
                        listener.OnScanNewDevice(device, name, result.getRssi(), null, device.getType());
                    }
                }
            });
        }

        @Override
        public void onScanFailed(int errorCode) {
            LogUtils.e(TAG, "Scan failed, errorCode:" + errorCode);
            // A failed scan ends like a timeout with no devices, but with the address set left as
            // it is.
            final IScanListener listener = mScanListener;
            stopScan();
            if (listener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.OnScanNoDevice();
                    }
                });
            }
        }
    };

    /**
     * Routing every callback through the Handler puts listener code on that Handler's thread.
     */
    private void post(Runnable runnable) {
        mHandler.post(runnable);
    }
}
