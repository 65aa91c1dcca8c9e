package com.fendatix.systemi.client.servlet.servant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendatix.systemi.client.servlet.WebSession;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Row 18, the properties of the charts of DashboardData's dashboard, saved on their pages and seen
 * on the next view: the chart tab (a scroll page that is no number refused), the grid, data, axis
 * (a least value above the greatest refused) and sort tabs; the chart's filters on a label and on
 * the values; a column's filter made in its wizard and applied; a column's colour conditions made
 * in their wizard (two of one name refused).
 */
public class DashboardpropertiesTest {

	static WebSession b;
	static String did;

	@BeforeClass
	public static void dashboard() throws Exception {
		b = DashboardData.make();
		did = DashboardData.dashboard;
	}

	/** The link the dashboard's view gives to a page of the chart's (the second, the costs line). */
	static String link(String servant) throws Exception {
		return link(servant, 1);
	}

	/** The link the dashboard's view gives to a page of the chart at the position. */
	static String link(String servant, int position) throws Exception {
		String view = b.page("Dashboardview?dashboardid=" + did);
		Matcher m = Pattern.compile("href=\"(" + servant + "\\?[^\"]*presentid=" + position + "[^\"]*)\"").matcher(view);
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
		WebSession.contains(chart(1), "title=\"North: 70\"", "title=\"South: 60\"");
		assertTrue(!chart(1).contains("East"));
		// drawn on its saved background (colour 5)
		java.net.HttpURLConnection png = (java.net.HttpURLConnection)new java.net.URL(WebSession.portal(), "Dashboardservletchart?dashboardid=" + did
			+ "&presentid=1").openConnection();
		png.setRequestProperty("Cookie", "JSESSIONID=" + b.cookies.get("JSESSIONID"));
		assertEquals(0x333399, javax.imageio.ImageIO.read(png.getInputStream()).getRGB(1, 1) & 0xFFFFFF);
		WebSession.contains(b.page("Dashboardview?dashboardid=" + did), "d" + did + "_p1=2\">2</a>");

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
		WebSession.contains(chart(1), "title=\"East: 90\" >\n<area", "title=\"North: 70\" >\n");
		assertTrue(!chart(1).contains("South"));
		b.page(link("Dashboardchartpropertieschart"));
		WebSession.contains(tab("Dashboardchartpropertieschart", "grid"), "name=\"griddisplay\" value=\"on\" >", "name=\"vgriddisplay\" value=\"on\" checked",
			"name=\"vgridcolorvalue\" value=\"9\"");
		WebSession.contains(tab("Dashboardchartpropertiesgrid", "data"), "name=\"dataserieslabel0\" value=\"Spend\"", "name=\"seriescolorvalue0\" value=\"3\"");
		WebSession.contains(tab("Dashboardchartpropertiesdata", "yaxis"), "name=\"y_axis_label\" value=\"Cost\"", "name=\"y_axis_min\" value=\"0\"",
			"name=\"y_axis_max\" value=\"200\"");
		WebSession.contains(tab("Dashboardchartpropertiesyaxis", "xaxis"), "name=\"x_axis_label\" value=\"Area\"");
		WebSession.contains(tab("Dashboardchartpropertiesxaxis", "sort"), "Y: Spend (DESC)");
	}

