/*
 * Marshals MetricDescription references for streams and Any values and caches their interface type
 * code. insert and extract use write and read, and read sends every unmarshalled reference through
 * narrow. type and id describe the interface to the ORB, and the type code is built lazily the
 * first time it is needed.
 */
package com.fendatix.systemi.distributed.infolet;

public abstract class MetricDescriptionHelper
{
  private static String  _id = "IDL:systemi.fendatix.com/distributed/infolet/MetricDescription:1.0";

  public static void insert (org.omg.CORBA.Any a, com.fendatix.systemi.distributed.infolet.MetricDescription that)
  {
    // Writes into a stream taken from the Any itself, then reads the bytes back with the type code
    // already set, so the Any is left holding a complete typed value.
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static com.fendatix.systemi.distributed.infolet.MetricDescription extract (org.omg.CORBA.Any a)
  {
    // extract depends on narrow via read, so an Any holding a reference of another interface ends
    // in BAD_PARAM.
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  /**
   * The null check runs under the class lock, so only the first caller creates the type code with
   * the default ORB.
   */
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
      {
        __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc (com.fendatix.systemi.distributed.infolet.MetricDescriptionHelper.id (), "MetricDescription");
      }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static com.fendatix.systemi.distributed.infolet.MetricDescription read (org.omg.CORBA.portable.InputStream istream)
  {
    // The stub class hint lets the ORB return a reference of the right proxy type before
    // narrowing.
    return narrow (istream.read_Object (_MetricDescriptionStub.class));
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, com.fendatix.systemi.distributed.infolet.MetricDescription value)
  {
    ostream.write_Object ((org.omg.CORBA.Object) value);
  }

  public static com.fendatix.systemi.distributed.infolet.MetricDescription narrow (org.omg.CORBA.Object obj)
  {
    // A local object that already implements MetricDescription is cast without contacting
    // anything. Only other references go through the _is_a check, and a false answer throws
    // BAD_PARAM.
    if (obj == null)
      return null;
    else if (obj instanceof com.fendatix.systemi.distributed.infolet.MetricDescription)
      return (com.fendatix.systemi.distributed.infolet.MetricDescription)obj;
    else if (!obj._is_a (id ()))
      throw new org.omg.CORBA.BAD_PARAM ();
    else
      {
        // The new stub shares obj's delegate, so it talks to the same remote object; this requires
        // obj to be an ObjectImpl.
        org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
        com.fendatix.systemi.distributed.infolet._MetricDescriptionStub stub = new com.fendatix.systemi.distributed.infolet._MetricDescriptionStub ();
        stub._set_delegate(delegate);
        return stub;
      }
  }

}
