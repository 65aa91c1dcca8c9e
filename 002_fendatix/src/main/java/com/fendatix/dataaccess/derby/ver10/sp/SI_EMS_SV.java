/*
 * Implements stored procedures as Java classes. Each public nested class is one procedure: its
 * constructor names a table, its key columns, an optional id sequence and one or more layouts that
 * map the caller's parameters, by position, onto column names in a map. Its perform method then
 * checks or reshapes that map before writing it, often deleting child rows before the parent row.
 * The static helpers at the end keep the event assignments of the process flows. event chooses the
 * work by event type, users turns a list into user ids, assign inserts one assignment row and
 * status changes the state of one. process_event, process_event_new and process_event_assignments
 * all reach them through those helpers.
 */
package com.fendatix.dataaccess.derby.ver10.sp;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.fendatix.dataaccess.derby.ver10.sp.TableProcedure.*;

/**
 * Java version of the SI_EMS_SV package procedures (push infolets, process flows and their events).
 * Each nested class is one procedure; its layout names the parameters in the callers' order
 * (see TableProcedure).
 */
public class SI_EMS_SV {

    /** Event assignment states: closed, open, captured (saved by its user). */
    static final int CLOSED = 2, OPEN = 4, CAPTURED = 5;

    /** Event types (EventLogHelper). */
    static final int CAPTURE = 1, PROCESS_CLOSE = 2, ESCALATION_REASSIGN = 3, ESCALATION_ADD = 4, REASSIGN = 5, SUBMIT = 6, SAVE = 8;

    /**
     * The shared tail of many layouts below: the audit columns, then the error code and message
     * parameters, which stay last. process_ems_action_param_input reorders XML and COMMENTS for
     * its own callers.
     */
    private static final String AUDIT = "CREATED_BY,LAST_UPDATED_BY,XML,COMMENTS,x_error_code,x_error_message";

    // ---------------------------------------------------------------- infolets (push forms)

    public static class process_infolet extends TableProcedure {
        /**
         * This layout has no x_mode entry, so the caller's first parameter is the metric id.
         * perform tells a new infolet from an existing one by METRIC_ID, not by the mode.
         */
        public process_infolet() {
            super("SI_METRICS_T", "METRIC_ID", "SI_METRICS_S",
                "METRIC_ID,METRIC_NAME,ENTERPRISE_NAME,DESCRIPTION,RESULT_TABLE_NAME,RESULT_DATABASE_NAME,FORM_NAME,TEMPLATE_NAME,"
                + "TEMPLATE_TYPE,ASSIGNMENT_TEXT,START_DATE,END_DATE,CREATED_BY,LAST_UPDATED_BY,METRIC_CATEGORY,REASSIGNMENT_INFOLET_ID,"
                + "USE_FOR_REASSIGNMENT_FLAG,ALLOW_CONCURRENT_UPDATE_FLAG,ELECTRONIC_SIGNATURE_REQUIRED,HELP_FILE,DATA_SETUP_FORM,"
                + "SUBMISSION_TEMPLATE_NAME,COMMENTS,XML,OFFLINE_FLAG,OFFLINE_TEMPLATE_NAME,ALLOW_SAVE_OPTION,x_error_code,x_error_message,"
                + "PUSH_PROVIDER");
        }

        /**
         * A push infolet (type 10, run mode 3): the name is required and unique in the enterprise; a
         * new one gets its id and the names of its result table and view (SI_<id>_T, SI_<id>_V, the
         * names the pages read), which an edit keeps.
         */
        protected void perform(Connection conn, String mode, Map v) throws SQLException {
            // The name is checked before any read or write, so a failure here leaves every table
            // as it was.
            if (v.get("METRIC_NAME") == null)
                throw failure("The infolet needs a name");
            // Looks for another infolet of the same enterprise whose name matches, ignoring case.
            // METRIC_ID <> the given id keeps the row being edited out of the match. MAX over no
            // rows yields a single null, so other is null exactly when the name is free.
            Object other = Generic.lookup(conn, "SELECT MAX(METRIC_ID) FROM SI_METRICS_T WHERE UPPER(METRIC_NAME) = UPPER(?) AND ENTERPRISE_ID = ?"
                + " AND METRIC_ID <> ?", new Object[] { v.get("METRIC_NAME"), v.get("ENTERPRISE_ID"), new Long(num(v.get("METRIC_ID"))) });
            if (other != null)
                throw failure("An infolet named " + v.get("METRIC_NAME") + " exists already");
            // A new infolet draws its id from the constructor's sequence, SI_METRICS_S. This
            // happens first because the default result names below are built from that id.
            if (isNew(v.get("METRIC_ID"))) {
                v.put("METRIC_ID", new Long(nextVal(conn, sequence)));
            } else {
                // An edit that leaves the result names blank keeps the stored ones, so the pages
                // go on reading the same table and view. names is null when the id matches no row,
                // and the defaults below then apply.
                Object[] names = row(conn, "SELECT RESULT_TABLE_NAME, RESULT_DATABASE_NAME FROM SI_METRICS_T WHERE METRIC_ID = ?", v.get("METRIC_ID"));
                if (names != null && v.get("RESULT_TABLE_NAME") == null)
                    v.put("RESULT_TABLE_NAME", names[0]);
                if (names != null && v.get("RESULT_DATABASE_NAME") == null)
                    v.put("RESULT_DATABASE_NAME", names[1]);
            }
            // Names that are still missing are derived from the id. For example, infolet 57 gets
            // SI_57_T and SI_57_V. Names given by the caller or kept from the stored row are left
            // as they are.
            if (v.get("RESULT_TABLE_NAME") == null)
                v.put("RESULT_TABLE_NAME", "SI_" + num(v.get("METRIC_ID")) + "_T");
            if (v.get("RESULT_DATABASE_NAME") == null)
                v.put("RESULT_DATABASE_NAME", "SI_" + num(v.get("METRIC_ID")) + "_V");
            // Type 10 and run mode 3, and the flags and archive settings after them, are put into
            // the map on every save, whatever the caller passed in those columns.
            v.put("METRIC_TYPE", new Integer(10));
            v.put("METRIC_RUN_MODE", new Integer(3));
            // a push infolet takes no parameters (the designer's expression wizard reads the flag)
            v.put("PARAMETER_FLAG", "N");
            // as the portal's create page gives them (the designer's infolet details read them); its results keep their history
            v.put("METRIC_OUTPUT_TYPE", new Long(2));
            // The archive flag is set to Y, with an interval of 12 and interval type code 4. The
            // code is stored as a string, while the interval is a Long.
            v.put("ARCHIVE_FLAG", "Y");
            v.put("ARCHIVE_PERIOD_INTERVAL", new Long(12));
            v.put("ARCHIVE_PERIOD_INTERVAL_TYPE", "4");
            // A missing start date becomes the moment of the save. A given start date is kept, on
            // new and existing infolets alike.
            if (v.get("START_DATE") == null)
                v.put("START_DATE", new Timestamp(System.currentTimeMillis()));
            // One write serves both a new and an existing infolet. Where action() passes the
            // sequence, null goes here, because METRIC_ID is already filled in by this point.
            save(conn, table, keys, null, v, false);
        }
    }

    public static class process_infolet_column extends TableProcedure {
        public process_infolet_column() {
            // The key is the infolet and the column sequence, with no id sequence, so the caller
            // always supplies COLUMN_SEQUENCE.
            super("SI_METRIC_COLUMNS", "METRIC_ID,COLUMN_SEQUENCE", null,
                "x_mode,METRIC_ID,COLUMN_SEQUENCE,ORDERING_COLUMN_SEQUENCE,USER_COLUMN_NAME,RESULT_COLUMN_NAME,INPUT_TYPE,INPUT_VALUE,"
                + "FIELD_TYPE,COLUMN_TYPE,REQUIRED_FLAG,EDITABLE,VALIDATE_FLAG,UPPER_CASE,NUMBER_OF_ROWS,ROW_SIZE,INPUT_METRIC_ID,"
                + "DISPLAY_COLUMN_SEQ,STORED_COLUMN_SEQ,SELF_INHERITED,DEFAULT_INPUT_TYPE,DEFAULT_INPUT_VALUE,DEFAULT_METRIC_ID,"
                + "DEFAULT_COLUMN_SEQ,NEW_COLUMN_ADDED,VISIBLE_ROW_SIZE,MULTIROW_FLAG,MULTIROW_GROUP_NAME,WATERMARK,MANIFESTATION,"
                + "MAX_PRINT_COPIES,PREPRINT_POSITION,DISPLAY_FORMAT,DISPLAY_COLUMN_SEQS,CREATED_BY,LAST_UPDATED_BY,COMMENTS,XML,"
                + "SPELL_CHECK,RICH_TEXT,SUBMISSION_DISPLAY_ORDER,MULTI_SELECT_LOV_DELIMITER,MULTIROW_NAME,MULTIROW_ID,"
                + "DISPLAY_REGION_NAME,x_error_code,x_error_message");
        }

