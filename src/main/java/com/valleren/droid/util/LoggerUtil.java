/*
 * Forwards messages to the platform log at info level.
 */
package com.valleren.droid.util;

import android.util.Log;

public class LoggerUtil {

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}
}
