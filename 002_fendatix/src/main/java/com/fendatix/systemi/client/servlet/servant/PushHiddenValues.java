/*
 * Holds the per-field state of a push request: one HiddenField for each posted field, carrying the
 * posted input value, the column's session map and any list of values stored later. The
 * constructor takes a default connection from the capture interface, reads the posted fields, and
 * binds each field to the map stored under column_<n> in the session entry
 * session_information_<reference_id>. If either of those steps throws, the connection is returned
 * before the exception propagates. Sources read column settings through getters keyed by field
 * number and store results through setListValues; writeInMain then turns only the changed fields
 * into entries of the response map.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.CaptureInter;
import com.fendatix.systemi.client.interfaces.DebugInter;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpSession;

/**
 * This class maintains a set of variables for the list box and edit box fields
 * 
 */
public class PushHiddenValues extends PushObj implements DebugInter{
	
	
	private static final String CLASS_ID="PushHiddenValues";
	
	private DebugObj debug_obj;
	private int debug_mode;

	/**
	 * Source of the default connection, the session and the resource strings used in
	 * writeErrorInMain.
	 */
	private CaptureInter hiddenrun;
		
	/**
	 * State of one field: field_values starts as the posted single value and is replaced by a list
	 * in setListValues, while the settings come from the column's session map.
	 */
	protected class HiddenField implements DebugInter{

	PushValues field_values;
	/**
	 * Set only by setListValues; writeInMain skips any field where it is still false.
	 */
	boolean write_flag=false;
	HashMap column_session_information;
	DebugObj push_debug;
	int debug_mode;
	/**
	 * Set by setListValues; together with the session multirow_flag it makes writeInMain report
	 * MULTIROW.
	 */
	boolean multirow_default_values = false;
	
	private static final String CLASS_ID="HiddenField";
		
		HiddenField(int debug_mode)
		{
			this.debug_mode=debug_mode;
			push_debug=new DebugObj(CLASS_ID,"Push Infolet - Processing Columns",this.debug_mode);			
			field_values=new PushValues(this.debug_mode);
		}		
	
		void setSessionMap(HashMap column_session_information)
		{
			this.column_session_information =  column_session_information;
		}
	
		HashMap getSessionMap()
		{
			return column_session_information;
		}

		/**
		 * Returns null when no session map was bound, so every getter built on it yields null for
		 * that column instead of throwing.
		 */
		Object getSessionValue(String key)
		{	
			if( column_session_information == null )
			{
				return null;
			}
			else
			{			
				return column_session_information.get(key);
			}
		}

		/**
		 * Has no null check, unlike getSessionValue, so a session map must be bound first; the
		 * value goes into the same map object that was taken from the session.
		 */
		void setSessionValue(String key, Object value)
		{	
			column_session_information.put(key,value);
		}

		void setSingleValue(String input_value)
		{			
			field_values.setSelectedValue(input_value);			
		}		
		
		/**
		 * Column names come from stored_column_name and display_column_name, or from the default_
		 * keys when the list holds multirow default values; the new PushValues replaces the posted
		 * single value.
		 */
		void setListValues(PushResultSet list,boolean multirow_default_values)
		{
			String stored_column_name=(String)getSessionValue("stored_column_name"); // STORED VALUE COLUMN NAME			
			String display_column_name=(String)getSessionValue("display_column_name"); // DISPLAY VALUE COLUMN NAME
			
			if(multirow_default_values)
			{
				stored_column_name=(String)getSessionValue("default_stored_column_name"); // STORED VALUE COLUMN NAME			
				display_column_name=(String)getSessionValue("default_display_column_name"); // DISPLAY VALUE COLUMN NAME
			}
			
			boolean multirow_flag = "Y".equals((String)getSessionValue("multirow_flag"));	
						
			this.multirow_default_values=multirow_default_values;
			
			field_values=new PushValues(debug_mode,list,stored_column_name,display_column_name,false,0,null);			
			write_flag=true; // indicate that values have to be written
		}
		
		/**
		 * Reads the session flag on each call; only the exact string Y counts.
		 */
		boolean isMultirowField()
		{
			return "Y".equals((String)getSessionValue("multirow_flag"));	
		}

		boolean hasMultirowDefaultInput()
		{
			return multirow_default_values;
		}
				
		String getSelectedStoredValue()
		{
			return field_values.getSelectedStoredValue();
		}

