/*
 * Servlet form processor for an offline briefcase page: it lists assignments fetched from a remote
 * application over SOAP alongside assignment files held in local incoming, outgoing and delete
 * directories, and it handles sign-on, sign-off, download, delete and synchronize actions.
 * validateFormData handles the get, delete and signon actions. producePageData handles synchronize
 * and signoff and then builds the page map. Both read the per-session Status object, whose ifh and
 * orh helpers own the directories, queues and task sets. The page map holds an online section from
 * fillOnline only while the user is logged, an offlinelist section on every render, and errors
 * collected by reportError under the error key.
 */
package com.fendatix.systemi.client.servlet.offline;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.SoapHelper;
import com.fendatix.systemi.client.servlet.servant.OfflineBaseFormProcessor;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.util.HttpUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

/**
 * Implementing Constants brings in the STATE_* codes that getAssignmentState returns and
 * fillAssignment switches on.
 */
public class Infocenter extends OfflineBaseFormProcessor implements Constants {

    /**
     * Keys under which each row map stores the remote status text and the local state text.
     */
    public static final String HV_STATUS = "status";
    public static final String HV_STATE = "state";

    /**
     * Tag passed to every Logger call in this class.
     */
    private static final String CLASS_ID = "Infocenter";

    /**
     * Runs the requested action before any list is built, so the lists reflect it. When logged,
     * synchronize queues outgoing and deleted names and calls orh.update(); when not logged, it
     * signs off instead. signoff also drops the session username. INFO_ON is a fixed entry for the
     * template.
     */
    protected HashMap producePageData() {
        Status acc = Status.getStatus(this);

        String action = getStringParameterValue("action", null, 0);

        HashMap hv = new HashMap();
        hv.put("INFO_ON", "_on");

        Logger.debug(CLASS_ID, "Infocenter action :" + action, null);
        if ("synchronize".equals(action)) {
            if (acc.logged) {
                Logger.debug(CLASS_ID, "Synchronizing submitted forms.", null);
                // add a stuff for return back to online environment.
                addAssignToSet(acc.orh);
                acc.orh.update();
            }
            else {
                acc.signOff();
            }
        }
        else if ("signoff".equals(action)) {
            acc.signOff();
            req.getSession(false).removeValue("username");
        }

        Logger.debug(CLASS_ID, "User " + (acc.logged ? "logged" : "not logged"), null);
        // fillOnline may itself sign off when the remote call fails, but fillOffline still runs,
        // so local files are listed either way.
        if (acc.logged) {
            fillOnline(hv, acc);
        }
        fillOffline(hv, acc);


        acc.populateToPage(hv);
        // refresh is set only while a logged, online session still has queued downloads, uploads
        // or deletions. Its value is the page map itself and serves only as a non-null flag.
        if (acc.logged && !acc.offline && (acc.ifh.tasksSet.size() > 0 || acc.orh.tasksSet.size() > 0 || acc.orh.deleteSet.size() > 0)) {
            hv.put("refresh", hv);
        }
        return hv;
    }

