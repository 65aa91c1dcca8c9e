/*
 * Holds one EventType for out or inout parameter passing, forwarding _read, _write and _type to
 * EventTypeHelper.
 */
package com.fendatix.systemi.distributed.eventflow;

public final class EventTypeHolder implements org.omg.CORBA.portable.Streamable
{
    public EventType value = null;

    public EventTypeHolder ()
    {
    }

    public EventTypeHolder (EventType initial)
    {
        value = initial;
    }

    public void _read (org.omg.CORBA.portable.InputStream i)
    {
        // Overwrites any previous value with the shared instance decoded from the stream.
        value = com.fendatix.systemi.distributed.eventflow.EventTypeHelper.read (i);
    }

    public void _write (org.omg.CORBA.portable.OutputStream o)
    {
        com.fendatix.systemi.distributed.eventflow.EventTypeHelper.write (o, value);
    }

    public org.omg.CORBA.TypeCode _type ()
    {
        return com.fendatix.systemi.distributed.eventflow.EventTypeHelper.type ();
    }

}
