package com.fendatix.systemi.server.common;

import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.ConnectionPool;
import com.fendatix.systemi.interfaces.DataAccess;
import com.fendatix.systemi.sql.ConnectionProxy;
import com.fendatix.util.db.DBExceptionWrapper;
import com.fendatix.util.db.ExceptionHandler;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This class is a Singleton that provides access to one or more
 * connection pools, keyed by database account.
 */
public class DBConnectionManager implements ConnectionPool {


    // Singleton instance    
    private static DBConnectionManager instance = null;    
    
    // Contains the property map passed in at creation
    private Properties properties = null;

    // Connection pool caps    
    private int maxConnections = 10;
    private long maxWaitTime = 5000;

    // If positive and a connection was idle at least as long as this value (in milliseconds),
    // the idle connection is closed and a new one is recreated in its place. See also DBC_INACTIVITY_TIMEOUT.
    //
    protected long lastAccessTimeout;
    //
    // If positive and this number of milliseconds (DBC_LIFETIME) or longer elapsed
    // since the connection's timestamp was taken, the connection is closed and a new one
    // recreated in its place. See also DBC_LIFETIME.
    //
    protected long fromCreationTimeout;
    //
    // The optional last access and creation timestamps of the connections used.
    // This value is maintained only if either lastAccessTimeout or fromCreationTimeout had a positive value.
    // 
    // Key: Connection Value: ConnTimestamp Used internally.
    protected Map timestamps = new HashMap();


    // The autoCommits map const(key, value) = (DBAccount, Connection)
    // This map contains the shared auto-committed connection for each account
    private Hashtable autoCommits = new Hashtable();
    
    // the transactionalPools hashtable const(key, value) = (DBAccount, DBConnectionPool)
    // This map contains the pool used to lease transactional connections
    private Hashtable transactionalPools = new Hashtable();
    
    // the autoCommitPools hashtable const(key, value) = (DBAccount, DBConnectionPool)
    // This map contains the pool used to lease autocommitted connections if requested
    private Hashtable autoCommitPools = new Hashtable();
    
    
    // The dbAccounts map const(key, value) = (String, DBAccount)
    // This map is used to persist one DBAccount for each url and user.
    private Map dbAccounts = new HashMap();

    // Tells whether the DBConnectionManager should share a single auto-committed
    // connection for each account.
    // If false, one auto-commit connection pool will be created for each account
    private boolean shareAutocommit;

       
      /**
       * This inner class implements the ExceptionHandler interface and is 
       * used to report exceptions to the DBConnectionManager
       */
      class ExceptionListener
        implements ExceptionHandler {
          public void reportException(Object obj, SQLException e){
            // Dynamic proxies can be nested, so each layer is peeled to its invocation handler
            // until a non-proxy object remains. Only a DBExceptionWrapper handler carries a
            // connection; any other object is ignored and nothing is reported.
            while(Proxy.isProxyClass(obj.getClass())){
                obj = Proxy.getInvocationHandler(obj);
            }

            if(obj instanceof DBExceptionWrapper){
                DBExceptionWrapper wrapper = (DBExceptionWrapper)obj;
                Connection connection = wrapper.connection();
                reportThrownException(connection,e);
            }
          }
       }

	/**
	 * Loads the Driver(s) specified.
	 * Multiple drivers will be separated by colons (":"), i.e. DBDRIVER=drv1:drv2
	 */
	public boolean loadDatabaseDriver(String drivers) {
		// An empty list has no tokens and returns true. A driver that fails to load does not stop
		// the rest; the result is false if any of them failed.
		StringTokenizer st = new StringTokenizer(drivers, ":", false);
		boolean ok = true;

		while (st.hasMoreTokens()) {
			String drv = null;

			try {
				// drv is assigned inside the call so the catch block can log which name failed.
				Class.forName(drv = st.nextToken());

				Logger.info(classId(), "Driver: " + drv + " has been loaded.", null);
			} catch (ClassNotFoundException ex) {
				ok = false;
				Logger.error(classId(), "Unable to load Driver:" + drv , ex);
			}
		}

		return ok;
	}

