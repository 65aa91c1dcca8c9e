/*
 * Wires the threshold stored procedure into WorkFlowDBIO. It supplies the procedure name and
 * parameter table, and after the call copies the returned x_threshold_id into the caller's data
 * map as a string.
 */
package com.fendatix.workflow.ui;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.HashMap;

//class
public class CreatethresholdsWF extends WorkFlowDBIO
{
    // constants
	protected final String CLASS_ID = "CreatethresholdsWF" ;
	
	/**
	 * Looks up the x_threshold_id position by name in param_info, reads it as an int from the
	 * executed statement, and stores it in hshData as text; for example 57 becomes "57".
	 */
	public boolean postProcess(HashMap hshData, CallableStatement cstmt) throws SQLException, Exception
	{
		int pIndex = 0 ;

	    int thresholdId = cstmt.getInt( findPos(param_info,"x_threshold_id") ) ;
		hshData.put("x_threshold_id",  "" + thresholdId);

		return true ;    
	}
		
	/**
	 * Gives the parent the procedure name stored in STORED_PROC_NAME.
	 */
	public String getProcName ()
	{
		return STORED_PROC_NAME ;
	}
	
	/**
	 * Returns the full parameter table; each row is a name, a type code and a direction flag, per
	 * the column comment.
	 */
	public String[][] getParamInfoAll()
	{
		return param_info_all ;
	}
		
	// constants
	private static String STORED_PROC_NAME = "si_alert_sv.process_threshold" ;
	
	// { param name, type, in/out } - case sensitive
	private String[][] param_info_all = 
	{
		// param name, type, in/out
		{"x_threshold_id", 				"4", 	"2" 	},
		{"x_enterprise_name", 			"12", 	"0" 	},
		{"x_threshold_name", 			"12", 	"0" 	},
		{"x_threshold_condition", 		"12", 	"0" 	},
		{"start_date", 					"91", 	"0" 	},
		{"end_date", 					"91", 	"0" 	},
		{"x_created_by", 				"4", 	"0" 	},
		{"x_updated_by", 				"4", 	"0" 	},
		{"x_xml", 						"12", 	"0" 	},
		{"x_description", 				"12", 	"0" 	},
		{"x_error_code", 				"4", 	"2" 	},
		{"x_error_message", 			"12", 	"2" 	}
	};
}
//End of class
