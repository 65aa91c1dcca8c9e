package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Row 34, manage actions: the create form offers the action types, a new action is stored and
 * then listed by Manageactions.
 */
public class ManageactionsTest {

	@Test
	public void createdActionIsListed() throws Exception {
		WebSession b = WebSession.signOn();
		String form = b.page("Getcreateactions?page=1");
		WebSession.contains(form, "name=\"x_action_name\"", "<option value=\"8\" >HTTP Request</option>");

		b.post("Getcreateactions", "page=1&change=0&search_name=&x_enterprise_name=SYSTEMI&x_created_by=1&x_updated_by=1&x_action_name=Notify+owner&x_action_type=1&x_description=Mail+the+owner"
			+ "&x_start_DAY=1&x_start_MONTH=1&x_start_YEAR=2026&x_start_HOUR=10&x_start_MINUTE=0&x_start_SECOND=0&x_start_AMPM=AM"
			+ "&x_end_DAY=&x_end_MONTH=&x_end_YEAR=&x_end_HOUR=&x_end_MINUTE=&x_end_SECOND=&x_end_AMPM=AM&submit=Create");
		assertEquals(b.body, 302, b.status);
		assertTrue(b.location, b.location.contains("Manageactions?page=1"));
		assertEquals("1", WebSession.queryOne("SELECT ACTION_TYPE FROM SI_ACTIONS WHERE ACTION_NAME = ?", "Notify owner"));

		String list = b.page("Manageactions");
		WebSession.contains(list, "Notify owner</a></td><td>E-mail</td><td title=\"Mail the owner\">");
	}
}
