/*
 * Builds and saves a popup form that lists the filters of one dashboard view. On a first request
 * (initial > 0), producePageData clears the page map and loads two sets of filters: those of the
 * dashboard's other views that this view lacks, and this view's own stored filters. It caches that
 * list in the session under the presentation id, and later requests reread and redecorate the
 * cached list. validateFormData either redisplays, deletes a view, or checks the name, creates or
 * renames the view and applies each row's changes inside one transaction that its finally block
 * commits or rolls back. getSubmitPage then builds the redirect URL, taking a newly created view
 * id from the session once.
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
import java.util.Vector;

/**
 * Popup form processor whose page values live in the session map, so they persist between the
 * display and the submit of the form.
 */
public class Filterdatadisplaydashview extends BaseFormProcessor {
	/**
	 * Tag passed to every log call and to getDefaultConnection.
	 */
	static final String CLASS_ID = "Filterdatadisplaydashview";

	public Filterdatadisplaydashview() {
		setPopup(true);
	}

	/**
	 * Fills the session map for the template and returns it. Any exception leaves the map partly
	 * filled with ERR_MSG set, and the connection is handed back in the finally block either way.
	 */
	HashMap producePageData() {
		HashMap map = getSessionData();
		// The parameter defaults to -1, so only an explicit positive value counts as the first
		// display; clearing the map drops values left by earlier requests.
		int firstTime = getIntParameterValue("initial", -1, 0);
		if (firstTime > 0) {
			map.clear();
		}

		// Reset so that an error from a previous request is not shown again on this display.
		map.put("ERR_MSG", null);

		Connection conn = null;
		try {
			conn = getDefaultConnection(CLASS_ID, false);
			StringBuffer sb;

			// A missing userid makes toString throw, which the catch below turns into the generic
			// error message.
			String userId = getSession().getValue("userid").toString();

			int dashViewID = getIntParameterValue("dash_view_id", -1, 0);
			int dashboardID = getIntParameterValue("dashboardid", -1, 0);
			int presentationID = getIntParameterValue("presentation_id", -1, 0);
			int presentID = getIntParameterValue("presentid", -1, 0);
			String targetPanel = getStringParameterValue("target_panel", "", 0);

			// Stored as strings in the page map; an absent parameter appears as "-1".
			map.put("dash_view_id", "" + dashViewID);
			map.put("dashboardid", "" + dashboardID);
			map.put("presentation_id", "" + presentationID);
			map.put("presentid", "" + presentID);
			map.put("target_panel", targetPanel);

			// X-label buttons
			ArrayList xButtons = new ArrayList();
			// One button per x label; the index i stored as xlabelpos is the same position the
			// edit controls below compute for x filters.
			ArrayList labelTypesAll = Filterchartutil.getAllXLabelTypes(conn, getSession(), dashboardID, presentID, userId);
			Vector xLabels = Filterchartutil.getAllXLabels(labelTypesAll);
			for (int i = 0; i < xLabels.size(); i++) {
				HashMap xButton = new HashMap();
				xButton.put("xlabelpos", "" + i);
				xButton.put("xbutton", Filterchartutil.upperFirstChar(Filterchartutil.getOneXLabel(xLabels, i)));

				xButtons.add(xButton);
			}
			map.put("xbuttons", xButtons);

			// Only an existing view (positive id) gets the delete-view section; a new view arrives
			// with -1.
			if (dashViewID > 0) {
				HashMap canDelete = new HashMap();
				canDelete.put("dash_view_id", "" + dashViewID);
				addLabelNames(canDelete);
				map.put("candelete", canDelete);
			}

			ArrayList panelDataFilters = new ArrayList();
			final ArrayList dashboardFilters;
			if (firstTime > 0) {
				Logger.debug(CLASS_ID, "first time....", null);
				// first remove any filters from session bean related to the
				// particular presentation id
				Filterchartutil.removeAllFiltersFromSession(getSession(), presentationID);

				// collect the filters of the dashboard's other views which
				// the current dash view doesn't have yet
				final ArrayList panelFilters = new ArrayList();
				// Selects distinct filters from the dashboard's other views, skipping any whose
				// expression and label already exist on this view. The nvl with 'tt' makes two
				// null labels compare as equal, since NULL = NULL is not true in SQL. For a new
				// view (id -1) the subquery matches nothing, so every filter of the dashboard's
				// views is offered.
				StringBuffer sb1 = new StringBuffer();
				sb1.append("select distinct dvf.FILTER_NAME, dvf.FILTER_EXPRESSION, dvf.LABEL_NAME, ");
				sb1.append("dvf.FILTER_EXPRESSION ");
				sb1.append("|| dvf.LABEL_NAME from SI_DASHBOARD_VIEW_FILTERS dvf, si_dashboard_views dv ");
				sb1.append("where dv.DASHBOARD_ID = ").append(dashboardID);
				sb1.append(" and dv.dashboard_view_id != ").append(dashViewID);
				sb1.append(" and not exists (select 1 from SI_DASHBOARD_VIEW_FILTERS where dashboard_view_id=");
				sb1.append(dashViewID);
				sb1.append(" and dvf.FILTER_EXPRESSION = FILTER_EXPRESSION");
				sb1.append(" and nvl(dvf.LABEL_NAME, 'tt') = nvl(LABEL_NAME, 'tt'))");
				sb1.append(" and dv.dashboard_view_id = dvf.dashboard_view_id");
				Logger.debug(CLASS_ID,
						new StringBuffer().append("get all dashview level filters (exclude own dash view) list sql: ").append(sb1).toString(),
						null);
				SQLHelper.executeQuery(conn, sb1.toString(), new ResultHandler() {

					public void handle(ResultSet rset) throws SQLException {
						while (rset.next()) {
							// Inherited rows get filter_id -1 and orig_filter_id "1". The display
							// loop treats that pair as used, so these rows appear without edit
							// controls, and they start with apply_flag N.
							HashMap map = new HashMap();

							map.put("filter_id", "-1");
							map.put("orig_filter_id", "1");
							map.put("filter_name", rset.getString(1));
							map.put("filter_expression", rset.getString(2));

							String labelName = rset.getString(3);
							map.put("label_name", labelName);
							map.put("column", labelName);
							String displayExpression = Filterchartutil.substituteExp(rset.getString(2), labelName);
							map.put("display_filter_expression", displayExpression);

							map.put("one_time_filter", "N");
							map.put("apply_flag", "N");
							panelFilters.add(map);
						}
					}

				});

				// Only an existing view has a stored name and its own filter rows to load.
				if (dashViewID > 0) {
					map.put("dashviewname",
							Filterchartutil.getDashviewName(conn, dashboardID, dashViewID));

					sb = new StringBuffer();
					// Reads columns 1 to 4 and 6; column 6, the real dashboard_view_FILTER_ID,
					// becomes filter_id. Because that id is positive, the view's own rows get edit
					// and delete controls.
					sb.append("select FILTER_NAME, FILTER_EXPRESSION, LABEL_NAME, APPLY_FLAG, LABEL_NAME, dashboard_view_FILTER_ID ");
					sb.append(" from SI_DASHBOARD_VIEW_FILTERS where dashboard_view_id = ").append(dashViewID);
					Logger.debug(CLASS_ID, new StringBuffer().append("get current dashview level filters list sql: ").append(sb).toString(),
							null);
					final ArrayList panelFilters2 = panelFilters;
					SQLHelper.executeQuery(conn, sb.toString(), new ResultHandler() {

						public void handle(ResultSet rset) throws SQLException {
							while (rset.next()) {
								HashMap map = new HashMap();

								map.put("filter_id", rset.getString(6));
								map.put("orig_filter_id", "1");
								map.put("filter_name", rset.getString(1));
								map.put("filter_expression", rset.getString(2));
								String labelName = rset.getString(3);
								map.put("label_name", labelName);
								map.put("column", labelName);
								String displayExpression = Filterchartutil.substituteExp(rset.getString(2),
										labelName);
								map.put("display_filter_expression", displayExpression);

								map.put("one_time_filter", "N");

								String applyFlag = rset.getString(4);

								// Compared ignoring case; null or any value other than Y counts as
								// N, and only Y rows get the "checked" key.
								if (applyFlag != null && applyFlag.equalsIgnoreCase("Y")) {
									map.put("checked", "checked");
									map.put("apply_flag", "Y");
								} else {
									map.put("apply_flag", "N");
								}
								panelFilters2.add(map);
							}

						}
					});
				}

				// The view's own rows were appended after the inherited ones, so the inherited
				// rows take the first numbers. The list saved here is the one later requests read
				// back and modify.
				dashboardFilters = panelFilters;
				Filterchartutil.saveFilterListToSession(getSession(), dashboardFilters, presentationID);
			} else {
				// it's not the first time, so we just get values from session
				Logger.debug(CLASS_ID, "NOT first time....", null);
				// Later requests reuse the session list. A name that validateFormData placed in
				// the session is moved into the map once and removed, so it shows only on the next
				// display.
				dashboardFilters = Filterchartutil.getFilterListFromSession(getSession(), presentationID);

				if (getSession().getValue("dashviewname") != null) {
					Logger
					.debug(
							CLASS_ID,
							new StringBuffer().append("get dash view name from sesion: ").append(getSession().getValue("dashviewname").toString()).toString(),
							null);
					map.put("dashviewname", getSession().getValue("dashviewname").toString());
					getSession().removeValue("dashviewname");
				}
			}

			// preprocess data for display
			map.put("numdashfilter", "" + dashboardFilters.size());
			// Decorates each row in place. num is 1-based, matching the parameter suffixes
			// 1..numdashfilter that validateFormData reads back.
			for (int i = 0; i < dashboardFilters.size(); i++) {
				HashMap filterRow = (HashMap) dashboardFilters.get(i);

				filterRow.put("num", "" + (i + 1));

				String filterExpression = filterRow.get("filter_expression") != null
						? filterRow.get("filter_expression").toString() : "";
				String labelName = filterRow.get("label_name") != null ? filterRow
						.get("label_name").toString() : "";
				// A null expression or label is treated as empty, so rows from any source get a
				// display expression.
				String displayExpression = Filterchartutil.substituteExp(filterExpression, labelName);

				filterRow.put("display_filter_expression", displayExpression);

				String includeFilter = Filterchartutil.getIncludedValues(filterExpression);
				String excludeFilter = Filterchartutil.getExcludedValues(filterExpression);
				filterRow.put("includelist", includeFilter);

				// An empty map serves as a present-section flag: hasexc appears only when there is
				// an exclude list, and needbr only when both include and exclude lists are
				// non-empty.
				if (excludeFilter != null && excludeFilter.length() > 0) {
					HashMap hasExc = new HashMap();
					hasExc.put("excludelist", excludeFilter);
					addLabelNames(hasExc);
					filterRow.put("hasexc", hasExc);
					if (includeFilter != null && includeFilter.length() > 0) {
						HashMap needBr = new HashMap();
						filterRow.put("needbr", needBr);
					}
				}

				// A filter with orig_filter_id > 0 and filter_id <= 0 is
				// shown as used, without controls. All other filters get
				// the edit, delete and validate controls.
				String filterIdString = filterRow.get("filter_id") != null ? filterRow
						.get("filter_id").toString() : "-1";
				// Missing ids default to "-1" before conversion, which pushes a row without an
				// orig_filter_id into the controls branch.
				String origFilterIdString = filterRow.get("orig_filter_id") != null ? filterRow
						.get("orig_filter_id").toString() : "-1";
				Logger
				.debug(
						CLASS_ID,
						new StringBuffer().append("fIdStr: ").append(filterIdString).append(", origFIdStr: ").append(origFilterIdString).toString(),
						null);
				int fID = Dashboardutil.getIntFromString(filterIdString);
				int origFID = Dashboardutil.getIntFromString(origFilterIdString);

				// Example: an inherited row (filter_id -1, orig 1) fails both tests and is shown
				// as used. An own row with filter_id 42 passes and gets the edit, delete and
				// validate controls.
				if (origFID <= 0 || fID > 0) {
					// Keys are set to null rather than removed because session rows are reused
					// across requests and may still hold sections from an earlier pass.
					filterRow.put("used", null);

					HashMap onContext = new HashMap();
					addLabelNames(onContext);
					filterRow.put("notused", onContext);

					HashMap canEdit = new HashMap();
					int xLabelPos = 0;

					// An expression containing ":y" is a y filter. Otherwise xLabelPos becomes the
					// index of the x label equal to the label name, ignoring case, or stays 0 if
					// none matches. Example: labels [region, product] and label PRODUCT give 1.
					int yPos = filterExpression.indexOf(":y");
					if (yPos < 0) {
						canEdit.put("isxfilter", new HashMap());
						canEdit.put("isyfilter", null);

						for (int k = 0; k < xLabels.size(); k++) {
							String xLabel = xLabels.elementAt(k) != null ? xLabels.elementAt(k)
									.toString() : "";
							if (labelName.equalsIgnoreCase(xLabel)) {
								xLabelPos = k;
								break;
							}
						}
					} else {
						HashMap onContext1 = new HashMap();
						addLabelNames(onContext1);
						canEdit.put("isyfilter", onContext1);
						canEdit.put("isxfilter", null);
					}
					canEdit.put("xlabelpos", new StringBuffer().append("").append(xLabelPos).toString());
					canEdit.put("num", new StringBuffer().append("").append(i + 1).toString());
					filterRow.put("canedit", canEdit);

					HashMap needValidate = new HashMap();
					needValidate.put("num", new StringBuffer().append("").append(i + 1).toString());
					filterRow.put("needvalidate", needValidate);

					HashMap canDelete = new HashMap();
					canDelete.put("num", new StringBuffer().append("").append(i + 1).toString());
					// The delete section nests the same needvalidate map, so both sections carry
					// the same num.
					canDelete.put("needvalidate", needValidate);
					filterRow.put("candelete", canDelete);
				} else {
					HashMap onContext3 = new HashMap();
					addLabelNames(onContext3);
					filterRow.put("used", onContext3);
					filterRow.put("notused", null);
					filterRow.put("canedit", null);
					filterRow.put("candelete", null);
					filterRow.put("needvalidate", null);
				}
				// Set independently of canedit, so used rows also get the y-filter section.
				int yPos = filterExpression.indexOf(":y");
				if (yPos >= 0) {
					HashMap isYFilter = new HashMap();
					addLabelNames(isYFilter);
					filterRow.put("isyfilter", isYFilter);
				} else {
					filterRow.put("isyfilter", null);
				}
				dashboardFilters.set(i, filterRow);
			}
			// Row colouring runs as a separate pass over the finished list.
			for (int i = 0; i < dashboardFilters.size(); i++) {
				HashMap filterRow = (HashMap) dashboardFilters.get(i);
				triggerRowColor(filterRow);
			}

			map.put("dashboard_filterlist", dashboardFilters);
			addLabelNames(map);
		} catch (Exception ese) {
			Logger.error(CLASS_ID, new StringBuffer().append("????? exception: ").append(ese).toString(), ese);
			// Only a generic message reaches the page; the details go to the log.
			map.put("ERR_MSG", "Unable to load the page data.");
		} finally {
			returnConnection(conn);
		}
		return map;
	}

