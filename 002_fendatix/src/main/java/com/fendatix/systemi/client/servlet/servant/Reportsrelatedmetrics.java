package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.helper.ReportsWriteReports;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * Servant for the page that relates metrics to a report. producePageData builds the page and
 * validateFormData handles its submits. The checked metrics and their typed report names are kept
 * in the session as two parallel Vectors, SAVE_METRIC_ID and SAVE_REPORT_NAME, which must keep the
 * same length and order.
 */
public class Reportsrelatedmetrics  extends BaseFormProcessor
{
 static final String CLASS_ID = "Reportsrelatedmetrics";
 private ScrollHelper scroller;
 /**
  * Shared by producePageData, validateFormData, getTemplateName and getSubmitPage. It is reset at
  * the start of each of the first two, so its value reflects the last request processed.
  */
 private boolean isInputError = false; 

 public Reportsrelatedmetrics()
 {
  this.setUseWrapper(true);
  scroller = new ScrollHelper(10, 5);
 }

  HashMap producePageData()
  {
   Connection conn = null;
   Statement stmt;
   ResultSet rs;
   stmt = null;
   rs = null;
   String errorMsg = "";

   Vector metricIds_local = null;
   Vector reportNames_local = null;

    HashMap formData = this.getSessionData();
   Logger.debug(CLASS_ID, "ENTERED producePageData...", null);
  try {

   /*  *****************************************************************
           CHECK FOR AN EXCEPTION THAT WAS CAUGHT IN validateFormData()
           WHEN PROCESSING A FORM SUBMISSION (WHERE USER SELECTS VIA THE
           CHECK BOXES WHICHEVER METRICS THEY WANT TO GENERATE REPORTS ON)
           IF AN EXCEPTION OCCURRED THERE, NOT ALL THE NECESSARY
           COLLATERAL DATA WAS SET UP, SO THE ERROR IS PASSED ON HERE
       ******************************************************************
   */
   isInputError = false;
   if(formData.get("PASS_THRU_ERROR") != null)  {
    if(((String)formData.get("PASS_THRU_ERROR")).equals("true"))  {
     isInputError = true;
     //-------------
     //GET THE GENERIC CONNECTION (INPUT) ERROR
     //-------------
     errorMsg = getResourceMsg("ERROR");
     // The flag is cleared before throwing so the next request builds normally. The throw skips
     // page building, and the finally block leaves the saved lists untouched because isInputError
     // is true.
     formData.put("PASS_THRU_ERROR", null);
     Logger.debug(CLASS_ID, "found PASS_THRU_ERROR...", null);
     throw new Exception("Passing input or connection error from -validateFormData-");
    }
   }

   //ESTABLISH dsh=rpt FOR MENU FORMATTING AND set 'page'...
   //this is used to keep the -checked- values (checkboxes) in scrolling
   scroller.setPage(req);
   if(formData.get("setPageTo1") != null)
     scroller.setPage(1);
   formData.put("DSH_RPT", "_on");
   formData.put("ERR_MSG", "");
   formData.put("helppage", "Related_Metrics_to_Reports.htm");
   int user_id = ((Integer)this.getSession().getValue("userid")).intValue();
   formData.put("user_id",new Integer(user_id).toString());

   Enumeration enumr = req.getParameterNames();
   while(enumr.hasMoreElements())  {
    String name = enumr.nextElement().toString();
    Logger.debug(CLASS_ID, ".......Param names/value... "+name+"   "+getStringParameterValue(name), null);
   }


   // With INITIALIZE the checked lists start empty. Otherwise they must already be in the session
   // from an earlier request, because getCheckedItem walks them.
   if(getStringParameterValue("INITIALIZE") == null)  {
    metricIds_local = (Vector) formData.get("SAVE_METRIC_ID");
    reportNames_local = (Vector) formData.get("SAVE_REPORT_NAME");

   }
   else  {
    metricIds_local = new Vector();
    reportNames_local = new Vector();
   }


   String theReportId = getStringParameterValue("REPORT_ID");
   String theMetricId = getStringParameterValue("METRIC_ID");  //id of metric in cycle
   String histSearch  = getStringParameterValue("SEARCH_NAME");
   // The names cross over: histSearch holds SEARCH_NAME and searchName holds HIST_SEARCH_NAME.
   // Each is stored back under its own parameter key below.
   String searchName  = getStringParameterValue("HIST_SEARCH_NAME");
   String searchPage  = getStringParameterValue("HIST_PAGE");
   // Setting isInputError here makes getTemplateName pick connection_error.htm.
   if((theReportId == null) || (theMetricId == null)) {
    Logger.error(CLASS_ID, "Need both REPORT_ID and METRIC_ID to be valid inputs", null);
    Logger.error(CLASS_ID, "...REPORT_ID... "+theReportId, null);
    Logger.error(CLASS_ID, "...METRIC_ID... "+theMetricId, null);
    isInputError = true;
    throw new Exception("Illegal input to Reportsrelatedmetrics");
   }
   formData.put("REPORT_ID", theReportId);
   formData.put("METRIC_ID", theMetricId);
   formData.put("HIST_SEARCH_NAME", searchName);
   formData.put("HIST_PAGE", searchPage);
   formData.put("SEARCH_NAME", histSearch);

   //this is the user's search criteria within the Related Metrics form
   // must escape single quote for SQL
   String adjSearchName = Reportsutils.doSearchReplace(histSearch,"'","''");

   String theMetric = theMetricId;
   String theReport = theReportId;
   //the ids go straight into the SQL text, so only plain numbers are accepted
   Long.parseLong(theReport);
   Long.parseLong(theMetric);

   conn   = getDefaultConnection(CLASS_ID, false);
   stmt = conn.createStatement();
   String qRef = "select report_name, metric_id_2 from si_reports where report_id =";
   rs = stmt.executeQuery(qRef.concat(theReport));
   // The result of next() is ignored. For an unknown report id, getString throws SQLException and
   // the page ends with the ERROR message.
   rs.next();
   String refReportName = rs.getString("REPORT_NAME");

   // The same statement is reused for the metric query below.
   SQLHelper.closeResultSet(rs);

   //SET AN UPPER BOUNDARY ON THE LENGTH OF REPORT NAME SO PAGE FORMAT DOESN'T GET BLOWN UP
   if(refReportName.length() > 100)
     refReportName = refReportName.substring(0,95).concat("...");
   formData.put("REF_REPORT_NAME", refReportName);

   String searchCrit = "";
   // The user's own % and _ pass through as LIKE wildcards, and matching ignores case. Example:
   // O'Brien% becomes like upper('O''Brien%').
   if(adjSearchName != null && adjSearchName.length() > 0)
     searchCrit = " and upper(metric_name) like upper('"+adjSearchName+"')";

   String qry1 = "select distinct metric_name, metric_id, description, report_name from si_metric_relationships_v where parent_metric_id = "
         +theMetric+" and user_id = "+user_id+searchCrit;

    Logger.debug(CLASS_ID, "-producePageData- query string... "+qry1, null);

   rs = stmt.executeQuery(qry1);
   Vector dataFields = new Vector();
   while(rs.next()) {
    // Every row is read, but only rows for which scroller.next() returns true are rendered on this
    // page.
    if(scroller.next()) {
      HashMap ht = new HashMap();
  	  ht.put("METRIC_NAME",rs.getString("metric_name"));
  	  ht.put("METRIC_ID","" + rs.getInt("metric_id"));
  	  String descrip = "";
  	  String shortDesc = "";
      String rolloverDesc = "";
      // wasNull only reports on the last column read, so the description is read once before the
      // test. A null description becomes "".
      rs.getString("description");
      if(!rs.wasNull())
       descrip = rs.getString("description").trim();
      // Example: a 50-character description shows its first 36 characters plus "...". The full
      // text goes only into the rollover.
      if(descrip.length() > 36)
       shortDesc = descrip.substring(0,36)+"...";
      else
       shortDesc = descrip;
      rolloverDesc = EscapeHelper.rolloverString(descrip);

      ht.put("DESCRIPTION",shortDesc);
      ht.put("rolloverdesc",rolloverDesc);

     String theReportName = rs.getString("report_name");  //begins same for either mode
     HashMap paths = new HashMap();

     // A null report_name means the metric has no report yet, so the row gets a checkbox and an
     // editable name. Otherwise the existing name is shown read-only.
     if(theReportName == null) {    //this is the mode where a report will be written
      String mtrId = "" + rs.getInt("metric_id");
      paths.put("METRIC_NAME",rs.getString("metric_name"));
      paths.put("METRIC_ID_REL","" + mtrId);

      // j indexes both saved Vectors, which is why they must stay parallel.
      int j = getCheckedItem(mtrId, metricIds_local);  //j = item in checked box array
      // if the rep is checked for writing, apply checked and value of REPORT_NAME to template
      if(j > -1)  {
	  paths.put("ISCHECKED","checked");
	  // Restores the name the user typed on an earlier visit, so edits survive paging.
	  paths.put(".RELATED_REP_NAME",reportNames_local.elementAt(j).toString());
      }
      else   {   //not checked yet - the metric name is the default report name
	  paths.put("ISCHECKED","");
	  paths.put(".RELATED_REP_NAME",rs.getString("metric_name"));
      }
      ht.put("NO_REP_NAME",paths);
      ht.put("EXIST_REP_NAME",null);
     }
     else   {      //this is the mode where there is an existing report
      paths.put(".RELATED_REP_NAME",theReportName);
      ht.put("NO_REP_NAME",null);
      ht.put("EXIST_REP_NAME",paths);
     }
     //Need to know which rows are to be rendered to alt row colors...
     this.triggerRowColor(ht);
      dataFields.add(ht);
    }

   }
   formData.put("METRIC_LIST",dataFields);
   scroller.apply(formData);

  }
  catch (SQLException sqlX)  {
   Logger.error(CLASS_ID, "-producePageData- SQLxception... ", sqlX);
   errorMsg = getResourceMsg("ERROR");
  }
  catch (Exception x)
  {
   Logger.error(CLASS_ID, "-producePageData- Exception... ", x);
   errorMsg = getResourceMsg("ERROR");
  }
  finally
  {
   SQLHelper.closeResultSet(rs);
   SQLHelper.closeStatement(stmt);
   returnConnection(conn);

   Logger.debug(CLASS_ID, "-producePageData- Begin last finally block... ", null);

   //-------------
   //PRESERVE INTERNAL LIST OF REPORT NAMES ONLY IF REGULAR PROCESSING (NOT IN ERROR)
   //-------------
   if(!isInputError)  {
    formData.put("SAVE_METRIC_ID", metricIds_local);
    formData.put("SAVE_REPORT_NAME", reportNames_local);
   }



   //this has to be sent out: either a real error was detected or the generated error msg is blank
   formData.put("ERR_MSG", errorMsg);
   Logger.debug(CLASS_ID, "-producePageData- isInputError... "+isInputError, null);
   Logger.debug(CLASS_ID, "-producePageData- End last finally block... ", null);
  }
  return formData;
 }


