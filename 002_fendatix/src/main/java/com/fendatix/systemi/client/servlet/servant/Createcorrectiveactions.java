/*
 * Creates or updates a corrective action by calling a stored procedure whose parameters are filled
 * from request fields of the same names. serve borrows a connection from the controller's private
 * pool and calls InsertRelation. InsertRelation builds the call text with prepareSQLQuery, binds
 * values through prepareCallableStatement and reads back the procedure's error outputs. serve then
 * commits when the error code is zero and rolls back otherwise. Failure text and codes are kept in
 * the message and code fields, which getresult reads. sendevent runs its query on the connection
 * field that serve assigns.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.util.CallEventChannel;
import com.fendatix.systemi.interfaces.ConnectionPool;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundDate;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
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

/**
 * State for a call lives in the instance fields connection, message and code, which the methods
 * read and write in turn.
 */
public class Createcorrectiveactions extends AbstractPageServant {

	/**
	 * Serve
	 */
	public void serve(HttpServletRequest request, HttpServletResponse response, HttpServlet containerServlet)
		throws IOException, ServletException {
		PrintWriter os = null;
		ConnectionPool cp = null;
		try {
			Controller controller = ((Dispatcher) containerServlet).getController();
			cp = controller.getPrivateConnectionPool();
			// The private properties DBURL, DBUSER and DBPASSWD supply the connection details.
			Properties prop = controller.getPrivateProperties();
			connection =
				cp.getConnection("Createcorrectiveactions", prop.getProperty("DBURL"), prop.getProperty("DBUSER"), prop.getProperty("DBPASSWD"));

			// True only when binding succeeded, the call ran, and the x_error_code output was
			// zero; every other outcome rolls back the whole call.
			if (InsertRelation(request, os)) {
				// Insert successful. Commit transaction.
				connection.commit();
			}
			else {
				// Something failed. Rollback.
				connection.rollback();
			}
		}
		catch (SQLException e) {
			// SQL errors from getting the connection, committing or rolling back are reported
			// through message instead of being thrown.
			message = "sql ex: " + e;
		}
		// Reached after the try block both on success and after an SQLException, so the connection
		// goes back to the pool on either path.
		cp.returnConnection(connection);
	}
	// serve

	/**
	 * getresult
	 */
	public String getresult() {
		// Returns the last failure text, or null when no step has failed, since message is only
		// assigned on failure paths.
		return message;
	}

	/**
	 * prepareCallableSQL Statement call CREATE_RELATIONSHIP (?,?,?,?,?, .......)
	 */
	private String prepareSQLQuery(String[] si_field_names, String procName) {
		// Emits one placeholder per name so positions line up with the binding loop; for three
		// names and procedure P this yields "call P (?,?,?)", and an empty array yields "call P
		// ()".
		String strQry = "call " + procName + " (";
		for (int i = 0; i < si_field_names.length; i++) {
			strQry += "?";
			if (i < si_field_names.length - 1) {
				strQry += ",";
			}
		}
		strQry += ")";
		return strQry;
	}
	// prepareSQLQuery

    public void sendevent(HttpServletRequest reQ) {
        PreparedStatement ps = null;
        ResultSet rs = null;
	
	    String[] x_change1 = UnicodeHelper.getStringParameterValues(reQ, "change");
        try 
        {
			String[] x_action_id = UnicodeHelper.getStringParameterValues(reQ, "x_action_id");
			
			// Proceeds only when the first "change" value is "1" and an x_action_id was sent.
			if (x_change1 != null && x_change1[0].equals("1") && x_action_id != null) 
			{
			
				ps = connection.prepareStatement(
							"select alert_id from si_alert_actions_edit_v where action_id=?");
				// A non-numeric action id makes Integer.parseInt throw NumberFormatException,
				// which this method does not catch.
				ps.setInt(1,Integer.parseInt(UnicodeHelper.getStringParameterValue(reQ, "x_action_id")));
				rs = ps.executeQuery();				
				// Each alert linked to the action gets its own CHANGED notification, with the
				// alert id passed both as text and as a number.
				while (rs.next()) {
				long alertId  = rs.getLong("ALERT_ID");
				CallEventChannel tf = new CallEventChannel();
					Logger.info("Createactiondetails", "Calling Channel...with AlertID=" + alertId, null);
					// Trigger the CALLEVENTCHANNEL even for Modifying Actions.
					tf.notifyParties(CallEventChannel.CHANGED, CallEventChannel.ALERT, "" + alertId, alertId);
					Logger.info("Createactiondetails", "Finished Calling Channel...", null);
				}
			}
        }
        catch (SQLException sqe) 
        {
	    		// Unlike the other handlers, this stores the exception text without the "sql ex:"
	    		// prefix.
	    		message = ""+sqe;
        }
        finally
        {
			SQLHelper.closeStatement(ps);
			SQLHelper.closeResultSet(rs);			
        }
    }

