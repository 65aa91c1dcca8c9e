/*
 * Static helpers for a metric-editing screen that read si_ tables and Swing JTable models. One
 * group of checks decides whether a column (metric id plus column sequence) may be given user
 * groups or used as an input: canHasUserGroups combines a database reference count with
 * hasUsedAsInputOnScreen, which scans the unsaved screen rows. The other methods fill
 * caller-supplied maps and vectors with lookup values, or return lists of HashMap rows keyed by
 * upper-case column names. Each method that opens its own Statement catches every exception, logs
 * it through Logger, and closes the ResultSet and Statement through SQLHelper in finally, so
 * callers see a fallback result rather than an exception.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JTable;

/**
 * Holds only static methods plus a logging tag, so it keeps no state between calls.
 */
public final class InfoletDB {
	/**
	 * Passed as the source tag to every Logger call in the class.
	 */
	static final String CLASS_ID = "InfoletDB";
	
	// To check whether the column use as input for other infolet
	public static boolean canHasUserGroups(Connection connection, String	strMetricId, String strColumnSeq,
			JTable	adTableProps, JTable	adTableInputs, JTable	adTableDefaultInputs, 
			JTable	adTableColumns, int	iEnterpriseId, int	iUserId) {
		// Starts true and can only move to false: a positive count, a hit on the screen or any
		// exception clears it.
		boolean boolResult = true;
		Statement statement = null;
		ResultSet rs = null;
		String strSql;
		try {
			// Four count subqueries cover parameter inputs, default parameter inputs, column
			// inputs (matching either the display or the stored sequence) and column defaults.
			// Each one excludes rows of the metric itself through metric_id != ?, so a metric
			// referring to its own column does not block it.
			strSql = new StringBuffer().append(
						"select count(*) from si_metric_parameter_inputs a")
						.append(" where a.input_metric_id = ?")
						.append(" and a.input_metric_col_seq = ?")
						.append(" and a.metric_id != ?")
						.append(" UNION ")
						.append(" select count(*) from si_metric_parameter_inputs a")
						.append(" where a.default_input_metric_id = ?")
						.append(" and a.default_input_metric_col_seq = ?")
						.append(" and a.metric_id != ?")
						.append(" UNION ")
						.append(" select count(*) from si_metric_columns a")
						.append(" where a.input_metric_id = ?")
						.append(" and (a.display_column_seq = ?").append(" or a.stored_column_seq = ?").append(")")
						.append(" and a.metric_id != ?")
						.append(" UNION ")
						.append(" select count(*) from si_metric_columns a")
						.append("\twhere a.default_metric_id = ?")
						.append("\tand a.default_column_seq = ?")
						.append(" and a.metric_id != ?").toString();
			Logger.debug(CLASS_ID, new StringBuffer().append("canHasUserGroups sql: ").append(strSql).toString(), null);
			PreparedStatement ps = connection.prepareStatement(strSql);
			statement = ps;
			// Order must match the 13 placeholders, 3 + 3 + 4 + 3, with strColumnSeq used twice in
			// the third block for the display and stored sequences.
			String[] params = {
				strMetricId, strColumnSeq, strMetricId,
				strMetricId, strColumnSeq, strMetricId,
				strMetricId, strColumnSeq, strColumnSeq, strMetricId,
				strMetricId, strColumnSeq, strMetricId};
			for (int p = 0; p < params.length; ++p) {
				ps.setString(p + 1, params[p]);
			}
			rs = ps.executeQuery();
			// UNION drops duplicate rows, so the result holds distinct counts rather than one per
			// subquery. For example, counts 0, 2, 0, 0 come back as two rows, 0 and 2, and the
			// loop stops at the first count above zero.
			while (rs.next()) {
				int iCount = rs.getInt(1);
				if (iCount > 0){
					boolResult = false;
					break;
				}
			}
			// Runs even when the database already said false, so rows edited on the screen but not
			// yet saved are checked as well.
			if (hasUsedAsInputOnScreen(connection, strMetricId, strColumnSeq, adTableProps, adTableInputs, adTableDefaultInputs, adTableColumns, iEnterpriseId, iUserId)){
				boolResult = false;
			}
		} catch(Exception e) {
			// A failed query is treated as "cannot", keeping the column free of user groups.
			boolResult = false;
			Logger.error(CLASS_ID, new StringBuffer().append("exception: ").append(e).toString(), e);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(statement);
		}
		Logger.debug(CLASS_ID, new StringBuffer().append("canHasUserGroups returns: ").append(boolResult).toString(), null);
		return boolResult;
	}
	// To check whether the column is used as input or default input by a row on the screen
	static boolean hasUsedAsInputOnScreen(Connection connection, String strMetricId, String strColumnSeq,
			JTable	adTableProps, JTable	adTableInputs, JTable	adTableDefaultInputs, 
			JTable	adTableColumns, int	iEnterpriseId, int	iUserId) {
		// Set to true on the first screen row whose normal, temporary or default source resolves
		// to this metric id and column sequence.
		boolean boolResult = false;
		try {
			// Row index i is also used to read adTableInputs and adTableDefaultInputs, so those
			// tables must have at least as many rows, aligned with adTableProps. A shorter table
			// throws, which the catch turns into true.
			for (int i = 0; i < adTableProps.getModel().getRowCount(); ++i) {				
				Object oColumnName = adTableProps.getModel().getValueAt(i, 2);
				// Rows with no name in column 2 are skipped, as are their input cells.
				if (oColumnName == null || oColumnName.equals("")){
					continue;
				}
				// Column 4 holds the source and column 5 the temporary source. A null cell throws
				// on toString and ends the scan through the catch.
				String strInputSource = adTableInputs.getModel().getValueAt(i, 4).toString();
				String strInputTmpSource = adTableInputs.getModel().getValueAt(i, 5).toString();

				// sources are in the form <metric name>.<column name>
				if (strInputSource.indexOf(".") > 0 && strInputTmpSource.indexOf(".") > 0){
					String strInputMetricName = strInputSource.substring(0, strInputSource.indexOf("."));
					String strInputMetricColumnName = strInputSource.substring(strInputSource.indexOf(".")+1, strInputSource.length());
					// Only the column part of the temporary source is used; both columns are
					// resolved against the metric named in the main source.
					String strInputTmpMetricColumnName = strInputTmpSource.substring(strInputTmpSource.indexOf(".")+1, strInputTmpSource.length());
					
					int iInputMetricId = SQLMisc.getMetricId(connection, strInputMetricName, iEnterpriseId, iUserId);
					// Compared as text, so strMetricId "42" matches id 42 but "042" or " 42" does
					// not.
					if (strMetricId.equals(iInputMetricId+"")){
						int iColumnSeq = SQLMisc.getColumnSeqId(connection, iInputMetricId, strInputMetricColumnName, "RESULT_COLUMN_NAME");
						int iInputTmpColumnSeq = SQLMisc.getColumnSeqId(connection, iInputMetricId, strInputTmpMetricColumnName, "RESULT_COLUMN_NAME");
						if (strColumnSeq.equals(iColumnSeq+"") || 
							strColumnSeq.equals(iInputTmpColumnSeq+"")){
							boolResult = true;
							break;
						}
					}
				}
				// Reached only when the normal input did not match; the default source uses column
				// 4 of the default-inputs table and the same name.column split.
				String strDefaultSource = adTableDefaultInputs.getModel().getValueAt(i, 4).toString();
				if (strDefaultSource.indexOf(".") > 0){
					String strDefaultMetricName = strDefaultSource.substring(0, strDefaultSource.indexOf("."));
					String strDefaultMetricColumnName = strDefaultSource.substring(strDefaultSource.indexOf(".")+1, strDefaultSource.length());
					int iDefaultMetricId = SQLMisc.getMetricId(connection, strDefaultMetricName, iEnterpriseId, iUserId);
					if (strMetricId.equals(iDefaultMetricId+"")){
						int iColumnSeq = SQLMisc.getColumnSeqId(connection, iDefaultMetricId, strDefaultMetricColumnName, "RESULT_COLUMN_NAME");
						if (strColumnSeq.equals(iColumnSeq+"")){
							boolResult = true;
							break;
						}
					}			
				}
			}
		} catch(Exception e) {
			// On failure the column is reported as in use, which makes canHasUserGroups return
			// false. This is logged only at debug level.
			boolResult = true;
			Logger.debug(CLASS_ID, new StringBuffer().append("exception: ").append(e).toString(), e);
		}
		Logger.debug(CLASS_ID, new StringBuffer().append("hasUsedAsInputOnScreen returns: ").append(boolResult).toString(), null);
		return boolResult;
	}
	
