package com.fendatix.systemi.distributed.monitor;

/**
 * com.fendatix.systemi.distributed.monitor.StatusMonitor
 * Java interface definition for: StatusMonitor
 */

public interface StatusMonitor
      extends StatusMonitorOperations
      ,org.omg.CORBA.Object
   ,org.omg.CORBA.portable.IDLEntity
{
}
