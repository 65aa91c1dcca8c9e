/*
 * Builds the page data for a popup that lists the values of a referenced metric so the user can
 * pick several entries. producePageData reads request parameters and session entries keyed by
 * reference id and column sequence to find the instance and filters. It then looks up the metric's
 * stored and display columns in SI_METRIC_COLUMNS through the helper methods and assembles a
 * SELECT on the metric's SI_<id>_V view, with an optional search clause. getInfoletResult turns
 * the rows into template maps. The helpers share one pooled connection held in a field, which
 * producePageData takes first and returns in its finally block; helper failures are rethrown
 * unchanged through sneakyThrow and end up as an err_alert entry.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundNumber;
import com.fendatix.systemi.util.AroundString;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

//inheriting from BaseFormProcessor to get the functionalities
//of page data management
public class Pushmultilovpopup extends BaseFormProcessor
{
	/**
	 * Held in a field so the finally block of producePageData can hand it back to the pool; it is
	 * set again on each call.
	 */
	private Connection connection;
	/**
	 * Used as the log tag and as the caller id when a connection is taken.
	 */
	private String CLASS_ID = "Pushmultilovpopup";
	/**
	 * Request parameter that picks which columns the search term is matched against: ANY_COLUMN,
	 * ALL_COLUMNS or a column index as text.
	 */
	private static final String SEARCH_ON = "search_on";
        private static final String ANY_COLUMN = "any_column";
        private static final String ALL_COLUMNS = "all_columns";

	//constructor to set the popup parameter
	public Pushmultilovpopup()
	{
		this.setPopup(true);
	}

	HashMap producePageData()
	{
		// The session map is reused and emptied on each request, so nothing from an earlier search
		// stays on this page; err_alert is reset so the template sees no stale error.
		HashMap mypageData = getSessionData();
        //clearing the existing session data
        mypageData.clear();
        mypageData.put("err_alert",null);

		// Only the first search_name value is used. searchNames stays null when the parameter is
		// absent, which skips the search clause entirely, while an empty value later becomes a
		// match-all pattern.
		String[] searchNameValues = getStringParameterValues("search_name");
		String[] searchNames = {""};
		if (searchNameValues != null)
			searchNames[0] = searchNameValues[0];
		else
			searchNames = null;

        //Determine the maximum number of rows to return
        int maxLovRows = 0;
        String maxLOVRows = Controller.getProperties().getProperty("MAX_LOV_ROWS");
        try
        {
        	// A missing or non-numeric MAX_LOV_ROWS makes parseInt throw, so the limit falls back
        	// to 10000 rows.
        	maxLovRows = Integer.parseInt(maxLOVRows);
        }
       	catch (Exception e)
       	{
       		maxLovRows = 10000;
       	}


        //putting labels from resource files used on the page
		mypageData.put("x_process_id",getStringParameterValue("x_process_id"));
		mypageData.put("x_instance_id",getStringParameterValue("x_instance_id"));
		mypageData.put("x_col_seq",getStringParameterValue("x_col_seq"));
		mypageData.put("x_aux_col_seq",getStringParameterValue("x_aux_col_seq"));
		mypageData.put("x_referenced_row",getStringParameterValue("x_referenced_row"));
		mypageData.put("x_parent_id",getStringParameterValue("x_parent_id"));
		mypageData.put("x_col_name",getStringParameterValue("x_col_name"));
    	mypageData.put("x_reference_id", getStringParameterValue("x_reference_id"));
        mypageData.put("search",getResource().getString("search"));
        mypageData.put("entry_name",getResource().getString("entry_name"));
        mypageData.put("select_a_value",getResource().getString("select_a_value"));
        mypageData.put("available_entries",MessageFormat.format(
        		getResource().getString("available_entries"), new Object[]{getStringParameterValue("x_col_name")}));
        mypageData.put("pageaction",getStringParameterValue("pageaction"));
        mypageData.put("storedlist",getStringParameterValue("storedlist"));
        mypageData.put("displaylist",getStringParameterValue("displaylist"));
        mypageData.put(".mlov_delimiter",getStringParameterValue("mlov_delimiter"));

		int nPage = getIntParameterValue("page", 1, 0);
		mypageData.put("page", nPage + "");
		ScrollHelper scroller = new ScrollHelper(10, 5);
		scroller.setPage(nPage);
		//If the user has clicked on 'All' for the page, get all the records without paging
		if ("true".equalsIgnoreCase(getStringParameterValue("getallitems", "false", 0)))
		{
			// Page -1 is set when the user asked for all items; getInfoletResult still stops at
			// maxLovRows.
			scroller.setPage(-1);
			mypageData.put("getallitems", "true");
		}

		int x_referenced_row = parseInt(getStringParameterValue("x_referenced_row"));
        long x_process_id = parseL(getStringParameterValue("x_process_id"));
        int x_col_seq = parseInt(getStringParameterValue("x_col_seq"));
        int x_aux_col_seq = parseInt(getStringParameterValue("x_aux_col_seq"));

		long x_parent_id = parseL(getStringParameterValue("x_parent_id"));
		String x_reference_id = getStringParameterValue("x_reference_id");

		// Keys join the reference id and column sequence, e.g. reference "R1" with column sequence
		// 4 gives "MULTIROW_FLAGR1_OBJ4"; these three values are the defaults used when no
		// row-specific entry exists.
		String multiRowFlag = (String)getSession().getValue("MULTIROW_FLAG"+x_reference_id+"_OBJ"+x_col_seq);
		long x_instanceId = parseL((String)getSession().getValue("INSTANCE"+x_reference_id+"_OBJ"+x_col_seq));
		String filters = (String)getSession().getValue("FILTERS"+x_reference_id+"_OBJ"+x_col_seq);

		// For multi-row references, entries ending in "_ROW" plus the row number replace the
		// defaults, and the entries for row -1 are read last so they win over both.
		if ("Y".equalsIgnoreCase(multiRowFlag) )
		{
			// Only a positive parsed value replaces the instance id, so a non-positive entry keeps
			// the earlier one.
			long tmp_instanceId = parseL((String)getSession().getValue("INSTANCE"+x_reference_id+"_OBJ"+x_col_seq+"_ROW"+x_referenced_row));
			if (tmp_instanceId > 0)
				x_instanceId=tmp_instanceId;

			// Read after the row entry, so an instance set for row -1 overrides the row's own
			// instance.
			tmp_instanceId = parseL((String)getSession().getValue("INSTANCE"+x_reference_id+"_OBJ"+x_col_seq+"_ROW"+"-1"));
			if (tmp_instanceId > 0)
				x_instanceId = tmp_instanceId;


            //the filter of the referenced row for col_seq gets the priority,
            //otherwise the filter of the referenced row for aux_col_seq
            String tmp_filters = (String)getSession().getValue("FILTERS"+x_reference_id+"_OBJ"+x_col_seq+"_ROW"+x_referenced_row);
            if (tmp_filters != null)
                filters = tmp_filters;
            else
            {
                tmp_filters = (String)getSession().getValue("FILTERS"+x_reference_id+"_OBJ"+x_aux_col_seq+"_ROW"+x_referenced_row);
                if (tmp_filters != null)
                    filters = tmp_filters;
            }

            //a filter set for all rows overrides any row filter
            tmp_filters = (String)getSession().getValue("FILTERS"+x_reference_id+"_OBJ"+x_col_seq+"_ROW"+"-1");
            if (tmp_filters != null)
                filters = tmp_filters;
            else
            {
                tmp_filters = (String)getSession().getValue("FILTERS"+x_reference_id+"_OBJ"+x_aux_col_seq+"_ROW"+"-1");
                if (tmp_filters != null)
                    filters = tmp_filters;
            }
		}

        // Filters are appended straight after the INSTANCE_ID condition, so a stored filter must
        // begin with its own connector such as AND; null becomes empty so nothing is appended.
        if (filters == null)
            filters = "";

		try
		{
			// Taken inside the try so the finally block returns the connection on every path,
			// including SQL and other failures.
			connection = getDefaultConnection(CLASS_ID,false);

			// The real column sequence stored in the session selects the SI_METRIC_COLUMNS row,
			// not x_col_seq. metricDetails then holds, by index: input metric id, stored column
			// sequences, display column sequence, input type and the display sequence list.
			int x_analytic_column_seq =
				parseInt((String)getSession().getValue("REAL_COLUMN_SEQUENCE"+x_reference_id+"_OBJ"+x_col_seq));
			// Read details of the input column from SI_METRIC_COLUMNS
			List metricDetails = getInfoletDetails(connection,
									"" + x_parent_id, "" + x_analytic_column_seq);

            boolean shouldCheckLatestInstance = false;
            // An archive flag of "V" turns off the process and instance conditions in the query,
            // so it reads the newest instance across the whole view.
            String archive_flag=Pushlovpopup.getArchiveFlag(connection,(String)metricDetails.get(0));
			if("V".equalsIgnoreCase(archive_flag))
			    shouldCheckLatestInstance = true;

                // Filled from inside the anonymous handler, which can only reach final locals. If
                // the metric has no row, get(0) below throws and the generic catch sets the error
                // alert.
                final List metric_run_modess = new ArrayList();
                SQLHelper.executeQuery(connection, "SELECT metric_run_mode  FROM SI_METRICS WHERE METRIC_ID = "+ (String)metricDetails.get(0) , new ResultHandler(){
                    public void handle(ResultSet rs) throws SQLException {
                        if(rs.next()) {
                          metric_run_modess.add( rs.getString(1));
                        }
                    }
                });

                // Run mode is compared as text; when none of the three flags is true, instance and
                // process stay untouched just as in mode 1.
                boolean mode1 = "1".equals((String)metric_run_modess.get(0));
                boolean mode3 = "3".equals((String)metric_run_modess.get(0));
                boolean mode2 = "2".equals((String)metric_run_modess.get(0));

                StringBuffer colName = getColumns(connection, (String)metricDetails.get(2), (String)metricDetails.get(0)); //Display Column

                // The stored column opens the select list, so it is column 1 of each result row
                // and becomes tvalue in getInfoletResult.
                StringBuffer dispColumnSet = getColumns(connection, (String)metricDetails.get(1), (String)metricDetails.get(0)); //Stored Column

                // displaycolumns and displayColumnNames are both ordered by the
                // DISPLAY_COLUMN_SEQS list, so index i in one matches index i in the other; the
                // search_on option values and getSearchClause depend on that.
                String[] displaycolumns = getDisplayColumns(connection, (String)metricDetails.get(4), (String)metricDetails.get(0), colName.toString()); //Just the Display Columns

                String[] displayColumnNames = getDisplayColumnLabels(connection, (String)metricDetails.get(4), (String)metricDetails.get(0), colName.toString()); //Labels of the Display Columns

                processSearchOn(mypageData, displayColumnNames);

				// Placed in the page data before it is filled; the loop below adds to this same
				// list object.
				ArrayList colLabels = new ArrayList();

				mypageData.put("columnLabels", colLabels);

                // Two template cells per display column plus three more, e.g. 3 display columns
                // give a colspan of 9; each row in getInfoletResult gets the same value.
                mypageData.put("colspan",new Integer(displaycolumns.length*2+3).toString());


				for(int loop=0;loop<displaycolumns.length;loop++)
				{
					// Every display column joins the select list so getInfoletResult can read it
					// by name.
					dispColumnSet.append(", ").append(displaycolumns[loop]);
					HashMap templeName = new HashMap();
					colLabels.add(templeName);
					templeName.put("entry_name",displayColumnNames[loop]);
				}
				// add the result column to the display column if it is not a part of it
				if(!AroundString.contains(displaycolumns,colName.toString(),true))
				{
					dispColumnSet.append(", ");
					dispColumnSet.append(colName);
				}

				//Execute the query and store the result in a list object
				int inputType = parseInt((String)metricDetails.get(3));

				//If mode 1 do not do any instance changes
                if (!mode1)
                {
    	            // Setting an id to -1 removes its condition from the query below. With
    	            // instance -1, INSTANCE_ID is compared to the latest instance; with process
    	            // -1, that latest instance is taken over the whole view, e.g. input type 3 in
    	            // mode 2 gives INSTANCE_ID = (SELECT MAX(INSTANCE_ID) FROM SI_<id>_V).
    	            if (inputType == 1 &&  mode2 ) //input type 1 and mode 2, ignore instance and use process
    	            {
    	            	 x_instanceId = -1;
    	            }else  if (inputType == 3 &&  mode2 ) //input type 3 and mode 2, ignore instance and process
    	            {
    	            	 x_instanceId = -1;
    	            	 x_process_id  = -1;
    	            }
    	            else
    	            if ( mode3 ) //ignore instance and use process for mode3
    	            {
    	           	 x_instanceId = -1;
    	            }
                }

				// Example: process 5, instance 9 and no archive flag give "WHERE
				// PROCESS_INSTANCE_ID=5 AND INSTANCE_ID = 9". With instance -1, the condition
				// becomes INSTANCE_ID equal to the MAX(INSTANCE_ID) of the view for process 5.
				String query = "SELECT "+dispColumnSet+
						" FROM SI_"+(String)metricDetails.get(0)+"_V"+
						" WHERE"+
						((x_process_id > 0) && !shouldCheckLatestInstance ? (" PROCESS_INSTANCE_ID="+x_process_id+ " AND") :"") +
						" INSTANCE_ID = "+((x_instanceId>0) && !shouldCheckLatestInstance ?
							String.valueOf(x_instanceId):"(SELECT MAX(INSTANCE_ID) FROM "+"SI_"+(String)metricDetails.get(0)+
							"_V "+(x_process_id > 0 && !shouldCheckLatestInstance ? " WHERE PROCESS_INSTANCE_ID="+x_process_id : "")+")");
                query += filters;

				if(searchNames!=null)
				{
					// An empty term becomes "%%" so the like condition matches every non-null
					// value.
					if("".equals(searchNames[0]))
						searchNames[0] = "%%";
					// getSearchClause puts the term inside single-quoted literals, so quote
					// characters are passed through EscapeHelper.addChar first.
					if(searchNames[0].indexOf("'") != -1)
						searchNames[0] = EscapeHelper.addChar(searchNames[0], '\'', '\'');

					query += getSearchClause(displaycolumns, colName.toString(), searchNames[0]);
					// The request value is shown back as typed, not in its "%%" or escaped form,
					// because only the element of searchNames was replaced.
					mypageData.put("search_name", searchNameValues[0]);
					mypageData.put(":search_name", searchNameValues[0]);
				}

				query += " ORDER BY INSTANCE_REC_NUM ASC";

				Logger.debug(CLASS_ID, "###### " + query, null);

				List results = getInfoletResult(mypageData, connection, query, colName.toString(), maxLovRows, displaycolumns, scroller);
				// Duplicate stored values only add a warning; every row is still listed.
				if(checkForDuplicates(results))
                {
			        mypageData.put("dup_warning",MessageFormat.format(
				        	getResource().getString("duplicates_warning"),
				        	new Object[]{getStringParameterValue("x_col_name")}));
                }

				scroller.apply(mypageData);
				mypageData.put("loop",results);

                // showcheckall is an empty map that only marks presence for the template.
                if (results != null && results.size() > 0)
	                mypageData.put("showcheckall", new HashMap());

                Logger.debug(CLASS_ID, "SIZE: "+results.size(), null);

            	// A single row with a null tvalue also counts as no result. The no-records block
            	// then replaces the row loop and removes the check-all marker.
            	if ((results.size() == 0) || ((results.size() == 1) && !(((Map)results.get(0)).get("tvalue") != null)))
            	{
            		HashMap noRecLoop = new HashMap();
            		addLabelNames(noRecLoop);
            		mypageData.put("no_rec_loop", noRecLoop);
            		mypageData.put("loop", null);
            		mypageData.put("showcheckall", null);
            	}
		}
		catch(SQLException sql)
		{
			// sneakyThrow keeps the original exception, so an SQLException from any helper lands
			// here as a database error. Other failures, such as a missing metric row, take the
			// generic branch.
			mypageData.put("err_alert",getResource().getString("db_error"));
 	        Logger.debug(CLASS_ID, "Exception ", sql);
		}
		catch(Exception ex)
		{
			mypageData.put("err_alert",getResource().getString("error"));
 	        Logger.debug(CLASS_ID, "Exception ", ex);
		}
		finally
		{
			//not in a transaction, so return the connection to the pool
			//to be reused
			returnConnection(connection);
		}

		return mypageData;
	}

	/**
	 * Builds the search_on drop-down: "any column" first, "all columns" second, then one option
	 * per display column whose value is its index as text. Any column is selected when no
	 * search_on was sent, e.g. search_on "1" selects the second column's option. Null or a single
	 * label sets only the noSearchOn marker. An empty array still gets the any and all options.
	 */
	protected void processSearchOn(HashMap mypageData, String[] displayColumnNames)
	{
		if (mypageData == null) return;

		if (displayColumnNames == null || displayColumnNames.length == 1)
			mypageData.put("noSearchOn", new HashMap());
		else
		{
			String searchOnValue = getStringParameterValue(SEARCH_ON, null, 0);
			int count = displayColumnNames.length;

			List searchOnColl = new ArrayList();

			HashMap av = new HashMap();
			av.put("value", ANY_COLUMN);
			av.put("label", getResourceMsg("any_column"));
			if (searchOnValue == null)
				av.put("selected", "selected");
			searchOnColl.add(av);

			av = new HashMap();
			av.put("value", ALL_COLUMNS);
			av.put("label", getResourceMsg("all_columns"));
			if (searchOnValue != null && searchOnValue.equals(ALL_COLUMNS))
				av.put("selected", "selected");
			searchOnColl.add(av);


			for (int i = 0; i < count; i++)
			{
				av = new HashMap();
				av.put("value", String.valueOf(i));
				av.put("label", displayColumnNames[i]);
				if (searchOnValue != null && searchOnValue.equals(String.valueOf(i)))
					av.put("selected", "selected");
				searchOnColl.add(av);
			}

			HashMap soo = new HashMap();
			addLabelNames(soo);
			soo.put("options", searchOnColl);
			mypageData.put("searchOn", soo);
		}
	}

	/**
	 * Returns text appended to the WHERE clause. '*' in the term becomes the SQL wildcard '%' and
	 * '+' becomes a space, and values are compared case-insensitively through upper(). Example:
	 * term "ab*" with the single column NAME gives " and upper(NAME) like upper('ab%')".
	 */
	protected String getSearchClause(String[] displaycolumns, String colName, String searchNames)
	{
		if (searchNames == null || searchNames.length() == 0)
			return "";

		String clause = "";

		// With one display column or none, the search targets the display column and search_on is
		// ignored.
		if(displaycolumns==null || displaycolumns.length ==1)
			clause = " and upper("+colName+") like upper('"+
				searchNames.replace('*','%').
							replace('+',' ')+"')";
		else
		{
			// several display columns: search according to the search_on selection
			int count = displaycolumns.length;

			StringBuffer sb = new StringBuffer(" AND ( ");

			String searchOnValue = getStringParameterValue(SEARCH_ON, null, 0);

			if (searchOnValue != null) //if not defined, no search clause is added
			{
				// For columns A and B with term "x" this yields " AND ( (upper(A) like upper('x'))
				// OR (upper(B) like upper('x')) ) ".
				if (searchOnValue.equals(ANY_COLUMN)) //any column may match, so join with OR
				{
					for (int i = 0; i < count; i++)
					{
						// do a case insensitive search
						sb.append("(upper(").append(displaycolumns[i]).
							append(") like upper('").append(searchNames.replace('*','%').
							replace('+',' ')).
							append("'))");
						if (i < count - 1)
							sb.append(" OR ");
					}
				}
				else if (searchOnValue.equals(ALL_COLUMNS)) //all columns must match, so join with AND
				{
					for (int i = 0; i < count; i++)
					{
						// do a case insensitive search
						sb.append(" (upper(").append(displaycolumns[i]).
							append(") like upper('").append(searchNames.replace('*','%').
							replace('+',' ')).
							append("'))");
						if (i < count - 1)
							sb.append(" AND ");
					}
				}
				else
				{
					// do a case insensitive search
					sb.append(" upper(").append(displaycolumns[ AroundNumber.parseInt(searchOnValue,0)]).
						append(") like upper('").append(searchNames.replace('*','%').
						replace('+',' ')).
						append("')");
				}

				// In the last branch, search_on is an index into displaycolumns, matching the
				// option values built in processSearchOn. This parenthesis closes the group opened
				// by " AND ( " in every branch.
				sb.append(" ) ");
				clause = sb.toString();
			}

		}
		return clause;
	}

