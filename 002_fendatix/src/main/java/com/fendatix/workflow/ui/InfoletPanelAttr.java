/*
 * Backs a Swing JTable that edits the attributes of each column. The constructor copies each row
 * map from the incoming list into a fixed 1000-row grid. On the way, it turns type codes into
 * display names through the supplied lookup maps and turns Y/N flags into Booleans. It then fills
 * the remaining rows as blank entries whose sequence numbers carry on from the last loaded one.
 * The table reads cells through getValueAt and takes each column's class from row 0, so the cell
 * types in row 0 decide between checkbox and text rendering. Rows loaded from the list keep column
 * name and type locked, and every edit writes straight into the grid and fires a cell-update
 * event.
 */
package com.fendatix.workflow.ui;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.table.AbstractTableModel;

/**
 * This class implements table model for attr info panel.
 */

public class InfoletPanelAttr extends AbstractTableModel
{
    /**
     * Keys read from each incoming row map; the POSITION_ constants below give the grid column
     * each value lands in.
     */
    static final String S_C_SEQ ="COLUMN_SEQUENCE";
    static final String S_C_ORDER_SEQ ="ORDERING_COLUMN_SEQUENCE";
    static final String S_C_NAME ="RESULT_COLUMN_NAME";
    static final String S_C_TYPE ="COLUMN_TYPE";
    static final String S_C_LABEL_NAME ="USER_COLUMN_NAME";
    static final String S_C_FIELD_TYPE ="FIELD_TYPE";
    static final String S_C_UPPER_CASE ="UPPER_CASE";
    static final String S_C_EDITABLE ="EDITABLE";
    static final String S_C_REQUIRED_FLAG ="REQUIRED_FLAG";
    static final String S_C_VALIDATE_FLAG ="VALIDATE_FLAG";
    static final String S_C_INHERIT ="SELF_INHERITED";
    static final String S_C_ROWS ="NUMBER_OF_ROWS";
    static final String S_C_SIZE ="ROW_SIZE";
    static final String S_C_MULTIROW_GROUP_NAME ="MULTIROW_GROUP_NAME";
    static final String S_C_NEW_COLUMN_ADDED ="NEW_COLUMN_ADDED";
    static final String S_C_VISIBLE_SIZE ="VISIBLE_ROW_SIZE";
    static final String S_C_MULTIROW_FLAG ="MULTIROW_FLAG";
    static final String S_C_SPELL_CHECK ="SPELL_CHECK";
    static final String S_C_RICH_TEXT ="RICH_TEXT";
    static final String S_C_MULTI_SELECT_LOV_DELIMITER ="MULTI_SELECT_LOV_DELIMITER";
    static final String S_C_MULTIROW_NAME ="MULTIROW_NAME";
    static final String S_C_MULTIROW_ID ="MULTIROW_ID";

    /**
     * Column indexes into data and columnNames; they must stay in step with the order of labels in
     * columnNames.
     */
    static final int POSITION_SEQ=0;
    static final int POSITION_ORDER_SEQ=1;
    static final int POSITION_NAME=2;
    static final int POSITION_TYPE=3;
    static final int POSITION_LABEL_NAME=4;
    static final int POSITION_FIELD_TYPE=5;
    static final int POSITION_UPPER_CASE=6;
    static final int POSITION_EDITABLE=7;
    static final int POSITION_REQUIRED_FLAG=8;
    static final int POSITION_VALIDATE_FLAG=9;


    static final int POSITION_INHERIT=10;
    static final int POSITION_MULTIROW_NAME=11;
    static final int POSITION_SPELL_CHECK=12;
    static final int POSITION_RICH_TEXT=13;
    static final int POSITION_MULTI_SELECT_LOV_DELIMITER=14;


    static final int POSITION_ROWS=15;
    static final int POSITION_SIZE=16;
    static final int POSITION_VISIBLE_SIZE=17;


    /**
     * One header label per grid column; its length of 18 sets the grid width and the range of the
     * POSITION_ indexes, 0 to 17.
     */
    final String[] columnNames = {"Seq*", "Col Order*", "Column Name*", "Column Type*", "Label Name*","Field Type","Caps", "Editable","Required", "Validate", "Inherit", "MRegion", "Spell Check", "Rich Text", "Multi Select LOV Delimiter", "Rows*", "Size*", "Visible Size*"};


    /**
     * Cell grid of TOTAL_ROWS by column count; it is never resized, so getRowCount reports 1000
     * whatever the incoming list size.
     */
    Object[][] data;
    /**
     * The incoming list must hold at most this many maps, since the constructor writes map i
     * straight into data[i].
     */
    static final int TOTAL_ROWS = 1000;
    /**
     * Row maps as passed in; isCellEditable uses its size to tell loaded rows from padded ones.
     */
    ArrayList origData = new ArrayList();
    static String CLASS_ID = "InfoletPanelAttr";

