/*
 * Builds the create or edit form for an SQL-based corrective action, saves it through a stored
 * procedure, and sends change events for the alerts that use the action. producePageData reads the
 * enterprise and user ids from the session and picks a field set: create mode when
 * x_corrective_action_id is "0", edit mode otherwise. It stores the resulting ScreenHelper in sh,
 * and validateFormData, getSubmitPage, getCancelPage and sendEvent all rely on it, so
 * producePageData must run first on the same instance. getLong turns request text into numbers and
 * gives -1 for anything it cannot parse.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.ObjectInter;
import com.fendatix.systemi.client.interfaces.ScreenInter;
import com.fendatix.systemi.client.util.CallEventChannel;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Vector;

public class Sqlactiondetails extends BaseFormProcessor implements ScreenInter {
    /*************************************************************************
    Class name    ::Sqlactiondetails    										  
    Description   ::This  outputs corrective action details   
	****** For backend connection ******
	CorrectiveActionid: x_corrective_action_id
    ***********************************************************************/

	private static final String CLASS_ID = "Sqlactiondetails";
	
	/**
	 * The stored procedure given to ScreenHelper in both modes; each PROC_ARRAY row gives a
	 * parameter's name, SQL type and direction.
	 */
	private static final String PROC_NAME = "Si_task_sv.process_corrective_action";	
	/**
	 * The procedure handed, together with PARAM_PROC_ARRAY, to the hidden x_param_string field in
	 * both modes.
	 */
	private static final String PARAM_PROC_NAME = "Si_metric_sv.insert_parameter";

    /**
     * ename, eid and uid are copied from the session in producePageData, and sh is replaced there
     * on every call.
     */
    private String ename = null ; 
	private ScreenHelper	sh = null;
	private int eid = 0;
	private int uid = 0;

	/***********************************************************************
	// Application query of the enterprise, used to populate the application
	// list box.
	***********************************************************************/
	private static final String APP_QUERY[] = {
		"select application_name,application_id from  si_ent_applications_active_v where enterprise_id=",
		"application_name", 
		"application_id"
	};
	
	/**
	 * Label and value pairs for the x_param_flag poplist; the value stored is "N" or "Y".
	 */
	private static final String[][] PARAM_FLAG_ARRAY = {
		{ "Without Parameters",	   "N"},
		{ "With Parameters",	   "Y"},
	};
	
	/***********************************************************************
	//	Array of array containing tag values that needs to be added to HREF Tag 
	// 	whenever required.
	***********************************************************************/
    private static final String[] TAGS = {"page", "search_name"};

	/***********************************************************************
	// Array of array containing info abt how the procedure should be called
	***********************************************************************/
	private static final String[][] PROC_ARRAY =
		{
		{"x_corrective_action_id", 	"INTEGER", "INOUT"},
		{"x_action_id", 	"INTEGER", "INOUT"},
		{"x_application", 	"INTEGER", "IN"},
		{"x_description", 	"VARCHAR", "IN"},
		
		{"x_program_type", 	"INTEGER", "IN"},
		{"x_program_name", 	"VARCHAR", "IN"},
		{"x_param_flag", 	"VARCHAR", "IN"},
		{"x_user_name", 	"VARCHAR", "IN"},
		{"x_password", 	"VARCHAR", "IN"},
		{"x_host", 	"VARCHAR", "IN"},
		{"x_port", 	"VARCHAR", "IN"},
		{"x_security", 	"INTEGER", "IN"},
		{"x_start_date", 	"DATE", "IN"},
		{"x_end_date", 	"DATE", "IN"},
		{"x_created_by", 	"INTEGER", "IN"},
		{"x_updated_by", 	"INTEGER", "IN"},

		{"x_ms_sql", 	"VARCHAR", "IN"},
		{"x_xml", 	"VARCHAR", "IN"},

		{"x_comments", 	"VARCHAR", "IN"},
		{"x_error_code", 	"INTEGER", "INOUT"},
		{"x_error_message", 	"VARCHAR", "INOUT"},
		};


	/***********************************************************************
	// Parameters Associated with the PROCEDURE call 
	//	
	***********************************************************************/
	private static final String[][] PARAM_PROC_ARRAY =
		{
		{"x_metric_id", 	"INTEGER", "IN"},
		{"x_corrective_action_id", 	"INTEGER", "IN"},
		{"x_start_date", 	"DATE", "IN"},
		{"x_end_date", 	"DATE", "IN"},
		{"x_created_by", 	"INTEGER", "IN"},
		{"x_updated_by", 	"INTEGER", "IN"},

		{"x_comments", 	"VARCHAR", "IN"},


		{"x_xml", 	"VARCHAR", "IN"},
		{"SEQUENCE", 	"INTEGER", "IN"},
		{"x_parameters_name", 	"VARCHAR", "IN"},
		{"x_parameters_type", 	"INTEGER", "IN"},
		{"x_parameters_value", 	"VARCHAR", "IN"},
		{"x_parameters_mode", 	"INTEGER", "IN"},
		{"INCREMENT", 	"VARCHAR", "IN"},
		{"x_param_metric_name", 	"VARCHAR", "IN"},
		{"x_param_display_column", 	"VARCHAR", "IN"},
		{"x_param_store_column", 	"VARCHAR", "IN"},
		{"x_parameters_drop", 	"VARCHAR", "IN"},
		{"x_parameters_desc", 	"VARCHAR", "IN"},
		{"x_parameters_mandatory", 	"VARCHAR", "IN"},

		{"x_error_code", 	"INTEGER", "INOUT"},
		{"x_error_message", 	"VARCHAR", "INOUT"},
		};

		/**
		 * Ends with "=" so that producePageData can append the action id; an id that cannot be
		 * parsed is appended as -1.
		 */
		private static final String PARAM_QUERY =
		"select  SEQUENCE_NUMBER  ,PARAMETER_NAME, PARAMETER_TYPE ,PARAMETER_MODE,  DEFAULT_VALUE,  INPUT_METRIC_NAME, INPUT_DISPLAY_COLUMN, INPUT_STORE_COLUMN ,  DROP_DOWN , PARAMETER_DESC, PARAMETER_MANDATORY,  INCREMENTAL_KEY from si_corr_action_parameters_v  where corrective_action_id=";
		


		/***********************************************************************
		// Lookup query for the archive display interval type
		***********************************************************************/
		private static final String[] INTERVAL_FLAG_QUERY =
			{
			"select distinct meaning,lookup_code from si_lookups where  lookup_type = 'ARCHIVE_DISP_IN_TYPE'",
			"meaning",
			"lookup_code"
			};

		

    /*******************************************************************
	Routine:      Sqlactiondetails  | Constructor    
	Description:   It sets the wrapper.
	*********************************************************************/
     public Sqlactiondetails()
		{
			setUseWrapper(true);
		}

	protected String getNoParametersPage()			
		{
		    return "Connectionerror";
		}
	
	/*******************************************************************
	Routine:      producePageData    
	Description:   It populate data that is passed to the template.

	*********************************************************************/
	HashMap producePageData()
		{
		  SessionHelper	srd = getSessionData();
          // These session entries must be present, because a missing one makes the intValue calls
          // below throw NullPointerException.
          Integer eid	= (Integer)getSession().getValue("enterpriseid");
		  Integer uid	= (Integer)getSession().getValue("userid");
		    
		  this.ename 	= (String)getSession().getValue("enterprisename") ;
		  this.eid    	= eid.intValue();
	      this.uid    	= uid.intValue();
		  // Copies APP_QUERY and appends the enterprise id to the select, so the poplist offers
		  // only that enterprise's applications; for example, eid 5 gives "...where
		  // enterprise_id=5". The label and value column names are copied unchanged.
		  String myQuery[] = new String[APP_QUERY.length];  			
		myQuery[0] = new String(APP_QUERY[0] + eid);
		for(int loop = 1; loop<myQuery.length;loop++) 
			myQuery[loop] = new String(APP_QUERY[loop] );

		
		//Obtain the parameter query with corrective_action_id
		String PARAM_QUERY_portion = PARAM_QUERY + "" + 
		 getLong(getStringParameterValue("x_corrective_action_id"))  ;

		  // Create-mode fields have no column bindings, and the hidden action id gets no value.
		  ObjectInter myObj[] = { 
		  		new Poplist("x_application",			myQuery), 
		  		new Poplist("x_param_flag",			PARAM_FLAG_ARRAY), 
						new Textfld("x_comments",		"_NRQ_"), 
					    new Textfld("x_ms_sql" ,			"_REQ_"),       
		  		new HiddenA("x_param_string",			PARAM_PROC_NAME, PARAM_PROC_ARRAY), 
				new Hiddenv("x_corrective_action_id" ),
		 		new Hiddenv("x_action_id", 			getStringParameterValue("x_action_id"),			"_LIT_"), 
		 		new Hiddenv("x_action_name", 			getStringParameterValue("x_action_name"),				"_LIT_"), 
		 		new Hiddenv("x_created_by", 			uid+ "",			"_LIT_"), 
		 		new Hiddenv("x_updated_by", 			uid+ "",			"_LIT_"), 
		}; 

		  // Edit-mode fields also name the column they read from the select in prepareQuery, such
		  // as application_id or ms_sql. x_param_string additionally receives the parameter select
		  // for this action.
		  ObjectInter myObjEdit[] = { 
		  		new Poplist("x_application", "application_id",			myQuery), 
		  		new Poplist("x_param_flag","parameter_flag",			PARAM_FLAG_ARRAY), 
						new Textfld("x_comments", "comments",		"_NRQ_"), 
					    new Textfld("x_ms_sql" ,"ms_sql",			"_REQ_"),       
		  		new HiddenA("x_param_string",PARAM_QUERY_portion,			PARAM_PROC_NAME, PARAM_PROC_ARRAY), 
				new Hiddenv("x_corrective_action_id" ,"corrective_action_id","_COL_"),
		 		new Hiddenv("x_action_id", 			getStringParameterValue("x_action_id"),			"_LIT_"), 
		 		new Hiddenv("x_action_name", 			getStringParameterValue("x_action_name"),				"_LIT_"), 
		 		new Hiddenv("x_created_by", 			uid+ "",			"_LIT_"), 
		 		new Hiddenv("x_updated_by", 			uid+ "",			"_LIT_"), 
		}; 

		// Only the exact text "0" selects create mode (_CRT_). A missing or non-numeric id takes
		// the edit branch, where getLong turns it into -1 in both selects.
		if( "0".equals(getStringParameterValue("x_corrective_action_id"))   )
			{
		this.sh	=  new ScreenHelper(myObj,TAGS,	PROC_NAME,	PROC_ARRAY,"_CRT_"); 
			}
			else
			{
		this.sh	=  new ScreenHelper(myObjEdit,TAGS,	PROC_NAME,	PROC_ARRAY,"_EDT_"); 
			}
		     	// fill and setEvent are called on the helper chosen just above, so they must
		     	// follow the branch.
		     	sh.fill(req, srd, this);
				sh.setEvent("x_corrective_action_id");
			

		initial_display(srd);
		  return srd;
		}

	/**
	 * Validates the fields first and writes only if validation passes. If either step fails,
	 * putback runs and srd is returned so the form can be shown again; returning null means
	 * success.
	 */
	HashMap validateFormData()
		{
		  SessionHelper srd = getSessionData();
		  
		  boolean status = sh.validate(req, srd, this);
		  
		  if (!status) 
			  { // If the field Validations fails
			  sh.putback(req, srd); 
			  return srd;
			  }
			else
			 {            
		  	    status = sh.write(req, srd, this); 
				if(!status)
					{
					    sh.putback(req, srd); 
						return srd;
					}

			  // Always go to the manage page
			  return null; 	
			 }	  

		}
		String getTemplateName() {
		  return "alertmgr_edit_corrective_action_sql.htm";
		}
	
		/**
		 * Submit and cancel both go to "Manageactions?", passed through sh.addtags with the TAGS
		 * given at construction.
		 */
		String getSubmitPage() {
		  return sh.addtags(req, "Manageactions?");
		}
		
		String getCancelPage() {
		  return sh.addtags(req, "Manageactions?");
		}
	

	void initial_display(HashMap sData)
	{
		sData.put("ALR_MNG", "_on"); //Set the Tab as ON
		// A new action ("0") gets "U" so the Validate link is shown; an existing one gets "Y" so
		// it is hidden.
		if( "0".   equals(getStringParameterValue("x_corrective_action_id"))  ) 
			{
	sData.put("x_validate_flag", "U"); //Set the validate link to U to show Validate link
			}
		else     sData.put("x_validate_flag", "Y"); //Set the validate link to Y to hide Validate link

	
		// The template receives different left offsets depending on isIE().
		if(isIE())
		{
			sData.put("left1", "10");
			sData.put("left2", "-90");
			sData.put("left3", "-190");
		}
		else
		{
			sData.put("left1", "10");
			sData.put("left2", "-60");
			sData.put("left3", "-140");
		}	
	}

 /***********************************************************************
 Routine: sendEvent
 Description: Notifies a change for every alert that uses the current
 action.
 Input Parameters:
 1. String evtName :  The name of the event.
 Return Value: None.
 ***********************************************************************/	
 public void sendEvent(String evtName){
	CallEventChannel ch = new CallEventChannel();
	
	// Looks up the alerts linked to this request's x_action_id; an id that cannot be parsed
	// becomes -1.
	String tempQuery = "select alert_id from si_alert_actions_edit_v where action_id=";
	      tempQuery += getLong(getStringParameterValue("x_action_id"));
					
	HashMap dataSI_alertH =  new HashMap();
	// Each row returned is a String[] whose first element is an alert id.
	Vector ret = sh.getResult(dataSI_alertH, this, tempQuery, 1);
	for (int i = 0, cnt = ret.size(); i < cnt; i++) 
		{
			String[] theModel = (String[]) ret.elementAt(i);
			String alert_id_passed = theModel[0];
			long alert_id_n =  getLong(alert_id_passed);
            
            // Sends one CHANGED notice per alert, with the id both as text and as a long; text
            // that cannot be parsed is sent as -1 in the long form.
            ch.notifyParties(CallEventChannel.CHANGED,
    			CallEventChannel.ALERT, alert_id_passed + "", alert_id_n);  
		}      					
	
}

public String prepareQuery()
{
	// The column names here match those bound by myObjEdit, for example application_id, comments,
	// ms_sql and corrective_action_id.
	return " select  application_id, application_name,  program_name,  parameter_flag, comments,   SHELL_USERNAME, SHELL_PASSWORD , SHELL_HOST, SHELL_PORT,  SHELL_SECURITY_DESC, corrective_action_id, SHELL_SECURITY_CODE, ms_sql from   si_corrective_actions_v where corrective_action_id=" 
	 + getLong(getStringParameterValue("x_corrective_action_id"));
}
/**
 * Ignores its arguments and returns true in every case.
 */
public boolean getFlag(ResultSet rs, HashMap sData, String parmFlag)
{
	return true;
}
	/**
	 * For example, "42" gives 42, while "abc", "" and null all give -1, because Long.parseLong
	 * throws NumberFormatException for each of them.
	 */
	public long getLong(String n)
	{
		long longValue = -1;

		try {
			longValue = (Long.parseLong(n)); 
		}catch(NumberFormatException e) {
			longValue = -1; 		
		}
  	    return longValue;
  	}

}
