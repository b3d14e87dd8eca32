/*
 * One sport sample (time, steps, distance, calories, sport type and upload flag) that can pass
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must handle
 * the fields in the same order: time, sportType, upLoad as a one-element boolean array, steps,
 * distance, hCal. CREATOR routes unparcelling through that constructor.
 */
package com.zensatix.healthdata.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zensatix.healthdata.util.DateConvertUtil;

/**
 * @ClassName: SportData
 * @Description: vp运动数据类
 */
public class SportData extends BaseESSData implements Parcelable {
    private int sportType;
    private int  steps;
    private float distance;
    /**
     * 单位：kCal
     */
    private int hCal;
    public SportData() {
        super();
    }

    /**
     * cal is stored as hCal and sportType stays 0.
     */
    public SportData(int time, int steps, int cal, float distance) {
        super();
        this.time = time;
        this.steps = steps;
        this.hCal = cal;
        this.distance = distance;
    }

    /**
     * Copies time, steps, hCal and distance only, so sportType is 0 in the copy and upLoad is not
     * carried over.
     */
    public SportData(SportData sportData) {
        super();
        this.time = sportData.time;
        this.steps = sportData.steps;
        this.hCal = sportData.hCal;
        this.distance = sportData.distance;
    }

    public SportData setSteps(int step) {
        this.steps = step;
        return this;
    }

    public int getSteps() {
        return this.steps;
    }

    public SportData setHCal(int calorie) {
        this.hCal = calorie;
        return this;
    }

    public int getHCal() {
        return this.hCal;
    }

    public SportData setDistance(float distance) {
        this.distance = distance;
        return this;
    }

    public float getDistance() {
        return this.distance;
    }

    /**
     *
     * @return 1--slow; 2--quick
     */
    public int getSportType() {
        return sportType;
    }

    public void setSportType(int sportType) {
        this.sportType = sportType;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SportData--" + "time: " + DateConvertUtil.convertTimeToString((long)time * 1000, "yy/MM/dd HH:mm"))
                .append(", steps: ").append(steps)
                .append(", kCal: ").append(hCal)
                .append(", distance: ").append(distance)
                .append(", upLoad:").append(upLoad);
        return stringBuilder.toString();
    }

    /* 解析部分 */
    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(time);
        dest.writeInt(sportType);
        // Read back by readBooleanArray into a one-element array in the Parcel constructor, so the
        // array lengths on both sides must match.
        dest.writeBooleanArray(new boolean[]{this.upLoad});
        dest.writeInt(steps);
        dest.writeFloat(distance);
        dest.writeInt(hCal);
    }

    public static final Parcelable.Creator<SportData> CREATOR = new Parcelable.Creator<SportData>() {
        public SportData createFromParcel(Parcel source) {
            return new SportData(source);
        }

        public SportData[] newArray(int size) {
            return new SportData[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes, so any new field must be added at the same
     * position in both methods.
     */
    public SportData(Parcel in) {
        time = in.readInt();
        sportType = in.readInt();
        boolean[] booleanArray = new boolean[1];
        in.readBooleanArray(booleanArray);
        upLoad = booleanArray[0];
        steps = in.readInt();
        distance = in.readFloat();
        hCal = in.readInt();
    }
}
