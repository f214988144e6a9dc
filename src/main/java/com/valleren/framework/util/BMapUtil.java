/*
 * Renders a view into a new ARGB_8888 bitmap by measuring it unconstrained, laying it out at its
 * own size and drawing it on a canvas.
 */
package com.valleren.framework.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 百度地图用：把view画成图片（地图泡泡）
 */
public class BMapUtil {

	/** view不必在界面上，按内容大小量好后画出 */
	public static Bitmap getBitmapFromView(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		// Math.max keeps the bitmap at least 1×1, because an empty view measures 0 and
		// createBitmap rejects zero sizes.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()),
				Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
