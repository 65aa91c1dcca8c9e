package com.fendatix.systemi.ext.infolet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fendatix.systemi.client.servlet.WebSession;
import com.fendatix.systemi.distributed.infolet.IllegalParameters;
import com.fendatix.systemi.distributed.infolet.Metric;
import com.fendatix.systemi.distributed.infolet.MetricHelper;
import com.fendatix.systemi.distributed.infolet.Parameter;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.PageForm;
import com.fendatix.systemi.server.common.TestController;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Java-class infolets of ext/infolet, each defined as a user does it in the portal (a "Java
 * Class" infolet: Createmetrics, then its Java details with class, method, result type, the
 * "Non SQL channel" agent and its parameters; made ready on the infolet list) and run by the
 * agent module's metric runner, scheduled by the server or on demand through its "Infolet
 * Executor"; the results land in the infolet's result table.
 */
public class JavaInfoletsTest {

    static WebSession b;

    /** The SMTP host of the enterprise (its mail host 127.0.0.1, the server's mail.smtp.port). */
    static GreenMail smtp;

    @BeforeClass
    public static void modules() throws Exception {
        int port = TestController.freePort();
        smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        TestController.startHosts();
        TestController.startModule(TestController.AGENT_CONFIG);
        TestController.startModule(TestController.SERVER_CONFIG, "-Dmail.smtp.port=" + port);
        b = WebSession.signOn();
    }

    @AfterClass
    public static void stop() {
        smtp.stop();
        if (office != null) {
            office.descendants().forEach(ProcessHandle::destroy);
            office.destroy();
        }
    }

    /** OpenOffice: Debian's headless LibreOffice, listening where the agent's config names it. */
    static Process office;

    /** Starts LibreOffice (once) with a socket listener on loopback, port 8100. */
    static synchronized void office() throws Exception {
        if (office != null)
            return;
        java.io.File profile = new java.io.File("target/office-profile");
        office = new ProcessBuilder("soffice", "--headless", "--invisible", "--norestore", "--nologo", "--nofirststartwizard",
            "-env:UserInstallation=" + profile.getAbsoluteFile().toURI(), "--accept=socket,host=127.0.0.1,port=8100;urp;")
            .redirectErrorStream(true).redirectOutput(new java.io.File("target/office.log")).start();
        for (int i = 0; i < 300; i++) {
            try (java.net.Socket s = new java.net.Socket("127.0.0.1", 8100)) {
                return;
            } catch (java.io.IOException e) {
                Thread.sleep(200);
            }
        }
        fail("LibreOffice does not listen on 127.0.0.1:8100, see target/office.log");
    }

    /** Parameter types of the parameters pop-up (METRIC_COLUMN_TYPE). */
    static final String TEXT = "1", DATE = "2", NUMBER = "3";

    /** An input parameter with its default value, as the parameters pop-up joins its row. */
    static String in(String name, String type, String value) {
        return row(name, type, value, "1");
    }

    /** An output parameter: a column of the result. */
    static String out(String name, String type) {
        return row(name, type, "", "2");
    }

    private static String row(String name, String type, String value, String mode) {
        return name + "\u00A3" + type + "\u00A3" + (value.isEmpty() ? "#*" : value) + "\u00A3" + mode
            + "\u00A3#*\u00A3#*\u00A3#*\u00A3#*\u00A3#*\u00A3#*\u00A2";
    }

    /**
     * A Java-class infolet (run mode 1 on request, 2 scheduled) made in the portal and made ready;
     * gives its id.
     */
    static String infolet(String name, Class<?> cls, String method, String resultType, String mode, String... params) throws Exception {
        PageForm f = new PageForm(b.page("Createmetrics?x_flag=initial"), "Createmetrics").set("x_metric_type", "5").set("x_metric_name", name);
        b.post("Createmetrics", f.submit("submit=Save"));
        assertEquals(b.body, 302, b.status);
        StringBuilder ps = new StringBuilder();
        for (String p : params)
            ps.append(p);
        f = new PageForm(b.page(b.location), "Createjavametrics").set("x_classname_xml", cls.getName()).set("x_method_xml", method)
            .set("x_url_xml", "-").set("x_resulttype_xml", resultType).set("x_agent_name_xml", "Non SQL channel").set("x_mode", mode)
            .set("x_arch_interval", "5").set("x_param_string", ps.toString()).set("x_param_string_changeflag", "yes");
        // the browser posts the page's form in its charset, iso-8859-1 (the pop-up's row and field marks)
        b.post("Createjavametrics", f.submit("x_submit=yes"));
        assertEquals(b.body, 302, b.status);
        String id = WebSession.queryOne("SELECT METRIC_ID FROM SI_METRICS_T WHERE METRIC_NAME = ?", name);

        // found by its name on the infolet list, made ready there
        String list = b.page("Managemetricstest?x_search_name1=" + URLEncoder.encode(name, "UTF-8"));
        Matcher box = Pattern.compile("<td>" + Pattern.quote(name) + "</td>.*?<input type=\"checkbox\" name=\"([^\"]*)\"", Pattern.DOTALL).matcher(list);
        assertTrue(list, box.find());
        b.post("Managemetricstest", new PageForm(list, "Managemetricstest").set(box.group(1), id).submit("submit=Make+ready"));
        assertEquals(b.body, 302, b.status);
        return id;
    }

