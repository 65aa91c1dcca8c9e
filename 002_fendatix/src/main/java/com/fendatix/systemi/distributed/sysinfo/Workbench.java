package com.fendatix.systemi.distributed.sysinfo;

/**
 * com.fendatix.systemi.distributed.sysinfo.Workbench
 * Java interface definition for: Workbench
 * 
 */
 
public interface Workbench
      extends WorkbenchOperations
      ,org.omg.CORBA.Object
   ,org.omg.CORBA.portable.IDLEntity
{
}
