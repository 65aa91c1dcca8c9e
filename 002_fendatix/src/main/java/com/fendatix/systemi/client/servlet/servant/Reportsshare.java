/*
 * Drives a popup dialog that lists reports from the get_shared_reports query for the logged-in
 * user, lets the user tick reports across pages, and passes the ticked ones to the share_report
 * stored procedure. producePageData builds the page: it runs the query, pages the rows through a
 * ScrollHelper, marks rows whose ids are in the SAVE_REPORT_ID session vector, and writes rows,
 * message and popup action into the session map. validateFormData handles a submit:
 * detectUserInputs merges the page's checkboxes into that vector, and a "done" submit calls the
 * procedure once per saved id before closing the popup or re-rendering through producePageData.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * Share Report Dialog
 * Process all events for 1) page_number scrolling 2) click SubmitButton  3)Cancel
 *
 */
public class Reportsshare extends BaseFormProcessor {
    /**
     * Tag passed to every Logger call and to getDefaultConnection, so log lines from this dialog
     * can be told apart.
     */
    private static final String CLASS_ID = "Reportsshare";
	/**
	 * One scroller per instance: producePageData sets its page from each request, asks it row by
	 * row which rows to keep, then lets it write its paging values into the output map.
	 */
	private ScrollHelper scroller;
    
//-----------------------------------------------------------------------------------------------------
  // constructor
  // popup dialog with a scroll helper for the report list
  //-----------------------------------------------------------------------------------------------------
    public Reportsshare() {
    	// Marks this form as a popup; the ONLOAD_ACTION values written later tell the page whether
    	// to stay open or close.
    	setPopup(true);
    	
    	scroller = new ScrollHelper(12,5);
    }

