/*
 * Wraps one Iterator reference as a Streamable, so operations declared with IteratorHolder, such
 * as those in MetricDescriptionOperations, can fill or send it; all marshalling goes through
 * IteratorHelper.
 */
package com.fendatix.systemi.distributed.infolet;

public final class IteratorHolder    implements org.omg.CORBA.portable.Streamable
{
  public com.fendatix.systemi.distributed.infolet.Iterator value = null;

  public IteratorHolder ()
  {
  }

  public IteratorHolder (com.fendatix.systemi.distributed.infolet.Iterator initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    // Replaces the held reference with one read and narrowed by IteratorHelper.
    value = com.fendatix.systemi.distributed.infolet.IteratorHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    com.fendatix.systemi.distributed.infolet.IteratorHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return com.fendatix.systemi.distributed.infolet.IteratorHelper.type ();
  }

}
