/*
 * Backs a popup form that edits which users belong to a lifecycle role group, using two paged
 * lists: active enterprise users on the left and the users assigned to the role group on the
 * right. producePageData loads both lists from the database on an init request and otherwise
 * reuses the copies kept in the session map under AVAIL_LIST and ASSIGN_LIST. It then narrows each
 * list with its search text and fills the visible page of each through its own ScrollHelper.
 * validateFormData first applies the posted add, remove, scroll or default action to those session
 * lists through put_in_hash. Unless submit_flag is "produce", it then deletes the role group's
 * detail rows and reinserts every assigned user through a stored procedure, committing only when
 * every step reported success.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Only the scroll position is held per instance; the two user lists live in the map from
 * getSessionData and are reused whenever init is not 1, so selections made on earlier requests
 * carry over.
 */
public class Lifecyclerolegroupedit extends BaseFormProcessor
{
	/**
	 * Stored procedure called once per assigned user; its parameter list is built from
	 * si_relationships.
	 */
	static String PROCESS_LIFECYCLE_GROUP_DETAILS = "SI_DMS_SV.process_dms_lc_group_details";
	/**
	 * Order matters: processRoleGroupDetails binds positions 1 to 9 in this order and registers
	 * positions 10 and 11 as the out parameters for the error code and error message.
	 */
	static String []si_relationships = {
	"x_role_group_id",	
	"x_Exclude_Include",
	"x_user_ID",
	"x_flag",
	"X_Action",
	"x_created_by",
	"x_last_updated_by",
	"x_comments",
	"x_xml",
	"x_error_code",
	"x_error_message"
		};
		
	public Lifecyclerolegroupedit()
	{
		setPopup(true);
		// The 10 given here agrees with the literal 10 that producePageData uses to count pages,
		// and the "l"/"r" suffix matches the x_pagel/x_pager request parameters.
		scrollerl = new ScrollHelper( 10, 5, "l" );
		scrollerr = new ScrollHelper( 10, 5, "r" );
	}

	static final String FLAG = "FLAG";
	static final String FULLNAME = "fullname";
	/**
	 * Marks a user who is a member of the general group; ADDED marks any other user (see
	 * getAvailUsers).
	 */
	static final String ORIGINAL = "O";
	static final String ADDED = "A";
	static final String AVAIL_LIST = "AVAIL_LIST";
	static final String ASSIGN_LIST = "ASSIGN_LIST";
	
	private ScrollHelper scrollerl, scrollerr;
	private static final String CLASS_ID = "Lifecyclerolegroupedit";
	
