/*
 * Runs tasks at their scheduled times using one scheduling thread and a pool of worker threads.
 * Pending tasks sit in scheduledTasks, which is sorted after each change, and its first entry is
 * treated as the next one due. The scheduling thread sleeps until that time or until notifyOfEvent
 * wakes it, then puts ready tasks on workQueue and into runningTasks. Workers take tasks from the
 * queue, execute them and drop them from runningTasks when done, while recurring tasks go back
 * into scheduledTasks with their next run date. Both lists are guarded by taskAccessMonitor, and
 * start must run before any dispatch because it creates workQueue.
 */
package com.fendatix.systemi.server.core;

import com.fendatix.log.Logger;
import com.fendatix.systemi.distributed.monitor.Tasks;
import com.fendatix.systemi.distributed.monitor.Threads;
import com.fendatix.systemi.server.component.Alert;
import com.fendatix.systemi.server.component.Metric;
import com.fendatix.systemi.server.schedule.GenericTask;
import com.fendatix.systemi.server.schedule.Schedule;
import com.fendatix.util.LockedQueueX;
import com.fendatix.util.WorkerThread;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

public class Scheduler
{
	/**
	 * Stores the configuration later read by startWorkerThreads and the name appended to the
	 * scheduling thread's name; no thread is started here.
	 */
	public Scheduler( Properties properties, String name )
	{
		this.properties = properties;
		this.name = name;
		formatter = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.SSS Z", Locale.US );
	}

   /**
    * Workers are started first so workQueue exists before the scheduling thread can put tasks on
    * it. The scheduling thread is a daemon, so it does not keep the JVM alive by itself.
    */
   public void start()
   {
      startWorkerThreads();

      schedulingThread.setName( classId() + name );

      schedulingThread.setDaemon( true );
      schedulingThread.start();
   }

   public boolean isRunning()
   {
      return schedulingThread.isAlive();
   }

   /**
    * Workers are stopped first, then the scheduling thread; the interrupt wakes it from
    * eventSem.wait so it does not sleep out a wait of up to 3 s. Interrupts during the join are
    * ignored, and the join gives up after 10 s even if the thread is still alive.
    */
   public void stop()
   {
      stopWorkerThreads();

      schedulingThread.tellStop();

      schedulingThread.interrupt();

      try
      {
         schedulingThread.join( SCHEDULER_THREAD_STOP_TIMEOUT );
      }
      catch ( InterruptedException ie )
      {}
   }

   /**
    * Both lists are checked under one lock, so a task moving from scheduled to running is not
    * missed between the two lookups. Membership uses the tasks' equals.
    */
   public boolean hasKnowledgeOf( GenericTask task )
   {
      boolean haveKnow;

      synchronized ( taskAccessMonitor )
      {
         haveKnow = scheduledTasks.contains( task ) || runningTasks.contains( task );
      }

      return haveKnow;
   }

   /**
    * Null is ignored. Adding replaces any equal task, then resorts and wakes the scheduling
    * thread, so a task due sooner than the current head is not held back by the current wait.
    */
   public void add( GenericTask task )
   {
      if ( task != null )
      {
         addImpl( task );

         taskUpdated( task );
      }
   }

   /**
    * The argument is not used. Any change to a scheduled task's run time needs this call, so the
    * list order and the scheduling thread's wait are recomputed.
    */
   public void taskUpdated( GenericTask task )
   {
      sortScheduledTasks();

      notifyOfEvent();
   }

   /**
    * Searches scheduled tasks before running ones and returns the first task whose name equals the
    * given one, or null; a null name finds nothing.
    */
   public GenericTask getTaskNamed( String name )
   {
      synchronized ( taskAccessMonitor )
      {
         GenericTask retval;

         for ( GenericTask currentTask : (List<GenericTask>) scheduledTasks )
         {
            if ( currentTask.getTaskName().equals( name ) )
            {
               retval = currentTask;

               return retval;
            }
         }

         for ( GenericTask currentTask : (List<GenericTask>) runningTasks )
         {
            if ( currentTask.getTaskName().equals( name ) )
            {
               retval = currentTask;

               return retval;
            }
         }

         retval = null;

         return retval;
      }
   }

   public void removeTaskNamed( String name )
   {
      GenericTask task = getTaskNamed( name );

      if ( task != null )
      {
         remove( task );
      }
   }