  //one way to keep track of checkbox items across paging, etc
 //following are the methods that are used to test out behaviors in this class
 //they do no involve DB calls
 public void diagnostic(HashMap formData, Vector metricIds_local, Vector reportNames_local) {

   scroller.setPage(req);
   if(formData.get("setPageTo1") != null)
     scroller.setPage(1);
   // Fifty rows with no database. Even i has no report yet and odd i has one.
   int mockUpMax = 50;
   Vector dataFields = new Vector();
   for(int i=0; i<mockUpMax;i++) {
    if(scroller.next()) {
      HashMap ht = new HashMap();
    
  	  ht.put("METRIC_NAME","MetricName "+i);
  	  ht.put("METRIC_ID","MetricID "+i);
  	  ht.put("DESCRIPTION","Metric Descrip "+i);

      String theReportName = "ReportName "+i;  //begins same for either mode
      HashMap paths = new HashMap();

      // Integer division drops the remainder. For i=7, 7/2*2 is 6, so 6-7 is nonzero and the row
      // counts as odd.
      int compare = i/2*2;
      if((compare-i) == 0) {               //metric has no report yet - allow checkbox and text entry
       int j = getCheckedItem(i+"", metricIds_local);
       if(j > -1)   {                  //this is the mode where a report will be written
	  paths.put("ISCHECKED","checked");
	  paths.put(".RELATED_REP_NAME",reportNames_local.elementAt(j).toString());
      }
      else   {
	  paths.put("ISCHECKED","");
	  paths.put(".RELATED_REP_NAME","MetricName "+i);
      }
      ht.put("NO_REP_NAME",paths);
      ht.put("EXIST_REP_NAME",null);
      }
      else   {      //this is the mode where there is an existing report
      paths.put(".RELATED_REP_NAME",theReportName);
      ht.put("NO_REP_NAME",null);
      ht.put("EXIST_REP_NAME",paths);
      }
     this.triggerRowColor(ht);
      dataFields.add(ht);
    }

   }
   HashMap[] formRecords = new HashMap[dataFields.size()];
   dataFields.copyInto(formRecords);
   formData.put("METRIC_LIST",formRecords);
 }

