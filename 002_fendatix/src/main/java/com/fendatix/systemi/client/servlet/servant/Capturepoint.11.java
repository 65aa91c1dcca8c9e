package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundData;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class Capturepoint extends BaseFormProcessor {
	protected String formTemplate;

	/**
	 * Method put_in_custom_form_actions. Gets all the push form actions (if actions, else actions)
	 * and convert them to JS actions, and then puts these actions in the push_form hashmap for
	 * templates to be used.
	 *
	 * @param loginConnection connection used for DB communication.
	 * @param push_form hashmap containing all the push form data.
	 * @param infolet_id push form infolet id.
	 * @param column_formatting column_formatting list containing all the columns to be displayed in the form.
	 */
	static void put_in_custom_form_actions(
		final Connection loginConnection,
		HashMap push_form,
		final long infolet_id,
		final List column_formatting) {

		try {
			List rule_list = new ArrayList ();
			SQLHelper.executeQuery(
				loginConnection,
				new StringBuffer()
				.append("select pushform_rule_id, pushform_rule_name, pushform_rule_order, pushform_action_execute, pushform_condition from si_pushform_rules where infolet_id=")
				.append(infolet_id)
				.toString(),
				new ResultHandler() {
					public void handle(ResultSet rs) throws SQLException {
						while (rs.next()) {
							HashMap rule_hash = new HashMap();
							rule_list.add(rule_hash);

							rule_hash.put("pushform_rule_id", rs.getString("pushform_rule_id"));
							rule_hash.put("pushform_rule_name", rs.getString("pushform_rule_name"));
							rule_hash.put("pushform_rule_order",rs.getString("pushform_rule_order"));
							rule_hash.put("pushform_action_execute",rs.getString("pushform_action_execute"));
							rule_hash.put("pushform_condition",rs.getString("pushform_condition"));
						}
					}
				});

			// With no rules, push_form gets neither pushform_custom_rules nor
			// pushform_field_change_condition.
			if (rule_list.size() == 0)
				return;

			String field_change_condition = "";

			List custoom_rules = new ArrayList ();
			// The list is added before it is filled and is filled in place, so the entry in
			// push_form sees every rule added below.
			push_form.put("pushform_custom_rules", custoom_rules);

			// The query has no ORDER BY, so rules come in the order the database returns them;
			// rule_order is passed on only as data for the template.
			for (int ima = 0; ima < rule_list.size(); ima++) {
				HashMap rule_hash = (HashMap) rule_list.get(ima);
				long rule_id = parseL((String) rule_hash.get("pushform_rule_id"));
				int rule_order = toInt((String) rule_hash.get("pushform_rule_order"));
				String rule_execute = (String) rule_hash.get("pushform_action_execute");
				String rule_condition = (String) rule_hash.get("pushform_condition");
				rule_condition = translateCondition(rule_condition, column_formatting);
				// The field-change text builds up across all rules and is written once after the
				// loop.
				field_change_condition = getFieldChangeSeqs(rule_condition, field_change_condition, column_formatting.size());

				{
					// having done with condition twisting; let's create the hash structure.
					HashMap casebind = new HashMap ();
					custoom_rules.add(casebind);

					casebind.put(".condition", rule_condition);
					casebind.put("rule_order", (new StringBuffer(""+rule_order)).toString());

					List actions_list = getPushFormActions(loginConnection, rule_id, rule_execute);

					// creating individual hashes for each action target.
					HashMap if_action = parseNgetFormActions(actions_list,1,rule_execute,column_formatting);
					// The same action list is scanned once for each of the four targets.
					HashMap if_submit_action = parseNgetFormActions(actions_list,2,rule_execute,column_formatting);
					HashMap else_action = parseNgetFormActions(actions_list,3,rule_execute,column_formatting);
					HashMap else_submit_action = parseNgetFormActions(actions_list,4,rule_execute,column_formatting);
					// Putting these child hashes to the casebinder hash.
					casebind.put("if_actions",if_action);
					casebind.put("if_submit_actions",if_submit_action);
					casebind.put("else_actions",else_action);
					casebind.put("else_submit_actions",else_submit_action);
				}//casebind
			}//for ima

			// Left out entirely when no condition refers to any column sequence.
			if (!"".equals(field_change_condition)) {
				HashMap field_change_condition_hash = new HashMap ();
				push_form.put("pushform_field_change_condition", field_change_condition_hash);
				field_change_condition_hash.put("field_change_condition", field_change_condition);
			}
		} catch (Throwable thrown) {
			// The call itself throws; the RuntimeException return type only lets this be written
			// as a throw, so the compiler sees the branch end.
			throw sneakyThrow(thrown);
		}
	}// put_in_custom_form_actions


	static List getPushFormActions(final Connection loginConnection, final long rule_id, String execute) {
		try {
			final ArrayList action_list = new ArrayList();
			SQLHelper.executeQuery(
				loginConnection,
				new StringBuffer()
				.append("select pushform_action_text, pushform_action_type from si_pushform_actions where pushform_rule_id=")
				.append(rule_id)
				.toString(),
				new ResultHandler() {
					public void handle(ResultSet rs) throws SQLException {
						while (rs.next()) {
							HashMap action_hash = new HashMap();
							action_list.add(action_hash);

							action_hash.put("pushform_action_text", rs.getString("pushform_action_text"));
							action_hash.put("pushform_action_type",rs.getString("pushform_action_type"));
							Logger.info("Capturepoint", "pushform_action_text:" + rs.getString("pushform_action_text"), null);
							Logger.info("Capturepoint", "pushform_action_type:" + rs.getString("pushform_action_type"), null);
						}
					}
				});

			return action_list;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}// getPushFormActions



	/** Method translateCondition
	 *  translate the if condition .
	 * @param condition
	 * @return translated condition .
	 */
	static String translateCondition(String condition, List column_formatting) {
		String condn = condition;

		for (int ima = 0; ima < column_formatting.size(); ima++) {
			Map rfc = (Map) column_formatting.get(ima);
			String column_name = (String) rfc.get("RESULT_COLUMN_NAME");
			int column_seq = toInt((String) rfc.get("COLUMN_SEQUENCE"));
			int data_type = toInt((String) rfc.get("COLUMN_TYPE"));
			// Column names become sequence numbers first, because the valueof( rules below match
			// on the sequence number. With AMT at sequence 3 and a non-date type, valueof(AMT)
			// ends as read(3).
			condn = AroundData.substituteAllEntries(condn, "(" + column_name + ")", "(" + column_seq + ")", false);
			// These keyword rules sit inside the column loop, so with an empty column_formatting
			// they never run and the condition keeps its raw keywords.
			condn = AroundData.substituteAllEntries(condn, "sysdate", "getSysDateMillis()", false);
			condn = AroundData.substituteAllEntries(condn, "daysconstant(", "daysMillis(", false);
			condn = AroundData.substituteAllEntries(condn, "monthsconstant(", "monthsMillis(", false);
			condn = AroundData.substituteAllEntries(condn, "yearsconstant(", "yearsMillis(", false);
			// column type 2 is a date column
			if (2 == data_type)
				condn = AroundData.substituteAllEntries(
					condn,
					"valueof(" + column_seq + ")",
					"getDateFieldMillis(" + column_seq + ")",
					false);
			else
				condn = AroundData.substituteAllEntries(
					condn,
					"valueof(" + column_seq + ")",
					"read(" + column_seq + ")",
					false);
		}

		// The operator rules run after the column loop and in this order. AND is replaced first,
		// so ANDNOT reaches the NOT rule as &&NOT and ends as &&!.
		condn = AroundData.substituteAllEntries(condn, "AND", "&&", false);
		condn = AroundData.substituteAllEntries(condn, "OR", "||", false);
		condn = AroundData.substituteAllEntries(condn, "ANDNOT", "&& !", false);
		condn = AroundData.substituteAllEntries(condn, "ORNOT)", "|| !", false);
		condn = AroundData.substituteAllEntries(condn, "NOT", "!", false);
		condn = AroundData.substituteAllEntries(condn, "is null", "==\"\"", false);

		return condn;
	}// translate


	/** Method parseNgetFormActions
	 * parses the Action array list and builds the action for the given target.
	 */
	static HashMap parseNgetFormActions(List actions, int action_target, String execute, List column_formatting) {
		List if_submit_action = new ArrayList ();
		List else_submit_action = new ArrayList ();
		List if_action = new ArrayList ();
		List else_action = new ArrayList ();

		for (int ima = 0; ima < actions.size(); ima++) {
			HashMap action_text_hash = (HashMap) actions.get(ima);
			String action_text = (String) action_text_hash.get("pushform_action_text");
			String action_type = (String) action_text_hash.get("pushform_action_type");

			// Commas separate actions, so no single action, stop_submission messages included, can
			// hold a comma.
			StringTokenizer tok = new StringTokenizer(action_text, ",");
			while (tok.countTokens() > 0)
				try {
					String individual_action = tok.nextToken();
					// Only these three commands count as submit actions; any other token becomes a
					// display action.
					if (individual_action.indexOf("mark_required(") != -1 || individual_action.indexOf("not_required(") != -1 || individual_action.indexOf("stop_submission(") != -1) {
						// Any action_type other than "IF", null included, goes to the else lists.
						if ("IF".equals(action_type))
							if_submit_action.add(individual_action);
						else
							else_submit_action.add(individual_action);
					} else {
						if ("IF".equals(action_type))
							if_action.add(individual_action);
						else
							else_action.add(individual_action);
					}
				} catch (Exception e) {
					break;
				}
		}

		// All four strings are built on every call, but only the one chosen by action_target is
		// returned. A target outside 1-4 leaves only form_load_flag in the map.
		String if_submit_action_string = getCustomSubmitActions(if_submit_action, column_formatting);
		String else_submit_action_string = getCustomSubmitActions(else_submit_action, column_formatting);
		String if_action_string = getCustomActions(if_action, column_formatting);
		String else_action_string = getCustomActions(else_action, column_formatting);

		Logger.info("Capturepoint", "if_submit_action_string:"+if_submit_action_string, null);
		Logger.info("Capturepoint", "else_submit_action_string:"+else_submit_action_string, null);
		Logger.info("Capturepoint", "if_action_string:"+if_action_string, null);
		Logger.info("Capturepoint", "else_action_string:"+else_action_string, null);

		HashMap form_action = new HashMap ();
		form_action.put("form_load_flag", ("Y".equals(execute) ? "true" : "false"));
		if (action_target == 1)
			form_action.put(".action", if_action_string);
		if (action_target == 2)
			form_action.put(".action", if_submit_action_string);
		if (action_target == 3)
			form_action.put(".action", else_action_string);
		if (action_target == 4)
			form_action.put(".action", else_submit_action_string);

		return form_action;
	}//parseNgetFormActions

	Map getLoginInfo() {
		Map login_info = new HashMap ();

		// Session credentials are used only when both the name and the password are non-blank.
		// Otherwise both come from the default properties, with "" when those are unset.
		if (getSession().getValue("doc_user_name") != null
			&& ((String) getSession().getValue("doc_user_name")).trim().length() > 0
			&& getSession().getValue("doc_user_password") != null
			&& ((String) getSession().getValue("doc_user_password")).trim().length() > 0) {
			login_info.put("doc_user_name", getSession().getValue("doc_user_name"));
			login_info.put("doc_user_password", getSession().getValue("doc_user_password"));
		} else {
			login_info.put("doc_user_name", getProperty("DCTM_DEFAULT_USER", ""));
			login_info.put("doc_user_password", getProperty("DCTM_DEFAULT_PASSWORD", ""));
		}

		return login_info;
	}// getLoginInfo


	/**
	 * Method getCustomSubmitActions. get Finall Javascript submit action from
	 * list of teh code store for one If condition.
	 * @param submitactionlist
	 * @param column_formatting
	 * @return string containing javascript to be executed on submit.
	 */
	static String getCustomSubmitActions(List submitactionlist, List column_formatting) {
		String submit_action_string = "";
		for (int ima = 0; ima < submitactionlist.size(); ima++) {
			String action_string = (String) submitactionlist.get(ima);
			if (action_string.indexOf("mark_required(") != -1) {
				action_string = AroundData.substituteAllEntries(action_string, "mark_required", "setCustomRequiredFlag(", false);
				action_string = new StringBuffer(action_string).append(";").toString();
			} else if (action_string.indexOf("not_required(") != -1) {
				action_string = AroundData.substituteAllEntries(action_string, "not_required", "unsetCustomRequiredFlag(", false);
				action_string = new StringBuffer(action_string).append(";").toString();
			} else if (action_string.indexOf("stop_submission(") != -1) {
			// These replacements run before the column loop below. That loop turns (AMT) into
			// (3)+" and so closes the string that "+read( opened.
			action_string = AroundData.substituteAllEntries(action_string, "valueof(", "\"+read(", false);
			action_string = AroundData.substituteAllEntries(action_string, "labelof(", "\"+getname(", false);
			action_string = AroundData.substituteAllEntries(action_string, "stop_submission(", "alert(\"", false);
			for (int jka = 0; jka < column_formatting.size(); jka++) {
				Map rfc = (Map) column_formatting.get(jka);
				String column_name = (String) rfc.get("RESULT_COLUMN_NAME");
				int column_seq = toInt((String) rfc.get("COLUMN_SEQUENCE"));
				action_string = AroundData.substituteAllEntries(action_string, "(" + column_name + ")", "(" + column_seq + ")+\"", false);
			}

			StringBuffer actionbuf = new StringBuffer(action_string);
			Logger.info("Capturepoint", "actionbuf:"+actionbuf, null);
			// Puts a closing quote just before the last character, so the token must end with its
			// own ')'. For example, with AMT at sequence 3, stop_submission(Amount valueof(AMT)
			// too big) becomes alert("Amount "+read(3)+" too big") here, and then gets
			// ;submit_flag=false; appended.
			actionbuf.insert(actionbuf.length() - 1,'"');
			Logger.info("Capturepoint", "actionbuf:"+actionbuf, null);
			action_string = actionbuf.toString();
			Logger.info("Capturepoint", "action:"+action_string, null);

			action_string = new StringBuffer(action_string).append(";submit_flag=false;").toString();
			} //else if command
			submit_action_string = new StringBuffer(submit_action_string).append(action_string).toString();
		} // for ima
		return submit_action_string;
	}// getCustomSubmitActions


	/**
	 * Method getCustomActions. generate final Javascript from list of the stored code segements.
	 * @param actionlist
	 * @param column_formatting
	 * @return String containing final javascript to be available for onload or onclick actions.
	 */
	static String getCustomActions(List actionlist, List column_formatting) {
		String action_string = "";
		for (int ima = 0; ima < actionlist.size(); ima++) {
			String part_action_string = (String) actionlist.get(ima);
			for (int jka = 0; jka < column_formatting.size(); jka++) {
				Map rfc = (Map) column_formatting.get(jka);
				String column_name = (String) rfc.get("RESULT_COLUMN_NAME");
				int column_seq = toInt((String) rfc.get("COLUMN_SEQUENCE"));
				part_action_string = AroundData.substituteAllEntries(part_action_string, "(" + column_name + ")", "(" + column_seq + ")", false);
			}
			// Column names are already sequence numbers at this point; for example,
			// hide_field(AMT) with AMT at 3 becomes hideRow(3);.
			part_action_string = AroundData.substituteAllEntries(part_action_string, "disable(", "disableRow(", false);
			part_action_string = AroundData.substituteAllEntries(part_action_string, "enable(", "enableRow(", false);
			part_action_string = AroundData.substituteAllEntries(part_action_string, "hide_field(", "hideRow(", false);
			part_action_string = AroundData.substituteAllEntries(part_action_string, "show_field(", "showRow(", false);
			part_action_string = new StringBuffer(part_action_string).append(";").toString();
			action_string = new StringBuffer(action_string).append(part_action_string).toString();
		}
		return action_string;
	}// getCustomActions

	/**
	 * Method getFieldChangeSeqs.
	 * Finds out for all the fields if they are mention in the condition
	 * and prepares an array of code that will get executed when value of
	 * of that field gets changed
	 * @param condition to be checked for matching
	 * @param field_change_condition containig current javascript for getting executed
	 * in case of any field change
	 * @param formatlength legnth of formating data
	 * @return Updated field_change_condition with new javascript for getting executed
	 * in case of any change in value of fields mentioned in the condition.
	 */
	static String getFieldChangeSeqs(String condition, String field_change_condition, int formatlength) {
		// Checks sequences 0 through formatlength-2 only. Matches are OR-ed onto the text carried
		// in from earlier rules, so a field used by two rules appears twice. With (1) and (3) in
		// the condition, the result is i==1 || i==3.
		for (int na = 0; na < formatlength - 1; na++)
			if (condition.indexOf(new StringBuffer("(").append(na).append(")").toString())!=-1)
				if ("".equals(field_change_condition))
					field_change_condition = new StringBuffer("i==").append(na).toString();
				else
					field_change_condition = new StringBuffer(field_change_condition).append(" || i==").append(na).toString();
				// Runs after the loop ends; the loop body is only the nested if.
				return field_change_condition;
			} //getFieldChangeSeqs

	String getSubmitPage() {
		return null;
	}
	String getCancelPage() {
		return null;
	}

	String  getExpiredPage(){
		return "Lookatme";
	}
	public String getReferingPage() {
		String bare = getStringParameterValue("bare","Infocenterview", 0);

		if (isRequestFromZapletEmail()) {
			// A missing id or proc is -1 here and is still formatted into the pattern as {0} and
			// {1}.
			long infolet_id = getLongParameterValue("id", -1L, 0);
			long email_id = getLongParameterValue("proc", -1L, 0);

			String path = getProperty("ZAPLET_FORM_URI_PATTERN", "");
			path = MessageFormat.format(path, new Object[] { Long.valueOf(infolet_id), Long.valueOf(email_id) });
			// The leading '/' is dropped because the path is appended to getDirectory().
			if (path != null && path.indexOf('/') == 0)
				path = path.substring(1); //strip the leading /
			bare = new StringBuffer().append(this.getDirectory()).append(path).toString();
		} else if (bare == null || bare.length() == 0)
			bare = "Infocenterview?inflg=def&";

		return bare;
	}


	HashMap validateFormData() {
		return null;
	}

	//Get the template for the form.
	String getTemplateName() {
		Properties props = Controller.getThis().getPrivateProperties();
		String custom_tmplt_root = "";
		String fileseparator = "\\"; // for windows

		if ("yes".equals(getStringParameterValue("x_info")))
			formTemplate = "push_inputform_info_template.htm";
		// Checked after x_info, so x_debug wins when both are "yes".
		if ("yes".equals(getStringParameterValue("x_debug"))) {
			Logger.debug("Capturepoint", "PF in debug Mode. PF Debug Template Used.", null);
			formTemplate = "push_infolet_debug_info_template.htm";
		}

		custom_tmplt_root = props.getProperty("CUSTOM_TEMPLATEROOT");
		// check for null or empty value
		if (custom_tmplt_root == null || "".equals(custom_tmplt_root)) {
			// An unset root becomes "/" after the separator check below.
			custom_tmplt_root = "";
			Logger.debug("Capturepoint", "Property CUSTOM_TEMPLATE_ROOT is not set.", null);
		}
		// insure that there is a directory separator at
		// the end of the root string
		if (!custom_tmplt_root.endsWith("\\") && !custom_tmplt_root.endsWith("/"))
			custom_tmplt_root = new StringBuffer(custom_tmplt_root).append("/").toString();

		String root = props.getProperty("TEMPLATEROOT");
		// check for null or empty value
		if (root == null || "".equals(root)) {
			root = "";
			Logger.debug("Capturepoint", "Property TEMPLATE_ROOT is not set.", null);
		}
		// insure that there is a directory separator at
		// the end of the root string
		if (!root.endsWith("\\") && !root.endsWith("/"))
			root = new StringBuffer(root).append("/").toString();

		// Searched in this order: custom infolet folder, standard infolet folder, then the
		// template root itself.
		String[] templatePath = new String[] { custom_tmplt_root + "infolet/", root + "infolet/", root };
		String loc = "";
		for (int ima = 0; ima < templatePath.length; ima++) {
		    loc = new StringBuffer(templatePath[ima]).append(formTemplate).toString();
		    // Backslashes are turned into '/' before the resource lookup.
		    if (loc.indexOf(fileseparator) != -1)
		        loc = loc.replace(fileseparator.charAt(0), '/');

		    try {
		    	if (Controller.getResource(0, loc) == null)
					continue;
		        // The same relative name is returned whichever of the three paths matched.
		        return new StringBuffer("infolet//").append(formTemplate).toString();
		    } catch (Exception ie) {
		    }
		}

		Logger.error("Capturepoint", "Template "+formTemplate+" not found at CUSTOM_TEMPLATE_ROOT or TEMPLATE_ROOT.", null);
		return "push_infolet_error_template.htm";
	}

	public int getLoadWeight() {
		return 25;
	}

	public Object getOverloadRedirect() {
		return "/Serveroverloadpage";
	}

	// rethrows any throwable, checked ones included, without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
