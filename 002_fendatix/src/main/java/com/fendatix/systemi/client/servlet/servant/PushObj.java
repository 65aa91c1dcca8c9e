/*
 * Holds the constants shared by the push-form code: request parameter names, numeric codes for
 * statuses, log levels, queries, column, field, source, mode and object types, the field-type
 * names and placeholder keys used for template data, template file names, and shared date formats.
 * It also has package-private helpers that convert between dates and strings, parse numbers,
 * compare strings and split them. Every caller shares the same static SimpleDateFormat objects, so
 * the helpers that format or parse lock on the format object first. getDateFromAnyFormat tries
 * five formats in a fixed order and keeps the first date that parses.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.server.agent.MetricRunner;
import com.fendatix.systemi.sql.FieldCoder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

/* This contains hard-coded string constants used in the project */

public class PushObj {
// URL PARAMETERS

    public static final String URL_PUSH_INFOLET_ID = "id";
    /**
     * The string values, not the constant names, are the request parameter names, so changing a
     * value changes which parameter is read.
     */
    public static final String URL_INSTANCE_ID = "inst";
    public static final String URL_PROCESS_INSTANCE_ID = "proc";
    public static final String URL_TEMPLATE = "tmpl";
    public static final String URL_USEWRAPPER = "wrapper";
    public static final String URL_BARE = "bare";
    public static final String URL_REFERER_FLAG = "flag";
    public static final String URL_DEBUG = "x_log_level";
    public static final String URL_INFO = "x_info";
    public static final String URL_REASSIGN_PARENT_ID = "infoletId";
    public static final String URL_SUBMIT_BACK = "submit_back";
    public static final String URL_VIEW_ONLY = "x_view_only";
    public static final String URL_FORM_STATUS = "x_form_status";
    public static final String URL_POSTED_STRING = "x_param_string";
    /**
     * Event status codes and form kinds are separate code families, so an equal number in the two
     * families means different things.
     */
    public static final int DEFAULT_EVENT_STATUS = 0;
    public static final int CLOSED_EVENT_STATUS = 2;
    public static final int STANDARD_FORM = 0;
    public static final int REASSIGNMENT_FORM = 1;
// LOG LEVELS

    public static final int LOG_HIGH = 0;
    /**
     * Log levels run from 0 for high to 2 for debug.
     */
    public static final int LOG_LOW = 1;
    public static final int LOG_DEBUG = 2;
// DB QUERIES (enum)

    public static final int Q_INFOLET_INFO = 1,
            Q_EVENT_INFO = 2,
            Q_CREATE_PROCESS_ID = 3,
            Q_CREATE_INSTANCE_ID = 4,
            Q_MET_GRP_CHECK = 5,
            Q_USER_GROUP = 6,
            Q_MANDATORY_FILTER = 7,
            Q_MANDATORY_FILTER_IDS = 8,
            Q_COLUMN_ATTRIBUTES = 9,
            Q_INPUT_SOURCES = 10,
            Q_PARAMETERS_LIST = 11,
            Q_INPUT_FILTERS = 12,
            Q_DEFAULT_FILTERS = 13,
            Q_INPUT_FILTERS_EXPRESSION = 14,
            Q_DEFAULT_FILTERS_EXPRESSION = 15,
            Q_USER_PROFILE_RESULT = 16,
            Q_USER_INFO_RESULT = 17,
            Q_PUSH_RESULT = 18,
            Q_SCHEDULED_RESULT = 19,
            Q_ONDEMAND_RESULT = 20,
            Q_USER_PROFILE_VALIDATION = 21,
            Q_USER_INFO_VALIDATION = 22,
            Q_PUSH_VALIDATION = 23,
            Q_SCHEDULED_VALIDATION = 24,
            Q_ONDEMAND_VALIDATION = 25,
            Q_ASSIGNMENT_INFO = 26,
            Q_SYSDATE_PROCEDURE = 27,
            Q_DEPENDENCY_INFO = 28,
            Q_REPORTS_LIST = 29,
            Q_REPORTS_PARAMS = 30,
            Q_ESIGN_REQUIRED = 31,
            Q_SIGN_MEANING = 32;
    /** Column Types Database Numbers */
    public static final int DB_VARCHAR_COLUMN_TYPE = 1;
    /**
     * Column type codes jump from 4 to 8 and 10, so they are codes to compare against and not a
     * dense range to index by.
     */
    public static final int DB_DATE_COLUMN_TYPE = 2;
    public static final int DB_NUMBER_COLUMN_TYPE = 3;
    public static final int DB_LONGVARCHAR_COLUMN_TYPE = 4;
    public static final int DB_SINGLEATTACH_COLUMN_TYPE = 8;
    public static final int DB_MULTIATTACH_COLUMN_TYPE = 10;
    /**
     * Field type codes restart at 1, so a 1 means VARCHAR as a column type but LOV as a field
     * type, depending on which attribute it was read from.
     */
    public static final int DB_LOV_FIELD_TYPE = 1;
    public static final int DB_TEXT_FIELD_TYPE = 2;
    public static final int DB_PICK_FIELD_TYPE = 3;
    public static final int DB_DOCUMENT_FIELD_TYPE = 4;
    /** Source types */
    public static final int PRIMARY_SOURCE = 0;
    public static final int DEFAULT_SOURCE = 1;
    public static final int INHERITED_SOURCE = 2;
// SOURCES ( by mode )    USER INFO

