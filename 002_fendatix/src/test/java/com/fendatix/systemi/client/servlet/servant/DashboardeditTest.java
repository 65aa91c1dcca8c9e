/*
 * Drives the portal's dashboard pages as a signed-on user, on top of DashboardData's infolets, and
 * checks both the returned HTML and the database rows left behind. The shared session b comes from
 * DashboardData.make. The class setup first sets the axes of both infolets' columns, which board
 * needs so that the infolet pop-up offers the columns with their axis names. board and areaBoard
 * build the dashboards that several tests use as drill-down targets. Each form post expects a 302
 * redirect, and new ids are read back from the database by name, so each test uses names of its
 * own.
 */
package com.fendatix.systemi.client.servlet.servant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendatix.systemi.client.servlet.WebSession;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Row 17, building dashboards on the infolets of DashboardData: a dashboard made (an empty title
 * refused), its chart named (an empty name refused) and filled with an infolet's columns, a Y-axis
 * column that holds no numbers refused; a chart drilling down to a report and to a dashboard, the
 * drill-down page of a point, the columns that could give a drill-down's parameters; a shared
 * dashboard taken by another user; a dashboard asking for the parameters of its filters.
 */
public class DashboardeditTest {

	/**
	 * Made once per JVM by DashboardData.make and shared by every test here and in
	 * DashboardoutputTest.
	 */
	static WebSession b;

	@BeforeClass
	public static void dashboard() throws Exception {
		b = DashboardData.make();
		// the axes of the infolets' columns, set on their columns pages
		for (String id : new String[] { DashboardData.sales, DashboardData.costs }) {
			// x_incr_flag=N opens the columns page of the whole infolet; column 1 (REGION) is
			// given axis number 1 and column 2 (AMOUNT or COST) axis number 2.
			b.page("Managemetriccolumns?x_metric_id=" + id + "&x_incr_flag=N");
			b.post("Managemetriccolumns", b.form("Managemetriccolumns", "x_axis_number1=1", "x_axis_number2=2", "submit=Save"));
			assertEquals(b.body, 302, b.status);
		}
	}

	/** A dashboard of one chart holding the costs infolet's columns (added in the infolet pop-up); gives its id. */
	static String board(WebSession s, String name, boolean shared) throws Exception {
		s.page("Dashboardedit?page=1&SEARCH_NAME=");
		// gridsize=1 gives a single chart position, 0. The shared flag chooses between
		// dashboardshare=1 and the form helper's -dashboardshare entry.
		s.post("Dashboardedit", s.form("Dashboardedit", "dashboardname=" + name, "dashboardtitle=" + name + " by region", "gridsize=1",
			shared ? "dashboardshare=1" : "-dashboardshare", "submit=Save"));
		assertEquals(s.body, 302, s.status);
		// MAX picks the newest dashboard if the name occurs more than once.
		String id = WebSession.queryOne("SELECT MAX(DASHBOARD_ID) FROM SI_DASHBOARDS_T WHERE DASHBOARD_NAME = ?", name);
		String costs = DashboardData.costs;
		// The pop-up must list REGION as X axis and COST as Y axis, as set by the class setup;
		// their option values are posted unchanged below.
		WebSession.contains(s.page("Dashboardmetric?dashboardid=" + id + "&presentid=0"), "<option value=\"1." + costs + ".1.1\">Region costs.REGION.X-Axis</option>",
			"<option value=\"2." + costs + ".2.3\">Region costs.COST.Y-Axis</option>");
		// Both options are chosen; the second is passed as selmetric+= so that selmetric carries
		// two values.
		s.post("Dashboardmetric", s.form("Dashboardmetric", "selmetric=1." + costs + ".1.1", "selmetric+=2." + costs + ".2.3", "submit=Add"));
		assertEquals(s.body, 302, s.status);
		// After the columns are added, the page redirects to Saacsm for the same dashboard.
		assertTrue(s.location, s.location.contains("Saacsm?dashboardid=" + id));
		s.page("Dashboardlayout?dashboardid=" + id);
		// The chart must be named before it is saved; aDashboardIsMadeAndItsChartFilled checks
		// this name and its refusal of an empty one.
		s.post("Dashboardlayout", s.form("Dashboardlayout", "presentname0=Costs", "CHART_DESCRIPTION0=Costs", "charttype0=BAR", "submit=Save"));
		assertEquals(s.body, 302, s.status);
		return id;
	}

