/*
 * Tests the infocenter pages through one WebSession shared by every test, made by DashboardData
 * with the user's profile switched to show the infocenter before the class and switched back after
 * it. Each test creates infocenters with the infocenter helper, lays out ports on Infoportlayout
 * by position, fills item ports through Infoportadditemspopup, and then reads the rendered view or
 * its framed parts. Infocenters are found again by name, so each test uses names that no other
 * test uses. The tests share state only through the session and the database.
 */
package com.fendatix.systemi.client.servlet.servant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendatix.systemi.client.servlet.WebSession;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Row 14, the infocenter view, for a user whose profile shows the infocenter: an infocenter with a
 * port of dashboards, the chart output of a dashboard's chart, a text and bookmarks; the user's
 * default infocenter; a report's output in its port; the tabs of a hierarchical one's children; one
 * with a tree layout; the text pop-up; and the page that has no infocenter to show.
 */
public class InfocenterviewTest {

	/**
	 * Set in infocenterShown and used by every test and by infocenterHidden.
	 */
	static WebSession b;

	@BeforeClass
	public static void infocenterShown() throws Exception {
		b = DashboardData.profile(DashboardData.make(), "INFOCENTER_FLAG=Y");
	}

	@AfterClass
	public static void infocenterHidden() throws Exception {
		// Switches the flag back to N once all tests have run.
		DashboardData.profile(b, "INFOCENTER_FLAG=N");
	}

	/**
	 * Creates an infocenter and returns its id, read back by name. The fixed entries come first
	 * and the changes are copied after them: infocenter("Regions", "hierarchcheck=Y") passes
	 * infocenname=Regions, -hierarchcheck, submit=Save and hierarchcheck=Y, in that order. A 302
	 * is required before the id is read.
	 */
	static String infocenter(String name, String... changes) throws Exception {
		b.page("Infocenteredit?Userid=1&searchm=");
		String[] all = new String[changes.length + 3];
		all[0] = "infocenname=" + name;
		all[1] = "-hierarchcheck";
		all[2] = "submit=Save";
		System.arraycopy(changes, 0, all, 3, changes.length);
		b.post("Infocenteredit", b.form("Infocenteredit", all));
		assertEquals(b.body, 302, b.status);
		return WebSession.queryOne("SELECT INFOCENTER_ID FROM SI_USER_INFOCENTER_T WHERE INFOCENTER_NAME = ?", name);
	}

