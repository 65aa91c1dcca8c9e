package com.fendatix.systemi.ext.dmsimport;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.TestController;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The document import tools behind the licence check: the plain procedures ms_dms_docs_api and
 * ms_trn_courses_api, called on a pooled connection, map the enterprise's stored files, and the
 * tools move them to their new names.
 */
public class DmsProcessFilesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception {
		TestController.start();
	}

	@Test
	public void storedDocumentFilesAreMovedToTheirNewNames() throws Exception {
		Connection conn = Controller.getConnectionPool().getConnection("DmsProcessFilesTest");
		try {
			Statement st = conn.createStatement();
			st.executeUpdate("INSERT INTO SI_METRICS_T (METRIC_ID, METRIC_NAME, ENTERPRISE_ID) VALUES (9001, 'Documents', 1)");
			st.executeUpdate("INSERT INTO MS_DMS_DOCUMENTS (INSTANCE_ID, DOCUMENT_NUMBER, REVISION_NUMBER) VALUES (7, 'SOP-12', 'B')");
			st.executeUpdate("INSERT INTO SI_ATTACHMENT_LOCATORS (LOCATOR_ID, INFOLET_ID, INSTANCE_REC_NUM, STORED_FILE_NAME, UPLOADED_FILE_NAME)"
				+ " VALUES (9001, 9001, 7, 'a81f.bin', 'procedure.pdf')");
			conn.commit();
			File source = tmp.newFolder("source");
			File target = tmp.newFolder("target");
			Files.write(new File(source, "a81f.bin").toPath(), "SOP".getBytes());

			DmsProcessFiles.renameFilesInMapping(conn, "SYSTEMI", source.getPath(), target.getPath(), Dmsdocsapi.PROCESS_DOC_MAPPINGS,
				Dmsdocsapi.TABLE_NAME);
			assertTrue(new File(target, "SOP-12_B.pdf").isFile());
			assertFalse(new File(source, "a81f.bin").exists());

			Files.move(new File(target, "SOP-12_B.pdf").toPath(), new File(source, "a81f.bin").toPath());
			DmsProcessFiles.renameFilesInMapping(conn, "SYSTEMI", source.getPath(), target.getPath(), Dmstrncourse.PROCESS_DOC_MAPPINGS,
				Dmstrncourse.TABLE_NAME);
			assertTrue(new File(target, "7_procedure.pdf").isFile());
		} finally {
			Controller.getConnectionPool().returnConnection(conn);
		}
	}
}
