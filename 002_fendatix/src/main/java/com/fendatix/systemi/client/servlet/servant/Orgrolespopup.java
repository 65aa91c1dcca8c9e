/*
 * Popup page that lists the active roles of the session's enterprise, sorted by name, optionally
 * filtered by a name search and by an organisation passed as org_id. producePageData collects the
 * request parameters, appends the optional filters to the query in a fixed order, binds their
 * values in that same order, and pages the rows through a ScrollHelper. validateFormData rebuilds
 * the same page data when search1 is present and returns null otherwise.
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

public class Orgrolespopup extends BaseFormProcessor
{

	protected static String CLASS_ID = "Orglocationspopup";


	public Orgrolespopup()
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
		boolean isOrgSpecified = false;
		String organisation_id = "";

		int entid = (Integer) (getSession().getValue("enterpriseid"));

		// org_id counts only when present and non-empty; it is then echoed to the template and
		// used as a filter.
		if ((getStringParameterValue("org_id")) != null && !(getStringParameterValue("org_id")).equals(""))
		{
			isOrgSpecified = true;
			organisation_id = getStringParameterValue("org_id");
			resultData.put("org_id", getStringParameterValue("org_id"));
		}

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

		page_data = page_data + "&search1=" + HttpUtils.urlEncode(searchTerm);

		// Carrying org_id in page_data keeps the organisation filter when the user moves to
		// another page.
		if (isOrgSpecified)
		{
			page_data = page_data + "&org_id=" + organisation_id;
		}

		page_data = page_data + "&random=" + Integer.toString(UNIQUE_GEN.nextInt());

		resultData.put(".customizer", page_data);

		query = "select ROLE_ID, ROLE_NAME,DESCRIPTION  from SI_ROLES_ACTIVE_V where ENTERPRISE_ID=" + entid;

		if (searchTerm.length() > 0)
		{
			query = query + " and upper(ROLE_NAME) like upper(?)";
		}

		// The subquery maps the organisation entity to its ORG_HIERARCHY_ID and keeps only roles
		// at that level, within the same enterprise.
		if (isOrgSpecified)
		{
			//org id is bound as a parameter
			query = query + " and ORG_LEVEL_ENTRY_ID= ( select ORG_HIERARCHY_ID from SI_ORG_ENTITIES where org_entity_id=?"
						+ " and ENTERPRISE_ID=" + entid + ")";
		}

		query = query + " order by ROLE_NAME";

		try
		{
			c = getDefaultConnection(CLASS_ID, false);
			stmt = SQLHelper.prepareStatement(c, query);

			Logger.debug(CLASS_ID, "query" + query, null);

			if (stmt != null)
			{
				// Placeholders are numbered in the order the clauses were appended: with both
				// filters the search term is 1 and the org id 2; with only org_id the org id is 1.
				// Reordering the clauses above needs the same change here.
				int paramIndex = 1;

				if (searchTerm.length() > 0)
				{
					stmt.setString(paramIndex++, searchTerm);
				}

				if (isOrgSpecified)
				{
					// The org id is bound as a string, exactly as received from the request.
					stmt.setString(paramIndex, organisation_id);
				}

				rs = SQLHelper.executeQuery(c, stmt);

				ArrayList roleResultList = new ArrayList();

				// Only rows for which sh.next() reports true are added, so the helper, set to the
				// requested page, chooses the visible roles.
				while (rs.next())
				{
					boolean hasNext = sh.next();

					if (hasNext)
					{
						HashMap data = new HashMap();
						data.put("role_id", rs.getString("ROLE_ID"));
						data.put("role_name", rs.getString("ROLE_NAME"));
						data.put("role_desc", rs.getString("DESCRIPTION"));

						applyUniqueId(data);
						triggerRowColor(data);
						roleResultList.add(data);
					}
				}

				resultData.put("roles", roleResultList);

				sh.apply(resultData, page_data);
			}
		}
		catch (SQLException sqlExe)
		{
			// Errors are logged and error_alert is set; the map is returned as built so far, and
			// finally releases the result set, statement and connection.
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


	/**
	 * When a search was submitted the whole list is rebuilt with the same filters and returned as
	 * the response data; with no search1 it returns null.
	 */
	HashMap validateFormData()
	{
		if (getStringParameterValue("search1") != null)
		{
			return producePageData();
		}
		else
		{
			return null;
		}
	}


	String getTemplateName()
	{
		return "org_roles_popup_template.htmp";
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
