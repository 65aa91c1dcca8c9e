package com.fendatix.systemi.distributed.archive;

/**
 * com.fendatix.systemi.distributed.archive.SchedulerHelper
 * Helper class for : Scheduler
 */

abstract public class SchedulerHelper
{
   private static String  _id = "IDL:systemi.fendatix.com/distributed/archive/Scheduler:1.0";

   public static void insert (org.omg.CORBA.Any a, Scheduler that)
   {
      org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
      a.type (type ());
      write (out, that);
      a.read_value (out.create_input_stream (), type ());
      }

   public static Scheduler extract (org.omg.CORBA.Any a)
   {
      return read (a.create_input_stream ());
      }

   private static org.omg.CORBA.TypeCode __typeCode = null;
   synchronized public static org.omg.CORBA.TypeCode type ()
   {
      if (__typeCode == null)
      {
         __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc (SchedulerHelper.id (), "Scheduler");
         }
      return __typeCode;
      }

   public static String id ()
   {
      return _id;
      }

   public static Scheduler read (org.omg.CORBA.portable.InputStream istream)
   {
      return narrow (istream.read_Object (_SchedulerStub.class));
      }

   public static void write (org.omg.CORBA.portable.OutputStream ostream, Scheduler value)
   {
      ostream.write_Object ((org.omg.CORBA.Object) value);
      }

   /**
    * Null gives null, and an object already implementing Scheduler is returned as is. Any other
    * object must report the Scheduler repository id or BAD_PARAM is thrown. It is then wrapped in
    * a new stub that shares its delegate.
    */
   public static Scheduler narrow (org.omg.CORBA.Object obj)
   {
      if (obj == null)
         return null;
      else if (obj instanceof Scheduler)
         return (Scheduler)obj;
      else if (!obj._is_a (id ()))
         throw new org.omg.CORBA.BAD_PARAM ();
      else
      {
         org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
         _SchedulerStub stub = new _SchedulerStub ();
         stub._set_delegate(delegate);
         return (Scheduler) stub;
         }
      }

}
