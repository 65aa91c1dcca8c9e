/*
 * Static helpers for EJB code: getConnection borrows a JDBC connection from a container data
 * source by name, cleanup closes it together with its statement, and getCommunicationChannel
 * resolves an agent channel by name through Utils.
 */
package com.fendatix.systemi.server.ejb;

import com.fendatix.systemi.interfaces.channel.CommunicationChannel;
import com.fendatix.systemi.server.channel.Utils;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.ejb.EJBException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class ConnectionHelper{
	/**
	 * Looks up java:comp/env/jdbc/ plus poolName; naming and SQL failures become EJBException, and
	 * the naming context is closed in the finally block before the method returns.
	 */
	public static Connection getConnection( String poolName )
	{
		Connection connection = null;
		InitialContext ic=null;
		try
		{
			ic = new InitialContext();

			String lookup = "java:comp/env/jdbc/" + poolName;
			DataSource ds = (DataSource)ic.lookup(lookup);
			connection = ds.getConnection();

			return connection;
		}
		catch (NamingException e)
		{
			throw new EJBException(e);
		}
		catch (SQLException e)
		{
			throw new EJBException(e);
		}
		finally
		{
			try{
				if(ic !=null) ic.close();
			}catch(Exception e){
				throw new EJBException(e);
			}
		}
	}

	/**
	 * Closes the statement before the connection, and skips any null argument.
	 */
	public static void cleanup (Statement statement, Connection connection)
	{
		try
		{
			if (statement != null) statement.close();
			if (connection != null) connection.close(); 
		}
		catch (SQLException e)
		{
			throw new EJBException(e);
		}
	}

	public static CommunicationChannel getCommunicationChannel(String appAgentName) {
		return Utils.resolveChannel(appAgentName, null, null, true, true);
	}
}
