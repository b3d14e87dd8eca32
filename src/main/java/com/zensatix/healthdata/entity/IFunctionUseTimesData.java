/*
 * Abstract usage statistic for one band function: an event code, a start and end time and a count,
 * with setters that return this for chaining. Equality and hashing use the event code alone, so a
 * set of these holds one record per function, and subclasses produce the byte form in getBytes.
 */
package com.zensatix.healthdata.entity;

import com.zensatix.healthdata.util.DateConvertUtil;

/**
 * 带有数据头的功能使用统计
 */
public abstract class IFunctionUseTimesData {
    
    /**
     * Event codes run from 0x21 (33) to 0x29 (41), one per function; setEvent accepts any byte,
     * not only these.
     */
    public static final byte EVENT_BIND = (byte)0x21;
    public static final byte EVENT_MODE_STEP = (byte)0x22; // 步行模式
    public static final byte EVENT_MODE_EXERCISE = (byte)0x23;
    public static final byte EVENT_MODE_SLEEP = (byte)0x24;
    public static final byte EVENT_NOTIFICATION = (byte)0x25;
    public static final byte EVENT_VOICE_CALENDAR = (byte)0x26; // 语音记事
    public static final byte EVENT_FIND_PHONE = (byte)0x27;
    public static final byte EVENT_PAY = (byte)0x28;
    public static final byte EVENT_ALARM = (byte)0x29; // 闹钟
    
    private byte event;
    private int startTime;
    private int endTime;
    private int count; // 次数
    
    
    public byte getEvent() {
        return event;
    }
    public IFunctionUseTimesData setEvent(byte event) {
        this.event = event;
        return this;
    }
    public int getCount() {
        return count;
    }
    public int getStartTime() {
        return startTime;
    }
    public IFunctionUseTimesData setStartTime(int startTime) {
        this.startTime = startTime;
        return this;
    }
    public int getEndTime() {
        return endTime;
    }
    public IFunctionUseTimesData setEndTime(int endTime) {
        this.endTime = endTime;
        return this;
    }
    public IFunctionUseTimesData setCount(int count) {
        this.count = count;
        return this;
    }
    
    /**
     * Records are equal when their event codes match, so a set keeps one entry per function no
     * matter what the counts or times are. Null or another type is not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IFunctionUseTimesData)) {
            return false;
        }
        IFunctionUseTimesData functionUseTimesData = (IFunctionUseTimesData)o;
        return (functionUseTimesData.getEvent() == this.event);
    }
    
    @Override
    public int hashCode() {
        // The byte widens to int with its value as hash, so EVENT_BIND hashes to 33, matching
        // equals on the event.
        return Integer.valueOf(this.event).hashCode();
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Each time is cast to long before the multiply by 1000, so large int values do not
        // overflow before DateConvertUtil formats them as yy/MM/dd HH:mm:ss.
        sb.append("FunctionUseTimesData--")
            .append("event:").append(event)
            .append(", startTime:").append(DateConvertUtil.convertTimeToString((long)startTime * 1000, "yy/MM/dd HH:mm:ss"))
            .append(", endTime:").append(DateConvertUtil.convertTimeToString((long)endTime * 1000, "yy/MM/dd HH:mm:ss"))
            .append(", count:").append(count).append("\n");
        return sb.toString();
    }
    
    public abstract byte[] getBytes();
}
