/*
 * Builds a fixed 1000-row Swing table model that shows, for each result column, its sequence,
 * name, type label, display format, submit ordering and view region. The constructor copies each
 * map in results into one row and converts the numeric column type to a label through the supplied
 * map. Missing values become empty strings, or "0" for submit ordering. The remaining rows become
 * blank rows numbered on from the last sequence seen. Only the format, submit ordering and view
 * area columns accept edits, and setValueAt writes into the same array the getters read.
 */
package com.fendatix.workflow.ui;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.table.AbstractTableModel;

public class InfoletPanelFormat extends AbstractTableModel {
    final static String S_C_DISPLAY_FORMAT = "DISPLAY_FORMAT";
    final static String S_C_SUBMISSION_DISPLAY_ORDER = "SUBMISSION_DISPLAY_ORDER";
    final static String S_C_MULTI_SELECT_LOV_DELIMITER = "MULTI_SELECT_LOV_DELIMITER";
    final static String S_C_DISPLAY_REGION_NAME = "DISPLAY_REGION_NAME";
    final static int POSITION_SEQ = 0; 
    final static int POSITION_NAME = 1;
    final static int POSITION_TYPE = 2;
    final static int POSITION_DISPLAY_FORMAT = 3;
    final static int POSITION_SUBMIT_DISPLAY_ORDER = 4;
    final static int POSITION_VIEW_AREA = 5; 
    final String[] columnNames = new String[] {"Seq*", "Column Name*", "Column Type*", "Format", "On Submit Ordering", "View Area"}; 
    /**
     * The row count is fixed at 1000 however many results arrive, so results must hold no more
     * than 1000 rows.
     */
    Object[][] data = new Object[1000][columnNames.length]; 
    static String CLASS_ID = "InfoletPanelFormat";

    public InfoletPanelFormat(ArrayList results, HashMap map, int workspaceId, int workflowId, Connection conn, int metricId)
    {
      // Holds the last non-null COLUMN_SEQUENCE read, not the largest one; the blank rows are
      // numbered from it.
      int tempInt = 0;
      if (results.size() > 0 )
      {
        SQLMisc.getMetricNameList(conn, workspaceId, workflowId);
      }
      for ( int i = 0 ; i < results.size()  ; ++i )
      {
        HashMap eachRow = (HashMap) results.get(i);
        data[i][POSITION_SEQ] =  eachRow.get("COLUMN_SEQUENCE");    
        if (eachRow.get("COLUMN_SEQUENCE") != null )            
          tempInt = Integer.valueOf(eachRow.get("COLUMN_SEQUENCE").toString()).intValue(); 
        data[i][POSITION_NAME] = eachRow.get("RESULT_COLUMN_NAME");
        // The type key passes through int, so a stored "07" looks up map key "7"; a type missing
        // from map leaves null here, which the loop below replaces with "".
        int type = Integer.valueOf(eachRow.get("COLUMN_TYPE").toString()).intValue();
        data[i][POSITION_TYPE] = map.get(""+type);        
        String tempStr = "";
        if (eachRow.get(InfoletPanelFormat.S_C_DISPLAY_FORMAT) != null)
          tempStr = eachRow.get(InfoletPanelFormat.S_C_DISPLAY_FORMAT).toString();
        data[i][POSITION_DISPLAY_FORMAT] = tempStr;
        String submitOrder = "0"; 
        if (eachRow.get(InfoletPanelFormat.S_C_SUBMISSION_DISPLAY_ORDER) != null)
          submitOrder = eachRow.get(InfoletPanelFormat.S_C_SUBMISSION_DISPLAY_ORDER).toString();
        data[i][POSITION_SUBMIT_DISPLAY_ORDER] = submitOrder;
        data[i][POSITION_VIEW_AREA] = eachRow.get(InfoletPanelFormat.S_C_DISPLAY_REGION_NAME) == null ? "" : eachRow.get(InfoletPanelFormat.S_C_DISPLAY_REGION_NAME);
        // Replaces every null cell with "" so getColumnClass, which reads row 0, never meets a
        // null.
        for ( int j = 0 ; j < columnNames.length ; ++j )
        {
          if (data[i][j] == null)
            data[i][j] = "";
        }
      }   
      for ( int i = results.size() ; i < 1000; ++i )
      {
        // Worked example: 3 results whose last sequence is 5 give rows 3, 4 and 5 the sequences
        // "6", "7" and "8".
        data[i][POSITION_SEQ] = ""+(tempInt+1+i-results.size()); 
        data[i][POSITION_NAME] = "";
        data[i][POSITION_TYPE] = "";        
        data[i][POSITION_DISPLAY_FORMAT] = "";        
        data[i][POSITION_SUBMIT_DISPLAY_ORDER] = "0";
        data[i][POSITION_VIEW_AREA] = "";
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
     * After construction row 0 always holds a non-null value, so each column's class follows
     * whatever type that first row carries; a blank row holds only Strings.
     */
    public Class getColumnClass(int c) {
        return getValueAt(0, c).getClass();
    }
    public boolean isCellEditable(int row, int col) {
      if ( col== POSITION_SEQ  || col == POSITION_NAME 
          || col == POSITION_TYPE )
          return false;
      else
        return true;
    }
    public void setValueAt(Object value, int row, int col) {
      // For a column whose row-0 value is an Integer, the new value is parsed to Integer; text
      // that does not parse is dropped, leaving the cell unchanged and firing no update event.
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
