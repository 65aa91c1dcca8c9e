package com.fendatix.dataaccess.derby.ver10.sp;

import com.fendatix.dataaccess.generic.ver00.util.JavaCallableStatement;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

public class SI_USER_SV {
	
	/**
     * implements interface for stored procedure call.
     */
    public static class process_user_profiles implements JavaStoredProcedure
    {
		/**
		 * Java version of SI_USER_SV.process_user_profiles
		 */
		public boolean execute(Connection conn, JavaCallableStatement callProc) throws SQLException {
			// Parameter 1 is the profile id; 0 is rejected and nothing is inserted.
			int pId = callProc.getInt(1);
			if(pId != 0)
			{
				// Values are spliced into the SQL text: ints go in bare, strings pass through
				// escape, which quotes them. A null string becomes an SQL NULL.
				StringBuffer query = new StringBuffer()
				.append("INSERT INTO si_user_profiles(user_id, profile_id, profile_value,")
				.append(" created_by, start_date, creation_date,last_updated_by, last_update_date,")
				.append(" comments, xml ) VALUES (")
				.append(callProc.getInt(4))
				.append(", ")
				.append(pId)
				.append(", ")
				.append(escape(callProc.getString(3)))
				.append(", ")
				.append(callProc.getInt(5))
				.append(", ")
				.append("CURRENT_DATE, ")
				.append("CURRENT_DATE, ")
				.append(callProc.getInt(6))
				.append(", ")
				.append("CURRENT_DATE, ")
				.append(escape(callProc.getString(7)))
				.append(", ")
				.append(escape(callProc.getString(8)))
				.append(")")
				;
	            // Failures are reported through parameter 9 (error code) and 10 (message) rather
	            // than thrown.
	            try {
	                SQLHelper.executeUpdateX(conn, query.toString(), true);
	            } catch (SQLException e) {
					callProc.setInt(9, e.getErrorCode());
					callProc.setString(10, e.getMessage());
	            }
			} else {
				callProc.setInt(9, -1);// error code
				callProc.setString(10, new StringBuffer().append("Invalid profile id ").append(pId).toString());
			}
			// Always true, so the caller commits or rolls back, even after a reported failure.
			return true;
		}

		/**
		 * Quotes the value as an SQL string literal, doubling single quotes; null gives NULL.
		 */
		private static String escape(String value) {
			return value == null ? "NULL" : "'" + value.replace("'", "''") + "'";
		}
    }

	/**
	 * Responsibility ids of the flags of process_user_resp and process_user_group_resps, in the
	 * order the callers pass them: users, alerts, infolets, tasks, dashboards, on-demand reports,
	 * process flows, data, assignments, documents, my documents, applications, out of office.
	 */
	static final int[] FLAG_RESPS = { 10, 20, 40, 50, 60, 70, 80, 90, 100, 120, 130, 140, 150 };

	/**
	 * Gives (status 1, no end date) or takes away (status 0, end date now) a responsibility in
	 * the table of user (SI_USER_RESPS, USER_ID) or group (SI_USER_GROUP_RESPS, USER_GROUP_ID)
	 * responsibilities.
	 */
	static void setResp(TableProcedure p, boolean group, long owner, int resp, boolean on, Long by) throws SQLException {
		String table = group ? "SI_USER_GROUP_RESPS" : "SI_USER_RESPS";
		String key = group ? "USER_GROUP_ID" : "USER_ID";
		boolean active = p.exists("SELECT 1 FROM " + table + " WHERE " + key + " = ? AND RESPONSIBILITY_ID = ? AND END_DATE IS NULL", owner, resp);
		if (on && !active) {
			if (group)
				p.exec("INSERT INTO SI_USER_GROUP_RESPS (USER_GROUP_ID, RESPONSIBILITY_ID, START_DATE, CREATED_BY, CREATION_DATE)"
					+ " VALUES (?, ?, SYSDATE, ?, SYSDATE)", owner, resp, by);
			else
				p.exec("INSERT INTO SI_USER_RESPS (USER_ID, RESPONSIBILITY_ID, STATUS, START_DATE, CREATED_BY, CREATION_DATE,"
					+ " LAST_UPDATED_BY, LAST_UPDATE_DATE) VALUES (?, ?, 1, SYSDATE, ?, SYSDATE, ?, SYSDATE)", owner, resp, by, by);
		} else if (!on && active) {
			p.exec("UPDATE " + table + " SET END_DATE = SYSDATE" + (group ? "" : ", STATUS = 0, LAST_UPDATED_BY = " + (by == null ? "NULL" : "?")
				+ ", LAST_UPDATE_DATE = SYSDATE") + " WHERE " + key + " = ? AND RESPONSIBILITY_ID = ? AND END_DATE IS NULL",
				group || by == null ? new Object[] { owner, resp } : new Object[] { by, owner, resp });
		}
	}

