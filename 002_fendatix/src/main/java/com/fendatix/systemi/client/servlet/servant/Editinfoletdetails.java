/*
 * Abstract form processor for editing one metric's details, restricted to users with the
 * manage-metrics responsibility. prepareQuery reads the metric id from the request and builds the
 * SQL that loads the metric row for the current enterprise. getFlag uses a row of that query, or
 * the browser type, to decide each element's flag. PROC_ARRAY, PARAM_PROC_ARRAY and their
 * procedure names describe the stored-procedure calls for saving the metric and its parameters.
 * Before the submit or cancel page is asked for, the ScreenHelper in sh must be set, because both
 * pages are built through it.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.ScreenInter;
import com.fendatix.systemi.client.util.CallEventChannel;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

 /**
  *This is the FormProcessor for editing metric details.
  */
public abstract class Editinfoletdetails extends BaseFormProcessor implements ScreenInter{

   	/**
    * Helper class for calling procedures and generating forms 
    */
    protected ScreenHelper sh;

	/**
	* enterprise id of current user
	*/
	protected int eid = 0;
	/**
	* enterprise  name of current user
	*/
	
	protected String ename = null;
	/**
	* user id of current logged in user
	*/
	
	protected int uid = 0;

	/**
	 * The JSP used in case if parameter is missing in the previous method call.
	 */
	
	protected String getNoParametersPage() {
	  // Page name returned when a parameter the previous call needed is absent.
	  return "Connectionerror";
	}

	/**
	 * The only responsibility accepted here; getAllowences hands this shared array out directly.
	 */
	final static Object[] ALLOWED_RESPS =  new Object[] { ResponsibilitiesHelper.MANAGE_METRICS };
	/**
	 * Get the responsibilities allowed for this subprocess.
	 */
	protected Object[] getAllowences() {
	  return ALLOWED_RESPS;
	}
	
	/**
	 * Submit and cancel both go back to the metric list, with sh adding the request's tag values
	 * to the URL.
	 */
	protected String getSubmitPage() {
	  return sh.addtags(req, "Managemetricstest?");
	}

	protected String getCancelPage() {
	  return sh.addtags(req, "Managemetricstest?");
	}
	
	/**
	 * Long.parseLong throws NumberFormatException on a blank or non-numeric id, unlike numericId,
	 * so metric_id must already be numeric.
	 */
	public void sendEvent(String metric_id) {
	  CallEventChannel cec = new CallEventChannel();
	  cec.notifyParties(CallEventChannel.CHANGED, CallEventChannel.INFOLET, metric_id, Long.parseLong(metric_id));
	}
	
	
	 /*
	* prepare the query to be used by the super class...
	* This has to return the query which you want the super class to fire, from
	* which you wish to retrieve the error flag, day and time fields. Please
	* make sure that you retrieve the fields as stated in the doQuery method..
	*/

	public String prepareQuery() {

       // The raw id is passed through numericId below, so only digits or the word NULL reach the
       // SQL.
       String metric_id = getStringParameterValue("x_metric_id");

	   // The description '.' is shown as a blank, and a null ready flag becomes 'N', so
	   // metric_ready_flag is always 'Y' or 'N'. The join keeps only output types whose lookup
	   // code is 1, 2 or 6, and the enterprise filter limits rows to the current user's
	   // enterprise.
	   String sql = new StringBuffer().
                   append("select  a.incremental_flag incremental_flag, a.metric_type metric_type, a.metric_id metric_id, a.application_id application_id, " +
                          "a.metric_name metric_name, b.lookup_code output_id, a.metric_run_mode metric_run_mode, decode(a.description, '.', ' ', a.description) description, " +
                          "a.start_date start_date, a.end_date end_date, a.metric_sql expression, a.archive_flag archive_flag, a.metric_validated_flag metric_validated_flag, " +
                          "a.comments comments, a.ARCHIVE_PERIOD_INTERVAL ARCHIVE_PERIOD_INTERVAL, a.ARCHIVE_PERIOD_INTERVAL_TYPE ARCHIVE_PERIOD_INTERVAL_TYPE, a.xml xml, " +
                          "a.COMPOSITE_VIEW_NAME COMPOSITE_VIEW_NAME, a.composite_expression composite_expression," +
                          "decode(nvl(a.metric_ready_flag,'N'),'Y','Y','N') metric_ready_flag, a.metric_category metric_category," +
                          "a.parameter_flag parameter_flag " +
                          "from si_met_edit_v a , si_lookups b " +
                          "where a.metric_id=")
                   .append(numericId(metric_id))
                   .append("  and a.enterprise_id=")
                   .append(eid)
                   .append(" and a.metric_output_type = b.meaning and  ")
                   .append("b.lookup_type = 'METRIC_OUTPUT_TYPE'" + " and b.lookup_code in ('1','2','6')")
                   .toString();

		return sql;
	}

	/**
	 * Element names containing "IEX" are flagged only for IE and "NNV" only for other browsers;
	 * any other element depends on the row's metric_ready_flag.
	 */
	public boolean getFlag(ResultSet res, HashMap hm, String element) {
	  boolean bret = true;
	  	
	 	/*Following code checks for browser */  
		if ( element.indexOf("IEX") != -1) {
			if (isIE()) 
			  bret = true;
			else
			  bret = false;
		}
		else if(element.indexOf("NNV") != -1) {
			if (!isIE())
			  bret = true;
			else
			  bret = false;
		}
		else {
		  // A failed column read stores the exception under "err_alert" in hm and leaves the flag
		  // true.
		  try {
		    String metricready = res.getString("metric_ready_flag");
	      // The ready flag flips the result: with 'Y', ".exp_box_fn" gets true and every other
	      // element false; with 'N' it is the reverse.
	      if(!element.equals(".exp_box_fn"))
	      	  if(metricready.equals("Y"))
				bret = false;
		  	  else
				bret = true;
		      else 
			    if(metricready.equals("Y"))
				  bret = true;
		      	else
				  bret = false;	
	          } catch(SQLException sqle){
		    hm.put("err_alert", sqle);
		    //add a key to display the error
	      } catch(Exception e) {
	     	hm.put("err_alert", e);
	      }
	    }			
	
	return bret;
	    
	}	
  
	
  
