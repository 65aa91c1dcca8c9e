/*
 * Builds a popup list of active organization hierarchy levels for the session's enterprise,
 * leaving out the level with id 1. The list can be narrowed by a name search (search1) and by a
 * parent level (parent_hier_id), each added to the query as a bound placeholder. Rows are sorted
 * by name and paged by a ScrollHelper that receives the search term through the customizer string.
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

public class Orghierarchylevelspopup extends BaseFormProcessor
{
	protected static String CLASS_ID = "Orghierarchylevelspopup";
	
	public Orghierarchylevelspopup()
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

		// The parent filter is on only for a present, non-empty parent_hier_id, which is also
		// echoed to the template.
		boolean parent_hier_id_flag = false;
		String parent_hier_id = "";
		
		if (getStringParameterValue("parent_hier_id") != null)
		{
			if (!getStringParameterValue("parent_hier_id").equals(""))
			{
				parent_hier_id_flag = true;
				parent_hier_id = getStringParameterValue("parent_hier_id");
				hashMapData.put("parent_hier_id", getStringParameterValue("parent_hier_id"));
			}
		}		

		String search2 = "";
		
		// :x_search is set only when search1 was sent, while Search always gets a value, empty
		// when absent.
		if (getStringParameterValue("search1") != null)
			hashMapData.put(":x_search", getStringParameterValue("search1"));		
		
		String page = "1";
		if (getStringParameterValue("page") != null)
			hashMapData.put("page", getStringParameterValue("page"));		
			
		String search1 = getStringParameterValue("search1");
		if (search1 == null) 
			search1 = "";		

		hashMapData.put("Search", search1);

		// A null or empty page means page 1; otherwise the scroller reads its page from the
		// request.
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
				.append("select ORG_HIERARCHY_ID, ORG_HIERARCHY_NAME,DESCRIPTION ")
				.append(" from SI_ORG_HIER_LEVELS_ACTIVE_V where ORG_HIERARCHY_ID<>1 and ENTERPRISE_ID=").append(enterpriseid)
				.toString();			

		// The term is bound unchanged into a case-insensitive LIKE, so without % or _ it matches
		// whole names only.
		if (search1.length() > 0)
		{
			query += " and upper(ORG_HIERARCHY_NAME) like upper(?)";
		}
		
		if (parent_hier_id_flag)
		{
			// parent id is bound below, not concatenated
			query += " and PARENT_ORG_LEVEL_ENTRY_ID=?";
		}

		query += " order by ORG_HIERARCHY_NAME";

		try
		{
			conn = getDefaultConnection(CLASS_ID, false);
			pstmt = SQLHelper.prepareStatement(conn, query);
			if (pstmt != null)
			{
				// Placeholders are filled in the order they were appended. With both filters,
				// search is 1 and parent is 2; with only a parent filter, the parent takes 1.
				int paramIndex = 1;
				if (search1.length() > 0)
					pstmt.setString(paramIndex++, search1);
				if (parent_hier_id_flag)
					pstmt.setString(paramIndex++, parent_hier_id);

				rs = SQLHelper.executeQuery(conn, pstmt);
				
				ArrayList tablerows = new ArrayList();
				while (rs.next())
				{
					if (scroller.next())
					{
						HashMap row = new HashMap();
	
						row.put("org_hierarchy_id", rs.getString("ORG_HIERARCHY_ID"));
						row.put("org_hierarchy_name", rs.getString("ORG_HIERARCHY_NAME"));
						row.put("org_hierarchy_desc", rs.getString("DESCRIPTION"));

						applyUniqueId(row);
						triggerRowColor(row);
						tablerows.add(row);
					}
				}
				hashMapData.put("hierarchies", tablerows);
	
				// Reached only when the statement was prepared, so a null statement leaves out
				// both the hierarchies list and the paging data.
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
		    SQLHelper.closeResultSet(rs);
		    SQLHelper.closeStatement(pstmt);
		    returnConnection(conn);
	    }
		return hashMapData;
	}
	
	/**
	 * A request carrying search1 gets the full page data back; otherwise null is returned.
	 */
	HashMap validateFormData()
	{
		if (getStringParameterValue("search1") != null)
			return producePageData();

		return null;
	}

	String getTemplateName()
	{
		return "org_hierarchy_levels_popup_template.htmp";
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
