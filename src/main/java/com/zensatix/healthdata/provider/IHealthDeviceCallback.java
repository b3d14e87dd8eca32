/*
 * Listener added by IHealthManager.register and removed by unregister, told of connection state
 * changes.
 */
package com.zensatix.healthdata.provider;

import com.zensatix.healthdata.entity.ConnectionState;

public interface IHealthDeviceCallback {
    /**
     * 设备连接状态变化
     * @param state 状态
     */
    void onDeviceConnectionStateChanged(ConnectionState state);
}
