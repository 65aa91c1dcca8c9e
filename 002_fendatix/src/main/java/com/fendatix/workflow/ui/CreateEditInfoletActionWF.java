/*
 * Writes infolet push-form actions through the inherited database code. doDBOperationWrite adds
 * the enterprise name and id, the updating user and cleared error keys to the map. Unlike its
 * siblings, it treats a PUSHFORM_ACTION_ID of "-1" as a new record instead of reading x_mode.
 */
package com.fendatix.workflow.ui;

import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;

public class CreateEditInfoletActionWF extends WorkFlowDBIO {
  protected static final String CLASS_ID = "CreateEditInfoletActionWF";
  private static String STORED_PROC_NAME = "si_ems_sv.process_pushform_actions";
  private String param_info_all[][] = {
  { "x_mode",                 "" + Types.VARCHAR, "0", "W" },
  { "PUSHFORM_ACTION_ID",     "" + Types.INTEGER,  "2", "B" },
  { "PUSHFORM_ACTION_TEXT",   "" + Types.VARCHAR, "0", "B" },
  { "PUSHFORM_ACTION_TYPE",   "" + Types.VARCHAR, "0", "B" },
  { "PUSHFORM_RULE_ID",       "" + Types.INTEGER,  "0", "B" },
  { "x_created_by",           "" + Types.INTEGER,  "0", "W" },
  { "x_last_updated_by",      "" + Types.INTEGER,  "0", "W" },
  { "XML",                    "" + Types.VARCHAR, "0", "B" },
  { "COMMENTS",               "" + Types.VARCHAR, "0", "B" },
  { "x_error_code",           "" + Types.INTEGER,  "2", "W" },
  { "x_error_message",        "" + Types.VARCHAR, "2", "W" }
  };

  @Override
  public boolean doDBOperationWrite(HashMap imlData, Connection conn) {

    // ENTERPRISE_NAME and ENTERPRISE_ID are added to the map even though this table does not list
    // them.
    imlData.put("ENTERPRISE_NAME", getEnterpriseName());
    imlData.put("ENTERPRISE_ID", ""+getEnterpriseId());
    imlData.put("x_last_updated_by", "" + getUserId());
    imlData.put("x_error_code",         null);
    imlData.put("x_error_message",      null);

    // PUSHFORM_ACTION_ID must be a String in the map: another type throws ClassCastException and
    // null throws NullPointerException; "-1" marks a record not yet created, so only then is the
    // creator stamped.
    if (((String) imlData.get("PUSHFORM_ACTION_ID")).equalsIgnoreCase("-1")) {
      imlData.put("x_created_by",      ""+getUserId());
    }

    return super.doDBOperationWrite(imlData, conn);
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
