/*
 * Prepares the parameter map for saving an infolet column through
 * si_ems_sv.process_infolet_column, then delegates to the inherited doDBOperationWrite. The
 * parameter table is the largest in this package and covers input, default, display, print and
 * multirow settings of a column. doDBOperationWrite adds the same audit and error keys as its
 * sibling classes. getProcName and getParamInfoAll are how the base class learns which procedure
 * and which parameter rows to use.
 */
package com.fendatix.workflow.ui;

import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;

public class CreateEditInfoletColumnWF extends WorkFlowDBIO
{

    private String STORED_PROC_NAME = "si_ems_sv.process_infolet_column";

    /**
     * Each row holds a name, a Types code as a decimal string (for example, Types.VARCHAR for the
     * flag columns such as REQUIRED_FLAG and EDITABLE), and two flags. The closing CREATION_DATE
     * and LAST_UPDATE_DATE rows have empty type strings and "R", unlike the typed DATE rows used
     * by some sibling classes.
     */
    private String[][] param_info_all = {
	    {"x_mode", "" + Types.VARCHAR, "0", "W"},
	    {"METRIC_ID", "" + Types.INTEGER, "0", "B"},
	    {"COLUMN_SEQUENCE", "" + Types.INTEGER, "0", "B"},
	    {"ORDERING_COLUMN_SEQUENCE", "" + Types.INTEGER, "0", "B"},
	    {"USER_COLUMN_NAME", "" + Types.VARCHAR, "0", "B"},
	    {"RESULT_COLUMN_NAME", "" + Types.VARCHAR, "0", "B"},
	    {"INPUT_TYPE", "" + Types.INTEGER, "0", "B"},
	    {"INPUT_VALUE", "" + Types.VARCHAR, "0", "B"},
	    {"FIELD_TYPE", "" + Types.INTEGER, "0", "B"},
	    {"COLUMN_TYPE", "" + Types.INTEGER, "0", "B"},
	    {"REQUIRED_FLAG", "" + Types.VARCHAR, "0", "B"},
	    {"EDITABLE", "" + Types.VARCHAR, "0", "B"},
	    {"VALIDATE_FLAG", "" + Types.VARCHAR, "0", "B"},
	    {"UPPER_CASE", "" + Types.VARCHAR, "0", "B"},
	    {"NUMBER_OF_ROWS", "" + Types.INTEGER, "0", "B"},
	    {"ROW_SIZE", "" + Types.INTEGER, "0", "B"},
	    {"INPUT_METRIC_ID", "" + Types.INTEGER, "0", "B"},
	    {"DISPLAY_COLUMN_SEQ", "" + Types.INTEGER, "0", "B"},
	    {"STORED_COLUMN_SEQ", "" + Types.INTEGER, "0", "B"},
	    {"SELF_INHERITED", "" + Types.VARCHAR, "0", "B"},
	    {"DEFAULT_INPUT_TYPE", "" + Types.INTEGER, "0", "B"},
	    {"DEFAULT_INPUT_VALUE", "" + Types.VARCHAR, "0", "B"},
	    {"DEFAULT_METRIC_ID", "" + Types.INTEGER, "0", "B"},
	    {"DEFAULT_COLUMN_SEQ", "" + Types.INTEGER, "0", "B"},
	    {"NEW_COLUMN_ADDED", "" + Types.VARCHAR, "0", "B"},
	    {"VISIBLE_ROW_SIZE", "" + Types.INTEGER, "0", "B"},
	    {"MULTIROW_FLAG", "" + Types.VARCHAR, "0", "B"},
	    {"MULTIROW_GROUP_NAME", "" + Types.VARCHAR, "0", "B"},
	    {"WATERMARK", "" + Types.VARCHAR, "0", "B"},
	    {"MANIFESTATION", "" + Types.INTEGER, "0", "B"},
	    {"MAX_PRINT_COPIES", "" + Types.INTEGER, "0", "B"},
	    {"PREPRINT_POSITION", "" + Types.INTEGER, "0", "B"},
	    {"DISPLAY_FORMAT", "" + Types.VARCHAR, "0", "B"},
	    {"DISPLAY_COLUMN_SEQS", "" + Types.VARCHAR, "0", "B"},
	    {"CREATED_BY", "" + Types.INTEGER, "0", "B"},
	    {"LAST_UPDATED_BY", "" + Types.INTEGER, "0", "B"},
	    {"COMMENTS", "" + Types.VARCHAR, "0", "B"},
        {"XML", "" + Types.VARCHAR, "0", "B"},
        {"SPELL_CHECK", "" + Types.VARCHAR, "0", "B"},
        {"RICH_TEXT", "" + Types.VARCHAR, "0", "B"},
        {"SUBMISSION_DISPLAY_ORDER", "" + Types.INTEGER, "0", "B"},
        // delimiter for multi-select lists of values
        {"MULTI_SELECT_LOV_DELIMITER", "" + Types.VARCHAR, "0", "B"},
        {"MULTIROW_NAME", "" + Types.VARCHAR, "0", "B"},
        {"MULTIROW_ID", "" + Types.INTEGER, "0", "B"},
        // region group header name
        {"DISPLAY_REGION_NAME", "" + Types.VARCHAR, "0", "B"},
        {"x_error_code", "" + Types.INTEGER, "2", "W"},
        {"x_error_message", "" + Types.VARCHAR, "2", "W"},
	    {"CREATION_DATE","","","R"},
	    {"LAST_UPDATE_DATE","","","R"}

    };
    protected static final String CLASS_ID = "CreateEditInfoletColumnWF";


    /**
     * {@inheritDoc}
     */
    public boolean doDBOperationWrite(HashMap wfParams, Connection con)
    {

	// Each write records the session user as the last updater, on insert and update alike.
	wfParams.put("LAST_UPDATED_BY", "" + getUserId());
	
	// Null error keys mean a map reused from a previous write does not carry old error values into
	// this call.
	wfParams.put("x_error_code", null);
	wfParams.put("x_error_message", null);

	String mode = (String) wfParams.get("x_mode");
	// A null x_mode throws NullPointerException here. The comparison ignores case, so only an
	// "INSERT" mode, in any case, also stamps CREATED_BY.
	if(mode.equalsIgnoreCase("INSERT"))
	{
	    wfParams.put("CREATED_BY", "" + getUserId());
	}
	
	// Whatever boolean the base class reports is returned directly, and there is no local error
	// handling.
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
