package com.fendatix.workflow.ui;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only single column list of paths, padded to at least MINIMUM_ROWS rows.
 */
class PathsTableModel extends AbstractTableModel  {
   final String CLASS_ID = "PathsTableModel";
   // Column definitions
   final String columnNames[] = new String[1];
   Object data[][];  
   final int MINIMUM_ROWS = 40;
 
 
   public PathsTableModel(ArrayList pathsAttributes) {
       
       columnNames[0] = "Path";

       //determine size of data
       int numRows = MINIMUM_ROWS;
       // 12 paths give 40 rows with 28 blank; 55 paths give 55 rows.
       if (pathsAttributes.size() > MINIMUM_ROWS) {
           numRows = pathsAttributes.size();
       }
       
       
       data = new Object[numRows][columnNames.length];
       for (int i = 0; i < pathsAttributes.size(); i++) {
          HashMap rData = (HashMap)pathsAttributes.get(i);
          
          data[i][0] = rData.get("PATH");
          //pad with space
          for (int j = 0; j< columnNames.length; j++) {
             // A missing PATH becomes "" so getColumnClass on row 0 never hits null.
             if (data[i][j] == null) {
                 data[i][j] = "";
             }
          } 
       }
          
       //pad with blanks
       if (pathsAttributes.size() < MINIMUM_ROWS) {
          for (int idx = pathsAttributes.size(); idx < MINIMUM_ROWS; idx++) {
             data[idx][0] = "";
          }
       } 
   }

    /**
     * getColumnCount
     *
     * @return int
     */
    public int getColumnCount() {
        return columnNames.length;
    }

    /**
     * getRowCount
     *
     * @return int
     */
    public int getRowCount() {
        return data.length;
    }

    /**
     * getColumnName
     *
     * @param col int
     * @return String
     */
    public  String getColumnName(int col) {
        return columnNames[col];
    }

    /**
     * getValueAt
     *
     * @param row int
     * @param col int
     * @return Object
     */
    public Object getValueAt(int row, int col) {
        return data[row][col];
    }

    /*
     * Note: if you don't implement getColumnClass then your support
     * will not work!  If your column is displaying checkboxes
     * make sure your column display type object is the same class
     * as dataPropertyDiaglog bit values (boolean?).
    */
    /*
    * @param col int
     * @return Class
     */
    public Class getColumnClass(int col) {
        // Taken from row 0, which the constructor never leaves null.
        return getValueAt(0, col).getClass();
    }
    
    /** isCellEditable
     *  note: no cell is editable
     *  @param row int
     *  @param col int
     *  @return boolean
     */
    public boolean isCellEditable(int row, int col) {
         
        // Nothing is editable, so setValueAt is reached only when code calls it directly.
        return false;
    }

    /** setValueAt
     *  @param value Object
     *  @param row int
     *  @param col int
     */
    public void setValueAt(Object value, int row, int col) {
        //special case for int need to convert...
        if (data[0][col] instanceof Integer && !(value instanceof Integer)) {
                //If we cannot convert, return without registering a change
        try {
          // Applies only when row 0 of the column holds an Integer; unparsable text is dropped
          // without an update event.
          data[row][col] = new Integer(value.toString());
          fireTableCellUpdated(row, col);

        }
        catch (java.lang.NumberFormatException ex) { }
    }
    //all other cases

    else {
      data[row][col] = value;
      fireTableCellUpdated(row, col);
    }
  
    } 
    
    
}