	// To check if the column can be used as input for other infolet
	// in DB no hidden or non-editable user groups are set for this column
  	public static boolean canbeInputColumnFromDB(Connection connection, String strMetricId, String strColumnSeq){
  		// Starts true and becomes false if the column has at least one hidden or non-editable user
  		// group, or if the query fails.
  		boolean boolResult = true;
  		Statement statement = null;
		ResultSet rs = null;
		String strSql;
  		try {
			// The EXISTS over the UNION of both group tables makes the single count non-zero only
			// when the column row exists and has a group row in either table.
			strSql = new StringBuffer().append(
						"select count(*) from si_metric_columns a")
						.append(" where a.metric_id = ?")
						.append(" and a.column_sequence = ?")
						.append(" and exists (select 1 from si_column_hidden_user_groups b")
						.append(" where a.metric_id = b.metric_id and a.column_sequence = b.column_sequence ")
						.append(" union")
						.append(" select 1 from si_column_nonedit_user_groups c")
						.append(" where a.metric_id = c.metric_id and a.column_sequence = c.column_sequence)").toString();
			
			Logger.debug(CLASS_ID, new StringBuffer().append("canbeInputColumnFromDB sql: ").append(strSql).toString(), null);
			PreparedStatement ps = connection.prepareStatement(strSql);
			statement = ps;
			// Both values are bound as strings; the database performs any conversion to the column
			// types.
			ps.setString(1, strMetricId);
			ps.setString(2, strColumnSeq);
			rs = ps.executeQuery();
			while (rs.next()) {
				int iCount = rs.getInt(1);
				if (iCount > 0){
					boolResult = false;
					break;
				}
			}
		} catch(Exception e) {
			// Failure is treated as "cannot be input", the same fallback as canHasUserGroups.
			boolResult = false;
			Logger.error(CLASS_ID, new StringBuffer().append("exception: ").append(e).toString(), e);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(statement);
		}
		Logger.debug(CLASS_ID, new StringBuffer().append("canbeInputColumnFromDB returns: ").append(boolResult).toString(), null);
  		return boolResult;
	}
  	