		String getSelectedDisplayValue()
		{
			return field_values.getSelectedDisplayValue();
		}

		String getValueInParamFormat(){
			return field_values.getStoredValueInInfoletParamFormat();
		}
			
		String getValueInFilterFormat(){
			return field_values.getStoredValueInFilterParamFormat();
		}
				
		boolean hasNewValues()
		{
			return write_flag;
		}

		boolean valuesExist()
		{
			return field_values.valuesExist();
		}
		
		int getSize()
		{
			return field_values.getSize();
		}
		
		List getList()
		{
			return field_values.getList();
		}
	
		public DebugObj getDebugObj()
		{	
			return push_debug;
		}
	}
	
		
	// class components start	

	private HiddenField [] hidden_fields;
	public String reference_id;
	private String x_page_title;
	public long process_instance_id;
	public int referenced_row; // indicates row number for which edit box was clicked
	public int no_of_fields;
	public Connection connection;

	PushHiddenValues(HashMap params,CaptureInter hiddenrun)
	{
		this.hiddenrun=hiddenrun;
		
		// The connection is taken first so that the catch block below can hand it back.
		setProperties();

		// Only RuntimeException is caught; it is rethrown unchanged after the connection has been
		// returned.
		try
		{
	// set posted values
			setPostedValues(params);

	// reset session variables
			setSessionValues(hiddenrun);
		}
		catch(RuntimeException e)
		{
			terminate(); // give the default connection back, no caller can reach terminate
			throw e;
		}
		
		// Built after the try block, so debug_obj exists only when construction succeeds;
		// debug_mode has already been set by setPostedValues.
		debug_obj=new DebugObj(CLASS_ID,"Push Infolet - Processing Columns",debug_mode);
	}

/*--------------------------------------------------------------------------------------*/

	void setProperties()
	{		
		connection=hiddenrun.getDefaultConnection(CLASS_ID,false);
	}

		void terminate()
		{
    		hiddenrun.returnConnection(connection); // free the defaultconnection
		}

	void setPostedValues(HashMap params)
	{
		no_of_fields=toInt((String)params.get("x_no_of_fields"));
		debug_mode=toInt((String)params.get("x_debug_mode"));
		// Sized no_of_fields+1 so that fields are addressed 1..no_of_fields; slot 0 stays null.
		hidden_fields = new HiddenField[no_of_fields+1]; // create objects for the number of columns presents

		for(int i=1;i<=no_of_fields;i++)
		{
			hidden_fields[i] = new HiddenField(debug_mode); // hidden_field refers to an object of the inner class

			// Each posted x_input_field_value<n> is decoded by PushUtils before it is stored as
			// the selected value.
			String input_value = PushUtils.replaceWithDecoded((String) params.get("x_input_field_value"+i));
			hidden_fields[i].setSingleValue(input_value);	                       
		}

	// more input values
		process_instance_id=toLong((String)params.get("x_process_instance_id"));
		referenced_row=toInt((String)params.get("x_referenced_row"));
		reference_id=(String)params.get("x_reference_id");
		x_page_title=(String)params.get("x_page_title");
	}

	void setSessionValues(CaptureInter hiddenrun)
	{
		HttpSession session=hiddenrun.getSession();
		// The session entry is keyed by the posted reference id and must exist, since the calls
		// below use it without a null check; a column with no column_<n> entry gets a null map.
		HashMap session_information = (HashMap) session.getValue("session_information_"+reference_id);
		HashMap column_session_information;

		for(int i=1;i<=no_of_fields;i++)
		{
			column_session_information = (HashMap) session_information.get("column_"+i);
			hidden_fields[i].setSessionMap(column_session_information);
		}
		
		
		// print whole session object
		for(int i=1;i<=no_of_fields;i++)
		{
			// This second pass only logs each column's keys and values at debug level, or a note
			// when the map is missing, and changes no state.
			column_session_information = (HashMap) session_information.get("column_"+i);
			
			Logger.debug(CLASS_ID,"For column:"+i,null);			
						
			if(column_session_information != null)
				{
					Object [] map_list=column_session_information.keySet().toArray();
					for(int j=0;j<map_list.length;j++)
					{
						String key = (String)map_list[j];
						Object value = column_session_information.get(key);
						Logger.debug(CLASS_ID,"KEY:"+key+" value:"+value,null);
					}
				}
				else
				{
					Logger.debug(CLASS_ID,"Hash for For column null",null);						
				}
		}
		
		
	
	}
	
