package com.fendatix.dataaccess.derby.ver10.sp;

import java.sql.SQLException;
import java.util.List;

/**
 * The procedure ms_dms_docs_api (Dmsdocsapi): maps the files of the DMS documents of an enterprise,
 * kept in the source folder under their stored names (SI_ATTACHMENT_LOCATORS; a document that the push
 * connector stored has no such row, its attachment value "name#ms_attach_delimiter#stored name?check sum"
 * names them), to the target
 * folder under the document number and revision, with the extension of the uploaded file; one row
 * a file in MS_DMS_DOCUMENT_MAPPING (SOURCE_DIR, SOURCE_FILE_NAME, NEW_DIR, NEW_FILE_NAME), which
 * is emptied first. The tool then moves the files. Parameters: 1 enterprise name, 2 source folder,
 * 3 target folder, 4 error code, 5 error message.
 */
public class MS_DMS_DOCS_API extends TableProcedure {

	private final String mapping;
	private final String files;
	private String pushed;

	public MS_DMS_DOCS_API() {
		this("MS_DMS_DOCUMENT_MAPPING", "SELECT A.STORED_FILE_NAME, D.DOCUMENT_NUMBER || '_' || D.REVISION_NUMBER, A.UPLOADED_FILE_NAME"
			+ " FROM MS_DMS_DOCUMENTS D, SI_ATTACHMENT_LOCATORS A, SI_METRICS_T M WHERE A.INSTANCE_REC_NUM = D.INSTANCE_ID"
			+ " AND M.METRIC_ID = A.INFOLET_ID AND M.ENTERPRISE_ID = ? ORDER BY A.LOCATOR_ID");
		pushed = "SELECT D.ATTACHMENT, D.DOCUMENT_NUMBER || '_' || D.REVISION_NUMBER FROM MS_DMS_DOCUMENTS D WHERE D.ENTERPRISE_ID = ?"
			+ " AND D.ATTACHMENT LIKE '%#ms_attach_delimiter#%' AND NOT EXISTS (SELECT 1 FROM SI_ATTACHMENT_LOCATORS A"
			+ " WHERE A.INSTANCE_REC_NUM = D.INSTANCE_ID) ORDER BY D.INSTANCE_ID";
	}

	/**
	 * @param mapping the table of the mapping
	 * @param files the query of the files of the enterprise (its parameter): stored name, new name
	 *        without extension, uploaded name
	 */
	MS_DMS_DOCS_API(String mapping, String files) {
		this.mapping = mapping;
		this.files = files;
	}

	protected void run() throws SQLException {
		long enterprise = enterpriseId(conn, str(1));
		String source = str(2);
		String target = str(3);
		if (source == null || target == null)
			throw failure("The source and the target folder are needed");
		exec("DELETE FROM " + mapping);
		List<Object[]> rows = rows(files, new Long(enterprise));
		if (pushed != null)
			for (Object[] doc : rows(pushed, new Long(enterprise))) {
				String[] att = doc[0].toString().split("#ms_attach_delimiter#", 2);
				rows.add(new Object[] { att[1].replaceFirst("\\?.*", ""), doc[1], att[0] });
			}
		for (int i = 0; i < rows.size(); i++) {
			Object[] file = rows.get(i);
			String uploaded = file[2] == null ? "" : file[2].toString();
			int dot = uploaded.lastIndexOf('.');
			exec("INSERT INTO " + mapping + " (SOURCE_DIR, SOURCE_FILE_NAME, NEW_DIR, NEW_FILE_NAME) VALUES (?, ?, ?, ?)", source, file[0], target,
				file[1] + (dot < 0 ? "" : uploaded.substring(dot)));
		}
	}
}
