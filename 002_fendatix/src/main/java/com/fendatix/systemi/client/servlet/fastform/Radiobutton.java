/*
 * Form element built from a result row, keeping only inherited behaviour.
 */
package com.fendatix.systemi.client.servlet.fastform;

import java.sql.ResultSet;
import java.sql.SQLException;

public class Radiobutton extends FormElement {

	public Radiobutton(ResultSet resultSet) throws SQLException {
		super(resultSet);
	}

}
