package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Row 29, tasks: two tasks made on the create page the task thresholds link (Createtasks; an empty
 * name and an unknown user refused), one on a threshold picked for its condition; the task manager
 * (Managetasks) lists them, an action is given to one (Manageactionstotasks); the users named have
 * them in their task lists (Managemytasks), one is edited there (Editmytasks), the other handed on
 * to two users; the task pick pop-up (Gettaskpopup) offers them; a task that the user does not hold
 * is refused on its edit page; a user's tasks searched by name page on searched.
 */
public class ManagetasksTest {

	private static void create(WebSession b, String... fields) throws Exception {
		b.page("Createtasks");
		String[] f = java.util.Arrays.copyOf(fields, fields.length + 1);
		f[fields.length] = "submit=Create";
		b.post("Createtasks", b.form("Createtasks", f));
	}

	@Test
	public void tasksAreMadeAssignedAndEdited() throws Exception {
		WebSession b = WebSession.signOn();
		WebSession.contains(b.page("Managethresholds?flag=TSK_MNG&search_name=&page=1"), "<a href=\"Createtasks\">Create a task</a>");
		create(b, "x_task_name=", "x_description=Nothing");
		WebSession.contains(b.body, "Fill in the fields marked with *.", "Name *", "value=\"Nothing\"");
		create(b, "x_task_name=Count stock", "x_assign_to_users=NOBODY");
		WebSession.contains(b.body, "The task could not be saved: No user NOBODY");
		assertEquals(null, WebSession.queryOne("SELECT TASK_ID FROM SI_TASKS WHERE TASK_NAME = 'Count stock'"));

		b.page("Getcreatethresholds?flag=TSK_MNG&search_name=&page=1");
		b.post("Getcreatethresholds", b.form("Getcreatethresholds", "x_threshold_name=Low stock", "x_threshold_condition=Stock.QUANTITY < 5",
			"submit=Create"));
		WebSession.contains(b.page("Createtasks"), "window.open('Gettaskwizardpopup'");
		create(b, "x_task_name=Count stock", "x_description=Count the bins", "x_expression=Low stock", "x_assign_to_users=SYSTEMI");
		assertEquals(b.body, 302, b.status);
		create(b, "x_task_name=Order bolts", "x_description=Order from the supplier", "x_assign_to_users=SYSTEMI");
		assertEquals(b.body, 302, b.status);
		String count = WebSession.queryOne("SELECT TASK_ID FROM SI_TASKS WHERE TASK_NAME = 'Count stock'");
		assertEquals(count, WebSession.queryOne("SELECT T.TASK_ID FROM SI_TASK_THRESHOLDS T, SI_THRESHOLDS H WHERE T.THRESHOLD_ID = H.THRESHOLD_ID"
			+ " AND H.THRESHOLD_NAME = 'Low stock'"));
		WebSession.contains(b.page("Managetasks"), "<td>Count stock</td><td title=\"Count the bins\">Count the bins</td>", "<td>Order bolts</td>",
			"Manageactionstotasks?x_task_id=" + count + "&x_task_name=Count+stock");

		// an action of SYSTEMI given to the task
		String action = ManageactionsTest.action(b, "Recount bins", 11);
		b.page("Sqlactiondetails?x_corrective_action_id=0&x_action_id=" + action + "&x_action_name=Recount+bins");
		b.post("Sqlactiondetails", b.form("Sqlactiondetails", "x_ms_sql=update si_ent set comments = null", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		MyactionsTest.users(b, action, "Recount bins");
		b.page("Manageactionstotasks?x_task_id=" + count + "&x_task_name=Count+stock&search_name=&main_page=1&pagef=1");
		b.post("Manageactionstotasks", b.form("Manageactionstotasks", "checknamea1=" + action, "submit=Save"));
		assertEquals(action, WebSession.queryOne("SELECT ACTION_ID FROM SI_TASK_ACTIONS WHERE TASK_ID = ?", count));

		// my tasks: both open; one closed with a comment
		String mine = b.page("Managemytasks?radiobutton=1");
		WebSession.contains(mine, ">Count stock</a>", ">Order bolts</a>");
		String edit = mine.replaceAll("(?s).*href=\"(Editmytasks\\?x_task_id=" + count + "&[^\"]*)\".*", "$1");
		WebSession.contains(b.page(edit.replace("&amp;", "&")), "<h2>Count stock</h2>", "<td>Count the bins</td>");
		b.post("Editmytasks", b.form("Editmytasks", "x_task_new_status_id=2", "x_task_new_comment=Counted", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		assertEquals("Closed", WebSession.queryOne("SELECT TASK_STATUS FROM SI_USER_TASK_LISTS WHERE TASK_ID = ?", count));
		mine = b.page("Managemytasks?radiobutton=1");
		WebSession.contains(mine, ">Order bolts</a>");
		org.junit.Assert.assertFalse(mine, mine.contains(">Count stock</a>"));

		// the other task handed on to two users (the page copies the names into x_assign_to_user_ids on submit)
		ManageusersTest.create(b, "utask1", "Tia", "Task");
		ManageusersTest.create(b, "utask2", "Tom", "Task");
		String order = WebSession.queryOne("SELECT TASK_ID FROM SI_TASKS WHERE TASK_NAME = 'Order bolts'");
		edit = mine.replaceAll("(?s).*href=\"(Editmytasks\\?x_task_id=" + order + "&[^\"]*)\".*", "$1");
		WebSession.contains(b.page(edit.replace("&amp;", "&")), "name=\"x_assign_to_user_ids\"", "this.x_assign_to_user_ids.value = this.x_assign_to_users.value");
		String page = b.body;
		b.post("Editmytasks", b.form("Editmytasks", "x_assign_to_users=utask1,NOBODY", "x_assign_to_user_ids=utask1,NOBODY", "submit=Save"));
		WebSession.contains(b.body, "No user NOBODY", "name=\"x_assign_to_users\" value=\"utask1,NOBODY\"");
		b.body = page;
		b.post("Editmytasks", b.form("Editmytasks", "x_assign_to_users=utask1,utask2", "x_assign_to_user_ids=utask1,utask2", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		assertEquals("2", WebSession.queryOne("SELECT COUNT(*) FROM SI_USER_TASK_LISTS L, SI_USERS_T U WHERE L.USER_ID = U.USER_ID"
			+ " AND L.TASK_ID = ? AND U.USER_NAME IN ('utask1', 'utask2')", order));

		WebSession.contains(b.page("Gettaskpopup?search_name=Order%25"), "name=\"search_name\" value=\"Order%\"", "Order bolts");
		WebSession.contains(b.page("Editmytasks?x_task_id=1&x_task_instance_id=1"), "No data is available");

		// a user's tasks searched by name, ten a page: the page link keeps the name filter, so page 2 lists the one task left
		ManageusersTest.create(b, "utpaged", "Tim", "Paged");
		for (int i = 1; i <= 12; i++)
			create(b, "x_task_name=" + (i < 12 ? "Paged task " + i : "Other task"), "x_assign_to_users=utpaged");
		WebSession u = WebSession.open().get("");
		u.post("Userlogin", "login=utpaged&password=secret1&enterprise=SYSTEMI&locale=en_US&open=&free_parameters=&screenwidth=1024&submit=Sign+on");
		String first = u.page("Managemytasks?radiobutton=0&view_word=Y&search_name=Paged*");
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("href=\"(Managemytasks\\?page=2[^\"]*)\"").matcher(first);
		org.junit.Assert.assertTrue(first, first.split("href=\"Editmytasks").length == 11 && m.find());
		assertEquals(u.body, 2, u.page(m.group(1)).split("href=\"Editmytasks").length);
	}
}
