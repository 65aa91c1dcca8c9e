/*
 * Serves the second page of editing an SQL-based metric, building on Editinfoletdetails, from
 * which it inherits sh, eid, ename, uid, MODE_QUERY and the procedure settings. producePageData
 * binds each field to a column of the stored metric and records whether fill succeeded. It also
 * adds the edit-SQL procedure through setColumnVar. validateFormData then validates and writes
 * through the same sh, and getTemplateName shows a not-found page when fill failed.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.ObjectInter;
import com.fendatix.systemi.constant.Name;

import java.util.HashMap;

public class Editsqldetails extends Editinfoletdetails {

	public Editsqldetails() {
		setUseWrapper(true);
	}

	/**
	 * Becomes false only when fill reports failure; getTemplateName reads it, so producePageData
	 * must run before it.
	 */
	private boolean succeeded = true;

	HashMap producePageData( )  {
		SessionHelper data = getSessionData();
	    // The session values must be present and of these types, or the casts and intValue throw.
	    eid = ((Integer)getSession().getValue ("enterpriseid")).intValue();
		ename = (String)getSession().getValue("enterprisename") ;
		uid = ((Integer)getSession().getValue ("userid")).intValue();

		int i;
		// Copying leaves APP_QUERY as declared: with eid 3, element 0 ends in "enterprise_id=3".
		String [] app_query = new String[APP_QUERY.length] ;
		app_query[0] = new String(APP_QUERY[0]+eid);
		for (i=1; i<app_query.length; i++)
			app_query[i] = new String(APP_QUERY[i]);

		String parquery = Editinfoletdetails.getParamQuery(getStringParameterValue("x_metric_id"));

		// The first two entries must stay in this order, because the check after fill reads index
		// 0 and writes to index 1.
		ObjectInter [] objs = {
			new Textfld("x_max_result_records_xml",  "xml", "_NRQ__XML_"),
			new Hiddenx("x_xml"),  
	        new Poplist("x_application",  "application_id" ,  app_query ),
	        new Hiddenv("x_validate_flag",  "metric_validated_flag",  "_COL_"),
			new Poplist("x_mode",  "metric_run_mode" ,   MODE_QUERY  ),
			new Poplist("x_param_flag", "parameter_flag", PARAM_FLAG_ARRAY),
			new Textfld("x_expression", "expression",  "_REQ_"),
			new HiddenA("x_param_string", parquery, PARAM_PROC_NAME, PARAM_PROC_ARRAY ), 
			new Hiddenv("x_incremental", "incremental_flag",  "_COL_"),
			new Hiddenv("x_metric_type", "metric_type",  "_COL_"),
	        new Poplist("x_interval_flag",  "ARCHIVE_PERIOD_INTERVAL_TYPE" ,    INTERVAL_FLAG_QUERY ),
			new Radiobn("x_archive",  "archive_flag"),
			new Textfld("x_arch_interval", "ARCHIVE_PERIOD_INTERVAL", "_REQ__POS_"),
			new Hiddenv("x_description",  "description",  "_COL_"),
			new Hiddenv("x_output_type",  "output_id",  "_COL_"), 
			new Datefld("x_start_date", "start_date",  "_NRQ_"),
			new Datefld("x_end_date", "end_date",  "_NRQ_"),
			new Hiddenv("x_category",  "metric_category",  "_COL_"), 
			new Hiddenv("x_page",  "2",  "_LIT_"), 
			new Hiddenv("x_metric_id",  "metric_id",  "_COL_"), 
			new Hiddenv("x_metric_name",  "metric_name",  "_COL_"), 
			new Hiddenv("x_ready_flag",  "metric_ready_flag",  "_COL_"), 
			new Hiddenv("x_enterprise_name", ename+"" ,"_LIT_" ), 
			new Hiddenv("x_created_by", uid+"", "_LIT_" ),
			new Hiddenv("x_updated_by", uid+"", "_LIT_" )
		} ;

		sh = new ScreenHelper (objs, TAGS, PROC_NAME,  PROC_ARRAY, FLAG_BASED_BUTTONS, "_EDT_"); 
		succeeded = true;
		// The result of fill decides which template getTemplateName returns.
		succeeded = sh.fill(req, data, this) ;

		sh.setEvent("x_metric_id"); // for sendEvent

		// Adds a second procedure that takes only the metric id and returns an error code and
		// message.
		sh.setColumnVar(EDITSQL_PROC_ARRAY, EDITSQL_PROC_NAME);

		// when the first field had no stored value, put "U" into x_xml
		if(!sh.SCREEN_OBJS[0].Found_Flag() )
			sh.SCREEN_OBJS[1].putValue(data, "U");
		sh.SPECIAL_METRIC_SCREEN_FLAG = true;
    	initial_display (data);
		return data ;
	}

	/**
	 * Returns the session map, with the submitted values put back, after a failed validation or
	 * write; returns null only when both succeed.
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
        if (succeeded) {
	        return "metricmgr_edit_sql_details_template.htm";
        } else {
            return "metricmgr_metric_not_found_template.htm";
        }
	}

   void initial_display (HashMap ht) {
      ht.put ("MTR_MNG", "_on");
      ht.put ("x_metric_name" , getStringParameterValue("x_metric_name") ) ;
      ht.put ("helppage", "Editing_SQL_Based_Metric_Details.htm") ;
      ht.put (":x_enterprise_name", getSession().getValue ("enterprisename") ) ;
   }

	private String [] INTERVAL_FLAG_QUERY = {
			"select distinct meaning,lookup_code "
			+ "from si_lookups"
			+ " where lookup_type = 'ARCHIVE_DISP_IN_TYPE'" ,
			"meaning" ,
			"lookup_code"
	};

	/**
	 * Element 0 must end in "enterprise_id=" because the id is appended to it; database_type is
	 * selected as well, but only the two columns named in elements 1 and 2 are given to Poplist.
	 */
	private String [] APP_QUERY = {
			"select application_name,application_id, database_type "
			+ "from si_ent_applications_active_v"
			+ " where enterprise_id=" ,
			"application_name" ,
			"application_id"
	};

	/**
	 * Pairs of tag name and value passed to ScreenHelper; the IEX and NNV rows set the same six
	 * left and top keys but with different left offsets, so left2 is -90 for IEX and -60 for NNV.
	 */
	private String [] [] FLAG_BASED_BUTTONS = {
		 {".expression_button", Name.EXPRESSION_BUTTON }
		,{".validate_button", Name.VALIDATE_BUTTON}
		,{".exp_box_fn",  "onFocus=\"this.blur()\"" }
		,{".key_press_IEX", "onKeyDown=\"javascript:setpending()\""   }
		,{".on_focus_NNV",  "onFocus=\"javascript:setpending()\"" }
		
		,{"expression_NNV", "Expression:" }
		,{"expression_IEX", "Expression:" }
		
		,{"left1IEX", "10" }
		,{"left2IEX", "-90" }
		,{"left3IEX", "-190" }
		,{"top1IEX", "0" }
		,{"top2IEX", "0" }
		,{"top3IEX", "0" }
		
		,{"left1NNV", "10" }
		,{"left2NNV", "-60" }
		,{"left3NNV", "-160" }
		,{"top1NNV", "0" }
		,{"top2NNV", "0" }
		,{"top3NNV", "0" }

	};
	/**
	 * Arguments for EDITSQL_PROC_NAME: the metric id goes in, and the error code and message are
	 * INOUT.
	 */
	private String [] [] EDITSQL_PROC_ARRAY = {
		 {"x_metric_id",  "INTEGER",  "IN" }
		,{"x_error_code",  "INTEGER",  "INOUT" }
		,{"x_error_message",  "VARCHAR",  "INOUT" }
	};
	private String EDITSQL_PROC_NAME = "si_metric_sv.edit_metric_sql";

	private static final String CLASS_ID ="Editsqldetails" ;

}
