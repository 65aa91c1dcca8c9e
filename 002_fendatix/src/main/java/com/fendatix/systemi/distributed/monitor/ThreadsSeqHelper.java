/*
 * Marshals arrays of Threads as a counted sequence under the ThreadsSeq alias, used by
 * ThreadInformationHelper for the threads member. Each element is handed to ThreadsHelper, so the
 * array's bytes are a 32-bit count followed by that many Threads records.
 */
package com.fendatix.systemi.distributed.monitor;

/**
 * com.fendatix.systemi.distributed.monitor.ThreadsSeqHelper
 * Helper class for : ThreadsSeq
 */

abstract public class ThreadsSeqHelper
{
   private static String  _id = "IDL:systemi.fendatix.com/distributed/monitor/ThreadsSeq:1.0";

   public static void insert (org.omg.CORBA.Any a, Threads[] that)
   {
      org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
      a.type (type ());
      write (out, that);
      a.read_value (out.create_input_stream (), type ());
      }

   public static Threads[] extract (org.omg.CORBA.Any a)
   {
      return read (a.create_input_stream ());
      }

   private static org.omg.CORBA.TypeCode __typeCode = null;
   synchronized public static org.omg.CORBA.TypeCode type ()
   {
      if (__typeCode == null)
      {
         // ThreadsSeq is an alias of an unbounded sequence of the Threads struct.
         __typeCode = ThreadsHelper.type ();
         // A bound of 0 makes the sequence unbounded.
         __typeCode = org.omg.CORBA.ORB.init ().create_sequence_tc (0, __typeCode);
         __typeCode = org.omg.CORBA.ORB.init ().create_alias_tc (ThreadsSeqHelper.id (), "ThreadsSeq", __typeCode);
         }
      return __typeCode;
      }

   public static String id ()
   {
      return _id;
      }

   public static Threads[] read (org.omg.CORBA.portable.InputStream istream)
   {
      Threads value[] = null;
      // The count comes first. A count of 0 yields an empty array and no element reads, while a
      // negative count makes the allocation throw NegativeArraySizeException.
      int _len0 = istream.read_long ();
      value = new Threads[_len0];
      for (int _o1 = 0;_o1 < value.length; ++_o1)
         value[_o1] = ThreadsHelper.read (istream);
      return value;
      }

   public static void write (org.omg.CORBA.portable.OutputStream ostream, Threads[] value)
   {
      // The array length becomes the count; for example, a three-element array goes out as 3
      // followed by three records.
      ostream.write_long (value.length);
      for (int _i0 = 0;_i0 < value.length; ++_i0)
         ThreadsHelper.write (ostream, value[_i0]);
      }

}
