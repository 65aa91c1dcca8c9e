/*
 * Builds the data for a popup page that lists the columns of every metric whose name matches a
 * search. A wildcard search name picks metric ids through one of two queries, chosen by the
 * x_query_flag parameter. For each id, a second query fetches that metric's columns, which are
 * collected both as a flat list and as one group entry per metric. All results, and any SQL error,
 * go into the session data map that producePageData returns.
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

/*******************************************************************************
 * Parameter info-let. Display the list of parameter in the metric on the
 * browser
 ******************************************************************************/

public class Paraminfo extends BaseFormProcessor {

	private static final String CLASS_ID = "Paraminfo";

	public Paraminfo() {

		setPopup(true);
	}

	HashMap producePageData() {

		Connection conn = null;
		PreparedStatement stmt = null;
		PreparedStatement stmt_tab_column = null;
		ResultSet rs = null;
		ResultSet rs_tab_column = null;
		// The session data map is both where results are written and the return value, so every
		// key set below reaches the caller.
		HashMap hmParam = getSessionData();
		hmParam.put("ALR_MNG", "_on");

		try {

			conn = getDefaultConnection(CLASS_ID, false);
			hmParam.put("x_document", getStringParameterValue("x_document"));
			hmParam.put("y_document", getStringParameterValue("y_document"));
			hmParam.put("z_document", getStringParameterValue("z_document"));

			// Only the first search_name value is used; a missing or empty one becomes "%%", which
			// matches every metric name.
			String[] srchNames = getStringParameterValues("search_name");
			hmParam.put("search", getStringParameterValue("search_name"));

			String searchstring = "";
			String[] searchName = new String[1];
			searchName[0] = "";
			if (srchNames != null) {
				searchName[0] = srchNames[0];
			}
			if ("".equals(searchName[0])) {
				searchName[0] = "%%";
			}
			// quotes are doubled because the search text is placed inside a SQL literal
			if (searchName[0].indexOf("'") != -1) {
				searchName[0] = EscapeHelper.addChar(searchName[0], '\'', '\'');
			}

			int n = 0;
			int m = 0;
			Vector vloopmets = new Vector();

			Vector loop = new Vector();

			if ("Y".equals(getStringParameterValue("x_query_flag"))) {
				// With the flag set to Y, a user-scoped view is searched, which binds both
				// enterprise and user; both queries drop metrics that have a required parameter
				// (mode 1, or 1 or 3 in the other branch) with no default value. Example: "ab*c+d"
				// is searched as "ab%c d".
				searchstring = "select metric_id " + " from "
						+ "SI_USER_LOV_METRICS_V"
						+ " where 				 "
						+ " upper(metric_name) like upper('"
						+ (searchName[0]).replace('*', '%').replace('+', ' ')
						+ "') and enterprise_id=? and user_id=? "+
                                                "and not exists ("
                                                + "select 1 "
                                                + "from si_parameters "
                                                +"where SI_USER_LOV_METRICS_V."
                                                + "metric_id = "
                                                + "si_parameters.metric_id and "
                                                + "si_parameters.parameter_mode"
                                                + " = 1 and "
                                                + "si_parameters.default_value "
                                                + "IS NULL)";

			} else {
				searchstring = "select metric_id  "
						+ " from si_met_edit_v"
						+ " where  "
                                                + " upper(metric_name) like  upper('"
						+ (searchName[0].replace('*', '%').replace('+', ' '))
						+ "') "
						+ " and enterprise_id=?"
						+ " and metric_type != 10 and "
						+ " metric_ready_flag || '' ='Y' "
						+ " and "
						+ " (start_date <= sysdate AND (end_date >= sysdate or "
						+ " end_date is NULL)) and not exists "
						+ " (select 1 from si_parameters where si_met_edit_v.metric_id "
						+ " = si_parameters.metric_id and si_parameters.parameter_mode "
						+ " in ( 1,3) and "
						+ "si_parameters.default_value IS NULL)";
			}

			// Concatenating with "" turns a missing session value into the text "null" rather than
			// throwing.
			String enterpriseid = "" + getSession().getValue("enterpriseid");
			stmt = conn.prepareStatement(searchstring);
			stmt.setString(1, enterpriseid); 

			// Only the Y query has a second placeholder, so binding it in the other branch would
			// fail.
			if ("Y".equals(getStringParameterValue("x_query_flag"))) {
			    stmt.setString(2, getSession().getValue("userid") + "");
			}

			rs = stmt.executeQuery();
			while (rs.next()) {
				// One column statement is prepared per metric and closed at the end of the same
				// iteration; the finally block covers the exception path.
				stmt_tab_column = conn
						.prepareStatement("select t.metric_name met, c.user_column_name col from si_metric_columns c, si_metrics t where t.metric_id=c.metric_id and c.column_type <> "
								+ 4
								+ " and c.metric_id=?  order by c.user_column_name");

				stmt_tab_column.setString(1, rs.getString(1));
				rs_tab_column = stmt_tab_column.executeQuery();

				// m counts columns of the current metric, while n keeps the total across all
				// metrics.
				m = 0;
                HashMap values_tab_column = new HashMap();
				while (rs_tab_column.next()) {
					// Every row of this query carries the same metric name, so rewriting "value"
					// on each row leaves the group entry with that name.
					values_tab_column.put("value", rs_tab_column.getString("met"));
					HashMap column_value = new HashMap();
					String jvalue = rs_tab_column.getString("met") + "."
							+ rs_tab_column.getString("col");
					column_value.put("value", jvalue);
					Logger.debug(CLASS_ID, "METRIC COLUMNS:" + jvalue, null);
					n++;
					m++;
					loop.add(column_value);
                }
                // Metrics with no qualifying columns get no group entry. Example: metrics with 3
                // and 0 columns give three loop entries, one tableloop entry with valuer "3", and
                // number "3".
                if (m > 0) {
                    values_tab_column.put("valuer", m + "");
                    vloopmets.add(values_tab_column);
                }
		
				SQLHelper.closeStatement(stmt_tab_column);
				SQLHelper.closeResultSet(rs_tab_column);
			}
            hmParam.put("loop", loop);
            hmParam.put("tableloop", vloopmets);
            hmParam.put("number", "" + n);
		} catch (SQLException sqle) {
			 // On an SQL error, the exception object is stored instead of being thrown, and the
			 // loop keys may be absent from the map.
			 hmParam.put("err_alert", sqle);
		} finally {
			SQLHelper.closeResultSet(rs_tab_column);
			SQLHelper.closeStatement(stmt_tab_column);
			SQLHelper.closeStatement(stmt);
			SQLHelper.closeResultSet(rs);
			returnConnection(conn);
		}
		return hmParam;
	}

	/**
	 * Nothing is validated; the session data is returned unchanged.
	 */
	HashMap validateFormData() {
		return getSessionData();
	}

	String getTemplateName() {
		return "parameter_infolet_template.htm";
	}

	/**
	 * Submit and cancel targets are empty for this popup page.
	 */
	String getSubmitPage() {
		return "";
	}

	String getCancelPage() {
		return "";
	}

	String getExpiredPage() {
		return "Expiredpopup";
	}
}
