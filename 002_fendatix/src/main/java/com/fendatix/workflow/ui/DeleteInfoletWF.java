package com.fendatix.workflow.ui;

import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;

/**
 * Deletes an infolet of a process flow through SI_EMS_SV.delete_process_flow_infolet. x_mode is
 * DELETE when the object is removed, or UPDATE before the delete-then-insert save.
 */
public class DeleteInfoletWF extends WorkFlowDBIO {
  protected static final String CLASS_ID = "DeleteInfoletWF";
  private static String STORED_PROC_NAME = "SI_EMS_SV.delete_process_flow_infolet";

  private String param_info_all[][] = {
    { "x_mode",           "" + Types.VARCHAR, "0", "W" },
    { "METRIC_ID",        "" + Types.INTEGER,  "0", "W" },
    { "x_error_code",     "" + Types.INTEGER,  "2", "W" },
    { "x_error_message",  "" + Types.VARCHAR, "2", "W" },
  };

  @Override
  public boolean doDBOperationWrite(HashMap cmpData, Connection conn) {
    cmpData.put("x_error_code", null);
    cmpData.put("x_error_message", null);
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
