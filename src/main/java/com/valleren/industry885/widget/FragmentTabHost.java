/*
 * Extends the support FragmentTabHost so each tab indicator is an inflated icon-and-text view. It
 * keeps the FragmentManager passed to setup, so the current tab's fragment can be looked up by its
 * tag.
 */
package com.valleren.industry885.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.industry885.R;

/**
 * 底部导航：tab的标签为图标加文字
 */
public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {
	private FragmentManager manager;

	public FragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setup(Context context, FragmentManager manager, int containerId) {
		super.setup(context, manager, containerId);
		// manager stays null until setup runs, so getCurrentFragment works only after setup.
		this.manager = manager;
	}

	public void addTab(String label, int icon, Class<?> clss, int index, Bundle args) {
		View indicator = LayoutInflater.from(getContext()).inflate(R.layout.ind_tab_indicator,
				getTabWidget(), false);
		((ImageView) indicator.findViewById(R.id.tab_icon)).setImageResource(icon);
		((TextView) indicator.findViewById(R.id.tab_label)).setText(label);
		// Tags are "tab" plus the index, so index 2 gives "tab2". getCurrentFragment finds the
		// fragment by this same tag.
		addTab(newTabSpec("tab" + index).setIndicator(indicator), clss, args);
	}

	public Fragment getCurrentFragment() {
		return manager.findFragmentByTag(getCurrentTabTag());
	}
}
