/*
 * Exercises the print, export and e-mail pop-ups of a chart on DashboardData's dashboard. link
 * reads the dashboard view and requests the chart's image, then returns the pop-up's link, so each
 * pop-up works on a chart already drawn. Printing and exporting follow the pop-up's redirect to
 * the produced file and check its PDF text or its exact CSV. Mailing points the enterprise's mail
 * host at an in-process GreenMail SMTP server, queues the mail, starts the server module and waits
 * until both messages arrive.
 */
package com.fendatix.systemi.client.servlet.servant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fendatix.systemi.client.servlet.WebSession;
import com.fendatix.systemi.server.common.TestController;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.BodyPart;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Row 19, a chart of DashboardData's dashboard as last shown: printed (a PDF made by FOP, in the
 * orientation asked for), exported (CSV for Excel), e-mailed as an attached PDF to two addresses
 * through the SMTP host (no address refused).
 */
public class DashboardoutputTest {

	static WebSession b;
	/**
	 * The dashboard id made by DashboardData: two charts, Sales and costs at position 0 and Costs
	 * at position 1.
	 */
	static String did;

	@BeforeClass
	public static void dashboard() throws Exception {
		b = DashboardData.make();
		did = DashboardData.dashboard;
	}

	/** The link of the chart at the position on the dashboard's view (the chart drawn). */
	static String link(String servant, int position) throws Exception {
		String view = b.page("Dashboardview?dashboardid=" + did);
		Matcher m = Pattern.compile("href=\"(" + servant + "\\?[^\"]*presentid=" + position + "[^\"]*)\"").matcher(view);
		assertTrue(view, m.find());
		Matcher img = Pattern.compile("src=\"(Dashboardservletchart\\?dashboardid=" + did + "&presentid=" + position + "&[^\"]*)\"").matcher(view);
		assertTrue(view, img.find());
		// Requesting the image draws the chart for this session, which the pop-ups then print,
		// export or mail.
		b.get(img.group(1).replace("&amp;", "&"));
		return m.group(1).replace("&amp;", "&").replace(" ", "%20");
	}

	@Test(timeout = 240000)
	public void aChartIsPrintedAndExported() throws Exception {
		// The print pop-up opens in portrait with an empty header field.
		WebSession.contains(b.page(link("Dashboardprintpopup", 0)), "name=\"PAGE_ORIENTATION\" value=\"portrait\" checked", "name=\"HEADER_TEXT\"");
		// The header holds <, > and &, so it checks that these characters survive form decoding
		// and PDF output.
		b.post("Dashboardprintpopup", b.form("Dashboardprintpopup", "PAGE_ORIENTATION=landscape", "HEADER_TEXT=Regions <all> & more"));
		assertEquals(b.body, 302, b.status);
		String body = b.page(WebSession.path(b.location)), pdf = ReportsexportTest.pdfText(body);
		int box = body.indexOf("/MediaBox");
		// The page is A4 turned on its side, 842 by 595 points.
		assertTrue(body.substring(box, box + 40), body.substring(box, box + 40).contains("842 595"));
		// The PDF text shows words joined by TJ spacing of -250.0; the header, the chart name and
		// both series names must all appear.
		assertTrue(pdf, pdf.contains("(Regions) -250.0 (<all>) -250.0 (&) -250.0 (more)") && pdf.contains("(Sales) -250.0 (and) -250.0 (costs)")
			&& pdf.contains("[(Sales) ] TJ") && pdf.contains("[(Costs) ] TJ"));
		assertTrue(body, body.contains("/Subtype /Image"));

		WebSession.contains(b.page(link("Dashboardexportpopup", 0)), "name=\"HEADER_TEXT\"");
		b.post("Dashboardexportpopup", b.form("Dashboardexportpopup", "HEADER_TEXT=Regions & more"));
		assertEquals(b.body, 302, b.status);
		// The CSV gives the header, then the chart name, then each series' column pair under the
		// names given in DashboardData. Text is quoted, every row ends with a comma, and the file
		// closes with blank lines.
		assertEquals("Regions & more\nSales and costs\nREGION,Sales,REGION,Costs,\n\"North\",120,\"North\",70,\n\"South\",80,\"South\",60,\n"
			+ "\"East\",150,\"East\",90,\n\"West\",95,\"West\",40,\n\n\n", b.page(WebSession.path(b.location)));
	}

