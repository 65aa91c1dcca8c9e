package com.fendatix.systemi.client.servlet.servant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendatix.systemi.client.servlet.WebSession;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Row 18, the properties of a chart of DashboardData's dashboard, saved on their pages and read
 * again on the next view: the chart tab (kind, colours, a scroll page; a scroll page that is no
 * number refused), the data, grid, sort and axis tabs; the chart's filters on a label and on the
 * values; a column's colour conditions made in their wizard.
 */
public class DashboardpropertiesTest {

	static WebSession b;
	static String did, pid;

	@BeforeClass
	public static void dashboard() throws Exception {
		b = DashboardData.make();
		did = DashboardData.dashboard;
		pid = WebSession.queryOne("SELECT PRESENTATION_ID FROM SI_DASHBOARD_PRESENTATIONS WHERE DASHBOARD_ID = ? AND PRESENTATION_POSITION = 1", did);
	}

	/** The link the dashboard's view gives to a page of the chart's (the second, the costs line). */
	static String link(String servant) throws Exception {
		String view = b.page("Dashboardview?dashboardid=" + did);
		Matcher m = Pattern.compile("href=\"(" + servant + "\\?[^\"]*presentid=1[^\"]*)\"").matcher(view);
		assertTrue(view, m.find());
		return m.group(1).replace("&amp;", "&");
	}

	@Test
	public void theChartTabs() throws Exception {
		// chart: a scroll page that is no number refused; two points a page, a bar chart, background colour 5
		b.page(link("Dashboardchartpropertieschart"));
		b.post("Dashboardchartpropertieschart?savetodb=1&target_panel=chart", b.form("Dashboardchartpropertieschart", "scrollerrecords=two", "submit=Apply"));
		WebSession.contains(b.body, "The points on a scroll page must be a number.");
		WebSession.contains(b.page("Colorselectionpopupserver?target=bkcolorvalue"),
			"f.elements['bkcolorvalue'].value = '5'", ">40</a>");
		b.page(link("Dashboardchartpropertieschart"));
		b.post("Dashboardchartpropertieschart?savetodb=1&target_panel=parentwindow", b.form("Dashboardchartpropertieschart", "scrollerrecords=2",
			"charttype=Bar", "bkcolorvalue=5", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		WebSession.contains(b.page(link("Dashboardchartpropertieschart")), "<option value=\"Bar\" selected", "name=\"bkcolorvalue\" value=\"5\"",
			"name=\"scrollerrecords\" value=\"2\"");
		String view = b.page("Dashboardview?dashboardid=" + did);
		WebSession.contains(view, "title=\"South: 60\"", "d" + did + "_p1=2\">2</a>");
		assertTrue(!view.contains("title=\"East: 90\" >\n</map>\n<br> 1"));

		// grid: no horizontal lines, vertical ones in colour 9; data: the series labelled Spend in colour 3
		b.page(link("Dashboardchartpropertieschart"));
		tab("Dashboardchartpropertieschart", "grid");
		apply("Dashboardchartpropertiesgrid", "-griddisplay", "vgriddisplay=on", "vgridcolorvalue=9");
		tab("Dashboardchartpropertiesgrid", "data");
		apply("Dashboardchartpropertiesdata", "dataserieslabel0=Spend", "seriescolorvalue0=3");
		// y axis: a least value above the greatest refused, then 0 to 200 titled Cost; x axis titled Area
		tab("Dashboardchartpropertiesdata", "yaxis");
		b.post("Dashboardchartpropertiesyaxis?savetodb=1&target_panel=yaxis", b.form("Dashboardchartpropertiesyaxis", "y_axis_min=300", "y_axis_max=200",
			"submit=Apply"));
		WebSession.contains(b.body, "The least value must be below the greatest.");
		apply("Dashboardchartpropertiesyaxis", "y_axis_min=0", "y_axis_max=200", "y_axis_label=Cost");
		tab("Dashboardchartpropertiesyaxis", "xaxis");
		apply("Dashboardchartpropertiesxaxis", "x_axis_label=Area");
		// sort: by the costs (the series now named Spend), descending; saved, the dashboard shown again
		String sort = tab("Dashboardchartpropertiesxaxis", "sort");
		Matcher y = Pattern.compile("name=\"columnids\" value=\"(\\d+)\" > Y: Spend").matcher(sort);
		assertTrue(sort, y.find());
		b.post("Dashboardchartpropertiessort?source=add&submit_flag=produce", b.form("Dashboardchartpropertiessort", "columnids=" + y.group(1),
			"assignedsortorder=D", "submit=Add"));
		WebSession.contains(b.body, "Y: Spend (DESC)");
		b.post("Dashboardchartpropertiessort?savetodb=1&target_panel=parentwindow", b.form("Dashboardchartpropertiessort", "submit=Save"));
		assertTrue(b.location, b.location.contains("Submitdv?dashboardid=" + did));

		// the next view: the greatest costs first; the properties read again
		view = b.page("Dashboardview?dashboardid=" + did);
		WebSession.contains(view.substring(view.indexOf("<map name=\"chart1\">")), "<area shape=\"rect\" coords=\"", "title=\"East: 90\" >\n<area",
			"title=\"North: 70\" >\n</map>");
		b.page(link("Dashboardchartpropertieschart"));
		WebSession.contains(tab("Dashboardchartpropertieschart", "grid"), "name=\"griddisplay\" value=\"on\" >", "name=\"vgriddisplay\" value=\"on\" checked",
			"name=\"vgridcolorvalue\" value=\"9\"");
		WebSession.contains(tab("Dashboardchartpropertiesgrid", "data"), "name=\"dataserieslabel0\" value=\"Spend\"", "name=\"seriescolorvalue0\" value=\"3\"");
		WebSession.contains(tab("Dashboardchartpropertiesdata", "yaxis"), "name=\"y_axis_label\" value=\"Cost\"", "name=\"y_axis_min\" value=\"0\"",
			"name=\"y_axis_max\" value=\"200\"");
		WebSession.contains(tab("Dashboardchartpropertiesyaxis", "xaxis"), "name=\"x_axis_label\" value=\"Area\"");
		WebSession.contains(tab("Dashboardchartpropertiesxaxis", "sort"), "Y: Spend (DESC)");
	}

	/** Applies the changes on the tab shown (stored) and opens the tab again. */
	static String apply(String servant, String... changes) throws Exception {
		String[] all = java.util.Arrays.copyOf(changes, changes.length + 1);
		all[changes.length] = "submit=Apply";
		String panel = servant.substring("Dashboardchartproperties".length());
		b.post(servant + "?savetodb=1&target_panel=" + panel, b.form(servant, all));
		assertEquals(b.body, 302, b.status);
		return b.page(WebSession.path(b.location));
	}

	/** Clicks a tab's button on the tab shown (its changes kept in the session) and gives the tab opened. */
	static String tab(String from, String panel) throws Exception {
		b.post(from + "?target_panel=" + panel, b.form(from, "submit=" + panel));
		assertEquals(b.body, 302, b.status);
		return b.page(WebSession.path(b.location));
	}
}
