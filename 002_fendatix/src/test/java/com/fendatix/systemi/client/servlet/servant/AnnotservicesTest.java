/*
 * Tests the annotation SOAP service and the document viewer pages through WebSession. A session
 * that is not signed on is redirected to the service's SOAP error template. A signed-on session
 * puts two annotations of one document and reads them back, and the asked rights are capped by the
 * server. The viewer window and the applet test page are checked for their link and applet tag.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Row 55, the viewer side: the annotations of a document saved and read back through the SOAP
 * service of the annotation plug-in (a caller without a session is sent the service's error), the
 * viewer window and the viewer applet's test page.
 */
public class AnnotservicesTest {

	@Test
	public void annotationsOfADocumentAreSavedAndReadBack() throws Exception {
		// Opened but not signed on. Redirects are not followed, so the Location header can be
		// checked for the error template and code.
		WebSession none = WebSession.open();
		none.get("Annotservices?inf_id=300&get=DOC-A&inst=5&pid=7&rights=63");
		assertEquals(302, none.status);
		assertTrue(none.location, none.location.contains("template=soap_errannot_resp.xml&error_code=733"));

		WebSession b = WebSession.signOn();
		String[] notes = { "Check the torque", "Sign the drawing" };
		for (int i = 0; i < notes.length; i++) {
			// Each note goes in its own put, numbered i+1, with annotation id a0 or a1 and page i.
			// soap switches the content type to text/xml for this one post.
			b.soap("Annotservices?put=" + (i + 1) + "&doc_id=DOC-A&inf_id=300&inst=5&pid=7&rights=63&org_ly_id=-1",
				"<?xml version=\"1.0\"?><Annotations><Annot id=\"a" + i + "\" type=\"Text\" page=\"" + i + "\" user=\"System(" + i + ")\">"
				+ "<attr name=\"contents\">" + notes[i] + "</attr></Annot></Annotations>");
			assertEquals(b.body, 200, b.status);
			assertTrue(b.body, b.body.startsWith("<?xml") && b.body.contains("<status>OK</status>"));
		}
		// Counted straight in the portal's database: both puts must have left a row for DOC-A.
		assertEquals("2", WebSession.queryOne("SELECT COUNT(*) FROM SI_DMS_ANNOTATIONS_ACROBAT WHERE DOCUMENT_ID = 'DOC-A'"));

		b.get("Annotservices?inf_id=300&get=DOC-A&inst=5&pid=7&rights=63&user_asgn_id=-1");
		WebSession.contains(b.body, "<document doc_id=\"DOC-A\" inf_id=\"300\" inst=\"5\" pid=\"7\"", "full_name=\"System Administrator\"",
			"<attr name=\"contents\">Check the torque</attr></Annot><Annot id=\"a1\"", "Sign the drawing");
	}

	@Test
	public void rightsAskedForAreNoMoreThanTheServerGivesTheUser() throws Exception {
		WebSession b = WebSession.signOn();
		// Asks for rights 1023; the answer must carry 268 and read-only access, which is less than
		// was asked.
		b.get("Annotservices?inf_id=300&get=DOC-B&inst=5&pid=7&rights=1023&user_asgn_id=-1");
		WebSession.contains(b.body, "rights=\"268\" access=\"readonly\"");
	}

	@Test
	public void viewerWindowAndAppletTestPage() throws Exception {
		WebSession b = WebSession.signOn();
		// urlStr is the URL-encoded "Getdocviewernr?id=1"; the window must link to it decoded.
		WebSession.contains(b.page("Docviewerwin?urlStr=Getdocviewernr%3Fid%3D1&attStr=&inst=5&proc_id=7"), "href=\"Getdocviewernr?id=1\"");
		WebSession.contains(b.page("Testdocapplet"), "<applet code=\"com.fendatix.systemi.client.applet.DocViewApplet\"");
	}
}
