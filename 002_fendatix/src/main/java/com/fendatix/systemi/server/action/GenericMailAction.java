/*
 * Turns one configured action row into e-mail: performAction only queues the work, either as a
 * zaplet form mail or as an EmailTask, and performActionLater later sends it. performActionLater
 * can add assignees as zaplet recipients, sets date formats on the parameters, and then calls
 * sendMessage once per parameter instance set, or once with the raw fields when there are no
 * parameters. sendMessage expands the address list and, for each recipient, reloads subject and
 * text in that recipient's language through adjustBodySubjectToRecipient, builds the body with
 * getBody, and records each successful send on the EmailTask. The message fields are shared
 * mutable state: the per-recipient reload overwrites messageText and messageSubject, and
 * recipientList keeps the last list sent so that log can use it.
 */
package com.fendatix.systemi.server.action;

import com.fendatix.log.LogReporter;
import com.fendatix.log.Logger;
import com.fendatix.systemi.mail.EmailAddressUtils;
import com.fendatix.systemi.mail.EmailTask;
import com.fendatix.systemi.mail.MailUtilities;
import com.fendatix.systemi.mail.Recipient;
import com.fendatix.systemi.mail.SendMultipartMessage;
import com.fendatix.systemi.mail.ZapletFormEMail;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.Metricparameters;
import com.fendatix.systemi.server.common.Metricparameterstore;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundData;
import com.fendatix.util.HttpUtils;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.Vector;

/**
 * This action generates and sends e-mails based on the inputs
 */

public class GenericMailAction extends Action {

    public static final String SUBFOLDER_NAME = "email";
    /**
     * Resource key whose text replaces a null subject in the parameterised path of
     * performActionLater.
     */
    protected static final String NO_SUBJECT = "no_subject";
    /**
     * Resource key whose text replaces a null, empty or blank body built by getBody.
     */
    protected static final String NO_BODY = "no-body";
    protected static final String NO_TEMPLATE = "no-template";
    /**
     * Resource key read by getCopyright, which falls back to a built-in notice when the key is
     * missing.
     */
    protected static final String COPYRIGHT = "copyright";
    /**
     * The class object is cached in genericMailActionClass through loadClass. That field has no
     * initializer of its own, so the value stored here during static initialization is kept.
     */
    protected static ResourceBundle resource = Controller.getResourceBundle((GenericMailAction.genericMailActionClass == null ? (GenericMailAction.genericMailActionClass = loadClass("com.fendatix.systemi.server.action.GenericMailAction")) : GenericMailAction.genericMailActionClass), null);

    private static final String CLASS_ID = "GenericMailAction";

    /**
     * The action's text. adjustBodySubjectToRecipient overwrites it for each recipient, so after a
     * send it holds the language of the last recipient handled.
     */
    protected String messageText;           // message content
    protected String messageSubject;        // mail subject
    protected String mailHostName;
    protected String mailUserName;
    protected String recepientName;         // send to a user
    protected String recepientUserName;     // send to a user
    /**
     * An address list string that EmailAddressUtils.buildAddressees expands.
     * prefillZapletParameters can append "name:address" entries to it, separated by commas.
     */
    protected String recepientEmail;        // e-mailing list
    protected int messagePriority;
    protected String templateName;
    protected boolean zapletEmail;
    protected long zapletId;

    /**
     * The recipient list of the most recent send. With several parameter sets it is overwritten
     * for each set, and log reports the last one.
     */
    protected String recipientList;

    /**
     * Uses ACTION_ID as the column that holds the action id.
     */
    public GenericMailAction(ResultSet rs, Connection connection) throws SQLException {
        this(rs, connection, "ACTION_ID");
    }

