/*
 * Tests Datevalidate.fieldsToTimestamp, which turns day, month, year, 12-hour hour, minute,
 * optional second and AM/PM strings into a Date, or null when they make no date; fields reads the
 * Date back in the default calendar for one-string comparisons.
 */
package com.fendatix.workflow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/** The date and time fields of the rule forms (end date of a rule). */
public class DatevalidateTest {

    private static int[] fields(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        // Calendar months run from 0, hence the +1; HOUR_OF_DAY shows the 24-hour result.
        return new int[] {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
            c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
    }

    @Test
    public void twelveHourClockGivesTheDayHour() {
        // 12 AM gives hour 0, 12 PM gives 12 and 1 PM gives 13; a null or "00" second and leading
        // zeros pass.
        assertEquals("[2007, 2, 9, 0, 5]", java.util.Arrays.toString(fields(Datevalidate.fieldsToTimestamp("9", "2", "2007", "12", "05", null, "AM"))));
        assertEquals("[2007, 2, 9, 12, 5]", java.util.Arrays.toString(fields(Datevalidate.fieldsToTimestamp("9", "2", "2007", "12", "05", "00", "PM"))));
        assertEquals("[2007, 2, 9, 13, 30]", java.util.Arrays.toString(fields(Datevalidate.fieldsToTimestamp("09", "02", "2007", "1", "30", "00", "PM"))));
    }

    @Test
    public void fieldsThatAreNoDateGiveNull() {
        // Each case breaks one field: February 30, month 13, two-digit year, hour 13, minute 60,
        // empty and non-numeric day.
        assertNull(Datevalidate.fieldsToTimestamp("30", "2", "2007", "1", "00", null, "AM"));
        assertNull(Datevalidate.fieldsToTimestamp("1", "13", "2007", "1", "00", null, "AM"));
        assertNull(Datevalidate.fieldsToTimestamp("1", "1", "07", "1", "00", null, "AM"));
        assertNull(Datevalidate.fieldsToTimestamp("1", "1", "2007", "13", "00", null, "PM"));
        assertNull(Datevalidate.fieldsToTimestamp("1", "1", "2007", "1", "60", null, "AM"));
        assertNull(Datevalidate.fieldsToTimestamp("", "1", "2007", "1", "00", null, "AM"));
        assertNull(Datevalidate.fieldsToTimestamp("x", "1", "2007", "1", "00", null, "AM"));
    }
}