	/**
	 * Sets pool size
	 */
   public void setSize(int size) {
        // Existing pools are resized first; the field update then sizes pools created afterwards.
        setMaxConnectionsForPoolsIn(size, autoCommitPools);
        setMaxConnectionsForPoolsIn(size, transactionalPools);
        maxConnections = size;
   }

	/**
	 * Returns a Transactional mode connection using given properties and the current pool size.
	 */
	public Connection getConnection(String aCaller, String url, String user,
								  String passwd) throws SQLException {
		return getConnection(aCaller, url, user, passwd, maxConnections);
	}

	/**
	 * Returns a Transactional mode connection using the configured account.
	 */
	public Connection getConnection(String aCaller) throws SQLException {
		return getConnection(aCaller,
							properties.getProperty("DBURL"),
							properties.getProperty("DBUSER"),
							properties.getProperty("DBPASSWD"),
							maxConnections);
	}

	/**
	 * Returns a Transactional mode connection using given properties.
	 */
 	public Connection getConnection(String aCaller, String url, String user,
								  String passwd, int maxConns) throws SQLException {
		//
		// the pool size given here can be changed later on with a call to setSize();
		//
		DBAccount dbAccount = createAccount(url, user, passwd);		
		synchronized (this) {
			// The resize applies to the account's single transactional pool, so maxConns given
			// here holds for every caller of that account until the next resize or setSize. The
			// lock keeps the pool lookup and the resize together.
			DBConnectionPool pool = getTransactionalPoolForAcct(dbAccount);
			pool.setSize( maxConns ); 
		}
		//
		// use the configured default timeout value since the caller does not specify one.
		//
		return getTransactionalConnection( aCaller, url, user, passwd, maxWaitTime );
 	}


	/**
	 * Returns an Auto-commit mode connection using given properties.
	 *
	 * @param aCaller name of the caller, used for debugging
	 * @return ConnectionProxy or <code>null</code> if a connection cannot be established.
         *
            * @exception SQLException
	 */
     public Connection getAutoCommittedConnection(String aCaller)
         throws SQLException {
	      return getAutoCommittedConnection(aCaller, 0);
	 }

	/**
	 * Returns an Auto-commit mode connection using given timeout and properties.
	 *
	 * @param timeout # of milliseconds to wait for connection if System is saturated.
	 * @return ConnectionProxy or <code>null</code> if a connection cannot be established.
         *
            * @exception SQLException
	 */
     public Connection getAutoCommittedConnection(String aCaller, long timeout)
         throws SQLException {
		return getAutoCommittedConnection(aCaller,
							properties.getProperty("DBURL"),
							properties.getProperty("DBUSER"),
							properties.getProperty("DBPASSWD"),
							timeout);
	}

	/**
	 * Returns an Auto-commit mode connection using given timeout, URL, account and password
	 *
	 * @param aCaller name of the caller, used for debugging
	 * @param url JDBC URL
	 * @param user database account
	 * @param passwd database account's
	 * @param timeout # of milliseconds to wait for connection if System is saturated.
	 * @return ConnectionProxy or <code>null</code> if a connection cannot be established.
         *
            * @exception SQLException
	 */
 	public Connection getAutoCommittedConnection(
			String aCaller, String url, String user, String passwd, long timeout)
            throws SQLException {

		DBAccount acct = createAccount(url, user, passwd);

		if (shouldAccountShareAutoCommits(acct)) {
			return getAcForAcct( acct, aCaller );
		} else {
			return getConnectionFromPool( getAutoCommitPoolForAcct( acct ), aCaller, timeout );
		}
	}

	/**
	 * Returns a Transaction mode connection.
	 *
	 * @return ConnectionProxy or <code>null</code> if a connection cannot be established.
         *
            * @exception SQLException
	 */
     public Connection getTransactionalConnection(String aCaller)
         throws SQLException {
		return getTransactionalConnection(aCaller, 0);
	}

