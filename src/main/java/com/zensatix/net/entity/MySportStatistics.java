/*
 * Holds eight sport-statistics values. They are set through one all-values constructor or through
 * individual setters and are printed as labelled pairs.
 */
package com.zensatix.net.entity;

public class MySportStatistics {

	private int aerobic;// 有氧时间占比
	private int anaerobic;// 非有氧时间占比
	private float aerobic_calories;// 有氧能量消耗占比
	private float anaerobic_calories;// 非有氧能量消耗占比
	private float distance;// 运动距离
	private int duration;// 运动时长
	private int reached;// 运动目标达成率
	private int datetime;// 日期

	@Override
	public String toString() {

		// Floats print with a decimal point, so distance 3 shows as distance:3.0 while duration 3
		// shows as duration:3.
		StringBuilder builder = new StringBuilder();
		builder.append("aerobic:").append(aerobic);
		builder.append(", anaerobic:").append(anaerobic);
		builder.append(", aerobic_calories:").append(aerobic_calories);
		builder.append(", anaerobic_calories:").append(anaerobic_calories);
		builder.append(", distance:").append(distance);
		builder.append(", duration:").append(duration);
		builder.append(", reached:").append(reached);
		builder.append(", datetime:").append(datetime);

		return builder.toString();

	}

	/**
	 * Parameter order matches field order, which is not the order of
	 * PARAMS_SUBMIT_SPORT_STATISTICS: that array puts total first and calories between
	 * anaerobic_calories and distance.
	 */
	public MySportStatistics(int aerobic, int anaerobic, float aerobic_calories,
			float anaerobic_calories, float distance, int duration,
			int reached, int datetime) {
		super();
		this.aerobic = aerobic;
		this.anaerobic = anaerobic;
		this.aerobic_calories = aerobic_calories;
		this.anaerobic_calories = anaerobic_calories;
		this.distance = distance;
		this.duration = duration;
		this.reached = reached;
		this.datetime = datetime;
	}

	public int getAerobic() {
		return aerobic;
	}

	public void setAerobic(int aerobic) {
		this.aerobic = aerobic;
	}

	public int getAnaerobic() {
		return anaerobic;
	}

	public void setAnaerobic(int anaerobic) {
		this.anaerobic = anaerobic;
	}

	public float getAerobic_calories() {
		return aerobic_calories;
	}

	/**
	 * Takes an int that widens to the float field, so a fractional value such as 12.5 can only be
	 * set through the constructor.
	 */
	public void setAerobic_calories(int aerobic_calories) {
		this.aerobic_calories = aerobic_calories;
	}

	public float getAnaerobic_calories() {
		return anaerobic_calories;
	}

	/**
	 * Takes an int that widens to the float field, as setAerobic_calories does.
	 */
	public void setAnaerobic_calories(int anaerobic_calories) {
		this.anaerobic_calories = anaerobic_calories;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getReached() {
		return reached;
	}

	public void setReached(int reached) {
		this.reached = reached;
	}

	public int getDatetime() {
		return datetime;
	}

	public void setDatetime(int datetime) {
		this.datetime = datetime;
	}

}
