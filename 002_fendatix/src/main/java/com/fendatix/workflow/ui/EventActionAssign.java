/*
 * Describes a stored-procedure call that assigns an event action: the procedure name and a
 * parameter table that the WorkFlowDBIO base class reads. Before a write is handed to the base
 * class, the enterprise name and id from that class are added to the map. The two error entries
 * are cleared; their keys match the last two rows of the parameter table.
 */
package com.fendatix.workflow.ui;

import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;

public class EventActionAssign extends WorkFlowDBIO{

    protected static final String CLASS_ID = "EventActionAssign";  

    /**
     * The enterprise values are stored as strings by concatenation, so a null name becomes the
     * text "null". Setting the error keys to null replaces any values already under those keys in
     * the map before the base class runs.
     */
    public boolean doDBOperationWrite( HashMap hmArg, Connection conArg ){

    	int iCount = 0;
    	hmArg.put( "ENTERPRISE_NAME", "" + this.getEnterpriseName() );
    	hmArg.put( "ENTERPRISE_ID", ""+ this.getEnterpriseId());
        
        hmArg.put("x_error_code", null);
        hmArg.put("x_error_message", null);
    	
    	return super.doDBOperationWrite(hmArg, conArg);

    }

    public String getProcName(){
        return this.STORED_PROC_NAME;
    }

    public String[][] getParamInfoAll(){
        return this.param_info_all;
    }

    private static String STORED_PROC_NAME = "si_ems_sv.process_event_assign_action";
    /**
     * Each row gives a map key, the java.sql.Types code as decimal text, and two flags ("2" or
     * "0", and "W" or "B"). Their meaning lies with the code that reads getParamInfoAll.
     */
    private String[][] param_info_all = {
                                            {"ASSIGN_ACTION_ID", "" + Types.INTEGER, "2", "W"},
                                            {"OVERRIDE_ACTION_ID", "" + Types.INTEGER, "2", "W"},
                                            {"ENTERPRISE_NAME", "" + Types.VARCHAR, "0", "W"},
                                            {"ENTERPRISE_ID", "" + Types.INTEGER, "0", "W"},
                                            {"INFOLET_ID", "" + Types.INTEGER, "0", "W"},
                                            {"ASSIGN_TO", "" + Types.VARCHAR, "0", "B"},
                                            {"ASSIGN_METRIC_ID", "" + Types.INTEGER, "0", "B"},
                                            {"ASSIGN_COLUMN_SEQUENCE", "" + Types.INTEGER, "0", "B"},
                                            {"OVERRIDE", "" + Types.INTEGER, "0", "B"},
                                            {"OVERRIDE_VALUE", "" + Types.VARCHAR, "0", "B"},
                                            {"OVERRIDE_METRIC_ID", "" + Types.INTEGER, "0", "B"},
                                            {"OVERRIDE_COLUMN_SEQUENCE", "" + Types.INTEGER, "0", "B"},
                                            {"ITERATIVE_ASSIGNMENTS", "" + Types.VARCHAR, "0", "B"},
                                            {"DUE_DAYS", "" + Types.INTEGER, "0", "B"},
                                            {"DUE_DAYS_METRIC_ID", "" + Types.INTEGER, "0", "B"},
                                            {"DUE_DAYS_COL_SEQ", "" + Types.INTEGER, "0", "B"},
                                            {"DUE_DAYS_UNITS", "" + Types.INTEGER, "0", "B"},
                                            {"DUE_DAYS_TYPE", "" + Types.INTEGER, "0", "B"},
                                            {"DUE_DATE_METRIC_ID", "" + Types.INTEGER, "0", "B"},
                                            {"DUE_DATE_COL_SEQ", "" + Types.INTEGER, "0", "B"},
                                            {"ORG_METRIC_ID", "" + Types.INTEGER, "0", "B"},
                                            {"ORG_COLUMN_SEQUENCE", "" + Types.INTEGER, "0", "B"},
                                            {"x_error_code", "" + Types.INTEGER, "2", "W"},
                                            {"x_error_message", "" + Types.VARCHAR, "2", "W"}
                                        };   

}