  /**
   * Returns the index of the last matching id, or -1 when there is no match or the Vector is
   * empty. The loop never breaks, so with duplicates the last one wins.
   */
  public int getCheckedItem(String theMetricId, Vector metricIds_local)
 {
  int j = -1;
  for(int i=0; i< metricIds_local.size();i++)  {
   if(metricIds_local.elementAt(i).toString().equals(theMetricId))  j = i;
  }
  return j;

 }

  /**
   * REPORT_NAME and METRIC_ID_REL are parallel arrays, one entry per checkbox row on the submitted
   * page. CHECKNAME holds the ids of the checked rows. Only rows on that page change the saved
   * lists, so choices on other pages persist. A null REPORT_NAME changes nothing.
   */
  public void detectUserInputs(HashMap formData, Vector metricIds_local, Vector reportNames_local)
 {
  String[] reportNames = getStringParameterValues("REPORT_NAME");
  String[] mtrId = getStringParameterValues("METRIC_ID_REL");
  String[] checker = getStringParameterValues("CHECKNAME");

  boolean isThere = false;

  if(reportNames != null)  {
  for(int j=0; j<reportNames.length;j++)  {
  isThere = false;  
  if(checker != null)  {    
   for(int k=0;k<checker.length;k++)  {
    if(checker[k].equals(mtrId[j]))  {
     isThere = true;
     break;
    }
   }
  }
   // A checked row updates the stored name in place or appends the id and name together.
   if(isThere) { //if the reportname is being produced in the wizard flow, then..
    boolean isNewMetric = true;
    for(int m=0;m<metricIds_local.size(); m++)  {
     String metricStored = metricIds_local.elementAt(m).toString();
     String metricInput = mtrId[j];

     if(metricStored.equals(metricInput))  {
      isNewMetric = false;
      reportNames_local.setElementAt(reportNames[j], m);
      break;
     }
    }
    if(isNewMetric)  {
     metricIds_local.addElement(mtrId[j]);
     reportNames_local.addElement(reportNames[j]);
    }
   }
   //this is the mode where the user has unchecked items he has previously
   //checked by mistake or changed his mind - he wants the memory of these
   //to be removed from the logic
   else  {
    for(int m=0;m<metricIds_local.size(); m++)  {
     String metricStored = metricIds_local.elementAt(m).toString();
     String metricInput = mtrId[j];
     if(metricStored.equals(metricInput))  {
      // Both elements are removed at the same index so the Vectors stay parallel.
      reportNames_local.removeElementAt(m);          
      metricIds_local.removeElementAt(m);
      break;
     }
    }
   }
  }
  }
 }

