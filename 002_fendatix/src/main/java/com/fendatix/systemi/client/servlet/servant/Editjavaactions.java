/*
 * Form processor for creating or editing a corrective action that runs a Java class, open to users
 * who can manage alerts. producePageData reads the enterprise and user from the session, lists the
 * controller's agents, and builds a ScreenHelper in create mode when the action id is "0", or else
 * in edit mode with fields bound to the row from prepareQuery. validateFormData then checks the
 * form and saves it through PROC_NAME. sendEvent, getSubmitPage and getCancelPage all use the
 * helper that producePageData stores in sh, so producePageData must run first.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.ObjectInter;
import com.fendatix.systemi.client.interfaces.ScreenInter;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.util.CallEventChannel;
import com.fendatix.systemi.client.util.ConfigHelper;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Vector;

/**
 This is the FormProcessor for change  Java Class job code.
 */
public class Editjavaactions extends BaseFormProcessor implements ScreenInter {

  /**
   * Helper class for calling procedures and generating forms 
   */
  private ScreenHelper sh;
  
  public Editjavaactions() {
    setUseWrapper(true);
  }
  
	 protected String getNoParametersPage() {
	  return "Connectionerror";
	}
	  

	
  /**
   * The session must hold "enterpriseid" and "userid" as Integers; if either is missing, the
   * unboxing throws NullPointerException.
   */
  HashMap producePageData() {
	BaseFormProcessor.SessionHelper sth = getSessionData();
	
	eid = ((Integer)getSession().getValue("enterpriseid")).intValue();
	ename = (String)getSession().getValue("enterprisename");
	uid = ((Integer)getSession().getValue("userid")).intValue();
	
	ConfigHelper ch = new ConfigHelper();
	String ags[] = ch.getAgentNames( (((Dispatcher)servlet).getController()));
	// Each agent name is used as both label and value, so "agentA" becomes {"agentA","agentA"}.
	String nagents[][] = new String[ags.length][2];
	
	for(int i=0; i<nagents.length; i++) {
	 nagents[i][0] = nagents[i][1] = ags[i];
	}
	
	String corr_id = getStringParameterValue("x_corrective_action_id");
	// PARAM_QUERY ends in "corrective_action_id=", so the cleaned id or NULL finishes the where
	// clause.
	String param_query = PARAM_QUERY + numericId(getStringParameterValue("x_corrective_action_id"));
	// Create-mode fields have no column names, so they start empty, apart from the literal hidden
	// values.
	ObjectInter[] fields1 = {
		new Textfld("x_method_xml", "_REQ__XML_"),
		new Textfld("x_url_xml", "_REQ__XML_"),
		new Textfld("x_classname_xml", "_REQ__XML_"),
		new Poplist("x_agent_name_xml", nagents, "_XML_"),
		new Hiddenx("x_xml"),
		new Poplist("x_param_flag", PARAM_FLAG_ARRAY),
		new Textfld("x_comments", "_NRQ_"),
		new HiddenA("x_param_string", PARAM_PROC_NAME, PARAM_PROC_ARRAY),
		new Hiddenv("x_corrective_action_id"),
		new Hiddenv("x_action_id", getStringParameterValue("x_action_id"),"_LIT_"),
		new Hiddenv("x_action_name", getStringParameterValue("x_action_name"),"_LIT_"),
		new Hiddenv("x_created_by", ""+uid, "_LIT_"),
		new Hiddenv("x_updated_by", ""+uid, "_LIT_")
	};
	// Edit-mode fields name the columns from prepareQuery, e.g. "parameter_flag" fills
	// x_param_flag, and the parameter list comes from param_query.
	ObjectInter[] fields2 = {
		new Textfld("x_method_xml", "xml", "_REQ__XML_"),
		new Textfld("x_url_xml", "xml", "_REQ__XML_"),
		new Textfld("x_classname_xml", "xml", "_REQ__XML_"),
		new Poplist("x_agent_name_xml", "xml", nagents, "_XML_"),
		new Hiddenx("x_xml"),
		new Poplist("x_param_flag", "parameter_flag", PARAM_FLAG_ARRAY),
		new Textfld("x_comments", "comments", "_NRQ_"),
		new HiddenA("x_param_string", param_query, PARAM_PROC_NAME, PARAM_PROC_ARRAY),
		new Hiddenv("x_corrective_action_id", "corrective_action_id", "_COL_"),
		new Hiddenv("x_action_id", getStringParameterValue("x_action_id"),"_LIT_"),
		new Hiddenv("x_action_name", getStringParameterValue("x_action_name"),"_LIT_"),
		new Hiddenv("x_created_by", ""+uid, "_LIT_"),
		new Hiddenv("x_updated_by", ""+uid, "_LIT_")
	};
	
	// "0".equals is null-safe: a missing id is not "0", so it takes the edit branch.
	if("0".equals(corr_id)) {
		sh = new ScreenHelper(fields1, TAGS, PROC_NAME, PROC_ARRAY, "_CRT_");
	}
	else {
		sh = new ScreenHelper(fields2, TAGS, PROC_NAME, PROC_ARRAY, "_EDT_");
	}
	// Fills sth from the request and, in edit mode, from the queried row; the page flags are added
	// after this.
	sh.fill(req, sth, this);
	
	sh.setEvent("x_corrective_action_id");
	initial_display(sth);
	return sth;
	
  }
	