	/**
	 * Uses a raw connection that sends only the session cookie, so the response type of a binary
	 * page can be read. It reads the whole body first, which completes the request before the
	 * header is returned.
	 */
	static String contentType(WebSession s, String page) throws Exception {
		HttpURLConnection c = (HttpURLConnection)new URL(WebSession.portal(), page).openConnection();
		c.setRequestProperty("Cookie", "JSESSIONID=" + s.cookies.get("JSESSIONID"));
		c.getInputStream().readAllBytes();
		return c.getContentType();
	}

	@Test
	public void aDashboardIsMadeAndItsChartFilled() throws Exception {
		b.page("Dashboardedit?page=1&SEARCH_NAME=");
		// The empty title is refused, so board can use the same name right afterwards.
		b.post("Dashboardedit", b.form("Dashboardedit", "dashboardname=Costs board", "dashboardtitle=", "gridsize=1", "submit=Save"));
		WebSession.contains(b.body, "Enter a title for the dashboard.");
		String id = board(b, "Costs board", false);
		String layout = b.page("Dashboardlayout?dashboardid=" + id);
		WebSession.contains(layout, "name=\"presentname0\" value=\"Costs\"", "(Region costs.COST)", "(Region costs.REGION)");
		b.post("Dashboardlayout", b.form("Dashboardlayout", "presentname0=", "submit=Save"));
		WebSession.contains(b.body, "Enter a name for each chart.");
		// The tooltip East: 90 comes from the REGION_COSTS row that DashboardData inserted.
		WebSession.contains(b.page("Dashboardview?dashboardid=" + id), "<h2>Costs board by region</h2>", "title=\"East: 90\"");
		assertEquals("image/png", contentType(b, "Dashboardservletchart?dashboardid=" + id + "&presentid=0"));

		// on the columns page, a Y-axis column must hold numbers
		Matcher m = Pattern.compile("presentid=0&pid=(\\d+)").matcher(layout);
		assertTrue(m.find());
		String cols = "Dashboardaddcolumn?dashboardid=" + id + "&presentid=0&pid=" + m.group(1);
		// The initial request sets up the page; the second request lists only the infolets whose
		// names match Region% (%25 is the encoded %).
		b.page(cols + "&initial=initial&hasmetric=true&metrictype=all");
		String page = b.page(cols + "&presentationid=" + m.group(1) + "&hasmetric=true&metrictype=all&search2=Region%25");
		// Ticking column 1 of sales, the text column REGION, as the Y axis must be refused.
		b.post("Dashboardaddcolumn", b.form("Dashboardaddcolumn", DashboardData.tick(page, "y1", DashboardData.sales, 1), "submit=Save"));
		WebSession.contains(b.body, "A Y-axis column must hold numbers.");
	}

