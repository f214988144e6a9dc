/*
 * An overlay with one message and one optional button. Every state method goes through show, which
 * sets the text, shows the button only when its label is non-null, and makes the overlay clickable
 * and visible. close simply hides it.
 */
package com.valleren.industry885.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.industry885.R;

/**
 * 盖在内容上的加载提示：加载中、暂无数据、网络失败（可重新加载）
 */
public class LoadView extends LinearLayout {

	private TextView text;
	private Button button;

	public LoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		if (getBackground() == null) {
			setBackgroundResource(R.color.f_page_bg);
		}
		LayoutInflater.from(context).inflate(R.layout.ind_load_view, this, true);
		text = (TextView) findViewById(R.id.load_text);
		button = (Button) findViewById(R.id.load_button);
		// 布局中的可见性保持不变
		int visibility = getVisibility();
		// loading makes the view VISIBLE, so the visibility read from XML is restored right after,
		// letting a layout declare the view gone or invisible.
		loading();
		setVisibility(visibility);
	}

	public void loading() {
		show(getContext().getString(R.string.f_loading), null, null);
	}

	public void close() {
		setVisibility(GONE);
	}

	/**
	 * Calls show first and then undoes its setClickable(true), so this is the only state that lets
	 * touches reach the views underneath.
	 */
	public void showNodataView() {
		show(getContext().getString(R.string.f_nodata), null, null);
		// 无数据时下面的列表仍可下拉刷新
		setClickable(false);
	}

	public void noNetWork(OnClickListener retry) {
		show(getContext().getString(R.string.f_nonet), getContext().getString(R.string.f_reload), retry);
	}

	public void noDataShowPrompt(String msg, String buttonText, OnClickListener listener) {
		show(msg, buttonText, listener);
	}

	private void show(String msg, String buttonText, OnClickListener listener) {
		text.setText(msg);
		button.setText(buttonText);
		button.setOnClickListener(listener);
		button.setVisibility(buttonText == null ? GONE : VISIBLE);
		// 挡住下面的内容
		setClickable(true);
		setVisibility(VISIBLE);
	}
}
