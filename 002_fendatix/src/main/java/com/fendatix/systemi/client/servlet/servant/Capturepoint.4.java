package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.access.InfoletRunner;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.StringTokenizer;

public class Capturepoint extends BaseFormProcessor 
{
    protected String N_MULTIROW_SORT_COLUMN = "instance_rec_num";
    
     /**
      * true draws from the process instance sequence, false from the metric results sequence.
      */
     private long createId(final Connection connection, boolean isInstanceId)
	{
		String sql = null;
		if(isInstanceId)
		{
			sql = "SI_PROCESS_INSTANCE_ID_S.NEXTVAL";
		} else
		{
			sql = "SI_METRIC_RESULTS_S.NEXTVAL" ;
		}
		return SQLHelper.getInstanceId(connection, sql);
	}
     /**
      * getColumnData
      * Gives the infolet inputs for a particular column of the infolet, for a particular process and sequence.
      * The preloaded default list decides the result column and run mode of the column.
      * flagh holds the "flagh" entry ("RUN" fetches the results) and the "flagdef" entry ("DEF" stores the parameters in the session).
      * Based on the run mode the infolet is run before its results are read.
      */
    public List getColumnData(final Connection connection, long metricId, String processInstanceId,String lineage, long instanceId, 
    							long processId, int runMode, long sourceId, int sequence, int real_column_sequence, 
    							HashMap flagh, boolean flagdef, boolean verbose, String x_explorer_type, boolean mapflag, 
    							HashMap storage_hash, final String defaultSortColumn, boolean is_new_method, 
    							final int multirow_sequence , final String multirow_val) throws Exception
    {
    	List resultList = new ArrayList();
    	String metricResultColname = null;
    	String createdForDropdown = null;
    	String table = null;
    	String whereClause = null;
    	boolean archiveMerge = false;
    	boolean archiveVersion = false;
    	List inputColumns1 = (List)storage_hash.get("preload_input_default_list");
    	// Only entries for real_column_sequence count, compared as strings. Without mapflag only
    	// the DEFAULT entry is used. With mapflag, INPUT_STORED gives the result column and run
    	// mode, and INPUT_DISPLAY gives the dropdown column.
    	for (int i = 0; i < inputColumns1.size(); i ++)
    	{
    		Map defaultMap = (Map)inputColumns1.get(i);
    		  String column_sequence = (String)defaultMap.get("column_sequence");
    		  String nam = (String)defaultMap.get("nam");
    		  if (column_sequence.equals("" + real_column_sequence))
    		  {
    			  if (mapflag == false)
    			  {
    				  if (nam.equals("DEFAULT"))
    				  {
			    		  metricResultColname = (String)defaultMap.get("result_column_name");
			    		  createdForDropdown = (String)defaultMap.get("result_column_name");
	    				  table = (String)defaultMap.get("column_type");
	    				  String no_charset = (String)defaultMap.get("column_type");
	    				  resultList.add(defaultMap.get("metric_run_mode"));
	    				  archiveMerge = ("M".equalsIgnoreCase((String)defaultMap.get("archive_flag")))?true:false;
    					  archiveVersion = ("V".equalsIgnoreCase((String)defaultMap.get("archive_flag")))?true:false;
    				  }
    			  } else
    			  {
    				  if (nam.equals("INPUT_STORED"))
    				  {
	    				  metricResultColname = (String)defaultMap.get("result_column_name");
	    				  table = (String)defaultMap.get("column_type");
	    				  resultList.add(defaultMap.get("metric_run_mode"));
	    				  archiveMerge = ("M".equalsIgnoreCase((String)defaultMap.get("archive_flag")))?true:false;
    					  archiveVersion = ("V".equalsIgnoreCase((String)defaultMap.get("archive_flag")))?true:false;
    				  }
    				  else if (nam.equals("INPUT_DISPLAY"))
    				  {
    					  createdForDropdown = (String)defaultMap.get("result_column_name");
	    				  String no_charset = (String)defaultMap.get("column_type");
    				  }
    				  
    			  }
    		  }
    	}
    	
    	// No matching default row means there is nothing to query, so an empty list is returned
    	// before any parameters are read.
    	if (metricResultColname == null)
    	{
    		Logger.warning("Capturepoint", "No result column names for " + metricId + " for sequence =" + real_column_sequence, null);
    		return new ArrayList();
    	}
    	boolean runMode1 = false;
    	boolean runModeAll = false;
    	boolean runMode2 = false;
    	try
    	{
	    	// A run mode is added to resultList in the same branch that sets metricResultColname,
	    	// so index 0 exists here. When several rows match, the first row's run mode wins, but
	    	// later rows overwrite the column names.
	    	String arrRunMode = (String)resultList.get(0); 
			runMode1 = "1".equals(arrRunMode);
			runModeAll = "3".equals(arrRunMode);
			runMode2 = "2".equals(arrRunMode);
			// get inputs or prompt
			List inputs = null;
			Object[] input_params = getParameters(connection, processId, metricId, sourceId, sequence, real_column_sequence, flagh, flagdef, multirow_sequence, mapflag, storage_hash);
			List array_for_dd = getFilterExpressions(connection, processId, metricId, sourceId, sequence, real_column_sequence, flagh, flagdef, multirow_sequence, mapflag, storage_hash);
			String query_append = "";
			// The row filter depends on the column type. Type "3" gets a normalized number
			// literal, and type "1" gets a quoted string with single quotes doubled. Any other
			// type adds no filter unless the value is "is NULL".
			if  ( multirow_val != null && ! "is NULL".equals(multirow_val))
			{
				if ("3".equalsIgnoreCase(table) ) // number column types dont need quotes
				{
					// BigDecimal rejects non-numeric text. That NumberFormatException reaches the
					// catch below and surfaces only as the generic error.
					query_append = " AND " + metricResultColname + "=" + toNumberLiteral(multirow_val) + "";
				}
				else if ("1".equalsIgnoreCase(table) )
				{
					query_append = " AND " + metricResultColname + "='" + multirow_val.replace("'", "''") + "'";
				}				
			}
			else if ("is NULL".equals(multirow_val))
			{
				// Becomes " AND <column> is NULL".
				query_append = " AND " + metricResultColname + " " + multirow_val;
			}
			// Session keys combine x_explorer_type and sequence, so each explorer type and column
			// keeps its own filter, parameter and instance values.
			if (mapflag == true)
			{
				getSession().putValue("FILTER_LIST" + x_explorer_type + "_OBJ" + sequence, array_for_dd);
			}
			String flagh1 = (String)flagh.get("flagh");
			String flagdef1 = (String)flagh.get("flagdef");
			if (flagdef1 != null && flagdef1.equals("DEF") && mapflag == true && input_params != null)
			{
				getSession().putValue("PARAM" + x_explorer_type + "_OBJ" + sequence, input_params);
			}
			if (flagh1 != null && flagh1.equals("RUN"))
	    	{
					Logger.debug("Capturepoint", "Getting from result table for" + metricId + " for sequence =" + sequence + " using instance id=" + instanceId + " and process_id= " + processId, null);
					// With runMode 0 nothing is run or cached, and no instance is stored in the
					// session.
					if (runMode == 0)
					{
						return new ArrayList();
					}
					long runnerId = 0;
					if (runMode1)
					{
						runnerId = compare_runner(storage_hash, metricId, input_params, array_for_dd);
						if (runnerId == -1)
						{
							  // A new runner id always comes from the metric results sequence. It
							  // is cached even when the archive flag skips the infolet run, so
							  // later calls with the same inputs reuse it.
							  runnerId = createId(connection, false);
							  if ( ! archiveMerge && ! archiveVersion)
							  {
									// infolet merge or archive when adding row will not execute at this stage
								  InfoletRunner.run(connection, metricId, runnerId, processId, -1, input_params, null, 
										  		true, Controller.getThis(), null, false, null, false);
							  }
							put_in_storage(storage_hash, metricId, input_params, array_for_dd, runnerId);
						}
						if (mapflag == true)
						{
							getSession().putValue("INSTANCE" + x_explorer_type + "_OBJ" + sequence, runnerId + "");
							if (is_new_method && multirow_sequence > 0)
							{
								getSession().putValue("INSTANCE" + x_explorer_type + "_OBJ" + real_column_sequence + "_ROW" + (multirow_sequence-1), runnerId + "");
							}
						}
					} else
					{
						if (mapflag == true)
						{
							getSession().putValue("INSTANCE" + x_explorer_type + "_OBJ" + sequence, "-1" );
							if (is_new_method && multirow_sequence > 0)
							{
								getSession().putValue("INSTANCE" + x_explorer_type + "_OBJ" + sequence + "_ROW" + (multirow_sequence -1), "-1");
							}
						}
					}
					if (runMode1)
					{
						inputs = getInfoletResult(connection, metricId, array_for_dd, runnerId, processId, metricResultColname, createdForDropdown, 
						verbose, sequence, x_explorer_type, mapflag, storage_hash, true, defaultSortColumn, is_new_method, multirow_sequence, query_append, archiveVersion);
					}
					else if (runMode == 1 && runMode2)
					{
						inputs = getInfoletResult(connection, metricId, array_for_dd, -1, processId, metricResultColname, createdForDropdown, 
						verbose, sequence, x_explorer_type, mapflag, storage_hash, true, defaultSortColumn, is_new_method, multirow_sequence, query_append, archiveVersion);
					}
					else if (runMode == 3 && runMode2)
					{
						inputs = getInfoletResult(connection, metricId, array_for_dd, -1, -1, metricResultColname, createdForDropdown, 
						verbose, sequence, x_explorer_type, mapflag, storage_hash, true, defaultSortColumn, is_new_method, multirow_sequence, query_append, archiveVersion);
					}
					else if (runModeAll)
					{
						inputs = getInfoletResult(connection, metricId, array_for_dd, -1, processId, metricResultColname, createdForDropdown, 
						verbose, sequence, x_explorer_type, mapflag, storage_hash, true, defaultSortColumn, is_new_method, multirow_sequence, query_append, archiveVersion);
					}
					// When run mode "2" finds no rows, the query is repeated with the boolean
					// argument false. For runMode 1 it is repeated with no process id; otherwise
					// it uses processId.
					if  (inputs.size() == 0 && runMode2)
					{
						Logger.debug("Capturepoint", "Infolet runner for " + metricId + " processing." , null);
						// run for result DB again
						if (runMode == 1)
							return getInfoletResult(connection, metricId, array_for_dd, -1, -1, metricResultColname, createdForDropdown, 
							verbose, sequence, x_explorer_type, mapflag, storage_hash, false, defaultSortColumn, is_new_method, multirow_sequence, query_append, archiveVersion);
						else
							return getInfoletResult(connection, metricId, array_for_dd, -1, processId, metricResultColname, createdForDropdown, 
							verbose, sequence, x_explorer_type, mapflag, storage_hash, false, defaultSortColumn, is_new_method, multirow_sequence, query_append, archiveVersion);
					}
				} else
					return new ArrayList();
				Logger.debug("Capturepoint", "Got from result table and returning for sequence =" + sequence , null);
				return inputs;
			} catch (Exception e)
				{
					Logger.error("Capturepoint", "An exception happened in infolet " + metricId + " processing." , e);
		    		throw new Exception("An error happened in processing infolet.");
				}
    }
    
