/*
 * Holds a String array in a mutable public field so it can be passed as an out or inout argument,
 * with streaming and the TypeCode delegated to StringArrayHelper.
 */
package com.fendatix.systemi.distributed.sysinfo;

/**
 * com.fendatix.systemi.distributed.sysinfo.StringArrayHolder
 * Holder class for : StringArray
 * 
 */

public final class StringArrayHolder  implements org.omg.CORBA.portable.Streamable
{
   public String value[] = null;
   public StringArrayHolder ()
   {
      }

    public StringArrayHolder (String[] _value)
   {
      // Keeps the caller's array, not a copy.
      this.value = _value;
      }

    public void _read (org.omg.CORBA.portable.InputStream in)
   {
      value = StringArrayHelper.read (in);
      }

    public void _write (org.omg.CORBA.portable.OutputStream out)
   {
      StringArrayHelper.write (out,value);
      }

    public org.omg.CORBA.TypeCode _type ()
   {
      return StringArrayHelper.type ();
      }

}
