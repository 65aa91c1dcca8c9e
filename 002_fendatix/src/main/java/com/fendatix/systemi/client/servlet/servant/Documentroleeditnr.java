/*
 * Serves a form that creates or edits a document role. producePageData fills the session map with
 * a heading, the role's stored name and a "checked" flag for each access right it holds.
 * validateFormData reads the submitted name and ticked rights, rejects an empty or duplicate name,
 * and calls a stored procedure to insert or update the role. Access rights travel as a string of
 * '0'/'1' characters, with right code N at index N-1. getRightsInput builds that string from the
 * request, and the two checkRightBox overloads turn it back into checkbox flags.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;
import com.fendatix.workflow.ui.Userroledefine;

import java.security.AccessControlException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

public final class Documentroleeditnr extends BaseFormProcessor {
	/**
	 * Matches the two column keys, "firstcol" and "secondcol", that the four-argument
	 * checkRightBox fills in each row of "right_list".
	 */
	final int COLS_PER_ROW = 2;
	private static final String CLASS_ID = "Documentroleeditnr";
	public Documentroleeditnr() {
		setUseWrapper(true);
	}
	
	@Override
	protected String getNoParametersPage() { return "Connectionerror"; }
	
	/**
	 * A missing "roleid" parameter selects create mode; otherwise the role is loaded for the
	 * session's enterprise. Right names are stored as "rightCode_<code>" before either branch
	 * runs. "title" is set after the connection is returned, except when no connection was
	 * obtained, which returns early without a title.
	 */
	HashMap producePageData()
	{
		final 	HashMap result = getSessionData();
		// The session map is reused across requests, so clearing it keeps edit-mode keys such as
		// "rolename" out of a later create form.
		result.clear();
		final String[] paramCheckNewRole = getStringParameterValues("roleid");		
		boolean newRole = (paramCheckNewRole == null ? true : false);
		int roleId=-1;
		result.put("DOC_MNG", "_on");
		Connection con = null;		
		result.put("page", getStringParameterValue("page", "1", 0));		
		result.put("SEARCH_NAME", getStringParameterValue("SEARCH_NAME", "", 0));
		try 
		{
			con = getDefaultConnection(CLASS_ID, false);
			if (con == null)
			{
				Logger.error(CLASS_ID, "no valid db connection obtained.", null);
				return result;
			}
			final ArrayList rightsList = Userroledefine.getRightsLookup(con);
			for(int i=0; i < rightsList.size(); i++)
			{
				final HashMap rgHash = (HashMap) rightsList.get(i);
				final int rightCode = Integer.valueOf(rgHash.get("ACCESS_RIGHT_CODE").toString());
				final String rightName = rgHash.get("ACCESS_RIGHT_NAME").toString();
				result.put(("rightCode_" + rightCode), rightName);
			}
			
			if (!newRole)
			{
				result.put("heading", getResource().getString("actedit") + " " + getResource().getString("subheading"));
				final String[] paramRoleID = getStringParameterValues("roleid");
				
				try 
				{
					// A non-numeric id is ignored here, so roleId stays -1 and is stored and
					// queried as "-1".
					roleId = Integer.parseInt(paramRoleID[0]);
				} 
				catch (NumberFormatException ne) {}				
				result.put("actmode", getResource().getString("actedit"));
				result.put("roleid", "" + roleId);
				result.put("page", getStringParameterValue("page", "1", 0));
				
				final 	String 	sqlStr = "SELECT role_name, access_rights "
									+	" FROM SI_DMS_ROLES "
									+	" WHERE ROLE_ID = " + roleId + " AND enterprise_id = " + getSession().getValue("enterpriseid").toString();
																								
				Logger.debug(CLASS_ID, "query: " +  sqlStr, null);
				
				// If no row matches the id and enterprise, the handler throws
				// AccessControlException. The outer catch logs it, and the page is shown without a
				// role name or ticked boxes.
				SQLHelper.executeQuery(con, sqlStr, new  ResultHandler(){
					public void handle(ResultSet rs) throws SQLException {
						if(rs.next())
						{
							result.put("rolename", rs.getString(1));
							final String rightAccess = rs.getString(2);
							// A null or empty rights string leaves every box unticked.
							if(rightAccess != null && rightAccess.length() > 0)
								checkRightBox(result, rightsList, rightAccess);
						}
						else throw new AccessControlException("Invalid or not allowed db id specified");
					}});
			}
			else 
			{
				result.put("heading", getResource().getString("actcreate") + " " + getResource().getString("subheading"));
				result.put("role", getResource().getString("newrole"));
				result.put("actmode", getResource().getString("actcreate"));
			}
		}
		catch(Exception e)
		{
			Logger.error(CLASS_ID, "Exception: "+e.toString(), null);
		}
		finally
		{
			returnConnection(con);
		}
		result.put("title", "FendaTix Enterprise Compliance Platform - " + getResource().getString("managername")
								+ " - " + (newRole ? getResource().getString("actcreate"):getResource().getString("actedit")));
		
		return result;
	}
	
	/**
	 * Returns null when the procedure reports success, so the caller can move on. It returns the
	 * session map with "erroralert" set on a missing connection, an empty or duplicate name, a
	 * procedure error code or an exception.
	 */
	HashMap validateFormData()
	{
		HashMap result = getSessionData();
		final String 	rolename = getStringParameterValue("rolename", "", 0).trim();
		final long 	rolenm = getLongParameterValue("roleid", -1L, 0);
		final	String	enterpriseId = getSession().getValue("enterpriseid").toString();
		final	String	userId = getSession().getValue("userid").toString();
		CallableStatement stmt = null;		
		boolean commit = true;
		
		
		Connection conn = null;
		
		try
		{
			conn =  getDefaultConnection(CLASS_ID, false);
		}		
		catch(SQLException e)
		{
			Logger.error(CLASS_ID, "Exception: " + e, e);
			
		}
		if(conn == null)
		{
			Logger.error(CLASS_ID, "no valid db connection obtained.", null);
			result.put("erroralert", "no valid db connection obtained.");
			return result;
		}
		result.put("rolename", rolename);
		// A missing "roleid" gives -1, which marks a new role and is kept out of the map.
		if(rolenm >= 0) 
			result.put("roleid", rolenm + "");
		final ArrayList rightsList = Userroledefine.getRightsLookup(conn);
		int 	rowNum = getIntParameterValue("rownum", 0, 0);
		// The submitted rights are put back into the checkbox rows before validating, so a
		// rejected form redisplays the user's ticks.
		final	String	rightsInputS = getRightsInput(rightsList, rowNum);
		checkRightBox(result, rightsList, rowNum, rightsInputS);
		try
		{	
			String message = "";
			
			if(rolename == null || rolename.length() == 0) 
					message = getResource().getString("name_empty");
			else {
					// Names are compared upper-cased, so "Editors" and "EDITORS" count as
					// duplicates. When editing, the role's own id is excluded, so keeping its
					// current name passes.
					String queryStr = "select role_id from SI_DMS_ROLES where enterprise_id = " 
								+ enterpriseId + " and UPPER(role_Name) = '"
								+ SQLHelper.stringQuote(rolename.toUpperCase()) + "'";

					if(rolenm > 0) queryStr += " and role_id != " + rolenm;
					if(Lifecycleedit.hasDuplicateName(conn, queryStr))
						message = getResource().getString("name_duplicate");
			}
			// This early return happens with commit still true, so the finally block commits a
			// connection that has no pending changes.
			if(message != null && message.length() > 0)
			{
				result.put("erroralert", message);
				return result;
			}

			// The call text comes from the eleven names in si_relationships, and the positions
			// 1–11 set below follow that array's order.
			String 	procRolesSQLStr = Dashboardedit.prepareSQLQuery(si_relationships, PROCESS_ROLES);
			String 		mode = "UPDATE";			
			if(rolenm < 0)  mode = "INSERT";
			
			Logger.debug(CLASS_ID, "mode,  rid, name, access rights: ", null);
			Logger.debug(CLASS_ID, mode + ", " +  rolenm + ", " 
																	+ rolename + ", " +  rightsInputS, null);
  			stmt = conn.prepareCall(procRolesSQLStr);
			stmt.setString(1, mode);
			if(mode.equalsIgnoreCase("INSERT")) 
			{
				stmt.setInt(2, 1); // dummy value; the new id comes back as an out parameter
				stmt.registerOutParameter(2, Types.INTEGER);
			}
			else
				stmt.setLong(2, rolenm);
			stmt.setString(3, rolename);
			stmt.setString(4, rightsInputS);
 			stmt.setString(5, enterpriseId);
 			// Creator and last updater are both the session user; a non-numeric user id throws
 			// here and is rolled back by the catch.
 			stmt.setInt(6, Integer.valueOf(userId).intValue());
 			stmt.setInt(7, Integer.valueOf(userId).intValue());
 			stmt.setString(8, "");
 			stmt.setString(9, "'<?xml version=\"1.0\" encoding=\"UTF-8\"?>',");
			stmt.registerOutParameter(10, Types.INTEGER);
			stmt.registerOutParameter(11, Types.VARCHAR);
			stmt.execute();
			// An out code of 0 means success; any other value puts the procedure's message from
			// parameter 11 into "erroralert" and causes a rollback.
			if(stmt.getInt(10)==0)
				commit = true;
			else 
			{
				commit = false;
				result.put("erroralert", stmt.getString(11));
				return result;
			}			
		}
		catch(Exception e)
		{
			commit = false;
			Logger.error(CLASS_ID, "Exception: " + e, e);
			result.put("erroralert", e.toString());
		}		
		finally
		{	
			try {
				if(commit)
				{
					conn.commit();
					Logger.debug(CLASS_ID, "committed.....", null);
				}
				else
				{
					conn.rollback();
					Logger.debug(CLASS_ID, "rolledback.....", null);
				}
			}
			catch (SQLException e)
			{
				Logger.error(CLASS_ID, "SQL exception at updating commit/rollback :" +e, e);
			}	
			SQLHelper.closeStatement(stmt);
			returnConnection(conn);
		}
		// null tells the caller that the save succeeded.
		return commit ? null : result;
	}

	String getTemplateName()
	{
		return "document_role_edit_nr.htmp";
	}

	String getSubmitPage()
	{
		// Example: page "3" with filter "ab" yields "Documentroles?page=3&SEARCH_NAME=ab",
		// returning to the same list page and search.
		final String pagenum = getStringParameterValue("page", "1", 0);
		final String filterstr = getStringParameterValue("SEARCH_NAME","",0);
		final String sp = "SEARCH_NAME";
		return "Documentroles" + "?page=" + pagenum +"&"+sp+"="+(HttpUtils.urlEncode(filterstr));
	}
	String getCancelPage()
	{
		return getSubmitPage();
	}
	protected Object[] getAllowences() {
		return Documentmanager.ALLOWED_RESPS;
	}
	
	protected boolean isTransactional()
	{ return true; }

	/**
	 * Flags are keyed by list position, not by right code. Example: rights "0100" and a right at
	 * list index 0 with code 2 give "checkflag_0" = "checked". Codes longer than the string stay
	 * unticked.
	 */
	void checkRightBox(HashMap result, ArrayList  rightsList, String rightsAccess)
	{
		for(int index = 0 ; index < rightsList.size(); index++)
		{
			final HashMap rgHash = (HashMap) rightsList.get(index);
			final int rightCode = Integer.valueOf(rgHash.get("ACCESS_RIGHT_CODE").toString());
			if((rightsAccess.length() >= rightCode))
			{
				if(rightsAccess.charAt(rightCode-1) == '1') 
					result.put(("checkflag_" + index), "checked");
			}	
		}
	}
	
	/**
	 * Walks the first rowNum rows of "right_list" and pairs each row with up to COLS_PER_ROW
	 * rights in list order. Example: with 3 rights and rowNum 2, row 0 takes rights 0 and 1, and
	 * row 1 takes right 2 before rightCount stops the loop. rowNum must not exceed the rows
	 * already in "right_list", and each row needs its column maps.
	 */
	void checkRightBox(HashMap result, ArrayList  rightsList, int rowNum, String rightsAccess)
	{
		ArrayList rightList = new ArrayList();
		if(result.get("right_list") != null)
			rightList = ( ArrayList)result.get("right_list");
		
		final int rightCount = rightsList.size();
		int rightIndex = 0;
		for(int index = 0 ; index < rowNum ; index++)
		{
			final HashMap rightHash = (HashMap) rightList.get(index);
			
			for(int rowIndex = 0; rowIndex < COLS_PER_ROW; rowIndex++)
			{
				if(rightIndex >= rightCount) break;
				
				final HashMap rgHash = (HashMap) rightsList.get(rightIndex);
				final int rightCode = Integer.valueOf(rgHash.get("ACCESS_RIGHT_CODE").toString());
				
				if((rightsAccess.length() >= rightCode))
				{
					if(rightsAccess.charAt(rightCode-1) == '1') 
					{
						String rightColumn = "";
						
						if(rowIndex == 0) rightColumn = "firstcol";
						else if(rowIndex == 1) rightColumn = "secondcol";
						
						final HashMap rightColHash = (HashMap) rightHash.get(rightColumn);
						rightColHash.put(("checkflag" + (rowIndex+1)), "checked");
						rightHash.put(rightColumn, rightColHash);
					}
				}
				rightIndex++;
			}
			rightList.set(index, rightHash);
		}
		result.put("right_list", rightList);
	}	
	
	/**
	 * Starts from 31 '0' characters and sets index code-1 to '1' for each submitted "rights"
	 * value. Codes outside 1..31 are skipped. Example: {"2","5"} gives "01001" followed by 26
	 * zeros.
	 */
	String getRightsInput(ArrayList  rightsList, int rowNum)
	{
		final StringBuffer rightAccess = new StringBuffer();
		for(int index = 0 ; index < 31; index++)
			rightAccess.append("0");
	
		final String[] rights = getStringParameterValues("rights");

		if(rights != null)
		{
			for(int index = 0 ; index < rights.length; index++)
				Logger.debug(CLASS_ID, "chekec input[]: " + rights[index], null);
			
			for(int index = 0 ; index < rights.length; index++)
			{
				final int rightCode = Dashboardutil.getIntFromString(rights[index]);
				if(rightCode >= 1 && rightCode <= rightAccess.length())
					rightAccess.setCharAt(rightCode-1,'1');
			}
		}
		Logger.debug(CLASS_ID, "getRightsInput() returns: " + rightAccess, null);
		return new String(rightAccess);
	}

	/**
	 * Stored procedure that inserts or updates a role. The order of si_relationships fixes the
	 * parameter positions used by the stmt.set calls, with error code and message as out
	 * parameters 10 and 11.
	 */
	static String PROCESS_ROLES = "SI_EMS_SV.process_user_roles";
	static String[] si_relationships = new String[] {"x_mode",
												   "x_role_id",
												   "x_role_name",
												   "x_access_rights",
												   "x_enterprise_id",
												   "x_created_by",
												   "x_last_updated_by",
												   "x_xml",
												   "x_comments",
												   "x_error_code",
												   "x_error_message"};
}
