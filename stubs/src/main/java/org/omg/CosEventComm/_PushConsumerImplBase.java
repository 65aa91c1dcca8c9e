/*
 * Stand-in for the OMG CosEventComm skeleton _PushConsumerImplBase in the old idlj -oldImplBase
 * style (ObjectImpl + InvokeHandler, registered with ORB.connect). No served jar holds it: the
 * jacorb-services jar, which supplies the rest of org.omg.CosEventComm, has only the POA
 * skeletons. Written from the PushConsumer interface of that jar; the event channel calls push
 * and disconnect_push_consumer on it.
 */
package org.omg.CosEventComm;

import java.util.Hashtable;

/**
 * org.omg.CosEventComm._PushConsumerImplBase
 * Skeleton class for : PushConsumer
 */

abstract public class _PushConsumerImplBase
   extends org.omg.CORBA.portable.ObjectImpl
   implements PushConsumer
   , org.omg.CORBA.portable.InvokeHandler
{
   // Maps operation names to their dispatch index
   private static Hashtable _methods = new Hashtable ();
   static
   {
      _methods.put ("push", Integer.valueOf (0));
      _methods.put ("disconnect_push_consumer", Integer.valueOf (1));
   }

   public org.omg.CORBA.portable.OutputStream _invoke (
     String method,
     org.omg.CORBA.portable.InputStream _in,
     org.omg.CORBA.portable.ResponseHandler reply)
   {
      org.omg.CORBA.portable.OutputStream out = null;
      Integer __method = (Integer)_methods.get (method);
      if (__method == null)
         throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
      switch (__method.intValue ())
      {
         case 0:  // CosEventComm/PushConsumer/push
         {
            try {
               org.omg.CORBA.Any data = _in.read_any ();
               this.push (data);
               out = reply.createReply ();
            } catch (Disconnected iex) {
               out = reply.createExceptionReply ();
               DisconnectedHelper.write (out, iex);
            }
            break;
         }
         case 1:  // CosEventComm/PushConsumer/disconnect_push_consumer
         {
            this.disconnect_push_consumer ();
            out = reply.createReply ();
            break;
         }
         default:
            throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
      }
      return out;
   }

   // Type strings for this class
   private static String[] __ids = {
      "IDL:omg.org/CosEventComm/PushConsumer:1.0"
      };

   public String[] _ids ()
   {
      return __ids.clone ();
   }
}
