/*
 * Builds and saves the edit screen for a stored-procedure metric. producePageData reads the
 * enterprise id, enterprise name and user id from the session, builds the agent and application
 * choice lists, and declares the screen fields. It hands these fields to a new ScreenHelper, which
 * fills the session dictionary from the request. validateFormData reuses the sh field, which this
 * class assigns only in producePageData, to validate and write the submitted form. getTemplateName
 * reads the succeeded flag that the last fill left behind.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.ObjectInter;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.util.ConfigHelper;
import com.fendatix.systemi.constant.Name;

import java.util.HashMap;

public class Editprocdetails extends Editinfoletdetails {
	public Editprocdetails() { setUseWrapper(true); }

	HashMap producePageData() {
		BaseFormProcessor.SessionHelper dict = getSessionData();
		eid = (Integer)getSession().getValue("enterpriseid");
		ename = (String)getSession().getValue("enterprisename");
		uid = (Integer)getSession().getValue("userid");

		// For lookups.
		new ConfigHelper();
		// Each agent name becomes a two-element row whose shown text and submitted value are the
		// same string, so ["a1","a2"] becomes {{"a1","a1"},{"a2","a2"}}.
		String[] _Agent_Names = ConfigHelper.getAgentNames(((Dispatcher)servlet).getController());
		String[][] Agent_names = new  String[_Agent_Names.length][2];
		for(int i=0,len =_Agent_Names.length; i<len; i++)
			Agent_names[i][0] = Agent_names[i][1]= _Agent_Names[i];

		String[] Apps = new String[APP_QUERY.length];
		// The first APP_QUERY entry is SQL ending in "enterprise_id=", so appending eid completes
		// the filter; eid 42 gives "...where enterprise_id=42". The remaining entries are copied
		// unchanged and name the display and value columns.
		Apps[0] = new String(APP_QUERY[0]+eid);
		for(int i=1,len=Apps.length; i<len; i++)
			Apps[i] = new String(APP_QUERY[i]);

	    String queryString = getParamQuery(getStringParameterValue("x_metric_id"));
		ObjectInter[] oi = {
			new Textfld("x_method_xml", "xml", "_REQ__XML_"),
			new Poplist("x_agent_name_xml", "xml",	Agent_names,"_XML_"),
			new Hiddenx("x_xml"),
			new Poplist("x_application", "application_id", Apps),
			new Poplist("x_mode", "metric_run_mode", MODE_QUERY),
			new Hiddenv("x_param_flag", "parameter_flag", "_COL_"),
			new Textfld("x_comments", "comments", "_NRQ_"),
			new HiddenA("x_param_string", queryString, PARAM_PROC_NAME, PARAM_PROC_ARRAY),
			new Hiddenv("x_incremental", "incremental_flag", "_COL_"),
			new Hiddenv("x_metric_type", "metric_type", "_COL_"),
			new Poplist("x_interval_flag", "ARCHIVE_PERIOD_INTERVAL_TYPE", INTERVAL_FLAG_QUERY),
			new Radiobn("x_archive", "archive_flag"),
			new Textfld("x_arch_interval", "ARCHIVE_PERIOD_INTERVAL", "_REQ__POS_"),
			new Hiddenv("x_description", "description", "_COL_"),
			new Hiddenv("x_output_type", "output_id", "_COL_"),
			new Datefld("x_start_date", "start_date", "_NRQ_"),
			new Datefld("x_end_date", "end_date", "_NRQ_"),
			new Hiddenv("x_category", "metric_category", "_COL_"),
			new Hiddenv("x_page", "2", "_LIT_"),
			new Hiddenv("x_metric_id", "metric_id", "_COL_"),
			new Hiddenv("x_metric_name", "metric_name", "_COL_"),
			new Hiddenv("x_ready_flag", "metric_ready_flag", "_COL_"),
			new Hiddenv("x_enterprise_name", ""+ename, "_LIT_"),
			new Hiddenv("x_validate_flag", "metric_validated_flag", "_COL_"),
			new Hiddenv("x_created_by", ""+uid, "_LIT_"),
			new Hiddenv("x_updated_by", ""+uid, "_LIT_")
		};

		sh = new ScreenHelper(oi, TAGS, PROC_NAME, PROC_ARRAY, FLAG_BASED_BUTTONS, "_EDT_");
		// The true assignment is replaced at once by the result of fill. A false result makes
		// getTemplateName choose the "not found" template.
		succeeded = true;
		succeeded = sh.fill(req, dict, this);
		sh.setEvent("x_metric_id");
		sh.setColumnVar(COLUMN_PROC_ARRAY, COLUMN_PROC_NAME);
		sh.SPECIAL_METRIC_SCREEN_FLAG=true;
		initial_display(dict);
		return dict;
	}

	/**
	 * validateFormData
	 */
	HashMap validateFormData() {
		BaseFormProcessor.SessionHelper dict = getSessionData();
		// A failed validation or a failed write puts the submitted values back and returns the
		// dictionary so the page is shown again. Null is returned only when both steps succeed.
		if (sh.validate(req, dict, this)) {
			sh.setType(7);
			if ( sh.write(req, dict, this) == false) {
				sh.putback(req, dict);
				return dict;
			}
		} else {
			sh.putback(req, dict);
			return dict;
		}
		return null;
	}

	// Overwrite
	String getTemplateName() {
		if (succeeded) return "metricmgr_edit_proc_details_template.htm";
		else return "metricmgr_metric_not_found_template.htm";
	}

	void initial_display(HashMap dict) {
		dict.put("MTR_MNG","_on");
		// The metric name comes straight from the request, so it is escaped before it is placed in
		// the page dictionary.
		dict.put("x_metric_name", encodeForHtml(getStringParameterValue("x_metric_name")));
		dict.put("helppage", "Editing_Stored_Procedure_Metric_Details.htm");
		dict.put(":x_enterprise_name", (String)getSession().getValue("enterprisename"));
	}

	/**
	 * Returns null for null input and escapes five characters, e.g. a<b&'c becomes
	 * a&lt;b&amp;&#39;c. Output is not stable under a second pass: "&amp;" would become
	 * "&amp;amp;".
	 */
	private static String encodeForHtml(String s) {
		if (s == null) return null;
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Each row gives a parameter name, its SQL type and its direction for COLUMN_PROC_NAME, which
	 * setColumnVar receives together with this array.
	 */
	private String[][] COLUMN_PROC_ARRAY =
	{{ "x_metric_id", "INTEGER", "IN" },
	{ "x_error_code", "INTEGER", "INOUT" },
	{ "x_error_message", "VARCHAR", "INOUT" }};
	private String COLUMN_PROC_NAME = "si_metric_sv.create_col_from_params";

	// lookup queries
	private String[] INTERVAL_FLAG_QUERY = { 	"select distinct meaning,lookup_code " +
											"from si_lookups where lookup_type = 'ARCHIVE_DISP_IN_TYPE'",
										"meaning", "lookup_code"};
	private String[] APP_QUERY = {	"select application_name,application_id, " +
									"database_type from si_ent_applications_active_v where enterprise_id=",
									"application_name", "application_id"};

	private String[][] RESULT_TYPE_ARRAY =
		{{ "PAIR", "PAIR" }, { "MS_XML", "MS_XML" },
		{ "LINE", "LINE" }, { "RAW", "RAW" },{ "CSV", "CSV" }};

	/**
	 * Key/value pairs passed to the ScreenHelper. The first entries hold button and event-handler
	 * markup, and the left/top entries hold offset numbers kept as strings.
	 */
	private String[][] FLAG_BASED_BUTTONS = {
	{ ".expression_button", Name.EXPRESSION_BUTTON},
	{ ".validate_button", Name.VALIDATE_BUTTON},
	{ ".exp_box_fn", "onFocus=\"this.blur()\""},
	{ ".key_press_IEX", "onKeyDown=\"javascript:setpending()\""},
	{ ".on_focus_NNV", "onFocus=\"javascript:setpending()\""}
	,{ "left1IEX","10"}
	,{ "left2IEX", "-90"}
	,{ "left3IEX", "-190"}
	,{ "top1IEX", "0"}
	,{ "top2IEX", "0"}
	,{ "top3IEX", "0"}
	,{ "left1NNV", "0"}
	,{ "left2NNV", "0"}
	,{ "left3NNV", "0"}
	,{ "top1NNV", "30"}
	,{ "top2NNV", "15"}
	,{ "top3NNV", "0"}
	};


	private static final String CLASS_ID = "Editprocdetails";
	// false when the metric could not be loaded; selects the "not found" template
	private boolean succeeded = true;


}
