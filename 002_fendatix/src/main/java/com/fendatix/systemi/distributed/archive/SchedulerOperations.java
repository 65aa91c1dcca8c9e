package com.fendatix.systemi.distributed.archive;

/**
 * com.fendatix.systemi.distributed.archive.SchedulerOperations
 * Java interface mapping for: Scheduler
 */

public interface SchedulerOperations
{
   // Resumes the scheduling
   void start ();

   // Suspends the scheduling
   void stop ();

   // Whether the scheduling runs
   boolean isRunning ();

   // Ids of the tasks that run now
   int[] runningTasks ();

}
