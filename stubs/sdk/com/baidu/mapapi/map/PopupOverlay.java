package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK's PopupOverlay (the vendor jar is not available): the map's one
 * popup, pictures side by side above a point; a tap on picture i goes to onClickedPopup(i).
 */
public class PopupOverlay extends Overlay {
	private MapView mapView;
	private PopupClickListener listener;
	private Bitmap[] bitmaps;
	private GeoPoint point;
	private int yOffset;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.mapView = mapView;
		this.listener = listener;
		mapView.setPopup(this);
	}

	public void showPopup(Bitmap bitmap, GeoPoint point, int yOffset) {
		showPopup(new Bitmap[] { bitmap }, point, yOffset);
	}

	public void showPopup(Bitmap[] bitmaps, GeoPoint point, int yOffset) {
		this.bitmaps = bitmaps;
		this.point = point;
		this.yOffset = yOffset;
		mapView.update();
	}

	public void hidePop() {
		bitmaps = null;
		mapView.update();
	}

	/** 第一张图的左上角 */
	private Point origin() {
		Point p = mapView.getProjection().toPixels(point, null);
		int w = 0, h = 0;
		for (Bitmap b : bitmaps) {
			w += b.getWidth();
			h = Math.max(h, b.getHeight());
		}
		return new Point(p.x - w / 2, p.y - yOffset - h);
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (bitmaps == null) {
			return;
		}
		Point o = origin();
		for (Bitmap b : bitmaps) {
			canvas.drawBitmap(b, o.x, o.y, null);
			o.x += b.getWidth();
		}
	}

	@Override
	boolean tap(MapView mapView, float x, float y) {
		if (bitmaps == null) {
			return false;
		}
		Point o = origin();
		for (int i = 0; i < bitmaps.length; i++) {
			if (x >= o.x && x < o.x + bitmaps[i].getWidth() && y >= o.y
					&& y < o.y + bitmaps[i].getHeight()) {
				listener.onClickedPopup(i);
				return true;
			}
			o.x += bitmaps[i].getWidth();
		}
		return false;
	}

	@Override
	void describe(StringBuilder s) {
		if (bitmaps != null) {
			s.append(" 泡泡");
		}
	}
}
