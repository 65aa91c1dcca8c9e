/*
 * Marshals Metric references for CORBA streams and Any values and lazily creates their interface
 * type code. read always passes through narrow, so callers receive either null, a typed Metric or
 * a BAD_PARAM exception.
 */
package com.fendatix.systemi.distributed.infolet;

public abstract class MetricHelper
{
  private static String  _id = "IDL:systemi.fendatix.com/distributed/infolet/Metric:1.0";

  public static void insert (org.omg.CORBA.Any a, com.fendatix.systemi.distributed.infolet.Metric that)
  {
    // The value is written and then read back into the Any under the type code set just before,
    // keeping the Any's content and type consistent.
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static com.fendatix.systemi.distributed.infolet.Metric extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
      {
        // Created once under the method lock with the default ORB and cached for later callers.
        __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc (com.fendatix.systemi.distributed.infolet.MetricHelper.id (), "Metric");
      }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static com.fendatix.systemi.distributed.infolet.Metric read (org.omg.CORBA.portable.InputStream istream)
  {
    // Passing the stub class lets the ORB produce a proxy of the expected kind.
    return narrow (istream.read_Object (_MetricStub.class));
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, com.fendatix.systemi.distributed.infolet.Metric value)
  {
    ostream.write_Object ((org.omg.CORBA.Object) value);
  }

  public static com.fendatix.systemi.distributed.infolet.Metric narrow (org.omg.CORBA.Object obj)
  {
    // A local Metric is cast directly. A foreign reference must pass the _is_a check against this
    // id or BAD_PARAM is thrown.
    if (obj == null)
      return null;
    else if (obj instanceof com.fendatix.systemi.distributed.infolet.Metric)
      return (com.fendatix.systemi.distributed.infolet.Metric)obj;
    else if (!obj._is_a (id ()))
      throw new org.omg.CORBA.BAD_PARAM ();
    else
      {
        // The stub takes over obj's delegate so its calls reach the same remote object; obj must
        // be an ObjectImpl.
        org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
        com.fendatix.systemi.distributed.infolet._MetricStub stub = new com.fendatix.systemi.distributed.infolet._MetricStub ();
        stub._set_delegate(delegate);
        return stub;
      }
  }

}
