/*
 * Reads a remote workbench's status and log files into a per-session map, then pages through one
 * log file in fixed-size blocks. open picks a workbench name from the server type, narrows the
 * distributed component, and stores the status, the log file list and the workbench in the map;
 * when asked, it also stores a LogFile and its handle under "logfile" and "fh". read and wrap take
 * that LogFile and handle back from the same map, so open with openFile true has to run before
 * them. open logs its failures or records them in the map rather than throwing.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.distributed.sysinfo.ByteSeqHolder;
import com.fendatix.systemi.distributed.sysinfo.DataExchangeException;
import com.fendatix.systemi.distributed.sysinfo.InfoNotFoundException;
import com.fendatix.systemi.distributed.sysinfo.LogFile;
import com.fendatix.systemi.distributed.sysinfo.Status;
import com.fendatix.systemi.distributed.sysinfo.Workbench;
import com.fendatix.systemi.distributed.sysinfo.WorkbenchHelper;
import com.fendatix.systemi.server.common.Controller;

import java.util.Date;
import java.util.HashMap;

/**
 *    Class to read log information from logfiles
 */
public class LogHelper
{
   private static final String CLASS_ID = "LogHelper";
   /**
    * LENGTH is the number of bytes read for a normal block; ADDBYTES enlarges the block that is
    * read from the start of the file.
    */
   private static final int    LENGTH   = 10000;
   private static final int    ADDBYTES = 500;
   private static final int    POS      = 0;

   /**
    *  Looks up the workbench and stores its status and log file information in the session data.
    *  @param bfp BaseFormProcessor
    *  @param sessionData HashMap
    *  @param openFile boolean
    *  @param serverType int representing log type
    */
   public void open(BaseFormProcessor bfp, HashMap sessionData, boolean openFile, int serverType)
   {
      Controller controller     = bfp.getController();
      String     key            = null;
      String     workbenchName  = null;

      try
      {
         // Any type other than 1 uses this server workbench, and "server" in the map tells the
         // page which kind was chosen.
         workbenchName = "ModuleInstance00";
         sessionData.put("server", "Server");

         // For type 1, a non-empty WB_CLIENT_LOG_ID property overrides the name. A null or empty
         // value falls back to the fixed client name and leaves "server" as "Server".
         if(serverType == 1)
         {
            key = Controller.getProperties().getProperty("WB_CLIENT_LOG_ID");

            if(key != null && key.length() > 0)
            {
               workbenchName = key;
               sessionData.put("server", "Client");
            }
            else
            {
               workbenchName = "ModuleInstance01";
            }
         }

         Workbench workbench = null;

         try
         {
            // If the lookup fails, workbench stays null, so the else branch below also logs it as
            // unavailable.
            workbench = WorkbenchHelper.narrow(Controller.getDistributedComponent(workbenchName, controller.getPrivateId()));
         }
         catch(Exception e)
         {
            sessionData.put("ERR_MSG", "Server or Name Component may not be running.");

            Logger.error(CLASS_ID, "Name component :'" + workbenchName + '[' + controller.getPrivateId() + "]' May not be running ", e);
         }

         if(workbench != null)
         {
            try
            {
               Status status = workbench.getStatus().getSatus();

               sessionData.put("stime",   bfp.getDefaultDateConverter().dateToString(new Date(status.startTime)));
               sessionData.put("avlthreads", "" + status.threads);
               // Memory figures are stored as text with a 'k' suffix, so 2048 becomes "2048k".
               sessionData.put("avlmem",  "" + status.available + 'k');
               sessionData.put("usedmem", "" + status.used      + 'k');

               sessionData.put("logFilesList", workbench.getLogFiles());
               sessionData.put("workbench",    workbench);

               if(openFile)
               {
                  int lfh = 0;

                  LogFile logFile = null;

                  try
                  {
                     logFile = workbench.getLogFile();

                     // The handle comes from opening the file named by "bindLogName" and is kept
                     // as text. read and wrap parse it back through getInt.
                     sessionData.put("fh",  "" + logFile.open((String) sessionData.get("bindLogName")));
                     sessionData.put("logfile", logFile);
                  }
                  catch(InfoNotFoundException e)
                  {
                     Logger.error(CLASS_ID, "Log File not available", null);
                  }
                  catch(DataExchangeException e)
                  {
                     Logger.error(CLASS_ID, "Problem in log file operation", null);
                  }
               }
            }
            catch(InfoNotFoundException e)
            {
               sessionData.put("stime", "Info not available.");
            }
         }
         else
         {
            Logger.error(CLASS_ID, "Workbench  " + workbenchName + '[' + controller.getPrivateId() + "]' hasn't been available.", null);
         }
      }
      catch(Exception e)
      {
         Logger.error(CLASS_ID, "Exception at getting workbench information.", e);
      }
   }

   /**
    *  Reads a block of the opened log file, counted back from its end.
    *  @param sessionData HashMap
    *  @param offset The offset
    *  @return The string representation
    */
   public String read(HashMap sessionData, long offset)
   {
      Workbench workbench = (Workbench) sessionData.get("workbench");
      int       lfh       = getInt((String) sessionData.get("fh"));
      LogFile   logfile   = (LogFile) sessionData.get("logfile");

      try
      {
         ByteSeqHolder bySeq = new ByteSeqHolder();
         // offset counts bytes back from the end of the file. For example, with length 25000 and
         // offset 10000, diff is 15000, so the code skips to byte 15000 and reads the last 10000
         // bytes.
         long diff = logfile.length() - offset;

         if(diff > 0)
         {
            logfile.skip(lfh, logfile.length() - offset);

            logfile.read(lfh, bySeq, LENGTH);
         }
         else
         {
            // When the offset reaches past the start, reading begins at byte 0. For example, with
            // length 8000 and offset 10000, it reads 10000 + 500 - 2000 = 8500 bytes.
            logfile.skip(lfh, POS);

            logfile.read(lfh, bySeq, LENGTH + ADDBYTES - (int) (offset - logfile.length()));
         }

         // "isNext" is true only when offset exceeds one block, so a block nearer the end still
         // exists.
         if(offset > LENGTH)
         {
            sessionData.put("isNext", "true");
         }
         else
         {
            sessionData.put("isNext", "false");
         }

         // "isBack" is true while bytes remain before the block just read.
         if(logfile.length() > offset)
         {
            sessionData.put("isBack", "true");
         }
         else
         {
            sessionData.put("isBack", "false");
         }

         // The bytes are decoded with the platform default charset.
         return new String(bySeq.value);
      }
      catch(DataExchangeException e)
      {
         Logger.error(CLASS_ID, "DataExchangeException" + e.getMessage(), null);

         // On a transfer failure the caller gets this marker text instead of an exception.
         return "NoDataFound";
      }
   }

   /**
    *  Wraps the opened log file handle.
    *  @param sessionData HashMap
    */
   public void wrap(HashMap sessionData)
   {
      LogFile logfile = (LogFile) sessionData.get("logfile");

      if(logfile != null)
      {
         // The handle stored by open is parsed back here; an unparsable value becomes 0.
         logfile.wrap(getInt((String) sessionData.get("fh")));
      }
   }

   /**
    *This function converts the String passed in to a int and returns it.
    *
    *@param value String
    *@return int
    */
   private int getInt(String value)
   {
      try
      {
         return Integer.parseInt(value);
      }
      catch(NumberFormatException e)
      {
         // A malformed or null handle string yields 0 instead of an exception.
         return 0;
      }
   }

}
