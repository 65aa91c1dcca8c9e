/*
 * Converts java.util.Date values to and from HTML form fields and rendered date widgets, using the
 * locale and time zone set on the instance or, when unset, those from SystemThread. Going out, a
 * date is split into zero-padded year, month, day, hour, minute and second strings. These go
 * either into a caller's map or, with input names built from a column name plus fixed suffixes,
 * into a field map that applyTemplate renders through Substitutor. Coming in, integer request
 * parameters are passed to getDate, which builds a non-lenient Calendar one field at a time so the
 * first out-of-range field produces a named error. The fieldsTo* methods catch that error and
 * store it under ERRORMSG in the caller's map instead of throwing. The template file comes from
 * constructor props and a localized folder under the template root read at construction, and the
 * display pattern comes from the DateDisplay resource bundle.
 */
package com.fendatix.systemi.util;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.Substitutor;
import com.fendatix.systemi.server.common.Controller;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.TimeZone;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Title:  DateConverterImpl<br>
 * Description:  Subclasses convert between Date fields and html<br>
 */

public class DateConverterImpl implements DateConverter{

    //Constants
    private static final String CLASS_ID = "DateConverterImpl";
    /**
     * Key looked up in the DateDisplay bundle by getDisplayFormat; when the bundle or the key is
     * missing, a built-in pattern is used instead.
     */
    private String formatName = "DEFAULT_FORMAT";

    //instance fields
    protected Locale locale;
    /**
     * Together with locale, a per-instance override set through setCustomData; while null,
     * getLocale and getTimeZone fall back to the values from SystemThread.getInstance().
     */
    protected TimeZone timeZone;
    protected ServletContext sContext = null;
    /**
     * Constructor options read through getProperty; index 0 names the template file used by
     * getTemplateName.
     */
    protected String[] props;
    /**
     * Reassigned on every getResource(String) call, so it holds the bundle from the latest lookup,
     * or null if that lookup failed.
     */
    protected transient PropertyResourceBundle resource = null;
    /**
     * Subdirectory under the template root that holds date templates; localized variants sit one
     * level deeper, in a folder named after the locale.
     */
    private String DATE_TEMPLATE_ROOT       = "date/";
    /**
     * Set once by the no-argument constructor and used only in getTemplateName, to test whether a
     * localized template exists.
     */
    private String TEMPLATE_ROOT = null;


    //Constructors
    /**
     * Null constructor
     *
     */
    public DateConverterImpl(){

        // normalise the template root to forward slashes with a trailing slash
        String tmpTemRoot = Controller.getThis().getPrivateProperties().getProperty(
                "TEMPLATEROOT");
        // A missing TEMPLATEROOT becomes an empty string, which the next line turns into a single
        // slash.
        if (tmpTemRoot == null) tmpTemRoot = "";
        // The trailing-separator check runs before backslashes are converted, so either separator
        // counts; for example C:\tmpl becomes C:\tmpl/ here and C:/tmpl/ on the next line.
        if (!tmpTemRoot.endsWith("/") && !tmpTemRoot.endsWith("\\")) tmpTemRoot = tmpTemRoot + "/";
        if (tmpTemRoot.indexOf('\\') != -1) tmpTemRoot = tmpTemRoot.replace('\\', '/');
        TEMPLATE_ROOT = tmpTemRoot;

    }

    /**
     * Constructor with props and format name
     *
     * @param formatName
     * @param props
     */
    public DateConverterImpl(String formatName, String[] props){
        // Chaining to the no-argument constructor first sets TEMPLATE_ROOT before formatName and
        // props are stored.
        this();
        this.formatName = formatName;
        this.props = props;
    }


    /**
     * Constructor with format name
     *
     * @param formatName
     */
    public DateConverterImpl(String formatName){
        // props stays null here, so getTemplateName falls back to its default file name.
        this();
        this.formatName = formatName;
    }

    /**
     * Method setCustomData
     *
     * @param code 1 = time zone, 2 = locale, 3 = servlet context
     * @param data
     *
     */
    public void setCustomData(int code, Object data){
        // Codes other than 1, 2 and 3 are ignored; data of the wrong type for its code throws
        // ClassCastException from the cast.
        switch (code){
            case 1:
                timeZone = (TimeZone)data;
                break;
            case 2:
                locale = (Locale)data;
                break;
            case 3:
            	sContext = (ServletContext)data;
            	break;                           
        }
    }

    /**
     * Method getLocale
     *
     * @return
     *
     */
    protected Locale getLocale(){
		// An explicit locale from setCustomData wins; otherwise the thread-level locale from
		// SystemThread is used, and getTimeZone below follows the same rule.
		if(locale != null) return locale;
        return SystemThread.getInstance().getLocale();
    }

