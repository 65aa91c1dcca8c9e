package com.fendatix.systemi.server.common;

import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.ConnectionPool;
import com.fendatix.systemi.sql.ConnectionProxy;
import com.fendatix.util.LockedQueue;
import com.fendatix.util.LockedQueueX;
import com.fendatix.util.Timer;
import com.fendatix.util.WorkerThread;
import com.fendatix.util.db.DBExceptionWrapper;
import com.fendatix.util.db.ExceptionHandler;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * DBConnectionPool handles connections for a given database
 * that are tracked with Lease objects while handed out.
 */
public class DBConnectionPool
{
  /** 
   * Constructs and initializes a new pool of max
   * size connections to a system defined by an Account. 
   * 
   * @param  engineProperties  properties holding the timeout settings
   * @param  newConnectionAcct  the newConnectionAcct used to create 
   *                   new connections for this pool
   * @param  max       the maximum number of connections to manage
   *                   (values less than 2 are ignored)
   */
  public DBConnectionPool( Properties engineProperties, DBAccount newConnectionAcct, int max )
  {
    setSize(max);
    this.newConnectionAcct = newConnectionAcct;
    // The threads are daemons so they never keep the JVM alive. Their names use toString before
    // the timeout properties are read, so the names show zeros there.
    poolCleaner = new PoolCleaner(this);
    poolCleaner.setName("PoolCleaner for " + toString());
    poolCleaner.setDaemon(true);
    poolCleaner.start();
    poolGrower = new PoolGrower(this);
    poolGrower.setName("PoolGrower for " + toString());
    poolGrower.setDaemon(true);
    poolGrower.start();
      
    long timeoutMS = 0L;
    try
      {
  	// Long.parseLong(null) throws NumberFormatException, so a missing property ends up in the
  	// catch as well.
  	timeoutMS = Long.parseLong(engineProperties.getProperty("DB_CONNECTION_TIMEOUT"));
       }
    catch (NumberFormatException pe)
      {
	// no property, already initialized to 0 -- unlimited
      }
    Logger.info(classId(), "Usage time of connection set to " + timeoutMS + "ms. (0 for unlimited)", null);
    
    try
      {
  	lastAccessTimeout = Long.parseLong(engineProperties.getProperty("DBC_INACTIVITY_TIMEOUT"));
	Logger.info(classId(), "Connection inactivity timeout set to " + lastAccessTimeout + "ms. (0 for unlimited)", null);
       }
    catch (NumberFormatException pe)
      {
	Logger.info(classId(), "Value for connection inactivity timeout not set or invalid, (property DBC_INACTIVITY_TIMEOUT value " 
		    + engineProperties.getProperty("DBC_INACTIVITY_TIMEOUT") +", no any inactivity timeout will be used.", null);
	// property not set or not a number, zero on lastAccessTimeout will mean infinite timeout
      }

    try
      {
  	fromCreationTimeout = Long.parseLong(engineProperties.getProperty("DBC_LIFETIME"));
	Logger.info(classId(), "Connection lifetime set to " + fromCreationTimeout + "ms. (0 for unlimited)" , null);
       }
    catch (NumberFormatException pe)
      {
	Logger.info(classId(), "No connection lifetime or invalid value set, (property DBC_LIFETIME value " 
		    + engineProperties.getProperty("DBC_LIFETIME") +", connection lifetime will be unlimited.", null);
	// property not set or not a number, zero on fromCreationTimeout will mean infinite lifetime
      }


    // if we have shared autocommitted connections, reset these values to zero
    if (engineProperties.getProperty("SHARE_AUTO_COMMIT_CONNECTIONS") != null && 
	(lastAccessTimeout > 0L || fromCreationTimeout > 0L || timeoutMS > 0L))
      {
	// if we are using shared autocommited connections, lifetime and inactivity timeouts will not work since connection is shared
	Logger.warning(classId(),  "Using shared autocommitted connection is not compatible with life time and inactivity settings. They will be set to 0 (unlimited).", null);
	// Zero disables timestamp tracking entirely, because getStamped, isExpired and safeClose all
	// check these two values first.
	fromCreationTimeout =  lastAccessTimeout = 0L;
      }

    setConnectionTimeoutMS(timeoutMS);

      
  }

