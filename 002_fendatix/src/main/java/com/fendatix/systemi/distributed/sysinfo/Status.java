/*
 * Plain data record for an instance's status, holding five public fields that StatusHelper
 * marshals in declaration order.
 */
package com.fendatix.systemi.distributed.sysinfo;

/**
 * com.fendatix.systemi.distributed.sysinfo.Status
 * Java structure for : Status
 */

public final class Status 
      implements org.omg.CORBA.portable.IDLEntity
{
   /**
    * Starts null; set it before the record reaches StatusHelper.write, which passes it straight to
    * write_string.
    */
   public String instanceName = null;
   public int    threads = 0;
   public long   startTime = (long)0;
   public int    available = 0;
   public int    used = 0;
   public Status ()
   {
      }

   public Status (
      String _instanceName,
      int     _threads,
      long    _startTime,
      int     _available,
      int     _used
   )
   {
      instanceName = _instanceName;
      threads = _threads;
      startTime = _startTime;
      available = _available;
      used = _used;
      }

}
