package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.DebugInter;

import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds a result set as a flat structure (one Object[] per row)
 * together with the column names and types.
 */
public class PushResultSet extends PushFieldObj implements DebugInter{

	private final static String CLASS_ID = "PushResultSet";
	private DebugObj        debug_obj;
	public int debug_mode;

	//the following properties are initialized on instantiation and do not change
	private int             column_count;
	private String[]        column_names;
	private int[]           column_types;
	/**
	 * One Object[] per row, kept in insertion order. Element positions match column_names and
	 * column_types.
	 */
	private List            values;


	/**
	 * Property Constructor.
	 */
	PushResultSet( int debug_mode) {
		this.debug_mode = debug_mode;
		this.values        = new ArrayList();
		debug_obj          = new DebugObj(CLASS_ID, "Push Infolet - Querying class", this.debug_mode);
	}


	/**
	 * Initialization method to set name and type characteristics
	 * on initializing this property object from the rsultset for the first time
	 */
	public void setColumnInfo( String[] incoming_names, int[] incoming_types) {
		// The arrays are kept by reference, and getSearchList shares them with its result. The
		// column count comes from the names, so the types array must be at least as long.
		column_count = incoming_names.length;
		column_names = incoming_names;
		column_types = incoming_types;
	}


	/**
	 * Method to add a row of values.
	 */
	public void setRow(Object[] incoming_values) {
		// Rows are stored by reference, so combine and getSearchList share the row arrays with
		// their source.
		this.values.add(incoming_values);
	}


	/**
	 * Method to retrieve the values of a row.
	 */
	public Object[] getRow(int row_index) {
		return (Object[]) values.get(row_index);
	}


	/**
	 * Method retrieve size of rows in this object
	 */
	public int size() {
		return values.size();
	}


	/**
	 * Method to see if a column exists in this property object
	 */
	public boolean doesColumnExist(String col_name) {
		boolean column_exists = false;


		for(int index=0; index<column_count; index++) {
			// Column names match ignoring case. With duplicate names the first one wins.
			if(col_name.equalsIgnoreCase(column_names[index])) {
				column_exists = true;
				break; //leave control
			}
		}

		//return after setting flag appropriately
		return column_exists;
	}


	/**
	 * Method to return the column index given the column name. All column names and values
	 * are stored and returned by column index internally.
	 */
	public int getColumnIndex(String col_name) {
		int column_index = -1;


		for(int index=0; index<column_count; index++) {
			if(col_name.equalsIgnoreCase(column_names[index])) {
				column_index = index;
				break; //leave control
			}
		} 

		//set error if the column name was wrong and not even found one place
		if (column_index == -1)
			debug_obj.setError(new StringBuffer().append("invalid_column_name: ").append(col_name).toString());

		//return after setting column index
		return column_index;
	}


	/**
	 * Method to combine the incoming list to follow with this one
	 * @param props_to_follow - this table is wanted to follow
	 */
	public void combine(PushResultSet props_to_follow) {

		//now just add on the next simple rows to this list
		for (int index=0; index<props_to_follow.size(); index++)
			setRow(props_to_follow.getRow(index));
	}

	/**
	 * Method to return a list of rows which match the incoming value given the column name. Note that
	 * this is a slow routine for very large lists as it needs to loop through the entire
	 * list of rows.
	 */
	PushResultSet getSearchList(String col_name, String search_value) {

		PushResultSet search_list = new PushResultSet(this.debug_mode);
		search_list.setColumnInfo(this.column_names, this.column_types);
		for(int index=0; index<size(); index++) {
			// The match goes through getString, so values are compared as strings. Date columns
			// give null there and record an error.
			if (stringEqual(this.getString(index, col_name), search_value)) {
				search_list.setRow( (Object[]) values.get(index) );
			}
		}

		//return the search list
		return search_list;
	}


	/**
	 * Method to get the value without typecasting
	 */
	Object getObject(String col_name) {
		// The single-name variants read row 0. On an empty set, List.get throws
		// IndexOutOfBoundsException.
		return getObject(0, col_name);
	}
	Object getObject(int in_row_idx, String col_name) {
		Object[] row_list = (Object[]) values.get(in_row_idx);
		int col_idx = getColumnIndex(col_name);
		return (col_idx == -1) ? null : row_list[col_idx];
	}