	/**
	 * Returns a Transaction mode connection referred by the timeout
	 * parameter and properties.
         *
	 * @param timeout # of milliseconds to wait for connection if System is saturated.
	 * @return ConnectionProxy or <code>null</code> if a connection within timeout value cannot be established.
         *
            * @exception SQLException
	 */
     public Connection getTransactionalConnection(String aCaller, long timeout)
         throws SQLException {
	     
	     return getTransactionalConnection(aCaller,
							   properties.getProperty("DBURL"),
							   properties.getProperty("DBUSER"),
							   properties.getProperty("DBPASSWD"), timeout);
	}
    
    /**
    * Get a transactional connection to the database specified by url and user.
    * @param timeout The timeout; pass a negative value to force the value to be the maximum wait time as configured in the system    
    * @return ConnectionProxy or <code>null</code> if a connection cannot be established.
    */ 
     public Connection getTransactionalConnection(String aCaller, String url,
                                               String user, String passwd, long timeout)
  								   throws SQLException {
		DBAccount acct = createAccount(url,user,passwd);
		// if the caller did not pass us a maximum wait value,
		// we use the configured application maximum wait time
		//
		if (timeout < 0) timeout = maxWaitTime;
		return getConnectionFromPool(getTransactionalPoolForAcct(acct), aCaller, timeout);
	}  

	/**
	 * This method is called to notify that the specified exception was thrown during a
	 * database operation. The exception is reported to the pool owning the connection.
         *
	 *@param  conn             Connection in use while exception was thrown.
	 *@param  e                The exception that was thrown
	 *
	 *@return                  returns the pool's result, or the underlying
	 * 			connection if no pool owns it.
	 */
	public Connection reportThrownException(Connection conn, Exception e) {
		Connection innerConnection = null;
		DBConnectionPool pool = null;
        
		if(conn instanceof ConnectionProxy) 
        {
            innerConnection = ((ConnectionProxy)conn).getUnderlyingConnection();
            if (innerConnection == null)
              return null;
		} else {
		   innerConnection = conn;
        }  
		pool = getPoolFor(innerConnection);
		if (pool != null) {
			return pool .reportThrownException(conn, e);
		}
		else {
			return innerConnection;
		}
	}

    /**
    * Given a connection, returns true if the pool owning it considers it broken.
    */
	public boolean isConnectionBroken(Connection conn) {
		DBConnectionPool pool = null;
		Connection innerConnection = conn;

		if (innerConnection instanceof ConnectionProxy) {
			innerConnection =  ((ConnectionProxy)innerConnection).getUnderlyingConnection();
			if (innerConnection == null) return true;
		}
		pool = getPoolFor(innerConnection);
		if( pool != null) {
			return pool .isBroken(innerConnection);
		} else {
			return false;
		}
	}

	/**
	 * Returns given connection obtained by above methods back to the connection pool.
	 *
	 * @param conn Connection to return.
	 * @return true if the connection was found and released
	 */
     public boolean returnConnection(Connection conn) {
		return returnConnectionImpl(conn, false);
	}

	/**
	 * @return the default data access driver
	 */
    public DataAccess getDataAccessDriver() throws SQLException {
		return getDataAccessDriver(properties.getProperty("DBURL"),
									 properties.getProperty("DBUSER"));
	}

	/**
	 * @return the data access driver represented by given jdbc url and userid.
	 */
    public DataAccess getDataAccessDriver(final String aDbUrl, final String aDbUser)
                                                       throws SQLException {
		// A null password is passed. It is stored only if this call creates the account; otherwise
		// the existing account and its password are used.
		final DBAccount dbAccount = createAccount(aDbUrl, aDbUser, null);
		if( dbAccount != null ){
			return dbAccount.getDataAccess();
		}
		throw new SQLException("Can't locate prtable data access driver for " + aDbUrl + ";" + aDbUser);
	}

