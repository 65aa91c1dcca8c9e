package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;

/**
 * Row 25, push forms: a form made in the designer is refused to a user outside its infolet groups;
 * in a group it opens from its link (Pushinfolet, Capturepoint) with its fields, posts through the
 * portal's Pushproxy to the server's push connector, which stores each submission in the form's
 * results and sends the form on to the users named; the status page says so; the assigned form,
 * opened in its process and submitted, closes the assignment.
 */
public class CapturepointTest {

	private static final String CONNECTOR = "http://127.0.0.1:8080/fendatix/servlet/Pushproxy/infolet_stream";

	@Test
	public void formIsFilledSubmittedAndSentOn() throws Exception {
		WebSession b = WebSession.signOn();
		String id = b.pushForm("Purchase request", "Item:1:Y", "Amount:3:N");
		String form = b.formOf("Pushinfolet?id=" + id + "&flag=4");
		WebSession.contains(b.page(form), "The user SYSTEMI is not allowed to open this form.");

		b.formGroup("Purchasing forms", id);
		WebSession.contains(b.page(form), "<h2>Purchase request</h2>", "Item<font color=\"red\">*</font>", "name=\"ITEM\"", "name=\"AMOUNT\"",
			"name=\"#!id\" value=\"" + id + "\"");
		WebSession.server();

		b.multipart("Pushproxy/infolet_stream", WebSession.fields(b.form(CONNECTOR, "ITEM=Laptop", "AMOUNT=1200")));
		assertEquals(b.body, 302, b.status);
		assertTrue(b.location, b.location.contains("msg=Ok"));
		WebSession.contains(b.page(WebSession.path(b.location)), "The form Purchase request has been submitted.");
		assertEquals("1", WebSession.queryOne("SELECT COUNT(*) FROM SI_" + id + "_V WHERE ITEM = 'Laptop' AND AMOUNT = 1200"));

		// the second one is sent on to SYSTEMI, who finds it assigned and submits it
		b.page(form);
		String process = b.body.replaceAll("(?s).*name=\"#!process\" value=\"(\\d+)\".*", "$1");
		b.multipart("Pushproxy/infolet_stream", WebSession.fields(b.form(CONNECTOR, "ITEM=Desk", "AMOUNT=300", "#!reassign_to_list=SYSTEMI")));
		assertEquals(b.body, 302, b.status);
		assertEquals("2", WebSession.queryOne("SELECT COUNT(*) FROM SI_" + id + "_V"));
		String assignment = WebSession.queryOne("SELECT ASSIGNMENT_ID FROM SI_EVENT_ASSIGNMENTS WHERE INFOLET_ID = ? AND PROCESS_INSTANCE_ID = ?"
			+ " AND STATUS = 4", id, process);
		assertTrue(assignment != null);
		b.page("Capturepoint?id=" + id + "&proc=" + process);
		b.multipart("Pushproxy/infolet_stream", WebSession.fields(b.form(CONNECTOR, "ITEM=Desk", "AMOUNT=350")));
		assertEquals(b.body, 302, b.status);
		assertEquals("2", WebSession.queryOne("SELECT STATUS FROM SI_EVENT_ASSIGNMENTS WHERE ASSIGNMENT_ID = ?", assignment));
		assertEquals("Desk", WebSession.queryOne("SELECT ITEM FROM SI_" + id + "_V WHERE PROCESS_INSTANCE_ID = ? AND AMOUNT = 350", process));
	}

	@Test
	public void aStopSubmissionMessageWithACommaIsShownWhole() {
		HashMap action = new HashMap();
		action.put("pushform_action_text", "stop_submission(Amount, please check it)");
		action.put("pushform_action_type", "IF");
		ArrayList actions = new ArrayList();
		actions.add(action);
		assertEquals("alert(\"Amount, please check it\");submit_flag=false;",
			Capturepoint.parseNgetFormActions(actions, 2, "Y", new ArrayList()).get(".action"));
	}
}
