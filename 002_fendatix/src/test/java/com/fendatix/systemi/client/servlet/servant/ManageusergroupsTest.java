/*
 * Exercises the user group pages through one signed-on WebSession and checks each result in the
 * HTML returned and in the database. It covers creating and editing groups, with their
 * responsibilities and time zone, then adding users and taking them out. Before a user is taken
 * out, the dependency check page is run. Last, ticks made on two pages of a paged list are carried
 * through the page button into one save.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static com.fendatix.systemi.client.servlet.servant.ManageusersTest.create;
import static com.fendatix.systemi.client.servlet.servant.ManageusersTest.userId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Row 8, user groups: created (a group without a name refused), listed, edited, users put in and
 * taken out of a group after the check of their documents; ticks on two pages of users saved together.
 */
public class ManageusergroupsTest {

	/**
	 * The group id is looked up by name, so the names used in this test must be ones no other
	 * group holds.
	 */
	static String groupId(String name) throws Exception {
		return WebSession.queryOne("SELECT USER_GROUP_ID FROM SI_USER_GROUPS WHERE USER_GROUP_NAME = ?", name);
	}

	@Test
	public void groupsAreCreatedEditedAndGetTheirUsers() throws Exception {
		WebSession b = WebSession.signOn();
		create(b, "ugrp1", "Gil", "Group");
		create(b, "ugrp2", "Gus", "Group");
		b.page("Createusergroups");
		// An empty name is refused with 200, and the page shows the message again.
		b.post("Createusergroups", b.form("Createusergroups", "x_user_group_name=", "x_description=Sales", "resp_60=Y", "submit=Create"));
		assertEquals(b.body, 200, b.status);
		WebSession.contains(b.body, "Enter a name.", "Name *");

		b.post("Createusergroups", b.form("Createusergroups", "x_user_group_name=Sales", "x_description=Sales", "resp_60=Y", "timeZoneID=2",
			"submit=Create"));
		assertEquals(b.body, 302, b.status);
		b.page("Createusergroups");
		b.post("Createusergroups", b.form("Createusergroups", "x_user_group_name=Support", "x_description=Helpdesk", "resp_20=Y", "submit=Create"));
		assertEquals(b.body, 302, b.status);
		String sales = groupId("Sales");
		// timeZoneID=2 from the create form is stored on the group.
		assertEquals("2", WebSession.queryOne("SELECT TIMEZONE_ID FROM SI_USER_GROUPS WHERE USER_GROUP_ID = ?", sales));
		// Only the ticked responsibility 60 is active, meaning it has no end date.
		assertEquals("60", WebSession.queryOne("SELECT RESPONSIBILITY_ID FROM SI_USER_GROUP_RESPS WHERE END_DATE IS NULL AND USER_GROUP_ID = ?", sales));
		WebSession.contains(b.page("Manageusergroups"), ">Sales</a>", ">Support</a>", "Assignusertogroups?x_user_group_id=" + sales + "&");

		b.page("Editusergroups?x_user_group_id=" + sales + "&search_name=&page=1");
		WebSession.contains(b.body, "value=\"Sales\"", "name=\"resp_60\" value=\"Y\" checked", "<option value=\"2\" selected>");
		// The form keeps resp_60 ticked and adds resp_70, so two responsibilities are active
		// afterwards.
		b.post("Editusergroups", b.form("Editusergroups", "x_description=Sales team", "resp_70=Y", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		assertEquals("Sales team", WebSession.queryOne("SELECT DESCRIPTION FROM SI_USER_GROUPS WHERE USER_GROUP_ID = ?", sales));
		assertEquals("2", WebSession.queryOne("SELECT COUNT(*) FROM SI_USER_GROUP_RESPS WHERE END_DATE IS NULL AND USER_GROUP_ID = ?", sales));

		String u1 = userId("ugrp1"), u2 = userId("ugrp2");
		b.page("Assignusertogroups?x_user_group_id=" + sales + "&search_name=&page=1");
		WebSession.contains(b.body, "name=\"available_user_id\" value=\"" + u1 + "\"", "<td>ugrp2</td>");
		// Each user checkbox is named by the user id itself, so "<id>=Y" ticks that user.
		b.post("Assignusertogroups", b.form("Assignusertogroups", u1 + "=Y", u2 + "=Y", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		assertEquals("2", WebSession.queryOne("SELECT COUNT(*) FROM SI_USER_GROUP_USERS WHERE USER_GROUP_ID = ?", sales));
		WebSession.contains(b.page("Manageusers?search1=ugrp1"), "<td>Sales</td>");

		// before a user is taken out, the documents he signs in a life cycle through the group are looked up
		WebSession.contains(b.page("Checkgrpuserdependencies?groupid=" + sales + "&u=" + u2), "name=\"userlist\" value=\"" + u2 + "\"");
		// The posted form carries the userlist field filled in from the URL's u parameter.
		b.post("Checkgrpuserdependencies", b.form("Checkgrpuserdependencies", "submit=Check"));
		WebSession.contains(b.body, "Documents in a life cycle that these users sign:", "<th>Document</th>");
		// u2 signs nothing through the group, so no warning about a document left without a signer
		// may appear.
		assertFalse(b.body.contains("without a signer"));

		b.page("Assignusertogroups?x_user_group_id=" + sales + "&search_name=&page=1");
		// Ticking u2 again on the reloaded page takes u2 out, leaving u1 as the group's single
		// member.
		b.post("Assignusertogroups", b.form("Assignusertogroups", u2 + "=Y", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		assertEquals(u1, WebSession.queryOne("SELECT USER_ID FROM SI_USER_GROUP_USERS WHERE USER_GROUP_ID = ?", sales));

		// five users in no group, four a page: the page button posts the page, so a tick on page 1 and one on page 2 are saved together
		for (int i = 1; i <= 5; i++)
			create(b, "upaged" + i, "Pat", "Paged");
		// %25 is the URL form of %, so the list shows only the upaged users.
		b.page("Assignusertogroups?x_user_group_id=" + sales + "&search_name=&page=1&search_name1=upaged%25");
		// Captures the page-2 button's name, value and formaction so the post below can press it
		// as the browser would.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("<button type=\"submit\" name=\"(\\w+)\" value=\"(\\w+)\" formaction=\"(Assignusertogroups\\?[^\"]*x_pagel=2)\"").matcher(b.body);
		assertTrue(b.body, m.find());
		// The replaceAll reduces the body to "<first listed id>=Y", ticking the first user on page
		// 1. The post goes to page 2 and carries that tick along.
		b.post(m.group(3), b.form("Assignusertogroups", b.body.replaceAll("(?s).*?name=\"available_user_id\" value=\"(\\d+)\".*", "$1=Y"), m.group(1) + "=" + m.group(2)));
		// Ticks the first user on page 2 and saves. The tick kept from page 1 makes the total two.
		b.post("Assignusertogroups", b.form("Assignusertogroups", b.body.replaceAll("(?s).*?name=\"available_user_id\" value=\"(\\d+)\".*", "$1=Y"), "submit=Save"));
		assertEquals(b.body, 302, b.status);
		// With five users at four a page, one tick per page must both be saved.
		assertEquals("2", WebSession.queryOne("SELECT COUNT(*) FROM SI_USER_GROUP_USERS G, SI_USERS_T U WHERE G.USER_ID = U.USER_ID"
			+ " AND U.USER_NAME LIKE 'upaged%' AND G.USER_GROUP_ID = ?", sales));
	}
}
