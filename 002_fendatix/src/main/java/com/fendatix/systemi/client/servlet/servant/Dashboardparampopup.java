/*
 * Reads and writes the mapping between a drill-down target's parameters and the parent
 * presentation's metric columns. getFilterParamList yields the target's parameters ordered by
 * name. Both methods use the position k in that list as the row index for mid<k>, sid<k> and
 * pcid<k>. producePageData takes each row's column from the stored mapping on the first opening,
 * and from the URL after that. It then rebuilds the URL part that carries the choices to the next
 * redraw. validateFormData either only redraws, or replaces the whole stored mapping for the
 * parent dashboard, presentation and target in one transaction.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Popup that maps the parameters of a drill-down target (a report, report_id &gt; 0, else the
 * dashboard dashboardid) to the metric columns of the parent presentation (parent_dashboardid,
 * pid): row k shows parameter k and its column (mid&lt;k&gt; metric id, sid&lt;k&gt; column
 * sequence, pcid&lt;k&gt; presentation column id), which Dashboardmclist picks. Submitting
 * stores the mapping in SI_CHART_REPORT_PARAM_MAPPING or SI_CHART_DASH_PARAM_MAPPING.
 */
public final class Dashboardparampopup extends BaseFormProcessor {

	private static final String CLASS_ID = "Dashboardparampopup";

	/**
	 * Key of the parameter list in the page data.
	 */
	static final String HV_PARAMS = "params";

	public Dashboardparampopup() {
		setPopup(true);
	}

