package com.zensatix.net.entity;

/**
 * 闹钟设置项（MySettingInfo 的列表元素）
 */
public class MyAlarm {
}
