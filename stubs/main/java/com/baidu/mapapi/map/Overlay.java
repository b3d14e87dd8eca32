package com.baidu.mapapi.map;

import java.util.List;

/**
 * Stand-in for an overlay on a Baidu map: removing it takes its options off the map.
 */
public class Overlay {
	private final List<OverlayOptions> overlays;
	private final OverlayOptions options;

	Overlay(List<OverlayOptions> overlays, OverlayOptions options) {
		this.overlays = overlays;
		this.options = options;
	}

	public void remove() {
		overlays.remove(options);
	}
}
