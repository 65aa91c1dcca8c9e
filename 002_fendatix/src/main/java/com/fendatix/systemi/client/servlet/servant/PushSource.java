/*
 * Resolves one data source for a push form column: it copies the column's settings from field_obj,
 * gathers the argument values for the source infolet and its filters, runs the infolet when it is
 * on demand, and reads back the result values. No method here assigns field_obj, debug_obj,
 * infolet_mode, the source flags or column_input_type, so they must be in place first. The methods
 * read fields that earlier ones fill. So setGenericProperties comes before the parameter setters,
 * setInfoletParameterValues comes before runTheInfolet, and runTheInfolet and setSourceType both
 * come before getResults. Every parameter value is resolved by getParameterValue, and every stored
 * result is read through getFromResultTable, which picks a result query by run mode and wraps the
 * rows in PushValues.
 */
package com.fendatix.systemi.client.servlet.servant;

import java.util.HashMap;
import java.util.List;

/**
 * Relies on inherited mode and input-type constants such as ONDEMAND_INFOLET_MODE and
 * INFOLET_INPUT to choose branches, and on the inherited toInt and toLong to convert the string
 * cells read from parameter rows.
 */
public class PushSource extends PushObj {
    private static final String CLASS_ID = "PushSource";

    protected DebugObj debug_obj;
    protected PushFieldObj field_obj;

    /**
     * Copied from form_props in setGenericProperties; getParameterValue compares each parameter's
     * infolet id against it to tell fields of this same form apart from other infolets.
     */
    protected long push_infolet_id;
    protected long current_user_id;
    protected long process_instance_id;
    protected boolean primary_source_flag;
    protected boolean default_source_flag;
    protected boolean has_dependency;
    /**
     * Taken from common_props.getCurrentRealColSeq(); getParameterValue treats a parameter naming
     * this same sequence as a self-reference, and addParamToJSList sends it as the index entry.
     */
    protected long real_column_sequence;

    protected long aux_column_sequence;
    protected int row_sequence;
    protected String multirow_group_name;
    protected int db_column_type;
    protected int column_input_type;
    protected int source_input_type;
    protected String input_value_for_user;
    protected String result_column_name;
    protected long source_infolet_id;
    protected int infolet_mode;
    protected boolean mandatory_filters_exist;
    protected String infolet_parameter_values[];
    protected PushFilters filter_obj;
    /**
     * Reset to -1 by setGenericProperties and replaced by runTheInfolet with the id returned from
     * the on-demand run; the on-demand result query is keyed on it.
     */
    protected long ondemand_instance_id;

    // fields that are filled as results of internal process
    protected boolean infolet_ran = false;
    /**
     * Handed by getInfoletResults to PushValues along with row_sequence and multirow_group_name,
     * as the row-filter flag, row number and table alias; the two column names become the stored
     * and display columns.
     */
    protected boolean needs_row_filter;
    protected String stored_result_column_name;
    protected String display_result_column_name;

    PushFormProps form_props;
    PushCommonProps common_props;

    /**
     * Needs field_obj set beforehand, and must run before the parameter methods because
     * getParameterValue reads push_infolet_id, process_instance_id and real_column_sequence set
     * here. Each call also discards any earlier on-demand run by resetting ondemand_instance_id to
     * -1.
     */
    protected void setGenericProperties() {
        form_props = field_obj.form_props;
        common_props = field_obj.common_props;
        result_column_name = field_obj.result_column_name;
        db_column_type = field_obj.db_column_type;
        multirow_group_name = field_obj.multirow_group_name;
    	push_infolet_id = form_props.push_infolet_id;
        current_user_id = form_props.current_user_id;

        process_instance_id = form_props.process_instance_id;
        real_column_sequence = common_props.getCurrentRealColSeq();
        aux_column_sequence = common_props.getCurrentAuxColSeq();
        ondemand_instance_id = -1;
        row_sequence = common_props.getRowSequence();
        
    }
    
