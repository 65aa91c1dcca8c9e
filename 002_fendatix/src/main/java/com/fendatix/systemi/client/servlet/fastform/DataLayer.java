/*
 * Builds and runs read-only SQL against the metric tables (SI_METRICS, SI_METRIC_COLUMNS, filter
 * and report tables) and the per-metric views SI_<id>_V and SI_<id>_VS. Most methods concatenate
 * ids and caller-supplied SQL fragments into one statement and pass it to processQueryResult. That
 * method walks the rows through a caller's DataHandler and closes its statement and result set.
 * The INF_COL_ and DEF_COL_ constants are the 1-based positions of the readInfoletDef and
 * readInfoletInfo select lists, so handlers can read those rows by index. Methods that return a
 * ResultSet leave its statement open for the caller to close.
 */
package com.fendatix.systemi.client.servlet.fastform;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundData;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;

public class DataLayer {
	private static final String CLASS_ID = "DataLayer";

	private static final boolean debug = true;

	/**
	 * 1-based positions in the readInfoletDef select list. Position 21 is NEW_COLUMN_ADDED and has
	 * no constant, so the numbering jumps from 20 to 22.
	 */
	public static final int INF_COL_COLUMN_NAME = 1;
	public static final int INF_COL_COLUMN_SEQUENCE = 2;
	public static final int INF_COL_COLUMN_TYPE = 3;
	public static final int INF_COL_COLUMN_LABEL = 4; 

	public static final int INF_COL_EDITABLE = 5;
	public static final int INF_COL_NUM_ROWS = 6;
	public static final int INF_COL_SIZE = 7;
	public static final int INF_COL_INPUT_INFOLET_ID = 8;
	public static final int INF_COL_REQUIRED_FL = 9;
	public static final int INF_COL_VALIDATE_FL = 10;
	public static final int INF_COL_DEFAULT_FL = 11;
	public static final int INF_COL_FIELD_TYPE = 12;
	public static final int INF_COL_INPUT_TYPE = 13;
	public static final int INF_COL_INPUT_VALUE = 14;
	public static final int INF_COL_UPPERCASE = 15;
	public static final int INF_COL_DEF_INPUT_TYPE = 16;
	public static final int INF_COL_DEF_INPUT_VALUE = 17;
	public static final int INF_COL_DEF_INPUT_INFOLET_ID = 18;
	public static final int INF_COL_DEF_INPUT_COLUMN_SEQ = 19;
	public static final int INF_COL_INHERITED = 20;
	public static final int INF_COL_VISIBLE_SIZE = 22;
	public static final int INF_COL_MULTIROW_FL = 23;
	public static final int INF_COL_MULTIROW_GROUP_NAME = 24;
	public static final int INF_COL_DISPLAY_COLUMN_SEQ = 25;
	public static final int INF_COL_STORED_COLUMN_SEQ = 26;
	public static final int INF_COL_RESULT_COLUMN_NAME = 27;
	public static final int INF_COL_DISPLAY_FORMAT = 28;
	public static final int INF_COL_MULTIROW_ID = 29;
	public static final int INF_COL_REGION_NAME = 30;
	public static final int INF_COL_MULTI_SELECT_LOV_DELIMITER = 31;
	public static final int INF_COL_SPELL_CHECK = 32;
	public static final int INF_COL_RICH_TEXT = 33;

	/**
	 * 1-based positions in the readInfoletInfo select list, in the same order as its columns from
	 * METRIC_NAME to ALLOW_SAVE_OPTION.
	 */
	public static final int DEF_COL_METRIC_NAME = 1;
	public static final int DEF_COL_FORM_NAME = 2;
	public static final int DEF_COL_DESCRIPTION = 3;
	public static final int DEF_COL_TEMPLATE_NAME = 4;
	public static final int DEF_COL_HELP_FILE = 5;
	public static final int DEF_COL_ENTERPRISE_ID = 6;
	public static final int DEF_COL_DATA_SETUP_FORM = 7;
	public static final int DEF_COL_TEMPLATE_TYPE = 8;
	public static final int DEF_COL_SIGNATURE_REQUIRED = 9;
	public static final int DEF_COL_ALLOW_CONCURRENT_UPDATE_FLAG = 10;
	public static final int DEF_COL_ALLOW_SAVE_OPTION = 11;

	public static final int PROCESS_INSTANCE_ID_SEQ = 0;
	public static final int INFOLET_ID_SEQ = -2;
	public static final int ACTION_INITIATOR_ID_SEQ = -6;

	/**
	 * Row callback for processQueryResult and processPreparedQueryResult. processRow is called
	 * with the cursor already on a row and returns false to stop the iteration. emptyResult
	 * receives the SQL text only when the query produced no row at all.
	 */
	public static interface DataHandler {
		public boolean processRow(ResultSet rs) throws SQLException;
		public void emptyResult(String sql);
	}

