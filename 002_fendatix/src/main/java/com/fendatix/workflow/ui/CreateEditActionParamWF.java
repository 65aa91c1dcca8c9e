/*
 * Feeds the inherited database writer the procedure name and parameter table for inserting or
 * updating action parameters. doDBOperationWrite first puts the current user id under
 * LAST_UPDATED_BY and nulls under both error keys in the caller's map. It adds CREATED_BY only
 * when x_mode is "INSERT", then hands the same map to the superclass. The caller must supply
 * x_mode, which this table does not list.
 */
package com.fendatix.workflow.ui;

import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;

public class CreateEditActionParamWF extends WorkFlowDBIO {
  protected static final String CLASS_ID = "CreateEditActionParamWF";
  private static String STORED_PROC_NAME = "si_ems_sv.insert_action_parameter";
  /**
   * Rows give a parameter name, a java.sql.Types code as a string, and two flag columns; the base
   * class obtains the table through getParamInfoAll.
   */
  private String param_info_all[][] = {

  { "ACTION_ID",              "" + Types.INTEGER,  "0",  "B" },
  { "START_DATE",             "" + Types.DATE, "0",  "B" },
  { "END_DATE",               "" + Types.DATE, "0",  "B" },
  { "CREATED_BY",             "" + Types.INTEGER,  "0",  "B" },
  { "LAST_UPDATED_BY",        "" + Types.INTEGER,  "0",  "B" },
  { "COMMENTS",               "" + Types.VARCHAR, "0",  "B" },
  { "XML",                    "" + Types.VARCHAR, "0",  "B" },
  { "SEQUENCE_NUMBER",        "" + Types.INTEGER,  "0",  "B" },
  { "PARAMETER_NAME",         "" + Types.VARCHAR, "0",  "B" },
  { "PARAMETER_TYPE",         "" + Types.INTEGER,  "0",  "B" },
  { "DEFAULT_VALUE",          "" + Types.VARCHAR, "0",  "B" },
  { "PARAMETER_MODE",         "" + Types.INTEGER,  "0",  "B" },
  { "INCREMENTAL_KEY",        "" + Types.VARCHAR, "0",  "B" },
  { "SOURCE_METRIC_ID",       "" + Types.INTEGER,  "0",  "B" },
  { "SOURCE_METRIC_SEQ",      "" + Types.INTEGER,  "0",  "B" },
  { "ITERATION_FLAG",         "" + Types.VARCHAR, "0",  "B" },
  { "x_error_code",           "" + Types.INTEGER,  "2",  "W" },
  { "x_error_message",        "" + Types.VARCHAR, "2",  "W" },
  { "CREATION_DATE",          "" + Types.DATE, "0",  "R" },
  { "LAST_UPDATE_DATE",       "" + Types.DATE, "0",  "R" }
  };

  @Override
  public boolean doDBOperationWrite(HashMap cmpData, Connection conn) {
    // The user id is converted to a string because the map carries its values as strings, as the
    // casts on x_mode show.
    cmpData.put( "LAST_UPDATED_BY",   "" + getUserId() );
    cmpData.put( "x_error_code",       null);
    cmpData.put( "x_error_message",    null);
    // equalsIgnoreCase makes "insert" and "Insert" count too; any other mode leaves CREATED_BY as
    // the caller set it.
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
