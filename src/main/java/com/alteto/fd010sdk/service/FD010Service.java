/*
 * Acts as the Android-side hub for a Bluetooth LE band: it owns one BleconnectionManager, sends
 * command bytes to the device and routes each notification back to the parser or callback
 * registered for it. One process-wide instance is created by getInstance and cleared by onDestroy.
 * Connection progress arrives through the ConnectionStateListener methods. onConnectionEstablished
 * installs mHandler on the manager, sends default user info and reads the battery 800 ms later;
 * that battery reply is what moves the state from connecting to connected. Request methods store a
 * callback and send a one-byte command, and mHandler matches each reply by its second byte; a
 * firmware update needs startOta first, then a WILL_OTA command whose reply starts it.
 */
package com.alteto.fd010sdk.service;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.SparseArray;

import com.dialog.ota.OTAManager;
import com.zensatix.healthdata.entity.ConnectionState;
import com.zensatix.healthdata.message.IMessage;
import com.zensatix.healthdata.provider.IBleErrorCallback;
import com.zensatix.healthdata.provider.ICurMinStepsCallback;
import com.zensatix.healthdata.provider.IDeviceAllVersionCallback;
import com.zensatix.healthdata.provider.IDeviceBtVersionCallback;
import com.zensatix.healthdata.provider.IDevicePowerCallBack;
import com.zensatix.healthdata.provider.IDeviceStCodeVersionCallback;
import com.zensatix.healthdata.provider.IHealthDeviceCallback;
import com.zensatix.healthdata.provider.ILowPowerSetCallback;
import com.zensatix.healthdata.provider.IPowerOnDurationCallback;
import com.zensatix.healthdata.provider.IRSSICallBack;
import com.zensatix.healthdata.provider.ISendCallback;
import com.zensatix.healthdata.provider.ITotalStepsCallback;
import com.zensatix.healthdata.provider.OnAlarmReceiveListener;
import com.zensatix.healthdata.provider.OnSyncDataListener;
import com.zensatix.healthdata.provider.OnSyncRequestListener;
import com.zensatix.healthdata.provider.OnVoiceCalendarListener;
import com.alteto.fd010sdk.ble.connection.BleconnectionManager;
import com.alteto.fd010sdk.ble.connection.ConnectionManager;
import com.alteto.fd010sdk.ble.connection.XwConnection;
import com.alteto.fd010sdk.ble.gattattributes.GattCharacteristic;
import com.alteto.fd010sdk.ble.gattattributes.GattService;
import com.alteto.fd010sdk.entity.FD010CollectData;
import com.alteto.fd010sdk.entity.FD010LowPowerData;
import com.alteto.fd010sdk.entity.FD010SyncData;
import com.alteto.fd010sdk.entity.FD010UserInfoData;
import com.alteto.fd010sdk.entity.FD010VersionData;
import com.alteto.fd010sdk.message.FD010MessageType;
import com.alteto.fd010sdk.ota.BleOtaManager;
import com.alteto.fd010sdk.utils.LogSDK;
import com.alteto.fd010sdk.utils.SdkUtils;
import com.alteto.fd010sdk.utils.SharePreferencesUtils;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives connection events from the manager and holds the listener and callback registrations
 * that mHandler reads on the main thread.
 */
public class FD010Service implements ConnectionManager.ConnectionStateListener {

    private static final String TAG = "FD010Service";
    /**
     * Shared instance; it stays null until getInstance gets a non-null context, and onDestroy
     * resets it to null.
     */
    private static FD010Service mInstance;
    public Context mContext;
    private OnSyncDataListener mOnSyncDataListener;
    private IDevicePowerCallBack mDevicePowerCallBack;
    private List<IHealthDeviceCallback> mIHealthDeviceCallbackList;
    private BleconnectionManager mConnectionManager;
    private BluetoothDevice mConnectedDevice;
    /**
     * This constant is true, so every log call guarded by it runs.
     */
    private static final boolean mDebug = true;
    private ILowPowerSetCallback mLowPowerSetCallback;

