/*
 * Resolves ids, names and flags of enterprises, users, metrics, metric columns, alerts and reports
 * by building SQL text and running it on the caller's Connection. It also repeats the metric and
 * column lookups in memory, over lists of HashMaps loaded by getMetricNameList,
 * getColumnSeqNameList or getPartialColumnSeqNameList. Each query method opens its own Statement
 * and closes the ResultSet, then the Statement, in finally. On any exception it logs and returns
 * its default: 0, "N", null or the rows gathered so far. Column sequences 0, -2 and -6 stand for
 * three fixed labels in both the query and memory lookups.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

public final class SQLMisc
{
	static final String	CLASS_ID		= "SQLMisc";

	/**
	 * Returns ENTERPRISE_ID of the first row whose ENTERPRISE_NAME equals name, which is passed
	 * through SQLHelper.stringQuote and placed between quotes. A result of 0 can mean no row, a
	 * failed query or a NULL id, since getInt maps SQL NULL to 0.
	 */
	public static int getEnterpriseId(Connection conn, String name)
	{
		Statement stmt = null;
		ResultSet rs = null;
		int id = 0;

		try
		{
			String sql = "SELECT ENTERPRISE_ID FROM SI_ENT "
				+ " WHERE ENTERPRISE_NAME = '" + SQLHelper.stringQuote(name) + "'";

			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);

			if (rs.next())
			{
				id = rs.getInt(1);
			}
		}
		catch (Exception e)
		{
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
		finally
		{
			// Closing happens on success and failure alike; the Connection stays open and belongs
			// to the caller.
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}

		return id;
	}

	/**
	 * User names are matched within one enterprise, so the same name in two enterprises yields
	 * different ids; 0 when none matches or the query fails.
	 */
	public static int getUserId(Connection conn, String userName,
		int enterprise_id)
	{
		Statement stmt = null;
		ResultSet rs = null;
		int id = 0;

		try
		{
			String sql = "SELECT USER_ID FROM SI_USERS "
				+ " WHERE USER_NAME = '" + SQLHelper.stringQuote(userName) + "' "
				+ "   AND ENTERPRISE_ID = " + enterprise_id;

			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);

			if (rs.next())
			{
				id = rs.getInt(1);
			}
		}
		catch (Exception e)
		{
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
		finally
		{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}

		return id;
	}

	/**
	 * Returns METRIC_ID of the first metric in the enterprise whose METRIC_NAME equals val
	 * exactly, or 0 when none matches or the query fails; getMetricName is its reverse.
	 */
	public static int getMetricId(Connection conn, String val, 
		int enterprise_id, int role_id)
	{
		Statement stmt = null;
		ResultSet rs = null;
		int id = 0;

		try
		{
			String sql = "SELECT METRIC_ID" 
				+ " FROM SI_METRICS"
				+ " WHERE ENTERPRISE_ID = "  + enterprise_id
				+ " AND METRIC_NAME = '" + SQLHelper.stringQuote(val) + "'";

			Logger.debug(CLASS_ID, " metric id sql: " + sql, null);

			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);

			if (rs.next())
			{
				id = rs.getInt(1);
			}
		}
		catch (Exception e)
		{
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
		finally
		{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}

		return id;
	}

	/**
	 * Defaults to "N" when no row exists or the query fails, but returns null when the row exists
	 * with a NULL flag, because getString returns null for SQL NULL.
	 */
	public static String getMetricReadyFlag(Connection conn, String val, 
		int enterprise_id, int role_id)
	{
		Statement stmt = null;
		ResultSet rs = null;
		String flag = "N";

		try
		{
			String sql = "SELECT METRIC_READY_FLAG" 
				+ " FROM SI_METRICS"
				+ " WHERE ENTERPRISE_ID = "  + enterprise_id
				+ " AND METRIC_NAME = '" + SQLHelper.stringQuote(val) + "'";

			Logger.debug(CLASS_ID, " metric ready flag sql: " + sql, null);

			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);

			if (rs.next())
			{
				flag = rs.getString(1);
			}
		}
		catch (Exception e)
		{
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
		finally
		{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}

		return flag;

	}

	/**
	 * Finds the COLUMN_SEQUENCE whose label, in the column named by type, equals val. The UNION
	 * adds a second row for each column with RICH_TEXT 'Y' in any case, whose name and label carry
	 * an "_htm" suffix. It also adds three fixed rows mapping "Process Instance ID" to 0, "Action
	 * Initiator Infolet Id" to -2 and "Infolet Id" to -6. For example, a rich-text column at
	 * sequence 4 labelled Notes is found by val "Notes_htm", returning 4. type is spliced into the
	 * SQL as a column expression; 0 when nothing matches.
	 */
	public static int getColumnSeqId(Connection conn, int metricId, String val, 
			String type)
	{
		Statement stmt = null;
		ResultSet rs = null;
		int id = 0;

		try
		{
			String sql = "select COLUMN_SEQUENCE," 
				+ " column_name, "
				+ type
				+ " , metric_id"
				+ " from si_metric_columns "
				+ " where metric_id  = " + metricId
				+ " UNION "
				+ "SELECT COLUMN_SEQUENCE," 
				+ " COLUMN_NAME"+"||'"+"_htm"
				+ "', "
				+ type + "||'"+"_htm"+"'"
				+ " , metric_id"
				+ " from si_metric_columns "
				+ " WHERE UPPER(RICH_TEXT)='Y'"
				+ " AND METRIC_ID  = " + metricId
				+ " UNION "
				+ " select 0,'process_instance_id','"
				+ "Process Instance ID"
				+ "', to_number(null) from dual"
				+ " UNION "
				+ " select -2,'action_initiator_infolet_id','"
				+ "Action Initiator Infolet Id"
				+ "', to_number(null) from dual"
				+ " UNION "
				+ " select -6,'infolet_id','"
				+ "Infolet Id"
				+ "', to_number(null) from dual";
			Logger.debug(CLASS_ID, " column id sql: " + sql, null);
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);

			while (rs.next())
			{
				// The first row whose label equals val wins. A row with a NULL label is skipped.
				String label = rs.getString(type);
				if (label != null && label.equals(val))
				{
					// Returning from inside the loop still runs finally, so ResultSet and
					// Statement are closed.
					return rs.getInt(1);
				}
			}
		}
		catch (Exception e)
		{
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
		finally
		{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}

		return id;
	
	}

	/**
	 * Reads ALERT_ID from SI_ALERTS for the enterprise and the exact ALERT_NAME; 0 when missing or
	 * on error.
	 */
	public static int getRuleId(Connection conn, String val, 
		int enterprise_id)
	{
		Statement stmt = null;
		ResultSet rs = null;
		int id = 0;

		try
		{
			String sql = "SELECT ALERT_ID" 
				+ " FROM SI_ALERTS"
				+ " WHERE ENTERPRISE_ID = "  + enterprise_id
				+ " AND ALERT_NAME = '" + SQLHelper.stringQuote(val) + "'";

			Logger.debug(CLASS_ID, " alert id sql: " + sql, null);

			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);

			if (rs.next())
			{
				id = rs.getInt(1);
			}
		}
		catch (Exception e)
		{
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
		finally
		{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}

		return id;
	}

	/**
	 * Reads REPORT_ID from the SI_SYSTEMI_REPORTS_V view by enterprise and exact REPORT_NAME; 0
	 * when none matches or the query fails.
	 */
	public static int getReportId(Connection conn, String val, 
		int enterprise_id, int metric_id)
	{
		Statement stmt = null;
		ResultSet rs = null;
		int id = 0;

		try
		{
			String sql = "SELECT REPORT_ID" 
				+ " FROM SI_SYSTEMI_REPORTS_V"
				+ " WHERE ENTERPRISE_ID = "  + enterprise_id
				+ " AND REPORT_NAME = '" + SQLHelper.stringQuote(val) + "'";

			Logger.debug(CLASS_ID, " report id sql: " + sql, null);

			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);

			if (rs.next())
			{
				id = rs.getInt(1);
			}
		}
		catch (Exception e)
		{
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
		finally
		{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}

		return id;
	}

	/**
	 * Reverse of getReportId: REPORT_NAME for REPORT_ID val within the enterprise, or null when
	 * none matches or the query fails.
	 */
	public static String getReportName(Connection conn, int val, 
		int enterprise_id, int metric_id)
	{
		Statement stmt = null;
		ResultSet rs = null;
		String name = null;

		try
		{
			String sql = "SELECT REPORT_NAME" 
				+ " FROM SI_SYSTEMI_REPORTS_V"
				+ " WHERE ENTERPRISE_ID = "  + enterprise_id
				+ " AND REPORT_ID = " + val;

			Logger.debug(CLASS_ID, " report name sql: " + sql, null);

			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);

			if (rs.next())
			{
				name = rs.getString(1);
			}
		}
		catch (Exception e)
		{
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
		finally
		{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}

		return name;

	}

	/**
	 * Reverse of getMetricId; null when no metric in the enterprise has id val or the query fails.
	 */
	public static String getMetricName(Connection conn, int val, 
		int enterprise_id, int role_id)
	{
		Statement stmt = null;
		ResultSet rs = null;
		String metricName = null;

		try
		{
			String sql = "SELECT METRIC_NAME" 
				+ " FROM SI_METRICS"
				+ " WHERE ENTERPRISE_ID = "  + enterprise_id
				+ " AND METRIC_ID = " + val;

			Logger.debug(CLASS_ID, " metric name sql: " + sql, null);

			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);

			if (rs.next())
			{
				metricName = rs.getString(1);
			}
		}
		catch (Exception e)
		{
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
		finally
		{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}

		return metricName;

	}

	/**
	 * Returns the value of the column named by type for the SI_METRIC_COLUMNS row with METRIC_ID
	 * row and COLUMN_SEQUENCE col, or null when absent. type is spliced in as a column name, so it
	 * must name a real column of that table. Unlike getColumnSeqNameFromMemory, sequences 0, -2
	 * and -6 get no fixed labels here.
	 */
	public static String getColumnSeqName(Connection conn, int row, int col, 
		String type)
	{
		Statement stmt = null;
		ResultSet rs = null;
		String columnName = null;

		try
		{
			String sql = "SELECT " + type
				+ " FROM SI_METRIC_COLUMNS"
				+ " WHERE METRIC_ID = "  + row
				+ " AND COLUMN_SEQUENCE = " + col;

			Logger.debug(CLASS_ID, " column name sql: " + sql, null);

			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			
			if (rs.next())
			{
				columnName = rs.getString(1);
			}
		}
		catch (Exception e)
		{
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
		finally
		{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}

		return columnName;

	}


	/**
	 * Loads every metric of the enterprise once so the three metric FromMemory lookups can answer
	 * without further queries. METRIC_ID is stored as text from getString, such as "42", which is
	 * why those lookups compare strings.
	 */
	public static ArrayList getMetricNameList(Connection conn, int enterprise_id, int role_id)
	{
		Statement stmt = null;
		ResultSet rs = null;

		ArrayList metricList = new ArrayList();


		try
		{
/*			returns a List of HashMaps, one for every metric in the enterprise,
			each holding the keys "METRIC_NAME", "METRIC_ID" and "METRIC_READY_FLAG"
*/
			String sql = "SELECT METRIC_NAME, METRIC_ID, METRIC_READY_FLAG FROM SI_METRICS"
				+ " WHERE ENTERPRISE_ID = " + enterprise_id;

			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);

			while (rs.next())
			{
            	HashMap metricHash = new HashMap();
            	metricHash.put("METRIC_NAME",rs.getString(1));
            	metricHash.put("METRIC_ID",rs.getString(2));
            	metricHash.put("METRIC_READY_FLAG", rs.getString(3));
            	
            	metricList.add(metricHash);

			}
		}
		catch (Exception e)
		{
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
		finally
		{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}
		return metricList;

	}


	/**
	 * Each map is keyed by the type string, "METRIC_ID" and "COLUMN_SEQUENCE", with all values as
	 * Strings, the shape the column FromMemory lookups expect. metric_id 0 selects every row of
	 * si_metric_columns; any other value selects rows of si_metric_parameter_inputs_v whose
	 * parent_metric_id equals it.
	 */
	public static ArrayList getColumnSeqNameList(Connection conn, String type,
	                                             int metric_id)
	{
		Statement stmt = null;
		ResultSet rs = null;
        ArrayList columnList = new ArrayList();
		try
		{
        	String sql = "";
        	if (metric_id == 0)
        	{
				sql = "SELECT " + type
					+ ", METRIC_ID, COLUMN_SEQUENCE FROM si_metric_columns";
			}
        	else
        	{
        		sql = "SELECT " + type
					+ ", METRIC_ID, COLUMN_SEQUENCE FROM si_metric_parameter_inputs_v "
					+" where parent_metric_id = " +metric_id;
			}

			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			
			while (rs.next())
			{
            	HashMap columnHash = new HashMap();
            	// The first value is stored under the type string itself, so lookups must use the
            	// same type that was passed here.
            	columnHash.put(type,rs.getString(1));
            	columnHash.put("METRIC_ID",rs.getString(2));
            	columnHash.put("COLUMN_SEQUENCE",rs.getString(3));
            	
            	columnList.add(columnHash);
			}
		}
		catch (Exception e)
		{
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
		finally
		{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}

		return columnList;

	}

	/**
		returns ALL the selected columns for a vector of metrics
		@param conn the Connection for executing the query
		@param type the type of information to retrieve
		@param metricIds the list of metrics we're interested in
		@return the list of selected columns
	*/
	public static ArrayList getPartialColumnSeqNameList(Connection conn, String type,Vector metricIds)
	{
		Statement stmt = null;
		ResultSet rs = null;
        ArrayList columnList = new ArrayList();
		try
		{
        	String sql = "";
			sql = "SELECT " + type
				+ ", METRIC_ID, COLUMN_SEQUENCE FROM si_metric_columns";
			// A null metricIds throws inside the try, so it is logged and an empty list is
			// returned.
			String whereClause = "";
			//	add the Where clause only if metricIds is populated
			if (metricIds.size() > 0)
			{
				whereClause = " WHERE METRIC_ID IN( ";
				// Every id but the last is followed by a comma, and the last closes the
				// parenthesis: ids 3, 7, 9 give " WHERE METRIC_ID IN(  3,  7,  9)". Elements go in
				// through toString, so they must print as numbers.
				for (int i=0; i < metricIds.size()-1; i++)
				{
					String metricId = metricIds.elementAt(i).toString();
					whereClause = whereClause + " " + metricId + ", ";
				}
				whereClause = whereClause + " " +
					metricIds.elementAt(metricIds.size()-1).toString() + ")";
			}
			sql = sql + whereClause;
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			while (rs.next())
			{
            	HashMap columnHash = new HashMap();
            	columnHash.put(type,rs.getString(1));
            	columnHash.put("METRIC_ID",rs.getString(2));
            	columnHash.put("COLUMN_SEQUENCE",rs.getString(3));
            	columnList.add(columnHash);
			}
		}
		catch (Exception e)
		{
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
		finally
		{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}

		return columnList;

	}

	//	returns the metric name from memory
	public static String getMetricNameFromMemory(ArrayList metricNameList, int metricID)
	{
		// Scans in order and returns the first entry whose METRIC_ID text equals metricID in
		// decimal, so 42 matches "42". Every map must hold METRIC_ID and METRIC_NAME, or toString
		// throws; null when none matches.
		for (int i=0; i<metricNameList.size(); i++)
		{
			HashMap metricHashMap = (HashMap)metricNameList.get(i);
			if (metricHashMap.get("METRIC_ID")
				.toString()
				.equals(metricID+""))
			{
				return (metricHashMap.get("METRIC_NAME").toString());
			}			

		}

		return null;
	}


	//	returns the metric id from memory
	public static int getMetricIdFromMemory(ArrayList metricNameList, String metricName)
	{
		// Case-sensitive match on METRIC_NAME; the stored id text is parsed back to int. 0 when
		// none matches, the same value getMetricId gives for a missing metric.
		for (int i=0; i<metricNameList.size(); i++)
		{
			HashMap metricHashMap = (HashMap)metricNameList.get(i);
			if (metricHashMap.get("METRIC_NAME").toString().equals(metricName))
			{
				return Integer.valueOf(metricHashMap.get("METRIC_ID").toString()).intValue();
			}			
		}

		return 0;
	}

	//	returns the metric ready flag from memory
	public static String getMetricReadyFlagFromMemory(ArrayList metricNameList, String metricName)
	{
		// Case-sensitive match on METRIC_NAME; "N" when absent, the same default
		// getMetricReadyFlag uses.
		for (int i=0; i<metricNameList.size(); i++)
		{
			HashMap metricHashMap = (HashMap)metricNameList.get(i);
			if (metricHashMap.get("METRIC_NAME").toString().equals(metricName))
			{
				return metricHashMap.get("METRIC_READY_FLAG").toString();
			}			
		}

		return "N";
	}


	//	returns the column name from memory; the special sequences 0, -2 and -6
	//	always map to their fixed labels
	public static String getColumnSeqNameFromMemory(ArrayList columnSeqNameList
													,int metricID,int column_sequence
													,String type)
	{
		String foundType = null;
		// Stops at the first entry matching both METRIC_ID and COLUMN_SEQUENCE as text. If that
		// entry has no value under type, the result stays null and later entries are not examined.
		for (int i=0; i<columnSeqNameList.size(); i++)
		{
			HashMap columnHashMap = (HashMap)columnSeqNameList.get(i);
			if (columnHashMap.get("METRIC_ID").toString().equals(metricID+"")
				&&columnHashMap.get("COLUMN_SEQUENCE").toString().equals(column_sequence+""))
			{
				if(columnHashMap.get(type)!= null)
				{
					foundType = columnHashMap.get(type).toString();
				}
				break;
			}			

		}
		// These overrides run after the scan, so they win even over a list entry with the same
		// sequence; -6 gives "Infolet Id" even with an empty list.
		if(column_sequence==0)
			foundType = "Process Instance ID";
		else if(column_sequence==-2)
			foundType = "Action Initiator Infolet Id";
		else if(column_sequence==-6)
			foundType = "Infolet Id";
		return foundType;
	}

	//	returns the column sequence from memory; the fixed labels always map
	//	to their special sequences 0, -2 and -6
	public static int getColumnSeqIdFromMemory(ArrayList columnSeqNameList, int metric_id,
		String column_name, String user_column_name )
	{
		int id = 0;
		// Matches on METRIC_ID and on the label stored under user_column_name, skipping entries
		// without that label. The first match's COLUMN_SEQUENCE text is parsed to int.
		for (int i=0; i<columnSeqNameList.size(); i++)
		{
			HashMap columnHashMap = (HashMap)columnSeqNameList.get(i);
			if (columnHashMap.get("METRIC_ID").toString().equals(metric_id+"")
				&&columnHashMap.get(user_column_name)!=null
				&&columnHashMap.get(user_column_name).toString().equals(column_name))
			{
				id = Integer.valueOf(columnHashMap.get("COLUMN_SEQUENCE").toString()).intValue();
				break;
			}
		}
		// column_name must not be null here. Since an unmatched name also yields 0, a 0 result
		// does not tell "Process Instance ID" apart from not found.
		if(column_name.equals("Process Instance ID"))
			id=0;
		else if(column_name.equals("Action Initiator Infolet Id"))
			id = -2;
		else if(column_name.equals("Infolet Id"))
			id = -6;
		return id;
	}
	
	/**
	 * Sorts in place by String.compareTo, which orders by UTF-16 code units and so puts uppercase
	 * ASCII letters before lowercase: ["b", "A", "a"] becomes ["A", "a", "b"]. Every pair i < j is
	 * compared and swapped when out of order, a quadratic cost. Arrays of length 0 or 1 are left
	 * untouched, and a null element throws NullPointerException.
	 */
	public static void sortListAlphabetic(String [] list)
	{
		String temp = "";
		if (list.length == 1)
		{
			return;
		}
		else if (list.length > 1)
		{
			for (int i=0; i < list.length-1; i++)
			{
				for (int j=i+1; j < list.length; j++)
				{
					if ( list[i].compareTo( list[j] ) > 0 )
					{
						temp = list[i];
						list[i] = list[j];
						list[j] = temp;
					}
				}
			}
		}
		else
		{
			return;
		}
	}

	// returns all entries of original matching pattern.
	// An empty pattern returns everything, a pattern without % is compared
	// ignoring case, otherwise patternMatch is used with % as wildcard.
	public static Vector search( String [] original, String pattern )
	{
		// Returns a new Vector in the order of original and leaves the array unchanged; a null
		// pattern throws at equals.
		Vector temp = new Vector();
		if ( pattern.equals( "" ) )
		{
			for (int i=0; i < original.length; i++)
			{
				temp.addElement( original[i] );
			}
			return temp;
		}
		int beginPercent = pattern.indexOf( "%" );
		int endPercent   = pattern.lastIndexOf( "%" );

		if ( beginPercent < 0 ) // patterns does not contain %  
		{
			for (int i=0; i < original.length; i++)
			{
				if ( pattern.equalsIgnoreCase( original[i] ) )
				{
					temp.addElement( original[i] );
				}
			}
			return temp;
		}

		for (int i=0; i < original.length; i++)
		{
			String target = original[i];
			if (  patternMatch(target, pattern, true ))
			{
				temp.addElement( target );
			}
		}
		return temp;
	}


	// target = string that might match, 
	// pattern = pattern that might match the string.
	// ignoreCase, don't consider upper case or lower case
	//
	//		patternMatch( "abcde", "a%e", true );       // returns true
	//		patternMatch( "abcde", "a%cf%e", true );   // returns false
	//		patternMatch( "abcde", "ab%cde", true );   // returns true
	public static boolean patternMatch(String target, String pattern, boolean ignoreCase)
	{
			// StringTokenizer drops empty tokens, so "a%%e" yields the same tokens [a, e] as
			// "a%e". The pattern "%" alone yields none and matches any target.
			StringTokenizer sToken = new StringTokenizer( pattern, "%" );
			Vector vToken = new Vector();
			while (sToken.hasMoreTokens() )
			{
				vToken.addElement( sToken.nextToken() );
			}
			int beginPercent = pattern.indexOf( "%" );
			int endPercent   = pattern.lastIndexOf( "%" );

			int patternStartIndex = 0;
			int patternEndIndex = vToken.size() - 1;

			// A leading literal must be a prefix and is cut off: for "abcde" against "a%e", "a"
			// matches and target becomes "bcde". beginPercent is -1 when pattern holds no %, which
			// skips this check.
			if ( beginPercent > 0 )
			{     // pattern does not begin with %
				String lookingFor = vToken.elementAt( patternStartIndex ).toString();
				patternStartIndex = patternStartIndex + 1;
				if (target.regionMatches(ignoreCase, 0, lookingFor, 0, lookingFor.length() ) )
				{
					target = target.substring( lookingFor.length(), target.length() );
				}
				else
				{
					return false;
				}
			}

			// A trailing literal must be a suffix and is cut off, so "bcde" becomes "bcd".
			// regionMatches returns false for a negative offset, so a suffix longer than the
			// remaining text fails instead of throwing.
			if ( endPercent != pattern.length() - 1 )
			{     // pattern does not end with %
				String lookingFor = vToken.elementAt( patternEndIndex ).toString();
				patternEndIndex = patternEndIndex - 1;
				if (target.regionMatches(ignoreCase, 
					target.length()-lookingFor.length(), lookingFor, 0, lookingFor.length() ) )
				{
					target = target.substring( 0, target.length()-lookingFor.length() );
				}
				else
				{
					return false;
				}
			}

			// Middle tokens are matched left to right, each at its earliest position, and the text
			// through its end is consumed, so the next token must come later. In "a%cf%e" the
			// token "cf" is not found in "bcd", giving false; "ab%cde" leaves no middle token and
			// gives true.
			for (int i=patternStartIndex; i <= patternEndIndex; i++)
			{
				String lookingFor = vToken.elementAt( i ).toString();
				boolean found = false;
				for (int j=0; j<target.length(); j++)
				{
					if (target.regionMatches(ignoreCase, 
						j, lookingFor, 0, lookingFor.length() ) )
					{
						found = true;
						target = target.substring( j+lookingFor.length(), target.length() );
						break;
					}
				}
				if ( found == false)
				{
					return false;
				}
			}

			return true;

	}

	/**
	 * Returns column_type of the first row of the metric whose column named user_column_name holds
	 * column_name, or 0 when none matches or the query fails. user_column_name is spliced in as a
	 * column name, while column_name goes through SQLHelper.stringQuote.
	 */
	static int getColumnType(Connection conn, int metric_id, String column_name, String user_column_name )
	{
		int returnValue = 0;
		Statement stmt = null;
		ResultSet rs = null;
		try
		{
			String sql = "select column_type from si_metric_columns"
				+ 	" where metric_id = " + metric_id + " and "
				+ 	user_column_name + "= '"
				+	SQLHelper.stringQuote(column_name) + "'";
			Logger.debug(CLASS_ID, "getColumnType() query: " + sql, null);
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);

			while (rs.next())
			{
				// The body returns at once, so only the first row is read; finally still closes
				// both.
				return rs.getInt(1);
			}
		}
		catch (Exception e)
		{
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
		finally
		{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}

		return returnValue;
	}

}
