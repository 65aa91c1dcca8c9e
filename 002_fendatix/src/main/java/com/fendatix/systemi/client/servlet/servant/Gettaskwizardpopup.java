/*
 * Fills a popup listing the names of active thresholds for the session's enterprise, one map per
 * name under 'value', collected into 'loop'.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

public class Gettaskwizardpopup extends BaseFormProcessor {

	private Connection connection;
	PreparedStatement csmt = null;
	ResultSet rs = null;

	public Gettaskwizardpopup () { this.setPopup(true); }


	HashMap producePageData() {

		HashMap m= getSessionData();
		m.put("ALR_MNG","_on");
		try {
			connection = getDefaultConnection("Gettaskwizardpopup", false);
			String we = "select threshold_name from si_threshold_active_v where ENTERPRISE_ID=?";
			csmt = connection.prepareStatement(we);
			csmt.setString(1,getSession().getValue("enterpriseid").toString());
			rs = csmt.executeQuery();
		} catch (Exception e) {
			m.put("err_alert", e);
			// A failed query leaves rs null, so the loop below is skipped and the page gets an
			// empty list alongside 'err_alert'.
			rs = null;
		}
		HashMap ms = new HashMap();
		Vector stv = new Vector();
		try {
			while (rs != null && rs.next()) {
				ms = new HashMap();
				ms.put("value", rs.getString("threshold_name"));
				triggerRowColor(ms);
				stv.add(ms);
			}
		} catch (SQLException e) {
			m.put("err_alert", e);
		} finally {
				// The statement and result set are released on every path; the connection is
				// returned only after the list is built.
				SQLHelper.closeStatement(csmt);
				SQLHelper.closeResultSet(rs);
		}
		
		HashMap[] store = new HashMap[stv.size()];
		stv.copyInto(store);
		m.put("loop", store);
		returnConnection(connection);
		return m;
	}

	HashMap validateFormData() {
		return getSessionData();
	}

	String getTemplateName() {
		return "alert_task_wizard_1_template.htm";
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

}
