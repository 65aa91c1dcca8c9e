package com.fendatix.systemi.util;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/**
 * Some methods to manipulate (get and set) date and time.
 */
public class AroundDate {
  //*****************************************************************************
  /**
   * An overloaded method which sets date and time from specified 2 string's
   * arguments, which are used to define date within given format.
   *
   * @param date is a date in format: "MM DD YYYY".
   * @param time is a time in format: "HH:MM" or "HH:MM:SS".
   * @return Date an object of Date class with given above parameters, or null
   * if they are not valid.
   <P>
   * <BR>
   * Ex. of using<br>
   * Date newDate = AroundDate.formatDateFromString("10 02 2001", "14:43:02");
   */

  public static Date formatDateFromString(String date, String time) {
    // A null date or time is appended as the text "null", which fails parsing and gives null.
    StringBuffer st = new StringBuffer();
    st.append(date).append(" ").append(time);
    return formatDateFromString(st.toString());
  }

  //*****************************************************************************
  /**
   * Parses a date from a string of format "MM DD YYYY HH:MM" or
   * "MM DD YYYY HH:MM:SS".
   *
   * @param in String (month, day, year, time)
   * @return Date an object of Date class with parameter given, or null if
   * the string is not valid.
   */

  public static Date formatDateFromString(String in) {
    int inMethodCommaNumber = 4;
    int inMethodColonNumber = 3;
    Date toReturn = null;
    Date Date = null;
    int day = 0;
    int month = 0;
    int year = 0;
    int hour = 0;
    int minute = 0;
    int second = 0;

    String timeS = "";
    StringTokenizer tk = new StringTokenizer(in, " ");

    // Exactly four space-separated tokens are required: month, day, year and time.
    if(tk.countTokens() == inMethodCommaNumber) {
      try {
        day = Integer.parseInt(tk.nextToken());
        month = Integer.parseInt(tk.nextToken());
        year = Integer.parseInt(tk.nextToken());
        timeS = tk.nextToken();
      }
      catch(NumberFormatException be) {}

      // the first token (held in day) is the month, the second (held in month) is the day
      if ((month > 0) && (day > 0) && (year >= 0)) {
        boolean lp = isLeapYear(year);
        if ((day >= 1) && (day <= 12)) {
          // DAYS[m-1][1] is the month length, with one day added for February in a leap year. "02
          // 29" is accepted for year 400 but not for year 100.
          int maxDay = DAYS[day - 1][1];
          if (lp == true && day == 2) maxDay += 1;
          if ((month >= 1) && (month <= maxDay)) {
            tk = new StringTokenizer(timeS, ":");
            // Three colon-separated parts set the seconds. Otherwise the first two give hour and
            // minute and second stays 0. A single part throws NoSuchElementException, which the
            // catch-all turns into null.
            if (tk.countTokens() == inMethodColonNumber) {
              try {
                hour = Integer.parseInt(tk.nextToken());
                minute = Integer.parseInt(tk.nextToken());
                second = Integer.parseInt(tk.nextToken());

                // Out-of-range values are thrown as NumberFormatException so the shared catch
                // leaves the result null.
                if (hour < 0 || hour > 23) throw new NumberFormatException("");
                if (minute < 0 || minute > 59) throw new NumberFormatException("");
                if (second < 0 || second > 59) throw new NumberFormatException("");

                // The string is rebuilt from the parsed ints in the JVM default time zone. With
                // yyyy a year is taken literally, so "01" is year 1, not a two-digit year.
                SimpleDateFormat simpl = new SimpleDateFormat("MM dd yyyy HH:mm:ss");
                ParsePosition pp = new ParsePosition(0);
                String newstring = String.valueOf(day) + " " + String.valueOf(month) + " " +
                                   String.valueOf(year) + " " + String.valueOf(hour) + ":" +
                                   String.valueOf(minute) + ":" + String.valueOf(second);
                // This parse overload returns null on failure instead of throwing.
                Date = simpl.parse(newstring, pp);
              }
              catch(NumberFormatException be) {}
            } else {
              try {
                hour = Integer.parseInt(tk.nextToken());
                minute = Integer.parseInt(tk.nextToken());
                if (hour < 0 || hour > 23) throw new NumberFormatException("");
                if (minute < 0 || minute > 59) throw new NumberFormatException("");
                SimpleDateFormat simpl = new SimpleDateFormat("MM dd yyyy HH:mm:ss");
                ParsePosition pp = new ParsePosition(0);
                String newstring = String.valueOf(day) + " " + String.valueOf(month) + " " +
                                   String.valueOf(year) + " " + String.valueOf(hour) + ":" +
                                   String.valueOf(minute) + ":" + String.valueOf(second);
                Date = simpl.parse(newstring, pp);
              }
              catch(NumberFormatException be) {}
              catch(Exception be) {}
            }
          }
        }
      }
    }
    toReturn = Date;
    return toReturn;
  }

