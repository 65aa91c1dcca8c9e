/*
 * Starts the offline client in a JVM of its own with a config copied from a resource and rewritten
 * to point at this JVM's portal, then drives the client's pages through WebSession.at as a browser
 * would. The BeforeClass method makes an offline form and two assignments for it, process
 * instances 9001 and 9002, kept for both tests through the static infolet field. The first test
 * signs on, downloads both assignments, saves one form and submits the other. It then plays the
 * push destination itself on a ServerSocket, reads the synchronization post and answers it. The
 * second test edits the config and checks the workbench, help and an image. Each test gets a fresh
 * TemporaryFolder, so its config and briefcase start empty.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.TestOffline;
import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Row 64, the offline client (OfflineWebApp in a JVM of its own, its config a file pointing at the
 * portal of this JVM): sign-on to the portal's web services, the user's assignments of an offline
 * form, their download into the briefcase, a form saved and submitted offline and its submission
 * sent on synchronization; the workbench, the config page, help and images.
 */
public class OfflineClientTest {

	/**
	 * Holds each test's config file and the client's content folder.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set once before the tests. It appears in the expected task strings and as the #!id value of
	 * the pushed submission.
	 */
	private static String infolet;

	@BeforeClass
	public static void assignments() throws Exception {
		WebSession.portal();
		infolet = WebservicesTest.offlineForm("Audit sheet");
		WebservicesTest.assign(infolet, 9001);
		WebservicesTest.assign(infolet, 9002);
	}

