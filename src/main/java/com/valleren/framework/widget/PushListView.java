/*
 * ListView with the same header touch handling as PullScrollView, but the top test uses rows: the
 * first visible position is 0 and its top is not above the list edge, or the list has no children.
 */
package com.valleren.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 下拉刷新列表：刷新头部在构造时加入，始终是第0个header
 */
public class PushListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private PullHeader header;

	public PushListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new PullHeader(context);
		// Passing false keeps the header from being clicked or selected as a row.
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		header.setOnRefreshListener(l);
	}

	/**
	 * 设置adapter，cachePath为列表缓存文件，其修改时间作为最后更新时间
	 */
	public void setAdapter(ListAdapter adapter, String cachePath) {
		// The cache path is set before the adapter, so the header's time text can show before rows
		// load.
		header.setCachePath(cachePath);
		setAdapter(adapter);
	}

	public void stopRefresh() {
		header.stopRefresh();
	}

	/** 最后更新时间记为现在 */
	public void setRefreshTime() {
		header.setRefreshTime();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean atTop = getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
		if (header.onTouch(ev, atTop)) {
			// 下拉时取消列表自身的点击、长按和滚动
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
