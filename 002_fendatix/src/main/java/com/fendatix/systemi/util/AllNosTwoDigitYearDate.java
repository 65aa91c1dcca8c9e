/*
 * Converts between dates and the separate day, month, year and time fields of HTML forms. Incoming
 * values are read from servlet request parameters and checked for range and day-of-month validity
 * by check, then parsed with SimpleDateFormat. On failure a message goes into the actionData map
 * and the method returns null. Outgoing dates become zero-padded strings in actionData, or HTML
 * tables of text inputs with a calendar link, whose field names match the keys later read back.
 * Every conversion uses the locale and time zone set in the constructor, and a null timeZone means
 * the JVM default zone.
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

public class AllNosTwoDigitYearDate extends DateConverterImpl{

	/**
	 * Icon used by generateHtmlCode; generateDateOnlyHtmlCode takes its icon as a parameter
	 * instead.
	 */
	protected String calendarIcon = "calendar.gif";
	/**
	 * The constructor always replaces this default with the IMGROOT property.
	 */
	protected String imgRoot  = "/si_image";
	/**
	 * Pattern used only by the 24-hour fieldsToTimestamp; the year is taken as given, with no
	 * century added.
	 */
	static final String format = "yyyy MM dd HH:mm:ss";
	protected Locale locale;
	/**
	 * May be null, in which case every Calendar below is built in the JVM default zone.
	 */
	protected TimeZone timeZone;

	public AllNosTwoDigitYearDate(String localeId, TimeZone timeZone){
		super();	
		locale = AroundString.localeFromString(localeId);
		String root = null;
		// The assignment happens even when the property is absent, so imgRoot is then null rather
		// than the default above.
		root = Controller.getProperties().getProperty("IMGROOT");
		imgRoot = root;
		this.timeZone = timeZone;
	}
       
	public void setCustomData(String name,Object value){
		//Dummy 
	}

	public void setCalendarIcon(String icon){
		calendarIcon = icon;
	}
	
		
	public void setLabelColor(String color){
	}


	/**
	 * Builds a date from a two-digit year field plus month and day fields, rejecting invalid
	 * values before the century is added.
	 */
	public Date fieldsToDate(String dayField, String monthField,
					   String yearField, HttpServletRequest request, HashMap actionData) {
		String day, month;
		int year;

		try {
			day = request.getParameter(dayField);
			month = request.getParameter(monthField);
			// Only this block is guarded: an exception here is stored itself under ERRORMSG rather
			// than as a text message.
			year = (AroundDate.getInteger(request.getParameter(yearField)));
		} catch(Exception e) {
			actionData.put("ERRORMSG",e);
			return null;
		}
		if (year < 0) {
		  actionData.put("ERRORMSG","Year does not have 4 digits!");
			return null;
		}
		if(AroundDate.getInteger(month)< 1 || AroundDate.getInteger(month) > 12){
			actionData.put("ERRORMSG","Year does not have 4 digits!");
			return null;
		}
		// check receives the two-digit year; a whole century is a multiple of 4, so year % 4 gives
		// the same leap answer as the full year.
		if(check(AroundDate.getInteger(day),AroundDate.getInteger(month), year)) {
			actionData.put("ERRORMSG","Year does not have 4 digits!");
			return null;
		}
		// the two-digit year is placed in the current century
		year = year + (getCurrentMillennium());

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", locale);
		ParsePosition pos = new ParsePosition(0);
		// Example: fields 5, 3 and 24 in 2024 give the text "2024.3.5". The ParsePosition form of
		// parse returns null instead of throwing when the text does not match.
		return dateFormat.parse(year+"."+month+"."+day,pos);
	}


	/**
	 * Builds a timestamp from separate fields with a full year and a 24-hour clock, parsed in the
	 * configured time zone.
	 */
	public Date fieldsToTimestamp( String dayField, String monthField,
								  String yearField,
								  String hourField, String minuteField,
								  String secondField, HttpServletRequest request,
								  HashMap actionData){
		String day, month,year, hour, minute,second;
		try {
			day = request.getParameter(dayField);
			month = request.getParameter(monthField);
			year = request.getParameter(yearField);
			hour = request.getParameter(hourField);
			minute = request.getParameter(minuteField);
			second = request.getParameter(secondField);
		} catch(Exception e) {
			actionData.put("ERRORMSG",e);
			return null;
		}
		if (AroundDate.getInteger(year) < 0) {
			actionData.put("ERRORMSG","Year does not have 4 digits!");
			return null;
		}
		if (AroundDate.getInteger(month) < 1 || AroundDate.getInteger(month)> 12){
			actionData.put("ERRORMSG","Year does not have 4 digits!");
			return null;
		}
		if(check(AroundDate.getInteger(day),AroundDate.getInteger(month),AroundDate.getInteger(year))){
			actionData.put("ERRORMSG","Year does not have 4 digits!");
			return null;
		}
		// A missing seconds parameter defaults to zero; hour and minute get no default.
		if (second == null) second ="00";
		if (AroundDate.getInteger(second) < 0 || AroundDate.getInteger(second)  > 59){
			// The second, hour and minute failures use the key ErrorMsg, not the ERRORMSG key used
			// by the date checks above.
			actionData.put("ErrorMsg","Second can only range from 0-59");
			return null;
		 }
		 // Hours are read on a 24-hour clock, 0..23.
		 if (AroundDate.getInteger(hour)  < 0 || AroundDate.getInteger(hour) > 23){
			 actionData.put("ErrorMsg","Hour can only have a value from 0-23");
			 return null;
		   }
		if (AroundDate.getInteger(minute) < 0 || AroundDate.getInteger(minute) > 59){
		   actionData.put("ErrorMsg","Hour can only have a value from 0-23");
		   return null;
		 }
		 Logger.debug("DateFactory","In here"+day+":"+month+":"+year+"at"+hour+":"+minute+":"+second,null);
		Calendar c = timeZone == null ? Calendar.getInstance() :
			Calendar.getInstance(timeZone);
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, locale);
		// Setting the calendar makes the parsed fields count as local time in timeZone, not the
		// JVM zone.
		dateFormat.setCalendar(c);
		ParsePosition pos = new ParsePosition(0);
		// Example: 2024, 03, 05, 14, 07, 09 gives the text "2024 03 05 14:07:09", which matches
		// format.
		Date d = dateFormat.parse(year+" "+month+" "+day+" "+hour+":"+minute+":"+second,pos);
		Logger.debug("DateFactory","In here,Date = "+d,null);
		return d;
	}



	/**
	 * Returns null for every input.
	 */
	public Date fieldsToTimestamp( String dayField, String monthField,
								  String yearField,
								  String hourField, String minuteField,
								  String secondField, String ampmField, HttpServletRequest request,
								  HashMap actionData) {
		return null;
	}

	/**
	 * Returns null for every input.
	 */
	public Date htmlToDate(String dateField, String timeField,
						 HttpServletRequest request, HashMap actionData) {
		return null;
	}

	/**
	 * Splits a date, seen in the configured zone, into zero-padded day, month and year strings
	 * stored under the given keys.
	 */
	public void dateToFields(Date date,String dayField, String monthField,
						   String yearField, HashMap actionData){
						

		Calendar c = timeZone == null ? Calendar.getInstance() :
			Calendar.getInstance(timeZone);
		c.setTime(date);
		String day = ""+c.get(Calendar.DATE);
		if (day.length() == 1) {
			day = "0" + day;
		}

		// Calendar months start at 0, so one is added to give 1..12.
		String month = ""+(c.get(Calendar.MONTH) + 1);
		if (month.length() == 1) {
			month = "0" + month;
		}
		String year=""+c.get(Calendar.YEAR);
		// A single-digit year occurs only for years 1 to 9; a four-digit year is stored unchanged.
		if(year.length()==1){
			year="0"+year;
		}
		actionData.put(dayField, day);
		actionData.put(monthField, month);
		actionData.put(yearField, year);
	}

	/**
	 * Splits a timestamp into zero-padded fields for a 12-hour form, including the AM/PM marker.
	 */
	public void timestampToFields(Date date,
								  String dayField, String monthField,
								  String yearField,
								  String hourField, String minuteField,
								  String secondField,
								  String ampmField, HashMap actionData) {

		Calendar c = timeZone == null ? Calendar.getInstance() :
			Calendar.getInstance(timeZone);
		c.setTime(date);
		String day = ""+c.get(Calendar.DATE);
		if (day.length() == 1) {
			day = "0" + day;
		}

		String month = ""+(c.get(Calendar.MONTH) + 1);
		if (month.length() == 1) {
			month = "0" + month;
		}
		String year = ""+c.get(Calendar.YEAR);
		if (year.length() == 1) {
			year = "0" + year;
		}

		String minute = ""+c.get(Calendar.MINUTE);
		if (minute.length() == 1) {
			minute = "0" + minute;
		}

		String second = ""+c.get(Calendar.SECOND);
		if (second.length() == 1) {
			second = "0" + second;
		}

		actionData.put(dayField, day);
		actionData.put(monthField, month);
		actionData.put(yearField, year);

		// Converts the 24-hour value to 12-hour: 0 becomes 12, 13 becomes 1, and 12 stays 12
		// (noon, PM).
		int hour = c.get(Calendar.HOUR_OF_DAY);
		if (hour == 0) hour = 12;
		if (hour > 12) hour = hour - 12;
		String hour12 = hour + "";
		if (hour12.length() == 1) {
			hour12 = "0" + hour12;
		}
		actionData.put(hourField, hour12);
		actionData.put(minuteField, minute);
		actionData.put(secondField,second);

		if (c.get(Calendar.AM_PM) == Calendar.AM) {
			// The stored value is option markup, not a bare AM or PM.
			actionData.put(ampmField, "value=AM Selected");
		} else {
			actionData.put(ampmField, "value=PM Selected");
		}
     }




	/**
	 * Renders the date-and-time widget for a date; a null date yields empty inputs.
	 */
	public void dateToHtml( Date date, String htmlField, String fieldPrefix,
						   HashMap actionData) {
	    String day;
	    String month;
		String ampm="";
	    String year;
	    String hour;
	    String minute;
	    Calendar c = timeZone == null ? Calendar.getInstance() :
		Calendar.getInstance(timeZone);
		// With a null date the calendar holds the current time, but those values are discarded by
		// the null branches below.
		if (date != null) c.setTime(date);
	    String amString = c.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";
		ampm=amString;
	    day = "" + c.get(Calendar.DATE);
	    if (day.length() == 1) {
			day = "0" + day;
		}
	    month = "" + (c.get(Calendar.MONTH) + 1);
	    if (month.length() == 1) {
			month = "0" + month;
		}
	    year = "" + c.get(Calendar.YEAR);
	    if (year.length() == 1) {
			year = "0" + year;
		}
       	int tempHour = c.get(Calendar.HOUR_OF_DAY);
		if (tempHour == 0) tempHour = 12;
		if (tempHour > 12) tempHour = tempHour - 12;
	    hour = "" + tempHour;
	    if (hour.length() == 1) {
		  hour = "0" + hour;
		}
        minute = "" + c.get(Calendar.MINUTE);
		if (minute.length() == 1) {
		  minute = "0" + minute;
		}
		// Only these two locales produce output; any other locale leaves htmlField unset.
		if(locale.equals(Locale.ENGLISH)){
			if( date != null) {
				actionData.put(htmlField,generateHtmlCode(fieldPrefix,"MONTH",month,"DAY",day,"YEAR",
													  year,hour,minute,ampm));
			}
			else {
					actionData.put(htmlField,generateHtmlCode(fieldPrefix,"MONTH","","DAY","","YEAR","",
													  "","",""));
			}
		}
		else if(locale.equals(Locale.US)){
			if(date != null){
				actionData.put(htmlField,generateHtmlCode(fieldPrefix,"MONTH",""+month,"DAY",day,"YEAR",
															year,hour,minute,ampm));
			}
			else {
					actionData.put(htmlField,generateHtmlCode(fieldPrefix,"MONTH","","DAY","","YEAR","",
																	"","",""));
			}
		}
	}



	/**
	 * Re-renders the widget from values already in actionData under the names generateHtmlCode
	 * gives its inputs, for example prefix_DAY and prefix_AMPM.
	 */
	public void dateToHtml( String htmlField, String fieldPrefix, HashMap actionData){
		String ampm="";
		String amPmValue=(String)actionData.get(fieldPrefix+"_AMPM");
		// The prefix_AMPM entry must be present, as a missing one throws NullPointerException; any
		// value other than AM selects PM.
		if(amPmValue.equals("AM")){
			ampm="AM";
		}
		else{
			ampm="PM";
		}
		String day=(String)actionData.get(fieldPrefix+"_DAY");
		String month=(String)actionData.get(fieldPrefix+"_MONTH");
		String year=(String)actionData.get(fieldPrefix+"_YEAR");
		String hour=(String)actionData.get(fieldPrefix+"_HOUR");
		if(locale.equals(Locale.ENGLISH)){
			actionData.put(htmlField,generateHtmlCode(fieldPrefix,"MONTH",month,"DAY",day,"YEAR",
													  year,hour,(String)actionData.get(fieldPrefix+"_MINUTE"),ampm));
		}
		else if(locale.equals(Locale.US)){
			actionData.put(htmlField,generateHtmlCode(fieldPrefix,"MONTH",month,"DAY",day,"YEAR",
														year,hour,(String)actionData.get(fieldPrefix+"_MINUTE"),ampm));
		}
	}

	/**
	 * Renders the date-only widget from keys formed as prefix plus day, month or year with no
	 * underscore, matching generateDateOnlyHtmlCode.
	 */
	public void dateOnlyToHtml( String htmlField, String fieldPrefix, HashMap actionData, String DateIcon){
		String day="",month="",year="";
		day=(String)actionData.get(fieldPrefix+"day");
		// Missing values become empty strings so the inputs render blank.
		if(day == null){
			day="";
		}
		month=(String)actionData.get(fieldPrefix+"month");
		 if(month == null){
			month="";
		}
		year=(String)actionData.get(fieldPrefix+"year");
		 if(year == null){
			year="";
		}
		actionData.put(htmlField,generateDateOnlyHtmlCode(fieldPrefix,"month",month,"day",day,"year",
															year,DateIcon));
	}

	public String dateToString(Date date){
		// Date.toString formats in the JVM default zone, not timeZone.
		return date.toString();
	}

	/**
	 * Returns one table holding a calendar link and month, day, year, hour and minute inputs plus
	 * an AM/PM select. Inputs are named prefix underscore word, with fixed suffixes for the time
	 * parts. Each value passes through AroundDate.getDoubleFigure.
	 */
	public String generateHtmlCode(String fieldPrefix, String monthWord, String month, String dayWord,
								 String day, String yearWord,  String year, String hour, String minute,
								 String ampm){
		String html = null;

		// The link passes the form paths of the year, month and day inputs and imgRoot to the page
		// script calender, so those names must match the inputs below.
		html="<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><tr><td valign=\"middle\">"+"<A href=\"javascript:calender('document.forms[0]."+fieldPrefix+"_"+yearWord +
							"','document.forms[0]."+fieldPrefix+"_" +monthWord+"','document.forms[0]."+fieldPrefix+"_"+dayWord+"','"+imgRoot+"');\">" +
				 "<img src=" + imgRoot + "/" + calendarIcon + " border=0></a>";

		html+="</td><td valign=\"middle\">&nbsp;</td><td valign=\"middle\">&nbsp;";
		html+="<input tabindex=\"1\" type=\"text\" name=\""+fieldPrefix+"_"+monthWord+"\" size=\"2\" maxlength=\"2\""+" value=\""+AroundDate.getDoubleFigure(month)+"\">"+"\n";
		html+="/&nbsp;"+"<input tabindex=\"1\" type=\"text\" name=\""+fieldPrefix+"_"+dayWord+"\" size=\"2\" maxlength=\"2\""+" value=\""+AroundDate.getDoubleFigure(day)+"\">"+"\n";
		html+="/&nbsp;"+"<input tabindex=\"1\" type=\"text\" name=\""+fieldPrefix+"_"+yearWord+"\" size=\"2\" maxlength=\"4\""+" value=\""+AroundDate.getDoubleFigure(year)+"\">"+"\n";
		html+="&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+"\n";
		html+="<input tabindex=\"1\" type=\"text\" name=\""+fieldPrefix+"_HOUR\""+" size=\"2\" maxlength=\"2\" value=\""+AroundDate.getDoubleFigure(hour)+"\"> :&nbsp;";
		html+="<input tabindex=\"1\" type=\"text\" name=\""+fieldPrefix+"_MINUTE\""+" size=\"2\" maxlength=\"2\" value=\""+AroundDate.getDoubleFigure(minute)+"\"> ";
		html+="&nbsp;&nbsp;"+"\n";
		html+="<select tabindex=\"1\" name=\""+fieldPrefix+"_AMPM\">"+"\n";
		// Only the exact text AM preselects AM; anything else preselects PM.
		if(ampm.equals("AM")){
			html+="<option value=AM Selected"+ ">AM</option>"+"\n";
			html+="<option value=PM"+ ">PM</option>"+"\n";
			html+="</select>";
		}
		else{
			html+="<option value=AM"+ ">AM</option>"+"\n";
			html+="<option value=PM Selected"+ ">PM</option>"+"\n";
			html+="</select>";
		}
		html +="</td></tr></table>";
		return html;
	}

	/**
	 * Same layout without the time inputs, but the prefix and word are joined directly, with no
	 * underscore, as dateOnlyToHtml expects.
	 */
	public String generateDateOnlyHtmlCode(String fieldPrefix, String monthWord, String month, String dayWord,
								 String day, String yearWord,  String year,String icon){
		String html = null;

		html="<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><tr><td valign=\"middle\">"+"<A href=\"javascript:calender('document.forms[0]."+fieldPrefix+yearWord +
							"','document.forms[0]."+fieldPrefix+monthWord+"','document.forms[0]."+fieldPrefix+dayWord+"','"+imgRoot+"');\">" +
				 "<img src=" + imgRoot + "/" + icon + " border=0></a>";
		html+="</td><td valign=\"middle\">&nbsp;</td><td valign=\"middle\">&nbsp;";
		html+="<input tabindex=\"1\" type=\"text\" name=\""+fieldPrefix+monthWord+"\" size=\"2\" maxlength=\"2\""+" value=\""+AroundDate.getDoubleFigure(month)+"\">"+"\n";
		html+="/&nbsp;"+"<input tabindex=\"1\" type=\"text\" name=\""+fieldPrefix+dayWord+"\" size=\"2\" maxlength=\"2\""+" value=\""+AroundDate.getDoubleFigure(day)+"\">"+"\n";
		html+="/&nbsp;"+"<input tabindex=\"1\" type=\"text\" name=\""+fieldPrefix+yearWord+"\" size=\"2\" maxlength=\"4\""+" value=\""+AroundDate.getDoubleFigure(year)+"\">"+"\n";
		html +="</td></tr></table>";
		return html;
	}


	// returns true when the day is not valid for the given month and year
	public boolean check(int day, int month, int year) {
		// A day below 1 is invalid in every month.
		if(day < 1){
				return true;
		}
		// Cases are the 1-based month numbers, Calendar constant plus one; a month outside 1..12
		// reaches default and counts as invalid.
		switch (month){
			case (Calendar.JANUARY+1):
				if (day > 31){
					return true;
				}
				return false;
			case (Calendar.FEBRUARY+1):
				// Leap years are any year divisible by 4. Example: day 29 with year 23 gives 23 %
				// 4 = 3 and 29 > 28, so the date is invalid.
				if ((year % 4 == 0 && day > 29) || (year % 4 != 0 && day > 28)) {
					return true;
				}
				return false;
			case (Calendar.MARCH+1):
				if (day > 31) {
					return true;
				}
				else{
					return false;
				}
			case (Calendar.APRIL+1):
				if (day > 30) {
					return true;
				}
				return false;
			case (Calendar.MAY+1):
				if (day > 31) {
					return true;
				}
				return false;
			case (Calendar.JUNE+1):
				if (day > 30) {
					return true;
				}
				return false;
			case (Calendar.JULY+1):
				if (day > 31) {
					return true;
				}
				return false;
			case (Calendar.AUGUST+1):
				if (day > 31) {
					return true;
				}
				return false;
			case (Calendar.SEPTEMBER+1):
				if (day > 30) {
					return true;
				}
				return false;
			case (Calendar.OCTOBER+1):
				if (day > 31) {
					return true;
				}
				return false;
			case (Calendar.NOVEMBER+1):
				if (day > 30) {
					return true;
				}
				return false;
			case (Calendar.DECEMBER+1):
				if (day > 31) {
					return true;
				}
				return false;
			default: return true;
		}
	}

	// returns the current year with all but the first two digits zeroed, or -1 on failure
	private int getCurrentMillennium() {
		// Returned when the digits cannot be read.
		int sign = -1;
		Calendar c = timeZone == null ? Calendar.getInstance() :
			Calendar.getInstance(timeZone);
		String year = "" + c.get(Calendar.YEAR);
		int len = year.length();
		try {
			// Example: 2024 gives century 20 and length 4, so two zeros make divisor 100 and the
			// result 2000.
			int century = AroundDate.getInteger( year.substring(0,2) );
			String divisor = "1";
			// Appends one zero for each digit after the first two.
			for (int i=0; i < len-2; i++) {
				divisor += "0";
			}
			return century * AroundDate.getInteger(divisor);
		} catch (NumberFormatException ee) {
		} catch (Exception e) {
		}
		return sign;
	}
}
