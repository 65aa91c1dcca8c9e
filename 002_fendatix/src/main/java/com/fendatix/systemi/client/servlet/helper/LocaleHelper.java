package com.fendatix.systemi.client.servlet.helper;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.NLSHelper;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Static helpers that fill a page's params map with locale and time zone choices and the locale
 * override status.
 */
public class LocaleHelper {
	public static final String HV_OVERRIDE_STATUS = "override_status";
	public static final String LOCALE_BLOCK = "locale_block";

	private static final String CLASS_ID = "LocaleHelper";

	/**
	 * Puts the list of available locales into the params under LOCALE_BLOCK,
	 * marking the current locale as selected.
	 */
	public static void displayLocale(
		Connection conn,
		HashMap params,
		String curLocale)
	{
		List locales;
		HashMap locale_block = new HashMap();
		locales = NLSHelper.getNLSHelper().getLocales(conn);
		locale_block.put("locales",locales);
		locale_block.put(
			HV_OVERRIDE_STATUS,
			params.get(HV_OVERRIDE_STATUS));
		// A null current locale leaves every entry unselected.
		if (curLocale != null) {
			for (Iterator iterator = locales.iterator(); iterator.hasNext();){
				Map eachLocale = (Map) iterator.next();
				if ((curLocale).equals(eachLocale.get("locale"))) {
						// Marks the entry inside the list that getLocales returned, and only the
						// first match.
						eachLocale.put("selected","selected");
					break;
				}
			}
		}
		params.put(LOCALE_BLOCK, locale_block);
	}

	/**
	 * Adds the locale block for an enterprise or a user group to the params.
	 */
	public static void addUserGroupLocales(
		Connection conn,
		HashMap params,
		int id,
		String defaultlocale,
		boolean enterprise_flag)
	{
		Statement stmt = null;
		ResultSet rs = null;
		int localeId = -1 ;
		String localeString = null;
		String overrideAllFlag = null;
		String overrideAllFlagUserGroup = null;
		String query = null;

		//setting query based on whether we are trying to add locales for enterprise or user groups
		query = "SELECT " + "LOCALE_ID, " + " OVERRIDE_LOCALE " + " FROM " + "SI_ENT " + " WHERE " + "ENTERPRISE_ID = " + id;
		String user_group_query = "SELECT " + "U.LOCALE_ID, " + " E.OVERRIDE_LOCALE, " + "U.OVERRIDE_LOCALE " + " FROM " + "SI_USER_GROUPS U, SI_ENT E WHERE "
									+ "U.USER_GROUP_ID = " + id + " AND U.ENTERPRISE_ID = E.ENTERPRISE_ID";

		try {
			stmt = conn.createStatement();
			// Both queries give the locale id in column 1 and the enterprise override flag in
			// column 2; only the user group query has column 3.
			rs = (enterprise_flag) ? stmt.executeQuery(query) : stmt.executeQuery(user_group_query);
			if (rs.next())	{
				localeId = rs.getInt(1);
				overrideAllFlag = rs.getString(2);
				//if the enterprise override_locale is set (Y) or null, locale selection is disabled for user groups
				if((overrideAllFlag== null) || overrideAllFlag.trim().equalsIgnoreCase("Y")){
					params.put("usergroup_level","DISABLED");
					params.put(HV_OVERRIDE_STATUS,"DISABLED");
				}

				if(enterprise_flag == false){
					//for user groups, check the user group's own over-ride locale flag
					overrideAllFlagUserGroup = rs.getString(3);
					if(((overrideAllFlagUserGroup != null) && overrideAllFlagUserGroup.trim().equalsIgnoreCase("Y"))){
						params.put("status","checked");
					}
				}
			}
			// Stays -1 when no row matched, and a SQL NULL locale id reads as 0, so both skip the
			// lookup and fall back to defaultlocale.
			if(localeId > 0){
				// Close the first result before reusing the same statement for the second query.
				rs.close();
				rs = null;
				String locale_query = "SELECT LOCALE_STRING "
					+ "  FROM SI_LOCALES "
					+ " WHERE LOCALE_ID = " + localeId;
				rs = stmt.executeQuery(locale_query);
				if(rs.next())	{
					localeString = rs.getString(1);
				}
			}
			displayLocale( conn, params, localeString != null ? localeString : defaultlocale);
		} catch (Exception ee) {
				// Any failure is only logged; params may be partly filled and then have no
				// LOCALE_BLOCK.
				Logger.error(CLASS_ID,"addUserGroupLoacles ", ee);
		}
		finally {
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
		}
	}

