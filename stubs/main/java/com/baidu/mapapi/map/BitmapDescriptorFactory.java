package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map's icon factory (the stand-in map draws no icons).
 */
public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}
}
