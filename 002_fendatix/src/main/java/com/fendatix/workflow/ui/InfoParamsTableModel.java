/*
 * Presents a list of parameter maps as a read-only table of nine fixed columns, with one row per
 * map, and pads the table with blank rows so that it always has at least MINIMUM_ROWS rows. The
 * constructor copies each map's values into the data array and turns nulls into empty strings. The
 * getters serve that array to Swing.
 */
package com.fendatix.workflow.ui;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.table.AbstractTableModel;

class InfoParamsTableModel extends AbstractTableModel 
{
	final String CLASS_ID = "InfoParamsTableModel";
    	final String[] columnNames = {
		"Sequence"         ,     
		"Parameter Name"   ,     
		"Description"      , 
		"Parameter Type"   ,  
		"Default value"    , 
		"Mode"             , 
		"Mandatory" ,
		"Source Infolet Column",
		"Field Type"
	};
	Object[][] data;
	final int MINIMUM_ROWS=40;

	public InfoParamsTableModel(ArrayList parameters) 
	{
		// There are never fewer than MINIMUM_ROWS rows. For example, 5 parameters give 40 rows,
		// the last 35 of them blank, and 55 parameters give exactly 55 rows.
		int numRows=MINIMUM_ROWS;if (parameters.size()>MINIMUM_ROWS) {numRows=parameters.size();}

		data= new Object[numRows][columnNames.length];
    		for (int i=0; i < parameters.size(); i++) 
		{	
			HashMap parameterMap = (HashMap) parameters.get(i);
			
			data[i][0] = parameterMap.get("SEQUENCE_NUMBER");
			data[i][1] = parameterMap.get("PARAMETER_NAME");
			data[i][2] = parameterMap.get("PARAMETER_DESC");
			data[i][3] = parameterMap.get("PARAMETER_TYPE");
			data[i][4] = parameterMap.get("DEFAULT_VALUE");
			data[i][5] = parameterMap.get("PARAMETER_MODE");
			data[i][6] = parameterMap.get("PARAMETER_MANDATORY");
			data[i][7] = "";
			// The source column is filled only when both names are present, e.g. "Sales" and
			// "Amount" give "Sales.Amount"; otherwise it stays "".
			if ((parameterMap.get("INPUT_METRIC_NAME")!=null) && (parameterMap.get("INPUT_COLUMN_NAME")!=null))
				{data[i][7] = parameterMap.get("INPUT_METRIC_NAME").toString()+"."+parameterMap.get("INPUT_COLUMN_NAME").toString();}
			data[i][8] = parameterMap.get("DROP_DOWN");
			// Nulls become "" so that a parameter row never holds a null cell, and getColumnClass
			// sees a String for any missing value in row 0.
			for(int j=0;j<columnNames.length;j++)
			{
				if (data[i][j]==null) {data[i][j]="";}
			}
    		}
		// Padding rows get "" only in column 0; their other columns stay null.
		if (parameters.size()<MINIMUM_ROWS)
		{
			for(int k=parameters.size();k<MINIMUM_ROWS;k++)
			{
				data[k][0]="";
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

	public Class getColumnClass(int c) 
	{
		// The class of the row 0 value stands for the whole column; an empty cell gives Object.
		Object value = getValueAt(0, c);
		return (value == null) ? Object.class : value.getClass();
  	}

	public boolean isCellEditable(int row, int col) 
	{
		return false;
	}

	public void setValueAt(Object value,int row,int col) 
	{   	
		// Conversion depends on the class of row 0's cell. If that cell is an Integer, a value
		// such as "12" is stored as Integer 12, and text that fails to parse leaves the cell
		// unchanged and fires no update.
		if ((data[0][col] instanceof Integer) &&
		    !(value instanceof Integer))
		{
			try 
			{
				data[row][col] = new Integer(value.toString());
				fireTableCellUpdated(row,col);
			} 
			catch (NumberFormatException e) {}

        	} else 
		{
			data[row][col]=value;
			fireTableCellUpdated(row,col);
        	}
    	}
}
