/*
 * Shows and saves the details of an HTTP-request metric, reusing the fields, procedures and
 * queries of Editinfoletdetails and adding HTTP settings held in the metric's xml column.
 * producePageData builds the agent pulldown from the configured agent names, fills the inherited
 * sh in edit mode, and records in succeeded whether loading worked. getTemplateName turns that
 * flag into the details page or a not-found page, and validateFormData checks and writes through
 * the same sh, so producePageData must run first on the instance.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.ObjectInter;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.util.ConfigHelper;
import com.fendatix.systemi.constant.Name;

import java.util.HashMap;

/**
 * Edit HTTP Request metric details
 */

public class Edithttpdetails extends Editinfoletdetails
{
	public Edithttpdetails() 
	{ 
		setUseWrapper(true); 
	}
  	
  	HashMap producePageData() 
	{
		SessionHelper sessionData = getSessionData();
   		// Same session reads as the other edit screens; a missing or wrongly typed enterpriseid or
   		// userid fails at the Integer cast or at unboxing.
   		eid=((Integer)(getSession().getValue("enterpriseid"))).intValue();
   		ename= (String) getSession().getValue("enterprisename");
   		uid=((Integer)(getSession().getValue("userid"))).intValue();
		new ConfigHelper();
   		int i;
   		String[] strArray = ConfigHelper.getAgentNames (((Dispatcher) servlet).getController());
   		// Each agent name is both the label and the value of the pulldown
   		String[][] strArrayX = new String[strArray.length][2];
   		// Agents "a" and "b" become the rows {"a","a"} and {"b","b"}; with no configured agents
   		// the pulldown offers no choices.
   		for (i = 0; i<strArray.length; i++) {strArrayX[i][0] = strArray[i]; strArrayX[i][1] = strArray[i];}
		// Query for this metric's parameter list, built by the parent class from the raw
		// x_metric_id text.
		String PARAM_QUERY_TEMP=Editinfoletdetails.getParamQuery(getStringParameterValue("x_metric_id"));
		// The first five fields all name the xml column with an _XML_ flag, so the method text,
		// agent, HTTP method, result type and header values share that one column; the fields
		// after them are the common metric fields.
		ObjectInter	editinters [] = {
			new Textfld("x_method_xml","xml","_REQ__XML_"),
         new Poplist("x_agent_name_xml","xml",strArrayX,"_XML_"),
         new Poplist("x_http_method_xml","xml",HTTP_METHOD_ARRAY,"_XML_"),
         new Poplist("x_resulttype_xml","xml",RESULT_TYPE_ARRAY,"_XML_"),
         new Hiddenv("x_header_xml","xml","_COL__XML__2DA_"),
         new Hiddenx("x_xml"),
			new HiddenA("x_param_string",PARAM_QUERY_TEMP,PARAM_PROC_NAME,PARAM_PROC_ARRAY),
			new Poplist("x_mode","metric_run_mode",MODE_QUERY),
			new Textfld( "x_comments","comments","_NRQ_" ),
			new Hiddenv("x_incremental","incremental_flag","_COL_"),
			new Hiddenv("x_param_flag","parameter_flag","_COL_"),
			new Hiddenv("x_metric_type","metric_type","_COL_"),
			new Poplist("x_interval_flag","ARCHIVE_PERIOD_INTERVAL_TYPE",INTERVAL_FLAG_QUERY),
			new Radiobn("x_archive","archive_flag"),
			new Textfld("x_arch_interval","ARCHIVE_PERIOD_INTERVAL","_REQ__POS_"),
			new Hiddenv("x_description","description","_COL_"),
			new Hiddenv("x_output_type","output_id","_COL_"),                     
			new Datefld( "x_start_date","start_date","_NRQ_"),
			new Datefld("x_end_date","end_date","_NRQ_"),
			new Hiddenv("x_category","metric_category","_COL_"),
	     		new Hiddenv("x_page","2","_LIT_"),         
	     		new Hiddenv("x_metric_id","metric_id","_COL_"),         
     		 	new Hiddenv("x_metric_name","metric_name","_COL_") ,       
     		 	new Hiddenv("x_ready_flag","metric_ready_flag","_COL_") ,       
			new Hiddenv("x_enterprise_name",""+ename,"_LIT_"),
			new Hiddenv("x_validate_flag","metric_validated_flag","_COL_"),
     			new Hiddenv("x_created_by",""+uid,"_LIT_"),
     			new Hiddenv("x_updated_by",""+uid,"_LIT_")
		};
		sh = new ScreenHelper( editinters , TAGS, PROC_NAME , PROC_ARRAY , FLAG_BASED_BUTTONS, "_EDT_");
      succeeded = true;
		// The boolean from fill sets succeeded, which later picks the template.
		succeeded = sh.fill (req, sessionData, this);
      	sh.setEvent("x_metric_id");
      	sh.setColumnVar(COLUMN_PROC_ARRAY, COLUMN_PROC_NAME);
		sh.SPECIAL_METRIC_SCREEN_FLAG = true;
		initial_display (sessionData);

		return sessionData;
	}

