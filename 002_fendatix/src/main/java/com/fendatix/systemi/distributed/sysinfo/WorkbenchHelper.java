/*
 * Converts Workbench object references to and from CORBA streams and Any values, and narrows
 * generic references to Workbench. A reference read from a stream passes through narrow, which
 * returns an existing Workbench unchanged or builds a _WorkbenchStub that shares the remote
 * object's delegate. type() lazily creates and caches the interface TypeCode.
 */
package com.fendatix.systemi.distributed.sysinfo;

/**
 * com.fendatix.systemi.distributed.sysinfo.WorkbenchHelper
 * Helper class for : Workbench
 */

abstract public class WorkbenchHelper
{
   private static String  _id = "IDL:systemi.fendatix.com/distributed/sysinfo/Workbench:1.0";

   public static void insert (org.omg.CORBA.Any a, Workbench that)
   {
      org.omg.CORBA.portable.OutputStream out = a.create_output_stream();
      a.type (type ());
      write (out, that);
      // Re-reads the marshalled reference so the Any stores it under the Workbench TypeCode.
      a.read_value(out.create_input_stream (), type ());
      }

   public static Workbench extract (org.omg.CORBA.Any a)
   {
      return read (a.create_input_stream ());
      }

   private static org.omg.CORBA.TypeCode __typeCode = null;
   synchronized public static org.omg.CORBA.TypeCode type ()
   {
      if (__typeCode == null)
      {
         __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc (WorkbenchHelper.id (), "Workbench");
         }
      return __typeCode;
      }

   public static String id ()
   {
      return _id;
      }

   public static Workbench read (org.omg.CORBA.portable.InputStream istream)
   {
      return narrow (istream.read_Object (_WorkbenchStub.class));
      }

   public static void write (org.omg.CORBA.portable.OutputStream ostream, Workbench value)
   {
      ostream.write_Object ((org.omg.CORBA.Object) value);
      }

   public static Workbench narrow (org.omg.CORBA.Object obj)
   {
      // BAD_PARAM is raised only when the object denies this repository id; otherwise the object
      // must extend ObjectImpl so its delegate can be reused.
      if (obj == null)
         return null;
      else if (obj instanceof Workbench)
         return (Workbench)obj;
      else if (!obj._is_a (id ()))
         throw new org.omg.CORBA.BAD_PARAM ();
      else
      {
         org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
         _WorkbenchStub stub = new _WorkbenchStub ();
         stub._set_delegate(delegate);
         return (Workbench) stub;
         }
      }

}
