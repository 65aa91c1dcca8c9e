/*
 * Imports a dashboard definition from an XML file into database tables through stored procedure
 * calls: one call for the dashboard, then one per chart, chart column, filter, filter parameter,
 * colour condition, property block and statistics block. copyMain drives the main pass.
 * processDashboard parses the file, processDashboardDetails writes the dashboard row, and
 * processPresentations walks each DASHBOARD_CHART down to its columns and their filters.
 * processAssociated drives a second pass that finds the already imported dashboard and charts by
 * name and adds links to other dashboards and reports. Names in the XML are turned into ids by
 * lookup queries, and each procedure call is committed or rolled back on its own.
 */
package com.fendatix.workflow.migrate;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

import java.sql.Clob;
import java.sql.Types;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One instance holds one XML file name; the database connection is always passed in as an
 * argument, except in main. Every procedure call builds a HashMap keyed by the names of one of the
 * name arrays below. It then passes that map, the name array, the matching type array and the call
 * text to SQLHelper.prepareCallableStatement. JDBC positions follow the array order, so the index
 * used to read an output back is the 1-based position of that name in its array.
 */
public class ImportDashboard extends SystemiParser  {
    protected static final String CLASS_ID = "dashboard";
    /**
     * Set only by the constructor. When it is null, both process methods skip parsing and return 0
     * without touching the database.
     */
    private String XML_filename = null;
    private String LOG_filename = null;

    /**
     * Static, so it counts across every instance and every copyMain call in the JVM. It is never
     * reset here. copyMain adds one for each non-zero dashboard id, and TotalObjectImported
     * reports the running total.
     */
    public static int nSuccess = 0;
    /**
     * Used only by main, which takes its connection from this object after
     * CreateDbConnection.copyMain has been given the settings. Every other method works on the
     * Connection passed to it.
     */
    public static CreateDbConnection  connect  = new  CreateDbConnection();
    public static Connection connection = null;

    /**
     * Each call text is paired with one name array and one type array below. The error code and
     * message outputs are always read from the last two positions of that array, for example 19
     * and 20 for the 20 names of param_dashboard.
     */
    private static String STORED_PROC_NAME_DASHBOARD = "call SI_DASHBOARD_SV.process_dashboards(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private static String STORED_PROC_NAME_REPORTS = "call SI_DASHBOARD_SV.process_chart_report(?,?,?,?,?,?,?,?,?,?)";
    private static String STORED_PROC_NAME_REPORTS_PARAMS = "call SI_DASHBOARD_SV.process_chart_report_mapping(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private static String STORED_PROC_NAME_FILTERS = "call SI_DASHBOARD_SV.process_presentation_filter(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private static String STORED_PROC_NAME_COLOR_CONDITION = "call SI_DASHBOARD_SV.process_chart_color_condition(?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * This call lives in a different database package from the others, and its name array,
     * insertfilter_params, uses names without the x_ prefix.
     */
    private static String STORED_PROC_NAME_FILTER_PARAMETERS = "call si_metric_sv.process_filter_parameter(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private static String STORED_PROC_NAME_PRESENTATION = "call SI_DASHBOARD_SV.si_insert_presentations(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private static String STORED_PROC_NAME_PRESENTATION_COLUMNS = "call SI_DASHBOARD_SV.si_insert_presentation_columns(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private static String STORED_PROC_NAME_STATISTICS = "call SI_DASHBOARD_SV.process_chart_statistics(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private static String STORED_PROC_NAME_PROPERTIES = "call SI_DASHBOARD_SV.process_chart_properties(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private static String STORED_PROC_NAME_ASSDASHBOARD = "call SI_DASHBOARD_SV.process_chart_dash_rel(?,?,?,?,?,?,?,?,?,?)";
    private static String STORED_PROC_NAME_ASSDASHBOARD_PARAMS = "call SI_DASHBOARD_SV.process_chart_dash_mapping(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    // Parameter names of each stored procedure, with matching {java.sql.Types code, parameter mode flag} pairs
    static String[] param_dashboard = {"x_mode", "x_enterprise_id", "x_dashboard_id", "x_dashboard_name",
            "x_dashboard_title", "x_dashboard_type", "x_dashboard_columns", "x_dashboard_rows", "x_dashboard_position",
            "x_dashboard_refresh_interval", "x_tree_display", "x_user_id", "x_start_date", "x_end_date", "x_created_by",
            "x_last_updated_by", "x_comments", "x_xml", "x_error_code", "x_error_message"};
    /**
     * The flag is 2 exactly at the positions this class reads back after execute for this call.
     * These are position 3 for the dashboard id produced by the procedure, and positions 19 and 20
     * for the error code and message.
     */
    public static int[][] paramTypes_dashboard = {{Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 2}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0},
            {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.DATE, 0}, {Types.DATE, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 2}, {Types.VARCHAR, 2}};
    /**
     * 21 names. The new presentation id is read from position 3, and the error code and message
     * from positions 20 and 21.
     */
    static String[] param_dashboard_presentations = {"x_mode", "x_dashboard_id", "x_presentation_id", "x_enterprise_id",
            "x_description", "x_presentation_name", "x_presentation_type", "x_display_interval",
            "x_display_interval_type", "x_base_interval", "x_associated_report_id", "x_display_date", "x_start_date",
            "x_end_date", "x_created_by", "x_last_updated_by", "x_xml", "x_comments", "x_presentation_position",
            "x_error_code", "x_error_message"};
    public static int[][] paramTypes_dashboard_presentations = {{Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 2}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0},
            {Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.DATE, 0}, {Types.DATE, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0},
            {Types.INTEGER, 0}, {Types.INTEGER, 2}, {Types.VARCHAR, 2}};
    /**
     * 20 names. The presentation column id is read from position 16, and the error code and
     * message from positions 19 and 20. x_color and x_axis_num are typed INTEGER, so the text put
     * in the map for them must be numeric.
     */
    static String[] param_dashboard_presentation_columns = {"x_mode", "x_metric_id", "x_presentation_id",
            "x_column_sequence", "x_display_name", "x_column_name", "x_axis_num", "x_color", "x_start_date",
            "x_end_date", "x_created_by", "x_last_updated_by", "last_update_date", "x_xml", "x_comments",
            "x_presentation_column_id", "x_display", "x_presentation_type", "x_error_code", "x_error_message"};
    public static int[][] paramTypes_dashboard_presentation_columns = {{Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0},
            {Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.DATE, 0}, {Types.DATE, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.DATE, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 2}, {Types.VARCHAR, 0},
            {Types.VARCHAR, 0}, {Types.INTEGER, 2}, {Types.VARCHAR, 2}};
    static String[] filter_infolet = {"x_mode", "x_presentation_id", "x_metric_id", "x_column_sequence", "x_filter_id",
            "x_filter_name", "x_expression", "x_created_by", "x_last_updated_by", "x_xml", "x_comments",
            "x_presentation_column_id", "x_error_code", "x_error_message"};
    /**
     * The flag is 2 at positions 3, 5, 7, 8, 9, 13 and 14. This class reads back only 5 (the
     * filter id) and 13 and 14 (error code and message). Both filter methods share this array.
     */
    public static int[][] filterTypes_infolet = {{Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 2}, {Types.INTEGER, 0}, {Types.INTEGER, 2}, {Types.VARCHAR, 0}, {Types.VARCHAR, 2}, {Types.INTEGER, 2},
            {Types.INTEGER, 2}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 2}, {Types.VARCHAR, 2}};
    /**
     * Unlike the other arrays, filter_id comes first and mode second. The error code and message
     * sit at positions 16 and 17.
     */
    static String[] insertfilter_params = {"filter_id", "mode", "parameter_name", "parameter_desc", "parameter_type",
            "default_value", "parameter_mandatory", "enterprise_id", "source_metric_name", "source_column_name",
            "drop_down", "created_by", "last_updated_by", "xml", "comments", "error_code", "error_message"};
    public static int[][] insertfilter_paramtypes = {{Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0},
            {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 2}, {Types.VARCHAR, 2}};
    /**
     * 13 names. The error code and message are read from positions 12 and 13. x_fill_color is
     * typed INTEGER, so the colour text from the XML must be numeric.
     */
    static String[] insertcolor_conditions = {"x_mode", "x_presentation_id", "x_condition_id", "x_condition_name",
            "x_presentation_column_id", "x_condition", "x_fill_color", "x_created_by", "x_last_updated_by", "x_xml",
            "x_comments", "x_error_code", "x_error_message"};
    public static int[][] insertcolor_paramtypes = {{Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0},
            {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 2}, {Types.VARCHAR, 2}};
    /**
     * Used for the link from a chart to a report. The error code and message are read from
     * positions 9 and 10.
     */
    static String[] insertreport_assosiated = {"x_mode", "x_dashboard_id", "x_presentation_id", "x_report_id",
            "x_created_by", "x_last_updated_by", "x_comments", "x_xml", "x_error_code", "x_error_message"};
    public static int[][] insertreport_paramtypes = {{Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0},
            {Types.INTEGER, 2}, {Types.VARCHAR, 2}};
    /**
     * Used for each parameter passed to a linked report. The error code and message are read from
     * positions 14 and 15.
     */
    static String[] insertreportparam_assosiated = {"x_mode", "x_parent_dashboard_id", "x_parent_presentation_id",
            "x_report_id", "x_parameter_name", "x_input_metric_id", "x_input_column_sequence",
            "x_presentation_column_id", "x_input_value", "x_created_by", "x_last_updated_by", "x_xml", "x_comments",
            "x_error_code", "x_error_message"};
    public static int[][] insertreportparam_paramtypes = {{Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0},
            {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 2}, {Types.VARCHAR, 2}};
    /**
     * 19 names. The error code and message are read from positions 18 and 19. x_lookup_code
     * carries the plot code that processPresentationStatistics derives from the plot element name.
     */
    static String[] statistics_param = {"x_mode", "x_dashboard_id", "x_presentation_id", "x_lookup_code",
            "x_lookup_type", "x_constant", "x_subgroup_size", "x_color", "x_lower_spec_limit", "x_upper_spec_limit",
            "x_label", "x_test1", "x_test2", "x_test3", "x_user_id", "x_xml", "x_comments", "x_error_code",
            "x_error_message"};
    public static int[][] statistics_paramtypes = {{Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0},
            {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 2}, {Types.VARCHAR, 2}};
    /**
     * 57 names with no mode entry. The error code and message are the last two, positions 56 and
     * 57, which processPresentationProperties reads after execute.
     */
    static String[] properties_param = {"x_dashboard_id", "x_presentation_id", "x_user_id", "x_background",
            "x_plot_area_color", "x_border_type", "x_border_width", "x_grid_color", "x_grid_showing",
            "x_y_lable_rotation", "x_y_title_adjust", "x_y_title_showing", "x_y_title_rotation", "x_y_title_text",
            "x_y_min", "x_y_max", "x_x_lable_rotation", "x_x_title_adjust", "x_x_title_showing", "x_x_title_rotation",
            "x_x_title_text", "x_threshold_high", "x_threshold_low", "x_created_by", "x_last_updated_by", "x_xml",
            "x_comments", "x_x_min", "x_x_max", "x_y_origin", "x_y2_lable_rotation", "x_y2_title_adjust",
            "x_y2_title_showing", "x_y2_title_rotation", "x_y2_title_text", "x_y2_min", "x_y2_max", "x_sort_axis_num",
            "x_sort_order", "x_scroller_records", "x_v_grid_color", "x_v_grid_showing", "x_y_lable_color",
            "x_y_lable_font", "x_y_title_color", "x_y_title_font", "x_y2_lable_color", "x_y2_lable_font",
            "x_y2_title_color", "x_y2_title_font", "x_x_lable_color", "x_x_lable_font", "x_x_title_color",
            "x_x_title_font", "x_outline_color", "x_error_code", "x_error_message"};
    public static int[][] properties_paramtypes = {{Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0},
            {Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 0},
            {Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0},
            {Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0},
            {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 2},
            {Types.VARCHAR, 2}};
    /**
     * Used for the link from a chart to another dashboard. The error code and message are read
     * from positions 9 and 10.
     */
    static String[] associateddashboard_param = {"x_mode", "x_parent_dashboard_id", "x_parent_presentation_id",
            "x_child_dashboard_id", "x_created_by", "x_last_updated_by", "x_comments", "x_xml", "x_error_code",
            "x_error_message"};
    public static int[][] associateddashboard_paramtypes = {{Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0},
            {Types.VARCHAR, 0}, {Types.INTEGER, 2}, {Types.VARCHAR, 2}};
    /**
     * Same layout as insertreportparam_assosiated, except that the third id is the child dashboard
     * rather than a report. The error code and message are read from positions 14 and 15.
     */
    static String[] associateddashboard_param_param = {"x_mode", "x_parent_dashboard_id", "x_parent_presentation_id",
            "x_child_dashboard_id", "x_parameter_name", "x_input_metric_id", "x_input_column_sequence",
            "x_presentation_column_id", "x_input_value", "x_created_by", "x_last_updated_by", "x_xml", "x_comments",
            "x_error_code", "x_error_message"};
    public static int[][] associateddashboard_param_paramtypes = {{Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 0},
            {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 2}, {Types.VARCHAR, 2}};

    /**
     * Only stores the file name. Nothing is parsed or queried until processDashboard or
     * processAssociatedDashboard runs, and each of them parses the file afresh.
     */
    public ImportDashboard(String xmlFileName)
    {
        XML_filename=xmlFileName;
    }

    /**
     * Second-pass entry point. It returns the id of an existing dashboard that
     * findDashboardDetails matched by name, owner and enterprise. It returns 0 when there is no
     * file name, when parsing gives no document, or when no dashboard matches.
     */
    public int processAssociatedDashboard(Connection con,String enterpriseName)
    {
        int associateddashboardid = 0;

        Document doc = null;

        if (XML_filename != null) doc = parseSysmtemiXML (XML_filename);
        if (doc != null)
        {
            Element root = doc.getDocumentElement ();
            // A wrong root tag is only logged. The document is still processed as if it were a
            // dashboard spec, so its children are read under the same element names.
            if (!root.getTagName ().equals ("DASHBOARD_SPEC")) log (" not DASHBOARD_SPEC XML");

            associateddashboardid = findDashboardDetails (con, doc, enterpriseName);
        }
        return (associateddashboardid);
    }

    /**
     * Main-pass entry point. It returns the dashboard id from processDashboardDetails. That id is
     * 0 when there is no file name or document, or when the version check ends the import before
     * any dashboard procedure runs.
     */
    public int processDashboard(Connection con,String enterpriseName)
    {
        int dashboardid = 0;

        Document doc = null;

        if (XML_filename != null) doc = parseSysmtemiXML (XML_filename);
        if (doc != null)
        {
            Element root = doc.getDocumentElement ();
            if (!root.getTagName ().equals ("DASHBOARD_SPEC")) log (" not DASHBOARD_SPEC XML");

            dashboardid = processDashboardDetails (con, doc, enterpriseName);
        }
        return (dashboardid);
    }

    /**
     * Runs one main-pass import for a single fixed file, enterprise and set of connection
     * settings. It does not run the associated pass or report the total.
     */
    public static void main (String[] argv){

        String xmlfile="D:\\DEV-1\\DASHBOARD\\100011SYSTEMI-Open C.xml";

        String enterprisename="MNC";
        CreateDbConnection.copyMain("jdbc:oracle:thin:@db.example:1521:orcl","mnc","<password>");
        connection=connect.getDbconnection();
        copyMain(connection,xmlfile,enterprisename);
    }