    /**
    * InsertRelation
    */
	private boolean InsertRelation(HttpServletRequest request, PrintWriter os) {
		CallableStatement cstmt = null;
		boolean success = false;
		int resultCode = 0;
		String strQry = "";
		// Initialize the Callable Statement with all the stored procedure params
		strQry = prepareSQLQuery(si_relationships, CREATE_RELATIONSHIP);
		// A null statement means binding failed, and prepareCallableStatement has already put the
		// reason in message.
		cstmt = prepareCallableStatement(si_relationships, si_relationship_types, strQry, request, os);
		if (cstmt == null) {
			return success;
		}
		try {
			cstmt.execute();
			// findPos gives the 1-based JDBC position; x_error_code sits at array index 38, so its
			// value is read from position 39.
			resultCode = cstmt.getInt(findPos(si_relationships, "x_error_code"));
			// A nonzero code keeps the procedure's own error text as message and records the code
			// in code.
			if (resultCode == 0) {
				Logger.error("Createcorrectiveactions", "returned zero", null);
				success = true;
			}
			else {
				message = cstmt.getString(findPos(si_relationships, "x_error_message"));
				Logger.error("Createcorrectiveactions", "error", null);
				code = resultCode;
			}
		}
		catch (SQLException se) {
			message = "sql ex: " + se;
		}
		catch (Exception e) {
			message = "exception " + e;
		}
		finally {
			SQLHelper.closeStatement(cstmt);
		}
		return success;
	}
	

	
	/**
	 * Returns the match index plus one, matching JDBC numbering; "x_action_id" at index 1 gives 2,
	 * and a name not in the array gives 1.
	 */
	private int findPos(String[] names, String name) {
		int ret = 0;
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name)) {
				ret = i;
				break;
			}
		}
		return ++ret;
	}
	

	/**
	 * prepareCallableStatement
	 */
	private CallableStatement prepareCallableStatement(
		String[] si_field_names,
		int[][] si_field_types,
		String strQry,
		HttpServletRequest request,
		PrintWriter os) {
		CallableStatement cstmt = null;
		String[] reqVal = null;

		try {
			cstmt = connection.prepareCall(strQry);
			// Names and types are walked in step, so both arrays need the same length and order,
			// and parameter i is bound at position i + 1.
			for (int i = 0; i < si_field_names.length; i++) {
				UnicodeHelper.getStringParameterValue(request, si_field_names[i]);
				// Type codes other than VARCHAR, INTEGER and DATE match no case and leave that
				// position unbound.
				switch (si_field_types[i][0]) {
					case Types.VARCHAR :
						reqVal = UnicodeHelper.getStringParameterValues(request, si_field_names[i]);
						if (reqVal != null) {
							cstmt.setString(i + 1, reqVal[0]);
						}
						else {
							// An absent field binds an empty string.
							cstmt.setString(i + 1, "");
						}
						switch (si_field_types[i][1]) {
							case IN :
								break;
							case OUT :
								// OUT and INOUT both register an output of the column's own SQL
								// type; INOUT rows such as x_error_code also get an input value
								// bound above.
								cstmt.registerOutParameter(i + 1, si_field_types[i][0]);
								break;
							case INOUT :
								cstmt.registerOutParameter(i + 1, si_field_types[i][0]);
								break;
						}
						break;
					case Types.INTEGER :
						reqVal = UnicodeHelper.getStringParameterValues(request, si_field_names[i]);
						if (reqVal != null) {
							int p = 0;
							try {
								// A missing or non-numeric value binds 0, so "abc" and an absent
								// field both reach the procedure as zero.
								p = Integer.parseInt(reqVal[0]);
							}
							catch (NumberFormatException ne) {
								p = 0;
							}
							cstmt.setInt(i + 1, p);
						}
						else {
							cstmt.setInt(i + 1, 0);
						}
						switch (si_field_types[i][1]) {
							case IN :
								break;
							case OUT :
								cstmt.registerOutParameter(i + 1, si_field_types[i][0]);
								break;
							case INOUT :
								cstmt.registerOutParameter(i + 1, si_field_types[i][0]);
								break;
						}
						break;
					case Types.DATE :
						reqVal = UnicodeHelper.getStringParameterValues(request, si_field_names[i]);
						if (reqVal != null) {
							// Build the date from its month, day, year, hour and minute fields

							Date dateValue = null;
							String month = null;
							String date = null;
							String year = null;
							String hr = null;
							String min = null;
							int index = 0;
							// Index 12 is "x_start_date0"; every other DATE field, here only
							// x_end_date0, reads the x_end_date fields, and the presence check
							// above tests the month field ending in 0.
							if (si_field_names[i].equals(si_relationships[12])) {
								// x_start_date0
								String suffix = "x_start_date";
								// The fields with suffixes 0 to 4 are read as month, day, year,
								// hour and minute, and index advances after each read, so the
								// order of these reads fixes the mapping.
								month = UnicodeHelper.getStringParameterValue(request, suffix + (new Integer(index++)).toString());
								date = UnicodeHelper.getStringParameterValue(request, suffix + (new Integer(index++)).toString());
								year = UnicodeHelper.getStringParameterValue(request, suffix + (new Integer(index++)).toString());
								// A non-numeric hour throws NumberFormatException, which the
								// generic handler below turns into a failed prepare.
								int thr = Integer.parseInt(UnicodeHelper.getStringParameterValue(request, suffix + (new Integer(index++)).toString()));
								String thrampm = UnicodeHelper.getStringParameterValue(request, suffix + "ampm");
								// Converts a 12-hour clock to 24-hour: 12 AM becomes 0, PM hours 0
								// to 11 gain 12 (3 becomes 15), 12 PM stays 12, and any marker
								// other than "AM" counts as PM.
								if (thrampm.equals("AM")) {
									if (thr == 12)
										thr = 0;
								}
								else {
									if (thr >= 0 && thr <= 11)
										thr = thr + 12;
								}
								hr = new Integer(thr).toString();
								min = UnicodeHelper.getStringParameterValue(request, suffix + (new Integer(index++)).toString());
							}
							else {
								// x_end_date0
								index = 0;
								String suffix = "x_end_date";
								month = UnicodeHelper.getStringParameterValue(request, suffix + (new Integer(index++)).toString());
								date = UnicodeHelper.getStringParameterValue(request, suffix + (new Integer(index++)).toString());
								year = UnicodeHelper.getStringParameterValue(request, suffix + (new Integer(index++)).toString());
								int thr = Integer.parseInt(UnicodeHelper.getStringParameterValue(request, suffix + (new Integer(index++)).toString()));
								String thrampm = UnicodeHelper.getStringParameterValue(request, suffix + "ampm");
								if (thrampm.equals("AM")) {
									if (thr == 12)
										thr = 0;
								}
								else {
									if (thr >= 0 && thr <= 11)
										thr = thr + 12;
								}
								hr = new Integer(thr).toString();
								min = UnicodeHelper.getStringParameterValue(request, suffix + (new Integer(index++)).toString());
							}

							// The parts are joined as month, day and year separated by spaces,
							// followed by "hour:minute", and the exact parsing is left to
							// AroundDate.
							dateValue = AroundDate.formatDateFromString(month + " " + date + " " + year + " " + hr + ":" + min);
							cstmt.setTimestamp(i + 1, new Timestamp(dateValue.getTime()));
						}
						else {
							// An absent field binds an SQL NULL timestamp.
							cstmt.setTimestamp(i + 1, null);
						}
						switch (si_field_types[i][1]) {
							case IN :
								break;
							case OUT :
								cstmt.registerOutParameter(i + 1, si_field_types[i][0]);
								break;
							case INOUT :
								cstmt.registerOutParameter(i + 1, si_field_types[i][0]);
								break;
						}
						break;
				}
			}
		}
		catch (SQLException e) {
			// On any failure the partly bound statement is closed and null is returned, which
			// InsertRelation treats as failure.
			message = "" + e;
			SQLHelper.closeStatement(cstmt);
			cstmt = null;
		}
		catch (Exception e) {
			message = "" + e;
			SQLHelper.closeStatement(cstmt);
			cstmt = null;
		}
		return cstmt;
	}
	// prepareCallableStatement

	

	/**
	 * postCreation
	 */
	private void postCreation(HttpServletRequest request, HttpServletResponse response) {
		try {
			// Sends the client to the relationships management page, and any exception from the
			// redirect is ignored.
			response.sendRedirect("/servlets/systemi/Managerelationships");
		}
		catch (Exception e) {
		}
	}

	// insert relation    
	private static String CREATE_RELATIONSHIP = "Si_task_sv.process_corrective_action";
	private Connection connection;

	/**
	 * The order fixes each parameter's position in the call, so it has to follow the procedure's
	 * signature and the rows of si_relationship_types one for one.
	 */
	private String[] si_relationships = {
		"x_corrective_action_id",
		"x_action_id",
		"x_application_id",
		"x_description", 
		"x_program_type",
		"x_program_name",
		"x_parameter_flag",
		"x_user_name",
		"x_password",
		"x_host",
		"x_port",
		"x_security",
		"x_start_date0",
		"x_end_date0",
		"x_created_by",
		"x_updated_by",
		"x_xml",
		"x_comments",
		"x_parm_name1",
		"x_parm_type1",
		"x_parm_value1",
		"x_parm_mode1",
		"x_parm_name2",
		"x_parm_type2",
		"x_parm_value2",
		"x_parm_mode2",
		"x_parm_name3",
		"x_parm_type3",
		"x_parm_value3",
		"x_parm_mode3",
		"x_parm_name4",
		"x_parm_type4",
		"x_parm_value4",
		"x_parm_mode4",
		"x_parm_name5",
		"x_parm_type5",
		"x_parm_value5",
		"x_parm_mode5",
		"x_error_code",
		"x_error_message" };

	/**
	 * Each row holds a java.sql.Types code followed by a direction code, IN, OUT or INOUT.
	 */
	private int[][] si_relationship_types = {
		{ Types.INTEGER, INOUT }, // x_corrective_action_id,
		{Types.INTEGER, INOUT}, // x_action_id
		{Types.INTEGER, IN }, // x_application_id,
		{Types.VARCHAR, IN}, // x_description,
		{Types.INTEGER, IN}, // x_program_type,
		{Types.VARCHAR, IN}, // x_program_name,
		{Types.VARCHAR, IN}, // x_parameter_flag
		{Types.VARCHAR, IN}, // x_user_name 
		{Types.VARCHAR, IN}, //x_password
		{Types.VARCHAR, IN}, // x_host 
		{Types.VARCHAR, IN}, // x_port		
		{Types.INTEGER, IN},  // x_security
		{Types.DATE, IN}, // x_start_date0
		{Types.DATE, IN}, // x_end_date0
		{Types.INTEGER, IN}, // x_created_by
		{Types.INTEGER, IN}, // x_updated_by
		{Types.VARCHAR, IN}, //x_xml
		{Types.VARCHAR, IN}, // x_comments
        {Types.VARCHAR, IN}, //x_parm_name1
        {Types.INTEGER, IN}, //x_parm_type1
        {Types.VARCHAR, IN},  //x_parm_value1
        {Types.INTEGER, IN},  //x_parm_mode1
        {Types.VARCHAR, IN},  //x_parm_name2
        {Types.INTEGER, IN},  //x_parm_type2
        {Types.VARCHAR, IN},  //x_parm_value2
        {Types.INTEGER, IN},  //x_parm_mode2
        {Types.VARCHAR, IN},  //x_parm_name3
        {Types.INTEGER, IN},  //x_parm_type3
        {Types.VARCHAR, IN},  //x_parm_value3
        {Types.INTEGER, IN},  //x_parm_mode3
        {Types.VARCHAR, IN},  //x_parm_name4
        {Types.INTEGER, IN},  //x_parm_type4
        {Types.VARCHAR, IN},  //x_parm_value4
        {Types.INTEGER, IN},  //x_parm_mode4
        {Types.VARCHAR, IN},  //x_parm_name5
        {Types.INTEGER, IN},  //x_parm_type5
        {Types.VARCHAR, IN},  //x_parm_value5
        {Types.INTEGER, IN},  //x_parm_mode5				
		{Types.INTEGER, INOUT}, // x_error_code
		{Types.VARCHAR, INOUT} // x_error_message
	};

	/**
	 * Direction codes used in the second column of si_relationship_types.
	 */
	private static final int IN = 0;
	private static final int OUT = 1;
	private static final int INOUT = 2;

	private String message = null;
	/**
	 * Holds the procedure's nonzero error code after a failed call and stays 0 otherwise.
	 */
	private int code = 0;
}
