/*
 * Moves one dashboard and its chart metadata between an IUP XML file and the SI dashboard tables,
 * in both directions. On export, createResultXML parses the input, flattens each kind of chart
 * child with a prepare...Elements method, pairs every flat node with its database row through
 * combineXMLandDatabaseValues, passes all database rows of the dashboard to checkNodesToDelete,
 * and writes the merged tree to the input path plus ".result". On import, importObject stores
 * enterpriseid and runs importDashboardObject or importDashboardRelationShipObject. Those re-read
 * that result file as maps and hand each row to a processDashboard...Details handler. The handler
 * turns IUP_MESSAGE into a mode and calls a stored procedure described by a name array and a type
 * array.
 */
package com.fendatix.systemi.migrate.iup;

import java.sql.Connection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import com.fendatix.systemi.sql.SQLHelper;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.sql.Types;
import java.util.ArrayList;

/**
 * This class handles the XML Migration of Dashboard objects.
 */
public final class IupXMLDashboard extends IupXMLlayer implements ObjectImportIf {
    /**
     * Static, so every instance shares createdby and lastupdatedby. The only writes in this class
     * set both to 1, inside processPresentationFilterParamDBChange. The per-row handlers declare
     * local variables with the same names, filled with the importing user's id, and pass those to
     * the procedures instead.
     */
    public static int createdby = 1;
    public static int lastupdatedby = 1;
    /**
     * Starts at 0 for each instance and is raised to 1 only at the very end of
     * importDashboardObject or importDashboardRelationShipObject. importObject turns the value 1
     * into its true result. The row handlers log their own failures instead of throwing, so a
     * failed row does not keep the flag at 0. An early return does keep it at 0: no processing
     * needed, a missing dashboard row, or a dashboard id of 0.
     */
    public int process_status = 0;

    private static final String CLASS_ID = "IupXMLDashboard";
    /**
     * Shared ConvertData helper used by every export and import method. It turns names read from
     * the XML (users, dashboards, presentations, metrics, metric columns, filters, lookups, dates)
     * into ids or database values. A result of 0 makes the calling export method fall back to
     * failed_query. In the import handlers, the 0 is passed on to the procedure as it is.
     */
    ConvertData convert=new ConvertData();

    /**
     * The WHERE 1=2 clause can match no row. Methods substitute this query when a needed id
     * resolved to 0, so the same prepare, execute and combineXMLandDatabaseValues steps still run,
     * now with an empty result set. It has no ? placeholders. That is why every caller sets bind
     * values only under the same non-zero test that chose the real query; binding against this
     * text would throw.
     */
    private static String failed_query="select 1 from dual where 1=2";

