/*
 * Marshals one Threads entry (a thread's name, status code and current task) to and from CORBA
 * streams and Any values. The nested currentTask is written and read inline through TasksHelper,
 * so a Threads record on the wire is a string, a 32-bit status and then a full Tasks record.
 * ThreadsSeqHelper calls read and write once per array element, and its TypeCode embeds the one
 * built here.
 */
package com.fendatix.systemi.distributed.monitor;

/**
 * com.fendatix.systemi.distributed.monitor.ThreadsHelper
 * Helper class for : Threads
 */

abstract public class ThreadsHelper
{
   private static String  _id = "IDL:systemi.fendatix.com/distributed/monitor/Threads:1.0";

   public static void insert (org.omg.CORBA.Any a, Threads that)
   {
      org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
      a.type (type ());
      write (out, that);
      // Loads the marshaled bytes back into the Any under this struct's TypeCode.
      a.read_value (out.create_input_stream (), type ());
      }

   public static Threads extract (org.omg.CORBA.Any a)
   {
      return read (a.create_input_stream ());
      }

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
            // Set before the members are built, so a reentrant call returns a recursive TypeCode
            // instead of starting a second build.
            __active = true;
            org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [3];
            org.omg.CORBA.TypeCode _tcOf_members0 = null;
            _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
            _members0[0] = new org.omg.CORBA.StructMember (
               "threadName",
               _tcOf_members0,
               null);
            _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_long);
            _members0[1] = new org.omg.CORBA.StructMember (
               "threadStatus",
               _tcOf_members0,
               null);
            // Embeds the Tasks struct TypeCode, building it now if it is not yet cached.
            _tcOf_members0 = TasksHelper.type ();
            _members0[2] = new org.omg.CORBA.StructMember (
               "currentTask",
               _tcOf_members0,
               null);
            __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (ThreadsHelper.id (),"Threads",_members0);
            __active = false;
            }
         }
      return __typeCode;
      }

   public static String id ()
   {
      return _id;
      }

   public static Threads read (org.omg.CORBA.portable.InputStream istream)
   {
      Threads value = new Threads ();
      value.threadName = istream.read_string ();
      value.threadStatus = istream.read_long ();
      // currentTask is read in place after the status, so the Tasks field order also governs this
      // layout.
      value.currentTask = TasksHelper.read (istream);
      return value;
      }

   public static void write (org.omg.CORBA.portable.OutputStream ostream, Threads value)
   {
      ostream.write_string (value.threadName);
      ostream.write_long (value.threadStatus);
      TasksHelper.write (ostream, value.currentTask);
      }

}