    /** Schedules the infolet once, a few seconds from now (GMT), on its schedule page. */
    static void scheduleSoon(String id) throws Exception {
        Calendar at = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        at.add(Calendar.SECOND, 8);
        int hour = at.get(Calendar.HOUR);
        PageForm f = new PageForm(b.page("Createmetricschedule?Metric_id=" + id + "&flag=metric"), "Createmetricschedule")
            .set("radiobutton", "6").set("CDTMONTH", String.valueOf(at.get(Calendar.MONTH) + 1))
            .set("CDTDAY", String.valueOf(at.get(Calendar.DAY_OF_MONTH))).set("CDTYEAR", String.valueOf(at.get(Calendar.YEAR)))
            .set(".CDTHOURS", String.format("%02d", hour == 0 ? 12 : hour)).set(".CDTMINUTES", String.format("%02d", at.get(Calendar.MINUTE)))
            .set(".CDTSECONDS", String.format("%02d", at.get(Calendar.SECOND))).set(".CDTAM", at.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM")
            .set("timeZone", "1");
        b.post("Createmetricschedule", f.submit("submit=Save"));
        assertEquals(b.body, 302, b.status);
    }

    /** Waits for the query (one value) to answer (60 s at most). */
    static String await(String sql, Object... args) throws Exception {
        for (int i = 0; i < 300; i++) {
            String value = WebSession.queryOne(sql, args);
            if (value != null)
                return value;
            Thread.sleep(200);
        }
        return null;
    }

    static void runNow(String id) throws Exception {
        executor().runMetric(Long.parseLong(id), new Parameter[0]);
    }

    /** What the agent answers to the on-demand run of an infolet that fails. */
    static String runFails(String id) throws Exception {
        try {
            runNow(id);
        } catch (IllegalParameters expected) {
            return expected.mesage;
        }
        fail("the run of " + id + " fails");
        return null;
    }

    /** The text of a mail's content (the parts of a multipart one joined). */
    static String text(Object content) throws Exception {
        if (!(content instanceof jakarta.mail.Multipart))
            return String.valueOf(content);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ((jakarta.mail.Multipart) content).getCount(); i++)
            sb.append(text(((jakarta.mail.Multipart) content).getBodyPart(i).getContent()));
        return sb.toString();
    }

    static Metric executor() throws Exception {
        return MetricHelper.narrow(Controller.getDistributedComponent("Infolet Executor"));
    }

    /**
     * The sample infolets: a single value, an array of arrays, an array of maps, scheduled; an
     * infolet on request run by its report (its parameter asked for); a row count below zero
     * refused.
     */
    @Test(timeout = 180000)
    public void sampleInfolets() throws Exception {
        String date = infolet("Delayed date", Sysdate.class, "getDateDelayed", "SINGLEVALUE", "2", in("seconds", NUMBER, "1"), out("now", DATE));
        String table = infolet("Departments", PopulateWithParams.class, "execute", "ARRAYARRAY", "2",
            in("num", NUMBER, "2"), in("name", TEXT, "Sales"), in("depts", TEXT, "North"), out("name", TEXT), out("dept", TEXT));
        String maps = infolet("Counted", HugeResultArrayMap.class, "run", "ARRAYMAP", "2", in("num", NUMBER, "3"), out("val", NUMBER), out("nam", TEXT));
        scheduleSoon(date);
        scheduleSoon(table);
        scheduleSoon(maps);

        assertEquals("1", await("SELECT COUNT(*) FROM SI_" + date + "_T WHERE NOW > SYSDATE - 1 HAVING COUNT(*) > 0"));
        assertEquals("2", await("SELECT COUNT(*) FROM SI_" + table + "_T WHERE NAME = 'Sales' AND DEPT = 'North' HAVING COUNT(*) > 0"));
        assertEquals("2", await("SELECT NAM FROM SI_" + maps + "_T WHERE VAL = 2"));
        assertEquals("3", WebSession.queryOne("SELECT COUNT(*) FROM SI_" + maps + "_T"));

        // on request: each run of its report runs the infolet through the agent
        infolet("Counted on request", HugeResultArrayMap.class, "run", "ARRAYMAP", "1", in("num", NUMBER, "2"),
            out("val", NUMBER), out("nam", TEXT));
        String report = com.fendatix.systemi.client.servlet.servant.ReportsTest.report(b, "Counted", "Counted on request", "1", "2");
        WebSession.contains(b.page("Reportsstart?REPORT_ID=" + report), "name=\"DEFAULT_VALUE\" value=\"2\"");
        b.post("Reportsstart", b.form("Reportsstart", "DEFAULT_VALUE=3"));
        WebSession.contains(b.body, "Rows 1 to 3 of 3", "<tr><td align=\"right\">2</td><td align=\"left\">2</td></tr>");
        // a row count below zero is refused by the infolet, and the agent says so to the caller
        String refused = infolet("No departments", PopulateWithParams.class, "execute", "ARRAYARRAY", "1",
            in("num", NUMBER, "-1"), in("name", TEXT, "Sales"), in("depts", TEXT, "North"), out("name", TEXT), out("dept", TEXT));
        String wrong = com.fendatix.systemi.client.servlet.servant.ReportsTest.report(b, "No departments", "No departments", "1", "2");
        b.page("Reportsstart?REPORT_ID=" + wrong);
        b.post("Reportsstart", b.form("Reportsstart"));
        WebSession.contains(b.body, "The report&#39;s infolet could not be run.");
        String message = runFails(refused);
        assertTrue(message, message.contains("Num :-1"));
    }

    /** Writes the lines into the file (target/name) and gives its absolute path. */
    static String file(String name, String... lines) throws Exception {
        java.io.File f = new java.io.File("target", name);
        java.nio.file.Files.write(f.toPath(), java.util.Arrays.asList(lines));
        return f.getAbsolutePath();
    }

    /**
     * A CSV file into a table (by the bundle's table, columns and date format): its old rows are
     * replaced; a file that is missing is refused and the rows stay.
     */
    @Test(timeout = 180000)
    public void csvFileIsWrittenIntoTheTable() throws Exception {
        String csv = file("sales-managers.csv", "EMEA,Smith,C100", "\"Americas, North\",Jones,C200");
        String id = infolet("Sales managers import", WriteToDBFromFile.class, "writeToDB", "SINGLEVALUE", "2",
            in("file", TEXT, csv), in("bundle", TEXT, "FSCSalesManagersImport"), out("outcome", TEXT));
        scheduleSoon(id);
        assertEquals("No. of records inserted are 2", await("SELECT OUTCOME FROM SI_" + id + "_T"));
        assertEquals("Smith", WebSession.queryOne("SELECT ACCOUNT_SALES_MANAGER FROM MS_PCS_ACC_SALES_MANAGERS WHERE CORP_ID = 'C100'"));
        assertEquals("Americas, North", WebSession.queryOne("SELECT REGION FROM MS_PCS_ACC_SALES_MANAGERS WHERE CORP_ID = 'C200'"));

        String missing = infolet("Sales managers import (missing file)", WriteToDBFromFile.class, "writeToDB", "SINGLEVALUE", "1",
            in("file", TEXT, new java.io.File("target", "no-such.csv").getAbsolutePath()), in("bundle", TEXT, "FSCSalesManagersImport"),
            out("outcome", TEXT));
        String message = runFails(missing);
        assertTrue(message, message.contains("no-such.csv"));
        assertEquals("2", WebSession.queryOne("SELECT COUNT(*) FROM MS_PCS_ACC_SALES_MANAGERS"));
    }