   /**
    * Marks the task removed and drops every equal entry from both lists; this does not touch a
    * worker already executing it. The wake-up is sent after the monitor is released.
    */
   public void remove( GenericTask task )
   {
      if ( task != null )
      {
         synchronized ( taskAccessMonitor )
         {
            task.setRemoved( true );

            removeAllInstancesFrom( task, runningTasks );

            removeAllInstancesFrom( task, scheduledTasks );
         }

         notifyOfEvent();
      }
   }

   /**
    * Builds the snapshot under the monitor: one entry per non-null task, scheduled tasks before
    * running ones.
    */
   public Threads[] getThreadInformation()
   {
      Vector results = new Vector();

      synchronized ( taskAccessMonitor )
      {
         addTaskThreadInfoTo( scheduledTasks, results );

         addTaskThreadInfoTo( runningTasks, results );
      }

      return (Threads[]) results.toArray( new Threads[results.size()] );
   }

   /**
    * Returns the metric ids of running tasks as Longs in list order, in a new collection; equal
    * ids are kept.
    */
   public Collection runningTaskIds()
   {
      Collection ids = new Vector();

      Metric siObject;

      synchronized ( taskAccessMonitor )
      {
         for ( GenericTask task : (List<GenericTask>) runningTasks )
         {
            int i = 0;

            siObject = task.getSchedule().getSIObject();

            ids.add( new Long( siObject.getId() ) );
         }

         return ids;
      }
   }

	public boolean getSkipExec()
	{
		return skipExec;
	}

	/**
	 * When true, ready tasks are marked completed instead of being queued, and
	 * getThreadInformation reports state -1 for every task.
	 */
	public void setSkipExec( boolean skipExec )
	{
		this.skipExec = skipExec;
	}

   /**
    * Removes the task from runningTasks, then removes every equal scheduled entry so at most one
    * copy remains, and appends it. The caller must sort afterwards, as add and
    * rescheduleTaskInstances do. The nested hasKnowledgeOf call reenters the same monitor.
    */
   protected void addImpl( GenericTask task )
   {
      int i = 0;

      if ( task != null )
      {
         Logger.debug( classId(), "adding task: " + task, null );

         synchronized ( taskAccessMonitor )
         {
            removeFromRunning( task );

            if ( hasKnowledgeOf( task ) )
            {
               removeFromScheduled( task );

               Logger.debug( classId(), "all instances of scheduled task : " + task + " have been replaced.", null );
            }

            scheduledTasks.add( task );
         }
      }
   }

   void sortScheduledTasks()
   {
      synchronized ( taskAccessMonitor )
      {
         Collections.sort( scheduledTasks );
      }
   }

   int numScheduled()
   {
      synchronized ( taskAccessMonitor )
      {
         return scheduledTasks.size();
      }
   }

   /**
    * MAXTHREADS sets the pool size. A missing or non-numeric value makes parseInt throw
    * NumberFormatException, which keeps the default of 10, and a value of 0 or less starts no
    * workers. The queue is created before any worker starts, so workers never see it as null.
    */
   void startWorkerThreads()
   {
      int threadCount = 10;

      try
      {
         threadCount = Integer.parseInt( properties.getProperty( "MAXTHREADS" ) );
      }
      catch ( NumberFormatException e )
      {
      }

      workQueue = new LockedQueueX( threadCount );

      Logger.debug( classId(), "starting " + threadCount + " threads", null );

      for ( int i = 0; i < threadCount; ++i )
      {
         startWorkerThread( i );
      }
   }

   void startWorkerThread( int n )
   {
      WorkerThread wt = new TaskRunningThread(this);

      wt.setName( classId() + ' ' + "WorkerThread " + n );

      wt.start();

      workerThreads.add( wt );
   }

   /**
    * Each worker is removed from the list, told to stop and joined for up to 1 s, one after
    * another, so 10 workers can take about 10 s in all.
    */
   void stopWorkerThreads()
   {
      for ( Iterator iter = workerThreads.iterator(); iter.hasNext(); )
      {
         WorkerThread wt = (WorkerThread) iter.next();

         iter.remove();

         wt.tellStop();

         try
         {
            wt.join( WORKER_THREAD_STOP_TIMEOUT );
         }
         catch ( InterruptedException ie )
         {}
      }
   }

   void debug( String str )
   {
      Logger.debug( classId(), str, null );
   }

   /**
    * List.remove drops only one equal element per call, so looping until it returns false clears
    * duplicates too.
    */
   void removeAllInstancesFrom( Object task, Collection list )
   {
      int i = 0;

      while ( list.remove( task ) )
      {}
   }

