/*
 * Presents one metric column's settings as a read-only two-column JTable model. Each of the eight
 * rows pairs a property label with its value from metricColumnHash, and column and field type
 * numbers are turned into names through the two lookup maps.
 */
package com.fendatix.workflow.ui;

import java.util.HashMap;

import javax.swing.table.AbstractTableModel;

class SingleColTableModel extends AbstractTableModel
{
    final String CLASS_ID = "SingleColTableModel";
    String[] columnNames = {" ", " "};
    String[] properties = {"Column Name",
                           "Column Type",
                           "Field Type",
                           "Number of Rows",
                           "Row Size",
                           "Visible Row Size",
                           "Multi Row",
                           "Display Format"};
    /**
     * Rows follow the order of properties, so data[i][0] is properties[i] and data[i][1] holds its
     * value.
     */
    Object[][] data = new Object[properties.length][columnNames.length];

    public SingleColTableModel(HashMap metricColumnHash, HashMap
        columnTypeNameHash, HashMap fieldTypeNameHash)
    {
        data[0][0] = properties[0];
        data[0][1] = metricColumnHash.get("USER_COLUMN_NAME");
        data[1][0] = properties[1];
        // COLUMN_TYPE must be present and numeric, or the constructor throws. Parsing and
        // reprinting normalise the key, so "05" looks up "5". An unknown number yields null, which
        // is later turned into "".
        int column_type_no = Integer.valueOf(metricColumnHash.get("COLUMN_TYPE")
            .toString()).intValue();
        data[1][1] = columnTypeNameHash.get(new String(column_type_no+""));
        data[2][0] = properties[2];
        int field_type_no = Integer.valueOf(metricColumnHash.get("FIELD_TYPE")
            .toString()).intValue();
        data[2][1] = fieldTypeNameHash.get(new String(field_type_no+""));
        data[3][0] = properties[3];
        data[3][1] = metricColumnHash.get("NUMBER_OF_ROWS");
        data[4][0] = properties[4];
        data[4][1] = metricColumnHash.get("ROW_SIZE");
        data[5][0] = properties[5];
        data[5][1] = metricColumnHash.get("VISIBLE_ROW_SIZE");
        data[6][0] = properties[6];
        String multiFlag = "N";
        int row_size = 0;
        // Only an exact "Y" sets the flag to true; a missing flag counts as "N".
        if (metricColumnHash.get("MULTIROW_FLAG") != null)
            multiFlag = metricColumnHash.get("MULTIROW_FLAG").toString();
        boolean multiFlagCheck;
        if (multiFlag.equals("Y"))
            multiFlagCheck = true;
        else
            multiFlagCheck = false;
        data[6][1] = new Boolean(multiFlagCheck);
        data[7][0] = properties[7];
        data[7][1] = metricColumnHash.get("DISPLAY_FORMAT");
        // replace missing values with empty strings
        for (int i=0; i < properties.length; i++)
        {
            for (int j=0; j < columnNames.length; j++)
            {
                if (data[i][j] == null)
                    data[i][j] = "";
            }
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
     * editor for each cell.
     */
    public Class getColumnClass(int c)
    {
        // The class comes from row 0, the "Column Name" row. The constructor's null replacement
        // keeps getClass from being called on null.
        return getValueAt(0, c).getClass();
    }


    public boolean isCellEditable(int row, int col)
    {
        return false;
    }


    /**
     * isCellEditable returns false, so JTable editing never reaches this, but code can call it. If
     * row 0 of the column holds an Integer, a non-Integer value is parsed; text that does not
     * parse is dropped with no update event.
     */
    public void setValueAt(Object value, int row, int col)
    {
        if (data[0][col] instanceof Integer 
            && !(value instanceof Integer))
        {
            //convert to an int
            try
            {
                data[row][col] = new Integer(value.toString());
                fireTableCellUpdated(row, col);
            }
            catch (NumberFormatException e)
            {}
        } 
        else
        {
            data[row][col] = value;
            fireTableCellUpdated(row, col);
        }
    }

}