  HashMap validateFormData() {
	BaseFormProcessor.SessionHelper sth = getSessionData();
	// On a failed check or a failed save, putback returns the submitted values to sth so the form
	// is shown again with them; null is returned only when both steps succeed.
	if(!sh.validate(req, sth, this)) {
	  sh.putback(req, sth);
	  return sth;
	}
	
	sh.setType(1);
	if(!sh.write(req, sth, this)) {
	 sh.putback(req, sth);		
	 return sth;
	}
	  
	return null;
  }
/**
 * The page template rendered for this form.
 */
String  getTemplateName() {
    return "alertmgr_edit_corrective_action_java_class.htm";
  }
  
  String getSubmitPage() {
  	return sh.addtags(req, "Manageactions?");
  }
  String getCancelPage() {
  	return sh.addtags(req, "Manageactions?");
  }

 
	
   final static Object[] ALLOWED_RESPS =  new Object[] {ResponsibilitiesHelper.MANAGE_ALERTS};
   /**
   * Get the responsibilities allowed for this subprocess.
   */
	protected Object[] getAllowences() {return ALLOWED_RESPS;}
  
  /**
   * Turns on the alert-manager menu marker and sets the help page for the template.
   */
  void initial_display(HashMap sth) {
     sth.put("ALR_MNG", "_on");
     sth.put("helppage","Editing_Stored_Procedure_Metric_Details.htm");
  }
  
  /**
   * The argument is ignored; every alert tied to the request's x_action_id is notified as changed,
   * one call per row.
   */
  public void sendEvent(String inp) {
	CallEventChannel cec = new CallEventChannel();
	String query = "select alert_id from si_alert_actions_edit_v where action_id="+ numericId(getStringParameterValue("x_action_id"));
	HashMap shm = new HashMap();
	// Runs the query and returns one String array per row; column 0 is the alert id.
	Vector vec0 = sh.getResult(shm, this, query,1);
	int count = vec0.size();
	String dep_object;
	int i;
	long dep_object_id;
	for( i=0;i<count;i++) {
		dep_object = ((String[]) vec0.elementAt(i))[0];
		// A non-numeric alert id is sent with the number -1 and its original text.
		dep_object_id = parseL(dep_object);
		cec.notifyParties(CallEventChannel.CHANGED, CallEventChannel.ALERT, dep_object+"", dep_object_id);
	}
  }
	/*
	 * prepare the query to be used by the super class...
	 * This has to return the query which you want the super class to fire, from
	 * which you wish to retrieve the error flag, day and time fields. Please
	 * make sure that you retrieve the fields as stated in the doQuery method..
	 */

	 public String prepareQuery() {
		// Loads the action's XML, parameter flag, comments and shell settings, the columns that
		// the edit-mode fields read.
		String query = null;

		//Field Names list ...
		String STRING_FIELDS = "select xml, application_id, application_name, "+
			" program_name, parameter_flag, comments,  "+
			" SHELL_USERNAME, SHELL_PASSWORD , SHELL_HOST, SHELL_PORT, SHELL_SECURITY_DESC,";


		//From Clause of the sql
		String STRING_FROM_CLAUSE = STRING_FIELDS +  "  corrective_action_id, SHELL_SECURITY_CODE from  ";

		String action_id=getStringParameterValue("x_corrective_action_id");
		query =  STRING_FROM_CLAUSE+" si_corrective_actions_v where corrective_action_id=" + numericId(action_id);

		return query;
	}

	/**
	 * Every element is flagged true here, whatever the row or element name.
	 */
	public boolean getFlag(ResultSet res, HashMap hm, String element) {
	  boolean bret = true;
	  	
	bret = true;			
	
	return bret;
	    
	}	


   /**
    * Parses a long, returning -1 for unparsable text, e.g. "15" gives 15 and "x" gives -1; a null
    * argument also throws NumberFormatException, so it gives -1 as well.
    */
   public long parseL(String in) {
	   long res = -1;
	   try {
		 res = Long.parseLong(in);
	   } catch(NumberFormatException ne) {}
	   return res;
  }
  	 /**
  	  * Set from the session on each producePageData call; uid is written into the created_by and
  	  * updated_by hidden fields.
  	  */
  	 private int eid = 0;
  private String ename = null;
  private int uid = 0;

