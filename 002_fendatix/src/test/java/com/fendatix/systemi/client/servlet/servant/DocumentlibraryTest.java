package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rows 53-56 with documents made as a user makes them: the set-up of rows 51-52 (a category, a role
 * that may view, print and download, an access group of SYSTEMI linked to the category, life
 * cycles), a document form made in the designer (a Document field and the document's fields) and two
 * versions of a document submitted on it through the portal's Pushproxy to the server's push
 * connector, which keeps each file in the File Doc Repository and indexes it. The library lists them
 * (MS_DMS_* views), finds them by their words, shows them in the viewer, compares the versions and
 * hands them out.
 */
public class DocumentlibraryTest {

	private static final String CONNECTOR = "http://127.0.0.1:8080/fendatix/servlet/Pushproxy/infolet_stream";

	private static WebSession b;
	private static String form, sop, drawings;

	@BeforeClass
	public static void documents() throws Exception {
		// the indexes of earlier runs name files of other databases
		for (String index : new String[] { "attachments/liusIndex", "attachments/luceneIndex" })
			if (new java.io.File(index).isDirectory()) {
				for (java.io.File f : new java.io.File(index).listFiles())
					f.delete();
				new java.io.File(index).delete();
			}
		b = WebSession.signOn();
		DocumentrolesTest.category(b, "Procedures", null);
		String reader = DocumentrolesTest.role(b, "Reader", 2, 6, 7);
		String staff = DocumentrolesTest.accessGroup(b, "Plant staff");
		b.page("Documentassignusers?init=1&groupid=" + staff + "&groupname=Plant+staff&fpage=1&fsearch=");
		// a reader of the documents in the access group, a visitor in none
		for (String login : new String[] { "reader1", "visitor1" })
			b.post("Bringcreateusers", b.page("Bringcreateusers?search1=") == null ? null : b.form("Bringcreateusers", "UserName=" + login, "Password=secret1", "RePassword=secret1", "EPasswd=signit1",
				"REPasswd=signit1", "FirstName=Plant", "LastName=" + login, "EmailAddress=" + login + "@example.com", "resp_130=Y", "submit=Create"));
		String reader1 = ManageusersTest.userId("reader1");
		b.page("Documentassignusers?init=1&groupid=" + staff + "&groupname=Plant+staff&fpage=1&fsearch=");
		b.post("Documentassignusers", "groupid=" + staff + "&source=add&submit_flag=produce&usernames=SYSTEMI&userids=1&usernames=reader1&userids="
			+ reader1 + "&submit=Add");
		b.post("Documentassignusers", "groupid=" + staff + "&source=save&fpage=1&fsearch=&submit=Save");
		b.page("Documentlinkcattogroup?init=1&groupid=" + staff + "&groupname=Plant+staff&fpage=1&fsearch=");
		b.post("Documentlinkcattogroup", "groupid=" + staff + "&source=add&submit_flag=produce&concatnames=Procedures&categories=Procedures"
			+ "&assignedrole=" + reader + "&submit=Add");
		b.post("Documentlinkcattogroup", "groupid=" + staff + "&source=save&fpage=1&fsearch=&submit=Save");
		sop = DocumentmanagerTest.lifeCycle(b, "SOP release");
		// a life cycle with two stages: its documents stay in process at the first
		drawings = DocumentmanagerTest.lifeCycle(b, "Drawing release");
		String draft = DocumentmanagerTest.stage(b, drawings, "Draft", 0);
		DocumentmanagerTest.stage(b, drawings, "Approval", 1);
		b.post("Lifecyclegetstagepopup", "lifecycleid=" + drawings + "&stageid=" + draft + "&selectedseq=-1&checkedstages=2&submit=OK");

		form = b.pushForm("Controlled document", "Document name:1:Y", "Document number:1:Y", "Version number:1:Y", "Document type:1:N", "Category:1:N",
			"Keywords:1:N", "Approval process id:1:N", "Document:8:N:4");
		b.formGroup("Document forms", form);
		WebSession.server();
		submit("Pump maintenance", "SOP-7", "1", sop, "pump1.txt", "Pump maintenance: check the seals.");
		submit("Pump maintenance", "SOP-7", "2", sop, "pump2.txt", "Pump maintenance: replace the bearings.");
		submit("Valve drawing", "DR-3", "A", drawings, "valve.txt", "Valve drawing, draft.");
	}

	/** Opens the document form from its link and submits it with the document's fields and file, as a browser does. */
	static void submit(String name, String number, String version, String lifeCycle, String file, String text) throws Exception {
		b.page(b.formOf("Pushinfolet?id=" + form + "&flag=4"));
		b.multipart("Pushproxy/infolet_stream", WebSession.fields(b.form(CONNECTOR, "DOCUMENT_NAME=" + name, "DOCUMENT_NUMBER=" + number,
			"VERSION_NUMBER=" + version, "DOCUMENT_TYPE=" + (lifeCycle == sop ? "Procedure" : "Drawing"), "CATEGORY=Procedures", "KEYWORDS=maintenance", "APPROVAL_PROCESS_ID=" + lifeCycle, "-DOCUMENT")),
			"DOCUMENT", file, text.getBytes("ISO-8859-1"));
		assertEquals(b.body, 302, b.status);
		assertTrue(b.location, b.location.contains("msg=Ok"));
	}

	/** The rows of a document list, by name and version: name, version, state, the viewer's address (as the page's script opens it), download link. */
	static String[][] rows(String page) throws Exception {
		java.util.List<String[]> rows = new java.util.ArrayList<String[]>();
		Matcher m = Pattern.compile("openViewer\\('AutoVue for Java','(Getdocviewernr\\?[^']*)' \\+ escape\\('([^']*)'\\) \\+ '([^']*)'\\); return false;\">"
			+ "([^<]*)</a></td>\\s*<td>[^<]*</td><td>([^<]*)</td><td>[^<]*</td><td>([^<]*)</td>.*?<a href=\"(Newdownloadsingle[^\"]*)\"", Pattern.DOTALL)
			.matcher(page);
		while (m.find())
			rows.add(new String[] { m.group(4), m.group(5), m.group(6), m.group(1) + java.net.URLEncoder.encode(m.group(2), "ISO-8859-1") + m.group(3),
				m.group(7), m.group(2) });
		// by name and version (the list's order is by the time of the entry, the same second here)
		rows.sort((x, y) -> (x[0] + x[1]).compareTo(y[0] + y[1]));
		return rows.toArray(new String[0][]);
	}

	@Test
	public void theLibraryListsTheLastVersionsAndAllVersions() throws Exception {
		String[][] latest = rows(b.page("Docmanageviewarea"));
		assertEquals(2, latest.length);
		assertEquals("Pump maintenance - pump2.txt|2|Production", latest[0][0] + "|" + latest[0][1] + "|" + latest[0][2]);
		assertEquals("Valve drawing - valve.txt|A|In Process", latest[1][0] + "|" + latest[1][1] + "|" + latest[1][2]);
		String[][] all = rows(b.page("Docmanageviewarea?all_versions=Y&version_number=%25&document_name=Pump%25"));
		assertEquals(2, all.length);
		assertEquals("pump1.txt 1", all[0][0].replaceAll(".* - ", "") + " " + all[0][1]);
		// a document's history, as the lists of a content search link it (Ms_Dms_get_history_url): all its versions
		String history = WebSession.queryOne("select Ms_Dms_get_history_url from dual");
		assertEquals(2, rows(b.page(java.text.MessageFormat.format(history, "Pump maintenance").replace(" ", "+"))).length);
		// only the production ones among the user's own documents; the tree holds their category
		String[][] mine = rows(b.page("Docmanageviewarea?my_production_docs=Y"));
		assertEquals(1, mine.length);
		String tree = b.page("Docnavigtreenr");
		WebSession.contains(tree, "result_id=Procedures&my_production_docs=checked\" target=\"view\">Procedures</a>");
		String[][] node = rows(b.page(tree.replaceAll("(?s).*href=\"(Docsearchnr[^\"]*result_id=Procedures[^\"]*)\".*", "$1")));
		assertEquals(1, node.length);
		assertEquals("Pump maintenance - pump2.txt", node[0][0]);
		// a reader sees the production documents of his category, a visitor none
		for (String login : new String[] { "reader1", "visitor1" }) {
			WebSession u = WebSession.open().get("");
			u.post("Userlogin", "login=" + login + "&password=secret1&enterprise=SYSTEMI&locale=en_US&open=&free_parameters=&screenwidth=1024&submit=Sign+on");
			assertEquals(u.body, 302, u.status);
			String[][] seen = rows(u.page("Docmanageviewarea"));
			assertEquals(login.equals("reader1") ? "Pump maintenance - pump2.txt" : "", seen.length == 1 ? seen[0][0] : seen.length == 0 ? "" : "?");
		}
		// a life cycle that documents follow is not offered for deletion, one without documents is
		String forms = DocumentmanagerTest.lifeCycle(b, "Form release");
		WebSession.contains(b.page("Documentmanager?SEARCH_NAME=%25release"), "value=\"" + sop + "\"  onclick=\"return deletable(this, 1)\"",
			"value=\"" + drawings + "\"  onclick=\"return deletable(this, 1)\"", "value=\"" + forms + "\"  onclick=\"return deletable(this, 0)\"");
	}

	@Test
	public void theSearchFindsTheWordsOfTheDocuments() throws Exception {
		// in the content (the repository's index): the last versions, or all of them
		String[][] found = rows(b.page("Docmanageviewarea?searchword=bearings&in_documents=Y"));
		assertEquals(1, found.length);
		assertEquals("Pump maintenance - pump2.txt 2", found[0][0] + " " + found[0][1]);
		assertEquals(0, rows(b.page("Docmanageviewarea?searchword=seals&in_documents=Y")).length);
		found = rows(b.page("Docmanageviewarea?searchword=seals&in_documents=Y&all_versions=Y&version_number=%25"));
		assertEquals(1, found.length);
		assertEquals("1", found[0][1]);
		assertEquals(0, rows(b.page("Docmanageviewarea?searchword=gasket&in_documents=Y&all_versions=Y&version_number=%25")).length);
		// in the document's fields
		assertEquals(2, rows(b.page("Docmanageviewarea?searchword=maintenance&in_metadata=Y")).length);
		assertEquals(0, rows(b.page("Docmanageviewarea?searchword=repair&in_metadata=Y")).length);
		// by the search bar's word, state and type
		String bar = "Docmanageviewarea?searchword=maintenance&in_metadata=Y&version_number=&author=&last_updated_by=&user_assigned_to=";
		found = rows(b.page(bar + "&document_state=In+Process&document_type=Drawing"));
		assertEquals(1, found.length);
		assertEquals("Valve drawing - valve.txt", found[0][0]);
		assertEquals("Pump maintenance - pump2.txt", rows(b.page(bar + "&document_state=Production&document_type=Procedure"))[0][0]);
		assertEquals(0, rows(b.page(bar + "&document_state=Production&document_type=Drawing")).length);
	}

	@Test
	public void theViewerShowsADocumentThatTheViewerAppletReads() throws Exception {
		String[] pump = rows(b.page("Docmanageviewarea?document_name=Pump%25"))[0];
		String viewer = b.page(pump[3]);
		WebSession.contains(viewer, "<h3>Pump maintenance</h3>", "Document Name: Pump maintenance<br>Document Number: SOP-7<br>Version: 2<br>",
			"<applet code=\"com.fendatix.systemi.client.applet.DocViewApplet\"", "User: System Administrator", "Copy number: 1<br>");
		// the applet's jar, at the address that the page names relative to its own
		String archive = viewer.replaceAll("(?s).*<applet [^>]*archive=\"([^\"]*)\".*", "$1");
		b.get(new java.net.URL(new java.net.URL(WebSession.portal(), pump[3]), archive).toString());
		assertEquals(200, b.status);
		WebSession.contains(b.body, "PK", "com/fendatix/systemi/client/applet/DocViewApplet.class");
		String file = viewer.replaceAll("(?s).*<param name=\"FILENAME\" value=\"([^\"]*)\">.*", "$1");
		// the applet opens the document and reads its file through Dmsservlet (VueLink)
		b.soap("Dmsservlet", "<?xml version=\"1.0\"?><Open><OriginalURL>" + file + "</OriginalURL></Open>");
		WebSession.contains(b.body, file);
		b.soap("Dmsservlet", "<?xml version=\"1.0\"?><Download><CSI_DocID>" + file + "</CSI_DocID></Download>");
		assertEquals("Pump maintenance: replace the bearings.", b.body);

		// a file changed since it was stored is not shown
		String changed = pump[3].replaceAll("%3F\\d+", "%3F1");
		WebSession.contains(b.page(changed), "The file pump2.txt has been changed outside the document library and is not shown.");
	}

	@Test
	public void theViewerGivesNoMoreRightsThanTheLibrary() throws Exception {
		String[] pump = rows(b.page("Docmanageviewarea?document_name=Pump%25"))[0];
		String rights = pump[3].replaceAll(".*access_rights=(\\d+).*", "$1");
		WebSession.contains(b.page(pump[3] + "&mode=0"), "<param name=\"ACCESSRIGHTS\" value=\"" + rights + "\">");
		// rights asked for beyond the library's: no markup menu (writing markups) in the viewer opened from a form
		for (String viewer : new String[] { "Getdocviewernr?", "Getdocviewer?" })
			WebSession.contains(b.page(pump[3].replace("Getdocviewernr?", viewer).replace("access_rights=" + rights, "access_rights=1023") + "&mode=0"),
				"<param name=\"GUIFILE\" value=\"nomarkupmenu.gui\">");
	}

	@Test
	public void markupsOfTheViewerAreSavedReadAndSearched() throws Exception {
		String[][] all = rows(b.page("Docmanageviewarea?all_versions=Y&version_number=%25&document_name=Pump%25"));
		String[] notes = { "The torque of the seals checked.", "The new bearings need grease." };
		for (int i = 0; i < 2; i++) {
			// the viewer opened from the document's form (mode 0) lists the markups; the applet sends the markup zipped, in Base64
			String viewer = b.page(all[i][3] + "&mode=0");
			String file = viewer.replaceAll("(?s).*<param name=\"FILENAME\" value=\"([^\"]*)\">.*", "$1");
			String cookie = viewer.replaceAll("(?s).*<param name=\"COOKIE\" value=\"([^\"]*)\">.*", "$1");
			java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
			try (java.util.zip.GZIPOutputStream z = new java.util.zip.GZIPOutputStream(zip)) {
				z.write(("<markup><text>" + notes[i] + "</text></markup>").getBytes("UTF-8"));
			}
			b.soap("Dmsservlet", "<?xml version=\"1.0\"?><Save>" + java.util.Base64.getEncoder().encodeToString(zip.toByteArray()) + "<OriginalURL>" + file
				+ "</OriginalURL><Cookie>" + cookie + "</Cookie></Save>");
			String markup = b.body.replaceAll("(?s).*\"CSI_DocID\">\\s*<!\\[CDATA\\[(\\d+)\\]\\]>.*", "$1");
			assertTrue(b.body, markup.matches("\\d+"));
			b.soap("Dmsservlet", "<?xml version=\"1.0\"?><GetProperties><CSI_DocID>" + file + "</CSI_DocID><Property name=\"CSI_Markups\"/><Cookie>" + cookie
				+ "</Cookie></GetProperties>");
			WebSession.contains(b.body, "<![CDATA[" + markup + "]]>");
			b.soap("Dmsservlet", "<?xml version=\"1.0\"?><Download><CSI_DocID>" + markup + "</CSI_DocID></Download>");
			assertEquals("<markup><text>" + notes[i] + "</text></markup>", b.body);
		}
		// the search in the markups of the last versions: the second version by its markup's word, none by the first one's or a word of no markup
		String[][] found = rows(b.page("Docmanageviewarea?searchword=grease&in_documents=Y&in_annots=Y&document_name=Pump%25"));
		assertEquals(1, found.length);
		assertEquals("2", found[0][1]);
		assertEquals(0, rows(b.page("Docmanageviewarea?searchword=torque&in_documents=Y&in_annots=Y&document_name=Pump%25")).length);
		assertEquals(0, rows(b.page("Docmanageviewarea?searchword=gasket&in_documents=Y&in_annots=Y&document_name=Pump%25")).length);
	}

	@Test
	public void twoVersionsAreComparedAndTheDocumentsDownloaded() throws Exception {
		String[][] all = rows(b.page("Docmanageviewarea?all_versions=Y&version_number=%25&document_name=Pump%25"));
		String realName = b.body.replaceAll("(?s).*name=\"real_name\" value=\"([^\"]*)\".*", "$1");
		// each version's entry, found in the form's results
		b.post("Comparedocversions", "source_id=" + form + "&real_name=" + java.net.URLEncoder.encode(realName, "ISO-8859-1")
			+ "&directory=&version1=1&version2=2&submit=Compare");
		String one = WebSession.queryOne("SELECT INSTANCE_ID FROM SI_" + form + "_T WHERE VERSION_NUMBER = '1'");
		WebSession.contains(b.body, "<th>Version 1</th><th>Version 2</th>");
		Matcher frames = Pattern.compile("<iframe src=\"([^\"]*)\"").matcher(b.body);
		assertTrue(frames.find());
		String first = frames.group(1);
		assertTrue(frames.find());
		assertEquals("Pump maintenance: check the seals.", b.page(first));
		assertEquals("Pump maintenance: replace the bearings.", b.page(frames.group(1)));
		// each link names its own version's file
		assertTrue(first, first.startsWith("Newdownloadsingle?db_value=pump1.txt%23"));
		assertTrue(frames.group(1), frames.group(1).startsWith("Newdownloadsingle?db_value=pump2.txt%23"));
		b.post("Comparedocversions", "source_id=" + form + "&real_name=x&directory=&version1=1&version2=3&submit=Compare");
		WebSession.contains(b.body, "Version 3 of the document was not found.");

		// each version's file from the repository, the list's download link, the attachments pop-up
		assertEquals("Pump maintenance: check the seals.", b.page(all[0][4].replace("&amp;", "&")));
		assertEquals("Pump maintenance: replace the bearings.", b.page(all[1][4].replace("&amp;", "&")));
		WebSession.contains(b.page("Downloadmultpop?db_value=" + java.net.URLEncoder.encode(all[0][5], "ISO-8859-1") + "&source_id=" + form
			+ "&column_seq=7&instance_id=" + one), ">pump1.txt</a>");
		assertEquals("Pump maintenance: check the seals.", b.page(b.body.replaceAll("(?s).*href=\"(Newdownloadsingle[^\"]*)\".*", "$1")
			.replace("&amp;", "&")));
		// a stored file by its place, as the download servant hands out the files of the storage folder, and none outside it
		assertEquals("Pump maintenance: replace the bearings.", b.page("Downloadit?x_file_name=pump2.txt&x_location=attachments/"
			+ all[1][5].replaceAll(".*#ms_attach_delimiter#(\\d+)\\?.*", "$1")));
		assertEquals("", b.page("Downloadit?x_file_name=pump3.txt&x_location=attachments/nothing"));
		assertEquals("", b.page("Downloadit?x_file_name=pom.xml&x_location=attachments/../pom.xml"));
		// a link whose check sum the file no longer matches is refused
		WebSession.contains(b.page(all[1][4].replaceAll("%3F\\d+", "%3F1")), "The document pump2.txt cannot be opened.");
	}

	@Test
	public void theDocumentsToolGivesTheStoredFilesTheirNumbers() throws Exception {
		// Dmsdocsapi (ms_dms_docs_api) on a copy of the repository's files of the two versions: each
		// moves to its document number and version, with its file's ending
		String[][] all = rows(b.page("Docmanageviewarea?all_versions=Y&version_number=%25&document_name=Pump%25"));
		java.io.File source = java.nio.file.Files.createTempDirectory("dmsdocs").toFile(), target = new java.io.File(source, "numbered");
		target.mkdir();
		for (String[] row : all) {
			String stored = row[5].replaceAll(".*#ms_attach_delimiter#(\\d+)\\?.*", "$1");
			java.nio.file.Files.copy(new java.io.File("attachments", stored).toPath(), new java.io.File(source, stored).toPath());
		}
		java.sql.Connection conn = com.fendatix.systemi.server.common.Controller.getConnectionPool().getConnection("DocumentlibraryTest");
		try {
			// the tool's step after it has read its questions (the enterprise and the two folders) and started
			java.lang.reflect.Method tool = com.fendatix.systemi.ext.dmsimport.DmsProcessFiles.class.getDeclaredMethod("renameFilesInMapping",
				java.sql.Connection.class, String.class, String.class, String.class, String.class, String.class);
			tool.setAccessible(true);
			tool.invoke(null, conn, "SYSTEMI", source.getPath(), target.getPath(), "ms_dms_docs_api", "MS_DMS_document_mapping");
		} finally {
			com.fendatix.systemi.server.common.Controller.getConnectionPool().returnConnection(conn);
		}
		assertEquals("Pump maintenance: check the seals.", new String(java.nio.file.Files.readAllBytes(new java.io.File(target, "SOP-7_1.txt").toPath())));
		assertEquals("Pump maintenance: replace the bearings.", new String(java.nio.file.Files.readAllBytes(new java.io.File(target, "SOP-7_2.txt").toPath())));
		assertEquals("[numbered]", java.util.Arrays.toString(source.list()));
	}
}
