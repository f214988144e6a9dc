/*
 * Opens a page inside the tab content area with back-stack support.
 */
package com.valleren.industry885.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.valleren.industry885.R;

public class FragmentUtil {

	/**
	 * 在当前tab的内容区打开页面并加入返回栈；fm为tab的子FragmentManager或Activity的FragmentManager。
	 * 广播里打开的页面可能在其tab不显示或已保存状态时提交，所以允许丢失状态
	 */
	public static void startFragment(Bundle bundle, Fragment fragment, FragmentManager fm) {
		// The arguments are attached before the transaction commits, so the page can read them
		// when it is created.
		fragment.setArguments(bundle);
		// replace removes whatever is in realtabcontent, and addToBackStack(null) lets Back
		// restore it.
		fm.beginTransaction().replace(R.id.realtabcontent, fragment).addToBackStack(null)
				.commitAllowingStateLoss();
	}
}