	public long getProcessId()
	{
		return process_instance_id;
	}
	public int getDebugMode()
	{
		return debug_mode;
	}

	/*------------------- getter functions -----------------------------*/

	HashMap getSessionMap(int array_pos)
	{
		return hidden_fields[array_pos].getSessionMap();
	}
	
	boolean valuesExist(int array_pos)
	{
		return hidden_fields[array_pos].valuesExist();
	}

	boolean hasNewValues(int array_pos)
	{
		return hidden_fields[array_pos].hasNewValues();
	}

	/**
	 * Entry point through which sources store results; it marks the field so that writeInMain will
	 * output it.
	 */
	public void setListValues(int array_pos,PushResultSet multiple_op,boolean multirow_default_values)
	{
		hidden_fields[array_pos].setListValues(multiple_op,multirow_default_values); // write values
   	}

	/*------------------- getter functions on aux table columns -----------------------------*/

	public String getValueInParamFormat(int aux_column_sequence)
    { 
       return (hidden_fields[aux_column_sequence].getValueInParamFormat()); 
    }	

    	/* Gets the value in Filter compatible format if it is single value, else return null */
	public String getValueInFilterFormat(int aux_column_sequence)
    { 
       return (hidden_fields[aux_column_sequence].getValueInFilterFormat()); 
    }	

	public String getStoredColName(int aux_column_sequence)
    { 
       return ((String) hidden_fields[aux_column_sequence].getSessionValue("stored_column_name")); 
    }	
	
	public String getDisplayColName(int aux_column_sequence)
    { 
       return ((String) hidden_fields[aux_column_sequence].getSessionValue("display_column_name")); 
    }
	
	public int getSourceInfoletMode(int aux_column_sequence)
	{
		// Session values are held as strings and converted with toInt; getOndemandInstanceId and
		// getRealColumnSeq convert in the same way.
		return toInt( (String) hidden_fields[aux_column_sequence].getSessionValue("infolet_mode")); 
	}

	public int getColumnType(int aux_column_sequence)
	{
		return toInt( (String) hidden_fields[aux_column_sequence].getSessionValue("column_type")); 
	}
	
	public int getSourceType(int aux_column_sequence)
    { 
       return toInt((String) hidden_fields[aux_column_sequence].getSessionValue("source_type")); 
    }
			
	public PushFilters getFilterObject(int aux_column_sequence)
    { 
       return ((PushFilters) hidden_fields[aux_column_sequence].getSessionValue("filter_object")); 
    }

    public String [] getParameterArray(int aux_column_sequence)
    { 
       return ((String[]) hidden_fields[aux_column_sequence].getSessionValue("parameter_array")); 
    }
    
    public void setParameterArray(int aux_column_sequence,String [] param_array)
    { 
       hidden_fields[aux_column_sequence].setSessionValue("parameter_array",param_array);
    }		
			
    public long getOndemandInstanceId(int aux_column_sequence) { 
       return toLong((String) hidden_fields[aux_column_sequence].getSessionValue("ondemand_instance_id")); 
    }

    public String getUserInputValue(int aux_column_sequence) { 
       return ((String) hidden_fields[aux_column_sequence].getSessionValue("input_value_for_user")); 
    }

    /**
     * Stored as a string so that getOndemandInstanceId can read it back with toLong.
     */
    public void setOndemandInstanceId(int aux_column_sequence, long ondemand_instance_id) { 
       hidden_fields[aux_column_sequence].setSessionValue("ondemand_instance_id",ondemand_instance_id+"");
    }
	
	public int getRealColumnSeq(int aux_column_sequence)
    { 
       return toInt((String) hidden_fields[aux_column_sequence].getSessionValue("real_column_sequence")); 
    }
	
	public String getSubType(int aux_column_sequence)
    { 
       return ((String) hidden_fields[aux_column_sequence].getSessionValue("sub_type")); 
    }
	
	/*------------------------------------------------------------------------------------*/
	