 HashMap validateFormData()
  {
  HashMap formData = this.getSessionData();
   Connection conn = null;
   Statement stmt = null;
   String errorMsg = "";
   Vector metricId_local = null;
   Vector reportName_local = null;
 
   int countNewRep = 0;
   int enterpriseId = ((Integer)this.getSession().getValue("enterpriseid")).intValue();
   int userId = ((Integer)this.getSession().getValue("userid")).intValue();
  
   Logger.debug(CLASS_ID, "Entering validateFormData...", null);
  String checkSource = "";
  isInputError = false;
  HashMap fData = null;
 
   try   {
     Enumeration enumr = req.getParameterNames();
     while(enumr.hasMoreElements())  {
      String name = enumr.nextElement().toString();
      Logger.debug(CLASS_ID, "............Param names/value... "+name+"   "+this.getStringParameterValue(name), null);
     }

     //this is a local array based on the elements in the inputted arrays -> the data objects are the same
     metricId_local = (Vector) formData.get("SAVE_METRIC_ID");
     reportName_local = (Vector) formData.get("SAVE_REPORT_NAME");
 
     // Runs before SUBMIT_SOURCE is checked, so the current page's checks are captured for every
     // kind of submit. The session Vectors are changed in place.
     detectUserInputs(formData, metricId_local, reportName_local);     

     String submitSource = getStringParameterValue("SUBMIT_SOURCE");
     if(submitSource == null)  {
      errorMsg = getResourceMsg("ERROR");
      isInputError = true;
      Logger.error(CLASS_ID, "SUBMIT_SOURCE from form must be non-null", null);
      throw new Exception("SUBMIT_SOURCE from form must be non-null");
     }

     checkSource = submitSource.toString();
     
     formData.put("setPageTo1", null);
     // A new search or the default view restarts paging at page 1.
     if(checkSource.equals("search") || checkSource.equals("default"))
       formData.put("setPageTo1", "TRUE");

     // Only "done" writes reports, one for each remembered checked metric from all pages.
     if(checkSource.equals("done"))   {
      conn = getDefaultConnection(CLASS_ID,false);
      stmt = conn.createStatement();
      ReportsWriteReports theWriter = new ReportsWriteReports();
      //LOOP OVERALL THE FORM INPUTS (PAIRS OF METRIC_ID_REL AND REPORT_NAME)
     for(int i=0; i<metricId_local.size();i++)  {
      String snglRep = reportName_local.elementAt(i).toString().trim();
	  Logger.debug(CLASS_ID, "Report name after trim :"+snglRep, null);
	  // A blank name sets EMPTY_FIELD, and the loop below stops at it.
	  if(snglRep.length() == 0)
	   {
	    errorMsg = getResourceMsg("EMPTY_FIELD");
	    Logger.debug(CLASS_ID, "Blank report name (cannot create report) errorMsg... "+errorMsg, null);
	   }
       else    {
	      //WRITE A REPORT RECORD
	      String userMtrId = metricId_local.elementAt(i).toString();
             Logger.debug(CLASS_ID, "create a report for this metric... "+userMtrId, null);

        //we'll use the DB server's local opsys time
            Date localTime = SQLHelper.getSysdate(conn);
	   	 	//PROCEED WITH THE WRITES
	   	 	theWriter.mapRecord(userId, enterpriseId, Integer.parseInt(userMtrId), snglRep, localTime);
	   	 	if(theWriter.writeRecord(conn))
	   	 	  {
	   	 	   countNewRep++;
	   	 	  }
	   	 	else
	   	 	  {
	   	 	   errorMsg = theWriter.getErrorMessage();
	   	 	  }
        }
	    //BREAK OUT OF LOOPS AT FIRST ERROR - WARNING, THE errorMsg is being held and presented on return page
		if(errorMsg != null && errorMsg.length() > 0) break;
      }  //end loop over all (from the form) reports  

      //---------------------
      //ROLLBACK IF THERE WAS ANY ERROR
      //COMMIT TRANSACTION IF THERE WAS NO ERROR AT ALL
      //---------------------
      if(errorMsg.length() > 0 )   {
       conn.rollback();
       Logger.debug(CLASS_ID, "---- ROLLBACK --- database connection", null);
      }
	 else if(countNewRep > 0)   {
       conn.commit();
       Logger.debug(CLASS_ID, "---- COMMIT --- database connection", null);
     }
    }  //end 'if submit=done'
   }
  catch (SQLException sqlx) {
   //---------------------
   //**** PARTICULARLY TO DEAL WITH THE POSSIBILIY OF A CONNECTION ERROR:
   //---------------------
   errorMsg = getResourceMsg("ERROR");
   Logger.error(CLASS_ID, "-validateFormData- SQLException... ", sqlx);
   }
  catch (Exception x) {
   errorMsg = getResourceMsg("ERROR");
   Logger.error(CLASS_ID, "-validateFormData- Exception... ", x);
  }
  
  finally {
   Logger.debug(CLASS_ID, "-validateFormData- Attempt to return connection... ", null);
   // Wrapped so that a failure to return the connection still reaches ERR_MSG.
   try {
    if(conn != null)  {
     returnConnection(conn);
    }
   }
   catch (Exception x) {
    errorMsg = getResourceMsg("ERROR");
    Logger.error(CLASS_ID, "-validateFormData- Exception... ", x);
   }

   SQLHelper.closeStatement(stmt);
   formData.put("ERR_MSG", errorMsg);
   Logger.debug(CLASS_ID, "error message on way to form... "+errorMsg, null);

   //---------------
   //if there's an error or the submit was not Done, the page is rebuilt
   //---------------
   if(errorMsg.length() > 0 || (!checkSource.equals("done"))) {
    formData.put("PASS_THRU_ERROR", null);
    if(isInputError) {
     // Makes producePageData skip page building and keep isInputError true.
     formData.put("PASS_THRU_ERROR", "true");
     Logger.debug(CLASS_ID, "-validateFormData- setting PASS_THRU_ERROR to true due to the exception... ", null);
    }
    formData.put("SAVE_METRIC_ID", metricId_local);
    formData.put("SAVE_REPORT_NAME", reportName_local);
    fData = producePageData();
    // producePageData sets ERR_MSG in its own finally block, so this put makes this method's
    // message win.
    fData.put("ERR_MSG", errorMsg);
    Logger.debug(CLASS_ID, " ", null);
    Logger.debug(CLASS_ID, " ", null);
   }
  }

  //-------------
  //null if there was no error and the Done was exercised
  //-------------
  return fData;
 }


