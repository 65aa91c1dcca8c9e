/*
 * Builds the data for a popup that shows which roles and which approval lifecycle stages are tied
 * to the activity given by the activityid parameter. The two lists come from separate queries on
 * one pooled connection. Each list is paged by its own ScrollHelper and its own page parameter:
 * page1 for roles and page2 for stages. The flags report whether any dependency exists, so they
 * reflect the whole result set rather than the page shown.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class Orgconfirmactivitydependencies extends BaseFormProcessor
{	
	protected static String CLASS_ID = "Orgconfirmactivitydependencies";

	/**
	 * Built with suffixes "1" and "2", the same digits as the page1 and page2 parameters read for
	 * them in producePageData.
	 */
	private ScrollHelper scroller1;
	private ScrollHelper scroller2;

	public Orgconfirmactivitydependencies()
	{
		setPopup(true);
		scroller1 = new ScrollHelper(5, 5, "1");
		scroller2 = new ScrollHelper(5, 5, "2");
	}


	HashMap producePageData()
	{
		HashMap hashMapData = new HashMap();

		Connection 		conn = null;
		PreparedStatement stmt1 = null;
		ResultSet 		rs = null;
		PreparedStatement stmt2 = null;
		ResultSet 		rs2 = null;
		int count1=0;
		int count2=0;

		if ((getStringParameterValue("activityid") != null) && !getStringParameterValue("activityid").equals(""))
		{
			String page1 = "";
			// A missing or empty page1 puts the role list on page 1. Any other value lets
			// scroller1 read its page from the request, and the raw string is echoed back into the
			// map and into each row.
			if (getStringParameterValue("page1") == null)
			{
				scroller1.setPage(1);
				page1 = "1";
			}
			else if (getStringParameterValue("page1").equals(""))
			{
				scroller1.setPage(1);
				page1 = "1";
			}
			else
			{
				scroller1.setPage(req);
				page1 = getStringParameterValue("page1");
			}
			hashMapData.put("page1", page1);
			
			String page2 = "";
			// Same rule for page2, independent of page1, so the two lists can sit on different
			// pages.
			if (getStringParameterValue("page2") == null)
			{
				scroller2.setPage(1);
				page2 = "1";
			}
			else if (getStringParameterValue("page2").equals(""))
			{
				scroller2.setPage(1);
				page2 = "1";
			}
			else
			{
				scroller2.setPage(req);
				page2 = getStringParameterValue("page2");
			}
			hashMapData.put("page2", page2);			

					
			// Needs an Integer enterpriseid in the session; it scopes both queries.
			int enterpriseid =  ( (Integer)getSession().getValue("enterpriseid") ).intValue();
			int activityid = Integer.parseInt(getStringParameterValue("activityid"));

			// Flags start at N and switch to Y on the first row read, whether or not that row
			// falls on the current page.
			hashMapData.put("isrolesdependent", "N");
			hashMapData.put("isstagesdependent", "N");

			try
			{
				conn = getDefaultConnection(CLASS_ID, false);

				String query = new StringBuffer()
						.append("select ROLE_NAME, DESCRIPTION ")
						.append("from SI_ROLES_V where role_id in ")
						.append("( select distinct role_id from SI_ROLE_ACTIVITIES_V where ENTERPRISE_ID=").append(enterpriseid)
						.append(" and ACTIVITY_ID=").append(activityid).append(")")
						.append(" and ENTERPRISE_ID=").append(enterpriseid)
						.toString();

				stmt1 = SQLHelper.prepareStatement(conn, query);
				// If prepareStatement yields null, roledependencies is left out and the flag stays
				// N, but the stage query still runs.
				if (stmt1 != null)
				{
					rs = SQLHelper.executeQuery(conn, stmt1);
					
					ArrayList tablerows1 = new ArrayList();
					while (rs.next())
					{
						hashMapData.put("isrolesdependent", "Y");
						// Every row is read so the flag sees the whole result; only rows that
						// scroller1.next() accepts become table rows.
						if (scroller1.next())
						{
							HashMap row = new HashMap();
							row.put("page1", page1);

							row.put("role_name", rs.getString("ROLE_NAME"));
							row.put("role_desc", rs.getString("DESCRIPTION"));

							applyUniqueId(row);
							triggerRowColor(row);
							tablerows1.add(row);
						}
					}
					hashMapData.put("roledependencies", tablerows1);
				}

				// Stages are matched through SI_APPR_STAGE_ACTIVITIES_V, and here only the
				// subquery filters by ENTERPRISE_ID.
				query = new StringBuffer()
						.append("select STAGE_NAME, PURPOSE ")
						.append("from SI_APPROVAL_LIFECYCLE_STAGES_V where STAGE_ID in ")
						.append("  ( select distinct STAGE_ID from SI_APPR_STAGE_ACTIVITIES_V ")
						.append(" where ENTERPRISE_ID=").append(enterpriseid)
						.append(" and ACTIVITY_ID=").append(activityid).append(")")
						.toString();

				stmt2 = SQLHelper.prepareStatement(conn, query);
				if (stmt2 != null)
				{
					rs2 = SQLHelper.executeQuery(conn, stmt2);
					
					ArrayList tablerows2 = new ArrayList();
					while (rs2.next())
					{
						hashMapData.put("isstagesdependent", "Y");
						if (scroller2.next())
						{
							HashMap row = new HashMap();
							row.put("page2", page2);

							row.put("stage_name", rs2.getString("STAGE_NAME"));
							row.put("stage_desc", rs2.getString("PURPOSE"));

							applyUniqueId(row);
							triggerRowColor(row);
							tablerows2.add(row);
						}
					}
					hashMapData.put("stagedependencies", tablerows2);
				}

			}
			catch(SQLException e)
		    {
		        // An error_alert is added here, alongside whatever flags and tables were filled
		        // before the failure.
		        Logger.error(CLASS_ID, "SQL Exception:"+e.getMessage(), null);
		        hashMapData.put("error_alert", getResource().getString("error_alert"));
				return hashMapData;		
		    }
		    catch (Exception e)
		    {
		        Logger.error(CLASS_ID, "Exception:"+e.getMessage(), null);
		        hashMapData.put("error_alert", getResource().getString("error_alert"));
				return hashMapData;		
		    }
		    finally
		    {
			    // Also runs after the catch blocks return. Variables never reached are still null
			    // when passed to the SQLHelper closers, and the connection goes back last.
			    SQLHelper.closeResultSet(rs);
			    SQLHelper.closeStatement(stmt1);
				SQLHelper.closeResultSet(rs2);
			    SQLHelper.closeStatement(stmt2);
			    returnConnection(conn);
		    }

		}
		/**
		 Without an activity id only the error alert is returned
		**/
		else
		{
			hashMapData.put("error_alert", getResource().getString("error_alert"));
		}
		return hashMapData;
	}
	
	HashMap validateFormData()
	{
		return null;
	}

	String getTemplateName()
	{
		return "org_confirm_activity_dep_template.htmp";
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
