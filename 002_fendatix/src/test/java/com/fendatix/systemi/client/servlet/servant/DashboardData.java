package com.fendatix.systemi.client.servlet.servant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.fendatix.systemi.client.servlet.WebSession;
import com.fendatix.systemi.server.common.TestController;
import com.fendatix.systemi.server.metric.InfoletRunsTest;

import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Test support of rows 14-19 (infocenters and dashboards), made once per JVM as a user makes it:
 * the server's hosts, the agent and the server beside the portal (unless they run already), an
 * application on this database holding the sales and the costs of four regions, two SQL infolets
 * on it (made in the infolet pages, scheduled once and run by the agent), server charts in the
 * user's profile, and the dashboard "Regions" (one row of two charts: sales and costs as bars,
 * costs as a line) made in the dashboard pages.
 */
final class DashboardData {

	static WebSession b;
	static String sales, costs, dashboard;

	static synchronized WebSession make() throws Exception {
		if (b != null)
			return b;
		TestController.startHosts();
		if (!listening(9970)) {
			TestController.startModule(TestController.AGENT_CONFIG);
			TestController.startModule(TestController.SERVER_CONFIG);
		}
		WebSession s = WebSession.signOn();
		String app = InfoletRunsTest.application(s, "Regions application");
		try (Connection c = DriverManager.getConnection(TestController.DBURL, "sa", "")) {
			c.createStatement().executeUpdate("CREATE TABLE REGION_SALES (REGION VARCHAR2(20), AMOUNT NUMBER(10))");
			c.createStatement().executeUpdate("INSERT INTO REGION_SALES VALUES ('North', 120), ('South', 80), ('East', 150), ('West', 95)");
			c.createStatement().executeUpdate("CREATE TABLE REGION_COSTS (REGION VARCHAR2(20), COST NUMBER(10))");
			c.createStatement().executeUpdate("INSERT INTO REGION_COSTS VALUES ('North', 70), ('South', 60), ('East', 90), ('West', 40)");
		}
		sales = InfoletRunsTest.infolet(s, "Region sales", app, "select region, amount from region_sales", "2");
		costs = InfoletRunsTest.infolet(s, "Region costs", app, "select region, cost from region_costs", "2");
		once(s, sales, 5);
		once(s, costs, 6);
		for (String id : new String[] { sales, costs })
			for (int i = 0; i < 300 && WebSession.queryOne("SELECT COUNT(*) FROM SI_" + id + "_T").equals("0"); i++)
				Thread.sleep(200);
		assertEquals("4", WebSession.queryOne("SELECT COUNT(*) FROM SI_" + costs + "_T"));

		profile(s, "server_chart=Y");
		dashboard = dashboard(s, "Regions");
		b = s;
		return b;
	}

	/** Changes the signed-on user's own profile (Editprofile) and signs on again. */
	static WebSession profile(WebSession s, String... changes) throws Exception {
		s.page("Editprofile");
		String[] all = new String[changes.length + 2];
		System.arraycopy(changes, 0, all, 0, changes.length);
		all[changes.length] = "EmailAddress=systemi@example.org";
		all[changes.length + 1] = "submit=Save";
		s.post("Editprofile", s.form("Editprofile", all));
		assertEquals(s.body, 302, s.status);
		WebSession again = WebSession.signOn();
		s.cookies.clear();
		s.cookies.putAll(again.cookies);
		return s;
	}

	/**
	 * A dashboard of one row of two charts: sales and costs by region as bars, costs as a line;
	 * made on the dashboard, chart and column pages. Gives its id.
	 */
	static String dashboard(WebSession s, String name) throws Exception {
		return dashboard(s, name, "Bar");
	}