	/**
	 * The flags of the responsibilities (1: user or group id, then one Y/N flag a responsibility of
	 * FLAG_RESPS, created by, last updated by, error code, error message): each flag set gives the
	 * responsibility, each flag not set takes it away. The callers pass 5, 12 or 13 flags.
	 */
	static void processResps(TableProcedure p, boolean group) throws SQLException {
		long owner = p.num(1).longValue();
		int flags = p.count() - 5;
		Long by = p.num(flags + 3);
		for (int i = 0; i < flags && i < FLAG_RESPS.length; i++)
			setResp(p, group, owner, FLAG_RESPS[i], "Y".equals(p.flag(i + 2)), by);
	}

	/**
	 * Creates (id 0) or updates a user: 1 enterprise name (or id, in the short form of 18
	 * parameters), 2 user id IN OUT, then (27 parameters) 3 user group id IN OUT, last name,
	 * middle initial, first name, e-mail, pager, phone, user name, password, time zone, report
	 * format, start date, end date, server generated charts, location, infocenter flag, default
	 * first page, electronic signature, locale, created by, last updated by, comments, xml, error
	 * code, error message. The short form has no group, time zone ... locale. A user name is unique
	 * in its enterprise; a new user with a group joins the group.
	 */
	public static class process_user extends TableProcedure {
		protected void run() throws SQLException {
			boolean full = count() >= 27;
			long ent = full ? enterpriseId(conn, str(1)) : num(1).longValue();
			Long userId = id(2);
			int n = full ? 4 : 3;
			String userName = str(n + 6);
			if (userName == null)
				throw failure("User name is missing");
			if (exists("SELECT 1 FROM SI_USERS WHERE ENTERPRISE_ID = ? AND UPPER(USER_NAME) = UPPER(?) AND USER_ID <> ?",
					ent, userName, userId == null ? new Long(-1) : userId))
				throw failure("User name " + userName + " already exists");
			String password = str(n + 7);
			Object[] values = full
				? new Object[] { str(n), str(n + 1), str(n + 2), str(n + 3), str(n + 4), str(n + 5), userName, num(n + 8), str(n + 9),
					date(n + 10), date(n + 11), str(n + 12), str(n + 13), str(n + 14), num(n + 15), str(n + 16), str(n + 17), str(n + 20), str(n + 21) }
				: new Object[] { str(n), str(n + 1), str(n + 2), str(n + 3), str(n + 4), str(n + 5), userName, date(n + 8), date(n + 9),
					str(n + 12), str(n + 13) };
			String columns = full
				? "LAST_NAME, MIDDLE_INITIAL, FIRST_NAME, EMAIL_ADDRESS, PAGER_NUMBER, PHONE_NUMBER, USER_NAME, TIMEZONE, REPORT_FORMAT,"
					+ " START_DATE, END_DATE, SERVER_GENERATED_CHARTS, LOCATION, INFOCENTER_FLAG, DEFAULT_FIRST_PAGE, ELECTRONIC_SIGNATURE,"
					+ " LOCALE, COMMENTS, XML"
				: "LAST_NAME, MIDDLE_INITIAL, FIRST_NAME, EMAIL_ADDRESS, PAGER_NUMBER, PHONE_NUMBER, USER_NAME, START_DATE, END_DATE,"
					+ " COMMENTS, XML";
			Long createdBy = num(full ? n + 18 : n + 10);
			Long updatedBy = num(full ? n + 19 : n + 11);
			if (userId == null) {
				if (password == null)
					throw failure("Password is missing");
				userId = new Long(nextVal(conn, "SI_USERS_S"));
				Object[] args = new Object[values.length + 5];
				args[0] = userId;
				args[1] = new Long(ent);
				System.arraycopy(values, 0, args, 2, values.length);
				args[values.length + 2] = password;
				args[values.length + 3] = createdBy;
				args[values.length + 4] = updatedBy;
				exec("INSERT INTO SI_USERS (USER_ID, ENTERPRISE_ID, " + columns + ", PASSWORD, CREATED_BY, LAST_UPDATED_BY, CREATION_DATE,"
					+ " LAST_UPDATE_DATE, PASSWORD_LAST_UPDATE_DATE) VALUES (?, ?" + ", ?".repeat(values.length + 3) + ", SYSDATE, SYSDATE, SYSDATE)", args);
				archivePassword(userId, password, createdBy);
				Long group = full ? id(3) : null;
				if (group != null)
					exec("INSERT INTO SI_USER_GROUP_USERS (USER_GROUP_ID, USER_ID) VALUES (?, ?)", group, userId);
			} else {
				Object[] args = new Object[values.length + 2];
				System.arraycopy(values, 0, args, 0, values.length);
				args[values.length] = updatedBy;
				args[values.length + 1] = userId;
				if (exec("UPDATE SI_USERS SET " + columns.replace(",", " = ?,") + " = ?, LAST_UPDATED_BY = ?, LAST_UPDATE_DATE = SYSDATE"
						+ " WHERE USER_ID = ?", args) == 0)
					throw failure("User " + userId + " does not exist");
				if (password != null && !password.equals(one("SELECT PASSWORD FROM SI_USERS WHERE USER_ID = ?", userId))) {
					exec("UPDATE SI_USERS SET PASSWORD = ?, PASSWORD_LAST_UPDATE_DATE = SYSDATE WHERE USER_ID = ?", password, userId);
					archivePassword(userId, password, updatedBy);
				}
			}
			cs.setLong(2, userId.longValue());
		}

