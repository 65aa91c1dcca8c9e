package com.fendatix.dataaccess.derby.ver10.sp;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

/**
 * Java version of the SI_COMMON_SV package functions and procedure.
 */
public class SI_COMMON_SV {

    /**
     * When an infolet's schedule starts: the latest of the infolet's, the schedule's and the
     * enterprise's start dates that are set.
     */
    public static Timestamp metric_start_date(Timestamp metric, Timestamp schedule, Timestamp enterprise, Long metricId) {
        Timestamp[] dates = { metric, schedule, enterprise };
        Timestamp result = null;
        for (int i = 0; i < dates.length; i++)
            if (dates[i] != null && (result == null || dates[i].after(result)))
                result = dates[i];
        return result;
    }

    /**
     * When an infolet's schedule ends: the earliest of the end dates that are set, null when none is.
     */
    public static Timestamp metric_end_date(Timestamp metric, Timestamp schedule, Timestamp enterprise, Long metricId) {
        Timestamp[] dates = { metric, schedule, enterprise };
        Timestamp result = null;
        for (int i = 0; i < dates.length; i++)
            if (dates[i] != null && (result == null || dates[i].before(result)))
                result = dates[i];
        return result;
    }

    /**
     * The database's current date and time (SI_COMMON_SV.get_current_date_time): the timestamp,
     * then month, day, four-digit year, hour (1-12), minute and AM/PM as text; error code 0.
     */
    public static class get_current_date_time extends TableProcedure {
        public get_current_date_time() {
            super(null, null, null, "NOW,MONTH,DAY,YEAR,HOUR,MINUTE,AMPM,x_error_code,x_error_message");
        }

        protected void perform(Connection conn, String mode, Map v) throws SQLException {
            java.sql.Statement st = conn.createStatement();
            Timestamp now;
            try {
                ResultSet rs = st.executeQuery("SELECT SYSDATE FROM DUAL");
                rs.next();
                now = rs.getTimestamp(1);
            } finally {
                st.close();
            }
            String[] parts = new SimpleDateFormat("M d yyyy h m a", Locale.ENGLISH).format(now).split(" ");
            String[] names = { "MONTH", "DAY", "YEAR", "HOUR", "MINUTE", "AMPM" };
            v.put("NOW", now);
            for (int i = 0; i < names.length; i++)
                v.put(names[i], parts[i]);
        }
    }
}
