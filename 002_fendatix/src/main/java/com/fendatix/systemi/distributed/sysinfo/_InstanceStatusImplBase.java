/*
 * Server-side dispatcher for InstanceStatus. The ORB calls _invoke with an operation name, the
 * name is mapped through _methods to an index, and the matching abstract method of a subclass
 * produces the result. Results go out in a normal reply through StatusHelper, LastErrorHelper or
 * StringArrayHelper, while an InfoNotFoundException is sent in an exception reply. Unknown names
 * raise BAD_OPERATION.
 */
package com.fendatix.systemi.distributed.sysinfo;

import java.util.Hashtable;

/**
 * com.fendatix.systemi.distributed.sysinfo._InstanceStatusImplBase
 * Skeleton class for : InstanceStatus
 */

abstract public class  _InstanceStatusImplBase
   extends org.omg.CORBA.portable.ObjectImpl
   implements InstanceStatus
   , org.omg.CORBA.portable.InvokeHandler
{
   // Maps operation names to their dispatch index
    private static Hashtable _methods = new Hashtable ();
   static
   {
      // Keys must equal the names the stub passes to _request, so "getSatus" reaches case 0 only
      // if both sides spell it alike.
      _methods.put ("getSatus", new Integer (0));
      _methods.put ("getLastError", new Integer (1));
      _methods.put ("getLocalObjectNames", new Integer (2));
   }

   public org.omg.CORBA.portable.OutputStream _invoke (
     String method,
     org.omg.CORBA.portable.InputStream _in,
     org.omg.CORBA.portable.ResponseHandler reply)
   {
      org.omg.CORBA.portable.OutputStream out = null;
      Integer __method = (Integer)_methods.get (method);
      // A name absent from the table yields null here.
      if (__method == null)
         throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
      switch (__method)
      {
         // Status of the instance
         case 0
 :  // sysinfo/InstanceStatus/getSatus
         {
            try {
               Status _result;
               _result = this.getSatus();
               // The reply is created only after the call returns, so a thrown
               // InfoNotFoundException leaves out free for the exception reply.
               out = reply.createReply();
               StatusHelper.write (out, _result);
            } catch (InfoNotFoundException iex) {
               out = reply.createExceptionReply ();
               InfoNotFoundExceptionHelper.write (out, iex);
            }
            break;
         }
         // The last error of the instance
         case 1
 :  // sysinfo/InstanceStatus/getLastError
         {
            try {
               LastError _result;
               _result = this.getLastError();
               out = reply.createReply();
               LastErrorHelper.write (out, _result);
            } catch (InfoNotFoundException iex) {
               out = reply.createExceptionReply ();
               InfoNotFoundExceptionHelper.write (out, iex);
            }
            break;
         }
         // Names of the local objects
         case 2
 :  // sysinfo/InstanceStatus/getLocalObjectNames
         {
            try {
               String _result[];
               _result = this.getLocalObjectNames();
               out = reply.createReply();
               StringArrayHelper.write (out, _result);
            } catch (InfoNotFoundException iex) {
               out = reply.createExceptionReply ();
               InfoNotFoundExceptionHelper.write (out, iex);
            }
            break;
         }
         default:
            // Reached only if an index is added to the table without a matching case.
            throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
      }
      return out;
   }

   public String[]
      _ids()
   {
      {
         // Returns a copy so callers cannot change the shared static list.
         return __ids.clone ();
         }
      }
   private static String[] __ids = {
      "IDL:systemi.fendatix.com/distributed/sysinfo/InstanceStatus:1.0",
      };
}