  /**
   *
   * @param size value for the connection pool size, if value is less then 2, it is ignored
   */
  public void setSize( int size )
    {
      if (size > 1)
	{
	  maxConnections = size;
	}
    }

  public int getSize()
    {
      return maxConnections;
    }

  public void setConnectionSetup(ConnectionSetup cs)
  {
    connectionSetup = cs;
  }


  public boolean returnConnection(Connection d)
  {
    return returnConnectionImpl(d, false);
  }

  public Connection reportThrownException(
                             Connection source, Exception anException)
  {
    ConnectionProxy proxy = null;
    Connection rv = null;
    // if proxied then report any exception to the pool and remove from proxy

    Connection underlying;
    if (source instanceof ConnectionProxy)
      {
        proxy = (ConnectionProxy) source;
        underlying = proxy.getUnderlyingConnection();
      }
    else
      underlying = source;

    // A connection not created by this pool is handed back as the unwrapped connection, not the
    // proxy passed in.
    if (false == isMyConnection(underlying))
      return underlying;

    Connection targetOfInterest = targetOf(underlying);

    debug("exception being reported to me, code: " + (anException instanceof SQLException ? 
					      (((SQLException)anException).getErrorCode()) : -1), anException);

    // if its a serious enough exception to break the connection
    if (isExceptionBad(targetOfInterest,anException))
      {
        // by retiring the connection for which the exception was reported
        synchronized (broken)
	  {
	    // Mark it broken before returning it, so isBroken reports true and returnConnectionImpl
	    // destroys it instead of pooling it.
	    broken.add(targetOfInterest);
	  }
        debug("connection: "+targetOfInterest+
	      " being marked as bad "
	      +"due to:", anException);
        
        // and potentially retiring an entire generation if not already done
        generationcide(targetOfInterest);
        // do our normal "return connection" logic...
        returnConnectionImpl(source, true);
        // and try to find a good new one
        try {
          // A timeout of 0 means no timer, so this blocks until a connection arrives or a pending
          // exception is thrown. The requester name gets the suffix "-r".
          rv = getConnection( proxy!=null ? proxy.getRequester()+"-r" : "?", 0 );
        }
        catch (SQLException sqle)
          {
            Logger.error(classId(),"Connection cannot be reistablished and will be closed.", null);
            // The proxy is revalidated with null when no replacement could be obtained.
            rv = null;
          }
        // revalidate the proxy with the pool using the new connection
        // old connection will be closed if possible
        if (proxy != null)
          proxy.revalidate(rv, this);
        else
          Logger.warning(classId(), "Returned new connection without proxy, caller can issue connection leak.", null);
      }
    else
      {
        rv = targetOfInterest;
      }
    return rv;
  }

  public boolean isDBAccount(DBAccount d)
  {
    return newConnectionAcct.equals(d);
  }

  public DBAccount getDBAccount()
  {
    return newConnectionAcct;
  }

  public boolean isBroken(Connection c) 
  {
    boolean rv = false;
    if (isMyConnection(c))
      {
        // this may be kinda slow if there are lots of broken connections
        // we should probably implement the following:
        // -- have the pool drain all of the connections in it once with
        //    in a synchronized block
        // -- make that list of connections immutable
        // -- check for presence in either completely lock free, efficiently,
        //    or syncronize on a much "smaller" datastructure
        synchronized (broken)
  	{
  	  rv = broken.contains(c); 
  	}
        if (false==rv)
  	{
  	  // uses the reverse map of Connection->Integer to check if the
  	  //  generation for c is less than that of the pool... if it is
  	  //  then it was retired...
  	  rv = (getGenerationFor(c) < currentGeneration);
  	  if (rv)
  	    debug("reporting older generation Connection isBroken");
  	}
      }
    return rv;
  }