    /**
     * actionIDColumnName is used twice: it supplies the id for the parameter store, and it is
     * appended to the filter text given to that store.
     */
    public GenericMailAction(ResultSet rs, Connection connection, String actionIDColumnName) throws SQLException {
        super(rs, connection);
        setRecepientName(rs.getString("RECIPIENT_NAME"));
        setRecepientEmail(rs.getString("RECIPIENT_EMAIL"));
        setMailHostName(rs.getString("MAIL_HOST_NAME"));
        setMailUserName(rs.getString("MAIL_USER_NAME"));
        setRecepientUserName(rs.getString("RECIPIENT_USERNAME"));
        setMessageText(rs.getString("MESSAGE_TEXT"));
        setMessageSubject(rs.getString("MESSAGE_SUBJECT"));
        setTemplateName(rs.getString("TEMPLATE_NAME"));
        setMetricID(rs.getLong("METRIC_ID"));
        setZapletId(rs.getLong("ZAPLET_INFOLET_ID"));
        // Only "Y" in any letter case turns the flag on; a null or any other value leaves it
        // false.
        setZaplet("Y".equalsIgnoreCase(rs.getString("ZAPLET_STYLE")));

        // Must run after zapletId, templateName and the style flag are set, because it derives the
        // final zaplet flag from all three.
        checkZapletByTemplate();
        // With the default column the filter text becomes "NVL(METRIC_ID, 0) = 0 AND ACTION_ID".
        parameters = Metricparameterstore.createParameterStore(connection, rs.getLong(actionIDColumnName),
                new StringBuffer().append("NVL(METRIC_ID, 0) = 0 AND ").append(actionIDColumnName).toString());
    }

    /**
     * performAction
     * only produces e-mails - half of the job
     */
    public boolean performAction(Connection connection, long processInstance, long iteration, long hour) {
        // Queues only; nothing is sent here. A zaplet action counts as done when the queue insert
        // reports a positive count, and any other action when an EmailTask comes back.
        if (isZaplet())
            return new ZapletFormEMail(2,
                                       getEnterpriseID(),
                                       -1,
                                       getZapletId(),
                                       hour).addZapletFormEMailToQueue(connection) > 0;
        else {
            // Stores template, subject, text, recipients and run identifiers, so that
            // performActionLater can later be called with this task as smt.
            EmailTask smt = EmailTask.putActionEmail(connection,
                                                     -1,
                                                     getTemplateName(),
                                                     getMessageSubject(),
                                                     getMessageText(),
                                                     getRecepientEmail(),
                                                     getEnterpriseID(),
                                                     getActionID(),
                                                     getAlertID(),
                                                     (int) processInstance,
                                                     getZapletId(),
                                                     iteration,
                                                     hour,
                                                     xml);
            Logger.debug(CLASS_ID,
                         new StringBuffer().append("E-mail action is stored in e-mail queue ").append(toString()).toString(),
                         null);
            return smt != null;
        }
    }

    /**
     * performActionLater
     * consumes e-mails
     */
    public boolean performActionLater(Connection connection, long processInstance, long iteration, long workflowId, long userId, EmailTask smt) {
        // Zaplet assignees are added to recepientEmail before any parameter substitution, so the
        // recipient list built below includes them.
        if (isZaplet())
            prefillZapletParameters(connection, workflowId);

        try {
            // A null or empty store takes the direct send path, with no substitution.
            boolean hasParameters = parameters != null && parameters.size() > 0;

            if (hasParameters) {
                Logger.debug(CLASS_ID,
                             new StringBuffer().append("Email action has parameters ").append(parameters).append(" si ").append(processInstance).append(" ii ").append(iteration).append(" pi ").append(workflowId).toString(),
                             null);
                if (isReassignment())
                    AssignParamHelper.patch(connection, parameters, processInstance, iteration, workflowId);

                // Date parameters must get the configured pattern before
                // doForAllParameterInstances renders values into the text below.
                setDateParameterFormat(parameters);
                // Called once per parameter instance set, so each set produces its own send with
                // its own values filled in.
                parameters.doForAllParameterInstances(connection, new Metricparameterstore.DoableForParametersSet() {
                    public void doForSet(Connection existingConnection, Metricparameterstore set) throws Throwable {
                        // from and recipients are filled by parameter name, while the third value
                        // uses applyTo. That third value is passed as bcc, but sendMessage puts it
                        // in the CC header and clears Bcc.
                        String from = set.applyToByName(getMailUserName(), false);
                        recipientList = set.applyToByName(getRecepientEmail(), false);
                        String bcc = set.applyTo(getMailUserName());

                        String subj = getMessageSubject();
                        // Parameters are filled first and then ":process_id" is replaced. For
                        // workflowId 42, "Run :process_id" becomes "Run 42".
                        if (subj != null)
                            subj = AroundData.substituteAllEntries(set == null ? subj : set.applyToByName(subj, false), ":process_id", new StringBuffer().append("").append(workflowId).toString(), false);
                        else
                            subj = resource.getString(NO_SUBJECT);

                        String bdy = getMessageText();
                        // A null body stays null here, so sendMessage builds it with getBody
                        // unless the per-recipient reload supplies text.
                        if (bdy != null)
                            bdy = AroundData.substituteAllEntries(set == null ? bdy : set.applyToByName(bdy, false), ":process_id", new StringBuffer().append("").append(workflowId).toString(), false);

                        sendMessage(existingConnection, recipientList, bcc, from, subj, bdy, workflowId, set, userId, smt);
                    }
                },
                                                                   iteration,
                                                                   workflowId,
                                                                   processInstance,
                                                                   false);
            } else
                sendMessage(connection, recipientList = getRecepientEmail(), getMailUserName(), getMailUserName(), getMessageSubject(), getMessageText(), workflowId, null, userId, smt);
        } catch (Throwable ignore) {
            Logger.error(CLASS_ID, "Unable to Send Mail.", ignore, LogReporter.CTGRY_MAIL_SEND, enterpriseID, createdBy, alertID);
            reportError(ignore.getMessage());
        } // catch

        // Success means no error was recorded, either by the catch above or by the per-recipient
        // failures that sendMessage reports without throwing.
        return getErrorDetails() == null;
    }

