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
		ArrayList arraylist = null;
		HashMap hashmap = null;
		HashMap actionmap = getSessionData();
		String s2 = getStringParameterValue("INIT");
		// Clearing happens before the saved lists are read below, so an INIT request starts with
		// no checked items.
		if(s2 != null) {
			actionmap.clear();
		}
		scroller.setPage(req);
		actionmap.put("DSH_RPT", "_on");
		actionmap.put("ERR_MSG", "");
		actionmap.put("helppage", "Related_Reports.htm");
		List list = ScrollPersistHelper.updateCheckedItems((List)actionmap.get("SAVED_REPORTS"), getStringParameterValues("CHILD_REPORT_ID"), getStringParameterValues("CHECK_R_ID"));
		List list1 = ScrollPersistHelper.updateCheckedItems((List)actionmap.get("SAVED_FORMS"), getStringParameterValues("CHILD_FORM_ID"), getStringParameterValues("CHECK_F_ID"));
		Logger.debug(CLASS_ID, (new StringBuffer()).append("saved reports list :").append(list).toString(), null);
		Logger.debug(CLASS_ID, (new StringBuffer()).append("saved forms list :").append(list1).toString(), null);
		// Evaluated only to throw when the session has no userid. Here it sits outside the try, so
		// the exception leaves this method.
		getSession().getValue("userid").toString();
		String s1 = "";  /* Error Message */

		try 
                {
			String s4 = getStringParameterValue("REPORT_ID");
			String s5 = getStringParameterValue("HIST_SEARCH_NAME");
			String s6 = getStringParameterValue("HIST_PAGE");
			String s7 = getStringParameterValue("SEARCH_NAME", "", 0);
			// Carries the report and search state into the paging links built by scroller.apply.
			String s10 = (new StringBuffer()).append("&REPORT_ID=").append(s4).append("&SEARCH_NAME=").append(HttpUtils.urlEncode(s7)).append("&HIST_SEARCH_NAME=").append(HttpUtils.urlEncode(s5)).append("&HIST_PAGE=").append(s6).toString();
			actionmap.put("REPORT_ID", s4);
			actionmap.put("SEARCH_NAME", s7);
			actionmap.put(":HIST_SEARCH_NAME", s5);
			actionmap.put("HIST_SEARCH_NAME", s5);
			actionmap.put("HIST_PAGE", s6);
			String s8 = s4;
			String s9 = "";
			// The filter clause and its bind at index 2 must stay paired; both depend on a
			// non-empty search name.
			if(s7.length() > 0)
				s9 = " AND UPPER(object_name) like upper(?)";
			connection = getDefaultConnection(CLASS_ID, false);
			s = "select report_name, metric_id from si_reports where report_id = ?";
			statement = connection.prepareStatement(s);
			statement.setString(1, s8);
			set = statement.executeQuery();
			// Stays empty when no report matches the id.
			s = "";
			if(set.next())
				s = set.getString("report_name");
			SQLHelper.closeResultSet(set);
			SQLHelper.closeStatement(statement);
			statement = null;
			actionmap.put("REF_REPORT_NAME", s);
			String s11 = "";
			arraylist = new ArrayList();
			// Paging depends on this newest-first order staying stable between requests.
			s11 = (new StringBuffer()).append("SELECT object_type, object_id, object_name, object_description  FROM si_reports_related_objects_v  WHERE parent_report_id = ?").append(" ").append(s9).append(" ").append("ORDER BY creation_date desc").toString();
			statement = connection.prepareStatement(s11);
			statement.setString(1, s8);
			if(s7.length() > 0)
				statement.setString(2, s7);
			for(set = statement.executeQuery(); set.next(); ) {
				// Every row goes through scroller.next, which decides whether it falls on the
				// current page; rows off the page are read but skipped.
				if(!scroller.next())
					continue;
				hashmap = new HashMap();
				int i = set.getInt("OBJECT_ID");
				String s12 = set.getString("OBJECT_TYPE").toUpperCase();
				hashmap.put("OBJECT_ID", String.valueOf(i));
				hashmap.put("OBJECT_TYPE", s12);
				hashmap.put("OBJECT_NAME", set.getString("OBJECT_NAME"));
				String s13 = "";
				String s14 = set.getString("OBJECT_DESCRIPTION");
				if(s14 == null)
					s14 = "";
				// Example: a 50-character description shows its first 36 characters plus "...", 39
				// in all, and the full text goes to the rollover.
				if(s14.length() > 36)
					s13 = (new StringBuffer()).append(s14.substring(0, 36)).append("...").toString();
				else
					s13 = s14;
				String s15 = EscapeHelper.rolloverString(s14);
				hashmap.put("DESCRIPTION", s13);
				hashmap.put("rolloverdesc", s15);
				if("REPORT".equals(s12))
				{
					if(ReportsSetupDB.isReportHasParamsForCtxSens((new StringBuffer()).append("").append(i).toString(), "-1", connection, this))
						hashmap.put("REL_HAS_PARAMS_YES", hashmap);
					else
						hashmap.put("REL_HAS_PARAMS_NO", hashmap);
					if(ScrollPersistHelper.isItemChecked(String.valueOf(i), list))
						hashmap.put("CHECKED", "CHECKED");
					arraylist.add(hashmap);
				} else
				{
					// Forms always get the has-parameters flag; only reports are looked up.
					hashmap.put("REL_HAS_PARAMS_YES", hashmap);
					if(ScrollPersistHelper.isItemChecked(String.valueOf(i), list1))
						hashmap.put("CHECKED", "CHECKED");
					arraylist.add(hashmap);
				}
				triggerRowColor(hashmap);
			}

			actionmap.put("REPORTS_LIST", arraylist);
			// Saved checks are written back so the next page or the delete step sees them.
			actionmap.put("SAVED_REPORTS", list);
			actionmap.put("SAVED_FORMS", list1);
			scroller.apply(actionmap, s10);
		} 
                catch(SQLException sqlexception) 
                {
			s1 = getResourceMsg("ERROR");
			Logger.error(CLASS_ID, "-producePageData- SQLxception... ", sqlexception);
			actionmap.put("ERR_MSG", s1);
			// The finally block still closes the result set, statement and connection on this
			// early return.
			return actionmap;
		} 
                catch(Exception exception) 
                {
			s1 = getResourceMsg("ERROR");
			Logger.error(CLASS_ID, "-producePageData- Exception... ", exception);
			actionmap.put("ERR_MSG", s1);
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
		CallableStatement callablestatement = null;
		CallableStatement callablestatement1 = null;
		int j = 0;
		int k = 0;
		List list = ScrollPersistHelper.updateCheckedItems((List)actionmap.get("SAVED_REPORTS"), getStringParameterValues("CHILD_REPORT_ID"), getStringParameterValues("CHECK_R_ID"));
		List list1 = ScrollPersistHelper.updateCheckedItems((List)actionmap.get("SAVED_FORMS"), getStringParameterValues("CHILD_FORM_ID"), getStringParameterValues("CHECK_F_ID"));
		String s3 = "";  /* Error Message */
		try 
                {
			getSession().getValue("userid").toString();
			int l = getIntParameterValue("REPORT_ID", 0, 0);
			connection = getDefaultConnection(CLASS_ID, false);
			// Positions 1 to 4 are type (R or F), action, parent report and child id. Out
			// parameters 5 and 6 are Types.INTEGER (4) and Types.VARCHAR (12).
			String s5 = "call SI_REPORT_SV.process_rep_rel_forms_reports(?,?,?,?,0,'',0,'','','','',0,0,'','','',0,?,?)";
			String s7 = "call SI_REPORT_SV.process_rel_obj_display_seq(?,?,?,?)";
			callablestatement = connection.prepareCall(s5);
			callablestatement1 = connection.prepareCall(s7);
			if(list != null)
			{
				for(int i1 = 0; i1 < list.size(); i1++)
				{
					// A non-numeric saved id throws here, is caught below as an error, and rolls
					// back the whole request.
					int j1 = Integer.parseInt((String)list.get(i1));
					callablestatement.setString(1, "R");
					callablestatement.setString(2, "DELETE");
					callablestatement.setInt(3, l);
					callablestatement.setInt(4, j1);
					callablestatement.registerOutParameter(5, Types.INTEGER);
					callablestatement.registerOutParameter(6, Types.VARCHAR);
					callablestatement.execute();
					int k1 = callablestatement.getInt(5);
					// The first non-empty message is kept, so the commit or rollback choice in
					// finally sees it even when later procedure calls return no message.
					if(s3 == null || s3.length() == 0)
						s3 = callablestatement.getString(6);
					if(k1 == 0)
						j++;
				}

				// Display sequence is recomputed only when at least one report was deleted.
				if(j > 0)
				{
					callablestatement1.setString(1, "R");
					callablestatement1.setInt(2, l);
					callablestatement1.registerOutParameter(3, Types.INTEGER);
					callablestatement1.registerOutParameter(4, Types.VARCHAR);
					callablestatement1.execute();
					callablestatement1.getInt(3);
					if(s3 == null || s3.length() == 0)
						s3 = callablestatement1.getString(4);
				}
				Logger.debug(CLASS_ID, (new StringBuffer()).append("........Reports Deleted... ").append(j).toString(), null);
			}
			if(list1 != null)
			{
				for(int j2 = 0; j2 < list1.size(); j2++)
				{
					int k2 = Integer.parseInt((String)list1.get(j2));
					callablestatement.setString(1, "F");
					callablestatement.setString(2, "DELETE");
					callablestatement.setInt(3, l);
					callablestatement.setInt(4, k2);
					callablestatement.registerOutParameter(5, Types.INTEGER);
					callablestatement.registerOutParameter(6, Types.VARCHAR);
					callablestatement.execute();
					int l1 = callablestatement.getInt(5);
					if(s3 == null || s3.length() == 0)
						s3 = callablestatement.getString(6);
					if(l1 == 0)
						k++;
				}

				if(k > 0)
				{
					callablestatement1.setString(1, "F");
					callablestatement1.setInt(2, l);
					callablestatement1.registerOutParameter(3, Types.INTEGER);
					callablestatement1.registerOutParameter(4, Types.VARCHAR);
					callablestatement1.execute();
					callablestatement1.getInt(3);
					if(s3 == null || s3.length() == 0)
						s3 = callablestatement1.getString(4);
				}
				Logger.debug(CLASS_ID, (new StringBuffer()).append("........Forms Deleted... ").append(k).toString(), null);
			}

		} 
                catch(SQLException sqlexception) 
                {
			s3 = getResourceMsg("ERROR");
			Logger.error(CLASS_ID, "-validateFormData- SQLException... ", sqlexception);
		} 
                catch(Exception exception) {
			s3 = getResourceMsg("ERROR");
			Logger.error(CLASS_ID, "-validateFormData- Exception... ", exception);
		} 
                finally 
                {
			try {
				// A non-empty message rolls back every delete in this request. Otherwise it
				// commits only if at least one delete returned status 0.
				if(s3 != null && s3.length() > 0)
				{
					connection.rollback();
					Logger.debug(CLASS_ID, "---- ROLLBACK --- database connection", null);
				} else
				if(j != 0 || k != 0)
				{
					connection.commit();
					Logger.debug(CLASS_ID, "---- COMMIT --- database connection", null);
				}
			}
			catch(SQLException sqlexception1) {
				s3 = getResourceMsg("ERROR");
				Logger.error(CLASS_ID, "-validateFormData- SQLException... ", sqlexception1);
			}
			catch(Exception exception1) {
				s3 = getResourceMsg("ERROR");
				Logger.error(CLASS_ID, "-validateFormData- Exception... ", exception1);
			}
			SQLHelper.closeStatement(callablestatement);
			SQLHelper.closeStatement(callablestatement1);
			returnConnection(connection);
			Logger.debug(CLASS_ID, (new StringBuffer()).append("error message on way to form... ").append(s3).toString(), null);
			actionmap.put("ERR_MSG", s3);
		}
		// Null means no message was set; otherwise the session map goes back carrying ERR_MSG.
		return s3 == null || s3.length() == 0 ? null : actionmap;
	}

	protected boolean needUniqueId() {
		return true;
	}

	String getTemplateName() {
		return "myreports_related_objects_template.htmp";
	}

	String getSubmitPage() {
		String s = HttpUtils.urlEncode(getStringParameterValue("HIST_SEARCH_NAME", "", 0));
		String s1 = getStringParameterValue("HIST_PAGE", "1", 0);
		long l = getLongParameterValue("REPORT_ID", 0L, 0);
		// INIT is sent so the reloaded page clears the saved checks. REPORT_ID defaults to 0 when
		// absent.
		return (new StringBuffer()).append("Reportsrelatedobjects?INIT=").append("&REPORT_ID=").append(l).append("&HIST_SEARCH_NAME=").append(s).append("&HIST_PAGE=").append(s1).toString();
	}

	String getCancelPage() {
		String s = HttpUtils.urlEncode(getStringParameterValue("HIST_SEARCH_NAME", "", 0));
		String s1 = getStringParameterValue("HIST_PAGE", "1", 0);
		// Returns to the report list with the saved search and page.
		return (new StringBuffer()).append("Reports?SEARCH_NAME=").append(s).append("&page=").append(s1).toString();
	}
}
