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

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Types;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import org.junit.AfterClass;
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

    /** The SMTP host of the enterprise (its mail host 127.0.0.1, the server's mail.smtp.port). */
    private static GreenMail smtp;

    /** The hosts, the agent and the server beside the portal (once; other tests of the modules call it too). */
    @BeforeClass
    public static synchronized void modules() throws Exception {
        if (!started) {
            int port = TestController.freePort();
            smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
            smtp.start();
            TestController.startHosts();
            TestController.startModule(TestController.AGENT_CONFIG);
            TestController.startModule(TestController.SERVER_CONFIG, "-Dmail.smtp.port=" + port);
            started = true;
        }
        b = WebSession.signOn();
    }

    @AfterClass
    public static void stopSmtp() {
        smtp.stop();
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
        return infolet(b, name, app, sql, mode, null, attachments);
    }

    /** As above, its result limited to maxRows rows (null for the agent's own limit). */
    static String infolet(WebSession b, String name, String app, String sql, String mode, String maxRows, int... attachments) throws Exception {
        PageForm f = new PageForm(b.page("Createmetrics?x_flag=initial"), "Createmetrics").set("x_metric_type", "1").set("x_metric_name", name);
        b.post("Createmetrics", f.submit("submit=Save"));
        assertEquals(b.body, 302, b.status);
        f = new PageForm(b.page(b.location), "Createsqlmetrics").set("x_application", app).set("x_mode", mode).set("x_arch_interval", "5")
            .set("x_expression", sql);
        if (maxRows != null)
            f.set("x_max_result_records_xml", maxRows);
        b.post("Createsqlmetrics", f.submit("x_submit=yes"));
        assertEquals(b.body, 302, b.status);
        String id = WebSession.queryOne("SELECT METRIC_ID FROM SI_METRICS_T WHERE METRIC_NAME = ?", name);

        // what the type page stores when it has validated an SQL infolet (Editmetrictypes:
        // Validatesql through the agent, then si_metric_sv.edit_metric_sql; EditmetrictypesTest): its
        // columns, read off the query, and the validated flag (the push tests run no agent)
        Controller portal = Controller.getThis();
        try (Connection c = portal.getConnectionPool().getAutoCommittedConnection("test", portal.getProperty("DBURL"),
                portal.getProperty("DBUSER"), portal.getProperty("DBPASSWD"), 0L)) {
            CallableStatement cs = c.prepareCall("{call si_metric_sv.edit_metric_sql(?,?,?)}");
            cs.setLong(1, Long.parseLong(id));
            cs.registerOutParameter(2, Types.INTEGER);
            cs.registerOutParameter(3, Types.VARCHAR);
            cs.execute();
            assertEquals(cs.getString(3), 0, cs.getInt(2));
            c.createStatement().executeUpdate("UPDATE SI_METRICS_T SET METRIC_VALIDATED_FLAG = 'Y' WHERE METRIC_ID = " + id);
        }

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
        once(b, id, at, "metric");
    }

    /** Schedules the infolet (flag metric) or the alert of its query infolet (flag alert) once, at the time (GMT). */
    static void once(WebSession b, String id, Calendar at, String flag) throws Exception {
        int hour = at.get(Calendar.HOUR);
        PageForm f = new PageForm(b.page("Createmetricschedule?Metric_id=" + id + "&flag=" + flag), "Createmetricschedule")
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

    @Test(timeout = 180000)
    public void scheduledInfoletWithAnAmpersandInItsNameStoresItsResult() throws Exception {
        String app = application(b, "Returns");
        String id = infolet(b, "Sales and returns", app, "select enterprise_name from si_ent");
        // named as the portal stores it (the list helper above finds names without markup only)
        Controller portal = Controller.getThis();
        try (Connection c = portal.getConnectionPool().getAutoCommittedConnection("test", portal.getProperty("DBURL"),
                portal.getProperty("DBUSER"), portal.getProperty("DBPASSWD"), 0L)) {
            c.createStatement().executeUpdate("UPDATE SI_METRICS_T SET METRIC_NAME = 'Sales & returns' WHERE METRIC_ID = " + id);
        }
        once(b, id, inSeconds(10));
        assertEquals(b.body, 302, b.status);
        assertEquals("SYSTEMI", awaitResult("SELECT ENTERPRISE_NAME FROM SI_" + id + "_T WHERE METRIC_ID = ?", id));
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

        // stubs read back from their serialised form share one ORB and still run infolets
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
            out.writeObject(executor);
        }
        Metric[] read = new Metric[2];
        for (int i = 0; i < read.length; i++)
            read[i] = (Metric) new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertTrue(((org.omg.CORBA.portable.ObjectImpl) read[0])._orb() == ((org.omg.CORBA.portable.ObjectImpl) read[1])._orb());
        assertTrue(read[1].runFlowInfolet(Long.parseLong(enterprises), 0, 0, new Parameter[0]) > process);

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

    /** Job 5: an infolet limited to 2 rows whose query gives exactly 2 rows, run as a flow's step: both are stored. */
    @Test(timeout = 120000)
    public void infoletOfExactlyItsRowLimitIsStored() throws Exception {
        String id = infolet(b, "Two bins", application(b, "Limited bins"), "select 'Bolts' item from dual union all select 'Nuts' from dual", "1", "2");
        long process = MetricHelper.narrow(Controller.getDistributedComponent("Infolet Executor")).runFlowInfolet(Long.parseLong(id), 0, 0,
            new Parameter[0]);
        assertEquals("2", WebSession.queryOne("SELECT COUNT(*) FROM SI_" + id + "_T WHERE PROCESS_INSTANCE_ID = ?", process));
    }

    /** The mail that reached the SMTP host for the recipient, null for none. */
    static MimeMessage mailTo(String recipient) throws Exception {
        for (MimeMessage m : smtp.getReceivedMessages())
            if (m.getAllRecipients()[0].toString().contains(recipient))
                return m;
        return null;
    }

    /** A threshold on the thresholds page. */
    static void threshold(WebSession b, String name, String condition) throws Exception {
        b.page("Getcreatethresholds?flag=ALR_MNG&search_name=&page=1");
        b.post("Getcreatethresholds", b.form("Getcreatethresholds", "x_threshold_name=" + name, "x_threshold_condition=" + condition,
            "x_description=When " + condition, "submit=Create"));
        assertEquals(b.body, 302, b.status);
    }

    /** An alert on the threshold (run when its infolet has run), with an e-mail action to the recipient. */
    static String alert(WebSession b, String name, String threshold, String recipient) throws Exception {
        b.page("Bringcreatealerts?search1=");
        b.post("Bringcreatealerts", b.form("Bringcreatealerts", "AlertName=" + name, "AlertDescription=When " + threshold,
            "AlertingCondition=" + threshold, "x_execution_mode=2", "submit=Create"));
        assertEquals(b.body, 302, b.status);
        String alert = WebSession.queryOne("SELECT ALERT_ID FROM SI_ALERTS WHERE ALERT_NAME = ?", name);

        b.page("Getcreateactions?page=1");
        b.post("Getcreateactions", b.form("Getcreateactions", "x_action_name=Mail " + recipient, "x_action_type=1", "x_description=Mail",
            "submit=Create"));
        String action = WebSession.queryOne("SELECT ACTION_ID FROM SI_ACTIONS WHERE ACTION_NAME = ?", "Mail " + recipient);
        b.page("Geteditactiondetails?x_action_id=" + action + "&page=1&search_name=");
        b.post("Geteditactiondetails", b.form("Geteditactiondetails", "x_recipient_email=" + recipient, "x_message_subject=" + name,
            "x_message_text=The alert " + name + " is raised.", "x_action_run_type=2", "submit=Save"));
        assertEquals(b.body, 302, b.status);
        // the action found by its name among those available
        b.page("Manageactionstoalert?initial=initial&x_alert_id=" + alert + "&x_alert_name=x&search_name=&page=1&search_namem=Mail+" + recipient);
        String tick = b.body.replaceAll("(?s).*name=\"(checknamea\\d+)\" value=\"" + action + "\".*", "$1");
        b.post("Manageactionstoalert", b.form("Manageactionstoalert", tick + "=" + action, "submit=Save"));
        assertEquals(b.body, 302, b.status);
        return alert;
    }

    /**
     * Job 3, alerts: two alerts made in the portal on the thresholds of a scheduled SQL infolet;
     * once the infolet has run, the alert whose threshold its results cross mails its recipient
     * through the enterprise's SMTP host (from the enterprise's mail user, with this server as its
     * host), the other mails nobody until its threshold is changed (and runs its "Execute Infolet"
     * action), and again after a run in which its condition cleared; an alert on a column the
     * infolet lacks is refused.
     */
    @Test(timeout = 180000)
    public void alertMailsWhenItsThresholdIsCrossed() throws Exception {
        try (Connection c = java.sql.DriverManager.getConnection(TestController.DBURL, "sa", "")) {
            c.createStatement().executeUpdate("UPDATE SI_ENT SET MAIL_HOST_NAME = '127.0.0.1', MAIL_USER_NAME = 'alerts@fendatix.test' WHERE ENTERPRISE_ID = 1");
        }
        // the sender's profile (its mails go out from it): e-mail address, time zone, language
        b.page("Editprofile");
        b.post("Editprofile", b.form("Editprofile", "EmailAddress=admin@fendatix.test", "time_zone=GMT - Greenwich Mean Time", "locale=en_US",
            "submit=Save"));
        assertEquals(b.body, 302, b.status);
        String id = infolet(b, "Watched users", application(b, "Watched"), "select user_name, user_id from si_users");
        threshold(b, "Known user", "Watched users.USER_ID = 1");
        threshold(b, "Negative user", "Watched users.USER_ID < 0");
        String known = alert(b, "Known user seen", "Known user", "ops@fendatix.test");
        String negative = alert(b, "Negative user seen", "Negative user", "nobody@fendatix.test");
        // an "Execute Infolet" action of the same alert runs an on-demand infolet when its state changes
        String listed = infolet(b, "Listed users", WebSession.queryOne("SELECT APPLICATION_ID FROM SI_ENT_APPLICATIONS WHERE APPLICATION_NAME = 'Watched'"),
            "select user_name from si_users", "1");
        b.page("Getcreateactions?page=1");
        b.post("Getcreateactions", b.form("Getcreateactions", "x_action_name=List users", "x_action_type=4", "x_description=List", "submit=Create"));
        String run = WebSession.queryOne("SELECT ACTION_ID FROM SI_ACTIONS WHERE ACTION_NAME = 'List users'");
        b.page("Geteditactiondetails?x_action_id=" + run + "&page=1&search_name=");
        b.post("Geteditactiondetails", b.form("Geteditactiondetails", "x_metric_name=Listed users", "x_action_run_type=2", "submit=Save"));
        assertEquals(b.body, 302, b.status);
        b.page("Manageactionstoalert?initial=initial&x_alert_id=" + negative + "&x_alert_name=x&search_name=&page=1&search_namem=List+users");
        String tick = b.body.replaceAll("(?s).*name=\"(checknamea\\d+)\" value=\"" + run + "\".*", "$1");
        b.post("Manageactionstoalert", b.form("Manageactionstoalert", tick + "=" + run, "submit=Save"));
        assertEquals(b.body, 302, b.status);
        assertNotNull(WebSession.queryOne("SELECT METRIC_ID FROM SI_METRICS WHERE ALERT_ID = ? AND METRIC_SQL LIKE '%SI_" + id + "_V%'", known));
        // a threshold on a column the infolet lacks: its alert is refused with what the database says
        threshold(b, "Odd user", "Watched users.NO_SUCH_COLUMN = 1");
        b.page("Bringcreatealerts?search1=");
        b.post("Bringcreatealerts", b.form("Bringcreatealerts", "AlertName=Odd user seen", "AlertingCondition=Odd user", "x_execution_mode=2",
            "submit=Create"));
        WebSession.contains(b.body, "NO_SUCH_COLUMN");
        assertEquals(null, WebSession.queryOne("SELECT ALERT_ID FROM SI_ALERTS WHERE ALERT_NAME = ?", "Odd user seen"));

        once(b, id, inSeconds(8));
        assertEquals(b.body, 302, b.status);
        MimeMessage m = null;
        for (int i = 0; i < 450 && m == null; i++, Thread.sleep(200))
            m = mailTo("ops@fendatix.test");
        assertNotNull("the alert's mail", m);
        assertEquals("Known user seen", m.getSubject());
        assertEquals("SYSTEMI <alerts@fendatix.test>", m.getHeader("From")[0]);
        assertEquals("http://127.0.0.1", m.getHeader("MS-Host")[0]);
        Thread.sleep(3000);
        assertEquals(null, mailTo("nobody@fendatix.test"));

        // the other threshold changed on its edit page: its alert follows it at the next run
        String threshold = WebSession.queryOne("SELECT THRESHOLD_ID FROM SI_THRESHOLDS WHERE THRESHOLD_NAME = 'Negative user'");
        b.page("Editthresholds?x_threshold_id=" + threshold + "&flag=ALR_MNG&search_name=&page=1");
        b.post("Editthresholds", b.form("Editthresholds", "x_threshold_condition=Watched users.USER_ID >= 1", "submit=Save"));
        assertEquals(b.body, 302, b.status);
        once(b, id, inSeconds(5));
        assertEquals(b.body, 302, b.status);
        m = null;
        for (int i = 0; i < 450 && m == null; i++, Thread.sleep(200))
            m = mailTo("nobody@fendatix.test");
        assertNotNull("the changed threshold's alert mails", m);
        assertEquals("Negative user seen", m.getSubject());
        assertEquals("SYSTEMI", awaitResult("SELECT USER_NAME FROM SI_" + listed + "_T WHERE METRIC_ID = ?", listed));

        // its condition clears (a run of no rows is stored), then is met again: it mails again
        String rows = awaitResult("SELECT PREVIOUS_RUN_STATUS FROM SI_ALERTS WHERE ALERT_ID = ? AND PREVIOUS_RUN_STATUS > 0", negative);
        assertNotNull(rows);
        b.page("Editthresholds?x_threshold_id=" + threshold + "&flag=ALR_MNG&search_name=&page=1");
        b.post("Editthresholds", b.form("Editthresholds", "x_threshold_condition=Watched users.USER_ID < 0", "submit=Save"));
        once(b, id, inSeconds(5));
        for (int i = 0; i < 300 && !"0".equals(rows); i++, Thread.sleep(200))
            rows = WebSession.queryOne("SELECT PREVIOUS_RUN_STATUS FROM SI_ALERTS WHERE ALERT_ID = ?", negative);
        assertEquals("0", rows);
        b.page("Editthresholds?x_threshold_id=" + threshold + "&flag=ALR_MNG&search_name=&page=1");
        b.post("Editthresholds", b.form("Editthresholds", "x_threshold_condition=Watched users.USER_ID >= 1", "submit=Save"));
        once(b, id, inSeconds(5));
        int mails = 0;
        for (int i = 0; i < 300 && mails < 2; i++, Thread.sleep(200)) {
            mails = 0;
            for (MimeMessage sent : smtp.getReceivedMessages())
                mails += sent.getAllRecipients()[0].toString().contains("nobody@fendatix.test") ? 1 : 0;
        }
        assertEquals(2, mails);
    }

    /**
     * Job 3, an alert's SQL corrective action: a stored procedure with its parameters (the
     * assignment of a process's form to a user), saved on its editor's page, Critical on its
     * details page, given to an alert on a scheduled infolet; once the infolet has run, the server
     * runs it through the agent with its parameters in their order (the messenger told, the
     * assignment made). A parameter without a name is refused.
     */
    @Test(timeout = 180000)
    public void alertRunsItsSqlCorrectiveActionWithItsParameters() throws Exception {
        String app = application(b, "Assigning");
        String id = infolet(b, "Assigning users", app, "select user_name, user_id from si_users");
        threshold(b, "Assigning user", "Assigning users.USER_ID = 1");
        b.page("Bringcreatealerts?search1=");
        b.post("Bringcreatealerts", b.form("Bringcreatealerts", "AlertName=Assign on sight", "AlertingCondition=Assigning user", "x_execution_mode=2",
            "submit=Create"));
        String alert = WebSession.queryOne("SELECT ALERT_ID FROM SI_ALERTS WHERE ALERT_NAME = 'Assign on sight'");
        b.page("Getcreateactions?page=1");
        b.post("Getcreateactions", b.form("Getcreateactions", "x_action_name=Assign the admin", "x_action_type=6", "x_description=Assign",
            "submit=Create"));
        String action = WebSession.queryOne("SELECT ACTION_ID FROM SI_ACTIONS WHERE ACTION_NAME = 'Assign the admin'");
        // the parameters as the pop-up hands them back (name, type, value, mode, source infolet and columns, list, description, mandatory)
        String params = "\u00a31\u00a3SYSTEMI\u00a31\u00a3#*\u00a3#*\u00a3#*\u00a31\u00a3Users\u00a3Y\u00a2";
        String editor = "Editsqlactions?x_corrective_action_id=0&x_action_id=" + action + "&x_action_name=Assign+the+admin&page=1&search_name=";
        for (String first : new String[] { "#*", "USERS_LIST" }) {
            b.page(editor);
            b.post("Editsqlactions", b.form("Editsqlactions", "x_application=" + app, "x_program_name=si_ems_sv.process_event_assignments",
                "x_param_flag=Y", "x_param_string_changeflag=yes", "-x_param_string", "submit=Save") + "&x_param_string="
                + java.net.URLEncoder.encode(first + params + "ENTERPRISE_ID\u00a33\u00a31\u00a31\u00a3#*\u00a3#*\u00a3#*\u00a31\u00a3Company\u00a3Y\u00a2"
                + "PROCESS_INSTANCE_ID\u00a33\u00a39911\u00a31\u00a3#*\u00a3#*\u00a3#*\u00a31\u00a3Process\u00a3Y\u00a2"
                + "INFOLET_ID\u00a33\u00a3" + id + "\u00a31\u00a3#*\u00a3#*\u00a3#*\u00a31\u00a3Form\u00a3Y\u00a2", "ISO-8859-1"));
            if (first.equals("#*"))
                WebSession.contains(b.body, "The parameter needs a name");
        }
        assertEquals(b.body, 302, b.status);
        // Critical, on its details page (its editor's page links to it)
        WebSession.contains(b.page(editor), "Geteditactiondetails?x_action_id=" + action);
        WebSession.contains(b.page("Geteditactiondetails?x_action_id=" + action + "&page=1&search_name="), "name=\"checkbox\"");
        b.post("Geteditactiondetails", b.form("Geteditactiondetails", "checkbox=1", "x_action_run_type=1", "submit=Save"));
        assertEquals(b.body, 302, b.status);
        assertNotNull(WebSession.queryOne("SELECT CORRECTIVE_ACTION_ID FROM SI_ACTIONS WHERE ACTION_ID = ? AND ACTION_RUN_TYPE = 1", action));
        b.page("Manageactionstoalert?initial=initial&x_alert_id=" + alert + "&x_alert_name=x&search_name=&page=1");
        String tick = b.body.replaceAll("(?s).*name=\"(checknamea\\d+)\" value=\"" + action + "\".*", "$1");
        b.post("Manageactionstoalert", b.form("Manageactionstoalert", tick + "=" + action, "submit=Save"));
        assertEquals(b.body, 302, b.status);

        once(b, id, inSeconds(8));
        assertEquals(b.body, 302, b.status);
        assertEquals(id + " 1 4", awaitResult("SELECT INFOLET_ID || ' ' || USER_ID || ' ' || STATUS FROM SI_EVENT_ASSIGNMENTS WHERE PROCESS_INSTANCE_ID = ?", "9911"));
    }

    /**
     * Job 3, an alert's SQL corrective action whose procedure fails (its user list names no
     * user; a call without error parameters): the agent returns the failure, the server logs it
     * with the action's run.
     */
    @Test(timeout = 180000)
    public void alertsFailingSqlCorrectiveActionIsLogged() throws Exception {
        String app = application(b, "Assigning nobody");
        String id = infolet(b, "Unassigned users", app, "select user_name, user_id from si_users");
        threshold(b, "Unassigned user", "Unassigned users.USER_ID = 1");
        b.page("Bringcreatealerts?search1=");
        b.post("Bringcreatealerts", b.form("Bringcreatealerts", "AlertName=Assign nobody", "AlertingCondition=Unassigned user", "x_execution_mode=2",
            "submit=Create"));
        String alert = WebSession.queryOne("SELECT ALERT_ID FROM SI_ALERTS WHERE ALERT_NAME = 'Assign nobody'");
        b.page("Getcreateactions?page=1");
        b.post("Getcreateactions", b.form("Getcreateactions", "x_action_name=Assign NOBODY", "x_action_type=6", "x_description=Assign", "submit=Create"));
        String action = WebSession.queryOne("SELECT ACTION_ID FROM SI_ACTIONS WHERE ACTION_NAME = 'Assign NOBODY'");
        b.page("Editsqlactions?x_corrective_action_id=0&x_action_id=" + action + "&x_action_name=Assign+NOBODY&page=1&search_name=");
        b.post("Editsqlactions", b.form("Editsqlactions", "x_application=" + app, "x_program_name=si_ems_sv.process_event_assignments",
            "x_param_flag=Y", "x_param_string_changeflag=yes", "-x_param_string", "submit=Save") + "&x_param_string=" + java.net.URLEncoder.encode(
            "USERS_LIST\u00a31\u00a3NOBODY\u00a31\u00a3#*\u00a3#*\u00a3#*\u00a31\u00a3Users\u00a3Y\u00a2ENTERPRISE_ID\u00a33\u00a31\u00a31\u00a3#*\u00a3#*\u00a3#*\u00a31\u00a3Company\u00a3Y\u00a2"
            + "PROCESS_INSTANCE_ID\u00a33\u00a39912\u00a31\u00a3#*\u00a3#*\u00a3#*\u00a31\u00a3Process\u00a3Y\u00a2"
            + "INFOLET_ID\u00a33\u00a3" + id + "\u00a31\u00a3#*\u00a3#*\u00a3#*\u00a31\u00a3Form\u00a3Y\u00a2", "ISO-8859-1"));
        assertEquals(b.body, 302, b.status);
        b.page("Geteditactiondetails?x_action_id=" + action + "&page=1&search_name=");
        b.post("Geteditactiondetails", b.form("Geteditactiondetails", "checkbox=1", "x_action_run_type=1", "submit=Save"));
        b.page("Manageactionstoalert?initial=initial&x_alert_id=" + alert + "&x_alert_name=x&search_name=&page=1");
        String tick = b.body.replaceAll("(?s).*name=\"(checknamea\\d+)\" value=\"" + action + "\".*", "$1");
        b.post("Manageactionstoalert", b.form("Manageactionstoalert", tick + "=" + action, "submit=Save"));

        once(b, id, inSeconds(8));
        assertEquals("java.sql.SQLException: No user NOBODY",
            awaitResult("SELECT STATUS_MESSAGE FROM SI_PF_EVENT_HISTORY WHERE ACTION_ID = ? AND STATUS_MESSAGE IS NOT NULL", action));
    }

    /**
     * Job 3, an alert whose condition names columns of two infolets (run when its infolet has
     * run): once the first has run on demand, the server runs the alert's query over the results
     * of both (the second's latest run: it ran twice); raised while their rows meet the condition,
     * cleared by a run in which they don't. A condition on a column the second infolet lacks is refused.
     */
    @Test(timeout = 180000)
    public void alertOverTwoInfoletsRunsWhenTheFirstHasRun() throws Exception {
        try (Connection c = java.sql.DriverManager.getConnection(TestController.DBURL, "sa", "")) {
            c.createStatement().executeUpdate("CREATE TABLE SHELF_STOCK (ITEM VARCHAR2(20), QTY NUMBER(9))");
            c.createStatement().executeUpdate("INSERT INTO SHELF_STOCK VALUES ('Bolts', 2), ('Nuts', 3)");
        }
        String app = application(b, "Shelves");
        String stock = infolet(b, "Shelf stock", app, "select item, qty from shelf_stock", "1");
        String orders = infolet(b, "Shelf orders", app, "select 'Bolts' item, 5 qty from dual union all select 'Nuts', 5 from dual", "1");
        Metric executor = MetricHelper.narrow(Controller.getDistributedComponent("Infolet Executor"));
        executor.runMetric(Long.parseLong(orders), new Parameter[0]);
        executor.runMetric(Long.parseLong(orders), new Parameter[0]);
        String condition = "AlertingCondition=Shelf stock.ITEM = Shelf orders.ITEM and Shelf stock.QTY < Shelf orders.";
        b.page("Bringcreatealerts?search1=");
        b.post("Bringcreatealerts", b.form("Bringcreatealerts", "AlertName=Short shelf", condition + "NO_SUCH_COLUMN", "x_execution_mode=2", "submit=Create"));
        WebSession.contains(b.body, "NO_SUCH_COLUMN");
        assertEquals(null, WebSession.queryOne("SELECT ALERT_ID FROM SI_ALERTS WHERE ALERT_NAME = ?", "Short shelf"));
        b.page("Bringcreatealerts?search1=");
        b.post("Bringcreatealerts", b.form("Bringcreatealerts", "AlertName=Short shelf", condition + "QTY", "x_execution_mode=2", "submit=Create"));
        assertEquals(b.body, 302, b.status);
        String alert = WebSession.queryOne("SELECT ALERT_ID FROM SI_ALERTS WHERE ALERT_NAME = 'Short shelf'");
        executor.runMetric(Long.parseLong(stock), new Parameter[0]);
        assertEquals("2", awaitResult("SELECT PREVIOUS_RUN_STATUS FROM SI_ALERTS WHERE ALERT_ID = ? AND PREVIOUS_RUN_STATUS > 0", alert));
        try (Connection c = java.sql.DriverManager.getConnection(TestController.DBURL, "sa", "")) {
            c.createStatement().executeUpdate("UPDATE SHELF_STOCK SET QTY = 9");
        }
        executor.runMetric(Long.parseLong(stock), new Parameter[0]);
        assertEquals("0", awaitResult("SELECT PREVIOUS_RUN_STATUS FROM SI_ALERTS WHERE ALERT_ID = ? AND PREVIOUS_RUN_STATUS = 0", alert));
    }

    /**
     * Job 3, an alert over two infolets run when the second has run: the server runs its query
     * for the second's run over the first's latest run, so the alert stays raised, or changes by
     * the second's rows, and clears by a run of the second in which they don't meet the condition.
     */
    @Test(timeout = 180000)
    public void alertOverTwoInfoletsRunsWhenTheSecondHasRun() throws Exception {
        try (Connection c = java.sql.DriverManager.getConnection(TestController.DBURL, "sa", "")) {
            c.createStatement().executeUpdate("CREATE TABLE BIN_STOCK (ITEM VARCHAR2(20), QTY NUMBER(9))");
            c.createStatement().executeUpdate("INSERT INTO BIN_STOCK VALUES ('Bolts', 2), ('Nuts', 3)");
            c.createStatement().executeUpdate("CREATE TABLE BIN_ORDERS (ITEM VARCHAR2(20), QTY NUMBER(9))");
            c.createStatement().executeUpdate("INSERT INTO BIN_ORDERS VALUES ('Bolts', 5)");
        }
        String app = application(b, "Bins");
        String stock = infolet(b, "Bin stock", app, "select item, qty from bin_stock", "1");
        String orders = infolet(b, "Bin orders", app, "select item, qty from bin_orders", "1");
        Metric executor = MetricHelper.narrow(Controller.getDistributedComponent("Infolet Executor"));
        executor.runMetric(Long.parseLong(orders), new Parameter[0]);
        b.page("Bringcreatealerts?search1=");
        b.post("Bringcreatealerts", b.form("Bringcreatealerts", "AlertName=Short bin", "AlertingCondition=Bin stock.ITEM = Bin orders.ITEM"
            + " and Bin stock.QTY < Bin orders.QTY", "x_execution_mode=2", "submit=Create"));
        String alert = WebSession.queryOne("SELECT ALERT_ID FROM SI_ALERTS WHERE ALERT_NAME = 'Short bin'");
        executor.runMetric(Long.parseLong(stock), new Parameter[0]);
        assertEquals("1", awaitResult("SELECT PREVIOUS_RUN_STATUS FROM SI_ALERTS WHERE ALERT_ID = ? AND PREVIOUS_RUN_STATUS > 0", alert));
        String[] changes = { "INSERT INTO BIN_ORDERS VALUES ('Nuts', 5)", "DELETE FROM BIN_ORDERS" }, states = { "2", "0" };
        for (int i = 0; i < changes.length; i++) {
            try (Connection c = java.sql.DriverManager.getConnection(TestController.DBURL, "sa", "")) {
                c.createStatement().executeUpdate(changes[i]);
            }
            executor.runMetric(Long.parseLong(orders), new Parameter[0]);
            assertEquals(states[i], awaitResult("SELECT PREVIOUS_RUN_STATUS FROM SI_ALERTS WHERE ALERT_ID = ? AND PREVIOUS_RUN_STATUS = " + states[i], alert));
        }
    }

    /**
     * Job 3, alerts saved before their infolet is ready (made, then taken back by its In use
     * pop-up): making it ready on the list gives them their query, and the server runs them once it
     * has run; one on a column the infolet lacks waits on without a query, and the infolet is made
     * ready all the same. One over it and a ready infolet that has run waits as well.
     */
    @Test(timeout = 180000)
    public void alertsSavedBeforeTheirInfoletIsReadyRunOnceItIs() throws Exception {
        String yard = application(b, "Crate yard"), orders = infolet(b, "Crate orders", yard, "select 'Bolts' item, 5 qty from dual", "1");
        Metric executor = MetricHelper.narrow(Controller.getDistributedComponent("Infolet Executor"));
        executor.runMetric(Long.parseLong(orders), new Parameter[0]);
        String crates = infolet(b, "Crates", yard, "select 'Bolts' item, 2 qty from dual union all select 'Nuts', 4 from dual", "1");
        b.page("Unimplement?x_metric_id=" + crates);
        b.post("Unimplement", b.form("Unimplement"));
        String[][] alerts = { { "Crates low", "Crates.QTY < 5" }, { "Crates out", "Crates.QTY < 3" }, { "Crates odd", "Crates.NO_SUCH_COLUMN < 1" },
            { "Crates short", "Crates.ITEM = Crate orders.ITEM and Crates.QTY < Crate orders.QTY" } };
        for (String[] alert : alerts) {
            b.page("Bringcreatealerts?search1=");
            b.post("Bringcreatealerts", b.form("Bringcreatealerts", "AlertName=" + alert[0], "AlertingCondition=" + alert[1], "x_execution_mode=2", "submit=Create"));
            assertEquals(b.body, 302, b.status);
        }
        String list = b.page("Managemetricstest?x_search_name1=Crates");
        b.post("Managemetricstest", b.form("Managemetricstest", list.replaceAll("(?s).*name=\"(checkname\\d+)\" value=\"" + crates + "\".*", "$1")
            + "=" + crates, "submit=Make ready"));
        assertEquals("Y", WebSession.queryOne("SELECT METRIC_READY_FLAG FROM SI_METRICS_T WHERE METRIC_ID = ?", crates));
        assertEquals(null, WebSession.queryOne("SELECT M.METRIC_ID FROM SI_METRICS_T M, SI_ALERTS A WHERE M.ALERT_ID = A.ALERT_ID AND A.ALERT_NAME = ?", "Crates odd"));
        executor.runMetric(Long.parseLong(crates), new Parameter[0]);
        String status = "SELECT PREVIOUS_RUN_STATUS FROM SI_ALERTS WHERE ALERT_NAME = ? AND PREVIOUS_RUN_STATUS > 0";
        assertEquals("2", awaitResult(status, "Crates low"));
        assertEquals("1", awaitResult(status, "Crates out"));
        assertEquals("1", awaitResult(status, "Crates short"));
    }

    /**
     * Job 3, two infolets run as steps of one process flow: the first as a flow's step, the second
     * by the "Execute Infolet" action of an alert on the first, with the first's process and
     * instance. An alert over both counts their row once; each run is marked processed in its
     * result view once its on-demand alerts are told.
     */
    @Test(timeout = 180000)
    public void alertOverTwoInfoletsOfOneFlowCountsItsRowOnce() throws Exception {
        String app = application(b, "Bays");
        String stock = infolet(b, "Bay stock", app, "select 'Gears' item, 40 qty from dual", "1");
        String orders = infolet(b, "Bay orders", app, "select 'Gears' item, 50 qty from dual", "1");
        String[][] alerts = { { "Bay stocked", "Bay stock.QTY > 0" }, { "Short bay", "Bay stock.ITEM = Bay orders.ITEM and Bay stock.QTY < Bay orders.QTY" } };
        for (String[] alert : alerts) {
            b.page("Bringcreatealerts?search1=");
            b.post("Bringcreatealerts", b.form("Bringcreatealerts", "AlertName=" + alert[0], "AlertingCondition=" + alert[1], "x_execution_mode=2", "submit=Create"));
            assertEquals(b.body, 302, b.status);
        }
        b.page("Getcreateactions?page=1");
        b.post("Getcreateactions", b.form("Getcreateactions", "x_action_name=Order bays", "x_action_type=4", "x_description=Order", "submit=Create"));
        String run = WebSession.queryOne("SELECT ACTION_ID FROM SI_ACTIONS WHERE ACTION_NAME = 'Order bays'");
        b.page("Geteditactiondetails?x_action_id=" + run + "&page=1&search_name=");
        b.post("Geteditactiondetails", b.form("Geteditactiondetails", "x_metric_name=Bay orders", "x_action_run_type=2", "submit=Save"));
        b.page("Manageactionstoalert?initial=initial&x_alert_id=" + WebSession.queryOne("SELECT ALERT_ID FROM SI_ALERTS WHERE ALERT_NAME = 'Bay stocked'")
            + "&x_alert_name=x&search_name=&page=1");
        String tick = b.body.replaceAll("(?s).*name=\"(checknamea\\d+)\" value=\"" + run + "\".*", "$1");
        b.post("Manageactionstoalert", b.form("Manageactionstoalert", tick + "=" + run, "submit=Save"));
        assertEquals(b.body, 302, b.status);

        String process = "" + MetricHelper.narrow(Controller.getDistributedComponent("Infolet Executor")).runFlowInfolet(Long.parseLong(stock), 0, 0,
            new Parameter[0]);
        assertEquals("1", awaitResult("SELECT PREVIOUS_RUN_STATUS FROM SI_ALERTS WHERE ALERT_NAME = ? AND PREVIOUS_RUN_STATUS > 0", "Short bay"));
        for (String id : new String[] { stock, orders })
            assertEquals("1", awaitResult("SELECT COUNT(*) FROM SI_" + id + "_T WHERE PROCESS_INSTANCE_ID = ? AND PROCESS_FLOW_STATUS = 2 HAVING COUNT(*) > 0", process));
    }

    /**
     * Job 9, the scheduler console: an infolet and an alert scheduled in the portal are listed by
     * the console with their next run and interval (in seconds), the alert once its threshold's
     * infolet is ready; the infolet's page opened from the console goes back to it.
     */
    @Test(timeout = 180000)
    public void consoleListsTheSchedulesMadeInThePortal() throws Exception {
        String id = infolet(b, "Console users", application(b, "Console"), "select user_name, user_id from si_users");
        threshold(b, "Console user", "Console users.USER_ID > 1");
        b.page("Bringcreatealerts?search1=");
        b.post("Bringcreatealerts", b.form("Bringcreatealerts", "AlertName=Console watch", "AlertingCondition=Console user", "x_execution_mode=1",
            "submit=Create"));
        assertEquals(b.body, 302, b.status);
        String query = WebSession.queryOne("SELECT M.METRIC_ID FROM SI_METRICS M, SI_ALERTS A WHERE M.ALERT_ID = A.ALERT_ID AND A.ALERT_NAME = ?",
            "Console watch");
        // every minute
        b.post("Createmetricschedule", new PageForm(b.page("Createmetricschedule?Metric_id=" + id + "&flag=metric"), "Createmetricschedule")
            .set("radiobutton", "1").set("ONEDISPLAYINTERVAL", "1").set(".ONEDURATION", "2").set("timeZone", "1").submit("submit=Save"));
        assertEquals(b.body, 302, b.status);
        once(b, query, inSeconds(900), "alert");
        assertEquals(b.body, 302, b.status);
        String console = null;
        for (int i = 0; i < 50 && (console == null || !console.contains(">Console watch</a>")); i++, Thread.sleep(200))
            console = b.page("Getsysconsole?flag=0");
        WebSession.contains(console, ">Console users</a></td><td>Infolet</td><td>SYSTEMI</td>", ">Console watch</a></td><td>Alert</td>",
            "<th>Every (seconds)</th>");
        assertTrue(console, Pattern.compile(">Console users</a></td><td>Infolet</td><td>SYSTEMI</td>\\s*<td>Console</td><td>[^<]+</td><td>60</td>")
            .matcher(console).find());

        // the infolet's page opened from the console goes back to it on Cancel, and on Save after a name left out
        Matcher link = Pattern.compile("href=\"(Editmetrictypes\\?[^\"]*)\">Console users<").matcher(console);
        assertTrue(console, link.find());
        b.post("Editmetrictypes", new PageForm(b.page(link.group(1).replace("&amp;", "&")), "Editmetrictypes").submit("cancel=Cancel"));
        assertTrue(b.location, b.location.contains("/Getsysconsole?flag=0"));
        b.post("Editmetrictypes", new PageForm(b.page(link.group(1).replace("&amp;", "&")), "Editmetrictypes").set("x_metric_name", "")
            .submit("submit=Save"));
        assertEquals(b.body, 200, b.status);
        b.post("Editmetrictypes", new PageForm(b.body, "Editmetrictypes").set("x_metric_name", "Console users").submit("submit=Save"));
        assertEquals(b.body, 302, b.status);
        assertTrue(b.location, b.location.contains("/Getsysconsole?flag=0"));
    }
}
