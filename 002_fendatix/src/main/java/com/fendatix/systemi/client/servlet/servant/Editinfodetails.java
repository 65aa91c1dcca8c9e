/*
 * Shows and saves the details of a stored-procedure metric, reusing the fields, procedures and
 * queries of Editinfoletdetails. producePageData reads the user from the session, fills the
 * inherited sh in edit mode from the metric row, and adds the page flags. validateFormData checks
 * and writes through the same sh, so it depends on producePageData having run first on the
 * instance. Unlike the HTTP details screen, the result of fill is not kept and the same template
 * is always returned.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.ObjectInter;
import com.fendatix.systemi.constant.Name;

import java.util.HashMap;

/**
 * Edit InfoLet Details
 */

public class Editinfodetails extends Editinfoletdetails
{
	public Editinfodetails() 
	{ 
		setUseWrapper(true); 
	}
  	
  	HashMap producePageData() 
	{
		SessionHelper sessionData = getSessionData();
   		// These casts need enterpriseid and userid stored as Integer values in the session, or
   		// they throw.
   		eid=((Integer)(getSession().getValue("enterpriseid"))).intValue();
   		ename= (String) getSession().getValue("enterprisename");
   		uid=((Integer)(getSession().getValue("userid"))).intValue();

		// Query for this metric's parameter list, built by the parent class from the raw
		// x_metric_id text.
		String PARAM_QUERY_TEMP=Editinfoletdetails.getParamQuery(getStringParameterValue("x_metric_id"));
		// Each field's second argument names the column it is filled from, except the _LIT_
		// fields, which carry the given text, such as page number 2 and the user id for created_by
		// and updated_by.
		ObjectInter	editinters [] = {
			new Poplist("x_mode","metric_run_mode",MODE_QUERY),
			new Hiddenv("x_param_flag","parameter_flag","_COL_"),
			new HiddenA("x_param_string",PARAM_QUERY_TEMP,PARAM_PROC_NAME,PARAM_PROC_ARRAY),
			new Hiddenv("x_incremental","incremental_flag","_COL_"),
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
		// Always edit mode here; no create layout is built for this screen.
		sh = new ScreenHelper( editinters , TAGS, PROC_NAME , PROC_ARRAY , FLAG_BASED_BUTTONS, "_EDT_");

		// The boolean from fill is dropped, so a metric that fails to load still gets the details
		// template.
		sh.fill (req, sessionData, this);
      	sh.setEvent("x_metric_id");
      	sh.setColumnVar(COLUMN_PROC_ARRAY, COLUMN_PROC_NAME);
		initial_display (sessionData);

		return sessionData;
	}

  	HashMap validateFormData ()
  	{
		SessionHelper sessionData = getSessionData();
		// write runs only after validate passes; either failure puts the submitted values back and
		// returns sessionData to show the form again, and null means both steps succeeded; unlike
		// Edithttpdetails, no type is set before write.
		if(!sh.validate(req, sessionData, this)){ sh.putback(req, sessionData); return sessionData; }
		if(!sh.write(req, sessionData, this)){ sh.putback(req, sessionData); return sessionData; }
		return null;
  	}

	String getTemplateName()
	{
		return "metricmgr_edit_info_details_template.htm";
	}

	void initial_display (HashMap sessionData)
	{
		sessionData.put("MTR_MNG","_on");
		sessionData.put("helppage","Editing_Stored_Procedure_Metric_Details.htm");
		// The enterprise name is read again from the session and stored under a key with a leading
		// colon, apart from the x_enterprise_name hidden field.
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
	private String RESULT_TYPE_ARRAY[][]={
		{"PAIR","PAIR"},
		{"MS_XML","MS_XML"},
		{"LINE","LINE"},
		{"RAW","RAW"},
		{"CSV","CSV"}
	};
	/**
	 * The same pairs as the HTTP details screen: button markup from Name, event-handler
	 * attributes, and offsets kept in separate IEX and NNV sets.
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
  	private static final String CLASS_ID = "Editinfodetails";
  
}
