/*
 * Backs a Swing JTable of default-input settings, with one row per column map from the incoming
 * list. It fills the same fixed-size grid as InfoletPanelAttr, reusing that class's key constants
 * and row count. The constructor turns input type codes into names and swaps user-information
 * values for display names. It builds a "metric.column" source label from two lists fetched
 * through SQLMisc and records each row's input type name in the caller's p_defaultInputs map.
 * Select and Filter hold an ImageIcon on every row, and only the input type and value columns
 * accept edits.
 */
package com.fendatix.workflow.ui;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

/**
 * This class implements table model for default input info panel.
 */

public class InfoletPanelDefaultInput extends AbstractTableModel
{
    static final String S_C_DEFAULT_INPUT_TYPE ="DEFAULT_INPUT_TYPE";
    static final String S_C_DEFAULT_METRIC_ID ="DEFAULT_METRIC_ID";
    static final String S_C_DEFAULT_COLUMN_SEQ ="DEFAULT_COLUMN_SEQ";
    static final String S_C_DEFAULT_INPUT_VALUE ="DEFAULT_INPUT_VALUE";

    static final int POSITION_SEQ=0;
    static final int POSITION_NAME=1;
    static final int POSITION_DEFAULT_INPUT_TYPE=2;
    static final int POSITION_DEFAULT_INPUT_VALUE=3;
    static final int POSITION_DEFAULT_INPUT=4;
    static final int POSITION_SELECT=5;
    static final int POSITION_FILTER=6;


    /**
     * Seven header labels; the POSITION_ constants index into this array and into data.
     */
    final String[] columnNames = {"Seq*", "Column Name*", "Default Input Type", "Default Input Value", "Default Input Source", "Select", "Filter"};


    Object[][] data;
    ArrayList origData = new ArrayList();
    static String CLASS_ID = "InfoletPanelDefaultInput";

