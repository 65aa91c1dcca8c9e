package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Row 26, the attachments of a push form: a form with an attachment field offers a file input; each
 * submission posts its file through the portal's Pushproxy to the push connector, which keeps it in
 * the "File Doc Repository" and stores its name and place in the form's results; the stored file
 * is handed out again (Newdownloadsingle); a place whose checksum does not match is refused.
 */
public class PushattachmentTest {

	private static final String CONNECTOR = "http://127.0.0.1:8080/fendatix/servlet/Pushproxy/infolet_stream";

	@Test
	public void attachmentsAreUploadedAndDownloaded() throws Exception {
		WebSession b = WebSession.signOn();
		String id = b.pushForm("Travel claim", "Trip:1:Y", "Receipt:8:N");
		b.formGroup("Travel forms", id);
		WebSession.server();

		String[] trips = { "Paris", "Rome" };
		for (int i = 0; i < trips.length; i++) {
			WebSession.contains(b.page("Capturepoint?id=" + id), "<input type=\"file\" name=\"RECEIPT\">");
			b.multipart("Pushproxy/infolet_stream", WebSession.fields(b.form(CONNECTOR, "TRIP=" + trips[i], "-RECEIPT")), "RECEIPT", trips[i] + ".txt",
				("Train to " + trips[i]).getBytes("ISO-8859-1"));
			assertEquals(b.body, 302, b.status);
			assertTrue(b.location, b.location.contains("msg=Ok"));
		}
		for (int i = 0; i < trips.length; i++) {
			String stored = WebSession.queryOne("SELECT RECEIPT FROM SI_" + id + "_V WHERE TRIP = ?", trips[i]);
			assertTrue(stored, stored.startsWith(trips[i] + ".txt#ms_attach_delimiter#"));
			assertEquals("Train to " + trips[i], b.page("Newdownloadsingle?db_value=" + java.net.URLEncoder.encode(stored, "ISO-8859-1")));
		}
		String stored = WebSession.queryOne("SELECT RECEIPT FROM SI_" + id + "_V WHERE TRIP = 'Rome'");
		String wrong = b.page("Newdownloadsingle?db_value=" + java.net.URLEncoder.encode(stored.substring(0, stored.indexOf('?') + 1) + "1", "ISO-8859-1"));
		WebSession.contains(wrong, "The document Rome.txt cannot be opened.");
		assertTrue(wrong, wrong.indexOf("Train to") < 0);
	}
}
