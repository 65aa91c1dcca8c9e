package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Row 27, fast forms: a form made in the designer opens in the fast form engine (Fastform) with its
 * fields, its field picked from the form before it in the process lists that form's value
 * (Fastlovpopup), and it posts through the portal's Pushproxy to the server's push connector, which
 * stores it; a form that does not exist gives the engine's error page.
 */
public class FastformTest {

	@Test
	public void fastFormIsFilledAndSubmitted() throws Exception {
		WebSession b = WebSession.signOn();
		// the e-signature pop-up lets a part-11 form that goes through the connector be submitted
		WebSession.contains(b.page("Fastsignpopupvalidator?x_sign_flag=Y&x_part_11=Y&xx_connector_value=yes"), "\"Y\" == \"Y\"");
		String site = b.pushForm("Site", "Site name:1:Y");
		String visit = b.pushForm("Site visit", "Site:1:Y:2." + site + ".1.1", "Findings:1:N");
		b.formGroup("Visit forms", site, visit);
		WebSession.server();

		b.page("Fastform?id=" + site);
		String process = b.body.replaceAll("(?s).*name=\"#!process\" value=\"(\\d+)\".*", "$1");
		b.multipart("Pushproxy/infolet_stream", WebSession.fields(b.form("Pushproxy/infolet_stream", "SITE_NAME=Harbour")));
		assertEquals(b.body, 302, b.status);
		assertTrue(b.location, b.location.contains("msg=Ok"));
		WebSession.contains(b.page(b.location.replace("../", "")), "The form Site has been submitted.");

		WebSession.contains(b.page("Fastform?id=" + visit + "&proc=" + process), "<h2>Site visit</h2>", "Site<font color=\"red\">*</font>",
			"name=\"FINDINGS\"", "name=\"#!process\" value=\"" + process + "\"");
		String lov = b.body.replaceAll("(?s).*'(Fastlovpopup\\?[^']*)'.*", "$1");
		WebSession.contains(b.page(lov), "<a href=\"javascript:pick('Harbour', '')\">Harbour</a>");
		b.page("Fastform?id=" + visit + "&proc=" + process);
		b.multipart("Pushproxy/infolet_stream", WebSession.fields(b.form("Pushproxy/infolet_stream", "SITE=Harbour", "FINDINGS=Rust")));
		assertTrue(b.location, b.location.contains("msg=Ok"));
		assertEquals("Rust", WebSession.queryOne("SELECT FINDINGS FROM SI_" + visit + "_V WHERE SITE = 'Harbour' AND PROCESS_INSTANCE_ID = ?", process));

		WebSession.contains(b.page("Fastform?id=-5"), "The form could not be loaded.");
	}

	/** Sets the failed signatures SYSTEMI's enterprise allows (0: no limit, as seeded). */
	private static void allowedFailedSignatures(int n) throws Exception {
		try (java.sql.Connection c = java.sql.DriverManager.getConnection(com.fendatix.systemi.server.common.TestController.DBURL, "sa", "")) {
			c.createStatement().executeUpdate("UPDATE SI_ENT SET ALLOWED_FAILED_SIG_ATTEMPTS = " + n + " WHERE ENTERPRISE_ID = 1");
		}
	}

	@Test
	public void aSignerPastTheFailedSignatureLimitIsToldHeIsDisabled() throws Exception {
		ManageusersTest.create(WebSession.signOn(), "usign1", "Sid", "Signer");
		allowedFailedSignatures(2);
		try {
			WebSession u = WebSession.open().get("");
			u.post("Userlogin", "login=usign1&password=secret1&enterprise=SYSTEMI&locale=en_US&open=&free_parameters=&screenwidth=1024&submit=Sign+on");
			String check = "Fastsignpopupvalidator?x_sign_flag=Y&x_part_11=N&x_sign=wrong";
			WebSession.contains(u.page(check), "The signature is not valid.", "\"E\" == \"Y\"");
			// the second wrong signature locks signing: flag D, as for a disabled signer
			WebSession.contains(u.page(check), "Too many failed signatures", "\"D\" == \"Y\"");
		} finally {
			allowedFailedSignatures(0);
		}
	}

	@Test
	public void aSubmittedDocumentIsShownInTheViewerAndKept() throws Exception {
		WebSession b = WebSession.signOn();
		String form = b.pushForm("Inspection report", "Title:1:Y", "Report:8:N:4");
		b.formGroup("Report forms", form);
		WebSession.server();

		// a new form takes the document as a file
		WebSession.contains(b.page("Fastform?id=" + form), "<input type=\"file\" name=\"REPORT\">");
		String process = b.body.replaceAll("(?s).*name=\"#!process\" value=\"(\\d+)\".*", "$1");
		b.multipart("Pushproxy/infolet_stream", WebSession.fields(b.form("Pushproxy/infolet_stream", "TITLE=Boiler", "-REPORT")), "REPORT", "boiler.txt",
			"Boiler: no leaks.".getBytes("ISO-8859-1"));
		assertTrue(b.location, b.location.contains("msg=Ok"));
		String stored = WebSession.queryOne("SELECT REPORT FROM SI_" + form + "_V WHERE PROCESS_INSTANCE_ID = ?", process);
		String instance = WebSession.queryOne("SELECT INSTANCE_ID FROM SI_" + form + "_V WHERE PROCESS_INSTANCE_ID = ?", process);

		// the submitted form shows the document's name, which opens it in the viewer, and keeps the document as it is
		b.page("Fastform?id=" + form + "&proc=" + process + "&instid=" + instance);
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("openViewer\\('AutoVue for Java','(Getdocviewernr\\?[^']*)' \\+ escape\\('([^']*)'\\) \\+ '([^']*)'\\); "
			+ "return false;\">boiler.txt</a>").matcher(b.body);
		assertTrue(b.body, m.find());
		assertEquals(stored, m.group(2));
		String viewer = m.group(1) + java.net.URLEncoder.encode(m.group(2), "ISO-8859-1") + m.group(3);
		WebSession.contains(b.body, "<input type=\"hidden\" name=\"__orign_REPORT\" value=\"" + stored + "\">");
		String[] posted = WebSession.fields(b.form("Pushproxy/infolet_stream"));
		WebSession.contains(b.page(viewer), "<applet code=\"com.fendatix.systemi.client.applet.DocViewApplet\"");
		// posted again, the form of this submission is refused and the document stays
		b.multipart("Pushproxy/infolet_stream", posted);
		assertTrue(b.location, b.location.contains("msg=DUPLICATE_INSTANCE_ID"));
		assertEquals("1 " + stored, WebSession.queryOne("SELECT COUNT(*) || ' ' || MAX(REPORT) FROM SI_" + form + "_V WHERE PROCESS_INSTANCE_ID = ?", process));
	}
}