        /** A deleted column takes its filters, parameters and user-group settings along. */
        protected void perform(Connection conn, String mode, Map v) throws SQLException {
            // The child rows go first, while v still holds the key and before the inherited
            // perform removes the column row itself.
            if ("DELETE".equals(mode)) {
                Object[] key = { v.get("METRIC_ID"), v.get("COLUMN_SEQUENCE") };
                // These five tables name the column COLUMN_SEQ. The two user-group tables below
                // call it COLUMN_SEQUENCE, which is why they get statements of their own.
                String[] seqTables = { "SI_METRIC_PARAMETER_INPUTS", "SI_EMS_INPUT_FILTERS", "SI_EMS_INPUT_FILTER_PARAMS",
                    "SI_EMS_DEFAULT_FILTERS", "SI_EMS_DEFAULT_FILTER_PARAMS" };
                for (int i = 0; i < seqTables.length; i++)
                    exec(conn, "DELETE FROM " + seqTables[i] + " WHERE METRIC_ID = ? AND COLUMN_SEQ = ?", key);
                exec(conn, "DELETE FROM SI_COLUMN_HIDDEN_USER_GROUPS WHERE METRIC_ID = ? AND COLUMN_SEQUENCE = ?", key);
                exec(conn, "DELETE FROM SI_COLUMN_NONEDIT_USER_GROUPS WHERE METRIC_ID = ? AND COLUMN_SEQUENCE = ?", key);
            }
            // Every mode, DELETE included, is handed on to the inherited perform after the cascade
            // above.
            super.perform(conn, mode, v);
        }
    }

    /** Removes an infolet with the rows that describe its form. */
    public static class delete_process_flow_infolet extends TableProcedure {
        /**
         * The layout holds only the mode, the id and the error outputs. The whole delete is done
         * by hand in perform.
         */
        public delete_process_flow_infolet() {
            super("SI_METRICS_T", "METRIC_ID", null, "x_mode,METRIC_ID,x_error_code,x_error_message");
        }

        protected void perform(Connection conn, String mode, Map v) throws SQLException {
            // A one-element array used as the bind values of every statement below.
            Object[] id = { v.get("METRIC_ID") };
            // Without an id every WHERE METRIC_ID = ? would match nothing, so the call is refused
            // before any statement runs.
            if (isNew(id[0]))
                throw failure("No infolet given");
            // The tables that hang directly off the infolet by METRIC_ID. All of them are cleared
            // before the infolet row itself.
            String[] children = { "SI_METRIC_COLUMNS", "SI_METRIC_PARAMETER_INPUTS", "SI_EMS_INPUT_FILTERS", "SI_EMS_INPUT_FILTER_PARAMS",
                "SI_EMS_DEFAULT_FILTERS", "SI_EMS_DEFAULT_FILTER_PARAMS", "SI_METRIC_EMS_REPORTS", "SI_REPORT_EMS_PARAMETERS",
                "SI_FORM_LAYOUT_ROWS", "SI_FORM_LAYOUT_COLUMNS", "SI_FORM_LAYOUT_DETAILS", "SI_COLUMN_HIDDEN_USER_GROUPS",
                "SI_COLUMN_NONEDIT_USER_GROUPS", "SI_METRICS_TL" };
            for (int i = 0; i < children.length; i++)
                exec(conn, "DELETE FROM " + children[i] + " WHERE METRIC_ID = ?", id);
            // Push form rows are removed from the bottom up: messages first, found through actions
            // and rules, then actions through rules, then rules. Each lower level can only be
            // found through the rows above it, so a rule deleted first would leave its messages
            // unreachable.
            exec(conn, "DELETE FROM SI_PUSHFORM_MESSAGES WHERE PUSHFORM_ACTION_ID IN (SELECT PUSHFORM_ACTION_ID FROM SI_PUSHFORM_ACTIONS"
                + " WHERE PUSHFORM_RULE_ID IN (SELECT PUSHFORM_RULE_ID FROM SI_PUSHFORM_RULES WHERE INFOLET_ID = ?))", id);
            exec(conn, "DELETE FROM SI_PUSHFORM_ACTIONS WHERE PUSHFORM_RULE_ID IN (SELECT PUSHFORM_RULE_ID FROM SI_PUSHFORM_RULES"
                + " WHERE INFOLET_ID = ?)", id);
            exec(conn, "DELETE FROM SI_PUSHFORM_RULES WHERE INFOLET_ID = ?", id);
            // The infolet row goes last. A count of 0 means no infolet has this id, and the call
            // fails after the child deletes above have already run.
            if (exec(conn, "DELETE FROM SI_METRICS_T WHERE METRIC_ID = ?", id) == 0)
                throw failure("No infolet " + id[0]);
        }
    }

    public static class process_ems_met_param_inputs extends TableProcedure {
        public process_ems_met_param_inputs() {
            // Keyed by infolet, column and parameter position, with no id sequence. The caller
            // gives all three key values.
            super("SI_METRIC_PARAMETER_INPUTS", "METRIC_ID,COLUMN_SEQ,PARAMETER_SEQ", null,
                "x_mode,METRIC_ID,COLUMN_SEQ,PARAMETER_SEQ,INPUT_METRIC_ID,INPUT_METRIC_COL_SEQ,INPUT_PARAMETER_TYPE,DEFAULT_INPUT_METRIC_ID,"
                + "DEFAULT_INPUT_METRIC_COL_SEQ,DEFAULT_INPUT_PARAMETER_TYPE,CREATED_BY,LAST_UPDATED_BY,COMMENTS,XML,x_error_code,x_error_message");
        }
    }

    /** The import's form of process_ems_met_param_inputs (same parameters). */
    public static class process_ems_met_param_import extends process_ems_met_param_inputs {
    }

    public static class process_ems_action_param_input extends TableProcedure {
        public process_ems_action_param_input() {
            // AUDIT.replace swaps the two columns so that this layout expects COMMENTS before XML,
            // the order in which these callers pass them.
            super("SI_ACTION_PARAMETER_INPUTS", "ACTION_ID,COLUMN_SEQ,PARAMETER_SEQ", null,
                "x_mode,ACTION_ID,COLUMN_SEQ,PARAMETER_SEQ,INPUT_METRIC_ID,INPUT_METRIC_COL_SEQ,INPUT_PARAMETER_TYPE," + AUDIT.replace("XML,COMMENTS", "COMMENTS,XML"));
        }
    }

    /** Filters of an infolet column (input or default), with their parameters. */
    static class Filter extends TableProcedure {
        /**
         * The table holding this filter's parameter rows. It is cleared by the same key values
         * when the filter is deleted.
         */
        final String paramTable;

        Filter(String table, String paramTable) {
            // One layout serves both input and default filters. Only the two table names differ
            // between them.
            super(table, "METRIC_ID,COLUMN_SEQ,FILTER_ID", null,
                "x_mode,METRIC_ID,COLUMN_SEQ,FILTER_ID,FILTER_NAME,DESCRIPTION,EXPRESSION," + AUDIT);
            this.paramTable = paramTable;
        }

        protected void perform(Connection conn, String mode, Map v) throws SQLException {
            // The parameter rows share the filter's first three key columns, METRIC_ID, COLUMN_SEQ
            // and FILTER_ID. Deleting by the filter's keys therefore removes every PARAMETER_SEQ
            // of that filter before the filter row goes.
            if ("DELETE".equals(mode))
                delete(conn, paramTable, keys, v);
            super.perform(conn, mode, v);
        }
    }

    static class FilterParameter extends TableProcedure {
        FilterParameter(String table) {
            // Parameter rows are keyed one level below their filter, by PARAMETER_SEQ.
            super(table, "METRIC_ID,COLUMN_SEQ,FILTER_ID,PARAMETER_SEQ", null,
                "x_mode,METRIC_ID,COLUMN_SEQ,FILTER_ID,PARAMETER_SEQ,INPUT_METRIC_ID,INPUT_COLUMN_SEQ,INPUT_VALUE," + AUDIT);
        }
    }

    /**
     * Input filters pair with input filter parameters, and default filters with default ones.
     * process_input_fp and process_default_fp write to the same two parameter tables.
     */
    public static class process_input_filter extends Filter {
        public process_input_filter() {
            super("SI_EMS_INPUT_FILTERS", "SI_EMS_INPUT_FILTER_PARAMS");
        }
    }

    public static class process_default_filter extends Filter {
        public process_default_filter() {
            super("SI_EMS_DEFAULT_FILTERS", "SI_EMS_DEFAULT_FILTER_PARAMS");
        }
    }

    public static class process_input_fp extends FilterParameter {
        public process_input_fp() {
            super("SI_EMS_INPUT_FILTER_PARAMS");
        }
    }

    public static class process_default_fp extends FilterParameter {
        public process_default_fp() {
            super("SI_EMS_DEFAULT_FILTER_PARAMS");
        }
    }

    public static class process_col_hidden_user_grp extends TableProcedure {
        public process_col_hidden_user_grp() {
            // No x_mode heads this layout, so the caller's first parameter is the metric id.
            // process_col_nonedit_user_grp uses the same shape for its own table.
            super("SI_COLUMN_HIDDEN_USER_GROUPS", "METRIC_ID,COLUMN_SEQUENCE,USER_GROUP_ID", null,
                "METRIC_ID,COLUMN_SEQUENCE,USER_GROUP_ID," + AUDIT);
        }
    }

