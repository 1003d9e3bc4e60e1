/*
 * Converts between Date objects and three text forms: "yyyy-MM-dd HH:mm:ss", a UTC form with
 * milliseconds and a trailing Z, and "MM/dd/yyyy". It also computes year and second differences
 * between date strings. Every call builds a new SimpleDateFormat, so no formatter instance is
 * shared between calls. Where a blank check exists, blank input gives null; unparseable text gives
 * the current time, not an error. Only convertUTC2Date uses a fixed UTC zone; all other parsing
 * and formatting use the JVM default zone.
 */
package com.mycompany.smcredfish.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DateParser {

	private final static Log logger = LogFactory.getLog(DateParser.class);
	/**
	 * T and Z are matched as literal text, so the zone of a parsed value comes from the UTC
	 * setting in convertUTC2Date, not from the string.
	 */
	private static String UTC_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

	/**
	 * 生成日期對象
	 * 
	 * @param datestr
	 * @return
	 */
	public static Date convertRegular2Date(String datestr) {
		DateFormat dateR = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Blank input returns null; non-blank text that does not parse falls through to the
		// current time.
		if (StringUtils.isBlank(datestr)) {
			return null;
		}
		Date date;
		try {
			date = dateR.parse(datestr);
		} catch (ParseException e) {
			logger.error(e);
			date = new Date();
			e.printStackTrace();
		}

		return date;
	}

	/** 生成日期对象 */
	public static Date convertUTC2Date(String utcdate) {
		if (StringUtils.isBlank(utcdate)) {
			return null;
		}
		DateFormat utcFormat = new SimpleDateFormat(UTC_DATE_FORMAT);
		// Because Z is only literal text in the pattern, this setting is what makes the parsed
		// value a UTC instant.
		utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date;
		try {
			date = utcFormat.parse(utcdate);
		} catch (ParseException e) {
			date = new Date();
			logger.error(" convertUTC2Date failed!! the date will be replaced by now datetime : " + e.getMessage());
		}
		return date;
	}

	public static Date convertSlash2Date(String slashDate) {
		// There is no blank check here; text that does not parse yields the current time.
		DateFormat dateS = new SimpleDateFormat("MM/dd/yyyy");
		Date date;
		try {
			date = dateS.parse(slashDate);
		} catch (ParseException e) {
			date = new Date();
			logger.error(e);
			e.printStackTrace();
		}
		return date;
	}

	/** 把UTC 格式的日期转为普通格式的 */
	public static String parseUTC2Regular(String utcDate) {
		DateFormat dateR = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (StringUtils.isBlank(utcDate)) {
			return null;
		}
		// The UTC instant is formatted in the JVM default zone, so the hour shifts by that zone's
		// offset; a parse failure formats the current time rather than returning null.
		Date date = convertUTC2Date(utcDate);
		if (date == null) {
			return null;
		}
		return dateR.format(date);
	}

	/** 把普通格式的日期转为对象 */
	public static Date parseRegular2Date(String datestr) {
		DateFormat dateR = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		try {
			date = dateR.parse(datestr);
		} catch (ParseException e) {
			date = new Date();
			logger.error(e);
			e.printStackTrace();
		}
		return date;
	}

	/** 把日期对象转为字符串 */
	public static String format2Regular(Date date) {
		DateFormat dateR = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateR.format(date);
	}

	/** 把日期对象转换为yyyyMMdd格式 */
	public static String format2Tight(Date date) {
		DateFormat dateT = new SimpleDateFormat("yyyyMMdd");
		return dateT.format(date);
	}

	public static String format2SlashDate(Date date) {
		DateFormat dateS = new SimpleDateFormat("MM/dd/yyyy");
		return dateS.format(date);
	}

	/** 计算两个日期的年差（绝对值） */
	public static int getYearDiff(String utcDate1, String utcDate2) {
		if (StringUtils.isBlank(utcDate1) || StringUtils.isBlank(utcDate2)) {
			return 0;
		}
		Date date1 = DateParser.convertUTC2Date(utcDate1);
		Date date2 = DateParser.convertUTC2Date(utcDate2);
		if (date1 == null || date2 == null) {
			return 0;
		}
		// Only the year fields are compared, in the default zone: two dates one day apart across
		// New Year give 1, and dates eleven months apart in the same year give 0.
		Calendar ca1 = Calendar.getInstance();
		ca1.setTime(date1);
		Calendar ca2 = Calendar.getInstance();
		ca2.setTime(date2);
		return Math.abs(ca1.get(Calendar.YEAR) - ca2.get(Calendar.YEAR));
	}

	/** 计算两个日期的秒数差（绝对值） */
	public static long getSecondsDiff(String date1str, String date2str) {
		if (StringUtils.isBlank(date1str) || StringUtils.isBlank(date2str)) {
			return 0;
		}
		// A bad string becomes the current time, so one bad input yields the seconds between the
		// other date and now.
		Date date1 = parseRegular2Date(date1str);
		Date date2 = parseRegular2Date(date2str);
		Calendar ca1 = Calendar.getInstance();
		ca1.setTime(date1);
		Calendar ca2 = Calendar.getInstance();
		ca2.setTime(date2);
		// Division truncates before the absolute value is taken; for example, a 1999 ms difference
		// gives 1.
		return Math.abs((ca1.getTimeInMillis() - ca2.getTimeInMillis()) / 1000);
	}

	/**
	 * 将斜线格式的日期和字符串表示的时间转为日期
	 * 
	 * @param slashdate
	 * @param hour
	 * @param minute
	 * @return
	 */
	public static Date string2Date(String slashdate, String hour, String minute) {
		Date date = DateParser.convertSlash2Date(slashdate);
		Calendar ca = Calendar.getInstance();
		ca.setTime(date);

		// A null or non-numeric hour falls back to 0; an out-of-range number such as 25 is
		// accepted by the lenient Calendar and rolls into the next day.
		try {
			ca.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
		} catch (Exception e) {
			ca.set(Calendar.HOUR_OF_DAY, 0);
		}
		try {
			ca.set(Calendar.MINUTE, Integer.parseInt(minute));
		} catch (Exception e) {
			ca.set(Calendar.MINUTE, 0);
		}
		// Clearing seconds and milliseconds puts the result exactly on the minute.
		ca.set(Calendar.SECOND, 0);
		ca.set(Calendar.MILLISECOND, 0);
		return ca.getTime();
	}
}
