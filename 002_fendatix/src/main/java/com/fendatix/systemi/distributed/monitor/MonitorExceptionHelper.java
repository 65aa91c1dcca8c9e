/*
 * Marshals the member-less MonitorException to and from CORBA streams and Any values. On the wire
 * the exception is only its repository id string, which write emits and read consumes. insert and
 * extract go through write and read, using the exception type code built once by type.
 */
package com.fendatix.systemi.distributed.monitor;

abstract public class MonitorExceptionHelper
{
    private static String  _id = "IDL:systemi.fendatix.com/distributed/monitor/MonitorException:1.0";

    public static void insert (org.omg.CORBA.Any a, MonitorException that)
    {
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
        a.type (type ());
        write (out, that);
        a.read_value (out.create_input_stream (), type ());
    }

    public static MonitorException extract (org.omg.CORBA.Any a)
    {
        return read (a.create_input_stream ());
    }

    private static org.omg.CORBA.TypeCode __typeCode = null;
    synchronized public static org.omg.CORBA.TypeCode type ()
    {
        if (__typeCode == null)
        {
            synchronized (org.omg.CORBA.TypeCode.class)
            {
                if (__typeCode == null)
                {
                    // The member list is empty because the exception carries no fields beyond its
                    // id.
                    org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [0];
                    __typeCode = org.omg.CORBA.ORB.init ().create_exception_tc (MonitorExceptionHelper.id (), "MonitorException", _members0);
                }
            }
        }
        return __typeCode;
    }

    public static String id ()
    {
        return _id;
    }

    /**
     * Expects the stream to start at the repository ID; the exception has no members.
     */
    public static MonitorException read (org.omg.CORBA.portable.InputStream istream)
    {
        // write sends only the id, so a reason given when the exception was thrown does not
        // travel; an exception read here has only the repository id as its message.
        MonitorException value = new MonitorException ();
        // read and discard the repository ID
        istream.read_string ();
        return value;
    }

    public static void write (org.omg.CORBA.portable.OutputStream ostream, MonitorException value)
    {
        // write the repository ID
        ostream.write_string (id ());
    }

}
