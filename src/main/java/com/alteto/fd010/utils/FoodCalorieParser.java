/*
 * Turns a calorie amount into a localized sentence that compares it to a portion of food. It fills
 * one shared format resource with a count and a food name. The method walks thresholds in
 * ascending order, and the first bound the value does not exceed picks the pair. Zero uses its own
 * note resource instead.
 */
package com.alteto.fd010.utils;

import android.content.Context;

import com.alteto.fd010.R;

public class FoodCalorieParser {

	/**
	 * 将卡路里转换成食物计量。
	 * */
	public static String convertCalorieToFood(Context mCxt, float calories) {
		// The empty default is always replaced, because every branch below assigns tips.
		String tips = "";
		if (calories == 0) {
			tips = mCxt.getString(R.string.main_sport_quality_note);
		} else if (calories <= 10.0) {
			tips = String.format(
					mCxt.getString(R.string.main_sport_quality_to_food), 1,
					mCxt.getString(R.string.food_strawberry));
		} else if (calories <= 20.0) {
			tips = String.format(
					mCxt.getString(R.string.main_sport_quality_to_food), 2,
					mCxt.getString(R.string.food_strawberry));
		} else if (calories <= 40.0) {
			tips = String.format(
					mCxt.getString(R.string.main_sport_quality_to_food), 1,
					mCxt.getString(R.string.food_cucumber));
		} else if (calories <= 60.0) {
			tips = String.format(
					mCxt.getString(R.string.main_sport_quality_to_food), 2,
					mCxt.getString(R.string.food_cucumber));
		} else if (calories <= 80.0) {
			tips = String.format(
					mCxt.getString(R.string.main_sport_quality_to_food), 2,
					mCxt.getString(R.string.food_bean_milk));
		} else if (calories <= 100.0) {
			tips = String.format(
					mCxt.getString(R.string.main_sport_quality_to_food), 1,
					mCxt.getString(R.string.food_egg));
		} else if (calories <= 150.0) {
			tips = String.format(
					mCxt.getString(R.string.main_sport_quality_to_food), 2,
					mCxt.getString(R.string.food_ice_creams));
		} else if (calories <= 200.0) {
			tips = String.format(
					mCxt.getString(R.string.main_sport_quality_to_food), 1,
					mCxt.getString(R.string.food_drumstick));
		} else if (calories <= 250.0) {
			tips = String.format(
					mCxt.getString(R.string.main_sport_quality_to_food), 1,
					mCxt.getString(R.string.food_rice));
		} else if (calories <= 300.0) {
			tips = String.format(
					mCxt.getString(R.string.main_sport_quality_to_food), 2,
					mCxt.getString(R.string.food_maizes));
		} else if (calories <= 350.0) {
			tips = String.format(
					mCxt.getString(R.string.main_sport_quality_to_food), 3,
					mCxt.getString(R.string.food_bananas));
		} else if (calories <= 400.0) {
			tips = String.format(
					mCxt.getString(R.string.main_sport_quality_to_food), 2,
					mCxt.getString(R.string.food_drumstick));
		} else if (calories <= 450.0) {
			tips = String.format(
					mCxt.getString(R.string.main_sport_quality_to_food), 4,
					mCxt.getString(R.string.food_milk));
		} else if (calories <= 600.0) {
			tips = String.format(
					mCxt.getString(R.string.main_sport_quality_to_food), 1,
					mCxt.getString(R.string.food_chicken_rools));
		} else if (calories <= 807.0) {
			tips = String.format(
					mCxt.getString(R.string.main_sport_quality_to_food), 100,
					mCxt.getString(R.string.food_grams));
		} else {
			// Above 807 the count is the calories divided by 100, truncated toward zero, paired
			// with eggs. For example, 1250 gives 12.
			int times = (int) (calories / 100f);
			tips = String.format(mCxt.getString(R.string.main_sport_quality_to_food), times, mCxt.getString(R.string.food_egg));
		}
		return tips;
	}
}