    /**
     * Sends one message per expanded recipient on a single reused SendMessage builder. A failure
     * for one recipient is reported and the loop moves on, so a partly failed call still sends to
     * the others.
     */
    protected void sendMessage(Connection connection, String recepientEmail,
                               String bcc, String from, String subject,
                               String body, long workflowId,
                               Metricparameterstore parameterstore,
                               long userId,
                               EmailTask smt) {
        Map contentMap = new HashMap();
        // An empty expansion is an error for the whole call, and nothing is sent.
        List l = EmailAddressUtils.buildAddressees(connection, recepientEmail, enterpriseID);
        if (l.size() == 0) {
            reportError(new StringBuffer().append("No qualified users found for e-mailing list ").append(recepientEmail).append('.').toString());
            Logger.warning(CLASS_ID, new StringBuffer().append("No qualified users found for e-mailing list ").append(recepientEmail).append('.').toString(), null);
            return;
        } // if

        // One vector shared with smm: it is cleared for each recipient and refilled by getBody
        // when parameter values add attachments.
        Vector attachments = new Vector();
        MailUtilities.setDebug(true);
        SendMultipartMessage smm = new SendMultipartMessage(MailUtilities.getSession(), attachments, getMailHostName(), CLASS_ID, userId);

        // Falls back to iso-8859-1 when CHARACTER_SET is not set; the default is replaced per
        // recipient below.
        String charset = Controller.getProperties().getProperty("CHARACTER_SET", "iso-8859-1");
        if (isZaplet() && getZapletId() > 0) {
            String zapletUri = Controller.getProperty("ZAPLET_FORM_URI_PATTERN");
            // The pattern is formatted with zapletId, workflowId, "0", "0" and a random number.
            // The random value makes each generated URL different.
            if (zapletUri != null)
                smm.setZaplet(true, MessageFormat.format(zapletUri, new Long(getZapletId()), new Long(workflowId), "0", "0", new Double(Math.random())));
            else
                Logger.warning(CLASS_ID, "Requested Zaplet e-mail, however property ZAPLET_FORM_URI_PATTERN wasn't set. Zaplet ignored.", null);
        } // if

        smm.setEncoding(charset);
        smm.setCC(bcc);
        // The EmailTask resolves the final sender from the enterprise name and the computed from
        // value.
        smm.setFrom(smt.getEmailFrom(getEnterpriseName(), from));
        smm.setBcc("");
        smm.setPriority(messagePriority);

        // the default charset is not named in the content type
        boolean isDefaultCharset = "iso-8859-1".equalsIgnoreCase(charset);
        for (Iterator i = l.iterator(); i.hasNext();) {
            Recipient r = (Recipient) i.next();
            // Recipients the task already lists as sent are skipped. resetContent runs before
            // continue because the loop's own reset at the end is bypassed.
            if (smt.emailSentAlready(r)) {
                smm.resetContent();
                continue;
            }

            // Every recipient gets the same display name, the action's recepientName, alongside
            // their own address.
            smm.setTo(r.eAddress, recepientName);
            attachments.removeAllElements();

            if (r.charset != null)
                smm.setEncoding(r.charset);
            else
                smm.setEncoding(charset);
            String recipientCharset = r.charset != null ? r.charset : charset;
            // Recomputed for each recipient, so a charset suffix is added only for recipients
            // whose charset is not iso-8859-1.
            isDefaultCharset = "iso-8859-1".equalsIgnoreCase(recipientCharset);

            try {
                // Overwrites the shared messageText and messageSubject fields in the recipient's
                // language. A database failure skips only this recipient.
                adjustBodySubjectToRecipient(r);
            } catch (SQLException sqle) {
                String errorMessage = new StringBuffer().append("Action ").append(getActionName()).append(" sending message to ").append(getMailUserName()).append(" failed, c'se ").append(sqle).toString();
                Logger.error(CLASS_ID, errorMessage, null, LogReporter.CTGRY_MAIL_SEND, enterpriseID, createdBy, alertID);
                reportError(errorMessage);
                continue;
            } // catch
            // The reloaded subject, in the recipient's language, filled as the caller filled the one
            // it passed; that one stays when the row has none.
            String recipientSubject = getMessageSubject();
            if (recipientSubject != null && parameterstore != null)
                recipientSubject = AroundData.substituteAllEntries(parameterstore.applyToByName(recipientSubject, false), ":process_id", new StringBuffer().append("").append(workflowId).toString(), false);
            smm.setSubject(recipientSubject != null ? recipientSubject : subject);
            // The reloaded text, in the recipient's language, filled as the caller filled the body
            // it passed. When the row has none, a non-null body is kept for every later recipient:
            // getBody runs at most once per call, with the locale, timezone and charset of the
            // first recipient that reaches this line.
            String recipientBody = getMessageText();
            if (recipientBody != null && parameterstore != null)
                recipientBody = AroundData.substituteAllEntries(parameterstore.applyToByName(recipientBody, false), ":process_id", new StringBuffer().append("").append(workflowId).toString(), false);
            body = recipientBody != null ? recipientBody : body != null ? body :
                   getBody(parameterstore, workflowId, attachments, r.locale, r.timezone, r.charset != null ? r.charset : charset);

            // Checked after the body is built, so missing attachment files skip this recipient
            // with an error rather than send an incomplete mail.
            if (parameterstore != null && !parameterstore.getAllParamAttachmentsExist()) {
                String errorMessage = new StringBuffer().append("One or more attachments attached through parameters do not exist").toString();
                Logger.error(CLASS_ID, errorMessage, null, LogReporter.CTGRY_MAIL_SEND, enterpriseID, createdBy, alertID);
                reportError(errorMessage);
                continue;
            } // if
            // Switches to a mixed multipart only when getBody collected attachments.
            if (attachments != null && attachments.size() > 0)
                smm.setSubType("mixed");

            // For example, an html recipient with charset utf-8 gets "text/html; charset=utf-8". A
            // body without an <HTML> tag, in any letter case, is HTML-encoded and wrapped in a pre
            // block so its line layout is kept.
            if ("html".equals(r.reportFormat)) {
                smm.setType(new StringBuffer().append("text/html").append(isDefaultCharset ? "" :
                                                                           new StringBuffer().append("; charset=").append(recipientCharset).toString()).toString());
                if (body.toUpperCase().indexOf("<HTML>") < 0)
                    smm.setContent(new StringBuffer().append("<html><body><pre>").append(HttpUtils.htmlEncode(body, true, false)).append("</pre></body></html>").toString());
                else
                    smm.setContent(body);
            } else {
                smm.setContent(body);
                smm.setType(new StringBuffer().append("text/plain").append(isDefaultCharset ? "" :
                                                                           new StringBuffer().append("; charset=").append(recipientCharset).toString()).toString());
            } // if

            smm.generateMessage();
            Logger.debug(CLASS_ID, new StringBuffer().append("Sending e-mail: ").append(smm).toString(), null);
            // Only a successful send with a non-null address is appended to the task's sent
            // recipients.
            if (!smm.sendMessage()) {
                String errorMessage = new StringBuffer().append("Action ").append(getActionName()).append(" sending message to ").append(getMailUserName()).append(" failed.").toString();
                Logger.error(CLASS_ID, errorMessage, null, LogReporter.CTGRY_MAIL_SEND, enterpriseID, createdBy, alertID);
                reportError(errorMessage);
            } else {
                Logger.debug(CLASS_ID, new StringBuffer().append("marking ").append(r.eAddress).append(" as sent recipient").toString(), null);
                if (r.eAddress != null)
                    smt.appendToSentRecipients(r.eAddress);
            } // if

            // Clears this recipient's content so that nothing carries over to the next one.
            smm.resetContent();
        } // for
    } // sendMessage

