/*
 * Popup page that lists the metrics with METRIC_TYPE 10 for the enterprise held in the session,
 * optionally narrowed by a name search, and shows them one page at a time. producePageData reads
 * the search1 and page request parameters, builds the query and a link-parameter string, then lets
 * a ScrollHelper pick the rows for the requested page and add its paging data to the map handed to
 * the template. validateFormData, getSubmitPage and getCancelPage all return null.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class Orgpushinfoletspopup extends BaseFormProcessor
{

	protected static String CLASS_ID = "Orgpushinfoletspopup";


	public Orgpushinfoletspopup()
	{
		setPopup(true);
	}


	HashMap producePageData()
	{
		HashMap resultData = new HashMap();

		Connection c = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ScrollHelper sh = new ScrollHelper(10, 5);
		String query = "";
		String page = "1";
		String searchTerm = "";
		String page_data = "";

		// The session value enterpriseid must be an Integer; the cast unboxes it, so a missing
		// value throws before any query runs.
		int entid = (Integer) (getSession().getValue("enterpriseid"));

		if (getStringParameterValue("search1") != null)
		{
			resultData.put(":x_search", getStringParameterValue("search1"));
		}

		if (getStringParameterValue("page") != null)
		{
			resultData.put("page", getStringParameterValue("page"));
		}

		if ((getStringParameterValue("search1")) == null)
		{
			searchTerm = "";
		}
		else
		{
			searchTerm = getStringParameterValue("search1");
		}

		resultData.put("Search", searchTerm);

		page_data = "";

		// A null or empty page parameter falls back to page 1; any other value hands the whole
		// request to the helper instead of parsing it here.
		if ((getStringParameterValue("page")) == null)
		{
			page = "1";
			sh.setPage(Integer.parseInt(page));
		}
		else
		{
			if ((getStringParameterValue("page")).equals(""))
			{
				page = "1";
				sh.setPage(Integer.parseInt(page));
			}
			else
			{
				page = getStringParameterValue("page");
				sh.setPage(req);
			}
		}

		// page_data is later passed to sh.apply; the URL-encoded search term in it keeps the
		// filter across page links, and the number from UNIQUE_GEN makes each generated string
		// differ.
		page_data = page_data + "&search1=" + HttpUtils.urlEncode(searchTerm);

		page_data = page_data + "&random=" + Integer.toString(UNIQUE_GEN.nextInt());

		resultData.put(".customizer", page_data);

		// The enterprise id is an int and is concatenated; the user's search text is only ever
		// bound as a parameter.
		query = "select METRIC_ID, METRIC_NAME, DESCRIPTION from SI_METRICS where METRIC_TYPE=10 "
					+ " and ENTERPRISE_ID=" + entid;

		if (searchTerm.length() > 0)
		{
			// upper on both sides makes the match case-insensitive; no % is added, so unless the
			// term holds wildcards itself only whole names match.
			query = query + " and upper(METRIC_NAME) like upper(?)";
		}

		try
		{
			c = getDefaultConnection(CLASS_ID, false);
			stmt = SQLHelper.prepareStatement(c, query);

			if (stmt != null)
			{
				if (searchTerm.length() > 0)
				{
					stmt.setString(1, searchTerm);
				}

				rs = SQLHelper.executeQuery(c, stmt);

				ArrayList infoletResultList = new ArrayList();

				// Every row is read, but only those for which sh.next() reports true are kept, so
				// the helper, set to the requested page, decides which rows the template shows.
				while (rs.next())
				{
					boolean hasNext = sh.next();

					if (hasNext)
					{
						HashMap data = new HashMap();
						data.put("metric_id", rs.getString("METRIC_ID"));
						data.put("metric_name", rs.getString("METRIC_NAME"));
						data.put("metric_desc", rs.getString("DESCRIPTION"));

						applyUniqueId(data);
						triggerRowColor(data);
						infoletResultList.add(data);
					}
				}

				resultData.put("hierarchies", infoletResultList);

				sh.apply(resultData, page_data);
			}
		}
		catch (SQLException sqlExe)
		{
			// Either kind of exception is logged and error_alert is added; the map is still
			// returned with whatever was put before the failure, and finally closes the result set
			// and statement and returns the connection.
			Logger.error(CLASS_ID, "SQL Exception:" + sqlExe.getMessage(), null);
			resultData.put("error_alert", getResource().getString("error_alert"));
		}
		catch (Exception exe)
		{
			Logger.error(CLASS_ID, "Exception:" + exe.getMessage(), null);
			resultData.put("error_alert", getResource().getString("error_alert"));
		}
		finally
		{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
			returnConnection(c);
		}

		return resultData;
	}


	HashMap validateFormData()
	{
		return null;
	}


	String getTemplateName()
	{
		return "org_push_infolets_popup_template.htmp";
	}


	String getSubmitPage()
	{
		return null;
	}


	String getCancelPage()
	{
		return null;
	}


	protected Object[] getAllowences()
	{
		return Appsetup.ALLOWED_RESPS;
	}
}
