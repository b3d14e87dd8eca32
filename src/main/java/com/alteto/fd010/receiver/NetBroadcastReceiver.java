/*
 * Whenever it receives a broadcast, uploads sport detail data and sport statistics through
 * UploadUtil if the network is reachable. sendDelayNetChangedAlarm schedules the same connectivity
 * broadcast ten seconds later through AlarmManager, so a delayed retry takes the same path as a
 * real network change.
 */
package com.alteto.fd010.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.alteto.fd010.utils.UploadUtil;
import com.gallavik.basecomm.util.LogUtils;
import com.zensatix.net.util.NetWorkUtils;

/**
 * 网络变化: 有网时上传运动详情和统计
 */
public class NetBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "NetBroadcastReceiver";

    /**
     * Ten seconds, in milliseconds.
     */
    private static final long DELAY_MILLIS = 10 * 1000;

    /**
     * 延时发出一次网络变化，到时与网络恢复时一样处理
     */
    public static void sendDelayNetChangedAlarm(Context context) {
        Intent intent = new Intent(context, NetBroadcastReceiver.class);
        intent.setAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Request code 0 and an identical intent select the same PendingIntent each time, so a new
        // call replaces a pending alarm rather than adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device; a sleeping device gets the broadcast when it next wakes.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + DELAY_MILLIS, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is not checked, so the delayed alarm and a real connectivity change are
        // handled the same way.
        boolean available = NetWorkUtils.isNetworkAvailable(context);
        LogUtils.i(TAG, "onReceive: " + intent.getAction() + ", network available: " + available);
        if (available) {
            UploadUtil.uploadDetailSportDatas();
            UploadUtil.uploadStatisticsSportData();
        }
    }
}
