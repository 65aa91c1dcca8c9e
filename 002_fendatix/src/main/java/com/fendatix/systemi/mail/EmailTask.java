/*
 * Queues outgoing e-mails as rows of SI_EMAIL_QUEUE, then loads, dispatches and closes them out.
 * Each static put method fills an EmailTask, usually one whose MESSAGE_ID comes from the
 * SI_EMAIL_QUEUE_S sequence, and inserts it with STATUS_FLAG 'W'; large payloads are then written
 * into the MESSAGE_LONG BLOB. A sending server calls fetch, which loads waiting rows by priority
 * and age and marks them 'P'. buildAndSend picks a sender from actionId and hands it the task.
 * updateAttempt then stores 'S', 'W' or 'F' along with the pipe-separated list of addresses
 * already mailed.
 */
package com.fendatix.systemi.mail;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.servant.Dashboardemailpopup;
import com.fendatix.systemi.server.action.Action;
import com.fendatix.systemi.server.action.GenericMailAction;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundString;

import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class represents a task to send an e-mail.
 */
public class EmailTask {

    /**
     * Negative action ids name the built-in mail kinds that buildAndSend handles in its switch.
     * Positive ids are resolved through Action.createAction instead, and 0 sends nothing. The
     * value is stored in the ACTION_ID column, so renumbering a constant makes rows queued under
     * the old value fall into the switch default and return false.
     */
    public static final int ACCOUNT_DISABLED             = -10;
    public static final int PASSWORD_RESET               = -20;
    /**
     * SEND_REPORT is set by putReportEmail and putReportEmailDataInDB and routes the task to
     * ReportEmail.sendEmail.
     */
    public static final int SEND_REPORT                  = -30;
    /**
     * SEND_CHART is set by putChartEmail; its image bytes travel through MESSAGE_LONG to
     * Dashboardemailpopup.sendChartEmail.
     */
    public static final int SEND_CHART                   = -40;
    public static final int WB_EMAIL                     = -50;
    /**
     * For this kind the MESSAGE column holds an integer as text. buildAndSend parses it back with
     * new Integer, so a non-numeric MESSAGE throws NumberFormatException out of buildAndSend.
     */
    public static final int SECURITY_ALERT_EMAIL         = -60;
    // forwarding notification email
    public static final int FOWARDING_NOTIFICATION_EMAIL = -70;
    //Email for Standard Reassignment notification
    public static final int STANDARD_REASSIGN_NOTIF_EMAIL= -100;

    //types defined for generic Email
    public static final int GENERIC_EMAIL                = -1000;

    /**
     * Each format value is a distinct power of two: 8, 1, 2 and 4.
     */
    public static final int FMT_ZAPLET = 8;   /* as a zaplet at perspective */
    public static final int FMT_ATTACHMENT = 1;
    public static final int FMT_INBODY     = 2;
    public static final int FMT_ASURL      = 4;

    public static final String COPYRIGHT   = ".COPYRIGHT";
    public static String COPYRIGHT_INFO = GenericMailAction.
                                          getCopyright();

    /**
     * Ordering key: fetch sorts on PRIORITY ascending, so a lower number is fetched sooner.
     * putPasswordResetEmail uses 2, while the string-built inserts use 0.
     */
    protected int priority;
    /**
     * In-memory creation time. The Connection constructor takes it from the JVM clock; tasks
     * loaded by fetch take the CREATION_DATE the database set with SYSDATE.
     */
    protected java.sql.Timestamp createdOn;
    /**
     * MESSAGE_ID of the queue row. The Connection constructor draws it from SI_EMAIL_QUEUE_S and
     * the no-argument constructor leaves it 0. updateAttempt, updateMsgLongColumn and
     * updateSentRecipients all locate the row by this value.
     */
    protected long id;
    /**
     * Mirrors STATUS_FLAG. Rows are inserted as 'W' and fetch moves them to 'P'. updateAttempt
     * sets 'S' on success, or 'W' or 'F' after a failure depending on the attempt count.
     */
    protected char status;
    /**
     * FAILED_ATTEMPTS as loaded. updateAttempt increments it on each failure before comparing it
     * with server.getMaxFailedAttempts.
     */
    protected int attemptsDone;
    /**
     * The insert helpers that use this field write it as both CREATED_BY and LAST_UPDATED_BY.
     * Several senders receive it as an argument from buildAndSend.
     */
    protected int originator;
    protected String[] recipients;
    /**
     * Raw RECIPIENTS text exactly as queued; buildAndSend hands it unparsed to each sender. For
     * rows from putNotificationEmail and putSecurityAlertEmail this column holds the entId
     * argument rather than addresses.
     */
    protected String recipientsUnparsed;
    /**
     * Grows through appendToSentRecipients, is checked by emailSentAlready and is persisted to the
     * SENT_RECIPIENTS CLOB by updateSentRecipients. It loads as "" when the column is empty or
     * unreadable.
     */
    protected String sentRecipients; //addresses the mail was already sent to, separated by '|'
    /**
     * ENTERPRISE column. Together with id it identifies the row for the BLOB and CLOB updates, so
     * both must match the values that were inserted.
     */
    protected int entId;
    protected String messageBody;
    /**
     * Content of the MESSAGE_LONG BLOB: the chart image for SEND_CHART, or a generic message
     * longer than 4000 characters. insertInQueue writes it only when it is non-empty. The
     * ResultSet constructor fills it only when the BLOB is longer than zero; otherwise it stays
     * null.
     */
    protected byte[] messageLong;
    protected String subject;
    protected String encoding;
    protected int format;
    /**
     * Stored in USE_ATTACHMENT as "A" when true and as SQL NULL when false. On load, only exactly
     * "A" counts as true.
     */
    protected boolean asAtachment;
    /**
     * Ids linking the mail to its source objects. putChartEmail stores -1 for all of them, and
     * putReportEmailDataInDB stores -1 as processId when the dashboard id is blank.
     */
    protected long reportId;
    protected long infoletId;
    protected long instanceId;
    protected long processId;
    /**
     * Only the ResultSet constructor sets this field, from ASSIGNMENT_ID. buildAndSend passes it
     * to the forwarding and reassignment senders.
     */
    protected long assignmentId;
    /**
     * TEMPLATE column, usually a file or page name. putNotificationEmail stores the user id here
     * and putSecurityAlertEmail the user name.
     */
    protected String template;
    /**
     * buildAndSend uses this to choose the sender; see the constants above.
     */
    protected int actionId;
    /**
     * PARAMETERS_ID. For positive action ids it is the first id argument to
     * GenericMailAction.performActionLater.
     */
    protected int parametersId;
    /**
     * COMMENTS column. putReportEmailDataInDB stores the report mode there, so a report task
     * loaded by fetch carries its mode in this field and passes it to ReportEmail.sendEmail.
     */
    protected String comment;
    protected String xml;
    /**
     * Persisted as "y" or "n". Loading compares with "Y" ignoring case, so "y" reads back as true.
     */
    protected boolean ackRequested;
    protected boolean ackReceived;
    /**
     * fetch sets this on each loaded task. buildAndSend, updateAttempt, emailSentAlready and
     * getEmailFrom all dereference it, so a task built by a put method needs it assigned before
     * any of those calls.
     */
    protected Server server; // instance of server that retrieved this one
    
    /**
     * USER_PARAMETERS column, replaced by "" on load when NULL.
     */
    protected String paramsForReq; //report request parameters
    /**
     * SORT_COL_SEQ, where -1 means no sort column. A blank sortSeq is stored as -1 and reads back
     * with sortColSeqStr ""; "3" reads back as 3 and "3".
     */
    protected int sortColSeq;
    protected String sortColSeqStr; // sortColSeq as a string, empty when -1
    /**
     * SORT_DIR, replaced by "" on load when NULL.
     */
    protected String sortDir;
    /**
     * putReportEmailDataInDB writes this to COMMENTS, and the ResultSet constructor does not read
     * it back into this field; on load the value arrives in comment.
     */
    protected String reportMode; 
    /**
     * REPORT_SEARCH_CONDITION, passed as is to ReportEmail.sendEmail.
     */
    protected String searchCondition;  
    