    /**
     * Finds the result column of the default input whose metric column is the multirow sort column.
     * @param storage_hash
     * @param input_columns
     * @param input_columns1
     * @return
     */
    public String getMultirowDefaultSortColumn(HashMap storage_hash, List input_columns, int[] input_columns1)
    {
    	 int real_column_sequence = 0;
    	 // input_columns1 holds 1-based positions into input_columns. The last entry whose result
    	 // column is the multirow sort column decides the sequence.
    	 for (int i = 0; i < input_columns1.length; i ++)
    	 {
    		 int index = -1;
    		 index = input_columns1[i];
    		 Map defaultMap = (Map)input_columns.get(index-1);
    		 int column_sequence2 = toInt((String)defaultMap.get("COLUMN_SEQUENCE"));
    		 if (N_MULTIROW_SORT_COLUMN.equals(defaultMap.get("RESULT_COLUMN_NAME")))
    		 {
    			 real_column_sequence = column_sequence2;
    		 }
    	 }
    	List inputColumns1 = (List)storage_hash.get("preload_input_default_list");
    	// If no DEFAULT entry matches that sequence, "instance_rec_num" is returned.
    	String multirow_sort_colum = "instance_rec_num";
    	for (int i = 0; i < inputColumns1.size(); i ++)
    	{
    		  String column_sequence = (String)((Map)inputColumns1.get(i)).get("column_sequence");
    		  String nam = (String)(String)((Map)inputColumns1.get(i)).get("nam");
    		  if (column_sequence.equals("" + real_column_sequence) && nam.equals("DEFAULT"))
    		  {
    			  multirow_sort_colum =  (String)((Map)inputColumns1.get(i)).get("result_column_name");
    		  }
    	}
    	 return multirow_sort_colum;
    }
    
