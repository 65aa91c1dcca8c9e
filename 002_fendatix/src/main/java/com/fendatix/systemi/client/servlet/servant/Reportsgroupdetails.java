package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.reports.Report;
import com.fendatix.systemi.client.reports.ReportColumn;
import com.fendatix.systemi.client.servlet.fastform.DataLayer;
import com.fendatix.systemi.interfaces.NLSHolder;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Reportsgroupdetails  extends Reportsdetails{
    
    private static final String CLASS_ID = "Reportsgroupdetails";

    private static final String ERR_MSG = "ERR_MSG"; 
    
    protected String reportDetailsQuery = null;
    protected String reportTotalQuery = null;
    protected List reportGroupByQuery1 = null;
    private List aggrColTypes = null;
    private List aggrColFormats = null;
    private String searchCond = null;

    /* Constructor */
    public Reportsgroupdetails()
    {
		// group by report type
		super(4);
    }
   
    
    
    private String orderRows(HashMap inputMap)
    {
		StringBuffer buf = new StringBuffer();
		
		String runtimeSortColStr = (String) inputMap.get("RUNTIME_SORT_COL_SEQ");
	
		if ((runtimeSortColStr != null) && (runtimeSortColStr.length() > 0)) {
		    // runtime sorting is being done, so disregard the report def order by
		    int runtimeSortCol = Integer.parseInt(runtimeSortColStr);           
		    String runtimeSortDir = (String) inputMap.get("RUNTIME_SORT_DIR");
		    
		    // get order by clause...report definition order by clause is NOT appended to this string
		    // order only the resultcolumn for the runtimeSortCol 
		    buf.append( report.getGroupByOrderClause( 
				runtimeSortCol, runtimeSortDir ) );
		    
		} else {
		    // no runtime sorting, so it is order by clause is from report definition
		    buf.append( report.getOrderByClause() );
		}       
	
		return buf.toString();
     }
    
    // Builds the query which will be used to get the report details and, if there are aggregates, the totals query
    private void getReportDetailsQuery(HashMap inputMap, boolean useResultColumns) {
	    String selectClause = report.getSelectClause();
	    String aggrSelectClause = report.getAggrSelectClause();
	    
		String unique_id_clause = ", INSTANCE_REC_NUM ";
	    String selectList = new StringBuffer().append(selectClause).append(unique_id_clause).toString();
	
	    String order_clause = orderRows(inputMap);
	
	    //Get the user entered search conditions if any.
	    searchCond = (String)inputMap.get("SEARCH_COND");
	
		if (searchCond == null )
		    searchCond = "";    
	
		if (useResultColumns) {
		    searchCond = replaceLabelsWithResultColumns( searchCond, report.getColumns() );
		    searchCond = new StringBuffer().append(" AND (").append( searchCond ).append( ")" ).toString();
		}
		else if ( (searchCond != null) && (searchCond.trim().length() > 0) ) {
		    // here the searchCond is appropriate for direct use
		    searchCond = new StringBuffer().append(" AND (").append( searchCond ).append( ")" ).toString();
		}   
	
	    List report_filter = null;
	    List user_profile = null;
	    
	    String View_name=new StringBuffer().append("si_").append(metric_id).append("_v").toString();
	    // apply instanceIdClause, if needed
	    String instanceId = report.getReportInfolet().getInstanceIdClause(instance_id);
	
	    reportDetailsQuery = new StringBuffer().append("SELECT ").append(selectList).append(" FROM ").append(View_name).
	    append(" WHERE ").append(instanceId).append(filterExpressions).append(this.mandatoryFilterExpressions).
	    append(searchCond).append(order_clause).toString();
	
	    Logger.debug(CLASS_ID, "reportDetailsQuery is "+reportDetailsQuery, null);
	    
	    if ( (aggrSelectClause != null) && (aggrSelectClause.length() > 0) ) {
			reportTotalQuery = new StringBuffer().append("SELECT  ").append(aggrSelectClause).append(" FROM ").append(View_name)
			    .append(" WHERE ").append(instanceId).append(filterExpressions).
			    append(this.mandatoryFilterExpressions).append(searchCond)
			    .toString();
		}
	    
	    //store value to hashmap
	    inputMap.put("METRIC_VIEW", View_name);
    }


    /**
     * Builds one group by query for each group by level.
     */
    private void getGroupByQuery(HashMap inputMap) {
	int[] groupByArr = report.getGroupByArr();
	List reportCols = (ArrayList) report.getColumns();

	// get the maximum number of group by specified in the columns
	int maxGroupBy = 0;
	for(int x = groupByArr.length; --x >= 0;) {
	    maxGroupBy = (groupByArr[x]>maxGroupBy)?groupByArr[x]:maxGroupBy;
	}

	String runtimeSortColStr = (String) inputMap.get("RUNTIME_SORT_COL_SEQ");   
	int runtimeSortCol = -1;
	String runtimeSortDir = "";
	if ( (runtimeSortColStr != null) && (runtimeSortColStr.length() > 0) ) {        
	    runtimeSortCol = Integer.parseInt(runtimeSortColStr);           
	    runtimeSortDir = (String) inputMap.get("RUNTIME_SORT_DIR");
	    if ( (runtimeSortDir == null) || !(runtimeSortDir.trim().equalsIgnoreCase("ASC") || runtimeSortDir.trim().equalsIgnoreCase("DESC")) )
	        runtimeSortDir = "";
	}

	reportGroupByQuery1 = new ArrayList(maxGroupBy-1);
	// iterate for each of the group by's
	// here 1 will be 1st level group by, level 2 is child of level 1...and so on
	String order_clause = "";

	String viewname=new StringBuffer().append("si_").append(metric_id).append("_v").toString();
	// apply instanceIdClause, if needed
	String instanceId = report.getReportInfolet().getInstanceIdClause(instance_id);

	// group by and sort columns accumulate over the levels
	String column = "";
	String sortClause = "";
	order_clause = "";
		for (int y = 1; y <= maxGroupBy; y++) {      
	    String query = null;
	    String aggrCols = " count(*), ";            

	    // build  group by columns for this level (self)                  
		StringBuffer allAggrs = new StringBuffer();
	    for (int j = 0; j < groupByArr.length; j++) {            
	        ReportColumn col = (ReportColumn) reportCols.get(j);                
	        String resultCol = col.getResultColumn();                
	        if ( (groupByArr[j] == y) && (col.getSeq() == runtimeSortCol) ) {                   
	            column = column + resultCol + ", ";            
	            sortClause = sortClause + resultCol + " " + runtimeSortDir + ", ";                      
	        }                
	        else if (groupByArr[j] == y) {                   
	            column = column + resultCol + ", ";           
	            String descOrder = (col.getDescOrder() == 2) ? " DESC" : " ";
	            sortClause = sortClause + resultCol + descOrder + ", ";                                          
	        }               
	        if (col.isSumAggr()) {
				allAggrs.append("sum(").append(resultCol).append("), ");
			}        
	        if (col.isCountAggr()) {
				allAggrs.append("count(").append(resultCol).append("), ");
			}
	        if (col.isAvgAggr()) {
				allAggrs.append("avg(").append(resultCol).append("), ");
			}
	        if (col.isMaxAggr()) {
				allAggrs.append("max(").append(resultCol).append("), ");
			}
	        if (col.isMinAggr()) {
				allAggrs.append("min(").append(resultCol).append("), ");
			}
    	}

	    // build the aggregate columns for this group 
	    if (allAggrs.length() > 2) {      
		allAggrs.deleteCharAt(allAggrs.length() - 2);
	    }    
	    else {   
		aggrCols = aggrCols.replace(',',' '); // no extra aggr columns so remove the comma 
	    }   

	    String select = new StringBuffer().append(aggrCols).append(allAggrs.toString()).toString();        
	    String groupBy = "";
	    order_clause = "";
	    if (column.length() > 0) {
		groupBy = new StringBuffer().append(" GROUP BY ").append(column.substring(0, column.length() - 2)).toString();
		// adjust the order by correctly for runtime column sort and finish off sort clause            
		order_clause = new StringBuffer().append(" ORDER BY ").append(sortClause.substring(0, sortClause.length() - 2)).toString();            
	    }
	
	    query = new StringBuffer().append("SELECT ").append(select).append(" FROM ").append(viewname)
	    .append(" WHERE ").append(instanceId).append(filterExpressions).append(this.mandatoryFilterExpressions)
	   .append(searchCond).append(groupBy).append(order_clause).toString();
	
	    // add to group by query list
	      reportGroupByQuery1.add(query);  
	}   

    }


    /**
     * Checks if the report object has been correctly initialized.
     * Throws a exception on error
     */
    public void isValidConfiguration() throws ReportsrunException {
		List reportCols = (ArrayList) report.getColumns();
	
		// default values for error checking
		int countGroupCols = 0;
		int maxGroupBy = 0;
	
		// count group by columns are initialized coreectly
		for ( Iterator it = reportCols.iterator(); it.hasNext(); ) {        
		    ReportColumn col = (ReportColumn) it.next();
		    // count group by columns
		    if ( col.getGroupType() == 3 )
			countGroupCols++;
		    // keep track of max group by level
		    maxGroupBy = (col.getGroupBy() > maxGroupBy) ? col.getGroupBy() : maxGroupBy;
		}
		
		// check if valid report group by levels
		if ( (maxGroupBy == 0) || (countGroupCols == reportCols.size() ) ) {
		    throw new ReportsrunException( ReportsrunException.GROUP_REPORT_ERROR );
		}
		
    }

    /**
     * Builds the report data: the detail rows, the totals line and the group by results.
     */
    public HashMap buildReportData(Connection con, HashMap inputMap,
				   NLSHolder nls, ScrollHelper scrollHelper)
	    throws ReportsrunException {
        
	exportTimestamp_1 = "";
	exportTimestamp_2 = "";

	inputMap.put("REPORT_NAME", "");
	inputMap.put("NUMROWS", null);
	ResultSet rs = null;

	inputMap.put("INCOMPLETE_FORM","false");

	    try {

	  /*
	    If there is an error from another method, then
	    just return the inputMap since it contains the error.
	  */
	  if (Reportsstart.isError(inputMap)) {           
	      inputMap.put("REPORT_BUILD_STATUS", new Integer(2));
	      return inputMap;
	  }

	  // get all the columns data, column formatting info, includes aggregate data
	  buildCommonData(con, inputMap);    
    
	  isValidConfiguration();

	int numRows = Integer.MAX_VALUE;
	if (inputMap.get ("MAX_ALLOW_ROWS") != null) {
	    {
		numRows = Integer.parseInt (inputMap.get("MAX_ALLOW_ROWS").toString());
	    }
	}

	// Get the maximum size of the Column to be chopped
	int maxClobSize = Reportsutils.getPropertyMaxClobSize(Controller.getProperties());

	filterExpressions = report.getFilterExpression();
	
		mandatoryFilterExpressions = report.getMandatoryFilterExpression(userProfiles, Long.parseLong ( user_id ));
	
	// get column info
	List colLabels = report.getColumnLabels();
	// get col widths
	List colSizeList = report.getColumnWidths();
    
	cellAlign = report.getColumnAlignments();
    
	colSeqNosInUserOrder = report.getColumnSeq();
	
	// get context sensitive info for later formatting of cell that has either context sensitive info
	// which may be visible or hidden
	isContextSensitiveCols = report.getContextSensCols();

	int rowCount = 0;
	String timestamp_1 = "";
		
		if ( !("MODE_COMPARE".equals(inputMap.get("REP_MODE")) ) ) {
	
		    // for the non-comparison report, data remains in sub-object 1
			getReportDetailsQuery(inputMap,false);
		    
		    aggrColTypes = getAggrColTypes( report.getColumns() );
		    aggrColFormats = getAggrColFormats( report.getColumns() );
			
				if ("M".equals(report.getReportInfolet().getArchiveMode()) ) {
				throw new ReportsrunException( ReportsrunException.NON_PERSISTENT_INFOLET_ERROR );
			}
		
				try {
					if (!isPlainCondition(con, metric_id, (String) inputMap.get("SEARCH_COND")))
						throw new SQLException("The search condition is not plain");
		        rs = DataLayer.executeQuery(con,reportDetailsQuery);
				} catch (SQLException sqlex) {
					if ((searchCond != null) && (searchCond.length() > 0)) {
						try {
							getReportDetailsQuery(inputMap, true);
							if (!isPlainCondition(con, metric_id,
									replaceLabelsWithResultColumns((String) inputMap.get("SEARCH_COND"), report.getColumns())))
								throw new SQLException("The search condition is not plain");
							rs = DataLayer.executeQuery(con,reportDetailsQuery);
						} catch (SQLException ignore) {
							// did not work, so try without the
							// the searchcondition
							String searchCondTemp = (String) inputMap.get("SEARCH_COND");
							inputMap.put("SEARCH_COND", null);
							
							getReportDetailsQuery(inputMap,false);
		        			rs = DataLayer.executeQuery(con,reportDetailsQuery);
		        			// build a error message
							String msg = Controller.getResourceText(this, "SEARCH_QUERY_ERROR", nls.getLocale() );
							inputMap.put(ERR_MSG, msg);
							// readd search condition
							inputMap.put("SEARCH_COND", searchCondTemp);      
						}
					} else {
						throw sqlex;
					}
				}
			    
		    List columns = report.getColumns();
			  
			   dataVec2d_1 = ReportsdetailsDB.lookupReportResultData(rs,scrollHelper,instanceRecNums_1,numRows,maxClobSize,columns,pageTotal,inputMap,nls);                             
			 
			   SQLHelper.closeAll(rs);
			 
		    //Additional query to get amounts         	                
			if (reportTotalQuery != null) {
			reportTotal = ReportsdetailsDB.lookupReportData(reportTotalQuery, aggrColTypes, numRows, maxClobSize,inputMap,con,nls);
			Logger.debug(CLASS_ID, "Report totals :" + reportTotal, null);
			}
			
			getGroupByQuery(inputMap);
			
			List groupAggrColTypes = new ArrayList(aggrColTypes);
			List groupAggrColFormats = new ArrayList(aggrColFormats);
			groupAggrColTypes.add(0,String.valueOf(3));  
			groupAggrColFormats.add(0, "0");
		    
			groupByVec2d_1 = ReportsdetailsDB.lookupGroupbyDetails(reportGroupByQuery1, groupAggrColTypes, groupAggrColFormats, report, inputMap, con, reportType,nls);
			
			Logger.debug(CLASS_ID, "group by results :" + groupByVec2d_1, null);
		    
		    //getting the timestamp information   
			timestamp_1 = ReportsdetailsDB.getTimestampFromDB(report.getReportInfolet().getTimeStampQuery(instance_id), con, nls);
			
			if((timestamp_1   == null)||(timestamp_1.length() == 0)){
			  timestamp_1 = "(date/time unavailable)";
			}
			   		   	       
		}    
		   
		applyFormatting( con, inputMap, nls );
	
		// put the data from Report_Build (data resultset etc)
		// in viewer data to exportData method
	   exportColWidths = colSizeList;

	   exportHdg = new ArrayList(1);
	   exportHdg.add(colLabels);
    	
		exportTimestamp_1 = timestamp_1;
		Logger.debug(CLASS_ID, "......NUMBER OF ROWS...numRows... "+rowCount, null);
		Logger.debug(CLASS_ID, "......timestamp_1... "+timestamp_1, null);
	    inputMap.put("NUMROWS", ""+rowCount);
	    inputMap.put("REPORT_BUILD_STATUS", new Integer(1));
        
    } catch (ReportsrunException rx) {
        throw rx;
    } catch (SQLException ex) {
        Logger.error(CLASS_ID, "Reportsdetails-producePageData- "+
		   "SQLException... ", ex );
        throw new ReportsrunException(ReportsrunException.GEN_ERROR);
    }
    catch (Exception ex) {
        Logger.error(CLASS_ID, "Reportsdetails-producePageData- "+
		   "Exception... " , ex);
        throw new ReportsrunException(ReportsrunException.GEN_ERROR);
    }
	finally {
		SQLHelper.closeAll(rs);
	}

    return inputMap;
    }
    
    

    //Fixes the format for various types od data. the data might be a string, a date, a 
    //number, depending on its type. It is formatted to suit the NLS setting
    private void applyFormatting(Connection con, HashMap inputMap, NLSHolder nls){    	 	
		List reportColumnTypes = report.getColumnResultTypes();
		List reportColumnFormats = report.getColumnFormats();
		List colUrlLabel = report.getUrlLabels();		
 		
		String userId = (String) inputMap.get("USER_ID");

    	Map canShowDocSet = null;
    	if ( isReportHasShowDoc(reportColumnFormats,reportColumnTypes) ) {
    		// there is at least one showdoc column
    		canShowDocSet = ReportsdetailsDB.getUserAccessRights(con, userId);	
		}

		// handling for details
		{	    
		    ArrayList fmtColumnTypes = new ArrayList(reportColumnTypes.size());	    		    	    
		    int[] fmtColumnTypeMap = new int[reportColumnTypes.size()];	    
		    
		    boolean formatterList[] = getFormatterList(reportColumnTypes, reportColumnFormats, 
				fmtColumnTypes, fmtColumnTypeMap, nls);
	
		    applyDataFormatting ( 
				dataVec2d_1, 
				fmtColumnTypes, 
				fmtColumnTypeMap,
				formatterList,			// handle HIDE_VALUE
				reportColumnFormats,	// to access URL_FORMAT style
				colUrlLabel,
				canShowDocSet,
				nls);		
		    
		    applyDataFormatting ( 
				dataVec2d_2, 
				fmtColumnTypes, 
				fmtColumnTypeMap,
				formatterList,			// handle HIDE_VALUE
				reportColumnFormats,	// to access URL_FORMAT style
				colUrlLabel,
				canShowDocSet,
				nls);		
		}			    	
    	
		// handling for the aggregation line
		if (reportTotal != null) {
		        
		    ArrayList fmtColumnTypes = new ArrayList(aggrColTypes.size());
		    int[] fmtColumnTypeMap = new int[aggrColTypes.size()];
		    boolean formatterList[] = getFormatterList(aggrColTypes, aggrColFormats, 
				fmtColumnTypes, fmtColumnTypeMap, 		
				nls);
		    
		    // the url handling after running the formatting
		    // create blank url labels
		    List blankUrlLabels = new ArrayList(aggrColTypes.size());
		    for (int q=0; q<aggrColTypes.size(); q++) {
		        blankUrlLabels.add("");
		    }
		    
		    applyDataFormatting ( 
				reportTotal, 
				fmtColumnTypes, fmtColumnTypeMap, formatterList, 
				aggrColFormats,	// to access URL_FORMAT style
				blankUrlLabels,
				null,				// the aggregation line always has showdoc disabled
				nls);
		
		}
    
    }
    
   
    //Applying Color, Highlighting the data through comparing values	
    
    public void applyColorConditions(Connection con, HashMap inputMap, NLSHolder nls)
    {    	
	Integer builtStatus = (Integer) inputMap.get( "REPORT_BUILD_STATUS" );

	if ( builtStatus != null && builtStatus.intValue() == 1 ) {
	    // then continue
	} else return; // don't do anything

	// applying metadata-based highlighting conditions
	Report rep = (Report) inputMap.get( "REPORT" );
	    
	ArrayList colorConditions = ReportsdetailsDB.getColColorConditionsFromDB(con, report_id);

	int numRows = getExportData2d_1().size();	

	int numCols = rep.getColumns().size();	

	try {
		reportColorArray = Reportscolorcondutils.getColColorArray(con, colorConditions, rep, mandatoryFilterExpressions, filterExpressions,
					""+metric_id, null, instance_id, null, numRows, numCols, instanceRecNums_1);
	} catch (ReportsrunException rex) {
	    String msg = null;
	    if (rex.getErrorCode() == ReportsrunException.COLOR_COND_QUERY_ERR ) {            	
			msg = Controller.getResourceText(this, "COLOR_QUERY_ERROR", nls.getLocale() ) +
			   rex.getMessage();
			inputMap.put(ERR_MSG,msg);
	    } else {
			msg = Controller.getResourceText(this, "COLOR_RENDER_ERROR", nls.getLocale() );
			msg = rex.getMessage();
			inputMap.put(ERR_MSG,msg);
	    }
	}


    }
    
    void manageErrorMsg(HashMap in,String key,String pageTitle) {
	String msg = "An error occurred While requesting data for report. " +
		 "Error is ";
	try {
	    msg = Controller.getResourceText (this, key, null);
	} catch (Exception ex) {
	    Logger.error(CLASS_ID,"caught error in Reportsdetails.manageErrorMessage...", null);
	    Logger.error(CLASS_ID, "Use generic message since resource was not available..."+msg, null);
	    Logger.error(CLASS_ID, "Possibly the resource text file was not found...", null);
	    return;
	} finally {
	    Logger.debug(CLASS_ID, "Message from Reportsdetails.manageErrorMessage..."+
		   "msg..." + msg, null);
	    in.put(ERR_MSG, msg);            
	}
    }

}
