/*
 * Builds the yyyyMMdd start and end dates used in query conditions, and reformats server date
 * strings for display. Each call creates a new SimpleDateFormat, so no formatter is shared between
 * threads.
 */
package com.ixradex.stampstore.utils.mbutils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * <b>类名</b>: DateUtils<br>
 * <b>描述</b>: 日期处理。查询条件的日期为 yyyyMMdd；服务端日期为 yyyyMMddHHmmss 或 yyyyMMdd <br>
 */
public class DateUtils {

	private static final String QUERY_FORMAT = "yyyyMMdd";

	/** 距今 months 个月（负数为之前）的日期，格式 yyyyMMdd */
	public static String getStartDate(int months) {
		Calendar calendar = Calendar.getInstance();
		// Calendar.add clamps the day when the target month is shorter, so adding a month to the
		// 31st lands on the last day of that month.
		calendar.add(Calendar.MONTH, months);
		return new SimpleDateFormat(QUERY_FORMAT, Locale.CHINA).format(calendar.getTime());
	}

	/** 今天，格式 yyyyMMdd */
	public static String getEndDate() {
		return new SimpleDateFormat(QUERY_FORMAT, Locale.CHINA).format(Calendar.getInstance().getTime());
	}

	/** yyyyMMddHHmmss 转为 yyyy-MM-dd HH:mm:ss，yyyyMMdd 转为 yyyy-MM-dd；其他原样返回（null 返回 ""） */
	public static String transformDateFormat(String date) {
		if (date == null) {
			return "";
		}
		// Only values that are exactly 14 digits are split as 4-2-2 date plus 2:2:2 time; a
		// 12-digit value falls through and is returned unchanged.
		if (date.matches("\\d{14}")) {
			return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8) + " "
					+ date.substring(8, 10) + ":" + date.substring(10, 12) + ":" + date.substring(12, 14);
		}
		if (date.matches("\\d{8}")) {
			return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
		}
		return date;
	}

	/** 只显示日期部分 yyyy-MM-dd；不是以8位数字开头时原样返回（null 返回 ""） */
	public static String transformDateYMD(String date) {
		if (date == null) {
			return "";
		}
		// Any string that starts with 8 digits qualifies, so both yyyyMMdd and yyyyMMddHHmmss show
		// only their date part.
		if (date.matches("\\d{8}.*")) {
			return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
		}
		return date;
	}
}
