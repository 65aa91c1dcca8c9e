package com.fendatix.workflow.ui;

import java.sql.Connection;
import java.util.HashMap;

public class CreateEditAssociateInfoletParamWF extends WorkFlowDBIO {
  protected static final String CLASS_ID = "CreateEditAssociateInfoletParamWF";
  private static String STORED_PROC_NAME = "si_ems_sv.insert_assoc_infolet_parameter";
  /**
   * This is the same list as CreateEditActionParamWF plus METRIC_ID. x_mode is not listed, but
   * doDBOperationWrite still reads it.
   */
  private String param_info_all[][] = {

  { "METRIC_ID",              "4",  "0",  "B" },
  { "ACTION_ID",              "4",  "0",  "B" },
  { "START_DATE",             "91", "0",  "B" },
  { "END_DATE",               "91", "0",  "B" },
  { "CREATED_BY",             "4",  "0",  "B" },
  { "LAST_UPDATED_BY",        "4",  "0",  "B" },
  { "COMMENTS",               "12", "0",  "B" },
  { "XML",                    "12", "0",  "B" },
  { "SEQUENCE_NUMBER",        "4",  "0",  "B" },
  { "PARAMETER_NAME",         "12", "0",  "B" },
  { "PARAMETER_TYPE",         "4",  "0",  "B" },
  { "DEFAULT_VALUE",          "12", "0",  "B" },
  { "PARAMETER_MODE",         "4",  "0",  "B" },
  { "INCREMENTAL_KEY",        "12", "0",  "B" },
  { "SOURCE_METRIC_ID",       "4",  "0",  "B" },
  { "SOURCE_METRIC_SEQ",      "4",  "0",  "B" },
  { "ITERATION_FLAG",         "12", "0",  "B" },
  { "x_error_code",           "4",  "2",  "W" },
  { "x_error_message",        "12", "2",  "W" },
  { "CREATION_DATE",          "91", "0",  "R" },
  { "LAST_UPDATE_DATE",       "91", "0",  "R" }
  };

  @Override
  public boolean doDBOperationWrite(HashMap cmpData, Connection conn) {
    // LAST_UPDATED_BY always takes the current user id.
    cmpData.put( "LAST_UPDATED_BY",   "" + getUserId() );
    // The error outputs are reset to null before every call.
    cmpData.put( "x_error_code",       null);
    cmpData.put( "x_error_message",    null);
    // x_mode must be set by the caller. A null value throws a NullPointerException, and the
    // comparison ignores case.
    String mode = (String) cmpData.get("x_mode");
    // CREATED_BY is filled only when inserting.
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
