/*
 * Sets up DashboardData's signed-on session and dashboard once, and every test shares them. Each
 * test drives the servlets through that session's page and post calls, then checks the HTML
 * returned, the 302 status and redirect location, or rows read with queryOne. Charts are checked
 * through the title attributes of their image maps. PNG output is fetched over a separate
 * HttpURLConnection that carries the session's JSESSIONID cookie. Several tests save lasting
 * changes: the second chart's statistics, an infolet relationship, new dashboards, a dashboard
 * view and slide shows. Tests that run afterwards see those rows.
 */
package com.fendatix.systemi.client.servlet.servant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendatix.systemi.client.servlet.WebSession;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Row 16, viewing a dashboard made of two infolets' results (DashboardData): its charts drawn on the
 * server with their image maps, a chart alone and in the infocenter's frame, the statistics and the
 * process capability of a chart, the related infolets (a searched list's links to them and to the edit
 * page keep the search), the filters of a chart and a view of the dashboard, the navigation pages (the list,
 * also from the menu of both page wrappers, the slide shows, the tree, the list for a WAP browser).
 */
public class DashboardviewTest {

	/**
	 * Signed-on session used by every test; set once in dashboard() and never replaced.
	 */
	static WebSession b;
	/**
	 * Id of DashboardData's dashboard; its charts sit at positions 0 (sales and costs) and 1
	 * (costs).
	 */
	static String id;

	/**
	 * Runs once for the class, so anything a test saves to the dashboard stays for the tests after
	 * it.
	 */
	@BeforeClass
	public static void dashboard() throws Exception {
		b = DashboardData.make();
		id = DashboardData.dashboard;
	}

	/**
	 * Fetches outside WebSession because the body is binary. It sends the session's cookie so the
	 * server serves the same signed-on user, and it checks the content type before decoding the
	 * bytes with ImageIO.
	 */
	static java.awt.image.BufferedImage image(String page) throws Exception {
		HttpURLConnection c = (HttpURLConnection)new URL(WebSession.portal(), page).openConnection();
		c.setRequestProperty("Cookie", "JSESSIONID=" + b.cookies.get("JSESSIONID"));
		assertEquals("image/png", c.getContentType());
		return ImageIO.read(new ByteArrayInputStream(c.getInputStream().readAllBytes()));
	}

	@Test
	public void chartsAreDrawnFromTheInfoletsResults() throws Exception {
		String view = b.page("Dashboardview?dashboardid=" + id);
		// Checks the heading, both charts' titles, map points from both charts and an image link
		// for each position.
		WebSession.contains(view, "<h2>Regions by region</h2>", "<b title=\"Sales and costs\">Sales and costs</b>", "<b title=\"Costs\">Costs</b>",
			"title=\"North: 120\"", "title=\"North: 70\"", "title=\"East: 150\"", "title=\"West: 40\"",
			"Dashboardservletchart?dashboardid=" + id + "&presentid=0", "Dashboardservletchart?dashboardid=" + id + "&presentid=1");
		// No size is given here, and the PNG comes back 375 pixels wide.
		java.awt.image.BufferedImage chart = image("Dashboardservletchart?dashboardid=" + id + "&presentid=0");
		assertEquals(375, chart.getWidth());
		// With detach=yes only the chart at position 1, the costs, is rendered.
		WebSession.contains(b.page("Dashboardview?dashboardid=" + id + "&presentid=1&detach=yes"), "<b title=\"Costs\">Costs</b>", "title=\"South: 60\"");
		// With type=image the requested size goes into the image tag and the map is drawn at that
		// size; East: 90 is a costs point.
		WebSession.contains(b.page("Dashboardchartoutput?dashboardid=" + id + "&presentid=0&height=150&width=400&type=image"), "width=\"400\" height=\"150\"",
			"title=\"East: 90\"");
		// drawn by the applet: the point labels' mark-up stays inside its data value
		WebSession.contains(b.page("Dashboardchartoutput?dashboardid=" + id + "&presentid=0&height=150&width=400&type=applet"),
			"<param name=\"data\" value=\"ARRAY '' 2 4 POINT-LABELS '<font face=&quot;Verdana&quot; size=&quot;1&quot; color=&quot;#000000&quot;>North</font>'",
			"SERIES-LABELS 'Sales' 'Costs' 0 1 2 3 120 80 150 95 70 60 90 40\">", "<param name=\"metricid2\"");
		// Pngimage draws at the width asked for, w=120.
		assertEquals(120, image("Pngimage?w=120&h=20&id=99").getWidth());
		// a dashboard of another user is not shown
		WebSession.contains(b.page("Dashboardview?dashboardid=999999"), "You have no access to this dashboard.");
	}

