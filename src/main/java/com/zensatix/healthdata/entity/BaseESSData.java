/*
 * Base record holding an upload flag and a time; setters return this so calls can be chained.
 */
package com.zensatix.healthdata.entity;

/**
 * 所有BandData的基类
 */
public class BaseESSData {
	/**是否已经上传完成*/
	protected boolean upLoad = false;	
	/**锁定时间，防重复*/
	protected int time;

	public boolean isUpLoad() {
		return upLoad;
	}

	public BaseESSData setUpLoad(boolean upLoad) {
		this.upLoad = upLoad;
		return this;
	}

	public BaseESSData setTime(int time) {
		this.time = time;
		return this;
	}

	public int getTime() {
		return time;
	}

	@Override
	public int hashCode() {
		// An Integer's hash is its value, so records with equal times, which equals treats as the
		// same, get equal hashes.
		return Integer.valueOf(this.time).hashCode();
	}

	@Override
	public boolean equals(Object o) {
		// Compares only by time; null or another type is not equal.
		if (!(o instanceof BaseESSData)) {
			return false;
		}
		BaseESSData bandData = (BaseESSData) o;
		return bandData.getTime() == this.time;
	}

}
