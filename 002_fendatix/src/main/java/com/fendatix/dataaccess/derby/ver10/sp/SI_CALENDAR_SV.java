package com.fendatix.dataaccess.derby.ver10.sp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Java version of the SI_CALENDAR_SV package functions and procedures.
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

    // ---------------------------------------------------------------- procedures (see TableProcedure)

    /** A calendar; the name is unique in the enterprise, a deleted one takes its rows along. */
    public static class process_calendar extends TableProcedure {
        public process_calendar() {
            super("SI_CALENDARS_T", "CALENDAR_ID", "SI_CALENDARS_S",
                "x_mode,CALENDAR_ID,CALENDAR_NAME,ENTERPRISE_ID,QUARTERLY_CALENDAR_TYPE,FISCAL_YEAR,DESCRIPTION,DAYS_ON,DAYS_OFF,"
                + "AUTO_GENERATE,START_DATE,END_DATE,CREATED_BY,LAST_UPDATED_BY,XML,COMMENTS,x_error_code,x_error_message");
        }

        protected void perform(Connection conn, String mode, Map v) throws SQLException {
            if ("DELETE".equals(mode)) {
                String[] children = { "SI_CAL_WORKDAY_PATTERNS", "SI_CALENDAR_EXCEPTIONS", "SI_PERIOD_DATES" };
                for (int i = 0; i < children.length; i++)
                    TableProcedure.exec(conn, "DELETE FROM " + children[i] + " WHERE CALENDAR_ID = ?", new Object[] { v.get("CALENDAR_ID") });
            } else {
                if (v.get("CALENDAR_NAME") == null)
                    throw TableProcedure.failure("The calendar needs a name");
                if (Generic.lookup(conn, "SELECT CALENDAR_ID FROM SI_CALENDARS_T WHERE UPPER(CALENDAR_NAME) = UPPER(?) AND ENTERPRISE_ID = ?"
                        + " AND CALENDAR_ID <> ?", new Object[] { v.get("CALENDAR_NAME"), v.get("ENTERPRISE_ID"),
                        new Long(TableProcedure.num(v.get("CALENDAR_ID"))) }) != null)
                    throw TableProcedure.failure("A calendar named " + v.get("CALENDAR_NAME") + " exists already");
            }
            super.perform(conn, mode, v);
        }
    }

    /** The work-day patterns of a calendar; a new one without a number comes after the last. */
    public static class process_cal_workday_pattern extends TableProcedure {
        public process_cal_workday_pattern() {
            super("SI_CAL_WORKDAY_PATTERNS", "CALENDAR_ID,SEQ_NUM", null,
                "x_mode,CALENDAR_ID,SEQ_NUM,DESCRIPTION,DAYS_ON,DAYS_OFF,CREATED_BY,LAST_UPDATED_BY,XML,COMMENTS,x_error_code,x_error_message");
        }

        protected void perform(Connection conn, String mode, Map v) throws SQLException {
            if (!"DELETE".equals(mode) && TableProcedure.isNew(v.get("SEQ_NUM")))
                v.put("SEQ_NUM", new Long(1 + TableProcedure.num(Generic.lookup(conn,
                    "SELECT MAX(SEQ_NUM) FROM SI_CAL_WORKDAY_PATTERNS WHERE CALENDAR_ID = ?", new Object[] { v.get("CALENDAR_ID") }))));
            super.perform(conn, mode, v);
        }
    }

    /**
     * A set of exception days of a calendar: each day from the start to the end date, or the one
     * exception date. A new set gets its id, which goes back to the caller.
     */
    public static class process_calendar_exception extends TableProcedure {
        public process_calendar_exception() {
            super("SI_CALENDAR_EXCEPTIONS", "EXCEPTION_SET_ID,CALENDAR_ID", "SI_CALENDAR_EXCEPTIONS_S",
                "x_mode,CALENDAR_ID,EXCEPTION_SET_ID,DESCRIPTION,EXCEPTION_DATE,EXCEPTION_TYPE,START_DATE,END_DATE,SEQ_NUM,CREATED_BY,"
                + "LAST_UPDATED_BY,XML,COMMENTS,x_error_code,x_error_message");
        }

        protected void perform(Connection conn, String mode, Map v) throws SQLException {
            if (!TableProcedure.isNew(v.get("EXCEPTION_SET_ID")))
                TableProcedure.delete(conn, table, keys, v);
            if ("DELETE".equals(mode))
                return;
            if (TableProcedure.isNew(v.get("EXCEPTION_SET_ID")))
                v.put("EXCEPTION_SET_ID", new Long(TableProcedure.nextVal(conn, sequence)));
            Date from = (Date)(v.get("START_DATE") != null ? v.get("START_DATE") : v.get("EXCEPTION_DATE"));
            Date to = (Date)(v.get("END_DATE") != null ? v.get("END_DATE") : from);
            if (from == null)
                throw TableProcedure.failure("The exception needs a date");
            Map row = new HashMap(v);
            for (Calendar day = day(from); !day.getTime().after(to); day.add(Calendar.DAY_OF_MONTH, 1)) {
                row.put("EXCEPTION_DATE", new Timestamp(day.getTimeInMillis()));
                TableProcedure.insert(conn, table, row);
            }
        }
    }

    public static class process_period_date extends TableProcedure {
        public process_period_date() {
            super("SI_PERIOD_DATES", "CALENDAR_ID,PERIOD_SEQUENCE_NUM", null,
                "x_mode,CALENDAR_ID,PERIOD_NAME,PERIOD_START_DATE,PERIOD_END_DATE,QUARTER,CREATED_BY,LAST_UPDATED_BY,PERIOD_SEQUENCE_NUM,"
                + "YEAR,WEEKS,WORK_DAYS,XML,COMMENTS,x_error_code,x_error_message");
        }
    }

    /**
     * Generates the periods of a calendar: a period a month from its start to its end date (a year
     * when it has no end), with its quarter, weeks and work days (Monday to Friday, less the
     * calendar's exception days), in place of the periods it had.
     */
    public static class set_calendar_dates extends TableProcedure {
        public set_calendar_dates() {
            super("SI_PERIOD_DATES", "CALENDAR_ID", null, "CALENDAR_ID,CREATED_BY,x_error_code,x_error_message");
        }

        protected void perform(Connection conn, String mode, Map v) throws SQLException {
            Object id = v.get("CALENDAR_ID");
            Object[] cal = row(conn, "SELECT START_DATE, END_DATE FROM SI_CALENDARS_T WHERE CALENDAR_ID = ?", id);
            if (cal == null || cal[0] == null)
                throw TableProcedure.failure("No calendar " + id + " with a start date");
            Calendar start = day((Date)cal[0]);
            Calendar end = cal[1] != null ? day((Date)cal[1]) : day((Date)cal[0]);
            if (cal[1] == null) {
                end.add(Calendar.YEAR, 1);
                end.add(Calendar.DAY_OF_MONTH, -1);
            }
            Set holidays = new HashSet();
            PreparedStatement st = conn.prepareStatement("SELECT EXCEPTION_DATE FROM SI_CALENDAR_EXCEPTIONS WHERE CALENDAR_ID = ?");
            try {
                st.setObject(1, id);
                ResultSet rs = st.executeQuery();
                while (rs.next())
                    if (rs.getTimestamp(1) != null)
                        holidays.add(new Long(day(rs.getTimestamp(1)).getTimeInMillis()));
                rs.close();
            } finally {
                st.close();
            }
            TableProcedure.exec(conn, "DELETE FROM SI_PERIOD_DATES WHERE CALENDAR_ID = ?", new Object[] { id });
            SimpleDateFormat name = new SimpleDateFormat("MMM-yyyy", java.util.Locale.ENGLISH);
            for (int seq = 1; !start.after(end); seq++) {
                Calendar last = (Calendar)start.clone();
                last.add(Calendar.MONTH, 1);
                last.add(Calendar.DAY_OF_MONTH, -1);
                if (last.after(end))
                    last = (Calendar)end.clone();
                int days = 0, work = 0;
                for (Calendar d = (Calendar)start.clone(); !d.after(last); d.add(Calendar.DAY_OF_MONTH, 1), days++) {
                    int w = d.get(Calendar.DAY_OF_WEEK);
                    if (w != Calendar.SATURDAY && w != Calendar.SUNDAY && !holidays.contains(new Long(d.getTimeInMillis())))
                        work++;
                }
                Map p = new HashMap();
                p.put("CALENDAR_ID", id);
                p.put("PERIOD_SEQUENCE_NUM", new Integer(seq));
                p.put("PERIOD_NAME", name.format(start.getTime()));
                p.put("PERIOD_START_DATE", new Timestamp(start.getTimeInMillis()));
                p.put("PERIOD_END_DATE", new Timestamp(last.getTimeInMillis()));
                p.put("QUARTER", "Q" + ((seq - 1) % 12 / 3 + 1));
                p.put("YEAR", new Integer(start.get(Calendar.YEAR)));
                p.put("WEEKS", new Integer((days + 6) / 7));
                p.put("WORK_DAYS", new Integer(work));
                p.put("CREATED_BY", v.get("CREATED_BY"));
                p.put("LAST_UPDATED_BY", v.get("CREATED_BY"));
                TableProcedure.insert(conn, table, p);
                start = (Calendar)last.clone();
                start.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }

    /** The day (midnight) of a date. */
    static Calendar day(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }
}
