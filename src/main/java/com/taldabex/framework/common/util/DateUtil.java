/*
 * Parses, formats and subtracts dates. Each call makes its own SimpleDateFormat, because one
 * instance must not be shared between threads.
 */
package com.taldabex.framework.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	public static Date parseDate(String date, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(date);
		} catch (ParseException e) {
			throw new IllegalArgumentException("date " + date + " does not match " + pattern, e);
		}
	}

	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Whole seconds from one date to the other.
	 */
	public static int getTimeBetweenDates(Date from, Date to) {
		// Integer division truncates toward zero: 2,500 ms gives 2, and a to date 2,500 ms before
		// from gives -2.
		return (int) ((to.getTime() - from.getTime()) / 1000);
	}
}
