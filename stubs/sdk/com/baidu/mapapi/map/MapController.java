package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK's MapController (the vendor jar is not available): centre, zoom
 * level (3 to 19) and whether the map takes taps.
 */
public class MapController {
	private MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.update();
	}

	public void setZoom(float zoom) {
		mapView.zoom = Math.max(3, Math.min(19, zoom));
		mapView.update();
	}

	public void enableClick(boolean click) {
		mapView.clickable = click;
	}
}
