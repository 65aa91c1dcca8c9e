/*
 * Turns a comma-separated recipient string into Recipient objects for one enterprise. Each token
 * is split by parseToken into a user name and an optional email address. When an LDAP connector is
 * running, each user is first checked with a per-user query and an LDAP search, and users LDAP
 * does not return are collected into an IN list; without LDAP every token is collected directly.
 * The collected names are then fetched in one query whose handler builds a Recipient per email
 * address. buildAddressees returns null when that final query fails.
 */
package com.fendatix.systemi.mail;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.ExternalUser;
import com.fendatix.systemi.client.util.LdapHelper;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.SignonHelper;
import com.fendatix.systemi.util.AroundData;
import com.fendatix.systemi.util.AroundString;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
* EmailAddressUtils defines static methods for getting the email addresses out of separated message.
*/
public class EmailAddressUtils {

	private static final String CLASS_ID = "EmailAddressUtils";

	// The column indexes at which the TZ info is fetched. Please do not change the order of the indexes.
  	protected final static int[] RESULT_TZ_IX_1Q = new int[] {4, 5, 6};
  	/**
  	 * Both arrays give the daylight-saving, offset and code columns passed to
  	 * SignonHelper.createTimeZone: columns 4–6 of the per-user LDAP query and columns 10–12 of the
  	 * bulk IN query.
  	 */
  	protected final static int[] RESULT_TZ_IX_2Q = new int[] {10, 11, 12};
	
	/** 
	*	buildAddressees implements the logic for finding the email
	*	addresses out of the separated message.
	* @param _conn database connection
	* @param addresses comma separated addresses
	* @param _entId enterprise id
	* @return List list of recipients parsed
	*/
	