    // maps the column input type to the source input type used by getResults()
    protected void setSourceType() {
        // Values 1 and 3 both select infolet input; any other value leaves source_input_type as it
        // was.
        switch(column_input_type) {
            case 2:
                source_input_type = PushObj.USER_PROFILE_INPUT;
                break;
            case 1:
                source_input_type = PushObj.INFOLET_INPUT;
                break;
            case 3:
                source_input_type = PushObj.INFOLET_INPUT;
                break;
            case 4:
                source_input_type = PushObj.USER_INFO_INPUT;
                break;
        }
    }

    /**
     * Builds the positional argument array for an on-demand run of the source infolet and returns
     * false if any argument could not be resolved; other modes need no arguments and get null with
     * true.
     */
    protected boolean setInfoletParameterValues() {
        boolean valid = true;

        if (infolet_mode != PushObj.ONDEMAND_INFOLET_MODE) {
            infolet_parameter_values = null;
            return true;
        }

        PushCommonProps common_props = field_obj.common_props;
        PushFormProps form_props = field_obj.form_props;

        PushResultSet input_infolet_parameters_list = common_props.input_infolet_parameters_list;
        debug_obj.setInfo("parameters_list:" + input_infolet_parameters_list.size());

        // Narrows the form-wide parameter rows twice: first to those for this column, then by
        // INPUT_TYPE to the primary ("INPUT") or default ("DEFAULT") source rows. This lets a
        // column feed different arguments to its two sources.
        PushResultSet parameters_list_for_this_column_parameters_list =
                input_infolet_parameters_list.getSearchList("COLUMN_SEQ", "" + field_obj.real_column_sequence);
        debug_obj.setInfo("parameters_list_for_this_column:" + parameters_list_for_this_column_parameters_list.size());

        PushResultSet parameters_list_for_this_source = parameters_list_for_this_column_parameters_list.getSearchList(
                "INPUT_TYPE",
                ((primary_source_flag ? "INPUT" : "DEFAULT")));
        debug_obj.setInfo("parameters_list_for_this_source:" + parameters_list_for_this_source.size());

        // No matching rows means the infolet runs without arguments, which still counts as
        // success.
        if (parameters_list_for_this_source.size() == 0) {
            infolet_parameter_values = null;
            return true;
        }

        // The array has one slot per row and PARAMETER_SEQ is used one-based as the index, so the
        // rows must carry sequences 1..n; with three rows, sequence 3 fills index 2.
        infolet_parameter_values = new String[parameters_list_for_this_source.size()];

        for (int i = 0; i < parameters_list_for_this_source.size(); i++) {
            int parameter_seq = toInt(parameters_list_for_this_source.getString(i, "PARAMETER_SEQ"));
            long input_metric_id = toLong(parameters_list_for_this_source.getString(i, "INPUT_METRIC_ID"));
            int input_column_seq = toInt(parameters_list_for_this_source.getString(i, "INPUT_METRIC_COL_SEQ"));
            long default_input_metric_id =
                    toLong(parameters_list_for_this_source.getString(i, "DEFAULT_INPUT_METRIC_ID"));
            int default_input_column_seq =
                    toInt(parameters_list_for_this_source.getString(i, "DEFAULT_INPUT_METRIC_COL_SEQ"));
            int metric_run_mode = toInt(parameters_list_for_this_source.getString(i, "METRIC_RUN_MODE"));
            String result_column_name = parameters_list_for_this_source.getString(i, "RESULT_COLUMN_NAME");

            // The primary source takes its argument from INPUT_METRIC_ID and INPUT_METRIC_COL_SEQ,
            // the default source from the DEFAULT_ columns of the same row; METRIC_RUN_MODE and
            // RESULT_COLUMN_NAME are shared by both.
            long input_metric_id_modified =
                    (primary_source_flag ? input_metric_id : default_input_metric_id);
            int column_seq = (primary_source_flag ? input_column_seq : default_input_column_seq);
            int input_values_array_index = parameter_seq - 1;

            infolet_parameter_values[input_values_array_index] =
                    getParameterValue(parameter_seq, input_metric_id_modified, column_seq, result_column_name,
                            metric_run_mode, primary_source_flag, false, -1);

            // A null value marks the whole set invalid, but the loop still fills the remaining
            // slots.
            if (infolet_parameter_values[input_values_array_index] == null)
                valid = false;
        }

        return valid;
    }

