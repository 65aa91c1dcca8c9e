/*
 * Wraps a single Event so it can travel as an out or inout argument, with _read, _write and _type
 * all forwarding to EventHelper.
 */
package com.fendatix.systemi.distributed.eventflow;

public final class EventHolder implements org.omg.CORBA.portable.Streamable
{
    /**
     * Replaced with a new instance, not updated in place, by each _read call.
     */
    public Event value = null;

    public EventHolder ()
    {
    }

    public EventHolder (Event initial)
    {
        value = initial;
    }

    public void _read (org.omg.CORBA.portable.InputStream i)
    {
        value = com.fendatix.systemi.distributed.eventflow.EventHelper.read (i);
    }

    public void _write (org.omg.CORBA.portable.OutputStream o)
    {
        com.fendatix.systemi.distributed.eventflow.EventHelper.write (o, value);
    }

    public org.omg.CORBA.TypeCode _type ()
    {
        return EventHelper.type ();
    }

}
