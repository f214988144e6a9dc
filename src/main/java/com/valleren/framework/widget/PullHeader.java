/*
 * Pull-to-refresh header whose visible size is the content view's layout height, changed directly
 * from the owner's touch events. The owner passes every event to onTouch, saying whether its own
 * content is at the top, and cancels its own handling whenever onTouch returns true. State goes
 * from NORMAL to READY while pulled past height, to REFRESHING on release when a listener is set,
 * and back to NORMAL on stopRefresh. The time line shows the later of the setRefreshTime stamp and
 * the cache file's modification time.
 */
package com.valleren.framework.widget;

import java.io.File;
import java.util.Date;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valleren.framework.R;
import com.valleren.framework.util.DateUtil;

/**
 * 下拉刷新头部，PushListView、XListView、PullScrollView共用：
 * 下拉超过头部高度松开即刷新，显示最后更新时间
 */
public class PullHeader extends LinearLayout {
	private static final int NORMAL = 0;
	private static final int READY = 1;
	private static final int REFRESHING = 2;

	private View content;
	private TextView hint, time;
	private ProgressBar progress;
	private int height; // 刷新时头部高度，也是松开刷新的距离
	private int state = NORMAL;
	/**
	 * Raw screen Y is used so deltas stay right while the header resizes and moves the views under
	 * the finger.
	 */
	private float lastY;
	/**
	 * True once a move in this gesture has changed the header; it decides whether events are
	 * consumed.
	 */
	private boolean pulling;
	private long stamp; // setRefreshTime记下的时间
	private String cachePath; // 列表缓存文件，修改时间即更新时间
	private PushListView.OnRefreshListener listener;

	public PullHeader(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.f_list_header, this);
		content = findViewById(R.id.f_list_header_content);
		hint = (TextView) findViewById(R.id.f_list_header_hint);
		time = (TextView) findViewById(R.id.f_list_header_time);
		progress = (ProgressBar) findViewById(R.id.f_list_header_progress);
		height = getResources().getDimensionPixelSize(R.dimen.f_list_pull_header_height);
	}

	public void setOnRefreshListener(PushListView.OnRefreshListener l) {
		listener = l;
	}

	/**
	 * 处理下拉手势，atTop表示内容已在顶部；返回true表示此次手势由头部处理
	 */
	public boolean onTouch(MotionEvent ev, boolean atTop) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Moves count at the top when pulling down or when the header is already open, so
			// pushing up shrinks it again; during a refresh it stays fixed.
			if (state != REFRESHING && atTop && (dy > 0 || getVisibleHeight() > 0)) {
				// The time text is refreshed each time the header starts to appear.
				if (getVisibleHeight() == 0)
					showTime();
				// 阻尼：手指移动两像素头部露出一像素
				setVisibleHeight(getVisibleHeight() + (int) (dy / 2));
				// e.g. with height 60, a 130 px drag from closed opens 65 px, which passes 60 and
				// sets READY.
				setState(getVisibleHeight() > height ? READY : NORMAL);
				pulling = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean handled = pulling;
			pulling = false;
			// Without a listener a READY release falls to the next branch and collapses like a
			// short pull.
			if (state == READY && listener != null) {
				setState(REFRESHING);
				setVisibleHeight(height);
				listener.onRefresh();
			} else if (handled && state != REFRESHING) {
				setState(NORMAL);
				setVisibleHeight(0);
			}
			// Returning handled lets the owner cancel the up event that ends a pull as well.
			return handled;
		}
		// Moves outside a pull return false, so normal scrolling and taps pass through.
		return pulling;
	}

	/** 结束刷新，收起头部 */
	public void stopRefresh() {
		if (state == REFRESHING) {
			setState(NORMAL);
			setVisibleHeight(0);
		}
	}

	/** 以现在作为最后更新时间 */
	public void setRefreshTime() {
		stamp = System.currentTimeMillis();
		showTime();
	}

	public void setCachePath(String path) {
		cachePath = path;
		showTime();
	}

	/** 直接显示给定的更新时间 */
	public void setTime(String text) {
		time.setText(getContext().getString(R.string.f_list_pull_time, text));
	}

	// 取记下的时间与缓存文件修改时间中较晚的一个
	private void showTime() {
		long t = stamp;
		// lastModified is 0 for a missing file, so it never beats a stamp that has been set.
		if (cachePath != null)
			t = Math.max(t, new File(cachePath).lastModified());
		// With no stamp and no cache file the previous text stays.
		if (t > 0)
			setTime(DateUtil.formatDate(new Date(t), "yyyy-MM-dd HH:mm"));
	}

	private void setState(int s) {
		state = s;
		progress.setVisibility(s == REFRESHING ? View.VISIBLE : View.GONE);
		if (s == READY)
			hint.setText(R.string.f_list_pull_ready);
		else if (s == REFRESHING)
			hint.setText(R.string.f_list_pull_refreshing);
		else
			hint.setText(R.string.f_list_pull_normal);
	}

	private int getVisibleHeight() {
		return content.getLayoutParams().height;
	}

	private void setVisibleHeight(int h) {
		// Negative heights clamp to 0, so pushing up past closed just keeps the header hidden.
		content.getLayoutParams().height = Math.max(h, 0);
		content.requestLayout();
	}
}