	/**
	 * The parameters (maps pName, pType, pDesc, filtId) of a report when forReport, else of the
	 * dashboard dashboardId, one per parameter name.
	 */
	static ArrayList getFilterParamList(Connection conn, boolean forReport, String dashboardId, String reportId,
			String userId) {
		ArrayList list = new ArrayList();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			if (forReport) {
				// Grouping by name merges a parameter that occurs in several filters of the report
				// into one row, and MAX picks one type, description and filter id among them. The
				// join with SI_USER_REPORTS returns no rows, and so an empty list, when the
				// session user does not have the report.
				ps = conn.prepareStatement("SELECT FP.PARAMETER_NAME, MAX(FP.PARAMETER_TYPE), MAX(FP.PARAMETER_DESC), MAX(FP.FILTER_ID)"
					+ " FROM SI_REPORT_FILTERS RF, SI_FILTER_PARAMETERS FP, SI_USER_REPORTS UR"
					+ " WHERE RF.REPORT_ID = ? AND FP.FILTER_ID = RF.FILTER_ID"
					+ " AND UR.REPORT_ID = RF.REPORT_ID AND UR.USER_ID = ?"
					+ " GROUP BY FP.PARAMETER_NAME ORDER BY FP.PARAMETER_NAME");
				ps.setInt(1, Integer.parseInt(reportId));
				ps.setInt(2, Integer.parseInt(userId));
			} else {
				// For a dashboard, the parameters of the filters of all its presentations are
				// merged by name.
				ps = conn.prepareStatement("SELECT FP.PARAMETER_NAME, MAX(FP.PARAMETER_TYPE), MAX(FP.PARAMETER_DESC), MAX(FP.FILTER_ID)"
					+ " FROM SI_DASHBOARD_PRESENTATIONS DP, SI_PRESENTATION_FILTERS PF, SI_FILTER_PARAMETERS FP"
					+ " WHERE DP.DASHBOARD_ID = ? AND DP.PRESENTATION_ID = PF.PRESENTATION_ID AND PF.FILTER_ID = FP.FILTER_ID"
					+ " GROUP BY FP.PARAMETER_NAME ORDER BY FP.PARAMETER_NAME");
				ps.setInt(1, Integer.parseInt(dashboardId));
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				HashMap param = new HashMap();
				param.put("pName", rs.getString(1));
				param.put("pType", rs.getString(2));
				param.put("pDesc", rs.getString(3) == null ? "" : rs.getString(3));
				param.put("filtId", rs.getString(4));
				list.add(param);
			}
		} catch (Exception e) {
			Logger.error(CLASS_ID, "parameters of " + (forReport ? "report " + reportId : "dashboard " + dashboardId)
				+ " not read", e);
			// Any failure, including a non-numeric id from parseInt, is rethrown unchecked.
			// producePageData then shows the message, and validateFormData counts it as a failed
			// save.
			throw new IllegalStateException("parameters not read: " + e.getMessage(), e);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(ps);
		}
		return list;
	}

	HashMap producePageData() {
		HashMap result = getSessionData();
		// Cleared on every call because the session map may still hold the alert of an earlier
		// request.
		result.put("erroralert", null);
		String dashboardId = getStringParameterValue("dashboardid", "-1", 0);
		String presentId = getStringParameterValue("presentid", "-1", 0);
		String pid = getStringParameterValue("pid", "-1", 0);
		String parentDashboardId = getStringParameterValue("parent_dashboardid", "-1", 0);
		String reportId = getStringParameterValue("report_id", "-1", 0);
		result.put("dashboardid", dashboardId);
		result.put("presentid", presentId);
		result.put("pid", pid);
		result.put("parent_dashboardid", parentDashboardId);
		result.put("report_id", reportId);
		addLabelNames(result);

		Connection conn = null;
		try {
			conn = getDefaultConnection(CLASS_ID, true);
			// Report mode only when report_id parses to a number above 0. The default "-1" or
			// non-numeric text selects the dashboard.
			boolean forReport = isReport(reportId);
			ArrayList params = getFilterParamList(conn, forReport, dashboardId, reportId,
				getSession().getValue("userid").toString());
			// the first opening shows the stored mapping; later the choices travel in the URL
			HashMap stored = getStringParameterValue("paramlen") == null
				? getStoredMapping(conn, forReport, parentDashboardId, pid, forReport ? reportId : dashboardId)
				: new HashMap();
			// Rebuilds every choice for the next redraw. For example, two parameters give
			// "&paramlen=2&mid0=..&sid0=..&pcid0=..&mid1=..&sid1=..&pcid1=..".
			StringBuffer carried = new StringBuffer("&paramlen=").append(params.size());
			for (int k = 0; k < params.size(); k++) {
				HashMap param = (HashMap) params.get(k);
				// A stored column overrides the URL values for mid and sid. pcid is not stored, so
				// on the first opening it is "-1" unless the URL carries it.
				String[] column = (String[]) stored.get(param.get("pName"));
				String mid = column != null ? column[0] : getStringParameterValue("mid" + k, "-1", 0);
				String sid = column != null ? column[1] : getStringParameterValue("sid" + k, "-1", 0);
				String pcid = getStringParameterValue("pcid" + k, "-1", 0);
				param.put("index", String.valueOf(k));
				param.put("mid", mid);
				param.put("sid", sid);
				param.put("pcid", pcid);
				// Names are looked up only when both the metric and the sequence are chosen.
				if (!"-1".equals(mid) && !"-1".equals(sid))
					param.put("mapped", getColumnNames(conn, mid, sid));
				triggerRowColor(param);
				carried.append("&mid").append(k).append('=').append(mid).append("&sid").append(k).append('=').append(sid)
					.append("&pcid").append(k).append('=').append(pcid);
			}
			result.put(HV_PARAMS, params);
			result.put("paramlen", String.valueOf(params.size()));
			result.put("prevparam", carried.toString());
			// An empty map set only as a presence marker when the target has no parameters.
			if (params.isEmpty())
				result.put("noparams", new HashMap());
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
			// The page is still returned, so the popup shows the error instead of failing.
			result.put("erroralert", e.getMessage());
		} finally {
			returnConnection(conn);
		}
		return result;
	}

	/** Parameter name -> {input metric id, input column sequence} as stored. */
	private static HashMap getStoredMapping(Connection conn, boolean forReport, String parentDashboardId, String pid,
			String targetId) throws SQLException {
		HashMap mapping = new HashMap();
		// The table and the target column come from two fixed literals, and all values are bound
		// as parameters.
		PreparedStatement ps = conn.prepareStatement("SELECT PARAMETER_NAME, INPUT_METRIC_ID, INPUT_COLUMN_SEQ FROM "
			+ (forReport ? "SI_CHART_REPORT_PARAM_MAPPING" : "SI_CHART_DASH_PARAM_MAPPING")
			+ " WHERE PARENT_DASHBOARD_ID = ? AND PARENT_PRESENTATION_ID = ? AND "
			+ (forReport ? "REPORT_ID" : "CHILD_DASHBOARD_ID") + " = ?");
		ResultSet rs = null;
		try {
			ps.setLong(1, Long.parseLong(parentDashboardId));
			ps.setLong(2, Long.parseLong(pid));
			ps.setLong(3, Long.parseLong(targetId));
			rs = ps.executeQuery();
			while (rs.next())
				mapping.put(rs.getString(1), new String[] { rs.getString(2), rs.getString(3) });
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(ps);
		}
		return mapping;
	}

	/** Map metric_name, column_name of a metric column. */
	private static HashMap getColumnNames(Connection conn, String metricId, String columnSeq) throws SQLException {
		HashMap names = new HashMap();
		PreparedStatement ps = conn.prepareStatement("SELECT M.METRIC_NAME, C.USER_COLUMN_NAME FROM SI_METRICS M, SI_METRIC_COLUMNS C"
			+ " WHERE M.METRIC_ID = ? AND C.METRIC_ID = M.METRIC_ID AND C.COLUMN_SEQUENCE = ?");
		ResultSet rs = null;
		try {
			ps.setLong(1, Long.parseLong(metricId));
			ps.setInt(2, Integer.parseInt(columnSeq));
			rs = ps.executeQuery();
			// Only the first row is read; with none, the map stays empty.
			if (rs.next()) {
				names.put("metric_name", rs.getString(1));
				names.put("column_name", rs.getString(2));
			}
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(ps);
		}
		return names;
	}

	/**
	 * Stores the mapping of every parameter that has a column; a "produce" post only redraws.
	 */
	HashMap validateFormData() {
		// A "produce" post writes nothing and redraws with the choices carried in the request.
		if ("produce".equals(getStringParameterValue("submit_flag")))
			return producePageData();
		String reportId = getStringParameterValue("report_id", "-1", 0);
		boolean forReport = isReport(reportId);
		// In dashboard mode the target is dashboardid, which getFilterParamList receives as the
		// dashboard whose parameters are listed.
		String targetId = forReport ? reportId : getStringParameterValue("dashboardid", "-1", 0);
		String parentDashboardId = getStringParameterValue("parent_dashboardid", "-1", 0);
		String pid = getStringParameterValue("pid", "-1", 0);
		Connection conn = null;
		PreparedStatement delete = null;
		PreparedStatement insert = null;
		boolean done = false;
		try {
			conn = getDefaultConnection(CLASS_ID, false);
			ArrayList params = getFilterParamList(conn, forReport, targetId, reportId,
				getSession().getValue("userid").toString());
			String table = forReport ? "SI_CHART_REPORT_PARAM_MAPPING" : "SI_CHART_DASH_PARAM_MAPPING";
			String target = forReport ? "REPORT_ID" : "CHILD_DASHBOARD_ID";
			// Delete-then-insert replaces the whole mapping, so a parameter left without a column
			// has no row afterwards.
			delete = conn.prepareStatement("DELETE FROM " + table
				+ " WHERE PARENT_DASHBOARD_ID = ? AND PARENT_PRESENTATION_ID = ? AND " + target + " = ?");
			delete.setLong(1, Long.parseLong(parentDashboardId));
			delete.setLong(2, Long.parseLong(pid));
			delete.setLong(3, Long.parseLong(targetId));
			delete.executeUpdate();
			insert = conn.prepareStatement("INSERT INTO " + table + " (PARENT_DASHBOARD_ID, PARENT_PRESENTATION_ID, " + target
				+ ", PARAMETER_NAME, INPUT_METRIC_ID, INPUT_COLUMN_SEQ) VALUES (?, ?, ?, ?, ?, ?)");
			// Index k pairs the posted mid/sid with the k-th name of a freshly read list. That
			// pairing matches what producePageData showed only while the target's parameter names
			// are unchanged.
			for (int k = 0; k < params.size(); k++) {
				long mid = getLongParameterValue("mid" + k, -1L, 0);
				int sid = getIntParameterValue("sid" + k, -1, 0);
				// The default -1 means no column was chosen, so the parameter is skipped.
				if (mid < 0 || sid < 0)
					continue;
				insert.setLong(1, Long.parseLong(parentDashboardId));
				insert.setLong(2, Long.parseLong(pid));
				insert.setLong(3, Long.parseLong(targetId));
				insert.setString(4, (String) ((HashMap) params.get(k)).get("pName"));
				insert.setLong(5, mid);
				insert.setInt(6, sid);
				insert.executeUpdate();
			}
			// Committed only after every insert has succeeded; done is set after the commit.
			conn.commit();
			done = true;
		} catch (Exception e) {
			Logger.error(CLASS_ID, "parameter mapping not stored", e);
		} finally {
			// On any failure the rollback also undoes the delete, so the mapping stored before
			// stays in place.
			if (!done && conn != null) {
				try {
					conn.rollback();
				} catch (SQLException ignore) {
				}
			}
			SQLHelper.closeStatement(delete);
			SQLHelper.closeStatement(insert);
			returnConnection(conn);
		}
		// null on success; otherwise the page is redrawn with the save_failed marker.
		if (done)
			return null;
		HashMap result = producePageData();
		result.put("save_failed", new HashMap());
		return result;
	}

	private static boolean isReport(String reportId) {
		try {
			return Integer.parseInt(reportId) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	protected Object[] getAllowences() {
		// Uses the same responsibility list as Dashnavig.
		return Dashnavig.ALLOWED_RESPS;
	}

	String getTemplateName() {
		return "dashboard_param_popup.htmp";
	}

	String getSubmitPage() {
		return "Submitnclose";
	}

	String getCancelPage() {
		return "Submitnclose";
	}
}
