/*
 * Drives the infocenter pages end to end through one signed-on web session and checks each step
 * against the database with direct queries. The first test builds three infocenters and then
 * depends on ids read back by name: Plant for the layout and its ports, Company for the hierarchy
 * page, and Office as the default child and as the row deleted. Fields whose names carry a row
 * index (delete_, hiddenidl_, hiddenid_1_) are found by regex on the page just fetched, so each
 * post depends on the page requested before it. The tree test reads a serialized TreeNode straight
 * from the servlet over HTTP, reusing the session's cookie.
 */
package com.fendatix.systemi.client.servlet.servant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendatix.systemi.client.servlet.WebSession;
import com.fendatix.systemi.client.util.TreeNode;

import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

import org.junit.Test;

/**
 * Row 15, infocenter design: an infocenter without a name is refused; two are made and listed, the
 * layout of one gets a bookmark port, a text port and a dashboards port whose item comes from the
 * add-items pop-up, an item is removed again; a hierarchical one takes the two as children, one
 * as its default; one is deleted from the list. The tree of the user's dashboards as the tree
 * applet reads it; the knowledge cart of an application type.
 */
public class ManageinfocentersTest {

	/**
	 * One long scenario whose steps must run in this order, because later steps use ids and pages
	 * produced by earlier ones.
	 */
	@Test
	public void infocentersAreMadeLaidOutNestedAndDeleted() throws Exception {
		WebSession b = WebSession.signOn();
		// The users list must link to user 1's infocenters page before that page is opened.
		WebSession.contains(b.page("Manageusers"), "Manageinfocenters?Userid=1");
		b.page("Manageinfocenters?Userid=1");
		b.page("Infocenteredit?Userid=1&searchm=");
		// The name is posted empty, so the page comes back with its refusal message instead of
		// saving.
		b.post("Infocenteredit", b.form("Infocenteredit", "infocenname=", "submit=Save"));
		WebSession.contains(b.body, "<b>Enter a name for the infocenter.</b>");
		// Only Company gets the hierarchical tick. This is why only Company's row is expected to
		// link to the hierarchy page checked below.
		for (String name : new String[] { "Plant", "Office", "Company" }) {
			b.page("Infocenteredit?Userid=1&searchm=");
			b.post("Infocenteredit", b.form("Infocenteredit", "infocenname=" + name, "infocendesc=The " + name.toLowerCase(),
				name.equals("Company") ? "hierarchcheck=Y" : "-hierarchcheck", "submit=Save"));
			// A 302 redirect marks a stored save. A refused form would come back with 200.
			assertEquals(b.body, 302, b.status);
		}
		// Each id is read back by the name given above, and that id drives every later URL and
		// query for that infocenter.
		String plant = WebSession.queryOne("SELECT INFOCENTER_ID FROM SI_USER_INFOCENTER_T WHERE INFOCENTER_NAME = 'Plant'");
		String office = WebSession.queryOne("SELECT INFOCENTER_ID FROM SI_USER_INFOCENTER_T WHERE INFOCENTER_NAME = 'Office'");
		String company = WebSession.queryOne("SELECT INFOCENTER_ID FROM SI_USER_INFOCENTER_T WHERE INFOCENTER_NAME = 'Company'");
		WebSession.contains(b.page("Manageinfocenters?Userid=1"), ">Plant</a>", ">Office</a>", "Manageinfocenhierarchies?infocenid=" + company);
		// saved with another user's id, the infocenter stays as it is
		b.page("Infocenteredit?infocenid=" + plant + "&Userid=1&searchm=");
		// The post carries Userid=2 and a new name. The name check that follows proves the row was
		// not changed.
		b.post("Infocenteredit", b.form("Infocenteredit", "Userid=2", "infocenname=Other", "submit=Save"));
		assertEquals("Plant", WebSession.queryOne("SELECT INFOCENTER_NAME FROM SI_USER_INFOCENTER_T WHERE INFOCENTER_ID = ?", plant));

		// the layout: bookmarks, a text, a port of dashboards
		b.page("Dashboardedit?page=1");
		// The Shifts dashboard is made first so that the add-items pop-up has an item to list for
		// the dashboards port.
		b.post("Dashboardedit", b.form("Dashboardedit", "dashboardname=Shifts", "dashboardtitle=Shifts", "submit=Save"));
		String shifts = WebSession.queryOne("SELECT DASHBOARD_ID FROM SI_DASHBOARDS_T WHERE DASHBOARD_NAME = 'Shifts'");
		b.page("Infoportlayout?infocenid=" + plant + "&Userid=1&pagem=1");
		// Layout fields are suffixed by port position: 0 gets the link string, 1 the text, and 3
		// the dashboards port. Nothing is posted for position 2.
		b.post("Infoportlayout", b.form("Infoportlayout", "unitname0=8", "infoportname0=Links",
			"x_param_string_0=Search^http://example.org/search$Wiki^http://example.org/wiki$", "unitname1=11", "infoportname1=Notice",
			"texttype1=2", "textvalue1=Shift change at six.", "unitname3=1", "infoportname3=Boards", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		// and so does its layout
		b.page("Infoportlayout?infocenid=" + plant + "&Userid=1&pagem=1");
		// This is the same guard as for the infocenter: a save under Userid=2 must leave the name
		// of the port at position 0 as Links.
		b.post("Infoportlayout", b.form("Infoportlayout", "Userid=2", "infoportname0=Other", "submit=Save"));
		assertEquals("Links", WebSession.queryOne("SELECT INFOPORT_NAME FROM SI_INFOPORT_T WHERE INFOCENTER_ID = ? AND INFOPORT_POSITION = 0", plant));
		// The id of the port at position 3 is needed to open its add-items pop-up.
		String port = WebSession.queryOne("SELECT INFOPORT_ID FROM SI_INFOPORT_T WHERE INFOCENTER_ID = ? AND INFOPORT_POSITION = 3", plant);
		WebSession.contains(b.page("Infoportadditemspopup?Userid=1&x_infoport_id=" + port + "&itemidlist=&porttype=1&starttype=1&infocenid="
			+ plant + "&pos=3&flg=&infoportname=Boards"), "<td>Shifts</td>");
		// The checkbox name carries a row index that is not known in advance, so it is located by
		// its value, the Shifts dashboard id.
		java.util.regex.Matcher box = java.util.regex.Pattern.compile("name=\"(delete_\\d+)\" value=\"" + shifts + "\"").matcher(b.body);
		assertTrue(b.body, box.find());
		b.post("Infoportadditemspopup", b.form("Infoportadditemspopup", box.group(1) + "=" + shifts, "submit=OK"));
		assertEquals(b.body, 302, b.status);
		// The pop-up redirects to a page that refreshes the layout in its opener. That page must
		// refer to the opener's layform.
		assertTrue(b.location, b.location.contains("Submittoparent?refreshpage=Infoportlayout&pageflg=validate"));
		WebSession.contains(b.page(b.location), "forms[\"layform\"]");
		// Reloading the layout shows the bookmark string, the text and the dashboard item
		// together, proving all three were stored.
		WebSession.contains(b.page("Infoportlayout?infocenid=" + plant + "&Userid=1&pagem=1"), "value=\"Links\"", ">Shift change at six.</textarea>",
			"Search^http://example.org/search$Wiki^http://example.org/wiki$", "<span title=\"Shifts\">Shifts</span>");
		// an item removed again
		java.util.regex.Matcher remove = java.util.regex.Pattern.compile("<a href=\"([^\"]*)\">Remove</a>").matcher(b.body);
		assertTrue(remove.find());
		// The href is HTML-escaped, so &amp; is turned back into & before the Remove link is
		// requested.
		WebSession.contains(b.page(remove.group(1).replace("&amp;", "&")), "Items ():");
		assertEquals("0", WebSession.queryOne("SELECT COUNT(*) FROM SI_INFOPORT_OBJECTS WHERE INFOPORT_ID = ?", port));
		// Removing an item deletes only its object row. The infocenter's port rows are still there
		// to be counted.
		assertEquals("9", WebSession.queryOne("SELECT COUNT(*) FROM SI_INFOPORT_T WHERE INFOCENTER_ID = ?", plant));

		// the children of the hierarchical one
		b.page("Manageinfocenhierarchies?infocenid=" + company + "&Userid=1");
		// The form's current fields are taken first. A selectionl_ tick is then appended for each
		// child, at the index found through its hiddenidl_ field.
		String ticks = b.form("Manageinfocenhierarchies");
		for (String id : new String[] { plant, office }) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"hiddenidl_(\\d+)\" value=\"" + id + "\"").matcher(b.body);
			assertTrue(m.find());
			ticks += "&selectionl_" + m.group(1) + "=Y";
		}
		// Add is posted with act=add before Save, because the default can only be picked among
		// children already added.
		b.post("Manageinfocenhierarchies?act=add", ticks + "&submit=Add");
		b.post("Manageinfocenhierarchies", b.form("Manageinfocenhierarchies", "infidtodefault=" + office, "submit=Save"));
		assertEquals(b.body, 302, b.status);
		// Both Plant and Office are now children of Company.
		assertEquals("2", WebSession.queryOne("SELECT COUNT(*) FROM SI_HIERARCHIAL_INFOCENTERS WHERE PARENT_INFOCENTER_ID = ?", company));
		// the default picked among the added ones with Save
		assertEquals(office, WebSession.queryOne("SELECT CHILD_INFOCENTER_ID FROM SI_HIERARCHIAL_INFOCENTERS WHERE PARENT_INFOCENTER_ID = ?"
			+ " AND DEFAULT_INFOCENTER_FLAG = 'Y'", company));

		// deleted from the list
		String list = b.page("Manageinfocenters?Userid=1");
		// The list's hidden field gives the row index of Office, which the selection_1_ tick must
		// reuse.
		java.util.regex.Matcher row = java.util.regex.Pattern.compile("name=\"hiddenid_1_(\\d+)\" value=\"" + office + "\"").matcher(list);
		assertTrue(row.find());
		// Ticking the row and saving deletes that infocenter.
		b.post("Manageinfocenters", b.form("Manageinfocenters", "selection_1_" + row.group(1) + "=Y", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		assertEquals("0", WebSession.queryOne("SELECT COUNT(*) FROM SI_USER_INFOCENTER_T WHERE INFOCENTER_ID = ?", office));
	}

	@Test
	public void dashboardTreeIsReadAsTheTreeAppletReadsIt() throws Exception {
		// The test starts from the session and dashboard that DashboardData sets up.
		WebSession b = DashboardData.make();
		b.page("Dashboardedit?dashboardid=" + DashboardData.dashboard + "&page=1");
		// The dashboard is marked to show in the tree, so it must appear among the tree's nodes.
		b.post("Dashboardedit", b.form("Dashboardedit", "displayintree=1", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		// The connection bypasses WebSession, so the JSESSIONID cookie is copied by hand. Without
		// it the servlet would not know the signed-on user.
		HttpURLConnection c = (HttpURLConnection)new URL(WebSession.portal(), "Getdashboardtree?").openConnection();
		c.setRequestProperty("Cookie", "JSESSIONID=" + b.cookies.get("JSESSIONID"));
		// The response body is a Java-serialized TreeNode, read back exactly as the tree applet
		// reads it.
		TreeNode root = (TreeNode)new ObjectInputStream(c.getInputStream()).readObject();
		Hashtable board = null;
		// The loop scans the root's direct children for the node whose link starts with this
		// dashboard's view URL. The trailing & keeps dashboard 12 from matching a link for
		// dashboard 123.
		for (java.util.Enumeration e = root.children(); e.hasMoreElements();) {
			Hashtable h = (Hashtable)((TreeNode)e.nextElement()).getUserObject();
			if (h.get("link").toString().startsWith("Dashboardview?dashboardid=" + DashboardData.dashboard + "&"))
				board = h;
		}
		// When no node matched, String.valueOf shows null as the failure message.
		assertTrue(String.valueOf(board), board != null && board.get("entryname").toString().startsWith("Regions") && board.get("identity").equals(0));
		// The node id is 0 followed by the dashboard id; for dashboard 12 the request is
		// nodeid=012.
		WebSession.contains(b.page("Dashnavigtree?nodeid=0" + DashboardData.dashboard), "Sales and costs");
	}

	@Test
	public void knowledgeCartListsTheCategoriesOfAnApplicationType() throws Exception {
		WebSession b = WebSession.signOn();
		// The application types page must carry the showwin script that opens the cart pop-up.
		WebSession.contains(b.page("Manageapptypes"), "function showwin(id)");
		// The cart pop-up for application type 1 lists Finance as Not Installed.
		WebSession.contains(b.page("Knowledgecartgetpopup?x_vendor_application_id=1"), "<td>Finance</td><td>Not Installed</td>");
	}
}