  private String PARAM_QUERY ="select  SEQUENCE_NUMBER  ,PARAMETER_NAME, "+
	"PARAMETER_TYPE ,PARAMETER_MODE, "+
	"DEFAULT_VALUE,  "+
	"INPUT_METRIC_NAME, INPUT_DISPLAY_COLUMN, INPUT_STORE_COLUMN ,DROP_DOWN , "+
	"PARAMETER_DESC, PARAMETER_MANDATORY"+	
	",INCREMENTAL_KEY "+
	" from si_corr_action_parameters_v where corrective_action_id=";
 
 /**
  * Same parameter-insert layout as the metric form; x_corrective_action_id ties each parameter to
  * this action.
  */
 private String [][]PARAM_PROC_ARRAY = {
   	 {"x_metric_id", "INTEGER" ,"IN"},//for the object
     {"x_corrective_action_id","INTEGER","IN"}, //for the object
     {"x_start_date", "DATE" ,"IN"},
     {"x_end_date", "DATE" ,"IN"},
     {"x_created_by", "INTEGER", "IN"},
     {"x_updated_by", "INTEGER", "IN"},
     {"x_comments", "VARCHAR", "IN"},
     {"x_xml", "VARCHAR" ,"IN"},
     
     {"SEQUENCE", "INTEGER", "IN"},
     {"x_parameters_name", "VARCHAR" ,"IN"},
     {"x_parameters_type", "INTEGER" ,"IN"},
     {"x_parameters_value", "VARCHAR" ,"IN"},
     {"x_parameters_mode", "INTEGER" ,"IN"},
     {"INCREMENT", "VARCHAR" ,"IN"},
     
     {"x_param_metric_name", "VARCHAR" ,"IN"},
     {"x_param_display_column", "VARCHAR" ,"IN"},
     {"x_param_store_column", "VARCHAR" ,"IN"},
     {"x_parameters_drop", "VARCHAR" ,"IN"},
     {"x_parameters_desc", "VARCHAR" ,"IN"},
     {"x_parameters_mandatory", "VARCHAR" ,"IN"},
     
     {"x_error_code", "INTEGER", "INOUT"},
	 {"x_error_message", "VARCHAR", "INOUT"},
 };
 
   private String PARAM_PROC_NAME = "Si_metric_sv.insert_parameter";
   


 /**
  * Lookup query for the archive interval types, followed by the display and value columns.
  */
 private String[] INTERVAL_FLAG_QUERY = {"select distinct meaning,lookup_code from si_lookups"+
      " where lookup_type = 'ARCHIVE_DISP_IN_TYPE'","meaning", "lookup_code"};

 private String [][] PARAM_FLAG_ARRAY = {
    			{"Without Parameters","N"},
    			{"With Parameters","Y"}
   };


  
  /**
   * Request parameters carried onto the submit and cancel URLs.
   */
  private String [] TAGS = {"page", "search_name"};
  /**
   * Arguments of PROC_NAME in call order; the two ids and the error code and message are INOUT, so
   * a create call can return the new ids.
   */
  private String [][] PROC_ARRAY = {
  	{"x_corrective_action_id", "INTEGER", "INOUT"},
  	{"x_action_id", "INTEGER", "INOUT"},
  	{"x_application_id","INTEGER","IN"},
  	{"x_description", "VARCHAR", "IN"},
  	{"x_program_type", "INTEGER", "IN"},
  	{"x_program_name" , "VARCHAR", "IN"},
  	{"x_param_flag" , "VARCHAR", "IN"},
  	{"x_user_name","VARCHAR","IN"},
  	{"x_password", "VARCHAR", "IN"},
  	{"x_host", "VARCHAR", "IN"},
  	{"x_port", "VARCHAR", "IN"},
    {"x_security", "INTEGER", "IN"},
    {"x_start_date", "DATE", "IN"},
    {"x_end_date", "DATE", "IN"},
    {"x_created_by", "INTEGER", "IN"},
    {"x_updated_by", "INTEGER", "IN"},
    {"x_ms_sql", "VARCHAR", "IN"},
    {"x_xml", "VARCHAR", "IN"},
    {"x_comments", "VARCHAR", "IN"},
	{"x_error_code", "INTEGER", "INOUT"},
    {"x_error_message", "VARCHAR", "INOUT"},
  };
  
  private String PROC_NAME = "Si_task_sv.process_corrective_action";
  private static final String CLASS_ID = "Editjavaactions";

  /**
   * Same rule as above: the trimmed id as a number, or "NULL" when it is missing or not a number.
   */
  private static String numericId(String value) {
    if (value != null) {
      try {
        return String.valueOf(Long.parseLong(value.trim()));
      } catch (NumberFormatException ne) {}
    }
    return "NULL";
  }
}