    /**
     * Hands the static counter to ImportDriver and logs it. Because the counter is not reset,
     * calling this after several files reports their combined count.
     */
    public static void TotalObjectImported()
    {
        ImportDriver.TotalObjectImported(nSuccess);
        log("Total Imorted=>"+nSuccess);
    }

    /**
     * A fresh instance per call keeps each file name separate, while nSuccess still accumulates. A
     * dashboard id of 0 means nothing was imported, including the early return from the version
     * check, so that case is not counted.
     */
    public static void copyMain(Connection connection,String xmlfile,String enterprisename){

        int dashboard_id=0;
        ImportDashboard idbm = new ImportDashboard(xmlfile);
        dashboard_id=idbm.processDashboard(connection,enterprisename);
        if(dashboard_id!=0)nSuccess++;
        log("Genereated Dashboard Id=>"+dashboard_id);
    }

    /**
     * Every dashboard, chart and report in this pass is located by name only. Links therefore
     * resolve only to objects already in the database when this runs, and a link to a missing
     * object is written with id 0.
     */
    public static void processAssociated(Connection connection,String xmlfile,String enterprisename)
    {
        // the id returned by the associated-dashboard pass is not counted
        int dashboard_id=0;
        ImportDashboard idbm = new ImportDashboard(xmlfile);
        idbm.processAssociatedDashboard(connection,enterprisename);
        if(dashboard_id!=0)nSuccess++;
        log("Genereated Dashboard Id=>"+dashboard_id);
    }

    /**
     * For each CHART_PROPERTIES element under one chart, this copies the element's direct children
     * into a map keyed by element name and makes one process_chart_properties call. Dashboard,
     * presentation and user ids come from the caller. created_by and last_updated_by come from
     * CREATED_BY and LAST_UPDATED_BY elements inside the XML block itself.
     */
    public  void processPresentationProperties(Connection con,Node presentationNode,int presentationId,String enterpriseName,int dashboardId,int enterpriseId,int created_by,int last_updated_by,int user_id)
    {
        Element presentationNodetemp=(Element) presentationNode;
        CallableStatement cstmt=null;
        String x_mode="INSERT";

        try{
            // getElementsByTagName matches at any depth under the chart node, not only direct
            // children. Anything thrown outside the inner try ends the loop over the remaining
            // property blocks, and the final catch discards it without logging.
            NodeList propertiesNode=presentationNodetemp.getElementsByTagName("CHART_PROPERTIES");
            int length=propertiesNode.getLength();
            for(int m=0;m<length;m++){
                Node PropertiesNoteTemp=propertiesNode.item(m);
                NodeList childNode=PropertiesNoteTemp.getChildNodes();
                // Keys are element names, so a repeated child keeps only its last value.
                // Whitespace text between elements is stored under the key "#text" with a null
                // value and is never read.
                HashMap hmproperties=new HashMap();

                int childLength=childNode.getLength();
                for(int i=0;i<childLength;i++){
                    Node columnNodeTemp=childNode.item(i);
                    String nodeValue=getTheNodeValue(columnNodeTemp);
                    hmproperties.put(columnNodeTemp.getNodeName(),nodeValue);
                }
                try{

                    HashMap hmparam=new HashMap();
                    hmparam.put("x_mode",x_mode);
                    hmparam.put("x_dashboard_id",String.valueOf(dashboardId));
                    hmparam.put("x_presentation_id",String.valueOf(presentationId));
                    hmparam.put("x_user_id",String.valueOf(user_id));

                    // Entries wrapped in String.valueOf turn a missing element into the
                    // four-letter text "null", while unwrapped ones pass a real null. For example,
                    // with no Y_MIN element, x_y_min is "null", but a missing BACKGROUND leaves
                    // x_background null.
                    hmparam.put("x_background",hmproperties.get("BACKGROUND"));
                    hmparam.put("x_plot_area_color",hmproperties.get("PLOT_AREA_COLOR"));
                    hmparam.put("x_border_type",hmproperties.get("BORDER_TYPE"));
                    hmparam.put("x_border_width",String.valueOf(hmproperties.get("BORDER_WIDTH")));
                    hmparam.put("x_grid_color",hmproperties.get("GRID_COLOR"));
                    hmparam.put("x_grid_showing",hmproperties.get("GRID_SHOWING"));
                    hmparam.put("x_y_lable_rotation",String.valueOf(hmproperties.get("Y_LABLE_ROTATION")));
                    hmparam.put("x_y_title_adjust",hmproperties.get("Y_TITLE_ADJUST"));
                    hmparam.put("x_y_title_showing",hmproperties.get("Y_TITLE_SHOWING"));
                    hmparam.put("x_y_title_rotation",String.valueOf(hmproperties.get("Y_TITLE_ROTATION")));
                    hmparam.put("x_y_title_text",hmproperties.get("Y_TITLE_TEXT"));
                    hmparam.put("x_y_min",String.valueOf(hmproperties.get("Y_MIN")));
                    hmparam.put("x_y_max",String.valueOf(hmproperties.get("Y_MAX")));
                    hmparam.put("x_x_lable_rotation",String.valueOf(hmproperties.get("X_LABLE_ROTATION")));
                    hmparam.put("x_x_title_adjust",hmproperties.get("X_TITLE_ADJUST"));
                    hmparam.put("x_x_title_showing",hmproperties.get("X_TITLE_SHOWING"));
                    hmparam.put("x_x_title_rotation",String.valueOf(hmproperties.get("X_TITLE_ROTATION")));
                    hmparam.put("x_x_title_text",hmproperties.get("X_TITLE_TEXT"));
                    hmparam.put("x_threshold_high",String.valueOf(hmproperties.get("THRESHOLD_HIGH")));
                    hmparam.put("x_threshold_low",String.valueOf(hmproperties.get("THRESHOLD_LOW")));
                    hmparam.put("x_created_by",String.valueOf(hmproperties.get("CREATED_BY")));
                    hmparam.put("x_last_updated_by",String.valueOf(hmproperties.get("LAST_UPDATED_BY")));
                    hmparam.put("x_xml",hmproperties.get("XML"));
                    hmparam.put("x_comments",hmproperties.get("COMMENTS"));
                    hmparam.put("x_x_min",hmproperties.get("X_MIN"));
                    hmparam.put("x_x_max",hmproperties.get("X_MAX"));
                    hmparam.put("x_y_origin",hmproperties.get("Y_ORIGIN"));
                    hmparam.put("x_y2_lable_rotation",String.valueOf(hmproperties.get("Y2_LABLE_ROTATION")));
                    hmparam.put("x_y2_title_adjust",hmproperties.get("Y2_TITLE_ADJUST"));
                    hmparam.put("x_y2_title_showing",hmproperties.get("Y2_TITLE_SHOWING"));
                    hmparam.put("x_y2_title_rotation",String.valueOf(hmproperties.get("Y2_TITLE_ROTATION")));
                    hmparam.put("x_y2_title_text",hmproperties.get("Y2_TITLE_TEXT"));
                    hmparam.put("x_y2_min",String.valueOf(hmproperties.get("Y2_MIN")));
                    hmparam.put("x_y2_max",String.valueOf(hmproperties.get("Y2_MAX")));
                    hmparam.put("x_sort_axis_num",String.valueOf(hmproperties.get("SORT_AXIS_NUM")));
                    hmparam.put("x_sort_order",hmproperties.get("SORT_ORDER"));
                    // Concatenating an empty string with a null entry also gives "null", so
                    // SCROLLER_RECORDS behaves like the String.valueOf entries above.
                    hmparam.put("x_scroller_records",String.valueOf(""+hmproperties.get("SCROLLER_RECORDS")));
                    hmparam.put("x_v_grid_color",hmproperties.get("V_GRID_COLOR"));
                    hmparam.put("x_v_grid_showing",hmproperties.get("V_GRID_SHOWING"));
                    hmparam.put("x_y_lable_color",hmproperties.get("Y_LABLE_COLOR"));
                    hmparam.put("x_y_lable_font",hmproperties.get("Y_LABLE_FONT"));
                    hmparam.put("x_y_title_color",hmproperties.get("Y_TITLE_COLOR"));
                    hmparam.put("x_y_title_font",hmproperties.get("Y_TITLE_FONT"));
                    hmparam.put("x_y2_lable_color",hmproperties.get("Y2_LABLE_COLOR"));
                    hmparam.put("x_y2_lable_font",hmproperties.get("Y2_LABLE_FONT"));
                    hmparam.put("x_y2_title_color",hmproperties.get("Y2_TITLE_COLOR"));
                    hmparam.put("x_y2_title_font",hmproperties.get("Y2_TITLE_FONT"));
                    hmparam.put("x_x_lable_color",hmproperties.get("X_LABLE_COLOR"));
                    hmparam.put("x_x_lable_font",hmproperties.get("X_LABLE_FONT"));
                    hmparam.put("x_x_title_color",hmproperties.get("X_TITLE_COLOR"));
                    hmparam.put("x_x_title_font",hmproperties.get("X_TITLE_FONT"));
                    hmparam.put("x_outline_color",hmproperties.get("OUTLINE_COLOR"));

                    log("Executing the Properties procedure");
                    // The last argument is false here and in every call in this class except the
                    // filter-parameter call in processFilterDetail, which passes true.
                    cstmt =  SQLHelper.prepareCallableStatement(con, properties_param, properties_paramtypes,STORED_PROC_NAME_PROPERTIES, hmparam, false);
                    cstmt.execute();
                    // The outputs must be read before cstmt.close(); the error code and message
                    // are the 56th and 57th names in properties_param.
                    int reserr_code=cstmt.getInt(56);
                    String reserr_msg=cstmt.getString(57);
                    log("error code no.:"+reserr_code);
                    cstmt.close();
                    Statement st=null;
                    try{
                        // zero values mean "not set"
                        st=con.createStatement();
                        // None of these UPDATE statements has a key condition. Each one turns
                        // zeros into NULL on every row of SI_PRESENTATION_PROPERTIES, including
                        // rows from earlier charts and earlier imports, not only the row just
                        // inserted.
                        String sql="UPDATE SI_PRESENTATION_PROPERTIES SET SCROLLER_RECORDS=NULL WHERE SCROLLER_RECORDS=0";
                        log(sql);
                        st.executeUpdate(sql);
                        sql="UPDATE SI_PRESENTATION_PROPERTIES SET THRESHOLD_HIGH=NULL WHERE THRESHOLD_HIGH=0";
                        log(sql);
                        st.executeUpdate(sql);
                        sql="UPDATE SI_PRESENTATION_PROPERTIES SET THRESHOLD_LOW=NULL WHERE THRESHOLD_LOW=0";
                        log(sql);
                        st.executeUpdate(sql);
                        sql="UPDATE SI_PRESENTATION_PROPERTIES SET Y_MAX=NULL WHERE Y_MAX=0";
                        log(sql);
                        st.executeUpdate(sql);
                        sql="UPDATE SI_PRESENTATION_PROPERTIES SET Y_MIN=NULL WHERE Y_MIN=0";
                        log(sql);
                        st.executeUpdate(sql);

                        sql="UPDATE SI_PRESENTATION_PROPERTIES SET Y2_MAX=NULL WHERE Y2_MAX=0";
                        log(sql);
                        st.executeUpdate(sql);
                        sql="UPDATE SI_PRESENTATION_PROPERTIES SET Y2_MIN=NULL WHERE Y2_MIN=0";
                        log(sql);
                        st.executeUpdate(sql);

                        st.close();
                        // This commit only runs when reserr_code is zero, so the rollback below
                        // can still undo the procedure's row and these updates.
                        if(reserr_code==0) con.commit();
                    }catch(SQLException se){
                        // A failure in the UPDATE statements is logged and swallowed here. The
                        // commit-or-rollback decision below therefore still runs, based only on
                        // the procedure's error code.
                        log("SQL EXCEPTION IN EXECUTE======="+se.toString());

                    }catch(Exception e){
                        log("EXCEPTION IN EXECUTE======="+e);

                    }
                    // With a zero code this commits again after the commit inside the try. That
                    // second commit only has pending work if the try failed before reaching its
                    // own commit.
                    if(reserr_code!=0){
                        con.rollback();
                        log("error_alert======="+reserr_msg);
                    }else{
                        con.commit();
                    }
                }catch(SQLException se){
                    log("SQL EXCEPTION IN EXECUTE======="+se.toString());

                }catch(Exception e){
                    log("EXCEPTION IN EXECUTE======="+e);

                }
            }

        }catch(Exception ex){
        }
    }

