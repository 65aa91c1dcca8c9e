/*
 * Builds the drill-down popup for one cell of a report: request parameters name the source report,
 * metric, instance and cell, and the related reports mapped to that column are either listed
 * (optionally filtered by name) or, when there is exactly one, turned straight into a parameter
 * string. getContextSensParamStr reads the clicked row from the metric view, copies mapped column
 * values into the related report's parameters and leaves the compound string in
 * paramsForReqRelRep. getSubmitPage then parks that string in the session under a random key and
 * builds the Reportsstart URL. producePageData or validateFormData must run on the same instance
 * before getSubmitPage, because the fields carry the result between them.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.reports.Reportsparameter;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

public class Reportreportdrilldown
  extends BaseFormProcessor
{
  /**
   * Tag passed to every Logger call in this class.
   */
  private static final String CLASS_ID="Reportreportdrilldown";

  /**
   * Compound parameter string for the chosen related report, written by producePageData or
   * validateFormData and read by getSubmitPage.
   */
  public String paramsForReqRelRep="";
  /**
   * Holds "true" or "false" as text, because it is concatenated into the submit URL and session
   * data as-is.
   */
  public String popupForBlankParams="";
  /**
   * Set to 1 when the clicked row cannot be found, and mirrored into session data as
   * "instanceIdOverride".
   */
  public int instanceIdOverride=0;

  public Reportreportdrilldown()
  {
    setPopup(true);
  }
  
  HashMap producePageData()
  {
    HashMap result;
    Connection con=null;

    result=getSessionData();
    // The session map is reused across requests, so clearing it keeps values from an earlier
    // request out of this page.
    result.clear();
    
    popupForBlankParams="false";
    
    Logger.debug(CLASS_ID, "`````producePageData...", null);
    Logger.debug(CLASS_ID, "...MODE..."+getStringParameterValue("MODE"), null);
    
    try
    {
      result.put("MODE", "X");
      result.put("ERR_MSG", "");
      result.put("CHECKED", "");
      // Only the presence of LEAVE_OPEN matters; even an empty value ticks the box.
      if (getStringParameterValue("LEAVE_OPEN")!=null)
        result.put("CHECKED", "CHECKED");
       
      
      
      String report_id=getStringParameterValue("REPORT_ID");
      String metric_id=getStringParameterValue("METRIC_ID");               
      String instance_id=getStringParameterValue("INSTANCE_ID");
      result.put("REPORT_ID", report_id);
      result.put("METRIC_ID", metric_id);               
      result.put("INSTANCE_ID", instance_id);
            
      result.put("DISPLAY_SET_NUM", getStringParameterValue("DISPLAY_SET_NUM"));
      result.put("INSTANCE_REC_NUM", getStringParameterValue("INSTANCE_REC_NUM"));
      result.put("COL_SEQ", getStringParameterValue("COL_SEQ"));
      result.put("METRIC_VIEW", getStringParameterValue("METRIC_VIEW"));   
      
      // All six values must pass Reportsutils.isStringValueGTZero before any database work; on
      // failure the page carries only ERR_MSG and the echoed inputs, with no REPORT_LOOP.
      // METRIC_VIEW is not checked here but in getContextSensParamStr.
      if (!Reportsutils.isStringValueGTZero(getStringParameterValue("REPORT_ID")) ||
          !Reportsutils.isStringValueGTZero(getStringParameterValue("METRIC_ID")) ||
          !Reportsutils.isStringValueGTZero(getStringParameterValue("INSTANCE_ID")) ||
          !Reportsutils.isStringValueGTZero(getStringParameterValue("DISPLAY_SET_NUM")) ||
          !Reportsutils.isStringValueGTZero(getStringParameterValue("INSTANCE_REC_NUM")) ||
          !Reportsutils.isStringValueGTZero(getStringParameterValue("COL_SEQ")))
      {
        result.put("ERR_MSG", getResourceMsg("ERROR"));
        Logger.error(CLASS_ID, "input error...the input set is not fully valid", null);
        Logger.error(CLASS_ID, "input error...REPORT_ID (>0)..."+getStringParameterValue("REPORT_ID"), null);
        Logger.error(CLASS_ID, "input error...METRIC_ID (>0)..."+getStringParameterValue("METRIC_ID"), null);
        Logger.error(CLASS_ID, "input error...INSTANCE_ID (>0)..."+getStringParameterValue("INSTANCE_ID"), null);
        Logger.error(CLASS_ID, "input error...DISPLAY_SET_NUM (>0)..."+getStringParameterValue("DISPLAY_SET_NUM"), null);
        Logger.error(CLASS_ID, "input error...INSTANCE_REC_NUM (>0)..."+getStringParameterValue("INSTANCE_REC_NUM"), null);
        Logger.error(CLASS_ID, "input error...COL_SEQ (>0)..."+getStringParameterValue("COL_SEQ"), null);
      } 
      else
      {           
        con=getDefaultConnection(CLASS_ID, false);
        
        // The session map itself serves as input, since it now holds REPORT_ID, COL_SEQ and the
        // other values. The returned list is positional: 0 report ids, 1 names, 2 the count as a
        // string, 3 metric ids, 4 descriptions.
        ArrayList ret=ReportsSetupDB.getRelatedReportIdsForThisCol(result, con);
        ArrayList reportIds=(ArrayList) ret.get(0);
        ArrayList reportNames=(ArrayList) ret.get(1);
        ArrayList metricIds=(ArrayList) ret.get(3);
        // A count that fails to parse is caught by the generic Exception handler below and shown
        // as ERR_MSG.
        int numRel=Integer.parseInt((String) ret.get(2));
        ArrayList reportDescs=(ArrayList) ret.get(4);
        
        paramsForReqRelRep="";
        
        // With exactly one related report the list is skipped and IS_ONLY_ONE_REPORT makes
        // getTemplateName pick the empty template. Zero reports takes the else branch and yields
        // an empty REPORT_LOOP.
        if (numRel==1)
        {
          Logger.debug(CLASS_ID, "Only relative report found to drilldown", null);
          
          result.put("IS_ONLY_ONE_REPORT", "TRUE");
          
          paramsForReqRelRep=getContextSensParamStr((String)reportIds.get(0), result, con);
          
          result.put("PARAMETERS_FOR_REQ", paramsForReqRelRep);
          // popupForBlankParams was just updated by getContextSensParamStr, so this put must stay
          // after that call.
          result.put("POPUP_FOR_BLANK_PARAMS", popupForBlankParams);
          
          result.put("REL_REPORT_ID", reportIds.get(0));
          // These resets come after getContextSensParamStr has already read the real METRIC_ID and
          // INSTANCE_ID from this map, so they only change what the template sees.
          result.put("METRIC_ID", "0");
          result.put("INSTANCE_ID", "0");
        }
        else
        {
          ArrayList reportLoop=new ArrayList();
        
          for (int i=0; i < reportIds.size(); i++)
          {        
            HashMap row=new HashMap();
            String reportName=(String) reportNames.get(i);
            String reportId=(String) reportIds.get(i);
            String metricId=(String) metricIds.get(i);
            String rawDesc=(String) reportDescs.get(i);
            
            String reportDescIn="";
            if(rawDesc!=null)
              reportDescIn=rawDesc.trim();
            
            String reportDesc="";
            String rolloverDesc="";
        
            // Descriptions longer than 36 characters are cut: a 50-character text shows as its
            // first 36 characters plus "...", 39 in all. The rollover keeps the full trimmed text.
            if(reportDescIn.length()>36)
            {
              reportDesc=reportDescIn.substring(0, 36);
              reportDesc=reportDesc + "...";
            }
            else
              reportDesc=reportDescIn;
              
            rolloverDesc=EscapeHelper.rolloverString(reportDescIn);    
              
            row.put("REL_REPORT_NAME", reportName);
            row.put("REL_REPORT_ID", reportId);
            row.put("REL_METRIC_ID", metricId);
            row.put("descshort", reportDesc);
            row.put("desc", rolloverDesc);
        
            triggerRowColor(row);

            reportLoop.add(row);     
        
          }
          
          // Rows are removed from reportLoop in place, so the filter must run before the list is
          // stored.
          filterReportNameSearch(reportLoop, getStringParameterValue("search_name"));
      
          result.put("search_name", getStringParameterValue("search_name"));
              
          result.put("REPORT_LOOP", reportLoop);
        }        
          
      }

    }
    catch (SQLException e)
    {
      result.put("ERR_MSG", getResourceMsg("ERROR"));
      Logger.error(CLASS_ID, "-producePageData- SQLException... ", e);
    }
    catch (Exception e)
    {
      result.put("ERR_MSG", getResourceMsg("ERROR"));
      Logger.error(CLASS_ID, "-producePageData- Exception... ", e);
    }
    finally
    {
      // Runs on every path, including validation failures where con is still null.
      returnConnection(con);
    }

    return result;
  }


  /**
   * A non-empty REL_REPORT_ID means the user picked a related report: its parameter string is
   * built into paramsForReqRelRep and null is returned in place of page data. Otherwise the page
   * is rebuilt through producePageData, which clears and refills the same session map.
   */
  HashMap validateFormData()
  {
    HashMap result=getSessionData();
    
    Connection con=null;

    Logger.debug(CLASS_ID, "```validateFormData...", null);
    Logger.debug(CLASS_ID, "...MODE..."+getStringParameterValue("MODE"), null);
    
    try
    {
      Logger.debug(CLASS_ID, "REL_REPORT_ID..."+getStringParameterValue("REL_REPORT_ID"), null);
      if(getStringParameterValue("REL_REPORT_ID")!=null && getStringParameterValue("REL_REPORT_ID").length()!=0)
      {
        
        con=getDefaultConnection(CLASS_ID, false);
      
        // These copies feed getContextSensParamStr. DISPLAY_SET_NUM is not copied, so that method
        // relies on the value producePageData left in the session map.
        result.put("REL_REPORT_ID", getStringParameterValue("REL_REPORT_ID"));      
        result.put("REPORT_ID", getStringParameterValue("REPORT_ID"));
        result.put("METRIC_ID", getStringParameterValue("METRIC_ID"));           
        result.put("INSTANCE_ID", getStringParameterValue("INSTANCE_ID"));
        
        result.put("INSTANCE_REC_NUM", getStringParameterValue("INSTANCE_REC_NUM"));
        result.put("COL_SEQ", getStringParameterValue("COL_SEQ"));        
        result.put("METRIC_VIEW", getStringParameterValue("METRIC_VIEW"));
        
        paramsForReqRelRep=getContextSensParamStr(getStringParameterValue("REL_REPORT_ID"), result, con);

        result=null;
      }
      else
      {
        Logger.debug(CLASS_ID, "in validateForm..."+"REL_REPORT_ID..."+getStringParameterValue("REL_REPORT_ID"), null);
        result=producePageData();
      }
      
    }
    catch (SQLException e)
    {
      result.put("ERR_MSG", getResourceMsg("ERROR"));
      Logger.error(CLASS_ID, "-producePageData- SQLException... ", e);
    }
    catch (Exception e)
    {
      result.put("ERR_MSG", getResourceMsg("ERROR"));
      Logger.error(CLASS_ID, "-producePageData- Exception... ", e);
    }
    finally
    {
      returnConnection(con);
    }
    
    if (result==null)
      Logger.debug(CLASS_ID, "...MODE (at exit of validateFormData) unavailable...-result- is null...", null);
    else
      Logger.debug(CLASS_ID, "...MODE (at exit of validateFormData)..."+(String) result.get("MODE"), null);
    
    return result;
  }
  
  
  
  /**
   * Returns the compound parameter string for relReportId, or "" if any exception occurs, because
   * the local string shadows the field and is only replaced at the end. As side effects it writes
   * REL_REPORT_ID, REPORT_TYPE, params and possibly instanceIdOverride into sessionData and sets
   * popupForBlankParams.
   */
  private String getContextSensParamStr(String relReportId, HashMap sessionData, Connection con)
  {
    
    String paramsForReqRelRep="";
    
    Statement stmt=null;
    ResultSet rs=null;
    
    try
    {
      
      int reportId=Integer.parseInt((String) sessionData.get("REPORT_ID"));

      sessionData.put("REL_REPORT_ID", relReportId);

      //get context sensitive info for the given relReportId
      ArrayList reportColSeqList=new ArrayList();
      ArrayList reportColNameList=new ArrayList();
      ArrayList relReportParamSeqList=new ArrayList();
      ArrayList relReportParamNameList=new ArrayList();
      // Fills four parallel lists: at each index, a source report column sequence and name, plus
      // the related report parameter sequence and name it maps to.
      ReportsSetupDB.getContextSensitiveMapFromDB(reportId, Integer.parseInt(relReportId), 
          reportColSeqList, reportColNameList, relReportParamSeqList, relReportParamNameList, con);

      Logger.debug(CLASS_ID, "reportColSeqs..."+reportColSeqList, null);
            
      stmt=con.createStatement();
      
      //find relevant column names
      ArrayList reportColNames=new ArrayList();
      ArrayList reportColValues=new ArrayList();
      ArrayList reportColExtraValues=new ArrayList();
      ArrayList tempColSeqs=new ArrayList();
      int metricId=Integer.parseInt((String) sessionData.get("METRIC_ID"));
      // Fills parallel lists describing the metric's columns; the same index j links a column
      // sequence to its name and value entry.
      ReportsdetailsDB.lookupMetricColNames(metricId, tempColSeqs, reportColNames, reportColValues, reportColExtraValues, con);
      Logger.debug(CLASS_ID, "tempColSeqs..."+tempColSeqs, null);
      
      //Commas separated List of Column Names & 
      //Columns value to be looked-up for those columns in Metric View
      String colNames="";
      ArrayList colValues=new ArrayList();
      
      // For each mapped source column, in mapping order, the matching metric column name and value
      // are appended. The selected columns therefore follow reportColSeqList order: seqs ["3","5"]
      // matching names A and B give ", A, B".
      for (int i=0; i < reportColSeqList.size(); i++)
      {
        String reportColSeq=(String) reportColSeqList.get(i);
        for (int j=0; j < tempColSeqs.size(); j++)
        {
          if (reportColSeq.equals((String) tempColSeqs.get(j)))
          {
            colNames=colNames + ", " + reportColNames.get(j);
            colValues.add(reportColValues.get(j));
          }
        }
      }
      
      // Drops the leading comma only: ", A, B" becomes " A, B", and the leading space is harmless
      // in the SQL text.
      if (colNames.length()>1)
        colNames=colNames.substring(1);
      
      String instanceId=(String) sessionData.get("INSTANCE_ID");
      // Display set "2" reads its instance from INSTANCE_ID_2 rather than INSTANCE_ID.
      if( ((String) sessionData.get("DISPLAY_SET_NUM")).equalsIgnoreCase("2") )
      {
        instanceId=(String) sessionData.get("INSTANCE_ID_2");
      }      
      
      String metricView=(String) sessionData.get("METRIC_VIEW");
      String instanceRecNum=(String) sessionData.get("INSTANCE_REC_NUM");
      
      ArrayList ret;
      //only plain view names and numbers may become part of the query text
      if (isSqlIdentifier(metricView) && isSqlNumber(instanceId) && isSqlNumber(instanceRecNum))
      {
        // The view name and numbers are concatenated into the query text, which is why the checks
        // above come first. For example, "12;" or "1 or 1=1" fails isSqlNumber and no query runs.
        String quer="select " + colNames + " from " + metricView + " where instance_id=" +instanceId +
                    " and instance_rec_num=" + instanceRecNum;
        Logger.debug(CLASS_ID, "quer..."+quer, null);
              
        ret=ReportsdetailsDB.lookupReportData(quer, colValues, 10, 
            Reportsutils.getPropertyMaxClobSize(Controller.getProperties()), sessionData, con, this);      
      }
      else
      {
        Logger.error(CLASS_ID, "invalid metric view or instance values, no row data looked up", null);
        ret=new ArrayList();
      }
      
      ArrayList rowData=new ArrayList();
      // When no row comes back, rowData stays empty and every mapped in-parameter is then treated
      // like an unmapped one.
      if (ret.size() > 0)      
        rowData=(ArrayList) ret.get(0);
      else
      {             
        instanceIdOverride=1;        
        sessionData.put("instanceIdOverride", "" + instanceIdOverride);
      }
      
      Logger.debug(CLASS_ID, "instanceIdOverride..."+instanceIdOverride, null);
      Logger.debug(CLASS_ID, "rowData..."+rowData, null);
            
      String metricId1=ReportsdetailsDB.lookupMetricId(relReportId, con);

      //find report type
      int reportType=Reportsutils.getReportType(Integer.parseInt(relReportId), Integer.parseInt(metricId1), con);
      sessionData.put("REPORT_TYPE", String.valueOf(reportType));
            
      // removeUnwantedParams works on the "params" entry in sessionData, so the put must come
      // first.
      ArrayList params=Reportsparameters.paramsQuery(sessionData, metricId1, relReportId, con);
      sessionData.put("params", params);
      Reportsparameters.removeUnwantedParams(sessionData);
      
      ArrayList relReportParamValues=new ArrayList();
      ArrayList relReportFilterValues=new ArrayList();
      // Each related parameter starts as value "x" with filter "0". Slots are then overwritten by
      // mapping index, so unmapped ones keep these defaults.
      for (int i=0; i < relReportParamNameList.size(); i++)
      {
        relReportParamValues.add("x");
        relReportFilterValues.add("0");
      }

      Logger.debug(CLASS_ID, "relReportParamValues..."+relReportParamValues, null);
      
      popupForBlankParams="false";
      
      //Param is in Relative Report
      //Loop in each params of the relative report 
      for (int i=0; i < params.size(); i++)
      {
        Reportsparameter p=(Reportsparameter) params.get(i);
        boolean ipc=p.isInParameter();
          
        // Only in-parameters take values from the clicked cell; all other parameters are ignored
        // here.
        if (ipc)
        {         
          //find position of p.getSequenceNumber() in relReportParamSeqList
          int columnPos=
            Reportsgetrelatedparampopup.getReportColSeqIndexForThisParam(relReportParamSeqList, p.getSequenceNumber());
            
          // -1 means no column of the source report is mapped to this parameter. The value stays
          // "x", filter "0", and the popup flag makes the user fill it when the report runs.
          // When no row data was found, a mapped parameter is handled the same way.
          if (columnPos==-1 || rowData.isEmpty())
          {
            popupForBlankParams="true";
            Logger.debug(CLASS_ID, "FOUND UNASSIGNED PARAMETER... MUST BRING POPUP WHEN REPORT RUNS", null);
          }
          else
          {
            // The row value index is the 1-based position of the mapped column sequence in
            // reportColSeqList, minus one, which matches the column order of the select. For
            // example, columnPos 1 with seq "7" in ["3","7"] reads rowData.get(1).
            Object value=rowData.get(
              getUserOrderFromColSeq((String) reportColSeqList.get(columnPos), reportColSeqList)-1);
            relReportParamValues.set(columnPos, value);
                
            String filterId=String.valueOf(p.getFilterId());
            relReportFilterValues.set(columnPos, filterId);
          }
          
        }
      }

      Logger.debug(CLASS_ID, "reportColSeqs..."+reportColSeqList, null);
      Logger.debug(CLASS_ID, "relReportParamSeqs..."+relReportParamSeqList, null);
      Logger.debug(CLASS_ID, "relReportParamNames..."+relReportParamNameList, null);
      Logger.debug(CLASS_ID, "relReportParamValues..."+relReportParamValues, null);
      Logger.debug(CLASS_ID, "relReportFilterValues..."+relReportFilterValues, null);

      String[] paramNamePassed=new String[relReportParamNameList.size()];
      String[] paramValuePassed=new String[relReportParamValues.size()];
      // No extra values are passed, so makeCompoundParamStr receives null for them.
      String[] paramExtraValuePassed=null;
      String[] paramFilterPassed=new String[relReportFilterValues.size()];
      
      for (int i=0; i < paramNamePassed.length; i++)
      {
        paramNamePassed[i]=(String) relReportParamNameList.get(i);
        paramValuePassed[i]=(String) relReportParamValues.get(i);
        paramFilterPassed[i]=(String) relReportFilterValues.get(i);
      }
      
      paramsForReqRelRep =
        Reportsparameters.makeCompoundParamStr(paramNamePassed, paramValuePassed, paramExtraValuePassed, paramFilterPassed);
      Logger.debug(CLASS_ID, "paramsForReqRelRep..."+paramsForReqRelRep, null);
            
    }
    catch (SQLException e)
    {
      Logger.error(CLASS_ID, "SQLException... ", e);        
    }
    catch (Exception e)
    {
      Logger.error(CLASS_ID, "Exception... ", e);        
    }
    finally
    {
      // Resources are closed on every path, even after an exception inside the try.
      SQLHelper.closeResultSet(rs);          
      SQLHelper.closeStatement(stmt);          
    }
 
    return paramsForReqRelRep;
  }
  
  
  //table or view name, optionally schema qualified
  private static boolean isSqlIdentifier(String name)
  {
    return name != null && name.matches("[A-Za-z0-9_$#.]+");
  }
  
  
  /**
   * Accepts an optional minus followed by digits: "42" and "-7" pass, while "", "4.2" and "1e3"
   * fail.
   */
  private static boolean isSqlNumber(String value)
  {
    return value != null && value.matches("-?[0-9]+");
  }
  
  
  /**
   * Returns the 1-based position of the first equal entry, or -1 when absent: "7" in ["3","7","7"]
   * gives 2.
   */
  private static int getUserOrderFromColSeq(String colSeq, ArrayList reportColSeqList)
  {
    int number=-1;
    
    for (int i=0; i < reportColSeqList.size(); i++)
    {
      if (colSeq.equals(reportColSeqList.get(i)))
      {
        number=i+1;
        break;
      }
    }
    
    return number;
  }
  
  
  /**
   * IS_ONLY_ONE_REPORT is set only by producePageData when exactly one related report exists.
   */
  String getTemplateName()
  {
    HashMap h=getSessionData();
    
    boolean isOnlyOneReport=false;
    String ent=(String) h.get("IS_ONLY_ONE_REPORT");
    if(ent != null && ("TRUE").equals(ent))
      isOnlyOneReport=true;
    
    Logger.debug(CLASS_ID, "--getTemplateName-- " + "isOnlyOneReport " + isOnlyOneReport, null);
    
    if(isOnlyOneReport)
    {
      return "myreports_context_sens_empty.htmp";
    }
    else
      return "myreports_context_sens_popup.htmp";    
  }
  
  /**
   * The parameter string goes into the session "PARAMETERS" map under "PARAM" plus a random
   * double, so the URL carries only that key. PARAMETERS_IN_SESSION=TRUE marks PARAMETERS_FOR_REQ
   * as such a key. The map is created on first use.
   */
  String getSubmitPage()
  {
    HashMap h=(HashMap) getSession().getValue("PARAMETERS");    
    if (h==null)
    {
      h=new HashMap();
      getSession().putValue("PARAMETERS", h);
    }
    
    double x=Math.random();    
    h.put("PARAM"+x, paramsForReqRelRep);

    String relReportId=getStringParameterValue("REL_REPORT_ID");
    String submitPage="Reportsstart?REPORT_ID=" + relReportId +
      "&PARAMETERS_FOR_REQ=" + "PARAM" + x+
      "&POPUP_FOR_BLANK_PARAMS=" + popupForBlankParams + 
      "&PARAMETERS_IN_SESSION=TRUE";      
    
    Logger.debug(CLASS_ID, "launching a different servlet at..." + submitPage, null);
    
    return submitPage;    
  }
  
    
  String getCancelPage()
  {
    return "Reports";
  }


  String getExpiredPage()
  {
    return "Expiredpopup";
  }
  
  
  /**
   * Keeps only rows whose REL_REPORT_NAME matches the whole pattern, case-insensitively, with '%'
   * as a wildcard. A null or blank pattern leaves the list unchanged.
   */
  static void filterReportNameSearch(List l, String report_name)
  {
    if(report_name == null || report_name.trim().length() == 0)
    return;

    StringBuffer sb = new StringBuffer(report_name);
    // Each '%' becomes ".*", the inserted '*' is skipped; other regular-expression characters
    // are escaped, so they match as written. "Sales (EU)%" becomes "(^Sales \(EU\).*$)".
    for(int i = 0; i < sb.length(); i++)
    {
      if(sb.charAt(i) == '%'){
        sb.setCharAt(i, '.');
        // The pre-increment moves past the inserted '*' so it is not escaped on the next pass.
        sb.insert(++i, '*');
      }
      else if("\\^$.[]|()?*+{}".indexOf(sb.charAt(i)) != -1)
        sb.insert(i++, '\\');
    }
    try
    {
      RE re = new RE("(^" + sb.toString() + "$)",RE.MATCH_CASEINDEPENDENT);
      // Iterating from the end keeps the not-yet-visited indices valid while rows are removed.
      for(int i = l.size() -1; i >= 0; i--)
      {
        HashMap variableData = (HashMap)l.get(i);
        String report_name_from_list = (String)variableData.get("REL_REPORT_NAME");
        if(!re.match(report_name_from_list))
        l.remove(i);
      }
    }
    catch(RESyntaxException e)
    {
      // A syntax error can only be raised while building the pattern, before the loop, so the list
      // is then left unchanged.
      Logger.error(CLASS_ID, "Error while searching for report names " + e , null);
    }
  }  
  
  
}