    public InfoletPanelAttr(ArrayList p_arrayList,HashMap p_columnTypes,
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

        data = new Object[TOTAL_ROWS][columnNames.length];

        // Last non-null sequence value seen; it fills Col Order for rows without one and seeds the
        // numbering of padded rows.
        int l_lastIndex=0;
        for(int i=0;i< p_arrayList.size();i++)
        {
          HashMap l_hashMap = (HashMap)p_arrayList.get(i);
          data[i][POSITION_SEQ]=l_hashMap.get(S_C_SEQ);
          if(l_hashMap.get(S_C_SEQ)!=null)
            l_lastIndex = Integer.valueOf(l_hashMap.get(S_C_SEQ).toString()).intValue();

          // A missing ordering sequence falls back to l_lastIndex; for example, a row with
          // COLUMN_SEQUENCE 5 and no ORDERING_COLUMN_SEQUENCE shows "5".
          if(l_hashMap.get(S_C_ORDER_SEQ)!=null)
             data[i][POSITION_ORDER_SEQ]=l_hashMap.get(S_C_ORDER_SEQ);
            else
             data[i][POSITION_ORDER_SEQ]=""+l_lastIndex;


          data[i][POSITION_NAME]=l_hashMap.get(S_C_NAME);
          // COLUMN_TYPE must be present and numeric or this throws; the parsed value is turned
          // back into a string key, so a stored "03" looks up "3" in p_columnTypes.
          int l_index = Integer.valueOf(l_hashMap.get(S_C_TYPE).toString()).intValue();

          data[i][POSITION_TYPE]=p_columnTypes.get(""+l_index);

          data[i][POSITION_LABEL_NAME]=l_hashMap.get(S_C_LABEL_NAME);
          // FIELD_TYPE follows the same rule, resolved through p_fieldTypes.
          l_index = Integer.valueOf(l_hashMap.get(S_C_FIELD_TYPE).toString()).intValue();

          data[i][POSITION_FIELD_TYPE]=p_fieldTypes.get(""+l_index);
          // Caps defaults to unchecked when absent; only the exact string "Y" gives true.
          String l_upperCase = "N";
          if(l_hashMap.get(S_C_UPPER_CASE)!=null)
            l_upperCase = l_hashMap.get(S_C_UPPER_CASE).toString();
          if(l_upperCase.equals("Y"))
             data[i][POSITION_UPPER_CASE]= new Boolean(true);
          else
             data[i][POSITION_UPPER_CASE]= new Boolean(false);

          // EDITABLE has no default, so every map must carry it.
          if(l_hashMap.get(S_C_EDITABLE).toString().equals("Y"))
             data[i][POSITION_EDITABLE]= new Boolean(true);
          else
             data[i][POSITION_EDITABLE]= new Boolean(false);

          // Required, Validate and Inherit default to checked when absent, unlike Caps.
          String l_requiredFlag = "Y";
          if(l_hashMap.get(S_C_REQUIRED_FLAG)!=null)
            l_requiredFlag=l_hashMap.get(S_C_REQUIRED_FLAG).toString();

          if(l_requiredFlag.equals("Y"))
              data[i][POSITION_REQUIRED_FLAG]=new Boolean(true);
           else
              data[i][POSITION_REQUIRED_FLAG]=new Boolean(false);

          String l_validateFlag = "Y";
          if(l_hashMap.get(S_C_VALIDATE_FLAG)!=null)
            l_validateFlag=l_hashMap.get(S_C_VALIDATE_FLAG).toString();

          if(l_validateFlag.equals("Y"))
              data[i][POSITION_VALIDATE_FLAG]=new Boolean(true);
           else
              data[i][POSITION_VALIDATE_FLAG]=new Boolean(false);

          String l_inherit = "Y";
          if(l_hashMap.get(S_C_INHERIT)!=null)
              l_inherit=l_hashMap.get(S_C_INHERIT).toString();

          if(l_inherit.equals("Y"))
              data[i][POSITION_INHERIT]=new Boolean(true);
           else
              data[i][POSITION_INHERIT]=new Boolean(false);

          if(l_hashMap.get(S_C_MULTIROW_NAME)!=null)
            data[i][POSITION_MULTIROW_NAME]= l_hashMap.get(S_C_MULTIROW_NAME);
          else
            data[i][POSITION_MULTIROW_NAME]= "";

          // Spell Check defaults to unchecked; the same local is then reused for the rich-text
          // flag.
          String l_richText = "N";
          if(l_hashMap.get(S_C_SPELL_CHECK)!= null)
            l_richText=l_hashMap.get(S_C_SPELL_CHECK).toString();

          if(l_richText.equals("Y"))
              data[i][POSITION_SPELL_CHECK]=new Boolean(true);
           else
              data[i][POSITION_SPELL_CHECK]=new Boolean(false);

          l_richText = "N";
          if(l_hashMap.get(S_C_RICH_TEXT)!=null)
            l_richText=l_hashMap.get(S_C_RICH_TEXT).toString();

          if(l_richText.equals("Y"))
              data[i][POSITION_RICH_TEXT]=new Boolean(true);
           else
              data[i][POSITION_RICH_TEXT]=new Boolean(false);

          if(l_hashMap.get(S_C_MULTI_SELECT_LOV_DELIMITER)!=null)
            data[i][POSITION_MULTI_SELECT_LOV_DELIMITER]= l_hashMap.get(S_C_MULTI_SELECT_LOV_DELIMITER).toString();
          else
            data[i][POSITION_MULTI_SELECT_LOV_DELIMITER]="";

          // Visible Size falls back to Size when absent; for example, ROW_SIZE 40 with no
          // VISIBLE_ROW_SIZE shows 40 in both columns.
          data[i][POSITION_ROWS]=l_hashMap.get(S_C_ROWS);
          data[i][POSITION_SIZE]=l_hashMap.get(S_C_SIZE);
          if(l_hashMap.get(S_C_VISIBLE_SIZE)==null)
            data[i][POSITION_VISIBLE_SIZE]=l_hashMap.get(S_C_SIZE);
          else
            data[i][POSITION_VISIBLE_SIZE]=l_hashMap.get(S_C_VISIBLE_SIZE);

          // Turns remaining nulls into empty strings, so getColumnClass can call getClass on any
          // row-0 cell.
          for(int j=0;j<columnNames.length;j++)
          {
             if(data[i][j]==null)
               data[i][j]="";
          }
        }

        // Pads the grid with blank rows whose Seq and Col Order carry on from l_lastIndex: with
        // two loaded rows ending at sequence 7, row 2 gets 8 and row 3 gets 9.
        for(int i=p_arrayList.size();i<TOTAL_ROWS;i++)
        {
          data[i][POSITION_SEQ]=""+(l_lastIndex+1+i-p_arrayList.size());
          data[i][POSITION_ORDER_SEQ]=""+(l_lastIndex+1+i-p_arrayList.size());
          data[i][POSITION_NAME]="";
          data[i][POSITION_TYPE]="";
          data[i][POSITION_LABEL_NAME]="";
          data[i][POSITION_FIELD_TYPE]="";
          // Padded rows start as editable with every other flag unchecked, holding Booleans as
          // loaded rows do.
          data[i][POSITION_UPPER_CASE]= new Boolean(false);
          data[i][POSITION_EDITABLE]= new Boolean(true);
          data[i][POSITION_REQUIRED_FLAG]=new Boolean(false);
          data[i][POSITION_VALIDATE_FLAG]=new Boolean(false);
          data[i][POSITION_INHERIT]=new Boolean(false);
          data[i][POSITION_MULTIROW_NAME]="";
          data[i][POSITION_SPELL_CHECK]=new Boolean(false);
          data[i][POSITION_RICH_TEXT]=new Boolean(false);
          data[i][POSITION_MULTI_SELECT_LOV_DELIMITER]="";
          data[i][POSITION_ROWS]="";
          data[i][POSITION_SIZE]="";
          data[i][POSITION_VISIBLE_SIZE]="";
        }
    }