  // producePageData
  // load hashtable with query result set data which will be passed into output template
  //-----------------------------------------------------------------------------------------------------
  HashMap producePageData() {
    Connection conn = null;
    Statement stmt = null;
    ResultSet reportsRS = null;
    Vector savedReportId_Vec;
    String errMsg = "";
    HashMap inputParamsHashMap = getSessionData();   // all data is already in HashTable

    scroller.setPage(req);
    
    if (inputParamsHashMap.get("setPageTo1") != null) {
    }
    
    if (getStringParameterValue("STARTUP") == null) {
      if (inputParamsHashMap.get("ERR_MSG") != null)
        errMsg = (String)inputParamsHashMap.get("ERR_MSG");
      else
        errMsg = "";
    }
    inputParamsHashMap.put("helppage", "XXXXXXXXXXXXXXXXXXXXXX.htm");
    
    // The "userid" session value must be an Integer here; validateFormData reads the same value
    // through toString and parseInt.
    int current_user_id = ((Integer)getSession().getValue("userid")).intValue();
    
    String n;
    Logger.debug(CLASS_ID, "ENTERED producePageData...", null);
    
    // Logs every request parameter name and value at debug level before any work is done.
    Enumeration names = req.getParameterNames();
    while(names.hasMoreElements()) {
        n = names.nextElement().toString();
        Logger.debug (CLASS_ID, ".......Param names/value... "+n+"   "+getStringParameterValue(n), null);
    }
    
    // if is first time only - clear out the reqeuest values and session Vector
    if ((getStringParameterValue("INITIALIZE")) == null) {
        if ((inputParamsHashMap.get("SAVE_REPORT_ID")) != null) {
            savedReportId_Vec = (Vector)inputParamsHashMap.get("SAVE_REPORT_ID");
        }
        else {
            savedReportId_Vec = new Vector();
        }
    }
    else {
        if ((getStringParameterValue("INITIALIZE")).equals("1"))
            errMsg = "";//clear out from previous
        //clear out the report_id list that gets passed to db
        savedReportId_Vec = new Vector();
    }
    
    try {
      inputParamsHashMap.put ("SEARCH_NAME_U", getStringParameterValue("SEARCH_NAME_U"));
      inputParamsHashMap.put ("SEARCH_NAME_R", getStringParameterValue("SEARCH_NAME_R"));
      
      // Each single quote is doubled, as SQL string literals need, before the text is placed into
      // a quoted query fragment; a null parameter becomes an empty string, which then adds no
      // clause.
      String searchString_u = Reportsutils.doSearchReplace((getStringParameterValue("SEARCH_NAME_U") == null ? "" : getStringParameterValue("SEARCH_NAME_U")), "'", "''");
      String searchString_r = Reportsutils.doSearchReplace((getStringParameterValue("SEARCH_NAME_R") == null ? "" : getStringParameterValue("SEARCH_NAME_R")), "'", "''");
      
      String searchClause = "";
      conn = getDefaultConnection(CLASS_ID, false);
      stmt = conn.createStatement();
      
      String tempscTerm_u, tempscTerm_r = "";
      if (searchString_u != null && searchString_u.length() > 0) {
        tempscTerm_u = " and upper(created_by_user_name) like upper('" + searchString_u + "')";
        tempscTerm_u = MessageFormat.format(getDefaultDA().getQueryString("get_shared_reports_user_sc_1p"), new Object[] {
        	searchString_u.toString()
        });
        searchClause += tempscTerm_u;
      }
      
      
      if (searchString_r != null && searchString_r.length() > 0) {
        tempscTerm_r = MessageFormat.format(getDefaultDA().getQueryString("get_shared_reports_report_sc_1p"), new Object[] {
        		searchString_r.toString()
        	});
        
        searchClause += tempscTerm_r;
      }

      
      // The base query takes the user id as its only argument, and the optional user-name and
      // report-name clauses are appended after it, so both searches must match when both are
      // given.
      String qString = MessageFormat.format(getDefaultDA().getQueryString("get_shared_reports_1p"), new Object[] { new Integer(current_user_id) });
      qString += searchClause;
      Logger.debug(CLASS_ID, "-producePageData- query string... "+qString, null);
      
      reportsRS = stmt.executeQuery(qString);
      
      String checked;
      
      Vector tStrings= new Vector();
      while (reportsRS.next()) {
    	// Every row advances the scroller; rows it does not accept are skipped before any column
    	// is read.
    	if (!scroller.next()) continue;
    	
        HashMap tHashMap = new HashMap();
        checked="";
        // A row is pre-ticked when its id is already in the saved vector, which keeps ticks from
        // other pages and earlier requests visible.
        if (isChecked(reportsRS.getString("report_id"),savedReportId_Vec))
          checked="checked";
        
        tHashMap.put ("REPORT_NAME", reportsRS.getString("report_name")); 
        
        String shortVerRptDescription;
               
        String origVerRptDescription = "";
        String rolloverDesc = "";
        
        // read once so that wasNull() reports on the description column
        reportsRS.getString("report_description");
        if (!reportsRS.wasNull())
            origVerRptDescription = reportsRS.getString("report_description").trim();
        
        int shortVerMax = 36;

        // Descriptions longer than 36 characters are cut for the list cell, e.g. a 50-character
        // text becomes its first 36 characters plus "..." (39 characters), while the rollover text
        // is built from the full trimmed description.
        if (origVerRptDescription.length() > shortVerMax) 
            shortVerRptDescription = origVerRptDescription.substring(0,shortVerMax)+"...";
        else
            shortVerRptDescription = origVerRptDescription;
        
        rolloverDesc = EscapeHelper.rolloverString(origVerRptDescription);
        
        tHashMap.put ("REPORT_DESCRIPTION", shortVerRptDescription); 
        tHashMap.put ("rolloverdesc", rolloverDesc); 

        tHashMap.put ("CREATED_BY_USER_NAME", reportsRS.getString("created_by_user_name")); 
        tHashMap.put ("REPORT_ID", reportsRS.getString("report_id")); 
        tHashMap.put ("CHECKED",checked); 
        
        triggerRowColor(tHashMap);
        
        tStrings.add(tHashMap);
      }
      
      // The template receives the kept rows as a HashMap array under REPORT_LIST; on an exception
      // this key is not refreshed.
      HashMap[] list = new HashMap[tStrings.size()];
      tStrings.copyInto(list);
      inputParamsHashMap.put ("REPORT_LIST",list);
      
      // Applied after the loop, once the scroller has seen every row of the result.
      scroller.apply(inputParamsHashMap);
    }
   catch (SQLException s) {
      Logger.error(CLASS_ID, "-producePageData- SQLxception... ", s);
      errMsg = getResourceMsg("ERROR");
   }  
   catch (Exception e) {
        Logger.error(CLASS_ID, "-producePageData- Exception... ", e);
        errMsg = getResourceMsg("ERROR");
    }
   finally {
      // Result set, statement and connection are released in reverse order of creation, whether or
      // not the query succeeded.
      SQLHelper.closeResultSet(reportsRS);
      SQLHelper.closeStatement(stmt);
      returnConnection(conn);
    }
   
   // These values are written even after an error, so the popup stays open and the saved selection
   // is stored back in the session for the next submit.
   inputParamsHashMap.put("ERR_MSG",errMsg);
   inputParamsHashMap.put("ONLOAD_ACTION","LEAVE_OPEN_POPUP");
   inputParamsHashMap.put("SAVE_REPORT_ID",savedReportId_Vec);
   return inputParamsHashMap;
  }
  
