package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's MapView (the vendor jar is not available): a plain map
 * placeholder that draws its overlays' markers and the popup and hands taps to them. What it
 * shows is also its content description, as text.
 */
public class MapView extends View {
	GeoPoint center = new GeoPoint(39915000, 116404000);
	float zoom = 12;
	boolean clickable;
	private boolean zoomControls;
	private MapController controller = new MapController(this);
	private Projection projection = new Projection(this);
	private List<Overlay> overlays = new ArrayList<Overlay>();
	private PopupOverlay popup;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float downX, downY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		update();
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/** 图层有变化后重画 */
	public void refresh() {
		update();
	}

	public void setBuiltInZoomControls(boolean on) {
		zoomControls = on;
		update();
	}

	/**
	 * Does nothing in this stub, unlike the Baidu MapView, whose onPause and onResume pause and
	 * resume the map's rendering and are called from the activity's matching callbacks.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		overlays.clear();
		popup = null;
	}

	/**
	 * Keeps nothing in this stub; the Baidu MapView saves and restores the map's state through
	 * these two calls.
	 */
	public void onSaveInstanceState(Bundle outState) {
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	void setPopup(PopupOverlay popup) {
		this.popup = popup;
	}

	void update() {
		StringBuilder s = new StringBuilder("地图 ").append(center.getLatitudeE6() / 1e6)
				.append(',').append(center.getLongitudeE6() / 1e6).append(" 级别").append((int) zoom);
		for (Overlay o : overlays) {
			o.describe(s);
		}
		if (popup != null) {
			popup.describe(s);
		}
		setContentDescription(s.toString());
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xEE, 0xEA, 0xDF));
		paint.setColor(Color.rgb(0xD6, 0xD0, 0xC0));
		int step = (int) (40 * getResources().getDisplayMetrics().density);
		for (int x = step; x < getWidth(); x += step) {
			canvas.drawLine(x, 0, x, getHeight(), paint);
		}
		for (int y = step; y < getHeight(); y += step) {
			canvas.drawLine(0, y, getWidth(), y, paint);
		}
		for (Overlay o : overlays) {
			o.draw(canvas, this);
		}
		if (popup != null) {
			popup.draw(canvas, this);
		}
		if (zoomControls) {
			float size = step * 0.8f;
			paint.setTextSize(size * 0.7f);
			paint.setTextAlign(Paint.Align.CENTER);
			String[] signs = { "+", "-" };
			for (int i = 0; i < 2; i++) {
				float left = getWidth() - size * (2 - i) - 8, top = getHeight() - size - 8;
				paint.setColor(Color.WHITE);
				canvas.drawRect(left, top, left + size, top + size, paint);
				paint.setColor(Color.DKGRAY);
				canvas.drawText(signs[i], left + size / 2, top + size * 0.72f, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP
				&& Math.abs(event.getX() - downX) < 20 && Math.abs(event.getY() - downY) < 20) {
			tap(event.getX(), event.getY());
		}
		return true;
	}

	/** 单击：缩放按钮、泡泡，再从上到下交给各图层 */
	private void tap(float x, float y) {
		if (zoomControls && zoomTap(x, y)) {
			return;
		}
		if (!clickable) {
			return;
		}
		if (popup != null && popup.tap(this, x, y)) {
			return;
		}
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).tap(this, x, y)) {
				break;
			}
		}
		update();
	}

	private boolean zoomTap(float x, float y) {
		float size = 40 * getResources().getDisplayMetrics().density * 0.8f;
		if (y < getHeight() - size - 8 || y > getHeight() - 8 || x < getWidth() - size * 2 - 8) {
			return false;
		}
		controller.setZoom(zoom + (x < getWidth() - size - 8 ? 1 : -1));
		return true;
	}
}
