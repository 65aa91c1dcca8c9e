/*
 * Builds a two-column Swing table model listing report names and their embed mode as "Link" or
 * "Inline". The row count is the number of results but at least ten. Surplus rows hold empty
 * strings, and only the embed mode column accepts edits.
 */
package com.fendatix.workflow.ui;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.table.AbstractTableModel;

/**
 * InfoletPanelReport.java construct the report table
 */
public class InfoletPanelReport extends AbstractTableModel {
    final static String S_C_REPORT_NAME = "REPORT_NAME";
    final static String S_C_LAYOUT_MODE = "LAYOUT_MODE";
    final static String S_C_EMBED_MODE = "EMBED_MODE";
    final static int POSITION_NAME = 0;
    final static int POSITION_MODE = 1;
    /**
     * Numeric LAYOUT_MODE codes, mapped to the LINK and INLINE labels below.
     */
    final static int LINK_MODE = 1;
    final static int INLINE_MODE = 2;
    final static String LINK = "Link";
    final static String INLINE = "Inline";    
    final String[] columnNames = new String[]
      {"Report Name", "Embed Mode"};
    Object[][] data; 
    static String CLASS_ID = "InfoletPanelReport";

    /**
     * InfoletPanelReport constructor
     * Parse 2d ArrayList, and do Logic for
     *     layout mode and report name
     * @param results ArrayList
     */     
    public InfoletPanelReport(ArrayList results)
    {
      int minDataLength = 10;
      // Example: 3 results give 10 rows, of which 7 are padding; 12 results give exactly 12 rows.
      this.data = new Object[results.size() > minDataLength ? results.size() : minDataLength ][this.columnNames.length];
      for ( int i = 0 ; i < results.size()  ; ++i )
      {
        HashMap eachRow = (HashMap)results.get(i);
        // Every row must carry REPORT_NAME, since its value is converted with toString.
        this.data[i][POSITION_NAME] = eachRow.get(S_C_REPORT_NAME).toString();
        
        // A missing or empty LAYOUT_MODE counts as link mode.
        int mode = LINK_MODE;
        
        if ((eachRow.get(S_C_LAYOUT_MODE) != null) && (eachRow.get(S_C_LAYOUT_MODE).toString().length()>0 ))
          mode = Integer.valueOf(eachRow.get(S_C_LAYOUT_MODE).toString()).intValue();
        String mode_String = LINK; 
        // Any other code, such as 3, also shows as "Link" because mode_String starts as LINK.
        if (mode == LINK_MODE) 
          mode_String = LINK;  
        else if (mode == INLINE_MODE) 
          mode_String = INLINE;  
        this.data[i][POSITION_MODE] = mode_String ;
        for ( int j = 0 ; j < columnNames.length ; ++j )
        {
          if (this.data[i][j] == null)
            this.data[i][j] = "";
        }
      }    
      // Padding rows past the results are filled with "" so getValueAt and getColumnClass never
      // return null.
      if (results.size() < minDataLength) {
        for ( int i = results.size() ; i < minDataLength; ++i )
        {
          for ( int j = 0 ; j < columnNames.length ; ++j )
          {
            if (this.data[i][j] == null) {
              this.data[i][j] = "";
            }
          }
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
        return getValueAt(0, c).getClass();
    }
    public boolean isCellEditable(int row, int col) {
      if ( col== POSITION_NAME )
        return false;
      else
        return true;
    }
    /**
     * Embed mode cells are built as Strings, so edits to them are stored as given; the Integer
     * branch applies only to a column whose row-0 value is an Integer.
     */
    public void setValueAt(Object value, int row, int col) {
      if (this.data[0][col] instanceof Integer
            && !(value instanceof Integer)) {
                try {
                    this.data[row][col] = new Integer(value.toString());
                    fireTableCellUpdated(row, col);
                } catch (NumberFormatException e) {
                }
            } else {
                this.data[row][col] = value;
                fireTableCellUpdated(row, col);
         }
    }
}