  // in memory no user groups are set for the column with the given name
  	public static boolean canbeInputColumnFromMemory(JTable	adTableInputs, JTable	adTableDefaultInputs, 
  			JTable	adTableColumns, JTable	table, 
  			String strName){
  		// Stays true when no row carries strName, so a name that is not on the screen counts as
  		// having no groups.
  		boolean boolResult = true;
		try {
			// Names come from column 2 of adTableInputs, while the group cells are read from table
			// at the same row index, so the two tables must be row-aligned.
			for (int i = 0; i < adTableInputs.getModel().getRowCount(); ++i) {
				Object oColumnName = adTableInputs.getModel().getValueAt(i, 2);
				if (oColumnName == null || oColumnName.equals("")){
					continue;
				}
				String strColumnName = oColumnName.toString();				
				// The first row with a matching name decides and the loop stops, so later rows
				// with the same name are ignored.
				if(strColumnName.equals(strName)){					
					// Either group cell, column 2 or 3, being a non-empty string counts as a
					// group. A null cell throws on toString and the catch returns false.
					int bHasUserGroup = table.getValueAt(i, 2).toString().length() > 0
						|| table.getValueAt(i, 3).toString().length() > 0 ? 1 : 0;
					if (bHasUserGroup > 0){
						boolResult = false;
					}
					break;
				}
			}
		} catch(Exception e) {
			boolResult = false;
			Logger.error(CLASS_ID, new StringBuffer().append("exception: ").append(e).toString(), e);
		}
		Logger.debug(CLASS_ID, new StringBuffer().append("canbeInputColumnFromMemory returns: ").append(boolResult).toString(), null);
		return boolResult;
	}
  	
