/*
 * Prepares a map for saving an infolet through si_ems_sv.process_infolet and delegates to the
 * inherited doDBOperationWrite. New and existing infolets are told apart by the IS_NEW entry. For
 * a new one, the id is cleared and the enterprise and creator come from the session. Every write
 * also blanks both dates and copies METRIC_NAME into OBJECT_LABEL. The getters give the base class
 * the procedure name and the parameter table.
 */
package com.fendatix.workflow.ui;

import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;

public class CreateEditInfoletWF extends WorkFlowDBIO
{

    private static String STORED_PROC_NAME = "si_ems_sv.process_infolet";

    /**
     * METRIC_ID and the two x_result rows carry "2" as their third value, like the error rows. The
     * "R" rows at the end have empty type strings. ENTERPRISE_ID appears only as one of those "R"
     * rows.
     */
    private String[][] param_info_all = {
	    {"METRIC_ID", "" + Types.INTEGER, "2", "B"},
	    {"METRIC_NAME", "" + Types.VARCHAR, "0", "B"},
	    {"ENTERPRISE_NAME", "" + Types.VARCHAR, "0", "W"},
	    {"DESCRIPTION", "" + Types.VARCHAR, "0", "B"},
	    {"x_result_table_name", "" + Types.VARCHAR, "2", "W"},
	    {"x_result_database_name", "" + Types.VARCHAR, "2", "W"},
	    {"FORM_NAME", "" + Types.VARCHAR, "0", "B"},
	    {"TEMPLATE_NAME", "" + Types.VARCHAR, "0", "B"},
	    {"TEMPLATE_TYPE", "" + Types.VARCHAR, "0", "B"},
	    {"ASSIGNMENT_TEXT", "" + Types.VARCHAR, "0", "B"},
	    {"START_DATE", "" + Types.DATE, "0", "B"},
	    {"END_DATE", "" + Types.DATE, "0", "B"},
	    {"x_created_by", "" + Types.INTEGER, "0", "W"},
	    {"x_last_updated_by", "" + Types.INTEGER, "0", "W"},
	    {"METRIC_CATEGORY", "" + Types.INTEGER, "0", "B"},
	    {"REASSIGNMENT_INFOLET_ID", "" + Types.INTEGER, "0", "B"},
	    {"USE_FOR_REASSIGNMENT_FLAG", "" + Types.VARCHAR, "0", "B"},
	    {"ALLOW_CONCURRENT_UPDATE_FLAG", "" + Types.VARCHAR, "0", "B"},
	    {"ELECTRONIC_SIGNATURE_REQUIRED", "" + Types.VARCHAR, "0", "B"},
	    {"HELP_FILE", "" + Types.VARCHAR, "0", "B"},
	    {"DATA_SETUP_FORM", "" + Types.VARCHAR, "0", "B"},
	    {"SUBMISSION_TEMPLATE_NAME", "" + Types.VARCHAR, "0", "B"},
	    {"COMMENTS", "" + Types.VARCHAR, "0", "B"},
	    {"XML", "" + Types.VARCHAR, "0", "B"},    
	    {"OFFLINE_FLAG", "" + Types.VARCHAR, "0", "B"},
	    {"OFFLINE_TEMPLATE_NAME", "" + Types.VARCHAR, "0", "B"},
	    {"ALLOW_SAVE_OPTION", "" + Types.VARCHAR, "0", "B"},	                    
	    {"x_error_code", "" + Types.INTEGER, "2", "W"},
	    {"x_error_message", "" + Types.VARCHAR, "2", "W"},
        {"PUSH_PROVIDER", "" + Types.INTEGER, "0", "B"},
	    {"ENTERPRISE_ID","","","R"},
            {"ARCHIVE_FLAG","","","R"},
            {"INCREMENTAL_FLAG","","","R"},
            {"METRIC_VALIDATED_FLAG","","","R"},
            {"METRIC_READY_FLAG","","","R"},
            {"COMPOSITE_EXPRESSION","","","R"},
            {"PARAMETER_FLAG","","","R"},
            {"ARCHIVE_PERIOD_INTERVAL","","","R"},
            {"ARCHIVE_PERIOD_INTERVAL_TYPE","","","R"}


    };
    protected static final String CLASS_ID = "CreateEditInfoletWF";


    /**
     * {@inheritDoc}
     */
    public boolean doDBOperationWrite(HashMap wfParams, Connection con)
    {
	// The enterprise name and last updater come from the session on every write.
	wfParams.put("ENTERPRISE_NAME", getEnterpriseName());
	wfParams.put("x_last_updated_by", "" + getUserId());

	// Null error keys drop any result left from an earlier write with this map.
	wfParams.put("x_error_code", null);
	wfParams.put("x_error_message", null);
	
	// Both dates are forced to null on every write, so any START_DATE or END_DATE sent by the
	// caller is discarded.
	wfParams.put("START_DATE", null);
	wfParams.put("END_DATE", null);

	// new infolet: clear the id, set enterprise and creator
	if(((String) wfParams.get("IS_NEW")).equalsIgnoreCase("true"))
	{
	    // IS_NEW must be present, because a null value throws NullPointerException above. For
	    // example, "TRUE" clears METRIC_ID and sets ENTERPRISE_ID and x_created_by from the
	    // session, while "false" keeps the caller's METRIC_ID.
	    wfParams.put("METRIC_ID", null);
	    wfParams.put("ENTERPRISE_ID", "" + getEnterpriseId());
	    wfParams.put("x_created_by", "" + getUserId());

	}
	
	// OBJECT_LABEL is set after the branch, so it always mirrors METRIC_NAME. If METRIC_NAME is
	// absent, OBJECT_LABEL is null.
	wfParams.put("OBJECT_LABEL", wfParams.get("METRIC_NAME"));
	
	// The map handed on now holds every adjustment above, and the base class's boolean is returned
	// unchanged.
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