	//////////////////////////////Procedure names
    private static String STORED_PROC_NAME_DASHBOARD = "call SI_DASHBOARD_SV.process_dashboards(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * The number of ? placeholders in each call string equals the length of the name array and the
     * type array used with it in prepareCallableStatement. process_chart_report takes 10, matching
     * insertreport_assosiated and insertreport_paramtypes.
     * processDashboardPresentationReportDetails reads its error code and message back from
     * positions 9 and 10.
     */
    private static String STORED_PROC_NAME_REPORTS= "call SI_DASHBOARD_SV.process_chart_report(?,?,?,?,?,?,?,?,?,?)";
    /**
     * Fifteen placeholders, paired with insertreportparam_assosiated and
     * insertreportparam_paramtypes. processDashboardPresentationReportParameterDetails reads the
     * error pair from positions 14 and 15.
     */
    private static String STORED_PROC_NAME_REPORTS_PARAMS= "call SI_DASHBOARD_SV.process_chart_report_mapping(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * Fourteen placeholders, paired with filter_infolet and filterTypes_infolet. Both filter
     * importers use this same call and read positions 13 and 14 for the error pair.
     */
    private static String STORED_PROC_NAME_FILTERS= "call SI_DASHBOARD_SV.process_presentation_filter(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * Thirteen placeholders, paired with insertcolor_conditions. The color condition handler reads
     * the error code from 12 and the message from 13.
     */
    private static String STORED_PROC_NAME_COLOR_CONDITION= "call SI_DASHBOARD_SV.process_chart_color_condition(?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private static String STORED_PROC_NAME_FILTER_PARAMETERS= "call si_metric_sv.process_filter_parameter(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * Twenty-one placeholders, paired with param_dashboard_presentations.
     * processDashboardPresentationDetailsDBChange reads the presentation id at 3 and the error
     * pair at 20 and 21.
     */
    private static String STORED_PROC_NAME_PRESENTATION= "call SI_DASHBOARD_SV.process_presentations(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * Twenty placeholders, paired with param_dashboard_presentation_columns. The column handler
     * reads the presentation column id at 16 and the error pair at 19 and 20.
     */
    private static String STORED_PROC_NAME_PRESENTATION_COLUMNS= "call SI_DASHBOARD_SV.process_presentation_columns(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * Nineteen placeholders, paired with statistics_param. The error pair is read at 18 and 19.
     */
    private static String STORED_PROC_NAME_STATISTICS= "call SI_DASHBOARD_SV.process_chart_statistics(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * Fifty-seven placeholders, paired with properties_param. The properties handler reads the
     * error pair at 56 and 57, the last two entries.
     */
    private static String STORED_PROC_NAME_PROPERTIES= "call SI_DASHBOARD_SV.process_chart_properties(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * Ten placeholders, paired with associateddashboard_param.
     * processDashboardPresentationRelDashboardDetails reads the error pair at 9 and 10.
     */
    private static String STORED_PROC_NAME_ASSDASHBOARD= "call SI_DASHBOARD_SV.process_chart_dash_rel(?,?,?,?,?,?,?,?,?,?)";
    /**
     * Fifteen placeholders, paired with associateddashboard_param_param.
     * processDashboardPresentationRelDashboardParamDetails reads the error pair at 14 and 15.
     */
    private static String STORED_PROC_NAME_ASSDASHBOARD_PARAMS="call SI_DASHBOARD_SV.process_chart_dash_mapping(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    // parameter type arrays hold {java.sql.Types value, parameter mode}
    static String[]param_dashboard=new String[]
                {"x_mode","x_enterprise_id","x_dashboard_id","x_dashboard_name",
                        "x_dashboard_title","x_dashboard_type","x_dashboard_columns","x_dashboard_rows",
                        "x_dashboard_position","x_dashboard_refresh_interval","x_tree_display",
                        "x_user_id","x_start_date","x_end_date","x_created_by",
                        "x_last_updated_by","x_comments","x_xml","x_error_code","x_error_message"
                }
                ;
    /**
     * Read position by position together with param_dashboard: entry i describes the i-th ? of the
     * process_dashboards call. Position 3 (x_dashboard_id) and the last two (error code and
     * message) carry mode 2. These are exactly the positions processDashboardDetailsDBChange reads
     * back with getInt(3), getInt(19) and getString(20). Across this class, every position read
     * back after execute has mode 2 in its type array.
     */
    public static int[][] paramTypes_dashboard =new int[][]{
            {java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,0},
            {java.sql.Types.INTEGER,2},{java.sql.Types.VARCHAR,0},
            {java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,0},
            {java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},
            {java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},
            {java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},
            {java.sql.Types.DATE,0},{java.sql.Types.DATE,0},
            {java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},
            {java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},
            {java.sql.Types.INTEGER,2},{java.sql.Types.VARCHAR,2}
    };
    /**
     * The 21 names are the keys processDashboardPresentationDetailsDBChange is matched against
     * when it fills its input map. Three names are never put by that method:
     * x_associated_report_id, x_start_date and x_end_date. They remain in the list because the
     * positions here line up one to one with the 21 placeholders, and the error outputs are read
     * at 20 and 21.
     */
    static String[]param_dashboard_presentations=new String[]
                {"x_mode","x_dashboard_id","x_presentation_id","x_enterprise_id",
                        "x_description","x_presentation_name","x_presentation_type","x_display_interval",
                        "x_display_interval_type","x_base_interval","x_associated_report_id",
                        "x_display_date","x_start_date","x_end_date","x_created_by",
                        "x_last_updated_by","x_xml","x_comments","x_presentation_position",
                        "x_error_code","x_error_message"
                }
                ;
    /**
     * Position 3, x_presentation_id, has mode 2, so getInt(3) can return the id of the
     * presentation the procedure wrote after execute.
     */
    public static int[][] paramTypes_dashboard_presentations =new int[][]{
            {java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,0},
            {java.sql.Types.INTEGER,2},{java.sql.Types.INTEGER,0},
            {java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},
            {java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,0},
            {java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},
            {java.sql.Types.INTEGER,0},{java.sql.Types.VARCHAR,0},
            {java.sql.Types.DATE,0},{java.sql.Types.DATE,0},
            {java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},
            {java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},
            {java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,2},
            {java.sql.Types.VARCHAR,2}
    };
    /**
     * processDashboardPresentationColumnsDetails does not fill x_start_date, x_end_date or
     * last_update_date (positions 9, 10 and 13). Position 16, x_presentation_column_id, is read
     * back after execute. The DELETE branch uses that returned id to remove the column's filters
     * and color conditions.
     */
    static String[]param_dashboard_presentation_columns=new String[]
                {"x_mode","x_metric_id","x_presentation_id","x_column_sequence",
                        "x_display_name","x_column_name","x_axis_num","x_color",
                        "x_start_date","x_end_date","x_created_by",
                        "x_last_updated_by","last_update_date","x_xml","x_comments",
                        "x_presentation_column_id","x_display","x_presentation_type","x_error_code","x_error_message"}
                ;
    /**
     * Apart from the error pair, the only entry with mode 2 is position 16, the presentation
     * column id.
     */
    public static int[][] paramTypes_dashboard_presentation_columns =new int[][]{
            {java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,0},
            {java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},
            {java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},
            {java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},
            {java.sql.Types.DATE,0},{java.sql.Types.DATE,0},
            {java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},
            {java.sql.Types.DATE,0},{java.sql.Types.VARCHAR,0},
            {java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,2},
            {java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},
            {java.sql.Types.INTEGER,2},{java.sql.Types.VARCHAR,2}
    };
    /**
     * Shared by both filter importers. processDashboardPresentationFiltersDetails uses it for
     * dashboard-level filters, and processDashboardPresentationInfoletLevelFiltersDetails for
     * infolet-level ones. Both read positions 13 and 14 for the error pair and call getInt on
     * position 5, x_filter_id.
     */
    static String[]filter_infolet=new String[]
                {"x_mode","x_presentation_id","x_metric_id","x_column_sequence",
                        "x_filter_id","x_filter_name","x_expression","x_created_by","x_last_updated_by",
                        "x_xml","x_comments","x_presentation_column_id","x_error_code",
                        "x_error_message"}
                ;
    public static int[][] filterTypes_infolet =new int[][]{
            {java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,0},
            {java.sql.Types.INTEGER,2},{java.sql.Types.INTEGER,0},
            {java.sql.Types.INTEGER,2},{java.sql.Types.VARCHAR,0},
            {java.sql.Types.VARCHAR,2},{java.sql.Types.INTEGER,2},
            {java.sql.Types.INTEGER,2},{java.sql.Types.VARCHAR,0},
            {java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,0},
            {java.sql.Types.INTEGER,2},{java.sql.Types.VARCHAR,2}
    };
    static String[]insertfilter_params=new String[]{"filter_id","mode","parameter_name","parameter_desc",
                        "parameter_type","default_value","parameter_mandatory","enterprise_id","source_metric_name",
                        "source_column_name","drop_down","created_by","last_updated_by","xml",
                        "comments","error_code","error_message"}
                ;
    public static int[][] insertfilter_paramtypes =new int[][]{
            {java.sql.Types.INTEGER,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},
            {java.sql.Types.INTEGER,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,0},
            {java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,0},
            {java.sql.Types.INTEGER,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,2},
            {java.sql.Types.VARCHAR,2}
    };
    /**
     * Names for process_chart_color_condition. x_condition_id is filled from
     * getPresentationColorConditionId before the call, for every mode. The only outputs read
     * afterwards are the error code at 12 and the message at 13.
     */
    static String[]insertcolor_conditions=new String[]
                {"x_mode","x_presentation_id","x_condition_id","x_condition_name",
                        "x_presentation_column_id","x_condition","x_fill_color","x_created_by",
                        "x_last_updated_by","x_xml","x_comments","x_error_code",
                        "x_error_message"}
                ;
    public static int[][] insertcolor_paramtypes =new int[][]{
            {java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},{java.sql.Types.VARCHAR,0},
            {java.sql.Types.INTEGER,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},
            {java.sql.Types.INTEGER,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,2},
            {java.sql.Types.VARCHAR,2}
    };
     /**
      * Names for process_chart_report. processDashboardPresentationReportDetails fills every entry
      * except the two error outputs. It sends a single space for both x_comments and x_xml.
      */
     static String[]insertreport_assosiated=new String[]
                    {"x_mode","x_dashboard_id","x_presentation_id","x_report_id",
                            "x_created_by","x_last_updated_by","x_comments",
                            "x_xml","x_error_code",
                            "x_error_message"}
                    ;
     public static int[][] insertreport_paramtypes =new int[][]{
             {java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,0},
             {java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},
             {java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},
             {java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},
             {java.sql.Types.INTEGER,2},{java.sql.Types.VARCHAR,2}
     };
    /**
     * processDashboardPresentationReportParameterDetails puts every name except
     * x_presentation_column_id and x_input_value. The otherwise parallel list
     * associateddashboard_param_param is used by the dashboard-parameter handler, which fills
     * those two with "0".
     */
    static String[]insertreportparam_assosiated=new String[]{"x_mode","x_parent_dashboard_id","x_parent_presentation_id","x_report_id","x_parameter_name"
                    ,"x_input_metric_id","x_input_column_sequence","x_presentation_column_id","x_input_value","x_created_by","x_last_updated_by","x_xml"
                    ,"x_comments","x_error_code","x_error_message"}
                    ;
    public static int[][] insertreportparam_paramtypes =new int[][]{
            {java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,0},
            {java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,0},
            {java.sql.Types.INTEGER,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,2},
            {java.sql.Types.VARCHAR,2}
    };

    /**
     * x_lookup_code carries the 1 to 9 code derived from STATISTIC_TYPE. x_lookup_type is always
     * the fixed text STATISTICAL_PLOT. The statistics export query turns a stored LOOKUP_CODE back
     * into a plot tag through the same lookup type.
     */
    static String[]statistics_param=new String[]
                {"x_mode","x_dashboard_id","x_presentation_id","x_lookup_code"
                        ,"x_lookup_type","x_constant","x_subgroup_size","x_color",
                        "x_lower_spec_limit","x_upper_spec_limit","x_label","x_test1",
                        "x_test2","x_test3","x_user_id",
                        "x_xml","x_comments","x_error_code"
                        ,"x_error_message"}
                ;
    public static int[][] statistics_paramtypes =new int[][]{
            {java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},{java.sql.Types.VARCHAR,0},
            {java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},
            {java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},
            {java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,0},
            {java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,2},
            {java.sql.Types.VARCHAR,2}
    };
     /**
      * The properties handler reads the error outputs by position after execute: entries 56 and
      * 57, the last two of this 57-entry list. Every other value is put into the map under these
      * exact names.
      */
     static String[]properties_param=new String[]
                    {"x_dashboard_id","x_presentation_id","x_user_id","x_background"
                            ,"x_plot_area_color","x_border_type","x_border_width","x_grid_color",
                            "x_grid_showing","x_y_lable_rotation","x_y_title_adjust","x_y_title_showing",
                            "x_y_title_rotation","x_y_title_text","x_y_min",
                            "x_y_max","x_x_lable_rotation","x_x_title_adjust",
                            "x_x_title_showing","x_x_title_rotation","x_x_title_text",
                            "x_threshold_high","x_threshold_low","x_created_by",
                            "x_last_updated_by","x_xml","x_comments",
                            "x_x_min","x_x_max","x_y_origin",
                            "x_y2_lable_rotation","x_y2_title_adjust",
                            "x_y2_title_showing","x_y2_title_rotation","x_y2_title_text",
                            "x_y2_min","x_y2_max","x_sort_axis_num",
                            "x_sort_order","x_scroller_records",
                            "x_v_grid_color","x_v_grid_showing",
                            "x_y_lable_color","x_y_lable_font",
                            "x_y_title_color","x_y_title_font",
                            "x_y2_lable_color","x_y2_lable_font",
                            "x_y2_title_color","x_y2_title_font",
                            "x_x_lable_color","x_x_lable_font",
                            "x_x_title_color","x_x_title_font","x_outline_color"
                            ,"x_error_code","x_error_message"}
                    ;
    public static int[][] properties_paramtypes =new int[][]{
            {java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},{java.sql.Types.VARCHAR,0},
            {java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,0},{java.sql.Types.VARCHAR,0},
            {java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},
            {java.sql.Types.INTEGER,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,0},
            {java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},{java.sql.Types.VARCHAR,0},
            {java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,0},{java.sql.Types.VARCHAR,0},
            {java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},
            {java.sql.Types.INTEGER,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},
            {java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},
            {java.sql.Types.INTEGER,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},
            {java.sql.Types.INTEGER,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,0},
            {java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},{java.sql.Types.VARCHAR,0},
            {java.sql.Types.INTEGER,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},
            {java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},
            {java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},
            {java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},
            {java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},
            {java.sql.Types.VARCHAR,0},
            {java.sql.Types.INTEGER,2},{java.sql.Types.VARCHAR,2}
    };
    /**
     * Names for process_chart_dash_rel, used by processDashboardPresentationRelDashboardDetails.
     * That method sends ADD in x_mode where IUP_MESSAGE yields INSERT.
     */
    static String[]associateddashboard_param=new String[]
                {"x_mode","x_parent_dashboard_id","x_parent_presentation_id","x_child_dashboard_id"
                        ,"x_created_by","x_last_updated_by","x_comments",
                        "x_xml","x_error_code",
                        "x_error_message"}
                ;
    public static int[][] associateddashboard_paramtypes =new int[][]{
            {java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},
            {java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},{java.sql.Types.VARCHAR,0},
            {java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,2},{java.sql.Types.VARCHAR,2}
    };
    /**
     * Same shape as insertreportparam_assosiated, with x_child_dashboard_id in place of
     * x_report_id. processDashboardPresentationRelDashboardParamDetails fills every entry, using
     * constant "0" values for x_presentation_column_id and x_input_value.
     */
    static String[]associateddashboard_param_param=new String[]{"x_mode","x_parent_dashboard_id","x_parent_presentation_id","x_child_dashboard_id","x_parameter_name"
                    ,"x_input_metric_id","x_input_column_sequence","x_presentation_column_id","x_input_value","x_created_by","x_last_updated_by","x_xml"
                    ,"x_comments","x_error_code","x_error_message"}
                    ;
    public static int[][] associateddashboard_param_paramtypes =new int[][]{
            {java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},
            {java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},
            {java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},{java.sql.Types.VARCHAR,0},
            {java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,2},{java.sql.Types.VARCHAR,2}
    };
    /**
     * One row per section of the dashboard object: sub-layer name, IUP configuration key, XML
     * element tag, display label. The first three columns of all 13 rows are the same triples that
     * processDashboardPresentationDetails... no, that processDashboardDetails pairs in its
     * branches, so a section added, renamed or re-keyed here needs the same change there. The
     * configuration keys and tags are also the ones the export sections and import handlers use.
     */
    static String[][] objectListArray = new String[][]{
            {"ByDefault",     "IUP-DASHBOARDS",                "DASHBOARD_DETAILS",              "Dashboard Details"},
            {"presentationdetails"   ,     "IUP-PRESENTATIONS",                 "DASHBOARD_CHART",                "Chart Details"},
            {"presentationcolumndetails",     "IUP-PRESENTATION-COLUMNS",       "ASSIGNED_INFOLET",               "Presentation Column Details"},
            {"presentationfilterdetails" ,    "IUP-PRESENTATION-FILTERS",      "PRESENTATION_METRIC_FILTER",     "Chart Level Filter Details"},
            {"presentationfilterparameterdetails",     "IUP-DASHBOARD-FILTER_PARAMETERS",    "PRESENTATION_METRIC_FILTER_PARAMETER",             "Chart Level Filter Parameter Details"},
            {"infoletelvelfilters"   ,     "IUP-PRESENTATION-INFOLET-FILTERS",          "PRESENTATION_INFOLET_LEVEL_FILTERS",           "Infolet Level Filter Details"},
            {"colorconditions"     ,       "IUP-PRESENTATION-COLOR-CONDITION",      "COLOR_CONDITIONS",          "Chart Color Condition Details"},
            {"reports"         ,           "IUP-PRESENTATION-REPORTS",     "ASSOCIATED_REPORTS",          "Related Report Details"},
            {"reportparameters" ,           "IUP-PRESENTATION-REPORT_PARAMS",     "REPORT_PARAM_INFO",           "Related Report Parameter Details"},
            {"childdash"      ,           "IUP-PRESENTATION-DASHBAORDS",    "ASSOCIATED_DASHBOARDS",         "Related Dashbaord Details"},
            {"childdashparam",           "IUP-PRESENTATION-DASHBAORDS-PARAM",    "DASHBOARD_PARAM_INFO",         "Related Dashboard Parameter Details"} ,
            {"statistics"     ,            "IUP-PRESENTATION-STATISTICS",     "DASHBOARD_STATISTICS",           "Dashboard Statistic Details"},
            {"properties"     ,            "IUP-PRESENTATION-PROPERTIES",     "CHART_PROPERTIES",           "Dashboard Properties Details"},
    };


    // INSTANCE METHODS
    /**
     * Returns the element holding the modified dashboard objects,
     * built from the object list of this class.
     */

    public Element getModifiedObjectElement(Connection db,
                                            String Data_Element,
                                            Document doc,
                                            String objectType
    )
    {
        // All dashboard specifics come from objectListArray; the element itself is built by the
        // inherited getBaseModifiedObjectElement.
        return getBaseModifiedObjectElement(db,Data_Element,doc,objectType, objectListArray);
    }
    
    /**
     * Collects the chart properties of every DASHBOARD_CHART element, each tagged
     * with the name of its presentation, under one PRESENTATION_PROPERTY_DETAILS element.
     */
    public Element preparePresentationDashboardPropertyElements(Element eAppDataElement, Document doc){
			// presenation_name is set only when a PRESENTATION_NAME child is met, and it is never
			// reset between charts. So PRESENTATION_NAME must come before CHART_PROPERTIES inside
			// each DASHBOARD_CHART. Otherwise the previous chart's name is written, or null for
			// the first chart.
			String  presenation_name = null;
			
            // getElementsByTagName returns DASHBOARD_CHART elements at any depth below
            // eAppDataElement, in document order.
            NodeList presentationsNodeList = eAppDataElement.getElementsByTagName("DASHBOARD_CHART");
            
            Element ePresentationMain=doc.createElement("PRESENTATION_PROPERTY_DETAILS");
            
            // Each non-empty CHART_PROPERTIES child of a chart yields one output entry. A chart
            // with two such children therefore gives two entries carrying the same presentation
            // name.
            for(int p = 0; p < presentationsNodeList.getLength();p++){
                            Element ePresentation = (Element)presentationsNodeList.item(p);
                            NodeList papram = ePresentation.getChildNodes();
                            for(int l=0;l<papram.getLength();l++)
                            {
                            	Node nodedashboard = papram.item(l);
                            	
                            	if(nodedashboard.getNodeName().equals("PRESENTATION_NAME"))
                            	{
                            		presenation_name = getTheNodeValue(nodedashboard);
                            	}
                            	// hasChildNodes excludes an empty <CHART_PROPERTIES/>. A chart
                            	// without property values produces no entry, so it never reaches
                            	// the per-chart merge in processPresentationPropertiesDetails.
                            	if(nodedashboard.hasChildNodes() && nodedashboard.getNodeName().equals("CHART_PROPERTIES")){
                                    Element eCProperties = doc.createElement("CHART_PROPERTIES");
                                    
                                    Element eCPpresenation_name = doc.createElement("PRESENTATION_NAME");
                                	Text textNodePresNAme = doc.createCDATASection(presenation_name);
                                	eCPpresenation_name.appendChild(textNodePresNAme);
                                	eCProperties.appendChild(eCPpresenation_name);
                                    
                            		NodeList papramNodes = ((Element)nodedashboard).getChildNodes();
                                    for(int n=0;n<papramNodes.getLength();n++)
                                    {
                                    	Node dashboardNodes = papramNodes.item(n);

                                    	// Only children named in this list are copied, each into a
                                    	// new element of the same name holding its text as CDATA.
                                    	// Any other child is skipped, including whitespace text
                                    	// nodes, whose node name is #text.
                                    	if(dashboardNodes.getNodeName().equals("BACKGROUND") || dashboardNodes.getNodeName().equals("PLOT_AREA_COLOR") || dashboardNodes.getNodeName().equals("BORDER_TYPE") || dashboardNodes.getNodeName().equals("BORDER_WIDTH") || dashboardNodes.getNodeName().equals("GRID_COLOR") 
                                    	|| dashboardNodes.getNodeName().equals("GRID_SHOWING") || dashboardNodes.getNodeName().equals("Y_LABLE_ROTATION") || dashboardNodes.getNodeName().equals("Y_TITLE_ADJUST") || dashboardNodes.getNodeName().equals("Y_TITLE_SHOWING") || dashboardNodes.getNodeName().equals("Y_TITLE_ROTATION") 
                                    	|| dashboardNodes.getNodeName().equals("Y_TITLE_TEXT") || dashboardNodes.getNodeName().equals("Y_MIN") || dashboardNodes.getNodeName().equals("Y_MAX") || dashboardNodes.getNodeName().equals("X_LABLE_ROTATION") || dashboardNodes.getNodeName().equals("X_TITLE_ADJUST") 
                                    	|| dashboardNodes.getNodeName().equals("X_TITLE_SHOWING") || dashboardNodes.getNodeName().equals("X_TITLE_ROTATION") || dashboardNodes.getNodeName().equals("X_TITLE_TEXT") || dashboardNodes.getNodeName().equals("X_MIN") || dashboardNodes.getNodeName().equals("X_MAX") 
                                    	|| dashboardNodes.getNodeName().equals("Y_ORIGIN") || dashboardNodes.getNodeName().equals("THRESHOLD_LOW") || dashboardNodes.getNodeName().equals("THRESHOLD_HIGH") || dashboardNodes.getNodeName().equals("CREATED_BY") || dashboardNodes.getNodeName().equals("CREATION_DATE") 
                                    	|| dashboardNodes.getNodeName().equals("LAST_UPDATED_BY") || dashboardNodes.getNodeName().equals("LAST_UPDATE_DATE") || dashboardNodes.getNodeName().equals("SORT_AXIS_NUM") || dashboardNodes.getNodeName().equals("SORT_ORDER") || dashboardNodes.getNodeName().equals("SCROLLER_RECORDS") 
                                    	|| dashboardNodes.getNodeName().equals("Y2_LABLE_ROTATION") || dashboardNodes.getNodeName().equals("Y2_TITLE_ADJUST") || dashboardNodes.getNodeName().equals("Y2_TITLE_SHOWING") || dashboardNodes.getNodeName().equals("Y2_TITLE_ROTATION") || dashboardNodes.getNodeName().equals("Y2_TITLE_TEXT") 
                                    	|| dashboardNodes.getNodeName().equals("Y2_MIN") || dashboardNodes.getNodeName().equals("Y2_MAX") || dashboardNodes.getNodeName().equals("V_GRID_COLOR") || dashboardNodes.getNodeName().equals("V_GRID_SHOWING") || dashboardNodes.getNodeName().equals("Y_LABLE_FONT") 
                                    	|| dashboardNodes.getNodeName().equals("Y_LABLE_COLOR") || dashboardNodes.getNodeName().equals("Y_TITLE_FONT") || dashboardNodes.getNodeName().equals("Y_TITLE_COLOR") || dashboardNodes.getNodeName().equals("Y2_LABLE_FONT") || dashboardNodes.getNodeName().equals("Y2_LABLE_COLOR") 
                                    	|| dashboardNodes.getNodeName().equals("Y2_TITLE_FONT") || dashboardNodes.getNodeName().equals("Y2_TITLE_COLOR") || dashboardNodes.getNodeName().equals("X_LABLE_FONT") || dashboardNodes.getNodeName().equals("X_LABLE_COLOR") || dashboardNodes.getNodeName().equals("X_TITLE_FONT") 
                                    	|| dashboardNodes.getNodeName().equals("X_TITLE_COLOR") || dashboardNodes.getNodeName().equals("OUTLINE_COLOR") || dashboardNodes.getNodeName().equals("XML") || dashboardNodes.getNodeName().equals("COMMENTS")){
                                    		// The cast is reached only for the listed names, which
                                    		// are element names, so text and comment nodes never
                                    		// get here.
                                    		String node_value=getTheNodeValue((Element)dashboardNodes);
	                                	
                                    		Element ele_column_name = doc.createElement(dashboardNodes.getNodeName());
                                            Text textNode_column_number = doc.createCDATASection(node_value);
                                            ele_column_name.appendChild(textNode_column_number);
                                            eCProperties.appendChild(ele_column_name);
                                    	}
                                    }
                                    // Each appended CHART_PROPERTIES starts with
                                    // PRESENTATION_NAME. processPresentationPropertiesDetails
                                    // later matches it to its database row by that name alone.
                                    ePresentationMain.appendChild(eCProperties);
                                }
                            }
            }
            return ePresentationMain;
   }

	/**
	 * To prepare the xml for Dashboard Presentation properties.
	 * 
	 * @param conn
	 * @param origEle
	 * @param newEle
	 * @param dashboard_id
	 * @param presentation_id
	 * @param desginationLevelId
	 * @return
	 */
	public Element processPresentationPropertiesDetails(Connection conn, Element origEle,
			Document newEle,int dashboard_id,int presentation_id,int desginationLevelId) {

		// Root that receives one merged CHART_PROPERTIES element per flattened chart entry. It is
		// later replaced by the return value of checkNodesToDelete. If an exception occurs,
		// whatever has been appended so far is returned.
		Element process_PresentationPropertiesResult = newEle
				.createElement("PRESENTATION_PROPERTY_DETAILS");
		/*
		 * Fetch the values of each presentation from the database, merge them
		 * with the xml nodes and then check which nodes are to be deleted.
		 */
		String sql=null;
		PreparedStatement stmt = null;
 		ResultSet rs = null;

		try {

			IupXMLlayer.debuglog("IupXMLDashboard",
					"processPresentationPropertiesDetails.... ");

			Element currentEle = null;
			Element cendEle = null;
	 
			// tableName is the IUP configuration key passed to createstringarray and the merge
			// helpers, not a database table. The SQL below reads SI_PRESENTATION_PROPERTIES.
			final String tableName = "IUP-PRESENTATION-PROPERTIES";
 			final String parentEleName = "CHART_PROPERTIES";
			final String nextELe = "CHART_PROPERTIES";

			// This one-entry array is passed to checkNodesToDelete in the same position where the
			// other sections pass their key column names.
			String[] nodesToBeSkipedIn = {"PRESENTATION_NAME"} ;
			// SINGLENODE is the match mode given to combineXMLandDatabaseValues and
			// checkNodesToDelete by most sections. processPresentationDetails passes
			// DASHBOARD_CHART and DASHBOARD_SPEC instead, and the dashboard row in createResultXML
			// uses DASHBOARD_SPEC.
			final String match_flag = "SINGLENODE";


			// Generate the dynamic SQL and execute
		 
			cendEle = preparePresentationDashboardPropertyElements(origEle, newEle);

			// The working list comes from the flattened copy built just above, not from the
			// original XML. Each item is therefore one CHART_PROPERTIES element headed by its
			// chart's PRESENTATION_NAME.
			NodeList endEleList = cendEle
					.getElementsByTagName(parentEleName);

			// createstringarray reads the column configuration for the key once. The same array
			// goes to every merge call of this method, both per chart and in the final deletion
			// check.
			String[][] tableDetails = createstringarray(conn, tableName);

			IupXMLlayer.debuglog("IupXMLDashboard", "Presentation Property Nodes " + endEleList.getLength());
	
			for (int s = 0; s <= (endEleList.getLength() - 1); s++) {

				currentEle = (Element) endEleList.item(s);

				String namevalue = getObjectName(currentEle, "PRESENTATION_NAME");

				// presentation_id here holds the enterprise id that createResultXML passes in, and
				// it goes into the slot the other sections use for the enterprise.
				// desginationLevelId holds the user id. A result of 0 means no presentation of
				// that name is linked to the dashboard yet.
				int tmpinc = convert.getPresentationId(conn, presentation_id,dashboard_id , namevalue, desginationLevelId);

				if (tmpinc!=0) {

					// NVL reports NULL numeric properties as 0; for example, a NULL Y_MAX comes
					// out as 0. After import, processDashboard turns 0 back into NULL for scroller
					// records, both thresholds and the Y and Y2 limits. It does not do this for
					// the rotations, border width or sort axis.
					sql="SELECT " +
							"\t(select presentation_name from si_presentations_t where " +
							"PRESENTATION_ID=a.presentation_id) PRESENTATION_NAME, " +
							"background  BACKGROUND," +
							"plot_area_color  PLOT_AREA_COLOR," +
							"border_type  BORDER_TYPE," +
							" NVL(border_width,0)  BORDER_WIDTH," +
							"grid_color  GRID_COLOR," +
							"grid_showing  GRID_SHOWING," +
							" NVL(y_lable_rotation,0)  Y_LABLE_ROTATION," +
							"y_title_adjust  Y_TITLE_ADJUST," +
							"y_title_showing  Y_TITLE_SHOWING," +
							" NVL(y_title_rotation,0)  Y_TITLE_ROTATION," +
							"y_title_text  Y_TITLE_TEXT," +
							"NVL(y_min,0)  Y_MIN," +
							" NVL(y_max,0)  Y_MAX," +
							"NVL(x_lable_rotation,0)  X_LABLE_ROTATION," +
							"x_title_adjust  X_TITLE_ADJUST," +
							"\tx_title_showing  X_TITLE_SHOWING," +
							"NVL(x_title_rotation,0)  X_TITLE_ROTATION," +
							"x_title_text  X_TITLE_TEXT," +
							"\tx_min  X_MIN," +
							"x_max  X_MAX," +
							"y_origin  Y_ORIGIN," +
							"NVL(threshold_low,0)  THRESHOLD_LOW," +
							"\tNVL(threshold_high,0)  THRESHOLD_HIGH," +
							"NVL(sort_axis_num,0)  SORT_AXIS_NUM," +
							"sort_order  SORT_ORDER," +
							"\tNVL(scroller_records,0)  SCROLLER_RECORDS," +
							"NVL(y2_lable_rotation,0)  Y2_LABLE_ROTATION," +
							"y2_title_adjust  Y2_TITLE_ADJUST," +
							"\ty2_title_showing  Y2_TITLE_SHOWING," +
							"NVL(y2_title_rotation,0)  Y2_TITLE_ROTATION," +
							"y2_title_text  Y2_TITLE_TEXT," +
							"\tNVL(y2_min,0)  Y2_MIN," +
							"NVL(y2_max,0)  Y2_MAX," +
							"v_grid_color  V_GRID_COLOR," +
							"\tv_grid_showing  V_GRID_SHOWING," +
							"y_lable_font  Y_LABLE_FONT," +
							"y_lable_color  Y_LABLE_COLOR," +
							"\ty_title_font  Y_TITLE_FONT," +
							"\ty_title_color  Y_TITLE_COLOR," +
							"y2_lable_font  Y2_LABLE_FONT," +
							"\ty2_lable_color  Y2_LABLE_COLOR," +
							"\ty2_title_font  Y2_TITLE_FONT," +
							"y2_title_color  Y2_TITLE_COLOR," +
							"\tx_lable_font  X_LABLE_FONT," +
							"x_lable_color  X_LABLE_COLOR," +
							"x_title_font  X_TITLE_FONT," +
							"\tx_title_color  X_TITLE_COLOR," +
							"outline_color  OUTLINE_COLOR," +
							"xml  XML," +
							"comments  COMMENTS " +
							" FROM SI_PRESENTATION_PROPERTIES a WHERE " +
							" PRESENTATION_ID=" + tmpinc + "";

				} else {

					// No presentation id: combineXMLandDatabaseValues still runs for the chart,
					// now with no database row to compare against.
					sql=failed_query;
				}

				IupXMLlayer.debuglog("IupXMLDashboard", sql);
				stmt = SQLHelper.prepareStatement(
						conn, sql);

				// A null statement skips this chart entirely, and nothing is appended for it.
				if (stmt == null)
					continue;
				rs = SQLHelper.executeQuery(conn, stmt);

				// The result set and statement are closed right after each merge. The finally
				// block then only has the last pair assigned to these variables to close.
				process_PresentationPropertiesResult.appendChild(combineXMLandDatabaseValues(
						rs, currentEle, newEle, match_flag, tableDetails,nextELe, tableName,conn));
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}

			// Fetch the properties of all presentations of the dashboard
			if (dashboard_id != 0) {

				// Second pass: every properties row of every presentation on the dashboard,
				// whether or not the chart appeared in the XML. With a dashboard id of 0, the
				// empty failed_query is used instead, so checkNodesToDelete receives no database
				// rows.
				sql="SELECT " +
						"\t(select presentation_name from si_presentations_t where " +
						"PRESENTATION_ID=a.presentation_id) PRESENTATION_NAME, " +
						"background  BACKGROUND," +
						"plot_area_color  PLOT_AREA_COLOR," +
						"border_type  BORDER_TYPE," +
						" NVL(border_width,0)  BORDER_WIDTH," +
						"grid_color  GRID_COLOR," +
						"grid_showing  GRID_SHOWING," +
						" NVL(y_lable_rotation,0)  Y_LABLE_ROTATION," +
						"y_title_adjust  Y_TITLE_ADJUST," +
						"y_title_showing  Y_TITLE_SHOWING," +
						" NVL(y_title_rotation,0)  Y_TITLE_ROTATION," +
						"y_title_text  Y_TITLE_TEXT," +
						"NVL(y_min,0)  Y_MIN," +
						" NVL(y_max,0)  Y_MAX," +
						"NVL(x_lable_rotation,0)  X_LABLE_ROTATION," +
						"x_title_adjust  X_TITLE_ADJUST," +
						"\tx_title_showing  X_TITLE_SHOWING," +
						"NVL(x_title_rotation,0)  X_TITLE_ROTATION," +
						"x_title_text  X_TITLE_TEXT," +
						"\tx_min  X_MIN," +
						"x_max  X_MAX," +
						"y_origin  Y_ORIGIN," +
						"NVL(threshold_low,0)  THRESHOLD_LOW," +
						"\tNVL(threshold_high,0)  THRESHOLD_HIGH," +
						"NVL(sort_axis_num,0)  SORT_AXIS_NUM," +
						"sort_order  SORT_ORDER," +
						"\tNVL(scroller_records,0)  SCROLLER_RECORDS," +
						"NVL(y2_lable_rotation,0)  Y2_LABLE_ROTATION," +
						"y2_title_adjust  Y2_TITLE_ADJUST," +
						"\ty2_title_showing  Y2_TITLE_SHOWING," +
						"NVL(y2_title_rotation,0)  Y2_TITLE_ROTATION," +
						"y2_title_text  Y2_TITLE_TEXT," +
						"\tNVL(y2_min,0)  Y2_MIN," +
						"NVL(y2_max,0)  Y2_MAX," +
						"v_grid_color  V_GRID_COLOR," +
						"\tv_grid_showing  V_GRID_SHOWING," +
						"y_lable_font  Y_LABLE_FONT," +
						"y_lable_color  Y_LABLE_COLOR," +
						"\ty_title_font  Y_TITLE_FONT," +
						"\ty_title_color  Y_TITLE_COLOR," +
						"y2_lable_font  Y2_LABLE_FONT," +
						"\ty2_lable_color  Y2_LABLE_COLOR," +
						"\ty2_title_font  Y2_TITLE_FONT," +
						"y2_title_color  Y2_TITLE_COLOR," +
						"\tx_lable_font  X_LABLE_FONT," +
						"x_lable_color  X_LABLE_COLOR," +
						"x_title_font  X_TITLE_FONT," +
						"\tx_title_color  X_TITLE_COLOR," +
						"outline_color  OUTLINE_COLOR," +
						"xml  XML," +
						"comments  COMMENTS " +
						" FROM SI_PRESENTATION_PROPERTIES a WHERE  " +
						" PRESENTATION_ID IN (SELECT PRESENTATION_ID FROM SI_DASHBOARD_PRESENTATIONS WHERE  DASHBOARD_ID=" +
						dashboard_id + ")";

			} else {

				sql=failed_query;
			}

			IupXMLlayer.debuglog("IupXMLDashboard", sql);
			stmt = SQLHelper.prepareStatement(
					conn, sql);

			if (stmt != null) {
				// GetResultsetNodes turns the rows into CHART_PROPERTIES nodes under a
				// DATABASE_XML container. checkNodesToDelete then compares them with the flattened
				// XML, using PRESENTATION_NAME.
				rs = SQLHelper.executeQuery(conn, stmt);

				// check which nodes are to be deleted
				process_PresentationPropertiesResult = checkNodesToDelete(
						process_PresentationPropertiesResult,
						GetResultsetNodes(rs, tableDetails, newEle, parentEleName, "DATABASE_XML"),
						cendEle, parentEleName, newEle, tableDetails,
						nodesToBeSkipedIn,nextELe, match_flag, tableName,conn);
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}

 
		} catch (Exception exception) {

			// Any exception, including a SQL error for a single chart, ends the whole section.
			// This section writes it only to the debug log, whereas the other export sections use
			// errorlog.
			IupXMLlayer.debuglog("IupXMLDashboard", "error in " + exception);
 
		} finally {
			try {
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			} catch (Exception exception) {
				IupXMLlayer.errorlog("IupXMLDashboard","Exception: in finally:"
								+ exception.getMessage());

			}
		}

		return process_PresentationPropertiesResult;

	}

	/**
	 * @param origEle
	 * @param dashboard_name
	 * @param statType
	 * @param newEle
	 * @return
	 */
	public Element processdashBoardStatistics(Element origEle, String dashboard_name, String statType, Document newEle) {

		// The output fields are named after the column aliases of the statistics export query:
		// COLOR, CONSTANT_VALUE, LABEL, SUBGROUP_SIZE, LOWER_SPEC_LIMIT, UPPER_SPEC_LIMIT,
		// INCLUDE_TEST1 to 3 and STATISTIC_TYPE. They are also the keys that
		// processDashboardPresentationStatisticsDetails reads on import.
		Element process_Statistics = newEle
				.createElement("DASHBOARD_STATISTICS");

		// Prepare the node and extract the values for the statistic type

		String value = null;

		Element dashboard_Ele = newEle.createElement("PRESENTATION_NAME");
		Element subGrp_Split_Type = newEle.createElement("STATISTIC_TYPE");

		dashboard_Ele.appendChild(newEle.createCDATASection(dashboard_name));
		process_Statistics.appendChild(dashboard_Ele);

		subGrp_Split_Type.appendChild(newEle
				.createCDATASection(statType));

		process_Statistics.appendChild(subGrp_Split_Type);

		// Each plot type maps its own tags onto the shared fields and writes "0" for fields it has
		// no tag for. For example, XBAR_PLOT takes COLOR from XBAR_COLOR and SUBGROUP_SIZE from
		// XBAR_GROUP_SIZE, and writes "0" for CONSTANT_VALUE and both spec limits. Only
		// CONSTANT_PLOT writes a LABEL.
		if (statType.equals("CONSTANT_PLOT")) {

			value = getObjectName(
					origEle,
					"CONSTANT_COLOR");

			Element constant_clr = newEle.createElement("COLOR");
			constant_clr.appendChild(newEle.createCDATASection(value));

			process_Statistics.appendChild(constant_clr);
			
			value = getObjectName(
					origEle,
					"CONSTANT_VALUE");
			Element constant_value = newEle
					.createElement("CONSTANT_VALUE");
			constant_value
					.appendChild(newEle.createCDATASection(value));
			process_Statistics.appendChild(constant_value);
			
			value = getObjectName(
					origEle,
					"CONSTANT_LABEL");
			Element label = newEle.createElement("LABEL");
			label.appendChild(newEle.createCDATASection(value));
			process_Statistics.appendChild(label);
			
			// A constant line has no spec limits or subgroup, so those three fields are fixed at
			// "0".
			Element lsl = newEle
					.createElement("LOWER_SPEC_LIMIT");
			lsl.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(lsl);

			Element usl = newEle
					.createElement("UPPER_SPEC_LIMIT");
			usl.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(usl);
			
			Element subgrpSize = newEle
					.createElement("SUBGROUP_SIZE");
			subgrpSize
					.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(subgrpSize);
		} else if (statType.equals("R_CHART_PLOT")) {

			// The R chart takes its subgroup size from R_CHART_GROUP_SIZE and its color from
			// R_CHART_COLOR. Its constant and both limits are fixed at "0".
			value = getObjectName(
					origEle,
					"R_CHART_GROUP_SIZE");
			Element r_chrt_subgroup_size = newEle
					.createElement("SUBGROUP_SIZE");
			r_chrt_subgroup_size.appendChild(newEle
					.createCDATASection(value));
			process_Statistics.appendChild(r_chrt_subgroup_size);
			
			value = getObjectName(
					origEle,
					 "R_CHART_COLOR" );
			Element constant_clr = newEle.createElement("COLOR");
			constant_clr.appendChild(newEle.createCDATASection(value));
			process_Statistics.appendChild(constant_clr);
			
			Element constant_cont_value = newEle
					.createElement("CONSTANT_VALUE");
			constant_cont_value.appendChild(newEle
					.createCDATASection("0"));
			
			process_Statistics.appendChild(constant_cont_value);
			
			Element lsl = newEle
					.createElement("LOWER_SPEC_LIMIT");
			lsl.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(lsl);

			Element usl = newEle
					.createElement("UPPER_SPEC_LIMIT");
			usl.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(usl);

		}else if (statType.equals("MOVING_RANGE_CHART_PLOT")) {

			// The moving range chart only contributes a color; every numeric field is "0".
			value = getObjectName(
					origEle,
					"MOVING_RANGE_CHART_COLOR");
			Element constant_clr = newEle.createElement("COLOR");
			constant_clr.appendChild(newEle.createCDATASection(value));
			process_Statistics.appendChild(constant_clr);
			
			Element constant_cont_value = newEle
					.createElement("CONSTANT_VALUE");
			constant_cont_value.appendChild(newEle
					.createCDATASection("0"));
			
			process_Statistics.appendChild(constant_cont_value);
			
			Element lsl = newEle
					.createElement("LOWER_SPEC_LIMIT");
			lsl.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(lsl);

			Element usl = newEle
					.createElement("UPPER_SPEC_LIMIT");
			usl.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(usl);
			
			Element subgrpSize = newEle
					.createElement("SUBGROUP_SIZE");
			subgrpSize
					.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(subgrpSize);

		}else if (statType.equals("XBAR_PLOT")) {

			// The XBAR plot contributes its color and its group size; the constant and both limits
			// are "0".
			value = getObjectName(
					origEle,
					"XBAR_COLOR");
			Element constant_clr = newEle.createElement("COLOR");
			constant_clr.appendChild(newEle.createCDATASection(value));
			process_Statistics.appendChild(constant_clr);
			
			value = getObjectName(
					origEle,
					"XBAR_GROUP_SIZE");
			Element xbarchrt_subgroup_size = newEle
					.createElement("SUBGROUP_SIZE");
			xbarchrt_subgroup_size.appendChild(newEle
					.createCDATASection(value));
			process_Statistics.appendChild(xbarchrt_subgroup_size);
			
			Element constant_cont_value = newEle
					.createElement("CONSTANT_VALUE");
			constant_cont_value.appendChild(newEle
					.createCDATASection("0"));
			
			process_Statistics.appendChild(constant_cont_value);
			
			Element lsl = newEle
					.createElement("LOWER_SPEC_LIMIT");
			lsl.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(lsl);

			Element usl = newEle
					.createElement("UPPER_SPEC_LIMIT");
			usl.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(usl);
			
		}else if (statType.equals("PROCESS_CAPABILITIES_CHART_PLOT")) {

			// Process capability is the only type whose spec limits come from the XML, as
			// PC_LOWER_SPEC_LIMIT and PC_UPPER_SPEC_LIMIT. Its subgroup size comes from
			// PC_GROUP_SIZE.
			value = getObjectName(
					origEle,
					"PC_CHART_COLOR");
			Element constant_clr = newEle.createElement("COLOR");
			constant_clr.appendChild(newEle.createCDATASection(value));
			process_Statistics.appendChild(constant_clr);
			
			Element constant_cont_value = newEle
					.createElement("CONSTANT_VALUE");
			constant_cont_value.appendChild(newEle
					.createCDATASection("0"));
			
			process_Statistics.appendChild(constant_cont_value);
			
			value = getObjectName(
					origEle,
					"PC_LOWER_SPEC_LIMIT");
			Element lsl = newEle
					.createElement("LOWER_SPEC_LIMIT");
			lsl.appendChild(newEle.createCDATASection(value));
			process_Statistics.appendChild(lsl);
			
			value = getObjectName(
					origEle,
					"PC_UPPER_SPEC_LIMIT");
			Element usl = newEle
					.createElement("UPPER_SPEC_LIMIT");
			usl.appendChild(newEle.createCDATASection(value));
			process_Statistics.appendChild(usl);
			
			value = getObjectName(
					origEle,
					"PC_GROUP_SIZE");
			Element subgrpSize = newEle
					.createElement("SUBGROUP_SIZE");
			subgrpSize
					.appendChild(newEle.createCDATASection(value));
			process_Statistics.appendChild(subgrpSize);

		}else if (statType.equals("MEDIAN_PLOT")) {

			// Median, individual and mean plots differ only in the tag their color is read from;
			// all their numeric fields are "0".
			value = getObjectName(
					origEle,
					"MEDIAN_COLOR");
			Element constant_clr = newEle.createElement("COLOR");
			constant_clr.appendChild(newEle.createCDATASection(value));
			process_Statistics.appendChild(constant_clr);
			
			Element constant_cont_value = newEle
					.createElement("CONSTANT_VALUE");
			constant_cont_value.appendChild(newEle
					.createCDATASection("0"));
			
			process_Statistics.appendChild(constant_cont_value);
			
			Element lsl = newEle
					.createElement("LOWER_SPEC_LIMIT");
			lsl.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(lsl);

			Element usl = newEle
					.createElement("UPPER_SPEC_LIMIT");
			usl.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(usl);
			
			Element subgrpSize = newEle
					.createElement("SUBGROUP_SIZE");
			subgrpSize
					.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(subgrpSize);

		}else if (statType.equals("INDIVIDUAL_CHART_PLOT")) {

			value = getObjectName(
					origEle,
					"INDIVIDUAL_CHART_COLOR");
			Element constant_clr = newEle.createElement("COLOR");
			constant_clr.appendChild(newEle.createCDATASection(value));
			process_Statistics.appendChild(constant_clr);
			
			Element constant_cont_value = newEle
					.createElement("CONSTANT_VALUE");
			constant_cont_value.appendChild(newEle
					.createCDATASection("0"));
			
			process_Statistics.appendChild(constant_cont_value);
			
			Element lsl = newEle
					.createElement("LOWER_SPEC_LIMIT");
			lsl.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(lsl);

			Element usl = newEle
					.createElement("UPPER_SPEC_LIMIT");
			usl.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(usl);
			
			Element subgrpSize = newEle
					.createElement("SUBGROUP_SIZE");
			subgrpSize
					.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(subgrpSize);

		}else if (statType.equals("S_CHART_PLOT")) {

			// The S chart mirrors the R chart: a color from S_CHART_COLOR and a subgroup size from
			// S_CHART_GROUP_SIZE.
			value = getObjectName(
					origEle,
					"S_CHART_COLOR");
			
			Element constant_clr = newEle.createElement("COLOR");
			constant_clr.appendChild(newEle.createCDATASection(value));
			process_Statistics.appendChild(constant_clr );
		
			value = getObjectName(
					origEle,
					"S_CHART_GROUP_SIZE");
			Element r_chrt_subgroup_size = newEle
					.createElement("SUBGROUP_SIZE");
			r_chrt_subgroup_size.appendChild(newEle
					.createCDATASection(value));
			process_Statistics.appendChild(r_chrt_subgroup_size);
			
			Element constant_cont_value = newEle
					.createElement("CONSTANT_VALUE");
			constant_cont_value.appendChild(newEle
					.createCDATASection("0"));
			
			process_Statistics.appendChild(constant_cont_value);
			
			Element lsl = newEle
					.createElement("LOWER_SPEC_LIMIT");
			lsl.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(lsl);

			Element usl = newEle
					.createElement("UPPER_SPEC_LIMIT");
			usl.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(usl);
			

		}else if (statType.equals("S_CHART_PLOT")) {

			value = getObjectName(
					origEle,
					"S_CHART_COLOR");
			
			Element constant_clr = newEle.createElement("COLOR");
			constant_clr.appendChild(newEle.createCDATASection(value));
			process_Statistics.appendChild(constant_clr );
		
			value = getObjectName(
					origEle,
					"S_CHART_GROUP_SIZE");
			Element r_chrt_subgroup_size = newEle
					.createElement("SUBGROUP_SIZE");
			r_chrt_subgroup_size.appendChild(newEle
					.createCDATASection(value));
			process_Statistics.appendChild(r_chrt_subgroup_size);
			
			Element constant_cont_value = newEle
					.createElement("CONSTANT_VALUE");
			constant_cont_value.appendChild(newEle
					.createCDATASection("0"));
			
			process_Statistics.appendChild(constant_cont_value);
			
			Element lsl = newEle
					.createElement("LOWER_SPEC_LIMIT");
			lsl.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(lsl);

			Element usl = newEle
					.createElement("UPPER_SPEC_LIMIT");
			usl.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(usl);
			
		}else if (statType.equals("MEAN_PLOT")) {

			value = getObjectName(
					origEle,
					"MEAN_COLOR");
			Element constant_clr = newEle.createElement("COLOR");
			constant_clr.appendChild(newEle.createCDATASection(value));
			process_Statistics.appendChild(constant_clr);
			
			Element constant_cont_value = newEle
					.createElement("CONSTANT_VALUE");
			constant_cont_value.appendChild(newEle
					.createCDATASection("0"));
			
			process_Statistics.appendChild(constant_cont_value);
			
			Element lsl = newEle
					.createElement("LOWER_SPEC_LIMIT");
			lsl.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(lsl);

			Element usl = newEle
					.createElement("UPPER_SPEC_LIMIT");
			usl.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(usl);
			
			Element subgrpSize = newEle
					.createElement("SUBGROUP_SIZE");
			subgrpSize
					.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(subgrpSize);

		}
		// The three test flags are copied for every plot type. A type matched by none of the
		// branches gives a node with only PRESENTATION_NAME, STATISTIC_TYPE and these three
		// fields.
		String inclTest1String = getObjectName(
				origEle,
				"INCLUDE_TEST1");
		Element incluTest1 = newEle.createElement("INCLUDE_TEST1");
		incluTest1.appendChild(newEle.createCDATASection(inclTest1String));
		process_Statistics.appendChild(incluTest1);

		String inclTest2String = getObjectName(
				origEle,
				"INCLUDE_TEST2");
		Element incluTest2 = newEle.createElement("INCLUDE_TEST2");
		incluTest2.appendChild(newEle.createCDATASection(inclTest2String));
		process_Statistics.appendChild(incluTest2);
		
		String inclTest3String = getObjectName(
				origEle,
				"INCLUDE_TEST3");
		Element incluTest3 = newEle.createElement("INCLUDE_TEST3");
		incluTest3.appendChild(newEle.createCDATASection(inclTest3String));
		process_Statistics.appendChild(incluTest3);

		return process_Statistics;

	}
	 

	/**
	 * Class for import of dashboard presentations, dashboard parameters and presentation statistics
	 */
	
	
	
	
	/**
	 * Combine XML and Database values for PRESENTATION_STATISTICS_DETAILS 
	 * 
	 */
	
	public Element processPresentationStatisticsDetails(Connection SrcConn,
			Element xmlInput, Document xmlDBDoc,int presId,int sourceId,int xmlType) {
		// presId receives the dashboard id, sourceId the enterprise id and xmlType the user id, in
		// the order createResultXML passes them.
		Element destNode = xmlDBDoc.createElement("PRESENTATION_DASHBOARD_STATISTICS_DETAILS");
		Element xmlDBElem = null;
		NodeList xmlNodeList = null;
		PreparedStatement ps = null;
		ResultSet crs = null;
		final String ruleType = "IUP-PRESENTATION-STATISTICS";
		try {
			IupXMLlayer.debuglog("IupXMLDashboard",
					"processPresentationStatisticsDetails.... ");
			Element xmlElem = null;
			Node xmlnode = null;
			
			// Flattens every recognised plot under every chart's DASHBOARD_STATISTICS into its own
			// DASHBOARD_STATISTICS node, headed by PRESENTATION_NAME and STATISTIC_TYPE.
			Element xmlPresentationPlotElements=preparePresentationDashboardStatisticsElements(xmlInput, xmlDBDoc);
			xmlNodeList = xmlPresentationPlotElements.getElementsByTagName("DASHBOARD_STATISTICS");
			String columnArray[][] = createstringarray(SrcConn, ruleType);
			IupXMLlayer.debuglog("IupXMLDashboard", "Presentation REPORT nodes "+ xmlNodeList.getLength());
			for (int i = 0; i <= xmlNodeList.getLength() - 1; i++) {
				xmlnode = xmlNodeList.item(i);				
				xmlElem = (Element) xmlnode;								
				String presentationName= getObjectName(xmlElem, "PRESENTATION_NAME");
				// The arguments go in the order enterprise, dashboard, name, user, the same as in
				// the other sections.
				int presentationId = convert.getPresentationId(SrcConn,sourceId,presId,presentationName,xmlType);
				String dbQueryString = null;

				if (presentationId != 0) {
					// The DECODE turns the display value of LOOKUP_CODE into the plot tag the XML
					// uses as STATISTIC_TYPE; for example, a display value of XBAR becomes
					// XBAR_PLOT. A display value outside the nine listed gives NULL. The query
					// selects every statistics row of the presentation, whatever its plot type.
					dbQueryString = "SELECT \t(select presentation_name from si_presentations_t where PRESENTATION_ID=a.presentation_id) PRESENTATION_NAME,a.LABEL LABEL,a.COLOR COLOR,a.CONSTANT CONSTANT_VALUE,a.TEST1 INCLUDE_TEST1,a.TEST2 INCLUDE_TEST2,a.TEST3 INCLUDE_TEST3,a.SUBGROUP_SIZE,a.LOWER_SPEC_LIMIT,a.UPPER_SPEC_LIMIT,DECODE(si_iup_sv.SI_XML_GET_DISPLAY_VALUE('STATISTICAL_PLOT',LOOKUP_CODE),'Constant','CONSTANT_PLOT','R Chart','R_CHART_PLOT','Moving Range Chart','MOVING_RANGE_CHART_PLOT','XBAR','XBAR_PLOT','Process Capabilities Chart','PROCESS_CAPABILITIES_CHART_PLOT','Median','MEDIAN_PLOT','Individual Chart','INDIVIDUAL_CHART_PLOT','S Chart','S_CHART_PLOT','Mean','MEAN_PLOT')  STATISTIC_TYPE  FROM  SI_PRESENTATION_STATISTICS a"
									+ " WHERE\t  a.PRESENTATION_ID=" + presentationId	+""
									+ "";
				} else {
					
					//Donothing
					dbQueryString =failed_query;
				}
				IupXMLlayer.debuglog("IupXMLDashboard", dbQueryString);
				ps = SQLHelper.prepareStatement(SrcConn, dbQueryString);
				
				// The statement is closed only inside this branch. When prepareStatement returns
				// null, nothing is appended for this plot.
				if(ps!=null){
					crs = SQLHelper.executeQuery(SrcConn, ps);
					
					xmlDBElem = combineXMLandDatabaseValues(crs, xmlElem, xmlDBDoc,
							"SINGLENODE", columnArray, "DASHBOARD_STATISTICS",ruleType,SrcConn);
					destNode.appendChild(xmlDBElem);
					
					SQLHelper.closeResultSet(crs);
					SQLHelper.closeStatement(ps);
					
				}
				xmlElem = null;
			} 
			
			/*
			 * Check if extra nodes are there in the database to be deleted
			 */
			String allQueryString = null;
			if (presId != 0) {
				// Same column list, over all presentations linked to the dashboard.
				// checkNodesToDelete keys only on PRESENTATION_NAME.
				allQueryString = "SELECT \t(select presentation_name from si_presentations_t where PRESENTATION_ID=a.presentation_id) PRESENTATION_NAME,a.LABEL LABEL,a.COLOR COLOR,a.CONSTANT CONSTANT_VALUE,a.TEST1 INCLUDE_TEST1,a.TEST2 INCLUDE_TEST2,a.TEST3 INCLUDE_TEST3,a.SUBGROUP_SIZE,a.LOWER_SPEC_LIMIT,a.UPPER_SPEC_LIMIT,DECODE(si_iup_sv.SI_XML_GET_DISPLAY_VALUE('STATISTICAL_PLOT',LOOKUP_CODE),'Constant','CONSTANT_PLOT','R Chart','R_CHART_PLOT','Moving Range Chart','MOVING_RANGE_CHART_PLOT','XBAR','XBAR_PLOT','Process Capabilities Chart','PROCESS_CAPABILITIES_CHART_PLOT','Median','MEDIAN_PLOT','Individual Chart','INDIVIDUAL_CHART_PLOT','S Chart','S_CHART_PLOT','Mean','MEAN_PLOT')  STATISTIC_TYPE  FROM  SI_PRESENTATION_STATISTICS a"
						+ " WHERE  PRESENTATION_ID IN (SELECT PRESENTATION_ID FROM SI_DASHBOARD_PRESENTATIONS WHERE  DASHBOARD_ID="
						+ presId + ")";
			} else {
				allQueryString = failed_query;
			}
			IupXMLlayer.debuglog("IupXMLDashboard", allQueryString);
			ps = SQLHelper.prepareStatement(SrcConn, allQueryString);
			if(ps!=null){
				crs = SQLHelper.executeQuery(SrcConn, ps);
					// The flattened input container is passed alongside the merged destNode, and
					// the database rows are wrapped by GetResultsetNodes under DATABASE_XML.
					destNode =  checkNodesToDelete(destNode,GetResultsetNodes(crs,columnArray,xmlDBDoc,
					"DASHBOARD_STATISTICS","DATABASE_XML"), xmlPresentationPlotElements,"DASHBOARD_STATISTICS"	,xmlDBDoc,columnArray,
					new String[] {"PRESENTATION_NAME"},"DASHBOARD_STATISTICS","SINGLENODE",ruleType,SrcConn);
					

					SQLHelper.closeResultSet(crs);
			SQLHelper.closeStatement(ps);
			}
		} catch (Exception e) {
			// Errors are logged and the partial destNode is returned, so createResultXML carries
			// on with the next section.
			errorlog("IupXMLDashboard", "Processing Statistics ",
					"Processing", "" + e);
		} finally {
			
			try
			{
				SQLHelper.closeResultSet(crs);
				SQLHelper.closeStatement(ps);
			}
			catch(Exception expe)
			{

				errorlog("IupXMLDashboard", "Exception: in finally:"+expe.getMessage());
			}
		}
		return destNode;
	}

	/**
	 * Process the PRESENTATION_STATISTICS_DETAILS
	 */
	public Element preparePresentationDashboardStatisticsElements(
			Element xmlInput, Document xmlDBDoc) {
		Element xmlElem = null;
		NodeList xmlNodeList = null;
		Element xmlElemChild = null;
		Node xmlnodeChild = null;
		NodeList xmlNodeListChild = null;

		String appName = null;
		Node destNode = null;

		// Every DASHBOARD_CHART below xmlInput at any depth is visited, in document order.
		xmlNodeList = xmlInput.getElementsByTagName("DASHBOARD_CHART");

		Element destElem = xmlDBDoc.createElement("PRESENTATION_STATISTICS_DETAILS");
		for (int i = 0; i < xmlNodeList.getLength(); i++) {
			xmlElem = (Element) xmlNodeList.item(i);

			xmlNodeListChild = xmlElem.getChildNodes();

			for (int j = 0; j < xmlNodeListChild.getLength(); j++) {
				xmlnodeChild = xmlNodeListChild.item(j);
				// appName carries over from one chart child to the next and is not reset per
				// chart. PRESENTATION_NAME must therefore precede DASHBOARD_STATISTICS inside a
				// chart.
				if (xmlnodeChild.getNodeName().equals("PRESENTATION_NAME")) {

					appName = getTheNodeValue(xmlnodeChild);
				}

				if (xmlnodeChild.hasChildNodes()) {
					if (xmlnodeChild.getNodeName().equals("DASHBOARD_STATISTICS")) {

						xmlElemChild = (Element) xmlnodeChild;
						
						NodeList xmlNodeListChild1 = xmlElemChild.getChildNodes();
						for (int disp =0;disp < xmlNodeListChild1.getLength(); disp++) {
							Node plotNode = xmlNodeListChild1.item(disp );
							IupXMLlayer.debuglog("IupXMLDashboard", " :"+plotNode.getNodeName());
							// Only these plot tags produce a node. Any other child of
							// DASHBOARD_STATISTICS is passed over here, such as the color, group
							// size or test tags that processdashBoardStatistics reads.
							if(plotNode.getNodeName().equals("CONSTANT_PLOT")
							 ||plotNode.getNodeName().equals("R_CHART_PLOT")
							 ||plotNode.getNodeName().equals("MOVING_RANGE_CHART_PLOT")
							 ||plotNode.getNodeName().equals("XBAR_PLOT")
							 ||plotNode.getNodeName().equals("PROCESS_CAPABILITIES_CHART_PLOT")
							 ||plotNode.getNodeName().equals("MEDIAN_PLOT")
							 ||plotNode.getNodeName().equals("INDIVIDUAL_CHART_PLOT")
							 ||plotNode.getNodeName().equals("S_CHART_PLOT")
							 ||plotNode.getNodeName().equals("MEAN_PLOT")
							 ||plotNode.getNodeName().equals("S_CHART_PLOT")
									){
								// the enclosing DASHBOARD_STATISTICS element is passed with the plot type
								destNode = processdashBoardStatistics(xmlElemChild, appName,
										plotNode.getNodeName(),xmlDBDoc);
								// One node per recognised plot child. Two plots under one chart
								// give two nodes with the same PRESENTATION_NAME and different
								// STATISTIC_TYPE values.
								destElem.appendChild(destNode);
							}
						}
				}
			}
		}

	}
		return destElem;

}

/**
 * Flattens linked-dashboard parameters. Every DASHBOARD_PARAM_INFO directly under a chart's
 * non-empty ASSOCIATED_DASHBOARDS becomes a DASHBOARD_PARAM_INFO holding the chart name, the
 * enclosing CHILD_DASHBOARD_NAME, DASHBOARD_PARAM_NAME, DASHBOARD_PARAM_SOURCE_INFOLET and
 * SOURCE_INFOLET_COLUMN. The last is renamed from DASHBOARD_PARAM_SOURCE_INFOLET_COLUMN, so it
 * matches both the export query alias and the key the import handler reads.
 */
public Element preparePresentationDashboardParameterElements(
			Element xmlInput, Document xmlDBDoc) {
		Element xmlElem = null;
		NodeList xmlNodeList = null;
		Element xmlElemChild = null;
		Node xmlnodeChild = null;
		NodeList xmlNodeListChild = null;

		String appName = null;

		xmlNodeList = xmlInput.getElementsByTagName("DASHBOARD_CHART");

		Element destElem = xmlDBDoc.createElement("PRESENTATION_DASHBOARD_PARAM_DETAILS");
		for (int i = 0; i < xmlNodeList.getLength(); i++) {
			xmlElem = (Element) xmlNodeList.item(i);

			xmlNodeListChild = xmlElem.getChildNodes();

			for (int j = 0; j < xmlNodeListChild.getLength(); j++) {
				xmlnodeChild = xmlNodeListChild.item(j);
				if (xmlnodeChild.getNodeName().equals("PRESENTATION_NAME")) {

					appName = getTheNodeValue(xmlnodeChild);
				}

				if (xmlnodeChild.hasChildNodes()) {
					if (xmlnodeChild.getNodeName().equals("ASSOCIATED_DASHBOARDS")) {

						// The child dashboard name is read once per ASSOCIATED_DASHBOARDS element
						// and copied into each of its parameters.
						String dashBoardPresentationName= getObjectName((Element)xmlnodeChild,"CHILD_DASHBOARD_NAME");
						xmlElemChild = (Element) xmlnodeChild;
						
						NodeList xmlNodeListChild1 = xmlElemChild.getChildNodes();
						for (int disp =0;disp < xmlNodeListChild1.getLength(); disp++) {
							xmlnodeChild = xmlNodeListChild1.item(disp );
							// Only direct children named DASHBOARD_PARAM_INFO are taken;
							// parameters nested deeper are not.
							if(xmlnodeChild.getNodeName().equals("DASHBOARD_PARAM_INFO")){

								Element paramdestElem =xmlDBDoc.createElement("DASHBOARD_PARAM_INFO");
								Element xmlPresName =xmlDBDoc.createElement("PRESENTATION_NAME");						 
								xmlPresName.appendChild(xmlDBDoc.createCDATASection(appName));
								paramdestElem.appendChild(xmlPresName);
								
								Element xmlDashPresName =xmlDBDoc.createElement("CHILD_DASHBOARD_NAME");
								xmlDashPresName.appendChild(xmlDBDoc.createCDATASection(dashBoardPresentationName));
								paramdestElem.appendChild(xmlDashPresName);
								
								String dashBoardParamname= getObjectName((Element)xmlnodeChild,"DASHBOARD_PARAM_NAME");
								Element xmlDashBoardParamname =xmlDBDoc.createElement("DASHBOARD_PARAM_NAME");
								xmlDashBoardParamname.appendChild(xmlDBDoc.createCDATASection(dashBoardParamname));
								paramdestElem.appendChild(xmlDashBoardParamname);
								
								String inputInfolet= getObjectName((Element)xmlnodeChild,"DASHBOARD_PARAM_SOURCE_INFOLET");
								Element xmlInputInfoletname =xmlDBDoc.createElement("DASHBOARD_PARAM_SOURCE_INFOLET");
								xmlInputInfoletname.appendChild(xmlDBDoc.createCDATASection(inputInfolet));
								paramdestElem.appendChild(xmlInputInfoletname);	
																
								String sourceInfoletColumn= getObjectName((Element)xmlnodeChild,"DASHBOARD_PARAM_SOURCE_INFOLET_COLUMN");
								Element xmlSourceInfoletlet =xmlDBDoc.createElement("SOURCE_INFOLET_COLUMN");
								xmlSourceInfoletlet.appendChild(xmlDBDoc.createCDATASection(sourceInfoletColumn));
								paramdestElem.appendChild(xmlSourceInfoletlet);
								
								destElem.appendChild(paramdestElem);
							}
						}				
				}
			}
		}

	}
		return destElem;

}

	/**
	 * Merges the flattened linked-dashboard parameters with SI_CHART_DASH_PARAM_MAPPING. Each one
	 * is looked up by presentation id, child dashboard name and parameter name. All mappings of
	 * the dashboard's presentations then go to checkNodesToDelete, keyed on those three names.
	 * presId is the dashboard id, sourceId the enterprise id and xmlType the user id.
	 */
	public Element processPresentationAssociatedDashboardParamDetails(
			Connection SrcConn, Element xmlInput, Document xmlDBDoc,int presId,int sourceId,int xmlType) {
		
		Element destNode = xmlDBDoc.createElement("PRESENTATION_DASHBOARD_PARAM_DETAILS");
		Element xmlDBElem = null;
		NodeList xmlNodeList = null;
		PreparedStatement ps = null;
		ResultSet crs = null;
		final String ruleType = "IUP-PRESENTATION-DASHBAORDS-PARAM";
		try {
			IupXMLlayer.debuglog("IupXMLDashboard",
					"processPresentationAssociatedDashboardDetails.... ");
			Element xmlElem = null;
			Node xmlnode = null;
			
			Element xmlPresentationPlotElements=preparePresentationDashboardParameterElements(xmlInput, xmlDBDoc);
			xmlNodeList = xmlPresentationPlotElements.getElementsByTagName("DASHBOARD_PARAM_INFO");
			// The configuration key keeps the spelling DASHBAORDS used by objectListArray,
			// processDashboardDetails and the import handler.
			String columnArray[][] = createstringarray(SrcConn, ruleType);
			IupXMLlayer.debuglog("IupXMLDashboard", "Presentation REPORT nodes "+ xmlNodeList.getLength());
			for (int i = 0; i <= xmlNodeList.getLength() - 1; i++) {
				xmlnode = xmlNodeList.item(i);				
				xmlElem = (Element) xmlnode;								
				String presentationName= getObjectName(xmlElem, "PRESENTATION_NAME");
				int presentationId = convert.getPresentationId(SrcConn,sourceId,presId,presentationName,xmlType);
				String childDashboardName= getObjectName(xmlElem, "CHILD_DASHBOARD_NAME");
				String parmaName= getObjectName(xmlElem, "DASHBOARD_PARAM_NAME");
				
				String dbQueryString = null;

				if (presentationId != 0) {
					// The child dashboard name and parameter name are the two bound ? values. The
					// child dashboard is compared by name through Si_Xml_Get_Dashboard_Name on the
					// stored id.
					dbQueryString = "SELECT \t(select presentation_name from si_presentations_t where PRESENTATION_ID=CDPM.parent_presentation_id) PRESENTATION_NAME, si_iup_sv.Si_Xml_Get_Dashboard_Name(CDPM.CHILD_DASHBOARD_ID) AS CHILD_DASHBOARD_NAME, CDPM.PARAMETER_NAME DASHBOARD_PARAM_NAME, si_iup_sv.Si_Xml_Get_METRIC_Name(INPUT_METRIC_ID) DASHBOARD_PARAM_SOURCE_INFOLET, si_iup_sv.SI_XML_GET_METRIC_COLUMN_NAME(INPUT_METRIC_ID,INPUT_COLUMN_SEQ) SOURCE_INFOLET_COLUMN FROM SI_CHART_DASH_PARAM_MAPPING CDPM"
									+ " WHERE  PARENT_PRESENTATION_ID=" + presentationId	+" "
											+ "and  si_iup_sv.Si_Xml_Get_Dashboard_Name(CDPM .CHILD_DASHBOARD_ID)=? AND parameter_name=?";
				} else {
					
					//Donothing
					dbQueryString =failed_query;
				}
				IupXMLlayer.debuglog("IupXMLDashboard", dbQueryString);
				ps = SQLHelper.prepareStatement(SrcConn, dbQueryString);
				
				if(ps!=null){
					// Values are bound only for the real query, because failed_query has no
					// placeholders.
					if (presentationId != 0) {
						ps.setString(1, childDashboardName);
						ps.setString(2, parmaName);
					}
					crs = SQLHelper.executeQuery(SrcConn, ps);
					
					xmlDBElem = combineXMLandDatabaseValues(crs, xmlElem, xmlDBDoc,
							"SINGLENODE", columnArray, "DASHBOARD_PARAM_INFO",ruleType,SrcConn);
					destNode.appendChild(xmlDBElem);
					
					SQLHelper.closeResultSet(crs);
					SQLHelper.closeStatement(ps);
					
				}
				xmlElem = null;
			} 
			
			/*
			 * Check if extra nodes are there in the database to be deleted
			 */
			String allQueryString = null;
			if (presId != 0) {
				// Second pass over all mappings whose parent presentation is linked to the
				// dashboard. The three key names passed to checkNodesToDelete are the same ones
				// used to select each row above.
				allQueryString = "SELECT \t(select presentation_name from si_presentations_t where PRESENTATION_ID=CDPM.parent_presentation_id) PRESENTATION_NAME, si_iup_sv.Si_Xml_Get_Dashboard_Name(CDPM.CHILD_DASHBOARD_ID) AS CHILD_DASHBOARD_NAME, CDPM.PARAMETER_NAME DASHBOARD_PARAM_NAME, si_iup_sv.Si_Xml_Get_METRIC_Name(INPUT_METRIC_ID) DASHBOARD_PARAM_SOURCE_INFOLET, si_iup_sv.SI_XML_GET_METRIC_COLUMN_NAME(INPUT_METRIC_ID,INPUT_COLUMN_SEQ) SOURCE_INFOLET_COLUMN FROM SI_CHART_DASH_PARAM_MAPPING CDPM"
						+ " WHERE  CDPM.PARENT_PRESENTATION_ID IN (SELECT PRESENTATION_ID FROM SI_DASHBOARD_PRESENTATIONS WHERE  DASHBOARD_ID="
						+ presId + ")";
			} else {
				allQueryString = failed_query;
			}
			IupXMLlayer.debuglog("IupXMLDashboard", allQueryString);
			ps = SQLHelper.prepareStatement(SrcConn, allQueryString);
			if(ps!=null){
				crs = SQLHelper.executeQuery(SrcConn, ps);
					destNode =  checkNodesToDelete(destNode,GetResultsetNodes(crs,columnArray,xmlDBDoc,
					"DASHBOARD_PARAM_INFO","DATABASE_XML"), xmlPresentationPlotElements,"DASHBOARD_PARAM_INFO"	,xmlDBDoc,columnArray,
					new String[] {"PRESENTATION_NAME","CHILD_DASHBOARD_NAME","DASHBOARD_PARAM_NAME"},"DASHBOARD_PARAM_INFO","SINGLENODE",ruleType,SrcConn);
					

					SQLHelper.closeResultSet(crs);
			SQLHelper.closeStatement(ps);
			}
		} catch (Exception e) {
			errorlog("IupXMLDashboard", "Processing Report Dashboard Parameters ",
					"Processing", "" + e);
		} finally {
			
			try
			{
				SQLHelper.closeResultSet(crs);
				SQLHelper.closeStatement(ps);
			}
			catch(Exception expe)
			{

				errorlog("IupXMLDashboard", "Exception: in finally:"+expe.getMessage());
			}
		}
		return destNode;
		
	}
	
	/**
	 * Flattens linked dashboards. Each non-empty ASSOCIATED_DASHBOARDS child of a chart becomes an
	 * ASSOCIATED_DASHBOARDS node with only PRESENTATION_NAME and CHILD_DASHBOARD_NAME; its
	 * parameter children are dropped here and handled by
	 * preparePresentationDashboardParameterElements.
	 */
	public Element preparePresentationDashboardElements(
			Element xmlInput, Document xmlDBDoc) {
		Element xmlElem = null;
		NodeList xmlNodeList = null;
		Node xmlnodeChild = null;
		NodeList xmlNodeListChild = null;

		String appName = null;

		xmlNodeList = xmlInput.getElementsByTagName("DASHBOARD_CHART");

		Element destElem = xmlDBDoc.createElement("PRESENTATION_DASHBAORD_DETAILS");
		for (int i = 0; i < xmlNodeList.getLength(); i++) {
			xmlElem = (Element) xmlNodeList.item(i);

			xmlNodeListChild = xmlElem.getChildNodes();

			for (int j = 0; j < xmlNodeListChild.getLength(); j++) {
				xmlnodeChild = xmlNodeListChild.item(j);
				// The chart name carries over between children, so it must come before
				// ASSOCIATED_DASHBOARDS within a chart.
				if (xmlnodeChild.getNodeName().equals("PRESENTATION_NAME")) {

					appName = getTheNodeValue(xmlnodeChild);
				}

				if (xmlnodeChild.hasChildNodes()) {
					if (xmlnodeChild.getNodeName().equals("ASSOCIATED_DASHBOARDS")) {

						Element paramdestElem =xmlDBDoc.createElement("ASSOCIATED_DASHBOARDS");
						Element xmlPresName =xmlDBDoc.createElement("PRESENTATION_NAME");
						xmlPresName.appendChild(xmlDBDoc.createCDATASection(appName));
						paramdestElem.appendChild(xmlPresName);
						
						String dashBoardPresentationName= getObjectName((Element)xmlnodeChild,"CHILD_DASHBOARD_NAME");
						Element xmlDashPresName =xmlDBDoc.createElement("CHILD_DASHBOARD_NAME");
						xmlDashPresName.appendChild(xmlDBDoc.createCDATASection(dashBoardPresentationName));
						paramdestElem.appendChild(xmlDashPresName);
						destElem.appendChild(paramdestElem);
				}
			}
		}

	}
		return destElem;

}

	/*----------- Presentations Related Details -------------- */

	// processing associated Presentations Details
	public Element processPresentationAssociatedDashboardDetails(
			Connection conn, Element fname, Document doc, int dashboard_id,
			int ten_id, int flag) {
		// The parameters follow the usual order from createResultXML: ten_id is the enterprise id
		// and flag the user id.
		String sql = null;
		Element presentstionDashboardDetails = doc
				.createElement("PRESENTATION_DASHBOARD_DETAILS");
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String temp = null;
		int cnt = 0;
		try {
			Element presentstionDashboardElement = null;
			String verifykey = "IUP-PRESENTATION-DASHBAORDS";

			// The flattened container is kept in a variable so that it can be passed to
			// checkNodesToDelete as the XML side after the per-node loop.
			presentstionDashboardElement = preparePresentationDashboardElements(
					fname, doc);

			NodeList presentationDashboardDetails = presentstionDashboardElement
					.getElementsByTagName("ASSOCIATED_DASHBOARDS");

			// keyFields is the column configuration for the key. It goes to each merge, to
			// GetResultsetNodes and to checkNodesToDelete.
			String[][] keyFields = createstringarray(conn, verifykey);
			// merge each dashboard association from the XML with its database row
			for (cnt = 0; cnt <= presentationDashboardDetails.getLength() - 1; cnt++) {
				Node pName = presentationDashboardDetails.item(cnt);
				temp = getObjectName(((Element) pName), "PRESENTATION_NAME");
				// temp is reused: first for the presentation name passed to this lookup, then for
				// the child dashboard name bound below.
				int p_id = convert.getPresentationId(conn, ten_id, dashboard_id,
						temp, flag);
				temp = getObjectName(((Element) pName), "CHILD_DASHBOARD_NAME");
				if (p_id != 0) {

					// The parent presentation id and the child dashboard name are bound in that
					// order. The child is compared by name, so the stored child id never has to be
					// resolved here.
					sql = new StringBuffer()
							.append("SELECT (select presentation_name from si_presentations_t where PRESENTATION_ID=PR.parent_presentation_id) PRESENTATION_NAME, "
									+ "si_iup_sv.Si_Xml_Get_Dashboard_Name(PR.CHILD_DASHBOARD_ID) AS CHILD_DASHBOARD_NAME "
									+ "FROM SI_CHART_DASH_RELATIONSHIPS PR where  parent_presentation_id=?")
							.append(" and ")
							.append(" si_iup_sv.Si_Xml_Get_Dashboard_Name(PR.CHILD_DASHBOARD_ID)=?")
							.toString();
				} else
					sql = failed_query;

				debuglog("IupXMLDashboard", sql);

				pstmt = SQLHelper.prepareStatement(conn, sql);
				if (pstmt != null) {
					if (p_id != 0) {
						pstmt.setInt(1, p_id);
						pstmt.setString(2, temp);
					}
					rset = SQLHelper.executeQuery(conn, pstmt);
					// The merged element is appended to the result root. That root is the Element
					// variable spelled presentstion, not the NodeList being iterated.
					presentstionDashboardDetails.appendChild(combineXMLandDatabaseValues(
							rset, (Element) pName, doc, "SINGLENODE", keyFields,
							"ASSOCIATED_DASHBOARDS", verifykey, conn));
					SQLHelper.closeResultSet(rset);
					SQLHelper.closeStatement(pstmt);
				}
			}

			// find database associations that are missing from the XML
			if (dashboard_id != 0) {

				// Second pass over every relationship whose parent presentation is on the
				// dashboard. checkNodesToDelete keys on PRESENTATION_NAME and
				// CHILD_DASHBOARD_NAME.
				sql = new StringBuffer()
						.append("SELECT (select presentation_name from si_presentations_t where PRESENTATION_ID=PR.parent_presentation_id) PRESENTATION_NAME, "
								+ "si_iup_sv.Si_Xml_Get_Dashboard_Name(PR.CHILD_DASHBOARD_ID) AS CHILD_DASHBOARD_NAME "
								+ "FROM SI_CHART_DASH_RELATIONSHIPS PR where   PR.parent_PRESENTATION_ID IN (SELECT PRESENTATION_ID FROM SI_DASHBOARD_PRESENTATIONS WHERE  DASHBOARD_ID=")
						.append(dashboard_id).append(")").toString();
			} else
				sql = failed_query;

			debuglog("IupXMLDashboard", sql);

			pstmt = SQLHelper.prepareStatement(conn, sql);
			if (pstmt != null) {
				rset = SQLHelper.executeQuery(conn, pstmt);
				Element dbNodes = GetResultsetNodes(rset, keyFields, doc,
						"ASSOCIATED_DASHBOARDS", "DATABASE_XML");

				presentstionDashboardDetails = checkNodesToDelete(
						presentstionDashboardDetails, dbNodes,
						presentstionDashboardElement,
						"ASSOCIATED_DASHBOARDS", doc, keyFields,
						new String[] { "PRESENTATION_NAME",
								"CHILD_DASHBOARD_NAME" },
						"ASSOCIATED_DASHBOARDS", "SINGLENODE", verifykey,
						conn);
				SQLHelper.closeResultSet(rset);
				SQLHelper.closeStatement(pstmt);

			}
		}

		catch (Exception ex) {
			errorlog(
					"IupXMLDashboard",
					"Processing Report Dashboard ",
					"Processing",
					new StringBuffer().append("").append(ex)
							.toString());

		} finally {
			try {
				SQLHelper.closeResultSet(rset);
				SQLHelper.closeStatement(pstmt);
			} catch (Exception e) {
				errorlog("IupXMLDashboard", new StringBuffer().append("Exception: in finally:").append(e.getMessage())
						.toString());
			}
		}
		return presentstionDashboardDetails;
	}

	/**
	 * Flattens report parameters. For each ASSOCIATED_REPORT under a chart's non-empty
	 * ASSOCIATED_REPORTS, each direct REPORT_PARAM_INFO child becomes a REPORT_PARAM_INFO node.
	 * The node holds the chart name, the report's REPORT_NAME, REPORT_PARAM_NAME,
	 * REPORT_PARAM_SOURCE_INFOLET and SOURCE_INFOLET_COLUMN, renamed from
	 * REPORT_PARAM_SOURCE_INFOLET_COLUMN to match the export query alias.
	 */
	public Element preparePresentationReportParameterElements(Element fileName,
			Document doc) {

		String thestring = null;
		String reportName = null;
		String reportparamName = null;
		String sourceInfoletName = null;
		String sourceInfoletColName = null;
		Node n = null;
		Element r1 = null;
		Element r2 = null;
		Element r3 = null;
		Element r4 = null;
		Element r5 = null;

		NodeList DashboarDetails = fileName
				.getElementsByTagName("DASHBOARD_CHART");

		Element dashboardelement = doc
				.createElement("PRESENTATION_REPORT_PARAM_DETAILS");

		for (int j = 0; j < DashboarDetails.getLength(); j++) {

			NodeList nn1 = ((Element) DashboarDetails.item(j)).getChildNodes();

			for (int o = 0; o < nn1.getLength(); o++) {
				n = nn1.item(o);
				// thestring carries over between chart children, so PRESENTATION_NAME must precede
				// ASSOCIATED_REPORTS within a chart.
				if (n.getNodeName().equals("PRESENTATION_NAME")) {
					thestring = getTheNodeValue(n);
				}

				if (n.hasChildNodes() && n.getNodeName().equals("ASSOCIATED_REPORTS")) {
					// getElementsByTagName searches all descendants, so an ASSOCIATED_REPORT at
					// any depth inside ASSOCIATED_REPORTS is taken.
					NodeList nlink = ((Element) n).getElementsByTagName("ASSOCIATED_REPORT");

					for (int link = 0; link < nlink.getLength(); link++) {

						Node element2 = nlink.item(link);

						// The report name is read once per report and copied into every one of its
						// parameter nodes.
						reportName = getObjectName(((Element) element2),
								"REPORT_NAME");
						NodeList nverify2 = ((Element) element2)
								.getChildNodes();

						for (int inverify = 0; inverify < nverify2.getLength(); inverify++) {
							Node n_verify = nverify2.item(inverify);

							if (n_verify.getNodeName().equals("REPORT_PARAM_INFO")) {
								r1 = doc.createElement("REPORT_PARAM_INFO");
								// getting presentation name
								r2 = doc.createElement("PRESENTATION_NAME");
								r2.appendChild(doc
										.createCDATASection(thestring));
								r1.appendChild(r2);
								// getting REPORT_NAME
								r3 = doc.createElement("REPORT_NAME");
								r3.appendChild(doc
										.createCDATASection(reportName));
								r1.appendChild(r3);
								// getting reportparamName
								reportparamName = getObjectName(
										((Element) n_verify),
										"REPORT_PARAM_NAME");
								r4 = doc.createElement("REPORT_PARAM_NAME");
								r4.appendChild(doc
										.createCDATASection(reportparamName));
								r1.appendChild(r4);
								// getting sourceInfoletName
								sourceInfoletName = getObjectName(
										((Element) n_verify),
										"REPORT_PARAM_SOURCE_INFOLET");
								// r2 is reused for the source infolet after it was already
								// appended as PRESENTATION_NAME. The earlier element stays in r1,
								// since appendChild keeps the node; only the variable now points
								// elsewhere.
								r2 = doc.createElement("REPORT_PARAM_SOURCE_INFOLET");
								r2.appendChild(doc
										.createCDATASection(sourceInfoletName));
								r1.appendChild(r2);
								// getting sourceInfoletColName
								sourceInfoletColName = getObjectName(
												((Element) n_verify),
												"REPORT_PARAM_SOURCE_INFOLET_COLUMN");
								r5 = doc.createElement("SOURCE_INFOLET_COLUMN");
								r5.appendChild(doc
										.createCDATASection(sourceInfoletColName));
								r1.appendChild(r5);
								// adding the elements to node list
								dashboardelement.appendChild(r1);
							}
						}
					}
				}
			}
		}
		return dashboardelement;
	}

	// processing report Parameter Details
	public Element processPresentationReportParameterDetails(Connection conn,
			Element fname, Document doc, int dashboard_id, int ten_id, int flag) {
		/* Presentation Report Parameter Details */
		String sql = null;
		// Same two-pass pattern, keyed on presentation, report and parameter name. Report names
		// are compared through SI_XML_GET_REPORT_NAME on the stored REPORT_ID, so no report id
		// lookup is needed during export.
		Element presentstionReportParamDetails = doc
				.createElement("PRESENTATION_REPORT_PARAMETER_DETAILS");
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String temp = null;
		String temp1 = null;
		String temp2 = null;
		int cnt = 0;
		try {

			Element relatedReportElement = null;
			String verifykey = "IUP-PRESENTATION-REPORT_PARAMS";

			relatedReportElement = preparePresentationReportParameterElements(
					fname, doc);

			NodeList presentationRepDetails = relatedReportElement
					.getElementsByTagName("REPORT_PARAM_INFO");

			String[][] keyFields = createstringarray(conn, verifykey);
			// merge each report parameter from the XML with its database row
			for (cnt = 0; cnt <= presentationRepDetails.getLength() - 1; cnt++) {
				Node pDetails = presentationRepDetails.item(cnt);

				temp = getObjectName(((Element) pDetails), "PRESENTATION_NAME");
				// ten_id is the enterprise id and flag the user id, as passed by createResultXML.
				int p_id = convert.getPresentationId(conn, ten_id, dashboard_id,
						temp, flag);
				temp1 = getObjectName(((Element) pDetails), "REPORT_NAME");
				temp2 = getObjectName(((Element) pDetails), "REPORT_PARAM_NAME");
				if (p_id != 0)

				{

					// Bound values, in order: the parent presentation id as an int, then the
					// report name and the parameter name.
					sql = new StringBuffer()
							.append("SELECT (select presentation_name from si_presentations_t where PRESENTATION_ID=PR.PARENT_PRESENTATION_ID) PRESENTATION_NAME, "
									+ "si_iup_sv.SI_XML_GET_REPORT_NAME(PR.REPORT_ID) as REPORT_NAME, "
									+ "PARAMETER_NAME REPORT_PARAM_NAME, "
									+ "si_iup_sv.SI_XML_GET_METRIC_NAME(PR.INPUT_METRIC_ID) as REPORT_PARAM_SOURCE_INFOLET, "
									+ "si_iup_sv.SI_XML_GET_METRIC_COLUMN_NAME(PR.INPUT_METRIC_ID,PR.INPUT_COLUMN_SEQ) as SOURCE_INFOLET_COLUMN "
									+ "FROM SI_CHART_REPORT_PARAM_MAPPING PR where PARENT_PRESENTATION_ID=?")
							.append(" and ")
							.append(" si_iup_sv.SI_XML_GET_REPORT_NAME(PR.REPORT_ID)=?")
							.append(" AND parameter_name=?").toString();
				} else

					sql = failed_query;

				debuglog("IupXMLDashboard", sql);

				pstmt = SQLHelper.prepareStatement(conn, sql);
				if (pstmt != null) {
					if (p_id != 0) {
						pstmt.setInt(1, p_id);
						pstmt.setString(2, temp1);
						pstmt.setString(3, temp2);
					}
					rset = SQLHelper.executeQuery(conn, pstmt);
					presentstionReportParamDetails.appendChild(combineXMLandDatabaseValues(
							rset, (Element) pDetails, doc, "SINGLENODE", keyFields,
							"REPORT_PARAM_INFO", verifykey, conn));
					SQLHelper.closeResultSet(rset);
					SQLHelper.closeStatement(pstmt);
				}
			}

			// find database report parameters that are missing from the XML
			if (dashboard_id != 0)

			{

				// Second pass over every report-parameter mapping of the dashboard's
				// presentations, compared on the same three names.
				sql = new StringBuffer()
						.append("SELECT (select presentation_name from si_presentations_t where PRESENTATION_ID=PR.PARENT_PRESENTATION_ID) PRESENTATION_NAME, "
								+ "si_iup_sv.SI_XML_GET_REPORT_NAME(PR.REPORT_ID) as REPORT_NAME, "
								+ "PARAMETER_NAME REPORT_PARAM_NAME, "
								+ "si_iup_sv.SI_XML_GET_METRIC_NAME(PR.INPUT_METRIC_ID) as REPORT_PARAM_SOURCE_INFOLET, "
								+ "si_iup_sv.SI_XML_GET_METRIC_COLUMN_NAME(PR.INPUT_METRIC_ID,PR.INPUT_COLUMN_SEQ) as SOURCE_INFOLET_COLUMN "
								+ " FROM SI_CHART_REPORT_PARAM_MAPPING PR where  PR.PARENT_PRESENTATION_ID IN (SELECT PRESENTATION_ID FROM SI_DASHBOARD_PRESENTATIONS WHERE  DASHBOARD_ID=")
						.append(dashboard_id).append(")").toString();
			} else

				sql = failed_query;

			debuglog("IupXMLDashboard", sql);

			pstmt = SQLHelper.prepareStatement(conn, sql);
			if (pstmt != null) {
				rset = SQLHelper.executeQuery(conn, pstmt);
				Element dbNodes = GetResultsetNodes(rset, keyFields, doc,
						"REPORT_PARAM_INFO", "DATABASE_XML");

				presentstionReportParamDetails = checkNodesToDelete(
						presentstionReportParamDetails, dbNodes,
						relatedReportElement, "REPORT_PARAM_INFO", doc,
						keyFields, new String[] { "PRESENTATION_NAME",
								"REPORT_NAME", "REPORT_PARAM_NAME" },
						"REPORT_PARAM_INFO", "SINGLENODE", verifykey,
						conn);
				SQLHelper.closeResultSet(rset);
				SQLHelper.closeStatement(pstmt);
			}
		} catch (Exception ex) {
			errorlog(
					"IupXMLDashboard",
					"Processing Related Report Parameters ",
					"Processing",
					new StringBuffer().append("").append(ex)
							.toString());

		} finally {
			try {
				SQLHelper.closeResultSet(rset);
				SQLHelper.closeStatement(pstmt);
			} catch (Exception e) {
				errorlog("IupXMLDashboard", new StringBuffer().append("Exception: in finally:").append(e.getMessage())
						.toString());
			}
		}
		return presentstionReportParamDetails;
	}

	// Related reports Node creation
	public Element preparePresentationReportElements(Element fileName,
			Document doc) {
		// Flattens related reports: one ASSOCIATED_REPORTS node per ASSOCIATED_REPORT element,
		// carrying only the chart name and REPORT_NAME. The report's parameters are left to
		// preparePresentationReportParameterElements.
		String thestring = null;
		String reportName = null;
		Node n = null;
		Element r1 = null;
		Element r2 = null;
		Element r3 = null;

		NodeList dashboardDetails = fileName.getElementsByTagName("DASHBOARD_CHART");

		Element report = doc.createElement("PRESENTATION_REPORT_DETAILS");

		for (int j = 0; j < dashboardDetails.getLength(); j++) {

			NodeList nn1 = ((Element) dashboardDetails.item(j))
					.getChildNodes();

			for (int o = 0; o < nn1.getLength(); o++) {
				n = nn1.item(o);
				if (n.getNodeName().equals("PRESENTATION_NAME")) {
					thestring = getTheNodeValue(n);
				}

				if (n.hasChildNodes() && n.getNodeName().equals("ASSOCIATED_REPORTS")) {
					NodeList nlink = ((Element) n)
							.getElementsByTagName("ASSOCIATED_REPORT");

					for (int link = 0; link < nlink.getLength(); link++) {

						Node element2 = nlink.item(link);
						// The output tag is the plural ASSOCIATED_REPORTS, the same name as the
						// input container. Each output node stands for a single report.
						r1 = doc.createElement("ASSOCIATED_REPORTS");

						// getting presentation name
						r2 = doc.createElement("PRESENTATION_NAME");
						r2.appendChild(doc.createCDATASection(thestring));
						r1.appendChild(r2);

						// getting REPORT_NAME
						reportName = getObjectName(((Element) element2),
								"REPORT_NAME");
						r3 = doc.createElement("REPORT_NAME");
						r3.appendChild(doc.createCDATASection(reportName));
						r1.appendChild(r3);

						// adding the elements to node list
						report.appendChild(r1);
					}
				}
			}
		}
		return report;
	}

	// processing related report details
	public Element processPresentationReportDetails(Connection conn,
			Element fname, Document doc, int dashboard_id, int ten_id, int flag) {
		/* Related Report details */
		String sql = null;
		// Rows come from SI_PRESENTATION_REPORTS and are keyed on PRESENTATION_NAME and
		// REPORT_NAME, with the report name derived from REPORT_ID.
		Element relatedReportDetails = doc
				.createElement("PRESENTATION_REPORT_DETAILS");
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String temp = null;
		String temp1 = null;
		int cnt = 0;
		try {
			Element afterCreatingReports = null;
			String verifykey = "IUP-PRESENTATION-REPORTS";

			afterCreatingReports = preparePresentationReportElements(fname, doc);

			NodeList presentationRepDetails = afterCreatingReports
					.getElementsByTagName("ASSOCIATED_REPORTS");

			String[][] keyFields = createstringarray(conn, verifykey);
			// merge each related report from the XML with its database row
			for (cnt = 0; cnt <= presentationRepDetails.getLength() - 1; cnt++) {
				Node pRepDetails = presentationRepDetails.item(cnt);
				temp = getObjectName(((Element) pRepDetails), "PRESENTATION_NAME");
				int p_id = convert.getPresentationId(conn, ten_id, dashboard_id,
						temp, flag);
				temp1 = getObjectName(((Element) pRepDetails), "REPORT_NAME");

				if (p_id != 0)

				{

					// The presentation id and report name are bound in that order.
					sql = new StringBuffer()
							.append("SELECT (select presentation_name from si_presentations_t where PRESENTATION_ID=PR.presentation_id) PRESENTATION_NAME, "
									+ "si_iup_sv.SI_XML_GET_REPORT_NAME(PR.REPORT_ID) as REPORT_NAME "
									+ "  FROM SI_PRESENTATION_REPORTS  PR where presentation_id=?")
							.append(" and ")
							.append(" si_iup_sv.SI_XML_GET_REPORT_NAME(PR.REPORT_ID)=?")
							.toString();
				} else

					sql = failed_query;

				debuglog("IupXMLDashboard", sql);

				pstmt = SQLHelper.prepareStatement(conn, sql);
				if (pstmt != null) {
					if (p_id != 0) {
						pstmt.setInt(1, p_id);
						pstmt.setString(2, temp1);
					}
					rset = SQLHelper.executeQuery(conn, pstmt);
					relatedReportDetails.appendChild(combineXMLandDatabaseValues(
							rset, (Element) pRepDetails, doc, "SINGLENODE", keyFields,
							"ASSOCIATED_REPORTS", verifykey, conn));

					SQLHelper.closeResultSet(rset);
					SQLHelper.closeStatement(pstmt);
				}
			}

			// find database related reports that are missing from the XML
			if (dashboard_id != 0)

			{

				// Second pass over every report link of the dashboard's presentations.
				sql = new StringBuffer()
						.append("SELECT (select presentation_name from si_presentations_t where PRESENTATION_ID=PR.presentation_id) PRESENTATION_NAME, "
								+ "si_iup_sv.SI_XML_GET_REPORT_NAME(PR.REPORT_ID) as REPORT_NAME "
								+ "  FROM SI_PRESENTATION_REPORTS  PR where   PR.PRESENTATION_ID IN (SELECT PRESENTATION_ID FROM SI_DASHBOARD_PRESENTATIONS WHERE  DASHBOARD_ID=")
						.append(dashboard_id).append(")").toString();
			} else

				sql = failed_query;

			debuglog("IupXMLDashboard", sql);

			pstmt = SQLHelper.prepareStatement(conn, sql);
			if (pstmt != null) {
				rset = SQLHelper.executeQuery(conn, pstmt);
				Element dbNodes = GetResultsetNodes(rset, keyFields, doc,
						"ASSOCIATED_REPORTS", "DATABASE_XML");

				relatedReportDetails = checkNodesToDelete(relatedReportDetails,
						dbNodes, afterCreatingReports, "ASSOCIATED_REPORTS", doc,
						keyFields, new String[] { "PRESENTATION_NAME",
								"REPORT_NAME" }, "ASSOCIATED_REPORTS",
						"SINGLENODE", verifykey, conn);

				SQLHelper.closeResultSet(rset);
				SQLHelper.closeStatement(pstmt);
			}
		} catch (Exception ex) {
			errorlog(
					"IupXMLDashboard",
					"Processing Related Reports ",
					"Processing",
					new StringBuffer().append("").append(ex)
							.toString());

		} finally {
			try {
				SQLHelper.closeResultSet(rset);
				SQLHelper.closeStatement(pstmt);
			} catch (Exception e) {
				errorlog("IupXMLDashboard", new StringBuffer().append("Exception: in finally:").append(e.getMessage())
						.toString());
			}
		}
		return relatedReportDetails;
	}

	
	
	/**
	 * Flattens color conditions. Every COLOR_CONDITIONS child of a chart's ASSIGNED_INFOLET
	 * becomes a COLOR_CONDITIONS node with the chart name, the infolet's ASSIGNED_INFOLET_NAME and
	 * ASSIGNED_INFOLET_COLUMN_NAME, and the condition's name, expression and color. One infolet
	 * column with two conditions yields two nodes.
	 */
	public Element preparePresentationColorConditionElements(Element e, Document document){
		String n=null;
		String p=null;
		
		Element el=null;
		NodeList pc=e.getElementsByTagName("DASHBOARD_CHART");
		Element pcc=document.createElement("PRESENTATION_COLOR_CONDITION_DETAILS");
		for(int i=0;i<pc.getLength();i++){

			NodeList nl=((Element)pc.item(i)).getChildNodes();
			for(int y=0;y<nl.getLength();y++){
				Node n1=nl.item(y);
				// The chart name carries over between children, so it must precede
				// ASSIGNED_INFOLET in each chart.
				if(n1.getNodeName().equals("PRESENTATION_NAME")){
					p=n1.getNodeName();
					n=getTheNodeValue(n1);
				}
				// Assigned infolet
				if(n1.hasChildNodes()){
					if(n1.getNodeName().equals("ASSIGNED_INFOLET")){
						NodeList ns=((Element)n1).getChildNodes();
						for(int z=0;z<ns.getLength();z++){
							Node n2=ns.item(z);

							// Infolet and column names are read from the enclosing
							// ASSIGNED_INFOLET on every child visited, so every condition of one
							// infolet gets the same two values.
							String AssignedInfoletName=getObjectName((Element)n1,"ASSIGNED_INFOLET_NAME");
							String columnName=getObjectName((Element)n1,"ASSIGNED_INFOLET_COLUMN_NAME");
							
							if(n2.getNodeName().equals("COLOR_CONDITIONS")){

								 el=document.createElement("COLOR_CONDITIONS");
								Element PresentationNametag=document.createElement("PRESENTATION_NAME");
								PresentationNametag.appendChild(document.createCDATASection(n));
								el.appendChild(PresentationNametag);

								Element AssignedInfoletNametag=document.createElement("ASSIGNED_INFOLET_NAME");
								AssignedInfoletNametag.appendChild(document.createCDATASection(AssignedInfoletName));
								el.appendChild(AssignedInfoletNametag);
								
								Element AssignedInfoletColumntag=document.createElement("ASSIGNED_INFOLET_COLUMN_NAME");
								AssignedInfoletColumntag.appendChild(document.createCDATASection(columnName));
								el.appendChild(AssignedInfoletColumntag);
								
							// Color condition details
									String colorName=getObjectName((Element)n2,"COLOR_CONDITION_NAME");
									Element colorConditionName=document.createElement("COLOR_CONDITION_NAME");
									colorConditionName.appendChild(document.createCDATASection(colorName));
									el.appendChild(colorConditionName);
									String colorexpression=getObjectName((Element)n2,"COLOR_CONDITION_EXPRESSION");
									Element colorConditionExpression=document.createElement("COLOR_CONDITION_EXPRESSION");
									colorConditionExpression.appendChild(document.createCDATASection(colorexpression));
									el.appendChild(colorConditionExpression);
									String colorCondition=getObjectName((Element)n2,"COLOR_CONDITION_COLOR");
									Element colorConditionColor=document.createElement("COLOR_CONDITION_COLOR");
									colorConditionColor.appendChild(document.createCDATASection(colorCondition));
									el.appendChild(colorConditionColor);
								pcc.appendChild(el);
								
							}
						}
					}
				}
			}
		}
		return pcc;
	}

	/**
	 * Did is the dashboard id, UserId the enterprise id and ProjectId the user id, in the order
	 * createResultXML passes them. They reach getPresentationId in its enterprise, dashboard and
	 * user slots.
	 */
	public Element processPresentationColorConditionetails(Connection con,Element e, 
			Document d, int Did,int UserId,int ProjectId) {
		
		Element EMergedPresentationInfoletdetails=d.createElement("PRESENTATION_COLOR_CONDITION_DETAILS");
		ResultSet rs=null;
		PreparedStatement ps=null;
		String oqry=null;
		String colName=null;
		String infoletAss=null;
		String colorCond=null;
		try{
			
 			 String node="IUP-PRESENTATION-COLOR-CONDITION";

			//Create elements only to get existing elements and its child elements.
			Element Elements=preparePresentationColorConditionElements(e,d);
			// The flattened container keeps the original condition nodes, one per COLOR_CONDITIONS
			// child, for both passes.
			NodeList nlXML=Elements.getElementsByTagName("COLOR_CONDITIONS");
			
			String[][] data=createstringarray(con,node);	
			
			int j=0;
			// The while loop visits each flattened node once, from index 0 to length minus 1.
			while(j<=(nlXML.getLength()-1)){	
			
				Node n1=nlXML.item(j);
				String pgivenname=getObjectName((Element)n1,"PRESENTATION_NAME");
				int presentationId=convert.getPresentationId(con,UserId,Did,pgivenname,ProjectId);		
				colName=getObjectName((Element)n1,"ASSIGNED_INFOLET_COLUMN_NAME");
				infoletAss=getObjectName((Element)n1,"ASSIGNED_INFOLET_NAME");

				colorCond=getObjectName((Element)n1,"COLOR_CONDITION_NAME");
				
				if(presentationId != 0){
					// Joins SI_PRESENTATION_COLUMNS to SI_CHART_COL_COLOR_CONDITIONS on
					// presentation and presentation column id, so a condition is found through the
					// metric and column its presentation column points at. The infolet name,
					// column name and condition name are bound in that order.
					oqry="SELECT (select presentation_name from si_presentations_t where PRESENTATION_ID=pc.presentation_id)"+
					" PRESENTATION_NAME,"+
					" si_iup_sv.SI_XML_GET_METRIC_NAME(pc.METRIC_ID) as ASSIGNED_INFOLET_NAME,"+
					" Si_iup_Sv.SI_XML_GET_METRIC_COLUMN_NAME(pc.METRIC_ID,pc.COLUMN_SEQUENCE) ASSIGNED_INFOLET_COLUMN_NAME,"+
					"CONDITION_NAME COLOR_CONDITION_NAME,"+
					"CONDITION COLOR_CONDITION_EXPRESSION,"+
					"FILL_COLOR COLOR_CONDITION_COLOR FROM SI_PRESENTATION_COLUMNS pc,SI_CHART_COL_COLOR_CONDITIONS cc where cc.PRESENTATION_ID=pc.PRESENTATION_ID and "+
					"cc.PRESENTATION_COLUMN_ID=pc.PRESENTATION_COLUMN_ID and pc.presentation_id="+presentationId+" and "+
					" si_iup_sv.SI_XML_GET_METRIC_NAME(pc.METRIC_ID)=? and Si_iup_Sv.SI_XML_GET_METRIC_COLUMN_NAME(pc.METRIC_ID,pc.COLUMN_SEQUENCE)=?"+
						" and condition_name=?";
				}else{ //Dummy Query
					oqry=failed_query;
				}
			
			
				debuglog("IupXMLDashboard",oqry);
				ps=SQLHelper.prepareStatement(con,oqry);
				if(ps!=null){
					if(presentationId != 0){
						ps.setString(1,infoletAss);
						ps.setString(2,colName);
						ps.setString(3,colorCond);
					}
					rs=SQLHelper.executeQuery(con,ps);
					Node y=combineXMLandDatabaseValues(rs,(Element)n1,d,"SINGLENODE",data,"COLOR_CONDITIONS",node,con);
					EMergedPresentationInfoletdetails.appendChild(y);
					SQLHelper.closeResultSet(rs);
					SQLHelper.closeStatement(ps);
				}
				j++;
			}

			// Match all color conditions stored for the dashboard against the XML elements
			if(Did != 0){
				// Second pass over every condition of every presentation linked to the dashboard.
				// checkNodesToDelete keys on chart, column, infolet and condition name.
				oqry="SELECT (select presentation_name from si_presentations_t where PRESENTATION_ID=pc.presentation_id)"+
				" PRESENTATION_NAME,"+
				" si_iup_sv.SI_XML_GET_METRIC_NAME(pc.METRIC_ID) as ASSIGNED_INFOLET_NAME,"+
				" Si_iup_Sv.SI_XML_GET_METRIC_COLUMN_NAME(pc.METRIC_ID,pc.COLUMN_SEQUENCE) ASSIGNED_INFOLET_COLUMN_NAME,"+
				"CONDITION_NAME COLOR_CONDITION_NAME,"+
				"CONDITION COLOR_CONDITION_EXPRESSION,"+
				"FILL_COLOR COLOR_CONDITION_COLOR FROM SI_PRESENTATION_COLUMNS pc,SI_CHART_COL_COLOR_CONDITIONS cc where cc.PRESENTATION_ID=pc.PRESENTATION_ID and "+
				"cc.PRESENTATION_COLUMN_ID=pc.PRESENTATION_COLUMN_ID and pc.PRESENTATION_ID IN (SELECT PRESENTATION_ID FROM SI_DASHBOARD_PRESENTATIONS WHERE  DASHBOARD_ID="+Did+")";
			}else{
				oqry=failed_query;
			}
			debuglog("IupXMLDashboard",oqry);
			ps=SQLHelper.prepareStatement(con,oqry);
			if(ps!=null){
				rs=SQLHelper.executeQuery(con,ps);
				EMergedPresentationInfoletdetails=this.checkNodesToDelete(EMergedPresentationInfoletdetails,this.GetResultsetNodes(rs,data,d,"COLOR_CONDITIONS","DATABASE_XML"),Elements,"COLOR_CONDITIONS",d,data,new String[]{"PRESENTATION_NAME","ASSIGNED_INFOLET_COLUMN_NAME",
				"ASSIGNED_INFOLET_NAME","COLOR_CONDITION_NAME"},"COLOR_CONDITIONS","SINGLENODE",node,con);
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(ps);
			}
			
		}catch(Exception ex){
			errorlog("IupXMLDashboard","Processing ColorCondition ","Processing",""+ex);
		}finally{
			try{	
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(ps);
			}catch(Exception ex1){
				errorlog("IupXMLDashboard","Exception: in finally:"+ex1.getMessage());
			}
		}
		return EMergedPresentationInfoletdetails;	
	}

	/**
	 * Flattens infolet-level filters. The text of each INFOLET_LEVEL_FILTERS child of an
	 * ASSIGNED_INFOLET is taken as a filter name and emitted as a
	 * PRESENTATION_INFOLET_LEVEL_FILTERS node, together with the chart, infolet and column names.
	 * Two such children under one infolet give two nodes.
	 */
	public Element preparePresentationInfoletFilterElements(Element e, Document document){
		String n=null;
		String p=null;
		
		Element el=null;
		
		NodeList pc=e.getElementsByTagName("DASHBOARD_CHART");
		Element pcc=document.createElement("PRESENTATION_INFOLET_LEVEL_FILTER_DETAILS");
		for(int i=0;i<pc.getLength();i++){

			NodeList nl=((Element)pc.item(i)).getChildNodes();
			for(int y=0;y<nl.getLength();y++){
				Node n1=nl.item(y);
				if(n1.getNodeName().equals("PRESENTATION_NAME")){
					p=n1.getNodeName();
					n=getTheNodeValue(n1);
				}
				// Assigned infolet
				if(n1.hasChildNodes()){
					if(n1.getNodeName().equals("ASSIGNED_INFOLET")){
						NodeList ns=((Element)n1).getChildNodes();
						for(int z=0;z<ns.getLength();z++){
							Node n2=ns.item(z);

							String AssignedInfoletName=getObjectName((Element)n1,"ASSIGNED_INFOLET_NAME");
							String columnName=getObjectName((Element)n1,"ASSIGNED_INFOLET_COLUMN_NAME");
							
							if(n2.getNodeName().equals("INFOLET_LEVEL_FILTERS")){

								 el=document.createElement("PRESENTATION_INFOLET_LEVEL_FILTERS");
								Element PresentationNametag=document.createElement("PRESENTATION_NAME");
								PresentationNametag.appendChild(document.createCDATASection(n));
								el.appendChild(PresentationNametag);

								Element AssignedInfoletNametag=document.createElement("ASSIGNED_INFOLET_NAME");
								AssignedInfoletNametag.appendChild(document.createCDATASection(AssignedInfoletName));
								el.appendChild(AssignedInfoletNametag);
								
								Element AssignedInfoletColumntag=document.createElement("ASSIGNED_INFOLET_COLUMN_NAME");
								AssignedInfoletColumntag.appendChild(document.createCDATASection(columnName));
								el.appendChild(AssignedInfoletColumntag);
								
							
									// The element created here is FILTER_NAME, filled with the
									// whole text of the INFOLET_LEVEL_FILTERS child.
									Element colorConditionExpression=document.createElement("FILTER_NAME");
									colorConditionExpression.appendChild(document.createCDATASection(getTheNodeValue(n2)));
									el.appendChild(colorConditionExpression);
								pcc.appendChild(el);
								
							}
						}
					}
				}
			}
		}
		return pcc;
	}
	/**
	 * Merges infolet-level filters with those SI_PRESENTATION_FILTERS rows whose filter_id exists
	 * in SI_METRIC_FILTERS. processPresentationFilterDetails takes the complementary rows, using
	 * NOT EXISTS, so every presentation filter row falls into exactly one of the two sections.
	 */
	public Element processPresentationInfoletlevelFilterDetails(Connection con, Element e, 
			Document d, int Did,int UserId,int ProjectId) {

		// The returned root is named PRESENTATION_INFOLET_LEVEL_DETAILS. The flattened container
		// it is built from is PRESENTATION_INFOLET_LEVEL_FILTER_DETAILS.
		Element EMergedPresentationInfoletdetails=d.createElement("PRESENTATION_INFOLET_LEVEL_DETAILS");
		ResultSet rs=null;
		PreparedStatement ps=null;
		String oqry=null;
		String colName=null;
		String infoletAss=null;
		String filterName=null;
		try{
			
 			 String node="IUP-PRESENTATION-INFOLET-FILTERS";

			//Create elements only to get existing elements and its child elements.
			Element Elements=preparePresentationInfoletFilterElements(e,d);
			NodeList nlXML=Elements.getElementsByTagName("PRESENTATION_INFOLET_LEVEL_FILTERS");
			
			String[][] data=createstringarray(con,node);	
			int j=0;
			while(j<=(nlXML.getLength()-1)){	
			
				Node n1=nlXML.item(j);
				String pgivenname=getObjectName((Element)n1,"PRESENTATION_NAME");
				int presentationId=convert.getPresentationId(con,UserId,Did,pgivenname,ProjectId);		
				filterName=getObjectName((Element)n1,"FILTER_NAME");
				infoletAss=getObjectName((Element)n1,"ASSIGNED_INFOLET_NAME");
				colName=getObjectName((Element)n1,"ASSIGNED_INFOLET_COLUMN_NAME");
				if(presentationId != 0){	
					// Infolet and column names are resolved here with subqueries on si_metrics_t
					// and si_metric_columns, rather than the si_iup_sv helpers used elsewhere. The
					// bound values are the filter name, infolet name and column name, in that
					// order.
					oqry="SELECT (select presentation_name from si_presentations_t where PRESENTATION_ID=rf.presentation_id) "+
					"PRESENTATION_NAME,"+
					"(select metric_name from si_metrics_t where metric_id=rf.metric_id) ASSIGNED_INFOLET_NAME,"+
					"(select result_column_name from si_metric_columns where metric_id=rf.metric_id and column_sequence=rf.column_sequence) ASSIGNED_INFOLET_COLUMN_NAME,"+
					" FILTER_NAME AS FILTER_NAME"+
					" FROM SI_PRESENTATION_FILTERS rf"+
					" WHERE FILTER_NAME =? "+
					"AND presentation_id="+presentationId+
					" and exists (select 1 from si_metric_filters where filter_id=rf.filter_id) and "+
					" (select metric_name from si_metrics_t where metric_id=rf.metric_id)=? and "+
					"(select result_column_name from si_metric_columns where metric_id=rf.metric_id and column_sequence=rf.column_sequence)=?";
				
				}else{ //Dummy Query
					oqry=failed_query;
					
				}
			
			
				debuglog("IupXMLDashboard",oqry);
				ps=SQLHelper.prepareStatement(con,oqry);
				if(ps!=null){
					if(presentationId != 0){
						ps.setString(1,filterName);
						ps.setString(2,infoletAss);
						ps.setString(3,colName);
					}
					rs=SQLHelper.executeQuery(con,ps);
					Node y=combineXMLandDatabaseValues(rs,(Element)n1,d,"SINGLENODE",data,"PRESENTATION_INFOLET_LEVEL_FILTERS",node,con);
					EMergedPresentationInfoletdetails.appendChild(y);
					SQLHelper.closeResultSet(rs);
					SQLHelper.closeStatement(ps);
				}
				j++;
			}

			// Match all infolet level filters stored for the dashboard against the XML elements
			if(Did != 0){
				// Second pass over every infolet-level filter of the dashboard's presentations.
				// The EXISTS test here is the same as in the per-node query, so both passes see
				// the same kind of row.
				oqry="SELECT (select presentation_name from si_presentations_t where PRESENTATION_ID=PF.presentation_id) PRESENTATION_NAME,"+
				"(select metric_name from si_metrics_t where metric_id=pf.metric_id) ASSIGNED_INFOLET_NAME,"+
				"(select result_column_name from si_metric_columns where metric_id=pf.metric_id and column_sequence=pf.column_sequence) ASSIGNED_INFOLET_COLUMN_NAME,"+
				" FILTER_NAME  FROM SI_PRESENTATION_FILTERS PF WHERE   EXISTS (SELECT 1 FROM SI_METRIC_FILTERS WHERE FILTER_ID = PF.FILTER_ID) AND "+
				" PRESENTATION_ID IN (SELECT PRESENTATION_ID FROM SI_DASHBOARD_PRESENTATIONS WHERE  DASHBOARD_ID="+Did+")";
			}else{
				oqry=failed_query;
			}
			debuglog("IupXMLDashboard",oqry);
			ps=SQLHelper.prepareStatement(con,oqry);
			if(ps!=null){
				rs=SQLHelper.executeQuery(con,ps);
				EMergedPresentationInfoletdetails=this.checkNodesToDelete(EMergedPresentationInfoletdetails,this.GetResultsetNodes(rs,data,d,"PRESENTATION_INFOLET_LEVEL_FILTERS","DATABASE_XML"),Elements,"PRESENTATION_INFOLET_LEVEL_FILTERS",d,data,new String[]{"PRESENTATION_NAME","FILTER_NAME","ASSIGNED_INFOLET_NAME","ASSIGNED_INFOLET_COLUMN_NAME"},"PRESENTATION_INFOLET_LEVEL_FILTERS","SINGLENODE",node,con);
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(ps);
			}
			
		}catch(Exception ex){
			errorlog("IupXMLDashboard","Processing Infolet Level Filter ","Processing",""+ex);
		}finally{
			try{	
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(ps);
			}catch(Exception ex1){
				errorlog("IupXMLDashboard","Exception: in finally:"+ex1.getMessage());
			}
		}
		return EMergedPresentationInfoletdetails;	
	}

	/**
	 * Builds the dashboard-presentation filter and filter-parameter sections of an import by
	 * flattening DASHBOARD_CHART XML into flat nodes and merging each node with the matching database
	 * row.
	 */
	//PREPARE XML FOR THE FILTER PARAMETERS OF THE DASHBOARD PRESENTATIONS
		public Element preparePresentationFilterParameterElements(Element typeElement,Document dd){
			// lparameter_child and lmetric_filter carry over between siblings. Within a
			// METRIC_FILTER, FILTER_NAME must therefore come before its METRIC_PARAMETER children;
			// otherwise a parameter gets the previous filter's name, or null before the first.
			Element parent=null,child1=null,child3=null;
			Element child6=null,child7=null;
			Node child=null,child2=null,child4=null;
			String lparameter_child=null, lmetric_filter=null;
			//GET ALL THE DASHBOARD CHARTS
			NodeList lchartList = typeElement.getElementsByTagName("DASHBOARD_CHART");
			//CREATE THE NEW PARENT NODE
			parent= dd.createElement("PRESENTATION_FILTER_PARAMETER_DETAILS");
			// Every DASHBOARD_CHART below typeElement is visited. Only METRIC_FILTER elements
			// directly under an ASSIGNED_INFOLET are searched for parameters.
			for(int i = 0; i < lchartList.getLength(); i++){
				Element type = (Element)lchartList.item(i);
				//get the child nodes of the chart
				NodeList children = type.getChildNodes();
				for (int m=0;m<children.getLength();m++){
					child =children.item(m);
					if ( child.getNodeName().equals("PRESENTATION_NAME") ) {
						child.getNodeName();
						lparameter_child=getTheNodeValue(child);
					}
					if(child.hasChildNodes()){
						if (child.getNodeName().equals("ASSIGNED_INFOLET")){
							//get the infolet child nodes
							child1=(Element)child;
							NodeList children2 = child1.getChildNodes();
							for(int j=0;j<children2.getLength();j++){
								child2 =children2.item(j);
								if ( child2.getNodeName().equals("METRIC_FILTER") ) {
									//Filter Child nodes are fetched
									child3=(Element)child2;
									NodeList children4 = child3.getChildNodes();
									for(int k=0;k<children4.getLength();k++){
										child4 =children4.item(k);
										if (child4.getNodeName().equals("FILTER_NAME")){
											lmetric_filter=getTheNodeValue(child4);
										}
										else if (child4.getNodeName().equals("METRIC_PARAMETER")){
											child6=(Element)child4;
											// Each METRIC_PARAMETER yields one
											// PRESENTATION_METRIC_FILTER_PARAMETER node: the chart
											// and filter names, followed by fifteen fields copied
											// by name with getObjectName.
											child7= dd.createElement("PRESENTATION_METRIC_FILTER_PARAMETER");
											Element lpilevel = dd.createElement("PRESENTATION_NAME");
											lpilevel.appendChild(dd.createCDATASection(lparameter_child));
											child7.appendChild(lpilevel);  
											Element pifilter = dd.createElement("FILTER_NAME");
											pifilter.appendChild(dd.createCDATASection(lmetric_filter));
											child7.appendChild(pifilter);  
											String nodeName = getObjectName(child6,"PARAM_NAME");
											Element elem = dd.createElement("PARAM_NAME");
											elem.appendChild(dd.createCDATASection(nodeName));
											child7.appendChild(elem);  
											nodeName = getObjectName(child6,"SEQUENCE_NUMBER");
											elem = dd.createElement("SEQUENCE_NUMBER");
											elem.appendChild(dd.createCDATASection(nodeName));
											child7.appendChild(elem);  
											nodeName = getObjectName(child6,"DATA_TYPE");
											elem = dd.createElement("DATA_TYPE");
											elem.appendChild(dd.createCDATASection(nodeName));
											child7.appendChild(elem);  
											nodeName = getObjectName(child6,"DEFAULT_VALUE");
											elem = dd.createElement("DEFAULT_VALUE");
											elem.appendChild(dd.createCDATASection(nodeName));
											child7.appendChild(elem);  
											nodeName = getObjectName(child6,"PARAM_MODE");
											elem = dd.createElement("PARAM_MODE");
											elem.appendChild(dd.createCDATASection(nodeName));
											child7.appendChild(elem);  
											nodeName = getObjectName(child6,"SOURCE_INFOLET_NAME");
											elem = dd.createElement("SOURCE_INFOLET_NAME");
											elem.appendChild(dd.createCDATASection(nodeName));
											child7.appendChild(elem);  
											nodeName = getObjectName(child6,"SOURCE_INFOLET_COLUMN");
											elem = dd.createElement("SOURCE_INFOLET_COLUMN");
											elem.appendChild(dd.createCDATASection(nodeName));
											child7.appendChild(elem);  
											nodeName = getObjectName(child6,"LOV_TYPE");
											elem = dd.createElement("LOV_TYPE");
											elem.appendChild(dd.createCDATASection(nodeName));
											child7.appendChild(elem);  
											nodeName = getObjectName(child6,"INCREMENTAL_KEY");
											elem = dd.createElement("INCREMENTAL_KEY");
											elem.appendChild(dd.createCDATASection(nodeName));
											child7.appendChild(elem);  
											nodeName = getObjectName(child6,"START_DATE");
											elem = dd.createElement("START_DATE");
											elem.appendChild(dd.createCDATASection(nodeName));
											child7.appendChild(elem);  
											nodeName = getObjectName(child6,"END_DATE");
											elem = dd.createElement("END_DATE");
											elem.appendChild(dd.createCDATASection(nodeName));
											child7.appendChild(elem);  
											nodeName = getObjectName(child6,"XML");
											elem = dd.createElement("XML");
											elem.appendChild(dd.createCDATASection(nodeName));
											child7.appendChild(elem);  
											nodeName = getObjectName(child6,"COMMENTS");
											elem = dd.createElement("COMMENTS");
											elem.appendChild(dd.createCDATASection(nodeName));
											child7.appendChild(elem);  
											nodeName = getObjectName(child6,"PARAM_DESC");
											elem = dd.createElement("PARAM_DESC");
											elem.appendChild(dd.createCDATASection(nodeName));
											child7.appendChild(elem);  
											nodeName = getObjectName(child6,"PARAM_MANDATORY");
											elem = dd.createElement("PARAM_MANDATORY");
											elem.appendChild(dd.createCDATASection(nodeName));
											child7.appendChild(elem);  
											//Add the newly created parameter node to the parent node
											parent.appendChild(child7);  
										} //else if closed
									} //loop for child4
								} //filter if
							}	//j for
						}	// end if ASSIGNED INFOLET
					}
				}	//m for closed
			}  //i for closed				
			return parent;
	}

	// Now single node is considered while comparing with database value
	//Ifrequired this can be modified so that multiple values can also be considered like Value/Value..
		public  Element processPresentationFilterParameterDetails(Connection conn,Element typeElement,Document dd,int dashboard_id,int group_id,int category_id) {
			// Each flattened parameter is looked up in SI_FILTER_PARAMETERS through a presentation
			// filter id, which getPresentationFilterId finds from the presentation id and
			// FILTER_NAME. A filter id of 0 selects failed_query. group_id is the enterprise id
			// and category_id the user id. This section has only the per-node pass.
			Element parent=dd.createElement("PRESENTATION_FILTER_PARAMETER_DETAILS");
			ResultSet rset=null;
			PreparedStatement pstmt=null;
			try{
				String stmt=null;
				Element child=null;
				String Configname="IUP-DASHBOARD-FILTER_PARAMETERS";
				// Collect the filter parameters of all presentations from the XML
				Element parameter_ent=preparePresentationFilterParameterElements(typeElement,dd);
				//Get the list of parameter nodes
				NodeList parameter_list=parameter_ent.getElementsByTagName("PRESENTATION_METRIC_FILTER_PARAMETER");
				// Read with the literal key rather than through Configname; both hold the same
				// text.
				String [][] ignorenode=createstringarray(conn,"IUP-DASHBOARD-FILTER_PARAMETERS");
				//loop through all the elements of the element list
				for(int i=0;i<=parameter_list.getLength()-1;i++){
					Node temp1 = parameter_list.item(i);
					// Get the dashboard Presentation id from dashboard ID AND PRESENTATION NAME
					String pr_level_name=getObjectName((Element)temp1,"PRESENTATION_NAME");
					int presentation_id=convert.getPresentationId(conn,group_id,dashboard_id,pr_level_name,category_id);
					String filter_group_name=getObjectName((Element)temp1,"FILTER_NAME");
					String param_name=getObjectName((Element)temp1,"PARAM_NAME");
					int presFilterId=0;
					// The parameter table is reached only through the presentation's filter, so a
					// parameter under an unknown filter name is merged against no row.
					presFilterId=convert.getPresentationFilterId(conn,presentation_id,filter_group_name);
					stmt=null;
					if(presFilterId!=0){
					// The DECODE maps a NULL or 0 drop_down to 2 before the FIELD_TYPE display
					// lookup; for example, a stored 0 and a stored 2 export the same LOV_TYPE.
					// Dates are formatted as dd-MON-yyyy, and the parameter name is the only bound
					// value.
					stmt="SELECT (select presentation_name from si_presentations_t where presentation_id=(select presentation_id from si_presentation_filters where filter_id=a.filter_id)) as PRESENTATION_NAME"+     
						"," +
					          "(select filter_name from si_presentation_filters where filter_id=a.filter_id) AS FILTER_NAME" +
					          ",PARAMETER_NAME as PARAM_NAME"     +
					          ",PARAMETER_SEQ AS SEQUENCE_NUMBER" +
					          ",si_iup_sv.si_xml_get_ms_data_type" + '(' + "parameter_type) AS DATA_TYPE" +
					          ",DEFAULT_VALUE" +
					          ",si_iup_sv.si_xml_get_metric_name(source_metric_id) SOURCE_INFOLET_NAME" +
					          ",si_iup_sv.si_xml_get_metric_column_name(source_metric_id, source_metric_seq) SOURCE_INFOLET_COLUMN" +
					          ",si_iup_sv.SI_XML_GET_METRIC_COLUMN_NAME(SOURCE_METRIC_ID,SOURCE_DISPLAY_SEQ) as SOURCE_DISPLAY_COLUMN" +
					          ",si_iup_sv.si_xml_get_display_value('FIELD_TYPE',DECODE(drop_down,NULL,2,0,2,drop_down,drop_down)) AS LOV_TYPE" +
					          ",TO_CHAR(START_DATE,'dd-MON-yyyy') as START_DATE"     +
					          ",TO_CHAR(END_DATE,'dd-MON-yyyy') AS END_DATE"     +
					          ",XML"     +
					          ",COMMENTS"     +
					          ",PARAMETER_DESC AS PARAM_DESC"+
					          ",PARAMETER_MANDATORY"+
					   " FROM   SI_FILTER_PARAMETERS  a" +
					   " WHERE  filter_id="+presFilterId+" and parameter_name=?";
					}
					else{
					stmt=failed_query;
					}
					debuglog("IupXMLDashboard",stmt);
					pstmt=SQLHelper.prepareStatement(conn, stmt);
					if(pstmt!=null){
						if(presFilterId!=0){
							pstmt.setString(1, param_name);
						}
						rset=SQLHelper.executeQuery(conn, pstmt);						
						// Each parameter's merged node is appended in XML order. No second query
						// is made here.
						child=combineXMLandDatabaseValues(rset,(Element)temp1,dd,"SINGLENODE",ignorenode,"PRESENTATION_METRIC_FILTER_PARAMETER",Configname,conn);
						//appending the resultant child to parent															
						parent.appendChild(child);
						// close the resultset 
						SQLHelper.closeResultSet(rset);
						//close the prepared statement
						SQLHelper.closeStatement(pstmt);
					}
				}// end of for loop
			}
			catch (Exception e){
				errorlog("IupXMLDashboard","Processing Presentation Level Filter Parameter ","Processing",""+e);
			}
			// end of main try block
			finally{
				// begin of finally block
			try {
			SQLHelper.closeResultSet(rset);
			SQLHelper.closeStatement(pstmt);
			}
			catch (Exception ignore){
			errorlog("IupXMLDashboard","Exception: in finally:"+ignore.getMessage());
			}
			// end of finally block
			}
			return parent;
		}

		
		//PREPARE XML FOR THE FILTERS OF THE DASHBOARD PRESENTATIONS
		public Element preparePresentationFilterElements(Element typeElement,Document dd){
			// Flattens dashboard-level filters. Each METRIC_FILTER under a chart's
			// ASSIGNED_INFOLET becomes a PRESENTATION_METRIC_FILTER node that starts with the
			// chart name and copies, in XML order, only the ten whitelisted children listed below.
			Element parent=null, child1=null;
			Node child=null, child2=null;
			String lchart_child=null;
			//GET ALL THE DASHBOARD CHARTS
			NodeList lchartList = typeElement.getElementsByTagName("DASHBOARD_CHART");
			//CREATE THE NEW PARENT NODE
			parent= dd.createElement("PRESENTATION_FILTER_DETAILS");
			for(int i = 0; i < lchartList.getLength(); i++){
				Element type = (Element)lchartList.item(i);
				//get the child nodes of the chart
				NodeList children = type.getChildNodes();
				for (int m=0;m<children.getLength();m++){
					child =children.item(m);
					// The chart name carries over, so PRESENTATION_NAME must precede the chart's
					// ASSIGNED_INFOLET children.
					if ( child.getNodeName().equals("PRESENTATION_NAME") ) {
						child.getNodeName();
						String lpresentation_name=getTheNodeValue(child);
						lchart_child=lpresentation_name;
					}
					if(child.hasChildNodes()){
						if (child.getNodeName().equals("ASSIGNED_INFOLET")){
							//get the infolet child nodes
							child1=(Element)child;
							NodeList children2 = child1.getChildNodes();
							for(int j=0;j<children2.getLength();j++){
								child2 =children2.item(j);
								if ( child2.getNodeName().equals("METRIC_FILTER") ) {
									//Filter Child nodes are fetched
									Element child3=(Element)child2;
									Element child4= dd.createElement("PRESENTATION_METRIC_FILTER");
									//Add the dashboard presentation name to child4
									Element lpilevel = dd.createElement("PRESENTATION_NAME");
									lpilevel.appendChild(dd.createCDATASection(lchart_child));
									child4.appendChild(lpilevel);        
									NodeList children4 = child3.getChildNodes();
									for(int k=0;k<children4.getLength();k++){
										Node child5 =children4.item(k);
										// Only these children are copied. Parameter children such
										// as METRIC_PARAMETER are left to
										// preparePresentationFilterParameterElements.
										if ( child5.getNodeName().equals("INFOLET_NAME") ||
												child5.getNodeName().equals("INFOLET_COLUMN_NAME") ||
												child5.getNodeName().equals("FILTER_NAME") ||
												child5.getNodeName().equals("FILTER_EXPRESSION") ||
												child5.getNodeName().equals("FILTER_DESCRIPTION") ||
												child5.getNodeName().equals("APPLY_FLAG") ||
												child5.getNodeName().equals("MASK_VALUE") ||
												child5.getNodeName().equals("MANDATORY_FLAG") ||
												child5.getNodeName().equals("XML") ||
												child5.getNodeName().equals("COMMENTS")) {
											String nodeName = child5.getNodeName();
											String lchild = getTheNodeValue(child5);
											Element elem = dd.createElement(nodeName);
											elem.appendChild(dd.createCDATASection(lchild));
											child4.appendChild(elem);  
										}
									}  //for k ends
									parent.appendChild(child4);
								} 
							}	//j for
						}	// end if ASSIGNED INFOLET  
					}	//end of child hasChildNode
				}	//m for closed
			}  //i for closed			
			return parent;
	}

	// Now single node is considered while comparing with database value
	//Ifrequired this can be modified so that multiple values can also be considered like Value/Value..
		public  Element processPresentationFilterDetails(Connection conn,Element typeElement,Document dd,int dashboard_id,int group_id,int category_id) {
			// Looks up each flattened filter among SI_PRESENTATION_FILTERS rows that have no
			// SI_METRIC_FILTERS entry, matching on presentation id, infolet name, infolet column
			// name and filter name. The second pass takes every such row of the dashboard, and
			// checkNodesToDelete keys on the same four names.
			Element parent=dd.createElement("PRESENTATION_FILTER_DETAILS");
			ResultSet rset=null;
			PreparedStatement pstmt=null;
			try{
				String stmt=null;
				Element child=null;
				String Configname="IUP-PRESENTATION-FILTERS";
				// Collect the filters of all presentations from the XML
				Element parameter_ent=preparePresentationFilterElements(typeElement,dd);
				//Get the list of filter nodes
				NodeList parameter_list=parameter_ent.getElementsByTagName("PRESENTATION_METRIC_FILTER");
				// Get the nodes to ignore while comparing
				String [][] ignorenode=createstringarray(conn,"IUP-PRESENTATION-FILTERS");
				//loop through all the elements of the element list
				for(int i=0;i<=parameter_list.getLength()-1;i++){
					Node temp1 = parameter_list.item(i);
					// Get the dashboard Presentation id from dashboard ID AND PRESENTATION NAME
					String pr_level_name=getObjectName((Element)temp1,"PRESENTATION_NAME");
					String pr_infolet_name=getObjectName((Element)temp1,"INFOLET_NAME");
					String infolet_column_name=getObjectName((Element)temp1,"INFOLET_COLUMN_NAME");
					// group_id is the enterprise id and category_id the user id, passed by
					// createResultXML in that order.
					int presentation_id=convert.getPresentationId(conn,group_id, dashboard_id,pr_level_name,category_id);
					String filter_name=getObjectName((Element)temp1,"FILTER_NAME");
					stmt=null;
					if(presentation_id!=0){
						// FILTER_TYPE is a constant column holding DASHBOARD_LEVEL for every row,
						// and FILTER_ID is selected alongside the names.
						stmt="SELECT (select presentation_name from si_presentations_t where PRESENTATION_ID=PF.presentation_id) PRESENTATION_NAME," +
						"si_iup_sv.si_xml_get_metric_name(PF.metric_id) INFOLET_NAME" +
						",si_iup_sv.si_xml_get_metric_column_name(PF.metric_id, PF.column_sequence) INFOLET_COLUMN_NAME" +
						",FILTER_ID"+
						",FILTER_NAME"+
						",EXPRESSION FILTER_EXPRESSION"+
						",'DASHBOARD_LEVEL' FILTER_TYPE"+
				  	",APPLY_FLAG " +                      
						" FROM SI_PRESENTATION_FILTERS PF" +
							" WHERE    NOT EXISTS(SELECT 1 FROM SI_METRIC_FILTERS WHERE FILTER_ID = PF.FILTER_ID)"+
							" AND PRESENTATION_ID=" + presentation_id+
							" AND si_iup_sv.si_xml_get_metric_name(PF.metric_id)"+"=? and "+
							"si_iup_sv.si_xml_get_metric_column_name(PF.metric_id, PF.column_sequence)"+"=? and "+
							" FILTER_NAME " +"=?";							
					}
					else{
					stmt=failed_query;
					}
					debuglog("IupXMLDashboard",stmt);
					pstmt=SQLHelper.prepareStatement(conn, stmt);
					if(pstmt!=null){
						if(presentation_id!=0){
							// Bound in order: infolet name, infolet column name, filter name.
							pstmt.setString(1, pr_infolet_name);
							pstmt.setString(2, infolet_column_name);
							pstmt.setString(3, filter_name);
						}
							rset=SQLHelper.executeQuery(conn, pstmt);
						child=combineXMLandDatabaseValues(rset,(Element)temp1,dd,"SINGLENODE",ignorenode,"PRESENTATION_METRIC_FILTER",Configname,conn);
						//appending the resultant child to parent															
						parent.appendChild(child);
						// close the resultset 
						SQLHelper.closeResultSet(rset);
						//close the prepared statement
						SQLHelper.closeStatement(pstmt);
					}
				}// end of for loop
				// Fetching Those nodes where there is no logicl mapping found in XML and available in database
				stmt=null;
				if(dashboard_id!=0){
					// The NOT EXISTS test repeats the per-node query's test, so rows belonging to
					// the infolet-level section never reach this deletion check.
					stmt="SELECT (select presentation_name from si_presentations_t where PRESENTATION_ID=PF.presentation_id) PRESENTATION_NAME," +
					"si_iup_sv.si_xml_get_metric_name(PF.metric_id) INFOLET_NAME" +
					",si_iup_sv.si_xml_get_metric_column_name(PF.metric_id, PF.column_sequence) INFOLET_COLUMN_NAME" +
					",FILTER_ID"+
					",FILTER_NAME"+
					",EXPRESSION FILTER_EXPRESSION"+
					",'DASHBOARD_LEVEL' FILTER_TYPE"+
			  	",APPLY_FLAG " +                      
					" FROM SI_PRESENTATION_FILTERS PF" +
						" WHERE   NOT EXISTS(SELECT 1 FROM SI_METRIC_FILTERS WHERE FILTER_ID = PF.FILTER_ID)"+
						" AND  PRESENTATION_ID IN (SELECT PRESENTATION_ID FROM SI_DASHBOARD_PRESENTATIONS WHERE "+
						" DASHBOARD_ID="+dashboard_id+")";
								
				}
				else{
				stmt=failed_query;
				}
				debuglog("IupXMLDashboard",stmt);
				pstmt=SQLHelper.prepareStatement(conn, stmt);
				if(pstmt!=null){
						rset=SQLHelper.executeQuery(conn, pstmt);
					//combine those data from database which is not yet processed
					parent=checkNodesToDelete(parent,GetResultsetNodes(rset,ignorenode,dd,"PRESENTATION_METRIC_FILTER","DATABASE_XML"),parameter_ent,"PRESENTATION_METRIC_FILTER",dd,ignorenode,new String[]{"PRESENTATION_NAME","INFOLET_NAME","INFOLET_COLUMN_NAME","FILTER_NAME"},"PRESENTATION_METRIC_FILTER","SINGLENODE",Configname,conn); 
					// close the resultset 
					SQLHelper.closeResultSet(rset);
					//close the prepared statement
					SQLHelper.closeStatement(pstmt);
				}
			}
			catch (Exception e){
				errorlog("IupXMLDashboard","Processing Presentation Level Filters ","Processing",""+e);
			}
			// end of main try block
			finally{
					// begin of finally block
		try {
		SQLHelper.closeResultSet(rset);
		SQLHelper.closeStatement(pstmt);
		}
		catch (Exception ignore){
		errorlog("IupXMLDashboard","Exception: in finally:"+ignore.getMessage());
		}
				// end of finally block
			}
			return parent;
		}

    /**
     * Flattens presentation columns. Each non-empty ASSIGNED_INFOLET child of a chart becomes an
     * ASSIGNED_INFOLET node headed by the chart's PRESENTATION_NAME. It holds only the eleven
     * whitelisted children, in their XML order.
     */
    public Element preparePresentationColumnsElements(Element data,
            Document doc) {
        Node tnode = null;
        Node tnode2 = null;
        Node tnode3 = null;
        NodeList nl = null;
        NodeList nl2 = null;
        NodeList nl3 = null;
        String presentation_name = null;
        String node_type = null;
        String elementValue = null;


        nl = data.getElementsByTagName("DASHBOARD_CHART");
        Element colDetails = doc.createElement("PRESENTATION_COLUMN_DETAILS");
        for (int i = 0; i < nl.getLength(); i++) {
            Element colNode = doc.createElement("ASSIGNED_INFOLET");

            tnode = nl.item(i);
            nl2 = ((Element) tnode).getChildNodes();
            for (int j = 0; j < nl2.getLength(); j++) {
                tnode2 = nl2.item(j);
                // presentation_name carries over between children, so PRESENTATION_NAME must come
                // before ASSIGNED_INFOLET in a chart.
                if (tnode2.getNodeName().equals("PRESENTATION_NAME")) {
                    node_type = tnode2.getNodeName();
                    elementValue = getTheNodeValue(tnode2);
                    presentation_name = elementValue;
                }

                if ((tnode2.hasChildNodes())
                        && (tnode2.getNodeName()
                                .equals("ASSIGNED_INFOLET"))) {
                    Element presentation_colNode = doc.createElement(
                            "ASSIGNED_INFOLET");
                    Element presentation_name_node = doc.createElement(
                            "PRESENTATION_NAME");
                    presentation_name_node
                            .appendChild(doc.createCDATASection(presentation_name));
                    presentation_colNode.appendChild(presentation_name_node);
                    nl3 = ((Element) tnode2).getChildNodes();
                    for (int k = 0; k < nl3.getLength(); k++) {
                        tnode3 = nl3.item(k);
                        // Only these child names are copied. Filter, color condition and other
                        // nested children of the infolet stay out of this section.
                        if (tnode3.getNodeName().equals("ASSIGNED_INFOLET_NAME") ||
                            tnode3.getNodeName()
                                    .equals("ASSIGNED_INFOLET_COLUMN_NAME") ||
                            tnode3.getNodeName().equals("AXIS_NUM") ||
                            tnode3.getNodeName().equals("CHART_TYPE") ||
                            tnode3.getNodeName().equals("COLOR") ||
                            tnode3.getNodeName().equals("DISPLAY_NAME") ||
                            tnode3.getNodeName().equals("INCLUDE_TOOLTIP") ||
                            tnode3.getNodeName().equals("COLUMN_NAME") ||
                            tnode3.getNodeName().equals("XML") ||
                            tnode3.getNodeName().equals("COMMENTS") ||
                            tnode3.getNodeName().equals("DISPLAY")) {
                            node_type = tnode3.getNodeName();
                            elementValue = getTheNodeValue(tnode3);
                            Element presentation_node = doc.createElement(
                                    node_type);
                            presentation_node
                                    .appendChild(doc.createCDATASection(elementValue));
                            presentation_colNode
                                    .appendChild(presentation_node);
                        }
                    }

                    colDetails.appendChild(presentation_colNode);
                }
            }
        }
        return colDetails;
    }

    /**
     * Merges each flattened column with SI_PRESENTATION_COLUMNS by presentation id, infolet name
     * and column name. It then sends all column rows of the dashboard to checkNodesToDelete, keyed
     * on those three names. enterpriseid and userid reach getPresentationId in the usual slots.
     */
    public Element processPresentationColumnDetails(Connection con,
            Element data, Document doc, int dashboardId, int enterpriseid,
            int userid) {
        String configKey = "IUP-PRESENTATION-COLUMNS";
        Node tnode2 = null;
        NodeList nl2 = null;
        String query = null;

        PreparedStatement stmt = null;
        ResultSet rset = null;
        String presentation_name = null;

        Element rootNode = doc.createElement("PRESENTATION_COLUMN_DETAILS");

        try {
            Element entryData = preparePresentationColumnsElements(data, doc);

            nl2 = entryData.getElementsByTagName("ASSIGNED_INFOLET");

            String[][] nodesList = createstringarray(con, configKey);

            for (int i = 0; i <= nl2.getLength() - 1; i++) {
                tnode2 = nl2.item(i);
                presentation_name = getObjectName((Element) tnode2,
                        "PRESENTATION_NAME");
                String report_name = getObjectName((Element) tnode2,
                        "ASSIGNED_INFOLET_NAME");
                String column_name = getObjectName((Element) tnode2,
                        "ASSIGNED_INFOLET_COLUMN_NAME");

                int presentation_id = convert.getPresentationId(con,
                        enterpriseid, dashboardId, presentation_name, userid);

                // query starts as failed_query and is replaced only when the presentation is
                // known.
                query = failed_query;
                if (presentation_id != 0) {
                    // Here the names go into quoted literals through formatGivenName, instead of
                    // bound values. AXIS_NUM -1 exports as INCLUDE_TOOLTIP Y and any other value
                    // as N; DISPLAY T exports as Y and anything else as N; a NULL COLOR exports as
                    // 0. processDashboardPresentationColumnsDetails reverses the first two:
                    // INCLUDE_TOOLTIP Y imports as axis -1, and DISPLAY Y as T.
                    query =
                            "SELECT (select presentation_name from si_presentations_t where PRESENTATION_ID=pc.presentation_id) PRESENTATION_NAME, si_iup_sv.SI_XML_GET_METRIC_NAME(METRIC_ID) as ASSIGNED_INFOLET_NAME, Si_iup_Sv.SI_XML_GET_METRIC_COLUMN_NAME(METRIC_ID,COLUMN_SEQUENCE) ASSIGNED_INFOLET_COLUMN_NAME, si_iup_sv.si_xml_get_display_value('AXIS_NUM',AXIS_NUM) AXIS_NUM, DECODE(AXIS_NUM,-1,'Y',AXIS_NUM,'N')  INCLUDE_TOOLTIP, si_iup_sv.SI_XML_GET_DISPLAY_VALUE('PRESENTATION_TYPE',PRESENTATION_TYPE) CHART_TYPE, nvl(COLOR,0) COLOR,DISPLAY_NAME,COLUMN_NAME,XML,COMMENTS,DECODE(DISPLAY,'T','Y','F','N',DISPLAY,'N') DISPLAY FROM SI_PRESENTATION_COLUMNS pc where presentation_id=" +
                            presentation_id +
                            " and " +
                            " si_iup_sv.SI_XML_GET_METRIC_NAME(METRIC_ID)='" +
                            formatGivenName(report_name) +
                            "' and Si_iup_Sv.SI_XML_GET_METRIC_COLUMN_NAME(METRIC_ID,COLUMN_SEQUENCE)='" +
                            formatGivenName(column_name) + "'";
                }
                debuglog("IupXMLDashboard", query);
                stmt = SQLHelper.prepareStatement(con, query);
                if (stmt != null) {
                    rset = SQLHelper.executeQuery(con, stmt);
                    Element elem = combineXMLandDatabaseValues(rset,
                            (Element) tnode2, doc, "SINGLENODE", nodesList,
                            "ASSIGNED_INFOLET", configKey, con);
                    rootNode.appendChild(elem);
                    SQLHelper.closeResultSet(rset);
                    SQLHelper.closeStatement(stmt);
                }
            }

            query = failed_query;
            if (dashboardId != 0) {
                // Second pass over every column of every presentation linked to the dashboard,
                // with the same derived values as above.
                query =
                        "SELECT (select presentation_name from si_presentations_t where PRESENTATION_ID=pc.presentation_id) PRESENTATION_NAME, si_iup_sv.SI_XML_GET_METRIC_NAME(METRIC_ID) as ASSIGNED_INFOLET_NAME, Si_iup_Sv.SI_XML_GET_METRIC_COLUMN_NAME(METRIC_ID,COLUMN_SEQUENCE) ASSIGNED_INFOLET_COLUMN_NAME, si_iup_sv.si_xml_get_display_value('AXIS_NUM',AXIS_NUM) AXIS_NUM, DECODE(AXIS_NUM,-1,'Y',AXIS_NUM,'N')  INCLUDE_TOOLTIP, si_iup_sv.SI_XML_GET_DISPLAY_VALUE('PRESENTATION_TYPE',PRESENTATION_TYPE) CHART_TYPE, nvl(COLOR,0) COLOR,DISPLAY_NAME,COLUMN_NAME,XML,COMMENTS,DECODE(DISPLAY,'T','Y','F','N',DISPLAY,'N') DISPLAY FROM SI_PRESENTATION_COLUMNS pc  WHERE PRESENTATION_ID IN (SELECT PRESENTATION_ID FROM SI_DASHBOARD_PRESENTATIONS WHERE  DASHBOARD_ID=" +
                        dashboardId + ")";
            }

            debuglog("IupXMLDashboard", query);
            stmt = SQLHelper.prepareStatement(con, query);
            if (stmt != null) {
                rset = SQLHelper.executeQuery(con, stmt);
                Element elem = GetResultsetNodes(rset, nodesList, doc,
                        "ASSIGNED_INFOLET", "DATABASE_XML");
                rootNode = checkNodesToDelete(rootNode, elem, entryData,
                        "ASSIGNED_INFOLET", doc, nodesList,
                        new String[] { "PRESENTATION_NAME", "ASSIGNED_INFOLET_NAME",
                                "ASSIGNED_INFOLET_COLUMN_NAME" },
                        "ASSIGNED_INFOLET", "SINGLENODE", configKey,
                        con);
                SQLHelper.closeResultSet(rset);
                SQLHelper.closeStatement(stmt);
            }


        } catch (Exception e) {
            errorlog("IupXMLDashboard", "Processing Presentation Columns ",
                    "Processing", "" + e);
        } finally {
            try {

                SQLHelper.closeResultSet(rset);
                SQLHelper.closeStatement(stmt);
            } catch (Exception ee) {
            }
        }
        return rootNode;
    }


    /**
     * Builds the PRESENTATION_DETAILS element for the charts of a dashboard.
     */

    public Element processPresentationDetails(Connection con, Element data,
            Document doc, int dashboard_id,
            int enterpriseid) {
        // This section works on the original DASHBOARD_CHART elements, not on a flattened copy,
        // and it needs only the dashboard id. Each chart is looked up by PRESENTATION_NAME within
        // the dashboard and enterprise. The match mode passed is DASHBOARD_CHART, and then
        // DASHBOARD_SPEC for checkNodesToDelete.
        String configKey = "IUP-PRESENTATIONS";
        Node tnode = null;
        NodeList nl = null;
        String query = null;

        PreparedStatement stmt = null;
        ResultSet rset = null;
        Element elem = null;

        Element rootNode = doc.createElement("PRESENTATION_DETAILS");

        try {
            nl = data.getElementsByTagName("DASHBOARD_CHART");
            String[][] nodesList = createstringarray(con, configKey);
            for (int i = 0; i <= nl.getLength() - 1; i++) {

                tnode = nl.item(i);
                String presentation_name =
                        getObjectName((Element) tnode, "PRESENTATION_NAME");
                query = failed_query;
                if (dashboard_id != 0) {
                    // DISPLAY_DATE T exports as Y and anything else as N, and a NULL
                    // DISPLAY_INTERVAL exports as 0. PRESENTATION_POSITION comes from the
                    // SI_DASHBOARD_PRESENTATIONS link row, not from SI_PRESENTATIONS.
                    query =
                            "SELECT \tSIP.PRESENTATION_ID,SIP.PRESENTATION_NAME,DECODE(SIP.DISPLAY_DATE,'T','Y','F','N',SIP.DISPLAY_DATE,'N') DISPLAY_DATE,SIP.DESCRIPTION,NVL(SIP.DISPLAY_INTERVAL,0) DISPLAY_INTERVAL,si_iup_sv.SI_XML_GET_DISPLAY_VALUE('DISP_IN_TYPE',SIP.DISPLAY_INTERVAL_TYPE) DISPLAY_INTERVAL_TYPE,si_iup_sv.SI_XML_GET_DISPLAY_VALUE('PRESENTATION_TYPE',SIP.PRESENTATION_TYPE) PRESENTATION_TYPE,SIP.XML XML,SIP.COMMENTS COMMENTS,SIDB.PRESENTATION_POSITION,SIP.BASE_INTERVAL\tFROM SI_PRESENTATIONS SIP,SI_DASHBOARD_PRESENTATIONS SIDB WHERE SIP.PRESENTATION_ID=SIDB.PRESENTATION_ID  AND SIDB.DASHBOARD_ID=" +
                            dashboard_id + " AND enterprise_id=" + enterpriseid +
                            " and presentation_name='" +
                            formatGivenName(presentation_name) + "'";
                }
                debuglog("IupXMLDashboard", query);
                stmt = SQLHelper.prepareStatement(con, query);
                if (stmt != null) {
                    rset = SQLHelper.executeQuery(con, stmt);
                    rootNode.appendChild(combineXMLandDatabaseValues(rset,
                            (Element) tnode, doc, "DASHBOARD_CHART", nodesList,
                            "DASHBOARD_CHART", configKey, con));
                    SQLHelper.closeResultSet(rset);
                    SQLHelper.closeStatement(stmt);
                }

            }

            query = failed_query;
            if (dashboard_id != 0) {
                // The second query has no enterprise condition, so checkNodesToDelete sees every
                // presentation linked to the dashboard.
                query =
                        "SELECT \tSIP.PRESENTATION_ID,SIP.PRESENTATION_NAME,DECODE(SIP.DISPLAY_DATE,'T','Y','F','N',SIP.DISPLAY_DATE,'N') DISPLAY_DATE,SIP.DESCRIPTION,NVL(SIP.DISPLAY_INTERVAL,0) DISPLAY_INTERVAL,si_iup_sv.SI_XML_GET_DISPLAY_VALUE('DISP_IN_TYPE',SIP.DISPLAY_INTERVAL_TYPE) DISPLAY_INTERVAL_TYPE,si_iup_sv.SI_XML_GET_DISPLAY_VALUE('PRESENTATION_TYPE',SIP.PRESENTATION_TYPE) PRESENTATION_TYPE,SIP.XML XML,SIP.COMMENTS COMMENTS,SIDB.PRESENTATION_POSITION,SIP.BASE_INTERVAL\tFROM SI_PRESENTATIONS SIP,SI_DASHBOARD_PRESENTATIONS SIDB WHERE SIP.PRESENTATION_ID=SIDB.PRESENTATION_ID AND DASHBOARD_ID=" +
                        dashboard_id + "";
            }

            stmt = SQLHelper.prepareStatement(con, query);
            if (stmt != null) {
                rset = SQLHelper.executeQuery(con, stmt);
                elem = GetResultsetNodes(rset, nodesList, doc,
                        "DASHBOARD_CHART", "DATABASE_XML");
                // The raw input element is passed as the XML side, and PRESENTATION_NAME is the
                // only key.
                rootNode = checkNodesToDelete(rootNode, elem, data,
                        "DASHBOARD_CHART", doc, nodesList,
                        new String[] { "PRESENTATION_NAME" },
                        "DASHBOARD_CHART", "DASHBOARD_SPEC", configKey,
                        con);
                SQLHelper.closeResultSet(rset);
                SQLHelper.closeStatement(stmt);
            }

        } catch (Exception e) {
            errorlog("IupXMLDashboard", "Processing Presentations ",
                    "Processing", "" + e);
        } finally {
            try {
                SQLHelper.closeResultSet(rset);
                SQLHelper.closeStatement(stmt);
            } catch (Exception ee) {
                errorlog("IupXMLDashboard", "Exception: in finally:" +
                        ee.getMessage());
            }
        }
        return rootNode;
    }

    /**
     * Builds the merged result file for one dashboard and returns its path. xmlfile is the input
     * path, and the output is written beside it as xmlfile plus ".result"; for example, dash.xml
     * gives dash.xml.result. The user and dashboard ids come from USER_NAME, DASHBOARD_NAME and
     * the inherited enterpriseid field, so that field must already be set, as importObject and
     * uninstallObject do before calling this.
     */
    public String createResultXML(Connection con, String xmlfile) {
        String xmlFilename = null;
        String application_type = "Dashboard";
        int metric_id = 0;
        String process2 = "IUP-DASHBOARDS";
        String value = null;

        ResultSet rset = null;
        PreparedStatement stmt = null;
        Document entryDoc = null;
        Element data = null;
        String userName = null;

        try {

            Document doc = createSystemiXML();

            entryDoc = parseSysmtemiXML(xmlfile);
            data = entryDoc.getDocumentElement();

            Element rootNode = doc.createElement(data.getNodeName());

            // xmlFilename first holds RESULT_XML from the input. It is replaced by the .result
            // path only after all sections are written. If an exception occurs earlier, the caller
            // gets the RESULT_XML value, or null if parsing failed before this line.
            xmlFilename = getObjectName(data, "RESULT_XML");

            value = getObjectName(data, "DASHBOARD_NAME", "DASHBOARD_SPEC");
            debuglog("IupXMLDashboard", "object name" + value);

            userName = getObjectName(data, "USER_NAME");
            // enterpriseid is the inherited field, not a parameter. The user id found here is used
            // both to find the dashboard and in the SQL filter below.
            int user_id = convert.getUserId(con, enterpriseid, userName);

            String version_number = getObjectName(data, "VERSION_NUMBER");

            // A dashboard id of 0 makes every section that needs it fall back to failed_query.
            // Their XML nodes are then still merged, against no rows.
            int dashboardId = convert.getDashboardId(con, enterpriseid, value,
                    user_id);


            // Flags are exported as Y or N, and the refresh interval is split with TRUNC(x/60) and
            // MOD(x,60). For example, 135 gives REFRESH_DASHBOARD_IN_HOURS 2 and
            // REFRESH_DASHBOARD_IN_MINUTES 15, and processDashboardDetailsDBChange rebuilds 2 * 60
            // + 15 = 135 on import. The name passes through formatGivenName into a quoted literal.
            String query =
                    "SELECT  SIDB.DASHBOARD_NAME,SIDB.DASHBOARD_TYPE,SIDB.COMMENTS,SIDB.XML,SIDB.DASHBOARD_TITLE,DECODE(SIDB.DASHBOARD_TYPE,1,'Y',0,'N') SHARE_DASHBOARD,SIDB.DASHBOARD_ROWS,SIDB.DASHBOARD_COLUMNS,(SELECT DASHBOARD_NAME FROM SI_DASHBOARDS_T WHERE DASHBOARD_ID=NVL(SIDB.source_dashboard_id,0)) SOURCE_DASHBOARD_NAME,(SELECT Si_Iup_Sv.si_xml_get_user_name(user_id)   FROM SI_USER_DASHBOARDS WHERE DASHBOARD_ID=NVL(SIDB.source_dashboard_id,0)) SOURCE_DASHBOARD_USER_NAME,DECODE(SIUD.DASHBOARD_POSITION,1,'Y',0,'N') DEFAULT_DASHBOARD,DECODE(SIUD.TREE_DISPLAY,1,'Y',0,'N') DISPLAY_IN_TREE,TRUNC(SIUD.DASHBOARD_REFRESH_INTERVAL/60)       REFRESH_DASHBOARD_IN_HOURS,MOD(SIUD.DASHBOARD_REFRESH_INTERVAL,60)             REFRESH_DASHBOARD_IN_MINUTES,Si_Iup_Sv.si_xml_get_user_name(SIUD.user_id) USER_NAME FROM SI_USER_DASHBOARDS SIUD , SI_DASHBOARDS_T SIDB WHERE SIUD.dashboard_id=sidb.dashboard_id  and  DASHBOARD_NAME='" +
                            formatGivenName(value) +
                            "' AND enterprise_id=" + enterpriseid + " AND user_id=" + user_id + "";
                stmt = SQLHelper.prepareStatement(con, query);
                debuglog("IupXMLDashboard", query);
                if (stmt != null) {
                    rset = SQLHelper.executeQuery(con, stmt);
                    Node tnode2 = data;

                    // The whole input root is the XML side of the dashboard merge, in
                    // DASHBOARD_SPEC mode under the label DASHBOARD_DETAILS. Because it does not
                    // depend on dashboardId, a dashboard that is new to the database still
                    // produces a node, from an empty result set.
                    rootNode.appendChild(combineXMLandDatabaseValues(rset,
                            (Element) tnode2, doc, "DASHBOARD_SPEC",
                            createstringarray(con, process2), "DASHBOARD_DETAILS",
                            process2, con));
                    SQLHelper.closeResultSet(rset);
                    SQLHelper.closeStatement(stmt);
                }

                // The sections are appended in a fixed order after the dashboard node. Each one
                // catches its own errors and returns what it has, so one failing section does not
                // stop the others.
                rootNode.appendChild(processPresentationDetails(con,
                        data, doc,
                        dashboardId, enterpriseid));
                rootNode.appendChild(processPresentationColumnDetails(con,
                        data, doc,
                        dashboardId, enterpriseid, user_id));
                rootNode.appendChild(processPresentationFilterDetails(con,
                        data, doc,
                        dashboardId, enterpriseid, user_id));
                rootNode.appendChild(processPresentationFilterParameterDetails(con,
                        data, doc,
                        dashboardId, enterpriseid, user_id));
                rootNode.appendChild(processPresentationInfoletlevelFilterDetails(con,
                        data, doc,
                        dashboardId, enterpriseid, user_id));
                rootNode.appendChild(processPresentationColorConditionetails(con,
                        data, doc,
                        dashboardId, enterpriseid, user_id));
                rootNode.appendChild(processPresentationReportDetails(con,
                        data, doc,
                        dashboardId, enterpriseid, user_id));
                rootNode.appendChild(processPresentationReportParameterDetails(con,
                        data, doc,
                        dashboardId, enterpriseid, user_id));
                rootNode.appendChild(processPresentationAssociatedDashboardDetails(con,
                        data, doc,
                        dashboardId, enterpriseid, user_id));
                rootNode.appendChild(processPresentationAssociatedDashboardParamDetails(con,
                        data, doc,
                        dashboardId, enterpriseid, user_id));
                rootNode.appendChild(processPresentationStatisticsDetails(con,
                        data, doc,
                        dashboardId, enterpriseid, user_id));
                rootNode.appendChild(processPresentationPropertiesDetails(con,
                        data, doc,
                        dashboardId, enterpriseid, user_id));


                // getUpdatedElement runs over the full merged tree. documentToString then writes
                // it to the .result path that is returned.
                rootNode = getUpdatedElement(rootNode, doc);
                xmlFilename = xmlfile + ".result";
                documentToString(doc, rootNode, xmlFilename);

        } catch (Exception e) {
            errorlog("IupXMLDashboard", "Processing Dashboard ",
                    "createResultXML", "" + e);
        } finally {
            try {
                SQLHelper.closeResultSet(rset);
                SQLHelper.closeStatement(stmt);
            } catch (Exception ee) {
                errorlog("IupXMLDashboard", "Exception: in finally:" +
                        ee.getMessage());
            }
        }

        return xmlFilename;
    }

	
	/**
	 * Applies one CHART_PROPERTIES row from the result file through process_chart_properties, for
	 * INSERT, UPDATE or DELETE. The return value is the dashboardid passed in on every path.
	 * Unlike the other handlers, this one neither commits nor rolls back. Its changes stay in the
	 * open transaction until a later commit on the connection, such as the one in
	 * processDashboard, which importDashboardObject and uninstallDashboardObject run right after
	 * the properties loop.
	 */
	public int processDashboardPresentationPropertiesDetails(Connection con, HashMap hm,int contextid,int userid,int dashboardid) {
		String idooperation = "IUP-PRESENTATION-PROPERTIES";
		CallableStatement cs = null; //prepared call to PL/SQL
		String operation = null;
		int presentationid =0;
		
		try 
		{

			// The configuration key together with IUP_MESSAGE decides the mode. The "" + prefix
			// turns a null result into the text "null", which matches none of the three modes, so
			// no call is made.
			operation = ""+getOperationdetails(con,idooperation,""+hm.get("IUP_MESSAGE" )); 
			if (!operation.equals("No Change")){

				 // contextid is the enterprise id and userid the owner id, as passed by the import
				 // loops.
				 presentationid = convert.getPresentationId(con,contextid,dashboardid,""+hm.get("PRESENTATION_NAME" ),userid);   
				if (operation.equals("INSERT")||operation.equals("UPDATE") ||operation.equals("DELETE"))
				{
					int creatbyuserid = userid;
					int lastupdated = userid;
					HashMap ph = new HashMap();
					ph.put("x_mode", operation );
					ph.put("x_dashboard_id", String.valueOf(dashboardid));
					ph.put("x_presentation_id", String.valueOf(presentationid));
					ph.put("x_user_id", String.valueOf(userid));
					ph.put("x_background", hm.get("BACKGROUND"));
					ph.put("x_plot_area_color", hm.get("PLOT_AREA_COLOR"));
					ph.put("x_border_type",hm.get("BORDER_TYPE"));
					// String.valueOf on a missing key gives the text "null", whereas values put
					// directly stay Java null. Numeric fields here use the first form and text
					// fields the second.
					ph.put("x_border_width",String.valueOf(hm.get("BORDER_WIDTH")));
					ph.put("x_grid_color",hm.get("GRID_COLOR"));
					ph.put("x_grid_showing",hm.get("GRID_SHOWING"));
					ph.put("x_y_lable_rotation",String.valueOf(hm.get("Y_LABLE_ROTATION")));
					ph.put("x_y_title_adjust",hm.get("Y_TITLE_ADJUST"));
					ph.put("x_y_title_showing",hm.get("Y_TITLE_SHOWING"));
					ph.put("x_y_title_rotation",String.valueOf(hm.get("Y_TITLE_ROTATION")));
					ph.put("x_y_title_text",hm.get("Y_TITLE_TEXT"));
					ph.put("x_y_min",String.valueOf(hm.get("Y_MIN")));
					ph.put("x_y_max",String.valueOf(hm.get("Y_MAX")));
					ph.put("x_x_lable_rotation",String.valueOf(hm.get("X_LABLE_ROTATION")));
					ph.put("x_x_title_adjust",hm.get("X_TITLE_ADJUST"));
					ph.put("x_x_title_showing",hm.get("X_TITLE_SHOWING"));
					ph.put("x_x_title_rotation",String.valueOf(hm.get("X_TITLE_ROTATION")));
					ph.put("x_x_title_text",hm.get("X_TITLE_TEXT"));
					ph.put("x_threshold_high",String.valueOf(hm.get("THRESHOLD_HIGH")));
					ph.put("x_threshold_low",String.valueOf(hm.get("THRESHOLD_LOW")));
					ph.put("x_created_by",String.valueOf(hm.get("CREATED_BY")));
					ph.put("x_last_updated_by",String.valueOf(hm.get("LAST_UPDATED_BY")));
					ph.put("x_xml",hm.get("XML"));
					ph.put("x_comments",hm.get("COMMENTS"));
					ph.put("x_x_min",hm.get("X_MIN"));
					ph.put("x_x_max",hm.get("X_MAX"));
					ph.put("x_y_origin",hm.get("Y_ORIGIN"));
					ph.put("x_y2_lable_rotation",String.valueOf(hm.get("Y2_LABLE_ROTATION")));
					ph.put("x_y2_title_adjust",hm.get("Y2_TITLE_ADJUST"));
					ph.put("x_y2_title_showing",hm.get("Y2_TITLE_SHOWING"));
					ph.put("x_y2_title_rotation",String.valueOf(hm.get("Y2_TITLE_ROTATION")));
					ph.put("x_y2_title_text",hm.get("Y2_TITLE_TEXT"));
					ph.put("x_y2_min",String.valueOf(hm.get("Y2_MIN")));
					ph.put("x_y2_max",String.valueOf(hm.get("Y2_MAX")));
					ph.put("x_sort_axis_num",String.valueOf(hm.get("SORT_AXIS_NUM")));
					ph.put("x_sort_order",hm.get("SORT_ORDER"));
					ph.put("x_scroller_records",String.valueOf(""+hm.get("SCROLLER_RECORDS")));
					ph.put("x_v_grid_color",hm.get("V_GRID_COLOR"));
					ph.put("x_v_grid_showing",hm.get("V_GRID_SHOWING"));
					ph.put("x_y_lable_color",hm.get("Y_LABLE_COLOR"));
					ph.put("x_y_lable_font",hm.get("Y_LABLE_FONT"));
					ph.put("x_y_title_color",hm.get("Y_TITLE_COLOR"));
					ph.put("x_y_title_font",hm.get("Y_TITLE_FONT"));
					ph.put("x_y2_lable_color",hm.get("Y2_LABLE_COLOR"));
					ph.put("x_y2_lable_font",hm.get("Y2_LABLE_FONT"));
					ph.put("x_y2_title_color",hm.get("Y2_TITLE_COLOR"));
					ph.put("x_y2_title_font",hm.get("Y2_TITLE_FONT"));
					ph.put("x_x_lable_color",hm.get("X_LABLE_COLOR"));
					ph.put("x_x_lable_font",hm.get("X_LABLE_FONT"));
					ph.put("x_x_title_color",hm.get("X_TITLE_COLOR"));
					ph.put("x_x_title_font",hm.get("X_TITLE_FONT"));
					ph.put("x_outline_color",hm.get("OUTLINE_COLOR"));

					debuglog("IupXMLDashboard", "Executing the Properties procedure" );
					cs = SQLHelper.prepareCallableStatement(con, properties_param, properties_paramtypes, STORED_PROC_NAME_PROPERTIES, ph,  false);
					cs.execute();
					//extracting error number and message from the plsql output
					int err_type_num = cs.getInt(56);
					String err_message = cs.getString(57);
					if (err_type_num != 0 ) 
					{
						errorlog("IupXMLDashboard", "Importing  Dashboard Presentations Color Properties.. Presentation Name.."+hm.get("PRESENTATION_NAME"),operation,""+err_message);
					}
					debuglog("IupXMLDashboard", "error code no.:"+err_type_num);

					// cs is closed here and again in finally. Closing an already closed statement
					// again has no effect, by the JDBC contract.
					cs.close();
				}

			}

		} 
		
		catch(SQLException e) {
			errorlog("IupXMLDashboard", "Importing  Dashboard Presentations Color Properties.. Presentation Name.."+hm.get("PRESENTATION_NAME"),operation,""+e);

		}  
		catch(Exception e ) {
			errorlog("IupXMLDashboard", "Importing  Dashboard Presentations Color Properties.. Presentation Name.."+hm.get("PRESENTATION_NAME"),operation,""+e);
		}	
		finally {
			try{   
				// cs is still null when the mode made no call. The NullPointerException from close
				// is swallowed by the empty catch.
				cs.close();
			}catch(Exception e) {
				
			}
		}
		return dashboardid;
	}

	/**
	 * Applies one DASHBOARD_STATISTICS row through process_chart_statistics. STATISTIC_TYPE is
	 * turned into the lookup code listed below, and the row is committed or rolled back on its
	 * own. The return value is always the dashboardid passed in.
	 */
	public int processDashboardPresentationStatisticsDetails(Connection con, HashMap hm,int contextid,int userid,int dashboardid) {
		String idooperation = "IUP-PRESENTATION-STATISTICS";
		CallableStatement cs = null; //prepared call to PL/SQL
		String operation = null;
		int presentationid =0;
		int lookupcode  =0;
		
		try 
		{

			operation = ""+getOperationdetails(con,idooperation,""+hm.get("IUP_MESSAGE" )); 
			debuglog("IupXMLDashboard", "x_mode :"+operation);
			if (!operation.equals("No Change")){
				presentationid = convert.getPresentationId(con,contextid,dashboardid,""+hm.get("PRESENTATION_NAME" ),userid);   
				/* statistic type -> lookup code:
					CONSTANT_PLOT     1
					MEDIAN_PLOT      2
					MEAN_PLOT        3
					XBAR_PLOT        4
					S_CHART_PLOT     5
					R_CHART_PLOT     6
					INDIVIDUAL_CHART_PLOT 7
					MOVING_RANGE_CHART_PLOT 8
					PROCESS_CAPABILITIES_CHART_PLOT   9
				 */
				String stattype = ""+hm.get("STATISTIC_TYPE");
					
				// An unknown or missing STATISTIC_TYPE leaves lookupcode at 0. For example, a row
				// whose STATISTIC_TYPE is MEAN_PLOT is sent with x_lookup_code "3".
				if(stattype.equals("CONSTANT_PLOT")) lookupcode = 1;
				else if(stattype.equals("MEDIAN_PLOT")) lookupcode = 2;
				else if(stattype.equals("MEAN_PLOT")) lookupcode = 3;
				else if(stattype.equals("XBAR_PLOT")) lookupcode = 4;
				else if(stattype.equals("S_CHART_PLOT")) lookupcode = 5;
				else if(stattype.equals("R_CHART_PLOT")) lookupcode = 6;
				else if(stattype.equals("INDIVIDUAL_CHART_PLOT")) lookupcode = 7;
				else if(stattype.equals("MOVING_RANGE_CHART_PLOT")) lookupcode = 8;
				else if(stattype.equals("PROCESS_CAPABILITIES_CHART_PLOT")) lookupcode = 9;
				if (operation.equals("INSERT")||operation.equals("UPDATE") ||operation.equals("DELETE"))
				{
					// An UPDATE is carried out as a delete of this presentation's rows of this plot
					// type from SI_PRESENTATION_STATISTICS, then the call runs as INSERT. That delete is
					// inside the same transaction, so a failed procedure rolls it back too.
					if (operation.equals("UPDATE"))
					{
						SQLHelper.executeUpdate(con,"delete from SI_PRESENTATION_STATISTICS WHERE presentation_id="+presentationid+" and lookup_code="+lookupcode+"");
						operation = "INSERT";
					}
					int creatbyuserid = userid;
					int lastupdated = userid;
					HashMap ph = new HashMap();                  
					ph.put("x_mode", operation );
					ph.put("x_dashboard_id", String.valueOf(dashboardid));
					ph.put("x_presentation_id", String.valueOf(presentationid));
					ph.put("x_lookup_type", "STATISTICAL_PLOT");
					debuglog("IupXMLDashboard", "lookupcode :"+lookupcode);
					// String.valueOf turns a missing CONSTANT_VALUE into the text "null" rather
					// than passing null.
					ph.put("x_constant", String.valueOf(hm.get("CONSTANT_VALUE")));
					ph.put("x_label", String.valueOf(hm.get("LABEL")));
					ph.put("x_lookup_code", String.valueOf(lookupcode));
					ph.put("x_subgroup_size", String.valueOf(hm.get("SUBGROUP_SIZE")));
					debuglog("IupXMLDashboard", ""+hm.get("LOWER_SPEC_LIMIT"));
					debuglog("IupXMLDashboard", ""+hm.get("UPPER_SPEC_LIMIT"));
					ph.put("x_color", String.valueOf(hm.get("COLOR")));
					ph.put("x_lower_spec_limit", String.valueOf(hm.get("LOWER_SPEC_LIMIT")));
					ph.put("x_upper_spec_limit", String.valueOf(hm.get("UPPER_SPEC_LIMIT")));
					ph.put("x_label", hm.get("LABEL"));
					ph.put("x_test1", hm.get("INCLUDE_TEST1"));
					ph.put("x_test2", hm.get("INCLUDE_TEST2"));
					ph.put("x_test3", hm.get("INCLUDE_TEST3"));
					ph.put("x_user_id", String.valueOf(userid));

					debuglog("IupXMLDashboard", "Executing the Statistics details procedure" );
					cs = SQLHelper.prepareCallableStatement(con, statistics_param, statistics_paramtypes, STORED_PROC_NAME_STATISTICS, ph,  false);
					cs.execute();
					//extracting error number and message from the plsql output
					int err_type_num = cs.getInt(18);
					String err_message = cs.getString(19);
					debuglog("IupXMLDashboard", "error code no.:"+err_type_num);
					cs.close();
					if (err_type_num != 0 ) 
					{

						// The rollback also undoes the delete issued for an UPDATE, so a failed
						// UPDATE leaves the old statistics rows in place.
						con.rollback();
						errorlog("IupXMLDashboard", "Importing  Dashboard Presentations Statistics.. Presentation Name.."+hm.get("PRESENTATION_NAME"),operation,""+err_message);

					}
					else
					{	
						con.commit();
					}
				}

			}

		}
		 catch(SQLException e) {
			 errorlog("IupXMLDashboard", "Importing  Dashboard Presentations Statistics.. Presentation Name.."+hm.get("PRESENTATION_NAME"),operation,""+e);

		 }
		 catch(Exception e ) {
			 errorlog("IupXMLDashboard", "Importing  Dashboard Presentations Statistics.. Presentation Name.."+hm.get("PRESENTATION_NAME"),operation,""+e);
		 }	
		finally {
			try{   
				cs.close();
			}catch(Exception e) {
					
			}
		}
		return dashboardid;
	}
	/**
	 * Post-import cleanup over whole tables, not only the current dashboard. Zeros in the listed
	 * property columns and in associated_report_ID become NULL, which undoes the NVL(...,0)
	 * defaults of the export queries, so a genuine 0 also ends up NULL. Columns with AXIS_NUM -1
	 * get PRESENTATION_COLUMN_ID -1. The single commit also commits work left open by earlier
	 * handlers. A failure is logged and nothing is rolled back.
	 */
	public void processDashboard(Connection con )
	{
    	String sql = null;
		
		try {
	    	sql = "UPDATE SI_PRESENTATION_PROPERTIES SET SCROLLER_RECORDS=NULL WHERE SCROLLER_RECORDS=0" ;
	    	debuglog("IupXMLDashboard", sql);
	    	SQLHelper.executeUpdate( con, sql);  
	    	sql = "UPDATE SI_PRESENTATIONS_T SET  associated_report_ID=NULL WHERE associated_report_ID=0" ;
	    	debuglog("IupXMLDashboard", sql);
	    	SQLHelper.executeUpdate( con, sql);  
	    	sql = "UPDATE SI_PRESENTATION_PROPERTIES SET THRESHOLD_HIGH=NULL WHERE THRESHOLD_HIGH=0" ;
	    	debuglog("IupXMLDashboard", sql);
	    	SQLHelper.executeUpdate( con, sql);  
	    	sql = "UPDATE SI_PRESENTATION_PROPERTIES SET THRESHOLD_LOW=NULL WHERE THRESHOLD_LOW=0" ;
	    	debuglog("IupXMLDashboard", sql);
	    	SQLHelper.executeUpdate( con, sql);  
	    	sql = "UPDATE SI_PRESENTATION_PROPERTIES SET Y_MAX=NULL WHERE Y_MAX=0" ;
	    	debuglog("IupXMLDashboard", sql);
	    	SQLHelper.executeUpdate( con, sql);  
	    	sql = "UPDATE SI_PRESENTATION_PROPERTIES SET Y_MIN=NULL WHERE Y_MIN=0" ;
	    	debuglog("IupXMLDashboard", sql);
	    	SQLHelper.executeUpdate( con, sql);  
	    	sql = "UPDATE SI_PRESENTATION_PROPERTIES SET Y2_MAX=NULL WHERE Y2_MAX=0" ;
	    	debuglog("IupXMLDashboard", sql);
	    	SQLHelper.executeUpdate( con, sql);  
	    	sql = "UPDATE SI_PRESENTATION_PROPERTIES SET Y2_MIN=NULL WHERE Y2_MIN=0" ;
	    	debuglog("IupXMLDashboard", sql);
	    	SQLHelper.executeUpdate( con, sql);
	    	// AXIS_NUM -1 is the value the column handler sends for INCLUDE_TOOLTIP Y, so every
	    	// such column is given the presentation column id -1.
	    	sql = "UPDATE SI_PRESENTATION_COLUMNS  SET  PRESENTATION_COLUMN_ID=-1 WHERE AXIS_NUM=-1" ;
	    	debuglog("IupXMLDashboard", sql);
	    	SQLHelper.executeUpdate( con, sql);  
	    	con.commit();
		}catch(Exception e) {
			errorlog("IupXMLDashboard", "Updating All Dashboard Tables","Update",""+e);
		}
	}

  
  
  
  
  
  

  
  
  

/**
 * Applies one DASHBOARD_PARAM_INFO row through process_chart_dash_mapping. The parent
 * presentation, child dashboard, source infolet and its column are resolved by name before the
 * mode test. x_presentation_column_id and x_input_value are always "0", and x_xml and x_comments
 * are a single space. Returns entity_id, the dashboard id, on every path.
 */
public int processDashboardPresentationRelDashboardParamDetails(Connection connection, HashMap rexHashMap, int companyid, int userid, int entity_id)
    {
	  
	    CallableStatement pre_stmt = null;
	    String importKey = "IUP-PRESENTATION-DASHBAORDS-PARAM";
	    String mode = null;
	    try{
		     mode = ""+getOperationdetails(connection, importKey, rexHashMap.get("IUP_MESSAGE")+"");
		     // No Change returns at once. The lookups below never run for such rows.
		     if(mode.equals("No Change"))return entity_id;
			 int presentation_id = convert.getPresentationId(connection,companyid,entity_id,rexHashMap.get("PRESENTATION_NAME")+"",userid);
			 // The child dashboard is looked up under the same companyid and userid as the parent
			 // dashboard.
			 int associateddashboard_id = convert.getDashboardId(connection,companyid,rexHashMap.get("CHILD_DASHBOARD_NAME")+"",userid);
			 int infolet_id =convert.getMetricId(connection,companyid, rexHashMap.get("DASHBOARD_PARAM_SOURCE_INFOLET")+"");
			 // The column sequence comes from the infolet id found just above, so a 0 infolet id
			 // is passed into this lookup as it is.
			 int infolet_colid =convert.getMetricSeq(connection,infolet_id,rexHashMap.get("SOURCE_INFOLET_COLUMN")+"");
			 if (mode.equals("INSERT") || mode.equals("UPDATE") || mode.equals("DELETE"))
			 {
					   int created_by = userid;
					   int last_updated_by = userid;
					   HashMap map = new HashMap();
					   // The mode goes through unchanged. Only the relation, report and filter
					   // handlers replace INSERT with ADD.
					   map.put("x_mode",mode);
					   map.put("x_parent_dashboard_id", String.valueOf(entity_id));
					   map.put("x_parent_presentation_id", String.valueOf(presentation_id));
					   map.put("x_child_dashboard_id", String.valueOf(associateddashboard_id));
					   map.put("x_parameter_name", rexHashMap.get("DASHBOARD_PARAM_NAME"));
					   map.put("x_input_metric_id", String.valueOf(infolet_id));
					   map.put("x_input_column_sequence", String.valueOf(infolet_colid));
					   map.put("x_presentation_column_id", String.valueOf("0"));
					   map.put("x_input_value", String.valueOf("0"));
					   map.put("x_created_by", String.valueOf(created_by));
					   map.put("x_last_updated_by", String.valueOf(last_updated_by));
					   map.put("x_xml", " ");
					   map.put("x_comments", " ");
					   IupXMLlayer.debuglog("IupXMLDashboard","Executing the Dashboard Associated parameters procedure ");
					     
					     pre_stmt = SQLHelper.prepareCallableStatement(connection, associateddashboard_param_param, associateddashboard_param_paramtypes, 
					     STORED_PROC_NAME_ASSDASHBOARD_PARAMS, map, false);
					         
					     pre_stmt.execute();
					     // The error pair is read at 14 and 15, matching the last two entries of
					     // associateddashboard_param_param.
					     int errorCode = pre_stmt.getInt(14);
					     String errorMsg = pre_stmt.getString(15);
						  IupXMLlayer.debuglog("IupXMLDashboard","error code no.:" + errorCode);
					     pre_stmt.close();
					     if (errorCode != 0)
					     {
					       connection.rollback();
					       errorlog("IupXMLDashboard","Importing  Dashboard Presentations Dashboard Parameter Relationship.. Presentation Name.."+rexHashMap.get("PRESENTATION_NAME")+"..Rel Dashboard Name.."+rexHashMap.get("CHILD_DASHBOARD_NAME")+"..Rel Dashboard Name.."+rexHashMap.get("DASHBOARD_PARAM_NAME"), mode, ""+errorMsg);
					     }
					     else
					     {
					       
					       connection.commit();
					     
					     }
			 }
		
		}
    	catch (SQLException sqlexp)
		{
    		errorlog("IupXMLDashboard","Importing  Dashboard Presentations Dashboard Parameter Relationship.. Presentation Name.."+rexHashMap.get("PRESENTATION_NAME")+"..Rel Dashboard Name.."+rexHashMap.get("CHILD_DASHBOARD_NAME")+"..Rel Dashboard Name.."+rexHashMap.get("DASHBOARD_PARAM_NAME"), mode, ""+sqlexp);
		}
		catch (Exception exp)
		{
			errorlog("IupXMLDashboard","Importing  Dashboard Presentations Dashboard Parameter Relationship.. Presentation Name.."+rexHashMap.get("PRESENTATION_NAME")+"..Rel Dashboard Name.."+rexHashMap.get("CHILD_DASHBOARD_NAME")+"..Rel Dashboard Name.."+rexHashMap.get("DASHBOARD_PARAM_NAME"), mode, ""+exp);
		}
		  finally
		    {
		      try
		      {
		        pre_stmt.close();
		      }
		      catch (Exception exp) {}
		    }
    	return entity_id;			
					

	}
	
 
	 
	 /**
	  * Applies one ASSOCIATED_DASHBOARDS row through process_chart_dash_rel, sending ADD in place
	  * of INSERT. The error pair is read from positions 9 and 10, and each row is committed or
	  * rolled back on its own. Returns entity_id on every path.
	  */
	 public int processDashboardPresentationRelDashboardDetails(Connection connection, HashMap rexHashMap, int companyid, int userid, int entity_id)
	  {
		  CallableStatement pre_stmt = null;
		    String importKey = "IUP-PRESENTATION-DASHBAORDS";
		    String mode = null;
		    
		    try{
		     mode = ""+getOperationdetails(connection, importKey, rexHashMap.get("IUP_MESSAGE")+"");
		     if(mode.equals("No Change"))return entity_id;
			 int presentation_id = convert.getPresentationId(connection,companyid,entity_id,rexHashMap.get("PRESENTATION_NAME")+"",userid);
			 // The child dashboard is resolved by name under the importing owner and enterprise.
			 // Its id is sent as x_child_dashboard_id.
			 int associateddashboard_id = convert.getDashboardId(connection,companyid,rexHashMap.get("CHILD_DASHBOARD_NAME")+"",userid);
			 if (mode.equals("INSERT") || mode.equals("UPDATE") || mode.equals("DELETE"))
			 {
					   int created_by = userid;
					   int last_updated_by = userid;
					   if(mode.equals("INSERT")) mode = "ADD";
					   HashMap map = new HashMap();
					   map.put("x_mode",mode);
					   map.put("x_parent_dashboard_id", String.valueOf(entity_id));
					   map.put("x_parent_presentation_id", String.valueOf(presentation_id));
					   map.put("x_child_dashboard_id", String.valueOf(associateddashboard_id));
					   map.put("x_created_by", String.valueOf(created_by));
					   map.put("x_last_updated_by", String.valueOf(last_updated_by));
					   map.put("x_xml", " ");
					   map.put("x_comments", " ");
					   IupXMLlayer.debuglog("IupXMLDashboard","Executing the Associated Dashboard Relationship");
					     
					     pre_stmt = SQLHelper.prepareCallableStatement(connection, associateddashboard_param, associateddashboard_paramtypes, 
					     STORED_PROC_NAME_ASSDASHBOARD, map, false);
					         
					     pre_stmt.execute();
					     int errorCode = pre_stmt.getInt(9);
					     String errorMsg = pre_stmt.getString(10);
						  IupXMLlayer.debuglog("IupXMLDashboard","error code no.:" + errorCode);
					     pre_stmt.close();
					     if (errorCode != 0)
					     {
					       connection.rollback();
					       errorlog("IupXMLDashboard","Importing  Dashboard Presentations Dashboard Relationship.. Presentation Name.."+rexHashMap.get("PRESENTATION_NAME")+"..Rel Dashboard Name.."+rexHashMap.get("CHILD_DASHBOARD_NAME"), mode, ""+errorMsg);
					     }
					     else
					     {
					       
					       connection.commit();
					     
					     }
			 }
		
		}
    	catch (SQLException sqlexp)
		{
    		errorlog("IupXMLDashboard","Importing  Dashboard Presentations Dashboard Relationship.. Presentation Name.."+rexHashMap.get("PRESENTATION_NAME")+"..Rel Dashboard Name.."+rexHashMap.get("CHILD_DASHBOARD_NAME"), mode, ""+sqlexp);
		}
		catch (Exception exp)
		{
			errorlog("IupXMLDashboard","Importing  Dashboard Presentations Dashboard Relationship.. Presentation Name.."+rexHashMap.get("PRESENTATION_NAME")+"..Rel Dashboard Name.."+rexHashMap.get("CHILD_DASHBOARD_NAME"), mode, ""+exp);
		}
		  finally
		    {
		      try
		      {
		        pre_stmt.close();
		      }
		      catch (Exception exp) {}
		    }
	    	return entity_id;	
	  }
	
	  
	  /**
	   * Applies one REPORT_PARAM_INFO row through process_chart_report_mapping, with the mode
	   * unchanged. The report is resolved with getReportId(name, userid, companyid), whose
	   * argument order differs from the other lookups. The source infolet and its column sequence
	   * give x_input_metric_id and x_input_column_sequence.
	   */
	  public int processDashboardPresentationReportParameterDetails(Connection connection, HashMap rexHashMap, int companyid, int userid, int entity_id)
	  {
		  CallableStatement pre_stmt = null;
		    String importKey = "IUP-PRESENTATION-REPORT_PARAMS";
		    String mode = null;
		    
		    try{
		     mode = ""+getOperationdetails(connection, importKey, rexHashMap.get("IUP_MESSAGE")+"");
		     if(mode.equals("No Change"))return entity_id;
			 int presentation_id = convert.getPresentationId(connection,companyid,entity_id,rexHashMap.get("PRESENTATION_NAME")+"",userid);
			 int report_id = convert.getReportId(connection,rexHashMap.get("REPORT_NAME")+"",userid,companyid);
			 int infolet_id =convert.getMetricId(connection,companyid, rexHashMap.get("REPORT_PARAM_SOURCE_INFOLET")+"");
			 int infolet_colid =convert.getMetricSeq(connection,infolet_id,rexHashMap.get("SOURCE_INFOLET_COLUMN")+"");
			 if (mode.equals("INSERT") || mode.equals("UPDATE") || mode.equals("DELETE"))
			 {
					   int created_by = userid;
					   int last_updated_by = userid;
					   
					   HashMap map = new HashMap();
					   map.put("x_mode",mode);
					   map.put("x_parent_dashboard_id", String.valueOf(entity_id));
					   map.put("x_parent_presentation_id", String.valueOf(presentation_id));
					   map.put("x_report_id", String.valueOf(report_id));
					   map.put("x_parameter_name", rexHashMap.get("REPORT_PARAM_NAME"));
					   map.put("x_input_metric_id", String.valueOf(infolet_id));
					   map.put("x_input_column_sequence", String.valueOf(infolet_colid));
					   map.put("x_created_by", String.valueOf(created_by));
					   map.put("x_last_updated_by", String.valueOf(last_updated_by));
					   map.put("x_xml", " ");
					   map.put("x_comments", " ");
					   IupXMLlayer.debuglog("IupXMLDashboard","Executing the Dashboard report parameters procedure ");
					     
					     pre_stmt = SQLHelper.prepareCallableStatement(connection, insertreportparam_assosiated, insertreportparam_paramtypes, 
					     STORED_PROC_NAME_REPORTS_PARAMS, map, false);
					         
					     pre_stmt.execute();
					     // The error pair sits at 14 and 15 of insertreportparam_assosiated.
					     int errorCode = pre_stmt.getInt(14);
					     String errorMsg = pre_stmt.getString(15);
						  IupXMLlayer.debuglog("IupXMLDashboard","error code no.:" + errorCode);
					     pre_stmt.close();
					     if (errorCode != 0)
					     {
					       connection.rollback();
					       errorlog("IupXMLDashboard","Importing  Dashboard Presentations Report  Parameter Relationship.. Presentation Name.."+rexHashMap.get("PRESENTATION_NAME")+"..ReportName.."+rexHashMap.get("REPORT_NAME")+"..ParamName.."+rexHashMap.get("REPORT_PARAM_NAME"), mode, ""+errorMsg);
					     }
					     else
					     {
					       
					       connection.commit();
					     
					     }
			 }
		
		}
    	catch (SQLException sqlexp)
		{
    		errorlog("IupXMLDashboard","Importing  Dashboard Presentations Report  Parameter Relationship.. Presentation Name.."+rexHashMap.get("PRESENTATION_NAME")+"..ReportName.."+rexHashMap.get("REPORT_NAME")+"..ParamName.."+rexHashMap.get("REPORT_PARAM_NAME"), mode, ""+sqlexp);
		}
		catch (Exception exp)
		{
			errorlog("IupXMLDashboard","Importing  Dashboard Presentations Report  Parameter Relationship.. Presentation Name.."+rexHashMap.get("PRESENTATION_NAME")+"..ReportName.."+rexHashMap.get("REPORT_NAME")+"..ParamName.."+rexHashMap.get("REPORT_PARAM_NAME"), mode, ""+exp);
		}
		  finally
		    {
		      try
		      {
		        pre_stmt.close();
		      }
		      catch (Exception exp) {}
		    }
	    	return entity_id;	
	  }
	  
	  /**
	   * Applies one ASSOCIATED_REPORTS row through process_chart_report, sending ADD for INSERT.
	   * The report is resolved by name for the owner and enterprise, and the row is committed or
	   * rolled back on its own.
	   */
	  public int processDashboardPresentationReportDetails(Connection connection, HashMap rexHashMap, int companyid, int userid, int entity_id)
	  {
		  CallableStatement pre_stmt = null;
		    String importKey = "IUP-PRESENTATION-REPORTS";
		    String mode = null;
		    
		    try{
		     mode = ""+getOperationdetails(connection, importKey, rexHashMap.get("IUP_MESSAGE")+"");
		     if(mode.equals("No Change"))return entity_id;
			 int presentation_id = convert.getPresentationId(connection,companyid,entity_id,rexHashMap.get("PRESENTATION_NAME")+"",userid);
			 int report_id = convert.getReportId(connection,rexHashMap.get("REPORT_NAME")+"",userid,companyid);
			 if (mode.equals("INSERT") || mode.equals("UPDATE") || mode.equals("DELETE"))
			 {
					   int created_by = userid;
					   int last_updated_by = userid;
					   if(mode.equals("INSERT"))mode = "ADD";
					   HashMap map = new HashMap();
					   map.put("x_mode",mode);
					   map.put("x_dashboard_id", String.valueOf(entity_id));
					   map.put("x_presentation_id", String.valueOf(presentation_id));
					   map.put("x_report_id", String.valueOf(report_id));
					   map.put("x_created_by", String.valueOf(created_by));
					   map.put("x_last_updated_by", String.valueOf(last_updated_by));
					   map.put("x_xml", " ");
					   map.put("x_comments", " ");
					   IupXMLlayer.debuglog("IupXMLDashboard","Executing the Dashboard report details procedure");
					     
					     pre_stmt = SQLHelper.prepareCallableStatement(connection, insertreport_assosiated, insertreport_paramtypes, 
					     STORED_PROC_NAME_REPORTS, map, false);
					         
					     pre_stmt.execute();
					     // The error pair is read at 9 and 10, the last two of
					     // insertreport_assosiated.
					     int errorCode = pre_stmt.getInt(9);
					     String errorMsg = pre_stmt.getString(10);
						  IupXMLlayer.debuglog("IupXMLDashboard","error code no.:" + errorCode);
					     pre_stmt.close();
					     if (errorCode != 0)
					     {
					       connection.rollback();
					       errorlog("IupXMLDashboard","Importing  Dashboard Presentations Report Relationship.. Presentation Name.."+rexHashMap.get("PRESENTATION_NAME")+"..ReportName.."+rexHashMap.get("REPORT_NAME"), mode, ""+errorMsg);
					     }
					     else
					     {
					       
					       connection.commit();
					     
					     }
			 }
		
		}
    	catch (SQLException sqlexp)
		{
    		errorlog("IupXMLDashboard","Importing  Dashboard Presentations Report Relationship.. Presentation Name.."+rexHashMap.get("PRESENTATION_NAME")+"..ReportName.."+rexHashMap.get("REPORT_NAME"), mode, ""+sqlexp);
		}
		catch (Exception exp)
		{
			errorlog("IupXMLDashboard","Importing  Dashboard Presentations Report Relationship.. Presentation Name.."+rexHashMap.get("PRESENTATION_NAME")+"..ReportName.."+rexHashMap.get("REPORT_NAME"), mode, ""+exp);
		}
		  finally
		    {
		      try
		      {
		        pre_stmt.close();
		      }
		      catch (Exception exp) {}
		    }
	    	return entity_id;	
	  }

	/**
	 * Imports a Presentation and Infolet object instance
	 * 
	 */
    
      
 
    public int processDashboardPresentationColorConditionDetails(Connection connection, HashMap valueMap, int enterpriseid,
			int userid, int changeId) 
    {
    	// Applies one COLOR_CONDITIONS row. The presentation column is found from the
    	// presentation, infolet and column, and the condition id from that column and
    	// COLOR_CONDITION_NAME, for every mode including INSERT. The mode is passed unchanged to
    	// process_chart_color_condition. changeId is the dashboard id and is returned as it is.
    	CallableStatement cstmt = null;
    	String operationdetails = "IUP-PRESENTATION-COLOR-CONDITION";
    	String operation= null;
    	try 
    	{
    		//Operation Details from IUP using getOperationDetails method
    		operation = "" +getOperationdetails(connection, operationdetails, "" + valueMap.get("IUP_MESSAGE"));
    		debuglog("IupXMLDashboard", "processDashboardPresentationColorConditionDetails:"+operation); 
    		if (!operation.equals("No Change"))
    		{
    			int presentation_id=convert.getPresentationId(connection,enterpriseid,changeId,""+ valueMap.get("PRESENTATION_NAME"),userid);
    			int metric_id=convert.getMetricId(connection,enterpriseid,""+ valueMap.get("ASSIGNED_INFOLET_NAME"));
    			int col_seq=convert.getMetricSeq(connection,metric_id,""+valueMap.get("ASSIGNED_INFOLET_COLUMN_NAME"));
				
    			if(operation.equals("INSERT") || operation.equals("UPDATE") || operation.equals("DELETE"))
    			{
    				int createdby = userid;
    				int lastupdatedby = userid;
    				int error_code = 0;

    				// The column id can only be found once the column row exists. That is why
    				// importDashboardObject runs the column loop before the color conditions.
    				int presentation_column_id=convert.getPresentationColumnId(connection,presentation_id,metric_id,col_seq);
    				int condition_id=convert.getPresentationColorConditionId(connection,presentation_column_id,""+valueMap.get("COLOR_CONDITION_NAME"));
    				HashMap params = new HashMap();
    				params.put("x_mode", operation);
    				params.put("x_presentation_id", String.valueOf(presentation_id));
    				params.put("x_condition_id", String.valueOf(condition_id));
    				params.put("x_condition_name", valueMap.get("COLOR_CONDITION_NAME"));
    				params.put("x_presentation_column_id", String.valueOf(presentation_column_id));
    				params.put("x_condition", valueMap.get("COLOR_CONDITION_EXPRESSION"));
    				params.put("x_fill_color", valueMap.get("COLOR_CONDITION_COLOR"));
    				params.put("x_created_by", String.valueOf(createdby));
    				params.put("x_last_updated_by", String.valueOf(lastupdatedby));
    				params.put("x_comments", "");
    				params.put("x_xml", "");
    				// process_chart_color_condition
    				debuglog("IupXMLDashboard", "Procedure input for the Color_condition");
    				//Insert/update call here
    				cstmt = SQLHelper.prepareCallableStatement(connection, insertcolor_conditions, insertcolor_paramtypes,
    						STORED_PROC_NAME_COLOR_CONDITION, params, false);
    				cstmt.execute();
    				// The error code is read at 12 and the message at 13. The statement is closed
    				// before the commit or rollback.
    				error_code = cstmt.getInt(12);
    				String error_mgs = cstmt.getString(13);
    				cstmt.close();
    				if (error_code != 0) 
    				{
    					connection.rollback();
    					errorlog("IupXMLDashboard", "Importing  Dashboard Presentations Color Condition.."+
    							" Presentation Name.." + valueMap.get("PRESENTATION_NAME")+ "..ColorCondition.." + valueMap.get("COLOR_CONDITION_NAME"), operation, ""
    							+ error_mgs);
    				}
    				else
    					connection.commit();
    			}
    		}

    	}	catch (SQLException e) {
    		errorlog("IupXMLDashboard", "Importing  Dashboard Presentations Color Condition.." +
    				" Presentation Name.." + valueMap.get("PRESENTATION_NAME")+ "..ColorCondition.." + valueMap.get("COLOR_CONDITION_NAME"), operation,"" + e);
    	}catch (Exception ef) {
    		errorlog("IupXMLDashboard", "Importing  Dashboard Presentations Color Condition.." +
    				" Presentation Name.." + valueMap.get("PRESENTATION_NAME")+ "..ColorCondition.." + valueMap.get("COLOR_CONDITION_NAME"), operation,"" + ef);
    	} finally {
    		try {
    			cstmt.close();
    		} catch (Exception ef) {

    		}
    	}

    	return changeId;
    } // end of processDashboardPresentationColorConditionDetails

    /**
     * This method is used to Dashboard Presentation Infolet Level Filter Importing Metadata
     * 
     * @param connection
     *          DatabaseConnection object used for query execution
     * @param valueMap
     *          values of the imported filter record
     */
    public int processDashboardPresentationInfoletLevelFiltersDetails(Connection connection, HashMap valueMap, int enterpriseid,
			int userId, int changeId) 
    {
    	// Applies one PRESENTATION_INFOLET_LEVEL_FILTERS row. The filter's id, expression, xml and
    	// comments are taken from the infolet's own SI_METRIC_FILTERS row with the same
    	// FILTER_NAME, not from the XML. INSERT (sent as ADD) and UPDATE go through
    	// process_presentation_filter, while DELETE removes the SI_PRESENTATION_FILTERS row
    	// directly.
    	CallableStatement cstmt = null;
    	String operationdetails = "IUP-PRESENTATION-INFOLET-FILTERS";
    	String operation= null;
    	try 
    	{
    		//Operation Details from IUP using getOperationDetails method
    		operation = "" +getOperationdetails(connection, operationdetails, "" + valueMap.get("IUP_MESSAGE"));
    		debuglog("IupXMLDashboard", "presentation fiolters"+operation); 
    		if (!operation.equals("No Change"))
    		{
    			int presentation_id=convert.getPresentationId(connection,enterpriseid,changeId,""+ valueMap.get("PRESENTATION_NAME"),userId);
    			int metric_id=convert.getMetricId(connection,enterpriseid,""+ valueMap.get("ASSIGNED_INFOLET_NAME"));
    			int col_seq=convert.getMetricSeq(connection,metric_id,""+valueMap.get("ASSIGNED_INFOLET_COLUMN_NAME"));

    			int filter_id = 0;
    			String expression = null;
    			String xml = null;
    			String comments = null;
    			PreparedStatement psmt1 = null;
    			ResultSet rsmt = null;

    			try {

    				// metric_id is an int from getMetricId, concatenated into the text. The filter
    				// name is the one bound value.
    				String sql = "SELECT filter_id,expression,xml,comments FROM si_metric_filters WHERE  metric_id=" + metric_id + " and filter_name=?";
    				psmt1 = SQLHelper.prepareStatement(connection, sql);
    				if (psmt1 != null) {
    					psmt1.setString(1, "" + valueMap.get("FILTER_NAME"));

    					debuglog("IupXMLDashboard", "query..." + sql);
    					rsmt = SQLHelper.executeQuery(connection, psmt1);

    					// Only the first matching row is used. With no match, filter_id stays 0
    					// and expression, xml and comments stay null, and processing continues
    					// with those values. A lookup error is logged and likewise does not stop
    					// the method.
    					if (rsmt.next()) {

    						filter_id = rsmt.getInt(1);
    						expression = rsmt.getString(2);
    						comments = rsmt.getString(4);
    						xml = rsmt.getString(3);
    					}
    					SQLHelper.closeResultSet(rsmt);
    					SQLHelper.closeStatement(psmt1);
    				}
    			}
    			catch (SQLException e) {
    				errorlog("IupXMLDashboard", "Importing  Dashboard Presentations Filters(Infolet Level).." +
    						" Presentation Name.." + valueMap.get("PRESENTATION_NAME") +
    						"..InfoletName.." + valueMap.get("ASSIGNED_INFOLET_NAME")+
    						"..FilterName.." + valueMap.get("FILTER_NAME") , operation,"" + e);
    			} catch (Exception ex) {
    				errorlog("IupXMLDashboard", "Importing  Dashboard Presentations Filters(Infolet Level).." +
    						" Presentation Name.." + valueMap.get("PRESENTATION_NAME") +
    						"..InfoletName.." + valueMap.get("ASSIGNED_INFOLET_NAME")+
    						"..FilterName.." + valueMap.get("FILTER_NAME") , operation, "" + ex);
    			} finally {

    				SQLHelper.closeResultSet(rsmt);
    				SQLHelper.closeStatement(psmt1);
    			}
    			// Only INSERT and UPDATE call the procedure. DELETE is handled by the plain delete
    			// further down.
    			if(operation.equals("INSERT") || operation.equals("UPDATE"))
    			{
    				int createdby = userId;
    				int lastupdatedby = userId;
    				int presentation_column_id=convert.getPresentationColumnId(connection,presentation_id,metric_id,col_seq);

    				HashMap params_err_msg_metric = new HashMap();
    				if(operation.equals("INSERT"))
    				{
    					operation="ADD";
    				}
    				params_err_msg_metric.put("x_mode", operation);
    				params_err_msg_metric.put("x_presentation_id", String.valueOf(presentation_id));
    				params_err_msg_metric.put("x_metric_id", String.valueOf(metric_id));
    				params_err_msg_metric.put("x_column_sequence", String.valueOf(col_seq));
    				params_err_msg_metric.put("x_filter_id", String.valueOf(filter_id));
    				params_err_msg_metric.put("x_filter_name", valueMap.get("FILTER_NAME"));
    				params_err_msg_metric.put("x_expression", expression);
    				params_err_msg_metric.put("x_created_by", String.valueOf(createdby));
    				params_err_msg_metric.put("x_last_updated_by", String.valueOf(lastupdatedby));
    				params_err_msg_metric.put("x_comments", comments);
    				params_err_msg_metric.put("x_xml",xml);
    				params_err_msg_metric.put("x_presentation_column_id", String.valueOf(presentation_column_id));
    				debuglog("IupXMLDashboard", "Procedure input for the process_presentation_filters");
    				//Insert/update call here
    				cstmt = SQLHelper.prepareCallableStatement(connection, filter_infolet, filterTypes_infolet,
    						STORED_PROC_NAME_FILTERS, params_err_msg_metric, false);
    				cstmt.execute();
    				// Error pair at 13 and 14. getInt(5) reads the x_filter_id output without
    				// keeping it.
    				int error_code = cstmt.getInt(13);
    				String error_mgs = cstmt.getString(14);
    				cstmt.getInt(5);
    				cstmt.close();
    				if (error_code != 0) 
    				{
    					connection.rollback();
    					errorlog("IupXMLDashboard", "Importing  Dashboard Presentations Filters(Infolet Level).." +
    							" Presentation Name.." + valueMap.get("PRESENTATION_NAME") +
    							"..InfoletName.." + valueMap.get("ASSIGNED_INFOLET_NAME")+
    							"..FilterName.." + valueMap.get("FILTER_NAME") , operation, "" + error_mgs);
    				}
    				else
    					connection.commit();
    			}
    			else if(operation.equals("DELETE"))
    			{

    				String deletesql = "";
    				try
    				{
    					// Removes the presentation's link to the filter id found above. It is
    					// committed on success; a failure is logged without a rollback.
    					deletesql = "delete si_presentation_filters where presentation_id="+presentation_id+
    							" and filter_id="+filter_id+"";
    					debuglog("IupXMLDashboard", deletesql);
    					SQLHelper.executeUpdate(connection, deletesql);

    					connection.commit();
    				}catch (SQLException e) {
    					errorlog("IupXMLDashboard", "Importing  Dashboard Presentations Filters(Infolet Level).." +
    							" Presentation Name.." + valueMap.get("PRESENTATION_NAME"), operation,"" + e);
    				}catch (Exception e) {
    					errorlog("IupXMLDashboard", "Importing  Dashboard Presentations Filters(Infolet Level).." +
    							" Presentation Name.." + valueMap.get("PRESENTATION_NAME"), operation, "" + e);
    				}
    			}
    		}

    	} catch (SQLException e) {
    		errorlog("IupXMLDashboard", "Importing  Dashboard Presentations Filters(Infolet Level).." +
    				" Presentation Name.." + valueMap.get("PRESENTATION_NAME") +
    				"..InfoletName.." + valueMap.get("ASSIGNED_INFOLET_NAME")+
    				"..FilterName.." + valueMap.get("FILTER_NAME") , operation,"" + e);
    	} catch (Exception ef) {
    		errorlog("IupXMLDashboard", "Importing  Dashboard Presentations Filters(Infolet Level).." +
    				" Presentation Name.." + valueMap.get("PRESENTATION_NAME") +
    				"..InfoletName.." + valueMap.get("ASSIGNED_INFOLET_NAME")+
    				"..FilterName.." + valueMap.get("FILTER_NAME") , operation,"" + ef);
    	} finally {
    		try {
    			cstmt.close();

    		} catch (Exception ef) {

    		}

    	}

    	return changeId;
    } // end of processDashboardPresentationInfoletLevelFiltersDetails

 
  /**
   * Resolves the presentation filter of one PRESENTATION_METRIC_FILTER_PARAMETER row and hands the
   * row to IupXMLInfolet.processMetricFilterParamDBChangeOperation, with that filter id and the
   * resolved mode. Returns 0 for No Change, otherwise whatever that helper returns; the callers in
   * this class ignore the value.
   */
  public int processPresentationFilterParamDBChange(Connection connection, HashMap valueMap, int enterpriseid, int userId,
      int changeId) {
    int metric_filter_id = 0;
    String operation = "IUP-DASHBOARD-FILTER_PARAMETERS";
    debuglog("IupXMLDashboard", "FILTER PARAM : " + valueMap.get("IUP_MESSAGE"));
    // operation first holds the configuration key and is then overwritten with the mode derived
    // from IUP_MESSAGE.
    operation = "" + getOperationdetails(connection, operation, "" + valueMap.get("IUP_MESSAGE"));
    debuglog("IupXMLDashboard", "FILTER PARAM : " + operation);
    if (operation.equals("No Change")) {
      return 0;
    }
    // These assignments change the static fields shared by every instance of the class.
    createdby = 1;
    lastupdatedby = 1;
    
    int presentation_id=convert.getPresentationId(connection,enterpriseid,changeId,""+ valueMap.get("PRESENTATION_NAME"),userId);
    // The presentation filter id becomes the metric filter id the helper works with. A 0 here is
    // passed on unchanged.
    int presentation_filter_id=convert.getPresentationFilterId(connection,presentation_id,""+ valueMap.get("FILTER_NAME"));
    metric_filter_id=presentation_filter_id;
 		
    IupXMLInfolet xmlInfolet = new IupXMLInfolet();
    // the helper takes this instance's enterprise id, not the parameter
    xmlInfolet.enterpriseid=this.enterpriseid;
    // Commit and rollback, if any, are left to the helper. This method does neither.
    changeId = xmlInfolet.processMetricFilterParamDBChangeOperation(connection, valueMap, metric_filter_id,  enterpriseid,  operation);

    return changeId;

  } // end of processPresentationFilterParamDBChange

	// Imports dashboard presentations, presentation columns and presentation filters
	// through the SI_DASHBOARD_SV stored procedures and records any errors.
  /**
		 * function for si_presentation_filters Dashboard Level
		 * 
		 * @parameters [1] Connection Object.
		 * @parameters [2] HashMap of xml tag Value.
		 * @parameters [3] Enterprise Id.
		 * @parameters [4] User Id.
		 * @parameters [5] Dashboard Id
		 * @return Dashboard Id.
		 */
  public int processDashboardPresentationFiltersDetails(Connection connection,
			HashMap hashmap_xml, int enterprise_id, int user_id, int dashboard_id) {
		int presentation_id;
		int metric_id;
		int column_sequence;
		int presentation_column_id = 0;
		int filter_id = 0;
		String column_name = "IUP-PRESENTATION-FILTERS";
		String mode = null;
		String query_string = "";
		CallableStatement cs = null;
		try {
			// The mode is logged before the No Change return, so skipped rows still leave a trace
			// in the debug log.
			mode = "" + getOperationdetails(connection, column_name, "" + hashmap_xml.get("IUP_MESSAGE"));
			debuglog("IupXMLDashboard", "presentation fiolters" + mode);
			if (mode.equals("No Change"))
				return dashboard_id;
			presentation_id = convert.getPresentationId(connection,enterprise_id, dashboard_id,
					"" + hashmap_xml.get("PRESENTATION_NAME"), user_id);
			metric_id = convert.getMetricId(connection,enterprise_id,
					"" + hashmap_xml.get("INFOLET_NAME"));
			column_sequence = convert.getMetricSeq(connection, metric_id,
					"" + hashmap_xml.get("INFOLET_COLUMN_NAME"));
			 // The filter id is looked up by presentation and FILTER_NAME for every mode. For ADD
			 // and UPDATE it is sent as x_filter_id, and for DELETE it picks the row removed
			 // below.
			 filter_id = convert.getPresentationFilterId(connection,presentation_id, "" + hashmap_xml.get("FILTER_NAME"));
			
				if (mode.equals("INSERT") || mode.equals("UPDATE")) {
					
					int created_by = user_id;
					int last_updated_by = user_id;
					// The presentation column id is looked up only for INSERT and UPDATE; the
					// DELETE branch does not use it.
					presentation_column_id = convert.getPresentationColumnId(connection, presentation_id, metric_id, column_sequence);
					if(mode.equals("INSERT"))
						mode="ADD";
					HashMap input_map = new HashMap();
					input_map.put("x_mode", mode);
					input_map.put("x_presentation_id", String.valueOf(presentation_id));
					input_map.put("x_metric_id", String.valueOf(metric_id));
					input_map.put("x_column_sequence",String.valueOf(column_sequence) );
					input_map.put("x_filter_id",String.valueOf(filter_id));
					input_map.put("x_filter_name", hashmap_xml.get("FILTER_NAME"));
					input_map.put("x_expression", hashmap_xml.get("FILTER_EXPRESSION"));
					input_map.put("x_created_by",String.valueOf(created_by));
					input_map.put("x_last_updated_by",String.valueOf(last_updated_by));
					input_map.put("x_comments", "");
					input_map.put("x_xml", "");
					input_map.put("x_presentation_column_id",String.valueOf(presentation_column_id));
					// call the api
					debuglog("IupXMLDashboard", "Procedure input for the process_presentation_filters for the dashboard level filter");
					cs = SQLHelper.prepareCallableStatement(connection, filter_infolet, filterTypes_infolet, 
							STORED_PROC_NAME_FILTERS, input_map, false);

					cs.execute();
					// The error pair is read at 13 and 14 of filter_infolet. The x_filter_id
					// output at 5 is read and not kept.
					int error_code = cs.getInt(13);
					String error_msg = cs.getString(14);
					cs.getInt(5);
					
					cs.close();
					if (error_code != 0) {
						connection.rollback();
						errorlog("IupXMLDashboard",
								"Importing  Dashboard Presentations Filters.. Presentation Name.."
										+ hashmap_xml
												.get("PRESENTATION_NAME")
										+ "..InfoletName.."
										+ hashmap_xml.get("INFOLET_NAME")
										+ "..FilterName.."
										+ hashmap_xml.get("FILTER_NAME"),
								mode,
								"" + error_msg);
					} else {
						connection.commit();
					}

				} else if (mode.equals("DELETE")) {
					try {
						// filter_id comes from the lookup above. It is committed on success, and a
						// failure is only logged.
						query_string = "delete si_presentation_filters where presentation_id="
								+ presentation_id + " and filter_id=" + filter_id
								+ "";
						debuglog("IupXMLDashboard", query_string);
						SQLHelper.executeUpdate(connection, query_string);
						connection.commit();
					} catch (SQLException se) {
						errorlog("IupXMLDashboard",
								"Importing  Dashboard Presentations Filters(Infolet Level).. Presentation Name.."
										+ hashmap_xml.get("PRESENTATION_NAME"),
								mode, "" + se);
					} catch (Exception e) {
						errorlog("IupXMLDashboard",
								"Importing  Dashboard Presentations Filters(Infolet Level).. Presentation Name.."
										+ hashmap_xml.get("PRESENTATION_NAME"),
								mode, "" + e);
					}
				}

		} catch (SQLException se) {
			errorlog(
					"IupXMLDashboard",
					"Importing  Dashboard Presentations Filters.. Presentation Name.."
							+ hashmap_xml.get("PRESENTATION_NAME")
							+ "..InfoletName.."
							+ hashmap_xml.get("INFOLET_NAME") + "..FilterName.."
							+ hashmap_xml.get("FILTER_NAME"), mode, "" + se);
		} catch (Exception e) {
			errorlog(
					"IupXMLDashboard",
					"Importing  Dashboard Presentations Filters.. Presentation Name.."
							+ hashmap_xml.get("PRESENTATION_NAME")
							+ "..InfoletName.."
							+ hashmap_xml.get("INFOLET_NAME") + "..FilterName.."
							+ hashmap_xml.get("FILTER_NAME"), mode, "" + e);
		} finally {
			try {
				cs.close();
			} catch (Exception e) {
			}
		}

		return dashboard_id;
  }
  /**
	 * function for process_dashboard_presentation_columns Dashboard Level
	 * 
	 * @parameters [1] Connection Object.
	 * @parameters [2] HashMap of xml tag Value.
	 * @parameters [3] Enterprise Id.
	 * @parameters [4] User Id.
	 * @parameters [5] Dashboard Id
	 * @return Dashboard Id.
	 */
  public int processDashboardPresentationColumnsDetails(
			Connection connection, HashMap hashmap_xml, int enterprise_id,
			int user_id, int dashboard_id) {
		int presentation_id;
		int metric_id;
		int column_sequence;
		String strLookups = null;
		String axis_num = null;
		String column_name = "IUP-PRESENTATION-COLUMNS";
		String mode = null;
		String displayDateFlag;
		CallableStatement cs1 = null;
		try {
			// The column handler resolves the presentation, metric, column sequence and both
			// lookups before the mode test. Rows whose mode is none of the three are resolved and
			// then ignored.
			mode = "" + getOperationdetails(connection, column_name, "" + hashmap_xml.get("IUP_MESSAGE"));
			if (mode.equals("No Change"))
				return dashboard_id;
			presentation_id = convert.getPresentationId(connection,enterprise_id, dashboard_id,
					"" + hashmap_xml.get("PRESENTATION_NAME"), user_id);
			metric_id = convert.getMetricId(
					connection,enterprise_id, "" + hashmap_xml.get("ASSIGNED_INFOLET_NAME"));
			column_sequence = convert.getMetricSeq(connection,metric_id,
					"" + hashmap_xml.get("ASSIGNED_INFOLET_COLUMN_NAME"));
			strLookups = convert.getStrLookups(connection,
					"PRESENTATION_TYPE", "" + hashmap_xml.get("CHART_TYPE"));
			axis_num = convert.getStrLookups(connection,
					"AXIS_NUM", "" + hashmap_xml.get("AXIS_NUM"));
			// DISPLAY Y becomes T, and any other value, including a missing key, becomes N. The
			// export query shows T as Y and every other stored value as N, so the Y/N meaning
			// survives a round trip.
			if ("Y".equals(""
					+ hashmap_xml.get("DISPLAY")))
				displayDateFlag = "T";
			else
				displayDateFlag = "N";
			int presentation_column_id = 0;

			if (mode.equals("INSERT") || mode.equals("UPDATE")
					|| mode.equals("DELETE")) {
				int created_by = user_id;
				int last_updated_by = user_id;
				HashMap input_map = new HashMap();
				if (!mode.equals("INSERT")) // Derive only when not inserting.
					presentation_column_id = convert
							.getPresentationColumnId(connection,
									presentation_id, metric_id, column_sequence);

				input_map.put("x_mode", mode);
				input_map.put("x_presentation_id", String.valueOf(presentation_id));
				input_map.put("x_metric_id", String.valueOf(metric_id));
				input_map.put("x_column_sequence", String.valueOf(column_sequence));
				input_map.put("x_display_name", hashmap_xml.get("DISPLAY_NAME"));
				input_map.put("x_display", displayDateFlag);
				input_map.put("x_column_name", hashmap_xml.get("COLUMN_NAME"));
				// INCLUDE_TOOLTIP decides the axis. Y sends "-1"; an empty value or anything else
				// sends the AXIS_NUM lookup. A column imported with Y is therefore stored with
				// axis -1, and processDashboard then sets its PRESENTATION_COLUMN_ID to -1.
				if ("".equals("" + hashmap_xml.get("INCLUDE_TOOLTIP")))
					input_map.put("x_axis_num", String.valueOf(axis_num));
				else if ("Y".equals("" + hashmap_xml.get("INCLUDE_TOOLTIP")))
					input_map.put("x_axis_num", String.valueOf("-1"));
				else
					input_map.put("x_axis_num", String.valueOf(axis_num));
				input_map.put("x_presentation_type", strLookups);
				input_map.put("x_color", String.valueOf(hashmap_xml.get("COLOR")));
				input_map.put("x_created_by", String.valueOf(created_by));
				input_map.put("x_last_updated_by", String.valueOf(last_updated_by));
				input_map.put("x_xml", hashmap_xml.get("XML"));
				input_map.put("x_comments", hashmap_xml.get("COMMENTS"));
				input_map.put("x_presentation_column_id", String.valueOf(presentation_column_id));
				// call the api
				
				debuglog("IupXMLDashboard",
						"Executing the Process_dashboard_presentation_columns");
				cs1 =SQLHelper.prepareCallableStatement(connection, param_dashboard_presentation_columns, paramTypes_dashboard_presentation_columns, 
						STORED_PROC_NAME_PRESENTATION_COLUMNS, input_map, false);

				cs1.execute();
				// Position 16 returns the column id the procedure worked on. The DELETE cleanup
				// below uses it instead of presentation_column_id.
				int presentation_column_id1 = cs1.getInt(16);
				debuglog("IupXMLDashboard", "Presentation Column id ="+ presentation_column_id1);
				int error_code = cs1.getInt(19);
				String error_msg = cs1.getString(20);
				debuglog("IupXMLDashboard", "error code no.:" + error_code);

				if (error_code != 0) {
					connection.rollback();
					errorlog("IupXMLDashboard",
							"Importing  Dashboard Presentations Columns..Presentation Name.."
									+ hashmap_xml.get("PRESENTATION_NAME")
									+ "..Axis.." + hashmap_xml.get("AXIS_NUM"),
							mode, "" + error_msg);
				} else {
					connection.commit();
				}
				// For DELETE, the column's filters and color conditions are removed after the
				// commit or rollback above. These two deletes stay pending in the transaction
				// until a later commit on this connection, and they run even when the procedure
				// reported an error.
				if (mode.equals("DELETE")) {
					String query_string3 = "DELETE si_presentation_filters  WHERE "
								+ " presentation_id= "
								+ presentation_id
								+ " AND\tmetric_id="
								+ metric_id
								+ " and column_sequence="
								+ column_sequence
								+ " AND\tpresentation_column_id="
								+ presentation_column_id1 + "";
					debuglog("IupXMLDashboard", query_string3);
					SQLHelper.executeUpdate(connection, query_string3);
					query_string3 = "DELETE SI_CHART_COL_COLOR_CONDITIONS WHERE "
						+ " presentation_id= "
						+ presentation_id
						+ " AND\tpresentation_column_id="+ presentation_column_id1 + "";
				debuglog("IupXMLDashboard", query_string3);
				SQLHelper.executeUpdate(connection, query_string3);
				}
			}
		}

		catch (SQLException se) {
			errorlog(
					"IupXMLDashboard",
					"Importing  Dashboard Presentations Columns..Presentation Name.."
							+ hashmap_xml.get("PRESENTATION_NAME") + "..Axis.."
							+ hashmap_xml.get("AXIS_NUM"), mode, "" + se);
		} catch (Exception e) {
			errorlog(
					"IupXMLDashboard",
					"Importing  Dashboard Presentations Columns..Presentation Name.."
							+ hashmap_xml.get("PRESENTATION_NAME") + "..Axis.."
							+ hashmap_xml.get("AXIS_NUM"), mode, "" + e);
		}

		finally {
			try {
				cs1.close();
			} catch (Exception e) {
			}
		}
		return dashboard_id;
	
}
  /**
	 * function for process_dashboard_presentations Dashboard Level
	 * 
	 * @parameters [1] Connection Object.
	 * @parameters [2] HashMap of xml tag Value.
	 * @parameters [3] Enterprise Id.
	 * @parameters [4] User Id.
	 * @parameters [5] Dashboard Id
	 * @return Dashboard Id.
	 */
  public int processDashboardPresentationDetailsDBChange(Connection connection,
			HashMap hashmap_xml, int enterprise_id, int user_id, int dashboard_id) {
		int presentation_id;
		int display_interval_type = 0;
		String strLookups = null;
		String column_name = "IUP-PRESENTATIONS";
		String mode = null;
		String displayDateFlag;
		CallableStatement cs1 = null;
		try {
			mode = "" + getOperationdetails(connection, column_name, "" + hashmap_xml.get("IUP_MESSAGE"));
			if (mode.equals("No Change"))
				return dashboard_id;
			// DISPLAY_DATE Y becomes T and anything else N, mirroring the DECODE in the
			// presentation export query.
			if ("Y".equals(""
					+ hashmap_xml.get("DISPLAY_DATE")))
				displayDateFlag = "T";
			else
				displayDateFlag = "N";
			presentation_id = convert.getPresentationId(connection,enterprise_id, dashboard_id,
					"" + hashmap_xml.get("PRESENTATION_NAME"), user_id);		
			// DISPLAY_INTERVAL_TYPE goes through getLookups and is sent as an int in text form.
			// PRESENTATION_TYPE goes through getStrLookups and is sent as text.
			display_interval_type = convert.getLookups(connection,
					"DISP_IN_TYPE",
					"" + hashmap_xml.get("DISPLAY_INTERVAL_TYPE"));

			strLookups = convert.getStrLookups(connection,
					"PRESENTATION_TYPE", "" + hashmap_xml.get("PRESENTATION_TYPE"));
			
			if (mode.equals("INSERT") || mode.equals("UPDATE")
					|| mode.equals("DELETE")) {				
				int created_by = user_id;
				int last_updated_by = user_id;
				HashMap input_map = new HashMap();
				input_map.put("x_mode", mode);
				input_map.put("x_enterprise_id", String.valueOf(enterprise_id));
				input_map.put("x_dashboard_id", String.valueOf(dashboard_id));
				input_map.put("x_presentation_id", String.valueOf(presentation_id));
				input_map.put("x_description", hashmap_xml.get("DESCRIPTION"));
				input_map.put("x_presentation_name", hashmap_xml.get("PRESENTATION_NAME"));
				input_map.put("x_presentation_type", strLookups);
				input_map.put("x_display_interval", String.valueOf(hashmap_xml.get("DISPLAY_INTERVAL")));
				input_map.put("x_display_interval_type", String.valueOf(display_interval_type));
				input_map.put("x_display_date", displayDateFlag);
				input_map.put("x_base_interval", String.valueOf(hashmap_xml.get("BASE_INTERVAL")));				
				input_map.put("x_created_by", String.valueOf(created_by));
				input_map.put("x_last_updated_by", String.valueOf(last_updated_by));
				input_map.put("x_xml", hashmap_xml.get("XML"));
				input_map.put("x_comments", hashmap_xml.get("COMMENTS"));
				// PRESENTATION_POSITION is passed through String.valueOf, so a missing key is sent
				// as the text "null".
				input_map.put("x_presentation_position", String.valueOf(hashmap_xml.get("PRESENTATION_POSITION")));
				
				// call the api
				debuglog("IupXMLDashboard",
						"Executing the Process_dashboard_presnetations");
				cs1 =SQLHelper.prepareCallableStatement(connection, param_dashboard_presentations, paramTypes_dashboard_presentations, 
						STORED_PROC_NAME_PRESENTATION, input_map, false);

				cs1.execute();				
				// The new or existing presentation id comes back at position 3 and is only logged.
				// Later handlers find the presentation again by name.
				int presentation_id1 = cs1.getInt(3);
				debuglog("IupXMLDashboard", "Presentation id ="+ presentation_id1);
				int error_code = cs1.getInt(20);				
				String error_msg = cs1.getString(21);
				debuglog("IupXMLDashboard", "error code no.:" + error_code);				
				// associated_report_ID 0 becomes NULL across the whole table after each call. This
				// update runs before the commit or rollback below, so a failing procedure rolls it
				// back as well.
				try {
					String query_string2 = "UPDATE SI_PRESENTATIONS_T"+
											" SET  associated_report_ID=NULL"+ 
											" WHERE associated_report_ID=0";
					debuglog("IupXMLDashboard", query_string2);					
					SQLHelper.executeUpdate(connection,
							query_string2);
				} catch (Exception e) {					
					errorlog("IupXMLDashboard",
							"Importing  Dashboard Presentations.. "
									+ hashmap_xml.get("PRESENTATION_NAME"),
							mode, "" + e);
				}

				if (error_code != 0) {
					connection.rollback();
					errorlog("IupXMLDashboard",
							"Importing  Dashboard Presentations.. "
									+ hashmap_xml.get("PRESENTATION_NAME"),
							mode, "" + error_msg);
				} else {
					connection.commit();
				}
			}
		} catch (SQLException se) {
			errorlog("IupXMLDashboard",
					"Importing  Dashboard Presentations.. "
							+ hashmap_xml.get("PRESENTATION_NAME"), mode, ""
							+ se);
		} catch (Exception e) {
			errorlog("IupXMLDashboard",
					"Importing  Dashboard Presentations.. "
							+ hashmap_xml.get("PRESENTATION_NAME"), mode, ""
							+ e);
		}

		finally {
			try {
				cs1.close();
			} catch (Exception e) {
			}
		}
		return dashboard_id;	
}

    /*
    Method: processDashboardDetailsDBChange
      Description: Object is updated by a procedure.

    /**
     * Returns the dashboard id found by name, or 0. Errors are logged, not thrown. This method
     * commits or rolls back the given connection itself, so by the JDBC contract auto-commit must
     * be off.
     */
    public int processDashboardDetailsDBChange(Connection connection, HashMap hashDetails, int enterpriseid, int loginuser) {
        int dashboardid = 0;
        CallableStatement st = null;
        String tableName = "IUP-DASHBOARDS";
        String action = null;
        int x_dashboard_refresh_interval = 0;
        try {
            action = "" + getOperationdetails(connection, tableName, hashDetails.get("IUP_MESSAGE") + "");
            // The id is looked up before any call. For DELETE or No Change, which make no call
            // here, the method returns the existing dashboard's id, or 0 when there is none.
            dashboardid = convert.getDashboardId(connection, enterpriseid, hashDetails.get("DASHBOARD_NAME") + "", loginuser);
            try {
                int hourindex = 0;
                int minindex = 0;
                // The interval is hours times 60 plus minutes, so 2 and 15 give 135. If either
                // value is missing or not a number, parseInt throws, the empty catch swallows it,
                // and the interval stays 0, even when the hours part was valid.
                hourindex = ( Integer.parseInt(hashDetails.get("REFRESH_DASHBOARD_IN_HOURS") + "") * 60 );
                minindex = Integer.parseInt(hashDetails.get("REFRESH_DASHBOARD_IN_MINUTES") + "");
                x_dashboard_refresh_interval = hourindex + minindex;
                IupXMLlayer.debuglog("IupXMLDashboard", "refresh " + x_dashboard_refresh_interval);
            } catch (Exception e) {
            }
            // The dates are converted even when the action makes no call.
            String start_date = convert.getDate(connection, hashDetails.get("START_DATE") + "");
            String end_date = convert.getDate(connection, hashDetails.get("END_DATE") + "");
            if ( ! ( action.equals("No Change") ) ) {
                if ( action.equals("INSERT") || action.equals("UPDATE") ) {
                    int x_tree_display = 0;
                    int dash_position = 0;
                    int shareddashboard = 0;
                    // SHARE_DASHBOARD, DEFAULT_DASHBOARD and DISPLAY_IN_TREE become 1 only for the
                    // exact text Y. A missing key gives "null" and so 0. These mirror the export
                    // DECODEs, which produced Y from 1.
                    if ( ( hashDetails.get("SHARE_DASHBOARD") + "" ).equals("Y") ) {
                        shareddashboard = 1;
                    }
                    IupXMLlayer.debuglog("IupXMLDashboard", "shared_dashboard" + shareddashboard);
                    if ( ( hashDetails.get("DEFAULT_DASHBOARD") + "" ).equals("Y") ) {
                        dash_position = 1;
                    }
                    if ( ( hashDetails.get("DISPLAY_IN_TREE") + "" ).equals("Y") ) {
                        x_tree_display = 1;
                    }
                    IupXMLlayer.debuglog("IupXMLDashboard", "x_tree_display" + x_tree_display);
                    IupXMLlayer.debuglog("IupXMLDashboard", "x_dashboard_refresh_interval" + x_dashboard_refresh_interval);
                    IupXMLlayer.debuglog("IupXMLDashboard", "dash_position" + dash_position);
                    int x_created_by = loginuser;
                    int x_last_updated_by = loginuser;

                    // get HashMap with all parameters in it
                    HashMap param = new HashMap();
                    param.put("x_mode", action);
                    param.put("x_dashboard_id", String.valueOf(dashboardid));
                    param.put("x_enterprise_id", String.valueOf(enterpriseid));
                    param.put("x_dashboard_name", hashDetails.get("DASHBOARD_NAME"));
                    param.put("x_dashboard_title", hashDetails.get("DASHBOARD_TITLE"));
                    param.put("x_dashboard_type", String.valueOf(shareddashboard));
                    param.put("x_dashboard_columns", hashDetails.get("DASHBOARD_COLUMNS"));
                    param.put("x_dashboard_rows", hashDetails.get("DASHBOARD_ROWS"));
                    param.put("x_dashboard_position", String.valueOf(dash_position));
                    param.put("x_dashboard_refresh_interval", String.valueOf(x_dashboard_refresh_interval));
                    param.put("x_tree_display", String.valueOf(x_tree_display));
                    param.put("x_user_id", String.valueOf(loginuser));
                    param.put("x_start_date", start_date);
                    param.put("x_end_date", end_date);
                    param.put("x_comments", hashDetails.get("COMMENTS"));
                    param.put("x_xml", hashDetails.get("XML"));
                    param.put("x_created_by", String.valueOf(x_created_by));
                    param.put("x_last_updated_by", String.valueOf(x_last_updated_by));
                    IupXMLlayer.debuglog("IupXMLDashboard", "Executing the Process_dashboard");
                    // This is the only call in this class, together with delete_dashboard, that
                    // passes true as the last argument of prepareCallableStatement.
                    st = SQLHelper.prepareCallableStatement(connection, param_dashboard, paramTypes_dashboard, STORED_PROC_NAME_DASHBOARD, param, true);
                    st.execute();
                    // The output at position 3 is replaced right away by a fresh lookup by name.
                    // The returned id is whatever getDashboardId finds after the call, before the
                    // commit or rollback.
                    dashboardid = st.getInt(3);
                    dashboardid = convert.getDashboardId(connection, enterpriseid, hashDetails.get("DASHBOARD_NAME") + "", loginuser);
                    IupXMLlayer.debuglog("IupXMLDashboard", "dashboardid =" + dashboardid);
                    int x_error_code = st.getInt(19);
                    String x_error_msg = st.getString(20);
                    IupXMLlayer.debuglog("IupXMLDashboard", "error code no.:" + x_error_code);
                    if (x_error_code != 0) {
                        connection.rollback();
                        errorlog("IupXMLDashboard", "Importing  Dashboard ", action, x_error_msg + "");
                    } else {
                        connection.commit();
                    }
                }
            }
        } catch (SQLException sqle) {
            errorlog("IupXMLDashboard", "Importing  Dashboard ", action, sqle + "");
        } catch (Exception e) {
            errorlog("IupXMLDashboard", "Importing  Dashboard ", action, e + "");
        } finally {
            try {
                st.close();
            } catch (Exception e) {
            }
        }
        return dashboardid;
    }

    /**
     * Turns a result XML string into the rows shown for one sub-layer. subLayer picks the
     * configuration key and element tag exactly as objectListArray pairs them, and getArrayList
     * builds the list. An unknown subLayer leaves the result null, as does any exception, which is
     * logged under showExecutionPlan.
     */
    public ArrayList processDashboardDetails(Connection connection, String detailsXML, String subLayer) {
        Element element = null;
        ArrayList alResult = null;
        String tableName = "IUP-DASHBOARDS";
        try {
            element = parseSysmtemiXML(detailsXML).getDocumentElement();
            if ( subLayer.equals("ByDefault") ) {
                alResult = getArrayList(element, createstringarray(connection, tableName), "DASHBOARD_DETAILS", connection);
            } else if ( subLayer.equals("presentationdetails") ) {
                alResult = getArrayList(element, createstringarray(connection, "IUP-PRESENTATIONS"), "DASHBOARD_CHART", connection);
            } else if ( subLayer.equals("presentationcolumndetails") ) {
                alResult = getArrayList(element, createstringarray(connection, "IUP-PRESENTATION-COLUMNS"), "ASSIGNED_INFOLET", connection);
            } else if ( subLayer.equals("presentationfilterdetails") ) {
                alResult = getArrayList(element, createstringarray(connection, "IUP-PRESENTATION-FILTERS"), "PRESENTATION_METRIC_FILTER", connection);
            } else if ( subLayer.equals("presentationfilterparameterdetails") ) {
                alResult = getArrayList(element, createstringarray(connection, "IUP-DASHBOARD-FILTER_PARAMETERS"), "PRESENTATION_METRIC_FILTER_PARAMETER", connection);
            } else if ( subLayer.equals("infoletelvelfilters") ) {
                alResult = getArrayList(element, createstringarray(connection, "IUP-PRESENTATION-INFOLET-FILTERS"), "PRESENTATION_INFOLET_LEVEL_FILTERS", connection);
            } else if ( subLayer.equals("colorconditions") ) {
                alResult = getArrayList(element, createstringarray(connection, "IUP-PRESENTATION-COLOR-CONDITION"), "COLOR_CONDITIONS", connection);
            } else if ( subLayer.equals("reports") ) {
                alResult = getArrayList(element, createstringarray(connection, "IUP-PRESENTATION-REPORTS"), "ASSOCIATED_REPORTS", connection);
            } else if ( subLayer.equals("reportparameters") ) {
                alResult = getArrayList(element, createstringarray(connection, "IUP-PRESENTATION-REPORT_PARAMS"), "REPORT_PARAM_INFO", connection);
            } else if ( subLayer.equals("childdash") ) {
                alResult = getArrayList(element, createstringarray(connection, "IUP-PRESENTATION-DASHBAORDS"), "ASSOCIATED_DASHBOARDS", connection);
            } else if ( subLayer.equals("childdashparam") ) {
                alResult = getArrayList(element, createstringarray(connection, "IUP-PRESENTATION-DASHBAORDS-PARAM"), "DASHBOARD_PARAM_INFO", connection);
            } else if ( subLayer.equals("statistics") ) {
                alResult = getArrayList(element, createstringarray(connection, "IUP-PRESENTATION-STATISTICS"), "DASHBOARD_STATISTICS", connection);
            } else if ( subLayer.equals("properties") ) {
                alResult = getArrayList(element, createstringarray(connection, "IUP-PRESENTATION-PROPERTIES"), "CHART_PROPERTIES", connection);
            } // end if
        } catch (Exception e) {
            errorlog("IupXMLDashboard", "Processing Dashboard ", "showExecutionPlan", e + "");
        }
        return alResult;
    }

    /**
     * Imports one dashboard from its result XML. dashboardname is the object id that
     * createResultXML turns into a .result file; loginuser and exportdate are the owner id and
     * version passed by importObject. After writing the dashboard row, it feeds every row of each
     * child section to its handler in a fixed order, then runs processDashboard and updates the
     * version record.
     */
    public void importDashboardObject(Connection connection, String dashboardname, int enterprise_id, int loginuser, double exportdate) {
        HashMap hmDashboardDetails = null;
        ArrayList alDashboardDetails = null;
        Element element = null;
        try {
            // createResultXML returns a file path, which parseSysmtemiXML reads here. This merged
            // tree, carrying the IUP_MESSAGE values, is the input for every handler below.
            element = parseSysmtemiXML(createResultXML(connection, dashboardname)).getDocumentElement();
            if (!checkProcessRequired(element)) {
                IupXMLlayer.debuglog("IupXMLDashboard", "Processing Not needed for " + dashboardname);
                return;
            }

            int dashboardid = 0;
            String dashboard_owner = null;
            String dashboard_name = null;
            String[][] sysmintiObjectdetailsRow = null;
            sysmintiObjectdetailsRow = createstringarray(connection, "IUP-DASHBOARDS"); // by default layer

            alDashboardDetails = getXMLHashMap(element, sysmintiObjectdetailsRow, "DASHBOARD_DETAILS", connection, "IUP-DASHBOARDS");
            // With no DASHBOARD_DETAILS row the map stays null. The get below then throws, and the
            // outer catch logs it, ending the import.
            if (alDashboardDetails.size() > 0) {
                hmDashboardDetails = ((HashMap) (alDashboardDetails.get(0)));
                //hash map having cleaned value of sysmintiObjectdetailsRow
                hmDashboardDetails = CleanHashmap(hmDashboardDetails, sysmintiObjectdetailsRow);
            }
            Iupmoduleversion iupversion = new Iupmoduleversion();
            double newversion = 1;
            dashboard_name = hmDashboardDetails.get("DASHBOARD_NAME") + "";
            IupXMLlayer.debuglog("IupXMLDashboard", "Process Dashboard .." + dashboard_name);
            dashboard_owner = hmDashboardDetails.get("USER_NAME") + "";
            IupXMLlayer.debuglog("IupXMLDashboard", "dashboard owner=>" + dashboard_owner);
            int owner_id = 0;
            // the owner is looked up in the layer's own enterprise
            owner_id = convert.getUserId(connection, enterpriseid, dashboard_owner);
            int datasources_id = 0;
            // A dashboard that exists before any change first gets a version record holding its
            // current configuration from exportGoodConfiguredxml. A dashboard created by this
            // import gets a record with no XML further down.
            datasources_id = convert.getDashboardId(connection, enterprise_id, dashboard_name, owner_id);
            if ( datasources_id != 0 ) {
                newversion = iupversion.insertVersionRecord(connection, datasources_id, dashboard_name, "Dashboard", "", iupversion.exportGoodConfiguredxml(connection, datasources_id, "DASHBOARD", enterprise_id), loginuser, exportdate);
            }
            // The dashboard row is written before any child row, because every handler below needs
            // the dashboard id it returns.
            dashboardid = processDashboardDetailsDBChange(connection, hmDashboardDetails, enterprise_id, owner_id);
            if ( dashboardid == 0 ) {
                return;
            }
            if ( datasources_id == 0 && dashboardid != 0 ) {
                newversion = iupversion.insertVersionRecord(connection, dashboardid, dashboard_name, "Dashboard", "", null, loginuser, exportdate);
            }
            // Presentations go first, because every later handler resolves its presentation by
            // name under this dashboard id.
            String[][] sysmintiObjectdetailsPresentationsRows = createstringarray(connection, "IUP-PRESENTATIONS");
            ArrayList alPresentation = getXMLHashMap(element, sysmintiObjectdetailsPresentationsRows, "DASHBOARD_CHART", connection, "IUP-PRESENTATIONS");
            HashMap hmPresentationCols;
            int numCols = 0;
            numCols = alPresentation.size();
            IupXMLlayer.debuglog("IupXMLDashboard", "no of cols=" + numCols);
            for (int k = 0; k <= numCols - 1; k++) {
                hmPresentationCols = ((HashMap) (alPresentation.get(k)));
                hmPresentationCols = CleanHashmap(hmPresentationCols, sysmintiObjectdetailsPresentationsRows);
                processDashboardPresentationDetailsDBChange(connection, hmPresentationCols, enterprise_id, owner_id, dashboardid);
            }
            // Columns precede the infolet filters, color conditions and presentation filters,
            // which look up an existing presentation column id.
            String[][] sysmintiObjectdetailsPresentationColumnsRows = createstringarray(connection, "IUP-PRESENTATION-COLUMNS");
            ArrayList alPresentationCol = getXMLHashMap(element, sysmintiObjectdetailsPresentationColumnsRows, "ASSIGNED_INFOLET", connection, "IUP-PRESENTATION-COLUMNS");
            numCols = 0;
            numCols = alPresentationCol.size();
            IupXMLlayer.debuglog("IupXMLDashboard", "no of cols=" + numCols);
            for (int k = 0; k <= numCols - 1; k++) {
                hmPresentationCols = ((HashMap) (alPresentationCol.get(k)));
                hmPresentationCols = CleanHashmap(hmPresentationCols, sysmintiObjectdetailsPresentationColumnsRows);
                processDashboardPresentationColumnsDetails(connection, hmPresentationCols, enterprise_id, owner_id, dashboardid);
            }
            // Infolet-level filters come before dashboard-level ones. The two use the same
            // procedure but are selected from different sections of the result file.
            String[][] sysINTFilters = createstringarray(connection, "IUP-PRESENTATION-INFOLET-FILTERS");
            ArrayList alInfoFilters = getXMLHashMap(element, sysINTFilters, "PRESENTATION_INFOLET_LEVEL_FILTERS", connection, "IUP-PRESENTATION-INFOLET-FILTERS");
            numCols = alInfoFilters.size();
            IupXMLlayer.debuglog("IupXMLDashboard", "no of cols=" + numCols);
            for (int k = 0; k <= numCols - 1; k++) {
                hmPresentationCols = ((HashMap) (alInfoFilters.get(k)));
                hmPresentationCols = CleanHashmap(hmPresentationCols, sysINTFilters);
                processDashboardPresentationInfoletLevelFiltersDetails(connection, hmPresentationCols, enterprise_id, owner_id, dashboardid);
            }
            String[][] sysminticolorconditions = createstringarray(connection, "IUP-PRESENTATION-COLOR-CONDITION");
            ArrayList alAssignedColorCondition = getXMLHashMap(element, sysminticolorconditions, "COLOR_CONDITIONS", connection, "IUP-PRESENTATION-COLOR-CONDITION");
            numCols = alAssignedColorCondition.size();
            IupXMLlayer.debuglog("IupXMLDashboard", "no of Filters=" + numCols);
            for (int k = 0; k <= numCols - 1; k++) {
                hmPresentationCols = ((HashMap) (alAssignedColorCondition.get(k)));
                hmPresentationCols = CleanHashmap(hmPresentationCols, sysminticolorconditions);
                processDashboardPresentationColorConditionDetails(connection, hmPresentationCols, enterprise_id, owner_id, dashboardid);
            }
            String[][] sysmintiPresentationFilters = createstringarray(connection, "IUP-PRESENTATION-FILTERS");
            ArrayList alPresentationFilters = getXMLHashMap(element, sysmintiPresentationFilters, "PRESENTATION_METRIC_FILTER", connection, "IUP-PRESENTATION-FILTERS");
            numCols = alPresentationFilters.size();
            IupXMLlayer.debuglog("IupXMLDashboard", "no of Filters=" + numCols);
            for (int k = 0; k <= numCols - 1; k++) {
                hmPresentationCols = ((HashMap) (alPresentationFilters.get(k)));
                hmPresentationCols = CleanHashmap(hmPresentationCols, sysmintiPresentationFilters);
                processDashboardPresentationFiltersDetails(connection, hmPresentationCols, enterprise_id, owner_id, dashboardid);
            }
            // Filter parameters follow the presentation filters, whose ids getPresentationFilterId
            // must be able to find by name.
            String[][] sysmintiFilterParam = createstringarray(connection, "IUP-DASHBOARD-FILTER_PARAMETERS");
            ArrayList alFilterParam = getXMLHashMap(element, sysmintiFilterParam, "PRESENTATION_METRIC_FILTER_PARAMETER", connection, "IUP-DASHBOARD-FILTER_PARAMETERS");
            numCols = alFilterParam.size();
            IupXMLlayer.debuglog("IupXMLDashboard", "no of Filters=" + numCols);
            for (int k = 0; k <= numCols - 1; k++) {
                hmPresentationCols = ((HashMap) (alFilterParam.get(k)));
                hmPresentationCols = CleanHashmap(hmPresentationCols, sysmintiFilterParam);
                processPresentationFilterParamDBChange(connection, hmPresentationCols, enterprise_id, owner_id, dashboardid);
            }
            // Statistics rows are each committed or rolled back by their own handler. The
            // properties rows that follow are committed only by processDashboard.
            String[][] sysmintiStatistics = createstringarray(connection, "IUP-PRESENTATION-STATISTICS");
            ArrayList alStatistics = getXMLHashMap(element, sysmintiStatistics, "DASHBOARD_STATISTICS", connection, "IUP-PRESENTATION-STATISTICS");
            numCols = alStatistics.size();
            IupXMLlayer.debuglog("IupXMLDashboard", "no of Filters=" + numCols);
            for (int k = 0; k <= numCols - 1; k++) {
                hmPresentationCols = ((HashMap) (alStatistics.get(k)));
                hmPresentationCols = CleanHashmap(hmPresentationCols, sysmintiStatistics);
                processDashboardPresentationStatisticsDetails(connection, hmPresentationCols, enterprise_id, owner_id, dashboardid);
            }
            String[][] sysmintiProperties = createstringarray(connection, "IUP-PRESENTATION-PROPERTIES");
            ArrayList alProperties = getXMLHashMap(element, sysmintiProperties, "CHART_PROPERTIES", connection, "IUP-PRESENTATION-PROPERTIES");
            numCols = alProperties.size();
            IupXMLlayer.debuglog("IupXMLDashboard", "no of Filters=" + numCols);
            for (int k = 0; k <= numCols - 1; k++) {
                hmPresentationCols = ((HashMap) (alProperties.get(k)));
                hmPresentationCols = CleanHashmap(hmPresentationCols, sysmintiProperties);
                processDashboardPresentationPropertiesDetails(connection, hmPresentationCols, enterprise_id, owner_id, dashboardid);
            }
            // The table-wide cleanup runs after all handlers, and its commit also closes the
            // transaction left open by the properties handler.
            processDashboard(connection);
            // newversion is either the record written for the existing dashboard, the record
            // written for a new one, or 1 when neither insert ran.
            iupversion.updateVersionRecord(connection, loginuser, dashboardid, newversion, "Dashboard");
            if(process_status==0) process_status=1;
        } catch (Exception e) {
            errorlog("IupXMLDashboard", "Importing Dashboard ", "Import", e + "");
        }
    }

	// Import logic for IUP dashboard objects (plus associated reports, dashboards, relationships)
	
	
	
	// function to import the IUP object xml
	// This is used for creating the relation object
	// e.g. Dashboards Vs Reports,Dashboards Vs Dashboards
	public void  importDashboardRelationShipObject(Connection conn, String module_imp_obj_id, int enterpriseid, int sysversionid, double version)
	{
		try
		{
			Element rootelements;
			ArrayList returnelements;
			HashMap details=null;

			// create XML Document from output xml
			String returnxml=createResultXML(conn,module_imp_obj_id);
			// module_imp_obj_id goes through createResultXML first, so the merged result file is
			// read, not the raw input.
			rootelements=parseSysmtemiXML(returnxml).getDocumentElement();
			
			// check for object's enterprise id
			// skip if not required
			if(!checkProcessRequired(rootelements))
			{
				IupXMLlayer.debuglog( "IupXMLDashboard", "Processing Not needed for "+module_imp_obj_id);
				return;
			}
			
			// get Dashboard details
			String secondstrucname="DASHBOARD_DETAILS";
			String ObjectType="IUP-DASHBOARDS";
			String[][] parse=createstringarray(conn,ObjectType);
			returnelements = getXMLHashMap(rootelements,parse, secondstrucname,conn,ObjectType);
			// details stays null when there is no DASHBOARD_DETAILS row. The get below then
			// throws, and the outer catch logs it.
			if(returnelements.size()>0)details=CleanHashmap((HashMap)returnelements.get(0),parse);
			
			Iupmoduleversion iupmodver= new Iupmoduleversion();
			double errver=1.0;
			String debugmessage="";
			// process the Main Objects
			// process the dashboard information
			String sdashboard_name=details.get("DASHBOARD_NAME")+"";
			debugmessage="Process Dashboard .."+sdashboard_name;
			IupXMLlayer.debuglog( "IupXMLDashboard", debugmessage);
			
			// use this object mapping data to import
			String schartgroupowner=details.get("USER_NAME")+"";
			debugmessage="dashboard owner=>"+schartgroupowner;
			IupXMLlayer.debuglog( "IupXMLDashboard", debugmessage);
			int owner_id=convert.getUserId(conn, this.enterpriseid, schartgroupowner);
			// The dashboard row is written again here through the same handler as the main import,
			// before any relationship row.
			int dashboard_id=processDashboardDetailsDBChange(conn,details,enterpriseid,owner_id);
			
			// if we are not able to get the dashboard , we can skip the further processing
			if(dashboard_id==0) return;
			/*
			 * =================================================================
			 * Dashboards Associated with Reports Start
			 * =================================================================
			 */
			ArrayList sub_returnelements;
			HashMap sub_details=null;
			String reportstructname="ASSOCIATED_REPORTS";
			String ReportObjectType="IUP-PRESENTATION-REPORTS";
			// The relation sections run in the order reports, report parameters, linked
			// dashboards, then their parameters. Each handler commits or rolls back its own row,
			// so a failure in one row leaves earlier rows in place.
			String[][] sub_parse=createstringarray(conn,ReportObjectType);
			sub_returnelements = getXMLHashMap(rootelements,sub_parse, reportstructname,conn,ReportObjectType);
			
			debugmessage="No of relation reports="+sub_returnelements.size();
				IupXMLlayer.debuglog( "IupXMLDashboard", debugmessage);
			for(int sub=0;sub<=sub_returnelements.size()-1;sub++)
			{
				// clean object mapping hashmap
				sub_details=(HashMap)sub_returnelements.get(sub);
				sub_details=CleanHashmap(sub_details,sub_parse);
				processDashboardPresentationReportDetails(conn,sub_details,enterpriseid, owner_id, dashboard_id);
			}
			/*
			 * =================================================================
			 * Dashboards Associated with Reports END
			 * =================================================================
			 */

			
			
			/*
			 * =================================================================
			 * Dashboards Associated with Report Parameters Start
			 * =================================================================
			 */
			ArrayList report_param_elements;
			HashMap report_param_details=null;
			String report_params_structure="REPORT_PARAM_INFO";
			String report_params_table="IUP-PRESENTATION-REPORT_PARAMS";
			// Report parameters follow their reports, so each parameter's report link already
			// exists when it is written.
			String[][] report_params_parse=createstringarray(conn,report_params_table);
			report_param_elements = getXMLHashMap(rootelements,report_params_parse, report_params_structure,conn,report_params_table);
			
			debugmessage="No of relation reports="+report_param_elements.size();
				IupXMLlayer.debuglog( "IupXMLDashboard", debugmessage);
			for(int report_param_count=0;report_param_count<=report_param_elements.size()-1;report_param_count++)
			{
				// clean object mapping hashmap
				report_param_details=(HashMap)report_param_elements.get(report_param_count);
				report_param_details=CleanHashmap(report_param_details,report_params_parse);
				processDashboardPresentationReportParameterDetails(conn,report_param_details,enterpriseid, owner_id, dashboard_id);
			}
			/*
			 * =================================================================
			 * Dashboards Associated with Report Parameters End
			 * =================================================================
			 */
			
			
			/*
			 * =================================================================
			 * Dashboards Associated with Dashboards Start
			 * =================================================================
			 */
			ArrayList rel_dashboard_elements;
			HashMap rel_dashboard_details=null;
			String reldashboardstructname="ASSOCIATED_DASHBOARDS";
			String reldashboardObjectType="IUP-PRESENTATION-DASHBAORDS";
			String[][] reldashboardparse=createstringarray(conn,reldashboardObjectType);
			rel_dashboard_elements = getXMLHashMap(rootelements,reldashboardparse, reldashboardstructname,conn,reldashboardObjectType);
			
			debugmessage="No of relation dashboards="+rel_dashboard_elements.size();
				IupXMLlayer.debuglog( "IupXMLDashboard", debugmessage);
			for(int reldashboard=0;reldashboard<=rel_dashboard_elements.size()-1;reldashboard++)
			{
				// clean object mapping hashmap
				rel_dashboard_details=(HashMap)rel_dashboard_elements.get(reldashboard);
				rel_dashboard_details=CleanHashmap(rel_dashboard_details,reldashboardparse);
				processDashboardPresentationRelDashboardDetails(conn,rel_dashboard_details,enterpriseid, owner_id, dashboard_id);
			}
			/*
			 * =================================================================
			 * Dashboards Associated with Dashboards END
			 * =================================================================
			 */
			
			
			/*
			 * =================================================================
			 * Dashboards Associated with Dashboard Parameters Start
			 * =================================================================
			 */
			ArrayList rel_dashboard_param_elements;
			HashMap rel_dashboard_param_details=null;
			String rel_dashboard_param_structname="DASHBOARD_PARAM_INFO";
			String rel_dashboard_param_ObjectType="IUP-PRESENTATION-DASHBAORDS-PARAM";
			// Linked-dashboard parameters come last, after the relationships they belong to.
			String[][] rel_dashboard_param_parse=createstringarray(conn,rel_dashboard_param_ObjectType);
			rel_dashboard_param_elements = getXMLHashMap(rootelements,rel_dashboard_param_parse, rel_dashboard_param_structname,conn,rel_dashboard_param_ObjectType);
			
			debugmessage="No of relation dashboard parameters="+rel_dashboard_param_elements.size();
				IupXMLlayer.debuglog( "IupXMLDashboard", debugmessage);
			for(int rel_dashboard_param=0;rel_dashboard_param<=rel_dashboard_param_elements.size()-1;rel_dashboard_param++)
			{
				// clean object mapping hashmap
				rel_dashboard_param_details=(HashMap)rel_dashboard_param_elements.get(rel_dashboard_param);
				rel_dashboard_param_details=CleanHashmap(rel_dashboard_param_details,rel_dashboard_param_parse);
				processDashboardPresentationRelDashboardParamDetails(conn,rel_dashboard_param_details,enterpriseid, owner_id, dashboard_id);
			}
			/*
			 * =================================================================
			 * Dashboards Associated with Dashboard Parameters END
			 * =================================================================
			 */
			
			// Mark IMport status as complete
			if(process_status==0) process_status=1;
		
	
		}
		catch(Exception e)
		{
			errorlog("IupXMLDashboard", "Importing Dashboard Relationship", "Import", e+"");
		}
	}
	
	// function to Uninstall  the IUP object xml
	// This is used for uninstalling the relation object
	// e.g. Dashboards Vs Reports,Dashboards Vs Dashboards
	public void  uninstallDashboardRelationShipObject(Connection conn, String module_imp_obj_id, int enterpriseid, int sysversionid, double version)
	{
		try
		{
			Element rootelements;
			ArrayList returnelements;
			HashMap details=null;

			// create XML Document from output xml
			String returnxml=createResultXML(conn,module_imp_obj_id);
			// Runs the same steps as importDashboardRelationShipObject on the result file, but
			// without the checkProcessRequired test, and it finishes by deleting the version
			// record. What each row does still follows its IUP_MESSAGE mode.
			rootelements=parseSysmtemiXML(returnxml).getDocumentElement();
			
			
			
			// get Dashboard details
			String secondstrucname="DASHBOARD_DETAILS";
			String ObjectType="IUP-DASHBOARDS";
			String[][] parse=createstringarray(conn,ObjectType);
			returnelements = getXMLHashMap(rootelements,parse, secondstrucname,conn,ObjectType);
			if(returnelements.size()>0)details=CleanHashmap((HashMap)returnelements.get(0),parse);
			
			Iupmoduleversion iupmodver= new Iupmoduleversion();
			String debugmessage="";
			// process the Main Objects
			// process the dashboard information
			String sdashboard_name=details.get("DASHBOARD_NAME")+"";
			debugmessage="Process Dashboard .."+sdashboard_name;
			IupXMLlayer.debuglog( "IupXMLDashboard", debugmessage);
			
			// use this object mapping data to import
			String schartgroupowner=details.get("USER_NAME")+"";
			debugmessage="dashboard owner=>"+schartgroupowner;
			IupXMLlayer.debuglog( "IupXMLDashboard", debugmessage);
			// The owner is resolved in the enterprise held by the inherited field, which
			// uninstallObject has just set.
			int owner_id=convert.getUserId(conn, this.enterpriseid, schartgroupowner);
			int dashboard_id=processDashboardDetailsDBChange(conn,details,enterpriseid,owner_id);
			
			// if we are not able to get the dashboard , we can skip the further processing
			if(dashboard_id==0) return;
			/*
			 * =================================================================
			 * Dashboards Associated with Reports Start
			 * =================================================================
			 */
			ArrayList sub_returnelements;
			HashMap sub_details=null;
			String reportstructname="ASSOCIATED_REPORTS";
			String ReportObjectType="IUP-PRESENTATION-REPORTS";
			String[][] sub_parse=createstringarray(conn,ReportObjectType);
			sub_returnelements = getXMLHashMap(rootelements,sub_parse, reportstructname,conn,ReportObjectType);
			
			debugmessage="No of relation reports="+sub_returnelements.size();
				IupXMLlayer.debuglog( "IupXMLDashboard", debugmessage);
			for(int sub=0;sub<=sub_returnelements.size()-1;sub++)
			{
				// clean object mapping hashmap
				sub_details=(HashMap)sub_returnelements.get(sub);
				sub_details=CleanHashmap(sub_details,sub_parse);
				processDashboardPresentationReportDetails(conn,sub_details,enterpriseid, owner_id, dashboard_id);
			}
			/*
			 * =================================================================
			 * Dashboards Associated with Reports END
			 * =================================================================
			 */

			
			
			/*
			 * =================================================================
			 * Dashboards Associated with Report Parameters Start
			 * =================================================================
			 */
			ArrayList report_param_elements;
			HashMap report_param_details=null;
			String report_params_structure="REPORT_PARAM_INFO";
			String report_params_table="IUP-PRESENTATION-REPORT_PARAMS";
			String[][] report_params_parse=createstringarray(conn,report_params_table);
			report_param_elements = getXMLHashMap(rootelements,report_params_parse, report_params_structure,conn,report_params_table);
			
			debugmessage="No of relation reports="+report_param_elements.size();
				IupXMLlayer.debuglog( "IupXMLDashboard", debugmessage);
			for(int report_param_count=0;report_param_count<=report_param_elements.size()-1;report_param_count++)
			{
				// clean object mapping hashmap
				report_param_details=(HashMap)report_param_elements.get(report_param_count);
				report_param_details=CleanHashmap(report_param_details,report_params_parse);
				processDashboardPresentationReportParameterDetails(conn,report_param_details,enterpriseid, owner_id, dashboard_id);
			}
			/*
			 * =================================================================
			 * Dashboards Associated with Report Parameters End
			 * =================================================================
			 */
			
			
			/*
			 * =================================================================
			 * Dashboards Associated with Dashboards Start
			 * =================================================================
			 */
			ArrayList rel_dashboard_elements;
			HashMap rel_dashboard_details=null;
			String reldashboardstructname="ASSOCIATED_DASHBOARDS";
			String reldashboardObjectType="IUP-PRESENTATION-DASHBAORDS";
			String[][] reldashboardparse=createstringarray(conn,reldashboardObjectType);
			rel_dashboard_elements = getXMLHashMap(rootelements,reldashboardparse, reldashboardstructname,conn,reldashboardObjectType);
			
			debugmessage="No of relation dashboards="+rel_dashboard_elements.size();
				IupXMLlayer.debuglog( "IupXMLDashboard", debugmessage);
			for(int reldashboard=0;reldashboard<=rel_dashboard_elements.size()-1;reldashboard++)
			{
				// clean object mapping hashmap
				rel_dashboard_details=(HashMap)rel_dashboard_elements.get(reldashboard);
				rel_dashboard_details=CleanHashmap(rel_dashboard_details,reldashboardparse);
				processDashboardPresentationRelDashboardDetails(conn,rel_dashboard_details,enterpriseid, owner_id, dashboard_id);
			}
			/*
			 * =================================================================
			 * Dashboards Associated with Dashboards END
			 * =================================================================
			 */
			
			
			/*
			 * =================================================================
			 * Dashboards Associated with Dashboard Parameters Start
			 * =================================================================
			 */
			ArrayList rel_dashboard_param_elements;
			HashMap rel_dashboard_param_details=null;
			String rel_dashboard_param_structname="DASHBOARD_PARAM_INFO";
			String rel_dashboard_param_ObjectType="IUP-PRESENTATION-DASHBAORDS-PARAM";
			String[][] rel_dashboard_param_parse=createstringarray(conn,rel_dashboard_param_ObjectType);
			rel_dashboard_param_elements = getXMLHashMap(rootelements,rel_dashboard_param_parse, rel_dashboard_param_structname,conn,rel_dashboard_param_ObjectType);
			
			debugmessage="No of relation dashboard parameters="+rel_dashboard_param_elements.size();
				IupXMLlayer.debuglog( "IupXMLDashboard", debugmessage);
			for(int rel_dashboard_param=0;rel_dashboard_param<=rel_dashboard_param_elements.size()-1;rel_dashboard_param++)
			{
				// clean object mapping hashmap
				rel_dashboard_param_details=(HashMap)rel_dashboard_param_elements.get(rel_dashboard_param);
				rel_dashboard_param_details=CleanHashmap(rel_dashboard_param_details,rel_dashboard_param_parse);
				processDashboardPresentationRelDashboardParamDetails(conn,rel_dashboard_param_details,enterpriseid, owner_id, dashboard_id);
			}
			/*
			 * =================================================================
			 * Dashboards Associated with Dashboard Parameters END
			 * =================================================================
			 */
			
			
			
			iupmodver.deleteVersionRecord( conn, sysversionid,dashboard_id, version, "Dashboard");
			
	
		}
		catch(Exception e)
		{
			errorlog("IupXMLDashboard", "Uninstalling Dashboard Relationship", "Uninstall", e+"");
		}
	}
	// function to uninstall the IUP object xml
	// This is used for uninstalling the Dashboards Object
	public void  uninstallDashboardObject(Connection conn, String module_imp_obj_id, int enterpriseid, int sysversionid, double version)
	{
		try
		{
			Element rootelements;
			ArrayList returnelements;
			HashMap details=null;
			// create XML Document from output xml
			String returnxml=createResultXML(conn,module_imp_obj_id);
			// Same section order as importDashboardObject, without the checkProcessRequired test
			// and without any version-record call.
			rootelements=parseSysmtemiXML(returnxml).getDocumentElement();
			
			// get Dashboard details
			String secondstrucname="DASHBOARD_DETAILS";
			String ObjectType="IUP-DASHBOARDS";
			String[][] parse=createstringarray(conn,ObjectType);
			returnelements = getXMLHashMap(rootelements,parse, secondstrucname,conn,ObjectType);
			if(returnelements.size()>0)details=CleanHashmap((HashMap)returnelements.get(0),parse);
			
			Iupmoduleversion iupmodver= new Iupmoduleversion();
			String debugmessage="";
			// process the Main Objects
			// process the dashboard information
			String sdashboard_name=details.get("DASHBOARD_NAME")+"";
			debugmessage="Process Dashboard .."+sdashboard_name;
			IupXMLlayer.debuglog( "IupXMLDashboard", debugmessage);
			
			// use this object mapping data to import
			String schartgroupowner=details.get("USER_NAME")+"";
			debugmessage="dashboard owner=>"+schartgroupowner;
			IupXMLlayer.debuglog( "IupXMLDashboard", debugmessage);
			int owner_id=convert.getUserId(conn, this.enterpriseid, schartgroupowner);
			int dashboard_id=convert.getDashboardId(conn, enterpriseid, sdashboard_name, owner_id);
			dashboard_id=processDashboardDetailsDBChange(conn,details,enterpriseid,owner_id);
			
			if(dashboard_id==0)	return;
			/*
			 * =================================================================
			 * Dashboards Presentation Start
			 * =================================================================
			 */
			ArrayList cols_returnelements;
			HashMap cols_details=null;
			String presentationstructname="DASHBOARD_CHART";
			String presentationObjectType="IUP-PRESENTATIONS";
			String[][] dashboard_presentation_parse=createstringarray(conn,presentationObjectType);
			// Presentations first, then columns, then the column-dependent filters and conditions,
			// as in the import.
			cols_returnelements = getXMLHashMap(rootelements,dashboard_presentation_parse, presentationstructname,conn,presentationObjectType);
			debugmessage="no of cols="+cols_returnelements.size();
			IupXMLlayer.debuglog( "IupXMLDashboard", debugmessage);
			for(int col=0;col<=cols_returnelements.size()-1;col++)
			{
				// clean object mapping hashmap
				cols_details=(HashMap)cols_returnelements.get(col);
				cols_details=CleanHashmap(cols_details,dashboard_presentation_parse);
				processDashboardPresentationDetailsDBChange(conn,cols_details,enterpriseid, owner_id, dashboard_id);
			}
			/*
			 * =================================================================
			 * Dashboards Presentation END
			 * =================================================================
			 */	
			
			/*
			 * =================================================================
			 * Dashboards Columns Start
			 * =================================================================
			 */
			ArrayList dashboard_cols_returnelements;
			HashMap dashboard_cols_details=null;
			String dashboardcolsstructname="ASSIGNED_INFOLET";
			String dashboardcolsObjectType="IUP-PRESENTATION-COLUMNS";
			String[][] dashboard_cols_parse=createstringarray(conn,dashboardcolsObjectType);
			dashboard_cols_returnelements = getXMLHashMap(rootelements,dashboard_cols_parse, dashboardcolsstructname,conn,dashboardcolsObjectType);
			debugmessage="no of cols="+dashboard_cols_returnelements.size();
			IupXMLlayer.debuglog( "IupXMLDashboard", debugmessage);
			for(int cols=0;cols<=dashboard_cols_returnelements.size()-1;cols++)
			{
				// clean object mapping hashmap
				dashboard_cols_details=(HashMap)dashboard_cols_returnelements.get(cols);
				dashboard_cols_details=CleanHashmap(dashboard_cols_details,dashboard_cols_parse);
				processDashboardPresentationColumnsDetails(conn,dashboard_cols_details,enterpriseid, owner_id, dashboard_id);
			}
			/*
			 * =================================================================
			 * Dashboards Columns END
			 * =================================================================
			 */
			
			/*
			 * =================================================================
			 * Dashboards Infolet Level Filtes Start
			 * =================================================================
			 */
			ArrayList infoletfilter_cols_returnelements;
			HashMap infoletfilter_cols_details=null;
			String infoletfilter_cols_structname="PRESENTATION_INFOLET_LEVEL_FILTERS";
			String infoletfilter_cols_ObjectType="IUP-PRESENTATION-INFOLET-FILTERS";
			String[][] infoletfilter_cols_parse=createstringarray(conn,infoletfilter_cols_ObjectType);
			infoletfilter_cols_returnelements = getXMLHashMap(rootelements,infoletfilter_cols_parse, infoletfilter_cols_structname,conn,infoletfilter_cols_ObjectType);
			debugmessage="no of cols="+infoletfilter_cols_returnelements.size();
			IupXMLlayer.debuglog( "IupXMLDashboard", debugmessage);
			for(int filter_cols=0;filter_cols<=infoletfilter_cols_returnelements.size()-1;filter_cols++)
			{
				// clean object mapping hashmap
				infoletfilter_cols_details=(HashMap)infoletfilter_cols_returnelements.get(filter_cols);
				infoletfilter_cols_details=CleanHashmap(infoletfilter_cols_details,infoletfilter_cols_parse);
				processDashboardPresentationInfoletLevelFiltersDetails(conn,infoletfilter_cols_details,enterpriseid, owner_id, dashboard_id);
			}
			/*
			 * =================================================================
			 * Dashboards Infolet Level Filters END
			 * =================================================================
			 */
			
			/*
			 * =================================================================
			 * Dashboards Color Condition Filters Start
			 * =================================================================
			 */
			ArrayList color_condition_filter_cols_returnelements;
			HashMap color_condition_filter_cols_details=null;
			String color_condition_filter_cols_structname="COLOR_CONDITIONS";
			String color_condition_filter_cols_ObjectType="IUP-PRESENTATION-COLOR-CONDITION";
			String[][] color_condition_filter_cols_parse=createstringarray(conn,color_condition_filter_cols_ObjectType);
			color_condition_filter_cols_returnelements = getXMLHashMap(rootelements,color_condition_filter_cols_parse, color_condition_filter_cols_structname,conn,color_condition_filter_cols_ObjectType);
			debugmessage="no of Filters="+color_condition_filter_cols_returnelements.size();
			IupXMLlayer.debuglog( "IupXMLDashboard", debugmessage);
			for(int filter_cols=0;filter_cols<=color_condition_filter_cols_returnelements.size()-1;filter_cols++)
			{
				// clean object mapping hashmap
				color_condition_filter_cols_details=(HashMap)color_condition_filter_cols_returnelements.get(filter_cols);
				color_condition_filter_cols_details=CleanHashmap(color_condition_filter_cols_details,color_condition_filter_cols_parse);
				processDashboardPresentationColorConditionDetails(conn,color_condition_filter_cols_details,enterpriseid, owner_id, dashboard_id);
			}
			/*
			 * =================================================================
			 * Dashboards Color Condition Filters END
			 * =================================================================
			 */
			
			/*
			 * =================================================================
			 * Dashboards Presentation Filters Start
			 * =================================================================
			 */
			ArrayList filter_cols_returnelements;
			HashMap filter_cols_details=null;
			String filter_cols_structname="PRESENTATION_METRIC_FILTER";
			String filter_cols_ObjectType="IUP-PRESENTATION-FILTERS";
			String[][] filter_cols_parse=createstringarray(conn,filter_cols_ObjectType);
			filter_cols_returnelements = getXMLHashMap(rootelements,filter_cols_parse, filter_cols_structname,conn,filter_cols_ObjectType);
			debugmessage="no of Filters="+filter_cols_returnelements.size();
			IupXMLlayer.debuglog( "IupXMLDashboard", debugmessage);
			for(int filter_cols=0;filter_cols<=filter_cols_returnelements.size()-1;filter_cols++)
			{
				// clean object mapping hashmap
				filter_cols_details=(HashMap)filter_cols_returnelements.get(filter_cols);
				filter_cols_details=CleanHashmap(filter_cols_details,filter_cols_parse);
				processDashboardPresentationFiltersDetails(conn,filter_cols_details,enterpriseid, owner_id, dashboard_id);
			}
			/*
			 * =================================================================
			 * Dashboards Presentation Filters END
			 * =================================================================
			 */
			
			/*
			 * =================================================================
			 * Dashboards Dashboard Filter Parameter Mapping Start
			 * =================================================================
			 */
			ArrayList presentation_filter_cols_returnelements;
			HashMap presentation_filter_cols_details=null;
			String presentation_filter_cols_structname="PRESENTATION_METRIC_FILTER_PARAMETER";
			String presentation_filter_cols_ObjectType="IUP-DASHBOARD-FILTER_PARAMETERS";
			String[][] presentation_filter_cols_parse=createstringarray(conn,presentation_filter_cols_ObjectType);
			presentation_filter_cols_returnelements = getXMLHashMap(rootelements,presentation_filter_cols_parse, presentation_filter_cols_structname,conn,presentation_filter_cols_ObjectType);
			debugmessage="no of Filters="+presentation_filter_cols_returnelements.size();
			IupXMLlayer.debuglog( "IupXMLDashboard", debugmessage);
			for(int filter_cols=0;filter_cols<=presentation_filter_cols_returnelements.size()-1;filter_cols++)
			{
				// clean object mapping hashmap
				presentation_filter_cols_details=(HashMap)presentation_filter_cols_returnelements.get(filter_cols);
				presentation_filter_cols_details=CleanHashmap(presentation_filter_cols_details,presentation_filter_cols_parse);
				processPresentationFilterParamDBChange(conn,presentation_filter_cols_details,enterpriseid, owner_id, dashboard_id);
			}
			/*
			 * =================================================================
			 * Dashboards Dashboard Filter Parameter Mapping End
			 * =================================================================
			 */
			
			
			/*
			 * =================================================================
			 * Dashboards Statistics Start
			 * =================================================================
			 */
			ArrayList statistics_cols_returnelements;
			HashMap statistics_cols_details=null;
			String statistics_cols_structname="DASHBOARD_STATISTICS";
			String statistics_cols_ObjectType="IUP-PRESENTATION-STATISTICS";
			String[][] statistics_cols_parse=createstringarray(conn,statistics_cols_ObjectType);
			statistics_cols_returnelements = getXMLHashMap(rootelements,statistics_cols_parse, statistics_cols_structname,conn,statistics_cols_ObjectType);
			debugmessage="no of Filters="+statistics_cols_returnelements.size();
			IupXMLlayer.debuglog( "IupXMLDashboard", debugmessage);
			for(int filter_cols=0;filter_cols<=statistics_cols_returnelements.size()-1;filter_cols++)
			{
				// clean object mapping hashmap
				statistics_cols_details=(HashMap)statistics_cols_returnelements.get(filter_cols);
				statistics_cols_details=CleanHashmap(statistics_cols_details,statistics_cols_parse);
				processDashboardPresentationStatisticsDetails(conn,statistics_cols_details,enterpriseid, owner_id, dashboard_id);
			}
			/*
			 * =================================================================
			 * Dashboards Statistics END
			 * =================================================================
			 */
			
			/*
			 * =================================================================
			 * Dashboards Properties Start
			 * =================================================================
			 */
			ArrayList properties_cols_returnelements;
			HashMap properties_cols_details=null;
			String properties_cols_structname="CHART_PROPERTIES";
			String properties_cols_ObjectType="IUP-PRESENTATION-PROPERTIES";
			String[][] properties_cols_parse=createstringarray(conn,properties_cols_ObjectType);
			properties_cols_returnelements = getXMLHashMap(rootelements,properties_cols_parse, properties_cols_structname,conn,properties_cols_ObjectType);
			debugmessage="no of Filters="+properties_cols_returnelements.size();
			IupXMLlayer.debuglog( "IupXMLDashboard", debugmessage);
			for(int filter_cols=0;filter_cols<=properties_cols_returnelements.size()-1;filter_cols++)
			{
				// clean object mapping hashmap
				properties_cols_details=(HashMap)properties_cols_returnelements.get(filter_cols);
				properties_cols_details=CleanHashmap(properties_cols_details,properties_cols_parse);
				processDashboardPresentationPropertiesDetails(conn,properties_cols_details,enterpriseid, owner_id, dashboard_id);
			}
			/*
			 * =================================================================
			 * Dashboards Properties END
			 * =================================================================
			 */
			processDashboard(conn); 
			
	
		}
		catch(Exception e)
		{
			errorlog("IupXMLDashboard", "Uninstalling Dashboards", "Uninstall", e+"");
		}
	}
	
	// delete a dashboard through the stored procedure and remove its version record
	private static String delete_dashboards="call SI_dashboard_SV.delete_dashboard(?,?,?,?)";
	/**
	 * Names and types for delete_dashboard: the dashboard and user ids go in, and the error code
	 * and message come out at 3 and 4.
	 */
	static String []params_delete_dashboards= {"dashboard_id","user_id","error_code","error_message"};
    public static int[][] paramTypes_deletedashboard = {{java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,2},{java.sql.Types.VARCHAR,2}};
	/**
	 * Deletes a dashboard by id through delete_dashboard. The user id is taken from the first
	 * si_user_dashboards row for the dashboard, or 0 when there is none or the lookup fails. The
	 * version record is deleted afterwards, even if the procedure returned an error code.
	 */
	public void  deleteDashboardObject(Connection conn, int objectid,int enterpriseid,int sysversionid,double version)
	{
		
		CallableStatement stmt=null;
		try
		{
			int user_id=0;
			PreparedStatement stmt_user=null;
			ResultSet rs_user=null;
			try
			{
			
			String sql_getuser="SELECT user_id from si_user_dashboards " +
					" where dashboard_id="+objectid;
			IupXMLlayer.debuglog( "IupXMLDashboard", sql_getuser);
			stmt_user=SQLHelper.prepareStatement(conn,sql_getuser);
			if(stmt_user!=null)
			{
				rs_user=SQLHelper.executeQuery(conn,stmt_user);
				// Only the first row is read. With several owner rows, the database's row order
				// decides which user is sent.
				if(rs_user.next())
				{
					user_id=rs_user.getInt("user_id");
				}
				SQLHelper.closeResultSet(rs_user);
				SQLHelper.closeStatement(stmt_user);
			}
			}
			catch(SQLException sqle)
			{
				errorlog("IupXMLDashboard", "Uninstalling Dashboards", "Delete", sqle+"");
			}
			 catch(Exception e)
			 {
				 errorlog("IupXMLDashboard", "Uninstalling Dashboards", "Delete", e+"");
			 }
			 finally
			 {
				 SQLHelper.closeResultSet(rs_user);
				 SQLHelper.closeStatement(stmt_user);
			 }
			
			
			
			HashMap param_values= new HashMap();
			IupXMLlayer.debuglog( "IupXMLDashboard", "Executing the delete_dashboard");
			// add parameters
			param_values.put("dashboard_id",String.valueOf(objectid));
			param_values.put("user_id",String.valueOf(user_id));
			stmt = SQLHelper.prepareCallableStatement(conn,params_delete_dashboards,paramTypes_deletedashboard,delete_dashboards,param_values,true);
			stmt.execute();
			// The error pair is read before close. A non-zero code rolls back; zero commits.
			int error_code=stmt.getInt(3);
			String error_msg=stmt.getString(4);
			stmt.close();
			if(error_code!=0)
			{
				conn.rollback();
				errorlog("IupXMLDashboard", "Uninstalling Dashboards", "Delete", error_msg+"");
			}
			else
			{
				conn.commit();
			}
			
			Iupmoduleversion iupmodver= new Iupmoduleversion();
			iupmodver.deleteVersionRecord( conn, sysversionid,objectid, version, "Dashboard");
		}
		catch(SQLException sqle)
		{
			errorlog("IupXMLDashboard", "Uninstalling Dashboards", "Delete", sqle+"");
		}
		 catch(Exception e)
		 {
			 errorlog("IupXMLDashboard", "Uninstalling Dashboards", "Delete", e+"");
		 }
		 finally
		 {
			 try
			 {
				 stmt.close();
			 }
			 catch(Exception c1)
			 {
			 }
		 }
		
		
	}
	// entry point for importing a dashboard object
	public boolean  importObject(Connection conn, int versionno, String ModuleObjectId ,String ModuleName,String ModuleVersion,int enterpriseid,int ownerid,double version,String ObjectRelationType)
	{
		// enterpriseid is stored in the inherited field before anything else, because
		// createResultXML and the owner lookups read that field rather than a parameter. In the
		// main path, ownerid and version become the login user and export date of
		// importDashboardObject.
		boolean process_flag=false;
		this.enterpriseid=enterpriseid;
		
		// skip the processing ,based on object relationship
		if(ObjectRelationType.equals("RelationShip"))
		{
			// call function to process the relation object
			importDashboardRelationShipObject(conn, ModuleObjectId,  enterpriseid,ownerid, version);	
		}
		else
		{
			// call function to process the Main object
			importDashboardObject(conn, ModuleObjectId,  enterpriseid,ownerid, version);
			
	
		}
		// A true result only means process_status reached 1. It does not mean that every row
		// handler succeeded.
		if(process_status==1)
		{
			process_flag=true;
		}
		
		return process_flag;
	}
	
	// function to rollback the dashboard object
	public boolean uninstallObject(Connection conn,String ModuleObjectId ,String ModuleObjectType,String ModuleObjectSubType,int enterpriseid,int sysversionid,double errversion,String ObjectRelationType,String Objectname,int objectid,double version)
	{
		// Returns false on every path. The outcome of the uninstall is visible only in the logs.
		boolean rollback_status=false;
		// set the enterprise
		this.enterpriseid=enterpriseid;
		// check for the type of object relation to skip or proceed
		if(ObjectRelationType.equals("RelationShip"))
		{
			// call function to process the relation object
			uninstallDashboardRelationShipObject(conn,ModuleObjectId, enterpriseid,sysversionid, version);
		}
		else
		{
			// call function to process the Main object
			uninstallDashboardObject(conn,ModuleObjectId, enterpriseid,sysversionid, version);
			
	
		}
		return rollback_status;
	}
	// function to delete the object from the DB for the version roll back
	public boolean deleteObject(Connection conn,String ModuleObjectId ,String ModuleObjectType,String ModuleObjectSubType,int enterpriseid,int sysversionid,double errversion,String ObjectRelationType,String Objectname,int objectid,double version)
	{
		// Returns false on every path. deleteDashboardObject logs the outcome of the delete.
		boolean rollback_status=false;
		// set the enterprise
		this.enterpriseid=enterpriseid;
		
			// delete the object based on the objectID
			deleteDashboardObject(conn,objectid, enterpriseid,sysversionid, version);
			
			
			
		
		return rollback_status;
	}
	
	
	// override the functions for the Interface
	public String createResultXML(Connection conn,String module_imp_obj_id,String obj_type)
	{
		
		// The two-argument version does all the work.
		return createResultXML(conn,module_imp_obj_id);
	}
	
	// checks whether the object needs processing
	public boolean getObjectExecutionPlan(Connection conn,String module_imp_obj_id,String checkValue)
	{
			boolean check_process=false;
			Element rootelements;
			// Builds the result file for the object and reports whether checkProcessRequired
			// accepts its root. The enterpriseid field must already be set, since createResultXML
			// reads it.
			String returnxml=createResultXML(conn,module_imp_obj_id);
			// create XML Document from output xml
			rootelements=parseSysmtemiXML(returnxml).getDocumentElement();
			if(!checkProcessRequired(rootelements))
			{
			}
			else
			{
				check_process=true;
			}
		return check_process;
	}
	// show the execution plan details
	public ArrayList showExecutionPlan(Connection conn,String module_imp_obj_id,String objectType,String objectSubType)
	{
		// objectType serves as the sub-layer name, so it must be one of the first-column values of
		// objectListArray. module_imp_obj_id goes straight to parseSysmtemiXML, without
		// createResultXML.
		return processDashboardDetails(conn, module_imp_obj_id,objectType);
	}
}
