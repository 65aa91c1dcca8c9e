/*
 * Prepares a map for si_ems_sv.process_col_nonedit_user_grp, which ties a user group to an infolet
 * column, and delegates to the inherited doDBOperationWrite. As in the other classes, the getters
 * expose the procedure name and the parameter table.
 */
package com.fendatix.workflow.ui;

import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;

public class CreateEditInfoletColumnViewUserGpWF extends WorkFlowDBIO
{

    private String STORED_PROC_NAME = "si_ems_sv.process_col_nonedit_user_grp";

    /**
     * Unlike the other tables here, this one has no x_mode row. The USER_GROUP_NAME row has empty
     * strings for type and third column, with "R" last.
     */
    private String[][] param_info_all = {

    {"INFOLET_ID", "" + Types.INTEGER, "0", "B"},
    {"COLUMN_SEQUENCE", "" + Types.INTEGER, "0", "B"},
    {"USER_GROUP_ID", "" + Types.INTEGER, "0", "B"},
    {"CREATED_BY", "" + Types.INTEGER, "0", "B"},
    {"LAST_UPDATED_BY", "" + Types.INTEGER, "0", "B"},
    {"XML", "" + Types.VARCHAR, "0", "B"},
    {"COMMENTS", "" + Types.VARCHAR, "0", "B"},
    {"x_error_code", "" + Types.INTEGER, "2", "W"},
    {"x_error_message", "" + Types.VARCHAR, "2", "W"},
    {"USER_GROUP_NAME", "","","R" },

    };
    protected static final String CLASS_ID = "CreateEditInfoletColumnViewUserGpWF";


    /**
     * {@inheritDoc}
     */
    public boolean doDBOperationWrite(HashMap wfParams, Connection con)
    {

	wfParams.put("LAST_UPDATED_BY", "" + getUserId());

	wfParams.put("x_error_code", null);
	wfParams.put("x_error_message", null);

	// x_mode is read from the map, not the table. A map without it throws NullPointerException
	// before the delegated write.
	String mode = (String) wfParams.get("x_mode");
	if(mode.equalsIgnoreCase("INSERT"))
	{
	    wfParams.put("CREATED_BY", "" + getUserId());
	}
	
	// The map now holds LAST_UPDATED_BY, null error keys and, on insert, CREATED_BY.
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
