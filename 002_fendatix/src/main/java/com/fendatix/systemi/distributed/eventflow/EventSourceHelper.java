/*
 * Marshals EventSource on the wire as its ordinal: write sends value() as an IDL long, and read
 * maps it back through from_int. type() caches an enum TypeCode on first use, and insert and
 * extract place a value in an Any through read and write.
 */
package com.fendatix.systemi.distributed.eventflow;

abstract public class EventSourceHelper
{
    private static String  _id = "IDL:systemi.fendatix.com/distributed/eventflow/EventSource:1.0";

    public static void insert (org.omg.CORBA.Any a, com.fendatix.systemi.distributed.eventflow.EventSource that)
    {
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
        a.type (type ());
        write (out, that);
        a.read_value (out.create_input_stream (), type ());
    }

    public static com.fendatix.systemi.distributed.eventflow.EventSource extract (
            org.omg.CORBA.Any a)
    {
        return read (a.create_input_stream ());
    }

    private static org.omg.CORBA.TypeCode __typeCode = null;
    synchronized public static org.omg.CORBA.TypeCode type ()
    {
        if (__typeCode == null)
        {
            // Label order must equal the ordinals in EventSource, since the position of each name
            // in this array is its wire value.
            __typeCode = org.omg.CORBA.ORB.init ().create_enum_tc (com.fendatix.systemi.distributed.eventflow.EventSourceHelper.id (), "EventSource", new String[] { "agent", "alert", "infolet", "enterprise", "application", "assignment"} );
        }
        return __typeCode;
    }

    public static java.lang.String id ()
    {
        return _id;
    }

    public static com.fendatix.systemi.distributed.eventflow.EventSource read (org.omg.CORBA.portable.InputStream istream)
    {
        // A received ordinal outside 0 to 5 surfaces as BAD_PARAM from from_int.
        return com.fendatix.systemi.distributed.eventflow.EventSource.from_int (istream.read_long ());
    }

    public static void write (org.omg.CORBA.portable.OutputStream ostream, com.fendatix.systemi.distributed.eventflow.EventSource value)
    {
        // Requires a non-null value; for example, alert is sent as 1.
        ostream.write_long (value.value ());
    }

}
