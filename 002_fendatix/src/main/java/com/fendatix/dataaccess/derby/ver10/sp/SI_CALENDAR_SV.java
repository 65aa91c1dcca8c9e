package com.fendatix.dataaccess.derby.ver10.sp;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Java version of the SI_CALENDAR_SV package functions and procedures.
 */
public class SI_CALENDAR_SV {

    /**
     * The working days of a month (1-12) of a year, as day numbers separated by commas: the days
     * of the calendar (from its start to its end date) that its work-day patterns and exception
     * days make working days (see WorkDays); Monday to Friday for no calendar.
     */
    public static String get_month_calendar(Connection conn, int month, int year, Long calendarId) throws SQLException {
        WorkDays work = new WorkDays(conn, calendarId);
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        StringBuffer days = new StringBuffer();
        for (int d = 1; d <= c.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            c.set(Calendar.DAY_OF_MONTH, d);
            if (work.inside(c) && work.works(c))
                days.append(days.length() > 0 ? "," : "").append(d);
        }
        return days.toString();
    }

    /**
     * Which days of a calendar are working days. The work-day patterns, in the order of their
     * numbers, run in turn from the calendar's start date, again and again: each gives its days on
     * (working days) followed by its days off. Without patterns the working days are Monday to
     * Friday. An exception day is a working day when its type is 1 (days on), else a day off.
     */
    static class WorkDays {
        final Calendar start, end;
        final int[] on, off;
        final int cycle;
        final Map exceptions = new HashMap();

        WorkDays(Connection conn, Object calendarId) throws SQLException {
            Object[] cal = calendarId == null ? null
                : TableProcedure.row(conn, "SELECT START_DATE, END_DATE FROM SI_CALENDARS_T WHERE CALENDAR_ID = ?", calendarId);
            start = cal != null && cal[0] != null ? day((Date)cal[0]) : null;
            end = cal != null && cal[1] != null ? day((Date)cal[1]) : null;
            List<Object[]> patterns = calendarId == null ? new ArrayList<Object[]>() : TableProcedure.rows(conn,
                "SELECT DAYS_ON, DAYS_OFF FROM SI_CAL_WORKDAY_PATTERNS WHERE CALENDAR_ID = ? ORDER BY SEQ_NUM", calendarId);
            on = new int[patterns.size()];
            off = new int[patterns.size()];
            int length = 0;
            for (int i = 0; i < on.length; i++) {
                on[i] = (int)Math.max(0, TableProcedure.num(patterns.get(i)[0]));
                off[i] = (int)Math.max(0, TableProcedure.num(patterns.get(i)[1]));
                length += on[i] + off[i];
            }
            cycle = start == null ? 0 : length;
            if (calendarId != null)
                for (Object[] e : TableProcedure.rows(conn,
                        "SELECT EXCEPTION_DATE, EXCEPTION_TYPE FROM SI_CALENDAR_EXCEPTIONS WHERE CALENDAR_ID = ?", calendarId))
                    if (e[0] != null)
                        exceptions.put(new Long(day((Date)e[0]).getTimeInMillis()), Boolean.valueOf(TableProcedure.num(e[1]) == 1));
        }

        /** The day lies in the calendar (from its start to its end date, either open when not set). */
        boolean inside(Calendar day) {
            return (start == null || !day.before(start)) && (end == null || !day.after(end));
        }

