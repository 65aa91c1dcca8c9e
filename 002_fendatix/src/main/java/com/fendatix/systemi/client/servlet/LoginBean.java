package com.fendatix.systemi.client.servlet;

import com.fendatix.systemi.client.interfaces.ExternalUser;
import com.fendatix.systemi.client.util.LdapHelper;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.Convertion;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import lombok.SneakyThrows;

/**
 *	A wrapper for the authentication procedure. After login, all session data is stored in the HttpSession bean.
 */
public final class LoginBean {
	
	// Key values in the HTTP session...
	public static final String USERID = "userid";
	public static final String LDAP_USERID = "ldapuid";
	public static final String USER_NAME = "username";
	public static final String ENTERPRISE_NAME = "enterprisename";
	public static final String ENTERPRISE_ID = "enterpriseid";
	public static final String ENTERPRISE_LOGOURL = "enterpriselogourl";
	public static final String USER_HOME_PAGE = "userhomepage";
	public static final String ENTERPRISE_HOME_PAGE = "enterprisehomepage";
	public static final String LOGGED_SSN = "logged";

	// Error codes...
	public final static int INVALID_USER_ID = 502;
	public final static int INVALID_ENT_ID = 503;
	public final static int TOO_MANY_USERS = 511;
	public final static int LICENSE_VIOLATION = 512;
	public final static int INVALID_LOGIN = 501;
	public final static int NOT_AUTHORIZED = 515;
	public final static int NOT_INITIALIZED = 516;
	public final static int CANNOT_CONNECT = 505;
	public final static int LOGGED_SUCCESS = 200;
	
	private final static String CLASS_ID = "LoginBean";	
	
	/**
	 *	Reinitialize the bean to avoid usage of stale data.
	 */
	void reset() {
		login = password = null;
		userId = returnCode = enterpriseId = 0;
		message = enterpriseName = null;
	}

	/**
	 *  Sets the exception usage flag.
     *
	 *  <p>If set, errors with a code above 500 throw a RuntimeException instead of
	 *  only setting the return code and message.
     *
	 *  @param useException true if exception should be used in case of error.
	 */
	public void setUseException(boolean useException) {
		this.useException = useException;
	}

	/**
	 *	Set the login name of the user.
	 */
	public void setLogin(String login) {
		this.login = login;
	}

	/**
	 *	Set the password value. It is assumed to be non-encoded password string.
     *
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 *	Set the user ID. Used for the short login.
	 */
	public void setUserId(String value) {
		try {
			userId = Integer.parseInt(value);
		} catch (Exception e) {
			reportError(INVALID_USER_ID, "Invalid number format for user id. [" + e);
		}
	}

	/**
	 *	Set the enterprise ID. Used for the short login.
	 */
	public void setEnterpriseId(String value) {
		try {
			enterpriseId = Integer.parseInt(value);
		} catch (Exception e) {
			reportError(INVALID_ENT_ID, "Invalid number format for enterprise id. [" + e);
		}
	}

	/**
	 *	Set the name of enterprise for user authentication purpose. Required.
	 */
	public void setEnterpriseName(String enterpriseName) {
		this.enterpriseName = enterpriseName;
	}

	/**
	 *	Set the user's home page URL to be stored in the session on a database login.
	 */
	public void setDefUserHome(String userHome) {
		this.userHome = userHome;
	}	

