/*
 * Drives a form page that edits the document types attached to one lifecycle. On a first load
 * (init > 0), producePageData clears the page map, reads the lifecycle's types, stores each row in
 * the session under a "lifecycleid_row" key and renders them; an "op=add" request appends a blank
 * row instead. On submit, validateFormData compares each numbered form row with its session copy
 * to choose insert, update or delete, and calls a stored procedure for each changed row. It then
 * commits or rolls back all the calls together and removes the session list. A first load must
 * therefore fill the session list before a submit can recognise rows that already exist.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.security.AccessControlException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpSession;

public final class Lifecycledoctypes extends BaseFormProcessor {

	/**
	 * Session attribute holding a list of one-entry maps, each keyed by getDocumentTypeKey and
	 * holding one row's data.
	 */
	static final String DOCUMENT_LIST = "DOCUMENT_LIST";
    
    private static final String CLASS_ID 			    = "Lifecycledoctypes";

	public Lifecycledoctypes () {		
		setUseWrapper(true);

	}

	protected String getNoParametersPage() { 
		String rtnPage = "Connectionerror"; 
		return rtnPage; 
	}	
	
	HashMap producePageData() throws AccessControlException {
		HashMap retVal = getSessionData();
		
		// init defaults to -1, so only an explicit positive value counts as a first load and wipes
		// the page map.
		boolean isFirstLoad = getIntParameterValue("init", -1, 0) > 0;
		if (isFirstLoad) {			
			retVal.clear();
		}
		darkRowColor = false;
		
		String lifecycleid = getStringParameterValue("lifecycleid", "-1", 0);
		retVal.put("lifecycleid", lifecycleid);
		retVal.put("DOC_MNG", "_on");
		Connection con = null;
		
		// page to return to
		String page = getStringParameterValue("fpage", "1", 0);
		retVal.put("page", page);
		
		// A failure to open the connection is only logged; con stays null for the steps below.
		try {
			con = getDefaultConnection(CLASS_ID, true);
		}catch(SQLException e){
			Logger.error(CLASS_ID, new StringBuffer().append("SQLException: ").append(e).toString(), e);
		}
		
		try {
			retVal.put("lifecyclename", Lifecycleedit.getLifeCycleName(con, lifecycleid,
					getSession().getValue("enterpriseid").toString()));
			retVal.put("SEARCH_NAME", getStringParameterValue("SEARCH_NAME", "", 0));
			// The session list is removed before populateCominations refills it, so only the rows
			// of this load remain in it.
			if (isFirstLoad) {	
				ArrayList lstDocType = getDocumentList(con, lifecycleid);
				clearDocumentsFromSession(getSession());
				
				populateCominations(lstDocType, retVal, lifecycleid, true);
			} else if (getStringParameterValue("op", "", 0).equalsIgnoreCase("add")) {
				processAddCombination(lifecycleid + "", retVal);
			}
			
		} catch (Exception e) {
			Logger.error(CLASS_ID, new StringBuffer().append("Exception: ").append(e.toString()).toString(), null);
		}finally{
			returnConnection(con);
		}
		return retVal;
    }
	
	
	HashMap validateFormData() {
		 HashMap retVal = getSessionData();
		 // Parsed as a long and turned back into text, so a missing lifecycleid becomes "-1".
		 String lifecycleid = getLongParameterValue("lifecycleid", -1L, 0) + "";
		 getSession().getValue("enterpriseid").toString();
		 String userName = getSession().getValue("userid").toString();
		 boolean isSuccess = true;
		 Connection con = null;
		 CallableStatement call = null;
		 
		 // open db
		 try {
			con = getDefaultConnection(CLASS_ID, false);
		}catch(SQLException e){
			Logger.error(CLASS_ID, new StringBuffer().append("SQLException: ").append(e).toString(), e);
		}

		String errMsg = "";
		if (errMsg != null && errMsg.length() > 0) {
			retVal.put("erroralert", errMsg);
			return retVal; 
		}
		
		// processing document type
		String docNum = "";
		String docName = "";
		String doc_type_id = "";
		String mode = "";
		String keyName = "";
		HashMap entryData = null;
		
		try {
			Logger.debug(CLASS_ID, "begin process document types...", null);
			int prevlayoutnum = getIntParameterValue("prevlayoutnum", 0, 0);
			// Runs one row past prevlayoutnum. After an add on top of three loaded rows,
			// populateCominations stores 3 for four rows, so i=4 reaches the new row. After a
			// plain load of three rows the value is 3 and row 4 has no session entry and no
			// checkbox, so its mode is empty and it is skipped.
			for (int i = 1; i <= prevlayoutnum+1; i++) {
				
				keyName = getDocumentTypeKey(lifecycleid + "", i + "");
				entryData = getDocumentTypeFromSession(getSession(), keyName);
				
				docName = getStringParameterValue("doctypename" + i, "", 0);
				docNum = "-1";
				if (entryData != null) {
					docNum = entryData.get("document_type_id") != null ? entryData
							.get("document_type_id").toString() : "-1";
				}

				
				// this new request should be added
				String sAdd = getStringParameterValue("add" + i, null, 0);
				mode = "";
				// A checked "add"+i box with no stored id gives INSERT, and with a stored id gives
				// UPDATE. An unchecked box with a stored id gives DELETE, and with no id does
				// nothing; for example, a loaded row with id 12 that was unchecked is deleted.
				mode = (sAdd != null) ? 
							(docNum.equals("-1") ? 	"INSERT" : "UPDATE") : 
							(!docNum.equals("-1") ?  "DELETE" : "");
				
				// update future entry status
				if (mode.length() > 0) {	
					// Each changed row gets a fresh callable statement after the previous one is
					// closed. The && short-circuits, so once one row fails, later rows are not
					// sent to the procedure.
					SQLHelper.closeStatement(call);
					call = con.prepareCall(Dashboardedit.prepareSQLQuery(si_relationships,PROCESS_LIFECYCLE_DOC_TYPES));
					isSuccess = isSuccess && processLifeCycleDocType(con, call, lifecycleid+"", docNum, docName, mode, userName);
				}  
			}

			// Reached only when the loop finishes without throwing; otherwise the session list
			// stays in place.
			clearDocumentsFromSession(getSession());
		} catch (Exception e) {
			isSuccess = false;
			Logger.error(CLASS_ID, new StringBuffer().append("Exception: ").append(e).toString(), e);
		} finally {
			try {
				if (con != null) {					
					// The commit or rollback here covers every procedure call made in the loop, so
					// a single failed row undoes the others as well.
					if (isSuccess) {
						con.commit();
						Logger.debug(CLASS_ID, "committed.....", null);
					} else {
						con.rollback();
						Logger.debug(CLASS_ID, "rolledback.....", null);
					}
				}
			}	catch (SQLException e) {
					Logger.error(CLASS_ID, new StringBuffer()
							.append("SQL exception at updating commit/rollback :")
							.append(e).toString(), e);
			}
			
			SQLHelper.closeStatement(call);
			returnConnection(con);
		}
		// This method returns null when every row was saved.
		if (!isSuccess) {
			retVal.put("erroralert", "The document types could not be saved.");
			return retVal;
		}
		retVal = null;
		return retVal;   		        
	}


	String getTemplateName()	{ return "life_cycle_doc_types.htmp"; }
	String getSubmitPage()		{ 
				// put the lifecycle info in URL instead of pass it into session, and add parameter
				// indicate that should reload all from URL
		String pg = getStringParameterValue("page", "1", 0);
		// An empty page value falls back to "1".
		if (pg == null || pg.length() == 0) {
			pg = "1";
		}
		String lifecycleid = getStringParameterValue("lifecycleid", "-1", 0);
		// init=1 makes the next producePageData reread the rows from the database, and the search
		// text is URL-encoded to survive the round trip.
		return new StringBuffer().append("Lifecycledoctypes?init=1&lifecycleid=").append(lifecycleid).append("&fpage=").append(pg)
			.append("&").append("SEARCH_NAME").append("=")
				.append(HttpUtils.urlEncode(getStringParameterValue("SEARCH_NAME", "", 0))).toString();
	}
		
	String getCancelPage()		{ 
		String pg = getStringParameterValue("page", "1", 0);
		if (pg == null || pg.length() == 0) {
			pg = "1";
		}
		// Cancel returns to Documentmanager, keeping the page number and the search text.
		return new StringBuffer().append("Documentmanager?page=").append(pg).append("&")
				.append("SEARCH_NAME").append("=")
				.append(HttpUtils.urlEncode(getStringParameterValue("SEARCH_NAME", "", 0))).toString();
	}
	
	protected Object[] getAllowences() { return Documentmanager.ALLOWED_RESPS;		}
	
