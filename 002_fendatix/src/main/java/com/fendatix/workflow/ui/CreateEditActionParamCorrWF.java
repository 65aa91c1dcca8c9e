/*
 * Describes corrective action parameter rows for the inherited database code, using a six-row
 * parameter table. getProcName returns the fixed STORED_PROC_NAME text. doDBOperationWrite stamps
 * the user id, clears the error keys and delegates, setting CREATED_BY only for "INSERT" mode.
 */
package com.fendatix.workflow.ui;

import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;

public class CreateEditActionParamCorrWF extends WorkFlowDBIO {
  protected static final String CLASS_ID = "CreateEditActionParamCorrWF";
  private static String STORED_PROC_NAME = "currently not used for writing to db";
  /**
   * Name, java.sql.Types code as a string, and two flag columns per row, read by the base class
   * through getParamInfoAll.
   */
  private String param_info_all[][] = {
  { "CORRECTIVE_ACTION_ID",   "" + Types.INTEGER,  "2",  "R" },
  { "SEQUENCE_NUMBER",        "" + Types.INTEGER,  "0",  "R" },
  { "PARAMETER_NAME",         "" + Types.VARCHAR, "0",  "R" },
  { "PARAMETER_TYPE",         "" + Types.INTEGER,  "0",  "R" },
  { "DEFAULT_VALUE",          "" + Types.VARCHAR, "0",  "R" },
  { "PARAMETER_MODE",         "" + Types.INTEGER,  "0",  "R" },

  };

  @Override
  public boolean doDBOperationWrite(HashMap cmpData, Connection conn) {
    cmpData.put( "LAST_UPDATED_BY",   "" + getUserId() );
    cmpData.put( "x_error_code",       null);
    cmpData.put( "x_error_message",    null);
    // x_mode must be in the map as a String; if it is absent, equalsIgnoreCase throws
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