	/**
	 *	Performs the user authentication. If successfull, stores the user ID and enterprise name
	 *	in the session bean.
     *
	 *	@param	_session	The HTTP session to save data if user is authenticated.
     *
	 *	@param logged The logged session object for the session manager.
	 *
	 */
	public void login(final HttpSession _session, String logged) {
		if(login != null && password != null && enterpriseName != null) {
			// User ID and password being provided. Perform long login. 
			Connection conn = getConnection();
			if (conn != null) {
				try {
					// Get the enterprise ID...
					retrieveEntId(conn, _session);
					// Check if user limit exceeded...
					int maxUsers;
					try {
						maxUsers = Integer.parseInt(Controller.getProperty("MAX_USERS"));
						if (maxUsers < SQLHelper.executeQuery(conn, "SELECT COUNT(USER_ID) FROM SI_USERS WHERE START_DATE <= SYSDATE AND (SYSDATE <= END_DATE OR END_DATE IS NULL)", 1)) {
							reportError(TOO_MANY_USERS, "Number of licensed users exceeded.");
							return;
						}
					} catch (NumberFormatException e) {
						reportError(LICENSE_VIOLATION, "License is invalid or revoked.");
						return;
					}

					/*
					 * First authenticate the user against the external source.
					 * If that gives no user, authenticate against the FendaTix user database.
					 */
					
					_session.removeValue(USERID);
					ExternalUser extuser=LdapHelper.newInstance(conn, this.enterpriseName,null);
			    	
			    	if(extuser != null) {
						   try {
							 //authenticate user against the external source
							 extuser.authenticateUser(login, password, this.enterpriseName);
							 List result=extuser.searchUser(login, this.enterpriseName); 
							 if(result!=null) {
								if(result.size()>0) {
									Map emap=(Map)result.get(0);
									_session.putValue(LoginBean.USERID, new Integer(emap.get("employeenumber").toString())); 
									_session.putValue(LoginBean.LDAP_USERID,emap.get("uid"));
									_session.putValue(LoginBean.USER_NAME,emap.get("givenname"));
								}
							 }
						   }catch(Exception e) {
							 // External authentication failed; fall back to the database login
		 		    	}
			     	}
					
					if(_session.getValue(USERID)==null) { 
						try {
							SQLHelper.executeQuery(conn, "SELECT SI_USERS.USER_ID, SI_USERS.FIRST_NAME, SI_ENT.ENTERPRISE_ID, SI_ENT.ENTERPRISE_LOGO_URL" + " FROM SI_USERS, SI_ENT WHERE SI_USERS.ENTERPRISE_ID = SI_ENT.ENTERPRISE_ID" + " AND SI_USERS.USER_NAME='" + SQLHelper.stringQuote(login) + "'" + " AND SI_USERS.PASSWORD='" + SQLHelper.stringQuote(Convertion.format(password)) + "'" + " AND SI_ENT.ENTERPRISE_NAME='" + SQLHelper.stringQuote(enterpriseName) + "'" + " AND SI_ENT.START_DATE <= SYSDATE AND (SYSDATE <= SI_ENT.END_DATE OR SI_ENT.END_DATE IS NULL)" + " AND SI_USERS.START_DATE <= SYSDATE AND (SYSDATE <= SI_USERS.END_DATE OR SI_USERS.END_DATE IS NULL)", 
								new ResultHandler() {

									public void handle(ResultSet rs) throws Exception {
										if (rs.next()) {
											_session.putValue(USERID, new Integer(rs.getInt(1)));
											String firstName = rs.getString(2);
											if (firstName != null) {
												_session.putValue(USER_NAME, firstName);
											}
											_session.putValue(ENTERPRISE_ID, new Integer(rs.getInt(3)));
											String enterpriseLogo = rs.getString(4);
											if (!rs.wasNull() && enterpriseLogo != null &&
											    enterpriseLogo.length() > 0) 
											{
												_session.putValue(ENTERPRISE_LOGOURL, enterpriseLogo);
											}
											if (LoginBean.this.userHome != null) {
												_session.putValue(USER_HOME_PAGE, LoginBean.this.userHome);
											}
										}
									}
								});
						} catch (Exception e) {
							message = e.getMessage();
						}
					}
			
					if (_session.getValue(USERID) != null) {
						_session.putValue(ENTERPRISE_NAME, enterpriseName);
						_session.putValue(LOGGED_SSN, logged);
						returnCode = LOGGED_SUCCESS;
						message = "Logged successfuly.";
					} else {
						reportError(NOT_AUTHORIZED, "Invalid login information.");
					}
				} finally {
					returnConnection(conn);
				}
			}
		} else if (userId > 0 && enterpriseId > 0) {
			// Short login (requires ID's to be already determined). Do not authenticate, just save the IDs.
			Connection conn = getConnection();
			if (conn != null) {
				try {
					_session.putValue(USERID, new Integer(userId));
					_session.putValue(ENTERPRISE_ID, new Integer(enterpriseId));
					_session.putValue(LOGGED_SSN, logged);
					returnCode = LOGGED_SUCCESS;
					message = "Logged successfuly.";
				} finally {
					returnConnection(conn);
				}
			}
		} else {
			reportError(INVALID_LOGIN, "Neither full login nor short login information's been specified.");
		}
	}