    public boolean getUrlFlag(int metric_seq)
    {
    	// True only when the request carries an x_v<n> parameter.
    	String x_v1 = getStringParameterValue("x_v" + metric_seq, null, 0);
        if (x_v1 != null)
        return true;
        else
        return false;
    }
    
    
    public List getUrlResult(int row, boolean mapflag)
    {
    	List url_result = new ArrayList();
    	String x_v1 = getStringParameterValue("x_v" + row, null, 0);
        if (x_v1 != null)
        {
        	url_result.add(x_v1);
        }
        return url_result;
    }
    
    public static void put_in_dependencies(HashMap storage_hash)
    {
    	int column_c = toInt((String)storage_hash.get("real_no_of_columns"));
    	// Arrays are sized column count + 1 and indexed from 1; index 0 is never used. An "index"
    	// or "col_seq" above real_no_of_columns goes out of bounds.
    	List[] ArrayForDependency = new List[column_c+1];
        int[] dep_indicator = new int[column_c+1];
        List[] dep_cols = new List[column_c+1];
        List[] dep_out_cols = new List[column_c+1];
        int[] linkToWhichSource = new int[column_c+1];
        int[][] matrix = new int[column_c+1][column_c+1];
        int[][] matrix1 = new int[column_c+1][column_c+1];
        for (int i = 1; i < column_c+1; i ++)
        {
        	dep_indicator[i] = 0;
        	linkToWhichSource[i] = 0;
            dep_cols[i] = new ArrayList();
            dep_out_cols[i] = new ArrayList();
        }
        for (int i = 1; i < column_c+1; i ++)
        {
        	for (int j = 1; j < column_c+1; j ++)
        	{
        		matrix[i][j] = 0;
        		matrix1[i][j] = 0;
        	}
        }
        List input_params_results1 = (List)storage_hash.get("PARAM_COLUMN");
        if (input_params_results1 != null)
        {
	        // this can be taken care in createUI itself
	        for (int i = 0; i < input_params_results1.size(); i++)
	        {
	        	HashMap take_map = (HashMap)input_params_results1.get(i);
	        	List results = (List)take_map.get("PARAM_INPUTS");
	        	if (results != null)
	        	for (int z = 0; z < results.size(); z++)
	        	{
	        		HashMap value_map = (HashMap)results.get(z);
	        		String col_seq = (String)value_map.get("index");
	        		String par_seq = (String)value_map.get("par_seq");
	        		String real_column_sequence = (String)value_map.get("col_seq");
		    	    String scr = (String)value_map.get("source_id");
	        		dep_indicator[toInt(col_seq)] = 1;
	        		// matrix[i][j] = 1 means column i takes column j as input. matrix1 keeps that
	        		// parameter's par_seq.
	        		matrix[toInt(col_seq)][toInt(real_column_sequence)] = 1;
	        		matrix1[toInt(col_seq)][toInt(real_column_sequence)] = toInt(par_seq);
	        		linkToWhichSource[toInt(col_seq)] = toInt(scr);
	        	}
	        }
        }
        // This pass only logs; it changes no dependency data.
        if (input_params_results1 != null)
        	for (int i = 0; i < input_params_results1.size(); i++)
	        {
	        	HashMap take_map = (HashMap)input_params_results1.get(i);
	        	List results = (List)take_map.get("PARAM_INPUTS");
	        	if (results != null)
	        	for (int z = 0; z < results.size(); z++)
	        	{
	        		HashMap value_map = (HashMap)results.get(z);
	        		String col_seq = (String)value_map.get("index");
		    	    String par_seq = (String)value_map.get("par_seq");
		    	    String real_column_sequence = (String)value_map.get("col_seq");
		    	    String scr = (String)value_map.get("source_id");
		    	    Logger.info("Capturepoint", "removing maxcolumn:" + col_seq, null);
		    	}
	        }
        for (int i = 1; i < column_c+1; i++)
        {
        	if (dep_indicator[i] == 1)
        	{
        		int input_col = i;
	        	int output_col = i;
	        	ArrayForDependency[input_col] = new ArrayList();
	        	int scr_id = linkToWhichSource[output_col];
        		for (int calc_seq = 1; calc_seq < column_c+1; calc_seq ++)
        		{
        			int cols_needed = calc_seq;
        			if (matrix[input_col][cols_needed] == 1)
        			{
        				dep_cols[output_col].add("" + (cols_needed));
        			    int par_seq_here = matrix1[input_col][cols_needed];
        			    // Entries are "inputColumn,parSeq" strings, so grouping compares column
        			    // and parameter position together.
        			    ArrayForDependency[input_col].add("" + (cols_needed)+","+par_seq_here);
        			}
        		}
        	}
        }
        // Columns that read from the same source with the same (input column, par_seq) pairs are
        // grouped under the lowest-numbered column. The others are cleared so they form no
        // dependency of their own. For example, columns 2 and 4 from source 7, both with input
        // "1,1", give one dependency whose output list is [2, 4].
        for (int i = 1; i < column_c+1; i++)
        {
        	// columns with the same source and the same inputs are merged into one dependency
        	if (dep_indicator[i] == 1)
        	{
        		dep_out_cols[i].add("" + (i));
        		for (int j = 1; j < column_c+1; j++)
        		{
        			if (dep_indicator[j] == 1 && i != j)
        			{
        				boolean result = compareInput(ArrayForDependency[i], ArrayForDependency[j]);
        				if (linkToWhichSource[i] == linkToWhichSource[j] && result)
        				{
        					dep_out_cols[i].add("" + (j));
        					dep_indicator[j] = 0;
        				}
        			}
        		}
        	}
       }
       List dep_list = new ArrayList();
       // DEPENDENCIES is always replaced, even with an empty list. DEPENDENCY_ARRAY is set only
       // when at least one dependency exists, with a list such as "dep_set0,dep_set1".
       storage_hash.put("DEPENDENCIES",dep_list);
       int counter = 0;
       String set_seq = "";
       String sep = "";
       for (int i = 1; i < column_c+1; i ++)
       {
       	if (dep_indicator[i] == 1)
       	{
       		List sources = new ArrayList(); sources.add("" + linkToWhichSource[i]);
       	    HashMap dep_map = new HashMap();
       	    dep_map.put("input_size","" + dep_cols[i].size());
       	    dep_map.put("dep_index","" + counter);
       	    dep_map.put("output_size","" + dep_out_cols[i].size());
       	    dep_map.put("source_id","" + linkToWhichSource[i]);
       	    // Type index 2 marks input lists and 0 marks output lists.
       	    dep_map.put("input_list", getDepList(2, counter, (List)dep_cols[i]));
       	    dep_map.put("output_list", getDepList(0, counter, (List)dep_out_cols[i]));
       	    set_seq += sep + "dep_set" + counter;
       	    sep = ",";
       		dep_list.add(dep_map);
       		counter ++;
       	}
       }
       HashMap map = new HashMap();
       if (dep_list.size() > 0)
       {
       	storage_hash.put("DEPENDENCY_ARRAY", map);
       	map.put("dependency_list", set_seq);
       }
    }
       
