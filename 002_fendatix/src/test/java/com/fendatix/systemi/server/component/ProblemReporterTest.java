/*
 * Starts the server, connects a push consumer to the "Entity Change Channel", then checks two
 * paths of Logger.error. In the first, a mail-send error must reach the channel as a completed
 * infolet event named WorkBench and must also leave a row in SI_APPLICATION_ERROR_LOG. The
 * consumer's queue carries events from the ORB's callback thread to the test thread. In the
 * second, action-run errors are logged for two inserted actions, and their error rows are
 * aggregated into one string of type, enterprise and application.
 */
package com.fendatix.systemi.server.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fendatix.log.LogReporter;
import com.fendatix.log.Logger;
import com.fendatix.systemi.distributed.eventflow.Event;
import com.fendatix.systemi.distributed.eventflow.EventHelper;
import com.fendatix.systemi.distributed.eventflow.EventSource;
import com.fendatix.systemi.distributed.eventflow.EventType;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.TestController;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.omg.CORBA.Any;
import org.omg.CosEventChannelAdmin.EventChannelHelper;
import org.omg.CosEventComm._PushConsumerImplBase;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Problem reporting and event distribution: an error logged with a category reaches the
 * "Problem Reporter" component, which records it through si_app_sv.report_problem and, for a
 * user, pushes a "completed" event over the "Entity Change Channel" (the JacORB event service)
 * to every consumer connected there.
 */
public class ProblemReporterTest {

    /** A consumer on the channel, as the components' PushEventConsumer is. */
    static class Consumer extends _PushConsumerImplBase {
        /**
         * The ORB's callback thread fills this queue in push, and the test drains it with a timed
         * poll, so it has to be a thread-safe queue.
         */
        final BlockingQueue<Event> events = new LinkedBlockingQueue<Event>();

        public void push(Any any) {
            events.add(EventHelper.extract(any));
        }

        public void disconnect_push_consumer() {
        }
    }

    private static Consumer consumer;

    @BeforeClass
    public static void startServer() throws Exception {
        TestController.startServer();
        consumer = new Consumer();
        // The servant is registered with the ORB before it is handed to the channel, so the
        // channel gets an object reference it can push to.
        Controller.getORB().connect(consumer);
        // Narrows the named component to an event channel, takes a proxy push supplier from its
        // consumer admin and attaches the consumer; from then on, events pushed on the channel
        // land in the queue.
        EventChannelHelper.narrow(Controller.getDistributedComponent("Entity Change Channel"))
            .for_consumers().obtain_push_supplier().connect_push_consumer(consumer);
    }

    @Test(timeout = 60000)
    public void loggedProblemIsRecordedAndAnnounced() throws Exception {
        TestController.startServer();
        // The last three numbers come back on the event below: 4711 as its id and a 1 as its
        // instance.
        Logger.error("Mail Server", "SMTP host refused the mail", null, LogReporter.CTGRY_MAIL_SEND, 1, 1, 4711);

        Event e;
        // Other events on the channel are skipped until one named WorkBench arrives. Each wait is
        // capped at 30 s, and a null poll fails the test within its 60 s limit.
        do {
            e = consumer.events.poll(30, TimeUnit.SECONDS);
            assertNotNull("no event on the channel", e);
        } while (!"WorkBench".equals(e.name));
        assertEquals(EventType.completed, e.type);
        assertEquals(EventSource.infolet, e.source);
        assertEquals(4711, e.id);
        assertEquals(1, e.instance);

        // Both the connection and the statement close at the end of the try; the error row is
        // matched by its exact message text.
        try (Connection con = Controller.getConnectionPool().getAutoCommittedConnection("test",
                Controller.getProperty("DBURL"), Controller.getProperty("DBUSER"), Controller.getProperty("DBPASSWD"), 0L);
             PreparedStatement ps = con.prepareStatement(
                 "SELECT ERROR_TYPE, ERROR_SOURCE_NAME, ENTERPRISE_ID FROM SI_APPLICATION_ERROR_LOG WHERE ERROR_MESSAGE = ?")) {
            ps.setString(1, "SMTP host refused the mail");
            try (ResultSet rs = ps.executeQuery()) {
                assertTrue(rs.next());
                // The mail-send category is stored as EMAILERROR, the logging component as the
                // source, and enterprise 1.
                assertEquals("EMAILERROR", rs.getString(1));
                assertEquals("Mail Server", rs.getString(2));
                assertEquals(1, rs.getInt(3));
            }
        }
    }

    /**
     * Two failing corrective actions with no users assigned, logged as Myactionsrun logs a failed run: each report names
     * the company, the one of an action on an application also the application (getAppId makes it an APPERROR).
     */
    @Test(timeout = 60000)
    public void failedActionWithoutUsersIsReportedWithItsCompany() throws Exception {
        TestController.startServer();
        try (Connection con = Controller.getConnectionPool().getAutoCommittedConnection("test",
                Controller.getProperty("DBURL"), Controller.getProperty("DBUSER"), Controller.getProperty("DBPASSWD"), 0L)) {
            // Application 6100 belongs to enterprise 1. Corrective action 6100 has no application
            // and 6101 points at it, so the two actions differ only in that link.
            con.createStatement().executeUpdate("INSERT INTO SI_ENT_APPLICATIONS (APPLICATION_ID, ENTERPRISE_ID, APPLICATION_NAME) VALUES (6100, 1, 'Stock')");
            con.createStatement().executeUpdate("INSERT INTO SI_CORRECTIVE_ACTIONS (CORRECTIVE_ACTION_ID, APPLICATION_ID) VALUES (6100, NULL), (6101, 6100)");
            con.createStatement().executeUpdate("INSERT INTO SI_ACTIONS (ACTION_ID, ENTERPRISE_ID, ACTION_NAME, ACTION_TYPE, CORRECTIVE_ACTION_ID)"
                + " VALUES (6100, 1, 'Reset flags', 11, 6100), (6101, 1, 'Restock', 11, 6101)");
            // Each id is part of its message text, so the aggregate below, ordered by message,
            // lists the row for 6100 before the row for 6101.
            for (int id = 6100; id <= 6101; id++)
                Logger.error("Myactionsrun", "Table WEBG_BINS not found " + id, null, LogReporter.CTGRY_ACTION_RUN, id, 1, 0);
            // LISTAGG joins type, enterprise id, enterprise name and application name for each
            // row; the action without an application ends in an empty last field.
            ResultSet rs = con.createStatement().executeQuery("SELECT LISTAGG(ERROR_TYPE || ':' || ENTERPRISE_ID || ':' || ENTERPRISE_NAME || ':'"
                + " || APPLICATION_NAME, ', ') WITHIN GROUP (ORDER BY ERROR_MESSAGE) FROM SI_APPLICATION_ERROR_LOG WHERE ERROR_MESSAGE LIKE 'Table WEBG_BINS%'");
            rs.next();
            // Action 6100, which has no application, is recorded as an ACTIONERROR; 6101, on
            // application Stock, becomes an APPERROR that names it.
            assertEquals("ACTIONERROR:1:SYSTEMI:, APPERROR:1:SYSTEMI:Stock", rs.getString(1));
        }
    }
}