  // getting lookup values for infolet
	static void setMetricColumnTypeLookup(Connection connection, HashMap		hmColumnTypes, HashMap hmFieldTypes,
				HashMap hmInputTypes, Vector vcInputTypeCodes, HashMap hmUserDeefinedData, Vector vcUserDefinedDataCodes, HashMap hmTemplateTypes,HashMap hmPushFormProviders,HashMap hmCategories, StringBuffer providers, int iEnterpriseId) {
		// A single Statement is reused for every query. Each new executeQuery on it closes the
		// previous ResultSet, as JDBC specifies, so finally only needs to close the last one.
		Statement statement = null;
		ResultSet rs = null;
  		try {
  			String strSql;

			// Codes that are null or '0' are excluded. Keys are lookup_code and values are
			// meaning; ORDER BY only sets insertion order, which is kept only if the map the
			// caller passes keeps it.
			strSql = "select lookup_code, meaning from si_lookups where lookup_type = 'METRIC_COLUMN_TYPE'  and lookup_code is not null and lookup_code != '0'  ORDER BY lookup_code";
			statement = connection.createStatement();
			rs = statement.executeQuery(strSql);
			while (rs.next()) {
				hmColumnTypes.put(rs.getString(1), rs.getString(2));
			}

			strSql = "select lookup_code, meaning from si_lookups where lookup_type = 'FIELD_TYPE'  and lookup_code is not null and lookup_code != '0'  ORDER BY lookup_code";
			rs = statement.executeQuery(strSql);
			while (rs.next()) {
				hmFieldTypes.put(rs.getString(1), rs.getString(2));
			}
			strSql = "select lookup_code, meaning from si_lookups where lookup_type = 'INPUT_TYPE'  ORDER BY lookup_code";
			rs = statement.executeQuery(strSql);
			// Counts the INPUT_TYPE rows for the debug line only; the map size can be smaller if
			// codes repeat.
			int i = 0;
			while (rs.next()) {
				i++;
				hmInputTypes.put(rs.getString(1), rs.getString(2));
			}
			Logger.debug(CLASS_ID, new StringBuffer().append("number of input column types: ").append(i).toString(), null);

			strSql = "select lookup_code, meaning from si_lookups where lookup_type = 'TEMPLATE_TYPE'  ORDER BY lookup_code";
			rs = statement.executeQuery(strSql);
			while (rs.next()) {
				hmTemplateTypes.put(rs.getString(1), rs.getString(2));
			}
			
			// Profile names for the enterprise, not lookup codes, are appended to vcInputTypeCodes
			// in result order.
			String sql = new StringBuffer().append("select profile_name from si_profiles where enterprise_id = ")
				.append(iEnterpriseId).toString();
			rs = statement.executeQuery(sql);
			while (rs.next()) {
				String key = rs.getString(1);
				vcInputTypeCodes.addElement(key);
			}
			
			strSql = "select lookup_code, meaning from si_lookups where lookup_type='USER_DATA'";
			rs = statement.executeQuery(strSql);
			while (rs.next()) {
				// This map is inverted, with meaning as the key and code as the value, while the
				// vector collects the codes in row order.
				hmUserDeefinedData.put(rs.getString(2), rs.getString(1));
				vcUserDefinedDataCodes.addElement(rs.getString(1));
			}
			
			
			sql = "select provider_id, label, default_flag from si_push_form_provider";
			rs = statement.executeQuery(sql);
			// Cleared first, then receives the label of each provider whose default_flag is "Y" in
			// any case, with no separator: defaults "A" and "B" give "AB".
			providers.setLength(0);
			while(rs.next()){
				hmPushFormProviders.put(rs.getString(1), rs.getString(2));
				if(rs.getString(3)!=null&&rs.getString(3).equalsIgnoreCase("Y"))
					providers.append(rs.getString(2));
			}
			// Categories are ordered by meaning rather than code, for display.
			strSql = "select lookup_code, meaning from si_lookups where lookup_type = 'METRIC_CATEGORY'  and lookup_code is not null and lookup_code != '0'  ORDER BY meaning";
			rs = statement.executeQuery(strSql);
			while (rs.next()) {
				hmCategories.put(rs.getString(1), rs.getString(2));
			}
		} catch (java.lang.Exception e) {
			// A failure stops loading part way; the maps keep whatever was filled so far, and
			// nothing signals the error to the caller.
			Logger.error(CLASS_ID,
				new StringBuffer().append("exception: ").append(e).toString(), e);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(statement);
		}
	}
	
	/**
	 * Fixed codes with no database access: "2" maps to Inline and "1" to Link.
	 */
	static void setLayoutModeLookup(HashMap hmLayoutModes){
		hmLayoutModes.put("2", "Inline");
		hmLayoutModes.put("1", "Link");
	}
	
