/*
 * Lists locales from SI_LOCALES in a paged, searchable checkbox form and enables the ones the user
 * ticks through a stored procedure. Both form methods share the session map from getSessionData.
 * producePageData rebuilds the rows and the localeNames shown on the page, and validateFormData
 * first folds the submitted checkboxes into the session's localeIDs through updateLocaleIDs.
 * Scroll and search actions keep that session state and redraw the page. Any other action runs the
 * procedure once per selected locale, commits each success, and refreshes the NLSHelper cache when
 * something was enabled.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.constant.WorkBenchConstants;
import com.fendatix.systemi.sql.NLSHelper;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class Enablelocale extends BaseFormProcessor
{
	protected Object [] getAllowences ()
	{
		return WorkBenchConstants.ALLOWED_RESPS;
	}

	public Enablelocale ()
	{
		this.setUseWrapper(true);
		scroller=new ScrollHelper(10, 10);
	}
	
	/**
	 * Any exception here is only logged, so the page still renders with whatever rows were read
	 * before it.
	 */
	HashMap producePageData ()
	{
		HashMap pageData = getSessionData ();

		// Clearing happens unless the action is scroll or search, so the selected localeIDs
		// survive paging and searching but start empty on a fresh visit.
		cleanupSessionData(pageData);
		pageData.put ("scrollbar", null);

		Vector localeIDs = (Vector)pageData.get("localeIDs");
		pageData.put("SYS_MNG", "_on");

		List  localeList = new ArrayList ();
		if (localeIDs == null)
		{
			localeIDs=new Vector();
			
		}
		pageData.put("localeList", localeList);
		pageData.put ("localeIDs", localeIDs);


		Connection con = null;
		Statement stmt = null;
		ResultSet rset = null;
		String sql = null;

		String searchName = getStringParameterValue ("search_name");

		scroller.setPage (req);

		// A new vector is made on every call, so localeNames holds only the selectable rows of the
		// current page, and updateLocaleIDs reads exactly these checkbox names back.
		Vector localeNames =new Vector();
		
		pageData.put("localeNames", localeNames) ;

		if (searchName != null && searchName.length () != 0)
		{
			// The form uses '*' as a wildcard and '+' for a space; e.g. "eng*" becomes the LIKE
			// pattern "eng%". With no search text, "%%" matches every description.
			searchName = searchName.replace ('*', '%').replace ('+', ' ');
			pageData.put ("search_name", searchName);
		}
		else
		{
			searchName = "%%";
			pageData.put ("search_name", null);
		}
		try
		{
			con = getDefaultConnection (CLASS_ID, false);

			stmt = con.createStatement ();
			sql = "SELECT LOCALE_ID, LOCALE_STRING,  DESCRIPTION, ENABLED_FLAG FROM SI_LOCALES "
					+ " WHERE UPPER(DESCRIPTION) LIKE UPPER('" + SQLHelper.stringQuote (searchName) + "')";

			rset = stmt.executeQuery (sql);
			while (rset.next ())
			{

				// scroller.next decides whether this row falls on the requested page; rows outside
				// it are read but not shown.
				if (scroller.next())
				{
					HashMap row=new HashMap();
					row.put("locale_id",  String.valueOf(rset.getInt(1)));
					row.put("locale_str",  rset.getString(2));
					row.put("locale_desc",  rset.getString(3));					
					triggerRowColor(row);
					String isDisabled=rset.getString(4);
					// Rows whose ENABLED_FLAG is 'Y' are shown checked with status DISABLED and
					// are not added to localeNames, so updateLocaleIDs never looks at their
					// checkbox names.
					if (isDisabled!=null && isDisabled.equalsIgnoreCase("Y"))
					{
						row.put("status", "DISABLED");
						row.put("active","CHECKED");
					}
					else
					{
						localeNames.addElement(rset.getString(2));
						if (localeIDs.contains(rset.getString(2)))
						{
							row.put("active","CHECKED");
						}
					}
					localeList.add(row);
				}
			}
			String extras = null;

			if (!searchName.equals ("%%"))
			{
				// Reverses the search mapping so scroll links carry the same search; e.g. "eng%"
				// goes back as "&search_name=eng*".
				extras = "&search_name=" + searchName.replace ('%', '*').replace (' ', '+');
			}
			scroller.apply (pageData, extras);
		}
		catch (Exception e)
		{
			Logger.error(CLASS_ID,"Exception ", e);
		}
		finally
		{
			SQLHelper.closeResultSet (rset);
			SQLHelper.closeStatement (stmt);
			if (con != null)
			{
				returnConnection (con);
			}
		}

		return pageData;
	}
	
	
	HashMap validateFormData ()
	{
		String actionFlag = getStringParameterValue ("actionFlag", "validate", 0);
		HashMap pageData = getSessionData ();
		// This runs before the action check, so ticks on the current page are kept in the session
		// even when the user only scrolls or searches.
		updateLocaleIDs(pageData);		
			
		if (actionFlag.equals ("scroll") || actionFlag.equals ("search"))
		{
				
			return producePageData ();
			
		}
		else
		{						
			Vector  localeIDs = (Vector)pageData.get("localeIDs");

			CallableStatement stmt = null;
			Connection conn = null;
			boolean error = false;
			try
			{
				conn = getDefaultConnection (CLASS_ID, false);
				// Each locale is called and committed on its own, so locales before a failing one
				// stay enabled.
				for (int k=0;k<localeIDs.size() && !error;k++)
				{
					HashMap businessData = new HashMap ();
					businessData.put ("x_locale_name", localeIDs.elementAt(k));
					businessData.put ("x_error_code", String.valueOf (0));
					businessData.put ("x_error_message", null);
					stmt =
						SQLHelper.prepareCallableStatement (
							conn, PARAM_NAMES, PARAM_TYPES, SQLHelper.prepareSQLQuery (PARAM_NAMES.length, PROC_NAME), businessData);
					stmt.execute ();
					// Output parameter 2 is the procedure's error code and 3 its message; any
					// non-zero code stops the loop and redisplays the page with an alert naming
					// that locale.
					if (stmt.getInt (2) != 0)
					{
						Logger.error (CLASS_ID,stmt.getString (3), null);
						pageData.put (
							".error_alert",
							MessageFormat.format (getResource ().getString ("enable_failure"), new Object [] {localeIDs.elementAt(k)}));
						if (k > 0) // earlier locales were committed
							NLSHelper.getNLSHelper().refresh();
						return pageData;
					}
					else
					{
						conn.commit ();
						if (stmt != null)
						{
							SQLHelper.closeStatement (stmt);
							stmt = null;
						}
					}
				}
								
				if (!error && localeIDs.size()>0) // no error and enabled something 
					NLSHelper.getNLSHelper().refresh();
					
			}
			catch (Exception e)
			{
				Logger.error(CLASS_ID,"Exception  :", e);
				// Unlike the per-locale alert, this one formats the whole localeIDs vector into
				// the message.
				pageData.put (
					".error_alert",
					MessageFormat.format (getResource ().getString ("enable_failure"), new Object [] {localeIDs}));
				return pageData;
			}
			finally
			{
				if (stmt != null)
				{
					SQLHelper.closeStatement (stmt);
					stmt = null;
				}
				returnConnection (conn);
			}
			// Reached only after every selected locale succeeded; each error path above returns
			// pageData instead.
			return null;					
		}
	}

	String getTemplateName ()
	{
		return "sysadmin_enable_locale.htmp";

	}

	String getSubmitPage ()
	{
		return "Managecompanies?";
	}

	String getCancelPage ()
	{
		return "Managecompanies?";
	}

	private void updateLocaleIDs (HashMap pageData)
	{
		Vector localeNames = (Vector) pageData.get("localeNames");
		Vector localeIDs = (Vector) pageData.get("localeIDs");
		
		// For each selectable name on the current page, a non-empty request value adds that value
		// to localeIDs unless the name is already present, and an empty or missing value removes
		// the name. IDs chosen on other pages are untouched.
		for ( int j=0; j<localeNames.size();j++)
		{
			String localeName= (String) localeNames.elementAt(j);	
			String localeNameVal= getStringParameterValue(localeName);		
			if (localeNameVal!=null && localeNameVal.length()>0)
			{
				if (!localeIDs.contains (localeName))
				{
					localeIDs.add (localeNameVal);
				}
			}
			else
			{
				if (localeIDs.contains (localeName))
				{
					localeIDs.remove(localeName);
				}
			}
		}
	}
	
	private void cleanupSessionData (HashMap pageData)
	{
		String actionFlag = getStringParameterValue ("actionFlag", "validate", 0);

		if (actionFlag.equals ("scroll") || actionFlag.equals ("search"))
		{
		}
		else
		{
			pageData.clear ();
		}
	}
	
	private static final String[] PARAM_NAMES = { "x_locale_name", "x_error_code", "x_error_message" };
	/**
	 * Each entry pairs a java.sql.Types code with a second number: 0 for the input locale name,
	 * and 2 for the error code and message read back after execute. Entries follow the order of
	 * PARAM_NAMES.
	 */
	private static final int[][] PARAM_TYPES = { { Types.VARCHAR, 0 },
			{ Types.INTEGER, 2 },
			{ Types.VARCHAR, 2 }
	};
	private static final String PROC_NAME = "SI_I18N_SV.EnableLocale";

	private static final String CLASS_ID = "Enablelocale";
	private ScrollHelper scroller=null;
	
}
