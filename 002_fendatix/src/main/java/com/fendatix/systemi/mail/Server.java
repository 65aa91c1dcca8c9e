/*
 * Runs the mail-sending component. start() reads queue sizes, timings and database settings from
 * the component properties, falling back to Controller for the database. It then resets queue rows
 * left in processing, starts a pool of Worker threads and loops on the calling thread. Each pass
 * tops up the shared in-memory mailQueue from the database through EmailTask.fetch, then waits up
 * to pollWait milliseconds on monitor. Workers take EmailTask objects off mailQueue, send them and
 * record the attempt, so the poll loop produces and the workers consume.
 */
package com.fendatix.systemi.mail;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.ComponentBase;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.util.AroundString;
import com.fendatix.util.LockedQueueX;
import com.fendatix.util.WorkerThread;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 *
 * Mail-sender component used to generate and send email messages.
 * <br>
 *
 * It polls the email queue table and hands the fetched email tasks to a
 * pool of worker threads.<br>
 *
 **/

public class Server extends ComponentBase implements Runnable
{
  /**
   * Target fill level of mailQueue; a poll fetches nothing once the queue holds this many tasks.
   */
  protected int		maxInMemorySize = 100;
  /**
   * Smallest batch a poll fetches, and the extra queue capacity above maxInMemorySize so that such
   * a batch still fits.
   */
  protected int 	readOverflow    = 10;
  protected int 	nWorkers        = 10;
  protected int 	maxFailedAttempt= 3;
  /**
   * Configured in seconds; start() stores it in milliseconds.
   */
  protected int         mailTimeout     = 20;
  /**
   * Configured in seconds; start() converts it to milliseconds for the wait in waitNext().
   */
  protected int         pollWait        = 60;
  /**
   * Only the value "yes", in any letter case, turns this on; see allowMultipleMailsToSameId().
   */
  protected String      multipleMailsToSameId="no";
  protected String 	emailFromFormat = "enterprise_name";

  /**
   * The poll loop waits on this object; a notify on it wakes the loop before pollWait has passed.
   */
  protected Object      monitor         = new Object();

  protected Worker[]		workers;

  //
  // DB configuration
  //

  String	dbUrl;
  String	dbSchema;
  String 	dbPass;

  protected LockedQueueX		mailQueue;

  private static final String		CLASS_ID	= "mail.Server";

    public void start()
    {
        // Each property overrides the default above; the defaults stand when a key is absent.
        nWorkers      =AroundString.getIntProperty(properties,"THREADSINPOOL",nWorkers);
        maxInMemorySize=AroundString.getIntProperty(properties,"MAXQUEUESIZE",maxInMemorySize);
        readOverflow  =AroundString.getIntProperty(properties,"QUEUEOVERFLOW",readOverflow);
        maxFailedAttempt  =AroundString.getIntProperty(properties,"MAXFAILED",maxFailedAttempt);
        // Seconds become milliseconds, e.g. SMTP_TIMEOUT 20 gives 20000.
        mailTimeout  =AroundString.getIntProperty(properties,"SMTP_TIMEOUT",mailTimeout)*1000;
        pollWait      =AroundString.getIntProperty(properties,"POLLDURATION",pollWait)*1000;

        // Capacity is target plus overflow, e.g. 100 + 10 = 110, so a full overflow batch fits
        // even at the target size.
        mailQueue  =new LockedQueueX(maxInMemorySize+readOverflow);

        if(properties!=null)
        {
            dbUrl        = properties.getProperty("DBURL");
            dbSchema     = properties.getProperty("DBUSER");
            dbPass       = properties.getProperty("DBPASSWD");
            multipleMailsToSameId=properties.getProperty("ALLOW_MULTIPLE_MAILS_TO_SAME_ID", multipleMailsToSameId);
            emailFromFormat=properties.getProperty("EMAIL_FROM_FORMAT", emailFromFormat);
        }

        // When the component properties give no DBURL, all three settings come from Controller, so
        // a component-level DBURL needs its own user and password too.
        if(dbUrl==null)
        {
          dbUrl 	= Controller.getProperty("DBURL");
          dbSchema 	= Controller.getProperty("DBUSER");
          dbPass    = Controller.getProperty("DBPASSWD");
        }

        // Stale rows are reset before any worker or poll runs, so they can be fetched again on the
        // first pass.
        fixQueue();
        startWorkers();
        super.start();
        // Blocks the calling thread in the poll loop until running becomes false.
        run();
    }

  public void run()
  {
    Logger.debug(CLASS_ID, "Run", null);

    while(running)
    {
      checkQueue();
      waitNext();
    }
  }

  // Get autocommited connection
  public Connection getConnection() throws SQLException
  {
      return getConnection(false);
  }

