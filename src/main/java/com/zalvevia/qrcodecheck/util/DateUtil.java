/*
 * Converts a Calendar's day of the week into its Chinese weekday name.
 */
package com.zalvevia.qrcodecheck.util;

import java.util.Calendar;

/**
 * 时间工具类
 */
public class DateUtil {
	/**
	 * Calendar numbers days from 1 for Sunday to 7 for Saturday. Any other value leaves the result
	 * null.
	 */
	public static String getWeek(Calendar calendar) {
		String dayOfweek = null;
		int intWeek = calendar.get(Calendar.DAY_OF_WEEK);
		switch (intWeek) {
			case 1:
				dayOfweek = "星期日";
				break;
			case 2:
				dayOfweek = "星期一";
				break;
			case 3:
				dayOfweek = "星期二";
				break;
			case 4:
				dayOfweek = "星期三";
				break;
			case 5:
				dayOfweek = "星期四";
				break;
			case 6:
				dayOfweek = "星期五";
				break;
			case 7:
				dayOfweek = "星期六";
				break;
			default:
				break;
		}
		return dayOfweek;
	}
}
