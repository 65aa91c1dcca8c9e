/*
 * Writes the placement and presentation of one form layout element through the inherited database
 * code. The parameters include label, type, starting row and column, spans and a property string.
 * doDBOperationWrite stamps x_last_updated_by and nulls the error and last update date keys. In
 * "INSERT" mode it also stamps the creator and a null creation date, and it then passes the map to
 * the superclass.
 */
package com.fendatix.workflow.ui;

import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;

public class CreateEditFormLayoutDetailsWF extends WorkFlowDBIO {

    protected static final String CLASS_ID = "CreateEditFormLayoutDetailsWF";

    private static String STORED_PROC_NAME = "SI_EMS_SV.process_form_layout_details";

    /**
     * INIT_ROW, INIT_COLUMN, ROW_SPAN and COLUMN_SPAN are integers; each row is a name, a
     * java.sql.Types code as a string, and two flag columns.
     */
    private String       param_info_all[][] = {

      { "x_mode",                   "" + Types.VARCHAR, "0", "W" },
      { "METRIC_ID",                "" + Types.INTEGER,  "0", "B" },
      { "PRESENTATION_LABEL",       "" + Types.VARCHAR, "0", "B" },
      { "PRESENTATION_TYPE",        "" + Types.VARCHAR, "0", "B" },
      { "INIT_ROW",                 "" + Types.INTEGER,  "0", "B" },
      { "INIT_COLUMN",              "" + Types.INTEGER,  "0", "B" },
      { "ROW_SPAN",                 "" + Types.INTEGER,  "0", "B" },
      { "COLUMN_SPAN",              "" + Types.INTEGER,  "0", "B" },
      { "PROPERTY",                 "" + Types.VARCHAR, "0", "B" },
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
        // The null date keys are set whatever the mode; they do not appear in the table.
        cmpData.put("x_last_update_date", null);
        String mode = (String)cmpData.get("x_mode");
        // Mode matching ignores letter case, and a missing x_mode throws NullPointerException.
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
