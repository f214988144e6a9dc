/*
 * Shows every lower-level category with the sort row layout.
 */
package com.valleren.industry885.adapter;

import android.app.Activity;

import com.valleren.industry885.model.GoodsCata;

import java.util.ArrayList;

/**
 * 下级分类列表，显示全部数据
 */
public class ThirdCataAdapter extends SortAdapter {

	public ThirdCataAdapter(Activity context, ArrayList<GoodsCata> data) {
		super(context, data, Integer.MAX_VALUE, 0);
		// The parent capped the count at the list size, so this lifts the cap for data set later.
		setCount(Integer.MAX_VALUE);
	}
}