    public InfoletPanelDefaultInput(ArrayList p_arrayList,HashMap p_columnTypes,
            HashMap p_fieldTypes,
            HashMap p_inputTypes,
            HashMap p_userNames,
            String p_imagePath,
            int p_metricViewId,
            int p_eventId,
            Connection p_connection,
            int p_eigenViewId,
            ArrayList p_metricList,
            HashMap p_defaultInputs)
    {
        origData = p_arrayList;

        // Sized by InfoletPanelAttr.TOTAL_ROWS, so this panel has the same 1000 rows.
        data = new Object[InfoletPanelAttr.TOTAL_ROWS][columnNames.length];

        int l_lastIndex=0;
        ArrayList l_metricIds=new ArrayList();
        ArrayList l_columnSeqs=new ArrayList();
        // Both lookup lists are fetched only when there are rows to resolve; an empty list skips
        // both SQLMisc calls.
        if(p_arrayList.size()>0){
          l_metricIds=SQLMisc.getMetricNameList(p_connection, p_metricViewId, p_eventId);
          l_columnSeqs=SQLMisc.getColumnSeqNameList(p_connection,InfoletPanelAttr.S_C_NAME,p_eigenViewId);
        }
        for(int i=0;i< p_arrayList.size();i++)
        {
          HashMap l_hashMap = (HashMap)p_arrayList.get(i);
          data[i][POSITION_SEQ]=l_hashMap.get(InfoletPanelAttr.S_C_SEQ);
          if(l_hashMap.get(InfoletPanelAttr.S_C_SEQ)!=null)
            l_lastIndex = Integer.valueOf(l_hashMap.get(InfoletPanelAttr.S_C_SEQ).toString()).intValue();

          data[i][POSITION_NAME]=l_hashMap.get(InfoletPanelAttr.S_C_NAME);
          // l_index stays 0 when DEFAULT_INPUT_TYPE is absent, and the user-information check
          // below then looks up key "0".
          int l_index=0;
          if(l_hashMap.get(S_C_DEFAULT_INPUT_TYPE)!=null){
            l_index = Integer.valueOf(l_hashMap.get(S_C_DEFAULT_INPUT_TYPE).toString()).intValue();
            data[i][POSITION_DEFAULT_INPUT_TYPE]=p_inputTypes.get(""+l_index);
            // Records the type name in the caller's map under "defaultinput" plus the row index,
            // e.g. "defaultinput3" for row 3.
            p_defaultInputs.put("defaultinput"+i, p_inputTypes.get(""+l_index));
          }
          if(l_hashMap.get(S_C_DEFAULT_INPUT_VALUE)!=null){
            data[i][POSITION_DEFAULT_INPUT_VALUE]=l_hashMap.get(S_C_DEFAULT_INPUT_VALUE);
            // For the "User Information" type, a stored value that is a key of p_userNames is
            // shown as the mapped name; otherwise the raw value stays.
            if(p_inputTypes.get(""+l_index)!=null && p_inputTypes.get(""+l_index).toString().equals("User Information") && l_hashMap.get(S_C_DEFAULT_INPUT_VALUE)!=null){
              String l_userValue = l_hashMap.get(S_C_DEFAULT_INPUT_VALUE).toString();
              if(!l_userValue.equals("") && p_userNames.get(l_userValue)!=null)
                data[i][POSITION_DEFAULT_INPUT_VALUE]=p_userNames.get(l_userValue).toString();
            }
          }
          // The source label stays empty unless both ids are present and both resolve to names;
          // for example, metric Sales and column AMOUNT give "Sales.AMOUNT".
          data[i][POSITION_DEFAULT_INPUT]="";

          Object l_metricId=l_hashMap.get(S_C_DEFAULT_METRIC_ID);
          Object l_columnSeq=l_hashMap.get(S_C_DEFAULT_COLUMN_SEQ);
          if(l_metricId!=null && !l_metricId.toString().equals("") && l_columnSeq!=null && !l_columnSeq.toString().equals("")){
            // Both ids must parse as integers here, or the constructor throws
            // NumberFormatException.
            int l_metricIdInt=Integer.valueOf(l_metricId.toString()).intValue();
            int l_columnSeqInt=Integer.valueOf(l_columnSeq.toString()).intValue();
            String l_metricName=SQLMisc.getMetricNameFromMemory(l_metricIds,l_metricIdInt);
            String l_columnSeqName=SQLMisc.getColumnSeqNameFromMemory(l_columnSeqs,l_metricIdInt,l_columnSeqInt,InfoletPanelAttr.S_C_NAME);
            if(l_metricName!=null && l_columnSeqName!=null)
              data[i][POSITION_DEFAULT_INPUT]=l_metricName+"."+l_columnSeqName;
          }

          // Both columns get an icon whose file name is appended directly to p_imagePath.
          data[i][POSITION_SELECT]= new ImageIcon(p_imagePath+"button_more.gif");
          data[i][POSITION_FILTER]= new ImageIcon(p_imagePath+"button_more.gif");

          // Replaces nulls with empty strings so getColumnClass can call getClass on row 0.
          for(int j=0;j<columnNames.length;j++)
          {
             if(data[i][j]==null)
               data[i][j]="";
          }

        }


        // Padded rows carry the sequence on from l_lastIndex and still get both icons, so
        // rendering stays the same on every row.
        for(int i=p_arrayList.size();i<InfoletPanelAttr.TOTAL_ROWS;i++)
        {
          data[i][POSITION_SEQ]=""+(l_lastIndex+1+i-p_arrayList.size());
          data[i][POSITION_NAME]="";
          data[i][POSITION_DEFAULT_INPUT_TYPE]="";
          data[i][POSITION_DEFAULT_INPUT_TYPE]="";
          data[i][POSITION_DEFAULT_INPUT_VALUE]="";
          data[i][POSITION_DEFAULT_INPUT]="";
          data[i][POSITION_SELECT]= new ImageIcon(p_imagePath+"button_more.gif");
          data[i][POSITION_FILTER]= new ImageIcon(p_imagePath+"button_more.gif");
        }
    }

    public int getColumnCount()
    {
        return columnNames.length;
    }

    public int getRowCount()
    {
        return data.length;
    }

    public String getColumnName(int col)
    {
        return columnNames[col];
    }

    public Object getValueAt(int row, int col)
    {
        return data[row][col];
    }

    /*
     * JTable uses this method to determine the default renderer/
     * editor for each cell.  If we didn't implement this method,
     * then the last column would contain text ("true"/"false"),
     * rather than a check box.
     */
    public Class getColumnClass(int c)
    {
        // Select and Filter hold ImageIcon in row 0, so JTable renders them as images, not text.
        return getValueAt(0, c).getClass();
    }

    /*
     * Don't need to implement this method unless your table's
     * editable.
     */
    public boolean isCellEditable(int row, int col)
    {
        // Seq, Column Name, the source label and both icon columns are read-only on every row;
        // only input type and value can be edited.
        if(col == POSITION_SEQ || col == POSITION_NAME || col == POSITION_DEFAULT_INPUT || col == POSITION_SELECT || col == POSITION_FILTER)
          return false;
        else
          return true;
    }

    /*
     * Don't need to implement this method unless your table's
     * data can change.
     */

    public void setValueAt(Object value, int row, int col)
    {
        // Non-Integer input for a column whose row-0 cell is an Integer is parsed; unparsable
        // input is dropped with no event fired.
        if (data[0][col] instanceof Integer &&
           !(value instanceof Integer))
       {
          try{
              data[row][col]=new Integer(value.toString());
              fireTableCellUpdated(row, col);
            }
            catch (NumberFormatException e)
            {
            }
       }
       else
       {
          data[row][col] = value;
          fireTableCellUpdated(row, col);
       }//end of else
    }
}
