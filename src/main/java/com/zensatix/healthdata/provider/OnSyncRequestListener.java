/*
 * Set via IHealthManager.setOnSyncRequestListener; called when the device asks to sync.
 */
package com.zensatix.healthdata.provider;

public interface OnSyncRequestListener {
    /**
     * 收到设备的同步请求时回调
     * @see OnSyncDataListener
     */
    void onReceivedSyncRequest();
}
