package com.fendatix.systemi.distributed.sysinfo;

/**
 * com.fendatix.systemi.distributed.sysinfo.WorkbenchOperations
 * Java interface mapping for: Workbench
 * 
 */

public interface WorkbenchOperations
{
   // Status of the instance
   InstanceStatus getStatus () throws InfoNotFoundException;

   // Access to the log file
   LogFile getLogFile () throws InfoNotFoundException;

   // Get a list of log files
   String[] getLogFiles () throws InfoNotFoundException;

}
