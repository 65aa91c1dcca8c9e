/*
 * Writes form layout row settings, a row number and its height for a metric, through the inherited
 * database code. doDBOperationWrite stamps the user under x_last_updated_by and clears the error
 * and last update date keys. For "INSERT" it also sets x_created_by and a null x_creation_date
 * before delegating.
 */
package com.fendatix.workflow.ui;

import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;

public class CreateEditFormLayoutRowsWF extends WorkFlowDBIO {

    protected static final String CLASS_ID = "CreateEditFormLayoutRowsWF";

    private static String STORED_PROC_NAME = "SI_EMS_SV.process_form_layout_rows";

    /**
     * Each row is a parameter name, a java.sql.Types code as a string, and two flag columns; the
     * base class obtains it through getParamInfoAll.
     */
    private String       param_info_all[][] = {

      { "x_mode",                   "" + Types.VARCHAR, "0", "W" },
      { "METRIC_ID",                "" + Types.INTEGER,  "0", "B" },
      { "ROW_NUMBER",               "" + Types.INTEGER,  "0", "B" },
      { "ROW_HEIGHT",               "" + Types.INTEGER,  "0", "B" },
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
        cmpData.put("x_last_update_date", null);
        // The cast assumes x_mode is a String; if it is absent, the call below throws
        // NullPointerException.
        String mode = (String)cmpData.get("x_mode");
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
