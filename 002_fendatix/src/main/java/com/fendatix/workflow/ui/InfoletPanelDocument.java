/*
 * Backs a Swing JTable of document settings for each column, filled from the incoming list into
 * the same fixed-size grid as InfoletPanelAttr. The constructor resolves column and field type
 * codes to names through the supplied maps and blanks copy and position counts of zero. It turns a
 * manifestation id into a metric name from a list fetched through SQLMisc. Watermark and the
 * select image path appear only for certain type codes. The remaining rows are blank, with
 * sequence numbers that carry on. Watermark, max copies, preprint position and manifestation are
 * the only editable columns.
 */
package com.fendatix.workflow.ui;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.table.AbstractTableModel;

/**
 * This class implements table model for document info panel.
 */

public class InfoletPanelDocument extends AbstractTableModel
{
    /**
     * Keys specific to this panel; the shared keys come from InfoletPanelAttr.
     */
    static final String S_C_WATERMARK ="WATERMARK";
    static final String S_C_MANIFESTATION ="MANIFESTATION";
    static final String S_C_MAX_PRINT_COPIES ="MAX_PRINT_COPIES";
    static final String S_C_PREPRINT_POSITION ="PREPRINT_POSITION";
    
    static final int POSITION_SEQ=0;
    static final int POSITION_NAME=1;
    static final int POSITION_TYPE=2;
    static final int POSITION_FIELD_TYPE=3;
    static final int POSITION_WATERMARK=4;
    static final int POSITION_MAX_PRINT_COPIES=5;
    static final int POSITION_PREPRINT_POSITION=6;
    static final int POSITION_MANIFESTATION=7;
    static final int POSITION_SELECT=8;


    /**
     * Nine header labels; the POSITION_ constants index into this array and into data.
     */
    final String[] columnNames = {"Seq*", "Column Name*", "Column Type*", "Field Type", "Watermark", "Max Print Copies", "Preprint Position", "Manifestation", "Select"};


    Object[][] data;
    ArrayList origData = new ArrayList();
    static String CLASS_ID = "InfoletPanelDocument";

