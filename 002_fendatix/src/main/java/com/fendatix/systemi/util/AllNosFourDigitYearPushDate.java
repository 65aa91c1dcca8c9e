/*
 * Converts between java.util.Date values and the separate day, month, year, hour, minute, second
 * and AM/PM pieces of an HTML date form. The fieldsTo methods read those pieces from request
 * parameters, check their ranges (using check for the day), and parse a "yyyy MM dd HH:mm:ss"
 * string. The ToFields and ToHtml methods go the other way: they zero-pad calendar fields into a
 * map, or render input markup through generateHtmlCode or generateDateOnlyHtmlCode. Every
 * conversion uses the locale and timeZone set in the constructor, and a null timeZone means the
 * JVM default zone. Validation failures put a message in the caller's err map and return null.
 */
package com.fendatix.systemi.util;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Controller;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

/**
 * Each conversion builds its own Calendar and SimpleDateFormat, so the only state shared between
 * calls is the configuration held in the fields below.
 */
public class AllNosFourDigitYearPushDate
	extends DateConverterImpl {

	/**
	 * File name placed after imgRoot in the src of the calendar link image; setCalendarIcon
	 * replaces it.
	 */
	protected String calendarIcon = "calendar.gif";
	/**
	 * Written into the color attribute of the font tag that wraps every label in the generated
	 * markup.
	 */
	protected String labelColor = "#000000";
	/**
	 * Prefix for the spacer and icon images, and passed as the last argument to the calender
	 * script; the constructor replaces this default.
	 */
	protected String imgRoot = "/si_image";
	/**
	 * Used here only for parsing; spaces and colons separate the fields, so one-digit text such as
	 * "3" for a month is read the same as "03".
	 */
	final static String format = "yyyy MM dd HH:mm:ss";
	/**
	 * Used by the parsing formatter; it also decides whether the dateToHtml and dateOnlyToHtml
	 * methods produce markup, since they act only for Locale.ENGLISH or Locale.US.
	 */
	protected Locale locale;
	/**
	 * Null means every Calendar and formatter here falls back to the JVM default zone.
	 */
	protected TimeZone timeZone;
  /**
   * Written as text into the valueisthere_date onChange handler of every generated input; this
   * class never assigns it.
   */
  String column_sequence;

	public AllNosFourDigitYearPushDate(String locale_string, TimeZone timeZone) {
		// Locale is derived from the string by AroundString.localeFromString and then decides the
		// dateToHtml branches.
		locale = AroundString.localeFromString(locale_string);
		// The IMGROOT property replaces the field's default on every construction.
		imgRoot = Controller.getProperties().getProperty("IMGROOT");
		this.timeZone = timeZone;
	}

	/**
	 * Ignores both arguments; nothing is stored.
	 */
	public void setCustomData(String key, Object data) {
	}

	public void setCalendarIcon(String string) {
		// Takes effect on the next generateHtmlCode or generateDateOnlyHtmlCode call, since the
		// markup reads the field each time.
		this.calendarIcon = string;
	}

	public void setLabelColor(String string) {
		this.labelColor = string;
	}

	/** Builds a date from the day, month and year request parameters, using the current time of day */
	public Date fieldsToDate(String dayName,
													 String monthName,
													 String yearName,
													 HttpServletRequest request,
													 HashMap err) {
		// Checks run in a fixed order (year, month, then day), and only the first failure is
		// reported.
		String day;
		String month;
		String year;
		Calendar calendar;
		SimpleDateFormat sdf;
		ParsePosition pp = new ParsePosition(0);
		// Any exception raised while reading the parameters is stored as the exception object
		// under ERRORMSG, and null is returned.
		try {
			day = request.getParameter(dayName);
			month = request.getParameter(monthName);
			year = request.getParameter(yearName);
		}
		catch (Exception e) {
			err.put("ERRORMSG", e);
			return null;
		}
		// Needs at least four characters and a numeric value of at least 1900; "1899" is rejected.
		if (year.length() < 4 || //If the year doesn't contain 4 digits
				AroundDate.getInteger(year) < 1900) {
			err.put("ERRORMSG", "Year does not have 4 digits!");
			return null;
		}
		// Months outside 1 to 12 stop here, before check is reached.
		if (AroundDate.getInteger(month) < 1 || AroundDate.getInteger(month) > 12) {
			err.put("ERRORMSG", "Year does not have 4 digits!");
			return null;
		}
		// check returns true for an invalid day, e.g. day 31 with month 4 gives true, so the date
		// is rejected.
		if (check(AroundDate.getInteger(day), AroundDate.getInteger(month),
				AroundDate.getInteger(year))) {
			err.put("ERRORMSG", "Year does not have 4 digits!");
			return null;
		}
		// The calendar only supplies the current time of day in the configured zone; its date
		// fields are not used.
		calendar = (timeZone == null) ? Calendar.getInstance() :
				Calendar.getInstance(timeZone);
		sdf = new SimpleDateFormat(format, locale);
		// With the formatter set to the calendar's zone, the text is read as wall-clock time in
		// that zone.
		sdf.setTimeZone(calendar.getTimeZone());
		// For day "5", month "3", year "2024" at 14:07:09 this parses "2024 3 5 14:7:9". The
		// ParsePosition form of parse returns null instead of throwing when the text does not
		// match, and err is left untouched in that case.
		return sdf.parse( (new StringBuffer()).append(year).append(" ").append(month).append(" ")
									.append(day).append(" ").append(calendar.get(Calendar.HOUR_OF_DAY)).append(":")
									.append(calendar.get(Calendar.MINUTE)).append(":")
									.append(calendar.get(Calendar.SECOND)).toString(), pp);

	}

	public Date fieldsToTimestamp(String dayName,
																String monthName,
																String yearName,
																String hourName,
																String minuteName,
																String secondName,
																HttpServletRequest request,
																HashMap err) {
		// Twenty-four-hour variant: the date pieces are checked as in fieldsToDate, then second,
		// hour and minute, and the request values are parsed directly.
		String day;
		String month;
		String year;
		String hour;
		String minute;
		String second;
		Calendar calendar;
		SimpleDateFormat sdf;
		ParsePosition pp = new ParsePosition(0);
		// Reading failures are reported under ERRORMSG with the exception object, and null is
		// returned.
		try {
			day = request.getParameter(dayName);
			month = request.getParameter(monthName);
			year = request.getParameter(yearName);
			hour = request.getParameter(hourName);
			minute = request.getParameter(minuteName);
			second = request.getParameter(secondName);
		}
		catch (Exception e) {
			err.put("ERRORMSG", e);
			return null;
		}
		if (year.length() < 4 || //If the year doesn't contain 4 digits
				AroundDate.getInteger(year) < 1900) {
			err.put("ERRORMSG", "Year does not have 4 digits!");
			return null;
		}
		if (AroundDate.getInteger(month) < 1 || AroundDate.getInteger(month) > 12) {
			err.put("ERRORMSG", "Year does not have 4 digits!");
			return null;
		}
		if (check(AroundDate.getInteger(day), AroundDate.getInteger(month),
				AroundDate.getInteger(year))) {
			err.put("ERRORMSG", "Year does not have 4 digits!");
			return null;
		}
		// A missing seconds parameter becomes "00", so forms without a seconds input still parse;
		// hour and minute get no default.
		if (second == null) {
			second = "00";
		}

		// Time-part failures are stored under "ErrorMsg", while date-part failures use "ERRORMSG",
		// so a caller has to look under both keys.
		if (AroundDate.getInteger(second) < 0 || AroundDate.getInteger(second) > 59) {
			err.put("ErrorMsg", "Second can only range from 0-59");
			return null;
		}
		// The hour is read on a 24-hour clock, 0 to 23, and passed unchanged into the HH field.
		if (AroundDate.getInteger(hour) < 0 || AroundDate.getInteger(hour) > 23) {
			err.put("ErrorMsg", "Hour can only have a value from 0-23");
			return null;
		}
		// Accepts 0 to 59, the same range as the seconds test written with > 59.
		if (AroundDate.getInteger(minute) < 0 || AroundDate.getInteger(minute) >= 60) {
			err.put("ErrorMsg", "Hour can only have a value from 0-23");
			return null;
		}
		// Logs the raw request values, before parsing.
		Logger.debug("DateFactory", (new StringBuffer()).append("In here").append(day).append(":").append(month).
								 append(":").append(year).append("at").append(hour).append(":").append(
										 minute).append(":").append(second).toString(), null);
		calendar = (timeZone == null) ? Calendar.getInstance() :
				Calendar.getInstance(timeZone);
		sdf = new SimpleDateFormat(format, locale);
		sdf.setTimeZone(calendar.getTimeZone());
		// The formatter uses the calendar's zone, so the string is read in the configured zone, or
		// in the JVM default zone when none was given. The calendar's fields are not used when
		// building this string.
		Date date =
				sdf.parse( (new StringBuffer()).append(year).append(" ").append(month).append(" ")
									.append(day).append(" ").append(hour).append(":").append(minute).append(
							   ":").append(second).toString(), pp);
		// Logs the parsed result, which is null when the text did not match the pattern.
		Logger.debug("DateFactory", (new StringBuffer()).append("In here,Date = ").
								 append(date).toString(), null);

		return date;
	}

	public Date fieldsToTimestamp(String dayName,
																String monthName,
																String yearName,
																String hourName,
																String minuteName,
																String secondName,
																String ampmName,
																HttpServletRequest request,
																HashMap err) {
		// Twelve-hour variant: the hour must be 1 to 12 with an AM or PM parameter, and it is
		// turned into 24-hour form before the same parse as the other variants.
		String day;
		String month;
		String year;
		String hour;
		String minute;
		String second;
		String ampm;
		Calendar calendar;
		SimpleDateFormat sdf;
		ParsePosition pp = new ParsePosition(0);
		// Reading failures are reported under ERRORMSG with the exception object, and null is
		// returned.
		try {
			day = request.getParameter(dayName);
			month = request.getParameter(monthName);
			year = request.getParameter(yearName);
			hour = request.getParameter(hourName);
			minute = request.getParameter(minuteName);
			second = request.getParameter(secondName);
			ampm = request.getParameter(ampmName);
		}
		catch (Exception e) {
			err.put("ERRORMSG", e);
			return null;
		}
		if (year.length() < 4 || //If the year doesn't contain 4 digits
				AroundDate.getInteger(year) < 1900) {
			err.put("ERRORMSG", "Year does not have 4 digits!");
			return null;
		}
		if (AroundDate.getInteger(month) < 1 || AroundDate.getInteger(month) > 12) {
			err.put("ERRORMSG", "Year does not have 4 digits!");
			return null;
		}
		if (check(AroundDate.getInteger(day), AroundDate.getInteger(month),
				AroundDate.getInteger(year))) {
			err.put("ERRORMSG", "Year does not have 4 digits!");
			return null;
		}
		// A missing seconds parameter becomes "00"; minute, hour and ampm have no default.
		if (second == null) {
			second = "00";
		}
		// Minute is checked before second and hour here, which differs from the 24-hour variant,
		// so when several fields are bad a different message may be stored.
		if (AroundDate.getInteger(minute) < 0 || AroundDate.getInteger(minute) > 59) {
			err.put("ErrorMsg", "Minutes can only range from 0-59");
			return null;
		}
		if (AroundDate.getInteger(second) < 0 || AroundDate.getInteger(second) > 59) {
			err.put("ErrorMsg", "Second can only range from 0-59");
			return null;
		}
		// Hour 0 is rejected here; midnight must be entered as 12 with AM.
		if (AroundDate.getInteger(hour) < 1 || AroundDate.getInteger(hour) > 12) {
			err.put("ErrorMsg", "Hour can only have a value from 1-12");
			return null;
		}
		// The ampm parameter must be present, because equals is called on its value.
		if ( (ampm.equals("AM") && AroundDate.getInteger(hour) > 12) ||
				(ampm.equals("PM") && AroundDate.getInteger(hour) == 0)) {
			err.put("ErrorMsg", (new StringBuffer()).append("Please check ").append(hourName).
							toString());
			return null;
		}
		// convert the 12-hour value to 24-hour form
		if (ampm.equals("PM") && AroundDate.getInteger(hour) < 12) {
			// "3" with PM becomes "15"; "12" with PM is not below 12 and stays 12, which is noon.
			hour = (new StringBuffer()).append("").append(12 + AroundDate.getInteger(hour)).
					toString();
		}
		// "12" with AM becomes "0", which is midnight. An ampm value other than exactly "AM" or
		// "PM" leaves the hour unchanged, so "3" with "am" parses as 03:00-style time.
		if (ampm.equals("AM") && AroundDate.getInteger(hour) == 12) {
			hour = "0";
		}
		// Logs the values after the hour conversion, so the hour appears in 24-hour form.
		Logger.debug("DateFactory", (new StringBuffer()).append("DATETHINGY").append(day).
								 append(":").append(month).append(":").append(year).append("at").
								 append(hour).append(":").append(minute).append(":").append(second).
								 toString(), null);
		calendar = (timeZone == null) ? Calendar.getInstance() :
				Calendar.getInstance(timeZone);
		sdf = new SimpleDateFormat(format, locale);
		sdf.setTimeZone(calendar.getTimeZone());
		// Parsed the same way as the 24-hour variant; the result is null if the text does not
		// match.
		return sdf.parse( (new StringBuffer()).append(year).append(" ").append(month).append(" ").
											append(day).append(" ").append(hour).append(":").append(minute).append(
						":").append(second).toString(), pp);
	}

	public Date htmlToDate(String fieldName, String value, HttpServletRequest req,
												 HashMap err) {
		// Returns null for every input and leaves err unchanged.
		return null;
	}

	public void dateToFields(Date date, String dayName, String monthName,
													 String yearName, HashMap map) {
		// Splits a date into zero-padded day, month and year strings stored in the map under the
		// caller's names.
		Calendar calendar;
		String day;
		String month;
		String year;

		calendar = (timeZone == null) ? Calendar.getInstance() :
				Calendar.getInstance(timeZone);
		// date must not be null, since setTime is called on it directly.
		calendar.setTime(date);

		// Day 5 becomes "05"; two-digit days are kept as they are.
		day = (new StringBuffer()).append("").append(calendar.get(Calendar.DAY_OF_MONTH)).
				toString();
		if (day.length() == 1) {
			day = (new StringBuffer()).append("0").append(day).toString();
		}
		// Calendar.MONTH counts from 0, so March (2) becomes 3 and then "03".
		month = (new StringBuffer()).append("").append(calendar.get(Calendar.MONTH) + 1).
				toString();
		if (month.length() == 1) {
			month = (new StringBuffer()).append("0").append(month).toString();
		}
		// The year is padded only when it has one digit (year 7 gives "07"); longer years are
		// unchanged.
		year = (new StringBuffer()).append("").append(calendar.get(Calendar.YEAR)).toString();
	  if (year.length() == 1) {
			year = (new StringBuffer()).append("0").append(year).toString();
		}
		map.put(dayName, day);
		map.put(monthName, month);
		map.put(yearName, year);
	}

	public void timestampToFields(Date date, String dayName, String monthName,
																String yearName, String hourName,
																String minuteName, String secondName,
																String ampmName, HashMap map) {
		// Stores the same padded date pieces as dateToFields, plus minute, second, a 12-hour hour
		// and an AM/PM marker.
		Calendar calendar;
		String day;
		String month;
		String year;
		String hour;
		String minute;
		String second;

		calendar = (timeZone == null) ? Calendar.getInstance() :
				Calendar.getInstance(timeZone);
		// date must not be null, since setTime is called on it directly.
		calendar.setTime(date);

		day = (new StringBuffer()).append("").append(calendar.get(Calendar.DAY_OF_MONTH)).
				toString();
		if (day.length() == 1) {
			day = (new StringBuffer()).append("0").append(day).toString();
		}
		map.put(dayName, day);
		month = (new StringBuffer()).append("").append(calendar.get(Calendar.MONTH) + 1).
				toString();
		if (month.length() == 1) {
			month = (new StringBuffer()).append("0").append(month).toString();
		}
		map.put(monthName, month);
		year = (new StringBuffer()).append("").append(calendar.get(Calendar.YEAR)).toString();
		if (year.length() == 1) {
			year = (new StringBuffer()).append("0").append(year).toString();
		}
		map.put(yearName, year);
		minute = (new StringBuffer()).append("").append(calendar.get(Calendar.MINUTE)).toString();
		if (minute.length() == 1) {
			minute = (new StringBuffer()).append("0").append(minute).toString();
		}
		second = (new StringBuffer()).append("").append(calendar.get(Calendar.SECOND)).toString();
		if (second.length() == 1) {
			second = (new StringBuffer()).append("0").append(second).toString();
		}
		// convert to 12-hour form
		int hour_int = calendar.get(Calendar.HOUR_OF_DAY);
		// Hour 0 (midnight) is shown as 12, and AM_PM below marks it AM.
		if (hour_int == 0) {
			hour_int = 12;
		}
		// Hours 13 to 23 drop by 12, e.g. 15:05 gives "03" with PM; hour 12 stays 12 and is marked
		// PM.
		if (hour_int > 12) {
			hour_int = hour_int - 12;
		}

		hour = (new StringBuffer()).append("").append(hour_int).toString();
		if (hour.length() == 1) {
			hour = (new StringBuffer()).append("0").append(hour).toString();
		}
		map.put(hourName, hour);
		map.put(minuteName, minute);
		map.put(secondName, second);
		// Calendar.AM_PM is AM for hours 0 to 11. The stored text matches the attribute text that
		// generateHtmlCode writes inside its option tags.
		if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
			map.put(ampmName, "value=AM Selected");
		}
		else {
			map.put(ampmName, "value=PM Selected");
		}
	}

	public void dateToHtml(Date date, String name, String prefix, HashMap map) {
		// Renders a date as form markup under name. A null date is allowed: the calendar then
		// holds the current time, but only blank values are passed on.
		String ampm = "";
		int hours_int = 0;
		String hours_str = "";
		Calendar calendar;
		String day;
		String month;
		String year;
		String hour;
		String minute;

		calendar = (timeZone == null) ? Calendar.getInstance() :
				Calendar.getInstance(timeZone);
		if (date != null) {
			// Without a date, the calendar keeps the current time in the configured zone.
			calendar.setTime(date);
		}

		// The marker comes from Calendar.AM_PM, so noon and later give PM.
		if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
			ampm = "AM";
		}
		else {
			ampm = "PM";
		}
		day = (new StringBuffer()).append("").append(calendar.get(Calendar.DAY_OF_MONTH)).
				toString();
		// Single-digit day and month get a leading zero, e.g. 9 gives "09".
		if (day.length() == 1) {
			day = (new StringBuffer()).append("0").append(day).toString();
		}
		month = (new StringBuffer()).append("").append(calendar.get(Calendar.MONTH) + 1).
				toString();
		if (month.length() == 1) {
			month = (new StringBuffer()).append("0").append(month).toString();
		}
		year = (new StringBuffer()).append("").append(calendar.get(Calendar.YEAR)).toString();
		if (year.length() == 1) {
			year = (new StringBuffer()).append("0").append(year).toString();
		}

		// convert to 12-hour form
		hours_int = calendar.get(Calendar.HOUR_OF_DAY);
		// Midnight becomes 12 and 13 to 23 drop by 12, as in timestampToFields; e.g. 00:30 renders
		// as "12", "30", AM.
		if (hours_int == 0) {
			hours_int = 12;
		}
		if (hours_int > 12) {
			hours_int = hours_int - 12;
		}
		hour = (new StringBuffer()).append("").append(hours_int).toString();
		if (hour.length() == 1) {
			hour = (new StringBuffer()).append("0").append(hour).toString();
		}
		minute = (new StringBuffer()).append("").append(calendar.get(Calendar.MINUTE)).toString();
		if (minute.length() == 1) {
			minute = (new StringBuffer()).append("0").append(minute).toString();
		}
		// Locale.equals compares language, country and variant, so only exactly Locale.ENGLISH or
		// Locale.US match; any other locale, such as English for Britain, puts nothing into the
		// map under name.
		if (locale.equals(Locale.ENGLISH)) {
			if (date != null) {
				map.put(name,
								generateHtmlCode(prefix, "MONTH", month, "DAY", day,
																 "YEAR", year, hour, minute, ampm));
			}
			else {
				// A null date renders every field blank; the AM/PM select then marks PM, because
				// generateHtmlCode selects AM only for "AM".
				map.put(name,
								generateHtmlCode(prefix, "MONTH", "", "DAY", "", "YEAR", "",
																 "",
																 "", ""));
			}
		}
		else if (locale.equals(Locale.US)) {
			// The US branch passes the same values as the ENGLISH branch; appending the month to
			// an empty buffer yields the same string.
			if (date != null) {
				map.put(name,
								generateHtmlCode(prefix, "MONTH",
																 (new StringBuffer()).append("").append(month).
																 toString(), "DAY",
																 day, "YEAR", year, hour, minute, ampm));
			}
			else {
				map.put(name,
								generateHtmlCode(prefix, "MONTH", "", "DAY", "", "YEAR", "",
																 "",
																 "", ""));
			}
		}
	}

	/** Rebuilds the date and time inputs from the values stored in the map under the prefix */
	public void dateToHtml(String name, String prefix, HashMap map) {
		// The map must hold a String under prefix_AMPM, because equals is called on it; any value
		// other than "AM" is rendered as PM.
		String ampmX = "";
		if ( ( (String) map.get( (new StringBuffer()).append(prefix).append("_AMPM").toString())).equals(
				"AM")) {
			ampmX = "AM";
		}
		else {
			ampmX = "PM";
		}
		// These keys match the input names generateHtmlCode writes when given "MONTH", "DAY" and
		// "YEAR", so a map filled from a post of that markup renders the same inputs again.
		// Missing keys yield null, which is handed on as it is.
		String date =
				(String) map.get( (new StringBuffer()).append(prefix).append("_DAY").toString());
		String month =
				(String) map.get( (new StringBuffer()).append(prefix).append("_MONTH").
												 toString());
		String year =
				(String) map.get( (new StringBuffer()).append(prefix).append("_YEAR").toString());
		String hour =
				(String) map.get( (new StringBuffer()).append(prefix).append("_HOUR").toString());
		// Locales other than Locale.ENGLISH and Locale.US leave the map unchanged under name.
		if (locale.equals(Locale.ENGLISH)) {
			map.put(name,
							generateHtmlCode(prefix, "MONTH", month, "DAY", date, "YEAR",
															 year, hour,
															 (String) map.get(
					(new StringBuffer()).append(prefix).append("_MINUTE").toString()),
															 ampmX));
		}
		else if (locale.equals(Locale.US)) {
			map.put(name,
							generateHtmlCode(prefix, "MONTH", month, "DAY", date, "YEAR",
															 year, hour,
															 (String) map.get(
					(new StringBuffer()).append(prefix).append("_MINUTE").toString()),
															 ampmX));
		}
	}

	/** Rebuilds the date inputs from the values stored in the map under the prefix; time fields are hidden */
	public void dateOnlyToHtml(String name, String prefix, HashMap map,
														 String message) {
		// Reads the same prefixed keys as dateToHtml, with the same AM/PM rule. The time values go
		// into hidden inputs, so a posted form still carries them even though they are not shown.
		String ampmX = "";
		if ( ( (String) map.get( (new StringBuffer()).append(prefix).append("_AMPM").toString())).equals(
				"AM")) {
			ampmX = "AM";
		}
		else {
			ampmX = "PM";
		}
		// Missing keys yield null, which is passed to the markup builder as it is.
		String date =
				(String) map.get( (new StringBuffer()).append(prefix).append("_DAY").toString());
		String month =
				(String) map.get( (new StringBuffer()).append(prefix).append("_MONTH").
												 toString());
		String year =
				(String) map.get( (new StringBuffer()).append(prefix).append("_YEAR").toString());
		String hour =
				(String) map.get( (new StringBuffer()).append(prefix).append("_HOUR").toString());
		// Locales other than Locale.ENGLISH and Locale.US leave the map unchanged under name.
		if (locale.equals(Locale.ENGLISH)) {
			map.put(name,
							generateDateOnlyHtmlCode(prefix, "MONTH", month, "DAY", date, "YEAR",
																			 year, hour,
																			 (String) map.get(
					(new StringBuffer()).append(prefix).append("_MINUTE").toString()),
																			 ampmX));
		}
		else if (locale.equals(Locale.US)) {
			map.put(name,
							generateDateOnlyHtmlCode(prefix, "MONTH", month, "DAY", date, "YEAR",
																			 year, hour,
																			 (String) map.get(
					(new StringBuffer()).append(prefix).append("_MINUTE").toString()),
																			 ampmX));
		}
	}

	public String dateToString(Date date) {
		// Date.toString formats in the JVM default zone, not the timeZone field, and a null date
		// throws.
		return date.toString();
	}

	/** Returns true if the day is not valid for the given month and year */
	public boolean check(int date, int month, int year) {
		// A day below 1 is invalid in every month.
		if (date < 1) {
			return true;
		}
		switch (month) {
			case 1:
				if (date > 31) {
					return true;
				}
				break;
			case 2:
				// February allows 29 days when the year divides by 4: 2024 allows 29 and rejects
				// 30, while 2023 rejects 29.
				if ( (year % 4 == 0 && date > 29) || (year % 4 != 0 && date > 28)) {
					return true;
				}
				break;
			case 3:
				if (date > 31) {
					return true;
				}
				break;
			case 4:
				// April, June, September and November have 30 days, so day 31 returns true.
				if (date > 30) {
					return true;
				}
				break;
			case 5:
				if (date > 31) {
					return true;
				}
				break;
			case 6:
				if (date > 30) {
					return true;
				}
				break;
			case 7:
				if (date > 31) {
					return true;
				}
				break;
			case 8:
				if (date > 31) {
					return true;
				}
				break;
			case 9:
				if (date > 30) {
					return true;
				}
				break;
			case 10:
				if (date > 31) {
					return true;
				}
				break;
			case 11:
				if (date > 30) {
					return true;
				}
				break;
			case 12:
				if (date > 31) {
					return true;
				}
				break;
			// A month outside 1 to 12 also counts as invalid.
			default:
				return true;
		}
		// False means the day fits the month.
		return false;
	}

	/** Generates the HTML for the date and time input fields */
	public String generateHtmlCode(String prefix, String monthName,
																 String month,
																 String dateName, String day, String yearName,
																 String year, String hour, String minute,
																 String a_p) {
		// Every label is wrapped in this font tag, whose color comes from labelColor.
		String font_face_string =
				(new StringBuffer()).append("<font face=\"Arial, Helvetica, sans-serif\" size=\"0.5pt\" color=\"").
				append(labelColor).append("\">").toString();
		String font_face_string2 = "</font>";
		String dateToUse = null;
		// The table opens with a spacer row spanning 12 columns, which uses
		// imgRoot/clear_spacer.gif.
		String year_class_str =
				(new StringBuffer()).append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">").
				append("<tr>").append(
				"<td colspan=\"12\"><img src=\"").append(imgRoot).append(
				"/clear_spacer.gif\" width=\"10\" height=\"3\"></td>").toString();

		year_class_str = (new StringBuffer()).append(year_class_str).append("<tr>").toString();
		year_class_str = (new StringBuffer()).append(year_class_str).append(
				"<td valign=\"middle\">").toString();
		year_class_str = (new StringBuffer()).append(year_class_str).append(font_face_string).append(
				"&nbsp;").append(font_face_string2).toString();// for label
		// The calendar link passes the form paths of the year, month and day inputs, and imgRoot,
		// to the calender script. The paths are built as prefix_name, the same as the input names
		// below, and they point into the page's first form.
		year_class_str = (new StringBuffer())
				.append(year_class_str)
				.append("<br><A href=\"javascript:calender('document.forms[0].")
				.append(prefix).append("_").append(yearName).append(
						"','document.forms[0].").append(prefix).append("_").append(
						monthName).append("','document.forms[0].").append(prefix).append(
								"_").append(dateName).append("','")
								.append(imgRoot).append("');\">").toString();
		// The icon image path is imgRoot followed by calendarIcon.
		year_class_str = (new StringBuffer()).append(year_class_str).append(
				"<img src=").append(imgRoot).append("/").append(calendarIcon).toString();
		year_class_str =
				(new StringBuffer()).append(year_class_str).append(
						" border=\"0\" alt=\"Calendar\"></a></td>").toString();
		year_class_str = (new StringBuffer()).append(year_class_str).append(
				"<td valign=\"middle\">").append("&nbsp;&nbsp;").append("</td>").toString();

		year_class_str = (new StringBuffer()).append(year_class_str).append(
				"<td valign=\"middle\" >").toString();
		year_class_str =
				(new StringBuffer()).append(year_class_str).append(font_face_string).append("mo.").
				append(font_face_string2).toString(); // for label
		// The month input is named prefix_monthName and holds two characters; its value is passed
		// through AroundDate.getDoubleFigure. Like every input here, it calls valueisthere_date
		// with column_sequence when it changes.
		year_class_str = (new StringBuffer())
				.append(year_class_str)
				.append("<br><input tabindex=\"1\" ").append(" onChange=\"javascript:valueisthere_date(").append(column_sequence).append(")\"")
	      .append(" type=\"text\" name=\"")
				.append(prefix).append("_").append(monthName).
				append("\" size=\"2\" maxlength=\"2\" ").append("value=\"").append(AroundDate.getDoubleFigure(month)).append(
				"\">").append("</td>\n").toString();
		year_class_str = (new StringBuffer()).append(year_class_str).append(
				"<td valign=\"middle\" >").toString();

		year_class_str =
				(new StringBuffer()).append(year_class_str).append(font_face_string).append("&nbsp;").
				append(font_face_string2).toString();
		year_class_str = (new StringBuffer()).append(year_class_str).append("<br>&nbsp;/&nbsp;").
				append("</td>").toString();

		year_class_str = (new StringBuffer()).append(year_class_str).append(
				"<td valign=\"middle\" >").toString();
		year_class_str =
				(new StringBuffer()).append(year_class_str).append(font_face_string).append("day").
				append(font_face_string2).toString(); // for label
		// The day input follows the same pattern as the month, named prefix_dateName.
		year_class_str = (new StringBuffer())
				.append(year_class_str)
				.append("<br><input tabindex=\"1\" ").append(" onChange=\"javascript:valueisthere_date(").append(column_sequence).append(")\"")
	      .append(" type=\"text\" name=\"")
				.append(prefix).append("_").append(dateName).
				append("\" size=\"2\" maxlength=\"2\" ").append("value=\"").append(AroundDate.getDoubleFigure(day)).append(
				"\">").append("</td>\n").toString();
		year_class_str = (new StringBuffer()).append(year_class_str).append(
				"<td valign=\"middle\" >").toString();

		year_class_str =
				(new StringBuffer()).append(year_class_str).append(font_face_string).append("&nbsp;").
				append(font_face_string2).toString();
		year_class_str = (new StringBuffer()).append(year_class_str).append("<br>&nbsp;/&nbsp;").
				append("</td>").toString();

		year_class_str = (new StringBuffer()).append(year_class_str).append(
				"<td valign=\"middle\" >").toString();
		year_class_str =
				(new StringBuffer()).append(year_class_str).append(font_face_string).append("year").
				append(font_face_string2).toString(); // for label
		// The year input allows four characters, unlike the two-character month and day inputs.
		year_class_str = (new StringBuffer()).append(year_class_str)
				.append("<br><input tabindex=\"1\" ").append(" onChange=\"javascript:valueisthere_date(").append(column_sequence).append(")\"")
	      .append(" type=\"text\" name=\"")
				.append(prefix).append("_").append(yearName).
				append("\" size=\"4\" maxlength=\"4\" ").append("value=\"").append(AroundDate.getDoubleFigure(year)).append(
				"\">").append("</td>\n").toString();

		year_class_str =
				(new StringBuffer()).append(year_class_str).append("<td valign=\"middle\">").append(
				"&nbsp;&nbsp;&nbsp;&nbsp;").append("</td>").toString();

		year_class_str = (new StringBuffer()).append(year_class_str).append(
				"<td valign=\"middle\" >").toString();
		year_class_str =
				(new StringBuffer()).append(year_class_str).append(font_face_string).append("hrs.").
				append(font_face_string2).toString(); // for label
		// The hour input is always named prefix_HOUR, whatever names were passed in; dateToHtml
		// reads that same key back.
		year_class_str = (new StringBuffer())
				.append(year_class_str)
				.append("<br><input tabindex=\"1\" ").append(" onChange=\"javascript:valueisthere_date(").append(column_sequence).append(")\"")
	      .append(" type=\"text\" name=\"")
				.append(prefix).append("_HOUR\"").append(" size=\"2\" maxlength=\"2\" ").append(
				"value=\"").append(AroundDate.getDoubleFigure(hour)).append("\">").append("</td>").
				toString();
		year_class_str =
				(new StringBuffer()).append(year_class_str).append("<td valign=\"middle\" >").append(
				font_face_string).append("&nbsp;").append(font_face_string2).append(
				"<br>&nbsp;:&nbsp;").append("</td>").toString();

		year_class_str =
				(new StringBuffer()).append(year_class_str).append("<td valign=\"bottom\" >").toString();
		year_class_str =
				(new StringBuffer()).append(year_class_str).append(font_face_string).append("mins.").
				append(font_face_string2).toString(); // for label
		// The minute input is always named prefix_MINUTE, which dateToHtml reads back.
		year_class_str = (new StringBuffer()).append(year_class_str)
				.append("<br><input tabindex=\"1\" ").append(" onChange=\"javascript:valueisthere_date(").append(column_sequence).append(")\"")
	      .append(" type=\"text\" name=\"")
				.append(prefix).append("_MINUTE\"").
				append(" size=\"2\" maxlength=\"2\" ").append("value=\"").append(AroundDate.getDoubleFigure(minute)).append(
				"\">").append("</td>").toString();

		year_class_str =
				(new StringBuffer()).append(year_class_str).append(
				"<td valign=\"middle\" >&nbsp;&nbsp;</td>\n").toString();
		year_class_str = (new StringBuffer()).append(year_class_str).append(
				"<td valign=\"middle\">").toString();
		year_class_str =
				(new StringBuffer()).append(year_class_str).append(font_face_string).append("&nbsp;").
				append(font_face_string2).toString();
		// The select is named prefix_AMPM, the key that dateToHtml reads back for the AM/PM
		// choice.
		year_class_str = (new StringBuffer())
				.append(year_class_str)
				.append("<br><select tabindex=\"1\" ").append(" onChange=\"javascript:valueisthere_date(").append(column_sequence).append(")\"")
	      .append(" name=\"")
				.append(prefix).append("_AMPM\">\n").toString();
		// a_p must not be null. Only exactly "AM" selects AM; any other value, including the empty
		// string used for blank rendering, selects PM.
		if (a_p.equals("AM")) {
			year_class_str =
					(new StringBuffer()).append(year_class_str).append("<option value=AM Selected>AM</option>\n").toString();
			year_class_str =
					(new StringBuffer()).append(year_class_str).append("<option value=PM>PM</option>\n").toString();
			year_class_str =
					(new StringBuffer()).append(year_class_str).append("</select>").toString();
		}
		else {
			year_class_str =
					(new StringBuffer()).append(year_class_str).append("<option value=AM>AM</option>\n").toString();
			year_class_str =
					(new StringBuffer()).append(year_class_str).append("<option value=PM Selected>PM</option>\n").toString();
			year_class_str =
					(new StringBuffer()).append(year_class_str).append("</select>").toString();
		}

		// The row and table are closed after the AM/PM cell.
		year_class_str = (new StringBuffer()).append(year_class_str).append("</td>").toString();
		year_class_str = (new StringBuffer()).append(year_class_str).append("</tr>").toString();
		year_class_str = (new StringBuffer()).append(year_class_str).append("</tr>").toString();
		year_class_str = (new StringBuffer()).append(year_class_str).append("</table>").toString();
		return year_class_str;
	}

	/** Generates the HTML for the date input fields, with the time fields hidden */
	public String generateDateOnlyHtmlCode(String prefix, String monthName,
																				 String month,
																				 String dateName, String day,
																				 String yearName,
																				 String year, String hour,
																				 String minute, String a_p) {
		// Same label wrapper as generateHtmlCode, colored by labelColor.
		String font_face_string =
				(new StringBuffer()).append("<font face=\"Arial, Helvetica, sans-serif\" size=\"0.5pt\" color=\"").
				append(labelColor).append("\">").toString();
		String font_face_string2 = "</font>";
		String dateToUse = null;
		// Same layout as generateHtmlCode up to the year column; only the time cells differ.
		String year_class_str =
				(new StringBuffer()).append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">").
				append("<tr>").append(
				"<td colspan=\"12\"><img src=\"").append(imgRoot).append(
				"/clear_spacer.gif\" width=\"10\" height=\"3\"></td>").toString();

		year_class_str = (new StringBuffer()).append(year_class_str).append("<tr>").toString();
		year_class_str = (new StringBuffer()).append(year_class_str).append(
				"<td valign=\"middle\">").toString();
		year_class_str = (new StringBuffer()).append(year_class_str).append(font_face_string).append(
				"&nbsp;").append(font_face_string2).toString();// for label
		// Same calendar link as generateHtmlCode, pointing at the prefixed year, month and day
		// inputs in the page's first form.
		year_class_str = (new StringBuffer())
				.append(year_class_str)
				.append("<br><A href=\"javascript:calender('document.forms[0].")
				.append(prefix).append("_").append(yearName).append(
						"','document.forms[0].").append(prefix).append("_").append(
						monthName).append("','document.forms[0].").append(prefix).append(
								"_").append(dateName).append("','")
								.append(imgRoot).append("');\">").toString();
		year_class_str = (new StringBuffer()).append(year_class_str).append(
				"<img src=").append(imgRoot).append("/").append(calendarIcon).toString();
		year_class_str =
				(new StringBuffer()).append(year_class_str).append(
						" border=\"0\" alt=\"Calendar\"></a></td>").toString();
		year_class_str = (new StringBuffer()).append(year_class_str).append(
				"<td valign=\"middle\">").append("&nbsp;&nbsp;").append("</td>").toString();

		year_class_str = (new StringBuffer()).append(year_class_str).append(
				"<td valign=\"middle\" >").toString();
		year_class_str =
				(new StringBuffer()).append(year_class_str).append(font_face_string).append("mo.").
				append(font_face_string2).toString(); // for label
		// The month, day and year inputs match generateHtmlCode, so both markups post under the
		// same names.
		year_class_str = (new StringBuffer())
				.append(year_class_str)
				.append("<br><input tabindex=\"1\" ").append(" onChange=\"javascript:valueisthere_date(").append(column_sequence).append(")\"")
	      .append(" type=\"text\" name=\"")
				.append(prefix).append("_").append(monthName).
				append("\" size=\"2\" maxlength=\"2\" ").append("value=\"").append(AroundDate.getDoubleFigure(month)).append(
				"\">").append("</td>\n").toString();
		year_class_str = (new StringBuffer()).append(year_class_str).append(
				"<td valign=\"middle\" >").toString();

		year_class_str =
				(new StringBuffer()).append(year_class_str).append(font_face_string).append("&nbsp;").
				append(font_face_string2).toString();
		year_class_str = (new StringBuffer()).append(year_class_str).append("<br>&nbsp;/&nbsp;").
				append("</td>").toString();

		year_class_str = (new StringBuffer()).append(year_class_str).append(
				"<td valign=\"middle\" >").toString();
		year_class_str =
				(new StringBuffer()).append(year_class_str).append(font_face_string).append("day").
				append(font_face_string2).toString(); // for label
		year_class_str = (new StringBuffer())
				.append(year_class_str)
				.append("<br><input tabindex=\"1\" ").append(" onChange=\"javascript:valueisthere_date(").append(column_sequence).append(")\"")
	      .append(" type=\"text\" name=\"")
				.append(prefix).append("_").append(dateName).
				append("\" size=\"2\" maxlength=\"2\" ").append("value=\"").append(AroundDate.getDoubleFigure(day)).append(
				"\">").append("</td>\n").toString();
		year_class_str = (new StringBuffer()).append(year_class_str).append(
				"<td valign=\"middle\" >").toString();

		year_class_str =
				(new StringBuffer()).append(year_class_str).append(font_face_string).append("&nbsp;").
				append(font_face_string2).toString();
		year_class_str = (new StringBuffer()).append(year_class_str).append("<br>&nbsp;/&nbsp;").
				append("</td>").toString();

		year_class_str = (new StringBuffer()).append(year_class_str).append(
				"<td valign=\"middle\" >").toString();
		year_class_str =
				(new StringBuffer()).append(year_class_str).append(font_face_string).append("year").
				append(font_face_string2).toString(); // for label
		year_class_str = (new StringBuffer()).append(year_class_str)
				.append("<br><input tabindex=\"1\" ").append(" onChange=\"javascript:valueisthere_date(").append(column_sequence).append(")\"")
	      .append(" type=\"text\" name=\"")
				.append(prefix).append("_").append(yearName).
				append("\" size=\"4\" maxlength=\"4\" ").append("value=\"").append(AroundDate.getDoubleFigure(year)).append(
				"\">").append("</td>\n").toString();

		year_class_str =
				(new StringBuffer()).append(year_class_str).append("<td valign=\"middle\">").append(
				"&nbsp;&nbsp;&nbsp;&nbsp;").append("</td>").toString();

		year_class_str = (new StringBuffer()).append(year_class_str).append(
				"<td valign=\"middle\" >").toString();
		// The hour becomes a hidden input with the same prefix_HOUR name and no label, so the
		// posted form still carries it.
		year_class_str =
				(new StringBuffer()).append(year_class_str).append(
						"<input tabindex=\"1\" ").append(" onChange=\"javascript:valueisthere_date(").append(column_sequence).append(")\"")
	      .append(" type=\"hidden\" name=\"")
				.append(prefix).append("_HOUR\"").append(" size=\"2\" maxlength=\"2\" ").append(
				"value=\"").append(AroundDate.getDoubleFigure(hour)).append("\">").append("</td>").
				toString();
		year_class_str =
				(new StringBuffer()).append(year_class_str).append("<td valign=\"bottom\" >").toString();
		// The minute is kept as a hidden prefix_MINUTE input, in the same way as the hour.
		year_class_str =
				(new StringBuffer()).append(year_class_str).append(
						"<input tabindex=\"1\" ").append(" onChange=\"javascript:valueisthere_date(").append(column_sequence).append(")\"")
	      .append(" type=\"hidden\" name=\"")
				.append(prefix).append("_MINUTE\"").
				append(" size=\"2\" maxlength=\"2\" ").append("value=\"").append(AroundDate.getDoubleFigure(minute)).append(
				"\">").append("</td>").toString();

		year_class_str =
				(new StringBuffer()).append(year_class_str).append(
				"<td valign=\"middle\" >&nbsp;&nbsp;</td>\n").toString();
		year_class_str = (new StringBuffer()).append(year_class_str).append(
				"<td valign=\"middle\">").toString();
		// The AM/PM choice is a hidden input holding a_p as given, instead of a select;
		// dateOnlyToHtml passes "AM" or "PM" here.
		year_class_str =
				(new StringBuffer()).append(year_class_str).append(
						"<input tabindex=\"1\" ").append(" onChange=\"javascript:valueisthere_date(").append(column_sequence).append(")\"")
	      .append(" type=\"hidden\" name=\"")
				.append(prefix).append("_AMPM\" ").append(
				"value=\"").append(a_p).append("\">\n").toString();

		// Same closing tags as generateHtmlCode.
		year_class_str = (new StringBuffer()).append(year_class_str).append("</td>").toString();
		year_class_str = (new StringBuffer()).append(year_class_str).append("</tr>").toString();
		year_class_str = (new StringBuffer()).append(year_class_str).append("</tr>").toString();
		year_class_str = (new StringBuffer()).append(year_class_str).append("</table>").toString();
		return year_class_str;
	}
}
