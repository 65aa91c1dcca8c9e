package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Row 61, public registration pages (no sign-on): each form refused once for an empty required
 * field, then sent twice; each request is mailed through the SMTP host its address file names
 * and, but for the résumé, added on top of its CSV file. The option lists and addresses are
 * put where the servants read them, as the README says.
 */
public class RegistrationTest {

	static final String TEXT = "/systemi/current/Systemi/Resource/Text/";
	static final String[] FILES = { "states", "country", "hear", "involve", "application", "registeraddress", "corporateaddress",
		"demoaddress", "resumeaddress" };
	static GreenMail smtp;

	@BeforeClass
	public static void install() throws Exception {
		new File(TEXT).mkdirs();
		for (int i = 0; i < FILES.length; i++) {
			InputStream in = RegistrationTest.class.getClassLoader().getResourceAsStream("portal/registration/Text/" + FILES[i] + ".txt");
			Files.copy(in, new File(TEXT + FILES[i] + ".txt").toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp"));
		smtp.start();
		System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
	}

	@AfterClass
	public static void stop() {
		smtp.stop();
	}

	private static final String CONTACT = "&x_company_name=Acme&x_street_address1=1+Main+St&x_city=Springfield&x_zip_code=12345"
		+ "&x_state=Texas&x_country=Canada&x_email=ann%40acme.example&x_phone_number=555-1234&x_used=ERP&x_hear=Colleague"
		+ "&x_involve=Manufacturing&x_comments=Call+me&x_sendme=Y&submit=Send";

	/** Refused with one required field empty, then sent for two names; the thank-you page follows. */
	private static void register(String page, String thanks, String empty, String form, String csv, String subject) throws Exception {
		String name = csv != null ? "x_first_name" : "x_name";
		int mails = smtp.getReceivedMessages().length;
		// kept beside the address files, out of the web server's document root
		if (csv != null)
			new File(csv).delete();
		WebSession b = WebSession.open();
		String form0 = b.page(page);
		WebSession.contains(form0, "action=\"" + page + "\"", csv != null ? "<option value=\"Manufacturing\" >" : "name=\"x_resume\"");
		b.post(page, name + "=Ann+Lee" + form.replace(empty + "=", empty + "=&old="));
		assertEquals(b.body, 200, b.status);
		WebSession.contains(b.body, "color=\"#FF0000\"> Please ", "name=\"" + empty + "\" value=\"\"");
		String[] names = { "Ann " + page, "Bob " + page };
		for (int i = 0; i < names.length; i++) {
			b.page(page);
			b.post(page, name + "=" + names[i].replace(' ', '+') + form);
			assertEquals(b.body, 302, b.status);
			assertTrue(b.location, b.location.endsWith("/" + thanks));
			WebSession.contains(b.page(thanks), "Thank you");
		}
		assertTrue(smtp.waitForIncomingEmail(5000, mails + 2));
		int found = 0;
		for (int i = 0; i < smtp.getReceivedMessages().length; i++)
			if (subject.equals(smtp.getReceivedMessages()[i].getSubject()) && GreenMailUtil.getBody(smtp.getReceivedMessages()[i]).contains(page))
				found++;
		assertEquals(2, found);
		if (csv != null) {
			String[] rows = new String(Files.readAllBytes(new File(csv).toPath()), "ISO-8859-1").split("\n");
			assertTrue(rows[1], rows[1].startsWith(names[1] + " ,"));
			assertTrue(rows[2], rows[2].startsWith(names[0] + " ,"));
		}
	}

	@Test
	public void requestForInformation() throws Exception {
		register("Getregister", "Thankyou", "x_city", CONTACT, TEXT + "info.csv", "REGISTRATION FORM for Partners");
	}

	@Test
	public void corporateRequest() throws Exception {
		register("Getcorpregister", "Thankyoucorp", "x_zip_code", CONTACT, TEXT + "info.csv", "REGISTRATION FORM - Corporate request");
	}

	@Test
	public void demoRequest() throws Exception {
		register("Getdemoregister", "Thankyoudemo", "x_email", CONTACT.replace("x_used=ERP", "x_used=ERP&x_demo=Y"), TEXT + "info.csv",
			"REGISTRATION FORM for DEMO");
	}

	@Test
	public void giveawayRequest() throws Exception {
		register("Getgiveregister", "Thankyougive", "x_title", "&x_title=CTO&x_company_name=Smallco&x_email=gus%40small.example"
			+ "&x_phone_number=555-7&x_hear1=ERP&x_hear2=CRM&x_hear3=None&x_hear4=None&x_involve=Pharmaceuticals&x_comments=&x_sendme=Y"
			+ "&submit=Send", TEXT + "infogive.csv", "REGISTRATION FORM for Free Giveaway");
	}

	@Test
	public void resume() throws Exception {
		register("Sendresume", "Thankyouresume", "x_position", "&x_email=ivy%40mail.example&x_phone=555-3&x_street_address1=3+Elm+St"
			+ "&x_city=Boston&x_state=MA&x_zip_code=02101&x_position=Developer&x_resume=Ten+years+of+Java&submit=Send", null,
			"RESUME FROM WEBSITE");
	}
}
