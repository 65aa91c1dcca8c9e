/*
 * Exercises DCTMOperation against a folder-backed docbase. Before each test, dfc.data.dir points
 * at a fresh temporary folder holding docbase "test" and a users file for bob and ann, and both
 * users log in through DfClientX. tearDown restores the property. The helpers read a version's
 * content through checkoutDocument and list each version's labels. The tests check the version
 * labels left by minor and major check-ins, the "new" and "same" modes on a controlled document,
 * and that one user's checkout locks the document against the other user.
 */
package com.fendatix.systemi.ext.documentum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.documentum.com.DfClientX;
import com.documentum.fc.client.IDfCollection;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.DfId;
import com.documentum.fc.common.IDfLoginInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Documentum check-in, check-out and creation of DCTMOperation against the folder-backed DFC of
 * stubs/ (a docbase in a temporary folder with two users).
 */
public class DCTMOperationTest {
	/**
	 * dir is this test's docbase root; oldDir is the property value that was in force before,
	 * restored in tearDown.
	 */
	private File dir;
	private String oldDir;
	private IDfSession bob, ann;

	/**
	 * The password is the user name plus "pw", matching the users file setUp writes, and "test" is
	 * the docbase folder under dir.
	 */
	private static IDfSession login(String user) throws Exception {
		IDfLoginInfo li = new DfClientX().getLoginInfo();
		li.setUser(user);
		li.setPassword(user + "pw");
		return new DfClientX().getLocalClient().newSession("test", li);
	}

	@Before
	public void setUp() throws Exception {
		dir = Files.createTempDirectory("dfc").toFile();
		new File(dir, "test").mkdirs();
		try (FileWriter w = new FileWriter(new File(dir, "test/users.properties"))) {
			w.write("bob=bobpw\nann=annpw\n");
		}
		// Saved before the override; null means the property was unset, so tearDown clears it.
		oldDir = System.getProperty("dfc.data.dir");
		// Must be set before login, which opens the sessions against this folder.
		System.setProperty("dfc.data.dir", dir.getPath());
		bob = login("bob");
		ann = login("ann");
	}

	@After
	public void tearDown() {
		if (oldDir == null)
			System.clearProperty("dfc.data.dir");
		else
			System.setProperty("dfc.data.dir", oldDir);
	}

	private static ByteArrayInputStream text(String s) {
		return new ByteArrayInputStream(s.getBytes());
	}

	private static String content(IDfSession s, String id) throws Exception {
		// Reads content through checkoutDocument with its flag true; the locked-document test
		// reads this way as ann while bob keeps his lock.
		return new String(DCTMOperation.checkoutDocument(s, id, true).readAllBytes());
	}

	/**
	 * Lists one "id label" entry per version label, so a version with both a number and CURRENT
	 * appears twice.
	 */
	private static List<String> labels(IDfSession s, String id) throws Exception {
		List<String> l = new ArrayList<>();
		IDfCollection c = ((IDfSysObject) s.getObject(new DfId(id))).getVersions(null);
		while (c.next())
			l.add(c.getString("r_object_id") + " " + c.getString("r_version_label"));
		c.close();
		return l;
	}

	@Test
	public void createThenMinorAndMajorCheckins() throws Exception {
		// bob creates the document, so he holds its checkout.
		String id = DCTMOperation.createDocument(bob, "dm_document", "spec", "Spec", text("one"), "msw8", "t", "/Temp");
		assertTrue(DCTMOperation.checkDocument(bob, id));
		assertEquals("one", content(bob, id));

		// created documents stay checked out, so the first check-in needs no check-out
		String v11 = DCTMOperation.checkinDocument(bob, text("two"), id, "minor");
		// A minor check-in makes a new object id; the original keeps "one" and label 1.0, and the
		// new one gets 1.1 and CURRENT.
		assertNotEquals(id, v11);
		assertEquals("two", content(bob, v11));
		assertEquals("one", content(bob, id));
		assertEquals("[" + id + " 1.0, " + v11 + " 1.1, " + v11 + " CURRENT]", labels(bob, id).toString());

		// checking in by the old id goes to the CURRENT version, checking it out first
		String v20 = DCTMOperation.checkinDocument(bob, text("three"), id, "major");
		// The major check-in from 1.1 gives 2.0 and takes CURRENT.
		assertTrue(labels(bob, id).contains(v20 + " 2.0"));
		assertTrue(labels(bob, id).contains(v20 + " CURRENT"));
		// After the check-in the new version is no longer checked out.
		assertFalse(((IDfSysObject) bob.getObject(new DfId(v20))).isCheckedOut());
	}

	@Test
	public void newFlagSavesInPlaceAndChangesStatus() throws Exception {
		String id = DCTMOperation.createDocument(bob, "fsc_controlled_doc", "proc", "Proc", text("a"), "pdf", "t", "/Temp");
		// The status is set through DQL so that the "new" mode applies.
		DCTMUtils.executeUpdateQuery(bob, "update \"fsc_controlled_doc\" objects set \"fsc_doc_status\"='new' where \"r_object_id\"='" + id + "'");

		// The "new" mode returns the same id: the content is saved in place and the status becomes
		// "change".
		assertEquals(id, DCTMOperation.checkinDocument(bob, text("b"), id, "new"));
		IDfSysObject o = (IDfSysObject) bob.getObject(new DfId(id));
		assertEquals("change", o.getString("fsc_doc_status"));
		assertEquals("b", content(bob, id));
		assertFalse(o.isCheckedOut());

		// "same" keeps the status
		DCTMUtils.executeUpdateQuery(bob, "update \"fsc_controlled_doc\" objects set \"fsc_doc_status\"='new' where \"r_object_id\"='" + id + "'");
		// Unlike a freshly created document, this one must be checked out before a "same"
		// check-in.
		DCTMOperation.checkoutDocument(bob, id, false);
		DCTMOperation.checkinDocument(bob, text("c"), id, "same");
		assertEquals("new", ((IDfSysObject) bob.getObject(new DfId(id))).getString("fsc_doc_status"));
	}

	@Test
	public void documentsLockedByAnotherUser() throws Exception {
		String id = DCTMOperation.createDocument(bob, "dm_document", "memo", "Memo", text("x"), "msw8", "t", "/Temp");
		try {
			// bob still holds the checkout from creation, so ann's checkout throws DCTMException.
			DCTMOperation.checkoutDocument(ann, id, false);
			fail("checked out twice");
		} catch (DCTMException expected) {
		}
		// the refusal reaches the caller and nothing changes
		try {
			DCTMOperation.checkinDocument(ann, text("y"), id, "minor");
			fail("checked in over another user's checkout");
		} catch (DCTMException expected) {
		}
		assertEquals("x", content(ann, id));
		assertEquals("[" + id + " 1.0, " + id + " CURRENT]", labels(ann, id).toString());
		// The lock stays with bob after both refusals.
		assertTrue(((IDfSysObject) ann.getObject(new DfId(id))).isCheckedOutBy("bob"));

		DCTMOperation.deleteDocument(bob, id);
		// After the delete the id no longer resolves to a document.
		assertFalse(DCTMOperation.checkDocument(bob, id));
	}
}
