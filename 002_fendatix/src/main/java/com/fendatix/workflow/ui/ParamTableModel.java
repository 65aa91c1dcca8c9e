/*
 * Builds a Swing table model of a step's parameters, one row per parameter map followed by a block
 * of blank rows, held in a two-dimensional array that the accessors read and setValueAt writes.
 * The constructor walks each row left to right with a moving column index, so one pass serves both
 * the four-column layout and the five-column layout with an Iterate column. The Input cell shows a
 * non-empty default value, or else text built from the source metric id and sequence, with names
 * looked up through SQLMisc on the given connection.
 */
package com.fendatix.workflow.ui;

import com.fendatix.systemi.server.common.XmlHelper;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

class ParamTableModel extends AbstractTableModel  {
    final String CLASS_ID = "ParamTableModel";
    // Column definitions
    String[] columnNames;
    Object[][] data;  
    /**
     * Blank rows appended after the parameter rows; with 3 parameters the table has 53 rows.
     */
    final int EXTRA_ROWS = 50;
    // is iteration a column
    boolean hasIterationFlag = false;
 
    public ParamTableModel(ArrayList paramAttributes, String icon_dir, HashMap typeSet, int contextId, int defaultLinkSeq, Connection pconnection, boolean hasIteration, String iterateParamChoiceLabel, String controlMetricChoiceLabel, String fieldNameDefaultSuffix) {

        String[] columnNamePlain = new String[4];
        String[] columnNameIterate = new String[5];
        columnNamePlain[0] = "Parameter Name";
        columnNamePlain[1] = "Parameter Type";
        columnNamePlain[2] = "Input";
        columnNamePlain[3] = "Infolet";

        columnNameIterate[0] = "Parameter Name";
        columnNameIterate[1] = "Parameter Type";
        columnNameIterate[2] = "Iterate";
        columnNameIterate[3] = "Input";
        columnNameIterate[4] = "Infolet";

        hasIterationFlag = hasIteration;
        // The Iterate column sits at index 2, moving Input to 3 and Infolet to 4, which is the
        // index isCellEditable treats as read-only.
        if (hasIterationFlag) {
         columnNames = columnNameIterate;
        } else {
         columnNames = columnNamePlain;
        }

        data = new Object[paramAttributes.size() + EXTRA_ROWS][columnNames.length];
         
        for (int i = 0; i < paramAttributes.size(); i++) {
           int currCol = 0;
           HashMap aParam = (HashMap)paramAttributes.get(i);
           data[i][currCol] = aParam.get("PARAMETER_NAME");
           ++currCol;
           // PARAMETER_TYPE must be present and numeric, or this line throws; typeSet is keyed by
           // the string form of the int, so type 2 looks up "2", and a missing key yields null,
           // replaced by "" below.
           int type = (Integer.valueOf(aParam.get("PARAMETER_TYPE").toString()).intValue());
           data[i][currCol] = typeSet.get("" + type);
           ++currCol;
           if (hasIterationFlag) {
                String iterationFlag = "N";
                if (aParam.get("ITERATION_FLAG") != null) {
                  iterationFlag = aParam.get("ITERATION_FLAG").toString();
                }
                data[i][currCol] = iterationFlag;
                ++currCol;
           }
           // A non-empty DEFAULT_VALUE takes precedence; the metric source is consulted only when
           // it is null or empty.
           data[i][currCol] = "";
           Object val = aParam.get("DEFAULT_VALUE");
           if ((val != null) && !(val.toString().equals(""))) {
               data[i][currCol] = val;
           } else {
                Object metricId = aParam.get("SOURCE_METRIC_ID");
                Object metricSeq = aParam.get("SOURCE_METRIC_SEQ");  
                // Both id and sequence must be non-empty, and each must parse as an int or the
                // constructor throws.
                if ((metricId != null) && (!metricId.toString().equals(""))
                    && (metricSeq != null) && (!metricSeq.toString().equals(""))
                ) {
                   int srcMetricId = Integer.valueOf(metricId.toString()).intValue();
                   int srcMetricSeq = Integer.parseInt(metricSeq.toString());                 
                   if (srcMetricId > 0) {
                       String crtMetricName = SQLMisc.getMetricName(pconnection,
                                                srcMetricId,
                                                contextId, defaultLinkSeq);
                       // A positive sequence gives "metric.column", for example "Sales.AMOUNT"; -6
                       // gives the metric name plus the supplied suffix; any other sequence leaves
                       // the cell "".
                       if (srcMetricSeq > 0) {
                           //add column name for series, preferring the field name stored in the xml
                           String columnName = null;
                           // The field name parsed from the parameter's XML wins; the column name
                           // is queried only when that parse returns null.
                           String xmlFieldName = XmlHelper.parseFieldName((String)aParam.get("XML"));
                           if (xmlFieldName != null) {
                               columnName = xmlFieldName;
                           } else {
                               columnName =
                                   SQLMisc.getColumnSeqName(pconnection,
                                                        srcMetricId,
                                                        srcMetricSeq,
                                                        "RESULT_COLUMN_NAME");
                           }
                           // If either name lookup comes back null the cell stays "".
                           if ((crtMetricName != null) && (columnName != null)) {
                               data[i][currCol] = (crtMetricName + "." + columnName);
                           }
                       } else if (srcMetricSeq == -6)  {
                           if (crtMetricName != null) {
                               data[i][currCol] = (crtMetricName + "." + fieldNameDefaultSuffix);
                           }
                       }        
                   } else if ((srcMetricId == -1) && (srcMetricSeq == -1))  {
                       data[i][currCol] = iterateParamChoiceLabel;
                   } else if ((srcMetricId == -2) && (srcMetricSeq == -2))  {
                       data[i][currCol] = controlMetricChoiceLabel;
                   }

                }
           }
           ++currCol;
           data[i][currCol] = new ImageIcon(icon_dir + "button_infolet.gif");
           
           // Replaces any null left in the row with "", so getColumnClass, which calls getClass on
           // row 0, has an object in every column.
           for (int j = 0; j< columnNames.length; j++) {
              if (data[i][j] == null) {
                 data[i][j] = "";
              }
           }
        } 
       // now add extra rows as necessary
       for (int i = paramAttributes.size(); i< (paramAttributes.size() + EXTRA_ROWS); i++) {
          // Blank rows default to type "Number", iteration "N" and an empty input, with the same
          // infolet icon as filled rows.
          int currCol = 0;
          data[i][currCol] = "";
          ++currCol;
          data[i][currCol] = "Number";

          ++currCol;
          if (hasIterationFlag) {
             data[i][currCol] ="N";
             ++currCol;
          }


          data[i][currCol] = "";
          ++currCol;
          data[i][currCol] = new ImageIcon(icon_dir + "button_infolet.gif");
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
        // Row 0 always exists because EXTRA_ROWS is positive, so this returns the class of
        // whatever row 0 holds, ImageIcon for the infolet column.
        return getValueAt(0, col).getClass();
    }
    
    /** isCellEditable
     *  note: the infolet column is not editable
     *  @param row int
     *  @param col int
     *  @return boolean
     */
    public boolean isCellEditable(int row, int col) {
        // Must track the column layout chosen in the constructor, or the icon column would become
        // editable.
        int paramTableInfoletColumn;
        if (hasIterationFlag) {
            paramTableInfoletColumn = 4;
        } else {
         paramTableInfoletColumn = 3;
        }

        //infolet (button) column not editable
        if (col == paramTableInfoletColumn) {
            return false;
        } 
        //all others
        return true;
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
          // Reached only when row 0 of this column holds an Integer and the new value does not;
          // "12" is stored as 12, while "abc" throws NumberFormatException, caught below, leaving
          // the cell unchanged and firing no event.
          data[row][col] = new Integer(value.toString());
          fireTableCellUpdated(row, col);

        }
        catch (java.lang.NumberFormatException ex) { }
    }
    //all other cases

    else {
      // Any other value is stored as given, without conversion, and listeners are told of the
      // change.
      data[row][col] = value;
      fireTableCellUpdated(row, col);
    }

  } 
    
    
}
