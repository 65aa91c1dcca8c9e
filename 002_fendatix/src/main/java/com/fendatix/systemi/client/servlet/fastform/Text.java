/*
 * Text input element that becomes a dual-column kind when its display and stored columns differ,
 * and a list-of-values kind once an input infolet is set.
 */
package com.fendatix.systemi.client.servlet.fastform;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Text extends FormElement {

	public Text(ResultSet resultSet) throws SQLException {
		super(resultSet);
		if (displayColSeq != storedColSeq) {
			dual = true;
			kind = TEXT_DUAL;
		}
	}

	public void processElement(Connection conn, DataModel model) {
		// The kind is switched before the inherited processing runs, so that processing sees LOV.
		if (inputInfoletId > 0)
			kind = LOV;
		super.processElement(conn, model);
	}

	public void processField(FormField ff) {
		ff.applyDisplayValue();
		if(rtf)
			ff.applyHtmValue();
	}
}
