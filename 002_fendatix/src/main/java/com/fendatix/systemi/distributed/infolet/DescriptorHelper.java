/*
 * Converts Descriptor values to and from CORBA streams and Anys. write and read handle id as long
 * long, name and description as wide strings, and result through ParametersHelper as a sequence of
 * Parameter. type() assembles the matching struct TypeCode once. It nests Parameter's TypeCode
 * inside a Parameters alias, so the advertised type agrees with what read and write stream.
 */
package com.fendatix.systemi.distributed.infolet;

abstract public class DescriptorHelper
{
    private static String  _id = "IDL:systemi.fendatix.com/distributed/infolet/Descriptor:1.0";

    public static void insert (org.omg.CORBA.Any a, com.fendatix.systemi.distributed.infolet.Descriptor that)
    {
        // The Any creates the stream, then takes the marshaled bytes back with the TypeCode and
        // from then on holds the value in encoded form.
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
        a.type (type ());
        write (out, that);
        a.read_value (out.create_input_stream (), type ());
    }

    public static com.fendatix.systemi.distributed.infolet.Descriptor extract (
            org.omg.CORBA.Any a)
    {
        // Decodes the Any's content with read, expecting the layout that write produces.
        return read (a.create_input_stream ());
    }

    private static org.omg.CORBA.TypeCode __typeCode = null;
    /**
     * Guards against re-entry while the struct TypeCode is being built on the current thread.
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
                    // A nested call for this same type during building receives a recursive
                    // TypeCode reference in place of a second construction.
                    if (__active)
                    {
                        return org.omg.CORBA.ORB.init().create_recursive_tc ( _id );
                    }
                    __active = true;
                    // Four members in the same order as read and write: id, name, description and
                    // result.
                    org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [4];
                    org.omg.CORBA.TypeCode _tcOf_members0 = null;
                    _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_longlong);
                    _members0[0] = new org.omg.CORBA.StructMember (
                            "id",
                            _tcOf_members0,
                            null);
                    // Wide string TypeCode with bound 0, meaning no length limit; it must agree
                    // with read_wstring and write_wstring below.
                    _tcOf_members0 = org.omg.CORBA.ORB.init ().create_wstring_tc (0);
                    _members0[1] = new org.omg.CORBA.StructMember (
                            "name",
                            _tcOf_members0,
                            null);
                    _tcOf_members0 = org.omg.CORBA.ORB.init ().create_wstring_tc (0);
                    _members0[2] = new org.omg.CORBA.StructMember (
                            "description",
                            _tcOf_members0,
                            null);
                    _tcOf_members0 = com.fendatix.systemi.distributed.infolet.ParameterHelper.type ();
                    // Wraps Parameter in an unbounded sequence, then names that sequence with the
                    // Parameters repository ID to match the alias that ParametersHelper streams.
                    _tcOf_members0 = org.omg.CORBA.ORB.init ().create_sequence_tc (0, _tcOf_members0);
                    _tcOf_members0 = org.omg.CORBA.ORB.init ().create_alias_tc (
                            com.fendatix.systemi.distributed.infolet.ParametersHelper.id (),
                            "Parameters",
                            _tcOf_members0);
                    _members0[3] = new org.omg.CORBA.StructMember (
                            "result",
                            _tcOf_members0,
                            null);
                    __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (
                            DescriptorHelper.id (),
                            "Descriptor",
                            _members0);
                    // Cleared once the struct TypeCode is cached, so later calls take the fast
                    // path.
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

    public static com.fendatix.systemi.distributed.infolet.Descriptor read (org.omg.CORBA.portable.InputStream istream)
    {
        com.fendatix.systemi.distributed.infolet.Descriptor value = new com.fendatix.systemi.distributed.infolet.Descriptor ();
        // Field order mirrors write; the stream has no tags, so a mismatch shifts every later
        // value.
        value.id = istream.read_longlong ();
        value.name = istream.read_wstring ();
        value.description = istream.read_wstring ();
        value.result = com.fendatix.systemi.distributed.infolet.ParametersHelper.read (istream);
        return value;
    }

    public static void write (org.omg.CORBA.portable.OutputStream ostream, com.fendatix.systemi.distributed.infolet.Descriptor value)
    {
        ostream.write_longlong (value.id);
        ostream.write_wstring (value.name);
        ostream.write_wstring (value.description);
        // The sequence encoding of result is left entirely to ParametersHelper.
        com.fendatix.systemi.distributed.infolet.ParametersHelper.write (ostream, value.result);
    }

}