	@Test(timeout = 240000)
	public void aChartIsMailedToTheSmtpHost() throws Exception {
		// A free port keeps the SMTP server from clashing with other listeners on the machine.
		GreenMail smtp = new GreenMail(new ServerSetup(TestController.freePort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		// The property is set in this JVM before startServer below, and is cleared by nothing
		// here.
		System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
		try {
			// the enterprise's mail host
			b.page("Editcompany?x_enterprise_name=SYSTEMI&x_enterprise_id=1&x_enterprise_list_page=1");
			// The enterprise's mail host is pointed at the local SMTP server; the pop-up then
			// shows it as the sender's host.
			b.post("Editcompany", b.form("Editcompany", "x_archive_interval=30", "x_mail_host_name=127.0.0.1", "x_mail_user_name=admin@example.com",
				"submit=Save"));
			assertEquals(b.body, 302, b.status);

			// Position 1 is the chart Costs, whose name becomes the default subject.
			String popup = b.page(link("Dashboardemailpopup", 1));
			WebSession.contains(popup, "Chart: Costs", "From: systemi@example.org (mail host 127.0.0.1)", "name=\"EMAIL_SUBJECT\" value=\"Chart Costs\"");
			// no address is refused
			b.post("Dashboardemailpopup", b.form("Dashboardemailpopup"));
			WebSession.contains(b.body, "Enter the addresses to send the chart to.", "To *:");
			// to two addresses
			b.post("Dashboardemailpopup", b.form("Dashboardemailpopup", "EMAIL_TO=clerk@example.com; buyer@example.com", "EMAIL_SUBJECT=Costs by region",
				"EMAIL_MESSAGE=The costs"));
			WebSession.contains(b.body, "The chart will be sent.");

			// the server's mail component sends it
			TestController.startServer();
			// Polls every 500 ms for up to 90 seconds and stops as soon as both messages are
			// found.
			long end = System.currentTimeMillis() + 90000;
			MimeMessage clerk = null, buyer = null;
			while (System.currentTimeMillis() < end && (clerk == null || buyer == null)) {
				for (MimeMessage m : smtp.getReceivedMessages()) {
					// All recipients are turned into one string, so a single message addressed to
					// both people would match both.
					String to = java.util.Arrays.toString(m.getAllRecipients());
					if ("Costs by region".equals(m.getSubject()) && to.contains("clerk@example.com"))
						clerk = m;
					if ("Costs by region".equals(m.getSubject()) && to.contains("buyer@example.com"))
						buyer = m;
				}
				Thread.sleep(500);
			}
			assertNotNull("the mail to the clerk", clerk);
			assertNotNull("the mail to the buyer", buyer);
			String attached = null;
			// The message is expected to be multipart; its part named chart.pdf is the attachment.
			Multipart mp = (Multipart)clerk.getContent();
			for (int i = 0; i < mp.getCount(); i++) {
				BodyPart p = mp.getBodyPart(i);
				if ("chart.pdf".equals(p.getFileName()))
					attached = new String(p.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.ISO_8859_1);
			}
			assertNotNull(GreenMailUtil.getWholeMessage(clerk), attached);
			String pdf = ReportsexportTest.pdfText(attached);
			assertTrue(pdf, pdf.contains("[(Costs) ] TJ") && attached.contains("/Subtype /Image"));
			WebSession.contains(GreenMailUtil.getWholeMessage(clerk), "The costs");
		} finally {
			// Stops the SMTP server even when an assertion fails, so its port is released.
			smtp.stop();
		}
	}
}
