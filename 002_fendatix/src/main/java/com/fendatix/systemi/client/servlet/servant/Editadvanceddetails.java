/*
 * Builds and saves the advanced details page of a composite metric. producePageData reads
 * enterprise and user values from the session and describes the form fields as objects, each bound
 * to a column or a literal. It hands them to a ScreenHelper that fills the form for the requested
 * metric, and records in succeeded whether that fill worked, so getTemplateName can choose between
 * the edit page and the not-found page. validateFormData runs the same helper's validate and then
 * write, putting the submitted values back on either failure. put_in_reg_flag adds an apps_reg
 * flag read from a view-existence query through that helper, so it must run after producePageData
 * has built it.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.ObjectInter;
import com.fendatix.systemi.constant.Name;

import java.util.HashMap;
import java.util.Vector;

/**
* This class is used for editing the details for the Composite Metric Advanced Page.
*
* 
*/

public class Editadvanceddetails extends Editinfoletdetails {

  /**
  * Constructor for this class.
  */
  public Editadvanceddetails(){
      
     setUseWrapper(true);
  }


  /**
  * This method is used to produce the Page Data
  *
  * @return java.util.HashMap
  */
  HashMap producePageData(){

     // This map is passed to the helper's fill and to initial_display, which writes page keys into
     // it, and is the map this method returns.
     SessionHelper sd = getSessionData();

     eid = (Integer) getSession().getValue("enterpriseid");
     // Session values are cast without checks; ename is later turned into text with + "", so a
     // missing enterprise name becomes the literal text "null" in x_enterprise_name.
     ename = (String) getSession().getValue("enterprisename");

     uid = (Integer) getSession().getValue("userid");

     // Query text derived from the requested metric id; it feeds the x_param_string field, which
     // pairs it with PARAM_PROC_NAME and PARAM_PROC_ARRAY.
     String param_string_query = getParamQuery(getStringParameterValue("x_metric_id"));

     // Each entry binds a request parameter to a source: a column name, or with "_LIT_" a fixed
     // value such as "2" for x_page, or "ADD" and "DELETE" for the two view-registration modes.
     // COMPOSITE_VIEW_NAME appears twice, as the editable x_view_name and as the hidden
     // x_view_name_store. x_created_by and x_updated_by both carry the current user id as text,
     // for user 7 the string "7".
     ObjectInter[] objs = {
                           new Hiddenv("x_metric_type",        "metric_type",                 "_COL_"),
			   new Poplist("x_interval_flag",      "ARCHIVE_PERIOD_INTERVAL_TYPE",INTERVAL_FLAG_QUERY),
                           new Radiobn("x_archive",            "archive_flag"),
                           new Textfld("x_arch_interval",      "ARCHIVE_PERIOD_INTERVAL",      "_REQ__POS_"),
                           new Hiddenv("x_description",        "description",                   "_COL_"),
                           new Hiddenv("x_output_type",        "output_id",                    "_COL_"),
			   new Datefld("x_start_date",         "start_date",                   "_NRQ_"),
			   new Datefld("x_end_date",           "end_date",                   "_NRQ_"),
                           new Hiddenv("x_category",           "metric_category",              "_COL_"),
                           new Textfld("x_view_name",          "COMPOSITE_VIEW_NAME",          "_NRQ_"),
                           new Hiddenv("x_param_flag",         "parameter_flag",               "_COL_"),
                           new HiddenA("x_param_string",       param_string_query,             PARAM_PROC_NAME,     PARAM_PROC_ARRAY),
                           new HiddenM("x_register_view_add",   null,        MISC_NAME_ARRAY_ADD,    MISC_PROC_NAME,      MISC_PROC_ARRAY_ADD ),
                           new HiddenM("x_register_view_delete",null,        MISC_NAME_ARRAY_DELETE,    MISC_PROC_NAME,      MISC_PROC_ARRAY_DELETE ),
		           new Hiddenv("x_reg_view_mode_add",  "ADD",                         "_LIT_"),
		           new Hiddenv("x_reg_view_mode_delete", "DELETE",                         "_LIT_"),
                           new Hiddenv("x_view_name_store",          "COMPOSITE_VIEW_NAME",          "_COL_"),
                           new Hiddenv("x_incremental",        "incremental_flag",             "_COL_"),
                           new Poplist("x_mode",               "metric_run_mode",               MODE_QUERY),
                           new Textfld("x_expression",         "composite_expression",         "_REQ_"),
                           new Hiddenv("x_hidden_expression",  "expression",                   "_REQ_"),
                           new Hiddenv("x_metric_id",          "metric_id",                    "_COL_"),
                           new Hiddenv("x_metric_name",        "metric_name",                  "_COL_"),
                           new Hiddenv("x_page",               "2",                             "_LIT_"),
                           new Hiddenv("x_ready_flag",         "metric_ready_flag",            "_COL_"),
                           new Hiddenv("x_validate_flag",      "metric_validated_flag",        "_COL_"),
                           new Hiddenv("x_enterprise_name",    ename + "",               "_LIT_"),
                           new Hiddenv("x_created_by",         uid + "",               "_LIT_"),
                           new Hiddenv("x_updated_by",         uid + "",               "_LIT_"),
			  };


     // The "_EDT_" helper ties these fields to TAGS, to the save procedure PROC_NAME with this
     // class's PROC_ARRAY, and to the FLAG_BASED_BUTTONS markup.
     sh = new ScreenHelper(objs, TAGS, PROC_NAME, PROC_ARRAY, FLAG_BASED_BUTTONS, "_EDT_");

     succeeded = true;
     // fill's result replaces the preset true, so a metric that cannot be loaded makes
     // getTemplateName return the not-found template; sd is still returned either way.
     succeeded = sh.fill(req, sd, this);

     // x_metric_id is the id field that is IN or INOUT in each procedure array of this class.
     sh.setEvent("x_metric_id");

     // Two more procedures are registered beside PROC_NAME: the SQL edit procedure keyed on the
     // metric id, and the view-name update procedure, which is registered with the extra true
     // argument.
     sh.setColumnVar(EDITSQL_PROC_ARRAY, EDITSQL_PROC_NAME);
     sh.setColumnVar(VIEW_NAME_PROC_ARRAY, VIEW_NAME_PROC_NAME, true);
     sh.SPECIAL_METRIC_SCREEN_FLAG = true;
 
     // Must follow the ScreenHelper construction, since put_in_reg_flag runs its query through sh.
     initial_display(sd);

     return sd;

  }


