package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.constant.WorkBenchConstants;

import java.util.ArrayList;
import java.util.HashMap;

public class Logfileslist extends BaseFormProcessor
{
   // Class identifier used in log entries
   private static final String CLASS_ID = "Logfileslist";

   /**
    * Creates new Logfileslist
    */
   public Logfileslist()
   {
      this.setUseWrapper(true);

      scroller = new ScrollHelper(10, 5);
   }

   /**
    *
    *@return Object[] Valid Role responsibilities set:
    *      WorkBenchConstants.ALLOWED_RESPS
    */
   protected Object[] getAllowences()
   {
      return WorkBenchConstants.ALLOWED_RESPS;
   }

   /**
    * Process request and return back hash map containing the log file list
    *@return a hash map containing the page data
    */
   HashMap producePageData()
   {
      // logmode defaults to 0 (server logs); 1 selects client logs.
      return getLogFiles(getIntParameterValue("logmode", 0, 0));
   }

   /**
    * Validate the data entered at front end.
    *@return null when the log reader is requested, otherwise a hash map
    *        containing the log file list
    */
   HashMap validateFormData()
   {
      // Only the exact value "true" opens the reader. Any other value rebuilds the list.
      if(getStringParameterValue("logreader", "false", 0).equals("true"))
      {
         return null;
      }
      else
      {
         return getLogFiles(getIntParameterValue("logmode", 0, 0));
      }
   }

   /**
    * Get the template name suitable for current processor
    *@return String template name is the name of html file filled with dynamic
    *        data owner by the current processor
    */
   String getTemplateName()
   {
      return "sysadmin_workbench_logfiles_list.htmp";
   }

   /**
    * Get the name of servlet you want to process the request
    * after finishing current process.
    *@return String servlet name!
    */
   String getSubmitPage()
   {
      return "Logreader?bindLogName=" + getStringParameterValue("bindLogName");
   }

   /**
    * Get the name of servlet you want to process the request
    * after finising current process
    * with clicking CNCL button on the current page
    *@return String servlet name!
    */
   String getCancelPage()
   {
      return "Systemdetails";
   }

   /**
    * Get the list of log files for underlying service modules
    * @param serverType 1 for client logs, otherwise server logs
    * @return Stored data in session
    */
   private HashMap getLogFiles(int serverType)
   {
      HashMap sessionData = getSessionData();

      // Must precede open, which writes into the same map. Entries from earlier requests are
      // dropped.
      sessionData.clear();

      LogHelper loghelper = new LogHelper();

      // No file is opened here; only status and the file list are stored.
      loghelper.open(this, sessionData, false, serverType);
      // Sets the page from the request before rows are counted in fillLogFileNames.
      scroller.setPage(req);

      if(serverType == 1)
      {
         sessionData.put("clientlog", "selected");
      }
      else
      {
         sessionData.put("serverlog", "selected");
      }

      fillLogFileNames(sessionData);
      sessionData.put("SYS_MNG", "_on");
      sessionData.put("logmode", "" + serverType);

      return sessionData;
   }

   /**
    * Gets log file names for corresponding workbench
    * @param sessionData Stored data in session
    */
   private void fillLogFileNames(HashMap sessionData)
   {
      try
      {
         ArrayList logFileNames_detail = new ArrayList();
         // Stored before reading the list, so the template gets an empty list if open stored no
         // file names.
         sessionData.put("logfiles", logFileNames_detail);

         String[] logFileNames = (String[]) sessionData.get("logFilesList");

         Object obj = null;

         // Walks the list from last to first. scroller.next() decides whether each entry falls on
         // the current page.
         for(int i = logFileNames.length - 1; i >= 0; --i)
         {
            if(scroller.next())
            {
               HashMap eachLogFileInfo = new HashMap();

               eachLogFileInfo.put("logfilename", logFileNames[i]);

               triggerRowColor(eachLogFileInfo);

               logFileNames_detail.add(eachLogFileInfo);
            }
         }

         // Keeps the log mode in paging links so server or client logs stay selected.
         scroller.apply(sessionData, "&logmode=" + getIntParameterValue("logmode", 0, 0));
      }
      catch(Exception e)
      {
         Logger.error(CLASS_ID, "Exception " + e, null);
      }
   }

   private ScrollHelper scroller = null;
}
