package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static com.fendatix.systemi.client.servlet.servant.ManageusersTest.create;
import static com.fendatix.systemi.client.servlet.servant.ManageusersTest.userId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Row 9, object-level security: an object group is created (no name and a taken name refused) and
 * renamed, gets users, a data table (confirmed for the user who cannot open it) and a user group
 * (confirmed likewise), and loses the table again; the roles using an object are looked up; ticks on two pages of
 * users, user groups and objects saved together.
 */
public class ManageuserobjectgroupsTest {

	static String groupId(String name) throws Exception {
		return WebSession.queryOne("SELECT OBJECT_GROUP_ID FROM SI_OBJECT_GROUPS WHERE OBJECT_GROUP_NAME = ?", name);
	}

	/** The row number of a user among the users to put in. */
	static String row(String body, String userId) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"useridl_(\\d+)\" value=\"" + userId + "\"").matcher(body);
		assertTrue(body, m.find());
		return m.group(1);
	}

	@Test
	public void objectGroupGetsUsersObjectsAndUserGroups() throws Exception {
		WebSession b = WebSession.signOn();
		create(b, "uobj", "Otto", "Object");
		String otto = userId("uobj");
		WebSession.contains(b.page("Edituserobjectgroup?searchm="), "<h2>Create New Object Group</h2>");
		b.post("Edituserobjectgroup", "groupid=&prevname=&searchm=&pagem=1&groupname=&desc=&submit=Save");
		WebSession.contains(b.body, "Enter a name.");
		b.post("Edituserobjectgroup", "groupid=&prevname=&searchm=&pagem=1&groupname=Finance&desc=Finance+objects&submit=Save");
		assertEquals(b.body, 302, b.status);
		b.page("Edituserobjectgroup?searchm=");
		b.post("Edituserobjectgroup", "groupid=&prevname=&searchm=&pagem=1&groupname=Quality&desc=&submit=Save");
		assertEquals(b.body, 302, b.status);
		b.page("Edituserobjectgroup?searchm=");
		b.post("Edituserobjectgroup", "groupid=&prevname=&searchm=&pagem=1&groupname=Finance&desc=&submit=Save");
		WebSession.contains(b.body, "The object group Finance already exists.");
		String finance = groupId("Finance");
		WebSession.contains(b.page("Manageuserobjectgroups"), ">Finance</a>", ">Quality</a>", "Addusrobjectstoobjgroup?groupid=" + finance + "&");
		WebSession.contains(b.page("Edituserobjectgroup?groupid=" + finance + "&infocenid=" + finance + "&searchm=&pagem=1"),
			"<h2>Edit Object Group</h2>", ">Finance objects</textarea>");
		b.post("Edituserobjectgroup", b.form("Edituserobjectgroup", "groupname=Finance dept", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		assertEquals(finance, groupId("Finance dept"));

		// SYSTEMI manages data and may open the table; Otto may not
		b.page("Assignuserstoobjgroup?groupid=" + finance + "&searchm=&pagem=1");
		b.post("Assignuserstoobjgroup", b.form("Assignuserstoobjgroup", "userid_add_" + row(b.body, otto) + "=Y",
			"userid_add_" + row(b.body, "1") + "=Y", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		assertEquals("2", WebSession.queryOne("SELECT COUNT(*) FROM SI_OBJECT_GROUP_USERS WHERE OBJECT_GROUP_ID = ?", finance));

		b.page("Getcreatedatatables");
		b.post("Getcreatedatatables", "x_mode=INSERT&x_enterprise_id=1&x_user_id=1&x_table_name=LEDGER&x_table_space_name=USERS"
			+ "&x_description=Ledger&submit=Create");
		String table = WebSession.queryOne("SELECT TABLE_ID FROM SI_DATA_TABLES WHERE TABLE_NAME = 'LEDGER'");
		WebSession.contains(b.page("Addusrobjectstoobjgroup?groupid=" + finance + "&searchm=&pagem=1"),
			"name=\"objidl_0\" value=\"" + table + "_DataTable\"", "<td>LEDGER</td><td>SYSTEMI</td>");
		b.post("Addusrobjectstoobjgroup", b.form("Addusrobjectstoobjgroup", "objid_add_0=Y", "submit=Save"));
		WebSession.contains(b.body, "Some users of the group cannot open these objects");
		WebSession.contains(b.page("Confirmassignobjectstoobjgroup?groupid=" + finance + "&searchm=&pagem=1"), "<td>uobj</td>");
		b.post("Confirmassignobjectstoobjgroup", b.form("Confirmassignobjectstoobjgroup", "submit=Put"));
		assertEquals(b.body, 302, b.status);
		assertTrue(b.location, b.location.contains("Submittoparent?refreshpage=Manageuserobjectgroups"));
		assertEquals(finance, WebSession.queryOne("SELECT OBJECT_GROUP_ID FROM SI_OBJECT_GROUP_DETAILS WHERE TABLE_ID = ?", table));
		b.page("Checkobjectroledependency/ajax/CheckObjectRoleDependency?object_id=" + table + "&object_type=DataTable");
		assertEquals("[{object_id:\"" + table + "\",roles_str:\"\"}]", b.body);

		b.page("Createusergroups");
		b.post("Createusergroups", b.form("Createusergroups", "x_user_group_name=Clerks", "x_description=Clerks", "resp_60=Y", "submit=Create"));
		String clerks = ManageusergroupsTest.groupId("Clerks");
		b.page("Assignusertogroups?x_user_group_id=" + clerks + "&search_name=&page=1");
		b.post("Assignusertogroups", b.form("Assignusertogroups", otto + "=Y", "submit=Save"));
		b.page("Assignusrgroupstoobjgroup?groupid=" + finance + "&searchm=&pagem=1");
		b.post("Assignusrgroupstoobjgroup", b.form("Assignusrgroupstoobjgroup", "usergrpid_add_0=Y", "submit=Save"));
		WebSession.contains(b.body, "Some user groups have users with no access");
		WebSession.contains(b.page("Confirmassignusrgrpstoobjgroup?groupid=" + finance + "&searchm=&pagem=1"), ">Clerks</td>");
		b.post("Confirmassignusrgrpstoobjgroup", b.form("Confirmassignusrgrpstoobjgroup", "submit=Put"));
		assertEquals(b.body, 302, b.status);
		assertEquals(clerks, WebSession.queryOne("SELECT USER_GROUP_ID FROM SI_OBJECT_GROUP_USER_GROUPS WHERE OBJECT_GROUP_ID = ?", finance));

		b.page("Addusrobjectstoobjgroup?groupid=" + finance + "&searchm=&pagem=1");
		b.post("Addusrobjectstoobjgroup", b.form("Addusrobjectstoobjgroup", "objid_remove_0=Y", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		assertEquals("0", WebSession.queryOne("SELECT COUNT(*) FROM SI_OBJECT_GROUP_DETAILS WHERE TABLE_ID = ?", table));

		// four a page, each list searched to the five made here: the page buttons post the page, so a tick on page 1 and one
		// on page 2 are saved together (users and user groups of Finance, which has no objects now, objects of Quality, no users)
		for (int i = 1; i <= 5; i++) {
			create(b, "uobj" + i, "Olga", "Object");
			b.page("Createusergroups");
			b.post("Createusergroups", b.form("Createusergroups", "x_user_group_name=Clerks " + i, "x_description=Clerks", "resp_60=Y",
				"submit=Create"));
			b.page("Getcreatedatatables");
			b.post("Getcreatedatatables", "x_mode=INSERT&x_enterprise_id=1&x_user_id=1&x_table_name=LEDGER" + i + "&x_table_space_name=USERS"
				+ "&x_description=Ledger&submit=Create");
		}
		String quality = groupId("Quality");
		tickTwoPages(b, "Assignuserstoobjgroup", finance, "search=uobj_*", "userid_add_0", "SI_OBJECT_GROUP_USERS");
		tickTwoPages(b, "Assignusrgroupstoobjgroup", finance, "search=Clerks_*", "usergrpid_add_0", "SI_OBJECT_GROUP_USER_GROUPS");
		tickTwoPages(b, "Addusrobjectstoobjgroup", quality, "searchname=LEDGER_*", "objid_add_0", "SI_OBJECT_GROUP_DETAILS");
	}

	/** Ticks the first row to put in (searched) on page 1 and, after the page's button to page 2, on page 2; saves both to the table. */
	static void tickTwoPages(WebSession b, String servant, String group, String search, String box, String table) throws Exception {
		String count = "SELECT COUNT(*) + 2 FROM " + table + " WHERE OBJECT_GROUP_ID = ?", expected = WebSession.queryOne(count, group);
		b.page(servant + "?groupid=" + group + "&searchm=&pagem=1&" + search);
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("<button type=\"submit\" name=\"(\\w+)\" value=\"(\\w+)\" formaction=\"("
			+ servant + "\\?act=scroll&pagel=2[^\"]*)\"").matcher(b.body);
		assertTrue(b.body, m.find());
		b.post(m.group(3), b.form(servant, box + "=Y", m.group(1) + "=" + m.group(2)));
		b.post(servant, b.form(servant, box + "=Y", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		assertEquals(expected, WebSession.queryOne(count.replace("+ 2", ""), group));
	}
}
