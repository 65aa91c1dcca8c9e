package com.fendatix.systemi.sql;

import com.fendatix.systemi.interfaces.ConnectionPool;
import com.fendatix.systemi.interfaces.DataAccess;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * The connection a ConnectionPool hands out. It wraps the pooled driver connection and keeps
 * track of the statements made through it: close() gives the connection back to the pool,
 * which calls clean() to close the statements still open and to detach the driver connection,
 * so a second close does nothing. Every SQLException goes to the pool
 * (reportThrownException) before it is rethrown; when the pool finds the connection broken it
 * hands this proxy a new one through revalidate. prepareCall goes through the DataAccess
 * driver of the connection, so a driver can answer a package call with a Java stored
 * procedure. A proxy of a shared auto-committed connection (transactional false) does not
 * pass commit and rollback on to it.
 */
public class ConnectionProxy implements Connection
{
	/** Message used when the proxy has been given back to the pool. */
	final public static String CLOSED = "Connection is closed.";

	private Connection connection;
	private ConnectionPool pool;
	private String requester;
	private boolean transactional;
	private DataAccess dataAccess = null;
	/** The statements made through this proxy and not closed yet. */
	private Set statements = new HashSet();

	/**
	 * @param connection the pooled driver connection
	 * @param pool the pool the connection goes back to on close
	 * @param requester name of the caller that asked for the connection
	 * @param transactional false for a shared auto-committed connection
	 */
	public ConnectionProxy(Connection connection, ConnectionPool pool, String requester, boolean transactional)
	{
		this.connection = connection;
		this.pool = pool;
		this.requester = requester;
		this.transactional = transactional;
	}

	/**
	 * A connection of no pool (a tool's own connection) that goes through the given DataAccess
	 * driver as a pooled one does; close closes it.
	 */
	public ConnectionProxy(Connection connection, DataAccess dataAccess)
	{
		this(connection, null, dataAccess.getName(), true);
		this.dataAccess = dataAccess;
	}

	/**
	 * @return the driver connection, or null once the proxy has been given back to the pool
	 */
	public Connection getUnderlyingConnection()
	{
		return connection;
	}

	public String getRequester()
	{
		return requester;
	}

	/**
	 * Puts a new driver connection under this proxy after the pool found the old one broken;
	 * null leaves the proxy closed.
	 *
	 * @param newConnection the replacement, or null
	 * @param source the pool that leased the replacement
	 */
	public void revalidate(Connection newConnection, Object source)
	{
		synchronized (statements)
		{
			connection = newConnection;
			dataAccess = null;
		}
	}

	/**
	 * Closes the statements still open and detaches the driver connection. The pool calls it when
	 * the connection comes back.
	 */
	public void clean()
	{
		ArrayList open;
		synchronized (statements)
		{
			open = new ArrayList(statements);
			statements.clear();
			connection = null;
			dataAccess = null;
		}
		for (Iterator it = open.iterator(); it.hasNext();)
		{
			try
			{
				((Statement)it.next()).close();
			}
			catch (SQLException e)
			{
				// the connection goes back anyway
			}
		}
	}

	/**
	 * Hands a failure to the pool, which decides whether the connection is broken.
	 */
	public void reportError(Exception e)
	{
		Connection c = connection;
		if (pool != null && c != null)
			pool.reportThrownException(this, e);
	}

	/**
	 * Called by a statement proxy when it is closed.
	 */
	void clearStatement(StatementProxy stmt)
	{
		synchronized (statements)
		{
			statements.remove(stmt);
		}
	}

	private Statement track(StatementProxy stmt)
	{
		synchronized (statements)
		{
			statements.add(stmt);
		}
		return stmt;
	}

	private Connection connection() throws SQLException
	{
		Connection c = connection;
		if (c == null)
			throw new SQLException(CLOSED);
		return c;
	}

