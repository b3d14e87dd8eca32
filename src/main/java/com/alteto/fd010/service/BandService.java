/*
 * Android service that owns one IHealthManager for the band, created in onCreate, and exposes it
 * to bound clients through BandServiceBinder, which forwards most interface calls straight to it.
 * Callbacks from the manager post messages to a main-looper Handler instead of acting directly.
 * That Handler saves received step records to SportDB, broadcasts that the sync is complete and
 * tells the device to clear its data. On connect or disconnect it starts or cancels an hourly
 * alarm that restarts the service with its own action, after which onStartCommand requests the
 * power-on duration and stores it per device in shared preferences. Connection state and battery
 * level feed a single foreground notification that showNotification rebuilds after each of these
 * events.
 */
package com.alteto.fd010.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.zensatix.healthdata.entity.ConnectionState;
import com.zensatix.healthdata.entity.DeviceInfo;
import com.zensatix.healthdata.entity.ExerciseData;
import com.zensatix.healthdata.entity.IBindData;
import com.zensatix.healthdata.entity.SleepData;
import com.zensatix.healthdata.entity.SportData;
import com.zensatix.healthdata.message.IMessage;
import com.zensatix.healthdata.provider.IBleErrorCallback;
import com.zensatix.healthdata.provider.ICurMinStepsCallback;
import com.zensatix.healthdata.provider.IDeviceAllVersionCallback;
import com.zensatix.healthdata.provider.IDeviceBtVersionCallback;
import com.zensatix.healthdata.provider.IDevicePowerCallBack;
import com.zensatix.healthdata.provider.IDeviceStCodeVersionCallback;
import com.zensatix.healthdata.provider.IHealthDeviceCallback;
import com.zensatix.healthdata.provider.IHealthManager;
import com.zensatix.healthdata.provider.ILowPowerSetCallback;
import com.zensatix.healthdata.provider.IPowerOnDurationCallback;
import com.zensatix.healthdata.provider.IRSSICallBack;
import com.zensatix.healthdata.provider.ISendCallback;
import com.zensatix.healthdata.provider.ITotalStepsCallback;
import com.zensatix.healthdata.provider.OnAlarmReceiveListener;
import com.zensatix.healthdata.provider.OnBindListener;
import com.zensatix.healthdata.provider.OnSyncDataListener;
import com.zensatix.healthdata.provider.OnSyncRequestListener;
import com.zensatix.healthdata.provider.OnVoiceCalendarListener;
import com.alteto.fd010.Constants;
import com.alteto.fd010.R;
import com.alteto.fd010.db.impl.SportDB;
import com.alteto.fd010.db.impl.UserInfoDB;
import com.alteto.fd010sdk.entity.FD010UserInfoData;
import com.alteto.fd010sdk.message.FD010MessageType;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.util.LogUtils;
import com.gallavik.basecomm.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class BandService extends Service {
    private static final String TAG = "BandService";
    /**
     * The same id is used by notify, startForeground and cancel, so each refresh replaces the one
     * notification instead of adding another.
     */
    private static final int NOTIFY_POWER_ID = 1;
    private static final int DAY_MINUTES = 24 * 60;
    private static final long GET_POWER_ON_DURATION_DELAY_MILLS = 2 * 60 * 1000; // 2min
    private static final long GET_POWER_ON_DURATION_INTERVAL_MILLS = 60 * 60 * 1000; // 1hour

    private static final String ACTION_GET_POWER_ON_DURATION = "com.alteto.fd010.action.alarm.getPowerOnDuration";
    /**
     * Prefix of the per-device key; the trimmed MAC string from preferences is appended to it, so
     * each band keeps its own stored duration.
     */
    private static final String SHARED_PREF_GET_POWER_ON_DURATION = "_GET_POWER_ON_DURATION";

    private static final int REQ_GET_POWER_ON_DURATION = 0;

    /**
     * Null until onCreate assigns it; the binder, handler and callbacks below all call through it
     * without a null check, relying on Android running onCreate before onBind or onStartCommand.
     */
    private IHealthManager healthManager = null;
    private IBinder binder = new BandServiceBinder();
    private NotificationManager mNotificationManager;

    /**
     * Bound clients get this object, so they and the service share one manager, one connection and
     * the listeners the service attached in onCreate.
     */
    public class BandServiceBinder extends Binder implements IHealthManager {

        @Override
        public BluetoothDevice getConnectedDevice() {
            return null;
        }

        @Override
        public void register(
                final IHealthDeviceCallback deviceConnectionStateChangedCallBack) {
            healthManager.register(deviceConnectionStateChangedCallBack);
        }

        @Override
        public void unregister(
                final IHealthDeviceCallback deviceConnectionStateChangedCallBack) {
            healthManager.unregister(deviceConnectionStateChangedCallBack);
        }

        @Override
        public void connect(final BluetoothDevice device) {
            healthManager.connect(device);
        }

        @Override
        public void disconnect() {
            LogUtils.d(TAG, "---------disconnect()---------");
            healthManager.disconnect();
        }

        /**
         * This forwards IHealthManager.onDestroy to the manager; it is not the service lifecycle
         * method further down and does not stop the service.
         */
        @Override
        public void onDestroy() {
            healthManager.onDestroy();
        }

        @Override
        public void sendCommand(final byte[] message) {
            healthManager.sendCommand(message);
        }

        @Override
        public void sendCommand(byte[] data, ISendCallback callback) {
            healthManager.sendCommand(data, callback);
        }

        @Override
        public void sendCommand(int[] message) {
            healthManager.sendCommand(message);
        }

        @Override
        public void sendCommand(IMessage message) {
            healthManager.sendCommand(message);
        }

        @Override
        public DeviceInfo getDeviceInfo() {
            return healthManager.getDeviceInfo();
        }

        @Override
        public ConnectionState getConnectionState() {
            return healthManager.getConnectionState();
        }

        @Override
        public void setOnSyncDataListener(
                OnSyncDataListener onSyncDataListener) {
            healthManager.setOnSyncDataListener(onSyncDataListener);
        }

        @Override
        public void startSyncData() {
            healthManager.startSyncData();
        }

        @Override
        @Deprecated
        public void stopSyncData() {
            healthManager.stopSyncData();
        }

        @Override
        public void sendCommand(List<IMessage> message) {
            healthManager.sendCommand(message);

        }

        @Override
        public void getRssiFromDevice(IRSSICallBack callback) {
            healthManager.getRssiFromDevice(callback);
        }

        @Override
        public void getDevicePower(IDevicePowerCallBack callback) {
            healthManager.getDevicePower(callback);
        }

        @Override
        public void getDeviceStCodeVersion(IDeviceStCodeVersionCallback callback) {
            healthManager.getDeviceStCodeVersion(callback);
        }

        @Override
        public void getDeviceBtVersion(IDeviceBtVersionCallback callback) {
            healthManager.getDeviceBtVersion(callback);
        }

        @Override
        public void getDeviceAllVersion(IDeviceAllVersionCallback callback) {
            healthManager.getDeviceAllVersion(callback);
        }

        @Override
        public void setOnVoiceCalendarListener(OnVoiceCalendarListener listener) {
            healthManager.setOnVoiceCalendarListener(listener);
        }

        @Override
        public void bindUser(IBindData data, OnBindListener listener) {
            healthManager.bindUser(data, listener);
        }

        @Override
        public void unBindUser(OnBindListener listener) {
            healthManager.unBindUser(listener);
        }

        @Override
        public void setOnSyncRequestListener(OnSyncRequestListener listener) {
            healthManager.setOnSyncRequestListener(listener);
        }

        @Override
        public void getAllAlarms(OnAlarmReceiveListener receiveListener) {
            healthManager.getAllAlarms(receiveListener);
        }

        @Override
        public void setBleErrorCallback(IBleErrorCallback callback) {
            healthManager.setBleErrorCallback(callback);
        }

        @Override
        public void setLowPowerSetCallback(ILowPowerSetCallback callback) {
            healthManager.setLowPowerSetCallback(callback);
        }

        @Override
        public void getCurrentMinuteSteps(ICurMinStepsCallback callback) {
            healthManager.getCurrentMinuteSteps(callback);

        }

        @Override
        public void getTotalSteps(ITotalStepsCallback callback) {
            healthManager.getTotalSteps(callback);

        }

        @Override
        public void getPowerOnDuration(IPowerOnDurationCallback callback) {
            healthManager.getPowerOnDuration(callback);
        }
    }

    /**
     * Reached through the alarm path in onStartCommand: the duration is saved under the current
     * device's key before the notification is rebuilt, so showNotification reads the new value.
     */
    private IPowerOnDurationCallback mPowerOnDurationCallback = new IPowerOnDurationCallback() {

        @Override
        public void onResult(int powerTime) {
            setPowerOnDuration(powerTime);
            showNotification();
        }

    };

    /**
     * Bound to the main looper, so the database writes, broadcast and notification updates in
     * handleMessage run on the main thread, whatever thread posted the message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == MSG_USER_INFO_SEND) {
                sendUserInfo();
            } else if (what == MSG_SPORT_DATA_RECEIVED) {

                // When onReceivedStepData had no records, it posts this message with no bundle, so
                // sportDatas is null and the insert is skipped. The broadcast and clear command
                // still go out, so listeners and the device see the sync as finished.
                Bundle bundle = msg.getData();
                // 同步到的数据集合
                ArrayList<SportData> sportDatas = bundle.getParcelableArrayList("stepList");
                LogUtils.i(TAG, "mHandler==sportDatas:" + sportDatas);

                if (null != sportDatas) {
                    SportDB.getInstance().insertDataSet(sportDatas);
                }
                // 发送同步完成广播
                BandService.this.sendBroadcast(new Intent(Constants.ACTION_BROADCAST_SYNC_SPORT_CMPLETE));
                // 通知设备同步数据已处理
                healthManager.sendCommand(new byte[]{FD010MessageType.SPORT_DATA_CLEAR});
            } else if (what == MSG_BLE_STATUS) {

                // arg1 holds the ConnectionState value set in onDeviceConnectionStateChanged;
                // states other than connected and disconnected change nothing here.
                if (msg.arg1 == ConnectionState.STATE_CONNECTED.getValue()) {
                    startGetPowerOnDurationAlarm();
                    showNotification();
                } else if (msg.arg1 == ConnectionState.STATE_DISCONNECTED.getValue()) {
                    stopGetPowerOnDurationAlarm();
                    // -1 lies outside the 1 to 100 range that showNotification accepts, so the
                    // battery icon stays hidden until a fresh power reading is stored.
                    SharedPreferencesUtils.setSharedIntData(
                            BandApplication.getAppContext(), SharedPreferencesUtils.POWER,
                            -1);
                    showNotification();
                }
            }

        }

    };

    private static final int MSG_USER_INFO_SEND = 0;
    private static final int MSG_SPORT_DATA_RECEIVED = 1;
    private static final int MSG_BLE_STATUS = 2;

    /**
     * The level is stored in shared preferences rather than passed along, because showNotification
     * reads it back from there.
     */
    private IDevicePowerCallBack mDevicePowerCallBack = new IDevicePowerCallBack() {

        @Override
        public void onDevicePowerReceived(int power, int errorCode) {
            SharedPreferencesUtils.setSharedIntData(
                    BandApplication.getAppContext(), SharedPreferencesUtils.POWER,
                    power);
            showNotification();
        }
    };

    private OnSyncDataListener mOnSyncDataListener = new OnSyncDataListener() {

        @Override
        public void onError(int errorCode) {
            // Only 1 and -1 are logged; any other code is ignored.
            if (errorCode == 1) {
                LogUtils.i(TAG, "同步运动数据成功");
            } else if (errorCode == -1) {
                LogUtils.i(TAG, "同步运动数据失败");
            }

        }

        @Override
        public void onReceivedExerciseData(int totalFastTime, int totalSlowTime,
                                           int totalStaticTime, int totalStep, int toatalCal, int totalDistance,
                                           List<ExerciseData> datas) {
        }

        @Override
        public void onReceivedSleepData(int sleepState, int sleepTime,
                                        int startSleepTime, int endSleepTime, int awaken,
                                        List<SleepData> datas) {
        }

        @Override
        public void onReceivedStepData(int toatalStep, int totalCal,
                                       int totalDistance, List<SportData> datas) {
            // Records travel as a Bundle under "stepList", the same key the handler reads for
            // MSG_SPORT_DATA_RECEIVED.
            if ((null != datas) && (datas.size() > 0)) {
                Bundle bundle = new Bundle();
                // 同步到的数据集合
                bundle.putParcelableArrayList("stepList", (ArrayList<SportData>) datas);

                // 发送到handler处理
                Message msgToHandler = mHandler
                        .obtainMessage(MSG_SPORT_DATA_RECEIVED);
                msgToHandler.setData(bundle);
                msgToHandler.sendToTarget();
            } else {
                mHandler.obtainMessage(MSG_SPORT_DATA_RECEIVED).sendToTarget();
                LogUtils.i(TAG, "无同步数据!");
            }

        }
    };

    private IHealthDeviceCallback iHealthDeviceCallback = new IHealthDeviceCallback() {
        @Override
        public void onDeviceConnectionStateChanged(ConnectionState newState) {
            // what is MSG_BLE_STATUS, arg1 is the numeric state and arg2 is 0.
            Message msgToHandler = mHandler.obtainMessage(MSG_BLE_STATUS, newState.getValue(), 0);
            msgToHandler.sendToTarget();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.d(TAG, "---onBind---");
        return binder;
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        LogUtils.d(TAG, "---onUnbind---");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        LogUtils.d(TAG, "---BandService onCreate()---");
        // Order matters: the manager must exist before the connection callback, sync listener and
        // power request are attached to it, and mNotificationManager must be set before the first
        // showNotification call.
        healthManager = BandAdpterManager.getInstance().creatHealthManager();
        healthManager.register(iHealthDeviceCallback);
        healthManager.setOnSyncDataListener(mOnSyncDataListener);
        healthManager.getDevicePower(mDevicePowerCallBack);

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        showNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            LogUtils.i(TAG, "onStartCommand(), action:" + action);
            // With the constant on the left, a start intent with no action compares false instead
            // of throwing; only the alarm's action triggers a request, and other starts just log.
            if (ACTION_GET_POWER_ON_DURATION.equals(action)) {
                // 获取设备上电时长，通过回调callback获取结果
                healthManager.getPowerOnDuration(mPowerOnDurationCallback);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void setPowerOnDuration(int powerOnDuration) {
        Context context = BandApplication.getAppContext();
        String macAddress = SharedPreferencesUtils.getSharedStringData(context, SharedPreferencesUtils.MAC);
        // Nothing is stored when no MAC is saved or it is only whitespace, since the key would
        // then name no device.
        if (!TextUtils.isEmpty(macAddress) && !TextUtils.isEmpty(macAddress.trim())) {
            SharedPreferencesUtils.setSharedIntData(context, SHARED_PREF_GET_POWER_ON_DURATION + macAddress.trim(), powerOnDuration);
        }
    }

    private int getPowerOnDuration() {
        Context context = BandApplication.getAppContext();
        String macAddress = SharedPreferencesUtils.getSharedStringData(context, SharedPreferencesUtils.MAC);
        // Returns 0 when there is no MAC; otherwise it reads the key written by setPowerOnDuration
        // for that device.
        if (!TextUtils.isEmpty(macAddress) && !TextUtils.isEmpty(macAddress.trim())) {
            return SharedPreferencesUtils.getSharedIntData(context, SHARED_PREF_GET_POWER_ON_DURATION + macAddress.trim());
        } else {
            return 0;
        }
    }

    private void showNotification() {
        boolean isBleConnected = false;
        int powerPercent = 0;
        int powerOnDays = 0;
        String statusStr;
        // Connection is read live from the manager, while the battery level comes from preferences
        // written by the power callback or reset to -1 on disconnect.
        if (healthManager.getConnectionState() == ConnectionState.STATE_CONNECTED) {
            isBleConnected = true;
        }

        powerPercent = SharedPreferencesUtils.getSharedIntData(BandApplication.getAppContext(),
                SharedPreferencesUtils.POWER);

        Notification myNotify = new Notification();
        myNotify.icon = R.drawable.hodo;
        myNotify.when = System.currentTimeMillis();
        // FLAG_NO_CLEAR keeps the user from dismissing the status notification.
        myNotify.flags = Notification.FLAG_NO_CLEAR;
        RemoteViews rv = new RemoteViews(this.getPackageName(), R.layout.notification_layout_power);
        int icId;
        if (isBleConnected) {
            icId = R.drawable.ble_connected;
            powerOnDays = getPowerOnDuration() / DAY_MINUTES;
            statusStr = getString(R.string.toast_ble_connected);
        } else {
            icId = R.drawable.ble_disconnected;
            statusStr = getString(R.string.toast_ble_disconnected_1);
            // Zero hides the battery icon below, so a disconnected band never shows a stale level.
            powerPercent = 0;
        }

        rv.setImageViewResource(R.id.notify_icon_ble, icId);
        rv.setTextViewText(R.id.notify_tv_ble_status, statusStr);

        // Buckets use strict lower bounds: 95 shows battery100, 80 shows battery75, 60 shows
        // battery50, 30 shows battery25, and 1 to 25 shows battery10; 0, -1 or anything above 100
        // hides the icon.
        if (powerPercent > 0 && powerPercent <= 100) {
            rv.setViewVisibility(R.id.notify_battery, View.VISIBLE);
            if (powerPercent > 90) {
                rv.setImageViewResource(R.id.notify_battery, R.drawable.battery100);
            } else if (powerPercent > 75) {
                rv.setImageViewResource(R.id.notify_battery, R.drawable.battery75);
            } else if (powerPercent > 50) {
                rv.setImageViewResource(R.id.notify_battery, R.drawable.battery50);
            } else if (powerPercent > 25) {
                rv.setImageViewResource(R.id.notify_battery, R.drawable.battery25);
            } else {
                rv.setImageViewResource(R.id.notify_battery, R.drawable.battery10);
            }
        } else {
            rv.setViewVisibility(R.id.notify_battery, View.INVISIBLE);
        }

        myNotify.contentView = rv;
        mNotificationManager.notify(NOTIFY_POWER_ID, myNotify);

        // The same notification and id put the service in the foreground, which makes the system
        // less likely to stop it; repeated calls only update the shown notification.
        startForeground(NOTIFY_POWER_ID, myNotify);
    }

    private void removeNotification() {
        // stopForeground(true) leaves the foreground state and removes its notification, and
        // cancel then clears the copy posted through notify.
        stopForeground(true);
        mNotificationManager.cancel(NOTIFY_POWER_ID);
    }

    /**
     * FLAG_UPDATE_CURRENT with request code 0 reuses a single PendingIntent; onStartCommand acts
     * on its action, ACTION_GET_POWER_ON_DURATION.
     */
    private PendingIntent getPowerOnDurationPendingIntent() {
        // stopGetPowerOnDurationAlarm can cancel the alarm only because this builds an equal
        // intent, with the same component and action, on every call.
        Intent i = new Intent(this, BandService.class);
        i.setAction(ACTION_GET_POWER_ON_DURATION);
        return PendingIntent.getService(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void startGetPowerOnDurationAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The first request comes 2 minutes after connecting and then one comes every hour;
        // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device.
        // Setting the alarm again with an equal PendingIntent replaces the old one, so reconnects
        // do not stack alarms.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + GET_POWER_ON_DURATION_DELAY_MILLS,
                GET_POWER_ON_DURATION_INTERVAL_MILLS, getPowerOnDurationPendingIntent());
    }

    private void stopGetPowerOnDurationAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getPowerOnDurationPendingIntent());
    }

    private void sendUserInfo() {
        // Does nothing unless connected; sends the user info stored in UserInfoDB, or a default
        // record when none is stored, each marked SendUserInfo before being turned into bytes.
        if (healthManager.getConnectionState() == ConnectionState.STATE_CONNECTED) {
            FD010UserInfoData info = UserInfoDB.getInstance().queryData();
            if (info != null) { // DB exist
                info.setCommandType(FD010UserInfoData.CommandType.SendUserInfo);
                healthManager.sendCommand(info.getBytes());
            } else {
                FD010UserInfoData userInfo = FD010UserInfoData.createDefaultUserInfoData();
                userInfo.setCommandType(FD010UserInfoData.CommandType.SendUserInfo);
                healthManager.sendCommand(userInfo.getBytes());
            }
        }
    }

    @Override
    public void onDestroy() {
        LogUtils.d(TAG, "---Service--destroy--");
        // The callback registered in onCreate is removed and the foreground notification dropped
        // before the base class finishes destruction.
        healthManager.unregister(iHealthDeviceCallback);
        removeNotification();
        super.onDestroy();
    }

}