  //*****************************************************************************
  /**
   * Validate assigned to date against assigned by.
   *
   * @param assigndateto assigned to date
   * @param assigndateby assigned by date
   * @return true if assigned to is on the same day as or before assigned by <br>
   * false if assigned to is later than assigned by
   *
   */

  public static boolean validateDate(Date assigndateto, Date assigndateby) {
    boolean validate = true;

    // Same-day values are valid whatever their times of day; otherwise only a later assigndateto
    // is rejected.
    if (AroundDate.dateEqualTo(assigndateto, assigndateby)) {
      validate =  true;
    }
    else {
      if (assigndateto.after(assigndateby)) {
        validate = false;
      }
      else if (assigndateby.before(assigndateto)) {
          validate = false;
      }
      else {
        validate = true;
      }
    }
    return validate;
  }

  //*****************************************************************************
  /**
   * Method is used to validate empty date fields.
   *
   * @param fields String[],
   * @param request HTTPServletRequest
   * @return true if empty, false if not empty
   *
   */

  public static boolean validateEmptyDateFields(String[] fields,
                                                HttpServletRequest request) {
    // Only the first value of each parameter is checked. An absent parameter counts as empty.
    int empty = 0;
    try{
      for (int i = 0; i < fields.length; i++) {
        String[] values = request.getParameterValues(fields[i]);
        if (values == null || values[0].length() == 0) {
          empty++;
        }
      }
    }
    catch (Exception ve) {}

    if (empty > 0) {
      return true;
    }
    else {
      return false;
    }
  }

  //*****************************************************************************
  /**
   * Method is used to validate empty date fields.
   *
   * @param fields String[],
   * @param request HTTPServletRequest
   * @return true if empty, false if not empty or a field is missing
   *
   */

  public static boolean isEmpty(String[] fields,HttpServletRequest request) {
    String temp = "";
    int empty = 0;

    // Any exception, such as an absent parameter, returns false even if an empty field was already
    // counted.
    try {
      for (int i = 0; i<fields.length; i++) {
        temp = request.getParameterValues(fields[i])[0];
        if (temp.length() == 0){
          empty++;
        }
      }
    }
    catch (Exception ve) {
      return false;
    }

    if(empty > 0) {
      return true;
    }
    else {
      return false;
    }
  }

  //*****************************************************************************
  /**
   * Predicates if it is leap year or not/
   *
   * @param year is a year which is predicated
   * @return true if given year is leap
   */

  public static boolean isLeapYear(int year) {
    /*
    This method predicates if given year is leap (366 days) or not (365 days)
    */
    boolean criterion1 = (year % 4 == 0)?true:false;
    boolean criterion2 = (year % 100 != 0)?true:false;
    boolean criterion3 = (year % 400 == 0)?true:false;

    // The Gregorian rule: divisible by 4 and not by 100, unless also by 400. 4 and 400 are leap;
    // 100 is not.
    return (criterion1 && (criterion2 || criterion3))?true:false;
  }

  //*****************************************************************************
    /**
     * Predicates if time1 and time2 fall on the same day.
     *
     * @return true if year, month and day of month are equal, and false in other way
     */

  public static boolean dateEqualTo(Date time1, Date time2) {
    // Compares calendar days in the JVM default time zone; the time of day is ignored.
    Calendar day = Calendar.getInstance();
    Calendar assignday = Calendar.getInstance();
    boolean res = false;
    day.setTime(time1);
    assignday.setTime(time2);
    if (day.get(Calendar.YEAR) == assignday.get(Calendar.YEAR) &&
        day.get(Calendar.MONTH) == assignday.get(Calendar.MONTH) &&
        day.get(Calendar.DAY_OF_MONTH) == assignday.get(Calendar.DAY_OF_MONTH)) res = true;
    return res;
  }

