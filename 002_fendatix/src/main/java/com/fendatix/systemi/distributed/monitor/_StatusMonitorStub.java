/*
 * Client-side proxy for StatusMonitor: getThreadInformation writes the scheduler name into a
 * request, sends it through the ORB delegate and reads a ThreadInformation reply. A
 * MonitorException returned by the server is turned back into a thrown one. readObject and
 * writeObject let the proxy pass through Java serialization as a stringified object reference.
 */
package com.fendatix.systemi.distributed.monitor;

/**
 * com.fendatix.systemi.distributed.monitor._StatusMonitorStub
 * Stub class for : StatusMonitor
 */

public class _StatusMonitorStub
   extends org.omg.CORBA.portable.ObjectImpl
   implements StatusMonitor
{
   // Threads of the named scheduler and the time they were taken
   public ThreadInformation getThreadInformation (String schedulerName) throws MonitorException
   {
      org.omg.CORBA.portable.InputStream _input = null;
      try {
         org.omg.CORBA.portable.OutputStream _output = null;
         // true asks for a reply, which the result read below needs.
         _output = _request ("getThreadInformation",true);
         _output.write_string (schedulerName);
         _input = _invoke (_output);
         ThreadInformation _result = ThreadInformationHelper.read (_input);
         return _result;
      } catch (org.omg.CORBA.portable.ApplicationException _exception) {
         _input = _exception.getInputStream ();
         String _exception_id = _exception.getId ();
         if (_exception_id.equals ("IDL:systemi.fendatix.com/distributed/monitor/MonitorException:1.0")){
            throw MonitorExceptionHelper.read (_input);
         } else {
            // Any other user exception ID is not declared by this operation and is reported as
            // MARSHAL carrying that ID.
            throw new org.omg.CORBA.MARSHAL (_exception_id);
            }
      } catch (org.omg.CORBA.portable.RemarshalException _exception) {
         // The ORB asked for the request to be marshaled again, so the whole call is repeated.
         return getThreadInformation (schedulerName);
      } finally {
         // Releases the reply stream on every exit path.
         _releaseReply (_input);
         }
      }

   // Type strings for this class
   private static String[] __ids = {
      "IDL:systemi.fendatix.com/distributed/monitor/StatusMonitor:1.0"
      };
   public String[] _ids ()
   {
      return __ids.clone ();
      }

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
         String str = orb.object_to_string (this);
         s.writeUTF (str);
      } finally {
         // The temporary ORB is destroyed once the string is written, even if writing fails.
         orb.destroy ();
         }
      }
}
