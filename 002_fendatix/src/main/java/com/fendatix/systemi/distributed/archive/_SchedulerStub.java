/*
 * Acts as the client-side proxy for a remote Scheduler. Each method opens a request named after
 * the operation, sends it through the delegate that SchedulerHelper.narrow or readObject set, and
 * reads the reply. An application exception in the reply becomes MARSHAL, a RemarshalException
 * makes the method call itself again, and the reply stream is released in every case. Java
 * serialization stores the object as a stringified reference and rebuilds the delegate from it.
 */
package com.fendatix.systemi.distributed.archive;

/**
 * com.fendatix.systemi.distributed.archive._SchedulerStub
 * Stub class for : Scheduler
 */

public class _SchedulerStub
   extends org.omg.CORBA.portable.ObjectImpl
   implements Scheduler
{
   // Resumes the scheduling
   public void start ()
   {
      org.omg.CORBA.portable.InputStream _input = null;
      try {
         org.omg.CORBA.portable.OutputStream _output = null;
         // The second argument asks for a response, so _invoke waits for the reply even though
         // start returns nothing.
         _output = _request ("start",true);
         _input = _invoke (_output);
      } catch (org.omg.CORBA.portable.ApplicationException _exception) {
         _input = _exception.getInputStream ();
         String _exception_id = _exception.getId ();
         // The Scheduler operations declare no user exceptions, so an application exception reply
         // has no matching type here and surfaces as MARSHAL carrying its repository id.
         throw new org.omg.CORBA.MARSHAL (_exception_id);
      } catch (org.omg.CORBA.portable.RemarshalException _exception) {
         // The ORB has asked for the request to be sent again; the retry is a fresh call of this
         // same method, whose result or exception becomes this call's outcome.
         start ();
      } finally {
         // Runs on success, on exception and after a retry alike, handing the reply buffer back to
         // the ORB; _input is still null if _invoke threw before returning.
         _releaseReply (_input);
         }
      }

   // Suspends the scheduling
   public void stop ()
   {
      org.omg.CORBA.portable.InputStream _input = null;
      try {
         org.omg.CORBA.portable.OutputStream _output = null;
         _output = _request ("stop",true);
         _input = _invoke (_output);
      } catch (org.omg.CORBA.portable.ApplicationException _exception) {
         _input = _exception.getInputStream ();
         String _exception_id = _exception.getId ();
         throw new org.omg.CORBA.MARSHAL (_exception_id);
      } catch (org.omg.CORBA.portable.RemarshalException _exception) {
         stop ();
      } finally {
         _releaseReply (_input);
         }
      }

   // Whether the scheduling runs
   public boolean isRunning ()
   {
      org.omg.CORBA.portable.InputStream _input = null;
      try {
         org.omg.CORBA.portable.OutputStream _output = null;
         _output = _request ("isRunning",true);
         _input = _invoke (_output);
         boolean _result = _input.read_boolean ();
         return _result;
      } catch (org.omg.CORBA.portable.ApplicationException _exception) {
         _input = _exception.getInputStream ();
         String _exception_id = _exception.getId ();
         throw new org.omg.CORBA.MARSHAL (_exception_id);
      } catch (org.omg.CORBA.portable.RemarshalException _exception) {
         return isRunning ();
      } finally {
         _releaseReply (_input);
         }
      }

   // Ids of the tasks that run now
   public int[] runningTasks ()
   {
      org.omg.CORBA.portable.InputStream _input = null;
      try {
         org.omg.CORBA.portable.OutputStream _output = null;
         _output = _request ("runningTasks",true);
         _input = _invoke (_output);
         // Reads the length-prefixed int array that TaskIdsHelper.write produced on the server
         // side.
         int _result[] = TaskIdsHelper.read (_input);
         return _result;
      } catch (org.omg.CORBA.portable.ApplicationException _exception) {
         _input = _exception.getInputStream ();
         String _exception_id = _exception.getId ();
         throw new org.omg.CORBA.MARSHAL (_exception_id);
      } catch (org.omg.CORBA.portable.RemarshalException _exception) {
         return runningTasks ();
      } finally {
         _releaseReply (_input);
         }
      }

   // Type strings for this class
   private static String[] __ids = {
      "IDL:systemi.fendatix.com/distributed/archive/Scheduler:1.0"
      };
   public String[] _ids ()
   {
      return __ids.clone ();
      }

   /**
    * Rebuilds the stub from the string that writeObject stored: a default ORB resolves it to an
    * object, and this stub adopts that object's delegate.
    */
   private void readObject (java.io.ObjectInputStream s) throws java.io.IOException {
      String str = s.readUTF ();
      String[] args = null;
      java.util.Properties props = null;
      org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init (args, props);
      org.omg.CORBA.Object obj = orb.string_to_object (str);
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate ();
      _set_delegate (delegate);
      }

   private void writeObject (java.io.ObjectOutputStream s) throws java.io.IOException {
      String[] args = null;
      java.util.Properties props = null;
      org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init (args, props);
      try {
         // The reference becomes its stringified form, which readObject later resolves; the ORB
         // made just for this is destroyed once the string is written.
         String str = orb.object_to_string (this);
         s.writeUTF (str);
      } finally {
         orb.destroy ();
         }
      }
}
