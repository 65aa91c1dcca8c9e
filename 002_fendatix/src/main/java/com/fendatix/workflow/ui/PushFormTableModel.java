/*
 * Read-only table model listing forms from a list of maps, one row per map showing its NAME,
 * DESCRIPTION and LAST_UPDATE_DATE values. The table always has at least MINIMUM_ROWS rows, and
 * missing values and padding rows hold empty strings.
 */
package com.fendatix.workflow.ui;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.table.AbstractTableModel;

class PushFormTableModel extends AbstractTableModel {
    final String CLASS_ID = "PushFormTableModel";
    final String columnNames[] = { "Form Name", "Match Description",
            "Last Update Date" };

    Object data[][];

    final int MINIMUM_ROWS = 40;

    public PushFormTableModel(ArrayList formList) {
        int desiredSize = MINIMUM_ROWS;
        // Rows follow the list only above the minimum: 12 forms give 40 rows, 55 forms give 55.
        if (formList.size() > MINIMUM_ROWS) {
            desiredSize = formList.size();
        }

        data = new Object[desiredSize][columnNames.length];

        for (int i = 0; i < formList.size(); i++) {
            // Each list element must be a HashMap, or the cast throws ClassCastException.
            HashMap hm = (HashMap) formList.get(i);
            data[i][0] = hm.get("NAME");
            data[i][1] = hm.get("DESCRIPTION");
            data[i][2] = hm.get("LAST_UPDATE_DATE");

            // Loop through the data columns and stuff up all blanks
            // if we have
            // a null column value.
            //
            for (int j = 0; j < columnNames.length; j++) {
                if (data[i][j] == null)
                    data[i][j] = "";
            }
        }

        // We must always have at least MINIMUM_ROWS rows in the table
        if (formList.size() < MINIMUM_ROWS) {
            // Padding starts at the first unused index, so 12 forms leave rows 12 to 39 filled
            // with empty strings.
            int start = formList.size();
            for (int i = start; i < MINIMUM_ROWS; i++) {
                data[i][0] = "";
                data[i][1] = "";
                data[i][2] = "";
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

    public Class getColumnClass(int c) {
        // Row 0 always holds a value or an empty string, so the class is never taken from null;
        // with an empty list each column reports String.
        return getValueAt(0, c).getClass();
    }

    public boolean isCellEditable(int row, int col) {
        return false; // Allow no cells to be edited in a push form table
    }

    public void setValueAt(Object value, int row, int col) {
        // Same conversion as in the property table: an Integer in row 0 makes the value parse as
        // an integer, and unparseable text is dropped silently.
        if (data[0][col] instanceof Integer && !(value instanceof Integer)) {
            try {
                data[row][col] = new Integer(value.toString());
                fireTableCellUpdated(row, col);
            } catch (NumberFormatException e) {
            }
        } else {
            data[row][col] = value;
            fireTableCellUpdated(row, col);
        }
    }
}
