/*
 * Prepares a map for si_ems_sv.process_pushform_rules and delegates to the inherited
 * doDBOperationWrite. It sets the session enterprise and user first, then treats a rule id of "-1"
 * as a new rule. The getters supply the procedure name and the parameter table.
 */
package com.fendatix.workflow.ui;

import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;

public class CreateEditInfoletRuleWF extends WorkFlowDBIO 
{

    private static String STORED_PROC_NAME = "si_ems_sv.process_pushform_rules";

    /**
     * ENTERPRISE_ID and INFOLET_ID are "B" rows. The user columns are the "W" rows x_created_by
     * and x_last_updated_by, and PUSHFORM_RULE_ID carries "2".
     */
    private String[][] param_info_all = {
	    {"x_mode", "" + Types.VARCHAR, "0", "W"},
	    {"PUSHFORM_RULE_ID", "" + Types.INTEGER, "2", "B"},
	    {"PUSHFORM_RULE_NAME", "" + Types.VARCHAR, "0", "B"},
	    {"PUSHFORM_RULE_ORDER", "" + Types.INTEGER, "0", "B"},
	    {"PUSHFORM_ACTION_EXECUTE", "" + Types.VARCHAR, "0", "B"},
	    {"PUSHFORM_CONDITION", "" + Types.VARCHAR, "0", "B"},
	    {"INFOLET_ID", "" + Types.INTEGER, "0", "B"},
	    {"ENTERPRISE_ID", "" + Types.INTEGER, "0", "B"},
	    {"x_created_by", "" + Types.INTEGER, "0", "W"},
	    {"x_last_updated_by", "" + Types.INTEGER, "0", "W"},
	    {"XML", "" + Types.VARCHAR, "0", "B"},
	    {"COMMENTS", "" + Types.VARCHAR, "0", "B"},
	    {"x_error_code", "" + Types.INTEGER, "2", "W"},
	    {"x_error_message", "" + Types.VARCHAR, "2", "W"}

    };
    protected static final String CLASS_ID = "CreateEditInfoletRuleWF";


    /**
     * {@inheritDoc}
     */
    public boolean doDBOperationWrite(HashMap wfParams, Connection con)
    {
        // ENTERPRISE_ID is always replaced with the session enterprise, so a caller cannot choose
        // another one. ENTERPRISE_NAME is added even though it is not a table row.
        wfParams.put("ENTERPRISE_NAME", getEnterpriseName());
	wfParams.put("ENTERPRISE_ID", "" + getEnterpriseId());
	wfParams.put("x_last_updated_by", "" + getUserId());

	wfParams.put("x_error_code", null);
	wfParams.put("x_error_message", null);

	String pfmid = (String) wfParams.get("PUSHFORM_RULE_ID");
	// PUSHFORM_RULE_ID must be present, because null throws NullPointerException. Only "-1" makes
	// the session user the creator.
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
