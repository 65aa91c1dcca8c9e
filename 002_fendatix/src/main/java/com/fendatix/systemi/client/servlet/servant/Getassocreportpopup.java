/*
 * Builds the data for a popup listing user report subscriptions in the session's enterprise, each
 * with the owning user and the report's metric. producePageData reads the user and enterprise ids
 * from the session and an optional search_name request value, joins reports, users, metrics and
 * user_reports, and leaves out metrics that have a mode-1 parameter with no default and no action.
 * It puts one map per row on the current ScrollHelper page into loop. It starts from an empty map
 * rather than the session data and stores exception messages as text.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *
 * A servant servlet that services the GET requests for the Add Alert Manager Report
 * popup page.
 *
 */
public class Getassocreportpopup extends BaseFormProcessor
{
	private final static String CLASS_ID = "Getassocreportpopup";

	/**
	 *  Constructor
	 */
	public Getassocreportpopup()
	{
		setPopup(true);
	}
	
	HashMap validateFormData()
	{
		return null;
	}

	String getExpiredPage()
	{
		return "Expiredpopup";
	}

	/**
	 *  Produce Alert Manager Report page-specific data in hashtable
	 *
	 *  @return HashTable -- key/value pairs loaded from database.
	 */
	HashMap producePageData()
	{
		Connection connection = null;
		Statement stmt = null;
		ResultSet rs = null;
		ScrollHelper scrolls = new ScrollHelper(10, 5);

		HashMap map = new HashMap();

		scrolls.setPage(req);

		Integer id = (Integer) getSession().getValue("userid");
		int userid = id.intValue();
		// The enterprise id must be an Integer attribute; it is concatenated into the query text
		// as a number.
		Integer entID = (Integer)getSession().getValue("enterpriseid");
		int enterprise_id = entID.intValue();

		String queryString = "";

		String search_name = getStringParameterValue("search_name");

		// The search text is carried into the paging links URL-encoded, or as an empty value when
		// absent.
		if (search_name != null)
		{
			map.put("search_name", search_name);
			queryString += "&search_name=" + HttpUtils.urlEncode(search_name);
		}
		else
		{
			queryString += "&search_name=";
		}

		String sqlString = null;

		try
		{
			connection = getDefaultConnection("Getassocreportpopup", false);

			sqlString =
				"select u.user_id, u.user_name, r.report_id, r.report_name, m.metric_id" +
				" from si_reports r, si_users u, si_metrics m, si_user_reports ur" +
				" where r.report_id = ur.report_id" +
				" and ur.user_id = u.user_id" +
				" and r.metric_id = m.metric_id" +
				" and m.enterprise_id = " + enterprise_id +
				" and not exists(select 1 from si_parameters p where m.metric_id = p.metric_id " +
				"and p.parameter_mode = 1 and p.default_value is null " +
				"and nvl(p.action_id, 0) = 0) ";

			// The search text is upper-cased before quoting, matching UPPER(r.report_name); no
			// wildcards are added, so matching needs % in the text itself.
			if (search_name != null && search_name.length() > 0)
			{
				sqlString += " and UPPER(r.report_name) like '" +
					 SQLHelper.stringQuote(search_name.toUpperCase()) + "'";
			}

			// Sorting by user then report keeps row positions, and so the pages, the same from one
			// request to the next.
			sqlString += " order by user_name, report_name ";
			Logger.debug(CLASS_ID, "Query is :" + sqlString, null);

			stmt = connection.createStatement();
			rs = stmt.executeQuery(sqlString);

			List value = new ArrayList();
			while (rs.next())
			{
				// Rows outside the current page are read but skipped.
				if (!scrolls.next())
					continue;

				HashMap m1 = new HashMap();

				// User ID
				int userId = rs.getInt("user_id");
				m1.put("userid", String.valueOf(userId));
				
				// User Name
				String userName = rs.getString("user_name");
				m1.put("username", userName);
				
				// Report ID
				int reportId = rs.getInt("report_id");
				m1.put("reportid", String.valueOf(reportId));
				
				// Report Name
				String reportName = rs.getString("report_name");
				m1.put("reportname", reportName);
				
				// Metric ID
				int metricID = rs.getInt("metric_id");

				// Entire text
				String source =
					new StringBuffer().append(userId).append(",").append(userName).append(",").append(
						reportId).append(",").append(reportName).append(",").append(metricID).toString();

				// All five fields joined by commas, e.g. "7,admin,12,Daily Load,42".
				m1.put("tvalue", source);
				
				triggerRowColor(m1);
				value.add(m1);
		
		

			}

			// Here loop holds a List of maps rather than an array.
			map.put("loop", value);

			scrolls.apply(map, queryString);

		}
		catch (SQLException e)
		{
			// Only the message text goes to err_alert, and the full exception is logged.
			map.put("err_alert", e.getMessage());
			Logger.error(CLASS_ID, "SQL exception while retrieving list of reports. ", e);
		}
		catch (Exception e)
		{
			map.put("err_alert", e.getMessage());
			Logger.error(CLASS_ID, "Exception while retrieving list of reports. ", e);
		}
		finally
		{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
			returnConnection(connection);
		}

		return map;
	}

	// String representing the template name.
	String getTemplateName()
	{
		return "alertmgr_assocreport_search_popup_template.htmp";
	}

	// Page to navigate to when the submit button is clicked.
	String getSubmitPage()
	{
		return "";
	}

	// Page to navigate to when the cancel button is clicked.
	String getCancelPage()
	{
		return "";
	}
}
