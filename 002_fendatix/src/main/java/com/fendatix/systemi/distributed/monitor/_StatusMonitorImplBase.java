/*
 * Server side of StatusMonitor: the ORB hands each incoming request to _invoke, which looks the
 * operation name up in a table, reads the arguments and calls the getThreadInformation that a
 * subclass supplies. It then writes either a normal reply or an exception reply. _ids reports the
 * single repository ID that clients use to check the object's type.
 */
package com.fendatix.systemi.distributed.monitor;

import java.util.Hashtable;

/**
 * com.fendatix.systemi.distributed.monitor._StatusMonitorImplBase
 * Skeleton class for : StatusMonitor
 */

abstract public class  _StatusMonitorImplBase
   extends org.omg.CORBA.portable.ObjectImpl
   implements StatusMonitor
   , org.omg.CORBA.portable.InvokeHandler
{
   // Maps operation names to their dispatch index
    private static Hashtable _methods = new Hashtable ();
   static
   {
      _methods.put ("getThreadInformation", new Integer (0));
   }

   public org.omg.CORBA.portable.OutputStream _invoke (
     String method,
     org.omg.CORBA.portable.InputStream _in,
     org.omg.CORBA.portable.ResponseHandler reply)
   {
      org.omg.CORBA.portable.OutputStream out = null;
      Integer __method = (Integer)_methods.get (method);
      // Unknown operation names are rejected before any argument is read.
      if (__method == null)
         throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
      switch (__method)
      {
         // Threads of the named scheduler and the time they were taken
         case 0
 :  // monitor/StatusMonitor/getThreadInformation
         {
            try {
               final String schedulerName = _in.read_string();
               ThreadInformation _result;
               _result = this.getThreadInformation(schedulerName);
               // The reply is created only after the call returns, so a MonitorException thrown by
               // the implementation switches to an exception reply instead.
               out = reply.createReply();
               ThreadInformationHelper.write (out, _result);
            } catch (MonitorException iex) {
               out = reply.createExceptionReply ();
               MonitorExceptionHelper.write (out, iex);
            }
            break;
         }
         default:
            throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
      }
      return out;
   }

   public String[]
      _ids()
   {
      {
         // Cloned so callers cannot alter the shared static array.
         return __ids.clone ();
         }
      }
   private static String[] __ids = {
      "IDL:systemi.fendatix.com/distributed/monitor/StatusMonitor:1.0",
      };
}
