package com.fendatix.dataaccess.derby.ver10.sp;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Java version of the SI_METRIC_SV package functions.
 */
public class SI_METRIC_SV {

    public static String get_metric_column_name(Connection conn, Long metricId, Long sequence) throws SQLException {
        return SI_IUP_SV.si_xml_get_metric_column_name(conn, metricId, sequence);
    }
}
