/*
 * Fills a year wheel and a month wheel and reads the chosen pair back as text. initDateTimePicker
 * must run before getYear, getMonth or getValueString, since it builds the arrays and adapters
 * they read.
 */
package com.alteto.fd010.ui.view.wheel;

import android.view.View;

import com.gallavik.basecomm.util.LogUtils;

import java.util.Calendar;
import java.util.Locale;

public class WheelBirthPicker implements IWheelPicker {
	String[] year = new String[150];
	String[] month = new String[12];
	final int HUNDRED_START_NUMBER = 0;
	final int TEN_START_NUMBER = 3;
	final int UNITS_START_NUMBER = 0;
	private WheelView vw_year;
	private WheelView vw_month;
	private ArrayWheelAdapter<String> yearAdapter;
	private ArrayWheelAdapter<String> monthAdapter;
	private View view;
    private int label = 0;

	public WheelBirthPicker(int label, WheelView vw_year, WheelView vw_month) {
		this.vw_year = vw_year;
		this.vw_month = vw_month;
		this.label = label;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public void initDateTimePicker(int numberYear, int numberMonth) {
		Calendar ca = Calendar.getInstance();
		int currentYear = ca.get(Calendar.YEAR);
		for (int i = 0; i < year.length; i++) {
			// For current year Y, year[0] is Y - 150 and year[149] is Y - 1.
			year[i] = currentYear - (year.length - i) + "";
		}
		for (int i = 0; i < 12; i++) {
			month[i] = String.format("%02d", i + 1);
		}

		yearAdapter = new ArrayWheelAdapter<String>(year);
		monthAdapter = new ArrayWheelAdapter<String>(month);

		vw_year.setLinePaddingRightEnable(false);
		vw_month.setLinePaddingLeftEnable(false);
		vw_year.TEXT_SIZE = 30;
		setVisibleItems(5);

		vw_year.setAdapter(yearAdapter);
		vw_month.setAdapter(monthAdapter);

		vw_year.setCyclic(true);
		// With numberYear = Y - 30 the index is 150 - 30 = 120, and year[120] is Y - 30;
		// numberYear from Y - 150 to Y - 1 gives an index from 0 to 149.
		vw_year.setCurrentItem(year.length - (currentYear - numberYear));

		vw_month.setCyclic(true);
		// The month wheel index is zero-based, so month 1 is index 0 and shows "01".
		vw_month.setCurrentItem(numberMonth - 1);
	}

	public int getYear() {
		return Integer.valueOf(year[vw_year.getCurrentItem()]);
	}

	public int getMonth() {
		return vw_month.getCurrentItem() + 1;
	}

	/**
	 * 设置年月滚轮显示的条目数
	 *
	 * @param num
	 *            条目数量
	 */
	public void setVisibleItems(int num) {
		vw_year.setVisibleItems(num);
		vw_month.setVisibleItems(num);
	}

	@Override
	public String getValueString() {
		LogUtils.i("getValueString", "year:" + getYear() + ", month:" + getMonth());
		// The month is padded to two digits, so month 3 is written as 03 after the slash.
		return String.format(Locale.getDefault(), "%d/%02d", getYear(), getMonth());
	}


	@Override
	public int getLabel() {
		return label;
	}

}