	@Test
	public void aChartDrillsDownToAReportAndADashboard() throws Exception {
		String child = board(b, "Costs detail", false);
		String parent = DashboardData.dashboard;
		// Position 0 of DashboardData's dashboard is the chart Sales and costs, which is drawn on
		// both infolets.
		String pid = WebSession.queryOne("SELECT PRESENTATION_ID FROM SI_DASHBOARD_PRESENTATIONS WHERE DASHBOARD_ID = ? AND PRESENTATION_POSITION = 0", parent);

		// a report on the sales (a cross table, made in the report wizard)
		b.page("Reportswizardtitle?REPORT_ID=-1&cache_wiz=no&page=1&SEARCH_NAME=");
		// REPORT_STYLE=2 makes the cross table. After NEXT, the redirect leads to the page of the
		// crosstab columns.
		b.post("Reportswizardtitle", b.form("Reportswizardtitle", "REPORT_NAME=Sales matrix", "REPORT_TITLE=Sales matrix", "REPORT_STYLE=2",
			"METRIC_NAME=Region sales", "METRIC_ID=" + DashboardData.sales, "button=NEXT"));
		assertEquals(b.body, 302, b.status);
		b.page(b.location);
		// Each column list is first given with a minus and then with its value: REGION (1) both
		// across and down, and AMOUNT (2) as the data.
		b.post("Reportswizardcrosstabcolumns", b.form("Reportswizardcrosstabcolumns", "-METRIC_COLUMNS", "-HORIZONTAL_COLUMNS", "-VERTICAL_COLUMNS",
			"-DATA_COLUMNS", "HORIZONTAL_COLUMNS=1,1", "VERTICAL_COLUMNS=1,1", "DATA_COLUMNS=2", "button=SAVE"));
		assertEquals(b.body, 302, b.status);
		String report = WebSession.queryOne("SELECT REPORT_ID FROM SI_REPORTS_T WHERE REPORT_NAME = ?", "Sales matrix");

		// This one query string serves both the report pop-up and the dashboard pop-up of the same
		// chart.
		String add = "?dashboardid=" + parent + "&presentid=0&pid=" + pid;
		WebSession.contains(b.page("Dashboardreport" + add), "<h3>Reports for the chart Sales and costs</h3>", ">Sales matrix</td>");
		b.post("Dashboardreport", b.form("Dashboardreport", "select1=" + report, "submit=Add"));
		assertEquals(b.body, 302, b.status);
		WebSession.contains(b.page("Dashboarddashboard" + add), ">Costs detail</td>");
		// The checkbox name carries a row index that depends on how many dashboards exist, so the
		// box is found by its value, the child's id.
		Matcher box = Pattern.compile("name=\"(select\\d+)\" value=\"" + child + "\"").matcher(b.body);
		assertTrue(box.find());
		b.post("Dashboarddashboard", b.form("Dashboarddashboard", box.group(1) + "=" + child, "submit=Add"));
		assertEquals(b.body, 302, b.status);
		WebSession.contains(b.page("Dashboardlayout?dashboardid=" + parent), "title=\"Name: Sales matrix \"", "title=\"Name: Costs detail \"");

		// a point of the chart offers both
		Matcher area = Pattern.compile("title=\"North: 120\" href=\"(Dashboardassocdash\\?[^\"]*)\"").matcher(b.page("Dashboardview?dashboardid=" + parent));
		assertTrue(area.find());
		// The link is taken from HTML, so its &amp; entities are turned back into & and its spaces
		// are encoded before it is requested.
		String drill = b.page(area.group(1).replace("&amp;", "&").replace(" ", "%20"));
		WebSession.contains(drill, "Reportsstart?REPORT_ID=" + report + "&", ">Sales matrix</a>",
			"Dashboardview?dashboardid=" + child + "&single=1&parent_did=" + parent + "&parent_pid=" + pid, ">Costs detail by region</a>");
		// single=1 together with the parent ids opens the child alone, and it still shows its own
		// costs data.
		WebSession.contains(b.page("Dashboardview?dashboardid=" + child + "&single=1&parent_did=" + parent + "&parent_pid=" + pid), "title=\"West: 40\"");

		// the drill-down's parameters: it has none; the columns of the chart that could give them
		String params = "dashboardid=" + child + "&presentid=0&pid=" + pid + "&parent_dashboardid=" + parent;
		WebSession.contains(b.page("Dashboardparampopup?" + params + "&report_id=-1"), "The drill-down has no parameters.");
		// paramlen=1 with -1 ids asks for the candidate columns of a single parameter that is not
		// yet set.
		String columns = b.page("Dashboardmclist?" + params + "&report_id=-1&x_seqid=0&paramlen=1&mid0=-1&sid0=-1&pcid0=-1");
		WebSession.contains(columns, "<h3>Columns of Sales and costs</h3>", "value=\"1." + DashboardData.sales + ".1.", ">AMOUNT</td>");
		// The REGION column of sales is the one whose value has column sequence 1; the final
		// number varies, so it is matched.
		Matcher region = Pattern.compile("value=\"(1\\." + DashboardData.sales + "\\.1\\.\\d+)\"").matcher(columns);
		assertTrue(region.find());
		b.post("Dashboardmclist", b.form("Dashboardmclist", "checkbox=" + region.group(1), "submit=OK"));
		// Choosing the column sends the user back to the parameters pop-up, with the chosen
		// infolet as mid0 and its column sequence as sid0.
		assertTrue(b.location, b.location.contains("Dashboardparampopup?" + params + "&report_id=-1&x_seqid=0&mid0=" + DashboardData.sales + "&sid0=1&"));

		// the report taken off the chart again
		b.page("Dashboardlayout?dashboardid=" + parent);
		// The removal is driven by query parameters that name the presentation, the report and the
		// target kind; the form only adds the Remove button.
		b.post("Dashboardlayout?submit.x=1&update=1&delete=1&presentation_id=" + pid + "&child_report_id=" + report + "&deltarget=report&dashboardid="
			+ parent, b.form("Dashboardlayout", "submit=Remove"));
		// No chart refers to the report any more, so later tests that look up reports are
		// unaffected.
		assertEquals("0", WebSession.queryOne("SELECT COUNT(*) FROM SI_PRESENTATION_REPORTS WHERE REPORT_ID = ?", report));
	}

