/*
 * Drives the role, activity and org-entity pages through one signed-on WebSession and checks each
 * step twice: in the HTML a page returns and in the rows the database then holds. Fixtures come
 * from helpers in other test classes (level, entity, location, create, userId), and the local role
 * and activity helpers build on the same pattern. Each post fills a form with b.form right after
 * the page holding it was fetched or returned, so page calls and posts must stay paired in this
 * order. Many steps use ids read back from the database, so later steps depend on earlier ones
 * succeeding.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static com.fendatix.systemi.client.servlet.servant.ManageorgentitiesTest.entity;
import static com.fendatix.systemi.client.servlet.servant.ManageorgentitiesTest.level;
import static com.fendatix.systemi.client.servlet.servant.ManageorgentitiesTest.location;
import static com.fendatix.systemi.client.servlet.servant.ManageusersTest.create;
import static com.fendatix.systemi.client.servlet.servant.ManageusersTest.userId;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Row 12, roles and activities: roles and activities are created (refused without a name), listed
 * and edited; a role gets activities, a data table and, in an org entity, users; a change of an
 * activity that roles use is shown them first and goes through once confirmed; the pick pop-ups.
 */
public class ManageorgrolesTest {

	/**
	 * Fetches the create page, posts the form and requires a 302 redirect, then finds the new id
	 * by the name just posted; a name already held by another row could give back that row's id
	 * instead.
	 */
	static String role(WebSession b, String name, String level) throws Exception {
		b.page("Createorgroles");
		b.post("Createorgroles", b.form("Createorgroles", "org_role_name=" + name, "org_role_hierarchy_level=" + level, "submit=Create"));
		assertEquals(b.body, 302, b.status);
		return WebSession.queryOne("SELECT ROLE_ID FROM SI_ROLES_T WHERE ROLE_NAME = ?", name);
	}

	/**
	 * Works like role, but the short name is sent equal to the full name.
	 */
	static String activity(WebSession b, String name, String level) throws Exception {
		b.page("Createorgactivities");
		b.post("Createorgactivities", b.form("Createorgactivities", "org_activity_name=" + name, "org_activity_short_name=" + name,
			"org_activity_hierarchy_level=" + level, "submit=Create"));
		assertEquals(b.body, 302, b.status);
		return WebSession.queryOne("SELECT ACTIVITY_ID FROM SI_ACTIVITIES_T WHERE ACTIVITY_NAME = ?", name);
	}

