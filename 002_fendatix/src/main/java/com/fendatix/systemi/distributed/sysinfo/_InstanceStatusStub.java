/*
 * Client-side proxy for InstanceStatus. Each call sends a request named after the operation
 * through its delegate, decodes the reply with the matching helper, and releases the reply stream
 * in a finally block. A user exception arrives as an ApplicationException: it is rebuilt as
 * InfoNotFoundException when its repository id matches and is otherwise reported as MARSHAL, while
 * a RemarshalException repeats the whole call. Java serialization stores the reference as a
 * stringified object reference and restores it through one ORB cached in __orb.
 */
package com.fendatix.systemi.distributed.sysinfo;

/**
 * com.fendatix.systemi.distributed.sysinfo._InstanceStatusStub
 * Stub class for : InstanceStatus
 */

public class _InstanceStatusStub
   extends org.omg.CORBA.portable.ObjectImpl
   implements InstanceStatus
{
   // Status of the instance
   public Status getSatus() throws InfoNotFoundException 
   {
      org.omg.CORBA.portable.InputStream _input = null;
      try {
         org.omg.CORBA.portable.OutputStream _output = null;
         // The second argument true asks for a response, which _invoke then returns as the input
         // stream.
         _output = _request ("getSatus",true);
         _input = _invoke (_output);
         Status _result = StatusHelper.read (_input);
         return _result;
      } catch (org.omg.CORBA.portable.ApplicationException _exception) {
         _input = _exception.getInputStream ();
         String _exception_id = _exception.getId ();
         // The exception body is read from the stream the exception carries, not from a normal
         // reply.
         if (_exception_id.equals ("IDL:systemi.fendatix.com/distributed/sysinfo/InfoNotFoundException:1.0")){
            throw InfoNotFoundExceptionHelper.read (_input);
         } else {
            throw new org.omg.CORBA.MARSHAL (_exception_id);
            }
      } catch (org.omg.CORBA.portable.RemarshalException _exception) {
         // Retries by calling the method again; each RemarshalException adds one stack frame.
         return getSatus (         );
      } finally {
         // Runs on success, on a user exception and on a retry alike.
         _releaseReply (_input);
         }
      }

   // The last error of the instance
   public LastError getLastError() throws InfoNotFoundException 
   {
      org.omg.CORBA.portable.InputStream _input = null;
      try {
         org.omg.CORBA.portable.OutputStream _output = null;
         _output = _request ("getLastError",true);
         _input = _invoke (_output);
         LastError _result = LastErrorHelper.read (_input);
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
         return getLastError (         );
      } finally {
         _releaseReply (_input);
         }
      }

   // Names of the local objects
   public String[] getLocalObjectNames() throws InfoNotFoundException 
   {
      org.omg.CORBA.portable.InputStream _input = null;
      try {
         org.omg.CORBA.portable.OutputStream _output = null;
         _output = _request ("getLocalObjectNames",true);
         _input = _invoke (_output);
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
         return getLocalObjectNames (         );
      } finally {
         _releaseReply (_input);
         }
      }

   // Type strings for this class
   private static String[] __ids = {
      "IDL:systemi.fendatix.com/distributed/sysinfo/InstanceStatus:1.0"
      };
   public String[] _ids ()
   {
      // A copy keeps the static id list unchanged by callers.
      return __ids.clone ();
      }
   // One ORB shared by every serialization of these stubs (InstanceStatus, LogFile, Workbench).
   private static org.omg.CORBA.ORB __orb = null;
   /**
    * Creates the ORB on the first call only and returns the cached one afterwards; args and props
    * passed on later calls are ignored.
    */
   static synchronized org.omg.CORBA.ORB __getOrb (String[] args, java.util.Properties props) {
      if (__orb == null) {
         __orb = org.omg.CORBA.ORB.init (args, props);
         }
      return __orb;
      }
   /**
    * Reads the string written by writeObject, turns it back into a reference and adopts its
    * delegate, so the restored stub talks to the same remote object.
    */
   private void readObject (java.io.ObjectInputStream s) throws java.io.IOException {
      String str = s.readUTF ();
      String[] args = null;
      java.util.Properties props = null;
      org.omg.CORBA.ORB orb = __getOrb (args, props);
      org.omg.CORBA.Object obj = orb.string_to_object (str);
      // Requires the resolved object to extend ObjectImpl.
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate ();
      _set_delegate (delegate);
      }

   private void writeObject (java.io.ObjectOutputStream s) throws java.io.IOException {
      String[] args = null;
      java.util.Properties props = null;
      org.omg.CORBA.ORB orb = __getOrb (args, props);
      // Stringifies this stub's reference; readObject expects exactly this one UTF string.
      String str = orb.object_to_string (this);
      s.writeUTF (str);
      }
}
