/*
 * Gives the inherited database writer the stored procedure name and parameter table for action
 * parameter input records. Before delegating, doDBOperationWrite stamps the current user id and
 * clears the error fields. The incoming map must carry an "x_mode" string. When that mode is
 * "INSERT" in any letter case, CREATED_BY is also set.
 */
package com.fendatix.workflow.ui;

import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;

public class CreateEditActionParamCommonWF extends WorkFlowDBIO {
  protected static final String CLASS_ID = "CreateEditActionParamCommonWF";
  private static String STORED_PROC_NAME = "si_ems_sv.process_ems_action_param_input";
  /**
   * Each row holds a parameter name, a java.sql.Types code as a string, and two flag columns; the
   * table reaches the base class through getParamInfoAll.
   */
  private String param_info_all[][] = {

  { "x_mode",                 "" + Types.VARCHAR, "0", "W" },
  { "ACTION_ID",          "" + Types.INTEGER, "0", "B" },
  { "COLUMN_SEQ",       "" + Types.INTEGER, "0", "B" },
  { "PARAMETER_SEQ",       "" + Types.VARCHAR, "0", "B" },

  { "INPUT_METRIC_ID",       "" + Types.INTEGER, "0", "B" },
  { "INPUT_METRIC_COL_SEQ",       "" + Types.INTEGER, "0", "B" },
  { "INPUT_PARAMETER_TYPE",       "" + Types.INTEGER, "0", "B" },
  { "CREATED_BY",           "" + Types.INTEGER, "0", "B" },
  { "LAST_UPDATED_BY",          "" + Types.INTEGER, "0", "B" },
  { "COMMENTS",               "" + Types.VARCHAR, "0", "B" },
  { "XML",                    "" + Types.VARCHAR, "0", "B" },
  { "x_error_code",           "" + Types.INTEGER,  "2", "W" },
  { "x_error_message",        "" + Types.VARCHAR, "2", "W" },
  { "CREATION_DATE",          "" + Types.DATE, "0", "R" },
  { "LAST_UPDATE_DATE",       "" + Types.DATE, "0", "R" }
  };

  @Override
  public boolean doDBOperationWrite(HashMap cmpData, Connection conn) {
    cmpData.put( "LAST_UPDATED_BY",   "" + getUserId() );
    // Clearing the error keys keeps values from an earlier call out of a reused map.
    cmpData.put( "x_error_code",       null);
    cmpData.put( "x_error_message",    null);
    // A missing x_mode gives null here, and the equalsIgnoreCase call then throws
    // NullPointerException.
    String mode = (String) cmpData.get("x_mode");
    if (mode.equalsIgnoreCase("INSERT")) {
      cmpData.put("CREATED_BY",      ""+getUserId());
    }

    return super.doDBOperationWrite(cmpData, conn);
  }


  @Override
  public String getProcName() {
    return STORED_PROC_NAME;
  }

  @Override
  public String[][] getParamInfoAll() {
    return param_info_all;
  }
}