  String getTemplateName() 
  {
   Logger.debug(CLASS_ID, "in getTemplateName... ", null);
   String templatePage = "";
   if(isInputError) 
    templatePage = "connection_error.htm";
   else
    templatePage = "myreports_related_metrics_template.htmp";
   Logger.debug(CLASS_ID, "template name... "+templatePage, null);
   return templatePage;
  }

  String getSubmitPage()
  {
   Logger.debug(CLASS_ID, "in getSubmitPage... ", null);
   String redirectPage = "";
   if(isInputError) {
    redirectPage = "Connectionerror";   
   }
   else {
   // A null HIST_SEARCH_NAME is sent as empty. HIST_PAGE is concatenated as is, so null becomes
   // the text "null".
   String adjSearch = HttpUtils.urlEncode(getStringParameterValue("HIST_SEARCH_NAME") == null ? "" : getStringParameterValue("HIST_SEARCH_NAME"));
   String pageNum = getStringParameterValue("HIST_PAGE");
   redirectPage = "Reports?SEARCH_NAME="+adjSearch+"&page="+pageNum;
   }
   Logger.debug(CLASS_ID, "redirect (submit) page... "+redirectPage, null);
   return redirectPage;
  }

  String getCancelPage()
  {
   Logger.debug(CLASS_ID, "in getCancelPage... ", null);
   String adjSearch = HttpUtils.urlEncode(getStringParameterValue("HIST_SEARCH_NAME") == null ? "" : getStringParameterValue("HIST_SEARCH_NAME"));
   String pageNum = getStringParameterValue("HIST_PAGE");
   String redirectPage = "Reports?SEARCH_NAME="+adjSearch+"&page="+pageNum;
   Logger.debug(CLASS_ID, "redirect (cancel) page... "+redirectPage, null);
   return redirectPage;
  }
 
}
