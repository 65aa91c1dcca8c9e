/*
 * Runs each submitted Runnable on a cached daemon worker thread, and creates a new worker only
 * while the busy count is under the limit. Otherwise the caller blocks until a worker comes back.
 * executeThread takes a worker from freeThreads or creates one, records it in busyThreads and
 * hands it the job. The worker runs the job, removes itself from busyThreads, then either rejoins
 * freeThreads and wakes one blocked caller, or ends when the cache is full. Each collection is
 * guarded by locking on itself.
 */
package com.fendatix.systemi.server.common;

import com.fendatix.systemi.interfaces.ThreadPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

/**
 * simple thread pool.  ThreadPool.executeThread will
 * block until a thread can be created or recycled to run the
 * passed in Runnable.
 *
 */
public final class ThreadPoolImpl implements ThreadPool
{

  /**
   * Used only to number the default names of new workers; each construction increments it.
   */
  protected volatile int		threadCount;
  
  protected ArrayList freeThreads;
  protected HashMap   busyThreads;
  
  protected int maxThreads;

  public ThreadPoolImpl( Properties config )
  {
    try
    {
            // A missing or non-numeric THREADSINPOOL makes parseInt throw, so the catch falls back
            // to 20; an explicit 0 is kept and means no limit on busy workers.
            maxThreads = Integer.parseInt( config.getProperty( "THREADSINPOOL" ) );

      // if it is negative
      // set the default value
            if ( maxThreads < 0 )
      {
        maxThreads = 20;
      }
    }
    catch ( Exception e )
    {
      maxThreads = 20;
    }
    freeThreads = new ArrayList( maxThreads );
    busyThreads = new HashMap( maxThreads );
  }

  /**
  * set max # of thread to cache
  * If 0, number of threads are capped only by Java capability.
  */
  public void setMaxThreads( int threads )
  {
    // Values 1, 2 and negatives are ignored, and the old limit stays.
    if ( threads > 2 || threads == 0)
    {
      maxThreads = threads;
    }
  }
  
  /**
   * return max # of thread to cache
   * If 0, number of threads are capped only by Java capability.
   */
  public int getMaxThreads( ) 
  {
    return maxThreads;
  }

  /**
   * run Runnable with a Thread
   */
  public void executeThread(Runnable runner)
  {
    PooledThread thread = null;
    do
    {
      synchronized ( freeThreads )
      {
        if ( freeThreads.size() > 0 )
        {
          thread = (PooledThread) freeThreads.remove( 0 );
        }
      }

      // A cached worker that has ended, for instance after interrupt set its quit flag, is dropped
      // here, and the loop looks for another.
      if( thread != null && !thread.isAlive() )
      thread = null;

      if ( thread == null )
      {
        synchronized ( busyThreads )
        {
          if ( busyThreads.size() < maxThreads || maxThreads == 0 )
          {
            thread = new PooledThread( this );
          }
        }
      }

      if ( thread == null )
      {
        synchronized( freeThreads )
        {
          try
          {
            // The emptiness check is made under the same lock, so a worker that rejoined just
            // before is not missed; the wait ends when a finishing worker calls notify.
            if ( freeThreads.isEmpty() )
            {
              freeThreads.wait();
            }
          }
          catch (InterruptedException ex)
          {
          }
        }
      }
    } while ( thread == null );

    thread.setName( "ThreadPoolImpl: " + runner );

    synchronized ( busyThreads )
    {
      busyThreads.put( thread, thread );
    }

    // The runner is set last, after the busy entry exists, so the worker's later removal from
    // busyThreads finds its own entry.
    thread.setRunner( runner );
  } // executeThread
  
  protected void finalize( ) throws Throwable
  {
    synchronized ( freeThreads )
    {
      Iterator iterator = freeThreads.iterator( );
      while ( iterator.hasNext( ) )
      {
        ((PooledThread)iterator.next()).interrupt();
      }
    }
    synchronized ( busyThreads )
    {
      Iterator iterator = busyThreads.keySet( ).iterator( );
      while ( iterator.hasNext( ) )
      {
        ((PooledThread)iterator.next()).interrupt();
      }
    }
    
    super.finalize();
  } // finalize
  
  
  public String toString( ) 
  {
    if ( freeThreads == null || busyThreads == null )
    {
      return super.toString( ) + " not initialized yet.";
    }
    else 
    {
      return "free threads " + freeThreads.size( ) + " busy threads " + busyThreads.size( );
    }
  }

  static class PooledThread extends Thread
  {

    Runnable  runner;
    boolean   quit;
    private final ThreadPoolImpl pool;

    PooledThread( ThreadPoolImpl pool )
    {
      super( "ThreadPoolImpl-PooledThread-"+ (pool.threadCount++) );
      this.pool = pool;
      setDaemon( true );
      start( );
    }

    /**
     * The method holds this worker's monitor except while inside wait, so setRunner can only get
     * in while the worker is idle. A worker that has just rejoined freeThreads keeps the monitor
     * until it waits again, and a caller handing it a job blocks until then.
     */
    public synchronized void run( )
    {
      int busyCount = 0;
      do
      {
        if(runner == null)
        {
          try
          {
            wait();
          }
          catch ( InterruptedException ex )
          {
          }
        }

        if ( runner != null )
        {
          try
          {
            runner.run();
          }
          catch (Throwable ex)
          {
			ex.printStackTrace( );
          }
          runner = null;
          synchronized ( pool.busyThreads )
          {
            pool.busyThreads.remove( this );
            busyCount = pool.busyThreads.size( );
          }
          synchronized ( pool.freeThreads )
          {
            // too many cached threads: let this one end
            if ( pool.freeThreads.size( ) + busyCount > pool.maxThreads )
            {
				return;
            }
            pool.freeThreads.add( this );
            pool.freeThreads.notify( );
          }
        }
      } while ( ! quit );
    } // run

    public synchronized void interrupt( )
    {
      // Setting quit before interrupting means a waiting worker leaves its loop once the
      // interrupted wait returns with runner still null.
      quit = true;
      super.interrupt();
    } // interrupt
	
    synchronized void setRunner( Runnable runner )
    {
      // Stops a second job from being handed to a worker whose current job has not finished.
      if (this.runner != null)
      {
        String s = "Invalid worker thread state, " +
			"current runner not null.";
        throw new  RuntimeException(s);
      }
      this.runner = runner;
      notifyAll();
    }
  }
}
