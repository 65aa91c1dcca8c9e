/*
 * Marshals references to InstanceStatus objects and narrows generic CORBA objects to that
 * interface. read lets the ORB build an _InstanceStatusStub and passes it through narrow. narrow
 * returns null for null, casts objects that already implement InstanceStatus and rejects ones
 * failing _is_a with BAD_PARAM; otherwise it wraps the object's delegate in a new stub.
 */
package com.fendatix.systemi.distributed.sysinfo;

/**
 * com.fendatix.systemi.distributed.sysinfo.InstanceStatusHelper
 * Helper class for : InstanceStatus
 */

abstract public class InstanceStatusHelper
{
   private static String  _id = "IDL:systemi.fendatix.com/distributed/sysinfo/InstanceStatus:1.0";

   public static void insert (org.omg.CORBA.Any a, InstanceStatus that)
   {
      org.omg.CORBA.portable.OutputStream out = a.create_output_stream();
      a.type (type ());
      write (out, that);
      a.read_value(out.create_input_stream (), type ());
      }

   public static InstanceStatus extract (org.omg.CORBA.Any a)
   {
      return read (a.create_input_stream ());
      }

   private static org.omg.CORBA.TypeCode __typeCode = null;
   synchronized public static org.omg.CORBA.TypeCode type ()
   {
      if (__typeCode == null)
      {
         // The interface TypeCode holds only the ID and name; object references carry no member
         // list.
         __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc (InstanceStatusHelper.id (), "InstanceStatus");
         }
      return __typeCode;
      }

   public static String id ()
   {
      return _id;
      }

   public static InstanceStatus read (org.omg.CORBA.portable.InputStream istream)
   {
      return narrow (istream.read_Object (_InstanceStatusStub.class));
      }

   public static void write (org.omg.CORBA.portable.OutputStream ostream, InstanceStatus value)
   {
      // Only the reference is written, not any object state.
      ostream.write_Object ((org.omg.CORBA.Object) value);
      }

   public static InstanceStatus narrow (org.omg.CORBA.Object obj)
   {
      if (obj == null)
         return null;
      else if (obj instanceof InstanceStatus)
         return (InstanceStatus)obj;
      else if (!obj._is_a (id ()))
         throw new org.omg.CORBA.BAD_PARAM ();
      else
      {
         // The new stub shares the delegate, so calls on it go to the same remote object.
         org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
         _InstanceStatusStub stub = new _InstanceStatusStub ();
         stub._set_delegate(delegate);
         return (InstanceStatus) stub;
         }
      }

}
