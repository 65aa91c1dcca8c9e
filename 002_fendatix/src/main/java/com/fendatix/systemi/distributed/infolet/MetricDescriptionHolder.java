/*
 * Carries a MetricDescription reference as a Streamable value for holder-style parameters. _read,
 * _write and _type delegate to MetricDescriptionHelper, so the wire format matches that helper.
 */
package com.fendatix.systemi.distributed.infolet;

public final class MetricDescriptionHolder    implements org.omg.CORBA.portable.Streamable
{
  public com.fendatix.systemi.distributed.infolet.MetricDescription value = null;

  public MetricDescriptionHolder ()
  {
  }

  public MetricDescriptionHolder (com.fendatix.systemi.distributed.infolet.MetricDescription initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    // Overwrites value with a narrowed reference; a reference of another interface throws
    // BAD_PARAM and leaves value unchanged.
    value = com.fendatix.systemi.distributed.infolet.MetricDescriptionHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    // Sends whatever value holds, including the initial null.
    com.fendatix.systemi.distributed.infolet.MetricDescriptionHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return com.fendatix.systemi.distributed.infolet.MetricDescriptionHelper.type ();
  }

}