    public static class process_col_nonedit_user_grp extends TableProcedure {
        public process_col_nonedit_user_grp() {
            super("SI_COLUMN_NONEDIT_USER_GROUPS", "METRIC_ID,COLUMN_SEQUENCE,USER_GROUP_ID", null,
                "METRIC_ID,COLUMN_SEQUENCE,USER_GROUP_ID," + AUDIT);
        }
    }

    public static class process_pf_ems_metric_reports extends TableProcedure {
        public process_pf_ems_metric_reports() {
            // The second layout lacks DISPLAY_ORDER, so it lists one parameter fewer than the
            // first.
            super("SI_METRIC_EMS_REPORTS", "METRIC_ID,REPORT_ID", null,
                "x_mode,REPORT_ID,METRIC_ID,LAYOUT_MODE,DISPLAY_ORDER,CREATED_BY,LAST_UPDATED_BY,COMMENTS,XML,x_error_code,x_error_message",
                "x_mode,REPORT_ID,METRIC_ID,LAYOUT_MODE,CREATED_BY,LAST_UPDATED_BY,COMMENTS,XML,x_error_code,x_error_message");
        }

        /** A report taken off the form takes its parameter mapping along. */
        protected void perform(Connection conn, String mode, Map v) throws SQLException {
            // SI_REPORT_EMS_PARAMETERS begins with the same key columns, METRIC_ID and REPORT_ID.
            // Deleting by this procedure's keys therefore removes every parameter column of that
            // report on the infolet.
            if ("DELETE".equals(mode))
                delete(conn, "SI_REPORT_EMS_PARAMETERS", keys, v);
            super.perform(conn, mode, v);
        }
    }

    public static class process_pf_ems_report_parms extends TableProcedure {
        public process_pf_ems_report_parms() {
            // The layout passes REPORT_ID before METRIC_ID, while the key lists METRIC_ID first. A
            // layout sets the parameter order, and the key order is independent of it.
            super("SI_REPORT_EMS_PARAMETERS", "METRIC_ID,REPORT_ID,PARAMETER_COLUMN_SEQ", null,
                "x_mode,REPORT_ID,METRIC_ID,PARAMETER_COLUMN_SEQ,INPUT_METRIC_ID,INPUT_COLUMN_SEQ,INPUT_VALUE,CREATED_BY,LAST_UPDATED_BY,"
                + "COMMENTS,XML,x_error_code,x_error_message");
        }
    }

    public static class process_form_layout_rows extends TableProcedure {
        public process_form_layout_rows() {
            // The rows of a form's layout grid, keyed by row number. The column and detail
            // procedures below follow the same pattern, keyed by column number and by presentation
            // label.
            super("SI_FORM_LAYOUT_ROWS", "METRIC_ID,ROW_NUMBER", null, "x_mode,METRIC_ID,ROW_NUMBER,ROW_HEIGHT," + AUDIT);
        }
    }

    public static class process_form_layout_columns extends TableProcedure {
        public process_form_layout_columns() {
            super("SI_FORM_LAYOUT_COLUMNS", "METRIC_ID,COLUMN_NUMBER", null, "x_mode,METRIC_ID,COLUMN_NUMBER,COLUMN_WIDTH," + AUDIT);
        }
    }

    public static class process_form_layout_details extends TableProcedure {
        public process_form_layout_details() {
            super("SI_FORM_LAYOUT_DETAILS", "METRIC_ID,PRESENTATION_LABEL", null,
                "x_mode,METRIC_ID,PRESENTATION_LABEL,PRESENTATION_TYPE,INIT_ROW,INIT_COLUMN,ROW_SPAN,COLUMN_SPAN,PROPERTY," + AUDIT);
        }
    }

    /** Push form rules, their actions and the actions' messages; a deleted one takes its children along. */
    static class PushForm extends TableProcedure {
        /**
         * The table one level below this one, which is cleared on delete. It is null for messages,
         * the lowest level.
         */
        final String childTable;

        PushForm(String table, String keys, String childTable, String layout) {
            // The sequence name is the table name plus _S, for example SI_PUSHFORM_RULES_S for
            // rules.
            super(table, keys, table + "_S", layout);
            this.childTable = childTable;
        }

        protected void perform(Connection conn, String mode, Map v) throws SQLException {
            if ("DELETE".equals(mode) && childTable != null) {
                // Deleting a rule reaches two levels down: first the messages of its actions,
                // found while the actions still exist, then the actions themselves. Deleting an
                // action clears only its messages.
                if (childTable.equals("SI_PUSHFORM_ACTIONS"))
                    exec(conn, "DELETE FROM SI_PUSHFORM_MESSAGES WHERE PUSHFORM_ACTION_ID IN (SELECT PUSHFORM_ACTION_ID"
                        + " FROM SI_PUSHFORM_ACTIONS WHERE PUSHFORM_RULE_ID = ?)", new Object[] { v.get(keys[0]) });
                // keys[0] is this level's id column, which the child table also holds. For
                // example, actions carry PUSHFORM_RULE_ID, and messages carry PUSHFORM_ACTION_ID.
                exec(conn, "DELETE FROM " + childTable + " WHERE " + keys[0] + " = ?", new Object[] { v.get(keys[0]) });
            }
            // The row itself is written or removed last, after any cascade.
            super.perform(conn, mode, v);
        }
    }

    public static class process_pushform_rules extends PushForm {
        public process_pushform_rules() {
            super("SI_PUSHFORM_RULES", "PUSHFORM_RULE_ID", "SI_PUSHFORM_ACTIONS",
                "x_mode,PUSHFORM_RULE_ID,PUSHFORM_RULE_NAME,PUSHFORM_RULE_ORDER,PUSHFORM_ACTION_EXECUTE,PUSHFORM_CONDITION,INFOLET_ID,"
                + "ENTERPRISE_ID," + AUDIT);
        }
    }

    public static class process_pushform_actions extends PushForm {
        public process_pushform_actions() {
            super("SI_PUSHFORM_ACTIONS", "PUSHFORM_ACTION_ID", "SI_PUSHFORM_MESSAGES",
                "x_mode,PUSHFORM_ACTION_ID,PUSHFORM_ACTION_TEXT,PUSHFORM_ACTION_TYPE,PUSHFORM_RULE_ID," + AUDIT);
        }
    }

    public static class process_pushform_messages extends PushForm {
        public process_pushform_messages() {
            super("SI_PUSHFORM_MESSAGES", "PUSHFORM_MESSAGE_ID", null,
                "x_mode,PUSHFORM_MESSAGE_ID,PUSHFORM_MESSAGE_TEXT,PUSHFORM_ACTION_ID," + AUDIT);
        }
    }

    /** The form providers (push providers); one of them is the default. */
    public static class process_push_form_provider extends TableProcedure {
        public process_push_form_provider() {
            super("SI_PUSH_FORM_PROVIDER", "PROVIDER_ID", "SI_PUSH_FORM_PROVIDER_S",
                "x_mode,PROVIDER_ID,URL_PATTERN,LABEL,DESCRIPTION,VERSION,PLATFORM_VERSION,VENDOR,START_DATE,END_DATE,DEFAULT_FLAG,XML,"
                + "CREATED_BY,CREATION_DATE,LAST_UPDATED_BY,LAST_UPDATE_DATE,x_error_code,x_error_message");
        }

        protected void perform(Connection conn, String mode, Map v) throws SQLException {
            // The provider row is written before the other defaults are reset.
            super.perform(conn, mode, v);
            // Keeps a single default. Saving a provider with DEFAULT_FLAG Y sets the flag to N on
            // every other provider. A delete, or a save with any other flag, changes no other row.
            if (!"DELETE".equals(mode) && "Y".equals(v.get("DEFAULT_FLAG")))
                exec(conn, "UPDATE SI_PUSH_FORM_PROVIDER SET DEFAULT_FLAG = 'N' WHERE PROVIDER_ID <> ?", new Object[] { v.get("PROVIDER_ID") });
        }
    }

    // ---------------------------------------------------------------- action and infolet parameters

    public static class insert_action_parameter extends TableProcedure {
        public insert_action_parameter() {
            // Parameters of an action, keyed by action and sequence number. The next procedure
            // writes the same table with METRIC_ID added to its key and its layout.
            super("SI_PARAMETERS", "ACTION_ID,SEQUENCE_NUMBER", null,
                "ACTION_ID,START_DATE,END_DATE,CREATED_BY,LAST_UPDATED_BY,COMMENTS,XML,SEQUENCE_NUMBER,PARAMETER_NAME,PARAMETER_TYPE,"
                + "DEFAULT_VALUE,PARAMETER_MODE,INCREMENTAL_KEY,SOURCE_METRIC_ID,SOURCE_METRIC_SEQ,ITERATION_FLAG,x_error_code,x_error_message");
        }
    }

    public static class insert_assoc_infolet_parameter extends TableProcedure {
        public insert_assoc_infolet_parameter() {
            // The same SI_PARAMETERS rows, keyed also by the associated infolet, so that the same
            // action and number can occur once per infolet.
            super("SI_PARAMETERS", "METRIC_ID,ACTION_ID,SEQUENCE_NUMBER", null,
                "METRIC_ID,ACTION_ID,START_DATE,END_DATE,CREATED_BY,LAST_UPDATED_BY,COMMENTS,XML,SEQUENCE_NUMBER,PARAMETER_NAME,PARAMETER_TYPE,"
                + "DEFAULT_VALUE,PARAMETER_MODE,INCREMENTAL_KEY,SOURCE_METRIC_ID,SOURCE_METRIC_SEQ,ITERATION_FLAG,x_error_code,x_error_message");
        }
    }

