/*
 * Creates a user together with that user's responsibilities in one database transaction. serve
 * takes a connection from the controller's private pool using the DBURL, DBUSER and DBPASSWD
 * properties. It calls createUser, then commits when that returns true and rolls back otherwise,
 * so the user's row is committed only together with the responsibilities. createUser makes two
 * stored-procedure calls whose parameters ServletHelper fills from the request. The first returns
 * the new user id and an error code, and the second runs only when that code is 0. Each name array
 * gives parameter positions by name and is paired entry by entry with a {type, mode} array.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.servlet.ServletHelper;
import com.fendatix.systemi.interfaces.ConnectionPool;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Manageuser extends AbstractPageServant
{
	public void serve( HttpServletRequest req, 
                      	   HttpServletResponse res,
                      	   final HttpServlet servlet)
	                   throws IOException, 
					          ServletException
	{
		ConnectionPool connectionPool = null;
		
		try
		{
			final Controller controller = ((Dispatcher)servlet).getController();
			connectionPool = controller.getPrivateConnectionPool();
			final Properties properties = controller.getPrivateProperties();
			connection = connectionPool.getConnection("Manageuser", properties.getProperty("DBURL"), properties.getProperty("DBUSER"), properties.getProperty("DBPASSWD"));

			// createUser reports failure by returning false rather than throwing, so its result
			// alone decides between commit and rollback.
			if (createUser(req))
			{
				connection.commit();
			}
			else
			{
				connection.rollback();
				Logger.error(CLASS_ID, "Rollback!", null);
			}
		}
		catch (SQLException sq)
		{
			Logger.error(CLASS_ID, "SQL Exception", sq);
			// An SQLException from getting the connection or from commit triggers a rollback
			// attempt. A failed rollback is only logged, and the original exception is then
			// rethrown as a ServletException.
			if (connection != null) {
				try
				{
					connection.rollback();
				}
				catch (SQLException re)
				{
					Logger.error(CLASS_ID, "Rollback failed", re);
				}
			}
			throw new ServletException("SQL Exception", sq);
		}
		finally 
		{
     		// The connection goes back to the pool on every path, including after the rethrow.
     		if (connection != null) {
				connectionPool.returnConnection (connection);
			}
		}
	}
	
	/**
	 * Returns true only when both procedure calls end with errorcode 0. Any exception is logged
	 * and yields false.
	 */
	private boolean createUser(final HttpServletRequest req)
	{
		boolean status = false;
		int nErrorCode = -1;
		
		final CallableStatement statement = ServletHelper.prepareCallableStatement(connection,
																				   si_users,
																				   si_user_types,
																				   SQLHelper.prepareSQLQuery(1, si_users, CREATE_USER),
																				   req);
		CallableStatement statement1 = null;
		try
		{
			statement.execute();
			
			// Output values are read by the position that findPos gives for their name in
			// si_users. Adding or reordering a name therefore needs the matching entry in
			// si_user_types and a matching procedure signature.
			final int nUserid = statement.getInt(SQLHelper.findPos(si_users, "Userid"));
			
			nErrorCode = statement.getInt(SQLHelper.findPos(si_users, "errorcode")); 
			// A non-zero error code from the first call skips the responsibilities call, and
			// status stays false.
			if (nErrorCode == 0)
			{
				statement1 = ServletHelper.prepareCallableStatement(connection,
																	si_user_resps,
																	si_resps_types,
																	SQLHelper.prepareSQLQuery(1, si_user_resps, CREATE_USER_RESPS),
																	req);
				// The id returned by the first call is bound into the second call, which ties the
				// responsibilities to the user just created.
				statement1.setInt(SQLHelper.findPos(si_user_resps, "Userid"), nUserid);
				statement1.execute();
					
				nErrorCode = statement1.getInt(SQLHelper.findPos(si_user_resps, "errorcode"));
				if (nErrorCode == 0)
				{
					status = true;
				}
			}
		}
		catch (SQLException sq)
		{
			Logger.error(CLASS_ID, "SQL Exception", sq);
		}
		catch (Exception ex)
		{
			Logger.error(CLASS_ID, "Exception", ex);
		}
		finally 
		{
	    	// Both statements are closed whether the calls succeeded, failed or were skipped.
	    	SQLHelper.closeStatement(statement);
	    	SQLHelper.closeStatement(statement1);
		}
		return status;
	}

	/**
	 * These procedure names are turned into call text by SQLHelper.prepareSQLQuery together with
	 * the matching name array.
	 */
	private static String CREATE_USER = "Si_user_sv.process_user";
	private static String CREATE_USER_RESPS = "Si_user_sv.process_user_resp";
	
	private static String CLASS_ID = "Manageuser";
	
	private Connection connection = null;
	private ConnectionPool connectionPool = null;
  
	/**
	 * 18 names, one per procedure parameter in call order. The types array must keep the same 18
	 * entries in the same order.
	 */
	private String[] si_users = {"Enterprise_id", "Userid", "LastName", 
		                          "Middleinitial", "FirstName", "EmailAddress", 
								  "PagerNumber", "PhoneNumber","UserName", 
								  "Password", "StartDate", "EndDate", 
								  "createdby", "lastupdatedby","Comments", 
								  "xml", "errorcode", "errormsg"};
	  	
	// each entry: {SQL type, parameter mode}, mode 0 for input and 2 for output
	private int[][] si_user_types = {{java.sql.Types.INTEGER, 0 },
									 		{java.sql.Types.INTEGER, 2 },						                      
											{java.sql.Types.VARCHAR, 0 },
											{java.sql.Types.VARCHAR, 0 },
											{java.sql.Types.VARCHAR, 0 },
									 		{java.sql.Types.VARCHAR, 0},
									 		{java.sql.Types.VARCHAR, 0},
									 		{java.sql.Types.VARCHAR, 0},
									 		{java.sql.Types.VARCHAR, 0},
									 		{4001, 0},
									 		{java.sql.Types.DATE, 0},
									 		{java.sql.Types.DATE, 0},
									 		{java.sql.Types.INTEGER, 0},
									 		{java.sql.Types.INTEGER, 0},
									 		{java.sql.Types.VARCHAR, 0},
									 		{java.sql.Types.VARCHAR, 0},
									 		{java.sql.Types.INTEGER, 2},
									 		{java.sql.Types.VARCHAR, 2}};
	
	/**
	 * 10 names for the responsibilities procedure, lined up with the 10 entries of si_resps_types.
	 */
	private String[] si_user_resps = {"Userid", "client_administrator", "alert_manager", "metric_manager", 
                                    "task_manager", "dashboards", "createdby", "lastupdatedby", 
                                     "errorcode", "errormsg"};

	
	/**
	 * Same {type, mode} layout as si_user_types. Userid and the responsibility values are inputs,
	 * and errorcode and errormsg are outputs.
	 */
	private int[][] si_resps_types = {{java.sql.Types.INTEGER, 0 },
											{java.sql.Types.VARCHAR, 0 },
											{java.sql.Types.VARCHAR, 0 },
											{java.sql.Types.VARCHAR, 0 },
											{java.sql.Types.VARCHAR, 0 },
											{java.sql.Types.VARCHAR, 0},
											{java.sql.Types.INTEGER, 0},
											{java.sql.Types.INTEGER, 0},
											{java.sql.Types.INTEGER, 2},
											{java.sql.Types.VARCHAR, 2}};
	
	
}
