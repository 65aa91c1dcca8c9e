/*
 * Wraps a Status in a mutable public field for out and inout arguments, delegating reading,
 * writing and the TypeCode to StatusHelper.
 */
package com.fendatix.systemi.distributed.sysinfo;

/**
 * com.fendatix.systemi.distributed.sysinfo.StatusHolder
 * Holder class for : Status
 * 
 */

public final class StatusHolder  implements org.omg.CORBA.portable.Streamable
{
   /**
    * Stays null until it is set or filled by _read.
    */
   public Status value = null;
   public StatusHolder ()
   {
      }

    public StatusHolder (Status _value)
   {
      this.value = _value;
      }

    public void _read (org.omg.CORBA.portable.InputStream in)
   {
      value = StatusHelper.read (in);
      }

    public void _write (org.omg.CORBA.portable.OutputStream out)
   {
      StatusHelper.write (out,value);
      }

    public org.omg.CORBA.TypeCode _type ()
   {
      return StatusHelper.type ();
      }

}
