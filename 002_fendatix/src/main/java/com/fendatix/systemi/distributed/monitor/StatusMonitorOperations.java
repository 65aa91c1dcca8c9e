package com.fendatix.systemi.distributed.monitor;

/**
 * com.fendatix.systemi.distributed.monitor.StatusMonitorOperations
 * Java interface mapping for: StatusMonitor
 */

public interface StatusMonitorOperations
{
   // Threads of the named scheduler and the time they were taken
   ThreadInformation getThreadInformation (String schedulerName) throws MonitorException;

}
