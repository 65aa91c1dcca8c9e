package com.fendatix.dataaccess.derby.ver10.sp;

import java.util.Calendar;

/**
 * Java version of the SI_CALENDAR_SV package functions.
 */
public class SI_CALENDAR_SV {

    /**
     * The working days (Monday to Friday) of a month (1-12) of a year, as day numbers separated
     * by commas.
     */
    public static String get_month_calendar(int month, int year, Long calendarId) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        StringBuffer days = new StringBuffer();
        for (int d = 1; d <= c.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            c.set(Calendar.DAY_OF_MONTH, d);
            int w = c.get(Calendar.DAY_OF_WEEK);
            if (w != Calendar.SATURDAY && w != Calendar.SUNDAY)
                days.append(days.length() > 0 ? "," : "").append(d);
        }
        return days.toString();
    }
}
