package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Row 2, keep-alive: a wrapped page offers the keep-alive popup a minute before the session ends,
 * the popup's call keeps the session and the server tells its time to a client that is behind;
 * signed out, the call is sent to the sign-out page once, and the expired popup leads there.
 */
public class ExtendsessionTest {

	@Test
	public void sessionIsKeptAndASignedOutCallEndsAtTheSignOutPage() throws Exception {
		WebSession b = WebSession.signOn();
		WebSession.contains(b.page("Passwordhistory?userId=1&userName=SYSTEMI&cancelURL=Manageusers"),
			"parseInt(\"1800000\")", "window.open(\"Extendsession\"");
		WebSession.contains(b.page("Extendsession"), "Extendsession/ajax/Extend");
		assertEquals("[{status:\"Your session has been extended.\"}]", b.page("Extendsession/ajax/Extend"));

		assertTrue(Long.parseLong(b.page("Ontime?about_time=1000")) > 1000);
		assertEquals("0", b.page("Ontime?about_time=" + (System.currentTimeMillis() + 60000)));

		b.get("Lookatme?logoff=1");
		b.get("Extendsession/ajax/Extend");
		assertEquals(b.body, 302, b.status);
		assertTrue(b.location, b.location.endsWith("/fendatix/servlet/Lookatme"));
		WebSession.contains(b.page("Expiredpopup"), "Your session has expired", "topWindow.location = 'Lookatme'");
	}
}