    public static final int USER_PROFILE_INPUT = 0;
    /**
     * PushPrimarySource switches on these three values: the two user sources copy the field's
     * input value, and the infolet source looks up result columns.
     */
    public static final int USER_INFO_INPUT = 1;
    public static final int INFOLET_INPUT = 2;
// SOURCES ( by mode )

    public static final int ONDEMAND_INFOLET_MODE = 1,
            SCHEDULED_INFOLET_MODE = 2,
            PUSH_INFOLET_MODE = 3,
            SCHEDULED_PUSH_INFOLET_MODE = 5;
    /**
     * Object type codes run from 1 to 8 and form a separate family from the column and field type
     * codes above.
     */
    public static final int TEXT_OBJ_TYPE = 1,
            PICK_OBJ_TYPE = 2,
            ATTACH_OBJ_TYPE = 3,
            MULTI_ATTACH_OBJ_TYPE = 4,
            CHECK_OBJ_TYPE = 5,
            RADIO_OBJ_TYPE = 6,
            DATE_OBJ_TYPE = 7,
            DOCUMENT_OBJ_TYPE = 8;  // OBJECT TYPES
// FIELD TYPES (returned to the template)

    public static final String HIDDEN_FIELD = "hidden",
            NON_EDITABLE_FIELD = "view-only",
            LOV_FIELD = "lov",
            AREA_DUAL_FIELD = "area-with-dual",
            AREA_FIELD = "area",
            TEXT_DUAL_FIELD = "text-with-dual",
            TEXT_FIELD = "text",
            PASSWD = "password",
            PICK_FIELD = "pick-list",
            MULTIATTACH_FIELD = "multiple-attachment",
            SINGLEATTACH_NONEDIT_FIELD = "attachment-display",
            SINGLEATTACH_FIELD = "attachment-edit-display",
            DOC_FIELD = "document",
            TIMESTAMP_DATE_FIELD = "date-field",
            DATE_FIELD = "small-date-field",
            DEPENDENT_NONEDIT_DATE_FIELD = "nonedit-date-field",
            CHECK_FIELD = "check-box",
            RADIO_FIELD = "radio-button";
    public static final String ROW_SEQUENCE_COL_NAME = "INSTANCE_REC_NUM",
            MULTIROW_GROUP_COL_NAME = "MULTIROW_GROUP_NAME";
    public static final String USER_INFO_ALIAS = "user_info_alias";
// INFOLET.. Related

    public static final String INFOLET_TEMPLATE_DIR = "infolet",
            INFOLET_RESOURCE_DIR = "Resource",
            INFO_TEMPLATE_NAME = "push_infolet_debug_info_template_new.htm",
            DEFAULT_TEMPLATE_NAME = "nice_submission_form.htm",
            ERROR_TEMPLATE_NAME = "push_infolet_error_template_new.htm",
            COMMON_JAVASCRIPT_TEMPLATE = "push_infolet_javascript_template_new.htm",
            COLUMNS_HTML_TEMPLATE = "push_infolet_fields_template_new.htm",
            COLUMN_LABEL_HTML_TEMPLATE = "push_infolet_fields_label_template_new.htm",
            COLUMN_FIELD_HTML_TEMPLATE = "push_infolet_fields_input_template_new.htm",
            COMMON_HTML_TEMPLATE = "push_infolet_common_template_new.htm",
            HIDDEN_TEMPLATE_NAME = "hidden_run_template_new.htm",
            VALIDATE_TEMPLATE_NAME = "validate_fields_template_new.htm";
    /**
     * These HTML fragments are used as literal text, markup included.
     */
    public static final String INPUT_FORM_HELPFILE = "Using_the_InfoCenter_to_Manage_Events.htm#InputForms",
            EVENT_HELPFILE = "Using_the_InfoCenter_to_Manage_Events.htm#AssignedEvents",
            RED_STAR_HT = "<font color=\"red\">*</font>",
            DIRECTIONS_EDIT_HT = "Fields marked in  <font color=\"#FF0000\"> red </font> are required.",
            DIRECTIONS_NONEDIT_HT = "<font color=\"#FF0000\">View only Mode</font>";
// <b>!TAGS!</b>

