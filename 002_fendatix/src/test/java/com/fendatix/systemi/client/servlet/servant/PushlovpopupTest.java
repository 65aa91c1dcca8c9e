package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Row 26, the helpers of a push form's fields: a field picked from the form submitted before it in
 * the same process lists that form's values in its pick pop-up (one value, Pushlovpopup, or several,
 * Pushmultilovpopup, whose pages, as the fast form's, keep the picks of the others in the form's field), and a search
 * that matches none lists none; a form that asks for an
 * e-signature is refused with a wrong one and stored with the user's own.
 */
public class PushlovpopupTest {

	private static final String CONNECTOR = "http://127.0.0.1:8080/fendatix/servlet/Pushproxy/infolet_stream";

	@Test
	public void fieldsArePickedFromTheProcessAndSigned() throws Exception {
		WebSession b = WebSession.signOn();
		String supplier = b.pushForm("Vendor", "Name:1:Y", "City:1:N");
		String order = b.pushForm("Vendor order", "Vendor:1:Y:2." + supplier + ".1.2", "Tags:1:N:5." + supplier + ".1.1");
		String approval = b.pushForm("Order approval", "Decision:1:Y", "!ELECTRONIC_SIGNATURE_REQUIRED=Y");
		b.formGroup("Ordering forms", supplier, order, approval);
		WebSession.server();

		b.page("Capturepoint?id=" + supplier);
		String process = b.body.replaceAll("(?s).*name=\"#!process\" value=\"(\\d+)\".*", "$1");
		b.multipart("Pushproxy/infolet_stream", WebSession.fields(b.form(CONNECTOR, "NAME=Acme", "CITY=Berlin")));
		assertEquals(b.body, 302, b.status);

		WebSession.contains(b.page("Capturepoint?id=" + order + "&proc=" + process), "openLov('Pushlovpopup', '1', 'VENDOR', 'Vendor')",
			"openLov('Pushmultilovpopup', '2', 'TAGS', 'Tags')");
		String lov = "x_parent_id=" + order + "&x_process_id=" + process + "&x_instance_id=-1&x_referenced_row=0&x_reference_id="
			+ b.body.replaceAll("(?s).*x_reference_id=(\\d+).*", "$1");
		WebSession.contains(b.page("Pushlovpopup?" + lov + "&x_col_seq=1&x_aux_col_seq=1&x_col_name=Vendor&storedval=VENDOR&displayval=VENDOR"),
			"Entries for Vendor", "<a href=\"javascript:pick('Acme', 'Berlin')\">Acme</a>");
		WebSession.contains(b.page("Pushlovpopup?" + lov + "&x_col_seq=1&x_aux_col_seq=1&x_col_name=Vendor&storedval=VENDOR&displayval=VENDOR"
			+ "&search_name=Zeta"), "No entries.");
		WebSession.contains(b.page("Pushmultilovpopup?" + lov + "&x_col_seq=2&x_aux_col_seq=2&x_col_name=Tags&storedlist=TAGS&displaylist=TAGS"
			+ "&mlov_delimiter=%2C"), "<input type=\"checkbox\" name=\"pick\" value=\"Acme\" >");

		// the e-signature: the user's own (Resetsignature), a wrong one refused by the push connector
		b.page("Resetsignature?login=SYSTEMI&enterprise=SYSTEMI");
		b.post("Resetsignature", "enterprise=SYSTEMI&login=SYSTEMI&signature=&submit=Change&newsignature=mysign1&newsignature2=mysign1");
		b = WebSession.signOn();
		WebSession.contains(b.page("Capturepoint?id=" + approval), "name=\"xxsignature_meaning\"", "<option value=\"1\" >Approved</option>",
			"name=\"xxsignature\"");
		b.multipart("Pushproxy/infolet_stream", WebSession.fields(b.form(CONNECTOR, "DECISION=Yes", "xxsignature_meaning=1", "xxsignature=wrong")));
		assertTrue(b.location, b.location.contains("msg=INVALID_SIGNATURE"));
		WebSession.contains(b.page(WebSession.path(b.location)), "The form was not stored: The signature is not valid.");
		assertEquals("0", WebSession.queryOne("SELECT COUNT(*) FROM SI_" + approval + "_V"));
		b.page("Capturepoint?id=" + approval);
		b.multipart("Pushproxy/infolet_stream", WebSession.fields(b.form(CONNECTOR, "DECISION=Yes", "xxsignature_meaning=1", "xxsignature=mysign1")));
		assertTrue(b.location, b.location.contains("msg=Ok"));
		assertEquals("Yes", WebSession.queryOne("SELECT DECISION FROM SI_" + approval + "_V"));
	}

