/*
 * Drives the e-mail send form for reports and dashboards, with the hosts started once for the
 * class. The report test only checks the form, the recipient pop-up and the redirect to
 * Zapletemailqueued. The dashboard test points mail.smtp.port at GreenMail, sets the enterprise's
 * mail host to loopback, creates two users and sends twice. The first send goes to a bare user
 * name and queues nothing; the second goes to name:id pairs, after which the server is started and
 * GreenMail must receive two messages.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import com.fendatix.systemi.server.common.TestController;
import static com.fendatix.systemi.client.servlet.servant.ManageusersTest.create;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Row 35, actionable e-mail set-up: the send form shows what is sent and by whom, the recipient
 * popup opens for the report, and a send ends on the queued page; with the server beside the portal, a
 * dashboard sent to two users reaches them by mail (GreenMail on loopback) with the link that signs them
 * on and opens it, a recipient without the dashboard's id gets nothing.
 */
public class GetzapletemailparamsTest {

	@BeforeClass
	public static void hosts() throws Exception {
		// Run once before the tests of the class, not before each one.
		TestController.startHosts();
	}

	@Test
	public void reportEmailFormSendsToTheQueuedPage() throws Exception {
		WebSession b = WebSession.signOn();
		// zObjTitle is URL-encoded; its ampersand comes back HTML-escaped as &amp; in the heading.
		String form = b.page("Getzapletemailparams?ztype=ZAPLET_REPORT_EMAIL&zObjName=report&zObjTitle=Sales+%26+costs&subject=Sales"
			+ "&qs=REPORT_ID%3D7&zObjectId=7");
		WebSession.contains(form, "<h2>Sales &amp; costs</h2>", "The recipients get the report in an e-mail",
			"name=\"from\" value=\"SYSTEMI\"", "Selectrecipientsforzaplet?ztype=ZAPLET_REPORT_EMAIL&zObjectId=7");

		// The recipient pop-up for report 7 reports that nobody else holds it.
		WebSession.contains(b.page("Selectrecipientsforzaplet?ztype=ZAPLET_REPORT_EMAIL&zObjectId=7"), "Nobody else has it.");

		// Posted with an empty to field; the send is still redirected to the queued page.
		b.post("Getzapletemailparams", "qs=REPORT_ID%3D7&ztype=ZAPLET_REPORT_EMAIL&zObjName=report&zObjectId=7&from=SYSTEMI&to="
			+ "&subject=Sales&priority=2&submit=Send");
		assertEquals(b.body, 302, b.status);
		assertTrue(b.location, b.location.endsWith("Zapletemailqueued"));
		WebSession.contains(b.page("Zapletemailqueued"), "The e-mail has been queued for sending.");
	}

	@Test(timeout = 120000)
	public void dashboardEmailReachesTwoUsersByMail() throws Exception {
		// freePort chooses the port, and the property is then set from the port GreenMail actually
		// bound.
		GreenMail smtp = new GreenMail(new ServerSetup(TestController.freePort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
		try {
			WebSession b = WebSession.signOn();
			b.page("Editcompany?x_enterprise_name=SYSTEMI&x_enterprise_id=1&x_enterprise_list_page=1");
			b.post("Editcompany", b.form("Editcompany", "x_archive_interval=30", "x_mail_host_name=127.0.0.1",
				"x_mail_user_name=admin@example.com", "submit=Save"));
			create(b, "uzapa", "Zoe", "Zapper");
			create(b, "uzapb", "Zak", "Zapper");
			String form = "Getzapletemailparams?ztype=ZAPLET_DASHBOARD_EMAIL&zObjName=dashboard&zObjTitle=Sales&qs=dashboardid%3D5&zObjectId=5";

			b.page(form);
			// The recipient lacks the :5 suffix that names the dashboard's id, so the send still
			// redirects but queues no row with this subject.
			b.post("Getzapletemailparams", b.form("Getzapletemailparams", "to=uzapa", "subject=Nobody gets it", "submit=Send"));
			assertEquals(b.body, 302, b.status);
			assertEquals("0", WebSession.queryOne("SELECT COUNT(*) FROM SI_EMAIL_QUEUE WHERE SUBJECT = 'Nobody gets it'"));

			b.page(form);
			// Each recipient is written as user name, colon, dashboard id, here 5 for both users.
			b.post("Getzapletemailparams", b.form("Getzapletemailparams", "to=uzapa:5,uzapb:5", "subject=Sales dashboard", "submit=Send"));
			assertEquals(b.body, 302, b.status);
			TestController.startServer();
			assertTrue(smtp.waitForIncomingEmail(60000, 2));
			MimeMessage[] mails = smtp.getReceivedMessages();
			// The recipients of the first and last message are joined, so the check passes
			// whichever user's mail arrives first.
			String to = Arrays.toString(mails[0].getAllRecipients()) + Arrays.toString(mails[mails.length - 1].getAllRecipients());
			WebSession.contains(to, "uzapa@example.com", "uzapb@example.com");
			assertEquals("Sales dashboard", mails[0].getSubject());
			// The body carries the sign-on link that opens dashboard 5.
			WebSession.contains(GreenMailUtil.getBody(mails[0]), "You have been sent a dashboard.",
				"/fendatix/servlet/Userlogin?open=Dashboardview&dashboardid=5");
		} finally {
			smtp.stop();
		}
	}
}
