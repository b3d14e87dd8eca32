/*
 * Abstract task entry with a source flag, a time and a title; setters return this for chaining and
 * subclasses supply the byte form in getBytes.
 */
package com.zensatix.healthdata.entity;

import com.zensatix.healthdata.util.DateConvertUtil;

/**
 * 任务结构体
 */
public abstract class ICalendarData {

    public static final int FROM_PHONE = 0;
    public static final int FROM_PC = 1;
    
    /**
     * Defaults to FROM_PHONE; setFlag stores any int without checking.
     */
    private int flag = FROM_PHONE; // 0:phone 1:pc
    private int time;
    private String title;
    
    public int getFlag() {
        return flag;
    }
    public ICalendarData setFlag(int mFlag) {
        this.flag = mFlag;
        return this;
    }
    public int getTime() {
        return time;
    }
    
    public ICalendarData setTime(int mTime) {
        this.time = mTime;
        return this;
    }
    
    public String getTitle() {
        return title;
    }
    
    public ICalendarData setTitle(String mTitle) {
        this.title = mTitle;
        return this;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The int time is scaled by 1000 before formatting; casting to long first keeps any time
        // above 2,147,483 from overflowing int, e.g. 1,500,000,000 becomes 1,500,000,000,000.
        sb.append("CalendarData--")
            .append("flag:").append(flag)
            .append(", time:").append(DateConvertUtil.convertTimeToString(((long)time) * 1000 /* intTime--->longTime*/ , "MM/dd HH:mm"))
            .append(", title:").append(title).append("\n");
        return sb.toString();
    }
    
    public abstract byte[] getBytes();
}