		private void archivePassword(Long userId, String password, Long by) throws SQLException {
			exec("UPDATE SI_USER_PASSWORD_ARCHIVE SET END_DATE = SYSDATE WHERE USER_ID = ? AND END_DATE IS NULL", userId);
			exec("INSERT INTO SI_USER_PASSWORD_ARCHIVE (USER_ID, PASSWORD, START_DATE, CREATED_BY, CREATION_DATE, LAST_UPDATED_BY,"
				+ " LAST_UPDATE_DATE) VALUES (?, ?, SYSDATE, ?, SYSDATE, ?, SYSDATE)", userId, password, by, by);
		}
	}

	/**
	 * process_user for the installer's import (same parameters and work).
	 */
	public static class process_user_import extends process_user {
	}

	/**
	 * The responsibilities of a user (10, 17 or 18 parameters, see processResps).
	 */
	public static class process_user_resp extends TableProcedure {
		protected void run() throws SQLException {
			processResps(this, false);
		}
	}

	/**
	 * The responsibilities of a user group (17 or 18 parameters, see processResps).
	 */
	public static class process_user_group_resps extends TableProcedure {
		protected void run() throws SQLException {
			processResps(this, true);
		}
	}

	/**
	 * Creates (id null or 0) or updates a user group: 1 user group id IN OUT, 2 enterprise id, 3
	 * enterprise name (used when the id is 0), 4 name, 5 description, 6 start date, 7 end date, 8
	 * created by, 9 last updated by, 10 comments, 11 xml, 12 locale id, 13 override locale, 14 time
	 * zone id, 15 error code, 16 error message. A group name is unique in its enterprise.
	 */
	public static class process_user_groups extends TableProcedure {
		protected void run() throws SQLException {
			Long groupId = id(1);
			long ent = id(2) != null ? num(2).longValue() : enterpriseId(conn, str(3));
			String name = str(4);
			if (name == null)
				throw failure("User group name is missing");
			Long same = oneLong("SELECT USER_GROUP_ID FROM SI_USER_GROUPS WHERE ENTERPRISE_ID = ? AND UPPER(USER_GROUP_NAME) = UPPER(?)", ent, name);
			if (same != null && !same.equals(groupId)) {
				if (!importing())
					throw failure("User group " + name + " already exists");
				groupId = same;
			}
			Long locale = num(12);
			Long timezone = num(14);
			Object[] values = { name, str(5), date(6), date(7), str(10), str(11),
				locale == null || locale.longValue() < 0 ? null : locale.toString(), str(13),
				timezone == null || timezone.longValue() < 0 ? null : timezone };
			if (groupId == null) {
				groupId = new Long(nextVal(conn, "SI_USER_GROUPS_S"));
				exec("INSERT INTO SI_USER_GROUPS (USER_GROUP_NAME, DESCRIPTION, START_DATE, END_DATE, COMMENTS, XML, LOCALE_ID,"
					+ " OVERRIDE_LOCALE, TIMEZONE_ID, USER_GROUP_ID, ENTERPRISE_ID, CREATED_BY, LAST_UPDATED_BY) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					concat(values, groupId, new Long(ent), num(8), num(9)));
			} else if (exec("UPDATE SI_USER_GROUPS SET USER_GROUP_NAME = ?, DESCRIPTION = ?, START_DATE = ?, END_DATE = ?, COMMENTS = ?,"
					+ " XML = ?, LOCALE_ID = ?, OVERRIDE_LOCALE = ?, TIMEZONE_ID = ?, LAST_UPDATED_BY = ? WHERE USER_GROUP_ID = ?",
					concat(values, num(9), groupId)) == 0)
				throw failure("User group " + groupId + " does not exist");
			cs.setLong(1, groupId.longValue());
		}
	}

