package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Row 31, the desktop messenger's list (Eventslist, signed on through its address): a form sent on
 * to the user is a new assignment, or an older one after the messenger's last look; the note of one
 * new assignment names it; its link signs on and opens the form; without a user the list refuses.
 */
public class EventslistTest {

	@Test
	public void messengerListsTheAssignments() throws Exception {
		WebSession b = WebSession.signOn();
		String id = b.pushForm("Expense claim", "Amount:3:Y");
		b.formGroup("Expense forms", id);
		WebSession.server();
		b.page("Capturepoint?id=" + id);
		String process = b.body.replaceAll("(?s).*name=\"#!process\" value=\"(\\d+)\".*", "$1");
		b.multipart("Pushproxy/infolet_stream", WebSession.fields(b.form("http://127.0.0.1:8080/fendatix/servlet/Pushproxy/infolet_stream",
			"AMOUNT=12", "#!reassign_to_list=SYSTEMI")));
		assertTrue(b.location, b.location.contains("msg=Ok"));

		WebSession m = WebSession.open();
		String list = "Eventslist?username=SYSTEMI&entname=SYSTEMI&password=systemi";
		String link = "Userlogin?open=Pushinfolet&id=" + id + "&proc=" + process + "&flag=4&submit.x=true&login=SYSTEMI&enterprise=SYSTEMI";
		String item = "<a href=\"" + link + "\" target=\"_blank\">Expense claim(" + process + ")</a>";
		String body = m.page(list);
		WebSession.contains(body, item);
		assertTrue(body, body.indexOf(item) < body.indexOf("Older assignments"));
		body = m.page(list + "&timestamp=12%2031%202099%2000%3A00%3A00");
		assertTrue(body, body.indexOf(item) > body.indexOf("Older assignments"));
		WebSession.contains(m.page(list + "&infoletId=" + id + "&procId=" + process), "A new assignment:", "title=\"Expense claim(" + process + ")\"");

		m.get(link);
		assertEquals(m.body, 302, m.status);
		assertTrue(m.location, m.location.contains("Pushinfolet?id=" + id + "&proc=" + process));
		m.get("Eventslist?entname=SYSTEMI");
		assertEquals(403, m.status);
	}

	@Test
	public void passwordStaysOutOfTheListsPageLinks() throws Exception {
		WebSession b = WebSession.signOn();
		String id = b.pushForm("Travel claim", "Amount:3:Y");
		b.formGroup("Travel forms", id);
		WebSession.server();
		for (int i = 1; i <= 2; i++) {
			b.page("Capturepoint?id=" + id);
			b.multipart("Pushproxy/infolet_stream", WebSession.fields(b.form("http://127.0.0.1:8080/fendatix/servlet/Pushproxy/infolet_stream",
				"AMOUNT=" + i, "#!reassign_to_list=SYSTEMI")));
		}

		// older assignments one a page: neither the next page's link nor the assignments' links carry the
		// password, on the next page too
		WebSession m = WebSession.open();
		String body = m.page("Eventslist?username=SYSTEMI&entname=SYSTEMI&password=sys%26temi&maxoldassign=1"
			+ "&timestamp=12%2031%202099%2000%3A00%3A00");
		WebSession.contains(body, "Userlogin?open=Pushinfolet");
		String next = body.replaceAll("(?s).*<a href=\"(Eventslist\\?page=2[^\"]*)\">.*", "$1");
		assertTrue(next, next.startsWith("Eventslist?page=2") && !body.contains("password"));
		body = m.page(next.replace("&amp;", "&"));
		assertTrue(body, body.contains("Userlogin?open=Pushinfolet") && !body.contains("password"));
	}
}
