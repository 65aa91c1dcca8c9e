/*
 * Serves the screen that creates or edits one HTTP-request corrective action, saves it through a
 * stored procedure, and then sends a change notice for every alert that uses the action.
 * producePageData reads the user from the session, picks a create or an edit field layout, and
 * builds the ScreenHelper kept in sh. validateFormData, getSubmitPage, getCancelPage and sendEvent
 * all reuse that sh, so producePageData must run first on the same instance. prepareQuery gives
 * the select that loads an existing record, and parseL turns request text into the numeric ids
 * used in every query built here.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.ObjectInter;
import com.fendatix.systemi.client.interfaces.ScreenInter;
import com.fendatix.systemi.client.util.CallEventChannel;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Vector;

/**
 * Edit HTTP Request
 */
public class Edithttpactions extends BaseFormProcessor implements  ScreenInter
{

	/**
	 * Assigned only in producePageData and shared by the other methods; it holds the chosen field
	 * layout, the procedure definition and the create or edit mode.
	 */
	private ScreenHelper sh;
	public Edithttpactions ()
	{
		setUseWrapper (true);
	}

	protected String getNoParametersPage()
	{
		return "Connectionerror";
	}

	HashMap producePageData ()
	{
		SessionHelper sessionData = getSessionData ();
   		// These casts expect the session to hold enterpriseid and userid as Integer values; a
   		// missing value makes intValue throw a NullPointerException, and a value of another type
   		// throws a ClassCastException.
   		eid=((Integer)(getSession().getValue("enterpriseid"))).intValue();
   		ename= (String) getSession().getValue("enterprisename");
   		uid=((Integer)(getSession().getValue("userid"))).intValue();
		
		// Appends the parsed id to PARAM_QUERY, so "12" gives "...where corrective_action_id=12",
		// while text that is not a number gives "=-1" through parseL; only the edit layout uses
		// this query.
		String PARAM_QUERY_TEMP=new StringBuffer(PARAM_QUERY).append(parseL(getStringParameterValue("x_corrective_action_id"))).toString();
	
		// Layout for a new action: the fields name no columns, so nothing is loaded from the
		// database, and the action id, action name and user id pass through as literals.
		ObjectInter inters[] = {
			new Textfld("x_program_name","_REQ_"),
			new Poplist("x_param_flag",PARAM_FLAG_ARRAY),
			
			 new Textfld( "x_comments","_NRQ_" ),
			 new HiddenA("x_param_string",PARAM_PROC_NAME,PARAM_PROC_ARRAY),
			 new Hiddenv("x_corrective_action_id"),
			 new Hiddenv("x_action_id",getStringParameterValue("x_action_id"),"_LIT_"),
			 new Hiddenv("x_action_name",getStringParameterValue("x_action_name"),"_LIT_"),
     		 new Hiddenv("x_created_by",""+uid,"_LIT_"),
     		 new Hiddenv("x_updated_by",""+uid,"_LIT_")
		};
		
		// Layout for an existing action: the second argument of each field names the column of
		// prepareQuery's result that it is filled from, and the parameter list is read with
		// PARAM_QUERY_TEMP.
		ObjectInter	editinters [] = {
			new Textfld("x_program_name","program_name","_REQ_"),
			new Poplist("x_param_flag","parameter_flag",PARAM_FLAG_ARRAY),
			
			 new Textfld( "x_comments","comments","_NRQ_" ),
			 new HiddenA("x_param_string",PARAM_QUERY_TEMP,PARAM_PROC_NAME,PARAM_PROC_ARRAY),
			 new Hiddenv("x_corrective_action_id","corrective_action_id","_COL_"),
			 new Hiddenv("x_action_id",getStringParameterValue("x_action_id"),"_LIT_"),
			
			 new Hiddenv("x_action_name",getStringParameterValue("x_action_name"),"_LIT_"),
     		 new Hiddenv("x_created_by",""+uid,"_LIT_"),
     		 new Hiddenv("x_updated_by",""+uid,"_LIT_")
		};
		
		
		// Only an id of exactly "0" selects create; any other value, including a missing parameter
		// (equals returns false for null), selects edit mode.
		if ("0".equals(getStringParameterValue("x_corrective_action_id")))
			sh = new ScreenHelper( inters , TAGS, PROC_NAME , PROC_ARRAY , "_CRT_");
		else
			sh = new ScreenHelper( editinters , TAGS, PROC_NAME , PROC_ARRAY , "_EDT_");
		
		
		// The return value of fill is ignored here, so this screen shows the same template whether
		// or not a record was loaded.
		sh.fill (req, sessionData, this);
		sh.setEvent("x_corrective_action_id");
		initial_display (sessionData);

		return sessionData;
	}
	