    /**
     * Method getTimeZone
     *
     */
    protected TimeZone getTimeZone() {
		if(timeZone != null) return timeZone;
        return SystemThread.getInstance().getTimeZone();
    }

    /**
     * Method getCalendar
     *
     * @param date
     *
     * @return
     *
     */
    protected Calendar getCalendar(Date date) {
        // The calendar uses the effective time zone and locale, so the fields read from it are in
        // that zone and not in the JVM default.
        Calendar calendar = Calendar.getInstance(getTimeZone(),
                                                 this.getLocale());

        calendar.setTime(date);

        return calendar;
    }

    /**
     * Method getDate
     *
     * @param year
     * @param month
     * @param day
     *
     * @return
     *
     * @throws Exception
     *
     */
    protected Date getDate(int year, int month, int day) throws Exception {
        // Date-only form: the time parts are 0 and -1 selects 24-hour mode, giving midnight at the
        // start of the day in the effective time zone.
        return getDate(year, month, day, 0, 0, 0, -1);
    }

    /**
     * Method getDate
     *
     * @param year
     * @param month
     * @param day
     * @param hour
     * @param minute
     *
     * @return
     *
     * @throws Exception
     *
     */
    protected Date getDate(int year, int month, int day, int hour, int minute)
            throws Exception {
        // Seconds default to 0 and the hour is read on a 24-hour clock.
        return getDate(year, month, day, hour, minute, 0, -1);
    }

    /**
     * Method getDate
     *
     * @param year
     * @param month
     * @param day
     * @param hour
     * @param minute
     * @param seconds
     *
     * @return
     *
     * @throws Exception
     *
     */
    protected Date getDate(int year, int month, int day, int hour, int minute,
                           int seconds)
            throws Exception {
        // Passing -1 selects the 24-hour branch of the full getDate.
        return getDate(year, month, day, hour, minute, seconds, -1);
    }

