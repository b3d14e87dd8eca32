package com.zensatix.healthdata.provider;

/**
 * 与设备通讯出错回调
 */
public interface IBleErrorCallback {
    /**
     * 与设备通讯时出错回调
     * @param errorCode 错误码
     */
    void onError(int errorCode);
}
