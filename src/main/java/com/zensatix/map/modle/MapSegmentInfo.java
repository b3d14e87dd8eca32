/*
 * Serializable summary of one map segment. It holds a list of PointInfo samples plus start and end
 * times, mileage, calorie, speed, an address and castSeconds, all set and read through plain
 * accessors. No field is derived from another here. Equality and hashing come only from the
 * inherited time, not from startTime or the points.
 */
package com.zensatix.map.modle;

import java.util.ArrayList;
import java.util.List;

public class MapSegmentInfo extends BaseInfo {

	private static final long serialVersionUID = 1L;
	
	private ArrayList<PointInfo> pointInfoList;

	private long startTime;
	private long endTime;
	private float mileage;
	private float calorie;
	private float speed;
	private String locAddr;
	private int castSeconds;
	
	/**
	 * Returns the stored list itself, so a caller editing it changes this segment; it is null
	 * until setPointInfoList is called.
	 */
	public List<PointInfo> getPointInfoList() {
		return pointInfoList;
	}

	public void setPointInfoList(ArrayList<PointInfo> pointInfoList) {
		this.pointInfoList = pointInfoList;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public float getMileage() {
		return mileage;
	}

	public void setMileage(float mileage) {
		this.mileage = mileage;
	}

	public float getCalorie() {
		return calorie;
	}

	public void setCalorie(float calorie) {
		this.calorie = calorie;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public String getLocAddr() {
		return locAddr;
	}

	public void setLocAddr(String locAddr) {
		this.locAddr = locAddr;
	}
	
	public int getCastSeconds() {
		return castSeconds;
	}

	public void setCastSeconds(int castSeconds) {
		this.castSeconds = castSeconds;
	}

	/**
	 * Leaves out the point list, castSeconds and the inherited fields.
	 */
	@Override
	public String toString() {
		return "MapInfo [ startTime=" + startTime + ", endTime=" + endTime + ", mileage=" + mileage
				+ ", calorie=" + calorie + ", speed=" + speed + ", locAddr="
				+ locAddr + "]";
	}

}
