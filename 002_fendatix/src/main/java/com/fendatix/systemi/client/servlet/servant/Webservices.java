/*
 * Answers XML requests that name one operation: producePageData reads the posted body, has
 * SoapHelper turn it into a named call with its arguments, and branches on that name to list
 * enterprises, sign a user on, list the user's assignments, read metric column metadata, or set or
 * clear an assignment's offline flag. Each branch fills a map of values and sets responseTemplate,
 * which getTemplateName hands to the base processor to render the reply. reportError swaps in an
 * error map, the error template and HTTP status 500. Sign-on stores the servlet path under
 * "logged" in a fresh session, and isLogged checks that value, so the assignment, metadata and
 * status calls need an earlier login through the same servlet path. Each database branch opens its
 * own connection and closes it in a finally block.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.servlet.LoginErrors;
import com.fendatix.systemi.client.servlet.SoapHelper;
import com.fendatix.systemi.client.util.TransactionFlag;
import com.fendatix.systemi.constant.Session;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.SignonException;
import com.fendatix.systemi.sql.SignonHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Form processor used as an XML endpoint: it reports itself as a login form, skips form
 * validation, has no cancel or submit page, and picks its template per request.
 */
public class Webservices extends BaseFormProcessor implements LoginErrors, Session {

    /**
     * Set on the response before the body is parsed, so error replies carry it too.
     */
    public static final String XML_CONTENT_TYPE = "text/xml";
    /**
     * Operation names compared with the call name that SoapHelper parses out of the request body.
     */
    public static final String CALL_GET_ENTERPRISES = "getEnterprises";
    public static final String CALL_LOGIN = "login";
    public static final String CALL_GET_ASSIGNMENTS = "getAssignments";
    public static final String CALL_GET_ASSIGNMENT_OFFLINE = "getAssignmentOffline";
    public static final String CALL_GET_ASSIGNMENT_METADATA = "getAssignmentMetadata";
    public static final String CALL_SET_ASSIGNMENT_STATUS = "setAssignmentStatus";
    public static final String CALL_RESET_ASSIGNMENT_STATUS = "resetAssignmentStatus";
    public static final String CALL_START_TRANSACTION = "startTransaction";
    public static final String CALL_COMMIT = "commit";
    public static final String CALL_ROLLBACK = "rollback";
    public static final String CALL_IS_TABLE_EXIST = "isTableExist";
    public static final String CALL_CREATE_TABLE = "createTable";
    public static final String CALL_ADD_RECORD = "addRecord";
    public static final String CALL_UPDATE_RECORD = "updateRecord";
    public static final String CALL_READ_INFOLET = "readInfolet";
    public static final String CALL_WRITE_INFOLET = "writeInfolet";

    /**
     * Keys of the enterprise list and of each entry in it, filled by applyEnterprises.
     */
    public static final String HV_ENTERPRISES = "enterprises";
    public static final String HV_ENTERPRISE = "enterprise";
    public static final String HV_SELECTED = "selected";

    /**
     * Keys of the map built by reportError; the code is stored as an Integer.
     */
    public static final String HV_ERROR_CODE = "error_code";
    public static final String HV_ERROR_MSG = "error_message";
    public static final String HV_USER_ID = "user_id";                  //logged user id

    /**
     * Keys of each per-row map in the assignment list; their values come from columns 9, 1, 6, 3
     * and 2 of the item query result.
     */
    public static final String HV_ASSIGNMENTS = "assignments";
    public static final String HV_ASSN_ID = "assignId";
    public static final String HV_ASSN_NAME = "assignName";
    public static final String HV_ASSN_STATUS = "assignStatus";
    public static final String HV_ASSN_INFOLET_ID = "assignInfoletId";
    public static final String HV_ASSN_PROCESS_ID = "assignProcessId";

    /**
     * Keys of each per-row map in the metric column metadata list.
     */
    public static final String HV_COLUMNS = "columns";
    public static final String HV_COL_SEQ = "columnSeq";
    public static final String HV_COL_NAME = "columnName";
    public static final String HV_COL_TYPE = "columnType";


