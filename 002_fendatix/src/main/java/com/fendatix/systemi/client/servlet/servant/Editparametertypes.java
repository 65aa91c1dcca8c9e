/*
 * Edits one parameter type and the list of parameters under it. producePageData loads the type's
 * details and its parameters from two views for the session's enterprise, and decides from the
 * user's role, the type's scope and its editable flag whether the page is editable.
 * validateFormData rebuilds the parameter rows from numbered request fields and checks that each
 * name is present and unique without regard to case. It tags every row for insert, update or
 * delete, then calls one stored procedure for the type and one for each row on a single
 * connection, committing only when every call reports success. Submit and cancel both go back to
 * the Manageparametertypes list, keeping the search text and page.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.helper.AppsetupHelper;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Editparametertypes extends BaseFormProcessor {

  protected static String CLASS_ID = "Editparametertypes";

  private static final int NO_ROWS = 3;

  private static final String NUM_OF_PARAMS = "num_of_params";

  private static final String MAX_PARAMS = "max_params";

  private static final String NUM_OF_FILLED = "num_of_filled";

  private static final String ORGN_VALUES = "original_param_values";

  private static final String UPDATE_YES = "update_yes";

  private static final String UPDATE_NO = "update_no";

  private static final String DB_ACTION = "db_action";

  private static final String DB_ACTION_INSERT = "INSERT";

  private static final String DB_ACTION_UPDATE = "UPDATE";

  private static final String DB_ACTION_DELETE = "DELETE";

  /**
   * The 13 placeholders line up by position with ptype_params and pypes_paramtypes, and the 14 in
   * the next string with pname_params and pname_paramtypes.
   */
  private static final String ptypeProcstring = "call si_multiorg_sv.process_qs_parameter_types(?,?,?,?,?,?,?,?,?,?,?,?,?)";

  private static final String pnameProcstring = "call si_multiorg_sv.process_qs_parameter(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

  /**
   * Rows match ptype_params by index; each holds the java.sql.Types code for that position and a
   * flag, and positions 12 and 13 are read back after execution.
   */
  private static int[][] pypes_paramtypes = { { Types.VARCHAR, 0 }, // x_mode
      { Types.INTEGER, 2 }, // ptype_id
      { Types.VARCHAR, 0 }, // ptype_name
      { Types.VARCHAR, 0 }, // ptype_desc
      { Types.VARCHAR, 0 }, // ptype_editable
      { Types.INTEGER, 0 }, // ptype_scope
      { Types.INTEGER, 0 }, // ent_id
      { Types.INTEGER, 0 }, // created by
      { Types.INTEGER, 0 }, // updated by
      { Types.VARCHAR, 0 }, // xml
      { Types.VARCHAR, 0 }, // comments
      { Types.INTEGER, 2 }, // x_error_code
      { Types.VARCHAR, 2 } // x_error_message

  };

  /**
   * These names are the map keys from which prepareCallableStatement takes each value, including
   * the keys with spaces such as "updated by".
   */
  private static String[] ptype_params = { "x_mode", "ptype_id", "ptype_name",
      "ptype_desc", "ptype_editable", "ptype_scope", "ent_id", "created by",
      "updated by", "xml", "comments", "x_error_code", "x_error_message" };

  /**
   * The same layout as the type arrays, for the 14-argument parameter procedure whose error code
   * and message sit at positions 13 and 14.
   */
  private static int[][] pname_paramtypes = { { Types.VARCHAR, 0 }, // x_mode
      { Types.INTEGER, 0 }, // param_id
      { Types.VARCHAR, 0 }, // param_name
      { Types.VARCHAR, 0 }, // param_desc
      { Types.INTEGER, 0 }, // param_typeid
      { Types.INTEGER, 0 }, // param_lovid
      { Types.INTEGER, 0 }, // ent_id
      { Types.INTEGER, 0 }, // update_id
      { Types.INTEGER, 0 }, // created by
      { Types.INTEGER, 0 }, // updated by
      { Types.VARCHAR, 0 }, // xml
      { Types.VARCHAR, 0 }, // comments
      { Types.INTEGER, 2 }, // x_error_code
      { Types.VARCHAR, 2 } // x_error_message

  };

  private static String[] pname_params = { "x_mode", "param_id", "param_name",
      "param_desc", "param_typeid", "param_lovid", "ent_id", "update_id",
      "created by", "updated by", "xml", "comments", "x_error_code",
      "x_error_message" };

  public Editparametertypes() {
    // use Wrapper
    setUseWrapper(true);
  }

  HashMap producePageData() {
    String param_type_name;
    String param_type_desc;
    String param_type_editable;
    String param_type_scope;
    HashMap hash = new HashMap();

    hash.put("erroralert", "");

    hash.put("APP_ADM", "_on");
    hash.put(":search_name", getStringParameterValue("search_name"));
    hash.put("page", getStringParameterValue("page"));
    hash.put("canedit", getStringParameterValue("edit"));

    List user_resp_user = new ArrayList();
    Connection connection = null;
    ResultSet qspnam_rset = null;
    PreparedStatement ps_pnams = null;
    ResultSet qspryp_rset = null;
    PreparedStatement ps_pryp = null;
    ArrayList params = new ArrayList();
    int param_count = 0;
    param_type_name = "";
    param_type_desc = "";
    param_type_editable = "";
    param_type_scope = "";
    // Both values are unboxed from Integer, so the session must hold enterpriseid and userid
    // before any database work begins.
    int enterpriseId = (Integer) getSession().getValue("enterpriseid");
    int userId = (Integer) getSession().getValue("userid");

    // Without a ptype_id the method returns only the error alert and the navigation values,
    // without opening a connection.
    if (getStringParameterValue("ptype_id") == null ||
        getStringParameterValue("ptype_id").equals("")) {
      hash
          .put("erroralert",
               getResource().getString("error_alert"));
      return hash;
    }

    else {
      String ptype_id = getStringParameterValue("ptype_id");
      String role;
      hash.put("ptype_id", ptype_id);
      // The enterprise id is an int concatenated into the SQL, while the ptype_id from the request
      // is bound as a parameter.
      try {
        /* obtain a connection to the default database */
        connection = getDefaultConnection(CLASS_ID, false);

        /* begin getting the details of the parameter */
        ps_pryp =
            SQLHelper
                .prepareStatement(
                    connection,
                    "select PARAMETER_TYPE, TYPE_DESCRIPTION, EDITABLE, PARAMETER_SCOPE "
                        + "from MS_QS_PARAMETER_TYPES_V  where enterprise_id="
                        + enterpriseId + " and parameter_type_id=?");
        if (ps_pryp != null) {
          ps_pryp.setString(1, ptype_id);
          qspryp_rset = SQLHelper.executeQuery(connection, ps_pryp);
          // Only the first row is read. If there is none, the four values stay "" and the role
          // checks below treat the type as having no scope or flag.
          if (qspryp_rset.next()) {
            param_type_name = qspryp_rset.getString("PARAMETER_TYPE");
            param_type_desc = qspryp_rset.getString("TYPE_DESCRIPTION");
            param_type_scope = qspryp_rset.getString("PARAMETER_SCOPE");
            param_type_editable = qspryp_rset.getString("EDITABLE");

            hash.put("ptype_name", param_type_name);
            hash.put("ptype_desc", param_type_desc);
            hash.put("ptype_scope", param_type_scope);
            hash.put("ptype_editable", param_type_editable);

          }
        }

        // app_developer can always edit. enterprise_admin is refused only when scope is "1" and
        // editable is "0". orgn_admin is allowed only when scope is "2" and editable is "1". Any
        // other role gets no caneditthis entry at all.
        role = AppsetupHelper.setUserrole(connection, userId, enterpriseId);
        hash.put("user_role", role);
        if (role.equals("app_developer")) {
          hash.put("caneditthis", "Y");
        }

        else if (role.equals("enterprise_admin")) {
          if (param_type_scope.equals("1") && param_type_editable.equals("0")) {
            hash.put("caneditthis", "N");
          }

          else {
            hash.put("caneditthis", "Y");
          }

        }

        else if (role.equals("orgn_admin")) {
          if (param_type_scope.equals("2") && param_type_editable.equals("1")) {
            hash.put("caneditthis", "Y");
          }

          else {
            hash.put("caneditthis", "N");
          }

        }

        /* begin retrieving the params of the selected param type */
        ps_pnams =
            SQLHelper
                .prepareStatement(
                    connection,
                    "select PARAMETER_ID,PARAMETER_NAME, NAME_DESCRIPTION, LOV_ID, LOV_NAME from  MS_QS_PARAMETER_NAMES_V where "
                        + " enterprise_id="
                        + enterpriseId
                        + " and PARAMETER_TYPE_ID=?");
        if (ps_pnams != null) {
          ps_pnams.setString(1, ptype_id);
          qspnam_rset = SQLHelper.executeQuery(connection, ps_pnams);
          // Rows are numbered from 0 in query order, and every loaded row counts as an existing
          // row marked updatable "Y".
          while (qspnam_rset.next()) {
            HashMap temp = new HashMap();
            temp.put("num", param_count + "");
            temp.put("param_id", qspnam_rset.getString("PARAMETER_ID"));
            temp.put("param_name", qspnam_rset.getString("PARAMETER_NAME"));
            temp.put("param_desc", qspnam_rset.getString("NAME_DESCRIPTION"));
            temp.put("param_lovid", qspnam_rset.getString("LOV_ID"));
            temp.put("param_lovname", qspnam_rset.getString("LOV_NAME"));
            HashMap yes_update = new HashMap();
            yes_update.put("updatable", "Y");
            yes_update.put("num", param_count + "");
            temp.put("update_yes", yes_update);
            params.add(temp);
            param_count++;
          }

        }
        // With three rows loaded, max_params is "3" and the rows carry num "0" to "2".
        hash.put(MAX_PARAMS, (param_count) + "");
        hash.put("params", params);

      } // try
      catch (SQLException ex) {
        Logger.error(CLASS_ID, "SQLException:" + ex.getMessage(), null);
        hash.put("erroralert", getResource().getString("error_alert"));
      }

      catch (Exception ex) {
        Logger.error(CLASS_ID, "exception:" + ex.getMessage(), null);
        hash.put("erroralert", getResource().getString("error_alert"));
      }
      // close statements/resultsets and the connection
      finally {
        // close statements before return back the connection
        SQLHelper.closeResultSet(qspryp_rset);
        SQLHelper.closeStatement(ps_pryp);
        SQLHelper.closeResultSet(qspnam_rset);
        SQLHelper.closeStatement(ps_pnams);
        returnConnection(connection);
      }
      hash.put(":search_name", getStringParameterValue("search_name"));
      hash.put("page", getStringParameterValue("page"));
      hash.put("canedit", getStringParameterValue("edit"));
      return (hash);

    }

  }

  HashMap validateFormData() {
    HashMap hash = new HashMap();
    boolean success = true;
    boolean failure = false;
    List re_views = new ArrayList();
    List re_views_list = new ArrayList();
    List param_db_actions = new ArrayList();
    Connection connection = null;
    CallableStatement ptype_proc = null;
    CallableStatement pname_proc = null;

    // The number of rows to read comes from the num_of_filled field, and with 0 the loop below is
    // skipped.
    int no_rows_filled = getIntParameterValue(NUM_OF_FILLED, 0, 0);
    int total = 0;
    int enterpriseId = (Integer) (getSession().getValue("enterpriseid"));
    int userId = (Integer) getSession().getValue("userid");
    String ptypeId = getStringParameterValue("ptype_id");

    hash.put("ptype_id", getStringParameterValue("ptype_id"));
    hash.put("ptype_name", getStringParameterValue("ptype_name"));
    hash.put("ptype_scope", getStringParameterValue("ptype_scope"));
    hash.put("ptype_editable", getStringParameterValue("ptype_editable"));
    hash.put("ptype_desc", getStringParameterValue("ptype_desc"));
    hash.put("caneditthis", getStringParameterValue("caneditthis"));

    // set the values again for cancel or goto error or set the values to the
    // proc again
    for (int j = 0; j < (no_rows_filled); j++) {
      HashMap temp = new HashMap();
      temp.put("num", j + "");
      String param_id = "";
      param_id = getStringParameterValue("param_id_" + j);
      Logger.debug(CLASS_ID, "The parameter id to be updated ===="
          + param_id, null);
      temp.put("param_id", param_id);
      temp.put("param_desc", getStringParameterValue("param_desc_" + j));
      temp.put("param_lovid", getStringParameterValue("param_lovid_" + j));
      temp.put("param_lovname", getStringParameterValue("param_lovname_" + j));
      temp.put("param_name", getStringParameterValue("param_name_" + j));

      // An error does not stop the loop, so all rows are still rebuilt for display, and the alert
      // from the last failing row is the one shown.
      if ((getStringParameterValue("param_name_" + j)).equals("")) {
        hash.put("erroralert", getResource().getString("error_invalid_param_name"));
        success = failure;
      }

      else {
        // Names are compared case-insensitively and are added even when they repeat, so "Rate"
        // followed by "rate" flags the second row.
        if (chkListContains(re_views, getStringParameterValue("param_name_"
            + j))) {
          hash.put("erroralert", getResource().getString("error_duplicate_param_name"));
          success = failure;
        }

        re_views.add(getStringParameterValue("param_name_" + j));
      }

      // to decide if it needs to be updated or deleted or inserted in db
      temp.put(DB_ACTION, DB_ACTION_UPDATE);
      if ((getStringParameterValue("checkname_" + j, null, 0)) != null) {
        Logger.debug(CLASS_ID, "MARDER FOR DELETE" +
                                   (getStringParameterValue("checkname_"
                                       + j, null, 0)), null);
        temp.put(DB_ACTION, DB_ACTION_DELETE);
      }

      if (param_id.indexOf("new") >= 0) {
        temp.put(DB_ACTION, DB_ACTION_INSERT);
        HashMap no_update = new HashMap();
        no_update.put("updatable", "N");
        no_update.put("num", j + "");
        temp.put("update_no", no_update);
      }

      else {
        HashMap yes_update = new HashMap();
        yes_update.put("updatable", "Y");
        yes_update.put("num", j + "");
        temp.put("update_yes", yes_update);
      }

      applyUniqueId(temp);
      re_views_list.add(temp);
      param_db_actions.add(temp);
      total++;
    }

    // All three counters are set to the number of rows rebuilt, which equals num_of_filled.
    hash.put(MAX_PARAMS, total + "");
    hash.put(NUM_OF_PARAMS, total + "");
    hash.put(NUM_OF_FILLED, total + "");
    hash.put("params", re_views_list);

    // This check comes after the rows are rebuilt, so a refused user still sees the entered
    // values, and it takes priority over validation errors.
    if (getSession().getValue("application_developer") != null &&
        getSession().getValue("application_developer").equals("N")) {
      hash.put("erroralert", getResource().getString("error_invalid_user"));
      return hash;
    }

    else if (success == false) {
      return hash;
    }

    try {
      /* obtain a connection to the default database */
      boolean failed = false;
      connection = getDefaultConnection(CLASS_ID, false);
      int update_results;
      String error_message;
      String param_ok_message;

      // the callable statement takes its parameters from the map
      hash.put("x_mode", "UPDATE");
      hash.put("ent_id", String.valueOf(enterpriseId));
      hash.put("updated by", String.valueOf(userId));

      // writing the parameter type to the db

      ptype_proc = SQLHelper.prepareCallableStatement(connection,
          ptype_params, pypes_paramtypes, ptypeProcstring, hash, false);

      ptype_proc.execute();
      // A code of 0 means the type was written; anything else skips every parameter row and shows
      // the procedure's message.
      update_results = ptype_proc.getInt(12);
      error_message = ptype_proc.getString(13);

      if (update_results == 0) {
        // USE the List param_db_actions to get the update + done
        for (int m = 0; m < param_db_actions.size(); m++) {
          HashMap each = (HashMap) param_db_actions.get(m);

          if (each.get(DB_ACTION) != null) {

            String paramDbAction = (String) each.get(DB_ACTION);
            each.put("x_mode", paramDbAction);
            each.put("param_typeid", ptypeId);
            each.put("ent_id", String.valueOf(enterpriseId));
            each.put("updated by", String.valueOf(userId));

            Logger.debug(CLASS_ID, "UPDATE PARAMETERS FOR PARAM TYPE ID"
                +ptypeId, null);
            Logger.debug(CLASS_ID, "PARAMETER ACTION"
                                       +paramDbAction, null);

            // release the statement of the previous parameter
            SQLHelper.closeStatement(pname_proc);
            pname_proc = SQLHelper.prepareCallableStatement(connection,
                pname_params, pname_paramtypes, pnameProcstring, each, false);

            pname_proc.execute();

            update_results = pname_proc.getInt(13);
            error_message = pname_proc.getString(14);
            if (update_results != 0) { // update failed
              hash.put("erroralert", error_message);
              failed = true;
            }

          }

        }
        Logger.debug(CLASS_ID, "UPDATE SUCCEEDED FOR PARAM TYPE" +
                                   getStringParameterValue("ptype_name"), null);
      }

      else { // update to the parameter type failed
        Logger.debug(CLASS_ID, "PARAM TYPE UPDATE FAILED" +
                                   getStringParameterValue("ptype_name"), null);
        param_ok_message = error_message;
        failed = true;
        hash.put("erroralert", param_ok_message);
      }

      // commit
      if (failed == false) {
        connection.commit();
        hash = null;
      }

    } // try
    catch (SQLException ex) {
      Logger.error(CLASS_ID, "SQLException:" + ex.getMessage(), null);
      hash.put("erroralert", getResource().getString("error_alert"));
      return hash;
    }

    catch (Exception ex) {
      Logger.error(CLASS_ID, "exception:" + ex.getMessage(), null);
      hash.put("erroralert", getResource().getString("error_alert"));
      return hash;
    }

    finally {
      // close statements before return back the connection
      SQLHelper.closeStatement(ptype_proc);
      SQLHelper.closeStatement(pname_proc);
      returnConnection(connection);
    }

    // return
    return hash;
  }

  String getTemplateName() {
    return ("parameter_edit_ptypes_template.htmp");
  }

  // get submit page
  String getSubmitPage() {
    // Without the parameters, search text defaults to "" and page to "1". For search_name "abc"
    // and page "2" the result is Manageparametertypes?search1=abc&page=2, where the search text
    // travels as search1.
    String search_name = "";
    String page = "1";
    if (getStringParameterValue("search_name") != null) {
      search_name = getStringParameterValue("search_name");
    }

    if (getStringParameterValue("page") != null) {
      page = getStringParameterValue("page");
    }

    return "Manageparametertypes?" + "search1=" + search_name + "&" + "page="
        + page;
  }

  // get cancel page
  String getCancelPage() {
    return getSubmitPage();
  }

  /**
   * Compares lower-cased copies one entry at a time, so checking all rows costs a number of
   * comparisons that grows with the square of the row count.
   */
  boolean chkListContains(List check, String new_value) {
    for (int j = 0; j < check.size(); j++) {

      if (((String) (check.get(j))).toLowerCase().equals(new_value.toLowerCase())) {
        return true;
      }

    }
    return false;
  }

  protected Object[] getAllowences() {
    return Appsetup.ALLOWED_RESPS;
  }
}