    /**
     * For each DASHBOARD_STATISTICS element under one chart, this collects the test flags and the
     * settings of its plot elements. It then makes at most one process_chart_statistics call,
     * tagged with a numeric plot code. A block with no recognised plot element writes nothing.
     */
    public void processPresentationStatistics(Connection con,Node presentationNode,int presentationId,String enterpriseName,int dashboardId,int enterpriseId,int created_by,int last_updated_by,int user_id)
    {
        Element presentationNodetemp=(Element) presentationNode;
        CallableStatement cstmt=null;
        String x_mode="INSERT";

        try{
            NodeList statisticsNode=presentationNodetemp.getElementsByTagName("DASHBOARD_STATISTICS");
            int length=statisticsNode.getLength();
            for(int l=0;l<length;l++){
                Node statisticsNoteTemp=statisticsNode.item(l);
                NodeList childNode1=statisticsNoteTemp.getChildNodes();
                HashMap hmstatistics=new HashMap();

                // statistical plot lookup code, 0 when no plot element is present
                int l_code=0;
                int childLength=childNode1.getLength();
                for(int p=0;p<childLength;p++){
                    Node columnNodeTemp1=childNode1.item(p);
                    String statisticsName=columnNodeTemp1.getNodeName();
                    // The three INCLUDE_TEST flags are read directly. Every other child,
                    // whitespace text included, is treated as a possible plot element whose own
                    // children hold its settings.
                    if((statisticsName.equals("INCLUDE_TEST1"))||(statisticsName.equals("INCLUDE_TEST2"))||(statisticsName.equals("INCLUDE_TEST3"))){

                        hmstatistics.put(statisticsName,getTheNodeValue(columnNodeTemp1));
                    }else{
                        // Each recognised plot name overwrites l_code, so a block holding several
                        // plots still gives one call with the last plot's code. For example,
                        // CONSTANT followed by XBAR_PLOT gives 4, and colour or group size from a
                        // later plot also replaces an earlier one.
                        if(statisticsName.equals("CONSTANT"))
                            l_code=1;
                        else if(statisticsName.equals("MEDIAN_PLOT"))
                            l_code=2;
                        else if(statisticsName.equals("MEAN_PLOT"))
                            l_code=3;
                        else if(statisticsName.equals("XBAR_PLOT"))
                            l_code=4;
                        else if(statisticsName.equals("S_CHART_PLOT"))
                            l_code=5;
                        else if(statisticsName.equals("R_CHART_PLOT"))
                            l_code=6;
                        else if(statisticsName.equals("INDIVIDUAL_CHART_PLOT"))
                            l_code=7;
                        else if(statisticsName.equals("MOVING_RANGE_CHART_PLOT"))
                            l_code=8;
                        else if(statisticsName.equals("PROCESS_CAPABILITIES_CHART_PLOT"))
                            l_code=9;

                        // Colour children of any plot go to the shared key COLOR, and group-size
                        // children to SUBGROUP_SIZE. Any other child, including whitespace text,
                        // is stored under the plot element's own name. So R_CHART_PLOT holding
                        // R_CHART_COLOR 7 and R_CHART_GROUP_SIZE 5 gives l_code 6, COLOR "7" and
                        // SUBGROUP_SIZE "5".
                        String k="";
                        NodeList columnNode=columnNodeTemp1.getChildNodes();
                        int plotLength=columnNode.getLength();
                        for(int i=0;i<plotLength;i++){
                            columnNodeTemp1=columnNode.item(i);
                            k=columnNodeTemp1.getNodeName();
                            log(k+"=>"+getTheNodeValue(columnNodeTemp1));
                            if(k.equals("CONSTANT_COLOR")||k.equals("XBAR_COLOR")||k.equals("PC_CHART_COLOR")||k.equals("MEDIAN_COLOR")||k.equals("INDIVIDUAL_CHART_COLOR")||k.equals("S_CHART_COLOR")||k.equals("MEAN_COLOR")||k.equals("R_CHART_COLOR")||k.equals("MOVING_RANGE_CHART_COLOR")){

                                log("got the color"+getTheNodeValue(columnNodeTemp1));
                                hmstatistics.put("COLOR",getTheNodeValue(columnNodeTemp1));

                            }else if(k.equals("R_CHART_GROUP_SIZE")||k.equals("XBAR_GROUP_SIZE")||k.equals("S_CHART_GROUP_SIZE")){

                                hmstatistics.put("SUBGROUP_SIZE",getTheNodeValue(columnNodeTemp1));
                            }else
                                hmstatistics.put(statisticsName,getTheNodeValue(columnNodeTemp1));

                        }

                    }
                }
                try{

                    // With l_code still 0 there is no procedure call and no commit or rollback for
                    // this block.
                    if(l_code!=0){

                        HashMap hmparam=new HashMap();
                        hmparam.put("x_mode",x_mode);
                        hmparam.put("x_dashboard_id",String.valueOf(dashboardId));

                        hmparam.put("x_presentation_id",String.valueOf(presentationId));
                        // lookup_type is the fixed text STATISTICAL_PLOT, and lookup_code is the
                        // plot code from above sent as text, so CONSTANT is sent as "1".
                        hmparam.put("x_lookup_type","STATISTICAL_PLOT");
                        hmparam.put("x_constant",String.valueOf(hmstatistics.get("CONSTANT_VALUE")));
                        hmparam.put("x_lookup_code",String.valueOf(l_code));

                        hmparam.put("x_subgroup_size",String.valueOf(hmstatistics.get("SUBGROUP_SIZE")));
                        log(""+hmstatistics.get("COLOR"));

                        // x_color and x_label are both filled from the COLOR entry. Only x_color
                        // is wrapped, so a missing colour is "null" there but a real null in
                        // x_label, as it is for the three test flags.
                        hmparam.put("x_color",String.valueOf(hmstatistics.get("COLOR")));

                        hmparam.put("x_lower_spec_limit",String.valueOf(hmstatistics.get("PC_LOWER_SPEC_LIMIT")));
                        hmparam.put("x_upper_spec_limit",String.valueOf(hmstatistics.get("PC_UPPER_SPEC_LIMIT")));
                        hmparam.put("x_label",hmstatistics.get("COLOR"));
                        hmparam.put("x_test1",hmstatistics.get("INCLUDE_TEST1"));
                        hmparam.put("x_test2",hmstatistics.get("INCLUDE_TEST2"));
                        hmparam.put("x_test3",hmstatistics.get("INCLUDE_TEST3"));
                        hmparam.put("x_user_id",String.valueOf(user_id));
                        log("Executing the Statistics details procedure");
                        cstmt =  SQLHelper.prepareCallableStatement(con, statistics_param, statistics_paramtypes,STORED_PROC_NAME_STATISTICS, hmparam, false);
                        cstmt.execute();
                        // Positions 18 and 19 are x_error_code and x_error_message in
                        // statistics_param. A non-zero code rolls back only this block's work
                        // since the last commit.
                        int reserr_code=cstmt.getInt(18);
                        String reserr_msg=cstmt.getString(19);
                        log("error code no.:"+reserr_code);
                        cstmt.close();
                        if(reserr_code!=0){
                            con.rollback();
                            log("error_alert======="+reserr_msg);
                        }else{
                            con.commit();
                        }

                    }
                }catch(SQLException se){
                    log("SQL EXCEPTION IN EXECUTE======="+se.toString());
                }catch(Exception e){
                    log("EXCEPTION IN EXECUTE======="+e);
                }
            }

        }catch(Exception ex){
        }
    }

    /**
     * For each ASSOCIATED_DASHBOARDS element under a chart, this links the chart to another
     * dashboard named in DASHBOARD_NAME. It then writes one parameter mapping per
     * DASHBOARD_PARAM_INFO, resolving the source infolet and column names to ids. Every link and
     * every mapping is its own procedure call with its own commit or rollback.
     */
    public void processPresentationAssoicateddashboardDetails(Connection con,Node presentationNode,int presentationId,String enterpriseName,int dashboardId,int enterpriseId,int created_by,int last_updated_by,int user_id)
    {
        Node associateddashboardsNodeTemp=null;
        NodeList associateddashboardsNoteTemp=null;
        String x_mode="INSERT";

        PreparedStatement st=null;
        ResultSet rs=null;

        NodeList associateddashboardsNode=((Element) presentationNode).getElementsByTagName("ASSOCIATED_DASHBOARDS");

        // The child dashboard id and the metric and column ids restart at 0 for each
        // ASSOCIATED_DASHBOARDS element. They carry over only between children of the same
        // element.
        for(int l=0;l< associateddashboardsNode.getLength();l++){

            String associateddashboardName="";
            associateddashboardsNoteTemp=((Element) associateddashboardsNode.item(l)).getChildNodes();
            int associated_dashboard_id=0;
            int x_input_metric_id=0;
            int x_input_column_sequence=0;

            // Children are handled in document order. DASHBOARD_NAME must therefore come before
            // any DASHBOARD_PARAM_INFO in the same group, or those parameters are stored with
            // child dashboard id 0.
            for(int m=0;m<=associateddashboardsNoteTemp.getLength()-1;m++){

                associateddashboardsNodeTemp=associateddashboardsNoteTemp.item(m);
                if(associateddashboardsNodeTemp.hasChildNodes() &&
                        associateddashboardsNodeTemp.getNodeName().equals("DASHBOARD_NAME")
                        ){
                    associateddashboardName=getTheNodeValue(associateddashboardsNodeTemp);
                    try{
                        // The child dashboard is matched by name, by the importing dashboard's
                        // user id and by enterprise. With no match the link is still written with
                        // id 0, and with several matches only the first row returned is used.
                        String associated_dashboard_id_query="SELECT A.DASHBOARD_ID dashboard_id FROM SI_DASHBOARDS_T A,SI_USER_DASHBOARDS  B  WHERE A.DASHBOARD_ID=B.DASHBOARD_ID AND A.DASHBOARD_NAME=? AND USER_ID="+user_id+" and enterprise_id="+enterpriseId+"";
                        st=con.prepareStatement(associated_dashboard_id_query);
                        st.setString(1,associateddashboardName);
                        rs=st.executeQuery();
                        if(rs.next()){

                            associated_dashboard_id =  rs.getInt("dashboard_id");
                        }
                        rs.close();
                        st.close();
                        log("associated dashboard id"+associated_dashboard_id);
                        log("dashboardid=>"+dashboardId+"present=>"+presentationId);
                        HashMap ParamITemplens=new HashMap();
                        // The link call uses mode ADD, while the parameter mapping call below uses
                        // this method's INSERT.
                        ParamITemplens.put("x_mode","ADD");
                        ParamITemplens.put("x_parent_dashboard_id",String.valueOf(dashboardId));
                        ParamITemplens.put("x_parent_presentation_id",String.valueOf(presentationId));
                        ParamITemplens.put("x_child_dashboard_id",String.valueOf(associated_dashboard_id));
                        ParamITemplens.put("x_created_by",String.valueOf(created_by));
                        ParamITemplens.put("x_last_updated_by",String.valueOf(last_updated_by));
                        // xml and comments are sent as a single space rather than empty or null.
                        ParamITemplens.put("x_xml"," ");
                        ParamITemplens.put("x_comments"," ");

                        log("Executing the Associated Dashboard Relationship");
                        CallableStatement cstmt =  SQLHelper.prepareCallableStatement(con, associateddashboard_param, associateddashboard_paramtypes,STORED_PROC_NAME_ASSDASHBOARD, ParamITemplens, false);
                        cstmt.execute();
                        // The error code and message are read from positions 9 and 10 of
                        // associateddashboard_param before the statement is closed.
                        int err_code=cstmt.getInt(9);
                        String err_msg=cstmt.getString(10);
                        log("error code no.:"+err_code);

                        cstmt.close();

                        // Rollback undoes only work since the last commit, so links and mappings
                        // already committed for this chart stay in place.
                        if(err_code!=0){
                            con.rollback();
                            log("error_alert======="+err_msg);
                        }else{

                            con.commit();
                        }
                    }catch(SQLException se){
                        log("SQL EXCEPTION IN EXECUTE======="+se.toString());

                    }catch(Exception e){
                        log("EXCEPTION IN EXECUTE======="+e);

                    }

                }else if(associateddashboardsNodeTemp.hasChildNodes() &&
                        associateddashboardsNodeTemp.getNodeName().equals("DASHBOARD_PARAM_INFO")
                        ){
                    // Each DASHBOARD_PARAM_INFO produces exactly one mapping call after its
                    // children are read, even when some of them are missing.
                    NodeList Node_ref=( (Element) associateddashboardsNodeTemp).getChildNodes();
                    String parameter_name=null;
                    int len_ref=Node_ref.getLength();

                    for(int mm=0;mm<len_ref;mm++){
                        Node ref=Node_ref.item(mm);
                        String name=ref.getNodeName();
                        String value=getTheNodeValue(ref);
                        if(name.equals("DASHBOARD_PARAM_NAME")){
                            parameter_name=value;
                        }else if(name.equals("DASHBOARD_PARAM_SOURCE_INFOLET")){
                            try{
                                // The metric is matched by infolet name within the enterprise. If
                                // a later DASHBOARD_PARAM_INFO in the same group omits the
                                // infolet, it keeps the metric id found for an earlier one.
                                st=con.prepareStatement("SELECT metric_id FROM si_metrics_t WHERE metric_name=? and enterprise_id="+enterpriseId+"");
                                log("SELECT metric_id FROM si_metrics_t WHERE metric_name='"+value+"' and enterprise_id="+enterpriseId+"");
                                st.setString(1,value);
                                rs=st.executeQuery();
                                if(rs.next()){

                                    x_input_metric_id =  rs.getInt("metric_id");
                                }
                                rs.close();
                                st.close();
                            }catch(SQLException se){
                                log("SQL EXCEPTION IN EXECUTE======="+se.toString());

                            }catch(Exception e){
                                log("EXCEPTION IN EXECUTE======="+e);

                            }
                        }else if(name.equals("DASHBOARD_PARAM_SOURCE_INFOLET_COLUMN")){
                            try{
                                // The column lookup uses whatever metric id is held at that
                                // moment. DASHBOARD_PARAM_SOURCE_INFOLET must therefore come
                                // before DASHBOARD_PARAM_SOURCE_INFOLET_COLUMN, or the column is
                                // searched under metric 0 or a previous parameter's metric.
                                String addQuery="SELECT column_sequence FROM si_metric_columns WHERE metric_id="+x_input_metric_id+"  AND result_column_name=?";
                                st=con.prepareStatement(addQuery);
                                log("SELECT column_sequence FROM si_metric_columns WHERE metric_id="+x_input_metric_id+" AND result_column_name='"+value+"'");
                                st.setString(1,value);
                                rs=st.executeQuery();
                                if(rs.next()){

                                    x_input_column_sequence =  rs.getInt("column_sequence");
                                }
                                st.close();
                            }catch(SQLException se){
                                log("SQL EXCEPTION IN EXECUTE======="+se.toString());

                            }catch(Exception e){
                                log("EXCEPTION IN EXECUTE======="+e);
                            }
                        }
                    }

                    try{

                        HashMap hmDashboardParams=new HashMap();
                        hmDashboardParams.put("x_mode",x_mode);
                        hmDashboardParams.put("x_parent_dashboard_id",String.valueOf(dashboardId));
                        hmDashboardParams.put("x_parent_presentation_id",String.valueOf(presentationId));
                        hmDashboardParams.put("x_child_dashboard_id",String.valueOf(associated_dashboard_id));
                        hmDashboardParams.put("x_parameter_name",parameter_name);

                        hmDashboardParams.put("x_input_metric_id",String.valueOf(x_input_metric_id));
                        hmDashboardParams.put("x_input_column_sequence",String.valueOf(x_input_column_sequence));
                        // The presentation column id and the input value are always sent as the
                        // text "0" for dashboard parameters, whatever the XML holds.
                        hmDashboardParams.put("x_presentation_column_id",String.valueOf("0"));

                        hmDashboardParams.put("x_input_value",String.valueOf("0"));
                        hmDashboardParams.put("x_created_by",String.valueOf(created_by));
                        hmDashboardParams.put("x_last_updated_by",String.valueOf(last_updated_by));
                        hmDashboardParams.put("x_xml"," ");
                        hmDashboardParams.put("x_comments"," ");
                        log("Executing the Dashboard Associated parameters procedure ");

                        CallableStatement cstmt =  SQLHelper.prepareCallableStatement(con, associateddashboard_param_param, associateddashboard_param_paramtypes,STORED_PROC_NAME_ASSDASHBOARD_PARAMS, hmDashboardParams, false);
                        cstmt.execute();
                        // Positions 14 and 15 of associateddashboard_param_param hold the error
                        // code and message.
                        int err_code=cstmt.getInt(14);

                        String err_msg=cstmt.getString(15);
                        log("error code no.:"+err_code);

                        cstmt.close();
                        if(err_code!=0){
                            con.rollback();
                            log("error_alert======="+err_msg);
                        }else{
                            con.commit();
                        }

                    }catch(SQLException se){
                        log("SQL EXCEPTION IN EXECUTE======="+se.toString());

                    }catch(Exception e){
                        log("EXCEPTION IN EXECUTE in parameters======="+e);

                    }
                }

            }

        }

    }