	/**
	 * Row 17, a dashboard's parameters come from its filters: an infolet's filter with a parameter (made on its filter
	 * page with the parameters pop-up) is offered on a chart's column and set there; the dashboard asks for the
	 * parameter when it opens and its chart shows the area given.
	 */
	@Test
	public void aDashboardAsksForItsFiltersParameters() throws Exception {
		String id = areaBoard(b, "Costs of an area", "One area");
		// AREA's default North and its label Area come from the parameter row that areaBoard gave
		// the filter.
		WebSession.contains(b.page("Dashboardstart?dashboardid=" + id), "Area", "name=\"PARAMETER_NAME\" value=\"AREA\"", "name=\"DEFAULT_VALUE\" value=\"North\"");
		b.post("Dashboardstart", b.form("Dashboardstart", "DEFAULT_VALUE=East", "submit=Show"));
		assertEquals(b.body, 302, b.status);
		// Follows the redirect and then the Dashboardview link on that page. The replaceAll
		// reduces the whole page to the captured link, with its entities unescaped.
		String view = b.page(b.page(WebSession.path(b.location)).replaceAll("(?s).*href=\"(Dashboardview\\?[^\"]*)\".*", "$1").replace("&amp;", "&"));
		WebSession.contains(view, "title=\"East: 90\"");
		// Only East's row passes the filter, so North's cost of 70 must be absent.
		assertTrue(view, !view.contains("North: 70"));
	}