	/** The client, configured as its user would: the portal of this JVM, the content in the folder, submissions to the port. */
	private URL client(File home, int destination) throws Exception {
		File config = new File(home, "offline-config.xml");
		Files.copy(getClass().getClassLoader().getResourceAsStream("offline/config.xml"), config.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Each replace matches the resource's exact text. If that text changes, the replace does
		// nothing and the client keeps the resource's port, content folder, push port 9922 or ping
		// interval 20.
		String text = new String(Files.readAllBytes(config.toPath()), "UTF-8")
			.replace("<!ENTITY server_port \"8080\">", "<!ENTITY server_port \"" + WebSession.portal().getPort() + "\">")
			.replace("<!ENTITY user_home \"offline-content\">", "<!ENTITY user_home \"" + new File(home, "content").getAbsolutePath() + "\">")
			.replace(":9922<", ":" + destination + "<").replace("PING_INTERVAL\">20<", "PING_INTERVAL\">1<");
		Files.write(config.toPath(), text.getBytes("UTF-8"));
		// Returns the address of the started client, which WebSession.at uses as its base.
		return TestOffline.startBeside(config);
	}

	@Test(timeout = 120000)
	public void assignmentsAreDownloadedFilledOfflineAndSynchronized() throws Exception {
		// Port 0 takes any free loopback port. A backlog of 1 holds the client's one push
		// connection until accept is called.
		ServerSocket pushConnector = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		WebSession b = WebSession.at(client(tmp.getRoot(), pushConnector.getLocalPort()));
		b.page("Infocenter");
		b.post("Infocenter", "submit=Sign+on&action=signon&user=SYSTEMI&password=wrong&enterprise=SYSTEMI");
		WebSession.contains(b.body, "User name or password is not correct.");
		b.post("Infocenter", b.form("Infocenter", "password=systemi", "user=SYSTEMI"));
		assertEquals(b.body, 302, b.status);

		String first = WebSession.queryOne("SELECT ASSIGNMENT_ID FROM SI_EVENT_ASSIGNMENTS WHERE PROCESS_INSTANCE_ID = 9001");
		String second = WebSession.queryOne("SELECT ASSIGNMENT_ID FROM SI_EVENT_ASSIGNMENTS WHERE PROCESS_INSTANCE_ID = 9002");
		// Built in the same comma-joined form the Infocenter page renders. Only the assignment id
		// and the process instance differ between the two assignments.
		String task = first + "," + infolet + ",0,3,9001,4,Audit sheet";
		WebSession.contains(b.page("Infocenter"), "value=\"" + task + "\"", ",9002,4,Audit sheet\"", "Ready for Download");
		WebSession.contains(b.page("Assignments"), "<td>Audit sheet</td><td>" + infolet + "</td><td>9001</td>");
		// The first assignment is fetched through the Assignments page and the second through
		// Infocenter's Get, so both download paths run.
		b.post("Assignments", b.form("Assignments", "assignment=" + task));
		assertEquals(b.body, 302, b.status);
		WebSession.contains(b.page("Waitforoffline"), "url=Offlinecontent?random=");
		b.post("Infocenter", "submit=Get&action=get&assignment=" + java.net.URLEncoder.encode(second + "," + infolet + ",0,3,9002,4,Audit sheet", "UTF-8"));
		// Downloads finish in the background, so the test polls until both Loadform links are
		// listed. Only the 120 s test timeout bounds the loop.
		while (!b.page("Offlinecontent").contains("Loadform?id=" + second) || !b.body.contains("Loadform?id=" + first))
			Thread.sleep(200);
		WebSession.contains(b.page("Infocenter"), "<a href=\"Loadform?id=" + first + "\">Audit sheet</a>", "Downloaded");
		assertEquals("Y", WebSession.queryOne("SELECT OFFLINE_STATUS FROM SI_EVENT_ASSIGNMENTS WHERE ASSIGNMENT_ID = ?", first));

		// the form's Save (javascript:checknsave()) posts its fields plainly to the client's Saveform, the script's action
		String pushform = b.page("Loadform?id=" + first).replaceAll("(?s).*<form name=\"pushform\"[^>]* action=\"([^\"]*)\".*", "$1");
		WebSession.contains(b.body, "<h2>Audit sheet</h2>", "href=\"javascript:checknsave()\"", "pushform.enctype = \"application/x-www-form-urlencoded\"");
		String save = b.body.replaceAll("(?s).*pushform.action = \"([^\"]*)\".replace\\(\"Submitform\", \"Saveform\"\\).*", "$1");
		// The script swaps Submitform for Saveform in the action, and #!store_only=save marks the
		// post as a save, which redirects back to the form.
		b.post(save.replace("Submitform", "Saveform"), b.form(pushform, "ITEM=Pump", "AMOUNT=3", "#!store_only=save"));
		assertEquals(b.body, 302, b.status);
		assertTrue(b.location, b.location.endsWith("Loadform?id=" + first));
		WebSession.contains(b.page("Offlinecontent"), "Loadform?id=" + first);
		// The briefcase folder name joins SYSTEMI twice, the host and the portal port. The saved
		// line pairs field numbers with values: field 1 (ITEM) Pump, field 2 (AMOUNT) 3.
		assertEquals("1,Pump,2,3,", new String(Files.readAllBytes(new File(tmp.getRoot(), "content/SYSTEMI_SYSTEMI_127.0.0.1_"
			+ WebSession.portal().getPort() + "/incoming/" + first + "_.dat").toPath()), "UTF-8"));
		// opened again, the form fills its fields with the values it was saved with; a file outside the briefcase is refused
		WebSession.contains(b.page("Loadform?id=" + first), "fields[1] = { name: \"ITEM\"",
			"loadSaved(document.getElementById(\"form_data\").value); runRules(false);", "<input type=\"hidden\" id=\"form_data\" value=\"1,Pump,2,3,\\n\">");
		// A path climbing out of the briefcase to the config file is refused.
		WebSession.contains(b.page("Loadform?id=../offline-config.xml"), "The form is not in the briefcase.");

		// the form's Submit goes to the client's own page, with the fields the form renders
		b.page("Loadform?id=" + second);
		assertEquals("Submitform?id=" + second, b.body.replaceAll("(?s).*<input type=\"submit\" value=\"Submit\" formaction=\"([^\"]*)\">.*", "$1"));
		// A multipart post of pushform's fields plus ITEM and AMOUNT, sent to the Submit button's
		// formaction.
		b.multipart("Submitform?id=" + second, WebSession.fields(b.form(b.body.replaceAll("(?s).*<form name=\"pushform\"[^>]* action=\"([^\"]*)\".*", "$1"),
			"ITEM=Valve", "AMOUNT=5")));
		assertEquals(b.body, 302, b.status);
		WebSession.contains(b.page("Infocenter"), "<td>Audit sheet</td><td>Closed</td><td>Ready for sync");
		WebSession.contains(b.page("Synchronization"), "<tr><td>Submissions to synchronize</td><td>1</td></tr>");
		b.page("Synchronization?action=synchronize");
		// Waits for the client's push after the synchronize request. The backlog keeps a
		// connection made before this call.
		Socket push = pushConnector.accept();
		BufferedReader in = new BufferedReader(new InputStreamReader(push.getInputStream(), "ISO-8859-1"));
		assertEquals("POST /infolet_stream HTTP/1.1", in.readLine());
		int length = 0;
		// Headers are read up to the blank line. Content-Length, after its 16-character prefix,
		// gives the body size.
		for (String line; (line = in.readLine()).length() > 0;)
			if (line.startsWith("Content-Length: "))
				length = Integer.parseInt(line.substring(16));
		char[] body = new char[length];
		// read may return fewer chars than asked, so the loop continues until length is reached.
		// ISO-8859-1 maps each byte to one char, so the byte count of Content-Length matches the
		// char count.
		for (int n = 0; n < length; n += in.read(body, n, length - n))
			;
		WebSession.contains(new String(body), "name=\"ITEM\"\r\n\r\nValve\r\n", "name=\"AMOUNT\"\r\n\r\n5\r\n",
			"name=\"#!id\"\r\n\r\n" + infolet + "\r\n");
		OutputStream out = push.getOutputStream();
		// Answers 200 with an empty body and closes. The client then drops the submission, which
		// the poll below waits for.
		out.write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes("ISO-8859-1"));
		out.close();
		push.close();
		while (!b.page("Synchronization").contains("<tr><td>Submissions to synchronize</td><td>0</td></tr>"))
			Thread.sleep(200);
		pushConnector.close();
	}

