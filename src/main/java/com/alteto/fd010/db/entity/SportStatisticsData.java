/*
 * Adds minute count and start and end times to the sport data it inherits. The start and end
 * setters return the object, so calls can be chained. The four-argument constructor derives the
 * inherited values from the step count alone.
 */
package com.alteto.fd010.db.entity;

import com.zensatix.healthdata.entity.SportData;

public class SportStatisticsData extends SportData {

    private int minutes;
    private int startTime;
    private int endTime;

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getStartTime() {
        return startTime;
    }

    /**
     * Returns this so that setEndTime can be chained onto the same call.
     */
    public SportStatisticsData setStartTime(int startTime) {
        this.startTime = startTime;
        return this;
    }

    public int getEndTime() {
        return endTime;
    }

    public SportStatisticsData setEndTime(int endTime) {
        this.endTime = endTime;
        return this;
    }

    public SportStatisticsData() {
    }

    public SportStatisticsData(int startTime, int endTime, int steps, int type) {
        // Derived from steps, with 0 as the first argument: for 1000 steps this passes 1000, (int)
        // 400.0f = 400 and 300.0f. The minutes field is not set here and stays 0.
        super(0, steps, (int) (steps * 0.4f), steps * 0.3f);
        this.startTime = startTime;
        this.endTime = endTime;
        setSportType(type);
    }
}
