/*
 * Represents a checkbox field of a form, built from a result set row, and adds nothing to the
 * inherited FormElement behavior.
 */
package com.fendatix.systemi.client.servlet.fastform;

import java.sql.ResultSet;
import java.sql.SQLException;

/*******************************************************************************
 * Checkbox
 ******************************************************************************/
public class Checkbox extends FormElement
{
	/**
	 * Constructor
	 */
	public Checkbox(ResultSet rs) throws SQLException
	{
		super(rs);
	}
}
