/*
 * Sends an EventType as its ordinal in an IDL long and restores it through from_int. type() builds
 * and caches an enum TypeCode once, and insert and extract wrap read and write for use with an
 * Any.
 */
package com.fendatix.systemi.distributed.eventflow;

abstract public class EventTypeHelper
{
    private static String  _id = "IDL:systemi.fendatix.com/distributed/eventflow/EventType:1.0";

    public static void insert (org.omg.CORBA.Any a, com.fendatix.systemi.distributed.eventflow.EventType that)
    {
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
        a.type (type ());
        write (out, that);
        a.read_value (out.create_input_stream (), type ());
    }

    public static com.fendatix.systemi.distributed.eventflow.EventType extract (
            org.omg.CORBA.Any a)
    {
        return read (a.create_input_stream ());
    }

    private static org.omg.CORBA.TypeCode __typeCode = null;
    synchronized public static org.omg.CORBA.TypeCode type ()
    {
        if (__typeCode == null)
        {
            // Each label's index is its ordinal, so this order must match the constants in
            // EventType: created is 0, error is 5.
            __typeCode = org.omg.CORBA.ORB.init ().create_enum_tc (com.fendatix.systemi.distributed.eventflow.EventTypeHelper.id (), "EventType", new String[] { "created", "changed", "completed", "deleted", "runNow", "error"} );
        }
        return __typeCode;
    }

    public static java.lang.String id ()
    {
        return _id;
    }

    public static com.fendatix.systemi.distributed.eventflow.EventType read (org.omg.CORBA.portable.InputStream istream)
    {
        // Values outside 0 to 5 raise BAD_PARAM rather than producing a new instance.
        return com.fendatix.systemi.distributed.eventflow.EventType.from_int (istream.read_long ());
    }

    public static void write (org.omg.CORBA.portable.OutputStream ostream, com.fendatix.systemi.distributed.eventflow.EventType value)
    {
        ostream.write_long (value.value ());
    }

}
