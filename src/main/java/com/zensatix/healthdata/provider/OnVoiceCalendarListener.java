/*
 * Set via IHealthManager.setOnVoiceCalendarListener to receive dictated calendar entries from the
 * device.
 */
package com.zensatix.healthdata.provider;

import com.zensatix.healthdata.entity.ICalendarData;

public interface OnVoiceCalendarListener {
	/**
	 * 收到听写日历回调
	 * @param bean 日历数据
	 */
	void onReceivedVoiceCalendar(ICalendarData bean);
}
