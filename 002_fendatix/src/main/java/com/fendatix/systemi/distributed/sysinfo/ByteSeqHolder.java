/*
 * Mutable box for a byte array so it can travel as a CORBA out or inout parameter; _read replaces
 * value with a freshly read array, and _write and _type delegate to ByteSeqHelper.
 */
package com.fendatix.systemi.distributed.sysinfo;

/**
 * com.fendatix.systemi.distributed.sysinfo.ByteSeqHolder
 * Holder class for : ByteSeq
 * 
 */

public final class ByteSeqHolder  implements org.omg.CORBA.portable.Streamable
{
   public byte value[] = null;
   public ByteSeqHolder ()
   {
      }

    public ByteSeqHolder (byte[] _value)
   {
      this.value = _value;
      }

    public void _read (org.omg.CORBA.portable.InputStream in)
   {
      value = ByteSeqHelper.read (in);
      }

    public void _write (org.omg.CORBA.portable.OutputStream out)
   {
      ByteSeqHelper.write (out,value);
      }

    public org.omg.CORBA.TypeCode _type ()
   {
      return ByteSeqHelper.type ();
      }

}
