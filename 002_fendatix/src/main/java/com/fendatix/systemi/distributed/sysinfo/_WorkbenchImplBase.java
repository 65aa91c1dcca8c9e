/*
 * Server-side dispatcher for the workbench interface: the ORB hands _invoke an operation name and
 * an argument stream, the static table turns the name into an index, and the switch calls the
 * matching abstract operation that a subclass implements. Results and InfoNotFoundException are
 * written into the reply the ResponseHandler creates, and unknown names raise BAD_OPERATION.
 */
package com.fendatix.systemi.distributed.sysinfo;

import java.util.Hashtable;

/**
 * com.fendatix.systemi.distributed.sysinfo._WorkbenchImplBase
 * Skeleton class for : Workbench
 */

abstract public class  _WorkbenchImplBase
   extends org.omg.CORBA.portable.ObjectImpl
   implements Workbench
   , org.omg.CORBA.portable.InvokeHandler
{
   // Maps operation names to their dispatch index
    private static Hashtable _methods = new Hashtable ();
   static
   {
      // Indices must match the case labels in _invoke; adding an operation needs both an entry
      // here and a case.
      _methods.put ("getStatus", new Integer (0));
      _methods.put ("getLogFile", new Integer (1));
      _methods.put ("getLogFiles", new Integer (2));
   }

   public org.omg.CORBA.portable.OutputStream _invoke (
     String method,
     org.omg.CORBA.portable.InputStream _in,
     org.omg.CORBA.portable.ResponseHandler reply)
   {
      org.omg.CORBA.portable.OutputStream out = null;
      Integer __method = (Integer)_methods.get (method);
      // An operation name not in the table is rejected before any servant code runs.
      if (__method == null)
         throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
      switch (__method)
      {
         // Status of the instance
         case 0
 :  // sysinfo/Workbench/getStatus
         {
            try {
               InstanceStatus _result;
               _result = this.getStatus();
               // The reply stream is created only after getStatus returns, so an
               // InfoNotFoundException thrown by it produces an exception reply instead of a
               // partial normal one; other exceptions propagate to the ORB.
               out = reply.createReply();
               InstanceStatusHelper.write (out, _result);
            } catch (InfoNotFoundException iex) {
               out = reply.createExceptionReply ();
               InfoNotFoundExceptionHelper.write (out, iex);
            }
            break;
         }
         // Access to the log file
         case 1
 :  // sysinfo/Workbench/getLogFile
         {
            try {
               LogFile _result;
               _result = this.getLogFile();
               out = reply.createReply();
               // The returned LogFile travels as an object reference, so the client calls it
               // remotely through a stub.
               LogFileHelper.write (out, _result);
            } catch (InfoNotFoundException iex) {
               out = reply.createExceptionReply ();
               InfoNotFoundExceptionHelper.write (out, iex);
            }
            break;
         }
         // Get a list of log files
         case 2
 :  // sysinfo/Workbench/getLogFiles
         {
            try {
               String _result[];
               _result = this.getLogFiles();
               out = reply.createReply();
               StringArrayHelper.write (out, _result);
            } catch (InfoNotFoundException iex) {
               out = reply.createExceptionReply ();
               InfoNotFoundExceptionHelper.write (out, iex);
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
         return __ids.clone ();
         }
      }
   private static String[] __ids = {
      "IDL:systemi.fendatix.com/distributed/sysinfo/Workbench:1.0",
      };
}
