/*
 * Formats one push form's definition as string-keyed maps for a debug view. A caller builds it and
 * calls init with a connection and form ID, which loads a PushInfolet. It then reads
 * getInfoletInformation for form-level fields, and getColumnCount plus getColumnInformation for
 * each column; all three read the infolet field that init sets. When init fails, the message is
 * kept in error so getInfoletInformation can return it under "erroralert" instead of form fields.
 * The two static lookups resolve a metric or metric-column name by ID and return an empty string
 * when no row matches or the query fails.
 */
package com.fendatix.systemi.client.servlet.helper;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.servant.BaseFormProcessor;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

public class PFDebugInfo {
    /**
     * Tag passed to every Logger call in this class, and reused by PushInfolet for its own log
     * entries.
     */
    static final String CLASS_ID = "PFDebugInfo";
    
    private BaseFormProcessor servant = null;
    private Connection con = null;
    private String infoletID = null;
    /**
     * Null until init succeeds; each instance getter below checks it before reading any form data.
     */
    private PushInfolet infolet = null;
    private String error = null;
    
    public PFDebugInfo(BaseFormProcessor servant) {
        this.servant = servant;
    }

    /**
     * PushInfolet runs all its queries in its constructor, and the field is assigned only if
     * construction succeeds. A failed call therefore leaves any earlier infolet in place. The
     * exception is logged, its message recorded in error, and then rethrown.
     */
    public void init(Connection con, String infoletID) throws Exception {
        try {
            this.infolet = new PushInfolet(con, infoletID);
        } catch (Exception e) {
            Logger.error(CLASS_ID, "Error in fetching PF debug info.", e);
            error = e.getMessage();
            throw e;
        }
    }
    
    /**
     * Builds a new map on every call; each value is a String or null, with boolean properties
     * rendered as "Yes" or "No".
     */
    public HashMap getInfoletInformation() {
        HashMap fields = new HashMap();
        
        // Before a successful init the map holds only "erroralert", which is null if init was
        // never called.
        if(infolet == null) {
            fields.put("erroralert", error);
            return fields;
        }
        
        fields.put("formname", infolet.getTittle());
        fields.put("helpfile", infolet.getHelpFile());
        fields.put("assigntext", infolet.getAssignmentText());
        fields.put("reasignmentform", (infolet.isReassignInfolet())?"Yes":"No");
        fields.put("concurrent", (infolet.isConcurrentUpdateAllowed())?"Yes":"No");
        fields.put("datasetupform", (infolet.isDataSetupForm())?"Yes":"No");
        fields.put("offline", (infolet.getOfflineFlag())?"Yes":"No");
        fields.put("presentationengine", infolet.getFormEngine());
        fields.put("enablesavebuttons", (infolet.getAllowSaveOption())?"Yes":"No");
        fields.put("description", infolet.getDescription());
        fields.put("templatename", infolet.getTemplateName());
        fields.put("reassigninfoletname", infolet.getReassignmentInfolet());
        fields.put("templatetype", infolet.getTemplateType());
        // Read from the controller's private properties rather than from the form, so it is the
        // same for every form.
        fields.put("customtemplateroot", Controller.getThis().getPrivateProperties().getProperty("CUSTOM_TEMPLATEROOT"));
        fields.put("esignature", infolet.isESignRequired()?"Yes":"No");
        fields.put("reports", infolet.getReports());
        return fields;
    }

    /**
     * Throws rather than returning 0 when no form is loaded or its column array is null; an empty
     * array gives 0.
     */
    public int getColumnCount() throws Exception {
        if(infolet == null)
            throw new Exception("PushForm Not found");
        if(infolet.getColumns() == null)
            throw new Exception("No columns found");
            
        return infolet.getColumns().length;
    }
    
