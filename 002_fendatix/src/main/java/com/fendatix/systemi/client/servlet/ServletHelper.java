package com.fendatix.systemi.client.servlet;

import com.fendatix.log.Logger;
import com.fendatix.systemi.util.AroundDate;
import com.fendatix.systemi.util.Convertion;
import com.fendatix.systemi.util.StringFormat;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * The Class ServletHelper is a util class for servlet.
 */
public final class ServletHelper {

	/** The class id used for logging. */
	protected static String CLASS_ID = "ServletHelper";
	
	/**
	 * Prepare callable statement.
	 *
	 * @param conn the conn
	 * @param arrayName the array name
	 * @param arrayTypeMode the array type mode
	 * @param sql the sql
	 * @param request the request
	 * @return the java.sql. callable statement
	 */
	public static java.sql.CallableStatement prepareCallableStatement(final Connection conn, final String[] arrayName, final int[][] arrayTypeMode, final String sql, final HttpServletRequest request) {
		// Binds request parameters to the prepared call in order: arrayName[i] fills placeholder i
		// + 1, because JDBC positions start at 1. arrayTypeMode[i][0] is the java.sql.Types code
		// and arrayTypeMode[i][1] is the mode, so it needs at least arrayName.length rows.
		java.sql.CallableStatement cst = null;
		String[] tmpval = null;
		try {
			cst = conn.prepareCall(sql);
			for (int i = 0; i < arrayName.length; i++) {
				switch (arrayTypeMode[i][0]) {
				case Types.VARCHAR :
					// Only the first value of a repeated request parameter is bound; an absent
					// parameter becomes "".
					tmpval = request.getParameterValues(arrayName[i]);
					if (tmpval != null) {
						cst.setString(i + 1, tmpval[0]);
					} else {
						cst.setString(i + 1, "");
					}
					// Modes 1 and 2 both bind the input value and register an OUT parameter; any
					// other mode is input only.
					switch (arrayTypeMode[i][1]) {
					case 1 : // input arg && output arg
						cst.registerOutParameter(i + 1, arrayTypeMode[i][0]);
						break;
					case 2 : // output arg
						cst.registerOutParameter(i + 1, arrayTypeMode[i][0]);
						break;
					default : // input arg
						break;
					}
					tmpval = null;
					break;
				case Types.DATE :
					tmpval = request.getParameterValues(arrayName[i]);
					if (tmpval != null) {
						// A date string that fails to parse binds SQL NULL, the same as an absent
						// one.
						Date date = AroundDate.formatDateFromString(tmpval[0]);
						if (date == null) {
							cst.setTimestamp(i + 1, null);
						} else {
							cst.setTimestamp(i + 1, new Timestamp(date.getTime()));
						}
					} else {
						cst.setTimestamp(i + 1, null);
					}
					switch (arrayTypeMode[i][1]) {
					case 1 : // input arg && output arg
						cst.registerOutParameter(i + 1, arrayTypeMode[i][0]);
						break;
					case 2 : // output arg
						cst.registerOutParameter(i + 1, arrayTypeMode[i][0]);
						break;
					default : // input arg
						break;
					}
					tmpval = null;
					break;
				case Types.INTEGER :
					tmpval = request.getParameterValues(arrayName[i]);
					if (tmpval != null) {
						Integer tmpi = null;
						try {
							// Non-numeric text such as "12a" binds 0, the same as an absent
							// parameter.
							tmpi = new Integer(tmpval[0]);
						} catch (NumberFormatException nume) {
							tmpi = new Integer(0);
						}
						cst.setInt(i + 1, tmpi.intValue());
					} else {
						cst.setInt(i + 1, 0);
					}
					switch (arrayTypeMode[i][1]) {
					case 1 : // input arg && output arg
						cst.registerOutParameter(i + 1, arrayTypeMode[i][0]);
						break;
					case 2 : // output arg
						cst.registerOutParameter(i + 1, arrayTypeMode[i][0]);
						break;
					default : // input arg
						break;
					}
					tmpval = null;
					break;
				case 4001 :
				case 4002 :
					tmpval = request.getParameterValues(arrayName[i]);
					// The literal "88888888" is bound as an empty string, like an absent
					// parameter. Code 4001 goes through Convertion.format and 4002 through
					// StringFormat.
					if ((tmpval != null) && (!"88888888".equals(tmpval[0]))) {
						if (arrayTypeMode[i][0] == 4001) {
							cst.setString(i + 1, Convertion.format(tmpval[0]));
						} else {
							cst.setString(i + 1, new StringFormat().format(tmpval[0]));
						}
					} else {
						cst.setString(i + 1, "");
					}
					switch (arrayTypeMode[i][1]) {
					case 1 : // input arg && output arg
						cst.registerOutParameter(i + 1, arrayTypeMode[i][0]);
						break;
					case 2 : // output arg
						cst.registerOutParameter(i + 1, arrayTypeMode[i][0]);
						break;
					default : // input arg
						break;
					}
					tmpval = null;
					break;
				// A type code not listed here leaves its placeholder unbound.
				default :
					break;
				}
			}
			// On any exception the statement is returned as far as it got: null if prepareCall
			// failed, otherwise possibly partly bound.
			return cst;
		} catch (SQLException sqle) {

		} catch (Exception eall) {

		}
		return cst;
	}
	