	/**
	 * Runs a plain Statement and hands each row to the handler until it returns false. Exceptions
	 * from the query or the handler still propagate, but only after the finally block has released
	 * the result set and statement.
	 */
	public static void processQueryResult(Connection con, String sql, DataHandler handler) throws SQLException {
		Statement stmt = null;
		ResultSet rs = null;
		boolean result = false;

		Logger.debug(DataLayer.CLASS_ID, "Query :" + sql, null);

		try {
			stmt = con.createStatement();
			rs = stmt.executeQuery(sql);

			// result records whether at least one row was seen, so emptyResult is not called when
			// the handler stops early on the first row.
			result = false;
			while(rs.next()) {
				result = true;
				if (!handler.processRow(rs)) {
					break;
				}
			}
			if (!result)
				handler.emptyResult(sql);

		} finally {
			// A failure while closing the statement is logged and swallowed, so it cannot mask an
			// exception already thrown from the try block.
			SQLHelper.closeAll(rs);
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					Logger.warning(CLASS_ID, "Unable to close statement", null);
				}
			}
		}
	}

	/**
	 * Same row loop as processQueryResult, but over a prepared statement that can be reused. Pass
	 * null for stmtIn on the first call to have the statement prepared from sql. Pass the returned
	 * statement back as stmtIn on later calls so it is bound and executed again without
	 * re-preparing. params must not be null; an empty array binds nothing.
	 */
	public static PreparedStatement processPreparedQueryResult(Connection con, 
			PreparedStatement stmtIn, 
			String sql, 
			Object[] params,
			DataHandler handler) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean result = false;
		boolean completed = false;

		try {
			if (stmtIn == null)
				stmt = con.prepareStatement(sql);
			else
				stmt = stmtIn;

			// JDBC parameter indexes are 1-based, hence i+1: params[0] binds to the first question
			// mark.
			for (int i = 0 ; i < params.length ; i++) {
				if (params[i] instanceof String) {
					stmt.setString(i+1, (String)params[i]);
				} else if (params[i] instanceof Number) {
					// Every Number is bound as a double, so Integer 7 and Long 7 both arrive as
					// 7.0. Dates are bound as Timestamps built from their millisecond value, and a
					// null is bound as a VARCHAR null.
					stmt.setDouble(i+1, ((Number)params[i]).doubleValue());
				} else if (params[i] instanceof java.util.Date) {
					stmt.setTimestamp(i+1, new Timestamp(((java.util.Date)params[i]).getTime()));
				} else if (params[i] == null) {
					stmt.setNull(i+1, Types.VARCHAR);
				} else {
					stmt.setString(i+1, params[i].toString());
				}
			}

			rs = stmt.executeQuery();

			result = false;
			while(rs.next()) {
				result = true;
				if (!handler.processRow(rs)) {
					break;
				}
			}
			if (!result)
				handler.emptyResult(sql);
			// completed is set only after the row loop finishes, so the finally block can tell a
			// successful run from one that threw.
			completed = true;
		} finally {
			SQLHelper.closeResultSet(rs);
			// On failure, the statement is closed only if this method prepared it. A statement
			// passed in through stmtIn is never closed here. After success, the statement stays
			// open and ownership passes to the caller.
			if (!completed && stmtIn == null && stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					Logger.warning(CLASS_ID, "Unable to close statement", null);
				}
			}
		}
		// Callers must close the returned statement once they stop reusing it.
		return stmt;
	}


	/**
	 * Returns a live, scroll-insensitive, read-only ResultSet whose statement stays open. The
	 * caller must close both when done.
	 */
	public static ResultSet executeQuery(Connection con, String sql) throws SQLException {
		Statement stmt = null;
		ResultSet rs = null;
		Logger.debug(DataLayer.CLASS_ID, "Query :" + sql, null);

		stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		try {
			rs = stmt.executeQuery(sql);
		} finally {
			// rs is null here only when executeQuery threw, so the statement is closed only on
			// failure. On success it must outlive this method for the returned ResultSet to stay
			// readable.
			if (rs == null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					Logger.warning(CLASS_ID, "Unable to close statement", null);
				}
			}
		}

		return rs;
	}

	/*
         *  NAME OF THE COLUMN: RESULT_COLUMN_NAME,COLUMN_SEQUENCE,COLUMN_TYPE,USER_COLUMN_NAME,EDITABLE,NUMBER_OF_ROWS,ROW_SIZE
         */
	public static void readInfoletDef(Connection con, long infoletId,  DataHandler handler) throws SQLException { 
		// Rows come ordered by COLUMN_SEQUENCE, one per column of the metric. VISIBLE_ROW_SIZE
		// falls back to ROW_SIZE and MULTIROW_NAME to MULTIROW_GROUP_NAME when null, and
		// SPELL_CHECK and RICH_TEXT default to 'N'. RESULT_COLUMN_NAME is selected twice, at
		// positions 1 and 27, matching INF_COL_COLUMN_NAME and INF_COL_RESULT_COLUMN_NAME.
		processQueryResult(con,
				"SELECT " +
						"RESULT_COLUMN_NAME," +
						"COLUMN_SEQUENCE," +
						"COLUMN_TYPE," +
						"USER_COLUMN_NAME," +
						"EDITABLE," +
						"NUMBER_OF_ROWS," +
						"ROW_SIZE," +
						"INPUT_METRIC_ID," +
						"REQUIRED_FLAG," +
						"VALIDATE_FLAG," +
						"DEFAULT_FLAG," +
						"FIELD_TYPE," +
						"INPUT_TYPE," +
						"INPUT_VALUE," +
						"UPPER_CASE," +
						"DEFAULT_INPUT_TYPE," +
						"DEFAULT_INPUT_VALUE," +
						"DEFAULT_METRIC_ID," +
						"DEFAULT_COLUMN_SEQ," +
						"SELF_INHERITED," +
						"NEW_COLUMN_ADDED," +
						"nvl(VISIBLE_ROW_SIZE,ROW_SIZE)," +             
						"MULTIROW_FLAG," +
						"nvl(MULTIROW_NAME, MULTIROW_GROUP_NAME)," +
						"DISPLAY_COLUMN_SEQ," +
						"STORED_COLUMN_SEQ," +
						"RESULT_COLUMN_NAME," +
						"DISPLAY_FORMAT," +
						"MULTIROW_ID," +
						"DISPLAY_REGION_NAME," +
						"MULTI_SELECT_LOV_DELIMITER," +
						"NVL(SPELL_CHECK,'N')," +
						"NVL(RICH_TEXT,'N')" +
						" FROM SI_METRIC_COLUMNS" +
						" WHERE METRIC_ID = " +
						infoletId + " ORDER BY COLUMN_SEQUENCE"
				, handler);
	}

	/*
     *  NAME OF THE COLUMN: METRIC_NAME,FORM_NAME,DESCRIPTION,TEMPLATE_NAME,HELP_FILE
     */
	public static void readInfoletInfo(Connection con, long infoletId, DataHandler handler) throws SQLException {
		// Selects at most the single SI_METRICS row for this id. Handlers read it with the
		// DEF_COL_ positions.
		processQueryResult(con, "SELECT " +
				"METRIC_NAME," +
				"FORM_NAME," +
				"DESCRIPTION," +
				"TEMPLATE_NAME," +
				"HELP_FILE," +
				"ENTERPRISE_ID," +
				"DATA_SETUP_FORM," +
				"TEMPLATE_TYPE," +
				"ELECTRONIC_SIGNATURE_REQUIRED," +
				"ALLOW_CONCURRENT_UPDATE_FLAG," +
				"ALLOW_SAVE_OPTION" +
				" FROM SI_METRICS" +
				" WHERE METRIC_ID=" + infoletId
				, handler);
	}

	public static void readInputInfo(Connection con, long infoletId, DataHandler handler) throws SQLException {
		// D is each column of the given metric that takes input from another metric A. B and C are
		// A's columns at D's display and stored sequences. Because every join is an inner join, a
		// column is returned only if its input metric and both of those column rows exist.
		processQueryResult(con, "SELECT A.METRIC_RUN_MODE" +
				", B.RESULT_COLUMN_NAME DISPLAY_COLUMN_NAME" +
				", C.RESULT_COLUMN_NAME STORED_COLUMN_NAME" +
				", D.COLUMN_SEQUENCE" +
				", D.DISPLAY_COLUMN_SEQS" +
				",A.ARCHIVE_FLAG" +
				" FROM SI_METRICS A, " +
				"SI_METRIC_COLUMNS B, " +
				"SI_METRIC_COLUMNS C, " +
				"SI_METRIC_COLUMNS D" +
				" WHERE " +
				"D.INPUT_METRIC_ID = A.METRIC_ID" +
				" AND B.COLUMN_SEQUENCE = D.DISPLAY_COLUMN_SEQ" +
				" AND B.METRIC_ID = D.INPUT_METRIC_ID" +
				" AND C.COLUMN_SEQUENCE = D.STORED_COLUMN_SEQ" +
				" AND C.METRIC_ID = D.INPUT_METRIC_ID" +
				" AND D.METRIC_ID = " + infoletId 
				, handler);
	}

	/*
	 * Reads the default input metric of each column of the given infolet
	 * that has one.
	 */
	public static void readDefaultInputInfo(Connection con, long infoletId, DataHandler handler) throws SQLException {
		// E only pins D to the given metric's columns. Each row pairs a column with its default
		// metric A and that metric's column B at DEFAULT_COLUMN_SEQ. Columns without a default
		// metric drop out of the inner joins.
		processQueryResult(con, "SELECT A.METRIC_RUN_MODE" +
				", B.RESULT_COLUMN_NAME DISPLAY_COLUMN_NAME" +
				", D.COLUMN_SEQUENCE" +
				", A.ARCHIVE_FLAG" +
				", B.MULTIROW_ID" +
				" FROM SI_METRICS A, " +              
				"SI_METRIC_COLUMNS B, " +
				"SI_METRIC_COLUMNS D, " +
				"SI_METRICS E" +
				" WHERE " +
				"D.DEFAULT_METRIC_ID = A.METRIC_ID" +
				" AND E.METRIC_ID = D.METRIC_ID " +                
				" AND B.METRIC_ID = D.DEFAULT_METRIC_ID" +
				" AND B.COLUMN_SEQUENCE" + 
				" = D.DEFAULT_COLUMN_SEQ" +
				" AND E.METRIC_ID = " + infoletId 
				, handler);
	}

	/*
     * method returns column names for corresponding infolet id and a set of column sequences
     * NAME OF THE COLUMNS: COLUMN_NAME
     */ 
	public static String[] getColumnNames(Connection con, final long infoletId, final Integer[] columnSeqs) throws SQLException {
		// The array length equals the number of requested sequences. Slots with no matching row
		// stay null, and if no row matches at all the warning is logged and every slot is null.
		final String [] result = new String[columnSeqs.length];

		processQueryResult(con, "SELECT " +
				"COLUMN_NAME " +
				" FROM SI_METRIC_COLUMNS" +
				" WHERE METRIC_ID = " +
				infoletId + 
				" AND COLUMN_SEQUENCE IN (" +
				AroundData.arrayToString(columnSeqs, ',') + ")"
				, new DataHandler(){
					public boolean processRow(ResultSet rs) throws SQLException {
						int count = 0;
						// The outer loop in processQueryResult calls processRow once, on the first
						// row. This do-while then advances the cursor itself and stores names in
						// the order the rows arrive. Returning false ends the outer loop, because
						// the cursor is already past the last row.
						do{
							result[count] = rs.getString(1);
							count++;
						}while(rs.next());
						return false; // all rows have been read by the loop above     
					}
					public void emptyResult(String sql) {
						Logger.warning(CLASS_ID, "Query :" + sql + " returned empty result.", null);
					}                   
				}
		);

		return result;  
	}

	public static ResultSet readLOV(Connection con, 
			long metricId,
			long processInstanceId,
			long instanceId,
			String columns,
			String whereClause,
			boolean shouldReadFromVSTable) throws SQLException {

		// A positive processInstanceId adds a "PROCESS_INSTANCE_ID=n AND" prefix. Zero or a
		// negative value leaves the query unscoped by process instance.
		String processInstanceIdCriteria = processInstanceId > 0 ? " PROCESS_INSTANCE_ID=" + processInstanceId + " AND" : "";
		String instanceCriteria = "";

		// When the flag is set, only the INSTANCE_ID restriction is dropped, so rows of every
		// instance are returned. The view read stays SI_<metricId>_V.
		if (shouldReadFromVSTable) {
			instanceCriteria = " INSTANCE_REC_NUM != 0 ";
		} else {
			// A positive instanceId is used as given. Otherwise the latest instance is chosen. For
			// example, metricId 12, processInstanceId 5 and instanceId 0 give "INSTANCE_ID =
			// (SELECT MAX(INSTANCE_ID) FROM SI_12_V WHERE PROCESS_INSTANCE_ID=5)". Record number 0
			// is always excluded.
			instanceCriteria = " INSTANCE_ID = " + (instanceId > 0 ? String.valueOf(instanceId) :
					"(SELECT MAX(INSTANCE_ID) FROM SI_" + metricId + "_V " + 
					(processInstanceId > 0 ? " WHERE PROCESS_INSTANCE_ID=" + processInstanceId : "")  
					+ ")") + " AND INSTANCE_REC_NUM != 0 ";
		}

		// whereClause is appended directly after "INSTANCE_REC_NUM != 0 ", so a non-null clause
		// must start with its own connector, such as " AND ...", to form valid SQL.
		return executeQuery(con, "SELECT " + columns +
				" FROM SI_" + metricId + "_V" +
				" WHERE" +
				processInstanceIdCriteria +
				instanceCriteria +
				(whereClause == null ? "" : whereClause) +
				" ORDER BY INSTANCE_REC_NUM" +
				" ASC");
	}

	/*
     * NAME OF THE COLUMNS: COLUMN_SEQ,PARAMETER_SEQ,INPUT_METRIC_ID,INPUT_METRIC_RUN_MODE,
     * INPUT_ARCHIVE_FLAG,INPUT_METRIC_COL_SEQ,INPUT_PARAMETER_TYPE,INPUT_COLUMN_NAME,   
     * DEFAULT_INPUT_METRIC_ID,DEFAULT_INPUT_METRIC_RUN_MODE,DEFAULT_ARCHIVE_FLAG,
     * DEFAULT_INPUT_METRIC_COL_SEQ,DEFAULT_INPUT_PARAMETER_TYPE,DEFAULT_COLUMN_NAME
     */ 
	public static void readInputParameters(Connection con, long infoletId, DataHandler handler) throws SQLException {
		// Each row of SI_METRIC_PARAMETER_INPUTS is enriched through scalar subqueries: run mode
		// and archive flag from SI_METRICS, and column type and result name from
		// SI_METRIC_COLUMNS. This is done separately for the input metric and for the default
		// input metric. A subquery with no match yields NULL instead of removing the row.
		String localRS = "SELECT COLUMN_SEQ, PARAMETER_SEQ, INPUT_METRIC_ID, " +
				"(SELECT METRIC_RUN_MODE FROM SI_METRICS WHERE METRIC_ID = INPUT_METRIC_ID) INPUT_METRIC_RUN_MODE, " +
				"(SELECT ARCHIVE_FLAG FROM SI_METRICS WHERE METRIC_ID = INPUT_METRIC_ID) INPUT_ARCHIVE_FLAG, " +
				"INPUT_METRIC_COL_SEQ, " +
				"(SELECT COLUMN_TYPE FROM SI_METRIC_COLUMNS WHERE METRIC_ID=SI_METRIC_PARAMETER_INPUTS.INPUT_METRIC_ID AND COLUMN_SEQUENCE=INPUT_METRIC_COL_SEQ) INPUT_PARAMETER_TYPE, " +
				"(SELECT RESULT_COLUMN_NAME FROM SI_METRIC_COLUMNS WHERE METRIC_ID=SI_METRIC_PARAMETER_INPUTS.INPUT_METRIC_ID AND COLUMN_SEQUENCE=INPUT_METRIC_COL_SEQ) INPUT_COLUMN_NAME, " +
				"DEFAULT_INPUT_METRIC_ID, " +
				"(SELECT METRIC_RUN_MODE FROM SI_METRICS WHERE METRIC_ID = DEFAULT_INPUT_METRIC_ID) DEFAULT_INPUT_METRIC_RUN_MODE, " +
				"(SELECT ARCHIVE_FLAG FROM SI_METRICS WHERE METRIC_ID = DEFAULT_INPUT_METRIC_ID) DEFAULT_ARCHIVE_FLAG, " +
				"DEFAULT_INPUT_METRIC_COL_SEQ, " +
				"(SELECT COLUMN_TYPE FROM SI_METRIC_COLUMNS WHERE METRIC_ID=SI_METRIC_PARAMETER_INPUTS.DEFAULT_INPUT_METRIC_ID  AND COLUMN_SEQUENCE=DEFAULT_INPUT_METRIC_COL_SEQ) DEFAULT_INPUT_PARAMETER_TYPE, " +
				"(SELECT RESULT_COLUMN_NAME FROM SI_METRIC_COLUMNS WHERE METRIC_ID=SI_METRIC_PARAMETER_INPUTS.DEFAULT_INPUT_METRIC_ID  AND COLUMN_SEQUENCE=DEFAULT_INPUT_METRIC_COL_SEQ) DEFAULT_COLUMN_NAME "+
				"FROM SI_METRIC_PARAMETER_INPUTS WHERE METRIC_ID = " + infoletId;
		processQueryResult(con, localRS
				, handler);
	}

	/*
     * NAME OF THE COLUMNS: COLUMN_SEQ, FILTER_ID, EXPRESSION, TYPE, MANDATORY
     */ 
	public static void readInputFilters(Connection con, long infoletId, DataHandler handler) throws SQLException {
		// Merges four filter sources. TYPE is 0 for default-side filters (SI_EMS_DEFAULT_FILTERS,
		// and mandatory filters of a column's DEFAULT_METRIC_ID) and 1 for input-side filters.
		// MANDATORY is 1 only for rows from SI_METRIC_FILTERS with MANDATORY_FLAG = 1. UNION also
		// removes identical rows.
		String localRS = "SELECT COLUMN_SEQ, FILTER_ID, EXPRESSION, 0 TYPE, 0 MANDATORY FROM SI_EMS_DEFAULT_FILTERS A WHERE METRIC_ID = " + infoletId + " " +
				"UNION " +
				"SELECT COLUMN_SEQ, " +
				"FILTER_ID, " +
				"EXPRESSION, " +
				"1 TYPE, " +
				"0 MANDATORY " +
				"FROM SI_EMS_INPUT_FILTERS A " +
				"WHERE METRIC_ID = " + infoletId + " " +
				"UNION " +
				"SELECT A.COLUMN_SEQUENCE COLUMN_SEQ, " +
				"B.FILTER_ID FILTER_ID, " +
				"B.EXPRESSION EXPRESSION, " +
				"1 TYPE, " +
				"1 MANDATORY " +
				"FROM SI_METRIC_COLUMNS A, SI_METRIC_FILTERS B " +
				"WHERE A.METRIC_ID = " + infoletId + " AND " +
				"A.INPUT_METRIC_ID = B.METRIC_ID AND " +
				"B.MANDATORY_FLAG = 1 " +
				"UNION " +
				"SELECT A.COLUMN_SEQUENCE COLUMN_SEQ, " +
				"B.FILTER_ID FILTER_ID, " +
				"B.EXPRESSION EXPRESSION, " +
				"0 TYPE, " +
				"1 MANDATORY " +
				"FROM SI_METRIC_COLUMNS A, SI_METRIC_FILTERS B " +
				"WHERE A.METRIC_ID = " + infoletId + " AND " +
				"A.DEFAULT_METRIC_ID = B.METRIC_ID AND " +
				"B.MANDATORY_FLAG = 1";

		processQueryResult(con, localRS
				, handler);
	}

	public static void readFilterParams(Connection con, long infoletId, DataHandler handler) throws SQLException {

		// Uses the same TYPE convention as readInputFilters: 0 for default filter parameters, 1
		// for input filter parameters. The column name comes from the database function
		// SI_METRIC_SV.GET_METRIC_COLUMN_NAME. A parameter whose INPUT_METRIC_ID matches no
		// SI_METRICS row is dropped by the inner join with C.
		String localRS = "SELECT A.COLUMN_SEQ, A.FILTER_ID, A.PARAMETER_SEQ, A.INPUT_METRIC_ID, C.METRIC_RUN_MODE, " +
				"A.INPUT_COLUMN_SEQ, SI_METRIC_SV.GET_METRIC_COLUMN_NAME(A.INPUT_METRIC_ID, A.INPUT_COLUMN_SEQ) " +
				"INPUT_COLUMN_NAME, A.INPUT_VALUE, " +
				"B.PARAMETER_NAME, B.PARAMETER_TYPE, 0 TYPE " +
				"FROM SI_EMS_DEFAULT_FILTER_PARAMS A, SI_FILTER_PARAMETERS B, SI_METRICS C " +
				"WHERE A.METRIC_ID = " + infoletId + " " +
				"AND A.FILTER_ID = B.FILTER_ID " +
				"AND A.PARAMETER_SEQ = B.PARAMETER_SEQ " +
				"AND A.INPUT_METRIC_ID = C.METRIC_ID " +
				"UNION " +
				"SELECT A.COLUMN_SEQ, " +
				"A.FILTER_ID, " +
				"A.PARAMETER_SEQ, " +
				"A.INPUT_METRIC_ID, " +
				"C.METRIC_RUN_MODE, " +
				"A.INPUT_COLUMN_SEQ, " +
				"SI_METRIC_SV.GET_METRIC_COLUMN_NAME(A.INPUT_METRIC_ID, A.INPUT_COLUMN_SEQ) INPUT_COLUMN_NAME, " +
				"A.INPUT_VALUE, " +
				"B.PARAMETER_NAME, " +
				"B.PARAMETER_TYPE, " +
				"1 TYPE " +
				"FROM SI_EMS_INPUT_FILTER_PARAMS A, " +
				"SI_FILTER_PARAMETERS B, " +
				"SI_METRICS C " +
				"WHERE A.METRIC_ID = " + infoletId + " " +
				"AND A.FILTER_ID = B.FILTER_ID " +
				"AND A.PARAMETER_SEQ = B.PARAMETER_SEQ " +
				"AND A.INPUT_METRIC_ID = C.METRIC_ID";
		processQueryResult(con, localRS
				, handler);
	}		

	public static void readInstanceValues(Connection con, long infoletId, long instanceId, DataHandler handler) throws SQLException {
		// Returns every record of one stored instance except record number 0, in INSTANCE_REC_NUM
		// order.
		processQueryResult(con,
				"SELECT * FROM " +                               
				"SI_" + infoletId + "_V " +
				"WHERE INSTANCE_ID = " +
				instanceId + " AND INSTANCE_REC_NUM != 0" +
				" ORDER BY INSTANCE_REC_NUM"
				, handler);
	}

	public static void readInheritedValues(Connection con, long inheritedInfoletId, long processInstanceId, long inheritedInstance, DataHandler handler) throws SQLException {
		// A positive inheritedInstance is used directly. Otherwise the latest instance for
		// processInstanceId is used. If that process instance has no rows, MAX yields NULL,
		// INSTANCE_ID = NULL matches nothing, and the handler's emptyResult is called.
		processQueryResult(con,
				"SELECT * FROM " +
						"SI_" + inheritedInfoletId + "_V " +
						"WHERE INSTANCE_ID = " +
						(inheritedInstance > 0 ? String.valueOf(inheritedInstance) :
							"(SELECT MAX(INSTANCE_ID) " +
							" FROM SI_" + inheritedInfoletId + "_V " +
							"WHERE PROCESS_INSTANCE_ID = " + processInstanceId + ") ") +
							" AND INSTANCE_REC_NUM != 0" +
							" ORDER BY INSTANCE_REC_NUM"
					, handler);
	}

	public static void readSavedValues(Connection con, long infoletId, long processInstanceId, DataHandler handler) throws SQLException {
		// Reads from the _VS view instead of _V, always taking the latest instance saved for the
		// process instance.
		processQueryResult(con,
				"SELECT * FROM SI_" + infoletId + "_VS " +
						"WHERE INSTANCE_ID = " +
						"(SELECT MAX(INSTANCE_ID) FROM " +
						"SI_" + infoletId + "_VS " +
						"WHERE PROCESS_INSTANCE_ID = " + processInstanceId + ") " +
						"AND INSTANCE_REC_NUM != 0 ORDER BY " +
						"INSTANCE_REC_NUM"
				, handler);
	}

	public static void getUserInformation(Connection con, long userId, DataHandler handler) throws SQLException {
		// SELECT * means a handler sees every column of SI_EMS_USER_DATA_V for this user.
		processQueryResult(con,
				"SELECT * FROM SI_EMS_USER_DATA_V" +
				" WHERE USER_ID = " + userId
				, handler);
	}

	public static void getUserProfiles(Connection con, long userId, DataHandler handler) throws SQLException {
		// Returns one row per profile value, with PROFILE_VALUE first and PROFILE_NAME second.
		processQueryResult(con,
				"SELECT PROFILE_VALUE" +
						", PROFILE_NAME" +
						" FROM SI_EMS_USER_PROFILE_VALUES_V" +
						" WHERE USER_ID = " + userId
				, handler);
	}


	public static void getDefaultPushInfoletResult(Connection con, long infoletId,
			long processInstanceId, String selectColumns,
			String orderBy,
			FormElement formElement,
			DataHandler handler) throws SQLException {           
		String multirowCriteria = "";
		// The multirow restriction is added only when a form element is given and its
		// defaultInputColMultirowId is positive.
		if(formElement != null &&
				formElement.defaultInputColMultirowId>0){
			multirowCriteria = " AND MULTIROW_REGION_ID = " + formElement.defaultInputColMultirowId;
		}
		// INSTANCE_ID is always appended to the caller's column list. A null or empty orderBy
		// falls back to INSTANCE_REC_NUM.
		processQueryResult(con,
				"SELECT " + selectColumns +
				", INSTANCE_ID " +
				"FROM SI_" + infoletId + "_V " +
				"WHERE INSTANCE_ID = " +
				"(SELECT MAX(INSTANCE_ID) FROM " +
				"SI_" + infoletId + "_V " +
				"WHERE PROCESS_INSTANCE_ID = " + processInstanceId + ") " +
				"AND INSTANCE_REC_NUM != 0 " + multirowCriteria + " ORDER BY " +
				((orderBy == null || orderBy.equals("") ) ? 
						"INSTANCE_REC_NUM" : orderBy)
						, handler);
	}

	public static ResultSet getDefaultInfoletResult(Connection con,  
			long infoletId, long instanceId,
			String columns, String whereClause,
			String orderBy,String metricType) throws SQLException {
		String instanceCriteria = "";
		// For non-persistent metric types, only record 0 is excluded and rows of every instance
		// are returned.
		if (FormElement.isMSNonPersistent(metricType)) {
			instanceCriteria = " INSTANCE_REC_NUM != 0 ";
		} else {    
			// Only -1 means "latest instance". Here the latest is taken over the whole view, with
			// no process instance scope, and an instanceId of 0 is used literally, unlike readLOV,
			// which treats any non-positive id as "latest".
			instanceCriteria = " INSTANCE_ID = " + (instanceId != -1 ? instanceId + "" :
				"(SELECT MAX(INSTANCE_ID) FROM SI_" + infoletId + "_V)") + " AND INSTANCE_REC_NUM != 0 ";
		}

		return executeQuery(con,
				"SELECT " + columns +
				", INSTANCE_ID " +
				"FROM SI_" + infoletId + "_V " +
				"WHERE " + 
				instanceCriteria +
				(whereClause == null ? "" : whereClause) + " ORDER BY " +
				((orderBy == null || orderBy.equals("") ) ? 
						"INSTANCE_REC_NUM" : orderBy));
	}

	public static void getPushInfoletResult(Connection con, long infoletId,
			long processInstanceId,
			String columns, String extraColumns,
			String orderBy,
			DataHandler handler) throws SQLException {
		// Both column lists are always selected, even when they are identical, unlike
		// getInfoletResult. The rows are those of the latest instance for processInstanceId.
		processQueryResult(con,
				"SELECT " + columns +
				", " + extraColumns +
				" FROM SI_" + infoletId + "_V " +
				"WHERE INSTANCE_ID = " +
				"(SELECT MAX(INSTANCE_ID) FROM " +
				"SI_" + infoletId + "_V " +
				"WHERE PROCESS_INSTANCE_ID = " + processInstanceId + ") " +
				"AND INSTANCE_REC_NUM != 0 ORDER BY " +
				((orderBy == null || orderBy.equals("") ) ? 
						"INSTANCE_REC_NUM" : orderBy)
						,handler);
	}

	public static ResultSet getInfoletResult(Connection con, long infoletId, long instanceId,
			String columns, String extraColumns,
			String whereClause, String metricType,
			String orderBy) throws SQLException {

		String instanceCriteria = "";
		// Chooses the instance the same way as getDefaultInfoletResult: all instances for
		// non-persistent types, -1 for the latest instance in the view, otherwise the given id.
		if (FormElement.isMSNonPersistent(metricType)) {
			instanceCriteria = " INSTANCE_REC_NUM != 0 ";
		} else {    
			instanceCriteria = " INSTANCE_ID = " + 
			(instanceId != -1  ? instanceId + "" : "(SELECT MAX(INSTANCE_ID) FROM SI_" + infoletId + "_V)") +
			" AND INSTANCE_REC_NUM != 0 ";
		}
		String metricText         = "SELECT ";
		String selectClause    = null; 
		// the same column list is selected only once
		if(columns.equals(extraColumns)) {
			// Example: columns "A,B" and extraColumns "A,B" give "SELECT A,B", while extraColumns
			// "C" gives "SELECT A,B, C".
			selectClause = columns;
		} else {
			selectClause = columns + ", " + extraColumns;
		}
		metricText += selectClause  +
		" FROM SI_" + infoletId + "_V " +
		"WHERE " + 
		instanceCriteria +
		(whereClause == null ? "" : whereClause) + " ORDER BY " +
		((orderBy == null || orderBy.equals("") ) ? 
				"INSTANCE_REC_NUM" : orderBy);
		return executeQuery(con,
				metricText);
	}

	public static void readAssignmentInfo(Connection con, long infoletId, long processInstanceId, DataHandler handler) throws SQLException {
		// A null OFFLINE_STATUS is read as 'N'. One row is expected per assignment of this infolet
		// in the process instance.
		processQueryResult(con,
				"SELECT  " +
				"status, " +
				"ASSIGNED_TO_USERNAME, " +
				"ENTERPRISE_ID,   " +
				"original_user_id, " +
				" NVL(OFFLINE_STATUS, 'N')"+
				" FROM si_ems_event_assignments_v" +                           
				" WHERE PROCESS_INSTANCE_ID=" + processInstanceId +
				" AND INFOLET_ID=" + infoletId
				,handler);
	}

	public static void readRelatedReports(Connection con, long metricId, long userId, DataHandler handler) throws SQLException {
		// Lists distinct reports linked to the metric that the user passes in
		// SI_MET_CHECK_REPORT_USER_V and whose SI_USER_REPORTS window covers SYSDATE. A null
		// END_DATE counts as open-ended. Rows are sorted by DISPLAY_ORDER.
		processQueryResult(con,

				"SELECT UNIQUE A.REPORT_ID" +
				", SI_REPORTS.REPORT_NAME" +
				", SI_REPORTS.METRIC_ID" +
				", SI_METRICS.METRIC_RUN_MODE" +
				", A.LAYOUT_MODE" +
				", A.DISPLAY_ORDER" + 
				" FROM SI_METRIC_EMS_REPORTS A, " +
				"SI_MET_CHECK_REPORT_USER_V, " +
				"SI_USER_REPORTS" +
				", SI_REPORTS" +
				", SI_METRICS" +
				" WHERE" +
				" SI_REPORTS.METRIC_ID =SI_METRICS.METRIC_ID" +
				" AND A.REPORT_ID= SI_REPORTS.REPORT_ID" +
				" AND SI_MET_CHECK_REPORT_USER_V.REPORT_ID=A.REPORT_ID" +
				" AND SI_MET_CHECK_REPORT_USER_V.USER_ID = "+userId+" "+
				"AND SI_USER_REPORTS.REPORT_ID=A.REPORT_ID " +
				"AND SI_USER_REPORTS.START_DATE <= SYSDATE "+
				"AND (SI_USER_REPORTS.END_DATE >= SYSDATE OR SI_USER_REPORTS.END_DATE IS NULL) "+
				"AND A.METRIC_ID=" + metricId +
				" ORDER BY A.DISPLAY_ORDER",
				handler);
	}


	public static void readRelatedReportParams(Connection con, long metricId, DataHandler handler) throws SQLException {
		// Selects parameter mappings by INPUT_METRIC_ID, that is, report parameters fed from the
		// given metric, not those of reports belonging to it.
		processQueryResult(con, 

				"SELECT REPORT_ID" +
				", PARAMETER_COLUMN_SEQ" +
				", INPUT_COLUMN_SEQ" +
				" FROM SI_REPORT_EMS_PARAMETERS" +
				" WHERE INPUT_METRIC_ID =" + metricId,

				handler);
	}
	/**
	 * Returns null when any argument is null, when no column matches, or after any exception has
	 * been logged. Callers cannot tell these cases apart from an SQL NULL value.
	 */
	public static Object getDbColumnValue(ResultSet rs,ResultSetMetaData rsMetaData,String columnName){
		try{  

			Object returnValue=null;
			if(rs!=null&&rsMetaData!=null&&columnName!=null){
				int columns = rsMetaData.getColumnCount();

				for (int i = 1; i <= columns; i++) {
					String column= rsMetaData.getColumnName(i);
					// Matching is case-insensitive and stops at the first matching column. The
					// value is then fetched by name, so JDBC resolves the label on its own.
					if(column.equalsIgnoreCase(columnName)){
						int dataType = rsMetaData.getColumnType(i);
						// The SQL type decides the Java type: DATE and TIMESTAMP give a Timestamp,
						// CLOB gives a String, and any other type gives getString's text.
						switch(dataType){
						case java.sql.Types.DATE:
						case java.sql.Types.TIMESTAMP:
							returnValue= rs.getTimestamp(columnName);break;
						case java.sql.Types.CLOB:
                // getSubString is 1-based, so starting at 1 with the full length copies the whole
                // CLOB into a String.
                returnValue=rs.getClob(columnName).getSubString(1,(int)rs.getClob(columnName).length());
              break;
						default:
              returnValue= rs.getString(columnName);
						}
						break;
					}
				}
			}
			return returnValue;
		}catch(SQLException se){
			Logger.error(DataLayer.CLASS_ID,"sql exception while retrieving db object",se);
		}catch(Exception ne){
			Logger.error(DataLayer.CLASS_ID,"exception while retrieving db object",ne);
		}
		return null;
	}

}