	/**
	 * Builds the data for one page view; on failure it still returns the map with err_alert set,
	 * so the page renders with an alert instead of failing.
	 */
	HashMap producePageData()
	{
		HashMap hm = getSessionData();
		// With init=1 the whole session map is cleared, so selections from any earlier editing
		// session are dropped before the lists are reloaded.
		boolean reinit = getIntParameterValue("init", -1, 0) == 1 ? true : false;
		if (reinit)
			hm.clear();
		Connection conn = null;
		String err_alert = "";
		try
		{
			conn = getDefaultConnection(CLASS_ID, false);

			// The scrollbar that was clicked takes the new "page" value, and the other list keeps
			// the page posted for it. For example, source=scrollbarr, page=3, x_pagel=2 puts the
			// right list on page 3 and leaves the left list on page 2.
			String scrollaction = getStringParameterValue("source", "scrollbarl", 0);
			int page = getIntParameterValue("page", 1, 0);
			int xleft = getIntParameterValue("x_pagel", 1, 0);
			int xright = getIntParameterValue("x_pager", 1, 0);
			if(scrollaction.equals("scrollbarl"))
			{
				scrollerl.setPage(page);
				hm.put("x_pagel", "" + page);
				scrollerr.setPage(xright);
				hm.put("x_pager", "" + xright);
			}
			else if(scrollaction.equals("scrollbarr"))
			{
				scrollerr.setPage(page);
				hm.put("x_pager", "" + page);
				scrollerl.setPage(xleft); 
				hm.put("x_pagel", "" + xleft);
			}
			else
			{
				scrollerl.setPage(xleft);
				scrollerr.setPage(xright);
			}
			// A missing enterpriseid or a non-numeric one throws here; the catch below then sets
			// err_alert, and neither list is filled.
			String enterprise_id = (getSession().getValue("enterpriseid")).toString();
			int enterpriseID = (new Integer(enterprise_id)).intValue();
			// get params values
			String rolegroupid = getStringParameterValue("rolegroupid", "-1", 0);
			String groupid = getStringParameterValue("groupid", "-1", 0);
			
			String rolename = "";
			hm.put("rolegroupid", rolegroupid);
			hm.put("groupid", groupid);
						
		 	// search text boxes
		 	String search_namel = getStringParameterValue("search_name", "", 0);
		 	hm.put("search_name", search_namel);
		 	String search_namer = getStringParameterValue("search_namew", "", 0);
		 	hm.put("search_namew", search_namer);
			 
		 	
		 	// Group membership is used only to flag each available user as ORIGINAL or ADDED.
		 	ArrayList users_per_group = getUsersPerGroup(conn,groupid,enterprise_id);
		 	Vector usernames_per_group = getUserNamesFromList(users_per_group, "username");

		 	ArrayList attached_list = new ArrayList();
		    ArrayList avail_list = new ArrayList();
		 	
		    // A reinit reloads both lists from the database; otherwise the session copies are
		    // used, so users added or removed but not yet saved keep their places.
		    if(reinit)
		    {
				hm.remove(AVAIL_LIST);
				hm.remove(ASSIGN_LIST);
				Logger.debug("Lifecyclerolegroupedit", "groups in memory has remove before page is loaded...", null);
				
				
				String gtitle = getStringParameterValue("groupname", "", 0);	
				hm.put("groupname", gtitle);	
				

				rolename = getRoleName(conn,rolegroupid, enterprise_id);
				hm.put("rolename", rolename);
				attached_list = getAttachedUsers(conn,rolegroupid, enterprise_id);	        	
				avail_list = getAvailUsers(conn,usernames_per_group, enterprise_id);	
				hm.put(ASSIGN_LIST, attached_list);
				hm.put(AVAIL_LIST, avail_list);
		    }
			else
			{
				if(hm.get(ASSIGN_LIST)!=null)
					attached_list = (ArrayList)hm.get(ASSIGN_LIST);
				if(hm.get(AVAIL_LIST)!=null)
					avail_list = (ArrayList)hm.get(AVAIL_LIST);
			 }
			 
			// The right list is narrowed with search_namew and the left with search_name, both
			// through Documentassignusers.searchNamesFromList on the username field.
			ArrayList attached_fldr = Documentassignusers.searchNamesFromList(attached_list, search_namer, "username");  
			ArrayList l_docs = Documentassignusers.searchNamesFromList(avail_list, search_namel, "username"); 
			// Built from the unfiltered assigned list, so a user hidden from the right list by its
			// search still stays out of the left list.
			Vector attached = getUserNamesFromList(attached_list, "username");                            
			ArrayList resultset = new ArrayList();
			ArrayList resultset_right = new ArrayList();
			HashMap row = null;
			boolean bflag = false;
			setDarkRowColor(bflag);
			int totalRows_users=0;
			int size = l_docs.size();
			
			// Counts only the left rows that are not already assigned. For example, 23 such rows
			// give 23/10 = 2 with a remainder of 3, so 3 pages.
			for (int i = 0; i < size; i++) 
			{
				row = (HashMap)l_docs.get(i);
				String user_name = row.get("username") != null ? row.get("username").toString() : "";
				if (! attached.contains(user_name))
				{
					totalRows_users = totalRows_users + 1; 
				}
			}
			int pages = totalRows_users/10;
			if(totalRows_users % 10 > 0)
				pages++;
			int cpage = scrollerl.getPage(); 
			// This resets to page 1 when everything fits on one page or the current page is past
			// the last one. For example, you are on page 3 when an add leaves only 12 rows, which
			// is 2 pages.
			if(totalRows_users <= 10 || pages<cpage)
			{
				scrollerl.setPage(1);
				hm.put("x_pagel", "1");
				
			}
					
			for (int i = 0; i < size; i++) 
			{
				row = (HashMap)l_docs.get(i);			
				String attachSTR = row.get("username") != null ? row.get("username").toString() : "";
				// Because of the short-circuit, scrollerl.next() advances only for rows that can
				// be shown, so paging skips users who are already assigned.
				if (! attached.contains(attachSTR) && scrollerl.next())
				{
					// Only rows that are marked selected get a non-null "checked" entry. Every
					// other row has it set to null, which clears any value left from an earlier
					// render.
					String sel = row.get("selected") != null ? row.get("selected").toString() : "N";
					if(sel.equals("Y"))
					row.put("checked", new HashMap());
					else
					row.put("checked", null);
					triggerRowColor(row);
					resultset.add(row);			
				}
			}
			hm.put("users", resultset);
			scrollerl.apply(hm);

			//Populating the list box on right with the assigned users
			setDarkRowColor(bflag);
			// Unlike the left list, the right list pages over the whole filtered assigned list
			// with no exclusion.
			int totalRows_users1 = attached_fldr.size();
			int pages1 = totalRows_users1/10;
			
			if(totalRows_users1 % 10 > 0)
				pages1++;
			int cpage1 = scrollerr.getPage(); 
			if(totalRows_users1 <= 10 || pages1<cpage1)
			{
				scrollerr.setPage(1);
				hm.put("x_pager", "1");
			}
			
			int size1 = attached_fldr.size();
			for (int i = 0; i < size1; i++) 						
			{
				row = (HashMap)attached_fldr.get(i);
				if(scrollerr.next())
				{
				String sel = row.get("selected") != null ? row.get("selected").toString() : "N";
				if(sel.equals("Y"))
				row.put("checked", new HashMap());
				else
				row.put("checked", null);
				triggerRowColor(row);
				resultset_right.add(row); 						
				}
			}
			hm.put("assignedusers", resultset_right);
			scrollerr.apply(hm);
		  
		 }
		 catch(Exception e)
		 {
		  // Any failure while building the lists ends up here. Whatever was already put into hm is
		  // still returned.
		  hm.put("err_alert", getResource().getString("ERROR_ALERT"));
		  Logger.error(CLASS_ID, "Exception: "+e, e);
		 }
		 finally
		 {
		  // The connection is returned on every path, including after an exception.
		  returnConnection(conn);
		 }		
		// This is set after the try block, so addownerflag reaches the page even when loading
		// failed.
		String addowner = getStringParameterValue("addownerflag", "-1", 0);		
		hm.put("addownerflag", addowner);
		return hm;
	}
    