    /**
     * Builds filter_obj for this source with one entry per filter expression, each with its
     * parameters resolved through getParameterValue in filter format; returns false if any
     * parameter value came back null.
     */
    protected boolean setFilterParameterValues() {
        boolean valid = true;

        // Push-mode sources leave filter_obj as it was, so getInfoletResults then uses whatever it
        // holds, null unless set earlier.
        if (infolet_mode == PushObj.PUSH_INFOLET_MODE) {
            return true;
        }

        PushCommonProps common_props = field_obj.common_props;
        PushFormProps form_props = field_obj.form_props;

        // Primary and default sources keep separate parameter and expression lists; both are
        // narrowed to this column, the parameters by COLUMN_SEQUENCE and the expressions by
        // COLUMN_SEQ.
        PushResultSet parameter_list =
                (primary_source_flag ? common_props.input_filters_parameters_list : common_props.default_filters_parameters_list);

        PushResultSet parameters_list_for_this_column_parameters_list =
                parameter_list.getSearchList("COLUMN_SEQUENCE", "" + field_obj.real_column_sequence);

        PushResultSet expression_list =
                (primary_source_flag ? common_props.input_filters_expression_list : common_props.default_filters_expression_list);

        PushResultSet expressions_list_for_this_column_expressions =
                expression_list.getSearchList("COLUMN_SEQ", "" + field_obj.real_column_sequence);

        // Mandatory filter rows are looked up by the source infolet rather than by column, then
        // merged into the same list so the loop below treats both kinds alike.
        if (mandatory_filters_exist) {
            // add the mandatory filters to "expressions_list_for_this_column_expressions"
            expressions_list_for_this_column_expressions = addMandatoryFilters(expressions_list_for_this_column_expressions);
        }

        PushFilters fil_obj = new PushFilters(form_props.debug_mode, expressions_list_for_this_column_expressions.size());
        // Assigned before the loop because getParameterValue, through addParamToJSList, calls
        // filter_obj.getTemplParamSeq while the filters are still being filled.
        filter_obj = fil_obj;

        for (int i = 0; i < expressions_list_for_this_column_expressions.size(); i++) {
            long filter_id_this_filter = expressions_list_for_this_column_expressions.getLong(i, "FILTER_ID");
            String expression_string_this_filter = expressions_list_for_this_column_expressions.getString(i, "EXPRESSION");
            fil_obj.setFilterId(i, filter_id_this_filter);
            fil_obj.setFilterExpression(i, expression_string_this_filter);

            // Passed on as mandatory_row_seq so addParamToJSList can look up getTemplParamSeq for
            // this filter's row.
            int k = i;

            // Parameters belong to a filter through FILTER_ID; a filter with no matching rows gets
            // a parameter size of 0.
            PushResultSet parameters_list_for_this_filter =
                    parameters_list_for_this_column_parameters_list.getSearchList("FILTER_ID", "" + filter_id_this_filter);

            fil_obj.setParameterSize(i, parameters_list_for_this_filter.size());

            for (int j = 0; j < parameters_list_for_this_filter.size(); j++) {
                int par_seq = toInt(parameters_list_for_this_filter.getString(j, "PARAMETER_SEQ"));
                String par_name = parameters_list_for_this_filter.getString(j, "PARAMETER_NAME");
                int par_type = toInt(parameters_list_for_this_filter.getString(j, "PARAMETER_TYPE"));

                long input_metric_id = toLong(parameters_list_for_this_filter.getString(j, "INPUT_METRIC_ID"));
                int input_column_seq = toInt(parameters_list_for_this_filter.getString(j, "INPUT_COLUMN_SEQ"));
                String result_column_name = parameters_list_for_this_filter.getString(j, "INPUT_RESULT_COLUMN_NAME");
                int metric_run_mode = toInt(parameters_list_for_this_filter.getString(j, "INPUT_METRIC_MODE"));

                String input_value =
                        getParameterValue(par_seq, input_metric_id, input_column_seq, result_column_name, metric_run_mode,
                                primary_source_flag, true, k);

                // A null value is still stored in its slot; only the overall result turns false.
                if (input_value == null)
                    valid = false;

                fil_obj.setParamSeq(i, j, par_seq);
                fil_obj.setParamName(i, j, par_name);
                fil_obj.setParamType(i, j, par_type);
                fil_obj.setParamValue(i, j, input_value);
            }
        }

        if (mandatory_filters_exist) {
            // Getting the mandatory values in form of one array of all the mandatory
            // filters values for all the columns
            HashMap mandatory_values = common_props.mandatory_filter_values;
            fil_obj.substituteMandatory(mandatory_values);
        }

        return valid;
    }