    /**
     * Method getDate
     *
     * @param year
     * @param month
     * @param day
     * @param hour
     * @param minute
     * @param seconds
     * @param amPM - AM = 0, PM = 1, 24 hour = -1
     *
     * @return
     *
     * @throws Exception
     *
     */
    protected Date getDate(int year, int month, int day, int hour, int minute,
                           int seconds, int amPM)
            throws Exception {
        // The date is built one field at a time and validated after each set, so the exception
        // message names the first field that is out of range.
        Calendar calendar = Calendar.getInstance(this.getTimeZone(),
                                                 this.getLocale());

        // A non-lenient calendar throws IllegalArgumentException from getTime on out-of-range
        // fields instead of rolling them over, and validate relies on that. clear() drops the
        // current time so unset fields start from their defaults.
        calendar.setLenient(false);
        calendar.clear();

        calendar.set(Calendar.YEAR, year);

        if (!validate(calendar)) {
            error("Invalid value for YEAR");
        }

        // Calendar months are 0-based, so a month argument of 1 to 12 maps to 0 to 11; 13 or more,
        // or 0 or less, fails the next check.
        calendar.set(Calendar.MONTH, month - 1 /*array starts at 0*/);

        if (!validate(calendar)) {
            error("Invalid value for MONTH");
        }

        // The day is checked against the month already set: year 2003, month 2, day 30 fails here
        // with Invalid value for DATE.
        calendar.set(Calendar.DATE, day);

        if (!validate(calendar)) {
            error("Invalid value for DATE");
        }

        // With AM/PM the hour is taken modulo 12, so 12 maps to 0. Hour 12 with PM gives noon,
        // hour 12 with AM gives midnight, and hour 13 with PM gives 13:00. Any amPM value other
        // than -1, 0 or 1 throws.
        switch (amPM) {
            case -1:
                calendar.set(Calendar.HOUR_OF_DAY, hour);

                break;
            case 0:
                calendar.set(Calendar.AM_PM, 0);
                calendar.set(Calendar.HOUR, hour % 12);

                break;
            case 1:
                calendar.set(Calendar.AM_PM, 1);
                calendar.set(Calendar.HOUR, hour % 12);

                break;
            default:
                error("Invalid Value for AM_PM");
        }

        // In 24-hour mode, hours outside 0 to 23 fail here. In AM/PM mode a negative hour stays
        // negative after % 12, so it fails as well.
        if (!validate(calendar)) {
            error("Invalid value for HOUR");
        }

        calendar.set(Calendar.MINUTE, minute);

        if (!validate(calendar)) {
            error("Invalid value for MINUTE");
        }

        calendar.set(Calendar.SECOND, seconds);

        if (!validate(calendar)) {
            error("Invalid value for SECONDS");
        }

        // Milliseconds are set explicitly to 0, so the result has whole-second precision.
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    /**
     * Method dateToFields
     *
     * @param dateToDisplay
     * @param day
     * @param month
     * @param year
     * @param target
     *
     * @see DateConverter#dateToFields(Date, String, String, String, HashMap)
     *
     */
    public void dateToFields(Date dateToDisplay, String day, String month,
                             String year, HashMap target) {
        // Writes zero-padded strings into target under the caller's key names. A null date writes
        // empty strings under the same keys instead of leaving them absent.
        if (dateToDisplay != null) {
            Calendar calendar = getCalendar(dateToDisplay);

            int s_year = calendar.get(Calendar.YEAR);

            target.put(year, "" + s_year);

            // For 5 March 2003 in the effective zone, this writes 2003 under year, 03 under month
            // and 05 under day.
            int s_month = calendar.get(Calendar.MONTH); //jan = 0 so add 1

            s_month += 1;

            if (s_month < 10) {
                target.put(month, "0" + s_month);
            } else {
                target.put(month, "" + s_month);
            }

            int s_day = calendar.get(Calendar.DATE);

            if (s_day < 10) {
                target.put(day, "0" + s_day);
            } else {
                target.put(day, "" + s_day);
            }
        } else {
            target.put(year, "");
            target.put(month, "");
            target.put(day, "");
            target.put(day, "");
        }
    }

    /**
     * Method dateToFields
     *
     * @param dateToDisplay
     * @param day
     * @param month
     * @param year
     * @param hour
     * @param minute
     * @param second
     * @param amPM
     * @param target
     *
     * @see DateConverter#dateToFields(Date, String, String, String, String, String, String, String, HashMap)
     *
     */
    public void dateToFields(Date dateToDisplay, String day, String month,
                             String year, String hour, String minute,
                             String second, String amPM, HashMap target) {
        // Uses the same date keys as the three-field form, plus a 12-hour clock: the hour runs 01
        // to 12 and is paired with AM or PM under the amPM key.
        if (dateToDisplay != null) {
            Calendar calendar = getCalendar(dateToDisplay);

            int s_year = calendar.get(Calendar.YEAR);

            target.put(year, "" + s_year);

            int s_month = calendar.get(Calendar.MONTH); //jan = 0 so add 1

            s_month += 1;

            if (s_month < 10) {
                target.put(month, "0" + s_month);
            } else {
                target.put(month, "" + s_month);
            }

            int s_day = calendar.get(Calendar.DATE);

            if (s_day < 10) {
                target.put(day, "0" + s_day);
            } else {
                target.put(day, "" + s_day);
            }

            // Calendar.HOUR runs 0 to 11, so 0 is shown as 12. 00:05 becomes hour 12, minute 05,
            // AM, and 13:07 becomes hour 01, minute 07, PM.
            int s_hour = calendar.get(Calendar.HOUR);

            if (s_hour == 0) {
                s_hour = 12;
            }

            if (s_hour < 10) {
                target.put(hour, "0" + s_hour);
            } else {
                target.put(hour, "" + s_hour);
            }

            int s_minute = calendar.get(Calendar.MINUTE);

            if (s_minute < 10) {
                target.put(minute, "0" + s_minute);
            } else {
                target.put(minute, "" + s_minute);
            }

            int s_second = calendar.get(Calendar.SECOND);

            if (s_second < 10) {
                target.put(second, "0" + s_second);
            } else {
                target.put(second, "" + s_second);
            }

            if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
                target.put(amPM, "AM");
            } else {
                target.put(amPM, "PM");
            }
        } else {
            // A null date clears every key, so a reused target map does not keep values from an
            // earlier date.
            target.put(year, "");
            target.put(month, "");
            target.put(day, "");
            target.put(day, "");
            target.put(hour, "");
            target.put(minute, "");
            target.put(second, "");
            target.put(amPM, "");
        }
    }

    /**
     * Method dateToHtml
     *
     * @param date
     * @param htmlName
     * @param columnName
     * @param target
     *
     */
    public void dateToHtml(Date date, String htmlName, String columnName,
                           HashMap target) {
        // Values come from the date, and input names come from columnName with fixed suffixes (for
        // column START: START_DAY, START_MONTH and so on). The rendered HTML is stored in target
        // under htmlName.
        HashMap fieldMap = getDateFieldValues(date);
        putFieldNames(fieldMap, columnName + "_DAY", columnName + "_MONTH",
                      columnName + "_YEAR", columnName + "_HOUR",
                      columnName + "_HOURDAY", columnName + "_MINUTE",
                      columnName + "_SECOND", columnName + "_AMPM");
        target.put(htmlName, applyTemplate(fieldMap));
    }