    // ---------------------------------------------------------------- process flows

    public static class process_process_flow extends TableProcedure {
        public process_process_flow() {
            // No x_mode in this layout, so the caller's first parameter is the process flow id.
            super("SI_PROCESS_FLOWS", "PROCESS_FLOW_ID", "SI_PROCESS_FLOWS_S",
                "PROCESS_FLOW_ID,NAME,ENTERPRISE_ID,REVISION,DESCRIPTION,CREATED_BY,LAST_UPDATED_BY,COMMENTS,XML,x_error_code,x_error_message");
        }

        /** The name is required and unique in the enterprise. */
        protected void perform(Connection conn, String mode, Map v) throws SQLException {
            // As with infolets, the name is checked before the duplicate lookup and the write.
            if (v.get("NAME") == null)
                throw failure("The process flow needs a name");
            // This lookup selects the id directly instead of MAX. Any row found means that another
            // flow of the enterprise already has the name, ignoring case, and the current flow is
            // kept out of the match by its id.
            if (Generic.lookup(conn, "SELECT PROCESS_FLOW_ID FROM SI_PROCESS_FLOWS WHERE UPPER(NAME) = UPPER(?) AND ENTERPRISE_ID = ?"
                    + " AND PROCESS_FLOW_ID <> ?", new Object[] { v.get("NAME"), v.get("ENTERPRISE_ID"), new Long(num(v.get("PROCESS_FLOW_ID"))) }) != null)
                throw failure("A process flow named " + v.get("NAME") + " exists already");
            super.perform(conn, mode, v);
        }
    }

    public static class process_process_flow_layout extends TableProcedure {
        public process_process_flow_layout() {
            // Object ids are drawn from SI_OBJECT_ID_S. The layout takes PROCESS_FLOW_ID first,
            // while the key lists OBJECT_ID first.
            super("SI_PROCESS_FLOW_LAYOUT", "OBJECT_ID,PROCESS_FLOW_ID", "SI_OBJECT_ID_S",
                "x_mode,PROCESS_FLOW_ID,OBJECT_ID,OBJECT_TYPE,OBJECT_NAME,METRIC_ID,ALERT_ID,ACTION_ID,REVISION,X_POSITION,Y_POSITION,"
                + "OBJECT_ID_WIRE_IN,OBJECT_ID_WIRE_OUT,CREATED_BY,CREATION_DATE,LAST_UPDATED_BY,LAST_UPDATE_DATE,XML,COMMENTS,"
                + "x_error_code,x_error_message");
        }

        /** A deleted object (a wire) takes its details and parameters along. */
        protected void perform(Connection conn, String mode, Map v) throws SQLException {
            // The detail and parameter rows are removed by the same two key columns before the
            // layout object is deleted.
            if ("DELETE".equals(mode)) {
                delete(conn, "SI_PF_OBJECT_DETAILS", keys, v);
                delete(conn, "SI_PF_OBJECT_PARAMETERS", keys, v);
            }
            super.perform(conn, mode, v);
        }
    }

    /**
     * The shared head of the two wire-detail layouts. The first adds the due-date parameters, and
     * the second stops at the description.
     */
    private static final String WIRE = "x_mode,PROCESS_FLOW_ID,OBJECT_ID,ASSIGN_TO,ASSIGN_METRIC_ID,ASSIGN_COLUMN_SEQUENCE,OVERRIDE,OVERRIDE_VALUE,"
        + "OVERRIDE_METRIC_ID,OVERRIDE_COLUMN_SEQUENCE,EMAIL_ACTION_ID,ACTION_ID,OVERRIDE_ACTION_ID,ALERT_ID,TEMPLATE_EMAIL,"
        + "ASSIGNED_ACTIVITY_ID,ORG_METRIC_ID,ORG_COLUMN_SEQUENCE,CREATED_BY,LAST_UPDATED_BY,COMMENTS,XML,WIRE_NAME,DESCRIPTION";

    public static class process_pf_wire_details extends TableProcedure {
        public process_pf_wire_details() {
            super("SI_PF_OBJECT_DETAILS", "PROCESS_FLOW_ID,OBJECT_ID", null,
                WIRE + ",DUE_DAYS,DUE_DAYS_METRIC_ID,DUE_DAYS_COL_SEQ,DUE_DAYS_UNITS,DUE_DAYS_TYPE,DUE_DATE_METRIC_ID,DUE_DATE_COL_SEQ,"
                + "x_error_code,x_error_message",
                WIRE + ",x_error_code,x_error_message");
        }
    }

    public static class process_pf_object_parameters extends TableProcedure {
        public process_pf_object_parameters() {
            // The second layout lacks SEQUENCE_NUMBER, so those callers pass one parameter fewer.
            super("SI_PF_OBJECT_PARAMETERS", "PROCESS_FLOW_ID,OBJECT_ID,SEQUENCE_NUMBER", null,
                "x_mode,PROCESS_FLOW_ID,OBJECT_ID,SEQUENCE_NUMBER,PARAMETER_VALUE,PARAM_METRIC_ID,PARAM_COLUMN_SEQUENCE,"
                + "CREATED_BY,LAST_UPDATED_BY,COMMENTS,XML,x_error_code,x_error_message",
                "x_mode,PROCESS_FLOW_ID,OBJECT_ID,PARAMETER_VALUE,PARAM_METRIC_ID,PARAM_COLUMN_SEQUENCE,"
                + "CREATED_BY,LAST_UPDATED_BY,COMMENTS,XML,x_error_code,x_error_message");
        }
    }

    /**
     * An action, alert or threshold as an object of the process flows: ADD checks it is there,
     * DELETE removes it with what belongs to it only.
     */
    static class FlowObject extends TableProcedure {
        /**
         * The tables whose rows for this object, matched by its key column, are deleted with it.
         */
        final String[] children;

        FlowObject(String table, String key, String layout, String[] children) {
            // No sequence is given: these objects are only updated or deleted here, never created.
            super(table, key, null, layout);
            this.children = children;
        }

        protected void perform(Connection conn, String mode, Map v) throws SQLException {
            // The one key column's value, wrapped as the bind values for every statement below.
            Object[] id = { v.get(keys[0]) };
            if (isNew(id[0]))
                throw failure("No " + keys[0] + " given");
            // DELETE clears each child table first and then the object's own row, all by the same
            // key column.
            if ("DELETE".equals(mode)) {
                for (int i = 0; i < children.length; i++)
                    exec(conn, "DELETE FROM " + children[i] + " WHERE " + keys[0] + " = ?", id);
                // Any mode other than DELETE only updates an existing row. A count of 0 means that
                // no such object exists and raises a failure, so nothing is inserted here.
                exec(conn, "DELETE FROM " + table + " WHERE " + keys[0] + " = ?", id);
            } else if (update(conn, table, keys, v) == 0)
                throw failure("No " + keys[0] + " " + id[0]);
        }
    }

    public static class process_pf_action extends FlowObject {
        public process_pf_action() {
            // An action takes its alert links, attachments, parameter inputs and SI_PARAMETERS
            // rows along, all matched by ACTION_ID.
            super("SI_ACTIONS", "ACTION_ID", "x_mode,ACTION_ID,TEMPLATE_NAME,ZAPLET_STYLE,ZAPLET_INFOLET_ID,x_error_code,x_error_message",
                new String[] { "SI_ALERT_ACTIONS", "SI_ACTION_ATTACHMENTS", "SI_ACTION_PARAMETER_INPUTS", "SI_PARAMETERS" });
        }
    }

    public static class process_pf_alert extends FlowObject {
        public process_pf_alert() {
            super("SI_ALERTS", "ALERT_ID", "x_mode,ALERT_ID,x_error_code,x_error_message",
                new String[] { "SI_ALERT_ACTIONS", "SI_ALERT_THRESHOLDS" });
        }
    }

    public static class process_pf_threshold extends FlowObject {
        public process_pf_threshold() {
            super("SI_THRESHOLDS", "THRESHOLD_ID", "x_mode,THRESHOLD_ID,x_error_code,x_error_message",
                new String[] { "SI_ALERT_THRESHOLDS", "SI_TASK_THRESHOLDS" });
        }
    }

    /**
     * The threshold of an escalation rule: met by the open assignments of the escalation infolets
     * that are older than the interval (minutes) and not yet escalated by the rule's alert (whose
     * id the caller puts in for :alert_id:). Gives back its id and the alerting condition.
     */
    public static class create_dummy_threshold extends TableProcedure {
        public create_dummy_threshold() {
            // The layout gives the threshold id back through THRESHOLD_ID, and the rewritten
            // condition through ALERTING_CONDITION.
            super("SI_THRESHOLDS", "THRESHOLD_ID", "SI_THRESHOLDS_S",
                "ESCALATION_INTERVAL,ALERTING_CONDITION,ESCALATION_INFOLET,ESCALATION_INFOLET2,ENTERPRISE_NAME,USER_ID,THRESHOLD_ID,"
                + "x_error_code,x_error_message");
        }

