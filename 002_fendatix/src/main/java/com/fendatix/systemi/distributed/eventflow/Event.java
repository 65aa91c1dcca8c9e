/*
 * Holds one event as public mutable fields; the six-argument constructor fills them all, while the
 * no-argument one leaves them null or zero for EventHelper.read to fill in order.
 */
package com.fendatix.systemi.distributed.eventflow;

public final class Event implements org.omg.CORBA.portable.IDLEntity
{
    public Event ()
    {
    } // ctor

    public Event (EventType t, EventSource so, String n, long i,
		  long in, long p)
    {
	type = t;
	source = so;
	name = n;
	id = i;
	instance = in;
	process = p;
    } // ctor

    public EventType type = null;
    public EventSource source = null;
    public String name = null;
    public long id = 0;
    public long instance = 0;
    public long process = 0;
} // Event
