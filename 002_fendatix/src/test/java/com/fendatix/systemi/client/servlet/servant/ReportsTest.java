package com.fendatix.systemi.client.servlet.servant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fendatix.systemi.client.servlet.WebSession;
import com.fendatix.systemi.server.common.TestController;
import com.fendatix.systemi.server.metric.InfoletRunsTest;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Row 20, browse and run reports, with the agent module beside the portal: the infolets are made
 * on the infolet pages (SQL validated by the agent on the type page, made ready), the reports in
 * the wizard, and each run of an on-demand report runs its infolet through the agent.
 */
public class ReportsTest {

	static WebSession b;
	static String app;

	/** The hosts, the agent module, the portal session, a table and an application on it (once). */
	@BeforeClass
	public static synchronized void modules() throws Exception {
		if (b != null)
			return;
		TestController.startHosts();
		TestController.startModule(TestController.AGENT_CONFIG);
		b = WebSession.signOn();
		sql("CREATE TABLE WEBG_STOCK (ITEM VARCHAR2(20), QUANTITY NUMBER(9))");
		sql("INSERT INTO WEBG_STOCK VALUES ('Bolt', 40)");
		sql("INSERT INTO WEBG_STOCK VALUES ('Nut', 25)");
		app = InfoletRunsTest.application(b, "Stock room");
	}

