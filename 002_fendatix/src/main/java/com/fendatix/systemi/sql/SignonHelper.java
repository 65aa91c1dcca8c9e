/*
 * Signs users on against the database and, when one is set up, an external directory; records each
 * attempt in SI_USER_LOGIN_AUDIT and fills the HTTP session with the user's profile. signon is the
 * main path: it reads enterprise settings from SI_ENT, may authenticate through ExternalUser and
 * create a local profile, checks the licensed-user count and any still-open login, then runs the
 * profile query, which applies password and signature expiry and disabled-group checks before it
 * fills the session and writes the audit row. Rejections count the user's recent failed attempts;
 * once the enterprise limit is reached the account is end-dated and an alert can be e-mailed.
 * logoffSession is called before and after failures, so a rejected attempt clears the profile
 * attributes it might have set. The other static helpers compare and archive passwords and
 * signatures, compute failure windows, build time zones and fill a session without a password.
 */
package com.fendatix.systemi.sql;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.ExternalUser;
import com.fendatix.systemi.client.util.LdapHelper;
import com.fendatix.systemi.client.util.XmlStringParser;
import com.fendatix.systemi.constant.Session;
import com.fendatix.systemi.interfaces.DataAccess;
import com.fendatix.systemi.mail.EmailTask;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.util.Convertion;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import javax.naming.AuthenticationException;
import javax.servlet.http.HttpSession;

/**
 * Signon user helper
 */
public class SignonHelper implements Session {
	/**
	 * One-based parameter positions in the "log_user_activity" statement bound by logUserSignon;
	 * the placeholders of that named query must keep this order.
	 */
	public static final int
		AUDIT_REC_NO 		= 1,
		AUDIT_USER_ID 		= 2,
    	AUDIT_LOGIN 		= 3,
        AUDIT_SESSION		= 4,
        AUDIT_USER_HOST 	= 5,
        AUDIT_USER_AGENT 	= 6,
    	AUDIT_SERVER_HOST 	= 7,
        AUDIT_APP_TYPE 	    = 8;
		
	/**
	 * RECORD_TYPE values in SI_USER_LOGIN_AUDIT. The open-login check and the failure counts
	 * filter on them, so changing a value stops matches with rows already stored.
	 */
	public static final int		
    	USER_LOGIN 			= 1,
    	USER_LOGIN_FAILED 	= 3,
		USER_LOGOUT 		= 2;
		
	/**
	 * MS_PREV_SESSID is the session key for the session id of a login that is still open from the
	 * same host. WEB_APP and MESSENGER_APP are application codes, and a null application is
	 * written and queried as WEB_APP.
	 */
	public static final String 
		MS_PREV_SESSID = "MSPrevSessId",
		WEB_APP = "W",
		MESSENGER_APP = "M";
	
    /**
     * EMAIL_TEMPLATE is used only by sendEmailNotification. CLASS_ID tags every log call in this
     * class.
     */
    private static final String
        EMAIL_TEMPLATE = "user_alert_email.htmp",
        CLASS_ID = "SignonHelper";

    /**
     * Session ids and user agents longer than this are cut to their first 120 characters before
     * they are stored in the audit row.
     */
    static final int MAX_STR_REC_SIZE_LOGIN_LOG = 120;
    
    /**
     * Passes no audit map and a null application, which later steps treat as the web application
     * code "W".
     */
    public static int signon(Connection connection, String userLogin, String enterprise, String password,
        String userHost, String userAgent, HttpSession session, Properties properties)
    	throws SignonException {
		return signon(connection, userLogin, enterprise, password,
			userHost, userAgent, session, properties, null, null);
    }

