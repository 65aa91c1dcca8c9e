/*
 * Client-side proxy for a remote Iterator. Each method writes a request named after its operation,
 * sends it with _invoke, and decodes the reply in the order the server wrote it, storing out
 * results in the caller's holder. A RemarshalException repeats the call with the same arguments,
 * an ApplicationException becomes MARSHAL with its repository id, and the reply stream is released
 * on every path.
 */
package com.fendatix.systemi.distributed.infolet;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;

import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;

public class _IteratorStub extends ObjectImpl
    implements Iterator
{
    public boolean next_one(DescriptorHolder descriptorholder)
    {
        InputStream inputstream = null;
        boolean result;
        try
        {
            // Passing true asks for a reply, which is what carries the boolean and the descriptor
            // back.
            inputstream = _invoke(_request("next_one", true));
            result = inputstream.read_boolean();
            descriptorholder.value = DescriptorHelper.read(inputstream);
        }
        catch(ApplicationException applicationexception)
        {
            inputstream = applicationexception.getInputStream();
            String id = applicationexception.getId();
            // next_one declares no user exception, so an application exception is only reported as
            // MARSHAL carrying its id.
            throw new MARSHAL(id);
        }
        catch(RemarshalException remarshalexception)
        {
            // The retried call's return value becomes this call's result; nothing from the failed
            // attempt is read.
            result = next_one(descriptorholder);
        }
        finally
        {
            _releaseReply(inputstream);
        }
        return result;
    }

    public boolean next_n(int count, DescriptorsHolder descriptorsholder)
    {
        InputStream inputstream = null;
        boolean result;
        try
        {
            OutputStream outputstream = null;
            outputstream = _request("next_n", true);
            // The count goes out as a CORBA unsigned long, so a negative Java int is sent as its
            // unsigned value; for example, -1 is sent as 4294967295.
            outputstream.write_ulong(count);
            inputstream = _invoke(outputstream);
            result = inputstream.read_boolean();
            descriptorsholder.value = DescriptorsHelper.read(inputstream);
        }
        catch(ApplicationException applicationexception)
        {
            inputstream = applicationexception.getInputStream();
            String id = applicationexception.getId();
            throw new MARSHAL(id);
        }
        catch(RemarshalException remarshalexception)
        {
            result = next_n(count, descriptorsholder);
        }
        finally
        {
            _releaseReply(inputstream);
        }
        return result;
    }

    public void destroy()
    {
        InputStream inputstream = null;
        try
        {
            inputstream = _invoke(_request("destroy", true));
        }
        catch(ApplicationException applicationexception)
        {
            inputstream = applicationexception.getInputStream();
            String id = applicationexception.getId();
            throw new MARSHAL(id);
        }
        catch(RemarshalException remarshalexception)
        {
            destroy();
        }
        finally
        {
            _releaseReply(inputstream);
        }
    }

    public String[] _ids()
    {
        return __ids.clone();
    }

    private void readObject(ObjectInputStream objectinputstream)
        throws IOException
    {
        // Turns the stringified reference back into an object through the ORB shared by
        // _MetricStub and adopts its delegate, so this stub then forwards calls to that remote
        // object.
        String s = objectinputstream.readUTF();
        org.omg.CORBA.Object obj = _MetricStub.orb().string_to_object(s);
        org.omg.CORBA.portable.Delegate delegate = ((ObjectImpl)obj)._get_delegate();
        _set_delegate(delegate);
    }

    private void writeObject(ObjectOutputStream objectoutputstream)
        throws IOException
    {
        // A fresh ORB is made only to stringify the reference, and the finally destroys it even
        // when writing fails.
        ORB orb = ORB.init((String[])null, (Properties)null);
        try
        {
            String s = orb.object_to_string(this);
            objectoutputstream.writeUTF(s);
        }
        finally
        {
            orb.destroy();
        }
    }

    public _IteratorStub()
    {
    }

    private static String __ids[] = {
        "IDL:systemi.fendatix.com/distributed/infolet/Iterator:1.0"
    };

}
