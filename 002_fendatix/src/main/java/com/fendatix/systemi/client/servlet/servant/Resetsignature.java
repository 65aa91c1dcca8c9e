package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.servlet.helper.ValidateUser;
import com.fendatix.systemi.constant.Session;
import com.fendatix.systemi.interfaces.DataAccess;
import com.fendatix.systemi.interfaces.security.PasswordCheckException;
import com.fendatix.systemi.interfaces.security.PasswordChecker;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.SignonHelper;
import com.fendatix.systemi.util.Convertion;
import com.fendatix.util.Codecs;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.MessageFormat;
import java.util.HashMap;

import javax.servlet.http.Cookie;

/**
 * The Class Resetsignature.
 */
public final class Resetsignature extends BaseFormProcessor implements Session {
	
	/** Id of this class; used for logging so that logger would know
	 * who is logging all those long messages.
	 */
	private static final String CLASS_ID = "Resetsignature";

	/**
	 * Error message identifier; when it's filled with the value, template
	 * returns it. Otherwise it just moves to the next page
	 */
	private static final String HV_ERROR = ".error";

	/** this identifies user name to be reset */
	private static final String HV_LOGIN = "login";

	/** Current Electronic Signature identifier  */
	private static final String HV_SIGNATURE = "signature";

	/** New Electronic Signature identifier */
	private static final String HV_NEW_SIGNATURE = "newsignature";

	/** New Electronic Signature identifier repeated for confirmation */
	private static final String HV_NEW_SIGNATURE2 = "newsignature2";

	/** Enterprise Identifier. */
	private static final String HV_ENTERPRISE = "enterprise";

	/** Key used to pick up "database not connected" message. */
	private static final String ERR_MSG_NOTCONNECTED = "not_connected";

	/** Key used to pick up "not authorized to use system" message. */
	private static final String ERR_MSG_NOTAUTHORISED = "not_authorized";

	/** Key uses to pick up invalid login name/enterprise name combination. */
	private static final String ERR_MSG_INVALIDLOGIN = "invalid_user";

    /** key for the Electronic Signature and Password are same */
	private static final String ERR_MSG_SIGNATURE_MATCH = "singnature_match"; 
	
	/** Key uses to pick up invalid enterprise message. */
	private static final String ERR_MSG_INVALIDENTERPRISE = "invalid_enterprise";
	
	/** Key uses to pick up new signature (typed twice) do not match */
	private static final String ERR_MSG_SIGNATURE_NOT_MATCH = "signature_not_match";

	/**
	 * Key used to pick up password is not secure message.
	 */
	private static final String ERR_MSG_SIGNATURE_NOT_SECURE = "signature_not_secure";

	/** Key used to get an error message when the signature has already been used. */
	private static final String ERR_MSG_SIGNATURE_ALREADY_BEEN = "signature_already_been";

	/** Key used to pick up signature remained old. */
	private static final String ERR_MSG_SIGNATURE_NOT_CHANGED = "signature_not_changed";

	/** Key used to pick up error message related to invalid configuration. */
	private static final String ERR_MSG_INVALID_CONFIGURATION = "invalid_configuration";
	
	/** Key used to pick up error message that too many failed attempts were done */
	private static final String ERR_MSG_ATTEMPTS_EXCEED = "too_many_attempts";

	/**
	* Creates an instance of this class.
	*/
	public Resetsignature() {
		super();
		setUseWrapper(false);
	}


	/**
     * Return name of the template
     *
     * @return name of the template for this servant
     */
    protected String getTemplateName() {
       return "reset_signature.htmp";
    }

    /**
     * This is a login form.
     *
     * @return true
     */
    protected boolean isLoginForm() {
       return true;
    }

    /**
     * login is a pre-authentication form, it must be allowed during maintenance
     * @return true
     */
    protected boolean allowedInMaintenance() {
       return true;
    }