    /**
     * Get the data access driver for the given connection.
     *
     * @param aConnection the connection to get the data access for.
     *
     * @return the DataAccess for the given connection.
     *
     * @throws SQLException if no data access is found for the connection
     */
     public DataAccess getDataAccessDriver(final Connection aConnection)
                                        throws SQLException {
	     Connection connection = aConnection;

	     DBAccount dbAccount = null;

	     // If we were handed a connection Proxy, get the underlying db
	     // connection.
	     if (connection instanceof ConnectionProxy) {
		 connection = ((ConnectionProxy)connection).getUnderlyingConnection();
	     }

	     // Look for the connection in the pools.
	     final DBConnectionPool pool = getPoolFor(connection);

	     // If we found a pool, we have a DBAccount object
	     if (pool != null) {
		 dbAccount = pool.getDBAccount();

		 // If we have a DBAccount, get the data access.
		 if (dbAccount != null) {
		     return dbAccount.getDataAccess();
		 }
	     }

	     // Also reached for shared auto-committed connections, which belong to no pool.
	     throw new SQLException();
	 }

	/**
	 * Returns true if the connection belongs to the pool of the data base account specified by
	 * the given URL, account and password.
	 * This method returns true based on the information passed in by the createAccount method. If an account
	 * is changed at the backend false will be returned yet.
	 */
	public boolean isConnection(Connection conn,
								String url, String user, String passwd){
		Connection innerConnection = conn;
		DBConnectionPool pool = null;
		DBAccount testAccount = null;
		boolean testE = false;

		if( innerConnection == null){
			return false;
		}
		// check to see if we got a connection proxy first, then get the inner connection
		if(innerConnection instanceof ConnectionProxy) 
        {
            innerConnection = ((ConnectionProxy)innerConnection).getUnderlyingConnection();
			if (innerConnection == null) 
              return false;
		}
		pool = getPoolFor(innerConnection);
		// check to see if we found the pool before asking for the account
		if( pool == null ){
			debug("No pool was found for connection " +innerConnection );
			return false;
		}

		// createAccount registers the account if it is new, so this check can add an entry to
		// dbAccounts.
		testAccount = createAccount(url, user, passwd);
		testE= pool.isDBAccount(testAccount);
		if(!testE){
			debug("Accounts " + url + ';' + user + " and " + pool
								+ " are not identical");
		}
		return testE;
	}
	
	/*
	 *
	 * This method is called to close a specified connection and remove it from the connection
	 * pool.
	 *@param  conn             Connection to destroy.
	 * @return true if a valid connection has
	 * been removed from the connection Pool.
	 */
	public boolean destroyConnection(Connection conn) {
		return returnConnectionImpl(conn, true);
	}

	public synchronized void closeAllConnections() throws SQLException {
		Connection conn;

		// Shared connections are closed and removed first, then every pooled connection in both
		// tables is closed; the pools themselves stay registered.
		synchronized (autoCommits) {
			for (Iterator iter = autoCommits.values().iterator(); iter.hasNext(); ) {
				conn = (Connection)iter.next();
				safeClose(conn);
				iter.remove();
			}
		}
		closeConnectionsForPoolsIn(autoCommitPools);
		closeConnectionsForPoolsIn(transactionalPools);
	}

	/**
	 * Singleton instance constructor.
	 * @param  properties        System properties
	 */
    public DBConnectionManager(Properties properties) {

		// prevent more than one instance to be created
		synchronized (cachedClass == null ? (cachedClass = loadClass("com.fendatix.systemi.server.common.DBConnectionManager")) : cachedClass) {
			// The check runs while holding the lock on this class's Class object, which is
			// resolved once and cached in cachedClass.
			if (instance != null)
				throw new RuntimeException ("An instance of a connection pool aready exists, only one is allowed.");
		}
		// cache the reference to properties
		this.properties = properties;

		// initialize pool
		init();

		// keep reference to created instance
		instance = this;
	}

	/**
	 * Sets the maximum number of connections of every pool in the given table.
	 */
    private synchronized void setMaxConnectionsForPoolsIn(int setting, Hashtable pools) {
		for (Iterator iter = pools.values().iterator(); iter.hasNext(); ) {
			((DBConnectionPool)iter.next()).setSize(setting);
		}
	}

