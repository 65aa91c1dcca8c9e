/*
 * Prepares and saves the edit screen for a composite metric's details. producePageData reads the
 * enterprise and user from the session and builds the field array. It lets the ScreenHelper held
 * in sh fill that array from the stored metric, attaches the edit-SQL and view-name procedures,
 * and records whether the metric's view is registered. validateFormData then uses the same sh to
 * validate and write, and puts the submitted values back for redisplay if either step fails.
 * getTemplateName depends on the succeeded flag set by the fill, so it gives a meaningful answer
 * only after producePageData has run.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.ObjectInter;
import com.fendatix.systemi.constant.Name;

import java.util.HashMap;
import java.util.Vector;

public class Editcompositedetails extends Editinfoletdetails {
	/**
	 * Poplist source: the lookup query, then the column shown as the label, then the column used
	 * as the value.
	 */
	private String[] INTERVAL_FLAG_QUERY=new String[]{"select distinct meaning,lookup_code from si_lookups where lookup_type = 'ARCHIVE_DISP_IN_TYPE'", "meaning","lookup_code"};


	public Editcompositedetails(){
		super();
		super.setUseWrapper(true);
	}

	HashMap producePageData() {
		BaseFormProcessor.SessionHelper sessionData=getSessionData();
		// A session without enterpriseid or userid makes the unboxing throw NullPointerException
		// before any field is built.
		eid =((Integer)((getSession()).getValue("enterpriseid"))).intValue();
		ename = (String) ((getSession()).getValue("enterprisename"));
		uid =((Integer)((getSession()).getValue("userid"))).intValue();

		//get param query.
		String paramquery = Editinfoletdetails.getParamQuery(getStringParameterValue("x_metric_id"));

		//define fields.
		Textfld x_view_name = new Textfld("x_view_name", "COMPOSITE_VIEW_NAME", "_NRQ_");
		Hiddenv x_view_name_store = new Hiddenv("x_view_name_store", "COMPOSITE_VIEW_NAME", "_COL_");

		HiddenA x_param_ftlv = new HiddenA("x_param_string", paramquery, PARAM_PROC_NAME, PARAM_PROC_ARRAY);
		// The add and delete registration fields share one procedure name. Each parameter list
		// ends with its own mode field, whose literal ADD or DELETE (defined just below) is passed
		// as an IN argument.
		HiddenM x_register_view_add = new HiddenM("x_register_view_add", null, MISC_NAME_ARRAY_ADD, MISC_PROC_NAME, MISC_PROC_ARRAY_ADD);
		HiddenM x_register_view_delete = new HiddenM("x_register_view_delete", null , MISC_NAME_ARRAY_DELETE, MISC_PROC_NAME, MISC_PROC_ARRAY_DELETE);
		Hiddenv x_reg_view_mode_add = new Hiddenv("x_reg_view_mode_add", "ADD", "_LIT_");
		Hiddenv x_reg_view_mode_delete = new Hiddenv("x_reg_view_mode_delete", "DELETE", "_LIT_");

		//put up rest of the infolet object array.
		ObjectInter[] base_array={
			new Hiddenv("x_metric_type", "metric_type", "_COL_"),
			new Poplist("x_interval_flag", "ARCHIVE_PERIOD_INTERVAL_TYPE",INTERVAL_FLAG_QUERY),
			new Radiobn("x_archive","archive_flag"),
			new Textfld("x_arch_interval", "ARCHIVE_PERIOD_INTERVAL", "_REQ__POS_"),
			new Hiddenv("x_description", "description","_COL_"),
			new Hiddenv("x_output_type", "output_id", "_COL_"),
			new Datefld("x_start_date", "start_date","_NRQ_"),
			new Datefld("x_end_date", "end_date","_NRQ_"),
			new Hiddenv("x_category", "metric_category","_COL_"),

			//for view name compatibility
			x_view_name,
			x_view_name_store,

			//application registering methods.
			x_param_ftlv,
			x_register_view_add,
			x_register_view_delete,

			//data for x_register_view_add,x_register_view_delete
			x_reg_view_mode_add, //mode(add) field for text rendering HiddenM
			x_reg_view_mode_delete, //mode(delete) field for text rendering HiddenM

			new Hiddenv("x_incremental", "incremental_flag", "_COL_"),
			new Poplist("x_mode", "metric_run_mode", MODE_QUERY),

			new Textfld("x_expression", "composite_expression", "_REQ_"),
			new Hiddenv("x_hidden_expression", "expression", "_REQ_"),


			new Hiddenv("x_metric_id", "metric_id","_COL_"),
			new Hiddenv("x_metric_name", "metric_name","_COL_"),

			new Hiddenv("x_page", "2","_LIT_"),
			new Hiddenv("x_ready_flag", "metric_ready_flag", "_COL_"),
			new Hiddenv("x_validate_flag", "metric_validated_flag", "_COL_"),
			new Hiddenv("x_enterprise_name", ""+ename, "_LIT_"),
			new Hiddenv("x_created_by", ""+uid, "_LIT_"),
			new Hiddenv("x_updated_by", ""+uid, "_LIT_"),
		};

		//setup screenhelper.
		sh = new ScreenHelper(base_array, TAGS, PROC_NAME, PROC_ARRAY, FLAG_BASED_BUTTONS, "_EDT_");
		// The fill result replaces this initial true and decides which template getTemplateName
		// returns.
		succeeded=true;
		succeeded = sh.fill(req, sessionData, this);

		//setup event and other housekeeping.
		sh.setEvent("x_metric_id");
		sh.setColumnVar(EDITSQL_PROC_ARRAY, EDITSQL_PROC_NAME);

		sh.setColumnVar(VIEW_NAME_PROC_ARRAY, VIEW_NAME_PROC_NAME, true);//set the view name update, swap behaviour.

		sh.SPECIAL_METRIC_SCREEN_FLAG=true;
		// Must run after sh is assigned, because put_in_reg_flag queries through sh.getResult.
		initial_display(sessionData);

		return sessionData;
	}

	/**
	 * Returns null only when both validation and the write succeed. Any other return carries the
	 * submitted values back, so the same page is shown again with them.
	 */
	HashMap validateFormData(){
		BaseFormProcessor.SessionHelper sessionData=getSessionData();
		if (!sh.validate(req, sessionData, this )){
			sh.putback(req, sessionData);
			return sessionData;
		}

		if (! sh.write(req, sessionData, this )) {
			sh.putback(req, sessionData);
			return sessionData;
		}
		return null;
	}
	/**
	 * Depends on succeeded, which after construction is changed only by producePageData.
	 */
	String getTemplateName(){
		if (succeeded) {
			return("metricmgr_edit_composite_details_template.htm"
			);

		} else {
			return("metricmgr_metric_not_found_template.htm");
		}
	}

	void initial_display(HashMap sessionData){
		sessionData.put("MTR_MNG","_on");
		sessionData.put("helppage","Editing_Composite_Metric_Details.htm");
		// Stored under a key with a leading colon, separate from the x_enterprise_name field
		// value, and read straight from the session again rather than from ename.
		sessionData.put(":x_enterprise_name",((String) (getSession().getValue("enterprisename"))));
		sessionData.put("at","@");

		sessionData.put("x_metric_name", getStringParameterValue("x_metric_name"));
		put_in_reg_flag(sessionData);
	}

	/**
	 * Sets apps_reg to Y when any row of the view-exist query has Y in its first column, otherwise
	 * N. Example: rows N then Y give Y, and no rows give N. A missing or non-numeric id such as
	 * 12a becomes the literal null, and in SQL metric_id=null matches no row, so the flag stays N.
	 */
	void put_in_reg_flag(HashMap sessionData){
		String metric_id = getStringParameterValue("x_metric_id");
		//only a numeric metric id goes into the query.
		if (metric_id == null || !metric_id.matches("-?\\d+")) {
			metric_id = "null";
		}
		String sql = "select  VIEW_EXIST from si_comp_metric_view_exist_v where metric_id="+metric_id;
		Vector temp =sh.getResult(sessionData, this, sql, 1);
		String[] temp1;
		int lim = temp.size();
		// Written before the loop so the key exists even when the query returns nothing. Once a Y
		// is found, later rows cannot reset it.
		sessionData.put("apps_reg", "N");

		for (int i=0; i<lim; i++){
			temp1=(String[])(temp.elementAt(i));
			if ("Y".equals(temp1[0])){
				sessionData.put("apps_reg", "Y");
			}
		}
	}

	// Constants.
	//macros.
	private String[][] FLAG_BASED_BUTTONS={
		{".expression_button", Name.EXPRESSION_BUTTON},
		{".exp_box_fn",  "onFocus=\"this.blur()\""},
		{".view_name_fn",  "onFocus=\"this.blur()\""},
	};

	//iproc for procedure that fills in edit_sql, once metric_id is obtained.
	private String[][] EDITSQL_PROC_ARRAY={
		{"x_metric_id", "INTEGER", "IN"},
		{"x_error_code","INTEGER","INOUT"},
		{"x_error_message","VARCHAR","INOUT"}
	};
	private String EDITSQL_PROC_NAME="si_metric_sv.edit_metric_sql";

	//proc for procedure that tracks application registering events for CM metric.
	private String[] MISC_NAME_ARRAY_ADD={
		"x_application_id_add",
	};
	private String[] MISC_NAME_ARRAY_DELETE={
		"x_application_id_delete",
	};

	/**
	 * Each entry is a field name, its SQL type and its parameter direction, in call order. The
	 * delete list differs only in the application id and mode fields it reads.
	 */
	private String[][] MISC_PROC_ARRAY_ADD={
		{"x_metric_id","INTEGER","IN"},
		{"x_view_name","VARCHAR","IN"},
		{"x_application_id_add","INTEGER","IN"},
		{"x_updated_by","INTEGER","IN"},
		{"x_reg_view_mode_add","VARCHAR","IN"},
		{"x_error_code","INTEGER","INOUT"},
		{"x_error_message","VARCHAR","INOUT"}
	};
	private String[][] MISC_PROC_ARRAY_DELETE={
		{"x_metric_id","INTEGER","IN"},
		{"x_view_name","VARCHAR","IN"},
		{"x_application_id_delete","INTEGER","IN"},
		{"x_updated_by","INTEGER","IN"},
		{"x_reg_view_mode_delete","VARCHAR","IN"},
		{"x_error_code","INTEGER","INOUT"},
		{"x_error_message","VARCHAR","INOUT"}
	};
	/**
	 * The add list and the delete list both call this procedure.
	 */
	private String MISC_PROC_NAME="si_metric_sv.process_def_comp_met_view";

	//iproc for procedure that fills in view name and do update or swap.
	private String[][] VIEW_NAME_PROC_ARRAY={
		{"x_metric_id","INTEGER","IN"},
		{"x_view_name","VARCHAR","IN"},
		{"x_error_code","INTEGER","INOUT"},
		{"x_error_message","VARCHAR","INOUT"}
	};

	// INTELLIGENT PROCESS ARRAYS..
	//***  Intelligent procedure array contents ***
	protected String[][] PROC_ARRAY={
		{"x_metric_id", "INTEGER", "INOUT"},
		{"x_metric_name", "VARCHAR", "IN"},
		{"x_description", "VARCHAR", "IN"},
		{"x_enterprise_name", "VARCHAR", "IN"},
		{"x_application", "INTEGER", "IN"},
		{"x_metric_type", "INTEGER", "IN"},
		{"x_mode", "INTEGER","IN"},
		{"x_hidden_expression", "VARCHAR", "IN"},
		{"x_output_type","INTEGER","IN"},
		{"x_table_name", "VARCHAR", "INOUT"},
		{"x_database_name", "VARCHAR", "INOUT"},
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
		{"x_updated_by",  "INTEGER", "IN"},
		{"x_comments", "VARCHAR", "IN"},
		{"x_xml", "VARCHAR", "IN"},
		{"x_category", "VARCHAR", "IN"},				//to fill in category.
		{"x_param_flag", "VARCHAR", "IN"},
		{"x_expression", "VARCHAR", "IN"},
		{"x_error_code", "INTEGER","INOUT"},
		{"x_error_message", "VARCHAR","INOUT"}
	};
	//*** END OF INTELLIGENT PROCEDURE CALL PACKAGE ***

	private String VIEW_NAME_PROC_NAME="si_metric_sv.process_update_comp_met_view";
	private static final String CLASS_ID ="Editcompositedetails";
	/**
	 * Starts true and is overwritten by the fill result.
	 */
	private boolean succeeded = true;
}
