/*
 * Adds two ways to end a refresh: the no-argument form only stops it, and the other also sets the
 * refresh time when its condition holds.
 */
package com.valleren.industry885.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 行业列表用的下拉刷新列表
 */
public class PushListView extends com.valleren.framework.widget.PushListView {

	public PushListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 结束刷新，不改更新时间（无数据或出错时用） */
	public void onRefreshComplete() {
		stopRefresh();
	}

	/**
	 * 结束刷新；isRefresh为下拉刷新完成，否则count为加载后已有条数，
	 * 刷新完成或已有数据时记下更新时间
	 */
	public void onRefreshComplete(boolean isRefresh, int count) {
		stopRefresh();
		// A load that leaves count at 0 keeps the old time, while any pull refresh updates it.
		if (isRefresh || count > 0)
			setRefreshTime();
	}
}
