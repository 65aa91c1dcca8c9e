package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.interfaces.DocRepository;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.RepositoryManager;
import com.fendatix.util.HttpUtils;
import com.fendatix.workflow.ui.FormUtil;
import java.io.IOException;
import java.security.AccessControlException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.PropertyResourceBundle;

import javax.servlet.http.HttpSession;

/**
 * Drives the rendering of a Form. The method producePageData() performs the bulk of the rendering:
 * multi row processing, data distribution, row sequences, date handling, etc.
 */
public class Capturepoint extends BaseFormProcessor {

  /** How many multirow rows (hidden unit pages) to display per screen. */
  protected int multiRowsPerPage;

  /** Sort column for the multirow data; may be overridden by the form's MULTIROW_SORT_COLUMN property. */
  protected String N_MULTIROW_SORT_COLUMN = "instance_rec_num";

  /** Private property key of the template root. */
  private String TEMPL_ROOT = "TEMPLATEROOT";

  /** Error template name. */
  protected String ERROR_TEMPLATE = "push_infolet_error_template.htm";

  /** Template name. */
  protected String formTemplate;

  /** Rendering mode of the form template. */
  protected int template_mode = 100;

  /** Storage component. */
  protected DocRepository docRepository;

  static protected String multiSelectLovDelimiter;

  // TODO Split and modularize

