/*
 * Sends the notice that an event assignment has been forwarded to a user. One static call runs its
 * queries on one statement in a fixed order: the enterprise's mail settings, then the recipient's
 * name, address, locale and timezone. It then reads the forwarding history row for this assignment
 * and recipient, and finally the forwarding user and, when different, the original owner. Each of
 * those last addresses is appended to a comma-separated recipient list. The forwarding template is
 * then rendered with the names and assignment text and sent as HTML, and any failure is logged and
 * reported by a false return.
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

public class AssignmentForwardingEmail {

    /**
     * userId carries the numeric id as text; a non-number makes parseLong throw, which ends in a
     * false return. subject is used as given, and maxAttempts and emailId go to the message
     * sender.
     */
    protected static boolean sendMail(Server server, String userId, long assignmentId , Date quietTime,
            String subject, int maxAttempts, int enterpriseId, long emailId , EmailTask emailTask ){
        boolean isFailed = false;
        Statement statement = null ;
        ResultSet rs = null ;
        String mailHost = null ;
        String enterpriseName = null;
        String fromAddress = null;
        String firstName = null;
        String lastName = null;
        String originalFirstName = null ;
        String originalLastName = null ;
        String forwardingFromFirstName = null ;
        String forwardingFromLastName = null ;
        String email = null ;
        // en_US stays only when no user row is found; a found row replaces it with the stored
        // locale.
        String locale = "en_US" ;
        Connection connection = null;
        TimeZone timeZone = null;
        long originalUserId = -1;
        long forwardedFromUserId = -1;
        Exception exception = null;
        boolean originalAssignmentUser = false;
        try{
            Logger.debug(CLASS_ID,"user id :"+userId+",  assignment id :" +assignmentId, null);
            connection = server.getConnection();
            statement = connection.createStatement();
            rs = statement.executeQuery("SELECT   ENTERPRISE_NAME , MAIL_HOST_NAME,   MAIL_USER_NAME" +
                    "  FROM SI_ENT WHERE  ENTERPRISE_ID = " +enterpriseId);
            if(rs.next()){
                mailHost = rs.getString("MAIL_HOST_NAME");
                enterpriseName = rs.getString("ENTERPRISE_NAME");
                fromAddress = rs.getString("MAIL_USER_NAME");
            }
            // Each query reuses the one statement, so the previous result set is closed first, as
            // a JDBC statement keeps only one open result set.
            SQLHelper.closeResultSet(rs);
            rs = null;
            rs = statement.executeQuery("SELECT  U.FIRST_NAME, " +
                    " U.LAST_NAME,  U.EMAIL_ADDRESS, U.LOCALE, T.CODE , U.ENTERPRISE_ID FROM  " +
                    "SI_USERS U,  SI_TIMEZONES_V T WHERE USER_ID=" + Long.parseLong(userId) + " AND U.TIMEZONE = T.TIMEZONE_ID");
            if(rs.next()){
                firstName = rs.getString(1);
                lastName = rs.getString(2);
                email = rs.getString(3);
                locale = rs.getString(4);
                timeZone = TimeZone.getTimeZone(rs.getString(5));
            }
            SQLHelper.closeResultSet(rs);
            rs = null;
            rs = statement.executeQuery("SELECT FORWARD_FROM_USER, " +
                    " ORIGINAL_USER_ID " +
                    " FROM SI_FORWARDING_EVENT_HISTORY " +
                    " WHERE ASSIGNMENT_ID = " + assignmentId + " AND FORWARD_TO_USER = " + Long.parseLong(userId));
            // Only the first history row is used. With no row both ids stay -1; being equal, they
            // lead to the else branch below, where the forwarder is treated as the original owner.
            if ( rs.next() ) {
                forwardedFromUserId = rs.getLong(1);
                originalUserId = rs.getLong(2);
            }


            SQLHelper.closeResultSet(rs);
            rs = null;
            rs = statement.executeQuery("SELECT  U.FIRST_NAME, " +
                    " U.LAST_NAME,  U.EMAIL_ADDRESS " +
                    " FROM  SI_USERS U,  SI_TIMEZONES_V T " +
                    " WHERE USER_ID=" + forwardedFromUserId + " AND U.TIMEZONE = T.TIMEZONE_ID");
            if(rs.next()){
                forwardingFromFirstName = rs.getString(1);
                forwardingFromLastName = rs.getString(2);
                // The recipient list grows by one address per person found, so recipient,
                // forwarder and a distinct original owner give three addresses joined by two
                // commas.
                email = email + "," + rs.getString(3);
            }
            SQLHelper.closeResultSet(rs);

            // The original owner is fetched separately only when someone else forwarded the
            // assignment. Otherwise the forwarder's names are reused and the flag marks that no
            // extra section applies.
            if ( forwardedFromUserId != originalUserId) {
                rs = null;
                rs = statement.executeQuery("SELECT  U.FIRST_NAME, " +
                        " U.LAST_NAME,  U.EMAIL_ADDRESS " +
                        " FROM  SI_USERS U,  SI_TIMEZONES_V T " +
                        " WHERE USER_ID=" + originalUserId + " AND U.TIMEZONE = T.TIMEZONE_ID");
                if(rs.next()){
                    originalFirstName = rs.getString(1);
                    originalLastName = rs.getString(2);
                    email = email + "," + rs.getString(3);
                }
                SQLHelper.closeResultSet(rs);
            }
            else {
                originalFirstName = forwardingFromFirstName;
                originalLastName = forwardingFromLastName;
                originalAssignmentUser = true;
            }


            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z",
                    AroundString.localeFromString(locale));

        	if(timeZone == null)
        	    timeZone = TimeZone.getDefault();
            dateformat.setTimeZone(timeZone);
            ResourceBundle rb = Controller.getResourceBundle("forwarding_email",
                    AroundString.localeFromString(locale));
            String originalUser = originalFirstName + " " + originalLastName;
            String forwardingFromUser = forwardingFromFirstName + " " + forwardingFromLastName;
            String forwardUser = firstName + " " + lastName;
            String assignmentText = getAssignmentText(connection,assignmentId);
            HashMap map = new HashMap();
            map.put("originalUser",originalUser);
            map.put("forwardedFromUser",forwardingFromUser);
            map.put("forwardedUser",forwardUser);
            map.put("assignmentText",assignmentText);
            // The template gets a nested map holding originalUser only when the forwarder is not
            // the original owner, and null otherwise.
            if ( !originalAssignmentUser) {
                HashMap inner = new HashMap();
                inner.put("originalUser",originalUser);
                map.put("notForwardedFromOriUser",inner);
            }
            else
                map.put("notForwardedFromOriUser",null);
            map.put("label.subject",rb.getString("label.subject"));
            map.put("label.ecp_alert_msg",rb.getString("label.ecp_alert_msg"));
            MailUtilities.addLogoImages(rb,map);
            String body = MailUtilities.getEmailContent(ASSIGNMENT_FORWARDING_EMAIL_TEMPLATE,locale,map,timeZone);
            Logger.debug(CLASS_ID,"body of forwarding email "+body,null);
            // When the body is null, nothing is sent and the method reports failure.
            if(body != null)
            {
            	// maxAttempts fills the sender argument slot that the account-disabled notice
            	// fills with a priority; the charset comes from CHARACTER_SET, with UTF-8 as
            	// default.
            	SendMultipartMessage sendMessage = new SendMultipartMessage(MailUtilities.getSession(),mailHost,
                        body,new Vector(),SendMultipartMessage.MULTIPART_RELATED,maxAttempts,Controller.getProperties().getProperty("CHARACTER_SET","UTF-8"),
            	        CLASS_ID, emailId);
                sendMessage.setSubject(subject);
                sendMessage.setFrom(emailTask.getEmailFrom(enterpriseName, fromAddress));
            	// To receives the whole comma-separated list, so forwarder and original owner get
            	// the notice too; CC and Bcc stay empty.
            	sendMessage.setTo(email);
            	sendMessage.setCC("");
            	sendMessage.setBcc("");
                sendMessage.generateEmail(EMAIL_TYPE);
                Logger.debug(CLASS_ID,"Sending email to "+sendMessage,null);
				isFailed = !sendMessage.sendMessage();
            }
            else
                isFailed = true;

        }catch(Exception e){
            isFailed = true;
            exception = e;
            Logger.error(CLASS_ID,"Error while sending an email ",null);
        }finally{
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(statement);
            try{
                // If getConnection failed, connection is null and the resulting exception is
                // swallowed here like any close failure.
                connection.close();
            }catch(Exception e1){}
        }
        if(isFailed){
            // Logged under the user id text and enterprise id, with -1 in the user field.
            Logger.error(CLASS_ID,"Email not send to "+userId,exception, 8,
                    enterpriseId, -1, 0);
        }
        return !isFailed;
    }

    /**
     * Fetches the assignment's stored text with one helper query, passing 1 and an empty string as
     * its last arguments.
     */
    private static String getAssignmentText(Connection conn, long id) {
        return SQLHelper.executeQuery(conn, "select assignment_text from si_event_assignments where assignment_id = "
                +id, 1, "" );
    }


    private static final String CLASS_ID = "AssignmentForwardingEmail";

    private static final String EMAIL_TYPE = "text/html";
    public static final String ASSIGNMENT_FORWARDING_EMAIL_TEMPLATE = "assignment_forwarding_notification_email.htmp";
    public static final String ASSIGNMENT_FORWARDING_EMAIL = "ASSIGNMENT_FORWARDING_EMAIL";


}
