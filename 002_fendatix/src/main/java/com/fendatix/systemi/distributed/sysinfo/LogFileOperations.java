package com.fendatix.systemi.distributed.sysinfo;

/**
 * com.fendatix.systemi.distributed.sysinfo.LogFileOperations
 * Java interface mapping for: LogFile
 * 
 */

public interface LogFileOperations
{
   // Allows you to determine how many bytes are in the log file.
   long length ();

   // Open the log file and return a handle to it.
   int open (String fileName) throws DataExchangeException;

   // Read in a block of bytes from the log file into the given holder.
   // The return value indicates the number of bytes actually read.
   int read (int fileHandle, ByteSeqHolder array, int byteCount) throws DataExchangeException;

   // Allows the client to skip forward (or backwards) in the log file.
   long skip (int fileHandle, long displacement) throws DataExchangeException;

   // Search the log file for the given text; the bytes found are returned in returnedLines,
   // limited to maxBytesToReturn.
   long search (int fileHandle, long numberOfBytes, String searchFor, ByteSeqHolder returnedLines, int maxBytesToReturn) throws DataExchangeException;

   // Moves to either the beginning or end of the file, depending on direction
   void wrap (int direction);

   // Sets the current logging level
   void setMessageLevel (int level);

   // Returns the current logging level
   int getMessageLevel ();

}