        protected void perform(Connection conn, String mode, Map v) throws SQLException {
            // The interval is in minutes. Zero or a negative value is refused before any id is
            // drawn or any row is written.
            long interval = num(v.get("ESCALATION_INTERVAL"));
            if (interval <= 0)
                throw failure("The escalation interval must be above 0");
            // An id is drawn only when the caller gave none. A given id makes the writes below
            // update that threshold and its metric.
            if (isNew(v.get("THRESHOLD_ID")))
                v.put("THRESHOLD_ID", new Long(nextVal(conn, sequence)));
            long id = num(v.get("THRESHOLD_ID"));
            // For example, threshold 42 is named ESCALATION_42. The same name is given to its
            // metric and appended to the alert's condition.
            String name = "ESCALATION_" + id;
            // t carries only the threshold's own columns. v also holds parameters that are not
            // columns of SI_THRESHOLDS, such as the infolet ids.
            Map t = new HashMap();
            t.put("THRESHOLD_ID", v.get("THRESHOLD_ID"));
            t.put("ENTERPRISE_ID", v.get("ENTERPRISE_ID"));
            t.put("THRESHOLD_NAME", name);
            // With an interval of 30, the condition reads ESCALATION_INTERVAL > 30.
            t.put("THRESHOLD_CONDITION", "ESCALATION_INTERVAL > " + interval);
            t.put("CREATED_BY", v.get("USER_ID"));
            t.put("DISABLED_FLAG", "N");
            // A null sequence is passed because THRESHOLD_ID is already set.
            save(conn, table, keys, null, t, false);
            // the process instance and the instance first; the instance (INSTANCE_ID, as the alert scheduler's clause
            // names it) is the latest of the alert's results (:alert_view:), so each run sees the assignments
            String sql = "SELECT PROCESS_INSTANCE_ID, INSTANCE_ID, INFOLET_ID, ASSIGNMENT_ID FROM (SELECT A.PROCESS_INSTANCE_ID,"
                + " (SELECT NVL(MAX(INSTANCE_ID), 0) FROM :alert_view:) INSTANCE_ID, A.INFOLET_ID, A.ASSIGNMENT_ID FROM SI_EVENT_ASSIGNMENTS A WHERE A.INFOLET_ID IN ("
                + num(v.get("ESCALATION_INFOLET")) + ", " + num(v.get("ESCALATION_INFOLET2")) + ") AND A.STATUS IN (" + OPEN + ", " + CAPTURED
                + ") AND A.CREATION_DATE < SYSDATE - " + interval + " / 1440 AND NOT EXISTS (SELECT 1 FROM SI_ESCALATION_LOG L"
                + " WHERE L.ALERT_ID = :alert_id: AND L.PROCESS_INSTANCE_ID = A.PROCESS_INSTANCE_ID)) E WHERE 1 = 1 and :instance_clause";
            // In the query above, interval / 1440 turns minutes into days for the date arithmetic,
            // so 30 keeps the assignments created more than 30 minutes ago. Only the states OPEN
            // and CAPTURED count, and NOT EXISTS drops the processes this alert has already
            // escalated. :alert_id: and :alert_view: are filled in later by
            // process_escalation_alert.
            Map m = new HashMap();
            m.put("THRESHOLD_ID", v.get("THRESHOLD_ID"));
            m.put("ENTERPRISE_ID", v.get("ENTERPRISE_ID"));
            m.put("METRIC_NAME", name);
            m.put("METRIC_SQL", sql);
            m.put("METRIC_CATEGORY", "ESCALATION");
            m.put("LAST_UPDATED_BY", v.get("USER_ID"));
            // The update by THRESHOLD_ID runs first. A metric row with an id from SI_METRICS_S is
            // inserted only when no row carries that threshold yet, so a second run for the same
            // threshold rewrites its query instead of adding another metric.
            if (update(conn, "SI_METRICS_T", new String[] { "THRESHOLD_ID" }, m) == 0) {
                m.put("METRIC_ID", new Long(nextVal(conn, "SI_METRICS_S")));
                insert(conn, "SI_METRICS_T", m);
            }
            Object condition = v.get("ALERTING_CONDITION");
            // The threshold's name is added to the condition once. null becomes ESCALATION_42, and
            // C becomes C AND ESCALATION_42. A condition that already contains the name is
            // replaced by the name alone.
            v.put("ALERTING_CONDITION", condition == null || condition.toString().indexOf(name) >= 0 ? name : condition + " AND " + name);
        }
    }

    /**
     * Checks an escalation rule's alert and links it to the thresholds its condition names; then
     * gives the alert its query infolet (run on its schedules): the escalation's query with the
     * alert's id and results view put in, as the designer joined it to the alert's own query (a
     * threshold on an infolet), else alone; its columns are the escalation's (its result table is
     * given those it lacks).
     */
    public static class process_escalation_alert extends TableProcedure {
        public process_escalation_alert() {
            // The only parameter the caller passes, besides the error outputs, is the alert id.
            super("SI_ALERTS", "ALERT_ID", null, "ALERT_ID,x_error_code,x_error_message");
        }

        protected void perform(Connection conn, String mode, Map v) throws SQLException {
            // Reads the alert's enterprise, condition and interval. The condition drives the
            // threshold links, and the interval must be set.
            Object[] alert = row(conn, "SELECT ENTERPRISE_ID, ALERTING_CONDITION, ESCALATION_INTERVAL FROM SI_ALERTS WHERE ALERT_ID = ?", v.get("ALERT_ID"));
            if (alert == null)
                throw failure("No alert " + v.get("ALERT_ID"));
            if (num(alert[2]) <= 0)
                throw failure("The alert " + v.get("ALERT_ID") + " has no escalation interval");
            // The links are made first because the escalation query below is found through
            // SI_ALERT_THRESHOLDS.
            SI_ALERT_SV.linkThresholds(conn, v.get("ALERT_ID"), alert[0], alert[1]);
            // This is the query stored by create_dummy_threshold, reached through the alert's
            // threshold link and the ESCALATION category. When there is none, the call ends after
            // linking.
            Object[] escalation = row(conn, "SELECT M.METRIC_SQL FROM SI_METRICS_T M, SI_ALERT_THRESHOLDS T WHERE M.THRESHOLD_ID = T.THRESHOLD_ID"
                + " AND M.METRIC_CATEGORY = ? AND T.ALERT_ID = ?", "ESCALATION", v.get("ALERT_ID"));
            if (escalation == null)
                return;
            // The alert's own query infolet is the metric with this ALERT_ID and no THRESHOLD_ID.
            Object[] own = row(conn, "SELECT METRIC_ID, METRIC_SQL, METRIC_CATEGORY FROM SI_METRICS_T WHERE ALERT_ID = ? AND THRESHOLD_ID IS NULL",
                v.get("ALERT_ID"));
            // The escalation query runs alone when the alert has no own query, or when its own
            // query is the ESCALATION copy written by an earlier run. A second run therefore
            // rebuilds from the stored escalation query and not from its already filled copy.
            boolean alone = own == null || "ESCALATION".equals(own[2]);
            Map m = new HashMap();
            // An existing own metric keeps its id and gets no name. A new one is named after the
            // alert, for example ALERT_7.
            m.put("METRIC_ID", own == null ? null : own[0]);
            m.put("METRIC_NAME", own == null ? "ALERT_" + num(v.get("ALERT_ID")) : null);
            m.put("ENTERPRISE_ID", alert[0]);
            m.put("ALERT_ID", v.get("ALERT_ID"));
            m.put("METRIC_TYPE", new Long(1));
            m.put("METRIC_RUN_MODE", new Long(2));
            m.put("METRIC_CATEGORY", alone ? "ESCALATION" : null);
            m.put("PARAMETER_FLAG", "N");
            // The id is read from m right after this call, so saveMetric is relied on to leave the
            // new or existing METRIC_ID in the map.
            SI_METRIC_SV.saveMetric(conn, m);
            Object id = m.get("METRIC_ID");
            // Fills the placeholders. For alert 7 and metric 91, :alert_id: becomes 7 and
            // :alert_view: becomes SI_91_V, so the query reads the latest INSTANCE_ID from this
            // metric's own results view. When the designer joined the queries, the alert's own
            // query is used instead.
            String sql = (alone ? escalation[0] : own[1]).toString().replace(":alert_id:", String.valueOf(num(v.get("ALERT_ID"))))
                .replace(":alert_view:", "SI_" + num(id) + "_V");
            exec(conn, "UPDATE SI_METRICS_T SET METRIC_SQL = ? WHERE METRIC_ID = ?", sql, id);
            // The column list is rebuilt from scratch on each run, so it matches the four columns
            // the query selects, in the order they are selected.
            exec(conn, "DELETE FROM SI_METRIC_COLUMNS WHERE METRIC_ID = ?", id);
            String[] columns = { "PROCESS_INSTANCE_ID", "INSTANCE_ID", "INFOLET_ID", "ASSIGNMENT_ID" };
            for (int i = 0; i < columns.length; i++) {
                Map c = new HashMap();
                c.put("METRIC_ID", id);
                // Sequences run from 1 to 4 in the array's order, each with column type 3.
                c.put("COLUMN_SEQUENCE", new Long(i + 1));
                c.put("USER_COLUMN_NAME", columns[i]);
                c.put("COLUMN_TYPE", new Long(3));
                SI_METRIC_SV.saveColumn(conn, c);
            }
            SI_METRIC_SV.implement(conn, id);
            // a query the database refuses refuses the rule
            conn.prepareStatement(sql.replace(":instance_clause", "1 = 1")).close();
        }
    }

