/*
 * Builds and sends an HTML email telling an enterprise that a user's account was disabled after
 * failed logins. sendMail picks the handler from the notification string. sendAccountDisabledEmail
 * first reads the enterprise mail settings and the user's profile in one query, then reads the
 * user's failed-login audit timestamps. It fills a parameter map from the user's locale bundle and
 * those values, renders the template through MailUtilities and sends it with SendMultipartMessage,
 * taking the subject from getSubject. The database connection is opened and closed within each
 * send, and errors are logged and reported as false.
 */
package com.fendatix.systemi.mail;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.SignonHelper;
import com.fendatix.systemi.util.AroundString;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Sends security alert emails. This will be invoked using an instance of
 * EmailTask class.
 */
public class SecurityAlertEmail {
	/**
	 * Used as the logger tag, as the resource bundle name passed to Controller.getResourceBundle,
	 * and as the sender id given to SendMultipartMessage.
	 */
	private static final String CLASS_ID = "SecurityAlertEmail";

	/**
	 * Template used when the caller passes a null template.
	 */
	public static final String ACCOUNT_DISABLED_EMAIL_TEMPLATE = 
				"user_disabled_email.htmp";
	/**
	 * Key under which each failure map stores its 1-based position in the list.
	 */
	private static final String INDEX = "index";
	/**
	 * Key under which each failure map stores the audit row's Timestamp.
	 */
	private static final String TIMESTAMP = "timestamp";
	/**
	 * The only notification type sendMail acts on.
	 */
	public static final String ACCOUNT_DISABLED_EMAIL = "ACCOUNT_DISABLED_EMAIL";
	
	/**
	 * Sends the email matching the given notification type.
	 * 
	 * @return true if successful. Else false
	 */
	protected static boolean sendMail(Server pServer, String pUserId,
			String pTemplate, String pEmailNotification, int pConnectionId,
			Timestamp pFailureTs, long pTaskInstID, EmailTask pEmailTask) {

		// equals is called on pEmailNotification, so it must not be null; any other type returns
		// false without sending anything.
		if (pEmailNotification.equals(ACCOUNT_DISABLED_EMAIL))
			return sendAccountDisabledEmail(pServer, pUserId, pTemplate,
							pConnectionId, pFailureTs, pTaskInstID, pEmailTask);
		return false;
	}