    /**
     * For each ASSOCIATED_REPORTS element under a chart, this links the chart to a report found by
     * REPORT_NAME. It then writes one mapping per REPORT_PARAM_INFO, with the source infolet and
     * column resolved to ids. The flow mirrors processPresentationAssoicateddashboardDetails, but
     * with reports instead of dashboards.
     */
    public void processPresentationReportDetails(Connection con,Node presentationNode,int presentationId,String enterpriseName,int dashboardId,int enterpriseId,int created_by,int last_updated_by,int user_id)
    {
        Node associatedReportNodeTemp=null;
        NodeList associatedReportnoteTemp=null;
        String x_mode="INSERT";

        PreparedStatement st=null;
        ResultSet rs=null;

        NodeList associatedReportNode=((Element) presentationNode).getElementsByTagName("ASSOCIATED_REPORTS");

        // report_id, x_input_metric_id and x_column_sequence are reset per ASSOCIATED_REPORTS
        // element and shared by all of its children.
        for(int l=0;l< associatedReportNode.getLength();l++){

            String associatedReportName="";
            associatedReportnoteTemp=((Element) associatedReportNode.item(l)).getChildNodes();
            int report_id=0;
            int x_input_metric_id=0;
            int x_column_sequence=0;
            for(int m=0;m<=associatedReportnoteTemp.getLength()-1;m++){

                associatedReportNodeTemp=associatedReportnoteTemp.item(m);
                if(associatedReportNodeTemp.hasChildNodes() &&
                        associatedReportNodeTemp.getNodeName().equals("REPORT_NAME")
                        ){
                    associatedReportName=getTheNodeValue(associatedReportNodeTemp);
                    try{
                        log("Entering into the Dashboard Parameters");
                        // Reports are matched by name and by created_by equal to the dashboard
                        // owner's user id, not by enterprise. With no match, report_id stays 0 and
                        // the link is still written.
                        st=con.prepareStatement("SELECT report_id FROM si_reports_t where report_name=? and created_by="+user_id+"");
                        log("SELECT report_id FROM si_reports_t where report_name='"+associatedReportName+"'and created_by="+user_id+"");
                        st.setString(1,associatedReportName);
                        rs=st.executeQuery();
                        if(rs.next()){
                            report_id=rs.getInt("report_id");
                        }
                        rs.close();
                        st.close();

                        HashMap hmReportParsms=new HashMap();
                        // The link uses mode ADD, while the report parameter mapping below uses
                        // INSERT.
                        hmReportParsms.put("x_mode","ADD");
                        hmReportParsms.put("x_dashboard_id",String.valueOf(dashboardId));
                        hmReportParsms.put("x_presentation_id",String.valueOf(presentationId));
                        hmReportParsms.put("x_report_id",String.valueOf(report_id));
                        hmReportParsms.put("x_created_by",String.valueOf(created_by));
                        hmReportParsms.put("x_last_updated_by",String.valueOf(last_updated_by));
                        hmReportParsms.put("x_xml"," ");
                        hmReportParsms.put("x_comments"," ");
                        log("Executing the Dashboard report details procedure");
                        CallableStatement cstmt =  SQLHelper.prepareCallableStatement(con, insertreport_assosiated, insertreport_paramtypes,STORED_PROC_NAME_REPORTS, hmReportParsms, false);
                        cstmt.execute();
                        int err_code=cstmt.getInt(9);

                        String err_msg=cstmt.getString(10);
                        log("error code no.:"+err_code);

                        cstmt.close();

                        if(err_code!=0){
                            con.rollback();

                            log("error_alert======="+err_msg);
                        }else{
                            con.commit();
                        }
                    }catch(SQLException se){
                        log("SQL EXCEPTION IN EXECUTE======="+se.toString());
                    }catch(Exception e){
                        log("EXCEPTION IN EXECUTE======="+e);
                    }
                }else if(associatedReportNodeTemp.hasChildNodes() &&
                        associatedReportNodeTemp.getNodeName().equals("REPORT_PARAM_INFO")
                        ){
                    NodeList Node_ref=( (Element) associatedReportNodeTemp).getChildNodes();
                    String parameter_name=null;
                    int len_ref=Node_ref.getLength();

                    for(int mm=0;mm<len_ref;mm++){
                        Node ref=Node_ref.item(mm);
                        String name=ref.getNodeName();
                        String value=getTheNodeValue(ref);

                        if(name.equals("REPORT_PARAM_NAME")){
                            parameter_name=value;
                        }else if(name.equals("REPORT_PARAM_SOURCE_INFOLET")){
                            try{
                                st=con.prepareStatement("SELECT metric_id FROM si_metrics_t WHERE metric_name=? and enterprise_id="+enterpriseId+"");
                                log("SELECT metric_id FROM si_metrics_t WHERE metric_name='"+value+"' and enterprise_id="+enterpriseId+"");
                                st.setString(1,value);
                                rs=st.executeQuery();
                                if(rs.next()){

                                    x_input_metric_id =  rs.getInt("metric_id");
                                }
                                rs.close();
                                st.close();
                            }catch(SQLException se){
                                log("SQL EXCEPTION IN EXECUTE======="+se.toString());

                            }catch(Exception e){
                                log("EXCEPTION IN EXECUTE======="+e);

                            }
                        }else if(name.equals("REPORT_PARAM_SOURCE_INFOLET_COLUMN")){
                            try{
                                // As with dashboard parameters, the column is looked up under the
                                // metric id found so far. REPORT_PARAM_SOURCE_INFOLET has to come
                                // before REPORT_PARAM_SOURCE_INFOLET_COLUMN for the sequence to be
                                // found.
                                String addQuery="SELECT column_sequence FROM si_metric_columns WHERE metric_id="+x_input_metric_id+"  AND result_column_name=?";
                                st=con.prepareStatement(addQuery);
                                log("SELECT column_sequence FROM si_metric_columns WHERE metric_id="+x_input_metric_id+" AND result_column_name='"+value+"'");
                                st.setString(1,value);
                                rs=st.executeQuery();
                                if(rs.next()){

                                    x_column_sequence =  rs.getInt("column_sequence");
                                }
                                st.close();
                            }catch(SQLException se){
                                log("SQL EXCEPTION IN EXECUTE======="+se.toString());

                            }catch(Exception e){
                                log("EXCEPTION IN EXECUTE======="+e);
                            }
                        }
                    }try{

                        // The mapping is tied to the report id from a REPORT_NAME seen earlier in
                        // the same ASSOCIATED_REPORTS element. If none came first, that id is 0.
                        int x_parent_dashboard_id=dashboardId;
                        int x_parent_presentation_id=presentationId;
                        int x_report_id=report_id;
                        HashMap hmReportParamParams=new HashMap();
                        hmReportParamParams.put("x_mode",x_mode);
                        hmReportParamParams.put("x_parent_dashboard_id",String.valueOf(x_parent_dashboard_id));
                        hmReportParamParams.put("x_parent_presentation_id",String.valueOf(x_parent_presentation_id));
                        hmReportParamParams.put("x_report_id",String.valueOf(x_report_id));
                        hmReportParamParams.put("x_parameter_name",parameter_name);
                        hmReportParamParams.put("x_input_metric_id",String.valueOf(x_input_metric_id));
                        hmReportParamParams.put("x_input_column_sequence",String.valueOf(x_column_sequence));
                        hmReportParamParams.put("x_created_by",String.valueOf(created_by));
                        hmReportParamParams.put("x_last_updated_by",String.valueOf(last_updated_by));
                        hmReportParamParams.put("x_xml"," ");
                        hmReportParamParams.put("x_comments"," ");
                        log("Executing the Dashboard report parameters procedure ");

                        CallableStatement cstmt =  SQLHelper.prepareCallableStatement(con, insertreportparam_assosiated, insertreportparam_paramtypes,STORED_PROC_NAME_REPORTS_PARAMS, hmReportParamParams, false);
                        cstmt.execute();
                        int err_code=cstmt.getInt(14);

                        String err_msg=cstmt.getString(15);
                        log("error code no.:"+err_code);

                        cstmt.close();
                        if(err_code!=0){
                            con.rollback();
                            log("error_alert======="+err_msg);
                        }else{
                            con.commit();
                        }

                    }
                    catch(SQLException se){
                        log("SQL EXCEPTION IN EXECUTE======="+se.toString());

                    }catch(Exception e){
                        log("EXCEPTION IN EXECUTE======="+e);
                    }

                }

            }
        }
    }

    /**
     * For each COLOR_CONDITIONS element under the given node, this maps its children by name and
     * makes one process_chart_color_condition call with the caller's presentation and column ids.
     * processPresentationsColumns passes the assigned-infolet node, so only that column's
     * conditions are found.
     */
    private void processPresentationColorDetail(Connection con,Node presentationNode,int presentationId,String enterpriseName,int presentationColumnId,int dashboardId,int enterpriseId,int created_by,int last_updated_by)
    {
        CallableStatement cstmt=null;
        String x_mode="INSERT";

        NodeList presentationNode_details=((Element) presentationNode).getElementsByTagName("COLOR_CONDITIONS");
        int length=presentationNode_details.getLength();
        // conditionId is assigned only here, so every call sends 0 as x_condition_id.
        int conditionId=0;
        Node colorNode=null;

        for(int l=0;l<length;l++){
            colorNode=presentationNode_details.item(l);
            NodeList childNode=colorNode.getChildNodes();
            HashMap hmcolor=new HashMap();

            int childLength=childNode.getLength();
            for(int m=0;m<childLength;m++){

                Node columnNodeTemp=childNode.item(m);

                String nodeName=columnNodeTemp.getNodeName();
                String nodeValue=getTheNodeValue(columnNodeTemp);

                // Later children with the same name overwrite earlier ones. Only
                // COLOR_CONDITION_NAME, COLOR_CONDITION_EXPRESSION and COLOR_CONDITION_COLOR are
                // read from the map.
                hmcolor.put(nodeName,nodeValue);
                log(nodeName+"=>"+nodeValue);

            }
            try{

                HashMap insertcolor_condt=new HashMap();
                insertcolor_condt.put("x_mode",x_mode);
                insertcolor_condt.put("x_presentation_id",String.valueOf(presentationId));
                insertcolor_condt.put("x_condition_id",String.valueOf(conditionId));
                insertcolor_condt.put("x_condition_name",hmcolor.get("COLOR_CONDITION_NAME"));
                insertcolor_condt.put("x_presentation_column_id",String.valueOf(presentationColumnId));
                insertcolor_condt.put("x_condition",hmcolor.get("COLOR_CONDITION_EXPRESSION"));
                insertcolor_condt.put("x_fill_color",hmcolor.get("COLOR_CONDITION_COLOR"));
                insertcolor_condt.put("x_created_by",String.valueOf(created_by));
                insertcolor_condt.put("x_last_updated_by",String.valueOf(last_updated_by));
                // Comments and xml are sent as empty strings here, unlike the single spaces used
                // in the link methods.
                insertcolor_condt.put("x_comments","");
                insertcolor_condt.put("x_xml","");

                log("Procedure input for the Color_condition");

                cstmt =  SQLHelper.prepareCallableStatement(con, insertcolor_conditions, insertcolor_paramtypes,STORED_PROC_NAME_COLOR_CONDITION, insertcolor_condt, false);
                cstmt.execute();
                // Position 13 is the message and position 12 the code in insertcolor_conditions.
                // The order of the two reads does not matter as long as both come before close.
                String err_msg=cstmt.getString(13);
                int err_code=cstmt.getInt(12);

                cstmt.close();
                if(err_code!=0){
                    con.rollback();
                    log("error_alert======="+err_msg);
                }else{
                    con.commit();
                }
            }catch(SQLException se){
                log("SQL EXCEPTION IN EXECUTE======="+se.toString());

            }catch(Exception e){
                log("EXCEPTION IN EXECUTE======="+e);

            }

        }
    }

    /**
     * For each INFOLET_LEVEL_FILTERS element under a presentation column, this treats the
     * element's text as the name of a filter already defined on that column's metric. It copies
     * that filter's id, expression, xml and comments into a presentation filter through
     * process_presentation_filter. Each element is one call with its own commit or rollback.
     */
    private void processInfoletFilterDetail(Connection con,Node presentationNode,int presentationId,String enterpriseName,int presentationColumnId,int dashboardId,int enterpriseId,int created_by,int last_updated_by,int metricId)
    {
        NodeList filterNodeList=((Element) presentationNode).getElementsByTagName("INFOLET_LEVEL_FILTERS");
        int end_length=filterNodeList.getLength();
        for(int r=0;r<end_length;r++){

            Node filterNode=null;
            filterNode=filterNodeList.item(r);

            String infolet_filter_name=filterNode.getNodeName();
            // An empty element gives a null name, and a null bound to the name comparison matches
            // no row.
            String nodeValue=getTheNodeValue(filterNode);
            log(infolet_filter_name+"=>"+nodeValue);
            try{
                // metricId is the infolet metric that processPresentationsColumns resolved for
                // this column, so only filters defined on that metric can match.
                PreparedStatement st=con.prepareStatement("SELECT metric_id,filter_id,expression,xml,comments FROM si_metric_filters WHERE  metric_id="+metricId+" and filter_name=?");
                // The caller's created_by and last_updated_by are replaced by the values held
                // statically in ImportDriver before they are sent.
                created_by = ImportDriver.createdby;
                last_updated_by = ImportDriver.lastupdatedby;

                st.setString(1,nodeValue);
                ResultSet rs=st.executeQuery();
                int x_metric_id=0;
                int x_filter_id=0;
                String x_expression=null;
                String x_xml=null;
                String x_comments=null;
                // Only the first matching row is used. With no match, metric and filter ids stay 0
                // and expression, xml and comments stay null, but the call is still made.
                if(rs.next()){

                    x_metric_id =  rs.getInt("metric_id");
                    x_filter_id=rs.getInt("filter_id");

                    x_expression=rs.getString("expression");
                    x_xml=rs.getString("xml");
                    x_comments=rs.getString("comments");
                }
                rs.close();
                st.close();
                HashMap filter_infoletParam=new HashMap();

                filter_infoletParam.put("x_mode","ADD");
                filter_infoletParam.put("x_presentation_id",String.valueOf(presentationId));
                filter_infoletParam.put("x_metric_id",String.valueOf(x_metric_id));
                // The column sequence is always the text "3" here, unlike processFilterDetail,
                // which looks it up by column name.
                filter_infoletParam.put("x_column_sequence",String.valueOf("3"));
                filter_infoletParam.put("x_filter_id",String.valueOf(x_filter_id));
                filter_infoletParam.put("x_filter_name",nodeValue);
                filter_infoletParam.put("x_expression",x_expression);
                filter_infoletParam.put("x_created_by",String.valueOf(created_by));
                filter_infoletParam.put("x_last_updated_by",String.valueOf(last_updated_by));
                filter_infoletParam.put("x_comments",x_comments);
                filter_infoletParam.put("x_xml",x_xml);
                filter_infoletParam.put("x_presentation_column_id",String.valueOf(presentationColumnId));
                log("Procedure input for the process_presentation_filters");

                CallableStatement cstmt =  SQLHelper.prepareCallableStatement(con, filter_infolet, filterTypes_infolet,STORED_PROC_NAME_FILTERS, filter_infoletParam, false);

                cstmt.execute();
                int reserr_code=cstmt.getInt(13);
                String reserr_msg=cstmt.getString(14);
                cstmt.getInt(5);
                cstmt.close();
                if(reserr_code!=0){
                    con.rollback();

                    log("error_alert======="+reserr_msg);
                }else{
                    con.commit();
                }

            }catch(SQLException se){
                log("SQL EXCEPTION IN EXECUTE======="+se.toString());

            }catch(Exception e){
                log("EXCEPTION IN EXECUTE======="+e);

            }
        }

    }