    /**
     * Uses File.list only for the filter's side effect: the returned array is ignored and the
     * filter fills the helper's sets. Outgoing names not ending in .xml go to tasksSet, and
     * delete-directory names ending in .xml go to deleteSet. For example, outgoing a.dat is queued
     * but a.xml is not. A directory that does not exist adds nothing.
     */
    private void addAssignToSet(OutgoingResultHelper orh) {
        if (orh.outgoingDir.exists()) {
            orh.outgoingDir.list(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    if (!name.endsWith(".xml")) {
                        orh.tasksSet.add(name);
                        return true;
                    }
                    return false;
                }
            });
        }

        Logger.debug(CLASS_ID, "tasks set before sync :" + orh.tasksSet, null);
        if (orh.deleteDir.exists()) {
            orh.deleteDir.list(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    if (name.endsWith(".xml")) {
                        orh.deleteSet.add(name);
                        return true;
                    }
                    return false;
                }
            });
        }
        Logger.debug(CLASS_ID, "tasks set before sync :" + orh.deleteSet, null);
    }

    /**
     * Fetches the user's assignments from the remote application and stores them as row maps under
     * online.assignments. The response value is either a Parameter[] of assignments or a single
     * Parameter for just one; both paths derive id, status text and local state the same way. A
     * null response or a Fault signs the user off and writes the error to the page map. A
     * ClassCastException from an unexpected response shape writes its error into the online map
     * instead.
     */
    void fillOnline(Map hv, final Status acc) {
        final Map onlineMap = new HashMap(100);
        // setDarkRowColor and triggerRowColor come from the base class; this reset precedes the
        // triggerRowColor call that each fillAssignment makes.
        setDarkRowColor(false);
        // userId is sent as text, so 42 becomes "42".
        SoapHelper.Parameter[] params = {new SoapHelper.Parameter("userId", "" + acc.userId)};

        try {
            SoapHelper.Parameter assignResp =
                    (SoapHelper.Parameter) SoapHelper.doSoapCall(acc.endPointUrl, SoapHelper.createCall("getAssignments", params, null, null), acc.cookies);
            if (assignResp == null) {
                reportError(hv, "Online application not available, or you have network problems.");
                acc.signOff();
            }
            else {
                if ("getAssignmentsResponse".equals(assignResp.name)) {
                    List assigns = new ArrayList();
                    if (assignResp.value instanceof SoapHelper.Parameter[]) {
                        SoapHelper.Parameter[] assignList = (SoapHelper.Parameter[]) assignResp.value;
                        for (int q = 0; q < assignList.length; q++) {
                            // One-element array so getAssignmentState can hand back the download
                            // error text alongside the state.
                            final String[] errMsg = new String[1];
                            String assignId = getAssignmentId((SoapHelper.Parameter[]) assignList[q].value);
                            String statusTxt = getAssignmentStatus((SoapHelper.Parameter[]) assignList[q].value);
                            int state = getAssignmentState(assignId, acc, errMsg);
                            // Rows whose local state code is 4 or higher are left out of the
                            // online list; which STATE_* codes that covers depends on Constants.
                            if (state < 4) {
                                assigns.add(fillAssignment((SoapHelper.Parameter[]) assignList[q].value,
                                        state, statusTxt, errMsg[0]));
                            }

                        }
                    }
                    else if (assignResp.value instanceof SoapHelper.Parameter) {
                        final String[] errMsg = new String[1];
                        String assignId = getAssignmentId((SoapHelper.Parameter[]) ((SoapHelper.Parameter) assignResp.value).value);
                        String statusTxt = getAssignmentStatus((SoapHelper.Parameter[]) ((SoapHelper.Parameter) assignResp.value).value);

                        int state = getAssignmentState(assignId, acc, errMsg);
                        if (state < 4) {
                            assigns.add(fillAssignment((SoapHelper.Parameter[]) ((SoapHelper.Parameter) assignResp.value).value, state, statusTxt, errMsg[0]));
                        }
                    }
                    // Stored even when no row passes the filter, as an empty list.
                    onlineMap.put("assignments", assigns);
                }
                else if ("Fault".equals(assignResp.name)) {
                    // The Fault details are not read; the outcome is the same whatever shape they
                    // have.
                    if (assignResp.value instanceof SoapHelper.Parameter[]) {
                        //We have error to report
                        /* Actually all we need is to sign off automatically */
                    }
                    acc.signOff();
                    reportError(hv, "Logged off.");
                }
                else {
                    reportError(hv, "Response received to wrong method " + assignResp.name + ".");
                }
            }
        }
        catch (ClassCastException e) {
            Logger.error(CLASS_ID, "Response pb:", e);
            // This error goes into the online map, not the top-level page map used by the other
            // failure paths.
            reportError(onlineMap, "Online application returned not well formed response.");
        }
        // online is stored after failures too, so the template may see it without an assignments
        // entry.
        hv.put("online", onlineMap);
        Logger.debug(CLASS_ID, "Filled online results.", null);
    }

    /**
     * Builds offlinelist.assignments from local files in three passes, incoming, outgoing then
     * delete, appending to one list so rows keep that pass order; within a directory the order is
     * whatever File.list yields. Each pass uses File.list only to visit names and parses each .xml
     * file until its first INFOLET_METADATA element, which becomes one row. Files without that
     * element produce no row.
     */
    void fillOffline(Map hv, final Status acc) {
        final List l = new ArrayList();
        Map offlineMap = null;
        setDarkRowColor(false);
        // One parser serves every file in all three passes; the parses run one after another.
        final SAXParser saxParser = Controller.getSaxParser(false, true);
        offlineMap = new HashMap();
        if (acc.ifh.incomeDir.isDirectory()) {
            acc.ifh.incomeDir.list(new FilenameFilter() {

                public boolean accept(File dir, String name) {
                    if (name.endsWith(".xml")) {
                        try {
                            saxParser.parse(new File(dir, name), new HandlerBase() {
                                public void startElement(String name, AttributeList atts) throws SAXException {
                                    if ("INFOLET_METADATA".equals(name)) {
                                        HashMap assignMap = new HashMap();
                                        triggerRowColor(assignMap);
                                        assignMap.put("assignId", atts.getValue("ID"));
                                        assignMap.put("assignName", atts.getValue("NAME"));
                                        assignMap.put("procId", atts.getValue("PROC_ID"));
                                        assignMap.put(HV_STATUS, atts.getValue("STATUS"));
                                        // load holds the row map itself, acting only as a non-null
                                        // flag.
                                        assignMap.put("load", assignMap);
                                        String errorCode = atts.getValue("ERR_CODE");
                                        // Incoming files whose metadata carry an ERR_CODE get no
                                        // offline row; getAssignmentState reads that error for the
                                        // online list instead.
                                        if (errorCode == null || errorCode.length() == 0) {
                                            assignMap.put(HV_STATE, "Downloaded");
                                            l.add(assignMap);
                                        }
                                        // Thrown after the first metadata element, whether or not
                                        // a row was added, to stop reading the file. The catch
                                        // below swallows it, so a malformed file is also skipped
                                        // without a log entry.
                                        throw new SAXException("Stop parsing.");
                                    }
                                }
                            });
                        }
                        catch (IOException e) {
                            Logger.error(CLASS_ID, "IO at parsing", e);
                        }
                        catch (SAXException e) {
                            //We have caught everything
                        }
                        // The return value only shapes the array from list, which is ignored.
                        return true;
                    }
                    return false;
                }
            });
        }
        if (acc.orh.outgoingDir.isDirectory()) {
            acc.orh.outgoingDir.list(new FilenameFilter() {

                public boolean accept(File dir, String name) {
                    if (name.endsWith(".xml")) {
                        try {
                            saxParser.parse(new File(dir, name), new HandlerBase() {
                                public void startElement(String name, AttributeList atts) throws SAXException {
                                    if ("INFOLET_METADATA".equals(name)) {
                                        HashMap assignMap = new HashMap(2);
                                        triggerRowColor(assignMap);
                                        assignMap.put("assignId", atts.getValue("ID"));
                                        assignMap.put("assignName", atts.getValue("NAME"));
                                        assignMap.put("procId", atts.getValue("PROC_ID"));
                                        assignMap.put(HV_STATUS, atts.getValue("STATUS"));
                                        String errmsg = atts.getValue("ERR_CODE");
                                        // The queue check comes first, so a queued file shows
                                        // Synchronizing even when it carries an ERR_CODE.
                                        if (acc.orh.isAssignInQueue(atts.getValue("ID"))) {
                                            assignMap.put(HV_STATE, "Synchronizing");
                                        }
                                        else if (errmsg != null && errmsg.length() != 0) {
                                            assignMap.put(HV_STATE, "Sync failed");
                                            // ERR_MARK holds the row map itself as a non-null
                                            // flag.
                                            assignMap.put("ERR_MARK", assignMap);
                                            assignMap.put("SYNC_ERR_MSG", errmsg);
                                        }
                                        else {
                                            assignMap.put(HV_STATE, "Ready for sync");
                                        }
                                        l.add(assignMap);
                                        throw new SAXException("Stop parsing.");
                                    }
                                }
                            });
                        }
                        catch (IOException e) {
                            Logger.error(CLASS_ID, "IO at parsing", e);
                        }
                        catch (SAXException e) {
                            //We have caught everything
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
        if (acc.orh.deleteDir.isDirectory()) {
            acc.orh.deleteDir.list(new FilenameFilter() {

                public boolean accept(File dir, String name) {
                    if (name.endsWith(".xml")) {
                        try {
                            saxParser.parse(new File(dir, name), new HandlerBase() {
                                public void startElement(String name, AttributeList atts) throws SAXException {
                                    if ("INFOLET_METADATA".equals(name)) {
                                        HashMap assignMap = new HashMap(2);
                                        triggerRowColor(assignMap);
                                        assignMap.put("assignId", atts.getValue("ID"));
                                        assignMap.put("assignName", atts.getValue("NAME"));
                                        assignMap.put("procId", atts.getValue("PROC_ID"));
                                        assignMap.put(HV_STATUS, atts.getValue("STATUS"));
                                        // Deleted files always show Removed and are disabled;
                                        // their ERR_CODE is not read.
                                        assignMap.put(HV_STATE, "Removed");
                                        assignMap.put("disabled", "disabled");
                                        l.add(assignMap);
                                        throw new SAXException("Stop parsing.");
                                    }
                                }
                            });
                        }
                        catch (IOException e) {
                            Logger.error(CLASS_ID, "IO at parsing", e);
                        }
                        catch (SAXException e) {
                            //We have caught everything
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
        // Stored even when no directory exists, giving an empty list.
        offlineMap.put("assignments", l);
        hv.put("offlinelist", offlineMap);
    }


    /**
     * Returns the message unchanged; fillAssignment routes the download error text through it.
     */
    static String getDownloadErrorMsg(String message) {
        return message;
    }

    /**
     * Accumulates messages under the error key after HttpUtils.toJavaString conversion, joining
     * them with "; ". For example, reporting A then B leaves "A; B", after conversion. It writes
     * to whichever map it is given, so errors can land in the page map or in a nested map.
     */
    void reportError(Map hv, String msg) {
        msg = HttpUtils.toJavaString(msg);
        String currMsg = (String) hv.get("error");
        currMsg = (currMsg == null) ? msg : (currMsg + "; " + msg);
        hv.put("error", currMsg);
    }

    /**
     * Handles delete, get and signon. Returns null unless an error map was built, or, for signon,
     * whatever signOn returns. Ids come from indexed assignment parameters read from index 0 up to
     * the first null; reaching the loop body means the id is not null.
     */
    protected HashMap validateFormData() {
        HashMap hv = null;
        Status acc = Status.getStatus(this);
        String action = getStringParameterValue("action", null, 0);
        if ("delete".equals(action)) {
            for (int q = 0; null != getStringParameterValue("assignment", null, q); q++) {
                String assignment = getStringParameterValue("assignment", null, q);
                // Ids must be bare file names; any other id is logged and skipped while the rest
                // are still processed.
                if (!isPlainFileName(assignment)) {
                    Logger.error(CLASS_ID, "Invalid assignment id: " + assignment, null);
                    continue;
                }
                // Each accepted id is passed to both the incoming and the outgoing helper.
                acc.ifh.moveAssignmentToDelete(assignment);
                acc.orh.moveAssignmentToDelete(assignment);
            }
        }
        else if ("get".equals(action)) {
            //Try to download assignments
            Logger.debug(CLASS_ID, "Adding assignments to briefcase", null);
            List addedList = new ArrayList();
            for (int q = 0; null != getStringParameterValue("assignment", null, q); q++) {
                String assignment = getStringParameterValue("assignment", null, q);
                if (!isPlainFileName(assignment)) {
                    Logger.error(CLASS_ID, "Invalid assignment id: " + assignment, null);
                    continue;
                }
                addedList.add(assignment);
                // Each id joins ifh.tasksSet before addDownloadTasks runs, so it counts as pending
                // even if that call fails.
                acc.ifh.tasksSet.add(assignment);
            }
            if (addedList.size() > 0) {
                try {
                    acc.ifh.addDownloadTasks(addedList);
                }
                catch (Error err) {
                    Logger.error(CLASS_ID, "Error:", err);
                    hv = new HashMap();
                    reportError(hv, "Operation wasn't succeeded due " + err);
                }
            }
        }
        else if ("signon".equals(action)) {
            return (HashMap) signOn(acc);
        }
        return hv;
    }

    /**
     * Accepts a name only if it is non-empty, is not . or .., has no slash or backslash, and is
     * unchanged by File.getName. For example, task1 passes, while a/b, ..\x and the empty string
     * fail.
     */
    private static boolean isPlainFileName(String name) {
        return name.length() > 0 && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && new File(name).getName().equals(name);
    }

    /**
     * Sends the submitted user, password and enterprise to the remote login call. A loginResponse
     * whose value is a single Parameter marks Status as logged, copies user and enterprise, stores
     * username in the session and parses the trimmed value as userId; a non-numeric id throws
     * NumberFormatException. Returns null on that success, or a page map with the error when the
     * service is unreachable or answers with a Fault.
     */
    Map signOn(Status acc) {

        SoapHelper.Parameter[] params = {
            new SoapHelper.Parameter("user", getStringParameterValue("user", null, 0)),
            new SoapHelper.Parameter("password", getStringParameterValue("password", null, 0)),
            new SoapHelper.Parameter("enterprise", getStringParameterValue("enterprise", null, 0))
        };

        Object o = SoapHelper.doSoapCall(acc.endPointUrl, SoapHelper.createCall("login", params, null, null), acc.cookies);
        if (o == null) {
            HashMap hv = new HashMap();
            reportError(hv, "No online application available for sign on.");
            acc.populateToPage(hv);
            return hv;
        }
        else {
            Logger.debug(CLASS_ID, "Got soap response", null);
            if (o instanceof SoapHelper.Parameter) {
                SoapHelper.Parameter res = (SoapHelper.Parameter) o;
                if ("loginResponse".equals(res.name)) {
                    if (res.value instanceof SoapHelper.Parameter) {
                        acc.logged = true;
                        acc.user = getStringParameterValue("user", null, 0);
                        acc.enterprise = getStringParameterValue("enterprise", null, 0);
                        req.getSession(false).putValue("username", acc.user);
                        acc.userId = Integer.parseInt(((SoapHelper.Parameter) res.value).value.toString().trim());
                    }
                    else {
                        Logger.debug(CLASS_ID, "Resp " + res.value, null);
                    }
                }
                else if ("Fault".equals(res.name)) {
                    HashMap hv = new HashMap();
                    if (res.value instanceof SoapHelper.Parameter[]) {
                        // The Fault text is taken from the second array element; an array with
                        // fewer than two elements throws ArrayIndexOutOfBoundsException.
                        reportError(hv, ((SoapHelper.Parameter[]) res.value)[1].value.toString().trim());
                    }
                    else {
                        reportError(hv, "Login failed.");
                    }
                    acc.populateToPage(hv);
                    // Local files are still listed, so the page shows the briefcase after a failed
                    // login.
                    fillOffline(hv, acc);
                    return hv;
                }
            }
        }
        // Also reached when the response is neither a Fault nor a usable loginResponse; acc.logged
        // is then left as it was and null is still returned.
        Logger.debug(CLASS_ID, acc.user + " logged in successfully.", null);
        return null;
    }

    protected String getTemplateName() {
        return "infocenter.htm";
    }

    /**
     * Math.random() makes each submit URL differ, for example Infocenter?random=0.37.
     */
    protected String getSubmitPage() {
        return "Infocenter" + "?random=" + (Math.random());
    }

    protected String getCancelPage() {
        return null;
    }

    protected boolean isLoginForm() {
        return true;
    }

    /**
     * Leads back here with action=signoff, which producePageData handles by signing off and
     * removing the session username.
     */
    String getExpiredPage() {
        return "Infocenter" + "?action=signoff";
    }

    /**
     * Returns the trimmed value of the last assignId attribute, or null when there is none; a null
     * id makes getAssignmentState report the ready state.
     */
    static String getAssignmentId(SoapHelper.Parameter[] assignAttrs) {
        String assignId = null;
        for (int q = 0; q < assignAttrs.length; q++) {
            if ("assignId".equals(assignAttrs[q].name)) {
                assignId = assignAttrs[q].value.toString().trim();
            }
        }
        return assignId;
    }

    /**
     * Reads the last assignStatus attribute and maps its number to text: 1 In process, 2 Closed, 4
     * Open, 5 Started Work, anything else (for example 3) UNDEFINED. If there is no assignStatus
     * attribute, parseInt receives null and throws NumberFormatException, as it does for a
     * non-numeric value; fillOnline catches only ClassCastException.
     */
    static String getAssignmentStatus(SoapHelper.Parameter[] assignAttrs) {
        int status;
        String statusStr = null;
        for (int q = 0; q < assignAttrs.length; q++) {
            if ("assignStatus".equals(assignAttrs[q].name)) {
                statusStr = assignAttrs[q].value.toString().trim();
            }
        }
        status = Integer.parseInt(statusStr);
        switch (status) {
            case 1:
                statusStr = "In process";
                break;
            case 2:
                statusStr = "Closed";
                break;
            case 4:
                statusStr = "Open";
                break;
            case 5:
                statusStr = "Started Work";
                break;
            default:
                statusStr = "UNDEFINED";
                break;
        }

        return statusStr;
    }

    /**
     * Derives the local state from files and queues, with later checks overriding earlier ones:
     * first the incoming file or download queue, then the outgoing file or upload queue, then a
     * delete file. For example, an id with both incoming and outgoing files yields STATE_SUBMITTED
     * or STATE_UPLOAD_FAIL, and a delete file makes it STATE_DELETED regardless. errMsg and
     * hasError are one-element arrays so the anonymous SAX handlers can write to them.
     */
    static int getAssignmentState(String assignId, final Status acc, final String[] errMsg) {
        int state = STATE_READY;
        if (assignId != null) {
            File dest = new File(acc.ifh.incomeDir, assignId + ".xml");
            final boolean[] hasError = new boolean[1];
            final String fAssignId = assignId;
            if (dest.exists()) {
                state = STATE_DOWNLOADED;
                SAXParser saxParser = Controller.getSaxParser(false, true);
                try {
                    // Unlike fillOffline, every element is inspected, and errMsg keeps the last
                    // non-empty ERR_CODE found.
                    saxParser.parse(dest, new HandlerBase() {
                        public void startElement(String name, AttributeList atts) throws SAXException {
                            String errorCode = atts.getValue("ERR_CODE");
                            if (errorCode != null && errorCode.length() > 0) {
                                errMsg[0] = errorCode;
                                hasError[0] = true;
                            }
                        }
                    });
                }
                catch (SAXException e) {
                    Logger.error(CLASS_ID, "Sax exception " + e.getMessage(), null);
                }
                catch (IOException e) {
                    Logger.error(CLASS_ID, "IO exception " + e.getMessage(), null);
                }
                // If parsing fails partway, the state reflects only the error codes seen before
                // the failure.
                state = hasError[0] ? STATE_DOWNLOAD_FAIL : STATE_DOWNLOADED;
            }
            else if (acc.ifh.isAssignInQueue(assignId)) {
                state = STATE_DOWNLOADING;
            }

            dest = new File(acc.orh.outgoingDir, assignId + ".xml");
            if (dest.exists()) {
                state = STATE_SUBMITTED;
                // Cleared so a download error does not mark the upload as failed; errMsg still
                // keeps any download text.
                hasError[0] = false;
                final SAXParser saxParser = Controller.getSaxParser(false, true);
                try {
                    saxParser.parse(dest, new HandlerBase() {
                        public void startElement(String name, AttributeList atts) throws SAXException {
                            String errorCode = atts.getValue("ERR_CODE");
                            if (errorCode != null && errorCode.length() > 0) {
                                hasError[0] = true;
                            }
                        }
                    });
                }
                catch (SAXException e) {
                    Logger.error(CLASS_ID, "Sax exception " + e.getMessage(), null);
                }
                catch (IOException e) {
                    Logger.error(CLASS_ID, "IO exception " + e.getMessage(), null);
                }
                state = hasError[0] ? STATE_UPLOAD_FAIL : STATE_SUBMITTED;
            }
            else if (acc.orh.isAssignInQueue(assignId)) {
                state = STATE_UPLOADING;
            }

            // A delete file overrides every earlier result.
            dest = new File(acc.orh.deleteDir, assignId + ".xml");
            if (dest.exists()) {
                state = STATE_DELETED;
            }
        }
        Logger.debug(CLASS_ID, "State of assignment " + assignId + " is " + state, null);
        return state;
    }

    /**
     * Copies each remote attribute into the row under its own name as trimmed text, then adds the
     * state text: Ready for Download, Downloading with the row disabled, or Download Failed with
     * an error mark and message. Other states get no state entry. The switch sits inside the loop
     * and writes the same values on each pass, so an attribute named state is overwritten for
     * those three states; with no attributes, no state is set.
     */
    Map fillAssignment(SoapHelper.Parameter[] assignAttrs, int state, String statusStr, String errMsg) {
        HashMap am = new HashMap(6);
        for (int q = 0; q < assignAttrs.length; q++) {
            am.put(assignAttrs[q].name, assignAttrs[q].value.toString().trim());
            switch (state) {
                case STATE_READY:
                    am.put(HV_STATE, "Ready for Download");
                    break;
                case STATE_DOWNLOADING:
                    am.put(HV_STATE, "Downloading");
                    am.put("disabled", "disabled");
                    break;
                case STATE_DOWNLOAD_FAIL:
                    am.put(HV_STATE, "Download Failed");
                    // ERR_MARK holds the row map itself as a non-null flag.
                    am.put("ERR_MARK", am);
                    am.put("DOWNLOAD_ERR_MSG", getDownloadErrorMsg(errMsg));
                    break;
                default:
                    break;
            }
        }
        // Written after the loop, so the mapped status text replaces any attribute named status.
        am.put(HV_STATUS, statusStr);
        triggerRowColor(am);
        return am;
    }
}
