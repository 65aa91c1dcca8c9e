/*
 * Adds users to and removes them from a metric group by calling
 * si_metric_sv.process_metric_grp_users once for each user id array kept in the session. serve
 * puts a pooled connection into the connection field and reads the HashMap stored under
 * sessionClassName. It then handles refa1..refa<refmaxa> with mode 0 and refr1..refr<refmaxr> with
 * mode 1. InsertRelation builds an eleven-placeholder call and prepareCallableStatement binds
 * values from the request, the user ids and the mode. Each entry is committed or rolled back on
 * its own, and the latest failure text is kept in message for getresult.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.interfaces.ConnectionPool;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundDate;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Writeuserstogroups extends AbstractPageServant {
	/**
	 * Constructor for the Writeuserstogroups object
	 */
	public Writeuserstogroups(String sessionClassName) {
		// The key under which serve finds the session HashMap of user id arrays.
		this.sessionClassName = sessionClassName;
	}

	/**
	 * Method to execute the code
	 *
	 * @param request
	 *            The request from which the data can be obtained
	 * @param response
	 *            The response to he page should be printed in
	 * @param papa
	 *            The calling servlet
	 * @exception IOException
	 *                If an I/O error happens
	 * @exception ServletException
	 *                If an Exception happens
	 */
	public void serve(HttpServletRequest request, HttpServletResponse response, HttpServlet papa) throws IOException, ServletException {
		String className = "Writeuserstogroups";
		ConnectionPool dbPool = null;
		try {
			Dispatcher caller = (Dispatcher) papa;
			Controller admin = caller.getController();
			dbPool = admin.getPrivateConnectionPool();
			Properties props = admin.getPrivateProperties();
			// Stored in the field because prepareCallableStatement prepares its call on it. It is
			// requested under this class's name.
			connection = dbPool.getConnection(className, props.getProperty("DBURL"), props.getProperty("DBUSER"), props.getProperty("DBPASSWD"));
			PrintWriter out = response.getWriter();
			String[] vv = null;
			// The session map holds refmaxa and refmaxr as count strings, and refaN or refrN as
			// String arrays of user ids.
			HashMap h = (HashMap) request.getSession(false).getValue(sessionClassName);
			if (h == null) {
				Logger.debug(className, "Could not get back from session", null);
				message = "Cannot obtain the values from session";
				return;
			}
			// Add pass from 1 to refmaxa inclusive, where absent refaN keys are skipped. With
			// refmaxa "4" and only refa2 present, a single call is made.
			for (int x = 1; x <= Integer.parseInt((String) h.get("refmaxa")); x++) {
				if (h.get(("refa" + (new Integer(x)).toString())) != null) {
					vv = (String[]) h.get(("refa" + (new Integer(x)).toString()));
				} else {
					vv = null;
				}
				if (vv == null) {
					continue;
				}
				// Logs only the first user id of the entry.
				Logger.debug(className, ("Hashstuff: vv" + vv[0]), null);

				// Each entry commits or rolls back alone, so one failed user does not undo the
				// others.
				boolean b = this.InsertRelation(request, out, x, 0, vv);
				if (b) {
					connection.commit();
				} else {
					connection.rollback();
				}
			}
			// Remove pass over refr1..refr<refmaxr>, where mode 1 binds x_mode as DELETE.
			for (int x = 1; x <= Integer.parseInt((String) h.get("refmaxr")); x++) {
				if (h.get(("refr" + (new Integer(x)).toString())) != null) {
					vv = (String[]) h.get(("refr" + (new Integer(x)).toString()));
				} else {
					vv = null;
				}
				if (vv == null) {
					continue;
				}
				Logger.debug(className, ("Hashstuff: vv" + vv[0]), null);

				if (this.InsertRelation(request, out, x, 1, vv)) {
					connection.commit();
				} else {
					connection.rollback();
				}
			}
		} catch (SQLException e) {
			// A commit or rollback failure stops the remaining entries, and earlier commits stay.
			message = "" + e;
			Logger.error(className, "", e);
		} finally {
			// The connection is handed back whenever a pool was obtained.
			if (dbPool != null) {
				dbPool.returnConnection(connection);
			}
		}
	}

	/**
	 * Method to get the result of the execution (to be thrown forward in the
	 * request)
	 *
	 * @return The result value
	 */
	public String getresult() {
		// Text of the latest failure recorded on this object, or null if none was recorded.
		return message;
	}

	/**
	 * Builds the call string for the procedure with one placeholder per column.
	 */
	private String prepareSQLQuery(String[] colNames, String procName) {
		// For two columns and procedure p this yields "call p (?,?)".
		String query = "call " + procName + " (";
		int size = colNames.length;
		for (int counter = 0; counter < size; ++counter) {
			query += "?";
			if (counter < size - 1) {
				query += ",";
			}

		}
		query += ")";
		return query;
	}

	/**
	 * Runs the procedure for one entry. A zero in the INOUT x_error_code means success, and any
	 * other value copies x_error_message into message. Every exception, including the unchecked
	 * wrapper from prepareCallableStatement, is logged and returned as false so serve rolls back.
	 */
	private boolean InsertRelation(HttpServletRequest request, PrintWriter out, int x, int mode, String[] vv) {
		boolean isSuccess = false;
		int errorCode = 0;
		CallableStatement cs = null;

		try {
			String query = prepareSQLQuery(si_relationships, CREATE_RELATIONSHIP);
			cs = prepareCallableStatement(si_relationships, si_relationship_types, query, request, out, x, mode, vv);
			cs.execute();
			// x_error_code is at array index 9 and x_error_message at 10, which findPos turns into
			// JDBC parameters 10 and 11.
			errorCode = cs.getInt(findPos(si_relationships, "x_error_code"));
			if (errorCode == 0) {
				isSuccess = true;
			} else {
				message = cs.getString(findPos(si_relationships, "x_error_message"));
			}
		} catch (Exception e) {
			message = "" + e;
			isSuccess = false;
			Logger.error("Writeuserstogroups", "", e);
		} finally {
			// Closes the statement on success and on failure alike.
			SQLHelper.closeStatement(cs);
		}

		return isSuccess;
	}

	/**
	 * Returns the 1-based index of the first match, and also returns 1 when the name is absent.
	 */
	private int findPos(String[] list, String element) {
		int size = list.length;
		int pos = 0;
		for (int i = 0; i < size; ++i) {
			if (list[i].equals(element)) {
				pos = i;
				break;
			}
		}
		return pos + 1;
	}

	/**
	 * Prepares the procedure call and binds every column from the request,
	 * the given user ids or the mode.
	 */
	private CallableStatement prepareCallableStatement(String[] columns, int[][] colTypes, String sqlQuery, HttpServletRequest request, PrintWriter out, int x, int mode, String[] vv) {
		CallableStatement cs = null;
		String[] modearr = new String[2];
		try {
			// The caller closes this statement, or it is closed in the catch below if binding
			// fails.
			cs = connection.prepareCall(sqlQuery);
			// Each column name has to mapped to their respective types followed by input/output type.
			for (int counter = 0; counter < columns.length; ++counter) {
				// Mode 0 binds x_mode as ADD, and any other mode binds DELETE.
				if (mode == 0)
					modearr[0] = "ADD";
				else
					modearr[0] = "DELETE";
				String[] pp = null;

				// Only x_user_id is fed from the session array vv, and just vv[0] is bound. Every
				// other column comes from the request parameter of the same name.
				if (columns[counter] == "x_user_id" && modearr[0].equals("ADD"))
					pp = vv;
				else if (columns[counter] == "x_user_id" && modearr[0].equals("DELETE"))
					pp = vv;
				else
					pp = UnicodeHelper.getStringParameterValues(request, columns[counter]);
				// x_mode is the first column, so parameter 1 always carries ADD or DELETE, never a
				// request value.
				if (columns[counter].equals("x_mode"))
  				{
					pp = modearr;
				}
				// The parameter index is counter + 1 because JDBC indexes from 1.
				switch (colTypes[counter][0]) {
					case Types.INTEGER: {
						int temp = 0;
						if (pp != null) {
							try {
								// A non-numeric or missing value binds 0.
								temp = Integer.parseInt(pp[0]);
							} catch (NumberFormatException e) {
								temp = 0;
							}
							cs.setInt((counter + 1), temp);
						} else {
							cs.setInt((counter + 1), 0);
						}
						// Check if it is either an output or an inout parameter.
						switch (colTypes[counter][1]) {
							// Both OUT and INOUT register an output slot. The error code and
							// message are INOUT, so they are bound first and read after execute.
							case OUT:
								cs.registerOutParameter((counter + 1), colTypes[counter][0]);
								break;
							case INOUT:
								cs.registerOutParameter((counter + 1), colTypes[counter][0]);
								break;
						}
						pp = null;
						break;
					}
					case Types.VARCHAR: {
						if (pp != null) {
							// A multi-valued parameter contributes its first value, and a missing
							// one binds SQL NULL.
							cs.setString((counter + 1), pp[0]);
						} else {
							cs.setString((counter + 1), null);
						}
						// Check if it is either an output or an inout parameter.
						switch (colTypes[counter][1]) {
							case OUT:
								cs.registerOutParameter((counter + 1), colTypes[counter][0]);
								break;
							case INOUT:
								cs.registerOutParameter((counter + 1), colTypes[counter][0]);
								break;
						}
						pp = null;
						break;
					}
					case Types.DATE:
					{
						// Presence is checked on the column-named parameter. The value comes from
						// <prefix>0 to 4 (day, month, year, 12-hour hour, minute) and
						// <prefix>ampm.
						if (UnicodeHelper.getStringParameterValues(request, columns[counter]) != null) 
						{
							String day = null;
							String month = null;
							String year = null;
							String hours = null;
							String min = null;
							// Every DATE column other than x_start_date0 uses the x_end_date
							// parts.
							if (columns[counter].equals("x_start_date0")) 
							{
								String begin = "x_start_date";
								day = UnicodeHelper.getStringParameterValue(request, begin + (new Integer(0)).toString());
								month = UnicodeHelper.getStringParameterValue(request, begin + (new Integer(1)).toString());
								year = UnicodeHelper.getStringParameterValue(request, begin + (new Integer(2)).toString());
								int generalHour = Integer.parseInt(UnicodeHelper.getStringParameterValue(request, begin + (new Integer(3)).toString()));
								// Converts to a 24-hour clock: 7 PM gives 19, 12 AM gives 0, and
								// 12 PM stays 12. Any marker other than AM is treated as PM.
								if (UnicodeHelper.getStringParameterValue(request, begin + "ampm").equals("AM")) 
								{
									if (generalHour == 12)
										generalHour = 0;
								} else {
									if (!(generalHour < 0 || generalHour > 11))
										generalHour += 12;
								}
								hours = (new Integer(generalHour)).toString();
								min = UnicodeHelper.getStringParameterValue(request, begin + (new Integer(4)).toString());

							} 
							else 
							{
								String begin = "x_end_date";
								day = UnicodeHelper.getStringParameterValue(request, begin + (new Integer(0)).toString());
								month = UnicodeHelper.getStringParameterValue(request, begin + (new Integer(1)).toString());
								year = UnicodeHelper.getStringParameterValue(request, begin + (new Integer(2)).toString());
								int generalHour = Integer.parseInt(UnicodeHelper.getStringParameterValue(request, begin + (new Integer(3)).toString()));
								if (UnicodeHelper.getStringParameterValue(request, begin + "ampm").equals("AM")) 
								{
									if (generalHour == 12)
										generalHour = 0;
								} 
								else 
								{
									if (!(generalHour < 0 || generalHour > 11))
										generalHour += 12;
								}
								hours = (new Integer(generalHour)).toString();
								min = UnicodeHelper.getStringParameterValue(request, begin + (new Integer(4)).toString());
							}
							// The parts are joined as "day month year hours:min" and parsed by
							// AroundDate, and the result is bound as a Timestamp.
							Date stdt = AroundDate.formatDateFromString(day + " " + month + " " + year + " " + hours + ":" + min);
							cs.setTimestamp((counter + 1), new Timestamp(stdt.getTime()));
						} 
						else
						{
							cs.setTimestamp((counter + 1), null);
						}
						// Check if it is either an output or an inout parameter.
						switch (colTypes[counter][1]) {
							case OUT:
								cs.registerOutParameter((counter + 1), colTypes[counter][0]);
								break;
							case INOUT:
								cs.registerOutParameter((counter + 1), colTypes[counter][0]);
								break;
						}
						pp = null;
						break;
					}
				}
			}
		} catch (Exception e) {
			// message is set here, and InsertRelation then overwrites it with the wrapper's text,
			// which carries the same cause.
			message = "" + e;
			Logger.error("Writeuserstogroups", "", e);
			SQLHelper.closeStatement(cs);
			throw new RuntimeException("" + e, e);
		}
		return cs;
	}

	/**
	 * The procedure called once per session entry.
	 */
	private static String CREATE_RELATIONSHIP = "si_metric_sv.process_metric_grp_users";
	private Connection connection;
	/**
	 * Parameter order of the procedure. si_relationship_types must keep a row at each matching
	 * index, because one counter reads both arrays.
	 */
	private String[] si_relationships = { "x_mode",
											"x_metric_group_id", 
											"x_user_id",
											"x_start_date0",
											"x_end_date0",
											"x_created_by",
											"x_updated_by",
											"x_comments",


											"x_xml", "x_error_code", "x_error_message" };
	/**
	 * Each row is {java.sql.Types code, direction}, and x_mode is bound as VARCHAR.
	 */
	private int si_relationship_types[][] = { { Types.VARCHAR, IN },
										{ Types.INTEGER, IN },
										{ Types.INTEGER, IN },
										{ Types.DATE, IN },
										{ Types.DATE, IN },
										{ Types.INTEGER, IN },
										{ Types.INTEGER, IN },
										{ Types.VARCHAR, IN },
										{ Types.VARCHAR, IN },
										{ Types.INTEGER, INOUT },
										{ Types.VARCHAR, INOUT }

	};
	
	/**
	 * Direction codes used as the second element of each type row.
	 */
	private static final int IN = 0;
	private static final int OUT = 1;
	private static final int INOUT = 2;
	private String message = null;
	private String sessionClassName = null;

}