	@Test
	public void theChartsFilters() throws Exception {
		// the first chart (sales and costs): a filter on the regions North and South, one on the values above 65
		String filters = b.page(link("Filterdatadisplay", 0));
		Matcher x = Pattern.compile("formaction=\"(Filterdatadisplay\\?target_panel=xaxis&xlabelpos=\\d+)\"").matcher(filters);
		assertTrue(filters, x.find());
		b.post(x.group(1), b.form("Filterdatadisplay", "submit=Region"));
		assertEquals(b.body, 302, b.status);
		WebSession.contains(b.page(WebSession.path(b.location)), "<h3>Filter on Region</h3>", "value=\"East\" > East", "value=\"West\" > West");
		b.post("Filterdataxaxis?source=add&submit_flag=produce", b.form("Filterdataxaxis", "valueids=North", "valueids+=South", "submit=Add"));
		WebSession.contains(b.body, "name=\"assignedvalueids\" value=\"North\"", "name=\"assignedvalueids\" value=\"South\"");
		b.post("Filterdataxaxis?target_panel=display", b.form("Filterdataxaxis", "submit=OK"));
		b.page(WebSession.path(b.location));
		b.post("Filterdatadisplay?target_panel=yaxis", b.form("Filterdatadisplay", "submit=the values"));
		b.page(WebSession.path(b.location));
		b.post("Filterdatayaxis?target_panel=display", b.form("Filterdatayaxis", "expression=:y > 65", "submit=OK"));
		WebSession.contains(b.page(WebSession.path(b.location)), "<td>North, South</td>", "<td>(y &gt; 65)</td>");
		b.post("Filterdatadisplay?savetodb=1&target_panel=parentwindow", b.form("Filterdatadisplay", "submit=Save"));
		assertTrue(b.location, b.location.contains("Submitdv?dashboardid=" + did));

		// the next view: of the first chart only North's two and South's sales
		String chart = chart(0);
		WebSession.contains(chart, "title=\"North: 120\"", "title=\"North: 70\"", "title=\"South: 80\"");
		assertTrue(chart, !chart.contains("South: 60") && !chart.contains("East") && !chart.contains("West"));
		// both taken off again: the chart whole
		filters = b.page(link("Filterdatadisplay", 0));
		WebSession.contains(filters, "name=\"data_delete1\"", "name=\"data_delete2\"");
		b.post("Filterdatadisplay?savetodb=1&target_panel=parentwindow", b.form("Filterdatadisplay", "data_delete1=Y", "data_delete2=Y", "submit=Save"));
		WebSession.contains(chart(0), "title=\"South: 60\"", "title=\"East: 150\"", "title=\"West: 40\"");
		assertEquals("0", WebSession.queryOne("SELECT COUNT(*) FROM SI_PRESENTATION_DATA_FILTERS WHERE PRESENTATION_ID = (SELECT PRESENTATION_ID FROM "
			+ "SI_DASHBOARD_PRESENTATIONS WHERE DASHBOARD_ID = ? AND PRESENTATION_POSITION = 0)", did));
	}

