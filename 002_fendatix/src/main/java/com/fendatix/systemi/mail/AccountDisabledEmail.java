/*
 * Sends the notice that a user's account has been disabled. One static call does the whole job: a
 * single joined query looks up the user, their enterprise, timezone and locale. It then formats
 * the disable time for the user's locale and zone, fills a placeholder map from the
 * notification_email resource bundle, renders the given template and sends it as an HTML multipart
 * message. The message goes to the user, with the enterprise mail user in copy. Any failure,
 * including a template that renders to null, is logged with the enterprise and user and returned
 * as false rather than thrown.
 */
package com.fendatix.systemi.mail;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundString;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.Vector;

public class AccountDisabledEmail {

    public AccountDisabledEmail() {
    }

    /**
     * state_of_user carries the numeric user id as text; a non-number makes parseInt throw inside
     * the try, so the call returns false. id is handed to the message sender, and task picks the
     * From address.
     */
    protected static boolean sendAccountDisabled(Server server, String state_of_user, String email_template, long id,
                                                 EmailTask task) {
        boolean isFailed = false;
        Statement statement = null;
        ResultSet rs = null;
        String mailHost = null;
        String fromAddress = null;
        String Address_From = null;
        Object Address_To = null;
        String toAddress = null;
        String locale = null;
        String userTime = null;
        TimeZone timezone = null;
        int enterpriseId = -1;
        int localeId = -1;
        String enterpriseName = null;
        Connection conn = null;
        Exception exception = null;
        java.sql.Timestamp disableTime = null;
        try {
            conn = server.getConnection();
            statement = conn.createStatement();
            // the user id is parsed so that only a number goes into the query
            String SQL = (new StringBuffer()).append("SELECT  E.ENTERPRISE_ID, E.MAIL_HOST_NAME,  E.MAIL_USER_NAME,  ").append(
                                                                                                                                 " U.FIRST_NAME, U.LAST_NAME, U.USER_NAME,  ").append(" U.EMAIL_ADDRESS, U.LOCALE, U.END_DATE,").append(
                                                                                                                                                                                                                                        " T.CODE, L.LOCALE_ID, E.ENTERPRISE_NAME").append(" FROM SI_ENT E,  SI_USERS U , SI_TIMEZONES T, SI_LOCALES L").append(
                                                                                                                                                                                                                                                                                                                                                " WHERE U.USER_ID=").append(Integer.parseInt(state_of_user)).append(" AND U.ENTERPRISE_ID=E.ENTERPRISE_ID ").append(
                                                                                                                                                                                                                                                                                                                                                                                                                                                 " AND U.TIMEZONE = T.TIMEZONE_ID").append(" AND U.LOCALE = L.LOCALE_STRING").toString();
            rs = statement.executeQuery(SQL);
            // Only the first row is read. With no match, every field keeps its initial null or -1,
            // and the null disableTime cannot be formatted, so the call ends in the catch and
            // returns false.
            if (rs.next()) {
                enterpriseId = rs.getInt(1);
                mailHost = rs.getString(2);
                fromAddress = rs.getString(3);
                Address_From = fromAddress;
                toAddress = rs.getString(7);
                locale = rs.getString(8);
                disableTime = rs.getTimestamp(9);
                userTime = rs.getString(10);
                timezone = TimeZone.getTimeZone(userTime);
                localeId = rs.getInt(11);
                enterpriseName = rs.getString(12);
            }
            String user_name = MailUtilities.getFullName(conn, Integer.parseInt(state_of_user), localeId);
            SimpleDateFormat date_dateformat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", AroundString.localeFromString(
                                                                                                                           locale));
            // timezone is still null only when no row was found, because TimeZone.getTimeZone
            // falls back to GMT for an unknown code instead of returning null.
            if (timezone == null)
                timezone = TimeZone.getDefault();
            date_dateformat1.setTimeZone(timezone);
            ResourceBundle rb = Controller.getResourceBundle("notification_email", AroundString.localeFromString(
                                                                                                                 locale));
            // Keys are the template's placeholders. MESSAGE2 joins the localized "at" label, a
            // space and the disable time. The time uses the pattern year-month-day, 24-hour clock
            // and a numeric offset such as +0100, in the user's zone.
            HashMap map = new HashMap();
            map.put("password", map);
            map.put("workbench", null);
            // MessageFormat fills the diagnostic pattern's argument with the user's full name
            // looked up just above.
            map.put("DIAGNOSTIC", MessageFormat.format(rb.getString("label.disable_diagnostic"), user_name));
            map.put("IMPACT", rb.getString("label.impact_msg"));
            map.put("MESSAGE1", rb.getString("label.email_msg"));
            map.put("MESSAGE2", (new StringBuffer()).append(rb.getString("label.at")).append(" ").append(date_dateformat1.format(
                                                                                                                               disableTime)).toString());
            map.put("SUGGESTED_ACTION", rb.getString("label.email_msg_suggestion"));
            map.put("label.action", rb.getString("label.action"));
            map.put("label.title", rb.getString("label.title"));
            map.put("label.diagnostic_email", rb.getString("label.diagnostic_email"));
            map.put("label.diagnostic", rb.getString("label.diagnostic"));
            map.put("label.message", rb.getString("label.message"));
            map.put("label.impact", rb.getString("label.impact"));
            MailUtilities.addLogoImages(rb, map);
            String body = MailUtilities.getEmailContent(email_template, locale, map, timezone);
            // The charset comes from the CHARACTER_SET property, or UTF-8 when it is not set.
            String encoding = Controller.getProperties().getProperty("CHARACTER_SET", "UTF-8");
            Logger.debug("AccountDisabledEmail", (new StringBuffer()).append("encoding ...").append(encoding).toString(),
                         null);
            if (body == null) {
                isFailed = true;
            } else {
                // An empty Vector means no attachments; the message goes out as multipart/related
                // with normal priority.
                SendMultipartMessage sendMessage = new SendMultipartMessage(MailUtilities.getSession(), mailHost, body,
                    new Vector(), SendMultipartMessage.MULTIPART_RELATED, SendMultipartMessage.PRTY_NORMAL, encoding, "AccountDisabledEmail", id);
                sendMessage.setType("text/html");
                sendMessage.setSubject(rb.getString("label.email_subject"));
                // From is chosen by the task from the enterprise name and mail user; To is the
                // user, CC the enterprise mail user address, Bcc empty.
                sendMessage.setFrom(task.getEmailFrom(enterpriseName, Address_From));
                sendMessage.setTo(toAddress);
                sendMessage.setCC(fromAddress);
                sendMessage.setBcc("");
                sendMessage.generateEmail();
                isFailed = !sendMessage.sendMessage();
            }
        } catch (Exception e) {
            isFailed = true;
            exception = e;
            Logger.error("AccountDisabledEmail", "Error while sending an email ", null);
        } finally {
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(statement);
            // Close failures are swallowed so they cannot change the result already decided.
            try {
                if (conn != null)
                    conn.close();
            } catch (Exception e1) {
            }
        }
        // The user id is parsed again with -1 as fallback, so the failure is still logged when the
        // id was not numeric.
        if (isFailed) {
            Logger.error("AccountDisabledEmail", (new StringBuffer()).append("Email not send to ").append(toAddress).toString(),
                         exception, 8, enterpriseId, AroundString.parseIntWithDefault(state_of_user, -1), 0);
        }
        return !isFailed;
    }

    private static final String CLASS_ID = "AccountDisabledEmail";
}
