/*
 * Holds an IllegalParameters value for out or inout parameter passing, with _read, _write and
 * _type forwarding to IllegalParametersHelper.
 */
package com.fendatix.systemi.distributed.infolet;

public final class IllegalParametersHolder implements org.omg.CORBA.portable.Streamable
{
    public IllegalParameters value = null;

    public IllegalParametersHolder ()
    {
    }

    public IllegalParametersHolder (IllegalParameters initial)
    {
        value = initial;
    }

    public void _read (org.omg.CORBA.portable.InputStream i)
    {
        // Each read builds a new exception instance with the default message, replacing any
        // previous value.
        value = com.fendatix.systemi.distributed.infolet.IllegalParametersHelper.read (i);
    }

    public void _write (org.omg.CORBA.portable.OutputStream o)
    {
        com.fendatix.systemi.distributed.infolet.IllegalParametersHelper.write (o, value);
    }

    public org.omg.CORBA.TypeCode _type ()
    {
        return IllegalParametersHelper.type ();
    }

}
