package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Row 25, the newer form engine: a form made in the designer for the "Form engine" provider (and
 * open to concurrent updates) opens through its provider (Tempfrm, Capturepointnew) in the form
 * nice_submission_form.htm; it is refused outside its infolet groups and while the server is not
 * running; filled twice, it posts through the portal's Pushproxy to the push connector, which
 * stores each submission and goes on to the status page; opened from its link (Pushinfolet) it opens in its
 * engine, and "Send on to" assigns it. A form whose tooltips leave out one of its fields opens
 * (after the first test, which finds the server not running at first).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CapturepointnewTest {

	private static final String CONNECTOR = "http://127.0.0.1:8080/fendatix/servlet/Pushproxy/infolet_stream";

	@Test
	public void formIsOpenedFilledAndSubmitted() throws Exception {
		WebSession b = WebSession.signOn();
		String id = b.pushForm("Expense claim", "Item:1:Y", "Amount:3:N", "!PUSH_PROVIDER=10002", "!ALLOW_CONCURRENT_UPDATE_FLAG=Y");
		WebSession.contains(b.page("Tempfrm?id=" + id), "<iframe name=\"form\" src=\"Capturepointnew?id=" + id + "&\"");
		WebSession.contains(b.page("Capturepointnew?id=" + id), "The form could not be opened.");
		b.formGroup("Expense forms", id);
		WebSession.contains(b.page("Capturepointnew?id=" + id), "The server is not running; the form cannot be opened now.");
		WebSession.server();

		String[] items = { "Taxi", "Hotel" };
		for (int i = 0; i < items.length; i++) {
			WebSession.contains(b.page("Capturepointnew?id=" + id), "<h2>Expense claim</h2>", "Item<font color=\"red\">*</font>", "name=\"ITEM\"",
				"name=\"AMOUNT\"", "fields[1] = { name: \"ITEM\", label: \"Item\", required: \"Y\" == \"Y\"", "onclick=\"checknsubmit()\"");
			b.multipart("Pushproxy/infolet_stream", WebSession.fields(b.form(CONNECTOR, "ITEM=" + items[i], "AMOUNT=" + (i + 1) * 100)));
			assertEquals(b.body, 302, b.status);
			assertTrue(b.location, b.location.contains("msg=Ok"));
		}
		WebSession.contains(b.page(WebSession.path(b.location).replace(" ", "%20")), "The form Expense claim has been submitted.");
		assertEquals("2", WebSession.queryOne("SELECT COUNT(*) FROM SI_" + id + "_V WHERE ITEM IN ('Taxi', 'Hotel')"));
		assertEquals("Hotel", WebSession.queryOne("SELECT ITEM FROM SI_" + id + "_V WHERE AMOUNT = 200"));

		// opened from its link in its own engine; sent on to SYSTEMI, who finds it assigned
		String form = b.formOf("Pushinfolet?id=" + id + "&flag=4");
		assertTrue(form, form.startsWith("Capturepointnew?id=" + id + "&"));
		String process = b.page(form).replaceAll("(?s).*name=\"#!process\" value=\"(\\d+)\".*", "$1");
		b.multipart("Pushproxy/infolet_stream", WebSession.fields(b.form(CONNECTOR, "ITEM=Train", "AMOUNT=50", "#!reassign_to_list=SYSTEMI")));
		assertEquals(b.body, 302, b.status);
		assertTrue(process, WebSession.queryOne("SELECT ASSIGNMENT_ID FROM SI_EVENT_ASSIGNMENTS WHERE INFOLET_ID = ? AND PROCESS_INSTANCE_ID = ?"
			+ " AND STATUS = 4", id, process) != null);
	}

	/** A form whose tooltips (its bundle under the custom template root) leave out one of its fields opens with both fields. */
	@Test
	public void tooltipsThatLeaveOutAFieldLetTheFormOpen() throws Exception {
		WebSession b = WebSession.signOn();
		String id = b.pushForm("Absence note", "Reason:1:Y", "Days:3:N", "!PUSH_PROVIDER=10002");
		java.io.File tips = new java.io.File("target/templates/infolet/Resource/Absence note.properties");
		tips.getParentFile().mkdirs();
		java.nio.file.Files.write(tips.toPath(), "Reason=Why you are away\n".getBytes("ISO-8859-1"));
		b.formGroup("Absence forms", id);
		WebSession.server();
		WebSession.contains(b.page("Capturepointnew?id=" + id), "name=\"REASON\"", "name=\"DAYS\"");
	}
}
