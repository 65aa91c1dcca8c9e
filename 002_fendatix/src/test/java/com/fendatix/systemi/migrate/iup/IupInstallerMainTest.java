/*
 * Tests two jobs of the installer. It turns a control file into per-step lists of full paths, and
 * it extracts zip packages under a target folder while skipping any entry whose name climbs out of
 * it. Each test first points the installer's static log file and base path at a fresh temporary
 * folder in setUp. These static fields are shared state, so they must be set before any installer
 * call. The lists read from the control file are expected to carry that base path as a prefix.
 */
package com.fendatix.systemi.migrate.iup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The installer's reading of its control file and of the zip packages it names. */
public class IupInstallerMainTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private IupInstallerMain installer;
	private String pathName;

	@Before
	public void setUp() throws Exception {
		installer = new IupInstallerMain();
		// The log file is a static field, so every test resets it; the first zip test reads this
		// file back to find the name of the skipped entry.
		IupInstallerMain.logfilename = tmp.newFile("import_log.txt").getPath();
		// Ends with a separator so each expected path below is a plain join, e.g. root, separator,
		// then "grants.xml".
		pathName = tmp.getRoot().getPath() + File.separator;
		// Static, like the log file; the first test expects every listed file name to come back
		// prefixed with this path.
		IupInstallerMain.pathname = pathName;
	}

	@Test
	public void controlFileListsEachStepsFilesUnderTheInstallerPath() throws Exception {
		File ctrl = new File(tmp.getRoot(), IupInstallerMain.installerConfigFile);
		// CUSTOM_TEMPLATES sits beside the three step lists, and the assertions show none of its
		// names leak into them.
		Files.write(ctrl.toPath(), ("<INSTALLER>"
				+ "<PRE_INSTALL><FILE_NAME>create_tables.xml</FILE_NAME><FILE_NAME>grants.xml</FILE_NAME></PRE_INSTALL>"
				+ "<IMPORT><FILE_NAME>quality_module.zip</FILE_NAME></IMPORT>"
				+ "<POST_INSTALL><FILE_NAME>cleanup.xml</FILE_NAME></POST_INSTALL>"
				+ "<CUSTOM_TEMPLATES><TEMPLATE><SOURCE>a.htm</SOURCE><DESTINATION>x</DESTINATION></TEMPLATE></CUSTOM_TEMPLATES>"
				+ "</INSTALLER>").getBytes(StandardCharsets.UTF_8));

		// Order follows the document: create_tables.xml before grants.xml.
		assertArrayEquals(new Object[] { pathName + "create_tables.xml", pathName + "grants.xml" },
				installer.getPreInstallList(ctrl.getPath()).toArray());
		assertArrayEquals(new Object[] { pathName + "quality_module.zip" },
				installer.getImportList(ctrl.getPath()).toArray());
		assertArrayEquals(new Object[] { pathName + "cleanup.xml" },
				installer.getPostInstallList(ctrl.getPath()).toArray());
	}

	@Test
	public void unzipExtractsThePackageAndSkipsEntriesOutsideTheTarget() throws Exception {
		File zip = new File(tmp.getRoot(), "module.zip");
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
			// An explicit folder entry; the next test leaves it out to check that folders are
			// still made.
			zos.putNextEntry(new ZipEntry("Infolet/"));
			zos.closeEntry();
			// This name climbs one level above the target; the test expects nothing written beside
			// the target and the name recorded in the log.
			put(zos, "../escaped.xml", "<X/>");
			put(zos, "Infolet/Open Issues.xml", "<INFOLET_SPEC/>");
			put(zos, "IUP.xml", "<IUP_SPEC/>");
		}
		// Nested as temp/7 so that the target's parent, where the climbing entry would land, is
		// still inside the temporary folder and can be checked.
		File out = tmp.newFolder("temp", "7");

		installer.unzipfile(zip.getPath(), out.getPath());

		assertEquals("<INFOLET_SPEC/>", read(new File(out, "Infolet/Open Issues.xml")));
		assertEquals("<IUP_SPEC/>", read(new File(out, "IUP.xml")));
		assertFalse(new File(out.getParentFile(), "escaped.xml").exists());
		assertTrue(read(new File(IupInstallerMain.logfilename)).contains("../escaped.xml"));
	}

	@Test
	public void unzipMakesTheFoldersOfAPackageWithoutFolderEntries() throws Exception {
		File zip = new File(tmp.getRoot(), "module.zip");
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
			// Only a file entry under Infolet/, with no folder entry, so extraction has to create
			// Infolet itself.
			put(zos, "Infolet/Open Issues.xml", "<INFOLET_SPEC/>");
		}
		File out = tmp.newFolder("temp", "8");

		installer.unzipfile(zip.getPath(), out.getPath());

		assertEquals("<INFOLET_SPEC/>", read(new File(out, "Infolet/Open Issues.xml")));
	}

	/**
	 * Writes one entry with UTF-8 content and closes it before the next entry is added.
	 */
	private static void put(ZipOutputStream zos, String name, String content) throws Exception {
		zos.putNextEntry(new ZipEntry(name));
		zos.write(content.getBytes(StandardCharsets.UTF_8));
		zos.closeEntry();
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