        boolean works(Calendar day) {
            Boolean exception = (Boolean)exceptions.get(new Long(day(day.getTime()).getTimeInMillis()));
            if (exception != null)
                return exception.booleanValue();
            if (cycle == 0) {
                int w = day.get(Calendar.DAY_OF_WEEK);
                return w != Calendar.SATURDAY && w != Calendar.SUNDAY;
            }
            long days = Math.round((day(day.getTime()).getTimeInMillis() - start.getTimeInMillis()) / 86400000.0);
            int at = (int)(((days % cycle) + cycle) % cycle);
            for (int i = 0; i < on.length; i++) {
                if (at < on[i])
                    return true;
                at -= on[i];
                if (at < off[i])
                    return false;
                at -= off[i];
            }
            return false;
        }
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
                // the days of the week (DAY_OF_WEEK codes, as Calendar's) of the start and end dates, when not given
                String[] days = { "DAYS_ON", "DAYS_OFF" }, dates = { "START_DATE", "END_DATE" };
                for (int i = 0; i < days.length; i++)
                    if (TableProcedure.num(v.get(days[i])) < 1 && v.get(dates[i]) != null)
                        v.put(days[i], String.valueOf(day((Date)v.get(dates[i])).get(Calendar.DAY_OF_WEEK)));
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
            if (!"DELETE".equals(mode) && TableProcedure.num(v.get("DAYS_ON")) + TableProcedure.num(v.get("DAYS_OFF")) <= 0)
                throw TableProcedure.failure("A pattern needs days on or days off");
            if (!"DELETE".equals(mode) && TableProcedure.isNew(v.get("SEQ_NUM")))
                v.put("SEQ_NUM", new Long(1 + TableProcedure.num(Generic.lookup(conn,
                    "SELECT MAX(SEQ_NUM) FROM SI_CAL_WORKDAY_PATTERNS WHERE CALENDAR_ID = ?", new Object[] { v.get("CALENDAR_ID") }))));
            super.perform(conn, mode, v);
            touch(conn, v.get("CALENDAR_ID"));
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
            touch(conn, v.get("CALENDAR_ID"));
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

    /** A period of a calendar entered by hand; its weeks and work days (WorkDays) are counted when not given. */
    public static class process_period_date extends TableProcedure {
        public process_period_date() {
            super("SI_PERIOD_DATES", "CALENDAR_ID,PERIOD_SEQUENCE_NUM", null,
                "x_mode,CALENDAR_ID,PERIOD_NAME,PERIOD_START_DATE,PERIOD_END_DATE,QUARTER,CREATED_BY,LAST_UPDATED_BY,PERIOD_SEQUENCE_NUM,"
                + "YEAR,WEEKS,WORK_DAYS,XML,COMMENTS,x_error_code,x_error_message");
        }

        protected void perform(Connection conn, String mode, Map v) throws SQLException {
            if (!"DELETE".equals(mode) && v.get("PERIOD_START_DATE") != null && v.get("PERIOD_END_DATE") != null
                    && (TableProcedure.num(v.get("WEEKS")) <= 0 || TableProcedure.num(v.get("WORK_DAYS")) <= 0)) {
                WorkDays work = new WorkDays(conn, v.get("CALENDAR_ID"));
                Calendar last = day((Date)v.get("PERIOD_END_DATE"));
                int days = 0, workDays = 0;
                for (Calendar d = day((Date)v.get("PERIOD_START_DATE")); !d.after(last); d.add(Calendar.DAY_OF_MONTH, 1), days++)
                    if (work.works(d))
                        workDays++;
                if (TableProcedure.num(v.get("WEEKS")) <= 0)
                    v.put("WEEKS", new Integer((days + 6) / 7));
                if (TableProcedure.num(v.get("WORK_DAYS")) <= 0)
                    v.put("WORK_DAYS", new Integer(workDays));
            }
            super.perform(conn, mode, v);
        }
    }

    /**
     * Generates the periods of a calendar from its start to its end date (a year when it has no
     * end), in place of the periods it had, by its quarterly type: 2 (4-4-5 weeks) and 3 (4-5-4
     * weeks) give twelve periods of 4, 4 and 5 (4, 5 and 4) weeks a year, three to a quarter; 4
     * thirteen periods of 4 weeks a year (the fourth quarter has four); any other type a period a
     * month. A period of weeks is named by its number in the year and the year (counted from the
     * calendar's fiscal year, else its start year), e.g. P01-2024; a month by the month, e.g.
     * Jan-2024. Each period gets its quarter, its weeks and its work days (WorkDays).
     */
    public static class set_calendar_dates extends TableProcedure {
        public set_calendar_dates() {
            super("SI_PERIOD_DATES", "CALENDAR_ID", null, "CALENDAR_ID,CREATED_BY,x_error_code,x_error_message");
        }

