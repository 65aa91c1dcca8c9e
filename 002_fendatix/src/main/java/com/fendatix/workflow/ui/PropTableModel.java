/*
 * Table model for a fixed Property/Value grid with one row per entry in properties, each value
 * starting as an empty string. Only the Value column is editable, and the row at
 * FormPropPage.ROW_TEXT only when selectedElementType equals "Text".
 */
package com.fendatix.workflow.ui;

import javax.swing.table.AbstractTableModel;

class PropTableModel extends AbstractTableModel {
    final String CLASS_ID = "PropTableModel";
    String[] columnNames = { "Property", "Value" };
    String[] properties = { "Row Span", "Column Span", "Alignment",
            "V. Alignment", "Format", "Text" };

    Object[][] data;
    String selectedElementType;

    public PropTableModel(String selectedElementType) {
        this.selectedElementType = selectedElementType;
        // Rows and columns are sized from properties and columnNames, so adding a property name
        // adds a row; the inner loop replaces any null with an empty string.
        this.data = new Object[properties.length][columnNames.length];
        for (int i = 0; i < properties.length; i++) {
            data[i][0] = properties[i];
            data[i][1] = "";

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

    public boolean isCellEditable(int row, int col) {
        // Note that the data/cell address is constant,
        // no matter where the cell appears onscreen.
        if (col == 1) {
            if ((row != FormPropPage.ROW_TEXT))
                return true;
            else {
                if (selectedElementType.equals("Text"))
                    return true;
                else
                    return false;
            }
        }
        return false;

    }

    public void setValueAt(Object value, int row, int col) {
        // Column type is judged from row 0: if it holds an Integer, the value is parsed and
        // unparseable text is dropped silently; otherwise the value is stored as given.
        if (data[0][col] instanceof Integer
                && !(value instanceof Integer)) {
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
