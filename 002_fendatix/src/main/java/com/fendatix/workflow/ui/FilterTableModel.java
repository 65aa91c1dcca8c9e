/*
 * Table model that lists every plan filter, with a check box for whether the action already uses
 * it and a parameters icon. Only the check box column is editable.
 */
package com.fendatix.workflow.ui;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

class FilterTableModel extends AbstractTableModel {

	final String CLASS_ID = "FilterTableModel";

  final String[] columnNames =
  {
	"Filter Name",
	"Select",
	"Parameters"
  };

  Object[][] data;

  public FilterTableModel( ArrayList alPlanFilterData, String sImagePath, Connection con, int assignmentStatus, int sourceDataMissing, String sequentialFlag, ArrayList alActionFilterData)
  {
    // One row per plan filter with no padding, so the model can be empty.
    data = new Object[alPlanFilterData.size()][columnNames.length];

	// Names of the filters already attached to the action. Vector.contains uses equals, so a plan
	// filter is checked only when its name matches exactly.
	Vector vSelectedData = new Vector();
	for (int i=0; i<alActionFilterData.size(); i++ ) {
		HashMap hmData = (HashMap) alActionFilterData.get(i);
		vSelectedData.addElement( hmData.get("FILTER_NAME") );
	}

	for(int i=0; i<alPlanFilterData.size(); i++) {
		HashMap hm = (HashMap) alPlanFilterData.get(i);
		// get filter name
		data[i][0] = hm.get("FILTER_NAME");
		// mark filters already selected for the action
		String select_flag = "N";
		if ( vSelectedData.contains(hm.get("FILTER_NAME").toString()) )
			select_flag = "Y";
		if( select_flag.equals("Y") )
			data[i][1] = new Boolean(true);
		else
			data[i][1] = new Boolean(false);
        // Get more details Image
        ImageIcon moreIcon = new ImageIcon(sImagePath+"button_more.gif");
        data[i][2]= moreIcon;
        // Only the name column can be null here, since the other two are always set above.
        for (int k = 0; k < columnNames.length; k++ ) {
        	if (data[i][k] == null)
        		data[i][k] = "";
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
   * Boolean and ImageIcon column classes let JTable draw check boxes and icons. With no rows there
   * is no first value, so the default class is used.
   */
  public Class getColumnClass(int col)
  {
	if (data.length == 0)
		return super.getColumnClass(col);
	return getValueAt(0,col).getClass();
  }

  public boolean isCellEditable(int row, int col)
  {
  	if (col == 0 ||col == 2)
  	{
  		return false;
  	}
  	else
  	{
  		return true;
  	}
  }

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
