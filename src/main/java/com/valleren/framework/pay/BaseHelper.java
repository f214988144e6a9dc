/*
 * Thin wrappers the payment code uses for a one-button alert, a progress dialog and debug logging
 * through L.
 */
package com.valleren.framework.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.valleren.framework.util.L;

/**
 * 支付用的提示框、等待框和日志
 */
public class BaseHelper {

	public static void showDialog(Activity context, String title, String msg, int icon) {
		// The OK button has no listener, so tapping it only closes the dialog.
		new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", null).show();
	}

	public static ProgressDialog showProgress(Context context, CharSequence title, String msg,
			boolean indeterminate, boolean cancelable) {
		// The returned dialog is already showing; the caller must dismiss it.
		return ProgressDialog.show(context, title, msg, indeterminate, cancelable);
	}

	public static void log(String tag, String msg) {
		L.d(tag, msg);
	}
}
