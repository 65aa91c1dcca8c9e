/*
 * Builds SQL text against the report and metric metadata tables, appending numeric ids straight
 * into each statement, and runs it through the DataLayer or CallBackHelper helpers. Each method
 * either returns an open ResultSet, which the caller must close, or passes the rows to a supplied
 * handler so the helper drives the iteration. The selected column names match the names read by
 * the ReportFilter and ReportInfolet factory methods, so renaming a column here means renaming it
 * there too. Calls share no state apart from the logging id.
 */
package com.fendatix.systemi.client.reports;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.fastform.DataLayer;
import com.fendatix.systemi.sql.CallBackHelper;
import com.fendatix.systemi.sql.DataHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Data access class for reports that provides all DB access and
 * processing.
 */
public class ReportsDataLayer {

	private static final String CLASS_ID = "ReportsDataLayer";

	/**
	 * Reads reports info. from the database table
	 * @param techConn
	 * @param reportId
	 */
	public static ResultSet readReportInfo(final Connection techConn,final long reportId) throws SQLException {
		// The caller owns the returned ResultSet. NVL supplies fallbacks: a missing title becomes
		// the report name, and a missing page size becomes 20 records.
		return DataLayer.executeQuery(techConn,
			new StringBuffer().append("SELECT REPORT_ID, METRIC_ID, REPORT_TYPE, ")
					.append("REPORT_NAME, NVL(REPORT_TITLE, REPORT_NAME) REPORT_TITLE, ")
					.append("NVL(RECORDS_PER_PAGE, 20) RECORDS_PER_PAGE, TEMPLATE_NAME, ")
					.append("DISPLAY_PROPERTIES_XML FROM SI_REPORTS ").append("WHERE REPORT_ID = ").append(reportId).toString());
	}

	/**
	 * Reads the infolet information for a particular report.
	 * 
	 * @param conn
	 * @param metricId
	 */
	public static void readReportInfoletInfo(
		final Connection conn,
		final long metricId,
		final DataLayer.DataHandler handler)
		throws SQLException {

		// Same query as the ResultSet variant below, but the rows go to the handler instead of
		// being returned. METRIC_ID is unique per metric, so at most one row is expected.
		DataLayer.processQueryResult(conn, 
			new StringBuffer().append("SELECT METRIC_ID, METRIC_RUN_MODE, ARCHIVE_FLAG, METRIC_SQL ")
					.append("FROM si_metrics WHERE METRIC_ID = ").append(metricId).toString(),
			handler);
	}

	/**
	 * Reads the infolet information for a particular report.
	 * 
	 * @param conn
	 * @param metricId
	 */
	public static ResultSet readReportInfoletInfo(final Connection conn, final long metricId) throws SQLException {
		String query = 
			new StringBuffer().append("SELECT METRIC_ID, METRIC_RUN_MODE, ARCHIVE_FLAG, METRIC_SQL ")
				.append("FROM si_metrics WHERE METRIC_ID = ").append(metricId).toString();
		// ReportInfolet.createReportInfolet reads only the first row of this ResultSet and closes
		// it with SQLHelper.closeAll.
		return DataLayer.executeQuery(conn, query);
	}

	/**
	 * Reads Olap Reports Columns info. from the database table
	 * @param techConn
	 * @param reportId
	 */
	public static void readReportColumnInfo(
			final Connection techConn, final long reportId,
			final DataLayer.DataHandler handler) throws SQLException {
		// Only columns with a non-zero sort order and a size above 0 are returned, so hidden
		// columns of size 0 never reach the handler. Rows come in SORT_ORDER order, with ties
		// broken by column and then row field sequence.
		DataLayer.processQueryResult(techConn,
				new StringBuffer().append("Select * from si_report_columns_v where report_id=")
			.append(reportId).
			append(" and sort_order != ")
		.append(0).
	    append(" and column_size > ")
	    .append(0).
	    append(" ").

		    append(" order by SORT_ORDER, COLUMN_FIELD_SEQUENCE, ROW_FIELD_SEQUENCE").
	    toString(),
				handler);
	}	
	
