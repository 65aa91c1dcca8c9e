package com.fendatix.systemi.server.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.fendatix.systemi.server.common.Controller;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Types;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The deployed beans, from the container's start (TestEjbContainer): the scheduler session bean
 * finds the scheduled infolets through the infolet entity's finder, queues the id of each one that
 * is due, the message-driven bean takes it from the queue and runs the infolet (InfoletBean.runIt),
 * which sends its SQL to its application's agent channel; the agent's result comes back on that
 * channel, whose listener (the host's "Metric Controller") stores it in the infolet's result
 * table. Three infolets are made as the infolet pages make them (the stored procedures they call):
 * two scheduled from now, one whose schedule has ended.
 */
public class InfoletSchedulingTest {

    static long first;
    static long second;
    static long ended;

    @BeforeClass
    public static void start() throws Exception {
        TestEjbContainer.start();
        Connection conn = Controller.getConnectionPool().getConnection("InfoletSchedulingTest");
        try {
            long app = call(conn, "si_app_sv.process_ent_application", 2, 22, "SYSTEMI", 0, "Issues DB", 2, TestEjbContainer.dbUrl(), "sa", "",
                null, "H2", null, "SQL channel", null, null, null, null, null, null, 1, 1, null);
            first = infolet(conn, app, "Open issues", "SELECT 'Pump' ISSUE FROM DUAL", null);
            second = infolet(conn, app, "Late issues", "SELECT 'Valve' ISSUE FROM DUAL", null);
            ended = infolet(conn, app, "Old issues", "SELECT 'Seal' ISSUE FROM DUAL", new java.sql.Timestamp(System.currentTimeMillis() - 86400000L));
            conn.commit();
        } finally {
            Controller.getConnectionPool().returnConnection(conn);
        }
        TestEjbContainer.startScheduler();
    }

    /** A scheduled SQL infolet of the application, implemented, run every hour from now until end. */
    static long infolet(Connection conn, long app, String name, String sql, Object end) throws Exception {
        long id = call(conn, "si_metric_sv.process_metric", 1, 32, null, name, name, "SYSTEMI", app, 1, 2, sql, 1, null, null, "Y", "Y", 0, 0,
            null, 0, "N", "N", null, null, null, null, 1, 1, null, null, null, "N", null);
        call(conn, "si_metric_sv.process_metric_columns", 1, 13, id, 1, "Issue", 1, null, null, "N", 1, 1, null, null, null, null);
        call(conn, "si_metric_sv.process_ready", 1, 3, id, null, null);
        Object start = end == null ? null : new java.sql.Timestamp(((java.sql.Timestamp) end).getTime() - 86400000L);
        call(conn, "si_metric_sv.process_metric_schedules", 1, 16, null, id, 3600, 1, null, null, null, start, end, 1, 1, null, null, null);
        return id;
    }

    /** Calls the procedure with the values given; returns the OUT value at idPos (the error code must be 0). */
    static long call(Connection conn, String proc, int idPos, int count, Object... values) throws Exception {
        StringBuilder q = new StringBuilder("{call ").append(proc).append('(');
        for (int i = 0; i < count; i++)
            q.append(i == 0 ? "?" : ",?");
        CallableStatement cs = conn.prepareCall(q.append(")}").toString());
        for (int i = 0; i < values.length; i++)
            cs.setObject(i + 1, values[i]);
        cs.registerOutParameter(idPos, Types.INTEGER);
        cs.registerOutParameter(count - 1, Types.INTEGER);
        cs.registerOutParameter(count, Types.VARCHAR);
        cs.execute();
        assertEquals(cs.getString(count), 0, cs.getInt(count - 1));
        return cs.getLong(idPos);
    }

    /** The first column of the query's first row, or null. */
    static String value(String sql) throws Exception {
        Connection conn = Controller.getConnectionPool().getConnection("InfoletSchedulingTest");
        try (ResultSet rs = conn.createStatement().executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        } finally {
            Controller.getConnectionPool().returnConnection(conn);
        }
    }

    /** Waits (at most 30 s) for the stored result of the infolet: the ISSUE of its latest run's row. */
    static String result(long infolet) throws Exception {
        String issue = null;
        for (long until = System.currentTimeMillis() + 30000; issue == null && System.currentTimeMillis() < until; Thread.sleep(200))
            issue = value("SELECT ISSUE FROM SI_" + infolet + "_T WHERE LATEST_FLAG = 'Y'");
        return issue;
    }

    @Test
    public void dueInfoletIsQueuedRunOnItsAgentAndItsResultStored() throws Exception {
        assertEquals("Pump", result(first));
    }

    @Test
    public void secondInfoletDueAtTheSameTimeRunsToo() throws Exception {
        assertEquals("Valve", result(second));
    }

    @Test
    public void infoletWhoseScheduleHasEndedIsNotRun() throws Exception {
        assertNotNull(result(first));
        assertNotNull(result(second));
        Thread.sleep(2000);
        assertEquals("0", value("SELECT COUNT(*) FROM SI_" + ended + "_T"));
    }
}
