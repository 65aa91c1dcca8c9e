/*
 * Builds one field of a push infolet form. setProperties copies the field's column attributes from
 * the shared attribute list into public fields. processProperties derives the required, editable
 * and hidden flags, and getInputSources collects primary, inherited and default values and merges
 * them into result_values. fillStandard stores the chosen value and builds column_information, and
 * writeToTemplate renders that map into the row, multirow or sample-row map. Shared state lives in
 * common_props (current column and row, per-column lists, session) and form_props (debug mode,
 * event status, tool tips); each step reads fields set by the one before, so the calls must run in
 * this order.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.CaptureInter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PushFieldObj extends PushObj {

	private static final String CLASS_ID = "PushFieldObj";

	/**
	 * Receives the rendered templates for ordinary rows, that is rows that are neither multirow
	 * nor the sample row; the caller must set it.
	 */
	public HashMap result;

	public CaptureInter capturepoint;
	public PushFormProps form_props;
	public PushCommonProps common_props;
	public PushValues result_values;

	/**
	 * Compared with PushObj.DB_NUMBER_COLUMN_TYPE to produce the "num_flag" entry.
	 */
	public int db_column_type;

	public long input_infolet_id;
	/**
	 * A value of 0 is replaced by 3 in fillCommonAttributes before it is written as "rows".
	 */
	public int number_of_lines;
	public String editable_flag;
	public String user_group_editable;
	public int stored_column_sequence;
	public int field_length;
	public int field_visible_length;
	public String user_column_name;
	public String result_column_name;
	public int display_column_sequence;
	public int input_type;
	public int real_column_sequence;
	public String input_value;
	public int field_type;
	public String required_flag;
	public String multirow_flag;
	public String multirow_group_name;
	public String validate_flag;
	public String self_inherited;
	public int default_input_type;
	public String  default_input_value;
	public long default_infolet_id;
	public int default_column_sequence;
	public int ordering_column_sequence;
	public int user_group_noneditable;
	public int user_group_hidden;
	public boolean hidden;
	public boolean javascript_hidden;
	public boolean editable;
	public boolean required;

	public boolean need_button;
	public boolean dependency;
	public boolean duality;
	public int row_sequence;

	/**
	 * Key under which column_information is wrapped for the templates, and the "subtype" value
	 * stored in the session.
	 */
	public String sub_type;

	public List parameters_list;
	public List default_parameters_list;

	public HashMap column_information;
	public HashMap column_session_information;

	protected DebugObj  debug_obj;

	/**
	 * Needs form_props and common_props set beforehand; the attribute row is found by the current
	 * real column sequence as text, so sequence 5 is searched as "5".
	 */
	protected void setProperties ()  {
		debug_obj = new DebugObj (CLASS_ID,  "Push Infolet Fields Common Processing", form_props.debug_mode);

		// Set up
		PushResultSet column_attributes_list = common_props.column_attributes_list;
		real_column_sequence = common_props.getCurrentRealColSeq ();
		PushResultSet row = column_attributes_list.getSearchList ("COLUMN_SEQUENCE", real_column_sequence + "");
		parameters_list = new ArrayList ();
		default_parameters_list = new ArrayList ();
		column_session_information = new HashMap ();
		column_information = new HashMap ();

		// Individual Processing
		new PushQueries (form_props.debug_mode);

		// Attribute column names differ from the field names here, e.g. INPUT_METRIC_ID fills
		// input_infolet_id.
		input_infolet_id = row.getLong ("INPUT_METRIC_ID");
		number_of_lines = row.getInt ("NUMBER_OF_ROWS");
		editable_flag = row.getString ("EDITABLE");

		stored_column_sequence = row.getInt ("STORED_COLUMN_SEQ");
		field_length = row.getInt ("ROW_SIZE");
		field_visible_length = row.getInt ("VISIBLE_ROW_SIZE");
		user_column_name = row.getString ("USER_COLUMN_NAME");
		result_column_name = row.getString ("RESULT_COLUMN_NAME");
		display_column_sequence = row.getInt ("DISPLAY_COLUMN_SEQ");
		input_type = row.getInt ("INPUT_TYPE");
		input_value = row.getString ("INPUT_VALUE");
		field_type = row.getInt ("FIELD_TYPE");
		required_flag = row.getString ("REQUIRED_FLAG");
		validate_flag = row.getString ("VALIDATE_FLAG");
		db_column_type = row.getInt ("COLUMN_TYPE");
		self_inherited = row.getString ("SELF_INHERITED");

		default_input_type = row.getInt ("DEFAULT_INPUT_TYPE");
		default_input_value = row.getString ("DEFAULT_INPUT_VALUE");
		default_infolet_id = row.getLong ("DEFAULT_METRIC_ID");
		default_column_sequence = row.getInt ("DEFAULT_COLUMN_SEQ");
		ordering_column_sequence = row.getInt ("ORDERING_COLUMN_SEQUENCE");
		user_group_noneditable = row.getInt ("USER_GROUP_NONEDITABLE");
		user_group_hidden = row.getInt ("USER_GROUP_HIDDEN");

		multirow_flag = row.getString ("MULTIROW_FLAG");
		multirow_group_name = row.getString ("MULTIROW_GROUP_NAME");

		// These three values come from the current row state in common_props, not from the
		// attribute row.
		dependency = common_props.getDependencyFlag ();
		duality = common_props.getDualityFlag ();
		row_sequence = common_props.getRowSequence ();
	}

	/**
	 * Must run after setProperties, since it reads required_flag and user_group_hidden.
	 */
	protected void processProperties (){

			// event status 2: required flags are not enforced
			required = (2 != form_props.event_status && "Y".equals (required_flag));
			editable = common_props.getEditableFlag ();
			hidden = common_props.getHiddenFlag ();
			// A user_group_hidden of 0 or below sets javascript_hidden; any positive value clears
			// it.
			javascript_hidden = (user_group_hidden <= 0);
	}

