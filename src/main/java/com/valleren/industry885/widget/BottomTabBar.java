/*
 * A horizontal LinearLayout that inflates its own children and uses the supply_bar_bg color only
 * when the XML gave no background.
 */
package com.valleren.industry885.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.valleren.industry885.R;

/**
 * 详情页底部工具条，按钮由SubBottomBarUtil设置
 */
public class BottomTabBar extends LinearLayout {

	public BottomTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		if (getBackground() == null) {
			setBackgroundResource(R.color.supply_bar_bg);
		}
		LayoutInflater.from(context).inflate(R.layout.ind_bottom_tab_bar, this, true);
	}
}