    /** Job 5, a text file infolet of CSV rows (Createtextmetrics), run on demand by the agent: every row is stored. */
    @Test(timeout = 180000)
    public void csvFileInfoletStoresEveryRow() throws Exception {
        String csv = file("stock-counts.csv", "Bolts,2", "Nuts,3");
        PageForm f = new PageForm(b.page("Createmetrics?x_flag=initial"), "Createmetrics").set("x_metric_type", "6").set("x_metric_name", "Stock counts file");
        b.post("Createmetrics", f.submit("submit=Save"));
        f = new PageForm(b.page(b.location), "Createtextmetrics").set("x_method_xml", csv).set("x_agent_name_xml", "Non SQL channel")
            .set("x_resulttype_xml", "CSV").set("x_mode", "1").set("x_arch_interval", "5").set("x_param_string", out("item", TEXT) + out("qty", NUMBER))
            .set("x_param_string_changeflag", "yes");
        b.post("Createtextmetrics", f.submit("x_submit=yes"));
        assertEquals(b.body, 302, b.status);
        String id = WebSession.queryOne("SELECT METRIC_ID FROM SI_METRICS_T WHERE METRIC_NAME = ?", "Stock counts file");
        String list = b.page("Managemetricstest?x_search_name1=Stock+counts+file");
        Matcher box = Pattern.compile("<td>Stock counts file</td>.*?<input type=\"checkbox\" name=\"([^\"]*)\"", Pattern.DOTALL).matcher(list);
        assertTrue(list, box.find());
        b.post("Managemetricstest", new PageForm(list, "Managemetricstest").set(box.group(1), id).submit("submit=Make+ready"));
        runNow(id);
        assertEquals("2", WebSession.queryOne("SELECT COUNT(*) FROM SI_" + id + "_T"));
        assertEquals("3", WebSession.queryOne("SELECT QTY FROM SI_" + id + "_T WHERE ITEM = 'Nuts'"));
    }

    /** Job 5, a text file infolet of MS_XML rows: a value with an escaped ampersand is stored as it reads. */
    @Test(timeout = 180000)
    public void msXmlFileInfoletStoresEscapedText() throws Exception {
        String xml = file("stock-counts.xml", "<?xml version=\"1.0\"?>", "<RESULT><ROWDATA ORDER=\"0\">Bolts&amp;Nuts;5;</ROWDATA></RESULT>");
        PageForm f = new PageForm(b.page("Createmetrics?x_flag=initial"), "Createmetrics").set("x_metric_type", "6").set("x_metric_name", "Stock counts xml");
        b.post("Createmetrics", f.submit("submit=Save"));
        f = new PageForm(b.page(b.location), "Createtextmetrics").set("x_method_xml", xml).set("x_agent_name_xml", "Non SQL channel")
            .set("x_resulttype_xml", "MS_XML").set("x_mode", "1").set("x_arch_interval", "5").set("x_param_string", out("item", TEXT) + out("qty", NUMBER))
            .set("x_param_string_changeflag", "yes");
        b.post("Createtextmetrics", f.submit("x_submit=yes"));
        String id = WebSession.queryOne("SELECT METRIC_ID FROM SI_METRICS_T WHERE METRIC_NAME = ?", "Stock counts xml");
        String list = b.page("Managemetricstest?x_search_name1=Stock+counts+xml");
        Matcher box = Pattern.compile("<td>Stock counts xml</td>.*?<input type=\"checkbox\" name=\"([^\"]*)\"", Pattern.DOTALL).matcher(list);
        assertTrue(list, box.find());
        b.post("Managemetricstest", new PageForm(list, "Managemetricstest").set(box.group(1), id).submit("submit=Make+ready"));
        runNow(id);
        assertEquals("5", WebSession.queryOne("SELECT QTY FROM SI_" + id + "_T WHERE ITEM = 'Bolts&Nuts'"));
    }

