package com.zensatix.healthdata.entity;

/**
 * 通知提醒数据
 */
public abstract class INoticeData {
}
