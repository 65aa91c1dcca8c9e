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
		assertEquals(b.body, 200, b.status);
		assertTrue(b.body, b.body.contains("Please sign"));
		assertTrue(b.body, b.body.contains("(SYSTEMI)"));
		assertTrue(b.body, b.body.contains("name=\"sign\""));
	}

	@Test
	public void passwordCheckTellsRightFromWrong() throws Exception {
		WebSession b = WebSession.signOn();
		b.post("Validatepassword", "userid=1&username=SYSTEMI&entname=SYSTEMI&password=systemi");
		assertTrue(b.body, b.body.contains("flag=Y"));
		b.post("Validatepassword", "userid=1&username=SYSTEMI&entname=SYSTEMI&password=wrong");
		assertTrue(b.body, b.body.contains("flag=N"));
		assertTrue(b.body, b.body.contains("The password is not correct."));
	}

	@Test
	public void passwordHistoryRenders() throws Exception {
		WebSession b = WebSession.signOn();
		b.get("Passwordhistory?userId=1&userName=SYSTEMI&cancelURL=Manageusers");
		assertEquals(b.body, 200, b.status);
		assertTrue(b.body, b.body.contains("Password history"));
		assertTrue(b.body, b.body.contains("<h3>E-signatures</h3>"));
	}

	@Test
	public void passwordChangeRefusesUnequalNewPasswords() throws Exception {
		WebSession b = WebSession.open();
		b.get("Resetpassword?login=SYSTEMI&enterprise=SYSTEMI");
		assertEquals(b.body, 200, b.status);
		assertTrue(b.body, b.body.contains("name=\"newpassword2\""));
		b.post("Resetpassword", "login=SYSTEMI&enterprise=SYSTEMI&password=systemi&newpassword=a1b2c3d4&newpassword2=other&submit=Change");
		assertTrue(b.body, b.body.contains("The new passwords do not match."));
	}

	@Test
	public void signatureChangeFormRenders() throws Exception {
		WebSession b = WebSession.open();
		b.get("Resetsignature?login=SYSTEMI&enterprise=SYSTEMI");
		assertEquals(b.body, 200, b.status);
		assertTrue(b.body, b.body.contains("Change e-signature"));
		assertTrue(b.body, b.body.contains("name=\"newsignature2\""));
	}
}
