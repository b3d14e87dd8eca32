package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's initializer: the stand-in map needs no engine, key or network,
 * so there is nothing to set up.
 */
public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
