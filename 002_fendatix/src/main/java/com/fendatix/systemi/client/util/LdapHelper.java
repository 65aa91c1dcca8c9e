package com.fendatix.systemi.client.util;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.ExternalUser;
import com.fendatix.systemi.client.servlet.servant.BaseFormProcessor;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.StringFormat;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Map;
import java.util.Properties;

/**
 * Directory (LDAP) access of an enterprise: builds the ExternalUser provider from the
 * enterprise's settings in SI_ENT (LDAP_SERVER, LDAP_SERVER_PORT, LDAP_ROOT_ACNT,
 * LDAP_ROOT_PASSWD, DOMAIN_NAME, LDAP_PROV_CLASS, LDAP_SSL_FLAG, AD_LOGIN_PREFX, as Editcompany
 * keeps them), and keeps the profiles of external users (SI_USERS.CREATED_BY = -5).
 */
public class LdapHelper {

	private static final String CLASS_ID = "LdapHelper";

	/** The provider used when the enterprise names none. */
	public static final String DEFAULT_PROVIDER = NscapeLDAPProvider.class.getName();

	/** The password column of an external user: the sign-on matches it for a directory user. */
	static final String EXT_PASSWORD = "LDAP";

	private LdapHelper() {
	}

	public static ExternalUser newInstance(Connection conn, int enterpriseId, Controller controller) {
		return newInstance(conn, enterpriseId, controller == null ? null : controller.getPrivateProperties());
	}

	public static ExternalUser newInstance(Connection conn, int enterpriseId, BaseFormProcessor processor) {
		return newInstance(conn, enterpriseId, processor.getController().getPrivateProperties());
	}

	public static ExternalUser newInstance(Connection conn, String enterpriseName, Properties props) {
		int enterpriseId = getEnterpriseId(conn, enterpriseName);
		return enterpriseId < 0 ? null : newInstance(conn, enterpriseId, props);
	}

