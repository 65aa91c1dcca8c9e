/*
 * Turns a stored multi-attachment value into parallel label and value arrays for display.
 * processField passes the raw string to FileDownloadHelper, which fills lists of links, file names
 * and display names and reports whether the value is in the DMS form. Each entry then becomes one
 * label and one value, encoded according to that form.
 */
package com.fendatix.systemi.client.servlet.fastform;

import com.fendatix.systemi.interfaces.DocRepository;
import com.fendatix.systemi.server.common.FileDownloadHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Multiattachment extends FormElement {

	private DocRepository docRepository = null;

	public Multiattachment(ResultSet resultSet) throws SQLException {
		super(resultSet);
		kind = MULTIPLE_ATTACHMENT;
	}

	public void processField(FormField ff) {

		// A null or empty value leaves the field's presentation arrays untouched.
		String field = (String) ff.value;
		if (field == null || field.length() <= 0)
			return;

		List linkArr = new ArrayList();
		List filenameArr = new ArrayList();
		List displaynameArr = new ArrayList();

		// The three lists are filled in place and read by the same index below, so they must come
		// back equal in length.
		boolean isDms = FileDownloadHelper.getAttachmentDetails(field, linkArr, filenameArr, displaynameArr);

		String[] presentationValues = new String[filenameArr.size()];
		String[] presentationLabels = new String[filenameArr.size()];
		for (int i = 0; i < displaynameArr.size(); ++i) {
			String displayname = (String) displaynameArr.get(i);
			String filename = (String) filenameArr.get(i);
			String link = (String) linkArr.get(i);

			// Html Label of a field
			presentationLabels[i] = displayname;

			if (isDms)
				// Html LabelValue of a field: link, file name and display name
				presentationValues[i] = link + ',' + filename + ',' + displayname;
			else
				// Html LabelValue of a field
				presentationValues[i] = displayname + "#ms_attach_delimiter#" + filename;
		}

		ff.presentationLabels = presentationLabels;
		ff.presentationValues = presentationValues;

	}

}
