/*
 * Drives the web pages through a WebSession to check the e-signature popup, the password check,
 * the password history view and the change of a password and an e-signature. Each test opens its
 * own session and reads the outcome from the page body, the status or the redirect location. Two
 * tests create users through ManageusersTest.create and look up their ids with
 * ManageusersTest.userId. The last test changes the administrator's password and e-signature,
 * signs on with the new password to read the history, and then sets the first password back.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Row 4: the e-signature popup and the password check popup, the password history, changing a password or an e-signature. */
public class ResetpasswordTest {

	@Test
	public void popupShowsSignerAndMessage() throws Exception {
		WebSession b = WebSession.signOn();
		b.get("Getsignpopup?x_message=Please+sign&x_page_title=Sign");
		// Passing the body as the message prints the whole page if the status is not 200.
		assertEquals(b.body, 200, b.status);
		assertTrue(b.body, b.body.contains("Please sign"));
		assertTrue(b.body, b.body.contains("(SYSTEMI)"));
		assertTrue(b.body, b.body.contains("name=\"sign\""));
		// The signature list must offer these exact values and labels: 1 for Approved and 4 for
		// Verified.
		WebSession.contains(b.body, "<option value=\"1\" >Approved</option>", "<option value=\"4\" >Verified</option>");
	}

	@Test
	public void passwordCheckTellsRightFromWrong() throws Exception {
		WebSession b = WebSession.signOn();
		// The result of the check is read from flag=Y or flag=N in the body, not from the status.
		b.post("Validatepassword", "userid=1&username=SYSTEMI&entname=SYSTEMI&password=systemi");
		assertTrue(b.body, b.body.contains("flag=Y"));
		b.post("Validatepassword", "userid=1&username=SYSTEMI&entname=SYSTEMI&password=wrong");
		assertTrue(b.body, b.body.contains("flag=N"));
		assertTrue(b.body, b.body.contains("The password is not correct."));
	}

	@Test
	public void aWrongPasswordCountsForTheUserOfTheNameNotTheIdSent() throws Exception {
		WebSession b = WebSession.signOn();
		ManageusersTest.create(b, "uchecka", "Ann", "Check");
		ManageusersTest.create(b, "ucheckb", "Bob", "Check");
		String a = ManageusersTest.userId("uchecka"), other = ManageusersTest.userId("ucheckb");
		// The userid sent belongs to ucheckb, while username names uchecka; the audit row of the
		// failed attempt must go to uchecka.
		b.post("Validatepassword", "userid=" + other + "&username=uchecka&entname=SYSTEMI&password=wrong");
		assertTrue(b.body, b.body.contains("flag=N"));
		String failed = "SELECT COUNT(*) FROM SI_USER_LOGIN_AUDIT WHERE RECORD_TYPE = 3 AND USER_ID = ?";
		// Both counts are joined into one string so that a single assertion shows both: "1 0"
		// means one RECORD_TYPE 3 row for uchecka and none for ucheckb.
		assertEquals("1 0", WebSession.queryOne(failed, a) + " " + WebSession.queryOne(failed, other));
	}

	@Test
	public void aUserWithoutManageUsersSeesOnlyHisOwnPasswordHistory() throws Exception {
		WebSession b = WebSession.signOn();
		ManageusersTest.create(b, "uhista", "Ann", "Hist");
		ManageusersTest.create(b, "uhistb", "Bob", "Hist");
		String other = "Passwordhistory?userId=" + ManageusersTest.userId("uhistb") + "&userName=uhistb&cancelURL=Editprofile";
		// The administrator's session sees the other user's row on this history page.
		WebSession.contains(b.page(other), "<td>uhistb</td><td>Bob</td><td>Hist</td>");
		// A fresh session loads the root page and then posts the sign-on form; a 302 marks a
		// sign-on that went through.
		WebSession a = WebSession.open().get("");
		a.post("Userlogin", "login=uhista&password=secret1&enterprise=SYSTEMI&locale=en_US&open=&free_parameters=&screenwidth=1024&submit=Sign+on");
		assertEquals(a.body, 302, a.status);
		String history = a.page(other);
		// The same URL, though it names uhistb, must show only uhista's own rows to uhista.
		WebSession.contains(history, "<td>uhista</td><td>Ann</td><td>Hist</td>");
		assertTrue(history, !history.contains("<td>uhistb</td>"));
	}

