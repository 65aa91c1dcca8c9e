package com.fendatix.workflow.ui;

import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;

/**
 *  Wrap the stored procedure for Processflow Rule
 */
public class ModifyRulesWF extends WorkFlowDBIO
{
  protected static final String CLASS_ID = "ModifyRulesWF";


  ////////////////////////////////////////////////////////////////////////////////
  // Nullify x_error_* output params.
  ////////////////////////////////////////////////////////////////////////////////
  public boolean doDBOperationWrite(HashMap dataItems, Connection connection)
  {
    // Cleared on each write, so no value from an earlier call in the same map remains.
    dataItems.put("x_error_code",   null);
    dataItems.put("x_error_message",null);

    return super.doDBOperationWrite(dataItems,connection);
  }

  ////////////////////////////////////////////////////////////////////////////////
  // Return the stored procedure name.
  ////////////////////////////////////////////////////////////////////////////////
  public String getProcName()
  {
    return STORED_PROC_NAME;
  }

  ////////////////////////////////////////////////////////////////////////////////
  // return the parameter info array.
  ////////////////////////////////////////////////////////////////////////////////
  public String[][] getParamInfoAll()
  {
    return param_info_all;
  }

  ////////////////////////////////////////////////////////////////////////////////
  // Stored procedure writing the Processflow Rule settings
  ////////////////////////////////////////////////////////////////////////////////
  public String STORED_PROC_NAME = "si_ems_sv.process_pf_alert";

  /**
   * Only the mode and ALERT_ID are inputs. Types are java.sql.Types codes (12 VARCHAR, 4 INTEGER),
   * and direction 2 marks the x_error_* outputs.
   */
  public String param_info_all[][] =
         //0: Param Name
         //1: type of param (java.sql.Types value)
         //2: direction of param
         //3: the "desired" operation
  {
     {"x_mode",                       "" + Types.VARCHAR,    "0",  "W"},
     {"ALERT_ID",                     "" + Types.INTEGER,     "0",  "W"},
     {"x_error_code",                 "" + Types.INTEGER,     "2",  "W"},
     {"x_error_message",              "" + Types.VARCHAR,    "2",  "W"}
  };
}
