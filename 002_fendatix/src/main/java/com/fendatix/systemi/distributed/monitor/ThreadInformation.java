/*
 * Snapshot of a scheduler's threads with the time it was taken, returned by getThreadInformation
 * and marshaled by ThreadInformationHelper; both fields default to null and 0.
 */
package com.fendatix.systemi.distributed.monitor;

/**
 * com.fendatix.systemi.distributed.monitor.ThreadInformation
 * Java structure for : ThreadInformation
 */

public final class ThreadInformation 
      implements org.omg.CORBA.portable.IDLEntity
{
   public Threads[] threads = null;
   public long time = (long)0;
   public ThreadInformation ()
   {
      }

   public ThreadInformation (
      Threads[] _threads,
      long _time
   )
   {
      threads = _threads;
      time = _time;
      }

}
