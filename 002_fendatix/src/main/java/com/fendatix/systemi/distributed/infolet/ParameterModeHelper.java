/*
 * Marshals ParameterMode as its ordinal and builds the matching enum type code. read relies on
 * ParameterMode.from_int to map the number back to a shared instance, so decoded modes compare
 * equal by reference.
 */
package com.fendatix.systemi.distributed.infolet;

abstract public class ParameterModeHelper
{
  private static String  _id = "IDL:systemi.fendatix.com/distributed/infolet/ParameterMode:1.0";

  public static void insert (org.omg.CORBA.Any a, com.fendatix.systemi.distributed.infolet.ParameterMode that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static com.fendatix.systemi.distributed.infolet.ParameterMode extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      // Names are listed in ordinal order to match pm_in=0, pm_inout=1 and pm_out=2 in
      // ParameterMode.
      __typeCode = org.omg.CORBA.ORB.init ().create_enum_tc (com.fendatix.systemi.distributed.infolet.ParameterModeHelper.id (), "ParameterMode", new String[] { "pm_in", "pm_inout", "pm_out"} );
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static com.fendatix.systemi.distributed.infolet.ParameterMode read (org.omg.CORBA.portable.InputStream istream)
  {
    // The mode arrives as a CORBA long. A number outside 0..2 makes from_int throw BAD_PARAM.
    return com.fendatix.systemi.distributed.infolet.ParameterMode.from_int (istream.read_long ());
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, com.fendatix.systemi.distributed.infolet.ParameterMode value)
  {
    // Sends the ordinal, for example 2 for pm_out; a null value throws NullPointerException.
    ostream.write_long (value.value ());
  }

}
