/*
 * Marshals the TaskIds alias, an int array, to and from CORBA streams and Any values. write sends
 * the length first and then the elements, and read expects that same order, so the two must change
 * together. insert and extract go through write and read, using the type code that type builds
 * once and caches.
 */
package com.fendatix.systemi.distributed.archive;

/**
 * com.fendatix.systemi.distributed.archive.TaskIdsHelper
 * Helper class for : TaskIds
 */

abstract public class TaskIdsHelper
{
   private static String  _id = "IDL:systemi.fendatix.com/distributed/archive/TaskIds:1.0";

   /**
    * The array is written into a scratch output stream and then read back into the Any, so the Any
    * takes its contents from the marshaled data, typed as TaskIds.
    */
   public static void insert (org.omg.CORBA.Any a, int[] that)
   {
      org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
      a.type (type ());
      write (out, that);
      a.read_value (out.create_input_stream (), type ());
      }

   public static int[] extract (org.omg.CORBA.Any a)
   {
      return read (a.create_input_stream ());
      }

   private static org.omg.CORBA.TypeCode __typeCode = null;
   /**
    * Built on the first call and cached; the method lock ensures concurrent first callers get one
    * shared instance.
    */
   synchronized public static org.omg.CORBA.TypeCode type ()
   {
      if (__typeCode == null)
      {
         // TaskIds is an alias of an unbounded sequence of longs.
         __typeCode = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_long);
         __typeCode = org.omg.CORBA.ORB.init ().create_sequence_tc (0, __typeCode);
         __typeCode = org.omg.CORBA.ORB.init ().create_alias_tc (TaskIdsHelper.id (), "TaskIds", __typeCode);
         }
      return __typeCode;
      }

   public static String id ()
   {
      return _id;
      }

   /**
    * Example: a stream holding 2, 3, 7 gives the array {3, 7}, and a leading 0 gives an empty
    * array.
    */
   public static int[] read (org.omg.CORBA.portable.InputStream istream)
   {
      int value[] = null;
      int _len0 = istream.read_long ();
      value = new int[_len0];
      istream.read_long_array (value, 0, _len0);
      return value;
      }

   public static void write (org.omg.CORBA.portable.OutputStream ostream, int[] value)
   {
      ostream.write_long (value.length);
      ostream.write_long_array (value, 0, value.length);
      }

}
