/*
 * Describes one item by numeric id, name and description plus its result parameters;
 * DescriptorHelper marshals these four fields in declaration order.
 */
package com.fendatix.systemi.distributed.infolet;

public final class Descriptor implements org.omg.CORBA.portable.IDLEntity
{
    public Descriptor ()
    {
    } // ctor

    public Descriptor (long i, String n, String d,
		       Parameter[] r)
    {
	id = i;
	name = n;
	description = d;
	result = r;
    } // ctor

    public long id = 0;
    public String name = null;
    public String description = null;
    public Parameter[] result = null;
} // Descriptor