  public synchronized void closeAllConnections() {
    // first pull in all "leased" connections,
    // forcibly terminate the leases and close those connections
    for (Iterator i = leases.iterator(); i.hasNext();) {
      Lease l = (Lease)i.next();
      connectioncide((Connection)l.getObject());
      i.remove();
    }

    // then flush out all the "available" connects by asking for
    //  them with the availability of doing something other than
    //  blocking which we use to know if the table is empty/closed
    closeAllAvailable();
  }

  public Connection getConnection(String clientId, 
				  long timeout) throws SQLException
  {
    Connection rv = null;
    long elapsed = 0L;
    checkPendingExceptions();
    debug(clientId + ": wait time - " + timeout + " ms.");
    // we need to determine if we really want to check for the connection
    Timer timeoutTimer = timeout <= 0 ? null : new Timer();
    
    // without a timeout we wait until we get a connection, otherwise we
    //  quit when we have waited too long
    while (true)
      {
        rv = (Connection)available.get(timeout - elapsed);
	// if  we have connection find if should be closed or not, if yes, close it and set to zero.
	if (rv != null) {
	  // A connection already closed is discarded and the wait continues.
	  if (rv.isClosed()) {
	    connectioncide(rv);
	    rv = null;
	  }
	  else if (getGenerationFor(rv)<currentGeneration || isExpired(rv)) 
	    {
	    // was getting some stray connection
	      debug("Expired/Inactive connection found. Closing it.");
	      connectioncide(rv);
	      rv = null;
	  }
	}
        if (null!=rv)
          break;
        // Exceptions queued by the grower are thrown to waiting callers. Each queued exception is
        // consumed by exactly one caller.
        checkPendingExceptions();
        if (timeoutTimer == null)
          continue;
        // The remaining wait shrinks as time passes. With timeout 5000 and 3000 ms elapsed, the
        // next get waits 2000 ms.
        elapsed = timeoutTimer.delta();
        if (elapsed >= timeout)
          break;
      }
    if (null!=rv)
      {
        leaseObject(rv, clientId);
        debug(clientId + " got connection (" + newConnectionAcct
	      + " connection=" + rv + ")", null);
      }
    else
      {
        debug(clientId + " connection null for time "+timeout
	  + "ms for available " + numAvailableConnections() + '.');
	// After a timeout, a pending exception is thrown instead of returning null.
	checkPendingExceptions(); // can generate an exception
      }
    return rv;
  }
  

  public void setConnectionTimeoutMS(long connectionTimeoutMS)
    {
      this.connectionTimeoutMS = connectionTimeoutMS;
    }

  public long getConnectionTimeoutMS()
    {
      return connectionTimeoutMS;
    }

  public boolean isMyConnection(Connection c)
  {
    if (c!=null)
      {
	Connection tc = targetOf(c);
	synchronized (connectionGenerations)
	  {
	    // Keys are unwrapped connections, so proxied and unwrapped forms of the same connection
	    // match.
	    return connectionGenerations.containsKey(tc);
	  }
      }
    else
      return false;

  }

  public String toString()
  {
    return "Connection pool size: " + maxConnections
    	+ "\nDB_CONNECTION_TIMEOUT: " + connectionTimeoutMS
    	+ "\nDBC_INACTIVITY_TIMEOUT: " + lastAccessTimeout
    	+ "\nDBC_LIFETIME: " + fromCreationTimeout
	+ "\nGeneration "+currentGeneration+" for account " 
        + newConnectionAcct + " (" + super.toString() + ')';
  }

  /* Context:
   * This class follows the "a chain is as strong as its weakest link"
   * rule. If it is determined that a particular connection should no
   * longer be used, then all active and pooled connections are also
   * considered tainted.
   */
  synchronized
  void generationcide(Connection c)
  {
    int gen = getGenerationFor(c);
    if (gen==currentGeneration)
      {
        debug("killing generation "+gen+"; spawning new");
        killGeneration(gen);
        currentGeneration++;
      }
  }
  /**
   * Hook for destroying the connections of a retired generation;
   * does nothing in this implementation.
   */
  void killGeneration(int gen)
  {
  }

