package com.fendatix.systemi.server.metric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fendatix.systemi.client.servlet.WebSession;
import com.fendatix.systemi.distributed.infolet.DescriptorsHolder;
import com.fendatix.systemi.distributed.infolet.IllegalParameters;
import com.fendatix.systemi.distributed.infolet.IteratorHolder;
import com.fendatix.systemi.distributed.infolet.MetricDescriptionHelper;
import com.fendatix.systemi.distributed.infolet.Metric;
import com.fendatix.systemi.distributed.infolet.MetricHelper;
import com.fendatix.systemi.distributed.infolet.Parameter;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.PageForm;
import com.fendatix.systemi.server.common.TestController;

import java.sql.Connection;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Infolet runs, with the server module and the agent module side by side and the portal in this
 * JVM; the infolets are made through the portal's pages (an application on this database, SQL
 * infolets on it, made ready). Scheduled collection (job 2): each scheduled once a few seconds
 * ahead, the server schedules them when the portal's events reach it, the agent runs them over the
 * SQL channel, their results are stored in their result tables; a schedule in the past is refused.
 * On-demand runs for other applications (job 4): the server's "Infolet Executor" runs an infolet
 * over CORBA and stores its results, also as a step of a process flow; an unknown infolet is
 * refused, and what the agent's database refuses (job 5) comes back to the caller; "Infolet
 * Descriptions" describes the infolets.
 */
public class InfoletRunsTest {

    private static WebSession b;
    private static boolean started;

    /** The hosts, the agent and the server beside the portal (once; other tests of the modules call it too). */
    @BeforeClass
    public static synchronized void modules() throws Exception {
        if (!started) {
            TestController.startHosts();
            TestController.startModule(TestController.AGENT_CONFIG);
            TestController.startModule(TestController.SERVER_CONFIG);
            started = true;
        }
        b = WebSession.signOn();
    }

    /** An application on this database (the agent connects to it for its infolets). */
    public static String application(WebSession b, String name) throws Exception {
        PageForm f = new PageForm(b.page("Createapplication?x_enterprise_id=1&x_enterprise_name=SYSTEMI"), "Createapplication")
            .set("x_application_name", name).set("x_max_connections", "2").set("x_archive_interval", "1")
            .set("x_db_url", TestController.sharedDbUrl()).set("x_db_login", "sa")
            .set("x_start_date_MONTH", "1").set("x_start_date_DAY", "1").set("x_start_date_YEAR", "2026");
        b.post("Createapplication", f.submit("submit=Save"));
        assertEquals(b.body, 302, b.status);
        return WebSession.queryOne("SELECT APPLICATION_ID FROM SI_ENT_APPLICATIONS WHERE APPLICATION_NAME = ?", name);
    }

    /** A scheduled SQL infolet on the application, made ready; gives its id. */
    static String infolet(WebSession b, String name, String app, String sql) throws Exception {
        return infolet(b, name, app, sql, "2");
    }

