package com.alteto.fd010.ui.view.wheel;

/**
 * 滚轮选择器接口
 */
public interface IWheelPicker {

	/**
	 * 获取选择的值
	 * 
	 * @return
	 */
	public String getValueString();

	/**
	 * 获取滚轮选择的label，用于滚轮选择器多滚轮值改变监听区分不同的滚轮
	 *
	 * @return
	 */
	public int getLabel();
}