  /**
   * Returns Integer.MAX_VALUE for foreign connections, so they are never treated as an older
   * generation.
   */
  int getGenerationFor(Connection c)
  {
    if (isMyConnection(c))
      {
	Connection tc = targetOf(c);
	Integer gen = (Integer)connectionGenerations.get(tc);
	if (gen != null)
	  return gen.intValue();
      }
    return Integer.MAX_VALUE;
  }
  //
  // these methods provide hooks to be overridden by
  //  implementations
  //
  boolean isExceptionBad(Connection c, Exception e)
  {
    if (e instanceof SQLException)
      {
	// Non-SQL exceptions never retire a connection.
	return newConnectionAcct.isConnectionBad(c,(SQLException) e);
      }
    else
      {
	return false;
      }
  }
  
  /* Reads a list of connection names and instantiates an exception info handler class.
   * Each handler must implement interface com.fendatix.systemi.interfaces.ConnectionPool.DBExceptionInfo
   * This handler will be used to indentify bad and fatal database exceptions that can occur using specific databse, 
   * driver combination.
   * If the connection name is not specified (property DBDRIVER is not set), all SQLExceptions will be treated as bad
   */
  void populateDBExceptionInfo(Properties props)
  {
    String exceptionsProp = props.getProperty("DBDRIVER");
    if (exceptionsProp == null)
      {
	Logger.warning(classId(), "No driver list found (property DBDRIVER), any database exception will issue invalidating a connection.", null);
	return;
      }
    // Names are separated by ':'. StringTokenizer skips empty tokens, so "x::y" yields two names.
    StringTokenizer strTok = new StringTokenizer(exceptionsProp, ":", false);
    while (strTok.hasMoreTokens())
      {
	String connName = null;
	try
	  {
	    connName = strTok.nextToken();
	    // Dots in a driver name become underscores. For example, "a.b" loads class
	    // com.fendatix.systemi.sql.vendor.a_b.
	    String theClassName = "com.fendatix.systemi.sql.vendor." + connName.replace('.', '_');
	    Object o = Class.forName(theClassName).newInstance();
	    if ( o instanceof ConnectionPool.DBExceptionInfo)
	      {
		ConnectionPool.DBExceptionInfo exp = (ConnectionPool.DBExceptionInfo)o;
		// Keyed by the handler's own connection name, not the token. A later handler with the same
		// name replaces the earlier one.
		this.dbExceptionInfo.put(exp.getConnectionName(), exp);
		Logger.info(classId(), "Exception info handler for : " + exp.getDriverName() + 
			    " has been loaded.", null);
	      }
	    else
	      {
		Logger.warning(classId(), "Invalid class type for " + o.getClass().getName() + 
			       ", all SQL exception will issue invalidating of a connection for driver " + connName, null);
	      }

	  }
	catch (Throwable t)
	  {
	    Logger.error(classId(), "Unable to find/load/instantiate exception info handler for " + connName +  " (" + t, null);
	    Logger.info(classId(), "No Exception info handler set for driver " + connName + 
			", all SQL exception will be treated as fatal for a connection.", null);	    
	  }

      }

  }

  

  // 
  // internal methods associated with class data members
  //
  boolean destroyConnection(Connection c)
  {
    return returnConnectionImpl(c, true);
  }
  boolean returnConnectionImpl(Connection c, boolean knownBad)
  {
  	if (c instanceof ConnectionProxy) {
  		ConnectionProxy cp = (ConnectionProxy)c;
  		
  		// A proxy whose underlying connection is gone counts as already returned.
  		if ( (c = cp.getUnderlyingConnection()) == null ) {
  			// the pool already lost track of this connection
  			return true;
  		}
      
      cp.clean();
  	}
  
    if (false == isMyConnection(c))
      return false;
    // clean transactions here to be sure
    try
      {
  	   // Roll back before reuse so uncommitted work from the previous leasee is never seen by the
  	   // next one. A failed rollback is ignored because the connection is still pooled or
  	   // destroyed below.
  	   c.rollback();
      }
    catch (SQLException sqle)
      {
	// ignored, the connection is handled below anyway
      }
    boolean rv = false;
    // Only a connection with an active lease goes back into the pool. A second return of the same
    // connection finds no lease and returns false, so available never holds duplicates.
    if (cancelLeaseOn(c))
      {
        boolean realBadness = knownBad;
        // destroy the connection if it was bad OR is from an old generation
        if (false==realBadness)
  	{
  	  realBadness = isBroken(c);
  	  if (realBadness)
  	    {
  	      debug("destroying broken connection: "+c);
  	    }
  	}
        if (realBadness)
  	{
  	  connectioncide(c);
  	}
        else
  	{
  	  getStamped(c);
  	  available.put(c);
  	}
        rv = true;
      }
    return rv;
  }

