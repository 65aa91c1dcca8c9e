/*
 * Converts between calendar dates and two outside forms: HTTP request parameters or map entries
 * holding day, month, year and time strings, and small HTML fragments. Parsing reads the
 * parameters and validates the year, the month, the day within the month (through check) and the
 * time ranges. It then builds a "yyyy MM dd HH:mm:ss" string and parses it with SimpleDateFormat;
 * on failure it puts a message in the caller's map and returns null. Formatting loads the date
 * into a Calendar, zero-pads each field and writes the strings into the map. The locale and
 * timeZone fields are shared by every method, and the HTML generators reset the locale from the
 * thread.
 */
package com.fendatix.systemi.util;

import com.fendatix.log.Logger;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

/**
 * Every method falls back to the JVM default locale or a default-zone Calendar when locale or
 * timeZone is null.
 */
public class AllNos4DigitYrTxtDate extends DateConverterImpl {

    protected Locale locale;
    protected TimeZone timeZone;
    /**
     * The parsing methods repeat this same pattern inline.
     */
    static final String format = "yyyy MM dd HH:mm:ss";

    /**
     * Copies the thread's locale and zone once, so later changes to the thread do not reach this
     * instance until a generator method rereads the locale.
     */
    public AllNos4DigitYrTxtDate() {
        locale = SystemThread.getInstance().getLocale();
        timeZone = SystemThread.getInstance().getTimeZone();
    }

    /**
     * The zone may be null, which sends every Calendar lookup to the default zone.
     */
    public AllNos4DigitYrTxtDate(String localeName, TimeZone zone) {
        locale = AroundString.localeFromString(localeName);
        timeZone = zone;
    }

    /**
     * These three setters leave the instance's state unchanged.
     */
    public void setCustomData(String key, Object value)
    {
    }

    public void setCalendarIcon(String icon)
    {
    }

