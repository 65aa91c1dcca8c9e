/*
 * Builds the data map for a popup list-of-values page. It reads request parameters and session
 * keys to pick an instance id and a filter, then reads the infolet's column setup from
 * SI_METRIC_COLUMNS and the run mode and archive flag from SI_METRICS. From these it builds a
 * SELECT over the metric's SI_<id>_V view, adds an optional search clause, and turns the pager's
 * slice of rows into maps for the template. producePageData drives the whole flow, and
 * getInfoletDetails must run first, because its list positions feed every later column lookup: 0
 * is the input metric id, 1 the stored column seqs, 2 the display column seq, 3 the input type and
 * 4 DISPLAY_COLUMN_SEQS. processSearchOn and getSearchClause both read the search_on parameter,
 * whose value is any_column, all_columns or a column index.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundNumber;
import com.fendatix.systemi.util.AroundString;
import com.fendatix.util.HttpUtils;

import java.security.AccessControlException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import lombok.SneakyThrows;

public class Pushlovpopup extends BaseFormProcessor
{
	/**
	 * Set by producePageData from getDefaultConnection and given back in its finally block, so
	 * this instance holds the connection only for the span of one page build.
	 */
	private Connection connection ;
	private static final String CLASS_ID = "Pushlovpopup";
	/**
	 * Name of the request parameter that chooses which display columns the search term is matched
	 * against.
	 */
	private static final String SEARCH_ON = "search_on";
	/**
	 * Special search_on values, offered ahead of the per-column indexes; any_column joins the
	 * column matches with OR and all_columns joins them with AND.
	 */
	private static final String ANY_COLUMN = "any_column";
	private static final String ALL_COLUMNS = "all_columns";



public Pushlovpopup()
	{
		super();
		setPopup(true);
	}

