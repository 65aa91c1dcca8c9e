/*
 * Sends one diagnostic notification email. It reads the enterprise's mail host, name and mail user
 * for upEntId, then the name, address, locale, time zone and enterprise id of user mailTo. It
 * fills a token map with those values and labels from the notification_email bundle, renders
 * templateName and sends the result through SendMultipartMessage. It returns true when no
 * exception occurred and either the send succeeded or the template gave no content. On failure it
 * logs the addressees along with the user's enterprise id.
 */
package com.fendatix.systemi.mail;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundString;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.Vector;

public class WorkbenchEmail {
    private static final String EMAIL_TYPE = "text/html";
    private static final String CLASS_ID = "WorkbenchEmail";

    public static boolean sendEmail(Server systemi, String addressees, int mailTo, Date time, String templateName,
				    String subject, String password, int mailId, int upEntId, long queueId, EmailTask emailTask) {
	// Query to run
	StringBuffer strSqlQueryPart1;

	// Statement and result variable
	Statement stm = null;
	ResultSet rsRs = null;
	String mail_host = null;
	String to_addr = null;
	String uFname = null;
	String uLname = null;
	String entName = null;
	String entmail_user_name = null;
	Connection db = null;
	// Keeps the caught exception so the failure log after the finally block can include it.
	Exception exc = null;
	String locale = "en_US";
	TimeZone tz = null;
	// Stays -1 when the user row is missing; it is passed only to the failure log.
	int enterpriseId = -1;

	boolean errorFlag = false;

	try {
	    db = systemi.getConnection();

	    // Create statement and resultset
	    stm = db.createStatement();

	    // Retrieve the smtp host name and enterprise details
	    // for the given enterprise id.

	    strSqlQueryPart1 = new StringBuffer();
	    strSqlQueryPart1.append
		("SELECT   ENTERPRISE_NAME , MAIL_HOST_NAME,   MAIL_USER_NAME "+
		 " FROM SI_ENT "+
		 "WHERE  ENTERPRISE_ID = ").append(upEntId);
	    // Executing the query
	    rsRs = stm.executeQuery (strSqlQueryPart1.toString());

	    // With no enterprise row, host, name and mail user stay null.
	    if(rsRs.next()){
		mail_host = rsRs.getString ("MAIL_HOST_NAME");
		entName = rsRs.getString("ENTERPRISE_NAME");
		entmail_user_name = rsRs.getString("MAIL_USER_NAME");
	    }
	    SQLHelper.closeResultSet(rsRs);
	    rsRs = null;

	    // Executing the query to get first name, last name, email address,
	    // locale, timezone and enterprise id of the user.
	    strSqlQueryPart1 = new StringBuffer();
	    strSqlQueryPart1.append
		("SELECT  U.FIRST_NAME,  U.LAST_NAME,  U.EMAIL_ADDRESS, U.LOCALE, T.CODE , U.ENTERPRISE_ID "+
		 "FROM  SI_USERS U,  SI_TIMEZONES_V T "+
		 "WHERE USER_ID=").append(mailTo)
		.append(" AND U.TIMEZONE = T.TIMEZONE_ID");

	    // Executing the query
	    rsRs = stm.executeQuery (strSqlQueryPart1.toString());

	    // With no user row, the names and address stay null, the locale stays en_US and tz falls
	    // back to the default below.
	    if(rsRs.next()){
		uFname = rsRs.getString (1);
		uLname = rsRs.getString (2);
		to_addr = rsRs.getString (3);
		locale = rsRs.getString(4);
		tz = TimeZone.getTimeZone(rsRs.getString(5));
		enterpriseId = rsRs.getInt(6);
	    }
	    // Formats time for MESSAGE2 in the pattern yyyy-MM-dd HH:mm:ss Z, using the user's locale
	    // and time zone.
	    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", AroundString.localeFromString(locale));
	    if(tz==null) {
		tz = TimeZone.getDefault();
	    }
	    df.setTimeZone(tz);

	    ResourceBundle r = Controller.getResourceBundle
		("notification_email", AroundString.localeFromString(locale));

	    HashMap details = new HashMap();
	    details.put("workbench", details);
	    details.put("password", null);
	    details.put("DIAGNOSTIC", r.getString("label.diagnostic_email"));
	    details.put("ENTNAME", entName);
	    details.put("ENTID", String.valueOf(upEntId));
	    details.put("USERNAME", uFname+" "+uLname);
	    details.put("MESSAGE", password);
	    details.put("MESSAGE2", df.format(time));
	    details.put("label.wb_ent_name", r.getString("label.wb_ent_name"));
	    details.put("label.wb_ent_id", r.getString("label.wb_ent_id"));
	    details.put("label.wb_app_name", r.getString("label.wb_app_name"));
	    details.put("label.wb_app_id", r.getString("label.wb_app_id"));
	    details.put("label.wb_msg_sent_by", r.getString("label.wb_msg_sent_by"));
	    details.put("label.wb_summery", r.getString("label.wb_summery"));
	    details.put("label.diagnostic", r.getString("label.diagnostic"));
	    details.put("label.message", r.getString("label.message"));
	    details.put("label.wb_time", r.getString("label.wb_time"));

	    MailUtilities.addLogoImages(r, details);

	    String htContent = MailUtilities.getEmailContent(templateName, locale, details,
							    tz);

	    SendMultipartMessage msgObj = null;

	    // Null content skips the send and leaves errorFlag false, so the call still returns true.
	    if(htContent != null){

		// Make class instance of SendMultipartMessage class.
		msgObj = new SendMultipartMessage(MailUtilities.getSession(),
						  mail_host,
						  // Passed the template
						  htContent,
						  new Vector(),
						  SendMultipartMessage.MULTIPART_RELATED,
						  mailId,
						  Controller.getProperties().getProperty
						  ("CHARACTER_SET", "UTF-8"),
						  CLASS_ID,
						  queueId);
		// Set the subject for the email
		msgObj.setSubject(subject);
		// Set from address
		msgObj.setFrom(emailTask.getEmailFrom(entName, to_addr));
		// Set to address
		msgObj.setTo(entmail_user_name);
		// Set CC address
		msgObj.setCC("");
		// Set BCC address
		msgObj.setBcc("");

		msgObj.generateEmail(EMAIL_TYPE);

		// A false result from sendMessage counts as failure just as an exception does.
		errorFlag = !msgObj.sendMessage();
	    }

	} catch ( Exception ex ) { // Exception while sending email
	    errorFlag=true;
	    exc = ex;
	    Logger.error(CLASS_ID, "Error while sending an email ", null);
	} finally {
	    SQLHelper.closeResultSet(rsRs);
	    SQLHelper.closeStatement(stm);
	    // db is null when getConnection failed; that and close errors are swallowed.
	    try{ db.close(); }catch(Exception ex) { }
	}

        // The failure is logged once here, after resources are closed, with the enterprise id and
        // mailTo user.
        if(errorFlag) {
	    Logger.error("WorkbenchEmail",
			 "Email not send to "+addressees, exc, 8, enterpriseId, mailTo, 0);
        }
	return !errorFlag;
    }
}