    protected String getBody(Metricparameterstore parameterstore, long workflowId, Vector attachments, Locale locale, TimeZone timezone, String charset) {
        String subst = null;

        if (templateName != null) {
            Map contentMap = parameterstore != null ? parameterstore.toMap(timezone) : new HashMap();
            contentMap.put(".COPYRIGHT", EmailTask.COPYRIGHT_INFO);
            try {
                // locale.toString() is the lookup key, so this path needs a non-null locale.
                subst = MailUtilities.getEmailContent(templateName, locale.toString(), contentMap, timezone);
            } catch (IOException ioe) {
                Logger.error(CLASS_ID, new StringBuffer().append("Email Template ").append(templateName).append(" Not Found").toString(), ioe);
            } // catch
        } else
            subst = getMessageText(locale);

        // The fallback text is returned as is, without parameter, process id or zaplet id
        // substitution.
        if (subst == null || subst.trim().length() <= 0)
            subst = resource.getString(NO_BODY);
        else {
            // This call fills names and also adds any attachment that the parameter values refer
            // to into the shared vector.
            if (parameterstore != null)
                subst = parameterstore.applyToByName(subst, false, attachments, timezone);

            subst = AroundData.substituteAllEntries(subst, ":process_id", new StringBuffer().append("").append(workflowId).toString(), false);

            // ":zaplet_id" is replaced only for zaplet actions. For example, with zapletId 7,
            // ":zaplet_id" becomes "7".
            if (isZaplet())
                subst = AroundData.substituteAllEntries(subst, ":zaplet_id", new StringBuffer().append("").append(getZapletId()).toString(), false);
        } // if

        return subst;
    } // getBody

