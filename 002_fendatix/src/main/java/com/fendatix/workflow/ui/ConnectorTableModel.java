/*
 * Read-only Swing table model that shows connectors with their name, description and last update
 * date. The constructor fills one fixed array from a list of maps and pads it to at least
 * MINIMUM_ROWS rows. All other methods read or write that array. After construction no cell holds
 * null, because nulls and padding cells become empty strings.
 */
package com.fendatix.workflow.ui;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.table.AbstractTableModel;

  class ConnectorTableModel extends AbstractTableModel {
    final String CLASS_ID = "ConnectorTableModel";
    final String columnNames[] = { "Connector Name", "Match Description",
        "Last Update Date" };
    Object data[][];
    final int MINIMUM_ROWS = 40;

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
      // Row 0 always exists because the array has at least MINIMUM_ROWS rows, and its cells are
      // never null after construction, so getClass has an object to call on; an all-padding column
      // reports String.
      return getValueAt(0, c).getClass();
    }

    public boolean isCellEditable(int row, int col) {
      return false; // nothing editable
    }

    public void setValueAt(Object value, int row, int col) {
      // The column type is judged by row 0. If that cell holds an Integer and the new value is not
      // one, the value's text is parsed; non-numeric text is dropped silently, with no cell change
      // and no event fired.
      if (data[0][col] instanceof Integer && !(value instanceof Integer)) {
        // inner try/catch block checks for integer input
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

    public ConnectorTableModel(ArrayList rsConnectors) {
      // Example: 5 connectors give 40 rows (5 filled, 35 blank); 60 connectors give 60 rows and no
      // padding.
      int size = MINIMUM_ROWS;

      if (rsConnectors.size() > MINIMUM_ROWS) {

        size = rsConnectors.size();

      }

      data = new Object[size][columnNames.length];
      for (int i = 0; i < rsConnectors.size(); i++) {
        HashMap hmTuple = (HashMap) rsConnectors.get(i);

        data[i][0] = hmTuple.get("NAME");
        data[i][1] = hmTuple.get("DESCRIPTION");
        data[i][2] = hmTuple.get("LAST_UPDATE_DATE");

        // Missing map keys come back as null; replacing them with "" keeps getColumnClass and
        // renderers away from nulls.
        for (int j = 0; j < columnNames.length; j++)
          if (data[i][j] == null) {
            data[i][j] = "";
          }

      }
      if (rsConnectors.size() < MINIMUM_ROWS) {
        for (int i = rsConnectors.size(); i < MINIMUM_ROWS; i++) {

          data[i][0] = "";
          data[i][1] = "";
          data[i][2] = "";
        }
      }
    }
  }
