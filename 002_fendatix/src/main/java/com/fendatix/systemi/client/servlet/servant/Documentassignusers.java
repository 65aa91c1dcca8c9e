package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;
import com.fendatix.workflow.ui.SQLMisc;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class Documentassignusers extends BaseFormProcessor {

	static final String USERNAME= "username";
	static final String FULLNAME = "fullname";
	static final String AVAIL_LIST = "AVAIL_LIST";
	static final String ASSIGN_LIST = "ASSIGN_LIST";
	
	private ScrollHelper scrollerl; //left scroller	
	private ScrollHelper scrollerr; //right
	private static final String CLASS_ID = "Documentassignusers";
	
	public Documentassignusers() {
		super();
		setUseWrapper(true);
		// Each list pages on its own helper, and producePageData sets both pages on every request.
		scrollerl = new ScrollHelper(10, 5, "l" );
		scrollerr = new ScrollHelper(10, 5, "r" );
	}

	


	HashMap producePageData() {
		HashMap sd = getSessionData();
		boolean initializingFlag = (getIntParameterValue("init", -1, 0) == 1);
		
		// A first load starts from empty session data, dropping lists and pages from an earlier
		// visit.
		if (initializingFlag) sd.clear();
		Connection c = null;
		String usernames = "";
		try {
			c = getDefaultConnection(CLASS_ID, false);
			
						
			{
				String stype = getStringParameterValue("source", "scrollbarl", 0);	

				int curPage = getIntParameterValue("page", 1, 0);			
				int curPageL = getIntParameterValue("x_pagel", 1, 0);
				int curPageR = getIntParameterValue("x_pager", 1, 0);
			
				// "page" carries the new page for whichever scrollbar was used; the other list
				// keeps the page it posted back. For add or remove both keep their posted pages.
				if (stype.equals("scrollbarl")) {
					scrollerl.setPage(curPage);
					sd.put("x_pagel", ""+curPage);
					scrollerr.setPage(curPageR);
					sd.put("x_pager", ""+curPageR);
					
				} else if (stype.equals("scrollbarr")) {
					scrollerr.setPage(curPage);
					sd.put("x_pager", ""+curPage);
					scrollerl.setPage(curPageL);
					sd.put("x_pagel", ""+curPageL);					
				} else { // add or remove
					scrollerl.setPage(curPageL);
					scrollerr.setPage(curPageR);
				}
			}
		
			String enterpriseID = getSession().getValue("enterpriseid").toString();
			// the enterprise id must be numeric
			Integer.valueOf(enterpriseID).intValue();

			String groupID = getStringParameterValue("groupid", "-1", 0);
			sd.put("groupid", groupID);
			
			String search_name = getStringParameterValue("search_name", "", 0);
			sd.put("search_name", search_name);
			
			String search_namew = getStringParameterValue("search_namew", "", 0);
			sd.put("search_namew", search_namew);
			
			ArrayList assigned_users = new ArrayList();//users which are assigned
			ArrayList avail_users = new ArrayList();//users which r available to be assigned
			
			if (initializingFlag) {//if the page is just loaded at first time

				//remove some stuffs from session first.
				sd.remove(AVAIL_LIST);
				sd.remove(ASSIGN_LIST);
				
				//put the groupname to the session
				Logger.debug(CLASS_ID, "groupname: " + getStringParameterValue("groupname", "", 0), null);
				sd.put("groupname", getStringParameterValue("groupname", "", 0));
				
				//remember the page info of the calling list page
				sd.put("fpage", ""+getIntParameterValue("fpage", 1, 0));
				sd.put("fsearch", getStringParameterValue("fsearch", "", 0));
				
				assigned_users = getAttachedUsers(c,groupID, enterpriseID);//get assign users
				avail_users = getAvailUsers(c,enterpriseID);//get all available users				
			
				sd.put(ASSIGN_LIST, assigned_users);
				sd.put(AVAIL_LIST, avail_users);		
						
			} else {
				if (sd.get(ASSIGN_LIST) != null) assigned_users = (ArrayList)sd.get(ASSIGN_LIST);//get assigned users from session
				if (sd.get(AVAIL_LIST) != null) avail_users = (ArrayList)sd.get(AVAIL_LIST);			
			}		
					
			//sort the assigned list by user name
			Dashboardchartutil.sortStringList(assigned_users, USERNAME);
			// The right-hand search (search_namew) filters only what is shown of the assigned
			// list; assigned_users itself stays whole.
			ArrayList assigned_found = searchNamesFromList(assigned_users, search_namew, USERNAME); //do search with search name
		
			avail_users = searchNamesFromList(avail_users, search_name, USERNAME);
			
			//sort out the avail list:
			//remove names from avail list if it existed in assigned list.
			Vector nameV = Lifecyclerolegroupedit.getUserNamesFromList( assigned_users, USERNAME);		
		
			ArrayList outList = new ArrayList();
			ArrayList outassignList = new ArrayList(); //for assign names
			
			//for avaiable name part					
			
			//first check to see how many items in available list will actually appear in avail database table
			int rlc = 0;
			setDarkRowColor(false);
			for (int i=0; i < avail_users.size(); i++) {
				HashMap ele = (HashMap)avail_users.get(i);
				String un = ele.get(USERNAME) != null ? ele.get(USERNAME).toString() : "";
				// Users already assigned are left out of the count, so the page math matches the
				// rows the second loop shows. nameV comes from the full assigned list, not the
				// search-filtered one, so an assigned user stays hidden here even when the
				// right-hand search hides them too.
				if (nameV.contains(un)) continue;			
				rlc++;				
			}
			
			int maxPage = 0;
			// Ceiling of rlc / 10 with ten rows per page: 23 rows give 3 pages, 20 give 2, 0 give
			// 0.
			if (rlc % 10 == 0) {
				maxPage = rlc/10;
			} else {
				maxPage = rlc/10 + 1;
			}
			int curPL = scrollerl.getPage();
		
			// Fall back to page 1 when one page is enough or the stored page is past the end, e.g.
			// a search shrinks 35 rows to 12 while page 4 was shown (maxPage 2).
			if (rlc <= 10 || maxPage < curPL) { //if all records fit on one page, or maxpage < scrollbar cur page, reset cur page to 1
							
				scrollerl.setPage(1);	// reset cur page to 1
				sd.put("x_pagel", "1");
			}
		
			for (int i=0; i < avail_users.size(); i++) {
				HashMap ele = (HashMap)avail_users.get(i);
				String un = ele.get(USERNAME) != null ? ele.get(USERNAME).toString() : "";
				if (nameV.contains(un)) continue;
			
				// next() is reached only for rows that passed the assigned check, so paging counts
				// the same rows as rlc.
				if (!scrollerl.next()) continue;
			
				String selected = ele.get("selected") != null ? ele.get("selected").toString() : "N";				
				if (selected.equals("Y")) {
					// Any non-null map marks the row checked. The row is the same map held in the
					// session list, since the filtered lists share entries, so the null branch is
					// needed to clear a mark left by an earlier request.
					ele.put("checked", new HashMap());					
				} else {
					ele.put("checked", null);
				}
				
				triggerRowColor(ele);				
				outList.add(ele);												
			}
			sd.put("users", outList);
			scrollerl.apply(sd);
			
			
			
			//for assigned part
			setDarkRowColor(false);
			int rrc = assigned_found.size();
			int maxPageR = 0;
			if (rrc % 10 == 0 ) {
				maxPageR = rrc/10;
			} else {
				maxPageR = rrc/10 + 1;
			}
			
			int curPR = scrollerr.getPage();
			if (rrc <= 10 || maxPageR < curPR) { //if all records fit on one page, or maxpage < scrollbar cur page, reset cur page to 1
				scrollerr.setPage(1);	// reset cur page to 1
				sd.put("x_pager", "1");
			}			
			
			for (int i=0; i < assigned_found.size(); i++) {
				HashMap ele = (HashMap)assigned_found.get(i);
				if (!scrollerr.next()) continue;
			
				String selected = ele.get("selected") != null ? ele.get("selected").toString() : "N";				
				if (selected.equals("Y")) {
					ele.put("checked", new HashMap());					
				} else {
					ele.put("checked", null);
				}
				
				triggerRowColor(ele);
				outassignList.add(ele);
			}
			sd.put("assignedusers", outassignList);
			scrollerr.apply(sd);
			
		} catch (Exception e1) {
			// Any failure still returns the session data, with err_alert set for the page.
			sd.put("err_alert", getResource().getString("ERROR_ALERT"));
			Logger.error(CLASS_ID,"Exception: " + e1, e1);
		} finally {
			returnConnection(c);		
		}
		return sd;
	}
	

	HashMap validateFormData() {
		HashMap sd = getSessionData();
		String groupID = getStringParameterValue("groupid", "-1", 0);		
		Connection c = null;
		CallableStatement stmt = null;
		boolean success = true;
		boolean dbcxChanged = false;
		try {		
			c = getDefaultConnection(CLASS_ID, false);			
			String userid = getSession().getValue("userid").toString();
			String enterpriseID = getSession().getValue("enterpriseid").toString();

			// Applies the add, remove or scroll action to the session lists first, so both the
			// redisplay and the save see the latest checkboxes.
			put_in_hash(sd);
		
			//only redisplay the page
			String formSubmitFlag = getStringParameterValue("submit_flag");
			if ("produce".equals(formSubmitFlag)) { producePageData(); return sd; }

			//save the assignments
			ArrayList assignList = new ArrayList();
			if (sd.get(ASSIGN_LIST) == null) throw new IllegalStateException("assigned users are not loaded");
			if (sd.get(ASSIGN_LIST) != null) assignList = (ArrayList)sd.get(ASSIGN_LIST);//get assigned users from session
						
			//produce a callable statement
			String sp = Dashboardedit.prepareSQLQuery(si_relationships, PROCESS_DMS_GROUP_USERS);	
			stmt = c.prepareCall(sp);
	
			//first remove assigned relationship in DB
			HashMap removeUsers = new HashMap();
			// The stored assignments are replaced, not diffed: every link for the group is deleted
			// and the whole session list is inserted again, so ASSIGN_LIST must hold the complete
			// set.
			removeUsers.put("ACTION", "DELETE"); //remove all relationship in DB
			removeUsers.put("groupid", groupID);
			removeUsers.put("userid", "-1");
			// success is and-ed, so one failed call keeps it false and the finally block rolls
			// back every call made on this connection.
			success &= processGroupUsers(c, stmt, removeUsers,userid);				
			// Set only after the delete has run, so a failure before it leaves the connection
			// neither committed nor rolled back.
			dbcxChanged = true;
				
			//then create new relationship
			if (success) {
				for (int i=0; i < assignList.size(); i++) {
					HashMap ah = (HashMap)assignList.get(i);			
					ah.put("ACTION", "INSERT");//create new relationship
					ah.put("groupid", groupID);
					success &= processGroupUsers(c, stmt, ah,userid);				
				}
			}
			
			// After a successful save the lists are dropped, so the next init load reads them again
			// from the database; after a failure they stay for the redisplay.
			if (success) {
				sd.remove(AVAIL_LIST);
				sd.remove(ASSIGN_LIST);
			}
			
		} catch (Exception e) {
			success = false;
			Logger.error(CLASS_ID,"Exception: " + e, e);
		} finally {
			// When the catch ran, success is already false here, so an exception after the delete
			// rolls the work back.
			try {
				if (dbcxChanged == true) {
					if (success) {
						Logger.debug(CLASS_ID + "????? ", "commited", null);
						c.commit();
					} else {
						Logger.debug(CLASS_ID + "????? ", "rolled back", null);
						c.rollback();
					}
				}
			} catch (SQLException e) {
				Logger.debug(CLASS_ID+ "sql exception: ", e.toString(), null);
			}			
			SQLHelper.closeStatement(stmt);			
			returnConnection(c);
		}
		if (!success) {
			// The page is shown again with an error alert instead of moving on.
			producePageData();
			sd.put("err_alert", getResource().getString("ERROR_ALERT"));
			return sd;
		}
		return null;
	}
	
	String getTemplateName() {
		return "document_assign_users.htmp";
	}
	
	String getSubmitPage() {
		// fsearch is URL-encoded so spaces or & in the search text can't split the query string.
		return "Documentaccessgroups?page="+getIntParameterValue("fpage", 1, 0)+"&"+"SEARCH_NAME"+"="+HttpUtils.urlEncode(getStringParameterValue("fsearch", "", 0));
	}
	String getCancelPage() {
		return getSubmitPage();
	}
	
	// allowed roles
	protected Object[] getAllowences() {
		return Documentmanager.ALLOWED_RESPS;
	}
	
	protected boolean isTransactional() {
		return true;
	}
	
	void put_in_hash(HashMap sd) {	
		try {
			sd.put("search_name", getStringParameterValue("search_name", "", 0));
			sd.put("search_namew", getStringParameterValue("search_namew", "", 0));
			String stype = getStringParameterValue("source", "scrollbarl", 0);	
		
			ArrayList assign_users = new ArrayList();//users which are assigned
			ArrayList avail_users = new ArrayList();//users which r available to be assigned
			
			if (sd.get(ASSIGN_LIST) != null) assign_users = (ArrayList)sd.get(ASSIGN_LIST);//get assigned users from session
			if (sd.get(AVAIL_LIST) != null) avail_users = (ArrayList)sd.get(AVAIL_LIST);
						
			//if add
			if (stype.equals("add")) {
				Logger.debug(CLASS_ID, "action is to ADD....", null);
				processAddEntries(sd, avail_users, assign_users);
				
			} else if (stype.equals("remove")) {//if remove
				Logger.debug(CLASS_ID, "action is to REMOVE....", null);
				processRemoveEntries(sd, avail_users, assign_users);

			} else if (stype.equals("scrollbarl")) {//if the available list is scrolled
				Logger.debug(CLASS_ID, "action is to AVAIL SCROLL....", null);
				processAvailScrollbar(sd, avail_users);

			} else if (stype.equals("scrollbarr")) {//if the assigned list is scrolled
				Logger.debug(CLASS_ID, "action is to ASSIGN SCROLL....", null);
				processAssignScrollbar(sd, assign_users);
			}
		} catch (Exception e) {
			Logger.error(CLASS_ID,"exception: " + e, e);
		}
	}

	
	void processAddEntries(HashMap sd, ArrayList avail_list, ArrayList assign_list) {
		try {
			String g_id = getStringParameterValue("groupid", "-1", 0);
			String[] selusers = getStringParameterValues("usernames");
			String[] seluserids = getStringParameterValues("userids");
		
			Vector vusers = new Vector();
			Vector vuserids = new Vector();
			if (seluserids != null) for (int i=0; i < seluserids.length; i++) vuserids.addElement(seluserids[i]);
			if (selusers != null) for (int i=0; i < selusers.length; i++) vusers.addElement(selusers[i]);
			
			Logger.debug(CLASS_ID, "current page values selected items: " + vusers.size(), null);
			
			//copy the selected avail names to the assigned list
			//and reset their flag in the avail list to 'selected = N'
			for (int i=0; i < avail_list.size(); i++) {
				HashMap ee = (HashMap)avail_list.get(i);
			
				String aname = (ee.get(USERNAME)).toString();//get user name				
				String auid = (ee.get("userid")).toString();//get user id 
				String afname = (ee.get("fullname")).toString();//get full name 
				String aselected = "N";//selected flag
				
				// Only names shown on the current page are posted in usernames; for those, a
				// posted userid means checked. Rows on other pages keep their stored flag, so
				// checks survive paging.
				if (vusers.contains(aname)) {//found this one in current page values
					if (vuserids.contains(auid)) {
						aselected = "Y";//still select it

					} else {
						aselected = "N";
					}
				} else { //not found this one in current page values
					aselected = ee.get("selected").toString();//reload its status					
				}			
							
				// The avail row stays in AVAIL_LIST with its flag reset; producePageData hides it
				// because its name is now in the assigned list.
				if (aselected.equals("Y")) {//merge selected items to assigned list
					ee.put("selected", "N");										
					HashMap m = new HashMap();
					m.put("groupid", g_id);
					m.put("username", aname);
					m.put("fullname", afname);
					m.put("userid", auid);
					m.put("selected", "N");
					assign_list.add(m);//add it to assigned list
				}
			}		
		} catch (Exception e) {
			Logger.error(CLASS_ID,"exception: " + e, e);
		}
	}


	void processRemoveEntries(HashMap sd, ArrayList avail_list, ArrayList assign_list) {
		try {
			String[] s_selusers = getStringParameterValues("assignedusernames");
			String[] s_seluserids = getStringParameterValues("assigneduserids");
						
			Vector vusers = new Vector();
			Vector vuserids =new Vector();
			if (s_seluserids != null) {
				for (int i=0; i < s_seluserids.length; i++) vuserids.addElement(s_seluserids[i]);
			}
			if (s_selusers != null) {
				for (int i=0; i < s_selusers.length; i++) vusers.addElement(s_selusers[i]);
			}
									
			//remove the selected ones from the assigned list
			for (int i=0; i < assign_list.size(); i++) {
				HashMap ee = (HashMap)assign_list.get(i);
								
				String aname = ee.get("username") != null ? ee.get("username").toString() : "";//get name 
				String auid = ee.get("userid") != null ? ee.get("userid").toString() : "";//get user id
				String aselected = "N";
				
				if (vusers.contains(aname)) {//found this one in current page values
					if (vuserids.contains(auid)) {//still select it
						aselected = "Y";

					} else {
						aselected = "N";
					}
				} else {//not found this one in current page values
					aselected = ee.get("selected").toString();//reload its status
				}
				
				if (aselected.equals("Y")) {
					ee.put("selected", "N");							
					// Removing at i shifts the next entry into slot i, so i is stepped back to
					// avoid skipping it.
					assign_list.remove(i);//remove it from assigned list
					i--;					
				}
			}		
		} catch (Exception e) {
			Logger.error(CLASS_ID,"exception: " + e, e);
		}
	}

	void processAvailScrollbar(HashMap sd, ArrayList avail_list) {
		try {
			String[] selusers = getStringParameterValues("usernames");
			String[] seluserids = getStringParameterValues("userids");
			
			Vector vusers = new Vector();
			Vector vuserids = new Vector();
			if (seluserids != null) for (int i=0; i < seluserids.length; i++) vuserids.addElement(seluserids[i]);
			if (selusers != null) for (int i=0; i < selusers.length; i++) vusers.addElement(selusers[i]);
			
			Logger.debug(CLASS_ID, "current page values selected items: " + vusers.size(), null);			
						
			//update the selected flag of the avail names shown on the current page
			for (int i=0; i < avail_list.size(); i++) {
				HashMap ee = (HashMap)avail_list.get(i);
			
				String aname = (ee.get(USERNAME)).toString();//get user name				
				String auid = (ee.get("userid")).toString();//get user id 
				String aselected = "N";//selected flag
				
				// Rows not on the posted page are left unchanged, which keeps their checks across
				// page changes.
				if (!vusers.contains(aname)) {
					continue;
				} else {//found this one in current page values											
					if (vuserids.contains(auid)) {//still select it
						aselected = "Y";
					
					} else {
						aselected = "N";					
					}			
								
					ee.put("selected", aselected);//update the status flag
					avail_list.set(i, ee);	//update the avail list itself
				}
			}				
		} catch (Exception e) {
			Logger.error(CLASS_ID,"exception: " + e, e);
		}
	}

	void processAssignScrollbar(HashMap sd, ArrayList assign_list) {
		try {
			String[] s_selusers = getStringParameterValues("assignedusernames");
			String[] s_seluserids = getStringParameterValues("assigneduserids");
		
			Vector vusers =new Vector();
			Vector vuserids =new Vector();
			if (s_seluserids != null) { for (int i=0; i < s_seluserids.length; i++) vuserids.addElement(s_seluserids[i]); }
			if (s_selusers != null) { for (int i=0; i < s_selusers.length; i++) vusers.addElement(s_selusers[i]); }
						
			//update the selected flag of the assigned names shown on the current page
			for (int i=0; i < assign_list.size(); i++) {
				HashMap ee = (HashMap)assign_list.get(i);
			
				String aname = ee.get(USERNAME) != null ? ee.get(USERNAME).toString() : "";//get user name				
				String auid = (ee.get("userid")).toString();//get user id 
				String aselected = "N";//selected flag
				
				// Rows not on the posted page are left unchanged, which keeps their checks across
				// page changes.
				if (!vusers.contains(aname)) {
					continue;
				} else {//found this one in current page values											
					if (vuserids.contains(auid)) {//still select it
						aselected = "Y";
					
					} else {
						aselected = "N";					
					}			
								
					ee.put("selected", aselected);//update the status flag
					assign_list.set(i, ee);	//update the assigned list itself
				}
			}
					
		} catch (Exception e) {
			Logger.error(CLASS_ID,"exception: " + e, e);
		}
	}

	// loads the active users attached to the given group
	static ArrayList getAttachedUsers(Connection c, String gi, String ei) {
		final ArrayList ol = new ArrayList();
	
		try {			
			// Long.parseLong makes a non-numeric group id throw; that and a database error are
			// logged and passed on, so no partial list is returned. ei goes into the SQL text as is; producePageData parses it as an integer
			// before calling. Only users active today and with a user name are returned, so later
			// toString calls on username have a value.
			String sqlStr = "SELECT sdugu.USER_GROUP_ID, sdugu.USER_ID, su.USER_NAME, su.FIRST_NAME || ' ' || su.LAST_NAME " +
				" FROM SI_DMS_USER_GROUP_USERS sdugu, SI_USERS su " +
				" WHERE sdugu.USER_GROUP_ID = " + Long.parseLong(gi) + 
				" AND su.start_date <= sysdate AND (su.end_date IS NULL OR su.end_date >=sysdate) " +
				" AND su.ENTERPRISE_ID = " + ei + 
				" AND sdugu.USER_ID = su.USER_ID AND su.USER_NAME IS NOT NULL " +
				" order by upper(su.user_name)";
			Logger.debug(CLASS_ID, "attached users list sqlStr: " + sqlStr, null);
			
			SQLHelper.executeQueryX(c, sqlStr, new ResultHandler() {
				public void handle(ResultSet rs) throws SQLException {
					while (rs.next()) { 
						HashMap hh = new HashMap();
						hh.put("groupid", (rs.getString(1)));
						hh.put("userid", (rs.getString(2)));
						hh.put("username", (rs.getString(3)));
						hh.put("fullname", rs.getString(4));
						hh.put("selected", "N");
						ol.add(hh);					
					}
				}
			});		
		}catch (Exception e) {
			Logger.error(CLASS_ID,"exception: " + e, e);		
			throw new RuntimeException(e);
		}
		return ol;
	}
	
	static ArrayList getAvailUsers(Connection c, String ei) {
		final ArrayList ol = new ArrayList();
	
		try {
			// Same rules as the attached list: only users active today with a non-null user name,
			// so username is never null in the result.
			String sqlStr = "select user_id, user_name, first_name || ' ' || last_name " +
							"from si_users " +
							" where enterprise_id = " + ei + 
							" AND start_date <= sysdate AND (end_date IS NULL OR end_date >=sysdate) AND USER_NAME IS NOT NULL" +
							" order by upper(user_name)";	
			Logger.debug(CLASS_ID, "available user list sqlStr: " + sqlStr, null);
			
			SQLHelper.executeQuery(c, sqlStr, new ResultHandler() {
				public void handle(ResultSet rs) throws SQLException {
					while (rs.next()) {
						String tempStr = rs.getString(2);					
						HashMap hh = new HashMap();		
						hh.put("username", rs.getString(2));
						hh.put("fullname", rs.getString(3));
						hh.put("userid", rs.getString(1));
						hh.put("selected", "N");
						ol.add(hh);			
					
					}
				}
			});
		}catch (Exception e) {
			Logger.error(CLASS_ID,"exception: " + e, e);		
		}
		return ol;
	}
	
	
	
	static ArrayList searchNamesFromList(ArrayList ol, String search_name, String obj_name) {
		ArrayList filtered = new ArrayList();
	
		try {
			// An empty search returns a shallow copy: callers can replace the list freely, but its
			// entries are still the session's maps.
			if (search_name == null || search_name.length() == 0) return (ArrayList)ol.clone();
			String[] arr = new String[ol.size()];
		
			for (int i=0; i < ol.size(); i++) {
				 // An entry without obj_name throws; the exception is logged and whatever was
				 // filtered so far is returned, which is nothing if it fails here.
				 arr[i] = ((HashMap)ol.get(i)).get(obj_name).toString();         
			}

			// Entries keep their original order, and a matching name keeps every entry that
			// carries it.
			Vector sortedSet = SQLMisc.search(arr, search_name);
			for (int i=0; i < ol.size(); i++) {
				HashMap e = (HashMap)ol.get(i);
				if (!sortedSet.contains(e.get(obj_name).toString())) continue;
				filtered.add(e);
			}
		} catch (Exception e) {
			Logger.error(CLASS_ID,"exception: " + e, e);
		}
	
		return filtered;
	}
	

	// runs the group users procedure for one entry; returns false on any error
	static boolean processGroupUsers(Connection c, CallableStatement stmt, HashMap h, String ei) {
		int status = 0;
		String errmsg = "";
		Logger.debug(CLASS_ID, " action, userid, groupid: " + h.get("ACTION") + ", " + h.get("userid") + ", " + h.get("groupid"), null);
				
		boolean success = true;			
		try {
			String action = h.get("ACTION") != null ? h.get("ACTION").toString() : "";
			// Parameter positions follow si_relationships: user, group, action, then the ei value
			// twice for the created-by and last-updated-by slots; validateFormData passes the
			// session userid as ei. A non-numeric userid or groupid throws here and the call
			// returns false.
			stmt.setLong(1, (new Long(h.get("userid").toString())).longValue());
			stmt.setLong(2, (new Long(h.get("groupid").toString())).longValue());
			stmt.setString(3, action);
			stmt.setInt(4, (Integer.valueOf(ei)).intValue());
			stmt.setInt(5, (Integer.valueOf(ei)).intValue());
			stmt.setString(6, "");
			stmt.setString(7, "'<?xml version=\"1.0\" encoding=\"UTF-8\"?>',");
		
			stmt.registerOutParameter(8, Types.INTEGER);
			stmt.registerOutParameter(9, Types.VARCHAR);					
			stmt.execute();	
		
			// Out parameter 8 is zero on success; otherwise parameter 9 holds the message.
			if (stmt.getInt(8) == 0) { //no error
				success = true;
				
			} else {
				success = false;
				errmsg = stmt.getString(9);
				Logger.error(CLASS_ID,"procedure error: " + errmsg, null);
			}
		} catch (Exception e) {
			success = false;
			Logger.error(CLASS_ID,"Exception: " + e, e);
		}
		Logger.debug(CLASS_ID," processGroupUsers() return: " + success, null);
		return success;
	}

	static String PROCESS_DMS_GROUP_USERS = "SI_DMS_SV.process_dms_user_group_users";
	static String[] si_relationships = new String[]{ "x_user_id", "X_user_group_ID", "X_Action", "x_created_by", "x_last_updated_by", 
		"x_comments", "x_xml", "x_error_code", "x_error_message" };
	
 }