	@Test
	public void rolesGetActivitiesObjectsAndUsers() throws Exception {
		WebSession b = WebSession.signOn();
		String region = level(b, "1", 1, "Region");
		String emea = entity(b, "1", "EMEA", region, location(b, "Paris"));
		b.page("Createorgroles");
		// An empty name must be refused on the page itself, with no row created and no redirect.
		b.post("Createorgroles", b.form("Createorgroles", "org_role_name=", "submit=Create"));
		WebSession.contains(b.body, "Enter a name.");
		String auditor = role(b, "Auditor", region);
		String approver = role(b, "Approver", region);
		// The link is matched with the & after the id, so an id of 4 cannot match the link of role
		// 41.
		WebSession.contains(b.page("Manageorgroles"), ">Auditor</a>", ">Approver</a>", "Orglinkactivitiestorole?roleid=" + auditor + "&");
		b.page("Editorgroles?org_role_id=" + auditor + "&search_name=&page=1");
		WebSession.contains(b.body, "value=\"Auditor\"", "name=\"org_role_hierarchy_level_name\" value=\"Region\"");
		b.post("Editorgroles", b.form("Editorgroles", "org_role_desc=Audits the books", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		assertEquals("Audits the books", WebSession.queryOne("SELECT DESCRIPTION FROM SI_ROLES_T WHERE ROLE_ID = ?", auditor));
		// Each pick link carries the id and the display name the pop-up hands back.
		WebSession.contains(b.page("Orgrolespopup?org_id=" + emea), "pickRole('" + auditor + "', 'Auditor')", "pickRole('" + approver + "', 'Approver')");

		b.page("Createorgactivities");
		b.post("Createorgactivities", b.form("Createorgactivities", "org_activity_name=", "submit=Create"));
		WebSession.contains(b.body, "Enter a name.");
		String review = activity(b, "Review", region);
		activity(b, "Sign", region);
		WebSession.contains(b.page("Manageorgactivities"), ">Review</a>", ">Sign</a>");
		b.page("Orglinkactivitiestorole?roleid=" + auditor + "&rolename=Auditor&searchm=&pagem=1");
		// The Add post returns a page whose form lists the added activities. The Save post below
		// fills that form and sends only submit=Save, so it saves what the Add put there and must
		// follow it.
		b.post("Orglinkactivitiestorole", b.form("Orglinkactivitiestorole", "actid_add_0=Y", "actid_add_1=Y", "act=add", "submit=Add"));
		WebSession.contains(b.body, "name=\"assigned_acts\" value=\"" + review + "\"", "name=\"actid_r_1\"");
		b.post("Orglinkactivitiestorole", b.form("Orglinkactivitiestorole", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		// Both ticked rows, 0 and 1, must end up linked, giving a count of 2.
		assertEquals("2", WebSession.queryOne("SELECT COUNT(*) FROM SI_ROLE_ACTIVITIES WHERE ROLE_ID = ?", auditor));

		// the activity's new end date is shown to the roles that use it before it is saved
		b.page("Editorgactivities?org_activity_id=" + review + "&search_name=&page=1");
		WebSession.contains(b.body, "value=\"Review\"", "name=\"org_activity_hierarchy_level_name\" value=\"Region\"");
		b.post("Editorgactivities", b.form("Editorgactivities", "end_MONTH=12", "end_DAY=31", "end_YEAR=2030", "submit=Save"));
		WebSession.contains(b.body, "Roles or approval stages use this activity", "name=\"dependencies_confirmed\" value=\"Y\"");
		// The refused first save must leave END_DATE empty: nothing is written before
		// confirmation.
		assertEquals(null, WebSession.queryOne("SELECT END_DATE FROM SI_ACTIVITIES_T WHERE ACTIVITY_ID = ?", review));
		WebSession.contains(b.page("Orgconfirmactivitydependencies?activityid=" + review), "<tr><td>Auditor</td>");
		b.page("Editorgactivities?org_activity_id=" + review + "&search_name=&page=1");
		// The same date with dependencies_confirmed=Y is what lets the save go through.
		b.post("Editorgactivities", b.form("Editorgactivities", "end_MONTH=12", "end_DAY=31", "end_YEAR=2030", "dependencies_confirmed=Y", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		assertEquals("2030-12-31", WebSession.queryOne("SELECT TO_CHAR(END_DATE, 'YYYY-MM-DD') FROM SI_ACTIVITIES_T WHERE ACTIVITY_ID = ?", review));
		// saved again with the same end date: nothing changed, so the roles are not asked again
		b.page("Editorgactivities?org_activity_id=" + review + "&search_name=&page=1");
		// The form now shows 2030-12-31, so posting it unchanged must redirect at once without
		// asking for confirmation.
		b.post("Editorgactivities", b.form("Editorgactivities", "submit=Save"));
		assertEquals(b.body, 302, b.status);

		b.page("Getcreatedatatables");
		// This post is a raw query string rather than a b.form fill, so every field the create
		// needs is spelled out.
		b.post("Getcreatedatatables", "x_mode=INSERT&x_enterprise_id=1&x_user_id=1&x_table_name=LEDGER&x_table_space_name=USERS"
			+ "&x_description=Ledger&submit=Create");
		String table = WebSession.queryOne("SELECT TABLE_ID FROM SI_DATA_TABLES WHERE TABLE_NAME = 'LEDGER'");
		b.page("Orglinkobjectstorole?roleid=" + auditor + "&rolename=Auditor&levelid=" + region + "&searchm1=&pagem=1");
		// Each object choice joins its id and its kind with a pipe, here "<table id>|Table".
		WebSession.contains(b.body, "name=\"objid_l_0\" value=\"" + table + "|Table\"");
		b.post("Orglinkobjectstorole", b.form("Orglinkobjectstorole", "objid_add_0=Y", "act=add", "submit=Add"));
		b.post("Orglinkobjectstorole", b.form("Orglinkobjectstorole", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		b.page("Checkobjectroledependency/ajax/CheckObjectRoleDependency?object_id=" + table + "&object_type=4");
		// The whole body is compared, so any change in spacing or key order fails the test.
		assertEquals("[{object_id:\"" + table + "\",roles_str:\"Auditor\"}]", b.body);

		// the role in an org entity, and its users
		b.page("Createorgrolepairs");
		// With neither entity nor role given, the page must be shown again (200) with the message.
		b.post("Createorgrolepairs", b.form("Createorgrolepairs", "formaction=A", "submit=Add"));
		assertEquals(b.body, 200, b.status);
		WebSession.contains(b.body, "Pick an org entity and a role.");
		b.post("Createorgrolepairs", b.form("Createorgrolepairs", "org_entity=" + emea, "org_role=" + auditor, "formaction=A", "submit=Add"));
		assertEquals(b.body, 302, b.status);
		String pair = WebSession.queryOne("SELECT ORG_ROLE_ID FROM SI_ORG_ROLES WHERE ORG_ENTITY_ID = ? AND ROLE_ID = ?", emea, auditor);
		// The refused post must not leave a half-filled pair behind.
		assertEquals("0", WebSession.queryOne("SELECT COUNT(*) FROM SI_ORG_ROLES WHERE ORG_ENTITY_ID IS NULL OR ROLE_ID IS NULL"));
		WebSession.contains(b.page("Manageorgrolepairs"), "<tr><td>EMEA</td><td>Auditor</td>", "Orglinkuserstorole?orgroleid=" + pair + "&");
		create(b, "urole", "Rae", "Role");
		b.page("Orglinkuserstorole?orgroleid=" + pair + "&rolename=Auditor&orgname=EMEA&searchm1=&searchm2=&pagem=1");
		// Cuts the body off just before the urole cell, so the last checkbox name in what is left
		// is that user's row.
		String row = b.body.substring(0, b.body.indexOf("<td>urole</td>"));
		// The +17 skips the text name="userid_add_ (17 characters). From name="userid_add_3"
		// value="Y" this leaves "3".
		String num = row.substring(row.lastIndexOf("name=\"userid_add_") + 17, row.lastIndexOf("\" value=\"Y\""));
		b.post("Orglinkuserstorole", b.form("Orglinkuserstorole", "userid_add_" + num + "=Y", "act=add", "submit=Add"));
		b.post("Orglinkuserstorole", b.form("Orglinkuserstorole", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		assertEquals(pair, WebSession.queryOne("SELECT ORG_ROLE_ID FROM SI_USER_ORG_ROLES WHERE USER_ID = ?", userId("urole")));
		// The user's own page must now list the org entity and the role of the pair.
		WebSession.contains(b.page("Getusersdata?Userid=urole&search1=&page=1"), "<tr><td>EMEA</td><td>Auditor</td></tr>");
	}
}