	/**
	 * Returns the session map only for a "produce" request. Every other path returns null, whether
	 * saving succeeded or failed.
	 */
	HashMap validateFormData() 
    {	
	    HashMap hm = getSessionData();
		
		String rolegroupid = getStringParameterValue("rolegroupid", "-1", 0);
		
		Connection conn = null;
        CallableStatement pstmt = null; 		 
		boolean success = true;
		// With autoCommit off, the delete and all the reinserts form one transaction that the
		// finally block commits or rolls back.
		boolean autoCommit = false;
		// set once the delete has been run, so that only then the work is committed or rolled back
		boolean executed = false;
        try     
        {      
            conn = getDefaultConnection(CLASS_ID, autoCommit);
			String loggedInUser = getSession().getValue("userid").toString();
			
			String enterprise_id = (getSession().getValue("enterpriseid")).toString();		
			String rgroup = getStringParameterValue("rolegroupid",  "-1", 0);	
			String generalgroup = getStringParameterValue("groupid",  "-1", 0);
			// The posted list action is applied before anything else, so both a redraw and a save
			// work on the updated session lists.
			put_in_hash(conn, hm, rgroup,generalgroup,enterprise_id);	
					
			String process = getStringParameterValue("submit_flag");
			// A redraw touches no table. executed stays false, so the finally block neither
			// commits nor rolls back, but it still returns the connection.
			if("produce".equals(process)) {
				
				producePageData();
				return hm;
			}
			
			ArrayList list = new ArrayList();
	        if(hm.get(ASSIGN_LIST)!=null)
	        list = (ArrayList)hm.get(ASSIGN_LIST);
			
        	// Saving replaces the membership: all existing rows for the role group go first, then
        	// the full assigned list is reinserted. The SQL runs only when rgroup is an integer
        	// such as "42" or "-1".
        	String sqlStr = "DELETE FROM SI_DMS_GROUP_DETAILS WHERE ROLE_GROUP_ID = " + rgroup; 
			Logger.debug(CLASS_ID, "delete users str: " + sqlStr, null);
			// role group ids are numeric; anything else is not put into the SQL
			if(rgroup != null && rgroup.matches("-?\\d+"))
				success = SQLHelper.executeUpdate(conn, sqlStr, autoCommit);
			else
				success = false;
			// This is set even when the delete was skipped for a non-numeric id. success is then
			// false, so the finally block rolls back.
			executed = true;
			
			if(success)
			{		
				// A single callable statement is prepared and reused for every user row.
				pstmt = conn.prepareCall(Dashboardedit.prepareSQLQuery(si_relationships, PROCESS_LIFECYCLE_GROUP_DETAILS));			
				for(int j=0; j<list.size(); j++)
				{
					HashMap hm1 = (HashMap) list.get(j);
					// INSERT goes to the procedure as its X_Action parameter.
					hm1.put("ACTION","INSERT");
					
					// The non-short-circuit & makes every row run even after a failure, while
					// success stays false once any row fails. For example, results true, false,
					// true leave success false.
					success = processRoleGroupDetails(conn, pstmt, hm1, loggedInUser) & success;
				}
			}
			// The session lists are dropped after saving, success or not, so the next init request
			// reloads them from the database.
			hm.remove(AVAIL_LIST);
			hm.remove(ASSIGN_LIST);
		}
        catch(Exception e)
		{ 
			// The finally block still runs: if the delete had already run, this false value causes
			// a rollback.
			success = false;
			Logger.error(CLASS_ID, "Exception: "+e, e);
			return null;
		}
		finally
		{  
			try
			{
				// Nothing is committed or rolled back unless the delete step was reached.
				if(executed)
				{
					if(success)
					{
						Logger.debug("Lifecyclerolegroupedit????? ", "commited", null);
						conn.commit();
					}
					else
					{
						Logger.debug("Lifecyclerolegroupedit????? ", "rolled back", null);
						conn.rollback();
					}
				}   
			}catch (java.sql.SQLException e){
				Logger.debug("Lifecyclerolegroupeditsql exception: ", e.toString(), null);
			}
			// This is reached on every path, including when no statement was ever prepared.
			SQLHelper.closeStatement(pstmt);        
			returnConnection(conn);    
		}       
		return null;
	}

	
	String getTemplateName()
	{
		return "life_cycle_role_group_edit.htmp";
	}