    /**
     * Returns the value of the node's first child; for an element holding only text that is the
     * text, so an element holding 12 gives "12". It returns null for an empty element, for a text
     * node such as the whitespace between elements, and when the first child is itself an element,
     * whose DOM node value is null.
     */
    private String getTheNodeValue(Node nd)
    {
        String v = null;
        NodeList childs = null;
        if (nd.hasChildNodes())
        {
            childs = nd.getChildNodes ();
            v = childs.item(0).getNodeValue ();
        }
        return (v);
    }

    /**
     * Flattens one METRIC_PARAMETER element into a map from element name to value. Several values
     * are translated through database lookups on the way. Children of the SOURCE_INFO and
     * PARAM_TYPE_DEFAULT containers are stored in the same flat map as top-level children.
     * processFilterDetail then reads keys such as PARAM_NAME, DATA_TYPE, DEFAULT_VALUE,
     * SOURCE_INFOLET_NAME, SOURCE_INFOLET_COLUMN and LOV_TYPE from the result.
     */
    public  HashMap processParameterDetail(Connection con,Node parameter,int parameterId){

        String parameterValue=null;

        Node column;
        HashMap infoletFilterParametersDetail=new HashMap();
        NodeList parameterNode=((Element) parameter).getChildNodes();
        int lov_type=0;

        for(int m=0;m<parameterNode.getLength();m++){

            column=parameterNode.item(m);

            // Plain element children with content are stored by name. The two containers are
            // handled by the branches below, so a same-named element inside a container can
            // replace a top-level entry already stored.
            if(column.hasChildNodes() &&  column.getNodeType()==Node.ELEMENT_NODE &&
                    column.getNodeName().equals("SOURCE_INFO")!=true &&
                    column.getNodeName().equals("PARAM_TYPE_DEFAULT")!=true
                    ){

                String parameterName=column.getNodeName();
                NodeList columnChildNode=column.getChildNodes();

                parameterValue=columnChildNode.item(0).getNodeValue();

                try{
                    // START_DATE and END_DATE are parsed by the database in its default date
                    // format and rewritten as month, day, four-digit year, 12-hour hour and
                    // minutes. If parsing fails, the exception is logged and the original text is
                    // stored unchanged.
                    if((parameterName.equals("END_DATE"))||
                            (parameterName.equals("START_DATE"))
                            ){

                        PreparedStatement st=con.prepareStatement("SELECT to_char(to_date(?),'mm dd yyyy hh:mi') as lookup_code FROM DUAL");
                        log("SELECT to_char(to_date('"+parameterValue+"'),'mm dd yyyy hh:mm') as lookup_code FROM DUAL");
                        st.setString(1,parameterValue);
                        ResultSet rs=st.executeQuery();
                        if(rs.next()){
                            parameterValue =  rs.getString("lookup_code");
                        }
                        rs.close();
                        st.close();
                    }
                    // PARAM_MODE is translated from its display meaning to a lookup code. With no
                    // matching row, the original meaning text is kept.
                    if(parameterName.equals("PARAM_MODE")){

                        PreparedStatement st=con.prepareStatement("SELECT lookup_code FROM si_lookups WHERE meaning=?");
                        log("SELECT lookup_code FROM si_lookups WHERE meaning='"+parameterValue+"'");
                        st.setString(1,parameterValue);
                        ResultSet rs=st.executeQuery();
                        if(rs.next()){
                            parameterValue =  rs.getString("lookup_code");
                        }
                        rs.close();
                        st.close();
                    }

                }catch(SQLException se){
                    log("SQL EXCEPTION IN EXECUTE======="+se.toString());

                }catch(Exception e){
                    log("EXCEPTION IN EXECUTE======="+e);

                }
                infoletFilterParametersDetail.put(parameterName,parameterValue);
            }else if(column.hasChildNodes() &&  column.getNodeName().equals("PARAM_TYPE_DEFAULT")==true){

                NodeList columnChildNode_default=((Element) column).getChildNodes();
                Node defaultnode=null;
                for(int mm=0;mm<columnChildNode_default.getLength();mm++){
                    defaultnode=columnChildNode_default.item(mm);
                    if(defaultnode.hasChildNodes() &&  defaultnode.getNodeType()==Node.ELEMENT_NODE){

                        String parameterName=defaultnode.getNodeName();
                        NodeList columnChildNode=defaultnode.getChildNodes();
                        // Only children whose first node is text are stored. A child that starts
                        // with a nested element is skipped altogether.
                        short checkDataType=columnChildNode.item(0).getNodeType();
                        if(checkDataType==Node.TEXT_NODE){
                            parameterValue=columnChildNode.item(0).getNodeValue();
                            try{
                                if(parameterName.equals("DEFAULT_VALUE")){

                                }
                                if(parameterName.equals("DATA_TYPE")){

                                    // DATA_TYPE text is converted by the database function
                                    // si_xml_sv.si_xml_get_ms_data_type_value. The result, read as
                                    // a string, becomes the parameter_type sent by
                                    // processFilterDetail. On a query failure the original text is
                                    // kept.
                                    PreparedStatement st=con.prepareStatement("SELECT si_xml_sv.si_xml_get_ms_data_type_value(?) as abc  FROM  dual");
                                    log("SELECT si_xml_sv.si_xml_get_ms_data_type_value('"+parameterValue+"') as abc  FROM  dual");
                                    st.setString(1,parameterValue);
                                    ResultSet rs=st.executeQuery();
                                    if(rs.next()){

                                        parameterValue =  rs.getString("abc");
                                        rs.getInt("abc");
                                    }
                                    rs.close();
                                    st.close();
                                }

                            }catch(SQLException se){
                                log("SQL EXCEPTION IN EXECUTE======="+se.toString());

                            }catch(Exception e){
                                log("EXCEPTION IN EXECUTE======="+e);

                            }
                            infoletFilterParametersDetail.put(parameterName,parameterValue);
                        }

                    }
                }
            }else if(column.hasChildNodes() &&  column.getNodeName().equals("SOURCE_INFO")==true){
                NodeList columnChildNode_default=((Element) column).getChildNodes();
                Node defaultnode=null;
                for(int mm=0;mm<columnChildNode_default.getLength();mm++){
                    defaultnode=columnChildNode_default.item(mm);
                    if(defaultnode.hasChildNodes() &&  defaultnode.getNodeType()==Node.ELEMENT_NODE){

                        String parameterName=defaultnode.getNodeName();
                        NodeList columnChildNode=defaultnode.getChildNodes();
                        short checkDataType=columnChildNode.item(0).getNodeType();
                        if(checkDataType==Node.TEXT_NODE){
                            parameterValue=columnChildNode.item(0).getNodeValue();
                            // Underscores become spaces before the name is sent as
                            // source_column_name, so ORDER_TOTAL becomes ORDER TOTAL.
                            if(parameterName.equals("SOURCE_INFOLET_COLUMN")){
                                try{
                                    PreparedStatement st=con.prepareStatement("SELECT REPLACE(?,'_',' ') as col FROM dual");
                                    log("SELECT REPLACE('"+parameterValue+"','_',' ') as col FROM dual");
                                    st.setString(1,parameterValue);
                                    ResultSet rs=st.executeQuery();
                                    if(rs.next()){

                                        parameterValue =  rs.getString("col");

                                    }
                                    rs.close();
                                    st.close();
                                }catch(SQLException se){
                                    log("SQL EXCEPTION IN EXECUTE======="+se.toString());

                                }catch(Exception e){
                                    log("EXCEPTION IN EXECUTE======="+e);

                                }
                            }else if(parameterName.equals("LOV_TYPE")){
                                try{
                                    // LOV_TYPE is mapped to a FIELD_TYPE lookup code and stored as
                                    // its integer text. With no match, lov_type keeps its earlier
                                    // value, 0 unless set before in this call, so an unknown
                                    // meaning is sent as "0".
                                    String lookup_type="FIELD_TYPE";
                                    PreparedStatement st=con.prepareStatement("SELECT lookup_code FROM si_lookups WHERE lookup_type='"+lookup_type+"' and meaning=?");
                                    log("SELECT lookup_code FROM si_lookups WHERE lookup_type='"+lookup_type+"' and meaning='"+parameterValue+"'");
                                    st.setString(1,parameterValue);
                                    ResultSet rs=st.executeQuery();
                                    if(rs.next()){

                                        lov_type=rs.getInt("lookup_code");

                                    }
                                    parameterValue=String.valueOf(lov_type);
                                    rs.close();
                                    st.close();
                                }catch(SQLException se){
                                    log("SQL EXCEPTION IN EXECUTE======="+se.toString());

                                }catch(Exception e){
                                    log("EXCEPTION IN EXECUTE======="+e);

                                }
                            }

                        }
                        infoletFilterParametersDetail.put(parameterName,parameterValue);
                    }
                }
            }

        }
        return infoletFilterParametersDetail;
    }

    /**
     * For each PRESENTATION_METRIC_FILTER under a presentation column, this reads the filter's
     * fields and resolves its infolet and column names to ids. It then creates the filter with
     * process_presentation_filter. Only if that call commits does it write each METRIC_PARAMETER
     * child as a filter parameter under the filter id returned by the procedure.
     */
    private void processFilterDetail(Connection con,Node presentationNode,int presentationId,String enterpriseName,int presentationColumnId,int dashboardId,int enterpriseId,int created_by,int last_updated_by)
    {
        // These three persist across filters. A filter that lacks INFOLET_NAME reuses the
        // previous filter's metric id.
        int x_metric_id=0;
        int x_column_sequence=0;
        int x_filter_id=0;

        NodeList presentationinfolets=((Element) presentationNode).getElementsByTagName("PRESENTATION_METRIC_FILTER");
        int length=presentationinfolets.getLength();

        for(int r=0;r<length;r++){

            // hmargName and filterCommitted are per filter, so one filter's failure does not stop
            // the next filter from being processed.
            HashMap hmargName=new HashMap();
            boolean filterCommitted=false;
            Node filterNode=null;
            NodeList filterNodeList=((Element )presentationinfolets.item(r)).getChildNodes();
            for(int l=0;l<filterNodeList.getLength();l++){

                filterNode=filterNodeList.item(l);

                // METRIC_PARAMETER children are skipped in this first pass because their rows need
                // the filter id, which exists only after the filter call.
                if(filterNode.hasChildNodes() &&  filterNode.getNodeType()==Node.ELEMENT_NODE &&
                        filterNode.getNodeName().equals("METRIC_PARAMETER")!=true
                        ){

                    String infolet_filter_name=filterNode.getNodeName();

                    NodeList columnChildNode=filterNode.getChildNodes();

                    // This is the first child's raw value: the text for a simple element, or null
                    // if the element starts with a nested element.
                    String nodeValue=columnChildNode.item(0).getNodeValue();
                    if(infolet_filter_name.equals("INFOLET_NAME")){
                        try{

                            PreparedStatement st=con.prepareStatement("SELECT metric_id FROM si_metrics_t WHERE metric_name=? and enterprise_id="+enterpriseId+"");
                            log("SELECT metric_id FROM si_metrics_t WHERE metric_name='"+nodeValue+"' and enterprise_id="+enterpriseId+"");
                            st.setString(1,nodeValue);
                            ResultSet rs=st.executeQuery();
                            if(rs.next()){

                                x_metric_id =  rs.getInt("metric_id");

                            }
                            rs.close();
                            st.close();
                        } catch(SQLException se){
                            log("SQL EXCEPTION IN EXECUTE======="+se.toString());

                        }catch(Exception e){
                            log("EXCEPTION IN EXECUTE======="+e);

                        }
                    }else if(infolet_filter_name.equals("COLUMN_SEQUENCE")){
                        try{
                            // COLUMN_SEQUENCE holds a result column name that is turned into its
                            // sequence number. It is looked up under the metric id held at that
                            // moment, so INFOLET_NAME must appear before it within the filter.
                            String addQuery="SELECT column_sequence FROM si_metric_columns WHERE metric_id="+x_metric_id+" AND result_column_name=?";
                            PreparedStatement st=con.prepareStatement(addQuery);
                            log("SELECT column_sequence FROM si_metric_columns WHERE metric_id="+x_metric_id+" AND result_column_name='"+nodeValue+"'");
                            st.setString(1,nodeValue);
                            ResultSet rs=st.executeQuery();
                            if(rs.next()){

                                x_column_sequence =  rs.getInt("column_sequence");
                            }
                            rs.close();
                            st.close();

                        }catch(SQLException se){
                            log("SQL EXCEPTION IN EXECUTE======="+se.toString());

                        }catch(Exception e){
                            log("EXCEPTION IN EXECUTE======="+e);

                        }
                    }
                    // The raw text of every plain child is kept. FILTER_NAME and FILTER_EXPRESSION
                    // therefore reach the procedure as written, while INFOLET_NAME and
                    // COLUMN_SEQUENCE are used only through the ids resolved above.
                    hmargName.put(infolet_filter_name,nodeValue);
                }

            }try{
                // These static ImportDriver values replace the method's arguments. They are what
                // both the filter row and its parameter rows record for enterprise and users.
                enterpriseId =ImportDriver.enterpriseid;
                created_by = ImportDriver.createdby;
                last_updated_by = ImportDriver.lastupdatedby;

                HashMap hmFilterParams=new HashMap();

                hmFilterParams.put("x_mode","ADD");
                hmFilterParams.put("x_presentation_id",String.valueOf(presentationId));
                hmFilterParams.put("x_metric_id",String.valueOf(x_metric_id));
                hmFilterParams.put("x_column_sequence",String.valueOf(x_column_sequence));
                hmFilterParams.put("x_filter_name",hmargName.get("FILTER_NAME"));
                hmFilterParams.put("x_expression",hmargName.get("FILTER_EXPRESSION"));
                hmFilterParams.put("x_created_by",String.valueOf(created_by));
                hmFilterParams.put("x_last_updated_by",String.valueOf(last_updated_by));
                hmFilterParams.put("x_comments","");
                hmFilterParams.put("x_xml","");
                hmFilterParams.put("x_presentation_column_id",String.valueOf(presentationColumnId));

                log("Procedure input for the process_presentation_filters for the report level filter");

                CallableStatement cstmt =  SQLHelper.prepareCallableStatement(con, filter_infolet, filterTypes_infolet,STORED_PROC_NAME_FILTERS, hmFilterParams, false);
                cstmt.execute();
                int err_code=cstmt.getInt(13);
                String err_msg=cstmt.getString(14);
                // Position 5 is x_filter_id, flagged {4, 2} in filterTypes_infolet. The parameters
                // below are attached to it only when err_code is zero.
                x_filter_id=cstmt.getInt(5);
                cstmt.close();
                if(err_code!=0){
                    con.rollback();
                    log("error_alert======="+err_msg);
                }else{
                    con.commit();
                    // The flag gates the parameter loop below. A rolled-back or failed filter
                    // therefore writes no parameters, and x_filter_id from that call is never
                    // used.
                    filterCommitted=true;
                }
            }catch(SQLException se){
                log("SQL EXCEPTION IN EXECUTE======="+se.toString());

            }catch(Exception e){
                log("EXCEPTION IN EXECUTE======="+e);

            }

            // parameters of the filter are stored under the filter id returned above
            for(int l=0;filterCommitted && l<filterNodeList.getLength();l++){
                Node breakdowncolumnNode=filterNodeList.item(l);

                // Each METRIC_PARAMETER child with content becomes one filter-parameter call. A
                // failure in one is rolled back alone, and the remaining parameters still run.
                if(breakdowncolumnNode.hasChildNodes() &&
                        breakdowncolumnNode.getNodeName().equals("METRIC_PARAMETER")
                        ){

                    HashMap hm_column_Params_Detail=processParameterDetail(con,breakdowncolumnNode,x_filter_id);
                    try{
                        HashMap hmParameterParams=new HashMap();
                        hmParameterParams.put("filter_id",String.valueOf(x_filter_id));
                        hmParameterParams.put("mode","INSERT");
                        hmParameterParams.put("parameter_name",hm_column_Params_Detail.get("PARAM_NAME"));
                        hmParameterParams.put("parameter_desc",hm_column_Params_Detail.get("PARAM_DESC"));
                        // parameter_type is the converted DATA_TYPE, source_column_name has spaces
                        // in place of underscores, and drop_down is the numeric LOV_TYPE code
                        // text, all produced by processParameterDetail.
                        hmParameterParams.put("parameter_type",hm_column_Params_Detail.get("DATA_TYPE"));
                        log("default=>"+hm_column_Params_Detail.get("DEFAULT_VALUE"));
                        hmParameterParams.put("default_value",hm_column_Params_Detail.get("DEFAULT_VALUE"));
                        hmParameterParams.put("parameter_mandatory",hm_column_Params_Detail.get("PARAM_MANDATORY"));
                        hmParameterParams.put("enterprise_id",String.valueOf(enterpriseId));
                        hmParameterParams.put("source_metric_name",hm_column_Params_Detail.get("SOURCE_INFOLET_NAME"));

                        hmParameterParams.put("source_column_name",hm_column_Params_Detail.get("SOURCE_INFOLET_COLUMN"));

                        hmParameterParams.put("drop_down",hm_column_Params_Detail.get("LOV_TYPE"));

                        hmParameterParams.put("created_by",String.valueOf(created_by));
                        hmParameterParams.put("last_updated_by",String.valueOf(last_updated_by));
                        hmParameterParams.put("xml",hm_column_Params_Detail.get("XML"));
                        hmParameterParams.put("comments",hm_column_Params_Detail.get("COMMENTS"));
                        log("Procedure input for the process_report_filters for the report level filter parameters");
                        // This is the only call in the class that passes true as the last
                        // argument; its error code and message are positions 16 and 17 of
                        // insertfilter_params.
                        CallableStatement cstmt =  SQLHelper.prepareCallableStatement(con, insertfilter_params, insertfilter_paramtypes,STORED_PROC_NAME_FILTER_PARAMETERS, hmParameterParams, true);
                        cstmt.execute();
                        int err_code=cstmt.getInt(16);
                        String err_msg=cstmt.getString(17);
                        cstmt.close();
                        if(err_code!=0){
                            con.rollback();
                            log("error_alert======="+err_msg);
                        }else{
                            con.commit();
                        }
                    }catch(SQLException se){
                        log("SQL EXCEPTION IN EXECUTE======="+se.toString());

                    }catch(Exception e){
                        log("EXCEPTION IN EXECUTE======="+e);

                    }
                }
            }

        }

    }