  /**
   * Complares dates
   *  time1 < time2: -1
   *  time1 > time2: 1
   * time1 == time2: 0
   * ERROR: -2
   * @return results
   */
  public static int dateCompareTo(Date time1, Date time2) {
    // Only year, month and day are compared, in the default time zone, so two times on the same
    // day give 0.
    Calendar day = Calendar.getInstance();
    Calendar assignday = Calendar.getInstance();
    day.setTime(time1);
    assignday.setTime(time2);

    // compare years
    if (day.get(Calendar.YEAR) < assignday.get(Calendar.YEAR)) return -1;
    if (day.get(Calendar.YEAR) > assignday.get(Calendar.YEAR)) return 1;
    if (day.get(Calendar.YEAR) == assignday.get(Calendar.YEAR)) {
      if (day.get(Calendar.MONTH) < assignday.get(Calendar.MONTH)) return -1;
      if (day.get(Calendar.MONTH) > assignday.get(Calendar.MONTH)) return 1;
      if (day.get(Calendar.MONTH) == assignday.get(Calendar.MONTH)) {
        if (day.get(Calendar.DAY_OF_MONTH) < assignday.get(Calendar.DAY_OF_MONTH)) return -1;
        if (day.get(Calendar.DAY_OF_MONTH) > assignday.get(Calendar.DAY_OF_MONTH)) return 1;
        else return 0;
      }
    }
    return -2;
  }

  //*****************************************************************************
  /**
   * Predicates if time1 is equal time2.
   *
   * @return true if time1 = time2, and false in other way
   */

  public static boolean timeEqualTo(Date time1, Date time2) {
    Calendar day = Calendar.getInstance();
    Calendar assignday = Calendar.getInstance();
    boolean res = false;
    day.setTime(time1);
    assignday.setTime(time2);
    // HOUR_OF_DAY is the 24-hour field, so a morning and an evening time with the same clock
    // reading compare unequal.
    if (day.get(Calendar.HOUR_OF_DAY) == assignday.get(Calendar.HOUR_OF_DAY) &&
        day.get(Calendar.MINUTE) == assignday.get(Calendar.MINUTE) &&
        day.get(Calendar.SECOND) == assignday.get(Calendar.SECOND)) res = true;
    return res;
  }

  //*****************************************************************************
    /**
     * Merges the day of date with the time of day of time; am_pm ("AM" or
     * otherwise PM) selects the half of the day.
     *
     * @return merged Date, or null if it is not valid
     */

  public static Date mergeDateAndTime(Date date, Date time, String am_pm) {
    Calendar day = Calendar.getInstance();
    day.setTime(time);

    Calendar assignday = Calendar.getInstance();
    assignday.setTime(date);

    // Calendar.MONTH is zero-based; +1 gives the 1..12 month that formatDateFromString expects
    // first.
    int months = assignday.get(assignday.MONTH) + 1;
    int days = assignday.get(assignday.DAY_OF_MONTH);
    int years = assignday.get(assignday.YEAR);
    String yearS = "";

    // HOUR is 0..11 and am_pm decides the half. Anything other than "AM" adds 12, so 3:15 with
    // "PM" gives 15. The AM/PM of time itself is ignored.
    int hours = (am_pm.equals("AM")? 0: 12) + day.get(Calendar.HOUR);
    int minutes = day.get(Calendar.MINUTE);
    int seconds = day.get(Calendar.SECOND);

    StringBuffer newdateS = new StringBuffer();
    newdateS.append(months).append(" ").append(days).append(" ").append(yearS).append(years).
    append(" ").append(hours).append(":").append(minutes).append(":").append(seconds);
    return formatDateFromString(newdateS.toString());
  }

  //*****************************************************************************
    /**
     * Returns the difference between nextday value and present day.
     *
     * @param date which has next day
     * @param nextDay is an interger value which indicates the new day.
     * @return int which is a difference between two days
     */

