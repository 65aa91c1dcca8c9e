/*
 * Builds ResourceManager instances over temporary folders and checks the lookup order. The roots
 * in the search path are tried in turn, a localized file is tried before the plain name, and a
 * rewritten file is read again. requester supplies only a locale. write stores text as ISO-8859-1
 * and creates any missing parent folders.
 */
package com.fendatix.systemi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Template and label lookup as the Controller sets it up (CUSTOM root before the standard root, localized first). */
public class ResourceManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Only the locale matters to these lookups; encoding and time zone are left null.
	 */
	static ResourceManager.LocalizedRequester requester(final Locale l) {
		return new ResourceManager.LocalizedRequester() {
			public Locale getLocale() { return l; }
			public String getEncoding() { return null; }
			public TimeZone getTimeZone() { return null; }
		};
	}

	static void write(File f, String s) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), s.getBytes("ISO-8859-1"));
	}

	@Test
	public void templatesAreFoundLocalizedFirstAndReadAgainWhenChanged() throws Exception {
		File custom = tmp.newFolder("custom");
		File std = tmp.newFolder("std");
		write(new File(std, "page.htm"), "std");
		write(new File(std, "de/page.htm"), "std de");
		ResourceManager rm = ResourceManager.createResourceManager(ResourceManager.CHARARRAY_RES);
		// custom comes first but is still empty, so the standard root answers the first two
		// lookups.
		rm.setFileSearchPaths(custom + File.pathSeparator + std);

		// For Locale.GERMANY the language folder de holds a copy, so it wins. France has no
		// folder, so its lookup falls back to the plain page.htm.
		assertEquals("std de", new String((char[])rm.getResource("page.htm", requester(Locale.GERMANY))));
		assertEquals("std", new String((char[])rm.getResource("page.htm", requester(Locale.FRANCE))));

		File own = new File(custom, "page.htm");
		write(own, "custom");
		// A file under the first root now shadows the standard file, even for a null locale.
		assertEquals("custom", new String((char[])rm.getResource("page.htm", requester(null))));
		write(own, "custom 2");
		// Moves the modification time forward so the rewrite carries a later time than the earlier
		// read; the next lookup must return the new text.
		own.setLastModified(own.lastModified() + 2000);
		assertEquals("custom 2", new String((char[])rm.getResource("page.htm", requester(null))));

		try {
			rm.getResource("missing.htm", requester(null));
			fail();
		} catch (ResourceException e) {
			// A name found under no root gives a ResourceException of type NOT_FOUND.
			assertEquals(ResourceException.NOT_FOUND, e.getType());
		}
	}

	@Test
	public void labelBundlesAreNamedWithoutExtension() throws Exception {
		File root = tmp.newFolder("res");
		write(new File(root, "Userlogin.properties"), "title=Login");
		write(new File(root, "Userlogin_de.properties"), "title=Anmeldung");
		ResourceManager rm = ResourceManager.createResourceManager(ResourceManager.RESOURCE_RES);
		// The leading separator puts an empty entry before the root in the search path.
		rm.setFileSearchPaths(File.pathSeparator + root);

		// The bundle is asked for by base name without the .properties extension. The _de file
		// answers for Germany, and the US locale falls back to the base file.
		assertEquals("Anmeldung", ((ResourceBundle)rm.getResource("Userlogin", requester(Locale.GERMANY))).getString("title"));
		assertEquals("Login", ((ResourceBundle)rm.getResource("Userlogin", requester(Locale.US))).getString("title"));
	}
}
