/*
 * Carries one EventSource as an out or inout parameter, delegating reading, writing and TypeCode
 * lookup to EventSourceHelper.
 */
package com.fendatix.systemi.distributed.eventflow;

public final class EventSourceHolder implements org.omg.CORBA.portable.Streamable
{
    /**
     * Stays null until set by a constructor, by the caller or by _read.
     */
    public EventSource value = null;

    public EventSourceHolder ()
    {
    }

    public EventSourceHolder (EventSource initial)
    {
        value = initial;
    }

    public void _read (org.omg.CORBA.portable.InputStream i)
    {
        value = com.fendatix.systemi.distributed.eventflow.EventSourceHelper.read (i);
    }

    public void _write (org.omg.CORBA.portable.OutputStream o)
    {
        com.fendatix.systemi.distributed.eventflow.EventSourceHelper.write (o, value);
    }

    public org.omg.CORBA.TypeCode _type ()
    {
        return com.fendatix.systemi.distributed.eventflow.EventSourceHelper.type ();
    }

}
