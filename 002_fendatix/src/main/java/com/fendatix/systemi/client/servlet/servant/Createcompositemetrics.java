/*
 * Drives the composite-metric creation page through a ScreenHelper kept in the session under
 * "ScreenHelper" plus CLASS_ID. On the "initial" flag producePageData builds the helper from
 * widgets and the parameter list of Si_metric_sv.process_metric; on "back" it reloads the stored
 * helper, and on any other flag it returns null. validateFormData reloads that helper: on submit
 * it validates, merges with the helper stored as ScreenHelperCreatemetrics and writes, returning
 * null once writing succeeds. On failure it puts the input back and returns the session data so
 * the page is shown again.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.ObjectInter;

import java.util.HashMap;

public class Createcompositemetrics extends Createinfoletdetails
{
   /**
    * Single-name lists for the HiddenM widgets; each name matches the application-id row of the
    * matching procedure array.
    */
   private String[] MISC_NAME_ARRAY_ADD = { "x_application_id_add" };
  private String[] MISC_NAME_ARRAY_DELETE = { "x_application_id_delete" };

  /**
   * Rows are {parameter name, SQL type name, direction}. The add and delete lists differ only in
   * their application-id and mode names, and both go to MISC_PROC_NAME with the mode values "ADD"
   * or "DELETE" from the hidden fields.
   */
  private String[][] MISC_PROC_ARRAY_ADD =

  {
    {"x_metric_id", "INTEGER", "IN"},
    {"x_view_name", "VARCHAR", "IN" },
    {"x_application_id_add", "INTEGER", "IN" },
    {"x_updated_by", "INTEGER", "IN" },
    {"x_reg_view_mode_add", "VARCHAR", "IN" },
    {"x_error_code", "INTEGER", "INOUT"},
    {"x_error_message", "VARCHAR", "INOUT"}
};

  private String[][] MISC_PROC_ARRAY_DELETE =

  {
    {"x_metric_id", "INTEGER", "IN"},
    {"x_view_name", "VARCHAR", "IN" },
    {"x_application_id_delete", "INTEGER", "IN" },
    {"x_updated_by", "INTEGER", "IN" },
    {"x_reg_view_mode_delete", "VARCHAR", "IN" },
    {"x_error_code", "INTEGER", "INOUT"},
    {"x_error_message", "VARCHAR", "INOUT"}
};

   private String MISC_PROC_NAME= "si_metric_sv.process_def_comp_met_view";

  private String[][] EDITSQL_PROC_ARRAY =
   {
  {"x_metric_id", "INTEGER", "IN"},
  {"x_error_code", "INTEGER", "INOUT"},
  {"x_error_message", "VARCHAR", "INOUT"}
  };
  /**
   * The row order is the parameter order passed with Si_metric_sv.process_metric when the screen
   * helper is built.
   */
  protected String[][] PROC_ARRAY = {
  {"x_metric_id", "INTEGER", "INOUT"},
  {"x_metric_name", "VARCHAR", "IN"},
  {"x_description", "VARCHAR", "IN"},
  {"x_enterprise_name", "VARCHAR", "IN" },
  {"x_application", "INTEGER", "IN" },
  {"x_metric_type", "INTEGER", "IN"},
  {"x_mode", "INTEGER", "IN"},
  {"x_dummy_cuz_composite", "VARCHAR", "IN"},
  {"x_output_type", "INTEGER", "IN" },
  {"x_table_name", "VARCHAR", "INOUT" },
  {"x_database_name", "VARCHAR", "INOUT"},
  {"x_validate_flag", "VARCHAR", "IN"},
  {"x_ready_flag", "VARCHAR", "IN"},
  {"x_task_id", "INTEGER", "IN"},
  {"x_threshold_id", "INTEGER", "IN"},
  {"x_task_condition", "INTEGER", "IN"},
  {"x_alert_id", "INTEGER", "IN"},
  {"x_incremental", "VARCHAR", "IN"},
  {"x_archive", "VARCHAR", "IN"},
  {"x_arch_interval", "INTEGER", "IN" },
  {"x_interval_flag", "INTEGER", "IN"},
  {"x_start_date", "DATE", "IN"},
  {"x_end_date", "DATE", "IN"},
  {"x_created_by", "INTEGER", "IN"},
  {"x_updated_by", "INTEGER", "IN"},
  {"x_comments", "VARCHAR", "IN"},
  {"x_xml", "VARCHAR", "IN"},
  {"x_category", "VARCHAR", "IN"},
  {"x_param_flag", "VARCHAR", "IN"},
  {"x_expression", "VARCHAR", "IN"},
  {"x_error_code", "INTEGER", "INOUT"},
  {"x_error_message", "VARCHAR", "INOUT"}
    };

  private String EDITSQL_PROC_NAME = "si_metric_sv.edit_metric_sql";

  private String[][] VIEW_NAME_PROC_ARRAY =
   {
  {"x_metric_id", "INTEGER", "IN"},
  {"x_view_name", "VARCHAR", "IN"},
  {"x_error_code", "INTEGER", "INOUT"},
  {"x_error_message", "VARCHAR", "INOUT"}
  };
    private String VIEW_NAME_PROC_NAME = "si_metric_sv.process_update_comp_met_view";

  public Createcompositemetrics()
  {
	      setUseWrapper(true);
    // Forms the session key "ScreenHelperCreatecompositemetrics" that both page methods read and
    // write.
    CLASS_ID = "Createcompositemetrics";
  }


