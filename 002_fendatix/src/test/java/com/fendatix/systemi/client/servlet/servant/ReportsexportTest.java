package com.fendatix.systemi.client.servlet.servant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Row 23, export, print and e-mail a report, and the report templates: a plain report and one with a
 * parameter, on infolets made on the infolet pages and run through the agent module (ReportsTest's
 * set-up); the report template folder is the portal's CUSTOM_TEMPLATEROOT/report/ (target/templates),
 * emptied, then filled with the shipped Default.* as an installation does.
 */
public class ReportsexportTest {

	static WebSession b;
	static String all, ofKind;
	static final File TEMPLATES = new File("target/templates/report");
	static final String METAL = "1\u00a31\u00a3Metal\u00a31\u00a3#*\u00a3#*\u00a3#*\u00a31\u00a3Kind\u00a3Y\u00a2";

	/** ReportsTest's modules and session, a table of parts, two infolets on it and a report of each (once). */
	@BeforeClass
	public static synchronized void modules() throws Exception {
		if (b != null)
			return;
		ReportsTest.modules();
		b = ReportsTest.b;
		TEMPLATES.mkdirs();
		for (File f : TEMPLATES.listFiles())
			f.delete();
		for (String kind : new String[] { "csv", "rtf", "html", "fo", "txt", "xml" })
			try (InputStream in = ReportsexportTest.class.getResourceAsStream("/portal/templates/report/Default." + kind)) {
				Files.copy(in, new File(TEMPLATES, "Default." + kind).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		ReportsTest.sql("CREATE TABLE WEBG_PARTS (ITEM VARCHAR2(20), KIND VARCHAR2(20), QUANTITY NUMBER(9))");
		ReportsTest.sql("INSERT INTO WEBG_PARTS VALUES ('Bolt', 'Metal', 40)");
		ReportsTest.sql("INSERT INTO WEBG_PARTS VALUES ('Nut', 'Metal', 25)");
		ReportsTest.sql("INSERT INTO WEBG_PARTS VALUES ('Washer & ring', 'Rubber', 7)");
		ReportsTest.infolet(b, "Parts", ReportsTest.app, "select item, kind, quantity from webg_parts order by item", "");
		ReportsTest.infolet(b, "Parts of a kind", ReportsTest.app, "select item, quantity from webg_parts where kind = :1 order by item", METAL);
		all = ReportsTest.report(b, "All parts", "Parts", "1", "2", "3");
		ofKind = ReportsTest.report(b, "Parts of a kind", "Parts of a kind", "1", "2");
	}

	/** The portal's Controller is the current one (a server started in this JVM takes that place). */
	@Before
	public void portal() throws Exception {
		TestController.start();
	}

	/**
	 * The export pop-up's form as the browser sends it: its boxes come ticked ("CHECKED", which
	 * WebSession.form reads in lower case only), with the changes.
	 */
	static String exportForm(String... changes) throws Exception {
		String[] all = new String[changes.length + 4];
		all[0] = "EXP_REP_NAME=Y";
		all[1] = "EXP_REP_HEADER=Y";
		all[2] = "EXP_REP_TOTALS=Y";
		all[3] = "EXP_GROUP_SUMMARY=Y";
		System.arraycopy(changes, 0, all, 4, changes.length);
		return b.form("Reportsexportpopup", all);
	}

	/** Runs the report (with the kind asked for, when it has the parameter) and gives its page. */
	static String run(String report, String kind) throws Exception {
		String page = b.page("Reportsstart?REPORT_ID=" + report);
		if (kind != null) {
			b.post("Reportsstart", b.form("Reportsstart", "DEFAULT_VALUE=" + kind));
			assertEquals(b.body, 200, b.status);
			page = b.body;
		}
		return page;
	}

	/** The address of the report page's link to page (as the browser follows it). */
	static String link(String body, String page) {
		Matcher m = Pattern.compile("href=\"(" + page + "\\?[^\"]*)\"").matcher(body);
		assertTrue(body, m.find());
		return m.group(1).replace("&amp;", "&");
	}

	@Test(timeout = 240000)
	public void reportIsExportedToExcelRtfAndWord() throws Exception {
		String popup = b.page(link(run(all, null), "Reportsexportpopup"));
		WebSession.contains(popup, "name=\"START_ROW\" value=\"1\"", "name=\"END_ROW\" value=\"3\"", "of 3");

		// a last row past the report's rows is refused
		b.post("Reportsexportpopup", exportForm("END_ROW=9"));
		assertEquals(b.body, 200, b.status);
		WebSession.contains(b.body, "Enter the last row to export as a number from 1 to the report&#39;s number of rows.", "to * <input");

		// Export opens the CSV of the rows asked for, with what is ticked
		b.post("Reportsexportpopup", exportForm("END_ROW=3"));
		assertEquals(b.body, 302, b.status);
		assertTrue(b.location, b.location.contains("Reportsexportexcel?REPORT_ID=" + all));
		// it carries the keys of both parameter strings kept for it in the session, which it takes out
		assertTrue(b.location, b.location.contains("&PARAMETERS_FOR_REQ_2=PARAM"));
		assertEquals("All parts\n\"ITEM\",\"KIND\",\"QUANTITY\",\n\"Bolt\",\"Metal\",\"40\",\n\"Nut\",\"Metal\",\"25\",\n"
			+ "\"Washer & ring\",\"Rubber\",\"7\",\n\n", b.page(b.location));
		b.page(link(run(all, null), "Reportsexportpopup"));
		b.post("Reportsexportpopup", exportForm("START_ROW=2", "-EXP_REP_NAME"));
		assertEquals("\n\"ITEM\",\"KIND\",\"QUANTITY\",\n\"Nut\",\"Metal\",\"25\",\n\"Washer & ring\",\"Rubber\",\"7\",\n\n",
			b.page(b.location));

		// the report with its parameter: the rows of the kind asked for
		popup = b.page(link(run(ofKind, "Rubber"), "Reportsexportpopup"));
		b.post("Reportsexportpopup", exportForm());
		assertEquals("Parts of a kind\n\"ITEM\",\"QUANTITY\",\n\"Washer & ring\",\"7\",\n\n", b.page(b.location));
		String rtf = b.page(link(popup, "Reportsexportrtf"));
		WebSession.contains(rtf, "{\\rtf1", "{\\pard\\b\\fs28 Parts of a kind\\par}", "{\\b ITEM\\tab QUANTITY\\tab }\\par",
			"Washer & ring\\tab 7\\tab \\par");
		assertFalse(rtf, rtf.contains("Bolt"));
		String word = b.page(link(popup, "Reportsexportword"));
		WebSession.contains(word, "<title>Parts of a kind</title>", "<h2>Parts of a kind</h2>",
			"<tr><td align=\"left\">Washer &amp; ring</td><td align=\"right\">7</td></tr>");
		assertFalse(word, word.contains("Bolt"));
	}

	@Test(timeout = 240000)
	public void reportIsPrintedAsPdf() throws Exception {
		String popup = b.page(link(run(all, null), "Reportsprintpopup"));
		WebSession.contains(popup, "name=\"PAGE_ORIENTATION\" value=\"portrait\" CHECKED", "name=\"HEADER_TEXT\"");
		b.post("Reportsprintpopup", b.form("Reportsprintpopup", "PAGE_ORIENTATION=landscape", "HEADER_TEXT=Parts <in> & out"));
		assertEquals(b.body, 302, b.status);
		assertTrue(b.location, b.location.contains("&PARAMETERS_FOR_REQ_2=PARAM"));
		String pdf = pdfText(b.page(b.location));
		assertTrue(pdf, pdf.contains("(All) -278.0 (parts)") && pdf.contains("(<in>) -278.0 (&) -278.0 (out)")
			&& pdf.contains("(Bolt)") && pdf.contains("(Washer) -278.0 (&) -278.0 (ring)") && pdf.contains("(QUANTITY)"));
		// with a search condition, the rows it picks
		b.page(link(run(all, null), "Reportsprintpopup") + "&SEARCH_COND=" + URLEncoder.encode("ITEM like 'B%'", "ISO-8859-1"));
		b.post("Reportsprintpopup", b.form("Reportsprintpopup", "PAGE_ORIENTATION=portrait"));
		pdf = pdfText(b.page(b.location));
		assertTrue(pdf, pdf.contains("(Bolt)") && !pdf.contains("(Nut)"));

		// the report with its parameter, its filter shown
		popup = b.page(link(run(ofKind, "Metal"), "Reportsprintpopup"));
		b.post("Reportsprintpopup", b.form("Reportsprintpopup", "PAGE_ORIENTATION=portrait", "PRINT_FILTERS=YES"));
		pdf = pdfText(b.page(b.location));
		assertTrue(pdf, pdf.contains("(Filters:)") && pdf.contains("('Metal')") && pdf.contains("(Nut)") && !pdf.contains("(Washer)"));
	}

	/** The text operators of a PDF (its FlateDecode streams inflated). */
	static String pdfText(String body) throws Exception {
		assertTrue(body.substring(0, Math.min(20, body.length())), body.startsWith("%PDF-"));
		byte[] pdf = body.getBytes(StandardCharsets.ISO_8859_1);
		StringBuilder text = new StringBuilder();
		Matcher m = Pattern.compile("stream\n(.*?)endstream", Pattern.DOTALL).matcher(body);
		while (m.find()) {
			Inflater inf = new Inflater();
			inf.setInput(pdf, m.start(1), m.end(1) - m.start(1));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			try {
				while (!inf.finished()) {
					int n = inf.inflate(buf);
					if (n == 0 && (inf.needsInput() || inf.needsDictionary()))
						break;
					out.write(buf, 0, n);
				}
			} catch (java.util.zip.DataFormatException e) {
				// not a deflated stream
			}
			text.append(out.toString("ISO-8859-1"));
		}
		return text.toString();
	}

	@Test(timeout = 240000)
	public void reportIsMailedToTheSmtpHost() throws Exception {
		GreenMail smtp = new GreenMail(new ServerSetup(TestController.freePort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
		try {
			// the enterprise's mail host, the user's address and the format of his report mails
			b.page("Editcompany?x_enterprise_name=SYSTEMI&x_enterprise_id=1&x_enterprise_list_page=1");
			b.post("Editcompany", b.form("Editcompany", "x_archive_interval=30", "x_mail_host_name=127.0.0.1",
				"x_mail_user_name=admin@example.com", "submit=Save"));
			assertEquals(b.body, 302, b.status);
			b.page("Editprofile");
			b.post("Editprofile", b.form("Editprofile", "EmailAddress=sys@example.com", "mail_format=HTML", "submit=Save"));
			assertEquals(b.body, 302, b.status);

			String popup = b.page(link(run(ofKind, "Rubber"), "Reportsgetemailpopup"));
			WebSession.contains(popup, "Report: Parts of a kind", "From: sys@example.com (mail host 127.0.0.1)",
				"name=\"EMAIL_SUBJECT\" value=\"Report Parts of a kind\"", "<option value=\"7\" >Excel (.csv)</option>", "\"Default.csv\"");
			// no address is refused
			b.post("Reportsgetemailpopup", b.form("Reportsgetemailpopup"));
			assertEquals(b.body, 200, b.status);
			WebSession.contains(b.body, "Enter the addresses to send the report to.", "To *:");
			// attached as CSV to two addresses
			b.post("Reportsgetemailpopup", b.form("Reportsgetemailpopup", "EMAIL_TO=clerk@example.com; buyer@example.com",
				"EMAIL_SUBJECT=Rubber parts", "EMAIL_MESSAGE=The rubber parts", "ATTACHMENT_TYPE=7", "ATTACHMENT_FILE=Default.csv"));
			WebSession.contains(b.body, "The report will be sent.");
			// the other report in the message
			b.page(link(run(all, null), "Reportsgetemailpopup"));
			b.post("Reportsgetemailpopup", b.form("Reportsgetemailpopup", "EMAIL_TO=clerk@example.com", "EMAIL_SUBJECT=All parts",
				"ATTACH_OPTION=1"));
			WebSession.contains(b.body, "The report will be sent.");
			assertEquals("2", WebSession.queryOne("SELECT COUNT(*) FROM SI_EMAIL_QUEUE WHERE REPORT_ID IN (?, ?)", all, ofKind));

			// the server's mail component makes the reports and sends them
			TestController.startServer();
			long end = System.currentTimeMillis() + 90000;
			MimeMessage rubber = null, parts = null;
			boolean buyer = false;
			while (System.currentTimeMillis() < end && (rubber == null || parts == null || !buyer)) {
				for (MimeMessage m : smtp.getReceivedMessages()) {
					String to = java.util.Arrays.toString(m.getAllRecipients());
					if ("Rubber parts".equals(m.getSubject()) && to.contains("clerk@example.com"))
						rubber = m;
					if ("Rubber parts".equals(m.getSubject()) && to.contains("buyer@example.com"))
						buyer = true;
					if ("All parts".equals(m.getSubject()))
						parts = m;
				}
				Thread.sleep(500);
			}
			assertNotNull("the mail of the rubber parts", rubber);
			assertTrue("the mail to the second address", buyer);
			assertNotNull("the mail of all parts", parts);
			String attached = null;
			Multipart mp = (Multipart)rubber.getContent();
			for (int i = 0; i < mp.getCount(); i++) {
				BodyPart p = mp.getBodyPart(i);
				if (p.getContent() instanceof Multipart)
					p = ((Multipart)p.getContent()).getBodyPart(0);
				if ("Parts of a kind.csv".equals(p.getFileName()))
					attached = new String(p.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
			}
			assertNotNull(GreenMailUtil.getWholeMessage(rubber), attached);
			assertEquals("Parts of a kind\n\"ITEM\",\"QUANTITY\",\n\"Washer & ring\",\"7\",\n\n", attached);
			WebSession.contains(GreenMailUtil.getWholeMessage(rubber), "The rubber parts");
			String body = parts.getContent() instanceof Multipart ? String.valueOf(((Multipart)parts.getContent()).getBodyPart(0).getContent())
				: String.valueOf(parts.getContent());
			WebSession.contains(body, "<h2>All parts</h2>", "<td align=\"left\">Bolt</td>", "<td align=\"left\">Washer &amp; ring</td>");
		} finally {
			smtp.stop();
		}
	}

	@Test(timeout = 240000)
	public void templatesAreDownloadedUploadedAndOverwritten() throws Exception {
		WebSession.contains(b.page("Reports"), "<a href=\"Downloadtemplates\">Report templates</a>");
		String list = b.page("Downloadtemplates");
		WebSession.contains(list, "<h2>Report templates</h2>", "Downloadtextfile?filename=Default.csv\">Default.csv</a>",
			"Downloadtextfile?filename=Default.fo\">Default.fo</a>", "action=\"Uploadfile\"");
		String found = b.page("Downloadtemplates?SEARCH_NAME=%25.csv");
		assertTrue(found, found.contains(">Default.csv</a>") && !found.contains(">Default.fo</a>"));
		WebSession.contains(b.page("Downloadtextfile?filename=Default.csv"), "@.REPORT_NAME@", "@MAIN_ROW(@AROW(\"@.TABLE_DATA@\",)@");

		// a template uploaded
		String parts = "Parts: @.REPORT_NAME@\n@DISPLAY_SETS(@DISPLAY_ROWS_HM(@MAIN_ROW(@AROW(@.TABLE_DATA@;)@\n)@)@)@";
		b.upload("Uploadfile?filename=Parts.csv", "templatefile", "Parts.csv", parts.getBytes("ISO-8859-1"));
		WebSession.contains(b.body, "Downloadtemplates?result=success");
		WebSession.contains(b.page("Downloadtemplates?result=success"), "The template was uploaded.", ">Parts.csv</a>");
		assertEquals(parts, b.page("Downloadtextfile?filename=Parts.csv").trim());
		// one with CR LF line ends, blank lines making it several reads long: its lines as sent
		String lines = "Kinds: @.REPORT_NAME@\r\n" + "\r\n".repeat(4200) + " " + "\r\n".repeat(4200) + "@.TABLE_DATA@";
		b.upload("Uploadfile?filename=Lines.csv", "templatefile", "Lines.csv", lines.getBytes("ISO-8859-1"));
		assertEquals(lines, b.page("Downloadtextfile?filename=Lines.csv").trim());
		new File(TEMPLATES, "Lines.csv").delete();

		// one of a name that is taken: the prompt; a name outside the folder is refused, another name taken
		b.upload("Uploadfile?filename=Parts.csv", "templatefile", "Parts.csv", "Kinds @.REPORT_NAME@".getBytes("ISO-8859-1"));
		Matcher prompt = Pattern.compile("href=\"(Uploadoverwrite\\?[^\"]*)\"").matcher(b.body);
		assertTrue(b.body, prompt.find());
		WebSession.contains(b.page(prompt.group(1)), "A template of that name is there already: overwrite it",
			"name=\"ORIG_FILE_NAME\" value=\"Parts.csv\"", "name=\"overwrite\" value=\"1\"");
		b.post("Uploadoverwrite", b.form("Uploadoverwrite", "newname=../Kinds.csv", "submit=Save"));
		assertEquals(b.body, 200, b.status);
		WebSession.contains(b.body, "The template could not be saved under that name");
		assertFalse(new File(TEMPLATES.getParentFile(), "Kinds.csv").exists());
		b.post("Uploadoverwrite", b.form("Uploadoverwrite", "newname=Kinds.csv", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		assertEquals("Kinds @.REPORT_NAME@", b.page("Downloadtextfile?filename=Kinds.csv").trim());
		assertEquals(parts, b.page("Downloadtextfile?filename=Parts.csv").trim());

		// one overwritten
		parts = "Parts list: @.REPORT_NAME@\n@DISPLAY_SETS(@DISPLAY_ROWS_HM(@MAIN_ROW(@AROW(@.TABLE_DATA@;)@\n)@)@)@";
		b.upload("Uploadfile?filename=Parts.csv", "templatefile", "Parts.csv", parts.getBytes("ISO-8859-1"));
		prompt = Pattern.compile("href=\"(Uploadoverwrite\\?[^\"]*)\"").matcher(b.body);
		assertTrue(b.body, prompt.find());
		b.page(prompt.group(1));
		b.post("Uploadoverwrite", b.form("Uploadoverwrite", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		assertEquals(parts, b.page("Downloadtextfile?filename=Parts.csv").trim());
		assertFalse(new File(TEMPLATES, "new_Parts.csv").exists());

		// a report laid out by its templates: its page by the uploaded HTML one (the wizard offers it), its export by the CSV
		// one of the same name
		String page;
		try (InputStream in = ReportsexportTest.class.getResourceAsStream("/portal/templates/myreports_report_details_template.htmp")) {
			page = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).replace("<h2>@REPORT_NAME@</h2>", "<h2>Parts: @REPORT_NAME@</h2>");
		}
		b.upload("Uploadfile?filename=Parts.html", "templatefile", "Parts.html", page.getBytes("ISO-8859-1"));
		WebSession.contains(b.page("Reportswizardtitle?REPORT_ID=" + all + "&cache_wiz=no"), "<option value=\"Parts.html\" >Parts</option>");
		b.post("Reportswizardtitle", b.form("Reportswizardtitle", "template=Parts.html", "button=SAVE"));
		assertEquals(b.body, 302, b.status);
		try {
			String report = run(all, null);
			WebSession.contains(report, "<h2>Parts: All parts</h2>", "<td align=\"left\">Bolt</td>");
			b.page(link(report, "Reportsexportpopup"));
			b.post("Reportsexportpopup", exportForm());
			// (the upload keeps a line end after the file)
			assertEquals("Parts list: All parts\nBolt;Metal;40;\nNut;Metal;25;\nWasher & ring;Rubber;7;", b.page(b.location).trim());
		} finally {
			b.page("Reportswizardtitle?REPORT_ID=" + all + "&cache_wiz=no");
			b.post("Reportswizardtitle", b.form("Reportswizardtitle", "template=Default", "button=SAVE"));
		}
		assertEquals("Default", WebSession.queryOne("SELECT TEMPLATE_NAME FROM SI_REPORTS_T WHERE REPORT_ID = ?", all));
	}

	/** Where the soffice of Debian's libreoffice is, or null. */
	static File soffice() {
		for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
			File f = new File(dir, "soffice");
			if (f.canExecute())
				return f;
		}
		return null;
	}

	/** Runs soffice once (a conversion) with a profile of its own under target/. */
	static void convert(File soffice, String to, File file, File outDir) throws Exception {
		Process p = new ProcessBuilder(soffice.getPath(), "--headless", "--norestore",
			"-env:UserInstallation=" + new File("target/lo-convert").getAbsoluteFile().toURI(), "--convert-to", to, "--outdir",
			outDir.getPath(), file.getPath()).redirectErrorStream(true).redirectOutput(new File("target/lo-convert.log")).start();
		assertTrue("soffice converts " + file, p.waitFor(120, TimeUnit.SECONDS));
	}

	@Test(timeout = 300000)
	public void wordDocumentIsMadeThroughOpenOffice() throws Exception {
		File soffice = soffice();
		Assume.assumeTrue("no soffice (Debian's libreoffice) on the PATH", soffice != null);
		// the OpenOffice host: LibreOffice headless with a socket listener on loopback, on the port the portal reads
		int port = TestController.freePort();
		Process office = new ProcessBuilder(soffice.getPath(), "--headless", "--invisible", "--nologo", "--norestore", "--nodefault",
			"-env:UserInstallation=" + new File("target/lo-" + port).getAbsoluteFile().toURI(),
			"--accept=socket,host=127.0.0.1,port=" + port + ";urp;").redirectErrorStream(true)
			.redirectOutput(new File("target/soffice.log")).start();
		try {
			for (int i = 0; i < 600; i++) {
				try (Socket s = new Socket("127.0.0.1", port)) {
					break;
				} catch (java.io.IOException e) {
					Thread.sleep(100);
				}
			}
			TestController.start().getPrivateProperties().setProperty("WORDSERVICE_PORT", String.valueOf(port));

			// the Word template (its <<fields>> and the table of the items), made by LibreOffice and uploaded as a report template
			File work = new File("target/word");
			work.mkdirs();
			File html = new File(work, "PartsDoc.html");
			Files.write(html.toPath(), ("<html><body><h1>Parts of &lt;&lt;kind&gt;&gt;</h1><p>In stock:</p><table border=\"1\">"
				+ "<tr><td>Item</td><td>Quantity</td></tr><tr><td>&lt;&lt;items&gt;&gt;.&lt;&lt;item&gt;&gt;</td>"
				+ "<td>&lt;&lt;items&gt;&gt;.&lt;&lt;quantity&gt;&gt;</td></tr></table></body></html>").getBytes("ISO-8859-1"));
			convert(soffice, "doc:MS Word 97", html, work);
			b.upload("Uploadfile?filename=PartsDoc.doc", "templatefile", "PartsDoc.doc", Files.readAllBytes(new File(work, "PartsDoc.doc").toPath()));
			WebSession.contains(b.body, "Downloadtemplates?result=success");
			// the document's definition, in the portal's CUSTOM_RESOURCE_ROOT: its template, name and query (of the report's parameter)
			File resources = new File("target/resources");
			resources.mkdirs();
			Files.write(new File(resources, "PartsDoc.properties").toPath(), ("template_name=PartsDoc.doc\n"
				+ "output_file_name=Parts of {0}.doc\nnum_of_query=1\nquery_parameters=1\n"
				+ "db_query=select kind, item, quantity from webg_parts where kind = ''{0}'' order by item\n"
				+ "multirow_region_names=items\nmultirow_fields_items=item;quantity\nattachment_fields=\n").getBytes("ISO-8859-1"));

			for (String kind : new String[] { "Metal", "Rubber" }) {
				String export = b.page(link(run(ofKind, kind), "Reportsexportpopup"));
				Matcher params = Pattern.compile("action=\"Reportsexportwordpopup\">.*?name=\"PARAMETERS_FOR_REQ\" value=\"([^\"]*)\"", Pattern.DOTALL)
					.matcher(export);
				assertTrue(export, params.find());
				String popup = b.page("Reportsexportwordpopup?REPORT_ID=" + ofKind + "&PARAMETERS_FOR_REQ=" + params.group(1) + "&resourcename=PartsDoc");
				WebSession.contains(popup, "<h3>Word document</h3>", "name=\"resourcename\" value=\"PartsDoc\"");
				b.post("Reportsexportwordpopup", b.form("Reportsexportwordpopup"));
				assertEquals(b.body, 200, b.status);
				File doc = new File(work, kind + ".doc");
				Files.write(doc.toPath(), b.body.getBytes(StandardCharsets.ISO_8859_1));
				convert(soffice, "txt:Text", doc, work);
				String text = new String(Files.readAllBytes(new File(work, kind + ".txt").toPath()), StandardCharsets.UTF_8);
				assertTrue(text, text.contains("Parts of " + kind));
				if (kind.equals("Metal"))
					assertTrue(text, text.contains("Bolt") && text.contains("40") && text.contains("Nut") && !text.contains("Washer"));
				else
					assertTrue(text, text.contains("Washer & ring") && text.contains("7") && !text.contains("Bolt"));
			}

			// a document without a definition is refused
			b.page("Reportsexportwordpopup?REPORT_ID=" + ofKind + "&PARAMETERS_FOR_REQ=&resourcename=NoSuchDoc");
			b.post("Reportsexportwordpopup", b.form("Reportsexportwordpopup"));
			assertEquals(b.body, 200, b.status);
			WebSession.contains(b.body, "Resource NoSuchDoc not found");
		} finally {
			office.descendants().forEach(ProcessHandle::destroy);
			office.destroy();
			office.waitFor(30, TimeUnit.SECONDS);
		}
	}
}