	/**
	 * Returns null when the request finished without error, or the session map with ERR_MSG set. A
	 * produce click returns the rebuilt map with no database write.
	 */
	HashMap validateFormData() {
		Logger.debug(CLASS_ID, "enter validateFormData.....", null);
		HashMap map = getSessionData();

		String button_flag = getStringParameterValue("submit_flag");

		// if user click on the produce button
		if ("produce".equals(button_flag)) {
			producePageData();
			return map;
		}

		Connection conn = null;
		CallableStatement cstmt = null;
		// commited marks that a connection is open and its transaction must be ended in finally;
		// flag accumulates success across all writes.
		boolean commited = false;
		boolean flag = true;

		int saveToDBFlag = getIntParameterValue("savetodb", -1, 0);

		int dashViewID = getIntParameterValue("dash_view_id", -1, 0);
		int dashboardID = getIntParameterValue("dashboardid", -1, 0);
		int presentationID = getIntParameterValue("presentation_id", -1, 0);
		int presentID = getIntParameterValue("presentid", -1, 0);

		int deleteDvid = getIntParameterValue("deletedashview", -1, 0);

		String dashboardViewName = getStringParameterValue("dashviewname", "", 0);
		// Saved to the session before any database work, so the next producePageData shows the
		// typed name even when the save fails.
		getSession().putValue("dashviewname", dashboardViewName);

		saveUserInput(map);
		Logger.debug(CLASS_ID, new StringBuffer().append("stored dashviewname: ").append(dashboardViewName).toString(), null);

		Logger.debug(CLASS_ID,
				new StringBuffer().append("validate: did, pid, deleteDvid: ").append(dashboardID).append(", ").append(presentationID).append(", ").append(deleteDvid).toString(),
				null);

		try {
			// With savetodb absent or not positive, nothing is written, flag stays true and the
			// method returns null.
			if (saveToDBFlag > 0) {
				conn = getDefaultConnection(CLASS_ID, false);

				String userId = getSession().getValue("userid").toString();
				// Set before any statement runs, so every later failure path still reaches commit
				// or rollback in finally.
				commited = true;

				// A view delete ends the request here with null. finally commits if
				// processDashViews returned true and rolls back otherwise.
				if (deleteDvid > 0) {
					cstmt = conn
					.prepareCall(Dashboardedit.prepareSQLQuery(Filterchartutil.si_rela_dashboard_views,
							Filterchartutil.PROCESS_DASHBOARD_VIEWS));
					HashMap viewParams = new HashMap();
					viewParams.put("mode", "DELETE");
					viewParams.put("dashboard_view_id", "" + deleteDvid);
					viewParams.put("dashboard_view_name", "");
					viewParams.put("dashboard_id", "" + dashboardID);

					flag = Filterchartutil.processDashViews(conn, cstmt, viewParams, userId);

					return null;
				}

				// ===============================
				// Change data based on user action
				// ===============================
				// check if dashboard_view_name has duplicate or not. If it has
				// none, save the data to database

				StringBuffer sb = new StringBuffer();
				int new_dash_view_id = dashViewID;
				String error = "";

				// construct the duplicate check sql and pass it along
				sb.append("select dashboard_view_id from SI_DASHBOARD_VIEWS where UPPER(dashboard_view_name) = '");
				sb.append(SQLHelper.stringQuote(dashboardViewName.toUpperCase())).append("'");
				if (new_dash_view_id > 0) {
					sb.append(" and dashboard_view_id != ").append(new_dash_view_id);
				}

				if (hasDuplicateName(conn, sb.toString())) {
					error = getResource().getString("name_duplicate");

				} // end of if error
				// Nothing has been written yet, so returning here with flag still true commits an
				// empty transaction.
				if (error != null && error.length() > 0) {
					map.put("ERR_MSG", error);

					return map;
				}
				boolean newDashView = false;
				// A non-positive id means a new view is created. Its id goes into the session for
				// getSubmitPage; a non-positive result sets flag false, which skips the remaining
				// writes and rolls back.
				if (new_dash_view_id <= 0) {
					new_dash_view_id = Filterchartutil.createNewDashView(conn,
							cstmt, dashboardID, dashboardViewName, userId);
					newDashView = true;

					getSession().putValue("new_dash_view_id", new_dash_view_id + "");

					if (new_dash_view_id > 0) {
						flag = true;

					} else {
						flag = false;

						Logger.error(CLASS_ID, "DB error happens.....", null);
					}
				}

				// then update dashboard_view_name if needed
				if (!newDashView && flag) {
					// The rename runs only for an existing view; &= keeps any earlier failure.
					sb = new StringBuffer();
					sb
					.append("update SI_DASHBOARD_VIEWS set dashboard_view_name = '")
					.append(SQLHelper.stringQuote(dashboardViewName))
					.append("'");
					sb.append(" where dashboard_view_id = ").append(new_dash_view_id);
					sb.append(" and dashboard_id = ").append(dashboardID);

					Logger.debug(CLASS_ID,
							new StringBuffer().append("update dash view: ").append(sb).toString(), null);
					flag &= SQLHelper.executeUpdate(conn, sb.toString(), false);
				}

				if (flag) {
					// add filter into SI_DASHBOARD_VIEW_FILTERS table
					// First check the delete_flag, if it's yes, means
					// delete
					// Then check apply flag.
					int numOfFilters = getIntParameterValue("numdashfilter", 0,
							0);
					Logger.debug(CLASS_ID,
							new StringBuffer().append("numOfFilters: ").append(numOfFilters).toString(), null);
					for (int i = 1; i <= numOfFilters; i++) {
						String deleteFlag = getStringParameterValue("data_delete" + i, "",
								0);
						String applyFlag = getStringParameterValue("data_apply" + i, "",
								0);
						int origFilterID = getIntParameterValue("orig_filter_id" + i, -1,
								0);
						int idStr = getIntParameterValue("filter_id" + i, -1, 0);
						String name = getStringParameterValue("filter_name" + i, "",
								0);
						String exp = getStringParameterValue("filter_expression" + i, "",
								0);
						String oneTimeFilter = getStringParameterValue("one_time" + i, "N",
								0);
						String labelName = getStringParameterValue("label_name" + i, "",
								0);

						Logger.debug(CLASS_ID,
								new StringBuffer().append("deleteFlag: ").append(deleteFlag).append(", applyFlag: ").append(applyFlag).append(", idStr: ").append(
										idStr).append(", name: ").append(name).append(", exp: ").append(exp).append(", oneTime: ").append(oneTimeFilter).append(
												", labelName: ").append(labelName).toString(), null);

						// The one_time parameter defaults to "N", so an absent value takes the
						// database paths.
						if (oneTimeFilter.equalsIgnoreCase("Y")) {
							// one-time filters are kept in session
							if (deleteFlag.length() > 0) {
								Filterchartutil.removeFilterFromMemory(getSession(), presentationID,
										name, exp);
							} else {
								// Any non-empty data_apply value counts as checked.
								String newApplyFlag = "N";
								if (applyFlag.length() > 0) {
									newApplyFlag = "Y";
								}
								Filterchartutil.updateFilterFromMemory(getSession(), presentationID,
										name, exp, newApplyFlag);
							}
						} else if (idStr > 0) {
							// update or delete the dash specific filters
							sb = new StringBuffer();
							String newApplyFlag = "";
							if (deleteFlag.length() > 0) {
								newApplyFlag = "";
								// delete
								sb = new StringBuffer();
								sb
								.append("delete from SI_DASHBOARD_VIEW_FILTERS where dashboard_view_id = ")
								.append(new_dash_view_id);
								sb.append(" and dashboard_view_FILTER_ID = ").append(idStr);
							} else {
								newApplyFlag = "N";
								if (applyFlag.length() > 0) {
									newApplyFlag = "Y";
								}
								// update
								sb = new StringBuffer();
								// The update rewrites apply flag, name and expression. Both the
								// update and the delete are scoped by view id and filter id.
								sb
								.append("update SI_DASHBOARD_VIEW_FILTERS set APPLY_FLAG = '")
								.append(newApplyFlag).append("', ");
								sb.append("FILTER_NAME = '").append(SQLHelper.stringQuote(name)).append(
								"', ");
								sb.append("FILTER_EXPRESSION = '").append(
										SQLHelper.stringQuote(exp)).append("'");
								sb
								.append(" where dashboard_view_id = ")
								.append(new_dash_view_id);
								sb.append(" and dashboard_view_FILTER_ID = ").append(idStr);
							}
							Logger
							.debug(
									CLASS_ID,
									new StringBuffer().append("update data dash view filters: ").append(sb).toString(),
									null);
							flag &= SQLHelper.executeUpdate(conn, sb.toString(), false);
						} else {
							// add new filter
							if (deleteFlag.length() > 0) {
								// A row not yet in the table only needs removing from the session
								// list.
								Filterchartutil.removeFilterFromMemory(getSession(), presentationID,
										name, exp);
							} else if (origFilterID <= 0 || idStr > 0
									|| applyFlag.length() != 0) {
								// In this branch idStr is never positive. An inherited row (orig
								// 1) is therefore inserted only when its apply box is checked;
								// unchecked it is skipped. A row with orig <= 0 is always
								// inserted.
								HashMap filterParams = new HashMap();
								filterParams.put("mode", "INSERT");
								filterParams.put("filter_id", "-1");
								filterParams.put("filter_name", name);
								filterParams.put("filter_expression", exp);
								filterParams.put("label_name", labelName);
								filterParams.put("dashboard_view_id", "" + new_dash_view_id);
								if (applyFlag.length() > 0) {
									filterParams.put("apply_flag", "Y");
								} else {
									filterParams.put("apply_flag", "N");
								}
								// The previous statement is closed before a new call is prepared
								// for each insert.
								SQLHelper.closeStatement(cstmt);
								cstmt = conn
								.prepareCall(Dashboardedit
										.prepareSQLQuery(
												Filterchartutil.si_rela_dashboard_view_filters,
												Filterchartutil.PROCESS_DASHBOARD_VIEW_FILTERS));

								// A non-empty error stops the loop at once; flag false makes
								// finally roll back every write of this request.
								error = Filterchartutil.processDashViewFilters(conn, cstmt, filterParams, userId);

								if (error != null && error.length() != 0) {
									flag = false;
									map.put("ERR_MSG", error);
									return map;
								}
							}
						}
					}
					// Reached only when every row was processed without an insert error.
					Filterchartutil.clearOneTimerOrNonOneTimeFilter(getSession(),
							presentationID, "N");
				}
			}

			if (!flag) {
				map.put("ERR_MSG", "Unable to save the changes.");
				return map;
			}
			return null;

		} catch (Exception ex) {
			Logger.error(CLASS_ID, new StringBuffer().append("????? exception: ").append(ex).toString(), ex);
			// Forces a rollback in finally for any failure in the try block.
			flag = false;
			map.put("ERR_MSG", "Unable to save the changes.");
			return map;
		} finally {
			// Commit or rollback happens only when a connection was opened. If either throws, the
			// return in this catch replaces whatever the try block returned.
			try {
				if (commited) {
					if (flag) {
						Logger.debug(CLASS_ID + "????? ", "commited", null);
						conn.commit();
					} else {
						Logger.debug(CLASS_ID + "????? ", "rolled back", null);
						conn.rollback();
					}
				}
			} catch (SQLException e) {
				Logger.error(CLASS_ID + "sql exception: ", e.toString(), e);
				map.put("ERR_MSG", "Unable to save the changes.");
				SQLHelper.closeStatement(cstmt);
				returnConnection(conn);
				return map;
			}
			// Normal exit path: the statement and connection are released after the transaction
			// ends.
			SQLHelper.closeStatement(cstmt);
			returnConnection(conn);
		}
	}