    /**
     * An SQL infolet of the run mode (1 on demand, 2 scheduled, 3 push) on the application, made
     * ready; the columns of the given sequence numbers made attachments on its columns page; gives
     * its id.
     */
    public static String infolet(WebSession b, String name, String app, String sql, String mode, int... attachments) throws Exception {
        PageForm f = new PageForm(b.page("Createmetrics?x_flag=initial"), "Createmetrics").set("x_metric_type", "1").set("x_metric_name", name);
        b.post("Createmetrics", f.submit("submit=Save"));
        assertEquals(b.body, 302, b.status);
        f = new PageForm(b.page(b.location), "Createsqlmetrics").set("x_application", app).set("x_mode", mode).set("x_arch_interval", "5")
            .set("x_expression", sql);
        b.post("Createsqlmetrics", f.submit("x_submit=yes"));
        assertEquals(b.body, 302, b.status);
        String id = WebSession.queryOne("SELECT METRIC_ID FROM SI_METRICS_T WHERE METRIC_NAME = ?", name);

        // validated on its type page (Editmetrictypes: Validatesql through the agent), which stores its
        // columns (si_metric_sv.edit_metric_sql)
        b.page("Editmetrictypes?x_metric_type=1&x_metric_name=" + java.net.URLEncoder.encode(name, "UTF-8") + "&x_metric_id=" + id);
        b.post("Editmetrictypes", new PageForm(b.body, "Editmetrictypes").submit("submit=Save"));
        assertEquals(b.body, 302, b.status);

        if (attachments.length > 0) {
            PageForm columns = new PageForm(b.page("Managemetriccolumns?x_metric_id=" + id + "&x_incr_flag=N"), "Managemetriccolumns");
            for (int seq : attachments)
                columns.set("x_column_type" + seq, "8");
            b.post("Managemetriccolumns", columns.submit("submit=Save"));
            assertEquals(b.body, 302, b.status);
        }

        // made ready on the infolet list (found by its name)
        String list = b.page("Managemetricstest?x_search_name1=" + java.net.URLEncoder.encode(name, "UTF-8"));
        Matcher box = Pattern.compile("<td>" + name + "</td>.*?<input type=\"checkbox\" name=\"([^\"]*)\"", Pattern.DOTALL).matcher(list);
        assertTrue(list, box.find());
        b.post("Managemetricstest", new PageForm(list, "Managemetricstest").set(box.group(1), id).submit("submit=Make+ready"));
        assertEquals(b.body, 302, b.status);
        assertEquals("Y", WebSession.queryOne("SELECT METRIC_READY_FLAG FROM SI_METRICS_T WHERE METRIC_ID = ?", id));
        return id;
    }

