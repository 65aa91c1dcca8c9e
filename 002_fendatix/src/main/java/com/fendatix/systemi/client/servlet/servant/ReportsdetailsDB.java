package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.reports.Report;
import com.fendatix.systemi.client.reports.ReportColumn;
import com.fendatix.systemi.client.reports.Reportsparameter;
import com.fendatix.systemi.client.servlet.docviewer.DocUserRoles;
import com.fendatix.systemi.client.util.FilterSubstitutions;
import com.fendatix.systemi.interfaces.NLSHolder;
import com.fendatix.systemi.server.common.Metricparameters;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundData;
import com.fendatix.workflow.ui.Userroledefine;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import lombok.SneakyThrows;

public class ReportsdetailsDB {
	private static final String CLASS_ID = "ReportsdetailsDB";
	public static final double eps = 1.0E-10D;
	public static final String DB_CHECKED = "Y";
	public static final String DB_UNCHECKED = "N";
	public static final String AGGR_COUNT = "COUNT";
	public static final String AGGR_SUM = "SUM";
	public static final int RECORDS_PER_PAGE = 20;
	public static final SimpleDateFormat INTERNAL_REPORT_DATE_FMT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");

	/**
	 * <p>Looks up Report/Metric info</p>
	 * @param params - HashMap containing request params
	 * @param con - JDBC Connection
	 * @exception Exception related to SQL/JDBC 
	 */
	public static void lookupReportInfo(HashMap params, Connection con) throws Exception {
		StringBuffer reportName = new StringBuffer();
		StringBuffer isInactive = new StringBuffer(8);
		StringBuffer actualreportName = new StringBuffer();
		StringBuffer totcollabel = new StringBuffer();
		StringBuffer updatereportcolLabel = null;
		String reportId = (String)params.get("REPORT_ID");
		reportId = (reportId == null || reportId.length() == 0) ? "0" : reportId ;
		if(reportId.equals("0")){
			String metricId = (String)params.get("METRIC_ID");
			if ( metricId != null && Reportsutils.isStringValueGTZero(metricId) )
			{
				params.put("REPORT_NAME", lookupMetricName(metricId,con));
				Logger.info(CLASS_ID, new StringBuffer( "Using METRIC_NAME for REPORT_NAME..." ).append( params.get("REPORT_NAME") ).toString(), null);
			}
			else
			{
				//actually must be an emailinfolet. Use some special name.
				params.put("REPORT_NAME", "Email Infolet");
				Logger.info(CLASS_ID, new StringBuffer( "Using special REPORT_NAME..." ).append( params.get("REPORT_NAME") ).toString(), null);
			}
		}else{
			String query = new StringBuffer()
					.append("SELECT nvl(r.report_title, r.report_name) REPORT_NAME, 'ACTIVE',r.report_name ACTUAL_REPORT_NAME,  display_properties_xml from si_reports r, si_metrics m where r.report_id = ?")
					.append(" and r.metric_id = m.metric_id")
					.append(" and m.start_date <= sysdate ")
					.append(" and (m.end_date is null or m.end_date >= sysdate)")
					.append(" UNION ALL")
					.append(" SELECT nvl(r.report_title, r.report_name) REPORT_NAME, 'INACTIVE',r.report_name ACTUAL_REPORT_NAME, ")
					.append(" display_properties_xml from si_reports r, si_metrics m")
					.append(" where r.report_id = ?")
					.append(" and r.metric_id = m.metric_id")
					.append(" and ( m.start_date > sysdate ")
					.append(" or (m.end_date is not null and m.end_date < sysdate))")
					.toString();
			Logger.debug(CLASS_ID, new StringBuffer(  "...query..." ).append( query ).toString(), null);
			PreparedStatement ps = null;
			ResultSet rs = null;
			try{
				ps = SQLHelper.prepareStatement(con, query);
				ps.setString(1, reportId);
				ps.setString(2, reportId);
				rs = SQLHelper.executeQuery(con, ps);
				while (rs.next()) 
				{
					reportName.append ( rs.getString( "REPORT_NAME" ) );
					isInactive.append(rs.getString(2));
					actualreportName.append(rs.getString(3));
					totcollabel.append(SQLHelper.putCLOBInString(rs.getClob(4),4194304L));
				}
			}
			finally{
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(ps);
			}
			updatereportcolLabel = null;
			if(totcollabel.toString().equalsIgnoreCase("null")){
				updatereportcolLabel = null;
			}else{
				updatereportcolLabel = totcollabel;
			}
			params.put("TOTAL_COLUMN_LABEL_XML",updatereportcolLabel == null ? null : updatereportcolLabel.toString());
			params.put("REPORT_NAME", reportName.toString());
			params.put("ACTUAL_REPORT_NAME", actualreportName.toString());
			params.put("METRIC_INACTIVE", "INACTIVE".equals(isInactive.toString()) ? "YES" : "NO");
		}
		Logger.debug(CLASS_ID, new StringBuffer( "-lookupReportName-  report_name... " ).append( params.get("REPORT_NAME") ).toString(), null);
	}

	/**
	 * <p>Replaces the place holder for parameters :PARAMNAME in the title with the user choosen value for the parameter</p>
	 * <p>For example If the parameter P1 for report R1 is specified as :P1 when saving the report R1 then in the report title
	 *  :P1 will appear. The user choosen value of P1 parameter means the value that is selected at the  time of 
	 * executing/scheduling the R1 report. The place holders in the title are replaced by the respective parameter value</p>
	 *  @param title, the report/metric title
	 *  @param paramArray, the metric/report parameter objects
	 *  @param isMetParams denotes whether the given metric parameters or report parameters 
	 *  @return title after the parameter name place holders are replaced with the parameter values.
	 */  
	public static String replaceParamsInTitle(String title, List paramArray, boolean isMetParams){
		String paramName = null;
		String paramValue = null;
		try {
			if(paramArray != null){
				for (int i=0, n=paramArray.size(); i < n; i++){
					if( isMetParams ){
						Metricparameters param = (Metricparameters)paramArray.get(i);
						paramName = param.getParameterName();
						paramValue = param.getParameterValue();
					}else{
						Reportsparameter param = (Reportsparameter)paramArray.get(i);
						paramName = param.getParameterName();
						paramValue = param.getParameterValue();
					}
					paramValue = (paramValue == null) ? "" : paramValue;
					if( title != null && title.indexOf(paramName, 0) != -1 )
						title = AroundData.substituteAllEntries(title, 
								new StringBuffer( ":" ).append( paramName ).toString(), paramValue, false );
				}
			}
		} catch (Exception ex) {
			Logger.error(CLASS_ID, "An error occurred in replaceParamsInTitle ", null);
		}
		return title;
	}
	public static boolean isLegalReport( Connection con, String enterpriseId, String userId, String reportId ){
		int legal = SQLHelper.executeQuery( con, new StringBuffer( "select ur.report_id from si_users u, si_user_reports ur"
				+ " where u.user_id = ur.user_id and ur.user_id = " ).append( userId )
				.append( " and u.enterprise_id = " ).append( enterpriseId )
				.append( " and ur.report_id = " ).append( reportId ).toString( ) );
		if( legal == 0 ){
			// not assigned to the user, check whether it is assigned to pfadmin
			legal = SQLHelper.executeQuery( con, new StringBuffer( "select r.report_id from si_reports r,"
					+ " si_users u, si_user_reports ur where u.user_id = ur.user_id"
					+ " and r.report_id = ur.report_id and u.user_name = 'pfadmin'"
					+ " and r.report_id = " ).append( reportId ).toString( ) );
			return legal != 0;
		}
		return true;
	}
	public static String lookupMetricId(String reportId, Connection con){ 
		String metricId = SQLHelper.executeQuery( con, 
				new StringBuffer( "select metric_id from " ).append( "si_reports where report_id=" ).append( reportId ).toString( ), 1, "0" );
			return metricId;
	}
	/**
	 * <p>Sets the metric_id, report_name, report layout, records per page and template name attributes of the 
	 * report passed as a HashMap with the values retrieved from the database.</P>
	 * @param reportId report id
	 * @param con JDBC Connection
	 * @param reportMap report reference
	 * @throws SQLException Exception if the database access error occurs
	 * @throws Exception General exception, that occurs during the execution.
	 */
	
