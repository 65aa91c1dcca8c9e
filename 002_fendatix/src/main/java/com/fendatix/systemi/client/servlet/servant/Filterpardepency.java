/*
 * Lists and tests the parameter dependencies of a dashboard or report on parent charts.
 * producePageData reads the dashboard or report id and loads dependency rows through
 * getDependencyList. It keeps only the rows the ScrollHelper accepts for the current page, colours
 * them, and hands paging data to the template. getDependencyList turns each mapping row into a
 * parameter name plus parent dashboard and chart names. The two has…FilterDependency methods pull
 * :name parameters out of a filter expression with getParamNamesFromExp and report whether any of
 * them appears in the dashboard or report parameter mapping.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class Filterpardepency extends BaseFormProcessor {
	private static final String CLASS_ID = "Filterpardepency";
	/**
	 * Created once per instance; producePageData calls setPage(req) before the row loop, and
	 * next() is then asked about each row in turn.
	 */
	private ScrollHelper scroller;
	public Filterpardepency() {
		setPopup(true);
		scroller = new ScrollHelper(5, 5);
	}
	HashMap producePageData() {
		scroller.setPage(req);
		HashMap data = getSessionData();
		Connection conn = null;
		String err_msg = "";
		int dashboardid = getIntParameterValue("dashboardid", -1,
				0);
		int report_id = getIntParameterValue("report_id", -1,
				0);
		data.put("dashboardid", "" + dashboardid);
		data.put("report_id", "" + report_id);
		try {
			data.put("err_alert", err_msg);
			conn = getDefaultConnection(CLASS_ID, false);
			// The session must hold userid and enterpriseid; if either is absent, toString throws
			// and the catch sets err_alert to the ERROR_ALERT resource text.
			ArrayList itemlist = getDependencyList(conn, dashboardid, report_id,
					getSession().getValue("userid").toString(), 
					getSession().getValue("enterpriseid").toString());
			ArrayList aitemlist = new ArrayList();
			// All rows are fetched first and each is then offered to scroller.next(). Only rows it
			// accepts are coloured and passed on, so itemlist holds a slice of the full list.
			for (int i = 0; i < itemlist.size(); i++) {
				if (scroller.next()) {
					HashMap item = (HashMap) itemlist.get(i);
					triggerRowColor(item);
					aitemlist.add(item);
				}
			}
			data.put("itemlist", aitemlist);
			scroller.apply(data, "");
		} catch (Exception e) {
			data.put("err_alert", getResource().getString("ERROR_ALERT"));
			Logger.error(CLASS_ID, "Exception: " + e, e);
		} finally {
			returnConnection(conn);
		}
		return data;
	}
	HashMap validateFormData() {
		return null;
	}
	String getTemplateName() {
		return "filter_param_dependency.htmp";
	}
	String getSubmitPage() {
		return "Submitnclose";
	}
	String getCancelPage() {
		return getSubmitPage();
	}
	String getExpiredPage() {
		return "Expiredpopup";
	}
	/**
	 * Get all the parameter dependency
	 *
	 * @param curdashboardid int
	 * @param curreportid int
	 * @return ArrayList  list of dependency
	 */
	static ArrayList getDependencyList(final Connection conn, int curdashboardid, int curreportid,
			final String userid, final String enterpriseid) {
		// The list is filled inside the result handler, so rows read before a failure are still
		// returned.
		ArrayList itemlist = new ArrayList();
		try {
		String query = "";
		// A positive dashboard id takes precedence over a report id; if neither is positive, the
		// query text stays empty.
		if (curdashboardid > 0) {
			query = "select parent_dashboard_id, parent_presentation_id, child_dashboard_id, parameter_name "+
					" from SI_CHART_DASH_PARAM_MAPPING "+
					" where child_dashboard_id = "+curdashboardid;
		} else if (curreportid > 0) {
			query = "select parent_dashboard_id, parent_presentation_id, report_id, parameter_name "+
					" from SI_CHART_report_PARAM_MAPPING "+
					" where report_id = "+ curreportid;
		}
		Logger.debug(CLASS_ID, "get dependent query: "+query, null);
		SQLHelper.executeQuery(conn, query, new ResultHandler() {
				public void handle(ResultSet result) throws SQLException {
					while (result.next()) {
						HashMap item = new HashMap();
						String parent_dashboard_id = result.getString(1);
						String parent_presentation_id = result.getString(2);
						String paramname = result.getString(4);
						// Each row triggers two further lookups on the same connection while this
						// result set is still being read.
						String parentdashboardname = getDashboardName(conn, parent_dashboard_id, userid);
						String parentchartname = Dashboardprintpopup.getPresentationName(conn, parent_presentation_id, enterpriseid);
						item.put("paramname", paramname);
						item.put("parentdashboard", parentdashboardname);
						item.put("parentchart", parentchartname);
						itemlist.add(item);
					}
				}
			});
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception: "+e, e);
		}
		return itemlist;
	}
	static String getDashboardName(final Connection conn, String dashboard_id, final String userid) {
		// A final StringBuffer carries the name out of the anonymous handler, because a captured
		// local cannot be reassigned. It stays empty when the user has no matching dashboard or
		// the query fails.
		final StringBuffer dname = new StringBuffer();
		try {
		// The join on SI_USER_DASHBOARDS limits the result to dashboards linked to the given user,
		// and only the first row is used.
		String query = "SELECT A.DASHBOARD_NAME FROM SI_DASHBOARDS A, "+
				"SI_USER_DASHBOARDS B  WHERE A.DASHBOARD_ID= "+dashboard_id+
				" AND A.DASHBOARD_ID = B.DASHBOARD_ID AND B.USER_ID = "+userid;
		Logger.debug(CLASS_ID, "getDashboardName query: "+query, null);
		SQLHelper.executeQuery(conn, query, new ResultHandler() {
				public void handle(ResultSet result) throws SQLException {
					if (result.next()) {
						dname.append(result.getString(1));
					}
				}
			});
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception: "+e, e);
		}
		return dname.toString();
	}
	/**
	 * Collects the text between each colon and the next closing parenthesis as a parameter name.
	 * For (reg = :r) and (yr = :y), the first colon yields r, scanning resumes at that ), and the
	 * second yields y, giving [r, y]. Spaces before the ) are kept. A colon with no later ) makes
	 * substring throw, so only the names found before it are returned.
	 */
	static Vector getParamNamesFromExp(String filerExp) {
		Logger.debug(CLASS_ID, "filerExp: "+filerExp, null);
		final Vector paramnames = new Vector();
		try {
		int frompos = 0;
		while (filerExp.indexOf(":", frompos) >= 0) {
			int secondcolonpos = filerExp.indexOf(":", frompos);
			int endparentpos = filerExp.indexOf(")", secondcolonpos);
			String curv = filerExp.substring(secondcolonpos+1, endparentpos);
			Logger.debug(CLASS_ID, "curV: "+curv, null);
			paramnames.addElement(curv);
			// Resuming at the closing parenthesis moves past the colon just used, so the loop ends
			// once no colon is left.
			frompos = endparentpos;
		}
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: "+e, e);
		}
		return paramnames;
	}
	/**
	 * Returns true when any parameter named in filterExp is mapped for child_view_id in the
	 * dashboard mapping table. An empty expression returns false without a query, and a null one
	 * throws, is logged, and also gives false.
	 */
	static boolean hasDashFilterDependency(final Connection conn, String filterExp, int child_view_id) {
		boolean has_depend = false;
		// The buffer acts as a flag the anonymous handler can set, and the loop breaks at the
		// first matching parameter name.
		final StringBuffer strBuf = new StringBuffer();
		try {
		if (filterExp.length() > 0) {
			final Vector paramnames = getParamNamesFromExp(filterExp);
			String query = "select parameter_name "+
					" from SI_CHART_DASH_PARAM_MAPPING "+
					" where child_dashboard_id = "+child_view_id;
			Logger.debug(CLASS_ID, "getDashboardName query: "+query, null);
			SQLHelper.executeQuery(conn, query, new ResultHandler() {
					public void handle(ResultSet result) throws SQLException {
						while (result.next()) {
							String paramname = result.getString(1);
							if (paramnames.contains(paramname)) {
								strBuf.append("true");
								break;
							}
						}
					}
				});
			}
			if (strBuf.length() > 0) {
				has_depend = true;
			}
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
		Logger.debug(CLASS_ID, "hasDashFilterDependency return: "+has_depend, null);
		return has_depend;
	}
	/**
	 * Runs the same test as hasDashFilterDependency, but against the report mapping table and
	 * report_id.
	 */
	public static boolean hasReportFilterDependency(final Connection conn, String filterExp, int report_id) {
		boolean has_depend = false;
		final StringBuffer strBuf = new StringBuffer();
		try {
		if (filterExp.length() > 0) {
			final Vector paramnames = getParamNamesFromExp(filterExp);
			String query = "select parameter_name "+
					" from SI_CHART_REPORT_PARAM_MAPPING "+
					" where report_id = " + report_id;
			Logger.debug(CLASS_ID, "getReportName query: "+query, null);
			SQLHelper.executeQuery(conn, query, new ResultHandler() {
					public void handle(ResultSet result) throws SQLException {
						while (result.next()) {
							String paramname = result.getString(1);
							if (paramnames.contains(paramname)) {
								strBuf.append("true");
								break;
							}
						}
					}
				});
			}
			if (strBuf.length() > 0) {
				has_depend = true;
			}
			} catch (Exception e) {
				Logger.error(CLASS_ID, "exception: " + e, e);
			}
			Logger.debug(CLASS_ID, "hasReportFilterDependency return: "+has_depend, null);
			return has_depend;
	}
}
