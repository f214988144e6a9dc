/*
 * Extends a pull-to-refresh list with a load-more footer. The footer calls the listener's
 * onLoadMore when it loads, and a release gesture past the end of the list also starts that load.
 * Refresh comes from the parent class's OnRefreshListener, which setXListViewListener wires up.
 */
package com.valleren.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 下拉刷新、点击底部或到底上拉加载更多的列表
 */
public class XListView extends PushListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private PullFooter footer;
	private IXListViewListener listener;
	private float downY;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = new PullFooter(context, new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onLoadMore();
			}
		});
		// Added as a non-selectable footer, so getCount includes it and the end-of-list check in
		// dispatchTouchEvent treats it as the last position.
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(final IXListViewListener l) {
		listener = l;
		setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				l.onRefresh();
			}
		});
	}

	/** 显示或隐藏"查看更多" */
	public void setPullLoadEnable(boolean enable) {
		footer.setLoadEnable(enable);
	}

	public void stopLoadMore() {
		footer.stopLoading();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Masking removes the pointer-index bits before the action is compared.
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			// For example, with a footer 120 px high, a finger down at raw y 800 and up at 650
			// gives 150 > 120, so the load starts.
			downY = ev.getRawY();
		} else if (action == MotionEvent.ACTION_UP
				&& getLastVisiblePosition() == getCount() - 1
				&& downY - ev.getRawY() > footer.getHeight()) {
			// 已到底部又上拉超过底部高度
			footer.load();
		}
		// The event always reaches the list, so the load check never changes normal scrolling.
		return super.dispatchTouchEvent(ev);
	}
}
