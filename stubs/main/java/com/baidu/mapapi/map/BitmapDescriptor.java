package com.baidu.mapapi.map;

/**
 * Stand-in for a Baidu map icon. The stand-in map draws no icons, so nothing is loaded and nothing
 * is to be freed.
 */
public class BitmapDescriptor {

	public void recycle() {
	}
}
