/*
 * Writes form layout column settings through the inherited database code, using a procedure name
 * and parameter table. The audit keys here carry an x_ prefix. doDBOperationWrite sets
 * x_last_updated_by and nulls the error and date keys. In "INSERT" mode it also sets x_created_by
 * and x_creation_date, and it then delegates.
 */
package com.fendatix.workflow.ui;

import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;

public class CreateEditFormLayoutColumnsWF extends WorkFlowDBIO {

    protected static final String CLASS_ID = "CreateEditFormLayoutColumnsWF";

    private static String STORED_PROC_NAME = "SI_EMS_SV.process_form_layout_columns";

    /**
     * Rows give the parameter name, a java.sql.Types code as a string, and two flag columns.
     */
    private String       param_info_all[][] = {

      { "x_mode",                   "" + Types.VARCHAR, "0", "W" },
      { "METRIC_ID",                "" + Types.INTEGER,  "0", "B" },
      { "COLUMN_NUMBER",            "" + Types.INTEGER,  "0", "B" },
      { "COLUMN_WIDTH",             "" + Types.INTEGER,  "0", "B" },
      { "x_created_by",             "" + Types.INTEGER,  "0", "W" },
      { "x_last_updated_by",        "" + Types.INTEGER,  "0", "W" },
      { "XML",                      "" + Types.VARCHAR, "0", "B" },
      { "COMMENTS",                 "" + Types.VARCHAR, "0", "B" },
      { "x_error_code",             "" + Types.INTEGER,  "2", "W" },
      { "x_error_message",          "" + Types.VARCHAR, "2", "W" }
      
    };
    
    public boolean doDBOperationWrite(HashMap cmpData, Connection conn){
        cmpData.put("x_last_updated_by", "" + getUserId());
        cmpData.put("x_error_code", null);
        cmpData.put("x_error_message", null);
        // Puts null under x_last_update_date, a key that the table does not list.
        cmpData.put("x_last_update_date", null);
        String mode = (String)cmpData.get("x_mode");
        // Any mode other than "INSERT" in some letter case leaves the creator keys as the caller
        // set them; x_mode must be present.
        if (mode.equalsIgnoreCase("INSERT"))
        {
            cmpData.put("x_created_by", "" + getUserId());
            cmpData.put("x_creation_date", null);
        }
        return super.doDBOperationWrite(cmpData, conn);
    }

    public String getProcName(){
        return STORED_PROC_NAME;
    }

    public String[][] getParamInfoAll(){
        return param_info_all;
    }


}
