/*
 * Popup step that checks the end dates of child organisations against a proposed end date for
 * their parent and lets the user pick children to carry over. producePageData works on the session
 * data map, splits the children of org_entity_id into those ending after the parent date and those
 * ending on or before it or with no end date, and pages each list with its own ScrollHelper. Only
 * the second list has checkboxes; validateFormData merges the submitted boxes into selected_orgs
 * and either redraws the page while paging or stores the selection in the session under a key
 * built from the enterprise and parent ids.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Orgvalidatechilddates extends BaseFormProcessor
{
	protected static String CLASS_ID = "Orgvalidatechilddates";

	/**
	 * The two scrollers are tagged "1" and "2" and work with the page1 and page2 parameters, so
	 * the two lists page independently.
	 */
	private ScrollHelper scroller1 = null;
	private ScrollHelper scroller2 = null;

	public Orgvalidatechilddates()
	{
		setPopup(true);
		scroller1 = new ScrollHelper(5, 5, "1");
		scroller2 = new ScrollHelper(5, 5, "2");
	}

	HashMap producePageData()
	{
		//The session data
		HashMap sessionData = getSessionData();
		HashMap resultData = null;

		ArrayList selectedOrgIdList = null;

		Connection c = null;
		PreparedStatement stmt1 = null;
		PreparedStatement stmt2 = null;
		ResultSet rs1 = null;
		ResultSet rs2 = null;

		String query1 = "";
		String query2 = "";
		String page1 = "1";
		String page2 = "1";

		int parentOrgEntityID = 0;
		int entid = 0;
		int number_of_childs = 0;

		//This will contain all the params repersenting a page
		String page_data1 = "";
		String page_data2 = "";

		// resultData is the session data map itself, so every clear and put below changes that map
		// and persists between requests.
		resultData = sessionData;

		// Without a parent id nothing can be looked up; this returns before the stored data is
		// cleared.
		if (getStringParameterValue("org_entity_id") == null || getStringParameterValue("org_entity_id").equals(""))
		{
			resultData.put("error_alert", getResource().getString("error_alert"));
			return resultData;
		}

		//Check if this is the first time the page has come
		if (getStringParameterValue("init") != null && getStringParameterValue("init").equals("Y"))
		{
			resultData.clear();
		}

		//Check if this is a call  from a scroller
		if (getStringParameterValue("fromscroller") == null)
		{
			//Cleanup the data currently in session.. This will prevent
			//previous org selections to affect the new org
			resultData.clear();
		}

		//Get the selected org ids .. Use ArrayList for easy removal of data
		selectedOrgIdList = new ArrayList();

		// selected_orgs is stored by validateFormData while paging; it decides which lesser-date
		// children show as checked.
		if (resultData.get("selected_orgs") != null)
		{
			selectedOrgIdList = (ArrayList) resultData.get("selected_orgs");
		}

		//Get the enterprise id
		entid = (Integer) (getSession().getValue("enterpriseid"));

		//Get the Parent Organisation Entity Id
		parentOrgEntityID = Integer.parseInt(getStringParameterValue("org_entity_id"));
		resultData.put("parent_entity_id", String.valueOf(parentOrgEntityID));

		DateConverter dc = DateConvFactory.getInstance("DATE_ONLY");
		// All three date fields set to "N" means the parent has no end date; the page is flagged
		// is_parent_null=Y and no child check runs.
		if (getStringParameterValue("month").equals("N")
					&& getStringParameterValue("date").equals("N")
					&& getStringParameterValue("year").equals("N"))
		{
			resultData.put("is_parent_null", "Y");

			return resultData;
		}

		resultData.put("is_parent_null", "N");

		// fieldsToDate builds the date from the date, month and year fields; a null result is
		// reported below as a bad end date format.
		Date end_date_org = dc.fieldsToDate("date", "month", "year", req, resultData);
		resultData.put("parent_end_date", dc.dateToString(end_date_org));

		// Both flags start at N and switch to Y only when a row of that list lands on the current
		// page.
		resultData.put("isgreaterdatesexist", "N");
		resultData.put("islesserdatesexist", "N");

		if (end_date_org == null)
		{
			resultData.put("error_alert", getResource().getString("error_end_date_format"));

			return resultData;
		}

		if (getStringParameterValue("page1") == null)
		{
			page1 = "1";
			scroller1.setPage(Integer.parseInt(page1));
		}
		else if (getStringParameterValue("page1").equals(""))
		{
			page1 = "1";
			scroller1.setPage(Integer.parseInt(page1));
		}
		else
		{
			scroller1.setPage(req);
			page1 = getStringParameterValue("page1");

		}

		resultData.put("page1", page1);

		if (getStringParameterValue("page2") == null)
		{
			page2 = "1";
			scroller2.setPage(Integer.parseInt(page2));
		}
		else if (getStringParameterValue("page2").equals(""))
		{
			page2 = "1";
			scroller2.setPage(Integer.parseInt(page2));
		}
		else
		{
			scroller2.setPage(req);
			page2 = getStringParameterValue("page2");

		}

		resultData.put("page2", page2);

		// page_data1 repeats the parent id and the date fields so that a paged request rebuilds
		// the same comparison.
		page_data1 = "&org_entity_id=" + parentOrgEntityID;
		page_data1 = page_data1 + "&month=" + getStringParameterValue("month");
		page_data1 = page_data1 + "&date=" + getStringParameterValue("date");
		page_data1 = page_data1 + "&year=" + getStringParameterValue("year");

		try
		{
			//Get Connection from the pool
			c = getDefaultConnection(CLASS_ID, false);

			//Populate the Childs Having Greater Dates
			query1 = "select CHILD_ORG, CHILD_ORG_ID, CHILD_END_DATE from SI_ORG_CHILD_END_DATES where ENTERPRISE_ID=" + entid
						+ " and PARENT_ORG_ID =" + parentOrgEntityID + " and CHILD_END_DATE > "
						+ "to_date('" + dc.dateToString(end_date_org) + "','MM/DD/YYYY')";

			// The parent date is written by dc.dateToString and read back by to_date with
			// MM/DD/YYYY, so both must use that layout. Only children ending strictly later go
			// here: a child ending one day after the parent date lands in this list, one ending on
			// the same day lands in the second.
			stmt1 = SQLHelper.prepareStatement(c, query1);

			if (stmt1 != null)
			{
				rs1 = SQLHelper.executeQuery(c, stmt1);

				ArrayList resultList = new ArrayList();

				while (rs1.next())
				{
					boolean hasNext = scroller1.next();

					if (hasNext)
					{
						resultData.put("isgreaterdatesexist", "Y");

						//Create the map for the row
						HashMap data = new HashMap();

						data.put("page1", page1);

						data.put("org_id", rs1.getString("CHILD_ORG_ID"));

						data.put("org_name", rs1.getString("CHILD_ORG"));

						data.put("org_end_date", dc.dateToString(rs1.getTimestamp("CHILD_END_DATE")));

						applyUniqueId(data);
						triggerRowColor(data);
						resultList.add(data);
					}

				}

				resultData.put("greaterdatechilds", resultList);

				scroller1.apply(resultData, page_data1);
			}

			//Populate the Childs Having Lesser Dates
			query2 = "select CHILD_ORG, CHILD_ORG_ID, CHILD_END_DATE from SI_ORG_CHILD_END_DATES where ENTERPRISE_ID="
						+ entid + " and PARENT_ORG_ID =" + parentOrgEntityID + " and "
						+ "(CHILD_END_DATE is NULL or CHILD_END_DATE <= " + "to_date('"
						+ dc.dateToString(end_date_org) + "','MM/DD/YYYY'))";

			// The second query takes the complement, a null end date or one on or before the
			// parent date, so each child appears in exactly one of the two lists.
			stmt2 = SQLHelper.prepareStatement(c, query2);

			if (stmt2 != null)
			{
				rs2 = SQLHelper.executeQuery(c, stmt2);

				ArrayList resultList = new ArrayList();

				while (rs2.next())
				{
					boolean hasNext = scroller2.next();

					if (hasNext)
					{
						resultData.put("islesserdatesexist", "Y");

						//Create the map for the row
						HashMap data = new HashMap();
						data.put("page2", page2);

						// selectedOrgIdList holds strings, so the id is compared as read from the
						// result set.
						if (selectedOrgIdList.contains(rs2.getString("CHILD_ORG_ID")))
						{
							data.put("checked", "checked");
						}

						// num is the row's 0-based position among the rows shown, e.g. 0, 1, 2 for
						// a three-row page; validateFormData reads check_0, check_1, ... and stops
						// at the first missing one, so the numbers must run without gaps.
						data.put("num", String.valueOf(number_of_childs));

						data.put("org_check_value", rs2.getString("CHILD_ORG_ID"));

						data.put("org_name", rs2.getString("CHILD_ORG"));

						data.put("org_end_date", dc.dateToString(rs2.getTimestamp("CHILD_END_DATE")));

						applyUniqueId(data);
						triggerRowColor(data);
						resultList.add(data);

						number_of_childs++;
					}
				}

				resultData.put("lesserdatechilds_number", String.valueOf(number_of_childs));
				resultData.put("lesserdatechilds", resultList);

				// Only the lesser-date list adds fromscroller=Y, so paging it keeps the stored
				// selection, while paging the greater-date list with page_data1 clears the session
				// data.
				page_data2 = page_data1 + "&fromscroller=Y";
				scroller2.apply(resultData, page_data2);

				// Returning inside try still runs finally, which closes both result sets and
				// statements and returns the connection.
				return resultData;
			}
		}
		catch (SQLException sqlExe)
		{
			// A failure is logged. The map is returned as built so far, with error_alert added.
			Logger.error(CLASS_ID, "SQL Exception:" + sqlExe.getMessage(), null);
			resultData.put("error_alert", getResource().getString("error_read"));
			return resultData;
		}
		catch (Exception exe)
		{
			Logger.error(CLASS_ID, "Exception:" + exe.getMessage(), null);
			resultData.put("error_alert", getResource().getString("error_read"));
			return resultData;
		}
		finally
		{

			SQLHelper.closeResultSet(rs1);
			SQLHelper.closeStatement(stmt1);

			SQLHelper.closeResultSet(rs2);
			SQLHelper.closeStatement(stmt2);
			returnConnection(c);
		}

		// Reached only when the second statement could not be prepared.
		return resultData;
	}


	HashMap validateFormData()
	{

		//The session data
		HashMap sessionData = getSessionData();
		HashMap resultData = null;
		ArrayList selectedOrgIdList = null;

		//Get the selected org ids .. Use ArrayList for easy removal of data
		selectedOrgIdList = new ArrayList();

		if (sessionData.get("selected_orgs") != null)
		{
			selectedOrgIdList = (ArrayList) sessionData.get("selected_orgs");
		}

		/*Now iterate through all the values of Checkboxes and prepare an ArrayList of all those
		checkboxes whose value was checked */
		String checkbox_name = "";
		String checkbox_value = "";
		String checkbox_name_hidden = "";
		String checkbox_value_hidden = "";

		int i = 0;

		checkbox_name = "check_" + i;
		checkbox_value = getStringParameterValue(checkbox_name, null, 0);

		// Checkbox pairs are walked from index 0: check_i supplies a child org id and the presence
		// of checkname_i decides whether it is added or removed. For example check_0=15 with
		// checkname_0 adds 15 once, while check_1=22 without checkname_1 removes 22 if it was
		// selected.
		while (checkbox_value != null)
		{
			checkbox_name_hidden = "checkname_" + i;
			checkbox_value_hidden = getStringParameterValue(checkbox_name_hidden, null, 0);

			if (checkbox_value_hidden != null)
			{
				if (!selectedOrgIdList.contains(checkbox_value))
				{
					selectedOrgIdList.add(checkbox_value);
				}
			}
			else
			{
				int index = selectedOrgIdList.indexOf(checkbox_value);

				if (index != -1)
				{
					selectedOrgIdList.remove(index);
				}
			}

			i++;
			checkbox_name = "check_" + i;
			checkbox_value = getStringParameterValue(checkbox_name, null, 0);
		}

		// While paging, the list is stored as selected_orgs before producePageData runs; with
		// fromscroller=Y that method skips the clear and reads selected_orgs to mark rows as
		// checked.
		if (getStringParameterValue("fromscroller") != null && getStringParameterValue("fromscroller").equals("Y"))
		{
			resultData = sessionData;
			resultData.put("selected_orgs", selectedOrgIdList);
			producePageData();

			return resultData;
		}

		if (selectedOrgIdList != null)
		{
			//We now need to use session to store the selected values ..

			//get enterprise id from session
			int entid = (Integer) (getSession().getValue("enterpriseid"));

			//get parent entity id from page
			int parent_entity_id = Integer.parseInt(getStringParameterValue("parent_entity_id"));

			//Prepare the key of the session variable
			String sessionkey = String.valueOf(entid) + "-org-" + String.valueOf(parent_entity_id);

			// The key joins the enterprise and parent ids, e.g. enterprise 3 and parent 42 give
			// "3-org-42", so selections for different parents stay apart.
			Logger.debug(CLASS_ID, "***INSIDE VALIDATE FORM  lesser date childs added to session*****", null);

			Logger.debug(CLASS_ID, "***INSIDE VALIDATE FORM  lesser date childs added to session*****"
						+ selectedOrgIdList.size(), null);

			//store the selected org ids in the session
			getSession().putValue(sessionkey, selectedOrgIdList);

			// The list goes into both the HTTP session and the session data map under the same
			// key, so it can be read from either.
			sessionData.put(sessionkey, selectedOrgIdList);

			resultData = sessionData;

		}
		else
		{
			resultData = sessionData;
		}

		return resultData;
	}


	String getTemplateName()
	{
		return "org_validate_orgn_enddate_template.htmp";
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
