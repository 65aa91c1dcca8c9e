/*
 * Turns a user-entered history date into a stored report instance for a metric, then redirects to
 * the Reportsstart servlet to show that instance. producePageData parses the date through
 * Reportshistoryinput, gets a pooled connection, and asks getHistoryInstanceId to run a stored
 * procedure that maps metric and date to an instance id. On success it builds a redirect URL from
 * the request parameters. Every failure path returns a map carrying ERR_MSG for the error
 * template.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;

/**
 * This class looks up the instance id for a metric depending up on
 * the history date provided by the user
 */
public class Reportshistory extends BaseFormProcessor {

	private static final String CLASS_ID = "Reportshistory";
	/**
	 * The first two placeholders are inputs (metric id, history timestamp). The last three are
	 * outputs: instance id, procedure error code and error message.
	 */
	private static final String query = "call si_report_sv.get_historic_report_instance (?,?,?,?,?)";

	public Reportshistory() {
		// this is an error report, so always popup
		setPopup(true);
	}

	/**
	 * Gets the instance_id for the particular history date provided by the user
	 */
	public static long getHistoryInstanceId(long longDate, int metric_id, HashMap inputMap, Connection dbConn) {
		// longDate is epoch milliseconds, as produced by Date.getTime in
		// Reportshistoryinput.getLongDate.
		Timestamp histDate = new java.sql.Timestamp(longDate);
		CallableStatement stmt = null;
		// Stays -1 if the call throws, so the caller's non-positive check treats an exception as a
		// failed lookup.
		long instance_id = -1;
		String  instanceId = "";

		try {
			stmt = dbConn.prepareCall(query);
			Logger.debug(CLASS_ID, "........QUERY... "+query, null);

			stmt.setInt(1, metric_id);
			stmt.setTimestamp (2, histDate);
			stmt.registerOutParameter(3, Types.INTEGER);
			stmt.registerOutParameter(4, Types.INTEGER);
			stmt.registerOutParameter(5, Types.VARCHAR);

			Logger.debug(CLASS_ID, "... metric_id... "+metric_id, null);
			Logger.debug(CLASS_ID, "... histDate... "+histDate, null);

			stmt.execute();

			int procErrorCode = stmt.getInt(4);
			String errorMsg = stmt.getString(5);

			Logger.debug(CLASS_ID, "........PROC_ERROR_CODE... "+procErrorCode, null);
			Logger.debug(CLASS_ID, "........ERROR_MSG... "+errorMsg, null);
		
			long res = 0;
			String instance_id_str = "";

			// A nonzero procedure error code passes the procedure's message to ERR_MSG and leaves
			// res at 0. Output parameter 3 is read only when the code is 0.
			if (procErrorCode != 0) {
				inputMap.put("ERR_MSG", errorMsg);
			}
			else {
				res = stmt.getLong(3);
			}
			
			instance_id = res;
			Logger.debug(CLASS_ID, "..........instance_id (in getHistory)... "+instance_id, null);
		}
		catch (SQLException sqlex) {

			Logger.error(CLASS_ID, "SQLException... ",sqlex);
			inputMap.put("ERR_MSG", sqlex.getMessage());
		}
		catch (Exception ex) {

			Logger.error(CLASS_ID, "Exception... ", ex );
			inputMap.put("ERR_MSG", ex.getMessage());
		}
		finally {
			// Only the statement is closed here; the connection belongs to the caller.
			SQLHelper.closeStatement( stmt );
		}

		return instance_id;
	}

	/* (non-Javadoc)
	 * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#producePageData()
	 */
	HashMap producePageData() {

		Connection dbConn = null;       
		HashMap inputMap = new HashMap();

		// history date
		long longDate = Reportshistoryinput.getLongDate(req, inputMap);
		// Echoes the raw millisecond value, which is "0" when the date could not be parsed.
		inputMap.put("HISTORY_DATE1", ""+longDate);

		// getLongDate returns 0 for an invalid date and stores the reason under DATE_ERROR, which
		// is appended here in parentheses.
		if (longDate == 0) {
			inputMap.put("ERR_MSG", getResourceMsg("HISTORY_DATE_ERR") + " (" + (String) inputMap.get("DATE_ERROR") + ")" );
			return inputMap;
		}

		int metric_id = this.getIntParameterValue("METRIC_ID", 0, 0);

		// instance_id
		long instance_id =0;

		try {
        dbConn = getDefaultConnection (CLASS_ID,true);
		

		// get history instance_id
		instance_id = getHistoryInstanceId(longDate, metric_id, inputMap, dbConn);

		// check
		if( instance_id <= 0 ) {
			// A zero or negative id stops before the redirect. The map keeps whatever ERR_MSG the
			// lookup stored.
			return inputMap;
		}       
		}
		catch (SQLException sqlex) {
			Logger.error(CLASS_ID, "Connection not available.", sqlex);
			inputMap.put("ERR_MSG", sqlex.getMessage());
			return inputMap;
		}
		finally {
			// Runs on every path, including the early returns, so the connection is handed back
			// before any redirect happens.
			returnConnection(dbConn);
		}

		// report_id
		int report_id = this.getIntParameterValue("REPORT_ID", -1, 0);      

		String date_code = this.getStringParameterValue("DATE_CODE");

		// These two string parameters are URL-encoded into the redirect, while the numeric ids are
		// appended as they are.
		String parameters_for_req = this.getStringParameterValue("PARAMETERS_FOR_REQ");        

		// redirect to Reportsstart servlet doing startup action        
		String redirect = "Reportsstart?" +
		"REPORT_ID="+report_id+
		"&METRIC_ID="+metric_id+
		"&INSTANCE_ID="+instance_id+
		"&DATE_CODE="+HttpUtils.urlEncode(date_code)+
		"&PARAMETERS_FOR_REQ="+HttpUtils.urlEncode(parameters_for_req)+
		"&REP_ACTION=ACTION_SCROLL"+
		"&POPUP_FOR_BLANK_PARAMS=false";

		try {
			// Forwards to Reportsstart with a scroll action on the resolved instance. An
			// IOException here falls back to an error page.
			redirect(req, resp, redirect);
		}
		catch (IOException ioex) {
			Logger.error(CLASS_ID, "Exception occured while forwarding the request.", ioex);
			inputMap.put("ERR_MSG", "Could not forward the request.");
			return inputMap;
		}

		// After a successful redirect no page map is returned.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#validateFormData()
	 */
	HashMap validateFormData() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#getTemplateName()
	 */
	String getTemplateName() {
		// The error template is what renders every ERR_MSG set above.
		return "myreports_error_template.htmp";
	}

	/* (non-Javadoc)
	 * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#getSubmitPage()
	 */
	String getSubmitPage() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#getCancelPage()
	 */
	String getCancelPage() {
		return null;
	}	

}