	public static ArrayList getReAssignedInfoletList(Connection connection, int iEnterpriseId) {
		Statement recordset = null;
		ResultSet rs = null;
		ArrayList alResult = new ArrayList();
		try {
			// Returns one map per row with METRIC_ID and METRIC_NAME as strings; the list is empty
			// when there are no rows or on any error.
			String strSql = new StringBuffer().append("SELECT METRIC_ID, METRIC_NAME ")
				.append("FROM SI_EMS_REASSIGMENT_INFOLETS_V ")
				.append("WHERE ENTERPRISE_ID = ")
				.append(iEnterpriseId).toString();
			recordset = connection.createStatement();
			rs = recordset.executeQuery(strSql);
			while (rs.next()) {
				HashMap hmRecord = new HashMap();
				hmRecord.put("METRIC_ID", rs.getString(1));
				hmRecord.put("METRIC_NAME", rs.getString(2));
				alResult.add(hmRecord);
			}
		} catch(java.lang.Exception e) {
			Logger.error(CLASS_ID, new StringBuffer().append("exception: ").append(e).toString(), e);	
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(recordset);
		}
		return alResult;
	}
	
	public static ArrayList getReportList(Connection connection, int iMetricId) {
		Statement recordset = null;
		ResultSet rs = null;
		ArrayList alResult = new ArrayList();
		try {
			// The join adds report names, and DISPLAY_ORDER ascending makes list order match
			// display order. LAYOUT_MODE is kept as the raw string.
			String strSql = new StringBuffer().append("SELECT a.REPORT_ID, b.REPORT_NAME, a.LAYOUT_MODE ")
				.append("FROM SI_METRIC_EMS_REPORTS a, SI_REPORTS B ")
				.append("WHERE a.METRIC_ID = ").append(iMetricId)
				.append(" AND a.REPORT_ID = b.REPORT_ID")
				.append(" ORDER BY a.DISPLAY_ORDER asc").toString();
			recordset = connection.createStatement();
			rs = recordset.executeQuery(strSql);
			while (rs.next()) {
				HashMap hmRecord = new HashMap();
				hmRecord.put("REPORT_ID", rs.getString(1));
				hmRecord.put("REPORT_NAME", rs.getString(2));
				hmRecord.put("LAYOUT_MODE", rs.getString(3));
				alResult.add(hmRecord);
			}
		} catch(java.lang.Exception e) {
			Logger.error(CLASS_ID, new StringBuffer().append("exception: ").append(e).toString(), e);	
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(recordset);
		}
		return alResult;
	}
	
	// Collects the ids of the metrics used as inputs or default inputs on the screen
  	static Vector getInputMetricList(JTable	adTableInputNames, JTable	adTableInputs,  
				JTable	adTableDefaultInputs, ArrayList alMetrics){
		// vctInputIds collects metric names from the sources; vct receives the resolved ids as
		// strings.
		Vector				vct					= new Vector();
		Vector vctInputIds = new Vector();
		
		// Uses row index i across all three tables, so they must be row-aligned as in
		// hasUsedAsInputOnScreen.
		for (int i = 0; i < adTableInputNames.getModel().getRowCount(); ++i) {
			Object oColumnName = adTableInputNames.getModel().getValueAt(i, 2);
			if (oColumnName == null || oColumnName.equals("")){
				continue;
			}
			// Only NumberFormatException is caught here; any other exception, such as a null cell
			// or a short table, propagates to the caller.
			try{
				adTableInputNames.getValueAt(i, 2).toString();

				String strInputSource = adTableInputs.getModel().getValueAt(i, 4).toString();
				String strInputTmpSource = adTableInputs.getModel().getValueAt(i, 5).toString();
				// sources are in the form <metric name>.<column name>
				if (strInputSource.indexOf(".") > 0 && strInputTmpSource.indexOf(".") > 0){
					vctInputIds.addElement(strInputSource.substring(0, strInputSource.indexOf(".")));
				}
				String strDefaultSource = adTableDefaultInputs.getModel().getValueAt(i, 4).toString();
				if (strDefaultSource.indexOf(".") > 0){
					vctInputIds.addElement(strDefaultSource.substring(0, strDefaultSource.indexOf(".")));
				}
			} catch(NumberFormatException e) {
			}
		}
		// Names are resolved against alMetrics through SQLMisc.getMetricIdFromMemory without a
		// query. Duplicates are kept, so two rows using metric 17 give "17" twice.
		for (int i = 0; i < vctInputIds.size(); ++i) {
			int iInputColumnMetricId = SQLMisc.getMetricIdFromMemory(alMetrics,
						vctInputIds.elementAt(i).toString());
			vct.addElement(new StringBuffer().append("").append(iInputColumnMetricId).toString());	
		}
		return vct;
	}
 	
