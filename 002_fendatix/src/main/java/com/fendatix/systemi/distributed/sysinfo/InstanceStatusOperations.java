package com.fendatix.systemi.distributed.sysinfo;

/**
 * com.fendatix.systemi.distributed.sysinfo.InstanceStatusOperations
 * Java interface mapping for: InstanceStatus
 * 
 */

public interface InstanceStatusOperations
{
   // Status of the instance
   Status getSatus () throws InfoNotFoundException;

   // The last error of the instance
   LastError getLastError () throws InfoNotFoundException;

   // Names of the local objects
   String[] getLocalObjectNames () throws InfoNotFoundException;

}
