/*
 * Abstract version query that must be built with a VersionType, either All or one of four single
 * components; subclasses turn it into bytes through getBytes.
 */
package com.zensatix.healthdata.entity;

/**
 * 固件升级
 */
public abstract class IGetVersionData {

    public enum VersionType {
        All, // 手环获取所有信息
        ST_Code, // 获取软件固件版本
        ST_Resource, // 获取软件资源版本
        BT, // 获取蓝牙固件版本
        Band_Hardware // 获取硬件版本
    }

    VersionType mVersionType;

    public IGetVersionData(VersionType type) {
        mVersionType = type;
    }

    public VersionType getVersionType() {
        return mVersionType;
    }

    public void setVersionType(VersionType versionType) {
        mVersionType = versionType;
    }

    public abstract byte[] getBytes();
}
