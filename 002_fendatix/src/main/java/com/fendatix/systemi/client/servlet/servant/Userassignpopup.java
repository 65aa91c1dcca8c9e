/*
 * Builds a popup that lists, for each posted user, the metrics in a metric group that the user
 * depends on, and on submit hands the clearing of those assignments to Clearuserstogroups.
 * producePageData reads a count "len" and indexed "id<i>"/"index<i>" parameters and runs one query
 * per user. It stores each user's row with a nested dependency array, plus a parallel checkbox
 * list, in the session map. It saves the count as "number", which addtags reads back on submit to
 * build the list of unchecked rows. The statement and result set are instance fields, reused
 * across loop passes and closed before each reuse.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

/**
 * The Userassignpopup class is responsible for retrieving metric user details and
 * prompting the user with the user assignments. These users are affected when the metric group
 * is updated with new metrics.
 * 
 * 
 * 
 */
public class Userassignpopup extends BaseFormProcessor {

  /**
   * The connection to be used to hit the database.
   * 
   */
  private Connection connection;

  /**
   * The instance variable for the prepared statement.
   * 
   */
  PreparedStatement csmt = null;

  /**
   * The unique identification of the class, used for logging.
   * 
   * 
   * 
   */
  private static final String CLASS_ID = "Userassignpopup";

  /**
   * The instance variable for the result set.
   * 
   */
  ResultSet rs = null;

  /**
   * Constructor.
   * 
   * 
   * 
   */
  public Userassignpopup() {
    super();
    this.setPopup(true);
  }

  /* (non-Javadoc)
   * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#producePageData()
   */
  HashMap producePageData() {
    HashMap sessionData = getSessionData();
    try {
			// The connection is handed back through returnConnection once the try block ends.
			connection = getDefaultConnection(CLASS_ID, false);
			req.getParameterNames();
			Vector metrics_list = new Vector();
			Vector check_list = new Vector();
			// "len" must parse as an int; "2" makes the loop read id0, index0, id1 and index1.
			int sel_size = Integer.parseInt(getStringParameterValue("len"));
			sessionData.put("number", getStringParameterValue("len"));
			sessionData.put("x_metric_group_name", getStringParameterValue("x_metric_group_name"));
			sessionData.put("x_metric_grp_id", getStringParameterValue("x_metric_grp_id"));
			sessionData.put("x_enterprise_id", getSession().getValue("enterpriseid").toString());
			for (int i = 0; i < sel_size; i++) {
				String real_name_id = getStringParameterValue("id" + i);
				String index = getStringParameterValue("index" + i);
				HashMap metrics_rows = new HashMap();
				HashMap check_rows = new HashMap();
				// Closes the previous pass's result set and statement before preparing a new one;
				// on the first pass both are still null.
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(csmt);
				// nvl maps a missing dashboard name to '9999', so dashName below is never null.
				csmt = connection.prepareStatement("select k.metric_name user_name, k.dependency_type dependency_type, " + "k.dependency_name dependency_name, k.user_name real_name, nvl(k.dashboard_name,'9999') dashboard_name from " + "SI_METRIC_GROUP_USER_METRIC2_V k where k.user_id=? and k.metric_group_id=?");
				csmt.setString(1, real_name_id);
				csmt.setString(2, getStringParameterValue("x_metric_grp_id"));

				// Checkbox i carries the user id, and checkname i carries the posted index value
				// that addtags collects later.
				metrics_rows.put("checkbox", "checkbox" + i);
				metrics_rows.put("checkvalue", real_name_id);
				check_rows.put("checkname", "checkname" + i);
				check_rows.put("checkid", index);
				rs = csmt.executeQuery();
				Vector rowVector = new Vector();
				while (rs.next()) {
					// The view's real_name goes under "user_name", while the metric_name column,
					// aliased user_name, becomes "dependency_user"; a user with no rows gets no
					// "user_name" key.
					metrics_rows.put("user_name", rs.getString("real_name"));
					HashMap dep_rows = new HashMap();
					String dashName = rs.getString("dashboard_name");
					// '9999' means no dashboard, so only the dependency shows; otherwise dashboard
					// "Sales" and dependency "Q1" give "Sales - Q1".
					if (dashName.equals("9999")) {
						dep_rows.put("dependency_name", rs.getString("dependency_name"));
					} else {
						dep_rows.put("dependency_name", dashName + " - " + rs.getString("dependency_name"));
					}
					dep_rows.put("dependency_type", rs.getString("dependency_type"));
					dep_rows.put("dependency_user", rs.getString("user_name"));
					triggerRowColor(dep_rows);
					rowVector.add(dep_rows);
				}

				HashMap dep_rows_list[] = new HashMap[rowVector.size()];
				rowVector.copyInto(dep_rows_list);
				metrics_rows.put("dependencies_list", dep_rows_list);
				metrics_list.add(metrics_rows);
				check_list.add(check_rows);
			}
			HashMap metricList[] = new HashMap[metrics_list.size()];
			metrics_list.copyInto(metricList);
			sessionData.put("metrics_list", metricList);
			HashMap checkList[] = new HashMap[check_list.size()];
			check_list.copyInto(checkList);
			sessionData.put("check_list", checkList);

		} catch (SQLException sqle) {
			// A database error is stored under "err_alert", and the session keeps any rows built
			// so far.
			sessionData.put("err_alert", sqle);
		} finally {
			// Closes the statement and result set from the last loop pass.
			SQLHelper.closeStatement(csmt);
			SQLHelper.closeResultSet(rs);
		}
    returnConnection(connection);
    return sessionData;
  }