   /**
    * Adds one Threads entry per non-null task, with ids narrowed to int by the casts. A null name
    * is logged and replaced by an empty string, and the first Threads argument is always empty.
    * State is -1 when execution is skipped, 1 while the task reports running, and 0 otherwise.
    */
   void addTaskThreadInfoTo( Collection tasks, Vector results )
   {
      String info;
      Tasks taskData;
      int state;

      for ( GenericTask task : (Collection<GenericTask>) tasks )
      {
         taskData = null;

         if ( task != null )
         {
            Schedule schedule = task.getSchedule();

            Metric siObject = schedule.getSIObject();

            info = siObject instanceof Alert ? ( (Alert) siObject ).getAlertName() : siObject.getName();

            if ( info == null )
            {
               Logger.error( classId(), "Name is null for element " + siObject
                                        + ", empty is used.", null );

               info = "";
            }

            taskData = new Tasks( info, (int) siObject.getId(), (int) siObject.getEnterpriseId(),
                                  (int) siObject.getHomeId(), schedule.getScheduledToRun().getTime(), schedule
                                     .getScheduleInterval() );

            info = "";

            state = skipExec ? -1 : task.isRunning() ? 1 : 0;

            results.add( new Threads( info, state, taskData ) );
         }
      }
   }

   void removeFromRunning( GenericTask task )
   {
      synchronized ( taskAccessMonitor )
      {
         removeAllInstancesFrom( task, runningTasks );
      }
   }

   void removeFromScheduled( GenericTask task )
   {
      synchronized ( taskAccessMonitor )
      {
         removeAllInstancesFrom( task, scheduledTasks );
      }
   }

   /**
    * Waits on eventSem for at most 3 s, or less when the head task is due sooner. Example: head
    * due in 1200 ms waits 1200 ms; due in 10 s waits 3000 ms; overdue by 50 ms gives -50, so there
    * is no wait and dispatch follows at once. With nothing scheduled it waits the full 3 s, and
    * notifyOfEvent or an interrupt ends the wait early.
    */
   void waitForNextEvent()
   {
      try
      {
         synchronized ( eventSem )
         {
            long timeToWait = 0;

            timeToWait = 3000;

            if ( numScheduled() > 0 )
            {
               timeToWait = timeBeforeNextTask();
            }

            if ( timeToWait > 3000 )
            {
               timeToWait = 3000;
            }

            if ( timeToWait > 0 )
            {
               eventSem.wait( timeToWait );
            }
         }
      }
      catch ( InterruptedException ie )
      {}
   }

   void notifyOfEvent()
   {
      synchronized ( eventSem )
      {
         eventSem.notifyAll();
      }
   }

   /**
    * Milliseconds until the first scheduled task is due: negative when it is overdue, 0 when
    * nothing is scheduled.
    */
   long timeBeforeNextTask()
   {
      synchronized ( taskAccessMonitor )
      {
         if ( scheduledTasks.size() > 0 )
         {
            GenericTask task = (GenericTask) scheduledTasks.get( 0 );

            return task.getSchedule().getScheduledToRun().getTime() - timeNow();
         }
         else
         {
            return 0;
         }
      }
   }

   /**
    * Re-adds each task, then resorts and wakes the scheduler once for the whole batch; an empty
    * batch changes nothing.
    */
   void rescheduleTaskInstances( Collection tasks )
   {
      for ( GenericTask task : (Collection<GenericTask>) tasks )
      {
         addImpl( task );
      }

      if ( tasks.size() > 0 )
      {
         taskUpdated( null );
      }
   }

   /**
    * Works on a copy of scheduledTasks and installs the copy at the end, all under the monitor;
    * the cast needs scheduledTasks to be a Vector. Expired tasks are dropped. The scan stops at
    * the first task that does not want to run, so tasks after it wait for a later pass. Skipped
    * tasks stay in the copy, while dispatched ones leave it and go onto workQueue.
    */
   void scheduleReadyTasks()
   {
      synchronized ( taskAccessMonitor )
      {
         List oldScheduledPendingList = (List) ( (Vector) scheduledTasks ).clone();

         Iterator iter = oldScheduledPendingList.iterator();

         Collection tasksForReadding = new Vector();

         Collection dispatchedTasks = new Vector();

         while ( iter.hasNext() )
         {
            GenericTask task = (GenericTask) iter.next();

            Schedule schedule = task.getSchedule();

            if ( schedule.hasExpired() )
            {
               iter.remove();

               continue;
            }

            if ( !schedule.wantsToRun() )
            {
               break;
            }

            if ( schedule.knowsNextRunTime() )
            {
               // Recurring tasks are queued for re-adding with their next date. Re-adding goes
               // through addImpl, which also drops them from runningTasks, so dispatched tasks are
               // added to runningTasks after it.
               schedule.calculateNextRunDate();

               tasksForReadding.add( task );
            }

            // A skipped task is completed without running. Errors, even from logging, are
            // swallowed, so one failing schedule does not end the scan.
            if ( skipExec )
            {
               debug( "skipping execution of " + schedule );

               try
               {
                  schedule.completed();
               }
               catch ( Throwable t )
               {
                  try
                  {
                     Logger.error( classId(), "Exception in completing schedule." + task, t );
                  }
                  catch ( Throwable t2 )
                  {}
               }

               continue;
            }

            dispatchedTasks.add( task );

            workQueue.put( task );

            iter.remove();
         }

         scheduledTasks = oldScheduledPendingList;

         rescheduleTaskInstances( tasksForReadding );

         // Holding the monitor until here means a worker that finishes the task early blocks in
         // removeFromRunning until the task has been added, so the task is not left behind in
         // runningTasks.
         runningTasks.addAll( dispatchedTasks );
      }
   }