    /**
     * Source tag used by every log call in this class.
     */
    private static final String CLASS_ID = "EmailTask";

    /**
         * This is an extra API being added to the class to support sending notification email via the email queue
         * @param con - The database connection
         * @param entId - The enterprise id
         * @param userId - The user id of the user to whom the mail will be sent
         * @param actionId - The (-ve) action id that has to be performed.
         */
        public static EmailTask putNotificationEmail(java.sql.Connection con, 
                                                     int entId, 
                                                     String userId, 
                                                     int actionId) {
            Logger.debug(CLASS_ID, "Notification e-mail in queue for " + 
                                   entId + " action " + actionId, null);

            // The constructor draws the MESSAGE_ID. Only id and createdOn are set on the returned
            // task; the other values go straight into the SQL text.
            EmailTask e = new EmailTask(con);
            Statement st = null;
            try {
                st = con.createStatement();

                // Column values: PRIORITY 0, STATUS_FLAG 'W' and FAILED_ATTEMPTS 0. CREATED_BY,
                // ENTERPRISE and LAST_UPDATED_BY get -1, and RECIPIENTS gets entId as quoted text.
                // ACTION_ID gets actionId, and TEMPLATE gets userId passed through
                // SQLHelper.stringQuote.
                int i = st.executeUpdate("INSERT INTO SI_EMAIL_QUEUE (" + 
                                         "PRIORITY, " + "CREATION_DATE, " + 
                                         "MESSAGE_ID," + 
                                         "STATUS_FLAG, " + 
                                         "FAILED_ATTEMPTS, " + 
                                         "CREATED_BY, " + "RECIPIENTS, " + 
                                         "ENTERPRISE, " + "ACTION_ID, " + 
                                         "LAST_UPDATED_BY," + "TEMPLATE, " + 
                                         "LAST_UPDATE_DATE" + 
                                         ") VALUES (" + "0, " + "SYSDATE, " + 
                                         e.id + "," + 
                                         "'W', " + "0, " + "-1," + "'" + 
                                         entId + "'," + "-1, " + actionId + 
                                         "," + "-1," + "'" + 
                                         SQLHelper.stringQuote(userId) + "'," + 
                                         "SYSDATE" + ")");
                // Commits at once so fetch on another connection can see the row. This also
                // commits any uncommitted work the caller left on con; i, the inserted row count,
                // is only logged.
                con.commit();
                Logger.debug(CLASS_ID, 
                             "Added " + i + " records.", null);
            } catch (SQLException se) {
                // A failed insert is logged without a rollback and the task is still returned, so
                // the return value does not show whether the row exists.
                Logger.error(CLASS_ID, 
                             "Error at put e-mail send record", se);
            } finally {
                // SQLHelper.closeStatement runs on every path, including the failure path.
                SQLHelper.closeStatement(st);
            }

            return e;
        }


    /**
     * Puts an action e-mail into the e-mail queue.
     * Returns null if the record could not be inserted.
     */
    public static EmailTask putActionEmail(java.sql.Connection con, 
                                           int enterpriseId, //from
                                           String fileName, 
                                           String subject, 
                                           String messageBody, 
                                           String recipients, //where to
                                           int enterId /*enterprise where sys sit*/, 
                                           int actionId, long reportId, 
                                           int executeAtServerPerspectiveId, 
                                           long infoletId, long infoletInstId, 
                                           long dashboardId, String xml) {
        // The arguments are copied onto the task so the returned object mirrors the row. A null
        // fileName leaves template null.
        EmailTask emailTask = new EmailTask(con);
        emailTask.originator = enterpriseId;
        emailTask.recipientsUnparsed= recipients;
        emailTask.infoletId = infoletId;
        emailTask.reportId = reportId;
        emailTask.actionId = actionId;
        emailTask.instanceId = infoletInstId;
        emailTask.processId = dashboardId;
        emailTask.xml=xml;
        if (fileName!=null)
        	emailTask.template = fileName;
        emailTask.subject = subject;
        emailTask.messageBody = messageBody;
        emailTask.entId=enterId;
        emailTask.parametersId=executeAtServerPerspectiveId;

        Statement st = null;
        try {
            st = con.createStatement();
            // CREATED_BY and LAST_UPDATED_BY both get the originating enterpriseId, while
            // ENTERPRISE gets enterId. PRIORITY is fixed at 0 and STATUS_FLAG at 'W'. Text values
            // pass through SQLHelper.stringQuote and go inside quotes; numeric values are appended
            // as they are.
            int i = st.executeUpdate("INSERT INTO SI_EMAIL_QUEUE (" + 
                                     "PRIORITY, " + "CREATION_DATE, " + 
                                     "MESSAGE_ID," + 
                                     "STATUS_FLAG, " + 
                                     "FAILED_ATTEMPTS, " + 
                                     "CREATED_BY, " + "RECIPIENTS, " + 
                                     "ENTERPRISE, " + "ACTION_ID, " + 
                                     "LAST_UPDATED_BY," + "TEMPLATE, " + 
                                     "LAST_UPDATE_DATE, " + 
                                     "INFOLET_ID, " + 
                                     "REPORT_ID," + 
                                     "INFOLET_INSTANCE_ID, " + 
                                     "PROCESS_ID," + 
                                     "XML," + 
                                     "SUBJECT," + 
                                     "MESSAGE," + 
                                     "PARAMETERS_ID" + 
                                     ") VALUES (" + "0, " + 
                                     "SYSDATE, " + emailTask.id + 
                                     "," + "'W', " + 
                                     "0, " + 
                                     emailTask.originator + 
                                     "," + "'" + 
                                     SQLHelper.stringQuote(emailTask.recipientsUnparsed) + 
                                     "'," + emailTask.entId + ", " + 
                                     emailTask.actionId + "," + 
                                     emailTask.originator + "," + "'" + 
                                     SQLHelper.stringQuote(emailTask.template) + 
                                     "' ," + "SYSDATE," + 
                                     emailTask.infoletId + "," + 
                                     emailTask.reportId + "," + 
                                     emailTask.instanceId + "," + 
                                     emailTask.processId + ",'" + 
                                     SQLHelper.stringQuote(emailTask.xml) + "','" + 
                                     SQLHelper.stringQuote(emailTask.subject) + "','" + 
                                     SQLHelper.stringQuote(emailTask.messageBody) + "'," + 
                                     emailTask.parametersId + ")");
            // The commit also covers any uncommitted work already on the caller's connection.
            con.commit();
            Logger.debug(CLASS_ID, "Added " + i + " records.", null);
        } catch (SQLException se) {
            Logger.error(CLASS_ID, 
                         "Error at put e-mail action send record", se);
            // Unlike putNotificationEmail, a failure rolls back and returns null; an error from
            // the rollback itself is ignored.
            try {
                con.rollback();
            } catch (Exception ex) { }
            return null;
        } finally {
            SQLHelper.closeStatement(st);
        }

        // The returned task keeps its default status and priority fields, even though the row
        // holds 'W' and 0.
        return emailTask;
    }

    /* Method to put the report email data also into database
     *
     */
    public static EmailTask putReportEmail(java.sql.Connection con, 
                                           int enterpriseId, //from
                                           String fileName, 
                                           String subject, 
                                           String messageBody, 
                                           String recipients, //where to
                                           int enterId /*enterprise where sys sit*/, 
                                           int executeAtServerPerspectiveId, 
                                           long infoletId, 
                                           long infoletInstId, 
                                           long dashboardId, String xml, 
                                           int reportId) {
        // Builds a SEND_REPORT task and leaves the insert, the commit or rollback and the BLOB
        // handling to insertInQueue; null means the insert failed.
        EmailTask emailTask = new EmailTask(con);
        emailTask.originator = enterpriseId;
        emailTask.recipientsUnparsed= recipients;
        emailTask.infoletId = infoletId;
        // The int reportId widens to the long field.
        emailTask.reportId = reportId;
        emailTask.actionId = SEND_REPORT;
        emailTask.instanceId = infoletInstId;
        emailTask.processId = dashboardId;
        emailTask.xml=xml;
        if (fileName!=null)
            emailTask.template = fileName;
        emailTask.subject = subject;
        emailTask.messageBody = messageBody;
        emailTask.entId=enterId;
        emailTask.parametersId=executeAtServerPerspectiveId;

        // insertInQueue commits on success and rolls back on failure. Either way this also affects
        // uncommitted work already on con.
        if (!emailTask.insertInQueue(con))
           return null;

        return emailTask;


    }
    