    /**
     * Template chosen by the branch or reportError call that ran last; getTemplateName returns it,
     * and it is not set when the call name matches no branch or the getAssignmentOffline branch
     * runs.
     */
    protected String responseTemplate;

    /**
     * Turns off the wrapper and popup modes of the base processor for these XML replies.
     */
    public Webservices() {
        setUseWrapper(false);
        setPopup(false);
    }

    /**
     * Returns the values for the response template, or null when the call name matches no branch
     * or the getAssignmentOffline branch runs. Failures are not thrown; they come back as a
     * reportError map.
     */
    protected HashMap producePageData() {
        resp.setContentType(XML_CONTENT_TYPE);
        Map data = null;
        try {
            // getIntHeader returns -1 when there is no Content-Length, and then the servlet stream
            // is parsed directly. Otherwise exactly that many bytes are copied in chunks of up to
            // 8192. For example, 20000 bytes are read as 8192, 8192 and 3616.
            InputStream is = req.getInputStream();
            int conLen = req.getIntHeader("Content-Length");
            if (conLen > 0) {
                // The initial capacity is capped at 8192 so a large declared length does not
                // reserve memory up front; the stream grows as data arrives.
                ByteArrayOutputStream body = new ByteArrayOutputStream(Math.min(conLen, 8192));
                byte[] buffer = new byte[8192];
                int remaining = conLen;
                while (remaining > 0) {
                    int count = is.read(buffer, 0, Math.min(buffer.length, remaining));
                    // A read of 0 or -1 ends the copy early, and whatever bytes arrived so far are
                    // parsed.
                    if (count <= 0)
                        break;
                    body.write(buffer, 0, count);
                    remaining -= count;
                }
                is = new ByteArrayInputStream(body.toByteArray());
            }

            // A null result means the body could not be turned into a call, and the request is
            // answered with "Unrecognized request".
            SoapHelper.Parameter parameter = SoapHelper.processRequest(is);
            Connection conn = null;
            if (parameter != null) {
                if (this.CALL_GET_ENTERPRISES.equals(parameter.name)) {
                    data = new HashMap();
                    try {
                        conn = getDefaultConnection(CLASS_ID, true);
                        // A null selected enterprise means no entry gets the "selected" flag.
                        applyEnterprises(conn, data, null);
                        responseTemplate = "soap_enterprise_resp.xml";
                    } catch (SQLException e) {
                        Logger.error(CLASS_ID, "At ent list", e);
                        // Only SQLException is caught here. A failing close in the finally block
                        // goes to the outer catch, which replaces the map with a -1 error.
                        data = reportError(-1, new StringBuffer().append("At ent list ").append(e).toString());
                    } finally {
                        if (conn != null)
                            conn.close();
                    }
                }
                else if (this.CALL_LOGIN.equals(parameter.name)) {
                    String userId = null;
                    String pswd = null;
                    String enterprise = null;
                    // Any existing session is invalidated and a new one is created before sign-on,
                    // so attributes from an earlier login do not carry over.
                    HttpSession session = req.getSession(false);
                    if (null != session) {
                        session.invalidate();
                    }
                    session = req.getSession(true);
                    int userid=0;
                    try {
                        // Expects an array of three Parameters in the order user id, password,
                        // enterprise, each trimmed. If the value is not an array, all three stay
                        // null and are passed to signon that way. A short array or a non-String
                        // value throws and ends up as a -1 error.
                        if (parameter.value instanceof Object[]) {
                            Object[] params = ((Object[])parameter.value);
                            userId = ((String)((SoapHelper.Parameter)params[0]).value).trim();
                            pswd = ((String)((SoapHelper.Parameter)params[1]).value).trim();
                            enterprise=((String)((SoapHelper.Parameter)params[2]).value).trim();
                        }
                        // The password is masked in the log line.
                        Logger.debug(CLASS_ID, new StringBuffer().append("login with ").append(userId).append(", *****, ").append(enterprise).toString(), null);
                        conn = getDefaultConnection(CLASS_ID, true);
                        if (conn == null) {
                            return (HashMap) reportError(-1, "Database connection not available");
                        }
                        // The markers are cleared before signon, so if signon throws, "logged"
                        // stays unset and isLogged rejects later calls.
                        session.removeValue("allowance");
                        session.removeValue("logged");
                        // The client address falls back to the remote host name, and the
                        // User-Agent falls back to a fixed text. Sign-on receives the new session
                        // and the controller's private properties and returns the numeric user id.
                        // Refused logins reach the catch below as SignonException.
                        userid = SignonHelper.signon(conn, userId, enterprise, pswd,
                                req.getRemoteAddr() != null ? req.getRemoteAddr() : req.getRemoteHost(),
                                req.getHeader("User-Agent") != null ? req.getHeader("User-Agent") : "User-Agent Unknown", session,
                                ((Dispatcher)servlet).getController().getPrivateProperties());
                        // Marks the session as logged in through this servlet path; isLogged
                        // compares against this value.
                        session.putValue("logged", req.getServletPath());
                        // Only when the session holds an audit record id is a LoggerOut for that
                        // user and record stored under "Logout-Audit".
                        Long auditRecordId = (Long) session.getValue("auditrecordid");
                        if (auditRecordId != null) {
                            session.putValue("Logout-Audit", new LoggerOut(userid, auditRecordId, servlet));
                        }
                        data = new HashMap();
                        // The user id is sent as text, for example 42 becomes "42".
                        data.put(HV_USER_ID, new StringBuffer().append("").append(userid).toString());
                        responseTemplate = "soap_login_resp.xml";
                    } catch (Exception e) {
                        // The message defaults to "not_authorized" and is replaced for each error
                        // code that has a case, including the literal codes -7 and -8.
                        // MessageFormat fills placeholder 0 with the user id, 1 with the password
                        // and 2 with the exception message. The SignonException code itself
                        // becomes the error code of the reply.
                        if (e instanceof SignonException) {
                            String errStr = getResource().getString("not_authorized");
                            switch (((SignonException) e).getErrorCode()) {
                                case SignonException.INVALID_ENTERPRISE:
                                    errStr = getResource().getString("invalid_enterprise");
                                    break;
                                case SignonException.INVALID_USER:
                                    errStr = getResource().getString("invalid_user");
                                    break;
                                case SignonException.INVALID_PASSWORD:
                                    errStr = getResource().getString("not_authorized");
                                    break;
                                case SignonException.SIGNON_ATTEMPTS_EXCEEDED:
                                    errStr = getResource().getString("too_many_attempts");
                                    break;
                                case SignonException.ACCOUNT_DISABLED:
                                    errStr = getResource().getString("invalid_user");
                                    break;
                                case SignonException.PASSWORD_EXPIRED:
                                    errStr = getResource().getString("password_expired");
                                    break;
                                case -7:
                                    errStr = getResource().getString("too_many_users");
                                    break;
                                case -8:
                                    errStr = getResource().getString("multiple_login");
                                    break;
                                case SignonException.USER_GROUP_DISABLED:
                                    errStr = getResource().getString("invalidusergroup");
                                    break;
                                case SignonException.INVALID_EXT_USER:
                                    errStr = getResource().getString("invalid_external_user");
                            }
                            String formattedMessage = MessageFormat.format(errStr, userId, pswd, e.getMessage());
                            Logger.debug(CLASS_ID, new StringBuffer().append("Login error :").append(formattedMessage).toString(), null);
                            data = reportError(((SignonException) e).getErrorCode(), formattedMessage);
                        } else {
                            // Any other failure, including a missing connection argument or a cast
                            // error, is reported with code -1.
                            data = reportError(-1, new StringBuffer().append("Exception at login ").append(e.getMessage()).toString());
                        }
                    } finally {
                        if (conn != null)
                            conn.close();
                    }
                }
                else if (this.CALL_GET_ASSIGNMENTS.equals(parameter.name)) {
                    // getSession(false) does not create a session, so a request without one fails
                    // the check and gets error -17.
                    HttpSession session = req.getSession(false);
                    if (!isLogged(session)) {
                        Logger.debug(CLASS_ID, new StringBuffer().append("Session:").append(session).toString(), null);
                        return (HashMap) reportError(-17, "You are not signed on.");
                    }

                    // Only logs the call; the query is built from the session and ignores the
                    // parameter.
                    if (parameter.value != null && (parameter.value instanceof SoapHelper.Parameter)) {
                        Logger.debug(CLASS_ID, new StringBuffer().append("getAssignments called with ").append(parameter).append(" for user ").append(session.getValue("userid")).toString(), null);
                    }
                    // The session's userid and enterpriseid are turned into strings, so a missing
                    // attribute becomes the text "null".
                    String assignQuery = InfocenterHelper.getItemQuery(2, new StringBuffer().append("").append(session.getValue("userid")).toString(), new StringBuffer().append("").append(session.getValue("enterpriseid")).toString(), 3);
                    try
                    {
                        conn = getDefaultConnection(CLASS_ID, true);
                        if (conn == null)
                            return (HashMap) reportError(-1, "Database connection not available");
                        Logger.debug(CLASS_ID, new StringBuffer().append("Got query:").append(assignQuery).toString(), null);
                        data = new HashMap();
                        List list = new ArrayList();
                        // The list is put into the map before the query runs, and rows are added
                        // to it as they are read. If the query throws, the whole map is replaced
                        // by the error map.
                        data.put(HV_ASSIGNMENTS, list);
                        try
                        {
                            // Builds one map per result row and appends it to the captured list.
                            SQLHelper.executeQueryX(conn, assignQuery, new ResultHandler(){
                                public void handle(ResultSet rs) throws Exception {
                                    while (rs.next()) {
                                        Map map = new HashMap(4);
                                        map.put(HV_ASSN_ID, rs.getString(9));
                                        map.put(HV_ASSN_NAME, rs.getString(1));
                                        map.put(HV_ASSN_STATUS, rs.getString(6));
                                        map.put(HV_ASSN_INFOLET_ID, rs.getString(3));
                                        map.put(HV_ASSN_PROCESS_ID, rs.getString(2));
                                        list.add(map);
                                    }
                                }
                            });
                            responseTemplate = "soap_assignms_resp.xml";
                        }
                        catch (Exception e)
                        {
                            // Only query failures are caught here. A failure while getting or
                            // closing the connection goes to the outer catch.
                            data = reportError(-1, new StringBuffer().append("Exception at getting assigfnments ").append(e).toString());
                        }
                    }
                    finally
                    {
                        if (conn != null)
                            conn.close();
                    }

                }
                else if (this.CALL_GET_ASSIGNMENT_OFFLINE.equals(parameter.name)) {
                    // not handled; no response data is produced
                }
                else if (this.CALL_GET_ASSIGNMENT_METADATA.equals(parameter.name)) {
                    // Same check as for getAssignments: there must be a session whose "logged"
                    // value matches this servlet path.
                    if (!isLogged(req.getSession(false))) {
                        return (HashMap) reportError(-17, "You are not signed on.");
                    }

                    // Three trimmed string arguments are read. Only the first, the metric id, goes
                    // into the query; the other two are only logged.
                    String field = null;
                    String dummyField1 = null;
                    String dummyField2 = null;
                    try {
                        if (parameter.value instanceof Object[]) {
                            Object[] params = ((Object[])parameter.value);
                            field = ((String)((SoapHelper.Parameter)params[0]).value).trim();
                            dummyField1 = ((String)((SoapHelper.Parameter)params[1]).value).trim();
                            dummyField2 = ((String)((SoapHelper.Parameter)params[2]).value).trim();
                        }
                        Logger.debug(CLASS_ID, new StringBuffer().append("Getting metadata of ").append(field).append(", ").append(dummyField1).append(", ").append(dummyField2).toString(), null);
                        conn = getDefaultConnection(CLASS_ID, true);
                        if (conn == null) {
                            return (HashMap) reportError(-1, "Database connection not available");
                        }
                        // For example, a field of "17" yields "... WHERE METRIC_ID =17". A null or
                        // non-numeric field makes Long.parseLong throw, the catch turns that into
                        // a -1 error, and no query runs.
                        data = new HashMap();
                        // the metric id is parsed as a number so that it cannot alter the query
                        String queryString = new StringBuffer()
                        .append("SELECT COLUMN_SEQUENCE, RESULT_COLUMN_NAME, COLUMN_TYPE FROM SI_METRIC_COLUMNS WHERE METRIC_ID =").append(Long.parseLong(field)).toString();
                        List dataList = new ArrayList();
                        data.put(HV_COLUMNS, dataList);
                        // Each metadata row becomes a map of sequence, column name and type, all
                        // read as strings.
                        SQLHelper.executeQueryX(conn, queryString, new ResultHandler() {
                            public void handle(ResultSet rs) throws Exception {
                                while (rs.next()) {
                                    Map map = new HashMap(4);
                                    map.put(HV_COL_SEQ, rs.getString(1));
                                    map.put(HV_COL_NAME, rs.getString(2));
                                    map.put(HV_COL_TYPE, rs.getString(3));
                                    dataList.add(map);
                                }
                            }
                        });
                        responseTemplate = "soap_assignms_metadata_resp.xml";
                    } catch (Exception e) {
                        data = reportError(-1, new StringBuffer().append("Exception at login ").append(e).toString());
                    } finally {
                        if (conn != null)
                            conn.close();
                    }
                }
                else if (this.CALL_SET_ASSIGNMENT_STATUS.equals(parameter.name)) {
                    // Requires a logged-in session, as the other assignment calls do.
                    if (!isLogged(req.getSession(false))) {
                        return (HashMap) reportError(-17, "You are not signed on.");
                    }
                    try {
                        String infoletId = null;
                        String processInstId = null;
                        String assignId = null;
                        // Arguments are read in the order infolet id, process instance id,
                        // assignment id, each trimmed.
                        if (parameter.value instanceof Object[]) {
                            Object[] params = ((Object[])parameter.value);
                            infoletId = ((String)((SoapHelper.Parameter)params[0]).value).trim();
                            processInstId = ((String)((SoapHelper.Parameter)params[1]).value).trim();
                            assignId = ((String)((SoapHelper.Parameter)params[2]).value).trim();
                        }
                        Logger.debug(CLASS_ID, new StringBuffer().append("Updating event ").append(infoletId).append(", ").append(processInstId).append(", ").append(assignId).toString(), null);
                        conn = getDefaultConnection(CLASS_ID, true);
                        if (conn == null) {
                            return (HashMap) reportError(-1, "Database connection not available");
                        }

                        // A false result is not an error: the reply uses the normal status
                        // template with "status" set to "false".
                        boolean status = setAssignmentStatus(conn, infoletId, processInstId, assignId);
                        data = new HashMap();
                        data.put("status", String.valueOf(status));
                        responseTemplate = "soap_assignstatus_resp.xml";
                    } catch (Exception e) {
                        data = reportError(-1, new StringBuffer().append("Exception at login ").append(e).toString());
                    } finally {
                        if (conn != null)
                            conn.close();
                    }
                }

                else if (this.CALL_RESET_ASSIGNMENT_STATUS.equals(parameter.name)) {
                   // Same sign-on check and argument order as setAssignmentStatus, but it clears
                   // the offline flag instead.
                   if (!isLogged(req.getSession(false))) {
                       return (HashMap) reportError(-17, "You are not signed on.");
                   }
                   try {
                       String infoletId = null;
                       String processInstId = null;
                       String assignId = null;
                       if (parameter.value instanceof Object[]) {
                           Object[] params = ((Object[])parameter.value);
                           infoletId = ((String)((SoapHelper.Parameter)params[0]).value).trim();
                           processInstId = ((String)((SoapHelper.Parameter)params[1]).value).trim();
                           assignId = ((String)((SoapHelper.Parameter)params[2]).value).trim();
                       }
                       Logger.debug(CLASS_ID, new StringBuffer().append("Unlocking event ").append(infoletId).append(", ").append(processInstId).append(", ").append(assignId).toString(), null);
                       conn = getDefaultConnection(CLASS_ID, true);
                       if (conn == null) {
                           return (HashMap) reportError(-1, "Database connection not available");
                       }
                       // The result is reported as the text "true" or "false" under "status", just
                       // as for setAssignmentStatus.
                       boolean status = resetAssignmentStatus(conn, infoletId, processInstId, assignId);
                       data = new HashMap();
                       data.put("status", String.valueOf(status));
                       responseTemplate = "soap_assignstatus_resp.xml";
                   } catch (Exception e) {
                       data = reportError(-1, new StringBuffer().append("Exception at login ").append(e).toString());
                   } finally {
                       if (conn != null)
                           conn.close();
                   }
               }

            } else {
                // Reached only when SoapHelper returned no call.
                data = reportError(-1, "Unrecognized request");
            }

        } catch (Exception e) {
            // Catches what the branches let through, such as stream read errors, connection close
            // failures or connection lookup failures. The exception message, which may be null,
            // becomes the error text.
            Logger.error(CLASS_ID, "", e);
            data = reportError(-1, e.getMessage());
        }
        // data is a HashMap on every path that sets it, so the cast holds; on the unmatched-name
        // and offline paths it is null.
        return (HashMap) data;
    }

