package com.fendatix.dataaccess.derby.ver10.sp;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Java version of the SI_DASHBOARD_SV package functions.
 */
public class SI_DASHBOARD_SV {

    /**
     * Names of the infolets behind the reports on a dashboard, separated by commas.
     */
    public static String dashboard_related_metrics(Connection conn, Long enterpriseId, Long dashboardId, Long userId) throws SQLException {
        java.sql.PreparedStatement st = conn.prepareStatement("SELECT DISTINCT M.METRIC_NAME FROM SI_DASHBOARD_PRESENTATIONS DP,"
            + " SI_PRESENTATIONS P, SI_REPORTS R, SI_METRICS M WHERE DP.DASHBOARD_ID = ? AND P.PRESENTATION_ID = DP.PRESENTATION_ID"
            + " AND R.REPORT_ID = P.ASSOCIATED_REPORT_ID AND M.METRIC_ID = R.METRIC_ID ORDER BY 1");
        try {
            st.setObject(1, dashboardId);
            java.sql.ResultSet rs = st.executeQuery();
            StringBuffer names = new StringBuffer();
            while (rs.next())
                names.append(names.length() > 0 ? ", " : "").append(rs.getString(1));
            rs.close();
            return names.toString();
        } finally {
            st.close();
        }
    }
}
