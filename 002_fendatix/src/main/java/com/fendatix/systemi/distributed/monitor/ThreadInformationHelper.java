/*
 * Marshals ThreadInformation snapshots, the reply value of getThreadInformation, to and from CORBA
 * streams and Any values. The threads array is delegated to ThreadsSeqHelper, which writes each
 * element through ThreadsHelper and TasksHelper, so one call lays out the whole nested tree. The
 * 64-bit time follows the array.
 */
package com.fendatix.systemi.distributed.monitor;

/**
 * com.fendatix.systemi.distributed.monitor.ThreadInformationHelper
 * Helper class for : ThreadInformation
 */

abstract public class ThreadInformationHelper
{
   private static String  _id = "IDL:systemi.fendatix.com/distributed/monitor/ThreadInformation:1.0";

   public static void insert (org.omg.CORBA.Any a, ThreadInformation that)
   {
      org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
      a.type (type ());
      write (out, that);
      a.read_value (out.create_input_stream (), type ());
      }

   public static ThreadInformation extract (org.omg.CORBA.Any a)
   {
      return read (a.create_input_stream ());
      }

   /**
    * Cached after the first build; __active guards against reentrant construction by returning a
    * recursive TypeCode that refers to _id.
    */
   private static org.omg.CORBA.TypeCode __typeCode = null;
   private static boolean __active = false;
   synchronized public static org.omg.CORBA.TypeCode type ()
   {
      if (__typeCode == null)
      {
         synchronized (org.omg.CORBA.TypeCode.class)
         {
            if (__typeCode != null)
               return __typeCode;
            if (__active)
            {
               return org.omg.CORBA.ORB.init().create_recursive_tc ( _id );
               }
            __active = true;
            org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [2];
            org.omg.CORBA.TypeCode _tcOf_members0 = null;
            // The member TypeCode comes from the sequence alias, which builds the Threads and
            // Tasks TypeCodes on first use.
            _tcOf_members0 = ThreadsSeqHelper.type ();
            _members0[0] = new org.omg.CORBA.StructMember (
               "threads",
               _tcOf_members0,
               null);
            _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_longlong);
            _members0[1] = new org.omg.CORBA.StructMember (
               "time",
               _tcOf_members0,
               null);
            __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (ThreadInformationHelper.id (),"ThreadInformation",_members0);
            __active = false;
            }
         }
      return __typeCode;
      }

   public static String id ()
   {
      return _id;
      }

   public static ThreadInformation read (org.omg.CORBA.portable.InputStream istream)
   {
      ThreadInformation value = new ThreadInformation ();
      // The array comes first on the wire, then time, matching write; for example, two threads are
      // read as a count of 2 followed by two Threads records.
      value.threads = ThreadsSeqHelper.read (istream);
      value.time = istream.read_longlong ();
      return value;
      }

   public static void write (org.omg.CORBA.portable.OutputStream ostream, ThreadInformation value)
   {
      ThreadsSeqHelper.write (ostream, value.threads);
      ostream.write_longlong (value.time);
      }

}
