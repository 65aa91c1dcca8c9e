/*
 * Creates or updates an alert by calling a stored procedure with values taken from a map of named
 * fields, then commits and announces the change through CallEventChannel. serve borrows a
 * connection from the form processor and hands it to createAlert. createAlert builds the call text
 * with prepareSQLQuery and binds each value with prepareCallableStatement, driven by the parallel
 * arrays si_alerts and si_alert_types. It then reads the output parameters by name through
 * findPos. Failures are reported through the shared message field, which getMessage exposes.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.util.CallEventChannel;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Createalerts extends AbstractPageServant {

	public void serve(
		HttpServletRequest request,
		HttpServletResponse response,
		HttpServlet servlet) {
	}

	/**
	 * Stores bfp first so getResourceMsg can reach its resources. createAlert commits on success,
	 * and this method rolls back when it returns false. Any exception sets the generic message and
	 * is rethrown carrying only the original text. An obtained connection is always returned.
	 */
	public void serve(HashMap map, BaseFormProcessor bfp)
		throws ServletException {
		this.bfp = bfp;

		try {
			connection = bfp.getDefaultConnection(CLASS_ID, false);

			if (createAlert(map)) {
				postCreation();
			} else {
				connection.rollback();
			}
		} catch (Exception e) {
			message = getResourceMsg("ERROR");
			throw new ServletException(e.getMessage());

		} finally {
			if (this.connection != null) {
				bfp.returnConnection(this.connection);
			}
		}
	}

	public String getMessage() {
		return this.message;
	}

	/**
* Builds the call statement for a procedure, with one placeholder per parameter.
* @param procedure_params
* @param procedure_name
* @return String
*/
	private String prepareSQLQuery(
		String[] procedure_params,
		String procedure_name) {
		int i = 0;
		String queryString = "";

		// For three names and procedure P this yields "call P (?,?,?)", with no comma after the
		// last placeholder; si_alerts gives fifteen placeholders.
		queryString = "call " + procedure_name + " (";

		for (i = 0; i < procedure_params.length; i++) {
			queryString = queryString + "?";

			if (i < procedure_params.length - 1) {
				queryString = queryString + ",";
			}
		}

		queryString = queryString + ")";

		return queryString;
	}

	/**
	 * Returns true only when the procedure reports errorcode 0, after committing. A nonzero code
	 * returns false with message taken from the errormsg output. Any exception also returns false,
	 * with the generic message.
	 */
	private boolean createAlert(HashMap map) {
		boolean error = false;
		int errorcode = 0;
		int AlertId = -1;
		int Id = 0;
		CallableStatement proc = null;

		CallEventChannel callingChannel = new CallEventChannel();

		proc =
			prepareCallableStatement(
				si_alerts,
				si_alert_types,
				prepareSQLQuery(si_alerts, this.CREATE_ALERT),
				map);

		try {
			// The incoming AlertId decides create versus update, with 0 meaning a new alert. A
			// missing or non-numeric entry throws here and ends in the generic catch.
			Id = Integer.parseInt(map.get("AlertId").toString());
			proc.execute();

			errorcode =
				proc.getInt(findPos(this.si_alerts, "errorcode"));
			AlertId =
				proc.getInt(findPos(this.si_alerts, "AlertId"));

			if (errorcode == 0) {
				error = true;
				// The commit happens before notification, so parties are told only about stored
				// changes.
				connection.commit();

				if (Id == 0) {

					Logger.info(CLASS_ID, "Calling Channel...", null);

					// The id sent comes from the AlertId INOUT output, passed both as text and as
					// a number.
					callingChannel.notifyParties(
						CallEventChannel.CREATED,
						CallEventChannel.ALERT,
						"" + AlertId,
						AlertId);

					Logger.info(CLASS_ID, "Finished Calling Channel...", null);

				} else {
					callingChannel.notifyParties(
						CallEventChannel.CHANGED,
						CallEventChannel.ALERT,
						"" + AlertId,
						AlertId);

					Logger.info("Editalerts", "Finished Calling Channel...", null);
				}

			} else {
				message =
					proc.getString(
						findPos(this.si_alerts, "errormsg"));
				error = false;
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQLException...", e);
			error = false;
			message = this.getResourceMsg("ERROR");
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception...", e);
			error = false;
			message = this.getResourceMsg("ERROR");
		} finally {
			try {
				if (proc != null)
					proc.close();
			} catch (SQLException e) {
				message = this.getResourceMsg("ERROR");
			}
		}
		return error;
	}

	public String getResourceMsg(String key) {
		boolean found = false;

		String msg = this.bfp.getResource().getString(key);

		if (msg != null && msg.length() > 0) {
			found = true;
		}

		if (!found) {
			Logger.debug(
				CLASS_ID,
				"Failed to get item("
					+ key
					+ ")"
					+ "from Resource file("
					+ CLASS_ID
					+ ")",
				null);
		}

		return msg;
	}

	/**
	 * Maps a name to its 1-based JDBC position: "errorcode" sits at index 13 of si_alerts, so 14
	 * is returned.
	 */
	private int findPos(String[] array, String param) {
		int i = 0;
		int pos = 0;

		for (i = 0; i < array.length; i++) {
			if (array[i].equals(param)) {
				pos = i;
				break;
			}
		}

		return pos + 1;
	}

	/**
	 * Binds Params[i] at position i+1 from map, typed by ParamsType[i][0], and registers INOUT and
	 * OUT entries as outputs of the same type. Errors are logged and set message. The statement is
	 * returned as far as it got, or null if prepareCall failed.
	 */
	private CallableStatement prepareCallableStatement(
		String[] Params,
		int[][] ParamsType,
		String queryString,
		HashMap map) {
		int i = 0;
		CallableStatement proc = null;
		String strvalue = null;
		Object param = null;

		try {
			proc = connection.prepareCall(queryString);
			for (i = 0; i < Params.length; i++) {
				param = map.get(Params[i]);

				if (param != null) {
					strvalue = param.toString();
				}

				switch (ParamsType[i][0]) {
					case java.sql.Types.VARCHAR :
						// An absent VARCHAR value is sent as an empty string.
						if (strvalue != null) {
							proc.setString(i + 1, strvalue);
						} else {
							proc.setString(i + 1, "");
						}

						switch (ParamsType[i][1]) {
							case IN :
								break;
							case INOUT :
								proc.registerOutParameter(i + 1, ParamsType[i][0]);
								break;
							case OUT :
								proc.registerOutParameter(i + 1, ParamsType[i][0]);
								break;
						}

						strvalue = null;
						break;

					case java.sql.Types.INTEGER :
						// Absent or non-numeric text is sent as 0; for example "12a" becomes 0.
						if (strvalue != null) {
							int Id = 0;

							try {
								Id = Integer.parseInt(strvalue);
							} catch (NumberFormatException e) {
								Id = 0;
							}

							proc.setInt(i + 1, Id);
						} else {
							proc.setInt(i + 1, 0);
						}

						switch (ParamsType[i][1]) {
							case IN :
								break;
							case INOUT :
								proc.registerOutParameter(i + 1, ParamsType[i][0]);
								break;
							case OUT :
								proc.registerOutParameter(i + 1, ParamsType[i][0]);
								break;
						}
						strvalue = null;
						break;

					case java.sql.Types.DATE :
						// The value must be a java.util.Date and is sent as a timestamp that keeps
						// its time of day; an absent value is sent as SQL null.
						if (param != null) {
							Date temp = (Date) param;

							proc.setTimestamp(
								i + 1,
								new java.sql.Timestamp(temp.getTime()));
						} else {
							proc.setTimestamp(i + 1, null);
						}

						switch (ParamsType[i][1]) {
							case IN :
								break;
							case INOUT :
								proc.registerOutParameter(i + 1, ParamsType[i][0]);
								break;
							case OUT :
								proc.registerOutParameter(i + 1, ParamsType[i][0]);
								break;
						}
						strvalue = null;

						break;
				}
			}
		} catch (SQLException e) {
			message = this.getResourceMsg("ERROR");
			Logger.error(CLASS_ID, "SQLException ", e);
		} catch (Exception e) {
			message = this.getResourceMsg("ERROR");
			Logger.error(CLASS_ID, "Exception ", e);
		}
		return proc;
	}
	private void postCreation() {
	}

	private static String CREATE_ALERT = "Si_alert_sv.process_alert";
	private Connection connection;
	/**
	 * Entry i is bound at position i+1 and paired with row i of si_alert_types, so both arrays
	 * must keep the same length and order.
	 */
	private String[] si_alerts =
		{
			"AlertId",
			"EnterpriseName",
			"AlertName",
			"AlertDescription",
			"AlertingCondition",
			"StartDate",
			"EndDate",
			"createdby",
			"lastupdatedby",
			"xml",
			"Comments",
			"PreviousRunStatus",
			"x_execution_mode",
			"errorcode",
			"errormsg" };

	/**
	 * Each row holds the java.sql.Types code and the direction for the matching si_alerts name.
	 */
	private int[][] si_alert_types =
		{
			{ java.sql.Types.INTEGER, INOUT },
			{ java.sql.Types.VARCHAR, IN },
			{ java.sql.Types.VARCHAR, IN },
			{ java.sql.Types.VARCHAR, IN },
			{ java.sql.Types.VARCHAR, IN },
			{ java.sql.Types.DATE, IN },
			{ java.sql.Types.DATE, IN },
			{ java.sql.Types.INTEGER, IN },
			{ java.sql.Types.INTEGER, IN },
			{ java.sql.Types.VARCHAR, IN },
			{ java.sql.Types.VARCHAR, IN },
			{ java.sql.Types.INTEGER, IN },
			{ java.sql.Types.INTEGER, IN },
			{ java.sql.Types.INTEGER, INOUT },
			{ java.sql.Types.VARCHAR, INOUT }};
	private static final int IN = 0;
	private static final int OUT = 1;
	private static final int INOUT = 2;
	protected BaseFormProcessor bfp = null;
	private String message = null;
	protected static final String CLASS_ID = "Createalerts";
}