	String getSubmitPage() 
	{
		return "Submitnclosewithoutrefresh";
	}

	String getCancelPage() 
	{
		// Cancel leads to the same page as submit.
		return getSubmitPage();
	}

	String getExpiredPage() 
	{
		return "Expiredpopup";
	}

	protected boolean isTransactional() 
	{
		return true;
	}
	
	/**
	 * Picks the list action from the "source" parameter. Any value not listed here leaves the
	 * lists unchanged. Exceptions are only logged, so validateFormData goes on to save.
	 */
	void put_in_hash(Connection conn,HashMap hm, String rolegroupid, String groupid, String enterprise_id)
	{
		try
		{
		 hm.put("search_name", getStringParameterValue("search_name", "", 0));    
		 hm.put("search_namew", getStringParameterValue("search_namew", "", 0));        
		 String scrollaction = getStringParameterValue("source", "scrollbarl", 0);  
		 

		 // Lists found in the session are changed in place, so their changes stay in the session
		 // without another put. A new empty list made here is not stored, except by
		 // processDefaultUsers.
		 ArrayList assigneditems = new ArrayList();
        if(hm.get(ASSIGN_LIST)!=null)
        assigneditems = (ArrayList)hm.get(ASSIGN_LIST);
		ArrayList availitems = new ArrayList();
        if(hm.get(AVAIL_LIST)!=null)
        availitems = (ArrayList)hm.get(AVAIL_LIST);
		
		 if(scrollaction.equals("add"))
		 {
		  Logger.debug("Lifecyclerolegroupedit", "action is to ADD....", null);
		  processAddEntries(hm, availitems, assigneditems, rolegroupid);
		 }
		 else if(scrollaction.equals("remove"))
		 {
		  Logger.debug("Lifecyclerolegroupedit", "action is to REMOVE....", null);
		  processRemoveEntries(hm, availitems, assigneditems);
		 }
		 else if(scrollaction.equals("scrollbarl"))
		 {
		  Logger.debug("Lifecyclerolegroupedit", "action is to AVAIL SCROLL....", null);
		  processAvailScrollbar(hm, availitems);
		 }
		 else if(scrollaction.equals("scrollbarr"))
		 {
		  Logger.debug("Lifecyclerolegroupedit", "action is to ASSIGN SCROLL....", null);
		  processAssignScrollbar(hm, assigneditems);
		 }
		 else if(scrollaction.equals("default"))
		 {
		  Logger.debug("Lifecyclerolegroupedit", "action is to DEFAULT users....", null);
		  processDefaultUsers(conn, hm, rolegroupid,groupid,enterprise_id);
		 }
		}catch(Exception e)
		{
			Logger.error("Lifecyclerolegroupedit", "exception: "+e, e);
		}
	}
		
	/**
	 * Replaces the assigned list with the members of the general group, each flagged ORIGINAL and
	 * unselected.
	 */
	void processDefaultUsers(Connection conn,HashMap hm, String rolegroupid, String groupid, String enterprise_id)
	{
		ArrayList op = new ArrayList();
        if(hm.get(ASSIGN_LIST)!=null)
        op = (ArrayList)hm.get(ASSIGN_LIST);
		// Clearing the session list object itself removes every earlier assignment before the
		// group members are added.
		op.clear();
		
		ArrayList users_per_group = getUsersPerGroup(conn,groupid,enterprise_id);
		for(int i=0;i<users_per_group.size();i++)
		{
			HashMap hm2 = (HashMap)users_per_group.get(i);
			hm2.put("ROLE_GROUP_ID", rolegroupid);
			hm2.put(FLAG, ORIGINAL);
			hm2.put("selected", "N");
			op.add(hm2);
		}
		// This put is needed when the session had no assigned list, because op is then a new list.
		hm.put(ASSIGN_LIST, op);	
	}
	
