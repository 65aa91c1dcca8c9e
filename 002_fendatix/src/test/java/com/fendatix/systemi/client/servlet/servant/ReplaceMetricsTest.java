package com.fendatix.systemi.client.servlet.servant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fendatix.systemi.client.servlet.helper.MetricsWriteEditColumns;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.TestController;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Types;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The columns of an infolet written by the column editor, the infolet implemented (its result
 * table and view), and its reports moved to a replacing infolet once that one has its columns:
 * SI_METRIC_SV.process_metric_columns, process_ready, metric_replace_validate and metric_replace
 * (Java stored procedures on H2).
 */
public class ReplaceMetricsTest {

    Connection conn;

    @BeforeClass
    public static void start() throws Exception {
        TestController.start();
    }

    @Before
    public void connect() throws Exception {
        conn = Controller.getConnectionPool().getConnection("ReplaceMetricsTest");
    }

    @After
    public void release() {
        Controller.getConnectionPool().returnConnection(conn);
    }

    private int count(String query) throws Exception {
        return SQLHelper.executeQuery(conn, query, 1, -1);
    }

    private boolean writeColumns(String metricId, String... names) {
        int n = names.length;
        int[] seq = new int[n];
        int[] types = new int[n];
        String[] axis = new String[n], mask = new String[n], incr = new String[n];
        for (int i = 0; i < n; i++) {
            seq[i] = i + 1;
            types[i] = i == 0 ? 1 : 3;
            axis[i] = "1";
            mask[i] = "N";
            incr[i] = "N";
        }
        MetricsWriteEditColumns writer = new MetricsWriteEditColumns();
        writer.mapAllRecords(1, seq, names, types, axis, mask, metricId, incr);
        return writer.writeAllRecords(conn);
    }

    @Test
    public void infoletIsImplementedAndItsReportsMoveToTheReplacingInfolet() throws Exception {
        SQLHelper.executeUpdateX(conn, "INSERT INTO SI_METRICS_T (METRIC_ID, METRIC_NAME, ENTERPRISE_ID) VALUES (9201, 'Orders old', 1)", false);
        SQLHelper.executeUpdateX(conn, "INSERT INTO SI_METRICS_T (METRIC_ID, METRIC_NAME, ENTERPRISE_ID) VALUES (9202, 'Orders new', 1)", false);
        SQLHelper.executeUpdateX(conn, "INSERT INTO SI_REPORTS_T (REPORT_ID, REPORT_NAME, METRIC_ID) VALUES (9201, 'Orders list', 9201)", false);
        assertTrue(writeColumns("9201", "Order No", "Amount"));
        assertTrue(writeColumns("9202", "Order No"));
        conn.commit();
        assertEquals(2, count("SELECT COUNT(*) FROM SI_METRIC_COLUMNS WHERE METRIC_ID = 9201 AND RESULT_COLUMN_NAME IN ('ORDER_NO', 'AMOUNT')"));

        CallableStatement cs = conn.prepareCall("{call SI_METRIC_SV.process_ready(?,?,?)}");
        cs.setInt(1, 9201);
        cs.registerOutParameter(2, Types.INTEGER);
        cs.registerOutParameter(3, Types.VARCHAR);
        cs.execute();
        assertEquals(0, cs.getInt(2));
        cs.close();
        SQLHelper.executeUpdateX(conn, "INSERT INTO SI_9201_T (INSTANCE_ID, METRIC_ID, ORDER_NO, AMOUNT) VALUES (1, 9201, 'A-1', 12.5)", false);
        assertEquals(1, count("SELECT COUNT(*) FROM SI_9201_V WHERE ORDER_NO = 'A-1' AND AMOUNT = 12.5"));
        assertEquals(1, count("SELECT COUNT(*) FROM SI_METRICS WHERE METRIC_ID = 9201 AND METRIC_READY_FLAG = 'Y'"
            + " AND RESULT_TABLE_NAME = 'SI_9201_T'"));

        // the replacing infolet lacks the Amount column
        ReplaceMetrics replace = new ReplaceMetrics();
        replace.validate(conn, "Orders old", "Orders new");
        assertFalse(replace.getStatus());
        assertTrue(replace.getErrorMessage(), replace.getErrorMessage().indexOf("AMOUNT") >= 0);

        assertTrue(writeColumns("9202", "Order No", "Amount"));
        conn.commit();
        replace = new ReplaceMetrics();
        replace.validate(conn, "Orders old", "Orders new");
        assertTrue(replace.getErrorMessage(), replace.getStatus());
        replace.replaceMetric(9201, 9202, conn);
        assertTrue(replace.getStatus());
        assertEquals(9202, count("SELECT METRIC_ID FROM SI_REPORTS WHERE REPORT_ID = 9201"));
    }
}
