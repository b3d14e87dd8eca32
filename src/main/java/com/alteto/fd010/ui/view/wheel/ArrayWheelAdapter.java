/*
 * Serves a WheelAdapter from a fixed array, turning each element into text with toString.
 */
package com.alteto.fd010.ui.view.wheel;

/**
 * 以数组为数据的滚轮适配器
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		// An out-of-range index or a null element gives null, and WheelView skips drawing a null.
		if (index >= 0 && index < items.length && items[index] != null) {
			return items[index].toString();
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		// Stays -1 when the array is empty or every element is null.
		int max = -1;
		for (T item : items) {
			if (item != null && item.toString().length() > max) {
				max = item.toString().length();
			}
		}
		return max;
	}
}
