package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
****************************************************************************************************
 * <p> Description: Converts the in-memory XML structure to FendaTix
 *  database structure for all Report related objects including Report, Report
 *  column arrangement, Report unit Filters, Report level filters.</p>
*******************************************************************************************************/
public final class IupXMLReport extends IupXMLlayer  implements ObjectImportIf
{
	/**
	* Name of the stored procedure.
	*/	
	private static String STORED_PROC_NAME_REPORT_COLUMNS = "call si_report_sv.process_report_columns_import(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * The twelve placeholders are bound in the order of filter_infolet.
	 */
	private static String STORED_PROC_NAME_FILTERS = "call si_report_sv.process_report_filter(?,?,?,?,?,?,?,?,?,?,?,?)";
	
	/**
	* Parameters passed to stored procedure for call
	*/	
	static String[] filter_infolet = { "x_mode", "x_report_id", "x_metric_id", "x_filter_id",
		"x_filter_name", "x_expression", "x_created_by", "x_last_updated_by", "x_xml", "x_comments","x_error_code", "x_error_message"  };
	/**
	 * Each row pairs with the name at the same index in filter_infolet; the first value is the
	 * java.sql.Types code, where 12 is VARCHAR and 4 is INTEGER.
	 */
	public static int[][] filterTypes_infolet = { { 12, 0 }, { 4, 0 },{ 4, 2 }, { 4, 2 }, { 12, 0 }, { 12, 2 }, 
		{ 4, 2 }, { 4, 2}, { 12, 0 }, { 12, 0 },{4,2},{12,2} };
	
	ConvertData convert = new ConvertData();
	public static int createdby = 1;
	public static int lastupdatedby = 1;
	

	/**
	 * Applies one report-level filter change from the import map. Returns 0 when the operation is
	 * "No Change", otherwise the filter id from the procedure.
	 */
	public int processReportLevelFilterDBChange(Connection dbConn,HashMap reportLevelHashMap,int report_id,int user_id,int created_by,int source_id)
	{
		CallableStatement stmt2 = null;
		int filter_id=0;
		String filterReportIentifier="IUP-REPORT-FILTERS";
		this.debuglog(IupXMLReport.class.getSimpleName(), ""+reportLevelHashMap.get("IUP_MESSAGE"));
		String filterReportIdentifierMessage = ""+getOperationdetails(dbConn,filterReportIentifier,""+reportLevelHashMap.get("IUP_MESSAGE"));
		this.debuglog(IupXMLReport.class.getSimpleName(), "report level Filter add/delete/update suggession:"+filterReportIdentifierMessage);
		// "No Change" returns before any lookup or database write.
		if(filterReportIdentifierMessage.equals("No Change"))
			return filter_id;
		else{
			ConvertData convert = new ConvertData();
			int metric_id = convert.getMetricId(dbConn,source_id,""+reportLevelHashMap.get("METRIC_NAME"));
			int filterid = convert.getReportFilterId(dbConn,report_id,""+reportLevelHashMap.get("FILTER_NAME"));
			try{	
				createdby = 1;
				lastupdatedby = 1;
				HashMap h = new HashMap();
				// The procedure expects "ADD" where the operation name is "INSERT"; every other
				// operation name is passed through unchanged.
				if(filterReportIdentifierMessage.equals("INSERT"))
				h.put("x_mode","ADD");
				else
				h.put("x_mode",filterReportIdentifierMessage);
				h.put("x_report_id",String.valueOf(report_id));
				h.put("x_metric_id", String.valueOf(metric_id));
				h.put("x_filter_id", String.valueOf(filterid));
				h.put("x_filter_name", reportLevelHashMap.get("FILTER_NAME"));
				h.put("x_expression", reportLevelHashMap.get("FILTER_EXPRESSION"));
				h.put("x_created_by", String.valueOf(created_by) );
				h.put("x_last_updated_by", String.valueOf(created_by));
				h.put("x_comments", reportLevelHashMap.get("COMMENTS"));
				h.put("x_xml", reportLevelHashMap.get("XML"));
				debuglog(IupXMLReport.class.getSimpleName(), "Procedure input for the process_report_filters");
				stmt2 = SQLHelper.prepareCallableStatement(dbConn,filter_infolet, filterTypes_infolet, STORED_PROC_NAME_FILTERS, h, false);
				stmt2.execute();
				// Positions 11 and 12 follow the order of filter_infolet (x_error_code,
				// x_error_message), and position 4 carries the filter id back from the procedure.
				int rc = stmt2.getInt(11);
				String msg = stmt2.getString(12);
				// The procedure's filter id replaces the one looked up before the call, so the
				// caller receives that id; if the call throws, the looked-up id is returned
				// instead.
				filterid = stmt2.getInt(4);
				stmt2.close();
				// Check the return value.
				if (rc != 0) {
						// Each filter commits or rolls back on its own, so earlier filters stay
						// committed when a later one fails.
						dbConn.rollback();
						errorlog(IupXMLReport.class.getSimpleName(), "Importing   Report  Level Filters "+ reportLevelHashMap.get("FILTER_NAME"), filterReportIdentifierMessage, ""+msg);
				} else
						dbConn.commit();
			}catch (SQLException e) {
				errorlog(IupXMLReport.class.getSimpleName(), "Importing   Report Infolet  Filters "+ reportLevelHashMap.get("FILTER_NAME"), filterReportIdentifierMessage, ""+e);
			}catch (Exception e) {
				errorlog(IupXMLReport.class.getSimpleName(), "Importing   Report Infolet  Filters "+ reportLevelHashMap.get("FILTER_NAME"), filterReportIdentifierMessage, ""+e);
			}finally {
				
					try 
					{
						if (stmt2 != null) stmt2.close();
					} catch (Exception ignore) { }
				
			}
			return filterid;
		}
		
	}
	