	/**
	 * Puts the list of time zones into the params, marking the given one as selected.
	 */
	public static void addTimeZone(Connection conn, HashMap params, String timezone_id)
	{
		String timeZoneIdStr = "SELECT TIMEZONE_ID, CODE, DESCRIPTION FROM SI_TIMEZONES_V" ;

		Statement stmt = null;
		ResultSet rs = null;
		ArrayList listDates=new ArrayList();
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(timeZoneIdStr);
			while (rs.next()) {
				HashMap tz = new HashMap();
				tz.put("timezone_id",rs.getString("TIMEZONE_ID"));
				tz.put("description", rs.getString("CODE") + " - " + rs.getString("DESCRIPTION"));
				if (timezone_id != null && rs.getString("TIMEZONE_ID").equals(timezone_id)) {
					tz.put("active", "selected");
				}
				listDates.add(tz);
			 }
			 // Stored only after every row is read, so on error the key is absent.
			 params.put("timeZones", listDates);
		} catch ( Exception e) {
		    Logger.error(CLASS_ID,"Timezone" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}
	}

	/**
	 * Gets the locale string for given enterprise id
	 * @param conn database connection instance
	 * @param params  parameters HashMap
	 * @param entId enterprise id to find locale
	 * @return locale string for given enterprise id. Could be null
	 */
	public static String getEntLocale(Connection conn, HashMap params, int entId) {
		Statement stmt = null;
		ResultSet rs = null;
		int localeId = -1 ;
		String entLocale = null;
		String overrideAllFlag = null;
		String query = null;
		query = "SELECT "
			+ "L.LOCALE_STRING, "
			+ "E.OVERRIDE_LOCALE "
			+ " FROM "
			+ "SI_ENT E, SI_LOCALES L "
			+ " WHERE "
			+ "E.ENTERPRISE_ID = " + entId
			+ " AND E.LOCALE_ID = L.LOCALE_ID";
		try {
			stmt = conn.createStatement();
			rs =  stmt.executeQuery(query);

			// No row, meaning the enterprise is missing or its LOCALE_ID matches no locale,
			// returns null and leaves params untouched.
			if (rs.next())	{
				entLocale = rs.getString(1);
				overrideAllFlag = rs.getString(2);
				if (params != null) {
					// Unlike addUserGroupLocales, only null or N (not trimmed) keeps override
					// enabled; any other value disables it.
					if(overrideAllFlag == null || overrideAllFlag.equalsIgnoreCase("N")){
						params.put(HV_OVERRIDE_STATUS,null);
					} else {
						params.put(HV_OVERRIDE_STATUS,"DISABLED");
					}
				}
			}
		}catch (Exception e)	{
				Logger.error(CLASS_ID, "Error while getting an Enterprise Locale ", e);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}
		return entLocale;
	}

	/**
	 * Gets the locale string for given user group id
	 * @param conn database connection instance
	 * @param params  parameters HashMap
	 * @param userGrpId user group id to find locale
	 * @return locale string for given user group id. Could be null
	 */
	public static String getUserGroupLocale(Connection conn, HashMap params, int userGrpId) {
		Statement stmt = null;
		ResultSet rs = null;
		int localeId = -1 ;
		String userGrpLocale = null;
		String overrideAllFlag = null;
		String query = null;
		query = "SELECT "
			+ "L.LOCALE_STRING, G.OVERRIDE_LOCALE "
			+ "  FROM SI_USER_GROUPS G, SI_LOCALES L "
			+ " WHERE G.USER_GROUP_ID = " + userGrpId
			+ " AND G.LOCALE_ID = L.LOCALE_ID";
		try {
			stmt = conn.createStatement();
			rs =  stmt.executeQuery(query);
			if (rs.next())	{
				userGrpLocale = rs.getString(1);
				overrideAllFlag = rs.getString(2);
				if (params != null) {
					// Same flag rule as getEntLocale.
					if(overrideAllFlag == null || overrideAllFlag.equalsIgnoreCase("N")){
						params.put(HV_OVERRIDE_STATUS,null);
					} else {
						params.put(HV_OVERRIDE_STATUS,"DISABLED");
					}
				}
			}
		}catch (Exception e)	{
			Logger.error(CLASS_ID, "Error while getting an user group Locale ", e);
		}finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}
		return userGrpLocale;
	}
}