    /**
     * The assignment actions of an infolet: who gets the infolet (assign) and who may take it
     * over (override), each kept as an action of the infolet; the ids go back to the caller.
     */
    public static class process_event_assign_action extends TableProcedure {
        /**
         * The shared head of the two layouts. The first adds the due-date and organisation
         * parameters, and the second stops at ITERATIVE_ASSIGNMENTS.
         */
        private static final String HEAD = "ASSIGN_ACTION_ID,OVERRIDE_ACTION_ID,ENTERPRISE_NAME,ENTERPRISE_ID,INFOLET_ID,ASSIGN_TO,"
            + "ASSIGN_METRIC_ID,ASSIGN_COLUMN_SEQUENCE,OVERRIDE,OVERRIDE_VALUE,OVERRIDE_METRIC_ID,OVERRIDE_COLUMN_SEQUENCE,ITERATIVE_ASSIGNMENTS";

        public process_event_assign_action() {
            super("SI_ACTIONS", "ACTION_ID", "SI_ACTIONS_S",
                HEAD + ",DUE_DAYS,DUE_DAYS_METRIC_ID,DUE_DAYS_COL_SEQ,DUE_DAYS_UNITS,DUE_DAYS_TYPE,DUE_DATE_METRIC_ID,DUE_DATE_COL_SEQ,"
                + "ORG_METRIC_ID,ORG_COLUMN_SEQUENCE,x_error_code,x_error_message",
                HEAD + ",x_error_code,x_error_message");
        }

        protected void perform(Connection conn, String mode, Map v) throws SQLException {
            // Both actions are attached to the infolet through METRIC_ID, so an infolet id is
            // required.
            if (isNew(v.get("INFOLET_ID")))
                throw failure("No infolet given");
            // The assign action is saved on every call. Its id, new or given, goes back through
            // ASSIGN_ACTION_ID.
            v.put("ASSIGN_ACTION_ID", action(conn, v, v.get("ASSIGN_ACTION_ID"), "ASSIGN", v.get("ASSIGN_TO"), v.get("ASSIGN_METRIC_ID")));
            // The override action is saved only when an override count above 0, a value or an
            // infolet is given. Otherwise OVERRIDE_ACTION_ID keeps what the caller passed.
            if (num(v.get("OVERRIDE")) > 0 || v.get("OVERRIDE_VALUE") != null || !isNew(v.get("OVERRIDE_METRIC_ID")))
                v.put("OVERRIDE_ACTION_ID", action(conn, v, v.get("OVERRIDE_ACTION_ID"), "OVERRIDE", v.get("OVERRIDE_VALUE"), v.get("OVERRIDE_METRIC_ID")));
        }

        /**
         * Writes one SI_ACTIONS row. A null id lets save draw one from SI_ACTIONS_S, and a given
         * id rewrites that action. The name joins the kind and the infolet id, for example ASSIGN
         * 57, and DESCRIPTION holds the ITERATIVE_ASSIGNMENTS value.
         */
        private Object action(Connection conn, Map v, Object id, String kind, Object to, Object metric) throws SQLException {
            Map a = new HashMap();
            a.put("ACTION_ID", id);
            a.put("ENTERPRISE_ID", v.get("ENTERPRISE_ID"));
            a.put("METRIC_ID", v.get("INFOLET_ID"));
            a.put("ACTION_NAME", kind + " " + v.get("INFOLET_ID"));
            a.put("RECIPIENT_USERNAME", to);
            a.put("ASSOCIATED_METRIC_ID", metric);
            a.put("DESCRIPTION", v.get("ITERATIVE_ASSIGNMENTS"));
            save(conn, table, keys, sequence, a, false);
            // The id is read back from the map after save, so a new action's id reaches the
            // caller.
            return a.get("ACTION_ID");
        }
    }

    // ---------------------------------------------------------------- roles of the process flows

    public static class process_user_roles extends TableProcedure {
        public process_user_roles() {
            super("SI_DMS_ROLES", "ROLE_ID", "SI_DMS_ROLES_S", "x_mode,ROLE_ID,ROLE_NAME,ACCESS_RIGHTS,ENTERPRISE_ID," + AUDIT);
        }

        /** A new role gets its id from the sequence; a deleted one takes its assignments along. */
        protected void perform(Connection conn, String mode, Map v) throws SQLException {
            // INSERT clears any ROLE_ID the caller passed, so the inherited write takes a new id
            // from SI_DMS_ROLES_S.
            if ("INSERT".equals(mode))
                v.put("ROLE_ID", null);
            // A delete first removes the role's user and default assignments. Only the other modes
            // need a role name.
            if ("DELETE".equals(mode)) {
                exec(conn, "DELETE FROM SI_USER_ROLES_ASSIGN WHERE ROLE_ID = ?", new Object[] { v.get("ROLE_ID") });
                exec(conn, "DELETE FROM SI_DEFAULT_ROLES_ASSIGN WHERE ROLE_ID = ?", new Object[] { v.get("ROLE_ID") });
            } else if (v.get("ROLE_NAME") == null)
                throw failure("The role needs a name");
            super.perform(conn, mode, v);
        }
    }

    public static class process_user_roles_assign extends TableProcedure {
        public process_user_roles_assign() {
            // Keyed by flow, user and role, with no mode in the layout. The default-roles
            // procedure below drops USER_ID from both.
            super("SI_USER_ROLES_ASSIGN", "PROCESS_FLOW_ID,USER_ID,ROLE_ID", null, "PROCESS_FLOW_ID,USER_ID,ROLE_ID,ENTERPRISE_ID," + AUDIT);
        }
    }

    public static class process_default_roles_assign extends TableProcedure {
        public process_default_roles_assign() {
            super("SI_DEFAULT_ROLES_ASSIGN", "PROCESS_FLOW_ID,ROLE_ID", null, "PROCESS_FLOW_ID,ROLE_ID,ENTERPRISE_ID," + AUDIT);
        }
    }

    // ---------------------------------------------------------------- approval lifecycles

    public static class process_approval_lifecycles extends TableProcedure {
        public process_approval_lifecycles() {
            super("SI_APPROVAL_LIFECYCLES", "APPROVAL_LIFECYCLE_ID", "SI_APPROVAL_LIFECYCLES_S",
                "x_mode,ENTERPRISE_ID,APPROVAL_LIFECYCLE_ID,METRIC_ID,DESCRIPTION,START_DATE,END_DATE," + AUDIT);
        }

        /** A new lifecycle gets its id from the sequence; a deleted one takes its stages along. */
        protected void perform(Connection conn, String mode, Map v) throws SQLException {
            // As with roles, INSERT discards a caller's id so that the sequence supplies it.
            if ("INSERT".equals(mode))
                v.put("APPROVAL_LIFECYCLE_ID", null);
            // The stages go first, matched by the lifecycle id.
            if ("DELETE".equals(mode))
                exec(conn, "DELETE FROM SI_APPROVAL_LIFECYCLE_STAGES_T WHERE APPROVAL_LIFECYCLE_ID = ?", new Object[] { v.get("APPROVAL_LIFECYCLE_ID") });
            super.perform(conn, mode, v);
        }
    }

    public static class process_approval_lc_stages extends TableProcedure {
        public process_approval_lc_stages() {
            super("SI_APPROVAL_LIFECYCLE_STAGES_T", "STAGE_ID", "SI_APPROVAL_LC_STAGES_S",
                "x_mode,APPROVAL_LIFECYCLE_ID,STAGE_ID,SEQUENCE_NUMBER,STAGE_NAME,PURPOSE,NEXT_STAGE_ID,APPROVAL_REQUIREMENT_CODE,"
                + "NUMBER_OF_USERS_FOR_APPR,NUMBER_OF_USER_TOTAL,PERCENTAGE_OF_USERS_FOR_APPR,ESCALATION_TIME_INTERVAL,EMAIL_ACTION_ID,"
                + "ASSIGNMENT_TEXT,FORM_TITLE,FORM_HELP,REASSIGNMENT_INFOLET_ID,STAGE_SKIP_CONDITION,REASSIGNMENT_ACTION_ID,START_DATE,"
                + "END_DATE," + AUDIT);
        }

        /** A new stage gets its id from the sequence; a deleted one takes its activities and reassignment rules along. */
        protected void perform(Connection conn, String mode, Map v) throws SQLException {
            // A stage's id likewise comes only from SI_APPR_LC_STAGES_S.
            if ("INSERT".equals(mode))
                v.put("STAGE_ID", null);
            // Activities and reassignment rules are matched by STAGE_ID and removed before the
            // stage row.
            if ("DELETE".equals(mode)) {
                exec(conn, "DELETE FROM SI_APPR_STAGE_ACTIVITIES WHERE STAGE_ID = ?", new Object[] { v.get("STAGE_ID") });
                exec(conn, "DELETE FROM SI_APPR_STAGE_REASSIGN WHERE STAGE_ID = ?", new Object[] { v.get("STAGE_ID") });
            }
            super.perform(conn, mode, v);
        }
    }

