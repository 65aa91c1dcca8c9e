/*
 * Tests the copying of an infolet, with its columns, to another application on the H2 database
 * that TestController starts. Before each test, connect seeds one infolet with one column and
 * commits it. The test runs CopyMetrics.copy twice with the same request-style parameters: the
 * first call must create the prefixed copy, and the second must be refused by name. Afterwards,
 * release deletes the seed and the copy by name and commits. Setup, test and cleanup all share one
 * pooled connection, which goes back to the pool only in release.
 */
package com.fendatix.systemi.client.servlet.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.TestController;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** SI_APP_SV.process_copy_metrics on H2, through CopyMetrics (which commits a copy). */
public class CopyMetricsTest {

    /**
     * Borrowed from the Controller's pool in connect and returned in release; every statement of a
     * test runs on it.
     */
    private Connection conn;

    @BeforeClass
    public static void start() throws Exception {
        TestController.start();
    }

    @Before
    public void connect() throws Exception {
        conn = Controller.getConnectionPool().getConnection("CopyMetricsTest");
        // Seeds id 9001 in application 7 with ready flag Y, so the copy test can tell the copy
        // apart by another id, application 8 and flag N.
        SQLHelper.executeUpdate(conn, "INSERT INTO SI_METRICS_T (METRIC_ID, ENTERPRISE_ID, APPLICATION_ID, METRIC_NAME, METRIC_SQL,"
            + " METRIC_READY_FLAG) VALUES (9001, 1, 7, 'Open orders', 'select 1 from dual', 'Y')");
        SQLHelper.executeUpdate(conn, "INSERT INTO SI_METRIC_COLUMNS (METRIC_ID, COLUMN_NAME, COLUMN_SEQUENCE) VALUES (9001, 'AMOUNT', 1)");
        // Committed so the seed outlives the rollback in release; it is then removed by explicit
        // deletes.
        conn.commit();
    }

    @After
    public void release() throws Exception {
        // Rolls back whatever a failed test left uncommitted before the cleanup deletes. LIKE
        // '%Open orders' matches both the seed and "Copy of Open orders".
        conn.rollback();
        // Columns go first because their subquery finds the metric ids by name in SI_METRICS_T,
        // which must still hold those rows.
        SQLHelper.executeUpdate(conn, "DELETE FROM SI_METRIC_COLUMNS WHERE METRIC_ID IN (SELECT METRIC_ID FROM SI_METRICS_T WHERE METRIC_NAME LIKE '%Open orders')");
        SQLHelper.executeUpdate(conn, "DELETE FROM SI_METRICS_T WHERE METRIC_NAME LIKE '%Open orders'");
        conn.commit();
        Controller.getConnectionPool().returnConnection(conn);
    }

    /**
     * Builds a new map on each call, so both copy calls get identical input. The prefix "Copy of "
     * plus the source name gives "Copy of Open orders"; run mode 2 and destination application 8
     * are what the assertions check.
     */
    private HashMap params() {
        HashMap params = new HashMap();
        params.put("x_enterprise_id", "1");
        params.put("x_enterprise_name", "SYSTEMI");
        params.put("x_source_metric_name", "Open orders");
        params.put("x_metric_run_mode", "2");
        params.put("x_dest_app_id", "8");
        params.put("x_prefix", "Copy of ");
        params.put("x_user_id", "1");
        return params;
    }

    @Test
    public void copiesTheInfoletWithItsColumnsUnderThePrefixedName() throws Exception {
        CopyMetrics copy = new CopyMetrics();
        copy.copy(conn, params());
        assertNull(copy.getErrorMessage());
        assertEquals(1, SQLHelper.executeQuery(conn, "SELECT COUNT(*) FROM SI_METRICS_T WHERE METRIC_NAME = 'Copy of Open orders'"
            + " AND METRIC_ID <> 9001 AND APPLICATION_ID = 8 AND METRIC_RUN_MODE = 2 AND METRIC_READY_FLAG = 'N'"
            + " AND METRIC_SQL = 'select 1 from dual'", 1));
        assertEquals(1, SQLHelper.executeQuery(conn, "SELECT COUNT(*) FROM SI_METRIC_COLUMNS C, SI_METRICS_T M WHERE C.METRIC_ID = M.METRIC_ID"
            + " AND M.METRIC_NAME = 'Copy of Open orders' AND C.COLUMN_NAME = 'AMOUNT'", 1));

        copy.copy(conn, params());
        // The second copy yields the same prefixed name, which already exists, so the expected
        // error message names it.
        assertEquals("Infolet Copy of Open orders already exists", copy.getErrorMessage());
    }
}
