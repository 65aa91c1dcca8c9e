/*
 * Tests the designer's loop check on flow layouts written straight into SI_PROCESS_FLOW_LAYOUT
 * through one pooled connection per test, which is rolled back and returned to the pool
 * afterwards. Each test lays out objects (type 50) and the wires between them (type 30), then asks
 * queryLoopInFlow for a count of loops under the explicit or the implicit check.
 */
package com.fendatix.workflow.ui;

import static org.junit.Assert.assertEquals;

import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.TestController;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** SI_UTILITIES_SV's loop checks on H2, through the designer's ProcessFlowLoopCheckWF. */
public class ProcessFlowLoopCheckWFTest {

    private Connection conn;

    @BeforeClass
    public static void start() throws Exception {
        TestController.start();
    }

    @Before
    public void connect() throws Exception {
        conn = Controller.getConnectionPool().getConnection("ProcessFlowLoopCheckWFTest");
    }

    @After
    public void release() throws Exception {
        // Undoes the rows the test inserted, so flow ids 901 and 902 start empty in every test.
        conn.rollback();
        Controller.getConnectionPool().returnConnection(conn);
    }

    private void object(int flow, int id, String name, Integer metric) throws Exception {
        // Built by concatenation, so a null metric lands as the SQL literal null: object(901, 1,
        // "Orders", null) gives VALUES (901, 1, 'Orders', 50, null).
        SQLHelper.executeUpdate(conn, "INSERT INTO SI_PROCESS_FLOW_LAYOUT (PROCESS_FLOW_ID, OBJECT_ID, OBJECT_NAME, OBJECT_TYPE, METRIC_ID)"
            + " VALUES (" + flow + ", " + id + ", '" + name + "', 50, " + metric + ")");
    }

    private void wire(int flow, int id, int from, int to) throws Exception {
        // The ids go in as quoted strings; OBJECT_ID_WIRE_OUT holds the source and
        // OBJECT_ID_WIRE_IN the target, so wire(901, 4, 1, 2) runs from Orders to Approve.
        SQLHelper.executeUpdate(conn, "INSERT INTO SI_PROCESS_FLOW_LAYOUT (PROCESS_FLOW_ID, OBJECT_ID, OBJECT_TYPE, OBJECT_ID_WIRE_OUT,"
            + " OBJECT_ID_WIRE_IN) VALUES (" + flow + ", " + id + ", 30, '" + from + "', '" + to + "')");
    }

    @Test
    public void wiresBackToAnEarlierObjectAreALoop() throws Exception {
        object(901, 1, "Orders", null);
        object(901, 2, "Approve", null);
        object(901, 3, "Mail", null);
        wire(901, 4, 1, 2);
        wire(901, 5, 2, 3);
        // The same map is passed to both checks, and only the second one is expected to leave an
        // ERROR_MSG in it.
        HashMap map = new HashMap();
        ProcessFlowLoopCheckWF check = new ProcessFlowLoopCheckWF();
        assertEquals(0, check.queryLoopInFlow(conn, "901", map, ProcessFlowLoopCheckWF.EXPLICIT_LOOP_CHECK));

        // Mail back to Approve closes the cycle; the message names only Approve and Mail, since
        // Orders only leads into the cycle.
        wire(901, 6, 3, 2);
        assertEquals(1, check.queryLoopInFlow(conn, "901", map, ProcessFlowLoopCheckWF.EXPLICIT_LOOP_CHECK));
        assertEquals("The process flow has a loop: Approve -> Mail -> Approve", map.get("ERROR_MSG"));
    }

    @Test
    public void anObjectStartingItsOwnInfoletAgainIsAnImplicitLoop() throws Exception {
        // No wire returns to an earlier object, but both objects carry metric 77, so the explicit
        // check finds nothing and only the implicit check counts a loop.
        object(902, 1, "Orders", new Integer(77));
        object(902, 2, "Rerun orders", new Integer(77));
        wire(902, 3, 1, 2);
        ProcessFlowLoopCheckWF check = new ProcessFlowLoopCheckWF();
        assertEquals(0, check.queryLoopInFlow(conn, "902", new HashMap(), ProcessFlowLoopCheckWF.EXPLICIT_LOOP_CHECK));
        assertEquals(1, check.queryLoopInFlow(conn, "902", new HashMap(), ProcessFlowLoopCheckWF.IMPLICIT_LOOP_CHECK));
    }
}