    // mSendCallbacks: <msgId,ISendCallback>
    private SparseArray<ISendCallback> mSendCallbacks = new SparseArray<>();
    private IDeviceAllVersionCallback iDeviceAllVersionCallback;
    private OTAManager.OnDFUListner mOnDFUListner;

    /**
     * Stored by startOta and handed to the connection manager only when the device answers a
     * WILL_OTA command.
     */
    private Context otaContext;
    private String otaPath;

    /**
     * Armed when a WILL_OTA command is sent. If the device's WILL_OTA reply has not cancelled it
     * within BleOtaManager.TIME_OUT_MILLS, the DFU listener receives onResult with code 103 and no
     * data.
     */
    private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (mOnDFUListner != null) {
                mOnDFUListner.onResult(103, null);
            }
        }
    };

    private ICurMinStepsCallback mCurMinStepsCallback;
    private ITotalStepsCallback mTotalStepsCallback;
    /**
     * Last state delivered to the health-device callbacks; because it starts at null, the first
     * non-null state is always delivered.
     */
    private ConnectionState lastConnectionState = null;
    /**
     * Carries states from other threads to the main looper: msg.what holds
     * ConnectionState.getValue(), and ConnectionState.valueOf turns it back into a state.
     */
    private Handler bleStateChangeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            notifyIHealthDeviceCallback(ConnectionState.valueOf(msg.what));
        }
    };

    private IPowerOnDurationCallback mPowerOnDurationCallback;

    /**
     * Builds the manager with the application context and registers this service, so onConnecting,
     * onConnectionEstablished and onConnectionLost reach it.
     */
    public FD010Service(Context context) {
        this.mContext = context;
        mConnectionManager = new BleconnectionManager(context.getApplicationContext());
        mConnectionManager.setConnectionStateListener(this);
    }

    /*
     * Get reference to Service
     */
    public static FD010Service getInstance(Context context) {
        // The outer check skips the lock once an instance exists; the inner check stops two
        // threads that both saw null from building two services.
        if (mInstance == null) {
            if (mDebug) {
                LogSDK.e(TAG, "null == mInstance");
            }
            synchronized (FD010Service.class) {
                // With a null context and no instance yet, nothing is built and null is returned,
                // so the first caller must pass a context.
                if (mInstance == null && context != null) {
                    if (mDebug) {
                        LogSDK.i(TAG, "null == mInstance && (context != null)");
                    }
                    mInstance = new FD010Service(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns the instance without creating it; the result is null before the first getInstance
     * with a context, or after onDestroy.
     */
    public static FD010Service getServiceReference() {
        return mInstance;
    }

    /**
     * Only stores the arguments. The update starts when the device replies to a WILL_OTA command,
     * so this must be called before that command is sent.
     */
    public void startOta(Context context, String otaPath, OTAManager.OnDFUListner onDFUListner) {
        this.otaContext = context;
        this.otaPath = otaPath;
        this.mOnDFUListner = onDFUListner;
    }

    public void clearOtaRequestQueue() {
        mConnectionManager.clearBleRequestQueue();
    }

    public void Connect(BluetoothDevice device) {
        if (mConnectionManager == null) {
            if (mDebug) {
                LogSDK.e(TAG, "null == mConnectionManager");
            }
        } else {
            // onConnectionEstablished reads this device's address and name, so the device must be
            // stored here before the connection comes up.
            mConnectionManager.connect(device);
            mConnectedDevice = device;
        }
    }

    public void disconnect() {
        if (mDebug) {
            LogSDK.i(TAG, "Ble disconnect");
        }
        if (mConnectionManager != null) {
            mConnectionManager.disconnect();
        }

    }

    /**
     * Same as disconnect, without the log line.
     */
    public void teardownConnection() {
        if (mConnectionManager != null) {
            mConnectionManager.disconnect();
        }
    }

    public BluetoothDevice getConnectedDevice() {
        return mConnectedDevice;
    }

    public void sendMessage(IMessage message) {
        if (mConnectionManager == null) {
            if (mDebug) {
                LogSDK.e(TAG, "null == mConnectionManager");
            }
        } else if (!XwConnection.isConnected()) {
            if (mDebug) {
                LogSDK.e(TAG, "Ble connection is lost!");
            }
        } else if (message == null) {
            if (mDebug) {
                LogSDK.e(TAG, "null == message");
            }
        } else {
            if (!mConnectionManager.sendMessage(message)) {
                if (mDebug) {
                    LogSDK.e(TAG, "Send message failed");
                }
            }
        }

    }

    public void sendMessage(byte[] message) {
        if (mConnectionManager == null) {
            if (mDebug) {
                LogSDK.e(TAG, "null == mConnectionManager");
            }
        } else if (!XwConnection.isConnected()) {
            if (mDebug) {
                LogSDK.e(TAG, "Ble connection is lost!");
            }
        } else if (BleOtaManager.getInstance().isOtaRunning()) {
            if (mDebug) {
                LogSDK.e(TAG, "sendMessage failed! ota is running!");
            }
        } else if (message == null) {
            if (mDebug) {
                LogSDK.e(TAG, "null == message");
            }
        } else {
            // A WILL_OTA command starts the update timeout; the length check guards the index on
            // an empty array.
            if (message.length > 0 && (FD010MessageType.WILL_OTA == message[0])) {
                timeoutHandler.sendEmptyMessageDelayed(0, BleOtaManager.TIME_OUT_MILLS);
            }

            if (!mConnectionManager.sendMessage(message)) {
                if (mDebug) {
                    LogSDK.e(TAG, "Send message failed");
                }
            }
        }

    }

    /**
     * Null or empty input sends nothing and registers nothing. The callback is keyed by the
     * command byte message[0]. mHandler looks it up by the second byte of a reply, fires it once
     * and removes it; a later registration for the same command replaces the earlier one.
     */
    public void sendMessage(byte[] message, ISendCallback iSendCallback) {
        if (null != message && message.length > 0) {
            sendMessage(message);

            if (null != iSendCallback) {
                mSendCallbacks.append(message[0], iSendCallback);
            }
        }
    }

    /**
     * Runs the same checks as sendMessage(byte[]) except the OTA-running check, and passes the
     * bytes to the manager's unqueued send.
     */
    public void sendMessageWithoutQuene(byte[] message) {
        if (mConnectionManager == null) {
            if (mDebug) {
                LogSDK.e(TAG, "null == mConnectionManager");
            }
        } else if (!XwConnection.isConnected()) {
            if (mDebug) {
                LogSDK.e(TAG, "Ble connection is lost!");
            }
        } else if (message == null) {
            if (mDebug) {
                LogSDK.e(TAG, "null == message");
            }
        } else {
            if (!mConnectionManager.sendMessageWithoutQuene(message)) {
                if (mDebug) {
                    LogSDK.e(TAG, "Send message failed");
                }
            }
        }

    }

    public void setLowPowerSetCallback(ILowPowerSetCallback lowPowerSetCallback) {
        mLowPowerSetCallback = lowPowerSetCallback;
    }

    public void setOnSyncDataListener(OnSyncDataListener syncDataListener) {
        if (mDebug) {
            LogSDK.i(TAG, "setOnSyncDataListener()");
        }
        mOnSyncDataListener = syncDataListener;
    }

    public void setOnVoiceCalendarListener(OnVoiceCalendarListener voiceCalendarListener) {

    }

    private void notifyIHealthDeviceCallback(ConnectionState connectionState) {
        // Skips repeated states so callbacks see only changes; the list is walked by index on the
        // main thread.
        if (this.lastConnectionState != connectionState
                && connectionState != null) {
            this.lastConnectionState = connectionState;
            if (mIHealthDeviceCallbackList != null) {
                for (int i = 0; i < mIHealthDeviceCallbackList.size(); i++) {
                    IHealthDeviceCallback callback = mIHealthDeviceCallbackList.get(i);
                    callback.onDeviceConnectionStateChanged(connectionState);
                }
            }
        }
    }

    private void handleNotifyIHealthDeviceCallback(ConnectionState connectionState) {
        if (connectionState == null) {
            return;
        }
        // Callbacks always run on the main thread: the call is direct there and is otherwise
        // posted through bleStateChangeHandler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyIHealthDeviceCallback(connectionState);
        } else {
            bleStateChangeHandler.sendEmptyMessage(connectionState.getValue());
        }
    }

    public void setIDevicePowerCallback(IDevicePowerCallBack iDevicePowerCallBack) {
        mDevicePowerCallBack = iDevicePowerCallBack;
    }

    /**
     * The list is created on first registration, and a callback already present (by equals) is not
     * added twice.
     */
    public void setIHealthDeviceCallback(IHealthDeviceCallback callback) {
        if (mIHealthDeviceCallbackList == null) {
            mIHealthDeviceCallbackList = new ArrayList<>();
        }
        if (!mIHealthDeviceCallbackList.contains(callback)) {
            mIHealthDeviceCallbackList.add(callback);
        }
    }

    public void removeIHealthDeviceCallback(IHealthDeviceCallback callback) {
        if (mIHealthDeviceCallbackList != null) {
            mIHealthDeviceCallbackList.remove(callback);
        }
    }

    public void setOnDeviceBtVersionListener(final IDeviceBtVersionCallback iDeviceBtVersionCallback) {

    }

    public void setOnDeviceStCodeVersionListener(final IDeviceStCodeVersionCallback iDeviceStCodeVersionCallback) {

    }

    /**
     * Sends the one-byte request and keeps the callback. mHandler passes the SPORT_DATA_MIN_GET
     * reply and this callback to FD010SyncData.analysisMinSportData; a later call replaces the
     * stored callback.
     */
    public void getCurrentMinuteSteps(ICurMinStepsCallback iCurMinStepsCallback) {
        sendMessage(new byte[]{FD010MessageType.SPORT_DATA_MIN_GET});
        this.mCurMinStepsCallback = iCurMinStepsCallback;
    }

    /**
     * mHandler decodes the POWER_ON_RECEIVE reply into minutes and passes the result to this
     * callback.
     */
    public void getPowerOnDuration(IPowerOnDurationCallback iPowerOnDurationCallback) {
        sendMessage(new byte[]{FD010MessageType.POWER_ON_REQUEST});
        this.mPowerOnDurationCallback = iPowerOnDurationCallback;
    }

    /**
     * The TOTAL_STEPS_GET reply goes, with this callback, to FD010SyncData.analysisTotalSteps.
     */
    public void getTotalSteps(ITotalStepsCallback iTotalStepsCallback) {
        sendMessage(new byte[]{FD010MessageType.TOTAL_STEPS_GET});
        this.mTotalStepsCallback = iTotalStepsCallback;
    }

    public void setOnSyncRequestListener(OnSyncRequestListener onSyncRequestListener) {

    }

    /**
     * Used when a VERSION reply arrives; FD010VersionData parses the reply into this callback.
     */
    public void setOnDeviceAllVersionListener(IDeviceAllVersionCallback iDeviceAllVersionCall) {
        this.iDeviceAllVersionCallback = iDeviceAllVersionCall;
    }

    /**
     * Does nothing once onDestroy has cleared the manager.
     */
    public void getIRssiFromDevice(IRSSICallBack iRSSICallBack) {
        if (mConnectionManager != null) {
            mConnectionManager.readRssiValue(iRSSICallBack);
        }
    }

    public void setOnAlarmReceiveListener(OnAlarmReceiveListener onAlarmReceiveListener) {

    }

    public void setBleErrorCallback(IBleErrorCallback bleErrorCallback) {
        mConnectionManager.setBleErrorCallback(bleErrorCallback);
    }

    /**
     * Sent in 20-byte chunks; the last chunk holds the remainder, so input shorter than 20 bytes
     * goes out as one chunk.
     */
    public void sendLongMessage(byte[] longMsg) {
        //按照20个字节一组分割数组
        if (longMsg != null) {
            // Ceiling division: 45 bytes gives (45 + 19) / 20 = 3 chunks of 20, 20 and 5 bytes,
            // while an empty array gives 0 and sends nothing.
            int num = (longMsg.length + 19) / 20;
            for (int i = 0; i < num; i++) {
                byte[] temp = new byte[Math.min(20, longMsg.length - i * 20)];
                System.arraycopy(longMsg, i * 20, temp, 0, temp.length);
                // Each chunk goes through sendMessage(byte[]), so a chunk is dropped on its own if
                // the link is lost or an update is running.
                sendMessage(temp);
            }
        }
    }

    @Override
    public void onConnectionEstablished() {
        LogUtils.e_write(TAG, "\r\n>>>>>>>>>>>>>>>>>>>>");
        // The address comes from the device stored by Connect.
        LogUtils.e_write(TAG, "FD10 ble connection established! mac:" + mConnectedDevice.getAddress());
        // The MAC is saved under the band application's context, while the name uses mContext.
        SharePreferencesUtils.putString(BandApplication.getAppContext(), SharePreferencesUtils.MAC, mConnectedDevice.getAddress());
        SharePreferencesUtils.putString(mContext, SharePreferencesUtils.DEVICE_NAME, mConnectedDevice.getName());
        // From here on, characteristic notifications reach mHandler.
        mConnectionManager.setHandler(mHandler);
        // The state stays connecting until the first battery reading reaches mHandler, which then
        // reports connected.
        XwConnection.setConnectionState(ConnectionState.STATE_CONNECTING);
        try {
            sendMessage(FD010UserInfoData.createDefaultUserInfoData().getBytes());
            // The battery read runs 800 ms later on the main looper, after the user info write has
            // been handed to the send path.
            batteryHandler.sendEmptyMessageDelayed(0, 800);
        } catch (Exception e) {
            LogUtils.e_write(TAG, "ble connection established error!", e);
        }
    }

    @Override
    public void onConnectionLost() {
        if (mDebug) {
            LogUtils.e_write(TAG, "FD10 ble connection lost!!!");
        }
        // Any running firmware update is stopped once the link is gone.
        XwConnection.setConnectionState(ConnectionState.STATE_DISCONNECTED);
        handleNotifyIHealthDeviceCallback(ConnectionState.STATE_DISCONNECTED);
        BleOtaManager.getInstance().stopOta(mContext);
    }

    @Override
    public void onConnecting() {
        if (mDebug) {
            LogSDK.e(TAG, "VB10Service connection is connecting");
        }
        // Callbacks are notified before the shared state is updated, the reverse of the order in
        // onConnectionLost.
        handleNotifyIHealthDeviceCallback(ConnectionState.STATE_CONNECTING);
        XwConnection.setConnectionState(ConnectionState.STATE_CONNECTING);
    }

    /**
     * After this, getInstance builds a fresh service, and the null checks in the send methods log
     * instead of sending.
     */
    public void onDestroy() {
        if (mConnectionManager != null) {
            mConnectionManager.onDestroy();
            mConnectionManager = null;
        }
        mInstance = null;
    }

    /**
     * Reads the battery characteristic; the value comes back through mHandler's battery branch.
     */
    private Handler batteryHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            mConnectionManager.readBattery();
        }
    };

    /**
     * Dispatches characteristic notifications on the main thread. Nordic RX data is routed by
     * header and command byte, while battery data reports power and completes the connection.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // characteristic changed
                case BleconnectionManager.MESSAGE_CHARACTERISTIC_VALUE: {
                    Bundle b = msg.getData();
                    byte[] value = b.getByteArray(BleconnectionManager.EXTRA_VALUE);
                    ParcelUuid servUUID = b.getParcelable(BleconnectionManager.EXTRA_SERVICE_UUID);
                    ParcelUuid charUUID = b.getParcelable(BleconnectionManager.EXTRA_CHARACTERISTIC_UUID);

                    // Only replies of at least two bytes are parsed: value[0] is the header and
                    // value[1] is the command code being answered.
                    if (servUUID.getUuid().equals(GattService.NORDIC_RX_SERVICE)
                            && charUUID.getUuid().equals(GattCharacteristic.NORDIC_RX_DATA)) {
                        if (value != null && value.length > 1) {

                            if (FD010MessageType.RESPONSE_HEADER == value[0]) {
                                // One-shot callbacks registered by sendMessage(byte[],
                                // ISendCallback) fire before the command-specific parsing below,
                                // so both can run for the same reply.
                                ISendCallback iSendCallback = mSendCallbacks.get(value[1]);
                                if (iSendCallback != null) {
                                    iSendCallback.onResult(value);
                                    mSendCallbacks.remove(value[1]);
                                }

                                // The codes are byte constants because value[1] is signed; comparing
                                // against the int 0xb1 would never match.
                                if (FD010MessageType.SPORT_DATA_RECEIVE == value[1] || FD010MessageType.SPORT_DATA_RECEIVE_END == value[1] || FD010MessageType.SPORT_DATA_RECEIVE_RT == value[1]) {
                                    if (mDebug) {
                                        LogUtils.i(TAG, "Received sportData");
                                    }
                                    // All three sport-data codes go to the same parser, together
                                    // with the listener set by setOnSyncDataListener.
                                    FD010SyncData.getInstance().analysisBytes(value, mOnSyncDataListener);
                                } else if (FD010MessageType.SPORT_DATA_MIN_GET == value[1]) {
                                    FD010SyncData.analysisMinSportData(value, mCurMinStepsCallback);
                                } else if (FD010MessageType.TOTAL_STEPS_GET == value[1]) {
                                    FD010SyncData.analysisTotalSteps(value, mTotalStepsCallback);
                                } else if (FD010MessageType.VERSION == value[1]) {
                                    FD010VersionData.analysisBytes(value, iDeviceAllVersionCallback);
                                } else if (FD010MessageType.USER_INFO_RECEIVE_REQUEST == value[1]) {

                                } else if (FD010MessageType.COLLECT_DATA == value[1]) {
                                    FD010CollectData.getInstance().analysisBytes(value);
                                } else if (FD010MessageType.LOW_POWER_ENTER == value[1] || FD010MessageType.LOW_POWER_EXIT == value[1]) {
                                    // 设置低功耗
                                    FD010LowPowerData.analysisBytes(value, mLowPowerSetCallback);
                                } else if (FD010MessageType.WILL_OTA == value[1]) {
                                    // 进入 DFU
                                    // 表示固件升级的超时逻辑取消了
                                    timeoutHandler.removeCallbacksAndMessages(null);
                                    // The update timeout is cancelled above. The run flag makes
                                    // sendMessage(byte[]) refuse commands during the update, and
                                    // the arguments stored by startOta go to the manager.
                                    BleOtaManager.getInstance().setIsRun(true);
                                    mConnectionManager.startOta(otaContext, otaPath, mOnDFUListner);
                                } else if (FD010MessageType.POWER_ON_RECEIVE == value[1]) {
                                    if (mPowerOnDurationCallback != null) {
                                        // The raw value read from offset 2 is multiplied by 5 to
                                        // give minutes; for example, a count of 12 reports 60
                                        // minutes.
                                        int duration = SdkUtils.bytesToInt(value, 2) * 5;
                                        LogUtils.i(TAG, "It has been " + duration + " minutes since the Example device was powered on.");
                                        mPowerOnDurationCallback.onResult(duration);
                                    }
                                }
                            } else if (FD010MessageType.COLLECT_DATA_HEADER == value[0]) {
                                // Packets with the collect-data header skip command matching and
                                // go straight to the collect-data parser.
                                FD010CollectData.getInstance().analysisBytes(value);
                            }
                        }
                    } else if (servUUID.getUuid().equals(GattService.BATTERY_SERVICE)
                            && charUUID.getUuid().equals(GattCharacteristic.BATTERY_RX_DATA)) {
                        // The first byte is reported as the power level, with 0 as the second
                        // argument.
                        if (mDevicePowerCallBack != null) {
                            mDevicePowerCallBack.onDevicePowerReceived(value[0], 0);
                        }

                        // Completes the connection begun in onConnectionEstablished. Only a
                        // connecting state moves to connected, so later battery readings do not
                        // notify again.
                        if (XwConnection.getConnectionState() == ConnectionState.STATE_CONNECTING) {
                            XwConnection.setConnectionState(ConnectionState.STATE_CONNECTED);
                            handleNotifyIHealthDeviceCallback(ConnectionState.STATE_CONNECTED);
                        }

                        if (mDebug) {
                            LogUtils.i(TAG, "Battery received:" + SdkUtils.byteArrayToHexString(value));
                        }
                    }

                    break;
                }
            }
        }
    };

}