	/**
	 * Close the optionally passed connection if not null . Exceptions are ignored.
	 *
	 * @param conn the non-proxied connection to close.
	 */
     private void safeClose(Connection conn) {
	 if ( null != conn ) {
	     try {
		 conn.close();
	     }
	     catch (SQLException e) {
	     }
	 }

	 // Timestamp entries exist only when a timeout is enabled, so the map is used only then. The
	 // entry is dropped even if close threw.
	 if(lastAccessTimeout > 0 || fromCreationTimeout > 0) {
	      synchronized(timestamps) {
			 timestamps.remove(conn);
	      }
	 }
     }

     private synchronized void closeConnectionsForPoolsIn(Hashtable pools) throws SQLException {
		for (Iterator iter = pools.values().iterator(); iter.hasNext(); ) {
			((DBConnectionPool)iter.next()).closeAllConnections();
		}
	}

	//  get a connection from the given pool
	Connection getConnectionFromPool(DBConnectionPool pool, String aCaller, long timeout)
                                                                       throws SQLException {
		Connection innerConn = pool.getConnection(aCaller, timeout);
		// A null lease from the pool is passed on as null rather than as an exception.
		if (innerConn != null) {
			boolean autoCommit;
			try {
				autoCommit = innerConn.getAutoCommit();
			} catch (SQLException e) {
				pool.returnConnection(innerConn);
				throw e;
			}
			// wrap connection in a connection proxy
			return new ConnectionProxy(innerConn, this, aCaller,
										!autoCommit);
		} else
			return null;
	}


	private boolean returnConnectionImpl(Connection conn, boolean destroy) {
		boolean foundConnection=false;
		Connection c = conn;

		if(c instanceof ConnectionProxy) {
			ConnectionProxy proxy=(ConnectionProxy)conn;
			c=proxy.getUnderlyingConnection();
			// A proxy with no underlying connection counts as released and is reported as found,
			// without touching any pool.
			if(c == null) {
			 return true;
			} else {
				proxy.clean();
			}
		}
		// Look for connection in auto commit connection list
		synchronized (autoCommits) {
			for (Iterator iter = autoCommits.values().iterator(); iter.hasNext(); ) {
				Connection acConn = (Connection)iter.next();
				if (acConn == c) {
					foundConnection = true;
					// On a plain return a shared auto-committed connection stays open and mapped,
					// because getAcForAcct hands the same connection to every caller inside
					// separate proxies. Only destroy closes it and drops it from the map.
					if( destroy ){
						safeClose(c);
						iter.remove();
					}
					break;
				}
			}
		}
		
		// Search order is shared connections, then transactional pools, then auto-commit pools;
		// the first owner found handles the release.
		if(!foundConnection) {
			foundConnection = releaseConnectionToPoolsIn(c, transactionalPools, destroy);
		}
		
		if(!foundConnection) {
			foundConnection = releaseConnectionToPoolsIn(c, autoCommitPools, destroy);
		}
		return foundConnection ;
	}

    /**
     * Returns the isolation level of a connection.
         */
     public static String getTransactionIsolation(Connection conn) {
		try {
			switch (conn.getTransactionIsolation()) {
				case Connection.TRANSACTION_READ_UNCOMMITTED:
					return "TRANSACTION_READ_UNCOMMITTED";
				case Connection.TRANSACTION_READ_COMMITTED:
					return "TRANSACTION_READ_COMMITTED";
				case Connection.TRANSACTION_REPEATABLE_READ:
					return "TRANSACTION_REPEATABLE_READ";
				case Connection.TRANSACTION_SERIALIZABLE:
					return "TRANSACTION_SERIALIZABLE";
				// TRANSACTION_NONE and any unknown level both end up here.
				default:
					return "TRANSACTION_NONE";
			}
		} catch (Exception e) {
			// On failure the exception message is returned in place of a level name, and it may be
			// null.
			return e.getMessage();
		}
	}

	/**
	 * Returns proxy for given connection
	 *
	 */
	Connection proxyFor(Connection conn) {
		return conn ;
	}