	@Test
	public void aColumnsColourConditions() throws Exception {
		// a dashboard of one bar chart of the costs (the axes of the infolets' columns set on their columns pages): "High"
		// (costs above 85) in colour 17, made in the wizard and saved
		for (String id : new String[] { DashboardData.sales, DashboardData.costs }) {
			b.page("Managemetriccolumns?x_metric_id=" + id + "&x_incr_flag=N");
			b.post("Managemetriccolumns", b.form("Managemetriccolumns", "x_axis_number1=1", "x_axis_number2=2", "submit=Save"));
		}
		String board = DashboardeditTest.board(b, "Cost colours", false);
		String layout = b.page("Dashboardlayout?dashboardid=" + board);
		Matcher m = Pattern.compile("href=\"(Filtercolorcondassignpopup\\?[^\"]*)\"").matcher(layout);
		assertTrue(layout, m.find());
		String popup = m.group(1).replace("&amp;", "&");
		condition(b.page(popup), "High", "(@COST.Y-Axis@ > 85)");
		WebSession.contains(b.body, "value=\"0#High#(@COST.Y-Axis@ &gt; 85)#17\" checked> Add");
		b.post("Filtercolorcondassignpopup", b.form("Filtercolorcondassignpopup", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		assertEquals("(@COST.Y-Axis@ > 85)", WebSession.queryOne("SELECT CONDITION FROM SI_CHART_COL_COLOR_CONDITIONS WHERE CONDITION_NAME = 'High'"));
		// the next view: the bars split at the condition's threshold, the points as they are
		String view = b.page("Dashboardview?dashboardid=" + board);
		WebSession.contains(view, "title=\"North: 70\"", "title=\"East: 90\"", "title=\"West: 40\"");
		assertTrue(view, !view.contains("North: 0"));

		// read again; a second condition of that name refused
		String again = b.page(popup);
		WebSession.contains(again, "<td>High</td><td>(@COST.Y-Axis@ &gt; 85)</td><td>17</td>");
		condition(again, "High", "(@COST.Y-Axis@ < 50)");
		b.post("Filtercolorcondassignpopup", b.form("Filtercolorcondassignpopup", "submit=Save"));
		WebSession.contains(b.body, "Two colour conditions of one name are not allowed.");
		assertEquals("1", WebSession.queryOne("SELECT COUNT(*) FROM SI_CHART_COL_COLOR_CONDITIONS WHERE CONDITION_NAME = 'High'"));
	}

	@Test
	public void aColumnsFilters() throws Exception {
		// the sales column of the first chart: "Big" (sales above 100) made in the wizard, saved, applied among the chart's filters
		String layout = b.page("Dashboardlayout?dashboardid=" + did);
		Matcher m = Pattern.compile("href=\"(Filterassignpopup\\?[^\"]*metricid=" + DashboardData.sales + "&[^\"]*)\"").matcher(layout);
		assertTrue(layout, m.find());
		String filters = b.page(m.group(1).replace("&amp;", "&"));
		m = Pattern.compile("href=\"(Getfilwizard\\?x_num_edit=0[^\"]*)\">New filter").matcher(filters);
		assertTrue(filters, m.find());
		WebSession.contains(b.page(m.group(1).replace("&amp;", "&")), "'@AMOUNT'");
		b.post("Getfilwizard", b.form("Getfilwizard", "filter_name=Big", "expression=AMOUNT > 100"));
		assertEquals(b.body, 302, b.status);
		WebSession.contains(b.page(WebSession.path(b.location)), "value=\"0#Big#AMOUNT &gt; 100\" checked> Add");
		b.post("Filterassignpopup", b.form("Filterassignpopup", "submit=Save"));
		assertEquals(b.body, 302, b.status);

		String chartFilters = b.page(link("Filterdatadisplay", 0));
		m = Pattern.compile("name=\"regular_apply\" value=\"(\\d+)\" ></td><td>Big</td>").matcher(chartFilters);
		assertTrue(chartFilters, m.find());
		b.post("Filterdatadisplay?savetodb=1&target_panel=parentwindow", b.form("Filterdatadisplay", "regular_apply=" + m.group(1), "submit=Save"));
		String chart = chart(0);
		WebSession.contains(chart, "title=\"North: 120\"", "title=\"East: 150\"", "title=\"South: 60\"");
		assertTrue(chart, !chart.contains("South: 80") && !chart.contains("West: 95"));
		// not applied again: the chart whole
		b.page(link("Filterdatadisplay", 0));
		b.post("Filterdatadisplay?savetodb=1&target_panel=parentwindow", b.form("Filterdatadisplay", "-regular_apply", "submit=Save"));
		WebSession.contains(chart(0), "title=\"South: 80\"");
	}

	/** Makes a new colour condition in the wizard from the conditions' page; shows the conditions again. */
	/** A chart of an infolet of twelve columns: the sort tab lists them ten a page, its link to page 2 opens page 2. */
	@Test
	public void theSortTabsPages() throws Exception {
		String app = WebSession.queryOne("SELECT APPLICATION_ID FROM SI_ENT_APPLICATIONS WHERE APPLICATION_NAME = 'Regions application'");
		String wide = com.fendatix.systemi.server.metric.InfoletRunsTest.infolet(b, "Region wide", app, "select region, amount, amount a3, amount a4,"
			+ " amount a5, amount a6, amount a7, amount a8, amount a9, amount a10, amount a11, amount a12 from region_sales", "2");
		b.page("Dashboardedit?page=1&SEARCH_NAME=");
		b.post("Dashboardedit", b.form("Dashboardedit", "dashboardname=Wide", "dashboardtitle=Wide", "gridsize=1", "submit=Save"));
		String id = WebSession.queryOne("SELECT MAX(DASHBOARD_ID) FROM SI_DASHBOARDS_T WHERE DASHBOARD_NAME = 'Wide'");
		Matcher pid = Pattern.compile("presentid=0&pid=(\\d+)").matcher(b.page("Dashboardlayout?dashboardid=" + id));
		assertTrue(b.body, pid.find());
		String cols = "Dashboardaddcolumn?dashboardid=" + id + "&presentid=0&pid=" + pid.group(1);
		b.page(cols + "&initial=initial&hasmetric=false&metrictype=all");
		String page = b.page(cols + "&presentationid=" + pid.group(1) + "&hasmetric=false&metrictype=all&search2=Region+wide");
		b.post("Dashboardaddcolumn", b.form("Dashboardaddcolumn", DashboardData.tick(page, "x", wide, 1), DashboardData.tick(page, "y1", wide, 2), "submit=Save"));
		assertEquals(b.body, 302, b.status);
		Matcher chart = Pattern.compile("href=\"(Dashboardchartpropertieschart\\?[^\"]*)\"").matcher(b.page("Dashboardview?dashboardid=" + id));
		assertTrue(b.body, chart.find());
		b.page(chart.group(1).replace("&amp;", "&"));
		Matcher two = Pattern.compile("href=\"(Dashboardchartpropertiessort\\?source=scrollbarl[^\"]*)\">2</a>").matcher(tab("Dashboardchartpropertieschart", "sort"));
		assertTrue(b.body, two.find());
		WebSession.contains(b.page(two.group(1)), "name=\"x_pagel\" value=\"2\"", "> A12<br>");
	}

	/** The times shown on a date X axis, from noon (12:30 PM) to midnight, are offered again as they were given. */
	@Test
	public void noonAndMidnightOfTheXAxisAreShownAgain() throws Exception {
		b.page(link("Dashboardchartpropertieschart").replaceAll("isxdate=[^&]*", "isxdate=1"));
		String xaxis = tab("Dashboardchartpropertieschart", "xaxis");
		WebSession.contains(xaxis, "name=\"START_HOUR\"");
		// moved to the X axis tab again: the times are kept in the session and shown again
		b.post("Dashboardchartpropertiesxaxis?target_panel=xaxis", b.form("Dashboardchartpropertiesxaxis", "timecategory=datetofromchecked", "START_MONTH=1",
			"START_DAY=2", "START_YEAR=2026", "START_HOUR=12", "START_MINUTE=30", "START_AMPM=PM", "END_MONTH=1", "END_DAY=3", "END_YEAR=2026",
			"END_HOUR=12", "END_MINUTE=0", "END_AMPM=AM", "submit=X axis"));
		assertEquals(b.body, 302, b.status);
		WebSession.contains(b.page(WebSession.path(b.location)),
			"name=\"START_HOUR\" value=\"12\"", "<select name=\"START_AMPM\"><option value=\"AM\" >AM</option><option value=\"PM\" selected>",
			"name=\"END_HOUR\" value=\"12\"", "<select name=\"END_AMPM\"><option value=\"AM\" selected>");
	}

	/** The chart applet's properties sent without a display interval are stored: the chart's kind changes. */
	@Test
	public void theAppletsPropertiesWithoutADisplayIntervalAreStored() throws Exception {
		b.page("Dashboardedit?page=1&SEARCH_NAME=");
		b.post("Dashboardedit", b.form("Dashboardedit", "dashboardname=Applet", "dashboardtitle=Applet", "gridsize=1", "submit=Save"));
		String id = WebSession.queryOne("SELECT MAX(DASHBOARD_ID) FROM SI_DASHBOARDS_T WHERE DASHBOARD_NAME = 'Applet'");
		Matcher pid = Pattern.compile("presentid=0&pid=(\\d+)").matcher(b.page("Dashboardlayout?dashboardid=" + id));
		assertTrue(b.body, pid.find());
		b.post("Dashboardchartproperties", "did=" + id + "&pid=" + pid.group(1) + "&uid=1&charttype=Line&origcharttype=Bar&seriesnum=0");
		assertEquals("PLOT", WebSession.queryOne("SELECT PRESENTATION_TYPE FROM SI_PRESENTATIONS_T WHERE PRESENTATION_ID = ?", pid.group(1)));
	}

	static void condition(String conditions, String name, String when) throws Exception {
		Matcher m = Pattern.compile("href=\"(Getfilcolorcondwizard\\?x_num_edit=0[^\"]*)\">New condition").matcher(conditions);
		assertTrue(conditions, m.find());
		WebSession.contains(b.page(m.group(1).replace("&amp;", "&")), "'@COST.Y-Axis@'");
		b.post("Getfilcolorcondwizard", b.form("Getfilcolorcondwizard", "condition_name=" + name, "expression=" + when, "fill_color=17", "submit=OK"));
		assertEquals(b.body, 302, b.status);
		b.page(WebSession.path(b.location));
	}

	/** The image map of the chart at the position on the dashboard's view. */
	static String chart(int position) throws Exception {
		String view = b.page("Dashboardview?dashboardid=" + did);
		int start = view.indexOf("<map name=\"chart" + position + "\">");
		return view.substring(start, view.indexOf("</map>", start));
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
