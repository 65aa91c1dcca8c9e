/*
 * Shows and saves the form for a shell-script corrective action. producePageData picks one of two
 * field lists by the x_corrective_action_id request value: "0" means a new action with empty
 * fields, and any other value means an existing one whose fields are tied to columns. It then
 * builds the ScreenHelper that the later calls reuse; validateFormData, getSubmitPage,
 * getCancelPage and sendEvent all use sh, which stays null until producePageData runs. Ids from
 * the request go through parseL before they are joined into SQL.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.ObjectInter;
import com.fendatix.systemi.client.interfaces.ScreenInter;
import com.fendatix.systemi.client.util.CallEventChannel;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Vector;

public  class Editshellactions extends BaseFormProcessor  implements ScreenInter
{
  private ScreenHelper sh = null;
  /**
   * Ends at "corrective_action_id=", so producePageData appends a parsed id to complete it; the
   * result is passed to the x_param_string field in the edit list only.
   */
  private String PARAM_QUERY = "select  SEQUENCE_NUMBER  ,PARAMETER_NAME, PARAMETER_TYPE ,PARAMETER_MODE, DEFAULT_VALUE,  INPUT_METRIC_NAME, INPUT_DISPLAY_COLUMN, INPUT_STORE_COLUMN ,DROP_DOWN , PARAMETER_DESC, PARAMETER_MANDATORY,INCREMENTAL_KEY  from si_corr_action_parameters_v where corrective_action_id=";

  /**
   * Name, SQL type and direction of each argument of PARAM_PROC_NAME; every input is IN, and the
   * last two INOUT entries return the error code and message.
   */
  private String[][] PARAM_PROC_ARRAY = {  {"x_metric_id","INTEGER","IN"},
	                                {"x_corrective_action_id","INTEGER","IN"},
	                                {"x_start_date","DATE","IN"},
	                                {"x_end_date","DATE","IN"},
                                            {"x_created_by","INTEGER","IN"},
                                            {"x_updated_by","INTEGER","IN"},
                                            {"x_comments","VARCHAR","IN"},
	                                {"x_xml","VARCHAR","IN"},
	                                {"SEQUENCE","INTEGER","IN"},
					                        {"x_parameters_name","VARCHAR","IN"},
				                                {"x_parameters_type","INTEGER","IN"},
					                        {"x_parameters_value","VARCHAR","IN"},
	                                {"x_parameters_mode","INTEGER","IN"},
	                                {"INCREMENT","VARCHAR","IN"},
	                                {"x_param_metric_name","VARCHAR","IN"},
		                        {"x_param_display_column","VARCHAR","IN"},
		                        {"x_param_store_column","VARCHAR","IN"},
					{"x_parameters_drop","VARCHAR","IN"},
					{"x_parameters_desc","VARCHAR","IN"},
					{"x_parameters_mandatory","VARCHAR","IN"},
		                       {"x_error_code","INTEGER","INOUT"},
				       {"x_error_message","VARCHAR","INOUT"}
				      };

	private String PARAM_PROC_NAME = "Si_metric_sv.insert_parameter";
	private String[] INTERVAL_FLAG_QUERY = {  "select distinct meaning,lookup_code from si_lookups where lookup_type = 'ARCHIVE_DISP_IN_TYPE'",
						"meaning","lookup_code"};

	/**
	 * Same SQL-then-two-column-names shape as INTERVAL_FLAG_QUERY, plus a fourth "_NMM_" entry
	 * passed to the Poplist with the rest.
	 */
	private String[] SECURITY_QUERY = {"select distinct meaning,lookup_code from si_lookups where lookup_type = 'CORR_ACTION_SHELL_SECURITY'",
					   "meaning","lookup_code","_NMM_"};

	/**
	 * Display labels paired with the "N" and "Y" values stored for x_param_flag.
	 */
	private String[][] PARAM_FLAG_ARRAY={{"Without Parameters","N"},{"With Parameters","Y"}};
    private String[] TAGS = {"page","search_name"};

	/**
	 * Arguments of PROC_NAME in the same name, type and direction form; the two ids are INOUT, so
	 * the procedure can return values in them.
	 */
	private String[][] PROC_ARRAY ={
				 {"x_corrective_action_id","INTEGER","INOUT"},
                              {"x_action_id","INTEGER","INOUT"},
                              {"x_application","INTEGER","IN"},
				  {"x_description","VARCHAR","IN"},
				  {"x_program_type","INTEGER","IN"},
				  {"x_program_name","VARCHAR","IN"},
				  {"x_param_flag","VARCHAR","IN"},
				  {"x_user_name","VARCHAR","IN"},
				  {"x_password","VARCHAR","IN"},
				  {"x_host","VARCHAR","IN"},
				  {"x_port","VARCHAR","IN"},
				  {"x_security","INTEGER","IN"},
                              {"x_start_date","DATE","IN"},
                              {"x_end_date","DATE","IN"},
                              {"x_created_by","INTEGER","IN"},
                              {"x_updated_by","INTEGER","IN"},
			      {"x_ms_sql","VARCHAR","IN"},
			      {"x_xml","VARCHAR","IN"},
			      {"x_comments","VARCHAR","IN"},
			      {"x_error_code","INTEGER","INOUT"},
			      {"x_error_message","VARCHAR","INOUT"}};

	private String PROC_NAME ="Si_task_sv.process_corrective_action";


  private static final String CLASS_ID = "Editshellactions";

  /**
   * These are overwritten from the session on every producePageData call; uid is written into both
   * the created_by and updated_by fields.
   */
  private int eid = 0;
  private String ename = null;
  private int uid = 0;
  static final Object[] ALLOWED_RESPS = {
    ResponsibilitiesHelper.MANAGE_ALERTS
  };
  
  public Editshellactions() {
   super();
   setUseWrapper(true);
  }

  
 protected String getNoParametersPage() {
    return "Connectionerror";
 }
 
 protected Object[] getAllowences() {
   return ALLOWED_RESPS;
 }

  HashMap producePageData()
  {
    SessionHelper h = getSessionData();
    // As in the metric screens, a missing "enterpriseid" or "userid" session value makes intValue
    // throw NullPointerException.
    eid = ((Integer)getSession().getValue("enterpriseid")).intValue();
    ename = (String)getSession().getValue("enterprisename");
    uid = ((Integer)getSession().getValue("userid")).intValue();
    // the id is parsed as a number so that no request text reaches the SQL
    String pQuery = PARAM_QUERY + parseL(getStringParameterValue("x_corrective_action_id"));
    // The create list names no columns, so its fields start empty, and x_corrective_action_id is a
    // bare hidden field.
    ObjectInter[] o = {
	new Textfld("x_program_name","_REQ_"),
  new Textfld("x_host","_REQ_"),
	new Textfld("x_port","_POS_"),
  new Textfld("x_user_name","_REQ_"),
  new Textfld("x_password","_NRQ_"),
	new Poplist("x_security",SECURITY_QUERY),
  new Poplist("x_param_flag",PARAM_FLAG_ARRAY),
	new Textfld("x_comments","_NRQ_"),
	new HiddenA("x_param_string",PARAM_PROC_NAME,PARAM_PROC_ARRAY),
  new Hiddenv("x_corrective_action_id"),
  new Hiddenv("x_action_id",getStringParameterValue("x_action_id"),"_LIT_"),
  new Hiddenv("x_action_name",getStringParameterValue("x_action_name"),"_LIT_"),
  new Hiddenv ("x_created_by",""+uid,"_LIT_"),
  new Hiddenv("x_updated_by",""+uid,"_LIT_")
    };

    // The edit list pairs each field with a column name, for example x_host with SHELL_HOST; in
    // both lists x_action_id and x_action_name are copied from the request as literals.
    ObjectInter[] pOb = {
	new Textfld("x_program_name","program_name","_REQ_"),
  new Textfld("x_host","SHELL_HOST","_REQ_"),
	new Textfld("x_port","SHELL_PORT","_POS_"),
  new Textfld("x_user_name","SHELL_USERNAME","_REQ_"),
  new Textfld("x_password","SHELL_PASSWORD","_NRQ_"),
	new Poplist("x_security","SHELL_SECURITY_DESC",SECURITY_QUERY),
  new Poplist("x_param_flag","parameter_flag",PARAM_FLAG_ARRAY),
	new Textfld("x_comments","comments","_NRQ_"),
	new HiddenA("x_param_string",pQuery,PARAM_PROC_NAME,PARAM_PROC_ARRAY),
  new Hiddenv("x_corrective_action_id","corrective_action_id","_COL_"),
  new Hiddenv("x_action_id",getStringParameterValue("x_action_id"),"_LIT_"),
  new Hiddenv("x_action_name",getStringParameterValue("x_action_name"),"_LIT_"),
  new Hiddenv ("x_created_by",""+uid,"_LIT_"),
  new Hiddenv("x_updated_by",""+uid,"_LIT_")
    };

    String s_ca_id = getStringParameterValue("x_corrective_action_id");
    // Calling equals on the literal means a missing parameter (null) gives false and selects edit
    // mode, as does any other value such as "17"; only exactly "0" selects the create list with
    // "_CRT_".
    if ("0".equals(s_ca_id))
      sh=new ScreenHelper(o,TAGS,PROC_NAME,PROC_ARRAY,"_CRT_");
    else
      sh=new ScreenHelper(pOb,TAGS,PROC_NAME,PROC_ARRAY,"_EDT_");
    // The fill result is not kept; the event field is set after it, and initial_display adds the
    // menu and help keys last.
    sh.fill(req, h,this);
   
    sh.setEvent("x_corrective_action_id");
   
    initial_display(h);
    return h;
  }
  
  HashMap validateFormData()
   {
     SessionHelper h = getSessionData();
     // Returns null only when both validate and write succeed; otherwise the request values are
     // put back into the session map and that map is returned.
     boolean valid =  sh.validate(req, h, this);
     if(!valid)
     {
       sh.putback(req, h);
       return h;
     }
     
     if(!sh.write(req, h,this))
     {
       sh.putback(req, h);
       return h;
     }
      
     return null;
   }

 String getTemplateName()
 {
   return "alertmgr_edit_corrective_action_shell_script.htm";
 }

 String getSubmitPage()
  {
    // Submit and cancel both lead back to Manageactions?, with sh.addtags building the final
    // address from the request.
    return sh.addtags(req,"Manageactions?");
  }
  
  String getCancelPage()
  {
    return sh.addtags(req,"Manageactions?");
  }
    
 void initial_display(HashMap data)
 {
  data.put("ALR_MNG","_on");
  data.put("helppage","Editing_Stored_Procedure_Metric_Details.htm");
 }

 // Tells every alert that uses this action that it has changed.
 public void sendEvent(String ca_id)
  {
    CallEventChannel channel = new CallEventChannel();

    // The action id comes from the request, not from ca_id, and an unparsable id becomes -1 in the
    // SQL.
    String query1 = "select alert_id from si_alert_actions_edit_v where action_id="+parseL(getStringParameterValue("x_action_id"));
    HashMap status = new HashMap();
    Vector results = sh.getResult(status,this,query1,1);
    int count = results.size();
    // Each row is a String[] whose first element is an alert id; it is passed once as text and
    // once as the parsed long, which is -1 if the text is not a number.
    for(int i = 0;i<count;i++)
    {
      String[] s = (String[])results.elementAt(i);
	String sid = s[0];
	long alertid = parseL(sid);
    	channel.notifyParties(channel.CHANGED, channel.ALERT, ""+sid, alertid);
    }
  }

  /**
   * Returns -1 for any text Long.parseLong rejects, including null, empty and out-of-range values;
   * "42" gives 42 and "4x" gives -1, so a bad id yields "=-1" in a query instead of an exception.
   */
  public long parseL(String s)
  {
    long x = -1;
    try
    {
	   x = Long.parseLong(s);
    }catch(NumberFormatException nfe)
    {
	   x = -1;
    }
    return x;
  }
  
  /**
   * Builds the select for one corrective action, with its id taken from the request through
   * parseL; the column list covers the shell host, port, user name, password and security fields
   * that the edit list names.
   */
  public String prepareQuery()
  {
  	String query;
  	query ="select  application_id, application_name,  program_name, parameter_flag, comments,  " +
  	  " SHELL_USERNAME, SHELL_PASSWORD , SHELL_HOST, SHELL_PORT, SHELL_SECURITY_DESC," +
  	  "  corrective_action_id, SHELL_SECURITY_CODE from  ";
  	query +=" si_corrective_actions_v where corrective_action_id="+parseL(getStringParameterValue("x_corrective_action_id"));
    return query;
  }
  /**
   * Returns true whatever result set, map and cause it is given.
   */
  public boolean getFlag(ResultSet rs,HashMap h,String cause) {
    return true;
  }
}