	/**
	 * Returns true if at least one of the expiration intervals elapsed.
	 *
	 * @return true if connection is non-null and timed out, false otherwise
	 */
	boolean isExpired(Connection c) {

		boolean res = false;

		if (c != null && (lastAccessTimeout > 0 || fromCreationTimeout > 0)) {
			synchronized(timestamps) {
				ConnTimestamp timestamp = (ConnTimestamp)timestamps.get(c);

				if(timestamp != null) {
					long cTime = System.currentTimeMillis();
					// Inactivity is checked before lifetime, and either one is enough. The test is
					// strict: with lastAccessTimeout 60000, a connection last requested 60000 ms
					// ago is still valid and one requested 60001 ms ago is expired. A connection
					// with no timestamp entry never expires.
					if (lastAccessTimeout > 0 && cTime - timestamp.lastrequested > lastAccessTimeout) {
						res = true;
					} else  if (fromCreationTimeout > 0 && cTime - timestamp.timestamp > fromCreationTimeout){
						res = true;
					}
				}
			}
		}

		return res;
	}

	/**
	 * If the user provided either DBC_LIFETIME or DBC_INACTIVITY_TIMEOUT
	 * argument, registers that the specified connection was created or claimed.
	 */
   void getStamped(Connection c) {

		// The first call creates the entry; later calls touch the existing entry instead of
		// replacing it.
		if (lastAccessTimeout > 0 || fromCreationTimeout > 0) {
			synchronized(timestamps) {
				ConnTimestamp ts =(ConnTimestamp)timestamps.get(c);

				if(ts == null) {
					timestamps.put(c, new ConnTimestamp());
				} else {
					ts.touch();
				}
			}
		}
	}

	// Returns DBConnectionPool that is managing this connection.
	// In other words , this locates the application pool the connection
	// belongs to, or null if no such pool is found.
    DBConnectionPool getPoolFor(Connection conn) {
		// shared auto-committed connections belong to no pool.
		synchronized (autoCommits) {
			for (Iterator iter = autoCommits.values().iterator(); iter.hasNext(); ) {
				Connection acConn = (Connection)iter.next();
				if ( conn == acConn ) {
					return null;
				}
			}
		}

		// look in the transactional pools first, then in the auto-commit pools.
		DBConnectionPool pool = findPoolForConnectionIn(conn, transactionalPools);

		if( null == pool) {
			pool = findPoolForConnectionIn(conn, autoCommitPools);
		}

		return pool;
	}


	// creates (persists) a new instance of the DBAccount class if one does not
	// already exist for the account passed.
	//
	synchronized DBAccount createAccount(String url, String user, String passwd) {
		// The key is url plus user only, so the password and DATAACCESS value from the first call
		// stick to the account. Later calls with the same url and user get that account whatever
		// password they pass.
		DBAccount acct = (DBAccount)dbAccounts.get(url + user);
		if ( acct == null ) {
			acct = new DBAccount(url,
				   				user,
				   				passwd,
				   				properties.getProperty("DATAACCESS"));
			dbAccounts.put(url + user, acct);
		}
		return acct;
	}
	
	synchronized DBConnectionPool findPoolForConnectionIn(Connection conn, Hashtable pools) {

		DBConnectionPool ret = null;

		for (Iterator iter = pools.values().iterator(); iter.hasNext(); ) {
			DBConnectionPool apool = (DBConnectionPool)iter.next();
			if (apool.isMyConnection(conn)) {
				ret = apool;
				break;
			}
		}

		return ret;
	}

	private synchronized boolean releaseConnectionToPoolsIn(Connection conn, Hashtable pools, boolean destroy) {
		boolean result = false;
		DBConnectionPool pool = findPoolForConnectionIn(conn,pools);
		if (pool != null) {
			if (destroy) {
				result = pool.destroyConnection(conn);
			} else {
				result = pool.returnConnection( conn);
			}
		}
		return result;
	}

	
	/**
	 * Returns DBConnectionPool for an account.
	 *
	 * @param acct to get the pool for.
	 * @return DBConnectionPool for this DBAccount, created if one does not exist yet.
	 */

