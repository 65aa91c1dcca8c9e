package com.fendatix.systemi.distributed.archive;

/**
 * com.fendatix.systemi.distributed.archive.Scheduler
 * Java interface definition for: Scheduler
 */

public interface Scheduler
      extends SchedulerOperations
      ,org.omg.CORBA.Object
   ,org.omg.CORBA.portable.IDLEntity
{
}
