package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.CaptureInter;
import com.fendatix.systemi.client.interfaces.DebugInter;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public class HiddenSource extends PushObj implements DebugInter {

	boolean execute_now = false;
	boolean has_executed = false;

	long source_id;
	/**
	 * Only mode 1 runs the infolet or fetches on-demand results. Mode 2 uses the scheduled query,
	 * and any other mode yields a null result set.
	 */
	int infolet_mode; // ONDEMAND/SCHEDULED : 1/2
	PushFilters filter_obj; // List of all filters for this infolet
	String[] infolet_parameter_values; // Current parameters for this infolet
	boolean default_source; // Boolean flag to make the distinction between value passed in individual infolet and values to be passed between infolets.
	int[] parameter_sequence; // List of parameter_sequence. Eg:- 1 -5 17 ...(>0 of regular parameters and <0 for filter parameter id)
	int[] input_column_sequence; // List of input column sequence that maps linearly with the parameter sequence (1st element in the list maps to 1st
									// element in parameter list and i-th element of list maps tp i-th element in the parameter sequence list)
	String[] input_column_value; // List of input column values (mapping similar to above mentioned 2 lists)
	List output_list; // List of all columns that depend on this infolet. The order is same as the depends_on list in global.
	long process_instance_id; // Unique number assigned to this "PUSH Function Call"
	long ondemand_instance_id; // ID of query entry in SystemI database.
								// If ondemand then passed to this infolet (for making changes to this entry) else new value created by the infolet
								
	DebugObj debug_obj;
    int debug_mode;

	Connection connection;
	CaptureInter hiddenrun;
	HashMap query_storage;
	private static final String CLASS_ID = "HiddenSource";

	HiddenSource(int dbg_mode, long source_id, Connection conn, CaptureInter hiddenrun, HashMap query_storage, boolean default_source) {

		debug_mode = dbg_mode;
        debug_obj = new DebugObj(CLASS_ID, "Push Infolet - Processing Columns", debug_mode);
		this.source_id = source_id;
		connection = conn;
		this.hiddenrun = hiddenrun;
		this.query_storage = query_storage;

		this.default_source = default_source;

	}

	void setIds(long proc_inst_id, long ondemand_inst_id) {
		process_instance_id = proc_inst_id;
		ondemand_instance_id = ondemand_inst_id;
	}

	/**
	 * Gets infolet details from the session - filter object and parameter values.
	 * @param session_hash HashMap with the session values
	 */
	void setSessionInfo(HashMap session_hash) {
		// default_source selects the "default_" keys. The parameter array is the session's own
		// object, so setInfoletParameterValues writes straight into it.
		infolet_mode = toInt((String) session_hash.get(default_source ? "default_infolet_mode" : "infolet_mode"));
		infolet_parameter_values = (String[]) session_hash.get(default_source ? "default_parameter_array" : "parameter_array");
		filter_obj = (PushFilters) session_hash.get(default_source ? "default_filter_object" : "filter_object");
	}

	void setInOutList(List input_list, List output_list) {
		processInputList(input_list);
		this.output_list = output_list;
	}

	/**
	 * Creates the various column-related arrays.
	 * Input is of the form "1, 5" where the 1st element represents the input column sequence and the second is the parameter number to put the value in
	 * @param input_list list with each entry as string of the form "1,5"
	 */
	void processInputList(List input_list) {

		// The three arrays are parallel and always the same length. Later loops index
		// input_column_sequence and input_column_value using parameter_sequence.length.
		parameter_sequence = new int[input_list.size()];
		input_column_sequence = new int[input_list.size()];
		input_column_value = new String[input_list.size()];

		for (int i = 0; i < input_list.size(); i++) {
			String input_row = (String) input_list.get(i);
			// Each entry needs two comma-separated tokens, or nextToken throws. The input column
			// comes first and the parameter number second.
			StringTokenizer toks = new StringTokenizer(input_row, ",");
			input_column_sequence[i] = toInt(toks.nextToken());
			parameter_sequence[i] = toInt(toks.nextToken());
		}
	}

	/**
	 * Goes through the list of infolet parameters and tries to modify the value of each of them with updated values.
	 * If anychange was made, then returns true else will return false.
	 * @return boolean indicating if any of the values were changed
	 */
	boolean setInfoletParameterValues() {
		boolean which_parameter_changed = false;
		// Requires setSessionInfo and setAllValues to have run first.
		for (int i = 0; i < parameter_sequence.length; i++) {
			// Wont set the value for parameter of filter only type
			if (!PushFilters.isFilterParam(parameter_sequence[i])) {
				// Parameter numbers are 1-based, so parameter 5 is stored at index 4. The number
				// must not exceed the session array's length.
				int parameter_values_index = parameter_sequence[i] - 1;

				debug_obj.setInfo("parameter_values_index:" + parameter_values_index);
				debug_obj.setInfo("infolet_parameter_values.length:" + infolet_parameter_values.length);
				String old_value = infolet_parameter_values[parameter_values_index];
				String new_value = input_column_value[i];
				
				if(!stringEqual(old_value, new_value)) which_parameter_changed = true;
				debug_obj.setInfo("prev value:" + old_value + " new_value:" + new_value);
				// Every non-filter value is written, even if unchanged. Only the return value
				// records whether anything differed.
				infolet_parameter_values[parameter_values_index] = new_value;
			}
		}
		return which_parameter_changed;
	}

	/**
	 * Goes through the list of infolet parameters and tries to modify the value of filter only parameters with up to date values.
	 */
	void setFilterParameterValues() {
		for (int i = 0; i < parameter_sequence.length; i++) {
			if (PushFilters.isFilterParam(parameter_sequence[i]))
				filter_obj.setValueForThisFilterParam(parameter_sequence[i], input_column_value[i]);
		}
	}

	/**
	 * Sets the executable flag to true for this infolet.
	 */
	void setExecutable() {
		execute_now = true;
	}

	/**
	 * Returns true if infolet is executable, else false.
	 */
	boolean isExecutable() {
		return execute_now;
	}

	/**
	 * Returns true if infolet has already been executed in this run, else false.
	 */
	boolean hasExecuted() {
		return has_executed;
	}

	/**
	 * Executes the infolet if needed for this instance.
	 * This will only update the DB with parameters that are used by this infolet.
	 * This wont update the DB with all the columns since the infolet might depend on some columns that are not updated in this run itself.
	 * This will go through the parameter list and modify them and decide if this infolet should be executed. If yes, then executes the infolet.
	 * Finally, this will update the flags accordingly.
	 */
	void execute() {
		// Filter values are applied regardless, but only a change in regular parameters re-runs
		// the infolet. A filter-only change just affects the filter clause used later in
		// setResults.
		boolean parameter_values_have_changed = setInfoletParameterValues();
		setFilterParameterValues();

		if (parameter_values_have_changed)
			runTheInfolet();

		// Clearing execute_now and setting has_executed keeps this source from being run again in
		// the same pass.
		execute_now = false;
		has_executed = true;
	}

	/**
	 * Runs the infolet if it is ondemand. If it is scheduled then do nothing.
	 */
	void runTheInfolet() {

		if (infolet_mode != 1)
			return;
		PushQueries pq = new PushQueries(connection, hiddenrun, query_storage, debug_mode);
		// The returned id replaces the one given in setIds, and setResults later passes it to the
		// on-demand query.
		ondemand_instance_id = pq.runInfolet(source_id, process_instance_id, infolet_parameter_values);
		debug_obj.storeDebug(pq);
	}

	/**
	 * Goes through each of the outputs out of this infolet and updates arrays with values from result set.
	 * This will iterate through each of the members of the result list and set the value of each of them.
	 * For e,g:- 1st element of resultlist should map to the first element of result set and so on.
	 * These needs to be done in order to ensure any outputs that dont depend on this infolet are not affected.
	 */
	void setResults(PushHiddenValues hv) {
		PushQueries pq = new PushQueries(connection, hiddenrun, query_storage, debug_mode);
		debug_obj.storeDebug(pq);
		// A null filter clause is passed on when there is no filter object. r_rs is null for modes
		// other than 1 and 2 and is handed to setListValues as is.
		PushResultSet r_rs = getInfoletResultList(pq, filter_obj == null ? null : filter_obj.getFilterClause(), source_id, process_instance_id,
				ondemand_instance_id, infolet_mode);

		// Only columns listed as outputs of this infolet are overwritten. Each one receives the
		// result set, the instance id and the same parameter array.
		for (int i = 0; i < output_list.size(); i++) {
			String s = (String) output_list.get(i);
			int output_column_sequence = toInt(s);
			hv.setListValues(output_column_sequence, r_rs, default_source);
			hv.setOndemandInstanceId(output_column_sequence, ondemand_instance_id);
			hv.setParameterArray(output_column_sequence, infolet_parameter_values);
		}

	}

	PushResultSet getInfoletResultList(PushQueries pq, String filter_clause, long source_id, long process_instance_id, long ondemand_instance_id,
			int infolet_mode) {
		switch (infolet_mode) {
		case 1:
			return getOndemandResultList(pq, filter_clause, source_id, process_instance_id, ondemand_instance_id);
		case 2:
			return getScheduledResultList(pq, filter_clause, source_id);
		}
		return null;
	}

	PushResultSet getScheduledResultList(PushQueries pq, String filter_clause, long source_id) {
		// 19: scheduled infolet call query
		PushResultSet r_rs = pq.getResultList(19, new Object[] { new Long(source_id), filter_clause });
		debug_obj.storeDebug(pq);
		return r_rs;
	}

	PushResultSet getOndemandResultList(PushQueries pq, String filter_clause, long source_id, long process_instance_id, long ondemand_instance_id) {
		// 20: ondemand infolet call query
		PushResultSet r_rs = pq.getResultList(20, new Object[] { new Long(source_id), filter_clause, new Long(process_instance_id),
				new Long(ondemand_instance_id) });
		debug_obj.storeDebug(pq);
		return r_rs;
	}

	/**
	 * Returns true if given id exist in the output list, else false.
	 */
	boolean existInOutputList(int id) {
		// The entries are compared as text, so an id matches only if written as plain decimal, for
		// example "5" and not "05".
		return (output_list.contains("" + id));
	}

	/**
	 * Returns true if given id exist in the input list, else false.
	 */
	boolean existInInputList(int id) {
		boolean exist = false;
		for (int i = 0; i < parameter_sequence.length; i++) {
			if (input_column_sequence[i] == id)
				exist = true;
		}
		return exist;
	}

	/**
	 * Sets the input column values for this infolet based on the in memory values of the columns.
	 * This will pick the required hidden values from the hidden values model.
	 */
	void setAllValues(PushHiddenValues hv) {
		for (int i = 0; i < parameter_sequence.length; i++) {
			if (PushFilters.isFilterParam(parameter_sequence[i])) {
				input_column_value[i] = hv.getValueInFilterFormat(input_column_sequence[i]);
			} else {
				input_column_value[i] = hv.getValueInParamFormat(input_column_sequence[i]);
				debug_obj.setInfo("input_column_value:" + input_column_value[i]);
				debug_obj.setInfo("input_column_sequence:" + input_column_sequence[i]);
			}
		}
	}

	/**
	 * Checks if the input value exists for all the infolet parameters. if for anyone of the parameters there is no value, then it means it is not used in this
	 * run.
	 */
	boolean AllValuesExist() {
		boolean exist = true;
		for (int i = 0; i < parameter_sequence.length; i++) {
			// A null value means the column takes no part in this run, so the infolet is not
			// usable.
			if (input_column_value[i] == null) {
				exist = false;
			}
		}
		return exist;
	}

	/**
	 * Checks all the new updated values for the parameters that it depends on and if there is atleast 1, then this can be executed. Returns true if ok, else
	 * false If returns true, then we need to potentially set parameters appropriately. If returns false, then there are no new updates and no reason to
	 * process it
	 */
	boolean isPotentiallyExecutable(PushHiddenValues hv) {
		boolean ok = false;
		for (int i = 0; i < parameter_sequence.length; i++) {
			// A single input column with new values is enough.
			if (hv.hasNewValues(input_column_sequence[i]))
				ok = true;
		}
		return ok;
	}

	/**
	 * This method will indicate if source has priority.
	 * This will be true if source as any entry in the source has the destination's entry as input.
	 * Eg:- s1 is source and s2 is destination and out_put is
	 * S1 S2
	 * 3 1 - This means that if 1 is updated then 3 should also be updated - ie in simpler term 1 is input for 3.
	 * 2 5 - this means if 5 is updated then 2 should also be updated.
	 * then 1 has higher precedence than 2 since s2's output col 1 is part of s1's input_column_sequence
	 */
	public boolean comparePrecedence(HiddenSource src2) {
		// This source takes precedence when any of its output columns is an input of src2, so it
		// has to be processed before src2. The method returns on the first match and gives false
		// when either list is empty.
		for (int i = 0; i < src2.input_column_sequence.length; i++) {
			int input_id = src2.input_column_sequence[i];

			for (int j = 0; j < output_list.size(); j++) {
				int this_output_id = toInt((String) output_list.get(j));
				if (this_output_id == input_id) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns Debug object that has DEBUG info in it.
	 */
	public DebugObj getDebugObj() {
	    return debug_obj;
	}

}