	DBConnectionPool getTransactionalPoolForAcct(DBAccount acct) {
		return getPoolForAcctIn(acct, transactionalPools);
	} 
   	private DBConnectionPool getAutoCommitPoolForAcct(DBAccount acct) {
		return getPoolForAcctIn(acct, autoCommitPools);
	} 

   synchronized private DBConnectionPool getPoolForAcctIn(DBAccount acct, Hashtable pools) {
	 	
	   DBConnectionPool pool = null;
	   	
	   	pool = findPoolForAcct(acct, pools);
		    
		if ( null == pool ) {		  			
			debug("Account " + acct + " not found.");
		    // A new pool takes the current maxConnections, so setSize also governs pools created
		    // later. Creation happens under this object's lock, so concurrent first requests for
		    // one account share a single pool.
		    pool = new DBConnectionPool(properties, acct, maxConnections);
			
		    debug("created new pool " + pool.toString());
		    debug(" pool info url: [" + acct.getUrl() + "], schema: " + acct.getName());
			   
			// The setup depends on the table and the driver. No DataAccess means no setup. A
			// transactional pool whose DataAccess supports transactions gets transactional setup.
			// Everything else gets auto-commit setup, including a transactional pool on a
			// non-transactional DataAccess.
			if (acct.getDataAccess() == null) {
		    	pool.setConnectionSetup(null);
		    } else if ((pools == transactionalPools) && acct.getDataAccess().supportTransaction()) {
		   	   pool.setConnectionSetup(new TransactionalConnectionSetup());
		    } else {
		   	   pool.setConnectionSetup(new AutoCommitConnectionSetup());
		    }
		   
			// add the pool to the pool list for this account
			pools.put(acct, pool);
			   
		}
		return pool;
	}
     
  synchronized private DBConnectionPool findPoolForAcct(DBAccount acct, Hashtable pools) {
	    DBConnectionPool pool = null;

		if (acct != null) {
			pool = (DBConnectionPool)pools.get(acct);
			
		}
		return pool;
	}
	
	//
	// Tells whether auto-committed connections are shared
	// (SHARE_AUTO_COMMIT_CONNECTIONS is set).
	//
	private boolean shouldAccountShareAutoCommits(DBAccount acct) {
		return shareAutocommit;
	} 

	//
	// Returns the shared auto-committed connection for the account, creating it
	// when missing and replacing it when expired.
	//
    private Connection getAcForAcct(DBAccount acct, String aCaller) throws SQLException {

		Connection innerConn = null;
		synchronized (autoCommits) {
			innerConn = (Connection)autoCommits.get(acct);

		// Loops until a live connection is held. A missing one is created, set up for auto-commit,
		// stored and stamped. If it has already expired, it is closed and the next pass creates a
		// replacement, whose put overwrites the closed entry. All of this runs under the
		// autoCommits lock, so concurrent callers never create two shared connections for one
		// account.
		do {
			if (null == innerConn) {
				// no shared connection yet, create a new one
				innerConn = proxyFor( acct.connect() );
				try {
                new AutoCommitConnectionSetup().setupConnection(innerConn);
				} catch (SQLException e) {
					safeClose(innerConn);
					throw e;
				}
				autoCommits.put(acct, innerConn);
				getStamped(innerConn);
			}
			if(isExpired(innerConn)) {
				safeClose(innerConn);
			  innerConn = null;
			}
		} while( null == innerConn );
		getStamped(innerConn);
		}
		return new ConnectionProxy(innerConn, this, aCaller, false);
	}

