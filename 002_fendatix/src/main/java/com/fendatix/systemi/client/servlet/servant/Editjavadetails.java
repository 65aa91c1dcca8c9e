/*
 * Drives the edit screen for a Java-class metric's details. producePageData reads the enterprise
 * and user from the session, builds a field table and a ScreenHelper, and fills the page map from
 * the request. validateFormData then reuses that ScreenHelper, held in sh, to validate and write
 * the submitted form. getTemplateName and validateFormData read sh and succeeded as
 * producePageData left them.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.ObjectInter;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.util.ConfigHelper;
import com.fendatix.systemi.constant.Name;

import java.util.HashMap;

public class Editjavadetails extends Editinfoletdetails 
{


     public Editjavadetails()
     {
          setUseWrapper(true);
     }




     /**
      * Returns the session map with the screen fields filled. The enterprise id, name and user id
      * are read from the session into inherited fields first, because several field definitions
      * below embed them as literal values.
      */
     HashMap producePageData()
     {
          SessionHelper ret_hash =  getSessionData();
          eid = (Integer) getSession().getValue("enterpriseid");
		  ename = (String) getSession().getValue("enterprisename");
		  uid = (Integer) getSession().getValue("userid");
          //agentPool Names
		  new ConfigHelper();
		  // Agent names come from the dispatcher's controller, and each name fills both columns of
		  // its row: names a1 and a2 give {{a1,a1},{a2,a2}}, and no names give an empty array.
		  String agentName[] = ConfigHelper.getAgentNames(((Dispatcher) servlet).getController());
          String[][] AGENT_NAME_ARRAY = new String[agentName.length][2];

          for(int ii=0;ii<agentName.length;ii++)
		  {     			  
			  AGENT_NAME_ARRAY[ii][0] = agentName[ii];
			  AGENT_NAME_ARRAY[ii][1] = agentName[ii];		 
		  }

          String param_query = getParamQuery(getStringParameterValue("x_metric_id"));
               // x_enterprise_name, x_created_by and x_updated_by take session values through
               // string concatenation, so a missing session value becomes the text "null" rather
               // than an empty value.
               final ObjectInter[] FIELD_DEFS =
               {
                 new Textfld("x_method_xml","xml","_REQ__XML_"),
                 new Textfld("x_url_xml","xml","_REQ__XML_"),
                 new Textfld("x_classname_xml","xml","_REQ__XML_"),
                 new Poplist("x_agent_name_xml","xml",AGENT_NAME_ARRAY,"_XML_"),
                 new Poplist("x_resulttype_xml","xml",RESULT_TYPE_ARRAY,"_XML_"),
                 new Hiddenx("x_xml"),
                 new HiddenA("x_param_string", param_query,PARAM_PROC_NAME,PARAM_PROC_ARRAY),
                 new Poplist("x_mode","metric_run_mode",MODE_QUERY),
                 new Hiddenv("x_param_flag","parameter_flag","_COL_"),
                 new Textfld("x_comments","comments","_NRQ_"),
                 new Hiddenv("x_incremental","incremental_flag","_COL_"),
                 new Hiddenv("x_metric_type","metric_type","_COL_"),
                 new Poplist("x_interval_flag","ARCHIVE_PERIOD_INTERVAL_TYPE",INTERVAL_FLAG_QUERY),
                 new Radiobn("x_archive", "archive_flag"),
                 new Textfld("x_arch_interval","ARCHIVE_PERIOD_INTERVAL","_REQ__POS_"),
                 new Hiddenv("x_description","description","_COL_"),
                 new Hiddenv("x_output_type","output_id","_COL_"),
                 new Datefld("x_start_date", "start_date","_NRQ_"),
                 new Datefld("x_end_date","end_date","_NRQ_"),
                 new Hiddenv("x_category","metric_category","_COL_"),
                 new Hiddenv("x_page","2","_LIT_"),
                 new Hiddenv("x_metric_id","metric_id","_COL_"),
                 new Hiddenv("x_metric_name","metric_name","_COL_"),
				 new Hiddenv("x_ready_flag","metric_ready_flag","_COL_"),
                 new Hiddenv("x_enterprise_name", ename+"", "_LIT_"),
				 new Hiddenv("x_validate_flag","metric_validated_flag","_COL_"),
				 
				 new Hiddenv("x_created_by", uid+"", "_LIT_"),
                 new Hiddenv("x_updated_by", uid+"", "_LIT_")
	    };
	    sh = new ScreenHelper(FIELD_DEFS,TAGS,PROC_NAME,PROC_ARRAY,FLAG_BASED_BUTTONS,"_EDT_");

	    succeeded = true ;
            // The result of fill decides which template getTemplateName returns, so false here
            // shows the metric-not-found page.
            succeeded = sh.fill(req,ret_hash,this);
            sh.setEvent("x_metric_id");
            // Registers the column procedure and its parameter list, defined below, once fill has
            // run.
            sh.setColumnVar(COLUMN_PROC_ARRAY,COLUMN_PROC_NAME);
	    sh.SPECIAL_METRIC_SCREEN_FLAG = true;
	    initial_display(ret_hash);
	     return ret_hash;

     }

     /**
      * Returns null only when both sh.validate and sh.write succeed. On either failure, putback is
      * given the request and the session map, and that map is returned instead.
      */
     HashMap validateFormData()
     {
          HashMap ret_hash = getSessionData();
	    if (!sh.validate(req,ret_hash,this))
	    {
		      sh.putback(req,ret_hash);
	              return ret_hash;
	    }


	    sh.setType(1);
            if (!sh.write(req,ret_hash,this))
	    {
		      sh.putback(req,ret_hash);
	              return ret_hash;
	    }
	    return null;
     }


     String getTemplateName()
     {
        if ( succeeded )
     	    return "metricmgr_edit_java_details_template.htm";
     	return "metricmgr_metric_not_found_template.htm";
     }

     /**
      * Adds page keys to the map that producePageData returns. x_metric_name echoes the request
      * parameter, and :x_enterprise_name rereads the session rather than using ename.
      */
     void  initial_display(HashMap map)
     {
	 map.put("MTR_MNG","_on");
         map.put("x_metric_name",getStringParameterValue("x_metric_name"));
	 
         map.put("helppage", "Editing_Java_Class_Metric_Details.htm");
         map.put(":x_enterprise_name", (String)getSession().getValue("enterprisename") );
     }

     /**
      * Each row gives a parameter name, SQL type and direction for COLUMN_PROC_NAME, in call
      * order: the metric id goes in, and the error code and message are in-out.
      */
     private String[][] COLUMN_PROC_ARRAY = {
     	 {"x_metric_id","INTEGER","IN"},
     	 {"x_error_code","INTEGER","INOUT"},
     	 {"x_error_message","VARCHAR","INOUT"}
      };

      private String COLUMN_PROC_NAME = "si_metric_sv.create_col_from_params";


      /**
       * The query text is followed by the two result columns, meaning and lookup_code, that the
       * x_interval_flag list uses.
       */
      private String[] INTERVAL_FLAG_QUERY = { "select distinct meaning,lookup_code from si_lookups where lookup_type = 'ARCHIVE_DISP_IN_TYPE'",
                                "meaning","lookup_code"};
      private String[] APP_QUERY = { "select application_name,application_id, database_type from si_ent_applications_active_v where enterprise_id="
                                                , "application_name","application_id"};



       /**
        * Fixed choices for x_resulttype_xml, each repeating its value in both columns, the same
        * shape as AGENT_NAME_ARRAY.
        */
       private String[][] RESULT_TYPE_ARRAY = {{"MAP","MAP"},{"ARRAY","ARRAY"},{"ARRAYARRAY","ARRAYARRAY"},{"ARRAYMAP","ARRAYMAP"},{"RESULTSET","RESULTSET"},{"SINGLEVALUE","SINGLEVALUE"}};

    /**
     * Key and value pairs handed to ScreenHelper along with the field table; the IEX and NNV rows
     * hold numeric offsets as strings.
     */
    private String[][] FLAG_BASED_BUTTONS = {
           {".expression_button",Name.EXPRESSION_BUTTON},
           {".validate_button", Name.VALIDATE_BUTTON},
           {".exp_box_fn", "onFocus=\"this.blur()\""},
           {".key_press_IEX", "onKeyDown=\"javascript:setpending()\""},
           {".on_focus_NNV", "onFocus=\"javascript:setpending()\""},
           {"left1IEX", "10"},
           {"left2IEX", "-90"},
           {"left3IEX", "-190"},
           {"top1IEX", "0"},
           {"top2IEX", "0"},
           {"top3IEX", "0"},
           {"left1NNV", "0"},
           {"left2NNV", "0"},
           {"left3NNV", "0"},
           {"top1NNV", "30"},
           {"top2NNV", "15"},
           {"top3NNV", "0"}
         };


      private static final String CLASS_ID = "Editjavadetails";
	/**
	 * Set by producePageData from the result of sh.fill and read by getTemplateName.
	 */
	private  boolean succeeded = true;



}