 	// use this function to clear the column column_parameter for certain inputs change, so that it will not save into database later
	// type is normal_input or default_input
	static void clearColumnParameters(HashMap wizardData, String type, String metricIdTobeChanged, String columnSeqTobeChanged){
		
		// A missing COLUMN_PARAMETERS entry makes the call a no-op.
		if (wizardData.get("COLUMN_PARAMETERS") != null){ // error handle
			ArrayList alColumnParameterList = (ArrayList)wizardData.get("COLUMN_PARAMETERS");
			for(int i=0; i<alColumnParameterList.size(); i++){
				HashMap hmColumnParameter = (HashMap) alColumnParameterList.get(i);
				// Each entry must have non-null METRIC_ID and COLUMN_SEQ, otherwise toString
				// throws and nothing catches it here.
				String metricId = hmColumnParameter.get("METRIC_ID").toString();
				String columnSeq = hmColumnParameter.get("COLUMN_SEQ").toString();
					// Every matching entry is reset, not only the first. A type other than the two
					// known strings leaves the entry unchanged.
					if(metricId.equals(metricIdTobeChanged) && columnSeq.equals(columnSeqTobeChanged)){
						if (type.equals("normal_input")){
							// "0" is written to both id and sequence as the cleared value.
							hmColumnParameter.put("INPUT_METRIC_ID", "0");
							hmColumnParameter.put("INPUT_METRIC_COL_SEQ", "0");					
						}else if (type.equals("default_input")){
							hmColumnParameter.put("DEFAULT_INPUT_METRIC_ID", "0");
							hmColumnParameter.put("DEFAULT_INPUT_METRIC_COL_SEQ", "0");	   
					}
						// The map was changed in place, so this write-back and the put below store
						// the same objects again.
						alColumnParameterList.set(i, hmColumnParameter);
				}
			}
			wizardData.put("COLUMN_PARAMETERS", alColumnParameterList);
		}
		
	}
	
	// Loads the filter list into an array list of hash maps
	static ArrayList getFilterList(Connection	connection, int metricId, String searchValue, boolean statistic) {
		ArrayList result = new ArrayList();
		Statement statement = null;
		ResultSet rs = null;
		try {
			// metricId is appended as an int, and the optional conditions below are concatenated
			// onto this base.
			String	strSql	= new StringBuffer().append("SELECT FILTER_ID, FILTER_NAME, EXPRESSION, DESCRIPTION, PARAMETER_FLAG")
				.append("  FROM SI_EMS_METRIC_FILTERS_V")
				.append("  WHERE METRIC_ID = ").append(metricId).toString();
			// When statistic is set, filters with MANDATORY_FLAG 1 are left out.
			if (statistic) {
				strSql = new StringBuffer().append(strSql).append(" AND MANDATORY_FLAG !=1 ").toString();	
			}
			// searchValue must be non-null, since length() on null throws and ends in an empty
			// list. The quoted value is used as the LIKE pattern, upper-cased on both sides, so
			// "sal%" matches "SALES" and a value with no wildcard is an exact case-insensitive
			// match.
			if (searchValue.length() > 0) {
				strSql = new StringBuffer().append(strSql)
					.append(" AND UPPER(FILTER_NAME) LIKE UPPER('")
					.append(SQLHelper.stringQuote(searchValue)).append("')").toString();
			}
			Logger.debug(CLASS_ID, new StringBuffer().append("getFilterList sql: ").append(strSql).toString(), null);				
			statement = connection.createStatement();
			rs = statement.executeQuery(strSql);
			// Every column is read as a string into its own key; PARAMETER_FLAG is passed through
			// as stored.
			while (rs.next()) {
				HashMap hmRecord = new HashMap();
				hmRecord.put("FILTER_ID", rs.getString(1));
				hmRecord.put("FILTER_NAME", rs.getString(2));
				hmRecord.put("EXPRESSION", rs.getString(3));
				hmRecord.put("DESCRIPTION", rs.getString(4));
				hmRecord.put("PARAMETER_FLAG", rs.getString(5));
				result.add(hmRecord);
			}
		} catch(java.lang.Exception e) {
			Logger.error(CLASS_ID, new StringBuffer().append("exception: ").append(e).toString(), e);	
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(statement);
		}
		return  result;
	}
	