    /**
     * This method is used to insert the data for the email report task
     * into the mail queue. 
     * This method takes the parameters and stores them into the database   
     * 
     */  
    public static boolean putReportEmailDataInDB(String mailTo, String xml, 
                                                 String title, String body, 
                                                 String fileName, 
                                                 String contentType, 
                                                 int fmt, 
                                                 boolean asAtchmt, 
                                                 String infoletId, 
                                                 String ent_id, 
                                                 String reportMode, 
                                                 String reportId, 
                                                 String instanceId, 
                                                 String uId, 
                                                 String sortSeq, 
                                                 String direc, 
                                                 String dashBoardId, 
                                                 String pageName, 
                                                 java.sql.Connection con, 
                                                 String updtedXML, 
                                                 String searchCondition) {
        // Every numeric String argument is parsed before the try block. So a null or non-numeric
        // contentType, uId, ent_id, reportId, infoletId or instanceId throws NumberFormatException
        // to the caller instead of returning false, after a sequence value has already been drawn.
        EmailTask emailTask = new EmailTask(con);
        // contentType supplies the queue priority; a row with "1" is fetched ahead of rows with 2.
        emailTask.priority = Integer.parseInt(contentType);
        emailTask.status = 'W';
        emailTask.attemptsDone = 0;
        emailTask.originator = Integer.parseInt(uId);
        emailTask.recipientsUnparsed = mailTo;
        emailTask.xml = xml;
        emailTask.entId = Integer.parseInt(ent_id);
        emailTask.messageBody = body;
        emailTask.subject = title;
        emailTask.format = fmt;
        emailTask.asAtachment = asAtchmt;
        emailTask.reportId = Integer.parseInt(reportId);
        emailTask.infoletId = Integer.parseInt(infoletId);
        emailTask.instanceId = Integer.parseInt(instanceId);
        // A null or empty dashboard id becomes -1; any other value must parse as an int.
        if ((dashBoardId == null) || (dashBoardId.equals("")))
            emailTask.processId = -1;
        else
            emailTask.processId = Integer.parseInt(dashBoardId);
        emailTask.template = pageName;
        emailTask.actionId = SEND_REPORT;
        emailTask.paramsForReq = updtedXML;
        emailTask.searchCondition = searchCondition;
        // A blank sortSeq becomes -1, which the ResultSet constructor later turns into
        // sortColSeqStr "".
        if ((sortSeq == null) || (sortSeq.equals("")))
            emailTask.sortColSeq = -1;
        else
            emailTask.sortColSeq = Integer.parseInt(sortSeq);
        emailTask.sortDir = direc;
        emailTask.reportMode = reportMode;
        java.sql.PreparedStatement ps = null;
        try {
            // 27 placeholders. Positions 1 to 26 follow the listed columns up to LAST_UPDATED_BY,
            // skipping CREATION_DATE, which is SYSDATE. LAST_UPDATE_DATE is SYSDATE and 27 is
            // REPORT_SEARCH_CONDITION. Inserting a column means renumbering every later setter
            // below.
            ps = 
con.prepareStatement("INSERT INTO SI_EMAIL_QUEUE (" +
                                      " PRIORITY, " + 
                                      " CREATION_DATE, " + 
                                      " MESSAGE_ID, " + 
                                      " STATUS_FLAG, " + 
                                      " FAILED_ATTEMPTS, " +
                                      "CREATED_BY, " + 
                                      " RECIPIENTS, " +
                                      " ENTERPRISE, " +
                                      " MESSAGE, " +
                                      "MESSAGE_LONG, " +
                                      " SUBJECT, " + 
                                      " FORMAT, " + 
                                      " USE_ATTACHMENT, " + 
                                      " REPORT_ID, " + 
                                      " INFOLET_ID, " + 
                                      " INFOLET_INSTANCE_ID, " + 
                                      " PROCESS_ID, " + 
                                      " TEMPLATE, " + 
                                      " ACTION_ID, " + 
                                      " USER_PARAMETERS, " + 
                                      " SORT_COL_SEQ, " + 
                                      " SORT_DIR, " + 
                                      " ACK_REQ, " + 
                                      " ACK_FLAG, " + 
                                      " COMMENTS, " + 
                                      " XML, " + 
                                      " LAST_UPDATED_BY, " + 
                                      " LAST_UPDATE_DATE, " + 
                                      "REPORT_SEARCH_CONDITION " + //report mode is saved as comments
                                      ") VALUES (" + 
                                      "?,SYSDATE," +
                                      "?,?,?,?,?," + "?,?,?,?,?," + "?,?,?,?,?," +
                                      "?,?,?,?,?," + "?,?,?,?,?," +
                                      "SYSDATE,?)");
            ps.setInt(1, emailTask.priority);
            ps.setLong(2, emailTask.id);
            ps.setString(3, "" + emailTask.status);
            ps.setInt(4, emailTask.attemptsDone);
            ps.setInt(5, emailTask.originator);
            ps.setString(6, emailTask.recipientsUnparsed);
            ps.setInt(7, emailTask.entId);
            ps.setString(8, emailTask.messageBody);
            // MESSAGE_LONG is inserted as NULL here, so getMsgLongValue would return null for this
            // row and updateMsgLongColumn would write nothing into it.
            ps.setNull(9, Types.BLOB);
            ps.setString(10, emailTask.subject);
            ps.setInt(11, emailTask.format);
            ps.setString(12, (emailTask.asAtachment? "A" : null));
            ps.setLong(13, emailTask.reportId);
            ps.setLong(14, emailTask.infoletId);
            ps.setLong(15, emailTask.instanceId);
            ps.setLong(16, emailTask.processId);
            ps.setString(17, emailTask.template);
            ps.setInt(18, emailTask.actionId);
            ps.setString(19, emailTask.paramsForReq);
            ps.setInt(20, emailTask.sortColSeq);
            ps.setString(21, emailTask.sortDir);
            // ackRequested and ackReceived are never set in this method, so both flags are stored
            // as "n".
            ps.setString(22, (emailTask.ackRequested? "y" : "n"));
            ps.setString(23, (emailTask.ackReceived? "y" : "n"));
            // The report mode lands in COMMENTS. The ResultSet constructor reads it back into
            // comment, which buildAndSend passes to ReportEmail.sendEmail.
            ps.setString(24, emailTask.reportMode);
            ps.setString(25, emailTask.xml);
            ps.setInt(26, emailTask.originator);
            ps.setString(27, emailTask.searchCondition);
            ps.executeUpdate();
            // Commits immediately, which also commits any earlier uncommitted work on the caller's
            // connection.
            con.commit();
            return true;
        } catch (Exception e) {
            try {
                con.rollback();
            } catch (java.sql.SQLException sqle2) {
                Logger.debug(CLASS_ID, 
                             "Exception sqle2 occurred", null);
            }
            Logger.error(CLASS_ID, 
                         "Exception at inserting a record in mail queue.", 
                         e);
            return false;
        } finally {
            // Errors while closing are only logged and do not change the result.
            if (ps != null) {
                try {
                    ps.close();
                } catch (java.sql.SQLException sqle1) {
                    Logger.debug(CLASS_ID, 
                                 "Exception sqle1 occurred", null);
                }
            }
        }
    }

