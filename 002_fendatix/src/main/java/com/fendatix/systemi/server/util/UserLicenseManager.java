package com.fendatix.systemi.server.util;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.ComponentBase;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;

/**
 * Utility class that manages the number of users allowed to log in the system. 
 * This is governed by the property MAX_USERS.
 */
public class UserLicenseManager extends ComponentBase {
	
	static final String CLASS_ID = "UserLicenseManager";

	/**
	 * Start is being replaced here only so that it emits specific console messages when the 
	 * max # of users has been reached or when the database connection is insufficient. 
	 */
	public void start() {
		// The license check only logs. start() goes on either way.
		super.start();	
		if (licenseAtMax())
		{
			Logger.console(CLASS_ID, "Please verify your database connection and license information.");
			Logger.critical(CLASS_ID, "Please verify your database connection and license information", null);
		}
	}

	/**
	 * Method licenseAtMax tests if the current number of licensed users is at the maximum.
	 * This is done by comparing userCount() with maxUsers().
	 *
	 * @return boolean - true is # of users is at max. 
	 */
	boolean licenseAtMax()
	{
		int max = maxUsers();
		// Reaching the limit counts as full: MAX_USERS=10 with 10 rows gives true. An unreadable
		// limit becomes 0, which makes this always true.
		return (userCount() >= max);
	}

	/**
	 * Method used to determine the total number of allowed users. This
	 * is the value of the property MAX_USERS, or 0 if it cannot be read.
	 *
	 * @return int - the total number of licensed users.
	 */
	int maxUsers() {
		int res = 0;
		try {
			// A missing or non-numeric property is caught below and leaves the limit at 0.
			res = Integer.parseInt(Controller.getProperty("MAX_USERS"));
		} catch (Exception e) { Logger.error(CLASS_ID, "maxUsers", e); }
		return res;
	} // maxUsers


	/**
	 * Method used to count the current number of users in the database. In case of a database
	 * connection problem counter is set to Integer.MAX_VALUE and returned to make sure system
	 * won't start.
	 *
	 * @return int - the total number of users in SI_USERS table
	 */
	int userCount() {
		// Starts at Integer.MAX_VALUE, so having no connection, or a failed query, reports the
		// license as full.
		int countUsers = Integer.MAX_VALUE;
		Connection connection = null;
		try {
			connection = Controller.getConnectionPool().getConnection(CLASS_ID);
			if (connection != null) 
				countUsers = SQLHelper.executeQuery(connection,"SELECT COUNT(*) FROM SI_USERS",1,0);
			else {
				Logger.warning(CLASS_ID, "Default connection cannot be obtained.", null);

				String bad = "Failed to connect to database, please verify your database connection and license information.";
				Logger.console(CLASS_ID, bad);
			} // if
		} // try
		catch (Exception e) { 
			Logger.error(CLASS_ID, "Exception at checking system integrity.", e);
			// The finally block below still runs before this return.
			return countUsers;
		}
		finally {
			// Runs on every path, including when connection is null.
			Controller.getConnectionPool().returnConnection(connection);
		} // finally
		
		return countUsers;
	} // userCount
} // UserLicenseManager