	public static List buildAddressees(Connection _conn, String addresses, int _entId) {
		List listAddressees = new ArrayList();
		// Holds names sent to the bulk query; the handler removes each name it finds, so whatever
		// is left is logged as not deliverable.
		Set usersSet = new HashSet(); //List of the Unlisted Recipients that are not in Enterprise 
        if (addresses == null)
            return listAddressees;
		String users = null;
		StringTokenizer st = new StringTokenizer(addresses,",");
		// Maps a user name to the explicit addresses given in the tokens; the handler reads each
		// entry back as an Object[] and falls back to the stored email column when it is absent or
		// empty.
		Map oMap = new HashMap();
        
        ExternalUser ldapConnector = LdapHelper.newInstance(_conn, _entId, Controller.getThis());
        if (ldapConnector != null && ldapConnector.isRunning()) { // is LDAP enabled?
			PreparedStatement ps = null;
			try {
				// Prepared once and re-executed per token with only the user name rebound.
				ps = _conn.prepareStatement(
					"SELECT U.REPORT_FORMAT, UG.USER_GROUP_ID,  U.LOCALE,  " +
					"TZ.DAYLIGHTSAVINGSTIME, TZ.OFFSET,  TZ.CODE, L.LOCALE_ID, L.DB_LANGUAGE_CODE, L.CHARSET " +
					"FROM SI_USERS U, SI_USER_GROUP_USERS UG, SI_TIMEZONES TZ, SI_LOCALES L " +
					"WHERE U.ENTERPRISE_ID = " + _entId + " AND U.USER_ID = UG.USER_ID(+)" +
					" AND (U.END_DATE IS NULL OR U.END_DATE > SYSDATE)" +
					" AND L.LOCALE_STRING=U.LOCALE" +
					" AND  NOT EXISTS (SELECT 1 FROM SI_USER_GROUPS UG2" +
					" WHERE (NVL(UG2.END_DATE,SYSDATE+1) < SYSDATE)" + 
					" AND UG2.USER_GROUP_ID = UG.USER_GROUP_ID)" +
					" AND U.USER_NAME=? AND U.TIMEZONE = TZ.TIMEZONE_ID");
				while (st.hasMoreTokens()) {
					String[] userTokens = parseToken(_conn, _entId, st.nextToken());
					String user = userTokens[0];
					String emailAddress = userTokens[1];
					user = user.trim();
					ps.setString(1, user);
					Recipient address = null;
					ResultSet rs = null;
                    
                    try {
						rs = ps.executeQuery();
						if (rs.next()) {
							// Built with user id 0 and null first and last names; the LDAP hit
							// below overwrites them.
							address = new Recipient(0, user, null, null, lookupReportFormat(rs.getInt(1)),
                                emailAddress, rs.getInt(2), null, _entId, AroundString.localeFromString(rs.getString(3)),
                                SignonHelper.createTimeZone(rs, RESULT_TZ_IX_1Q), rs.getInt(7), rs.getString(8), rs.getString(9));
						} else {
							Logger.error(CLASS_ID, "Cannot send mail to User " + user
								+ ". Either the user is disabled or the user group of the user is disabled.", null, 8, _entId, 0, 0);
							// A user with no active row, or in an ended group, is skipped
							// entirely: it reaches neither LDAP nor the IN list.
							continue;
                        }
					} finally {
						try {
							rs.close();
                        }
						catch (Exception ext) {}
					}
                    
					List aList = ldapConnector.searchUser(user, "");
					if (aList != null && aList.size() > 0) {
						Map rMap = (Map)aList.get(0);
						// LDAP values replace the id and names; the LDAP mail attribute is used
						// only when the token supplied no address.
						address.userId = Integer.parseInt((String)rMap.get("employeenumber"));
						address.firstName = (String)rMap.get("givenname");
						address.lastName = (String)rMap.get("sn");
						if (address.eAddress == null)
							address.eAddress = (String)rMap.get("mail");
						address.pagerNumber = (String)rMap.get("pager");
					    listAddressees.add(address);
						continue;
					}
					// A name enters the IN list only while oMap has no addresses for it, so a user
					// repeated with explicit addresses is listed once while each address
					// accumulates in oMap.
					if (oMap.get(user) == null) {
						if (users == null) {
							users = "('" + SQLHelper.stringQuote(user) + '\'';
						} else {
							users = users + ",'" + SQLHelper.stringQuote(user) + '\'';
						}
						usersSet.add(user);
					}
					if (emailAddress != null) {
						AroundData.insertToMap(oMap, user, emailAddress);
                    }
				}
			} catch (SQLException sqle) {
				Logger.error(CLASS_ID, "getting e-mail address.", sqle, 8, _entId, 0, 0);
			} finally {
				try {
					ps.close();
                }
				catch (Exception ext) {}
			}
			// Every token was either resolved through LDAP or skipped, so no bulk query is needed.
			if (users == null) {
				return listAddressees;
            }
        }
		// users can only still be null here when LDAP is not in use, because the LDAP branch
		// returns whenever it collected no names.
		if (users == null) {
			while (st.hasMoreTokens()) {
                String[] userTokens = parseToken(_conn, _entId, st.nextToken());
				String user = userTokens[0];
				String emailAddress = userTokens[1];
				user = user.trim();
				// Blank tokens are not added to the IN list.
				if (user.length() > 0 && oMap.get(user) == null) {
					if (users == null) {
						users = "('" + SQLHelper.stringQuote(user) + '\'';
					} else {
						users = users + ",'" + SQLHelper.stringQuote(user) + '\'';
					}
					usersSet.add(user);
				}
				if (emailAddress != null) {
					AroundData.insertToMap(oMap, user, emailAddress);
                }
			}
		}
        
		if (users == null) {
			return listAddressees;
		}
		// Closes the list opened with "(", e.g. ('bob','ops').
		users = users + ')';
		if (!SQLHelper.executeQuery(_conn, "SELECT DISTINCT U.USER_ID, U.USER_NAME, U.FIRST_NAME, U.LAST_NAME, U.REPORT_FORMAT,"
			+ " U.EMAIL_ADDRESS, UG.USER_GROUP_ID, U.PAGER_NUMBER, U.LOCALE,  TZ.DAYLIGHTSAVINGSTIME,"
			+ " TZ.OFFSET,  TZ.CODE, L.LOCALE_ID, L.DB_LANGUAGE_CODE, L.CHARSET " 
			+ "FROM SI_USERS U, SI_USER_GROUP_USERS UG, SI_TIMEZONES TZ, SI_LOCALES L WHERE "
			+ " U.ENTERPRISE_ID = " + _entId + " AND U.USER_ID = UG.USER_ID(+)"
			+ " AND (U.END_DATE IS NULL OR U.END_DATE > SYSDATE)"
			+ " AND L.LOCALE_STRING=U.LOCALE"
			+ " AND  NOT EXISTS (SELECT 1 FROM SI_USER_GROUPS UG2"
			+ " WHERE   (NVL(UG2.END_DATE,SYSDATE+1) < SYSDATE)"
			+ " AND UG2.USER_GROUP_ID = UG.USER_GROUP_ID)"
			+ " AND U.TIMEZONE = TZ.TIMEZONE_ID"
			+ " AND U.USER_NAME IN "
			+ users,
			new ResultHandler() {
				public void handle(ResultSet rs) throws SQLException {
					while (rs.next()) {
						String user = rs.getString(2);
						usersSet.remove(user);
						Object[] emailAddresses = (Object[]) oMap.get(user);
						// With no explicit address the stored EMAIL_ADDRESS column (6) becomes the
						// single candidate.
						if (emailAddresses == null || emailAddresses.length == 0) {
							emailAddresses = new Object [] {rs.getString(6)};
                        }
						for (int i = 0; i < emailAddresses.length; ++i) {
							// A null candidate, such as an unset EMAIL_ADDRESS, is logged and
							// produces no Recipient.
							if (emailAddresses[i] != null) { //Email address has been set
								listAddressees.add(new Recipient(rs.getInt(1), user, rs.getString(3), rs.getString(4),
									lookupReportFormat(rs.getInt(5)), (String) emailAddresses[i], rs.getInt(7),
									rs.getString(8), _entId, AroundString.localeFromString(rs.getString(9)),
				  					SignonHelper.createTimeZone(rs, RESULT_TZ_IX_2Q), rs.getInt(13),
				  					rs.getString(14), rs.getString(15)));
							} else {
								Logger.error(CLASS_ID, "E-mail address for user " + user
									+ " has not been set, the user skipped.", null);
                            }
						}
					}
					if (usersSet.size() > 0) {
						Logger.error(CLASS_ID, "Cannot send mail to following User/Users " + usersSet
							+ ". Either the user is disabled or the user group of the user is disabled.", null, 8, _entId, 0, 0);
                    }
				}
			}))
			return null;
        
		return listAddressees;
	}
	