	@Test
	public void passwordAndSignatureChangedShowInTheHistory() throws Exception {
		WebSession b = WebSession.open();
		// The reset page opens without a sign-on, and the second new-password field shows that the
		// form was rendered.
		WebSession.contains(b.page("Resetpassword?login=SYSTEMI&enterprise=SYSTEMI"), "name=\"newpassword2\"");
		// The shared form carries the current password. Each post below changes only the two new
		// fields to trigger one refusal at a time: a mismatch, a length under 6 ("abc" has 3
		// characters), reuse of the current password, and finally a valid change that redirects.
		String form = "enterprise=SYSTEMI&open=&.free_parameters=&reset_signature=no&login=SYSTEMI&password=systemi&submit=Change";
		b.post("Resetpassword", form + "&newpassword=a1b2c3d4&newpassword2=other");
		WebSession.contains(b.body, "The new passwords do not match.");
		b.post("Resetpassword", form + "&newpassword=abc&newpassword2=abc");
		WebSession.contains(b.body, "The password must be 6 to 32 characters long.");
		b.post("Resetpassword", form + "&newpassword=systemi&newpassword2=systemi");
		WebSession.contains(b.body, "This password has been used before.");
		b.post("Resetpassword", form + "&newpassword=secret12&newpassword2=secret12");
		assertEquals(b.body, 302, b.status);

		b = WebSession.open();
		WebSession.contains(b.page("Resetsignature?login=SYSTEMI&enterprise=SYSTEMI"), "name=\"newsignature2\"");
		form = "enterprise=SYSTEMI&login=SYSTEMI&signature=&submit=Change";
		// my+sign decodes to "my sign", whose blank is refused; mysign1 is then accepted.
		b.post("Resetsignature", form + "&newsignature=my+sign&newsignature2=my+sign");
		WebSession.contains(b.body, "The e-signature contains characters that are not allowed.");
		b.post("Resetsignature", form + "&newsignature=mysign1&newsignature2=mysign1");
		assertEquals(b.body, 302, b.status);

		b = WebSession.open().get("");
		// Signing on with the new password shows that the change took effect.
		b.post("Userlogin", "login=SYSTEMI&password=secret12&enterprise=SYSTEMI&locale=en_US&open=&free_parameters=&screenwidth=1024&submit=Sign+on");
		assertEquals(b.body, 302, b.status);
		String row = "<td>SYSTEMI</td><td>System</td><td>Administrator</td>";
		String history = b.page("Passwordhistory?userId=1&userName=SYSTEMI&cancelURL=Manageusers");
		// split with limit -1 keeps trailing empty pieces, so the number of pieces minus one is
		// the number of times the row occurs. Here it is 2: one row for the password change and
		// one for the e-signature change.
		assertEquals(history, 2, history.split(row, -1).length - 1);
		// A signature search that matches nobody empties the e-signature list and leaves only the
		// password row, which must appear above the E-signatures heading.
		history = b.page("Passwordhistory?userId=1&userName=SYSTEMI&cancelURL=Manageusers&searchtext=&sigSearchtext=nobody*");
		assertEquals(history, 1, history.split(row, -1).length - 1);
		assertTrue(history, history.indexOf(row) < history.indexOf("<h3>E-signatures</h3>"));

		// The popup's ajax check refuses a wrong signature and accepts the one just set.
		WebSession.contains(b.page("Getsignpopup/ajax/ValidateSignature?mean=&sign=wrong&infolet_id=&process_id="), "The signature is not correct.");
		WebSession.contains(b.page("Getsignpopup/ajax/ValidateSignature?mean=&sign=mysign1&infolet_id=&process_id="), "success:\"true\"");

		// the other tests of this JVM sign on with the first password
		b.post("Resetpassword", "enterprise=SYSTEMI&open=&.free_parameters=&reset_signature=no&login=SYSTEMI&password=secret12"
			+ "&newpassword=systemi&newpassword2=systemi&submit=Change");
		assertEquals(b.body, 302, b.status);
	}
}
