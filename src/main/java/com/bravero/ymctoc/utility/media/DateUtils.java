/*
 * Formats numeric times as strings, creating a new SimpleDateFormat on each call, so calls share
 * no formatter state.
 */
package com.bravero.ymctoc.utility.media;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class DateUtils {

	/**
	 * 将单位为秒的时间间隔转换成时分秒的时间格式
	 * 
	 * @param second
	 *            单位为秒的时间间隔
	 * @return 时：分：秒
	 */
	public static String formatSecondToHMS(long second) {
		SimpleDateFormat hms = new SimpleDateFormat("HH:mm:ss");
		// 按时间间隔格式化，不受本地时区偏移影响
		hms.setTimeZone(TimeZone.getTimeZone("GMT"));
		// Seconds become milliseconds from the epoch, so 3725 gives 01:02:05; HH wraps at 24
		// hours, so 90000 gives 01:00:00.
		return hms.format(second * 1000);
	}

	/**
	 * 
	 * 将毫秒时间转化为yyyy-MM-dd格式的时间表示
	 * 
	 * @param milliSecond
	 *            单位为毫秒的时间数值
	 * @return yyyy-MM-dd
	 */
	public static String getDateFormatYmd(long milliSecond) {
		SimpleDateFormat hms = new SimpleDateFormat("yyyy-MM-dd");
		// No zone is set, so the date follows the device's default time zone.
		return hms.format(milliSecond);
	}

}
