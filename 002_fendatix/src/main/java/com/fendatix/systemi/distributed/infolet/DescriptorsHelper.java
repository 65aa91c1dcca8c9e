/*
 * Marshals Descriptor arrays as the IDL sequence alias Descriptors. write emits the element count
 * as a long, then each element through DescriptorHelper, and read rebuilds the array the same way.
 * type() caches an alias TypeCode built over an unbounded sequence of the Descriptor struct, and
 * insert and extract move arrays through an Any.
 */
package com.fendatix.systemi.distributed.infolet;

abstract public class DescriptorsHelper
{
    private static String  _id = "IDL:systemi.fendatix.com/distributed/infolet/Descriptors:1.0";

    public static void insert (org.omg.CORBA.Any a, com.fendatix.systemi.distributed.infolet.Descriptor[] that)
    {
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
        a.type (type ());
        write (out, that);
        a.read_value (out.create_input_stream (), type ());
    }

    public static com.fendatix.systemi.distributed.infolet.Descriptor[] extract (
            org.omg.CORBA.Any a)
    {
        return read (a.create_input_stream ());
    }

    private static org.omg.CORBA.TypeCode __typeCode = null;
    synchronized public static org.omg.CORBA.TypeCode type ()
    {
        if (__typeCode == null)
        {
            // Built in three layers: the element struct, an unbounded sequence of it, then an
            // alias carrying this helper's repository ID.
            __typeCode = com.fendatix.systemi.distributed.infolet.DescriptorHelper.type ();
            __typeCode = org.omg.CORBA.ORB.init ().create_sequence_tc (0, __typeCode);
            __typeCode = org.omg.CORBA.ORB.init ().create_alias_tc (com.fendatix.systemi.distributed.infolet.DescriptorsHelper.id (), "Descriptors", __typeCode);
        }
        return __typeCode;
    }

    public static java.lang.String id ()
    {
        return _id;
    }

    public static com.fendatix.systemi.distributed.infolet.Descriptor[] read (org.omg.CORBA.portable.InputStream istream)
    {
        com.fendatix.systemi.distributed.infolet.Descriptor[] value = null;
        // The length prefix sizes the array up front. For example, a prefix of 2 reads exactly two
        // Descriptors and 0 yields an empty array, while a negative value makes the allocation
        // throw NegativeArraySizeException.
        int _len0 = istream.read_long ();
        value = new com.fendatix.systemi.distributed.infolet.Descriptor[_len0];
        for (int _o1 = 0;_o1 < value.length; ++_o1)
            value[_o1] = com.fendatix.systemi.distributed.infolet.DescriptorHelper.read (istream);
        return value;
    }

    public static void write (org.omg.CORBA.portable.OutputStream ostream, com.fendatix.systemi.distributed.infolet.Descriptor[] value)
    {
        // value must be non-null; its length goes first so read knows how many elements follow.
        ostream.write_long (value.length);
        for (int _i0 = 0;_i0 < value.length; ++_i0)
            com.fendatix.systemi.distributed.infolet.DescriptorHelper.write (ostream, value[_i0]);
    }

}
