package com.zensatix.healthdata.provider;

/**
 * callback to get power on duration
 */
public interface IPowerOnDurationCallback {
	
	/**
	 * notify this call back to result
	 * @param powerOnDurationTime power on duration time
	 */
	void onResult(int powerOnDurationTime);
}
