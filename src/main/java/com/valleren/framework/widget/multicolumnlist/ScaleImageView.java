/*
 * Measures itself to the width its parent offers and to a height that follows the image's aspect
 * ratio, once both image dimensions are set.
 */
package com.valleren.framework.widget.multicolumnlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按图片宽高比决定高度的ImageView，宽度随父View
 */
public class ScaleImageView extends ImageView {
	private int imageWidth;
	private int imageHeight;

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageWidth(int w) {
		imageWidth = w;
		// requestLayout makes the new size take effect on the next measure pass.
		requestLayout();
	}

	public void setImageHeight(int h) {
		imageHeight = h;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// If either dimension is 0 or below, normal ImageView measuring is used.
		if (imageWidth > 0 && imageHeight > 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Integer math: a width of 540 with an 800 x 600 image gives 540 * 600 / 800 = 405.
			setMeasuredDimension(width, width * imageHeight / imageWidth);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