	@Test
	public void portsShowDashboardsAChartATextAndBookmarks() throws Exception {
		// defcheck=Y makes this the user's default, which the inflg=def view further down relies
		// on.
		String id = infocenter("Sales", "defcheck=Y");
		b.page("Infoportlayout?infocenid=" + id + "&Userid=1&pagem=1");
		// Each unitnameN and infoportnameN pair fills position N, and position 2 stays empty. The
		// bookmark is given as label, caret, address and dollar sign, and the view must render it
		// as an escaped link. The newline in the text must come out as a br.
		b.post("Infoportlayout", b.form("Infoportlayout", "unitname0=1", "infoportname0=Dashboards", "unitname1=9", "infoportname1=Chart",
			"unitname3=11", "infoportname3=Notice", "texttype3=2", "textvalue3=Quarter closes Friday.\nSend your figures.",
			"unitname4=8", "infoportname4=Links", "x_param_string_4=Search & find^http://example.org/search$", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		// Each row holds the position, the unit value and the item to pick: the dashboard at
		// position 0, and at position 1 the dashboard's presentation at PRESENTATION_POSITION 0.
		for (String[] item : new String[][] { { "0", "1", DashboardData.dashboard },
				{ "1", "9", WebSession.queryOne("SELECT PRESENTATION_ID FROM SI_DASHBOARD_PRESENTATIONS WHERE DASHBOARD_ID = ? AND PRESENTATION_POSITION = 0",
					DashboardData.dashboard) } }) {
			String port = WebSession.queryOne("SELECT INFOPORT_ID FROM SI_INFOPORT_T WHERE INFOCENTER_ID = ? AND INFOPORT_POSITION = ?", id, item[0]);
			b.page("Infoportadditemspopup?Userid=1&x_infoport_id=" + port + "&itemidlist=&porttype=" + item[1] + "&starttype=" + item[1]
				+ "&infocenid=" + id + "&pos=" + item[0] + "&flg=&infoportname=x");
			// The pop-up names each checkbox either delete or delete followed by an underscore and
			// a number. The pattern finds the box whose value is the wanted item so that its name
			// can be posted back.
			java.util.regex.Matcher box = java.util.regex.Pattern.compile("name=\"(delete(_\\d+)?)\" value=\"" + item[2] + "\"").matcher(b.body);
			assertTrue(b.body, box.find());
			b.post("Infoportadditemspopup", b.form("Infoportadditemspopup", box.group(1) + "=" + item[2], "submit=OK"));
			assertEquals(b.body, 302, b.status);
		}

		String view = b.page("Infocenterview?infocenid=" + id + "&Userid=1");
		WebSession.contains(view, "<h2>Sales</h2>", ">Regions", "Dashboardview?dashboardid=" + DashboardData.dashboard,
			"<b>Sales and costs</b>", "Dashboardchartoutput?dashboardid=" + DashboardData.dashboard + "&presentid=0",
			"Quarter closes Friday.<br>Send your figures.", "<a href=\"http://example.org/search\">Search &amp; find</a>");
		// The chart port is an iframe. Its src is loaded with &amp; turned back into & to check
		// the chart's own output, including the East and West values.
		java.util.regex.Matcher frame = java.util.regex.Pattern.compile("src=\"(Dashboardchartoutput\\?[^\"]*)\"").matcher(view);
		assertTrue(frame.find());
		WebSession.contains(b.page(frame.group(1).replace("&amp;", "&")), "Dashboardservletchart?dashboardid=" + DashboardData.dashboard,
			"title=\"East: 150\"", "title=\"West: 40\"");
		// the default one, as the user's start page opens it
		WebSession.contains(b.page("Infocenterview?inflg=def"), "<h2>Sales</h2>");
		// The text pop-up shows the text and type passed in the address, with type 2 selected.
		WebSession.contains(b.page("Textinfoportpopup?Userid=1&pos=3&texttype=2&textvalue=Quarter+closes"), ">Quarter closes</textarea>",
			"<option value=\"2\" selected>Unformatted text</option>");
	}

	@Test
	public void aReportPortShowsTheReportsRows() throws Exception {
		// The report is created first so its id can be chosen in the port.
		String report = ReportsTest.report(b, "Sales by region", "Region sales", "1", "2");
		String id = infocenter("Reading");
		b.page("Infoportlayout?infocenid=" + id + "&Userid=1&pagem=1");
		b.post("Infoportlayout", b.form("Infoportlayout", "unitname0=10", "infoportname0=Sales", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		String port = WebSession.queryOne("SELECT INFOPORT_ID FROM SI_INFOPORT_T WHERE INFOCENTER_ID = ? AND INFOPORT_POSITION = 0", id);
		b.page("Infoportadditemspopup?Userid=1&x_infoport_id=" + port + "&itemidlist=&porttype=10&starttype=10&infocenid=" + id
			+ "&pos=0&flg=&infoportname=Sales");
		// With one report offered, its checkbox is named plain delete.
		b.post("Infoportadditemspopup", b.form("Infoportadditemspopup", "delete=" + report, "submit=OK"));
		assertEquals(b.body, 302, b.status);

		String view = b.page("Infocenterview?infocenid=" + id + "&Userid=1");
		WebSession.contains(view, "<h2>Reading</h2>", ">Sales by region</a>");
		java.util.regex.Matcher frame = java.util.regex.Pattern.compile("src=\"(Reportsstart\\?[^\"]*)\"").matcher(view);
		assertTrue(view, frame.find());
		String output = b.page(frame.group(1).replace("&amp;", "&"));
		WebSession.contains(output, "<td align=\"left\">East</td><td align=\"right\">150</td>",
			"<td align=\"left\">West</td><td align=\"right\">95</td>", "Rows 1 to 4 of 4");
		// The port shows the report's rows without an Export link.
		assertTrue(output, !output.contains("Export"));
		// a report the user may not run says so in the port
		WebSession.contains(b.page(frame.group(1).replace("&amp;", "&").replace("REPORT_ID=" + report, "REPORT_ID=999999")),
			"You may not run this report.");
	}

	@Test
	public void childrenOfAHierarchicalOneAreTabs() throws Exception {
		// The children are created first, and only the parent is given the hierarchy flag.
		String north = infocenter("North"), south = infocenter("South"), regions = infocenter("Regions", "hierarchcheck=Y");
		b.page("Manageinfocenhierarchies?infocenid=" + regions + "&Userid=1");
		String form = b.form("Manageinfocenhierarchies");
		for (String id : new String[] { north, south }) {
			// Each candidate row carries a hidden field hiddenidl_N holding an infocenter id; its
			// N selects the matching selectionl_N checkbox added to the form.
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"hiddenidl_(\\d+)\" value=\"" + id + "\"").matcher(b.body);
			assertTrue(m.find());
			form += "&selectionl_" + m.group(1) + "=Y";
		}
		// act=add moves the checked children into the hierarchy, and the next post saves it,
		// answering 302.
		b.post("Manageinfocenhierarchies?act=add", form + "&submit=Add");
		b.post("Manageinfocenhierarchies", b.form("Manageinfocenhierarchies", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		// The view of the parent opens on North, showing it both as the heading and as a bold tab,
		// while South is a tab link that carries the parent's id in par.
		WebSession.contains(b.page("Infocenterview?infocenid=" + regions + "&Userid=1"), "<h2>North</h2>", "<b>North</b>",
			"Infocenterview?infocenid=" + south + "&par=" + regions);
	}

	@Test
	public void treeLayoutShowsItsParts() throws Exception {
		// The layout value 12000 comes back as iid in the tree's ajax address below.
		String plant = infocenter("Works", "layout=12000");
		b.page("Infoportlayout?infocenid=" + plant + "&Userid=1&pagem=1");
		b.post("Infoportlayout", b.form("Infoportlayout", "unitname0=11", "infoportname0=Shifts", "texttype0=2", "textvalue0=Night shift from ten.",
			"submit=Save"));
		assertEquals(b.body, 302, b.status);
		// the main view shows the infocenter's ports
		WebSession.contains(b.page("Treeviewinfocenter?infocenid=" + plant), "<h2>Works (Tree)</h2>", "<p>Tree</p>", "<p>Main view</p>",
			">Shifts <small>", "Night shift from ten.");
		// The node id and the displayinmain value are echoed in the main view.
		WebSession.contains(b.page("Treeviewinfocenter?infocenid=" + plant + "&nodeid=7&displayinmain=yes"), "<p>Node 7 (yes)</p>");
		WebSession.contains(b.page("Treeviewinfocenter/ajax/Tree?iid=12000&nodeid=7&infocenid=" + plant), ">Node 7</a>");
	}

	@Test
	public void anInfocenterOfNoUserIsNotShown() throws Exception {
		// Asked with only the user id, with no infocenid and no inflg, the view reports that it
		// has no infocenter to show.
		WebSession.contains(b.page("Infocenterview?Userid=1"), "There is no infocenter to show");
	}
}
