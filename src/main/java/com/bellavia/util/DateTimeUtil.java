/*
 * Static helpers that parse and format date-time strings with SimpleDateFormat patterns. On a
 * parse failure each one prints the stack trace and returns a neutral value (an empty string, 0,
 * or the input unchanged) instead of throwing.
 */
package com.bellavia.util;

import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeUtil {
	public static String convertDelayTime(String delayStamp) {
		String time = "";
		// The input carries milliseconds and a numeric zone offset such as +0800. The result is
		// printed by DateFormat in the device's default time zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			time = DateFormat.format("yyyy-MM-dd kk:mm:ss",
					df.parse(delayStamp).getTime()).toString();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	public static int compareTo(String date1, String date2) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm");
		// Stays 0 on a parse failure, so unparseable input compares as equal; only the fields down
		// to minutes are compared.
		int result = 0;
		try {
			Date d1 = sdf.parse(date1);
			Date d2 = sdf.parse(date2);
			result = d1.compareTo(d2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getCurrentTime() {
		String datetime = "";
		long dateTaken = System.currentTimeMillis();
		if (dateTaken != 0) {
			datetime = DateFormat.format("yyyy-MM-dd kk:mm:ss", dateTaken)
					.toString();
		}

		return datetime;
	}

	public static String getCurrentDate() {
		String datetime = "";
		long dateTaken = System.currentTimeMillis();
		if (dateTaken != 0) {
			datetime = DateFormat.format("yyyy-MM-dd", dateTaken).toString();
		}

		return datetime;
	}

	/**
	 * Returns epoch milliseconds in the default time zone, or 0 when the string does not match the
	 * pattern.
	 */
	public static long getDateByFormatString(String forMatString) {
		long time = 0;
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.parse(forMatString);
			time = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return time;
	}

	/**
	 * 
	 * @param forMatString
	 *            yyyy-MM-dd HH:mm
	 */
	public static long getDateByFormatStringHHMM(String forMatString) {
		long time = 0;
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm")
					.parse(forMatString);
			time = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return time;
	}

	/**
	 * 获取两个日期相差的分钟数（与参数顺序无关）
	 * 
	 * @return 相差分钟数
	 */
	public static int getIntervalMinutes(Date date1, Date date2) {
		Date startday, endday;
		// Ordering the dates keeps the result from going negative. The division truncates:
		// 10:00:00 and 10:02:59 are 179,000 ms apart, which gives 2.
		if (date1.after(date2)) {
			startday = date2;
			endday = date1;
		} else {
			startday = date1;
			endday = date2;
		}

		long intervalMillis = endday.getTime() - startday.getTime();
		return (int) (intervalMillis / DateUtils.MINUTE_IN_MILLIS);
	}

	/**
	 * 
	 * @param date1
	 *            较小日期
	 * @param date2
	 *            较大日期
	 * @return 相差分钟数
	 */
	public static int getIntervalMinutes(String date1, String date2) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
		int minutes = 0;
		try {
			Date startday = sdf.parse(date1);
			Date endday = sdf.parse(date2);
			// Signed, unlike the Date overload: a date2 earlier than date1 gives a negative count.
			long intervalMillis = endday.getTime() - startday.getTime();
			minutes = (int)(intervalMillis / DateUtils.MINUTE_IN_MILLIS);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return minutes;
	}

	/**
	 * 在时间上加上指定的分钟数
	 */
	public static String repairTime(String date, int duration) {
		String retTime = date;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date startday = sdf.parse(date);
			Calendar cal = Calendar.getInstance();
			cal.setTime(startday);
			// Calendar carries the sum into hours and days: 23:50:00 plus 15 gives 00:05:00 on the
			// next day. A negative duration subtracts.
			cal.add(Calendar.MINUTE, duration);
			startday = cal.getTime();
			retTime = sdf.format(startday);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return retTime;
	}
}