    public int getColumnCount()
    {
        return columnNames.length;
    }

    public int getRowCount()
    {
        // Always TOTAL_ROWS, padded rows included.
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
        // Row 0 is either the first loaded row or a padded row, and both paths leave its cells
        // non-null.
        return getValueAt(0, c).getClass();
    }

    /*
     * Don't need to implement this method unless your table's
     * editable.
     */
    public boolean isCellEditable(int row, int col)
    {
        // Seq is never editable, on any row.
        if(col == POSITION_SEQ)
          return false;
        else
         if(origData!=null && row < origData.size() && (HashMap)origData.get(row)!=null)
         {
           for(int i=0;i < this.getColumnCount();i++)
           {
             if (col == POSITION_NAME || col == POSITION_TYPE)
               return false;
           }
           return true;
         }
         else
           return true;
    }

    /*
     * Don't need to implement this method unless your table's
     * data can change.
     */

    public void setValueAt(Object value, int row, int col)
    {
        // When row 0 holds an Integer in this column, other input is parsed from its
        // String.valueOf text; unparsable input is dropped with no event, and the cell keeps its
        // old value.
        if (data[0][col] instanceof Integer &&
           !(value instanceof Integer))
       {
          try{
              data[row][col]=new Integer(String.valueOf(value));
              fireTableCellUpdated(row, col);
            }
            catch (NumberFormatException e)
            {
            }
       }
       else
       {
          // Any other value is stored as given, with no type check.
          data[row][col] = value;
          fireTableCellUpdated(row, col);
       }//end of else
    }
}
