/*
 * Builds and processes the edit screen for an OS executable metric's details. producePageData
 * reads the enterprise and user from the HTTP session and turns the configured agent names into
 * popup choices. It declares the screen's fields and hands them to a ScreenHelper that fills the
 * session map, with the fill result deciding which template getTemplateName returns.
 * validateFormData works through the helper in sh, which the shown code assigns only in
 * producePageData, so that method must run first on the same instance.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.ObjectInter;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.util.ConfigHelper;
import com.fendatix.systemi.constant.Name;

import java.util.HashMap;

public class Editosexecdetails extends Editinfoletdetails {
  public Editosexecdetails() {
    setUseWrapper(true);
  }

  // produce page data
  HashMap producePageData() {
    SessionHelper session = getSessionData();

    eid = (Integer) getSession().getValue("enterpriseid");
    ename = (String) getSession().getValue("enterprisename");
    uid = (Integer) getSession().getValue("userid");

    ConfigHelper config = new ConfigHelper();
    // Agent names come from the configuration, looked up through the controller of the servlet,
    // which must be a Dispatcher for the cast to succeed.
    String[] agents = config.getAgentNames(((Dispatcher) servlet).getController());

    // Each agent is used as both the shown label and the submitted value, so agents {"a1","a2"}
    // become {{"a1","a1"},{"a2","a2"}}.
    String[][] agent_array = new String[agents.length][2];
    for (int i = 0; i < agents.length; ++i) {
      agent_array[i][0] = agents[i];
      agent_array[i][1] = agents[i];
    }

    String param_string = getParamQuery(getStringParameterValue("x_metric_id"));

    // The second argument is a column name, or for _LIT_ fields the literal value itself, such as
    // "2" for x_page. The concatenation "" + ename yields "null" when the session holds no
    // enterprise name.
    ObjectInter s[] = {

        new Textfld("x_method_xml", "xml", "_REQ__XML_"),

        new Textfld("x_directory_xml", "xml", "_NRQ__XML_"),
        // environment string
        new Hiddenv("x_environment_xml", "xml", "_COL__XML__2DA_"),

        new Poplist("x_agent_name_xml", "xml", agent_array, "_XML_"),
        new Poplist("x_resulttype_xml", "xml", RESULT_TYPE_ARRAY,
            "_XML_"),

        // final xml string
        new Hiddenx("x_xml"),
        new HiddenA("x_param_string", param_string, PARAM_PROC_NAME,
            PARAM_PROC_ARRAY),

        new Poplist("x_mode", "metric_run_mode", MODE_QUERY),
        new Hiddenv("x_param_flag", "parameter_flag", "_COL_"),
        new Textfld("x_comments", "comments", "_NRQ_"),
        new Hiddenv("x_incremental", "incremental_flag", "_COL_"),
        new Hiddenv("x_metric_type", "metric_type", "_COL_"),
        new Poplist("x_interval_flag", "ARCHIVE_PERIOD_INTERVAL_TYPE",
            INTERVAL_FLAG_QUERY),
        new Radiobn("x_archive", "archive_flag"),
        new Textfld("x_arch_interval", "ARCHIVE_PERIOD_INTERVAL",
            "_REQ__POS_"),
        new Hiddenv("x_description", "description", "_COL_"),
        new Hiddenv("x_output_type", "output_id", "_COL_"),
        new Datefld("x_start_date", "start_date", "_NRQ_"),
        new Datefld("x_end_date", "end_date", "_NRQ_"),
        new Hiddenv("x_category", "metric_category", "_COL_"),

        new Hiddenv("x_page", "2", "_LIT_"),

        new Hiddenv("x_metric_id", "metric_id", "_COL_"),
        new Hiddenv("x_metric_name", "metric_name", "_COL_"),
        new Hiddenv("x_ready_flag", "metric_ready_flag", "_COL_"),
        new Hiddenv("x_enterprise_name", "" + ename, "_LIT_"),
        new Hiddenv("x_validate_flag", "metric_validated_flag",
            "_COL_"),
        new Hiddenv("x_created_by", "" + uid, "_LIT_"),
        new Hiddenv("x_updated_by", "" + uid, "_LIT_")

    };

    // The helper receives the field array, the inherited tag and procedure settings, the button
    // markup below and the "_EDT_" mode.
    sh = new ScreenHelper(s, TAGS, PROC_NAME, PROC_ARRAY, FLAG_BASED_BUTTONS,
        "_EDT_");

    // fill the screen
    succeeded = true;
    // The value fill returns overwrites the true set just before it, and getTemplateName chooses
    // the not-found template when it is false.
    succeeded = sh.fill(req, session, this);

    sh.setEvent("x_metric_id");
    // The column procedure is registered only after the fill, with the metric id taken from the
    // x_metric_id field set as the event.
    sh.setColumnVar(COLUMN_PROC_ARRAY, COLUMN_PROC_NAME);
    sh.SPECIAL_METRIC_SCREEN_FLAG = true;

    initial_display(session);

    // return
    return session;
  }

  // validate data
  HashMap validateFormData() {
    // get session data reference
    SessionHelper session = getSessionData();

    // validate data
    boolean success = sh.validate(req, session, this);
    // On failed validation, putback restores the submitted values into the session map, so the
    // same form is shown again with the user's input.
    if (!success) {
      // put back
      sh.putback(req, session);
      return session;
    }

    // write data
    sh.setType(4);
    success = sh.write(req, session, this);
    // A failed write also puts the input back and returns the map instead of null.
    if (!success) {
      // put back
      sh.putback(req, session);
      return session;
    }

    // return
    return null;
  }

  String getTemplateName() {
    if (succeeded) {
      return "metricmgr_edit_osexec_details_template.htm";
    }
    return "metricmgr_metric_not_found_template.htm";
  }

  void initial_display(HashMap session) {
    session.put("MTR_MNG", "_on");

    // pass along the official name for the screen, and help page
    session.put("x_metric_name", getStringParameterValue("x_metric_name"));

    session.put("helppage", "Editing_OS_Executable_Metric_Details.htm");
    // The enterprise name is read from the session again here, under a key prefixed with a colon.
    session.put(":x_enterprise_name", (String) getSession().getValue(
        "enterprisename"));

  }

  /**
   * Each row names a procedure parameter, its SQL type and its direction for
   * si_metric_sv.create_col_from_params.
   */
  private String[][] COLUMN_PROC_ARRAY = { { "x_metric_id", "INTEGER", "IN" },
      { "x_error_code", "INTEGER", "INOUT" },
      { "x_error_message", "VARCHAR", "INOUT" } };

  private String COLUMN_PROC_NAME = "si_metric_sv.create_col_from_params";

  /**
   * The first element is the lookup query, and the next two name the columns it selects for the
   * label and the value.
   */
  private String[] INTERVAL_FLAG_QUERY = {
      "select distinct meaning,lookup_code from si_lookups"
          + " where lookup_type = 'ARCHIVE_DISP_IN_TYPE'", "meaning",
      "lookup_code" };

  private String[] APP_QUERY = {
      "select application_name,application_id, database_type from"
          + " si_ent_applications_active_v where enterprise_id=", "application_name",
      "application_id" };

  private String[][] RESULT_TYPE_ARRAY = { { "PAIR", "PAIR" },
      { "MS_XML", "MS_XML" }, { "LINE", "LINE" }, { "RAW", "RAW" },
      { "CSV", "CSV" } };

  /**
   * Pairs of screen key and value: button names, inline event handlers and offset numbers.
   */
  private String[][] FLAG_BASED_BUTTONS = {

      { ".expression_button", Name.EXPRESSION_BUTTON },
      { ".validate_button", Name.VALIDATE_BUTTON },

      { ".exp_box_fn", "onFocus=\"this.blur()\"" },
      { ".key_press_IEX", "onKeyDown=\"javascript:setpending()\"" },
      { ".on_focus_NNV", "onFocus=\"javascript:setpending()\"" },

      { "left1IEX", "10" }, { "left2IEX", "-90" }, { "left3IEX", "-190" },

      { "top1IEX", "0" }, { "top2IEX", "0" }, { "top3IEX", "0" },

      { "left1NNV", "0" }, { "left2NNV", "0" }, { "left3NNV", "0" },

      { "top1NNV", "30" }, { "top2NNV", "15" }, { "top3NNV", "0" }

  };

  private static final String CLASS_ID = "Editosexecdetails";

  private boolean succeeded = true;

  
}