    public static final String PARAMETER_LIST_PH = "PARAM_COLUMN",
            DEFAULT_PARAMETER_LIST_PH = "DEFAULT_PARAM_COLUMN",
            COLUMN_INFO_LIST_PH = "column_values",
            COLUMN_PROPS_LIST_PH = "column_properties",
            SKIPPED_COLUMN_LIST_PH = "skipped_column",
            PARAMETER_INPUTS_PH = "PARAM_INPUTS",
            INDEX_PH = "index",
            PARAMETER_SEQUENCE_PH = "par_seq",
            COLUMN_SEQUENCE_PH = "col_seq",
            SOURCE_ID_PH = "source_id";
// Dropdowns

    public static final String PICK_LIST_PH = "value",
            PICK_STORED_VALUE_PH = "value",
            PICK_DISPLAY_VALUE_PH = "label",
            PICK_SELECTED_PH = "selected",
            PICK_DISABLED_PH = "disabled",
            STORED_VALUE_PH = "value",
            NONEDIT_DISPLAY_VALUE_PH = ".value_display",
            DISPLAY_VALUE_PH = "value_lov";
// Field Types (inserted types)

    public static final String N_COLUMN_PH = ".column",
            N_COLUMN_LABEL_PH = ".column_label",
            N_COLUMN_FIELD_PH = ".column_field",
            N_COLUMN_SPECIAL_PH = ".column_special",
            N_ROW_SEQUENCE = "row_sequence";
    /**
     * Some keys share a string with other groups, for example FIELD_LABEL_PH and
     * PICK_DISPLAY_VALUE_PH are both "label", and FIELD_COL_SEQ_PH and COLUMN_SEQUENCE_PH are both
     * "col_seq", so these keys collide if they are used in one map.
     */
    public static final String FIELD_NAME_PH = "name",
            FIELD_TYPE_PH = "field_type",
            FIELD_LABEL_PH = "label",
            FIELD_ORIGINAL_LABEL_PH = "original_label",
            FIELD_COL_SEQ_PH = "col_seq",
            FIELD_ORD_COL_SEQ_PH = "ordering_column_sequence",
            FIELD_REQ_FLAG_PH = "req_flag",
            FIELD_VAL_FLAG_PH = "validate_flag",
            FIELD_DUALITY_PH = "duality",
            FIELD_SOURCE_ID_PH = "source_id",
            FIELD_NUM_FLAG_PH = "num_flag",
            FIELD_DATE_FLAG_PH = "date_flag",
            FIELD_LENGTH_PH = "max_length",
            FIELD_VISIBLE_LENGTH_PH = "size",
            FIELD_NUM_LINES_PH = "rows",
            FIELD_TOOLTIP_PH = "x_tool_tip",
            FIELD_BUNDLE_PH = "x_bundle",
            FIELD_COL_NAME_PH = "original_name",
            FIELD_REAL_COL_SEQ_PH = "real_col_seq",
            FIELD_GROUP_NAME_PH = "group_name",
            FIELD_MULTIROW_INTERNAL_SEQ_PH = "multirow_internal_sequence",
            LOV_BUTTON_FLAG_PH = "default_flag";
// Multirow Related Parts

    public static final int NUMBER_MULTIROWS_PER_PAGE = 5;

