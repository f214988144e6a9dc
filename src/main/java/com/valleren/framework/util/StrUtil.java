/*
 * String helpers for emptiness tests, cutting to a length, splitting on commas and turning server
 * paths into full URLs against Constants.webDomain.
 */
package com.valleren.framework.util;

import com.valleren.config.Constants;

public class StrUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * 相对路径前加上服务器地址
	 */
	public static String formatUrlHasHttp(String url) {
		if (isEmpty(url))
			return "";
		if (isHasHttp(url))
			return url;
		// One leading slash is dropped before joining, e.g. /img/a.jpg and img/a.jpg both become
		// webDomain followed by img/a.jpg.
		return Constants.webDomain + (url.startsWith("/") ? url.substring(1) : url);
	}

	public static boolean isHasHttp(String url) {
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}

	/**
	 * 返回内容为空或是一个html错误页时为true
	 */
	public static boolean isHttpException(String result) {
		if (result == null || result.trim().length() == 0)
			return true;
		String lower = result.trim().toLowerCase();
		// Only the start is checked, without regard to case; HTML that appears later counts as
		// normal content.
		return lower.startsWith("<!doctype html") || lower.startsWith("<html");
	}

	public static String subString(String str, int length) {
		if (str == null)
			return "";
		return str.length() > length ? str.substring(0, length) : str;
	}

	/**
	 * "code,name"形式的字符串取第index段
	 */
	public static String SplitCommaStr(String str, int index) {
		String s = getSingleSplitStr(str, index, ",");
		return s == null ? "" : s;
	}

	public static String getSingleSplitStr(String str, int index, String separator) {
		if (str == null)
			return null;
		// split takes a regex, so a separator such as . or | needs escaping; trailing empty parts
		// are dropped, e.g. "a,b," has two parts.
		String[] parts = str.split(separator);
		return index < parts.length ? parts[index] : null;
	}
}
