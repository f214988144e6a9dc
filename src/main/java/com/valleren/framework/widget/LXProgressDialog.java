/*
 * Progress dialog set up with a message and not closed by touches outside it; back can still
 * cancel it.
 */
package com.valleren.framework.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 带提示文字的等待框
 */
public class LXProgressDialog extends ProgressDialog {

	public LXProgressDialog(Context context, String message) {
		super(context);
		setMessage(message);
		setCanceledOnTouchOutside(false);
	}
}
