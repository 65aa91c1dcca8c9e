/*
 * Marshals Event values for CORBA. write and read stream the six fields in a fixed order, and
 * type() builds and caches the matching struct TypeCode on first use. insert and extract move an
 * Event into and out of an Any through those same two methods. Both enum fields go through their
 * own helpers, so EventTypeHelper and EventSourceHelper must stay in step with this layout.
 */
package com.fendatix.systemi.distributed.eventflow;

abstract public class EventHelper
{
    private static String  _id = "IDL:systemi.fendatix.com/distributed/eventflow/Event:1.0";

    public static void insert (org.omg.CORBA.Any a, com.fendatix.systemi.distributed.eventflow.Event that)
    {
        // Marshals into a stream the Any itself creates, then has the Any absorb those bytes with
        // the TypeCode, so it carries both the value and its type.
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
        a.type (type ());
        write (out, that);
        a.read_value (out.create_input_stream (), type ());
    }

    public static com.fendatix.systemi.distributed.eventflow.Event extract (
            org.omg.CORBA.Any a)
    {
        // Decodes whatever the Any holds as an Event, using the same field order as write.
        return read (a.create_input_stream ());
    }

    /**
     * Cached struct TypeCode, built once by type() and returned on every later call.
     */
    private static org.omg.CORBA.TypeCode __typeCode = null;
    /**
     * Set only while type() is building the TypeCode, so a nested call for the same repository ID
     * can be detected.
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
                    // A call that re-enters during construction gets a recursive placeholder
                    // TypeCode instead of recursing forever. Both locks are held, so such a call
                    // can only come from the building thread.
                    if (__active)
                    {
                        return org.omg.CORBA.ORB.init().create_recursive_tc ( _id );
                    }
                    __active = true;
                    // Member order and count must match read and write: type, source, name, id,
                    // instance and process, six entries.
                    org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [6];
                    org.omg.CORBA.TypeCode _tcOf_members0 = null;
                    _tcOf_members0 = EventTypeHelper.type ();
                    _members0[0] = new org.omg.CORBA.StructMember (
                            "type",
                            _tcOf_members0,
                            null);
                    _tcOf_members0 = EventSourceHelper.type ();
                    _members0[1] = new org.omg.CORBA.StructMember (
                            "source",
                            _tcOf_members0,
                            null);
                    // Bound 0 makes the string TypeCode unbounded; the three numeric fields map to
                    // IDL long long, matching read_longlong and write_longlong.
                    _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
                    _members0[2] = new org.omg.CORBA.StructMember (
                            "name",
                            _tcOf_members0,
                            null);
                    _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_longlong);
                    _members0[3] = new org.omg.CORBA.StructMember (
                            "id",
                            _tcOf_members0,
                            null);
                    _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_longlong);
                    _members0[4] = new org.omg.CORBA.StructMember (
                            "instance",
                            _tcOf_members0,
                            null);
                    _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_longlong);
                    _members0[5] = new org.omg.CORBA.StructMember (
                            "process",
                            _tcOf_members0,
                            null);
                    __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (
                            EventHelper.id (),
                            "Event",
                            _members0);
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

    /**
     * Reads the fields in exactly the order write emits them; the stream carries no field names,
     * so reordering either side misaligns every later field.
     */
    public static com.fendatix.systemi.distributed.eventflow.Event read (org.omg.CORBA.portable.InputStream istream)
    {
        com.fendatix.systemi.distributed.eventflow.Event value = new com.fendatix.systemi.distributed.eventflow.Event ();
        // An enum ordinal outside 0 to 5 makes the enum helpers throw BAD_PARAM, which aborts the
        // whole read.
        value.type = com.fendatix.systemi.distributed.eventflow.EventTypeHelper.read (istream);
        value.source = com.fendatix.systemi.distributed.eventflow.EventSourceHelper.read (istream);
        value.name = istream.read_string ();
        value.id = istream.read_longlong ();
        value.instance = istream.read_longlong ();
        value.process = istream.read_longlong ();
        return value;
    }

    public static void write (org.omg.CORBA.portable.OutputStream ostream, com.fendatix.systemi.distributed.eventflow.Event value)
    {
        // value.type and value.source must be non-null, because their helpers call value() on them
        // to get the ordinal written as a long.
        com.fendatix.systemi.distributed.eventflow.EventTypeHelper.write (ostream, value.type);
        com.fendatix.systemi.distributed.eventflow.EventSourceHelper.write (ostream, value.source);
        ostream.write_string (value.name);
        ostream.write_longlong (value.id);
        ostream.write_longlong (value.instance);
        ostream.write_longlong (value.process);
    }

}
