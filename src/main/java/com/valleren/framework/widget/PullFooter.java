/*
 * Footer with a tappable hint that runs the load callback once per load, with the loading flag
 * blocking repeats until stopLoading clears it. setLoadEnable(false) hides the hint and makes load
 * do nothing. The owner must call stopLoading after every load, or later taps are ignored.
 */
package com.valleren.framework.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.framework.R;

/**
 * 加载更多底部，XListView与PullScrollView共用：点击"查看更多"开始加载
 */
public class PullFooter extends LinearLayout {
	private TextView hint;
	private boolean enable = true;
	private boolean loading;
	private Runnable onLoad;

	public PullFooter(Context context, Runnable onLoad) {
		super(context);
		this.onLoad = onLoad;
		LayoutInflater.from(context).inflate(R.layout.f_list_footer, this);
		hint = (TextView) findViewById(R.id.f_list_footer_hint);
		hint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
	}

	/** 隐藏时只隐藏里面的文字，外层高度随之为0 */
	public void setLoadEnable(boolean enable) {
		this.enable = enable;
		hint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** 可加载且未在加载时开始加载更多 */
	public void load() {
		if (enable && !loading) {
			loading = true;
			hint.setText(R.string.f_list_loading);
			// The callback runs on the calling thread, after the hint already shows the loading
			// text.
			onLoad.run();
		}
	}

	public void stopLoading() {
		loading = false;
		hint.setText(R.string.f_list_load_more);
	}
}