    /**
     * Looks up the mandatory filter expressions whose METRIC_ID equals source_infolet_id, calls
     * combine on the given list with them, and returns that same list object.
     */
    PushResultSet addMandatoryFilters(PushResultSet expressions_list_for_this_column_expressions) {
        PushFieldObj field_obj = this.field_obj;
        PushCommonProps common_props = field_obj.common_props;

        PushResultSet mandatory_filters_expression_list_for_this_infolet =
                common_props.mandatory_filters_expression_list.getSearchList("METRIC_ID", "" + source_infolet_id);

        expressions_list_for_this_column_expressions.combine(mandatory_filters_expression_list_for_this_infolet);

        return expressions_list_for_this_column_expressions;
    }

    /**
     * Picks where a value comes from. Column sequence 0 gives the process instance id. Another
     * column of this push infolet gives that field's current form value. This column itself gives
     * its stored push result, and any other infolet gives its stored result for metric_mode. The
     * four branches cover every input, but the result may be null, which both callers treat as an
     * unresolved parameter.
     */
    String getParameterValue(int seq, long infolet_id, int column_seq, String result_column_name, int metric_mode,
            boolean primary_source_flag, boolean mandatory_filter_format, int mandatory_row_seq) {
        String ret_string = null;

        PushFormProps form_props = field_obj.form_props;
        PushCommonProps common_props = field_obj.common_props;

        // Example: column_seq 0 with process_instance_id 42 resolves to "42", whatever infolet id
        // the parameter names.
        if (column_seq == 0) {
            ret_string = "" + process_instance_id;
        }
        else if (infolet_id == push_infolet_id && column_seq != real_column_sequence) {
            ret_string = common_props.getFieldValue(column_seq);
            debug_obj.setInfo("primary_source_flag:" + primary_source_flag);
            debug_obj.setInfo("default_source_flag:" + default_source_flag);
            debug_obj.setInfo("common_props.isMultirowColumn:" + common_props.isMultirowColumn());
            debug_obj.setInfo("common_props.isFirstRow:" + common_props.isFirstRow());

            // For previous field of the same row, no problems here. Getting the form
            // state at the time of zooming.
            // However, for the previous field, which is multirow, zoom-to-default source
            // might be a problem.
            // If it is a previous field, and there's an indicated value for it, in all
            // the cases we immediately come to know about it, and set the parameter values.
            // The next time, when the input still doesn't exist, the parameter value will
            // not be set for the default field, because it is important
            // to preserve only the value set on the first row.
            // So, for multi-row case, for default source zoom, we will check if this
            // is the first row (by checking common_props.isFirstRow())
            // And add the parameter for the first row only. Once, it is set, it
            // won't be unset (except on running the process fresh).

            if (common_props.isFirstRow()
                    && (primary_source_flag || (default_source_flag && common_props.isMultirowColumn()))) {
                // For detecting NO VALUE for row-level filter substitution, there will
                // no else path.
                addParamToJSList(seq, column_seq, mandatory_filter_format, mandatory_row_seq, default_source_flag);
            }

        }
        else if ((infolet_id == push_infolet_id) && column_seq == real_column_sequence) {
            // A parameter pointing at this very column reads this infolet's stored push result for
            // the process instance, with ondemand id -1, no row filter, and result_column_name as
            // both stored and display column.
            PushQueries query_obj =
                    new PushQueries(form_props.connection, form_props.capturepoint, form_props.query_storage,
                            form_props.debug_mode);
            PushValues values_obj =
                    getFromResultTable(query_obj, push_infolet_id, form_props.process_instance_id, -1,
                            result_column_name, result_column_name, PushObj.PUSH_INFOLET_MODE);

            if (mandatory_filter_format) {
                // if it is invoked from setFilterParameterValues(), the
                // mandatory_filter_format will be true
                ret_string = values_obj.getStoredValueInFilterParamFormat();
            }
            else
                ret_string = values_obj.getStoredValueInInfoletParamFormat();
        }
        else if (infolet_id != push_infolet_id) {
            // Another infolet is read from its own result table, with metric_mode choosing push,
            // scheduled or on-demand results.
            PushQueries query_obj =
                    new PushQueries(form_props.connection, form_props.capturepoint, form_props.query_storage,
                            form_props.debug_mode);
            PushValues values_obj =
                    getFromResultTable(query_obj, infolet_id, form_props.process_instance_id, -1, result_column_name,
                            result_column_name, metric_mode);

            if (mandatory_filter_format) {
                // if it is invoked from setFilterParameterValues(), the
                // mandatory_filter_format will be true
                ret_string = values_obj.getStoredValueInFilterParamFormat();
            }
            else
                ret_string = values_obj.getStoredValueInInfoletParamFormat();
        }

        return ret_string;
    }