  /**
   * Compares each element's toString with id and scans the whole vector without stopping early; an
   * empty vector gives false.
   */
  public boolean isChecked(String id, Vector vec) {
    boolean rval = false;
    
    for (int i = 0; i < vec.size(); i++)
      if (vec.elementAt(i).toString().equals(id))
        rval = true;
    
    return rval;
  }
  
  /**
   * For each id shown on the page (REPORT_ID), adds it to sIdvector when its box is among the
   * CHECKID values and is not yet present, otherwise removes its first occurrence; ids from other
   * pages are left alone. Example: shown 3,4,5, ticked 4, vector [1,3] becomes [1] after 3, [1,4]
   * after 4, and stays [1,4] after 5.
   */
  public void detectUserInputs(HashMap reMap, Vector  sIdvector) {
    boolean done = false;
    boolean reportIdFound = false;
    String[] reportIds = getStringParameterValues("REPORT_ID");
    String[] checkBoxIds = getStringParameterValues("CHECKID");
    
    // No REPORT_ID values means nothing was shown, so the vector is left unchanged; a null CHECKID
    // array means every shown id is unticked.
    if (reportIds != null)
    {
        for (int i = 0; i < reportIds.length; i++)
        {
            reportIdFound = false;
            if (checkBoxIds != null)
            {
                for (int j = 0; j < checkBoxIds.length; j++)
                {
                    if (checkBoxIds[j].equals(reportIds[i]))
                    {
                        reportIdFound = true;
                        break;
                    }
                }
            }
            
            if (reportIdFound)
            {
                done = false;
                for (int k = 0; k < sIdvector.size(); k++)
                {
                    if (sIdvector.elementAt(k).toString().equals(reportIds[i]))
                    {
                        done = true;
                        break;
                    }
                }
                if (!done)
                    sIdvector.addElement(reportIds[i]);
            }
            else
            {
                done = false;
                for (int k = 0; k < sIdvector.size(); k++)
                {
                    if (sIdvector.elementAt(k).toString().equals(reportIds[i]))
                    {
                        sIdvector.removeElementAt(k);
                        break;
                    }
                }
            }
        }
    }
  }
  
