/*
 * Implements ConnectionPool by handing each request to a container data source found through JNDI
 * rather than holding connections itself, so the sizing and tracking methods are no-ops or return
 * fixed answers. Every connection request ends in getConnectionImpl, which joins the lookup prefix
 * to a pool name, applies credentials and a login timeout, and sets autocommit. The constructor's
 * properties supply the prefix, the DBURL pool name used by the short overloads, and the
 * DATAACCESS driver list. getDataAccessDriver picks a DataAccess class by asking each listed class
 * whether it supports a URL, and caches the result per URL and user.
 */
package com.fendatix.systemi.server.ejb;

import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.ConnectionPool;
import com.fendatix.systemi.interfaces.DataAccess;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class ConnectionPoolImpl implements ConnectionPool
{
	/**
	 * Writes the static lookupPrefix and ignoreCredentials, so the most recently constructed
	 * instance sets them for every instance and for the static getConnectionImpl.
	 */
	public ConnectionPoolImpl(Properties properties) {
		this.properties = properties;
		lookupPrefix = this.properties.getProperty("DATA_SOURCE_LOOKUP_PREFIX");
		
		/* 
		 * The data source lookup prefix can be configured with the
		 * DATA_SOURCE_LOOKUP_PREFIX property. If it is not set,
		 * the default "java:comp/env/jdbc/" prefix is used.
		 */
		if( null == lookupPrefix)
			lookupPrefix = "java:comp/env/jdbc/";
		else
			lookupPrefix = lookupPrefix.trim();
		
		// Only the exact value "yes" turns credential passing off; "YES" or " yes" leave it on.
		ignoreCredentials = "yes".equals(this.properties.getProperty ("ignore_credentials"));
		daDrivers = new HashMap();
	}

	/**
	* This method returns a connection having autocommit equal to true.
	* Pool doesn't guarantees that it is a pool connection.
	*/
	public Connection getAutoCommittedConnection( String uid ) throws SQLException {
		// The uid is not used; the DBURL property serves as the data source name under the lookup
		// prefix, with no credentials and no login timeout.
		return getConnectionImpl(properties.getProperty( "DBURL"), null, null, true, 0);
	}

	/**
	* This method returns a connection having autocommit equal to true.
	* Pool doesn't guarantees that it is a pool connection.
	*/
	public Connection getAutoCommittedConnection( String uid, long timeLive ) throws SQLException
	{
		return getConnectionImpl(properties.getProperty( "DBURL"), null, null, true, (int)timeLive);
	}

	public Connection getAutoCommittedConnection( String uid, String connectString, String userName, String password, long timeLive ) throws SQLException{
		return getConnectionImpl(connectString, userName, password, true, (int)timeLive);
	}

	/**
	* This method returns a connection having autocommit equal to false.
	* Pool doesn't guarantees that it is a pool connection.
	*/
	public Connection getTransactionalConnection( String uid ) throws SQLException{
		return getConnectionImpl(properties.getProperty( "DBURL"), null, null, false, 0);
	}

	/**
	* This method returns a connection having autocommit equal to false.
	* Pool doesn't guarantees that it is a pool connection.
	*/
	public Connection getTransactionalConnection( String uid, long timeLive )throws SQLException{
		return getConnectionImpl(properties.getProperty( "DBURL"), null, null, false, (int)timeLive);
	}

	public Connection getTransactionalConnection( String uid, String connectString, String userName, String password, long timeLive ) throws SQLException{
		return getConnectionImpl(connectString, userName, password, false, (int)timeLive);
	}

	public boolean isConnection( Connection c, String connectString, String user, String pswd ) {
		return false;
	}

	public void setSize( int newSize ) {
		// do nothing
	}

	public Connection reportThrownException( Connection c, Exception ex ) {
		return c;
	}

	public Connection getConnection( String connectString, String userName, String pswd, String schema ) throws SQLException 	{
		return getTransactionalConnection( connectString, userName, pswd, schema, 0L );
	}
	public Connection getConnection( String connectString, String userName, String pswd, String schema, int size ) throws SQLException 	{
		return getTransactionalConnection( connectString, userName, pswd, schema, 0L );
	}
	public Connection getConnection( String UID ) throws SQLException 	{
		return getTransactionalConnection( UID );
	}
	/**
	 * A connection not in autocommit mode is rolled back before closing, so its uncommitted work
	 * is discarded; any failure, including a null argument, yields false.
	 */
	public boolean returnConnection( Connection con ) {
		try	{
			if (!con.getAutoCommit())
				con.rollback();
			con.close();
			return true;
		}
		catch (SQLException e) { /* ignore */ }
		catch (Exception e) { /* ignore */ }
		return false;
	}
	/**
	 * A connection counts as broken when it is closed or when asking about it throws.
	 */
	public boolean isConnectionBroken( Connection con ) {
		try	{
			return con.isClosed();
		}
		catch( SQLException e )	{
			return true;
		}
	}

	public boolean loadDatabaseDriver( String className ) {
		return true;
	}

	/**
	 * Credentials are passed only when both are non-null and ignoreCredentials is off; otherwise
	 * the data source's no-argument getConnection is used.
	 */
	public static Connection getConnectionImpl (
			String poolName,
			String username,
			String password,
			boolean autocommit, int timeout
	) throws SQLException {
		InitialContext ctx = null;
		try {
			ctx = new InitialContext();
			DataSource pool = (DataSource)ctx.lookup(lookupPrefix + poolName);

			// Timeouts of 2000 ms or less leave the login timeout untouched; for example 5500
			// becomes 5 seconds by integer division.
			if (timeout > 2000)
				// timeout is given in milliseconds, while the
				// login timeout is given in seconds.
				pool.setLoginTimeout(timeout / 1000);
			Connection c;
			if (ignoreCredentials || username == null || password == null)
				c = pool.getConnection();
			else
				c = pool.getConnection(username, password);

			// A failure to set autocommit is printed but not thrown, so the caller may receive a
			// connection still in the data source's default mode.
			try
			{
				c.setAutoCommit (autocommit);
			}
			catch (Throwable thr)
			{
				thr.printStackTrace();
			}

			return c;
		} catch (NamingException e) {
			throw new SQLException("Requested datasource at " +
				lookupPrefix + poolName + " not found.");
		} finally {
			// Errors while closing are swallowed, so they cannot replace the returned connection
			// or the exception already in flight.
			try {
				if (ctx != null){
					ctx.close();
				} 
			}catch(Exception e) {}
		}
	}

	public com.fendatix.systemi.interfaces.DataAccess getDataAccessDriver() throws SQLException {
		return getDataAccessDriver( properties.getProperty("DBURL"), properties.getProperty("DBUSER") );
	}

	public com.fendatix.systemi.interfaces.DataAccess getDataAccessDriver( String dbURL, String user ) throws SQLException {
		// Drivers are cached under the URL and user joined by a semicolon, so "jdbc:x" with a null
		// user is stored as "jdbc:x;null".
		DataAccess da = (DataAccess)daDrivers.get( dbURL + ";" + user );
		if( da == null ) {
			String classNames = properties.getProperty( "DATAACCESS" );
			if( classNames == null ) {
				classNames = "com.fendatix.dataaccess.oracle.ver9205.driver.Driver";
				Logger.warning(CLASS_ID, "No access drivers specified, Oracle (" + classNames + ") assumed.", null );
			}

			String sName = "";
			Logger.info(CLASS_ID, "Finding access DA driver for " + dbURL, null);
			// DATAACCESS is a colon-separated list of class names tried in order; an empty value
			// yields no tokens and ends in the SQLException below.
			StringTokenizer t = new StringTokenizer( classNames, ":" );
			while( t.hasMoreTokens() ) {
				sName = t.nextToken();
				try {
					// The first class whose static method returns Boolean.TRUE for this URL is
					// instantiated through its no-argument constructor; String.class is fetched
					// once into stringClass and reused.
					Class clazz = Class.forName( sName );
					// Driver classes expose a static 'isURLSupportedS(String url)' method
					Object ret = clazz.getMethod("isURLSupportedS", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass).invoke( null, new String[] { dbURL });
					if( Boolean.TRUE.equals( ret ) ) {
						da = (DataAccess)clazz.newInstance();
						break;
					}
				}
				catch( Exception ex ) {
					// A class that is missing, lacks the method or fails to construct is logged
					// and skipped, and the next name is tried.
					Logger.warning(CLASS_ID, "It was a problem to instantiate DA driver.("+sName, ex);
					if (ex.getCause() != null)
						Logger.error(CLASS_ID, "caused:", ex.getCause());
				}
			}
			if( da == null ) {
				Logger.critical(CLASS_ID, "No any suitable data access portability module has been found for \n" + "provided DB URL "+dbURL+". Continue working is not possible.\n" + "A generic driver is not available yet." , null);
				throw new SQLException( "Portable data access driver can't be found for " + dbURL );
			}
			daDrivers.put( dbURL + ";" + user, da );
			return da;
		}
		else
			return da;
	}

	/**
	 * The connection is not inspected; the driver is chosen from the DBURL and DBUSER properties.
	 */
	public com.fendatix.systemi.interfaces.DataAccess getDataAccessDriver(Connection conn) throws SQLException {
		return getDataAccessDriver();
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	protected Properties properties;
	protected static String lookupPrefix;
	protected static boolean ignoreCredentials;
	protected Map daDrivers;
	private static final String CLASS_ID = "ejb:ConnectionPoolImpl";
	static Class stringClass;
}