    /**
     * This API creates a new Chart Email task, with the chart image as the long message,
     * and puts it into the e-mail queue.
     * 
     */
    public static EmailTask putChartEmail(java.sql.Connection con, 
                                          int from, String subject, 
                                          String messageBody, 
                                          String recipients, int id, 
                                          int priority, 
                                          byte[] byteImage) {

        // Builds a SEND_CHART task with -1 for the unrelated ids. byteImage goes into messageLong,
        // so insertInQueue writes it into the BLOB in the same transaction as the row; a null or
        // empty image leaves the empty BLOB as inserted.
        EmailTask emailTask = new EmailTask(con);
        emailTask.originator = from;
        emailTask.recipientsUnparsed= recipients;
        emailTask.infoletId = -1;
        emailTask.reportId = -1;
        emailTask.actionId = SEND_CHART;
        emailTask.instanceId = -1;
        emailTask.processId = -1;
        emailTask.subject = subject;
        emailTask.messageBody = messageBody;
        emailTask.messageLong = byteImage;
        emailTask.status = 'W';
        // The id argument is the enterprise id stored in ENTERPRISE.
        emailTask.entId=id;
        emailTask.parametersId = -1;
        emailTask.priority = priority;
        if (!emailTask.insertInQueue(con))
            return null;

        return emailTask;
    }


    /**
     * Queues a WB_EMAIL task with the given template, body and caller-chosen priority. Fields
     * never assigned here, such as reportId and infoletId, are stored as 0. Returns null when
     * insertInQueue fails.
     */
    public static EmailTask putWBEmail(java.sql.Connection con, 
                                       int from, String fName, 
                                       String subject, String body, 
                                       String mailTo, int ent_id, 
                                       int priority) {
        EmailTask emailTask = new EmailTask(con);
        emailTask.originator = from;
        emailTask.recipientsUnparsed= mailTo;
         
            emailTask.actionId = WB_EMAIL;
            emailTask.template = fName;
            emailTask.subject = subject;
            emailTask.messageBody = body;
            emailTask.entId = ent_id;
            emailTask.status = 'W';
            emailTask.priority = priority;
            
        if (!emailTask.insertInQueue(con))
            return null;

        return emailTask;
    }

    /**
     * Queues a PASSWORD_RESET task at fixed priority 2 without a message body. buildAndSend later
     * passes the template, subject, originator and creation date to
     * PasswordResetMail.sendSignatureResetMail. Returns null when insertInQueue fails.
     */
    public static EmailTask putPasswordResetEmail(java.sql.Connection con, 
                                                  int from, String fName, 
                                                  String subject, 
                                                  String mailTo, 
                                                  int ent_id) {
        EmailTask emailTask = new EmailTask(con);
        emailTask.originator = from;
        emailTask.recipientsUnparsed= mailTo;
         
            emailTask.actionId = PASSWORD_RESET;
            emailTask.template = fName;
            emailTask.subject = subject;
            emailTask.entId = ent_id;
            emailTask.status = 'W';
            emailTask.priority = 2;         
        if (!emailTask.insertInQueue(con))
            return null;

        return emailTask;
    }

    /**
         * This is an extra API being added to the class to support sending SecurityAlert email via the email queue
         * @param con - The database connection
         * @param message - The value stored as the message
         * @param entId - The value stored as the recipients
         * @param userName - The value stored as the template
         * @param actionId - The (-ve) action id that has to be performed.
         * @param act - The value stored as the subject
         */
        public static EmailTask putSecurityAlertEmail(Connection con, 
                                                      int message, 
                                                      int entId, 
                                                      String userName, 
                                                      int actionId, 
                                                      String act) {
            
            Logger.debug(CLASS_ID, "Request for adding Security Alert "
                                   + "Email to queue received ",null);
            
            // As in putNotificationEmail, only id and createdOn are set on the returned task.
            EmailTask e = new EmailTask(con);
            Statement st = null;
            try {
                st = con.createStatement();
                // Column values: RECIPIENTS gets entId as text, TEMPLATE gets userName, SUBJECT
                // gets act, and MESSAGE gets the integer message as quoted text. CREATED_BY,
                // ENTERPRISE and LAST_UPDATED_BY are -1. buildAndSend later parses MESSAGE back
                // into an int for SecurityAlertEmail.sendMail.
                st.executeUpdate("INSERT INTO SI_EMAIL_QUEUE ( " +
                                         "PRIORITY, " +
                                         "CREATION_DATE, " +
                                         "MESSAGE_ID, " +
                                         "STATUS_FLAG, " +
                                         "FAILED_ATTEMPTS, " +
                                         "CREATED_BY, " +
                                         "RECIPIENTS, " +
                                         "ENTERPRISE, " +
                                         "ACTION_ID, " +
                                         "LAST_UPDATED_BY," +
                                         "TEMPLATE, " +
                                         "LAST_UPDATE_DATE, " +
                                         "SUBJECT, " +
                                         "MESSAGE" + ") VALUES (" +
                                         "0, " +
                                         "SYSDATE, " +
                                         e.id + "," +
                                         "'W', " +
                                         "0, " +
                                         "-1," +
                                         "'" + entId + "'," +
                                         "-1, " +
                                         actionId + "," +
                                         "-1," +
                                         "'" + SQLHelper.stringQuote(userName) + "'," +
                                         "SYSDATE," + "'" + SQLHelper.stringQuote(act) + "','" + 
                                         message + "')");
                // Commits, including any uncommitted work already on con.
                con.commit();
                Logger.debug(CLASS_ID, 
                             "Added Security Alert Email to the Queue",null);
            } catch (SQLException se) {
                // Logged without a rollback; the task is returned whether or not the row was
                // written.
                Logger.error(CLASS_ID, 
                             "Error at put e-mail send record", se);
            } finally {
                SQLHelper.closeStatement(st);
            }

            return e;
        }

    /** 
     *  This method is used to send the Generic Email
     * from the outside world, send ommand arrives to 
     * this method,which creates the Email
     * and call the EmailTask put queue method
     * with all the information passed to 
     * that function made as JavaBean
     * @param con Connection
     * @param dataBean GenericEMailDataBean
     */
    public static EmailTask putGenericEmail(Connection con, 
                                            GenericEMailDataBean dataBean) {

        Logger.debug(CLASS_ID, 
                     "putGenericEmail: Request for adding a generic email", 
                     null);

        // Starts with an unnumbered task whose id is 0. A sequence id is drawn only on the
        // long-message path, so for short messages the returned task carries id 0.
        EmailTask emailTask = new EmailTask();
        Statement st = null;
        try {
            st = con.createStatement();

            //Getting and Message String and Check whether it
            //is more than 4000 characters or not
            String message = null;
            boolean isMsgLgFlg = false;
            String query = null;

            // A null or empty message leaves query null, so the method returns null with nothing
            // inserted; the finally block still closes the statement.
            if (((message = dataBean.getMessage()) != null) && 
                (message.length() > 0)) {
                // A 4000-character message uses the plain insert built by
                // GenericEMail.getGenericEmailInsertQuery(dataBean). At 4001 characters it
                // switches to the overload taking the pre-drawn id, so the BLOB can be found again
                // by MESSAGE_ID and enterprise.
                if (message.length() <= 4000) {
                    query = 
                            GenericEMail.getGenericEmailInsertQuery(dataBean);
                } else {
                    isMsgLgFlg = true;

                    emailTask = new EmailTask(con);
                    //long message goes into MESSAGE_LONG after the insert
                    query = 
                            GenericEMail.getGenericEmailInsertQuery(emailTask.id, 
                                                                    dataBean);
                }
            }

            if (query == null)
                return null;
            st.executeUpdate(query);
            // The BLOB write runs in the insert's transaction; if it reports false, an
            // SQLException is thrown so both are rolled back together. message.getBytes uses the
            // platform default charset, and buildAndSend decodes with the same default.
            if (isMsgLgFlg && 
                !emailTask.updateMsgLongColumn(con, null, emailTask.id, 
                                              dataBean.getEntId(), 
                                              message.getBytes()))
                throw new SQLException("Long message could not be written");

            // One commit covers the insert and any BLOB write.
            con.commit();
            Logger.debug(CLASS_ID, 
                         "putGenericEmail: Added Email to the Queue", 
                         null);
        } catch (SQLException se) {
            // On failure the work is rolled back and logged, but the task is still returned rather
            // than null.
            try {
                con.rollback();
            } catch (SQLException sqle) {
            }
            Logger.error(CLASS_ID, 
                         "putGenericEmail: Error at put e-mail send record", 
                         se);
        } finally {
            SQLHelper.closeStatement(st);
        }

        return emailTask;
    }