/**
 * Retreive all input values for a field object
 */
	public void getInputSources () {

		// Primary values are fetched for every row, including the sample row.
		PushValues primary_values = getValues (0);
		if (null != primary_values)
			primary_values.printOut ("PushFieldobj primary_values");

		// Starts as an empty object so the valuesExist checks below still work when the sample row
		// skips inheritance.
		PushValues inherited_values = new PushValues (form_props.debug_mode);
		if (!common_props.isSampleRow ())
			inherited_values = getValues (2);
		if (null != inherited_values)
			inherited_values.printOut ("PushFieldobj inherited_values");

		PushValues default_values = new PushValues (form_props.debug_mode);
		// Defaults are looked up only when inheritance returned nothing.
		if (!inherited_values.valuesExist () && !common_props.isSampleRow ())
			default_values = getValues (1);
		if (null != default_values)
			default_values.printOut ("PushFieldobj default_values");

		result_values = overrideValues (primary_values, default_values, inherited_values);
		if (null != result_values)	result_values.printOut ("PushFieldobj result_values");

		if (common_props.isMultirowColumn () && !common_props.isSampleRow ())
		{
			// The multirow row count follows whichever of the two sources supplied values.
			if (inherited_values.valuesExist ())
					common_props.setMaxMultirows (inherited_values.getMultirowSize ());
			else	common_props.setMaxMultirows (default_values.getMultirowSize ());
		}


	}

/**
 * Return Value given the source type (0 primary, 1 default, 2 inherited)
 */

	private PushValues getValues (int source_type) {

		// Each source is built from this field object; it is processed only when inputExists
		// reports input, and its session data goes into column_session_information. Otherwise an
		// empty PushValues is returned.
		PushSourceInter source = null;

		switch (source_type) {

			case 0 :
				source = new PushPrimarySource (this);
				break;

			case 1 :
				source = new PushDefaultSource (this);
				break;

			case 2 :
				source = new PushInheritedSource (this);
				break;

			default :
				break;
		}

		PushValues values = new PushValues (form_props.debug_mode);
		if (source.inputExists ()) {

			source.processSource ();
			values = source.getResults ();
			source.putInSession (column_session_information);
		}

		return values;
	}

/**
 * Return result values after overriding logic
 */

	public PushValues overrideValues (PushValues primary_values, PushValues default_values, PushValues inherited_values) {

		// Precedence: with primary values, inherited values are preferred over default ones and
		// passed to selectInPrimary. Without primary values, inherited values win, then default
		// values, else this empty object. For example, primary and default present with no
		// inherited gives primary.selectInPrimary(default).
		PushValues	values = new PushValues (form_props.debug_mode);

		if (primary_values.valuesExist ())
		{
			if (!inherited_values.valuesExist ())
			{
				if (default_values.valuesExist ())
								values = primary_values.selectInPrimary (default_values);
				else 			values = primary_values;
			}
			else values = primary_values.selectInPrimary (inherited_values);
		} else if (!inherited_values.valuesExist ())
			{
				if (default_values.valuesExist ())
								values = default_values;
			}
			else values = inherited_values;

		if (null != values)	values.printOut ("PushFieldobj values");

		return values;
	}

/**
 * Fill up an entry in result
 */
	public void fillStandard () {

		storeValue ();
		fillCommonAttributes ();
	}


/**
 * Store results into result set object
 */

	public void storeValue () {

		// Relies on result_values having been set by getInputSources.
		String value = result_values.getSelectedStoredValue ();

		if (!common_props.isSampleRow ())
			common_props.setFieldValue (value);

	}


