/*
 * Streamable wrapper around one Parameter for holder-style parameters. It marshals through
 * ParameterHelper.
 */
package com.fendatix.systemi.distributed.infolet;

public final class ParameterHolder  implements org.omg.CORBA.portable.Streamable
{
  public com.fendatix.systemi.distributed.infolet.Parameter value = null;

  public ParameterHolder ()
  {
  }

  public ParameterHolder (com.fendatix.systemi.distributed.infolet.Parameter initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    // Builds a new Parameter from the stream and discards the previous value.
    value = com.fendatix.systemi.distributed.infolet.ParameterHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    com.fendatix.systemi.distributed.infolet.ParameterHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return com.fendatix.systemi.distributed.infolet.ParameterHelper.type ();
  }

}
