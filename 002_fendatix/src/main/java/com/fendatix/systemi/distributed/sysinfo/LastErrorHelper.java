/*
 * Marshals LastError records, an error level and its message, to and from CORBA streams and Any
 * values, and builds their struct TypeCode once. write sends the 32-bit level before the message
 * string, and read takes them in that same order. The member list in type() and both methods
 * therefore have to change together.
 */
package com.fendatix.systemi.distributed.sysinfo;

/**
 * com.fendatix.systemi.distributed.sysinfo.LastErrorHelper
 * Helper class for : LastError
 */

abstract public class LastErrorHelper
{
   private static String  _id = "IDL:systemi.fendatix.com/distributed/sysinfo/LastError:1.0";

   public static void insert (org.omg.CORBA.Any a, LastError that)
   {
      org.omg.CORBA.portable.OutputStream out = a.create_output_stream();
      a.type (type ());
      write (out, that);
      // Refills the Any from the bytes just written, labelled with the LastError TypeCode.
      a.read_value(out.create_input_stream (), type ());
      }

   public static LastError extract (org.omg.CORBA.Any a)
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
            // Marks the build as under way; a reentrant call sees this and gets a recursive
            // TypeCode for _id instead.
            __active = true;
            org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [2];
            org.omg.CORBA.TypeCode _tcOf_members0 = null;
            _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_long);
            _members0[0] = new org.omg.CORBA.StructMember (
               "level",
               _tcOf_members0,
               null);
            // Bound 0 means the message string has no length limit.
            _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
            _members0[1] = new org.omg.CORBA.StructMember (
               "message",
               _tcOf_members0,
               null);
            __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (LastErrorHelper.id (),"LastError",_members0);
            __active = false;
            }
         }
      return __typeCode;
      }

   public static String id ()
   {
      return _id;
      }

   public static LastError read (org.omg.CORBA.portable.InputStream istream)
   {
      LastError value = new LastError ();
      // For example, level 3 with message "disk" comes off the stream as a 32-bit 3 followed by
      // the string.
      value.level = istream.read_long ();
      value.message = istream.read_string ();
      return value;
      }

   public static void write (org.omg.CORBA.portable.OutputStream ostream, LastError value)
   {
      ostream.write_long (value.level);
      ostream.write_string (value.message);
      }

}