	@Test(timeout = 120000)
	public void workbenchConfigHelpAndImages() throws Exception {
		// Port 9 is given as the push destination; this test never synchronizes.
		WebSession b = WebSession.at(client(tmp.getRoot(), 9));
		WebSession.contains(b.page("Workbench"), "<td>127.0.0.1</td>", "<td>" + WebSession.portal().getPort() + "</td>", "<td>Webservices</td>");
		b.page("Editconfig");
		// A host name with a slash is refused; localhost is then saved as an entity in the config
		// file.
		b.post("Editconfig", b.form("Editconfig", "server_host=portal/x", "submit=Save"));
		WebSession.contains(b.body, "The host name must not contain");
		b.post("Editconfig", b.form("Editconfig", "server_host=localhost", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		WebSession.contains(new String(Files.readAllBytes(new File(tmp.getRoot(), "offline-config.xml").toPath()), "UTF-8"),
			"<!ENTITY server_host \"localhost\">");
		// a value holding another setting's name stays that setting alone when the config is saved again
		b.page("Editconfig");
		// user_name is set to another setting's name. After a second, unchanged save the entity
		// still holds only enterprise, ending at the line separator.
		b.post("Editconfig", b.form("Editconfig", "user_name=enterprise", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		b.page("Editconfig");
		b.post("Editconfig", b.form("Editconfig", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		WebSession.contains(new String(Files.readAllBytes(new File(tmp.getRoot(), "offline-config.xml").toPath()), "UTF-8"),
			"<!ENTITY user_name \"enterprise\">" + System.lineSeparator());
		WebSession.contains(b.page("Helpviewer"), "Offline client");
		WebSession.contains(b.page("Helpviewer?show=about_page.htm"), "<td>Version</td><td>3.7.0</td>");
		b.get("Image/online.gif");
		assertEquals(200, b.status);
		// The first six bytes are the GIF89a signature, showing the image is served unaltered.
		assertEquals("GIF89a", b.body.substring(0, 6));
	}
}
