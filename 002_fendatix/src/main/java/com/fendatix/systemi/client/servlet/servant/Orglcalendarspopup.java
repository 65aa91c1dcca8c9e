/*
 * Builds a popup list of active calendars for the session's enterprise, leaving out any calendar
 * that appears in SI_CALENDAR_DATES_INVALID_V. An optional name search from search1 narrows the
 * list through one bound placeholder. Rows are sorted by name and paged by a ScrollHelper whose
 * links carry the search term via the customizer string.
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

public class Orglcalendarspopup extends BaseFormProcessor
{	
	protected static String CLASS_ID = "Orglcalendarspopup";

	public Orglcalendarspopup()
	{
		setPopup(true);
	}


	HashMap producePageData()
	{
		HashMap hashMapData = new HashMap();

		int enterpriseid =  ( (Integer)getSession().getValue("enterpriseid") ).intValue();

		Connection 		conn = null;
		PreparedStatement pstmt = null;
		ResultSet 		rs = null;
		ScrollHelper 	scroller = new ScrollHelper(10, 5);

		String search2 = "";
		
		// :x_search is set only when search1 was sent; Search always gets a value, empty when
		// absent.
		if (getStringParameterValue("search1") != null)
			hashMapData.put(":x_search", getStringParameterValue("search1"));		
		
		String page = "1";
		if (getStringParameterValue("page") != null)
			hashMapData.put("page", getStringParameterValue("page"));		
			
		String search1 = getStringParameterValue("search1");
		if (search1 == null) 
			search1 = "";		

		hashMapData.put("Search", search1);

		// A null or empty page starts at page 1; any other value lets the scroller read the page
		// from the request.
		if (getStringParameterValue("page") == null)
		{
			scroller.setPage(1);
			page = "1";
		}
		else if (getStringParameterValue("page").equals(""))
		{
			scroller.setPage(1);
			page = "1";
		}
		else
		{
			scroller.setPage(req);
			page = getStringParameterValue("page");
		}
		
		// Stored under .customizer and passed to scroller.apply: the URL-encoded term plus a
		// random int, e.g. &search1=abc&random=42.
		String customizer = "&search1=" + HttpUtils.urlEncode(search1);
		customizer += "&random=" + UNIQUE_GEN.nextInt();
		hashMapData.put(".customizer", customizer);		

		String query = new StringBuffer()
				.append("select CALENDAR_ID, CALENDAR_NAME,DESCRIPTION ")
				.append("  from SI_CALENDARS_ACTIVE_V where ENTERPRISE_ID=").append(enterpriseid)
                .append(" and CALENDAR_ID not in ")
                .append("(select CALENDAR_ID from SI_CALENDAR_DATES_INVALID_V) ")
				.toString();			

		// The term is bound unchanged into a case-insensitive LIKE, so without % or _ it matches
		// whole names only. As the only placeholder, it is always index 1.
		if (search1.length() > 0)
		{
			query = new StringBuffer()
					.append(query)
					.append(" and upper(CALENDAR_NAME) like upper(?)")
					.toString();
		}
		
		// Ordering is appended last so it follows the optional search clause.
		query += " order by CALENDAR_NAME";

		try
		{
			conn = getDefaultConnection(CLASS_ID, false);
			pstmt = SQLHelper.prepareStatement(conn, query);
			if (pstmt != null)
			{
				if (search1.length() > 0)
					pstmt.setString(1, search1);

				rs = SQLHelper.executeQuery(conn, pstmt);
				
				ArrayList tablerows = new ArrayList();
				while (rs.next())
				{
					// All rows are read; only those that scroller.next() accepts go into
					// calendars.
					if (scroller.next())
					{
						HashMap row = new HashMap();
	
						row.put("cal_id", rs.getString("CALENDAR_ID"));
						row.put("cal_name", rs.getString("CALENDAR_NAME"));
						row.put("cal_desc", rs.getString("DESCRIPTION"));

						applyUniqueId(row);
						triggerRowColor(row);
						tablerows.add(row);
					}
				}
				hashMapData.put("calendars", tablerows);
	
				scroller.apply(hashMapData, customizer);
			}
		}
		catch(SQLException e)
	    {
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
		    // Also runs after a catch returns, closing the result set and the statement before the
		    // connection is handed back.
		    SQLHelper.closeResultSet(rs);
		    SQLHelper.closeStatement(pstmt);
		    returnConnection(conn);
	    }
		return hashMapData;
	}
	
	HashMap validateFormData()
	{
		return null;
	}

	String getTemplateName()
	{
		return "org_calendars_popup_template.htmp";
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
