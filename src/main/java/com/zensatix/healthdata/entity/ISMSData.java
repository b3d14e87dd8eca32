package com.zensatix.healthdata.entity;

/**
 * 短信提醒数据
 */
public abstract class ISMSData {
}
