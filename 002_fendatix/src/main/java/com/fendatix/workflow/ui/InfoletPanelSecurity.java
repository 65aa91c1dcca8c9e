/*
 * Builds a fixed 1000-row Swing table model showing, for each result column, the user groups
 * recorded under view and under edit, plus a select icon. For each row the constructor takes the
 * group list carried in the row map. When the map has none, it reads the list from the database
 * for the given resultId and sequence. Every group id is turned into a name against userGroupList,
 * and the names are joined into one cell. No column is editable through the table, and the
 * remaining rows are blank and numbered on from the last sequence.
 */
package com.fendatix.workflow.ui;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

public class InfoletPanelSecurity extends AbstractTableModel {
    final static int POSITION_SEQ = 0; 
    final static int POSITION_NAME = 1; 
    final static int POSITION_VIEW_USER_GROUP = 2; 
    final static int POSITION_EDIT_USER_GROUP = 3;
    final static int POSITION_SELECT = 4;
    final static String S_C_VIEW_USER_GROUP = "VIEW_USER_GROUP";
    final static String S_C_EDIT_USER_GROUP = "EDIT_USER_GROUP";
    final static String S_C_USER_GROUP_ID = "USER_GROUP_ID";
    final static String S_C_USER_GROUP_NAME = "USER_GROUP_NAME";
    final String[] columnNames = new String[] {"Seq*", "Column Name*", "Non-Editable for User Groups", "Hidden for User Groups", "Select"}; 
    Object[][] data;
    /**
     * Refers to the caller's results list itself, as assigned in the constructor.
     */
    ArrayList origData = new ArrayList();
    static String CLASS_ID = "InfoletPanelSecurity";

    public InfoletPanelSecurity(ArrayList results, HashMap currentOi, HashMap possibleOi, HashMap usrNamesTitles, HashMap usrNames, String imagePath, int workspaceId, int metricId, Connection conn, int resultId, ArrayList userGroupList)
    {
      this.origData = results;
      this.data = new Object[1000][this.columnNames.length];
      int tempInt = 0;
      for ( int i = 0 ; i < results.size()  ; ++i )
      {
        HashMap eachRow = (HashMap) results.get(i);
        this.data[i][POSITION_SEQ] =  eachRow.get("COLUMN_SEQUENCE");    
        if (eachRow.get("COLUMN_SEQUENCE") != null )            
          tempInt = Integer.valueOf(eachRow.get("COLUMN_SEQUENCE").toString()).intValue(); 
        this.data[i][POSITION_NAME] = eachRow.get("RESULT_COLUMN_NAME");
        //[view]
        Object vieworiUserGroupsObj = eachRow.get(S_C_VIEW_USER_GROUP);  
        // A row map that already carries a VIEW_USER_GROUP list is used as is; only rows without
        // one trigger a database read.
        ArrayList vieworiUserGroups = new ArrayList();
        // The lookup passes tempInt, which is this row's sequence when COLUMN_SEQUENCE is set and
        // the previous row's sequence otherwise.
        if ( vieworiUserGroupsObj==null   )
          vieworiUserGroups = ViewEditUserGroupsPopup.getUserGroupIdList(conn, ""+resultId, ""+tempInt, "view");        
        else
          vieworiUserGroups = (ArrayList) vieworiUserGroupsObj;
        Vector viewUserGroup = new Vector();
        for (int k = 0; k<vieworiUserGroups.size(); ++k)
        {
          // Each entry must be a map holding USER_GROUP_ID; the id is replaced by the matching
          // name from userGroupList before it is collected.
          String userId1 = ((HashMap)vieworiUserGroups.get(k)).get(S_C_USER_GROUP_ID).toString();
          userId1 = ViewEditUserGroupsPopup.matchNameFromId(userGroupList, userId1);     
          viewUserGroup.addElement(userId1);
        }
        // Example: groups with ids 3 and 7 named "Sales" and "Audit" become one string built from
        // the names "Sales" and "Audit" by buildListToSemiComoaStr.
        this.data[i][POSITION_VIEW_USER_GROUP] =  InfoletUtil.buildListToSemiComoaStr(viewUserGroup);
        
        //[edit]
        Object oriUserGroupsObj = eachRow.get(S_C_EDIT_USER_GROUP);  
        ArrayList oriUserGroups = new ArrayList();
        // Edit groups follow the same rule as view groups, with "edit" passed to the lookup
        // instead of "view".
        if ( oriUserGroupsObj==null   )
          oriUserGroups = ViewEditUserGroupsPopup.getUserGroupIdList(conn, ""+resultId, ""+tempInt, "edit");        
        else
          oriUserGroups = (ArrayList) oriUserGroupsObj;
        Vector editUserGroup = new Vector();
        for (int k = 0; k<oriUserGroups.size(); ++k)
        {
          String userId1 = ((HashMap)oriUserGroups.get(k)).get(S_C_USER_GROUP_ID).toString();
          userId1 = ViewEditUserGroupsPopup.matchNameFromId(userGroupList, userId1);          
          editUserGroup.addElement(userId1);
        }
        this.data[i][POSITION_EDIT_USER_GROUP] =  InfoletUtil.buildListToSemiComoaStr(editUserGroup);
    
        // The icon path is a plain concatenation, so imagePath must already end with its
        // separator.
        this.data[i][POSITION_SELECT] = new ImageIcon(imagePath + "button_more.gif");
        for ( int j = 0 ; j < columnNames.length ; ++j )
        {
          if (this.data[i][j] == null)
            this.data[i][j] = "";
        }
      }   
      for ( int i = results.size() ; i < 1000; ++i )
      {
        // Example: 4 results whose last sequence is 10 give row 4 the sequence "11" and row 5 the
        // sequence "12".
        this.data[i][POSITION_SEQ] = ""+(tempInt+1+i-results.size()); 
        this.data[i][POSITION_NAME] = "";        
        this.data[i][POSITION_VIEW_USER_GROUP] = "";
        this.data[i][POSITION_EDIT_USER_GROUP] = "";
        this.data[i][POSITION_SELECT] = new ImageIcon(imagePath + "button_more.gif");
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
      // All five columns are listed here, so no cell is editable through the table; group cells
      // change only when the model is rebuilt or setValueAt is called directly.
      if ( col== POSITION_SEQ  || col == POSITION_NAME 
          || col == POSITION_SELECT || col == POSITION_EDIT_USER_GROUP || col == POSITION_VIEW_USER_GROUP)
          return false;
      else
        return true;
    }
    /**
     * Integer coercion applies only where row 0 holds an Integer; otherwise the value is stored as
     * given and an update event is fired.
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
