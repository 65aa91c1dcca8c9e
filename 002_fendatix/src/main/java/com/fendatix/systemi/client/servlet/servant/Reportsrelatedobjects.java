/*
 * Backs a page that lists the reports and forms related to one parent report, with paging, a name
 * filter and checkbox selections kept in session data across pages. producePageData reads the
 * parent's name and the related objects and builds one row map for each object on the current
 * page. validateFormData deletes the checked objects through stored procedures, renumbers the
 * remaining ones, and then commits or rolls back the whole request together. Both methods first
 * merge the submitted checkbox state into the SAVED_REPORTS and SAVED_FORMS session lists.
 * getSubmitPage reopens this page with INIT set, which clears that state; getCancelPage returns to
 * the Reports list.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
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
import java.util.List;

public class Reportsrelatedobjects extends BaseFormProcessor
{
	private static final String CLASS_ID =  "Reportsrelatedobjects";
	/**
	 * Picks which result rows fall on the requested page and writes the paging data into the page
	 * map.
	 */
	private ScrollHelper scroller;

	public Reportsrelatedobjects() {
		super();
		setUseWrapper(true);
		scroller = new ScrollHelper(10, 5);
	}

	public void debugOut(String s) {
		Logger.debug(CLASS_ID, s, null);
	}

       	// Related Objects Page: Populate the form with the reports and forms related to the report

	HashMap producePageData() {
		String s = null;
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet set = null;
		ArrayList objectList = null;
		HashMap row = null;
		// The session map lives across requests; an INIT parameter, even one with an empty value,
		// clears it, which also drops earlier checkbox selections.
		HashMap actionmap = getSessionData();
		String init = getStringParameterValue("INIT");
		if(init != null) {
			actionmap.clear();
		}
		// The page must be set from the request before the row loop, because scroller.next()
		// decides for each row whether it is shown.
		scroller.setPage(req);
		actionmap.put("DSH_RPT", "_on");
		actionmap.put("ERR_MSG", "");
		actionmap.put("helppage", "Related_Reports.htm");
		// Merges this request's CHILD_REPORT_ID and CHECK_R_ID values into the session's saved
		// list, so boxes ticked on other pages are not lost when paging.
		List savedReports = ScrollPersistHelper.updateCheckedItems((List)actionmap.get("SAVED_REPORTS"), getStringParameterValues("CHILD_REPORT_ID"), getStringParameterValues("CHECK_R_ID"));
		List savedForms = ScrollPersistHelper.updateCheckedItems((List)actionmap.get("SAVED_FORMS"), getStringParameterValues("CHILD_FORM_ID"), getStringParameterValues("CHECK_F_ID"));
		Logger.debug(CLASS_ID, (new StringBuffer()).append("saved reports list :").append(savedReports).toString(), null);
		Logger.debug(CLASS_ID, (new StringBuffer()).append("saved forms list :").append(savedForms).toString(), null);
		getSession().getValue("userid").toString();
		String errMsg = "";  /* Error Message */

		try 
                {
			String reportId = getStringParameterValue("REPORT_ID");
			String histSearchName = getStringParameterValue("HIST_SEARCH_NAME");
			String histPage = getStringParameterValue("HIST_PAGE");
			String searchName = getStringParameterValue("SEARCH_NAME", "", 0);
			// Carried on paging links so each page keeps the parent report and search state; the
			// two search names are URL-encoded, while reportId and histPage are appended as
			// received.
			String pagingParams = (new StringBuffer()).append("&REPORT_ID=").append(reportId).append("&SEARCH_NAME=").append(HttpUtils.urlEncode(searchName)).append("&HIST_SEARCH_NAME=").append(HttpUtils.urlEncode(histSearchName)).append("&HIST_PAGE=").append(histPage).toString();
			actionmap.put("REPORT_ID", reportId);
			actionmap.put("SEARCH_NAME", searchName);
			actionmap.put(":HIST_SEARCH_NAME", histSearchName);
			actionmap.put("HIST_SEARCH_NAME", histSearchName);
			actionmap.put("HIST_PAGE", histPage);
			String parentReportId = reportId;
			String searchFilter = "";
			// The filter adds a second placeholder, so the bind below must stay under the same
			// length test. UPPER on both sides makes the match case-insensitive, and any % or _ in
			// the search text act as LIKE wildcards.
			if(searchName.length() > 0)
				searchFilter = " AND UPPER(object_name) like upper(?)";
			connection = getDefaultConnection(CLASS_ID, false);
			s = "select report_name, metric_id from si_reports where report_id = ?";
			statement = connection.prepareStatement(s);
			statement.setString(1, parentReportId);
			set = statement.executeQuery();
			// Reset so REF_REPORT_NAME is an empty string when no report has this id.
			s = "";
			if(set.next())
				s = set.getString("report_name");
			SQLHelper.closeResultSet(set);
			SQLHelper.closeStatement(statement);
			statement = null;
			actionmap.put("REF_REPORT_NAME", s);
			String objectsSql = "";
			objectList = new ArrayList();
			// Newest related objects come first.
			objectsSql = (new StringBuffer()).append("SELECT object_type, object_id, object_name, object_description  FROM si_reports_related_objects_v  WHERE parent_report_id = ?").append(" ").append(searchFilter).append(" ").append("ORDER BY creation_date desc").toString();
			statement = connection.prepareStatement(objectsSql);
			statement.setString(1, parentReportId);
			if(searchName.length() > 0)
				statement.setString(2, searchName);
			// Every matching row is fetched, but rows the scroller rejects are skipped before any
			// map is built.
			for(set = statement.executeQuery(); set.next(); ) {
				if(!scroller.next())
					continue;
				row = new HashMap();
				int i = set.getInt("OBJECT_ID");
				// A null object_type would throw here and end in the generic catch, which shows
				// the ERROR message.
				String objectType = set.getString("OBJECT_TYPE").toUpperCase();
				row.put("OBJECT_ID", String.valueOf(i));
				row.put("OBJECT_TYPE", objectType);
				row.put("OBJECT_NAME", set.getString("OBJECT_NAME"));
				String shortDesc = "";
				String description = set.getString("OBJECT_DESCRIPTION");
				if(description == null)
					description = "";
				// Example: a 50-character description becomes its first 36 characters plus "...",
				// 39 in all; 36 characters or fewer are shown unchanged, and the full text goes to
				// the rollover.
				if(description.length() > 36)
					shortDesc = (new StringBuffer()).append(description.substring(0, 36)).append("...").toString();
				else
					shortDesc = description;
				String rolloverDesc = EscapeHelper.rolloverString(description);
				row.put("DESCRIPTION", shortDesc);
				row.put("rolloverdesc", rolloverDesc);
				if("REPORT".equals(objectType))
				{
					// The row is stored under a YES or NO key as a marker that the template can
					// test; forms always take the YES branch.
					if(ReportsSetupDB.isReportHasParamsForCtxSens((new StringBuffer()).append("").append(i).toString(), "-1", connection, this))
						row.put("REL_HAS_PARAMS_YES", row);
					else
						row.put("REL_HAS_PARAMS_NO", row);
					if(ScrollPersistHelper.isItemChecked(String.valueOf(i), savedReports))
						row.put("CHECKED", "CHECKED");
					objectList.add(row);
				} else
				{
					row.put("REL_HAS_PARAMS_YES", row);
					if(ScrollPersistHelper.isItemChecked(String.valueOf(i), savedForms))
						row.put("CHECKED", "CHECKED");
					objectList.add(row);
				}
				// Called once for each visible row, in display order.
				triggerRowColor(row);
			}

			actionmap.put("REPORTS_LIST", objectList);
			actionmap.put("SAVED_REPORTS", savedReports);
			actionmap.put("SAVED_FORMS", savedForms);
			// Publishes the paging state, with pagingParams appended to the paging links.
			scroller.apply(actionmap, pagingParams);
		} 
                catch(SQLException sqlexception) 
                {
			// On failure the map comes back with ERR_MSG and without a fresh REPORTS_LIST; finally
			// still closes the statement and returns the connection.
			errMsg = getResourceMsg("ERROR");
			Logger.error(CLASS_ID, "-producePageData- SQLxception... ", sqlexception);
			actionmap.put("ERR_MSG", errMsg);
			return actionmap;
		} 
                catch(Exception exception) 
                {
			errMsg = getResourceMsg("ERROR");
			Logger.error(CLASS_ID, "-producePageData- Exception... ", exception);
			actionmap.put("ERR_MSG", errMsg);
			return actionmap;
		} 
                finally 
                {
			SQLHelper.closeResultSet(set);
			SQLHelper.closeStatement(statement);
			returnConnection(connection);
		}

		return actionmap;
	}

       	// Related Objects Page: Deletes the checked related reports and forms

	HashMap validateFormData() {
		HashMap actionmap = getSessionData();
		Connection connection = null;
		CallableStatement deleteStatement = null;
		CallableStatement seqStatement = null;
		int reportsDeleted = 0;
		int formsDeleted = 0;
		// Merges the last page's checkbox clicks first, so they are included in the deletion.
		List savedReports = ScrollPersistHelper.updateCheckedItems((List)actionmap.get("SAVED_REPORTS"), getStringParameterValues("CHILD_REPORT_ID"), getStringParameterValues("CHECK_R_ID"));
		List savedForms = ScrollPersistHelper.updateCheckedItems((List)actionmap.get("SAVED_FORMS"), getStringParameterValues("CHILD_FORM_ID"), getStringParameterValues("CHECK_F_ID"));
		String errMsg = "";  /* Error Message */
		try 
                {
			getSession().getValue("userid").toString();
			int reportId = getIntParameterValue("REPORT_ID", 0, 0);
			connection = getDefaultConnection(CLASS_ID, false);
			// JDBC indexes count only the ? markers, so indexes 5 and 6 are the last two: the
			// status and message out parameters. The literals between them are fixed for every
			// call.
			String deleteSql = "call SI_REPORT_SV.process_rep_rel_forms_reports(?,?,?,?,0,'',0,'','','','',0,0,'','','',0,?,?)";
			String seqSql = "call SI_REPORT_SV.process_rel_obj_display_seq(?,?,?,?)";
			deleteStatement = connection.prepareCall(deleteSql);
			seqStatement = connection.prepareCall(seqSql);
			if(savedReports != null)
			{
				for(int i = 0; i < savedReports.size(); i++)
				{
					// Saved ids are strings; a non-numeric one throws NumberFormatException, which
					// the generic catch turns into ERROR, and that leads to a rollback.
					int childReportId = Integer.parseInt((String)savedReports.get(i));
					deleteStatement.setString(1, "R");
					deleteStatement.setString(2, "DELETE");
					deleteStatement.setInt(3, reportId);
					deleteStatement.setInt(4, childReportId);
					deleteStatement.registerOutParameter(5, Types.INTEGER);
					deleteStatement.registerOutParameter(6, Types.VARCHAR);
					deleteStatement.execute();
					int status = deleteStatement.getInt(5);
					// The first non-empty message is kept, so the commit or rollback choice in
					// finally sees it even when later procedure calls return no message.
					if(errMsg == null || errMsg.length() == 0)
						errMsg = deleteStatement.getString(6);
					// Only a status of 0 counts as a deletion; other statuses are ignored unless
					// the procedure also returned a message.
					if(status == 0)
						reportsDeleted++;
				}

				// Display order is renumbered only when at least one report was deleted, once per
				// type rather than once per row.
				if(reportsDeleted > 0)
				{
					seqStatement.setString(1, "R");
					seqStatement.setInt(2, reportId);
					seqStatement.registerOutParameter(3, Types.INTEGER);
					seqStatement.registerOutParameter(4, Types.VARCHAR);
					seqStatement.execute();
					seqStatement.getInt(3);
					if(errMsg == null || errMsg.length() == 0)
						errMsg = seqStatement.getString(4);
				}
				Logger.debug(CLASS_ID, (new StringBuffer()).append("........Reports Deleted... ").append(reportsDeleted).toString(), null);
			}
			if(savedForms != null)
			{
				for(int i = 0; i < savedForms.size(); i++)
				{
					int childFormId = Integer.parseInt((String)savedForms.get(i));
					deleteStatement.setString(1, "F");
					deleteStatement.setString(2, "DELETE");
					deleteStatement.setInt(3, reportId);
					deleteStatement.setInt(4, childFormId);
					deleteStatement.registerOutParameter(5, Types.INTEGER);
					deleteStatement.registerOutParameter(6, Types.VARCHAR);
					deleteStatement.execute();
					int status = deleteStatement.getInt(5);
					if(errMsg == null || errMsg.length() == 0)
						errMsg = deleteStatement.getString(6);
					if(status == 0)
						formsDeleted++;
				}

				// Same renumbering for forms, with type code F.
				if(formsDeleted > 0)
				{
					seqStatement.setString(1, "F");
					seqStatement.setInt(2, reportId);
					seqStatement.registerOutParameter(3, Types.INTEGER);
					seqStatement.registerOutParameter(4, Types.VARCHAR);
					seqStatement.execute();
					seqStatement.getInt(3);
					if(errMsg == null || errMsg.length() == 0)
						errMsg = seqStatement.getString(4);
				}
				Logger.debug(CLASS_ID, (new StringBuffer()).append("........Forms Deleted... ").append(formsDeleted).toString(), null);
			}

		} 
                catch(SQLException sqlexception) 
                {
			errMsg = getResourceMsg("ERROR");
			Logger.error(CLASS_ID, "-validateFormData- SQLException... ", sqlexception);
		} 
                catch(Exception exception) {
			errMsg = getResourceMsg("ERROR");
			Logger.error(CLASS_ID, "-validateFormData- Exception... ", exception);
		} 
                finally 
                {
			try {
				// Any message, whether from a procedure or an exception, rolls back every delete
				// in this request, including ones that succeeded. A commit happens only when there
				// is no message and something was deleted; otherwise neither is called. If no
				// connection was obtained, this call throws and the catches below set ERROR.
				if(errMsg != null && errMsg.length() > 0)
				{
					connection.rollback();
					Logger.debug(CLASS_ID, "---- ROLLBACK --- database connection", null);
				} else
				if(reportsDeleted != 0 || formsDeleted != 0)
				{
					connection.commit();
					Logger.debug(CLASS_ID, "---- COMMIT --- database connection", null);
				}
			}
			catch(SQLException sqlexception1) {
				errMsg = getResourceMsg("ERROR");
				Logger.error(CLASS_ID, "-validateFormData- SQLException... ", sqlexception1);
			}
			catch(Exception exception1) {
				errMsg = getResourceMsg("ERROR");
				Logger.error(CLASS_ID, "-validateFormData- Exception... ", exception1);
			}
			SQLHelper.closeStatement(deleteStatement);
			SQLHelper.closeStatement(seqStatement);
			returnConnection(connection);
			// ERR_MSG is written even on success, so a message left over from an earlier request
			// is cleared to an empty string.
			Logger.debug(CLASS_ID, (new StringBuffer()).append("error message on way to form... ").append(errMsg).toString(), null);
			actionmap.put("ERR_MSG", errMsg);
		}
		// null signals success to the caller; otherwise the session map carrying ERR_MSG is
		// returned.
		return errMsg == null || errMsg.length() == 0 ? null : actionmap;
	}

	protected boolean needUniqueId() {
		return true;
	}

	String getTemplateName() {
		return "myreports_related_objects_template.htmp";
	}

	/**
	 * Sends INIT with an empty value, which producePageData treats as present and so resets the
	 * session state. HIST_PAGE defaults to 1 and REPORT_ID to 0.
	 */
	String getSubmitPage() {
		String histSearchName = HttpUtils.urlEncode(getStringParameterValue("HIST_SEARCH_NAME", "", 0));
		String histPage = getStringParameterValue("HIST_PAGE", "1", 0);
		long reportId = getLongParameterValue("REPORT_ID", 0L, 0);
		return (new StringBuffer()).append("Reportsrelatedobjects?INIT=").append("&REPORT_ID=").append(reportId).append("&HIST_SEARCH_NAME=").append(histSearchName).append("&HIST_PAGE=").append(histPage).toString();
	}

	/**
	 * Returns to the Reports list at the search and page the user came from, with the search name
	 * URL-encoded.
	 */
	String getCancelPage() {
		String histSearchName = HttpUtils.urlEncode(getStringParameterValue("HIST_SEARCH_NAME", "", 0));
		String histPage = getStringParameterValue("HIST_PAGE", "1", 0);
		return (new StringBuffer()).append("Reports?SEARCH_NAME=").append(histSearchName).append("&page=").append(histPage).toString();
	}
}
