package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Row 41, infolet groups: a new group is stored through the group procedure and listed with its
 * links to its infolets and users; two infolets and two users are added to it on its pages, one infolet
 * taken out again; the available infolets are paged, four a page, ticks on two pages saved together; from the list
 * searched, a group's page goes back to that list (and to its page, after the page is redrawn).
 */
public class ManagemetricgroupsTest {

	@Test
	public void createdGroupIsListed() throws Exception {
		WebSession b = WebSession.signOn();
		WebSession.contains(b.page("Getcreatemetricgroups?search_name=&page=1"), "name=\"x_metric_group_name\"",
			"name=\"x_enterprise_id\" value=\"1\"");

		String form = "search_name=&page=1&x_enterprise_id=1&x_enterprise_name=SYSTEMI&x_created_by=1&x_updated_by=1&x_description=Quality"
			+ "&x_comments=&x_start_DAY=1&x_start_MONTH=1&x_start_YEAR=2026&x_start_HOUR=10&x_start_MINUTE=0&x_start_SECOND=0&x_start_AMPM=AM"
			+ "&x_end_DAY=&x_end_MONTH=&x_end_YEAR=&x_end_HOUR=&x_end_MINUTE=&x_end_SECOND=&x_end_AMPM=AM&submit=Create";
		b.post("Getcreatemetricgroups", form + "&x_metric_group_name=");
		assertEquals(b.body, 200, b.status);
		WebSession.contains(b.body, "Fill in the fields marked with *.");

		b.post("Getcreatemetricgroups", form + "&x_metric_group_name=Quality+KPIs");
		assertEquals(b.body, 302, b.status);
		String id = WebSession.queryOne("SELECT METRIC_GROUP_ID FROM SI_METRIC_GROUPS WHERE METRIC_GROUP_NAME = ? AND ENTERPRISE_ID = 1",
			"Quality KPIs");
		assertTrue(id != null);

		// the group's links on the list searched: its infolets page goes back to that list on Save
		String list = b.page("Managemetricgroups?search_name=Quality*");
		WebSession.contains(list, ">Quality KPIs</a>", "Manageuserstogroups?x_metric_group_id=" + id + "&x_metric_group_name=Quality+KPIs&search_name=Quality*&pagef=1");
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("href=\"(Managemetricstogroups\\?[^\"]*)\"").matcher(list);
		assertTrue(list, m.find());
		WebSession.contains(b.page(m.group(1)), ": Quality KPIs</h2>", "name=\"x_metric_group_id\" value=\"" + id + "\"");
		b.post("Managemetricstogroups", b.form("Managemetricstogroups", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		WebSession.contains(b.page(WebSession.path(b.location)), ">Quality KPIs</a>");

		// its users page from the list's page 2: redrawn (its search), its Cancel goes back to that page
		b.page("Manageuserstogroups?x_metric_group_id=" + id + "&x_metric_group_name=Quality+KPIs&search_name=Quality*&pagef=2");
		b.post("Manageuserstogroups", b.form("Manageuserstogroups", "submit_flag=produce"));
		b.post("Manageuserstogroups", b.form("Manageuserstogroups", "cancel=Cancel"));
		assertTrue(b.location, b.location.endsWith("Managemetricgroups?search_name=Quality*&page=2"));
	}

	@Test
	public void twoInfoletsAndTwoUsersAreAddedToAGroup() throws Exception {
		WebSession b = WebSession.signOn();
		b.page("Getcreatemetricgroups?search_name=&page=1");
		b.post("Getcreatemetricgroups", b.form("Getcreatemetricgroups", "x_metric_group_name=Stock KPIs", "x_start_YEAR=2026", "submit=Create"));
		assertEquals(b.body, 302, b.status);
		String group = WebSession.queryOne("SELECT METRIC_GROUP_ID FROM SI_METRIC_GROUPS WHERE METRIC_GROUP_NAME = 'Stock KPIs'");
		String app = b.application("Grouped stock", "jdbc:h2:mem:groupedstock");
		String[] infolets = { b.sqlInfolet("Stock on hand", app, "select 1 n from dual"), b.sqlInfolet("Stock on order", app, "select 2 n from dual") };
		ManageusersTest.create(b, "ugroup1", "Gil", "Grouper");
		ManageusersTest.create(b, "ugroup2", "Gia", "Grouper");
		String page = "?x_metric_group_id=" + group + "&x_metric_group_name=Stock+KPIs";

		b.page("Managemetricstogroups" + page);
		b.post("Managemetricstogroups", b.form("Managemetricstogroups", tick(b.body, infolets[0]), tick(b.body, infolets[1]), "submit=Save"));
		assertEquals(b.body, 302, b.status);
		b.page("Manageuserstogroups" + page);
		b.post("Manageuserstogroups", b.form("Manageuserstogroups", tick(b.body, ManageusersTest.userId("ugroup1")),
			tick(b.body, ManageusersTest.userId("ugroup2")), "submit=Save"));
		assertEquals(b.body, 302, b.status);
		assertEquals("2", WebSession.queryOne("SELECT COUNT(*) FROM SI_METRIC_GROUP_DETAILS WHERE METRIC_GROUP_ID = ? AND START_DATE IS NOT NULL", group));
		assertEquals("2", WebSession.queryOne("SELECT COUNT(*) FROM SI_USER_METRIC_GROUPS WHERE METRIC_GROUP_ID = ?", group));
		WebSession.contains(b.page("Manageuserstogroups" + page), "<td>ugroup1</td><td>Gil Grouper</td>");

		// ticked in the group's list, an infolet goes
		b.page("Managemetricstogroups" + page);
		WebSession.contains(b.body, "<td>Stock on hand</td>", "<td>Stock on order</td>");
		b.post("Managemetricstogroups", b.form("Managemetricstogroups", tick(b.body, infolets[1]), "submit=Save"));
		assertEquals(b.body, 302, b.status);
		assertEquals(infolets[0], WebSession.queryOne("SELECT METRIC_ID FROM SI_METRIC_GROUP_DETAILS WHERE METRIC_GROUP_ID = ?", group));

		// four available infolets a page (four more made, five available); the page's button to page 2 posts the page,
		// so a tick on page 1 and one on page 2 are saved together
		for (int i = 1; i <= 4; i++)
			b.sqlInfolet("Paged stock " + i, app, "select 1 n from dual");
		String first = b.page("Managemetricstogroups" + page);
		assertTrue(first, first.contains("name=\"checknamea4\"") && !first.contains("name=\"checknamea5\""));
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("formaction=\"(Managemetricstogroups\\?pagel=2[^\"]*)\"").matcher(first);
		assertTrue(first, m.find());
		b.post(m.group(1), b.form("Managemetricstogroups", first.replaceAll("(?s).*name=\"(checknamea1)\" value=\"(\\d+)\".*", "$1=$2")));
		WebSession.contains(b.body, ": Stock KPIs</h2>", "name=\"checknamea5\"");
		b.post("Managemetricstogroups", b.form("Managemetricstogroups", b.body.replaceAll("(?s).*name=\"(checknamea5)\" value=\"(\\d+)\".*", "$1=$2"), "submit=Save"));
		assertEquals(b.body, 302, b.status);
		assertEquals("3", WebSession.queryOne("SELECT COUNT(*) FROM SI_METRIC_GROUP_DETAILS WHERE METRIC_GROUP_ID = ?", group));
	}

	/** The tick of the box of the row with that value, as the page renders it ("name=value"). */
	private static String tick(String page, String value) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("type=\"checkbox\" name=\"([^\"]*)\" value=\"" + value + "\"").matcher(page);
		assertTrue(page, m.find());
		return m.group(1) + "=" + value;
	}
}
