/*
 * Passes one application-type record from request parameters to the stored procedure
 * si_app_sv.process_application_type, committing when it reports error code 0 and rolling back
 * otherwise. serve places a pooled connection in the connection field. InsertRelation then formats
 * the call with prepareSQLQuery, binds and registers parameters in prepareCallableStatement,
 * executes it and reads the error outputs. The connection field must be filled before
 * InsertRelation runs and is cleared once the connection goes back to the pool. The message field
 * carries error text to getresult.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.interfaces.ConnectionPool;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundDate;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Createapptype extends AbstractPageServant {
	/**
	 * @see com.fendatix.systemi.client.servlet.servant.AbstractPageServant#serve(HttpServletRequest, HttpServletResponse, HttpServlet)
	 */
	public void serve(HttpServletRequest request, HttpServletResponse response, HttpServlet servlet)
		throws IOException, ServletException {
		PrintWriter responseStream = response.getWriter();
		ConnectionPool pool = null;
		// Set only after commit or rollback completes, so the finally block rolls back just when
		// an exception, checked or unchecked, interrupted that step.
		boolean done = false;
		try {
			Controller controller = ((Dispatcher) servlet).getController();
			// Get a SystemI Connection from the pool
			pool = controller.getPrivateConnectionPool();
			Properties props = controller.getPrivateProperties();
			// Stored in the field because prepareCallableStatement prepares its call on this
			// connection; URL, user and password come from the private properties.
			connection = pool.getConnection("Createapptype",
				props.getProperty("DBURL"),
				props.getProperty("DBUSER"),
				props.getProperty("DBPASSWD"));

			//call the insert function

			if (InsertRelation(request, responseStream) == true) {
				connection.commit();
				done = true;
			} else {
				// Reached for a nonzero procedure code or any exception swallowed by
				// InsertRelation.
				connection.rollback();
				done = true;
			}
			
		} catch (SQLException ex) {
			// The SQLException's text is stored for getresult; nothing is written to the response
			// here.
			message = "" + ex;
		} finally {
			// A connection that was obtained is always returned; rollback errors are ignored so
			// the return is not skipped.
			if (pool != null && connection != null) {
				if (!done) {
					try {
						connection.rollback();
					} catch (SQLException e) {
					}
				}
				pool.returnConnection(connection);
				// Clearing the field after return keeps a later failed request from returning the
				// same connection again.
				connection = null;
			}
		}
		
	}

	/*
	 * Function to prepare the SQL query string.
	 */
	private String prepareSQLQuery(String[] orig_params, String sql) {
		// Produces "call <procedure> (" with one "?" per name, comma-separated, and a closing ")":
		// two names give "call p (?,?)", ten give ten placeholders.
		String mySql = new StringBuffer().append("call ").append(sql).append(" (").toString();
		for (int i = 0; i < orig_params.length; ++i) {
			mySql = new StringBuffer().append(mySql).append("?").toString();
			if (i < (orig_params.length - 1))
				mySql = new StringBuffer().append(mySql).append(",").toString();
		}
		mySql = new StringBuffer().append(mySql).append(")").toString();
		return mySql;
	}

	
	/**
	 * Returns null unless an error text has been recorded.
	 */
	String getresult(){
		return message;
	}

	/**
	 * This method inserts a value in a db-table
	 */
	private boolean InsertRelation(HttpServletRequest request, PrintWriter out) {
		
		CallableStatement pstmt = null;
		boolean status = false;
		int n = -1;
		try {
			// prepareCallableStatement reports failures as IllegalStateException, caught by the
			// generic handler below, which sets message.
			pstmt =
				prepareCallableStatement(si_relationships, si_relationship_types, prepareSQLQuery(si_relationships, CREATE_RELATIONSHIP), request,  out);
			pstmt.execute();
			// x_error_code sits at index 8, so findPos returns 9; 0 there means the procedure
			// succeeded.
			n =
				pstmt.getInt(
					findPos(si_relationships, "x_error_code"));
			if (n == 0) { //success
				status = true;
			} else {
				status = false;
				 // The procedure's message is read from position 10; the finally block closes the
				 // statement despite the early return.
				 message = pstmt.getString(
					findPos(si_relationships, "x_error_message"));
				return false;
			}
		} catch (SQLException ex) {
			
			// An SQLException from execute or reading outputs returns false without setting
			// message.
			return false;
		} catch (Exception ex) {
			status = false;
			message = ex.getMessage();
		} finally {
			SQLHelper.closeStatement(pstmt);
		}
		return status;
	}

	/*
	 * utility function to find the position of strings
	 */
	private int findPos(String[] array, String s) {
		// Gives the 1-based position of the first equal entry; a name not in the array yields 1,
		// since pos stays 0.
		int pos = 0;
		for (int i = 0; i < array.length; i++) {
			if (array[i].equals(s)) {
				pos = i;
				break;
			}
		}
		// since parameterIndex in prepareCall begins with 1
		return (pos + 1);
	}
	
	/*
	 * Prepares the CallableStatement with the
	 * suitable IN/OUT/IN_OUT parameters from the request
	 * objects
	 */
	private CallableStatement prepareCallableStatement(
		String[] names,
		int[][] types,
		String sql,
		HttpServletRequest request,
		PrintWriter out) {
		
		CallableStatement cstmt = null;
		String[] strvals = null;
		int intval;
		try {
			// Parameter i+1 is bound from names[i], the same order prepareSQLQuery used for
			// placeholders.
			cstmt = connection.prepareCall(sql);
			for (int i = 0; i < names.length; ++i) {
				intval = 0;
				String myvalue =
					UnicodeHelper.getStringParameterValue(request, names[i]);
				switch (types[i][0]) {
					case Types.VARCHAR :
						{
							strvals =
								UnicodeHelper.getStringParameterValues(
									request,
									names[i]);
							// Uses the first value; a missing parameter is bound as an empty
							// string.
							if (strvals != null)
								cstmt.setString(i + 1, strvals[0]);
							else
								cstmt.setString(i + 1, "");
							break;
						}
					case Types.INTEGER :
						{
							strvals =
								UnicodeHelper.getStringParameterValues(
									request,
									names[i]);
							// Missing or unparsable input binds 0, so "7" binds 7 and "x7" binds
							// 0.
							if (strvals != null) {
								intval = 0;
								try {
									intval = Integer.parseInt(strvals[0]);
								} catch (NumberFormatException nfe) {
									intval = 0;
								}
							} else {
								intval = 0;
							}
							cstmt.setInt(i + 1, intval);
							break;
						}
					case Types.DATE :
						{
							
							strvals =
								UnicodeHelper.getStringParameterValues(
									request,
									names[i]);
							// An empty first value sets a null timestamp instead of parsing the
							// date fields.
							if (!strvals[0].equals("")) {
								String mm = null;
								String yyyy = null;
								String dd = null;
								String mmmm = null;
								String sm = null;
								String hrs = null;
								String min = null;

								int t = 0;
								// The five components come from prefix plus 0 to 4 (month, day,
								// year, hour, minute) and the period from prefix plus "ampm".
								if (names[i].equals("x_start_date0")) {
									String tn = "x_start_date";
									mm =
										UnicodeHelper.getStringParameterValue(
											request,
											tn + new Integer(0).toString());
									dd =
										UnicodeHelper.getStringParameterValue(
											request,
											tn + new Integer(1).toString());
									yyyy =
										UnicodeHelper.getStringParameterValue(
											request,
											tn + new Integer(2).toString());

									hrs =
										UnicodeHelper.getStringParameterValue(
											request,
											tn + new Integer(3).toString());
									int local = Integer.parseInt(hrs);
									if (UnicodeHelper
										.getStringParameterValue(
											request,
											tn + "ampm")
										.equals("AM")) {
										// AM maps 12 to 0; any other period adds 12 to hours 0 to
										// 11, giving 11 to 23, while 12 stays 12.
										if (local == 12)
											local = 0;
									} else {
										if (local > -1 && local < 12)
											local = local + 12;
									}
									hrs = new Integer(local).toString();
									min =
										UnicodeHelper.getStringParameterValue(
											request,
											tn + new Integer(4).toString());
								} else {
									String tn = "x_end_date";
									mm =
										UnicodeHelper.getStringParameterValue(
											request,
											tn + new Integer(0).toString());
									dd =
										UnicodeHelper.getStringParameterValue(
											request,
											tn + new Integer(1).toString());
									yyyy =
										UnicodeHelper.getStringParameterValue(
											request,
											tn + new Integer(2).toString());

									hrs =
										UnicodeHelper.getStringParameterValue(
											request,
											tn + new Integer(3).toString());
									int local = Integer.parseInt(hrs);
									if (UnicodeHelper
										.getStringParameterValue(
											request,
											tn + "ampm")
										.equals("AM")) {
										if (local == 12)
											local = 0;
									} else {
										if (local > -1 && local < 12)
											local = local + 12;
									}
									hrs = new Integer(local).toString();
									min =
										UnicodeHelper.getStringParameterValue(
											request,
											tn + new Integer(4).toString());
								}

								// Passed to AroundDate as "month day year hour:minute"; the
								// resulting milliseconds build the Timestamp.
								Date dt =
									AroundDate.formatDateFromString(
										mm
											+ " "
											+ dd
											+ " "
											+ yyyy
											+ " "
											+ hrs
											+ ":"
											+ min);
								cstmt.setTimestamp(
									i + 1,
									new Timestamp(dt.getTime()));
							}
							else
								cstmt.setTimestamp(i + 1, null);

							break;
						}
					default :
						// unknown types are neither bound nor registered
						continue;
					}
				// OUT and INOUT parameters are registered with their bound SQL type; INOUT ones
				// keep the input bound above.
				switch (types[i][1]) {
					case IN :
						{
							break;
						}
					case OUT :
						{
							cstmt.registerOutParameter(i + 1, types[i][0]);
							break;
						}
					case INOUT :
						{
							cstmt.registerOutParameter(i + 1, types[i][0]);
							break;
						}
				}
			}
		} catch (SQLException ex) {
			// Closing first means a failed preparation leaves no open statement behind.
			SQLHelper.closeStatement(cstmt);
			throw new IllegalStateException(ex);
		} catch (Exception ex) {
			SQLHelper.closeStatement(cstmt);
			throw new IllegalStateException(ex);
		}
		return cstmt;
	}

	private void postCreation(HttpServletRequest request, HttpServletResponse response) {
		String str =
			"/servlets/systemi/Managemetriccgroups"
				+ "?ent_id="
				+ UnicodeHelper.getStringParameterValue(
					request,
					"x_enterprise_id");
		try {
			response.sendRedirect(str);
		} catch (Exception ioe) {
		}
	}


	/**
	 * Procedure name inserted after "call" by prepareSQLQuery.
	 */
	private static String CREATE_RELATIONSHIP = "si_app_sv.process_application_type";
	private java.sql.Connection connection;
	/**
	 * Position in this array plus one is the procedure parameter index, and it must stay aligned
	 * with si_relationship_types.
	 */
	private String[] si_relationships =
	 {
		"x_vendor_application_id",

		"x_application_name",

		"x_description",
		"x_version",

		"x_created_by",

		"x_updated_by",

		"x_xml",

		"x_comments",

		"x_error_code",

		"x_error_message"};

	/**
	 * Rows are {SQL type, direction}; x_vendor_application_id, x_error_code and x_error_message
	 * are INOUT and also return values.
	 */
	private int[][] si_relationship_types =
		{ { Types.INTEGER, INOUT },
		{ Types.VARCHAR, IN },
		{ Types.VARCHAR, IN },
		{ Types.VARCHAR, IN },
		{ Types.INTEGER, IN },
		{ Types.INTEGER, IN },
		{ Types.VARCHAR, IN },
		{ Types.VARCHAR, IN },
		{ Types.INTEGER, INOUT },
		{ Types.VARCHAR, INOUT }};

	/**
	 * Direction codes matched against the second column of si_relationship_types.
	 */
	private static final int IN = 0;
	private static final int OUT = 1;
	private static final int INOUT = 2;
	/**
	 * Set by serve or InsertRelation on failure and read through getresult.
	 */
	String message = null;
	Date lastDate;
	ResultSet resultSet;
}
