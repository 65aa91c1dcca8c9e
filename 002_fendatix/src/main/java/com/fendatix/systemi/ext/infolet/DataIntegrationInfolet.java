package com.fendatix.systemi.ext.infolet;

import com.fendatix.systemi.client.openoffice.ExcelProcess;

/**
 * What the data integration infolets share: the result they return on failure, and adding a row
 * to a result.
 */
public class DataIntegrationInfolet {
	/**
	 * One row without columns, the answer of a data integration infolet that failed.
	 */
	public static final Object[][] EMPTY_RESULT = { {} };

	/**
	 * A new array with the row added after the rows of data (null counts as no rows).
	 */
	public static Object[][] addRow(Object[][] data, Object[] row) {
		return ExcelProcess.addRow(data, row);
	}
}