    /**
     * For each ASSIGNED_INFOLET under a chart, this reads its display settings and resolves its
     * infolet, column, axis and chart type through lookups. It then writes one presentation column
     * with si_insert_presentation_columns. After a committed column whose id is not -1, it adds
     * that column's metric filters, infolet-level filters and colour conditions, in that order.
     */
    public void processPresentationsColumns(Connection con,Node infoletNode,String enterpriseName,int dashBoardId,int enterpriseId,int created_by,int last_updated_by,int presentationId,int user_id)
    {
        try {
            NodeList columnNodes=((Element) infoletNode).getElementsByTagName("ASSIGNED_INFOLET");
            // keeps the last looked-up chart type for infolets without a CHART_TYPE element
            String presentation_type=null;
            Node columnNodeTemp=null;
            NodeList chidNodeList=null;
            int length=columnNodes.getLength();

            // The metric id, column sequence and axis flag restart for each assigned infolet, so
            // one infolet's lookups never leak into the next.
            for(int m=0;m<length;m++){
                HashMap assigned_infolet= new HashMap();
                columnNodeTemp=columnNodes.item(m);
                chidNodeList=columnNodeTemp.getChildNodes();
                int x_metric_id=0;
                int x_column_sequence=0;
                String axisnum="0";
                int childLength=chidNodeList.getLength();
                for(int l=0;l<childLength;l++){

                    Node column1=chidNodeList.item(l);
                    String columnName=column1.getNodeName();
                    String columnValue=getTheNodeValue(column1);
                    // These five values are copied as raw text and sent unchanged.
                    if(columnName.equals("COLOR")||columnName.equals("DISPLAY_NAME")||columnName.equals("XML")||columnName.equals("COMMENTS")||columnName.equals("COLUMN_NAME")){

                        assigned_infolet.put(columnName,columnValue);

                        log(columnName+"=>"+columnValue);
                    }else if(columnName.equals("INCLUDE_TOOLTIP")){
                        String include_tool_tip=columnValue;

                        log(columnName+"=>"+columnValue);
                        // Y marks the column as a tooltip by forcing axis -1, whatever AXIS_NUM
                        // says. Any other value sets axisnum to 0, which leaves the AXIS_NUM
                        // lookup in charge.
                        if(include_tool_tip.equals("Y")){
                            axisnum="-1";
                        }else{
                            axisnum="0";
                        }
                    }else if(columnName.equals("DISPLAY")){

                        String dispalyColumnValue=getTheNodeValue(column1);

                        String display="";
                        // DISPLAY Y becomes "T" and anything else becomes an empty string. This
                        // differs from DISPLAY_DATE in processPresentations, which uses "F" for
                        // the other case.
                        if(dispalyColumnValue.equals("Y")){
                            display ="T";
                        }else{
                            display ="";
                        }
                        assigned_infolet.put(columnName,display);

                    }else if(columnName.equals("AXIS_NUM")){
                        // With no matching lookup row, the original meaning text is kept. This
                        // lookup and the CHART_TYPE one have no try of their own, so a
                        // SQLException here reaches the outer catch and skips all remaining
                        // assigned infolets of this chart.
                        String lookup_type="AXIS_NUM";
                        PreparedStatement st=con.prepareStatement("SELECT lookup_code FROM si_lookups WHERE lookup_type='"+lookup_type+"' and meaning=?");

                        log("SELECT lookup_code FROM si_lookups WHERE lookup_type='"+lookup_type+"' and meaning='"+columnValue+"'");
                        st.setString(1,columnValue);
                        ResultSet rs=st.executeQuery();
                        if(rs.next()){
                            columnValue=rs.getString("lookup_code");

                        }
                        rs.close();
                        st.close();
                        assigned_infolet.put(columnName,columnValue);

                        log(columnName+"=>"+columnValue);
                    }else if(columnName.equals("CHART_TYPE")){

                        // presentation_type is reset to null before the lookup, so an unknown
                        // chart type sends null instead of the previous infolet's code.
                        presentation_type=null;
                        String lookup_type="PRESENTATION_TYPE";
                        PreparedStatement st=con.prepareStatement("SELECT lookup_code FROM si_lookups WHERE lookup_type='"+lookup_type+"' and meaning=?");

                        log("SELECT lookup_code FROM si_lookups WHERE lookup_type='"+lookup_type+"' and meaning='"+columnValue+"'");
                        st.setString(1,columnValue);
                        ResultSet rs=st.executeQuery();
                        if(rs.next()){
                            presentation_type=rs.getString("lookup_code");

                        }
                        rs.close();
                        st.close();
                        assigned_infolet.put(columnName,columnValue);
                    }else if(columnName.equals("ASSIGNED_INFOLET_NAME")){
                        // ASSIGNED_INFOLET_NAME must come before ASSIGNED_INFOLET_COLUMN_NAME,
                        // because the column lookup below uses the metric id found here.
                        try{
                            PreparedStatement st=con.prepareStatement("SELECT metric_id FROM si_metrics_t WHERE metric_name=? and enterprise_id="+enterpriseId+"");
                            log("SELECT metric_id FROM si_metrics_t WHERE metric_name='"+columnValue+"' and enterprise_id="+enterpriseId+"");
                            st.setString(1,columnValue);
                            ResultSet rs=st.executeQuery();
                            if(rs.next()){

                                x_metric_id =  rs.getInt("metric_id");
                            }
                            rs.close();
                            st.close();
                        }catch(SQLException se){
                            log("SQL EXCEPTION IN EXECUTE======="+se.toString());

                        }catch(Exception e){
                            log("EXCEPTION IN EXECUTE======="+e);

                        }
                    }else if(columnName.equals("ASSIGNED_INFOLET_COLUMN_NAME")){
                        try{
                            String addQuery="SELECT column_sequence FROM si_metric_columns WHERE metric_id="+x_metric_id+" AND result_column_name=?";
                            PreparedStatement st=con.prepareStatement(addQuery);
                            log("SELECT column_sequence FROM si_metric_columns WHERE metric_id="+x_metric_id+" AND result_column_name='"+columnValue+"'");
                            st.setString(1,columnValue);
                            ResultSet rs=st.executeQuery();
                            if(rs.next()){

                                x_column_sequence =  rs.getInt("column_sequence");
                            }
                            rs.close();
                            st.close();
                        }catch(SQLException se){
                            log("SQL EXCEPTION IN EXECUTE======="+se.toString());

                        }catch(Exception e){
                            log("EXCEPTION IN EXECUTE======="+e);

                        }
                    }
                }try{
                    HashMap param=new HashMap();
                    CallableStatement cstmt=null;
                    String err_msg=null;
                    int err_code=0;
                    int presentationcolumnid=0;

                    try{
                        Statement st=con.createStatement();
                        log("SELECT TO_CHAR(to_date(SYSDATE-1),'mm dd yyyy hh:mm') as startdate from dual");
                        ResultSet rs=st.executeQuery("SELECT TO_CHAR(to_date(SYSDATE-1),'mm dd yyyy hh:mm') as startdate from dual");
                        if(rs.next()){
                            // the fetched date is not passed on
                            rs.getString("startdate");
                        }
                        rs.close();
                        st.close();
                    }catch(SQLException se){
                        log("SQL EXCEPTION IN EXECUTE======="+se.toString());

                    }catch(Exception e){
                        log("EXCEPTION IN EXECUTE======="+e);

                    }

                    param.put("x_mode","INSERT");
                    param.put("x_presentation_id",String.valueOf(presentationId));
                    param.put("x_metric_id",String.valueOf(x_metric_id));
                    param.put("x_column_sequence",String.valueOf(x_column_sequence));
                    param.put("x_display_name",assigned_infolet.get("DISPLAY_NAME"));
                    param.put("x_display",assigned_infolet.get("DISPLAY"));
                    param.put("x_column_name",assigned_infolet.get("COLUMN_NAME"));
                    // A tooltip column sends -1 both as axis and as column id. Otherwise the
                    // AXIS_NUM code is sent, and x_presentation_column_id is not put in the map at
                    // all.
                    if(axisnum.equals("-1")){
                        param.put("x_axis_num",String.valueOf(axisnum));
                        param.put("x_presentation_column_id",String.valueOf("-1"));
                    }else{
                        param.put("x_axis_num",String.valueOf(assigned_infolet.get("AXIS_NUM")));
                    }
                    param.put("x_presentation_type",presentation_type);
                    param.put("x_color",String.valueOf(assigned_infolet.get("COLOR")));
                    param.put("x_created_by",String.valueOf(created_by));
                    param.put("x_last_updated_by",String.valueOf(last_updated_by));
                    param.put("x_xml",assigned_infolet.get("XML"));
                    param.put("x_comments",assigned_infolet.get("COMMENTS"));

                    log("Executing the Process_dashboard_presentation_columns");
                    cstmt =  SQLHelper.prepareCallableStatement(con, param_dashboard_presentation_columns, paramTypes_dashboard_presentation_columns,STORED_PROC_NAME_PRESENTATION_COLUMNS, param, false);
                    cstmt.execute();

                    // Position 16 is x_presentation_column_id, the value later passed to the
                    // filter and colour methods. Positions 19 and 20 are the error code and
                    // message.
                    presentationcolumnid = cstmt.getInt(16);
                    log("Presentation Column id ="+presentationcolumnid);

                    err_code =  cstmt.getInt(19);
                    err_msg =    cstmt.getString(20);

                    try{
                        Statement st=con.createStatement();

                        // tooltip columns are marked with id -1
                        String sql12="UPDATE SI_PRESENTATION_COLUMNS  SET  PRESENTATION_COLUMN_ID=-1 WHERE AXIS_NUM=-1";

                        log(sql12);
                        // The UPDATE has no presentation condition. It sets the id to -1 on every
                        // row of SI_PRESENTATION_COLUMNS with AXIS_NUM -1, and it runs before the
                        // commit or rollback below.
                        st.executeUpdate(sql12);

                        st.close();

                    }catch(SQLException se){

                        log("SQL EXCEPTION IN EXECUTE======="+se.toString());

                    }catch(Exception e){
                        log("EXCEPTION IN EXECUTE======="+e);

                    }
                    log("error code no.:"+err_code);
                    if(err_code!=0){
                        con.rollback();
                        log("error_alert======="+err_msg);
                    }else{
                        con.commit();
                        // The check uses the id read from output 16 before the UPDATE above, so
                        // that UPDATE does not affect whether filters and colours are added.
                        if(presentationcolumnid!=-1){
                            // These three calls search this assigned infolet's element, so each
                            // column gets only its own filters and colour conditions, with its
                            // column id.
                            processFilterDetail(con,columnNodeTemp,presentationId,enterpriseName,presentationcolumnid,dashBoardId,enterpriseId,created_by,last_updated_by);
                            processInfoletFilterDetail(con,columnNodeTemp,presentationId,enterpriseName,presentationcolumnid,dashBoardId,enterpriseId,created_by,last_updated_by,x_metric_id);

                            processPresentationColorDetail(con,columnNodeTemp,presentationId,enterpriseName,presentationcolumnid,dashBoardId,enterpriseId,created_by,last_updated_by);

                        }
                    }

                }catch(SQLException se){
                    log("SQL EXCEPTION IN EXECUTE======="+se.toString());

                }catch(Exception e){
                    log("EXCEPTION IN EXECUTE======="+e);

                }
            }
        }catch(Exception ex){

        }
    }

