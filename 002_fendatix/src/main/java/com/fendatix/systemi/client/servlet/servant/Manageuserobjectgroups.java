/*
 * Lists the object groups of the session's enterprise, most recently updated first, with counts of
 * their objects, users and user groups, filtered by an optional name search and paged by
 * ScrollHelper. producePageData first gets a connection, then normalizes the search: '*' becomes
 * '%' for the query and is turned back to '*' for display and links. It then passes the SQL to
 * SQLHelper.executeQuery with an anonymous ResultHandler. That handler adds one map to hmList for
 * each row on the current page. The list is stored under grouplist after the connection is
 * returned, so the page still renders with whatever rows were collected when an error is logged.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public final class Manageuserobjectgroups extends BaseFormProcessor{
      
	public Manageuserobjectgroups()
	{
		setUseWrapper(true);
		scroller = new ScrollHelper(10,5);
	}	 
	
	 HashMap producePageData()
	 {
	 	final HashMap hmPageData = getSessionData();
 		hmPageData.clear();
 				
 		Connection groupConn = null;
		
 		//create a connection to the database
 		try
 		{
			// A failure here is only logged. groupConn stays null, and the finally below returns a
			// connection only when one was obtained.
			groupConn = getDefaultConnection(CLASS_ID,false);
 		}	
 		catch(Exception e)
 		{
 			Logger.error(CLASS_ID,"exception obtaining connection.."+e,null);
 		}
				
 		final String enterpriseId = String.valueOf(getSession().getValue("enterpriseid"));

		
 		// A typed '*' becomes the SQL wildcard, so "net*" is searched as "net%".
 		final String searchText = getStringParameterValue(SEARCH,"",0).replace('*','%');
 		hmPageData.put(SEARCH,searchText);
 		// The colon-prefixed key holds the display form, in which "net%" shows as "net*".
 		hmPageData.put(":" + SEARCH,searchText.replace('%','*'));
 		hmPageData.put("USR_MNG", "_on");
		
 		scroller.setPage(req);
			
 		final ArrayList hmList = new ArrayList();

 		try
 		{
 			String query = 	new StringBuffer()
 							.append("select object_group_id, object_group_name, ")
 							.append("(select count(OBJECT_ID) from SI_OBJECT_GROUP_DETAILS_V where OBJECT_GROUP_ID = a.OBJECT_GROUP_ID) OBJECT_COUNT, ")
 							.append("(select count(USER_ID) from SI_OBJECT_GROUP_USERS where OBJECT_GROUP_ID = a.OBJECT_GROUP_ID) USER_COUNT, ")
 							.append("(select count(USER_GROUP_ID) from SI_OBJECT_GROUP_USER_GROUPS where OBJECT_GROUP_ID = a.OBJECT_GROUP_ID) USER_GROUP_COUNT ")
 							.append(" from si_object_groups a where enterprise_id=")
							.append(enterpriseId)
							.toString();
													  
 			// The search is upper-cased and passed through SQLHelper.stringQuote before it is
 			// placed in the literal. It is compared with upper(object_group_name), so the match
 			// ignores case.
 			if(!searchText.equals(""))
 				query += " and upper(object_group_name) like '"+SQLHelper.stringQuote(searchText.toUpperCase())+"'";
 							
 			query += " order by last_update_date desc";
 			log("query:"+query);
 			
 			SQLHelper.executeQuery(groupConn,query,
 						new ResultHandler()
 						{
 							public void handle(ResultSet rs) throws SQLException
 							{
 								// Tooltip texts are looked up once per query, not once per row.
 								final String tooltipAssignObj = getResource().getString("tooltip.assgnObj");
 								final String tooltipAssignUsr = getResource().getString("tooltip.assgnUsr");
 								final String tooltipAssignUsrGrp = getResource().getString("tooltip.assnUsrGrp");
 								
 								while(rs.next())
 								{
 									if(scroller.next())
 									{
										final HashMap hmCurrentRow = new HashMap();
 										// The columns are read by index (1 is the id, 2 is the
 										// name). Appending "" turns a null name into the text
 										// "null".
 										hmCurrentRow.put(OBJ_GROUP_NAME,rs.getString(2)+"");
 										hmCurrentRow.put(OBJ_GROUP_ID,rs.getInt(1)+"");
 										// Search and page are read again from the request for
 										// every row, with the page defaulting to "1".
 										hmCurrentRow.put(SEARCH,getStringParameterValue(SEARCH,"",0).replace('%','*'));
 										hmCurrentRow.put(PAGE,getStringParameterValue(PAGE,"1",0));
 										
 										// Each of the three counts independently picks
 										// assign_now.gif when it is zero and new_pencil.gif
 										// otherwise. The value closes the src quote and adds size
 										// attributes.
 										if(rs.getInt("OBJECT_COUNT") == 0){
 											hmCurrentRow.put(".editGroupObjects", "assign_now.gif"+"\" width=60 height=9 border=\"0\" ");}
 										else{
 											hmCurrentRow.put(".editGroupObjects", "new_pencil.gif"+"\" width=18 height=15 border=\"0\" ");}
 											
 										if(rs.getInt("USER_COUNT") == 0){
 											hmCurrentRow.put(".editGroupUsers", "assign_now.gif"+"\" width=60 height=9 border=\"0\" ");}
 										else{
 											hmCurrentRow.put(".editGroupUsers", "new_pencil.gif"+"\" width=18 height=15 border=\"0\" ");}
 										
 										if(rs.getInt("USER_GROUP_COUNT") == 0){
 											hmCurrentRow.put(".editGroupUsrGrps", "assign_now.gif"+"\" width=60 height=9 border=\"0\" ");}
 										else{
 											hmCurrentRow.put(".editGroupUsrGrps", "new_pencil.gif"+"\" width=18 height=15 border=\"0\" ");}
 										triggerRowColor(hmCurrentRow);
 										hmCurrentRow.put("tooltip.assgnObj",tooltipAssignObj);
 										hmCurrentRow.put("tooltip.assgnUsr",tooltipAssignUsr);
 										hmCurrentRow.put("tooltip.assnUsrGrp",tooltipAssignUsrGrp);
 										hmList.add(hmCurrentRow); 
 									}
 								}
 							}
 						});
 		}
		catch(Exception e)
		{
			Logger.error(CLASS_ID,"exception occured:"+e,null);
		}
		
		finally
		{
			// Returned only when a connection was obtained, because the first try may have left
			// groupConn null.
			if(groupConn != null) returnConnection(groupConn);
		}
		hmPageData.put(OBJ_GROUP_LIST,hmList);
		// Scroll links carry only the URL-encoded search in '*' form. Unlike the user-groups page,
		// they have no random part.
		scroller.apply(hmPageData,"&"+SEARCH+"="+HttpUtils.urlEncode(getStringParameterValue(SEARCH,"",0).replace('%','*')));
		return hmPageData;
	}

	HashMap validateFormData()
	{
		return null;
	}
	
	String getTemplateName(){
		return "manage_user_object_groups.htm";
	}
	
	String getSubmitPage(){
		return null;
	}
	
	String getCancelPage(){
		return null;
	}
	
	/**
	 * Writes a debug entry under CLASS_ID with an "-> " prefix.
	 */
	void log(final String msg)
	{
		Logger.debug(CLASS_ID,"-> "+msg,null);
	}
	
	String CLASS_ID = "Manageuserobjectgroups";
	
	/**
	 * Keys shared by the session data, the row maps and the request parameters. SEARCH and PAGE
	 * are also parameter names.
	 */
	static final String SEARCH = "search";
	static final String PAGE = "page";
	static final String OBJ_GROUP_ID = "groupid";
	static final String OBJ_GROUP_NAME = "groupname";
	static final String OBJ_GROUP_LIST = "grouplist";
	
	ScrollHelper scroller;
	static final Object[] ALLOWED_RESPS = {ResponsibilitiesHelper.MANAGE_USERS}; 
	protected Object[] getAllowences(){
		return ALLOWED_RESPS;
	}
	
}
