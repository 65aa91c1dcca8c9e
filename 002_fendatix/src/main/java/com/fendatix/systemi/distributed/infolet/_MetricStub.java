/*
 * Client-side proxy for Metric. Each method writes the operation name and its arguments into a
 * request, sends it with _invoke and, for the two infolet runs, reads back a 64-bit result.
 * IllegalParameters sent back by the server is decoded and rethrown, other user exceptions become
 * MARSHAL, and a RemarshalException reissues the same call. The class also holds the lazily
 * created ORB that the Metric, MetricDescription and Iterator stubs use when they are
 * deserialized.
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

public class _MetricStub extends ObjectImpl
    implements Metric
{
    public void runMetric(long metricId, Parameter parameters[])
        throws IllegalParameters
    {
        InputStream inputstream = null;
        try
        {
            OutputStream outputstream = null;
            // Passing true requests a reply even though runMetric returns nothing, so that
            // IllegalParameters can come back.
            outputstream = _request("runMetric", true);
            outputstream.write_longlong(metricId);
            // The parameter array is written after the 64-bit id, matching the order in which the
            // dispatcher reads them.
            ParametersHelper.write(outputstream, parameters);
            inputstream = _invoke(outputstream);
        }
        catch(ApplicationException applicationexception)
        {
            inputstream = applicationexception.getInputStream();
            String id = applicationexception.getId();
            // The exception body is read from the exception reply's stream, and the finally then
            // releases that stream.
            if (id.equals("IDL:systemi.fendatix.com/distributed/infolet/IllegalParameters:1.0"))
                throw IllegalParametersHelper.read(inputstream);
            throw new MARSHAL(id);
        }
        catch(RemarshalException remarshalexception)
        {
            // The retry marshals the same id and parameters again from scratch.
            runMetric(metricId, parameters);
        }
        finally
        {
            _releaseReply(inputstream);
        }
    }

    public void runXmlMetric(String spec)
        throws IllegalParameters
    {
        InputStream inputstream = null;
        try
        {
            OutputStream outputstream = null;
            outputstream = _request("runXmlMetric", true);
            outputstream.write_wstring(spec);
            inputstream = _invoke(outputstream);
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
            runXmlMetric(spec);
        }
        finally
        {
            _releaseReply(inputstream);
        }
    }

    public long runFlowInfolet(long metricId, long jobId, int jobType, Parameter parameters[])
        throws IllegalParameters
    {
        InputStream inputstream = null;
        long result = 0L;
        try
        {
            OutputStream outputstream = null;
            outputstream = _request("runFlowInfolet", true);
            outputstream.write_longlong(metricId);
            outputstream.write_longlong(jobId);
            // The job type is a signed 32-bit long placed between the two 64-bit ids and the
            // parameters.
            outputstream.write_long(jobType);
            ParametersHelper.write(outputstream, parameters);
            inputstream = _invoke(outputstream);
            // The server writes only this value into the reply.
            result = inputstream.read_longlong();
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
            result = runFlowInfolet(metricId, jobId, jobType, parameters);
        }
        finally
        {
            _releaseReply(inputstream);
        }
        return result;
    }

    public long runPushInfolet(long metricId, long jobId, int jobType, Parameter parameters[])
        throws IllegalParameters
    {
        InputStream inputstream = null;
        long result;
        try
        {
            OutputStream outputstream = null;
            outputstream = _request("runPushInfolet", true);
            outputstream.write_longlong(metricId);
            outputstream.write_longlong(jobId);
            outputstream.write_long(jobType);
            ParametersHelper.write(outputstream, parameters);
            inputstream = _invoke(outputstream);
            result = inputstream.read_longlong();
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
            result = runPushInfolet(metricId, jobId, jobType, parameters);
        }
        finally
        {
            _releaseReply(inputstream);
        }
        return result;
    }

    public String[] _ids()
    {
        // Returns a copy, so the shared id array stays unchanged.
        return __ids.clone();
    }

    // One ORB for every infolet stub read back (Metric, MetricDescription, Iterator); its references
    // live on in the stubs, so it stays.
    private static ORB orb;

    /**
     * Synchronized, so concurrent deserialization creates at most one ORB; the first caller pays
     * the cost of ORB.init.
     */
    static synchronized ORB orb()
    {
        if (orb == null)
            orb = ORB.init((String[])null, (Properties)null);
        return orb;
    }

    private void readObject(ObjectInputStream objectinputstream)
        throws IOException
    {
        String s = objectinputstream.readUTF();
        // Parses the stringified reference with the shared ORB and copies its delegate, which
        // binds this stub to the remote object.
        org.omg.CORBA.Object obj = orb().string_to_object(s);
        org.omg.CORBA.portable.Delegate delegate = ((ObjectImpl)obj)._get_delegate();
        _set_delegate(delegate);
    }

    private void writeObject(ObjectOutputStream objectoutputstream)
        throws IOException
    {
        // Unlike readObject, writing uses its own ORB and destroys it in the finally, even if
        // writeUTF fails.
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

    public _MetricStub()
    {
    }

    private static String __ids[] = {
        "IDL:systemi.fendatix.com/distributed/infolet/Metric:1.0"
    };

}