    /**
     * Valid indexes run from 0 to getColumnCount() - 1. With 3 columns, index 3 fails with "Column
     * Not found" and -1 fails with "Invalid parameter".
     */
    public HashMap getColumnInformation(int index) throws Exception {
        if(infolet == null)
            throw new Exception("PushForm Not found");
        if(infolet.getColumns() == null)
            throw new Exception("No columns found");
        if(index < 0)
            throw new Exception("Invalid parameter");
        if(index >= infolet.getColumns().length)
            throw new Exception("Column Not found");

        HashMap fields = new HashMap();
        PushInfoletColumn col = infolet.getColumns()[index];
        
        fields.put("seq", "" + col.getOrderSeq());
        fields.put("colseq", "" + col.getColSeq());
        fields.put("colname", col.getColName());
        fields.put("coltype", col.getTypeString());
        fields.put("collabel", col.getColLabel());
        fields.put("fieldtype", col.getFieldTypeString());
        fields.put("caps", col.isCaps()?"Yes":"No");
        fields.put("editable", col.isEditable()?"Yes":"No");
        fields.put("required", col.isRequired()?"Yes":"No");
        fields.put("validate", col.isValidate()?"Yes":"No");
        fields.put("inherit", col.isSelfInherited()?"Yes":"No");
        // Stored as isMultirow returns it, without the Yes/No mapping applied to the other flags.
        fields.put("multirow", col.isMultirow());
        fields.put("spellcheck", col.getSpellCheck()?"Yes":"No");
        fields.put("richtext", col.getRichText()?"Yes":"No");
        fields.put("inputtype", col.getInputTypeString());
        fields.put("inputvalue", col.getInputValue());
        // Without an input metric, both combined keys are empty and the six detail keys are left
        // out, so readers must allow for absent keys. With metric ORDERS and display column NAME,
        // displaycolumn becomes "ORDERS.NAME".
        if(col.getInputMetricName() == null) {
            fields.put("displaycolumn", "");
            fields.put("storedcolumn", "");
        } else {
            fields.put("displaycolumn", col.getInputMetricName() + "." + col.getDisplayColName());
            fields.put("storedcolumn", col.getInputMetricName() + "." + col.getStoredColName());
            fields.put("inputmetricname", col.getInputMetricName());
            fields.put("inputmetricid", "" + col.getInputMetricID());
            fields.put("displaycolumnname", col.getDisplayColName());
            fields.put("displaycolumnseq", "" + col.getDisplayColSeq());
            fields.put("storedcolumnname", col.getStoredColName());
            fields.put("storedcolumnseq", "" + col.getStoredColSeq());
        }
        fields.put("inputvalue", col.getInputValue());
        fields.put("defaultinputtype", col.getDefaultInputTypeString());
        fields.put("defaultinputvalue", col.getDefaultInputValue());
        // Same pattern for the default-value source: without a default metric only
        // defaultinputcolumn is set, and it is set to an empty string.
        if(col.getDefaltInputMetricName() == null) {
            fields.put("defaultinputcolumn", "");
        } else {
            fields.put("defaultinputcolumn", col.getDefaltInputMetricName() + "." + col.getDefaultInputColName());
            fields.put("defaultmetricname", col.getDefaltInputMetricName());
            fields.put("defaultmetricid", "" + col.getDefaltInputMetricId());
            fields.put("defaultcolumnname", col.getDefaultInputColName());
            fields.put("defaultcolumnseq", "" + col.getDefaultInputColSeq());
        }
        fields.put("watermark", col.waterMark()?"Yes":"No");
        fields.put("maxprints", "" + col.getMaxPrintCopies());
        fields.put("preprintpos", "" + col.getPrePrintPosition());
        fields.put("manifestation", "" + col.getManifestation());
        fields.put("format", col.getDisplayFormat());
        fields.put("hiddengroups", col.getHiddenUserGroups());
        fields.put("noneditgroups", col.getNonEditUserGroups());        
        return fields;
    }
    
    /**
     * Static so PushInfolet can resolve names without an instance. Returns the first matching
     * METRIC_NAME, or an empty string when nothing matches. It also returns an empty string when
     * the query throws, since the exception is only logged. A NULL column value yields null.
     */
    public static String getMetricName(Connection con, String metricID) {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String name = "";
        String query = "SELECT METRIC_NAME FROM SI_METRICS"
            + " WHERE METRIC_ID = ?";
        try {
            stmt = con.prepareStatement(query);
            stmt.setString(1, metricID);
            rs = stmt.executeQuery();
            
            if(rs.next()) {
                name = rs.getString("METRIC_NAME");
            }
        } catch(Exception e) {
            Logger.error(CLASS_ID, "Error in getting Metric name: " + query, e);
        } finally {
            if (rs != null)
                SQLHelper.closeResultSet(rs);
            if (stmt != null)
                SQLHelper.closeStatement(stmt);
        }
        return name;
    }
    
    /**
     * Same contract as getMetricName, but for one column of a metric, keyed by metric ID and
     * column sequence; both are bound as strings.
     */
    public static String getMetricColumnName(Connection con, String metricID, String colSeq) {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String name = "";
        String query = "SELECT USER_COLUMN_NAME FROM SI_METRIC_COLUMNS"
            + " WHERE METRIC_ID = ? "
            + "AND COLUMN_SEQUENCE = ?";
        
        try {
            stmt = con.prepareStatement(query);
            stmt.setString(1, metricID);
            stmt.setString(2, colSeq);
            rs = stmt.executeQuery();
            
            if(rs.next()) {
                name = rs.getString("USER_COLUMN_NAME");
            }
        } catch(Exception e) {
            Logger.error(CLASS_ID, "Error in getting Metric name: " + query, e);
        } finally {
            if(rs != null)
                SQLHelper.closeResultSet(rs);
            if(stmt != null)
                SQLHelper.closeStatement(stmt);
        }
        return name;
    }
}