	/**
	 * A user is copied to the assigned list when its name and id were both posted from the current
	 * page, or when it was marked selected while scrolling another page. Its selection on the
	 * available side is then cleared. The entry stays in the available list; producePageData hides
	 * it there because it is now assigned.
	 */
	void processAddEntries(HashMap hm, ArrayList op_available_docs, ArrayList attached_aspects, String rolegroupid)
	{
		try
		{
		 String []avail_vals = getStringParameterValues("usernames"); 
		 String []avail_ids = getStringParameterValues("userids");
		 Vector vals = new Vector(); 
		 Vector ids = new Vector();
		 if(avail_ids!=null)
		 {
		  for(int i=0; i < avail_ids.length; i++) 
		  {
		  	ids.addElement(avail_ids[i]);
		  }
		 }
		 if(avail_vals!=null)
		 {
		  for(int i=0; i < avail_vals.length; i++) 
		  {
		  	vals.addElement(avail_vals[i]);
		  }
		 }
		 
		 Logger.debug("Lifecyclerolegroupedit", "current page values selected items: " + vals.size(), null);
		 for(int i=0; i < op_available_docs.size(); i++) 
		 {
		  HashMap entry = (HashMap)op_available_docs.get(i);
		  // A missing field throws here. The catch ends the loop, and users already copied stay
		  // assigned.
		  String eid = entry.get("username").toString();
		  String id = entry.get("userid").toString();
		  String flag = entry.get(FLAG).toString();
		  String fullname = entry.get(FULLNAME).toString();
		  String selected;
		  // A posted name whose id was not also posted counts as unselected and overrides the
		  // stored value. Rows not posted at all keep their stored selection.
		  if(vals.contains(eid))
		  {	
				if(ids.contains(id))
		  			selected = "Y";
				else
		  			selected = "N";
		  }
		  else
		  	selected = entry.get("selected").toString();
		
		  if(selected.equals("Y"))
		  {
		   entry.put("selected", "N");
		   HashMap hm2 = new HashMap();
		   hm2.put("ROLE_GROUP_ID", rolegroupid);
		   hm2.put("username", eid);
		   hm2.put(FLAG, flag);
		   hm2.put(FULLNAME, fullname);
		   hm2.put("userid", id);
		   hm2.put("userid", id);
		   hm2.put("selected", "N");
		   attached_aspects.add(hm2);	
		   
		  }
		 }
		}catch(Exception e)
		{
			Logger.error("Lifecyclerolegroupedit", "exception: "+e, e);
		}
	}
	
	/**
	 * Removes from the assigned list each user selected by the same rule as processAddEntries. The
	 * user reappears on the left because producePageData excludes only assigned names.
	 */
	void processRemoveEntries(HashMap hm, ArrayList op_available_docs, ArrayList attached_aspects)
	{
		try
		{
		 String []attached_vals = getStringParameterValues("assignedusernames"); 
		 String []attached_ids = getStringParameterValues("assigneduserids");
		 Vector vals1 = new Vector();
		 Vector ids1 = new Vector();     
		 if(attached_ids!=null)
		 {
		  for(int i=0; i < attached_ids.length; i++) 
		  {
		  	ids1.addElement(attached_ids[i]);
		  }
		 }
		 if(attached_vals!=null)
		 {
		  for(int i=0; i < attached_vals.length; i++) 
		  {
		  	vals1.addElement(attached_vals[i]);
		  }
		 }
		 
		 // Missing username or userid values become "" instead of throwing. The stored "selected"
		 // value, however, must be present.
		 String eid, pid, selected;
		 for(int i=0; i < attached_aspects.size(); i++) 
		 {
		  HashMap entry = ( HashMap )attached_aspects.get(i);
		  eid = entry.get("username") != null ? entry.get("username").toString() : "";
		  pid = entry.get("userid") != null ? entry.get("userid").toString() : "";  
		  if(vals1.contains(eid))
		  {	
		   if(ids1.contains(pid))
		   selected = "Y";
		   else
		   selected = "N";
		  }
		  else
		   selected = entry.get("selected").toString();
		
		  if(selected.equals("Y"))
		  {
		   entry.put("selected", "N");
		   attached_aspects.remove(i);
		   // Stepping back makes the next pass check the element that shifted into slot i. For
		   // example, removing a from [a, b, c] at i=0 sets i to -1, and the next pass checks b at
		   // index 0.
		   i--;
		  }
		 }
		}catch(Exception e)
		{
			Logger.error("Lifecyclerolegroupedit", "exception: "+e, e);
		}
	}
	
	/**
	 * Records the checkboxes of the current left page before the page changes. Only rows whose
	 * username was posted are updated, so selections on other pages are kept.
	 */
	void processAvailScrollbar(HashMap hm, ArrayList op_available_docs)
	{
		try
		{
		 String []avail_vals = getStringParameterValues("usernames"); 
		 String []avail_ids = getStringParameterValues("userids");
		 Vector vals = new Vector(); 
		 Vector ids = new Vector();
		 if(avail_ids!=null)
		 {
		  for(int i=0; i < avail_ids.length; i++) 
		  {
		  	ids.addElement(avail_ids[i]);
		  }
		 }
		 if(avail_vals!=null)
		 {
		  for(int i=0; i < avail_vals.length; i++) 
		  {
		  	vals.addElement(avail_vals[i]);
		  }
		 }
		 Logger.debug("Lifecyclerolegroupedit", "current page values selected items: " + vals.size(), null);
		 for(int i=0; i < op_available_docs.size(); i++) 
		 {
		  HashMap entry = (HashMap )op_available_docs.get(i);
		  String eid = entry.get("username").toString();
		  String id = entry.get("userid").toString();
		  String selected;
		  if(vals.contains(eid))
		  {	
				if(ids.contains(id))
		  			selected = "Y";
				else
		  			selected = "N";

		   entry.put("selected", selected);
		   op_available_docs.set(i, entry);
		  }
		 }
		}catch(Exception e)
		{
			Logger.error("Lifecyclerolegroupedit", "exception: "+e, e);
		}
	}

