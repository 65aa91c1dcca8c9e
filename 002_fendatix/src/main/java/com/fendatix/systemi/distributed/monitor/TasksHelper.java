/*
 * Converts Tasks records to and from CORBA streams and Any values and describes their layout as a
 * TypeCode. write and read put the fields in one fixed order: a string, then three 32-bit
 * integers, then two 64-bit integers. The two methods therefore have to change together with the
 * member list built in type(). insert and extract route an Any through those same two methods, and
 * ThreadsHelper reuses read, write and type for its currentTask member.
 */
package com.fendatix.systemi.distributed.monitor;

/**
 * com.fendatix.systemi.distributed.monitor.TasksHelper
 * Helper class for : Tasks
 */

abstract public class TasksHelper
{
   /**
    * Repository ID; type() builds the struct TypeCode under this ID, and create_recursive_tc
    * refers back to it.
    */
   private static String  _id = "IDL:systemi.fendatix.com/distributed/monitor/Tasks:1.0";

   public static void insert (org.omg.CORBA.Any a, Tasks that)
   {
      org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
      a.type (type ());
      write (out, that);
      // Reloads the Any from the bytes just written, tagged with the struct TypeCode so extract
      // can later read them back.
      a.read_value (out.create_input_stream (), type ());
      }

   public static Tasks extract (org.omg.CORBA.Any a)
   {
      return read (a.create_input_stream ());
      }

   /**
    * Built once and cached; __active marks that construction is under way, so a reentrant call (as
    * a recursive member would make) gets a recursive TypeCode by ID instead of looping.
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
            org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [6];
            org.omg.CORBA.TypeCode _tcOf_members0 = null;
            // Bound 0 gives an unbounded string; the Java int fields below map to tk_long and the
            // Java long fields to tk_longlong.
            _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
            _members0[0] = new org.omg.CORBA.StructMember (
               "taskName",
               _tcOf_members0,
               null);
            _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_long);
            _members0[1] = new org.omg.CORBA.StructMember (
               "taskID",
               _tcOf_members0,
               null);
            _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_long);
            _members0[2] = new org.omg.CORBA.StructMember (
               "enterpriseID",
               _tcOf_members0,
               null);
            _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_long);
            _members0[3] = new org.omg.CORBA.StructMember (
               "applicationID",
               _tcOf_members0,
               null);
            _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_longlong);
            _members0[4] = new org.omg.CORBA.StructMember (
               "scheduledToRun",
               _tcOf_members0,
               null);
            _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_longlong);
            _members0[5] = new org.omg.CORBA.StructMember (
               "metricInterval",
               _tcOf_members0,
               null);
            __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (TasksHelper.id (),"Tasks",_members0);
            __active = false;
            }
         }
      return __typeCode;
      }

   public static String id ()
   {
      return _id;
      }

   public static Tasks read (org.omg.CORBA.portable.InputStream istream)
   {
      Tasks value = new Tasks ();
      // Reads in exactly the order write emits, taskName first; reordering either side alone
      // misaligns every later field.
      value.taskName = istream.read_string ();
      value.taskID = istream.read_long ();
      value.enterpriseID = istream.read_long ();
      value.applicationID = istream.read_long ();
      value.scheduledToRun = istream.read_longlong ();
      value.metricInterval = istream.read_longlong ();
      return value;
      }

   public static void write (org.omg.CORBA.portable.OutputStream ostream, Tasks value)
   {
      ostream.write_string (value.taskName);
      ostream.write_long (value.taskID);
      ostream.write_long (value.enterpriseID);
      ostream.write_long (value.applicationID);
      ostream.write_longlong (value.scheduledToRun);
      ostream.write_longlong (value.metricInterval);
      }

}
