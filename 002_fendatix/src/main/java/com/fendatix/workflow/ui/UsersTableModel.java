/*
 * Turns a list of user-session maps into a read-only seven-column table model, copying the values
 * into a 2-D array once during construction. Application codes become readable labels, and null
 * values become empty strings.
 */
package com.fendatix.workflow.ui;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.table.AbstractTableModel;

class UsersTableModel extends AbstractTableModel {
    final String CLASS_ID = "UsersTableModel";

    final String[] columnNames = { "Enterprise Name", "User ID", "First Name", "Last Name",
            "Application", "Logged On Since", "User IP" };

    Object[][] data;

    public UsersTableModel(ArrayList inuserslist) {
        // One row per list element, so an empty list gives zero rows.
        data = new Object[inuserslist.size()][columnNames.length];

        for (int i = 0; i < inuserslist.size(); i++) {

            HashMap grow = (HashMap) inuserslist.get(i);

            data[i][0] = grow.get("ENTERPRISE_NAME");
            data[i][1] = grow.get("USER_ID");
            data[i][2] = grow.get("FIRST_NAME");
            data[i][3] = grow.get("LAST_NAME");
            data[i][4] = "";
            // "P" maps to "PF Designer" and "W" maps to "Web"; any other or missing code stays "".
            if (grow.get("APPLICATION_CODE") != null) {
                if (grow.get("APPLICATION_CODE").toString().equals("P")) {
                    data[i][4] = "PF Designer";
                } else if (grow.get("APPLICATION_CODE").toString().equals("W")) {
                    data[i][4] = "Web";
                }
            }

            data[i][5] = grow.get("TIMESTAMP");
            data[i][6] = grow.get("USER_IP");

            // Replacing null with "" keeps getColumnClass and the renderers from ever receiving
            // null.
            for (int j = 0; j < columnNames.length; j++) {
                if (data[i][j] == null)
                    data[i][j] = "";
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

    /*
     * JTable uses this method to determine the default renderer/ editor for each cell.
     */

    public Class getColumnClass(int c) {
        // The class comes from the row 0 value of the column, which is never null after
        // construction.
        return getValueAt(0, c).getClass();
    }

    /*
     * No cell of this table is editable.
     */
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    /*
     * Stores a new cell value and notifies listeners.
     */
    public void setValueAt(Object value, int row, int col) {
        // Because isCellEditable returns false, only direct calls reach this method. If row 0 of
        // the column holds an Integer, text such as "42" is stored as 42, while text that fails to
        // parse is dropped with no update event.
        if (data[0][col] instanceof Integer && !(value instanceof Integer)) {
            // Keep Integer columns as Integers; values that don't parse are ignored.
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