  /**
  * This method is used to validate the Page Data
  *
  * @return java.util.HashMap
  */
  HashMap validateFormData(){

     SessionHelper sd = getSessionData();

     // On a failed validation the submitted values are put back and the map is returned, so write
     // is never reached with invalid input; null is returned only when validate and write both
     // succeed.
     if (sh.validate(req, sd, this) == false)
     {
       sh.putback(req, sd);
       return sd;
     }
     else
     {
       // A write failure also puts the values back and returns the map instead of null.
       if (sh.write(req, sd, this) == false)
       {
         sh.putback(req, sd);
         return sd;
       }
     }

     return null;

  }

  /**
  * This method is used to get the template to be rendered
  *
  * @return java.lang.String
  */
  String getTemplateName()
  {
     // succeeded starts true and only producePageData changes it, so the edit template is chosen
     // until a fill has failed.
     if (succeeded) return "metricmgr_edit_advanced_details_template.htm";
     return "metricmgr_metric_not_found_template.htm";

  }

  /**
   * Adds page-level keys to data: the menu and help page markers, the enterprise name read again
   * from the session under ":x_enterprise_name", an "at" sign, the metric name echoed from the
   * request, and last the apps_reg flag.
   */
  void initial_display(HashMap data){

       data.put("MTR_MNG","_on");
       data.put("helppage","Editing_Advanced_Composite_Metric_Details.htm");
       data.put(":x_enterprise_name",(String) getSession().getValue("enterprisename"));
       data.put("at","@");
       data.put("x_metric_name",getStringParameterValue("x_metric_name"));
       put_in_reg_flag(data);
    }