/**
 * Fill up an entry in result of Common Attributes
 *
 */


	public void fillCommonAttributes () {

		int field_type = common_props.getFieldObjType ();
		// Required fields get a red asterisk appended to both label entries; "original_label"
		// keeps the plain text.
		String req_mark = required ? "<font color=\"red\">*</font>" : "";
		// column type 3 is numeric
		String num_flag = (PushObj.DB_NUMBER_COLUMN_TYPE == db_column_type)? "Y": "N";
		String duality_flag = duality ? "Y" : "N";
		String date_flag = "N";

		// field object type 7 is a date field
		if (PushObj.DATE_OBJ_TYPE == field_type)
				date_flag = "Y";

		// Saves the default of 3 back into the field.
		if (0 == number_of_lines)
				number_of_lines = 3;

		column_information.put ("name", common_props.getFieldName ());
		column_information.put ("label", form_props.getLanguageString (user_column_name) + req_mark);
		column_information.put (".label", form_props.getLanguageString (user_column_name) + req_mark);
		column_information.put ("original_label", form_props.getLanguageString (user_column_name));
		column_information.put ("field_type", sub_type);
		column_information.put ("col_seq", common_props.getMultirowColSeqString ());
		column_information.put ("ordering_column_sequence", common_props.getCurrentOrdColSeq () + "");
		column_information.put ("req_flag", required ? "Y" : "N");
		column_information.put ("validate_flag", validate_flag);

		column_information.put ("source_id", input_infolet_id + "");
		column_information.put ("num_flag", num_flag);
		column_information.put ("date_flag", date_flag);
		column_information.put ("max_length", field_length + "");
		column_information.put ("size", field_visible_length + "");
		column_information.put ("rows", number_of_lines + "");
		column_information.put ("source_id", input_infolet_id + "");
		column_information.put ("duality", duality_flag);
		column_information.put ("group_name", common_props.getMultirowGroupName ());
		column_information.put ("original_name", common_props.getResultColumnName ());
		column_information.put ("real_col_seq", common_props.getCurrentRealColSeq () + "");

		// Adds tool tip entries for this column from form_props.tool_tip_bundle.
		PushUtils.putInToolTip (column_information, form_props.tool_tip_bundle, user_column_name);
	}


/**
 * Write results to template
 */
	public void writeToTemplate () {

		// The template write comes before putInSession.
		writeThisColumnInfoToTemplate ();
		putInSession ();
	}

	public void writeThisColumnInfoToTemplate () {

		// Templates see column_information under the sub_type key.
		HashMap hash1 = new HashMap ();
		hash1.put (sub_type, column_information);


		// Column-level lists and JS entries are registered once per column, on the first row only.
		if (common_props.isFirstRow ()) {

			common_props.addThisColumnInfoToList (hash1);
			common_props.addThisColumnInfoToPropertiesList (column_information);
			common_props.addToParametersList (parameters_list);
			common_props.addToDefaultParametersList (default_parameters_list);
			if (common_props.isMultirowColumn ())
					common_props.addToMultirowJSList (column_information);
		}

		// Multirow data rows go to the multirow map with their row sequence, the sample row to
		// sample_row_map with the "xrow_seqx" placeholder, and any other row to result with no
		// sequence.
		if (common_props.isMultirowColumn () && !common_props.isSampleRow ())
			writeThisColumnInfoToPH (common_props.getMultirowMap (), hash1, common_props.getRowSequence () + "");
		else if (common_props.isSampleRow ())
			writeThisColumnInfoToPH (common_props.sample_row_map, hash1, "xrow_seqx");
		else writeThisColumnInfoToPH (result, hash1, null);
	}

	public void writeThisColumnInfoToPH (HashMap where, HashMap hash1, String row_seq) {

		int column_seq = common_props.getCurrentOrdColSeq ();

		PushResource resource = new PushResource (capturepoint, form_props);

		// Keys carry the ordering column sequence, so sequence 4 produces ".column4",
		// ".column_label4", ".column_field4" and ".column_special4".
		String template = resource.getFromThisTemplate ("push_infolet_fields_template_new.htm", hash1);
		where.put (".column" + column_seq, template);
		template = resource.getFromThisTemplate ("push_infolet_fields_label_template_new.htm", hash1);
		where.put (".column_label" + column_seq, template);
		template = resource.getFromThisTemplate ("push_infolet_fields_input_template_new.htm", hash1);
		where.put (".column_field" + column_seq, template);

		where.put (".column_special" + column_seq, hash1);
		where.put ("row_sequence", row_seq);
	}

/**
 * Put column properties in session
 */
	public void putInSession () {

		// Appending "" turns a null sub_type into the text "null".
		column_session_information.put ("subtype", sub_type + "");

		// Session data is added once per column, on the first row.
		if (common_props.isFirstRow ())
			common_props.addToSession (column_session_information);

	}

	public DebugObj getDebugObj () {
		return debug_obj;
	}
}
