/*
 * Builds a short user-agent text from the OS release and the device model.
 */
package com.valleren.droid.util;

import android.os.Build;

public class AndroidUtil {

	public static String getUserAgent() {
		return "Android " + Build.VERSION.RELEASE + "; " + Build.MODEL;
	}
}