	/**
	 * The DataAccess driver of the pool that owns the connection, else the default one, else null.
	 */
	private DataAccess dataAccess(Connection c)
	{
		DataAccess da = dataAccess;
		if (da != null || pool == null)
			return da;
		try
		{
			da = pool.getDataAccessDriver(c);
		}
		catch (SQLException e)
		{
			// shared auto-committed connections belong to no pool
			try
			{
				da = pool.getDataAccessDriver();
			}
			catch (SQLException e1)
			{
				da = null;
			}
		}
		dataAccess = da;
		return da;
	}

	/**
	 * The statement as the database of the connection takes it: the H2 DataAccess driver turns
	 * the Oracle forms that H2 lacks into H2's (see its nativeSQL); any other statement or driver
	 * leaves it as it is.
	 */
	String toDatabase(String sql)
	{
		Connection c = connection;
		DataAccess da = c == null ? null : dataAccess(c);
		if (da instanceof com.fendatix.dataaccess.h2.ver2.driver.Driver)
			return ((com.fendatix.dataaccess.h2.ver2.driver.Driver)da).nativeSQL(sql);
		return sql;
	}

	/**
	 * The parameters of a prepared statement that take a value into a DATE column (the H2 driver:
	 * see its dateTargets), by index - 1; null for none or any other driver.
	 */
	boolean[] dateTargets(PreparedStatement ps, String sql)
	{
		Connection c = connection;
		DataAccess da = c == null ? null : dataAccess(c);
		if (da instanceof com.fendatix.dataaccess.h2.ver2.driver.Driver)
			return com.fendatix.dataaccess.h2.ver2.driver.Driver.dateTargets(ps, sql);
		return null;
	}

	/**
	 * Oracle's driver runs an INSERT, UPDATE or DELETE given to executeQuery and hands back an
	 * empty result set; H2 refuses it. On a connection of the H2 driver the statement runs then
	 * (see its notAQuery); any other failure is passed on.
	 *
	 * @param st the statement, a prepared one when sql is null
	 * @param sql the text executeQuery was given, as H2 takes it
	 * @param e what executeQuery threw
	 */
	ResultSet notAQuery(Statement st, String sql, SQLException e) throws SQLException
	{
		Connection c = connection;
		DataAccess da = c == null ? null : dataAccess(c);
		if (da instanceof com.fendatix.dataaccess.h2.ver2.driver.Driver)
			return ((com.fendatix.dataaccess.h2.ver2.driver.Driver)da).notAQuery(st, sql, e);
		throw e;
	}

	/**
	 * Whether the numbers of the connection's result sets and OUT parameters are given as Oracle's
	 * driver gives them by the proxies (the H2 driver, the Oracle stand-in: see its number).
	 */
	boolean oracleNumbers()
	{
		Connection c = connection;
		return c != null && dataAccess(c) instanceof com.fendatix.dataaccess.h2.ver2.driver.Driver;
	}

	/**
	 * The LOB of a result set row as the DataAccess driver hands it out (the H2 driver: a
	 * writable oracle.sql LOB, see its lob); any other driver's LOB as it is.
	 */
	Object lob(ResultSet rs, int column, Object lob) throws SQLException
	{
		Connection c = connection;
		DataAccess da = c == null ? null : dataAccess(c);
		if (da instanceof com.fendatix.dataaccess.h2.ver2.driver.Driver)
			return ((com.fendatix.dataaccess.h2.ver2.driver.Driver)da).lob(c, rs, column, lob);
		return lob;
	}

