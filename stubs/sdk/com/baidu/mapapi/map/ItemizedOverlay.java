package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's ItemizedOverlay (the vendor jar is not available): markers
 * standing on their points; a tap on a marker goes to onTap(index), any other tap to
 * onTap(point, mapView).
 */
public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private Drawable defaultMarker;
	private MapView mapView;
	private List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
		this.mapView = mapView;
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public Item getItem(int index) {
		return items.get(index);
	}

	protected boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}

	/** 标记图的底边中点在该点上 */
	private Rect bounds(Item item) {
		Drawable marker = item.getMarker() != null ? item.getMarker() : defaultMarker;
		Point p = mapView.getProjection().toPixels(item.getPoint(), null);
		int w = marker.getIntrinsicWidth(), h = marker.getIntrinsicHeight();
		return new Rect(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		for (Item item : items) {
			Drawable marker = item.getMarker() != null ? item.getMarker() : defaultMarker;
			marker.setBounds(bounds(item));
			marker.draw(canvas);
		}
	}

	@Override
	boolean tap(MapView mapView, float x, float y) {
		for (int i = items.size() - 1; i >= 0; i--) {
			if (bounds(items.get(i)).contains((int) x, (int) y)) {
				return onTap(i);
			}
		}
		return onTap(mapView.getProjection().fromPixels((int) x, (int) y), mapView);
	}

	@Override
	void describe(StringBuilder s) {
		s.append(" 标记").append(items.size()).append("个");
	}
}