	/**
	 * Returns the resolved positive user id; every rejection is a SignonException with a numeric
	 * code. If userLog is given, logUserSignon stores the audit record id in it under
	 * "auditrecordid". Values shared with the anonymous ResultHandlers are one-element final
	 * arrays, because inner classes can capture only final locals.
	 */
	public static int signon(Connection connection, String userLogin, String enterprise, String password,
		final String userHost, String userAgent, final HttpSession session, final Properties properties, Map userLog, String application)
		throws SignonException {
		// Rejected with code -3 before any database work. The external path below sets password to
		// null on purpose, so this check applies only to the caller's input.
		if (password == null)
			throw new SignonException(-3);
        // Clears the previous user's profile attributes from this session before new values are
        // written.
        logoffSession(session);
        // Layout: [0] enterprise id, [1] allowed failed attempts, [2] password expiry in seconds,
        // [3] signature expiry in seconds, [4] failed-attempt window length, whose unit code goes
        // into failedPwdRepeatIntUnit.
        final int[] enterpriseParams = new int[5];
        final String[] failedPwdRepeatIntUnit = new String[1];
        final String[] adLoginPrefix = new String[1];
        
        /* First, we need to find out if this user is an
           LDAP user or a SystemI user. */
        DataAccess dataAccess;
        try {
    		// This driver supplies the named query strings used for the license count and the
    		// profile query further down.
    		dataAccess 	= Controller.getConnectionPool().getDataAccessDriver(connection);
            SQLHelper.executeQueryX(connection, "SELECT ENTERPRISE_ID, ENTERPRISE_LOGO_URL, "
                    + "ALLOWED_FAILED_LOGIN_ATTEMPTS, PASSWORD_EXPIRATION_DAYS, SIGNATURE_EXPIRATION_DAYS, FAILED_PWD_REPEAT_INT, FAILED_PWD_REPEAT_INT_UNIT,AD_LOGIN_PREFX "
                    + "FROM SI_ENT WHERE ENTERPRISE_NAME='" +
                    SQLHelper.stringQuote(enterprise) + '\'', new ResultHandler() {
                public void handle(ResultSet rs) throws Exception {
                    // An unknown enterprise name returns no row and gives code -1. The first catch
                    // rethrows it unchanged so it is not wrapped as -10.
                    if (rs.next()) {
                        enterpriseParams[0] = rs.getInt(1);
                        if (session != null) {
                            String pageLogoUrl = rs.getString(2);
                            if (!rs.wasNull() && pageLogoUrl != null &&pageLogoUrl.length() > 0)
                                session.putValue("enterpriselogourl", pageLogoUrl);
                        }
                        enterpriseParams[1] = rs.getInt(3);	//allowed failed login attempts
                        // Days become seconds here, e.g. 90 days * 86400 = 7,776,000; the expiry
                        // checks later multiply by 1000L to compare in milliseconds.
                        enterpriseParams[2] = rs.getInt(4) * 60 * 60 * 24;	//pwd expiry
                        enterpriseParams[3] = rs.getInt(5) * 60 * 60 * 24;	//sig expiry 
                        enterpriseParams[4] = rs.getInt(6);	//failed password repeat interval
                        failedPwdRepeatIntUnit[0] = rs.getString(7);
                        adLoginPrefix[0] = rs.getString(8);
                    } else 
                        throw new SignonException(-1);
                }});
        } catch (SignonException se) {
            throw se;
        } catch (Exception e) {
            // Any other failure, such as the driver lookup or SQL errors, is logged and wrapped as
            // code -10 carrying the exception message.
            Logger.error(CLASS_ID, "Unexpected exception in signon.", e);
            throw new SignonException(e.getMessage(), -10);
        }
        

        // -1 marks an id that is not yet resolved; the local lookup further down runs only while
        // it is still negative.
        final int[] userId = new int[1];
        userId[0] = -1;
        // A null result skips the whole external-authentication block, so only local accounts are
        // searched.
        final ExternalUser externalUser = LdapHelper.newInstance(connection, enterpriseParams[0], properties);
        final String [] loginName = new String[1];
        loginName[0] = userLogin;
        if (adLoginPrefix[0] != null &&
        		userLogin.indexOf("@" + adLoginPrefix[0]) > 0) {
            loginName[0] = userLogin.substring(0, userLogin.indexOf("@" + adLoginPrefix[0]));
        } else if(userLogin.indexOf('@')>0) {
        	loginName[0] = userLogin.substring(0,userLogin.indexOf('@'));
        }
        
        if (externalUser != null) {
            try {
                // External accounts are matched in lowercase and only among rows with
                // CREATED_BY=-5, the marker the profile handler treats as provisioned from an
                // external system.
                loginName[0] = loginName[0].toLowerCase();
                userId[0] = getUserId(connection, loginName[0], enterprise, " AND SI_USERS.CREATED_BY=-5");
                // authenticateUser signals bad credentials by throwing, which the catch below
                // handles. If the directory is not running, users stays null and the block leaves
                // the id and the password untouched, so the local password check still applies.
                externalUser.authenticateUser(userLogin, password, enterprise);
                List users = externalUser.isRunning() ? externalUser.searchUser(userLogin, enterprise) : null;
                if (users != null && users.size() > 0) {
                    Map userAttributes = (Map)users.get(0);
                    
                    // With no local record yet, a numeric id from the directory attribute is tried
                    // first. A missing or non-numeric value keeps the earlier id, and
                    // createDummyExternalUserProfile returns the id that is finally used.
                    if (userId[0] <= 0) {
                        Logger.debug(CLASS_ID, "Creating MS record for external user:" + userLogin + ", and ent:" + enterprise, null);
                        // Looks if we have a recommendation for user id
                        try {
                            userId[0] = Integer.parseInt((String)userAttributes.get(externalUser.getUserIdSchemaAttrName()));
                            Logger.debug(CLASS_ID, "Recommended LDAP user id: " + userId[0], null);
                        } catch (Exception e) {
                            Logger.warning(CLASS_ID, "No LDAP user id attribute (" + externalUser.getUserIdSchemaAttrName()+
                                              ") set.", null);
                        }
                        userId[0] = LdapHelper.createDummyExternalUserProfile(connection, userId[0], loginName[0], enterprise, userAttributes);
                    }
                    
                    if (userId[0] > 0) {
                        // With password null, the profile query receives the literal "LDAP" in
                        // place of an encoded password.
                        password = null;
                        if (session != null) {
                            // The ExternalUser object itself is kept in the session; the directory
                            // "givenname" can later be replaced by the profile query's name column
                            // when that is non-empty.
                            session.putValue("ldapuid", externalUser);
                            session.putValue("username", userAttributes.get("givenname"));
                        }
                    }
                }
            } catch (Exception e) {
                // When no local id was resolved, the error is only logged and flow continues to
                // the local lookup. With a local id, an AuthenticationException is counted toward
                // lockout, and any other error gives code -16.
                Logger.error(CLASS_ID, "LDAP authentication failed.", e);
				if (userId[0] > 0) {
					if (e instanceof AuthenticationException) {
						try {
							// The failed row is written before counting so that
							// getNumberFailedAttempts includes this attempt. logUserSignon handles
							// its own SQLExceptions; this catch covers anything else.
							logUserSignon(new DataAccess.DataAccessConn(connection,
									Controller.getConnectionPool()
											.getDataAccessDriver()),
									USER_LOGIN_FAILED, userId[0], session,
									userHost, userAgent, properties, userLog,
									application);
						} catch (Exception e2) {
							Logger.debug(CLASS_ID, "Error " + e2, null);
						}
						/* Logging off re-initializes the session. */
						logoffSession(session);
						// Example: with an allowed count of 3 and this attempt making 3, the
						// account is disabled with an alert and code -4 is thrown; at 4 or more it
						// is disabled without an alert; below 3 the code is -3. An allowed count
						// of 0 turns lockout off.
						int failedAttemptsToDate = getNumberFailedAttempts(
								connection, userId[0],
								enterpriseParams[4], failedPwdRepeatIntUnit[0]);
						//Check whether the no. of login attempts are more than no of login attempts stored in enterprise
						if (enterpriseParams[1] > 0
								&& enterpriseParams[1] <= failedAttemptsToDate) {
							Logger
									.debug(
											CLASS_ID,
											"Failure Attempts exceeded the allowed number of failures. User account "
													+ userId[0]
													+ " has been disabled",
											null);
							disableUser(connection, userId[0], enterpriseParams[0], enterpriseParams[1] == failedAttemptsToDate);
							throw new SignonException(-4);
						} else {
							throw new SignonException(-3);
						}
					} else {
						throw new SignonException(-16);
					}
				}
            }
        }
        
        // Check if we've exceeded the number of users
        try {
            // Any failure in this block, including a non-numeric MAX_USERS or the -7 thrown inside
            // it, ends up as code -7.
            int maxUsers = Integer.parseInt(
                properties.getProperty("MAX_USERS", "0"));
            Logger.debug(CLASS_ID, "Max number of licensed users " + maxUsers, null);
            if (maxUsers < SQLHelper.executeQuery(connection, dataAccess.getQueryString("get_users_count"), 1)) {
                throw new SignonException(-7);
            }
        } catch (Exception e) {
            Logger.debug(CLASS_ID, "Exception and count users", e);
        	throw new SignonException(-7);
        }
        
        // With no id from the external path, the full login as typed is used again, undoing the
        // stripping and lowercasing, and only accounts not provisioned externally are searched.
        if (userId[0] < 0) {
            loginName[0] = userLogin;
            userId[0] = getUserId(connection, loginName[0], enterprise, " AND SI_USERS.CREATED_BY <> -5");
        }
    
        // Code -11 when an external directory object exists, otherwise -2.
        if (userId[0] <= 0) {
            throw new SignonException(externalUser != null ? -11 : -2);
        }
        
        // The open-login check runs only when MULTIPLE_LOGIN is not "yes", this session does not
        // already hold this user id, and the application is not the messenger. The query returns
        // the user's latest audit row for this application code only if it is a login with no
        // logout row sharing its sequence id.
        if (!"yes".equals(properties.getProperty("MULTIPLE_LOGIN")) &&
            (session == null || session.getValue("userid") == null || 
             ((Integer)session.getValue("userid")).intValue() != userId[0]) &&
                (application == null || !application.equals(MESSENGER_APP))) {
            PreparedStatement auditSt = null;
            ResultSet auditRs = null;
            try {
                String appCode = application == null ? WEB_APP : application;
                auditSt = connection.prepareStatement(
                    "SELECT LOGIN.SESSION_ID, LOGIN.USER_IP, LOGIN.TIMESTAMP FROM SI_USER_LOGIN_AUDIT LOGIN "
                    + "WHERE LOGIN.USER_ID = " + userId[0] + " AND APPLICATION_CODE=? AND LOGIN.RECORD_TYPE = " + USER_LOGIN +
                    " AND LOGIN.LOGIN_SEQUENCE_ID"
                    + " = (SELECT MAX(SEQ.LOGIN_SEQUENCE_ID) FROM SI_USER_LOGIN_AUDIT SEQ"
                    + " WHERE SEQ.USER_ID = " + userId[0] + " AND APPLICATION_CODE=?)"
                    + " AND NOT EXISTS"
                    + " (SELECT 'X' FROM SI_USER_LOGIN_AUDIT LOGOUT"
                    + " WHERE LOGIN.LOGIN_SEQUENCE_ID = LOGOUT.LOGIN_SEQUENCE_ID "
                    + " AND LOGOUT.RECORD_TYPE = " + USER_LOGOUT + ")");
                auditSt.setString(1, appCode);
                auditSt.setString(2, appCode);
                auditRs = auditSt.executeQuery();
                // An open login from another host gives code -8, quoting that host, session and
                // time. From the same host the sign-on proceeds, and the earlier session id is
                // kept under MS_PREV_SESSID.
                new ResultHandler() {
                        public void handle(ResultSet rs) throws Exception {
                            if (rs.next()) {
                                if (!rs.getString(2).equals(userHost))
                                    throw new SignonException(
                                        "A user already signed on from IP:" + rs.getString(2) + ", session " + rs.getString(1) + ": at " + rs.getString(3), -8);
                                // Get previous session id
                                if (session != null)
                                    session.putValue(MS_PREV_SESSID, rs.getString(1));
                            }
                        }}.handle(auditRs);
            } catch (SignonException se) {
                throw se;
            } catch (Exception e) {
                Logger.error(CLASS_ID, "Unexpected exception in signon.", e);
                throw new SignonException(e.getMessage(), -10);
            } finally {
                // The result set is closed before its statement; close errors are ignored so they
                // cannot replace the sign-on outcome.
                if (auditRs != null) try { auditRs.close(); } catch (SQLException sqle) {}
                if (auditSt != null) try { auditSt.close(); } catch (SQLException sqle2) {}
            }
        }

        /* Authenticate the user and load the user profile. */
        try {
            // The named query is formatted with the quoted login, the password encoded by
            // Convertion.format (or "LDAP"), and the quoted enterprise. A returned row means the
            // credentials were accepted.
            SQLHelper.executeQueryX(connection,
                MessageFormat.format(dataAccess.getQueryString("authenticate_user_get_profile_3p"),
                    new Object[] { SQLHelper.stringQuote(loginName[0]),
                                   SQLHelper.stringQuote(password == null ? "LDAP" : Convertion.format(password)),
                                   SQLHelper.stringQuote(enterprise) }),
                new ResultHandler() {
                    public void handle(ResultSet rs) throws Exception {
                        if (rs.next()) {
                            boolean lockedPasswordFlag = false;
                            boolean lockedSignatureFlag = false;
                            boolean createdByExtSystem = false;

                            userId[0] = rs.getInt(1);
                            //check for password and signature expiry
                        	createdByExtSystem = rs.getInt(14) == -5;//User is provisioned from external system
                            Timestamp pwdLastUpdateDate = rs.getTimestamp(6);
                            // A positive limit locks the password when the last-update date is
                            // null or when date + limit is before now. Example: a 90-day limit
                            // with the last change 100 days ago locks it. Column 14 equal to -5
                            // exempts the account from both checks.
                            if (enterpriseParams[2] > 0 && !createdByExtSystem && (rs.wasNull() || pwdLastUpdateDate == null
                                || (pwdLastUpdateDate.getTime() + (enterpriseParams[2] * 1000L)) < System.currentTimeMillis()))
                                lockedPasswordFlag = true;
                            Timestamp sigLastUpdateDate = rs.getTimestamp(12);
                            if (enterpriseParams[3] > 0 && !createdByExtSystem && (sigLastUpdateDate == null || rs.wasNull()
                                || (sigLastUpdateDate.getTime()+(enterpriseParams[3] * 1000L) < System.currentTimeMillis())))
                                lockedSignatureFlag = true;
                            // Both expired gives code -15, only the password gives -6, only the
                            // signature gives -12; all are thrown before any session value is
                            // written.
                            if (lockedPasswordFlag && lockedSignatureFlag)
                                throw new SignonException(-15);
                            else if (lockedPasswordFlag)
                                throw new SignonException(-6);
                            else if (lockedSignatureFlag)
                                throw new SignonException(-12);

                            // A non-null group name rejects with code -9 and passes the group name
                            // as the message.
                            String groupName = getDisabledUserGroup(connection, userId[0]);
                            if (groupName != null) 
                                throw new SignonException(groupName, -9);
                            // Without a session, the checks and the audit row still run and the id
                            // is still returned.
                            if (session != null) {
                                session.putValue("userid", new Integer(userId[0]));
                                String userName = rs.getString(2);
                                if (userName != null && userName.length() > 0)
                                    session.putValue("username", userName);
                                session.putValue("enterpriseid", new Integer(rs.getInt(3)));
                                String pageLogoUrl = rs.getString(4);
                                if (!rs.wasNull() && pageLogoUrl != null &&pageLogoUrl.length() > 0)
                                    session.putValue("enterpriselogourl", pageLogoUrl);    
								// A null, zero, negative or out-of-range page number falls back to
								// DEFAULT_PAGE_NAMES[1], which is defined outside this file.
								int defaultPageNo = rs.getInt(5);
								if(!rs.wasNull() &&  defaultPageNo > 0 && defaultPageNo < DEFAULT_PAGE_NAMES.length)
									session.putValue("userhomepage",DEFAULT_PAGE_NAMES[defaultPageNo]);
								else
									session.putValue("userhomepage", DEFAULT_PAGE_NAMES[1]);
                                session.putValue("enterprisename", rs.getString(7));
                                session.putValue("userlogin", loginName[0]);
                                session.putValue("LEFT_NAVIG", getLeftNavig(rs.getString(9)));
                                
                                String userLocale = rs.getString(10);
                                
                                // Getting user time zone
                                int timeZoneId = rs.getInt(11);
                                // wasNull tells a NULL column apart from id 0. When there is no
                                // zone, the attribute is simply not set; logoffSession already
                                // removed any old value.
                                TimeZone timeZone = rs.wasNull() ? null : createTimeZone(connection, timeZoneId);
                                if(timeZone != null){
                                session.putValue("usertimezone",timeZone);
                                }
                                // Stores or clears the locale attributes according to the rules in
                                // setLocaleSession.
                                setLocaleSession(connection, session, userLocale, properties);
                            }
                            // Runs after the session is filled. The user id is removed here and the
                            // outer catch clears the rest.
                            if (isPasswordAndSignatureMatch(connection, enterpriseParams[0], userId[0])) {
                                if (session != null)
                                    session.removeValue("userid");
                                // This throw passes through the same outer catch as the other
                                // rejections, so it also runs the failed-attempt check.
                                throw new SignonException(-6);
                            }

                            // For the SYSTEMI login, when an external directory exists but was not
                            // used to sign in, authenticateUser is called with nulls and the
                            // object is kept in the session; a failure here is only logged.
                            if (externalUser != null && "SYSTEMI".equals(userLogin) && session != null &&  session.getValue("ldapuid") == null) {
                                try {
                                    externalUser.authenticateUser(null, null, null);
                                    session.putValue("ldapuid", externalUser);
                                }
                                catch (Exception e) {
                                    Logger.warning(CLASS_ID, "LDAP admin account settinga failed to apply for SYSTEMI" + e, null);
                                }
                            }
                            // A success row is written only after every check has passed; its
                            // record id also goes into the session and into userLog.
                            DataAccess.DataAccessConn conn = new DataAccess.DataAccessConn(connection, Controller.getConnectionPool().getDataAccessDriver(connection));
                            logUserSignon(conn, USER_LOGIN, userId[0], session, userHost, userAgent, properties, userLog, application);
                        } else {
                            // No row means the credentials were rejected: a failed row is written
                            // for the already-resolved id (positive at this point), then code -3.
                            Logger.debug(CLASS_ID, "Log failed attempt of user " + userId[0] + " loc " + userHost, null);
                            DataAccess.DataAccessConn conn = new DataAccess.DataAccessConn(
                                connection,
                                Controller.getConnectionPool().getDataAccessDriver());
                            logUserSignon(conn, USER_LOGIN_FAILED, userId[0], session, userHost, userAgent, properties, userLog, application);
                            throw new SignonException(-3);
                        }
                    }});
        } catch (SignonException se) {
            // Every SignonException from the handler clears the session profile and checks the
            // failure count. Rejections that wrote no failed row, such as expiry or a disabled
            // group, still run the check, so an account at or over its limit gets code -4.
            logoffSession(session);
            int failedAttemptsToDate = getNumberFailedAttempts(connection, userId[0], enterpriseParams[4],failedPwdRepeatIntUnit[0]);
            if(enterpriseParams[1] > 0 && enterpriseParams[1] <= failedAttemptsToDate){
        		//if the failed attempts is equal to that recorded for the enterprise, then send an email alert
            	Logger.debug(CLASS_ID, "Failure Attempts exceeded the allowed number of failures. User account " + userId[0] + " has been disabled", null);
        	    disableUser(connection, userId[0], enterpriseParams[0], enterpriseParams[1] == failedAttemptsToDate);
            	throw new SignonException(-4);
            }
            throw se;
        }catch (Exception e) {
            // Unexpected errors become code -10 and skip the lockout check.
            Logger.error(CLASS_ID, "Unexpected exception in signon.", e);
            throw new SignonException(e.getMessage(), -10);
        }        
        return userId[0];
    }
    