    /** The rows not yet written go to a comma-delimited file and are flagged; a value with a comma stays one field. */
    @Test(timeout = 180000)
    public void rowsAreWrittenIntoAFile() throws Exception {
        sql("CREATE TABLE WEBG_REGIONS (REGION VARCHAR2(40) PRIMARY KEY, MANAGER VARCHAR2(20), WRITTEN VARCHAR2(1))",
            "INSERT INTO WEBG_REGIONS VALUES ('EMEA', 'Smith', 'N'), ('Americas, North', 'Jones', 'N')");
        String csv = file("regions.csv");
        String id = infolet("Regions export", WriteToFileFromDB.class, "writeToFile", "ARRAY", "1", in("table", TEXT, "WEBG_REGIONS"),
            in("fields", TEXT, "REGION, MANAGER"), in("flag", TEXT, "WRITTEN"), in("file", TEXT, csv), out("tname", TEXT),
            out("fname", TEXT), out("count", NUMBER), out("outcome", TEXT));
        runNow(id);
        assertEquals("2", WebSession.queryOne("SELECT COUNT FROM SI_" + id + "_T"));
        assertEquals("2", WebSession.queryOne("SELECT COUNT(*) FROM WEBG_REGIONS WHERE WRITTEN = 'Y'"));
        assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList("EMEA,Smith", "\"Americas, North\",Jones")),
            new java.util.HashSet<String>(java.nio.file.Files.readAllLines(new java.io.File(csv).toPath())));
    }

    private static int imports;

    /** Imports the CSV lines by a WriteToDBFromFile infolet (on demand) with the bundle. */
    static void importCsv(String bundle, String... lines) throws Exception {
        String id = infolet(bundle + " run " + ++imports, WriteToDBFromFile.class, "writeToDB", "SINGLEVALUE", "1",
            in("file", TEXT, file(bundle + ".csv", lines)), in("bundle", TEXT, bundle), out("outcome", TEXT));
        runNow(id);
        assertEquals("No. of records inserted are " + lines.length, WebSession.queryOne("SELECT OUTCOME FROM SI_" + id + "_T"));
    }

    /**
     * FSC customers of the corporate numbers given: each with its approval level's displayed
     * value, PCN manager and sales manager ("Undefined" when it has none); other corporate
     * customers and those who are neither ship-to, sold-to nor bill-to are left out.
     */
    @Test(timeout = 180000)
    public void fscCustomersOfTheCorporateNumbers() throws Exception {
        // the approval levels, a list of values made on the list-of-values pages
        String dates = "&start_DAY=1&start_MONTH=1&start_YEAR=2026&end_DAY=&end_MONTH=&end_YEAR=";
        b.post("Createlovnames", "lov_name=MS_PCS_APPROVAL_LEVEL&lov_desc=Approval+levels&lov_type=1&lov_editable=Y" + dates + "&submit=Create");
        assertEquals(b.body, 302, b.status);
        String lov = WebSession.queryOne("SELECT LOV_ID FROM MS_QS_LOV_NAMES WHERE LOV_NAME = ?", "MS_PCS_APPROVAL_LEVEL");
        for (String[] v : new String[][] { { "1", "Director" }, { "2", "Vice+president" } }) {
            b.post("Createlovvalues", "lov_id=" + lov + "&lov_name=MS_PCS_APPROVAL_LEVEL&lov_type=1&org_id=1&org_name=&lov_svalue=" + v[0]
                + "&default_dvalue=" + v[1] + dates + "&submit=Create");
            assertEquals(b.body, 302, b.status);
        }
        importCsv("FSCCustomersImport",
            "C-1,Acme,100,SYSTEMI,SYSTEMI,1,90 days,180 days,Spec A,Y,N,N",
            "C-2,Acme Europe,100,SYSTEMI,,2,30 days,60 days,Spec B,N,N,Y",
            "C-3,Beta,200,SYSTEMI,SYSTEMI,1,30 days,60 days,Spec C,Y,Y,Y",
            "C-4,Acme Stock,100,SYSTEMI,SYSTEMI,1,30 days,60 days,Spec D,N,N,N");

        String id = infolet("FSC customers", FSCGetCustomersList.class, "getResultSet", "ARRAYARRAY", "2",
            in("corporate", TEXT, "100:Acme;300:Gamma"), out("cust_id", TEXT), out("cust_details", TEXT));
        scheduleSoon(id);
        assertEquals("C-1 - Acme - Director - 90 days - 180 days - Administrator, System (SYSTEMI) - Administrator, System (SYSTEMI) - Spec A",
            await("SELECT CUST_DETAILS FROM SI_" + id + "_T WHERE CUST_ID = 'C-1'"));
        assertEquals("C-2 - Acme Europe - Vice president - 30 days - 60 days - Administrator, System (SYSTEMI) - Undefined - Spec B",
            WebSession.queryOne("SELECT CUST_DETAILS FROM SI_" + id + "_T WHERE CUST_ID = 'C-2'"));
        assertEquals("2", WebSession.queryOne("SELECT COUNT(*) FROM SI_" + id + "_T"));

        // shown by a report of the infolet
        String report = com.fendatix.systemi.client.servlet.servant.ReportsTest.report(b, "FSC customers", "FSC customers", "1", "2");
        WebSession.contains(b.page("Reportsstart?REPORT_ID=" + report), "<h2>FSC customers</h2>", "Rows 1 to 2 of 2",
            "<td align=\"left\">C-2</td><td align=\"left\">C-2 - Acme Europe - Vice president - 30 days - 60 days -");
    }

    /** FSC sales managers of the corporate numbers given, by region; none for no number. */
    @Test(timeout = 180000)
    public void fscSalesManagersOfTheCorporateNumbers() throws Exception {
        importCsv("FSCSalesManagersImport", "EMEA,Smith ,100", "Asia,Chen,200", "Americas,Jones,300");
        String id = infolet("FSC sales managers", FSCGetSalesManagersList.class, "getManagers", "ARRAYARRAY", "2",
            in("corporate", TEXT, "100 - Acme;300 - Gamma"), out("manager", TEXT));
        scheduleSoon(id);
        assertEquals("2", await("SELECT COUNT(*) FROM SI_" + id + "_T HAVING COUNT(*) > 0"));
        assertEquals("EMEA - Smith", WebSession.queryOne("SELECT MANAGER FROM SI_" + id + "_T WHERE MANAGER LIKE 'EMEA%'"));
        assertEquals("Americas - Jones", WebSession.queryOne("SELECT MANAGER FROM SI_" + id + "_T WHERE MANAGER LIKE 'Americas%'"));

        // no corporate number given: nothing is read, the run stores an empty result
        String none = infolet("FSC sales managers of nobody", FSCGetSalesManagersList.class, "getManagers", "ARRAYARRAY", "1",
            in("corporate", TEXT, " ; "), out("manager", TEXT));
        runNow(none);
        assertEquals("1", WebSession.queryOne("SELECT COUNT(*) FROM SI_" + none + "_T WHERE MANAGER IS NULL"));
    }

    /**
     * Rows of a table not yet written (flag N) go to a file and are flagged Y: a second run writes
     * nothing more; a table that does not exist, or a table name that is not a plain name, is answered
     * in the result.
     */
    @Test(timeout = 180000)
    public void flaggedRowsAreWrittenToAFile() throws Exception {
        // a table of the application's own
        try (java.sql.Connection c = java.sql.DriverManager.getConnection(TestController.DBURL, "sa", "")) {
            c.createStatement().executeUpdate("CREATE TABLE SHIPMENTS (SHIPMENT_ID NUMBER(9) PRIMARY KEY, CARRIER VARCHAR2(40), EXPORTED VARCHAR2(1))");
            c.createStatement().executeUpdate("INSERT INTO SHIPMENTS VALUES (1, 'DHL', 'N'), (2, 'UPS', 'N'), (3, 'FedEx', 'Y')");
        }
        java.io.File export = new java.io.File("target", "shipments.csv");
        export.delete();
        String id = infolet("Shipments export", WriteToFileFromDB.class, "writeToFile", "ARRAY", "1",
            in("table", TEXT, "SHIPMENTS"), in("fields", TEXT, "shipment_id, carrier"), in("flag", TEXT, "EXPORTED"),
            in("file", TEXT, export.getAbsolutePath()), out("table_name", TEXT), out("file_name", TEXT), out("written", NUMBER),
            out("outcome", TEXT));
        runNow(id);
        assertEquals("2", WebSession.queryOne("SELECT WRITTEN FROM SI_" + id + "_T"));
        assertEquals("Successfully written into the file", WebSession.queryOne("SELECT OUTCOME FROM SI_" + id + "_T"));
        assertEquals(java.util.Arrays.asList("1,DHL", "2,UPS"), java.nio.file.Files.readAllLines(export.toPath()));
        assertEquals("0", WebSession.queryOne("SELECT COUNT(*) FROM SHIPMENTS WHERE EXPORTED = 'N'"));

        runNow(id);
        assertEquals("No records written into the file", WebSession.queryOne("SELECT OUTCOME FROM SI_" + id + "_T WHERE INSTANCE_ID = (SELECT MAX(INSTANCE_ID) FROM SI_" + id + "_T)"));
        assertEquals(2, java.nio.file.Files.readAllLines(export.toPath()).size());

        String wrong = infolet("Parcels export", WriteToFileFromDB.class, "writeToFile", "ARRAY", "1",
            in("table", TEXT, "PARCELS"), in("fields", TEXT, "carrier"), in("flag", TEXT, "EXPORTED"),
            in("file", TEXT, export.getAbsolutePath()), out("table_name", TEXT), out("file_name", TEXT), out("written", NUMBER),
            out("outcome", TEXT));
        runNow(wrong);
        assertEquals("An error occurred while writing into the file", WebSession.queryOne("SELECT OUTCOME FROM SI_" + wrong + "_T"));

        // a table name that is more than a name (here one that ends the statement) is refused: nothing written again
        String more = infolet("Shipments export again", WriteToFileFromDB.class, "writeToFile", "ARRAY", "1",
            in("table", TEXT, "SHIPMENTS --"), in("fields", TEXT, "shipment_id, carrier"), in("flag", TEXT, "EXPORTED"),
            in("file", TEXT, export.getAbsolutePath()), out("table_name", TEXT), out("file_name", TEXT), out("written", NUMBER),
            out("outcome", TEXT));
        runNow(more);
        assertEquals("An error occurred while writing into the file", WebSession.queryOne("SELECT OUTCOME FROM SI_" + more + "_T"));
        assertEquals(2, java.nio.file.Files.readAllLines(export.toPath()).size());
    }

    /** A workbook (jxl) of the given sheets, each a table of text cells. */
    static byte[] workbook(String[] names, String[][]... sheets) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        jxl.write.WritableWorkbook w = jxl.Workbook.createWorkbook(bytes);
        for (int s = 0; s < sheets.length; s++) {
            jxl.write.WritableSheet sheet = w.createSheet(names[s], s);
            for (int r = 0; r < sheets[s].length; r++)
                for (int c = 0; c < sheets[s][r].length; c++)
                    sheet.addCell(new jxl.write.Label(c, r, sheets[s][r][c]));
        }
        w.write();
        w.close();
        return bytes.toByteArray();
    }

    /**
     * Submits the push form of the infolet (the server's push connector) with a subject and an
     * attached file, as a data collector does; gives the stored attachment value.
     */
    static String submit(String infolet, String subject, String fileName, byte[] content) throws Exception {
        java.io.ByteArrayOutputStream form = new java.io.ByteArrayOutputStream();
        String head = "------form\r\nContent-Disposition: form-data; name=\"#!id\"\r\n\r\n" + infolet
            + "\r\n------form\r\nContent-Disposition: form-data; name=\"#!originator\"\r\n\r\n1\r\n------form\r\nContent-Disposition: form-data;"
            + " name=\"xx_connector_value\"\r\n\r\nyes\r\n------form\r\nContent-Disposition: form-data; name=\"SUBJECT\"\r\n\r\n" + subject + "\r\n"
            + "------form\r\nContent-Disposition: form-data; name=\"DOCUMENT\"; filename=\"" + fileName + "\"\r\n"
            + "Content-Type: application/octet-stream\r\n\r\n";
        form.write(head.getBytes("ISO-8859-1"));
        form.write(content);
        form.write("\r\n------form--\r\n".getBytes("ISO-8859-1"));
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:9922/infolet_stream").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=----form");
        try (java.io.OutputStream o = c.getOutputStream()) {
            form.writeTo(o);
        }
        assertEquals(200, c.getResponseCode());
        c.getInputStream().readAllBytes();
        return WebSession.queryOne("SELECT DOCUMENT FROM SI_" + infolet + "_T WHERE SUBJECT = ?", subject);
    }

    /**
     * Cells of Excel attachments of a data collector (a push form): one sheet from a start row,
     * and a range of every sheet; an attachment without an extension gives the empty result.
     */
    @Test(timeout = 180000)
    public void cellsOfExcelAttachments() throws Exception {
        String collector = com.fendatix.systemi.server.metric.InfoletRunsTest.infolet(b, "Price lists", "0",
            "select 'x' subject, 'x' document from dual", "3", 2);
        String prices = submit(collector, "Prices 2026", "prices.xls", workbook(new String[] { "Prices" },
            new String[][] { { "Item", "Price" }, { "Bolt", "0.10" }, { "Nut", "0.05" } }));
        String stock = submit(collector, "Stock 2026", "stock.xls", workbook(new String[] { "Hall 1", "Hall 2" },
            new String[][] { { "Item", "Count", "Note" }, { "Bolt", "500", "-" } }, new String[][] { { "Item", "Count" }, { "Nut", "70" } }));
        String text = submit(collector, "Notes 2026", "notes", "Bolts are ordered.".getBytes("ISO-8859-1"));

        String sheet = infolet("Prices", ExcelInfolet.class, "readColumnsToArray", "ARRAYARRAY", "1",
            in("attachments", TEXT, prices), in("sheet", NUMBER, "0"), in("start", NUMBER, "1"), out("item", TEXT), out("price", TEXT));
        runNow(sheet);
        assertEquals("0.10", WebSession.queryOne("SELECT PRICE FROM SI_" + sheet + "_T WHERE ITEM = 'Bolt'"));
        assertEquals("0.05", WebSession.queryOne("SELECT PRICE FROM SI_" + sheet + "_T WHERE ITEM = 'Nut'"));
        assertEquals("2", WebSession.queryOne("SELECT COUNT(*) FROM SI_" + sheet + "_T"));

        String sheets = infolet("Stock", ExcelInfolet.class, "readAllSheetsColumns", "ARRAYARRAY", "1",
            in("attachments", TEXT, stock), in("start_row", NUMBER, "2"), in("start_column", TEXT, "A"), in("end_row", NUMBER, "2"),
            in("end_column", TEXT, "B"), out("sheet_name", TEXT), out("row_number", TEXT), out("column_name", TEXT), out("cell", TEXT));
        runNow(sheets);
        assertEquals("500", WebSession.queryOne("SELECT CELL FROM SI_" + sheets + "_T WHERE SHEET_NAME = 'Hall 1' AND COLUMN_NAME = 'B'"));
        assertEquals("Nut", WebSession.queryOne("SELECT CELL FROM SI_" + sheets + "_T WHERE SHEET_NAME = 'Hall 2' AND COLUMN_NAME = 'A'"));
        assertEquals("4", WebSession.queryOne("SELECT COUNT(*) FROM SI_" + sheets + "_T"));

        String none = infolet("Notes", ExcelInfolet.class, "readColumnsToArray", "ARRAYARRAY", "1",
            in("attachments", TEXT, text), in("sheet", NUMBER, "0"), in("start", NUMBER, "0"), out("item", TEXT), out("price", TEXT));
        runNow(none);
        assertEquals("1", WebSession.queryOne("SELECT COUNT(*) FROM SI_" + none + "_T WHERE ITEM IS NULL AND PRICE IS NULL"));
        assertEquals("1", WebSession.queryOne("SELECT COUNT(*) FROM SI_" + none + "_T"));
    }

    /** A user made on the create-user page (time zone and language as the page offers them first). */
    static void user(String login, String email) throws Exception {
        b.page("Bringcreateusers?search1=");
        b.post("Bringcreateusers", b.form("Bringcreateusers", "UserName=" + login, "Password=secret1", "RePassword=secret1",
            "EPasswd=signit1", "REPasswd=signit1", "FirstName=" + login.substring(0, 1).toUpperCase() + login.substring(1),
            "LastName=Tester", "EmailAddress=" + email, "resp_60=Y", "submit=Create"));
        assertEquals(b.body, 302, b.status);
        WebSession u = WebSession.open().get("");
        u.post("Userlogin", "login=" + login + "&password=secret1&enterprise=SYSTEMI&locale=en_US&open=&free_parameters="
            + "&screenwidth=1024&submit=Sign+on");
    }

    /**
     * Users past the enterprise's inactivity period are disabled and told by mail, and the
     * enterprise's security alert address (set on the company page) gets the list; a user who
     * signed on lately stays.
     */
    @Test(timeout = 180000)
    public void inactiveUsersAreDisabled() throws Exception {
        // the enterprise's inactivity period, alert address and mail host, on its company page
        b.page("Editcompany?x_enterprise_name=SYSTEMI&x_enterprise_id=1&x_enterprise_list_page=1");
        b.post("Editcompany", new PageForm(b.body, "Editcompany").set("x_inactivity_period_int_days", "30")
            .set("x_security_alert_email_id", "security@fendatix.test").set("x_mail_host_name", "127.0.0.1")
            .set("x_mail_user_name", "admin@fendatix.test").set("x_archive_interval", "1").submit("submit=Save"));
        assertEquals(b.body, 302, b.status);
        user("dormant1", "dormant1@fendatix.test");
        user("dormant2", "dormant2@fendatix.test");
        user("active1", "active1@fendatix.test");
        // forty days pass: the users' last changes and sign-ons lie back then, but active1 signs on again
        try (java.sql.Connection c = java.sql.DriverManager.getConnection(TestController.DBURL, "sa", "")) {
            c.createStatement().executeUpdate("UPDATE SI_USERS_T SET PASSWORD_LAST_UPDATE_DATE = SYSDATE - 40, LAST_UPDATE_DATE = SYSDATE - 40"
                + " WHERE USER_NAME IN ('dormant1', 'dormant2', 'active1')");
            c.createStatement().executeUpdate("UPDATE SI_USER_LOGIN_AUDIT SET TIMESTAMP = SYSDATE - 40 WHERE USER_ID IN"
                + " (SELECT USER_ID FROM SI_USERS_T WHERE USER_NAME IN ('dormant1', 'dormant2', 'active1'))");
        }
        WebSession.open().get("").post("Userlogin", "login=active1&password=secret1&enterprise=SYSTEMI&locale=en_US&open=&free_parameters="
            + "&screenwidth=1024&submit=Sign+on");

        String id = infolet("Disable inactive users", DisableInactiveUserAccountsInfolet.class, "disableInactiveUsers", "SINGLEVALUE", "2",
            out("disabled", NUMBER));
        scheduleSoon(id);
        assertEquals("2", await("SELECT DISABLED FROM SI_" + id + "_T"));
        assertEquals("2", WebSession.queryOne("SELECT COUNT(*) FROM SI_USERS_T WHERE USER_NAME LIKE 'dormant%' AND END_DATE <= SYSDATE"));
        assertEquals(null, WebSession.queryOne("SELECT END_DATE FROM SI_USERS_T WHERE USER_NAME = 'active1'"));

        assertTrue(smtp.waitForIncomingEmail(30000, 3));
        java.util.Map<String, String> mails = new java.util.HashMap<String, String>();
        for (jakarta.mail.internet.MimeMessage m : smtp.getReceivedMessages())
            mails.put(m.getSubject() + " to " + ((jakarta.mail.internet.InternetAddress) m.getAllRecipients()[0]).getAddress(),
                text(m.getContent()));
        assertEquals(3, mails.size());
        assertTrue(mails.get("SYSTEMI account dormant1 is disabled for inactivity to dormant1@fendatix.test").contains("Dear Dormant1 Tester"));
        assertTrue(mails.containsKey("SYSTEMI account dormant2 is disabled for inactivity to dormant2@fendatix.test"));
        String list = mails.get("2 user account(s) of SYSTEMI disabled for inactivity to security@fendatix.test");
        assertTrue(list, list.contains("<td>dormant1</td>") && list.contains("<td>dormant2</td>") && !list.contains("active1"));
    }

    /** Runs the statements on the application's database (its own data, which no page makes). */
    static void sql(String... statements) throws Exception {
        try (java.sql.Connection c = java.sql.DriverManager.getConnection(TestController.DBURL, "sa", "")) {
            for (String s : statements)
                c.createStatement().executeUpdate(s);
        }
    }

    /** The document of a locator (name#ms_attach_delimiter#id) as the portal hands it out. */
    static String download(String locator) throws Exception {
        b.get("Newdownloadsingle?db_value=" + URLEncoder.encode(locator, "ISO-8859-1"));
        assertEquals(200, b.status);
        return b.body;
    }

    /**
     * A PCN notice per distribution profile: FO from its template and the sections' procedures,
     * made a PDF by FOP, kept in the document repository, its locator and size in the
     * distribution list; a forecast PCN whose qualification plan is not known fails.
     */
    @Test(timeout = 180000)
    public void pcnNoticesArePdfs() throws Exception {
        sql("INSERT INTO MS_PCN_PCN_DETAILS (PCN_NUMBER, PCN_TYPE, CHANGE_FROM, CHANGE_TO, QUAL_PLAN_NUMBER, QUAL_PLAN_DESC, QUAL_PLAN_RESULTS)"
                + " VALUES ('P-100', 1, 'rev-a.doc#ms_attach_delimiter#5', 'rev-b.doc#ms_attach_delimiter#6', 'QP-7', 'Thermal cycling', 'pending')",
            "INSERT INTO MS_PCN_PCN_DISTRIBUTION_LIST (PCN_NUMBER, PROFILE_NUMBER) VALUES ('P-100', 1), ('P-100', 2)",
            "INSERT INTO MS_PCN_PCN_DETAILS (PCN_NUMBER, PCN_TYPE) VALUES ('P-300', 1)",
            "INSERT INTO MS_PCN_PCN_DISTRIBUTION_LIST (PCN_NUMBER, PROFILE_NUMBER) VALUES ('P-300', 1)");
        String id = infolet("PCN P-100", GeneratePcnPdf.class, "generate", "SINGLEVALUE", "2", in("pcn", TEXT, "P-100"), out("outcome", TEXT));
        scheduleSoon(id);
        assertEquals("success", await("SELECT OUTCOME FROM SI_" + id + "_T"));
        for (int profile = 1; profile <= 2; profile++) {
            String locator = WebSession.queryOne("SELECT ATTACHMENT_LOCATOR FROM MS_PCN_PCN_DISTRIBUTION_LIST WHERE PCN_NUMBER = 'P-100'"
                + " AND PROFILE_NUMBER = ?", profile);
            assertTrue(locator, locator.startsWith("FORECAST CHANGE NOTIFICATION - P-100.pdf#ms_attach_delimiter#"));
            String pdf = download(locator);
            assertTrue(pdf.startsWith("%PDF"));
            assertEquals(String.valueOf((pdf.length() + 1023) / 1024), WebSession.queryOne("SELECT APPROX_SIZE FROM MS_PCN_PCN_DISTRIBUTION_LIST"
                + " WHERE PCN_NUMBER = 'P-100' AND PROFILE_NUMBER = ?", profile));
        }
        String failed = infolet("PCN P-300", GeneratePcnPdf.class, "generate", "SINGLEVALUE", "1", in("pcn", TEXT, "P-300"), out("outcome", TEXT));
        runNow(failed);
        assertEquals("fail - Qualification plan null is not known", WebSession.queryOne("SELECT OUTCOME FROM SI_" + failed + "_T"));
        assertEquals(null, WebSession.queryOne("SELECT ATTACHMENT_LOCATOR FROM MS_PCN_PCN_DISTRIBUTION_LIST WHERE PCN_NUMBER = 'P-300'"));
    }

    /**
     * A PDN letter per distribution profile and request dates, by the PDN's type, kept in the
     * document repository and in the distribution list; a PDN that is not known fails.
     */
    @Test(timeout = 180000)
    public void pdnLettersArePdfs() throws Exception {
        sql("INSERT INTO MS_PCN_DISTRIBUTION_LIST (PDR_NUMBER, PDR_TYPE, PROFILE_NUMBER, ORDER_REQ_DT, SHIPMENT_REQ_DT) VALUES"
            + " ('D-1', 2, 1, DATE '2027-03-31', DATE '2027-06-30'), ('D-1', 2, 2, DATE '2027-04-30', NULL)");
        String id = infolet("PDN D-1", GeneratePdnPdf.class, "generate", "ARRAY", "2", in("pdn", TEXT, "D-1"), out("pdn_type", NUMBER),
            out("outcome", TEXT));
        scheduleSoon(id);
        assertEquals("success", await("SELECT OUTCOME FROM SI_" + id + "_T"));
        assertEquals("2", WebSession.queryOne("SELECT PDN_TYPE FROM SI_" + id + "_T"));
        for (int profile = 1; profile <= 2; profile++) {
            String locator = WebSession.queryOne("SELECT ATTACHMENT_LOCATOR FROM MS_PCN_DISTRIBUTION_LIST WHERE PDR_NUMBER = 'D-1'"
                + " AND PROFILE_NUMBER = ?", profile);
            assertTrue(locator, locator.startsWith("FSC-STD-LTB Customer Letter for PDN - D-1.pdf#ms_attach_delimiter#"));
            assertTrue(download(locator).startsWith("%PDF"));
        }

        String unknown = infolet("PDN D-9", GeneratePdnPdf.class, "generate", "ARRAY", "1", in("pdn", TEXT, "D-9"), out("pdn_type", NUMBER),
            out("outcome", TEXT));
        runNow(unknown);
        assertEquals("fail", WebSession.queryOne("SELECT OUTCOME FROM SI_" + unknown + "_T WHERE PDN_TYPE IS NULL"));
    }

    /**
     * A sheet (under its header row) of Excel attachments of a data collector read through
     * OpenOffice; an attachment without an extension is answered with one row of no cells, which
     * fails the run.
     */
    @Test(timeout = 180000)
    public void sheetsReadThroughOpenOffice() throws Exception {
        office();
        String collector = com.fendatix.systemi.server.metric.InfoletRunsTest.infolet(b, "Inventories", "0",
            "select 'x' subject, 'x' document from dual", "3", 2);
        String hall1 = submit(collector, "Hall 1", "hall1.xls", workbook(new String[] { "Stock" },
            new String[][] { { "Item", "Count" }, { "Bolt", "500" }, { "Nut", "70" } }));
        String hall2 = submit(collector, "Hall 2", "hall2.xls", workbook(new String[] { "Notes", "Stock" },
            new String[][] { { "counted" } }, new String[][] { { "Item", "Count" }, { "Washer", "1200" } }));
        String text = submit(collector, "Hall 3", "hall3", "Washers only.".getBytes("ISO-8859-1"));

        String first = infolet("Hall 1 stock", ExcelDataIntegrationInfolet.class, "readColumnsToArray", "ARRAYARRAY", "1",
            in("attachment", TEXT, hall1), in("sheet", NUMBER, "0"), out("item", TEXT), out("count", TEXT));
        runNow(first);
        assertEquals("500", WebSession.queryOne("SELECT COUNT FROM SI_" + first + "_T WHERE ITEM = 'Bolt'"));
        assertEquals("70", WebSession.queryOne("SELECT COUNT FROM SI_" + first + "_T WHERE ITEM = 'Nut'"));
        String second = infolet("Hall 2 stock", ExcelDataIntegrationInfolet.class, "readColumnsToArray", "ARRAYARRAY", "1",
            in("attachment", TEXT, hall2), in("sheet", NUMBER, "1"), out("item", TEXT), out("count", TEXT));
        runNow(second);
        assertEquals("1200", WebSession.queryOne("SELECT COUNT FROM SI_" + second + "_T WHERE ITEM = 'Washer'"));
        assertEquals("1", WebSession.queryOne("SELECT COUNT(*) FROM SI_" + second + "_T"));
        String none = infolet("Hall 3 stock", ExcelDataIntegrationInfolet.class, "readColumnsToArray", "ARRAYARRAY", "1",
            in("attachment", TEXT, text), in("sheet", NUMBER, "0"), out("item", TEXT), out("count", TEXT));
        runFails(none);
        assertEquals(null, WebSession.queryOne("SELECT COUNT(*) FROM SI_" + none + "_T HAVING COUNT(*) > 0"));
    }

    /**
     * A Word document from its template (the bundle CustomerLetter) filled through OpenOffice
     * with the row of the parameter, stored in the document repository and in the infolet's
     * attachment locators; a template bundle that does not exist fails the run.
     */
    @Test(timeout = 180000)
    public void wordDocumentsFromATemplate() throws Exception {
        office();
        importCsv("FSCCustomersImport", "L-1,Acme,100,SYSTEMI,SYSTEMI,1,90 days,180 days,Spec A,Y,N,N",
            "L-2,Beta,200,SYSTEMI,,2,30 days,60 days,Spec B,N,N,Y");
        for (String[] customer : new String[][] { { "L-1", "Dear Acme" }, { "L-2", "Dear Beta" } }) {
            String id = infolet("Letter to " + customer[0], GenerateWordDoc.class, "generate", "SINGLEVALUE", "1", in("infolet", NUMBER, "0"),
                in("template", TEXT, "CustomerLetter"), in("params", TEXT, "cust_id=" + customer[0]), out("document", TEXT));
            runNow(id);
            String document = WebSession.queryOne("SELECT DOCUMENT FROM SI_" + id + "_T");
            assertTrue(document, document.startsWith("Letter to " + customer[0] + ".doc#ms_attach_delimiter#"));
            assertEquals("Letter to " + customer[0] + ".doc", WebSession.queryOne("SELECT UPLOADED_FILE_NAME FROM SI_ATTACHMENT_LOCATORS"
                + " WHERE STORED_FILE_NAME = ?", document.substring(document.indexOf("#ms_attach_delimiter#") + 21)));
            // a Word file (its text in UTF-16) with the customer's fields filled in
            String word = new String(download(document).getBytes("ISO-8859-1"), "UTF-16LE");
            assertTrue(word.contains(customer[1]) && !word.contains("<<cust_name>>"));
        }
        String wrong = infolet("Letter without template", GenerateWordDoc.class, "generate", "SINGLEVALUE", "1", in("infolet", NUMBER, "0"),
            in("template", TEXT, "NoSuchLetter"), in("params", TEXT, "cust_id=L-1"), out("document", TEXT));
        String message = runFails(wrong);
        assertTrue(message, message.contains("Resource NoSuchLetter not found"));
    }
}