    public static class process_appr_stage_activities extends TableProcedure {
        public process_appr_stage_activities() {
            // Links a stage to an activity, keyed by both ids.
            super("SI_APPR_STAGE_ACTIVITIES", "STAGE_ID,ACTIVITY_ID", null,
                "x_mode,STAGE_ID,ACTIVITY_ID,ENTERPRISE_ID,START_DATE,END_DATE," + AUDIT);
        }
    }

    public static class process_appr_stage_reassign extends TableProcedure {
        public process_appr_stage_reassign() {
            super("SI_APPR_STAGE_REASSIGN", "STAGE_ID,SEQUENCE_NUMBER", null,
                "x_mode,STAGE_ID,SEQUENCE_NUMBER,REASSIGNMENT_TYPE_CODE,REASSIGNMENT_INFOLET_ID,ACTIVITY_ID,ENTERPRISE_ID,START_DATE,END_DATE,"
                + AUDIT);
        }

        /** A new rule without a number comes after the stage's last one. */
        protected void perform(Connection conn, String mode, Map v) throws SQLException {
            // An insert or update without a number takes one more than the stage's highest. For
            // example, 3 gives 4. A delete keeps the number it was given, since that number is the
            // row's key.
            if (!"DELETE".equals(mode) && isNew(v.get("SEQUENCE_NUMBER")))
                v.put("SEQUENCE_NUMBER", new Long(1 + num(Generic.lookup(conn,
                    "SELECT MAX(SEQUENCE_NUMBER) FROM SI_APPR_STAGE_REASSIGN WHERE STAGE_ID = ?", new Object[] { v.get("STAGE_ID") }))));
            super.perform(conn, mode, v);
        }
    }

    // ---------------------------------------------------------------- events of the process flows

    /**
     * The history of the process flows' events; a new entry gets its dispatch id, which goes back
     * to the caller.
     */
    public static class insert_pf_event_history extends TableProcedure {
        public insert_pf_event_history() {
            super("SI_PF_EVENT_HISTORY", "DISPATCH_ID", "SI_PF_EVENT_HISTORY_S",
                "USER_ID,PROCESS_INSTANCE_ID,INFOLET_ID,ACTION_ID,TRANSACTION_TYPE,PARENT_TRANSACTION_ID,RECIPIENTS,CORR_ACTION_ID,STATUS,"
                + "STATUS_MESSAGE,EVENT_DESCRIPTION,COMMENTS,DISPATCH_ID,x_error_code,x_error_message");
        }

        protected void perform(Connection conn, String mode, Map v) throws SQLException {
            // DISPATCH_ID is cleared and the mode is forced to INSERT whatever the caller sent, so
            // each call adds a history row with a fresh id from SI_PF_EVENT_HISTORY_S.
            v.put("DISPATCH_ID", null);
            super.perform(conn, "INSERT", v);
        }
    }

    /**
     * An event of a form in a process flow (EventLogHelper.actionEvent): a save captures the
     * user's assignment, a submit or close closes it, a reassignment moves it to the users of the
     * list, an escalation adds assignments for them.
     */
    public static class process_event extends TableProcedure {
        public process_event() {
            super("SI_EVENT_ASSIGNMENTS", "ASSIGNMENT_ID", null,
                "TRANSACTION_TYPE,ENTERPRISE_ID,USERS_LIST,USER_ID,PROCESS_INSTANCE_ID,INFOLET_ID,CAPTURED_BY,ASSIGNMENT_ID,"
                + "x_error_code,x_error_message");
        }

        protected void perform(Connection conn, String mode, Map v) throws SQLException {
            // The type selects the event's work in event(). Here the acting user is also the one
            // recorded as capturing or reassigning.
            event(conn, (int)num(v.get("TRANSACTION_TYPE")), v.get("ENTERPRISE_ID"), v.get("USERS_LIST"), v.get("USER_ID"),
                v.get("PROCESS_INSTANCE_ID"), v.get("INFOLET_ID"), v.get("ASSIGNMENT_ID"), v.get("USER_ID"));
        }
    }

    /** process_event with the user who reassigns (ProcessEvent, Reassigneventpopup). */
    public static class process_event_new extends TableProcedure {
        public process_event_new() {
            super("SI_EVENT_ASSIGNMENTS", "ASSIGNMENT_ID", null,
                "TRANSACTION_TYPE,ENTERPRISE_ID,USERS_LIST,USER_ID,PROCESS_INSTANCE_ID,INFOLET_ID,CAPTURED_BY,ASSIGNMENT_ID,REASSIGNED_BY,"
                + "x_error_code,x_error_message");
        }

        protected void perform(Connection conn, String mode, Map v) throws SQLException {
            // A missing reassigning user falls back to USER_ID, which makes this procedure behave
            // as process_event does.
            Object by = isNew(v.get("REASSIGNED_BY")) ? v.get("USER_ID") : v.get("REASSIGNED_BY");
            event(conn, (int)num(v.get("TRANSACTION_TYPE")), v.get("ENTERPRISE_ID"), v.get("USERS_LIST"), v.get("USER_ID"),
                v.get("PROCESS_INSTANCE_ID"), v.get("INFOLET_ID"), v.get("ASSIGNMENT_ID"), by);
        }
    }

    /**
     * The assign action of the process flows (a corrective action program): opens an assignment
     * of the infolet in the process for each user of the list. Parameters: users list, enterprise,
     * process instance, infolet; with six or more, the last two give back the error code and
     * message.
     */
    public static class process_event_assignments extends TableProcedure {
        public process_event_assignments() {
            // Four layouts of 4, 7, 8 and 6 names. The - entries fill the positions before the
            // last two, so the error code and message are always the last two parameters.
            super("SI_EVENT_ASSIGNMENTS", "ASSIGNMENT_ID", null, "USERS_LIST,ENTERPRISE_ID,PROCESS_INSTANCE_ID,INFOLET_ID",
                "USERS_LIST,ENTERPRISE_ID,PROCESS_INSTANCE_ID,INFOLET_ID,-,x_error_code,x_error_message",
                "USERS_LIST,ENTERPRISE_ID,PROCESS_INSTANCE_ID,INFOLET_ID,-,-,x_error_code,x_error_message",
                "USERS_LIST,ENTERPRISE_ID,PROCESS_INSTANCE_ID,INFOLET_ID,x_error_code,x_error_message");
        }

        protected void perform(Connection conn, String mode, Map v) throws SQLException {
            // An empty or blank list, or one that resolves to nobody, fails before anything is
            // written. An unknown name already fails inside users().
            List users = users(conn, v.get("ENTERPRISE_ID"), v.get("USERS_LIST"));
            if (users.isEmpty())
                throw failure("No user to assign to: " + v.get("USERS_LIST"));
            // Each listed user gets an OPEN assignment with no original user and the infolet's own
            // assignment text.
            for (int i = 0; i < users.size(); i++)
                assign(conn, v.get("PROCESS_INSTANCE_ID"), v.get("INFOLET_ID"), users.get(i), null, OPEN, null);
        }
    }

    /**
     * Whether the operator may submit the assignment (Connector): gives back a result and an
     * error message, both null when he may.
     */
    public static class val_event_owner extends TableProcedure {
        public val_event_owner() {
            super("SI_EVENT_ASSIGNMENTS", "ASSIGNMENT_ID", null, "INFOLET_ID,PROCESS_INSTANCE_ID,ASSIGNMENT_ID,USER_ID,RESULT,ERROR");
        }

        /**
         * RESULT and ERROR both start null and stay null when the user may submit, which includes
         * a call without an assignment id.
         */
        protected void perform(Connection conn, String mode, Map v) throws SQLException {
            v.put("RESULT", null);
            v.put("ERROR", null);
            if (v.get("ASSIGNMENT_ID") == null)
                return;
            // The checks run in order: the row is missing, then the assignment is CLOSED, then it
            // belongs to another user. Only the first that applies is reported.
            Object[] a = row(conn, "SELECT USER_ID, STATUS FROM SI_EVENT_ASSIGNMENTS WHERE ASSIGNMENT_ID = ?", v.get("ASSIGNMENT_ID"));
            String error = null;
            if (a == null)
                error = "The assignment " + v.get("ASSIGNMENT_ID") + " does not exist any more";
            else if (num(a[1]) == CLOSED)
                error = "The assignment " + v.get("ASSIGNMENT_ID") + " has been submitted already";
            else if (num(a[0]) != num(v.get("USER_ID")))
                error = "The assignment " + v.get("ASSIGNMENT_ID") + " belongs to another user";
            if (error != null) {
                // Any refusal sets RESULT to N together with its message.
                v.put("RESULT", "N");
                v.put("ERROR", error);
            }
        }
    }