  // Get transactional or autocommitted connection
  public Connection getConnection(boolean transactional)
      throws SQLException
  {
	  Connection conn = null;
	  
	  if(transactional)
	  {
		  conn=Controller.getConnectionPool().getTransactionalConnection(CLASS_ID, dbUrl, dbSchema,
				  dbPass, 0L);
	  }
	  else
	  {
		  conn=Controller.getConnectionPool().getAutoCommittedConnection(CLASS_ID, dbUrl, dbSchema,
				  dbPass, 0L);
	  }

    // The message shows the URL and user but masks the password.
    if(conn==null)
      throw new SQLException("Cannot obtain a connection "+
                             dbUrl+';'+dbSchema+";"+"******"+".");

    return conn;
  }

  public int getMaxFailedAttempts()
  {
    return maxFailedAttempt;
  }
  public boolean allowMultipleMailsToSameId() 
  {
    return "yes".equalsIgnoreCase(multipleMailsToSameId);
  }
  public String getEmailFromFormat()
  {
	return this.emailFromFormat;
  }

  public Properties getProperties()
  {
    return properties;
  }


  // Start worker threads.
  protected void startWorkers()
  {
    // One Worker per configured thread; with zero threads nothing takes tasks off the queue.
    workers = new Worker[nWorkers];

    for(int i=0;i<workers.length;i++)
    {
      workers[i]=new Worker(this);
      workers[i].start();
    }
  }


  // Check queue for emails
  protected void checkQueue()
  {
    int         need = 0;

    // The lock is held only while the size is read; the database fetch below runs after it is
    // released.
    synchronized(mailQueue)
    {
          int size = mailQueue.size();

          if(size>=maxInMemorySize)
            return; 

          // For example, with target 100 and overflow 10, size 40 gives need 60, while size 95
          // gives 5, which is raised to 10.
          need = maxInMemorySize-size;
          if(need<readOverflow)
            need = readOverflow;
    }

    getMailTasks(need);
  }

  // Reset records left in processing state back to waiting
  protected void fixQueue()
  {
    Connection  conn         = null;
    Statement   st           = null;
    String      updateSQL    =
            "UPDATE SI_EMAIL_QUEUE SET STATUS_FLAG='W' "+
            "WHERE STATUS_FLAG='P'";

    try
    {
      conn = getConnection();

      st   = conn.createStatement();

      // The row count n is logged only when at least one row was reset.
      int n   = st.executeUpdate(updateSQL);

      if(n>0)
        Logger.info(CLASS_ID,
                    "Fixed "+n+" in processing records.", null);
    }
    catch(SQLException se)
    {
      Logger.error(CLASS_ID,
                   "An exception at fixing in process records.", se);
    }
    finally
    {
      // st or conn is null if getConnection failed; the catch-all absorbs that as well as close
      // errors.
      try { st.close(); } catch(Exception e) {}
      try { conn.close(); } catch(Exception e) {}
    }
  }

  protected void waitNext()
  {
    synchronized(monitor)
    {
      // An interrupt only ends this wait early; the loop goes on while running is true.
      try { monitor.wait(pollWait); }
      catch(InterruptedException ie) {}
    }
  }


  protected void getMailTasks( int n )
  {
    EmailTask[]	      mailTasks = null;

    try
    {
      // On an exception it is logged and this pass queues nothing.
      mailTasks = EmailTask.fetch(n,this);
    }
    catch(Exception e1)
    {
      Logger.error(CLASS_ID,"Exception in getting mail tasks.",e1);
    }

    if(mailTasks==null)
      return;

    for(int i=0;i<mailTasks.length;i++)
    {
      // The first null entry ends the batch, so fetch may return a partly filled array.
      if(mailTasks[i]==null)
        break;

      mailQueue.put(mailTasks[i]);
    }
  }


    /**
     * A pool thread that takes one task per runOnce() call and sends it.
     */
    static class Worker extends WorkerThread
    {
        private final Server this$0;

        Worker(Server server)
        {
            this$0 = server;
        }

        protected void runOnce()
        {
            // When no task is returned, the worker calls tellStop and returns without sending.
            EmailTask mailTask =(EmailTask)this$0.mailQueue.get(0L, 0L);

            if(mailTask==null)
            {
                tellStop();
                return;
            }

            try
            {
                // The send result goes to updateAttempt; a Throwable from either call is logged
                // here, so runOnce returns normally.
                boolean requeueStatus=mailTask.buildAndSend();
                mailTask.updateAttempt(requeueStatus);
            }
            catch (Throwable t)
            {
                Logger.error("mail.Server", "Unhandled exception in mail processing.", t);
            }
        }
    }

}
