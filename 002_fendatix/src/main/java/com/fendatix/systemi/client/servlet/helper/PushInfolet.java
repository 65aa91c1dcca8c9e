/*
 * Loads one push form definition and exposes it through getters for PFDebugInfo. All database work
 * happens in the constructor: it validates its arguments, reads the form's SI_METRICS row joined
 * to its provider through fillInformation, then loads the report names and the column definitions.
 * fetchReportsInfo and fetchColumnsInfo build their queries from infoletID, so they must run after
 * fillInformation has set it. Text getters replace blank values with "N/A", and the flag fields
 * hold booleans parsed from Y-style columns.
 */
package com.fendatix.systemi.client.servlet.helper;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

class PushInfolet {
	/**
	 * Throws for a null connection, a null or blank ID, no matching row, or a database error. A
	 * constructed instance therefore has its header, reports and columns loaded.
	 */
	public PushInfolet(Connection con, String infoletID) throws Exception {
        if(con == null)
            throw new Exception("Invalid Connection.");
        if(infoletID == null || infoletID.trim().length() == 0)
            throw new Exception("Invalid Infolet ID.");

        // The inner join on PUSH_PROVIDER means a form with no matching SI_PUSH_FORM_PROVIDER row
        // is reported as not found.
        String query = "SELECT METRIC_ID, METRIC_NAME, FORM_NAME, SI_METRICS.DESCRIPTION, "
            + "TEMPLATE_NAME, HELP_FILE, REASSIGNMENT_INFOLET_ID, "
            + "USE_FOR_REASSIGNMENT_FLAG, ALLOW_CONCURRENT_UPDATE_FLAG, ELECTRONIC_SIGNATURE_REQUIRED, "
            + "ASSIGNMENT_TEXT, TEMPLATE_TYPE, DATA_SETUP_FORM, ALLOW_SAVE_OPTION, "
            + "OFFLINE_FLAG, PUSH_PROVIDER, SI_PUSH_FORM_PROVIDER.LABEL "
            + "FROM SI_METRICS,SI_PUSH_FORM_PROVIDER WHERE METRIC_ID=?"
            + " AND " + " SI_METRICS.PUSH_PROVIDER = SI_PUSH_FORM_PROVIDER.PROVIDER_ID";

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
           stmt = con.prepareStatement(query);
           stmt.setString(1, infoletID);
           Logger.debug(PFDebugInfo.CLASS_ID, "Query - "+query, null);

           rs = stmt.executeQuery();
           if(rs.next()){
                fillInformation(rs);
            } else {
                Logger.error(PFDebugInfo.CLASS_ID, "Pushinfolet not found - "+infoletID, null);
                throw new Exception("Pushinfolet not found.");
            }
        } catch(SQLException e) {
            Logger.error(PFDebugInfo.CLASS_ID, "DB Access Error - "+query, e);
            throw new Exception("Database Access failed.");
        } finally {
            if(rs != null)
                SQLHelper.closeResultSet(rs);
            if(stmt != null)
                SQLHelper.closeStatement(stmt);
        }

