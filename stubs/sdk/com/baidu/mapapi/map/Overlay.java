package com.baidu.mapapi.map;

import android.graphics.Canvas;

/**
 * Stand-in for the Baidu map SDK's Overlay (the vendor jar is not available): a layer that draws
 * itself on the map placeholder, takes taps and says in words what it shows.
 */
public abstract class Overlay {

	abstract void draw(Canvas canvas, MapView mapView);

	/** 处理了这次单击时返回true */
	abstract boolean tap(MapView mapView, float x, float y);

	abstract void describe(StringBuilder s);
}
