package com.fendatix.workflow.ui;

import java.sql.Connection;
import java.util.HashMap;

public class CreateEditActionParamCommonWF extends WorkFlowDBIO {
  protected static final String CLASS_ID = "CreateEditActionParamCommonWF";
  private static String STORED_PROC_NAME = "si_ems_sv.process_ems_action_param_input";
  /**
   * Entry names are the keys that doDBOperationWrite puts into cmpData. Renaming an entry breaks
   * that match.
   */
  private String param_info_all[][] = {

  { "x_mode",                 "12", "0", "W" },
  { "ACTION_ID",          "4", "0", "B" },
  { "COLUMN_SEQ",       "4", "0", "B" },
  { "PARAMETER_SEQ",       "12", "0", "B" },

  { "INPUT_METRIC_ID",       "4", "0", "B" },
  { "INPUT_METRIC_COL_SEQ",       "4", "0", "B" },
  { "INPUT_PARAMETER_TYPE",       "4", "0", "B" },
  { "CREATED_BY",           "4", "0", "B" },
  { "LAST_UPDATED_BY",          "4", "0", "B" },
  { "COMMENTS",               "12", "0", "B" },
  { "XML",                    "12", "0", "B" },
  { "x_error_code",           "4",  "2", "W" },
  { "x_error_message",        "12", "2", "W" },
  { "CREATION_DATE",          "91", "0", "R" },
  { "LAST_UPDATE_DATE",       "91", "0", "R" }
  };

  @Override
  public boolean doDBOperationWrite(HashMap cmpData, Connection conn) {
    // The current user id is stamped, as a string, on every write, whatever the mode.
    cmpData.put( "LAST_UPDATED_BY",   "" + getUserId() );
    // Both error keys are reset to null, so no earlier value is passed along.
    cmpData.put( "x_error_code",       null);
    cmpData.put( "x_error_message",    null);
    // x_mode must be present in cmpData, or this throws a NullPointerException. The match ignores
    // case.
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
