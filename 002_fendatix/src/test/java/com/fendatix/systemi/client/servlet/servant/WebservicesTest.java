package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Row 60, SOAP web services: getEnterprises lists the seeded enterprise without a sign-on; login
 * with the seeded user answers his id, a wrong password a SOAP fault.
 */
public class WebservicesTest {

	private static String call(String body) {
		return "<?xml version=\"1.0\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
			+ body + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
	}

	@Test
	public void enterprisesAndLogin() throws Exception {
		WebSession b = WebSession.open();
		b.soap("Webservices", call("<getEnterprises/>"));
		assertEquals(b.body, 200, b.status);
		WebSession.contains(b.body, "<enterprise>SYSTEMI</enterprise>");

		b.soap("Webservices", call("<login><user>SYSTEMI</user><enterprise>SYSTEMI</enterprise><password>systemi</password></login>"));
		assertEquals(b.body, 200, b.status);
		WebSession.contains(b.body, "<user_id>" + WebSession.queryOne("SELECT USER_ID FROM SI_USERS WHERE USER_NAME = ?", "SYSTEMI") + "</user_id>");

		b = WebSession.open();
		b.soap("Webservices", call("<login><user>SYSTEMI</user><enterprise>SYSTEMI</enterprise><password>wrong</password></login>"));
		assertEquals(b.body, 500, b.status);
		WebSession.contains(b.body, "<faultstring>User name or password is not correct.</faultstring>", "<error_code>-3</error_code>");
	}
}
