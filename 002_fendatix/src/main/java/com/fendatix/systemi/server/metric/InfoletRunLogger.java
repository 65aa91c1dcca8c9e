/*
 * Writes run-log records for infolet runs. addLog inserts the run row and its logged parameters,
 * updateLog records the run date and instance record number, and updateLogError stores an error
 * level and message. Each method takes its own pooled auto-committed connection and closes it in
 * finally. SQL failures are only logged, never thrown to the caller.
 */
package com.fendatix.systemi.server.metric;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.Metricparameters;
import com.fendatix.systemi.server.common.Metricparameterstore;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Date;

/**
 * Helper for infolet run log records.
 */

public class InfoletRunLogger {

	/**
	 * Source tag passed to every Logger call in this class.
	 */
	private static final String CLASS_ID="InfoletRunLogger";

	public static class LogException extends Exception {
	}

	// Adds new log record together with its non-result parameters.
	public static void addLog (long metricId, long runId, 
		Metricparameterstore params)
	{
		Connection conn = null;
        PreparedStatement ps = null;

		try {
    	    conn = getConnection();
			// Named query run through SQLHelper with three values; runId fills both the second and
			// the third.
			long nrec=SQLHelper.executeUpdate(conn,
				"insert_runLog_3p",
				new Object[] {
					new Long(metricId),
					new Long(runId),
					new Long(runId) } );

			// Parameter rows are written only when exactly one log row was inserted and the store
			// holds at least one parameter.
			if (nrec == 1 && params != null && params.size() > 0) {
            	ps=conn.prepareStatement(SQLHelper.getQuery("insert_runLog_param_ps"));
            	// runId stays bound at index 1 for the whole loop; only indexes 2 to 4 change per
            	// parameter, and each parameter is executed separately.
            	ps.setLong(1, runId);

            	// populate prepared statement's parameters and execute it for each parameter
            	for (int i=0; i<params.size(); i++) {
            		Metricparameters tp = (Metricparameters)params.get(i);
					// direction 2 marks result parameters, which are not logged
					if (tp.getDirection() != Metricparameters.OUT) {
                    	ps.setString(2, tp.getParameterName());
                    	ps.setInt(3, tp.getSequenceNumber());
                    	ps.setString(4, tp.getParameterValue());
                    	ps.executeUpdate();
					}
            	}
        	}
		}
		catch (SQLException e) {
            // Only SQLException is caught; any other exception escapes after finally has closed
            // the statement and connection.
            Logger.error(CLASS_ID, "Problem in creation log record.", e);
		}
		finally {
        	SQLHelper.closeStatement(ps);
    	    returnConnection(conn);
    	}
	}

	public static void updateLog(long runId, Date runDate,
		Date completed, long instRecNum) {
		Connection conn = null;
		try {
    	    conn = getConnection();
			// Values are bound in the order runDate, instRecNum, runId.
			long nrec=SQLHelper.executeUpdate(conn,
				"update_runLog_3p",
				new Object[] {
					runDate,
					new Long(instRecNum),
					new Long(runId) } );
			// Any count other than one, including zero when runId has no row, is logged rather
			// than thrown.
			if (nrec != 1) {
				Logger.error(CLASS_ID, "No records updated for "+runId, null);
			}
		}
		catch (SQLException e) {
            Logger.error(CLASS_ID, 
				"Problem in updating log record. "+runId, e);
		}
		finally {
    	    returnConnection(conn);
    	}
	}

	public static void updateLogError(long runId, int errorLvl, String errorMsg) {
			Connection conn = null;
        	Statement stat = null;
        	try {
            	conn = getConnection();
            	stat = conn.createStatement();
            	// The query text is filled by MessageFormat rather than bound parameters, so the
            	// message is passed through SQLHelper.stringQuote before it is substituted.
            	stat.executeUpdate(MessageFormat
					.format(SQLHelper.getQuery("update_runLog_error_3p"), 
					new Object[] { 
						new Integer(errorLvl), 
						SQLHelper.stringQuote(errorMsg),
						new Long(runId) } ) );
        	}
        	catch (SQLException se) {
            	Logger.error(CLASS_ID, 
					new StringBuffer().append("Exception at updating error ")
					.append("in log record. ").append(runId).toString(), se);
        	}
        	finally {
            	SQLHelper.closeStatement(stat);
            	returnConnection(conn);
        	}
    	}

	/**
	 * Works in a pair with returnConnection, which closes the pooled connection, tolerates null
	 * and swallows close errors.
	 */
	protected static Connection getConnection() throws SQLException {
    	return Controller.getConnectionPool()
			.getAutoCommittedConnection(CLASS_ID);
	}
    protected static void returnConnection(Connection connection) {
        if(connection!=null)
            try {
                connection.close();
            } catch(SQLException ignored) {
        }
    }
}
