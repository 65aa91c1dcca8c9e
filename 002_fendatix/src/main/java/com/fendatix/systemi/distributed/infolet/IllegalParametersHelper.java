/*
 * Marshals IllegalParameters for CORBA exception replies. write puts the repository ID string
 * first, then id as long long and mesage as a wide string. read skips that ID before reading the
 * two fields. type() builds and caches an exception TypeCode with the same two members, and insert
 * and extract carry the exception through an Any.
 */
package com.fendatix.systemi.distributed.infolet;

abstract public class IllegalParametersHelper
{
    private static String  _id = "IDL:systemi.fendatix.com/distributed/infolet/IllegalParameters:1.0";

    public static void insert (org.omg.CORBA.Any a, com.fendatix.systemi.distributed.infolet.IllegalParameters that)
    {
        // The Any supplies the stream and then re-reads the bytes with the exception TypeCode, so
        // the repository ID written by write is part of what it stores.
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
        a.type (type ());
        write (out, that);
        a.read_value (out.create_input_stream (), type ());
    }

    public static com.fendatix.systemi.distributed.infolet.IllegalParameters extract (
            org.omg.CORBA.Any a)
    {
        // Expects the Any's content to start with the repository ID, as write lays it out.
        return read (a.create_input_stream ());
    }

    private static org.omg.CORBA.TypeCode __typeCode = null;
    /**
     * True only while type() is assembling the exception TypeCode, which lets a nested call detect
     * the cycle.
     */
    private static boolean __active = false;
    synchronized public static org.omg.CORBA.TypeCode type ()
    {
        if (__typeCode == null)
        {
            synchronized (org.omg.CORBA.TypeCode.class)
            {
                if (__typeCode == null)
                {
                    if (__active)
                    {
                        // A re-entrant request on the building thread gets a recursive TypeCode
                        // reference instead of looping.
                        return org.omg.CORBA.ORB.init().create_recursive_tc ( _id );
                    }
                    __active = true;
                    org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [2];
                    org.omg.CORBA.TypeCode _tcOf_members0 = null;
                    _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_longlong);
                    _members0[0] = new org.omg.CORBA.StructMember (
                            "id",
                            _tcOf_members0,
                            null);
                    _tcOf_members0 = org.omg.CORBA.ORB.init ().create_wstring_tc (0);
                    _members0[1] = new org.omg.CORBA.StructMember (
                            "mesage",
                            _tcOf_members0,
                            null);
                    // An exception TypeCode rather than a struct, so the two members describe the
                    // body that follows the repository ID on the wire.
                    __typeCode = org.omg.CORBA.ORB.init ().create_exception_tc (com.fendatix.systemi.distributed.infolet.IllegalParametersHelper.id (), "IllegalParameters", _members0);
                    __active = false;
                }
            }
        }
        return __typeCode;
    }

    public static java.lang.String id ()
    {
        return _id;
    }

    public static com.fendatix.systemi.distributed.infolet.IllegalParameters read (org.omg.CORBA.portable.InputStream istream)
    {
        com.fendatix.systemi.distributed.infolet.IllegalParameters value = new com.fendatix.systemi.distributed.infolet.IllegalParameters ();
        // read and discard the repository ID
        istream.read_string ();
        // Field reads start only after the ID string is consumed; without that step its bytes
        // would be taken as id.
        value.id = istream.read_longlong ();
        value.mesage = istream.read_wstring ();
        return value;
    }

    public static void write (org.omg.CORBA.portable.OutputStream ostream, com.fendatix.systemi.distributed.infolet.IllegalParameters value)
    {
        // write the repository ID
        ostream.write_string (id ());
        // Fields follow the ID in the order read expects. The reason text given to the constructor
        // is not sent, so the receiver rebuilds the exception with the no-argument constructor.
        ostream.write_longlong (value.id);
        ostream.write_wstring (value.mesage);
    }

}