    /**
     * Method dateToHtml
     *
     * @param htmlName
     * @param columnName
     * @param rowMap
     *
     * @see DateConverter#dateToHtml(String, String, HashMap)
     *
     */
    public void dateToHtml(String htmlName, String columnName, HashMap rowMap) {
        // Rebuilds the widget from strings already split into rowMap under the suffixed keys, such
        // as those written by dateToString. The HTML is stored back into rowMap under htmlName.
        HashMap fieldMap = new HashMap();
        putFieldNames(fieldMap, columnName + "_DAY", columnName + "_MONTH",
                      columnName + "_YEAR", columnName + "_HOUR",
                      columnName + "_HOURDAY", columnName + "_MINUTE",
                      columnName + "_SECOND", columnName + "_AMPM");
        fieldMap.put("YEAR_VALUE", rowMap.get(columnName + "_YEAR"));
        fieldMap.put("MONTH_VALUE", rowMap.get(columnName + "_MONTH"));
        fieldMap.put("DAY_VALUE", rowMap.get(columnName + "_DAY"));
        fieldMap.put("HOUR_VALUE", rowMap.get(columnName + "_HOUR"));
        fieldMap.put("HOURDAY_VALUE", rowMap.get(columnName + "_HOURDAY"));
        fieldMap.put("MINUTE_VALUE", rowMap.get(columnName + "_MINUTE"));
        fieldMap.put("SECOND_VALUE", rowMap.get(columnName + "_SECOND"));

        // Only the exact string PM selects PM; a missing or any other AM/PM value selects AM.
        if ("PM".equals(rowMap.get(columnName + "_AMPM"))) {
            fieldMap.put("PMSELECTED", "selected");
        } else {
            fieldMap.put("AMSELECTED", "selected");
        }

        rowMap.put(htmlName, applyTemplate(fieldMap));
    }

    /**
     * Method dateToHtml
     *
     * @param date
     * @param columnName
     *
     * @return
     *
     * @see DateConverterImpl#dateToHtml(Date, String, HashMap)
     *
     */
    public String dateToHtml(Date date, String columnName) {
        // Same as the map-writing form but returns the HTML. A null date yields a map with names
        // only, so the widget renders with no values.
        HashMap fieldMap = getDateFieldValues(date);
        putFieldNames(fieldMap, columnName + "_DAY", columnName + "_MONTH",
                      columnName + "_YEAR", columnName + "_HOUR",
                      columnName + "_HOURDAY", columnName + "_MINUTE",
                      columnName + "_SECOND", columnName + "_AMPM");

        return applyTemplate(fieldMap);
    }

    /**
     * Method dateToHtml
     *
     * @param date
     * @param columnName
     * @param extraInfo
     *
     * @return
     *
     * @see DateConverter#dateToHtml(Date, String, HashMap)
     *
     */
    public String dateToHtml(Date date, String columnName, HashMap extraInfo) {
        HashMap fieldMap = getDateFieldValues(date);
        // extraInfo is merged after the date values, so it can replace value or selection keys.
        // The name keys written next override any name keys it carries.
        fieldMap.putAll(extraInfo);
        putFieldNames(fieldMap, columnName + "_DAY", columnName + "_MONTH",
                      columnName + "_YEAR", columnName + "_HOUR",
                      columnName + "_HOURDAY", columnName + "_MINUTE",
                      columnName + "_SECOND", columnName + "_AMPM");

        return applyTemplate(fieldMap);
    }

    /**
     * Method dateToString
     *
     * @param dateToDisplay
     * @param columnName
     * @param htmlName
     * @param target
     *
     * @see DateConverter#dateToString(Date, String, String, HashMap)
     *
     */
    public void dateToString(Date dateToDisplay, String columnName,
                             String htmlName, HashMap target) {
        // Fills the split fields of the 12-hour form and, under htmlName, the whole date formatted
        // with the display pattern. A null date gives empty strings throughout.
        dateToFields(dateToDisplay, columnName + "_DAY",
                     columnName + "_MONTH", columnName + "_YEAR",
                     columnName + "_HOUR", columnName + "_MINUTE",
                     columnName + "_SECOND", columnName + "_AMPM", target);
        target.put(htmlName, dateToString(dateToDisplay));
    }

