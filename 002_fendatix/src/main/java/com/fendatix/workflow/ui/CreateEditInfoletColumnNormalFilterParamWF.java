/*
 * Fills in audit and error keys in a caller's parameter map and passes it to the inherited
 * doDBOperationWrite, which works against the stored procedure named by getProcName.
 * getParamInfoAll gives the base class the table of parameters that goes with that procedure.
 * Within a call, the user ids are set first and the map is delegated last.
 */
package com.fendatix.workflow.ui;

import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;

public class CreateEditInfoletColumnNormalFilterParamWF extends WorkFlowDBIO 
{

    private static String STORED_PROC_NAME = "si_ems_sv.process_input_fp";

    /**
     * One row per procedure parameter: name, JDBC type code turned into a decimal string by the ""
     * + concatenation (Types.INTEGER is stored as "4"), then two flag strings. Here only x_mode
     * and the two error rows carry "W", and only the error rows carry "2".
     */
    private String[][] param_info_all = {
	    {"x_mode", "" + Types.VARCHAR, "0", "W"},
	    {"METRIC_ID", "" + Types.INTEGER, "0", "B"},
	    {"COLUMN_SEQ", "" + Types.INTEGER, "0", "B"},
	    {"FILTER_ID", "" + Types.INTEGER, "0", "B"},
	    {"PARAMETER_SEQ", "" + Types.INTEGER, "0", "B"},
	    {"INPUT_METRIC_ID", "" + Types.INTEGER, "0", "B"},
	    {"INPUT_COLUMN_SEQ", "" + Types.INTEGER, "0", "B"},
	    {"INPUT_VALUE", "" + Types.VARCHAR, "0", "B"},
	    {"CREATED_BY", "" + Types.INTEGER, "0", "B"},
	    {"LAST_UPDATED_BY", "" + Types.INTEGER, "0", "B"},
	    {"XML", "" + Types.VARCHAR, "0", "B"},
	    {"COMMENTS", "" + Types.VARCHAR, "0", "B"},
	    {"x_error_code", "" + Types.INTEGER, "2", "W"},
	    {"x_error_message", "" + Types.VARCHAR, "2", "W"}

    };
    protected static final String CLASS_ID = "CreateEditInfoletColumnNormalFilterParamWF";


    /**
     * {@inheritDoc}
     */
    public boolean doDBOperationWrite(HashMap wfParams, Connection con)
    {

	// LAST_UPDATED_BY is overwritten with the session user on every write, whatever the caller put
	// there.
	wfParams.put("LAST_UPDATED_BY", "" + getUserId());
	// Putting null replaces any value these keys held from an earlier use of the same map.
	wfParams.put("x_error_code", null);
	wfParams.put("x_error_message", null);

	String mode = (String) wfParams.get("x_mode");
	// x_mode must be present, because a null value throws NullPointerException here before any
	// database work. The match ignores case, so "insert" also counts as an insert.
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