	/**
	 * A field of several values whose list runs to two pages: the pop-up's page link first keeps the page's
	 * ticks in the form's field beside its values of other pages, and each page ticks its boxes from the field.
	 */
	@Test
	public void picksOfSeveralPagesAreKeptInTheField() throws Exception {
		WebSession b = WebSession.signOn();
		String tags = b.pushForm("Tag list", "Tag:1:Y:1:1");
		String item = b.pushForm("Tagged item", "Tags:1:N:5." + tags + ".1.1");
		b.formGroup("Tagging forms", tags, item);
		WebSession.server();
		b.page("Capturepoint?id=" + tags);
		String process = b.body.replaceAll("(?s).*name=\"#!process\" value=\"(\\d+)\".*", "$1");
		String[] rows = new String[12];
		for (int i = 0; i < 11; i++)
			rows[i] = (i == 0 ? "" : "_" + i + "__") + "TAG=T" + (i + 10);
		rows[11] = "xxmultirow_maxrows=11";
		b.multipart("Pushproxy/infolet_stream", WebSession.fields(b.form(CONNECTOR, rows)));
		assertTrue(b.location, b.location.contains("msg=Ok"));

		b.page("Capturepoint?id=" + item + "&proc=" + process);
		String first = b.page("Pushmultilovpopup?x_parent_id=" + item + "&x_process_id=" + process + "&x_instance_id=-1&x_referenced_row=0&x_reference_id="
			+ b.body.replaceAll("(?s).*x_reference_id=(\\d+).*", "$1") + "&x_col_seq=1&x_aux_col_seq=1&x_col_name=Tags&storedlist=TAGS&displaylist=TAGS&mlov_delimiter=%2C");
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("<a href=\"(Pushmultilovpopup\\?page=2&[^\"]*)\" onclick=\"keep\\(\\)\">").matcher(first);
		assertTrue(first, first.contains("value=\"T19\"") && m.find());
		String tick = ".indexOf(document.picks.elements[i].value) >= 0) document.picks.elements[i].checked = true;";
		WebSession.contains(b.page(m.group(1)), "value=\"T20\"", "var field = opener.document.pushform.elements[\"TAGS\"];", tick);
		// the fast form's pop-up likewise, its page buttons sending its search form
		b.page(b.page("Fastform?id=" + item + "&proc=" + process).replaceAll("(?s).*'(Fastmlovpopup\\?[^']*)'.*", "$1"));
		WebSession.contains(b.body, "value=\"T19\"", "<button type=\"submit\" form=\"search\" name=\"page\" onclick=\"keep()\" value=\"2\">");
		WebSession.contains(b.page("Fastmlovpopup?" + b.form("Fastmlovpopup", "page=2")), "value=\"T20\"", tick);
	}

	/**
	 * A list of exactly two full pages: the fast form's pick pop-ups, of one value and of several,
	 * offer its two pages and no empty third.
	 */
	@Test
	public void aListOfTwoFullPagesOffersTwoPages() throws Exception {
		WebSession b = WebSession.signOn();
		String shelves = b.pushForm("Shelf list", "Shelf:1:Y:1:1");
		String item = b.pushForm("Shelved item", "Shelf:1:N:2." + shelves + ".1.1", "Shelves:1:N:5." + shelves + ".1.1");
		b.formGroup("Shelving forms", shelves, item);
		WebSession.server();
		b.page("Capturepoint?id=" + shelves);
		String process = b.body.replaceAll("(?s).*name=\"#!process\" value=\"(\\d+)\".*", "$1");
		String[] rows = new String[21];
		for (int i = 0; i < 20; i++)
			rows[i] = (i == 0 ? "" : "_" + i + "__") + "SHELF=S" + (i + 10);
		rows[20] = "xxmultirow_maxrows=20";
		b.multipart("Pushproxy/infolet_stream", WebSession.fields(b.form(CONNECTOR, rows)));
		assertTrue(b.location, b.location.contains("msg=Ok"));

		String form = b.page("Fastform?id=" + item + "&proc=" + process);
		String one = b.page(form.replaceAll("(?s).*'(Fastlovpopup\\?[^']*)'.*", "$1"));
		assertTrue(one, one.contains(">S19</a>") && one.contains("name=\"page\" value=\"2\">") && !one.contains("name=\"page\" value=\"3\">"));
		String several = b.page(form.replaceAll("(?s).*'(Fastmlovpopup\\?[^']*)'.*", "$1"));
		assertTrue(several, several.contains("value=\"S19\"") && several.contains("onclick=\"keep()\" value=\"2\">") && !several.contains("onclick=\"keep()\" value=\"3\">"));
	}
}
