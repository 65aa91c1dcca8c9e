/*
 * Builds the page data for a paged list of the thresholds that belong to the session's enterprise,
 * optionally filtered by a name pattern. producePageData runs two queries on one pooled
 * connection. The first fetches the thresholds. The second fetches the THRESHOLDS_PROMPT lookups,
 * which choose the page header. It then walks the threshold rows through the ScrollHelper, keeping
 * only the rows on the current page as maps in the session data. The "flag" request parameter
 * selects the alert-manager or the task-manager buttons and labels, and it also goes back into the
 * page and into the scroll links. The connection, statements and result sets are held in instance
 * fields rather than locals.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class Managethresholds extends BaseFormProcessor 
{
	private Connection connection;
	ResultSet rs = null, rs1 = null;
	private ScrollHelper scroller;
	PreparedStatement csmt = null;
	PreparedStatement pstmt = null;
	
	String imagesDisplayFlag = null;
	public Managethresholds() 
	{
		setUseWrapper(true);
		scroller = new ScrollHelper(10,5);
	}

	static final Object[] ALLOWED_RESPS = {
		ResponsibilitiesHelper.MANAGE_ALERTS,
		ResponsibilitiesHelper.MANAGE_TASKS};
	protected Object[] getAllowences(){
		return ALLOWED_RESPS;
	}
	
	HashMap producePageData() 
	{
		// The page is set from the request before any row is read, so that scroller.next() in the
		// row loop knows which rows fall on the requested page.
		scroller.setPage(req);
		
		final HashMap sessionData = getSessionData();
		Vector vecActions = null;
		// Clearing first means keys from an earlier render, such as taskmgr or threshold_link,
		// start absent.
		sessionData.clear();
		HashMap[] actions = null;
		HashMap hmAction = null;
		String[] search_name = null;
		
		String[] aSearch_Name = getStringParameterValues("search_name");
		
		// Only the first search value is used. It is copied into its own array so that the
		// empty-to-"%%" rewrite below changes search_name but not aSearch_Name, which is later
		// echoed back to the page.
		if (aSearch_Name != null) {
			search_name = new String[1];
			search_name[0] = aSearch_Name[0];
		}

		String[] aPage = { "1" };
		String[] page = getStringParameterValues("page");
		
		if (page == null) {
			page = aPage;
		}
		sessionData.put("scrollbar",null);
			
		sessionData.put("page", page[0]);
		
		try
		{
			connection = getDefaultConnection("Managethresholds", false);
			
			StringBuffer sb2 = new StringBuffer();

			if (search_name != null) 
			{
				// An empty search becomes "%%". LIKE matches that against any non-null name, so an
				// empty search lists every threshold of the enterprise.
				if ("".equals(search_name[0]))
				{
				   	search_name[0] = "%%";
				}  
				sb2.append("select threshold_name, comments, threshold_id from si_threshold_v where upper(threshold_name) like upper(?) and ENTERPRISE_ID=?");
			} 
			else
			{
				 sb2.append("select threshold_name, comments, threshold_id from si_threshold_v where ENTERPRISE_ID=?");
			}

			csmt = connection.prepareStatement(sb2.toString());
			// The enterprise placeholder is bound at 2 when the name placeholder exists, and at 1
			// otherwise.
			int paramIndex = 1;
			if (search_name != null)
			{
				// User wildcards are translated before binding: '*' becomes '%' and '+' becomes a
				// space, so "disk*+full" is sent as "disk% full".
				csmt.setString(paramIndex++, search_name[0].replace('*', '%').replace('+', ' '));
			}
			csmt.setString(paramIndex, getSession().getValue("enterpriseid").toString());
			rs = csmt.executeQuery();
			
			String sql = "select lookup_code, meaning from si_lookups where lookup_type=?";
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, "THRESHOLDS_PROMPT");
			rs1 = pstmt.executeQuery();
		    
			// Any flag other than ALR_MNG gets the task-manager buttons, the taskmgr labels and no
			// threshold_link.
			String[] flag = this.getStringParameterValues("flag");
			imagesDisplayFlag = flag[0];
			HashMap alertmgr = new HashMap();
			addLabelNames(alertmgr);
			if(imagesDisplayFlag.equals("ALR_MNG"))
			{
				
				sessionData.put("url1", "Managealerts");
				sessionData.put("img1", "button_manage_alerts.gif");
				sessionData.put("url2", "Bringcreatealerts?search1=");
				sessionData.put("img2", "button_create_alert.gif");					
				sessionData.put("alertmgr", alertmgr);
				HashMap threshold_link = new HashMap();
				threshold_link.put(":search_name_link", "");
				addLabelNames(threshold_link);
				ArrayList thresh_link = new ArrayList();
				thresh_link.add(threshold_link);
				sessionData.put("threshold_link", thresh_link);
			}
			else
			{
				sessionData.put("url1", "Managetasks");
				sessionData.put("img1", "button_manage_tasks.gif");
				sessionData.put("url2", "Createtasks");
				sessionData.put("img2", "button_create_task.gif");
				sessionData.put("taskmgr", alertmgr);				
				sessionData.remove("threshold_link");
			}
			// Every lookup row is scanned. If several rows carry the flag's code, the meaning of
			// the last one becomes the header.
			while(rs1.next())
			{
				if(flag[0].equals( rs1.getString("lookup_code")))
				{
					sessionData.put("header",rs1.getString("meaning")); 
				}
			}
		}
		catch(SQLException sq)
		{
			
		}
		catch(Exception e)
		{
			
		}
		
		vecActions = new Vector(); //to hold values.
		try 
		{
			// rs stays null when the first query was not executed, and the loop is then skipped,
			// leaving an empty list.
			while (rs != null && rs.next()) 
			{
				// Rows outside the current page are read but produce no map.
				if (this.scroller.next()) 
				{
					hmAction = new HashMap();
					// A "." value is treated as no value, so the key is left out of the row map.
					if(!(rs.getString("threshold_id")).equals(".")){
					hmAction.put("threshold_id",rs.getString("threshold_id"));	
					}
					if(!(rs.getString("threshold_name")).equals(".")){
					hmAction.put("thresh_name",rs.getString("threshold_name"));
					}
					String description = "";
					String descriptionshort = "";  
					if((rs.getString("comments") !=null && !(rs.getString("comments")).equals(".")) )
							description = rs.getString("comments").trim();
					// Comments over 36 characters are cut to 36 characters plus "...", so a
					// 40-character comment shows as 39 characters. The full text is stored as
					// description after EscapeHelper.rolloverString.
					if (description.length() > 36) { 
					descriptionshort = description.substring(0, 36)+"...";
					}
					else {
					descriptionshort = description; 
					}
					
					description = EscapeHelper.rolloverString(description);
					hmAction.put("descriptionshort",descriptionshort);
					hmAction.put("description", description);
					
					if (aSearch_Name != null)
					{
						// The search is echoed in '*' form, so "disk%" shows as "disk*".
						hmAction.put("search_name", aSearch_Name[0].replace('%', '*'));
						hmAction.put(":search_name", aSearch_Name[0].replace('%', '*'));
						
					}
		 			hmAction.put("flag", getStringParameterValues("flag")[0]);
										
					hmAction.put("page", page[0]);					
					addLabelNames(hmAction);
					triggerRowColor(hmAction); 
									
					vecActions.add(hmAction);
				}
				
			}
			
		} 
		catch (SQLException e) 
		{
		} 
		finally 
		{
        	// Both statements and both result sets are closed, and the connection is returned,
        	// whether or not the loop threw.
        	SQLHelper.closeStatement(csmt);
        	SQLHelper.closeResultSet(rs);
        	SQLHelper.closeStatement(pstmt);
        	SQLHelper.closeResultSet(rs1);
        	returnConnection(connection);
		}
		
		// The template receives an array, so the collected rows are copied out of the Vector.
		actions = new HashMap[vecActions.size()];
		//Copy the vector into the array
		vecActions.copyInto(actions);	
			
		sessionData.put("available_thresh", actions);
				
		String[] flag = this.getStringParameterValues("flag");
		// The flag value itself becomes a key set to "_on", for example ALR_MNG -> "_on".
		sessionData.put(flag[0],"_on");
		sessionData.put("flag", flag[0]);
		
		if (aSearch_Name != null) 
		{
		  // The session's search_name keeps the SQL form ('%' and spaces), while the rows and the
		  // scroll links use the '*' form.
		  sessionData.put("search_name", aSearch_Name[0].replace('*', '%').replace('+',' '));
		}
		
		if (aSearch_Name != null) 
		{
			// The scroll links carry the URL-encoded search in '*' form plus the flag, so paging
			// keeps both the filter and the mode.
			scroller.apply(sessionData, "&search_name=" + HttpUtils.urlEncode(aSearch_Name[0].replace('%', '*')) + "&flag="+flag[0]);
		} 
		else 
		{
			scroller.apply(sessionData, "&flag="+flag[0]);
		}
		//return helppage
		sessionData.put("helppage", "Working_with_Thresholds.htm");		    
		return sessionData;
	}

	HashMap validateFormData() 
	{
		return null;
	}

	String getTemplateName() 
	{
		return "alertmgr_manage_thresholds_template.htm";
	}

	String getSubmitPage() 
	{
		return "Managethresholds";
	}

	String getCancelPage() 
	{
		return "lookatme";
	}
}
