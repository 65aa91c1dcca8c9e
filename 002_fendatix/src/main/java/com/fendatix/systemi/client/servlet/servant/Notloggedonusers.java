/*
 * Lists the users of the session's enterprise who match first- and last-name search patterns and
 * have no login audit row within the last no_of_days days, one page at a time. producePageData
 * turns the request's wildcard syntax into SQL LIKE patterns and runs the query. It keeps only the
 * rows the ScrollHelper assigns to the current page, then writes the patterns back into the paging
 * links so later pages repeat the same search.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.constant.WorkBenchConstants;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Notloggedonusers extends BaseFormProcessor
{

	private final static String CLASS_ID = "Notloggedonusers";

	/**
	 * The subquery excludes any user with a login audit timestamp at or after SYSDATE minus the
	 * bound number of days, so with 60 a matching user whose latest login was 61 days ago is
	 * listed.
	 */
	private static final String QUERY = "SELECT U.USER_NAME," + "   U.FIRST_NAME, U.LAST_NAME " + " FROM SI_USERS U  "
			+ " WHERE U.ENTERPRISE_ID = ? " + " AND UPPER(U.FIRST_NAME) LIKE ? " + " AND UPPER(U.LAST_NAME) LIKE  ? "
			+ " AND U.USER_ID NOT IN " + " (SELECT USER_ID FROM  SI_USER_LOGIN_AUDIT S WHERE"
			+ "\t U.USER_ID = S.USER_ID AND  "
			+ " S.TIMESTAMP >= (SYSDATE - ?))";

	/**
	 * Creates a new Notloggedonusers.
	 */
	public Notloggedonusers()
	{
		setUseWrapper(true);
		scroller = new ScrollHelper(10, 5);
	}

	protected Object[] getAllowences()
	{
		return WorkBenchConstants.ALLOWED_RESPS;
	}

	HashMap producePageData()
	{
		HashMap map = new HashMap();

		Connection c = null;
		PreparedStatement p = null;
		ResultSet r = null;
		List usersList = new ArrayList();
		String searchtext = getStringParameterValue("searchtext");
		String lastnamesearch = getStringParameterValue("lastnamesearch");
		int no_of_days = getIntParameterValue("no_of_days", 60, 0);

		map.put("usersList", usersList);

		map.put("no_of_days", String.valueOf(no_of_days));
		scroller.setPage(req);

		String searchPattern = null;
		if (searchtext != null && searchtext.length() != 0)
		{
			// User wildcards become SQL ones: "jo*" becomes "jo%", and "+" becomes a space. The
			// pattern is upper-cased when bound, to match UPPER() on the column.
			searchPattern = searchtext.replace('*', '%').replace('+', ' ');
			map.put("searchtext", searchPattern);
		}
		else
		{
			searchPattern = "%%";
		}

		String lastnamePattern = null;
		if (lastnamesearch != null && lastnamesearch.length() != 0)
		{
			lastnamePattern = lastnamesearch.replace('*', '%').replace('+', ' ');
			map.put("lastnamesearch", lastnamePattern);
		}
		else
		{
			lastnamePattern = "%%";
		}

		try
		{
			c = getDefaultConnection(CLASS_ID, false);
			p = c.prepareStatement(QUERY);
			// The session must hold an Integer under enterpriseid; otherwise the failure is caught
			// below and the page shows an empty list.
			p.setInt(1, ((Integer) this.getSession().getValue("enterpriseid")).intValue());
			p.setString(2, searchPattern.toUpperCase());
			p.setString(3, lastnamePattern.toUpperCase());
			p.setInt(4, no_of_days);
			r = p.executeQuery();
			while (r.next())
			{
				// Every row is read, but only those the scroller assigns to the requested page are
				// added.
				if (scroller.next())
				{
					HashMap usersMap = new HashMap();
					usersMap.put("username", r.getString(1));
					usersMap.put("firstname", r.getString(2));
					usersMap.put("lastname", r.getString(3));
					triggerRowColor(usersMap);
					usersList.add(usersMap);
				}
			}

			String customizer = "";

			if (!searchPattern.equals("%%"))
			{
				// Reverses the wildcard mapping, so "jo%" goes back to "jo*"; the default "%%"
				// pattern is left out of the link.
				customizer = "&searchtext=" + searchPattern.replace('%', '*').replace(' ', '+');
			}

			if (!lastnamePattern.equals("%%"))
			{
				customizer = customizer + "&lastnamesearch=" + lastnamePattern.replace('%', '*').replace(' ', '+');
			}
			customizer += "&no_of_days=" + no_of_days;

			scroller.apply(map, customizer);
		}
		catch (Exception e)
		{
			Logger.error(CLASS_ID, "Exception ", e);
		}
		finally
		{
			SQLHelper.closeResultSet(r);
			SQLHelper.closeStatement(p);
			if (c != null)
			{
				returnConnection(c);
			}
		}

		map.put("SYS_MNG", "_on");

		return map;
	}

	HashMap validateFormData()
	{
		return null;
	}

	String getTemplateName()
	{

		return "sysadmin_workbench_users_not_logged_on.htmp";

	}

	String getSubmitPage()
	{
		return "Systemdetails";

	}

	String getCancelPage()
	{
		return "Systemdetails";

	}

	private ScrollHelper scroller = null;
}
