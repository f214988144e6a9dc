/*
 * Exposes click listeners for button1 and button3 of the framework TopBar and switches button3
 * between VISIBLE and GONE, so TopBarUtil can wire the back and right-hand buttons.
 */
package com.valleren.industry885.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 行业门户的顶部导航条
 */
public class TopBar extends com.valleren.framework.widget.TopBar {

	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setButton1OnClickListener(View.OnClickListener listener) {
		button1.setOnClickListener(listener);
	}

	public void setButton3OnClickListener(View.OnClickListener listener) {
		button3.setOnClickListener(listener);
	}

	public void showButton3(boolean show) {
		button3.setVisibility(show ? VISIBLE : GONE);
	}
}
