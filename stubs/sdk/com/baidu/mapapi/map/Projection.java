package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK's Projection (the vendor jar is not available): a flat
 * projection around the map's centre, 256 * 2^zoom pixels for 360 degrees.
 */
public class Projection {
	private MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	private double pixelsPerE6() {
		return 256 * Math.pow(2, mapView.zoom) / 360 / 1e6;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		out.x = (int) Math.round(mapView.getWidth() / 2
				+ (in.getLongitudeE6() - mapView.center.getLongitudeE6()) * pixelsPerE6());
		// Latitude is linear here, unlike the SDK's Mercator map.
		out.y = (int) Math.round(mapView.getHeight() / 2
				- (in.getLatitudeE6() - mapView.center.getLatitudeE6()) * pixelsPerE6());
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		return new GeoPoint(
				(int) (mapView.center.getLatitudeE6() - (y - mapView.getHeight() / 2) / pixelsPerE6()),
				(int) (mapView.center.getLongitudeE6() + (x - mapView.getWidth() / 2) / pixelsPerE6()));
	}
}
