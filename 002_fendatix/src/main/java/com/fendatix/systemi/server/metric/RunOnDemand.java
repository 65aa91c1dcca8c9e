/*
 * Runs one infolet synchronously from the constructor through InfoletRunner. It uses a
 * caller-supplied connection or one taken from the controller's pool. The outcome is left in
 * result: null after a successful run, otherwise a message about the exception or the missing
 * connection. Callers read it afterwards through getMessage.
 */
package com.fendatix.systemi.server.metric;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.access.InfoletRunner;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.Metricparameterstore;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A class of manual initiation of the infolet
 */
 
public class RunOnDemand {
	
	public static final String CLASS_ID = "RunOnDemand";
	
	public RunOnDemand(long infoletId, long initLevel, int currentLevel, 
		Metricparameterstore parameters) {
		// Passes a null connection, so the run takes a pool connection and closes it afterwards.
		this(infoletId, initLevel, currentLevel, parameters, null);
	}
	public RunOnDemand(long infoletId, long initLevel, int currentLevel, 
		Metricparameterstore parameters, Connection conn) {
		// Changes the caller's parameter store: the two -1 values and the levels are set before
		// toArrayValues copies the values out.
		parameters.setPredefinedParameters(
			-1L, -1L, initLevel, currentLevel);
		int status = 0;
		boolean returnConn = false;
        boolean connectionOK = true;
		
		// Only a connection obtained here is closed afterwards; a supplied connection stays open
		// for its owner.
		if (conn == null) {
			returnConn = true;
			conn = getConnection();
		}
        if (conn != null) {	
			try {
				InfoletRunner.run(conn, 
					infoletId,
					initLevel,
					-1L,
					currentLevel,
					parameters.toArrayValues(),
					null,
					false,
					Controller.getThis(),
					null,
                    false,
                    null,                    
                    false,
                    connectionOK);
			} catch (Exception se) {
				// Any exception from the run is logged and turned into the result message; the
				// constructor does not rethrow it.
				result = new StringBuffer()
					.append("Exception happened at run infolet ").append(infoletId)
					.append(" instance ").append(initLevel)
					.append(" ").append(se).toString();
				Logger.error(CLASS_ID, result, se);	
			} finally {
				if (returnConn) {
					try {
						conn.close();
					} catch (SQLException ce) {
						Logger.error(CLASS_ID, "Exception at closing connection", ce);
					}
				}
			}
        }
		else {
			// Reached when getConnection returned null, which happens when the pool threw
			// SQLException; that error was already logged there.
			result = new StringBuffer()
				.append("Infolet ").append(infoletId)
				.append(" instance ").append(initLevel)
				.append(" wasn't run due connection problem.").toString();
		}
	}

	/**
	 * Credentials come from controller properties, and the logged message masks the password.
	 */
	protected Connection getConnection() {
		String dbURL = Controller.getProperty("DBURL");
    	String dbUser = Controller.getProperty("DBUSER");
    	String dbPassword = Controller.getProperty("DBPASSWD");
    	Connection conn = null;
    	try {
        	conn = Controller.getConnectionPool()
				.getConnection(CLASS_ID, dbURL, dbUser, dbPassword);
    	} catch (SQLException e) {
        	Logger.error(CLASS_ID, 
				new StringBuffer().append("Exception at getting connection for ")
				.append(dbURL).append(';').append(dbUser).append(';').append( 
				"********").toString(), e);
    	}
		return conn;
	}
	public String getMessage() { return result; }
	/**
	 * Field initialisers run before the constructor body, so this null does not overwrite a
	 * message set during construction.
	 */
	protected String result = null;
}
