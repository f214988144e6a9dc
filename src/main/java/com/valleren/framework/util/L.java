/*
 * Log shortcuts; the one-argument e uses the fixed tag industry, the others take the caller's tag.
 */
package com.valleren.framework.util;

import android.util.Log;

/**
 * 日志工具
 */
public class L {
	private static final String TAG = "industry";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}
}
