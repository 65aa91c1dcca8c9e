/*
 * Defines string tokens for login and logout error cases as constants of an interface, so
 * implementing classes can use them unqualified. Each constant maps a Java name to a lower-case
 * value, and in a few cases the value does not match the constant's name. Code that compares
 * against these tokens must use the string value itself.
 */
package com.fendatix.systemi.client.servlet;

/**
 *  Constants that represent various error messages that may appear when a user logs in
 *  or out.
 *
 */
public interface LoginErrors {
	
	public final static String ERR_MSG_NOTCONNECTED = "not_connected";
	public final static String ERR_MSG_SQLEXCEPTION = "sql_exception";
	public final static String ERR_MSG_WRONGBROWSER = "wrong_browser";
	public final static String ERR_MSG_ALREADYLOGGED = "already_logged";
	/**
	 * The constant name is spelled NOTAUTHORISED, but its value is spelled "not_authorized".
	 */
	public final static String ERR_MSG_NOTAUTHORISED =	"not_authorized";
	public final static String ERR_MSG_INVALIDENTERPRISE = "invalid_enterprise";
	/**
	 * The value is "invalid_user", not "invalid_login".
	 */
	public final static String ERR_MSG_INVALIDLOGIN =	"invalid_user";
	public final static String ERR_MSG_ALREADYLOGGED_ANOTHER_DB = "already_logged_to_another";
	public final static String ERR_MSG_INTERNAL_ERROR =	"internal_error";
	public final static String ERR_MSG_INVALID_LICENSE =	"invalid_license";
	public final static String ERR_MSG_USERS_EXCEED =	"too_many_users";
	public final static String ERR_MSG_ATTEMPTS_EXCEED = "too_many_attempts";
	public final static String ERR_MSG_MULTIPLE_LOGIN = "multiple_login";
	public final static String ERR_MSG_LOST_CONN = "lost_connection";
	/**
	 * This is the only value that has no underscores between its words.
	 */
	public final static String ERR_MSG_INVALIDUSERGROUP = "invalidusergroup";
	public final static String ERR_MSG_INVALID_EXT_USER	= "invalid_external_user";
	public final static String ERR_MSG_PASSWD_EXPIRED = "password_expired";
	public final static String ERR_MSG_LDAP_SERVER_ERROR = "ldap_server_error";
	
}