	public Statement createStatement() throws SQLException
	{
		Connection c = connection();
		try
		{
			return track(new StatementProxy(c.createStatement(), this));
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
	{
		Connection c = connection();
		try
		{
			return track(new StatementProxy(c.createStatement(resultSetType, resultSetConcurrency), this));
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
		throws SQLException
	{
		Connection c = connection();
		try
		{
			return track(new StatementProxy(c.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability), this));
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException
	{
		Connection c = connection();
		try
		{
			return (PreparedStatement)track(new PreparedStatementProxy(c.prepareStatement(toDatabase(sql)), this, sql));
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
		throws SQLException
	{
		Connection c = connection();
		try
		{
			return (PreparedStatement)track(new PreparedStatementProxy(
				c.prepareStatement(toDatabase(sql), resultSetType, resultSetConcurrency), this, sql));
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
		int resultSetHoldability) throws SQLException
	{
		Connection c = connection();
		try
		{
			return (PreparedStatement)track(new PreparedStatementProxy(
				c.prepareStatement(toDatabase(sql), resultSetType, resultSetConcurrency, resultSetHoldability), this, sql));
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException
	{
		Connection c = connection();
		try
		{
			return (PreparedStatement)track(new PreparedStatementProxy(c.prepareStatement(toDatabase(sql), autoGeneratedKeys), this, sql));
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException
	{
		Connection c = connection();
		try
		{
			return (PreparedStatement)track(new PreparedStatementProxy(c.prepareStatement(toDatabase(sql), columnIndexes), this, sql));
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException
	{
		Connection c = connection();
		try
		{
			return (PreparedStatement)track(new PreparedStatementProxy(c.prepareStatement(toDatabase(sql), columnNames), this, sql));
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	/**
	 * Goes through the DataAccess driver's prepareCall, which may answer a package call with a
	 * Java stored procedure.
	 */
	public CallableStatement prepareCall(String sql) throws SQLException
	{
		Connection c = connection();
		try
		{
			DataAccess da = dataAccess(c);
			CallableStatement cs = da != null ? da.prepareCall(c, sql) : c.prepareCall(sql);
			return (CallableStatement)track(new CallableStatementProxy(cs, this, sql));
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
		throws SQLException
	{
		Connection c = connection();
		try
		{
			return (CallableStatement)track(new CallableStatementProxy(
				c.prepareCall(toDatabase(sql), resultSetType, resultSetConcurrency), this, sql));
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
		int resultSetHoldability) throws SQLException
	{
		Connection c = connection();
		try
		{
			return (CallableStatement)track(new CallableStatementProxy(
				c.prepareCall(toDatabase(sql), resultSetType, resultSetConcurrency, resultSetHoldability), this, sql));
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public void commit() throws SQLException
	{
		Connection c = connection();
		if (!transactional)
			return;
		try
		{
			c.commit();
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public void rollback() throws SQLException
	{
		Connection c = connection();
		if (!transactional)
			return;
		try
		{
			c.rollback();
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	/**
	 * Gives the connection back to the pool; a second close does nothing.
	 */
	public void close() throws SQLException
	{
		Connection c = connection;
		if (c == null)
			return;
		if (pool != null)
			pool.returnConnection(this);
		else
		{
			clean();
			c.close();
		}
	}

	public boolean isClosed() throws SQLException
	{
		Connection c = connection;
		return c == null || c.isClosed();
	}

	public void setClientInfo(String name, String value) throws SQLClientInfoException
	{
		Connection c = connection;
		if (c == null)
			throw new SQLClientInfoException();
		c.setClientInfo(name, value);
	}

	public void setClientInfo(Properties properties) throws SQLClientInfoException
	{
		Connection c = connection;
		if (c == null)
			throw new SQLClientInfoException();
		c.setClientInfo(properties);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		if (iface.isInstance(this))
			return iface.cast(this);
		return connection().unwrap(iface);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		return iface.isInstance(this) || connection().isWrapperFor(iface);
	}

	public String toString()
	{
		return "ConnectionProxy[" + requester + ", " + connection + ']';
	}

	public String nativeSQL(String sql) throws SQLException
	{
		Connection c = connection();
		try
		{
			return c.nativeSQL(sql);
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException
	{
		Connection c = connection();
		try
		{
			c.setAutoCommit(autoCommit);
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public boolean getAutoCommit() throws SQLException
	{
		Connection c = connection();
		try
		{
			return c.getAutoCommit();
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public DatabaseMetaData getMetaData() throws SQLException
	{
		Connection c = connection();
		try
		{
			return c.getMetaData();
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public void setReadOnly(boolean readOnly) throws SQLException
	{
		Connection c = connection();
		try
		{
			c.setReadOnly(readOnly);
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public boolean isReadOnly() throws SQLException
	{
		Connection c = connection();
		try
		{
			return c.isReadOnly();
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public void setCatalog(String catalog) throws SQLException
	{
		Connection c = connection();
		try
		{
			c.setCatalog(catalog);
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public String getCatalog() throws SQLException
	{
		Connection c = connection();
		try
		{
			return c.getCatalog();
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public void setTransactionIsolation(int level) throws SQLException
	{
		Connection c = connection();
		try
		{
			c.setTransactionIsolation(level);
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public int getTransactionIsolation() throws SQLException
	{
		Connection c = connection();
		try
		{
			return c.getTransactionIsolation();
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public SQLWarning getWarnings() throws SQLException
	{
		Connection c = connection();
		try
		{
			return c.getWarnings();
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public void clearWarnings() throws SQLException
	{
		Connection c = connection();
		try
		{
			c.clearWarnings();
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public Map<String, Class<?>> getTypeMap() throws SQLException
	{
		Connection c = connection();
		try
		{
			return c.getTypeMap();
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public void setTypeMap(Map<String, Class<?>> map) throws SQLException
	{
		Connection c = connection();
		try
		{
			c.setTypeMap(map);
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public void setHoldability(int holdability) throws SQLException
	{
		Connection c = connection();
		try
		{
			c.setHoldability(holdability);
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public int getHoldability() throws SQLException
	{
		Connection c = connection();
		try
		{
			return c.getHoldability();
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public Savepoint setSavepoint() throws SQLException
	{
		Connection c = connection();
		try
		{
			return c.setSavepoint();
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public Savepoint setSavepoint(String name) throws SQLException
	{
		Connection c = connection();
		try
		{
			return c.setSavepoint(name);
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public void rollback(Savepoint savepoint) throws SQLException
	{
		Connection c = connection();
		try
		{
			c.rollback(savepoint);
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException
	{
		Connection c = connection();
		try
		{
			c.releaseSavepoint(savepoint);
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public Clob createClob() throws SQLException
	{
		Connection c = connection();
		try
		{
			return c.createClob();
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public Blob createBlob() throws SQLException
	{
		Connection c = connection();
		try
		{
			return c.createBlob();
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public NClob createNClob() throws SQLException
	{
		Connection c = connection();
		try
		{
			return c.createNClob();
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public SQLXML createSQLXML() throws SQLException
	{
		Connection c = connection();
		try
		{
			return c.createSQLXML();
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public boolean isValid(int timeout) throws SQLException
	{
		Connection c = connection();
		try
		{
			return c.isValid(timeout);
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public String getClientInfo(String name) throws SQLException
	{
		Connection c = connection();
		try
		{
			return c.getClientInfo(name);
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public Properties getClientInfo() throws SQLException
	{
		Connection c = connection();
		try
		{
			return c.getClientInfo();
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException
	{
		Connection c = connection();
		try
		{
			return c.createArrayOf(typeName, elements);
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException
	{
		Connection c = connection();
		try
		{
			return c.createStruct(typeName, attributes);
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public void setSchema(String schema) throws SQLException
	{
		Connection c = connection();
		try
		{
			c.setSchema(schema);
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public String getSchema() throws SQLException
	{
		Connection c = connection();
		try
		{
			return c.getSchema();
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public void abort(Executor executor) throws SQLException
	{
		Connection c = connection();
		try
		{
			c.abort(executor);
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException
	{
		Connection c = connection();
		try
		{
			c.setNetworkTimeout(executor, milliseconds);
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}

	public int getNetworkTimeout() throws SQLException
	{
		Connection c = connection();
		try
		{
			return c.getNetworkTimeout();
		}
		catch (SQLException e)
		{
			reportError(e);
			throw e;
		}
	}
}