    /**
     * Returns {userName, emailAddress}. Examples: "bob:" followed by text containing "@" gives
     * {bob, that text}; "bob:ops" gives {ops, null}, because the part after the colon lacks "@"; a
     * bare token containing "@" gives {SYSTEMI, token}; "SYSTEMI" alone gets the address stored
     * for that user.
     */
    private static String[] parseToken(Connection conn, int entId, String token) {
        Logger.debug(CLASS_ID,"token obtained:"+token, null);
        String username = token, emailAddress = null;
        int ix = username.indexOf(':');
        if (ix >= 0) {
            emailAddress = username.substring(ix + 1);
            username = username.substring(0, ix);
            if (emailAddress.indexOf("@") == -1) {
                username = emailAddress;//NOT valid email address
                emailAddress = null;
                // Only the SYSTEMI name is resolved to a stored address here; any other name keeps
                // a null address and later falls back to the database column.
                if (username.equals("SYSTEMI")) {
                    emailAddress = getEmailId(conn, entId, "SYSTEMI");
                }
            }
        } 
        else {
            if (username.indexOf("@") == -1) {//NOT valid email address
                if (username.equals("SYSTEMI")) {
                    emailAddress = getEmailId(conn, entId, "SYSTEMI");
                }
            } 
            else {
                emailAddress = username;
                username = "SYSTEMI";
            }
        }
        Logger.debug(CLASS_ID,"userName:"+username+" emailAddr:"+emailAddress, null);
        String[] finalTokens = new String[2];
        finalTokens[0] = username;
        finalTokens[1] = emailAddress;
        return finalTokens;
    }
    
    /**
     * Returns null when there is no row, when the column is SQL NULL, or on any exception, which
     * is logged.
     */
    private static String getEmailId(Connection conn, int entId, String userName) {
        ResultSet rs = null;
        try {
			rs = SQLHelper.getResultSet(conn, "select email_address from si_users " +
                            "where user_name = '"+userName+"' " +"and enterprise_id = "+entId);
            if(rs.next()) {
                // read the column so that wasNull() reflects it
                rs.getString("email_address");
                if(rs.wasNull()) {
                    return null;
                }
                else {
                    return rs.getString("email_address");
                }
            }
            else {
                return null;
            }
        }
        catch (Exception e) {
            Logger.error(CLASS_ID, "error while fetching SYSTEMI email address",e);
            return null;
        }
        finally {
            SQLHelper.closeAll(rs);
        }
    }
	
    /**
     * Maps codes 1, 3 and 4 to html, xml and pdf; every other value, including 0 and 2, gives
     * text.
     */
    protected static String lookupReportFormat(int reportFormat) {
        switch (reportFormat) {
            case 1:
                return "html";
            case 4:
                return "pdf";
            case 3:
                return "xml";
            default:
                return "text";
        }
    }
}
