/*
 * Decides from the SI_USER_ORG_ROLES_V view which application role a user holds in an enterprise.
 * isAppDeveloper answers yes or no for the developer role alone. setUserrole maps the user's first
 * matching role row to one of the ROLE_ strings and falls back to ROLE_ORGADMIN. Both methods take
 * a connection owned by the caller and close only the statement and result set they open. They log
 * SQL and other exceptions instead of throwing them, so a failure looks the same as having no
 * matching role.
 */
package com.fendatix.systemi.client.servlet.helper;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Helper class for application developer related stuff.
 */
public class AppsetupHelper {
	/* Class identifier for logging. */
	protected static String CLASS_ID = "AppsetupHelper";
	public static final String APP_DEVP	= "application_developer";
	/**
	 * setUserrole returns one of these three role strings. ROLE_ORGADMIN is also its result when
	 * no role row matches or the query fails before a role is picked.
	 */
	public static final String ROLE_APPDEVP = "app_developer";
	public static final String ROLE_ENTADMIN = "enterprise_admin";
	public static final String ROLE_ORGADMIN = "orgn_admin";
	public static final String EDIT_ACCESS = "caneditthis";
	
	/**
	 * Looks up a role in SI_USER_ORG_ROLES_V, and determines if this user is an application developer in
	 * this enterprise.
	 * @param conn the connection to use.
	 * @param enterprise the enterprise id to lookup for.
	 * @param user the user id
	 * @return true , if user is an application developer in this enterprise
	 */
	public static boolean isAppDeveloper(Connection conn, int enterprise, int user){
		boolean isAppDeveloper = false;
		// The user and enterprise ids are ints appended into the query text, so the statement has
		// no bind parameters. The role name is compared without regard to case.
		String sqlQuery=new StringBuffer()
            .append("select role_name from SI_USER_ORG_ROLES_V where ")
            .append(" upper(role_name)=upper('MS QS Application Developer') and user_id=")
            .append(user).append(" and enterprise_id=").append(enterprise).toString();

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = SQLHelper.prepareStatement(conn, sqlQuery);
			if (ps != null){
				rs = SQLHelper.executeQuery(conn, ps);
				// One matching row is enough for true; any exception, or a null statement, leaves
				// the result false.
				if (rs.next()) isAppDeveloper = true;
			}
		} catch (SQLException sqe) {
			Logger.error(CLASS_ID, new StringBuffer().append("SQLException:").append(sqe.getMessage()).toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, new StringBuffer().append("exception:").append(e.getMessage()).toString(), null);
		} finally {
			SQLHelper.closeStatement(ps);
			SQLHelper.closeResultSet(rs);
		}
		return isAppDeveloper;
	}
	
	public static String setUserrole(Connection conn, int user, int enterprise) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		String retuser_role = ROLE_ORGADMIN;
		try {
			String sqlQuery=new StringBuffer()
		        .append("select upper(role_name) from SI_USER_ORG_ROLES_V where ")
		        .append(" upper(role_name) ")
		        .append("in (upper('MS QS Application Developer'),")
		        .append("upper('MS QS Enterprise Application Administrator'),")
		        .append("upper('MS QS Location Application Administrator')) and user_id=")
		        .append(user).append(" and enterprise_id=").append(enterprise).toString();
			Logger.debug(CLASS_ID, new StringBuffer().append("USER ROLE QUERY").append(sqlQuery).toString(), null);
			ps = SQLHelper.prepareStatement(conn, sqlQuery);
			boolean appdev = false;
			boolean entadmin = false;
			boolean locadmin = false;
			if (ps != null){
				rs = SQLHelper.executeQuery(conn, ps);
				// Only the first row the query returns is read, and its upper-cased name is
				// compared with the three upper-cased literals, so at most one flag is set.
				// Example: a first row of MS QS ENTERPRISE APPLICATION ADMINISTRATOR sets entadmin
				// only, and the method returns enterprise_admin.
				if (rs.next() && rs.getString(1) != null) {
					if (rs.getString(1).equals("MS QS APPLICATION DEVELOPER")) appdev=true;
					if (rs.getString(1).equals("MS QS ENTERPRISE APPLICATION ADMINISTRATOR") 
							&& !appdev){
						entadmin=true;
					}
					if (rs.getString(1).equals("MS QS LOCATION APPLICATION ADMINISTRATOR")
							&& (!appdev || !entadmin)){
						locadmin=true;
					}
				}
			}
			// These checks rank developer over enterprise admin over location admin, and clear the
			// lower flags so the debug line below shows only the chosen role.
			if (appdev) {
				retuser_role = ROLE_APPDEVP;
				entadmin = false;
				locadmin = false;
			}
			if (entadmin) {
				retuser_role = ROLE_ENTADMIN;
				locadmin = false;
			}
			if (locadmin) {
				retuser_role = ROLE_ORGADMIN;
			}
			Logger.debug(CLASS_ID, new StringBuffer().append("app ??")
					.append(appdev)
					.append(" ent ??")
					.append(entadmin)
					.append(" locadmin ")
					.append(locadmin).toString(), null );

		} catch (SQLException sqe) {
			Logger.error(CLASS_ID, new StringBuffer().append("SQLException:" ).append(sqe.getMessage()).toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, new StringBuffer().append("exception:" ).append(e.getMessage()).toString(), null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(ps);
		}
		return retuser_role;
	}		

}
