package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.DebugInter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds value/label pairs for one column, read from a result set, plus the value picked among
 * them.
 */
public class PushValues extends PushObj implements DebugInter
{
	//private variables
	private static final String CLASS_ID = "PushValues";
	protected DebugObj debug_obj;
	private List values_list;
	private String selected_stored_value = null;
	private String selected_display_value = null;
	//Indicates if the value stored is a java.util.Date object.
	private boolean stored_date = false;
	//Indicates if the value displayed is a java.util.Date object.
	private boolean display_date = false;
	//private indicates if the column requires a multi-row filter to be applied
	private boolean needs_row_filter = false;
	//private indicates the row sequence for multi-row values - start counting from 1
	private int row_sequence = 0;
	private String multirow_group_name;
	private int total_multirow_rows = 0;

	private int debug_mode ;
	PushValues(int debug_mode)
	{
		this.debug_mode=debug_mode;	
		debug_obj = new DebugObj(CLASS_ID,"Push Infolet - Processing Columns",this.debug_mode);
		values_list = new ArrayList();
	}

	/**
	 * The filter settings are assigned before createList, which reads them.
	 */
	PushValues(int debug_mode, PushResultSet rs, String stored_column, String display_column, boolean needs_row_filter, int row_sequence, String multirow_group_name)
	{
		this.debug_mode=debug_mode;
		debug_obj = new DebugObj(CLASS_ID,"Push Infolet - Processing Columns",this.debug_mode);
		this.needs_row_filter = needs_row_filter;
		this.row_sequence = row_sequence;	
		this.multirow_group_name = multirow_group_name;		
		values_list = new ArrayList();
		createList(rs,stored_column,display_column);
	}

	/**
	 * With a row filter, rows are narrowed to the multirow group when that column exists, then to
	 * INSTANCE_REC_NUM equal to row_sequence. A group with no rows falls back to the whole result
	 * set. total_multirow_rows is taken before any filtering.
	 */
	public void createList(PushResultSet rs,String stored_column,String display_column)
	{
		Object value, value_display;
		
		PushResultSet rs_multirow = null;
		PushResultSet rs_final = null;
		
		if(needs_row_filter)
		{
			int row_no = row_sequence;		

			// Filter on MultiRow Group Name.
			total_multirow_rows = rs.size();
			boolean is_multirow_group_name_column = rs.doesColumnExist("MULTIROW_GROUP_NAME");
			
			// This is an empty placeholder, so the size check below works when the group column is
			// absent.
			rs_multirow = new PushResultSet(this.debug_mode);
			
			if(is_multirow_group_name_column)
			{
				rs_multirow = rs.getSearchList("MULTIROW_GROUP_NAME",multirow_group_name);
			}
			
			if(rs_multirow.size() == 0)
			{	
				rs_final = rs.getSearchList("INSTANCE_REC_NUM",""+row_no);
			}
			else
			{
				rs_final = rs_multirow.getSearchList("INSTANCE_REC_NUM",""+row_no);
			}			
		}
		else
		{
			rs_final = rs;
		}

		for(int count=0; count < rs_final.size(); count++)
        	{
        	    value = rs_final.getObject(count,stored_column);
				
			// Date flags come from the unfiltered set's column types. They are set only when at
			// least one row survives, and once set they stay set.
			if(rs.dateType(stored_column))
				stored_date = true;

			value_display = rs_final.getObject(count,display_column);
			if(rs.dateType(display_column))
				display_date = true;
	
			addToList(value,value_display);

        	}
	}

	private void addToList(Object value, Object value_display)
	{
        	Map value_map = new HashMap();
        	value_map.put("value",value);
        	value_map.put("label",value_display);
        	values_list.add(value_map);
	}

	//assumes that values stored to the RS follow the Internal Date format
	void setSelectedValue(String selected_stored_value)
	{
		if(stored_date)
		{	
			// On the date path, no list entry is marked selected and selected_display_value stays
			// unset.
			this.selected_stored_value = convertIfDate(selected_stored_value, PUSH_INTERNAL_DATE_FORMAT);
		}
		else
		{
			this.selected_stored_value = selected_stored_value;

			for(int count = 0; count < values_list.size(); count++)
        		{
                		Map ppvOD = (Map) values_list.get(count);
                		String tp_stored_value = (String) ppvOD.get("value");
                		String tp_display_value = (String) ppvOD.get("label");
                		if(tp_stored_value == null ? this.selected_stored_value == null : tp_stored_value.equals(this.selected_stored_value))
                		{
                	    		selected_display_value = tp_display_value;
                            		//set this item to be selected in the check list
                           	 	ppvOD.put("selected","selected");
                		}
        		}
		}
	}

