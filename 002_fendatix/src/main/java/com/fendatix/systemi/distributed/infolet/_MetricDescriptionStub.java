/*
 * Client-side proxy for MetricDescription. Each method writes its arguments into a request named
 * after the operation, sends it with _invoke, and reads the reply fields in the order the server
 * dispatcher writes them. Three operations return their data through caller-supplied holders, a
 * descriptor sequence plus an Iterator reference; the other two return a descriptor array
 * directly. An ApplicationException whose id is IllegalParameters is decoded and rethrown where
 * the method declares it, and any other id becomes MARSHAL. A RemarshalException reissues the same
 * call, and every path releases the reply stream.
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

public class _MetricDescriptionStub extends ObjectImpl
    implements MetricDescription
{
    public void getDescriptions(int descType, DescriptorsHolder descriptorsholder, IteratorHolder iteratorholder)
    {
        InputStream inputstream = null;
        try
        {
            OutputStream outputstream = null;
            outputstream = _request("getDescriptions", true);
            // The descriptor type is sent as an unsigned long, and the server reads it back with
            // read_ulong into an int, so the Java value round-trips unchanged.
            outputstream.write_ulong(descType);
            inputstream = _invoke(outputstream);
            descriptorsholder.value = DescriptorsHelper.read(inputstream);
            // The Iterator reference follows the descriptor sequence in the reply, so these two
            // reads must keep this order.
            iteratorholder.value = IteratorHelper.read(inputstream);
        }
        catch(ApplicationException applicationexception)
        {
            inputstream = applicationexception.getInputStream();
            String id = applicationexception.getId();
            throw new MARSHAL(id);
        }
        catch(RemarshalException remarshalexception)
        {
            // The retry reissues the whole request and refills the same holders.
            getDescriptions(descType, descriptorsholder, iteratorholder);
        }
        finally
        {
            _releaseReply(inputstream);
        }
    }

    public void getMetricDescription(String name, String ontology, DescriptorsHolder descriptorsholder, IteratorHolder iteratorholder)
        throws IllegalParameters
    {
        InputStream inputstream = null;
        try
        {
            OutputStream outputstream = null;
            outputstream = _request("getMetricDescription", true);
            outputstream.write_wstring(name);
            outputstream.write_wstring(ontology);
            inputstream = _invoke(outputstream);
            descriptorsholder.value = DescriptorsHelper.read(inputstream);
            iteratorholder.value = IteratorHelper.read(inputstream);
        }
        catch(ApplicationException applicationexception)
        {
            inputstream = applicationexception.getInputStream();
            String id = applicationexception.getId();
            // Only the IllegalParameters id is turned back into the declared exception, whose
            // fields are read from the exception reply's body; any other id becomes MARSHAL.
            if (id.equals("IDL:systemi.fendatix.com/distributed/infolet/IllegalParameters:1.0"))
                throw IllegalParametersHelper.read(inputstream);
            throw new MARSHAL(id);
        }
        catch(RemarshalException remarshalexception)
        {
            getMetricDescription(name, ontology, descriptorsholder, iteratorholder);
        }
        finally
        {
            _releaseReply(inputstream);
        }
    }

    public void getEnterpriseDescriptions(int descType, String ent, String parentPath, String sortString, DescriptorsHolder descriptorsholder, IteratorHolder iteratorholder)
        throws IllegalParameters
    {
        InputStream inputstream = null;
        try
        {
            OutputStream outputstream = null;
            outputstream = _request("getEnterpriseDescriptions", true);
            // The arguments go out as the ulong, then ent, parentPath and sortString, which is the
            // order the dispatcher reads them.
            outputstream.write_ulong(descType);
            outputstream.write_wstring(ent);
            outputstream.write_wstring(parentPath);
            outputstream.write_wstring(sortString);
            inputstream = _invoke(outputstream);
            descriptorsholder.value = DescriptorsHelper.read(inputstream);
            iteratorholder.value = IteratorHelper.read(inputstream);
        }
        catch(ApplicationException applicationexception)
        {
            inputstream = applicationexception.getInputStream();
            String id = applicationexception.getId();
            if (id.equals("IDL:systemi.fendatix.com/distributed/infolet/IllegalParameters:1.0"))
                throw IllegalParametersHelper.read(inputstream);
            throw new MARSHAL(id);
        }
        catch(RemarshalException remarshalexception)
        {
            getEnterpriseDescriptions(descType, ent, parentPath, sortString, descriptorsholder, iteratorholder);
        }
        finally
        {
            _releaseReply(inputstream);
        }
    }

    public Descriptor[] getMetricGroups()
    {
        InputStream inputstream = null;
        Descriptor adescriptor[];
        try
        {
            // This request carries only the operation name and no arguments.
            inputstream = _invoke(_request("getMetricGroups", true));
            adescriptor = DescriptorsHelper.read(inputstream);
        }
        catch(ApplicationException applicationexception)
        {
            inputstream = applicationexception.getInputStream();
            String id = applicationexception.getId();
            throw new MARSHAL(id);
        }
        catch(RemarshalException remarshalexception)
        {
            // The retried call's array becomes this call's return value.
            adescriptor = getMetricGroups();
        }
        finally
        {
            _releaseReply(inputstream);
        }
        return adescriptor;
    }

    public Descriptor[] getGroupDescriptors(int ontGroupId)
        throws IllegalParameters
    {
        InputStream inputstream = null;
        Descriptor adescriptor[];
        try
        {
            OutputStream outputstream = null;
            outputstream = _request("getGroupDescriptors", true);
            // The group id goes out as a signed long, which the dispatcher reads with read_long.
            outputstream.write_long(ontGroupId);
            inputstream = _invoke(outputstream);
            adescriptor = DescriptorsHelper.read(inputstream);
        }
        catch(ApplicationException applicationexception)
        {
            inputstream = applicationexception.getInputStream();
            String id = applicationexception.getId();
            if (id.equals("IDL:systemi.fendatix.com/distributed/infolet/IllegalParameters:1.0"))
                throw IllegalParametersHelper.read(inputstream);
            throw new MARSHAL(id);
        }
        catch(RemarshalException remarshalexception)
        {
            adescriptor = getGroupDescriptors(ontGroupId);
        }
        finally
        {
            _releaseReply(inputstream);
        }
        return adescriptor;
    }

    public String[] _ids()
    {
        // Returns a copy of the repository ids, so callers cannot change the shared array.
        return __ids.clone();
    }

    private void readObject(ObjectInputStream objectinputstream)
        throws IOException
    {
        String s = objectinputstream.readUTF();
        // Rebuilds the remote reference from its stringified form with the ORB shared through
        // _MetricStub, then takes over its delegate so calls on this stub reach that object.
        org.omg.CORBA.Object obj = _MetricStub.orb().string_to_object(s);
        org.omg.CORBA.portable.Delegate delegate = ((ObjectImpl)obj)._get_delegate();
        _set_delegate(delegate);
    }

    private void writeObject(ObjectOutputStream objectoutputstream)
        throws IOException
    {
        // A short-lived ORB serves only to stringify this reference, and the finally destroys it
        // even if writing to the stream fails.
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

    public _MetricDescriptionStub()
    {
    }

    private static String __ids[] = {
        "IDL:systemi.fendatix.com/distributed/infolet/MetricDescription:1.0"
    };

}