    /**
     * Removes the profile attributes the sign-on writes. "userid", "userlogin", "LEFT_NAVIG",
     * "auditrecordid" and MS_PREV_SESSID are not removed here. A null session does nothing.
     */
    protected static void logoffSession(HttpSession session) {
        if (session == null) return;
        session.removeValue("userhomepage");
        session.removeValue("enterpriselogourl");
        session.removeValue("enterpriseid");
        session.removeValue("username");
        session.removeValue("enterprisename");
        session.removeValue("infocenter_flag");
        session.removeValue("userlocale");
        session.removeValue("db_nls_lang");
        session.removeValue("userLocaleId");
        session.removeValue("usertimezone");
        session.removeValue("ldapuid");
    }

    /**
     * End-dates the account as of SYSDATE with updater -1, then always queues the notification
     * e-mail built from EMAIL_TEMPLATE.
     */
    public static void disableUser(Connection connection, int userId) {
        String query = 
            "UPDATE SI_USERS_T SET END_DATE = SYSDATE, "
            + " LAST_UPDATE_DATE=SYSDATE, LAST_UPDATED_BY = -1 WHERE USER_ID = " + userId;
        SQLHelper.executeUpdate(connection, query);
    	sendEmailNotification(connection, userId);
    }


    /**
     * Same update; the security alert is queued only when sendAlert is true. signon passes true
     * only when the failure count equals the limit exactly, so later attempts past the limit do
     * not alert again.
     */
    public static void disableUser(Connection connection, int userId, int enterpriseId, boolean sendAlert) {
        String query = 
            "UPDATE SI_USERS_T SET END_DATE = SYSDATE," 
            + " LAST_UPDATE_DATE=SYSDATE, LAST_UPDATED_BY = -1 WHERE USER_ID = " + userId;
        SQLHelper.executeUpdate(connection, query);
        if (sendAlert)
            EmailTask.putSecurityAlertEmail(connection, enterpriseId, userId, "user_disabled_email.htmp", -60, "ACCOUNT_DISABLED_EMAIL");
    }