//=========================================================
// constants and private methods
//=========================================================

	// get the document list  
	static ArrayList getDocumentList(Connection con, String lifecycleid) {
		// Returns maps with document_type_id and document_type_name, ordered by id. A non-numeric
		// lifecycleid makes Long.parseLong throw, which is logged and yields an empty list; a
		// later error returns the rows read so far.
		ArrayList retval = new ArrayList();
		try {
			// the id comes from the request; only a number may reach the query
			StringBuffer strQuery = new StringBuffer()
				.append("select document_type_id, document_type_name from SI_DMS_DOCUMENT_TYPES where lifecycle_id = ")
				.append(Long.parseLong(lifecycleid))
				.append(" order by document_type_id");
			
			Logger.debug(CLASS_ID, new StringBuffer().append("query: ").append(strQuery).toString(), null);
			
			SQLHelper.executeQuery(con, strQuery.toString(), new ResultHandler() {
				  public void handle(ResultSet rs) throws SQLException {
					  while (rs.next()) {
						  HashMap mpLine = new HashMap();
						  String s_doc_type_id = "-1";
						  // A missing or empty id is stored as "-1", the same marker
						  // validateFormData treats as a row not yet saved.
						  if (rs.getString(1) != null && rs.getString(1).length() > 0) {
							  s_doc_type_id = rs.getString(1);
						  }
						  mpLine.put("document_type_id", s_doc_type_id );
						  mpLine.put("document_type_name", rs.getString(2));
						  retval.add(mpLine);	
					  }
				  }
			});	
			
		} catch (Exception e) {
			Logger.error(CLASS_ID, new StringBuffer().append("exception :").append(e).toString(), e);
		}	
		return retval;
	}
	
	/**
	 * For example, lifecycle "7" and row "2" give the key "7_2".
	 */
	public static String getDocumentTypeKey(String lid, String num) {
		return new StringBuffer().append(lid).append("_").append(num).toString();
	} 	

	
	/**
	 * Replaces the value of an element that already holds keyName, or else appends a new one-entry
	 * element, and then writes the list back to the session.
	 */
	static void addDocumentTypesIntoSession(HttpSession session, String keyName, HashMap entryData) {
		ArrayList lstDocType = new ArrayList();
		if (session.getValue(DOCUMENT_LIST) != null) {
			lstDocType = (ArrayList ) session.getValue(DOCUMENT_LIST);
		}

		boolean isFound = false;
		// The loop does not stop at a match, so every element holding the key is replaced.
		for (int i = 0; i < lstDocType.size(); i++) {
			HashMap mpEntry = (HashMap) lstDocType.get(i);
			if (mpEntry.get(keyName) != null) {
				mpEntry.put(keyName, entryData);	
				isFound = true;
			} 
		}
		if (!isFound) {
			HashMap mpEntry = new HashMap();
			mpEntry.put(keyName, entryData);
			lstDocType.add(mpEntry);	
		}
		Logger.debug(CLASS_ID, new StringBuffer().append("addDocumentTypesIntoSession, return size(): ").append(lstDocType.size()).toString(), null);
		session.putValue(DOCUMENT_LIST, lstDocType);
	}
	
	static void clearDocumentsFromSession(HttpSession session) {
		Logger.debug(CLASS_ID, "remove entry from session....", null);
		session.removeValue(DOCUMENT_LIST);
	}
	
	/**
	 * Returns the value from the first element holding keyName, or null when the list is absent or
	 * no element matches.
	 */
	static HashMap  getDocumentTypeFromSession(HttpSession session, String keyName) {
		HashMap retval = null;
		try {
			ArrayList lstDocType = new ArrayList();
			if (session.getValue(DOCUMENT_LIST) != null) {
				lstDocType = (ArrayList ) session.getValue(DOCUMENT_LIST);
			}
			
			for (int i = 0; i < lstDocType.size(); i++) {
				HashMap mpEntry = (HashMap) lstDocType.get(i);
				if (mpEntry.get(keyName) != null) {
					Logger.debug(CLASS_ID, new StringBuffer().append("getDocumentTypeFromSession entry found for key: ").append(keyName).toString(), null);
					return (HashMap )mpEntry.get(keyName);
				} 
			}
		} catch (Exception e) {
			Logger.error(CLASS_ID, new StringBuffer().append("exception: ").append(e).toString(), e);
		}
		return retval;
	}
	
	/**
	 * Numbers rows from 1 and keys their session entries by position, so page row i maps to key
	 * lifecycleid_i. isReset marks every row as checked.
	 */
	void populateCominations(ArrayList agg, HashMap retVal, String lifecycleid, boolean isReset) {
		try {
			setDarkRowColor(false);
			ArrayList lines = new ArrayList();
			
			int num = 0;
			for (int i = 0; i < agg.size(); i++) {
				HashMap agg_line = (HashMap) agg.get(i);
				
				num++;
	
				if (isReset) {
					agg_line.put("checked", "checked");
				}
				String keyName = getDocumentTypeKey(lifecycleid, (i+1)+"");
				addDocumentTypesIntoSession(getSession(), keyName, agg_line); 
				agg_line.put("num", num + "");
				agg_line.put("lifecycleid", lifecycleid);
				
				// apply uniqu id
				BaseFormProcessor.applyUniqueId(agg_line);
				
				triggerRowColor(agg_line);
				lines.add(agg_line);
			}		
			retVal.put("document_type_list", lines);
			// With isReset this is the row count. Otherwise it is one less, because the last row
			// was just appended by processAddCombination and has nothing saved yet.
			int prevlayoutnum = lines.size();
			if (!isReset) {
				prevlayoutnum--;
			}
			retVal.put("prevlayoutnum", prevlayoutnum + "");
			retVal.put("entrynum", num + "");
		} catch (Exception e) {
			Logger.error(CLASS_ID, new StringBuffer().append("exception: ").append(e).toString(), e);
		}
	}
		
	
	/**
	 * Copies the typed names back into the existing rows so edits survive the redraw. It then
	 * appends a checked row with id "-1" and renumbers everything through populateCominations,
	 * using pid as the lifecycle id.
	 */
	void processAddCombination(String pid, HashMap retVal) {
		try {
			ArrayList lines = (ArrayList )retVal.get("document_type_list");
		
			// readin the value from UI for future update
			for (int i = 0; i < lines.size(); i++) {
				HashMap dt_line = (HashMap) lines.get(i);

				// Zero-based row i reads form field doctypename(i+1), matching the numbering used
				// on the page.
				dt_line.put("document_type_name", getStringParameterValue("doctypename" + (i+1), "", 0));
				lines.set(i, dt_line);
			}
			int len = lines.size();
			
			// this is add comination request
			HashMap newPoint = new HashMap();
			newPoint.put("checked", "checked");
			newPoint.put("num", (len + 1)+"");
			newPoint.put("document_type_id", "-1");
			
			// apply uniqu id
			BaseFormProcessor.applyUniqueId(newPoint);
			
			triggerRowColor(newPoint);
			lines.add(newPoint);
			populateCominations(lines, retVal, pid, false);
			retVal.put("document_type_list", lines);
		} catch (Exception e) {
			Logger.error(CLASS_ID, new StringBuffer().append("exception: ").append(e).toString(), e);
		}
	}
    
    // process life cycle doc type: insert, update or delete
    static boolean processLifeCycleDocType(Connection con, CallableStatement call, 
										   String lid, String doctypeid, String doctypename, String mode, String userName) {
		// Binds ten parameters in the order of si_relationships and returns true only when the
		// procedure reports code 0 in parameter 9. Any exception, such as a non-numeric lid,
		// doctypeid or userName, gives false.
		boolean retVal = false;
		int errorCode = 0;
		Logger.debug(CLASS_ID, " processLifeCycleDocType: mode, lid, docid, docname:", null);
		Logger.debug(CLASS_ID, new StringBuffer().append(mode).append("; ").append(lid).append("; ").append(doctypeid).append("; ").append(doctypename).append("; ").append(userName).toString(), null);
		try {
			call.setLong(1, new Long(lid).longValue());
			
			if (mode.equalsIgnoreCase("INSERT")) {
				call.setLong(2, new Long(doctypeid).longValue());
				// For INSERT, parameter 2 carries the id in (normally "-1") and is also registered
				// as an output.
				call.registerOutParameter(2, Types.INTEGER);
			} else {
				call.setLong(2, new Long(doctypeid).longValue());
			}
			
			call.setString(3, doctypename);
			call.setString(4, mode);
			// The session user id is parsed as an int and used as both the created-by and the
			// last-updated-by value.
			call.setInt(5, Integer.valueOf(userName).intValue());
			call.setInt(6, Integer.valueOf(userName).intValue());
			call.setString(7, null);
			call.setString(8, "'<?xml version=\"1.0\" encoding=\"UTF-8\"?>',");
			call.registerOutParameter(9, Types.INTEGER);
			call.registerOutParameter(10, Types.VARCHAR);
			call.execute();
			// A non-zero code causes the procedure's message in parameter 10 to be logged.
			errorCode = call.getInt(9);
			if (errorCode == 0) {
				retVal = true;
			} else {
				retVal = false;
				Logger.error(CLASS_ID, new StringBuffer().append("procedure error: ").append(call.getString(10)).toString(), null);
			}
		}catch (Exception e) {
			retVal = false;
			Logger.error(CLASS_ID, new StringBuffer().append("Exception: ").append(e).toString(), e);
		}	
		Logger.debug(CLASS_ID, new StringBuffer().append(" processLifeCycleDocType() return: ").append(retVal).toString(), null);
		return retVal;
	}

//=========================================================
// data
//=========================================================

	static String PROCESS_LIFECYCLE_DOC_TYPES    = "SI_DMS_SV.process_lf_doc_types";
	
	/**
	 * Parameter names passed to Dashboardedit.prepareSQLQuery together with the procedure name;
	 * their order matches indexes 1 to 10 bound in processLifeCycleDocType.
	 */
	static String [] si_relationships = {
		"X_lifecycle_ID",
		"X_document_type_id",	
		"x_document_type_name",
		"X_Action",
		"x_created_by",
		"x_last_updated_by",
		"x_comments",
		"x_xml",
		"x_error_code",
		"x_error_message"
		};
}