HashMap producePageData()
	{
		HashMap data = new HashMap();

		data.put("err_alert", null);
		// One-element holder for the first search_name value, or null when the parameter is
		// absent; null means no search clause is added at all.
		String[] searchOnValue = new String[1];
		String[] searchOn = getStringParameterValues("search_name");
		if (searchOn != null)
			searchOnValue[0] = searchOn[0];
		else
			searchOnValue = null;

		// Caps how many pager-accepted rows are listed, 10000 by default; a non-numeric property
		// makes Integer.parseInt throw here, before the try block, so the exception leaves
		// producePageData.
		String MAX_LOV_ROWS = Controller.getProperties().getProperty("MAX_LOV_ROWS");
		int mlr = 10000;
		if (MAX_LOV_ROWS != null)
			mlr = Integer.parseInt(MAX_LOV_ROWS);

		data.put("x_process_id", getStringParameterValue("x_process_id"));
		data.put("x_instance_id", getStringParameterValue("x_instance_id"));
		data.put("x_col_seq",getStringParameterValue("x_col_seq"));
		data.put("x_aux_col_seq",getStringParameterValue("x_aux_col_seq"));
		data.put("x_referenced_row",getStringParameterValue("x_referenced_row"));
		data.put("x_parent_id",getStringParameterValue("x_parent_id"));
		data.put("x_col_name",getStringParameterValue("x_col_name"));
		data.put("x_reference_id",getStringParameterValue("x_reference_id"));
		data.put("search", getResource().getString("search")); 
		data.put("entry_name", getResource().getString("entry_name")); 
		data.put("select_a_value", getResource().getString("select_a_value")); 
		// The column name from x_col_name fills argument {0} of the available_entries resource
		// pattern.
		data.put("available_entries",  MessageFormat.format(getResource().getString("available_entries"), new String[] {getStringParameterValue("x_col_name")})); 

		// pagination
		data.put("pageaction", getStringParameterValue("pageaction"));
		data.put("storedval", getStringParameterValue("storedval"));
		data.put("displayval", getStringParameterValue("displayval"));
		int pageNo = getIntParameterValue("page", 1, 0);
		data.put("page", pageNo + "");
		ScrollHelper scrollHelper =
		new ScrollHelper(10,
		5);
		scrollHelper.setPage(pageNo);
		// Asking for all items overrides the requested page number on the pager and is echoed back
		// to the template.
		if ("true".equalsIgnoreCase(getStringParameterValue("getallitems", "false", 0)))
		{
			scrollHelper.setPage(-1);
			data.put("getallitems", "true");
		}

		int referencedRow = parseInt(getStringParameterValue("x_referenced_row"));
		long process_id = parseL(getStringParameterValue("x_process_id"));
		int colSeq = parseInt(getStringParameterValue("x_col_seq"));
		int auxColSeq = parseInt(getStringParameterValue("x_aux_col_seq"));
		long entity_id = parseL(getStringParameterValue("x_parent_id"));
		String referenceId = getStringParameterValue("x_reference_id"); 

		// this is called from push or link and we have instance_ids and filters
		// set based on:
		//   if it is a multi-row link or push:
		//     browsing parent multi-row -> based on row
		//     again from there to push link as single row -> based on column
		//     browsing parent multi-row -> get ALL ROWS
		// get flag
		String multi_row_flag = (String) getSession().getValue("MULTIROW_FLAG" + referenceId + "_OBJ" + colSeq);

		long instance_id = parseL((String) getSession().getValue("INSTANCE" + referenceId + "_OBJ" + colSeq));

		String filter = (String) getSession().getValue("FILTERS" + referenceId + "_OBJ" + colSeq);

		// multi-row push lov of a multi-row push lov by row, use that row's filter and instance_id for context
		if ("Y".equalsIgnoreCase(multi_row_flag))
		{ 
			// does this parent have a row based instance_id
			long rowInstanceId = parseL((String) getSession().getValue("INSTANCE" + referenceId + "_OBJ" + colSeq + "_ROW" + referencedRow));
			// if so, set this instance
			if (rowInstanceId > 0)
			{
				instance_id = rowInstanceId;
			}

			// if this is a push lov of a multi-row link element, calculate and push lov all rows
			// get the all row calculation
			long allRowsInstanceId = parseL((String) getSession().getValue("INSTANCE" + referenceId + "_OBJ" + colSeq + "_ROW" + "-1"));
			// if so, set this instance
			if (allRowsInstanceId > 0)
			{
				instance_id = allRowsInstanceId;
			}
			String rowFilter = (String) getSession().getValue("FILTERS" + referenceId + "_OBJ" + colSeq + "_ROW" + referencedRow);

			// set up a different filter based on column
			// row based filter
			if (rowFilter != null)
			{
				filter = rowFilter;
			}
			else 
			{
				// if not row, then try auxcolSeq (the associated single row link in the infolet)
				rowFilter = (String) getSession().getValue("FILTERS" + referenceId + "_OBJ" + auxColSeq + "_ROW" + referencedRow);

				if (rowFilter != null)
				{
					filter = rowFilter;
				}
			}
			// get the all row filter
			String allRowsFilter = (String) getSession().getValue("FILTERS" + referenceId + "_OBJ" + colSeq + "_ROW" + "-1");

			// set up a different filter based on column
			if (allRowsFilter != null)
			{
				filter = allRowsFilter;
			}
			else 
			{
				allRowsFilter = (String) getSession().getValue("FILTERS" + referenceId + "_OBJ" + auxColSeq + "_ROW" + "-1");

				if (allRowsFilter != null)
				{
					filter = allRowsFilter;
				}

			}
		}

		// not supposed to be null in where clause
		if (filter == null)
		{
			filter = "";    
		}

		Object ds = null;
		try
		{
			ds = getDefaultConnection(CLASS_ID, false);
			connection =  (Connection)ds;

			/*		This must gets its info from the SI_METRIC_COLUMNS table, 
			 not the SI_PROCESS_INSTANCE_COLUMNS table
			 */
			int real_column_seq =  parseInt((String) getSession().getValue("REAL_COLUMN_SEQUENCE" + referenceId + "_OBJ" + colSeq));
			List inforoot = getInfoletDetails(connection,entity_id + "", real_column_seq + "");
			int archiveFlagValue = 0;
			// An archive flag of V sets archiveFlagValue to 1. That drops the process-instance
			// condition and any explicit instance id, so the unrestricted MAX(INSTANCE_ID)
			// subquery alone picks the instance.
			String archive_flag = getArchiveFlag(connection, (String) inforoot.get(0));
			if ("V".equalsIgnoreCase(archive_flag))
				archiveFlagValue = 1;

			// Load metric_profile
			final List metric_profile = new ArrayList();
			// Only the first row's run mode is kept; if the metric has no row,
			// metric_profile.get(0) below throws and the generic catch reports the error resource.
			SQLHelper.executeQuery(connection,
				"SELECT metric_run_mode " +
				" FROM SI_METRICS " +
				"WHERE METRIC_ID = " + (String)inforoot.get(0),
				new ResultHandler() {
					public void handle(ResultSet rs) throws SQLException
					{
						if (rs.next())
						{
							metric_profile.add( rs.getString(1) );
						}
					}
				});

			boolean IsMultiInstance = "1".equals(metric_profile.get(0));
			boolean IsMultiAll = "3".equals(metric_profile.get(0));
			boolean IsMultiLatest = "2".equals(metric_profile.get(0));

			// columns holds the RESULT_COLUMN_NAME values for the display column seq (item 2), and
			// allAttributes holds those for the stored column seqs (item 1). Both are concatenated
			// with no separator, so they read as one name when one row matches.
			StringBuffer columns = getColumns(connection,(String) inforoot.get(2),(String) inforoot.get(0));
			StringBuffer allAttributes = getColumns(connection,(String) inforoot.get(1),(String) inforoot.get(0));
			// Display names and labels both come from DISPLAY_COLUMN_SEQS in requested order, so
			// position i in both arrays matches when every sequence finds exactly one row.
			String[] displayColumns = getDisplayColumns(connection,(String) inforoot.get(4),(String) inforoot.get(0), columns.toString());
			String[] displayColumnLabels = getDisplayColumnLabels(connection,(String) inforoot.get(4),(String) inforoot.get(0), columns.toString());
			/* add search on drop down list population */
			processSearchOn(data, displayColumnLabels);

			//needs to be stringbuff
			StringBuffer s = allAttributes;
			ArrayList storedColNames = new ArrayList();
			//set columnLabels for event columns on push lov popup
			data.put("columnLabels",storedColNames);
			// colspan for live search
			data.put("colspan",  "" + ((displayColumns.length*2) + 3));
			for (int i=0; i<displayColumns.length; i++)
			{
				s.append(", "+ displayColumns[i]);
				HashMap mapp = new HashMap(); 
				storedColNames.add(mapp);
				mapp.put("entry_name", displayColumnLabels[i]);
			}
			if (!AroundString.contains(displayColumns,columns.toString(), true))
			{
				s.append(", ");
				s.append(columns);
			}

			int input_type = parseInt((String) inforoot.get(3));

			//they have a single select infolet and we're a multi-instance metric, so we have to hit the correct instance
			if (!IsMultiInstance)
			{
				if ( (input_type==1) && IsMultiLatest)
				{
					instance_id = -1;
				}
				else if ( (input_type==3) && IsMultiLatest)
				{
					process_id = -1;
					instance_id = -1;
				}
				else if ( (IsMultiAll) )
				{
					instance_id = -1;
				}
			}
			// For example, metric 42, process 5, instance 9 and not archived give "SELECT CODE,
			// NAME FROM SI_42_V WHERE PROCESS_INSTANCE_ID=5 AND INSTANCE_ID = 9" plus the filter.
			// With instance -1 the value becomes "(SELECT MAX(INSTANCE_ID) FROM SI_42_V  WHERE
			// PROCESS_INSTANCE_ID=5)".
			String qs = "SELECT "+ s +" FROM SI_" +(String) inforoot.get(0)+ "_V" + 
				" WHERE" 
				+(process_id>0 && archiveFlagValue==0 ? " PROCESS_INSTANCE_ID="+process_id +" AND" : "" )  
				+" INSTANCE_ID = "
				+(instance_id>0 && archiveFlagValue==0 ? String.valueOf(instance_id) : "(SELECT MAX(INSTANCE_ID) FROM SI_"+(String) inforoot.get(0)+"_V "+(process_id>0 && archiveFlagValue==0 ? " WHERE PROCESS_INSTANCE_ID="+process_id : "" ) + ")")
				+ filter;


			/* all strings in the search are turned to upper case to to ignore case */
			String grExp = qs; 
			if (searchOnValue != null)
			{
				// An empty search term becomes "%%", which LIKE matches against any non-null
				// value; a term holding a single quote goes through EscapeHelper.addChar with the
				// quote character before it is placed inside the SQL literal.
				if ("".equals(searchOnValue[0]))
				{
					searchOnValue[0] = "%%";
				}
				if (searchOnValue[0].indexOf("'") != -1)
				{
					searchOnValue[0] = EscapeHelper.addChar(searchOnValue[0], (char)39, (char)39);
				}
				grExp = grExp + getSearchClause(displayColumns, columns.toString(), searchOnValue[0]);
				// The template gets the term as submitted, not the widened or escaped form used in
				// the query.
				data.put("search_name", searchOn[0]);
				data.put(":search_name", searchOn[0]);

			}
			// Ordering is appended last, after the filter and the search clause, so every WHERE
			// part comes before it.
			qs = grExp + " ORDER BY INSTANCE_REC_NUM ASC";
			Logger.debug(CLASS_ID, "###### " + qs, null);

			List t = getInfoletResult(data, connection,qs,columns.toString(), mlr, displayColumns, scrollHelper);
			scrollHelper.apply(data);

			data.put("loop", t);
			Logger.debug(CLASS_ID, "SIZE: "+t.size(), null);
			// The no-records branch also covers a single row whose first (stored) column is null;
			// it clears loop so only the no_rec_loop block renders.
			if (t.size() == 0 || ((t.size() == 1) && ((Map)t.get(0)).get("tvalue") == null ))
			{
				HashMap norec_loop = new HashMap();
				addLabelNames(norec_loop);
				data.put("no_rec_loop", norec_loop);
				data.put("loop", null);

			}

		}
		catch (SQLException e)
		{
			// An SQLException thrown by the @SneakyThrows helpers is still caught here, because
			// catch matches the runtime type; any other failure gets the generic error text, and
			// data is returned in both cases.
			data.put("err_alert", getResource().getString("db_error"));
			Logger.debug(CLASS_ID, "Exception ", e);
		}
		catch (Exception e1)
		{
			data.put("err_alert", getResource().getString("error"));
			Logger.debug(CLASS_ID, "Exception ", e1);
		}
		finally
		{
			// Runs on success and on failure, so the connection from getDefaultConnection is
			// handed back before data is returned.
			returnConnection(connection);
		}

		return data;
	}

	/**
	 * A null map is ignored, and a null or single-entry label array yields only the noSearchOn
	 * marker. Otherwise the options are any_column, all_columns and then one per label, valued by
	 * its index as a string. any_column is marked selected only when search_on is absent;
	 * all_columns or an index is marked when it equals the parameter.
	 */
	protected void processSearchOn(HashMap hm, String[] displayColumns)
	{
		if (hm == null)
			return;

		if (displayColumns == null || displayColumns.length == 1)
		{
			hm.put("noSearchOn", new HashMap());
			return;
		}
		String searchOnSelValue = null;
		searchOnSelValue = getStringParameterValue(SEARCH_ON, null, 0);

		/* send the available columns + special columns which are
		 any_column
		 all_columns
		 */
		
		int size = displayColumns.length;
		List ent_loop = new ArrayList();
		HashMap ent = new HashMap();
		ent.put("value", ANY_COLUMN);
		ent.put("label", getResourceMsg(ANY_COLUMN));
		if (searchOnSelValue == null)
			ent.put("selected", "selected");

		ent_loop.add(ent);
		ent = new HashMap();
		ent.put("value", ALL_COLUMNS);
		ent.put("label", getResourceMsg(ALL_COLUMNS));

		if (searchOnSelValue != null && searchOnSelValue.equals(ALL_COLUMNS) )
			ent.put("selected", "selected");
		ent_loop.add(ent);
		for (int i = 0; i < size; i++)
		{
			ent = new HashMap();
			ent.put("value", String.valueOf(i));
			ent.put("label", displayColumns[i]);

			if (searchOnSelValue != null && searchOnSelValue.equals( String.valueOf(i) ))
				ent.put("selected", "selected");
			ent_loop.add(ent);
		}
		HashMap ent_loopHM = new HashMap();
		addLabelNames(ent_loopHM);
		ent_loopHM.put("options", ent_loop);
		hm.put("searchOn", ent_loopHM);
	}

	/* With a single display column the search runs on the stored column,
	 otherwise on the columns chosen by the search_on parameter
	 */
	protected String getSearchClause(String[] displayColumns, String allvals, String search_name)
	{
		String grBuf = "";
		if (search_name == null || search_name.length() == 0)
			return grBuf;

		if (displayColumns == null || displayColumns.length == 1)
		{
			grBuf = grBuf + " and upper(" + allvals + ") like upper('";
			grBuf += search_name.replace('*', '%').replace('+', ' ') + "')";
		}
		else
		{
			int size = displayColumns.length;
			String searchOnSelValue = getStringParameterValue(SEARCH_ON, null, 0);
			if (searchOnSelValue == null)
				return grBuf;

			StringBuffer buff = new StringBuffer(" AND ( ");
			if (searchOnSelValue.equals(ANY_COLUMN) )

			{
				for (int i = 0; i < size; i++)
				{
					buff.append("(upper(" + displayColumns[i] + ") like upper('" );
					buff.append((search_name.replace('*', '%')).replace('+', ' ') + "'))");
					if (i < size - 1)
					{
						buff.append(" OR ");
					}
				}
			}
			else if (searchOnSelValue.equals(ALL_COLUMNS) )
			{
				for (int i = 0; i < size; i++)
				{
					buff.append(" (upper(" + displayColumns[i] + ") like upper('" );
					buff.append((search_name.replace('*', '%')).replace('+', ' ') + "'))");
					if (i < size - 1)
					{
						buff.append(" AND ");
					}
				}
			}
			else
			{

				buff.append(" upper(" + displayColumns[AroundNumber.parseInt(searchOnSelValue, 0)] + ") like upper('" );
				buff.append((search_name.replace('*', '%')).replace('+', ' ') + "')");
			}
			buff.append(" ) ");
			grBuf = buff.toString();
		}
		return grBuf;
	}
	/**
	 * Returns the five configuration values from the first matching row in a fixed order, or an
	 * empty list when the metric and sequence match no row.
	 */
	@SneakyThrows
	public List getInfoletDetails(Connection con, 
		String metric_id,
		String column_seq)
	{
		final List result = new ArrayList();
		SQLHelper.executeQuery(con, 
			"select input_metric_id, stored_column_seq, display_column_seq, input_type"+", DISPLAY_COLUMN_SEQS"+
			" from si_metric_columns where metric_id="+metric_id+" and column_sequence="+column_seq, 
			new ResultHandler()
			{
				public void handle(ResultSet rs) throws SQLException
				{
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
	/**
	 * columnLists is placed directly after IN, so it must already be a parenthesised list; the
	 * matching names are joined with no separator.
	 */
	@SneakyThrows
	public StringBuffer getColumns(Connection con, 
		String columnLists, 
		String metricId)
	{
		final StringBuffer result = new StringBuffer();
		SQLHelper.executeQuery(con, 
			"SELECT RESULT_COLUMN_NAME "+
			"FROM SI_METRIC_COLUMNS "+ 
			"WHERE METRIC_ID = "+metricId+" "+ 
			"AND COLUMN_SEQUENCE IN "+columnLists, 
			new ResultHandler()
			{
				public void handle(ResultSet rs) throws SQLException
				{
					while(rs.next())
					{
						result.append(rs.getString(1));
					}
				}
			});
		return result;
	}
	/**
	 * With no display seq string, only the stored column name is returned. Otherwise semicolons
	 * count as commas, and tokens that do not parse as integers are left out of the ordering list
	 * but stay in the IN list. Names are then emitted in requested order, one per matching row for
	 * each token. For example, "3;1" with rows read as 1 then 3 gives [name of 3, name of 1].
	 */
	@SneakyThrows
	public String[] getDisplayColumns(Connection con, String displayColumnSeq, String metricId, String stored_column_name)
	{
		ArrayList ary = new ArrayList();
		ArrayList results = new ArrayList();

		/* if a multivalue was not selected for the particular metric then the user defined name for the stored column name should be
		 returned */
		/* give only display column no sql needed */
		if (displayColumnSeq == null)
		{
			results.add(stored_column_name);
			return (String[])results.toArray(new String[]{});
		}
		String columnList = displayColumnSeq.replace(';', ',');
		StringTokenizer s = new StringTokenizer(columnList, ",");
		while (s.countTokens() > 0)
		{
			try
			{
				ary.add(Integer.valueOf(s.nextToken()));
			}
			catch (Exception e)
			{
			}
		}
		int size = ary.size();
		final String[] name = new String[size];
		final Integer[] seqNums = new Integer[size];
		SQLHelper.executeQuery(con, 
			"SELECT RESULT_COLUMN_NAME, COLUMN_SEQUENCE "+ 
			" FROM SI_METRIC_COLUMNS "+
			"WHERE METRIC_ID = "+metricId+" "+ 
			"AND COLUMN_SEQUENCE IN "+
			"("+columnList+") ", 
			new ResultHandler()
			{
				public void handle(ResultSet rs) throws SQLException
				{
					int index = 0;
					while(rs.next())
					{
						name[index] = rs.getString("RESULT_COLUMN_NAME");
						seqNums[index] = Integer.valueOf(rs.getInt("COLUMN_SEQUENCE")  );
						index++;
					}
				}
			});

		/* maintaining the order of the columns */
		int seqNo =0;
		while(!ary.isEmpty())
		{

			seqNo = ((Integer)ary.remove(0)).intValue();


			for (int i=0;i<size;i++)
			{
				if (seqNums[i] != null)
				{
					if ( seqNo == seqNums[i].intValue())
					{
						results.add(name[i]);
					}
				}
			}

		}
		return (String[])results.toArray(new String[]{});
	}

	/**
	 * Each row is offered to pager.next(), and rows it rejects are skipped. Accepted rows are
	 * counted, and past max_lov_rows the error message is stored and reading stops. Each kept row
	 * maps tvalue to the first column, tname (through HttpUtils.toJavaString) and ^tname (raw) to
	 * the displayColumn column, and columns to the display values. tseq numbers kept rows from 0.
	 */
	@SneakyThrows
	public List getInfoletResult(final HashMap hm, 
		Connection con, 
		String query, 
		final String displayColumn, 
		final int max_lov_rows, 
		final String[] displayColumns,
		final ScrollHelper pager)
	{
		final List result = new ArrayList();
		SQLHelper.executeQuery(con, query, 
			new ResultHandler()
			{
				public void handle(ResultSet rs) throws SQLException
				{
					// local sequence number for each listed row
					int seq = 0;  
					int i = 0;
					while (rs.next())
					{
						// only want the ResultSet rows from the pager interval

						if (!pager.next())
							continue;
						i++;

						if (i > max_lov_rows)
						{
							hm.put("max_lov_rows_error",
								MessageFormat.format(getResource().getString("max_lov_rows_error"), 
								new Object[] {new Integer(max_lov_rows)}));
							break;
						}
						Map h = new HashMap();
						triggerRowColor((HashMap)h);
						h.put("colspan",""+((displayColumns.length*2) +  3));
						h.put("tvalue", rs.getString(1));
						h.put("tname", HttpUtils.toJavaString(rs.getString(displayColumn)));
						h.put("^tname", rs.getString(displayColumn));
						ArrayList displayColumnsVals = new ArrayList();
						h.put("columns", displayColumnsVals);
						
						for(int j=0;j<displayColumns.length;j++)
						{
							Map m = new HashMap();
							m.put("tname", rs.getString(displayColumns[j]));
							displayColumnsVals.add(m);
						}
						h.put("tseq", seq + ""); // add sequence id to every element

						seq++;

						result.add(h);
					}
				}
			});
		if (result.size() == 0)
		{
			Logger.debug(CLASS_ID, "No result for " + query, null);
		}
		else
		{
			Logger.debug(CLASS_ID, "Result size " + result.size() + " for " + query, null);
		}
		return result;
	}


	private int parseInt(String str)
	{
		return AroundNumber.parseInt(str);
	}

	private long parseL(String str)
	{
		return AroundNumber.parseLong(str);
	}

/**
 * No validation data is produced for this popup.
 */
HashMap validateFormData()
	{
		return null;
	}

	String getTemplateName()
	{
		return "push_lov_popup_template.htm";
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
		// Name of the page used when the popup's session has expired.
		return "Expiredpopup";
	}

	/**
	 * Mirrors getDisplayColumns but returns USER_COLUMN_NAME labels in the same requested order.
	 * With no seq string it instead matches RESULT_COLUMN_NAME against the stored name and returns
	 * as many labels as rows match, possibly none.
	 */
	@SneakyThrows
	protected static String[] getDisplayColumnLabels(Connection con, String displayColumnSeq, String metricId, String stored_column_name)
	{
		final ArrayList results = new ArrayList();
		ArrayList seqs = new ArrayList();
		StringBuffer displayColumns = new StringBuffer("SELECT USER_COLUMN_NAME, COLUMN_SEQUENCE ");
		displayColumns.append("FROM SI_METRIC_COLUMNS ");
		displayColumns.append("WHERE METRIC_ID = ");
		displayColumns.append(metricId);

		/* if a multivalue was not selected for the particular metric then the user defined name for the stored column name should be
		 returned */
		if (displayColumnSeq == null)
		{
			displayColumns.append(" AND RESULT_COLUMN_NAME = '" );
			displayColumns.append(stored_column_name);
			displayColumns.append("' ");
			SQLHelper.executeQuery(con, 
				displayColumns.toString(), 
				new ResultHandler()
				{
					public void handle(ResultSet rs) throws SQLException
					{
						while (rs.next())
						{
							results.add(rs.getString("USER_COLUMN_NAME"));
						}
					}
				});
			return (String[])results.toArray(new String[] {});
		}
		String seqStr = displayColumnSeq.replace(';', ',');
		StringTokenizer s = new StringTokenizer(seqStr, ",");
		while (s.countTokens() > 0)
		{
			try
			{
				{
					seqs.add(Integer.valueOf(s.nextToken()));
				}
			}
			catch (Exception e)
			{
			}
		}
		
		displayColumns.append(" AND COLUMN_SEQUENCE IN ");
		displayColumns.append("(");
		displayColumns.append(seqStr);
		displayColumns.append(") ");

		int size = seqs.size();
		final String[] name = new String[size];
		final Integer[] seqNums = new Integer[size];

		SQLHelper.executeQuery(con, 
			displayColumns.toString(), 
			new ResultHandler()
			{
				public void handle(ResultSet rs) throws SQLException
				{
					int index = 0;
					while(rs.next())
					{
						name[index] = rs.getString("USER_COLUMN_NAME");
						seqNums[index] = Integer.valueOf(rs.getInt("COLUMN_SEQUENCE") );
						index++;
					}
				}
			});
		/* maintaining the order of the columns */
		int seqNo = 0;
		while(!seqs.isEmpty())
		{
			seqNo = ((Integer)seqs.remove(0)).intValue();

			for (int i=0;i<size;i++)
			{
				if (seqNums[i] != null)
				{
					if (seqNo == seqNums[i].intValue())
					{
						results.add(name[i]);
					}
				}
			}
		}

		return (String[])results.toArray(new String[]{});

	}

	
	/**
	 * Returns the SI_METRICS archive_flag via the SQLHelper overload that yields a single String.
	 * An empty string comes back when the metric id is null or empty or an AccessControlException
	 * is logged; other exceptions pass to the caller.
	 */
	public static String getArchiveFlag(Connection con,  String metric_id)
	{
		String archiveFlag = "";		
		
		if ( (metric_id != null) && (metric_id.length() != 0) )
			  {
				try 
				  {
					  archiveFlag =   SQLHelper.executeQuery(con ,  
						  "SELECT archive_flag FROM SI_METRICS WHERE METRIC_ID = " + metric_id, 1, "");
				  }
				catch(AccessControlException ace)
				  {
					Logger.error (CLASS_ID ,  "access control exception while getting archive_flag:" ,  ace)  ; 
				  }
			  }		  	
		return archiveFlag;
	}
}
