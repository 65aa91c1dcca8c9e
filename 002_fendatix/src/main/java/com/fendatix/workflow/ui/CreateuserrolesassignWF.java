/*
 * Writes user-to-role assignments through a stored procedure by way of WorkFlowDBIO, which gets
 * the procedure name and parameter table from here. Before delegating, it stamps the enterprise
 * and user ids into the data map and adds null error entries. It then passes back the parent's
 * result.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;

import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;

/**
 * <p>Title: CreateuserrolesassignWF Class</p>
 * <p>Description: This class writes user role assignments through a stored procedure </p>
 */

//class
public class CreateuserrolesassignWF extends WorkFlowDBIO
{
	/**
	 * Tag passed to Logger.error when doAfterCommit catches an exception.
	 */
	protected static final String CLASS_ID = "CreateuserrolesassignWF" ;
		
	/**
	 * Whatever the caller supplied, ENTERPRISE_ID comes from getEnterpriseId, and both x_createdby
	 * and x_lastupdatedby come from getUserId, written as strings.
	 */
	public boolean doDBOperationWrite(HashMap hshData, Connection con)
	{
		int pIndex = 0 ;

	    // set auto generated values
	    hshData.put( "ENTERPRISE_ID", "" + getEnterpriseId() ) ;
	    hshData.put( "x_createdby", "" + getUserId() ) ;
	    hshData.put( "x_lastupdatedby", "" + getUserId() ) ;
	    // The error keys are added with null values, so both keys are present in the map before
	    // the parent's write.
	    hshData.put( "x_error_code", null ) ;
	    hshData.put( "x_error_message", null ) ;
	
	    // The parent's boolean result is returned unchanged.
	    if ( super.doDBOperationWrite(hshData, con) == false )
	        return false ;
	    else
	 	   return true ;
	}
	
	/**
	 * Has no work after commit and returns true; the catch logs under CLASS_ID and returns false.
	 */
	public boolean doAfterCommit(HashMap hshParamData, Connection con) throws Exception
	{
		int pIndex = 0 ;

		try
		{
	    }
		catch (Exception ex)
	    {
	     	Logger.error(CLASS_ID, "Failed to sendEvent..." + ex, ex);
			return false ;
	    }
		
		 return true ;
	}  
	
	/**
	 * Returns the procedure name the parent calls.
	 */
	public String getProcName ()
	{
    	return STORED_PROC_NAME ;    
	}
	
	/**
	 * Rows list PROCESS_FLOW_ID, USER_ID and ROLE_ID, then the stamped enterprise and user fields,
	 * XML, COMMENTS and the two error entries.
	 */
	public String[][] getParamInfoAll()
	{    
		return param_info_all ;    
	}

	// constants 
	private static String STORED_PROC_NAME  = "Si_ems_sv.process_user_roles_assign" ;
	
	// { param name, type, in/out } - case sensitive
	private String[][] param_info_all = 
	{
	    // param name, type, in/out
		{"PROCESS_FLOW_ID", "" + Types.INTEGER, "0",	"B"	},
		{"USER_ID", 		"" + Types.INTEGER, "0",	"B"	},
		{"ROLE_ID", 		"" + Types.INTEGER, "0",	"B"	},
		{"ENTERPRISE_ID", 	"" + Types.INTEGER, "0",	"B"	},
		{"x_createdby", 	"" + Types.INTEGER, "0",	"W"	},
		{"x_lastupdatedby", "" + Types.INTEGER, "0",	"W"	},
		{"XML", 			"" + Types.VARCHAR, "0",	"B"	},
		{"COMMENTS", 		"" + Types.VARCHAR, "0",	"B"	},
		{"x_error_code", 	"" + Types.INTEGER, "2",	"W"	},
		{"x_error_message", "" + Types.VARCHAR, "2",	"W"	}

	} ;
}
// End class
