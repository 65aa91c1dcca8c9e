/*
 * Lists the logged-in user's reports that can still be linked as related children of a parent
 * report, and on submit inserts each checked one through a stored procedure. producePageData
 * builds one page of candidate rows, while validateFormData runs the inserts and then commits or
 * rolls back. Both share the session map, where SAVED_REPORTS carries the checked report ids
 * across paging and sorting, and ERR_MSG carries the message shown on the page. Submit and cancel
 * both lead back to Reportsrelatedobjects for the same parent.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

//----------------------------------------------------

public class Reportsaddrelreport extends BaseFormProcessor{

	/**
	 * Tag passed to every Logger call in this class.
	 */
	private static final String CLASS_ID = "Reportsaddrelreport";
	/**
	 * Paging helper kept for the servlet's lifetime; setPage binds it to each request before rows
	 * are read, and next() picks the rows of the current page.
	 */
	private ScrollHelper scroller;

	public Reportsaddrelreport() {
		super();
		setUseWrapper(true);
		scroller = new ScrollHelper(10,5);
	}
	//----------------------------------------------------


	HashMap producePageData(){

		HashMap ahReturnTable = null;
		Connection oConn = null;
		PreparedStatement stmt = null;
		ResultSet oResult = null;
		String strSearchString = null;
		String[] strParam = null;
		String strErrMsg = "";
		List numArray = null;
		String checked;
		HashMap hashValues = null;
		String pullname;
		String strReportDesc;
		String shortreportdesc;
		String strRolloverReportDesc;
		int intParentReportId = 0;
		String strUserId;


		// The session map persists between requests, so earlier search values and checked ids
		// survive unless INITIALIZE is sent.
		ahReturnTable = getSessionData();

		String strInitialize = getStringParameterValue("INITIALIZE");
		if (strInitialize != null) {
			// Any non-null INITIALIZE value wipes all stored state, including SAVED_REPORTS, so
			// the page starts with nothing checked.
			ahReturnTable.clear();
		}

		// Register page with scroll helper

		scroller.setPage(req);

		// This call sits outside the try block, so a session without userid throws a
		// NullPointerException out of this method.
		strUserId = getSession().getValue("userid").toString();
		//get the parent report id NOT report id
		intParentReportId = getIntParameterValue("parent_report_id", 0, 0);

		// save the list of checked values block
		// in case the user checks some rows on this page, then sorts or
		// clicks a button

		numArray =
				ScrollPersistHelper.updateCheckedItems(
						(List)ahReturnTable.get("SAVED_REPORTS"),
						getStringParameterValues("REPORT_ID"),
						getStringParameterValues("CHECK_ID"));

		// numArray merges the ids saved earlier with this request's REPORT_ID and CHECK_ID arrays,
		// so boxes ticked on another page are kept.
		Logger.debug(CLASS_ID, "saved reports list :" + numArray, null);

		try {
			// Request values are echoed into the session so the template and the return links can
			// reuse them.
			ahReturnTable.put("HIST_SEARCH_NAME",getStringParameterValue("HIST_SEARCH_NAME"));
			ahReturnTable.put("HIST_PAGE",getStringParameterValue("HIST_PAGE"));
			ahReturnTable.put("SEARCH_NAME_R", getStringParameterValue("SEARCH_NAME_R"));
			ahReturnTable.put("parent_report_id", getStringParameterValue("parent_report_id"));

			strSearchString = getStringParameterValue("SEARCH_NAME_R", "", 0);
			strParam = null;
			// get connection, build query, run it, write result to session

			oConn  = getDefaultConnection(CLASS_ID , false);

			String strSearchQuery="";

			if (strSearchString != null && strSearchString.length() > 0) {
				// The search text is bound as typed, so it only acts as a pattern when it contains
				// SQL wildcards; otherwise it is an exact, case-insensitive name match.
				strSearchQuery = " and upper(report_name) like upper(?)";
			}

			// Keeps reports assigned to this user, drops the parent itself and any report already
			// its child, newest first; for parent 7 with children 3 and 5, reports 7, 3 and 5
			// never appear.
			String strQuery = "select r.report_name, r.report_id, r.report_description from SI_REPORTS r, SI_USER_REPORTS ur  " +
									"where ur.user_id = " + strUserId +
									" AND ur.report_id = r.report_id " +
									" and r.report_id != " + intParentReportId +
									" and r.report_id not in (select child_report_id from si_reports_related_reports " +
									" where parent_report_id = " + intParentReportId + ") " +
									strSearchQuery +
									" ORDER BY r.CREATION_DATE DESC " ;

			Logger.debug(CLASS_ID, "-producePageData- query string... " + strQuery, null);
			stmt = oConn.prepareStatement(strQuery);
			// The placeholder exists only when the search clause was appended, so the bind must
			// test the same condition.
			if (strSearchString != null && strSearchString.length() > 0) {
				stmt.setString(1, strSearchString);
			}
			oResult = stmt.executeQuery();

			Vector vResultList = new Vector();

			// Every row is read so the scroller sees the whole result, but only rows for which
			// next() is true are built.
			while (oResult.next()) {
				if (scroller.next()){
					hashValues = new HashMap();

					checked = "";
					if (ScrollPersistHelper.isItemChecked(oResult.getString("report_id"), numArray)) {
						checked = "checked";
					}

					pullname = oResult.getString("report_name");

					strReportDesc = "";
					strRolloverReportDesc = "";

					// Read only so that wasNull, which reports on the last column read, can tell
					// an SQL NULL description from an empty one.
					oResult.getString("report_description");

					// check for nulls and convert to empty string
					if (!oResult.wasNull()) {
						strReportDesc = oResult.getString("report_description").trim();
					}

					// Pull out short desc so window extends only so far

					if (strReportDesc.length()  > 36)
						shortreportdesc = strReportDesc.substring(0, 36) + "...";
					else
						shortreportdesc = strReportDesc;

					strRolloverReportDesc = EscapeHelper.rolloverString(strReportDesc);

					hashValues.put("REPORT_NAME", pullname);
					hashValues.put("REPORT_DESCRIPTION", shortreportdesc);
					hashValues.put("rolloverdesc", strRolloverReportDesc);
					hashValues.put("REPORT_ID", oResult.getString("report_id"));
					hashValues.put("CHECKED", checked);
					triggerRowColor(hashValues);

					vResultList.add(hashValues);

				} //scroller
			} // while

			ahReturnTable.put("REPORT_LIST", vResultList);

			scroller.apply(ahReturnTable);

		} catch(SQLException sqlxcp){
			Logger.error(CLASS_ID, "-producePageData- SQLxception... ", sqlxcp);
			// Both handlers replace the exception detail with the generic ERROR resource message.
			strErrMsg = getResourceMsg("ERROR");
		} catch(Exception xcp) {
			Logger.error(CLASS_ID, "-producePageData- Exception... ", xcp);
			strErrMsg = getResourceMsg("ERROR");
		} finally {

			// Runs on success and on failure alike, so the connection is always handed back.
			SQLHelper.closeResultSet(oResult);
			SQLHelper.closeStatement(stmt);
			returnConnection(oConn);
		}

		ahReturnTable.put("ERR_MSG", strErrMsg);

		// Written after the try so selections persist even when the query fails.
		ahReturnTable.put("SAVED_REPORTS", numArray);

		return ahReturnTable;
	}

	//----------------------------------------------------

	HashMap validateFormData(){   //  real form processing

		Logger.debug(CLASS_ID, "Validate form ", null);

		HashMap hform_data =  null;
		String strErrMsg = null;
		String[] strParam = null;

		Connection oConn = null;
		CallableStatement stmt = null;
		ResultSet oResult = null;

		int RetCode=0;
		List numArray = null;
		String strLogonUserId;
		int retcode;
		int countproc=0;

		// get the session data

		hform_data = getSessionData();

		// if doing save and processing rows, manage checked checkboxes

		numArray =
				ScrollPersistHelper.updateCheckedItems(
						(List)hform_data.get("SAVED_REPORTS"),
						getStringParameterValues("REPORT_ID"),
						getStringParameterValues("CHECK_ID"));

		//	OPEN CONNECTION
		try {
			strLogonUserId = getSession().getValue("userid").toString();

			int intParentReportId = getIntParameterValue("parent_report_id", 0, 0);

			// assign variables and get values for IN and OUT variables

			oConn = getDefaultConnection(CLASS_ID , false);
			
			// Only nine positions are bound: 1 to 7 are inputs, 8 and 9 are outputs, and the rest
			// are fixed literals.
			stmt = oConn.prepareCall("call SI_REPORT_SV.process_rep_rel_forms_reports(?,?,?,?,?,'',?,'','','','',0,0," +
									"'','','',?,?,?)");
			// With no tracked list, no procedure runs, and nothing is committed or rolled back.
			if (numArray != null) {
				int intDispOrder = 0;

				if (numArray.size() > 0) {
					// Fetched only when something is to be inserted; it gives the highest display
					// order already used under this parent.
					intDispOrder = SQLHelper.executeQuery(oConn,
						"select max(nvl(display_order,0)) from si_reports_related_reports where parent_report_id = " + intParentReportId, 1, 0);
				}
				// process the set of checkboxes, one at a time

				for (int i = 0; i < numArray.size(); i++){

					String strchildreportId = (String) numArray.get(i);
					// A non-numeric id throws NumberFormatException, which the generic handler
					// turns into ERROR and a rollback.
					int intReportId = Integer.parseInt(strchildreportId);
					stmt.setString(1,"R");
					stmt.setString(2,"INSERT");
					stmt.setInt(3, intParentReportId);
					stmt.setInt(4, intReportId);
					stmt.setString(5, strLogonUserId);
					stmt.setString(6, strLogonUserId);
					// With an existing maximum of 4 and three checked ids, the new rows get orders
					// 5, 6 and 7.
					stmt.setInt(7, intDispOrder + i + 1);   // use max + i+1 to set next display order
					// The out parameters are registered again on every pass, before each execute.
					stmt.registerOutParameter(8,Types.INTEGER);
					stmt.registerOutParameter(9,Types.VARCHAR);
					stmt.execute();

					// Only a return code of 0 counts toward the commit decision.
					retcode = stmt.getInt(8);

					// The first procedure call that returns a message ends the loop, so that
					// message decides between rollback and commit below.
					strErrMsg = stmt.getString(9); //This is the errmsg
					if ((strErrMsg != null) && (strErrMsg.length() > 0)) {
						break;
					}

					// If successfully loaded #, increment to count for commits

					if (retcode==0) {countproc ++;}
				}

				Logger.debug(CLASS_ID, "........Count... "+ countproc, null);
			}

		} catch(SQLException xcp) {
			// If getDefaultConnection failed, oConn is null; the rollback below then throws a
			// NullPointerException, which is caught and again yields ERROR.
			strErrMsg = getResourceMsg("ERROR");
			Logger.error(CLASS_ID, "-validateFormData- SQLException... ", xcp);
		} catch(Exception xcp) {
			strErrMsg = getResourceMsg("ERROR");
			Logger.error(CLASS_ID, "-validateFormData- Exception... ", xcp);
		} finally {

			try {
				// Any message undoes this submit's inserts. With no message and no counted
				// success, neither commit nor rollback runs.
				if((strErrMsg != null) && (strErrMsg.length() > 0)) {
					oConn.rollback();  // <--------- ROLLBACK
					Logger.debug(CLASS_ID, "---- ROLLBACK --- database connection", null);
				}
				else if (countproc!=0) {
					oConn.commit();   // <---------- COMMIT
					Logger.debug(CLASS_ID, "---- COMMIT --- database connection", null);
				}
			}
			catch(SQLException xcp){
				strErrMsg = getResourceMsg("ERROR");
				Logger.error(CLASS_ID, "-validateFormData- SQLException... ", xcp);
			}
			catch (Exception xcp) {
				strErrMsg = getResourceMsg("ERROR");
				Logger.error(CLASS_ID, "-validateFormData- Exception... ", xcp);
			}

			SQLHelper.closeStatement(stmt);
			returnConnection(oConn);

			Logger.debug(CLASS_ID, "error message on way to form... " + strErrMsg, null);

			hform_data.put("ERR_MSG",strErrMsg);  // done so that retrieve page will see error mssge; present on page if not null
		}

		// Returns null when no message was set, and otherwise the session map carrying ERR_MSG.
		if (strErrMsg == null || strErrMsg.length() == 0)  {
			return null;
		}
		else {

			return hform_data;
		}
	}

	//----------------------------------------------------

	String getTemplateName() {

		return "myreports_add_related_report.htmp";
	}

	/**
	 * The parent id travels as REPORT_ID and only the search text is URL-encoded; a missing
	 * HIST_PAGE is concatenated as the text "null". Parent 12, page 2 and search abc give
	 * Reportsrelatedobjects?REPORT_ID=12&HIST_PAGE=2&HIST_SEARCH_NAME=abc.
	 */
	String getSubmitPage() {
		String strButton = getStringParameterValue("parent_report_id", "0", 0);
		String strPassPage = getStringParameterValue("HIST_PAGE");
		String strPassPassSearch = getStringParameterValue("HIST_SEARCH_NAME");
		return "Reportsrelatedobjects?REPORT_ID=" + strButton + "&HIST_PAGE=" + strPassPage + "&HIST_SEARCH_NAME=" + com.fendatix.util.HttpUtils.urlEncode(strPassPassSearch);
	}

	/**
	 * Builds exactly the same URL as getSubmitPage, so cancelling returns to the same list state.
	 */
	String getCancelPage() {
		String strButton = getStringParameterValue("parent_report_id", "0", 0);
		String strPassPage = getStringParameterValue("HIST_PAGE");
		String strPassPassSearch = getStringParameterValue("HIST_SEARCH_NAME");
		return "Reportsrelatedobjects?REPORT_ID=" + strButton + "&HIST_PAGE=" + strPassPage + "&HIST_SEARCH_NAME=" + com.fendatix.util.HttpUtils.urlEncode(strPassPassSearch);

	}


	//----------------------------------------------------

	String getExpiredPage() {

		// If session expires, what page are we return to?

		return "Expiredpopup";
	}


}
