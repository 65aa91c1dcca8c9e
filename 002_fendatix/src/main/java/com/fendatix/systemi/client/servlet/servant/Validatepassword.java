/*
 * Checks a password typed in a popup for a user of a given enterprise and records the sign-on
 * attempt. producePageData looks up the user id, runs the authentication query and logs success or
 * failure through SignonHelper. On failure it counts the failed attempts and reads the enterprise
 * lockout settings, disabling the user and asking for logout when the limit is reached. The result
 * goes back to the template through the flag, errMsg and logout keys.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.interfaces.DataAccess;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.SignonHelper;
import com.fendatix.systemi.util.Convertion;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.HashMap;

import javax.servlet.http.HttpSession;

public class Validatepassword extends BaseFormProcessor {
	protected String CLASS_ID = "Validatepassword";

	public Validatepassword() {
		this.setPopup(true);
	}

	HashMap producePageData() {
		HttpSession session = this.getSession();
		HashMap data = getSessionData();
		data.clear();
		int userId = -1;
		String username = getStringParameterValue("username", "", 0);
		String entName = getStringParameterValue("entname", "", 0);
		String password = getStringParameterValue("password", "", 0);
		ResultSet failedAttemptsRS = null;
		Connection db = null;
		ResultSet rs = null;
		PreparedStatement psmt = null;
		String querystr = null;
		
		try
		{
			db = getDefaultConnection(CLASS_ID, false);
			// the sign-on and its failures are those of the user of the name checked, not of an id sent with it
			userId = SignonHelper.getUserId(db, username, entName);
			DataAccess.DataAccessConn dataConn = new DataAccess.DataAccessConn(db, getDefaultDA());
			// The query text comes from the data access driver's template and is filled with the
			// quoted user name, the formatted password and the quoted enterprise name; any
			// returned row counts as a correct password.
			querystr = MessageFormat.format(Controller.getConnectionPool().getDataAccessDriver(db)
					.getQueryString("authenticate_user_get_profile_3p"), SQLHelper.stringQuote(username),
					SQLHelper.stringQuote(Convertion.format(password)), SQLHelper.stringQuote(entName));
			psmt = db.prepareStatement(querystr);
			rs = SQLHelper.executeQuery(db, psmt);
			if (rs.next())
			{
				// Correct password..
				data.put("flag", "Y");
				// Sign-on type 1 is logged on success and type 3 on failure; the remote host falls
				// back to the address and a missing User-Agent to a fixed text.
				SignonHelper.logUserSignon(dataConn, 1, userId, session, 
						req.getRemoteHost() != null ? req.getRemoteHost() : req.getRemoteAddr(),
						req.getHeader("User-Agent") != null ? req.getHeader("User-Agent") : "User-Agent Unknown",
						((Dispatcher)servlet).getController().getPrivateProperties(), null, null);
			} else {
				// Failed login attempt
				SQLHelper.closeStatement(psmt);
				// The first statement is closed here and the variable reused, so finally closes
				// only the lockout query's statement.
				psmt = null;
				String enforceLockout = "N";
				int allowedFailedLoginAttempts = 0;
				// log failed attempt first
				SignonHelper.logUserSignon(dataConn, 3,
						userId, session, req.getRemoteHost() != null ? req.getRemoteHost() : req.getRemoteAddr(),
								req.getHeader("User-Agent") != null ? req.getHeader("User-Agent") : "User-Agent Unknown",
										((Dispatcher)servlet).getController().getPrivateProperties(), null, null);
				data.put("flag", "N");
				data.put("errMsg", getResource().getString("invalid_password"));
				int numberFailedAttempts = SignonHelper.getNumberFailedAttempts(db, userId);
	
				psmt = db
						.prepareStatement("SELECT ALLOWED_FAILED_LOGIN_ATTEMPTS, ENFORCE_MYPROFILE_PWD_LOCKOUT FROM SI_ENT WHERE ENTERPRISE_NAME='"
								+ SQLHelper.stringQuote(entName) + '\'');
				failedAttemptsRS = SQLHelper.executeQuery(db, psmt);
				if(failedAttemptsRS.next()) {	         
					// Each column is read once just so wasNull can be checked, and the defaults of
					// 0 and "N" stay when the column is null.
					failedAttemptsRS.getInt(1);
					if(!failedAttemptsRS.wasNull())
						allowedFailedLoginAttempts = failedAttemptsRS.getInt(1);
					failedAttemptsRS.getString(2);
					if(!failedAttemptsRS.wasNull())
						enforceLockout = failedAttemptsRS.getString(2);  
					// An allowed count of 0 turns lockout off. For example, with 3 allowed and 3
					// failures counted, the user is disabled and logout is set to Y.
					if ("Y".equals(enforceLockout)
							&& allowedFailedLoginAttempts > 0
							&& allowedFailedLoginAttempts <= numberFailedAttempts) {
						SignonHelper.disableUser(db, userId);
						// Logout the user
						data.put("logout", "Y");
					}               
				}
			}
		}
		catch (SQLException sqle) {
			// Errors are only logged, and the data is returned with whatever keys were set before
			// the failure.
			Logger.error(CLASS_ID, "sql exception ", null);
		}
		catch (Exception e){
			Logger.error(CLASS_ID, "an error occurred " + e, null);
		} finally
		{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeResultSet(failedAttemptsRS);
			SQLHelper.closeStatement(psmt);
			returnConnection(db);
		}
		return data;
	}

	/**
	 * The popup has no submit step, so this method and the page-name methods below return null.
	 */
	HashMap validateFormData() {
		return null;
	}

	String getTemplateName() {
		return "validate_password_template.htm";
	}

	String getSubmitPage() {
		return null;
	}

	String getCancelPage() {
		return null;
	}

	String getExpiredPage() {
		return null;
	}
}
