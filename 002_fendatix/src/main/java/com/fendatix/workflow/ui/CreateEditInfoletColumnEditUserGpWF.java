/*
 * Writes links between an infolet column and a user group through the inherited database code.
 * doDBOperationWrite stamps the updater, clears the error keys, sets CREATED_BY for "INSERT" mode,
 * and delegates. Here STORED_PROC_NAME is an instance field, not static.
 */
package com.fendatix.workflow.ui;

import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;

public class CreateEditInfoletColumnEditUserGpWF extends WorkFlowDBIO {
    protected static final String CLASS_ID = "CreateEditInfoletColumnEditUserGpWF";
    private String STORED_PROC_NAME = "si_ems_sv.process_col_hidden_user_grp";
    /**
     * The last row, USER_GROUP_NAME, has empty type and flag strings, unlike the others, which
     * carry a java.sql.Types code.
     */
    private String param_info_all[][] = {

    { "INFOLET_ID",         "" + Types.INTEGER,     "0",  "B" },
    { "COLUMN_SEQUENCE",    "" + Types.INTEGER,     "0",  "B" },
    { "USER_GROUP_ID",      "" + Types.INTEGER,     "0",  "B" },
    { "CREATED_BY",         "" + Types.INTEGER,     "0",  "B" },
    { "LAST_UPDATED_BY",    "" + Types.INTEGER,     "0",  "B" },
    { "XML",                "" + Types.VARCHAR,    "0",  "B" },
    { "COMMENTS",           "" + Types.VARCHAR,    "0",  "B" },
    { "x_error_code",       "" + Types.INTEGER,     "2",  "W" },
    { "x_error_message",    "" + Types.VARCHAR,    "2",  "W" },
    { "USER_GROUP_NAME",    "",     "",  "R" }
    };
      
    @Override
    public boolean doDBOperationWrite(HashMap cemData, Connection conn) {
        cemData.put( "LAST_UPDATED_BY",  "" + getUserId() );
        cemData.put( "x_error_code",    null);
        cemData.put( "x_error_message", null);
        // A missing x_mode throws NullPointerException; letter case is ignored when matching
        // "INSERT".
        String mode = (String) cemData.get("x_mode");
        if (mode.equalsIgnoreCase("INSERT")) {
            cemData.put("CREATED_BY",   ""+getUserId());
        }
        return super.doDBOperationWrite(cemData, conn);
    }
    
    public String getProcName() {
        return STORED_PROC_NAME;
    }
    
    public String[][] getParamInfoAll() {
        return param_info_all;
    }


}
