/*
 * Starts the test controller once. It then seeds one document form, its result table, one entry
 * and its attachment locator over a pooled connection, and writes the stored file into a temporary
 * source folder. DmsProcessFiles.renameFilesInMapping runs twice with different mapping procedures
 * and tables, and the test checks the name each one gives the file in the target folder. Between
 * the runs the file is moved back to its stored name so that the second mapping finds it again.
 */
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

	/**
	 * Gives the test fresh source and target folders and removes them afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception {
		TestController.start();
	}

	@Test
	public void storedDocumentFilesAreMovedToTheirNewNames() throws Exception {
		// Taken from the pool and handed back in the finally block.
		Connection conn = Controller.getConnectionPool().getConnection("DmsProcessFilesTest");
		try {
			Statement st = conn.createStatement();
			// a document form (its Document field) with one entry, which MS_DMS_DOCUMENTS lists
			st.executeUpdate("INSERT INTO SI_METRICS_T (METRIC_ID, METRIC_NAME, ENTERPRISE_ID, METRIC_READY_FLAG, RESULT_TABLE_NAME)"
				+ " VALUES (9001, 'Documents', 1, 'Y', 'SI_9001_T')");
			// Registers DOCUMENT as column 1 of form 9001.
			st.executeUpdate("INSERT INTO SI_METRIC_COLUMNS (METRIC_ID, COLUMN_SEQUENCE, RESULT_COLUMN_NAME, COLUMN_TYPE, FIELD_TYPE)"
				+ " VALUES (9001, 1, 'DOCUMENT', '8', 4)");
			// The result table named in SI_METRICS_T, holding the form's system columns plus the
			// document, number and version columns.
			st.executeUpdate("CREATE TABLE SI_9001_T (INSTANCE_ID NUMBER(19), PROCESS_INSTANCE_ID NUMBER(19), INSTANCE_REC_NUM NUMBER(19),"
				+ " CREATED_BY NUMBER(19), CREATION_DATE DATE, PROCESS_FLOW_STATUS NUMBER(19), DOCUMENT VARCHAR2(4000),"
				+ " DOCUMENT_NUMBER VARCHAR2(4000), VERSION_NUMBER VARCHAR2(4000))");
			// The document value joins the uploaded name and the stored name with
			// #ms_attach_delimiter#; instance 7 links it to the locator row.
			st.executeUpdate("INSERT INTO SI_9001_T VALUES (7, 1, 1, 1, SYSDATE, 4, 'procedure.pdf#ms_attach_delimiter#a81f.bin', 'SOP-12', 'B')");
			st.executeUpdate("INSERT INTO SI_ATTACHMENT_LOCATORS (LOCATOR_ID, INFOLET_ID, INSTANCE_REC_NUM, STORED_FILE_NAME, UPLOADED_FILE_NAME)"
				+ " VALUES (9001, 9001, 7, 'a81f.bin', 'procedure.pdf')");
			conn.commit();
			File source = tmp.newFolder("source");
			File target = tmp.newFolder("target");
			// The stored file the mappings must find in the source folder.
			Files.write(new File(source, "a81f.bin").toPath(), "SOP".getBytes());

			DmsProcessFiles.renameFilesInMapping(conn, "SYSTEMI", source.getPath(), target.getPath(), Dmsdocsapi.PROCESS_DOC_MAPPINGS,
				Dmsdocsapi.TABLE_NAME);
			// Number SOP-12 and version B, with the extension of procedure.pdf, give SOP-12_B.pdf;
			// the stored file leaves the source folder.
			assertTrue(new File(target, "SOP-12_B.pdf").isFile());
			assertFalse(new File(source, "a81f.bin").exists());

			Files.move(new File(target, "SOP-12_B.pdf").toPath(), new File(source, "a81f.bin").toPath());
			DmsProcessFiles.renameFilesInMapping(conn, "SYSTEMI", source.getPath(), target.getPath(), Dmstrncourse.PROCESS_DOC_MAPPINGS,
				Dmstrncourse.TABLE_NAME);
			// The second mapping names the file from the instance id and the uploaded name: 7 and
			// procedure.pdf give 7_procedure.pdf.
			assertTrue(new File(target, "7_procedure.pdf").isFile());
		} finally {
			Controller.getConnectionPool().returnConnection(conn);
		}
	}
}
