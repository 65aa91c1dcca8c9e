/*
 * Plain data record for one scheduled task that crosses the wire through TasksHelper, which writes
 * and reads its six fields in declaration order; the no-argument constructor leaves taskName null
 * and every number zero.
 */
package com.fendatix.systemi.distributed.monitor;

/**
 * com.fendatix.systemi.distributed.monitor.Tasks
 * Java structure for : Tasks
 */

public final class Tasks 
      implements org.omg.CORBA.portable.IDLEntity
{
   public String taskName = null;
   public int taskID = 0;
   public int enterpriseID = 0;
   public int applicationID = 0;
   public long scheduledToRun = (long)0;
   public long metricInterval = (long)0;
   public Tasks ()
   {
      }

   public Tasks (
      String _taskName,
      int _taskID,
      int _enterpriseID,
      int _applicationID,
      long _scheduledToRun,
      long _metricInterval
   )
   {
      taskName = _taskName;
      taskID = _taskID;
      enterpriseID = _enterpriseID;
      applicationID = _applicationID;
      scheduledToRun = _scheduledToRun;
      metricInterval = _metricInterval;
      }

}