	/**
	 * Reads the report parameter details from technical database.
	 * 
	 * @param conn
	 * @param reportId
	 * @param metricId
	 */
	public static void readReportParams(
		final Connection conn,
		final long reportId,
		final long metricId,
		final DataLayer.DataHandler handler)
		throws SQLException {

		// A non-zero reportId limits the rows to that report's parameters. A reportId of 0 keeps
		// only parameters with no filter id. The outer join (+) keeps parameters that have no
		// source metric, and for those metric_run_mode and archive_flag come back null. nvl makes
		// a missing incremental key read as 'N', under the quoted lower-case alias inc_key.
		DataLayer.processQueryResult(conn,
			new StringBuffer()
					.append("select distinct parameter_name, parameter_desc, ")
					.append(" parameter_mandatory,  parameter_type, parameter_type_desc, ")
					.append("parameter_mode, parameter_mode_desc, sequence_number, ")
					.append("default_value, filter_id, source_metric_id, source_metric_seq, ")
					.append("source_display_seq, ")
					.append(" drop_down, nvl(incremental_key,'N') \"inc_key\", ")
					.append("metric_run_mode, archive_flag ")
					.append(" from si_reports_param_popup_v, si_metrics ")
					.append(" where si_reports_param_popup_v.source_metric_id = si_metrics.metric_id (+)" )
					.append("  and si_reports_param_popup_v.metric_id=").append(metricId).
					append(reportId != 0 
							? new StringBuffer()
									.append(" and report_id = ")
									.append(reportId).toString()
							: " and (filter_id IS NULL or filter_id = 0)").
					append(" order by sequence_number").toString(),
			handler);			
			
	}	
	
    /**
     * Identify the list of columns from the parent report whose changes
     * affect the contents of the child reports and forms.
     * 
     * @param techConn
     * @param parentReportId
     * @param handler
     * @throws SQLException
     */
	public static void readContextSensColumnInfo(
			final Connection techConn, 
            final long parentReportId,
			final DataLayer.DataHandler handler) throws SQLException {

            // Unions two lists of column sequences. The first is child-report mappings, using the
            // display sequence or, when that is null, the input sequence. The second is form
            // mappings to metrics of type 10 with a non-zero input sequence. A report is excluded
            // when its start date is not before its end date, or when its end date has passed. A
            // metric is excluded for the same reasons, but for child reports only when its run
            // mode is 1. A null end date is treated as open-ended. UNION also removes any
            // duplicate sequences across the two parts.
            DataLayer.processQueryResult(techConn,
                    new StringBuffer()
                        .append("select distinct ")
                        .append("NVL(c.DISPLAY_COLUMN_SEQ, c.INPUT_COLUMN_SEQ)")
                        .append(" from si_report_report_param_mapping c, si_reports r, si_metrics m")
                        .append(" where c.PARENT_REPORT_ID=").append(parentReportId)
                        .append(" and c.CHILD_REPORT_ID=r.REPORT_ID")
                        .append(" and r.METRIC_ID=m.METRIC_ID")
                        .append(" and not ((m.START_DATE >= nvl(m.END_DATE, m.START_DATE+1)")
                        .append(" or nvl(m.END_DATE,sysdate+1) < sysdate)")
                        .append(" and m.METRIC_RUN_MODE = ")
                        .append(1)
                        .append(")")
                        .append(" and not (r.START_DATE >= nvl(r.END_DATE, r.START_DATE+1)")
                        .append(" or nvl(r.END_DATE, sysdate+1) < sysdate)")
                        .append(" UNION ")
                        .append(" SELECT distinct d.DISPLAY_COLUMN_SEQ ")
                        .append(" from si_report_form_param_mapping d, si_metrics e ")
                        .append(" where d.PARENT_REPORT_ID=").append(parentReportId)
                        .append(" and d.CHILD_FORM_ID = e.metric_id and e.metric_type=10 ")
                        .append(" and d.input_column_seq <> 0")
                        .append(" and not ((e.START_DATE >= nvl(e.END_DATE, e.START_DATE+1)")
                        .append(" or nvl(e.END_DATE,sysdate+1) < sysdate)")
                        .append(")").toString(),
                handler);
            
	}
 


	/**
	 * Reads the report filter details from technical database.
	 * @param conn
	 * @param reportId
	 */
	public static void readReportFilters(
		final Connection conn,
		final long reportId,
		final DataLayer.DataHandler handler)
		throws SQLException {

		// The join to si_reports drops filter rows whose report no longer exists. Each row carries
		// the EXPRESSION and filter id that ReportFilter.createReportFilter reads.
		DataLayer.processQueryResult(conn,
			new StringBuffer()
					.append("Select rf.EXPRESSION, rf.filter_id ")
					.append(" from si_report_filters rf, si_reports sr ")
					.append("WHERE rf.report_id = sr.report_id and rf.report_id=")
					.append(reportId).toString(),handler);
	}

