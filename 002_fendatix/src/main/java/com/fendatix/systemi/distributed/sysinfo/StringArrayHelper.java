/*
 * Marshals the StringArray IDL type, a sequence of strings, between Java String arrays and CORBA
 * streams and Any values. write and read share one layout, a count followed by each string. insert
 * and extract reuse that layout, and type() supplies the TypeCode an Any is tagged with.
 */
package com.fendatix.systemi.distributed.sysinfo;

/**
 * com.fendatix.systemi.distributed.sysinfo.StringArrayHelper
 * Helper class for : StringArray
 */

abstract public class StringArrayHelper
{
   private static String  _id = "IDL:systemi.fendatix.com/distributed/sysinfo/StringArray:1.0";

   public static void insert (org.omg.CORBA.Any a, String[] that)
   {
      org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
      a.type (type ());
      write (out, that);
      // The Any takes its value from a reading view of the stream that was just written.
      a.read_value (out.create_input_stream (), type ());
      }

   public static String[] extract (org.omg.CORBA.Any a)
   {
      return read (a.create_input_stream ());
      }

   private static org.omg.CORBA.TypeCode __typeCode = null;
   synchronized public static org.omg.CORBA.TypeCode type ()
   {
      if (__typeCode == null)
      {
         // StringArray is an alias of an unbounded sequence of unbounded strings.
         __typeCode = org.omg.CORBA.ORB.init ().create_string_tc (0);
         __typeCode = org.omg.CORBA.ORB.init ().create_sequence_tc (0, __typeCode);
         __typeCode = org.omg.CORBA.ORB.init ().create_alias_tc (StringArrayHelper.id (), "StringArray", __typeCode);
         }
      return __typeCode;
      }

   public static String id ()
   {
      return _id;
      }

   public static String[] read (org.omg.CORBA.portable.InputStream istream)
   {
      String value[] = null;
      // A count of 2 followed by "a" and "bc" yields a two-element array; a negative count makes
      // the allocation throw NegativeArraySizeException.
      int _len0 = istream.read_long ();
      value = new String[_len0];
      for (int _o1 = 0;_o1 < value.length; ++_o1)
         value[_o1] = istream.read_string ();
      return value;
      }

   public static void write (org.omg.CORBA.portable.OutputStream ostream, String[] value)
   {
      ostream.write_long (value.length);
      for (int _i0 = 0;_i0 < value.length; ++_i0)
         ostream.write_string (value[_i0]);
      }

}