    /**
     * Every error, including the -17 "not signed on" reply, is sent with status 500 and the error
     * template. The caller's previous map is discarded.
     */
    Map reportError(int code, String message) {
        HashMap data = new HashMap();
        data.put(HV_ERROR_CODE, new Integer(code));
        data.put(HV_ERROR_MSG, message);
        responseTemplate = "soap_error.xml";
        resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        return data;
    }

    /** A login replaces the session (CALL_LOGIN), so the page is made with the current one. */
    protected PrintWriter producePage(HttpServletRequest request, HttpServletResponse response, HttpSession session,
            Map markup, String templateName, TransactionFlag flag) throws IOException {
        return super.producePage(request, response, request.getSession(true), markup, templateName, flag);
    }

    /**
     * Needs a non-null session whose "logged" value matches the current servlet path, ignoring
     * case. A missing value fails, because equalsIgnoreCase(null) returns false.
     */
    protected boolean isLogged(HttpSession session) {
        return session != null && req.getServletPath().equalsIgnoreCase((String) session.getValue("logged"));
    }
    /**
     * No form validation is done for these requests.
     */
    protected HashMap validateFormData() {
        return null;
    }

    /**
     * Returns whatever producePageData or reportError last chose.
     */
    protected String getTemplateName() {
        return responseTemplate;
    }

