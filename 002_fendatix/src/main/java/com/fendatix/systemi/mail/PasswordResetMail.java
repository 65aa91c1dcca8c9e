/*
 * Sends one HTML email telling a user that their password, signature or both were reset. A single
 * query loads the user's address, locale and time zone together with the enterprise's mail host
 * and name. MailUtilities.getFullName then resolves the display name, and the reset type is
 * localized from the "notification_email" bundle. Labels filled from that bundle and from
 * addLogoImages go to MailUtilities.getEmailContent, and the rendered HTML is sent through
 * SendMultipartMessage on the shared session. Each failure is counted and logged once at the end,
 * and the boolean result is true only when nothing failed.
 */
package com.fendatix.systemi.mail;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundString;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.Vector;

public class PasswordResetMail {

	private static final String EMAIL_TYPE = "text/html"; // $NON-NLS-1$
	private final static String CLASS_ID = "PasswordResetMail";

	/**
	 * userId binds the query and is parsed for the final log, while userIdInt drives the name
	 * lookup. "Password", "Signature" and "Password And Signature" are replaced by localized
	 * words; any other resetType is used in the text as given.
	 */
	public static boolean sendSignatureResetMail(Server server, String userId, int userIdInt, Date grantAllTime, String templateName, String resetType, long requestIdForLog, EmailTask emailTask  ) {
		int failures = 0;
		Statement statement = null;
		ResultSet rs = null;
		String MailHostName = null;
		String MailUserName = null;
		String userEmailId = null;
		String queryString = null;
		String localeString = null;
		TimeZone timeZone = null;
		int entId = -1;
		int locale_id = -1;
		
		String entName = null;
		Exception ex = null;
		Connection con = null;
		try {
			con = server.getConnection();
			// The inner joins mean a user whose locale or time zone has no matching row returns no
			// row at all.
			queryString =
				"SELECT " +
				" E.ENTERPRISE_ID, E.MAIL_HOST_NAME, " +
				" E.MAIL_USER_NAME,  " +
				" U.FIRST_NAME, U.LAST_NAME, U.USER_NAME, " +
				" U.EMAIL_ADDRESS, U.LOCALE , T.CODE, L.LOCALE_ID, E.ENTERPRISE_NAME " +
				" FROM SI_ENT E, SI_USERS U , SI_TIMEZONES_V T, SI_LOCALES L " +
				" WHERE U.USER_ID=?" +
				" AND U.ENTERPRISE_ID=E.ENTERPRISE_ID AND " +
				" L.LOCALE_STRING=U.LOCALE AND U.TIMEZONE = T.TIMEZONE_ID";
			//query for getting administration details first so as can get the
			//user timezone also.
			PreparedStatement preparedStatement = con.prepareStatement(queryString);
			statement = preparedStatement;
			preparedStatement.setString(1, userId);
			rs = preparedStatement.executeQuery();
			// Only the first row is read. With no row, entId and locale_id stay -1 and the address
			// and locale stay null, yet the method still goes on to render and send.
			if (rs.next()) {
				entId = rs.getInt(1);
				MailHostName = rs.getString(2);
				MailUserName = rs.getString(3);
				userEmailId = rs.getString(7);

				localeString = rs.getString(8);
				// Column 9 is the time zone view's CODE. TimeZone.getTimeZone maps an unknown ID
				// to GMT.
				timeZone = TimeZone.getTimeZone(rs.getString(9));
				//Getting the locale id as it is used in getting the user full name.
				locale_id = rs.getInt(10);
				entName = rs.getString(11);
			}
			//Getting the user Name.
			String userName = MailUtilities.getFullName(con, userIdInt , locale_id);

			// The "Z" pattern appends the numeric offset, such as +0530, so the reset time shows
			// the user's zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", AroundString.localeFromString(localeString) );	// $NON-NLS-1$
			// Reached only when no row was found, in which case the server's default zone is used.
			if(timeZone == null){
				timeZone = TimeZone.getDefault();
			}
		
			sdf.setTimeZone(timeZone);
		 
			ResourceBundle emailArgsRB= Controller.getResourceBundle("notification_email",
                                    AroundString.localeFromString(localeString));
	
			if( resetType.equals("Password") ){ //$NON-NLS-1$
				resetType=emailArgsRB.getString("label.password"); //$NON-NLS-1$
			} else if( resetType.equals("Signature") ){ //$NON-NLS-1$
				resetType=emailArgsRB.getString("label.signature");  //$NON-NLS-1$
			} else if( resetType.trim().equals("Password And Signature")){
				resetType=emailArgsRB.getString("label.password")+" "+emailArgsRB.getString("label.and")
										+" "+emailArgsRB.getString("label.signature"); //$NON-NLS-1$			
			}
	
			//creates a labels map so as to send labels to the template.
			HashMap labelsMap = new HashMap();
			labelsMap.put("password",labelsMap); //$NON-NLS-1$
			labelsMap.put("workbench",null); //$NON-NLS-1$
			// The subject pattern is used for DIAGNOSTIC and again as the real subject below, so
			// both show the same text. Each pattern's {0} receives the localized reset type.
			labelsMap.put("DIAGNOSTIC",MessageFormat.format(emailArgsRB.getString("label.passwd_email_subject"), 
				new Object[]{resetType} )  ); //$NON-NLS-1$
			labelsMap.put("IMPACT",MessageFormat.format(emailArgsRB.getString("label.passwd_email_msg_impact"), 
				new Object[]{resetType} )  ); //$NON-NLS-1$ 
			// MESSAGE1 takes the arguments as {0}=reset type, {1}=user name, while
			// SUGGESTED_ACTION below takes them in reverse order.
			labelsMap.put("MESSAGE1",MessageFormat.format(emailArgsRB.getString("label.passwd_email_msg"), 
				new Object[]{resetType, userName} ) ); //$NON-NLS-1$ 
			labelsMap.put("MESSAGE2",emailArgsRB.getString("label.at") + " " +sdf.format(grantAllTime) ); //$NON-NLS-1$
			labelsMap.put("SUGGESTED_ACTION",MessageFormat.format(emailArgsRB.getString("label.passwd_email_msg_suggestion"), 
				new Object[]{userName, resetType}  ) ); //$NON-NLS-1$
			labelsMap.put("label.action", emailArgsRB.getString("label.action") ); //$NON-NLS-1$
			labelsMap.put("label.title", emailArgsRB.getString("label.title") ); //$NON-NLS-1$
			labelsMap.put("label.diagnostic_email", emailArgsRB.getString("label.diagnostic_email") ); //$NON-NLS-1$
			labelsMap.put("label.diagnostic", emailArgsRB.getString("label.diagnostic") ); //$NON-NLS-1$
			labelsMap.put("label.message", emailArgsRB.getString("label.message") ); //$NON-NLS-1$
			labelsMap.put("label.impact", emailArgsRB.getString("label.impact") ); //$NON-NLS-1$
			MailUtilities.addLogoImages(emailArgsRB, labelsMap);

			String emailMsg = MailUtilities.getEmailContent(templateName, localeString, labelsMap, timeZone);

			// CHARACTER_SET defaults to UTF-8 when the property is absent.
			String characterSet = Controller.getProperties().getProperty("CHARACTER_SET", "UTF-8"); 
			if(emailMsg != null) {
				// The empty Vector means no attachments are sent; the body is the rendered HTML
				// only.
				SendMultipartMessage newMailMessage =
					new SendMultipartMessage(
						MailUtilities.getSession(),
						MailHostName,
						emailMsg,
						new Vector(),
						SendMultipartMessage.MULTIPART_RELATED,
						SendMultipartMessage.PRTY_NORMAL,
						characterSet,
						CLASS_ID,
						requestIdForLog);

				newMailMessage.setType(EMAIL_TYPE);
				newMailMessage.setSubject(MessageFormat.format(
					emailArgsRB.getString("label.passwd_email_subject"), 
					new Object[]{resetType}));
				// The sender address is built by the EmailTask from the enterprise name and its
				// mail user name.
				newMailMessage.setFrom(emailTask.getEmailFrom(entName, MailUserName));
				newMailMessage.setTo(userEmailId);
				newMailMessage.setCC("");
				newMailMessage.setBcc("");

				// The message must be generated before sendMessage; a false result from sending
				// counts as a failure.
				newMailMessage.generateEmail();
				if (!newMailMessage.sendMessage()) {
					failures++;
				}
			} else {
				failures++;

			}
		} catch (Exception e) {
			// Any exception counts as one failure and is kept so the summary log below can include
			// it.
			ex = e;
			failures++;
			Logger.error(CLASS_ID, "Error while sending an email ",null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(statement);
			try {
				// Errors while closing the connection are ignored.
				con.close();
			} catch (Exception e1) {
			}
		}

		if (failures != 0) {
			// Logs with code 8, the enterprise id and the user id parsed as an integer, or -1 when
			// it does not parse.
			Logger.error(
				CLASS_ID,
				"Email not send to " + userEmailId,
				ex,
				8,
				entId,
				AroundString.parseIntWithDefault(userId, -1),
				0);
		}

		return failures == 0;

	}

}
