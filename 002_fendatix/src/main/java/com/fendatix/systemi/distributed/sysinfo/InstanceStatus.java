package com.fendatix.systemi.distributed.sysinfo;

/**
 * com.fendatix.systemi.distributed.sysinfo.InstanceStatus
 * Java interface definition for: InstanceStatus
 * 
 */
 
public interface InstanceStatus
      extends InstanceStatusOperations
      ,org.omg.CORBA.Object
   ,org.omg.CORBA.portable.IDLEntity
{
}