	public static void lookupReportInfo(String reportId, Connection con, HashMap reportMap) throws SQLException, Exception{
		//Assuming that reportId is valid
		String metric_id = null;
		String reportname= "";
		int is_cross_tabular = 0;
		int records_per_page = RECORDS_PER_PAGE;
		//Get the template name if it is in editing mode.
		String temp_templ = (String)reportMap.get("templ");
		PreparedStatement ps = null;
		ResultSet rs = null;
		String query = null;
		try{
			query = new StringBuffer( "select metric_id, report_type, report_name, cross_tab, records_per_page, template_name " )
				.append( " from si_reports where report_id=?" ).toString( );
			Logger.debug(CLASS_ID, new StringBuffer( "-lookupMetricIds- query... ").append( query ).toString(), null);
			ps = con.prepareStatement(query);
			ps.setString(1, reportId);
			rs = ps.executeQuery( );
			if (rs.next())
			{
				metric_id = rs.getString(1);
				reportname = rs.getString("REPORT_NAME");
				int report_type = rs.getInt("report_type");
				if(rs.wasNull())
					is_cross_tabular = "Y".equals(rs.getString("CROSS_TAB")) ? 1 : 0;
				else
					is_cross_tabular = (report_type == 2) ? 1 : 0;
				records_per_page = rs.getInt("RECORDS_PER_PAGE");
				if(rs.wasNull() ) records_per_page = RECORDS_PER_PAGE;
				//get the template name only if in editing mode..
				if (temp_templ == null || "".equals(temp_templ))
					temp_templ = rs.getString("TEMPLATE_NAME");
			}
		}
		catch(SQLException sqle){
			Logger.error(CLASS_ID, "-lookupMetricId- SQLException... ", sqle);
			throw sqle;
		}
		catch(Exception ex){
			Logger.error(CLASS_ID, "-lookupMetricId- Exception... ", ex);
			throw ex;
		}
		finally{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(ps);
		}
		Logger.debug(CLASS_ID, new StringBuffer("template name :").append(temp_templ).toString(), null);
		String report_layout = (is_cross_tabular != 0) 
			? String.valueOf(2) : String.valueOf(1);
		reportMap.put("METRIC_ID", metric_id);
		reportMap.put("REPORT_NAME", reportname);
		reportMap.put("REPORT_LAYOUT", report_layout);				
		reportMap.put("RECORDS_PER_PAGE", String.valueOf(records_per_page));
		reportMap.put("templ", temp_templ);			

	}
	public static String lookupMetricName(String metricId, Connection con){ 
		String metricName =null;
		String query = new StringBuffer()
		.append("select METRIC_NAME")
		.append(" from si_metrics")
		.append(" where METRIC_ID=")
		.append(metricId)
		.toString();
		Logger.debug(CLASS_ID, new StringBuffer( "...query..." ).append( query ).toString(), null);
		metricName = SQLHelper.executeQuery(con, query, 1, "" );
		return metricName;
	}
	public static void lookupMetricColNames(long reportId, long metricId, ArrayList resColNames, 
			ArrayList temp_col_types, ArrayList temp_col_names, Statement st, ResultSet rs) 
	throws SQLException, Exception{
		String query = null;
		query = new StringBuffer()
		.append("SELECT result_column_name, column_type, user_column_name")
		.append(" FROM si_metric_columns mc, si_report_columns rc, si_reports r ")
		.append(" WHERE mc.column_sequence = rc.column_sequence ")
		.append(" AND mc.metric_id = r.metric_id AND r.report_id = r.report_id AND rc.column_size > 0")
		.append(" AND mc.metric_id = ").append(metricId)
		.append(" AND rc.report_id = ").append(reportId)
		.append(" AND r.report_id = ").append(reportId)
		.append(" ORDER BY rc.sort_order")
		.toString();
		Logger.debug(CLASS_ID, new StringBuffer("-lookupMetricColNames-  query string... " ).append( query ).toString(), null);
		rs = st.executeQuery(query);
		while (rs.next()){
			resColNames.add(rs.getString("result_column_name"));
			temp_col_types.add(""+rs.getInt("column_type"));
			temp_col_names.add(rs.getString("user_column_name"));

		}
		SQLHelper.closeResultSet(rs);
		if(resColNames!=null){
			for(int i=0;i<resColNames.size();i++) 
				Logger.debug(CLASS_ID, new StringBuffer( "...tempColResultNames/" ).append( "tempColTypes/tempColNames ... " )
						.append( " ... " ).append( resColNames.get(i) )
						.append( " ... " ).append( temp_col_types.get(i) )
						.append( " ... " ).append( temp_col_names.get(i) )
						.toString(), null);
		}
	}
	/**
	 * <p>Retrieves the metric column details</p>
	 *
	 */
	public static void lookupMetricColNames(long metricId, ArrayList pkColSeq, ArrayList resColNames, 
			ArrayList temp_col_types, ArrayList temp_col_names,Connection con) 
	throws SQLException, Exception{
		String query = null;
		ResultSet rs = null;
		Statement st = null;
		query = new StringBuffer()
			.append("select column_sequence, result_column_name, column_type, user_column_name")
			.append(" from si_metric_columns")
			.append(" where metric_id=").append(metricId)
			.append(" order by column_sequence")
			.toString();
		Logger.debug(CLASS_ID, new StringBuffer("-lookupMetricColNames-  query string... " ).append( query ).toString(), null);
		try{
			st = con.createStatement();
			rs = st.executeQuery(query);
			while (rs.next()){
				resColNames.add(rs.getString("result_column_name"));
				temp_col_types.add(""+rs.getInt("column_type"));
				temp_col_names.add(rs.getString("user_column_name"));
				pkColSeq.add(rs.getString("column_sequence"));
			}
		}
		catch(SQLException ex){
			Logger.error(CLASS_ID, "SQL Exception while gettting metric column details.", ex);
			throw ex;
		}
		finally{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(st);
		}
	}


