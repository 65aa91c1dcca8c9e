/*
 * Saves a user group's responsibility flags by calling a database stored procedure that takes
 * eighteen positional parameters. The constructor turns the keys present in a caller's map into
 * "Y" or "N" flags and stores the group and audit user ids. It then runs the call at once, so
 * creating an instance does the database work. runsp builds the call text from the parameter-name
 * array, binds the fields by position, executes, and reads back an error code and message from the
 * last two parameters. Failures are logged and also reported by putting an "error_alert" entry
 * into the caller's result map, and geterrorcode and geterrormessage expose the outcome
 * afterwards.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;

public class Todbgroupresps
{
/**
 * Name of the stored procedure that prepareSQLQuery wraps in a "call ...(...)" string.
 */
private static final String CREATE_ARCHIVE = "SI_USER_SV.process_user_group_resps";
private static final String CLASS_ID="Todbgroupresps";

	private static final int IN    = 0;
	private static final int OUT   = 1;
	private static final int INOUT = 2;		
	private Connection connection = null;
	    
	/**
	 * Each row pairs a java.sql.Types code with one of the IN, OUT or INOUT constants, in the same
	 * order as si_relationships, so row 17 (error code) and row 18 (error message) are the INOUT
	 * pair.
	 */
	private int[][] si_relationship_types = {
					  	 {Types.INTEGER    , IN}, 
						 {Types.VARCHAR    , IN}, 
						 {Types.VARCHAR    , IN},
						 {Types.VARCHAR    , IN}, 
						 {Types.VARCHAR    , IN}, 
						 {Types.VARCHAR    , IN},
						 {Types.VARCHAR    , IN},
						 {Types.VARCHAR    , IN}, 
						 {Types.VARCHAR    , IN}, 
						 {Types.VARCHAR    , IN},
						 {Types.VARCHAR    , IN}, 
						 {Types.VARCHAR    , IN},
						 {Types.VARCHAR    , IN}, 
						 {Types.VARCHAR    , IN},
						 {Types.INTEGER	   , IN},
						 {Types.INTEGER	   , IN},
						 {Types.INTEGER	   , INOUT},
						 {Types.VARCHAR    , INOUT}
						};
	                                             
	/**
	 * Only the length of this array is used when building the call: 18 names give 18 placeholders,
	 * so adding or removing a name changes the call's arity and must be matched by the bindings in
	 * prepareCallableStatement.
	 */
	private String[] si_relationships = {"x_user_group_id",
									"x_client_admin",
									"x_alert_manager",
									"x_metric_manager",
									"x_task_manager",
									"x_dashboards",
									"x_ond_reports",
									"x_event_manager",
									"x_data_manager",
									"x_workflow_event_manager",
									"x_document_manager",
									"x_my_document",
									"x_app_admin",
									"x_setup_outof_office",
									"x_created_by",
									"x_last_updated_by",
									"x_error_code",
									"x_error_message"};
	private int x_user_group_id = 0;
	private String x_client_admin =null;
	private String x_alert_manager=null;
	private String x_metric_manager =null;
	private String x_task_manager =null;
	private String x_dashboards =null;
	private String x_ond_reports = null;
	private String x_event_manager;
	private String x_data_manager;
	private String x_workflow_event_manager;
	private String x_document_manager;
	private String x_my_document;
	private String x_app_admin;
	private String x_setup_outof_office;
	private int x_created_by = 0;
	private int x_last_updated_by = 0;
	/**
	 * Starts at -1, so a value still at -1 after construction means runsp never read a code back
	 * from the procedure.
	 */
	private int x_error_code = -1;
	private String x_error_message = null;	

	private HashMap result = null;

    public Todbgroupresps(Connection con,
    					  int groupuid,
    					  HashMap resps,
    					  int createdby,
    					  int lastupdatedby,
    					  HashMap result)
	{	
		this.connection = con;
		this.x_user_group_id = groupuid;
		
		// Only key presence is tested, so a key mapped to any value, even null or "N", still
		// yields "Y".
		if (resps.containsKey("client_administrator"))
			this.x_client_admin = "Y";
		else
			this.x_client_admin = "N";
			
		if (resps.containsKey("alert_manager"))
			this.x_alert_manager = "Y";
		else
			this.x_alert_manager = "N";
		
		if (resps.containsKey("metric_manager"))
			this.x_metric_manager = "Y";
		else
			this.x_metric_manager = "N";
		
		if (resps.containsKey("task_manager"))
			this.x_task_manager = "Y";
		else
			this.x_task_manager = "N";
			
		if (resps.containsKey("dashboards"))
			this.x_dashboards = "Y";
		else
			this.x_dashboards = "N";
		
		if (resps.containsKey("ond_reports"))
			this.x_ond_reports = "Y";
		else
			this.x_ond_reports = "N";
			
		// The map key differs from the field here: "process_manager" drives x_event_manager, and
		// below "assignment_manager" drives x_workflow_event_manager.
		if (resps.containsKey("process_manager"))
			this.x_event_manager = "Y";
		else
			this.x_event_manager = "N";
					
		if (resps.containsKey("data_manager"))
			this.x_data_manager = "Y";
		else
			this.x_data_manager = "N";
		
		if (resps.containsKey("assignment_manager"))
			this.x_workflow_event_manager = "Y";
		else
			this.x_workflow_event_manager = "N";
		
		if (resps.containsKey("document_manager"))
			this.x_document_manager = "Y";
		else
			this.x_document_manager = "N";
		
		if (resps.containsKey("my_document"))
			this.x_my_document = "Y";
		else
			this.x_my_document = "N";
		
		if (resps.containsKey("application_administrator"))
			this.x_app_admin = "Y";
		else
			this.x_app_admin = "N";
		
		if (resps.containsKey("setup_outof_office"))
			this.x_setup_outof_office = "Y";
	else
			this.x_setup_outof_office = "N";
							
		this.x_created_by = createdby;
		this.x_last_updated_by = lastupdatedby;	
		
		// The caller's map is kept by reference, so the "error_alert" entries written by runsp and
		// prepareCallableStatement are visible to the caller after construction.
		this.result = result;
	
		// Every field must already be assigned before this call because runsp binds them; moving
		// it earlier would send null flags and zero ids.
		this.runsp();
	}
		

	/**
	 * Builds the call string, gets a bound statement, executes it and interprets the output
	 * parameters; the statement is closed in finally on success and failure alike.
	 */
	public void runsp()
	{
		CallableStatement csmt = null;

		// perform the create		
		csmt = prepareCallableStatement(this.connection, this.prepareSQLQuery(si_relationships, CREATE_ARCHIVE));
		try
		{
			Logger.debug(CLASS_ID, "Todbgroupresps:callablestatment",null);
			csmt.execute();
			Logger.debug(CLASS_ID, "finish execution",null);
	                        

			// Index 17 is the INOUT error-code parameter registered in prepareCallableStatement; 0
			// means success, and any other value leads to reading the message at index 18.
			int error_num = csmt.getInt(17);
			if (error_num == 0)
			{
				Logger.debug(CLASS_ID, "success to call store procedure",null);
				this.x_error_code = error_num;
			}
			else
			{
				this.x_error_code = error_num;
				this.x_error_message = csmt.getString(18);
				Logger.error(CLASS_ID, "Stored Procedure error:"+this.x_error_message,null);   				
				// The user-facing text is generic, and the procedure's own message goes only to
				// the log and x_error_message.
				result.put("error_alert", "An error occurred. Please contact the System Administrator.");         
			}
		}
		catch (Exception e)
		{
			Logger.error(CLASS_ID, "csmt exec error: "+e.getMessage(),null);
     		result.put("error_alert", "An error occurred. Please contact the System Administrator.");		
		}
	    finally 
        {
            if (csmt!=null)
            {
                try
                {
                    csmt.close();
                }
                catch (Exception oException)
                {
                    Logger.error(CLASS_ID, "csmt can't be closed :"+oException.getMessage(),null);   
                }
            }
        }
	}

	/**
	 * Builds "call NAME(?,...,?)" with one placeholder per array element and a comma after every
	 * element except the last; for example, three names and "P" give "call P(?,?,?)", and an empty
	 * array gives "call P()".
	 */
	private String prepareSQLQuery(String[] si_relationships, String sCreateRequest)
	{
		String sAlmQuery = "call " + sCreateRequest + "(";

		for (int i = 0; i < si_relationships.length; i++)
		{
			sAlmQuery += "?";
			if (i < si_relationships.length - 1)
			{
				sAlmQuery += ",";
			}
		}

		sAlmQuery += ")";
		return sAlmQuery;
	}

	private CallableStatement prepareCallableStatement(Connection connection, String sCreateRequest)
	{
		CallableStatement csmt = null;
		try 
		{
			csmt = connection.prepareCall(sCreateRequest);
			
			// Positions 1 to 14 follow the order of si_relationships: group id, then the thirteen
			// flags.
			csmt.setInt(1, x_user_group_id); 
			csmt.setString(2, x_client_admin);		
			csmt.setString(3, x_alert_manager);
			csmt.setString(4, x_metric_manager);
			csmt.setString(5, x_task_manager);
			csmt.setString(6, x_dashboards);
			csmt.setString(7, x_ond_reports);
			csmt.setString(8, x_event_manager);
			csmt.setString(9, x_data_manager);
			csmt.setString(10, x_workflow_event_manager);
			csmt.setString(11, x_document_manager);
			csmt.setString(12, x_my_document);
			csmt.setString(13, x_app_admin);
			csmt.setString(14, x_setup_outof_office);
											
			// A creator id of 0 is sent as SQL NULL, while last-updated-by at position 16 is
			// always sent as given.
			if (x_created_by != 0)
				csmt.setInt(15, x_created_by);
			else
				csmt.setNull(15, Types.INTEGER);
			
			csmt.setInt(16, x_last_updated_by);

			// Giving a value and then registering the same index as output makes 17 and 18 INOUT,
			// starting at 0 and "".
			csmt.setInt(17, 0); 
			csmt.registerOutParameter(17, Types.INTEGER);
			csmt.setString(18, "");
			csmt.registerOutParameter(18, Types.VARCHAR);	
		 
		} 
		catch (Exception oexp)
		{
			// The statement is still returned after a failure and may be null or only partly
			// bound.
			Logger.error(CLASS_ID, "preparedcallstatement:"+oexp.getMessage(),null);
  		    result.put("error_alert", "An error occurred. Please contact the System Administrator.");		 
		}
		finally
		{
			Logger.debug(CLASS_ID, "preparedcallstatement: finally...",null);
		}
		return csmt;
	}
	
	protected int geterrorcode()
	{
		return this.x_error_code;
	}
	
	protected String geterrormessage()
	{
		return this.x_error_message;
	}
}
