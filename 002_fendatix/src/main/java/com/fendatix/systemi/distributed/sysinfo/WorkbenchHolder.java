/*
 * Gives a Workbench reference a mutable public field for use as an out or inout argument, and
 * streams it through WorkbenchHelper.
 */
package com.fendatix.systemi.distributed.sysinfo;

/**
 * com.fendatix.systemi.distributed.sysinfo.WorkbenchHolder
 * Holder class for : Workbench
 * 
 */

public final class WorkbenchHolder  implements org.omg.CORBA.portable.Streamable
{
   /**
    * Null until assigned or read from a stream.
    */
   public Workbench value = null;
   public WorkbenchHolder ()
   {
      }

    public WorkbenchHolder (Workbench _value)
   {
      this.value = _value;
      }

    public void _read (org.omg.CORBA.portable.InputStream in)
   {
      value = WorkbenchHelper.read (in);
      }

    public void _write (org.omg.CORBA.portable.OutputStream out)
   {
      WorkbenchHelper.write (out,value);
      }

    public org.omg.CORBA.TypeCode _type ()
   {
      return WorkbenchHelper.type ();
      }

}