    /**
     * Reloads the action's message text and subject through a connection set to the recipient's locale
     */
    protected void adjustBodySubjectToRecipient(Recipient recipient) throws SQLException {
        // Opens a separate connection bound to the recipient's user, locale and language, so the
        // same SI_ACTIONS row comes back in that language. If no row is found, an SQLException is
        // thrown, which sendMessage treats as a skip for that recipient. Result set, statement and
        // connection are closed in finally on every path.
        Connection connection = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            connection = SQLHelper.getLocaleConnection(CLASS_ID, true, null, null, recipient.userId,
                                                       recipient.locale, recipient.localeId, recipient.langCode, 0);
            stmt = connection.createStatement();
            rs = stmt.executeQuery(new StringBuffer().append("SELECT SI_ACTIONS.MESSAGE_TEXT,SI_ACTIONS.MESSAGE_SUBJECT FROM SI_ACTIONS WHERE ACTION_ID=").append(actionID).toString());
            if (rs.next()) {
                setMessageText(rs.getString(1));
                // A null column sets the field to null. The caller then keeps the subject or body
                // it was given.
                setMessageSubject(rs.getString(2));
            } else
                throw new SQLException(new StringBuffer().append("Can't retrieve body/subject for action ").append(actionID).append(" recipient ").append(recipient).toString());
        } finally {
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(stmt);
            if (connection != null)
                try {
                    connection.close();
                } catch (SQLException ignore) {}
        } // finally
    } // adjustBodySubjectToRecipient

    /**
     * Returns without changes when there is no zaplet id or no connection. A query error is only
     * logged, so sending goes on with the existing recipients.
     */
    protected void prefillZapletParameters(Connection connection, long workflowId) {
        if (getZapletId() <= 0)
            return;

        if (connection == null)
            return;

        try {
            // The {n,number,#} patterns format ids without grouping separators, so 12345 stays
            // "12345" rather than "12,345".
            SQLHelper.executeQueryX(connection,
                                    MessageFormat.format("SELECT A.USER_ID, A.ASSIGNMENT_TEXT, U.USER_NAME, U.EMAIL_ADDRESS FROM SI_EVENT_ASSIGNMENTS A, SI_USERS U WHERE A.USER_ID = U.USER_ID AND A.PROCESS_INSTANCE_ID={0,number,#} AND A.INFOLET_ID={1,number,#} AND A.STATUS=5",
                                                         new Long(workflowId), new Long(getZapletId())), new ResultHandler() {

                public void handle(ResultSet prefillRS) throws Exception {
                    while (prefillRS.next()) {
                        // The subject takes a row's assignment text only while it is still null or
                        // the literal "Zaplet Email". Once the first row sets it to other text,
                        // later rows leave it alone.
                        if (messageSubject == null || "Zaplet Email".equals(messageSubject))
                            setMessageSubject(prefillRS.getString(2));
                        // Each row adds "USER_NAME:EMAIL_ADDRESS", comma-separated after any
                        // existing recipients.
                        if (recepientEmail == null)
                            recepientEmail = new StringBuffer().append(prefillRS.getString(3)).append(':').append(prefillRS.getString(4)).toString();
                        else
                            recepientEmail = new StringBuffer().append(recepientEmail).append(",").append(prefillRS.getString(3)).append(':').append(prefillRS.getString(4)).toString();

                        Logger.debug(CLASS_ID, "Set zaplet {0} to {1} / {2}", new Object[]{messageSubject, recepientEmail, recepientUserName}, null);
                    }
                }

            });
        } catch (Exception e) {
            Logger.error(CLASS_ID, new StringBuffer().append("In processing query '").append(MessageFormat.format("SELECT A.USER_ID, A.ASSIGNMENT_TEXT, U.USER_NAME, U.EMAIL_ADDRESS FROM SI_EVENT_ASSIGNMENTS A, SI_USERS U WHERE A.USER_ID = U.USER_ID AND A.PROCESS_INSTANCE_ID={0,number,#} AND A.INFOLET_ID={1,number,#} AND A.STATUS=5", new Long(workflowId), new Long(getZapletId()))).append("' to obtain zaplet parameters.").toString(), e);
        } // catch
    } // prefillZapletParameters

    public void log(Connection connection, long processInstance, long iteration) {
        // Logs with the recipient list of the latest send, which stays null if no send has
        // assigned it yet.
        log(connection, processInstance, iteration, recipientList);
    }

    public void setRecepientName(String recepientName) {
        this.recepientName = recepientName;
    }

    public void setRecepientUserName(String recepientUserName) {
        this.recepientUserName = recepientUserName;
    }

    public void setRecepientEmail(String recepientEmail) {
        // a null address never replaces the current one
        if (recepientEmail != null)
            this.recepientEmail = recepientEmail;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    protected void setMessagePriority(int messagePriority) {
        this.messagePriority = messagePriority;
    }

    public void setMessageSubject(String messageSubject) {
        this.messageSubject = messageSubject;
    }

    public void setMailHostName(String mailHostName) {
        this.mailHostName = mailHostName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public void setMailUserName(String mailUserName) {
        this.mailUserName = mailUserName;
    }

    public String getRecepientName() {
        return recepientName;
    }

    public String getRecepientUserName() {
        return recepientUserName;
    }

    public String getRecepientEmail() {
        return recepientEmail;
    }

    public String getMessageText(Locale recepientLocale) {
        // Both branches return the same field, so the locale does not change the result. Language
        // differences come from adjustBodySubjectToRecipient reloading the field.
        if (recepientLocale != null && !recepientLocale.equals(Locale.getDefault()))

            return messageText;
        return messageText;
    }

    public String getMessageText() {
        return messageText;
    }

    public String getMessageSubject() {
        return messageSubject;
    }

    public String getMailHostName() {
        return mailHostName;
    }

    public String getMailUserName() {
        return mailUserName;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setZaplet(boolean zaplet) {
        zapletEmail = zaplet;
    }

    public boolean isZaplet() {
        return zapletEmail;
    } // isZaplet

    public void setZapletId(long zapletId) {
        this.zapletId = zapletId;
    }

    public long getZapletId() {
        return zapletId;
    }

    /**
     * Decide if this should be marked as zaplet based on template name
     */
    protected void checkZapletByTemplate() {
        // A positive zapletId is required in every case. With id 7, a template named
        // "MyZapletForm" turns the flag on even when ZAPLET_STYLE was not "Y". With id 0, the flag
        // is cleared even when ZAPLET_STYLE was "Y".
        setZaplet(zapletId > 0 && (zapletEmail || (templateName != null && templateName.toLowerCase().indexOf("zaplet") >= 0)));
    } // checkZapletByTemplate

    public static String getCopyright() {
        String copyright = null;
        try {
            copyright = resource.getString(COPYRIGHT);
        } catch (MissingResourceException mre) {
            Logger.warning(CLASS_ID, new StringBuffer().append("Copyright detail is missing in resource ").append(mre).toString(), null);
        }
        // The built-in notice is used only when the resource lookup fails.
        return copyright != null ? copyright : "Copyright &copy; Example Corp. 1999-2005 All rights reserved. (patent pending)";
    } // getCopyright

    /**
     * Expands an address string, returns the addresses joined by commas, and adds each one to the
     * caller's map under its report format. For example, a(html), b(text) and c(html) return
     * "a,b,c" and leave html→"a,c" and text→"b" in the map. A null input returns null and leaves
     * the map untouched; an empty expansion also returns null.
     */
    protected String refineAndGroup(Map reportFormats, Connection connection, String magicEmailString, int enterpriseId) {
        if (magicEmailString == null)
            return null;

        List l = EmailAddressUtils.buildAddressees(connection, magicEmailString, enterpriseId);

        String pureEmails = null;
        for (int i = 0; i < l.size(); i++) {

            Recipient r = (Recipient) l.get(i);
            String ext = null;
            if (r != null) {
                if (pureEmails == null)
                    pureEmails = r.eAddress;
                else
                    pureEmails = new StringBuffer().append(pureEmails).append(",").append(r.eAddress).toString();

                ext = (String) reportFormats.get(r.reportFormat);
                if (ext == null)
                    ext = r.eAddress;
                else
                    ext = new StringBuffer().append(ext).append(",").append(r.eAddress).toString();
                reportFormats.put(r.reportFormat, ext);
            } // r
        } // for
        return pureEmails;
    } // refineAndGroup

    /**
     * setDateParameterFormat
     * @param mps Metricparameterstore
     */
    public void setDateParameterFormat(Metricparameterstore mps) {

        // Looks up EMAIL_DATE_PARAM_FORMAT in the DateDisplay bundle, then DEFAULT_FORMAT. When
        // neither exists, the parameters are left unchanged.
        if (mps == null || mps.size() == 0)
            return;

        String emailDateFormat = null;
        SimpleDateFormat emailSimpleDateFormat = null;
        ResourceBundle dateResource = Controller.getResourceBundle("DateDisplay", null);
        try {
            emailDateFormat = dateResource.getString("EMAIL_DATE_PARAM_FORMAT");
        } catch (MissingResourceException mre) {
            Logger.info(CLASS_ID, "EMAIL_DATE_PARAM_FORMAT is missing in resource.Looking for DEFAULT_FORMAT", null);
            try {
                emailDateFormat = dateResource.getString("DEFAULT_FORMAT");
            } catch (MissingResourceException mre2) {
                Logger.info(CLASS_ID, "DEFAULT_FORMAT is missing in resource", null);
            }
        }

        if (emailDateFormat == null)
            return;

        // Locale.US keeps month and day names the same for every recipient. An invalid pattern
        // throws here, outside the per-parameter try, and reaches the caller.
        emailSimpleDateFormat = new SimpleDateFormat(emailDateFormat, Locale.US);

        if (emailSimpleDateFormat != null)
            for (int i = 0; i < mps.size(); i++) {
                // A failure on one parameter is swallowed, and the loop continues with the rest.
                try {
                    Metricparameters metricparameters = (Metricparameters) mps.get(i);
                    int paramType = metricparameters.getParameterType();
                    // 91 is the date parameter type
                    if (paramType == Metricparameters.DATE)
                        metricparameters.setParameterFormat(emailSimpleDateFormat);
                } catch (Exception e) {}
            } // for

    } // setDateParameterFormat

    static Class genericMailActionClass;

    /**
     * Turns a missing class into NoClassDefFoundError, so a failed lookup stops the static
     * initialization of the resource field.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    } // loadClass

} // GenericMailAction