  void connectioncide(Connection c)
  {
    if (c != null) {
	    // Order matters. safeClose only queues the connection for closing on the cleaner thread
	    // and drops its timestamp. forgetConnection removes its generation, so isMyConnection
	    // turns false. The decrement lets the grower create a replacement.
	    safeClose(c);
	    forgetConnection(c);
	    decrementConnectionCount();
  	}
  }

  void forgetConnection(Connection c)
  {
    synchronized (broken)
      {
	broken.remove(c);
      }
    synchronized (connectionGenerations)
      {
	connectionGenerations.remove(c);
      }
  }
  void safeClose(Connection c)
  {
    if (c != null) {
    	closed.add(c);
    }
    
    // Timestamps are kept only while an inactivity or lifetime limit is enabled.
    if (lastAccessTimeout > 0 || fromCreationTimeout > 0) { 
	    synchronized(timestamps) {
	      timestamps.remove(c);
	    }
	  }
  }
  
  boolean isExpired(Connection conn) {
  	if (lastAccessTimeout > 0 || fromCreationTimeout > 0) {
  		synchronized(timestamps) {
  			ConnTimestamp ts = (ConnTimestamp)timestamps.get(conn);
  			
  			if ( ts != null ) {
  				long now = System.currentTimeMillis();
  		    // The limits are strict. With lastAccessTimeout 60000, a connection last requested
  		    // 60001 ms ago is expired, but one requested 60000 ms ago is not.
  		    if ( (lastAccessTimeout > 0) && (now - ts.lastrequested > lastAccessTimeout)) {
  		    	debug("lastAccessTimeout for connection exceeded");
  		      return true;
  		    }
  		    if ( (fromCreationTimeout > 0) && (now - ts.timestamp > fromCreationTimeout)) {
  		    	debug("fromCreationTimeout for connection exceeded");
  		      return true;
  		    }
  			}
  		}
  	}
  	return false;
  }
	
  /**
   * Adds a timestamp entry the first time a connection is seen and touches the existing one
   * afterwards.
   */
  void getStamped(Connection c)
	{
    if (lastAccessTimeout > 0 || fromCreationTimeout > 0) {
  		synchronized(timestamps) {
  			ConnTimestamp ts = (ConnTimestamp)timestamps.get(c);
  			
  			if ( ts == null ) {
                timestamps.put(c, new ConnTimestamp());
  			}
  			else {
  				ts.touch(); 
  			}
  		}
  	}
	}
  
  /** 
   * Closes all available connections after cleaning them out of the
   *  pool.
   *<p>
   * Each available connection is fetched with a short wait so the
   *  call does not block while the queue is emptied.
   */
  void closeAllAvailable()
  {
    while (available.size()>0)
      {
        Connection c = null;
        try {
           // A wait of 1 ms keeps this loop from blocking while the queue drains.
           c = getConnection("closingAllConnections()", 1);
	   }
	catch (SQLException ignored)
	  {
	  }
        if (null!=c)
  	{
  	  cancelLeaseOn(c);
  	  connectioncide(c);
  	}
      }

  }
  /**
   * @return number of available connections in
   * the pool
   */
  synchronized long numAvailableConnections()
  {
    return available.size();
  }

  /**
   * @return number of connections leased out in 
   * the pool
   */
  synchronized long numLeasedConnections()
  {
    return leases.size();
  }

  /** 
   * Returns the number of total connections in this object pool 
   * (number available + number leased)
   */
  synchronized long numTotalConnections()
    {
      return numAvailableConnections() + numLeasedConnections();
    }