    /**
     * Batch form of putGenericEmail. One statement batch holds an insert for each bean with a
     * non-empty message; the long messages are then written into their BLOBs, and one commit
     * covers everything.
     */
    public static EmailTask putGenericEmails(Connection con, 
                                             GenericEMailDataBean[] 
                                             dataBean) {

        Logger.debug(CLASS_ID, 
                     "putGenericEmails: Request for adding " + 
                     dataBean.length + " generic email's", null);

        // If no message exceeds 4000 characters, the returned task stays this unnumbered one.
        // Otherwise it is the task created for the last long message, so the return value
        // identifies at most one row of the batch.
        EmailTask emailTask = new EmailTask();
        // A null or empty array returns null without touching the connection.
        if ((dataBean == null) || (dataBean.length <= 0))
            return null;

        Statement st = null;
        try {
            st = con.createStatement();

            //Getting and Message String and Check whether it
            //is more than 4000 characters or not
            String message = null;
            boolean isMsgLgFlg = false;
            String query = null;
            // Maps "messageId/entId" to the long message text. For example, id 5123 in enterprise
            // 7 gives key "5123/7", which is split on "/" after the batch to rebuild both numbers.
            // Ids come from the sequence, so keys do not collide.
            HashMap hm = new HashMap();
            for (int j = 0; j < dataBean.length; j++) {

                if (((message = dataBean[j].getMessage()) != null) && 
                    (message.length() > 0)) {
                    // Same 4000-character threshold as putGenericEmail.
                    if (message.length() <= 4000) {
                        query = 
                                GenericEMail.getGenericEmailInsertQuery(dataBean[j]);
                    } else {
                        isMsgLgFlg = true;

                        emailTask = new EmailTask(con);

                        query = 
                                GenericEMail.getGenericEmailInsertQuery(emailTask.id, 
                                                                        dataBean[j]);
                        //keyed by "messageId/entId"; written to MESSAGE_LONG after the batch
                        hm.put(new String(emailTask.id + "/" + 
                                          dataBean[j].getEntId()), 
                               message);
                    }
                }

                // Beans with a null or empty message add nothing to the batch. Resetting query to
                // null below keeps the previous bean's insert from being added a second time.
                if (query != null)
                    st.addBatch(query);
                query = null;
            }

            // All inserts must run before the BLOB updates, because updateMsgLongColumn locates
            // each row by MESSAGE_ID and ENTERPRISE.
            st.executeBatch();

            // isMsgLgFlg stays true once any bean in the array had a long message.
            if (isMsgLgFlg) {
                Iterator iter = null;
                //Parse the HashMap
                iter = hm.keySet().iterator();

                while (iter.hasNext()) {
                    String key = (String)iter.next();
                    String[] value = key.split("/");
                    // Any BLOB write that reports false throws an SQLException, which rolls back
                    // the whole batch.
                    if (!emailTask.updateMsgLongColumn(con, null, 
                                                  new Long(value[0]).longValue(), 
                                                  (new Integer(value[1])).intValue(), 
                                                  ((String)hm.get(key)).getBytes()))
                        throw new SQLException("Long message could not be written");

                }
            }

            // One commit covers every inserted row and every BLOB write.
            con.commit();
            Logger.debug(CLASS_ID, 
                         "putGenericEmails: Added Emails to the Queue", 
                         null);
        } catch (SQLException se) {
            // Rolls back and logs, but still returns the task.
            try {
                con.rollback();
            } catch (SQLException sqle) {
            }
            Logger.error(CLASS_ID, 
                         "putGenericEmails: Error at put e-mail send record", 
                         se);
        } finally {
            SQLHelper.closeStatement(st);
        }

        return emailTask;
    }

    /**
     * Inserts this task as one row, writes messageLong into the BLOB when present, and commits or
     * rolls back in the finally block depending on ret. The row and the BLOB therefore succeed or
     * fail together. Returns false after any exception; the commit or rollback also covers
     * uncommitted work already on con.
     */
    public boolean insertInQueue(Connection con) {
        boolean ret = true;
        PreparedStatement st = null;
        try {
            // The bind positions 1 to 24 must follow prepareStatement's placeholder order. The
            // SYSDATE and empty_blob() columns take no parameter.
            st = prepareStatement(con);
            // update values to the satement.
            st.setInt(1, priority);
            st.setLong(2, id);
            st.setString(3, "" + status);
            st.setInt(4, attemptsDone);
            st.setInt(5, originator);
            st.setString(6, recipientsUnparsed);
            st.setInt(7, entId);
            st.setString(8, messageBody);
            st.setString(9, subject);
            st.setString(10, encoding);
            st.setString(11, (asAtachment? "A" : null));
            st.setLong(12, reportId);
            st.setLong(13, infoletId);
            st.setLong(14, instanceId);
            st.setLong(15, processId);
            st.setString(16, template);
            st.setInt(17, actionId);
            st.setInt(18, parametersId);
            st.setString(19, (ackRequested? "y" : "n"));
            st.setString(20, (ackReceived? "y" : "n"));
            // MESSAGE_TYPE is always 1 for rows written here.
            st.setInt(21, 1); //message type
            st.setString(22, comment);
            st.setString(23, xml);
            st.setInt(24, format);
            st.executeUpdate();
            // A null or empty messageLong skips the BLOB write and keeps the empty_blob() that
            // prepareStatement inserted.
            if ((messageLong != null) && (messageLong.length > 0))
                ret = updateMsgLongColumn(con, st, id, entId, messageLong);

        } catch (Exception e) {
            Logger.error(CLASS_ID, 
                         "Exception at inserting a record in a mail queue.", 
                         e);
            ret = false;
        } finally {
            try {
                // Commits only when the insert and any BLOB write both succeeded; otherwise rolls
                // back.
                if (ret) {
                    con.commit();
                    Logger.debug(CLASS_ID, "commited....", null);
                } else {
                    con.rollback();
                    Logger.debug(CLASS_ID, "rolled back....", null);
                }
                // The statement is closed after the commit or rollback; errors here are logged,
                // not thrown.
                if (st != null)
                    st.close();
            } catch (java.sql.SQLException sqle) {
                Logger.error(CLASS_ID, 
                             "sql exception: " + sqle, sqle);
            }
        }
        return ret;
    }

    /**
         * This method is used to get the preparedStatement to insert into Email Queue.
         * @param con
         * @return the insert statement
         * @throws SQLException
         */
        protected PreparedStatement prepareStatement(Connection con) throws 
                                                                             SQLException {
            //MESSAGE_LONG gets an empty BLOB here; it is filled by updateMsgLongColumn.
            PreparedStatement st = 
                con.prepareStatement("INSERT INTO SI_EMAIL_QUEUE (" + 
                                             " PRIORITY, " + 
                                             " CREATION_DATE, " + 
                                             " MESSAGE_ID, " + 
                                             " STATUS_FLAG, " + 
                                             " FAILED_ATTEMPTS, CREATED_BY, " + 
                                             " RECIPIENTS, " + 
                                             " ENTERPRISE, " + 
                                             " MESSAGE, " +
                                             "MESSAGE_LONG, " +
                                             " SUBJECT, " + 
                                             " FORMAT, " + 
                                             " USE_ATTACHMENT, " + 
                                             " REPORT_ID, " + 
                                             " INFOLET_ID, " + 
                                             " INFOLET_INSTANCE_ID, " + 
                                             " PROCESS_ID, " + 
                                             " TEMPLATE, " + 
                                             " ACTION_ID, " + 
                                             " PARAMETERS_ID, " + 
                                             " ACK_REQ, " + 
                                             " ACK_FLAG, " + 
                                             " MESSAGE_TYPE, " + 
                                             " COMMENTS, " + 
                                             " XML, " + 
                                             " LAST_UPDATED_BY, " + 
                                             " LAST_UPDATE_DATE" +
                                             ") VALUES (" + "?,SYSDATE, ?,?,?,?,?,?,?,empty_blob()," +
                                             "?,?,?,?,?," + "?,?,?,?,?," + "?,?,?,?,?," + "?," +
                                             "SYSDATE)");

            // Returned unexecuted; the caller binds the 24 parameters and must close the
            // statement.
            return st;
        }