	@Test
	public void seriesOfTwoKindsAreNumberedOverTheChart() throws Exception {
		// A second dashboard whose chart mixes a line series with another kind; child is the main
		// dashboard, added below as its drill-down target.
		String mixed = DashboardData.dashboard(b, "Mixed", "Line"), child = id;
		String pid = WebSession.queryOne("SELECT PRESENTATION_ID FROM SI_DASHBOARD_PRESENTATIONS WHERE DASHBOARD_ID = ? AND PRESENTATION_POSITION = 0", mixed);
		b.page("Dashboardview?dashboardid=" + mixed);
		// The applet parameters number the metrics over the whole chart: sales is metricid1 and
		// costs is metricid2.
		WebSession.contains(b.page("Dashboardchartoutput?dashboardid=" + mixed + "&presentid=0&height=150&width=400&type=applet"),
			"<param name=\"metricid1\" value=\"" + DashboardData.sales + "\">", "<param name=\"metricid2\" value=\"" + DashboardData.costs + "\">");
		// a click on a point of the line (the second series) drills down with the costs' infolet
		b.page("Dashboarddashboard?dashboardid=" + mixed + "&presentid=0&pid=" + pid);
		// The association page offers each dashboard as a checkbox named select<n>; the one whose
		// value is the child dashboard is ticked.
		java.util.regex.Matcher box = java.util.regex.Pattern.compile("name=\"(select\\d+)\" value=\"" + child + "\"").matcher(b.body);
		assertTrue(box.find());
		b.post("Dashboarddashboard", b.form("Dashboarddashboard", box.group(1) + "=" + child, "submit=Add"));
		// The first %s is the point's value and the second is the metric id, which %2$s repeats in
		// the view name. For {"120", sales} this matches a North: 120 link to the child with
		// metricid=sales and FROM SI_<sales>_V).
		String view = b.page("Dashboardview?dashboardid=" + mixed), area = "title=\"North: %s\" href=\"Dashboardview\\?dashboardid=" + child + "&[^\"]*&metricid=%s&[^\"]*FROM SI_%2$s_V\\)";
		for (String[] point : new String[][] { { "120", DashboardData.sales }, { "70", DashboardData.costs } })
			assertTrue(view, java.util.regex.Pattern.compile(String.format(area, (Object[])point)).matcher(view).find());
		// a point's report gets the point's instance by the where clause that the chart gave the point, and by no other
		java.util.regex.Matcher where = java.util.regex.Pattern.compile("title=\"North: 120\" href=\"[^\"]*&whereclause=([^\"]*)\"").matcher(view);
		// Takes the where clause the chart attached to the sales point North: 120.
		assertTrue(view, where.find());
		String drill = "Dashboardassocdash?dashboardid=" + mixed + "&presentid=0&REPORT_ID=1&metricid=" + DashboardData.sales + "&pointindex=0&whereclause=";
		// The clause is encoded again before it is sent back as a parameter; it must yield a real
		// instance, INSTANCE_ID starting with 1 to 9.
		assertTrue(java.util.regex.Pattern.compile("INSTANCE_ID=[1-9]").matcher(b.page(drill + java.net.URLEncoder.encode(where.group(1), "ISO-8859-1"))).find());
		// A clause the chart never gave, 1 = 1, gives INSTANCE_ID=-1.
		WebSession.contains(b.page(drill + "1+%3D+1"), "INSTANCE_ID=-1&");
	}