	/** A dashboard of the costs whose chart applies the costs' new filter with the parameter AREA; gives its id. */
	static String areaBoard(WebSession b, String name, String filter) throws Exception {
		String costs = DashboardData.costs, expression = "REGION = :AREA";
		// ManagefiltersTest.parameters fills the parameters pop-up for the expression and returns
		// the string that the filter form expects.
		String params = ManagefiltersTest.parameters(b, expression, "", "x_parm_name1=AREA", "x_parm_type1=1", "x_parm_value1=North", "x_parm_desc1=Area");
		b.page("Filterscreate?METRIC_ID=" + costs + "&METRIC_NAME=Region+costs&fpage=1&x_metric_list_page=1");
		b.post("Filterscreate", b.form("Filterscreate", "FILTER_NAME=" + filter, "FILTER_EXPRESSION=" + expression, "x_param_string=" + params, "submit=Create"));
		assertEquals(b.body, 302, b.status);
		String id = board(b, name, false);

		// The assign link sits on column sequence 2 of the costs infolet, that is COST, in the new
		// dashboard's layout.
		Matcher m = Pattern.compile("href=\"(Filterassignpopup\\?[^\"]*metricid=" + costs + "&amp;colseq=2&[^\"]*)\"").matcher(b.page("Dashboardlayout?dashboardid=" + id));
		assertTrue(b.body, m.find());
		String filters = b.page(m.group(1).replace("&amp;", "&"));
		// Each filter's checkbox value joins its id, name and expression with #, so the new filter
		// is matched by name and expression.
		m = Pattern.compile("name=\"(checknamea\\d+)\" value=\"(\\d+#" + filter + "#REGION = :AREA)\"").matcher(filters);
		assertTrue(filters, m.find());
		b.post("Filterassignpopup", b.form("Filterassignpopup", m.group(1) + "=" + m.group(2), "submit=Save"));
		assertEquals(b.body, 302, b.status);
		// The chart's filter page is reached from the view and lists the filters assigned to
		// position 0.
		m = Pattern.compile("href=\"(Filterdatadisplay\\?[^\"]*presentid=0[^\"]*)\"").matcher(b.page("Dashboardview?dashboardid=" + id));
		assertTrue(b.body, m.find());
		String chartFilters = b.page(m.group(1).replace("&amp;", "&"));
		m = Pattern.compile("name=\"regular_apply\" value=\"(\\d+)\" ></td><td>" + filter + "</td>").matcher(chartFilters);
		assertTrue(chartFilters, m.find());
		// savetodb=1 stores the applied filter for the chart; this is what makes the dashboard ask
		// for AREA when it opens.
		b.post("Filterdatadisplay?savetodb=1&target_panel=parentwindow", b.form("Filterdatadisplay", "regular_apply=" + m.group(1), "submit=Save"));
		return id;
	}

	/**
	 * Row 16, a chart's drill-down to a dashboard whose parameter AREA takes the chart's REGION column (chosen on the
	 * drill-down's parameters pop-up): a point's drill-down page opens that dashboard with the point's region only.
	 */
	@Test
	public void aPointDrillsDownToADashboardWithItsValue() throws Exception {
		// other is a second drill-down target, so the parameters pop-up below has to be reached
		// for the right child.
		String child = areaBoard(b, "Costs of a region", "A region"), other = board(b, "Costs beside", false);
		// A fresh two-chart dashboard is made so that DashboardData.dashboard, shared by the other
		// tests, keeps its drill-downs unchanged.
		String parent = DashboardData.dashboard(b, "Regions to drill");
		String pid = WebSession.queryOne("SELECT PRESENTATION_ID FROM SI_DASHBOARD_PRESENTATIONS WHERE DASHBOARD_ID = ? AND PRESENTATION_POSITION = 0", parent);
		b.page("Dashboarddashboard?dashboardid=" + parent + "&presentid=0&pid=" + pid);
		Matcher m = Pattern.compile("name=\"(select\\d+)\" value=\"" + child + "\"").matcher(b.body), n = Pattern.compile("name=\"(select\\d+)\" value=\"" + other + "\"").matcher(b.body);
		assertTrue(b.body, m.find() && n.find());
		b.post("Dashboarddashboard", b.form("Dashboarddashboard", m.group(1) + "=" + child, n.group(1) + "=" + other, "submit=Add"));
		String popup = b.page("Dashboardparampopup?dashboardid=" + child + "&presentid=0&pid=" + pid + "&parent_dashboardid=" + parent + "&report_id=-1");
		// Takes the pop-up's link to the list of columns, which carries the ids the pop-up needs,
		// instead of building that link by hand.
		String columns = b.page(popup.replaceAll("(?s).*href=\"(Dashboardmclist\\?[^\"]*)\".*", "$1").replace("&amp;", "&"));
		m = Pattern.compile("value=\"(1\\." + DashboardData.sales + "\\.1\\.\\d+)\"").matcher(columns);
		assertTrue(columns, m.find());
		b.post("Dashboardmclist", b.form("Dashboardmclist", "checkbox=" + m.group(1), "submit=OK"));
		// The redirect returns to the parameters pop-up with the column chosen; posting Save
		// stores REGION as the source of AREA.
		b.page(WebSession.path(b.location));
		b.post("Dashboardparampopup", b.form("Dashboardparampopup", "submit=Save"));

		m = Pattern.compile("title=\"North: 120\" href=\"(Dashboardassocdash\\?[^\"]*)\"").matcher(b.page("Dashboardview?dashboardid=" + parent));
		assertTrue(b.body, m.find());
		String drill = b.page(m.group(1).replace("&amp;", "&").replace(" ", "%20"));
		m = Pattern.compile("href=\"(Dashboardview\\?dashboardid=" + child + "&[^\"]*)\"").matcher(drill);
		assertTrue(drill, m.find());
		String view = b.page(m.group(1).replace("&amp;", "&").replace(" ", "%20"));
		// The child receives North from the clicked point, so it shows North's cost of 70 and not
		// East's.
		WebSession.contains(view, "title=\"North: 70\"");
		assertTrue(view, !view.contains("East: 90"));
	}