        protected void perform(Connection conn, String mode, Map v) throws SQLException {
            Object id = v.get("CALENDAR_ID");
            Object[] cal = row(conn, "SELECT START_DATE, END_DATE, QUARTERLY_CALENDAR_TYPE, FISCAL_YEAR FROM SI_CALENDARS_T WHERE CALENDAR_ID = ?", id);
            if (cal == null || cal[0] == null)
                throw TableProcedure.failure("No calendar " + id + " with a start date");
            Calendar start = day((Date)cal[0]);
            Calendar end = cal[1] != null ? day((Date)cal[1]) : day((Date)cal[0]);
            if (cal[1] == null) {
                end.add(Calendar.YEAR, 1);
                end.add(Calendar.DAY_OF_MONTH, -1);
            }
            int type = (int)TableProcedure.num(cal[2]);
            int[] weeks = type == 2 ? new int[] { 4, 4, 5 } : type == 3 ? new int[] { 4, 5, 4 } : type == 4 ? new int[] { 4 } : null;
            int perYear = type == 4 ? 13 : 12;
            int fiscalYear = TableProcedure.num(cal[3]) > 0 ? (int)TableProcedure.num(cal[3]) : start.get(Calendar.YEAR);
            WorkDays work = new WorkDays(conn, id);
            TableProcedure.exec(conn, "DELETE FROM SI_PERIOD_DATES WHERE CALENDAR_ID = ?", new Object[] { id });
            SimpleDateFormat name = new SimpleDateFormat("MMM-yyyy", java.util.Locale.ENGLISH);
            for (int seq = 1; !start.after(end); seq++) {
                int k = (seq - 1) % perYear;
                Calendar last = (Calendar)start.clone();
                if (weeks == null)
                    last.add(Calendar.MONTH, 1);
                else
                    last.add(Calendar.DAY_OF_MONTH, 7 * weeks[k % weeks.length]);
                last.add(Calendar.DAY_OF_MONTH, -1);
                if (last.after(end))
                    last = (Calendar)end.clone();
                int days = 0, workDays = 0;
                for (Calendar d = (Calendar)start.clone(); !d.after(last); d.add(Calendar.DAY_OF_MONTH, 1), days++)
                    if (work.works(d))
                        workDays++;
                Map p = new HashMap();
                p.put("CALENDAR_ID", id);
                p.put("PERIOD_SEQUENCE_NUM", new Integer(seq));
                p.put("PERIOD_NAME", weeks == null ? name.format(start.getTime())
                    : "P" + (k < 9 ? "0" : "") + (k + 1) + "-" + (fiscalYear + (seq - 1) / perYear));
                p.put("PERIOD_START_DATE", new Timestamp(start.getTimeInMillis()));
                p.put("PERIOD_END_DATE", new Timestamp(last.getTimeInMillis()));
                p.put("QUARTER", "Q" + (Math.min(3, k / 3) + 1));
                p.put("YEAR", new Integer(fiscalYear + (seq - 1) / perYear));
                p.put("WEEKS", new Integer((days + 6) / 7));
                p.put("WORK_DAYS", new Integer(workDays));
                p.put("CREATED_BY", v.get("CREATED_BY"));
                p.put("LAST_UPDATED_BY", v.get("CREATED_BY"));
                TableProcedure.insert(conn, table, p);
                start = (Calendar)last.clone();
                start.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }

    /**
     * A change of a calendar's patterns or exception days is a change of the calendar: its dates
     * are to be generated again (SI_CALENDAR_DATES_INVALID_V).
     */
    static void touch(Connection conn, Object calendarId) throws SQLException {
        TableProcedure.exec(conn, "UPDATE SI_CALENDARS_T SET LAST_UPDATE_DATE = ? WHERE CALENDAR_ID = ?", new Object[] { TableProcedure.now(), calendarId });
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
