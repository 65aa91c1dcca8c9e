/*
 * Stamps audit and error keys into a map of report parameter settings and delegates to the
 * inherited doDBOperationWrite for si_ems_sv.process_pf_ems_report_parms. The procedure name and
 * the parameter table come from the two overridden getters.
 */
package com.fendatix.workflow.ui;

import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;

public class CreateEditInfoletReportParamWF extends WorkFlowDBIO 
{
    
    private static String STORED_PROC_NAME = "si_ems_sv.process_pf_ems_report_parms";

    /**
     * Rows cover the report, metric and parameter column and the input source, followed by audit,
     * text and error rows. CREATION_DATE and LAST_UPDATE_DATE are typed as DATE and carry "R".
     */
    private String[][] param_info_all = {
        {"x_mode", ""+Types.VARCHAR, "0", "W"},
        {"REPORT_ID", ""+Types.INTEGER, "0", "B"},
        {"METRIC_ID", ""+Types.INTEGER, "0", "B"},
        {"PARAMETER_COLUMN_SEQ", ""+Types.INTEGER, "0", "B"},
        {"INPUT_METRIC_ID", ""+Types.INTEGER, "0", "B"},
        {"INPUT_COLUMN_SEQ", ""+Types.INTEGER, "0", "B"},
        {"INPUT_VALUE", ""+Types.VARCHAR, "0", "B"},
        {"CREATED_BY", ""+Types.INTEGER, "0", "B"},
        {"LAST_UPDATED_BY", ""+Types.INTEGER, "0", "B"},
        {"COMMENTS", ""+Types.VARCHAR, "0", "B"},
        {"XML", ""+Types.VARCHAR, "0", "B"},
        {"x_error_code", ""+Types.INTEGER, "2", "W"},
        {"x_error_message", ""+Types.VARCHAR, "2", "W"},
	{"CREATION_DATE", ""+Types.DATE,"0","R"},
	{"LAST_UPDATE_DATE", ""+Types.DATE,"0","R"}

    };    
    protected static final String CLASS_ID = "CreateEditInfoletReportParamWF";
   
    /**
     * {@inheritDoc}
     */
    public boolean doDBOperationWrite(HashMap wfParams, Connection con) 
    {                                
    
        // The current user is recorded as last updater on every call.
        wfParams.put("LAST_UPDATED_BY", ""+getUserId());
        
        // Setting these to null removes any error code or message left in the map from earlier.
        wfParams.put("x_error_code", null);
        wfParams.put("x_error_message", null);                                
        
        String mode = (String) wfParams.get("x_mode");
        // x_mode has to be non-null, or NullPointerException is thrown. Only a case-insensitive
        // "INSERT" adds CREATED_BY.
        if(mode.equalsIgnoreCase("INSERT"))
        {                
            wfParams.put("CREATED_BY", ""+getUserId());
        }
        
        
        // The boolean from the base class is passed back to the caller as is.
        return super.doDBOperationWrite(wfParams, con);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getProcName() {        
        return STORED_PROC_NAME;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[][] getParamInfoAll() {        
        return param_info_all;
    }


}
