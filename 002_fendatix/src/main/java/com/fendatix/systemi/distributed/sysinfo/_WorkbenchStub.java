/*
 * Client-side proxy for the workbench: each of its three operations sends an argument-less
 * request, waits for the reply and unmarshals the result with the helper of its type. A reply
 * carrying InfoNotFoundException is rebuilt and rethrown, any other user exception id becomes
 * MARSHAL, and a RemarshalException repeats the call by recursion. Serialization stores the
 * reference as a string and restores it by adopting the delegate of the parsed reference.
 */
package com.fendatix.systemi.distributed.sysinfo;

/**
 * com.fendatix.systemi.distributed.sysinfo._WorkbenchStub
 * Stub class for : Workbench
 */

public class _WorkbenchStub
   extends org.omg.CORBA.portable.ObjectImpl
   implements Workbench
{
   // Status of the instance
   public InstanceStatus getStatus () throws InfoNotFoundException
   {
      org.omg.CORBA.portable.InputStream _input = null;
      try {
         org.omg.CORBA.portable.OutputStream _output = null;
         // No arguments are marshalled, so the request holds only the operation name.
         _output = _request ("getStatus",true);
         _input = _invoke (_output);
         InstanceStatus _result = InstanceStatusHelper.read (_input);
         return _result;
      } catch (org.omg.CORBA.portable.ApplicationException _exception) {
         _input = _exception.getInputStream ();
         String _exception_id = _exception.getId ();
         // Only the repository id of the declared exception is matched; the comparison is exact,
         // so a different version suffix falls through to MARSHAL.
         if (_exception_id.equals ("IDL:systemi.fendatix.com/distributed/sysinfo/InfoNotFoundException:1.0")){
            throw InfoNotFoundExceptionHelper.read (_input);
         } else {
            throw new org.omg.CORBA.MARSHAL (_exception_id);
            }
      } catch (org.omg.CORBA.portable.RemarshalException _exception) {
         return getStatus ();
      } finally {
         _releaseReply (_input);
         }
      }

   // Access to the log file
   public LogFile getLogFile () throws InfoNotFoundException
   {
      org.omg.CORBA.portable.InputStream _input = null;
      try {
         org.omg.CORBA.portable.OutputStream _output = null;
         _output = _request ("getLogFile",true);
         _input = _invoke (_output);
         // LogFileHelper turns the object reference in the reply into a LogFile whose calls go to
         // the remote log file.
         LogFile _result = LogFileHelper.read (_input);
         return _result;
      } catch (org.omg.CORBA.portable.ApplicationException _exception) {
         _input = _exception.getInputStream ();
         String _exception_id = _exception.getId ();
         if (_exception_id.equals ("IDL:systemi.fendatix.com/distributed/sysinfo/InfoNotFoundException:1.0")){
            throw InfoNotFoundExceptionHelper.read (_input);
         } else {
            throw new org.omg.CORBA.MARSHAL (_exception_id);
            }
      } catch (org.omg.CORBA.portable.RemarshalException _exception) {
         return getLogFile ();
      } finally {
         _releaseReply (_input);
         }
      }

   // Get a list of log files
   public String[] getLogFiles () throws InfoNotFoundException
   {
      org.omg.CORBA.portable.InputStream _input = null;
      try {
         org.omg.CORBA.portable.OutputStream _output = null;
         _output = _request ("getLogFiles",true);
         _input = _invoke (_output);
         // Read with the same count-then-strings layout that the skeleton's
         // StringArrayHelper.write produced.
         String _result[] = StringArrayHelper.read (_input);
         return _result;
      } catch (org.omg.CORBA.portable.ApplicationException _exception) {
         _input = _exception.getInputStream ();
         String _exception_id = _exception.getId ();
         if (_exception_id.equals ("IDL:systemi.fendatix.com/distributed/sysinfo/InfoNotFoundException:1.0")){
            throw InfoNotFoundExceptionHelper.read (_input);
         } else {
            throw new org.omg.CORBA.MARSHAL (_exception_id);
            }
      } catch (org.omg.CORBA.portable.RemarshalException _exception) {
         // The repeated call returns a fresh result; a RemarshalException raised again recurses
         // again.
         return getLogFiles ();
      } finally {
         _releaseReply (_input);
         }
      }

   // Type strings for this class
   private static String[] __ids = {
      "IDL:systemi.fendatix.com/distributed/sysinfo/Workbench:1.0"
      };
   public String[] _ids ()
   {
      // A clone keeps the static id array unchanged by callers.
      return __ids.clone ();
      }

   /**
    * Java deserialization reads the stringified reference and adopts its delegate.
    */
   private void readObject (java.io.ObjectInputStream s) throws java.io.IOException {
      String str = s.readUTF ();
      String[] args = null;
      java.util.Properties props = null;
      // The ORB comes from _InstanceStatusStub.__getOrb; string_to_object parses the string
      // writeObject stored.
      org.omg.CORBA.ORB orb = _InstanceStatusStub.__getOrb (args, props);
      org.omg.CORBA.Object obj = orb.string_to_object (str);
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate ();
      // Adopting the delegate binds this stub to the remote object without copying any other
      // state.
      _set_delegate (delegate);
      }

   private void writeObject (java.io.ObjectOutputStream s) throws java.io.IOException {
      String[] args = null;
      java.util.Properties props = null;
      // The ORB made here lives only for stringifying and is destroyed in finally.
      org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init (args, props);
      try {
         String str = orb.object_to_string (this);
         s.writeUTF (str);
      } finally {
         orb.destroy ();
         }
      }
}