	HashMap validateFormData ()
	{
		SessionHelper sessionData = getSessionData ();

		// write runs only after validate passes; on either failure the submitted values are put
		// back into sessionData, which is returned so the form shows again, and null is returned
		// only when both steps succeed.
		if(!sh.validate(req, sessionData, this)){
			sh.putback(req, sessionData);
			return sessionData;
		}
		else if(!sh.write(req, sessionData, this)){
			sh.putback(req, sessionData);
			return sessionData;
		}	
	return null;
	}
	 

	String getTemplateName ()
	{
		return "alertmgr_edit_corrective_action_http_request.htm";
	}
	
	
	String getSubmitPage ()
	{
		// Submit and cancel both lead back to Manageactions; the helper gets the request and the
		// base address ending in "?", ready for appended query values.
		return sh.addtags(req, "Manageactions?");
	}

	String getCancelPage ()
	{
		return sh.addtags(req, "Manageactions?");
	}

	
	
	void initial_display (HashMap sessionData)
	{
	sessionData.put("ALR_MNG","_on");
		sessionData.put("helppage","Editing_Stored_Procedure_Metric_Details.htm");
	}

	public void sendEvent(String eventID){
		// Notify listeners that every alert using this action has changed
		
		CallEventChannel channel = new CallEventChannel();
		// Looks up every alert tied to the action in x_action_id; an action id that is not numeric
		// becomes -1 in the query.
		String gametodisableQuery=new StringBuffer(
			"select alert_id from si_alert_actions_edit_v where action_id=")
			.append(parseL(getStringParameterValue("x_action_id"))).toString();
		HashMap hash=new HashMap();
		
		
			// Each row is a String array whose first element is the alert id; an empty result
			// sends no notices, and an id that is not numeric is sent as -1 in its long form.
			Vector rv=sh.getResult(hash,this, gametodisableQuery, 1);
			int size=rv.size();
			for (int i=0;i<size;i++){
				String alertid = ((String []) rv.elementAt(i))[0];
				long  alertidL = parseL (alertid);
				channel.notifyParties(channel.CHANGED, channel.ALERT, ""+alertid,alertidL);
			}
	}
	
	
	
	
	
	/**
	 * Loads the stored action, including its program, parameter flag, comments and shell
	 * connection columns; the edit layout reads its fields by these column names.
	 */
	public String prepareQuery() {
		String query = new StringBuffer( "select  application_id, application_name,  program_name, parameter_flag, comments,  " ).
					append(" SHELL_USERNAME, SHELL_PASSWORD , SHELL_HOST, SHELL_PORT, SHELL_SECURITY_DESC,").
					append("  corrective_action_id, SHELL_SECURITY_CODE from  ").
					append(" si_corrective_actions_v where corrective_action_id=").
					append(parseL(getStringParameterValue("x_corrective_action_id"))).
					toString();
		return query;
	}
	/**
	 * Accepts every row, whatever the result set and opcode are.
	 */
	public boolean getFlag (ResultSet set, HashMap  sessionAttr, String opcode)
	{
		return true;
	}
	
	
	// Returns -1 when the text is not a number
	public long parseL( String num )
    {
		long  value = -1;
		// Long.parseLong also throws NumberFormatException for null, so null input returns -1 too,
		// and a real value of -1 cannot be told apart from bad input.
		try {
				value = Long.parseLong( num );
		} catch( NumberFormatException e ) {
				value = -1;
		}
		return value;
    }

	
	
