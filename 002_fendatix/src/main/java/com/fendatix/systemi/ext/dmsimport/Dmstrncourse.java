/*
 * Command-line entry point that runs DmsProcessFiles.init with the training-course stored
 * procedure and its course document mapping table, then ends the JVM.
 */
package com.fendatix.systemi.ext.dmsimport;

import com.fendatix.log.Logger;

/**
 * Main method for the training course document import
 */
final public class Dmstrncourse {

	public static void main(String [] args) {
		try {

			DmsProcessFiles.init(args, PROCESS_DOC_MAPPINGS, TABLE_NAME);
		}

		catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
		finally {

			// Runs even after a logged exception, so the process always reports exit status 0.
			System.exit(0);
		}
		return;
	}

	private final static String CLASS_ID = "Dmstrncourse";
	/**
	 * The stored procedure and table are used exactly as given; the table must supply the four
	 * columns read by the rename pass.
	 */
	static String PROCESS_DOC_MAPPINGS = "ms_trn_courses_api";
        static String TABLE_NAME = "si_trn_course_document_mapping";


}
