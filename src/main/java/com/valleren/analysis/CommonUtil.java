/*
 * Reads this app's own version code and version name from the package manager, returning 0 or an
 * empty string when the lookup throws.
 */
package com.valleren.analysis;

import android.content.Context;

public class CommonUtil {

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
