/*
 * Builds the edit screen for a shell-script metric and saves its changes. producePageData reads
 * the enterprise and user ids from the session and turns the controller's agent names into
 * dropdown rows. It describes each form field as an ObjectInter and hands them, with inherited
 * procedure settings, to a ScreenHelper that fills the session map. validateFormData then
 * validates and writes through that same helper, so it relies on producePageData having set sh
 * first. The succeeded flag, taken from the fill, decides which template getTemplateName returns.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.ObjectInter;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.util.ConfigHelper;
import com.fendatix.systemi.constant.Name;

import java.util.HashMap;

public class Editscriptdetails extends Editinfoletdetails
{
   /**
    * Name, SQL type and direction of each argument of COLUMN_PROC_NAME; both go to the helper
    * through setColumnVar, and the two INOUT entries carry the error code and message back.
    */
   private String[][] COLUMN_PROC_ARRAY = {
                                 {"x_metric_id","INTEGER","IN"},
                               	{"x_error_code","INTEGER","INOUT"},
			                      {"x_error_message","VARCHAR","INOUT"} };

   private String COLUMN_PROC_NAME ="si_metric_sv.create_col_from_params";


   /**
    * Each query array is the SQL text followed by the names of two of its columns, and the whole
    * array is handed to a Poplist.
    */
   private String[] INTERVAL_FLAG_QUERY = {  "select distinct meaning,lookup_code from si_lookups where lookup_type = 'ARCHIVE_DISP_IN_TYPE'",
			                                         "meaning","lookup_code"};
   private String[] APP_QUERY = {   "select application_name,application_id, database_type from si_ent_applications_active_v where enterprise_id=",
			                          "application_name","application_id"
		                             };

   private String[] PLATFORM_QUERY = {"select lookup_code,meaning from si_lookups where lookup_type = 'SHELL_PLATFORM_TYPE'",
						                          "meaning","lookup_code"};

   /**
    * Fixed dropdown rows, each a pair of equal strings, in the same two-column shape the agent
    * names are built into below.
    */
   private String[][] RESULT_TYPE_ARRAY ={{"PAIR","PAIR"},{"MS_XML","MS_XML"}, {"LINE","LINE"},{"RAW","RAW"},{"CSV","CSV"}};


   /**
    * Key and value pairs passed as one argument to the ScreenHelper constructor: the dotted keys
    * map to button names or attribute markup, the others to numeric strings.
    */
   private String[][] FLAG_BASED_BUTTONS={{".expression_button",Name.EXPRESSION_BUTTON},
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
			                                    {"top3NNV","0"} };



   private static final String CLASS_ID = "Editscriptdetails";


   /**
    * Replaced by the result of sh.fill on each producePageData call; when it is false,
    * getTemplateName picks the not-found template.
    */
   private boolean succeeded = true;

	 public Editscriptdetails()
		{
		  super();
		  setUseWrapper(true);
		}

	 HashMap producePageData()
	 {
		 SessionHelper h = getSessionData();
		 ObjectInter inters[];
		 // The session must already hold Integer values under "enterpriseid" and "userid"; if one
		 // is missing, the intValue call throws NullPointerException.
		 eid = ((Integer)getSession().getValue("enterpriseid")).intValue();
		 ename = (String)getSession().getValue("enterprisename");
		 uid = ((Integer)getSession().getValue("userid")).intValue();
     ConfigHelper config = new ConfigHelper();
	   String[] agentNames = config.getAgentNames(((Dispatcher)servlet).getController());
     int agentNo = agentNames.length;
     // Each agent name becomes a row whose label and value are the same string, so agent "north"
     // gives {"north","north"}; an empty name list gives a zero-row array.
     String[][] agent_name = new String[agentNo][2];
	   for (int i=0; i<agentNo; i++)
	   {
		   agent_name[i][0]=agent_name[i][1]= agentNames[i];
	   }
		   String query=Editinfoletdetails.getParamQuery(getStringParameterValue("x_metric_id"));

		   // Entries marked "_LIT_" carry a value computed here (the enterprise name, the user id
		   // twice, the fixed "2"), while "_COL_" entries name a column; x_param_string gets the
		   // query built above with the inherited PARAM_PROC_NAME and PARAM_PROC_ARRAY.
		   inters = new ObjectInter[]{
			     new Textfld("x_method_xml","xml","_REQ__XML_"),
				   new Textfld("x_directory_xml","xml","_REQ__XML_"),
				   new Textfld("x_host_xml","xml","_REQ__XML_"),
				   new Textfld("x_port","_POS_"),
           new Hiddenv("x_credentials_xml","xml","_COL__XML_"),
				   new Poplist("x_agent_name_xml","xml",agent_name,"_XML_"),
				   new Poplist("x_resulttype_xml","xml",RESULT_TYPE_ARRAY,"_XML_"),
           new Poplist("x_platform_xml","xml",PLATFORM_QUERY,"_XML_"),
           new Hiddenx("x_xml"),
           new HiddenA("x_param_string",query,PARAM_PROC_NAME,PARAM_PROC_ARRAY),
				   new Poplist("x_mode","metric_run_mode" , MODE_QUERY),
				   new Hiddenv("x_param_flag","parameter_flag","_COL_"),
				   new Textfld("x_comments","comments","_NRQ_"),
				   new Hiddenv("x_incremental","incremental_flag","_COL_"),
				   new Hiddenv("x_metric_type","metric_type","_COL_"),
				   new Poplist("x_interval_flag","ARCHIVE_PERIOD_INTERVAL_TYPE",INTERVAL_FLAG_QUERY),
				   new Radiobn("x_archive","archive_flag"),
				   new Textfld("x_arch_interval","ARCHIVE_PERIOD_INTERVAL","_REQ__POS_"),
				   new Hiddenv("x_description","description","_COL_"),
				   new Hiddenv("x_output_type","output_id","_COL_"),
				   new Datefld("x_start_date","start_date","_NRQ_"),
				   new  Datefld("x_end_date","end_date","_NRQ_"),
				   new Hiddenv("x_category","metric_category","_COL_"),
				   new Hiddenv("x_page","2","_LIT_"),
				   new Hiddenv("x_metric_id","metric_id","_COL_"),
				   new Hiddenv("x_metric_name","metric_name","_COL_"),
           new Hiddenv("x_ready_flag","metric_ready_flag","_COL_"),
				   new Hiddenv("x_enterprise_name",""+ename,"_LIT_"),
				   new Hiddenv("x_validate_flag","metric_validated_flag","_COL_"),
				   new Hiddenv ("x_created_by",""+uid,"_LIT_"),
				   new Hiddenv("x_updated_by",""+uid,"_LIT_")};

		 sh=new ScreenHelper(inters,TAGS,PROC_NAME,PROC_ARRAY,FLAG_BASED_BUTTONS,"_EDT_");
		 succeeded = true;
		 // The fill outcome is kept for getTemplateName; the event field, column procedure and
		 // metric screen flag are set after the fill, and initial_display adds its keys last, so
		 // all are in h when it is returned.
		 succeeded = sh.fill(req, h,this);
		 sh.setEvent("x_metric_id");
		 sh.setColumnVar(COLUMN_PROC_ARRAY,COLUMN_PROC_NAME);
		 sh.SPECIAL_METRIC_SCREEN_FLAG=true;
		 initial_display(h);
		 return h;
   }

  /**
   * Returns null only when both validation and the write succeed; on either failure the request
   * values are put back into the session map and that map is returned, and setType(2) is applied
   * only after validation passes.
   */
  HashMap validateFormData()
  {
    SessionHelper h = getSessionData();
    boolean valid =  sh.validate(req, h,this);
    if(!valid)
    {
      sh.putback(req, h);
      return h;
    }
    sh.setType(2);
    if(!sh.write(req, h,this))
    {
       sh.putback(req, h);
      return h;
    }
    return null;
  }

  String getTemplateName()
  {
    if(succeeded)
 		  return "metricmgr_edit_script_details_template.htm";
 		else
 		  return "metricmgr_metric_not_found_template.htm";
  }

	/**
	 * Adds the menu marker, the metric name from the request, the help page and, under a
	 * colon-prefixed key, the enterprise name from the session.
	 */
	void initial_display(HashMap data)
	{
    data.put("MTR_MNG","_on");
		data.put("x_metric_name",getStringParameterValue("x_metric_name"));
		data.put("helppage","Editing_Shell_Script_Metric_Details.htm");
		data.put(":x_enterprise_name",(String)getSession().getValue("enterprisename"));
	}

	}
