package com.zensatix.healthdata.provider;

import android.bluetooth.BluetoothDevice;

import com.zensatix.healthdata.entity.ConnectionState;
import com.zensatix.healthdata.entity.DeviceInfo;
import com.zensatix.healthdata.entity.IBindData;
import com.zensatix.healthdata.message.IMessage;

import java.util.List;

/**
 * Single entry point for talking to the device. Callbacks are passed per request, while listeners
 * are set once and replaced by the next setter call.
 */
public interface IHealthManager {
    /**
     * 获取当前已连接的设备
     * @return 返回设备
     */
    BluetoothDevice getConnectedDevice();

    /**
     * 获取当前的连接状态
     * @return 连接状态
     */
    ConnectionState getConnectionState();

    /**
     * 注册连接状态回调监听器
     * @param callback 回调
     */
    void register(IHealthDeviceCallback callback);

    /**
     * 注销连接状态回调监听器
     * @param callback 回调
     */
    void unregister(IHealthDeviceCallback callback);

    /**
     * 发送指令到设备
     * @param command 指令
     */
    void sendCommand(int[] command);

    /**
     * 发送指令到设备
     * @param command 指令
     */
    void sendCommand(byte[] command);

    /**
     * 发送指令到设备
     * @param command 指令
     * @param callback 指令执行回调
     */
    void sendCommand(byte[] command, ISendCallback callback);

    /**
     * 发送消息到设备
     * @param message IMessage对象
     */
    void sendCommand(IMessage message);

    /**
     * 发送消息到设备
     * @param messages IMessage列表
     */
    void sendCommand(List<IMessage> messages);
    
    /**
     * 指定连接设备
     * @param device 要连接的设备
     */
    void connect(BluetoothDevice device);

    /**
     * 断开设备连接
     */
    void disconnect();

    /**
     * 销毁实例
     */
    void onDestroy();
    
    /**
     * 绑定用户到设备
     * @param userBean 绑定数据
     * @param listener 绑定回调
     */
    void bindUser(IBindData userBean, OnBindListener listener);

    /**
     * unbind from device
     * @param listener 解绑回调
     */
    void unBindUser(OnBindListener listener);

    /**
     * 从设备获取RSSI（蓝牙信号强度）
     */
    void getRssiFromDevice(IRSSICallBack callBack);

    /**
     * 获取设备当前分钟数据
     * @param callback 当前分钟数据回调
     */
    void getCurrentMinuteSteps(ICurMinStepsCallback callback);

    /**
     * 获取设备电量
     * @param callback 设备电量回调
     */
    void getDevicePower(IDevicePowerCallBack callback);

    /**
     * 获取蓝牙版本
     * @param callback 版本回调
     */
    void getDeviceBtVersion(IDeviceBtVersionCallback callback);

    /**
     * get device st code version
     * @param callback version callback
     */
    void getDeviceStCodeVersion(IDeviceStCodeVersionCallback callback);

    /**
     * 获取设备所有版本
     * @param callback 版本回调
     */
    void getDeviceAllVersion(IDeviceAllVersionCallback callback);

    /**
     * 获取总步数
     */
    void getTotalSteps(ITotalStepsCallback callback);

    /**
     * get power on duration
     * @param callback duration callback
     */
    void getPowerOnDuration(IPowerOnDurationCallback callback);

    /**
     * 获取设备的闹钟列表
     * @param listener 闹钟列表回调
     */
    void getAllAlarms(OnAlarmReceiveListener listener);

    /**
     * 设置同步数据监听器
     * @param listener 同步数据监听器
     */
    void setOnSyncDataListener(OnSyncDataListener listener);

    /**
     * 设置响应手表同步数据回调
     * @param requestListener 同步请求监听器
     */
    void setOnSyncRequestListener(OnSyncRequestListener requestListener);

    /**
     * 启动同步数据
     */
    void startSyncData();

    /**
     * 停止同步数据
     */
    void stopSyncData();

    /**
     * set ble error callback
     */
    void setBleErrorCallback(IBleErrorCallback bleErrorCallback);

    /**
     * 获取设备返回的设备信息
     * @return 设备信息
     */
    DeviceInfo getDeviceInfo();

    /**
     * 设置听写日历回调监听器
     * @param listener 监听器
     */
    void setOnVoiceCalendarListener(OnVoiceCalendarListener listener);

    /**
     * 设置低功耗模式状态回调
     * @param callback 低功耗设置回调
     */
    void setLowPowerSetCallback(ILowPowerSetCallback callback);
}