    /**
     * For each DASHBOARD_CHART anywhere in the document, this reads the chart's fields, translates
     * interval type and presentation type through lookups, and creates the chart with
     * si_insert_presentations. After a committed chart, it writes the chart's columns, properties
     * and statistics under the new presentation id.
     */
    public void processPresentations(Connection con,Document doc,String enterpriseName,int dashBoardId,int enterpriseId,int created_by,int last_updated_by,int user_id)
    {
        try {
            NodeList columnNodes=doc.getDocumentElement().getElementsByTagName("DASHBOARD_CHART");

            Node columnNodeTemp=null;
            NodeList chidNodeList=null;
            log(" No of color columns Length=>"+columnNodes.getLength());
            int length=columnNodes.getLength();

            for(int m=0;m<length;m++){
                HashMap hm= new HashMap();
                columnNodeTemp= columnNodes.item(m);
                chidNodeList=columnNodeTemp.getChildNodes();
                int childLength=chidNodeList.getLength();

                for(int l=0;l<childLength;l++){

                    Node columnNode=chidNodeList.item(l);
                    String columnName=columnNode.getNodeName();
                    String columnValue=getTheNodeValue(columnNode);
                    // These seven fields are copied as raw text. Any other child element of the
                    // chart is ignored here and read later by the methods called below.
                    if(columnName.equals("PRESENTATION_NAME")||columnName.equals("PRESENTATION_POSITION")||columnName.equals("BASE_INTERVAL")||columnName.equals("DESCRIPTION")||columnName.equals("DISPLAY_INTERVAL")||columnName.equals("XML")||columnName.equals("COMMENTS")){

                        hm.put(columnName,columnValue);
                        log(columnName+"=>"+columnValue);
                    }else if(columnName.equals("DISPLAY_DATE")){

                        String dispalyColumnValue=getTheNodeValue(columnNode);
                        String display="";
                        // DISPLAY_DATE Y becomes "T", and any other value becomes "F".
                        if(dispalyColumnValue.equals("Y")){
                            display ="T";
                        }else{
                            display ="F";
                        }
                        hm.put(columnName,display);
                    }else if(columnName.equals("DISPLAY_INTERVAL_TYPE")){

                        // With no lookup match, the original meaning text is kept. This query has
                        // no try of its own, so a SQLException ends the loop over the remaining
                        // charts through the outer catch, which logs it.
                        String lookup_type="DISP_IN_TYPE";
                        PreparedStatement st=con.prepareStatement("SELECT lookup_code FROM si_lookups WHERE lookup_type='"+lookup_type+"' and meaning=?");

                        log("SELECT lookup_code FROM si_lookups WHERE lookup_type='"+lookup_type+"' and meaning='"+columnValue+"'");
                        st.setString(1,columnValue);
                        ResultSet rs=st.executeQuery();
                        if(rs.next()){
                            columnValue=rs.getString("lookup_code");

                        }
                        rs.close();
                        st.close();
                        hm.put(columnName,columnValue);
                    }else if(columnName.equals("PRESENTATION_TYPE")){
                        String lookup_type="PRESENTATION_TYPE";
                        PreparedStatement st=con.prepareStatement("SELECT lookup_code FROM si_lookups WHERE lookup_type='"+lookup_type+"' and meaning=?");

                        log("SELECT lookup_code FROM si_lookups WHERE lookup_type='"+lookup_type+"' and meaning='"+columnValue+"'");
                        st.setString(1,columnValue);
                        ResultSet rs=st.executeQuery();
                        if(rs.next()){
                            columnValue=rs.getString("lookup_code");

                        }
                        rs.close();
                        st.close();
                        hm.put(columnName,columnValue);
                    }

                }
                try{
                    HashMap param=new HashMap();
                    CallableStatement cstmt=null;
                    String err_msg=null;
                    int err_code=0;
                    int presentationId=0;

                    try{
                        Statement st=con.createStatement();
                        log("SELECT TO_CHAR(to_date(SYSDATE-1),'mm dd yyyy hh:mm') as startdate from dual");
                        ResultSet rs=st.executeQuery("SELECT TO_CHAR(to_date(SYSDATE-1),'mm dd yyyy hh:mm') as startdate from dual");
                        if(rs.next()){
                            // the fetched date is not passed on
                            rs.getString("startdate");
                        }
                        rs.close();
                        st.close();
                    }catch(SQLException se){
                        log("SQL EXCEPTION IN EXECUTE======="+se.toString());

                    }catch(Exception e){
                        log("EXCEPTION IN EXECUTE======="+e);

                    }

                    param.put("x_mode","INSERT");
                    param.put("x_enterprise_id",String.valueOf(enterpriseId));
                    param.put("x_dashboard_id",String.valueOf(dashBoardId));

                    param.put("x_description",hm.get("DESCRIPTION"));
                    // String.valueOf sends "null" for a missing name, type, interval, display date
                    // or position. DESCRIPTION, XML and COMMENTS stay real nulls.
                    param.put("x_presentation_name",String.valueOf(hm.get("PRESENTATION_NAME")));
                    param.put("x_presentation_type",String.valueOf(hm.get("PRESENTATION_TYPE")));

                    param.put("x_display_interval",String.valueOf(hm.get("DISPLAY_INTERVAL")));
                    param.put("x_display_interval_type",String.valueOf(hm.get("DISPLAY_INTERVAL_TYPE")));
                    param.put("x_base_interval",String.valueOf(hm.get("BASE_INTERVAL")));
                    param.put("x_display_date",String.valueOf(hm.get("DISPLAY_DATE")));
                    param.put("x_base_interval",String.valueOf(hm.get("BASE_INTERVAL")));

                    param.put("x_created_by",String.valueOf(created_by));
                    param.put("x_last_updated_by",String.valueOf(last_updated_by));
                    param.put("x_xml",hm.get("XML"));
                    param.put("x_comments",hm.get("COMMENTS"));
                    param.put("x_presentation_position",String.valueOf(hm.get("PRESENTATION_POSITION")));

                    log("Executing the Process_dashboard_presnetations");
                    cstmt =  SQLHelper.prepareCallableStatement(con, param_dashboard_presentations, paramTypes_dashboard_presentations,STORED_PROC_NAME_PRESENTATION, param, false);
                    cstmt.execute();

                    // Position 3 is the presentation id produced by the procedure, and positions
                    // 20 and 21 are the error code and message. All of them are read before any
                    // commit or rollback.
                    presentationId = cstmt.getInt(3);
                    log("Presentation id ="+presentationId);

                    err_code =  cstmt.getInt(20);
                    err_msg =    cstmt.getString(21);
                    log("error code no.:"+err_code);
                    try{
                        Statement st=con.createStatement();
                        // The UPDATE has no key condition, so every row of SI_PRESENTATIONS_T with
                        // an associated report id of 0 gets NULL, not only this chart's row.
                        String sql12="UPDATE SI_PRESENTATIONS_T SET  associated_report_ID=NULL WHERE associated_report_ID=0";
                        log(sql12);
                        st.executeUpdate(sql12);
                        st.close();

                    }catch(SQLException se){
                        log("SQL EXCEPTION IN EXECUTE======="+se.toString());

                    }catch(Exception e){
                        log("EXCEPTION IN EXECUTE======="+e);

                    }
                    if(err_code!=0){
                        con.rollback();
                        log("error_alert======="+err_msg);
                    }else{
                        // Columns, properties and statistics are written only after the chart row
                        // commits, each with its new presentation id. A failed chart skips all
                        // three.
                        con.commit();
                        processPresentationsColumns(con,columnNodeTemp,enterpriseName,dashBoardId,enterpriseId,created_by,last_updated_by,presentationId,user_id);
                        processPresentationProperties(con,columnNodeTemp,presentationId,enterpriseName,dashBoardId,enterpriseId,created_by,last_updated_by,user_id);
                        processPresentationStatistics(con,columnNodeTemp,presentationId,enterpriseName,dashBoardId,enterpriseId,created_by,last_updated_by,user_id);

                    }

                }catch(SQLException se){
                    log("SQL EXCEPTION IN EXECUTE======="+se.toString());

                }catch(Exception e){
                    log("EXCEPTION IN EXECUTE======="+e);

                }
            }
        }catch(Exception ex){
            log("EXCEPTION IN EXECUTE======="+ex);
        }
    }

    /**
     * Second-pass counterpart of processPresentations. For each DASHBOARD_CHART, it finds the
     * already stored presentation by name within the given dashboard and enterprise. It then
     * writes that chart's links to other dashboards and to reports.
     */
    public void findprocessPresentations(Connection con,Document doc,String enterpriseName,int dashBoardId,int enterpriseId,int created_by,int last_updated_by,int user_id)
    {
        try {
            NodeList columnNodes=doc.getDocumentElement().getElementsByTagName("DASHBOARD_CHART");

            Node columnNodeTemp=null;
            NodeList chidNodeList=null;
            log(" No of color columns Length=>"+columnNodes.getLength());
            int length=columnNodes.getLength();

            for(int m=0;m<length;m++){
                HashMap hm= new HashMap();
                columnNodeTemp= columnNodes.item(m);
                chidNodeList=columnNodeTemp.getChildNodes();
                int childLength=chidNodeList.getLength();

                for(int l=0;l<childLength;l++){

                    Node columnNode=chidNodeList.item(l);
                    String columnName=columnNode.getNodeName();
                    String columnValue=getTheNodeValue(columnNode);

                    if(columnName.equals("PRESENTATION_NAME")||columnName.equals("PRESENTATION_POSITION")||columnName.equals("BASE_INTERVAL")||columnName.equals("DESCRIPTION")||columnName.equals("DISPLAY_INTERVAL")||columnName.equals("XML")||columnName.equals("COMMENTS")){
                        hm.put(columnName,columnValue);
                    }else if(columnName.equals("DISPLAY_DATE")){

                        String dispalyColumnValue=getTheNodeValue(columnNode);
                        String display="";
                        if(dispalyColumnValue.equals("Y")){
                            display ="T";
                        }else{
                            display ="F";
                        }
                        hm.put(columnName,display);
                    }else if(columnName.equals("DISPLAY_INTERVAL_TYPE")){

                        PreparedStatement st=con.prepareStatement("SELECT lookup_code FROM si_lookups WHERE lookup_type='"+"DISP_IN_TYPE"+"' and meaning=?");
                        st.setString(1,columnValue);
                        ResultSet rs=st.executeQuery();
                        if(rs.next()){
                            columnValue=rs.getString("lookup_code");

                        }
                        rs.close();
                        st.close();
                        hm.put(columnName,columnValue);
                    }else if(columnName.equals("PRESENTATION_TYPE")){
                        PreparedStatement st=con.prepareStatement("SELECT lookup_code FROM si_lookups WHERE lookup_type='"+"PRESENTATION_TYPE"+"' and meaning=?");
                        st.setString(1,columnValue);
                        ResultSet rs=st.executeQuery();
                        if(rs.next()){
                            columnValue=rs.getString("lookup_code");

                        }
                        rs.close();
                        st.close();
                        hm.put(columnName,columnValue);
                    }

                }
                // With no matching presentation, presentationId stays 0, and the two link methods
                // still run and write their rows under presentation 0.
                int presentationId=0;
                try{
                    String presentation_id_query="SELECT SIP.PRESENTATION_ID as presentation_id  FROM SI_PRESENTATIONS SIP,SI_DASHBOARD_PRESENTATIONS SIDB WHERE SIP.PRESENTATION_ID=SIDB.PRESENTATION_ID \tAND SIDB.DASHBOARD_ID="+dashBoardId+" \tAND enterprise_id="+enterpriseId+" and presentation_name=?";
                    PreparedStatement st=con.prepareStatement(presentation_id_query);
                    // A chart without PRESENTATION_NAME searches for the literal text "null".
                    st.setString(1,String.valueOf(hm.get("PRESENTATION_NAME")));
                    ResultSet rs=st.executeQuery();
                    if(rs.next()){
                        presentationId=rs.getInt("presentation_id");
                    }
                    rs.close();
                    st.close();
                    log("presentationid ="+presentationId);
                    processPresentationAssoicateddashboardDetails(con,columnNodeTemp,presentationId,enterpriseName,dashBoardId,enterpriseId,created_by,last_updated_by,user_id);
                    processPresentationReportDetails(con,columnNodeTemp,presentationId,enterpriseName,dashBoardId,enterpriseId,created_by,last_updated_by,user_id);
                }catch(SQLException se){
                    log("SQL EXCEPTION IN EXECUTE======="+se.toString());

                }catch(Exception e){
                    log("EXCEPTION IN EXECUTE======="+e);

                }
            }

        }catch(Exception ex){

        }

    }

