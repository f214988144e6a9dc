/*
 * A ViewPager whose touch interception swallows IllegalArgumentException instead of letting it
 * propagate.
 */
package com.valleren.framework.widget.zoomImageView.activity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 忽略多指触摸时ViewPager偶发的IllegalArgumentException
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false means the pager doesn't intercept this event, so the event continues
			// to the child view.
			return false;
		}
	}
}
