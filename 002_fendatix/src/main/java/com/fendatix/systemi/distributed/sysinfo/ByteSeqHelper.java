/*
 * Marshals byte arrays as ByteSeq, an alias of an unbounded octet sequence, to and from CORBA
 * streams and Any values. read and write use the bulk octet-array calls rather than a per-element
 * loop, and ByteSeqHolder calls them for out and inout parameters.
 */
package com.fendatix.systemi.distributed.sysinfo;

/**
 * com.fendatix.systemi.distributed.sysinfo.ByteSeqHelper
 * Helper class for : ByteSeq
 */

abstract public class ByteSeqHelper
{
   private static String  _id = "IDL:systemi.fendatix.com/distributed/sysinfo/ByteSeq:1.0";

   public static void insert (org.omg.CORBA.Any a, byte[] that)
   {
      org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
      a.type (type ());
      write (out, that);
      a.read_value (out.create_input_stream (), type ());
      }

   public static byte[] extract (org.omg.CORBA.Any a)
   {
      return read (a.create_input_stream ());
      }

   private static org.omg.CORBA.TypeCode __typeCode = null;
   synchronized public static org.omg.CORBA.TypeCode type ()
   {
      if (__typeCode == null)
      {
         // ByteSeq is an alias of an unbounded sequence of octets.
         __typeCode = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_octet);
         // Bound 0 makes the sequence unbounded.
         __typeCode = org.omg.CORBA.ORB.init ().create_sequence_tc (0, __typeCode);
         __typeCode = org.omg.CORBA.ORB.init ().create_alias_tc (ByteSeqHelper.id (), "ByteSeq", __typeCode);
         }
      return __typeCode;
      }

   public static String id ()
   {
      return _id;
      }

   /**
    * A 32-bit length prefix, then that many octets.
    */
   public static byte[] read (org.omg.CORBA.portable.InputStream istream)
   {
      byte value[] = null;
      int _len0 = istream.read_long ();
      // A count of 0 gives an empty array; a negative count makes this allocation throw
      // NegativeArraySizeException.
      value = new byte[_len0];
      istream.read_octet_array (value, 0, _len0);
      return value;
      }

   public static void write (org.omg.CORBA.portable.OutputStream ostream, byte[] value)
   {
      // A 5-byte array goes out as the count 5 followed by its five octets.
      ostream.write_long (value.length);
      ostream.write_octet_array (value, 0, value.length);
      }

}