    public static final String MULTIROW_PAGE_NAME = "Multirow",
            MULTIROW_HIDDEN_BLOCKNAME = "Multirowhiddenpage";
    public static final String MULTIROW_FORMFLAG_PH = "is_multirow_form",
            NO_MULTIROW_COLS_PH = "no_of_multirow_columns",
            MULTIROW_INPUT_AVAIL_PH = "multirow_input_available",
            NUMBER_MULTIROWS_PER_PAGE_PH = "no_of_logical_rows_per_page",
            MULTIROW_NO_LOGICAL_ROWS_PH = "no_logical_rows",
            MULTIROW_NO_HIDDEN_PAGES_PH = "no_of_hidden_pages",
            MULTIROW_SAMPLE_BLOCK_PH = "multirow_sample_row",
            MULTIROW_VISIBLE_LIST_PH = "multirow_visible_rows",
            MULTIROW_HIDDEN_LIST_PH = "multirow_hidden_pages",
            MULTIROW_HIDDEN_BLOCK_PH = "multirowhiddenpage",
            MULTIROW_PAGE_PH = "multirow",
            MULTIROW_HIDDEN_ROWS_PH = "multirow_hidden_rows",
            MULTIROW_JS_COLUMN_LIST_PH = "multirow_javascript";
    /**
     * The values, including any leading dot, "!" or "#!" prefix, are the literal keys, so the
     * prefixes are part of each key.
     */
    public static final String JAVASCRIPT_PH = ".javascript",
            MAX_AUX_COLUMNS_PH = "number",
            NO_ACTUAL_COLUMNS = "real_no_of_columns",
            SUBMIT_BUTTON_PH = "submit",
            DIRECTIONS_PH = ".x_view_only",
            SYSDATE_PH = ".sysdate",
            TEMPLATENAME_PH = "!template_name!",
            URL_PROCESSID_PH = "x_process_id";

    public static final String PROCESSID_PH = "#!process",
            URL_INSTANCEID_PH = "x_instance_id";
    public static final String INSTANCEID_PH = "#!instance",
            REFERENCEID_PH = "x_reference_id",
            PUSH_INFOLETID_PH = "#!id",
            DEBUGMODE_PH = "#!debug_mode",
            PUSH_INFOLETNAME_PH = "#!name",
            ORIGINATORNAME_PH = "#!originator",
            ASSIGNMENTID_PH = "#!assignment",
            RETURNABLE_TAGS_PH = ".event_manage_tags",
            REFERER_PH = "refering_page";
    public static final String SIGNATURE_MEANING_PH = "xxsignature_meaning",
            SIGNATURE_PH = "xxsignature",
            SIGNATURE_REQ_PH = "xxsignature_required",
            SIGNATURE_SECTION_PH = "signature_section";
    public static final String DEFAULT_SUBMIT_PH = "#!redirect-ok",
            BACK_SUBMIT_PH = "#!redirect-ok-old";

    public static final String NORMAL_SUBMIT_PH = ".normal_submit_page",
            REFERER_SUBMIT_PH = ".referer_submit_page";
//HEADER CONTENT

    public static final String[] COMMON_CONTENT_PHS = {"header_content",
        "hidden_content",
        "cancel_button"
    };
// DATES

