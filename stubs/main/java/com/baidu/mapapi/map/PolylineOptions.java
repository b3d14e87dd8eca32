package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a Baidu map polyline: a copy of its points as they were when it was set (width and
 * colour play no part on the stand-in map).
 */
public class PolylineOptions extends OverlayOptions {
	private List<LatLng> points;

	/**
	 * Unlike Baidu, drops width and colour.
	 */
	public PolylineOptions width(int width) {
		return this;
	}

	public PolylineOptions color(int color) {
		return this;
	}

	public PolylineOptions points(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
		return this;
	}

	public List<LatLng> getPoints() {
		return points;
	}
}
