/*
 * Holds the display order and column name of each given row in a fixed two-column array built
 * once, so later changes to the row maps do not show here; only the order column can be edited.
 */
package com.fendatix.workflow.ui;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.table.AbstractTableModel;

/**
 * Display order (column 0, typed by the user) and name (column 1) of the columns that an input
 * shows.
 */
class DisplayColumnsTableModel extends AbstractTableModel {
    final String columnNames[] = {"Display Order", "Column"};
    Object data[][];

    public DisplayColumnsTableModel(ArrayList rows) {
        data = new Object[rows.size()][2];
        for (int i = 0; i < rows.size(); i++) {
            HashMap row = (HashMap) rows.get(i);
            // Null becomes "" and other values their text, so a DISPLAY_ORDER of 3 is held as "3".
            data[i][0] = row.get("DISPLAY_ORDER") == null ? "" : row.get("DISPLAY_ORDER").toString();
            data[i][1] = row.get("DISPLAY_COLUMN") == null ? "" : row.get("DISPLAY_COLUMN").toString();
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

    public boolean isCellEditable(int row, int col) {
        return col == 0;
    }

    public void setValueAt(Object value, int row, int col) {
        // The editor's value is stored as given; null is kept as "".
        data[row][col] = value == null ? "" : value;
        fireTableCellUpdated(row, col);
    }
}