	@Test
	public void statisticsOfAChartAreStoredAndDrawn() throws Exception {
		// Statistics form of the chart at position 1, whose presentation id is read from the
		// database.
		String form = "Dashboardstatistics?dashboardid=" + id + "&presentid=1&pid="
			+ WebSession.queryOne("SELECT PRESENTATION_ID FROM SI_DASHBOARD_PRESENTATIONS WHERE DASHBOARD_ID = ? AND PRESENTATION_POSITION = 1", id);
		String page = b.page(form);
		// Checkbox numbers differ by row, so the rows are found by their values: 1 for the
		// constant and 9 for the capability.
		java.util.regex.Matcher constant = java.util.regex.Pattern.compile("name=\"checkbox(\\d+)\" value=\"1\"").matcher(page);
		java.util.regex.Matcher capability = java.util.regex.Pattern.compile("name=\"checkbox(\\d+)\" value=\"9\"").matcher(page);
		assertTrue(constant.find() && capability.find());
		String c = constant.group(1), p = capability.group(1);
		// A constant that is no number is refused with a message and no redirect.
		b.post("Dashboardstatistics", b.form("Dashboardstatistics", "checkbox" + c + "=1", "constantvalue" + c + "=many", "constantlabel" + c + "=Target",
			"submit=Save"));
		WebSession.contains(b.body, "<b>The value of a constant must be a number.</b>");
		b.post("Dashboardstatistics", b.form("Dashboardstatistics", "checkbox" + c + "=1", "constantvalue" + c + "=75", "constantlabel" + c + "=Target",
			"submit=Save"));
		assertEquals(b.body, 302, b.status);
		// The constant 75 is drawn as its own series, so the map gains a point North: 75.
		WebSession.contains(b.page("Dashboardview?dashboardid=" + id), "title=\"North: 75\"");
		// a save that fails (a subgroup size of 2.5) says so and keeps the stored constant
		b.page(form);
		b.post("Dashboardstatistics", b.form("Dashboardstatistics", "-checkbox" + c, "checkbox" + p + "=9", "subgroupsize" + p + "=2.5", "lsl" + p + "=10",
			"usl" + p + "=120", "submit=Save"));
		// The refused subgroup size of 2.5 leaves the earlier constant in place, as the next view
		// shows.
		WebSession.contains(b.body, "<b>The statistics could not be saved.</b>");
		WebSession.contains(b.page("Dashboardview?dashboardid=" + id), "title=\"North: 75\"");
		b.page(form);
		b.post("Dashboardstatistics", b.form("Dashboardstatistics", "-checkbox" + c, "checkbox" + p + "=9", "subgroupsize" + p + "=2", "lsl" + p + "=10",
			"usl" + p + "=120", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		WebSession.contains(b.page("Dashboardview?dashboardid=" + id), "Dashboardproccapdetails?dashboardid=" + id + "&presentid=1");
		// Costs are 70, 60, 90 and 40, so their mean is 65. In subgroups of two the ranges 10 and
		// 50 average 30, and 30 / 1.128 gives a sigma near 26.6. Then min(120 − 65, 65 − 10) / (3
		// × 26.6) ≈ 0.6893.
		WebSession.contains(b.page("Dashboardproccapdetails?dashboardid=" + id + "&presentid=1"), "<td>Mean</td><td>65.0</td>", "<td>Cpk</td><td>0.6893</td>");
	}

	@Test
	public void relatedInfoletsFiltersAndViewsOfADashboard() throws Exception {
		b.page("Editmetricrelationships?x_metric_id=" + DashboardData.sales + "&x_metric_name=Region+sales&x_metric_type=1&x_metric_list_page=1");
		// Finds Region costs' checkbox on Region sales' relationships page to relate the two
		// infolets.
		java.util.regex.Matcher costs = java.util.regex.Pattern.compile("name=\"(CHECKNAME_A\\d+)\" value=\"([^\"]*)\" ></td><td>Region costs<").matcher(b.body);
		assertTrue(b.body, costs.find());
		b.post("Editmetricrelationships", b.form("Editmetricrelationships", costs.group(1) + "=" + costs.group(2), "SUBMIT_SOURCE=done", "submit=Done"));
		WebSession.contains(b.page("Dashnavig"), "Dashboardrelmetrics?dashboardid=" + id);
		// The related-infolets page lists the chart with both infolets, one per column.
		WebSession.contains(b.page("Dashboardrelmetrics?dashboardid=" + id + "&page=1"), "<td>Sales and costs</td><td>Region sales</td><td>Region costs</td>");
		// a searched list's Edit and Related infolets links, and their ways back, keep the search
		WebSession.contains(b.page("Dashnavig?SEARCH_NAME=Reg%25"), "Dashboardedit?dashboardid=" + id + "&page=1&SEARCH_NAME=Reg%25\">Edit",
			"Dashboardrelmetrics?dashboardid=" + id + "&parent=Dashnavig&page=1&SEARCH_NAME=Reg%25\">");
		b.page("Dashboardedit?dashboardid=" + id + "&page=1&SEARCH_NAME=Reg%25");
		// Cancel returns to the list with the page and the search, Reg%25 (Reg% encoded),
		// unchanged.
		b.post("Dashboardedit", b.form("Dashboardedit", "cancel=Cancel"));
		assertTrue(b.location, b.location.endsWith("Dashnavig?page=1&SEARCH_NAME=Reg%25"));
		WebSession.contains(b.page("Dashboardrelmetrics?dashboardid=" + id + "&parent=Dashnavig&page=1&SEARCH_NAME=Reg%25"), "Dashnavig?page=1&SEARCH_NAME=Reg%25\">Dashboards");

		String pid = WebSession.queryOne("SELECT PRESENTATION_ID FROM SI_DASHBOARD_PRESENTATIONS WHERE DASHBOARD_ID = ? AND PRESENTATION_POSITION = 0", id);
		b.page("Dashboardview?dashboardid=" + id);
		WebSession.contains(b.page("Dashboardfilter?dashboardid=" + id + "&presentid=0&presentation_id=" + pid), "<h3>Filters of the chart</h3>");
		// Ids of -1 open the filters for a new view of the whole dashboard rather than of one
		// chart.
		b.page("Filterdatadisplaydashview?initial=1&dashboardid=" + id + "&dash_view_id=-1&presentation_id=-1&presentid=-1");
		WebSession.contains(b.body, "formaction=\"Filterdatadisplaydashview?target_panel=xaxis&xlabelpos=0\"");
		b.post("Filterdatadisplaydashview?savetodb=1&target_panel=parentwindow", b.form("Filterdatadisplaydashview", "dashviewname=East only", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		assertTrue(b.location, b.location.contains("Submitdashview?"));
		String view = WebSession.queryOne("SELECT DASHBOARD_VIEW_ID FROM SI_DASHBOARD_VIEWS WHERE DASHBOARD_VIEW_NAME = 'East only'");
		// The redirect's page carries the id the new view was stored under.
		WebSession.contains(b.page(b.location), "dash_view_id=" + view);
	}

	@Test
	public void navigationPagesListTheDashboards() throws Exception {
		// A second dashboard, so each list must show both.
		String other = DashboardData.dashboard(b, "Regions again");
		for (String page : new String[] { "Managetasks", "Setupoutofoffice?Userid=" + ManageusersTest.userId("SYSTEMI") }) {
			// Keeps only the href of the Dashboards menu link; (?s) lets the pattern cross lines
			// in the wrapper's markup.
			String menu = b.page(page).replaceAll("(?s).*?<a href=\"([^\"]*)\">Dashboards</a>.*", "$1");
			WebSession.contains(b.page(menu), "Dashboardview?dashboardid=" + id + "\">Regions", "Dashboardview?dashboardid=" + other + "\">Regions again");
		}
		// The WAP list's links carry wap_session in the query.
		WebSession.contains(b.page("Dashboardlist"), "Dashboardview?dashboardid=" + id + "&amp;wap_session=", ">Regions again</a>");
		b.page("Dashboardrollingedit?pagef=1");
		// An empty slide show name is refused.
		b.post("Dashboardrollingedit", b.form("Dashboardrollingedit", "rollname=", "submit=Save"));
		WebSession.contains(b.body, "<b>Enter a name for the slide show.</b>");
		for (String name : new String[] { "Morning", "Evening" }) {
			b.page("Dashboardrollingedit?pagef=1");
			b.post("Dashboardrollingedit", b.form("Dashboardrollingedit", "rollname=" + name, "description=The " + name.toLowerCase() + " show", "submit=Save"));
			assertEquals(b.body, 302, b.status);
		}
		// Both shows are listed, and "no dashboards" shows because none were added to them.
		WebSession.contains(b.page("Dashnavigrolling"), ">Morning</a>", ">Evening</a>", "no dashboards");
	}

	/** A dashboard's name with an ampersand is shown as typed in the list for a WAP browser. */
	@Test
	public void theWapListShowsAnAmpersandInAName() throws Exception {
		b.page("Dashboardedit?page=1&SEARCH_NAME=");
		b.post("Dashboardedit", b.form("Dashboardedit", "dashboardname=R & D", "dashboardtitle=R & D", "gridsize=2", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		// The ampersand is escaped as &amp; in the markup, so the browser shows R & D.
		WebSession.contains(b.page("Dashboardlist"), ">R &amp; D</a>");
	}
}