HashMap producePageData()
{
  BaseFormProcessor.SessionHelper session_data = getSessionData();
  ScreenHelper scrn = null;
  String flag = null;
    // A missing userid or enterprisename becomes the text "null" in the hidden fields below,
    // because "" + null yields "null".
    eid = (Integer) getSession().getValue("enterpriseid");
    ename = (String)getSession().getValue("enterprisename");
    uid = (Integer)getSession().getValue("userid");

  flag = getStringParameterValue("x_flag");
  if(flag.equals("initial"))
    {
    ObjectInter[] widget_array =
    {
	 new Poplist("x_mode", MODE_QUERY),
	 new Poplist("x_interval_flag", INTERVAL_FLAG_QUERY),
	 new Textfld("x_arch_interval", "_REQ__POS_"),
	 new Textfld("x_expression", "_REQ_"),

	 new Radiobn("x_archive", "Y", "_LIT_"),
	 new HiddenA("x_param_string", "Si_metric_sv.insert_parameter" ,PARAM_PROC_ARRAY),
	 new HiddenM("x_register_view_add",MISC_NAME_ARRAY_ADD,MISC_PROC_NAME,MISC_PROC_ARRAY_ADD),
	 new HiddenM("x_register_view_delete",MISC_NAME_ARRAY_DELETE,MISC_PROC_NAME,MISC_PROC_ARRAY_DELETE),
	 new Hiddenv("x_reg_view_mode_add", "ADD", "_LIT_"),
	 new Hiddenv("x_reg_view_mode_delete", "DELETE", "_LIT_"),
	 new Hiddenv("x_view_name", "", "_LIT_"),
	 new Hiddenv("x_incremental", "", "_LIT_"),
         new Hiddenv("x_page", "2" , "_LIT_"),
	 new Hiddenv("x_ready_flag", "N", "_LIT_"),
	 new Hiddenv("x_ready_flag", "N", "_LIT_"),
	 new Hiddenv("x_enterprise_name" , "" + ename , "_LIT_"),
	 new Hiddenv("x_validate_flag", "Y", "_LIT_"),
	 new Hiddenv("x_created_by" , "" + uid ,"_LIT_"),
         new Hiddenv("x_updated_by", "" + uid ,"_LIT_")
	 };
    scrn = new ScreenHelper(widget_array, TAGS,"Si_metric_sv.process_metric", PROC_ARRAY,"_CRT_");
    scrn.fill(req, session_data, this);
    scrn.setEvent("x_metric_id");
    scrn.setColumnVar(EDITSQL_PROC_ARRAY, EDITSQL_PROC_NAME);
    scrn.setColumnVar(VIEW_NAME_PROC_ARRAY, VIEW_NAME_PROC_NAME,true);
    }
    else if(flag.equals("back"))
    {
    // Relies on an earlier "initial" request having stored the helper under this key.
    scrn = (ScreenHelper) getSession().getValue("ScreenHelper" + CLASS_ID);
    scrn.fill(req, session_data, this, true);
    }

    else return null;
    // producePageData clears the mem flag while the non-submit path of validateFormData sets it;
    // both store the helper back so the next request sees its state.
    scrn.unsetMemflag();
  	getSession().putValue("ScreenHelper" + CLASS_ID, scrn);
	initial_display(session_data);
  return session_data;
}



HashMap validateFormData() {
BaseFormProcessor.SessionHelper session_data = getSessionData();
ScreenHelper scrn = null;


    scrn = (ScreenHelper) getSession().getValue("ScreenHelper" + CLASS_ID);
    if(getStringParameterValue("x_submit").equals("yes"))
    {
    if(scrn.validate(req, session_data, this))
     {
       // Combines this page's fields with the helper another page stored, before writing.
       ScreenHelper summary_scrn = (ScreenHelper) getSession().getValue("ScreenHelperCreatemetrics");
       if(scrn.merge(summary_scrn, session_data,this))
       {
       	// Returning null signals a completed write; the other branches return session data to
       	// redisplay the form.
       	if (scrn.write(req, session_data, this))
      	     return null;
       else {
       scrn.putback(req, session_data);
       getSession().putValue("ScreenHelper" + CLASS_ID, scrn);
       }
      }
      else  {
      scrn.putback(req, session_data);
       getSession().putValue("ScreenHelper" + CLASS_ID, scrn);
      }
      return session_data;
     }
     else{
      scrn.putback(req, session_data);
       getSession().putValue("ScreenHelper" + CLASS_ID, scrn);
     return session_data;
     }
    }
    else {scrn.read(req); }
    scrn.setMemflag();
    getSession().putValue("ScreenHelper" + CLASS_ID, scrn);
    return null;
}

String getTemplateName()
{
    return "metricmgr_create_metric_template_composite.htm";
}


/**
 * Sets page flags and the help page; archive dates are added only on the initial display.
 */
void initial_display(HashMap session_data)
{

	   session_data.put("MTR_MNG","_on");
	   session_data.put("helppage","Creating_Composite_Metrics.htm");


  session_data.put(":x_enterprise_name", (String)getSession().getValue("enterprisename"));
  String flag = getStringParameterValue("x_flag");

  if(flag.equals("initial"))
  {
	  put_in_arch_dates_enter(session_data);
  }
  session_data.put("at","@");
}

}
