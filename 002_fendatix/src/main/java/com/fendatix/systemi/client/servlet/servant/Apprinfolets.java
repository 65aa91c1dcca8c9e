/*
 * Lists the enterprise's push infolets in a paged table, filtered by optional title, infolet name
 * and process flow name. producePageData reads the three search fields and runs one query joining
 * metrics, process flows and flow layouts. Its result callback counts every row and keeps only
 * those the scroller accepts, building row maps and the first, last and total counters.
 * validateFormData reruns producePageData when submit_flag is "produce", and submit and cancel
 * both lead to Appsetup.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

// This bean searches for infolets
public final class Apprinfolets extends BaseFormProcessor {
	static final String		HV_ERROR				= "error";

	static final String		ERR_MSG_NOTCONNECTED	= "not_connected";
	static final String		SEARCH_TITLE			= "SEARCH_TITLE";
	static final String		SEARCH_INFOLET_NAME		= "SEARCH_INFOLET_NAME";
	static final String		SEARCH_PF_NAME			= "SEARCH_PF_NAME";

	private static final String	CLASS_ID				= Apprinfolets.class.getSimpleName();

	static final int		MAX_DESC_CHARS			= 36;
	/**
	 * Used as the metric_run_mode value that the query filters on.
	 */
	final static int		PUSH_INFOLET_RUN_MODE	= 3;		// push
	final static int		PUSH_INFOLET_TYPE		= 50;		// push

	private ScrollHelper	scroller;

	public Apprinfolets() {
		super();
		setUseWrapper(true);
		scroller = new ScrollHelper(10, 5);
	}

	HashMap producePageData() {

		scroller.setPage(req);
		HashMap currentSession = getSessionData();

		// Initilialise the error string that is displayed
		currentSession.put("ERROR", "");
		currentSession.put("SUCC_MSG", "");
		currentSession.put(HV_ERROR, null);
		currentSession.put("APP_ADM", "_on");

		Connection conn = null;
		String udf_error = "";

		try {
			// A failure here returns early with the exception message in ERROR; no connection was
			// obtained, so none is returned.
			conn = getDefaultConnection(CLASS_ID, false);
		}
		catch (Exception e) {
			Logger.error(CLASS_ID, "exception obtaining connection.." + e, null);

			// add in the error type
			currentSession.put("ERROR", e.getMessage());
			return currentSession;
		}

		try {

			final Vector resVec = new Vector();
			final Vector temp_v = new Vector();

			// initialise the date-only converter
			DateConvFactory.getInstance("DATE_ONLY");

			// Each search value is stored twice, under its plain key and under the key prefixed
			// with ":".
			String strTitle = getStringParameterValue(SEARCH_TITLE, "", false);
			currentSession.put(SEARCH_TITLE, strTitle);
			currentSession.put(":" + SEARCH_TITLE, strTitle);

			String infoletName = getStringParameterValue(SEARCH_INFOLET_NAME, "", false);
			currentSession.put(SEARCH_INFOLET_NAME, infoletName);
			currentSession.put(":" + SEARCH_INFOLET_NAME, infoletName);

			String pfName = getStringParameterValue(SEARCH_PF_NAME, "", false);
			currentSession.put(SEARCH_PF_NAME, pfName);
			currentSession.put(":" + SEARCH_PF_NAME, pfName);

			// Each filter is added only when its field is non-empty and compares
			// case-insensitively with LIKE; the three tables are joined through metric_id and
			// process_flow_id, and rows are sorted by form_name.
			String qlStr = "select sm.metric_id, sm.form_name, sm.metric_name, spf.name, sm.description "
			+ " from si_metrics sm, SI_process_flows spf, SI_process_flow_layout spfl " + " where sm.enterprise_id = "
			+ getSession().getValue("enterpriseid").toString() + " and sm.metric_run_mode = "
			+ PUSH_INFOLET_RUN_MODE + " and sm.metric_id = spfl.metric_id "
			+ " and spfl.process_flow_id = spf.process_flow_id "
			+ ((strTitle.length() == 0) ? "" : (" AND UPPER(sm.form_name) LIKE UPPER('"
			+ SQLHelper.stringQuote(strTitle) + "')"))
			+ ((infoletName.length() == 0) ? "" : (" AND UPPER(sm.metric_name) LIKE UPPER('"
			+ SQLHelper.stringQuote(infoletName) + "')"))
			+ ((pfName.length() == 0) ? "" : (" AND UPPER(spf.name) LIKE UPPER('"
			+ SQLHelper.stringQuote(pfName) + "')")) + " order by sm.form_name";

			Logger.debug(CLASS_ID, "appr push infolet list sqlStr: " + qlStr, null);

			SQLHelper.executeQuery(conn, qlStr, new ResultHandler()
			{
				public void handle(ResultSet rs) throws SQLException {
					// These counters live inside the callback: rX counts every row, initRX keeps
					// the position of the first row the scroller accepts and finalRX that of the
					// last. They are handed out through temp_v once the rows are exhausted.
					int initRX = 0;
					int finalRX = 0;
					int rX = 0;

					boolean bRXR = false;
					while (rs.next()) {
						rX++;

						if (scroller.next()) {
							if (bRXR == false) {
								initRX = rX;
								bRXR = true;
							}

							HashMap infoletMap = new HashMap();
							infoletMap.put("metric_id", rs.getString(1));
							infoletMap.put("title", rs.getString(2));
							infoletMap.put("infoletname", rs.getString(3));
							infoletMap.put("pfname", rs.getString(4));

							String desc = rs.getString(5) != null ? rs.getString(5) : "";
							String short_desc = "";
							short_desc = desc;
							// Descriptions longer than MAX_DESC_CHARS keep their first 36
							// characters plus "..."; the full text is then passed through
							// rolloverString for desc.
							if (desc.length() > MAX_DESC_CHARS) {
								short_desc = desc.substring(0, MAX_DESC_CHARS) + "...";
							}
							desc = EscapeHelper.rolloverString(desc);
							infoletMap.put("short_desc", short_desc);
							infoletMap.put("desc", desc);

							// Rounds up rX/10 to give the ten-row page number holding the row: row
							// 10 gives 1, row 11 gives 2 and row 25 gives 3.
							int nSize = 0;
							if (rX % 10 == 0) {
								nSize = rX / 10;
							}
							else {
								nSize = rX / 10 + 1;
							}
							infoletMap.put("page_infos", "" + nSize);

							// The current search terms are copied into every row through
							// Dashboardutil.jsSingleQuote.
							infoletMap.put("search_infos_title", Dashboardutil.jsSingleQuote(strTitle));
							infoletMap.put("search_infos_info_name", Dashboardutil
							.jsSingleQuote(infoletName));
							infoletMap.put("search_infos_pf_name", Dashboardutil.jsSingleQuote(pfName));
							BaseFormProcessor.applyUniqueId(infoletMap);
							triggerRowColor(infoletMap);
							resVec.addElement(infoletMap);
							finalRX = rX;
						}
					}
					temp_v.addElement("" + initRX);
					temp_v.addElement("" + finalRX);
					temp_v.addElement("" + rX);
				}
			});

			// The array is sized from resVec, so it holds exactly the accepted rows.
			HashMap infolets[] = new HashMap[resVec.size()];
			resVec.copyInto(infolets);
			currentSession.put("push_infolet_list", infolets);

			// temp_v is filled only at the end of the callback, so the counters are copied only
			// when it added all three.
			if (temp_v.size() == 3) {
				currentSession.put("total", temp_v.get(2));
				currentSession.put("initnum", temp_v.get(0));
				currentSession.put("finalnum", temp_v.get(1));
			}

			scroller.apply(currentSession);

		}
		catch (Exception e) {

			// The message is logged and put into ERROR so the page shows the error text.
			udf_error = e.getMessage();
			Logger.error(CLASS_ID, "Exception: " + udf_error, null);
			currentSession.put("ERROR", udf_error);

		}
		finally {
			returnConnection(conn);
		}

		return currentSession;
	}

	HashMap validateFormData() {
		SessionHelper currentSession = getSessionData();

		// check the submit flag

		String hv_submit_flag = getStringParameterValue("submit_flag");

		if ("produce".equals(hv_submit_flag)) {
			producePageData();
			return currentSession;
		}

		return null;
	}

	String getTemplateName() {
		return "appr_infolets.htmp";
	}

	String getSubmitPage() {
		// Math.random adds a different number to the URL on each call.
		return "Appsetup?random=" + Math.random();
	}

	String getCancelPage() {
		return getSubmitPage();
	}

	protected Object[] getAllowences() {
		return Appsetup.ALLOWED_RESPS;
	}

	protected boolean isTransactional() {
		return true;
	}
}
