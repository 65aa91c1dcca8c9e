/*
 * Handles a password change submitted from outside a logged-in session. It checks the request
 * against enterprise rules read from SI_ENT and the user's records, then changes the password
 * through a stored procedure. validateFormData runs the checks in a fixed order. Each failure
 * stores a localized message under ".error" and throws, so one catch returns the map to the form;
 * a finally block writes signon log rows and returns the connection. validateFormData also stores
 * the open page and free parameters in fields that getSubmitPage later reads to build the
 * follow-up URL.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.servlet.helper.ValidateUser;
import com.fendatix.systemi.constant.Session;
import com.fendatix.systemi.interfaces.DataAccess;
import com.fendatix.systemi.interfaces.security.PasswordCheckException;
import com.fendatix.systemi.interfaces.security.PasswordChecker;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.SignonHelper;
import com.fendatix.systemi.util.Convertion;
import com.fendatix.util.Codecs;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.HashMap;

import javax.servlet.http.Cookie;

public final class Resetpassword extends BaseFormProcessor implements Session {
    private static final String CLASS_ID = "Resetpassword";
    /**
     * Request parameter and page-data keys. The methods before getSubmitPage use the matching
     * literal strings, so renaming a key here also means changing those literals.
     */
    static final String HV_ERROR = ".error";
    static final String HV_ETERPRISE_SEC = "showent";
    static final String HV_PARAM_SEC = "hideent";
    static final String HV_ENTFIELD_TYP = "intype";
    static final String HV_ENT_TITLE = "enttitle";
    static final String HV_LOGIN = "login";
    static final String HV_PASSWORD = "password";
    static final String HV_LOCALE = "locale";
    static final String HV_RESET_SIGNATURE = "reset_signature";
    static final String HV_NEW_PASSWORD = "newpassword";
    static final String HV_NEW_PASSWORD2 = "newpassword2";
    static final String HV_OPEN_PAGE = "open";
    static final String HV_FREE_PARAMETERS = ".free_parameters";
    public static final String HV_ENTERPRISE = "enterprise";
    protected static final String HDR_ERROR = "Error";
    /**
     * Resource-bundle keys for localized error messages, read with getResource().getString and
     * filled by MessageFormat; many call sites pass the HTML-encoded login and enterprise as the
     * two format arguments.
     */
    private static final String ERR_MSG_NOTCONNECTED = "not_connected";
    private static final String ERR_MSG_SQLEXCEPTION = "sql_exception";
    private static final String ERR_MSG_WRONGBROWSER = "wrong_browser";
    private static final String ERR_MSG_ALREADYLOGGED = "already_logged";
    private static final String ERR_MSG_NOTAUTHORISED = "not_authorized";
    private static final String ERR_MSG_INVALIDENTERPRISE = "invalid_enterprise";
    private static final String ERR_MSG_INVALIDLOGIN = "invalid_user";
    private static final String ERR_MSG_ALREADYLOGGED_ANOTHER_DB = "already_logged_to_another";
    private static final String ERR_MSG_INTERNAL_ERROR = "internal_error";
    private static final String ERR_MSG_INVALID_LICENSE = "invalid_license";
    private static final String ERR_MSG_USERS_EXCEED = "too_many_users";
    private static final String ERR_MSG_MULTIPLE_LOGIN = "multiple_login";
    private static final String ERR_MSG_LOST_CONN = "lost_connection";
    private static final String ERR_MSG_INVALIDUSERGROUP = "invalidusergroup";
    private static final String ERR_MSG_PASSWORDS_NOT_MATCH = "passwords_not_match";
    private static final String ERR_MSG_PASSWORD_NOT_SECURE = "password_not_secure";
    private static final String ERR_MSG_PASSWORD_ALREADY_BEEN = "password_already_been";
    private static final String ERR_MSG_PASSWORD_NOT_CHANGED = "password_not_changed";
    private static final String ERR_MSG_INVALID_CONFIGURATION = "invalid_configuration";
    private static final String ERR_MSG_ATTEMPTS_EXCEED = "too_many_attempts";
    private static final String ERR_MSG_SIGNATURE_MATCH = "singnature_match";
    private static final String ERR_CHANGE_NOT_ALLOWED = "passwd_change_not_allowed";
    /**
     * Set by validateFormData and read by getSubmitPage, so the submit page reflects them only
     * after validation has run on this instance; otherwise both stay null.
     */
    String openPage = null;
    String freeParameters = null;

    /**
     * Turns the base class's wrapper option off for this form.
     */
    public Resetpassword() {
        setUseWrapper(false);
    }

    /**
     * Copies login, enterprise, open page and free parameters into the page data, each defaulting
     * to an empty string. reset_signature defaults to "no". Also sets the inherited userLocale
     * from the locale parameter as a side effect.
     */
    HashMap producePageData() {
        HashMap pageData = new HashMap();
        pageData.put("login", getStringParameterValue("login", "", 0));
        pageData.put("enterprise", getStringParameterValue("enterprise", "", 0));
        pageData.put("open", getStringParameterValue("open", "", 0));
        pageData.put(".free_parameters", getStringParameterValue(".free_parameters", "", 0));
        pageData.put("reset_signature", getStringParameterValue("reset_signature", "no", 0));
        userLocale = getStringParameterValue("locale");
        return pageData;
    }

    /**
     * Returns null only when the password was changed; on any failure it returns the map with
     * ".error", login and enterprise filled so the form can be shown again.
     */
    HashMap validateFormData() {
        // Discards the current session and opens a new one, so every submission starts without
        // earlier session state.
        getSession().invalidate();
        getSession(true);
        HashMap data = new HashMap();
        data.put(".error", null);
        data.put("reset_signature", getStringParameterValue("reset_signature", "no", 0));
        String login = getStringParameterValue("login", "", 0);
        String enterprise = getStringParameterValue("enterprise", "", 0);
        String password = getStringParameterValue("password", "", 0);
        String newPassword = getStringParameterValue("newpassword", "", 0);
        String newPassword2 = getStringParameterValue("newpassword2", "", 0);
        openPage = getStringParameterValue("open", null, 0);
        freeParameters = getStringParameterValue(".free_parameters", null, 0);
        Connection conn = null;
        boolean logSignon = false;
        boolean logHistory = false;
        // signon type logged: 3 for a failed attempt, 1 after a successful change
        int signonType = 3;
        int userId = -1;
        try {
            // Checked before a connection is taken, so a mismatch between the two new passwords
            // costs no database work.
            if (!newPassword.equals(newPassword2)) {
                data.put(".error", MessageFormat.format(getResource().getString(ERR_MSG_PASSWORDS_NOT_MATCH), (Object[])null));
                throw new Exception("New passwords not match.");
            }
            conn = getDefaultConnection(CLASS_ID, true);
            if (conn == null) {
                data.put(".error", MessageFormat.format(getResource().getString(ERR_MSG_NOTCONNECTED), (Object[])null));
                throw new Exception("Database connection not available.");
            }
            // Holds the values read inside the anonymous handler; a final map is used because the
            // handler cannot assign the method's local variables.
            final HashMap SQLResult = new HashMap();
            try {
                SQLHelper.executeQuery(conn, new StringBuffer().
                        append("SELECT ALLOWED_FAILED_LOGIN_ATTEMPTS, FAILED_PWD_REPEAT_INT, FAILED_PWD_REPEAT_INT_UNIT, ").
                        append(" PWD_NONCHANGEABLE_INT, PWD_NONCHANGEABLE_INT_UNIT, ").
                        append(" ENTERPRISE_ID ").
                        append("   FROM SI_ENT ").
                        append("   WHERE ENTERPRISE_NAME='").
                        append(SQLHelper.stringQuote(enterprise)).
                        append('\'').toString(), new ResultHandler() {
                    public void handle(ResultSet rs) throws Exception {
                        // Only the first matching row is read. No row throws, and the catch below
                        // maps that to the invalid-enterprise message.
                        if (rs.next()) {
                            SQLResult.put("failuresAllowed", new Integer(rs.getInt(1)));
                            SQLResult.put("failuresAllowedInterval", new Integer(rs.getInt(2)));
                            SQLResult.put("failuresAllowedIntervalUnit", rs.getString(3));
                            SQLResult.put("passwordNonChangeableDuration", new Integer(rs.getInt(4)));
                            SQLResult.put("passwordNonChangeableDurationUnit", rs.getString(5));
                            SQLResult.put("enterpriseId", new Integer(rs.getInt(6)));
                        } else
                            throw new Exception("Enterprise not found.");
                    }
                });
            } catch (Exception e) {
                data.put(".error", MessageFormat.format(getResource().getString(ERR_MSG_INVALIDENTERPRISE),
                        HttpUtils.htmlEncode(login),
                        HttpUtils.htmlEncode(enterprise)));
                throw new Exception("Enterprise " + enterprise + " not found.");
            }
            int allowedFailures = ((Integer)SQLResult.get("failuresAllowed")).intValue();
            int failuresInterval = ((Integer)SQLResult.get("failuresAllowedInterval")).intValue();
            String failuresIntervalUnit = (String)SQLResult.get("failuresAllowedIntervalUnit");
            int nonChangeableDuration = ((Integer)SQLResult.get("passwordNonChangeableDuration")).intValue();
            String nonChangeableDurationUnit = (String)SQLResult.get("passwordNonChangeableDurationUnit");
            int enterpriseId = ((Integer)SQLResult.get("enterpriseId")).intValue();
            // The checker is looked up by name from the controller's private objects; without one,
            // the whole change is refused as a configuration error.
            PasswordChecker checker = (PasswordChecker)((Dispatcher)servlet).getController().getPrivateObject("Password Checker");
            if (checker == null) {
                data.put(".error", MessageFormat.format(getResource().getString(ERR_MSG_INVALID_CONFIGURATION), (Object[])null));
                throw new Exception("Invalid configuration, no password checker defined.");
            }
            // Runs before the user lookup, so a weak password is rejected even for an unknown
            // login. A PasswordCheckException thrown here is turned into the not-secure message in
            // the catch, using the exception's own text.
            checker.checkPassword(newPassword, login, enterprise);

            userId = SignonHelper.getUserId(conn, login, enterprise);
            if (userId <= 0) {
                data.put(".error", MessageFormat.format(getResource().getString(ERR_MSG_INVALIDLOGIN),
                        HttpUtils.htmlEncode(login),
                        HttpUtils.htmlEncode(enterprise)));
                throw new Exception("Invalid login name/enterprise combination.");
            }
            // An allowed count of 0 or less turns the limit off. With 3 allowed and 3 failures
            // counted in the configured interval, the user is disabled and the change fails; with
            // 2 counted it goes on. This runs before the password check, so reaching the limit
            // disables the user even when the correct current password is given.
            if (allowedFailures > 0 && allowedFailures <= SignonHelper.getNumberFailedAttempts(conn, userId, failuresInterval, failuresIntervalUnit)) {
                SignonHelper.disableUser(conn, userId);
                data.put(".error", MessageFormat.format(getResource().getString(ERR_MSG_ATTEMPTS_EXCEED),
                        HttpUtils.htmlEncode(login),
                        HttpUtils.htmlEncode(enterprise)));
                Logger.debug(CLASS_ID, "Number of failed attempts to change password exceeded allowed value.", null);
                throw new Exception("Number of failed attempts to change password exceeded allowed value.");
            }
            // Only this failure and a failed stored procedure set logSignon, so they are the
            // failures written to the signon log; the earlier failures are not logged.
            if (!SignonHelper.isPasswordCorrect(conn, userId, password)) {
                logSignon = true;
                data.put(".error", MessageFormat.format(getResource().getString(ERR_MSG_NOTAUTHORISED),
                        HttpUtils.htmlEncode(login),
                        HttpUtils.htmlEncode(enterprise)));
                throw new Exception("Incrorrect password.");
            }
            // Enforces the enterprise's minimum period before a password may be changed again,
            // using the duration and unit read from SI_ENT.
            Usersvalidate uv = new Usersvalidate();
            if (!uv.isPasswordChangeAllowed(conn, userId, nonChangeableDuration, nonChangeableDurationUnit, getResource(), getStringParameterValue("locale"), this)) {
                data.put(".error", MessageFormat.format(getResource().getString(ERR_CHANGE_NOT_ALLOWED),
                        HttpUtils.htmlEncode(login),
                        HttpUtils.htmlEncode(enterprise)));
                throw new Exception("Password change not allowed yet.");
            }
            // Reads the enterprise id again, this time from the user's row as a string, to look up
            // whether a password may equal the user's electronic signature.
            String sQuery = "SELECT ENTERPRISE_ID FROM SI_USERS WHERE USER_ID="+userId;
            String entID = SQLHelper.executeQuery(conn,sQuery,1,"-1");
            boolean flag = ValidateUser.getPasswordMatchFlag(conn,entID);
            // The signature comparison runs only when the enterprise flag is set; with the flag
            // off, a new password equal to the signature is accepted.
            if (flag && SignonHelper.isSignatureMatch(conn, userId, newPassword)) {
                data.put(".error", MessageFormat.format(getResource().getString(ERR_MSG_SIGNATURE_MATCH),
                        HttpUtils.htmlEncode(login),
                        HttpUtils.htmlEncode(enterprise)));
                throw new Exception("Electronic Signature and Passwords are same. Please Enter different values.");
            }
            // Checks the new password against the user's password history. The old and new values
            // are passed through Convertion.format, as they also are for the stored procedure and
            // the history log below.
            if (!SignonHelper.isPasswordAllowed(conn, getDefaultDA(), userId, Convertion.format(password), Convertion.format(newPassword), enterprise)) {
                data.put(".error", MessageFormat.format(getResource().getString(ERR_MSG_PASSWORD_ALREADY_BEEN), (Object[])null));
                throw new Exception("Password alredy used.");
            }

            // The two output parameters are kept in variables so their data can be read after the
            // call fills them.
            SQLHelper.StoredProcedureParameter errorNumber = null, errorMessage = null;
            Logger.debug(CLASS_ID, new StringBuffer().append("Calling SI_USER_SV.Update_password ").append(userId).toString(), null);
            // direction 0 is an input parameter, 2 an output parameter
            SQLHelper.callStoredProcedure(conn, "SI_USER_SV.Update_password", new SQLHelper.StoredProcedureParameter[] {
                new SQLHelper.StoredProcedureParameter(Convertion.format(newPassword), Types.VARCHAR, 0),
                new SQLHelper.StoredProcedureParameter(Convertion.format(password), Types.VARCHAR, 0),
                new SQLHelper.StoredProcedureParameter(login, Types.VARCHAR, 0),
                new SQLHelper.StoredProcedureParameter(new Integer(userId), Types.INTEGER, 0),
                new SQLHelper.StoredProcedureParameter(enterprise, Types.VARCHAR, 0),
                errorNumber = new SQLHelper.StoredProcedureParameter(new Integer(0), Types.INTEGER, 2),
                errorMessage = new SQLHelper.StoredProcedureParameter(null, Types.VARCHAR, 2)
            });
            // The change counts as failed only when both output parameters came back non-null; the
            // procedure's message is appended to the exception text for the error log.
            if (errorNumber.data != null && errorMessage.data != null) {
                data.put(".error", MessageFormat.format(getResource().getString(ERR_MSG_PASSWORD_NOT_CHANGED), (Object[])null));
                logSignon = true;
                throw new Exception(new StringBuffer().append("Password reset failed.").append(errorMessage.data).toString());
            }
            // These flags tell the finally block to write a success signon row (type 1) and a
            // separate history row (type 2).
            signonType = 1;
            logSignon = true;
            logHistory = true;
            // Stores "login=...&enterprise=..." Base64-encoded as UTF-8. For login ann and
            // enterprise acme the text before encoding is "login=ann&enterprise=acme". The values
            // are not URL-encoded first.
            resp.addCookie(new Cookie("FendaTix", Codecs.base64Encode(new StringBuffer().
                    append("login=").append(login).append("&enterprise=").append(enterprise).toString(), "UTF-8")));
            // Records the previous password, formatted the same way as for the history check,
            // after the procedure has succeeded.
            SignonHelper.logPasswordChanges(conn, getDefaultDA(), userId, Convertion.format(password));

        }
        catch (Exception excp) {
            Logger.error(CLASS_ID, "Exception at changing password.", excp);
            // Overwrites any earlier message with the checker's reason; the checker is the only
            // step that can raise this type.
            if (excp instanceof PasswordCheckException) {
                data.put(".error", MessageFormat.format(getResource().getString(ERR_MSG_PASSWORD_NOT_SECURE),
                        excp.getMessage()));
            }

            // Fallback for failures that set no message of their own, such as unexpected runtime
            // errors; the exception itself becomes the format argument.
            if (data.get(".error") == null) {
                data.put(".error", MessageFormat.format(getResource().getString(ERR_MSG_PASSWORD_NOT_CHANGED), excp));
            }
            data.put("login", login);
            data.put("enterprise", enterprise);
            return data;
        }
        finally {
            // Runs on both paths, including after the catch has returned. Log rows are written
            // only when their flags are set, and logSignon is set only after userId was validated,
            // so an invalid id is not logged.
            DataAccess.DataAccessConn dbConn = new DataAccess.DataAccessConn(conn, getDefaultDA());
            if (logSignon)
                SignonHelper.logUserSignon(dbConn, signonType, userId, null,
                        (req.getRemoteHost() != null ? req.getRemoteHost() : req.getRemoteAddr()),
                        (req.getHeader("User-Agent") != null ? req.getHeader("User-Agent") : "User-Agent Unknown"),
                        ((Dispatcher)servlet).getController().getPrivateProperties(), null, null);
            if (logHistory)
                SignonHelper.logUserSignon(dbConn, 2, userId, null,
                        (req.getRemoteHost() != null ? req.getRemoteHost() : req.getRemoteAddr()),
                        (req.getHeader("User-Agent") != null ? req.getHeader("User-Agent") : "User-Agent Unknown"),
                        ((Dispatcher)servlet).getController().getPrivateProperties(), null, null);
            // Returns the connection last, after the log rows that depend on it have been written.
            returnConnection(conn);
        }
        // Reached only on success, because every failure throws and the catch returns the data
        // map.
        return null;
    }

    protected String getTemplateName() {
        return "reset_passwd.htm";
    }

    /**
     * Builds the query string from the fields set during validation. With free parameters "a=1"
     * and open page "Main" it yields "Userlogin?open=Main&a=1". If the free parameters already
     * contain "open=", they are used as given. With no free parameters, only "?open=Main" is
     * added.
     */
    String getSubmitPage() {
        StringBuffer buffer = new StringBuffer();
        if (freeParameters != null) {
            buffer.append("?");
            if (freeParameters.indexOf("open=") < 0 && openPage != null) {
                buffer.append(HV_OPEN_PAGE).append("=").append(openPage).append("&");
            }
            buffer.append(freeParameters);
        }
        else if (openPage != null) {
            buffer.append("?").append(HV_OPEN_PAGE).append("=").append(openPage);
        }
        String s = buffer.toString();

        String login = getStringParameterValue(HV_LOGIN, "", 0);
        String enterprise = getStringParameterValue(HV_ENTERPRISE, "", 0);
        String isResetSignature = getStringParameterValue(HV_RESET_SIGNATURE, "no", 0);
        // A signature reset request ignores the computed query string and goes to Resetsignature
        // with URL-encoded enterprise and login, for example
        // "Resetsignature?enterprise=acme&login=ann".
        if ("yes".equals(isResetSignature)) {
            return new StringBuffer().append("Resetsignature?").append(HV_ENTERPRISE).append("=").append(HttpUtils.urlEncode(enterprise)).
                    append("&").append(HV_LOGIN).append("=").append(HttpUtils.urlEncode(login)).toString();
        }
        // An empty or blank query string leaves just "Userlogin".
        return new StringBuffer().append("Userlogin").
                append((s != null && s.trim().length() > 0) ? s:"").
                toString();
    }

    /**
     * Always null; no cancel target is set for this form.
     */
    String getCancelPage() {
        return null;
    }

    /**
     * Always true, so this form counts as a login form wherever the base class reads this flag.
     */
    protected boolean isLoginForm() {
        return true;
    }

    /**
     * Always true, so this form is permitted wherever the base class checks for maintenance mode.
     */
    protected boolean allowedInMaintenance() {
        return true;
    }
}
