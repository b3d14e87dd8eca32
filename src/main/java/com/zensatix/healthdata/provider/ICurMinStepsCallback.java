package com.zensatix.healthdata.provider;

import com.zensatix.healthdata.entity.SportData;

/**
 * STEP 请求当前分钟数据回调
 */
public interface ICurMinStepsCallback {
	/**
	 * 设备返回当前分钟数据后回调
	 * @param sportData 当前分钟数据
	 */
	void onResult(SportData sportData);
}
