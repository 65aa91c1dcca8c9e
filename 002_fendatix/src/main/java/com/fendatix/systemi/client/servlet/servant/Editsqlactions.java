/*
 * Serves a form for creating or editing a corrective action that runs a program, along with its
 * parameter list. producePageData reads the enterprise and user ids from the session, builds the
 * field objects and stores a new ScreenHelper in sh. validateFormData, getSubmitPage,
 * getCancelPage and sendEvent all work through that same sh, so producePageData must run first on
 * the same instance. sendEvent sends a change notice to each alert linked to the action. Request
 * ids reach the SQL built here only through parseL, which turns them into numbers.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.ObjectInter;
import com.fendatix.systemi.client.interfaces.ScreenInter;
import com.fendatix.systemi.client.util.CallEventChannel;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Vector;

public class Editsqlactions extends BaseFormProcessor implements ScreenInter {

	public Editsqlactions() {
		setUseWrapper(true);
	}

	protected String getNoParametersPage() {
		return "Connectionerror";
	}

	/**
	 * Only the MANAGE_ALERTS responsibility is listed, and getAllowences returns this same shared
	 * array on every call.
	 */
	static final Object[] ALLOWED_RESPS = {
        ResponsibilitiesHelper.MANAGE_ALERTS
    };

    protected Object[] getAllowences() {
       return ALLOWED_RESPS;
    }

	/**
	 * Built anew on each producePageData call and then read by the other methods; if any of them
	 * runs before it is set, it fails with a NullPointerException.
	 */
	private ScreenHelper sh ;

	HashMap producePageData( )  {
		SessionHelper data = getSessionData();
	    // The casts need the session to hold Integer values for enterpriseid and userid; a missing
	    // value fails on intValue, and a value of another type fails the cast.
	    eid = ((Integer)getSession().getValue ("enterpriseid")).intValue();
		ename = (String)getSession().getValue("enterprisename") ;
		uid = ((Integer)getSession().getValue ("userid")).intValue();

		int i;
		// Copying leaves APP_QUERY unchanged, so each call appends the enterprise id exactly once:
		// with eid 7, element 0 ends in "enterprise_id=7", and the other elements are copied as
		// they are.
		String [] app_query = new String[APP_QUERY.length] ;
		app_query[0] = new String(APP_QUERY[0]+eid);
		for (i=1; i<app_query.length; i++)
			app_query[i] = new String(APP_QUERY[i]);
		// the id is numeric; parsing keeps request text out of the SQL
		String paramquery = PARAM_QUERY+parseL(getStringParameterValue("x_corrective_action_id"));
		// objs1 serves the create case; unlike objs2, its fields name no result columns and
		// HiddenA gets no parameter query.
		ObjectInter [] objs1 = {
			new Poplist("x_application",  app_query   ),
			new Textfld("x_program_name",  "_REQ_"), 
			new Poplist("x_param_flag",  PARAM_FLAG_ARRAY   ),
			new Textfld("x_comments",  "_NRQ_"),
			new HiddenA("x_param_string", PARAM_PROC_NAME, PARAM_PROC_ARRAY),
			new Hiddenv("x_corrective_action_id" ),
			new Hiddenv("x_action_id", getStringParameterValue("x_action_id") ,"_LIT_" ), 
			new Hiddenv("x_action_name", getStringParameterValue("x_action_name") ,"_LIT_" ), 
			new Hiddenv("x_created_by", uid+"", "_LIT_" ),
			new Hiddenv("x_updated_by", uid+"", "_LIT_" )
		} ;
		// objs2 serves editing, and its column names must match the select list in prepareQuery;
		// the parameter query here already ends with the parsed action id.
		ObjectInter [] objs2 = {
			new Poplist("x_application", "application_id", app_query ),
    	    new Textfld("x_program_name", "program_name",  "_REQ_"), 
			new Poplist("x_param_flag",  "parameter_flag", PARAM_FLAG_ARRAY   ),
	        new Textfld("x_comments", "comments",  "_NRQ_"),
			new HiddenA("x_param_string", paramquery, PARAM_PROC_NAME, PARAM_PROC_ARRAY),
	        new Hiddenv("x_corrective_action_id",  "corrective_action_id",  "_COL_"),
			new Hiddenv("x_action_id", getStringParameterValue("x_action_id") ,"_LIT_" ), 
			new Hiddenv("x_action_name", getStringParameterValue("x_action_name") ,"_LIT_" ), 
			new Hiddenv("x_created_by", uid+"", "_LIT_" ),
			new Hiddenv("x_updated_by", uid+"", "_LIT_" )
		} ;

		// Only the exact text "0" selects create mode; any other value, including null or a
		// non-number, selects edit mode, where prepareQuery then filters on -1.
		if (("0").equals(getStringParameterValue("x_corrective_action_id"))) {
    		sh = new ScreenHelper (objs1, TAGS, PROC_NAME,  PROC_ARRAY, "_CRT_"); 
		} else {
    		sh = new ScreenHelper (objs2, TAGS, PROC_NAME,  PROC_ARRAY, "_EDT_"); 
		}
		// The page map is filled first, and initial_display then adds the menu flag and help page
		// to the same map.
		sh.fill(req, data, this) ;
		sh.setEvent("x_corrective_action_id"); // for sendEvent
    	initial_display (data);
		return data ;
	}

	/**
	 * Returns the session map, with the submitted values put back, when validation or the write
	 * fails; returns null only when both succeed. The write is never tried on input that fails
	 * validation.
	 */
	HashMap validateFormData() {
		SessionHelper data = getSessionData();

		if (! sh.validate(req, data, this)){
			sh.putback(req, data); 
			return data  ;
		}
		else
		{
			if (! sh.write(req, data, this)){ 
				sh.putback(req, data);
				return data  ;
			} else {
				return null ;
			}
		}
	}

	String getTemplateName() {
		return "alertmgr_edit_corrective_action_sql_proc.htm";
	}

	/**
	 * Submit and cancel both lead to the same Manageactions page, with the tags added by sh.
	 */
	String getSubmitPage() {
		return sh.addtags(req, "Manageactions?");
	}

	String getCancelPage() {
		return sh.addtags(req, "Manageactions?");
	}

	void initial_display (HashMap ht) {
		ht.put ("ALR_MNG", "_on");
		ht.put ("helppage", "Editing_Stored_Procedure_Metric_Details.htm");
	}

	/**
	 * Looks up every alert linked to the submitted action id and sends one CHANGED notification
	 * per alert; if there are no rows, nothing is sent. A non-numeric action id becomes -1 in the
	 * query.
	 */
	public void sendEvent(String id) {

		CallEventChannel ch = new CallEventChannel();

		// get alerts for this action_id
		String strAlerts = "select alert_id from si_alert_actions_edit_v where action_id=" + parseL(getStringParameterValue("x_action_id")) ;	
	
		@SuppressWarnings("unchecked") HashMap msgs = new HashMap();
		Vector v = sh.getResult(msgs, this, strAlerts, 1); 

		long aid;
		int N = v.size();
		for (int i=0;i<N;i++) {
			// Each row is read as a String array whose first element is the alert id; aid is that
			// id as a number, so "42" gives 42, and text that is not a number gives -1.
			String [] data = (String [])v.elementAt(i);
			String alert_id = data[0];
			aid = parseL(alert_id);
    		ch.notifyParties(CallEventChannel.CHANGED, CallEventChannel.ALERT, alert_id+"", aid);
		}
	}

    /**
     * Builds the select for the stored action; a missing or non-numeric id yields
     * "corrective_action_id=-1".
     */
    public String prepareQuery () {
        String  q  = "select  application_id, application_name,  program_name, parameter_flag, comments,  " ;
        q += " SHELL_USERNAME, SHELL_PASSWORD , SHELL_HOST, SHELL_PORT, SHELL_SECURITY_DESC," ;
        q += "  corrective_action_id, SHELL_SECURITY_CODE from  " ;
        q += " si_corrective_actions_v where corrective_action_id=" + 
			    parseL(getStringParameterValue("x_corrective_action_id"));
        return q ;
    }

    /**
     * Answers true whatever row, map or column it is given.
     */
    public boolean getFlag(ResultSet rs, HashMap data, String colName) {
      return true ;
    }
	
	/**
	 * Returns -1 for null, empty or non-numeric text, because Long.parseLong throws
	 * NumberFormatException for each of them; "15" gives 15 and "15a" gives -1.
	 */
	public long parseL( String m_id) {
		long   metricid = -1 ;
		try	{
			metricid  = Long.parseLong( m_id) ;
		}
		catch ( NumberFormatException e )	{
		}
		return metricid;
	}
	
	
	/**
	 * producePageData appends the parsed action id to the end of this text, so it must keep ending
	 * in "corrective_action_id=".
	 */
	private String PARAM_QUERY = "select  "
		+ "SEQUENCE_NUMBER  ,"
		+ "PARAMETER_NAME, PARAMETER_TYPE ,"
		+ "PARAMETER_MODE, DEFAULT_VALUE,  " 
		+ "INPUT_METRIC_NAME, INPUT_DISPLAY_COLUMN, "
		+ "INPUT_STORE_COLUMN ,"
		+ "DROP_DOWN , "
		+ "PARAMETER_DESC, PARAMETER_MANDATORY,"
		+ "INCREMENTAL_KEY "
		+ " from si_corr_action_parameters_v where corrective_action_id=";

	/**
	 * Rows of field name, SQL type and mode for PARAM_PROC_NAME, handed to HiddenA in both field
	 * sets; only the two error fields are INOUT.
	 */
	private String [][] PARAM_PROC_ARRAY= {
		 {"x_metric_id",  "INTEGER",  "IN" }
		,{"x_corrective_action_id",  "INTEGER",  "IN" }
		,{"x_start_date",  "DATE",  "IN" }
		,{"x_end_date",  "DATE",  "IN" }
		,{"x_created_by",  "INTEGER",  "IN" }
		,{"x_updated_by",  "INTEGER",  "IN" }
		,{"x_comments",  "VARCHAR",  "IN" }
		,{"x_xml",  "VARCHAR",  "IN" }
		,{"SEQUENCE",  "INTEGER",  "IN" }
		,{"x_parameters_name",  "VARCHAR",  "IN" }
		,{"x_parameters_type",  "INTEGER",  "IN" }
		,{"x_parameters_value",  "VARCHAR",  "IN" }
		,{"x_parameters_mode",  "INTEGER",  "IN" }
		,{"INCREMENT",  "VARCHAR",  "IN" }
		,{"x_param_metric_name",  "VARCHAR",  "IN" }
		,{"x_param_display_column",  "VARCHAR",  "IN" }
		,{"x_param_store_column",   "VARCHAR",  "IN" }
		,{"x_parameters_drop",  "VARCHAR",  "IN" }
		,{"x_parameters_desc", "VARCHAR",  "IN" }
		,{"x_parameters_mandatory",  "VARCHAR",  "IN" }
		,{"x_error_code",  "INTEGER",  "INOUT" }
		,{"x_error_message",  "VARCHAR",  "INOUT" }
		};

	private String PARAM_PROC_NAME = "Si_metric_sv.insert_parameter";

	private String [] INTERVAL_FLAG_QUERY = {
			"select distinct meaning,lookup_code "
			+ "from si_lookups"
			+ " where lookup_type = 'ARCHIVE_DISP_IN_TYPE'" ,
			"meaning" ,
			"lookup_code"
	};

	/**
	 * Element 0 must end in "enterprise_id=", because producePageData appends the id directly
	 * after it.
	 */
	private String [] APP_QUERY = {
			"select application_name,application_id "
			+ "from si_ent_applications_active_v"
			+ " where enterprise_id=" ,
			"application_name" ,
			"application_id"
	};
	/**
	 * Pairs of label and stored value; the stored value is "N" or "Y".
	 */
	private String [] [] PARAM_FLAG_ARRAY = {
		{"Without Parameters" , "N" },
		{"With Parameters" , "Y" }
	};

	private String [] TAGS = {"page" , "search_name" };
	/**
	 * Rows for PROC_NAME in the same name, type and mode form; four are INOUT: the corrective
	 * action id, the action id and the two error fields.
	 */
	private String [] [] PROC_ARRAY = {
		 {"x_corrective_action_id",  "INTEGER",  "INOUT" }
		,{"x_action_id",  "INTEGER",  "INOUT" }
		,{"x_application",  "INTEGER",  "IN" }
		,{"x_description",  "VARCHAR",  "IN" }
		,{"x_program_type",  "INTEGER",  "IN" }
		,{"x_program_name",  "VARCHAR",  "IN" }
		,{"x_param_flag",  "VARCHAR",  "IN" }
		,{"x_user_name",  "VARCHAR",  "IN" }
		,{"x_password",  "VARCHAR",  "IN" }
		,{"x_host",  "VARCHAR",  "IN" }
		,{"x_port",  "VARCHAR",  "IN" }
		,{"x_security",  "INTEGER",  "IN" }
		,{"x_start_date",  "DATE",  "IN" }
		,{"x_end_date",  "DATE",  "IN" }
		,{"x_created_by",  "INTEGER",  "IN" }
		,{"x_updated_by",  "INTEGER",  "IN" }
		,{"x_ms_sql",  "VARCHAR",  "IN" }
		,{"x_xml",  "VARCHAR",  "IN" }
		,{"x_comments", "VARCHAR",  "IN" }
		,{"x_error_code",  "INTEGER",  "INOUT" }
		,{"x_error_message",  "VARCHAR",  "INOUT" }
	};
	private String PROC_NAME ="Si_task_sv.process_corrective_action" ;

	private static final String CLASS_ID ="Editsqlactions" ;

	/**
	 * All three are set from the session on every producePageData call, and uid is written into
	 * both the created-by and updated-by fields.
	 */
	private int  eid =0;
	private String ename = null ; 
	private int uid = 0 ;


}
