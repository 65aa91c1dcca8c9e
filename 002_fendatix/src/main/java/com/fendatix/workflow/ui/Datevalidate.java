package com.fendatix.workflow.ui;

import java.util.Calendar;
import java.util.Date;

/**
 * Turns the date and time fields of the rule forms into a Date.
 */
public class Datevalidate {

  /**
   * @param hour12 1 to 12 (0 is taken as 12); an empty hour or minute counts as 0
   * @param second null or empty for 0
   * @param ampm "AM" or "PM"
   * @return the date, or null when the fields do not form a valid date and time
   */
  public static Date fieldsToTimestamp(String day, String month, String year, String hour12,
                                       String minute, String second, String ampm) {
    try {
      int d = Integer.parseInt(day.trim());
      int m = Integer.parseInt(month.trim());
      int y = Integer.parseInt(year.trim());
      int h = toInt(hour12);
      int min = toInt(minute);
      int s = toInt(second);
      if (year.trim().length() != 4 || h < 0 || h > 12 || min < 0 || min > 59 || s < 0 || s > 59)
        return null;
      h = h % 12;
      if (ampm != null && ampm.trim().equalsIgnoreCase("PM"))
        h += 12;
      else if (ampm != null && !ampm.trim().equalsIgnoreCase("AM"))
        return null;
      Calendar cal = Calendar.getInstance();
      cal.clear();
      cal.setLenient(false);
      cal.set(y, m - 1, d, h, min, s);
      return cal.getTime();
    }
    catch (RuntimeException e) {
      // not a number, or not a day of that month
      return null;
    }
  }

  private static int toInt(String s) {
    if (s == null || s.trim().length() == 0)
      return 0;
    return Integer.parseInt(s.trim());
  }
}