	/**
	 * Only the first entry is used, and an empty list gives null. Date values are formatted with
	 * date_format; other values must be Strings.
	 */
	String getStoredListValue(java.text.SimpleDateFormat date_format)
	{
		String stored_value = null;

		if(isEmpty())
			return stored_value;

		Map first = (Map) values_list.get(0);
		if(stored_date)
		{
			stored_value  = convertDateToThisFormat((java.util.Date)first.get("value"), date_format);
		}
		else
		{
			stored_value = (String) first.get("value");
		}

		return stored_value;
	}

	//returns the display value of the first entry in the list
	String getDisplayListValue(java.text.SimpleDateFormat date_format)
	{
		String display_value = null;
		
		if(isEmpty())
			return display_value;

		Map first = (Map) values_list.get(0);
		if(display_date)
		{
			display_value = convertDateToThisFormat((java.util.Date)first.get("label"), date_format);
		}
		else
		{
			display_value = (String) first.get("label");
		}
		
		return display_value;
	}

	List getList()
	{
		return values_list;
	}

	/**
	 * An explicitly selected value wins. Otherwise only a one-entry list supplies one, and a
	 * longer list with no selection gives null.
	 */
	String getSelectedStoredValue()
	{

		//if this was explicitly set then return the same
		if(selected_stored_value != null)
			return selected_stored_value;
		else if(isSingle())
			return getStoredListValue(PUSH_INTERNAL_DATE_FORMAT);
		else
			return null;
	}

	String getSelectedDisplayValue()
	{

		//if this was explicitly set then return the same
		if(selected_display_value != null)
			return selected_display_value;
		else if(isSingle())
			return getDisplayListValue(PUSH_DISPLAY_DATE_FORMAT);
		else
			return null;
	}

	//this method carries a single or the selected value from a multiple set to set as values when working level default dependencies
	String getStoredValueInInfoletParamFormat()
	{
		// For a single entry the list value is used, even if a different value was selected.
		if(isSingle())
			return getStoredListValue(INFOLET_PARAMETER_DATE_FORMAT);
		else
			return(convertIfDate(selected_stored_value, INFOLET_PARAMETER_DATE_FORMAT));
	}

	//this method carries a single or the selected value from a multiple set to set as values when working level default dependencies
	String getStoredValueInFilterParamFormat()
	{
		if(isSingle())
			return getStoredListValue(FILTER_DATE_FORMAT);
		else
			return(convertIfDate(selected_stored_value, FILTER_DATE_FORMAT));
	}

	//uses filter values in the current scenario. if the current primary values object is empty the values values are returned
	PushValues selectInPrimary(PushValues future_values)
	{
		//select the same item as the value infolet if value infolet has a selected value
        	if(isEmpty())
            		return future_values;
            	// An empty list has already returned the future_values object itself. From here
            	// on, a selection in future_values is applied to this list.
            	String future_selected_stored_value = future_values.getSelectedStoredValue();
        	//avoid querying to see if this is a date. the values follow the same format that is set in the internal RS
        	if(future_selected_stored_value != null)
        	{
	            	setSelectedValue(future_selected_stored_value);
        	}
		return this;
	}

	public boolean isEmpty()
    	{
		//is the list empty
        	return values_list.size() == 0;
    	}

	/**
	 * This is true even for an empty list once a stored value has been selected.
	 */
	public boolean valuesExist()
	{
		return !isEmpty() || selected_stored_value != null;
	}

    	public boolean isSingle()
    	{
		//does the list have a single item
        	return values_list.size() == 1;
    	}

    	public boolean isMultiple()
    	{
		//does the list have multiple items
		return values_list.size() > 1;
    	}

    	public int getSize()
    	{
		return values_list.size();
    	}

	/**
	 * Zero unless the row filter ran; it counts rows before filtering.
	 */
	public int getMultirowSize()
	{
		return total_multirow_rows;
	}

	public void printOut(String id)
    	{
		debug_obj.setInfo("Push Values Object at: "+ id);
		debug_obj.setInfo("Values List: "+ values_list);
		debug_obj.setInfo("Selected Stored Value: "+ selected_stored_value);
		debug_obj.setInfo("Selected Display Value: "+ selected_display_value);
    	}

    	public DebugObj getDebugObj()
    	{
    	    return debug_obj;
    	}
}
