/*
 * Runs the public supplier registration from a session without a sign-on. The form's REQUEST_ID
 * and transaction number are taken from the page with regular expressions, the PNG for that id is
 * fetched, and the security code is computed in the test with Pngimagesuppreg.getEncryptedNumber.
 * Three posts then differ only in the city and the code, so each is refused or accepted for a
 * single reason, and the stored row is read back by REQUEST_ID.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Row 62, supplier self-registration (no sign-on): the request form shows its security code as an
 * image; a missing required field and a wrong code are refused; with the code of the image the
 * request is stored and the visitor goes back to where he came from.
 */
public class SupplierregistrationTest {

	@Test
	public void requestNeedsItsFieldsAndTheCodeOfItsImage() throws Exception {
		WebSession b = WebSession.open();
		String form = b.page("Supplierregistration?return_url=/fendatix/index.html");
		Matcher m = Pattern.compile("name=\"REQUEST_ID\" value=\"(\\d+)\"").matcher(form);
		// find must succeed before group is called; otherwise group throws IllegalStateException.
		m.find();
		long id = Long.parseLong(m.group(1));
		Matcher t = Pattern.compile("name=\"#transaction_number\" value=\"([^\"]+)\"").matcher(form);
		t.find();
		WebSession.contains(form, "<img src=\"Pngimagesuppreg?id=" + id + "\"");
		b.get("Pngimagesuppreg?id=" + id);
		assertEquals(200, b.status);
		assertEquals("\u0089PNG", b.body.substring(0, 4));

		// #transaction_number is sent as %23transaction_number, as form encoding requires for '#'.
		String fields = "%23transaction_number=" + t.group(1) + "&REQUEST_ID=" + id + "&return_url=%2Ffendatix%2Findex.html"
			+ "&REQUESTOR_FIRST_NAME=Sue&REQUESTOR_LAST_NAME=Supply&REQUESTOR_EMAIL_ADDR=sue%40parts.example&REQUESTOR_PHONE_N0=555-1"
			+ "&SUPPLIER_NAME=Parts+Inc&SUPPLIER_STREET_ADDR=4+Elm&SUPPLIER_STATE=TX&SUPPLIER_ZIP=73301&SUPPLIER_COUNTRY=US"
			+ "&EXT_ENT_RELATIONSHIP=Vendor&SMRR_ROLE=yes&DMR_ROLE=no&CORPORATE_USER_ROLE=no&RECIEVED_TRAINING=yes&REQ_MGR_FIRST_NAME=Max"
			+ "&REQ_MGR_LAST_NAME=Boss&REQ_MGR_PHONE_NO=555-2&REQ_MGR_EMAIL_ADDR=max%40corp.example&JCI_CONT_LOCATION1=Austin"
			+ "&JCI_CONT_FULL_NAME1=Pat+Buyer&JCI_CONT_PHONE_NO1=555-3&submit=Send";
		// An empty SUPPLIER_CITY triggers the required-field check; the refused form keeps the
		// blank city and the return_url.
		b.post("Supplierregistration", fields + "&SUPPLIER_CITY=&EMBEDDED_NUMBER=" + Pngimagesuppreg.getEncryptedNumber(id));
		WebSession.contains(b.body, "Fill in the fields marked with *.", "name=\"SUPPLIER_CITY\" value=\"\"",
			"name=\"return_url\" value=\"/fendatix/index.html\"");
		// The correct code plus one must be refused.
		b.post("Supplierregistration", fields + "&SUPPLIER_CITY=Austin&EMBEDDED_NUMBER=" + (Pngimagesuppreg.getEncryptedNumber(id) + 1));
		WebSession.contains(b.body, "The security code does not match the image.");
		b.post("Supplierregistration", fields + "&SUPPLIER_CITY=Austin&EMBEDDED_NUMBER=" + Pngimagesuppreg.getEncryptedNumber(id));
		assertEquals(b.body, 302, b.status);
		// The redirect location is absolute, as new URL requires, so only its path is compared.
		assertEquals("/fendatix/index.html", new java.net.URL(b.location).getPath());
		assertEquals("Parts Inc", WebSession.queryOne("SELECT SUPPLIER_NAME FROM JCI_SUPPLIER_LOGIN_REQUEST WHERE REQUEST_ID = ?", String.valueOf(id)));
	}
}
