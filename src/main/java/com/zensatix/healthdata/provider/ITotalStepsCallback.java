package com.zensatix.healthdata.provider;

/**
 * STEP 请求总步数回调
 */
public interface ITotalStepsCallback {
	/**
	 * 设备返回总数据后回调
	 * @param totalSteps 总步数
	 */
	void onResult(int totalSteps);
}