  /**
   * Rows give the parameter name, SQL type and direction for PROC_NAME, in the order of the
   * procedure's arguments; the INOUT rows, such as the id and the error code and message, are read
   * back after the call.
   */
  protected String[][] PROC_ARRAY = {
	  	{"x_metric_id", "INTEGER", "INOUT"},
	  	{"x_metric_name", "VARCHAR", "IN"},
	  	{"x_description", "VARCHAR", "IN"},
	  	{"x_enterprise_name","VARCHAR","IN"},
	  	{"x_application", "INTEGER", "IN"},
	     	{"x_metric_type", "INTEGER", "IN"},
	     	{"x_mode", "INTEGER", "IN"}, 
	     	{"x_expression", "VARCHAR", "IN"},
	  {"x_output_type", "INTEGER", "IN"},
	  {"x_table_name", "VARCHAR", "INOUT"},
	  {"x_database_name","VARCHAR","INOUT"},
	  {"x_validate_flag", "VARCHAR", "IN"}, 
	  {"x_ready_flag", "VARCHAR", "IN"},
	  {"x_task_id", "INTEGER", "IN"},
	  {"x_threshold_id", "INTEGER", "IN"},
	  {"x_task_condition", "INTEGER", "IN"},
	  {"x_alert_id", "INTEGER", "IN"},
	  {"x_incremental", "VARCHAR", "IN"},
	  {"x_archive", "VARCHAR", "IN"},
	  {"x_arch_interval", "INTEGER", "IN"},
	  {"x_interval_flag", "INTEGER", "IN"},
	  {"x_start_date", "DATE", "IN"},
	  {"x_end_date", "DATE", "IN"},
	  {"x_created_by", "INTEGER", "IN"},
	  {"x_updated_by", "INTEGER", "IN"},
	  {"x_comments", "VARCHAR", "IN"},
	  {"x_xml", "VARCHAR", "IN"},
	 
	  {"x_category", "VARCHAR", "IN"},
	  {"x_param_flag", "VARCHAR", "IN"},
	  {"x_page", "VARCHAR", "IN"},
	  {"x_error_code", "INTEGER", "INOUT"},
	  {"x_error_message", "VARCHAR", "INOUT"},
		
  };
  
  protected String PROC_NAME = "Si_metric_sv.process_metric";
  /**
   * Request parameters that are carried along when pages are linked.
   */
  protected String [] TAGS = {"x_metric_list_page", "x_search_name1", "x_search_name2"};

   /**
    * Lookup query for the run-mode choices, followed by the display column, the value column and
    * an option marker.
    */
   protected String [] MODE_QUERY = {
	  "select distinct meaning,lookup_code from si_lookups"+
	  " where lookup_type = 'METRIC_RUN_MODE'" + " and lookup_code in ('1','2','5') "+
	  " order by lookup_code",
	  "meaning", "lookup_code", "_NMM_"};

	  /**
	   * Builds the parameter-list query for one metric, sorted by sequence number. A bad id
	   * becomes "where metric_id=NULL", which in SQL matches no rows.
	   */
	  protected static String getParamQuery(String metric_id) {
	   StringBuffer sb = new StringBuffer(); 
    		sb.append("select ").
      		append(" SEQUENCE_NUMBER ").
      		append(" ,PARAMETER_NAME, ").
      		append("PARAMETER_TYPE ").
      		append(",PARAMETER_MODE, ").
      		append("DEFAULT_VALUE, ").
      		append("INCREMENTAL_KEY ").
	 		append(", INPUT_METRIC_NAME, ").
	 		append("INPUT_STORE_COLUMN ").
      		append(",INPUT_DISPLAY_COLUMN, ").
      		append("DROP_DOWN, ").
      		append("PARAMETER_DESC, ").
      		append("PARAMETER_MANDATORY ").		
      		append("from si_metric_parameters_v ").
      		append("where metric_id=").
      		append(numericId(metric_id)).
      		append(" order by SEQUENCE_NUMBER");
      		
      	String query = sb.toString();
      	
      	// Logs the metric id and the full query text at debug level.
      	Logger.debug(CLASS_ID, "Parameter query for metric id "+metric_id+ ": "+query, null);
      
    	return query;
  }
  
   /**
    * Pairs of label and stored value for the parameter flag choice.
    */
   protected String [][] PARAM_FLAG_ARRAY = {
    			{"Without Parameters","N"},
    			{"With Parameters","Y"}
   };
   
   /**
    * Argument layout for PARAM_PROC_NAME, which is called once for each metric parameter; it holds
    * the owning object's fields first, then the parameter's own fields, then the error outputs.
    */
   protected String [][] PARAM_PROC_ARRAY = {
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
     
   protected String PARAM_PROC_NAME = "Si_metric_sv.insert_parameter";
   
   private static final String CLASS_ID = "Editinfoletdetails";

   /**
    * Turns an id into a plain number for SQL, e.g. " 0042 " gives "42" and both "abc" and null
    * give "NULL".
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