    public static final SimpleDateFormat PUSH_DISPLAY_DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy hh:mm aa", Locale.US);
    /**
     * The display format uses hh with aa for 12-hour time with a marker, and the internal format
     * uses HH for 24-hour time, so 14:30 becomes "02:30 PM" for display but stays "14:30"
     * internally. Locale.US fixes the month names and AM/PM text whatever the server locale is.
     */
    public static final SimpleDateFormat PUSH_INTERNAL_DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US);
    /**
     * MMM gives month names, for example "Mar-15-2024".
     */
    public static final SimpleDateFormat FILTER_DATE_FORMAT = new SimpleDateFormat("MMM-dd-yyyy", Locale.US);
    /**
     * The clone gives this class its own instance with FieldCoder's settings, so locking on it
     * here does not block users of FieldCoder.DATEDEFORMAT.
     */
    public static final SimpleDateFormat INFOLET_PARAMETER_DATE_FORMAT = (SimpleDateFormat) FieldCoder.DATEDEFORMAT.clone();
    /**
     * This is the same object as MetricRunner.CSV_DATE_FORMAT, not a copy, so its pattern and any
     * later change to it come from that class.
     */
    public static final SimpleDateFormat JDBC_STRING_DATE_FORMAT = MetricRunner.CSV_DATE_FORMAT;

    static {
        // Only the display format is made strict here, so it rejects out-of-range fields. The
        // internal and filter formats keep the lenient default, where "13/01/2024 10:00" rolls
        // over to January 2025.
        PUSH_DISPLAY_DATE_FORMAT.setLenient(false);
    }

    /**
     * Locks on the shared format because SimpleDateFormat keeps parse and format state in the
     * instance. Any exception inside the try, including one from a null date or a null format, is
     * swallowed and the method returns null.
     */
    String convertDateToThisFormat(Date date, SimpleDateFormat display_format) {
        String dt = null;

        try {
            synchronized (display_format) {
                dt = display_format.format(date);

            }
        } catch (Exception e) {
        }

        return dt;
    }

    /**
     * Earlier formats win. For "03/15/2024 14:30", if neither of the first two formats accepts it,
     * the display format fails because the AM/PM marker is missing, and the internal format then
     * parses it. Returns null when no format matches.
     */
    Date getDateFromAnyFormat(String old_date) {
        Date date = null;

        // Null or empty input returns null without trying any format, because
        // getDateFromThisFormat does not catch the exception a null value causes.
        if ((old_date == null) || old_date.equals("")) {
            return null;
        }

        date = getDateFromThisFormat(old_date, JDBC_STRING_DATE_FORMAT);

        if (date == null) {
            date = getDateFromThisFormat(old_date, INFOLET_PARAMETER_DATE_FORMAT);
        }

        if (date == null) {
            date = getDateFromThisFormat(old_date, PUSH_DISPLAY_DATE_FORMAT);
        }

        if (date == null) {
            date = getDateFromThisFormat(old_date, PUSH_INTERNAL_DATE_FORMAT);
        }
        if (date == null) {
            date = getDateFromThisFormat(old_date, FILTER_DATE_FORMAT);
        }

        return date;
    }

    /**
     * Returns the input unchanged when it is not a recognised date. It returns null when the input
     * parses but formatting fails, because convertDateToThisFormat yields null on failure.
     */
    String convertIfDate(String value, SimpleDateFormat result_format) {
        Date date = getDateFromAnyFormat(value);

        if (date != null) {
            return convertDateToThisFormat(date, result_format);
        } else {
            return value;
        }
    }

    /**
     * Only ParseException is caught. DateFormat.parse(String) needs a match only from the start of
     * the text, so trailing text after a full match is ignored rather than rejected.
     */
    Date getDateFromThisFormat(String value, SimpleDateFormat format) {
        Date return_date = null;

        try {
            synchronized (format) {
                return_date = format.parse(value);
            }
        } catch (ParseException e) {
            return null;
        }

        return return_date;
    }
// BASIC Value Operations

    int toInt(String value) {
        // Returns -1 for null or non-numeric input, so a failure and a literal "-1" give the same
        // result.
        int int_value = -1;

        try {
            int_value = Integer.parseInt(value);
        } catch (NumberFormatException e) {
        }

        return int_value;
    }

    /**
     * Uses the same -1 convention as toInt, for example "12x" and null both give -1.
     */
    long toLong(String value) {
        long long_value = -1;

        try {
            long_value = Long.parseLong(value);
        } catch (NumberFormatException e) {
        }

        return long_value;
    }

    /**
     * Null-safe equality: two nulls are equal, one null is unequal, otherwise String.equals
     * decides.
     */
    boolean stringEqual(String first, String second) {
        if ((first == null) && (second == null)) {
            return true;
        }

        if ((first == null) && (second != null)) {
            return false;
        }

        if ((first != null) && (second == null)) {
            return false;
        }

        if (first.equals(second)) {
            return true;
        }

        return false;
    }

    /**
     * The delimiter string is a set of characters, and runs of delimiters produce no empty tokens,
     * so "a,,b" split on "," gives {"a","b"}. Empty input gives a zero-length array, and null
     * input gives null.
     */
    String[] splitString(String full, String delim) {
        if (full == null) {
            return null;
        }
        StringTokenizer tok = new StringTokenizer(full, delim);
        String[] tokens = new String[tok.countTokens()];
        int i = 0;

        // countTokens falls by one with each nextToken call, so the loop ends once the array,
        // sized from the first count, is full.
        while (tok.countTokens() > 0) {
            try {
                tokens[i] = tok.nextToken();
                i++;
            } catch (Exception e) {
            }
        }

        return tokens;
    }

    private static final String CLASS_ID = "PushObj";
}
