/*
 * ScrollView holding one vertical column of a PullHeader, a body container and a PullFooter, all
 * built in the constructor. Every touch goes to the header first, with getScrollY() == 0 as the
 * top test; while the header handles a pull, the ScrollView gets a cancel copy instead, so
 * children lose their press and nothing scrolls. setOnPullListener wires the header's refresh to
 * the listener, and the footer callback reads the listener when tapped.
 */
package com.valleren.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 可下拉刷新的ScrollView：内容依次为刷新头部、body、"查看更多"底部。
 * 布局中不要再放子View，内容用addBodyView加入
 */
public class PullScrollView extends ScrollView {

	public interface OnPullListener {
		void refresh();

		void loadMore();
	}

	protected PullHeader header;
	protected PullFooter footer;
	private LinearLayout body;
	private OnPullListener listener;

	public PullScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new PullHeader(context);
		body = new LinearLayout(context);
		body.setOrientation(LinearLayout.VERTICAL);
		footer = new PullFooter(context, new Runnable() {
			@Override
			public void run() {
				// The footer exists before any listener is set, so taps before setOnPullListener
				// do nothing.
				if (listener != null)
					listener.loadMore();
			}
		});
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.addView(header, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		content.addView(body, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		content.addView(footer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(content, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void addBodyView(View view) {
		body.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setfooterViewGone() {
		// Hides the footer hint and stops further load-more taps.
		footer.setLoadEnable(false);
	}

	public void setOnPullListener(final OnPullListener l) {
		listener = l;
		header.setOnRefreshListener(new PushListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				l.refresh();
			}
		});
	}

	/** 结束刷新，time显示为最后更新时间 */
	public void onHeaderRefreshComplete(String time) {
		header.stopRefresh();
		header.setTime(time);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (header.onTouch(ev, getScrollY() == 0)) {
			// 下拉时取消子View的点击和自身的滚动
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			// The copy is recycled after dispatch, and the original event is consumed by returning
			// true.
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