        // Both calls use getInfoletID, so they need fillInformation to have run first; columns
        // come back ordered by COLUMN_SEQUENCE.
        fetchReportsInfo(con);
        fetchColumnsInfo(con, " ORDER BY COLUMN_SEQUENCE ASC");
   }

   void fillInformation(ResultSet rs) throws Exception {
        infoletID = rs.getLong("METRIC_ID");
        name = rs.getString("METRIC_NAME");
        tittle = rs.getString("FORM_NAME");
        description = rs.getString("DESCRIPTION");
        templateName = rs.getString("TEMPLATE_NAME");
        helpFile = rs.getString("HELP_FILE");
        // JDBC getLong gives 0 for a NULL column, so a form without a reassignment target looks up
        // ID 0. The name stays empty unless a metric with that ID exists, and
        // getReassignmentInfolet then shows "N/A".
        reassignInfoletID = rs.getLong("REASSIGNMENT_INFOLET_ID");
        // Reuses the connection behind this result set; getMetricName opens its own statement
        // while this cursor is still open.
        reassignInfoletName = PFDebugInfo.getMetricName(rs.getStatement().getConnection(), ""+reassignInfoletID);

        reassignForm = checkIfValueIsY(rs.getString("USE_FOR_REASSIGNMENT_FLAG"));
        concurrentUpdate = checkIfValueIsY(rs.getString("ALLOW_CONCURRENT_UPDATE_FLAG"));
        eSignRequired = checkIfValueIsY(rs.getString("ELECTRONIC_SIGNATURE_REQUIRED"));

        assignText = rs.getString("ASSIGNMENT_TEXT");
        templateType = rs.getString("TEMPLATE_TYPE");
        dataSetupForm = checkIfValueIsY(rs.getString("DATA_SETUP_FORM"));
        allowSaveOption = checkIfValueIsY(rs.getString("ALLOW_SAVE_OPTION"));
        offlineFlag = checkIfValueIsY(rs.getString("OFFLINE_FLAG"));
        presentationEngine = rs.getString("LABEL");
    }
    
    /**
     * Case- and space-insensitive: " y " gives true, while "N", "Yes" and null give false.
     */
    public static boolean checkIfValueIsY(String val) {
        if(val == null)
            return false;
        else
            return val.trim().equalsIgnoreCase("Y");
    }        
    
    /**
     * order is appended verbatim after the WHERE clause, with null treated as empty. The
     * subselects fill INPUT_METRIC_NAME and DEFAULT_METRIC_NAME from SI_METRICS for each column
     * row.
     */
    void fetchColumnsInfo(Connection con, String order) throws Exception {
        if(order == null)
            order = "";
        String query = "SELECT METRIC_ID, RESULT_COLUMN_NAME, COLUMN_SEQUENCE, " +
                "ORDERING_COLUMN_SEQUENCE, COLUMN_TYPE, USER_COLUMN_NAME, " +
                "EDITABLE, INPUT_METRIC_ID, (SELECT METRIC_NAME FROM SI_METRICS a " +
                "WHERE a.METRIC_ID = INPUT_METRIC_ID) INPUT_METRIC_NAME, DISPLAY_COLUMN_SEQ, " +
                "STORED_COLUMN_SEQ, REQUIRED_FLAG, DEFAULT_FLAG, VALIDATE_FLAG, UPPER_CASE, " +
                "FIELD_TYPE, INPUT_TYPE, INPUT_VALUE, DEFAULT_INPUT_TYPE, DEFAULT_INPUT_VALUE, " +
                "DEFAULT_METRIC_ID, (SELECT METRIC_NAME FROM SI_METRICS b WHERE b.METRIC_ID = " +
                "DEFAULT_METRIC_ID) DEFAULT_METRIC_NAME, DEFAULT_COLUMN_SEQ, SELF_INHERITED, " +
                "WATERMARK, MAX_PRINT_COPIES,  MANIFESTATION, MULTIROW_FLAG, PREPRINT_POSITION, " +
                "DISPLAY_FORMAT, SPELL_CHECK, RICH_TEXT, MULTIROW_NAME FROM SI_METRIC_COLUMNS " +
                "WHERE METRIC_ID = " + getInfoletID() + order;
        Logger.error(PFDebugInfo.CLASS_ID, "Executing query " + query, null);        
        Statement s = null;
        ResultSet rs = null;
        Vector v = new Vector();
        
        try {
            s = con.createStatement();
            rs = s.executeQuery(query);
            while(rs.next()) {
                // Each row becomes one PushInfoletColumn, built from the current cursor position.
                v.add(new PushInfoletColumn(rs));
            }
        } catch(Exception e) {
            Logger.error(PFDebugInfo.CLASS_ID, "Error in fetching columns list: " + query, e);
            // Any failure leaves columns unassigned and surfaces as a generic exception, which
            // also aborts the constructor.
            throw new Exception("Error fetching columns list");
        } finally {
            if (rs != null)
                SQLHelper.closeResultSet(rs);
            if (s != null)
                SQLHelper.closeStatement(s);
        }
        // Group lookups run after the cursor and statement are closed, in two passes: hidden
        // groups for every column, then non-edit groups.
        columns = (PushInfoletColumn[]) v.toArray(new PushInfoletColumn[0]);
        for (int i = 0; i < columns.length; i++) {
            columns[i].setHiddenUserGroups(con);
        }
        for (int i = 0; i < columns.length; i++) {
            columns[i].setNonEditUserGroups(con);
        }
    }
    
    /**
     * Builds a comma-separated list of report names; rows A, B and C give "A, B, C".
     */
    public void fetchReportsInfo(Connection con) throws Exception {
        String query = "SELECT SI_REPORTS.REPORT_NAME FROM SI_METRIC_EMS_REPORTS, " +
                "SI_REPORTS, SI_METRICS WHERE SI_REPORTS.METRIC_ID = SI_METRICS.METRIC_ID " +
                "AND SI_METRIC_EMS_REPORTS.REPORT_ID = SI_REPORTS.REPORT_ID " +
                "AND SI_METRIC_EMS_REPORTS.METRIC_ID = " + getInfoletID();
        
        Statement s = null;
        ResultSet rs = null;
        
        // Reset first so that no rows leave an empty string, which getReports shows as "N/A". The
        // early return below still runs the finally block.
        reports = "";
        try {
            s = con.createStatement();
            
            rs = s.executeQuery(query);
            if(rs.next()) {
                reports = rs.getString(1);
            } else {
                return;
            }
            while(rs.next()) {
                reports += ", " + rs.getString(1);
            }
        } catch(Exception e) {
            Logger.error(PFDebugInfo.CLASS_ID, "Error in fetching the reports List - " + query, e);
            throw new Exception("Error fetching columns list");
        } finally {
            if(rs != null)
                SQLHelper.closeResultSet(rs);
            if(s != null)
                SQLHelper.closeStatement(s);
        }
    }
    
    public long getInfoletID() {
        return infoletID;
    }
    
    public String getColName() {
        return name;
    }
    
    public String getTittle() {
        return tittle;
    }
    
    public String getDescription() {
        return description;
    }
    
    public String getTemplateName() {
        if(templateName == null || templateName.trim().length() == 0)
            return "N/A";
        return templateName;
    }
    
    public String getHelpFile() {
        if(helpFile == null || helpFile.trim().length() == 0)
            return "N/A";
        return helpFile;
    }
    
    public String getReassignmentInfolet() {
        if(reassignInfoletName == null || reassignInfoletName.trim().length() == 0)
            return "N/A";
        return reassignInfoletName;
    }
    
    public boolean isReassignInfolet() {
        return reassignForm;
    }
    
    public boolean isConcurrentUpdateAllowed() {
        return concurrentUpdate;
    }
    
    public boolean isESignRequired() {
        return eSignRequired;
    }
    
    public String getAssignmentText() {
        if(assignText == null || assignText.trim().length() == 0)
            return "N/A";
        return assignText;
    }
    
    /**
     * Only a trimmed value of "2" counts as Dynamic; null or any other value gives Static.
     */
    public String getTemplateType() {
        return (templateType != null && templateType.trim().equals("2"))?"Dynamic":"Static";
    }
    
    public boolean isDataSetupForm() {
        return dataSetupForm;
    }
    
    public boolean getOfflineFlag() {
        return offlineFlag;
    }
    
    public String getFormEngine() {
        return presentationEngine;
    }
    
    public boolean getAllowSaveOption() {
        return allowSaveOption;
    }

    public PushInfoletColumn[] getColumns() {
        return columns;
    }
    
    public String getReports() {
        if(reports == null || reports.trim().length() == 0)
            return "N/A";
        return reports;
    }
    
    private long infoletID = 0;
    private String name = null;
    private String tittle = null;
    private String description = null;
    private String templateName = null;
    private String helpFile = null;
    private long reassignInfoletID = 0;
    private String reassignInfoletName = null;
    private boolean reassignForm = false;
    private boolean concurrentUpdate = false;
    private boolean eSignRequired = false;
    private String assignText = null;
    private String templateType = null;
    private boolean dataSetupForm = false;
    private boolean allowSaveOption = false;
    private boolean offlineFlag = false;
    private String presentationEngine = null;
    
    /**
     * Package-private, unlike the fields above; columns stays null until fetchColumnsInfo
     * completes.
     */
    PushInfoletColumn[] columns = null;
    String reports = null;
}
