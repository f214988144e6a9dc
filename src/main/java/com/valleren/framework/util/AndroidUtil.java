/*
 * Hides the soft keyboard of the window a view belongs to; a null view or missing input service
 * makes it do nothing.
 */
package com.valleren.framework.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class AndroidUtil {

	/**
	 * 收起软键盘
	 */
	public static void collapseSoftInputMethod(Context context, View v) {
		if (v == null)
			return;
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