    /**
     * Records where a parameter's value comes from as a map of par_seq, index (this column's
     * sequence), col_seq (the supplying column) and source_id, all as strings. The map goes into
     * parameters_list for a primary source, or into default_parameters_list for a default source
     * of a multirow column.
     */
    void addParamToJSList(int par_seq, int col_seq, boolean mandatory_filter_format, int mand_row_seq, boolean default_source_flag) {
        List par_list = null;
        if (primary_source_flag) {
            par_list = field_obj.parameters_list;
        }
        else if (default_source_flag && common_props.isMultirowColumn()) {
            par_list = field_obj.default_parameters_list;
        }

        HashMap id_hm = new HashMap();

        // In filter format, par_seq is replaced by filter_obj.getTemplParamSeq for row
        // mand_row_seq, so filter_obj must already exist.
        if (mandatory_filter_format) {
            par_seq = filter_obj.getTemplParamSeq(mand_row_seq, par_seq);
        }

        id_hm.put("par_seq", "" + par_seq);
        id_hm.put("index", "" + real_column_sequence);
        id_hm.put("col_seq", "" + col_seq);
        id_hm.put("source_id", "" + source_infolet_id);

        par_list.add(id_hm);
    }
    

    /**
     * For on-demand infolets only, runs source_infolet_id for this process instance with
     * infolet_parameter_values and keeps the returned instance id; nothing is executed in other
     * modes.
     */
    void runTheInfolet() {
        // Set before the mode check so scheduled and push sources also count as ran, which
        // getResults requires before reading infolet results.
        infolet_ran = true;
        if (infolet_mode != PushObj.ONDEMAND_INFOLET_MODE)
            return;

        debug_obj.setInfo("Going to run infolet:");

        PushFormProps form_props = field_obj.form_props;
        PushQueries query_obj =
                    new PushQueries(form_props.connection, form_props.capturepoint, form_props.query_storage,
                        form_props.debug_mode);
        ondemand_instance_id =
                query_obj.runInfolet(source_infolet_id, process_instance_id, infolet_parameter_values);
        debug_obj.setInfo("ondemand_instance_id:" + ondemand_instance_id);
        debug_obj.storeDebug(query_obj);
    }

