/*
 * Formats dates with a new SimpleDateFormat on each call, so no formatter is shared between
 * threads; dateFormat is only another name for formatDate.
 */
package com.valleren.framework.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	public static String dateFormat(Date date, String pattern) {
		return formatDate(date, pattern);
	}

	/**
	 * 毫秒时间转为日期，年月日之间用separator分隔；无法解析时原样返回
	 */
	public static String parseDateFromStr(String time, String separator) {
		try {
			// Time is epoch milliseconds shown in the device's time zone; e.g. "abc" fails
			// parseLong and comes back as "abc", and null also returns null.
			return formatDate(new Date(Long.parseLong(time.trim())), "yyyy" + separator + "MM"
					+ separator + "dd");
		} catch (Exception e) {
			return time;
		}
	}
}