    /**
     * Inserts one audit row and commits it. The record number comes from the map's "auditrecordid"
     * when present, otherwise from sequence SI_USER_LOGIN_AUDIT_S, and it is written back to the
     * map and the session. SQL errors are logged and rolled back, never thrown, so sign-on
     * continues.
     */
    public static void logUserSignon(final DataAccess.DataAccessConn conn,  
                                     int recordType, int userId, HttpSession session,
                                     String userHost, String userAgent, Properties properties, Map record, String application) {

        PreparedStatement pst = null;
        try {
            pst = conn.connection.prepareStatement(conn.dataAccess.getQueryString("log_user_activity"));
            Long recordNo = null;
            try {
                // A value that is not a Long fails the cast; the error is logged and recordNo
                // stays null, so a sequence value is used instead.
                if (record != null && (recordNo = (Long)record.get("auditrecordid")) != null)
                pst.setLong(AUDIT_REC_NO, recordNo.longValue());
            }
            catch (Exception ex) {
                Logger.error(CLASS_ID, "Bad data in Map parameter", ex);
            }
            if (recordNo == null) {
                long val = 0;
                pst.setLong(AUDIT_REC_NO, val = SQLHelper.getInstanceId(conn.connection, "SI_USER_LOGIN_AUDIT_S"));
                recordNo = new Long(val);
            }
            if (record != null) {
                record.put("auditrecordid", recordNo);
            }
            pst.setInt(AUDIT_USER_ID, userId);
            pst.setInt(AUDIT_LOGIN, recordType);
            // Without a session the session column holds "Not defined".
            if (session != null) {
                String sessionId = session.getId();
                if (sessionId != null) {
                    if (sessionId.length() > MAX_STR_REC_SIZE_LOGIN_LOG)
                        sessionId = sessionId.substring(0, MAX_STR_REC_SIZE_LOGIN_LOG);
                    pst.setString(AUDIT_SESSION, sessionId);
                }
                session.putValue("auditrecordid", recordNo);
            }
            else {
                pst.setString(AUDIT_SESSION, "Not defined");
            }
            pst.setString(AUDIT_USER_HOST, userHost);
            // Example: a 300-character user agent is stored as its first 120 characters; null
            // stays null.
            if (userAgent != null && userAgent.length() > MAX_STR_REC_SIZE_LOGIN_LOG)
                userAgent = userAgent.substring(0, MAX_STR_REC_SIZE_LOGIN_LOG);
            pst.setString(AUDIT_USER_AGENT, userAgent);
    		// The server host comes from the "Server" property and defaults to "localhost".
    		String host = properties.getProperty("Server", "localhost"); 
            pst.setString(AUDIT_SERVER_HOST, host);
            pst.setString(AUDIT_APP_TYPE, (application != null ? application: WEB_APP));
            pst.executeUpdate();
            // The commit applies to the caller's connection, so any earlier uncommitted work on it
            // is committed as well.
            conn.connection.commit();
        }
        catch (SQLException se) {
            // Just log it. Don't cause exception to break the workflow
            Logger.error(CLASS_ID, "SQL exception in inserting a login record.", se);
            try {
                conn.connection.rollback();
            }
            catch (SQLException sqle) {}
        }
        finally {
            try {
                if (pst != null)
                	pst.close();
            }
            catch (SQLException sqle) {}
        }
    }

