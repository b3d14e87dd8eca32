/*
 * Base for anti-loss reminder data, holding one status (on, triggered or off) given at
 * construction and changeable through setType. Subclasses encode it through getBytes.
 */
package com.zensatix.healthdata.entity;

/**
 * @ClassName: ILostRemindData
 * @Description: 防丢数据基类
 */

public abstract class ILostRemindData {
    public enum LostStatusType {
        LOST_ON, // 开启
        LOST_HAPPENT,
        LOST_OFF
    }
    LostStatusType lostStatusType;

    /**
     *通过构造函数设置目前的防丢状态
     * @param lostStatusType
     */
    public ILostRemindData(LostStatusType lostStatusType) {
        this.lostStatusType = lostStatusType;
    }

    /**
     * 设置防丢状态
     * @param lostStatusType
     */
    public void setType(LostStatusType lostStatusType) {
        this.lostStatusType = lostStatusType;
    }

    public LostStatusType getType() {
        return lostStatusType;
    }


    public abstract byte[] getBytes();
}
