/*
 * Sends an action's e-mail and can attach reports built from infolets linked to the action. The
 * constructor reads the priority and attachment options from the action row. setAttachmentsDetails
 * then counts rows in si_action_attachments_v and fills arrays of report and metric IDs in display
 * order. When attachments exist, sendMessage loads parameters for each attached metric,
 * substitutes iterated action parameters, runs each infolet for an instance ID and passes
 * everything to Sendserverreportsemail. Without attachments it defers to GenericMailAction. The
 * four arrays share index positions and are sized by associationCount.
 */
package com.fendatix.systemi.server.action;

import com.fendatix.log.LogReporter;
import com.fendatix.log.Logger;
import com.fendatix.systemi.client.reports.ReportInfolet;
import com.fendatix.systemi.mail.EmailTask;
import com.fendatix.systemi.mail.Sendserverreportsemail;
import com.fendatix.systemi.server.common.Metricparameters;
import com.fendatix.systemi.server.common.Metricparameterstore;
import com.fendatix.systemi.sql.FieldCoder;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.Locale;

public class MailAction extends GenericMailAction {
    private static final String CLASS_ID = "MailAction";

    /**
     * Report ID per attachment, indexed in step with associatedMetricID, instanceId and
     * assocMetricParameters; null when the action has no attachment rows.
     */
    protected int[] associatedReportID;

    protected int[] associatedMetricID;

    /**
     * False only when ATTACHMENT_OPTION is 1; see setIsAttachOption.
     */
    protected boolean isAttachOption;

    protected int attachmentType;

    /**
     * Set only from the attachment count; it stays 0 when none are found, which routes sendMessage
     * to the generic mail path.
     */
    protected int associationCount;

    /**
     * Filled in sendMessage with the value returned by running each attached infolet.
     */
    protected long[] instanceId;

    /**
     * Rebuilt on every sendMessage call from the metric ID and the schedule-dependent where
     * clause.
     */
    protected Metricparameterstore[] assocMetricParameters;

    /**
     * setAttachmentsDetails runs last and builds its queries from actionID as the superclass
     * constructor left it.
     */
    public MailAction(ResultSet rs, Connection con) throws SQLException {
        super(rs, con);
        setMessagePriority(rs.getInt("MESSAGE_PRIORITY"));
        setIsAttachOption(rs.getInt("ATTACHMENT_OPTION"));
        setAttachmentType(rs.getInt("ATTACHMENT_TYPE"));
        setAttachmentsDetails(con);
    }