	/**
	 * Get the SQL query to be executed. Setup the parameters. Construct the
	 * email and send email
	 * 
	 * @return true if mail is successfully sent. Else false.
	 */
	private static boolean sendAccountDisabledEmail(Server pServer,
					String pUserId, String pTemplate , int pConnectionId, 
					Timestamp pFailureTs, long pTaskInstID, EmailTask pEmailTask) {

		Logger.debug(CLASS_ID, "Started sending a security alert email", null);
		String nameOfMethod = "sendAccountDisabledEmail";
		final String smtpHost;
		final String dbUserLocale;
		PreparedStatement stmt = null;
		ResultSet queryResultSet = null;
		Connection conn = null;
		final String SQL;
		final String mailUserName;
		final ArrayList failureAttempts;
		final int allowedFailedLoginAttempts;
		final String failedPwdRepeatIntUnit;
		TimeZone timeZone = null;
		final String alertEmailAddress;
		final String userFullName;
		final String dbUserEmailAddress;
		final String username;
		final int failedPwdRepeatInt;
		final String enterpriseName;

		try {
			conn = pServer.getConnection();
			// pConnectionId selects the enterprise row. The joins need the user's timezone and
			// locale rows to exist; without them no row is returned and the else branch returns
			// false.
			SQL = "select E.MAIL_HOST_NAME,"
					+ "    E.MAIL_USER_NAME,"
					+ "    E.ALLOWED_FAILED_LOGIN_ATTEMPTS,"
					+ "    E.FAILED_PWD_REPEAT_INT,"
					+ "    E.FAILED_PWD_REPEAT_INT_UNIT,"
					+ "    E.SECURITY_ALERT_EMAIL_ID,"
					+ "    U.FIRST_NAME,"
					+ "    U.LAST_NAME,"
					+ "    U.EMAIL_ADDRESS,"
					+ "    U.USER_NAME,"
					+ "    U.LOCALE,"
					+ "    T.CODE,"
					+ "    L.LOCALE_ID,"
					+ "    E.ENTERPRISE_NAME"
					+ "  from SI_ENT E, SI_USERS U, SI_LOCALES L , SI_TIMEZONES T"
					+ "  where E.ENTERPRISE_ID = "
					+ pConnectionId
					+ " and"
					+ "        U.TIMEZONE = T.TIMEZONE_ID and"
					+ "        U.LOCALE = L.LOCALE_STRING and"
					+ "        U.USER_ID = ?";

			stmt = conn.prepareStatement(SQL);
			stmt.setString(1, pUserId);
			queryResultSet = stmt.executeQuery();
			// Only the first matching row is read.
			if (queryResultSet.next()) {
				smtpHost = queryResultSet.getString(1);
				mailUserName = queryResultSet.getString(2);
				allowedFailedLoginAttempts = queryResultSet.getInt(3);
				failedPwdRepeatInt = queryResultSet.getInt(4);
				failedPwdRepeatIntUnit = queryResultSet.getString(5);
				alertEmailAddress = queryResultSet.getString(6);
				// String concatenation turns a null first or last name into the text "null".
				userFullName = queryResultSet.getString(7) + " "
						+ queryResultSet.getString(8);
				dbUserEmailAddress = queryResultSet.getString(9);
				username = queryResultSet.getString(10);
				dbUserLocale = queryResultSet.getString(11);
				timeZone = TimeZone.getTimeZone(queryResultSet.getString(12));
				int userLocaleID = queryResultSet.getInt(13);
				enterpriseName = queryResultSet.getString(14);

				Logger.debug(CLASS_ID, "Collected Global Variables"
						+ ". Collecting the list of failure attempts", null);
				if (timeZone == null) {
					timeZone = TimeZone.getDefault();
				}

				// Converts the repeat interval and its unit into a day count used in the Oracle
				// date arithmetic below; null means the unit was not recognised.
				String durationInDaysAsString = SignonHelper
						.getDurationInDaysAsString(failedPwdRepeatInt,
								failedPwdRepeatIntUnit);
				if (durationInDaysAsString == null) {
					Logger
							.error(
									CLASS_ID,
									nameOfMethod
											+ ": Unknown unit for password failed duration passed",
									null);
					return false;
				}

				// Get failure attempts, dropping the fractional seconds of the failure time
				String pFailureTsAsString = pFailureTs.toString();
				// Timestamp.toString ends in fractional seconds such as ".0". Cutting from the
				// last '.' leaves a string that matches the TO_DATE mask YYYY-MM-DD HH24:MI:SS.
				if (pFailureTsAsString.lastIndexOf('.') > 1) {
					pFailureTsAsString = pFailureTsAsString.substring(0,
							pFailureTsAsString.lastIndexOf('.'));
				}
				
				failureAttempts = new ArrayList();
				// Selects record-type 3 rows for the user at or after the password's last update.
				// They must also be later than the newest record-type 1 row; if none exists, nvl
				// uses the failure time minus the window instead. Both placeholders bind the same
				// user id.
				StringBuffer query = new StringBuffer()
						.append("select a.timestamp")
						.append(" from si_user_login_audit a, si_users u")
						.append(" where a.user_id = ?")
						.append(" and a.user_id = u.user_id")
						.append(" and a.timestamp >= u.password_last_update_date")
						.append(" and a.timestamp > (")
						.append("     select nvl(max(timestamp), TO_DATE('")
						.append(pFailureTsAsString).append("', '")
						.append("YYYY-MM-DD HH24:MI:SS")
						.append("') - ").append(durationInDaysAsString)
						.append(")")
						.append("     from si_user_login_audit b")
						.append("     where b.user_id = ?")
						.append("     and b.record_type = ")
						.append(1)
						.append(" )")
						.append(" and a.record_type = ")
						.append(3);
				// With a positive interval the rows must also fall inside the window. For example,
				// a day string of "1" keeps only rows at or after the failure time minus one day.
				if (failedPwdRepeatInt > 0) {
					query.append(" and a.timestamp >= TO_DATE('")
						 .append(pFailureTsAsString).append("', '")
						 .append("YYYY-MM-DD HH24:MI:SS").append("') - ")
						 .append(durationInDaysAsString);
				}
				query.append(" order by a.timestamp asc");
				
				// The first result set and statement are closed before the variables are reused,
				// because the finally block closes only the last ones assigned.
				SQLHelper.closeResultSet(queryResultSet);
				SQLHelper.closeStatement(stmt);
				stmt = conn.prepareStatement(query.toString());
				stmt.setString(1, pUserId);
				stmt.setString(2, pUserId);
				queryResultSet = stmt.executeQuery();
				// idx numbers the attempts from 1 in ascending time order and also counts them;
				// zero rows aborts the send.
				int idx = 0;
				while (queryResultSet.next()) {
					Timestamp timestamp = queryResultSet.getTimestamp(1);
					HashMap singleFailureData = new HashMap();
					singleFailureData.put(INDEX, new Integer(++idx));
					singleFailureData.put(TIMESTAMP, timestamp);
					failureAttempts.add(singleFailureData);
				}
				if (idx == 0) {
					Logger.error(
							CLASS_ID,
							nameOfMethod
									+ ": No user login audit records returned",
							null);
					return false;
				}
				
			} else {
				Logger
						.error(CLASS_ID,
								"Error while sending an email, No DB rows found matching the user or enterprise",
								null);
				return false;
			}

			/*
			 * SQL query executed Global Variable assigned
			 */
			HashMap params = new HashMap();
			String subject;

			final ResourceBundle rb = Controller.getResourceBundle(
							CLASS_ID, AroundString.localeFromString(dbUserLocale));  

			MailUtilities.loadAllResourceBundleLabelsToHashMap(params, rb);
			
			params.put("username", username);

			params.put("userFullName", userFullName);
			params.put("failures.allowed", new Integer(allowedFailedLoginAttempts));
			params.put("failure.attempts", failureAttempts);

			// A positive interval supplies a number and a localised unit, and body_part_3 gets a
			// leading space. Otherwise the interval values become empty, body_part_3 takes the
			// body_period text, and body_period is emptied.
			if (failedPwdRepeatInt > 0) {
				params.put("failures.allowed.interval", new Integer(failedPwdRepeatInt));
				params.put("failures.allowed.interval.unit", 
								MailUtilities.getUnitString(failedPwdRepeatIntUnit, dbUserLocale));
				params.put("label.body_part_3", " " + (String) 
								params.get("label.body_part_3"));
			} else {
				params.put("failures.allowed.interval", "");
				params.put("failures.allowed.interval.unit", "");
				params.put("label.body_part_3", 
								params.get("label.body_period"));
				params.put("label.body_period", "");
			}
			/*
			 * choosing the right template
			 */
			params.put(".COPYRIGHT", EmailTask.COPYRIGHT_INFO);
			// The message charset comes from the CHARACTER_SET property and defaults to UTF-8.
			String pCharset = Controller.getProperties().getProperty(
							"CHARACTER_SET",
							"UTF-8");
			String messageBody = MailUtilities.getEmailContent(
					(pTemplate == null ? ACCOUNT_DISABLED_EMAIL_TEMPLATE
							: pTemplate), dbUserLocale, params, timeZone);
			// A null body means rendering failed; MailUtilities is expected to have logged the
			// cause.
			if (messageBody == null) {
				Logger.error(CLASS_ID, nameOfMethod +
						": Error while generating the mail content. Check log",
						null);
				return false;
			}

			SendMultipartMessage sendMultipartMessage = null;
			sendMultipartMessage = new SendMultipartMessage(
							MailUtilities.getSession(), smtpHost,
							  messageBody, new Vector(), 
							SendMultipartMessage.MULTIPART_RELATED, SendMultipartMessage.PRTY_NORMAL,
							  pCharset, CLASS_ID, pTaskInstID);

			sendMultipartMessage.setType("text/html");
			subject = getSubject(rb, username);
		
			sendMultipartMessage.setSubject(subject);

			sendMultipartMessage.setFrom(
							pEmailTask.getEmailFrom(enterpriseName,
										        mailUserName));
			
			// The enterprise alert address receives the mail when it is set, otherwise the user
			// does; the user's own address is set as CC in both cases.
			sendMultipartMessage.setTo((alertEmailAddress != null) ? 
					alertEmailAddress : dbUserEmailAddress); 
			sendMultipartMessage.setCC(dbUserEmailAddress);
			sendMultipartMessage.setBcc("");
			sendMultipartMessage.generateEmail();

			// Send the message
			boolean sent = sendMultipartMessage.sendMessage();
			Logger.debug(CLASS_ID, "Security Alert email successfully sent",
					null);
			// The result of sendMessage is returned as is, and the debug line before it is logged
			// whether or not the send succeeded.
			return sent;
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Error while sending an email ", e);
			return false;
		} finally {
			// Closes whichever result set and statement are current, plus the connection; errors
			// while closing the connection are swallowed.
			SQLHelper.closeResultSet(queryResultSet);
			SQLHelper.closeStatement(stmt);
			try {
				if (conn != null)
					conn.close();
			} catch (Exception e) {
				// ignore
			}
		}
	}

	/**
	 * Construct the mail subject
	 * 
	 * @return The mail subject
	 */
	private static String getSubject(ResourceBundle rb, String pTargetUserName) {
		// The subject is part_1, a space, the username, then part_2 with no space before it. A
		// missing label makes ResourceBundle.getString throw, and the caller's catch turns that
		// into false.
		StringBuffer sb = new StringBuffer(rb.getString("label.subject_part_1"));
		sb.append(" ").append(pTargetUserName).append(rb.getString("label.subject_part_2"));
		return sb.toString();
	}
}