	static void sql(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(TestController.DBURL, "sa", "")) {
			c.createStatement().executeUpdate(sql);
		}
	}

	/**
	 * An on-demand SQL infolet on the application, with its parameters (the string the parameters
	 * pop-up hands back, or ""): stored by its type and details pages, validated and its columns
	 * read on the type page, made ready on the infolet list; gives its id.
	 */
	public static String infolet(WebSession b, String name, String app, String sql, String params) throws Exception {
		b.page("Createmetrics?x_flag=initial");
		b.post("Createmetrics", b.form("Createmetrics", "x_metric_type=1", "x_metric_name=" + name, "submit=Save"));
		assertEquals(b.body, 302, b.status);
		b.page(b.location);
		// the parameters pop-up's string goes as the browser sends it (iso-8859-1, the page's charset)
		b.post("Createsqlmetrics", b.form("Createsqlmetrics", "x_application=" + app, "x_mode=1", "x_arch_interval=5", "x_expression=" + sql,
			"x_param_flag=" + (params.length() > 0 ? "Y" : "N"), "x_param_string_changeflag=yes", "-x_param_string", "x_submit=yes")
			+ "&x_param_string=" + URLEncoder.encode(params, "ISO-8859-1"));
		assertEquals(b.body, 302, b.status);
		String id = WebSession.queryOne("SELECT METRIC_ID FROM SI_METRICS_T WHERE METRIC_NAME = ?", name);
		// the type page validates the SQL through the agent and reads its columns; the validation
		// pop-up marks it validated
		b.page("Editmetrictypes?x_metric_type=1&x_metric_name=" + URLEncoder.encode(name, "ISO-8859-1") + "&x_metric_id=" + id
			+ "&x_metric_list_page=1");
		b.post("Editmetrictypes", b.form("Editmetrictypes", "x_validate_flag=Y", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		String list = b.page("Managemetricstest");
		Matcher box = Pattern.compile("name=\"(checkname\\d+)\" value=\"" + id + "\"").matcher(list);
		assertTrue(list, box.find());
		b.post("Managemetricstest", b.form("Managemetricstest", box.group(1) + "=" + id, "submit=Make ready"));
		assertEquals("Y", WebSession.queryOne("SELECT METRIC_READY_FLAG FROM SI_METRICS_T WHERE METRIC_ID = ?", id));
		return id;
	}

	/**
	 * A tabular report of the infolet (picked in the infolet pop-up) with the given columns, made in
	 * the wizard's title and columns pages; gives its id.
	 */
	public static String report(WebSession b, String name, String metric, String... columns) throws Exception {
		b.page("Reportswizardtitle?REPORT_ID=-1&cache_wiz=no&page=1&SEARCH_NAME=");
		String metricId = WebSession.queryOne("SELECT METRIC_ID FROM SI_METRICS_T WHERE METRIC_NAME = ?", metric);
		WebSession.contains(b.page("Reportsgetmetricpopup?source=report"), "METRIC_ID.value = '" + metricId + "'");
		b.page("Reportswizardtitle?REPORT_ID=-1&page=1&SEARCH_NAME=");
		b.post("Reportswizardtitle", b.form("Reportswizardtitle", "REPORT_NAME=" + name, "REPORT_TITLE=" + name, "METRIC_NAME=" + metric,
			"METRIC_ID=" + metricId, "button=NEXT"));
		assertEquals(b.body, 302, b.status);
		b.page(b.location);
		String[] fields = new String[columns.length + 2];
		fields[0] = "-REPORT_COLUMNS";
		for (int i = 0; i < columns.length; i++)
			fields[i + 1] = "REPORT_COLUMNS+=" + columns[i];
		fields[columns.length + 1] = "button=SAVE";
		b.post("Reportswizardcolumns", b.form("Reportswizardcolumns", fields));
		assertEquals(b.body, 302, b.status);
		return WebSession.queryOne("SELECT REPORT_ID FROM SI_REPORTS_T WHERE REPORT_NAME = ?", name);
	}

	/**
	 * A report of the infolet's text columns, each with the display format picked in the text format
	 * pop-up (its index, e.g. 6 Download Document) and its link label on the wizard's headers page;
	 * gives the page of its run.
	 */
	static String formatted(String name, String sql, String... formatsAndLabels) throws Exception {
		String metricId = infolet(b, name, app, sql, "");
		b.page("Reportswizardtitle?REPORT_ID=-1&cache_wiz=no&page=1&SEARCH_NAME=");
		b.post("Reportswizardtitle", b.form("Reportswizardtitle", "REPORT_NAME=" + name, "REPORT_TITLE=" + name, "METRIC_NAME=" + name,
			"METRIC_ID=" + metricId, "button=NEXT"));
		b.page(b.location);
		String[] columns = new String[formatsAndLabels.length / 2 + 2];
		String[] headers = new String[formatsAndLabels.length + 3];
		columns[0] = "-REPORT_COLUMNS";
		headers[0] = "-DISPLAY_CODE";
		headers[1] = "-URL_LABEL";
		for (int i = 0; i < formatsAndLabels.length; i++) {
			columns[i / 2 + 1] = "REPORT_COLUMNS+=" + (i / 2 + 1);
			headers[i + 2] = (i % 2 == 0 ? "DISPLAY_CODE+=" : "URL_LABEL+=") + formatsAndLabels[i];
		}
		columns[columns.length - 1] = "button=NEXT";
		headers[headers.length - 1] = "button=SAVE";
		b.post("Reportswizardcolumns", b.form("Reportswizardcolumns", columns));
		assertEquals(b.body, 302, b.status);
		b.page("Reportswizardheaders?REPORT_ID=-1&page=1&SEARCH_NAME=");
		b.post("Reportswizardheaders", b.form("Reportswizardheaders", headers));
		assertEquals(b.body, 302, b.status);
		return b.page("Reportsstart?REPORT_ID=" + WebSession.queryOne("SELECT REPORT_ID FROM SI_REPORTS_T WHERE REPORT_NAME = ?", name));
	}

	static String instance(String body) {
		Matcher m = Pattern.compile("INSTANCE_ID\" value=\"(\\d+)\"").matcher(body);
		assertTrue(body, m.find());
		return m.group(1);
	}

	@Test(timeout = 180000)
	public void reportsAreListedSearchedRunAndDeleted() throws Exception {
		String stock = infolet(b, "Stock", app, "select item, quantity from webg_stock", "");
		String counts = report(b, "Stock counts", "Stock", "1", "2");
		String items = report(b, "Stock items", "Stock", "1");

		String list = b.page("Reports");
		WebSession.contains(list, "Reportsstart?REPORT_ID=" + counts + "\" target=\"report" + counts + "\">Stock counts</a>",
			"Reportsstart?REPORT_ID=" + items + "\" target=\"report" + items + "\">Stock items</a>");
		String found = b.page("Reports?SEARCH_NAME=Stock+items");
		assertTrue(found, found.contains(">Stock items</a>") && !found.contains(">Stock counts</a>"));

		// each run of the on-demand report runs its infolet
		WebSession.contains(b.page("Reportsstart?REPORT_ID=" + counts), "<h2>Stock counts</h2>", "<td align=\"left\">Bolt</td><td align=\"right\">40</td>",
			"<td align=\"left\">Nut</td><td align=\"right\">25</td>", "Rows 1 to 2 of 2");
		WebSession.contains(b.page("Reportsstart?REPORT_ID=" + items), "<tr><td align=\"left\">Bolt</td></tr>");
		assertEquals("2", WebSession.queryOne("SELECT COUNT(DISTINCT INSTANCE_ID) FROM SI_" + stock + "_V"));

		// a search condition on the report's rows; a wrong one is refused
		String bolts = b.page("Reportsstart?REPORT_ID=" + counts + "&POPUP_FOR_BLANK_PARAMS=false&SEARCH_COND=ITEM+like+%27B%25%27");
		assertTrue(bolts, bolts.contains(">Bolt<") && !bolts.contains(">Nut<"));
		WebSession.contains(b.page("Reportsearchpopup?REPORT_ID=" + counts + "&METRIC_ID=" + stock), ">ITEM</a>", ">QUANTITY</a>");
		WebSession.contains(b.page("Reportsstart?REPORT_ID=" + counts + "&SEARCH_COND=COLOUR+%3D+1"), "The search condition is not valid.");
		WebSession.contains(b.page("Reportsstart?REPORT_ID=" + counts + "&SEARCH_COND=ITEM+like+%27B%25%27%29+OR+%28ITEM+%3D+%27Nut%27"),
			"The search condition is not valid.");

		// a report of another user is refused
		WebSession.contains(b.page("Reportsstart?REPORT_ID=999999"), "You may not run this report.");

		// the ticked report is deleted
		b.page("Reports");
		Matcher box = Pattern.compile("name=\"(checkname\\d+)\" value=\"" + items + "\"").matcher(b.body);
		assertTrue(box.find());
		b.post("Reports", b.form("Reports", box.group(1) + "=" + items, "submit=Delete"));
		assertEquals(b.body, 200, b.status);
		WebSession.contains(b.body, "The reports were deleted.");
		assertFalse(b.body.contains(">Stock items</a>"));
		assertEquals("0", WebSession.queryOne("SELECT COUNT(*) FROM SI_REPORTS_T WHERE REPORT_ID = ?", items));
	}

	@Test(timeout = 180000)
	public void documentAndImageLinksHandTheStoredValueToTheirScript() throws Exception {
		// a stored value ('<document>',<type>) whose file name has an apostrophe
		String page = formatted("Drawings", "select '''O''Brien.pdf'',1' doc, '''O''Brien.pdf'',1' img from dual", "6", "Drawing", "8", "");
		WebSession.contains(page, "<A href=\"javascript:getDocument(&#39;O\\&#39;Brien.pdf&#39;,&#39;1&#39;)\">Drawing</A>",
			"<A href=\"javascript:viewImage(&#39;O\\&#39;Brien.pdf&#39;,&#39;1&#39;)\"><img src=\"");
	}

	@Test(timeout = 180000)
	public void showDocumentLinkHandsTheStoredValueToItsScript() throws Exception {
		String page = formatted("Manuals", "select '1,2,O''Brien.pdf' doc from dual", "7", "Manual & notes");
		WebSession.contains(page, "<A href=\"javascript:showDocument(&#39;1,2,O\\&#39;Brien.pdf&#39;, -1)\">Manual &amp; notes</A>");
	}

	@Test(timeout = 180000)
	public void parametersAreAskedBeforeTheRun() throws Exception {
		String names = infolet(b, "Stock names", app, "select item from webg_stock", "");
		String stock = infolet(b, "Stock of an item", app, "select item, quantity from webg_stock where item = :1",
			"1\u00a31\u00a3Bolt\u00a31\u00a3Stock names\u00a3ITEM\u00a3ITEM\u00a32\u00a3Item\u00a3Y\u00a2");
		String id = report(b, "Stock of an item", "Stock of an item", "1", "2");

		String popup = b.page("Reportsstart?REPORT_ID=" + id);
		WebSession.contains(popup, "<form method=\"post\" action=\"Reportsstart\"", "Item *", "name=\"DEFAULT_VALUE\" value=\"Bolt\"",
			"Reportsparamdefaultpopup?PARAMETER_NAME=1&SOURCE_METRIC_ID=" + names);
		// the values pop-up offers what the source infolet gives
		Matcher values = Pattern.compile("href=\"(Reportsparamdefaultpopup[^\"]*)\"").matcher(popup);
		assertTrue(values.find());
		WebSession.contains(b.page(values.group(1)), "name=\"paramSel\" value=\"Bolt\"", "name=\"paramSel\" value=\"Nut\"");

		b.page("Reportsstart?REPORT_ID=" + id);
		b.post("Reportsstart", b.form("Reportsstart", "DEFAULT_VALUE="));
		assertEquals(200, b.status);
		WebSession.contains(b.body, "Enter the parameters marked *.", "name=\"DEFAULT_VALUE\" value=\"\"");

		b.post("Reportsstart", b.form("Reportsstart", "DEFAULT_VALUE=Nut"));
		assertTrue(b.body, b.body.contains("<td align=\"left\">Nut</td>") && !b.body.contains(">Bolt<"));
		assertNotNull(WebSession.queryOne("SELECT INSTANCE_ID FROM SI_" + stock + "_V WHERE ITEM = 'Nut'"));
	}

	@Test(timeout = 180000)
	public void historyIsShownAndComparedWithTheCurrentResults() throws Exception {
		String stock = infolet(b, "Stock history", app, "select item, quantity from webg_stock", "");
		String id = report(b, "Stock history", "Stock history", "1", "2");
		String first = instance(b.page("Reportsstart?REPORT_ID=" + id));
		java.sql.Timestamp done = java.sql.Timestamp.valueOf(WebSession.queryOne("SELECT MAX(METRIC_COMPLETED_DATE) FROM SI_" + stock + "_V"));
		Thread.sleep(1100);
		sql("INSERT INTO WEBG_STOCK VALUES ('Washer', 300)");
		String page = b.page("Reportsstart?REPORT_ID=" + id);
		String second = instance(page);
		WebSession.contains(page, ">Washer<", "name=\"HIST_MONTH\"", "action=\"Reportshistory\"");
		sql("DELETE FROM WEBG_STOCK WHERE ITEM = 'Washer'");

		java.util.Calendar c = java.util.Calendar.getInstance();
		c.setTime(done);
		String date = "&HIST_MONTH=" + (c.get(java.util.Calendar.MONTH) + 1) + "&HIST_DAY=" + c.get(java.util.Calendar.DAY_OF_MONTH) + "&HIST_YEAR="
			+ c.get(java.util.Calendar.YEAR) + "&HIST_HOUR=" + (c.get(java.util.Calendar.HOUR) == 0 ? 12 : c.get(java.util.Calendar.HOUR))
			+ "&HIST_MINUTE=" + c.get(java.util.Calendar.MINUTE) + "&HIST_SECOND=" + c.get(java.util.Calendar.SECOND) + "&HIST_AMPM="
			+ (c.get(java.util.Calendar.AM_PM) == java.util.Calendar.AM ? "AM" : "PM");
		String ids = "REPORT_ID=" + id + "&METRIC_ID=" + stock + "&DATE_CODE=&PARAMETERS_FOR_REQ=";
		b.get("Reportshistory?" + ids + "&INSTANCE_ID=" + second + date);
		assertEquals(b.body, 302, b.status);
		assertTrue(b.location, b.location.contains("INSTANCE_ID=" + first + "&"));
		String history = b.page(b.location);
		assertTrue(history, history.contains(">Bolt<") && !history.contains(">Washer<"));

		// compared with the history, the current results show what differs
		b.get("Reportscompare?" + ids + "&INSTANCE_ID=" + second + date);
		assertEquals(b.body, 302, b.status);
		assertTrue(b.location, b.location.contains("INSTANCE_ID=" + second + "&INSTANCE_ID_2=" + first + "&") && b.location.contains("REP_MODE=MODE_COMPARE"));
		String compare = b.page(b.location);
		assertTrue(compare, compare.contains(">Washer<") && !compare.contains(">Bolt<"));

		// a date before any result, and no date, are refused
		WebSession.contains(b.page("Reportshistory?" + ids + date.replace("&HIST_YEAR=" + c.get(java.util.Calendar.YEAR), "&HIST_YEAR=2001")),
			"No results of the infolet up to 2001");
		WebSession.contains(b.page("Reportscompare?" + ids + "&INSTANCE_ID=" + second), "Enter a valid date to compare with");

		// the current results, and a chart point (the first run after the chart's starting one)
		b.get("Reportscurrent?" + ids);
		assertEquals(b.body, 302, b.status);
		assertTrue(b.location, b.location.contains("Reportsstart?REPORT_ID=" + id + "&METRIC_ID=" + stock + "&"));
		b.get("Reportschartlink?REPORT_ID=" + id + "&METRIC_ID=" + stock + "&STARTING_INSTANCE_ID=" + first + "&OFFSET_INSTANCE_ID=1&metricid=" + stock);
		assertEquals(b.body, 302, b.status);
		assertTrue(b.location, b.location.contains("INSTANCE_ID=" + second + "&"));
		WebSession.contains(b.page("Reportschartlink?REPORT_ID=" + id + "&METRIC_ID=" + stock),
			"The chart point does not name a report and an instance of its infolet.");
	}

	@Test(timeout = 180000)
	public void pushFormsShowReports() throws Exception {
		infolet(b, "Pushed stock", app, "select item, quantity from webg_stock where item = :1", "1\u00a31\u00a3Bolt\u00a31\u00a3#*\u00a3#*\u00a3#*\u00a31\u00a3Item\u00a3Y\u00a2");
		String id = report(b, "Pushed stock", "Pushed stock", "1", "2");
		String metric = WebSession.queryOne("SELECT METRIC_ID FROM SI_REPORTS_T WHERE REPORT_ID = ?", id);

		// in a pop-up, with the form's value for the parameter of sequence 1
		b.get("Pushreportpopup?REPORT_ID=" + id + "&METRIC_ID=" + metric + "&pN=1&pS0=1&pV0=Nut");
		assertEquals(b.body, 302, b.status);
		String popup = b.page(b.location);
		assertTrue(popup, popup.contains(">Nut<") && !popup.contains(">Bolt<"));
		// the form's value for it sent after a value of another sequence
		b.get("Pushreportpopup?REPORT_ID=" + id + "&METRIC_ID=" + metric + "&pN=2&pS0=2&pV0=Bolt&pS1=1&pV1=Nut");
		popup = b.page(b.location);
		assertTrue(popup, popup.contains(">Nut<") && !popup.contains(">Bolt<"));
		// inside the form's page
		String inline = b.page("Pushreportinline?REPORT_ID=" + id + "&METRIC_ID=" + metric + "&pN=1&pS0=1&pV0=Bolt");
		assertTrue(inline, inline.contains("<h2>Pushed stock</h2>") && inline.contains(">Bolt<") && !inline.contains(">Nut<"));
		// without the form's value the parameter is asked for
		b.get("Pushreportpopup?REPORT_ID=" + id + "&METRIC_ID=" + metric + "&pN=0");
		WebSession.contains(b.page(b.location), "name=\"DEFAULT_VALUE\"", "Item *");
	}

	@Test(timeout = 180000)
	public void namedParameterReachesTheRunItsFiltersAndSearch() throws Exception {
		infolet(b, "Stock by name", app, "select item, quantity from webg_stock where item = :ITEM_NAME",
			"ITEM_NAME\u00a31\u00a3Bolt\u00a31\u00a3#*\u00a3#*\u00a3#*\u00a31\u00a3Item\u00a3Y\u00a2");
		String id = report(b, "Stock by name", "Stock by name", "1", "2");
		b.page("Reportsstart?REPORT_ID=" + id);
		b.post("Reportsstart", b.form("Reportsstart", "DEFAULT_VALUE=Nut"));
		String run = b.body;
		assertTrue(run, run.contains("<td align=\"left\">Nut</td>") && !run.contains(">Bolt<"));

		// the run's filters in their pop-up
		Matcher filters = Pattern.compile("href=\"(Reportsfilterindicator\\?session_id=\\d+)\"").matcher(run);
		assertTrue(run, filters.find());
		WebSession.contains(b.page(filters.group(1)), "<h3>Stock by name ", "<td>INFOLET PARAMETER</td>");

		// the search pop-up leads back to the run (posted, so its address has no query) with the condition
		Matcher search = Pattern.compile("href=\"(Reportsearchpopup[^\"]*)\"").matcher(run);
		assertTrue(run, search.find());
		Matcher back = Pattern.compile("report \\+= '\\?([^']*)'").matcher(b.page(search.group(1)));
		assertTrue(b.body, back.find());
		WebSession.contains(b.page("Reportsstart?" + back.group(1) + "&SEARCH_COND=QUANTITY+%3E+30"), "The report has no rows.");
		WebSession.contains(b.page("Reportsstart?" + back.group(1) + "&SEARCH_COND=QUANTITY+%3C+30"), "<td align=\"left\">Nut</td>");
		WebSession.contains(b.page("Reportsstart?" + back.group(1) + "&SEARCH_COND=COLOUR+%3D+1"), "The search condition is not valid.");
	}
}
