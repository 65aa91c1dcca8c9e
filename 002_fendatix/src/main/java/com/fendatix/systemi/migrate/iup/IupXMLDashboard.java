package com.fendatix.systemi.migrate.iup;

import java.sql.Connection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * This class handles the XML Migration of Dashboard objects.
 */
public final class IupXMLDashboard extends IupXMLlayer implements ObjectImportIf {
    /**
     * Static and public, so a change made through any instance applies to every instance of this
     * class.
     */
    public static int createdby = 1;
    public static int lastupdatedby = 1;
    public int process_status = 0;

    private static final String CLASS_ID = "IupXMLDashboard";
    ConvertData convert=new ConvertData();

    /**
     * 1=2 is never true, so this query always returns an empty result set. dual is Oracle's
     * one-row table, so the statement parses there.
     */
    private static String failed_query="select 1 from dual where 1=2";

	//////////////////////////////Procedure names
    private static String STORED_PROC_NAME_DASHBOARD = "call SI_DASHBOARD_SV.process_dashboards(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * Each call string's placeholder count must equal the length of its name array and of its type
     * array, and the three are kept index-aligned. Here 10 placeholders match
     * insertreport_assosiated and insertreport_paramtypes, 10 entries each.
     */
    private static String STORED_PROC_NAME_REPORTS= "call SI_DASHBOARD_SV.process_chart_report(?,?,?,?,?,?,?,?,?,?)";
    private static String STORED_PROC_NAME_REPORTS_PARAMS= "call SI_DASHBOARD_SV.process_chart_report_mapping(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private static String STORED_PROC_NAME_FILTERS= "call SI_DASHBOARD_SV.process_presentation_filter(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private static String STORED_PROC_NAME_COLOR_CONDITION= "call SI_DASHBOARD_SV.process_chart_color_condition(?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * This call lives in si_metric_sv, not SI_DASHBOARD_SV. Its 17 placeholders match
     * insertfilter_params, whose names have no x_ prefix and put filter_id ahead of mode.
     */
    private static String STORED_PROC_NAME_FILTER_PARAMETERS= "call si_metric_sv.process_filter_parameter(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private static String STORED_PROC_NAME_PRESENTATION= "call SI_DASHBOARD_SV.process_presentations(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private static String STORED_PROC_NAME_PRESENTATION_COLUMNS= "call SI_DASHBOARD_SV.process_presentation_columns(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private static String STORED_PROC_NAME_STATISTICS= "call SI_DASHBOARD_SV.process_chart_statistics(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * Unlike the other calls, process_chart_properties takes no x_mode argument. Its 57
     * placeholders line up with properties_param, which starts at x_dashboard_id.
     */
    private static String STORED_PROC_NAME_PROPERTIES= "call SI_DASHBOARD_SV.process_chart_properties(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private static String STORED_PROC_NAME_ASSDASHBOARD= "call SI_DASHBOARD_SV.process_chart_dash_rel(?,?,?,?,?,?,?,?,?,?)";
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
     * Twenty pairs, one for each name in param_dashboard and each placeholder in
     * process_dashboards. x_dashboard_id carries mode 2, as do the trailing error code and
     * message; every other slot is 0.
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
     * Twenty-one pairs matching param_dashboard_presentations. Only x_presentation_id and the two
     * error slots carry mode 2.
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
    static String[]param_dashboard_presentation_columns=new String[]
                {"x_mode","x_metric_id","x_presentation_id","x_column_sequence",
                        "x_display_name","x_column_name","x_axis_num","x_color",
                        "x_start_date","x_end_date","x_created_by",
                        "x_last_updated_by","last_update_date","x_xml","x_comments",
                        "x_presentation_column_id","x_display","x_presentation_type","x_error_code","x_error_message"}
                ;
    /**
     * Twenty pairs matching param_dashboard_presentation_columns. last_update_date is bound as
     * DATE, and only x_presentation_column_id and the error slots carry mode 2.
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
    static String[]filter_infolet=new String[]
                {"x_mode","x_presentation_id","x_metric_id","x_column_sequence",
                        "x_filter_id","x_filter_name","x_expression","x_created_by","x_last_updated_by",
                        "x_xml","x_comments","x_presentation_column_id","x_error_code",
                        "x_error_message"}
                ;
    /**
     * Fourteen pairs matching filter_infolet. Mode 2 is set on x_metric_id, x_filter_id,
     * x_expression, x_created_by, x_last_updated_by and the two error slots.
     */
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
    /**
     * Seventeen pairs matching insertfilter_params in its own order: the INTEGER filter_id comes
     * first and the VARCHAR mode second.
     */
    public static int[][] insertfilter_paramtypes =new int[][]{
            {java.sql.Types.INTEGER,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},
            {java.sql.Types.INTEGER,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,0},
            {java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,0},
            {java.sql.Types.INTEGER,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,2},
            {java.sql.Types.VARCHAR,2}
    };
    static String[]insertcolor_conditions=new String[]
                {"x_mode","x_presentation_id","x_condition_id","x_condition_name",
                        "x_presentation_column_id","x_condition","x_fill_color","x_created_by",
                        "x_last_updated_by","x_xml","x_comments","x_error_code",
                        "x_error_message"}
                ;
    /**
     * Thirteen pairs matching insertcolor_conditions. x_fill_color is bound as INTEGER, and only
     * the error slots carry mode 2.
     */
    public static int[][] insertcolor_paramtypes =new int[][]{
            {java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},{java.sql.Types.VARCHAR,0},
            {java.sql.Types.INTEGER,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},
            {java.sql.Types.INTEGER,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,2},
            {java.sql.Types.VARCHAR,2}
    };
     static String[]insertreport_assosiated=new String[]
                    {"x_mode","x_dashboard_id","x_presentation_id","x_report_id",
                            "x_created_by","x_last_updated_by","x_comments",
                            "x_xml","x_error_code",
                            "x_error_message"}
                    ;
     /**
      * Ten pairs matching insertreport_assosiated. Only the error code and message carry mode 2.
      */
     public static int[][] insertreport_paramtypes =new int[][]{
             {java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,0},
             {java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},
             {java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},
             {java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},
             {java.sql.Types.INTEGER,2},{java.sql.Types.VARCHAR,2}
     };
    static String[]insertreportparam_assosiated=new String[]{"x_mode","x_parent_dashboard_id","x_parent_presentation_id","x_report_id","x_parameter_name"
                    ,"x_input_metric_id","x_input_column_sequence","x_presentation_column_id","x_input_value","x_created_by","x_last_updated_by","x_xml"
                    ,"x_comments","x_error_code","x_error_message"}
                    ;
    /**
     * Fifteen pairs matching insertreportparam_assosiated. Only the last two carry mode 2.
     */
    public static int[][] insertreportparam_paramtypes =new int[][]{
            {java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,0},
            {java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,0},
            {java.sql.Types.INTEGER,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,2},
            {java.sql.Types.VARCHAR,2}
    };

    static String[]statistics_param=new String[]
                {"x_mode","x_dashboard_id","x_presentation_id","x_lookup_code"
                        ,"x_lookup_type","x_constant","x_subgroup_size","x_color",
                        "x_lower_spec_limit","x_upper_spec_limit","x_label","x_test1",
                        "x_test2","x_test3","x_user_id",
                        "x_xml","x_comments","x_error_code"
                        ,"x_error_message"}
                ;
    /**
     * Nineteen pairs matching statistics_param and the 19 placeholders of
     * process_chart_statistics.
     */
    public static int[][] statistics_paramtypes =new int[][]{
            {java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},{java.sql.Types.VARCHAR,0},
            {java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},
            {java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},
            {java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,0},
            {java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,2},
            {java.sql.Types.VARCHAR,2}
    };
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
    /**
     * Fifty-seven pairs matching properties_param. Every slot but the trailing error code and
     * message is mode 0.
     */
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
    static String[]associateddashboard_param=new String[]
                {"x_mode","x_parent_dashboard_id","x_parent_presentation_id","x_child_dashboard_id"
                        ,"x_created_by","x_last_updated_by","x_comments",
                        "x_xml","x_error_code",
                        "x_error_message"}
                ;
    /**
     * Ten pairs matching associateddashboard_param and process_chart_dash_rel.
     */
    public static int[][] associateddashboard_paramtypes =new int[][]{
            {java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},
            {java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},{java.sql.Types.VARCHAR,0},
            {java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,2},{java.sql.Types.VARCHAR,2}
    };
    static String[]associateddashboard_param_param=new String[]{"x_mode","x_parent_dashboard_id","x_parent_presentation_id","x_child_dashboard_id","x_parameter_name"
                    ,"x_input_metric_id","x_input_column_sequence","x_presentation_column_id","x_input_value","x_created_by","x_last_updated_by","x_xml"
                    ,"x_comments","x_error_code","x_error_message"}
                    ;
    /**
     * Fifteen pairs matching associateddashboard_param_param and process_chart_dash_mapping.
     */
    public static int[][] associateddashboard_param_paramtypes =new int[][]{
            {java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},
            {java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},
            {java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},{java.sql.Types.VARCHAR,0},
            {java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,2},{java.sql.Types.VARCHAR,2}
    };
    /**
     * Each row holds a key, an IUP- code, an XML element name and a display label. DASHBOARD_CHART
     * and CHART_PROPERTIES are also the tag names read by
     * preparePresentationDashboardPropertyElements, so renaming them here alone breaks that
     * lookup.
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
            {"statistics"     ,            "IUP-PRESENTATION-PROPERTIES",     "CHART_PROPERTIES",           "Dashboard Properties Details"},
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
        // All the work is done by the inherited builder; this class only supplies objectListArray,
        // so changes to the dashboard sections belong in that table.
        return getBaseModifiedObjectElement(db,Data_Element,doc,objectType, objectListArray);
    }
    
    /**
     * Collects the chart properties of every DASHBOARD_CHART element, each tagged
     * with the name of its presentation, under one PRESENTATION_PROPERTY_DETAILS element.
     */
    public Element preparePresentationDashboardPropertyElements(Element eAppDataElement, Document doc){
			// The name is not reset for each chart, so PRESENTATION_NAME must come before
			// CHART_PROPERTIES among a chart's children. Otherwise the properties are tagged with
			// the previous chart's name, or with null for the first chart.
			String  presenation_name = null;
			
            // getElementsByTagName matches DASHBOARD_CHART at any depth below eAppDataElement, in
            // document order, not only among its direct children.
            NodeList presentationsNodeList = eAppDataElement.getElementsByTagName("DASHBOARD_CHART");
            
            // This element is created before the loop, so the method returns it even when no chart
            // is found, and never returns null.
            Element ePresentationMain=doc.createElement("PRESENTATION_PROPERTY_DETAILS");
            
            for(int p = 0; p < presentationsNodeList.getLength();p++){
                            Element ePresentation = (Element)presentationsNodeList.item(p);
                            // Only direct children are scanned, so PRESENTATION_NAME and
                            // CHART_PROPERTIES must sit immediately under DASHBOARD_CHART to be
                            // seen.
                            NodeList papram = ePresentation.getChildNodes();
                            for(int l=0;l<papram.getLength();l++)
                            {
                            	Node nodedashboard = papram.item(l);
                            	
                            	if(nodedashboard.getNodeName().equals("PRESENTATION_NAME"))
                            	{
                            		presenation_name = getTheNodeValue(nodedashboard);
                            	}
                            	// hasChildNodes is also true when the content is only whitespace.
                            	// Such a block still yields a CHART_PROPERTIES entry holding just
                            	// PRESENTATION_NAME; a block with no child nodes at all yields
                            	// nothing.
                            	if(nodedashboard.hasChildNodes() && nodedashboard.getNodeName().equals("CHART_PROPERTIES")){
                                    Element eCProperties = doc.createElement("CHART_PROPERTIES");
                                    
                                    Element eCPpresenation_name = doc.createElement("PRESENTATION_NAME");
                                	// CDATA keeps characters such as < and & in the name literal
                                	// instead of escaping them.
                                	Text textNodePresNAme = doc.createCDATASection(presenation_name);
                                	eCPpresenation_name.appendChild(textNodePresNAme);
                                	eCProperties.appendChild(eCPpresenation_name);
                                    
                            		NodeList papramNodes = ((Element)nodedashboard).getChildNodes();
                                    for(int n=0;n<papramNodes.getLength();n++)
                                    {
                                    	Node dashboardNodes = papramNodes.item(n);

                                    	// Only the tags listed here are copied. Any other child of
                                    	// CHART_PROPERTIES is dropped without notice, so a new
                                    	// chart property needs its tag added to this list.
                                    	// Whitespace text nodes fall through because their name is
                                    	// "#text".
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
                                    		// Only element nodes can carry these names, so the
                                    		// cast holds for every match.
                                    		String node_value=getTheNodeValue((Element)dashboardNodes);
	                                	
                                    		// The output tag reuses the input tag name, so readers
                                    		// of the result see the same names as the source XML.
                                    		Element ele_column_name = doc.createElement(dashboardNodes.getNodeName());
                                            Text textNode_column_number = doc.createCDATASection(node_value);
                                            ele_column_name.appendChild(textNode_column_number);
                                            eCProperties.appendChild(ele_column_name);
                                    	}
                                    }
                                    // Each CHART_PROPERTIES block becomes its own entry. A chart
                                    // with two such blocks contributes two entries carrying the
                                    // same presentation name.
                                    ePresentationMain.appendChild(eCProperties);
                                }
                            }
            }
            return ePresentationMain;
   }
}
