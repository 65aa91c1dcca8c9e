/*
 * Declares how JDBC connections are obtained, returned and checked. Connections come in
 * auto-committed, transactional and plain forms, each reachable by pool name or by explicit
 * driver, URL and credentials, and DataAccess drivers can be looked up the same ways.
 */
package com.fendatix.systemi.interfaces;

import java.sql.Connection;
import java.sql.SQLException;

public abstract interface ConnectionPool
{
  public abstract Connection getAutoCommittedConnection(String poolName)
    throws SQLException;
  
  public abstract Connection getAutoCommittedConnection(String poolName, long timeout)
    throws SQLException;
  
  /**
   * Unlike the pool-name forms, these take the driver class and credentials directly, along with a
   * long timeout.
   */
  public abstract Connection getAutoCommittedConnection(String driver, String url, String user, String password, long timeout)
    throws SQLException;
  
  public abstract Connection getTransactionalConnection(String poolName)
    throws SQLException;
  
  public abstract Connection getTransactionalConnection(String poolName, long timeout)
    throws SQLException;
  
  public abstract Connection getTransactionalConnection(String driver, String url, String user, String password, long timeout)
    throws SQLException;
  
  public abstract boolean isConnection(Connection connection, String url, String user, String password);
  
  public abstract void setSize(int size);
  
  /**
   * Takes the connection that failed and its exception, and returns a Connection; whether that is
   * the same object depends on the implementation.
   */
  public abstract Connection reportThrownException(Connection connection, Exception exception);
  
  public abstract Connection getConnection(String driver, String url, String user, String password)
    throws SQLException;
  
  /**
   * Adds an int retries argument to the four-argument form.
   */
  public abstract Connection getConnection(String driver, String url, String user, String password, int retries)
    throws SQLException;
  
  public abstract Connection getConnection(String poolName)
    throws SQLException;
  
  public abstract boolean returnConnection(Connection connection);
  
  public abstract boolean isConnectionBroken(Connection connection);
  
  public abstract boolean loadDatabaseDriver(String driverClass);
  
  public abstract DataAccess getDataAccessDriver()
    throws SQLException;
  
  public abstract DataAccess getDataAccessDriver(String driver, String url)
    throws SQLException;
  
  public abstract DataAccess getDataAccessDriver(Connection connection)
    throws SQLException;
  
  /**
   * Lets callers ask whether a SQLException means the connection is unusable; DataAccess extends
   * it.
   */
  public static abstract interface DBExceptionInfo
  {
    public abstract boolean isConnectionBad(SQLException exception);
    
    public abstract String getDriverName();
    
    public abstract String getConnectionName();
  }
}
