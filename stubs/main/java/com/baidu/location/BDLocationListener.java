package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener: receives each location LocationClient hands on.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
