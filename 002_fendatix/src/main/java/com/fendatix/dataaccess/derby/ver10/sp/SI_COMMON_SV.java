package com.fendatix.dataaccess.derby.ver10.sp;

import java.sql.Timestamp;

/**
 * Java version of the SI_COMMON_SV package functions.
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
}
