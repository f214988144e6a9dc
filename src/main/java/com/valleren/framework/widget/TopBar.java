/*
 * Inflates a title bar layout into itself and exposes its title and three text buttons, each of
 * which callers can configure for visibility, text, left icon and background. Button clicks go
 * through one shared dispatcher that maps the clicked view to the matching listener method. Click
 * handlers are attached only when setmListener is called, so the buttons do nothing until then.
 */
package com.valleren.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.framework.R;

/**
 * 顶部导航条：中间标题，左边按钮1，右边按钮3，按钮3左侧按钮2
 */
public class TopBar extends RelativeLayout {

	public interface TopBarListener {
		void onButton1Click(View view);

		void onButton2Click(View view);

		void onButton3Click(View view);
	}

	protected TextView button1, button2, button3;
	private TextView title;
	private TopBarListener mListener;

	// 把按钮点击转给监听器
	private OnClickListener dispatcher = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mListener == null) {
				return;
			}
			// Compares view identity; any view other than button1 or button2 is reported as button
			// 3, which holds because only the three buttons get this dispatcher.
			if (v == button1) {
				mListener.onButton1Click(v);
			} else if (v == button2) {
				mListener.onButton2Click(v);
			} else {
				mListener.onButton3Click(v);
			}
		}
	};

	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.f_topbar, this, true);
		// A background from XML wins; the default colour applies only when none was set.
		if (getBackground() == null) {
			setBackgroundResource(R.color.f_topbar_bg);
		}
		title = (TextView) findViewById(R.id.f_topbar_title);
		button1 = (TextView) findViewById(R.id.f_topbar_button1);
		button2 = (TextView) findViewById(R.id.f_topbar_button2);
		button3 = (TextView) findViewById(R.id.f_topbar_button3);
	}

	public void setmListener(TopBarListener listener) {
		mListener = listener;
		// All three buttons share the one dispatcher, and calling this again only swaps the
		// listener it forwards to.
		button1.setOnClickListener(dispatcher);
		button2.setOnClickListener(dispatcher);
		button3.setOnClickListener(dispatcher);
	}

	/**
	 * 标题和三个按钮是否显示（第四项没有对应的视图）
	 */
	public void showConfig(String title, boolean show1, boolean show2, boolean show3, boolean other) {
		setTitle(title);
		button1.setVisibility(show1 ? VISIBLE : GONE);
		button2.setVisibility(show2 ? VISIBLE : GONE);
		button3.setVisibility(show3 ? VISIBLE : GONE);
	}

	/**
	 * 按钮文字，空串保留原文字
	 */
	public void showButtonText(String text1, String text2, String text3) {
		setText(button1, text1);
		setText(button2, text2);
		setText(button3, text3);
	}

	private void setText(TextView button, String text) {
		// A null text also leaves the button's text unchanged.
		if (text != null && text.length() > 0) {
			button.setText(text);
		}
	}

	/**
	 * 按钮文字左侧的图标，0为无
	 */
	public void showButtonImage(int image1, int image2, int image3) {
		// Puts each icon on the left side of its button at the drawable's own size.
		button1.setCompoundDrawablesWithIntrinsicBounds(image1, 0, 0, 0);
		button2.setCompoundDrawablesWithIntrinsicBounds(image2, 0, 0, 0);
		button3.setCompoundDrawablesWithIntrinsicBounds(image3, 0, 0, 0);
	}

	/**
	 * 按钮背景图，0为无
	 */
	public void imageConfig(int bg1, int bg2, int bg3) {
		button1.setBackgroundResource(bg1);
		button2.setBackgroundResource(bg2);
		button3.setBackgroundResource(bg3);
	}

	public void setTitle(String text) {
		title.setText(text);
	}
}