    /**
     * Same lookup with no extra SQL clause.
     */
    public static int getUserId(Connection connection, String login, String enterprise) {
        return getUserId(connection, login, enterprise, "");
    }

    /**
     * cls is appended verbatim to the named query before formatting, e.g. " AND
     * SI_USERS.CREATED_BY=-5". The first column of the result is returned; any exception gives -1.
     */
    public static int getUserId(Connection connection, String login, String enterprise, String cls) {
        try {
            DataAccess dal = Controller.getConnectionPool().getDataAccessDriver(connection);
            return SQLHelper.executeQuery(connection,
                MessageFormat.format(dal.getQueryString("get_user_id_2p") + cls,
                    new Object[] {
                        SQLHelper.stringQuote(login),
                        SQLHelper.stringQuote(enterprise)}), 1);
        }
        catch (Exception e) {
            Logger.error(CLASS_ID, "Exception at getting user id", e);
        }
        return -1;
    }

    /**
     * Counts failures without a time window using the named query; errors give -1, which never
     * reaches a positive limit in signon.
     */
    public static int getNumberFailedAttempts(Connection connection, int userId) {
        try {
            DataAccess dal = Controller.getConnectionPool().getDataAccessDriver(connection);
            return SQLHelper.executeQuery(connection,
                MessageFormat.format(dal.getQueryString("get_num_failed_logins_1p"),
                    new Object[] { new Integer(userId)}), 1);
        } catch (Exception e) {
            Logger.error(CLASS_ID, "Exception at getting login attempts", e);
        }
        return -1;
    }