	/**
	 * Applies one infolet-level filter change. The stored filter's expression, XML and comments
	 * are read first, so the procedure receives the stored definition rather than the imported
	 * one.
	 */
	public int processReportInfoletLevelFilterDBChange(Connection dbConn,HashMap infoletLevelHashMap,int report_id,int user_id,int created_by,int source_id)
	{
		CallableStatement stmt2 = null;
		int filter_id=0;
		String filterMetricIdentifier="IUP-REPORT-METRIC-FILTERS";
		String filterReportMetricMessage = ""+getOperationdetails(dbConn,filterMetricIdentifier,""+infoletLevelHashMap.get("IUP_MESSAGE"));
		if(filterReportMetricMessage.equals("No Change"))
			return filter_id;
		else{		
			int metric_id = convert.getMetricId(dbConn,source_id,""+infoletLevelHashMap.get("METRIC_NAME"));
			this.debuglog(IupXMLReport.class.getSimpleName(), "Infolet level Filter add/delete/update suggession:"+filterReportMetricMessage );
			// These are shared static fields, so resetting them affects every instance.
			createdby = 1;
			lastupdatedby = 1;
			try{	
				HashMap h = new HashMap();
				if(filterReportMetricMessage.equals("INSERT"))
					h.put("x_mode","ADD");
				else
					h.put("x_mode",filterReportMetricMessage);
				String selInfoletFilter = "";
				PreparedStatement pstmt = null;
				ResultSet rs = null;
				try {
					selInfoletFilter = "SELECT metric_id,filter_id,expression,xml,comments FROM si_metric_filters WHERE  metric_id=? and filter_name=?";
					this.debuglog(IupXMLReport.class.getSimpleName(), selInfoletFilter);
					pstmt = SQLHelper.prepareStatement(dbConn,selInfoletFilter);
					if(pstmt != null) {
						pstmt.setInt(1, metric_id);
						// A missing filter name is bound as the string "null".
						pstmt.setString(2, ""+infoletLevelHashMap.get("INFOLET_LEVEL_FILTER_NAME"));
						rs = SQLHelper.executeQuery(dbConn,pstmt);
						if(rs.next())
						{
							// Only the first matching row is used. Expression, XML and comments
							// are written into the caller's map, overwriting any values it held;
							// with no row, filter_id stays 0 and the map is unchanged.
							filter_id= rs.getInt(2);
							infoletLevelHashMap.put("FILTER_EXPRESSION",rs.getString(3));
							infoletLevelHashMap.put("XML",rs.getString(4));
							infoletLevelHashMap.put("COMMENTS",rs.getString(5));
						}
						SQLHelper.closeResultSet(rs);
						SQLHelper.closeStatement(pstmt);
					}
				}catch (SQLException e1) {
						
				errorlog(IupXMLReport.class.getSimpleName(), "Importing   Report Infolet Level Filters "+ infoletLevelHashMap.get("INFOLET_LEVEL_FILTER_NAME"), filterReportMetricMessage, ""+e1);					
				}catch (Exception e1) {					
				errorlog(IupXMLReport.class.getSimpleName(),  "Importing   Report Infolet Level Filters "+ infoletLevelHashMap.get("INFOLET_LEVEL_FILTER_NAME"), filterReportMetricMessage, ""+e1);
				}finally {
					try 
					{
						SQLHelper.closeResultSet(rs);
						SQLHelper.closeStatement(pstmt);
					} catch (Exception e1) { }
				}
				this.debuglog(IupXMLReport.class.getSimpleName(),"Infolet Level Filter Id.."+filter_id);
				h.put("x_report_id",String.valueOf(report_id));
				h.put("x_metric_id", String.valueOf(metric_id));
				h.put("x_filter_id", String.valueOf(filter_id));
				h.put("x_filter_name", infoletLevelHashMap.get("INFOLET_LEVEL_FILTER_NAME"));
				h.put("x_expression", infoletLevelHashMap.get("FILTER_EXPRESSION"));
				h.put("x_created_by", String.valueOf(created_by) );
				h.put("x_last_updated_by", String.valueOf(created_by));
				h.put("x_comments", infoletLevelHashMap.get("COMMENTS"));
				h.put("x_xml", infoletLevelHashMap.get("XML"));
				debuglog(IupXMLReport.class.getSimpleName(), "Procedure input for the process_report_filters");
				stmt2 = SQLHelper.prepareCallableStatement(dbConn,filter_infolet, filterTypes_infolet, STORED_PROC_NAME_FILTERS, h, false);				
				stmt2.execute();
				int rc = stmt2.getInt(11);
				String msg = stmt2.getString(12);
				filter_id = stmt2.getInt(4);
				stmt2.close();	
				// Check the return value.
				if (rc != 0) {
					dbConn.rollback();					
					errorlog(IupXMLReport.class.getSimpleName(), "Importing   Report Infolet Level Filters "+ infoletLevelHashMap.get("INFOLET_LEVEL_FILTER_NAME"), filterReportMetricMessage, ""+msg);
				}else 
					dbConn.commit();				
				
		} catch (SQLException e) {
			errorlog(IupXMLReport.class.getSimpleName(), "Importing   Report Infolet Level Filters "+ infoletLevelHashMap.get("INFOLET_LEVEL_FILTER_NAME"), filterReportMetricMessage, ""+e);
		} catch (Exception e) {
			errorlog(IupXMLReport.class.getSimpleName(), "Importing   Report Infolet Level Filters "+ infoletLevelHashMap.get("INFOLET_LEVEL_FILTER_NAME"), filterReportMetricMessage, ""+e);
		}finally {			
				try 
				{
					if (stmt2 != null) stmt2.close();
				} catch (Exception ignore) {}		
		}
	}
	return filter_id;
	}
	
	
	
	
	
	
	/**
	 * Only INSERT and UPDATE call the procedure, DELETE removes the row directly, and any other
	 * operation writes nothing; the return value is always reportId, whatever the outcome.
	 */
	public int processReportColumnsDBchange(Connection dbConn,HashMap reportMetricMap,int reportId,int source_id,int created_by,int metricId,String reportType)
	  {		
		CallableStatement stmt3 = null;
		int exit_code=0;
		String columnReportIentifier="IUP-REPORT-COLUMNS";
		String reportColumnMessage=null;
		try{
			reportColumnMessage = ""+getOperationdetails(dbConn,columnReportIentifier,""+reportMetricMap.get("IUP_MESSAGE"));			
			if(reportColumnMessage.equals("INSERT") || reportColumnMessage.equals("UPDATE"))
			{
			ConvertData convert = new ConvertData();
			
			// Here metricId fills the argument where the filter methods pass source_id.
			int metric_id = convert.getMetricId(dbConn,metricId,""+reportMetricMap.get("COLUMN_INFOLET_NAME"));
			int metricsequence = convert.getMetricSeq(dbConn,metric_id,""+reportMetricMap.get("ORDERED_COLUMN_NAME")); 
			// A sequence of 0 skips this column with no write and no log entry.
			if(metricsequence == 0)
				return reportId;
			int report_format_code = 0;
			if(reportType.equals("Tabular Report"))
				report_format_code = 1;
			else if (reportType.equals("Group Report"))
				report_format_code = 4;
			else if (reportType.equals("Crosstab Report"))
				report_format_code = 1;
			else if (reportType.equals("Vertical Report"))
				report_format_code = 3;
			String alignment = null;
			// A missing ALIGNMENT arrives as the string "null" and, like any other unknown value,
			// keeps the default of 1.
			int alignmentvalue = 1;
			alignment =""+reportMetricMap.get("ALIGNMENT");
			if(alignment.equals("LEFT"))
				alignmentvalue = 1;
			else if(alignment.equals("CENTER"))
				alignmentvalue = 2;
			else if(alignment.equals("RIGHT"))
				alignmentvalue = 3;
			HashMap h = new HashMap();
			h.put("x_mode",reportColumnMessage);
			h.put("report_id", String.valueOf(reportId));
			h.put("metric_id",String.valueOf(metric_id));
			h.put("column_sequence", String.valueOf(metricsequence));
			h.put("sort_order", String.valueOf(reportMetricMap.get("SORT_ORDER")));
			h.put("column_size", String.valueOf(reportMetricMap.get("COLUMN_SIZE")));
			h.put("format_mask", reportMetricMap.get("FORMAT_MASK"));
			h.put("url_label",reportMetricMap.get("URL_LABEL"));
			h.put("alignment", String.valueOf(alignmentvalue));
			h.put("column_label", reportMetricMap.get("COLUMN_LABEL"));
			
			String group_type = null;
			// Missing or unrecognised group types map to "0".
			group_type=""+reportMetricMap.get("GROUP_TYPE");						
			if(group_type.equals("Group left"))
				h.put("group_type", String.valueOf("1"));
			else if(group_type.equals("Group left (suppress repeats)"))
				h.put("group_type", String.valueOf("2"));
			else if(group_type.equals("Display in header"))
				h.put("group_type", String.valueOf("3"));
			else 	
				h.put("group_type", String.valueOf("0"));
			h.put("group_by", String.valueOf(reportMetricMap.get("GROUP_LEVEL")));
			
			int descending = 0;
			// A missing SORT_DIRECTION makes get return null, so equals throws; the catch turns
			// that into 0, the same as an unrecognised direction.
			try{
				if(reportMetricMap.get("SORT_DIRECTION").equals("Ascending"))
					descending = 1;
				else if(reportMetricMap.get("SORT_DIRECTION").equals("Descending"))
					descending = 2;
				else 
					descending = 0;
			} catch (Exception e) { descending =0;}
			h.put("descending", String.valueOf(descending));
			h.put("aggr_sum_flag", reportMetricMap.get("SUM"));
			h.put("aggr_count_flag", reportMetricMap.get("COUNT"));
			h.put("aggr_avg_flag",reportMetricMap.get("AVG"));
			h.put("aggr_max_flag",reportMetricMap.get("MAX"));
			h.put("aggr_min_flag",reportMetricMap.get("MIN"));
			h.put("page_total_flag",reportMetricMap.get("PAGE_TOTAL"));
			h.put("report_total_flag",reportMetricMap.get("REPORT_TOTAL"));
			
			String crosstabType =  "";
			// The crosstab type decides which of row_field_seq, column_field_seq and
			// data_sort_order takes SEQUENCE_NUMBER; the other two read key "1" from the map.
			crosstabType=""+reportMetricMap.get("CROSSTAB_COLUMN_TYPES");			
			if(crosstabType.equals("HORIZONDALCOLUMN")){
				h.put("row_field_seq", String.valueOf(reportMetricMap.get("SEQUENCE_NUMBER")));
				h.put("column_field_seq", String.valueOf(reportMetricMap.get("1")));
				h.put("data_sort_order", String.valueOf(reportMetricMap.get("1")));
			}else if(crosstabType.equals("VERTICALCOLUMN")){
				h.put("row_field_seq", String.valueOf(reportMetricMap.get("1")));
				h.put("column_field_seq", String.valueOf(reportMetricMap.get("SEQUENCE_NUMBER")));
				h.put("data_sort_order", String.valueOf(reportMetricMap.get("1")));
			}else if(crosstabType.equals("DATACOLUMN")){
				h.put("row_field_seq", String.valueOf(reportMetricMap.get("1")));
				h.put("column_field_seq", String.valueOf(reportMetricMap.get("1")));
				h.put("data_sort_order", String.valueOf(reportMetricMap.get("SEQUENCE_NUMBER")));
			}
		    h.put("data_sort_order", String.valueOf(reportMetricMap.get("DATA_SORT_ORDER")));
			
			// The shared static field is used here rather than created_by; this class only ever
			// sets it to 1.
			h.put("last_updated_by", String.valueOf(lastupdatedby));
			debuglog(IupXMLReport.class.getSimpleName(), "Executing the procedure report columns ");
			stmt3 = SQLHelper.prepareCallableStatement(dbConn,params_reportColumns,paramTypes_infoletColumns,STORED_PROC_NAME_REPORT_COLUMNS,h,true);			
			stmt3.execute();
			// Positions 27 and 28 are the last two placeholders of the column call and carry its
			// exit code and message; a nonzero code rolls back, and the method still returns
			// reportId.
			exit_code = stmt3.getInt(27);
			String msg = stmt3.getString(28);
			stmt3.close();			
			if(exit_code!=0){
				dbConn.rollback();
				errorlog(IupXMLReport.class.getSimpleName(), "Importing   Report Columns "+ reportMetricMap.get("ORDERED_COLUMN_NAME"), reportColumnMessage,""+msg);
			}else
				dbConn.commit();
			} else if(reportColumnMessage.equals("DELETE")){
				try{
				int metric_id = convert.getMetricId(dbConn,metricId,""+reportMetricMap.get("COLUMN_INFOLET_NAME"));
				// A missing COLUMN_SEQUENCE is bound as the string "null", which matches no row.
				String column_Sequence =""+reportMetricMap.get("COLUMN_SEQUENCE");
				PreparedStatement deleteStmt = SQLHelper.prepareStatement(dbConn,"Delete from SI_REPORT_COLUMNS WHERE REPORT_ID=? and column_sequence=? and metric_id=?");
				try {
					deleteStmt.setInt(1, reportId);
					deleteStmt.setString(2, column_Sequence);
					deleteStmt.setInt(3, metric_id);
					deleteStmt.executeUpdate();
				} finally {
					SQLHelper.closeStatement(deleteStmt);
				}
				// The delete commits on its own; a failure is logged without rollback, and the
				// method goes on to return reportId.
				dbConn.commit();
				} catch(SQLException e)
				{
				errorlog(IupXMLReport.class.getSimpleName(), "Importing   Report Columns "+ reportMetricMap.get("ORDERED_COLUMN_NAME"), reportColumnMessage, ""+e);				
				}catch(Exception e)
				{
				errorlog(IupXMLReport.class.getSimpleName(), "Importing   Report Columns "+ reportMetricMap.get("ORDERED_COLUMN_NAME"), reportColumnMessage, ""+e);
				}
			}
			} catch (SQLException e) {
				errorlog(IupXMLReport.class.getSimpleName(), "Importing   Report Columns "+ reportMetricMap.get("ORDERED_COLUMN_NAME"), reportColumnMessage, ""+e);
		}catch (Exception e) {
				errorlog(IupXMLReport.class.getSimpleName(), "Importing   Report Columns "+ reportMetricMap.get("ORDERED_COLUMN_NAME"), reportColumnMessage, ""+e);
			}finally {
				
				try 
				{
					if (stmt3 != null) stmt3.close();
				} catch (Exception ignore) {}
			
		}	
		return reportId;
	}
}