	/**
	 *	Performs logout operation.
     *
	 *	@param	session the same session object that has been passed to the login method.
	 */
	public void logout(HttpSession session) {
		session.removeValue(USERID);
		session.removeValue(ENTERPRISE_NAME);
		session.removeValue(LOGGED_SSN);
		session.removeValue(ENTERPRISE_ID);
		session.removeValue(USER_NAME);
		session.removeValue(LDAP_USERID);
		session.removeValue(ENTERPRISE_LOGOURL);
		session.removeValue(USER_HOME_PAGE);
	}

	//----------------------Utility methods----------------------//

	/**
	 *	Reports error. If exception usage is asked and the code is above 500
	 *  then RuntimeException is thrown. Otherwise the method saves local return code and
	 *  error message.
	 *
	 *	@param returnCode integer error code
	 *	@param message error message description
	 */
	private void reportError(int returnCode, String message) throws RuntimeException {
		if(this.useException && returnCode > 500) {
			throw new RuntimeException(message);
		}
		this.returnCode = returnCode;
		this.message = message;
	}
	
	private Connection getConnection() {
		if (Controller.getThis() != null) {
			try {
				return Controller.getConnectionPool().getAutoCommittedConnection(CLASS_ID);
			} catch (Exception e) {
				reportError(CANNOT_CONNECT, "Can't obtain connection. [" + e);
			}
		} else {
			reportError(NOT_INITIALIZED, "FendaTix servlet framework has not been initialized yet." +
															 " Please, make it preloaded or hit it for loading first.");
		}
		return null;
	}

	private void returnConnection(Connection conn) {
		Controller.getConnectionPool().returnConnection(conn);
	}
							
	@SneakyThrows
	private void retrieveEntId(Connection conn, final HttpSession _session) {
		SQLHelper.executeQuery(conn, "SELECT ENTERPRISE_ID, ENTERPRISE_LOGO_URL FROM SI_ENT WHERE ENTERPRISE_NAME='" + SQLHelper.stringQuote(enterpriseName) + '\'', 
						new ResultHandler() {

							public void handle(ResultSet rs) throws Exception {
								if (rs.next()) {
									_session.putValue(ENTERPRISE_ID, new Integer(rs.getInt(1)));
									String enterpriseLogo = rs.getString(2);
									if (!rs.wasNull() && enterpriseLogo != null &&
										  enterpriseLogo.length() > 0) 
									{
										_session.putValue(ENTERPRISE_LOGOURL, enterpriseLogo);
									}
								}
							}
						});
	}

	/**
	 *	Obtains the return error code.
     *
	 *	@return	the error code. 200 in case of success.
	 */
	public int getReturnCode() {
		return returnCode;
	}

	/**
	 *	Obtains the error message description.
     *
	 *	@return	the string value containing the error message.
	 */
	public String getErrorMessage() {
		return message;
	}

	// Internal use attributes...
	protected String login;
	protected String password;
	protected int userId;
	protected int returnCode;
	protected int enterpriseId;
	protected String message;
	protected String enterpriseName;
	protected String userHome;
	protected boolean useException;
}
