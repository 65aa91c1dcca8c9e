/*
 * Server-side dispatcher for MetricDescription. _invoke turns the operation name into a case
 * number through the static table, reads the arguments in the order the stub wrote them, calls the
 * subclass's method and encodes the results into a reply. The three operations that return a
 * descriptor sequence plus an Iterator fill fresh holders and write the descriptors before the
 * iterator reference. The three operations that declare IllegalParameters catch it and send an
 * exception reply instead of a normal one. Unknown names give BAD_OPERATION.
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

public abstract class _MetricDescriptionImplBase extends ObjectImpl
    implements MetricDescription, InvokeHandler
{
    /**
     * Maps operation names to case numbers. The static block fills it, so this field has to stay
     * declared above that block.
     */
    private static Hashtable _methods = new Hashtable();

    public OutputStream _invoke(String method, InputStream inputstream, ResponseHandler responsehandler)
    {
        OutputStream outputstream = null;
        Integer integer = (Integer)_methods.get(method);
        if (integer == null)
            throw new BAD_OPERATION(0, CompletionStatus.COMPLETED_MAYBE);
        Descriptor adescriptor2[];
        DescriptorsHolder descriptorsholder;
        IteratorHolder iteratorholder;
        Descriptor adescriptor1[];
        int i;
        Descriptor adescriptor[];
        switch (integer.intValue())
        {
        default:
            throw new BAD_OPERATION(0, CompletionStatus.COMPLETED_MAYBE);

        case 3: // '\003'
            adescriptor = null;
            adescriptor2 = getMetricGroups();
            outputstream = responsehandler.createReply();
            DescriptorsHelper.write(outputstream, adescriptor2);
            break;

        case 0: // '\0'
            i = inputstream.read_ulong();
            // Whatever the called method leaves in these holders is written to the reply,
            // descriptors first and then the iterator.
            descriptorsholder = new DescriptorsHolder();
            iteratorholder = new IteratorHolder();
            getDescriptions(i, descriptorsholder, iteratorholder);
            outputstream = responsehandler.createReply();
            DescriptorsHelper.write(outputstream, descriptorsholder.value);
            IteratorHelper.write(outputstream, iteratorholder.value);
            break;

        case 1: // '\001'
            try
            {
                // The two wide strings are read in the order the stub writes them: name, then
                // ontology.
                String name = inputstream.read_wstring();
                String ontology = inputstream.read_wstring();
                descriptorsholder = new DescriptorsHolder();
                iteratorholder = new IteratorHolder();
                getMetricDescription(name, ontology, descriptorsholder, iteratorholder);
                outputstream = responsehandler.createReply();
                DescriptorsHelper.write(outputstream, descriptorsholder.value);
                IteratorHelper.write(outputstream, iteratorholder.value);
            }
            catch(IllegalParameters illegalparameters)
            {
                // createExceptionReply marks the reply as a user exception, which the stub
                // receives as an ApplicationException with the IllegalParameters repository id and
                // rethrows.
                outputstream = responsehandler.createExceptionReply();
                IllegalParametersHelper.write(outputstream, illegalparameters);
            }
            break;

        case 2: // '\002'
            try
            {
                // The arguments are read as one ulong and then three wide strings, matching the
                // stub's write order; reading them in another order would decode the wrong values.
                int j = inputstream.read_ulong();
                String ent = inputstream.read_wstring();
                String parentPath = inputstream.read_wstring();
                String sortString = inputstream.read_wstring();
                descriptorsholder = new DescriptorsHolder();
                iteratorholder = new IteratorHolder();
                getEnterpriseDescriptions(j, ent, parentPath, sortString, descriptorsholder, iteratorholder);
                outputstream = responsehandler.createReply();
                DescriptorsHelper.write(outputstream, descriptorsholder.value);
                IteratorHelper.write(outputstream, iteratorholder.value);
            }
            catch(IllegalParameters illegalparameters)
            {
                outputstream = responsehandler.createExceptionReply();
                IllegalParametersHelper.write(outputstream, illegalparameters);
            }
            break;

        case 4: // '\004'
            try
            {
                // The group id is a signed CORBA long, unlike the unsigned counts the other
                // operations read.
                int ontGroupId = inputstream.read_long();
                Descriptor adescriptor3[] = null;
                adescriptor1 = getGroupDescriptors(ontGroupId);
                outputstream = responsehandler.createReply();
                DescriptorsHelper.write(outputstream, adescriptor1);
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
        // Returns a copy, so callers cannot alter the shared id array.
        return __ids.clone();
    }

    public _MetricDescriptionImplBase()
    {
    }

    static 
    {
        _methods.put("getDescriptions", new Integer(0));
        _methods.put("getMetricDescription", new Integer(1));
        _methods.put("getEnterpriseDescriptions", new Integer(2));
        _methods.put("getMetricGroups", new Integer(3));
        _methods.put("getGroupDescriptors", new Integer(4));
    }

    private static String __ids[] = {
        "IDL:systemi.fendatix.com/distributed/infolet/MetricDescription:1.0"
    };

}
