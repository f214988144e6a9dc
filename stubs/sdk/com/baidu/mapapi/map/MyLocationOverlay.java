package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK's MyLocationOverlay (the vendor jar is not available): a blue dot
 * at the located position; a tap on it goes to dispatchTap().
 */
public class MyLocationOverlay extends Overlay {
	private MapView mapView;
	private LocationData data;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyLocationOverlay(MapView mapView) {
		this.mapView = mapView;
	}

	public void setData(LocationData data) {
		this.data = data;
		mapView.update();
	}

	/** 占位地图不画罗盘 */
	public void enableCompass() {
	}

	protected boolean dispatchTap() {
		return false;
	}

	private Point point() {
		return mapView.getProjection().toPixels(
				new GeoPoint((int) (data.latitude * 1e6), (int) (data.longitude * 1e6)), null);
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (data == null) {
			return;
		}
		Point p = point();
		// The dot keeps a fixed 8 dp radius and ignores accuracy and direction, unlike the Baidu
		// SDK overlay, which circles the position by its accuracy.
		float r = 8 * mapView.getResources().getDisplayMetrics().density;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(p.x, p.y, r + 3, paint);
		paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
		canvas.drawCircle(p.x, p.y, r, paint);
	}

	@Override
	boolean tap(MapView mapView, float x, float y) {
		if (data == null) {
			return false;
		}
		Point p = point();
		float r = 16 * mapView.getResources().getDisplayMetrics().density;
		return Math.abs(p.x - x) <= r && Math.abs(p.y - y) <= r && dispatchTap();
	}

	@Override
	void describe(StringBuilder s) {
		if (data != null) {
			s.append(" 我的位置").append(data.latitude).append(',').append(data.longitude);
		}
	}
}
