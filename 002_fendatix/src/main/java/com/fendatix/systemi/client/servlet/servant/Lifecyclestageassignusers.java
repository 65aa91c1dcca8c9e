/*
 * Backs a two-list form for assigning users to a lifecycle stage, with available users on the left
 * and the stage's assigned users on the right, each paged on its own. On an init request
 * producePageData loads the stage's current users and all available users into the session. Later
 * requests reuse those session lists, filter them by the two search boxes, hide available users
 * who are already assigned, and mark the checkbox of each shown row. validateFormData first
 * applies the posted action (add, remove, or a page change that only keeps checkbox choices) to
 * the session lists through put_in_hash. Unless the submit flag asks only for a redraw, it then
 * replaces the stored stage users in one transaction: it deletes them and inserts each assigned
 * row through a stored procedure.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;
import com.fendatix.workflow.ui.Userroledefine;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class Lifecyclestageassignusers extends BaseFormProcessor {
	/**
	 * Pager for the available list. Its page comes from the request and is forced back to 1 when
	 * the visible rows fit on one page or the page is past the end.
	 */
	private ScrollHelper scrollerLeft;
	/**
	 * Pager for the assigned list, set and reset by the same rules as the left pager but counted
	 * over the searched assigned rows.
	 */
	private ScrollHelper scrollerRight;

	private static final String CLASS_ID = "Lifecyclestageassignusers";
	/**
	 * Stored procedure that inserts one stage user per call. It is passed with si_relationships to
	 * Dashboardedit.prepareSQLQuery to build the call text.
	 */
	static String PROCESS_DMS_STAGE_USERS = "SI_DMS_SV.process_dms_lc_stage_users";
	static final String USERNAME = "username";
	static final String FULLNAME = "fullname";
	/**
	 * Session keys for the full lists kept between requests. They are dropped on init and after a
	 * save attempt, so paging and add/remove work on the session copies.
	 */
	static final String AVAIL_LIST = "AVAIL_LIST";
	static final String ASSIGN_LIST = "ASSIGN_LIST";

	public Lifecyclestageassignusers()
	{
		setUseWrapper(true);
		scrollerLeft = new ScrollHelper( 10, 5, "l" );
		scrollerRight = new ScrollHelper( 10, 5, "r" );
	}

	/**
	 * Builds the session map that the template renders: the paged, searched rows for both lists
	 * plus page numbers, search terms and stage values.
	 */
	HashMap producePageData()
	{
		HashMap hshSessionData = getSessionData();
		
		// Only init=1 starts fresh; a missing value defaults to -1. A fresh start clears every
		// session entry, including pages, searches and lists.
		Boolean blnInit = getIntParameterValue( "init", -1, 0 ) == 1;
		
		if (blnInit)
		{
			hshSessionData.clear();
		}
		
		Connection con = null;
		
		String userIds = "";
		try
		{
			con = getDefaultConnection(CLASS_ID, false);
			
			// The source names the pager that was clicked. page applies to that pager, and the
			// other keeps its posted x_page value. For example, source=scrollbarr, page=3,
			// x_pagel=2 puts the right list on page 3 and the left on page 2. Any other source,
			// such as add or remove, takes both pages from x_pagel and x_pager.
			String source = getStringParameterValue( "source", "scrollbarl", 0 ); 
			int xpage = getIntParameterValue( "page", 1, 0 );
			int xpage_l = getIntParameterValue( "x_pagel", 1, 0 );
			int xpage_r = getIntParameterValue( "x_pager", 1, 0 );
			if(source.equals("scrollbarl")){ 
				scrollerLeft.setPage( xpage );
				hshSessionData.put("x_pagel", "" + xpage );
				scrollerRight.setPage( xpage_r );
				hshSessionData.put("x_pager", "" + xpage_r );
				}
			else if(source.equals("scrollbarr")){
				scrollerRight.setPage( xpage );
				hshSessionData.put("x_pager", "" + xpage );
				scrollerLeft.setPage( xpage_l );
				hshSessionData.put("x_pagel", "" + xpage_l );
				}
			else{
				scrollerLeft.setPage( xpage_l );
				scrollerRight.setPage( xpage_r );
				}
			
			// A missing enterprise id throws here, which the catch below turns into err_alert.
			String enterpriseId = getSession().getValue("enterpriseid").toString();
			int intEnterpriseID = Integer.valueOf(enterpriseId).intValue();

			String stageID = getStringParameterValue( "stageid", "-1", 0 );
			hshSessionData.put("stageid", stageID);	
			hshSessionData.put("lifecycleid", getStringParameterValue("lifecycleid","-1", 0));
			
			ArrayList lstRoles = Userroledefine.getUserRoleList(con, intEnterpriseID);
			
			String search_name = getStringParameterValue("search_name", "", 0);
			hshSessionData.put("search_name", search_name);
			
			String search_namew = getStringParameterValue("search_namew", "", 0);
			hshSessionData.put("search_namew", search_namew);
			
			ArrayList assignedusers=new ArrayList();
			ArrayList users=new ArrayList();
			
			// Only init reads users from the database. Other requests use the session copies, so
			// unsaved adds and removes survive paging and searching.
			if ( blnInit )
			{
				hshSessionData.remove( AVAIL_LIST );
				hshSessionData.remove( ASSIGN_LIST );

				Logger.debug( CLASS_ID, "stagename: " + getStringParameterValue("stagename", "", 0), null);
				
				hshSessionData.put("stagename", getStringParameterValue("stagename", "", 0));
				hshSessionData.put("spage", "" + getIntParameterValue("spage", 1, 0));
				hshSessionData.put("ssearch", getStringParameterValue("ssearch", "", 0));
				
				for (int i = 0; i < lstRoles.size(); i ++)
				{
					HashMap x = (HashMap)lstRoles.get(i);
					
					String strRoleName = (x.get("ROLE_NAME") != null) ? x.get("ROLE_NAME").toString() : "";
					String strRoleTemp = "";
					
					// Long role names are cut for display. A 25-character name becomes its first
					// 20 characters plus "...". roleid copies ROLE_ID for the template.
					if (strRoleName.length() > 20)
						strRoleTemp = strRoleName.substring(0, 20) + "...";
					else
						strRoleTemp = strRoleName;

					x.put("role", strRoleTemp);
					x.put("roleid",x.get("ROLE_ID"));					
					lstRoles.set(i,x);
				}

				hshSessionData.put("roles", lstRoles);

				assignedusers = getAttachedStageUsers(con, stageID, enterpriseId, lstRoles);
				users = Documentassignusers.getAvailUsers(con, enterpriseId);
				hshSessionData.put(ASSIGN_LIST, assignedusers);
				hshSessionData.put(AVAIL_LIST, users);
			} 
			else
			{
				// Without session lists, for example when no init request came first, both lists
				// stay empty and nothing is shown.
				if(hshSessionData.get(ASSIGN_LIST)!=null)
					assignedusers=(ArrayList)hshSessionData.get(ASSIGN_LIST);
		
				if(hshSessionData.get(ASSIGN_LIST)!=null)
					users=(ArrayList)hshSessionData.get(AVAIL_LIST);
			}
			
			// The assigned list is ordered by username before searching and paging, so users added
			// during the session fall into place among the loaded ones.
			Dashboardchartutil.sortStringList(assignedusers, USERNAME);

			// get a list of searched names from given members
			ArrayList assignedList= Documentassignusers.searchNamesFromList( assignedusers, search_namew, USERNAME );
			ArrayList availList = Documentassignusers.searchNamesFromList( users, search_name, USERNAME );
		
			// Names are taken from all assigned users, not only the searched ones. An assigned
			// user is therefore hidden on the left even when the right-hand search filters that
			// user out.
			Vector assignedListenUserNames = Lifecyclerolegroupedit.getUserNamesFromList( assignedusers, USERNAME );
			
			ArrayList formatUsers = new ArrayList();
			ArrayList newusers = new ArrayList();

			// change Y/N to checked behavior
			boolean darkRow = false;
			this.setDarkRowColor(darkRow);
			int j = 0;
			int firstras = 0;
			int total_ra = 0;
			int pageSize = 10;
			// This first pass counts only the available rows that will actually show (searched and
			// not assigned), so the page count matches what is displayed.
			for(int i=0;i<availList.size();i++)
			{
				   HashMap g = (HashMap)availList.get(i);
					if(assignedListenUserNames.contains(g.get("username")!=null?g.get("username").toString():""))
						continue;
					total_ra = total_ra + 1;
			}
			j = 0;
			// Rounds up: 23 rows give 3 pages of 10, and 20 rows give 2.
			if(total_ra%pageSize == 0)
				firstras = total_ra/pageSize;
			else
				firstras = total_ra/pageSize+1;
			int currentPage = scrollerLeft.getPage();
		
			// For example, a search that leaves 12 rows (2 pages) while the left pager sits on
			// page 4 sends it back to page 1. The session value is reset too.
			if (total_ra <= 10 || firstras < currentPage){
				scrollerLeft.setPage( 1 );
				hshSessionData.put("x_pagel", "1");
			}
			
			for (int i = 0; i < availList.size(); i++)
			{
				HashMap p = (HashMap)availList.get(i);
				if(assignedListenUserNames.contains(p.get("username")!=null?p.get("username").toString():""))
					continue;
				// Rows for which the pager's next() returns false are left out of the displayed
				// list.
				if ( !scrollerLeft.next() )
					continue;
				
			    // A Y flag becomes a non-null "checked" entry (an empty map) that the template can
			    // test; any other flag clears it.
			    String checked = (p.get("selected") != null) ? p.get("selected").toString() : "N";
			    
			    if (checked.equals("Y"))
			    	p.put("checked", new HashMap());
			    else
			    	p.put("checked",null);
			    
			    this.triggerRowColor(p);				
				// add to this persons hashmap
				newusers.add(p);
			}

			hshSessionData.put( "users", newusers );
			scrollerLeft.apply( hshSessionData );
			
			// at this point go through the selected participants and add to page
			// first change Y/N to checked format
			darkRow = false;
			this.setDarkRowColor(darkRow);
			j = 0;
			firstras = 0;
			total_ra = 0;
			int firstraa = 0;
			// Every searched assigned row counts toward the right-hand pages; none is excluded the
			// way assigned users are on the left.
			total_ra = assignedList.size();
			if(total_ra%pageSize == 0)
				firstraa = total_ra/pageSize;
			else
				firstraa = total_ra/pageSize+1;
			int currentPageA = scrollerRight.getPage();
			
			// Same reset rule as the left list, applied to the right pager and x_pager.
			if (total_ra <= 10 || firstraa < currentPageA){
				scrollerRight.setPage( 1 );
				hshSessionData.put("x_pager", "1");
			}
			
			for (int i = 0; i < assignedList.size(); i++){
				HashMap t = (HashMap)assignedList.get(i);

				if ( !scrollerRight.next() )
					continue;

				String checkeda = (t.get("selected") != null) ? t.get("selected").toString() : "N";
							
				if (checkeda.equals("Y"))
					t.put("checked", new HashMap());
			    else
			    	t.put("checked",null);

				this.triggerRowColor(t);				
				// add to this persons hashmap
				formatUsers.add(t);
			}
			
			hshSessionData.put("assignedusers", formatUsers);
			scrollerRight.apply( hshSessionData );
		}
		
		catch (Exception ex)
		{
			// A failure part way leaves whatever was already put in the session, plus the error
			// alert. The connection is still returned in finally.
			hshSessionData.put("err_alert", this.getResource().getString("ERROR_ALERT")); 
			Logger.error(CLASS_ID,"Exception: " + ex, ex);
		}
		
		finally
		{
			this.returnConnection(con);
		}
		
		return hshSessionData;
	}

	
	/**
	 * Applies the posted action to the session lists and then either redraws or saves. It returns
	 * the session map for a redraw or a missing list, and null after a save or on an exception.
	 * Commit or rollback is decided in finally.
	 */
	HashMap validateFormData()
	{
		HashMap hshSessionData = getSessionData();
		
		String strStageID = getStringParameterValue("stageid", "-1", 0);

		Connection con = null;
		CallableStatement cal = null;
		boolean blnCommit = true;
		boolean blnInTransaction = false;
		
		try{
			con = getDefaultConnection(CLASS_ID, false);
			String userid = this.getSession().getValue("userid").toString();
			
			// The posted action is applied before the submit flag is checked, so add and remove
			// take effect for both a redraw and a save.
			ArrayList lstRoles = Userroledefine.getUserRoleList(con, Integer.valueOf(getSession().getValue("enterpriseid").toString()).intValue());
			put_in_hash(hshSessionData, lstRoles);

			// A redraw writes nothing. blnInTransaction is still false, so finally neither commits
			// nor rolls back and only releases the connection.
			if ("produce".equals(getStringParameterValue("submit_flag")))
			{
				producePageData();
				return hshSessionData;
			}
			
			ArrayList assignedusers=new ArrayList();
		
			// Without a loaded assigned list there is nothing to save in place of the stored users.
			if(hshSessionData.get(ASSIGN_LIST)==null)
			{
				hshSessionData.put("err_alert", this.getResource().getString("ERROR_ALERT"));
				return hshSessionData;
			}
			assignedusers=(ArrayList)hshSessionData.get(ASSIGN_LIST);

			// the stage id is a request value; only a number may go into the statement
			String strDelete = "DELETE FROM SI_DMS_LIFECYCLE_STAGE_USERS WHERE STAGE_ID = " + Long.parseLong(strStageID);
			Logger.debug(CLASS_ID, "delete stage users str: " + strDelete, null);
			// If the delete reports failure, no inserts run and finally rolls back.
			blnCommit &= SQLHelper.executeUpdate(con, strDelete, false);
			
			blnInTransaction = true;

			if (blnCommit) {
				// One callable statement is reused for every user and closed in finally.
				cal = con.prepareCall( Dashboardedit.prepareSQLQuery( si_relationships, PROCESS_DMS_STAGE_USERS) );

				for(int i=0;i<assignedusers.size();i++)
				{

					HashMap hshSelectedUser = (HashMap)assignedusers.get(i);
					
					// Every row is inserted with the stage id from the request, whatever stageid
					// the row held. A failed insert does not stop the loop, but it makes blnCommit
					// false, so the delete and all inserts roll back together.
					hshSelectedUser.put("ACTION", "INSERT");
					hshSelectedUser.put("stageid",strStageID);
					boolean blnProcessStageUsers = processStageUsers(con, cal, hshSelectedUser, userid);
					blnCommit &= blnProcessStageUsers;
				}
			}
			
			// The lists are dropped even when the save is rolled back, so later views need an init
			// request to reload them.
			hshSessionData.remove( AVAIL_LIST );
			hshSessionData.remove( ASSIGN_LIST );
		}
		catch (Exception ex)
		{
			// finally still runs after this return. With blnCommit false, any delete already
			// issued is rolled back.
			blnCommit = false;
			Logger.error( CLASS_ID, "Exception: " + ex, ex );
			return null;
		}
		finally
		{
			try
			{
				// A SQLException from commit or rollback is only logged; the statement and
				// connection are released either way.
				if (blnInTransaction)
				{
					if (blnCommit)
					{
						Logger.debug(CLASS_ID + "????? ", "commited", null);
						con.commit();
					}
					else
					{
						Logger.debug(CLASS_ID + "????? ", "rolled back", null);
						con.rollback();
					}
				}
				
			}
			catch (SQLException sqx)
			{
				Logger.debug(CLASS_ID + "sql exception: ", sqx.toString(), null);
			}
			
			SQLHelper.closeStatement(cal);
			this.returnConnection(con);
		}
		
		return null;
	}

	String getTemplateName() { return "life_cycle_stage_assign_users.htmp"; }
	/**
	 * Built from the request values lifecycleid, spage and ssearch, with defaults -1, 1 and empty.
	 * ssearch is URL-encoded.
	 */
	String getSubmitPage() { return "Lifecyclestages?lifecycleid=" + getIntParameterValue("lifecycleid", - 1, 0) + "&page=" + getIntParameterValue("spage", 1, 0) + 
	"&"+ "SEARCH_NAME" + "=" + HttpUtils.urlEncode(getStringParameterValue("ssearch", "", 0)); }
	String getCancelPage() { return getSubmitPage(); }
	protected Object[] getAllowences() { return Documentmanager.ALLOWED_RESPS; }

	protected boolean isTransactional() { return true; }
	
	  /**
	   * The order must match the parameter indexes in processStageUsers. Entries 1 to 8 are
	   * inputs, and 9 and 10 are the error code and error message read back.
	   */
	  static String[] si_relationships = { "X_stage_ID", "x_user_id", "x_role_id",
          "X_Action", "x_created_by", "x_last_updated_by", "x_comments",  "x_xml",
          "x_error_code", "x_error_message" };
	
	/**
	 * Dispatches on source, which defaults to scrollbarl, so a post without it is treated as a
	 * left page change. Exceptions are only logged, so validateFormData goes on.
	 */
	void put_in_hash(HashMap hshSessionData, ArrayList lstRoles)
	{
		try
		{
			hshSessionData.put("search_name",getStringParameterValue("search_name", "", 0));	
			
			hshSessionData.put("search_namew",getStringParameterValue("search_namew", "", 0));
			
			String action = getStringParameterValue( "source","scrollbarl", 0 ); 
				
			ArrayList assignedusers=new ArrayList();
			ArrayList users=new ArrayList();

			// These are the session list objects themselves, so every change below alters session
			// state directly.
			if(hshSessionData.get(ASSIGN_LIST)!=null)
				assignedusers=(ArrayList)hshSessionData.get(ASSIGN_LIST);
		
			if(hshSessionData.get(ASSIGN_LIST)!=null)
				users=(ArrayList)hshSessionData.get(AVAIL_LIST);

			if(action.equals("add")){
				Logger.debug(CLASS_ID,"action is to ADD....",null);
				processAddEntries(hshSessionData, lstRoles, users, assignedusers);
				}
			else if(action.equals("remove")){
				Logger.debug(CLASS_ID,"action is to REMOVE....",null);
				processRemoveEntries(hshSessionData, users, assignedusers);
				}
			else if(action.equals("scrollbarl")){
				Logger.debug(CLASS_ID,"action is to AVAIL SCROLL....",null);
				processAvailScrollbar(hshSessionData, users);
				}
			else if(action.equals("scrollbarr")){
				Logger.debug(CLASS_ID,"action is to ASSIGN SCROLL....",null);
				processAssignScrollbar(hshSessionData, assignedusers);
				}

		}
		catch(Exception ex){
			Logger.error(CLASS_ID,"exception: " + ex, ex);
		}
	}


	/**
	 * A user counts as chosen when both their username and their userid were posted. Users whose
	 * username was not posted (rows off the shown page) use their stored flag instead. For
	 * example, a user checked on page 1, then page 2 viewed with another user checked, then add:
	 * both move. Each chosen row's flag is reset to N, and a new assigned entry is built for it.
	 */
	void processAddEntries(HashMap hshSessionData, ArrayList lstRoles, ArrayList users, ArrayList assignedusers){
		try
		{

			String stageID = getStringParameterValue( "stageid", "-1", 0 );
			// add user to assigned users
			String[] sels = getStringParameterValues( "usernames" );
			String[] selids = getStringParameterValues( "userids" );

			Vector stringvec = new Vector();
			Vector stringvectwo = new Vector();
			int x = 0;
			if(selids!=null)
				for ( x = 0; x < selids.length; x++) // get values from the current page if any
					{
					stringvectwo.addElement(selids[x]);
					}
	
			if (sels!=null)
				for ( x = 0; x < sels.length; x++)
					{
					stringvec.addElement(sels[x]);
					}
	
			int v = 0;
			v = stringvec.size();
			Logger.debug(CLASS_ID, "current page values selected items: " + v, null);

			for (int k = 0; k < users.size(); k++)
			{
				// load from users
				HashMap h = (HashMap)users.get(k);
				String strUserName = h.get(USERNAME).toString();
				String strUserIDtemp = h.get("userid").toString();
				String strFullName = h.get(FULLNAME).toString();
				// The same posted role goes to every user added in one request. If no role is
				// posted it is empty, and the insert for that user fails at save time.
				String strRole = getStringParameterValue("assignedrole", "", 0);
				String strChecked = "N";

				if (stringvec.contains(strUserName))
				{
					if (stringvectwo.contains(strUserIDtemp))
						strChecked = "Y";
					else
						strChecked = "N";
				}
				else
				{
					// A row without a selected value throws here and ends the loop. Users already
					// moved stay moved, and the error is only logged.
					strChecked = h.get("selected").toString();
				}
			
				if (strChecked.equals("Y"))
				{
					//CheckBox checked, send to add as participant
					h.put("selected", "N");
					// add this user to assigned/selected users for this stage
					HashMap h2 = new HashMap();
					h2.put("stageid", stageID);
					h2.put("username", strUserName);
					h2.put("fullname", strFullName);
					h2.put("userid", strUserIDtemp);
					h2.put("ROLE_ID", strRole);
					h2.put("rolename", Lifecycleassignrolegroup.getRoleNameFromId(lstRoles, strRole));
					h2.put("selected", "N");
					// The available row stays in users. producePageData hides it because its
					// username is now in the assigned list.
					assignedusers.add(h2);
				}

			}
		}
		
		catch(Exception ex){
			Logger.error(CLASS_ID,"exception: " + ex, ex);
		}
	}

	/**
	 * Uses the same checkbox rule as processAddEntries, on the assigned list. Removed rows are
	 * dropped from the assigned list, so they show on the left again whenever the available list
	 * holds them.
	 */
	void processRemoveEntries(HashMap hshSessionData, ArrayList users, ArrayList assignedusers){
		try
		{
			// remove user from assigned users
			String[] removes = this.getStringParameterValues("assignedusernames");
			String[] removeids = this.getStringParameterValues("assigneduserids");
			
			Vector stringvec = new Vector();
			Vector stringvectwo = new Vector();
			int x = 0;
			if(removeids!=null)
				for (x = 0; x < removeids.length; x++)  // get values from the current page if any
					{
					stringvectwo.addElement(removeids[x]);
					}
	
			if (removes!=null)
				for (x = 0; x < removes.length; x++)
					{
					stringvec.addElement(removes[x]);
					}

			for (int k = 0; k < assignedusers.size(); k++)
			{
				// load from attached participants hash
				HashMap g = (HashMap)assignedusers.get(k);
				String strUserName = (g.get(USERNAME) != null) ? g.get(USERNAME).toString() : "";
				String strUserIDtemp = (g.get("userid") != null) ? g.get("userid").toString() : "";

                String strChecked = "N";
                
                if (stringvec.contains(strUserName))
				{
					if (stringvectwo.contains(strUserIDtemp))
						strChecked = "Y";
					else
						strChecked = "N";
				}
				else
				{
					strChecked = g.get("selected").toString();
				}

				if (strChecked.equals("Y"))
				{
					//has been marked for removal
					g.put("selected", "N");
					// Stepping k back makes the row that shifts into index k get checked too.
					// Removing c from [a,b,c,d] at index 2 puts d at 2, which is examined next.
					assignedusers.remove(k);
					k--;
				}

			}

		}
		
		catch(Exception ex){
			Logger.error(CLASS_ID,"exception: " + ex, ex);
		}
	}

	/**
	 * Keeps checkbox choices while paging the left list. A row is set to Y when both its username
	 * and userid were posted, and to N when only its username was. Rows whose username was not
	 * posted keep their flag for a later add.
	 */
	void processAvailScrollbar(HashMap hshSessionData, ArrayList users){
		try
		{

			// keep the selections of available users from the current page
			String[] sels = getStringParameterValues( "usernames" );
			String[] selids = getStringParameterValues( "userids" );

			Vector stringvec = new Vector();
			Vector stringvectwo = new Vector();
			int x = 0;
			if(selids!=null)
				for ( x = 0; x < selids.length; x++) // get values from the current page if any
					{
					stringvectwo.addElement(selids[x]);
					}
	
			if (sels!=null)
				for ( x = 0; x < sels.length; x++)
					{
					stringvec.addElement(sels[x]);
					}
	
			int v = 0;
			v = stringvec.size();
			Logger.debug(CLASS_ID, "current page values selected items: " + v, null);

			for (int k = 0; k < users.size(); k++){
				// load from users
				HashMap h = (HashMap)users.get(k);
				String strUserName = h.get(USERNAME).toString();
				String strUserIDtemp = h.get("userid").toString();
				String strChecked = "N";

				if (stringvec.contains(strUserName))
				{
					if (stringvectwo.contains(strUserIDtemp))
						strChecked = "Y";
					else
						strChecked = "N";
					h.put("selected",strChecked);
					users.set(k, h);
			    }
			}
		}
		
		catch(Exception ex){
			Logger.error(CLASS_ID,"exception: " + ex, ex);
		}
	}


	/**
	 * Same rule as processAvailScrollbar, applied to the assigned list. Flags kept here are read
	 * later by processRemoveEntries.
	 */
	void processAssignScrollbar(HashMap hshSessionData, ArrayList assignedusers){
		try
		{
			// keep the selections of assigned users from the current page
			String[] removes = this.getStringParameterValues("assignedusernames");
			String[] removeids = this.getStringParameterValues("assigneduserids");
			
			Vector stringvec = new Vector();
			Vector stringvectwo = new Vector();
			int x = 0;
			if(removeids!=null)
				for (x = 0; x < removeids.length; x++)  // get values from the current page if any
					{
					stringvectwo.addElement(removeids[x]);
					}
	
			if (removes!=null)
				for (x = 0; x < removes.length; x++)
					{
					stringvec.addElement(removes[x]);
					}


			for (int k = 0; k < assignedusers.size(); k++){
				// load from attached participants hash
				HashMap g = (HashMap)assignedusers.get(k);
				String strUserName = (g.get(USERNAME) != null) ? g.get(USERNAME).toString() : "";
				// Unlike the username, a missing userid is not guarded here; it throws and ends
				// the loop, and the error is only logged.
				String strUserIDtemp = g.get("userid").toString();
				String strChecked = "N";
				
				if (stringvec.contains(strUserName))
				{
					if (stringvectwo.contains(strUserIDtemp))
						strChecked = "Y";
					else
						strChecked = "N";
					
					g.put("selected",strChecked);
					assignedusers.set(k, g);
			    }
			}
			
		}
		
		catch(Exception ex){
			Logger.error(CLASS_ID,"exception: " + ex, ex);
		}
	}

    /**
     * Only users active today are returned: start_date not in the future, and end_date empty or
     * not yet passed. They are ordered by username ignoring case, and every row starts unselected.
     * Errors are logged and passed on to the caller.
     */
    static ArrayList getAttachedStageUsers(Connection con, String stage_id, String enterprise_id, final ArrayList lstRoles)
    {
    	// Declared final so the anonymous handler can add rows to it.
    	final ArrayList lstUsers = new ArrayList();
    	
    	try
    	{
    		// the stage id is a request value; only a number may go into the query
    		String strQuery = "SELECT sdugu.STAGE_ID, sdugu.USER_ID, su.USER_NAME, su.FIRST_NAME || ' ' || su.LAST_NAME" + 
		    		" , sdugu.ROLE_ID " + 
		    		" FROM SI_DMS_LIFECYCLE_STAGE_USERS sdugu, SI_USERS su " + 
		    		" WHERE sdugu.STAGE_ID = " + Long.parseLong(stage_id) + " AND su.start_date <= sysdate AND (su.end_date IS NULL OR su.end_date >=sysdate) " + 
		    		" AND su.ENTERPRISE_ID = " + enterprise_id + " AND sdugu.USER_ID = su.USER_ID " +
		    		" order by upper(su.user_name)";
    		
    		Logger.debug(CLASS_ID, "attached stage users list sqlStr: " + strQuery, null);
    		
    		// Columns are read by position: stage, user id, username, full name (first and last
    		// name joined by a space) and role id. The role name is looked up in lstRoles.
    		SQLHelper.executeQueryX(con, strQuery, new ResultHandler()
			{
				public void handle(ResultSet rs) throws SQLException
				{
			        while (rs.next())
			        {
			        	HashMap hshTemp = new HashMap();
			        	hshTemp.put("stageid", rs.getString(1));
			        	hshTemp.put("userid", rs.getString(2));
			        	hshTemp.put("username", rs.getString(3));
			        	hshTemp.put("fullname", rs.getString(4));
			        	String roleid = rs.getString(5);
			        	hshTemp.put("rolename", Lifecycleassignrolegroup.getRoleNameFromId(lstRoles, roleid));
			        	hshTemp.put("ROLE_ID", roleid);
			        	hshTemp.put("selected", "N");
			        	lstUsers.add(hshTemp);
			        }
				}
			});
    	}
    	
    	catch (Exception ex)
    	{
    		Logger.error(CLASS_ID, "exception: " + ex, ex);
    		throw new RuntimeException(ex);
    	}

    	return lstUsers;
    }
    
    /**
     * Binds one row, runs the procedure and reads its code from out parameter 9, where 0 means
     * success. Any other code logs the message from parameter 10. It returns false on a nonzero
     * code or any exception and never throws. For example, an empty ROLE_ID makes the Long parse
     * fail and returns false, which rolls back the whole save.
     */
    static boolean processStageUsers(Connection con, CallableStatement stmtAddStageUser, HashMap hshVals, String created_by)
    {
    	boolean bReturn = true;

		try
		{
			String strOperation = ( hshVals.get("ACTION") != null ) ? hshVals.get("ACTION").toString() : "";
			stmtAddStageUser.setLong(1, new Long(hshVals.get("stageid").toString()).longValue());
			stmtAddStageUser.setLong(2, new Long(hshVals.get("userid").toString()).longValue());
			stmtAddStageUser.setLong(3, new Long(hshVals.get("ROLE_ID").toString()).longValue());
			stmtAddStageUser.setString(4, strOperation);
			// The session user id fills both the creator and last-updater parameters and must
			// parse as an int.
			stmtAddStageUser.setInt(5, Integer.valueOf(created_by).intValue());
			stmtAddStageUser.setInt(6, Integer.valueOf(created_by).intValue());
			stmtAddStageUser.setString(7, "");
			stmtAddStageUser.setString(8, "'<?xml version=\"1.0\" encoding=\"UTF-8\"?>'," );

			// The out parameters are registered on each call because one statement is reused for
			// every user.
			stmtAddStageUser.registerOutParameter(9, Types.INTEGER );
			stmtAddStageUser.registerOutParameter(10, Types.VARCHAR );
 
			stmtAddStageUser.execute();
			int retval = stmtAddStageUser.getInt(9);
			
			if (retval == 0)
			{
				bReturn = true;
			}
			else 
			{
				bReturn = false;
				Logger.error(CLASS_ID, "procedure error: " + stmtAddStageUser.getString(10), null);
			}
		}
		
		catch (Exception ex )
		{
			bReturn = false;
			Logger.error(CLASS_ID, "Exception: " + ex, ex);
		}

    	Logger.debug(CLASS_ID, " processStageUsers() return: "  +  bReturn, null);
		return bReturn;
    }
	
}