	/**
	 * Prepare callable statement.
	 *
	 * @param conn the conn
	 * @param arrayName the array name
	 * @param arrayTypeMode the array type mode
	 * @param sql the sql
	 * @param hmrequest the hmrequest
	 * @return the java.sql. callable statement
	 */
	public static java.sql.CallableStatement prepareCallableStatement(final Connection conn, final String[] arrayName, final int[][] arrayTypeMode, final String sql, final HashMap hmrequest) {
		// Same binding rules as the request version, but values come from the map and become text
		// through toString(); a missing key counts as absent.
		java.sql.CallableStatement cst = null;
		Object obj = null;
		String tmpval = null;
		try {
			cst = conn.prepareCall(sql);
			for (int i = 0; i < arrayName.length; i++) {
				tmpval = null;
				obj = hmrequest.get(arrayName[i]);
				if (obj != null) {
					tmpval = obj.toString();
				}
				switch (arrayTypeMode[i][0]) {
				case Types.VARCHAR :
					if (tmpval != null) {
						cst.setString(i + 1, tmpval);
					} else {
						cst.setString(i + 1, "");
					}
					switch (arrayTypeMode[i][1]) {
					case 1 : // input arg && output arg
						cst.registerOutParameter(i + 1, arrayTypeMode[i][0]);
						break;
					case 2 : // output arg
						cst.registerOutParameter(i + 1, arrayTypeMode[i][0]);
						break;
					default : // input arg
						break;
					}
					tmpval = null;
					break;
				case Types.DATE :
					if (tmpval != null) {
						Date date = AroundDate.formatDateFromString(tmpval);
						if (date == null) {
							cst.setTimestamp(i + 1, null);
						} else {
							cst.setTimestamp(i + 1, new Timestamp(date.getTime()));
						}
					} else {
						cst.setTimestamp(i + 1, null);
					}
					switch (arrayTypeMode[i][1]) {
					case 1 : // input arg && output arg
						cst.registerOutParameter(i + 1, arrayTypeMode[i][0]);
						break;
					case 2 : // output arg
						cst.registerOutParameter(i + 1, arrayTypeMode[i][0]);
						break;
					default : // input arg
						break;
					}
					tmpval = null;
					break;
				case Types.INTEGER :
					if (tmpval != null) {
						Integer tmpi = null;
						try {
							tmpi = new Integer(tmpval);
						} catch (NumberFormatException nume) {
							tmpi = new Integer(0);
						}
						cst.setInt(i + 1, tmpi.intValue());
					} else {
						cst.setInt(i + 1, 0);
					}
					switch (arrayTypeMode[i][1]) {
					case 1 : // input arg && output arg
						cst.registerOutParameter(i + 1, arrayTypeMode[i][0]);
						break;
					case 2 : // output arg
						cst.registerOutParameter(i + 1, arrayTypeMode[i][0]);
						break;
					default : // input arg
						break;
					}
					tmpval = null;
					break;
				case 4001 :
				case 4002 :
					if ((tmpval != null) && (!"88888888".equals(tmpval))) {
						if (arrayTypeMode[i][0] == 4001) {
							cst.setString(i + 1, Convertion.format(tmpval));
						} else {
							cst.setString(i + 1, new StringFormat().format(tmpval));
						}
					} else {
						cst.setString(i + 1, "");
					}
					switch (arrayTypeMode[i][1]) {
					case 1 : // input arg && output arg
						cst.registerOutParameter(i + 1, arrayTypeMode[i][0]);
						break;
					case 2 : // output arg
						cst.registerOutParameter(i + 1, arrayTypeMode[i][0]);
						break;
					default : // input arg
						break;
					}
					tmpval = null;
					break;
				default :
					break;
				}
			}
			// Failures are logged, and the partly bound statement, or null, is returned.
			return cst;
		} catch (SQLException sqle) {
			Logger.error(CLASS_ID, "prepareCallableStatement", sqle);
		} catch (Exception eall) {
			Logger.error(CLASS_ID, "prepareCallableStatement", eall);
		}
		return cst;
	}
}