	/**
	 * Method to get the value for the column for the incoming row - as a String
	 */
	String getString(String col_name) {
		return getString(0, col_name);
	}
	String getString(int in_row_idx, String col_name) {
		String ret_value = null;
		Object[] row_list = (Object[]) values.get(in_row_idx);
		int col_idx = getColumnIndex(col_name);
		if (col_idx == -1)
			return ret_value;
		if (!dateType(col_name)) {
			// Non-date values are expected to be held as Strings; getLong and getInt parse them,
			// and all three give their default (-1 or null) for date columns.
			ret_value = (String) row_list[col_idx];
		}

		else 
			debug_obj.setError(capturepoint.getResourceString("invalid_operation"));

		return ret_value;
	}


	/**
	 * Method to get the value for the column for the incoming row - as a long
	 */
	long getLong(String col_name) {
		return getLong(0, col_name);
	}
	long getLong(int in_row_idx, String col_name) {
		long ret_value = -1;
		Object[] row_list = (Object[]) values.get(in_row_idx);
		int col_idx = getColumnIndex(col_name);
		if (col_idx == -1)
			return ret_value;
		if (!dateType(col_name)) {
			String string_version = (String) row_list[col_idx];
			ret_value = toLong(string_version);
		}

		else 
			debug_obj.setError(capturepoint.getResourceString("invalid_operation"));

		return ret_value;
	}


	/**
	 * Method to get the value for the column for the incoming row - as an int
	 */
	int getInt(String col_name) {
		return getInt(0, col_name);
	}
	int getInt(int in_row_idx, String col_name) {
		int ret_value = -1;
		Object[] row_list = (Object[]) values.get(in_row_idx);
		int col_idx = getColumnIndex(col_name);
		if (col_idx == -1)
			return ret_value;
		if (!dateType(col_name)) {
			String string_version = (String) row_list[col_idx];
			ret_value = toInt(string_version);
		}

		else 
			debug_obj.setError(capturepoint.getResourceString("invalid_operation"));

		return ret_value;
	}


	/**
	 * Method to get the value for the column for the incoming row - as a Date
	 */
	Date getDate(String col_name) {
		return getDate(0, col_name);
	}
	Date getDate(int in_row_idx, String col_name) {
		Date       ret_value = null;
		Object[]   row_list  = (Object[]) values.get(in_row_idx);
		int        col_idx   = getColumnIndex(col_name);
		if (col_idx == -1)
			return ret_value;

		//if the returned object type is date, then you can take this date, 
		//else you gotta do do work on the string formatter to get the right 
		//date format.
		if (dateType(col_name)) {
			// Date columns hold Date objects directly; any other column is parsed from its string
			// form.
			ret_value = (Date) row_list[col_idx];
		} else {
			ret_value = getDateFromAnyFormat( (String) row_list[col_idx] );
		}

		return ret_value;
	}


	/**
	 * Method to get the value for the column for the incoming row - as a String
	 * in the format to use.
	 */
	String getDateString(String col_name, SimpleDateFormat out_format) {
		return getDateString(0, col_name, out_format);
	}	
	String getDateString(int in_row_idx, String col_name, SimpleDateFormat out_format) {
		return convertDateToThisFormat(getDate(in_row_idx, col_name), out_format);
	}


	/**
	 * Method to determine if a date/time type is associated with this column.
	 */
	boolean dateType(int col_idx) {
		int type = column_types[col_idx];
		// Only TIMESTAMP, TIME and DATE count as date columns.
		boolean is_date_format =
			(Types.TIMESTAMP == type) ||
			(Types.TIME      == type) ||
			(Types.DATE      == type);

		return is_date_format;
	}        	

	/**
	 * Method to determine if a date/time type is associated with this column.
	 * Flavor for the column name.
	 */
	boolean dateType(String col_name) {
		int col_idx = getColumnIndex(col_name);
		return col_idx != -1 && dateType(col_idx);
	}

	public DebugObj getDebugObj() {
		return this.debug_obj;
	}
}