	static Object[] concat(Object[] values, Object... more) {
		Object[] all = new Object[values.length + more.length];
		System.arraycopy(values, 0, all, 0, values.length);
		System.arraycopy(more, 0, all, values.length, more.length);
		return all;
	}

	/**
	 * process_user_groups for the installer's import: a group of the same name is updated.
	 */
	public static class process_user_groups_import extends process_user_groups {
	}

	/**
	 * Sets a profile value of a user group: 1 profile id, 2 profile flag, 3 value, 4 user group
	 * id, 5 created by, 6 last updated by, 7 comments, 8 xml, 9 error code, 10 error message.
	 */
	public static class process_user_group_profiles extends TableProcedure {
		protected void run() throws SQLException {
			Long profile = id(1);
			if (profile == null)
				throw failure("Invalid profile id " + cs.getInt(1));
			Object[] values = { str(3), str(7), str(8), num(4), profile };
			if (exec("UPDATE SI_USER_GROUP_PROFILES SET PROFILE_VALUE = ?, COMMENTS = ?, XML = ? WHERE USER_GROUP_ID = ? AND PROFILE_ID = ?", values) == 0)
				exec("INSERT INTO SI_USER_GROUP_PROFILES (PROFILE_VALUE, COMMENTS, XML, USER_GROUP_ID, PROFILE_ID, CREATED_BY, START_DATE,"
					+ " CREATION_DATE) VALUES (?, ?, ?, ?, ?, ?, SYSDATE, SYSDATE)", concat(values, num(5)));
		}
	}

	/**
	 * Adds (mode Y) or removes (mode N) a user of a user group: 1 mode, 2 user group id, 3 user
	 * id, 4 created by, 5 last updated by, 6 comments, 7 xml, 8 error code, 9 error message.
	 */
	public static class process_user_grp_users extends TableProcedure {
		protected void run() throws SQLException {
			Long group = num(2);
			Long user = num(3);
			exec("DELETE FROM SI_USER_GROUP_USERS WHERE USER_GROUP_ID = ? AND USER_ID = ?", group, user);
			if ("Y".equals(flag(1)))
				exec("INSERT INTO SI_USER_GROUP_USERS (USER_GROUP_ID, USER_ID) VALUES (?, ?)", group, user);
		}
	}

	/**
	 * Hands the active responsibilities and the profile values of a user group (1) on to each of
	 * its users; 2 error code, 3 error message.
	 */
	public static class process_user_grp_user extends TableProcedure {
		protected void run() throws SQLException {
			Long group = num(1);
			List<Object[]> users = rows("SELECT USER_ID FROM SI_USER_GROUP_USERS WHERE USER_GROUP_ID = ?", group);
			List<Object[]> resps = rows("SELECT RESPONSIBILITY_ID, CREATED_BY FROM SI_USER_GROUP_RESPS WHERE USER_GROUP_ID = ? AND END_DATE IS NULL", group);
			for (Object[] u : users) {
				long user = ((Number)u[0]).longValue();
				for (Object[] r : resps)
					setResp(this, false, user, ((Number)r[0]).intValue(), true, r[1] == null ? null : new Long(((Number)r[1]).longValue()));
				exec("DELETE FROM SI_USER_PROFILES WHERE USER_ID = ? AND PROFILE_ID IN (SELECT PROFILE_ID FROM SI_USER_GROUP_PROFILES"
					+ " WHERE USER_GROUP_ID = ?)", user, group);
				exec("INSERT INTO SI_USER_PROFILES (USER_ID, PROFILE_ID, PROFILE_VALUE, CREATED_BY, START_DATE, CREATION_DATE, LAST_UPDATED_BY,"
					+ " LAST_UPDATE_DATE) SELECT ?, PROFILE_ID, PROFILE_VALUE, CREATED_BY, SYSDATE, SYSDATE, CREATED_BY, SYSDATE"
					+ " FROM SI_USER_GROUP_PROFILES WHERE USER_GROUP_ID = ?", user, group);
			}
		}
	}