  /**
  * Sets "apps_reg" to "Y" if a view exists for the metric, otherwise to "N".
  *
  * @param data java.util.HashMap
  */
  void put_in_reg_flag(HashMap data){

       String metric_id = getStringParameterValue("x_metric_id");

       // only a numeric id is put into the query
       if (metric_id == null || !metric_id.trim().matches("-?\\d+")) metric_id = "null";

       // Example: an id of " 42 " gives metric_id=42; "abc" or a missing id gives metric_id=null,
       // which in SQL matches no row, so apps_reg stays "N".
       String query = "select  VIEW_EXIST from si_comp_metric_view_exist_v where metric_id=" + metric_id.trim();

       // Each row is cast to a String array below, and its first element is the VIEW_EXIST value.
       Vector result = sh.getResult(data, this, query, 1);
       int size = result.size();

       // The default is written before the loop so an empty result still sets the key; any row
       // holding "Y" turns it to "Y", and later rows with other values never turn it back.
       data.put("apps_reg", "N");
       for (int i = 0; i < size; i++) {
           // Comparing from the literal side handles a null VIEW_EXIST without throwing.
           if ("Y".equals(((String[]) result.elementAt(i))[0])) {
               data.put("apps_reg", "Y");
           }
       }
    }

    /**
     * Query for the interval poplist, followed by the two column names it selects, meaning and
     * lookup_code.
     */
    private String[] INTERVAL_FLAG_QUERY = {

    		"select distinct meaning,lookup_code from si_lookups where lookup_type = 'ARCHIVE_DISP_IN_TYPE'","meaning","lookup_code"};

    /**
     * Pairs of a tag name and the markup supplied for it; onFocus="this.blur()" drops focus as
     * soon as the browser gives it, so the expression and view-name boxes cannot be typed into
     * directly.
     */
    private String[][] FLAG_BASED_BUTTONS =
    {
      { ".expression_button",    Name.EXPRESSION_BUTTON },
      { ".exp_box_fn",           "onFocus=\"this.blur()\"" },
      { ".view_name_fn",           "onFocus=\"this.blur()\"" }
    };

     /**
      * Name, SQL type and direction triples for EDITSQL_PROC_NAME; the error code and message are
      * INOUT so the procedure can hand them back.
      */
     private String[][] EDITSQL_PROC_ARRAY =
    {
        { "x_metric_id",             "INTEGER",    "IN"    },
        { "x_error_code",            "INTEGER", "INOUT"  },
        { "x_error_message",         "VARCHAR", "INOUT"  }
    };


    private String EDITSQL_PROC_NAME = "si_metric_sv.edit_metric_sql";

    /**
     * Extra request parameter read by the add HiddenM field; the delete field uses
     * MISC_NAME_ARRAY_DELETE instead.
     */
    private String[] MISC_NAME_ARRAY_ADD = {

                                        "x_application_id_add"
                                    };

    private String[] MISC_NAME_ARRAY_DELETE = {

                                        "x_application_id_delete"
                                    };    

    /**
     * Both view-registration arrays go with MISC_PROC_NAME; add and delete differ only in the
     * application id parameter and in the mode parameter, whose literal fields carry "ADD" or
     * "DELETE".
     */
    private String[][] MISC_PROC_ARRAY_ADD = {
                                                { "x_metric_id",            "INTEGER",   "IN"    },
                                                { "x_view_name",            "VARCHAR",   "IN"    },
                                                { "x_application_id_add",   "INTEGER",   "IN"    },
                                                { "x_updated_by",           "INTEGER",   "IN"    },
			      		 		{ "x_reg_view_mode_add",    "VARCHAR","IN"    },
                                                { "x_error_code",           "INTEGER",   "INOUT" },
                                                { "x_error_message",        "VARCHAR",   "INOUT" }
			      };