    /** Schedules the infolet once, at the given time (GMT), on its schedule page. */
    static void once(WebSession b, String id, Calendar at) throws Exception {
        int hour = at.get(Calendar.HOUR);
        PageForm f = new PageForm(b.page("Createmetricschedule?Metric_id=" + id + "&flag=metric"), "Createmetricschedule")
            .set("radiobutton", "6").set("CDTMONTH", String.valueOf(at.get(Calendar.MONTH) + 1))
            .set("CDTDAY", String.valueOf(at.get(Calendar.DAY_OF_MONTH))).set("CDTYEAR", String.valueOf(at.get(Calendar.YEAR)))
            .set(".CDTHOURS", String.format("%02d", hour == 0 ? 12 : hour)).set(".CDTMINUTES", String.format("%02d", at.get(Calendar.MINUTE)))
            .set(".CDTSECONDS", String.format("%02d", at.get(Calendar.SECOND))).set(".CDTAM", at.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM")
            .set("timeZone", "1");
        b.post("Createmetricschedule", f.submit("submit=Save"));
    }

    static Calendar inSeconds(int seconds) {
        Calendar at = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        at.add(Calendar.SECOND, seconds);
        return at;
    }

    static String awaitResult(String sql, String id) throws Exception {
        for (int i = 0; i < 300; i++) {
            String value = WebSession.queryOne(sql, id);
            if (value != null)
                return value;
            Thread.sleep(200);
        }
        return null;
    }

    @Test(timeout = 180000)
    public void scheduledInfoletsStoreTheirResults() throws Exception {
        String app = application(b, "Orders");
        assertNotNull(app);
        String users = infolet(b, "Users", app, "select user_name, user_id from si_users");
        String enterprises = infolet(b, "Enterprises", app, "select enterprise_name from si_ent");

        once(b, users, inSeconds(10));
        assertEquals(b.body, 302, b.status);
        once(b, enterprises, inSeconds(12));
        assertEquals(b.body, 302, b.status);

        assertEquals("SYSTEMI", awaitResult("SELECT USER_NAME FROM SI_" + users + "_T WHERE USER_ID = 1 AND METRIC_ID = ?", users));
        assertEquals("SYSTEMI", awaitResult("SELECT ENTERPRISE_NAME FROM SI_" + enterprises + "_T WHERE METRIC_ID = ?", enterprises));
        assertEquals("Y", WebSession.queryOne("SELECT LATEST_FLAG FROM SI_" + users + "_T WHERE METRIC_ID = ?", users));
    }

    @Test(timeout = 120000)
    public void scheduleInThePastIsRefused() throws Exception {
        String id = infolet(b, "Late users", application(b, "Late orders"), "select user_name from si_users");
        once(b, id, inSeconds(-3600));
        assertEquals(200, b.status);
        WebSession.contains(b.body, "<p><b>Enter a valid date and time.</b></p>");
        assertEquals("0", WebSession.queryOne("SELECT COUNT(*) FROM SI_METRIC_SCHEDULES WHERE METRIC_ID = ?", id));
    }

    @Test(timeout = 120000)
    public void infoletsRunOnDemandOverCorba() throws Exception {
        String app = application(b, "Stock");
        String users = infolet(b, "Stock users", app, "select user_name, user_id from si_users", "1");
        String enterprises = infolet(b, "Stock enterprises", app, "select enterprise_name from si_ent", "1");
        Metric executor = MetricHelper.narrow(Controller.getDistributedComponent("Infolet Executor"));

        executor.runMetric(Long.parseLong(users), new Parameter[0]);
        assertEquals("SYSTEMI", WebSession.queryOne("SELECT USER_NAME FROM SI_" + users + "_T WHERE USER_ID = 1 AND METRIC_ID = ?", users));

        long process = executor.runFlowInfolet(Long.parseLong(enterprises), 0, 0, new Parameter[0]);
        assertTrue(process > 0);
        assertEquals("SYSTEMI", WebSession.queryOne("SELECT ENTERPRISE_NAME FROM SI_" + enterprises + "_T WHERE PROCESS_INSTANCE_ID = ?", process));

        try {
            executor.runMetric(999999, new Parameter[0]);
            fail("no such infolet");
        } catch (IllegalParameters expected) {
        }
        // the agent answers what the database refuses: a table of the application's database
        // that the infolet reads is dropped
        try (Connection c = java.sql.DriverManager.getConnection(TestController.DBURL, "sa", "")) {
            c.createStatement().executeUpdate("CREATE TABLE STOCK_COUNTS (ITEM VARCHAR2(20), QUANTITY NUMBER(9))");
        }
        String broken = infolet(b, "Counted stock", app, "select item, quantity from stock_counts", "1");
        try (Connection c = java.sql.DriverManager.getConnection(TestController.DBURL, "sa", "")) {
            c.createStatement().executeUpdate("DROP TABLE STOCK_COUNTS");
        }
        try {
            executor.runMetric(Long.parseLong(broken), new Parameter[0]);
            fail("the agent's database refuses the query");
        } catch (IllegalParameters expected) {
            assertTrue(expected.mesage, expected.mesage.contains("STOCK_COUNTS"));
        }

        // what other applications learn of the infolets
        com.fendatix.systemi.distributed.infolet.MetricDescription descriptions =
            MetricDescriptionHelper.narrow(Controller.getDistributedComponent("Infolet Descriptions"));
        DescriptorsHolder found = new DescriptorsHolder();
        descriptions.getMetricDescription("Stock %", "SYSTEMI", found, new IteratorHolder());
        assertEquals(2, found.value.length);
        assertTrue(java.util.Arrays.asList(found.value[0].name, found.value[1].name).contains("Stock users"));
        try {
            descriptions.getEnterpriseDescriptions(10, "SYSTEMI", "SYSTEMI", "wrong", found, new IteratorHolder());
            fail("the enterprise's infolets are told only to a user who signs on");
        } catch (IllegalParameters expected) {
        }
    }
}
