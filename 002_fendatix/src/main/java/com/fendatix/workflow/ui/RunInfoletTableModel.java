package com.fendatix.workflow.ui;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.table.AbstractTableModel;

/**
 * This table model class generates an instance of  table -model to be diplayed on the Browse Pop up
 */

class RunInfoletTableModel extends AbstractTableModel {
    /**
     * Read-only model for the browse pop-up of run infolets.
     */
    final String CLASS_ID = "RunInfoletTableModel";

    final String columnNames[] = {"Run Infolet Name","Match Description","Last Update Date"};
    Object data[][];
    final int MINIMUM_ROWS = 40;        // minimum number of rows in the table

    public RunInfoletTableModel (ArrayList browseData) {
        // The table has at least MINIMUM_ROWS rows, padded with blanks. For example, 12 entries
        // give 40 rows (28 blank), and 55 entries give exactly 55.
        int nRowLength = MINIMUM_ROWS;
        if (browseData.size() > MINIMUM_ROWS)
            nRowLength  = browseData.size();
        data = new Object[nRowLength][columnNames.length];
        int i =0;
        for(i =0; i < browseData.size();i++) {
            HashMap rowData = (HashMap)browseData.get(i);
            data[i][0] = rowData.get("NAME");
            data[i][1] = rowData.get("DESCRIPTION");
            data[i][2] = rowData.get("LAST_UPDATE_DATE");
            // Nulls become "", so every cell, including row 0, holds a value for getColumnClass.
            for (int j=0;j<columnNames.length;j++)
            {
                if (data[i][j] == null)
                    data[i][j] = "";
            }
        }
        if (browseData.size() < MINIMUM_ROWS)               // fill in remaining rows with empty values
        {
           for (int j = browseData.size();j < MINIMUM_ROWS;j++)
           {
               data[j][0] = "";
               data[j][1] = "";
               data[j][2] = "";
           }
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
     * Row 0 always exists, so this never indexes past the array.
     */
    public Class getColumnClass(int col) {
              return getValueAt(0,col).getClass();
    }

    /*
     * No cell is editable
     */
    public boolean isCellEditable(int row, int col) {
          return false;
    }

    /**
     * No cell is editable, so a JTable never calls this. Only direct calls can change data.
     */
    public void setValueAt(Object value, int row, int col) {
        /* typecast the value if needed */
        if (data[0][col] instanceof Integer && !(value instanceof Integer))    // check for integers
             try {
                 data[row][col] = new Integer(value.toString());
                 fireTableCellUpdated(row, col);
             } catch (NumberFormatException e) {
             }
        else {                                                                    // all other data is stored as is
            data[row][col] = value;
            fireTableCellUpdated(row, col);
        }
    }

   } /* end of RunInfoletTableModel */
