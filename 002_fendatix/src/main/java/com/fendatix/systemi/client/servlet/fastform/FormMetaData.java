/*
 * Holds one form's definition read from a single database row: the constructor copies positional
 * columns into fields, turning "Y" flag columns into booleans, and the getters expose them
 * read-only.
 */
package com.fendatix.systemi.client.servlet.fastform;

import java.sql.ResultSet;
import java.sql.SQLException;

public class FormMetaData {
    private String name;

    private String label;

    private String template;

    private String helpFile;

    private int enterpriseId;
    
    private boolean dataSetupForm;
    
    private int templateType;
    
    private boolean signatureRequired;
    
    private boolean allowConcurrentUpdate;
    
    private boolean allowSave;

    /**
     * Columns are read by position, so the query feeding this row must keep this order; column 3
     * is not read. Any flag value other than exactly "Y", including null or "y", becomes false.
     */
    public FormMetaData(ResultSet rs) throws SQLException {
        name = rs.getString(1);
        label = rs.getString(2);
        template = rs.getString(4);
        helpFile = rs.getString(5);
        enterpriseId = rs.getInt(6);
        dataSetupForm = "Y".equals(rs.getString(7));
        templateType = rs.getInt(8);
        signatureRequired = "Y".equals(rs.getString(9));
        allowConcurrentUpdate = "Y".equals(rs.getString(10));
        allowSave = "Y".equals(rs.getString(11));

    }
    
    public boolean isAllowConcurrentUpdate() {
        return allowConcurrentUpdate;
    }

    public boolean isAllowSave() {
        return allowSave;
    }
    
    public boolean isDataSetupForm() {
        return dataSetupForm;
    }

    public int getEnterpriseId() {
        return enterpriseId;
    }

    public String getHelpFile() {
        return helpFile;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }
    
    public boolean isSignatureRequired() {
        return signatureRequired;
    }
    
    public String getTemplate() {
        // Falls back to the generic template when none is stored, e.g. null or "" yields
        // "genericform.vm", so callers always get a template name.
        if (template == null || template.length() == 0) {
            return "genericform.vm";
        }
        return template;
    }

    public int getTemplateType() {
        return templateType;
    }

}