    /**
     * Dispatches on source_input_type from setSourceType; an infolet source that was never run
     * gets an empty PushValues without a query, and an unmatched type returns null.
     */
    public PushValues getResults() {
        PushValues ret_values = null;
        PushFormProps form_props = field_obj.form_props;

        switch (source_input_type) {
            case PushObj.INFOLET_INPUT:
                if (infolet_ran)
                    ret_values = getInfoletResults();
                else
                    ret_values = new PushValues(form_props.debug_mode);
                break;

            case PushObj.USER_PROFILE_INPUT:
                ret_values = getUserProfileResults();
                break;

            case PushObj.USER_INFO_INPUT:
                ret_values = getUserInfoResults();
                break;
        }

        if (ret_values != null)
            ret_values.printOut("PushSource getResults");

        return ret_values;
    }

    PushValues getInfoletResults() {
        PushFormProps form_props = field_obj.form_props;
        PushQueries query_obj =
                new PushQueries(form_props.connection, form_props.capturepoint, form_props.query_storage,
                        form_props.debug_mode);

        // filter_obj is null when setFilterParameterValues never built it, and the null clause is
        // then passed to the query.
        String filter_clause = (filter_obj == null ? null : filter_obj.getFilterClause());

        // infolet_mode chooses the result table, so an on-demand source reads the rows under the
        // ondemand_instance_id set by runTheInfolet.
        PushValues values_obj =
                getFromResultTable(query_obj, needs_row_filter, row_sequence, multirow_group_name, filter_clause,
                        source_infolet_id, process_instance_id, ondemand_instance_id, stored_result_column_name,
                        display_result_column_name, infolet_mode);

        return values_obj;
    }

    /**
     * Passes current_user_id and input_value_for_user to stored query 16 and exposes PROFILE_VALUE
     * as both stored and display value, with no row filter.
     */
    PushValues getUserProfileResults() {
        PushFormProps form_props = field_obj.form_props;
        PushQueries query_obj =
                new PushQueries(form_props.connection, form_props.capturepoint, form_props.query_storage,
                        form_props.debug_mode);
        PushResultSet result_list =
                query_obj.getResultList(16,
                        new Object[] { new Long(current_user_id), input_value_for_user });

        debug_obj.storeDebug(query_obj);

        PushValues ret_value =
                new PushValues(query_obj.debug_mode, result_list, "PROFILE_VALUE", "PROFILE_VALUE", false, 0, null);
        return ret_value;
    }

    /**
     * Same shape as getUserProfileResults, using query 17 and the user_info_alias column.
     */
    PushValues getUserInfoResults() {
        PushFormProps form_props = field_obj.form_props;
        PushQueries query_obj =
                new PushQueries(form_props.connection, form_props.capturepoint, form_props.query_storage,
                        form_props.debug_mode);
        PushResultSet result_list =
                query_obj.getResultList(17,
                        new Object[] { new Long(current_user_id), input_value_for_user });

        debug_obj.storeDebug(query_obj);

        PushValues ret_value =
                new PushValues(query_obj.debug_mode, result_list, "user_info_alias", "user_info_alias", false, 0, null);
        return ret_value;
    }