    /**
     * Second-pass dashboard lookup. It resolves the enterprise, the SYSTEMI user used as creator
     * and updater, and the owning user from USER_NAME. It then finds the existing dashboard of the
     * same name and owner. When found, it adds the charts' associated links and records the source
     * dashboard from SOURCE_DASHBOARD_NAME and SOURCE_DASHBOARD_USER_NAME. It returns that
     * dashboard's id, or 0.
     */
    private int findDashboardDetails(Connection con,Document doc,String enterpriseName)
    {
        Element root=doc.getDocumentElement();
        Statement st=null;
        PreparedStatement ps=null;
        ResultSet rs=null;
        int x_dashboard_id=0;
        int enterpriseId=0;

        int CREATED_BY=0;
        int LAST_UPDATED_BY=0;
        String systemi_user="SYSTEMI";

        int user_id=0;

        try{
            // An unknown enterprise leaves enterpriseId 0. Every later lookup then runs against
            // enterprise 0 instead of failing.
            ps=con.prepareStatement("SELECT enterprise_id FROM si_ent WHERE enterprise_name=?");
            ps.setString(1,enterpriseName);
            rs=ps.executeQuery();
            if(rs.next()){
                enterpriseId =  rs.getInt("enterprise_id");
            }
            rs.close();
            ps.close();
            st=con.createStatement();
            rs=st.executeQuery("SELECT user_id FROM si_users WHERE enterprise_id='"+enterpriseId+"'AND user_name='"+systemi_user+"'");
            if(rs.next()){
                CREATED_BY =  rs.getInt("user_id");
                LAST_UPDATED_BY =  rs.getInt("user_id");
            }
            rs.close();
            st.close();

        }catch(SQLException se){
            log("SQL EXCEPTION IN EXECUTE======="+se.toString());

        }catch(Exception e){
            log("EXCEPTION IN EXECUTE======="+e);

        }

        log("  ROOT ELEMENT == "+root.getTagName());

        NodeList nodes = root.getChildNodes();
        int source_dashboard_id=0;
        int associated_user_id=0;
        String associated_dashboard_name=null;

        HashMap hm_dashboard=new HashMap();
        for(int Dashboardetail=0;Dashboardetail<nodes.getLength(); Dashboardetail++)
        {
            String dashboardDetail="";
            NodeList bildetails=null;
            Node nd;
            nd = nodes.item(Dashboardetail);
            // Only element children with content are read, and each value is the first child's
            // text. That is null when the element starts with a nested element, and equals on the
            // flag values then fails.
            if(nd.hasChildNodes() && nd.getNodeType()==Node.ELEMENT_NODE)
            {
                bildetails = nd.getChildNodes();
                dashboardDetail = nd.getNodeName();
                String value=bildetails.item(0).getNodeValue();
                if(dashboardDetail.equals("SHARE_DASHBOARD")){
                    if(value.equals("Y")){
                        value="1";
                    }else{
                        value="0";
                    }
                }else if(dashboardDetail.equals("DISPLAY_IN_TREE")){
                    if(value.equals("Y")){
                        value="1";
                    }else{
                        value="0";
                    }

                }else if(dashboardDetail.equals("DEFAULT_DASHBOARD")){
                    if(value.equals("Y")){
                        value="1";
                    }else{
                        value="0";
                    }

                }else if(dashboardDetail.equals("USER_NAME")){

                    // All dashboard lookups below filter on this user id, so a dashboard is found
                    // only under its owning user; an unknown user leaves 0.
                    try{
                        ps=con.prepareStatement("SELECT USER_ID FROM SI_USERS_T WHERE USER_NAME=? and enterprise_id="+enterpriseId+"");
                        ps.setString(1,value);
                        rs=ps.executeQuery();

                        if(rs.next()){
                            user_id =  rs.getInt("USER_ID");
                        }
                        rs.close();
                        ps.close();

                    }catch(SQLException se){
                        log("SQL EXCEPTION IN EXECUTE======="+se.toString());

                    }catch(Exception e){
                        log("EXCEPTION IN EXECUTE======="+e);

                    }
                }else if(dashboardDetail.equals("SOURCE_DASHBOARD_NAME")){

                    // The source dashboard is identified by both name and its own owner, resolved
                    // separately through SOURCE_DASHBOARD_USER_NAME.
                    associated_dashboard_name=value;
                }else if(dashboardDetail.equals("SOURCE_DASHBOARD_USER_NAME")){
                    try{
                        ps=con.prepareStatement("SELECT USER_ID FROM SI_USERS_T WHERE USER_NAME=? and enterprise_id="+enterpriseId+"");
                        ps.setString(1,value);
                        rs=ps.executeQuery();

                        if(rs.next()){
                            associated_user_id =  rs.getInt("USER_ID");
                        }
                        rs.close();
                        ps.close();

                    }catch(SQLException se){
                        log("SQL EXCEPTION IN EXECUTE======="+se.toString());

                    }catch(Exception e){
                        log("EXCEPTION IN EXECUTE======="+e);

                    }
                }
                hm_dashboard.put(dashboardDetail,value);
            }

        }
        try{
            // When no dashboard of this name, owner and enterprise exists, the method returns 0
            // without writing anything.
            String dashboardId_query="SELECT A.DASHBOARD_ID dashboard_id FROM SI_DASHBOARDS_T A,SI_USER_DASHBOARDS  B  WHERE A.DASHBOARD_ID=B.DASHBOARD_ID AND A.DASHBOARD_NAME=? AND USER_ID="+user_id+" and enterprise_id="+enterpriseId+"";
            ps=con.prepareStatement(dashboardId_query);
            ps.setString(1,String.valueOf(hm_dashboard.get("DASHBOARD_NAME")));
            rs=ps.executeQuery();
            if(rs.next()){
                x_dashboard_id =  rs.getInt("dashboard_id");
            }
            rs.close();
            ps.close();

            log("dashboardid ="+x_dashboard_id);
            if(x_dashboard_id!=0){

                findprocessPresentations(con,doc,enterpriseName,x_dashboard_id,enterpriseId,CREATED_BY,LAST_UPDATED_BY,user_id);

                try{
                    // link the dashboard to the dashboard it was copied from
                    String query="SELECT A.DASHBOARD_ID dashboard_id FROM SI_DASHBOARDS_T A,SI_USER_DASHBOARDS  B  WHERE A.DASHBOARD_ID=B.DASHBOARD_ID AND A.DASHBOARD_NAME=? AND USER_ID="+associated_user_id+" and enterprise_id="+enterpriseId+"";
                    ps=con.prepareStatement(query);
                    log("SELECT A.DASHBOARD_ID dashboard_id FROM SI_DASHBOARDS_T A,SI_USER_DASHBOARDS  B  WHERE A.DASHBOARD_ID=B.DASHBOARD_ID AND A.DASHBOARD_NAME='"+associated_dashboard_name+"' AND USER_ID="+associated_user_id+" and enterprise_id="+enterpriseId+"");
                    ps.setString(1,associated_dashboard_name);
                    rs=ps.executeQuery();
                    if(rs.next()){
                        source_dashboard_id =  rs.getInt("dashboard_id");
                    }
                    rs.close();
                    ps.close();

                    // When the source dashboard is not found, this writes 0 into
                    // source_dashboard_id. The update is committed directly, with no row-count or
                    // error-code check.
                    String sql="UPDATE si_dashboards_t   SET source_dashboard_id="+source_dashboard_id+" WHERE dashboard_id="+x_dashboard_id+"";
                    log(sql);

                    st=con.createStatement();
                    st.executeUpdate(sql);
                    con.commit();
                    st.close();

                }catch(SQLException se){
                    log("SQL EXCEPTION IN EXECUTE======="+se.toString());

                }catch(Exception e){
                    log("EXCEPTION IN EXECUTE======="+e);

                }
            }
        }catch(SQLException se){
            log("SQL EXCEPTION IN EXECUTE======="+se.toString());

        }catch(Exception e){
            log("EXCEPTION IN EXECUTE======="+e);

        }

        return x_dashboard_id;
    }

    /**
     * Main-pass dashboard import. It resolves the enterprise, creator and owner the same way as
     * findDashboardDetails, then records a version entry through ImportDriver. If that version
     * step does not stop the import, it creates the dashboard with process_dashboards, updates the
     * version record with the resulting id and writes all charts through processPresentations. It
     * returns the dashboard id.
     */
    private int processDashboardDetails(Connection con,Document doc,String enterpriseName)
    {
        Element root=doc.getDocumentElement();
        Statement st=null;
        PreparedStatement ps=null;
        ResultSet rs=null;
        int x_dashboard_id=0;
        int enterpriseId=0;

        int CREATED_BY=0;
        int LAST_UPDATED_BY=0;
        String systemi_user="SYSTEMI";

        int user_id=0;

        try{
            ps=con.prepareStatement("SELECT enterprise_id FROM si_ent WHERE enterprise_name=?");
            ps.setString(1,enterpriseName);
            rs=ps.executeQuery();
            if(rs.next()){
                enterpriseId =  rs.getInt("enterprise_id");
            }
            rs.close();
            ps.close();
            st=con.createStatement();
            rs=st.executeQuery("SELECT user_id FROM si_users WHERE enterprise_id='"+enterpriseId+"'AND user_name='"+systemi_user+"'");
            if(rs.next()){
                CREATED_BY =  rs.getInt("user_id");
                LAST_UPDATED_BY =  rs.getInt("user_id");
            }
            rs.close();
            st.close();

        }catch(SQLException se){
            log("SQL EXCEPTION IN EXECUTE======="+se.toString());

        }catch(Exception e){
            log("EXCEPTION IN EXECUTE======="+e);

        }

        log("  ROOT ELEMENT == "+root.getTagName());

        NodeList nodes = root.getChildNodes();
        String version_number=null;
        String username=null;

        HashMap hm_dashboard=new HashMap();
        for(int Dashboardetail=0;Dashboardetail<nodes.getLength(); Dashboardetail++)
        {
            String dashboardDetail="";
            NodeList bildetails=null;
            Node nd;
            nd = nodes.item(Dashboardetail);
            if(nd.hasChildNodes() && nd.getNodeType()==Node.ELEMENT_NODE)
            {
                bildetails = nd.getChildNodes();
                dashboardDetail = nd.getNodeName();
                String value=bildetails.item(0).getNodeValue();
                // The version number is kept separately for the version insert and update. It is
                // also stored in hm_dashboard, but no procedure parameter reads it.
                if(dashboardDetail.equals("VERSION_NUMBER")){
                    version_number=value;
                }else if(dashboardDetail.equals("SHARE_DASHBOARD")){
                    if(value.equals("Y")){
                        value="1";
                    }else{
                        value="0";
                    }
                }else if(dashboardDetail.equals("DISPLAY_IN_TREE")){
                    if(value.equals("Y")){
                        value="1";
                    }else{
                        value="0";
                    }

                }else if(dashboardDetail.equals("DEFAULT_DASHBOARD")){
                    if(value.equals("Y")){
                        value="1";
                    }else{
                        value="0";
                    }

                }else if(dashboardDetail.equals("USER_NAME")){

                    try{
                        // username forms half of the version key below, with a null user name
                        // giving the text "null".
                        username=value;
                        ps=con.prepareStatement("SELECT USER_ID FROM SI_USERS_T WHERE USER_NAME=? and enterprise_id="+enterpriseId+"");

                        log("SELECT USER_ID FROM SI_USERS_T WHERE USER_NAME='"+value+"' and enterprise_id="+enterpriseId+"");
                        ps.setString(1,value);
                        rs=ps.executeQuery();

                        if(rs.next()){
                            user_id =  rs.getInt("USER_ID");
                        }
                        rs.close();
                        ps.close();

                    }catch(SQLException se){
                        log("SQL EXCEPTION IN EXECUTE======="+se.toString());

                    }catch(Exception e){
                        log("EXCEPTION IN EXECUTE======="+e);

                    }
                }

                hm_dashboard.put(dashboardDetail,value);
            }

        }
        try{
            HashMap param=new HashMap();
            String x_start_date = null;
            try{
                // yesterday's date, passed as start_date
                st=con.createStatement();
                log("SELECT TO_CHAR(to_date(SYSDATE-1),'mm dd yyyy hh:mm') as startdate from dual");
                rs=st.executeQuery("SELECT TO_CHAR(to_date(SYSDATE-1),'mm dd yyyy hh:mi') as startdate from dual");
                if(rs.next()){
                    x_start_date=rs.getString("startdate");
                }
                rs.close();
                st.close();
            }catch(SQLException se){
                log("SQL EXCEPTION IN EXECUTE======="+se.toString());

            }catch(Exception e){
                log("EXCEPTION IN EXECUTE======="+e);

            }
            // refresh interval in minutes, 0 when hours or minutes are missing or not numeric
            int x_refresh_interval=0;
            try{
                // For example, hours "2" and minutes "30" give 150. A missing element becomes the
                // text "null", parseInt throws, and the interval stays 0.
                x_refresh_interval=Integer.parseInt(""+hm_dashboard.get("REFRESH_DASHBOARD_IN_HOURS"))*60+Integer.parseInt(""+hm_dashboard.get("REFRESH_DASHBOARD_IN_MINUTES"));
            }catch(Exception ex){}

            try{
                // Finds an existing dashboard with the same name, owner and enterprise. Its id, 0
                // if there is none, is what exportGoodConfiguredxml receives.
                String dashboardId_query="SELECT A.DASHBOARD_ID dashboard_id FROM SI_DASHBOARDS_T A,SI_USER_DASHBOARDS  B  WHERE A.DASHBOARD_ID=B.DASHBOARD_ID AND A.DASHBOARD_NAME=? AND USER_ID="+user_id+" and enterprise_id="+enterpriseId+"";
                ps=con.prepareStatement(dashboardId_query);
                ps.setString(1,String.valueOf(hm_dashboard.get("DASHBOARD_NAME")));
                rs=ps.executeQuery();
                if(rs.next()){
                    x_dashboard_id =  rs.getInt("dashboard_id");
                }
                rs.close();
                ps.close();
            }catch(SQLException se){
                log("SQL EXCEPTION IN EXECUTE======="+se.toString());

            }catch(Exception e){
                log("EXCEPTION IN EXECUTE======="+e);

            }
            String XMl="DASHBOARD";
            // The export and the version insert run before anything is written. The version key
            // joins the user name and dashboard name with "****", so U1 and Sales give
            // U1****Sales.
            Clob cl=ImportDriver.exportGoodConfiguredxml(con,x_dashboard_id,XMl);
            String ver_reu = ImportDriver.insertVersionRecord(con,username+"****"+hm_dashboard.get("DASHBOARD_NAME"),XMl,version_number,cl);
            // A result of "1" ends the import here with 0. No dashboard procedure runs, and
            // processPresentations at the end of the method is skipped too.
            if(ver_reu.equals("1")){
                return 0;
            }else{
                param.put("x_mode","INSERT");
                param.put("x_enterprise_id",String.valueOf(enterpriseId));
                param.put("x_dashboard_name",hm_dashboard.get("DASHBOARD_NAME"));
                param.put("x_dashboard_title",hm_dashboard.get("DASHBOARD_TITLE"));
                // x_dashboard_type gets the SHARE_DASHBOARD flag and x_dashboard_position the
                // DEFAULT_DASHBOARD flag, both already turned into "1" or "0" above.
                param.put("x_dashboard_type",String.valueOf(hm_dashboard.get("SHARE_DASHBOARD")));
                param.put("x_dashboard_columns",hm_dashboard.get("DASHBOARD_COLUMNS"));
                param.put("x_dashboard_rows",hm_dashboard.get("DASHBOARD_ROWS"));
                param.put("x_dashboard_position",hm_dashboard.get("DEFAULT_DASHBOARD"));
                param.put("x_dashboard_refresh_interval",String.valueOf(x_refresh_interval));
                param.put("x_user_id",String.valueOf(user_id));
                // x_start_date stays null if the date query above failed.
                param.put("x_start_date",x_start_date);
                param.put("x_created_by",String.valueOf(CREATED_BY));
                param.put("x_last_updated_by",String.valueOf(LAST_UPDATED_BY));

                log("Executing the Process_dashboard");
                CallableStatement cstmt =  SQLHelper.prepareCallableStatement(con, param_dashboard,paramTypes_dashboard,STORED_PROC_NAME_DASHBOARD, param, false);
                cstmt.execute();
                // Position 3 is the dashboard id produced by the procedure, and positions 19 and
                // 20 are the error code and message. x_dashboard_id keeps the value from position
                // 3 even when the error path below rolls back.
                x_dashboard_id = cstmt.getInt(3);
                log("dashboardid ="+x_dashboard_id);
                int err_code = cstmt.getInt(19);
                String err_msg =cstmt.getString(20);
                log("error code no.:"+err_code);
                if(err_code!=0){
                    con.rollback();
                    log("error_alert======="+err_msg);

                }else{
                    con.commit();

                    // The re-query by name only happens when the procedure committed but left
                    // output 3 at 0. updateVersionRecord is called after it, with the procedure's
                    // id, the id found here, or 0 when the name lookup also finds nothing.
                    if(x_dashboard_id==0){
                        String dashboardId_query="SELECT A.DASHBOARD_ID dashboard_id FROM SI_DASHBOARDS_T A,SI_USER_DASHBOARDS  B  WHERE A.DASHBOARD_ID=B.DASHBOARD_ID AND A.DASHBOARD_NAME=? AND USER_ID="+user_id+" and enterprise_id="+enterpriseId+"";
                        ps=con.prepareStatement(dashboardId_query);
                        ps.setString(1,String.valueOf(hm_dashboard.get("DASHBOARD_NAME")));
                        rs=ps.executeQuery();
                        if(rs.next()){
                            x_dashboard_id =  rs.getInt("dashboard_id");
                        }
                        rs.close();
                        ps.close();
                    }
                    ImportDriver.updateVersionRecord(con,username+"****"+hm_dashboard.get("DASHBOARD_NAME"),XMl,version_number,x_dashboard_id);

                    log("dashboardid ="+x_dashboard_id);

                }
            }

        }catch(SQLException se){
            log("SQL EXCEPTION IN EXECUTE======="+se.toString());

        }catch(Exception e){
            log("EXCEPTION IN EXECUTE======="+e);

        }
        // This runs whenever the version check did not return early, including after a rollback or
        // a caught exception. It uses whatever dashboard id is held at that point.
        processPresentations(con,doc,enterpriseName,x_dashboard_id,enterpriseId,CREATED_BY,LAST_UPDATED_BY,user_id);

        return x_dashboard_id;
    }

    /**
     * Static so that the static entry points and every instance method share ImportDriver's log
     * output.
     */
    private static void log(String msg) {
        ImportDriver.log(msg);
    }
}
