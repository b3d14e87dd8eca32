package com.zensatix.healthdata.provider;

/**
 * callback for low power set
 */
public interface ILowPowerSetCallback {
	/**
	 * notify result callback
	 * @param success whether setting succeeded
	 */
	void onLowPowerSetSuccess(boolean success);
}