    protected void sendMessage(Connection con, String to, String cc, String bcc, String subject, String body,
            long scheduleId, Metricparameterstore params, long tReportRunId, EmailTask emailTask) {
        String whereClause = "";
        // With a positive scheduleId, parameters are limited to this action's rows; otherwise only
        // rows whose ACTION_ID is null or 0 match. The clause ends with the METRIC_ID column, the
        // position where HTTPAction passes a bare column name, and the metric ID is supplied as
        // the key.
        if (scheduleId > 0) {
            whereClause = new StringBuffer().append(" ACTION_ID = ").append(actionID).append(" AND METRIC_ID ")
                    .toString();
        }
        else {
            whereClause = " NVL(ACTION_ID, 0) = 0 AND METRIC_ID ";
        }

        if (associationCount > 0) {
            for (int index = 0; index < associationCount; index++) {
                // Overwrites any stores left from a previous call, so each send works on freshly
                // loaded parameters.
                assocMetricParameters[index] = Metricparameterstore.createParameterStore(con,
                        associatedMetricID[index], whereClause);
            }
        }

        Sendserverreportsemail sendserverreportsemail = new Sendserverreportsemail(associationCount);

        if (associationCount > 0) {
            int index = 0;
            // A true entry marks an attachment whose infolet could not be run; canBuildAllReports
            // checks these flags.
            boolean[] reportArray = new boolean[associationCount];

            try {
                for (index = 0; index < associationCount; index++) {
                    reportArray[index] = false;
                    if (assocMetricParameters[index] != null) {
                        Logger.debug("MailAction", new StringBuffer().append("Associated infolet has parameters ")
                                .append(assocMetricParameters[index]).toString(), null);
                        // The callback is empty, so only the work doForAllParameterInstances does
                        // on the store itself has any effect here.
                        assocMetricParameters[index].doForAllParameterInstances(con,
                                new Metricparameterstore.DoableForParametersSet() {
                                    public void doForSet(Connection conn, Metricparameterstore singleParamStore)
                                            throws Throwable {
                                    }
                                }, -1, scheduleId, -1, false);
                    }
                    // If user didn't set body, then create default one.
                    if (body == null) {
                        // The body parameter is reassigned, so a default body is built on the
                        // first pass and reused on later passes.
                        body = getBody(params, scheduleId, null, Locale.getDefault(), null, null);
                    }
                    sendserverreportsemail.setEmailParams(to, emailTask.getEmailFrom(getEnterpriseName(),
                            getMailUserName()), subject, body, messagePriority, getMailHostName(),
                            getAttachmentType(), getIsAttachOption(), tReportRunId);
                    // Must run before getInstanceId so that the infolet runs with the action's
                    // iterated values already substituted.
                    checkIfHaveToIterAssocMetricParams(assocMetricParameters[index], params);

                    try {
                        // A failure only flags this attachment; the loop goes on so every failing
                        // report is logged by canBuildAllReports.
                        instanceId[index] = getInstanceId(associatedMetricID[index], assocMetricParameters[index], con);
                    }
                    catch (Exception e) {
                        Logger.error("MailAction", new StringBuffer().append("Getting instance id failed for report: ")
                                .append(associatedReportID[index]).toString(), null);
                        reportArray[index] = true;
                    }
                }

                // A single flagged attachment cancels the whole e-mail rather than sending a
                // partial set of reports.
                if (true == canBuildAllReports(reportArray)) {
                    sendserverreportsemail.setReportParams(associatedReportID, associatedMetricID, String
                            .valueOf(getEnterpriseID()), 0, instanceId, con, assocMetricParameters);
                    // A true return from sendReportEmails leads to the failure log and to
                    // reportError with the sender's status message.
                    if (sendserverreportsemail.sendReportEmails(emailTask)) {
                        Logger.error("MailAction", new StringBuffer().append("Action failed ").append(getActionName())
                                .append(" (send report e-mail) ").append(sendserverreportsemail.getStatusMsg()).append(
                                        "!").toString(), null, LogReporter.CTGRY_MAIL_SEND, enterpriseID, createdBy, alertID);
                        reportError(sendserverreportsemail.getStatusMsg());
                    }
                }
                else {
                    reportError("Some associated report(s) cannot be built. Hence not sending this email.");
                }
            }
            catch (Throwable ex) {
                // Any Throwable in the attachment path aborts the send and records its message as
                // the action error.
                Logger.error("MailAction", new StringBuffer().append("Unable to Send Mail for ").append(getActionName())
                        .toString(), ex, LogReporter.CTGRY_MAIL_SEND, enterpriseID, createdBy, alertID);
                reportError(ex.getMessage());
            }
        }
        else {
            // With no attachments, the plain message is sent by the superclass, including cc and
            // bcc.
            super.sendMessage(con, to, cc, bcc, subject, body, scheduleId, params, tReportRunId, emailTask);
        }
    }

    public void setAssociatedMetricID(int MTID, int index) {
        associatedMetricID[index] = MTID;
    }

    public int getAssociatedMetricID(int index) {
        return associatedMetricID[index];
    }

    public void setAssociatedReportID(int RPID, int index) {
        associatedReportID[index] = RPID;
    }

    public int getAssociatedReportID(int index) {
        return associatedReportID[index];
    }

    /**
     * A value of 1 gives false; any other value, for example 0 or 2, gives true.
     */
    public void setIsAttachOption(int optReportAsBody) {
        isAttachOption = (optReportAsBody != 1);
    }

    public boolean getIsAttachOption() {
        return isAttachOption;
    }

