/*
 * Moves LogFile object references between CORBA streams, Any values and typed Java references.
 * insert and extract go through write and read, and read hands whatever reference the stream
 * yields to narrow. narrow either returns an existing LogFile or wraps the remote delegate in a
 * fresh _LogFileStub. type() builds an interface TypeCode once and caches it in __typeCode.
 */
package com.fendatix.systemi.distributed.sysinfo;

/**
 * com.fendatix.systemi.distributed.sysinfo.LogFileHelper
 * Helper class for : LogFile
 */

abstract public class LogFileHelper
{
   private static String  _id = "IDL:systemi.fendatix.com/distributed/sysinfo/LogFile:1.0";

   public static void insert (org.omg.CORBA.Any a, LogFile that)
   {
      org.omg.CORBA.portable.OutputStream out = a.create_output_stream();
      a.type (type ());
      write (out, that);
      // Reads the freshly written bytes back so the Any holds the reference tagged with the
      // LogFile TypeCode.
      a.read_value(out.create_input_stream (), type ());
      }

   public static LogFile extract (org.omg.CORBA.Any a)
   {
      return read (a.create_input_stream ());
      }

   private static org.omg.CORBA.TypeCode __typeCode = null;
   /**
    * Synchronized so concurrent first calls create only one TypeCode.
    */
   synchronized public static org.omg.CORBA.TypeCode type ()
   {
      if (__typeCode == null)
      {
         __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc (LogFileHelper.id (), "LogFile");
         }
      return __typeCode;
      }

   public static String id ()
   {
      return _id;
      }

   public static LogFile read (org.omg.CORBA.portable.InputStream istream)
   {
      return narrow (istream.read_Object (_LogFileStub.class));
      }

   public static void write (org.omg.CORBA.portable.OutputStream ostream, LogFile value)
   {
      ostream.write_Object ((org.omg.CORBA.Object) value);
      }

   public static LogFile narrow (org.omg.CORBA.Object obj)
   {
      // A non-null object that is not already a LogFile must extend ObjectImpl, since its delegate
      // is copied into the new stub.
      if (obj == null)
         return null;
      else if (obj instanceof LogFile)
         return (LogFile)obj;
      else if (!obj._is_a (id ()))
         throw new org.omg.CORBA.BAD_PARAM ();
      else
      {
         org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
         _LogFileStub stub = new _LogFileStub ();
         stub._set_delegate(delegate);
         return (LogFile) stub;
         }
      }

}
