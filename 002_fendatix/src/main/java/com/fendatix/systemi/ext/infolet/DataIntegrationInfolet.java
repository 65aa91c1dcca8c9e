package com.fendatix.systemi.ext.infolet;

import com.fendatix.systemi.client.openoffice.ExcelProcess;

/**
 * What the data integration infolets share: the result they return on failure, and adding a row
 * to a result.
 */
public class DataIntegrationInfolet {
	/**
	 * No rows, the answer of a data integration infolet that failed: its run stores an empty
	 * result.
	 */
	public static final Object[][] EMPTY_RESULT = new Object[0][];

	/**
	 * A new array with the row added after the rows of data (null counts as no rows).
	 */
	public static Object[][] addRow(Object[][] data, Object[] row) {
		return ExcelProcess.addRow(data, row);
	}
}