	// Loads the filters assigned to a column and returns them as a list of hash maps
 	static ArrayList getAssignedFilterList(Connection connection, int iMetricId, int iColumnSeq, String strType) {
		ArrayList alResult = new ArrayList();
		Statement statement = null;
		ResultSet rs = null;
		try {
			// Only "default_input" selects the default table; any other value, including
			// "normal_input", reads the input table. A null strType throws and returns an empty
			// list.
			String strTable = "SI_EMS_INPUT_FILTERS";
			if (strType.equals("default_input")){
				strTable = "SI_EMS_DEFAULT_FILTERS";
			}
			String strSql			= new StringBuffer()
					.append("SELECT FILTER_ID, FILTER_NAME, EXPRESSION, DESCRIPTION")
					.append(" FROM ").append(strTable)
			 		.append(" WHERE METRIC_ID = ").append(iMetricId)
					.append(" AND COLUMN_SEQ = ").append(iColumnSeq).toString();
			Logger.debug(CLASS_ID, new StringBuffer().append("getAssignedFilterNames sql: ").append(strSql).toString(), null);				
			statement = connection.createStatement();
			rs = statement.executeQuery(strSql);
			while (rs.next()) {
				HashMap hmRecord = new HashMap();
				hmRecord.put("FILTER_ID", rs.getString(1));
				hmRecord.put("FILTER_NAME", rs.getString(2));
				hmRecord.put("EXPRESSION", rs.getString(3));
				hmRecord.put("DESCRIPTION", rs.getString(4));		
				alResult.add(hmRecord);
			}
		} catch(java.lang.Exception e) {
			Logger.error(CLASS_ID, new StringBuffer().append("exception: ").append(e).toString(), e);				
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(statement);
		}
		return  alResult;
	}
 	
 // Loads the parameters of a filter assigned to a column and returns them as a list of hash maps
 	static ArrayList getAssignedFilterParamList(Connection connection, String strMetricId, String strColumnSeq, int iFilterId, String strType) {
		ArrayList alResult = new ArrayList();
		Statement statement = null;
		ResultSet rs = null;
		try {
			// The same table choice applies: "default_input" selects the default parameter table,
			// and anything else selects the input parameter table.
			String strTable = "SI_EMS_INPUT_FILTER_PARAMS";
			if (strType.equals("default_input")){
				strTable = "SI_EMS_DEFAULT_FILTER_PARAMS";
			}
			// Metric id and column sequence are bound as strings, while the filter id is appended
			// as an int.
			String strSql			= new StringBuffer()
					.append("SELECT METRIC_ID, COLUMN_SEQ, PARAMETER_SEQ, INPUT_METRIC_ID, INPUT_COLUMN_SEQ, INPUT_VALUE ")
					.append("FROM ").append(strTable)
					.append(" WHERE METRIC_ID = ?")
					.append(" AND COLUMN_SEQ = ?")
					.append(" AND FILTER_ID = ").append(iFilterId).toString();
			Logger.debug(CLASS_ID, new StringBuffer().append("getAssignedFilterParamList sql: ").append(strSql).toString(), null);
						
			PreparedStatement ps = connection.prepareStatement(strSql);
			statement = ps;
			ps.setString(1, strMetricId);
			ps.setString(2, strColumnSeq);
			rs = ps.executeQuery();
			// One map per parameter row in database order; there is no ORDER BY, so PARAMETER_SEQ
			// order is not guaranteed.
			while (rs.next()) {
				HashMap hmRecord = new HashMap();
				hmRecord.put("METRIC_ID", rs.getString(1));
				hmRecord.put("COLUMN_SEQ", rs.getString(2));
				hmRecord.put("PARAMETER_SEQ", rs.getString(3));
				hmRecord.put("INPUT_METRIC_ID", rs.getString(4));
				hmRecord.put("INPUT_COLUMN_SEQ", rs.getString(5));
				hmRecord.put("INPUT_VALUE", rs.getString(6));		
				alResult.add(hmRecord);
			}
		} catch(java.lang.Exception e) {
			Logger.error(CLASS_ID, new StringBuffer().append("exception: ").append(e).toString(), e);				
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(statement);
		}
		return  alResult;
	}
}