  private void checkPendingExceptions() throws SQLException
  {
    SQLException pending = null; 
    if (null!=(pending = getPendingException()))
      {
	debug("got propogated exception",pending);
	// I am pretty sure we will want to control exactly
	//  when problems are resolved; that is with the close
	//  reopen, not with get/add...
        throw pending;
      }
  }

  private SQLException getPendingException()
  {
    synchronized (pendingExceptions)
      {
	if (pendingExceptions.size() > 0)
	  {
	    SQLException pex = (SQLException)pendingExceptions.elementAt(0);
	    // First in, first out. Each call removes and returns one exception.
	    pendingExceptions.remove(0); // perhaps not the faster collection, but ok
	    return pex;
	  }
	else
	  return null;
      }
  }
  private void addPendingException(SQLException e)
  {
    synchronized (pendingExceptions)
      {
	pendingExceptions.add(e);
      }
  }


  private synchronized void leaseObject(Object o, String leasee)
  {
    leases.add(new Lease(o, leasee, getConnectionTimeoutMS()));
  }

  private synchronized boolean cancelLeaseOn(Object o) 
  {
    boolean result = false;
    for(Iterator i = leases.iterator(); !result && i.hasNext(); )
    {
      Lease lease = (Lease)i.next();
      // Leases are matched by identity, not equals(). The loop stops at the first match, so
      // removing from the Vector directly is never followed by another next() call that would
      // throw ConcurrentModificationException.
      if( lease.getObject() == o)
      {
        result = true;
        leases.remove(lease);
      }
    }
    return result;
  }

  public String leasedConnectionsToString() {
    String result = "";
    for( Iterator i = leases.iterator(); i.hasNext(); ) {
      Lease lease = (Lease)i.next();
      result += "\n -oo- connection ";
      result += lease.getObject();
      result += " leased by ";
      result += lease.getLeasee();
      result += " at ";
      result += lease.getLeaseDate();
    }
    return result;
  }
  
  
  public String connectionsToString() {
    String result = "\nTotal number connections: " + numTotalConnections();
    result += "\nAvailable connections: " + numAvailableConnections();
    result += printConnSet(available.cloneAsCollection().iterator());
    result += "\nClosed connections: " + closed.size();
    result += printConnSet(((List)closed.clone()).iterator());
    result += "\nBroken connections: " + broken.size();
    result += printConnSet(broken.iterator());
    result += "\nStamped connections: " + timestamps.size();
    return result;
  }

  protected String printConnSet(Iterator iter) {
  	StringBuffer sb = new StringBuffer();
    while( iter.hasNext() ) {
      Connection c = (Connection)iter.next();
      sb.append("\nconnection: ").
          append(c == null ?  "null" : "" + c).
          append( "@ " + timestamps.get(c) );
    }
    return sb.toString();
  }

  /**
   * Routes an exception from a wrapped connection to reportThrownException. Sources that are not
   * DBExceptionWrapper handlers are ignored.
   */
  class ExceptionListener implements ExceptionHandler
  {
    public void reportException(Object source, SQLException thrown)
    {
      // Unwraps until the source is no longer a proxy, which also handles a handler that is itself
      // a proxy.
      while (Proxy.isProxyClass(source.getClass()))
	{
	  source = Proxy.getInvocationHandler(source);
	}
      if (source instanceof DBExceptionWrapper)
	{
	  Connection copy = ((DBExceptionWrapper)source).connection();
	  reportThrownException(copy,thrown);
	}
    }
  }

  private Connection makeNewConnection()
  throws SQLException
  {
    Connection rv = null;
     
    Logger.debug(classId(), "Making new Connection for account: " + newConnectionAcct, null);
    rv = newConnectionAcct.connect();
    if (null!=rv)
      {
	if (null!=connectionSetup)
	  {
	    connectionSetup.setupConnection(rv);
	  }
	// Setup runs on the raw connection before proxying. The connection is tagged with the
	// generation current at creation time.
	rv = proxyFor(rv);
        synchronized (connectionGenerations)
  	{
  	  connectionGenerations.put(rv, new Integer(currentGeneration));
  	}
      }
    return rv;
  }

