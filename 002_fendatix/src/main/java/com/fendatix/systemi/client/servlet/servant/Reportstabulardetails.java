/*
 * Builds the row data, totals and export fields of a tabular report into the request map, and
 * later the colour arrays for the same report. In normal mode it assembles one SQL query over the
 * metric view "si_<metric_id>_v", or runs the infolet directly when its archive mode is "M", then
 * loads rows, masks values and fetches totals. In compare mode it runs two MINUS queries between
 * two instances and trims both result lists through one ScrollHelper. The query builders read
 * filterExpressions, mandatoryFilterExpressions and maskFilters, so buildReportData sets those
 * first. It finishes with REPORT_BUILD_STATUS set to 1, which applyColorConditions requires before
 * it does any work.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.reports.Report;
import com.fendatix.systemi.client.reports.ReportColumn;
import com.fendatix.systemi.client.reports.ReportFilter;
import com.fendatix.systemi.client.servlet.fastform.DataLayer;
import com.fendatix.systemi.interfaces.NLSHolder;
import com.fendatix.systemi.server.access.InfoletRunner;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundNumber;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Reportstabulardetails extends Reportsdetails {

	/**
	 * Tag passed to every Logger call in this class.
	 */
	private static final String CLASS_ID = "Reportstabulardetails";
	/**
	 * Loaded from the report in buildReportData before the details query is built;
	 * getReportDetailsQuery turns each entry into a mask query.
	 */
	private List maskFilters = null;

	// variables used by all threads
	protected String reportDetailsQuery = null;
	/**
	 * Set only when the report has an aggregate select clause; buildReportData fetches totals only
	 * while this is non-null.
	 */
	protected String reportTotalQuery = null;
	protected String reportCompareQuery1 = null;
	protected String reportCompareQuery2 = null;
	/**
	 * The four mask lists are parallel, so position i in each belongs to the same mask filter. A
	 * filter whose column cannot be found adds to none of them, so they can be shorter than
	 * maskFilters.
	 */
	protected List maskFiltersQueryList = null;
	protected List maskFilterColTypes = null;
	protected List maskFilterColIndexes = null;
	private List maskFilterValues = null;
	/**
	 * Filled from the result columns just before the totals query runs; applyFormatting reads both
	 * lists when it formats reportTotal.
	 */
	private List aggrColTypes = null;
	private List aggrColFormats = null;
	/**
	 * Set to true by the compare branch; applyColorConditions uses it to choose between one and
	 * two colour arrays.
	 */
	private boolean compareReport = false;
	/**
	 * Holds either "" or the user condition wrapped as " AND (...)", ready to append after the
	 * instance clause.
	 */
	private String searchCond = null;

	public Reportstabulardetails() {
		super(1);
	}
	/**
	 * Returns a user-chosen sort when RUNTIME_SORT_COL_SEQ is present, otherwise the report's own
	 * ORDER BY. For example, RUNTIME_SORT_COL_SEQ "3" with RUNTIME_SORT_DIR "desc" gives " ORDER
	 * BY " plus the result column of column seq 3, plus " DESC". Any other direction, including
	 * null, leaves the default ascending order. A non-numeric sequence throws
	 * NumberFormatException.
	 */
	private String orderRows(HashMap<String, Object> myHashMap)
	{
		String orderClause = null;
		// orderClause is of the form - " ORDER BY SKU_ID DESC"
        // check if the query has been modified for the sort
        String runtimeSortColSeq = (String)myHashMap.get("RUNTIME_SORT_COL_SEQ");
        if(runtimeSortColSeq != null && runtimeSortColSeq.length()>0) 
        {
            int colSeqNo = Integer.parseInt(runtimeSortColSeq);
            // try overriding the sort
            String sortDir = (String)myHashMap.get("RUNTIME_SORT_DIR");
            
            ReportColumn reportCol = report.getColumnBySeq(colSeqNo);
            // construct the new order by query
            orderClause = " ORDER BY " + reportCol.getResultColumn();
            if("DESC".equalsIgnoreCase(sortDir)) 
            {
                orderClause=orderClause + " DESC" ;
            }//if order by desc
        }//if order by param found
        else
        {
        	orderClause = report.getOrderByClause();
        }
        return orderClause;
	}
	/**
	 * Fills reportCompareQuery1 and reportCompareQuery2 for two instances of the same view, with
	 * the same filters on both sides. The constant -1 INSTANCE_REC_NUM column is identical on both
	 * sides of MINUS, so rows are compared on the selected columns alone. For example, with
	 * INSTANCE_ID 10 and INSTANCE_ID_2 12, query 1 returns rows of 10 absent from 12. A missing
	 * INSTANCE_ID or INSTANCE_ID_2 throws on toString.
	 */
	private void getReportCompareQuery(HashMap<String, Object>myHashMap)
	{
		String selectClause = report.getSelectClause();
		String metricView = new StringBuffer("si_").append(metric_id).append("_v").toString();
       /*
		* The two queries below compare instanceId2 to instanceId1.
		* The first query finds the records that are in instanceId1 but not is instanceId2.
		* The second query finds the records that are in instanceId2 but not is instanceId1.
		*/
		String instanceId1 = myHashMap.get("INSTANCE_ID").toString();
		String instanceId2 = myHashMap.get("INSTANCE_ID_2").toString();
		// instance_id2 is read again by applyColorConditions when it colours the second instance.
		instance_id2 = Integer.parseInt(instanceId2);

		reportCompareQuery1 = new StringBuffer().append("SELECT ").append(selectClause)
			.append(", -1 INSTANCE_REC_NUM FROM ").append(metricView)
			.append(" WHERE INSTANCE_ID=").append(instanceId1)
			.append(filterExpressions)
			.append(mandatoryFilterExpressions)
			.append(" MINUS")
			.append(" SELECT ").append(selectClause)
			.append(", -1 INSTANCE_REC_NUM FROM ").append(metricView)
			.append(" WHERE INSTANCE_ID=").append(instanceId2)
			.append(filterExpressions)
			.append(mandatoryFilterExpressions)
			.toString();

		reportCompareQuery2 = new StringBuffer().append("SELECT ").append(selectClause)
			.append(", -1 INSTANCE_REC_NUM FROM ").append(metricView)
			.append(" WHERE INSTANCE_ID=").append(instanceId2)
			.append(filterExpressions)
			.append(mandatoryFilterExpressions)
			.append(" MINUS")
			.append(" SELECT ").append(selectClause)
			.append(", -1 INSTANCE_REC_NUM FROM ").append(metricView)
			.append(" WHERE INSTANCE_ID=").append(instanceId1)
			.append(filterExpressions)
			.append(mandatoryFilterExpressions)
			.toString();
		//saving the metricView for future use.
		myHashMap.put("METRIC_VIEW",metricView);
		
	}
	/**
	 * Builds the details query, the optional totals query and one query per mask filter. All of
	 * them share the instance clause, the filters and the search condition, so they cover the same
	 * rows. The usingSearchCond flag is true only on the retry in buildReportData, after a query
	 * with a non-empty condition has failed.
	 */
	private void getReportDetailsQuery(HashMap<String, Object>myHashMap,boolean usingSearchCond)
	{
		
		String selectClause = report.getSelectClause();
		String aggrSelectClause = report.getAggrSelectClause();
		
		String orderByClause  = orderRows(myHashMap);
		// Only the details query carries INSTANCE_REC_NUM; the totals and mask queries use the
		// plain clauses.
		String selectClauseWithRecNum = new StringBuffer().append( selectClause ).append(", INSTANCE_REC_NUM ").toString( );
		searchCond =  (String) myHashMap.get( "SEARCH_COND" );
		if (searchCond == null){
			searchCond = "";
		}
		// On a retry, the condition is rewritten from column labels to result column names and
		// wrapped. Otherwise a blank condition adds nothing to the query.
		if(usingSearchCond) {
			// since we are attempting execution of the query again, change the columns 
			// in search condition to result columns (e.g. OUTR."SKU_ID" becomes OUTR."C3")
			searchCond = replaceLabelsWithResultColumns(searchCond, report.getColumns());
			 searchCond = new StringBuffer (" AND ( ").append(searchCond).append(")").toString();
		}else if((null != searchCond) && (searchCond.trim().length() > 0)) {
			searchCond = new StringBuffer().append(" AND (").append(searchCond).append(")").toString();
		}

		String metricView = new StringBuffer().append( "si_").append(metric_id).append( "_v").toString();
 		
		// The infolet supplies the WHERE condition that picks rows of instance_id.
		String instanceClause =  report.getReportInfolet().getInstanceIdClause(instance_id);

		reportDetailsQuery = 
			new StringBuffer().append( "SELECT ").append( selectClauseWithRecNum ).append( " FROM ").append(metricView)
		.append(" WHERE ").append(instanceClause)
		.append(filterExpressions)
		.append(mandatoryFilterExpressions)
		.append(searchCond)
		.append(orderByClause)
		.toString();
		Logger.debug(CLASS_ID, 
					 new StringBuffer().append("reportDetailsQuery is ").append( reportDetailsQuery ).toString(), null);

		// The totals query has no ORDER BY because it returns aggregates only.
		String totalsClause = aggrSelectClause;
		// if no aggregation settings exists at all for report, send null so DB call not made (totals not shown)
		if (totalsClause!=null && totalsClause.length()>0) {
			reportTotalQuery = 
				new StringBuffer().append( "SELECT  ").append( totalsClause ).append( " FROM ").append(metricView)
			.append(" WHERE ").append(instanceClause)
			.append(filterExpressions)
			.append(mandatoryFilterExpressions)
			.append(searchCond)
			.toString();
			Logger.debug(CLASS_ID, 
					 new StringBuffer().append( "reportTotalsQuery is ").append( reportTotalQuery ).toString(), null);
		}
		//saving the metricView for future use.
		myHashMap.put("METRIC_VIEW",metricView);
		
		// For each mask filter, the mask expression is built from the user profiles and matched to
		// a report column. The resulting query lists the values of that column on rows that
		// satisfy the expression under the same filters. applyMaskingFilters later masks rows
		// whose value is not in that list.
		if (maskFilters!=null && maskFilters.size()>0) {
			Logger.debug(CLASS_ID, new StringBuffer().append( "Mask filters ").append(maskFilters).toString(), null);
			maskFiltersQueryList = new ArrayList();
			maskFilterColTypes = new ArrayList();
			maskFilterColIndexes = new ArrayList();
			maskFilterValues = new ArrayList();

			for (int i=0;i<maskFilters.size();i++){
				ReportFilter maskFilter = (ReportFilter)maskFilters.get(i);

				String maskExpression = maskFilter.getMaskExpression(userProfiles);
				ReportColumn maskExprColumn = getColumnNameIndex(maskExpression, report.getColumns());
				if (maskExprColumn == null){
					Logger.error(CLASS_ID, "Cannot find column name in expression "+maskExpression, null);
				}
				else {
					// getOrder is one-based and row cells are zero-based, so a column with order 4
					// is read at index 3.
					maskFilterColIndexes.add(new Integer(maskExprColumn.getOrder()-1));
					maskFilterValues.add(maskFilter.getMaskValue());
					// get maskingProfileColumn xref to REPORTS report list
					String maskingProfileColumn = maskExprColumn.getResultColumn();
					String maskingProfileColumnType = String.valueOf(maskExprColumn.getType());
					maskFilterColTypes.add(maskingProfileColumnType);
					String maskQuery = new StringBuffer().append("SELECT ").append(maskingProfileColumn).append(" FROM ").append(metricView)
					.append(" WHERE ").append(instanceClause)
					.append(filterExpressions)
					.append(mandatoryFilterExpressions)
					.append(searchCond)
					.append(" AND ").append(maskExpression)
					.toString();

					maskFiltersQueryList.add(maskQuery);
				}
			}
		}
	}
	
	/**
	 * Returns the first report column, in list order, whose result column name occurs anywhere in
	 * the upper-cased expression, or null if none does. The match is by substring, not by whole
	 * token.
	 */
	private ReportColumn getColumnNameIndex(String maskExpression, List reportColumns)
	{
		for (int i=0; i<reportColumns.size(); i++){
			ReportColumn reportColumn = (ReportColumn) reportColumns.get(i);
			// get maskingProfileColumn xref to REPORTS report list
			String maskingProfileColumn = reportColumn.getResultColumn();
			
			maskExpression = maskExpression.toUpperCase();
			if (maskExpression.indexOf(maskingProfileColumn) != -1) return reportColumn;
		}
		return null;
	} 

	/**
	 * Builds the tabular report data into the given map.
	 * @param myConnection java.sql.Connection
	 * @param myHashMap java.util.HashMap
	 * @param nlsHolder com.fendatix.systemi.interfaces.NLSHolder
	 * @param scrollHelper selects the rows kept for compare reports
	 */
	public HashMap buildReportData(
			Connection myConnection,
			HashMap myHashMap,
			NLSHolder nlsHolder,
			ScrollHelper scrollHelper)
	throws ReportsrunException
	{

		// Export timestamps and the map keys are reset first, so a failed build leaves no values
		// from an earlier run.
		String tmstmp_1 = "";
		String tmstmp_2 = "";
		exportTimestamp_1 ="";
		exportTimestamp_2 ="";

		myHashMap.put( "REPORT_NAME", "" );
		myHashMap.put("NUMROWS",null);


		ResultSet rset = null;

		try{
			buildCommonData(myConnection, myHashMap);

			// Without MAX_ALLOW_ROWS the row cap is Integer.MAX_VALUE. The value goes through
			// toString, so a String or a number both parse.
			int maxNumRows = Integer.MAX_VALUE;
			if (myHashMap.get("MAX_ALLOW_ROWS") != null){
				maxNumRows = Integer.parseInt(myHashMap.get("MAX_ALLOW_ROWS").toString());
			}

			//the configurable max size limit for CLOB values
			int maxClobSize = Reportsutils.getPropertyMaxClobSize(Controller.getProperties());

			// These fields must be set before getReportDetailsQuery or getReportCompareQuery runs,
			// because both append them to every query.
			filterExpressions = report.getFilterExpression();
	        mandatoryFilterExpressions = report.getMandatoryFilterExpression(userProfiles,Long.parseLong(user_id));   
			maskFilters = report.getMaskingFilters();
			// all column labels to be rendered - NOTE: not all DB columns are rendered
			List columnLabels = report.getColumnLabels();
			List columnWidth = report.getColumnWidths();
			cellAlign = report.getColumnAlignments();
			// get the order of columns (in which they have to be rendered if reordered by user)
			colSeqNosInUserOrder = report.getColumnSeq();
			// get the context sensitive columns
			isContextSensitiveCols = report.getContextSensCols();            

			int numRows=0;
			String reportTimestamp_1 = "";
			String reportTimestamp_2 = "";
			// Any REP_MODE other than "MODE_COMPARE", including null, takes the single-instance
			// path.
			if (!"MODE_COMPARE".equals(myHashMap.get("REP_MODE"))){
		         // Construct data query - for versioned infolets, select grid by InstanceId; else get latest result
				getReportDetailsQuery(myHashMap, false);               
				// In archive mode "M", rows come from running the infolet itself, and the details
				// query built above is not executed. The totals and mask queries still run against
				// the view.
				if( "M".equals( report.getReportInfolet().getArchiveMode() ) ) {
					//non persistent infolet. Run it and build report.
					try {
						Object myParamSubstArr[] = report.getParams().getValuesSubstitutionArr();
						rset = InfoletRunner.run( myConnection, report.getMetricId(), instance_id, -1L, 
																		Integer.parseInt(user_id), myParamSubstArr, null, false, Controller.getThis(), null, false, null, true, true );
						// Reading the timestamp moves the cursor, so beforeFirst rewinds it and
						// the row lookup starts from the first row. Any failure here becomes
						// RUNONDEMAND_ERROR.
						tmstmp_1 = ReportsdetailsDB.getTimeStampFromResultSet(rset, nlsHolder);
						rset.beforeFirst();
					}
					catch (Exception e) {
						Logger.error( CLASS_ID, "Obtaining data for non persistent infolet failed.", e );
						throw new ReportsrunException(ReportsrunException.RUNONDEMAND_ERROR);
					}

				} else {
					// Execution falls back in three steps. First the query runs with the condition
					// as typed. Then it runs with the labels rewritten to result columns. Last it
					// runs with no condition at all, and ERR_MSG is set. A search condition that
					// is not plain raises SQLException, so it takes the same fallback path.
					try {
						// timestamp of the report instance
						String s_tsQuery = report.getReportInfolet().getTimeStampQuery(instance_id);
						tmstmp_1 = ReportsdetailsDB.getTimestampFromDB( s_tsQuery, myConnection, nlsHolder);
						if (!isPlainCondition(myConnection, report.getMetricId(), (String) myHashMap.get("SEARCH_COND")))
							throw new SQLException("The search condition is not plain");
						rset = DataLayer.executeQuery(myConnection, reportDetailsQuery);
					} catch(SQLException e) {
						// With no search condition there is nothing to retry, so the SQLException
						// goes to the outer catch and becomes GEN_ERROR.
						if((null != searchCond) && (searchCond.length() > 0)) {
							try {
								// try to execute the query with search conditions applied - but force regeneration of query with new column names
								getReportDetailsQuery(myHashMap, true);
								if (!isPlainCondition(myConnection, report.getMetricId(),
										replaceLabelsWithResultColumns((String) myHashMap.get("SEARCH_COND"), report.getColumns())))
									throw new SQLException("The search condition is not plain");
								rset = DataLayer.executeQuery(myConnection, reportDetailsQuery);
							} catch(SQLException e1) {
								// execution failed again - return a set of records without search condition and post error message- to the JSP
								String origSearchCond =  (String) myHashMap.get( "SEARCH_COND" );
								// SEARCH_COND is cleared only long enough to rebuild the query
								// without it, then restored so the page still shows what the user
								// typed. If this third execution also fails, the SQLException
								// reaches the outer catch.
								myHashMap.put("SEARCH_COND", null);
								getReportDetailsQuery(myHashMap, false);
								rset = DataLayer.executeQuery(myConnection, reportDetailsQuery);
								myHashMap.put("ERR_MSG",Controller.getResourceText(this, "SEARCH_QUERY_ERROR", nlsHolder.getLocale()));
								// restore original search condition
								myHashMap.put("SEARCH_COND", origSearchCond);
								
							}
						} else {
							throw e;
						}
					}
				}
				List resultDataColumns = report.getColumns();
				// Rows are read through the scroll helper and capped by maxNumRows and
				// maxClobSize. instanceRecNums_1 is passed in next to the rows, and
				// applyColorConditions later passes it on with them.
				dataVec2d_1 = ReportsdetailsDB.lookupReportResultData(rset, scrollHelper, instanceRecNums_1,maxNumRows, maxClobSize,resultDataColumns,  pageTotal,
						myHashMap, nlsHolder);
				SQLHelper.closeAll(rset);
				numRows = (dataVec2d_1 != null) ? dataVec2d_1.size() : 0;

				if ( (tmstmp_1 == null )|| tmstmp_1.length() ==0){
					tmstmp_1 = "(date/time unavailable)";
				}                

				// Masking changes cells of dataVec2d_1 in place. It runs before applyFormatting,
				// so the compared values are the unformatted lookup values.
				if (maskFilters!=null && maskFilters.size()>0){
					applyMaskingFilters(dataVec2d_1, maskFilters, resultDataColumns, maxNumRows, maxClobSize, myHashMap, myConnection, nlsHolder);
				}

				if (reportTotalQuery!=null){      // execute if aggregate settings exist
					aggrColTypes = Reportsdetails.getAggrColTypes(resultDataColumns);
					aggrColFormats = Reportsdetails.getAggrColFormats(resultDataColumns);

					reportTotal = ReportsdetailsDB.lookupReportData(reportTotalQuery,aggrColTypes,
							maxNumRows, maxClobSize, myHashMap, myConnection, nlsHolder);
					
					Logger.debug(CLASS_ID,new StringBuffer().append("Report totals :").append(reportTotal)
								.toString(),null);
				}
				
			} else {
				// The compare path runs neither masking nor totals. It keeps each instance's
				// exclusive rows in its own list with its own timestamp.
				compareReport=true;
				List columnTypes = report.getColumnResultTypes();
				getReportCompareQuery(myHashMap);
				dataVec2d_1 = ReportsdetailsDB.lookupReportData(reportCompareQuery1, columnTypes,
						maxNumRows, maxClobSize, myHashMap, myConnection, nlsHolder);
				Logger.debug( CLASS_ID, "Retrieved dataVec2d_1", null );
                            String s_tsQuery;
    			// timestamp of the first instance
                    s_tsQuery = report.getReportInfolet().getTimeStampQuery(instance_id);
                    reportTimestamp_1 = ReportsdetailsDB.getTimestampFromDB(s_tsQuery, myConnection, nlsHolder);
                            if ( (reportTimestamp_1 == null )|| reportTimestamp_1.length() ==0){
                                reportTimestamp_1 = "(date/time unavailable)";
                            }                


				dataVec2d_2 = ReportsdetailsDB.lookupReportData(reportCompareQuery2, columnTypes,
						maxNumRows, maxClobSize, myHashMap, myConnection, nlsHolder);
                s_tsQuery = report.getReportInfolet().getTimeStampQuery(AroundNumber.parseLong((String)myHashMap.get("INSTANCE_ID_2")));
                reportTimestamp_2 = ReportsdetailsDB.getTimestampFromDB(s_tsQuery, myConnection, nlsHolder);
                            if ( (reportTimestamp_2 == null )|| reportTimestamp_2.length() ==0){
                                    reportTimestamp_2 = "(date/time unavailable)";
                            }                

				tmstmp_1 = reportTimestamp_1;
				tmstmp_2 = reportTimestamp_2;

				// keep only the rows accepted by the scroll helper
				if (dataVec2d_1!=null){
					Iterator itrDataVec2d_1 = dataVec2d_1.iterator();
					while(itrDataVec2d_1.hasNext()){
						itrDataVec2d_1.next();
						if (!scrollHelper.next()){
							itrDataVec2d_1.remove();
						}
					}
				}
				if (dataVec2d_2!=null){
					Iterator itrDataVec2d_2 = dataVec2d_2.iterator();
					while(itrDataVec2d_2.hasNext()){
						itrDataVec2d_2.next();
						if (!scrollHelper.next()){
							itrDataVec2d_2.remove();
						}
					}
				}
				// The row count is taken after trimming and sums both lists.
				numRows = ((dataVec2d_1 != null) ? dataVec2d_1.size() : 0) + ((dataVec2d_2 != null) ? dataVec2d_2.size() : 0);


			}


			//processing data to apply formatting with the report NLS 
			applyFormatting(myConnection, myHashMap, nlsHolder);

			// Export related fields
			exportColWidths = columnWidth; //NOTE the column widths are xref'd to DB result col not rendered col, may be wrong
			exportHdg = new ArrayList(1);
			exportHdg.add(columnLabels);
			exportTimestamp_1 =tmstmp_1;
			exportTimestamp_2 =tmstmp_2;

			Logger.debug(CLASS_ID, "......NUMBER OF ROWS...numRows... " + numRows, null);
			// NUMROWS is stored as a string. REPORT_BUILD_STATUS 1 marks a finished build for
			// applyColorConditions.
			myHashMap.put("NUMROWS",(new StringBuffer()).append("").append(numRows).toString());
			myHashMap.put( "REPORT_BUILD_STATUS", new Integer( 1 ));

		}catch(ReportsrunException ex){
			// ReportsrunException passes through unchanged. Any other exception is logged and
			// reported as GEN_ERROR.
			throw ex;
    	}catch(SQLException ex){
			Logger.error( CLASS_ID, "Reportsdetails-producePageData- SQLException... ", ex );
			throw new ReportsrunException(ReportsrunException.GEN_ERROR);
		} catch (Exception ex) {
			Logger.error( CLASS_ID, "Reportsdetails-producePageData- Exception... ", ex );
			throw new ReportsrunException(ReportsrunException.GEN_ERROR);
		} finally{
			// rset may still be open if an exception came before the close after the row lookup.
			SQLHelper.closeAll(rset);
		}

		return myHashMap;
	}
	

	/**
	 * Runs each mask query to get the allowed values for its filter. Then, for each row and each
	 * filter, a row value outside that filter's list sets every mask column of the row to that
	 * filter's mask value. For example, if filter 0 reads index 2, its query returns ["A","B"] and
	 * the row holds "C", then every mask column becomes the mask value. Later filters overwrite
	 * earlier ones, and null rows are skipped.
	 */
	private void applyMaskingFilters(List dataVec2d, List maskFilters, List columns, int maxRows, int maxClobSize, HashMap<String, Object> myHashMap, Connection conn, NLSHolder nlsHolder)
	{
		ArrayList maskFilterData[] = new ArrayList[maskFiltersQueryList.size()];
		Logger.debug(CLASS_ID, new StringBuffer().append( "Masking query list ").append(maskFiltersQueryList).toString(), null);
		for (int i=0;i<maskFiltersQueryList.size();i++){
			String query = (String) maskFiltersQueryList.get(i);
			ArrayList dataTypes = new ArrayList();
			dataTypes.add(maskFilterColTypes.get(i));
			ArrayList queryDataVec1d = ReportsdetailsDB.lookupReportColumnData(query, dataTypes, maxRows, maxClobSize, myHashMap, conn, nlsHolder);
			Logger.debug(CLASS_ID, new StringBuffer().append( "mask results ").append(queryDataVec1d).toString(), null);
			maskFilterData[i]=queryDataVec1d;
		}

		// The Integer column indexes are unboxed once, so the row loop does not repeat the cast.
		int maskFilterColIndexesArr[]=new int[maskFilterData.length];
		for (int i=0;i<maskFilterData.length;i++){
			maskFilterColIndexesArr[i] = ((Integer)maskFilterColIndexes.get(i)).intValue();
		}

		int maskingFiltDestRlColindx[]=getMaskValueIndexes(columns);

		for (int i=0;i<dataVec2d.size();i++) {
			ArrayList dataRow = (ArrayList)dataVec2d.get(i);
			for (int j=0;j<maskFilterData.length;j++){
				String maskValue =  (String) maskFilterValues.get(j);
				if (dataRow != null)
				{
					// Each filter cell is cast to String, and the allowed-values check compares it
					// with equals.
					String maskFiltValue = (String)dataRow.get(maskFilterColIndexesArr[j]);
					if (!maskFilterData[j].contains(maskFiltValue))
					{
						for(int x=0;x<maskingFiltDestRlColindx.length;x++)
							dataRow.set(maskingFiltDestRlColindx[x], maskValue);
					}
				}
			}
		}
	}

	/**
	 * Returns the positions of the mask columns in ascending order, such as [1, 4] when only
	 * columns 1 and 4 are masked. The first pass counts them to size the array, and the second
	 * fills it. A null list gives an empty array.
	 */
	private static int[] getMaskValueIndexes(List columns)
	{
		int maskingFilterCount = 0;

		// check the size of result maskFilter indexes
		if(null != columns)
		{
			for (int index=columns.size()-1;index>=0;index--)
			{
				if (((ReportColumn)columns.get(index)).isMaskColumn())
					maskingFilterCount++;
			}
		}

		// create the result
		int counter = 0;
		int[] maskingFilterIndexes = new int[maskingFilterCount];
		if(null!= columns)
		{
			for (int index=0;index<columns.size();index++)
			{
				if (((ReportColumn)columns.get(index)).isMaskColumn())
					maskingFilterIndexes[counter++] = index; 
			}
		}

		return maskingFilterIndexes;
	}
	/**
	 * Formats both data lists with one set of formatters built from the column result types.
	 * Totals get formatters built from their own aggregate types and formats.
	 */
	private void applyFormatting(Connection myConnection, HashMap<String, Object> myHashMap, NLSHolder nlsHolder)
	{
		List dataTypes = report.getColumnResultTypes();
		List colFormats = report.getColumnFormats();
		List urlLabels = report.getUrlLabels();
		String userId = (String) myHashMap.get("USER_ID");
		Map userAccRightsMap = null;
		
		// get the user access rights only if report has showdoc type columns
		if (isReportHasShowDoc(colFormats, dataTypes))
			userAccRightsMap = ReportsdetailsDB.getUserAccessRights(myConnection, userId);
		
		ArrayList formatterList = new ArrayList(dataTypes.size());
		int[] fmtIndexes = new int[dataTypes.size()];
		boolean[] needToFormatColumn = getFormatterList(dataTypes, colFormats, formatterList, fmtIndexes, nlsHolder);

		applyDataFormatting(dataVec2d_1, formatterList, fmtIndexes, needToFormatColumn, colFormats, urlLabels,
		    		userAccRightsMap, nlsHolder);
		
		applyDataFormatting(dataVec2d_2, formatterList, fmtIndexes, needToFormatColumn, colFormats, urlLabels,
	    		userAccRightsMap, nlsHolder);
		
		// apply formatting on the totals data
		if (reportTotal != null) {
			ArrayList totalsFormatterList = new ArrayList(aggrColTypes.size());
			int[] totalsFmtIndexes = new int[aggrColTypes.size()];
			boolean[] needToFormatTotalsColumn = getFormatterList(aggrColTypes, aggrColFormats, totalsFormatterList, totalsFmtIndexes, nlsHolder);

			// for totals grid, set the urlLabels array list to empty strings
			List urlLabelsForTotal = new ArrayList(aggrColTypes.size());
			for (int x = 0; x < aggrColTypes.size(); x++)
				urlLabelsForTotal.add("");	
		
			applyDataFormatting(reportTotal, totalsFormatterList, totalsFmtIndexes, needToFormatTotalsColumn, aggrColFormats, urlLabelsForTotal, null, // no userAccRightsMap for formatting totals
			    		nlsHolder);
		}
	}
	
	/**
	 * Does nothing unless buildReportData completed and set REPORT_BUILD_STATUS to 1. The report
	 * comes from the map key "REPORT", and the row limit comes from the export data size.
	 */
	public void applyColorConditions(Connection conn, HashMap myHashMap, NLSHolder nlsHolder)
	{
		Integer reportBuildStatus = (Integer) myHashMap.get("REPORT_BUILD_STATUS");
		if(null != reportBuildStatus && reportBuildStatus.intValue() == 1)
		{
			Report report = (Report) myHashMap.get("REPORT");
			ArrayList colColorConds  = ReportsdetailsDB.getColColorConditionsFromDB(conn, report_id);
			
			int maxRows = getExportData2d_1().size();
			int maxCols = report.getColumns().size();
				
			try
			{
				// In compare mode each instance is coloured against the other, and each uses its
				// own record numbers and row count.
				if(!compareReport)
					reportColorArray = 
						Reportscolorcondutils.getColColorArray(conn, colColorConds, report, mandatoryFilterExpressions, filterExpressions, String.valueOf(metric_id), null,
								instance_id, null, maxRows, maxCols, instanceRecNums_1);
				else
				{
					String selectClause = report.getSelectClause();
					reportColorArray = 
						Reportscolorcondutils.getColColorArray(conn, colColorConds, report, mandatoryFilterExpressions, filterExpressions, String.valueOf(metric_id), selectClause,
								instance_id, String.valueOf(instance_id2), maxRows, maxCols, instanceRecNums_1);
					maxRows = getExportData2d_2().size();
					reportColorArray_2 = 
						Reportscolorcondutils.getColColorArray(conn, colColorConds, report, mandatoryFilterExpressions, filterExpressions, String.valueOf(metric_id), selectClause,
								instance_id2, String.valueOf(instance_id), maxRows, maxCols, instanceRecNums_2);
				}
			}
			catch(ReportsrunException ex)
			{
				String errString = null;
				// With COLOR_COND_QUERY_ERR, ERR_MSG is set to localized text followed by the
				// exception message. The exception is never rethrown here, so the colour arrays
				// keep their earlier values.
				if(ex.getErrorCode() == ReportsrunException.COLOR_COND_QUERY_ERR)
				{
					errString = 
						Controller.getResourceText(this, "COLOR_QUERY_ERROR", nlsHolder.getLocale());
					myHashMap.put( "ERR_MSG", new StringBuffer().append(errString).append(ex.getMessage()).toString());
				}
				else if(ex.getErrorCode() == ReportsrunException.COLOR_COND_QUERY_ERR)
				{
					errString = 
						Controller.getResourceText(this, "COLOR_RENDER_ERROR", nlsHolder.getLocale());
					myHashMap.put( "ERR_MSG", ex.getMessage());
				}
				
			}
		}
	}
}
