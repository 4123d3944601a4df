package com.garbenor.utils;

import java.util.Calendar;

/**
 * Calendar tests on times in milliseconds, in the device's time zone.
 */
public class DateUtils {

	public static boolean isToday(long time) {
		return daysBefore(time) == 0;
	}

	public static boolean isYesterday(long time) {
		return daysBefore(time) == 1;
	}

	/**
	 * Same week as now, weeks starting on the locale's first day.
	 */
	public static boolean isThisWeek(long time) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		return startOfWeek(now.getTimeInMillis()) == startOfWeek(then.getTimeInMillis());
	}

	public static boolean isThisYear(long time) {
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		return Calendar.getInstance().get(Calendar.YEAR) == then.get(Calendar.YEAR);
	}

	/**
	 * Whole calendar days between the day of time and today (negative for future days).
	 */
	private static long daysBefore(long time) {
		return Math.round((startOfDay(System.currentTimeMillis()) - startOfDay(time)) / 86400000.0);
	}

	private static long startOfWeek(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(startOfDay(time));
		c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7));
		return c.getTimeInMillis();
	}

	private static long startOfDay(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}
