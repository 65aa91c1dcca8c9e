/*
 * Supplies the WorkFlowDBIO base class with the stored procedure name si_metric_sv.process_ready
 * and its three parameters: METRIC_ID, an error code and an error message.
 */
package com.fendatix.workflow.ui;

import java.sql.Types;

public class ImplementInfoletWF extends WorkFlowDBIO 
{
	protected static final String CLASS_ID = "ImplementInfoletWF";
	
	public ImplementInfoletWF ()
	{
	}
	
	public String getProcName()
	{
		return ImplementInfoletWF.STORED_PROC_NAME;
	}

	public String[][] getParamInfoAll()
	{
		return param_info_all;
	}
	
	
	private static String STORED_PROC_NAME = "si_metric_sv.process_ready";
	/**
	 * Each row holds a parameter name, its java.sql.Types code as a decimal string, and two
	 * further string fields.
	 */
	private String param_info_all[][] = {
		{"METRIC_ID", "" + Types.INTEGER, "0","W"},             
        {"x_error_code", "" + Types.INTEGER, "2","W"},
        {"x_error_message", "" + Types.VARCHAR, "2","W"}
	};	

}