	/**
	 * Does the same as processAvailScrollbar for the right list, using the assigned parameter
	 * names.
	 */
	void processAssignScrollbar(HashMap hm, ArrayList attached_aspects)
	{
		try
		{
		 String []attached_vals = getStringParameterValues("assignedusernames"); 
		 String []attached_ids = getStringParameterValues("assigneduserids");
		 Vector vals1 = new Vector(); 
		 Vector ids1 = new Vector();
		 if(attached_ids!=null)
		 {
		  for(int i=0; i < attached_ids.length; i++) 
		  {
		  	ids1.addElement(attached_ids[i]);
		  }
		 }
		 if(attached_vals!=null)
		 {
		  for(int i=0; i < attached_vals.length; i++) 
		  {
		  	vals1.addElement(attached_vals[i]);
		  }
		 }
		 
		 String eid, pid, selected;
		 for(int i=0; i < attached_aspects.size(); i++) 
		 {
		  HashMap entry = ( HashMap )attached_aspects.get(i);
		  eid = entry.get("username") != null ? entry.get("username").toString() : "";
		  // Unlike processRemoveEntries, a missing userid throws here, and the catch stops the
		  // loop.
		  pid = entry.get("userid").toString();
		 
		  if(vals1.contains(eid))
		  {	
		   if(ids1.contains(pid))
		   selected = "Y";
		   else
		   selected = "N";
		   entry.put("selected", selected);
		   attached_aspects.set(i, entry);
		  }
		 }
		}catch(Exception e)
		{
			Logger.error("Lifecyclerolegroupedit", "exception: "+e, e);
		}
	}
	/**
	 * Returns "" for a non-numeric id, when no row matches, or on error. Only the first row is
	 * read. The buffer is final so that the anonymous handler can append to it.
	 */
	static String getRoleName(Connection conn,String rolegroupid,String enterprise_id)
	{
		final StringBuffer roleName = new StringBuffer();
		try
		{ 
		 // role group ids are numeric; anything else is not put into the SQL
		 if(rolegroupid == null || !rolegroupid.matches("-?\\d+"))
		  return "";
		 String sqlStr = "SELECT sr.ROLE_NAME FROM SI_DMS_LIFECYCLE_ROLE_GRPS slrg, SI_DMS_ROLES sr " +  
			" WHERE slrg.ROLE_GROUP_ID = " + rolegroupid + " AND sr.ENTERPRISE_ID = "+ enterprise_id +
			" AND slrg.ROLE_ID = sr.ROLE_ID ";
		 Logger.debug("Lifecyclerolegroupedit", "role name sqlStr: " + sqlStr, null);
		 SQLHelper.executeQuery(conn, sqlStr, new ResultHandler() 
		 {
		  public void handle(java.sql.ResultSet rs) throws SQLException
		  {           
			if (rs.next())
			roleName.append(rs.getString(1));
		  }        
		 });  
		}
		catch(Exception e)
		{
		 Logger.error("Lifecyclerolegroupedit", "exception: "+e, e);
		}
	    return new String(roleName);
	}
 
	/**
	 * A missing value becomes "", so the result has one entry per row in the same order.
	 */
	static Vector getUserNamesFromList(ArrayList users_list, String columnname)
	{
		Vector usernames_per_group = new Vector();
		for(int i=0; i < users_list.size(); i++) 
		{
			HashMap hm = (HashMap)users_list.get(i);
			
			usernames_per_group.addElement(hm.get(columnname)==null?"":hm.get(columnname).toString());
			
		}
		return usernames_per_group;
	}
	
	/**
	 * Copies userid onto each available user from the first row in all_users with the same
	 * username. Rows with no match get no userid entry. It costs one inner scan per available
	 * user.
	 */
	static void fillUserIds(ArrayList available_users, ArrayList all_users)
	{
			for(int i=0; i < available_users.size(); i++) 
			{
			  HashMap hm1 = (HashMap)available_users.get(i);
			  String username1 = hm1.get("username") != null ? hm1.get("username").toString() : "";
			  for(int j=0; j < all_users.size(); j++) 
			  {
			   HashMap hm2 = (HashMap)all_users.get(j);
			   String username2 = hm2.get("username") != null ? hm2.get("username").toString() : "";
			   if(username1.equals(username2))
			   { 
				hm1.put("userid", hm2.get("userid")==null?"":hm2.get("userid").toString());
				break;
			   }
			  }
			}		 
	}
					

