/*
 * Prepares a map for si_ems_sv.process_pushform_messages and delegates to the inherited
 * doDBOperationWrite. Instead of an x_mode test, an insert is recognised by a message id of "-1".
 * The getters hand the procedure name and the parameter table to the base class.
 */
package com.fendatix.workflow.ui;

import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;

public class CreateEditInfoletMessageWF extends WorkFlowDBIO
{

    private static String STORED_PROC_NAME = "si_ems_sv.process_pushform_messages";

    /**
     * The user columns here are x_created_by and x_last_updated_by with the "W" flag.
     * PUSHFORM_MESSAGE_ID carries "2" as its third value, like the error rows.
     */
    private String[][] param_info_all = {
	    {"x_mode", "" + Types.VARCHAR, "0", "W"},
	    {"PUSHFORM_MESSAGE_ID", "" + Types.INTEGER, "2", "B"},
	    {"PUSHFORM_MESSAGE_TEXT", "" + Types.VARCHAR, "0", "B"},
	    {"PUSHFORM_ACTION_ID", "" + Types.INTEGER, "0", "B"},
	    {"x_created_by", "" + Types.INTEGER, "0", "W"},
	    {"x_last_updated_by", "" + Types.INTEGER, "0", "W"},
	    {"XML", "" + Types.VARCHAR, "0", "B"},
	    {"COMMENTS", "" + Types.VARCHAR, "0", "B"},
	    {"x_error_code", "" + Types.INTEGER, "2", "W"},
	    {"x_error_message", "" + Types.VARCHAR, "2", "W"}

    };
    protected static final String CLASS_ID = "CreateEditInfoletMessageWF";


    /**
     * {@inheritDoc}
     */
    public boolean doDBOperationWrite(HashMap wfParams, Connection con)
    {
        // ENTERPRISE_NAME and ENTERPRISE_ID go into the map, although neither is a row in
        // param_info_all.
        wfParams.put("ENTERPRISE_NAME", getEnterpriseName());
	wfParams.put("ENTERPRISE_ID", "" + getEnterpriseId());
	wfParams.put("x_last_updated_by", "" + getUserId());

	wfParams.put("x_error_code", null);
	wfParams.put("x_error_message", null);

	String pfmid = (String) wfParams.get("PUSHFORM_MESSAGE_ID");
	// A null PUSHFORM_MESSAGE_ID throws NullPointerException. For example, "-1" sets x_created_by,
	// while an existing id such as "57" leaves it as the map holds it.
	if(pfmid.equalsIgnoreCase("-1"))
	{
	    wfParams.put("x_created_by", "" + getUserId());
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
