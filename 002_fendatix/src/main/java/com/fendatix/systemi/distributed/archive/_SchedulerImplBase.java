/*
 * Dispatches incoming requests for Scheduler on the server side. A servant extends this class and
 * supplies start, stop, isRunning and runningTasks, and the ORB passes each request to _invoke
 * with the operation name. The static table turns that name into an index. The switch then calls
 * the servant method and writes any result into the reply stream that the response handler
 * creates.
 */
package com.fendatix.systemi.distributed.archive;

import java.util.Hashtable;

/**
 * com.fendatix.systemi.distributed.archive._SchedulerImplBase
 * Skeleton class for : Scheduler
 */

abstract public class  _SchedulerImplBase
   extends org.omg.CORBA.portable.ObjectImpl
   implements Scheduler
   , org.omg.CORBA.portable.InvokeHandler
{
   // Maps operation names to their dispatch index
    private static Hashtable _methods = new Hashtable ();
   /**
    * These indices must match the case labels in _invoke; a name missing from the table is
    * rejected with BAD_OPERATION before the switch runs.
    */
   static
   {
      _methods.put ("start", new Integer (0));
      _methods.put ("stop", new Integer (1));
      _methods.put ("isRunning", new Integer (2));
      _methods.put ("runningTasks", new Integer (3));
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
      switch (__method)
      {
         // Resumes the scheduling
         case 0
 :  // archive/Scheduler/start
         {
            this.start();
            out = reply.createReply();
            break;
         }
         // Suspends the scheduling
         case 1
 :  // archive/Scheduler/stop
         {
            this.stop();
            out = reply.createReply();
            break;
         }
         // Whether the scheduling runs
         case 2
 :  // archive/Scheduler/isRunning
         {
            // The boolean is written into the reply, which the stub's isRunning reads back with
            // read_boolean.
            boolean _result = false;
            _result = this.isRunning();
            out = reply.createReply();
            out.write_boolean (_result);
            break;
         }
         // Ids of the tasks that run now
         case 3
 :  // archive/Scheduler/runningTasks
         {
            int _result[] = null;
            _result = this.runningTasks();
            out = reply.createReply();
            // The ids go out as a length followed by the elements, which is the layout
            // TaskIdsHelper.read expects on the calling side.
            TaskIdsHelper.write (out, _result);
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
         // Returns a copy, so a caller changing the array cannot alter the shared repository id
         // list.
         return __ids.clone ();
         }
      }
   private static String[] __ids = {
      "IDL:systemi.fendatix.com/distributed/archive/Scheduler:1.0",
      };
}
