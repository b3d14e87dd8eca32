/*
 * Callback given to IHealthManager.getAllAlarms, which receives the alarm list read from the
 * device.
 */
package com.zensatix.healthdata.provider;

import com.zensatix.healthdata.entity.IAlarmData;

import java.util.List;

public interface OnAlarmReceiveListener {
    /**
     * 从设备收到闹钟列表后回调
     * @param alarms 闹钟列表
     */
    void onReceivedAlarms(List<IAlarmData> alarms);
}
