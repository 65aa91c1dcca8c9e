/*
 * Read-only Swing table model that lists email records, each a map with NAME, DESCRIPTION and
 * LAST_UPDATE_DATE. Blank rows pad it to at least MINIMUM_ROWS rows.
 */
package com.fendatix.workflow.ui;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.table.AbstractTableModel;

class EmailTableModel extends AbstractTableModel {

	final String CLASS_ID = "EmailTableModel";

  final String[] columnNames =
  {
	"Email Name",
	"Match Description",
	"Last Update Date"
  };

  Object[][] data;
  final int MINIMUM_ROWS = 40;

  /**
   * The row count is the larger of the record count and 40. For example, 3 records give 40 rows
   * with rows 3 to 39 blank, and 55 records give 55 rows. Missing values become empty strings, so
   * no cell is null.
   */
  public EmailTableModel(ArrayList alData)
  {
  	// Change the minimum rows, if data exceeds the minimum row numbers.
  	int rowCount = MINIMUM_ROWS;
  	if ( alData.size() > MINIMUM_ROWS )
  	{
  		rowCount = alData.size();
  	}

	data = new Object[rowCount][columnNames.length];
	// add data
	for(int i=0; i<alData.size(); i++) {
		HashMap hm = (HashMap) alData.get(i);
		// get email name
		data[i][0] = hm.get("NAME");
		// get email description
		data[i][1] = hm.get("DESCRIPTION");
		// get last update date
		data[i][2] = hm.get("LAST_UPDATE_DATE");
		for (int k = 0; k < columnNames.length; k++ ) {
			if (data[i][k] == null)
				data[i][k] = "";
		}
	}
	// add blank rows if number of data < MINIMUM_ROWS
	if ( alData.size() < MINIMUM_ROWS ) {
		for (int rowid = alData.size(); rowid < MINIMUM_ROWS; rowid ++ ) {
			data[rowid][0] = "";
			data[rowid][1] = "";
			data[rowid][2] = "";
		}
	}
  }

  public int getColumnCount()
  {
	return columnNames.length;
  }

  public int getRowCount()
  {
	return data.length;
  }

  public String getColumnName(int col)
  {
	return columnNames[col];
  }

  public Object getValueAt(int row, int col)
  {
	return data[row][col];
  }

  /**
   * Row 0 always exists and holds no null, so the column class comes from its value.
   */
  public Class getColumnClass(int col)
  {
	return getValueAt(0,col).getClass();
  }

  public boolean isCellEditable(int row, int col)
  {
  	return false;
  }

  /**
   * If the first row's cell is an Integer, a non-Integer value is parsed. Text that does not parse
   * leaves the cell unchanged and fires no event.
   */
  public void setValueAt(Object value, int row, int col)
  {
	if ((data[0][col] instanceof Integer) && !(value instanceof Integer))
	{
	  try
	  {
		data[row][col] = new Integer(value.toString());
		fireTableCellUpdated(row, col);
	  }
	  catch (NumberFormatException e)
	  {
	  }
	}
	else
	{
		data[row][col] = value;
		fireTableCellUpdated(row, col);
	}
  }
}