  /* Hook for wrapping a newly created connection; returns it unchanged here. */
  Connection proxyFor(Connection rv)
  {
    return rv;
  }

  /**
   * Unwraps a DBExceptionWrapper proxy to find the underlying
   * connection; otherwise returns the given connection.
   */
  Connection targetOf(Connection c)
  {
    Connection tc = c;
    Class pc = c.getClass();
    if (Proxy.isProxyClass(pc))
      {
	InvocationHandler ih;
        ih = Proxy.getInvocationHandler(c);
        if (ih instanceof DBExceptionWrapper)
	  {
            Object o = ((DBExceptionWrapper)ih).target();
            // If the handler's target is not a Connection, the original is kept.
            tc = (o instanceof Connection ? (Connection)o : tc);
	  }
      }
    return tc;
  }


  private void closeConnections() {
    for (Connection connection = (Connection)closed.get(getCleanerInterval(), 0); connection != null; connection = (Connection)closed.get(getCleanerInterval(), 0)) {
      try {
        connection.close();
      } catch (Exception e) {
        // ignore
      }
    }
  }
  /**
   * Cleans up the pool by destroying expired leases and extra
   * connections found in the available collection
   */
  private synchronized void cleanPool() {
    // first scan the active connections for any that are excessively active
    if (getConnectionTimeoutMS()>0) {
      for (Iterator iter = leases.iterator(); iter.hasNext();) {
        Lease l = (Lease) iter.next();
        if (l.isExpired()) {
  	Connection c = (Connection)l.getObject();
          debug("expiring lease on connection: "+c);
  	connectioncide(c);
          // Removing through the iterator keeps the loop valid while it walks leases.
          iter.remove();
        }
      }
    }

    // then cull all available connections if need be
    while (available.size() > 0 && ((available.size() + leases.size()) > getSize())) {
      Connection avail = (Connection)available.getNoBlock();
      if (avail != null) {
        debug("removing extra connection: " + avail);
        connectioncide(avail);
      }
    }

    // finally drop expired available connections, putting the others back
    for (int i=0; i < available.size(); i++) {
      Connection conn = (Connection)available.getNoBlock();
      if(conn == null) { // got to the end
        break;
      }
      if (isExpired(conn)) {
        debug("removing expiring connection: "+conn);
        connectioncide(conn);
      }
      else {
        available.add(conn);
      }
    }
  }

  private long getCleanerInterval() { return CLEANER_INTERVAL; }

  private long getGrowerInterval() { return GROWER_INTERVAL; }
  
  private void decrementConnectionCount() {
    if (poolGrower != null) {
	    synchronized (poolGrower) {
	      poolGrower.totalCreated--;
	    }
	  }
  }

  private LockedQueue available = new LockedQueue();
  private LockedQueueX closed = new LockedQueueX(10);
  private Vector leases = new Vector();
  private Set broken = new HashSet();

  private Map timestamps = new HashMap();
  
  private Hashtable dbExceptionInfo = new Hashtable();
  /**
   * Generations start at 1 and only ever increase.
   */
  private int currentGeneration = 1;
  private Hashtable connectionGenerations = new Hashtable();
  private int maxConnections;
  private DBAccount newConnectionAcct;
  private ConnectionSetup connectionSetup = null;
  private long connectionTimeoutMS = 0;
  private Vector pendingExceptions = new Vector();
  protected long lastAccessTimeout;
  protected long fromCreationTimeout;

  private PoolCleaner poolCleaner = null;
  private PoolGrower poolGrower = null;
  /**
   * Both intervals are in milliseconds.
   */
  private final static int CLEANER_INTERVAL = 1000; // one second
  private final static int GROWER_INTERVAL = 750;
  private String classId = null;
  /**
   * Flag for handing out proxied connections; switched off.
   */
  public static final boolean RETURNPROXIES = false;
	