    /** The user ids of a list of user ids or names (separated by commas, semicolons or blanks). */
    static List users(Connection conn, Object enterpriseId, Object list) throws SQLException {
        List ids = new ArrayList();
        // The list is split on runs of commas, semicolons and whitespace, so 12, ann;bob gives 12,
        // ann and bob. An empty string still splits into one empty item, which the check below
        // skips.
        String[] items = list == null ? new String[0] : list.toString().trim().split("[,;\\s]+");
        for (int i = 0; i < items.length; i++) {
            if (items[i].length() == 0)
                continue;
            // An all-digit item is taken as an id without a lookup. A name is matched ignoring
            // case in the given enterprise, or in any enterprise when enterpriseId is null.
            Object id = items[i].matches("\\d+") ? new Long(items[i]) : Generic.lookup(conn,
                "SELECT MAX(USER_ID) FROM SI_USERS WHERE UPPER(USER_NAME) = UPPER(?) AND (ENTERPRISE_ID = ? OR ? IS NULL)",
                new Object[] { items[i], enterpriseId, enterpriseId });
            // One unknown name fails the whole call, even after earlier items were resolved.
            if (id == null)
                throw failure("No user " + items[i]);
            // Duplicates are dropped and first-seen order is kept. For example, 12, 12, ann, where
            // ann has id 12, yields just 12.
            if (!ids.contains(new Long(num(id))))
                ids.add(new Long(num(id)));
        }
        return ids;
    }

    /** Opens an assignment of the infolet in the process for the user; its id. */
    static long assign(Connection conn, Object processId, Object infoletId, Object userId, Object originalUser, int status, Object text)
            throws SQLException {
        Map a = new HashMap();
        // The id is drawn from SI_EVENT_ASSIGNMENTS_S before the insert, so it can be returned
        // without reading the row back.
        a.put("ASSIGNMENT_ID", new Long(nextVal(conn, "SI_EVENT_ASSIGNMENTS_S")));
        a.put("PROCESS_INSTANCE_ID", processId);
        a.put("INFOLET_ID", infoletId);
        a.put("USER_ID", userId);
        a.put("ORIGINAL_USER_ID", originalUser);
        a.put("STATUS", new Integer(status));
        a.put("OFFLINE_STATUS", "N");
        // A given text wins. Otherwise the infolet's own ASSIGNMENT_TEXT is copied, which is how
        // reassignments keep the original row's text.
        a.put("ASSIGNMENT_TEXT", text != null ? text : Generic.lookup(conn, "SELECT ASSIGNMENT_TEXT FROM SI_METRICS_T WHERE METRIC_ID = ?",
            new Object[] { infoletId }));
        // The descriptive columns are copied from the infolet and the user when the assignment is
        // made. EVENT_NAME joins the infolet's name with the process id, so infolet X in process
        // 300 gives X(300).
        a.put("FORM_NAME", Generic.lookup(conn, "SELECT FORM_NAME FROM SI_METRICS_T WHERE METRIC_ID = ?", new Object[] { infoletId }));
        // what the lists of assignments show: the form and its process, whose it is, its state, since when
        a.put("EVENT_NAME", Generic.lookup(conn, "SELECT METRIC_NAME FROM SI_METRICS_T WHERE METRIC_ID = ?", new Object[] { infoletId })
            + "(" + num(processId) + ")");
        a.put("ASSIGNED_TO_USERNAME", Generic.lookup(conn, "SELECT USER_NAME FROM SI_USERS_T WHERE USER_ID = ?", new Object[] { userId }));
        // the form a reassignment is made with, 0 for none (the user names the users)
        a.put("REASSIGNMENT_INFOLET_ID", Generic.lookup(conn, "SELECT NVL(REASSIGNMENT_INFOLET_ID, 0) FROM SI_METRICS_T WHERE METRIC_ID = ?",
            new Object[] { infoletId }));
        // The state's text is looked up once and stored beside its code.
        a.put("STATUS_DESC", statusDesc(conn, status));
        a.put("CREATION_DATE", new Timestamp(System.currentTimeMillis()));
        insert(conn, "SI_EVENT_ASSIGNMENTS", a);
        return num(a.get("ASSIGNMENT_ID"));
    }

    /** The work of process_event and process_event_new. */
    static void event(Connection conn, int type, Object enterpriseId, Object usersList, Object userId, Object processId, Object infoletId,
            Object assignmentId, Object by) throws SQLException {
        // The current assignment is found by its id when one is given. Otherwise it is this user's
        // assignment, not CLOSED, for the process and infolet, and it stays null when neither
        // search applies or matches.
        Object[] current = null;
        if (!isNew(assignmentId))
            current = row(conn, "SELECT ASSIGNMENT_ID, USER_ID, STATUS, ASSIGNMENT_TEXT FROM SI_EVENT_ASSIGNMENTS WHERE ASSIGNMENT_ID = ?", assignmentId);
        else if (processId != null && infoletId != null && userId != null)
            current = row(conn, "SELECT ASSIGNMENT_ID, USER_ID, STATUS, ASSIGNMENT_TEXT FROM SI_EVENT_ASSIGNMENTS WHERE PROCESS_INSTANCE_ID = "
                + num(processId) + " AND INFOLET_ID = " + num(infoletId) + " AND STATUS <> " + CLOSED + " AND USER_ID = ?", userId);
        // A single timestamp is taken for the reassignment history row.
        Timestamp now = new Timestamp(System.currentTimeMillis());
        // the newer form engine's form posts no enterprise (the connector gives -1): the user's own
        if (num(enterpriseId) < 0)
            enterpriseId = Generic.lookup(conn, "SELECT ENTERPRISE_ID FROM SI_USERS WHERE USER_ID = ?", new Object[] { userId });
        // The list is resolved before the switch, so an unknown name fails every event type, even
        // a save that never uses the list.
        List users = users(conn, enterpriseId, usersList);
        switch (type) {
            // A save or capture marks the user's assignment CAPTURED, or opens one already
            // CAPTURED when the user has none.
            case CAPTURE:
            case SAVE:
                if (current == null)
                    assign(conn, processId, infoletId, userId, null, CAPTURED, null);
                else
                    status(conn, current[0], CAPTURED, userId);
                break;
            // A submit or close closes the user's assignment, when there is one, and opens an
            // assignment for each listed user. The closing user is recorded as their original
            // user. An empty list only closes.
            case SUBMIT:
            case PROCESS_CLOSE:
                if (current != null)
                    status(conn, current[0], CLOSED, userId);
                for (int i = 0; i < users.size(); i++)
                    assign(conn, processId, infoletId, users.get(i), userId, OPEN, null);
                break;
            case REASSIGN:
            case ESCALATION_REASSIGN:
                // A reassignment needs both an assignment to move and at least one target. Both
                // are checked before anything is written.
                if (current == null)
                    throw failure("No assignment to reassign");
                if (users.isEmpty())
                    throw failure("No user to reassign to");
                // The old assignment is closed in the name of the reassigning user, and the move
                // is then logged once in the reassignment history.
                status(conn, current[0], CLOSED, by);
                Map history = new HashMap();
                history.put("ORIGINAL_ASSIGNMENT_ID", current[0]);
                history.put("ORIGINAL_USER_ID", current[1]);
                history.put("PROCESS_INSTANCE_ID", processId);
                history.put("SOURCE_INFOLET_ID", infoletId);
                history.put("CREATED_BY", by);
                history.put("CREATION_DATE", now);
                insert(conn, "SI_REASSIGNMENT_EVENT_HISTORY", history);
                for (int i = 0; i < users.size(); i++) {
                    // Each new assignment records the old owner as its original user and keeps the
                    // old text. Each gets its own forwarding row from the old owner to the new
                    // one.
                    long id = assign(conn, processId, infoletId, users.get(i), current[1], OPEN, current[3]);
                    Map forward = new HashMap();
                    forward.put("ASSIGNMENT_ID", new Long(id));
                    forward.put("FORWARD_FROM_USER", current[1]);
                    forward.put("FORWARD_TO_USER", users.get(i));
                    forward.put("ORIGINAL_USER_ID", current[1]);
                    forward.put("CREATED_BY", by);
                    insert(conn, "SI_FORWARDING_EVENT_HISTORY", forward);
                }
                break;
            // An escalation adds assignments without closing the current one. With no current
            // assignment, the new ones have no original user and take the infolet's own text.
            case ESCALATION_ADD:
                for (int i = 0; i < users.size(); i++)
                    assign(conn, processId, infoletId, users.get(i), current == null ? null : current[1], OPEN, current == null ? null : current[3]);
                break;
            // Any other event type does nothing.
            default:
                break;
        }
    }

    /** Sets the state of an assignment and who captured it. */
    static void status(Connection conn, Object assignmentId, int status, Object by) throws SQLException {
        // Every state change also sets CAPTURED_BY to the given user, closes and reassignments
        // included.
        exec(conn, "UPDATE SI_EVENT_ASSIGNMENTS SET STATUS = ?, STATUS_DESC = ?, CAPTURED_BY = ? WHERE ASSIGNMENT_ID = ?",
            new Object[] { new Integer(status), statusDesc(conn, status), by, assignmentId });
    }

    /** The meaning of an assignment state (lookup WF_STATUS). */
    static Object statusDesc(Connection conn, int status) throws SQLException {
        // The lookup code is the state as a string, so OPEN looks up code 4.
        return Generic.lookup(conn, "SELECT MEANING FROM SI_LOOKUPS WHERE LOOKUP_TYPE = 'WF_STATUS' AND LOOKUP_CODE = ?",
            new Object[] { "" + status });
    }
}
