/*
 * Streamable wrapper for one ParameterMode. It uses ParameterModeHelper for reading, writing and
 * the type code.
 */
package com.fendatix.systemi.distributed.infolet;

public final class ParameterModeHolder  implements org.omg.CORBA.portable.Streamable
{
  public com.fendatix.systemi.distributed.infolet.ParameterMode value = null;

  public ParameterModeHolder ()
  {
  }

  public ParameterModeHolder (com.fendatix.systemi.distributed.infolet.ParameterMode initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    // The decoded mode is one of the shared constants, not a new instance.
    value = com.fendatix.systemi.distributed.infolet.ParameterModeHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    com.fendatix.systemi.distributed.infolet.ParameterModeHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return com.fendatix.systemi.distributed.infolet.ParameterModeHelper.type ();
  }

}