	/**
	 * <p>Constructs the mandatory filter (from si_metric_filters) expression to be included in the where clause while 
	 * executing the metric</P>
	 * @param con JDBC Connection
	 * @param metricId metric id
	 * @param userId user id
	 * @param entId enterprise id
	 * @return mandatory filter expression to be included in the where clause
	 */

	public static String getMandatoryFilterExpressions( Connection con, String metricId, String userId, String entId )
	throws SQLException{
		return getMandatoryFilterExpressions( con, metricId, userId, entId, null, null );
	}
	public static String getMandatoryFilterExpressions(Connection con, String metricId, String userId, String entId, ArrayList paramValues, ArrayList paramNames)
	throws SQLException{
		return getMandatoryFilterExpressions( con, metricId, userId, entId, paramValues, paramNames, false );
	}
	/**
	 * <p>Constructs the mandatory filter (from si_metric_filters) expression to be included in the where clause while 
	 * executing the metric</P>
	 * @param con JDBC Connection
	 * @param metricId metric id
	 * @param userId user id
	 * @param entId enterprise id
	 * @return mandatory filter expression to be included in the where clause
	 */

	public static String getMandatoryFilterExpressions(Connection con, String metricId, String userId, String entId, ArrayList paramValues, ArrayList paramNames, boolean addQuote )
	throws SQLException{
		String query ="";
		String manFilterExpression = "";
		String exp = "";
		PreparedStatement ps = null;
		ResultSet rs = null;
		PreparedStatement ps1 = null;
		ResultSet rs1 = null;
		try{
			query = new StringBuffer()
			.append("SELECT EXPRESSION")
			.append(" FROM SI_METRIC_FILTERS")
			.append(" WHERE METRIC_ID = ").append(metricId)			 
			.append(" AND MANDATORY_FLAG = 1 ")
			.append(" AND (MASK_FLAG != 'Y' OR MASK_FLAG is null)")
			.toString();
			Logger.debug(CLASS_ID, new StringBuffer( "... quer... " ).append( query ).toString(), null);
			ps = SQLHelper.prepareStatement(con, query);
			rs = SQLHelper.executeQuery(con, ps);

			while ( rs.next()) 
			{
				boolean constructFalseExpression = false;
				exp = rs.getString("EXPRESSION");				

				StringBuffer expression= new StringBuffer(exp);						
				StringBuffer profileName = new StringBuffer();
				while(FilterSubstitutions.isMoreProfileName(expression, profileName) ){
					query = new StringBuffer()
					.append("SELECT PROFILE_VALUE")
					.append(" FROM SI_PROFILES A, SI_USER_PROFILES B")
					.append(" WHERE USER_ID =").append(userId)
					.append(" AND PROFILE_NAME = ?")
					.append(" AND A.ENTERPRISE_ID =").append(entId)
					.append(" AND A.PROFILE_ID = B.PROFILE_ID")
					.toString();
					Logger.debug(CLASS_ID, new StringBuffer("... quer... " ).append( query ).toString(), null);

					try{
						ps1 = SQLHelper.prepareStatement(con, query);
						ps1.setString(1, profileName.toString());
						rs1 = SQLHelper.executeQuery(con, ps1);
						String profileValue ="";
						if(rs1.next())
							profileValue = rs1.getString("profile_value");
						else
							profileValue = "null";
						if( profileValue.equals("%")){
							constructFalseExpression =true;
							break;
						}
						if( !addQuote ){
							replaceInExpression( profileName, profileValue, expression );
						}else{
							replaceInExpression( profileName, SQLHelper.stringQuote( profileValue ), expression );
						}
					}
					finally{
						SQLHelper.closeResultSet(rs1);
						SQLHelper.closeStatement(ps1); 
					}
				} //while more profile names

				if(!constructFalseExpression)
					manFilterExpression = new StringBuffer().append(manFilterExpression)
					.append(" and (")
					.append(expression.toString())
					.append(")").toString();
			} // mandatory filters loop ends


			Logger.debug(CLASS_ID, "..................MANDATORY FILTER EXPRESSIONS....................... ", null);
			Logger.debug(CLASS_ID, new StringBuffer( "...................... " ).append( manFilterExpression ).toString(), null);
			return manFilterExpression ;

		}
		catch(SQLException sqle){
			Logger.error(CLASS_ID, "Error while retrieving mandatory filter expressions info", sqle);
			throw sqle;
		}
		finally{
			SQLHelper.closeResultSet(rs); 
			SQLHelper.closeStatement(ps);
		}

	}
	public static void replaceInExpression( StringBuffer profileName, String profileValue, StringBuffer expression ){
		String expr = expression.toString();
		String pn = new StringBuffer( "('@" ).append( profileName.toString( ) ).append( "@')" ).toString( );
		String pv = new StringBuffer( "'" ).append( profileValue ).append( "'" ).toString( );
		if( profileValue.equalsIgnoreCase( "null" ) )
			pv = "null";
		if( profileValue.equalsIgnoreCase( "sysdate" ) ){
			String temp = new StringBuffer( "to_date(" ).append( pn ).append( " , 'MON-DD-YYYY')" ).toString( );
			if( expr.indexOf( temp ) > -1 ){
				pn = temp;
				Logger.debug( CLASS_ID,  "--replaceInExpression-- Found sysdate in profile value", null );
			}
			pv = profileValue;
		}
		Logger.debug( CLASS_ID, 
				new StringBuffer( "--replaceInExpression-- profileName, profileValue ")
				.append( pn ).append( ", " ).append( pv ).toString(), null);
		String newExpr = Reportsutils.doSearchReplace(expr, pn, pv);
		Logger.debug(CLASS_ID, new StringBuffer("--replaceInExpression-- expression after substitution ").append(newExpr).toString(), null);
		expression.setLength(0);
		expression.append(newExpr);
	}
	/**
	 * <p>Gets the report metric timestamp from the database using the given query.</p>
	 * @param query the query returning the timestamp in its first column and INSTANCE_REC_NUM.
	 * @return the timestamp in String format
	 */  
	public static String getTimestampFromDB(String query, Connection con, NLSHolder holder) throws ReportsrunException {
		String reportTimestamp=null;
		Statement st = null;
		ResultSet rs = null;
		try{
			st = con.createStatement();		
			SimpleDateFormat sdf = null;
			Locale rptLocale = holder.getLocale();
			if ( rptLocale != null )
				sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss Z", rptLocale );
			else
				sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss Z" );
			
			TimeZone tz = holder.getTimeZone();
			if ( tz == null )
				tz = TimeZone.getDefault();
			sdf.setTimeZone( tz );
			
			Logger.debug( CLASS_ID, new StringBuffer( "-getTimestampFromDB-  query string... " ).append( query ).toString(), null );
			rs = st.executeQuery(query);
			if (rs.next())
			{
				int instanceRec = rs.getInt("INSTANCE_REC_NUM");
				instanceRec = ( rs.wasNull() ? -1 : rs.getInt( "INSTANCE_REC_NUM" ) );
				if( instanceRec == 0 )
					throw new ReportsrunException( ReportsrunException.REPORT_INFOLET_RUN_ERROR );
				Timestamp tt = rs.getTimestamp(1);
				if (tt != null && !rs.wasNull())
					reportTimestamp = sdf.format(tt);
			}
		}
		catch(Exception e){
			Logger.debug(CLASS_ID, "Error while retrieving timestamp", e);
		}
		finally{
			SQLHelper.closeResultSet( rs );
			SQLHelper.closeStatement( st );
		}
		return reportTimestamp;
	}