  public static int getDifferenceInDays(Date date, int nextDay) {
    //date is field which has the next day
    int difference = 0;
    int presentday = 0;
    Calendar cal;
    cal = Calendar.getInstance();
    cal.setTime(date);

    // DAY_OF_WEEK is 1..7 starting on Sunday. The result is 0..6 days forward; from 6 to 2 gives 7
    // - 4 = 3.
    presentday = cal.get(Calendar.DAY_OF_WEEK);
    if (nextDay >= presentday) {
      difference = nextDay - presentday;
    }
    else {
      difference = (7 - (presentday - nextDay));
    }
    return difference;
  }

  //**************************************************************************

  public static Date getDate(Date date, int difference) {
    Calendar cal;
    cal = Calendar.getInstance();
    cal.setTime(date);
    // Adding to DAY_OF_WEEK moves the date by whole days, rolling over months and years.
    cal.add(Calendar.DAY_OF_WEEK, difference);

    return cal.getTime();
  }

  //***************************************************************************

  public static int getNextDay(int day) {
    int nextDay = -1;
    // 7 wraps to 1; values outside 1..7 give -1.
    switch (day) {
      case 1 : nextDay = 2; break;
      case 2 : nextDay = 3; break;
      case 3 : nextDay = 4; break;
      case 4 : nextDay = 5; break;
      case 5 : nextDay = 6; break;
      case 6 : nextDay = 7; break;
      case 7 : nextDay = 1; break;
    }
    return nextDay;
  }

  //***************************************************************************

  public static int getInteger(String value) {
    // Null or unparsable input gives -1, the same as a real "-1".
    int val = -1;
    try{val = Integer.parseInt(value);}
    catch (Exception ie) {}
    return val;
  }

  //***************************************************************************

  public static String getDoubleFigure(String value) {
    String newValue = value;
    // Only single-character strings are padded: "5" becomes "05", while "" and "123" are
    // unchanged.
    if (value.length() == 1) {
      newValue = "0".concat(value);
    }
    return newValue;
  }

  //***************************************************************************
  //****           Number of days of every month in a non-leap year.

  public static int[][] DAYS = {{1, 31},{2, 28},{3, 31},{4, 30},{5, 31},{6, 30},
                                {7, 31},{8, 31},{9, 30},{10, 31},{11, 30},{12, 31}};

  //***********************
  //*****                 This is a test method to check methods' works.
  //***********************

  public static void main(String[] args) {
    int month = 0;
    Calendar cal = null;
    String arguments = "";
    Date date2 = null;
    Date date = new Date();
    System.out.println("Date = " + date);
    cal = Calendar.getInstance();
    cal.setTime(date);
    date2 = AroundDate.getDate(date, 2);
    cal.setTime(date2);
    month = cal.get(cal.MONTH);
    System.out.println("PM= " + (cal.isSet(cal.AM_PM)));
    System.out.println("PM= " + (cal.isSet(cal.ERA)));
    System.out.println("APRIL = 3");
    System.out.println("Month = " + (month + 1));
    System.out.println("DAY=" + cal.get(cal.DAY_OF_MONTH));
    System.out.println("YEAR=" + cal.get(cal.YEAR));
    System.out.println("HOURS=" + cal.get(cal.HOUR));
    System.out.println("MINUTES=" + cal.get(cal.MINUTE));
    System.out.println("DAY_OF_WEEK=" + cal.get(cal.DAY_OF_WEEK) + " " + "Sunday" + " = " + cal.SUNDAY);


    // A date string argument is required in the same four-token form.
    arguments = args[0];
    date = AroundDate.formatDateFromString(arguments);
    System.out.println("Date = " + date);
    return;
  }

  //**************
  //*****  Formats the date as a comma separated string: yyyy,MM,dd,HH,mm,ss
  //**************
  public static String dateToArrayString(Date date) {
    // Six comma-separated zero-padded fields with a 24-hour hour. It uses the locale and time zone
    // from SystemThread.getInstance(), not the JVM default used elsewhere in this class.
    DateFormat simpl = new SimpleDateFormat("yyyy,MM,dd,HH,mm,ss", SystemThread.getInstance().getLocale());
    simpl.setTimeZone(SystemThread.getInstance().getTimeZone());
    return simpl.format(date);
  }
}
