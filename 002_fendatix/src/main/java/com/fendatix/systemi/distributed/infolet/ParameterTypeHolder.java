/*
 * Streamable wrapper for one ParameterType, passing all marshalling to ParameterTypeHelper.
 */
package com.fendatix.systemi.distributed.infolet;

public final class ParameterTypeHolder  implements org.omg.CORBA.portable.Streamable
{
  public com.fendatix.systemi.distributed.infolet.ParameterType value = null;

  public ParameterTypeHolder ()
  {
  }

  public ParameterTypeHolder (com.fendatix.systemi.distributed.infolet.ParameterType initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    // Assigns one of the shared ParameterType constants decoded from the stream.
    value = com.fendatix.systemi.distributed.infolet.ParameterTypeHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    com.fendatix.systemi.distributed.infolet.ParameterTypeHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return com.fendatix.systemi.distributed.infolet.ParameterTypeHelper.type ();
  }

}