    /**
     * Method dateToString
     *
     * @param dateToDisplay
     *
     * @return
     *
     */
    public String dateToString(Date dateToDisplay) {
        if (dateToDisplay == null) {
            return "";
        }

        // A new SimpleDateFormat is built on each call from the resource or default pattern, the
        // effective locale and the effective zone, so the zone printed by zzz matches the
        // instance's time zone.
        SimpleDateFormat df = new SimpleDateFormat(getDisplayFormat(),
                                                   this.getLocale());
        df.setTimeZone(getTimeZone());

        return df.format(dateToDisplay);
    }

    /**
     * Method dateToTimeString
     *
     * @param dateToDisplay
     *
     * @return
     *
     * @see DateConverter#dateToTimeString(Date)
     *
     */
    public String dateToTimeString(Date dateToDisplay) {
        // Unlike dateToString, a null date returns null rather than an empty string.
        if (dateToDisplay == null) {
            return null;
        }

        // Fixed 12-hour pattern: 13:07 prints as 01:07 PM in an English locale, and the AM/PM text
        // follows the effective locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a",
                                                                 this.getLocale());
        simpleDateFormat.setTimeZone(this.getTimeZone());

        return simpleDateFormat.format(dateToDisplay);
    }

    /**
     * Method dateToDateString
     *
     * @param dateToDisplay
     *
     * @return
     *
     * @see DateConverter#dateToDateString(Date)
     *
     */
    public String dateToDateString(Date dateToDisplay) {
		return null;
    }

    /**
     * Method getDisplayFormat
     *
     * @return
     *
     */
    public String getDisplayFormat() {
        // getResource returns null both when the bundle cannot be loaded and when it has no entry
        // for formatName, so the fixed pattern below is the fallback in both cases.
        String result = getResource(formatName);
        if (result != null) return result;
        else {
            return "MM/dd/yyyy hh:mm a zzz";

        }
    }

    /**
     * Method fieldsToDate
     *
     * @param columnName
     * @param request
     * @param target
     *
     * @return
     *
     * @see DateConverter#fieldsToDate(String, HttpServletRequest, HashMap)
     *
     */
    public Date fieldsToDate(String columnName, HttpServletRequest request,
                             HashMap target) {
        // Reads a date only, using the suffixed parameter names; the result is midnight in the
        // effective zone.
        return fieldsToDate(columnName + "_DAY", columnName + "_MONTH",
                            columnName + "_YEAR", request, target);
    }

    /**
     * Method fieldsToDate
     *
     * @param day
     * @param month
     * @param year
     * @param request
     * @param target
     *
     * @return
     *
     * @see DateConverter#fieldsToDate(String, String, String, HttpServletRequest, HashMap)
     *
     */
    public Date fieldsToDate(String day, String month, String year,
                             HttpServletRequest request, HashMap target) {
        // Missing or non-numeric parameters become -1, which getDate rejects, so an incomplete
        // form yields null and an ERRORMSG that names the first bad field.
        int s_year = getIntParameterValue(request, year, -1);
        int s_month = getIntParameterValue(request, month, -1);
        int s_day = getIntParameterValue(request, day, -1);

        Date date = null;

        try {
            date = getDate(s_year, s_month, s_day);
        } catch (Exception ex) {
            // Failures are reported in target under ERRORMSG rather than thrown, and the method
            // then returns null.
            target.put("ERRORMSG", ex.getMessage());
        }

        return date;
    }

    /**
     * Method fieldsToTimestamp
     *
     * @param columnName
     * @param request
     * @param target
     *
     * @return
     *
     * @see DateConverter#fieldsToTimestamp(String, HttpServletRequest, HashMap)
     *
     */
    public Date fieldsToTimestamp(String columnName, HttpServletRequest request,
                                  HashMap target) {
        // Seconds default to 0, so a form without a seconds field still parses; every other
        // missing part defaults to -1 and fails validation.
        int s_year = getIntParameterValue(request, columnName + "_YEAR", -1);
        int s_month = getIntParameterValue(request, columnName + "_MONTH", -1);
        int s_day = getIntParameterValue(request, columnName + "_DAY", -1);
        int s_hour = getIntParameterValue(request, columnName + "_HOUR", -1);
        int s_minute = getIntParameterValue(request, columnName + "_MINUTE",
                                            -1);
        int s_second = getIntParameterValue(request, columnName + "_SECOND",
                                            0);
        // The AM/PM value is read as a raw string. Absent means a 24-hour hour, and an exact PM or
        // AM selects 12-hour mode. Anything else, including lowercase, raises an error that the
        // catch turns into ERRORMSG.
        String s_amPm = request.getParameter(columnName + "_AMPM");

        Date date = null;

        try {
            if (s_amPm == null) {
                date = getDate(s_year, s_month, s_day, s_hour, s_minute,
                               s_second);
            } else if (s_amPm.equals("PM")) {
                date = getDate(s_year, s_month, s_day, s_hour, s_minute,
                               s_second, 1);
            } else if (s_amPm.equals("AM")) {
                date = getDate(s_year, s_month, s_day, s_hour, s_minute,
                               s_second, 0);
            } else {
                error("Invalid Value for AMPM");
            }
        } catch (Exception ex) {
            target.put("ERRORMSG", ex.getMessage());
        }

        return date;
    }

    /**
     * Method fieldsToTimestamp
     *
     * @param day
     * @param month
     * @param year
     * @param hour
     * @param minute
     * @param second
     * @param request
     * @param target
     *
     * @return
     *
     */
    public Date fieldsToTimestamp(String day, String month, String year,
                                  String hour, String minute, String second,
                                  HttpServletRequest request, HashMap target) {
        // Always reads the hour on a 24-hour clock; this form has no AM/PM field.
        int s_year = getIntParameterValue(request, year, -1);
        int s_month = getIntParameterValue(request, month, -1);
        int s_day = getIntParameterValue(request, day, -1);
        int s_hour = getIntParameterValue(request, hour, -1);
        int s_minute = getIntParameterValue(request, minute, -1);
        int s_second = getIntParameterValue(request, second, 0);

        Date date = null;

        try {
            date = getDate(s_year, s_month, s_day, s_hour, s_minute, s_second);
        } catch (Exception ex) {
            target.put("ERRORMSG", ex.getMessage());
        }

        return date;
    }

    /**
     * Method fieldsToTimestamp
     *
     * @param day
     * @param month
     * @param year
     * @param hour
     * @param minute
     * @param second
     * @param amPm
     * @param request
     * @param target
     *
     * @return
     *
     * @see DateConverter#fieldsToTimestamp(String, String, String, String, String, String, String, HttpServletRequest, HashMap)
     *
     */
    public Date fieldsToTimestamp(String day, String month, String year,
                                  String hour, String minute,
                                  String second, String amPm,
                                  HttpServletRequest request, HashMap target) {
        int s_year = getIntParameterValue(request, year, -1);
        int s_month = getIntParameterValue(request, month, -1);
        int s_day = getIntParameterValue(request, day, -1);
        int s_hour = getIntParameterValue(request, hour, -1);
        int s_minute = getIntParameterValue(request, minute, -1);
        int s_second = getIntParameterValue(request, second, 0);
        // Same AM/PM rules as the column-name form, but with each parameter name given explicitly;
        // its error text reads AM_PM rather than AMPM.
        String s_amPm = request.getParameter(amPm);

        Date date = null;

        try {
            if (s_amPm == null) {
                date = getDate(s_year, s_month, s_day, s_hour, s_minute, s_second);
            } else if (s_amPm.equals("PM")) {
                date = getDate(s_year, s_month, s_day, s_hour, s_minute, s_second,
                               1);
            } else if (s_amPm.equals("AM")) {
                date = getDate(s_year, s_month, s_day, s_hour, s_minute, s_second,
                               0);
            } else {
                error("Invalid Value for AM_PM");
            }
        } catch (Exception ex) {
            target.put("ERRORMSG", ex.getMessage());
        }

        return date;
    }

    /**
     * Method getDateFieldValues
     *
     * @param date
     *
     * @return
     *
     */
    protected HashMap getDateFieldValues(Date date) {
        // A null date returns an empty map, leaving only the names that callers add afterwards.
        HashMap fieldMap = new HashMap();

        if (date == null) {
            return fieldMap;
        }

        Calendar calendar = getCalendar(date);
        int s_year = calendar.get(Calendar.YEAR);
        fieldMap.put("YEAR_VALUE", "" + s_year);

        int s_month = calendar.get(Calendar.MONTH); //jan = 0 so add 1
        s_month += 1;

        if (s_month < 10) {
            fieldMap.put("MONTH_VALUE", "0" + s_month);
        } else {
            fieldMap.put("MONTH_VALUE", "" + s_month);
        }

        int s_day = calendar.get(Calendar.DATE);

        if (s_day < 10) {
            fieldMap.put("DAY_VALUE", "0" + s_day);
        } else {
            fieldMap.put("DAY_VALUE", "" + s_day);
        }

        // Both clocks are provided: HOURDAY_VALUE runs 00 to 23 and HOUR_VALUE runs 01 to 12, so a
        // template can show either. 00:30 gives HOURDAY 00, HOUR 12 and AMSELECTED.
        int s_hourday = calendar.get(Calendar.HOUR_OF_DAY);

        if (s_hourday < 10) {
            fieldMap.put("HOURDAY_VALUE", "0" + s_hourday);
        } else {
            fieldMap.put("HOURDAY_VALUE", "" + s_hourday);
        }

        int s_hour = calendar.get(Calendar.HOUR);

        if (s_hour == 0) {
            s_hour = 12;
        }

        if (s_hour < 10) {
            fieldMap.put("HOUR_VALUE", "0" + s_hour);
        } else {
            fieldMap.put("HOUR_VALUE", "" + s_hour);
        }

        int s_minute = calendar.get(Calendar.MINUTE);

        if (s_minute < 10) {
            fieldMap.put("MINUTE_VALUE", "0" + s_minute);
        } else {
            fieldMap.put("MINUTE_VALUE", "" + s_minute);
        }

        int s_second = calendar.get(Calendar.SECOND);

        if (s_second < 10) {
            fieldMap.put("SECOND_VALUE", "0" + s_second);
        } else {
            fieldMap.put("SECOND_VALUE", "" + s_second);
        }

        // Exactly one of AMSELECTED or PMSELECTED is set, with the value selected.
        if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
            fieldMap.put("AMSELECTED", "selected");
        } else {
            fieldMap.put("PMSELECTED", "selected");
        }

        return fieldMap;
    }

    /**
     * Method putFieldNames
     *
     * @param fieldMap
     * @param day
     * @param month
     * @param year
     * @param hour
     * @param hourDay
     * @param minute
     * @param second
     * @param amPM
     *
     */
    protected void putFieldNames(HashMap fieldMap, String day, String month,
                                 String year, String hour, String hourDay,
                                 String minute, String second, String amPM) {
        // Keys ending in _NAME carry the form input names, while getDateFieldValues writes _VALUE
        // keys for the contents, so both can share one map.
        fieldMap.put("YEAR_NAME", year);
        fieldMap.put("MONTH_NAME", month);
        fieldMap.put("DAY_NAME", day);
        fieldMap.put("HOUR_NAME", hour);
        fieldMap.put("HOURDAY_NAME", hourDay);
        fieldMap.put("MINUTE_NAME", minute);
        fieldMap.put("SECOND_NAME", second);
        fieldMap.put("AMPM_NAME", amPM);
    }

    /**
     * Method getHtmlTemplate
     *
     * @return
     *
     * @see DateConverter#getHtmlTemplate()
     *
     */
    public String getHtmlTemplate() {
        // Renders the template without values. Each name is a fixed prefix followed by the literal
        // marker @COL_SEQ@, for example YEAR@COL_SEQ@, and COL_SEQ itself maps to that marker, so
        // the marker text is left in the output.
        HashMap fieldMap = new HashMap();
        String batchFlag = "@COL_SEQ@";
        fieldMap.put("COL_SEQ", batchFlag);
        fieldMap.put("YEAR_NAME", "YEAR" + batchFlag);
        fieldMap.put("MONTH_NAME", "MONTH" + batchFlag);
        fieldMap.put("DAY_NAME", "DAY" + batchFlag);
        fieldMap.put("HOUR_NAME", "HOUR" + batchFlag);
        fieldMap.put("MINUTE_NAME", "MINUTE" + batchFlag);
        fieldMap.put("SECOND_NAME", "SECOND" + batchFlag);
        fieldMap.put("AMPM_NAME", "AMPM" + batchFlag);

        String template = applyTemplate(fieldMap);

        return template;
    }

    /**
     * Fetches an integer value from the Parameter map
     *
     * @param req the HttpServletRequest object
     * @param columnName the name of the key
     * @param defaultValue the default value
     *
     * @return the int value
     */
    protected int getIntParameterValue(HttpServletRequest req, String columnName,
                                    int defaultValue) {
        // Reads the first value of a parameter that may be repeated.
        return getIntParameterValue(req, columnName, defaultValue, 0);
    }

    /**
     * Fetches an integer value from the Parameter map
     *
     * @param req the HttpServletRequest object
     * @param columnName name of the key
     * @param defaultValue the default value
     * @param valueNumber the position of the value
     *
     * @return the int value
     */
    protected int getIntParameterValue(HttpServletRequest req, String columnName,
                                    int defaultValue, int valueNumber) {
        // Falls back to defaultValue when the parameter is absent, has fewer than valueNumber + 1
        // values, or does not parse as an int; a value of 7a, for example, gives the default.
        String[] values = req.getParameterValues(columnName);

        if ((values == null) || (valueNumber >= values.length)) {
            return defaultValue;
        } else {
            try {
                return Integer.parseInt(values[valueNumber]);
            } catch (NumberFormatException ex) {
                return defaultValue;
            }
        }
    }

    /**
     * Method getProperty
     *
     * @param i
     *
     * @return
     *
     */
    protected String getProperty(int i) {
        // Returns null for a missing props array or for any index outside 0 to length - 1, so
        // callers test for null instead of catching.
        if (props == null) {
            return null;
        }

        if ((i > -1) && (i < props.length)) {
            return props[i];
        }

        return null;
    }

    /**
     * Method getResource
     *
     * @param key
     *
     * @return
     *
     */
    protected String getResource(String key) {
        // The bundle is fetched again on every call and cached in the resource field.
        resource = getResource();

        // A missing key makes getString throw MissingResourceException, which is turned into null
        // just like a missing bundle.
        if (resource == null || key == null) {
            return null;
        }
        try {
			return resource.getString(key);
        } catch (MissingResourceException ex) {
            return null;
        }
    }    

    /**
     * Method getTemplateName
     *
     * @return
     *
     */
    protected String getTemplateName() {
        // props[0], when present, overrides the default template file name.
        String fileName = getProperty(0);
        if (fileName == null) {
        fileName = "DefaultTimeStamp.htmp";
        }
        // en_US always uses the base folder. For any other locale, say fr_FR with the default
        // file, date/fr_FR/DefaultTimeStamp.htmp is tried first.
        if (!"en_US".equals(getLocale().toString())) {
            // The returned path is relative to the template root. The existence check adds
            // TEMPLATE_ROOT only for the test (a file, or a resource of the class path).
            String localizedPath = DATE_TEMPLATE_ROOT + getLocale() + "/" + fileName;
            try {
                File testLoc = new File(TEMPLATE_ROOT + localizedPath);
                if (testLoc.exists() || ResourceManager.classPath(TEMPLATE_ROOT + localizedPath) != null) {
                    return localizedPath;
                }
                // Reached when the localized file is found neither on disk nor on the class path;
                // an exception thrown during the check is logged the same way in the catch.
                Logger.error(CLASS_ID, "Date Template not found: " + TEMPLATE_ROOT + localizedPath, null);
            } catch (Exception e) {
                Logger.error(CLASS_ID, "Date Template not found: " + TEMPLATE_ROOT + localizedPath, e);
            }
        }
        // Fallback for en_US and for a missing localized file; this path is returned without an
        // existence check.
        return DATE_TEMPLATE_ROOT + fileName;
    }


    /**
     * Method applyTemplate
     *
     * @param fieldMap
     *
     * @return
     *
     */
    protected String applyTemplate(HashMap fieldMap) {
        // The template name is resolved again on every call, so a locale set later through
        // setCustomData takes effect on the next render.
        String fileName = getTemplateName();

        try {
            // Substitutor receives the relative template path, the field map and the controller's
            // private properties.
            return Substitutor.substitute(fileName, fieldMap,
                                           Controller.getThis().
                                           getPrivateProperties());
        } catch (Exception ex) {
            Logger.error(CLASS_ID, "Date Template not found: " + fileName, ex);

            // Failures are logged and turned into a red inline message, so callers always get a
            // string back instead of an exception.
            return "<font color=\"red\">Date template " + fileName +
                    " not found</font>";
        }
    }

    /**
     * Method validate
     *
     * @param calendar
     *
     * @return
     *
     */
    boolean validate(Calendar calendar) {
        try {
            // getTime forces the calendar to compute its time. With lenient mode off, an
            // out-of-range field throws IllegalArgumentException, which is reported as false.
            calendar.getTime();

            return true;
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }

    /**
     * Method error
     *
     * @param msg
     *
     * @throws Exception
     *
     */
    void error(String msg) throws Exception {
        // Always throws; in the fieldsTo* methods the catch blocks turn the message into ERRORMSG.
        throw new Exception(msg);
    }

    /**
     * Method getResource
     *
     * @return
     *
     */
    protected PropertyResourceBundle getResource(){
        try {
            // The DateDisplay bundle is requested from Controller and cast to
            // PropertyResourceBundle. A ResourceException is logged and null is returned, which
            // getResource(String) and getDisplayFormat treat as no entry.
            return (PropertyResourceBundle)Controller.getResource(
                    2, "DateDisplay");
        } catch (ResourceException ex) {
            Logger.error(CLASS_ID, "Can\'t get resource DateDisplay",
                                    ex );
        }

        return null;
    }

    /**
     * Main method
     *
     * @param args
     *
     * @throws Exception
     *
     */
    public static void main(String[] args) throws Exception {
        DateConverterImpl converter = new DateConverterImpl();
        // Month 15 is beyond December, so the non-lenient calendar rejects it and getDate throws
        // Invalid value for MONTH, which main lets propagate.
        Date d = converter.getDate(2003,15,1,1,1,1);

    }
}
