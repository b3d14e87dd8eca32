/*
 * Accumulates the distance and calories of a workout in one lazily created singleton.
 * isValidPoiont screens each new location against the recorded history. When a point is accepted
 * against the last one, its distance and calories are added to the running totals. getDistance,
 * getSpeed and getKcal format those totals, and clear resets them and drops the instance.
 */
package com.zensatix.map.utils;

import android.content.Context;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.zensatix.map.modle.PointInfo;
import com.gallavik.basecomm.util.LogUtils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * @Description<计算距离，速度，卡路里的工具类>
 */
public class SportValueUtils {
	private static SportValueUtils instance;
	float distance = 0.0f;
	float speed = 0.0f;
	float kcal = 0.0f;
	DecimalFormat decimalFormat = new DecimalFormat("0.00");

	private SportValueUtils() {
	}

	public static SportValueUtils getInstance() {
		if (instance == null) {
			instance = new SportValueUtils();
		}
		return instance;
	}

	public String getKcal() {
		// Each getter swaps its own pattern into the shared decimalFormat field before formatting.
		decimalFormat = new DecimalFormat("0.0");
		// An accumulated kcal of 900, for example, is shown as 0.9.
		return decimalFormat.format(kcal / 1000);
	}

	public String getSpeed(List<PointInfo> historyListPointInfo) {
		decimalFormat = new DecimalFormat("0.0");
		if (historyListPointInfo != null && historyListPointInfo.size() > 1) {
			float spanTime = historyListPointInfo.get(
					historyListPointInfo.size() - 1).getLocTime()
					- historyListPointInfo.get(0).getLocTime();
			// Average speed is the accumulated distance over the time between the first and last
			// history points; 3.6 is the m/s to km/h factor, so with seconds, 1000 m over 600
			// gives 6.0. With fewer than two points the previous speed is returned.
			speed = distance / spanTime * 3.6f;
		}
		return decimalFormat.format(speed);
	}

	private String addKcal(float distance, float speed) {
		float stepSpan = 0;
		int kcalVerStep = 0;
		// Speed selects the step length and the calories per step: e.g. 13 m at speed 5 adds 13 /
		// 0.65 × 45 = 900.
		if (speed < 6) {
			stepSpan = 0.65f;// 慢跑步长
			kcalVerStep = 45;
		} else if (speed < 10) {
			stepSpan = 0.85f;// 快跑步长
			kcalVerStep = 65;
		} else {
			stepSpan = 30f;// 运动步长
			kcalVerStep = 1;
		}
		float cal = (distance / stepSpan) * kcalVerStep;
		kcal += cal;
		return " kcal = " + kcal + " cal = " + cal + " stepSpan = " + stepSpan
				+ " kcalVerStep = " + kcalVerStep;
	}

	private String addDistanceFromLatlng(float currentDistance) {
		distance += currentDistance;
		return " distance = " + distance + " currentDistance = "
				+ currentDistance;
	}

	public String getDistance() {
		decimalFormat = new DecimalFormat("0.00");
		// Converts metres to kilometres with two decimals, e.g. 1234.5 becomes 1.23.
		return decimalFormat.format((distance / 1000f));
	}

	public boolean isValidPoiont(Context context,
			List<PointInfo> historyListPointInfo, PointInfo currentPointInfo) {

		if (historyListPointInfo == null || historyListPointInfo.size() < 1
				|| currentPointInfo == null) {
			return false;
		}
		// 当两点距离差小于3米的时候不进入算法统计
		PointInfo lastPointInfo = historyListPointInfo
				.get(historyListPointInfo.size() - 1);
		LatLng latLngLast = new LatLng(lastPointInfo.getLat(),
				lastPointInfo.getLng());
		LatLng currentLatLng = new LatLng(currentPointInfo.getLat(),
				currentPointInfo.getLng());
		float distance = (float) DistanceUtil.getDistance(latLngLast,
				currentLatLng);

		// Moves under 3 m are treated as jitter and rejected without touching the totals.
		if (distance < 3) {
			return false;
		}

		// 比较当前点和前一点的距离及时间差 速度
		long spanTime = currentPointInfo.getLocTime()
				- historyListPointInfo.get(historyListPointInfo.size() - 1)
						.getLocTime();
		LogUtils.e("TAG", "currentPointInfo.getLocTime() = "
				+ currentPointInfo.getLocTime()
				+ " historyListPointInfo.get(historyListPointInfo.size()-1).getLocTime() = "
				+ historyListPointInfo
						.get(historyListPointInfo.size() - 1).getLocTime());

		// A zero time span gives infinity, which fails the 100 test and falls through to the
		// comparison with the older point.
		float speed = (distance / spanTime) * 3.6f;
		if (speed < 100) {
			addDistanceFromLatlng(distance);
			addKcal(distance, speed);
			return true;
		} else {

			// 与倒数第二个点比较速度
			if (historyListPointInfo.size() > 1) {
				lastPointInfo = historyListPointInfo
						.get(historyListPointInfo.size() - 2);
				latLngLast = new LatLng(lastPointInfo.getLat(),
						lastPointInfo.getLng());
				currentLatLng = new LatLng(currentPointInfo.getLat(),
						currentPointInfo.getLng());
				distance = (float) DistanceUtil.getDistance(latLngLast,
						currentLatLng);

				spanTime = currentPointInfo.getLocTime()
						- historyListPointInfo
								.get(historyListPointInfo.size() - 2)
								.getLocTime();
				// Passing against the second-to-last point returns true but adds nothing to
				// distance or calories.
				if ((distance / spanTime) * 3.6f < 100) {
					return true;
				}
			}
		}
		return false;
	}
	
	public void clear(){
		distance = 0.0f;
		speed = 0.0f;
		// kcal is not reset on this object, but the next getInstance builds a new one whose totals
		// start at zero.
		instance = null;
	}
}
