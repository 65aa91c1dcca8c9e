/*
 * Prepares a map for saving a metric report through si_ems_sv.process_pf_ems_metric_reports and
 * hands it to the inherited doDBOperationWrite. getProcName and getParamInfoAll tell the base
 * class which procedure to use and which parameter rows to read from the map.
 */
package com.fendatix.workflow.ui;

import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;

public class CreateEditInfoletReportWF extends WorkFlowDBIO 
{
    
    private static String STORED_PROC_NAME = "si_ems_sv.process_pf_ems_metric_reports";

    /**
     * Rows are REPORT_ID, METRIC_ID, LAYOUT_MODE and DISPLAY_ORDER as INTEGER inputs, then audit,
     * text and error rows. The last two are DATE rows flagged "R".
     */
    private String[][] param_info_all = {
        {"x_mode", ""+Types.VARCHAR, "0", "W"},
        {"REPORT_ID", ""+Types.INTEGER, "0", "B"},
        {"METRIC_ID", ""+Types.INTEGER, "0", "B"},
        {"LAYOUT_MODE", ""+Types.INTEGER, "0", "B"},
        {"DISPLAY_ORDER", ""+Types.INTEGER, "0", "B"},        
        {"CREATED_BY", ""+Types.INTEGER, "0", "B"},
        {"LAST_UPDATED_BY", ""+Types.INTEGER, "0", "B"},
        {"COMMENTS", ""+Types.VARCHAR, "0", "B"},
        {"XML", ""+Types.VARCHAR, "0", "B"},
        {"x_error_code", ""+Types.INTEGER, "2", "W"},
        {"x_error_message", ""+Types.VARCHAR, "2", "W"},
	{"CREATION_DATE",""+Types.DATE,"0","R"},
	{"LAST_UPDATE_DATE",""+Types.DATE,"0","R"}

    };    
    protected static final String CLASS_ID = "CreateEditInfoletReportWF";
   
    /**
     * {@inheritDoc}
     */
    public boolean doDBOperationWrite(HashMap wfParams, Connection con) 
    {                                
    
        // LAST_UPDATED_BY always comes from getUserId, not from the caller.
        wfParams.put("LAST_UPDATED_BY", ""+getUserId());
        
        // Clears any earlier error result in the map before the write.
        wfParams.put("x_error_code", null);
        wfParams.put("x_error_message", null);                                
        
        String mode = (String) wfParams.get("x_mode");
        // If x_mode is absent, NullPointerException is thrown here. "insert", "Insert" and
        // "INSERT" all set CREATED_BY, and any other mode leaves it untouched.
        if(mode.equalsIgnoreCase("INSERT"))
        {                
            wfParams.put("CREATED_BY", ""+getUserId());
        }
        
        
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
