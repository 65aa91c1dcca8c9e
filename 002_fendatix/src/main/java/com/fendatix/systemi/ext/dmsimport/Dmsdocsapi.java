/*
 * Command-line entry point that runs DmsProcessFiles.init with the general document-mapping stored
 * procedure and its mapping table, then ends the JVM.
 */
package com.fendatix.systemi.ext.dmsimport;

import com.fendatix.log.Logger;

/**
 * Main method for DMS Docs API code
 */
final public class Dmsdocsapi {


	public static void main(String [] args) {
		try {

			DmsProcessFiles.init(args, PROCESS_DOC_MAPPINGS, TABLE_NAME);
		}

		catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
		finally {

			// Every path exits with status 0, including after a logged exception, so the exit code
			// does not reveal failure.
			System.exit(0);

		}
		return;
	}

	private final static String CLASS_ID = "Dmsdocsapi";
	/**
	 * Passed to DmsProcessFiles.init; the table must supply the four path and name columns that
	 * the rename pass reads.
	 */
	static String PROCESS_DOC_MAPPINGS = "ms_dms_docs_api";
	static String TABLE_NAME = "MS_DMS_document_mapping";

}