    /**
     * This method is used to update the Message Long Column
     * in the EMailQueue Table. The Column is of type BLOB and
     * the data is a byte [].
     * @param con
     * @param st
     * @param messageId
     * @param entId
     * @param byteArr
     * @return false if the update failed
     * @throws SQLException
     */
    protected boolean updateMsgLongColumn(Connection con, 
                                          PreparedStatement st, 
                                          long messageId, int entId, 
                                          byte[] byteArr) throws 
                                                                              SQLException {
        OutputStream outstream = null;
        PreparedStatement stup = null;
        // ret starts true, so a row with no BLOB locator returns true even though nothing was
        // written. The bytes land only if the row was inserted with empty_blob(), as
        // prepareStatement does.
        boolean ret = true;
        try {

            // Gets the locator of the row matching MESSAGE_ID and ENTERPRISE. It is null when the
            // row is absent, the column is NULL or the query failed.
            Blob b = getMsgLongValue(con, messageId, entId);
            if (b != null) {
                // The locator is written back by an UPDATE keyed the same way, after the data
                // access driver has put the bytes into it.
                stup = 
                    con.prepareStatement("UPDATE SI_EMAIL_QUEUE SET " +
                                         "MESSAGE_LONG = " + "? " + //Blob
                                         "WHERE MESSAGE_ID = ? " + 
                                         "AND ENTERPRISE = ?");

                //write the data into BLOB.
                Controller.getThis().getPrivateConnectionPool().getDataAccessDriver().put(b, byteArr);
                Logger.debug(CLASS_ID, 
                             "Putting BLOB at 1", null);

                // The same Blob object that received the bytes is bound as the new column value.
                stup.setBlob(1, b);
                stup.setLong(2, messageId);
                stup.setInt(3, entId);

                // rowsAffected is only logged; an update that matches 0 rows still returns true.
                int rowsAffected = stup.executeUpdate();
                Logger.debug(CLASS_ID, 
                             "Updated the BLOB value for messageid: " + 
                             messageId + " rowsAffected = " + rowsAffected, null);
            }
        } catch (Exception e) {
            // Any exception is logged and reported as false rather than thrown. putGenericEmail
            // and putGenericEmails turn false into a rollback, and insertInQueue rolls back on it.
            Logger.error(CLASS_ID, 
                         "exception: " + e, e);
            ret = false;
        } finally {
            try {
                if (outstream != null)
                    outstream.close();
            } catch (Exception ioe) {
                Logger.error(CLASS_ID, 
                             "io exception: " + ioe, ioe);
            }
            // The update statement is closed on every path.
            SQLHelper.closeStatement(stup);
        }
        Logger.debug(CLASS_ID, 
                     "updateBlobColumn() return: " + ret, null);

        return ret;
    }


    /**
     * This method is used to get the blob object.
     * If an object is existing with the given messageId
     * in the database then a Blob value will be assigned. 
     * If not then a null value will be returned, indicating
     * that a blob is not at all available in the database.
     * @param con
     * @param messageId
     * @param entId
     * @return the blob, or null
     */
    protected Blob getMsgLongValue(Connection con, long messageId, 
                                   int entId) {
        Blob blob = null;
        Statement st = null;
        ResultSet rs = null;
        try {
            // messageId and entId are numeric, so they are appended directly into the query text.
            String query = "select message_long from si_email_queue where " +
                               "message_id = " + messageId + 
                               " and enterprise = " + entId;
            st = con.createStatement();
            rs = st.executeQuery(query);
            // Only the first row is used; with no row the result stays null.
            if (rs.next())
                blob = rs.getBlob(1);

        } catch (Exception e) {
            // Errors are logged without the exception object and yield null, which
            // updateMsgLongColumn treats as no BLOB.
            Logger.error(CLASS_ID, 
                         "error in getting blob value...", null);
        } finally {
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(st);
        }
        return blob;
    }


