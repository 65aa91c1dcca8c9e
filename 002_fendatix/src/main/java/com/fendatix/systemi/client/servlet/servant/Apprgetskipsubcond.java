/*
 * Prepares a popup listing a metric's result column names for building a skip sub-condition. It
 * reads the metric's columns over the default connection and turns each RESULT_COLUMN_NAME into a
 * {"value": name} entry stored as "columns".
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.workflow.ui.FormUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

public class Apprgetskipsubcond extends BaseFormProcessor {
	static final String	CLASS_ID	= Apprgetskipsubcond.class.getSimpleName();

	public Apprgetskipsubcond() {
		super();

		setPopup(true);
	}

	HashMap producePageData() {
		HashMap currentSession = getSessionData();
		currentSession.clear();

		String metric_id = getStringParameterValue("metric_id", "-1", false);
		currentSession.put("metric_id", metric_id);

		Connection conn = null;
		try {
			conn = getDefaultConnection(CLASS_ID, false);

			// The metric_id defaults to "-1" when absent and is passed to
			// FormUtil.readMetricColumns together with a null third argument.
			ArrayList presColsList = FormUtil.readMetricColumns(conn, metric_id, null);
			ArrayList columns = new ArrayList();

			for (int i = 0; i < presColsList.size(); i++) {

				// A row without RESULT_COLUMN_NAME makes toString throw; the catch logs it and
				// "columns" is not stored.
				String resultColName = ((HashMap) presColsList.get(i)).get("RESULT_COLUMN_NAME").toString();
				HashMap element = new HashMap();
				element.put("value", resultColName);

				columns.add(element);
			}

			currentSession.put("columns", columns);

		}
		catch (Exception e) {
			Logger.error(CLASS_ID, "Exception: " + e, e);
		}
		finally {
			returnConnection(conn);
		}

		return currentSession;
	}

	HashMap validateFormData() {
		return null;
	}

	String getTemplateName() {
		return "appr_get_skip_sub_cond.htmp";
	}

	String getSubmitPage() {
		return "";
	}

	String getCancelPage() {
		return "";
	}

	String getExpiredPage() {
		return "Expiredpopup";
	}

	protected Object[] getAllowences() {
		return Appsetup.ALLOWED_RESPS;
	}
}
