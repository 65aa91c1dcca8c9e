/*
 * Inserts a source dashboard (9001) and a source report (9101) and commits them. It then calls
 * UserObjectAdminHelper to give user 2 a copy and to take that copy away, and checks the copied
 * and removed rows with queries. Each test commits its fixture, and the connection is returned
 * without a rollback. count serves both COUNT(*) queries and queries that read one id.
 */
package com.fendatix.systemi.client.servlet.servant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.TestController;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Giving a user a dashboard or a report and taking it back, as the object administration does it
 * through SI_DASHBOARD_SV.process_copy_dashboard / delete_dashboard and SI_REPORT_SV.share_report /
 * delete_report (Java stored procedures on H2).
 */
public class UserObjectAdminHelperTest {

    /**
     * This connection is taken before each test and returned after it, without a rollback.
     */
    Connection conn;

    @BeforeClass
    public static void start() throws Exception {
        TestController.start();
    }

    @Before
    public void connect() throws Exception {
        conn = Controller.getConnectionPool().getConnection("UserObjectAdminHelperTest");
    }

    @After
    public void release() {
        Controller.getConnectionPool().returnConnection(conn);
    }

    private void sql(String statement) throws Exception {
        SQLHelper.executeUpdateX(conn, statement, false);
    }

    private int count(String query) throws Exception {
        // Reads a single int, which is either a count or an id such as that of the copied
        // dashboard.
        return SQLHelper.executeQuery(conn, query, 1, -1);
    }

    @Test
    public void userGetsHisCopyOfADashboardWithItsChartsAndLosesItAgain() throws Exception {
        // The source dashboard belongs to user 1 and has one chart, with that chart's properties
        // for user 1.
        sql("INSERT INTO SI_DASHBOARDS_T (DASHBOARD_ID, DASHBOARD_NAME, ENTERPRISE_ID) VALUES (9001, 'Sales board', 1)");
        sql("INSERT INTO SI_USER_DASHBOARDS (DASHBOARD_ID, USER_ID, DASHBOARD_POSITION) VALUES (9001, 1, 1)");
        sql("INSERT INTO SI_PRESENTATIONS_T (PRESENTATION_ID, PRESENTATION_NAME) VALUES (9001, 'Orders')");
        sql("INSERT INTO SI_DASHBOARD_PRESENTATIONS (DASHBOARD_ID, PRESENTATION_ID, PRESENTATION_POSITION) VALUES (9001, 9001, 1)");
        sql("INSERT INTO SI_PRESENTATION_PROPERTIES (DASHBOARD_ID, PRESENTATION_ID, USER_ID, BACKGROUND) VALUES (9001, 9001, 1, 'white')");
        conn.commit();

        UserObjectAdminHelper.assignObjectToUser(conn, UserObjectAdminHelper.DASHBOARD, "9001", "2");
        // Assigning twice must still leave one copy, as the count of rows with SOURCE_DASHBOARD_ID
        // = 9001 shows.
        UserObjectAdminHelper.assignObjectToUser(conn, UserObjectAdminHelper.DASHBOARD, "9001", "2");

        // The copy is found through its SOURCE_DASHBOARD_ID and user 2's link, keeps the source's
        // name, and has an id of at least 100.
        int copy = count("SELECT D.DASHBOARD_ID FROM SI_DASHBOARDS D, SI_USER_DASHBOARDS U WHERE D.SOURCE_DASHBOARD_ID = 9001"
            + " AND U.DASHBOARD_ID = D.DASHBOARD_ID AND U.USER_ID = 2 AND D.DASHBOARD_NAME = 'Sales board'");
        assertTrue(copy >= 100);
        assertEquals(1, count("SELECT COUNT(*) FROM SI_DASHBOARDS WHERE SOURCE_DASHBOARD_ID = 9001"));
        // The copy links to the same chart 9001 rather than to a copied chart, while the chart's
        // properties are copied for user 2.
        assertEquals(9001, count("SELECT PRESENTATION_ID FROM SI_DASHBOARD_PRESENTATIONS WHERE DASHBOARD_ID = " + copy));
        assertEquals(1, count("SELECT COUNT(*) FROM SI_PRESENTATION_PROPERTIES WHERE DASHBOARD_ID = " + copy
            + " AND USER_ID = 2 AND BACKGROUND = 'white'"));

        UserObjectAdminHelper.removeObjectForUser(conn, UserObjectAdminHelper.DASHBOARD, "9001", "2", "0", "1");

        // The copy of 9001 is gone, and its chart links go with it.
        assertEquals(0, count("SELECT COUNT(*) FROM SI_DASHBOARDS_T WHERE SOURCE_DASHBOARD_ID = 9001"));
        assertEquals(0, count("SELECT COUNT(*) FROM SI_DASHBOARD_PRESENTATIONS WHERE DASHBOARD_ID = " + copy));
        // the chart stays with the dashboard it came from
        assertEquals(1, count("SELECT COUNT(*) FROM SI_PRESENTATIONS_T WHERE PRESENTATION_ID = 9001"));
    }

