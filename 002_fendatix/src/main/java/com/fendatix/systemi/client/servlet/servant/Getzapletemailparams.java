/*
 * Shows a form for sending zaplet emails and, when the form is submitted, queues one email for
 * each recipient entry. producePageData fills the form from request parameters, the session's user
 * login, fixed priority numbers and resource labels. validateFormData reads the same parameters
 * and uses ztype to choose the dashboard handler or the report handler. Both handlers queue on one
 * connection, which is committed once at the end. If a SQLException occurs, the connection is
 * rolled back and the form data is rebuilt with an error alert.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.mail.ZapletDashBoardEmail;
import com.fendatix.systemi.mail.ZapletReportEMail;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.HashMap;

/**
 * The formprocessor to check for the paramters passed in the email that is being sent out for zaplet emails.
 *
 */
public class Getzapletemailparams extends BaseFormProcessor {

	private static final String CLASS_ID = "Getzapletemailparams";

	/**
	 * Constructor
	 */
	public Getzapletemailparams() {
		setUseWrapper(false);
	}

	/**
	 * Returns data for the form processor.
	 */
	HashMap producePageData() {
		String username = (String)this.getSession().getAttribute("userlogin");
		HashMap pageData = new HashMap();

		String zapletTypeDispName = getStringParameterValue("zObjName");
		pageData.put("subject", getStringParameterValue("subject"));
		pageData.put("qs", getStringParameterValue("qs"));
		pageData.put("ztype", getStringParameterValue("ztype"));
		pageData.put("zObjName", zapletTypeDispName);
		pageData.put("zObjTitle", getStringParameterValue("zObjTitle"));
		pageData.put("zObjectId", getStringParameterValue("zObjectId"));
		pageData.put("userName", username);
		// A lower number means a higher priority: high is 1, normal is 2 and low is 3.
		pageData.put("lowPriorityValue", new Integer(3));
		pageData.put("normalPriorityValue", new Integer(2));
		pageData.put("highPriorityValue", new Integer(1));
		addLabelNames(pageData);

		String message = getResource().getString("label_message");
		// The label_message resource is a pattern whose {0} is filled with the zaplet display name
		// from zObjName.
		pageData.put("message", MessageFormat.format(message, new Object[] { zapletTypeDispName }));
		return pageData;
	}

	/**
	 * Queues the zaplet emails for the given recipients.
	 * @return HashMap
	 */
	HashMap validateFormData() {
		
		String subject = getStringParameterValue("subject");
		String queryStr = getStringParameterValue("qs");
		String from = getStringParameterValue("from");
		String toUsers = getStringParameterValue("to");
		String zapletType = getStringParameterValue("zObjName");
		// The default of 2 matches normalPriorityValue, so a missing priority is queued as normal.
		int priority = getIntParameterValue("priority", 2, 0);
		int enterpriseId = ((Integer) getSession().getAttribute("enterpriseid")).intValue();
		String ztype = getStringParameterValue("ztype");
		
		Connection con = null;
		HashMap pageData = null;

		try {
			con = getDefaultConnection(CLASS_ID, false);

			// A ztype other than these two values queues nothing, but the connection is still
			// committed and null is returned.
			if (ztype.equals("ZAPLET_DASHBOARD_EMAIL")) {
				handleDashboardEmails(con, priority, enterpriseId, from, toUsers, subject, queryStr, zapletType);
			} else if (ztype.equals("ZAPLET_REPORT_EMAIL")) {
				handleReportEmails(con, priority, enterpriseId, from, toUsers, subject, queryStr, zapletType);
			}
			
			// The commit happens once, after the chosen handler has queued every recipient on the
			// shared connection.
			con.commit();
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL Exception when trying to add the message to the queue", e);
			try {
				if (con != null)
					con.rollback();
			} catch (SQLException e1) {
			}
			// The form comes back with the error instead of the queued page.
			pageData = producePageData();
			pageData.put("error_alert", MessageFormat.format(getResource().getString("error_queue"), new Object[] { e.getMessage() }));
		} finally {
			returnConnection(con);
		}

		// The result is null when queuing succeeds; otherwise it is the rebuilt form data with
		// error_alert set.
		return pageData;
	}

	/**
	 * Returns the name of the template for the page.
	 */
	String getTemplateName() {
		return "getZapletEmailParams.vm";
	}

	String getSubmitPage() {
		return "Zapletemailqueued";
	}

	String getCancelPage() {
		return null;
	}
	
	/**
	 * toUsers holds comma-separated userId:dashboardId pairs. For "u1:5,u2", u1 is queued with
	 * dashboard 5, and u2 has no id, so it becomes -1 and is skipped.
	 */
	private void handleDashboardEmails(Connection con, int priority, int enterpriseId, String from, String toUsers, String subject, String queryStr, String zapletType) {
		String[] userUsageArr = toUsers.split(",");
		for (int j = 0; j < userUsageArr.length; j++) {
			String[] userUsage = userUsageArr[j].split(":");
			
			String userId = userUsage[0];
			int dashboardId = userUsage.length > 1 && userUsage[1] != null ? new Integer(userUsage[1]).intValue() : -1;
			
			if (userId != null && userId.length() > 0 && dashboardId != -1) {
				// The first dashboardid parameter is replaced. "a=1&dashboardid=9&b=2" becomes
				// "a=1&dashboardid=5&b=2", and a trailing "a=1&dashboardid=9" becomes
				// "a=1&dashboardid=5&". A query string without dashboardid is left unchanged.
				String regex1 = "(dashboardid=[^&]*&)|(dashboardid=.*)";
				String replacement = new StringBuffer().append("dashboardid=").append(dashboardId).append("&").toString();
				String queryStrIn = queryStr.replaceFirst(regex1, replacement);
				ZapletDashBoardEmail email = new ZapletDashBoardEmail(priority, enterpriseId, from, subject, userId, queryStrIn);
				email.setZapletEMailTypeDisplayName(zapletType);
				email.addZapletDashboardEMailToQueue(con);
			}
		}
	}

	/**
	 * Works like the dashboard handler, but the per-recipient id replaces the first REPORT_ID
	 * parameter, and the match is case-sensitive.
	 */
	private void handleReportEmails(Connection con, int priority, int enterpriseId, String from, String toUsers, String subject, String queryStr, String zapletType) {
		String[] userUsageArr = toUsers.split(",");
		for (int j = 0; j < userUsageArr.length; j++) {
			String[] userUsage = userUsageArr[j].split(":");
			
			String userId = userUsage[0];
			int reportId = userUsage.length > 1 && userUsage[1] != null ? new Integer(userUsage[1]).intValue() : -1;
			
			if (userId != null && userId.length() > 0 && reportId != -1) {
				String regex1 = "(REPORT_ID=[^&]*&)|(REPORT_ID=.*)";
				String replacement = new StringBuffer().append("REPORT_ID=").append(reportId).append("&").toString();
				String queryStrIn = queryStr.replaceFirst(regex1, replacement);
				ZapletReportEMail email = new ZapletReportEMail(priority, enterpriseId, from, subject, userId, queryStrIn);
				email.setZapletEMailTypeDisplayName(zapletType);
				email.addZapletReportEMailToQueue(con);
			}
		}
	}
}
