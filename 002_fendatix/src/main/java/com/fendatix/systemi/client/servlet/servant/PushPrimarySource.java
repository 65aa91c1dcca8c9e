package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.DebugInter;

import java.util.HashMap;

/*
 * User Group  - piece of cake
 * User Info   - basic database, checks on columns, negotiating through the maze'
 * Infolet     - hopefully same as the _original_, will involve calling infolet and getting stuff
 * Provides
 * Document for Filters can be different classes as they are one column
 * Document for Parameters can be the same
 * They basically converge ultimately from the multi rows and this primary class comes into play
 */
public class PushPrimarySource extends PushSource implements DebugInter, PushSourceInter {
    private static final String CLASS_ID = "PushPrimarySource";

    /**
     * When no primary input exists, the constructor returns before any source properties are set,
     * so they keep their defaults.
     */
    PushPrimarySource(PushFieldObj field_obj) {
        this.field_obj = field_obj;
        PushFormProps form_props = field_obj.form_props;
        debug_obj = new DebugObj(CLASS_ID, "Push Infolet - Processing Columns", form_props.debug_mode);

        if (inputExists() == false) {
            return;
        }

        setGenericProperties();   // set the basic properties
        setPrimaryProperties();   // based on the _type_ of the value needs loading specific properties
    }

    public boolean inputExists() {
        // An input type of 0 means the column has no primary source.
        if (field_obj.input_type == 0) {   // primary source won't be there if it is not very legitimate
            return false;
        }

        return true;
    }


/*
 * For each column get input property and input source.
 */
    public void setPrimaryProperties() {
        PushCommonProps common_props = field_obj.common_props;
        PushFormProps form_props = field_obj.form_props;
        PushResultSet input_sources_list = common_props.input_sources_list;
        column_input_type = field_obj.input_type;
        setSourceType();

        switch (source_input_type) {
            case PushObj.USER_PROFILE_INPUT:
            case PushObj.USER_INFO_INPUT:
                input_value_for_user = field_obj.input_value;
                break;
            case PushObj.INFOLET_INPUT:   // ondemand(1) and scheduled(2) infolets will look at this
                // The column sequence is matched as a string. The matching rows are then split by
                // NAM into the stored-value and display-value records.
                PushResultSet searched_list         = input_sources_list.getSearchList ( "COLUMN_SEQUENCE", field_obj.real_column_sequence + "" );
                PushResultSet stored_input_record   = searched_list.getSearchList ( "NAM", "INPUT_STORED" );
                PushResultSet display_input_record  = searched_list.getSearchList ( "NAM", "INPUT_DISPLAY" );

                stored_result_column_name  =  stored_input_record.getString ( "RESULT_COLUMN_NAME" );

                display_result_column_name = display_input_record.getString ( "RESULT_COLUMN_NAME" );
                infolet_mode               =  stored_input_record.getInt    ( "METRIC_RUN_MODE" );
                // MAN is a count, and any value above zero means mandatory filters exist.
                mandatory_filters_exist    =  stored_input_record.getInt    ( "MAN" ) > 0;

//                  Only the primary of the multirow can have internal ondemand;
//                  dependent columns use parameters instead
                needs_row_filter           =  false;
                source_infolet_id          = field_obj.input_infolet_id;
                break;
        }

        // These flags are set even when the source type matches none of the cases.
        primary_source_flag = true;
        default_source_flag = false;
    }

    public void processSource() {
        switch (source_input_type) {
            case PushObj.USER_PROFILE_INPUT:
            case PushObj.USER_INFO_INPUT:
                break;   // nothing - handled in the primary !!
            case PushObj.INFOLET_INPUT:
                boolean processed = setInfoletParameterValues();
                // The filter step is the left operand, so it runs even when the parameter step
                // failed. The infolet runs only when both succeed.
                processed = setFilterParameterValues() && processed;

                if (processed == true) {
                    runTheInfolet();
                }

                break;
        }
    }

    public void putInSession(HashMap session_column_hashmap) {
        // Numbers go into the session as strings, while the filter object and parameter array go
        // in as objects. multirow_flag is "Y" or "N".
        session_column_hashmap.put("stored_column_name",  stored_result_column_name);
        session_column_hashmap.put("display_column_name", display_result_column_name);
        session_column_hashmap.put("infolet_mode",                       infolet_mode + "");
        session_column_hashmap.put("source_type",                        source_input_type + "");
        session_column_hashmap.put("column_type",                        db_column_type + "");
        session_column_hashmap.put("filter_object",                      filter_obj);
        session_column_hashmap.put("parameter_array",                    infolet_parameter_values);
        session_column_hashmap.put("ondemand_instance_id",               ondemand_instance_id + "");
        session_column_hashmap.put("input_value_for_user",               input_value_for_user);
        session_column_hashmap.put("real_column_sequence",               real_column_sequence+"");
        session_column_hashmap.put("multirow_flag",    common_props.isMultirowColumn() ? "Y":"N" );

        debug_obj.setInfo("coming here to putInSession");
    }

    public DebugObj getDebugObj() {
        return debug_obj;
    }
}
