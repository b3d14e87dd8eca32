/*
 * Abstract sleep goal: bedtime and get-up time as hour and minute bytes, an auto-sleep switch and
 * a command kind that starts as TypeSend. The range-checked setters map out-of-range hours and
 * bedtime minutes to 0, while the five-argument constructor stores its values as given, so only
 * the setters enforce the ranges. Subclasses provide the byte form in getBytes.
 */
package com.zensatix.healthdata.entity;

/**
 * 睡眠目标的结构体
 */
public abstract class IGoalSleepData {

    private byte sleepHour;
    private byte sleepMinute;
    private byte getUpHour;
    private byte getUpMinute;
    private CommandType mCommandType = CommandType.TypeSend;
    /** 自动睡眠开关  0:关 1:开*/
    byte mAutoSleepSwitch;

    /** 自动睡眠开 */
    public static final byte AUTO_SLEEP_SWITCH_ON = 1;
    /** 自动睡眠关 */
    public static final byte AUTO_SLEEP_SWITCH_OFF = 0;


    /**
     * Leaves all times and the switch at 0 and the command at TypeSend.
     */
    public IGoalSleepData() {
    }

    public IGoalSleepData(byte sleepHour, byte sleepMinute, byte getUpHour, byte getUpMinute, byte autoSleepSwitch) {
        this.sleepHour = sleepHour;
        this.sleepMinute = sleepMinute;
        this.getUpHour = getUpHour;
        this.getUpMinute = getUpMinute;
        this.mAutoSleepSwitch = autoSleepSwitch;
    }

    public byte getSleepHour() {
        return this.sleepHour;
    }

    public void setSleepHour(byte SleepHour) {
        // Accepts 0 to 23; anything else, such as 24 or -5, is stored as 0.
        if (SleepHour < 24 && SleepHour >= 0) {
            this.sleepHour = SleepHour;
        } else {
            this.sleepHour = 0;
        }
    }

    public byte getSleepMinute() {
        return this.sleepMinute;
    }

    public void setSleepMinute(byte SleepMinute) {
        // Accepts 0 to 59; 60 or a negative value becomes 0.
        if (SleepMinute < 60 && SleepMinute >= 0) {
            this.sleepMinute = SleepMinute;
        } else {
            this.sleepMinute = 0;
        }
    }

    public byte getGetUpHour() {
        return this.getUpHour;
    }

    public void setGetUpHour(byte getUpHour) {

        if (getUpHour < 24 && getUpHour >= 0) {
            this.getUpHour = getUpHour;
        } else {
            this.getUpHour = 0;
        }
    }

    public byte getGetUpMinute() {
        return this.getUpMinute;
    }

    public void setGetUpMinute(byte getUpMinute) {

        if (getUpMinute < 60 && getUpMinute >= 0) {
            this.getUpMinute = getUpMinute;
        }
    }

    /**
     * 设置自动睡眠开关
     */
    public void setAutoSleepSwitch(byte sleepSwitch) {
        mAutoSleepSwitch = sleepSwitch;
    }

    /**
     * 获取自动睡眠开关
     */
    public byte getAutoSleepSwitch(){
        return mAutoSleepSwitch;
    }

    public CommandType getCommandType() {
        return mCommandType;
    }

    public void setCommandType(CommandType commandType) {
        this.mCommandType = commandType;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The space flag in % 2d puts a space before every hour, so 7:30 prints as " 7:30" and
        // 23:05 as " 23:05", while %02d pads minutes to two digits.
        sb.append("IGoalSleepData")
                .append("--")
                .append("sleepTime:").append(String.format("% 2d", sleepHour)).append(":").append(String.format("%02d", sleepMinute))
                .append(", getUpTime:").append(String.format("% 2d", getUpHour)).append(":").append(String.format("%02d", getUpMinute))
                .append(", mAutoSleepSwitch:").append(mAutoSleepSwitch);
        return sb.toString();
    }

    public abstract byte[] getBytes();
}
