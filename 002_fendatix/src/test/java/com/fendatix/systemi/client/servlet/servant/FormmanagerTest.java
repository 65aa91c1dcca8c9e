package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Row 28, the form providers (Formmanager): the shipped form engines are listed; a new provider is
 * added, a provider made the default (the others lose the flag) and one deleted; a provider that
 * ends before it starts is refused; a form opened through its provider (Tempfrm) loads the
 * provider's page.
 */
public class FormmanagerTest {

	@Test
	public void providersAreAddedChangedAndDeleted() throws Exception {
		WebSession b = WebSession.signOn();
		WebSession.contains(b.page("Formmanager"), "<option value=\"10000\" selected>Classic form</option>", "value=\"Capturepoint\"",
			"<option value=\"10001\" >Fast form</option>");

		b.post("Formmanager", "providerid=10000&pageaction=add_new");
		String form = b.form("Formmanager", "pageaction=add", "label=Partner forms", "url_pattern=Fastform", "vendor=Partner", "-make_default",
			"submit=Add");
		b.post("Formmanager", b.form("Formmanager", "pageaction=add", "label=Partner forms", "url_pattern=Fastform", "END_MONTH=01", "END_DAY=01",
			"END_YEAR=1999", "END_HOUR=10", "END_MINUTE=00", "END_SECOND=00", "submit=Add"));
		WebSession.contains(b.body, "The end date must come after the start date.");
		assertEquals("0", WebSession.queryOne("SELECT COUNT(*) FROM SI_PUSH_FORM_PROVIDER WHERE LABEL = 'Partner forms'"));
		b.post("Formmanager", form);
		assertEquals(b.body, 302, b.status);
		String id = WebSession.queryOne("SELECT PROVIDER_ID FROM SI_PUSH_FORM_PROVIDER WHERE LABEL = 'Partner forms' AND VENDOR = 'Partner'");

		b.post("Formmanager", "providerid=" + id + "&pageaction=change");
		WebSession.contains(b.body, "value=\"Partner forms\"", "value=\"Fastform\"");
		b.post("Formmanager", b.form("Formmanager", "pageaction=update", "make_default=Y", "version=2", "submit=Update"));
		assertEquals(b.body, 302, b.status);
		assertEquals("2", WebSession.queryOne("SELECT VERSION FROM SI_PUSH_FORM_PROVIDER WHERE PROVIDER_ID = ? AND DEFAULT_FLAG = 'Y'", id));
		assertEquals("1", WebSession.queryOne("SELECT COUNT(*) FROM SI_PUSH_FORM_PROVIDER WHERE DEFAULT_FLAG = 'Y'"));

		// a form of the default provider opens through it
		String inspection = b.pushForm("Inspection", "Area:1:Y");
		WebSession.contains(b.page("Tempfrm?id=" + inspection), "<iframe name=\"form\" src=\"Fastform?id=" + inspection + "&\"");

		b.post("Formmanager", "providerid=10000&pageaction=change");
		b.post("Formmanager", b.form("Formmanager", "pageaction=update", "make_default=Y", "submit=Update"));
		b.post("Formmanager", "providerid=" + id + "&pageaction=change");
		b.post("Formmanager", b.form("Formmanager", "pageaction=delete", "submit=Delete"));
		assertEquals(b.body, 302, b.status);
		assertEquals("0", WebSession.queryOne("SELECT COUNT(*) FROM SI_PUSH_FORM_PROVIDER WHERE PROVIDER_ID = ?", id));
	}
}