    public InfoletPanelDocument(ArrayList p_arrayList,HashMap p_columnTypes,
            HashMap p_fieldTypes,
            HashMap p_inputTypes,
            HashMap p_userNames,
            String p_imagePath,
            int p_metricViewId,
            int p_eventId,
            Connection p_connection,
            int p_eigenViewId,
            ArrayList p_metricList )
    {
        origData = p_arrayList;

        data = new Object[InfoletPanelAttr.TOTAL_ROWS][columnNames.length];

        int l_lastIndex=0;
        ArrayList l_metricIds=new ArrayList();
        ArrayList l_columnSeqs=new ArrayList();
        // The metric list is fetched only when there are rows, and manifestation ids are resolved
        // against it.
        if(p_arrayList.size()>0){
          l_metricIds=SQLMisc.getMetricNameList(p_connection, p_metricViewId, p_eventId);
        }
        for(int i=0;i< p_arrayList.size();i++)
        {
          HashMap l_hashMap = (HashMap)p_arrayList.get(i);
          data[i][POSITION_SEQ]=l_hashMap.get(InfoletPanelAttr.S_C_SEQ);

          if(l_hashMap.get(InfoletPanelAttr.S_C_SEQ)!=null)
          l_lastIndex = Integer.valueOf(l_hashMap.get(InfoletPanelAttr.S_C_SEQ).toString()).intValue();
         
          
          data[i][POSITION_NAME]=l_hashMap.get(InfoletPanelAttr.S_C_NAME);
          // l_index holds the parsed column type and decides below whether the watermark is shown.
          int l_index = Integer.valueOf(l_hashMap.get(InfoletPanelAttr.S_C_TYPE).toString()).intValue();
          data[i][POSITION_TYPE]=p_columnTypes.get(""+l_index);
         
          // FIELD_TYPE must be present and numeric; its value also decides whether the select path
          // is filled.
          int l_fieldType = Integer.valueOf(l_hashMap.get(InfoletPanelAttr.S_C_FIELD_TYPE).toString()).intValue();
          data[i][POSITION_FIELD_TYPE]=p_fieldTypes.get(""+l_fieldType);
          // Defaults to "N" when absent, but for other column types the cell is set empty whatever
          // is stored.
          String l_watermark="N";          
          if(l_hashMap.get(S_C_WATERMARK)!=null)
            l_watermark=l_hashMap.get(S_C_WATERMARK).toString();

          // watermark is shown only for column type 1
          if(l_index==1)
            data[i][POSITION_WATERMARK]=l_watermark;
          else
            data[i][POSITION_WATERMARK]="";  

          // A stored "0" leaves the cell null, which the cleanup loop turns empty, so zero copies
          // show blank; an absent key also shows blank, while 2 shows "2".
          String l_maxPrintCopies="";
          if(l_hashMap.get(S_C_MAX_PRINT_COPIES)!=null)
            l_maxPrintCopies=l_hashMap.get(S_C_MAX_PRINT_COPIES).toString(); 
          
          if(!l_maxPrintCopies.equals("0")){
            data[i][POSITION_MAX_PRINT_COPIES]=l_maxPrintCopies;
          }
          
          // Preprint position follows the same rule: both 0 and absent show blank.
          String l_preprintPosition="";
          if(l_hashMap.get(S_C_PREPRINT_POSITION)!=null)
            l_preprintPosition=l_hashMap.get(S_C_PREPRINT_POSITION).toString(); 
                            
          if(!l_preprintPosition.equals("0")){            
            data[i][POSITION_PREPRINT_POSITION]=l_preprintPosition;           
          }                                                                 
           
          
          // A non-empty manifestation must be numeric; if its metric name is not in the fetched
          // list, the cell is left null and later emptied.
          Object l_manifestation=l_hashMap.get(S_C_MANIFESTATION);
          if(l_manifestation!=null && !l_manifestation.toString().equals("")){
            String l_metricName=SQLMisc.getMetricNameFromMemory(l_metricIds,Integer.valueOf(l_manifestation.toString()).intValue());
            if(l_metricName!=null){
              data[i][POSITION_MANIFESTATION]=l_metricName;
            }
          }
          
          // select button is shown only for field type 4
          if(l_fieldType==4)
            data[i][POSITION_SELECT]=p_imagePath+"button_more.gif";
          else
            data[i][POSITION_SELECT]="";  
          
          // Replaces nulls with empty strings so getColumnClass can call getClass on row 0.
          for(int j=0;j<columnNames.length;j++)
          {
             if(data[i][j]==null)
               data[i][j]="";
          }

        }


        // Padded rows carry the sequence on from l_lastIndex, with every other cell empty.
        for(int i=p_arrayList.size();i<InfoletPanelAttr.TOTAL_ROWS;i++)
        {
          data[i][POSITION_SEQ]=""+(l_lastIndex+1+i-p_arrayList.size());
          data[i][POSITION_NAME]="";
          data[i][POSITION_TYPE]="";
          data[i][POSITION_FIELD_TYPE]="";
          data[i][POSITION_WATERMARK]="";
          data[i][POSITION_MAX_PRINT_COPIES]="";
          data[i][POSITION_PREPRINT_POSITION]="";
          data[i][POSITION_MANIFESTATION]="";
          data[i][POSITION_SELECT]="";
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
        // Select holds the image path as a String, so with the class taken from row 0 it renders
        // as text.
        return getValueAt(0, c).getClass();
    }

    /*
     * Don't need to implement this method unless your table's
     * editable.
     */
    public boolean isCellEditable(int row, int col)
    {
        // Seq, name, both type columns and Select are read-only on every row.
        if(col == POSITION_SEQ || col == POSITION_NAME || col == POSITION_TYPE || col == POSITION_FIELD_TYPE || col == POSITION_SELECT)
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
