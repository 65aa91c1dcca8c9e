/*
 * Shows a log file in pages of lines with text search, an hour filter and a last-error view, and
 * keeps its state in the session data between requests. bindLogfile clears that data, opens a
 * LogHelper for the server or client log, reads the first chunk and sets the "first" flag. Paging
 * and searching rely on those entries. validateFormData dispatches on actionFlag. getLines turns
 * raw text into lines, filtered through checkAddRow when logHrs is set, and the readers wrap each
 * line as a value/active map under listMessage for the template. The session keys (offset, lines,
 * SearchPosition, highlight, first, backFlag, nextFlag) and the fields offset and logHrs carry the
 * position from one request to the next.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.constant.WorkBenchConstants;
import com.fendatix.systemi.distributed.sysinfo.InfoNotFoundException;
import com.fendatix.systemi.distributed.sysinfo.Workbench;

import java.sql.Time;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class Logreader extends BaseFormProcessor {
	private static final String CLASS_ID = "Logreader";

	/**
	 * Log selector passed to bindLogfile on first display; bindLogfile treats 1 as the client log
	 * and any other value as the server log.
	 */
	private static final int POS = 0;
	/**
	 * Step by which Back and Next move the offset, and the offset of the first read after binding,
	 * in whatever unit LogHelper.read takes.
	 */
	private static final int LENGTH = 10000;

  public Logreader() {
    setUseWrapper( true);
  }

  protected Object[] getAllowences()
  {
    return WorkBenchConstants.ALLOWED_RESPS;
  }

  /**
   * Binding clears the session data, so every first display starts over on the server log.
   */
  HashMap producePageData()
  {
      return bindLogfile(POS);
  }

  HashMap validateFormData()
  {
      HashMap hmContext = getSessionData();
      Vector vLines = null;
      try {
          // The offset comes back from the session as a string; if it is missing or not a number,
          // the error is logged and the field keeps its previous value.
          offset = Long.parseLong((String)hmContext.get("offset"));
      } catch (Exception e) {
          Logger.error(CLASS_ID, " offset value not set:", e);
      }

      // Searches run over the lines cached by the last read, so SearchNext never rereads the log.
      vLines = (Vector)hmContext.get("lines");
      // With the default "0", a request that has no actionFlag falls into the "0" branch and
      // rebinds the server log.
      String actionFlag = getStringParameterValue("actionFlag", "0", 0);
      String search =getStringParameterValue("textfield"); 
      hmContext.put("search", search);

      // These are reset on every request so a message from an earlier action does not show again.
      hmContext.put("active", "#ffff99");
      hmContext.put("LastError", "");
      hmContext.put("ERR_MSG", "");
      // Read before any branch so that getLines, called from readData or getLastError, filters
      // with the hours chosen in this request.
      logHrs = getIntParameterValue("logHrs", 0, 0);
      if (actionFlag.equals ("SearchNext"))
      {
          setSearchOrder(hmContext);
          if(getStringParameterValue("searchorder").equals("searchup"))
          	searchUp(hmContext, vLines, search);
          else
          	searchNext(hmContext, vLines, search);
          return hmContext;    
      } else if (actionFlag.equals ("Back"))
      {
          // Back adds LENGTH before reading: after binding at 10000, Back reads at 20000 and a
          // following Next reads at 10000 again.
          readData(hmContext, offset +=LENGTH);
          hmContext.put("offset", "" + offset);          
          addBackButton(hmContext);

          // The map itself serves as a non-null marker, so the Next button is shown after every
          // Back; the Back button depends on the isBack entry.
          hmContext.put("next", hmContext);
          hmContext.put("SearchPosition","0");
          hmContext.put("highlight","0");
          hmContext.put("backFlag","true");
          return hmContext;
      } else if (actionFlag.equals ("Next"))
      {
          readData(hmContext, offset -=LENGTH);
          hmContext.put("offset", "" + offset);          

          hmContext.put("back", hmContext);
          addNextButton(hmContext);
          hmContext.put("SearchPosition","0");
          hmContext.put("highlight","0");
          hmContext.put("nextFlag","true");
          return hmContext;
      } else if (actionFlag.equals ("1")) {    
          // The current LogHelper is wrapped up and the offset reset before a new one is bound.
          removeFileHandler(hmContext);
          return bindLogfile(1);
      } else if (actionFlag.equals ("0")) {    
          removeFileHandler(hmContext);
          return bindLogfile(0);
      } else if (actionFlag.equals ("LastError")) {
          return getLastError(hmContext);
      } else if (actionFlag.equals ("Cancel")) {    
          removeFileHandler(hmContext);
          return null;
      }
      
      return hmContext;

  }

    String getTemplateName()
    {
        return "sysadmin_logviewer.htm";
    }

    String getSubmitPage()
    {
        return "Systemdetails";
    }

    String getCancelPage()
    {
        return "Systemdetails";
    }
    
    private int getInt(String sValue)
    {
        int iRtrn = 0;
        try {
            iRtrn =  Integer.parseInt(sValue);
        } catch (NumberFormatException e) {}
        return iRtrn;
    }

    private void addNextButton(HashMap hm)
    {
        // When isNext is "true", the map stores itself under "next" as a non-null marker;
        // otherwise it stores null.
        if ((String)hm.get("isNext") == "true") {
            hm.put("next", hm);
        } else {
            hm.put("next", null);
        }
    }

    private void addBackButton(HashMap hm)
    {
        if ((String)hm.get("isBack") == "true") {
            hm.put("back", hm);
        } else {
            hm.put("back", null);
        }
    }
    
    /**
     * Splits the text at "\n" or "\r\n" and drops every '='. When logHrs is above zero, each
     * finished line is kept only if checkAddRow accepts the time taken from the latest level
     * prefix. On any exception it returns null.
     */
    private Vector getLines(String str, HashMap haMap)
    {
        Vector vData = new Vector();
        String logDtTm = "";
        try {
	         char[] charArray = str.toCharArray();
	         int state=0;
	         String lineData="";
	   
	         for(int i=0;i<charArray.length;i++)
	         {
	            // A "\r" is never added to a line; when no "\n" follows it, the character after it
	            // goes through the checks below, and a "\r" at the very end ends the loop.
	            if( charArray[i] == '\r') {// carriage return
	               if (++i == charArray.length) break;
	               if(charArray[i] == '\n') {
		               // logDtTm is not reset per line, so a line without its own prefix is judged
		               // by the time of the last prefix seen.
		               if (logHrs == 0 || checkAddRow(logDtTm))
		            	   vData.addElement(lineData);
		               lineData="";
		               state=0;
		               continue;
	               }
	            }
	            if( charArray[i] == '\n') {
	               if (logHrs == 0 || checkAddRow(logDtTm))
	            	   vData.addElement(lineData);
	               lineData="";
	               state=0;
	            }
	            // The "\n" that closed a line is skipped here so that it does not start the next
	            // line.
	            if(charArray[i]=='=' ||charArray[i]=='\n') {
	               continue;
	            }
	            lineData += charArray[i];
	            // Once the trimmed text so far equals a level prefix, the eight characters right
	            // after the colon are taken as an hh:mm:ss time: "Error:12:30:45 disk full" gives
	            // "12:30:45".
	            if (logHrs > 0 && lineData.trim().equals("Critical:") || lineData.trim().equals("Debug:") || lineData.trim().equals("Warning:")
	            		|| lineData.trim().equals("Error:") || lineData.trim().equals("Info:")) {
	            	try {
	            		// If fewer than eight characters follow, substring throws and logDtTm
	            		// keeps its earlier value.
	            		logDtTm = new String(charArray).substring(i+1, i+9);
	            	} catch (Exception e) {}
	            }
	            state=1;
	         }
  
	         // A last line without a line break is kept only when no hour filter is active.
	         if(state != 0 && logHrs == 0)
	            vData.addElement(lineData);
  
	         // The message is set whenever nothing remains, including an empty read with no hour
	         // filter.
	         if(vData.size()==0) {
	            haMap.put("ERR_MSG", "No Data Found for the search hours specified");
	         }
       } catch (Exception e) {
         return null;
       }
       return vData;
    }

    private void wrapSearchUp(HashMap hmContext, Vector vLines, String search)
    {
        int index=0;
        HashMap hmList = new HashMap();
        ArrayList arlist = new ArrayList();
        hmList.put("hmMsgList",arlist);
        String line="";
        boolean first = true;
        HashMap map;
    
        for(int i=0;i<vLines.size();i++)
            {
            line=(String)vLines.elementAt(i);
            map = new HashMap();
            map.put("value",line);
            map.put("active","white");
            if(first && line!=null && search.length() > 0)
                {
                index = line.toLowerCase().indexOf(search.toLowerCase());
                if(index != -1)
                    {
                    int highlightLine=i;
                    map.put("active","#ffff99");
                    first = false;
                    hmContext.put("SearchPosition",""+i);
                    hmContext.put("highlight",""+i);
                    }
                }
            arlist.add(map);
            }
    
        hmContext.put("listMessage", hmList);
        hmContext.put("lines", vLines);
    }
    
    private void wrapSearch(HashMap hmContext, Vector vLines, String search)
    {
        int index=0;
        HashMap hmList = new HashMap();
        ArrayList arlist = new ArrayList();
        hmList.put("hmMsgList",arlist);
        String line="";
        boolean first = true;
        HashMap map;
    
        for(int i=0;i<vLines.size();i++)
            {
            line=(String)vLines.elementAt(i);
            map = new HashMap();
            map.put("value",line);
            map.put("active","white");
            if(first && line!=null && search.length() > 0)
                {
                index = line.toLowerCase().indexOf(search.toLowerCase());
                if(index != -1)
                    {
                    map.put("active","#ffff99");
                    first = false;
                    hmContext.put("SearchPosition",""+i);
                    hmContext.put("highlight",""+i);
                    }
                }
            arlist.add(map);
            }
        hmContext.put("listMessage", hmList);
        hmContext.put("lines", vLines);
    }
    
    /**
     * Searches down from the stored position, highlights only the first match, and stores its
     * index in SearchPosition and highlight. Matching ignores case.
     */
    private void searchNext(HashMap hmContext, Vector vLines, String search)
    {
        int index=0;
        HashMap hmList;
        ArrayList arlist;
        String line="";
        boolean first = true;
        HashMap map;

        try //Search next
	      {
	        hmList = new HashMap();
	        arlist = new ArrayList();
	        hmList.put("hmMsgList",arlist);
	        int tempIndex = getInt((String)hmContext.get("SearchPosition"));
	        if(tempIndex == vLines.size() - 1) {
	        	tempIndex = 0;
	        } else {
	        	String backFlag = (String)hmContext.get("backFlag");
	        	String nextFlag = (String)hmContext.get("nextFlag");
	        	if( (backFlag !=null && backFlag.equals("true")) || (nextFlag !=null && nextFlag.equals("true"))) {
	        		hmContext.put("backFlag","false");
	            hmContext.put("nextFlag","false");
	        	}
	        	else if( ((Boolean)hmContext.get("first")).booleanValue() ) {
	            hmContext.put("first", new Boolean(false));
	        	} else {
	        		tempIndex++;
	        	}
	        } 
	        
	        if(tempIndex != 0) {
		        // Lines before the start position are listed white: only lines from the start onward
		        // can be highlighted.
		        for(int i=0;i<tempIndex; i++) {
	            map = new HashMap();
	            map.put("value",vLines.elementAt(i));
	            map.put("active","white");
	            arlist.add(map);
		        }
		      }
      
	        for(int i=tempIndex;i<vLines.size();i++) {
		        line=(String)vLines.elementAt(i);
		        map = new HashMap();
		        map.put ("value",line);
		        map.put("active","white");
		          // A blank search highlights nothing; the check trims the search text, but
		          // indexOf uses it untrimmed.
		          if(first && line!=null && search.trim().length() > 0) {
			          index = line.toLowerCase().indexOf(search.toLowerCase());
			          if(index != -1) {
			            map.put("active","#ffff99");
			            first = false;
			            hmContext.put("SearchPosition",""+i);
			            hmContext.put("highlight",""+i);
		        	}
	        	}
	        	arlist.add(map);
	        }
      
	      hmContext.put("listMessage", hmList);
       	hmContext.put("lines", vLines);
      
	        if(search.trim().length()==0)
		        hmContext.put("SearchPosition",""+(vLines.size()-1));
	        else if(first)  //String not found
		        wrapSearch(hmContext, vLines, search);
  
	      }
	      catch( Exception e)
	      {
	        Logger.error(CLASS_ID, new StringBuffer("Search Error ").append(e.getMessage()).toString(),
	                    null);
	      }

    }

  private void searchUp(HashMap hmContext, Vector vLines, String search)
  {
      int index=0;
      HashMap hmList;
      ArrayList arlist;
      String line="";
      boolean first = true;
      HashMap map;
    
      try //Search up
	      {
	        hmList = new HashMap();
	        arlist = new ArrayList();
	        hmList.put("hmMsgList",arlist);
	        int tempIndex = getInt((String)hmContext.get("SearchPosition"));
	        // Position 0 wraps the upward search to the last line.
	        if(tempIndex == 0) {
	        	tempIndex = vLines.size() - 1;
	        }
	        String backFlag = (String)hmContext.get("backFlag");
	        String nextFlag = (String)hmContext.get("nextFlag");
	        if( (backFlag !=null && backFlag.equals("true")) || (nextFlag !=null && nextFlag.equals("true"))) {
	          hmContext.put("backFlag","false");
	          hmContext.put("nextFlag","false");
	        }
	        else if( ((Boolean)hmContext.get("first")).booleanValue() ) {
		        hmContext.put("first", new Boolean(false));
	        }
        
	        for(int i=tempIndex;i>=0;i--) {
		        line=(String)vLines.elementAt(i);
	
		        if(first && line!=null && search.trim().length() > 0) {
			          index = line.toLowerCase().indexOf(search.toLowerCase());
			          if(index != -1 && i != getInt((String)hmContext.get("highlight"))) {
			            first = false;
			            hmContext.put("SearchPosition",""+i);
			            hmContext.put("highlight",""+i);
			            tempIndex = i;
			        	}
	        	}
	        }

          if(search.trim().length()==0)
            hmContext.put("SearchPosition","0");

	        for(int i=0;i<vLines.size();i++)
	        {
	          line=(String)vLines.elementAt(i);
	          map = new HashMap();
	          map.put("value",line);
	          map.put("active","white");
	          // When nothing matched, tempIndex still points at the start line, but the list built
	          // here is then replaced by wrapSearchUp.
	          if(i == tempIndex && search.trim().length() > 0) {
		          map.put("active","#ffff99");
		          hmContext.put("SearchPosition",""+i);
	        	}
	        	arlist.add(map);
	        }

	        hmContext.put("listMessage", hmList);
	        hmContext.put("lines", vLines);

          if(first)  //String not found
            wrapSearchUp(hmContext, vLines, search);

	      }
	      catch( Exception e)
	      {
	        Logger.error(CLASS_ID, new StringBuffer("Search Error ").append(e.getMessage()).toString(),
	                    null);
	      }
  }
    
    /**
     * Reads text at the given offset through the session's LogHelper, splits it with getLines and
     * stores the lines, their wrapped form and the count. If getLines returns null or the helper
     * is missing, the exception is logged and the session keeps whatever was set before.
     */
    private void readData(HashMap hmContext, long offset) {
        try {
            HashMap hmList = new HashMap();
            ArrayList arlist = new ArrayList();
            Vector vLines = getLines(((LogHelper)hmContext.get("LogHelper")).read(hmContext, offset), hmContext);
        
            hmList.put("hmMsgList",arlist);
            HashMap map = null;
        
            for(int i=0;i<vLines.size();i++)
            {
                map = new HashMap();
                map.put("value",vLines.elementAt(i));
                map.put("active","white");
                arlist.add(map);
            }
        
            // An empty read stores null so the template gets no list.
            hmContext.put("listMessage", vLines.size() == 0 ? null : hmList);
            hmContext.put("lines", vLines);
            hmContext.put("size",""+vLines.size());
            setLogHrs(hmContext);

        } catch (Exception e) {
            Logger.error(CLASS_ID,"Exception ",e);
        }
    }  

    /**
     * Any failure, including a missing LogHelper, is ignored, and the offset is then left as it
     * was.
     */
    private void removeFileHandler(HashMap hm )
    {
        try {
            ((LogHelper) hm.get("LogHelper")).wrap(hm);
            hm.put("offset", "0");
            
        } catch (Exception e) {
            // ignore
        }
    }
    
    /**
     * Clears all session data and opens a new LogHelper for the chosen log, then reads the first
     * chunk at offset LENGTH, so the first Back reads at twice LENGTH.
     */
    private HashMap bindLogfile(int nPos)
    {
        HashMap hm = getSessionData();
        hm.clear();

        hm.put("bindLogName", getStringParameterValue("bindLogName", "-1", 0));

        LogHelper logHelper = new LogHelper();
        logHelper.open(this, hm, true, nPos);
        hm.put("LogHelper", logHelper);
        
        // This read filters with the current value of the logHrs field; the field is read from the
        // request again only further down.
        readData(hm, LENGTH);
        hm.put("offset","" + LENGTH);
        hm.put("searchdown","checked");
        hm.put("first",new Boolean(true));

        addBackButton(hm);
       
        if (nPos == 1) { //client log, default is server
            hm.put("clientlog","selected");
        } else {
        	hm.put("serverlog","selected");
        }

        logHrs = getIntParameterValue("logHrs", 0, 0);
        setLogHrs(hm);
        hm.put("SYS_MNG", "_on");

        return hm;
    }

    /**
     * Builds the logFiles list from the logFilesList array and selects the entry equal to
     * bindLogName. For "-1", the last entry built is selected. An empty or missing list throws,
     * and the exception is swallowed.
     */
    private void fillLogFileNames(HashMap hm) {
        try {
            ArrayList arlist1;
            arlist1 = new ArrayList();
            hm.put("logFiles", arlist1);
            String[] logList = (String[])hm.get("logFilesList");

            HashMap map = null;

            String bindLogName = (String) hm.get("bindLogName");

            for (int i = 0; i < logList.length; i++) {
                map = new HashMap();
                map.put("logFileName", logList[i]);

                if (bindLogName.equals(logList[i]))
                    map.put("activeLog", "selected");
                else
                    map.put("activeLog", "");
                
                arlist1.add(map);
            }
            
            /*
             * this is the default one, if the user has not selected one.
             */
            if (bindLogName.equals("-1"))
                map.put("activeLog", "selected");
        
        } catch (Exception e) {
            ;
        }
    }

    /**
     * Keeps a row unless its time falls before a cutoff of the current hour minus 2×logHrs,
     * compared by hour and then by minute. For example, with logHrs 1 at 14:20 the cutoff hour is
     * 12: 11:59 and 12:10 are dropped, while 12:30 and 13:00 are kept. Early in the day the cutoff
     * can go negative, and then nothing is dropped. A time that cannot be parsed drops the row.
     */
    private boolean checkAddRow(String logDtTm) {
    	try {
    		Time time = new Time(System.currentTimeMillis());
    		// Going through toString and valueOf keeps only the time of day.
    		Time time1 = Time.valueOf(time.toString());
    		Time time2 = Time.valueOf(logDtTm);
    		int hour = time1.getHours()-(2 * logHrs);
    		
 	    	if (logHrs > 0 && hour > time2.getHours())
 	    		return false;
 	    	else if (logHrs > 0 && (hour == time2.getHours() && time1.getMinutes() >= time2.getMinutes()))
 	    		return false;
 	    	else
 	    		return true;
    	}
    	catch (Exception e) {
    		return false;
    	}
    }
    
    /**
     * Shows the workbench's last error message, split by getLines with the same hour filter. Its
     * items have no "active" entry. If the message is null, ERR_MSG is set instead. Failures are
     * logged, and the session data is returned in every case.
     */
    private HashMap getLastError(HashMap hmContext) {
    	try {
    		Workbench workbench = (Workbench) hmContext.get("workbench");
	
	    	HashMap hmList = new HashMap();
	      ArrayList arlist = new ArrayList();
	    
	    	String errorMsg = workbench.getStatus().getLastError().message;
	    	
	    	if (errorMsg != null) {
	    		Vector vLines = getLines (errorMsg, hmContext);
	    	
		      hmList.put("hmMsgList",arlist);
		      HashMap map = null;
		
		      for(int i=0;i<vLines.size();i++)
		      {   
		        map = new HashMap();
		        map.put ("value", vLines.elementAt(i));
		        arlist.add(map);
		      }
		
		      hmContext.put("listMessage", hmList);
		      hmContext.put("lines", vLines);
		      hmContext.put("size",""+vLines.size());
		      setLogHrs(hmContext);
		      return hmContext;
	    	} else {
	    		hmContext.put("ERR_MSG", "No Errors in the log file");
	    		hmContext.put("listMessage", null);
	    	}
      } catch (InfoNotFoundException e) {
		    Logger.error(CLASS_ID,new StringBuffer("InfoNotFoundException :").append(e.getMessage()).toString(),
		    							null);
      } catch (Exception e) {
		    Logger.error(CLASS_ID, new StringBuffer("Search Error ").append(e.getMessage()).toString(),
		    							null);
      }
    	return hmContext;
    }
     
    /**
     * Clears the five hour options, then selects the one for logHrs; with 0 it sets the key time0,
     * which is not among the five.
     */
    private void setLogHrs(HashMap hm) {
    	hm.put("time1", "");
    	hm.put("time2", "");
    	hm.put("time3", "");
    	hm.put("time4", "");
    	hm.put("time5", "");
    	hm.put("time" + logHrs, "selected");
    }
    
    private void setSearchOrder(HashMap hm) {
    	// Any value other than "searchup" counts as a downward search.
    	if (getStringParameterValue("searchorder").equals("searchup")) {
    	  hm.put("searchdown","");
        hm.put("searchup","checked");
    	} else {
    	  hm.put("searchdown","checked");
        hm.put("searchup","");
    	}
    }
    
    /**
     * Mirrors the session's "offset" entry, which is stored as a string.
     */
    private long offset = 0;
    /**
     * 0 turns off the hour filter in getLines.
     */
    private int logHrs = 0;
}
