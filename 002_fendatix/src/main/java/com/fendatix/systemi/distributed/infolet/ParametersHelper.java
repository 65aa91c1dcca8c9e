/*
 * Marshals Parameter arrays as a counted sequence and provides the Parameters alias type code.
 * read and write use a length prefix followed by the elements, each encoded by ParameterHelper.
 */
package com.fendatix.systemi.distributed.infolet;

abstract public class ParametersHelper
{
  private static String  _id = "IDL:systemi.fendatix.com/distributed/infolet/Parameters:1.0";

  public static void insert (org.omg.CORBA.Any a, com.fendatix.systemi.distributed.infolet.Parameter[] that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static com.fendatix.systemi.distributed.infolet.Parameter[] extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      // Built in three steps: the element struct code, then an unbounded sequence of it (bound 0),
      // then an alias named Parameters. __typeCode holds the intermediate results until the last
      // step.
      __typeCode = com.fendatix.systemi.distributed.infolet.ParameterHelper.type ();
      __typeCode = org.omg.CORBA.ORB.init ().create_sequence_tc (0, __typeCode);
      __typeCode = org.omg.CORBA.ORB.init ().create_alias_tc (com.fendatix.systemi.distributed.infolet.ParametersHelper.id (), "Parameters", __typeCode);
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static com.fendatix.systemi.distributed.infolet.Parameter[] read (org.omg.CORBA.portable.InputStream istream)
  {
    com.fendatix.systemi.distributed.infolet.Parameter value[] = null;
    // For a two-element array, write emits 2 and then two structs; read uses that count to size
    // the array before filling it. A negative count throws NegativeArraySizeException.
    int _len0 = istream.read_long ();
    value = new com.fendatix.systemi.distributed.infolet.Parameter[_len0];
    for (int _o1 = 0;_o1 < value.length; ++_o1)
      value[_o1] = com.fendatix.systemi.distributed.infolet.ParameterHelper.read (istream);
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, com.fendatix.systemi.distributed.infolet.Parameter[] value)
  {
    // An empty array writes just 0; a null array throws NullPointerException.
    ostream.write_long (value.length);
    for (int _i0 = 0;_i0 < value.length; ++_i0)
      com.fendatix.systemi.distributed.infolet.ParameterHelper.write (ostream, value[_i0]);
  }

}
