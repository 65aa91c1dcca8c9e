/*
 * Starts a GreenMail SMTP server on a free loopback port, points the mail.smtp.port system
 * property at it, and starts the server's hosts before signing on. The enterprise's mail host is
 * set to loopback, a user is created with ManageusersTest.create, and the user's edit page is
 * posted twice: once with an empty last name, which shows the form again, then with valid changes
 * and a new password. The alert is first checked as a row in SI_EMAIL_QUEUE. Only after that is
 * the server started, so that its mail component delivers the alert to GreenMail.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static com.fendatix.systemi.client.servlet.servant.ManageusersTest.create;
import static com.fendatix.systemi.client.servlet.servant.ManageusersTest.userId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.fendatix.systemi.server.common.TestController;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import java.net.ServerSocket;

import org.junit.Test;

/**
 * Row 7, edit a user: the change is stored (an empty last name refused), and the change of his
 * password sends him the alert mail through the server's mail component to the enterprise's SMTP
 * host (GreenMail on loopback).
 */
public class GetusersdataTest {

	@Test(timeout = 120000)
	public void editedUserIsStoredAndHisPasswordChangeSendsTheAlertMail() throws Exception {
		// Binding port 0 lets the system choose a free port; try-with-resources closes that socket
		// so that GreenMail can bind the same port next.
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		GreenMail smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		// Set before the server is started further down, so the port chosen here is already in
		// place when the queued mail goes out.
		System.setProperty("mail.smtp.port", String.valueOf(port));
		try {
			// the server's hosts first: the portal joins the naming service and the event channels at its start
			TestController.startHosts();
			WebSession b = WebSession.signOn();
			b.page("Editcompany?x_enterprise_name=SYSTEMI&x_enterprise_id=1&x_enterprise_list_page=1");
			b.post("Editcompany", b.form("Editcompany", "x_archive_interval=30", "x_mail_host_name=127.0.0.1",
				"x_mail_user_name=admin@example.com", "submit=Save"));
			assertEquals(b.body, 302, b.status);
			create(b, "uedit", "Eve", "Editor");
			String id = userId("uedit");
			// The stored password before the edit; it must differ afterwards, proving that the new
			// password was saved.
			String password = WebSession.queryOne("SELECT PASSWORD FROM SI_USERS_T WHERE USER_ID = ?", id);
			WebSession.contains(b.page("Getusersdata?Userid=uedit&search1=&page=1"), "value=\"Eve\"", "value=\"uedit@example.com\"",
				"name=\"resp_60\" value=\"Y\" checked");

			// Only the last name is blanked. The answer is 200 with the error rather than a
			// redirect, so nothing is saved.
			b.post("Getusersdata", b.form("Getusersdata", "LastName=", "submit=Save"));
			assertEquals(b.body, 200, b.status);
			WebSession.contains(b.body, "Fill in the fields marked * correctly.", "Last name *");

			b.post("Getusersdata", b.form("Getusersdata", "LastName=Editor", "FirstName=Evelyn", "PhoneNumber=555-0100",
				"Password=newpass1", "RePassword=newpass1", "submit=Save"));
			assertEquals(b.body, 302, b.status);
			assertEquals("Evelyn", WebSession.queryOne("SELECT FIRST_NAME FROM SI_USERS_T WHERE USER_ID = ?", id));
			assertEquals("555-0100", WebSession.queryOne("SELECT PHONE_NUMBER FROM SI_USERS_T WHERE USER_ID = ?", id));
			assertNotEquals(password, WebSession.queryOne("SELECT PASSWORD FROM SI_USERS_T WHERE USER_ID = ?", id));
			WebSession.contains(b.page("Getusersdata?Userid=uedit&search1=&page=1"), "value=\"Evelyn\"", "value=\"555-0100\"");

			// the server's mail component sends the queued alert to the user
			assertEquals("user_alert_email.htmp", WebSession.queryOne("SELECT TEMPLATE FROM SI_EMAIL_QUEUE WHERE RECIPIENTS = ?", id));
			// The server starts only after the queue row is checked, so the mail can come only
			// from that row; the wait allows up to 60 seconds for one message.
			TestController.startServer();
			assertTrue(smtp.waitForIncomingEmail(60000, 1));
			MimeMessage m = smtp.getReceivedMessages()[0];
			assertEquals("Password changed", m.getSubject());
			assertTrue(m.getAllRecipients()[0].toString().contains("uedit@example.com"));
			WebSession.contains(GreenMailUtil.getBody(m), "Your Password was changed by System Administrator");
		} finally {
			// Stopped in finally, so the port is freed even when an assertion fails.
			smtp.stop();
		}
	}
}