	/**
	 * <code>getAttachedUsers</code> method
	 * 
	 * @param rolegroupid String - a role group id
	 * @param enterprise_id String - the enterprise id
	 * @return ArrayList - the active users attached to the role group
	 */
	static ArrayList getAttachedUsers(Connection conn,String rolegroupid,String enterprise_id)
	{
		// Only users active today are returned: a start date on or before sysdate and no end date
		// or one not yet past. Rows are sorted by username ignoring case, keep FLAG as stored, and
		// start unselected.
		final ArrayList op = new ArrayList(); 
		try
		{ 
		 // role group ids are numeric; anything else is not put into the SQL
		 if(rolegroupid == null || !rolegroupid.matches("-?\\d+"))
		  return op;
		 String sqlStr = "SELECT slgd.ROLE_GROUP_ID, slgd.USER_ID, slgd.FLAG, su.FIRST_NAME || ' ' || su.LAST_NAME, su.USER_NAME " +
			" FROM SI_DMS_GROUP_DETAILS slgd, SI_USERS su " + 
			" WHERE slgd.ROLE_GROUP_ID = " + rolegroupid +
			" AND su.start_date <= sysdate AND (su.end_date IS NULL OR su.end_date >=sysdate) "+
			" AND su.ENTERPRISE_ID = " + enterprise_id +
			" AND slgd.USER_ID = su.USER_ID "+
			" order by upper(su.USER_NAME)";
			Logger.debug("Lifecyclerolegroupedit", "attached users list sqlStr: " + sqlStr, null);
		 SQLHelper.executeQuery(conn, sqlStr, new ResultHandler() 
		 {
		  public void handle(java.sql.ResultSet rs) throws SQLException
		  {           
		   HashMap hm;
		   while (rs.next()) 
		   {	
			hm = new HashMap();   
				hm.put("ROLE_GROUP_ID", rs.getString(1));
			hm.put("userid", rs.getString(2));
			hm.put("userid", rs.getString(2));
			hm.put(FLAG, rs.getString(3));
			hm.put(FULLNAME, rs.getString(4));
			hm.put("username", rs.getString(5));
			hm.put("selected", "N");
			op.add(hm);
		   }
		  }        
		 });  
		}
		catch(Exception e)
		{
		 Logger.error("Lifecyclerolegroupedit", "exception: "+e, e);
		}
	    return op;
	} 

	/**
	 * <code>getAvailUsers</code> method
	 * 
	 * @param users_per_group Vector - user names of the general group
	 * @param enterprise_id String - the enterprise id
	 * @return ArrayList - all active users of the enterprise, flagged as original or added
	 */
	static ArrayList getAvailUsers(Connection conn,final Vector users_per_group,String enterprise_id)
	{
		// Every active user of the enterprise is returned, including users already assigned;
		// producePageData hides those. The ORIGINAL/ADDED flag comes from matching the username
		// against users_per_group.
		final ArrayList op = new ArrayList(); 
		try
		{	 
			String sqlStr ="select user_id, user_name, first_name || ' ' || last_name from si_users "+
					" where enterprise_id = "+enterprise_id +
					" AND start_date <= sysdate AND (end_date IS NULL OR end_date >=sysdate) " +
				" order by upper(user_name)";
				Logger.debug("Lifecyclerolegroupedit", "available user list sqlStr: " + sqlStr, null);
		 SQLHelper.executeQuery(conn, sqlStr, new ResultHandler() 
		 {
		  public void handle(java.sql.ResultSet rs) throws SQLException
		  {           
		   HashMap hm;
		   while (rs.next()) 
		   {
			hm = new HashMap();            
			String tempusername = rs.getString(2);
			hm.put("username", rs.getString(2));            
			hm.put(FULLNAME, rs.getString(3));
			hm.put("userid", rs.getString(1));
			hm.put("selected", "N");
			if(users_per_group.contains(tempusername))
			hm.put(FLAG, ORIGINAL);
			else
			hm.put(FLAG, ADDED);
			
			op.add(hm);
		   }
			
		  }        
		 });  
   
		}
		catch(Exception e)
		{
		 Logger.error("Lifecyclerolegroupedit", "exception: "+e, e);
		}
	   return op;
	}
	