	protected boolean isLabelsNeeded() {
		return false;
	}

	String getTemplateName() {
		return "filter_data_display_dash_view.htmp";
	}

	/**
	 * Builds the redirect URL from the request's ids. A view id created by validateFormData
	 * overrides dash_view_id and is removed, so it applies to one redirect only.
	 */
	String getSubmitPage() {
		int dashViewID = getIntParameterValue("dash_view_id", -1, 0);
		int dashboardID = getIntParameterValue("dashboardid", -1, 0);
		int presentationID = getIntParameterValue("presentation_id", -1, 0);
		int presentID = getIntParameterValue("presentid", -1, 0);
		// xlabelpos defaults to 0, the first x label.
		int xlablePos = getIntParameterValue("xlabelpos", 0, 0);
		String target = getStringParameterValue("target_panel", "", 0);

		Logger.debug(CLASS_ID,
				new StringBuffer().append("pid: ").append(presentationID).append(", target: ").append(target).append(", xlabelPos: ").append(xlablePos).toString(),
				null);

		int deleteDvid = getIntParameterValue("deletedashview", -1, 0);
		Logger.debug(CLASS_ID,
				new StringBuffer().append("deleteDvid: ").append(deleteDvid).toString(), null);

		if (getSession().getValue("new_dash_view_id") != null
				&& getSession().getValue("new_dash_view_id").toString().length() > 0) {
			dashViewID = Dashboardutil.getIntFromString(getSession().getValue("new_dash_view_id")
					.toString());
			Logger
			.debug(
					CLASS_ID,
					new StringBuffer().append("get dvid from session: ").append(dashViewID).toString(),
					null);
			getSession().removeValue("new_dash_view_id");
			Logger.debug(CLASS_ID,
					"remove the new_dash_view_id from memory....", null);
		} // end of if

		Logger.debug(CLASS_ID,
				new StringBuffer().append("dvid: ").append(dashViewID).toString(), null);
		// Example: deletedashview=7 with target parentwindow sends dash_view_id=-1, since view 7
		// no longer exists.
		if (target.equals("parentwindow") && deleteDvid > 0) {
			dashViewID = -1;
		}

		Logger.debug(CLASS_ID,
				new StringBuffer().append("final dvid: ").append(dashViewID).toString(), null);

		// The query parameters are appended directly after the prefix returned for the target
		// panel.
		String param = Filterchartutil.getSubmitPanelPage(target, presentationID, dashViewID);

		String url = new StringBuffer().append(param).append("dashboardid=").append(dashboardID)
		.append("&presentation_id=").append(presentationID).append("&presentid=").append(
				presentID).append("&target_panel=").append(target).append("&dash_view_id=")
						.append(dashViewID).append("&xlabelpos=").append(xlablePos).toString();

		Logger.debug(CLASS_ID, new StringBuffer().append("getSubmitPage return: ").append(url).toString(),
				null);

		return url;
	}

