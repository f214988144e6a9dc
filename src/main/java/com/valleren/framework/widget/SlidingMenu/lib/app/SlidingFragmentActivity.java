/*
 * Hosts a SlidingMenu as the activity's whole root view, so the layouts passed to setContentView
 * and setBehindContentView become the menu's front content and its behind menu.
 */
package com.valleren.framework.widget.SlidingMenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.valleren.framework.widget.SlidingMenu.lib.SlidingMenu;

/**
 * 带左侧滑动菜单的FragmentActivity，setContentView的内容放在菜单上层
 */
public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
		// super is needed because the overridden setContentView forwards into mSlidingMenu;
		// subclasses must call setContentView only after super.onCreate has created the menu.
		super.setContentView(mSlidingMenu);
	}

	@Override
	public void setContentView(int layoutResID) {
		mSlidingMenu.setContent(layoutResID);
	}

	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.setMenu(layoutResID);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}
}
