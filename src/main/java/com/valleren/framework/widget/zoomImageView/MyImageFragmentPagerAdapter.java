/*
 * Serves pager pages straight from a list of fragments the caller supplies, one page per entry.
 */
package com.valleren.framework.widget.zoomImageView;

import java.util.ArrayList;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 图片浏览的页面适配器，每页一个Fragment
 */
public class MyImageFragmentPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragments;

	public MyImageFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		// The list is kept by reference, so after changing it the caller must call
		// notifyDataSetChanged for the pager to pick up the new count.
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
