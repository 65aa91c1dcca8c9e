/*
 * Writes the parameters of an infolet column's default filter through the inherited database code.
 * Each call sends a metric, column and filter id, a parameter sequence and the input metric,
 * column and value. doDBOperationWrite stamps the updater, clears the error keys, and stamps
 * CREATED_BY only for "INSERT" mode before delegating. x_mode must be in the map.
 */
package com.fendatix.workflow.ui;

import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;

public class CreateEditInfoletColumnDefaultFilterParamWF extends WorkFlowDBIO {
  protected static final String CLASS_ID = "CreateEditInfoletColumnDefaultFilterParamWF";
  private static String STORED_PROC_NAME = "si_ems_sv.process_default_fp";
  /**
   * Rows hold a parameter name, a java.sql.Types code as a string, and two flag columns; FILTER_ID
   * ties each parameter to its default filter.
   */
  private String param_info_all[][] = {

  { "x_mode",                 "" + Types.VARCHAR, "0", "W" },
  { "METRIC_ID",            "" + Types.INTEGER, "0", "B" },
  { "COLUMN_SEQ",           "" + Types.INTEGER, "0", "B" },
  { "FILTER_ID",        "" + Types.INTEGER, "0", "B" }, 
  { "PARAMETER_SEQ",        "" + Types.INTEGER, "0", "B" },
  { "INPUT_METRIC_ID",      "" + Types.INTEGER, "0", "B" },
  { "INPUT_COLUMN_SEQ",         "" + Types.INTEGER, "0", "B" },
  { "INPUT_VALUE",          "" + Types.VARCHAR, "0", "B" },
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
    // equalsIgnoreCase accepts any letter case; a missing x_mode throws NullPointerException.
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
