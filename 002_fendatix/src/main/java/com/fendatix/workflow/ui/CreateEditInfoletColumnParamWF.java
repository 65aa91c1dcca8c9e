/*
 * Stamps the user ids into a map of parameter-input settings and hands it to the inherited
 * doDBOperationWrite for si_ems_sv.process_ems_met_param_inputs. getProcName and getParamInfoAll
 * supply the procedure and its parameter table to the base class. The map is changed in place and
 * then passed along, so the caller sees the added keys after the call.
 */
package com.fendatix.workflow.ui;

import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;

public class CreateEditInfoletColumnParamWF extends WorkFlowDBIO 
{

    private static String STORED_PROC_NAME = "si_ems_sv.process_ems_met_param_inputs";

    /**
     * Besides the "B" input rows and the "W" mode and error rows, two DATE rows, CREATION_DATE and
     * LAST_UPDATE_DATE, carry the flag "R" and "0".
     */
    private String[][] param_info_all = {
	    {"x_mode", "" + Types.VARCHAR, "0", "W"},
	    {"METRIC_ID", "" + Types.INTEGER, "0", "B"},
	    {"COLUMN_SEQ", "" + Types.INTEGER, "0", "B"},
	    {"PARAMETER_SEQ", "" + Types.VARCHAR, "0", "B"},
	    {"INPUT_METRIC_ID", "" + Types.INTEGER, "0", "B"},
	    {"INPUT_METRIC_COL_SEQ", "" + Types.INTEGER, "0", "B"},
	    {"INPUT_PARAMETER_TYPE", "" + Types.INTEGER, "0", "B"},
	    {"DEFAULT_INPUT_METRIC_ID", "" + Types.INTEGER, "0", "B"},
	    {"DEFAULT_INPUT_METRIC_COL_SEQ", "" + Types.INTEGER, "0", "B"},
	    {"DEFAULT_INPUT_PARAMETER_TYPE", "" + Types.INTEGER, "0", "B"},
	    {"CREATED_BY", "" + Types.INTEGER, "0", "B"},
	    {"LAST_UPDATED_BY", "" + Types.INTEGER, "0", "B"},
	    {"COMMENTS", "" + Types.VARCHAR, "0", "B"},
	    {"XML", "" + Types.VARCHAR, "0", "B"},
	    {"x_error_code", "" + Types.INTEGER, "2", "W"},
	    {"x_error_message", "" + Types.VARCHAR, "2", "W"},
	    {"CREATION_DATE", "" + Types.DATE, "0", "R"},
	    {"LAST_UPDATE_DATE", "" + Types.DATE, "0", "R"} 

    };
    protected static final String CLASS_ID = "CreateEditInfoletColumnParamWF";


    /**
     * {@inheritDoc}
     */
    public boolean doDBOperationWrite(HashMap wfParams, Connection con)
    {

	wfParams.put("LAST_UPDATED_BY", "" + getUserId());
	// Both error keys are set to null before delegation, which clears any earlier result held in
	// the map.
	wfParams.put("x_error_code", null);
	wfParams.put("x_error_message", null);

	String mode = (String) wfParams.get("x_mode");
	// The mode test needs a non-null x_mode, and a null one throws NullPointerException. For
	// example, x_mode "Insert" sets CREATED_BY, while "UPDATE" does not.
	if(mode.equalsIgnoreCase("INSERT"))
	{
	    wfParams.put("CREATED_BY", "" + getUserId());
	}
	
	// Returns the base class's boolean unchanged.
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
