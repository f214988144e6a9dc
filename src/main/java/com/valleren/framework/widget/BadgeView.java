/*
 * A small rounded red TextView that attaches itself to one tab of a TabWidget when built, and is
 * then toggled with show and hide. The constructor swaps the tab for a FrameLayout at the same
 * index with the tab's layout params, puts the tab back inside it at full size, and pins the badge
 * to the wrapper's top-right corner.
 */
package com.valleren.framework.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import com.valleren.framework.R;

/**
 * tab右上角的红色数字标志，初始隐藏
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, TabWidget tabs, int tabIndex) {
		super(context);
		// Sizes are given in dp and multiplied by density, e.g. the 8 dp corner radius becomes 16
		// px at density 2.
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(getResources().getColor(R.color.f_red));
		bg.setCornerRadius(8 * density);
		setBackgroundDrawable(bg);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		setMinWidth((int) (16 * density));
		setPadding((int) (4 * density), 0, (int) (4 * density), 0);
		setVisibility(View.GONE);

		// 用FrameLayout把tab包起来，标志放在右上角
		View tab = tabs.getChildTabViewAt(tabIndex);
		ViewGroup.LayoutParams lp = tab.getLayoutParams();
		// The tab must leave the TabWidget before it can go into the wrapper, because a view can
		// have only one parent.
		tabs.removeView(tab);
		FrameLayout box = new FrameLayout(context);
		tabs.addView(box, tabIndex, lp);
		box.addView(tab, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
		p.setMargins(0, (int) (2 * density), (int) (6 * density), 0);
		box.addView(this, p);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
