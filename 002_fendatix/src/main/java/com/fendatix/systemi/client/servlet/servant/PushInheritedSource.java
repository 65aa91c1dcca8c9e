/*
 * A push source that runs no query of its own and reads its values back from the push result
 * table, using properties inherited from the field. It has input only when the field is
 * self-inherited or the form's event status is 2; otherwise the constructor stops after creating
 * the debug object. processSource and putInSession do nothing, and getResults builds a new
 * PushQueries from the form properties on each call.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.DebugInter;

import java.util.HashMap;

// PUSH INFOLET ======================================================================== //


public class PushInheritedSource extends PushSource implements DebugInter,PushSourceInter {
	
		
	private static final String CLASS_ID="PushInheritedSource";
		
	// class components start
	PushCommonProps common_props;
				
	PushInheritedSource(PushFieldObj field_obj)
	{
		this.field_obj=field_obj;
		PushFormProps form_props=field_obj.form_props; // set the form props reference - includes general form properties
		
		debug_obj=new DebugObj(CLASS_ID,"Push Infolet - Processing Columns",form_props.debug_mode);		
        // Returning here leaves the generic and inherited properties unset.
        if(!this.inputExists())
            return;// Do not exist if no input exists for this group
            
		setGenericProperties();
		setInheritedProperties();
	}

    public boolean inputExists()
    {	    	
    	PushFormProps form_props=field_obj.form_props;		
	    if( "Y".equalsIgnoreCase(field_obj.self_inherited) || form_props.event_status == 2)
	        return true;
		else
			return false;
    }	
    	
	void setInheritedProperties()
	{
		primary_source_flag=false;
		// Row filtering follows the field's multirow flag, with Y matched in any case.
		needs_row_filter="Y".equalsIgnoreCase(field_obj.multirow_flag);
		row_sequence=field_obj.row_sequence;
	}
		
	public void processSource()
	{	
	// NO OPERATION - DATA ASSUMED TO BE STORED IN PUSHRESULTTABLE
		return; 
	}

	public PushValues getResults()
	{			
		PushFormProps form_props=field_obj.form_props;		
		PushQueries push_queries =new PushQueries(form_props.connection,form_props.capturepoint,form_props.query_storage,form_props.debug_mode);
						
		// The result column name is passed as both the stored column and the display column.
		PushValues results=getFromPushResultTable(push_queries,needs_row_filter,row_sequence,
												multirow_group_name,null,push_infolet_id,
												process_instance_id,result_column_name,result_column_name);
												
		return results;		
	}

	public void putInSession(HashMap session_information)
	{	
	// NO OPERATION
	
		return; 
	}
	
	public DebugObj getDebugObj()
	{	
		return debug_obj;
	}	
}
