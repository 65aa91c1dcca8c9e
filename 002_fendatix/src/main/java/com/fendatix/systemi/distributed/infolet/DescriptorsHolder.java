/*
 * Holds a Descriptor array for out or inout parameters, delegating stream reading, writing and
 * TypeCode lookup to DescriptorsHelper.
 */
package com.fendatix.systemi.distributed.infolet;

public final class DescriptorsHolder implements org.omg.CORBA.portable.Streamable
{
    /**
     * Can be an empty array after _read when the received count was 0.
     */
    public Descriptor[] value = null;

    public DescriptorsHolder ()
    {
    }

    public DescriptorsHolder (Descriptor[] initial)
    {
        value = initial;
    }

    public void _read (org.omg.CORBA.portable.InputStream i)
    {
        value = com.fendatix.systemi.distributed.infolet.DescriptorsHelper.read (i);
    }

    public void _write (org.omg.CORBA.portable.OutputStream o)
    {
        com.fendatix.systemi.distributed.infolet.DescriptorsHelper.write (o, value);
    }

    public org.omg.CORBA.TypeCode _type ()
    {
        return com.fendatix.systemi.distributed.infolet.DescriptorsHelper.type ();
    }

}
