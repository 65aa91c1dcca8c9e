/*
 * Marshals ParameterType as a CORBA long holding its ordinal and provides the enum type code. read
 * turns the number back into one of the six shared instances through ParameterType.from_int, and
 * ParameterHelper uses this helper for the type member of each Parameter.
 */
package com.fendatix.systemi.distributed.infolet;

abstract public class ParameterTypeHelper
{
  private static String  _id = "IDL:systemi.fendatix.com/distributed/infolet/ParameterType:1.0";

  public static void insert (org.omg.CORBA.Any a, com.fendatix.systemi.distributed.infolet.ParameterType that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static com.fendatix.systemi.distributed.infolet.ParameterType extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      // Names are given in ordinal order, so pt_string is 0 and pt_attachment is 5, matching
      // ParameterType.
      __typeCode = org.omg.CORBA.ORB.init ().create_enum_tc (com.fendatix.systemi.distributed.infolet.ParameterTypeHelper.id (), "ParameterType", new String[] { "pt_string", "pt_date", "pt_number", "pt_int", "pt_xlob", "pt_attachment"} );
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static com.fendatix.systemi.distributed.infolet.ParameterType read (org.omg.CORBA.portable.InputStream istream)
  {
    // An ordinal outside 0..5 in the stream ends in BAD_PARAM from from_int.
    return com.fendatix.systemi.distributed.infolet.ParameterType.from_int (istream.read_long ());
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, com.fendatix.systemi.distributed.infolet.ParameterType value)
  {
    // Writes the ordinal, for example 3 for pt_int; a null value throws NullPointerException.
    ostream.write_long (value.value ());
  }

}