    /**
     * Falls back to the unwindowed count when the window is zero or negative, or the unit is null,
     * empty or unknown. Otherwise counts failed rows later than three points: the last password
     * change, now minus the window, and the latest successful login (or the window start if there
     * is none).
     */
    public static int getNumberFailedAttempts(Connection connection, int userId, int failedPwdRepeatInt, String failedPwdRepeatIntUnit) {
        if (failedPwdRepeatInt <= 0 || failedPwdRepeatIntUnit == null || failedPwdRepeatIntUnit.length() <= 0) 
            return getNumberFailedAttempts(connection, userId); 
             
        // The window is SQL day arithmetic, e.g. 30 with unit "2" becomes "30 / ( 24 * 60 )", so
        // the query compares against sysdate minus 30 minutes.
        String durationInDaysAsString = getDurationInDaysAsString(failedPwdRepeatInt, failedPwdRepeatIntUnit);
        if (durationInDaysAsString == null) {
            Logger.debug(CLASS_ID, "getNumberFailedAttempts: " +
                         "Unknown unit for password failed duration passed", null);
            return getNumberFailedAttempts(connection, userId); 
        }
        
        return SQLHelper.executeQuery(connection,
        "select count(*) from si_user_login_audit a, si_users u where a.user_id = " + userId + 
            " and a.user_id = u.user_id" + 
            " and a.timestamp >= u.password_last_update_date" + 
            " and a.timestamp >= sysdate - " + durationInDaysAsString + 
            " and a.timestamp > (" + 
            "     select nvl(max(timestamp), sysdate - " + durationInDaysAsString + ")" +
            "     from si_user_login_audit b" +
            "     where b.user_id = " + userId +
            "     and b.record_type = " + SignonHelper.USER_LOGIN +
            " )" +
            " and a.record_type = " + SignonHelper.USER_LOGIN_FAILED, 1);
    }

    /**
     * Returns SQL expression text, not a number; unit codes "1" to "4" select seconds, minutes,
     * hours or days, and anything else returns null.
     */
    public static String getDurationInDaysAsString(int failedPwdRepeatInt, String failedPwdRepeatIntUnit) {
        StringBuffer durationInDays = new StringBuffer();
        durationInDays.append(failedPwdRepeatInt);
        if ("1".equals(failedPwdRepeatIntUnit)) 
            // in seconds
            durationInDays.append(" / ( 24 * 60 * 60 )");
        else if ("2".equals(failedPwdRepeatIntUnit)) 
            // in minutes
            durationInDays.append(" / ( 24 * 60 )");
        else if ("3".equals(failedPwdRepeatIntUnit)) 
            // in hours
            durationInDays.append(" / 24");
        else if ("4".equals(failedPwdRepeatIntUnit)) 
            // in days
            durationInDays.append(" / 1");
        else 
            return null;
        return durationInDays.toString();
    }

    /**
     * Formats the named query with the quoted current password, the quoted enterprise, the user id
     * and the quoted new password, with no Convertion.format. Returns true only when the query
     * yields exactly 1; any exception gives false.
     */
    public static boolean isPasswordAllowed(Connection connection, DataAccess dal, int userId, String password, String newPassword, String enterprise) {
        try {
            return SQLHelper.executeQuery(connection,
                MessageFormat.format(
                dal.getQueryString("is_password_allowed_p4"),
                new Object[] {
                    SQLHelper.stringQuote(password),
                    SQLHelper.stringQuote(enterprise),
                    new Integer(userId),
                    SQLHelper.stringQuote(newPassword)})) == 1;
        } catch (Exception e) {
            Logger.error(CLASS_ID, "Can't figure out allowance password due ", e);
            return false;
        }
    }

    /**
     * Returns true only when the enterprise's ELECTRONIC_SIGNATURE_REUSABLE is 'N' or NULL,
     * previousSignature is in this user's signature archive, and the new signature differs from
     * the previous one; otherwise no 'OK' row is returned.
     */
    public static boolean isSignatureAllowed(Connection connection, int userId, String enterprise,String newSignature, String previousSignature) {

        String q = "SELECT 'OK' FROM SI_ENT WHERE ENTERPRISE_NAME = '" 
                   + SQLHelper.stringQuote(enterprise) 
                   + "' AND ( (NVL(ELECTRONIC_SIGNATURE_REUSABLE,'N') = 'N') AND" 
                   + "         (EXISTS (SELECT 1"
                   + " \t\t FROM SI_E_SIGNATURE_ARCHIVE" 
                   + " \t\t WHERE ELECTRONIC_SIGNATURE = '" 
                   + SQLHelper.stringQuote(previousSignature)
                   + "' \t\t AND USER_ID = " + userId + ")) AND '" 
                   + SQLHelper.stringQuote(newSignature) + "'!='"
                   + SQLHelper.stringQuote(previousSignature) 
                   + "')";

        return SQLHelper.executeQuery(connection, q) == 1;
    }


    /**
     * The password is encoded with Convertion.format so it compares with the stored form; true
     * when the query yields a positive user id.
     */
    public static boolean isPasswordCorrect(Connection connection, int userId, String password) {

        String query = 
            "SELECT USER_ID FROM SI_USERS WHERE  USER_ID=" 
            + userId
            + " AND PASSWORD='"
            + SQLHelper.stringQuote(Convertion.format(password))
            + '\'';

        return SQLHelper.executeQuery(connection, query) > 0;
    }

    /**
     * An empty signature matches users whose stored signature is NULL; any other value is encoded
     * and compared.
     */
    public static boolean isSignatureCorrect(Connection connection, int userId, String signature) {

        String query = 
            "SELECT USER_ID FROM SI_USERS WHERE USER_ID=" 
            + userId
            + " AND ";
    
        if (signature.length() > 0) {
            query += "ELECTRONIC_SIGNATURE='"
                     + SQLHelper.stringQuote(Convertion.format(signature))
                     + '\'';
        }
        else {
            query += "ELECTRONIC_SIGNATURE IS NULL";
        }
        return SQLHelper.executeQuery(connection, query) > 0;
    }

    /**
     * Same encoded comparison as isSignatureCorrect, without the special case for an empty
     * signature.
     */
    public static boolean isSignatureMatch(Connection connection, int userId, String signature) {

        String query = 
            "SELECT USER_ID FROM SI_USERS WHERE  USER_ID=" 
            + userId
            + " AND ELECTRONIC_SIGNATURE='"
            + SQLHelper.stringQuote(Convertion.format(signature))
            + '\'';

        return SQLHelper.executeQuery(connection, query) > 0;
    }


    /**
     * Same query and result as isPasswordCorrect.
     */
    public static boolean isPasswordMatch(Connection connection, int userId, String password) {

        String query = 
            "SELECT USER_ID FROM SI_USERS WHERE  USER_ID=" 
            + userId
            + " AND PASSWORD='"
            + SQLHelper.stringQuote(Convertion.format(password))
            + '\'';

        return SQLHelper.executeQuery(connection, query) > 0;
    }

