/*
 * Server-side dispatcher for Metric. _invoke maps the operation name to a case through the static
 * table, decodes the arguments in the stub's write order, runs the subclass's method and builds
 * the reply. Each of the four operations catches IllegalParameters and returns it as an exception
 * reply instead of a normal one. The two infolet operations also write a 64-bit result into the
 * reply, while the other two send an empty reply.
 */
package com.fendatix.systemi.distributed.infolet;

import java.util.Hashtable;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;

public abstract class _MetricImplBase extends ObjectImpl
    implements Metric, InvokeHandler
{
    /**
     * This name-to-case table is shared by every instance and must be declared above the static
     * block that fills it.
     */
    private static Hashtable _methods = new Hashtable();

    public OutputStream _invoke(String method, InputStream inputstream, ResponseHandler responsehandler)
    {
        OutputStream outputstream = null;
        Integer integer = (Integer)_methods.get(method);
        if (integer == null)
            throw new BAD_OPERATION(0, CompletionStatus.COMPLETED_MAYBE);
        String spec;
        long result;
        Parameter aparameter[];
        int jobType;
        switch (integer.intValue())
        {
        default:
            throw new BAD_OPERATION(0, CompletionStatus.COMPLETED_MAYBE);

        case 1: // '\001'
            try
            {
                spec = inputstream.read_wstring();
                runXmlMetric(spec);
                outputstream = responsehandler.createReply();
            }
            catch(IllegalParameters illegalparameters)
            {
                // No normal reply was created, because the call threw before createReply; the stub
                // turns this exception reply back into IllegalParameters.
                outputstream = responsehandler.createExceptionReply();
                IllegalParametersHelper.write(outputstream, illegalparameters);
            }
            break;

        case 0: // '\0'
            try
            {
                long metricId = inputstream.read_longlong();
                // The parameter sequence follows the 64-bit metric id, the same order the stub
                // writes them in.
                Parameter parameters[] = ParametersHelper.read(inputstream);
                runMetric(metricId, parameters);
                outputstream = responsehandler.createReply();
            }
            catch(IllegalParameters illegalparameters)
            {
                outputstream = responsehandler.createExceptionReply();
                IllegalParametersHelper.write(outputstream, illegalparameters);
            }
            break;

        case 2: // '\002'
            try
            {
                // Reads metricId, jobId, a signed 32-bit job type and then the parameter sequence;
                // reading them in a different order would decode the wrong values.
                long metricId = inputstream.read_longlong();
                long jobId = inputstream.read_longlong();
                jobType = inputstream.read_long();
                aparameter = ParametersHelper.read(inputstream);
                result = runFlowInfolet(metricId, jobId, jobType, aparameter);
                outputstream = responsehandler.createReply();
                // The reply carries only this long result, which the stub reads back with
                // read_longlong.
                outputstream.write_longlong(result);
            }
            catch(IllegalParameters illegalparameters)
            {
                outputstream = responsehandler.createExceptionReply();
                IllegalParametersHelper.write(outputstream, illegalparameters);
            }
            break;

        case 3: // '\003'
            try
            {
                long metricId = inputstream.read_longlong();
                long jobId = inputstream.read_longlong();
                jobType = inputstream.read_long();
                aparameter = ParametersHelper.read(inputstream);
                // The argument layout is the same as for runFlowInfolet; only the method called
                // differs.
                result = runPushInfolet(metricId, jobId, jobType, aparameter);
                outputstream = responsehandler.createReply();
                outputstream.write_longlong(result);
            }
            catch(IllegalParameters illegalparameters)
            {
                outputstream = responsehandler.createExceptionReply();
                IllegalParametersHelper.write(outputstream, illegalparameters);
            }
            break;
        }
        return outputstream;
    }

    public String[] _ids()
    {
        // Returns a copy, so the shared repository id array cannot be altered.
        return __ids.clone();
    }

    public _MetricImplBase()
    {
    }

    static 
    {
        _methods.put("runMetric", new Integer(0));
        _methods.put("runXmlMetric", new Integer(1));
        _methods.put("runFlowInfolet", new Integer(2));
        _methods.put("runPushInfolet", new Integer(3));
    }

    private static String __ids[] = {
        "IDL:systemi.fendatix.com/distributed/infolet/Metric:1.0"
    };

}