	/**
	 * Reads color condition information from technical database.
	 * @param conn
	 * @param reportId
	 */
	public static void readReportColorConditions(
		final Connection conn,
		final long reportId,
		final DataLayer.DataHandler handler)
		throws SQLException {

		// Only conditions on visible columns (size above 0) of the same report are returned,
		// ordered by column sequence, so all conditions for one column arrive together.
		DataLayer.processQueryResult(conn,
			new StringBuffer()
					.append("SELECT cc.column_seq, condition_id, condition, ")
					.append(" text_color, fill_color, entire_row  FROM si_report_col_color_conditions cc, ")
					.append("si_report_columns rc ")
					.append(" WHERE cc.column_seq = rc.column_sequence ")
					.append(" AND cc.report_id = rc.report_id ")
					.append(" AND rc.column_size > 0 ") 
					.append(" AND cc.report_id = ").append(reportId).
										append(" ORDER BY cc.column_seq").toString(),							
				handler);
	}
	/**
	 * Reads the mandatory filter details from technical database.
	 * 
	 * @param conn
	 * @param metricId
	 */
	public static void readMandatoryFilters(
		final Connection conn,
		final long metricId,
		final DataLayer.DataHandler handler)
		throws SQLException {

		// Only filters with MANDATORY_FLAG 1 are read. MASK_FLAG and MASK_VALUE are what
		// ReportFilter.createMandatoryFilter uses to choose between a masking filter and a
		// mandatory filter.
		DataLayer.processQueryResult(conn, 
			new StringBuffer()
					.append("SELECT EXPRESSION, MASK_FLAG, MASK_VALUE FROM si_metric_filters ")
					.append("WHERE MANDATORY_FLAG = ").append(1)
					.append(" AND METRIC_ID = ").append(metricId).toString(),
			handler);
	}

	/**
	 * Reads the user profiles details which will be used for Mask Filters for reports
	 * @param techConn - connection
	 * @param userId - user id of the user whose profile parameter is fetched for masking
	 * @return Map    - user profiles name value pairs eg: start.date : 15-01-2001
	 */
	public static Map readUserProfiles(final Connection techConn,final long userId) {
		// Joins profile definitions to the given user's assignments, so each row holds one profile
		// name and its value for that user.
		final String profileQuery = 
			new StringBuffer().append("SELECT PROFILE_VALUE, PROFILE_NAME FROM SI_PROFILES, SI_USER_PROFILES WHERE SI_PROFILES.PROFILE_ID = SI_USER_PROFILES.PROFILE_ID AND SI_USER_PROFILES.USER_ID = ").append(userId).toString();
		// Created before the query, so a failure still returns a map instead of null.
		Map up = new HashMap();
		ResultSet rs = null;
		try {
			rs = DataLayer.executeQuery(techConn, profileQuery);
			while (rs.next()) {
				// If a profile name appears more than once, the value read last replaces the
				// earlier ones.
				up.put(rs.getString("PROFILE_NAME"), rs.getString("PROFILE_VALUE"));
			}
			// The finally block still closes the ResultSet after this return.
			return up;
		} catch (SQLException exp) {
			// SQL errors are logged and swallowed, so the caller gets whatever was read before the
			// failure, possibly an empty map, and never sees an exception.
			Logger.error(CLASS_ID, "SQL exception while retrieving user profiles." , exp);
		} finally {
			SQLHelper.closeAll(rs);
		}
		return up;
	}


    public static void readReportOutputSections(final Connection connection,
            final long reportID, final DataHandler dataHandler) 
                                                    throws SQLException {
        // Uses CallBackHelper with the sql package's DataHandler, not DataLayer's handler type.
        // There is no ORDER BY, so if a report has several section rows they arrive in whatever
        // order the database returns them.
        CallBackHelper.processQueryResult(connection,
                new StringBuffer().append("SELECT ")
                        .append("SEQUENCE_ID").append(", ")
                        .append("REPORT_ID").append(", ")
                        .append("REPORT_OUTPUT_TYPE").append(", ")
                        .append("SHOW_HISTORY_SECTION").append(", ")
                        .append("SHOW_FILTERS_SECTION").append(", ")
                        .append("SHOW_SEARCH_SECTION").append(", ")
                        .append("SHOW_REL_REPORTS_SECTION").append(", ")
                        .append("SHOW_REL_FORMS_SECTION")
                        .append(" FROM ")
                        .append("SI_REPORTS_OUTPUT_SECTIONS")
                        .append(" WHERE ").append("REPORT_ID")
                        .append(" = ").append(reportID).toString(),
                        dataHandler);
    
    }
}