    /**
     * True when the stored signature equals the stored password and the enterprise has
     * PASSWORD_SIG_MATCH 'N'; signon then rejects the login with code -6.
     */
    public static boolean isPasswordAndSignatureMatch(Connection connection, int enterprisId, int userId) {
        String query = 
                "SELECT 'OK' FROM SI_USERS U, SI_ENT E "
            + " WHERE U.ENTERPRISE_ID = " + enterprisId
            + " AND U.USER_ID=" + userId
            + " AND U.ELECTRONIC_SIGNATURE = U.PASSWORD "
            + " AND E.PASSWORD_SIG_MATCH = 'N' "
            + " AND E.ENTERPRISE_ID = U.ENTERPRISE_ID";

        return SQLHelper.executeQuery(connection, query) == 1;
    }

    /**
     * The named query receives the password as given and the user id; errors are logged and not
     * thrown.
     */
    public static void logPasswordChanges(
        Connection connection, DataAccess dal, int userId, String password) {

        try {
            SQLHelper.executeUpdateX(connection, 
                                     MessageFormat.format(dal.getQueryString("log_passwd_change_p2"),                                                         
                                                          new Object[] {password, new Integer(userId)}), false);
        }
        catch (Exception e) {
            Logger.error(CLASS_ID, "Exception in adding password to archive.", e);
        }
    }

    /**
     * The signature is archived as given rather than through Convertion.format, matching how
     * isSignatureAllowed looks up archived values.
     */
    public static void logSignatureChanges(Connection connection, int userId, String signature) {

        try {
            String query =
              "INSERT INTO SI_E_SIGNATURE_ARCHIVE "
            + " (ELECTRONIC_SIGNATURE, USER_ID, START_DATE, END_DATE, CREATED_BY,"
            + " CREATION_DATE, LAST_UPDATED_BY, LAST_UPDATE_DATE, XML, COMMENTS)"
            + " VALUES ("
            + '\''
            + SQLHelper.stringQuote(signature)
            + "',"
            + userId
            + ",NULL,NULL,"
            + userId
            + ",SYSDATE,"
            + userId
            + ",SYSDATE,NULL,'User changed password')";

            SQLHelper.executeUpdateX(connection, query, false);
        }
        catch (Exception e) {
            Logger.error(CLASS_ID, "Exception in adding password to archive.", e);
        }
    }

    /**
     * Returns the first column of the first row as the group name, or null when there is no row or
     * an error occurs; signon and fillSession reject any user for whom it is non-null.
     */
    public static String getDisabledUserGroup(Connection connection, int userId) {
        Statement st = null;
        ResultSet rs = null;
        String ret = null;
        try {
            DataAccess dal = Controller.getConnectionPool().getDataAccessDriver(connection);
            st = connection.createStatement();
            rs = st.executeQuery(
                MessageFormat.format(dal.getQueryString("is_user_in_disabled_group"), 
                new Object[] { new Integer(userId)}));
            if (rs.next())
                ret = rs.getString(1);
        }
        catch (Exception e) {
            Logger.error(CLASS_ID, "isUserInInvalidUserGroup:Exception " + e, e);
            return ret;
        }
        finally {
            if (rs != null) try {rs.close(); } catch (SQLException sqle) {}
            if (st != null) try {st.close();} catch (SQLException sqle2) {}
        }
        return ret;
    }

    /**
     * Loads the profile of an active user in an active enterprise (start date up to SYSDATE, end
     * date null or later) without checking a password. session must be non-null. Writes a success
     * or failure audit row and returns whether "userid" ended up set.
     */
    public static boolean fillSession(final DataAccess.DataAccessConn dataAccessConn,
        final String login, final String enterprise, 
        final String userHost, final String userAgent, final HttpSession session, final Properties properties) {
            
        try {
            SQLHelper.executeQueryX(dataAccessConn.connection,
                "SELECT SI_USERS.USER_ID, SI_USERS.FIRST_NAME, SI_ENT.ENTERPRISE_ID, "
                + "SI_ENT.ENTERPRISE_LOGO_URL, SI_USERS.DEFAULT_FIRST_PAGE, SI_USERS.PASSWORD_LAST_UPDATE_DATE, SI_ENT.ENTERPRISE_NAME, "
                + "SI_USERS.LAST_UPDATED_BY, SI_ENT.ENTERPRISE_LOGO_URL, SI_USERS.XML, SI_USERS.LOCALE, SI_USERS.TIMEZONE  "
                + "FROM SI_USERS, SI_ENT WHERE SI_USERS.ENTERPRISE_ID = SI_ENT.ENTERPRISE_ID "
                + "AND SI_USERS.USER_NAME='" + SQLHelper.stringQuote(login) + "' "
                + "AND SI_ENT.ENTERPRISE_NAME='" + SQLHelper.stringQuote(enterprise)
                + "' AND SI_ENT.START_DATE <= SYSDATE AND (SYSDATE <= SI_ENT.END_DATE OR SI_ENT.END_DATE IS NULL)"
                + " AND SI_USERS.START_DATE <= SYSDATE AND (SYSDATE <= SI_USERS.END_DATE OR SI_USERS.END_DATE IS NULL)",
                new ResultHandler() {
                public void handle(ResultSet rs) throws Exception {
                    // "userid" is removed first, so a missing row or a disabled group leaves it
                    // unset, and the code after the query reads that as failure.
                    session.removeValue("userid");
                    if (rs.next()) {
                        int userId = rs.getInt(1);
                        if (getDisabledUserGroup(dataAccessConn.connection, userId) != null) {
                            Logger.debug(CLASS_ID, "User " + login + " ent " +
                                enterprise + " cannot be signed, since belongs to a disabled group.", null);
                            return;
                        }

                        session.putValue("userid", new Integer(userId));
                        String userName = rs.getString(2);
                        if (userName != null && userName.length() > 0)
                            session.putValue("username", userName);
                        session.putValue("enterpriseid", new Integer(rs.getInt(3)));
                        String pageLogoUrl = rs.getString(4);
                        if (!rs.wasNull() && pageLogoUrl != null &&pageLogoUrl.length() > 0)
                            session.putValue("enterpriselogourl", pageLogoUrl);
						int defaultPageNo = rs.getInt(5);
						if(!rs.wasNull() && defaultPageNo > 0 && defaultPageNo < DEFAULT_PAGE_NAMES.length)
							session.putValue("userhomepage",DEFAULT_PAGE_NAMES[defaultPageNo]);
						else
							session.putValue("userhomepage", DEFAULT_PAGE_NAMES[1]);
                        session.putValue("enterprisename", rs.getString(7));
                        session.putValue("userlogin", login);
                        // The query selects ENTERPRISE_LOGO_URL twice; this second copy overwrites
                        // the attribute whenever it is non-null, even when it is empty.
                        pageLogoUrl = rs.getString(9);
                        if (pageLogoUrl != null)
                            session.putValue("enterpriselogourl", pageLogoUrl);
                        session.putValue("LEFT_NAVIG", getLeftNavig(rs.getString(10)));
                        String userLocale = rs.getString(11);       
                        setLocaleSession(dataAccessConn.connection, session, userLocale, properties);
                        
                        // Getting user time zone
                        int timeZoneId = rs.getInt(12);
                        // Unlike signon, an existing time zone is removed when the user has none.
                        TimeZone timeZone = rs.wasNull() ? null : createTimeZone(dataAccessConn.connection, timeZoneId);
                        if(timeZone != null){
                        session.putValue("usertimezone",timeZone);
                        }
                        else{
                        //Remove usertimezone from session if it already exists
                        session.removeValue("usertimezone");
                        }   
                    }
                }});

            // The record type follows the result; a failure is logged with user id -1.
            Integer result = (Integer) session.getValue("userid");
            logUserSignon(dataAccessConn, (result != null ? USER_LOGIN : USER_LOGIN_FAILED), 
                             result != null ? result.intValue() : -1, session, userHost, userAgent, properties, null, null);
            return result != null;
        }
        catch (Exception e) {
            Logger.error(CLASS_ID, "Cannot resolve user.", e);
            // Errors are also audited as failures with id -1, and the session may still hold
            // values written before the error.
            logUserSignon(dataAccessConn, USER_LOGIN_FAILED, -1, session, userHost, userAgent, properties, null, null);
            return false;
        }
    }   
    
