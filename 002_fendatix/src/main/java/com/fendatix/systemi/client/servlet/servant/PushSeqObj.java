package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.DebugInter;

/**
 * Sequence object for a single column of the form. It keeps the column
 * properties and tracks the current multirow sequence, from which the
 * field names and field types are derived.
 */
public class PushSeqObj extends PushObj implements DebugInter{

	//variables for the entire object
	private final static String CLASS_ID = "PushSeqObj";
	/**
	 * multirow_sequence is -1 before the first row, 0 on the sample row, and 1 to multirow_maxrows
	 * on real rows.
	 */
	int no_of_multirow_columns;
	int max_real_columns;
	protected DebugObj debug_obj;
	int real_column_sequence;
	int multirow_sequence;
	int multirow_maxrows;
	boolean is_multirow_column;
	boolean has_multirow_input;
	String  multirow_group_name;
	boolean is_dependent;
	boolean is_dual;

	//the pointer the next result set of columns
	PushResultSet column_props;

	/**
	 * Column properties are read from row 0 of the query list. The hierarchy list is searched for
	 * entries whose output_column_sequence equals this column's sequence.
	 */
	PushSeqObj(
			PushResultSet local_queryresultlist, 
			PushResultSet local_hierarchylist,
			int debug_mode,
			int max_formula_columns
	) {

		super();

		multirow_group_name = null;
		debug_obj          = new DebugObj(CLASS_ID, "PushSeqObj", debug_mode);       
		column_props      = local_queryresultlist;

		//set the current real column sequence and use this for all the subcalls
		real_column_sequence = column_props.getInt("COLUMN_SEQUENCE");

		//check whether this column is a multirow column and cache up the name
		is_multirow_column = ("Y".equalsIgnoreCase(column_props.getString("MULTIROW_FLAG")))
		? true
				: false;

		//set the multirow group name
		if (is_multirow_column)
			multirow_group_name = column_props.getString("MULTIROW_GROUP_NAME");

		//the column is dual if its stored and displayed column sequences differ;
		//it is dependent if another entry has it as the output column sequence
		is_dual = ( (column_props.getInt("STORED_COLUMN_SEQ")) != (column_props.getInt("DISPLAY_COLUMN_SEQ"))) ? true : false;
		// Converted to a string because getSearchList compares string values; for example, 7
		// becomes "7".
		String real_colseq_in_str = (new StringBuffer()).append("").append(real_column_sequence).toString();
		is_dependent = local_hierarchylist.getSearchList("output_column_sequence", real_colseq_in_str).size() > 0;

		//multirow columns start before the sample row, others on the sample row
		if (is_multirow_column)
			multirow_sequence = -1;
		else
			multirow_sequence = 0;
		// Defaults to one row until setMaxMultirows is called.
		multirow_maxrows = 1;
	}


	/**
	 * Method which increments the row sequence and returns a boolean after checking if the
	 * total rows have been exceeded.
	 * @return - true if the sequence is within the range.
	 */
	boolean nextRow() {
		// The sequence keeps increasing even after the limit is passed, so later calls also return
		// false.
		multirow_sequence++;
		if (multirow_sequence > multirow_maxrows)
			return false;
		else
			return true;
	}


	/**
	 * Method to neatly return whether the sequence object in on the first row.
	 * @return - true if on the first row.
	 */
	boolean isFirstRow() {
		return (multirow_sequence == 1) ? true : false;
	}


	/**
	 * Method which returns the ordering column sequence for the current column.
	 */
	int getCurrentOrdColSeq() {

		//retrieve the ordering column squence value for this column
		return column_props.getInt("ORDERING_COLUMN_SEQUENCE");
	}


	/**
	 * Method which returns the column sequence  for the current column. This is set regardless
	 * of whether it is a real or multirow column.
	 */
	int getCurrentRealColSeq() {

		//retrieve the column squence value for this column
		return column_props.getInt("COLUMN_SEQUENCE");
	}


	/**
	 * Returns the current row sequence, or 1 for the sample row.
	 * @return multirow_sequence
	 */
	int getRowSequence() {

		// The sample row reports 1, sharing its numbering with the first real row.
		if (!isSampleRow())
			return multirow_sequence;
		else 
			return 1;
	}


	boolean getDependencyFlag() { return is_dependent; }
	boolean getDualityFlag () {  return is_dual; }


	/**
	 * Method to indicate whether the sequence object is on the sample row.
	 */
	boolean isSampleRow() {
		return multirow_sequence == 0;
	}


