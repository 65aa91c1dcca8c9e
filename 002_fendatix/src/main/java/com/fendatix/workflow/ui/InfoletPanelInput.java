/*
 * Builds a fixed 1000-row Swing table model describing how each result column gets its input:
 * input type, input value, the source metric and columns it draws from, and select and filter
 * icons. When results is non-empty, the constructor first loads metric names and column-name lists
 * from the database once. It then resolves each row's ids to readable "metric.column" text from
 * those in-memory lists. It also records each row's input type label into the caller's inputValues
 * map under keys "input0", "input1" and so on. Blank rows fill the rest, and only the input type
 * and input value columns accept edits.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

public class InfoletPanelInput extends AbstractTableModel {
    final static String S_C_INPUT_TYPE = "INPUT_TYPE";
    final static String S_C_INPUT_METRIC = "INPUT_METRIC_ID";
    final static String S_C_DISPLAY_COLUMN_SEQ = "DISPLAY_COLUMN_SEQ";
    final static String S_C_STORED_COLUMN_SEQ = "STORED_COLUMN_SEQ";
    final static String S_C_INPUT_VALUE = "INPUT_VALUE";
    final static String S_C_DISPLAY_COLUMN_SEQS = "DISPLAY_COLUMN_SEQS";
    
    final static int POSITION_SEQ = 0; 
    final static int POSITION_NAME = 1;
    final static int POSITION_INPUT_TYPE = 2;
    final static int POSITION_INPUT_VALUE = 3;
    final static int POSITION_DISPLAY_INPUT = 4;
    final static int POSITION_STORED_INPUT = 5;
    final static int POSITION_DISPLAY_COLUMNS = 6;    
    final static int POSITION_SELECT = 7;
    final static int POSITION_FILTER = 8;
    
    final String[] columnNames = new String[] {"Seq*", "Column Name*", "Input Type", "Input Value", "Display Input Source", "Stored Input Source", "Display Columns", "Select", "Filter"}; 
    Object[][] data;
    /**
     * Refers to the caller's results list itself, as assigned in the constructor, not to a
     * separate list.
     */
    ArrayList origData = new ArrayList();
    static String CLASS_ID = "InfoletPanelInput";

    public InfoletPanelInput(ArrayList results, HashMap inputTypes, HashMap columnTypes, HashMap displayTypes, HashMap usrNamesTitles, String imagePath, int workspaceId, int workflowId, Connection conn, int metricId, ArrayList columnAll, HashMap inputValues)
    {
      origData = results;
      this.data = new Object[1000][this.columnNames.length];
      int tempInt = 0;
      ArrayList metricListAll = new ArrayList();
      ArrayList columnSeqListOneName = new ArrayList();
      // The two lookup lists are read from the database only when there is at least one row; with
      // no results they stay empty and no query runs.
      if ( results.size() > 0 )
      {
        metricListAll = SQLMisc.getMetricNameList(conn, workspaceId, workflowId);        
        columnSeqListOneName = SQLMisc.getColumnSeqNameList(conn, "RESULT_COLUMN_NAME", metricId);
      }
        
      for ( int i = 0 ; i < results.size()  ; ++i )
      {
        HashMap eachRow = (HashMap) results.get(i);
        
        this.data[i][POSITION_SEQ] =  eachRow.get("COLUMN_SEQUENCE");    
        if (eachRow.get("COLUMN_SEQUENCE") != null )            
          tempInt = Integer.valueOf(eachRow.get("COLUMN_SEQUENCE").toString()).intValue(); 
        this.data[i][POSITION_NAME] = eachRow.get("RESULT_COLUMN_NAME");
        int type = Integer.valueOf(eachRow.get(S_C_INPUT_TYPE).toString()).intValue();
        this.data[i][POSITION_INPUT_TYPE] = displayTypes.get(""+type);        
        // Writes into the caller's map, so after construction inputValues maps "input" plus the
        // row index to that row's type label, or to null where the type is unknown.
        inputValues.put("input"+i, displayTypes.get(""+type)); 
        this.data[i][POSITION_INPUT_VALUE] = eachRow.get(S_C_INPUT_VALUE) ;   
        // For the "User Information" type the stored value is a user name; it is swapped for the
        // entry in usrNamesTitles when one exists, otherwise the raw name stays.
        if (( displayTypes.get(""+type) != null) && ( displayTypes.get(""+type).toString().equals("User Information")  ) )
        {
          if (eachRow.get(S_C_INPUT_VALUE) != null )
          {
            String userName = eachRow.get(S_C_INPUT_VALUE).toString();
            if ( !userName.equals("") ) {
              if ( usrNamesTitles.get(userName) != null )
              {
                this.data[i][POSITION_INPUT_VALUE] = usrNamesTitles.get(userName).toString();
              }
            } 
          } 
        }

        // The three source columns start as "" so rows whose ids are missing or cannot be resolved
        // still show an empty cell.
        this.data[i][POSITION_DISPLAY_INPUT] = "";
        this.data[i][POSITION_DISPLAY_COLUMNS] = "";
        this.data[i][POSITION_STORED_INPUT] = "";
        Object inputid = eachRow.get(S_C_INPUT_METRIC);
        Object displayid = eachRow.get(S_C_DISPLAY_COLUMN_SEQ);
        Object storedColumnId = eachRow.get(S_C_STORED_COLUMN_SEQ);
        Object displayColumnIdList = eachRow.get(S_C_DISPLAY_COLUMN_SEQS);
          
        String tempString = "";
        // Display and stored sources need all three ids; if any one is null or empty, the row
        // keeps the empty cells set above.
        if (( inputid==null)||( inputid.toString().equals(""))||
            ( displayid==null)||( displayid.toString().equals(""))||
            ( storedColumnId==null)||( storedColumnId.toString().equals("")))
        {
          // do nothing
        }
        else 
        {
          int inputIdInt = Integer.valueOf(inputid.toString()).intValue();
          int displayIdInt = Integer.valueOf(displayid.toString()).intValue();
          int storedColumnIdInt = Integer.valueOf(storedColumnId.toString()).intValue();          
          tempString = SQLMisc.getMetricNameFromMemory(metricListAll, inputIdInt);
          String tempStringDisplay = SQLMisc.getColumnSeqNameFromMemory(columnSeqListOneName, inputIdInt, displayIdInt, "RESULT_COLUMN_NAME");  
          String tempStringStored = SQLMisc.getColumnSeqNameFromMemory(columnSeqListOneName, inputIdInt, storedColumnIdInt, "RESULT_COLUMN_NAME");        
          // If the metric name or either column name is not found in the in-memory lists, both
          // cells stay empty rather than showing a partial name.
          if ( (tempString==null) || (tempStringDisplay==null) || (tempStringStored==null) )
          {
          }
          else 
          {
            // Example: metric name "Sales" with display column "Region" and stored column
            // "RegionId" gives "Sales.Region" and "Sales.RegionId".
            this.data[i][POSITION_DISPLAY_INPUT] = tempString+"."+tempStringDisplay;
            this.data[i][POSITION_STORED_INPUT] = tempString+"."+tempStringStored;
          }
        }  
          
        // Display columns depend only on the input metric id and the semicolon-separated
        // DISPLAY_COLUMN_SEQS list, not on the single display and stored sequences checked above.
        if (( inputid==null)||( inputid.toString().equals(""))||
            ( displayColumnIdList==null)||( displayColumnIdList.toString().equals("")))
        {
          // do nothing
        }
        else
        {  
          int inputIdInt = Integer.valueOf(inputid.toString()).intValue();
          String tempStringDisplay = displayColumnIdList.toString(); 
          StringTokenizer st = new StringTokenizer(tempStringDisplay,";");
          int iTemp = 0;
          StringBuffer sb = new StringBuffer();
         
          Vector vecSingleMetricId = new Vector(1,1);
          vecSingleMetricId.addElement(""+inputIdInt);
          // Column names for this row's input metric are fetched from the database once per row,
          // before any token is resolved.
          ArrayList columnAll_new = SQLMisc.getPartialColumnSeqNameList(conn, "RESULT_COLUMN_NAME", vecSingleMetricId);
          while (st.hasMoreTokens() ) 
          {
            try {
              iTemp ++;
              // A token that does not parse as an integer, or a lookup that throws, is logged and
              // skipped, and the loop carries on with the next token.
              int displayColumnSeq = Integer.parseInt(st.nextToken());
              String displayColumnName = SQLMisc.getColumnSeqNameFromMemory(columnAll_new, inputIdInt, displayColumnSeq, "RESULT_COLUMN_NAME");
              // A separator goes before every token after the first, so sequences "2;5" resolving
              // to "A" and "B" produce "A;B".
              if (iTemp != 1) {
                sb.append(";");
              }
              sb.append(displayColumnName);              
            }
            catch (Exception e)
            {
              Logger.error(InfoletPanelInput.CLASS_ID, "column seq number format error"+e,e);
            }
          }
          // tempString is still "" when the source branch above was skipped, so the list is shown;
          // it is null only when the metric name lookup there failed, and then the cell stays "".
          if ( (tempString==null) || (sb.length()<=0) ) {
          } else {
            this.data[i][POSITION_DISPLAY_COLUMNS] = new String(sb);
          }
        } 
    
        // The icon path is a plain concatenation, so imagePath must already end with its
        // separator.
        this.data[i][POSITION_SELECT] = new ImageIcon(imagePath + "button_more.gif");
        this.data[i][POSITION_FILTER] = new ImageIcon(imagePath + "button_more.gif");
        for ( int j = 0 ; j < columnNames.length ; ++j )
        {
          if (this.data[i][j] == null)
            this.data[i][j] = "";
        }
      }   
      for ( int i = results.size() ; i < 1000; ++i )
      {
        // Blank rows number on from the last non-null COLUMN_SEQUENCE; with 2 results ending at
        // sequence 4, row 2 gets "5".
        this.data[i][POSITION_SEQ] = ""+(tempInt+1+i-results.size()); 
        this.data[i][POSITION_NAME] = "";
        this.data[i][POSITION_INPUT_TYPE] = "";        
        this.data[i][POSITION_INPUT_VALUE] = "";
        this.data[i][POSITION_DISPLAY_INPUT] = "";
        this.data[i][POSITION_STORED_INPUT] = "";
        this.data[i][POSITION_DISPLAY_COLUMNS] = "";        
        this.data[i][POSITION_SELECT] = new ImageIcon(imagePath + "button_more.gif");
        this.data[i][POSITION_FILTER] = new ImageIcon(imagePath + "button_more.gif");        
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
     * The select and filter columns report ImageIcon from row 0, so a JTable draws them with its
     * icon renderer; the other columns follow the type of row 0's value.
     */
    public Class getColumnClass(int c) {
        return getValueAt(0, c).getClass();
    }
    /**
     * Only the input type and input value columns are editable; the source and display-column
     * cells are derived from lookups, and the last two hold icons.
     */
    public boolean isCellEditable(int row, int col) {
      if ( col== POSITION_SEQ  || col == POSITION_NAME 
         || col == POSITION_DISPLAY_INPUT || col == POSITION_STORED_INPUT 
          || col == POSITION_DISPLAY_COLUMNS
          || col == POSITION_SELECT
         || col == POSITION_FILTER)
          return false;
      else
        return true;
    }
    public void setValueAt(Object value, int row, int col) {
      // For a column whose row-0 value is an Integer, text that cannot be parsed is ignored and no
      // event is fired; any other value is stored as given.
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
