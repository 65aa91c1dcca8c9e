/*
 * Client-side proxy for a remote log file: each method marshals its arguments into a request for
 * the named operation, sends it through the ORB and unmarshals the reply in the order the server
 * wrote it. When the server answers with a declared DataExchangeException, that exception is
 * rebuilt and rethrown; any other user exception id becomes a MARSHAL error. A RemarshalException
 * from the ORB makes the method call itself again with the same arguments. Every path releases the
 * reply stream in finally, and Java serialization stores the object reference as a string.
 */
package com.fendatix.systemi.distributed.sysinfo;

/**
 * com.fendatix.systemi.distributed.sysinfo._LogFileStub
 * Stub class for : LogFile
 */

public class _LogFileStub
   extends org.omg.CORBA.portable.ObjectImpl
   implements LogFile
{
   // Allows you to determine how many bytes are in the log file.
   public long length ()
   {
      org.omg.CORBA.portable.InputStream _input = null;
      try {
         org.omg.CORBA.portable.OutputStream _output = null;
         // _get_length is the operation name for reading the length attribute; true asks the ORB
         // to wait for a reply.
         _output = _request ("_get_length",true);
         _input = _invoke (_output);
         // The byte count travels as a 64-bit long long.
         long _result = _input.read_longlong ();
         return _result;
      } catch (org.omg.CORBA.portable.ApplicationException _exception) {
         _input = _exception.getInputStream ();
         String _exception_id = _exception.getId ();
         // length declares no user exception, so any exception reply is reported as MARSHAL
         // carrying the unexpected repository id.
         throw new org.omg.CORBA.MARSHAL (_exception_id);
      } catch (org.omg.CORBA.portable.RemarshalException _exception) {
         // RemarshalException means the ORB wants the request sent again, so the method calls
         // itself and returns the result of that call.
         return length ();
      } finally {
         _releaseReply (_input);
         }
      }

   // Open the log file and return a handle to it.
   public int open (String fileName) throws DataExchangeException
   {
      org.omg.CORBA.portable.InputStream _input = null;
      try {
         org.omg.CORBA.portable.OutputStream _output = null;
         _output = _request ("open",true);
         _output.write_string (fileName);
         // The reply carries the handle the server assigned; read, skip and search take such a
         // handle as their first argument.
         _input = _invoke (_output);
         int _result = _input.read_long ();
         return _result;
      } catch (org.omg.CORBA.portable.ApplicationException _exception) {
         _input = _exception.getInputStream ();
         String _exception_id = _exception.getId ();
         if (_exception_id.equals ("IDL:systemi.fendatix.com/distributed/sysinfo/DataExchangeException:1.0")){
            // The exception stream is positioned at the exception's body, so the helper can
            // rebuild the exception from it.
            throw DataExchangeExceptionHelper.read (_input);
         } else {
            throw new org.omg.CORBA.MARSHAL (_exception_id);
            }
      } catch (org.omg.CORBA.portable.RemarshalException _exception) {
         return open (fileName);
      } finally {
         _releaseReply (_input);
         }
      }

   // Read in a block of bytes; the count comes first in the reply, then the bytes.
   public int read (int fileHandle, ByteSeqHolder array, int byteCount) throws DataExchangeException
   {
      org.omg.CORBA.portable.InputStream _input = null;
      try {
         org.omg.CORBA.portable.OutputStream _output = null;
         _output = _request ("read",true);
         // Only the handle and the requested count are sent; array is an out parameter whose prior
         // value is not transmitted.
         _output.write_long (fileHandle);
         _output.write_long (byteCount);
         _input = _invoke (_output);
         // The return value precedes the out parameter in the reply, so it must be read first;
         // reading the byte sequence first would misparse the stream.
         int _result = _input.read_long ();
         // The holder's value is replaced with the array ByteSeqHelper reads from the reply.
         array.value = ByteSeqHelper.read (_input);
         return _result;
      } catch (org.omg.CORBA.portable.ApplicationException _exception) {
         _input = _exception.getInputStream ();
         String _exception_id = _exception.getId ();
         if (_exception_id.equals ("IDL:systemi.fendatix.com/distributed/sysinfo/DataExchangeException:1.0")){
            throw DataExchangeExceptionHelper.read (_input);
         } else {
            throw new org.omg.CORBA.MARSHAL (_exception_id);
            }
      } catch (org.omg.CORBA.portable.RemarshalException _exception) {
         return read (fileHandle, array, byteCount);
      } finally {
         _releaseReply (_input);
         }
      }

   // Allows the client to skip forward (or backwards) in the log file.
   public long skip (int fileHandle, long displacement) throws DataExchangeException
   {
      org.omg.CORBA.portable.InputStream _input = null;
      try {
         org.omg.CORBA.portable.OutputStream _output = null;
         _output = _request ("skip",true);
         _output.write_long (fileHandle);
         // displacement is sent as a signed 64-bit long long, so negative values reach the server
         // unchanged.
         _output.write_longlong (displacement);
         _input = _invoke (_output);
         long _result = _input.read_longlong ();
         return _result;
      } catch (org.omg.CORBA.portable.ApplicationException _exception) {
         _input = _exception.getInputStream ();
         String _exception_id = _exception.getId ();
         if (_exception_id.equals ("IDL:systemi.fendatix.com/distributed/sysinfo/DataExchangeException:1.0")){
            throw DataExchangeExceptionHelper.read (_input);
         } else {
            throw new org.omg.CORBA.MARSHAL (_exception_id);
            }
      } catch (org.omg.CORBA.portable.RemarshalException _exception) {
         return skip (fileHandle, displacement);
      } finally {
         _releaseReply (_input);
         }
      }

   // Search the log file; searchFor travels as a wide string.
   public long search (int fileHandle, long numberOfBytes, String searchFor, ByteSeqHolder returnedLines, int maxBytesToReturn) throws DataExchangeException
   {
      org.omg.CORBA.portable.InputStream _input = null;
      try {
         org.omg.CORBA.portable.OutputStream _output = null;
         // Arguments go out in the declared order handle, numberOfBytes, searchFor,
         // maxBytesToReturn; returnedLines is out-only and is filled from the reply.
         _output = _request ("search",true);
         _output.write_long (fileHandle);
         _output.write_longlong (numberOfBytes);
         _output.write_wstring (searchFor);
         _output.write_long (maxBytesToReturn);
         _input = _invoke (_output);
         long _result = _input.read_longlong ();
         // As in read, the long long result comes first and the matching bytes follow it.
         returnedLines.value = ByteSeqHelper.read (_input);
         return _result;
      } catch (org.omg.CORBA.portable.ApplicationException _exception) {
         _input = _exception.getInputStream ();
         String _exception_id = _exception.getId ();
         if (_exception_id.equals ("IDL:systemi.fendatix.com/distributed/sysinfo/DataExchangeException:1.0")){
            throw DataExchangeExceptionHelper.read (_input);
         } else {
            throw new org.omg.CORBA.MARSHAL (_exception_id);
            }
      } catch (org.omg.CORBA.portable.RemarshalException _exception) {
         return search (fileHandle, numberOfBytes, searchFor, returnedLines, maxBytesToReturn);
      } finally {
         _releaseReply (_input);
         }
      }

   // Moves to either the beginning or end of the file, depending on direction
   public void wrap (int direction)
   {
      org.omg.CORBA.portable.InputStream _input = null;
      try {
         org.omg.CORBA.portable.OutputStream _output = null;
         _output = _request ("wrap",true);
         _output.write_long (direction);
         // wrap returns nothing, but the request still expects a reply, so _invoke waits for
         // completion and any server exception still surfaces.
         _input = _invoke (_output);
      } catch (org.omg.CORBA.portable.ApplicationException _exception) {
         _input = _exception.getInputStream ();
         String _exception_id = _exception.getId ();
         throw new org.omg.CORBA.MARSHAL (_exception_id);
      } catch (org.omg.CORBA.portable.RemarshalException _exception) {
         // For a void operation the retry is simply repeated; there is no value to return.
         wrap (direction);
      } finally {
         _releaseReply (_input);
         }
      }

   // Sets the current logging level
   public void setMessageLevel (int level)
   {
      org.omg.CORBA.portable.InputStream _input = null;
      try {
         org.omg.CORBA.portable.OutputStream _output = null;
         _output = _request ("setMessageLevel",true);
         _output.write_long (level);
         _input = _invoke (_output);
      } catch (org.omg.CORBA.portable.ApplicationException _exception) {
         _input = _exception.getInputStream ();
         String _exception_id = _exception.getId ();
         throw new org.omg.CORBA.MARSHAL (_exception_id);
      } catch (org.omg.CORBA.portable.RemarshalException _exception) {
         setMessageLevel (level);
      } finally {
         _releaseReply (_input);
         }
      }

   // Returns the current logging level
   public int getMessageLevel ()
   {
      org.omg.CORBA.portable.InputStream _input = null;
      try {
         org.omg.CORBA.portable.OutputStream _output = null;
         _output = _request ("getMessageLevel",true);
         _input = _invoke (_output);
         int _result = _input.read_long ();
         return _result;
      } catch (org.omg.CORBA.portable.ApplicationException _exception) {
         _input = _exception.getInputStream ();
         String _exception_id = _exception.getId ();
         throw new org.omg.CORBA.MARSHAL (_exception_id);
      } catch (org.omg.CORBA.portable.RemarshalException _exception) {
         return getMessageLevel ();
      } finally {
         _releaseReply (_input);
         }
      }

   // Type strings for this class
   private static String[] __ids = {
      "IDL:systemi.fendatix.com/distributed/sysinfo/LogFile:1.0"
      };
   public String[] _ids ()
   {
      // A copy is returned so callers cannot change the shared repository id list.
      return __ids.clone ();
      }

   /**
    * Java deserialization reads the stringified reference and adopts its delegate.
    */
   private void readObject (java.io.ObjectInputStream s) throws java.io.IOException {
      String str = s.readUTF ();
      String[] args = null;
      java.util.Properties props = null;
      // The ORB used to turn the string back into a reference is obtained through
      // _InstanceStatusStub.__getOrb with null arguments and properties.
      org.omg.CORBA.ORB orb = _InstanceStatusStub.__getOrb (args, props);
      org.omg.CORBA.Object obj = orb.string_to_object (str);
      // Only the delegate of the new reference is kept: once this stub adopts it, calls go to the
      // same remote object the serialized stub referred to.
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate ();
      _set_delegate (delegate);
      }

   private void writeObject (java.io.ObjectOutputStream s) throws java.io.IOException {
      String[] args = null;
      java.util.Properties props = null;
      // A fresh ORB is created just to stringify this reference and is destroyed in finally even
      // if writing fails.
      org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init (args, props);
      try {
         String str = orb.object_to_string (this);
         // writeUTF limits the encoded string to 65535 bytes; a longer reference string throws
         // UTFDataFormatException.
         s.writeUTF (str);
      } finally {
         orb.destroy ();
         }
      }
}
