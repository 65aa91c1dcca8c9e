/*
 * Multi-line text element that marks itself dual when its display and stored columns differ, and
 * applies the HTML value for rich text.
 */
package com.fendatix.systemi.client.servlet.fastform;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TextArea extends FormElement {

	public TextArea(ResultSet resultSet) throws SQLException {
		super(resultSet);
		if (displayColSeq != storedColSeq) {
			dual = true;
			kind = 12;
		} else
			kind = TEXTAREA;

	}

	public void processField(FormField ff) {
		ff.applyDisplayValue();
		if(rtf)
			ff.applyHtmValue();

	}
}