	/**
	 * The started provider of the enterprise's directory, or null when the enterprise has no
	 * LDAP server or the provider cannot be made. props holds the provider settings
	 * (NscapeLDAPProvider.* keys); it may be null.
	 */
	public static ExternalUser newInstance(Connection conn, int enterpriseId, Properties props) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		Properties p = new Properties();
		String providerClass;
		try {
			ps = conn.prepareStatement("SELECT LDAP_SERVER, LDAP_SERVER_PORT, LDAP_ROOT_ACNT, LDAP_ROOT_PASSWD, "
				+ "DOMAIN_NAME, LDAP_PROV_CLASS, LDAP_SSL_FLAG, AD_LOGIN_PREFX FROM SI_ENT WHERE ENTERPRISE_ID = ?");
			ps.setInt(1, enterpriseId);
			rs = ps.executeQuery();
			if (!rs.next())
				return null;
			String host = rs.getString(1);
			if (host == null || host.trim().length() == 0)
				return null;
			p.setProperty("HOST", host.trim());
			setIfPresent(p, "PORT", rs.getString(2));
			setIfPresent(p, "MANAGER", rs.getString(3));
			String password = rs.getString(4);
			if (password != null && password.length() > 0)
				p.setProperty("PASSWORD", (String) new StringFormat().parseObject(password));
			setIfPresent(p, "DOMAINCONTENT", rs.getString(5));
			providerClass = rs.getString(6);
			p.setProperty("SSL", String.valueOf("Y".equalsIgnoreCase(rs.getString(7))));
			setIfPresent(p, "USERDOMAIN", rs.getString(8));
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Cannot read the LDAP settings of enterprise " + enterpriseId, e);
			return null;
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(ps);
		}
		if (providerClass == null || providerClass.trim().length() == 0)
			providerClass = DEFAULT_PROVIDER;
		else if (providerClass.indexOf('.') < 0)
			providerClass = LdapHelper.class.getPackage().getName() + '.' + providerClass.trim();
		try {
			ExternalUser user = (ExternalUser) Class.forName(providerClass.trim()).newInstance();
			user.init(p, props == null ? new Properties() : props);
			user.start();
			return user;
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Cannot start LDAP provider " + providerClass + " for enterprise " + enterpriseId, e);
			return null;
		}
	}

	/**
	 * Makes the profile of an external user: an SI_USERS row with CREATED_BY -5, filled from the
	 * directory attributes. The suggested id is used when free, else a new one is drawn. A
	 * profile of the same login in the enterprise becomes the external one. Returns the user id,
	 * or -1 on failure.
	 */
	public static int createDummyExternalUserProfile(Connection conn, int suggestedUserId, String login,
			String enterpriseName, Map attrs) {
		try {
			int enterpriseId = getEnterpriseId(conn, enterpriseName);
			if (enterpriseId < 0)
				return -1;
			int userId = queryInt(conn, "SELECT USER_ID FROM SI_USERS WHERE USER_NAME = ? AND ENTERPRISE_ID = ?",
				login, new Integer(enterpriseId));
			if (userId > 0) {
				execute(conn, "UPDATE SI_USERS SET CREATED_BY = ?, PASSWORD = ? WHERE USER_ID = ?",
					new Object[] { new Integer(ExternalUser.EXT_USER_RECORD_FLAG), EXT_PASSWORD, new Integer(userId) });
				return updateExternalUserProfile(conn, enterpriseId, userId, attrs) > 0 ? userId : -1;
			}
			userId = suggestedUserId;
			if (userId <= 0 || queryInt(conn, "SELECT USER_ID FROM SI_USERS WHERE USER_ID = ?", new Integer(userId), null) > 0)
				userId = (int) SQLHelper.getInstanceId(conn, "SI_USERS_S.NEXTVAL");
			Timestamp now = new Timestamp(System.currentTimeMillis());
			execute(conn, "INSERT INTO SI_USERS (USER_ID, ENTERPRISE_ID, USER_NAME, PASSWORD, FIRST_NAME, LAST_NAME, "
				+ "EMAIL_ADDRESS, PAGER_NUMBER, LOCATION, COMMENTS, START_DATE, CREATED_BY, CREATION_DATE, "
				+ "LAST_UPDATED_BY, LAST_UPDATE_DATE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] { new Integer(userId), new Integer(enterpriseId), login, EXT_PASSWORD,
					attr(attrs, ExternalUser.GIVENNAME), attr(attrs, ExternalUser.SN), attr(attrs, ExternalUser.MAIL),
					attr(attrs, ExternalUser.PAGER), attr(attrs, ExternalUser.LOCATION), "LDAP EXT DATABASE", now,
					new Integer(ExternalUser.EXT_USER_RECORD_FLAG), now,
					new Integer(ExternalUser.EXT_USER_RECORD_FLAG), now });
			commit(conn);
			return userId;
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Cannot create the profile of external user " + login, e);
			rollback(conn);
			return -1;
		}
	}

	/**
	 * Refreshes the profile of an external user from the directory attributes; returns the
	 * number of rows changed (0 or less: nothing updated).
	 */
	public static int updateExternalUserProfile(Connection conn, int enterpriseId, int userId, Map attrs) {
		try {
			int rows = execute(conn, "UPDATE SI_USERS SET FIRST_NAME = ?, LAST_NAME = ?, EMAIL_ADDRESS = ?, "
				+ "PAGER_NUMBER = ?, LOCATION = ?, LAST_UPDATED_BY = ?, LAST_UPDATE_DATE = ? "
				+ "WHERE USER_ID = ? AND ENTERPRISE_ID = ?",
				new Object[] { attr(attrs, ExternalUser.GIVENNAME), attr(attrs, ExternalUser.SN),
					attr(attrs, ExternalUser.MAIL), attr(attrs, ExternalUser.PAGER), attr(attrs, ExternalUser.LOCATION),
					new Integer(ExternalUser.EXT_USER_RECORD_FLAG), new Timestamp(System.currentTimeMillis()),
					new Integer(userId), new Integer(enterpriseId) });
			commit(conn);
			return rows;
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "Cannot update the profile of external user " + userId, e);
			rollback(conn);
			return -1;
		}
	}

	private static int getEnterpriseId(Connection conn, String enterpriseName) {
		try {
			return queryInt(conn, "SELECT ENTERPRISE_ID FROM SI_ENT WHERE ENTERPRISE_NAME = ?", enterpriseName, null);
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "Cannot find enterprise " + enterpriseName, e);
			return -1;
		}
	}

	/** The first column of the first row as an int, or -1 when there is no row. */
	private static int queryInt(Connection conn, String sql, Object arg1, Object arg2) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		ResultSet rs = null;
		try {
			ps.setObject(1, arg1);
			if (arg2 != null)
				ps.setObject(2, arg2);
			rs = ps.executeQuery();
			return rs.next() ? rs.getInt(1) : -1;
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(ps);
		}
	}

	private static int execute(Connection conn, String sql, Object[] args) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < args.length; i++) {
				if (args[i] == null)
					ps.setNull(i + 1, java.sql.Types.VARCHAR);
				else
					ps.setObject(i + 1, args[i]);
			}
			return ps.executeUpdate();
		} finally {
			SQLHelper.closeStatement(ps);
		}
	}

	private static String attr(Map attrs, String name) {
		Object v = attrs == null ? null : attrs.get(name);
		return v == null ? null : v.toString();
	}

	private static void setIfPresent(Properties p, String key, String value) {
		if (value != null && value.trim().length() > 0)
			p.setProperty(key, value.trim());
	}

	private static void commit(Connection conn) throws SQLException {
		if (!conn.getAutoCommit())
			conn.commit();
	}

	private static void rollback(Connection conn) {
		try {
			if (!conn.getAutoCommit())
				conn.rollback();
		} catch (SQLException ignore) {
		}
	}
}
