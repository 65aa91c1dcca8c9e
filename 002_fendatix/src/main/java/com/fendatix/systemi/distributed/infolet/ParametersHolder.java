/*
 * Wraps a Parameter array so it can travel as a CORBA out or inout argument: _read and _write hand
 * the array to ParametersHelper for decoding and encoding, and _type reports its TypeCode.
 */
package com.fendatix.systemi.distributed.infolet;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class ParametersHolder
    implements Streamable
{
    public Parameter value[] = null;

    public ParametersHolder()
    {
    }

    public ParametersHolder(Parameter aparameter[])
    {
        value = aparameter;
    }

    public void _read(InputStream inputstream)
    {
        value = ParametersHelper.read(inputstream);
    }

    public void _write(OutputStream outputstream)
    {
        ParametersHelper.write(outputstream, value);
    }

    public TypeCode _type()
    {
        return ParametersHelper.type();
    }
}