	// writes the values stored in the object to session map
	public void writeInMain(HashMap main_ajax_map)
    {
    	// The list is put into the map before it is filled, so entries added below appear in the
    	// response.
    	List column_inputs = new ArrayList();
    	main_ajax_map.put("COLUMN_INPUTS",column_inputs);
    	
    	// Response defaults: success code, field count, no cascading and the referenced row.
    	main_ajax_map.put("error_code","0");
    	main_ajax_map.put("x_no_fields",""+no_of_fields);	
    	main_ajax_map.put("default_cascading","N");// By default no cascading of multirow happens
    	main_ajax_map.put("referenced_row",""+referenced_row);
 
    	for(int i=1;i<=no_of_fields;i++)
    	{
    	     if(hidden_fields[i].hasNewValues()) {// write the page only for the case where new values are present
    	     
    	     	/*
    	     		EMPTY 		- no values returned
    	     		SINGLE 		- only one value returned
    	     		MULTIPLE	- more than one values returned but no rows involved
    	     		MULTIROW	- values returned involve rows
    	     	*/
    	     	String column_type = getSubType(i);
    	     	int pick_size = hidden_fields[i].getSize(); // controls the whole writing logic
    	     	HashMap column_inputs_info = new HashMap();
    	     	column_inputs.add(column_inputs_info);
    	     	
    	     	String result_type = null;
    	     	
    	     	// Size selects the type: 0 gives EMPTY, 1 gives SINGLE and more gives MULTIPLE; a
    	     	// multirow field whose list came from default values becomes MULTIROW whatever its
    	     	// size, so size 3 with multirow_flag Y and a default list gives MULTIROW.
    	     	if(pick_size == 0)
    	     		result_type = "EMPTY";
    	     	else if(pick_size == 1)
    	     		result_type = "SINGLE";
    	     	else if(pick_size > 1)
    	     		result_type = "MULTIPLE";
    	     	 
    	     	if(hidden_fields[i].isMultirowField() && hidden_fields[i].hasMultirowDefaultInput())
    	     		result_type = "MULTIROW";    	     		
    	
    	     	// A single MULTIROW field is enough to switch default_cascading to Y for the whole
    	     	// response.
    	     	if("MULTIROW".equals(result_type))//if there are rows to be written
    	     		main_ajax_map.put("default_cascading","Y");
  	
    	     	column_inputs_info.put("col_seq",""+i);
    	     	column_inputs_info.put("result_type",result_type);
    	     	column_inputs_info.put("column_type",column_type);
    	     	
    	     	debug_obj.setInfo("column_type:"+column_type);
    	     	    	     	    	     	
    	     	// Pick-list columns and MULTIROW results send the whole list, with each row map
    	     	// tagged with its column and position; other columns send only the selected stored
    	     	// and display values.
    	     	if("pick-list".equals(column_type) || "MULTIROW".equals(result_type)) //if field has to be piick-list 
    	     	{
    	     		column_inputs_info.put("pick_size",""+pick_size); // adding pick_size for reference
    	     		List list=hidden_fields[i].getList();
    	     				    	     		
    	     		for(int j=0;j<list.size();j++)
    	     		{
    	     			HashMap pickobj = (HashMap)list.get(j);
    	     			    	     			
    	     			pickobj.put("col_seq",""+i);
    	     			pickobj.put("index",""+j);    	     		
    	     		}
    	     		column_inputs_info.put("list",list);
    	     	}
    	     	else
    	     	{
    	     		String stored=hidden_fields[i].getSelectedStoredValue();
    	     		String display=hidden_fields[i].getSelectedDisplayValue();
    	     		
    	     		column_inputs_info.put("value",stored);
    	     		column_inputs_info.put("value_lov",display);
    	     		debug_obj.setInfo("aux_column_sequence:"+i);
    	     		debug_obj.setInfo("stored:"+stored);
    	     		debug_obj.setInfo("display:"+display);		
    	     	}
    	     }
    	}
    }


    /**
     * Error response: no column inputs, error code 1, and message and alert text taken from the
     * resource strings bad_data and bad_connection.
     */
    public void writeErrorInMain(HashMap main_ajax_map)
    {
    	List column_inputs = new ArrayList();
    	main_ajax_map.put("COLUMN_INPUTS",null);
    	main_ajax_map.put("error_code","1");
        main_ajax_map.put(".x_error_message", hiddenrun.getResourceString("bad_data"));
        main_ajax_map.put(".x_error_alert", hiddenrun.getResourceString("bad_connection"));
    }

	public DebugObj getDebugObj()
	{
		return debug_obj;
	}
}