	/**
	* If this is called, it means that this form was called from another. In
	* such case all that we can do is to populate the page with the data that
	* was possibly provided, i.e. the login name and enterprise name, which
	* default to empty strings.
	*
	* @return filled in data map.
	*/
	HashMap producePageData() {
		HashMap result = new HashMap();
		result.put(HV_LOGIN, getStringParameterValue(HV_LOGIN, "", 0));
		result.put(HV_ENTERPRISE, getStringParameterValue(HV_ENTERPRISE, "", 0));
		return result;
	}

    /**
     * This really does the job: it validates the submitted data and, when
     * everything is in place, stores the new signature.
     *
     * @return a map of "page variables", which is shared with the output page,
     *         or null on success.
     */
    HashMap validateFormData() { 
    	// unbind the session...	
    	getSession().invalidate();
    	// Invalidating first and then creating a fresh session drops everything bound before this
    	// submit, so no earlier login state survives a reset attempt.
    	getSession(true);
    	
		HashMap result = new HashMap();
		// The error slot starts as null so the catch block can tell whether a specific message was
		// already set before it falls back to the generic one.
		result.put(HV_ERROR, null);
		
		//Old Or First time signature is Optional, a user can reset it now
		String login = getStringParameterValue(HV_LOGIN, "", 0);
		String entName = getStringParameterValue(HV_ENTERPRISE, "", 0);
		String signature = getStringParameterValue(HV_SIGNATURE, "", 0);
		String newSign = getStringParameterValue(HV_NEW_SIGNATURE, "", 0);
		String newSign2 = getStringParameterValue(HV_NEW_SIGNATURE2, "", 0);

		Connection conn = null;
		boolean logFailed = false;
		boolean logSuccess = false;
		int subsystem = 3;	
		String query = null;		
		int userid = -1;
		try {
			conn = getDefaultConnection(CLASS_ID, true);
			if (conn == null) {
				// oops, unable to get connection... tell the user about it
				result.put(HV_ERROR, MessageFormat.format(getResource().getString(ERR_MSG_NOTCONNECTED), new Object[0]));
				// Each failure path sets its own message before throwing; the catch block keeps
				// that message because the error slot is no longer null.
				throw new Exception("Database connection not available.");
			}
			
			PasswordChecker pc = (PasswordChecker) ((Dispatcher)servlet).getController().getPrivateObject("Password Checker");
			if (pc == null) {
				// this should never happen, we should not be able to change signature with no checker available
				result.put(HV_ERROR, MessageFormat.format(getResource().getString(ERR_MSG_INVALID_CONFIGURATION), new Object[0]));
				throw new Exception("Invalid configuration, no password checker defined.");
			}

			// check signature is compliant with mandatory signature rules
			if (newSign.length() > 0) {
				// The checker runs only on a non-empty new signature; a PasswordCheckException it
				// throws replaces any message with the not-secure text in the catch block.
				pc.checkDigitalSignature(newSign, login, entName);
			}			

			// check that user credentials are correct - see if that name/enterp
			// combination exists at all ...
			query = new StringBuffer(500).append("SELECT  ALLOWED_FAILED_SIG_ATTEMPTS")
			.append(" FROM SI_ENT WHERE  ENTERPRISE_NAME='")
					.append(SQLHelper.stringQuote(entName)).append('\'').toString();

			// A negative result is treated as an unknown enterprise; 0 means no attempt limit is
			// enforced.
			int failAttempts = SQLHelper.executeQuery(conn, query, 1);
			if (failAttempts < 0) {
				result.put(HV_ERROR, MessageFormat.format(getResource()
						.getString(ERR_MSG_INVALIDENTERPRISE), HttpUtils
						.htmlEncode(login), HttpUtils.htmlEncode(entName)));
				throw new Exception("Enterprise " + entName + " not found.");
			}
			
			userid = SignonHelper.getUserId(conn, login, entName);						
			// Any non-positive id is rejected, so logFailed is never set while userid is still -1.
			if (userid <= 0) {
				result.put(HV_ERROR, MessageFormat.format(getResource().getString(ERR_MSG_INVALIDLOGIN), HttpUtils.htmlEncode(login), HttpUtils.htmlEncode(entName)));
				throw new Exception("Invalid login name/enterprise combination.");
			} 
						
			// The user is disabled once recorded failures reach the limit, e.g. limit 3 with 3
			// recorded failures gives 3 < 4 and disables, while 2 failures gives 3 < 3 and
			// continues.
			if (failAttempts > 0 && failAttempts < (SignonHelper
					.getNumberFailedAttempts(conn, userid) + 1)) {
				// disable user
				SignonHelper.disableUser(conn, userid);
				
				result.put(HV_ERROR, MessageFormat.format(getResource().getString(ERR_MSG_ATTEMPTS_EXCEED), HttpUtils.htmlEncode(login), HttpUtils.htmlEncode(entName)));
				throw new Exception("Number of failed attempt to change signature exceeded allowed value.");
			} 
			
			// Does the user exists if so check the signature.
			final boolean correctSign = SignonHelper.isSignatureCorrect(conn, userid, signature);
			if (!correctSign) {
				// logFailed makes the finally block record this attempt under subsystem 3.
				logFailed = true;		
				result.put(HV_ERROR, MessageFormat.format(getResource().getString(ERR_MSG_NOTAUTHORISED), HttpUtils.htmlEncode(login), HttpUtils.htmlEncode(entName)));
				throw new Exception("Incrorrect Signature.");
			}
			
			// check password match: the new signature must differ from the password
			if (ValidateUser.getPasswordMatchFlag(conn, SQLHelper.executeQuery(conn, "SELECT ENTERPRISE_ID FROM SI_USERS WHERE USER_ID=" + userid, 1, "-1"))
					&& SignonHelper.isPasswordMatch(conn, userid, newSign)) {
				logFailed = true;
				result.put(HV_ERROR, MessageFormat.format(getResource().getString(ERR_MSG_SIGNATURE_MATCH), HttpUtils.htmlEncode(login), HttpUtils.htmlEncode(entName)));
				throw new Exception("Electronic Signature and Passwords  are same. Please Enter different values.");
			}
			
			// check to see if the signature is available ...
			if (SignonHelper.isSignatureAllowed(conn, userid, entName, Convertion
					.format(signature), Convertion.format(newSign))) {
				// A true result rejects the new signature as already used.
				result.put(HV_ERROR, MessageFormat.format(
						getResource().getString(ERR_MSG_SIGNATURE_ALREADY_BEEN),
						new Object[0]));
				throw new Exception("Signature alredy used.");
			}

			// The confirmation copy is compared only after all database checks have passed.
			if (!newSign.equals(newSign2)) {
				logFailed = true;
				result.put(HV_ERROR, MessageFormat.format(getResource().getString(ERR_MSG_SIGNATURE_NOT_MATCH), new Object[0]));
				throw new Exception("New signatures not match.");
			}

						
			// Here we've got all necessary is place, signature available
			final String cSign = (newSign.length() > 0) ? Convertion.format(newSign) : "";
			query = null;
			String RelationShipSQL = null;
			if( signature.length() > 0 ) 
				RelationShipSQL = " SU.ELECTRONIC_SIGNATURE=?";
			else
				RelationShipSQL = " SU.ELECTRONIC_SIGNATURE " + " IS NULL" ;
				
			// save the new signature
			query = new StringBuffer(500)
					.append("UPDATE SI_USERS_T  SET ELECTRONIC_SIGNATURE = ?")
					.append(" ,")
					.append(" LAST_UPDATE_DATE=SYSDATE,")
					.append(" SIGNATURE_LAST_UPDATE_DATE=SYSDATE, ")
					.append(" LAST_UPDATED_BY=?")
					.append("  WHERE ").append(" USER_ID= (SELECT SU.USER_ID FROM ")
					.append(" SI_ENT SE, SI_USERS SU WHERE ")
					.append(" SE.ENTERPRISE_ID=SU.ENTERPRISE_ID AND ")
					.append(" SE.ENTERPRISE_NAME=?")
					.append(" AND ")
					.append(" SU.USER_NAME=?")
					.append(" AND  ")
					.append(RelationShipSQL)
					.append(" AND SE.START_DATE <= SYSDATE AND ")
					.append(" (SYSDATE <= SE.END_DATE OR SE.END_DATE IS NULL) ")
					.append(" AND SU.START_DATE <= SYSDATE AND ")
					.append(" (SYSDATE <= SU.END_DATE OR SU.END_DATE IS NULL))")
					.toString();

			int rowsUpdated;
			PreparedStatement ps = null;
			try {
				ps = conn.prepareStatement(query);
				int idx = 1;
				ps.setString(idx++, cSign);
				// LAST_UPDATED_BY is set to the user's own id.
				ps.setInt(idx++, userid);
				ps.setString(idx++, entName);
				ps.setString(idx++, login);
				if (signature.length() > 0)
					ps.setString(idx++, Convertion.format(signature));
				rowsUpdated = ps.executeUpdate();
			} finally {
				SQLHelper.closeStatement(ps);
			}

			// Zero rows also results when the old signature no longer matches or the user or
			// enterprise is outside its START_DATE/END_DATE window.
			if (rowsUpdated == 0) {
				// signature has not been changed - tell the user about it
				result.put(HV_ERROR, MessageFormat.format(
						getResource().getString(ERR_MSG_SIGNATURE_NOT_CHANGED),
						new Object[0]));
				logFailed = true;
				throw new Exception("Signature reset failed.");
			}
			// On success both flags are set, so the finally block writes two sign-on entries, one
			// with subsystem 1 and one with 2.
			subsystem = 1;
			// Signature reset OK, continue
			logFailed = true;
			logSuccess = true;

			// The cookie value is Base64 of the UTF-8 text, e.g. login "jo" and enterprise "acme"
			// encode "login=jo&enterprise=acme".
			resp.addCookie( new Cookie("FendaTix", Codecs.base64Encode("login=" + login + "&enterprise=" + entName, "UTF-8")));

			SignonHelper.logSignatureChanges(conn, userid, Convertion.format(signature));
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception at changing signature.", e);
			if(e instanceof PasswordCheckException) {
				result.put(HV_ERROR, MessageFormat.format(getResource().getString(ERR_MSG_SIGNATURE_NOT_SECURE), e.getMessage()));
			}
			// The generic not-changed message is used only when no step set a more specific one.
			if (result.get(HV_ERROR) == null) {
				result.put(HV_ERROR, MessageFormat.format(getResource().getString(ERR_MSG_SIGNATURE_NOT_CHANGED), e));
			}
			// let the user try again
			result.put(HV_LOGIN, login);
			result.put(HV_ENTERPRISE, entName);
			return result;
		} finally {
			DataAccess.DataAccessConn data = new DataAccess.DataAccessConn(conn, this
					.getDefaultDA());

			// The log entries and the connection return run on every path, including returns from
			// the catch block.
			if (logFailed)
				SignonHelper.logUserSignon(data, subsystem, userid, null, (req.getRemoteHost() != null) ? req.getRemoteHost() : req.getRemoteAddr(), (req.getHeader("User-Agent") != null) ? req.getHeader("User-Agent") : "User-Agent Unknown", ((Dispatcher) servlet).getController().getPrivateProperties(),null, null);
			if (logSuccess)
				SignonHelper.logUserSignon(data, 2, userid, null, (req.getRemoteHost() != null) ? req.getRemoteHost() : req.getRemoteAddr(), (req.getHeader("User-Agent") != null) ? req.getHeader("User-Agent") : "User-Agent Unknown", ((Dispatcher) servlet).getController().getPrivateProperties(), null,  null);
			returnConnection(conn);
		}

		// A null result means success, and the caller moves on to the submit page.
		return null;
	}

    /**
     * The page to go to after a successful submit.
     *
     * @return name of the login servant
     */
    String getSubmitPage() {
        return "Userlogin";
    }

    /**
     * The page to go to on cancel.
     *
     * @return null
     */
    String getCancelPage() {
        return null;
    }
}
