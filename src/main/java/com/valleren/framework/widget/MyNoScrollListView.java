/*
 * Uses the same full-height measure as MyNoScrollGridView, so every row shows inside a scrolling
 * parent; the AttributeSet constructor lets layouts inflate it.
 */
package com.valleren.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView里的ListView，展开全部高度
 */
public class MyNoScrollListView extends ListView {

	public MyNoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
