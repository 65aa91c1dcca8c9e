/*
 * Lists the enterprise's document roles one page at a time and deletes the roles the user ticks.
 * producePageData queries the roles, filtered by a case-insensitive LIKE on the name when a search
 * is given, and keeps only the rows the ScrollHelper accepts for the current page. Ticks are
 * carried between pages in the session map as "ref<n>" keys written by put_in_hash and read back
 * by getflag. validateFormData gathers those keys or the page's "delete" values and calls the
 * roles procedure in DELETE mode for each one. It commits only if every call succeeds, then
 * rebuilds the list with a message.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Vector;

public final class Documentroles extends BaseFormProcessor {
	static final String HV_ERROR = "error";
	/** The userinfo hv_error_not_connected. */
	static final String ERR_MSG_NOTCONNECTED = "not_connected";
	/** The userinfo hv_searchname. */
	static final String HV_SEARCH_NAME = "SEARCH_NAME";
	/** The module class id. */
	private static final String CLASS_ID = "Documentroles";
	/**
	 * Holds page state between calls; setPage reads the page from the request, and next() decides
	 * for each row whether it belongs on that page.
	 */
	private ScrollHelper scroller;

	/**
	 * Instantiates a new document roles processor.
	 */
	public Documentroles() {
		setUseWrapper(true);
		scroller = new ScrollHelper(10,5);
	}

	HashMap producePageData()
	{
		scroller.setPage(req);
		// The session map is not cleared, so "ref<n>" selections from other pages survive.
		HashMap result = getSessionData();
		result.put("ERROR", "");
		result.put("SUCC_MSG", "");
		result.put(HV_ERROR, null);
		result.put("DOC_MNG", "_on");
		Connection con = null;
		try {
			con = getDefaultConnection(CLASS_ID, false);					
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception obtaining connection.." + e, null);
			result.put("ERROR", e.getMessage());
			return result;
		}
		try {
			final Connection conn = con;
			final Vector resVec = new Vector();
			final Vector temp_v = new Vector();
			final String searchName = getStringParameterValue(HV_SEARCH_NAME, "", 0);
			result.put(HV_SEARCH_NAME, searchName);
			result.put(":" + HV_SEARCH_NAME, searchName);
			
			// Forming the SQL String..
			final 	String 	sqlStr = "SELECT ROLE_ID, ROLE_NAME, ACCESS_RIGHTS "
									+	" FROM SI_DMS_ROLES "
									+	" WHERE ENTERPRISE_ID = " + getSession().getValue("enterpriseid").toString()
					+ (searchName.length() == 0 ? "" : " AND UPPER(ROLE_NAME) LIKE UPPER('" 
															+ SQLHelper.stringQuote(searchName) + "')")
					+ " order by creation_date desc";
																								
			Logger.debug(CLASS_ID, "role list sqlStr: " +  sqlStr, null);
			// A "true" flag, which validateFormData sets before it calls this method, skips
			// reading the checkboxes again. The flag is then reset so the next plain request
			// stores the current page's ticks.
			String pagePushed = result.get("valPageCallproPage") != null ? result.get("valPageCallproPage").toString() : "false";
			if(pagePushed.equalsIgnoreCase("false")) 
			{
				Logger.debug(CLASS_ID, "\nPushing results into hashmap", null);
				result = put_in_hash(result);
			}
			else Logger.debug(CLASS_ID, "\nNO...  From valpagecallpropage", null);
			
			result.put("valPageCallproPage", "false");
			
			SQLHelper.executeQueryX(con, sqlStr, new  ResultHandler(){
					public void handle(ResultSet rs) throws SQLException {
					// firstnum and lastnum are the 1-based positions of the first and last rows
					// shown. counter ends as the count of all matching rows, including those on
					// other pages.
					int firstnum = 0;
					int lastnum = 0;
					boolean fnumfound = false;
					int counter = 0;
				while (rs.next()) {
					counter++;
					if (scroller.next()) {
						if(!fnumfound) {firstnum = counter; fnumfound = true; /*mark first record here*/}
					
						final HashMap rs_record = new HashMap();
						rs_record.put("num",new Integer(counter).toString());
						rs_record.put("checkflag",gettemp(counter));
						rs_record.put("roleid", rs.getString(1));
						rs_record.put("rolename", rs.getString(2));
						// Assumes 10 rows per page, as in the scroller. Example: row 10 gives page
						// 1, and row 11 gives page 2.
						int pageNum = 1;
						if(counter%10 == 0) pageNum = counter/10;
						else pageNum = counter/10 +1;							
						rs_record.put("page", "" + pageNum);
						rs_record.put(HV_SEARCH_NAME, HttpUtils.urlEncode(searchName));
						final String roleId = rs.getString(1);
						rs_record.put("dependentflag", "0");
						// Runs one extra query per displayed row; "1" marks a role that a
						// lifecycle role group still references.
						if(Documentroles.hasRoleDependent(conn, roleId))
							rs_record.put("dependentflag", "1");
						
						applyUniqueId(rs_record);
						if(!Docsearch.usesDMSRefactoredCode()) rs_record.put("nr", "nr");
						triggerRowColor(rs_record);
						lastnum = counter;
						resVec.addElement(rs_record);
					}
				}//while
				// Added once after the loop, so the size check below only passes when the handler
				// ran.
				temp_v.addElement(""+firstnum);
				temp_v.addElement(""+lastnum);
				temp_v.addElement(""+counter);//store total number of role rows;
			}});	
			
			final HashMap[] rootgr = new HashMap[resVec.size()];
			resVec.copyInto(rootgr);
			result.put("role_list", rootgr);
			if(temp_v.size()==3) 
			{
				result.put("total", temp_v.get(2));
				result.put("initnum", temp_v.get(0));
				result.put("finalnum",temp_v.get(1));
			}
			if(!Docsearch.usesDMSRefactoredCode()) result.put("nr", "nr");
			scroller.apply(result);
		}
		catch(Exception e)
		{
			final String remarks = e.getMessage();
			Logger.error(CLASS_ID, "Exception: "+remarks, null);
			result.put("ERROR", remarks);
		}
		finally
		{
			returnConnection(con);
		}
		return result;
	}
	/**
	 * A "submit_flag" of "produce" only refreshes the page data. Any other submit deletes the
	 * selected roles and returns a freshly built page map.
	 */
	HashMap validateFormData()
	{
		HashMap result = getSessionData();
		final String 	valPage = getStringParameterValue("submit_flag"); 
		if("produce".equals(valPage))
		{
			producePageData();
			return result;
		}
		int counter = 0;
		Connection conn = null;
		CallableStatement stmt = null;

		boolean success = true;
		
		String remarks = "";
		try
		{
			String processLifecyclesSQLStr = "";
			String[] pkeys = null;
					
			result = put_in_hash(result);
			// A "total" parameter means ticks were kept across pages. The ref1..ref<total> values
			// become the ids and are removed so those rows are not ticked afterwards. A
			// non-numeric total throws and marks the batch failed.
			final String total= getStringParameterValue("total");
			if (total!=null && !total.equals("")) 
			{
				// if value pushed from previous page....
				final Vector tempvec=new Vector();
				for (int i=1 ; i <= Integer.parseInt(total) ;i++) 
				{
					if (result.get("ref"+i)!=null) 
					{
						tempvec.add((String)result.get("ref"+i));
						result.remove("ref"+i);
					}
				}
				pkeys = new String[tempvec.size()];
				for (int i= 0 ;i < tempvec.size(); i++) 
					pkeys[i]=(String)tempvec.get(i);
			}
			else 
				pkeys = getStringParameterValues("delete");
					
			if(pkeys != null)
			{			
				conn = getDefaultConnection(CLASS_ID, false);
								
				if (conn == null)
				{
					result.put(HV_ERROR, MessageFormat.format(getResource().getString(ERR_MSG_NOTCONNECTED), remarks));
					return result;
				}
			
				processLifecyclesSQLStr = Dashboardedit.prepareSQLQuery(Documentroleedit.si_relationships, Documentroleedit.PROCESS_ROLES);
				stmt = conn.prepareCall(processLifecyclesSQLStr);
				for (int i = 0; i < pkeys.length; i++) 
				{
					// &= lets every selected role be attempted with the one prepared call, but a
					// single failure rolls the whole batch back.
					success &= deleteRole(conn, pkeys[i], stmt);  
					counter ++;
				}
			}
		}
		catch(Exception e)
		{
			final String msg = e.getMessage();
			Logger.error(CLASS_ID, "Exception: "+msg, null);
			success = false;
		}
		finally
		{
			try 
			{
				if(success) 
				{  
						Logger.debug(CLASS_ID+"????? ", "commited", null);
						if(conn != null) conn.commit();
				}
				else 
				{
						Logger.debug(CLASS_ID +"????? ", "rolled back", null);
						if(conn != null) conn.rollback();
				}
			}
			catch (SQLException e)
			{
				Logger.debug(CLASS_ID+"sql exception: ", e.toString(), null);
			}
			
			SQLHelper.closeStatement(stmt);
			returnConnection(conn);			
		}

		result.put("valPageCallproPage", "true");
		HashMap result2 = producePageData();
		if(success)
		{
			remarks = getResource().getString("ERROR_DELETE");
			Logger.debug(CLASS_ID, "validateFormData..." + remarks, null);
			result2.put("SUCC_MSG", remarks);
			// A counter of 0 means nothing was selected, so both messages are blanked.
			if(counter == 0)
			{
				result2.put("ERROR", "");
				result2.put("SUCC_MSG", "");
			}
		}
		else
		{
			// A refused delete or an exception rolled the whole batch back.
			result2.put("ERROR", getResource().getString("not_deleted"));
		}
		return result2;
	}
	String gettemp(int counter)
	{
		return this.getflag(getSessionData(),counter);
	}
	
	/**
	 * For rows initnum..finalnum, copies each "delete<n>" value into "ref<n>", storing null for
	 * unticked rows so an untick on a revisited page clears it. Without "initnum" the map is
	 * unchanged, and "finalnum" must be sent whenever "initnum" is.
	 */
	HashMap put_in_hash(HashMap result)
	{
		final String[] temp = getStringParameterValues("initnum");
		if(temp == null) return result;
		
		final int initnum= Integer.parseInt(temp[0]);
		final String finalnumstring = getStringParameterValues("finalnum")[0];
		final int finalnum=Integer.parseInt(finalnumstring);
		
		for (int n=initnum;n<=finalnum;n++) 
		{
			final String[] s= getStringParameterValues("delete"+n);
			if (s!=null) 
				result.put("ref"+n, s[0]);
			else 
				result.put("ref"+n, null);
		}
		return result;
	}
	/**
	 * Row positions here match the "num" values that producePageData assigns, so a ticked row
	 * stays ticked when its page is shown again.
	 */
	String getflag(HashMap result, int counter)
	{
		if (result.get("ref"+new Integer(counter).toString())!=null) 
			return "checked";
		else 
			return "";
	}

	/**
	 * Returns true when SQLHelper.executeQuery reports a count above zero for the lifecycle role
	 * groups; any exception is logged and gives false.
	 */
	public static boolean hasRoleDependent(Connection conn, String roleId)
	{
		boolean retVal = false;

		try {
			String qryStr = "SELECT LIFECYCLE_ID FROM SI_DMS_LIFECYCLE_ROLE_GRPS "
				+ "WHERE ROLE_ID = " + roleId;
			Logger.debug(CLASS_ID, "find role dependent query: " + qryStr, null);

		if(SQLHelper.executeQuery(conn, qryStr) > 0)
			retVal = true;
		} catch(Exception e) {
			Logger.error(CLASS_ID, "Exception: " + e, e);
		}
		return retVal;
	}

	/**
	 * Sets all eleven parameters, with placeholders for name, rights and XML and 1 as creator and
	 * updater. It returns true only when out parameter 10 is 0. A non-numeric role id throws,
	 * which is caught and reported as false.
	 */
	private boolean deleteRole(Connection conn, String roleId, CallableStatement stmt)
	{
		boolean status = false;
		int returnStatus = 0;

		Logger.debug(CLASS_ID, " deleteRole: " + roleId, null);
		final	String	enterpriseId = getSession().getValue("enterpriseid").toString();
		getSession().getValue("userid").toString();
	
		try {
			stmt.setString(1, "DELETE");
			stmt.setLong(2, new Long(roleId).longValue());
			stmt.setString(3, "");
			stmt.setString(4, "");
	 		stmt.setString(5, enterpriseId);
	 		stmt.setInt(6, 1);
	 		stmt.setInt(7, 1);
	 		stmt.setString(8, "");
	 		stmt.setString(9, "");
			stmt.registerOutParameter(10, Types.INTEGER);
			stmt.registerOutParameter(11, Types.VARCHAR);
			stmt.execute();

			returnStatus = stmt.getInt(10);
			if(returnStatus == 0)
				status = true;
			else
				Logger.debug(CLASS_ID, "error: " + stmt.getString(11), null);
		} catch (Exception e) {
			status = false;
			Logger.error(CLASS_ID, "Exception: "+e, e);
		}		
		
		Logger.debug(CLASS_ID, " deleteRole return: " + status, null);
		return status;
	}

	String getTemplateName()
	{
		return "document_roles.htmp";
	}
	String getSubmitPage()
	{
		// Math.random() makes each returned URL different from the previous one.
		return "Documentroles"+"?random="+Math.random();
	}
	String getCancelPage()
	{
		return "Managedocuments"+"?random="+Math.random();
	}
	protected Object[] getAllowences() {
		return Documentmanager.ALLOWED_RESPS;
	}
	protected boolean isTransactional()
	{ return true; }
}