	/** The same with the costs of the first chart drawn as the given kind (Bar, Line). */
	static String dashboard(WebSession s, String name, String costsKind) throws Exception {
		s.page("Dashboardedit?page=1&SEARCH_NAME=");
		s.post("Dashboardedit", s.form("Dashboardedit", "dashboardname=" + name, "dashboardtitle=" + name + " by region", "gridsize=2",
			"submit=Save"));
		assertEquals(s.body, 302, s.status);
		String id = WebSession.queryOne("SELECT MAX(DASHBOARD_ID) FROM SI_DASHBOARDS_T WHERE DASHBOARD_NAME = ?", name);
		String layout = s.page("Dashboardlayout?dashboardid=" + id);
		for (int pos = 0; pos < 2; pos++) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("presentid=" + pos + "&pid=(\\d+)").matcher(layout);
			m.find();
			String pid = m.group(1), cols = "Dashboardaddcolumn?dashboardid=" + id + "&presentid=" + pos + "&pid=" + pid;
			s.page(cols + "&initial=initial&hasmetric=false&metrictype=all");
			String page = s.page(cols + "&presentationid=" + pid + "&hasmetric=false&metrictype=all&search2=Region%25");
			String[] ticks = pos == 0
				? new String[] { tick(page, "x", sales, 1), tick(page, "y1", sales, 2), "charttype_" + num(page, sales, 2) + "=Bar",
					"colname" + num(page, sales, 2) + "=Sales", tick(page, "x", costs, 1), tick(page, "y1", costs, 2),
					"charttype_" + num(page, costs, 2) + "=" + costsKind, "colname" + num(page, costs, 2) + "=Costs", "submit=Save" }
				: new String[] { tick(page, "x", costs, 1), tick(page, "y1", costs, 2), "charttype_" + num(page, costs, 2) + "=Line",
					"colname" + num(page, costs, 2) + "=Costs", "submit=Save" };
			s.post("Dashboardaddcolumn", s.form("Dashboardaddcolumn", ticks));
			assertEquals(s.body, 302, s.status);
		}
		s.page("Dashboardlayout?dashboardid=" + id);
		s.post("Dashboardlayout", s.form("Dashboardlayout", "presentname0=Sales and costs", "CHART_DESCRIPTION0=By region",
			"charttype0=BAR", "presentname1=Costs", "CHART_DESCRIPTION1=Costs by region", "charttype1=PLOT", "submit=Save"));
		assertEquals(s.body, 302, s.status);
		assertNotNull(id);
		return id;
	}

	/** The number of the row of the infolet's column on the columns page. */
	static String num(String page, String metric, int seq) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"columninfo_(\\d+)\" value=\"" + metric + "\\." + seq + "\\.").matcher(page);
		m.find();
		return m.group(1);
	}

	/** The tick of the infolet's column for an axis (x, y1, y2, tooltip) on the columns page. */
	static String tick(String page, String axis, String metric, int seq) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"checkbox_" + axis + "_" + num(page, metric, seq) + "\" value=\"([^\"]*)\"").matcher(page);
		m.find();
		return "checkbox_" + axis + "_" + num(page, metric, seq) + "=" + m.group(1);
	}

	/** Schedules the infolet once, some seconds ahead (GMT), on its schedule page. */
	static void once(WebSession s, String id, int seconds) throws Exception {
		Calendar at = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		at.add(Calendar.SECOND, seconds);
		int hour = at.get(Calendar.HOUR);
		s.page("Createmetricschedule?Metric_id=" + id + "&flag=metric");
		s.post("Createmetricschedule", s.form("Createmetricschedule", "radiobutton=6", "CDTMONTH=" + (at.get(Calendar.MONTH) + 1),
			"CDTDAY=" + at.get(Calendar.DAY_OF_MONTH), "CDTYEAR=" + at.get(Calendar.YEAR), ".CDTHOURS=" + String.format("%02d", hour == 0 ? 12 : hour),
			".CDTMINUTES=" + String.format("%02d", at.get(Calendar.MINUTE)), ".CDTSECONDS=" + String.format("%02d", at.get(Calendar.SECOND)),
			".CDTAM=" + (at.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM"), "timeZone=1", "submit=Save"));
		assertEquals(s.body, 302, s.status);
	}

	static boolean listening(int port) {
		try (Socket s = new Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