    /**
     * This method will get an array of messages from the e-mail queue that are in Waiting status
     * and will update them to processing status for futher processing. This method will also ensure
     * that all the fetched elements got updated to processing; otherwise nothing is committed
     * and null is returned.
     *
     */
    public static EmailTask[] fetch(int fetchSize, Server server) {
        // A non-positive fetchSize returns an empty array without opening a connection.
        if (fetchSize <= 0)
            return new EmailTask[0];

        Statement st = null;
        ResultSet rs = null;
        // The array is sized to fetchSize up front and filled from index 0, so when fewer rows are
        // waiting the tail stays null. For example, fetchSize 10 with 3 waiting rows fills
        // result[0..2] and leaves result[3..9] null. Callers must stop at the first null.
        EmailTask[] result = new EmailTask[fetchSize];
        Connection con = null;
        try {
            con = server.getConnection(true);
            st = con.createStatement();
            // The column order of this SELECT is what the ResultSet constructor reads by position
            // 1 to 33, so adding or moving a column means renumbering there. Rows come lowest
            // priority first, then oldest first.
            rs = st.executeQuery("SELECT " + " PRIORITY, " + 
                                 " CREATION_DATE, " + 
                                 " MESSAGE_ID, " + 
                                 " STATUS_FLAG, " + 
                                 " FAILED_ATTEMPTS, " + 
                                 " CREATED_BY, " + 
                                 " RECIPIENTS, " + 
                                 " ENTERPRISE, " + 
                                 " MESSAGE, " + 
                                 " MESSAGE_LONG, " + 
                                 " SUBJECT, " + 
                                 " FORMAT, " + 
                                 " USE_ATTACHMENT, " + 
                                 " REPORT_ID, " + 
                                 " INFOLET_ID, " + 
                                 " INFOLET_INSTANCE_ID, " + 
                                 " PROCESS_ID, " + 
                                 " TEMPLATE, " + 
                                 " ACTION_ID, " + 
                                 " PARAMETERS_ID, " + 
                                 " ACK_REQ, " + 
                                 " ACK_FLAG, " + 
                                 " MESSAGE_TYPE, " +
                                 " COMMENTS, " + 
                                 " XML, " + 
                                 " LAST_UPDATED_BY, " + 
                                 " LAST_UPDATE_DATE, " + 
                                 " USER_PARAMETERS, " + 
                                 " SORT_COL_SEQ, " + 
                                 " SORT_DIR, " + 
                                 " ASSIGNMENT_ID, " + 
                                 " SENT_RECIPIENTS, " + 
                                 " REPORT_SEARCH_CONDITION " + 
                                 " FROM SI_EMAIL_QUEUE WHERE STATUS_FLAG = 'W' ORDER BY PRIORITY, CREATION_DATE");
            int i = 0;
            StringBuffer mids = new StringBuffer("(");
            // Reads at most fetchSize rows, attaches this server to each task and collects the ids
            // into mids, for example "(101,102,103)".
            for (; (i < fetchSize) && rs.next(); i++) {
                result[i] = new EmailTask(rs);
                result[i].server = server;
                if (i != 0)
                    mids.append(',');
                mids.append(result[i].id);
            }

            // The cursor is closed first so the same Statement can run the update.
            rs.close();
            rs = null;
            mids.append(')');
            // The update re-checks STATUS_FLAG='W'. If another fetch already claimed one of these
            // rows, fewer rows change than were read; the exception then rolls everything back and
            // null is returned, and the rows keep their current status. With no rows read, the
            // transaction is simply rolled back.
            if (i > 0) {
                String query = "UPDATE SI_EMAIL_QUEUE SET STATUS_FLAG='P', " + 
                    " LAST_UPDATE_DATE=SYSDATE " + 
                    " WHERE MESSAGE_ID IN " + mids.toString() + " AND STATUS_FLAG='W'";
                Logger.debug(CLASS_ID, 
                             "" + "Query =" + query, null);
                if (i > st.executeUpdate(query))
                    throw new SQLException("Not all fetched records got updated for processing");
                con.commit();
            } else
                con.rollback();

        } catch (SQLException re) {
            // Any SQLException, including a failure to claim every row, rolls back and returns
            // null rather than a partial array.
            try {
                con.rollback();
            } catch (Exception e) {
            }
            Logger.error(CLASS_ID, 
                         "An exception in getting mails from a queue.", re);
            return null;
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (Exception e) {
            }
            try {
                st.close();
            } catch (Exception e) {
            }
            try {
                // The connection is closed in every case; close errors are ignored.
                con.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /** empty constructor */
    public EmailTask() {}

    /** Constructor used for the production a task */
    public EmailTask(Connection con) {
        // Each construction consumes one value of SI_EMAIL_QUEUE_S through
        // SQLHelper.getInstanceId, even if the later insert fails.
        id = SQLHelper.getInstanceId(con, "SI_EMAIL_QUEUE_S.NEXTVAL");
        // JVM time; the row's CREATION_DATE is set separately by SYSDATE.
        createdOn = new java.sql.Timestamp(System.currentTimeMillis());
    }

    /** this is used for the retrieval of an email task from an eMail queue*/

    protected EmailTask(java.sql.ResultSet rs) throws 
                                                                          java.sql.SQLException 
    {
        // Columns are read by position in the order of fetch's SELECT. Positions 26 and 27,
        // LAST_UPDATED_BY and LAST_UPDATE_DATE, are not read.
        priority = rs.getInt(1);
        createdOn = rs.getTimestamp(2);
        id = rs.getLong(3);
        // A NULL or empty STATUS_FLAG leaves status as the char 0.
        String s = rs.getString(4);
        if ((s != null) && (s.length() > 0))
            status = s.charAt(0);
        attemptsDone = rs.getInt(5);
        originator = rs.getInt(6);
        recipientsUnparsed = rs.getString(7);
        entId = rs.getInt(8);
        messageBody = rs.getString(9);

        // SQLHelper.putCLOBInBytes copies the BLOB into a byte array only when it is non-null and
        // longer than zero. An empty_blob() row therefore yields messageLong null.
        Blob messageBlob = rs.getBlob(10);
        if (messageBlob != null && messageBlob.length() > 0L)
            messageLong = SQLHelper.putCLOBInBytes(messageBlob);

        subject = rs.getString(11);
        encoding = rs.getString(12);
        asAtachment = "A".equals(rs.getString(13));
        reportId = rs.getInt(14);
        infoletId = rs.getLong(15);
        instanceId = rs.getLong(16);
        processId = rs.getLong(17);

        template = rs.getString(18);
        actionId = rs.getInt(19);
        parametersId = rs.getInt(20);
        // The insert helpers write "y", which reads back as true because the comparison ignores
        // case.
        ackRequested = "Y".equalsIgnoreCase(rs.getString(21));
        ackReceived = "Y".equalsIgnoreCase(rs.getString(22));
        format = rs.getInt(23);
        comment = rs.getString(24);
        xml = rs.getString(25);
        // Position 28 is USER_PARAMETERS, which ReportEmail.sendEmail later receives as the
        // request parameters.
        paramsForReq = rs.getString(28);
        if (paramsForReq == null)
            paramsForReq = "";
        sortColSeq = rs.getInt(29);
        // A stored -1 gives sortColSeqStr "", and a stored 5 gives "5". buildAndSend passes the
        // string form to ReportEmail.sendEmail.
        if (sortColSeq == -1)
            sortColSeqStr = "";
        else
            sortColSeqStr = String.valueOf(sortColSeq);
        sortDir = rs.getString(30);
        if (sortDir == null)
            sortDir = "";
        assignmentId = rs.getLong(31);
        // Position 32, SENT_RECIPIENTS, is read as a CLOB. Any read failure gives null, which is
        // replaced by "" below.
        sentRecipients = getClobAsString(rs, 
                                                                                       32);

        if (sentRecipients == null)
            sentRecipients = "";
        searchCondition = rs.getString(33);
        
    }

    /**
     * Returns the whole CLOB as a String. It returns null when rs is null, or when any error
     * occurs, including a NULL column, whose null getClob result makes the call throw. getClob is
     * called twice, once for the text and once for the length, and getSubString starts at position
     * 1.
     */
    public static String getClobAsString(ResultSet rs, int index) {
        String str = null;
        if (rs == null)
            return str;
        try {
            str = rs.getClob(index).getSubString(1, 
                                                 (int)rs.getClob(index).length());
        } catch (Exception e) {
            //should not do any logging; can lead to recursive calls.
        }
        return str;
    }


    /**
         * Functions to get and set the properties
         */

    public int getPriority() {
        return priority;
    }

    public void setPriority(int i) {
        priority = i;
    }

    public long getId() {
        return id;
    }
    public String getSentRecipients() {
        return sentRecipients;
    }

    public void setSentRecipients(String st) {
        sentRecipients = st;
    }

    /**
     * Joins entries with '|' and never adds a leading separator. Starting from "", appending "x"
     * gives "x", and then "y" gives "x|y"; a null argument changes nothing.
     */
    public void appendToSentRecipients(String st) {
        if (st == null)
            return;
        if (sentRecipients == null || sentRecipients.length() == 0) {
            setSentRecipients(st);
            return;
        }
        setSentRecipients(sentRecipients + '|' + st);
    }

    /** checks if the mail is already sent to the recipient and returns true, else false */
    public boolean emailSentAlready(Recipient recipient) {
        // A null recipient is never reported as already mailed.
        if (recipient == null)
            return false;
        // When the server allows repeat mails, the list is not consulted and every recipient
        // counts as unsent.
        if (server.allowMultipleMailsToSameId())
            return false;
        // AroundString.stringToList splits sentRecipients on "|". The match below ignores case, so
        // an address recorded in a different case still counts as sent.
        java.util.List sentList = AroundString.stringToList(sentRecipients, 
                                                            "|");
        String address = recipient.eAddress;
        Logger.debug(CLASS_ID, 
                     "checking if mail already sent to " + address, null);
        if (address != null) {
            int len = sentList.size();

            for (int i = 0; i < len; i++) {
                if (address.equalsIgnoreCase((String)sentList.get(i)))
                    return true;
            }
            return false;
        }
        // if the recipient's e-mail address is null, we will always return false
        return false;
    }

    /**
     * Needs createdOn to be set. fetch and the Connection constructor set it, but the no-argument
     * constructor leaves it null.
     */
    public java.util.Date getCreationDate() {
        return new java.util.Date(
                createdOn.getTime());
    }

    /**
     * Builds a "display:address" pair chosen by server.getEmailFromFormat, compared ignoring case.
     * With name N and address E, "enterprise_name" gives "N:E" and "enterprise_email_id" gives
     * "E:E". Any other or null setting logs two errors and falls back to "N:E".
     */
    public String getEmailFrom(String enterpriseName, 
                               String enterpriseEmail) {
        String ret = "";
        String format = server.getEmailFromFormat();
        if ("enterprise_name".equalsIgnoreCase(format)) {
            ret = (new StringBuffer()).append(enterpriseName).append(":").append(enterpriseEmail).toString();
            return ret;
        } else if ("enterprise_email_id".equalsIgnoreCase(format)) {
            ret = (new StringBuffer()).append(enterpriseEmail).append(":").append(enterpriseEmail).toString();
            return ret;
        }

        Logger.error(CLASS_ID, "Error. Email From format is specified wrong.", 
                     null);
        Logger.error(CLASS_ID, 
                     "Assuming the default format for From: enterprise_name", 
                     null);
        ret = (new StringBuffer()).append(enterpriseName).append(":").append(enterpriseEmail).toString();
        return ret;
    }

    /**
     * Method buildAndSend
     *
     */
    public boolean buildAndSend() {
        // For positive ids, the action is created from actionId and reportId. It is performed only
        // if it is a GenericMailAction, which receives parametersId, instanceId, processId, the
        // message id and this task. A null action, any other action type or an SQLException
        // returns false.
        if (actionId > 0) {
            java.sql.Connection con = null;
            try {
                // The connection is closed in finally; if getConnection failed, closing the null
                // reference throws and is ignored.
                con = server.getConnection();
                Action a = 
                	Action.createAction(con, actionId, reportId);
                if (a != null && a instanceof GenericMailAction)
                	return ((GenericMailAction)a)
                                       .performActionLater(con,
                                                           parametersId,
                                                           instanceId,
                                                           processId,
                                                           id,
                                                           this);
            } catch (java.sql.SQLException sqle) {
                Logger.error(CLASS_ID, 
                             "updateAttempt:" + sqle, null);
            } finally {
                try {
                    con.close();
                } catch (Exception e) {
                }
            }
        } else if (actionId < 0) {
            // Each case returns its sender's boolean result. A negative id not listed here returns
            // false through the default branch.
            switch (actionId) {
            case ACCOUNT_DISABLED:
                return AccountDisabledEmail.sendAccountDisabled(server, 
                                                                recipientsUnparsed, 
                                                                template, id, 
                                                                this);
            case PASSWORD_RESET:
                return PasswordResetMail.sendSignatureResetMail(server, 
                                                                recipientsUnparsed, 
                                                                originator, 
                                                                getCreationDate(), 
                                                                template, 
                                                                subject, id, 
                                                                this);
            case SEND_REPORT:
                // Passes sortColSeqStr rather than the int, and comment. For rows written by
                // putReportEmailDataInDB, comment holds the report mode.
                return ReportEmail.sendEmail(server, reportId, 
                                                              infoletId, 
                                                              paramsForReq, 
                                                              recipientsUnparsed, 
                                                              xml, subject, 
                                                              messageBody, 
                                                              priority, 
                                                              encoding, 
                                                              asAtachment, 
                                                              instanceId, 
                                                              originator, 
                                                              entId, 
                                                              comment, 
                                                              sortColSeqStr, 
                                                              sortDir, 
                                                              processId, 
                                                              template, id,
                                                              searchCondition,
                                                              this);
            case SEND_CHART:
                // The chart image comes from messageLong, loaded from MESSAGE_LONG.
                return Dashboardemailpopup.sendChartEmail(server, 
                                                                             originator, 
                                                                             recipientsUnparsed, 
                                                                             subject, 
                                                                             messageBody, 
                                                                             priority, 
                                                                             entId, 
                                                                             messageLong, 
                                                                             id, 
                                                                             this);
            case WB_EMAIL:
                return WorkbenchEmail.sendEmail(server, recipientsUnparsed, 
                                                            originator, 
                                                            getCreationDate(), 
                                                            template, subject, 
                                                            messageBody, 
                                                            priority, entId, 
                                                            id, this);
            case FOWARDING_NOTIFICATION_EMAIL:
                // assignmentId is set only when the task was loaded by fetch.
                return AssignmentForwardingEmail.sendMail(server, 
                                                          recipientsUnparsed, 
                                                          assignmentId, 
                                                          getCreationDate(), 
                                                          subject, priority, 
                                                          entId, id, this);
            case STANDARD_REASSIGN_NOTIF_EMAIL:
                return StandardReassignmentEmail.sendMail(server, 
                                                          originator, 
                                                          recipientsUnparsed, 
                                                          assignmentId, 
                                                          processId, 
                                                          infoletId, 
                                                          getCreationDate(), 
                                                          priority, entId, 
                                                          id, this);

            case SECURITY_ALERT_EMAIL:
                // messageBody must hold an integer string, as putSecurityAlertEmail writes it;
                // otherwise NumberFormatException escapes buildAndSend. createdOn is passed as the
                // Timestamp itself.
                return SecurityAlertEmail.sendMail(server, 
                                                   recipientsUnparsed, 
                                                   template, subject, 
                                                   new Integer(messageBody).intValue(), 
                                                   createdOn, id, this);
            case GENERIC_EMAIL:
                //the message is taken from MESSAGE, or else from MESSAGE_LONG
                if (messageBody == null && messageLong == null) {
                    Logger.error(CLASS_ID, 
                                 "Message Body is empty. Not sending the Generic Email. Message Id: " + 
                                 id, null);
                    return false;
                }
                // Short messages come from MESSAGE. Long ones exist only in MESSAGE_LONG and are
                // decoded with the platform default charset, matching getBytes in the put methods.
                GenericEMailDataBean dataBean = 
                    new GenericEMailDataBean(priority, entId, subject, 
                                             recipientsUnparsed, originator, 
                                             (messageBody != null) ? 
                                             messageBody : 
                                             new String(messageLong), 
                                             comment);
                return GenericEMail.sendMail(server, dataBean, id, this);

                default: return false;
            }
        }
        // Reached for actionId 0 and for positive ids that did not yield a GenericMailAction.
        return false;
    }

    /**
     * Records one send outcome. Success keeps FAILED_ATTEMPTS and sets 'S'. Failure first
     * increments attemptsDone, then sets 'F' when attemptsDone + 1 exceeds
     * server.getMaxFailedAttempts, or 'W' otherwise so that fetch picks the row up again. With a
     * maximum of 3, the first two failures store 1/'W' and 2/'W', and the third stores 3/'F'.
     */
    public void updateAttempt(boolean success) {

        java.sql.Connection con = null;
        try {
            con = server.getConnection();
            // Both branches reset SENT_RECIPIENTS to empty_clob() before updateSentRecipients
            // rewrites it. This update matches on MESSAGE_ID alone, while updateSentRecipients
            // matches on MESSAGE_ID and ENTERPRISE.
            SQLHelper.executeUpdate(con, 
                                    "UPDATE SI_EMAIL_QUEUE SET LAST_UPDATE_DATE=SYSDATE, " + 
                                    (success? 
                                     (" FAILED_ATTEMPTS =" + attemptsDone) + 
                                     ", STATUS_FLAG='S'" : 
                                     (" FAILED_ATTEMPTS =" + (++attemptsDone)) + 
                                     ", STATUS_FLAG='" + 
                                     (attemptsDone + 1 > 
                                      server.getMaxFailedAttempts() ? 
                                      "F'" : 
                                      "W'")) + ", SENT_RECIPIENTS = empty_clob()" + // emptying the clob
                                    " WHERE MESSAGE_ID ="+id);
            // Runs after the status update, on its own connection. If the status update throws,
            // control jumps to the catch and the sent list is not written.
            updateSentRecipients(server);
        } catch (java.lang.Exception sqle) {
            Logger.error(CLASS_ID, 
                         "updateAttempt:", sqle);
        } finally {
            try {
                // Closing a null connection, when getConnection failed, throws and is ignored.
                con.close();
            } catch (Exception ex) {
            }
        }
    }
    /**
     * Rewrites SENT_RECIPIENTS from the in-memory list. SELECT ... FOR UPDATE locks the row and
     * yields its CLOB, which updateAttempt has just reset to empty_clob(), so the row holds a CLOB
     * rather than NULL. SQLHelper.setClob writes the text and the commit ends the transaction.
     * Errors are rolled back and logged, never thrown.
     */
    private void updateSentRecipients(Server server) {
        Logger.debug(CLASS_ID, "message id = " + id + " sentRecipients = " + sentRecipients, null);
        java.sql.Connection conn = null;

        boolean forUpdate = true;
        String tempQueryString = "select sent_recipients from si_email_queue where message_id = " + 
                                 id + 
                                 " and enterprise = " + entId + " for update";
        try {
            // The connection comes from the server argument, not the field of the same name.
            conn = server.getConnection(forUpdate);
            SQLHelper.setClob(SQLHelper.getClob(conn, tempQueryString), sentRecipients);
            conn.commit();
        } catch (Exception e) {
            Logger.error(CLASS_ID, "Error while updating sent recipients in mail queue", e);
            try {
                conn.rollback();
            } catch (Exception ex) {
                Logger.error(CLASS_ID, "Error while rolling back", ex);
            }
        } finally {
            try {
                // The connection is closed on every path; close errors are only logged.
                conn.close();
            } catch (Exception se) {
                Logger.error(CLASS_ID, "Error while closing connection", 
                             se);
            }
        }
    }

}