    /**
     * Merges the submitted ticks into the session selection, then acts on SUBMIT_SOURCE: "search"
     * and "default" set setPageTo1, and "done" shares every saved id. Returns the session map with
     * ERR_MSG set and either CLOSE_POPUP or a freshly built page.
     */
    HashMap validateFormData() {
        HashMap inputParamsHM = getSessionData();
        Connection conn = null;
        CallableStatement cs= null;
        String errMsg = "";
        int commit = 0;
        Vector savedReportId_Vec = null;
        String submitSource= "";
        String user_id = getSession().getValue("userid").toString();
        
        String n;
        Logger.debug(CLASS_ID, "Entering validateFormData...", null);
        
        Enumeration names = req.getParameterNames();
        while(names.hasMoreElements()) {
            n = names.nextElement().toString();
            Logger.debug (CLASS_ID, "............Param names/value... "+n+"   "+getStringParameterValue(n), null);
        }
        
        try {
            // build the report_id  vector from the list of report_ids sent to form
            savedReportId_Vec = (Vector)inputParamsHM.get("SAVE_REPORT_ID");
            // Must run before the "done" branch so the procedure sees ticks made on the current
            // page, not only those from earlier pages.
            detectUserInputs(inputParamsHM, savedReportId_Vec);
            inputParamsHM.put("SAVE_REPORT_ID",savedReportId_Vec);
            
            if (getStringParameterValue("SUBMIT_SOURCE") == null){
                Logger.error(CLASS_ID, "The -submitSource- input from form must be non-null", null);
                errMsg = getResourceMsg("ERROR");
            }
            else {
                submitSource = getStringParameterValue("SUBMIT_SOURCE").toString();
                //reset this - but it may get set below if search or default
                inputParamsHM.put("setPageTo1", null);
                
                if (submitSource.equals("search")||submitSource.equals("default")) {
                    inputParamsHM.put("setPageTo1", "TRUE");
                }
                if (submitSource.equals("done")) {             
                    conn = getDefaultConnection(CLASS_ID, false);
                    // One call statement serves all ids: parameters 2 to 4 are set once here, and
                    // only the report id in parameter 1 changes inside the loop.
                    cs = conn.prepareCall( "call si_report_sv.share_report (?,?,?,?)" );
                    cs.setInt(1,0);      // put in p_rpt_id
                    cs.setInt(2,Integer.parseInt(user_id));   // put user_id of current (logged in) user here
                    cs.setInt(3,0);      // put in var to hold return code value after we get return var from share_report proc
                    cs.setString(4," ");   // send empty string in, retrieve via OUT parm
                       
                    cs.registerOutParameter(3, java.sql.Types.INTEGER);
                    cs.registerOutParameter(4, java.sql.Types.VARCHAR);
                    Logger.debug(CLASS_ID, "create a report with this user_id... "+ Integer.parseInt(user_id), null);
               
                    // Ids are shared in saved order and the loop stops at the first non-zero
                    // return code; commit counts the calls that returned zero.
                    for (int i = 0; i < savedReportId_Vec.size(); i++) {
                        String rpt_id = savedReportId_Vec.elementAt(i).toString();
                        Logger.debug(CLASS_ID, "create a report with this report_id... "+ rpt_id, null);
                        int returnCode;
                        String procMsg;
                        cs.setInt(1,Integer.parseInt(rpt_id));       // rpt_id setup
                        cs.execute();
                        returnCode = cs.getInt(3);	
                        procMsg = cs.getString(4);
                        if (returnCode != 0) {			// non-zero return code - stop and report the proc message
                            Logger.debug(CLASS_ID, "Error message from proc..."+procMsg, null);
                            errMsg = procMsg;
                            if (errMsg == null)
                                errMsg = "";
                            break;
                        }
                        commit++;
                    }
                }
            }
        }
        catch (SQLException s) {
            errMsg = getResourceMsg("ERROR");
            Logger.error(CLASS_ID, "-validateFormData- SQLException... ", s);
        }
        catch (Exception e) {
            errMsg = getResourceMsg("ERROR");
            Logger.error(CLASS_ID, "-validateFormData- Exception... ", e);
        }
        finally {
          try{
            // Rolls back whenever an error message is set and commits only when there is none and
            // at least one call succeeded; e.g. ids [7,9] where 9 returns code 2 leave commit at 1
            // with errMsg set, so the connection is rolled back.
            if (errMsg.length()>0) {
              conn.rollback();
              Logger.debug(CLASS_ID, "---- ROLLBACK --- database connection", null);
            }
            else if (commit != 0) {
              conn.commit();
              Logger.debug(CLASS_ID, "---- COMMIT --- database connection", null);
            }
          }
          catch (SQLException s){
            errMsg = getResourceMsg("ERROR");
            Logger.error(CLASS_ID, "-validateFormData- SQLException... ", s);
          }
          catch (Exception e){
            errMsg = getResourceMsg("ERROR");
            Logger.error(CLASS_ID, "-validateFormData- Exception... ", e);
          }
          finally {
               SQLHelper.closeStatement(cs);
              returnConnection(conn);
              Logger.debug(CLASS_ID, "error message on way to form... "+errMsg, null);
              inputParamsHM.put("ERR_MSG", errMsg);
              // Only an error-free "done" closes the popup; any other case rebuilds the page
              // through producePageData, which sets ONLOAD_ACTION to LEAVE_OPEN_POPUP and writes
              // its own ERR_MSG.
              if (errMsg.length() == 0 && submitSource.equals("done"))  // good share
                  inputParamsHM.put("ONLOAD_ACTION", "CLOSE_POPUP");   // back to form we go
              else
                  inputParamsHM = producePageData(); //if err or cancel- set onload action to default
          }
        }
        return inputParamsHM;
    }


  //-----------------------------------------------------------------------------------------------------
  // Auxiliary (optional) operations that may or may not be implemented overriding these functions.
  //-----------------------------------------------------------------------------------------------------
    String getTemplateName() {return "myreports_share_popup.htmp";}

    String getSubmitPage() {return "";}

    String getCancelPage() {return "";}
  
    /**
     * Returns the popup variant of the expired page, in line with setPopup(true) in the
     * constructor.
     */
    String getExpiredPage() {return "Expiredpopup";}

}