	public static String getTimeStampFromResultSet( ResultSet rs, NLSHolder holder ){
		String reportTimestamp =null;
		SimpleDateFormat sdf = null;
		Locale rptLocale = holder.getLocale();
		if ( rptLocale != null )
			sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss Z", rptLocale );
		else
			sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss Z" );
		
		TimeZone tz = holder.getTimeZone();
		if ( tz == null )
			tz = TimeZone.getDefault();
		sdf.setTimeZone( tz );
		try{
			if (rs.next()){
				reportTimestamp  = sdf.format(rs.getTimestamp("METRIC_COMPLETED_DATE"));
			}

		}
		catch(SQLException e){

			Logger.error(CLASS_ID, "Error while retrieving timestamp", e);
			return reportTimestamp;

		}
		catch(Exception e){
			Logger.error(CLASS_ID, "Error while retrieving timestamp", e);
			return reportTimestamp;
		}
		return reportTimestamp;
	}
	/** Checks if orderby and groupby options are valid
	 *  If not valid, the order by list is left unchanged.
	 */
	public static void resetOrderBy(ArrayList orderbyArr, ArrayList groupbyArr){
		Logger.debug(CLASS_ID, new StringBuffer("-resetOrderBy- orderData input").append(orderbyArr).toString(), null);
		Logger.debug(CLASS_ID, new StringBuffer("-resetOrderBy- groupBy input").append(groupbyArr).toString(), null);
		int[] order_by = new int[orderbyArr.size()];
		int[] group_by = new int[groupbyArr.size()];
		for (int i = orderbyArr.size() -1; i>=0; i--){
			String tempOrder = (String)orderbyArr.get(i);
			if (tempOrder != null && tempOrder.length() > 0)
				order_by[i] = Integer.parseInt(tempOrder);
			else
				order_by[i] = 0;
		}
		int maxGBy = 0;
		for (int i = groupbyArr.size() -1; i>=0; i--){
			String tempGroup = (String)groupbyArr.get(i);
			if (tempGroup != null  && tempGroup.length() > 0){
				group_by[i] = Integer.parseInt(tempGroup);
				if (group_by[i] > maxGBy)
					maxGBy = group_by[i];
			}
			else
				group_by[i] = 0;
		}
		//Bump duplicates in the group by list so that every rank is distinct
		for (int i = 0; i < group_by.length; i++){
			int num = group_by[i];
			for (int j = i+1; num > 0 && j < group_by.length; j++){
				if (num == group_by[j]){
					group_by[j]++;
					maxGBy++;
				}
			}
		}
		Logger.debug(CLASS_ID, new StringBuffer( "-resetOrderBy-" )
				.append( "max group by value is ")
				.append( maxGBy ).toString(), null);
		for (int i = group_by.length-1; i>=0; i--){
			if ((group_by[i] != 0  && order_by[i] != 0)){
				Logger.info( CLASS_ID, "Invalid formatting. Resetting orderby to groupby", null);
				return;
			}
			if (group_by[i] != 0)
				order_by[i] = group_by[i];
			else if (order_by[i] != 0)
				order_by[i] = order_by[i] + maxGBy;
		}
		for (int i = order_by.length-1; i>=0; i--){
			orderbyArr.set(i,  ""+order_by[i]);
		}
		Logger.debug(CLASS_ID, new StringBuffer("-resetOrderBy- orderData output").append(orderbyArr).toString(), null);
	}

