package com.fendatix.workflow.ui;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only rule list with name, match description and last update date, padded to at least
 * MINIMUM_ROWS rows.
 */
class PlainRuleTableModel extends AbstractTableModel  {
   final String CLASS_ID = "PlainRuleTableModel";
   // Column definitions
   final String columnNames[] = new String[3];
   Object data[][];  
   final int MINIMUM_ROWS = 40;
 
 
   public PlainRuleTableModel(ArrayList ruleAttributes) {
       
       columnNames[0] = "Rule Name";
       columnNames[1] = "Match Description";
       columnNames[2] = "Last Update Date";
       //determine size of data
       int numRows = MINIMUM_ROWS;

       // 5 rules give 40 rows with 35 blank; 60 rules give 60 rows.
       if (ruleAttributes.size() > MINIMUM_ROWS) {
           numRows = ruleAttributes.size();
       }
       
       data = new Object[numRows][columnNames.length];
       for (int i = 0; i < ruleAttributes.size(); i++) {
          HashMap rData = (HashMap)ruleAttributes.get(i);
          
          data[i][0] = rData.get("NAME");
          data[i][1] = rData.get("DESCRIPTION");
          data[i][2] = rData.get("LAST_UPDATE_DATE");
          
          //pad w/space
          for (int j = 0; j< columnNames.length; j++) {
             // A missing NAME, DESCRIPTION or LAST_UPDATE_DATE becomes "" so no filled cell is
             // null.
             if (data[i][j] == null) {
                 data[i][j] = "";
             }
          } 
       }
          
       //pad
       if (ruleAttributes.size() < MINIMUM_ROWS) {
          // Blank rows fill every column, so every cell, including row 0 when there are no rules,
          // is non-null.
          for (int idx = ruleAttributes.size(); idx < MINIMUM_ROWS; idx++) {
             data[idx][0] = "";
             data[idx][1] = "";
             data[idx][2] = "";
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
        // Column class comes from row 0; with no rules every column reports String from the blank
        // padding.
        return getValueAt(0, col).getClass();
    }
    
    /** isCellEditable
     *  note: no cell is editable
     *  @param row int
     *  @param col int
     *  @return boolean
     */
    public boolean isCellEditable(int row, int col) {
         
        // Nothing is editable; setValueAt is reached only through direct calls.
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
          // Applies only when row 0 of the column holds an Integer; unparsable text is ignored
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