  String classId()
  {
    // Built from toString on the first call and cached, so later state changes do not alter it.
    if (classId== null)
      {
	String s = toString();
	classId = s.substring(s.lastIndexOf('.')+1);
      }
    return classId;
  }
  private static final boolean debug = true;
  void debug(String mesg)
  {
    debug(mesg, null);
    
  }
  void debug(String mesg, Exception e)
  {
    Logger.debug(classId(), mesg, e);
    
  }
  void info(String mesg)
  {
    Logger.info(classId(), mesg, null);
  }

    /**
     * Background thread that, every second, expires leases, shrinks the pool to its size, drops
     * expired idle connections and closes queued connections.
     */
    static class PoolCleaner extends WorkerThread
    {
        private final DBConnectionPool pool;

        PoolCleaner(DBConnectionPool pool)
        {
            this.pool = pool;
        }

        protected void runOnce()
        {
	  try {
            // The sleep comes first, so the first clean runs one interval after start.
            xsleep(pool.getCleanerInterval());
	    // some priority needed for that "shrink down to pool size"
            pool.cleanPool();
            pool.closeConnections();
  	  String foo =  " numWaiting: " + pool.available.numThreadsWaiting() +
  	    " available: " + pool.available.size() +
  	      " leases: " + pool.leases.size() +
  		" max:" + pool.maxConnections + " gen:" + pool.currentGeneration;
          pool.debug("after Pool Cleaner run: " + foo);
	  } catch (Throwable ex) {
	    // ThreadDeath is rethrown so the thread can be stopped. Any other throwable is logged and
	    // the cleaner keeps running.
	    if (ex instanceof ThreadDeath) {
	      Logger.warning("DBConnection Pool Cleaner", "Caught ThreadDeath.", null);
	      throw (ThreadDeath) ex;
	    } else {
	      Logger.warning("DBConnection Pool Cleaner", "Unhandled exception in pool cleaner.", ex);
	    }
	  }
        }
    }

    /**
     * Background thread that creates connections for threads blocked on available. totalCreated
     * counts live connections and is decremented whenever one is destroyed.
     */
    static class PoolGrower extends WorkerThread
    {
        int totalCreated;
        private final DBConnectionPool pool;

    PoolGrower(DBConnectionPool pool)
      {
        this.pool = pool;
	totalCreated = 0;
      }

    void growIfNeeded()
      {
        Connection e = null;
        // Waits up to 10 seconds (10*1000 ms) for a thread to block on available before checking
        // demand.
        pool.available.waitForBlockingThread(10*1000);
        int createdThisTime = 0;
        int ex = 0;
        // multiple threads may access numWaitingThreads
        //  and just to be safe for now, some little extra safety...

	synchronized(this) {
        // we can very redundantly check this because ONLY we will ever touch it
        //  because we are the only one to grow
	while ((createdThisTime+ex<pool.available.numThreadsWaiting())
               && (totalCreated<pool.maxConnections))
	  {
	    try
	      {
		String foo = "createdThisTime: " + createdThisTime +
		  " numWaiting: " + pool.available.numThreadsWaiting() +
		  " totalCreated: " + totalCreated +
		  " available: " + pool.available.size() +
		  " leases: " + pool.leases.size() +
		  " max:" + pool.maxConnections + " gen:" + pool.currentGeneration +
		  " ex:"+ex+'/';
		pool.debug("creating: "+foo+pool.newConnectionAcct);
		e = pool.makeNewConnection();
		pool.debug("successful");
		// Stamp before adding, so an expiry check never sees this connection without a timestamp
		// entry.
		pool.getStamped(e);
		pool.available.add(e);
		createdThisTime++;
		totalCreated++;
	      }
	    catch (SQLException sqle)
	      {
		// Stop this round after the first failure. The exception is queued so that a thread
		// waiting in getConnection throws it.
		ex++;
		pool.debug("failed; "+pool.newConnectionAcct, sqle);
		pool.addPendingException(sqle);
		pool.available.failNext();
		break;
	      }
	  }
	}
      }

        protected void runOnce()
        {
          try {
            growIfNeeded();
          } catch (Exception ex) {
            pool.debug("Grower: runOnce: caught exception", ex);
          }
          // Sleeps even after an exception, so a failing grow is retried every 750 ms.
          xsleep(pool.getGrowerInterval());
        }
    }
}