	@Test
	public void aSharedDashboardIsTakenByAnotherUser() throws Exception {
		String shared = board(b, "Shared costs", true);
		// ManageusersTest.create makes the second user, who belongs to the same enterprise.
		ManageusersTest.create(b, "webhann", "Ann", "Lee");
		// A new session with its own cookies, so the new user signs on without the first session's
		// cookies.
		WebSession ann = WebSession.open().get("");
		ann.post("Userlogin", "login=webhann&password=secret1&enterprise=SYSTEMI&locale=en_US&open=&free_parameters=&screenwidth=1024&submit=Sign+on");
		assertEquals(ann.body, 302, ann.status);
		String offered = ann.page("Dashaddpopup?search_namem=Shared%25");
		Matcher box = Pattern.compile("name=\"(checknamea\\d+)\" value=\"" + shared + "\"").matcher(offered);
		assertTrue(offered, box.find());
		// The offered row shows the dashboard's name and the enterprise it comes from.
		WebSession.contains(offered, "<td>Shared costs</td>", "<td>SYSTEMI</td>");
		ann.post("Dashaddpopup", ann.form("Dashaddpopup", box.group(1) + "=" + shared, "submit=Add"));
		assertEquals(ann.body, 302, ann.status);
		// Taking the dashboard stores a copy that records the shared one as SOURCE_DASHBOARD_ID;
		// the copy's id is looked up through that column.
		String copy = WebSession.queryOne("SELECT DASHBOARD_ID FROM SI_DASHBOARDS_T WHERE SOURCE_DASHBOARD_ID = ?", shared);
		WebSession.contains(ann.page("Dashnavig"), "Dashboardview?dashboardid=" + copy + "\">Shared");
		// The copy shows the same costs data as the source.
		WebSession.contains(ann.page("Dashboardview?dashboardid=" + copy), "title=\"North: 70\"");
		// taken once: no longer offered
		assertTrue(!ann.page("Dashaddpopup?search_namem=Shared%25").contains("value=\"" + shared + "\""));
	}

	/** A layout whose second chart is left without a name is refused, and the first chart keeps its name. */
	@Test
	public void aRefusedLayoutKeepsTheNamesOfItsCharts() throws Exception {
		// A fresh two-chart dashboard, so a refused save here leaves the shared DashboardData
		// dashboard untouched.
		String id = DashboardData.dashboard(b, "Half saved");
		b.page("Dashboardlayout?dashboardid=" + id);
		b.post("Dashboardlayout", b.form("Dashboardlayout", "presentname0=Renamed", "presentname1=", "submit=Save"));
		WebSession.contains(b.body, "Enter a name for each chart.");
		// The refusal must leave position 0 with its saved name, so no part of the layout form was
		// stored.
		assertEquals("Sales and costs", WebSession.queryOne("SELECT P.PRESENTATION_NAME FROM SI_PRESENTATIONS_T P, SI_DASHBOARD_PRESENTATIONS D"
			+ " WHERE D.PRESENTATION_ID = P.PRESENTATION_ID AND D.DASHBOARD_ID = ? AND D.PRESENTATION_POSITION = 0", id));
	}
}
