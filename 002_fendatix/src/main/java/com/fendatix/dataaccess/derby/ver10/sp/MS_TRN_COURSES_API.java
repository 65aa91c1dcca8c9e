package com.fendatix.dataaccess.derby.ver10.sp;

/**
 * The procedure ms_trn_courses_api (Dmstrncourse): as ms_dms_docs_api for the documents attached
 * to the records of the enterprise's forms (training courses among them), each mapped to the
 * target folder under its record number and uploaded name, in SI_TRN_COURSE_DOCUMENT_MAPPING.
 * Parameters: 1 enterprise name, 2 source folder, 3 target folder, 4 error code, 5 error message.
 */
public class MS_TRN_COURSES_API extends MS_DMS_DOCS_API {

	public MS_TRN_COURSES_API() {
		super("SI_TRN_COURSE_DOCUMENT_MAPPING", "SELECT A.STORED_FILE_NAME, A.INSTANCE_REC_NUM || '_' || A.UPLOADED_FILE_NAME, NULL"
			+ " FROM SI_ATTACHMENT_LOCATORS A, SI_METRICS_T M WHERE M.METRIC_ID = A.INFOLET_ID AND M.ENTERPRISE_ID = ?"
			+ " AND A.UPLOADED_FILE_NAME IS NOT NULL ORDER BY A.LOCATOR_ID");
	}
}