     public static List getDepList(int type, int dep_index, List source_list)
     {
    	 List dep_list = new ArrayList();
    	 for (int i = 0; i < source_list.size(); i ++)
    	 {
    		 HashMap dep_map = new HashMap();
    		 dep_map.put("dep_index", "" + dep_index);
    		 dep_map.put("arr_index", "" + i);
    		 dep_map.put("type_index", "" + type);
    		 dep_map.put("value", "" + (String)source_list.get(i));
    		 dep_list.add(dep_map);
    	 }
    	 return dep_list;
     }
    
    /**
     * Lists match when they have the same size and each element of either list is contained in the
     * other; order does not matter.
     */
    public static boolean compareInput(List input_columns, List columns) 
    {
    	if (input_columns.size() != columns.size())
    	{
    		return false;
    	}
    	for (int i = 0; i < input_columns.size(); i ++)
    	{
    		if (columns.contains(input_columns.get(i)) && input_columns.contains(columns.get(i)))
    		{
    		} else
    		{
    			return false;
    		}
    	}
    	return true;
    }
    
    public static void put_in_storage(HashMap storage_hash, long metricId, Object[] _object, List array_for_dd, long server_id)
    {
    	String input_part = "";
    	String filter_part = "";
	    if (_object != null)
		{
			for (int i = 0; i < _object.length; i ++)
			{
				String partial_input = (String)_object[i];
				if (partial_input != null && ! "".equals(partial_input))
					input_part += partial_input;
			}
		}
    	// The cache key is the metric id followed by every non-null, non-empty input in order. For
    	// example, metric 12 with inputs {"A", null, "B"} gives "12AB". filter_part stays empty,
    	// so the filter list never changes the key. compare_runner must build exactly the same
    	// key.
    	storage_hash.put(metricId + input_part + filter_part, "" + server_id);
    }
    
