/*
 * Builds the default input source for a push form field. The constructor leaves the object
 * unconfigured when the field has no default input type. setDefaultProperties copies the field's
 * default settings. For user profile or user info input it keeps a fixed value; for infolet input
 * it looks up the infolet column that supplies the default. processSource later runs that infolet,
 * and putInSession stores the resulting state under default_ keys.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.DebugInter;

import java.util.HashMap;

public class PushDefaultSource extends PushSource implements DebugInter,PushSourceInter {

    private static final String CLASS_ID = "PushDefaultSource";

    PushDefaultSource(PushFieldObj field_obj) {
	this.field_obj = field_obj;
	PushFormProps form_props = field_obj.form_props;
	// The debug object is created before the input check, so getDebugObj returns it even when no
	// default input exists.
	debug_obj = new DebugObj(CLASS_ID, "Push Infolet - Processing Columns", form_props.debug_mode);
	if (!inputExists())
	    return;
	setGenericProperties();
	setDefaultProperties();
    }

    public boolean inputExists() {
	// A default_input_type of 0 means no default input; any other value counts as present.
	if (field_obj.default_input_type == 0) {
	    return false;
	}
	return true;
    }

    public void setDefaultProperties() {
	PushCommonProps common_props = field_obj.common_props; 
	PushFormProps form_props = field_obj.form_props;
	PushResultSet input_sources_list = common_props.input_sources_list;
		column_input_type = field_obj.default_input_type;
		// column_input_type is assigned before setSourceType is called; the switch then branches
		// on source_input_type.
		setSourceType();
	switch (source_input_type) {
	    case PushObj.USER_PROFILE_INPUT:
	    case PushObj.USER_INFO_INPUT:
		input_value_for_user = field_obj.default_input_value;
		break;
	    case PushObj.INFOLET_INPUT:
		// Narrows the input sources to rows for this real column sequence, then to the row named
		// DEFAULT. The sequence is matched as a string, so 7 is matched as "7".
		PushResultSet sources_list = input_sources_list.getSearchList("COLUMN_SEQUENCE", "" + field_obj.real_column_sequence);
		sources_list = sources_list.getSearchList("NAM", "DEFAULT");
		stored_result_column_name = sources_list.getString("RESULT_COLUMN_NAME");
		display_result_column_name = stored_result_column_name;
		infolet_mode = sources_list.getInt("METRIC_RUN_MODE");
		// Any MAN count above zero marks mandatory filters, and a multirow_flag of Y in any case
		// turns on row filtering.
		mandatory_filters_exist = (sources_list.getInt("MAN") > 0 ? true : false);
		needs_row_filter = "Y".equalsIgnoreCase(field_obj.multirow_flag) ? true : false;
		row_sequence = field_obj.row_sequence;
		source_infolet_id = field_obj.default_infolet_id;
		debug_obj.setInfo("stored_result_column_name:" + stored_result_column_name);
		debug_obj.setInfo("infolet_mode:" + infolet_mode);
		break;
	}
	// Other source types leave the source properties untouched, but every default source ends up
	// flagged as default and not primary.
	primary_source_flag = false;
	default_source_flag = true;
    }

    public void processSource() {
	switch (source_input_type) {
	    case PushObj.INFOLET_INPUT:
		boolean all_infolet_params_available = setInfoletParameterValues();
		boolean all_filter_params_available = setFilterParameterValues();
		debug_obj.setInfo("all_infolet_params_available:" + all_infolet_params_available);
		debug_obj.setInfo("all_filter_params_available:" + all_filter_params_available);
		// The infolet runs only when both the infolet and filter parameters are all available.
		// Both setters are called first, so each one runs and logs even if the other fails.
		if (all_infolet_params_available && all_filter_params_available) {
		    runTheInfolet();
		}
		break;
	}
    }

    public void putInSession(HashMap session_information) {
	session_information.put("column_type", "" + db_column_type);
	session_information.put("real_column_sequence", "" + real_column_sequence);
	session_information.put("default_stored_column_name", stored_result_column_name);
	session_information.put("default_display_column_name", display_result_column_name);
	session_information.put("default_infolet_mode", "" + infolet_mode);
	session_information.put("default_filter_object", filter_obj);
	session_information.put("default_parameter_array", infolet_parameter_values);
	session_information.put("default_ondemand_instance_id", "" + ondemand_instance_id);
	// Unlike the other keys, the multirow flag comes from common_props and is stored as Y or N.
	session_information.put("multirow_flag", (common_props.isMultirowColumn() ? "Y" : "N"));
	debug_obj.setInfo("coming here to putInSession");
    }

    public DebugObj getDebugObj() {
	return debug_obj;
    }
    
}
