/*
 * Holds a rules editor's table as a fixed-size grid: one row per rule map, followed by 15 blank
 * rows for new entries. The constructor copies each rule's name, order, execute flag as a Boolean,
 * condition, and actions split into comma-joined IF and else strings. A JTable then reads and
 * edits the cells through the AbstractTableModel methods.
 */
package com.fendatix.workflow.ui;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.table.AbstractTableModel;

// ==========================================================================================
// Table Data Models
// ==========================================================================================

/**
 * This class generates an instance of  table for rules pods editors
 */

class RulesTableModel extends AbstractTableModel {

    final String CLASS_ID = "RulesTableModel";
    final String columnNames[] = {"Rule Name","Order","Action Execute","Condition", "If Actions", "Else Actions"};
    ArrayList origData = new ArrayList();
    Object data[][];
    final int EXTRA_ROWS = 15;

    public RulesTableModel (ArrayList data) {
        this.origData = data;
        // Example: 3 rules give 18 rows of 6 columns, so row 0 always exists for getColumnClass.
        this.data = new Object[data.size()+EXTRA_ROWS][columnNames.length]; // extra blank rows provided for user
        int i =0;
        for(i =0; i < data.size();i++) {
            HashMap rowData = (HashMap)data.get(i);
            this.data[i][0] = rowData.get("PUSHFORM_RULE_NAME");
            this.data[i][1] = rowData.get("PUSHFORM_RULE_ORDER");
            String sActionExecuteFlag = "N";
            // A missing flag counts as N, and only the exact text Y gives true, so y or Yes give
            // false.
            if (rowData.get("PUSHFORM_ACTION_EXECUTE") != null)
               sActionExecuteFlag  = rowData.get("PUSHFORM_ACTION_EXECUTE").toString(); //default to N if value is not present
            if (sActionExecuteFlag.equals("Y"))
                 this.data[i][2] = new Boolean(true);
            else
                 this.data[i][2] = new Boolean(false);
            this.data[i][3] = rowData.get("PUSHFORM_CONDITION");

            ArrayList actionsList = (ArrayList)rowData.get("ACTIONS");
            // Actions string is displayed as IF Actions , Else Actions in a comma delimited manner
            int nIfIndex,nElseIndex;
            nIfIndex = nElseIndex = 0;
            StringBuffer IfActionsBuffer = new StringBuffer();
            StringBuffer ElseActionsBuffer = new StringBuffer();
            // An action goes to the IF column when its type is exactly IF and to the else column
            // otherwise, including when the type is missing; actions with empty text are skipped.
            // Example: IF a, ELSE b, IF c give a,c and b.
            if (actionsList != null)
            {
                for (int j=0;j<actionsList.size();j++)
                {
                    HashMap map = (HashMap)actionsList.get(j);
                    if (map != null)
                    {
                        String sActionText = "";
                        String sActionType = "";
                        sActionText = map.get("PUSHFORM_ACTION_TEXT") != null ? map.get("PUSHFORM_ACTION_TEXT").toString() : "";
                        sActionType =  map.get("PUSHFORM_ACTION_TYPE") != null ? map.get("PUSHFORM_ACTION_TYPE").toString() : "";
                        if (sActionText.length() > 0)
                        {
                            if (sActionType.equals("IF"))
                            {
                                nIfIndex++;
                                // The per-column counters put a comma only between entries, never
                                // before the first one.
                                if (nIfIndex == 1)
                                    IfActionsBuffer.append(sActionText);
                                else
                                    IfActionsBuffer.append("," + sActionText);
                            }
                            else
                            {
                                nElseIndex++;
                                if (nElseIndex == 1)
                                    ElseActionsBuffer.append(sActionText);
                                else
                                    ElseActionsBuffer.append("," + sActionText);
                            }
                        }
                    }
                }
            }

            this.data[i][4] = new String(IfActionsBuffer);
            this.data[i][5] = new String(ElseActionsBuffer);
            // Null cells become empty strings so getColumnClass, which reads row 0, never gets
            // null.
            for (int j=0;j<columnNames.length;j++)
            {
                if (this.data[i][j] == null)
                    this.data[i][j] = "";
            }
        }

        for (i = data.size(); i < data.size()+EXTRA_ROWS;i++) {     // remaining rows are left as blanks
            this.data[i][0] = "";
            this.data[i][1] = "";
            // Blank rows hold Boolean false in column 2, matching the type of the filled rows.
            this.data[i][2] = new Boolean(false);
            this.data[i][3] = "";
            this.data[i][4] = "";
            this.data[i][5] = "";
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

    public Class getColumnClass(int col) {
              // Each column's type comes from row 0; column 2 is Boolean, so a JTable can show it
              // as a checkbox.
              return getValueAt(0,col).getClass();
    }

    /*
     * Condition and action columns are read-only
     */
    public boolean isCellEditable(int row, int col) {
    if (col == 3 || col == 4 || col == 5)
        return false;
        else
        return true;
    }

    /**
     * A value put into a column whose row-0 cell is an Integer is parsed into an Integer; text
     * that does not parse, such as abc, leaves the cell unchanged and fires no update. All other
     * values are stored as given.
     */
    public void setValueAt(Object value, int row, int col) {
        /* typecast the value if needed */
        if (data[0][col] instanceof Integer && !(value instanceof Integer))    // check for integers
             try {
                 data[row][col] = new Integer(value.toString());
                 fireTableCellUpdated(row, col);
             } catch (NumberFormatException e) {
             }
        else {                                                                    // all other data is stored as is
            data[row][col] = value;
            fireTableCellUpdated(row, col);
        }
    }

}/* end of table model */