    /**
     * When userLocale is null or equals the server locale (property LOCALE, or else the JVM
     * default such as "en_US"), the three locale attributes are cleared. Otherwise the locale is
     * stored, and DB_LANGUAGE_CODE and LOCALE_ID from NLSHelper are each stored, or removed when
     * they are null.
     */
    public static void setLocaleSession(Connection connection, HttpSession session, String userLocale, Properties properties){       
        String localeParam = properties.getProperty("LOCALE",Locale.getDefault().toString());
        if(userLocale != null && !localeParam.equals(userLocale)) {
            session.putValue("userlocale", userLocale);
            NLSHelper  nlsHelper = NLSHelper.getNLSHelper();
            Object local = nlsHelper.getValue(connection, userLocale, "DB_LANGUAGE_CODE");
            if(local != null) {
                session.putValue("db_nls_lang", local);     
            } else {
                session.removeValue("db_nls_lang"); 
            }
            local = nlsHelper.getValue(connection, userLocale, "LOCALE_ID");
            if(local != null) {
                session.putValue("userLocaleId", local);     
            } else {
                session.removeValue("userLocaleId"); 
            }
        }
        else {
            session.removeValue("userlocale");
            session.removeValue("db_nls_lang");
            session.removeValue("userLocaleId");
        }   
    }
    
    /**
     * Reads the LEFT_NAVIG tag from the user's XML; a missing tag or any parsing exception gives
     * "Y".
     */
    public static String getLeftNavig(String xml) {
    	String ret = "Y";
    	ArrayList tags = new ArrayList();
    	tags.add("LEFT_NAVIG");
    	XmlStringParser xmlParser = new XmlStringParser(tags);
    	try {
    		xmlParser.read(xml);
    		HashMap hmap = xmlParser.getHMap();
    		if (hmap.get("LEFT_NAVIG") == null){
    			ret = "Y";
    		}else { 
    			ret =(String)hmap.get("LEFT_NAVIG");
    			}
    	} catch (Exception e) {
    		return "Y";
    	}
    	return ret;
    }
 
    // Builds the time zone stored under the given id, or null if none
    public static TimeZone createTimeZone(Connection connection,int timeZoneId){
        // The offset column is read as minutes, e.g. -300 * 60 * 1000 = -18,000,000 ms. With flag
        // "Y", daylight time runs from the first Sunday on or after April 1 at 2:00 to the last
        // Sunday of October at 2:00. A missing row or an SQLException returns null.
        String query = 
             "SELECT DAYLIGHTSAVINGSTIME, OFFSET, CODE FROM SI_TIMEZONES WHERE "
             + "TIMEZONE_ID="
             + timeZoneId;

        Statement st = null;
        ResultSet rs = null;
        try {
            st = connection.createStatement();
            rs = st.executeQuery(query);
            if (rs.next()) {
                if ("Y".equals(rs.getString(1)))
                    return new SimpleTimeZone(rs.getInt(2)*60*1000,rs.getString(3), Calendar.APRIL, 1, -Calendar.SUNDAY, 2*60*60*1000,
			                               Calendar.OCTOBER, -1, Calendar.SUNDAY, 2*60*60*1000);
                else
                    return new SimpleTimeZone(rs.getInt(2)*60*1000,rs.getString(3));
            }
        }
        catch (SQLException e) {
            Logger.error(CLASS_ID, "Exzception at building time zone:" + e, null);
        }
        finally {
            if (rs != null) {
                try {
                    rs.close();
                }
                catch (Exception e1) {}
            }
            if (st != null) {
                try {
                    st.close();
                }
                catch (Exception e1) {}
            }
        }
        return null;
    }

    /**
     * Same rules as the lookup above, read from the caller's current row; columns holds the
     * indexes of the daylight flag, the offset in minutes and the code, and needs at least three
     * entries. SQLExceptions reach the caller.
     */
    public static TimeZone createTimeZone(ResultSet rs,int []columns)
    throws SQLException {

            if ("Y".equals(rs.getString(columns[0])))
                return new SimpleTimeZone(rs.getInt(columns[1])*60*1000,rs.getString(columns[2]), Calendar.APRIL, 1, -Calendar.SUNDAY, 2*60*60*1000,
			                               Calendar.OCTOBER, -1, Calendar.SUNDAY, 2*60*60*1000);
            else
                return new SimpleTimeZone(rs.getInt(columns[1])*60*1000,rs.getString(columns[2]));
    }


    /**
     * Queues the notification e-mail from EMAIL_TEMPLATE for the user, passing -10 through as
     * given.
     */
    public static void sendEmailNotification(Connection connection, int userId) {
        EmailTask.putNotificationEmail(connection, userId, EMAIL_TEMPLATE, -10);
    }
}
