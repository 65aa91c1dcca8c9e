/*
 * Converts infolet column references between two text forms for one enterprise, using the
 * si_metrics and si_metric_columns tables. One form is a "metricName.columnName" key, which is
 * turned into a numeric metric id and column sequence; the other is a "metricId.columnSequence"
 * pair, which is turned back into the two names. The UserColumn variants also accept two pseudo
 * columns that have no metric column row: the process instance id is stored as sequence -1 and the
 * action initiator infolet id as -2, and both directions must keep that mapping the same. Two
 * further methods read metric_column strings from si_ems_infolet_column_all_v. Callers own the
 * Connection they pass in, and database errors inside each method are logged and swallowed, so
 * callers see default values instead.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class WFInfoletLookup {
	static final String CLASS_ID = "WFInfoletLookup";
    static final String INFOLET_COLUMN_ID_LOOKUP = "infolet_Column_Ids_Lookup";
    static final String INFOLET_COLUMN_NAME_LOOKUP = "infolet_Column_Name_Lookup";
    static final String INFOLET_COLUMN_PAIRS = "infolet_Colum_Pairs";
    
	/**
	 * Returns {metric_id, column_sequence} for the key. {0, 0} means the key was malformed, had no
	 * match, or the query failed. The split is at the first dot, so "Sales.Amount" gives metric
	 * "Sales" and column "Amount", while "a.b.c" gives metric "a" and column "b.c".
	 */
	public static int[] infolet_Colum_Ids_Lookup(String infoletKeyName, Connection connection, int enterpriseId) {
		int[] results = { 0, 0 };
		Statement stmt = null;
		ResultSet rs = null;
		
		if (infoletKeyName == null || infoletKeyName.length() == 0 || infoletKeyName.indexOf(".") == -1)
			return results;
		try {
			String metricName = infoletKeyName.substring(0, infoletKeyName.indexOf("."));
			// Each name part goes through EscapeHelper.addChar with the single quote before it is
			// placed between quotes in the SQL text.
			metricName = EscapeHelper.addChar(metricName, '\'', '\'');
			String columnName = infoletKeyName.substring(infoletKeyName.indexOf(".") + 1);
			columnName = EscapeHelper.addChar(columnName, '\'', '\'');
			String query = "select a.metric_id, b.column_sequence from si_metrics a , si_metric_columns b where a.metric_name='"
					+ metricName + "'" + " and b.result_column_name='" + columnName
					+ "' and a.metric_id = b.metric_id and a.enterprise_id=" + enterpriseId;
			stmt = connection.createStatement();
			rs = stmt.executeQuery(query);
			// Only the first matching row is read; if there is none, both slots stay 0.
			if (rs.next()) {
				results[0] = rs.getInt(1);
				results[1] = rs.getInt(2);
			}
		} catch (Exception e) {
			Logger.error(CLASS_ID, INFOLET_COLUMN_ID_LOOKUP +"() exception=" + e.getMessage(), null);
		} finally {
			try {
				if (stmt != null || rs != null) {
					stmt.close();
					rs.close();
				}
			} catch (Exception e) {
			}
		}
		return results;
	}
	
	/**
	 * Works like infolet_Colum_Ids_Lookup, but when no real column matches it falls back to the
	 * pseudo columns. Other unmatched names still yield {0, 0}.
	 */
	public static int[] infolet_Colum_Ids_UserColumn_Lookup(String infoletKeyName, Connection connection, int enterpriseId) {
		int[] results = { 0, 0 };
		Statement stmt = null;
		ResultSet rs = null;
		
		if (infoletKeyName == null || infoletKeyName.length() == 0 || infoletKeyName.indexOf(".") == -1)
			return results;
		try {
			String metricName = infoletKeyName.substring(0, infoletKeyName.indexOf("."));
			metricName = EscapeHelper.addChar(metricName, '\'', '\'');
			String columnName = infoletKeyName.substring(infoletKeyName.indexOf(".") + 1);
			columnName = EscapeHelper.addChar(columnName, '\'', '\'');
			String query = "select a.metric_id, b.column_sequence from si_metrics a , si_metric_columns b where a.metric_name='"
					+ metricName + "'" + " and b.result_column_name='" + columnName
					+ "' and a.metric_id = b.metric_id and a.enterprise_id=" + enterpriseId;
			stmt = connection.createStatement();
			rs = stmt.executeQuery(query);
			if (rs.next()) {
				results[0] = rs.getInt(1);
				results[1] = rs.getInt(2);
			}
			else {
				// pseudo columns: process instance id maps to sequence -1, action initiator infolet id to -2
				if (columnName.equals(RuleWizard2.process_instance_id) || columnName.equals(RuleWizard2.action_initiator_infolet_id)) {
					// The second query only needs the metric id by name, because pseudo columns
					// have no row in si_metric_columns.
					Statement stmt2 = connection.createStatement();
					try {
					ResultSet rs2 = stmt2.executeQuery(
							"select metric_id from si_metrics where metric_name='" + metricName + "' and enterprise_id=" + enterpriseId);
					if (rs2.next()) {
						results[0] = rs2.getInt(1);
						if (columnName.equals(RuleWizard2.process_instance_id))
							results[1] = -1;
						else if (columnName.equals(RuleWizard2.action_initiator_infolet_id))
							results[1] = -2;							
					}
					
					stmt2.close();
					rs2.close();					
					} finally {
						// Closes the second statement even when its query throws, before the
						// exception reaches the outer catch.
						stmt2.close();
					}
				}
			}
		} catch (Exception e) {
			Logger.error(CLASS_ID, INFOLET_COLUMN_ID_LOOKUP +"() exception=" + e.getMessage(), null);
		} finally {
			try {
				if (stmt != null || rs != null) {
					stmt.close();
					rs.close();
				}
			} catch (Exception e) {
			}
		}
		return results;
	}
	
	/**
	 * Reverse of infolet_Colum_Ids_Lookup: "12.3" becomes {metric_name, result_column_name}.
	 * Malformed input or no matching row returns null.
	 */
	public static String[] infolet_Colum_Names_Lookup(String infoletColumnIdPair, Connection connection, int enterpriseId) {
		String[] results = {"", ""};
		Statement stmt = null;
		ResultSet rs = null;
		
		if (infoletColumnIdPair == null || infoletColumnIdPair.length() == 0 || infoletColumnIdPair.indexOf(".") == -1)
			return null;
		try {
			String metricId = infoletColumnIdPair.substring(0, infoletColumnIdPair.indexOf("."));
			String columnSequence = infoletColumnIdPair.substring(infoletColumnIdPair.indexOf(".") + 1);
			// ids are numeric; parsing keeps arbitrary text out of the query
			String query = "select a.metric_name, b.result_column_name from si_metrics a , si_metric_columns b where a.metric_id="
					+ Long.parseLong(metricId) + " and b.column_sequence=" + Long.parseLong(columnSequence)
					+ " and a.metric_id = b.metric_id and a.enterprise_id=" + enterpriseId;
			stmt = connection.createStatement();
			rs = stmt.executeQuery(query);
			// Reads the first row only; its absence returns null, while the finally block still
			// closes the statement and result set.
			if (rs.next()) {
				results[0] = rs.getString(1);
				results[1] = rs.getString(2);
			}
			else
				return null;
		} catch (Exception e) {
			Logger.error(CLASS_ID, INFOLET_COLUMN_NAME_LOOKUP +"() exception=" + e.getMessage(), null);
		} finally {
			try {
				if (stmt != null || rs != null) {
					stmt.close();
					rs.close();
				}
			} catch (Exception e) {
			}
		}
		// If an exception was caught, such as a non-numeric id, the {"", ""} defaults are
		// returned, not null.
		return results;
	}
	
	/**
	 * Reverse of infolet_Colum_Ids_UserColumn_Lookup. A missing real column is resolved to a
	 * pseudo-column name when the sequence is -1 or -2, and to null otherwise.
	 */
	public static String[] infolet_UserColum_Names_Lookup(String infoletColumnIdPair, Connection connection, int enterpriseId) {
		String[] results = {"", ""};
		Statement stmt = null;
		ResultSet rs = null;
		
		if (infoletColumnIdPair == null || infoletColumnIdPair.length() == 0 || infoletColumnIdPair.indexOf(".") == -1)
			return null;
		try {
			String metricId = infoletColumnIdPair.substring(0, infoletColumnIdPair.indexOf("."));
			String columnSequence = infoletColumnIdPair.substring(infoletColumnIdPair.indexOf(".") + 1);
			// ids are numeric; parsing keeps arbitrary text out of the query
			String query = "select a.metric_name, b.result_column_name from si_metrics a , si_metric_columns b where a.metric_id="
					+ Long.parseLong(metricId) + " and b.column_sequence=" + Long.parseLong(columnSequence)
					+ " and a.metric_id = b.metric_id and a.enterprise_id=" + enterpriseId;
			stmt = connection.createStatement();
			rs = stmt.executeQuery(query);
			if (rs.next()) {
				results[0] = rs.getString(1);
				results[1] = rs.getString(2);
			}
			else {
				// pseudo columns: sequence -1 is the process instance id, -2 the action initiator infolet id
				if (columnSequence.equals("-1") || columnSequence.equals("-2")) {
					Statement stmt2 = connection.createStatement();
					try {
					ResultSet rs2 = stmt2.executeQuery(
							"select metric_name from si_metrics where metric_id=" + Long.parseLong(metricId) + " and enterprise_id=" + enterpriseId);
					// If the metric itself is missing, the method returns {"", ""} rather than
					// null.
					if (rs2.next()) {
						results[0] = rs2.getString(1);
						if (columnSequence.equals("-1"))
							results[1] = RuleWizard2.process_instance_id;
						else if (columnSequence.equals("-2"))
							results[1] = RuleWizard2.action_initiator_infolet_id;	
					}
					
					stmt2.close();
					rs2.close();					
					} finally {
						stmt2.close();
					}
				}
				else
					return null;
			}
		} catch (Exception e) {
			Logger.error(CLASS_ID, "infolet_UserColum_Names_Lookup() exception=" + e.getMessage(), null);
		} finally {
			try {
				if (stmt != null || rs != null) {
					stmt.close();
					rs.close();
				}
			} catch (Exception e) {
			}
		}
		return results;
	}
	
	/**
	 * Collects metric_column values for every infolet in MainCanvas.getInfoletList() that carries
	 * a METRIC_ID, and returns them in the order the query yields them.
	 */
	public static Vector infolet_Colum_Pairs(Connection connection, int enterpriseId) {
		Statement stmt = null;
		ResultSet rs = null;
		Vector pairs = new Vector();

		ArrayList metrics = MainCanvas.getInfoletList();
		HashMap aHashMap;
		Vector metricIds = new Vector();
		for (int i = 0; i < metrics.size(); i++) {
			aHashMap = (HashMap) metrics.get(i);
			// List entries without METRIC_ID are skipped. The value is cast to String before the
			// try block, so a non-String value throws to the caller.
			if (((String) aHashMap.get("METRIC_ID")) != null)
				metricIds.add((String) aHashMap.get("METRIC_ID"));
		}

		String query = "select metric_column from si_ems_infolet_column_all_v where enterprise_id=" + enterpriseId;
		query += " and metric_id in (";
		// Adds one placeholder per id, so three ids give "metric_id in (?,?,?)".
		for (int i = 0; i < metricIds.size(); i++) {
			query += "?";
			if (i + 1 < metricIds.size())
				query += ",";
		}
		query += ")";
		String column;
		// With no ids the query is never run, and an empty Vector is returned.
		if (metricIds.size() > 0) {
			try {
				PreparedStatement pstmt = connection.prepareStatement(query);
				stmt = pstmt;
				for (int i = 0; i < metricIds.size(); i++) {
					// Placeholders are 1-based, so id i is bound at position i + 1, as a string in
					// list order.
					pstmt.setString(i + 1, (String) metricIds.get(i));
				}
				rs = pstmt.executeQuery();
				while (rs.next()) {
					column = rs.getString("metric_column");
					pairs.add(column);
				}
			} catch (Exception e) {
				Logger.error(CLASS_ID, INFOLET_COLUMN_PAIRS + "() exception=" + e.getMessage(), null);
			} finally {
				try {
					if (stmt != null || rs != null) {
						stmt.close();
						rs.close();
					}
				} catch (Exception e) {
				}
			}
		}
		return pairs;
	}

	/**
	 * Returns the metric_column for a "metricId.columnSeq" pair, or null when no row matches or
	 * the query fails.
	 */
	public static String infolet_Colum_Pair(String infoletKeyNamePair, Connection connection, int enterpriseId) {
		Statement stmt = null;
		ResultSet rs = null;
		String columnName = null;
		
		// The split happens outside the try block, so null or dotless input throws to the caller
		// instead of being logged.
		String metricId = infoletKeyNamePair.substring(0, infoletKeyNamePair.indexOf("."));
		String columnSeq = infoletKeyNamePair.substring(infoletKeyNamePair.indexOf(".") + 1);
		
		try {
			// ids are numeric; parsing keeps arbitrary text out of the query
			String query = "select metric_column from si_ems_infolet_column_all_v where enterprise_id=" + enterpriseId;
			query += " and metric_id=" + Long.parseLong(metricId);
			query += " and column_seq=" + Long.parseLong(columnSeq);

			stmt = connection.createStatement();
			rs = stmt.executeQuery(query);
			// Only the first matching row is used.
			if (rs.next()) {
				columnName = rs.getString("metric_column");
			}
		} catch (Exception e) {
			Logger.error(CLASS_ID, "infolet_Colum_Pair() exception=" + e.getMessage(), null);
		} finally {
			try {
				if (stmt != null || rs != null) {
					stmt.close();
					rs.close();
				}
			} catch (Exception e) {
			}
		}

		return columnName;
	}
}
