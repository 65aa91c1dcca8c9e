/*
 * Streamable wrapper for one Metric reference. Reading, writing and type lookup are handed to
 * MetricHelper.
 */
package com.fendatix.systemi.distributed.infolet;

public final class MetricHolder    implements org.omg.CORBA.portable.Streamable
{
  public com.fendatix.systemi.distributed.infolet.Metric value = null;

  public MetricHolder ()
  {
  }

  public MetricHolder (com.fendatix.systemi.distributed.infolet.Metric initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    // Replaces value with the narrowed reference read from the stream.
    value = com.fendatix.systemi.distributed.infolet.MetricHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    com.fendatix.systemi.distributed.infolet.MetricHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return com.fendatix.systemi.distributed.infolet.MetricHelper.type ();
  }

}