  /**
   * Builds the page data of a form. Columns flagged as multirow are processed row by row.
   *
   * @return the datasource/hashmap holding everything processed from the query results
   */
  HashMap producePageData() {

    HashMap result = new HashMap();

    Properties privateProperties = ((Dispatcher) servlet).getController().getPrivateProperties();
    String htmlEncodeFields = privateProperties.getProperty("PF_HTML_ENCODE_FIELDS");
    if (htmlEncodeFields != null && "no".equals(htmlEncodeFields)) {
      TEMPL_ROOT = "CUSTOM_TEMPLATEROOT";
    }

    Connection conn = null;
    PropertyResourceBundle infoProperties = null;
    result.clear();

    int flag = getIntParameterValue("flag", -1, 0); // Specifies page source

    long ownerInstanceId = getLongParameterValue("inst", -1, 0);
    // The process instance id
    long processInstanceId = getLongParameterValue("proc", -1, 0);

    // What is the infolet id passed in.
    long id = getLongParameterValue("id", -1, 0);

    long usid = ((Integer) getSession().getAttribute("userid")).intValue();

    // Find out the Doc-repository ...
    docRepository = RepositoryManager.getDocRepository(id, processInstanceId, ownerInstanceId, null);

    // Would it need authentication ?

    boolean needAuthentication = RepositoryManager.authenticationNeeded(id, processInstanceId, ownerInstanceId, null);

    com.fendatix.log.Logger.debug("Capturepoint", "rep auth:" + needAuthentication, null);

    // Which template to use to display this infolet.
    formTemplate = getStringParameterValue("tmpl", ERROR_TEMPLATE, 0);

    setUseWrapper("yes".equals(getStringParameterValue("wrapper", "yes", 0)));

    result.put("refering_page", getReferingPage());

    boolean newProcess = (processInstanceId == -1);
    boolean savedInstance = false;

    int multirowFlag = 0;
    int any_multirow_columns_from_list_flag = 0;
    int any_multirow_columns_from_result_flag = 0;
    int guard_fake_multirow = 0;
    int mulitrow_column_count = 0;
    int real_multi_num_member_sequence = 0;

    /* TODO ........... Must take off after testing */
    boolean indirectly_triggered_zaplet = this.isRequestFromZapletEmail();
    result.put("x_zaplet", indirectly_triggered_zaplet ? "true" : "false");
    if (indirectly_triggered_zaplet) {
      setUseWrapper(false);
    }

    template_mode = 100;

    com.fendatix.log.Logger.debug("Capturepoint", "lookupVisitedInfo:" + lookupVisitedInfo("Infocenterview", 0, true), null);
    if (lookupVisitedInfo("Infocenterview", 0, true) != null) {
      result.put(".lastvisitedinfocen", lookupVisitedInfo("Infocenterview", 0, true).getUrl());
    } else {
      result.put(".lastvisitedinfocen", "Infocenterview?inflg=def");
    }

    try {
      /* -------- get Connection ---------- */
      conn = getDefaultConnection("Capturepoint", false);

      infoProperties = null;

      try {
        String sql = "SELECT A.METRIC_NAME, A.DESCRIPTION, A.form_name, A.template_name, "
        + "A.HELP_FILE, A.ENTERPRISE_ID, A.data_setup_form, A.template_type,  B.METRIC_NAME, B.electronic_signature_required, "

        + " B.allow_concurrent_update_flag,  A.allow_save_option ";

        sql = sql + " FROM si_metrics A, si_metrics_t B" + " WHERE A.METRIC_TYPE = 10 AND" + " A.METRIC_ID =" + id + " AND A.ENTERPRISE_ID="
        + getSession().getValue("enterpriseid").toString() + " AND A.METRIC_ID = B.METRIC_ID ";

        com.fendatix.log.Logger.info("Capturepoint", "DB Access to get metric details:" + sql, null);

        SQLHelper.executeQuery(conn, sql, new ResultHandler() {
          public void handle(ResultSet resultset) throws SQLException {

            while (resultset.next()) {
              result.put("#!name", resultset.getString(3));
              result.put("INFO_NAME", resultset.getString(1));
              result.put("INFO_NAME_En_US", resultset.getString(9));

              if (resultset.getString(3) != null) {
                result.put(".#!name", HttpUtils.urlEncode(resultset.getString(3)));
              }

              result.put("description", resultset.getString(2));
              // In the case of dbtemplate being specified
              result.put("db_template", resultset.getString(4));
              result.put("helppage", resultset.getString(5));
              result.put("enterprise_id", resultset.getString(6));
              result.put("data_setup_form", resultset.getString(7));

              result.put("template_type", resultset.getString(8));

              result.put("electronic_signature_required", resultset.getString(10)); // ESig flag
              result.put("allow_concurrent_update_flag", resultset.getString(11)); // 'Y'/'N'
              result.put("allow_save_option", resultset.getString(12)); // 'Y'/'N'

              if (resultset.getString(5) == null || "".equals(resultset.getString(5))) {
                if (flag == 1) {
                  result.put("helppage", "Using_the_InfoCenter_to_Manage_Events.htm#InputForms");
                }
                if (flag == 2) {
                  result.put("helppage", "Using_the_InfoCenter_to_Manage_Events.htm#AssignedEvents");
                }
                if (flag == 3) {
                  result.put("helppage", "Using_the_InfoCenter_to_Manage_Events.htm#AssignedEvents");
                }
              }
              return;
            }
            throw new SQLException("1002:Infolet " + getStringParameterValue("id", "undefined", 0) + " can not be used or found.");
          }
        });

        String infoName = (String) result.get("INFO_NAME_En_US");
        boolean offlineGen = "yes".equalsIgnoreCase(getStringParameterValue("x_static_generate", "no", 0));
        boolean autoPublishData = "yes".equalsIgnoreCase(getStringParameterValue("x_offline_generate", "no", 0));
        if (autoPublishData) {
          template_mode = 400;
        } else {
          if (offlineGen) {
            template_mode = 300;
          } else {
            template_mode = "2".equals(result.get("template_type")) ? 100 : 200;
          }
        }

        boolean default_infolet = "Y".equalsIgnoreCase(((String) result.get("data_setup_form")));

        // Form specific properties, looked up per locale first

        if (infoName != null && !"".equals(infoName)) {

          String templRoot = privateProperties.getProperty("CUSTOM_TEMPLATEROOT");
          if (templRoot == null || "".equals(templRoot)) {
            templRoot = privateProperties.getProperty("TEMPLATEROOT");
          }

          try {

            if (userLocale != null) {
              try {
                infoProperties = (PropertyResourceBundle) getController().getResource(3, templRoot + "/" + "Resource/" + userLocale + "/" + infoName);
              } catch (Exception ex) {
                // Ignore exception
                infoProperties = null;
              }
            }

            if (infoProperties == null) {
              try {
                infoProperties = (PropertyResourceBundle) getController().getResource(3, templRoot + "/" + "Resource/" + infoName);
              } catch (Exception ex) {
                // Ignore exception
                infoProperties = null;
              }
            }

          } catch (Exception e) {
            infoProperties = null;
          }

        }
        /* Multirow and other resource overrides */
        String multirow_num_rows_per_page = getFormPropertyFromFile(infoProperties, "MULTIROW_NUMBER_OF_ROWS_PER_PAGE");

        if (multirow_num_rows_per_page == null) {
          multiRowsPerPage = 5;
        } else {
          multiRowsPerPage = toInt(multirow_num_rows_per_page);
        }

        String temp_multirow_sort_column = getFormPropertyFromFile(infoProperties, "MULTIROW_SORT_COLUMN");
        if (temp_multirow_sort_column != null) {
          N_MULTIROW_SORT_COLUMN = temp_multirow_sort_column;
        } else {
          N_MULTIROW_SORT_COLUMN = "instance_rec_num";
        }

        HttpSession session = getSession();
        final String userlogin = (session == null) ? null : (String) session.getValue("userlogin");

        result.put("status_event", "-1");

        sql = "SELECT  B.status, B.ASSIGNED_TO_USERNAME, B.ENTERPRISE_ID,   NVL(B.OFFLINE_STATUS, 'N'), B.ORIGINAL_USER_ID" +

        " FROM si_ems_event_assignments_v B" + " WHERE B.PROCESS_INSTANCE_ID=" + processInstanceId + " AND B.INFOLET_ID=" + id;

        com.fendatix.log.Logger.info("Capturepoint", "DB Access to get assignment details:" + sql, null);

        SQLHelper.executeQuery(conn, sql, new ResultHandler() {
          public void handle(ResultSet rs) throws SQLException {
            while (rs.next()) {
              result.put("status_event", rs.getString(1));
              long originalUserId = rs.getLong("ORIGINAL_USER_ID");
              if (rs.wasNull()) {
                originalUserId = 0L;
              }
              result.put("original_user_id", String.valueOf(originalUserId));

              if (userlogin.equals(rs.getString(2))) {

                result.put("assigned_flag", "yes");
                if ("Y".equals(rs.getString(4))) {
                  result.put("offline_flag", "yes");
                }
              }
            }
          }
        });

        long ownerInfolet_id = getLongParameterValue("infoletId", -1, 0);

        if (ownerInfolet_id == -1 || ownerInfolet_id == 0) {

        } else {
          sql = "SELECT  B.status, B.ASSIGNED_TO_USERNAME, B.ENTERPRISE_ID  " + " FROM si_ems_event_assignments_v B" + " WHERE B.PROCESS_INSTANCE_ID=" + processInstanceId
          + " AND B.INFOLET_ID=" + ownerInfolet_id;

          com.fendatix.log.Logger.info("Capturepoint", "DB  Access to get main assignment details:" + sql, null);

          SQLHelper.executeQuery(conn, sql, new ResultHandler() {
            public void handle(ResultSet rs) throws SQLException {
              while (rs.next()) {
                if (userlogin.equals(rs.getString(2))) {
                  result.put("assigned_flag", "yes");
                }
              }
            }
          });
        }

        if (template_mode != 400) {
          if ("yes".equals(result.get("offline_flag"))) {
            com.fendatix.log.Logger.info("Capturepoint", "Event locked for offline use.", null);
            throw new AccessControlException(getResourceMsg("LOCKED_OFFLINE"));
          }
        }

        String enterpriseId;
        enterpriseId = (session == null) ? null : session.getValue("enterpriseid").toString();
        final String enterprise_id = (String) result.get("enterprise_id");

        Map roles = (session == null) ? null : ResponsibilitiesHelper.buildAllowance(session, this);
        boolean noManageAssignments = (roles != null) && (roles.get(ResponsibilitiesHelper.MANAGE_ASSIGNMENTS) == null);
        boolean assigned = "yes".equals(result.get("assigned_flag"));
        int zaplet_not_assigned = 0;
        boolean initial_failure = newProcess && !metric_group_check(conn, id + "", userlogin);
        boolean assigned_failure = !default_infolet && !newProcess && noManageAssignments && !assigned;
        boolean enterprise_failure = !enterpriseId.equals(enterprise_id);

        com.fendatix.log.Logger.debug("Capturepoint", "Initial_failure,assigned_filure,enterprise_failure=" + initial_failure + "," + assigned_failure + ","
        + enterprise_failure, null);
        if (initial_failure || assigned_failure) {
          if (indirectly_triggered_zaplet) {
            String no_access_url = new StringBuffer("Noaccess?").append("assetType").append("=").append("form").append('&').append(
            "assetName").append("=").append(result.get("#!name")).append('&').append("assetID").append("=").append(
            processInstanceId).toString();
            redirect(req, resp, no_access_url);
          }
          throw new AccessControlException(MessageFormat.format(getResource().getString("not_allowed"), userlogin));
        }

        if (indirectly_triggered_zaplet && !noManageAssignments && !assigned) {
          zaplet_not_assigned = 1;
        }

        if (!"yes".equals(getStringParameterValue("x_info"))) {
          int status_event = -1;
          try {
            status_event = Integer.parseInt((String) result.get("status_event"));
          } catch (Exception ex) {
          }

          int passed_in_status_event = getIntParameterValue("x_form_status", -1, 0);
          if (passed_in_status_event != -1) {
            status_event = passed_in_status_event;
          }

          if (1 == status_event) {
            savedInstance = true; // TODO Revisit for multirow forms
            com.fendatix.log.Logger.info("Capturepoint", "Loading a saved form.", null);

          }

          if (ERROR_TEMPLATE.equals(formTemplate)) {
            if (result.get("db_template") != null && !"".equals(result.get("db_template"))) {
              formTemplate = (String) result.get("db_template");
              if (template_mode == 200) {
                formTemplate = getStaticTemplateName(formTemplate);
              }
            } else {
              formTemplate = ERROR_TEMPLATE;
            }
          }

          if (ERROR_TEMPLATE.equals(formTemplate)) {
            String temp2 = privateProperties.getProperty("PUSH_INFOLET_TEMPLATE");
            if (temp2 != null && !"".equals(temp2)) {
              formTemplate = temp2;
            } else {
              formTemplate = ERROR_TEMPLATE;
            }
          }
          if (flag == 1) {
            InfocenterTabs info = new InfocenterTabs();
            int infid = getIntParameterValue("CP_par", -1, 0);
            int par = getIntParameterValue("CP_infocenid", -1, 0);
            info.init(infid, par, result, this);
            info.highlight(result, this);

            result.put(".event_manage_tags", event_params(false, false));
            result.put(".inf_tags", event_params(true, false));
            result.put(".form_inf_tags", event_params(true, true));
          }
          if (flag == 2) {
            result.put("EVT_MNG", "_on");
            result.put(".event_manage_tags", event_params(false, false));
          }
          if (flag == 3) {
            InfocenterTabs info = new InfocenterTabs();
            int infid = getIntParameterValue("CP_par", -1, 0);
            int par = getIntParameterValue("CP_infocenid", -1, 0);
            info.init(infid, par, result, this);
            info.highlight(result, this);

            result.put(".event_manage_tags", event_params(false, false));
            result.put(".inf_tags", event_params(true, false));
            result.put(".form_inf_tags", event_params(true, true));
          }

          if (flag == 4) {
            result.put("bare_referer", "Infocenterview");
          }

          result.put("#!id", id + "");
          result.put("#!originator", getSession().getValue("userid").toString());

          int j = 0;
          int instance_id_created = 0;
          int process_id_created = 0;
          if (ownerInstanceId <= 0) {
            ownerInstanceId = createId(conn, false);
            instance_id_created = 1;
          }
          if (processInstanceId <= 0) {
            processInstanceId = createId(conn, true);
            process_id_created = 1;
          }

          long init_process_instance = processInstanceId;
          String x_reference_id = id + "" + ownerInstanceId;

          result.put("x_reference_id", x_reference_id);

          // A freshly created instance id is not passed on as an existing instance
          long tempInitInstance = (instance_id_created != 0) ? -1 : ownerInstanceId;

          result.put("#!instance", ownerInstanceId + "");
          result.put("#!process", processInstanceId + "");
          result.put("x_instance_id", tempInitInstance + "");
          result.put("x_process_id", processInstanceId + "");
          result.put("form_infolet_id", id + "");
          result.put("form_intiator_infolet_id", "" + 0);

          put_in_submit(conn, result, processInstanceId, id, newProcess, default_infolet, (zaplet_not_assigned == 1));

          // Get the results of infolet query.
          HashMap queryResults = getQueryResults(conn, id + "", processInstanceId + "", status_event);

          long user_group_id = getUserGroupId(conn);
          //putting these for conditional attachment functionality
          queryResults.put("STORAGE_MANDATORY_HASHMAP", get_mandatory_hashmap(getSession(), conn));

          int[] dependencyList = getDependencyList(conn, id);
          sql = "SELECT COLUMN_TYPE,INPUT_METRIC_ID,NUMBER_OF_ROWS,EDITABLE,STORED_COLUMN_SEQ,ROW_SIZE,B.VALUE USER_COLUMN_NAME,RESULT_COLUMN_NAME,DISPLAY_COLUMN_SEQ,INPUT_TYPE,COLUMN_SEQUENCE,"
          + "INPUT_VALUE,FIELD_TYPE,REQUIRED_FLAG,VALIDATE_FLAG,COLUMN_TYPE,SELF_INHERITED,DEFAULT_INPUT_TYPE,DEFAULT_INPUT_VALUE,DEFAULT_METRIC_ID,DEFAULT_COLUMN_SEQ,"
          + "ORDERING_COLUMN_SEQUENCE, VISIBLE_ROW_SIZE, MULTIROW_FLAG, RICH_TEXT, SPELL_CHECK, "
          + "(select count(*) from SI_COLUMN_HIDDEN_USER_GROUPS where USER_GROUP_ID = " + user_group_id
          + " and metric_id=" + id
          + " and column_sequence=A.COLUMN_SEQUENCE) USER_GROUP_HIDDEN, "
          + "(select count(*) from SI_COLUMN_NONEDIT_USER_GROUPS where "
          + "USER_GROUP_ID = " + user_group_id + " and metric_id = " + id
          + " and column_sequence=A.COLUMN_SEQUENCE) USER_GROUP_EDITABLE, " + " DISPLAY_FORMAT, MULTI_SELECT_LOV_DELIMITER "
          + " FROM SI_METRIC_COLUMNS A, SI_LABELS B"
          // label from SI_LABELS based on the user's locale, English if it cannot be determined
          + " WHERE METRIC_ID =" + id
          + " AND B.PAGE_ID = A.METRIC_ID"
          + " AND B.LOCALE_ID = " + (userLocaleId == 0 ? 1009 : userLocaleId)
          + " AND B.PAGE_TYPE = 'PushInfolet'"
          + " AND A.RESULT_COLUMN_NAME = B.KEY"
          + " ORDER BY COLUMN_SEQUENCE";

          com.fendatix.log.Logger.info("Capturepoint", "DB Access for the big list of columns" + sql, null);

          List queryListCaps = getQueryListCaps(conn, sql, new String[22]);

          for (int j1 = 0; j1 < dependencyList.length; j1++) {

            if ("Y".equalsIgnoreCase((String) ((Map) queryListCaps.get(dependencyList[j1] - 1)).get("MULTIROW_FLAG"))) {
              mulitrow_column_count++;
            }
          }
          String temp_multi_sort_column = "instance_rec_num";
          if (!"instance_rec_num".equals(N_MULTIROW_SORT_COLUMN)) {
            temp_multi_sort_column = getMultirowDefaultSortColumn(queryResults, queryListCaps, dependencyList);
          }
          ArrayList PARAM_COLUMN = new ArrayList();
          result.put("PARAM_COLUMN", PARAM_COLUMN);
          ArrayList column_values = new ArrayList();
          result.put("column_values", column_values);
          ArrayList column_properties = new ArrayList();
          result.put("column_properties", column_properties);
          ArrayList skipped_column = new ArrayList();
          result.put("skipped_column", skipped_column);
          ArrayList multirow_JS = new ArrayList();
          result.put("multirow_javascript", multirow_JS);
          HashMap foo_multirow_result_rows = new HashMap();
          ArrayList multirow_sequence_columns = new ArrayList();
          ArrayList spell_check_list = new ArrayList();

          ArrayList date_column_loop = new ArrayList();

          com.fendatix.log.Logger.debug("Capturepoint", "COLUMN LIST:" + queryListCaps, null);
          
          for (int j1 = 0; j1 < dependencyList.length; j1++) {
            Map queryVec = (Map) queryListCaps.get(dependencyList[j1] - 1);

            /* Proceed column by column into the form creation
               * Linear progression of columns in the order of ordinal
               */

            long input_metric_id = parseL((String) queryVec.get("INPUT_METRIC_ID"));

            int number_of_rows = toInt((String) queryVec.get("NUMBER_OF_ROWS"));
            String editable_string = (String) queryVec.get("EDITABLE");
            int col_seq = toInt((String) queryVec.get("STORED_COLUMN_SEQ"));
            int row_size = toInt((String) queryVec.get("ROW_SIZE"));
            String column_name = (String) queryVec.get("USER_COLUMN_NAME");
            String result_column = (String) queryVec.get("RESULT_COLUMN_NAME");
            int display_col_seq = toInt((String) queryVec.get("DISPLAY_COLUMN_SEQ"));
            int input_type = toInt((String) queryVec.get("INPUT_TYPE"));
            int column_sequence = toInt((String) queryVec.get("COLUMN_SEQUENCE"));
            String input_value = (String) queryVec.get("INPUT_VALUE");
            int field_type = toInt((String) queryVec.get("FIELD_TYPE"));
            String required_flag = (String) queryVec.get("REQUIRED_FLAG");
            String validate_flag = (String) queryVec.get("VALIDATE_FLAG");
            int c_type = toInt((String) queryVec.get("COLUMN_TYPE"));
            String self_inherited = (String) queryVec.get("SELF_INHERITED");
            int default_input_type = toInt((String) queryVec.get("DEFAULT_INPUT_TYPE"));
            String default_input_value = (String) queryVec.get("DEFAULT_INPUT_VALUE");
            long default_metric_id = parseL((String) queryVec.get("DEFAULT_METRIC_ID"));
            int default_column_seq = toInt((String) queryVec.get("DEFAULT_COLUMN_SEQ"));

            int ordering_column_sequence = toInt((String) queryVec.get("ORDERING_COLUMN_SEQUENCE"));
            // Might be used for hidden and textbox , others may ignore it
            int visible_row_size = toInt((String) queryVec.get("VISIBLE_ROW_SIZE"));

            String multirow_flag = (String) queryVec.get("MULTIROW_FLAG");
            if (multirow_flag == null) {
              multirow_flag = "N";
            }

            String display_format = (String) queryVec.get("DISPLAY_FORMAT");
            String rich_text = (String) queryVec.get("RICH_TEXT");
            String spell_check = (String) queryVec.get("SPELL_CHECK");

            boolean multirow_flag_col = ("Y".equalsIgnoreCase(multirow_flag));
            multirowFlag = multirow_flag_col ? 1 : multirowFlag;
            int os_hidden_flag = (toInt((String) queryVec.get("USER_GROUP_HIDDEN")) == 0) ? 0 : 1;
            boolean dual = col_seq != display_col_seq;

            String shadow_param = self_inherited;

            if (2 == status_event) {
              shadow_param = "Y";
            }

            int new_c_type = c_type;
            long tempInput_metric_id = input_metric_id;
            int tempNumber_of_rows = number_of_rows;
            String tempEditable = editable_string;

            int pseudo_readonly = toInt((String) queryVec.get("USER_GROUP_EDITABLE"));
            tempEditable = (pseudo_readonly == 0) ? tempEditable : "N";

            int tempInput_type = input_type;
            int field_type_to_user = field_type;

            if (c_type == 2) {
              HashMap tempTemplate = new HashMap();
              tempTemplate.put("col_seq", "" + column_sequence);
              date_column_loop.add(tempTemplate);
            }
            String lovDelimiter = (String) queryVec.get("MULTI_SELECT_LOV_DELIMITER");
            if (lovDelimiter != null) {
              multiSelectLovDelimiter = lovDelimiter;
            }
            else
            {
              multiSelectLovDelimiter = ","; 
            }

            boolean needTimeStamp = !("no".equalsIgnoreCase(getResourceProperty(getFormPropertyFromFile(infoProperties, result_column), "TIMESTAMP")));

            if (os_hidden_flag == 0) // If user group not restricted
            {
              int upto_row_number = 1;
              int ir = (multirow_flag_col) ? 0 : 1; // row zero is the sample row of a multirow column
              
              for (/* null */; ir <= upto_row_number; ir++) {
                boolean unit_multi_first_row = (multirow_flag_col) && ir == 1;
                boolean unit_multi_sample_row = (multirow_flag_col) && ir == 0; // UI sample row
                
                if (unit_multi_first_row) {
                  real_multi_num_member_sequence++;
                } // for multirow primary rows
                
                if (unit_multi_sample_row == false) {
                  j++;
                }
                
                int corresponding_auxiliary_col_seq =  getAuxColSeq(dependencyList.length, mulitrow_column_count, ir,
                                                                    real_multi_num_member_sequence, column_sequence
                );
                
                int real_col_seq = column_sequence; 
                HashMap foo_multirow_result = null;
                
                if (multirow_flag_col && ir >= 1)
                {
                  if (multirow_sequence_columns.size() < ir) {
                    foo_multirow_result = new HashMap();
                    multirow_sequence_columns.add(foo_multirow_result);
                  } else {
                    foo_multirow_result = (HashMap) multirow_sequence_columns.get(ir - 1);
                  }
                  foo_multirow_result.put("row_sequence", "" + ir);
                  if (template_mode == 300) {
                    foo_multirow_result.put("row_sequence", "@row_sequence@");
                  }
                }
                
                String sort_column_used = "instance_rec_num";
                if (multirow_flag_col) {
                  sort_column_used = temp_multi_sort_column;  
                }
                
                queryResults.put("METRIC_RUN_FLAG" + corresponding_auxiliary_col_seq, "NO");

                String disco_support = "";
                
                if (multirow_flag_col && ir > 0) {
                  disco_support = " ROW " + (ir);
                } else {
                  if (unit_multi_sample_row) {
                    disco_support = " SAMPLE ROW ";
                  }
                }

                com.fendatix.log.Logger.info("Capturepoint", "STARTING PROCESSING FOR COLUMN SEQUENCE:" + real_col_seq + disco_support + "***************************", null);

                HashMap fieldType = new HashMap();
               
                // the mega col tags
                HashMap param_tags = new HashMap();
                PARAM_COLUMN.add(param_tags);

                String field_type_string = "text";

                if ("N".equalsIgnoreCase(tempEditable)) {
                  field_type_string = "view-only";
                } else if (tempNumber_of_rows > 1) {
                  field_type_string = "area";
                }
                
                if (new_c_type == 8)
                {
                  //If it is a document, $this flag is called document
                  if (field_type == 4) {
                    field_type_string = "document";
                  } else {
                    field_type_string = "attachment";
                  }
                }
                
                if (new_c_type == 10) {
                  field_type_string = "multiple-attachment";
                }

                List column_data = null;
                List lov_data = null; // two different vars corresponding to two different things

                HashMap temp_data_holder = new HashMap();
                int number_of_rows_db = row_size;

                if (number_of_rows_db <= 0) {
                  field_type_string = "hidden";
                }
                
                Object date_val_holder = null;

                int dependency_col_caressf = 0;
                boolean is_form_date = (c_type == 2) && "Y".equalsIgnoreCase(tempEditable) && ("hidden" != field_type_string);
                
                String inherited_stored_value = null;
                String matchvalue = null;

                if (processInstanceId != -1 && (("Y".equalsIgnoreCase(shadow_param)) || savedInstance)) {
                  com.fendatix.log.Logger.debug("Capturepoint", "inherited_stored_value block: ", null);

                  if (unit_multi_sample_row == false && dual && field_type_to_user != 3 && (c_type == 3 || c_type == 1) && field_type_to_user != 5) {
                    List full_list = getInheritedInfoletResult(queryResults, result_column, is_form_date);

                    if (full_list != null && full_list.size() > 0) {
                      if (!is_form_date) {
                        matchvalue = (String) full_list.get(ir - 1);
                        com.fendatix.log.Logger.debug("Capturepoint", "matchvalue: " + matchvalue, null);

                        if (matchvalue != null) {
                          inherited_stored_value = matchvalue;
                          com.fendatix.log.Logger.debug("Capturepoint", "inherited_stored_value: " + inherited_stored_value, null);
                          
                        }
                      }
                    }
                  } else if (dual && field_type_to_user != 3 && (c_type == 3 || c_type == 1) && field_type_to_user != 5) {
                    inherited_stored_value = "is NULL";
                  }
                }

                /* data_holder - List  - of independently built HashMaps comprising key value pairs  */
                
                if (tempInput_type == 1 || tempInput_type == 3) {
                  column_data = getColumnData(conn, tempInput_metric_id, col_seq + "", display_col_seq + "", tempInitInstance, processInstanceId, tempInput_type, id, corresponding_auxiliary_col_seq, real_col_seq, temp_data_holder, unit_multi_first_row, is_form_date, x_reference_id,
                      true, queryResults, "instance_rec_num", multirow_flag_col, ir, inherited_stored_value);
                  
                  String anotherparent = (String) temp_data_holder.get("flagh");
                  String flagdepcheck = (String) temp_data_holder.get("flagdependency");
                  dependency_col_caressf = (flagdepcheck != null && flagdepcheck.equals("DEPENDENCY")) ? 1 : 0;
                  
                } else if (tempInput_type == 2) {
                  column_data = getUserProfile(conn, input_value, is_form_date, corresponding_auxiliary_col_seq + "", true, x_reference_id);
                  
                } else if (tempInput_type == 4) {
                  column_data = getUserInformation(conn, input_value, is_form_date, corresponding_auxiliary_col_seq + "", true, x_reference_id);
                  
                } else if (tempInput_type == 5
                ) {
                  column_data = new ArrayList();
                  HashMap foo = new HashMap();
                  input_value = (input_value == null) ? "" : input_value;
                  foo.put("value", input_value);
                  foo.put("label", input_value);
                  foo.put("extra-", input_value);
                  column_data.add(foo);
                }
                if (template_mode == 400) {
                  dual = false; // Make text as READONLY
                  dependency_col_caressf = 0;
                }

                if (field_type_to_user == 2 && dependency_col_caressf != 0) {
                  
                  if (field_type_string != "area") {
                    field_type_string = "text";
                  }
                  
                } else if (field_type_to_user == 2 && dependency_col_caressf == 0) {
                  lov_data = column_data; //directly assigns to lov var to reflect it that way
                  column_data = null;
                  field_type_string = "lov";
                  if (result_column.endsWith("__mlc")) {
                    field_type_string = "mlov";
                  }

                } else if (field_type_to_user == 3 && "hidden" != field_type_string && "view-only" != field_type_string) {
                  field_type_string = "pick-list";
                  
                } 
                else if (column_data != null && column_data.size() > 1 && (field_type_to_user == 1) && dependency_col_caressf == 0) {
                  field_type_string = "lov";
                  lov_data = column_data;
                  if (result_column.endsWith("__mlc")) {
                    field_type_string = "mlov";
                  }
                }
                 else if (field_type_to_user == 5 && dependency_col_caressf != 0) {
                  
                  if (field_type_string != "area") {
                    field_type_string = "text"; 
                  }
                  
                } else if (field_type_to_user == 5 && dependency_col_caressf == 0) {
                  
                  lov_data = column_data;
                  column_data = null;
                  field_type_string = "mlov";
                }
                
                if (field_type_string == "text" && dual) {
                  field_type_string = "text-with-dual";
                  lov_data = column_data;
                }

                if (field_type_string == "area" && dual) {
                  field_type_string = "area-with-dual";
                  lov_data = column_data;
                }

                if (template_mode == 400) {
                  if (field_type_string == "area-with-dual") {
                    field_type_string = "area";
                  }
                  if (field_type_string == "text-with-dual" || field_type_string == "lov" || field_type_string == "mlov") {
                    field_type_string = "text";
                  }
                }

                if (field_type_string == "attachment") {
                  if ("Y".equalsIgnoreCase(tempEditable)) {
                    field_type_string = "attachment-edit-display";
                  } else {
                    field_type_string = "attachment-display";
                  }
                }
               if (is_form_date) {
                  field_type_string = "date-field";
                }

                int default_exists = 0;

                // categorically readonly column flag - just to deliver a newlined text
                if ("N".equals(tempEditable) && (field_type_string == "lov" || field_type_string == "mlov" || field_type_string == "pick-list")) {
                  field_type_string = "view-only";
                }

                getSession().putValue("FIELD_TYPE" + x_reference_id + "_OBJ" + corresponding_auxiliary_col_seq, field_type_string);
                getSession().putValue("MULTIROW_FLAG" + x_reference_id + "_OBJ" + corresponding_auxiliary_col_seq, multirow_flag);

                getSession().putValue("REAL_COLUMN_SEQUENCE" + x_reference_id + "_OBJ" + corresponding_auxiliary_col_seq, "" + real_col_seq);

                HashMap temp_result;

                temp_result = new HashMap();
                fieldType.put(field_type_string, temp_result);
                if (ir == 1) {
                  column_properties.add(temp_result);
                  column_values.add(fieldType);
                }

                putParaminTemplate(temp_result, param_tags, temp_data_holder, corresponding_auxiliary_col_seq, tempInput_metric_id, tempInitInstance, init_process_instance, col_seq, display_col_seq,
                                    tempInput_type, x_reference_id, field_type_string);


                String user_column = HttpUtils.htmlEncode(column_name);

                if ((2 == status_event && (2 != status_event || !default_infolet)) || !"Y".equals(required_flag) || !"Y".equalsIgnoreCase(tempEditable)) {
                  temp_result.put(".label", user_column);
                } else {
                  temp_result.put(".label", user_column + "<font color=\"red\">*</font>");
                }

                temp_result.put("label", HttpUtils.toJavaString(user_column));
                temp_result.put("field_type", field_type_string);
                temp_result.put("ordering_column_sequence", "" + ordering_column_sequence);
                temp_result.put("col_seq", "" + corresponding_auxiliary_col_seq);

                temp_result.put("source_id", "" + input_metric_id);
                temp_result.put("original_name", result_column);

                temp_result.put(".mlov_delimiter", multiSelectLovDelimiter);
                temp_result.put("field_type_as_num", "" + field_type);

                temp_result.put("display_format", (display_format != null) ? getDateDisplayFormat(display_format) : "");
                
                temp_result.put("rich_text", (rich_text != null) ? rich_text : "N");
                
                temp_result.put("spell_check", (spell_check != null) ? spell_check : "N");

                temp_result.put("multirow_flag", multirow_flag);
                
                if (field_type_to_user == 5)
                {
                  temp_result.put("readonly", new HashMap());
                }

                if (getSession() != null) {
                  temp_result.put("session_id", getSession().getId());
                }

                long user_asgn_id = FormUtil.findUserAssignmentId(conn, processInstanceId, id, usid);
                temp_result.put("user_asgn_id", String.valueOf(user_asgn_id));

                if ((2 == status_event && (2 != status_event || !default_infolet))) {
                  temp_result.put("req_flag", "N");
                } else {
                  temp_result.put("req_flag", "" + required_flag);
                }

                if (c_type == 3) {
                  temp_result.put("num_flag", "Y");
                }

                if (is_form_date == true) {
                  temp_result.put("date_flag", "Y");
                }

                if (dual) {
                  temp_result.put("duality", "Y");
                } else {
                  temp_result.put("duality", "N");
                }

                temp_result.put("validate_flag", "" + validate_flag);
                temp_result.put("maxlength", "" + number_of_rows_db);

                if (visible_row_size < 1) {
                  visible_row_size = number_of_rows_db;
                }

                temp_result.put("size", "" + visible_row_size);

                put_in_tool_tip(temp_result, infoProperties, result_column);

                if (field_type_string == "multiple-attachment")
                {
                  doforattach(temp_result);
                }

                if (unit_multi_first_row) {
                  temp_result.put("real_col_seq", real_col_seq + ""); // row_number
                  temp_result.put("multirow_internal_sequence", real_multi_num_member_sequence + ""); // multirow sequence number
                  multirow_JS.add(temp_result);
                  
                }
                
                String columnAudit = result_column;

                String aseq = "" + corresponding_auxiliary_col_seq;
                
                // field names of the multirow rows
                String field_name;
                if (multirow_flag_col && !unit_multi_first_row) {
                  if (unit_multi_sample_row) {
                    field_name = "_x__" + columnAudit;
                    aseq = "xcol_seq" + corresponding_auxiliary_col_seq + "x";
                    
                  } else {
                    field_name = "_" + (ir - 1) + "__" + columnAudit;
                  }
                } else {
                  field_name = result_column;
                }

                temp_result.put("name", field_name);

                if (rich_text != null && rich_text.equalsIgnoreCase("Y")) {
                  putRtfValue(temp_result, queryResults, result_column, ir);
                }

                if (spell_check != null && spell_check.equalsIgnoreCase("Y")) {
                  HashMap spell_holder = new HashMap();
                  spell_holder.put("result_column_name", result_column);
                  spell_holder.put("rich_text", rich_text);
                  spell_holder.put("spell_check", spell_check);
                  spell_holder.put("name", temp_result.get("name"));
                  spell_check_list.add(spell_holder);
                }

                // no default, inherited or URL values for the sample row
                if (!unit_multi_sample_row) {
                  applyAttachmentAuthentication(result, temp_result, needAuthentication);
                  if (default_input_type != 0 && (!multirow_flag_col || any_multirow_columns_from_result_flag == 0)) {
                    List tempdata = null;
                    if (default_input_type == 2) {
                      tempdata = getUserProfile(conn, default_input_value, is_form_date, corresponding_auxiliary_col_seq + "", false, x_reference_id);
                    } else if (default_input_type == 4) {
                      tempdata = getUserInformation(conn, default_input_value, is_form_date, corresponding_auxiliary_col_seq + "", false, x_reference_id);
                    } else if (default_input_type == 5
                    ) {
                      tempdata = new ArrayList();
                      HashMap foo = new HashMap();
                      default_input_value = (default_input_value == null) ? "" : default_input_value;
                      foo.put("value", default_input_value);
                      foo.put("label", default_input_value);
                      foo.put("extra-", default_input_value);
                      tempdata.add(foo);
                    } else if (default_input_type == 1) {
                      String tempoutput_column = getResultcolumn(conn, default_metric_id, default_column_seq);
                      boolean html_flag = false;
                      if (rich_text != null && rich_text.equalsIgnoreCase("Y"))
                      {
                        tempoutput_column = tempoutput_column + ", " + tempoutput_column + "_htm";
                        html_flag = true;
                      }
                      tempdata = getPushInfoletResult(conn, default_metric_id, -1, processInstanceId, tempoutput_column, is_form_date, sort_column_used, html_flag);
                    } else if (default_input_type == 3) {
                      HashMap fieldType2 = new HashMap();
                      tempdata = getColumnData(conn, default_metric_id, default_column_seq + "", default_column_seq + "", -1, processInstanceId, default_input_type, id, corresponding_auxiliary_col_seq, real_col_seq, fieldType2, unit_multi_first_row, is_form_date, x_reference_id,
                          false, queryResults, sort_column_used, multirow_flag_col, ir, null);
                    }

                    if (tempdata != null && tempdata.size() > 0) {
                      if (multirow_flag_col) {
                        any_multirow_columns_from_list_flag = 1;
                        upto_row_number = tempdata.size();
                      }

                      default_exists = 1;

                      if (!is_form_date) {
                        String storage_default = null;

                        if (default_input_type == 1) {
                          if (tempdata.get(ir - 1) instanceof HashMap) {
                            storage_default = (String) ((Map) tempdata.get(ir - 1)).get("value");
                            temp_result.put("value_htm", (String) ((Map) tempdata.get(ir - 1)).get("value_htm"));
                          } else {
                            storage_default = (String) tempdata.get(ir - 1);
                          }
                        } else {
                          storage_default = (String) ((Map) tempdata.get(ir - 1)).get("value");
                        }

                        putInStorage(ir, queryResults, column_sequence, multirow_flag_col, storage_default);

                        com.fendatix.log.Logger.debug("Capturepoint", "STORING: for" + corresponding_auxiliary_col_seq + " and values=" + storage_default, null);
                        if (field_type_string == "lov" || field_type_string == "mlov" || field_type_string == "text-with-dual" || field_type_string == "area-with-dual") {
                          column_data = put_match_lov(lov_data, storage_default, field_type_to_user);
                        } else {
                          column_data = put_match_value(column_data, storage_default, field_type_string, field_type_to_user, dual);
                        }

                        if (field_type_string == "attachment-display" || field_type_string == "attachment-edit-display")
                        {
                          put_in_attachment(conn, temp_result, default_metric_id, default_column_seq, ir, processInstanceId, multirow_flag_col, false);
                        }
                        if (field_type_string == "document")
                        {
                          put_in_document(conn, temp_result, default_metric_id, default_column_seq, processInstanceId, id, newProcess, false, user_asgn_id);
                        }

                        if (field_type_string == "multiple-attachment" || field_type_string == "multiple-attachment-non-edit") {
                          boolean changed = put_in_multiple_attachment(conn, temp_result, default_metric_id, default_column_seq, processInstanceId, column_data, false, user_asgn_id);
                          if (changed == false) {
                            doforattach(temp_result);
                          }
                          column_data = null;
                        }

                      } else {
                        column_data = put_match_date(column_data, (Date) tempdata.get(ir - 1));
                      }
                    }
                  }

                  if (processInstanceId != -1 && "Y".equalsIgnoreCase(shadow_param)) {
                    List tempdata = getInheritedInfoletResult(queryResults, result_column, is_form_date);
                    if (tempdata != null && tempdata.size() > 0) {
                      if (multirow_flag_col) {
                        any_multirow_columns_from_result_flag = 1;
                        upto_row_number = tempdata.size(); // TODO assert same size for all multi columns
                      }
                      
                      default_exists = 1;
                      
                      if (!is_form_date) {
                        String storage_default = (String) tempdata.get(ir - 1);
                        putInStorage(ir, queryResults, column_sequence, multirow_flag_col, storage_default);
                        
                        com.fendatix.log.Logger.debug("Capturepoint", "Inherited STORING: for" + corresponding_auxiliary_col_seq + " and values=" + storage_default, null);
                        
                        if (field_type_string == "lov" || field_type_string == "mlov" || field_type_string == "text-with-dual" || field_type_string == "area-with-dual") {
                          column_data = put_match_lov(lov_data, storage_default, field_type_to_user);
                        } else {
                          column_data = put_match_value(column_data, storage_default, field_type_string, field_type_to_user, dual);
                        }

                        if (field_type_string == "attachment-display" || field_type_string == "attachment-edit-display") {
                          put_in_attachment(conn, temp_result, id, column_sequence, ir, processInstanceId, multirow_flag_col, savedInstance);
                        }
                        if (field_type_string == "document") {
                          put_in_document(conn, temp_result, id, column_sequence, processInstanceId, id, newProcess, savedInstance, user_asgn_id);
                        }

                        if (field_type_string == "multiple-attachment" || field_type_string == "multiple-attachment-non-edit") {
                          boolean changed = put_in_multiple_attachment(conn, temp_result, id, column_sequence, processInstanceId, column_data, savedInstance, user_asgn_id);
                          if (changed == false) {
                            doforattach(temp_result);
                          }
                          column_data = null;
                        }

                      } else {
                        column_data = put_match_date(column_data, (Date) tempdata.get(ir - 1));
                      }
                    }
                  }

                  if (!multirow_flag_col && getUrlFlag(column_sequence) == true) {
                    List final_col_data = getUrlResult(column_sequence, is_form_date);
                    if (final_col_data != null && final_col_data.size() > 0) {
                      default_exists = 1;
                      if (!is_form_date) {
                        String current_value = (String) final_col_data.get(0);
                        putInStorage(ir, queryResults, column_sequence, multirow_flag_col, current_value);

                        com.fendatix.log.Logger.debug("Capturepoint", "URL value STORING: for" + column_sequence + " and values=" + current_value, null);

                        if (field_type_string == "lov" || field_type_string == "mlov" || field_type_string == "text-with-dual" || field_type_string == "area-with-dual") {
                          column_data = put_match_lov(lov_data, current_value, field_type_to_user);
                        } else {
                          column_data = put_match_value(column_data, current_value, field_type_string, field_type_to_user, true);
                        }

                        if (field_type_string == "attachment-display" || field_type_string == "attachment-edit-display") {
                          put_in_attachment(conn, temp_result, id, column_sequence, 1, processInstanceId, multirow_flag_col, false);
                        }
                        if (field_type_string == "document") {
                          put_in_document(conn, temp_result, id, column_sequence, processInstanceId, id, newProcess, false, user_asgn_id);
                        }

                        if (field_type_string == "multiple-attachment" || field_type_string == "multiple-attachment-non-edit") {
                          boolean changed = put_in_multiple_attachment(conn, temp_result, id, column_sequence, processInstanceId, column_data, false, user_asgn_id);
                          if (changed == false) {
                            doforattach(temp_result);
                          }
                          column_data = null;
                        }

                      } else {
                        column_data = put_match_date(column_data, (Date) final_col_data.get(0));
                      }
                    }
                  }
                }

                if (input_metric_id != 0 && default_exists == 0) {
                  if (field_type_string == "attachment-display" || field_type_string == "attachment-edit-display")
                  {
                    put_in_attachment(conn, temp_result, input_metric_id, col_seq, 1, processInstanceId, multirow_flag_col, false);
                  }
                  if (field_type_string == "multiple-attachment" || field_type_string == "multiple-attachment-non-edit")
                  {
                    boolean changed = put_in_multiple_attachment(conn, temp_result, input_metric_id, col_seq, processInstanceId, column_data, false, user_asgn_id);
                    if (changed == false) {
                      doforattach(temp_result);
                    }
                    column_data = null;
                  }
                }

                //Separately consider the case no value was seeded for this field.
                if (field_type_string == "document" && default_exists == 0) {
                  put_in_document(conn, temp_result, input_metric_id, col_seq, processInstanceId, id, newProcess, false, user_asgn_id);
                }

                if (field_type_string == "multiple-attachment" || field_type_string == "multiple-attachment-non-edit") {
                  temp_result.put("value", ((column_data != null) && (column_data.size() != 0)) ? (String) ((Map) column_data.get(0)).get("value") : null);
                } else if (field_type_string == "pick-list") {
                  if (field_type_string == "pick-list") {
                    column_data = addSelect(column_data, temp_result, queryResults, column_sequence, ir, multirow_flag_col, getResource().getString("select_one"));
                  }
                  temp_result.put("value", column_data);
                } else {
                  if ((column_data != null) && ((column_data.size() == 1) || (column_data.size() > 0) && (field_type_string == "view-only"))) {
                    if (field_type_string == "date-field") {
                      put_in_date(temp_result, (column_data == null) ? null : (Date) column_data.get(0), field_name, aseq, needTimeStamp, display_format);
                           
                      putInStorage(ir, queryResults, column_sequence, multirow_flag_col, dateString((column_data == null) ? null : (Date) column_data.get(0)));
                    } else {
                      String storage_default = (column_data == null) ? null : (String) ((Map) column_data.get(0)).get("value");

                      putInStorage(ir, queryResults, column_sequence, multirow_flag_col, storage_default);

                      com.fendatix.log.Logger.debug("Capturepoint", "STORING: for" + corresponding_auxiliary_col_seq + " and values=" + storage_default, null);

                      temp_result.put("value", storage_default);
                      if (field_type_string == "lov" || field_type_string == "mlov" || field_type_string == "text-with-dual" || field_type_string == "area-with-dual") {
                        if (dual) {
                          temp_result.put("value_lov", ((Map) column_data.get(0)).get("label"));
                        } else {
                          temp_result.put("value_lov", storage_default);
                        }
                      }

                      if (field_type_string == "view-only") {
                        
                        String grid_value = storage_default;
                        
                        if (dual) {
                          grid_value = (String) ((Map) column_data.get(0)).get("label");
                        }
                        
                        temp_result.put(".value_display", addLine(grid_value));
                        temp_result.put("value_display", addLine(grid_value));
                        Date temp_date = getDate(storage_default);

                        if (temp_date != null) {
                          //Date is shown in the user's time zone
                          temp_result.put("value", getStringInUserTimeZone(temp_date));
                          String formatted_date = dateView(temp_date, display_format);
                          temp_result.put(".value_display", formatted_date);
                          temp_result.put("value_display", formatted_date);
                        }
                      } else if (field_type_string == "hidden" && c_type == 2) {
                        Date temp_date = getDate(storage_default);
                        if (temp_date != null) {
                          //Date is shown in the user's time zone
                          temp_result.put("value", getStringInUserTimeZone(temp_date));
                        }
                      }
                    }
                  }
                }

                if ((column_data != null) && (column_data.size() != 0) && field_type_string == "date-field") {
                  put_in_date(temp_result, (column_data == null) ? null : (Date) column_data.get(0), field_name, aseq, needTimeStamp, display_format);
                }

                if (((column_data == null) || (column_data.size() == 0)) && field_type_string == "date-field") {
                  put_in_date(temp_result, null, field_name, aseq, needTimeStamp, display_format);
                }

                if (tempNumber_of_rows > 0) {
                  temp_result.put("rows", "" + tempNumber_of_rows);
                } else {
                  temp_result.put("rows", "3");
                }

                com.fendatix.log.Logger.info("Capturepoint", "FIELD_TYPE decided on: =" + field_type_string +" .and values=" + column_data + " size=" , null);

                if (unit_multi_sample_row) {
                  HashMap sample_row_fields = new HashMap();
                  sample_row_fields.putAll(temp_result);
                  HashMap sample_fieldType = new HashMap();
                  sample_fieldType.putAll(fieldType);
                  sample_row_fields.put("col_seq", "xcol_seq" + column_sequence + "x");
                  sample_row_fields.put("name", "_x__" + columnAudit);
                  sample_fieldType.put(field_type_string, sample_row_fields);
                  HashMap default_flag = (HashMap) sample_row_fields.get("default_flag");
                  if (default_flag != null) {
                    default_flag.put("col_seq", "xcol_seq" + column_sequence + "x");
                    sample_row_fields.put("default_flag", default_flag);
                  }
                  foo_multirow_result_rows.put("row_sequence", "xrow_seqx");
                  if (template_mode == 300) {
                    foo_multirow_result_rows.put("row_sequence", "@row_sequence@");
                  }
                  substitute_html_pattern(foo_multirow_result_rows, sample_fieldType, sample_row_fields, ordering_column_sequence, field_type_string);
                } else {
                  if (multirow_flag_col) {
                    substitute_html_pattern(foo_multirow_result, fieldType, temp_result, ordering_column_sequence, field_type_string);
                  } else {
                    substitute_html_pattern(result, fieldType, temp_result, ordering_column_sequence, field_type_string);
                  }
                }
              }
            } else {
            	HashMap skipped = new HashMap();
        		skipped.put("col_seq", "" + column_sequence);
        		skipped_column.add(skipped);
            }
          }

          result.put("number", "" + j);
          applyPositiveUniqueId(result);
          result.put(".sysdate", SQLHelper.getSysdate(conn));
          result.put("!template_name!", formTemplate);
          result.put("refering_page", getReferingPage());
          result.put("no_of_multirow_columns", "" + mulitrow_column_count);
          result.put("is_multirow_form", multirowFlag != 0 ? "true" : "false");
          result.put("multirow_input_available", (any_multirow_columns_from_list_flag == 0 && any_multirow_columns_from_result_flag == 0) ? "false" : "true");
          result.put("real_no_of_columns", "" + dependencyList.length);

          put_in_dependencies(result);
          put_in_signature(conn, result, id);
          if (template_mode != 400) {
            put_in_reports(conn, result, id);
          }
          put_in_custom_form_actions(conn, result, id, queryListCaps);

          if ("yes".equalsIgnoreCase(getStringParameterValue("submit_back", "no", 0))) {
            result.put(".normal_submit_page", "#!redirect-ok-old");
            result.put(".referer_submit_page", "#!redirect-ok");
            result.put("#!submit_back", "yes");
          } else {
            result.put(".normal_submit_page", "#!redirect-ok");
            result.put(".referer_submit_page", "#!redirect-ok-old");
          }
          
          result.put("no_logical_rows", "1");
          result.put("no_of_hidden_pages", "1");
          result.put("no_of_logical_rows_per_page", "" + multiRowsPerPage);

          if (multirowFlag != 0)
          {
            putInMultirowFields(result, multirow_sequence_columns, foo_multirow_result_rows);
          }
          
          result.put("spell_check_list", spell_check_list);
          result.put("date_col_loop", date_column_loop);
          substitute_js_and_common(result);
          
        } else {
          HashMap pageInfo = new HashMap();
          pageInfo.put("infoletid", "" + id);
          result.putAll(include("/Pushforminfo", pageInfo));
        }
      } catch (AccessControlException ace) {
        put_in_error(result, flag, ace.getMessage());
        if (template_mode == 400) {
        	try
			{
        		resp.sendError(409, "" + ace.getMessage());
			} catch (IOException e)
			{
        		throw new RuntimeException("Unexpected " + e + " at sendError.");
			}
        }

        return result;
      } catch (Exception e) {
        com.fendatix.log.Logger.error("Capturepoint", "An exception happened in infolet processing.", e);

        put_in_error(result, flag, getResource().getString("form_load_error"));
        if (template_mode == 400) {
        	try
			{
        		resp.sendError(409, "" + e.getMessage());
			} catch (IOException ee)
			{
        		throw new RuntimeException("Unexpected " + ee + " at sendError.");
			}
        }

        return result;

      }
    } catch (SQLException ex) {
      com.fendatix.log.Logger.error("Capturepoint", "Problem in getting connection.", ex);

      put_in_error(result, flag, getResource().getString("db_error"));
     
      if (template_mode == 400) {
    	  try
			{
        	  resp.sendError(409, "" + ex.getMessage());
			} catch (IOException e)
			{
        		throw new RuntimeException("Unexpected " + e + " at sendError.");
			}
      }


      return result;
    } finally {
      putAll(result, infoProperties);
      returnConnection(conn);
      com.fendatix.log.Logger.info("Capturepoint", "afterwards" + (String) result.get("no_logical_rows"), null);
    }

    return result;
  }
}