	/**
	 * Left open after the equals sign so producePageData can append the corrective action id.
	 */
	private String PARAM_QUERY="select " +
	" SEQUENCE_NUMBER  " +
	",PARAMETER_NAME, "+
	"PARAMETER_TYPE ,"+
	"PARAMETER_MODE, "+
	"DEFAULT_VALUE,  "+
	"INPUT_METRIC_NAME, "+
	"INPUT_DISPLAY_COLUMN, "+
	"INPUT_STORE_COLUMN ,"+
	"DROP_DOWN , "+
	"PARAMETER_DESC, "+
	"PARAMETER_MANDATORY,INCREMENTAL_KEY "+
	"from si_corr_action_parameters_v where corrective_action_id=";
	
	
	/**
	 * Each row gives the name, SQL type and mode of one argument of PARAM_PROC_NAME; the two INOUT
	 * rows at the end carry the procedure's error code and message.
	 */
	private String PARAM_PROC_ARRAY[][]={
			{"x_metric_id" , "INTEGER", "IN" },
			{"x_corrective_action_id" ,  "INTEGER" , "IN" },
			{"x_start_date" ,  "DATE" , "IN" },
			{"x_end_date" ,  "DATE" , "IN" },
			{"x_created_by",  "INTEGER", "IN" },
			{"x_updated_by" , "INTEGER", "IN" },
			{"x_comments", "VARCHAR", "IN" },
			{"x_xml", "VARCHAR", "IN" },
			{"SEQUENCE", "INTEGER", "IN" },
			{"x_parameters_name", "VARCHAR", "IN" },
			{"x_parameters_type", "INTEGER", "IN" },
			{"x_parameters_value", "VARCHAR", "IN" },
			{"x_parameters_mode", "INTEGER", "IN" },
			{"INCREMENT", "VARCHAR", "IN" },
			{"x_param_metric_name", "VARCHAR", "IN" },
			{"x_param_display_column", "VARCHAR", "IN" },
			{"x_param_store_column", "VARCHAR", "IN" },
			{"x_parameters_drop", "VARCHAR", "IN" },
			{"x_parameters_desc", "VARCHAR", "IN" },
			{"x_parameters_mandatory", "VARCHAR", "IN" },
			{"x_error_code", "INTEGER", "INOUT"},
			{"x_error_message", "VARCHAR", "INOUT"}
	};
	private String PARAM_PROC_NAME="Si_metric_sv.insert_parameter";
	
	
	private String INTERVAL_FLAG_QUERY[] = {
	"select distinct meaning,lookup_code from si_lookups where lookup_type = 'ARCHIVE_DISP_IN_TYPE'",
	"meaning","lookup_code"
	};
	
	/**
	 * Label and stored value for the parameter-flag pulldown, which offers only N or Y.
	 */
	private String PARAM_FLAG_ARRAY[][]={
		{"Without Parameters","N"},
		{"With Parameters","Y"}
	};
	
	
	private String TAGS[] = {"page", "search_name"};
	/**
	 * Arguments for PROC_NAME in order; the two id rows are INOUT, so their values can come back
	 * from the call, and the last two rows return the error code and message.
	 */
	private String PROC_ARRAY [][] = {
			{ "x_corrective_action_id" ,   "INTEGER" , "INOUT" },
			{ "x_action_id", "INTEGER" , "INOUT" },
			{"x_application_id", "INTEGER", "IN" },
			{ "x_description" , "VARCHAR", "IN" },
			{ "x_program_type" ,  "INTEGER" , "IN" },
			{"x_program_name" ,  "VARCHAR" , "IN" },
			{ "x_param_flag", "VARCHAR", "IN" },
		 	{"x_user_name",  "VARCHAR", "IN" },
			{"x_password" , "VARCHAR", "IN" },
			{"x_host", "VARCHAR", "IN" },
			{"x_port", "VARCHAR", "IN" },
			{"x_security", "INTEGER", "IN" },
			{"x_start_date" ,  "DATE" , "IN" },
			{"x_end_date" ,  "DATE" , "IN" },
			{"x_created_by",  "INTEGER", "IN" },
			{"x_updated_by" , "INTEGER", "IN" },
			{"x_ms_sql", "VARCHAR", "IN" },
			{"x_xml", "VARCHAR", "IN" },
			{"x_comments", "VARCHAR", "IN" },
			{"x_error_code", "INTEGER", "INOUT"},
			{"x_error_message", "VARCHAR", "INOUT"}
	};
	private String PROC_NAME="Si_task_sv.process_corrective_action";
	
	private static final String CLASS_ID = "Edithttpactions";
	
	private int eid = 0;
	private String ename = null;		
	private int uid = 0;


	/**
	 * Responsibilities that getAllowences reports for this screen.
	 */
	final static Object[] ALLOWED_RESPS={ResponsibilitiesHelper.MANAGE_ALERTS};
	protected Object[] getAllowences() {
		return ALLOWED_RESPS;
	}
}
