/*
 * Scales design-sheet pixel sizes to this screen's height. A design bottom bar keeps its
 * density-independent size, and the rest of the 800-pixel design height is stretched over the
 * remaining screen height. setBottomHeight fixes the factor that formatHeight then applies.
 */
package com.valleren.industry885.util;

import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

/**
 * 按480×800(hdpi)的设计稿换算尺寸；底部栏保持其dp大小，其余高度按比例缩放
 */
public class ScreenAdaptationUtil {

	private static final int DESIGN_HEIGHT = 800;
	private static final float DESIGN_DENSITY = 1.5f;

	private DisplayMetrics metrics;
	private float scale;

	public ScreenAdaptationUtil(FragmentActivity context) {
		metrics = context.getResources().getDisplayMetrics();
		// With no bottom bar the factor is just heightPixels / 800; for example, 1280 / 800 = 1.6.
		setBottomHeight(0);
	}

	/**
	 * 设计稿中底部栏的高度(px)
	 */
	public void setBottomHeight(int bottom) {
		// The bar is converted from design pixels to dp and then to device pixels. For example, 75
		// px at density 2.0 gives 100 px, and on a 1280-pixel-high screen the factor becomes (1280
		// - 100) / (800 - 75) ≈ 1.628.
		float realBottom = bottom / DESIGN_DENSITY * metrics.density;
		scale = (metrics.heightPixels - realBottom) / (DESIGN_HEIGHT - bottom);
	}

	/**
	 * 设计稿尺寸(px)换算为本机像素
	 */
	public int formatHeight(int designPx) {
		// The factor from the latest setBottomHeight is used, and the result is rounded to the
		// nearest pixel.
		return Math.round(designPx * scale);
	}
}
