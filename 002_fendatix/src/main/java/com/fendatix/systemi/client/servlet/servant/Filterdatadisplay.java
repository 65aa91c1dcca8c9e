/*
 * Shows and edits the filters attached to one dashboard presentation chart, in a popup form. On an
 * initial request, producePageData clears the session data and loads four lists from the database:
 * dashboard-view filters, mandatory metric filters, regular presentation filters and saved data
 * filters. The data filters are stored in the session through Filterchartutil; later requests read
 * that session list instead of querying again. Every data filter is then given template keys (row
 * number, include/exclude lists, x/y markers), and x-label buttons are added. validateFormData
 * writes the submitted changes back on one connection, committing everything or rolling everything
 * back at the end.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class Filterdatadisplay extends BaseFormProcessor {
	
	final static String DASH_VIEW_LEVEL = "dash_view";
	/**
	 * CHART_DATA tags each filter loaded from SI_PRESENTATION_DATA_FILTERS as a chart data filter
	 * in the session list.
	 */
	final static String CHART_REGULAR = "chartreg";
	final static String CHART_DATA = "chartdata";
	/**
	 * Used both as the logging tag and as the owner name when a connection is requested.
	 */
	final static String CLASS_ID = "Filterdatadisplay";
		
	public Filterdatadisplay() {
		super();
		setPopup(true);
	}
	
	/**
	 * Always returns the session map, even after an exception, in which case keys set after the
	 * failing step are missing; the connection is handed back in the finally block.
	 */
	HashMap producePageData() {
		
		HashMap hm = getSessionData();
		
		// Only a positive "initial" value means a first load; a missing parameter gives -1 and the
		// page is rebuilt from session state.
		int initial = getIntParameterValue("initial", -1, 0);
		
		if (initial > 0)
			hm.clear();
		
		// Clears any message left by an earlier validateFormData call so it is not shown again.
		hm.put("ERR_MSG", null);
		
		Connection conn = null;
		
		try {
			
			conn = this.getDefaultConnection(CLASS_ID, false);
			
			// final copy so the result handlers can use the connection
			final Connection connection = conn;
			
			// A session without "userid" throws here, and the catch below returns the map with
			// only ERR_MSG reset.
			String userid = getSession().getValue("userid").toString();
			
			int dash_view_id = this.getIntParameterValue("dash_view_id", -1, 0);
			int did = this.getIntParameterValue("dashboardid", -1, 0);
			int pid = this.getIntParameterValue("presentation_id", -1, 0);
			int presentid = this.getIntParameterValue("presentid", -1, 0);
			
			String pressource = this.getStringParameterValue("target_panel", "", 0);
			
			// Missing ids are stored as "-1", so the template echoes them back unchanged on the
			// next submit.
			hm.put("dash_view_id", dash_view_id + "");
			hm.put("dashboardid", did + "");
			hm.put("presentation_id", pid + "");
			hm.put("presentid", presentid + "");
			hm.put("target_panel", pressource);
			
			ArrayList datafilterlist = new ArrayList();
			
			if (initial > 0) {
				
				Logger.debug(CLASS_ID, "first time....", null);
				
				// Drops this presentation's session filters, including any one-time ones, before
				// the list is rebuilt from the saved rows.
				Filterchartutil.removeAllFiltersFromSession(this.getSession(),
						pid);				
				
				/**
				 * Get dashview level filters.
				 */
				if (dash_view_id > 0) {
					
					// Declared final so the anonymous ResultHandler below can add to it.
					final ArrayList dash_view_filterlist = new ArrayList();
					
					String sql = "select FILTER_NAME, FILTER_EXPRESSION, APPLY_FLAG, LABEL_NAME"
							+ " from SI_DASHBOARD_VIEW_FILTERS"
							+ " where DASHBOARD_VIEW_ID = " + dash_view_id;

					Logger.debug(CLASS_ID,
							"get dashview level filter list sql: " + sql, null);
					
					SQLHelper.executeQuery(conn, sql, new ResultHandler() {
						
						public void handle(ResultSet rs) throws SQLException {
							
							while (rs.next()) {
								
								// Only rows whose APPLY_FLAG equals "Y" in any case are listed; a
								// null flag or any other value skips the row.
								String apply_flag = rs.getString(3);
								if (apply_flag != null
										&& apply_flag.equalsIgnoreCase("Y")) {
									
									HashMap h = new HashMap();
									h.put("filter_name", rs.getString(1));
									
									String label_name = rs.getString(4);
									String exp = rs.getString(2);
									// The stored expression is shown with its label name
									// substituted in.
									exp = Filterchartutil.substituteExp(exp,
											label_name);
									
									h.put("filter_expression", exp);
									h.put("label_name", label_name);
									
									triggerRowColor(h);
									dash_view_filterlist.add(h);
								}
							}
						}
					});
					
					hm.put("dashboard_filterlist", dash_view_filterlist);
				}
				
				/*
				 * Get mandatory filters of the metric(s) related to the presentation.
				 */
				this.setDarkRowColor(false);
				// setDarkRowColor(false) before each list makes every list's row coloring start
				// from the same state.
				final ArrayList mandatoryfilter_rowsList = new ArrayList();
				
				String query = "SELECT SI_PRESENTATION_COLUMNS.METRIC_ID "
						+ " FROM SI_PRESENTATION_COLUMNS, SI_DASHBOARD_PRESENTATIONS "
						+ " WHERE SI_DASHBOARD_PRESENTATIONS.PRESENTATION_ID=SI_PRESENTATION_COLUMNS.PRESENTATION_ID "
						+ " AND SI_DASHBOARD_PRESENTATIONS.DASHBOARD_ID= " + did
						+ " AND SI_DASHBOARD_PRESENTATIONS.PRESENTATION_POSITION= " + presentid;
				// Grouping returns each metric id once, so a metric used by several columns has
				// its mandatory filters fetched only once.
				query += " GROUP BY SI_PRESENTATION_COLUMNS.METRIC_ID ";

				Logger.debug(CLASS_ID,
						"get mandatory filter metric ids sql: " + query, null);
				
				SQLHelper.executeQuery(conn, query, new ResultHandler() {
					
					public void handle(ResultSet resultSet) throws SQLException {
						
						while (resultSet.next()) {
							
							String metric_id = resultSet.getString(1);
							
							// This local hm shadows the session map and holds column name to
							// expression pairs; the final connection copy is used because conn is
							// not final.
							HashMap hm = Reportsfilterinsession.getMandatoryFilterExpressions(connection,
									"" + metric_id,
									Filterdatadisplay.this.getSession().getValue("userid").toString(),
									Filterdatadisplay.this.getSession().getValue("enterpriseid").toString(), null, null);
							
							// A null result means the metric has no mandatory filters and adds
							// nothing.
							if (hm != null) {
								
								Logger.debug(CLASS_ID, "mandatory filter is not empty...", null);

								for (Iterator it = hm.keySet().iterator(); it.hasNext();) {

									Logger.debug(CLASS_ID, "mandatory filter addedddddd....", null);

									String colname = (String) it.next();
									String exp = (String) hm.get(colname);
									HashMap ht = new HashMap();
									ht.put("PARA_NAME", colname);
									ht.put("PARA_EXP", exp);
									triggerRowColor(ht);
									mandatoryfilter_rowsList.add(ht);
								}
							}
						}
					}
				}
						);
				
				hm.put("MANDATORY_FILTER", mandatoryfilter_rowsList);
				
				/**
				 * Get regular filters
				 */
				this.setDarkRowColor(false);
				final ArrayList filterlist = new ArrayList();
				String sql = "select filter_name, expression, filter_id, apply_flag"
						+ " from si_presentation_filters"
						+ " where presentation_id = " + pid;

				Logger.debug(CLASS_ID, "get regular filter list sql: " + sql,
						null);
				
				SQLHelper.executeQuery(conn, sql, new ResultHandler() {
					
					public void handle(ResultSet rs) throws SQLException {
						
						while (rs.next()) {
							
							HashMap h = new HashMap();
							h.put("filter_name", rs.getString(1));
							h.put("filter_expression", rs.getString(2));
							h.put("filter_id", rs.getString(3));
							String apply_flag = rs.getString(4);
							// An applied regular filter gets "checked" so its checkbox renders
							// ticked; otherwise the key is absent.
							if (apply_flag != null
									&& apply_flag.equalsIgnoreCase("Y"))
								h.put("checked", "checked");
							triggerRowColor(h);
							filterlist.add(h);
						}
					}
				});
				
				hm.put("filterlist", filterlist);
				
				/** 
				 * Get the saved data filters of the presentation
				 */
				this.setDarkRowColor(false);

				// The sql variable is reused for the saved data filter query.
				sql = "select filter_name, FILTER_EXPRESSION, DATA_FILTER_ID, APPLY_FLAG, LABEL_NAME"
						+ " from SI_PRESENTATION_DATA_FILTERS"
						+ " where presentation_id = " + pid;

				Logger.debug(CLASS_ID, "get data filter list sql: " + sql, null);
				
				final ArrayList data_filterlist = new ArrayList();
				
				SQLHelper.executeQuery(conn, sql, new ResultHandler() {
					
					public void handle(ResultSet rs) throws SQLException {
						
						while (rs.next()) {
							
							HashMap h = new HashMap();
							h.put("filter_name", rs.getString(1));
							h.put("filter_expression", rs.getString(2));
							h.put("filter_id", rs.getString(3));
							
							String label_name = rs.getString(5);
							h.put("label_name", label_name);
							h.put("column", label_name);
							
							String apply_flag = rs.getString(4);
							if (apply_flag != null
									&& apply_flag.equalsIgnoreCase("Y")) {
								h.put("checked", "checked");
								h.put("apply_flag", "Y");
							} else {
								h.put("apply_flag", "N");
							}
							
							// Every filter loaded from the table is marked as not one-time;
							// validateFormData uses the one_time value to decide between
							// session-only and database handling.
							h.put("one_time_filter", "N");
							h.put("filter_type", CHART_DATA);
							data_filterlist.add(h);
						}
					}
				});
				
				// Saving here lets later non-initial requests and validateFormData's in-memory
				// operations work on this same list.
				Filterchartutil.saveFilterListToSession(
						this.getSession(), data_filterlist, pid);
				
				datafilterlist = data_filterlist;
			} else {
				
				Logger.debug(CLASS_ID, "NOT first time....", null);
				
				// On later requests the list comes from the session, so it can include one-time
				// filters added since the first load.
				datafilterlist = Filterchartutil
						.getFilterListFromSession(this.getSession(), pid);
			}			
			
			
			/** 
			 * Prepare the data filters for display
			 */
			hm.put("numdatafilter", "" + datafilterlist.size());
			
			// Numbers rows from 1 to match the suffixed fields validateFormData reads; with three
			// filters, num is "1", "2", "3" and the form sends filter_name1 to filter_name3.
			for (int i = 0; i < datafilterlist.size(); i++) {
				
				HashMap h = (HashMap) datafilterlist.get(i);
				h.put("num", "" + (i + 1));
				
				// A missing expression or label becomes an empty string so the substitution and
				// list extraction below get non-null input.
				String exp = h.get("filter_expression") != null ? h
						.get("filter_expression").toString() : "";
				String label_name = h.get("label_name") != null ? h
						.get("label_name").toString() : "";
				h.put("display_filter_expression",
						Filterchartutil.substituteExp(exp, label_name));
				
				String exclude_list = Filterchartutil.getExcludedValues(exp);
				String include_list = Filterchartutil.getIncludedValues(exp);
				
				h.put("includelist", include_list);
				
				// hasexc is set only when the expression has excluded values, and needbr only when
				// it has both excluded and included values.
				if (exclude_list != null && exclude_list.length() > 0) {
					
					HashMap ht = new HashMap();
					ht.put("excludelist", exclude_list);
					this.addLabelNames(ht);
					h.put("hasexc", ht);
					
					if (include_list != null && include_list.length() > 0)
						h.put("needbr", new HashMap());
				}
				
				// Any expression containing ":y" is marked as a y filter, otherwise as an x
				// filter; the other key is set to null so exactly one is set.
				if (exp.indexOf(":y") >= 0) {
					
					HashMap ht = new HashMap();
					this.addLabelNames(ht);
					h.put("isyfilter", ht);
					h.put("isxfilter", null);
				} else {
					h.put("isxfilter", new HashMap());
					h.put("isyfilter", null);
				}
				
				datafilterlist.set(i, h);
			}			
			
			// Row colors are applied in a second pass over the finished list.
			for (int i = 0; i < datafilterlist.size(); i++) {
				
				HashMap h = (HashMap) datafilterlist.get(i);
				this.triggerRowColor(h);
			}
			
			hm.put("data_filterlist", datafilterlist);
			
			/**
			 * get all the x label selection buttons
			 */
			ArrayList xbuttons = new ArrayList();
			
			// The x labels come from the label types for this dashboard and presentation position,
			// looked up for the current user.
			Vector xlabels = Filterchartutil.getAllXLabels(Filterchartutil.getAllXLabelTypes(
					conn, this.getSession(), did, presentid,
					userid));
			
			for (int i = 0; i < xlabels.size(); i++) {
				
				HashMap h = new HashMap();
				h.put("dash_view_id", dash_view_id + "");
				h.put("dashboardid", did + "");
				h.put("presentation_id", pid + "");
				h.put("presentid", presentid + "");
				// xlabelpos is the button's index in the label vector.
				h.put("xlabelpos", i + "");
				
				String xlab = Filterchartutil.getOneXLabel(xlabels, i);
				
				xlab = Filterchartutil.upperFirstChar(xlab);
				
				h.put("xbutton", xlab);
				
				xbuttons.add(h);
			}
			
			hm.put("xbuttons", xbuttons);
			
			return hm;
			
		} catch (Exception e) {
			
			Logger.error(CLASS_ID, "????? exception: " + e, e);
			
		} finally {
			this.returnConnection(conn);
		}
		
		return hm;
	}
	
	
	/**
	 * Returns null when everything was committed, or the session map carrying ERR_MSG when
	 * something failed.
	 */
	HashMap validateFormData() {

		String methodName = "validateFormData.....";

		Logger.debug(CLASS_ID, "enter " + methodName, null);

		HashMap hm = getSessionData();

		String b = this.getStringParameterValue("submit_flag");
		
		
		// A "produce" submit only rebuilds the page data and returns the map; nothing is written
		// to the database.
		if ("produce".equals(b)) {
			
			producePageData();
			return hm;
		}

		Connection conn = null;
		CallableStatement proc = null;
		// Starts true; any failing step clears it, and the finally block then commits or rolls
		// back based on it.
		boolean commit = true;

		int savetodb = getIntParameterValue("savetodb", -1, 0);

		this.getIntParameterValue("dash_view_id", -1, 0);
		int did = this.getIntParameterValue("dashboardid", -1, 0);
		int pid = this.getIntParameterValue("presentation_id", -1, 0);
		this.getIntParameterValue("presentid", -1, 0);
		
		Logger.debug(CLASS_ID, "validate: did, pid: " + did + ", " + pid, null);
		
		try {
			conn = this.getDefaultConnection(CLASS_ID, false);
			
			String userid = getSession().getValue("userid").toString();

			// Without a positive savetodb nothing is changed, commit stays true and the method
			// returns null.
			if (savetodb > 0) {

				// Regular filters are written first; if that fails, no data filter row is
				// processed and everything is rolled back.
				commit = this.updateRegularFilters(conn, pid);
				
				if (commit) {

					int num = getIntParameterValue("numdatafilter", 0, 0);

					Logger.debug(CLASS_ID, "numOfFilters: " + num, null);
					
					// Indices run from 1 to numdatafilter, matching the "num" values set by
					// producePageData.
					for (int i = 1; i <= num; i++) {
						
						/**
						 * Get filters, and do manipulate
						 */
						String delete = this.getStringParameterValue(
								"data_delete" + i, "", 0);
						
						String apply_flag = this.getStringParameterValue(
								"data_apply" + i, "", 0);
						
						int idStr = this.getIntParameterValue("filter_id" + i,
								-1, 0);
						
						String name = this.getStringParameterValue(
								"filter_name" + i, "", 0);
						
						String exp = this.getStringParameterValue(
								"filter_expression" + i, "", 0);
						
						String oneTime = this.getStringParameterValue("one_time" + i, "N", 0);
						
						String labelName = this.getStringParameterValue("label_name" + i,  "", 0);
						
						Logger.debug(CLASS_ID, "deleteFlag: " + delete + ", applyFlag: "
								+ apply_flag + ", idStr: " + idStr + ", name: "
								+ name + ", exp: " + exp + ", oneTime: " + oneTime + ", labelName: " + labelName, null);
						
						// One-time filters live only in the session: they are removed or have
						// their apply flag updated there, and continue skips all database work.
						if (oneTime.equalsIgnoreCase("Y")) {
							
							// Any non-empty data_delete value counts as a delete request, as does
							// any non-empty data_apply value as applied.
							if (delete.length() > 0) {
								
								Filterchartutil.removeFilterFromMemory(
										getSession(),
										pid, name, exp);
								
							} else {
								
								String apply = "N";
								
								if (apply_flag.length() > 0)
									apply = "Y";
								
								Filterchartutil
										.updateFilterFromMemory(getSession(),
												pid, name, exp,
												apply);
								
							}
							
							continue;
						}
						
						// A positive id marks a saved row, which is deleted or updated in
						// SI_PRESENTATION_DATA_FILTERS.
						if (idStr > 0) {

							/**
							 * from the saved filter, 
							 * Delete it or
							 * Modify it's status or content
							 */

							String sql = "";

							if (delete.length() > 0) {

								sql = "delete from SI_PRESENTATION_DATA_FILTERS"
										+ " where PRESENTATION_ID = "
										+ pid
										+ " and DATA_FILTER_ID = "
										+ idStr;

							} else {

								String apply = "N";

								if (apply_flag.length() > 0)
									apply = "Y";

								// The name and expression are passed through SQLHelper.stringQuote
								// before being placed inside the quoted literals.
								sql = "update SI_PRESENTATION_DATA_FILTERS"
										+ " set APPLY_FLAG = '" + apply + "', "
										+ "FILTER_NAME = '"
										+ SQLHelper.stringQuote(name) + "', "
										+ "FILTER_EXPRESSION = '"
										+ SQLHelper.stringQuote(exp) + "'"
										+ " where PRESENTATION_ID = " + pid
										+ " and DATA_FILTER_ID = " + idStr;
							}							
							
							Logger.debug(CLASS_ID,
									"update data chart filters: " + sql, null);

							// The &= keeps commit false once any update fails, while the loop goes
							// on with later rows.
							commit &= SQLHelper.executeUpdate(conn, sql, false);

						} else {
							/**
							 * from the pass-in filter, 
							 * Delete or 
							 * Add it
							 * (Do not modify it)
							 */

							if (delete.length() > 0) {
								
								// A filter without a saved id is removed from the session only, as
								// there is no row to delete.
								Filterchartutil.removeFilterFromMemory(getSession(), pid,  name, exp);		
								
							} else {
								
								// A new filter is inserted through the stored call with mode
								// INSERT and filter_id "-1".
								HashMap ht = new HashMap();
								ht.put("mode", "INSERT");
								ht.put("filter_id", "-1");
								
								ht.put("filter_name", name);
								ht.put("filter_expression", exp);
								ht.put("label_name", labelName);
								
								if (apply_flag.length() > 0)
									ht.put("apply_flag", "Y");
								else 
									ht.put("apply_flag", "N");
								
								ht.put("presentation_id", "" + pid);
								
								// The previous iteration's statement is closed before a new call
								// is prepared for this row.
								SQLHelper.closeStatement(proc);
								proc = conn
										.prepareCall(Dashboardedit.prepareSQLQuery(
												Filterchartutil.si_rela_chart_data_filters,
												Filterchartutil.PROCESS_PRES_DATA_FILTERS));
								
								String err_msg = Filterchartutil
										.processPresDataFilters(conn, proc, ht,
												userid);
								
								// A non-empty error stops processing: the early return keeps this
								// specific message, and the finally block still rolls back every
								// change made in this request.
								if (err_msg != null && err_msg.length() > 0) {
									commit = false;
									
									hm.put("ERR_MSG", err_msg);
									
									return hm;
								}
							}
						}
					}
					
					// Called only after the regular filter update succeeded, once all rows are
					// processed.
					Filterchartutil.clearOneTimerOrNonOneTimeFilter(getSession(),  pid, "N");
				}
			}
		} catch (Exception e) {
			// Any exception forces a rollback of all updates made so far.
			commit = false;
			Logger.error(CLASS_ID, "????? exception: " + e, e);
		} 
		finally {
			
			try {
				// A failure during commit or rollback is only logged, so the method's result still
				// depends only on the commit flag.
				if (conn != null && commit) {
					Logger.debug(CLASS_ID + "????? ", "commited", null);
					conn.commit();
				} else if (conn != null) {
					Logger.debug(CLASS_ID + "????? ", "rolled back", null);
					conn.rollback();
				}
			} catch (SQLException e) {
				Logger.debug(CLASS_ID + "sql exception: ", e.toString(), null);
			}

			SQLHelper.closeStatement(proc);
			this.returnConnection(conn);
		}
		
		if (!commit) {
			// Reached only by paths that did not return early; it replaces ERR_MSG with a generic
			// message.
			hm.put("ERR_MSG", "Failed to save the data filters.");
			return hm;
		}
		
		return null;
	}
	
	@Override
	String getTemplateName() {
		return "filter_data_display.htmp";
	}
	
	
	/**
	 * Rebuilds the return URL from the same request parameters; for example did 5, pid 12,
	 * presentid 2, target_panel "p" and dash_view_id -1 append
	 * "dashboardid=5&presentation_id=12&presentid=2&target_panel=p&dash_view_id=-1".
	 */
	@Override
	String getSubmitPage() {
		
		int dash_view_id = this.getIntParameterValue("dash_view_id", -1, 0);
		
		int did = this.getIntParameterValue("dashboardid", -1, 0);
		int pid = this.getIntParameterValue("presentation_id", -1, 0);
		int presentid = this.getIntParameterValue("presentid", -1, 0);
		
		String pressource = this.getStringParameterValue("target_panel", "", 0);
		
		Logger.debug(CLASS_ID, "getSubmitPage: did, pid: " + did + ", " + pid, null);

		String submit_url = Filterchartutil.getSubmitPanelPage(pressource, pid, dash_view_id);
		
		// The parameters are appended directly to the page text from getSubmitPanelPage, with no
		// separator added before the first one.
		submit_url += "dashboardid=" + did + "&" + "presentation_id=" + pid  
				+ "&" + "presentid=" + presentid + "&" + "target_panel=" + pressource
				+ "&" + "dash_view_id=" + dash_view_id;
		
		Logger.debug(CLASS_ID,
				"getSubmitPage return: " + submit_url, null);
		
		return submit_url;
	}
	
	@Override
	String getCancelPage() {
		
		// Cancel leads to the same page as submit.
		return getSubmitPage();
	}
	
	@Override
	protected Object[] getAllowences() {
		// Uses the same allowed set as Dashnavig.
		return Dashnavig.ALLOWED_RESPS;
	}
	
	
	/**
	 * Clears APPLY_FLAG on every regular filter of the presentation, then sets it to "Y" for each
	 * id sent as "regular_apply"; for checked ids 3 and 7, all rows become "N", then those two
	 * become "Y".
	 */
	boolean updateRegularFilters(Connection conn, int pid) {

		boolean success = true;

		String sql = "UPDATE si_presentation_filters SET APPLY_FLAG = 'N' where PRESENTATION_ID = "
				+ pid;

		Logger.debug(CLASS_ID, "update regular chart filters (clear the apply_flag): "
				+ sql, null);
		
		success = SQLHelper.executeUpdate(conn, sql, false);

		if (success) {

			String[] filterids = this.getStringParameterValues("regular_apply");

			// No checked boxes gives a null array, leaving every regular filter unapplied.
			if (filterids != null) {

				for (int i = 0; i < filterids.length; i++) {

					String filterid = filterids[i];

					sql = "UPDATE si_presentation_filters SET APPLY_FLAG = 'Y' where PRESENTATION_ID = "
							+ pid + " AND FILTER_ID = '" + SQLHelper.stringQuote(filterid) + "'";
					Logger.debug(CLASS_ID, "update regular chart filter: "
							+ sql, null);

					success &= SQLHelper.executeUpdate(conn, sql, false);

					// Stops at the first failed update and returns false; the caller's rollback
					// then also undoes the clearing step.
					if (!success) {
						Logger.error(CLASS_ID, "some error happens when do the DB update...", null);
						return success;
					}
				}
			}
		}

		return success;
	}
}
