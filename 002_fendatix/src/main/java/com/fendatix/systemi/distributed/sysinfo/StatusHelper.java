/*
 * Marshals Status records field by field and describes them with a struct TypeCode. read and write
 * must keep the same order and widths as the TypeCode members: a string, then 32-bit threads,
 * 64-bit startTime, and 32-bit available and used. A change on one side breaks the other side and
 * any remote peer. insert and extract wrap the same calls for Any values.
 */
package com.fendatix.systemi.distributed.sysinfo;

/**
 * com.fendatix.systemi.distributed.sysinfo.StatusHelper
 * Helper class for : Status
 */

abstract public class StatusHelper
{
   private static String  _id = "IDL:systemi.fendatix.com/distributed/sysinfo/Status:1.0";

   public static void insert (org.omg.CORBA.Any a, Status that)
   {
      org.omg.CORBA.portable.OutputStream out = a.create_output_stream();
      a.type (type ());
      write (out, that);
      a.read_value(out.create_input_stream (), type ());
      }

   public static Status extract (org.omg.CORBA.Any a)
   {
      return read (a.create_input_stream ());
      }

   private static org.omg.CORBA.TypeCode __typeCode = null;
   /**
    * True while the struct TypeCode is being built, so a re-entrant call from the same thread gets
    * a recursive placeholder instead of looping.
    */
   private static boolean __active = false;
   synchronized public static org.omg.CORBA.TypeCode type ()
   {
      if (__typeCode == null)
      {
         // The second null check inside this lock returns the TypeCode if another caller finished
         // building it first.
         synchronized (org.omg.CORBA.TypeCode.class)
         {
            if (__typeCode != null)
               return __typeCode;
            if (__active)
            {
               return org.omg.CORBA.ORB.init().create_recursive_tc ( _id );
               }
            __active = true;
            org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [5];
            org.omg.CORBA.TypeCode _tcOf_members0 = null;
            // Bound 0 means an unbounded string.
            _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
            _members0[0] = new org.omg.CORBA.StructMember (
               "instanceName",
               _tcOf_members0,
               null);
            // tk_long is 32 bits and matches the Java int fields; tk_longlong below is 64 bits and
            // matches startTime.
            _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_long);
            _members0[1] = new org.omg.CORBA.StructMember (
               "threads",
               _tcOf_members0,
               null);
            _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_longlong);
            _members0[2] = new org.omg.CORBA.StructMember (
               "startTime",
               _tcOf_members0,
               null);
            _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_long);
            _members0[3] = new org.omg.CORBA.StructMember (
               "available",
               _tcOf_members0,
               null);
            _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_long);
            _members0[4] = new org.omg.CORBA.StructMember (
               "used",
               _tcOf_members0,
               null);
            __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (StatusHelper.id (),"Status",_members0);
            __active = false;
            }
         }
      return __typeCode;
      }

   public static String id ()
   {
      return _id;
      }

   /**
    * Builds a new Status on each call; for example, a stream holding "node1", 4, a start time, 10
    * and 6 yields threads=4, available=10 and used=6.
    */
   public static Status read (org.omg.CORBA.portable.InputStream istream)
   {
      Status value = new Status ();
      value.instanceName = istream.read_string ();
      value.threads = istream.read_long ();
      value.startTime = istream.read_longlong ();
      value.available = istream.read_long ();
      value.used = istream.read_long ();
      return value;
      }

   /**
    * Writes in the order read expects.
    */
   public static void write (org.omg.CORBA.portable.OutputStream ostream, Status value)
   {
      ostream.write_string (value.instanceName);
      ostream.write_long (value.threads);
      ostream.write_longlong (value.startTime);
      ostream.write_long (value.available);
      ostream.write_long (value.used);
      }

}
