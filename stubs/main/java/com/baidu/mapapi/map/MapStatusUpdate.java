package com.baidu.mapapi.map;

/**
 * Stand-in for a Baidu map status change: the parts it sets replace those of the map's status,
 * the others stay.
 */
public class MapStatusUpdate {
	private final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}

	MapStatus applyTo(MapStatus current) {
		return new MapStatus(status.target != null ? status.target : current.target,
				Float.isNaN(status.zoom) ? current.zoom : status.zoom);
	}
}
