package com.fendatix.workflow.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only rows of a dependency view (column name to value). The columns are the names found in
 * the rows, in alphabetical order.
 */
class DependencyTableModel extends AbstractTableModel {
    String columnNames[];
    ArrayList rows;

    public DependencyTableModel(ArrayList rows) {
        this.rows = rows == null ? new ArrayList() : rows;
        TreeSet names = new TreeSet();
        for (int i = 0; i < this.rows.size(); i++)
            names.addAll(((HashMap) this.rows.get(i)).keySet());
        columnNames = (String[]) names.toArray(new String[names.size()]);
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return rows.size();
    }

    public String getColumnName(int col) {
        return columnNames[col];
    }

    public Object getValueAt(int row, int col) {
        Object v = ((HashMap) rows.get(row)).get(columnNames[col]);
        return v == null ? "" : v;
    }
}