    protected boolean isLoginForm() {
        return true;
    }

    protected String getCancelPage() {
        return null;
    }

    protected String getSubmitPage() {
        return null;
    }


    /**
     * Puts the names of enterprises that are active now, meaning the start date has passed and the
     * end date is null or still ahead, under "enterprises". Names are sorted case-insensitively,
     * with exact case as a tie-breaker. With a null connection it returns without putting anything
     * into out.
     */
    public static void applyEnterprises(Connection conn, Map out, String selectedEnt) {
        if (conn == null)
            return;
        List enterprises = new ArrayList();
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(new StringBuffer().append("SELECT ENTERPRISE_NAME").append(" FROM SI_ENT").append(" WHERE SI_ENT.START_DATE <= SYSDATE AND (SYSDATE <= SI_ENT.END_DATE OR SI_ENT.END_DATE IS NULL)").append(" ORDER BY UPPER(ENTERPRISE_NAME), ENTERPRISE_NAME").toString());
            while (rs.next()) {
                HashMap entparam = new HashMap();
                String ent = rs.getString(1);
                entparam.put(Webservices.HV_ENTERPRISE, ent);
                // For example, with selectedEnt "Sales", only the entry named exactly "Sales" gets
                // selected="selected".
                if (ent != null && ent.equals(selectedEnt)) {
                    entparam.put(Webservices.HV_SELECTED, new StringBuffer().append("selected").toString());
                }
                enterprises.add(entparam);
            }
        }
        catch (SQLException e)
        {
            // A SQL error is only logged; the rows read before it are still returned.
            Logger.error(CLASS_ID, new StringBuffer().append("Exception ").append(e).toString(), e);
        }
        finally
        {
            // The result set is closed before its statement, and close errors are ignored so both
            // closes are attempted.
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                }
            }
        }

        // The list is put even when it is empty or the query failed part way.
        out.put(HV_ENTERPRISES, enterprises);
    }


    /**
     * Sets offline_status to 'Y' on the row matching all three ids. It returns false for a null
     * connection or any id that isNumericId rejects. For example, ids "5", "12" and "7" give
     * "WHERE infolet_id = 5 AND process_instance_id = 12 AND assignment_id = 7".
     */
    public static boolean setAssignmentStatus(Connection conn, String infoletId, String processInstId, String assignId)
    {
        if (conn == null) {
            return false;
        }
        if (!isNumericId(infoletId) || !isNumericId(processInstId) || !isNumericId(assignId)) {
            return false;
        }

        boolean status = false;
        String SQLstmt  = new StringBuffer()
        .append("Update si_event_assignments SET offline_status = 'Y' ")
        .append(" WHERE infolet_id = ").append(infoletId)
        .append(" AND process_instance_id = ").append(processInstId)
        .append(" AND assignment_id = ").append(assignId)
        .toString();
        try {
             // Success means the update count is above zero; when no row matches, the result is
             // false.
             if(SQLHelper.executeUpdateX(conn, SQLstmt, true) > 0) status = true;
        } catch (SQLException e) {
            Logger.error(CLASS_ID, "SQL Exception while updating offline status", e);
        }
        return status;
    }
    /**
     * Sets offline_status to 'N'. It returns false for a null connection, a non-numeric id or a
     * SQLException. Any other update count of zero or more, including a zero count when no row
     * matched, gives true.
     */
    public static boolean resetAssignmentStatus(Connection conn, String infoletId, String processInstId, String assignId)
    {
        if (conn == null) {
            return false;
        }
        if (!isNumericId(infoletId) || !isNumericId(processInstId) || !isNumericId(assignId)) {
            return false;
        }

        boolean status = false;
        String SQLstmt  = new StringBuffer()
        .append("Update si_event_assignments SET offline_status = 'N' ")
        .append(" WHERE infolet_id = ").append(infoletId)
        .append(" AND process_instance_id = ").append(processInstId)
        .append(" AND assignment_id = ").append(assignId)
        .toString();
        try {
             if(SQLHelper.executeUpdateX(conn, SQLstmt, true) >= 0) status = true;
        } catch (SQLException e) {
            Logger.error(CLASS_ID, "SQL Exception while updating offline status", e);
        }
        return status;
    }

    // ids are concatenated into SQL, so only plain integer values are accepted
    private static boolean isNumericId(String value) {
        // Accepts exactly what Long.parseLong accepts: an optional sign and digits within the long
        // range. For example, "0042" and "-3" pass, while null, "", " 4", "4.2" and
        // "99999999999999999999" fail.
        try {
            Long.parseLong(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
/**
 * Used as the logging tag and as the caller id passed to getDefaultConnection.
 */
private static final String CLASS_ID = "Webservices";
}