    public void setLabelColor(String color)
    {
    }

/**
 * Takes the time of day from the current clock, so only the date part comes from the request. Any
 * failed check returns null with one error entry in the map; for example year "2023", month "2",
 * day "29" fails in check because 2023 is not a leap year.
 */
public java.util.Date fieldsToDate(String dayField, String monthField, String yearField, HttpServletRequest request, HashMap map)
{
    java.lang.String day;
    java.lang.String month;
    java.lang.String year;
    try {
    	day = request.getParameter(dayField);
    	month = request.getParameter(monthField);
    	year = request.getParameter(yearField);
    }
    catch(Exception exception)
    {
         // The exception object itself, not a text message, is stored under this key.
         map.put("ERRORMSG", exception);
         return null;
    }
	// The null test on year comes first, so the && short-circuit keeps length() from being called
	// on null. A year must pass both the length and the 1900 test; check returns true for a bad
	// day, hence the negation.
	if (year != null && year.length() >= 4 && AroundDate.getInteger(year) >= 1900
			&& (AroundDate.getInteger(month) >= 1
					&& AroundDate.getInteger(month) <= 12)
			&& !(check(AroundDate.getInteger(day),
					AroundDate.getInteger(month),
					AroundDate.getInteger(year)))) {
		// the time of day is taken from the current time
		java.util.Calendar c = (timeZone == null ? java.util.Calendar.getInstance() : java.util.Calendar.getInstance(timeZone));
		// No zone is set on this formatter, so the string is read in the JVM default zone, while
		// the hour, minute and second come from c.
		java.text.SimpleDateFormat simpledateformat = new java.text.SimpleDateFormat("yyyy MM dd HH:mm:ss", locale == null ? java.util.Locale.getDefault() : locale);
		// Passing a ParsePosition makes parse return null on text it cannot match instead of
		// throwing.
		java.text.ParsePosition parseposition = new java.text.ParsePosition(0);
		// Produces unpadded text such as "2024 3 5 14:7:9" for March 5, 2024 at 14:07:09.
		// SimpleDateFormat accepts fewer digits than the pattern letters when parsing space- or
		// colon-separated fields.
		return simpledateformat.parse((new StringBuffer()).append(year).append(" ").append(month).append(" ").append(day).append(" ").append(c.get(Calendar.HOUR_OF_DAY)).append(":").append(c.get(Calendar.MINUTE)).append(":").append(c.get(Calendar.SECOND)).toString(), parseposition);
	}
	else {
		// Every failure in the combined condition above gets this same message.
		map.put("ERRORMSG", "Year does not have 4 digits!");
		return null;
	}
}

/**
 * Runs its checks in a fixed order: year, month, day within month, second, hour, minute. The first
 * failure writes its message and returns null, so the map holds at most one message.
 */
public java.util.Date fieldsToTimestamp(String dayField, String monthField, String yearField, String hourField, String minuteField, String secondField, HttpServletRequest request, HashMap map)
{
	java.lang.String day;
	java.lang.String month;
	java.lang.String year;
	java.lang.String hour;
	java.lang.String minute;
	java.lang.String second;
	try {
		day = request.getParameter(dayField);
		month = request.getParameter(monthField);
		year = request.getParameter(yearField);
		hour = request.getParameter(hourField);
		minute = request.getParameter(minuteField);
		second = request.getParameter(secondField);
	} catch (java.lang.Exception exception) {
		map.put("ERRORMSG", exception);
		return null;
	}
	if (second == null) {
		// A form without a seconds field still produces a full timestamp.
		second = "00";
	}
	// The length test comes before the value test: "999" fails on length, while "1899" has four
	// characters but fails the 1900 minimum.
	if (year.length() < 4 || AroundDate.getInteger(year) < 1900) {
		map.put("ERRORMSG", "Year does not have 4 digits!");
		return null;
	}
	if (!(AroundDate.getInteger(month) >= 1
			&& AroundDate.getInteger(month) <= 12)) {
		map.put("ERRORMSG", "Year does not have 4 digits!");
		return null;
	}
	// check returns true for an invalid day, e.g. day 31 in month 4, which ends here with null.
	if (check(AroundDate.getInteger(day), AroundDate.getInteger(month),
			AroundDate.getInteger(year))) {
		map.put("ERRORMSG", "Year does not have 4 digits!");
		return null;
	}
	// Both bounds are inclusive: seconds 0 to 59 and, below, hours 0 to 23 on a 24-hour clock.
	if (!(AroundDate.getInteger(second) >= 0
			&& AroundDate.getInteger(second) <= 59)) {
		map.put("ErrorMsg", "Second can only range from 0-59");
		return null;
	}
	if (!(AroundDate.getInteger(hour) >= 0
			&& AroundDate.getInteger(hour) <= 23)) {
		map.put("ErrorMsg", "Hour can only have a value from 0-23");
		return null;
	}
	if (!(AroundDate.getInteger(minute) >= 0
			&& AroundDate.getInteger(minute) < 60)) {
		map.put("ErrorMsg", "Hour can only have a value from 0-23");
		return null;
	}
	Logger.debug("DateFactory",
			new StringBuffer().append("In here").append(day).append(":")
					.append(month).append(":").append(year).append("at")
					.append(hour).append(":").append(minute).append(":")
					.append(second).toString(),
			null);
	java.util.Calendar calendar = (timeZone == null ? java.util.Calendar
			.getInstance() : java.util.Calendar.getInstance(timeZone));
	java.text.SimpleDateFormat simpledateformat = (new java.text.SimpleDateFormat(
			"yyyy MM dd HH:mm:ss", locale == null ? java.util.Locale
					.getDefault() : locale));
	// Setting the zone here makes the parsed fields name a local time in the instance's zone
	// rather than in the JVM default zone.
	if (timeZone != null)
		simpledateformat.setTimeZone(timeZone);
	java.text.ParsePosition parseposition = new java.text.ParsePosition(0);
	// A null from a failed parse is logged and returned as it is, with no error entry in the map.
	java.util.Date date = simpledateformat.parse(new StringBuffer()
			.append(year).append(" ").append(month).append(" ").append(day)
			.append(" ").append(hour).append(":").append(minute).append(":")
			.append(second).toString(), parseposition);
	Logger.debug("DateFactory",
			new StringBuffer().append("In here,Date = ").append(date)
					.toString(),
			null);
	return date;
}

/**
 * Returns null without reading the request or the map.
 */
public java.util.Date htmlToDate(String key, String prefix, HttpServletRequest request, HashMap map)
{
    return null;
}

/**
 * Returns null whatever the fields hold, even with an AM/PM field given.
 */
public java.util.Date fieldsToTimestamp(String dayField, String monthField, String yearField, String hourField, String minuteField, String secondField, String amPmField, HttpServletRequest request, HashMap map)
{
	return null;
}

/**
 * Writes day, month and year strings under the caller's field names, using the instance zone. For
 * example, March 5, 2024 becomes "05", "03" and "2024".
 */
public void dateToFields(java.util.Date date, String dayField, String monthField, String yearField, HashMap map)
{
    java.util.Calendar c = (timeZone == null ? java.util.Calendar.getInstance() : java.util.Calendar.getInstance(timeZone));
    c.setTime(date);
    java.lang.String day = (new StringBuffer()).append("").append(c.get(Calendar.DAY_OF_MONTH)).toString();
    if (day.length() == 1)
        day = (new StringBuffer()).append("0").append(day).toString();
    // Calendar months count from zero, so March reads as 2 and the +1 gives "3", which pads to
    // "03".
    java.lang.String month = (new StringBuffer()).append("").append(c.get(Calendar.MONTH) + 1).toString();
    if (month.length() == 1)
        month = (new StringBuffer()).append("0").append(month).toString();
    java.lang.String year = (new StringBuffer()).append("").append(c.get(Calendar.YEAR)).toString();
    // Only single-digit years get padded; a four-digit year such as 2024 stays "2024".
    if (year.length() == 1)
        year = (new StringBuffer()).append("0").append(year).toString();
    map.put(dayField, day);
    map.put(monthField, month);
    map.put(yearField, year);
}

/**
 * Like dateToFields, but also writes minute, second, a 12-hour hour and an AM/PM entry.
 */
public void timestampToFields(Date date, String dayField, String monthField, String yearField, String hourField, String minuteField, String secondField, String amPmField, HashMap map)
{
    Calendar calendar = timeZone == null ? Calendar.getInstance() : Calendar.getInstance(timeZone);
    calendar.setTime(date);
    String day = (new StringBuffer()).append("").append(calendar.get(Calendar.DAY_OF_MONTH)).toString();
    if(day.length() == 1)
        day = (new StringBuffer()).append("0").append(day).toString();
    String month = (new StringBuffer()).append("").append(calendar.get(Calendar.MONTH) + 1).toString();
    if(month.length() == 1)
        month = (new StringBuffer()).append("0").append(month).toString();
    String year = (new StringBuffer()).append("").append(calendar.get(Calendar.YEAR)).toString();
    if(year.length() == 1)
        year = (new StringBuffer()).append("0").append(year).toString();
    String minute = (new StringBuffer()).append("").append(calendar.get(Calendar.MINUTE)).toString();
    if(minute.length() == 1)
        minute = (new StringBuffer()).append("0").append(minute).toString();
    String second = (new StringBuffer()).append("").append(calendar.get(Calendar.SECOND)).toString();
    if(second.length() == 1)
        second = (new StringBuffer()).append("0").append(second).toString();
    map.put(dayField, day);
    map.put(monthField, month);
    map.put(yearField, year);
    // convert the 24-hour value to a 12-hour clock
    int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
    // Midnight (0) becomes 12 and hours 13 to 23 become 1 to 11, while noon stays 12. So 15
    // becomes 3, written as "03".
    if(hourOfDay == 0)
        hourOfDay = 12;
    if(hourOfDay > 12)
        hourOfDay -= 12;
    String hour = (new StringBuffer()).append("").append(hourOfDay).toString();
    if(hour.length() == 1)
        hour = (new StringBuffer()).append("0").append(hour).toString();
    map.put(hourField, hour);
    map.put(minuteField, minute);
    map.put(secondField, second);
    // The AM/PM entry holds a whole fragment such as "value=PM Selected", not a bare AM or PM.
    if(calendar.get(Calendar.AM_PM) == Calendar.AM)
        map.put(amPmField, "value=AM Selected");
    else
        map.put(amPmField, "value=PM Selected");
}

/**
 * Builds the same zero-padded fields as timestampToFields and renders them through
 * generateHtmlCode under key.
 */
public void dateToHtml(java.util.Date date, String key, String prefix, HashMap map)
{
    java.lang.String empty = "";
    java.util.Calendar c = (timeZone == null ? java.util.Calendar.getInstance() : java.util.Calendar.getInstance(timeZone));
    // With a null date, c keeps the current time; the values are still computed, but the null
    // branch below passes empty strings instead.
    if (date != null)
        c.setTime(date);
    java.lang.String amPm;
    if (c.get(Calendar.AM_PM) == Calendar.AM)
        amPm = "AM";
    else
        amPm = "PM";
    java.lang.String day = (new StringBuffer()).append("").append(c.get(Calendar.DAY_OF_MONTH)).toString();
    if (day.length() == 1)
        day = (new StringBuffer()).append("0").append(day).toString();
    java.lang.String month = (new StringBuffer()).append("").append(c.get(Calendar.MONTH) + 1).toString();
    if (month.length() == 1)
        month = (new StringBuffer()).append("0").append(month).toString();
    java.lang.String year = (new StringBuffer()).append("").append(c.get(Calendar.YEAR)).toString();
    if (year.length() == 1)
        year = (new StringBuffer()).append("0").append(year).toString();
    int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
    if (hourOfDay == 0)
        hourOfDay = 12;
    if (hourOfDay > 12)
        hourOfDay -= 12;
    java.lang.String hour = (new StringBuffer()).append("").append(hourOfDay).toString();
    if (hour.length() == 1)
        hour = (new StringBuffer()).append("0").append(hour).toString();
    java.lang.String minute = (new StringBuffer()).append("").append(c.get(Calendar.MINUTE)).toString();
    if (minute.length() == 1)
        minute = (new StringBuffer()).append("0").append(minute).toString();
    if (date != null)
        map.put(key, generateHtmlCode(prefix, "MONTH", month, "DAY", day, "YEAR", year, hour, minute, amPm));
    else
        map.put(key, generateHtmlCode(prefix, "MONTH", "", "DAY", "", "YEAR", "", "", "", ""));
}

/**
 * Reads already-formatted strings from the map under prefix plus "_AMPM", "_DAY", "_MONTH",
 * "_YEAR", "_HOUR" and "_MINUTE". The "_AMPM" entry must be present, because equals is called on
 * it directly. Any value other than exactly "AM", such as "am", renders as PM.
 */
public void dateToHtml(String key, String prefix, HashMap map)
{
    String empty = "";
    String amPm;
    if (((String)map.get((new StringBuffer()).append(prefix).append("_AMPM").toString())).equals("AM"))
        amPm = "AM";
    else
        amPm = "PM";
    String day = (String)map.get((new StringBuffer()).append(prefix).append("_DAY").toString());
    map.put(key, generateHtmlCode(prefix, "MONTH", (String)map.get((new StringBuffer()).append(prefix).append("_MONTH").toString()), "DAY", day, "YEAR", (String)map.get((new StringBuffer()).append(prefix).append("_YEAR").toString()), (String)map.get((new StringBuffer()).append(prefix).append("_HOUR").toString()),
            (String)map.get((new StringBuffer()).append(prefix).append("_MINUTE").toString()), amPm));
}

/**
 * The map keys here are the prefix followed by lowercase "day", "month" or "year" with no
 * underscore. A missing entry renders as an empty string.
 */
public void dateOnlyToHtml(String key, String prefix, HashMap map, String option)
{
    String day = "";
    String month = "";
    String year = "";
    if ((String)map.get((new StringBuffer()).append(prefix).append("day").toString()) != null)
        day = (String)map.get((new StringBuffer()).append(prefix).append("day").toString());
    if ((String)map.get((new StringBuffer()).append(prefix).append("month").toString()) != null)
        month = (String)map.get((new StringBuffer()).append(prefix).append("month").toString());
    if ((String)map.get((new StringBuffer()).append(prefix).append("year").toString()) != null)
        year = (String)map.get((new StringBuffer()).append(prefix).append("year").toString());
    map.put(key, generateDateOnlyHtmlCode(prefix, "month", month, "day", day, "year", year, option));
}

/**
 * Uses Date.toString, which formats in the JVM default zone and ignores this instance's locale and
 * zone.
 */
public String dateToString(java.util.Date date)
{
    return date.toString();
}

/**
 * This call overwrites the locale field with the thread's locale, which replaces any locale given
 * to the constructor. US or no country gives month/day/year, CA gives day-month-year and RU
 * gives day.month.year. Any other country returns null.
 */
public String generateHtmlCode(String prefix, String monthLabel, String month, String dayLabel, String day, String yearLabel, String year, String hour, String minute, String amPm)
{
    String html = null;
    // The locale field is shared, so this assignment also changes the locale that later
    // fieldsToDate and fieldsToTimestamp calls on this instance use for parsing.
    locale = SystemThread.getInstance().getLocale();
    String country = (locale == null ? Locale.getDefault() : locale).getCountry();
    // A locale with a language but no country takes the US layout. For US, month "03", day "05",
    // year "2024", hour "02", minute "07" and "PM" give 03 / 05 / 2024 followed by 02:07 PM inside
    // the font tag.
    if (country.length() == 0 || country.equals("US"))
        html = (new StringBuffer()).append("<font face=\"Arial, Helvetica, sans-serif\" size=\"2\">").append(month).append("&nbsp;/&nbsp;").append(day).append("&nbsp;/&nbsp;").append(year).append("&nbsp;&nbsp&nbsp;&nbsp;").append(hour).append(":").append(minute).append(" ").append(amPm).append("</font>").toString();
    else if (country.equals("CA"))
        html = (new StringBuffer()).append("<font face=\"Arial, Helvetica, sans-serif\" size=\"2\">").append(day).append("&nbsp;-&nbsp;").append(month).append("&nbsp;-&nbsp;").append(year).append("&nbsp;&nbsp&nbsp;&nbsp;").append(hour).append(":").append(minute).append(" ").append(amPm).append("</font>").toString();
    else if (country.equals("RU"))
        html = (new StringBuffer()).append("<font face=\"Arial, Helvetica, sans-serif\" size=\"2\">").append(day).append("&nbsp;.&nbsp;").append(month).append("&nbsp;.&nbsp;").append(year).append("&nbsp;&nbsp&nbsp;&nbsp;").append(hour).append(":").append(minute).append(" ").append(amPm).append("</font>").toString();
    return html;
}

/**
 * Only US or no country gets the date markup. Every other country gets a fixed marker string.
 */
public String generateDateOnlyHtmlCode(String prefix, String monthLabel, String month, String dayLabel, String day, String yearLabel, String year, String option)
{
    String html = null;
    String unused = "";
    // Resets the shared locale field from the thread, just as generateHtmlCode does.
    locale = SystemThread.getInstance().getLocale();
    String country = (locale == null ? Locale.getDefault() : locale).getCountry();
    // The date-only markup has no time or AM/PM part, only the month / day / year sequence.
    if (country.length() == 0 || country.equals("US"))
        html = (new StringBuffer()).append("<font face=\"Arial, Helvetica, sans-serif\" size=\"2\">").append(month).append("&nbsp;/&nbsp;").append(day).append("&nbsp;/&nbsp;").append(year).append("&nbsp;&nbsp&nbsp;&nbsp;").append("</font>").toString();
    else
        html = "<font color=red>cc not supported (for debug)</font>";
    return html;
}

// Returns true when the day is not valid for the given month and year.
public boolean check(int day, int month, int year) {
		 	// Zero or negative days are rejected before the month is looked at.
		 	if(day < 1 ) return true;
		 	switch (month) {
		 		case 1: if(day > 31) return true; else return false;
		 		// Uses the Gregorian leap rule: 2024 and 2000 allow 29 days, while 1900 and 2023
		 		// allow 28.
		 		case 2: if((year%4) == 0 && ((year%100) != 0 || (year%400) == 0)) {if(day > 29) return true; else return false;} 
		 			else {if (day > 28) return true; else return false;}
		 		case 3: if(day > 31) return true; else return false;
		 		case 4: if(day > 30) return true; else return false;
		 		case 5: if(day > 31) return true; else return false;
		 		case 6: if(day > 30) return true; else return false;
		 		case 7: if(day > 31) return true; else return false;
		 		case 8: if(day > 31) return true; else return false;
		 		case 9: if(day > 30) return true; else return false;
		 		case 10: if(day > 31) return true; else return false;
		 		case 11: if(day > 30) return true; else return false;
		 		case 12: if(day > 31) return true; else return false;
		 	}
		 	// Reached only when month is outside 1 to 12, so such a month always counts as
		 	// invalid.
		 	return true;
	}
	
}
