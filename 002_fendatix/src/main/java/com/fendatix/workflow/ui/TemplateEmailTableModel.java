package com.fendatix.workflow.ui;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.table.AbstractTableModel;

/**
 *
 * This a model for the Email table.  This takes the data and manages
 * the actual representation of the Email info and its associated 
 * infomations in the TemplateEmailTable (JTable from javax.swing.table.)
 * 
 */
  class TemplateEmailTableModel extends AbstractTableModel {

  	final String CLASS_ID = "TemplateEmailTableModel";
	
    final String[] columnNames = {"Template Email Name", "Match Description", "Last Update Date"};
    Object[][] data;

    /**
     * The table always shows at least this many rows, padding with blank rows when there is less
     * data.
     */
    final int MINIMUM_ROWS = 40;		

	/**
	 * For example, 3 records give 40 rows with rows 3-39 blank, and 55 records give 55 rows. Each
	 * element must be a HashMap, and missing NAME, DESCRIPTION or LAST_UPDATE_DATE values become
	 * "".
	 */
	public TemplateEmailTableModel(ArrayList templataData){
		int size = MINIMUM_ROWS;
		if(templataData.size() > MINIMUM_ROWS)
			size = templataData.size();

		data = new Object[size][columnNames.length];
		for(int i=0; i<templataData.size(); i++){
			HashMap hm = (HashMap)templataData.get(i);
			data[i][0] = hm.get("NAME");
			data[i][1] = hm.get("DESCRIPTION");
			data[i][2] = hm.get("LAST_UPDATE_DATE");
			for(int j=0; j<columnNames.length; j++){
				if(data[i][j] == null)
					data[i][j] = "";
			}
		}

			if(templataData.size() < MINIMUM_ROWS)
			for(int i=templataData.size(); i<MINIMUM_ROWS; i++){
				data[i][0] = "";
				data[i][1] = "";
				data[i][2] = "";
			}
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return data.length;
    }

    public String getColumnName(int col) {
        return columnNames[col];
    }

    public Object getValueAt(int row, int col) {
        return data[row][col];
    }

    /**
     * Row 0 always exists and is never null because of the padding, so getClass cannot hit null
     * here. The column's class follows whatever type the first record holds.
     */
    public Class getColumnClass(int c) {
        return getValueAt(0, c).getClass();
    }

    /*
     * Cells are never editable.
     */
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    /*
     * Don't need to implement this method unless your table's
     * data can change.
     */
    public void setValueAt(Object value, int row, int col) {
		
        // Integer columns, judged by row 0, convert text input. A value that does not parse is
        // dropped with no update event.
        if(data[0][col] instanceof Integer && !(value instanceof Integer)) {
            try{
                    data[row][col] = new Integer(value.toString());
                    fireTableCellUpdated(row, col);
            }catch(NumberFormatException e) {}
        }else{
                data[row][col] = value;
                fireTableCellUpdated(row, col);
        }
    }

  }
