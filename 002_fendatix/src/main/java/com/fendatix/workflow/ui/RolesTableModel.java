/*
 * Copies a list of HashMap rows once, at construction, into a two-column Swing table model: column
 * 0 is a Boolean taken from IS_INCLUDE and column 1 is the text under a name key. Later edits
 * change only the copied array, never the source maps.
 */
package com.fendatix.workflow.ui;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.table.AbstractTableModel;

/**
 * Roles of the user role assignment: column 0 is the include check box (IS_INCLUDE "Y"),
 * column 1 the role name. Only column 0 is editable.
 */
class RolesTableModel extends AbstractTableModel {
    final String columnNames[];
    Object data[][];

    public RolesTableModel(ArrayList rows) {
        this(rows, "ROLE_NAME", new String[] {"Include", "Role Name"});
    }

    /**
     * Each row must be a HashMap. Any IS_INCLUDE other than exactly "Y" (null or "y" included)
     * shows unchecked, and a missing name shows as "".
     */
    RolesTableModel(ArrayList rows, String nameKey, String[] columnNames) {
        this.columnNames = columnNames;
        data = new Object[rows.size()][2];
        for (int i = 0; i < rows.size(); i++) {
            HashMap row = (HashMap) rows.get(i);
            data[i][0] = Boolean.valueOf("Y".equals(row.get("IS_INCLUDE")));
            data[i][1] = row.get(nameKey) == null ? "" : row.get(nameKey).toString();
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
     * Boolean.class makes JTable draw column 0 as a check box.
     */
    public Class getColumnClass(int c) {
        return c == 0 ? Boolean.class : String.class;
    }

    public boolean isCellEditable(int row, int col) {
        return col == 0;
    }

    public void setValueAt(Object value, int row, int col) {
        data[row][col] = value;
        fireTableCellUpdated(row, col);
    }
}
