/*
 * Writes an infolet column's default filter, with its name, description and expression, through
 * the inherited database code. doDBOperationWrite overwrites LAST_UPDATED_BY with the current user
 * and clears both error keys. It sets CREATED_BY only when x_mode is "INSERT", then passes the map
 * to the superclass.
 */
package com.fendatix.workflow.ui;

import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;

public class CreateEditInfoletColumnDefaultFilterWF extends WorkFlowDBIO {
  protected static final String CLASS_ID = "CreateEditInfoletColumnDefaultFilterWF";
  private static String STORED_PROC_NAME = "si_ems_sv.process_default_filter";
  /**
   * Each row is a parameter name, a java.sql.Types code as a string, and two flag columns,
   * returned through getParamInfoAll.
   */
  private String param_info_all[][] = {

  { "x_mode",                 "" + Types.VARCHAR, "0", "W" },
  { "METRIC_ID",            "" + Types.INTEGER, "0", "B" },
  { "COLUMN_SEQ",           "" + Types.INTEGER, "0", "B" },
  { "FILTER_ID",            "" + Types.INTEGER, "0", "B" },
  { "FILTER_NAME",          "" + Types.VARCHAR, "0", "B" },
  { "DESCRIPTION",          "" + Types.VARCHAR, "0", "B" },
  { "EXPRESSION",           "" + Types.VARCHAR, "0", "B" },
  { "CREATED_BY",           "" + Types.INTEGER, "0", "B" },
  { "LAST_UPDATED_BY",          "" + Types.INTEGER, "0", "B" },
  { "XML",                    "" + Types.VARCHAR, "0", "B" },
  { "COMMENTS",               "" + Types.VARCHAR, "0", "B" },
  { "x_error_code",           "" + Types.INTEGER,  "2", "W" },
  { "x_error_message",        "" + Types.VARCHAR, "2", "W" }
  };

  @Override
  public boolean doDBOperationWrite(HashMap cmpData, Connection conn) {
    cmpData.put( "LAST_UPDATED_BY",   "" + getUserId() );
    cmpData.put( "x_error_code",       null);
    cmpData.put( "x_error_message",    null);
    // x_mode must be present as a String, or the next call throws NullPointerException.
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
