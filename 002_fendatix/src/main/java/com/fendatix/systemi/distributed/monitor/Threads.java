package com.fendatix.systemi.distributed.monitor;

/**
 * com.fendatix.systemi.distributed.monitor.Threads
 * Java structure for : Threads
 */

public final class Threads 
      implements org.omg.CORBA.portable.IDLEntity
{
   // threadStatus is -1 while execution is skipped, 1 while the task runs, else 0.
   public String threadName = null;
   public int threadStatus = 0;
   public Tasks currentTask = null;
   public Threads ()
   {
      }

   public Threads (
      String _threadName,
      int _threadStatus,
      Tasks _currentTask
   )
   {
      threadName = _threadName;
      threadStatus = _threadStatus;
      currentTask = _currentTask;
      }

}