	/**
	 * The profile of a name in an enterprise: its id, or a new profile. 10 parameters: 1 name, 2
	 * profile id OUT, 3 enterprise id, 4 mandatory flag (Y/N), 5 created by, 6 last updated by, 7
	 * xml, 8 comments, 9 error code, 10 error message; the 9 parameter form has no mandatory flag.
	 */
	public static class process_profile_pair extends TableProcedure {
		protected void run() throws SQLException {
			String name = str(1);
			if (name == null)
				throw failure("Profile name is missing");
			Long ent = num(3);
			Long profile = oneLong("SELECT PROFILE_ID FROM SI_PROFILES WHERE ENTERPRISE_ID = ? AND PROFILE_NAME = ?", ent, name);
			if (profile == null) {
				profile = new Long(nextVal(conn, "SI_PROFILES_S"));
				exec("INSERT INTO SI_PROFILES (PROFILE_ID, PROFILE_NAME, ENTERPRISE_ID, MANDATORY_FLAG) VALUES (?, ?, ?, ?)",
					profile, name, ent, new Integer(count() >= 10 && "Y".equals(flag(4)) ? 1 : 0));
			}
			cs.setLong(2, profile.longValue());
		}
	}

	/**
	 * Creates (id 0) or updates an out of office period: 1 out of office id IN OUT, 2 user id, 3
	 * start date, 4 end date, 5 user the work is assigned to, 6 created by, 7 last updated by, 8
	 * comments, 9 xml, 10 error code, 11 error message.
	 */
	public static class process_out_of_office extends TableProcedure {
		protected void run() throws SQLException {
			Long id = id(1);
			Timestamp start = date(3);
			Timestamp end = date(4);
			if (start == null)
				throw failure("Start date is missing");
			if (end != null && end.before(start))
				throw failure("End date is before the start date");
			Object[] values = { num(2), start, end, num(5) };
			if (id == null) {
				id = new Long(nextVal(conn, "SI_USERS_OUT_OF_OFFICE_S"));
				exec("INSERT INTO SI_USERS_OUT_OF_OFFICE (USER_ID, START_DATE, END_DATE, ASSIGN_TO_USER, OUT_OF_OFFICE_ID) VALUES (?, ?, ?, ?, ?)",
					concat(values, id));
			} else if (exec("UPDATE SI_USERS_OUT_OF_OFFICE SET USER_ID = ?, START_DATE = ?, END_DATE = ?, ASSIGN_TO_USER = ? WHERE OUT_OF_OFFICE_ID = ?",
					concat(values, id)) == 0)
				throw failure("Out of office " + id + " does not exist");
			cs.setLong(1, id.longValue());
		}
	}

	/**
	 * Replaces the password of a user active now in an active enterprise when the current one
	 * matches: 1 new password, 2 current password, 3 user name, 4 modified by, 5 enterprise name,
	 * 6 error code, 7 error message.
	 */
	public static class update_password extends TableProcedure {
		protected void run() throws SQLException {
			if (exec("UPDATE SI_USERS SET PASSWORD = ?, PASSWORD_LAST_UPDATE_DATE = SYSDATE, LAST_UPDATED_BY = ?, LAST_UPDATE_DATE = SYSDATE"
					+ " WHERE USER_ID = (SELECT SU.USER_ID FROM SI_ENT SE, SI_USERS SU WHERE SE.ENTERPRISE_ID = SU.ENTERPRISE_ID"
					+ " AND SE.ENTERPRISE_NAME = ? AND SU.USER_NAME = ? AND SU.PASSWORD = ? AND SE.START_DATE <= SYSDATE"
					+ " AND (SE.END_DATE IS NULL OR SE.END_DATE >= SYSDATE) AND SU.START_DATE <= SYSDATE"
					+ " AND (SU.END_DATE IS NULL OR SU.END_DATE >= SYSDATE))", str(1), num(4), str(5), str(3), str(2)) == 0)
				throw failure("Invalid user name or password");
		}
	}
}