  	HashMap validateFormData ()
  	{
		SessionHelper sessionData = getSessionData();
		if(!sh.validate(req, sessionData, this)){ sh.putback(req, sessionData); return sessionData; }
		sh.setType(3);
		if(!sh.write(req, sessionData, this)){ sh.putback(req, sessionData); return sessionData; }
		return null;
  	}

	String getTemplateName()
	{
		// A false result from fill in producePageData selects the not-found page instead of the
		// details form.
		if (succeeded) return "metricmgr_edit_http_details_template.htm";
      	else return "metricmgr_metric_not_found_template.htm";
	}

	void initial_display (HashMap sessionData)
	{
		sessionData.put("MTR_MNG","_on");
		sessionData.put("x_metric_name",getStringParameterValue("x_metric_name"));
		sessionData.put("helppage","Editing_HTTP_Request_Metric_Details.htm");
		// The enterprise name is read again from the session and stored under a key with a leading
		// colon, separate from the x_enterprise_name hidden field.
		sessionData.put(":x_enterprise_name", (String) getSession().getValue("enterprisename"));
	}
	
	/**
	 * Arguments for COLUMN_PROC_NAME, registered through setColumnVar: the metric id goes in, then
	 * the error code and message as INOUT.
	 */
	private String COLUMN_PROC_ARRAY [][] = {
		{ "x_metric_id" , "INTEGER" , "IN" },
		{ "x_error_code", "INTEGER", "INOUT"},
		{ "x_error_message", "VARCHAR", "INOUT"}
	};
	private String COLUMN_PROC_NAME="si_metric_sv.create_col_from_params";
	private String INTERVAL_FLAG_QUERY[] = {
   	"select distinct meaning,lookup_code from si_lookups where lookup_type = 'ARCHIVE_DISP_IN_TYPE'",
   	"meaning","lookup_code"
  	};
  	private String APP_QUERY[] = {
      "select application_name,application_id, database_type from si_ent_applications_active_v where enterprise_id=",
      "application_name","application_id"
   };
   	/**
   	 * Label and value are the same text in the HTTP method and result-type pulldowns.
   	 */
   	private String HTTP_METHOD_ARRAY[][]={
		{"GET","GET"},
		{"POST","POST"}
	};
   	private String RESULT_TYPE_ARRAY[][]={
		{"PAIR","PAIR"},
		{"MS_XML","MS_XML"},
		{"LINE","LINE"},
		{"RAW","RAW"},
		{"CSV","CSV"}
	};
	/**
	 * Name and value pairs handed to ScreenHelper: button markup from Name, event-handler
	 * attributes, and numeric offsets kept in separate IEX and NNV sets.
	 */
	private String FLAG_BASED_BUTTONS[][] = {
   	{".expression_button",Name.EXPRESSION_BUTTON},
   	{".validate_button",Name.VALIDATE_BUTTON},
   	{".exp_box_fn","onFocus=\"this.blur()\""},
   	{".key_press_IEX","onKeyDown=\"javascript:setpending()\""},
   	{".on_focus_NNV","onFocus=\"javascript:setpending()\""},
   	{"left1IEX","10"},
		{"left2IEX","-90"},
		{"left3IEX","-190"},
		{"top1IEX","0"},
		{"top2IEX","0"},
		{"top3IEX","0"},
		{"left1NNV","0"},
		{"left2NNV","0"},
		{"left3NNV","0"},
		{"top1NNV","30"},
		{"top2NNV","15"},
		{"top3NNV","0"}
  	};
	private static final String CLASS_ID = "Edithttpdetails";
	/**
	 * Written by producePageData from the result of fill and read by getTemplateName.
	 */
	private boolean succeeded = true; 
}
