/*
 * Carries a LogFile reference in a mutable public field so it can serve as an out or inout
 * argument; streaming and its TypeCode are delegated to LogFileHelper.
 */
package com.fendatix.systemi.distributed.sysinfo;

/**
 * com.fendatix.systemi.distributed.sysinfo.LogFileHolder
 * Holder class for : LogFile
 * 
 */

public final class LogFileHolder  implements org.omg.CORBA.portable.Streamable
{
   public LogFile value = null;
   public LogFileHolder ()
   {
      }

    public LogFileHolder (LogFile _value)
   {
      this.value = _value;
      }

    public void _read (org.omg.CORBA.portable.InputStream in)
   {
      value = LogFileHelper.read (in);
      }

    public void _write (org.omg.CORBA.portable.OutputStream out)
   {
      LogFileHelper.write (out,value);
      }

    public org.omg.CORBA.TypeCode _type ()
   {
      return LogFileHelper.type ();
      }

}