	/**
	 * <p>Retrieves the column color format properties.</p> 
	 * @return an Arraylist with the color format details. Each column color condition is an ArrayList of 
	 * condition, column sequence, text color, fill color, isEntireRowColored boolean and condition id.
	 */
	public static ArrayList getColColorConditionsFromDB(Connection con, long reportId){

		ArrayList allConditions = new ArrayList();
		String query = new StringBuffer()
		.append("SELECT cc.column_seq, condition_id, condition, ")
		.append(" text_color, fill_color, entire_row ")
		.append(" FROM si_report_col_color_conditions cc, si_report_columns rc")
		.append(" WHERE cc.column_seq = rc.column_sequence")
		.append(" AND cc.report_id = rc.report_id")
		.append(" AND rc.column_size > 0 ")
		.append(" AND cc.report_id = ").append(reportId)
		.append(" ORDER BY cc.column_seq")
		.toString();
		Logger.debug(CLASS_ID, new StringBuffer("color conditions query is ").append(query).toString(), null) ;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			ps = SQLHelper.prepareStatement(con, query);
			if (ps != null){
				rs = SQLHelper.executeQuery(con, ps);
				if (rs != null){
					while (rs.next()){
						ArrayList formatDetails = new ArrayList();
						formatDetails.add( rs.getString("condition") );
						formatDetails.add(new Integer(rs.getInt("column_seq")));
						formatDetails.add(new Integer(rs.getInt("text_color")));
						formatDetails.add(new Integer(rs.getInt("fill_color")));
						formatDetails.add(new Boolean((rs.getString("entire_row")).equalsIgnoreCase("Y")));
						formatDetails.add(new Integer(rs.getInt("condition_id")));
						allConditions.add(formatDetails);  
					}
				}
			}
		}
		catch(java.sql.SQLException sqle){
			Logger.error(CLASS_ID, "Error while retrieving report formatting info", sqle);
		}
		catch(Exception ex){
			Logger.error(CLASS_ID, "Exception while retrieving color condtions", ex);
		}
		finally{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(ps);
		}
		return allConditions;
	}

	/**
	 * @param totalCol list receiving the page totals
	 * @param bShowGrandTotal True to show grand total
	 * @param nGrandTotal grand total values
	 */
	private static void loadPageTotal(List totalCol, boolean bShowGrandTotal, double[] nGrandTotal){   
		String total="";
		if(bShowGrandTotal){
			for(int i=0; i < nGrandTotal.length; i++){
				total = "";
				//Remove trailing zero (.0) from numbers
				if ((nGrandTotal[i] - Math.floor(nGrandTotal[i])) < eps ) 
					total = Long.toString((long)(nGrandTotal[i]));
				else
					total = Double.toString(nGrandTotal[i]);
				totalCol.add(total);
			}
			Logger.debug(CLASS_ID, new StringBuffer( "-lookupReportData- page total " ).append( totalCol ).toString(), null);
		}//endif bShowGrandTotal
	}

	/**
	 * <p>Refreshing the report and retrieves the report data.</P>
	 * @param query Report query for the report
	 * @param temp_col_types Column Types
	 * @param maxrows max rows
	 * @param maxcharsinlob number of chars in the lob to be consided for the report
	 * @param rowSizeMaxReachedFlag flags to indicate of the actual result is more then the specified count, if reached the max_rows/maxcharsinlob.
	 * @param con Database connection
	 * @return ArrayList report data.
	 * @throws SQLException SQL exception that occured.
	 * @throws Exception Exception occurred
	 */
	public static ArrayList lookupReportData( String query, List temp_col_types, int maxrows,
			int maxcharsinlob, HashMap rowSizeMaxReachedFlag, Connection con, NLSHolder holder ) throws SQLException, Exception {
		int counter =0;
		ArrayList dataRows = new ArrayList();
		Statement stmt = null;
		ResultSet rs = null;
		String tempColType ="";
		try{
			int col_num =1;
			stmt = con.createStatement();
			rs = stmt.executeQuery(query);
			SimpleDateFormat df = null;
			Locale rptLocale = holder.getLocale();
			if ( rptLocale != null )
				df = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss Z", rptLocale );
			else
				df = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss Z" );
			
			TimeZone tz = holder.getTimeZone();
			if ( tz == null )
				tz = TimeZone.getDefault();
			df.setTimeZone( tz );
			while (rs.next()) {
				counter++;
				ArrayList dataRow = new ArrayList();
				col_num=1;
				for (int i = 0; i < temp_col_types.size(); i++) {
						tempColType = (temp_col_types.get(i).toString()); 						
					switch ( Integer.parseInt( tempColType ) ){
					case 3 :
						double value = rs.getDouble(col_num);
						//Remove trailing zero (.0) from numbers
						if (( value - Math.floor(value) < eps ) ){
							dataRow.add( rs.wasNull() ? "" : Long.toString((long)(value)) );
						}
						else{
							dataRow.add( rs.wasNull() ? "" : Double.toString(value) );
						}
						break;
					case 4 :									  		    
						Clob importClob = rs.getClob(col_num);
						String clobData = "";
						if (!rs.wasNull()) {
							long start = System.currentTimeMillis();
							clobData = Reportsutils.putCLOBInString(importClob, maxcharsinlob);
							Logger.debug(CLASS_ID, new StringBuffer( "getting clob " ).append( clobData )
									.append( " in " )
									.append( (System.currentTimeMillis() - start) ).toString(), null);							
						}
						dataRow.add( clobData == null ? "" : clobData );
						break;
					case 2 : 
						Timestamp timestamp = rs.getTimestamp(col_num);
						if (timestamp != null){
							dataRow.add( df.format(timestamp) );
						}
						else
							dataRow.add( "" );
						break; 
					default:
						Logger.warning(CLASS_ID, new StringBuffer("Invalid column type ").append(temp_col_types.get(i)).append( " for column " ).append(col_num).append(" varchar assumed.").toString(),null);
					//Assume others to default to varchar. 
					case 1 :
						String temp = rs.getString(col_num);
						dataRow.add( temp == null ? "" : temp );
					}// end switch
					col_num++;
				} // end colloop
				dataRows.add(dataRow);	
				if (counter == maxrows){
					rowSizeMaxReachedFlag.put("ROW_SIZE_MAX_REACHED", "CLIPPED");
					return dataRows;
				}
			}//end record while loop
		}
		catch(SQLException sqle){
			Logger.error(CLASS_ID, "SQL excpetion while getting report data.", sqle);
			throw sqle;
		}
		finally{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt); 
		}
		return dataRows;
	}//end of lookupReportData

	/**
	 * Following method used to determine which of the columns is context sensitive. If the result column of
	 * the report is used as parameter in any drill-down report or form then that column is context sensitive.
	 * @param colMap - column map containing the REPORT_ID of the report.
	 * @param orgReportColDetails - array containing the column sequence numbers of the report.
	 * @param con - database connection
	 * */
	@SneakyThrows
	public static ArrayList getIsContextSensitiveColsFromDB(HashMap colMap,
			ArrayList orgReportColDetails, Connection con) {
		ArrayList isContextSens = new ArrayList();
		final ArrayList contextSensInfo = new ArrayList();
		String query = null;
		query = new StringBuffer()
		.append("select distinct NVL(c.DISPLAY_COLUMN_SEQ, c.INPUT_COLUMN_SEQ) from si_report_report_param_mapping c, si_reports r, si_metrics m")
		.append(" where c.PARENT_REPORT_ID=?")
		.append(" and c.CHILD_REPORT_ID=r.REPORT_ID")
		.append(" and r.METRIC_ID=m.METRIC_ID")
		.append(" and not ((m.START_DATE >= nvl(m.END_DATE, m.START_DATE+1)")
		.append("     or nvl(m.END_DATE,sysdate+1) < sysdate)")
		.append("     and m.METRIC_RUN_MODE = ").append(1).append(")")
		.append(" and not (r.START_DATE >= nvl(r.END_DATE, r.START_DATE+1)")
		.append("     or nvl(r.END_DATE, sysdate+1) < sysdate)")
		.append(" UNION ")
		.append("SELECT distinct d.DISPLAY_COLUMN_SEQ ")
		.append(" from si_report_form_param_mapping d, si_metrics e ")
		.append(" where d.PARENT_REPORT_ID=?")
		.append(" and d.CHILD_FORM_ID = e.metric_id and e.metric_type=10 ")
		.append(" and d.input_column_seq <> 0")
		.append(" and not ((e.START_DATE >= nvl(e.END_DATE, e.START_DATE+1)")
		.append(" or nvl(e.END_DATE,sysdate+1) < sysdate)")
		.append(")")
		.toString();
		Logger.debug(CLASS_ID, new StringBuffer( "...query..." ).append( query ).toString(), null);
		String parentReportId = (String)colMap.get("REPORT_ID");
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			ps = SQLHelper.prepareStatement(con, query);
			ps.setString(1, parentReportId);
			ps.setString(2, parentReportId);
			rs = SQLHelper.executeQuery(con, ps);
			while( rs.next( ) )
			{
				HashMap infoMap = new HashMap( );
				infoMap.put( "COL_SEQ_NUM", rs.getString( 1 ) );
				contextSensInfo.add( infoMap );    
			}
		}
		finally{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(ps);
		}
		for (int i=0; i<orgReportColDetails.size(); i++)
		{
			String colseqNum = (String)orgReportColDetails.get(i);
			isContextSens.add(new Boolean(false));
			for(int j=0; j<contextSensInfo.size(); j++)
			{
				HashMap infoMap = (HashMap)contextSensInfo.get(j);
				String colNum = (String)infoMap.get("COL_SEQ_NUM");
				if (colNum.equals(colseqNum))
				{
					isContextSens.set(i, new Boolean(true));
					break;
				}
			}
		}
		return isContextSens;
	}
	/**
	 * @param con Connection object
	 * @param reportId Live report id whose type is to be obtained.
	 * @return Report type.
	 */
	public static int getReportType (Connection con, String reportId) { 
		PreparedStatement ps = null;
		ResultSet rs = null;
		int reportType = 1;
		String query  = new StringBuffer()
		.append("Select report_type from si_reports where report_id = ?")
		.toString();
		try{
			ps = SQLHelper.prepareStatement(con, query);
			ps.setString(1, reportId);
			rs = SQLHelper.executeQuery(con, ps);
			if( rs.next() )
				reportType= rs.getInt( "report_type" );
		}
		catch(SQLException sqle){
			Logger.error(CLASS_ID, "Error while getting the report type ", sqle);
			return reportType;
		}
		finally{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(ps);
		}
		return reportType;
	}
	//get the template file name
	static String getTemplateFileName(Connection con, String reportId) {
		return SQLHelper.executeQuery(con, new StringBuffer("SELECT TEMPLATE_NAME FROM SI_REPORTS WHERE REPORT_ID = ")
				.append(reportId).toString(), 1,
				"" );
	}
	/**
	 * Following method is used to lookup the groupBy details from the database.
	 * @param queries Group by queries, one for each group by level
	 * @param reportTypes Group by column types
	 * @param reportColumns Column details for the Group By
	 * @param report - Data structure containing all the report interested information
	 * @param reportRequested -
	 * @param conn database connection
	 * @param columnTruncationLength - Column Truncation Length 
	 * @return lines for Group By content
	 */
	static List lookupGroupbyDetails( List queries, List reportTypes, List reportColumns, Report report, HashMap reportRequested, Connection conn, int columnTruncationLength, NLSHolder holder ) {
		ResultSet rs = null;
		Statement st = null;
		SimpleDateFormat df = null;
		
		List lines = null; // one line for each group by level
		if ( queries == null )
			return new ArrayList( 0 );
		else
			lines = new ArrayList( queries.size( ) );
		// Following is list of List of column types arraylist.
		List list_of_reportTypes = getGroupByColTypes( report, queries.size( ) );
		List individualGroupColTypes = null; // col types for a single group by level
		ArrayList data_types 		= new ArrayList( reportColumns.size( ) );
		List format_to_display 		= new ArrayList( reportColumns.size( ) );
		for ( int i = 0; i < reportColumns.size( ); i++ )
			format_to_display.add( "" );
		int[] format_details 		= new int[reportColumns.size()];
		boolean[] formatterList 	= Reportsdetails.getFormatterList( reportTypes, reportColumns, data_types, format_details, holder );
		
		List rowData 			= null; // each row at each group by level
		
		Locale rptLocale = holder.getLocale( );
		if( rptLocale != null )
			df = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss Z", rptLocale );
		else
			df = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss Z" );
		
		TimeZone tz = holder.getTimeZone( );
		if ( tz == null )
			tz = TimeZone.getDefault( );
		df.setTimeZone( tz );
		
		try {
			st = conn.createStatement();
			// fill data from all group by levels
			for (int i = 0; i < queries.size(); i++) {	
				// iterate over each group by level
				// load data for each level at this point.
				ArrayList lineData = new ArrayList();
				individualGroupColTypes = (ArrayList) list_of_reportTypes.get( i );
				// Iterate over each column at this level
				rs = st.executeQuery((String) queries.get(i));
				while ( rs.next( ) ){
					rowData = new ArrayList( );
					int reportCol_index = 0;
					// load data into each row of this level
					for ( int j = 0; j < reportTypes.size( ); j++ ){
						int coltype = Integer.parseInt( (String)reportTypes.get( j ) );
						reportCol_index++;
						addToGroupByResults(rs, reportCol_index, coltype, (ArrayList) rowData, df );
					}
					lineData.add(rowData);
				}
				// update results info for each row of the modified line.
				Reportsdetails.applyDataFormatting( lineData, data_types, format_details, formatterList, reportColumns, format_to_display, null, holder );
				lines.add(lineData); 
			}
			return lines;
		} catch (SQLException sqle) {
			Logger.error(CLASS_ID, "SQLException while getting group by results", sqle);
			return null;
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(st);
		}
	}
	/** Correlates the column types of the report to the group by levels, 
	 * returning one list of column types for each level */
	static List getGroupByColTypes( Report report, int num_levels ){
		List listGroupByColTypes = new ArrayList( num_levels );
		ArrayList reportColTypes = (ArrayList) report.getColumnResultTypes( );
		int[] groupByArr = report.getGroupByArr( );
		
		for ( int i = 1; i <= num_levels; i++ ){
			ArrayList types = new ArrayList( );
			for ( int j = 0; j < groupByArr.length; j++ ){
				if ( i == groupByArr[ j ] ){
					types.add( reportColTypes.get( j ) );
				}
			}
			listGroupByColTypes.add( types );
		}
		return listGroupByColTypes;
	}// end getGroupByColTypes
	/**
	 * @param rs Result set from the query
	 * @param tempcol Column number information in the query
	 * @param numCol_type Column type information
	 * @param rowData - Data container where each result set column is added to rowData
	 * @param df format used for timestamps
	 * */
	static void addToGroupByResults ( ResultSet rs, int tempcol, int numCol_type,	
			 ArrayList rowData, SimpleDateFormat df) throws SQLException {
		
		    try{
		    	switch (numCol_type) {
				case 3:
					double value = rs.getDouble(tempcol);
					String numberString ="";
					//Remove extra '.0' from the number before displaying it
					if (( value - Math.floor(value) < eps ) ){
						numberString = rs.wasNull() ? "" : Long.toString( (long)( value ) ) ;
					}
					else{
						numberString = rs.wasNull() ? "" : Double.toString(value); 
					}
					rowData.add(numberString);
					break;
				case 4:
					rowData.add("");
					break;
				case 2:
					Timestamp time = rs.getTimestamp( tempcol );
					if ( time != null )
						rowData.add(df.format( time ) );
					else
						rowData.add( "" );
					break;
				default:
					Logger.warning(CLASS_ID, new StringBuffer( "Invalid column type " ).append( numCol_type )
							.append( " for column " )
							.append( tempcol )
							.append( " varchar assumed." )
							.toString(), null );
				//Assume others to default to varchar.
				case 1:
					String colValue = rs.getString(tempcol);
					colValue =  colValue == null ? "" : colValue; 
					rowData.add(colValue);
		    	}
			}
			catch(SQLException sqle){
				throw sqle;
			}
	}//end addToGroupByResults
	/**
	 * <p>Gets the User access rights from the database and returns the result in the form of Map.</p>
	 * @param con connection to the database
	 * @param userId - Id of the user
	 */
	public static Map getUserAccessRights( Connection con, String userId ){
		if(ResponsibilitiesHelper.hasResp( con, userId, ResponsibilitiesHelper.MANAGE_DOCUMENTS )){
			Map map = new HashMap();
			map.put("SHOW_ALL_LINKS", "YES");
			return map;
		}
		ArrayList rightsLookup =  Userroledefine.getRightsLookup(con);
		String query = new StringBuffer( )
		.append( "SELECT metric_id, instance_id, colseq, rights ")
		.append( " FROM ms_dms_user_docs_v" )
		.append( " WHERE user_id = " ).append( userId )
		.toString( );
		Logger.debug( CLASS_ID, new StringBuffer( "Query to get access rights " ).append( query ).toString(), null );
		Map map = new HashMap( );
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			stmt = SQLHelper.prepareStatement( con, query );
			if( stmt != null ){
				rs = SQLHelper.executeQuery( con, stmt );
				if( rs != null ){
					while( rs.next( ) ){
						StringBuffer strBuf = new StringBuffer( );
						strBuf.append( rs.getString( "METRIC_ID" ) ).append( "," );
						strBuf.append( rs.getString( "COLSEQ" ) ).append( "," );
						strBuf.append( rs.getString( "INSTANCE_ID" ) );
						int rightSeq = DocUserRoles.getUserAccessRights(rightsLookup, rs.getString("RIGHTS"));
						map.put( strBuf.toString( ), String.valueOf(rightSeq ));
					}
				}
			}
		}catch(SQLException sqle){
			Logger.error( CLASS_ID, "Error while getting access rights", sqle );
		}finally{
			SQLHelper.closeResultSet( rs );
			SQLHelper.closeStatement( stmt );
		}
		Logger.debug( CLASS_ID, new StringBuffer( "access rights map " ).append( map ).toString(), null );
		return map;
	}
	/**
	 * <p>Checks if the report is marked as disabled.</P>
	 * @param con Connection object
	 * @param reportID Report id 
	 * @param userId User id, not used.
	 * @return true if report is disabled.
	 */
	public static boolean isReportDisabled(Connection con, int reportID, int userId) {
		
		boolean bRet = false;
		String query = null;
		query = new StringBuffer()
		.append("select report_enabled ")
		.append (" from si_reports_v ")
		.append(" where report_id = ").append(reportID).toString();
		String result = SQLHelper.executeQuery(con, query, 1, "N" );
		bRet = "Y".equals(result) ? false :true;
		if (bRet)
			Logger.debug(CLASS_ID, new StringBuffer("Report is enabled ").append(bRet ).toString(), null);
		
		return bRet;
	}
	/**
	 * Following method is used to get the Report Data.
	 * @param query Report query
	 * @param temp_col_types Column types for the Report
	 * @param maxrows Max rows to be displayed in the report.
	 * @param maxcharsinlob - Max char info in the Lob.
	 * @param rowSizeMaxReachedFlag - 'Row Size Max Reached' info will be added to the map if the actual rows  > max rows info.
	 * @param conn - Database connection object.
	 * @return dataRow containing the Report content.
	 */
	public static ArrayList lookupReportColumnData(String query, ArrayList temp_col_types,int maxrows, int maxcharsinlob, HashMap rowSizeMaxReachedFlag, Connection conn, NLSHolder holder) {
		int count =0;
		ArrayList dataRow = new ArrayList();
		Statement stmt = null;
		ResultSet rs = null;
		try{
			stmt = conn.createStatement();
			rs = stmt.executeQuery(query);
			SimpleDateFormat df = null;
			Locale rptLocale = holder.getLocale();
			if ( rptLocale != null )
				df = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss Z", rptLocale );
			else
				df = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss Z" );
			
			TimeZone tz = holder.getTimeZone();
			if ( tz == null )
				tz = TimeZone.getDefault();
			df.setTimeZone( tz );
			while (rs.next()) {
				count++;
				int col_num = 1;
				String clobData ;
				for (int i = 0; i < temp_col_types.size(); i++) {
					switch ( Integer.parseInt( temp_col_types.get( i ).toString() ) ){
					case 3:
						double value = rs.getDouble(col_num);						
						if ((value - Math.floor(value) < eps ))
							dataRow.add( rs.wasNull() ? "" : Long.toString((long)(value)) );
						else
							dataRow.add( rs.wasNull() ? "" : Double.toString(value) );
						break;
					case 4:
						Clob importClob = rs.getClob(col_num);
						clobData = "";
						if (!rs.wasNull()) {
							long start = System.currentTimeMillis();
							clobData = Reportsutils.putCLOBInString(importClob, maxcharsinlob);
							Logger.debug(CLASS_ID, new StringBuffer("getting clob ").append(clobData).append( " in " )
										.append( ( System.currentTimeMillis() - start )).toString(), null);							
						}
						dataRow.add(clobData == null ? "" : clobData );
						break;
					case 2 :
						Timestamp timestamp = rs.getTimestamp(col_num);						
						if (timestamp != null){
							dataRow.add( df.format(timestamp) );
						}
						else
							dataRow.add( "" );
						break; 						
					default:
						Logger.warning(CLASS_ID, new StringBuffer( "Invalid column type " ).
									append( temp_col_types.get( i ) )
									 .append( " for column " )
									.append( col_num )
									.append( " varchar assumed." )
									.toString(), null);
					//Assume others to default to varchar.
					case 1:
						String tempText = rs.getString(col_num);
						dataRow.add( tempText == null ?  "" : tempText  );
					}// end switch
					col_num++;
				}
				if (count == maxrows){
					rowSizeMaxReachedFlag.put("ROW_SIZE_MAX_REACHED", "CLIPPED");
					return dataRow;
				}				
			}//end record while loop
			
		}
		catch(SQLException sqle){
			Logger.error(CLASS_ID, new StringBuffer( "Exception occured while executing the following" )
			.append( " query \n" ).append( query )
			.toString(), null );
			
			Logger.error(CLASS_ID, "SQL excpetion while getting report data.", sqle);
			return dataRow;
		}
		finally{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}
		return dataRow;
	}

	/**
	 * Looks up the run mode and archive flag of the given metric.
	 * @param con - Connection object
	 * @param reportId - id of the metric to look up
	 * @param result - map receiving REPORT_TYPE and ARCHIVE_FLAG
	 */
	@SneakyThrows
	public static void lookupReportMetricInfo ( Connection con, String reportId, final HashMap result ){
		SQLHelper.executeQuery( con, new StringBuffer( "SELECT METRIC_ID, METRIC_RUN_MODE,")
									.append( " ARCHIVE_FLAG FROM si_metrics WHERE METRIC_ID = " )
									.append( reportId ).toString(), 
		new ResultHandler( ){
			public void handle( ResultSet rs ) throws SQLException{
				if( rs.next( ) ) {
					result.put( "REPORT_TYPE", String.valueOf( rs.getInt( "METRIC_RUN_MODE" ) ) );
					result.put( "ARCHIVE_FLAG", rs.getString( "ARCHIVE_FLAG" ) );
				}
			}
		}
		);
	}

	/**
	 * <p>Reads the rows of the current page from the scrollable result set and accumulates the page totals.</p>
	 * @param rs scrollable result set of the report
	 * @param scroller helper positioning the result set on the requested page
	 * @param instanceRecNums receives the INSTANCE_REC_NUM of each row read
	 * @param maxrows max rows
	 * @param maxcharsinlob number of chars in the lob to be considered
	 * @param reportColumns ReportColumn objects of the report
	 * @param pageTotals receives the page totals
	 * @param reqParams request params; START_ROW and END_ROW are read, ROW_SIZE_MAX_REACHED is set when clipped
	 * @return the rows of the page
	 * @throws ReportsrunException if a database access error occurs
	 */
	public static ArrayList lookupReportResultData( ResultSet rs, ScrollHelper scroller, ArrayList instanceRecNums, int maxrows,
			int maxcharsinlob, List reportColumns, ArrayList pageTotals, HashMap reqParams, NLSHolder holder ) throws ReportsrunException {
		ArrayList dataRows = new ArrayList();
		boolean bShowGrandTotal = true;
		int rowNum = 0;
		double[] nGrandTotal;
		try{
			int colCount = reportColumns.size();
			nGrandTotal = new double[colCount];
			String[] resultCols = new String[colCount];
			int[] colTypes = new int[colCount];
			int idx = 0;
			for ( ReportColumn column : (List<ReportColumn>) reportColumns ){
				resultCols[idx] = column.getResultColumn();
				colTypes[idx] = column.getType();
				idx++;
			}
			SimpleDateFormat df = null;
			Locale rptLocale = holder.getLocale();
			if ( rptLocale != null )
				df = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss Z", rptLocale );
			else
				df = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss Z" );
			
			TimeZone tz = holder.getTimeZone();
			if ( tz == null )
				tz = TimeZone.getDefault();
			df.setTimeZone( tz );
			String startRowParam = (String)reqParams.get("START_ROW");
			String endRowParam = (String)reqParams.get("END_ROW");
			int startRow = 0;
			int endRow = 0;
			if ( startRowParam != null && endRowParam != null ){
				try{
					startRow = Integer.parseInt( startRowParam );
					endRow = Integer.parseInt( endRowParam );
				}
				catch( NumberFormatException nfe ){
					// invalid range, the scroll helper positions the result set
				}
			}
			if ( startRow > 0 && endRow > 0 ){
				Logger.debug(CLASS_ID, new StringBuffer( "start row, end row " ).append( startRow )
						.append( " , " ).append( endRow ).toString(), null);
				if ( rs.absolute( startRow ) )
					rowNum = startRow;
			}
			else
				rowNum = scroller.adjustStartPosition( rs );
			if ( rowNum < 0 )
				return dataRows;
			do{
				if ( scroller.next( ) ){
					ArrayList dataRow = new ArrayList( colCount );
					for ( int i = 0; i < colCount; i++ ){
						String colName = resultCols[i];
						switch ( colTypes[i] ){
						case 2 :
							Timestamp timestamp = rs.getTimestamp(colName);
							if (timestamp != null){
								dataRow.add( df.format(timestamp) );
							}
							else
								dataRow.add( "" );
							break;
						case 3 :
							double value = rs.getDouble(colName);
							if ( bShowGrandTotal )
								nGrandTotal[i] += value;
							//Remove trailing zero (.0) from numbers
							if ( value - Math.floor(value) < eps )
								dataRow.add( rs.wasNull() ? "" : Long.toString((long)(value)) );
							else
								dataRow.add( rs.wasNull() ? "" : Double.toString(value) );
							break;
						case 4 :
							String clobData = "";
							Clob importClob = rs.getClob(colName);
							if (!rs.wasNull())
								clobData = Reportsutils.putCLOBInString(importClob, maxcharsinlob);
							dataRow.add( clobData == null ? "" : clobData );
							break;
						default:
							String temp = rs.getString(colName);
							dataRow.add( temp == null ? "" : temp );
						}// end switch
					}
					instanceRecNums.add( new Integer( rs.getInt( "INSTANCE_REC_NUM" ) ) );
					dataRows.add( dataRow );
					if ( rowNum == maxrows ){
						reqParams.put( "ROW_SIZE_MAX_REACHED", "CLIPPED" );
						break;
					}
				}
				else
					rowNum = scroller.adjustEndPosition( rs );
				// past the requested end row, jump to the last row to stop reading
				if ( endRow > 0 && endRow <= rowNum && rs.last( ) )
					rowNum = rs.getRow( );
				rowNum++;
			} while ( rs.next( ) );
		}
		catch( SQLException sqle ){
			Logger.debug(CLASS_ID, "SQL exceptionw while getting data from DB.", sqle);
			throw new ReportsrunException( ReportsrunException.GEN_ERROR );
		}
		if ( bShowGrandTotal )
			loadPageTotal( pageTotals, true, nGrandTotal );
		return dataRows;
	}
}
