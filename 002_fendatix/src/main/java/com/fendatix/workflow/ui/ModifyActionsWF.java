/*
 * Describes a write to the stored procedure si_ems_sv.process_pf_action for processflow action
 * settings. getProcName and getParamInfoAll hand the procedure name and the parameter table to
 * WorkFlowDBIO. doDBOperationWrite clears the two error outputs in the caller's map before passing
 * the call to the superclass.
 */
package com.fendatix.workflow.ui;

import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;

/**
 *  Wrap the stored procedure for Processflow Action
 */
public class ModifyActionsWF extends WorkFlowDBIO
{
  protected static final String CLASS_ID = "ModifyActionsWF";


  ////////////////////////////////////////////////////////////////////////////////
  // Nullify x_error_* output params.
  ////////////////////////////////////////////////////////////////////////////////
  public boolean doDBOperationWrite(HashMap dataItems, Connection connection)
  {
    // Puts null under both output keys in the caller's map, so the map carries no earlier values
    // under these keys when the write starts.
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
    // Returns the field itself, not a copy, so a caller that edits the array changes this
    // instance's table.
    return param_info_all;
  }

  ////////////////////////////////////////////////////////////////////////////////
  // Stored procedure writing the Processflow Action settings
  ////////////////////////////////////////////////////////////////////////////////
  public String STORED_PROC_NAME = "si_ems_sv.process_pf_action";

  /**
   * Types are stored as decimal strings of java.sql.Types constants; direction "0" marks the five
   * inputs and "2" marks the two error outputs, and every row asks for "W".
   */
  public String param_info_all[][] =
         //0: Param Name
         //1: type of param (java.sql.Types value)
         //2: direction of param
         //3: the "desired" operation
  {
     {"x_mode",                       "" + Types.VARCHAR,    "0",  "W"},
     {"ACTION_ID",                    "" + Types.INTEGER,     "0",  "W"},
     {"TEMPLATE_NAME",                "" + Types.VARCHAR,    "0",  "W"},
     {"ZAPLET_STYLE",                 "" + Types.VARCHAR,    "0",  "W"},
     {"ZAPLET_INFOLET_ID",            "" + Types.INTEGER,     "0",  "W"},
     {"x_error_code",                 "" + Types.INTEGER,     "2",  "W"},
     {"x_error_message",              "" + Types.VARCHAR,    "2",  "W"}
  };
}