	/**
	 * <code>getUsersPerGroup</code> method
	 * 
	 * @param generalgroup String - a user group id
	 * @param enterprise_id String - the enterprise id
	 * @return ArrayList - the active users belonging to the user group
	 */
	static ArrayList getUsersPerGroup(Connection conn,String generalgroup, String enterprise_id)
	{
		// An empty list is returned for a non-numeric group id, so a request without groupid flags
		// every available user as ADDED.
		final ArrayList op = new ArrayList(); 
		try
		{	 
			// group ids are numeric; anything else is not put into the SQL
			if(generalgroup == null || !generalgroup.matches("-?\\d+"))
				return op;
			String sqlStr ="select su.user_id, su.user_name, su.first_name || ' ' || su.last_name " +
				" from si_users su, si_dms_user_group_users sugu " + 
				"where su.enterprise_id = " + enterprise_id +
					" AND su.start_date <= sysdate AND (su.end_date IS NULL OR su.end_date >=sysdate) " +
				" and sugu.user_group_id = " + generalgroup + " and su.user_id = sugu.user_id "+
				" order by upper(su.user_name)";
			Logger.debug("Lifecyclerolegroupedit", "group users list sqlStr: " + sqlStr, null);
		
		 SQLHelper.executeQuery(conn, sqlStr, new ResultHandler() 
		 {
		  public void handle(java.sql.ResultSet rs) throws SQLException
		  {           
		   HashMap hm;
		   while (rs.next()) 
		   {
			hm = new HashMap();            
			hm.put("userid", rs.getString(1));
			hm.put("userid", rs.getString(1));
			hm.put("username", rs.getString(2));
			hm.put(FULLNAME, rs.getString(3));
			op.add(hm);
		   }
			
		  }        
		 });  
   
		}
		catch(Exception e)
		{
		 Logger.error("Lifecyclerolegroupedit", "exception: "+e, e);
		}
	   return op;
	}
		
	/**
	 * <code>getAllUsers</code> method
	 * 
	 * @param enterprise_id String - the enterprise id
	 * @return ArrayList - all users of the enterprise
	 */
	static ArrayList getAllUsers(Connection conn,String enterprise_id)
	{
		// Unlike the other queries, this one applies no start or end date filter, so inactive
		// users are included.
		final ArrayList op = new ArrayList(); 
		try
		{	 
			String sqlStr ="select user_id, user_name, first_name || ' ' || last_name from si_users "+
					" where enterprise_id = "+enterprise_id +
				" order by upper(user_name)";
				Logger.debug("Lifecyclerolegroupedit", "all user list sqlStr: " + sqlStr, null);
			
		 SQLHelper.executeQuery(conn, sqlStr, new ResultHandler() 
		 {
		  public void handle(java.sql.ResultSet rs) throws SQLException
		  {           
		   HashMap hm;
		   while (rs.next()) 
		   {
			hm = new HashMap();            
			hm.put("userid", rs.getString(1));
			hm.put("username", rs.getString(2));            
			hm.put(FULLNAME, rs.getString(3));
			op.add(hm);
		   }
			
		  }        
		 });  
   
		}
		catch(Exception e)
		{
		 Logger.error("Lifecyclerolegroupedit", "exception: "+e, e);
		}
	   return op;
	}
	
	// process role group users

		 static boolean processRoleGroupDetails(Connection conn, CallableStatement cs, HashMap hm, String loggedInUser) 
		 {	
		  // Binds one user row to the shared statement and runs it. A missing or non-numeric
		  // ROLE_GROUP_ID, userid or loggedInUser throws while binding and gives false. Only an
		  // error code of 0 counts as success.
		  int userid1 =0; 

		  boolean success = false;
		  Logger.debug("Lifecyclerolegroupedit", " processRoleGroupDetails: hm: " + hm , null);
		  try 
		  {
		   String action = hm.get("ACTION") != null ? hm.get("ACTION").toString() : "";		 
		   cs.setLong(1, (new Long(hm.get("ROLE_GROUP_ID").toString())).longValue 	());
		   // The Exclude_Include parameter is always sent empty.
		   cs.setString(2, "");
		   cs.setInt(3, (new Integer(hm.get("userid").toString())).intValue ());
   		   cs.setString(4, hm.get(FLAG) != null ? hm.get(FLAG).toString() : "");   		   
   		   
		   cs.setString(5, action);
		   // The logged-in user is sent as both created_by and last_updated_by.
		   cs.setInt(6, (new Integer(loggedInUser)).intValue());
		   cs.setInt(7, (new Integer(loggedInUser)).intValue());
		   cs.setString(8, "");   	//(8) x_comments
		   cs.setString(9, "'<?xml version=\"1.0\" encoding=\"UTF-8\"?>',");
		   // set outparams
		   cs.registerOutParameter(10, Types.INTEGER );
		   cs.registerOutParameter(11, Types.VARCHAR );
		   cs.execute();

		   // Any non-zero code is a failure, and the procedure's message in position 11 is logged.
		   if( cs.getInt(10) == 0 )
		   {
			success = true;
		   }
		   else
		   {
			success = false;
			Logger.error("Lifecyclerolegroupedit", "procedure error: " + cs.getString(11), null ); 
		   }


		  } 
		  catch(Exception e) 
		  {
		   success = false;
		   Logger.error("Lifecyclerolegroupedit", "Exception: "+e, e);
		  }
		  Logger.debug("Lifecyclerolegroupedit", " processRoleGroupDetails() return: " + success , null);
		  return success;
		 }	
				
}