    @Test
    public void userGetsHisCopyOfAReportWithItsColumnsAndLosesItAgain() throws Exception {
        sql("INSERT INTO SI_REPORTS_T (REPORT_ID, REPORT_NAME, METRIC_ID, USER_ID) VALUES (9101, 'Open orders', 5, 1)");
        sql("INSERT INTO SI_USER_REPORTS (REPORT_ID, USER_ID) VALUES (9101, 1)");
        sql("INSERT INTO SI_REPORT_COLUMNS (REPORT_ID, METRIC_ID, COLUMN_SEQUENCE, COLUMN_LABEL) VALUES (9101, 5, 1, 'Order')");
        sql("INSERT INTO SI_REPORT_COLUMNS (REPORT_ID, METRIC_ID, COLUMN_SEQUENCE, COLUMN_LABEL) VALUES (9101, 5, 2, 'Amount')");
        // The color condition on column 2 must be copied with a new CONDITION_ID.
        sql("INSERT INTO SI_REPORT_COL_COLOR_CONDITIONS (CONDITION_ID, REPORT_ID, COLUMN_SEQ, CONDITION) VALUES (9101, 9101, 2, 'AMOUNT > 10')");
        conn.commit();

        UserObjectAdminHelper.assignObjectToUser(conn, UserObjectAdminHelper.REPORT, "9101", "2");

        // getUserReportId looks up user 2's copy of report 9101.
        int copy = UserObjectAdminHelper.getUserReportId(conn, "9101", "2");
        assertTrue(copy >= 100);
        // The copy keeps the name and the metric of the source but belongs to user 2.
        assertEquals(1, count("SELECT COUNT(*) FROM SI_REPORTS WHERE REPORT_ID = " + copy + " AND REPORT_NAME = 'Open orders'"
            + " AND METRIC_ID = 5 AND USER_ID = 2"));
        assertEquals(2, count("SELECT COUNT(*) FROM SI_REPORT_COLUMNS WHERE REPORT_ID = " + copy));
        assertEquals(1, count("SELECT COUNT(*) FROM SI_REPORT_COL_COLOR_CONDITIONS WHERE REPORT_ID = " + copy
            + " AND CONDITION = 'AMOUNT > 10' AND CONDITION_ID <> 9101"));

        UserObjectAdminHelper.removeObjectForUser(conn, UserObjectAdminHelper.REPORT, "9101", "2", "0", "1");

        assertEquals(0, count("SELECT COUNT(*) FROM SI_REPORTS_T WHERE REPORT_ID = " + copy));
        assertEquals(0, count("SELECT COUNT(*) FROM SI_REPORT_COLUMNS WHERE REPORT_ID = " + copy));
        // The source report's two columns are left in place.
        assertEquals(2, count("SELECT COUNT(*) FROM SI_REPORT_COLUMNS WHERE REPORT_ID = 9101"));
    }
}