    private String[][] MISC_PROC_ARRAY_DELETE = {
                                                { "x_metric_id",               "INTEGER",   "IN"    },
                                                { "x_view_name",            "VARCHAR",   "IN"    },
					        { "x_application_id_delete",   "INTEGER",   "IN"    },
                                                { "x_updated_by",           "INTEGER",   "IN"    },
			      		 		{ "x_reg_view_mode_delete",    "VARCHAR","IN"    },
                                                { "x_error_code",           "INTEGER",   "INOUT" },
                                                { "x_error_message",        "VARCHAR",   "INOUT" }
			      };
    private String MISC_PROC_NAME = "si_metric_sv.process_def_comp_met_view";

    /**
     * Arguments for VIEW_NAME_PROC_NAME, the procedure registered on the helper with the true
     * flag.
     */
    private String[][] VIEW_NAME_PROC_ARRAY =
    {
        { "x_metric_id",             "INTEGER",    "IN"    },
        { "x_view_name",             "VARCHAR",    "IN"    },
        { "x_error_code",            "INTEGER", "INOUT"  },
        { "x_error_message",         "VARCHAR", "INOUT"  }
    };




    /**
     * Arguments for the main save procedure; x_metric_id is INOUT so the procedure can hand an id
     * back, the dates use the DATE type, and the error code and message come back as INOUT values.
     */
    protected String[][] PROC_ARRAY = {
                                                { "x_metric_id",             "INTEGER",   "INOUT" },
                                                { "x_metric_name",           "VARCHAR",   "IN"    },
                                                { "x_description",           "VARCHAR",   "IN"    },
                                                { "x_enterprise_name",       "VARCHAR",   "IN"    },
                                                { "x_application",           "INTEGER",   "IN"    },
                                                { "x_metric_type",           "INTEGER",   "IN"    },
                                                { "x_mode",                  "INTEGER",   "IN"    },
                                                { "x_hidden_expression",     "VARCHAR",   "IN"    },
                                                { "x_output_type",           "INTEGER",   "IN"    },
                                                { "x_table_name",            "VARCHAR",   "INOUT"   },
						{ "x_database_name",         "VARCHAR",   "INOUT"   },			
                                                { "x_validate_flag",         "VARCHAR",   "IN"    },
                                                { "x_ready_flag",            "VARCHAR",   "IN"    },
                                                { "x_task_id",               "INTEGER",   "IN"    },
                                                { "x_threshold_id",          "INTEGER",   "IN"    },
                                                { "x_task_condition" ,       "INTEGER",   "IN"    },
                                                { "x_alert_id",              "INTEGER",   "IN"    },
                                                { "x_incremental",           "VARCHAR",   "IN"    },
                                                { "x_archive",               "VARCHAR",   "IN"    },
                                                { "x_arch_interval",         "INTEGER",   "IN"    },
                                                { "x_interval_flag",         "INTEGER",   "IN"    },
                                                { "x_start_date",            "DATE",      "IN"    },
                                                { "x_end_date",              "DATE",      "IN"    },
                                                { "x_created_by",            "INTEGER",   "IN"    },
                                                { "x_updated_by",            "INTEGER",   "IN"    },
                                                { "x_comments",              "VARCHAR",   "IN"    },
                                                { "x_xml",                   "VARCHAR",   "IN"    },
                                                { "x_category",              "VARCHAR",   "IN"    },
                                                { "x_param_flag",            "VARCHAR",   "IN"    },
                                                { "x_expression",            "VARCHAR",   "IN"    },
                                                { "x_error_code",            "INTEGER",   "INOUT" },
                                                { "x_error_message",         "VARCHAR",   "INOUT" }
    };




    private String VIEW_NAME_PROC_NAME = "si_metric_sv.process_update_comp_met_view";

    private static final String CLASS_ID = "Editadvanceddetails";

    /**
     * Result of the last fill in producePageData; only getTemplateName reads it.
     */
    private boolean succeeded = true;

}