/** Method to check if there is any duplicate values in the LOV */
	public boolean checkForDuplicates(List result)
	{
		// Null or empty input has no duplicates.
		if(result == null || result.size() == 0) return false;
		ArrayList resultValues = new ArrayList();
		HashMap tempRow = new HashMap();
		String tempString = "";
		// Only tvalue, the stored value, is compared; null rows and null values are skipped. It
		// returns at the first repeat, e.g. tvalues "A", "B", "A" give true at the third row.
		for(int i=0;i<result.size();i++)
		{
			tempRow = (HashMap)result.get(i);
			if(tempRow != null)
			{
				tempString = (String)tempRow.get("tvalue");
				if(tempString != null)
				{
					if(!resultValues.contains(tempString))
						resultValues.add(tempString);
					else
						return true;
				}
			}
		}
		return false;
	}

	/** Method that returns the metric id, stored column sequence,
		display column sequence, input type and display column sequences
		for specific infolet*/
	public List getInfoletDetails(final Connection con, String parentId,
									String columnSequence)
	{
		try
		{
			// Entries follow the query's column order. If no row matches, the list stays empty and
			// the caller's get(0) fails.
			final ArrayList result = new ArrayList();
			String sql = "select input_metric_id, " +
				"stored_column_seq, display_column_seq, input_type, DISPLAY_COLUMN_SEQS "+
				"from si_metric_columns where metric_id=" +
				parentId + " and column_sequence=" + columnSequence;

			SQLHelper.executeQuery(con, sql, new ResultHandler()  {
				public void handle(ResultSet rs) throws SQLException {
					if (rs.next())
					{
						result.add(rs.getString(1));
						result.add(rs.getString(2));
						result.add(rs.getString(3));
						result.add(rs.getString(4));
						result.add(rs.getString("DISPLAY_COLUMN_SEQS"));
					}
				}
			});

			return result;
		}
		catch (Throwable t)
		{
			// sneakyThrow throws t itself; the throw keyword only tells the compiler this path
			// ends here.
			throw sneakyThrow(t);
		}
	}

	/** Method to get the result column names from the column sequences
		either for value or display columns */
	public StringBuffer getColumns(Connection con,String columnSequences, final String metricId)
	{
		try
		{
			// Names from every matching row are appended back to back with no separator.
			final StringBuffer colNames= new StringBuffer();

			// columnSequences is placed directly after IN, so it must already carry its own
			// parentheses, e.g. "(2)".
			String sql = "SELECT RESULT_COLUMN_NAME FROM SI_METRIC_COLUMNS WHERE "+
						 "METRIC_ID = "+metricId+" AND COLUMN_SEQUENCE IN "+columnSequences;

			SQLHelper.executeQuery(con, sql, new ResultHandler()  {
				public void handle(ResultSet rs) throws SQLException {
					while (rs.next())
					{
						colNames.append(rs.getString(1));
					}
				}
			});


			return colNames;
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	/**Method to get the result column names from the sequence column ids*/
	public String[] getDisplayColumns(final Connection con, final String sequences,
							final String metricId, String colName)
	{
		try
		{
			final ArrayList tempName = new ArrayList();

			ArrayList sequence = new ArrayList();
			// With no DISPLAY_COLUMN_SEQS, the display column alone is shown.
			if (sequences == null) {
				tempName.add(colName);
				return (String[])tempName.toArray(new String[]{});
			}

			// Semicolons and commas both separate sequences, e.g. "3;1" becomes "3,1". Tokens that
			// do not parse as integers are dropped from the ordering list but stay in the SQL IN
			// list.
			String tempSequence = sequences.replace(';',',');
			StringTokenizer st = new StringTokenizer(tempSequence,",");
			while(st.countTokens()>0) {
				try {
					//Some bad data - null, space, non-numbers, etc... just ignore those
					sequence.add(Integer.valueOf(st.nextToken().trim()));
				} catch (Exception e) {}
			}

			int loopCount = sequence.size();
			// Sized by the count of parsed sequences and filled in the order the database returns
			// rows.
			final String [] colNames = new String[loopCount];
			final Integer[] seq = new Integer[loopCount];

			String sql = new StringBuffer()
				.append("SELECT RESULT_COLUMN_NAME, COLUMN_SEQUENCE  FROM SI_METRIC_COLUMNS WHERE METRIC_ID = ")
				.append(metricId).append(" AND COLUMN_SEQUENCE IN (").append(tempSequence).append(") ").toString();

			SQLHelper.executeQuery(con, sql, new ResultHandler()  {
				public void handle(ResultSet rs) throws SQLException {
					int loop=0;
					while (rs.next())
					{
						colNames[loop]=rs.getString("RESULT_COLUMN_NAME");
						seq[loop]= new Integer (rs.getInt("COLUMN_SEQUENCE"));
						loop++;
					}
				}
			});

			// Now sort the result to get the result column names in the
			// order of display column sequences
			while(!sequence.isEmpty())
			{
				// Reorders names to the listed sequence order: for "3,1" the name of sequence 3
				// comes first even if the database returned sequence 1 first. A listed sequence
				// with no row adds nothing.
				int disCol = ((Integer)sequence.remove(0)).intValue();
				for(int i=0;i<colNames.length;i++)
				{
					if(seq[i]!=null && disCol==seq[i].intValue())
					{
						tempName.add(colNames[i]);
					}
				}
			}
			return (String[])tempName.toArray(new String[]{});
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	/**
	 * Reads the metric query through the scroller and turns each accepted row into a template map.
	 * tvalue is column 1 (the stored value), tname the display column's value, columns holds one
	 * entry per display column, and tseq is a zero-based position among kept rows. Passing
	 * maxLovRows sets err_alert in resultMap and stops reading.
	 */
	public List getInfoletResult(final Map resultMap, final Connection con, String metricQuery,
					final String dispCol, final int maxLovRows,
					final String[] displaycolumns, final ScrollHelper scroller)
	{
		try
		{
			final List result = new ArrayList();

			SQLHelper.executeQuery(con, metricQuery, new ResultHandler()  {
				public void handle(ResultSet rs) throws SQLException {
					int loopCount = 0;
					int count=0;
					Map tempRow = null;
					while (rs.next())
					{
						// Rows the scroller skips are neither counted toward maxLovRows nor kept.
						if (!scroller.next()) continue;

						count++;
	                    // Example: with maxLovRows 100, the 101st accepted row sets the alert and
	                    // is not added.
	                    if (count > maxLovRows)
	                    {
	                            resultMap.put("err_alert",MessageFormat.format(
	                                            getResource().getString("max_lov_rows_error"),
	                                           new Object[]{new Integer(maxLovRows)}
	                            ));
	                            break;
	                    }


						tempRow = new HashMap();
						triggerRowColor((HashMap)tempRow);
						tempRow.put("colspan",new Integer(displaycolumns.length*2+3).toString());
						String value =  rs.getString(1);
						String name =  rs.getString(dispCol);

						tempRow.put("tvalue", value);
						tempRow.put("tname", name);
						ArrayList columns = new ArrayList();
						tempRow.put("columns",columns);
						for(int i=0;i<displaycolumns.length;i++)
						{
							HashMap tempCol = new HashMap();
							tempCol.put("tname", rs.getString(displaycolumns[i]));
							columns.add(tempCol);
						}
						// Counts only kept rows, so numbering starts at 0 on every page.
						tempRow.put("tseq", new Integer(loopCount).toString());
						result.add(tempRow);
						loopCount++;
					}
				}
			});

			if(result.size() == 0)
				Logger.debug(CLASS_ID, "No result for "+metricQuery, null);
			else
				Logger.debug(CLASS_ID, "Result size "+result.size()+" for "+metricQuery, null);

			return result;
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}


	//Helper method, used to convert the String valued parameters into int
	private int parseInt(final String param)
	{
		return AroundNumber.parseInt(param);
	}

	//Helper method, used to convert the String valued parameters into long
	private long parseL(final String param)
	{
		return AroundNumber.parseLong(param);
	}

	HashMap validateFormData()
	{
		// No form validation is done for this popup.
		return null;
	}

	String getTemplateName()
	{
		return "push_multi_lov_popup_template.htm";
	}
	String getSubmitPage()
	{
		return "";
	}
	String getCancelPage()
	{
		return "";
	}
	String getExpiredPage()
	{
		return "Expiredpopup";
	}

	/**
	 * Uses the same parsing and ordering as getDisplayColumns but returns USER_COLUMN_NAME labels,
	 * so for the same sequences the two arrays line up by index. With null sequences, labels are
	 * looked up by result column name, which can yield zero or several labels.
	 */
	protected static String[] getDisplayColumnLabels(final Connection con, final String sequences,
						final String metricId, final String colName)
	{	// returns the USER_COLUMN_NAME values
		try
		{
			final ArrayList tempName = new ArrayList();

			ArrayList sequence = new ArrayList();
			String baseSql = "SELECT USER_COLUMN_NAME, COLUMN_SEQUENCE FROM SI_METRIC_COLUMNS" +
								" WHERE METRIC_ID = " + metricId;

			if (sequences == null)
			{
				// what should we do if column result_column_name is not found on metric columns?
				String sql = baseSql + " AND RESULT_COLUMN_NAME = '" + colName + "' ";
				SQLHelper.executeQuery(con, sql, new ResultHandler()  {
					public void handle(ResultSet rs) throws SQLException {
						while (rs.next())
						{
							tempName.add(rs.getString("USER_COLUMN_NAME"));
						}
					}
				});

				return (String[])tempName.toArray(new String[0]);
			}

			// Must split the sequences the same way as getDisplayColumns, or labels and columns
			// would no longer align by index.
			String tempSequence = sequences.replace(';',',');
			StringTokenizer st = new StringTokenizer(tempSequence,",");
			while(st.countTokens()>0) {
				try {
					//Some bad data - null, space, non-numbers, etc... just ignore those
					sequence.add(Integer.valueOf(st.nextToken().trim()));
				} catch (Exception e) {}
			}

			String SqlSecondPart = " AND COLUMN_SEQUENCE IN ("+tempSequence+") ";

			int loopCount = sequence.size();
			final String [] colNames = new String[loopCount];
			final Integer[] seq = new Integer[loopCount];

			String sql = baseSql + SqlSecondPart;

			SQLHelper.executeQuery(con, sql, new ResultHandler()  {
				public void handle(ResultSet rs) throws SQLException {
					int loop=0;
					while (rs.next())
					{
						colNames[loop]=rs.getString("USER_COLUMN_NAME");
						seq[loop]= new Integer (rs.getInt("COLUMN_SEQUENCE"));
						loop++;
					}
				}
			});

			// Now sort the result to get the column labels in the
			// order of display column sequences
			while(!sequence.isEmpty())
			{
				int disCol = ((Integer)sequence.remove(0)).intValue();
				for(int i=0;i<colNames.length;i++)
				{
					if(seq[i]!=null && disCol==seq[i].intValue())
					{
						tempName.add(colNames[i]);
					}
				}
			}
			return (String[])tempName.toArray(new String[]{});
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	//rethrows checked exceptions from SQLHelper without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is unchecked and erased at run time, so the original throwable leaves
		// unchanged whether checked or not. The RuntimeException return type only lets callers
		// write throw sneakyThrow(t).
		throw (T) thrown;
	}

}
