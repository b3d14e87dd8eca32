package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map's gesture settings: the stand-in map view takes no gestures, so the
 * settings change nothing.
 */
public class UiSettings {

	/**
	 * Baidu's class applies these.
	 */
	public void setCompassEnabled(boolean enabled) {
	}

	public void setOverlookingGesturesEnabled(boolean enabled) {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}

	public void setScrollGesturesEnabled(boolean enabled) {
	}

	public void setZoomGesturesEnabled(boolean enabled) {
	}
}
