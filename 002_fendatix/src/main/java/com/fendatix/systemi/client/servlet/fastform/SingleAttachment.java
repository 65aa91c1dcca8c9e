/*
 * Single-file attachment element that shows the attachment's original file name in place of its
 * stored value.
 */
package com.fendatix.systemi.client.servlet.fastform;

import com.fendatix.systemi.interfaces.DocRepository;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.FileDownloadHelper;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SingleAttachment extends FormElement {

	private DocRepository docRepository = null;

	public SingleAttachment(ResultSet resultSet) throws SQLException {
		super(resultSet);
		kind = SINGLE_ATTACHMENT;
		// Looks up the repository component named by the REPOSITORY_MANAGER property, with a fixed
		// default, once per element.
		docRepository = (DocRepository) Controller.getComponent(Controller.getProperties().getProperty("REPOSITORY_MANAGER", "File Doc Repository"));
	}

	public void processField(FormField ff) {
		String field = (String) ff.value;
		// A null or empty value leaves displayValue unchanged.
		if (field == null || field.length() <= 0)
			return;
		FileDownloadHelper fdh = new FileDownloadHelper(docRepository, (String) ff.value);
		fdh.getFileDetails();
		ff.displayValue = fdh.getOriginalName();
	}

}