    public long compare_runner(HashMap storage_hash, long metricId, Object[] _object, List array_for_dd)
	{
    	String input_part = "";
    	String filter_part = "";
	    if (_object != null)
		{
			for (int i = 0; i < _object.length; i ++)
			{
				String partial_input = (String)_object[i];
				if (partial_input != null && ! "".equals(partial_input))
					input_part += partial_input;
			}
		}
    	String result = (String)storage_hash.get(metricId + input_part + filter_part);
    	// A key with no stored runner id gives null, which parseL turns into -1. getColumnData
    	// reads -1 as "create a new runner".
    	return parseL(result);
	}
    
    static boolean check_storage(String query, HashMap storage_hash)
    {
    	if (storage_hash.get(query) == null)
    		return false;
    	else
    		return true;
    }
    
    static List retrieve_storage(String query, HashMap storage_hash)
    {
    	return (List)storage_hash.get(query);
    }
    
    public static void push_storage(String query, List nodes, HashMap storage_hash)
    {
	   // Stores a shallow copy, so later adds or removes on nodes do not change the cached list,
	   // but the elements are shared. nodes must be an ArrayList.
	   storage_hash.put(query, (List)((ArrayList)nodes).clone());
    }
    
    private static String toNumberLiteral(String value)
    {
    	return new BigDecimal(value.trim()).toString();
    }
    
