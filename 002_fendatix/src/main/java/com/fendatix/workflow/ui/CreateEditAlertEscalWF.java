/*
 * Runs the escalation alert procedure with an alert id and two error fields. Unlike the other
 * writers here, it stamps no user id and reads no mode. Its overrides of doAfterCommit and
 * sendevent return true at once, so they do no work.
 */
package com.fendatix.workflow.ui;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;

public class CreateEditAlertEscalWF extends WorkFlowDBIO {
  protected static final String CLASS_ID = "CreateEditAlertEscalWF";
  private static String STORED_PROC_NAME = "si_ems_sv.process_escalation_alert";
  private String param_info_all[][] = {

  { "ALERT_ID",   "" + Types.INTEGER,  "0",  "W" },
  { "x_error_code",           "" + Types.INTEGER,  "2",  "W" },
  { "x_error_message",        "" + Types.VARCHAR, "2",  "W" },
  };

  @Override
  public boolean doDBOperationWrite(HashMap cmpData, Connection conn) {
    // Only the error keys are reset before the superclass write.
    cmpData.put( "x_error_code",       null);
    cmpData.put( "x_error_message",    null);
    return super.doDBOperationWrite(cmpData, conn);
  }


  @Override
  public boolean doAfterCommit(HashMap cmpData) throws SQLException,Exception{
    return true;
  }

    

  @Override
  public boolean sendevent(HashMap cmpData) throws Exception{
    return true;  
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
