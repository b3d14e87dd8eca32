/*
 * Describes one alarm as byte-sized fields plus an interval, an optional notification text, a
 * source flag and a smart-reminder switch, and moves it between Android components as a
 * Parcelable. writeToParcel and CREATOR.createFromParcel form a pair that must write and read the
 * same nine fields in the same order. Alarms are identified by id alone through equals and
 * hashCode, and an AlarmOperateType tag, Invalid until set, marks the alarm for a get, send or
 * delete operation.
 */
package com.zensatix.healthdata.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 闹钟
 */
public class IAlarmData implements Parcelable {

    /** 智能提醒开 */
    public static final int SWITCH_ON = 1;
    /** 智能提醒关 */
    public static final int SWITCH_OFF = 0;
    /** 设备来自手机 */
    public static final byte FROM_MOBILE = 0;
    /** 设备来自pc */
    public static final byte FROM_PC = 1;

    /**
     * Invalid is the default for a fresh alarm until a caller picks one of the three operations.
     */
    public enum AlarmOperateType {
        GetAlarm, SendAlarm, DeleteAlarm, Invalid;
    }

    byte mId;
    byte mHour;
    byte mMinute;
    byte mDaysOfWeek;
    byte mAlarmSwitch;
    int mIntervalTime;
    String mNotification;
    /**
     * Holds FROM_MOBILE or FROM_PC; no check limits it to those two.
     */
    byte mFromDevice;
    /** 智能提醒开关  1:开 0:关*/
    byte mIntelligentRemindSwitch;

    AlarmOperateType mAlarmOperateType = AlarmOperateType.Invalid;

    /**
     * Leaves every field at its default: numbers 0, notification null and operate type Invalid;
     * createFromParcel starts from this before filling fields.
     */
    public IAlarmData() {
        
    }
    /**
     * Sets seven fields; the notification stays null, the smart-reminder switch 0 and the operate
     * type Invalid.
     */
    public IAlarmData(byte id, byte hour, byte minute, byte daysOfWeek, byte alarmSwitch,
            int intervalTime, byte fromDevice) {

        this.mId = id;
        this.mHour = hour;
        this.mMinute = minute;
        this.mDaysOfWeek = daysOfWeek;
        this.mAlarmSwitch = alarmSwitch;
        this.mIntervalTime = intervalTime;
        this.mFromDevice = fromDevice;
    }

    public AlarmOperateType getAlarmOperateType() {
        return mAlarmOperateType;
    }

    public void setAlarmOperateType(AlarmOperateType alarmOperateType) {
        this.mAlarmOperateType = alarmOperateType;
    }

    public void setId(byte id) {
        this.mId = id;
    }

    public byte getId() {
        return mId;
    }

    public void setDaysOfWeek(byte daysOfWeek) {
        this.mDaysOfWeek = daysOfWeek;
    }

    public byte getDaysOfWeek() {
        return mDaysOfWeek;
    }

    public void setAlarmSwitch(byte alarmSwitch) {
        this.mAlarmSwitch = alarmSwitch;
    }

    public byte getAlarmSwitch() {
        return mAlarmSwitch;
    }

    public void setIntervalTime(int intervalTime) {
        this.mIntervalTime = intervalTime;
    }

    public int getIntervalTime() {
        return mIntervalTime;
    }

    public byte getHour() {
        return mHour;
    }

    public void setHour(byte hour) {
        this.mHour = hour;
    }

    public byte getMinute() {
        return mMinute;
    }

    public void setMinute(byte minute) {
        this.mMinute = minute;
    }

    public String getNotification() {
        return mNotification;
    }

    public void setNotification(String notification) {
        this.mNotification = notification;
    }

    public byte getFromDevice() {
        return mFromDevice;
    }

    public void setFromDevice(byte fromDevice) {
        this.mFromDevice = fromDevice;
    }

    public byte getIntelligentRemindSwitch() {
        return mIntelligentRemindSwitch;
    }

    public void setIntelligentRemindSwitch(byte intelligentRemindSwitch) {
        this.mIntelligentRemindSwitch = intelligentRemindSwitch;
    }

    /**
     * Alarms count as equal when their ids match, so a set holds at most one alarm per id. Null or
     * another type is not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IAlarmData)) {
            return false;
        }
        IAlarmData alarmData = (IAlarmData) o;
        return (alarmData.getId() == this.mId);
    }

    @Override
    public int hashCode() {
        // The byte id widens to int, whose hash is its value, so id 5 hashes to 5 and id -1 to -1,
        // matching equals.
        return Integer.valueOf(this.mId).hashCode();
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("IAlarmData [mId=");
        stringBuilder.append(mId);
        stringBuilder.append(", mHour=");
        stringBuilder.append(mHour);
        stringBuilder.append(", mMinute=");
        stringBuilder.append(mMinute);
        stringBuilder.append(", mDaysOfWeek=");
        stringBuilder.append(mDaysOfWeek);
        stringBuilder.append(", mAlarmSwitch=");
        stringBuilder.append(mAlarmSwitch);
        stringBuilder.append(", mIntervalTime=");
        stringBuilder.append(mIntervalTime);
        stringBuilder.append(", mNotification=");
        stringBuilder.append(mNotification);
        stringBuilder.append(", mFromDevice=");
        stringBuilder.append(mFromDevice);
        stringBuilder.append(", mIntelligentRemindSwitch=");
        stringBuilder.append(mIntelligentRemindSwitch);
        stringBuilder.append(", mAlarmOperateType=");
        stringBuilder.append(mAlarmOperateType);
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    public byte[] getBytes() {
        return null;
    }
    
    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes one byte each for id, hour, minute, days and switch, then the interval int, the
        // notification string, which may be null, and the last two bytes; adding a field means
        // adding it at the same place in createFromParcel.
        dest.writeByte(mId);
        dest.writeByte(mHour);
        dest.writeByte(mMinute);
        dest.writeByte(mDaysOfWeek);
        dest.writeByte(mAlarmSwitch);
        dest.writeInt(mIntervalTime);
        dest.writeString(mNotification);
        dest.writeByte(mFromDevice);
        dest.writeByte(mIntelligentRemindSwitch);
    }
    
    
    /**
     * The Parcelable contract requires a public static field named CREATOR, so the name must stay
     * as is.
     */
    public static final Parcelable.Creator<IAlarmData> CREATOR = new Parcelable.Creator<IAlarmData>() {

        @Override
        public IAlarmData createFromParcel(Parcel source) {
            // Reads in exactly the write order; a mismatch would shift every later value into the
            // wrong field.
            IAlarmData alarm = new IAlarmData();
            alarm.mId = source.readByte();
            alarm.mHour = source.readByte();
            alarm.mMinute = source.readByte();
            alarm.mDaysOfWeek = source.readByte();
            alarm.mAlarmSwitch = source.readByte();
            alarm.mIntervalTime = source.readInt();
            alarm.mNotification = source.readString();
            alarm.mFromDevice = source.readByte();
            alarm.mIntelligentRemindSwitch = source.readByte();
            return alarm;
        }

        @Override
        public IAlarmData[] newArray(int size) {
            // Returns an array of nulls of the given size for the parcel framework to fill.
            return new IAlarmData[size];
        }
    };

}