    /**
     * Null or non-numeric text gives -1 rather than an exception.
     */
    public static long parseL(String result)
    {
    	long instance_id = -1;
    	try {
    	instance_id = Long.parseLong(result);
    	} catch (NumberFormatException e) {instance_id = -1;}
    	return instance_id;
    }
    
    public static String getResultcolumn(final Connection conn, long metric_id, int column_id)
	{
		try
		{
			final StringBuffer sb = new StringBuffer();
			// Column 0 maps to PROCESS_INSTANCE_ID without a database query.
			if (column_id == 0)
			{
				return "PROCESS_INSTANCE_ID";
			} 
			String query = "SELECT RESULT_COLUMN_NAME FROM SI_METRIC_COLUMNS WHERE METRIC_ID = " + metric_id + " AND COLUMN_SEQUENCE IN " + column_id;
			Logger.info("Capturepoint","DB Access for result column name" + query, null);
			SQLHelper.executeQuery(conn, query, new ResultHandler()
			{
				public void handle(ResultSet rs) throws SQLException
				{
					// Only the first row is used. A NULL value is appended as the text "null", so
					// null is returned only when there is no row or the value is empty.
					if(rs.next())
				   	{
						sb.append(rs.getString(1));
				   	}
				}
			});
			if (sb.length() == 0)
				return null;
		    return sb.toString();
		} catch (Throwable t)
		{
			throw rethrow$(t);
		}
	}
    