  /* (non-Javadoc)
   * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#validateFormData()
   */
  HashMap validateFormData() {
    HashMap sessionData = getSessionData();
    String result = null;
    boolean res_flag = false;
    // Serves the same request and response through Clearuserstogroups; a null getresult means
    // success, which returns null.
    Clearuserstogroups cUser = new Clearuserstogroups();
    try {
			cUser.serve(req, resp, servlet);
			result = cUser.getresult();
			if (result == null) {
				res_flag = true;
			}
		} catch (Exception e) {
		}
    if (res_flag) {
			return null;
		}
    // If serve throws, res_flag stays false, so the text is "Error:" plus whatever result held,
    // null if getresult was never reached.
    sessionData.put("err_alert", "Error:" + result);
    Logger.debug(CLASS_ID, "Error:" + result, null);
    return sessionData;
  }

  /* (non-Javadoc)
   * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#getTemplateName()
   */
  String getTemplateName() {
    return "metricmgr_userassign_popup_template.htm";
  }

  /**
   * Adds set of checkbox values to the input string.
   * 
   * @param strText source text
   * 
   * @return the final string with the checkbox values appended
   */
  String addtags(String strText) {
    // With number "3" and only checkbox1 ticked, checkname0 and checkname2 are appended, giving
    // "?flag=1&id_list=a,c," with a trailing comma.
    int sel_size = Integer.parseInt(getStringParameterValue("number"));
    String check = "?flag=1&id_list=";
    for (int i = 0; i < sel_size; i++) {
			if (getStringParameterValues("checkbox" + i) == null) {
				String checkname = getStringParameterValue("checkname" + i);
				check = check + checkname + ",";
			}
		}
    return strText + check;
  }

  /* (non-Javadoc)
   * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#getSubmitPage()
   */
  String getSubmitPage() {
    // The submit target carries the unchecked ids built by addtags.
    return addtags("Submitnclosespl");
  }

  /* (non-Javadoc)
   * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#getCancelPage()
   */
  String getCancelPage() {
    return "";
  }

  /* (non-Javadoc)
   * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#getExpiredPage()
   */
  String getExpiredPage() {
    return "Expiredpopup";
  }
}
