/*
 * showError behaves exactly like longT; all three entry points go through show.
 */
package com.valleren.framework.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast工具，可在任意线程调用，提示总在主线程显示
 */
public class T {

	public static void shortT(Context context, String msg) {
		show(context, msg, Toast.LENGTH_SHORT);
	}

	public static void longT(Context context, String msg) {
		show(context, msg, Toast.LENGTH_LONG);
	}

	public static void showError(Context context, String msg) {
		show(context, msg, Toast.LENGTH_LONG);
	}

	private static void show(final Context context, final String msg, final int duration) {
		// On the main thread the toast shows at once; on any other thread a Handler bound to the
		// main looper posts it there.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, duration).show();
				}
			});
		}
	}
}
