/*
 * Marshals InfoNotFoundException, which the InstanceStatus operations declare, to and from CORBA
 * streams and Any values. The exception carries no members, so write puts only the repository ID
 * on the stream. read takes one string off and returns a fresh exception; the string it reads is
 * never compared with id().
 */
package com.fendatix.systemi.distributed.sysinfo;

abstract public class InfoNotFoundExceptionHelper
{
    private static String  _id = "IDL:systemi.fendatix.com/distributed/sysinfo/InfoNotFoundException:1.0";

    public static void insert (org.omg.CORBA.Any a, InfoNotFoundException that)
    {
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
        a.type (type ());
        write (out, that);
        a.read_value (out.create_input_stream (), type ());
    }

    public static InfoNotFoundException extract (org.omg.CORBA.Any a)
    {
        return read (a.create_input_stream ());
    }

    private static org.omg.CORBA.TypeCode __typeCode = null;
    synchronized public static org.omg.CORBA.TypeCode type ()
    {
        if (__typeCode == null)
        {
            // Second null check under the lock on TypeCode.class, which every struct and exception
            // helper here also takes while building.
            synchronized (org.omg.CORBA.TypeCode.class)
            {
                if (__typeCode == null)
                {
                    org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [0];
                    // Exception TypeCode with zero members, named after the exception and keyed by
                    // its repository ID.
                    __typeCode = org.omg.CORBA.ORB.init ().create_exception_tc (InfoNotFoundExceptionHelper.id (), "InfoNotFoundException", _members0);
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
    public static InfoNotFoundException read (org.omg.CORBA.portable.InputStream istream)
    {
        InfoNotFoundException value = new InfoNotFoundException ();
        // read and discard the repository ID
        istream.read_string ();
        return value;
    }

    public static void write (org.omg.CORBA.portable.OutputStream ostream, InfoNotFoundException value)
    {
        // write the repository ID
        ostream.write_string (id ());
    }

}
