/*
 * Measures with a very large AT_MOST height so the grid sizes itself to all rows instead of
 * scrolling; Integer.MAX_VALUE >> 2 fits MeasureSpec's 30-bit size field.
 */
package com.valleren.framework.widget;

import android.content.Context;
import android.widget.GridView;

/**
 * 放在ScrollView里的GridView，展开全部高度
 */
public class MyNoScrollGridView extends GridView {

	public MyNoScrollGridView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
