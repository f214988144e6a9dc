/*
 * Sets up a TopBar for one page. showConfig sets the title, and on pages that are not navigation
 * pages it adds a back button. That button pops the fragment back stack, or finishes the activity
 * when there is no FragmentManager. showButton3 adds a right-hand text button with its own
 * listener.
 */
package com.valleren.industry885.util;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.valleren.industry885.R;
import com.valleren.industry885.widget.TopBar;

/**
 * 按页面配置设置顶部导航条：标题、后退按钮、右侧按钮
 */
public class TopBarUtil {

	private boolean isNav; // 导航页（tab的首页）没有后退按钮
	private int backItem; // 后退按钮图，0为无图
	private TopBar topbar;
	private String title;
	private FragmentManager fm;
	private Activity context;

	public TopBarUtil(boolean isNav, int backItem, TopBar topbar, String title, FragmentManager fm,
			Activity context, String templateId, boolean b8, int naviType) {
		this.isNav = isNav;
		this.backItem = backItem;
		this.topbar = topbar;
		this.title = title;
		this.fm = fm;
		this.context = context;
	}

	/**
	 * A navigation page returns right after the title, so it gets no back image and no back
	 * listener. The back image appears only when backItem is positive, so 2 gives
	 * R.drawable.top_back and 0 gives no image.
	 */
	public void showConfig() {
		topbar.showConfig(title, !isNav, false, false, false);
		if (isNav) {
			return;
		}
		topbar.showButtonImage(backItem > 0 ? R.drawable.top_back : 0, 0, 0);
		// 后退：有FragmentManager时出栈，否则关闭Activity
		topbar.setButton1OnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// fm is checked on each click, so pages built with a null FragmentManager, as
				// LXListAct and ContactDetail do, close their activity instead.
				if (fm != null) {
					fm.popBackStack();
				} else {
					context.finish();
				}
			}
		});
	}

	public void showButton3(String text, View.OnClickListener listener) {
		topbar.showButtonText("", "", text);
		topbar.imageConfig(0, 0, R.drawable.top_right);
		topbar.setButton3OnClickListener(listener);
		topbar.showButton3(true);
	}
}