	public static void put_in_tool_tip(HashMap map, PropertyResourceBundle prompt_prop, String metric_ID)
	{
		// Nothing is added when the bundle is missing, or when the key is absent or empty.
		// Otherwise x_bundle holds one map with x_tool_tip.
		if (prompt_prop == null) return;
		String Value = null;
		  try
		  {
		     Value = prompt_prop.getString(metric_ID);
		  } catch (MissingResourceException e){ Value = null; }
		  if (Value == null || "".equals(Value)) return;
		  try
		{
			List map_vector = new ArrayList();
		    HashMap inputs = new HashMap();
		    inputs.put("x_tool_tip", Value);
		    map.put("x_bundle", map_vector);
		    map_vector.add(inputs);
		} catch (Exception e)
		{
	    	map.put("x_bundle", null);
		}
	}
    
    public String getFormPropertyFromFile(PropertyResourceBundle prompt_prop, String in_text)
    {
    	// Missing and empty properties both return null.
    	if (prompt_prop == null) return null;
		String Value = null;
		  try
		  {
		     Value = prompt_prop.getString(in_text);
		  } catch (MissingResourceException e){ Value = null; }
		  if (Value == null || "".equals(Value)) return null;
		  return Value;
    }
    
    public String getResourceProperty(String propertyString, String propertyKey2)
	{
	    if (propertyString == null)
	        return null;
	    String propertyValue2 = null;
	    // Only the first ';' segment is examined, as key*value with the key matched ignoring case.
	    // With "a*1;b*2", key "a" gives "1" and key "b" gives null.
	    StringTokenizer token1 = new StringTokenizer(propertyString, ";");
	    if (token1.countTokens() > 0)
	    {
	        String temp1 = token1.nextToken();
	        StringTokenizer token2 = new StringTokenizer(temp1, "*");
	        if (token2.countTokens() > 0)
	        {
	            String propertyKey1 = token2.nextToken();
	            if (token2.countTokens() > 0)
	            {
	                String propertyValue1 = token2.nextToken();
	                if (propertyKey2.equalsIgnoreCase(propertyKey1))
	                {
	                     propertyValue2 = propertyValue1;
	                }
	            }
	        }
	    }
	    return propertyValue2;
	}
}
