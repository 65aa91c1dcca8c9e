/*
 * Builds a report for each addressee of a mail and sends it, either as an attachment or inside the
 * message body as HTML, text or XML. Callers first call setEmailParams, then setReportParams,
 * which reads ep.attachmentType, and then sendReportEmails. sendReportEmails expands the address
 * string into Recipient objects. For each one, assembleEmailPerUser builds the report and the
 * message text into the shared EmailParams holder ep, and sendMail hands the result to
 * SendMultipartMessage. The per-recipient results live in ep and in the protected fields, so they
 * are overwritten for each recipient in turn.
 */
package com.fendatix.systemi.mail;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Substitutor;
import com.fendatix.systemi.client.servlet.servant.ReportsSetupDB;
import com.fendatix.systemi.client.servlet.servant.ReportsdetailsDB;
import com.fendatix.systemi.client.servlet.servant.Reportskind;
import com.fendatix.systemi.client.servlet.servant.Reportskindhtmlbasic;
import com.fendatix.systemi.client.servlet.servant.Reportskindnonhtmlbasic;
import com.fendatix.systemi.client.servlet.servant.Reportskindpdfbasic;
import com.fendatix.systemi.client.servlet.servant.Reportskindxml;
import com.fendatix.systemi.client.servlet.servant.Reportsprintmakepdf;
import com.fendatix.systemi.client.servlet.servant.ReportsrunException;
import com.fendatix.systemi.interfaces.DocRepository;
import com.fendatix.systemi.interfaces.NLSHolder;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class Sendreportsemail {
    private static final String CLASS_ID = "Sendreportsemail";

    /**
     * Counts the messages on which the sender was set as CC. sendMail reads and raises it, and
     * nothing in this class resets it, so its value carries over between sendReportEmails calls on
     * the same instance.
     */
    protected int ccMailCount        = 0;
    /**
     * When true, sendReportEmails replaces report_id and templateName for each recipient with that
     * user's latest non-crosstab report for metric_id.
     */
    protected boolean noReport       = false;
    /**
     * Created by setEmailParams. Every method that reads it, starting with setReportParams and
     * setStatusMsg, throws NullPointerException until then.
     */
    protected EmailParams ep         = null;
    /**
     * A Reportskind constant derived from ep.attachmentType in setReportParams. It selects the
     * builder in makeOrGetAttachment and is 0 when the attachment type is not recognized.
     */
    protected int reportKind         = 0;
    protected String metric_id       ="";
    protected String report_id       ="";
    protected String instance_id     ="";
    protected String instance_id_2   ="";
    /**
     * Source of the popup filter values, REPORT_TYPE, params, PARAMETERS_FOR_REQ and SEARCH_COND
     * for assembleEmailPerUser. A null map there causes an exception that is reported as an
     * assembly error.
     */
    protected HashMap paramHm        =null;
    protected String user_id         ="";
    protected String enterprise_id   ="";
    protected String repMode         ="";
    protected String runtimeSortColSeq = "";
    /**
     * Holds "ASC" or "DESC" once setReportParams sees a known code. Any other code leaves the
     * previous value, which starts out empty.
     */
    protected String runtimeSortDir  = "";
    protected Connection connection  = null;
    /**
     * The row cap as a string. It is passed to the builders as MAX_ALLOW_ROWS and is inserted into
     * the truncation comment.
     */
    protected String maxAllowRows    = "";
    protected String templateName    ="";
    /**
     * Resolved in the constructor from the REPOSITORY_MANAGER property, with "File Doc Repository"
     * as the component name when the property is absent.
     */
    DocRepository docRepository     ;

    /**
     * Used when the MAXROWSIZE_EMAIL property is not set.
     */
    static final int MAX_ROW_SIZE_EMAIL_DEFAULT = 3000;

    /**
     * Holds the send settings together with the per-recipient build outputs. It is a non-static
     * inner class, so setEmailParams creates it through the enclosing instance.
     */
    public class EmailParams {
        String emailTo = "";
        String emailFrom = "";
        String emailSubject = "";
        String emailMessage = "";
        int emailPriority = 0;
        String emailHostName = "";
        boolean isAttachOption = false;
        int attachmentType = 0;
        /**
         * Number of inline image entries appended to attachments after the report. sendMail
         * subtracts it from attachments.size() to count real attachments.
         */
        int inlineAttachCount = 0;

        /**
         * The final message body for the current recipient. It stays null until the first
         * assembly, and in that case sendReportEmails sends emailMessage unchanged.
         */
        StringBuffer emailMessageMod = null;
        String reportBodyAttach = null;
        String reportBodyText = null;
        String reportBodyHtml = null;
        String reportBodyXml = null;
        Vector attachments = null;
        String templateHtmlStr = "";

        String statusMessage = "";
        String comments = "";
        /**
         * Passed through to SendMultipartMessage; -1 until the constructor sets it.
         */
        long messageId  = -1;
        public EmailParams(String emailTo, String emailFrom,
            String emailSubject, String emailMessage,
            int emailPriority, String emailHostName,
            int attachmentType, boolean isAttachOption, long messageId) {
            this.emailTo = emailTo;
            this.emailFrom = emailFrom;
            this.emailSubject = emailSubject;
            this.emailMessage = emailMessage;
            this.emailPriority = emailPriority;
            this.emailHostName = emailHostName;
            this.isAttachOption = isAttachOption;
            this.attachmentType = attachmentType;

            reportBodyAttach = null;
            reportBodyText = null;
            reportBodyHtml = null;
            reportBodyXml = null;
            this.messageId = messageId;

            statusMessage = "";
            comments = "";
            // The same Vector is cleared for each recipient in assembleEmailPerUser and handed to
            // sendMail. Attachments therefore never accumulate across recipients.
            attachments = new Vector();
        }
    }

    /**
     * Resource keys. The matching RESMSG_ fields receive their looked-up text in setReportParams
     * and stay empty strings until then.
     */
    protected String MSG_REPORT_BUILD_ERROR = "MSG_REPORT_BUILD_ERROR";
    protected String MSG_EMAIL_ASSEMBLY_ERROR = "MSG_EMAIL_ASSEMBLY_ERROR";
    protected String MSG_EMAIL_ERROR = "MSG_EMAIL_ERROR";
    protected String MSG_EMAIL_ADDR_ERROR = "MSG_EMAIL_ADDR_ERROR";
    protected String MSG_COMMENT_TRUNCATED_REPORT = "MSG_COMMENT_TRUNCATED_REPORT";

    protected String RESMSG_REPORT_BUILD_ERROR = "";
    protected String RESMSG_EMAIL_ASSEMBLY_ERROR = "";
    protected String RESMSG_EMAIL_ERROR = "";
    protected String RESMSG_COMMENT_TRUNCATED_REPORT = "";
    protected String RESMSG_EMAIL_ADDR_ERROR = "";
    /**
     * Leaves ep null, so setEmailParams must run before any other instance method that touches ep.
     */
    public Sendreportsemail() {
        ep                   = null;
        docRepository          = (DocRepository) Controller.getComponent(
        Controller.getProperties().getProperty(
        "REPOSITORY_MANAGER", "File Doc Repository")); 
    }
    public void setStatusMsg(String msg) {
        // Overwrites any earlier status, so after a loop over recipients only the last error text
        // remains.
        ep.statusMessage = new String(msg);
    }
    public String getStatusMsg() {
        return ep.statusMessage;
    }
    public void setUserId( int userId ) {
        // Called for each recipient, so the USER_ID put into the report arguments and the user id
        // in error logs follow the current recipient.
        user_id = String.valueOf( userId );
    }
    public void setEmailParams(String emailTo, String emailFrom,
    String emailSubject, String emailMessage, int emailPriority,
    String emailHostName, int attachmentType, boolean isAttachOption,long messageId) {
        Logger.debug(CLASS_ID,
        "emailFrom..." + emailFrom +
        "\nemailSubject..." + emailSubject +
        "\nemailMessage..." + emailMessage +
        "\nemailPriority..." + emailPriority +
        "\nemailHostName..." + emailHostName +
        "\nisAttachOption..." +  isAttachOption, null);
        // Replaces any previous holder, which discards its earlier status message, comments and
        // attachments.
        ep = new EmailParams(emailTo, emailFrom,
        emailSubject, emailMessage, emailPriority,
        emailHostName, attachmentType, isAttachOption,messageId);
    }
    /**
     * Must run after setEmailParams because it reads ep.attachmentType. It also loads the resource
     * messages, and it returns true on every path.
     */
    public boolean setReportParams( String metric_id,
    String report_id, 
    String instance_id,
    HashMap paramHm,
    String user_id,
    String enterprise_id,
    String repMode, 
    String runtimeSortColSeq,
    String sortDirCode,    // "1" ascending, "2" descending
    String instance_id_2,
    Connection connection,
    String templateName ) {

        this.metric_id = metric_id;
        this.report_id = report_id;
        this.instance_id = instance_id;
        this.user_id = user_id;
        this.enterprise_id = enterprise_id;
        this.repMode = repMode;
        this.runtimeSortColSeq = runtimeSortColSeq;
        // For example, "1" gives ASC, "2" gives DESC, and "3" or null leaves runtimeSortDir as it
        // was.
        if ("1".equals(sortDirCode)) {
            runtimeSortDir = "ASC";
        } else if ("2".equals(sortDirCode)) {
            runtimeSortDir = "DESC";
        }

        this.instance_id_2 = instance_id_2;
        this.paramHm = paramHm;
        this.connection = connection;
        this.templateName = templateName;
        reportKind = convertAttachTypeToReportKind(ep.attachmentType); //get report kind
        // Maximum rows allowed in email
        String maxRAllow = Controller.getProperties()
            .getProperty( "MAXROWSIZE_EMAIL" );
        // An unset property becomes the string "3000". The value is not parsed or checked here,
        // only passed on as text.
        if (maxRAllow == null) {
            maxRAllow = "" + MAX_ROW_SIZE_EMAIL_DEFAULT;
        }
        maxAllowRows = maxRAllow;

        Logger.debug( "Sendreportsemail",
        "-doReportEmail- Maximum rows allowed in email " + maxRAllow, null );

        // ------------- get resource messages ---------------

        RESMSG_REPORT_BUILD_ERROR = this.getResourceMsg( MSG_REPORT_BUILD_ERROR );
        RESMSG_EMAIL_ASSEMBLY_ERROR = this.getResourceMsg(
        MSG_EMAIL_ASSEMBLY_ERROR );
        RESMSG_EMAIL_ERROR = this.getResourceMsg( MSG_EMAIL_ERROR );
        RESMSG_EMAIL_ADDR_ERROR = this.getResourceMsg( MSG_EMAIL_ADDR_ERROR );
        RESMSG_COMMENT_TRUNCATED_REPORT = this.getResourceMsg(
        MSG_COMMENT_TRUNCATED_REPORT );

        return true;
    }
    /**
     * Returns the resource text for the key. If the lookup throws, the result is an empty string.
     * A null from the lookup is returned as null. Each of these cases, and empty text, is logged
     * at debug level.
     */
    public String getResourceMsg(  String res_key ) {
        String s = "" ;
        boolean available = false;

        try {
            Logger.debug( "Sendreportsemail",
            "Attempt to get resource message from -this-..." + this, null );
            s = Controller.getResourceText( this, res_key, null );
            available = true;
        } catch (Exception e) {
            s = "";
            available = false;
        }

        if (s == null || s.length() <= 0) {
            available = false;
        }

        if (!available ) {
            Logger.debug( "Sendreportsemail", "Failed to get item(" + res_key +
            ") from Resource file(" + CLASS_ID + ")", null );
        }

        return s;
    }

    /**
     * Returns true only when no addressee ended in error. Recipients skipped because the task
     * already sent to them keep the default false state, so they count as success.
     */
    public boolean sendReportEmails(EmailTask task) {
        List addressees;
        Recipient addrObj;
        boolean emailErrorState[];

        // get the addressees and send the report to each of them

        addressees = EmailAddressUtils.buildAddressees(connection, ep.emailTo,Integer.parseInt(enterprise_id));
        int sz = addressees.size();
        // Java initializes the array to false. A true entry means that recipient's assembly or
        // send failed.
        emailErrorState = new boolean[sz];
        Logger.debug(CLASS_ID, "Address from:  " + this.ep.emailFrom, null);
        // An exception ends the handling of that recipient only. It is marked as failed and the
        // exception is recorded in the status message and the log.
        for(int j=0; j < sz; j++) {
            try {
                addrObj = (Recipient) ( addressees.get(j) );
                String userReportChoice = addrObj.reportFormat;
                // Skipping recipients that the task already recorded means a rerun of the same
                // task does not resend to them.
                if(task.emailSentAlready(addrObj)) {
                    continue;
                }
                setUserId(addrObj.userId);
                // The recipient is also passed to the report builders as the NLSHolder argument.
                Recipient addrObj2 = addrObj;

                // report_id and templateName are overwritten here for each recipient and keep the
                // last recipient's values after the loop. When the user has no matching report,
                // "0" is used.
                if( this.noReport ) {
                    //map the report to infolet
                    //look for templateFile name
                    this.report_id = mapReportToInfolet(connection,
                    this.metric_id,
                    addrObj.userId );
                    this.templateName = ReportsSetupDB.getReportTemplateName( connection,
                    Integer.parseInt( this.report_id ) );
                    Logger.debug(CLASS_ID, "Template name :" + this.templateName, null );
                }

                // A true result means the report or message could not be built. The status message
                // is already set, so the recipient is skipped without sending.
                emailErrorState[j] = assembleEmailPerUser(
                userReportChoice, addrObj2 );
                if( emailErrorState[j] ) { //error occured in report formation
                    continue;
                }
                Logger.debug( "Sendreportsemail",
                "-doReportEmail- time before sendMail... " + getTheTime()
                + " ep=" + ep, null );

                // The body is emailMessageMod after whitespace normalization, or the raw
                // emailMessage when no body was assembled.
                emailErrorState[j] = sendMail (
                addrObj.eAddress, ep.emailFrom,
                ep.emailSubject, ep.emailMessageMod == null ? ep.emailMessage :
                AroundData.normalizeHtmlWhitespace(ep.emailMessageMod.toString(), new int[1]), ep.emailPriority, ep.attachments,
                ep.emailHostName, userReportChoice ,ep.messageId);

                Logger.debug(CLASS_ID, "-doReportEmail- time after sendMail... " +
                getTheTime(), null);
                // Only successful sends with a non-null address are recorded, so failed recipients
                // are retried on a later run of the task.
                if( !emailErrorState[j] && addrObj.eAddress != null )
                {
                    task.appendToSentRecipients(addrObj.eAddress);
                }
            } catch (Exception ex) {
                Logger.error(CLASS_ID,"Exception while sending the email",ex);
                setStatusMsg("Exception while sending the email");
                emailErrorState[j] = true;
            }
        }
        // One failed recipient is enough to make the whole call report failure, even if the others
        // were sent.
        for(int i=0; i < sz; i++) {
            if(emailErrorState[i] == true) {
                return false;
            }
        }
        return true;
    }
    static String mapReportToInfolet(Connection connection,
    				String metric_id, int user_id){
        // Returns the highest report id the user owns for the metric, or "0" when none matches or
        // the query fails. For example, with reports 12 and 40 it returns "40". The buffer is
        // final so it can collect the result inside the nested try blocks.
        final StringBuffer repId = new StringBuffer();
        // latest non-crosstab report of the user for this infolet, "0" if none
        try {
            String query = "SELECT MAX(A.REPORT_ID) FROM SI_USER_REPORTS A, SI_REPORTS B WHERE A.REPORT_ID = B.REPORT_ID AND (B.CROSS_TAB IS NULL OR B.CROSS_TAB = 'N') AND A.USER_ID=? AND B.METRIC_ID=?";
            Logger.debug(CLASS_ID,"query to retrieve a report based on the infolet" +query, null);
            PreparedStatement ps = null;
            ResultSet rs = null;
            try {
                ps = connection.prepareStatement(query);
                ps.setInt(1, user_id);
                ps.setString(2, metric_id);
                rs = ps.executeQuery();
                // MAX yields a single row holding NULL when nothing matches, and that NULL becomes
                // "0".
                if (rs.next())
                    repId.append(rs.getString(1) == null ? "0" : rs.getString(1));
            } catch (SQLException e) {
                Logger.error(CLASS_ID, "Error executing query " + query, e);
                // Appending the int 0 gives the string "0", the same as the no-match result.
                repId.append(0);
            } finally {
                if (rs != null) {
                    try { rs.close(); } catch (SQLException e) { }
                }
                if (ps != null) {
                    try { ps.close(); } catch (SQLException e) { }
                }
            }
        }catch(Throwable e) {
            // Any other throwable, such as one from a null connection, is rethrown unchanged. The
            // throw keyword only satisfies the compiler, because sneakyThrow never returns.
            throw sneakyThrow(e);
        }
        return repId.toString();
    }
    /**
     * A public overridable hook that names the template wrapped around the HTML message body.
     */
    public String getMessageTemplateNameHtml() {
        return "myreports_email_message_html_template.htmp";
    }
    /**
     * Returns true when something went wrong. It fills the report arguments, clears the previous
     * recipient's outputs, builds the report either as an attachment or as a body, checks the
     * result and composes emailMessageMod for the chosen format. Finally it appends any inline
     * images.
     */
    public boolean assembleEmailPerUser(String userReportChoice, NLSHolder h) {
        boolean status = false;	 /// default assumes no error
        try {
            //make HashMap param for report object
            HashMap reportArgs = new HashMap();
            reportArgs.put("REPORT_ID", report_id);
            reportArgs.put("METRIC_ID", metric_id);
            reportArgs.put("INSTANCE_ID", instance_id);
            reportArgs.put("INSTANCE_ID_2", instance_id_2);
            reportArgs.put("ENTERPRISE_ID", enterprise_id);
            reportArgs.put("USER_ID", user_id);
            reportArgs.put("REP_MODE", repMode);
            reportArgs.put("RUNTIME_SORT_COL_SEQ", runtimeSortColSeq);
            reportArgs.put("RUNTIME_SORT_DIR", runtimeSortDir);
            reportArgs.put("MAX_ALLOW_ROWS", maxAllowRows);
            //get popupParams
            reportArgs.put("FILTER_PARAM_NAMES_FROM_POPUP",
            paramHm.get("FILTER_PARAM_NAMES_FROM_POPUP"));
            reportArgs.put("FILTER_PARAM_VALUES_FROM_POPUP",
            paramHm.get("FILTER_PARAM_VALUES_FROM_POPUP"));
            reportArgs.put("FILTER_ID_FROM_POPUP",
            paramHm.get("FILTER_ID_FROM_POPUP"));

            Logger.debug( CLASS_ID,"isAttachOption..." + ep.isAttachOption, null);
            reportArgs.put("REPORT_TYPE",paramHm.get("REPORT_TYPE"));
            reportArgs.put("params",paramHm.get("params"));
            reportArgs.put("PARAMETERS_FOR_REQ",
            paramHm.get("PARAMETERS_FOR_REQ"));
            reportArgs.put("SEARCH_COND",paramHm.get("SEARCH_COND"));

            //--------------------------- create the report body ----------
            ep.reportBodyAttach = null;
            // The makeOrGet methods build only when their target field is null or empty. Without
            // this reset, a recipient would receive the previous recipient's report and
            // attachments.
            ep.attachments.clear();
            ep.inlineAttachCount = 0;
            ep.comments = "";
            ep.reportBodyText = null;
            ep.reportBodyHtml = null;
            ep.reportBodyXml = null;
            //attach the report, and
            //build the body text
            if(ep.isAttachOption) {
                makeOrGetAttachment(reportArgs,templateName, h);
            } else {
                Logger.debug(CLASS_ID,
                "--assembleEmailPerUser-- userReportChoice " +
                userReportChoice, null );
                //make the text body
                makeOrGetFormattedReportBody(userReportChoice,reportArgs, h );
            }
            // create and append the error comments to the body
            status = makeCommentsForMessage(reportArgs);
            Logger.debug( CLASS_ID,
            "after makeCommentsForMessage. errStatus = " + status, null );
            //-------------------------------------------------------------
            ep.emailMessageMod = new StringBuffer();
            Logger.debug( CLASS_ID, "Assembly of e-mail /" + ep.emailMessage +
            "/ of " + userReportChoice, null );


            // Each format adds content in a different order. HTML gets the comments, then the
            // substituted template, then the report body. Text gets the comments, then the
            // message, then the report body. XML puts the comments inside the XML message instead.
            if(userReportChoice == "html") { // build html
                Logger.debug( CLASS_ID, "entered if", null );
                addCommentsToMessage();
                if (getMessageTemplateNameHtml() != null) {
                    ep.emailMessageMod.append( makeSubstitutedMessage(
                    getMessageTemplateNameHtml()));
                } else {
                    ep.emailMessageMod.append("<html><body><pre>" +
                    ep.emailMessage + "</pre></body></html>");
                }
                // When the report is attached, the body carries only the message and comments.
                if (! ep.isAttachOption) {
                    ep.emailMessageMod.append(ep.reportBodyHtml);
                }
            } else if(userReportChoice == "text") { // build text
                addCommentsToMessage();
                ep.emailMessageMod.append(ep.emailMessage);
                if (! ep.isAttachOption) {
                    ep.emailMessageMod.append(ep.reportBodyText);
                }
            } else if(userReportChoice == "xml") { // build xml

                String xmlmsg = ep.emailMessage + ep.comments;
                ep.emailMessageMod.append(Reportskindxml.makeXmlEmailMsg(xmlmsg));
                if (!ep.isAttachOption) {
                    ep.emailMessageMod.append(ep.reportBodyXml);
                }
            } else {
                // An unrecognized choice leaves emailMessageMod empty and does not change the
                // returned status.
                Logger.error(CLASS_ID, "Unrecognized message format " +
                userReportChoice ,null, 8,getLong(enterprise_id),getInt(user_id),getInt(report_id));
            }

            List imageAttches = (List) reportArgs.get("EMAIL_IMAGE_URL_LIST");

            // Images are appended after the report attachment. Each one is counted in
            // inlineAttachCount so that sendMail can tell inline parts from real attachments.
            if(imageAttches != null && imageAttches.size() > 0) {
                for(int z = 0; z < imageAttches.size(); z++) {
                    MailAttachment imatt = (MailAttachment) imageAttches.get(z);
                    ep.attachments.addElement(imatt);
                    ep.inlineAttachCount++;
                }
            }
        } catch (Exception e) {
            status = true;
            setStatusMsg( RESMSG_EMAIL_ASSEMBLY_ERROR );
            Logger.error(CLASS_ID, MSG_EMAIL_ASSEMBLY_ERROR, e,8,getLong(enterprise_id),getInt(user_id),getInt(report_id));
        } catch (Error e) {
            status = true;
            setStatusMsg( RESMSG_EMAIL_ASSEMBLY_ERROR );
            Logger.error(CLASS_ID, MSG_EMAIL_ASSEMBLY_ERROR + " exception: " +
            e, e,8,getLong(enterprise_id),getInt(user_id),getInt(report_id));
        }
        return status;
    }
    /**
     * Builds the report with the builder chosen by reportKind and adds exactly one attachment,
     * named after the report and given a matching extension. The building step runs only when
     * reportBodyAttach is empty, which assembleEmailPerUser always ensures. ReportsrunException
     * from the builders propagates to the caller.
     */
    public void makeOrGetAttachment(HashMap o, String tempFileName, NLSHolder h)
    throws ReportsrunException {
        if (ep.reportBodyAttach != null) {
            Logger.debug(CLASS_ID,
            "ep.reportBodyAttach.length..." + ep.reportBodyAttach.length(), null );
        }
        int hasDateCols = 1;
        // A missing or non-numeric REPORT_TYPE becomes 0.
        int tmp_repType	  = getInt((String)o.get("REPORT_TYPE"));
        if (ep.reportBodyAttach == null || ep.reportBodyAttach.length() == 0) {
            // The base name is the report name, or "Infolet " plus the metric name when there is
            // no report. The report parameters are substituted into the title.
            String attachName = ReportsdetailsDB.replaceParamsInTitle(
            doAttachmentName(this.metric_id,this.report_id, this.enterprise_id, this.user_id, connection),(List) o.get("params"), false);

            // Only an empty name is replaced; null is passed on unchanged. For example, a CSV kind
            // with templateName "" uses "Default.csv".
            if (tempFileName != null && tempFileName.length() == 0) {
                tempFileName = getDefaultAttachName(this.reportKind);
            }

            Logger.debug(CLASS_ID,
            "Template file used to build report is :" + tempFileName, null );
            Logger.debug(CLASS_ID,
            "Attachment type is  :" + this.reportKind, null );

            switch (this.reportKind) {
            case Reportskind.KIND_TEXT:
                // build non html normal report.
                Reportskindnonhtmlbasic reporttxt =
                new Reportskindnonhtmlbasic(tmp_repType);
                this.ep.reportBodyAttach = reporttxt.doKind(connection, o,tempFileName,Reportskind.KIND_TEXT,h);
                // Text, HTML and XML bodies are whitespace-normalized before attaching, while the
                // CSV and RTF bodies below are attached exactly as built.
                ep.attachments.add(new MailAttachment(AroundData.normalizeHtmlWhitespace(this.ep.reportBodyAttach,new int[1]),
                this.ep.attachmentType ,
                                   attachName + ".txt"));

                Logger.debug(CLASS_ID,
                "reportBodyAttach.length()..." +
                this.ep.reportBodyAttach.length(), null );
                break;
            case Reportskind.KIND_HTML_BASIC:
                // build html basic report.
                Reportskindhtmlbasic rephtml =	new Reportskindhtmlbasic(tmp_repType);
                this.ep.reportBodyAttach = rephtml.doKind(connection, o,tempFileName, h);
                ep.attachments.add(new MailAttachment(AroundData.normalizeHtmlWhitespace(this.ep.reportBodyAttach,new int[1]),
                this.ep.attachmentType ,
                                   attachName + ".html"));

                Logger.debug(CLASS_ID,
                "reportBodyAttach.length()..." +
                this.ep.reportBodyAttach.length(), null );
                break;

            case Reportskind.KIND_XML:
                // build non html email report. // for xml
                Reportskindnonhtmlbasic reportxml =	new Reportskindnonhtmlbasic(tmp_repType);
                this.ep.reportBodyAttach = reportxml.doKind(connection, o,tempFileName,Reportskind.KIND_XML,h);
                ep.attachments.add(new MailAttachment(AroundData.normalizeHtmlWhitespace(this.ep.reportBodyAttach, new int[1]),
                this.ep.attachmentType ,
                                   attachName + ".xml"));

                Logger.debug(CLASS_ID,
                "reportBodyAttach.length()..." +
                this.ep.reportBodyAttach.length(), null );
                break;
            case Reportskind.KIND_CSV:
            // Kind 6 is what convertAttachTypeToReportKind returns for MIMEMULTIPART_XLS. It is
            // built and named exactly like CSV.
            case 6:

            // build non html normal report.
            Reportskindnonhtmlbasic reportcsv = new Reportskindnonhtmlbasic(tmp_repType);
                                               this.ep.reportBodyAttach = reportcsv.doKind(
            connection, o, tempFileName,
            Reportskind.KIND_CSV, h) ;
            ep.attachments.add(new MailAttachment(this.ep.reportBodyAttach,
            this.ep.attachmentType ,
                                   attachName + ".csv"));

            Logger.debug(CLASS_ID,
            "reportBodyAttach.length()..." +
            this.ep.reportBodyAttach.length(), null );

            break;
            // The PDF builder's output is turned into bytes by Reportsprintmakepdf.
            // reportBodyAttach stays null for this kind.
            case Reportskind.KIND_PDF:
            // build pdf report.

            Reportskindpdfbasic reportpdf = new Reportskindpdfbasic(tmp_repType);
            String pdfBody = reportpdf.doKind(connection, o, tempFileName, h) ;
            Reportsprintmakepdf pdfObj = new Reportsprintmakepdf();
            byte pdfBytes[] = pdfObj.getPdf( pdfBody );
            ep.attachments.add(new MailAttachment(pdfBytes , this.ep.attachmentType ,  attachName + ".pdf"));
            break;

            case Reportskind.KIND_RTF:
            // build RTF/word report.
            Reportskindnonhtmlbasic reportrtf = new Reportskindnonhtmlbasic(tmp_repType);
            this.ep.reportBodyAttach = reportrtf.doKind(connection, o, tempFileName, Reportskind.KIND_RTF, h) ;
            ep.attachments.add(new MailAttachment(this.ep.reportBodyAttach,ep.attachmentType,attachName + ".rtf"));

            Logger.debug(CLASS_ID, "reportBodyAttach.length()..." + this.ep.reportBodyAttach.length(), null );
            break;

            // Any other kind is built as a text report and attached with a .txt name.
            default:
            Logger.error(CLASS_ID, "Illegal Attachment Type (found the default case)...",null);
            // fall back to a non html normal report.
            Reportskindnonhtmlbasic reporttxt1 = new Reportskindnonhtmlbasic(tmp_repType);
            this.ep.reportBodyAttach = reporttxt1.doKind(connection, o, tempFileName, Reportskind.KIND_TEXT, h);

            ep.attachments.add(new MailAttachment(AroundData.normalizeHtmlWhitespace(this.ep.reportBodyAttach,new int[1]),
            this.ep.attachmentType ,
                                   attachName + ".txt"));
            Logger.debug(CLASS_ID,
            "reportBodyAttach.length()..." +				this.ep.reportBodyAttach.length(), null );
            break;
            }
        }
    }
    /**
     * Hands the template name and one value, the user's message under the key .EMAIL_MESSAGE, to
     * Substitutor along with the application properties.
     */
    public String makeSubstitutedMessage(String str) {
        HashMap vals = new HashMap();
        vals.put(".EMAIL_MESSAGE",ep.emailMessage);

        return Substitutor.substitute(str,
        vals, false, Controller.getProperties());
    }
    /**
     * Builds the report body for the chosen format into its own field, reportBodyHtml,
     * reportBodyXml or reportBodyText. The build runs only when that field is empty. Formats other
     * than html and xml are treated as text.
     */
    public void makeOrGetFormattedReportBody(String userReportChoice,
    HashMap o,
    NLSHolder h)
    throws ReportsrunException
    {
        String tempFileName = "Default";
        String tempFileNameLocal = tempFileName;
        if (userReportChoice == "html") {
            tempFileNameLocal += ".html";
        } else if (userReportChoice == "xml") {
        	tempFileNameLocal += ".xml";
        }else {
            tempFileNameLocal += ".txt";
        }

	 // A custom template applies only to HTML. For example, templateName "sales.htm" with choice
	 // "text" still uses "Default.txt".
	 if (this.templateName != null && this.templateName.length() > 0
	     && userReportChoice == "html") {
	     tempFileNameLocal = this.templateName;
	 }

	Logger.debug(CLASS_ID,
	    "--makeOrGetFormattedReportBody-- template name " +
	    tempFileNameLocal, null );

	int hasDateCols = 1;
	int tmp_repType   = getInt((String)o.get("REPORT_TYPE"));

	if (userReportChoice == "html") {
	    Logger.debug(CLASS_ID,
		"--makeOrGetFormattedReportBody-- making html body", null );
	    if (ep.reportBodyHtml == null || ep.reportBodyHtml.length() == 0) {
		// build html basic report.
		Reportskindhtmlbasic rephtml = new Reportskindhtmlbasic(tmp_repType);
		this.ep.reportBodyHtml  = rephtml.doKind(connection, o, tempFileNameLocal, h);
	    }
	} else if (userReportChoice == "xml") {

		Logger.debug(CLASS_ID,
			"--makeOrGetFormattedReportBody-- making xml body", null );
		if (ep.reportBodyXml == null || ep.reportBodyXml.length() == 0) {
	    	Reportskindnonhtmlbasic rexml = new Reportskindnonhtmlbasic(tmp_repType);
	    	this.ep.reportBodyXml  = rexml.doKind(connection, o, tempFileNameLocal, Reportskind.KIND_XML, h);
		}
	    } else {
	    Logger.debug(CLASS_ID,
		"--makeOrGetFormattedReportBody-- making text body", null );
	    if (ep.reportBodyText == null || ep.reportBodyText.length() == 0) {
		// build non-html basic report.
		Reportskindnonhtmlbasic retxt = new Reportskindnonhtmlbasic(tmp_repType);
		this.ep.reportBodyText  = retxt.doKind(connection, o, tempFileNameLocal, Reportskind.KIND_TEXT, h);
	    }
	}
    }

    //////////////////  Support Methods ////////////////////////////////////////


    public boolean makeCommentsForMessage(HashMap o) {
        // Returns true only when the builder left no NUMROWS entry. A clipped report sets a
        // comment instead and is not an error. Exceptions here are ignored, and the status
        // computed so far is kept.
        boolean status = false;
        try {
	    if (o.get("NUMROWS") == null) {
		status = true;	// error condition report not built
		setStatusMsg( RESMSG_REPORT_BUILD_ERROR );	// set the error message
	    } else if (o.get("ROW_SIZE_MAX_REACHED") != null &&
		o.get("ROW_SIZE_MAX_REACHED").toString().equalsIgnoreCase("CLIPPED")) {
		// MessageFormat replaces {0} in the resource text with the row cap, for example "3000" by
		// default.
		this.ep.comments = MessageFormat.format(
		    RESMSG_COMMENT_TRUNCATED_REPORT, this.maxAllowRows );
	    }

	} catch (Exception e) {
	}
	return status;
    }
    public void addCommentsToMessage() {
	// Requires emailMessageMod to be created first. It runs before the message text, so comments
	// lead the HTML and text bodies.
	this.ep.emailMessageMod.append( this.ep.comments );
    }

    static String doAttachmentName( String metricId, String reportId,
					   String entId, String uId, Connection conn ) {
	// Returns an empty name when the lookup fails; the error is logged with the enterprise, user
	// and report ids. A report id that is null, empty or "0" selects the metric name instead of a
	// report name.
	String attachName = "";

	try {
	    if (reportId == null || reportId.length()==0 || reportId.equals("0")) {
		attachName = "Infolet "+ReportsdetailsDB.lookupMetricName( metricId, conn );
	    } else {
		HashMap tmpO = new HashMap();
		tmpO.put( "REPORT_ID", reportId );
		ReportsdetailsDB.lookupReportInfo( tmpO, conn );
		attachName = (String) tmpO.get("REPORT_NAME");
	    }
	} catch (Exception e) {
	    Logger.error(CLASS_ID, "Error occurred while looking up attachment name...", e, 8,getLong(entId),getInt(uId),getInt(reportId));
	}

	return attachName;
    }

    ////////////////////////////////////
    ///// Other Utility methods ////////
    ////////////////////////////////////

    static String getTheTime() {
	// Gives a local timestamp for debug logs. The fields are not zero-padded, so single-digit
	// months, hours, minutes and seconds appear as one digit.
	Date dt =  new Date();
	return "" + (dt.getYear() + 1900) + "-" +  (dt.getMonth() + 1) + "-" +  dt.getDate() + " " +
	    dt.getHours() + ":"  +  dt.getMinutes() + ":" + dt.getSeconds();
    }


    // convert attachment type  to report kinds
    // reportTxt = 1;
    // reportHtmlBasic = 2;
    // reportXml = 4;
    // reportCsv = 5;
    // reportCommaCsv = 6;
    // reportPdf = 7;
    // reportRtf = 8;

    static int convertAttachTypeToReportKind( int aType ) {
	// Unknown types are logged as errors and return 0, which makeOrGetAttachment handles in its
	// default branch.
	int kind = 0;
	switch (aType) {
	case MailAttachment.MIMEMULTIPART_TEXT:
	    kind = Reportskind.KIND_TEXT;
	    break;
	case MailAttachment.MIMEMULTIPART_HTML:
	    kind = Reportskind.KIND_HTML_BASIC;
	    break;
	case MailAttachment.MIMEMULTIPART_XML:
	    kind = Reportskind.KIND_XML;
	    break;
	case MailAttachment.MIMEMULTIPART_CSV:
	    kind = Reportskind.KIND_CSV;
	    break;
	case MailAttachment.MIMEMULTIPART_XLS:
	    kind = 6;
	    break;
	case MailAttachment.MIMEMULTIPART_PDF:
	    kind = Reportskind.KIND_PDF;
	    break;
	case MailAttachment.MIMEMULTIPART_RTF:
	    kind = Reportskind.KIND_RTF;
	    break;
	default:
	    Logger.error(CLASS_ID, "Illegal email attachment type... "
		+ aType ,null);
	}
	Logger.debug(CLASS_ID,
	    "Converted attach type to report kind..." + aType + "..." + kind, null );
	return kind;
    }
    private static int getInt(String str) {
        // Returns 0 for null or non-numeric input. For example, "12a" gives 0 and "12" gives 12.
        int i = 0;
        try {
            if (str != null)
              i = Integer.parseInt(str);
        } catch (NumberFormatException e) {
        }
        return i;
    }
    private static long getLong(String str){
        // Long.parseLong throws NumberFormatException for null as well, so both null and
        // non-numeric input return 0.
        long i = 0;
        try {
              i = Long.parseLong(str);
        } catch (NumberFormatException e) {
        }
        return i;
    }
    protected boolean sendMail (String emailTo, String emailFrom,
    String emailSubject, String emailMessage,
    int emailPriority, Vector attachments,
    String emailHostName, String userChoice, long messageId) throws Exception {
        // Returns true on error. It logs the message details, picks the multipart structure from
        // the attachment counts, builds a SendMultipartMessage and sends it.
        boolean errorState = false;

        Logger.debug( CLASS_ID, "emailTo... " + emailTo, null );
        Logger.debug( CLASS_ID, "emailFrom... " + emailFrom, null );
        Logger.debug( CLASS_ID, "emailSubject... " + emailSubject, null );
        Logger.debug( CLASS_ID, "emailMessage length... " + emailMessage.length(), null );
        Logger.debug( CLASS_ID, "emailPriority... " + emailPriority, null );
        int lastChar = emailMessage.length() > 200 ? 200 : emailMessage.length();
        Logger.debug( CLASS_ID, "emailMessage (small portion only)... " + emailMessage.substring(0, lastChar), null );
        Logger.debug( CLASS_ID, "attachments.size()... " + attachments.size(), null );
        if ( attachments.size() > 0 && !(attachments.elementAt(0) == null)
        ) {
        }
        Logger.debug( CLASS_ID, "emailHostName... " + emailHostName, null );

        // Without an address the method sets a status and reports an error without contacting the
        // mail server.
        if ( emailTo == null || emailTo.length() == 0 ) {
            setStatusMsg( "This email has no addressee" );
            return true;
        }

        String realHostName= emailHostName;

        Logger.debug( CLASS_ID, "mailServer... " + realHostName, null );

        // Determine the type of attachment(s) and send the email
        int multiFormat = SendMultipartMessage.MULTIPART_ALTERNATIVE;
        // For example, one report plus two images with inlineAttachCount 2 gives 1, which is
        // MIXED. Two images alone give RELATED, and no attachments give ALTERNATIVE.
        int cntAttach = attachments.size() - this.ep.inlineAttachCount;
        if (cntAttach > 0) {
            multiFormat = SendMultipartMessage.MULTIPART_MIXED;	// attachment with text message
        } else if(this.ep.inlineAttachCount > 0) {
            multiFormat = SendMultipartMessage.MULTIPART_RELATED;	// inline image with text message
        }

        try
        {
            SendMultipartMessage msg = new SendMultipartMessage(
            				   MailUtilities.getSession(),
                		       realHostName,
                		       emailMessage,
                		       attachments,
                		       multiFormat,
                		       emailPriority,
                		       Controller.getProperties().getProperty("CHARACTER_SET"),
                		       CLASS_ID,
                		       messageId
                              );

			msg.setSubject(emailSubject);
			msg.setFrom(emailFrom);
			msg.setTo(emailTo);
			// only the first mail sent by this instance is copied to the sender
			if (this.ccMailCount == 0) {
			    msg.setCC(emailFrom);
				ccMailCount++;
			} else {
				msg.setCC("");
			}
			// BCC is always cleared, so each message goes only to the To address and, at most, the
			// sender's CC.
			msg.setBcc("");

	    // The recipient's format choice is passed on so that the message can be generated for
	    // html, text or xml.
	    msg.generateEmail(userChoice);

	    // A false return and a thrown exception are handled the same way: both are logged, set
	    // RESMSG_EMAIL_ERROR and mark the send as failed.
	    if (msg.sendMessage()==false) {
                Logger.error(CLASS_ID, "Unable to Send Mail(" + emailTo + ")",null, 8, getLong(enterprise_id), getInt(user_id), getInt(report_id));
                setStatusMsg( RESMSG_EMAIL_ERROR );
                errorState = true;
	    }
        } catch (Exception e) {
            Logger.error(CLASS_ID, "Unable to Send Mail(" + emailTo + ")",e, 8, getLong(enterprise_id), getInt(user_id), getInt(report_id));
            setStatusMsg( RESMSG_EMAIL_ERROR );
            errorState = true;
        }
        return errorState;
    }

    static String getDefaultAttachName(int kind) {
	// Gives the template name used when templateName is empty. PDF maps to Default.fo, whose built
	// output goes to Reportsprintmakepdf.getPdf, and unrecognized kinds get Default.html.
	String tmpString = "Default";
	String defName;
	switch (kind) {
	case Reportskind.KIND_HTML_BASIC:
	    defName = tmpString + ".html";
	    break;
	case Reportskind.KIND_TEXT:
	    defName = tmpString + ".txt";
	    break;
	case Reportskind.KIND_CSV:
	case 6:
	    defName = tmpString + ".csv";
	    break;
	case Reportskind.KIND_XML:
	    defName = tmpString + ".xml";
	    break;
	case Reportskind.KIND_RTF:
	    defName = tmpString + ".rtf";
	    break;
	case Reportskind.KIND_PDF:
	    defName = tmpString + ".fo";
	    break;
	default:
	    defName = tmpString + ".html";
	    break;
	}
	return defName;
    }

    // rethrows any throwable without wrapping it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so checked exceptions pass through
        // the erased, unchecked cast without a throws clause on the caller.
        throw (T) thrown;
    }
}
