package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Row 26, the attachments of a push form: a form with an attachment field offers a file input; each
 * submission posts its file through the portal's Pushproxy to the push connector, which keeps it in
 * the "File Doc Repository" and stores its name and place in the form's results; the stored file
 * is handed out again (Newdownloadsingle); a place whose checksum does not match is refused. A
 * field of several attachments sends each file on its own (infolet_attachment): the pop-up that
 * answers adds it to the field's list (Pushinfoletstatus), an attach without a file is refused, and
 * the submission stores the list.
 */
public class PushattachmentTest {

	private static final String CONNECTOR = "http://127.0.0.1:8080/fendatix/servlet/Pushproxy/infolet_stream";

	@Test
	public void attachmentsAreUploadedListedAndDownloaded() throws Exception {
		WebSession b = WebSession.signOn();
		String id = b.pushForm("Travel claim", "Trip:1:Y", "Receipt:8:N", "Tickets:10:N");
		b.formGroup("Travel forms", id);
		WebSession.server();

		String[] trips = { "Paris", "Rome" };
		String tickets = "";
		for (int i = 0; i < trips.length; i++) {
			WebSession.contains(b.page("Capturepoint?id=" + id), "<input type=\"file\" name=\"RECEIPT\">", "<select name=\"list_TICKETS\">",
				"<input type=\"file\" name=\"attachTICKETS\">");
			String form = b.form(CONNECTOR, "TRIP=" + trips[i], "-RECEIPT", "-attachTICKETS");
			if (i == 1) {
				// two tickets sent on their own, each added to the list by the pop-up that answers
				String attach = b.form(CONNECTOR, "-RECEIPT", "-attachTICKETS", "selected_attachTICKETS=Y");
				for (int t = 1; t <= 2; t++) {
					b.multipart("Pushproxy/infolet_attachment", WebSession.fields(attach), "attachTICKETS", "ticket" + t + ".txt",
						("Ticket " + t).getBytes("ISO-8859-1"));
					assertEquals(b.body, 302, b.status);
					String added = b.page(WebSession.path(b.location).replace(" ", "%20"));
					WebSession.contains(added, "The file ticket" + t + ".txt has been attached.");
					tickets += (t > 1 ? "," : "") + added.replaceAll("(?s).*new Option\\(\"[^\"]*\", \"([^\"]*)\"\\).*", "$1");
				}
				b.multipart("Pushproxy/infolet_attachment", WebSession.fields(attach));
				WebSession.contains(b.page(WebSession.path(b.location).replace(" ", "%20")), "This file was not found on your computer");
				// the form's script joins the list into the field at the submit
				assertTrue(form, form.contains("&TICKETS=&"));
				form = form.replace("&TICKETS=&", "&TICKETS=" + java.net.URLEncoder.encode(tickets, "ISO-8859-1") + "&");
			}
			b.multipart("Pushproxy/infolet_stream", WebSession.fields(form), "RECEIPT", trips[i] + ".txt",
				("Train to " + trips[i]).getBytes("ISO-8859-1"));
			assertEquals(b.body, 302, b.status);
			assertTrue(b.location, b.location.contains("msg=Ok"));
		}
		for (int i = 0; i < trips.length; i++) {
			String stored = WebSession.queryOne("SELECT RECEIPT FROM SI_" + id + "_V WHERE TRIP = ?", trips[i]);
			assertTrue(stored, stored.startsWith(trips[i] + ".txt#ms_attach_delimiter#"));
			assertEquals("Train to " + trips[i], b.page("Newdownloadsingle?db_value=" + java.net.URLEncoder.encode(stored, "ISO-8859-1")));
		}
		String[] stored = WebSession.queryOne("SELECT TICKETS FROM SI_" + id + "_V WHERE TRIP = 'Rome'").split(",");
		assertEquals(2, stored.length);
		for (int t = 0; t < stored.length; t++) {
			assertTrue(stored[t], stored[t].startsWith("ticket" + (t + 1) + ".txt#ms_attach_delimiter#"));
			assertEquals("Ticket " + (t + 1), b.page("Newdownloadsingle?db_value=" + java.net.URLEncoder.encode(stored[t], "ISO-8859-1")));
		}

		String receipt = WebSession.queryOne("SELECT RECEIPT FROM SI_" + id + "_V WHERE TRIP = 'Rome'");
		String wrong = b.page("Newdownloadsingle?db_value=" + java.net.URLEncoder.encode(receipt.substring(0, receipt.indexOf('?') + 1) + "1", "ISO-8859-1"));
		WebSession.contains(wrong, "The document Rome.txt cannot be opened.");
		assertTrue(wrong, wrong.indexOf("Train to") < 0);
	}
}
