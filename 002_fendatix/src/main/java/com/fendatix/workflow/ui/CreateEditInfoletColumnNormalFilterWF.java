/*
 * Prepares a parameter map for the filter procedure si_ems_sv.process_input_filter and delegates
 * the write to the inherited doDBOperationWrite. The procedure name and the parameter table reach
 * the base class through the two overridden getters. doDBOperationWrite only adjusts map entries,
 * and the map it passes on is the caller's own object.
 */
package com.fendatix.workflow.ui;

import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;

public class CreateEditInfoletColumnNormalFilterWF extends WorkFlowDBIO 
{

    private static String STORED_PROC_NAME = "si_ems_sv.process_input_filter";

    /**
     * Rows are name, type code as a decimal string and two flags. FILTER_NAME, DESCRIPTION and
     * EXPRESSION are VARCHAR, and the ids and sequences are INTEGER.
     */
    private String[][] param_info_all = {
	    {"x_mode", "" + Types.VARCHAR, "0", "W"},
	    {"METRIC_ID", "" + Types.INTEGER, "0", "B"},
	    {"COLUMN_SEQ", "" + Types.INTEGER, "0", "B"},
	    {"FILTER_ID", "" + Types.INTEGER, "0", "B"},
	    {"FILTER_NAME", "" + Types.VARCHAR, "0", "B"},
	    {"DESCRIPTION", "" + Types.VARCHAR, "0", "B"},
	    {"EXPRESSION", "" + Types.VARCHAR, "0", "B"},
	    {"CREATED_BY", "" + Types.INTEGER, "0", "B"},
	    {"LAST_UPDATED_BY", "" + Types.INTEGER, "0", "B"},
	    {"XML", "" + Types.VARCHAR, "0", "B"},
	    {"COMMENTS", "" + Types.VARCHAR, "0", "B"},
	    {"x_error_code", "" + Types.INTEGER, "2", "W"},
	    {"x_error_message", "" + Types.VARCHAR, "2", "W"}

    };
    protected static final String CLASS_ID = "CreateEditInfoletColumnNormalFilterWF";


    /**
     * {@inheritDoc}
     */
    public boolean doDBOperationWrite(HashMap wfParams, Connection con)
    {

	wfParams.put("LAST_UPDATED_BY", "" + getUserId());
	// Error keys are reset to null so that no value from an earlier call survives in the map.
	wfParams.put("x_error_code", null);
	wfParams.put("x_error_message", null);

	String mode = (String) wfParams.get("x_mode");
	// A missing x_mode throws NullPointerException. CREATED_BY is set only when the mode equals
	// "INSERT", ignoring case, so updates leave it as the map already holds it.
	if(mode.equalsIgnoreCase("INSERT"))
	{
	    wfParams.put("CREATED_BY", "" + getUserId());
	}
	
        
	return super.doDBOperationWrite(wfParams, con);
    }


    /** {@inheritDoc} */
    @Override
    public String getProcName()
    {
	return STORED_PROC_NAME;
    }


    /** {@inheritDoc} */
    @Override
    public String[][] getParamInfoAll()
    {
	return param_info_all;
    }


}
