/*
 * One sleep sample: a time in seconds and upLoad, both used here but declared outside this class,
 * plus a sleep stage code (deep 1, light 2, awake 3). It has a chainable setter and a toString for
 * logging.
 */
package com.zensatix.healthdata.entity;

import com.zensatix.healthdata.util.DateConvertUtil;

/**
 * @ClassName: SleepData
 * @Description:  vp睡眠数据类
 */
public class SleepData extends BaseESSData {
    public static final int SLEEP_TYPE_DEEP = 1, SLEEP_TYPE_LIGHT = 2, SLEEP_TYPE_AWAKE = 3;
    private int sleepType;

    public SleepData() {
    }

    /**
     * toString multiplies timestampSec by 1000 before formatting it as yy/MM/dd HH:mm.
     */
    public SleepData(int timestampSec, int sleepType) {
        this.time = timestampSec;
        this.sleepType= sleepType;
    }


    public int getSleepType() {
        return this.sleepType;
    }

    public SleepData setSleepType(int sleepType) {
        this.sleepType = sleepType;
        return this;
    }

    @Override
    public String toString() {
        return "SleepData--"
                + "time: " + DateConvertUtil.convertTimeToString((long)time * 1000, "yy/MM/dd HH:mm")
                + ", sleepType: " + sleepType
                + ", upLoad:" + upLoad;
    }
}
