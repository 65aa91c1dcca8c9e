/*
 * Serves the second page of editing a text-file metric, building on Editinfoletdetails and sharing
 * its sh, ids and procedure settings. producePageData turns the configured agent names into a
 * drop-down list, binds the fields to the stored metric and keeps fill's result in succeeded. It
 * also registers the column procedure with setColumnVar. validateFormData validates, sets type 5
 * on sh and then writes. isTransactional answers true for this page.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.ObjectInter;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.util.ConfigHelper;
import com.fendatix.systemi.constant.Name;

import java.util.HashMap;

/**
* Page 2 of editing a text-based metric; the agent names offered come
* from ConfigHelper.
*/
public class Edittextdetails extends Editinfoletdetails {

	public Edittextdetails() {
		setUseWrapper(true);
	}

	HashMap producePageData() {
		SessionHelper data = getSessionData();
		eid = ((Integer) getSession().getValue("enterpriseid")).intValue();
		ename = ((String) getSession().getValue("enterprisename"));
		uid = ((Integer) getSession().getValue("userid")).intValue();

		int i;

		new ConfigHelper();
		// The cast needs servlet to be a Dispatcher; otherwise a ClassCastException is thrown
		// before any field is built.
		String[] usedVals = ConfigHelper.getAgentNames(((Dispatcher) servlet)
				.getController());
		int N = usedVals.length;
		// Each agent name becomes a pair holding the same text twice, such as {"agentA",
		// "agentA"}; an empty name list gives a zero-length array.
		String[][] agent_names = new String[N][2];
		for (i = 0; i < N; i++)
			agent_names[i][0] = agent_names[i][1] = usedVals[i];

		String paramString = Editinfoletdetails.getParamQuery(getStringParameterValue("x_metric_id"));

		// Three visible fields all name the xml column and carry _XML_, and they are followed by
		// the Hiddenx x_xml; here x_param_flag is a hidden column value, not a Poplist choice.
		ObjectInter[] objs = { new Textfld("x_method_xml", "xml", "_REQ__XML_"),
				new Poplist("x_agent_name_xml", "xml", agent_names, "_XML_"),
				new Poplist("x_resulttype_xml", "xml", RESULT_TYPE_ARRAY,
						"_XML_"), new Hiddenx("x_xml"),
				new HiddenA("x_param_string" , paramString, PARAM_PROC_NAME, PARAM_PROC_ARRAY),
				new Poplist("x_mode", "metric_run_mode", MODE_QUERY),
				new Hiddenv("x_param_flag", "parameter_flag", "_COL_"),
				new Textfld("x_comments", "comments", "_NRQ_"),
				new Hiddenv("x_incremental", "incremental_flag", "_COL_"),
				new Hiddenv("x_metric_type", "metric_type", "_COL_"),
				new Poplist("x_interval_flag", "ARCHIVE_PERIOD_INTERVAL_TYPE",
						INTERVAL_FLAG_QUERY), new Radiobn("x_archive", "archive_flag"),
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
				new Hiddenv("x_enterprise_name", ename + "", "_LIT_"),
				new Hiddenv("x_validate_flag", "metric_validated_flag",
						"_COL_"),
				new Hiddenv("x_created_by", uid + "", "_LIT_"),
				new Hiddenv("x_updated_by", uid + "", "_LIT_") };

		sh = new ScreenHelper(objs, TAGS, PROC_NAME, PROC_ARRAY,
				FLAG_BASED_BUTTONS, "_EDT_");
		// fill's result drives the template choice: false leads to the not-found page.
		succeeded = true;
		succeeded = sh.fill(req, data, this);

		sh.setEvent("x_metric_id"); // for sendEvent

		// Registers a second procedure that takes only the metric id and returns an error code and
		// message.
		sh.setColumnVar(COLUMN_PROC_ARRAY, COLUMN_PROC_NAME);
		sh.SPECIAL_METRIC_SCREEN_FLAG = true;

		initial_display(data);
		return data;
	}

	/**
	 * setType runs only after validation passes and before the write; the method returns the
	 * session map after a failed step and null when both steps succeed.
	 */
	HashMap validateFormData() {
		SessionHelper data = getSessionData();
		if (!sh.validate(req, data, this)) {
			sh.putback(req, data);
			return data;
		}

		sh.setType(5);

		if (!sh.write(req, data, this)) {
			sh.putback(req, data);
			return data;
		}

		return null;
	}

	String getTemplateName() {
		if (succeeded) {
			return "metricmgr_edit_text_details_template.htm";
		} else {
			return "metricmgr_metric_not_found_template.htm";
		}
	}

	void initial_display(HashMap ht) {
		ht.put("MTR_MNG", "_on");
		ht.put("x_metric_name", getStringParameterValue("x_metric_name"));
		ht.put("helppage", "Editing_Text_File_Metric_Details.htm"); // for pagehelp
		ht.put(":x_enterprise_name", (String) getSession().getValue(
				"enterprisename"));
	}

	/**
	 * Argument rows for COLUMN_PROC_NAME, in name, type and mode form.
	 */
	private String[][] COLUMN_PROC_ARRAY = {
			{ "x_metric_id", "INTEGER", "IN" },
			{ "x_error_code", "INTEGER", "INOUT" },
			{ "x_error_message", "VARCHAR", "INOUT" } };

	private String COLUMN_PROC_NAME = "si_metric_sv.create_col_from_params";

	private String[] INTERVAL_FLAG_QUERY = {
			"select distinct meaning,lookup_code "
					+ "from si_lookups"
					+ " where lookup_type = 'ARCHIVE_DISP_IN_TYPE'", "meaning",
			"lookup_code" };

	private String[] APP_QUERY = {
			"select application_name,application_id, database_type "
					+ "from si_ent_applications_active_v"
					+ " where enterprise_id=", "application_name",
			"application_id" };

	/**
	 * In every pair, the label and the value are the same text.
	 */
	private String[][] RESULT_TYPE_ARRAY = { { "PAIR", "PAIR" },
			{ "MS_XML", "MS_XML" }, { "LINE", "LINE" }, { "RAW", "RAW" },
			{ "CSV", "CSV" } };

	/**
	 * Uses the same tag keys as the SQL page without the expression labels; here the NNV rows use
	 * top offsets 30 and 15, and all their left offsets are 0.
	 */
	private String[][] FLAG_BASED_BUTTONS = { { ".expression_button",
			Name.EXPRESSION_BUTTON }, { ".validate_button", Name.VALIDATE_BUTTON },
			{ ".exp_box_fn", "onFocus=\"this.blur()\"" },
			{ ".key_press_IEX", "onKeyDown=\"javascript:setpending()\"" },
			{ ".on_focus_NNV", "onFocus=\"javascript:setpending()\"" },
			{ "left1IEX", "10" }, { "left2IEX", "-90" }, { "left3IEX", "-190" },
			{ "top1IEX", "0" }, { "top2IEX", "0" }, { "top3IEX", "0" },
			{ "left1NNV", "0" }, { "left2NNV", "0" }, { "left3NNV", "0" },
			{ "top1NNV", "30" }, { "top2NNV", "15" }, { "top3NNV", "0" } };

	private static final String CLASS_ID = "Edittextdetails";

	/**
	 * Answers true on every call for this page.
	 */
	protected boolean isTransactional() {
		return true;
	}

	/**
	 * Starts true and is reset on each producePageData call; if fill then fails, it becomes false
	 * and getTemplateName picks the not-found template.
	 */
	private boolean succeeded = true;

}
