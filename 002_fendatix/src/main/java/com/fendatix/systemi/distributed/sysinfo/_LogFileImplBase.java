package com.fendatix.systemi.distributed.sysinfo;

import java.util.Hashtable;

/**
 * com.fendatix.systemi.distributed.sysinfo._LogFileImplBase
 * Skeleton class for : LogFile
 */

abstract public class  _LogFileImplBase
   extends org.omg.CORBA.portable.ObjectImpl
   implements LogFile
   , org.omg.CORBA.portable.InvokeHandler
{
   // Maps operation names to their dispatch index
    private static Hashtable _methods = new Hashtable ();
   static
   {
      // "_get_length" is the wire name of the length attribute getter and dispatches to length().
      _methods.put ("_get_length", new Integer (0));
      _methods.put ("open", new Integer (1));
      _methods.put ("read", new Integer (2));
      _methods.put ("skip", new Integer (3));
      _methods.put ("search", new Integer (4));
      _methods.put ("wrap", new Integer (5));
      _methods.put ("setMessageLevel", new Integer (6));
      _methods.put ("getMessageLevel", new Integer (7));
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
         // Allows you to determine how many bytes are in the log file.
         case 0
 :  // sysinfo/LogFile/_get_length
         {
            // No try block is needed here: length() declares no user exception.
            long _result = (long)0;
            _result = this.length();
            out = reply.createReply();
            out.write_longlong (_result);
            break;
         }
         // Open the log file and return a handle to it.
         case 1
 :  // sysinfo/LogFile/open
         {
            try {
               final String fileName = _in.read_string();
               int _result = 0;
               _result = this.open(fileName);
               out = reply.createReply();
               out.write_long (_result);
            } catch (DataExchangeException iex) {
               out = reply.createExceptionReply ();
               DataExchangeExceptionHelper.write (out, iex);
            }
            break;
         }
         // Read in a block of bytes from the log file; the bytes are returned after the count.
         case 2
 :  // sysinfo/LogFile/read
         {
            try {
               // Arguments are read in the order the client wrote them, handle then byteCount. The
               // holder takes no input because the bytes are an out value.
               final int fileHandle = _in.read_long();
               final ByteSeqHolder array = new ByteSeqHolder();
               final int byteCount = _in.read_long();
               int _result = 0;
               _result = this.read(fileHandle, array, byteCount);
               out = reply.createReply();
               // The reply order must be the count first and then the byte sequence; the client
               // reads them back in that order.
               out.write_long (_result);
               ByteSeqHelper.write (out, array.value);
            } catch (DataExchangeException iex) {
               out = reply.createExceptionReply ();
               DataExchangeExceptionHelper.write (out, iex);
            }
            break;
         }
         // Allows the client to skip forward (or backwards) in the log file.
         case 3
 :  // sysinfo/LogFile/skip
         {
            try {
               final int fileHandle = _in.read_long();
               // displacement is 64-bit and may be negative to move backwards. The new position is
               // returned as a 64-bit value.
               final long displacement = _in.read_longlong();
               long _result = (long)0;
               _result = this.skip(fileHandle, displacement);
               out = reply.createReply();
               out.write_longlong (_result);
            } catch (DataExchangeException iex) {
               out = reply.createExceptionReply ();
               DataExchangeExceptionHelper.write (out, iex);
            }
            break;
         }
         // Search the log file; the search text arrives as a wide string and the found bytes
         // are returned after the result.
         case 4
 :  // sysinfo/LogFile/search
         {
            try {
               final int fileHandle = _in.read_long();
               final long numberOfBytes = _in.read_longlong();
               // searchFor travels as a wide string, unlike open's fileName, so the client must
               // write it with write_wstring.
               final String searchFor = _in.read_wstring();
               final ByteSeqHolder returnedLines = new ByteSeqHolder();
               // maxBytesToReturn comes straight after searchFor because the out holder occupies
               // no place in the request stream.
               final int maxBytesToReturn = _in.read_long();
               long _result = (long)0;
               _result = this.search(fileHandle, numberOfBytes, searchFor, returnedLines, maxBytesToReturn);
               out = reply.createReply();
               out.write_longlong (_result);
               // The found bytes follow the 64-bit result and must stay in that order.
               ByteSeqHelper.write (out, returnedLines.value);
            } catch (DataExchangeException iex) {
               out = reply.createExceptionReply ();
               DataExchangeExceptionHelper.write (out, iex);
            }
            break;
         }
         // Moves to either the beginning or end of the file, depending on direction
         case 5
 :  // sysinfo/LogFile/wrap
         {
            // wrap, setMessageLevel and getMessageLevel declare no user exceptions, so they have
            // no exception reply. The void calls send an empty reply.
            final int direction = _in.read_long();
            this.wrap(direction);
            out = reply.createReply();
            break;
         }
         // Sets the current logging level
         case 6
 :  // sysinfo/LogFile/setMessageLevel
         {
            final int level = _in.read_long();
            this.setMessageLevel(level);
            out = reply.createReply();
            break;
         }
         // Returns the current logging level
         case 7
 :  // sysinfo/LogFile/getMessageLevel
         {
            int _result = 0;
            _result = this.getMessageLevel();
            out = reply.createReply();
            out.write_long (_result);
            break;
         }
         // Reached only if the map holds an index that has no case here.
         default:
            throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
      }
      return out;
   }

   public String[]
      _ids()
   {
      {
         // Returns a copy so callers cannot alter the shared id list.
         return __ids.clone ();
         }
      }
   private static String[] __ids = {
      "IDL:systemi.fendatix.com/distributed/sysinfo/LogFile:1.0",
      };
}
