package com.fendatix.systemi.distributed.sysinfo;

/**
 * com.fendatix.systemi.distributed.sysinfo.LogFile
 * Java interface definition for: LogFile
 * 
 */
 
public interface LogFile
      extends LogFileOperations
      ,org.omg.CORBA.Object
   ,org.omg.CORBA.portable.IDLEntity
{
}