   // 
   // reads the configuration properties.
   //
   private void init() {
	String value;

	value = properties.getProperty("MAXCONNECTIONS");
	if(value != null) {
		maxConnections = parseInt(value);
		debug("maxConnections: " + Integer.toString(maxConnections));
	}
	//
	// read the DB connection timeout value. this tells us how long to wait in milliseconds when
	// trying to obtain a db connection before giving up.
	//       
	value = properties.getProperty( "DB_GET_CONNECTION_TIMEOUT" );
	if (value != null) {
		try {		
		     maxWaitTime = parseInt(value);
		   	debug("maxWaitTime: " + Long.toString( maxWaitTime ));
		} catch( Exception e ) {
		     // do nothing we already have the default value set
		}
	}	
	
		
	// check if we have any connection lifetime limitations set
	try {
		// A missing property makes Long.parseLong(null) throw NumberFormatException as well, so
		// absent and unparsable values both leave the timeout at 0, which disables it.
		lastAccessTimeout =  Long.parseLong(properties.getProperty("DBC_INACTIVITY_TIMEOUT"));
		Logger.info(classId(), "Connection inactivity timeout set to "+lastAccessTimeout+"ms. (0 for unlimited)",null);
	} catch (NumberFormatException e ) {
		Logger.info(classId(), "Value for connection inactivity timeout not set or invalid"
										+", (property DBC_INACTIVITY_TIMEOUT value "
										+properties.getProperty("DBC_INACTIVITY_TIMEOUT")
										+", no any inactivity timeout will be used.",null);
	}
	try {
		// Same rule as the inactivity timeout: absent or unparsable leaves 0, meaning unlimited
		// lifetime.
		fromCreationTimeout =  Long.parseLong(properties.getProperty("DBC_LIFETIME"));
		Logger.info(classId(), "Connection lifetime set to "+fromCreationTimeout+"ms. (0 for unlimited)",null);
	} catch (NumberFormatException e ) {
		Logger.info(classId(), "No connection lifetime or invalid value set"
										+", (property DBC_LIFETIME value "
										+properties.getProperty("DBC_LIFETIME")
										+", connection lifetime will be unlimited.",null);
	}

	// Only presence is tested: any value, even "false", turns sharing on.
	shareAutocommit = properties.getProperty("SHARE_AUTO_COMMIT_CONNECTIONS", null) != null;

	// set the initial pool size (given to each one).
	//
	setSize(maxConnections);
   }


   /**
    * Unparsable input yields 0 instead of an error; for MAXCONNECTIONS, "ten" gives a pool size of
    * 0.
    */
   private int parseInt(String str) {
	int nbr = 0;

	try {
	    nbr = Integer.parseInt(str);
	} catch (NumberFormatException e) {
	    // nothing
	}
	return nbr;
   }


    
  String classId() {
      return "DBConnectionManager";
  }

  void debug(String msg) {
     debug(msg, null);
  }

  void debug(String msg, Exception e){
      Logger.debug(classId(), msg, e);
  }


   /**
    * convert to string
    */
    public String toString() {
        String innerStr = "";
        Connection conn;

        String className =  getClass().getName();
        innerStr = className
                    + "\nAutocommitted "
            + (shouldAccountShareAutoCommits(null) ? "" : "not ") + "shared connections:";

        for (Iterator iter = autoCommits.values().iterator();iter.hasNext();){
            conn = (Connection)iter.next();
            innerStr += conn.toString();
            innerStr += "\n";
        }

        innerStr += "\nDB_GET_CONNECTION_TIMEOUT:" + maxWaitTime;        
        innerStr += "\nTransactional pools";
        innerStr += getPoolInfo(transactionalPools);
        innerStr += "\nAutocommitted pools";
        innerStr += getPoolInfo(autoCommitPools);
        return innerStr;
    }


    protected String getPoolInfo(Map pools){

         String info = "";

         for (Iterator iter = pools.values().iterator();iter.hasNext();){
              DBConnectionPool pool = (DBConnectionPool)iter.next();
              info += "\n";
              info += pool.toString();
              info += "\n=== Leased connections: ===";
              info += pool.leasedConnectionsToString();
              info += "\n=== All connections: ===";
              info += pool.connectionsToString();
         }


        return  info;

    }


   static Class loadClass(String name) {
    try {
	return Class.forName(name);
    }catch (ClassNotFoundException e) {
	throw new NoClassDefFoundError(e.getMessage());
    }
    }

   static Class cachedClass;
}
