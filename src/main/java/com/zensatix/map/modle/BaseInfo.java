/*
 * Holds the BtMAC string, an int time and an upload flag for the map model classes that extend it.
 * Equality and hashing depend on time alone.
 */
package com.zensatix.map.modle;

import java.io.Serializable;

public class BaseInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	protected String BtMAC = "";
	
	
	private int time = 0;
	private boolean isisUpload = false;

	public String getBtMAC() {
		// Concatenating with an empty string returns a String even when the field is null, in
		// which case the text is "null".
		return "" + BtMAC;
	}
	public void setBtMAC(String btMAC) {
		BtMAC = btMAC;
	}
	public int getTime() {
		return time;
	}
	public void setTime(int time) {
		this.time = time;
	}
	public boolean isIsisUpload() {
		return isisUpload;
	}
	public void setIsisUpload(boolean isisUpload) {
		this.isisUpload = isisUpload;
	}

	@Override
	/**
	 * 对比数据库省略已传状态字段，只对比time
	 * @param o
	 * @return
	 */
	public boolean equals(Object o) {
		if (!(o instanceof BaseInfo)) {
			return false;
		}
		BaseInfo bandData = (BaseInfo) o;
		// Subclasses inherit this check, so a PointInfo and a MapSegmentInfo with the same time
		// compare equal.
		return bandData.getTime() == time;
	}

	@Override
	public int hashCode() {
		return Integer.valueOf(time).hashCode();
	}
	
	public String getString() {
		return "\n BaseInfo [BtMAC=" + BtMAC +", time=" + time + ", isisUpload=" + isisUpload + "]";
	}
	
	
	

}
