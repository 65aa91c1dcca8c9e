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
}