    public void setAttachmentType(int type) {
        attachmentType = type;
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public void setAssociationCount(int count) {
        associationCount = count;
    }

    public int getAssociationCount() {
        return associationCount;
    }

    /**
     * Runs a count query and then a detail query. With a count of 0, the arrays stay null and
     * associationCount is left unchanged.
     */
    public void setAttachmentsDetails(Connection con) {
        String QRYSELCOUNTATTACHMENT = "select count(*) from si_action_attachments_v where action_id=";
        StringBuffer queryString = new StringBuffer(QRYSELCOUNTATTACHMENT);
        queryString.append(actionID);

        int countAttachment = SQLHelper.executeQuery(con, queryString.toString(), 1, 0);

        if (countAttachment > 0) {
            setAssociationCount(countAttachment);
            associatedReportID = new int[countAttachment];
            associatedMetricID = new int[countAttachment];
            instanceId = new long[countAttachment];
            assocMetricParameters = new Metricparameterstore[countAttachment];
            int attachIndex = 0;
            String QRYSELATTACHMENTDETAILS = "select report_id,metric_id from si_action_attachments_v where action_id=";
            StringBuffer queryAttachmentString = new StringBuffer(QRYSELATTACHMENTDETAILS);
            queryAttachmentString.append(actionID);
            queryAttachmentString.append(" order by display_order asc");
            ResultSet resultAttachment = null;
            try {
                resultAttachment = SQLHelper.getResultSet(con, queryAttachmentString.toString());

                // Rows are stored in display order; more rows than counted would index past the
                // arrays, and that exception is logged below, keeping the rows already read.
                while (resultAttachment.next()) {
                    setAssociatedReportID(resultAttachment.getInt("report_id"), attachIndex);
                    setAssociatedMetricID(resultAttachment.getInt("metric_id"), attachIndex);
                    attachIndex++;
                }
            }
            catch (Exception ex) {
                Logger.error(CLASS_ID, "exception in setAttachmentDetails", ex);
            }
            finally {
                SQLHelper.closeAll(resultAttachment);
            }

        }// end if

    }

    /**
     * Runs the attached infolet with its parameters and returns the ID that runInfolet produces.
     * Exceptions are logged with the metric ID and rethrown so that sendMessage can flag the
     * attachment.
     */
    private long getInstanceId(int metricId, Metricparameterstore associatedParam, Connection con) throws Exception {
        long returnValue = -1;
        try {
            returnValue = ReportInfolet.createReportInfolet(con, metricId).runInfolet(con, -1, associatedParam);
        }
        catch (Exception e) {
            Logger.error(CLASS_ID, new StringBuffer().append("Exception while running the associated infolet:").append(
                    metricId).toString(), e);
            throw e;
        }
        return returnValue;
    }

    /**
     * Replaces an attached metric's parameter with a date-adjusted copy of the action parameter
     * when the names match, the data source IDs match and that ID is the iterate source. Only the
     * first iterative action parameter decides the source. A null store on either side leaves
     * everything unchanged.
     */
    private void checkIfHaveToIterAssocMetricParams(Metricparameterstore associatedParam, Metricparameterstore actionParam) {
        if (null == associatedParam || null == actionParam) {
            return;
        }

        long iterateSrcMetId = getIterateSourceMetId(actionParam);
        if (-1 == iterateSrcMetId) {
            Logger.debug(CLASS_ID, "no action param has iterate option. returning.", null);
            return;
        }
        Logger.debug(CLASS_ID, new StringBuffer().append("iterate param source metric id:").append(iterateSrcMetId)
                .toString(), null);

        try {
            int associatedParamSize = associatedParam.size();
            int actionParamSize = actionParam.size();
            for (int i = 0; i < associatedParamSize; i++) {
                Metricparameters associatedParm = (Metricparameters) associatedParam.elementAt(i);
                for (int j = 0; j < actionParamSize; j++) {
                    Metricparameters actionParm = (Metricparameters) actionParam.elementAt(j);
                    Logger.debug(CLASS_ID, new StringBuffer().append("associated Metric Param name:").append(
                            associatedParm.getParameterName()).toString(), null);
                    Logger.debug(CLASS_ID, new StringBuffer().append("action Param name:").append(
                            actionParm.getParameterName()).toString(), null);
                    Logger.debug(CLASS_ID, new StringBuffer().append("associated Metric Param source metric id:")
                            .append(associatedParm.getDataSourceId()).toString(), null);
                    Logger.debug(CLASS_ID, new StringBuffer().append("action Param source metric id:").append(
                            actionParm.getDataSourceId()).toString(), null);
                    // check if parameter names are same && parameter datasource
                    // id's are same && this is an iterate parameter.
                    if (associatedParm.getParameterName().equals(actionParm.getParameterName())
                            && associatedParm.getDataSourceId() == actionParm.getDataSourceId()
                            && associatedParm.getDataSourceId() == iterateSrcMetId) {
                        // create a new Metric parameter and adjust the
                        // value/format to Metric date format
                        Metricparameters adjustedMetricParm = new Metricparameters(actionParm);
                        convertDateToMetricFormat(adjustedMetricParm);
                        // Remove then add at the same index keeps the parameter's position in the
                        // store; an exception stops further replacements and is only logged.
                        associatedParam.remove(i);
                        associatedParam.add(i, adjustedMetricParm);
                    }
                }
            }
        }
        catch (Exception e) {
            Logger.error(CLASS_ID, "exception in checkIfHaveToIterAssocMetricParams", e);
        }
    }

    /**
     * Returns the data source ID of the first parameter marked iterative; it returns -1 for a null
     * store, when no parameter is iterative, or when reading the store throws.
     */
    public long getIterateSourceMetId(Metricparameterstore actionParam) {
        if (null == actionParam) {
            Logger.debug(CLASS_ID, "store is null. returning -1", null);
            return -1;
        }
        try {
            int a_pSize = actionParam.size();
            for (int i = 0; i < a_pSize; i++) {
                Metricparameters actionParm = (Metricparameters) actionParam.elementAt(i);
                if (actionParm.isIterative()) {
                    return actionParm.getDataSourceId();
                }
            }

        }
        catch (Exception e) {
            //ignore
        }
        return -1;
    }

    /**
     * Appends the attached metric IDs, giving for example "... associated infolets 12,34" for two
     * attachments.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer(super.toString());
        if (null != associatedMetricID) {
            buf.append(" associated infolets ");
            int length = associatedMetricID.length;
            for (int i = 0; i < length; i++) {
                buf.append(associatedMetricID[i]);
                if (i < (length - 1)) {
                    buf.append(",");
                }
            }
        }
        return buf.toString();
    }

    /**
     * Only Types.DATE parameters change: the value is parsed with its own format and rewritten
     * with FieldCoder.DATEDEFORMAT, which also becomes its format. Other types pass through
     * untouched. A parse failure is logged and leaves value and format as they were.
     */
    protected void convertDateToMetricFormat(Metricparameters newMp) {
        // check if Metric parameter is a date
        int mpDataType = newMp.getParameterType();
        try {
            switch (mpDataType) {
                case Types.DATE:
                    Logger.debug(CLASS_ID, new StringBuffer().append("param value before =").append(
                            newMp.getParameterValue()).toString(), null);
                    Logger.debug(CLASS_ID, new StringBuffer().append("param format before =").append(
                            newMp.getParameterFormat()).toString(), null);
                    Date adjustedDate = newMp.getParameterFormat().parse(newMp.getParameterValue());
                    newMp.setParameterValue(FieldCoder.DATEDEFORMAT.format(adjustedDate));
                    newMp.setParameterFormat(FieldCoder.DATEDEFORMAT);
                    Logger.debug(CLASS_ID, new StringBuffer().append("param value after =").append(
                            newMp.getParameterValue()).toString(), null);
                    Logger.debug(CLASS_ID, new StringBuffer().append("param format after =").append(
                            newMp.getParameterFormat()).toString(), null);
                    break;
                default:
                    break;
            }

        }
        catch (Exception ex) {
            Logger.error(CLASS_ID, "exception while setting metric date param format and value", ex);
        }
    }

    /**
     * Checks whether all associated reports can be built.
     */
    private boolean canBuildAllReports(boolean[] array) {
        // A null array counts as not buildable; the first flagged entry logs its report ID and
        // stops the check.
        if (null == array) {
            return false;
        }
        int length = array.length;
        for (int i = 0; i < length; i++) {
            if (array[i]) {
                Logger.error(CLASS_ID, new StringBuffer().append("Cannot build report: ").append(
                        associatedReportID[i]).toString(), null);
                return false;
            }
        }
        return true;
    }
}