    /**
     * Short form for whole-table reads: no row filter, row 0, no table alias and no filter clause.
     */
    PushValues getFromResultTable(PushQueries query_obj, long infolet_id, long process_instance_id, long ondemand_instance_id,
            String stored_column_name, String display_column_name, int from_run) {
        return getFromResultTable(query_obj, false, 0, null, null, infolet_id, process_instance_id, ondemand_instance_id,
                stored_column_name, display_column_name, from_run);

    }

    // from_run: 1 = on-demand results, 2 = scheduled results, 3 = push results
    PushValues getFromResultTable(PushQueries query_obj, boolean needs_row_filter, int row_seq, String table_alias,
            String filter_expression, long infolet_id, long process_instance_id, long ondemand_instance_id, String stored_column_name, String display_column_name, int from_run) {
        // A from_run outside the three modes leaves ret_obj null.
        PushValues ret_obj = null;
        switch (from_run) {
            case PushObj.SCHEDULED_INFOLET_MODE:
                ret_obj =
                        getFromScheduledResultTable(query_obj, needs_row_filter, row_seq, table_alias, filter_expression,
                                infolet_id, stored_column_name, display_column_name);
                break;
            case PushObj.PUSH_INFOLET_MODE:
                ret_obj =
                        getFromPushResultTable(query_obj, needs_row_filter, row_seq, table_alias, filter_expression,
                                infolet_id, process_instance_id, stored_column_name, display_column_name);
                break;
            case PushObj.ONDEMAND_INFOLET_MODE:
                ret_obj =
                        getFromOndemandResultTable(query_obj, needs_row_filter, row_seq, table_alias, filter_expression,
                                infolet_id, process_instance_id, ondemand_instance_id, stored_column_name, display_column_name);
            break;
        }

        return ret_obj;
    }

    /**
     * Push results are selected by infolet id, filter clause and process instance.
     */
    PushValues getFromPushResultTable(PushQueries query_obj, boolean needs_row_filter, int row_seq, String table_alias,
            String filter_expression, long infolet_id, long process_instance_id, String stored_column_name, String display_column_name) {
        PushResultSet result_list =
                query_obj.getResultList(18, new Object[] {
                    new Long(infolet_id), filter_expression, new Long(process_instance_id) });
        debug_obj.storeDebug(query_obj);
        PushValues ret_value =
                new PushValues(query_obj.debug_mode, result_list, stored_column_name, display_column_name, needs_row_filter, row_seq, table_alias);
        return ret_value;
    }

    /**
     * Scheduled results take only the infolet id and filter clause, so they are not tied to this
     * process instance.
     */
    PushValues getFromScheduledResultTable(PushQueries query_obj, boolean needs_row_filter, int row_seq, String table_alias,
            String filter_expression, long infolet_id, String stored_column_name, String display_column_name) {
        PushResultSet result_list =
                query_obj.getResultList(19, new Object[] {
                    new Long(infolet_id), filter_expression });
        debug_obj.storeDebug(query_obj);

        PushValues ret_value =
                new PushValues(query_obj.debug_mode, result_list, stored_column_name, display_column_name, needs_row_filter, row_seq, table_alias);
        return ret_value;
    }

    /**
     * On-demand results also need the ondemand instance id, which stays -1 for a source that
     * runTheInfolet has not run.
     */
    PushValues getFromOndemandResultTable(PushQueries query_obj, boolean needs_row_filter, int row_seq,
            String table_alias, String filter_expression, long infolet_id, long process_instance_id,
            long ondemand_instance_id, String stored_column_name, String display_column_name) {
        PushResultSet result_list =
                query_obj.getResultList(20, new Object[] {
                    new Long(infolet_id), filter_expression, new Long(process_instance_id),
                    new Long(ondemand_instance_id) });
        debug_obj.storeDebug(query_obj);

        PushValues ret_value =
                new PushValues(query_obj.debug_mode, result_list, stored_column_name, display_column_name, needs_row_filter, row_seq,
                        table_alias);
        return ret_value;
    }
}
