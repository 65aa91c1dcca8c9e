/*
 * Server-side dispatcher for Iterator. The ORB passes an operation name to _invoke, which looks up
 * its case number in the static table and calls the matching abstract method that a subclass
 * implements. Each reply is written in the order the client stub reads it back, the boolean first
 * and then the descriptor data. A name missing from the table, or a number without a case, raises
 * BAD_OPERATION.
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

public abstract class _IteratorImplBase extends ObjectImpl
    implements Iterator, InvokeHandler
{
    /**
     * Maps each operation name to its case number. The static block below fills it, and that block
     * only compiles because this field is declared above it.
     */
    private static Hashtable _methods = new Hashtable();

    public OutputStream _invoke(String method, InputStream inputstream, ResponseHandler responsehandler)
    {
        OutputStream outputstream = null;
        Integer integer = (Integer)_methods.get(method);
        if (integer == null)
            throw new BAD_OPERATION(0, CompletionStatus.COMPLETED_MAYBE);
        boolean result;
        DescriptorHolder descriptorholder;
        int count;
        DescriptorsHolder descriptorsholder;
        switch (integer.intValue())
        {
        default:
            throw new BAD_OPERATION(0, CompletionStatus.COMPLETED_MAYBE);

        case 0: // '\0'
            descriptorholder = new DescriptorHolder();
            result = next_one(descriptorholder);
            outputstream = responsehandler.createReply();
            // The boolean must precede the descriptor data, because the stub reads them in that
            // order.
            outputstream.write_boolean(result);
            DescriptorHelper.write(outputstream, descriptorholder.value);
            break;

        case 1: // '\001'
            // read_ulong yields a Java int, so a count above 2147483647 arrives negative.
            count = inputstream.read_ulong();
            descriptorsholder = new DescriptorsHolder();
            result = next_n(count, descriptorsholder);
            outputstream = responsehandler.createReply();
            outputstream.write_boolean(result);
            DescriptorsHelper.write(outputstream, descriptorsholder.value);
            break;

        case 2: // '\002'
            destroy();
            outputstream = responsehandler.createReply();
            break;
        }
        return outputstream;
    }

    public String[] _ids()
    {
        return __ids.clone();
    }

    public _IteratorImplBase()
    {
    }

    static 
    {
        _methods.put("next_one", new Integer(0));
        _methods.put("next_n", new Integer(1));
        _methods.put("destroy", new Integer(2));
    }

    private static String __ids[] = {
        "IDL:systemi.fendatix.com/distributed/infolet/Iterator:1.0"
    };

}
