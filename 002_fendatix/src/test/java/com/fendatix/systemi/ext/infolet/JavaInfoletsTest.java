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

    @BeforeClass
    public static void modules() throws Exception {
        TestController.startHosts();
        TestController.startModule(TestController.AGENT_CONFIG);
        TestController.startModule(TestController.SERVER_CONFIG);
        b = WebSession.signOn();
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
        // the browser posts the page's form in UTF-8 (the pop-up's row and field marks)
        String body = f.submit("x_submit=yes").replace(URLEncoder.encode(ps.toString(), "ISO-8859-1"), URLEncoder.encode(ps.toString(), "UTF-8"));
        b.post("Createjavametrics", body);
        assertEquals(b.body, 302, b.status);
        String id = WebSession.queryOne("SELECT METRIC_ID FROM SI_METRICS_T WHERE METRIC_NAME = ?", name);

        String list = b.page("Managemetricstest");
        Matcher box = Pattern.compile("<td>" + name + "</td>.*?<input type=\"checkbox\" name=\"([^\"]*)\"", Pattern.DOTALL).matcher(list);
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

    static Metric executor() throws Exception {
        return MetricHelper.narrow(Controller.getDistributedComponent("Infolet Executor"));
    }

    /** The sample infolets: a single value, an array of arrays, an array of maps. */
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

        // a row count below zero is refused by the infolet, and the agent says so to the caller
        String refused = infolet("No departments", PopulateWithParams.class, "execute", "ARRAYARRAY", "1",
            in("num", NUMBER, "-1"), in("name", TEXT, "Sales"), in("depts", TEXT, "North"), out("name", TEXT), out("dept", TEXT));
        String message = runFails(refused);
        assertTrue(message, message.contains("Num :-1"));
    }
}