   /**
    * Puts the task straight on the queue without adding it to either list, so it is never in
    * runningTasks. Requires start to have created workQueue.
    */
   public void processTask( GenericTask task )
   {
      workQueue.put( task );
   }

   /**
    * Resets to 0 when incrementing past Long.MAX_VALUE makes the counter negative.
    */
   void updateIterationCounter()
   {
      ++iterations;

      if ( iterations < 0 )
      {
         iterations = 0;
      }
   }

   long getIterationCounter()
   {
      return iterations;
   }

   long timeNow()
   {
      return System.currentTimeMillis();
   }

   String classId()
   {
      return "Scheduler";
   }

   /**
    * Join timeouts in milliseconds used by stopWorkerThreads and stop.
    */
   static final int WORKER_THREAD_STOP_TIMEOUT    = 1000;
   static final int SCHEDULER_THREAD_STOP_TIMEOUT = 10000;

   static class TaskRunningThread extends WorkerThread
   {
      TaskRunningThread( Scheduler scheduler )
      {
      	this.scheduler = scheduler;
      }

      /**
       * When the queue returns no task, this round does nothing. The thread is renamed after the
       * task for diagnostics and keeps that name until its next task. Any Throwable is logged so
       * it does not escape runOnce, and the finally block always drops the task from runningTasks
       * and clears the field.
       */
      @Override
		public void runOnce()
      {
      	task = (GenericTask) scheduler.workQueue.get( 0, 1500 );

      	if ( task != null )
      	{
      		try
      		{
      			setName( scheduler.classId() + ' ' + "WorkerThread " + task + " (" + task.getSourceId() + ')' );

      			task.execute( scheduler );
      		}
            catch( Throwable t )
            {
            	Logger.error( scheduler.classId(), "Exception in a scheduled task - " + task, t );
            }
            finally
            {
               scheduler.removeFromRunning(task);

               task = null;
            }
      	}
      }

      private final Scheduler scheduler;

      /**
       * Task currently being executed, or null between tasks.
       */
      GenericTask       task;
   }

   static class SchedulingThread extends WorkerThread
   {
      SchedulingThread( Scheduler scheduler )
      {
      	this.scheduler = scheduler;
      }

      /**
       * Each round waits for the next due time or a wake-up, then dispatches ready tasks. Errors
       * are logged so they do not escape runOnce.
       */
      @Override
		public void runOnce()
      {
      	try
      	{
         	scheduler.waitForNextEvent();

         	scheduler.scheduleReadyTasks();
      	}
      	catch( Throwable t )
      	{
      		Logger.error( scheduler.classId(), "Exception in scheduling.", t );
      	}
      }

      private final Scheduler scheduler;
   }

   /**
    * Pending tasks, resorted after each change. Guarded by taskAccessMonitor, and replaced
    * wholesale by scheduleReadyTasks.
    */
   protected List             scheduledTasks     = new Vector();
   /**
    * Tasks handed to workers and not yet finished; guarded by taskAccessMonitor.
    */
   List                       runningTasks       = new Vector();
   Object                     taskAccessMonitor  = new Object();
   Collection                 workerThreads      = new Vector();
   LockedQueueX               workQueue;
   WorkerThread               schedulingThread   = new SchedulingThread( this );
   /**
    * Object the scheduling thread waits on. It is separate from taskAccessMonitor, so the wait
    * does not block access to the task lists.
    */
   Object                     eventSem           = new Object();
   long                       iterations         = 0;

   protected SimpleDateFormat formatter;

   boolean                    skipExec = false;

	Properties                 properties;
   protected String           name;
}
