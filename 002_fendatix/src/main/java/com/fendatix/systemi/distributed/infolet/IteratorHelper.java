/*
 * Converts Iterator object references to and from CORBA streams and Any values, and supplies their
 * repository id and type code. insert and extract go through write and read. read passes the
 * unmarshalled reference to narrow, which turns it into a typed Iterator.
 */
package com.fendatix.systemi.distributed.infolet;

public abstract class IteratorHelper
{
  private static String  _id = "IDL:systemi.fendatix.com/distributed/infolet/Iterator:1.0";

  public static void insert (org.omg.CORBA.Any a, com.fendatix.systemi.distributed.infolet.Iterator that)
  {
    // The reference is written into a fresh stream and then read back into the Any, so the Any
    // holds the encoded value under this type code.
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static com.fendatix.systemi.distributed.infolet.Iterator extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  /**
   * Synchronized so that concurrent first calls build the interface type code only once; later
   * calls return the cached instance.
   */
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
      {
        __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc (com.fendatix.systemi.distributed.infolet.IteratorHelper.id (), "Iterator");
      }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static com.fendatix.systemi.distributed.infolet.Iterator read (org.omg.CORBA.portable.InputStream istream)
  {
    // read_Object is given the stub class so the ORB can build a proxy of that type; narrow then
    // checks it.
    return narrow (istream.read_Object (_IteratorStub.class));
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, com.fendatix.systemi.distributed.infolet.Iterator value)
  {
    ostream.write_Object ((org.omg.CORBA.Object) value);
  }

  public static com.fendatix.systemi.distributed.infolet.Iterator narrow (org.omg.CORBA.Object obj)
  {
    // Cases run in order: null passes through, and an object that already implements Iterator is
    // cast. Otherwise the reference is asked whether it supports this id, and a refusal raises
    // BAD_PARAM.
    if (obj == null)
      return null;
    else if (obj instanceof com.fendatix.systemi.distributed.infolet.Iterator)
      return (com.fendatix.systemi.distributed.infolet.Iterator)obj;
    else if (!obj._is_a (id ()))
      throw new org.omg.CORBA.BAD_PARAM ();
    else
      {
        // Reuses the reference's delegate in a new stub, so calls on the result go through the
        // same ORB binding; an obj that is not an ObjectImpl fails with ClassCastException.
        org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
        com.fendatix.systemi.distributed.infolet._IteratorStub stub = new com.fendatix.systemi.distributed.infolet._IteratorStub ();
        stub._set_delegate(delegate);
        return stub;
      }
  }

}