	/**
	 * Cancel builds the same URL, so it also consumes any new_dash_view_id left in the session.
	 */
	String getCancelPage() {
		return getSubmitPage();
	} // end get cancel page

	protected Object[] getAllowences() {
		return Dashnavig.ALLOWED_RESPS;
	}

	/**
	 * Returns true when the query yields at least one row; the handler stops after the first row.
	 * A Vector collects the result because the anonymous handler cannot assign to a local, and any
	 * throwable is rethrown unchanged and unchecked.
	 */
	public static boolean hasDuplicateName(Connection conn, String sql) {
		try {
			Vector vc = new Vector();
			boolean hasDuplicate = false;
			SQLHelper.executeQuery(conn, sql, new ResultHandler() {
				public void handle(ResultSet rs) throws SQLException {
					while (rs.next()) {
						vc.addElement("1");
						break;
					}
				}
			});

			if (vc.size() > 0) {
				hasDuplicate = true;
			}
			return hasDuplicate;
		} catch (Throwable t) {
			// The throw keyword marks the branch as ending for the compiler; rethrow itself throws
			// t with its original type.
			throw rethrow(t);
		}
	}

	/**
	 * Keeps the typed name in the map so it is shown again when the page redisplays with an error.
	 */
	void saveUserInput(HashMap map) {
		map.put("dashviewname", getStringParameterValue("dashviewname", "", 0));
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast is erased at run time, so thrown leaves with its own type. T is inferred as
		// RuntimeException at the call site, so callers need no throws clause.
		throw (T) thrown;
	}

}
