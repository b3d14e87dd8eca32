package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map: keeps the overlays, the location data and the map status that the
 * code sets on it; a snapshot is a bitmap of the map view.
 */
public class BaiduMap {
	private final View mapView;
	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	private final UiSettings uiSettings = new UiSettings();
	private MyLocationData locationData;
	private MapStatus mapStatus = new MapStatus.Builder().build();

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	BaiduMap(View mapView) {
		this.mapView = mapView;
	}

	/** The stand-in draws no location layer: the location data is kept all the same. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.applyTo(mapStatus);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Overlay addOverlay(OverlayOptions options) {
		overlays.add(options);
		return new Overlay(overlays, options);
	}

	/** The options of the overlays now on the map, oldest first. */
	public List<OverlayOptions> getOverlays() {
		return overlays;
	}

	/** Draws the map view into a bitmap on the main thread and hands it on. */
	public void snapshot(final SnapshotReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
				mapView.draw(new Canvas(bitmap));
				callback.onSnapshotReady(bitmap);
			}
		});
	}
}
