/*
 * Lists the user groups of the session's enterprise, highest id first, with each group's member
 * count, optionally filtered by name and paged by ScrollHelper. producePageData assembles the SQL
 * text and sets the scroller page. It builds a link suffix (customizer) holding the search and a
 * random number, then runs the query and turns each row on the current page into a map. Each map
 * holds edit labels, the group id and name, and an image chosen by member count. On an exception
 * it logs, sets error_alert to the localized message and returns what it has. The finally block
 * closes the result set and statement and returns the connection.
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

public class Manageusergroups extends BaseFormProcessor
{
	public Manageusergroups()
	{
		setUseWrapper(true);
		scroller = new ScrollHelper(10,5);
	}

	HashMap producePageData()
	{
		final HashMap sessionData = getSessionData();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		sessionData.put("USR_MNG", "_on");
		sessionData.put("helppage", "Managing_User_Groups.htm");
		
		sessionData.put("error_alert", "");
		String error = "";
		
		
		if(getStringParameterValue("x_search")!=null)
		sessionData.put(":x_search", getStringParameterValue("x_search"));
		
		final String defaultPage = "1";
		
		if(getStringParameterValue("x_page") != null)
		sessionData.put("x_page", getStringParameterValue("x_page"));
		
		final StringBuffer query = new StringBuffer();
		query.append("Select user_group_id, user_group_name, ")
				.append("(select count(USER_ID) from SI_USER_GROUP_USERS_V b ")
				.append("where b.USER_GROUP_ID=a.USER_GROUP_ID) USER_COUNT from si_user_groups a");
				// The enterprise id must be stored in the session as an Integer, because the cast
				// happens before any error handling.
				int  enterprise_id = ((Integer) getSession().getValue("enterpriseid")).intValue();
			query.append(" where enterprise_id = " + enterprise_id);
				String search = getStringParameterValue("search1");
				if(search == null)
				search = "";
				String temp_search_string = search; 
				// When the search holds a quote, EscapeHelper.addChar is applied with the quote
				// character before the text goes inside the quoted literal. The page shows back
				// the unaltered search.
				if(temp_search_string.indexOf('\'') != -1) 
				temp_search_string = EscapeHelper.addChar(search, '\'', '\'');
				sessionData.put("Search", search);
				// An empty search adds no filter. Otherwise the text is used as the LIKE pattern
				// as typed, without any '*' translation.
				if(search.length() > 0)
				query.append(" and upper(user_group_name) like upper('" + temp_search_string + "')");
				query.append(" order by user_group_id desc");
			Logger.debug(CLASS_ID,"query="+query.toString(),null);
			String new_param = "";

			// A missing or empty page parameter means page 1. Otherwise the scroller reads the
			// page from the request, and new_param copies it into every row.
			if(getStringParameterValue("page") == null)
		{
				scroller.setPage(1);	
				new_param = "1";
			}
			else if(getStringParameterValue("page").equals("")) 
			{
			scroller.setPage(1);
			new_param = "1";
			}
			else
		{
		scroller.setPage(req);
		new_param =  getStringParameterValue("page");
		}
			
			
	final StringBuffer sb = new StringBuffer();
			String tmp_search1 = HttpUtils.urlEncode(search);
			sb.append("&search1=").append(tmp_search1);
	
			
			// The random number from UNIQUE_GEN makes the suffix differ on each render.
			sb.append("&random=").append(BaseFormProcessor.UNIQUE_GEN.nextInt());
			final String customizer = sb.toString();
			sessionData.put(".customizer", customizer);
			try
			{
					conn = getDefaultConnection(CLASS_ID,false);
					pstmt = SQLHelper.prepareStatement(conn, query.toString());
					// When no statement could be prepared, the method returns early, without
					// groups and without scroll data.
					if(pstmt == null)
					{
						return sessionData;
					}
					rs = SQLHelper.executeQuery(conn, pstmt);

					ArrayList list = new ArrayList();
					while(rs.next())
					{
						if(this.scroller.next())
						{
									HashMap hmAction =new HashMap();
							hmAction.put("label.edit_grp", getResource().getString("label.edit_grp"));
							hmAction.put("label.assgn_usr", getResource().getString("label.assgn_usr"));
							hmAction.put("x_user_group_id", ""+rs.getInt("user_group_id"));
							hmAction.put(":search_name",search);
							hmAction.put("page", new_param);
							
							
							// A group with no members shows assign_now.gif, and any other group
							// shows new_pencil.gif. The value closes the src quote and appends
							// size attributes, so the template must place it inside a quoted src.
							if(rs.getInt("USER_COUNT") == 0)
							hmAction.put(".editUserImage", "assign_now.gif"+"\" width=60 height=9 border=\"0\" ");
							else
							hmAction.put(".editUserImage", "new_pencil.gif"+"\" width=18 height=15 border=\"0\" ");

							hmAction.put("x_user_group_name",rs.getString("user_group_name"));
									
							applyUniqueId(hmAction);
							triggerRowColor(hmAction);	
							list.add(hmAction);
							
						}
					}
			sessionData.put("groups", list);
			// Scroll links are produced only on the success path, and they carry the same
			// customizer suffix that was stored above.
			scroller.apply(sessionData, customizer);
			
	}
  	catch(SQLException sqe)
	{
		Logger.error(CLASS_ID, "SQLException:"+sqe.getMessage(),null);
                sessionData.put("error_alert",getResource().getString("ERROR_ALERT")); 
		return sessionData;
	}
	catch(Exception e)
	{
		Logger.error(CLASS_ID, "exception:"+e.getMessage(),null);
		sessionData.put("error_alert", getResource().getString("ERROR_ALERT"));
		return sessionData;						

	}finally {
		SQLHelper.closeResultSet(rs);
		SQLHelper.closeStatement(pstmt);
		
		returnConnection(conn);
	}
	return sessionData;
	}

	  HashMap validateFormData() {
		return null;
	}

	 String getTemplateName() {
		return "user_manage_groups_template.htmp";
	}

	 String getSubmitPage() {
		return null;
	}

	 String getCancelPage() {

		return null;
	}

	protected boolean needUniqueId() {

	  return true;
	}

	 protected Object[] getAllowences()
	 {

		  return ALLOWED_RESPS;
	 }

	 private String CLASS_ID = "Manageusergroups";
	  private ScrollHelper scroller;
	  static final Object[] ALLOWED_RESPS = { ResponsibilitiesHelper.MANAGE_USERS };

}