	/**
	 * Returns the object field type to be defined by this field. Default is the regular input type, 1.
	 * The decision as to which type to return depends on the column type, the field type and the
	 * hidden and editable flags of the column.
	 * @return - the field type which needs to be specified into the object field
	 */
	int getFieldObjType() {

		// Returns 1 when a column type or field type is not listed below.
		int ret_obj_type = 1;

		//get the primary properties for the column
		int field_type = column_props.getInt("FIELD_TYPE");
		int column_type = column_props.getInt("COLUMN_TYPE");

		//now go on to some other important settings which need to be specified at the object
		//field level and hence must be set at this level, not at the level of the object.
		boolean hidden_flag = getHiddenFlag();
		boolean editable_flag = getEditableFlag();

		int def_obj_type = 0;

		switch(column_type) {

		// For column types 1, 3 and 4, field type 3 gives 2 and anything else gives 1.
		case 1:
		case 3:
		case 4:
			if (field_type == 1)
				ret_obj_type = 1;
			else if (field_type == 2)
				ret_obj_type = 1;
			else if (field_type == 3)
				ret_obj_type = 2;
			break;

		// Type 2 gives 7, or 2 for field type 3, only when the column is editable and visible; a
		// hidden or read-only column gives 1.
		case 2:
			if (editable_flag && !hidden_flag) {
				if (field_type == 3)
					ret_obj_type = 2;
				else
					ret_obj_type = 7;
			}            	
			else
				ret_obj_type = 1;
			break;

		// Field type 4 gives 8 here; otherwise type 8 gives 3 and type 10 gives 4.
		case 8:
			if (field_type == 4)
				ret_obj_type = 8;
			else
				ret_obj_type = 3;   			
			break;

		case 10:
			if (field_type == 4)
				ret_obj_type = 8;
			else
				ret_obj_type = 4;   			
			break;

		default:
			break;
		}


		//return the field type
		return (ret_obj_type);
	}


	/**
	 * Method to return the field name which needs to be used for Web page field validation.
	 * It is first a prefix ("_x__" if a sample row, otherwise something like "_3__" for a
	 * row index other than the first) and then the result column name.
	 * @return - a field name which is legal
	 */
	String getFieldName() {

		//first, I determine the prefix.
		String prefix = getMultirowPrefix();

		//set the field name based on the input core name
		return  (new StringBuffer().append(prefix).append(column_props.getString("RESULT_COLUMN_NAME"))).toString();
	}


	/**
	 * Method to return the field name without any prefix.
	 * @return - a field name which is legal
	 */
	String getResultColumnName() {

		//set the field name based on the input core name
		return  column_props.getString("RESULT_COLUMN_NAME");
	}


	/**
	 * Method to return the prefix to indicate if this is a sample row or a regular
	 * number string for this row.
	 * Note that the first row (index 1) will not have an prefix for Web page naming conventions. 
	 *@return the prefix string. Use this for any other manipulation.
	 */
	String getMultirowPrefix() {

		// For example, the sample row gives "_x__", row 1 gives "", and row 3 gives "_3__". Row 1
		// fields therefore carry the bare RESULT_COLUMN_NAME.
		String prefix = "";
		//the prefix is "_x__" for a sample row or _n__ for regular rows.
		if (isSampleRow())
			prefix = "_x__";
		else if (isFirstRow())
			prefix = "";
		else
			prefix = new StringBuffer().append("_").append(this.multirow_sequence).append("__").toString();

		return  prefix;
	}


	/**
	 * Method to get the flag which indicates if this is a multirow column.
	 */
	boolean isMultirowColumn() {
		return this.is_multirow_column;
	}


	/**
	 * Method to get the related multirow group name if the column is a multirow column. Else
	 * it is set to null.
	 */
	String getMultirowGroupName() {

		// An empty group name is reported as null. Columns that are not multirow also give null,
		// because the name is only set for multirow columns.
		if ("".equals(multirow_group_name))
			return null;
		else
			return this.multirow_group_name;
	}


	//a column is hidden when its row size is not positive
	boolean getHiddenFlag() {
		// A ROW_SIZE of 0 or less hides the column.
		return (column_props.getInt("ROW_SIZE") <= 0) ? true : false;
	}


	//a column is editable when the user group does not make it non editable and
	//the column itself is flagged editable
	boolean getEditableFlag() {

		//first step - if the user group editable clause is turned on then return false
		int user_group_flag = column_props.getInt("USER_GROUP_NONEDITABLE");

		//second step - get the editable value for the column
		String     editable       = column_props.getString("EDITABLE");

		// A USER_GROUP_NONEDITABLE above 0 always wins. EDITABLE must be exactly "Y", compared
		// case-sensitively, unlike MULTIROW_FLAG.
		return (user_group_flag > 0 ||  !"Y".equals(editable)) ? false : true;
	}


	/**
	 * Method which sets the maximum number of multirows. This defaults to 1.
	 * @param max - the new max multirows for this column.
	 */
	void setMaxMultirows(int max) {
		multirow_maxrows = max;
	}


	/**
	 * Getter to tell whether this column could actually contain any real multirows.
	 * @return true - if the maximum multirows for this column is more than 0, else false
	 */
	boolean hasMultirowInput() {
		// With 0 or fewer rows, the first nextRow from the sample row already returns false.
		return (multirow_maxrows > 0);
	}

	public DebugObj getDebugObj() {
		return this.debug_obj;
	}
}
