/*
 * Serves a form that moves document categories between an available list and a list assigned to
 * one life cycle, then saves the assigned list. producePageData loads both lists from the database
 * on an init request and keeps them in session data between requests. It filters them by the two
 * search fields, hides available categories whose name is already assigned, and pages each list
 * with its own ScrollHelper. validateFormData first applies the posted action through put_in_hash,
 * which routes to the add, remove or scroll handlers; these edit the session lists in place. A
 * produce submit then only redraws the page, while a save deletes the life cycle's category rows
 * and inserts each assigned category through a stored procedure, committing only when every step
 * succeeded.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class Documentassigncats extends BaseFormProcessor {
	public static int MAX_VALUE_LEN = 15;
	/**
	 * Session keys under which the full available and assigned lists persist between requests;
	 * some methods spell the same keys as string literals, so a rename must change both.
	 */
	final static String AVAIL_LIST = "AVAIL_LIST";
	final static String ASSIGN_LIST = "ASSIGN_LIST";
	/**
	 * Pages the available list; its page travels in the x_pagel parameter and session value.
	 */
	private ScrollHelper scrollerl;
	/**
	 * Pages the assigned list; its page travels in x_pager.
	 */
	private ScrollHelper scrollerr;
    private static String CLASS_ID="Documentassigncats";
	/**
	 * Stored procedure called once per assigned category by validateFormData; its parameter names
	 * are listed in si_relationships.
	 */
	final static String PROCESS_LF_CATEGORIES = "SI_DMS_SV.process_lf_doc_categories";

	/**
	 * Both pagers get identical numeric settings; only the last argument differs, l or r, matching
	 * the x_pagel and x_pager names used below.
	 */
	public Documentassigncats() {
		super.setUseWrapper(true);
		scrollerl = new ScrollHelper(10, 5,"l");
		scrollerr = new ScrollHelper(10, 5,"r");
	}
	
	/**
	 * Builds the model for document_assign_cats.htmp and returns the session map itself, so every
	 * key put here survives to the next request unless an init request clears it. On any exception
	 * the page is still returned, with err_alert set and whatever was filled in before the
	 * failure.
	 */
	HashMap producePageData() {

		Logger.debug(CLASS_ID, "Produce page data", null);
		HashMap sessData = getSessionData();
		// init=1 starts a fresh editing session: all prior session data, including both cached
		// lists and page numbers, is dropped.
		boolean init = getIntParameterValue("init", -1, 0) == 1;
		if( init ){
			sessData.clear();
		}


		Connection connection = null;
		String sqlStr = "";
		sessData.put("DOC_MNG", "_on");
		try {
			connection = getDefaultConnection(CLASS_ID, false);
			// The clicked pager takes the requested page and the other keeps its page from its
			// x_page parameter. For any other source, such as add or remove, both keep their
			// posted pages and the session is not updated here. A missing source counts as a left
			// scroll.
			String sourceAction = getStringParameterValue("source", "scrollbarl", 0);
			
			int reqPage = getIntParameterValue("page",1, 0);
			int setPage1 = getIntParameterValue("x_pagel",1, 0);
			int setPage2 = getIntParameterValue("x_pager",1, 0);
			if (sourceAction.equals("scrollbarl")) {

				scrollerl.setPage(reqPage);
				sessData.put("x_pagel", ""+reqPage);
				scrollerr.setPage(setPage2);
				sessData.put("x_pager", ""+setPage2);

			} else if (sourceAction.equals("scrollbarr")) {
				scrollerr.setPage(reqPage);
				sessData.put("x_pager", ""+reqPage);
				scrollerl.setPage(setPage1);
				sessData.put("x_pagel", ""+setPage1);


			} else {
				scrollerl.setPage(setPage1);
				scrollerr.setPage(setPage2);
			}

			
			// A missing userid or enterpriseid session value throws a NullPointerException, and a
			// non-numeric enterprise id fails in parseInt; both end in the error alert.
			String userId = getSession().getValue("userid").toString();
			String entId = getSession().getValue("enterpriseid").toString();
			int entID = Integer.parseInt(entId);
			// lifecycleid defaults to -1 when absent; it is used for the name lookup and, on init,
			// for both list queries.
			String lifecycleId = getStringParameterValue("lifecycleid", "-1", 0);
			sessData.put("lifecycleid", lifecycleId);
			String lifecyclename = Lifecycleedit.getLifeCycleName(connection, lifecycleId, "" + entID);
			sessData.put("lifecyclename", lifecyclename);
			sessData.put("x_updated_by", userId);
			sessData.put("x_created_by", userId);

			String searchNameAvail = getStringParameterValue("search_name","", 0);
			sessData.put("search_name", searchNameAvail);
			String searchNameAssign = getStringParameterValue("search_namew","", 0);
			sessData.put("search_namew", searchNameAssign);

			ArrayList assignedCats = new ArrayList();
			ArrayList availableCats = new ArrayList();

			// Only an init request reads the database; later requests work on the session copies,
			// which hold the unsaved edits made by add and remove.
			if(init){

				sessData.remove(AVAIL_LIST );
				sessData.remove(ASSIGN_LIST );
				Logger.debug(CLASS_ID, "cats in memory has remove before page is loaded...",null);
				
				
				// Keeps the manager page's SEARCH_NAME and fpage under fsearch_name and fpage, the
				// same parameter names getSubmitPage reads to build the return link.
				sessData.put("fsearch_name", getStringParameterValue("SEARCH_NAME"));
				sessData.put("fpage", getStringParameterValue("fpage"));
				

				
				assignedCats = getAttachedCats(connection, lifecycleId);
				availableCats = getAvailCats(connection, lifecycleId, entId);

				sessData.put(ASSIGN_LIST, assignedCats);
				sessData.put(AVAIL_LIST, availableCats);

			}else {

				if (sessData.get(ASSIGN_LIST) != null) {
					assignedCats = (ArrayList) sessData.get(ASSIGN_LIST);
				}
				if (sessData.get(ASSIGN_LIST) != null) {
					availableCats = (ArrayList) sessData.get(AVAIL_LIST);
				}
			}

			// After sorting, assigned entries are numbered 1, 2, 3 in list order; validateFormData
			// likewise saves each category's position in the session list plus one as its order.
			Dashboardchartutil.sortStringList(availableCats, "catname");
			Dashboardchartutil.sortStringList(assignedCats, "catname");

			for (int i = 0; i < assignedCats.size(); i++) {
				HashMap ucet = (HashMap) assignedCats.get(i);
				ucet.put("order", new StringBuffer().append("").append(i+1).toString());
			}

			// Filtering is separate per list: search_namew narrows the assigned list and
			// search_name the available one.
			ArrayList assignedMatchedList = Documentassignusers.searchNamesFromList(assignedCats,
					searchNameAssign, "catname");

			ArrayList availMatchedList = Documentassignusers.searchNamesFromList(availableCats,
					searchNameAvail, "catname");

			// Holds what getUserNamesFromList returns for catname; an available entry whose name
			// it contains is neither counted nor shown, though it stays in the session list.
			Vector usernames = Lifecyclerolegroupedit.getUserNamesFromList(assignedCats, "catname");

			ArrayList availablePageList = new ArrayList();
			ArrayList assignedPageList = new ArrayList();

			boolean flipflop = false;
			setDarkRowColor(flipflop);
			// l counts the available entries that will be shown across all pages, using the same
			// filter as the paging loop below, so the page count matches it.
			int l =0;
			for (int i = 0; i < availMatchedList.size(); i++) {
				HashMap tmpHashMap = (HashMap) availMatchedList.get(i);
				
				String c_name = "";
				if (tmpHashMap.get("catname") != null) {
					c_name = tmpHashMap.get("catname").toString();
				}
				if (!usernames.contains(c_name)) {
					l++;
				}
			}

			// Ceiling division by ten rows per page: 23 entries give 2 remainder 3, so 3 pages; 20
			// entries give exactly 2.
			int availpagecount =0;
			if((l%10)==0){
				availpagecount = l /10;
			}else{
				availpagecount = (l /10)+1;				
			}

			int currpage =  scrollerl.getPage();
			
			// A current page past the last one, such as page 4 when 23 entries give 3 pages, falls
			// back to page 1; with ten or fewer entries, an empty list included, page 1 is always
			// shown.
			if(l > 10){
				if(availpagecount < currpage){
					scrollerl.setPage(1);
					sessData.put("x_pagel", "1");					
				}
			}else{
				scrollerl.setPage(1);
				sessData.put("x_pagel", "1");
			}

			// scrollerl.next() is asked once per visible entry, and only entries it accepts go on
			// the current page.
			for (int i = 0; i < availMatchedList.size(); i++) {
				HashMap tmpHashMap = (HashMap) availMatchedList.get(i);
				
				String c_name = "";
				if (tmpHashMap.get("catname") != null) {
					c_name = tmpHashMap.get("catname").toString();
				}

				if (!usernames.contains(c_name)) {
					if (scrollerl.next()) {

						String selectedFlag = "N";

						if (tmpHashMap.get("selected") != null) {
							selectedFlag = tmpHashMap.get("selected").toString();
						}

						// Converts the stored selected flag into the checked entry: an empty map
						// for Y, null for anything else, including a missing flag.
						if (selectedFlag.equals("Y")) {
							tmpHashMap.put("checked", new HashMap());
						} else {
							tmpHashMap.put("checked", null);
						}
						triggerRowColor(tmpHashMap);
						availablePageList.add(tmpHashMap);
					}

				}
			}

			// Only the current page's rows go under available_categories; the full list stays
			// under AVAIL_LIST.
			sessData.put("available_categories", availablePageList);
			scrollerl.apply(sessData);

			flipflop = false;
			setDarkRowColor(flipflop);

			// The assigned side counts every matched entry, since nothing is hidden from it, and
			// applies the same ten-row page count and reset rules as the available side.
			int k = assignedMatchedList.size();
			int assignpagecount =0;
			if((k%10)==0){
				assignpagecount = k /10;
			}else{
				assignpagecount = (k /10)+1;				
			}
			
			currpage =  scrollerr.getPage();
			
			if(k > 10){
				if(assignpagecount < currpage){
					scrollerr.setPage(1);
					sessData.put("x_pager", "1");					
				}
			}else{
				scrollerr.setPage(1);
				sessData.put("x_pager", "1");
			}
			
			for (int i = 0; i < assignedMatchedList.size(); i++) {

				HashMap tmpHashMap = (HashMap) assignedMatchedList.get(i);

				if (scrollerr.next()) {

					String selectedFlag = "N";

					if (tmpHashMap.get("selected") != null) {
						selectedFlag = tmpHashMap.get("selected").toString();
					}

					

					if (selectedFlag.equals("Y")) {
						tmpHashMap.put("checked", new HashMap());
					} else {
						tmpHashMap.put("checked", null);
					}

					triggerRowColor(tmpHashMap);
					assignedPageList.add(tmpHashMap);
				}

			}

			// As on the available side, the page rows and the full ASSIGN_LIST sit under different
			// keys.
			sessData.put("assigned_categories", assignedPageList);
			scrollerr.apply(sessData);



		} catch (Exception e) {

			// Any failure, including the RuntimeException getAttachedCats rethrows, shows the
			// ERROR_ALERT resource text; finally still returns the connection.
			sessData.put("err_alert", getResource().getString("ERROR_ALERT"));
			Logger.error(CLASS_ID," exception : "+ e.getMessage(), null);

		} finally {
			returnConnection(connection);
		}
		return sessData;
	}

	/**
	 * Handles a form submit. The posted action is applied to the session lists first; a produce
	 * submit then only redraws the page and returns the session map, while a save returns null, as
	 * does every failure. finally closes the statement and returns the connection on every path,
	 * including the early returns.
	 */
	HashMap validateFormData() {
		HashMap sessData = getSessionData();
		Connection connection = null;

		CallableStatement callableStmnt = null;
		
		boolean status = true;
		boolean rollback = false;
		try {
			connection = getDefaultConnection(CLASS_ID, false);
			String enterpriseID = getSession().getValue("enterpriseid").toString();
			String lifecycleID = getStringParameterValue("lifecycleid", "-1", 0);
			String userAccountId = getSession().getValue("userid").toString();
			int userAcctId = Integer.parseInt(userAccountId);

			// put_in_hash swallows its own exceptions, so a failed add or remove does not stop a
			// save; the save then stores whatever the session list holds.
			put_in_hash(sessData, lifecycleID);
			String actionType = getStringParameterValue("submit_flag");
			// This return comes before rollback is set, so nothing is committed or rolled back for
			// a produce submit.
			if ("produce".equals(actionType)) {
				producePageData();
				return sessData;
			}
			
			ArrayList assignedCats = new ArrayList();
			// Saving needs the list loaded by an init request; without it the exception is caught
			// below and null is returned before the database is touched.
			if (sessData.get("ASSIGN_LIST") != null) {
				assignedCats = (ArrayList) sessData.get("ASSIGN_LIST");
			} else {
				throw new IllegalStateException("assigned categories were not loaded");
			}

			// Saving is delete-then-insert: every category row of the life cycle is removed and
			// the whole assigned list is written back, so a category missing from the session list
			// ends up unassigned.
			String cmd = "DELETE from SI_DMS_LIFECYCLE_CATEGORIES WHERE lifecycle_id = "+lifecycleID;
			Logger.debug(CLASS_ID, "delete cat str: "+cmd, null);
			// lifecycle ids are numeric; anything else must not reach the SQL text
			if (lifecycleID != null && !lifecycleID.matches("-?\\d+")) {
				status = false;
			} else {
				status = SQLHelper.executeUpdate(connection, cmd,false);
			}
			// From here on finally commits or rolls back, so the delete and all inserts share one
			// outcome; a failed delete also leads to rollback.
			rollback = true;
			

			if (status){

				// One callable statement is prepared and reused for every insert;
				// processLfCategories rebinds all its parameters each time.
				callableStmnt=connection.prepareCall( Dashboardedit.prepareSQLQuery(si_relationships,
						PROCESS_LF_CATEGORIES));
				
				for(int i=0;i<assignedCats.size();i++){
					
					HashMap catHash = (HashMap) assignedCats.get(i);
					// A missing catid is sent as -1. status is ANDed, so one failed insert makes
					// finally roll back the delete and all inserts, while later inserts are still
					// attempted.
					status &= processLfCategories(connection, callableStmnt,
							lifecycleID, Long.parseLong(catHash.get("catid")!=null?catHash.get("catid").toString():"-1"), new StringBuffer().append("").append(i+1).toString(), "INSERT", userAccountId);
				
				}
			}
			// The cached lists are dropped after any save that did not throw, so the next visit
			// reloads from the database; a thrown failure returns first and keeps them.
			sessData.remove(AVAIL_LIST);
			sessData.remove(ASSIGN_LIST);
			
		} catch (Exception e) {
			status = false;
			Logger.error(CLASS_ID,"Exception: " + e, e);
			return null;

		} finally {
			try {
				// A failing commit or rollback is only logged; the method still returns.
				if(rollback){
					if (status) {
						Logger.debug(CLASS_ID + "????? ", "commited", null);
						connection.commit();
					} else {
						Logger.debug(CLASS_ID + "????? ", "rolled back", null);
						connection.rollback();
					}
				}
			} catch (SQLException sqle) {
				Logger.debug(CLASS_ID + "sql exception: ", sqle.toString(), null);
			}
			
			SQLHelper.closeStatement(callableStmnt);
			returnConnection(connection);
		}

		return null;
		
	}

	String getTemplateName() {
		return "document_assign_cats.htmp";
	}

	String getSubmitPage() {
		String searchword = getStringParameterValue("fsearch_name");
		String currpage = getStringParameterValue("fpage");
		// The return link targets Documentmanager with the posted page and URL-encoded search
		// text; the Math.random value makes each generated URL differ.
		String returnpage = new StringBuffer().append("Documentmanager").append("?page=").append(currpage)
				.append("&SEARCH_NAME=").append(HttpUtils.urlEncode(searchword)).append("&random=").append(Math.random()).toString();
		Logger.debug(CLASS_ID,"submitPage: "+returnpage, null);
		return returnpage;
	}

	String getCancelPage() {
		// Cancel returns to the same manager view as a submit.
		return getSubmitPage();
	}

	protected Object[] getAllowences() {
		// Access uses the same responsibility list as Documentmanager.
		return Documentmanager.ALLOWED_RESPS;
	}

	protected boolean isTransactional() {
		// validateFormData commits or rolls back its own connection explicitly.
		return true;
	}

	/**
	 * Stores both search fields and applies the posted source action to the cached lists in place.
	 * With no source parameter the action counts as a left scroll, which records available-page
	 * selections; an unknown source changes no list. Exceptions are logged, not passed on.
	 */
	void put_in_hash(HashMap sessData, String lifecycleID) {

		try {
			sessData.put("search_name", getStringParameterValue("search_name","", 0));
			sessData.put("search_namew", getStringParameterValue("search_namew","", 0));

			String sourceAction = getStringParameterValue("source", "scrollbarl", 0);
			
			ArrayList assignedCats = new ArrayList();
			ArrayList availableCats = new ArrayList();

			if (sessData.get("ASSIGN_LIST") != null) {
				assignedCats = (ArrayList) sessData.get("ASSIGN_LIST");
			}
			if (sessData.get("ASSIGN_LIST") != null) {
				availableCats = (ArrayList) sessData.get("AVAIL_LIST");
			}
			
			if (sourceAction.equals("add")) {
				Logger.debug(CLASS_ID,"action is to ADD....",null);
				processAddEntries(sessData, availableCats, assignedCats, lifecycleID);
			} else if (sourceAction.equals("remove")) {
				Logger.debug(CLASS_ID,"action is to REMOVE....",null);
				processRemoveEntries(sessData, availableCats, assignedCats);

			} else if (sourceAction.equals("scrollbarl")) {
				Logger.debug(CLASS_ID,"action is to AVAIL SCROLL....",null);
				processAvailScrollbar(sessData, availableCats);

			} else if (sourceAction.equals("scrollbarr")) {
				Logger.debug(CLASS_ID,"action is to ASSIGN SCROLL....",null);
				processAssignScrollbar(sessData, assignedCats);

			}

		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: "+e, e);
		}

	}

	/**
	 * Moves each selected available category to the assigned list. A category counts as selected
	 * when its name was posted in catnames and its id in catids; one whose name was not posted,
	 * that is one off the current page, keeps the flag stored by an earlier scroll. Each moved
	 * category is appended as a new map with selected N; its available entry stays in AVAIL_LIST,
	 * where producePageData hides it by name.
	 */
	void processAddEntries(HashMap sessData, ArrayList availCats, ArrayList assignedCats, String lifecyleid) {

		try {

			// First get the selections posted from the current page
			String catNames[] = getStringParameterValues("catnames");
			String catIds[] = getStringParameterValues("catids");

			Vector selectedCatNames = new Vector();
			Vector selectedCatIds = new Vector();

			if (catIds != null) {
				for (int i = 0; i < catIds.length; i++) {
					selectedCatIds.addElement(catIds[i]);
				}
			}

			if (catNames != null) {
				for (int i = 0; i < catNames.length; i++) {
					selectedCatNames.addElement(catNames[i]);
				}
			}
			Logger.debug(CLASS_ID,"current page values selected items: "+ selectedCatNames.size(),null);


			// catname, catid and selected must be non-null here; a null throws, is logged below
			// and ends the loop, keeping the categories already moved.
			for (int i = 0; i < availCats.size(); i++) {
				HashMap catUser = (HashMap) availCats.get(i);
				String tmpCatName = catUser.get("catname").toString();
				String tmpUserId = catUser.get("catid").toString();
				String tmpSelected = "N";

				// Example: if catnames posts A and B and catids posts only B's id, A becomes N and
				// B becomes Y, whatever was stored before.
				if (selectedCatNames.contains(tmpCatName)) {
					if (selectedCatIds.contains(tmpUserId)) {
						tmpSelected = "Y";
					} else {
						tmpSelected = "N";
					}
				} else {
					// The category is not on the current page; use the
					// selection stored in its map.

					tmpSelected = catUser.get("selected").toString();
				}

				if (tmpSelected.equals("Y")) {
					// Resetting the available entry's flag means that, if the category is later
					// removed and reappears, it is not moved again by a stale Y.
					catUser.put("selected", "N");
					HashMap newUser = new HashMap();
					newUser.put("catname", tmpCatName);
					newUser.put("catid", tmpUserId);
					newUser.put("lifecycleid", lifecyleid);
					newUser.put("short_comment", catUser.get("short_comment"));
					newUser.put("comment", catUser.get("comment"));
					newUser.put("selected", "N");
					assignedCats.add(newUser);
				}

			}

		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: "+e, e);
		}

	}
	

	/**
	 * Removes each selected category from the assigned session list, with the same name-and-id
	 * rule as processAddEntries applied to assignedcatnames and assignedcatids. A removed category
	 * shows in the available list again because producePageData hides by assigned name. A null
	 * name or id reads as an empty string, but a null selected flag still throws and ends the
	 * loop.
	 */
	void processRemoveEntries(HashMap sessData, ArrayList availCats, ArrayList assignedCats) {
		try {

			

			// First get the selections posted from the current page
			String catNames[] = getStringParameterValues("assignedcatnames");
			String catIds[] = getStringParameterValues("assignedcatids");

			Vector selectedCatNames = new Vector();
			Vector selectedCatIds = new Vector();

			if (catIds != null) {
				for (int i = 0; i < catIds.length; i++) {
					selectedCatIds.addElement(catIds[i]);
				}
			}

			if (catNames != null) {
				for (int i = 0; i < catNames.length; i++) {
					selectedCatNames.addElement(catNames[i]);
				}
			}

			

			for (int i = 0; i < assignedCats.size(); i++) {
				HashMap catUser = (HashMap) assignedCats.get(i);
				String tmpCatName = catUser.get("catname") != null ? catUser.get("catname").toString() : "";
				String tmpUserId = catUser.get("catid") != null ? catUser.get("catid").toString() : "";
				String tmpSelected = "N";

				if (selectedCatNames.contains(tmpCatName)) {
					if (selectedCatIds.contains(tmpUserId)) {
						tmpSelected = "Y";
					} else {
						tmpSelected = "N";
					}
				} else {
					// The category is not on the current page; use the
					// selection stored in its map.

					tmpSelected = catUser.get("selected").toString();
				}

				if (tmpSelected.equals("Y")) {
					catUser.put("selected", "N");
					assignedCats.remove(i);
					// Stepping the index back after remove(i) makes the next pass read the entry
					// that moved into slot i, so two adjacent selected entries are both removed.
					i--;

				}

			}

		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: "+e, e);
		}

	}

	
	/**
	 * Records the selection on the current available page before the page changes: only entries
	 * whose name was posted get their flag rewritten, so choices made on other pages stay until an
	 * add uses them.
	 */
	void processAvailScrollbar(HashMap sessData, ArrayList availCats) {

		try {

		

			// First get the selections posted from the current page
			String catNames[] = getStringParameterValues("catnames");
			String catIds[] = getStringParameterValues("catids");

			Vector selectedCatNames = new Vector();
			Vector selectedCatIds = new Vector();

			if (catIds != null) {
				for (int i = 0; i < catIds.length; i++) {
					selectedCatIds.addElement(catIds[i]);
				}
			}

			if (catNames != null) {
				for (int i = 0; i < catNames.length; i++) {
					selectedCatNames.addElement(catNames[i]);
				}
			}

			Logger.debug(CLASS_ID,"current page values selected items: "+ selectedCatNames.size(),null);
			

			for (int i = 0; i < availCats.size(); i++) {
				HashMap catUser = (HashMap) availCats.get(i);
				String tmpCatName = catUser.get("catname").toString();
				String tmpUserId = catUser.get("catid").toString();
				String tmpSelected = "N";

				// Entries not on this page are skipped, unlike in processAddEntries, where they
				// fall back to their stored flag.
				if (selectedCatNames.contains(tmpCatName)) {
					if (selectedCatIds.contains(tmpUserId)) {
						tmpSelected = "Y";
					} else {
						tmpSelected = "N";
					}

					catUser.put("selected", tmpSelected);
					availCats.set(i, catUser);
				}

			}

		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: "+e, e);
		}

	}

	
	/**
	 * The assigned-list counterpart of processAvailScrollbar, reading assignedcatnames and
	 * assignedcatids; only a null name is read as empty, while a null catid throws and ends the
	 * loop.
	 */
	void processAssignScrollbar(HashMap sessData, ArrayList assignedCats) {
		try {

			

			// First get the selections posted from the current page
			String catNames[] = getStringParameterValues("assignedcatnames");
			String catIds[] = getStringParameterValues("assignedcatids");

			Vector selectedCatNames = new Vector();
			Vector selectedCatIds = new Vector();

			if (catIds != null) {
				for (int i = 0; i < catIds.length; i++) {
					selectedCatIds.addElement(catIds[i]);
				}
			}

			if (catNames != null) {
				for (int i = 0; i < catNames.length; i++) {
					selectedCatNames.addElement(catNames[i]);
				}
			}

			

			for (int i = 0; i < assignedCats.size(); i++) {
				HashMap catUser = (HashMap) assignedCats.get(i);
				String tmpCatName = catUser.get("catname") != null ? catUser.get("catname").toString() : "";
				String tmpUserId = catUser.get("catid").toString();
				String tmpSelected = "N";

				if (selectedCatNames.contains(tmpCatName)) {
					if (selectedCatIds.contains(tmpUserId)) {
						tmpSelected = "Y";
					} else {
						tmpSelected = "N";
					}

					catUser.put("selected", tmpSelected);
					assignedCats.set(i, catUser);
				}

			}

		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: "+e, e);
		}
	}

	
	/**
	 * Loads the categories stored for one life cycle with names and comments. Only digits with an
	 * optional leading minus are joined into the query; any other non-null id returns an empty
	 * list without querying. A query failure is logged and rethrown unchecked, unlike in
	 * getAvailCats.
	 */
	static ArrayList getAttachedCats(Connection connection, final String lifeCycleId) {
		

		ArrayList cats = new ArrayList();

		// lifecycle ids are numeric; anything else must not reach the SQL text
		if (lifeCycleId != null && !lifeCycleId.matches("-?\\d+")) {
			return cats;
		}
		
		try{
			// The query's order is not kept on screen, because producePageData sorts the list by
			// name.
			String sqlStr = "select distinct slc.category_id, slc.category_order, sc.category_name, sc.comments from SI_DMS_LIFECYCLE_CATEGORIES slc, SI_DMS_CATEGORIES sc where slc.lifecycle_id = "+lifeCycleId+" and slc.category_id = sc.category_id order by upper(slc.category_order)";
			Logger.debug(CLASS_ID, "attached cats list sqlStr: "+sqlStr, null);
			

			SQLHelper.executeQueryX(connection, sqlStr, new ResultHandler() {
				public void handle(ResultSet rset) throws SQLException {

					for (; rset.next();) {
						HashMap entry = new HashMap();
						entry.put("catname", rset.getString(3));//catname
						entry.put("catid", rset.getString(1));//catid
						entry.put("lifecycleid", lifeCycleId);//lifecycleid						
						String comment = rset.getString(4)!=null? rset.getString(4):"";
						String sCat = "";
						// A comment longer than 24 characters is cut for short_comment: 30
						// characters become the first 24 plus three dots, 27 in all; 24 or fewer
						// are kept whole. The full text goes through EscapeHelper.rolloverString
						// into comment.
						if(comment.length()>24){
							sCat = comment.substring(0,24)+"...";
						}else{
							sCat = comment;
						}
						String lCat = EscapeHelper.rolloverString(comment);
						entry.put("short_comment", sCat);//short_comment
						entry.put("comment", lCat);		//comment
						entry.put("selected", "N");
						cats.add(entry);
					}

				}
			});
			
		}catch(Exception e){
			Logger.error(CLASS_ID,"exception: " + e, e);
			// The unchecked rethrow reaches producePageData's catch, which shows the error alert.
			throw new RuntimeException(e);
		}

	
		
		return cats;
	}
	/**
	 * Lists the enterprise's categories that appear nowhere as a subcategory, ordered by
	 * upper-cased name, each starting unselected. A query failure is logged and the rows read so
	 * far, possibly none, are returned.
	 */
	static ArrayList getAvailCats(Connection connection, final String lifeCycleId, final String enterid) {
		

		ArrayList cats = new ArrayList();
		
		try{
			// enterid is joined into the SQL text; producePageData parses it with Integer.parseInt
			// before calling, so from there it is a number.
			String sqlStr = "select distinct a.category_id, a.category_name, a.comments from SI_DMS_CATEGORIES a where a.enterprise_id = "+enterid+" and not exists (select 1 from SI_DMS_CAT_SUBCATEGORIES b where b.subcategory_id = a.category_id) order by upper(a.category_name)";
			Logger.debug(CLASS_ID, "available cat list sqlStr: "+sqlStr, null);
			

			SQLHelper.executeQuery(connection, sqlStr, new ResultHandler() {
				public void handle(ResultSet rset) throws SQLException {

					for (; rset.next();) {
						HashMap entry = new HashMap();
						entry.put("catname", rset.getString(2));//catname
						entry.put("catid", rset.getString(1));//catid
						entry.put("lifecycleid", lifeCycleId);//lifecycleid						
						// Short and full comments are built exactly as in getAttachedCats.
						String comment = rset.getString(3)!=null? rset.getString(3):"";
						String sCat = "";
						if(comment.length()>24){
							sCat = comment.substring(0,24)+"...";
						}else{
							sCat = comment;
						}
						String lCat = EscapeHelper.rolloverString(comment);
						entry.put("short_comment", sCat);//short_comment
						entry.put("comment", lCat);		//comment
						entry.put("selected", "N");
						cats.add(entry);
					}

				}
			});
		
		}catch(Exception e){
			Logger.error(CLASS_ID,"exception: " + e, e);
		
		}	
		return cats;
	}


	/**
	 * The values of a category: its own values (lifecycle id -1), else the values it has in the
	 * life cycle.
	 */
	static Vector getValuesForCategory( Connection connection, String lifecycleId, String catId, String catname, String comment) {

		Vector valuesforcategory = new Vector();
		// -1 selects the category's own values; any other id, even a non-numeric one, is bound as
		// a parameter, not joined into the SQL.
		boolean own = "-1".equals(lifecycleId);
		try {
			PreparedStatement ps = connection.prepareStatement(own
				? "SELECT VALUE FROM SI_DMS_CATEGORIES WHERE CATEGORY_ID = ? AND VALUE IS NOT NULL ORDER BY VALUE"
				: "SELECT CATEGORY_VALUE FROM SI_DMS_LIFECYCLE_CATEGORIES WHERE CATEGORY_ID = ? AND LIFECYCLE_ID = ? AND CATEGORY_VALUE IS NOT NULL");
			try {
				ps.setString(1, catId);
				if (!own)
					ps.setString(2, lifecycleId);
				ResultSet rs = ps.executeQuery();
				// The WHERE clauses exclude nulls, so every element is a non-null string; only the
				// own-values query is sorted.
				while (rs.next())
					valuesforcategory.addElement(rs.getString(1));
			} finally {
				// The statement is closed even when the query throws; the SQLException is then
				// logged and an empty or partial vector returned.
				ps.close();
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
		return valuesforcategory;
	}

	
	/**
	 * Returns the highest category_order for a life cycle, or 0 when it has none, because getInt
	 * returns 0 for the SQL NULL that max() yields over no rows.
	 */
	static int getMaxCatOrder(Connection connection, String lifecycleId) {

		int maxCatOrder = 0;
		// The anonymous handler cannot assign a local of this method, so it hands the value back
		// by appending to this final buffer.
		final StringBuffer strBuf = new StringBuffer();
		try {

			String cmd = "select max(category_order) from SI_DMS_LIFECYCLE_CATEGORIES where lifecycle_id = "+lifecycleId;
			Logger.debug(CLASS_ID, "getMaxCatOrder() query: "+ cmd, null);

			SQLHelper.executeQuery(connection, cmd, new ResultHandler() {
				public void handle(ResultSet rset) throws SQLException {  
					if(rset.next()) {
						Logger.debug(CLASS_ID, "max cat order: "+ rset.getInt(1), null);
						strBuf.append(new StringBuffer().append("").append(rset.getInt(1)).toString());
					}
				}
			});
			
			Logger.debug(CLASS_ID, "getMaxCatOrder() strBuf: "+ strBuf, null);
			
			// The buffer stays empty only if the query returns no row or fails; both leave 0, and
			// any exception is logged, not passed on.
			if (strBuf.length() > 0) {
				maxCatOrder = Integer.valueOf(new String(strBuf)).intValue();
			}

		} catch (Exception e) {
			Logger.error(CLASS_ID,"exception: " + e, e);
		}

		Logger.debug(CLASS_ID, "getMaxCatOrder() return: "+ maxCatOrder, null);
		return maxCatOrder;
	}

	

	/**
	 * Runs the prepared PROCESS_LF_CATEGORIES statement for one category, binding ten parameters
	 * in the order of si_relationships. userId fills both the created-by and last-updated-by slots
	 * and must parse as an int. Returns true only when the call runs and its error-code
	 * out-parameter is 0; otherwise the error-message out-parameter or the exception is logged and
	 * false returned.
	 */
	static boolean processLfCategories(Connection connection, CallableStatement callableStmnt, String lifeCycleId,
			long catId, String catOrder, String actionStr, String userId) {
		
		boolean status = true;
		int err_cd = 0;
		Logger.debug(CLASS_ID, " processLfCategories:  catId: "+catId+", action: "+actionStr, null);
		
		try{
			callableStmnt.setString(1, lifeCycleId);
			callableStmnt.setLong(2, catId);
			callableStmnt.setString(3, catOrder);
			callableStmnt.setString(4, actionStr);
			callableStmnt.setInt(5, Integer.valueOf(userId).intValue());
			callableStmnt.setInt(6, Integer.valueOf(userId).intValue());
			callableStmnt.setString(7, "");
			// The comments and xml inputs are fixed strings, the same for every category.
			callableStmnt.setString(8, "'<?xml version=\"1.0\" encoding=\"UTF-8\"?>',");
			callableStmnt.registerOutParameter(9, Types.INTEGER);
			callableStmnt.registerOutParameter(10, Types.VARCHAR);
			callableStmnt.execute();

			// a zero error code from the procedure means success
			if (callableStmnt.getInt(9) == 0) {
				status = true;
			} else {
				status = false;
				Logger.error(CLASS_ID, "procedure error: " + callableStmnt.getString(10), null);
			}

		}catch(Exception e){
			status = false;
			Logger.error(CLASS_ID,"Exception: " + e, e);

		} 
		Logger.debug(CLASS_ID, " processLfCategories() return: "+ status, null);
		return status;
	}

	/**
	 * Names of the procedure's ten parameters, passed with PROCESS_LF_CATEGORIES to
	 * Dashboardedit.prepareSQLQuery; their positions must match the indexes bound in
	 * processLfCategories, so reordering one requires reordering the other.
	 */
	static String si_relationships[] = { "X_lifecycle_Id", "x_category_id", "x_category_order", "x_action", "x_created_by",
			"x_last_updated_by", "x_comments", "x_xml","x_error_code", "x_error_message" };

	

}
