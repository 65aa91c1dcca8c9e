package com.fendatix.systemi.distributed.sysinfo;

/**
 * com.fendatix.systemi.distributed.sysinfo.LastError
 * Java structure for : LastError
 */

public final class LastError 
      implements org.omg.CORBA.portable.IDLEntity
{
   // level is the Logger message level of the error, message its text.
   public int    level = 0;
   public String message = null;
   public LastError ()
   {
      }

   public LastError (
      int     _level,
      String  _message
   )
   {
      level = _level;
      message = _message;
      }

}
