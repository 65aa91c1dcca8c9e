/*
 * Moves a push-form definition between an exported XML file and the database: the form header, its
 * fields, input and default parameters, input and default filters with their parameters, and
 * linked reports with their parameters. createResultXML parses the export, pairs each XML node
 * with its matching database row, marks stored rows the XML no longer has, and writes the result
 * to a '.result' file. The import, uninstall and delete routines parse that file, read each
 * section into maps and apply every row through stored procedures or direct SQL, committing or
 * rolling back per row. The header is processed first because its returned metric id keys every
 * later section.
 */
package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import java.util.HashMap;
import org.w3c.dom.CDATASection;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.regex.Pattern;
import java.sql.ParameterMetaData;
import java.util.ArrayList;

/**
 * The helpers called here without a qualifier (getObjectName, createstringarray,
 * combineXMLandDatabaseValues, GetResultsetNodes, checkNodesToDelete, getOperationdetails,
 * debuglog, errorlog), and the enterpriseid field, come from the supertypes. importObject,
 * uninstallObject, deleteObject, getObjectExecutionPlan and showExecutionPlan hand off to the
 * larger import, uninstall, delete and parse routines below. Instance state is small: convert does
 * the name-to-id lookups and process_status holds the success flag. createdby and lastupdatedby
 * are static, so every instance shares them.
 */
public final class IupXMLPushInfolet extends IupXMLlayer implements ObjectImportIf {
    /**
     * Static, so every instance shares it. The parameter import methods reset it to 1 before each
     * procedure call, and its value fills the created-by slot of every stored-procedure map.
     * createResultXML declares its own local final createdby, which hides this field only inside
     * that method.
     */
    public static int createdby = 1;
    /**
     * Shared the same way as createdby. It fills every last-updated-by slot, and the parameter
     * import methods also reset it to 1.
     */
    public static int lastupdatedby = 1;
    /**
     * Turns names into ids for metrics, users, reports, filters, lookups and column sequences. The
     * constructor assigns a new ConvertData again, so each instance has its own translator.
     */
    ConvertData convert = new ConvertData();
    /**
     * Log tag used by the report-parameter methods; the other methods pass the same text as a
     * literal.
     */
    private static final String CLASS_ID = "IupXMLPushInfolet";
    /**
     * Header procedure call. Its placeholder list must stay exactly as long as params_infolet and
     * paramTypes_infolet (30 entries). prepareCallableStatement receives all three together, and
     * the output reads after execution address positions 1, 28 and 29 by number.
     */
    private static String STORED_PROC_NAME_INFOLET = "call si_ems_sv.process_infolet(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * Column procedure, paired with params_infoletColumns (47 names). Its error code and message
     * are read back at positions 46 and 47, so adding a parameter anywhere before them shifts
     * those numbers in processMetricColumnsDBChange.
     */
    private static String STORED_PROC_NAME_INFOLET_COLUMNS = "call si_ems_sv.process_infolet_column(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * Builds or alters the form's data table. It is paired with create_view and createpara_view:
     * it takes the metric id and returns an error code at position 2 and a message at position 3.
     */
    private static String STORED_PROC_NAME_CREATETABLE = "call si_metric_sv.process_ready(?,?,?)";
    /**
     * Shared by the input-parameter and default-parameter imports, which both write rows of the
     * same parameter table. It is paired with insert_params (16 names), and the error is read back
     * at positions 15 and 16.
     */
    private static String STORED_PROC_NAME_PARAMETERS = "call si_ems_sv.process_ems_met_param_import(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * Input filter procedure, paired with inputfilter_infolet. processMetricInputFiltersDBChange
     * reads the status at length-1 and the message at length, which is 12 and 13 for the 13 names
     * listed.
     */
    private static String STORED_PROC_NAME_INPUT_FILTERS = "call si_ems_sv.process_input_filter(?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * Input filter parameter procedure, paired with inputfilter_params (14 names); status at 13,
     * message at 14.
     */
    private static String STORED_PROC_NAME_INPUT_FILTERPARAM = "call si_ems_sv.process_input_fp(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * Default filter procedure, paired with defaultfilter_infolet, which lists the same 13 names
     * as the input filter list.
     */
    private static String STORED_PROC_NAME_DEFAULT_FILTERS = "call si_ems_sv.process_default_filter(?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * Default filter parameter procedure. processMetricDefaultFilterParametersDBChange binds it
     * with the inputfilter_params arrays, whose names are identical to defaultfilter_params, and
     * reads the status at 13 and the message at 14.
     */
    private static String STORED_PROC_NAME_DEFAULT_FILTERPARAM = "call si_ems_sv.process_default_fp(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * Links a report to the form. Paired with metric_reports (11 names); the error is read at 10
     * and 11.
     */
    private static String STORED_PROC_NAME_METRIC_REPORTS = "call si_ems_sv.process_pf_ems_metric_reports(?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * Stores one report parameter mapping. Paired with metric_reports_params (13 names); the error
     * is read at 12 and 13.
     */
    private static String STORED_PROC_NAME_METRIC_REPORT_PARAMS = "call si_ems_sv.process_pf_ems_report_parms(?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * Success flag that importObject reads. The constructor sets it to 0.
     * importPushInfoletParameterObject and uninstallPushInfoletObject set it to 1 at their ends,
     * but only if it is still 0. Apart from the constructor nothing sets it back, so an instance
     * that is used again keeps reporting 1.
     */
    public int process_status = 0;
    public static int nSuccess = 0;
    /**
     * Parameter names for the header procedure, in call order. prepareCallableStatement receives
     * these names together with a map keyed by the same lower-case names, so every map key that
     * processPushInfoletDetails fills must match an entry here exactly.
     */
    static String[] params_infolet = {"metric_id", "metric_name", "enterprise_name", "description", "x_result_table_name", "x_result_database_name", "form_name", "template_name", "template_type", "assignment_text", "start_date", "end_date", "x_created_by", "x_last_updated_by", "metric_category", "reassignment_infolet_id", "use_for_reassignment_flag", "allow_concurrent_update_flag", "electronic_signature_required", "help_file", "data_setup_form", "submission_template_name", "comments", "xml", "offline_flag", "offline_template_name", "allow_save_option", "x_error_code", "x_error_message", "x_push_provider"};
    /**
     * One {java.sql.Types code, flag} pair for each name in params_infolet, at the same index. The
     * entries flagged 2 include the three values read back after execution: metric_id at 1,
     * x_error_code at 28 and x_error_message at 29.
     */
    public static int[][] paramTypes_infolet = {{Types.INTEGER, 2}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 2}, {Types.VARCHAR, 2}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.DATE, 0}, {Types.DATE, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 2}, {Types.VARCHAR, 2}, {Types.INTEGER, 0}};
    /**
     * Column procedure parameter names, in call order. processMetricColumnsDBChange fills a map
     * keyed by these names; some names, such as watermark or manifestation, get no entry from that
     * method.
     */
    static String[] params_infoletColumns = {"x_mode", "metric_id", "column_sequence", "ordering_column_sequence", "user_column_name", "result_column_name", "input_type", "input_value", "field_type", "column_type", "required_flag", "editable", "validate_flag", "upper_case", "number_of_rows", "row_size", "input_metric_id", "display_column_seq", "stored_column_seq", "self_inherited", "default_input_type", "default_input_value", "default_metric_id", "default_column_seq", "new_column_added", "visible_row_size", "multirow_flag", "multirow_group_name", "watermark", "manifestation", "max_print_copies", "preprint_position", "display_format", "display_column_seqs", "created_by", "last_updated_by", "comments", "xml", "spell_check", "rich_text", "submission_display_order", "x_multi_select_lov_delimiter", "x_multirow_name", "x_multirow_id", "x_display_region_name", "x_error_code", "x_error_message"};
    /**
     * Types for params_infoletColumns, one pair per name. The last two pairs are flagged 2; they
     * are the error code and message read at 46 and 47.
     */
    public static int[][] paramTypes_infoletColumns = {{Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 2}, {Types.VARCHAR, 2}};
    /**
     * Names for the table procedure: the metric id going in, then the error code and message
     * coming out.
     */
    private static String[] create_view = {"x_metric_id", "x_error_code", "x_error_message"};
    /**
     * Types for create_view. The two pairs flagged 2 are the positions read back, 2 and 3.
     */
    private static int[][] createpara_view = {{Types.INTEGER, 0}, {Types.INTEGER, 2}, {Types.VARCHAR, 2}};
    /**
     * Names for the parameter-inputs procedure. One call carries both the input half and the
     * default half of a column parameter. That is why the input and default import methods read
     * the half they do not own from the stored row and send it back unchanged.
     */
    static String[] insert_params = {"mode", "metric_id", "column_seq", "parameter_seq", "input_metric_id", "input_column_seq", "input_parameter_type", "default_input_metric_id", "default_input_column_seq", "default_input_parameter_type", "created_by", "last_updated_by", "comments", "xml", "error_code", "error_message"};
    /**
     * Types for insert_params; the pairs flagged 2 are error_code (15) and error_message (16).
     */
    public static int[][] insert_paramtypes = {{Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 2}, {Types.VARCHAR, 2}};
    /**
     * Names for the input filter procedure. filter_name, description and expression come straight
     * from the XML row; filter_id is looked up from the filter name.
     */
    static String[] inputfilter_infolet = {"mode", "metric_id", "column_seq", "filter_id", "filter_name", "description", "expression", "created_by", "last_updated_by", "xml", "comments", "x_error_code", "x_error_message"};
    public static int[][] inputfilterTypes_infolet = {{Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 2}, {Types.VARCHAR, 2}};
    /**
     * Names for the input filter parameter procedure. Both callers shown here send input_value as
     * null.
     */
    static String[] inputfilter_params = {"mode", "metric_id", "column_seq", "filter_id", "parameter_seq", "input_metric_id", "input_column_seq", "input_value", "created_by", "last_updated_by", "xml", "comments", "error_code", "error_message"};
    public static int[][] inputfilter_paramtypes = {{Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 2}, {Types.VARCHAR, 2}};
    /**
     * Default filter names. processMetricDefaultFiltersDBChange fills them the same way as the
     * input filter list, but resolves the source form from DEFAULT_INPUT_SOURCE.
     */
    static String[] defaultfilter_infolet = {"mode", "metric_id", "column_seq", "filter_id", "filter_name", "description", "expression", "created_by", "last_updated_by", "xml", "comments", "x_error_code", "x_error_message"};
    public static int[][] defaultfilterTypes_infolet = {{Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 2}, {Types.VARCHAR, 2}};
    /**
     * Default filter parameter names, identical to inputfilter_params.
     */
    static String[] defaultfilter_params = {"mode", "metric_id", "column_seq", "filter_id", "parameter_seq", "input_metric_id", "input_column_seq", "input_value", "created_by", "last_updated_by", "xml", "comments", "error_code", "error_message"};
    public static int[][] defaultfilter_paramtypes = {{Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 2}, {Types.VARCHAR, 2}};
    /**
     * Names for the report link procedure. x_layout_mode carries 1 for Link and 2 for Inline, as
     * converted in processPushInfoletReportDetails.
     */
    static String[] metric_reports = {"x_mode", "x_report_id", "x_metric_id", "x_layout_mode", "x_display_order", "x_created_by", "x_last_updated_by", "x_comments", "x_xml", "x_error_code", "x_error_message"};
    public static int[][] metric_reports_paramtypes = {{Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 2}, {Types.VARCHAR, 2}};
    /**
     * Names for the report parameter procedure. x_parameter_column_seq carries the report
     * parameter id that ConvertData.getreportParameterId returns.
     */
    static String[] metric_reports_params = {"x_mode", "x_report_id", "x_metric_id", "x_parameter_column_seq", "x_input_metric_id", "x_input_column_seq", "x_input_value", "x_created_by", "x_last_updated_by", "x_comments", "x_xml", "x_error_code", "x_error_message"};
    public static int[][] metric_reports__params_paramtypes = {{Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 2}, {Types.VARCHAR, 2}};
    /**
     * One row per section: {section tag, configuration key passed to createstringarray, XML
     * element tag of one row in the result document, display label}. getModifiedObjectElement
     * hands the whole table to getBaseModifiedObjectElement. For most rows, the first two columns
     * correspond to the branches of processPushInfoletDetails(Connection, String, String).
     */
    static String[][] objectListArray = {{"ByDefault", "IUP-PUSHINFOLET", "INFOLET_DETAILS", "Push Form Details"}, {"metriccolumns", "IUP-PUSHINFOLET_COLUMNS", "PUSH_INFOLET_FIELDS", "PushForm Column Details"}, {"metricparameters", "IUP-PUSHINFOLET_PARAMETERS", "COLUMN_INPUT_PARAMETERS", "PushForm Infolet Parameter Details"}, {"defaultparameters", "IUP-PUSHINFOLET_DEFAULT_PARAMETERS", "COLUMN_DEFAUT_INPUT_PARAMETERS", "PushForm Default Infolet Parameter Details"}, {"presentationfilterparameterdetails", "IUP-DASHBOARD-FILTER_PARAMETERS", "PRESENTATION_METRIC_FILTER_PARAMETER", "PushForm Input Filter Details"}, {"inputfilters", "IUP-PUSHINFOLET_INPUT_FILTERS", "COLUMN_INPUT_FILTERS", "PushForm Input Filter Parameter Details"}, {"defaultfilters", "IUP-PUSHINFOLET_DEFAULT_FILTERS", "COLUMN_DEFAULT_FILTERS", "PushForm Default Filter  Details"}, {"inputfilterparameters", "IUP-PUSHINFOLET_INPUT_FILTER_PARAMETERS", "COLUMN_INPUT_FILTER_PARAMETERS", "PushForm Input Filter Parameter Details"}, {"defaultfilterparameters", "IUP-PUSHINFOLET_DEFAULT_FILTER_PARAMETERS", "COLUMN_DEFAULT_FILTER_PARAMETERS", "PushForm Default Filter Parameter Details"}, {"reports", "IUP-FORM-REPORTS", "REPORTS", "Related Report Details"}, {"reportparameters", "IUP-FORM-REPORTS_PARAM", "REPORT_PARAMETERS", "Related Report Parameter Details"}};

    /**
     * Delegates to the shared base routine and supplies this class's section table,
     * objectListArray.
     */
    public Element getModifiedObjectElement(Connection dbconnection, String type, Document doc, String name) {
        return getBaseModifiedObjectElement(dbconnection, type, doc, name, objectListArray);
    }

    /**
     * A query that can never return a row. Methods use it whenever an id they need is 0, so the
     * same merge and compare calls still run against an empty result set instead of being skipped.
     */
    private static String failed_query = "select 1 from dual where 1=2";

    /**
     * Flattens the nested REPORTS/REPORT_PARAMETERS markup into a list of REPORT_PARAMETERS
     * elements. Each one carries its report's name plus the five copied fields.
     * processFormRelatedReportParameters uses this list both to look up each parameter and as the
     * XML side of its removal check.
     */
    public Element prepareFormparametersElements(Element mainelement, Document doc) {
        Element root = null;
        Element report_params = null;
        Element parameters = null;
        Element element = null;
        NodeList list = null;
        NodeList childlist = null;
        String report_name = null;
        Element infolet_related_reports_params = null;
        // getElementsByTagName walks all descendants in document order, so REPORTS elements at any
        // depth are visited.
        list = mainelement.getElementsByTagName("REPORTS");
        // Container returned to the caller; one child is added for each populated
        // REPORT_PARAMETERS node found.
        infolet_related_reports_params = doc.createElement("ASSOSIATED_REPORT_PARAMETER_DETAILS");
        for (int i = 0; i < list.getLength(); i++) {
            root = (Element) list.item(i);
            childlist = root.getChildNodes();
            for (int ii = 0; ii < childlist.getLength(); ii++) {
                Node node = childlist.item(ii);
                // report_name keeps the value of the most recent REPORT_NAME sibling, even across
                // REPORTS elements. A REPORT_PARAMETERS node gets its own report's name only when
                // that REPORT_NAME comes before it within the same REPORTS element; otherwise it
                // gets the previous report's name or null.
                if (node.getNodeName().equals("REPORT_NAME")) {
                    report_name = getTheNodeValue(node);
                }
                // Text nodes and empty elements have no children, so only populated
                // REPORT_PARAMETERS elements are copied.
                if (node.hasChildNodes()) {
                    if (node.getNodeName().equals("REPORT_PARAMETERS")) {
                        report_params = doc.createElement("REPORT_PARAMETERS");
                        element = doc.createElement("REPORT_NAME");
                        // The report name is repeated inside every parameter element, so each one
                        // can later be looked up on its own by getObjectName(node, "REPORT_NAME").
                        element.appendChild(doc.createCDATASection(report_name));
                        report_params.appendChild(element);
                        debuglog(CLASS_ID, "REPORT name==" + report_name);
                        NodeList param = ((Element) node).getChildNodes();
                        for (int j = 0; j < param.getLength(); j++) {
                            Node child_node = param.item(j);
                            // Only these five tags are copied. Any other child of
                            // REPORT_PARAMETERS is left out of the flattened copy and so plays no
                            // part in the merge.
                            if (child_node.getNodeName().equals("PARAMETER_NAME") || child_node.getNodeName().equals("FILTER_NAME") || child_node.getNodeName().equals("INPUT_INFOLET") || child_node.getNodeName().equals("INPUT_INFOLET_COLUMN") || child_node.getNodeName().equals("INPUT_PARAMETER_TYPE")) {
                                parameters = doc.createElement(child_node.getNodeName());
                                parameters.appendChild(doc.createCDATASection(getTheNodeValue(child_node)));
                                report_params.appendChild(parameters);
                            }
                        }
                        infolet_related_reports_params.appendChild(report_params);
                    }
                }
            }
        }
        return infolet_related_reports_params;
    }

    /**
     * Builds the FORM_RELATED_REPORTS_PARAMS section of the result XML in two passes. First, each
     * flattened XML parameter is merged with its stored row; then all stored rows of the form are
     * compared with the XML to find removals. createResultXML passes the form's metric id as
     * formid, the enterprise id as folderid and the admin user id as orgid. getReportId receives
     * orgid before folderid.
     */
    public Element processFormRelatedReportParameters(Connection dbconnection, Element mainelement, Document doc, int formid, int folderid, int orgid) {
        Element element = null;
        String query = null;
        String objecttype = "IUP-FORM-REPORTS_PARAM";
        PreparedStatement reportstatement = null;
        ResultSet reportresultset = null;
        // A local ConvertData, separate from the convert field; it is used only for the report id
        // lookup.
        ConvertData convert = new ConvertData();
        Element infolet_related_reports_params = null;
        String[][] fields = null;
        String parametername = null;
        String filtername = null;
        NodeList report_params = null;
        infolet_related_reports_params = doc.createElement("FORM_RELATED_REPORTS_PARAMS");
        try {
            // Field list for this section, read from configuration by key. The same array goes to
            // the merge, to GetResultsetNodes and to checkNodesToDelete, so all three work on the
            // same fields.
            fields = createstringarray(dbconnection, objecttype);
            // XML side of the comparison: one REPORT_PARAMETERS element per parameter, each
            // already carrying its REPORT_NAME.
            element = prepareFormparametersElements(mainelement, doc);
            report_params = element.getElementsByTagName("REPORT_PARAMETERS");
            for (int ii = 0; ii <= report_params.getLength() - 1; ii++) {
                Node node = report_params.item(ii);
                // The report id is resolved from the name on every pass; a result of 0 selects
                // failed_query below.
                int report_id = convert.getReportId(dbconnection, getObjectName((Element) node, "REPORT_NAME"), orgid, folderid);
                parametername = getObjectName((Element) node, "PARAMETER_NAME");
                filtername = getObjectName((Element) node, "FILTER_NAME");
                query = null;
                String[] queryparams = null;
                // Both ids are needed to narrow the stored rows. If either is 0, failed_query is
                // used and the node is merged against an empty result.
                if ((formid != 0) && (report_id != 0)) {
                    // With a filter name, a stored row must match both the filter name and the
                    // parameter name, bound in that order. Without one, only the parameter name is
                    // matched.
                    if (filtername != null) {
                        query = "SELECT Si_Iup_Sv.si_xml_get_report_name(report_id) report_name," + "Si_Iup_Sv.si_xml_get_metric_name(input_metric_id) INPUT_INFOLET, " + "(SELECT distinct FILTER_name FROM si_report_filters WHERE report_id=ep.report_id and " + "filter_id = (SELECT filter_id FROM si_reports_param_popup_v WHERE report_id=ep.report_id AND sequence_number=ep.parameter_column_seq)) filter_name, " + "(SELECT parameter_name FROM si_reports_param_popup_v WHERE report_id=ep.report_id AND sequence_number=ep.parameter_column_seq) parameter_name," + "Si_Iup_Sv.si_xml_get_metric_column_name(input_metric_id,input_column_seq) INPUT_INFOLET_COLUMN,Si_Iup_Sv.si_xml_get_display_value('COLUMN_TYPE', 1) INPUT_PARAMETER_TYPE " + "FROM SI_REPORT_EMS_PARAMETERS ep WHERE METRIC_ID=" + formid + " AND report_id=" + report_id + " AND  (SELECT distinct FILTER_name FROM si_report_filters WHERE  report_id=ep.report_id and " + "filter_id = (SELECT filter_id FROM si_reports_param_popup_v WHERE report_id=ep.report_id AND sequence_number=ep.parameter_column_seq))" + "=? and " + " (SELECT parameter_name FROM si_reports_param_popup_v WHERE report_id=ep.report_id AND sequence_number=ep.parameter_column_seq)" + "=?";
                        queryparams = new String[]{filtername, parametername};
                    } else {
                        query = "SELECT Si_Iup_Sv.si_xml_get_report_name(report_id) report_name," + "Si_Iup_Sv.si_xml_get_metric_name(input_metric_id) INPUT_INFOLET, " + "(SELECT distinct FILTER_name FROM si_report_filters WHERE  report_id=ep.report_id and " + "filter_id = (SELECT filter_id FROM si_reports_param_popup_v WHERE report_id=ep.report_id AND sequence_number=ep.parameter_column_seq)) filter_name, " + "(SELECT parameter_name FROM si_reports_param_popup_v WHERE report_id=ep.report_id AND sequence_number=ep.parameter_column_seq) parameter_name," + "Si_Iup_Sv.si_xml_get_metric_column_name(input_metric_id,input_column_seq) INPUT_INFOLET_COLUMN,Si_Iup_Sv.si_xml_get_display_value('COLUMN_TYPE', 1) INPUT_PARAMETER_TYPE " + "FROM SI_REPORT_EMS_PARAMETERS ep WHERE METRIC_ID=" + formid + " AND report_id=" + report_id + " AND  (SELECT parameter_name FROM si_reports_param_popup_v WHERE report_id=ep.report_id AND sequence_number=ep.parameter_column_seq)" + "=?";
                        queryparams = new String[]{parametername};
                    }
                } else
                    query = failed_query;
                debuglog(CLASS_ID, "Query.." + query);
                reportstatement = SQLHelper.prepareStatement(dbconnection, query);
                // prepareStatement may return null. In that case the node is skipped and gets no
                // entry in the output section.
                if (reportstatement != null) {
                    if (queryparams != null) {
                        for (int p = 0; p < queryparams.length; p++) {
                            // JDBC indexes start at 1: the first array entry goes to the first
                            // placeholder. Example: with a filter, filtername binds to 1 and
                            // parametername to 2.
                            reportstatement.setString(p + 1, queryparams[p]);
                        }
                    }
                    reportresultset = SQLHelper.executeQuery(dbconnection, reportstatement);
                    // The merged node is appended whether or not a stored row was found; how it is
                    // marked is decided inside combineXMLandDatabaseValues.
                    infolet_related_reports_params.appendChild(combineXMLandDatabaseValues(reportresultset, (Element) node, doc, "REPORT_PARAMETERS", fields, "REPORT_PARAMETERS", objecttype, dbconnection));
                    // Closed inside the loop because the same two variables are reused on the next
                    // pass and in the second phase.
                    SQLHelper.closeResultSet(reportresultset);
                    SQLHelper.closeStatement(reportstatement);
                }
            }
            // all report parameters stored for the form, compared with the XML ones
            if (formid != 0)
                query = "SELECT Si_Iup_Sv.si_xml_get_report_name(report_id) report_name," + "Si_Iup_Sv.si_xml_get_metric_name(input_metric_id) INPUT_INFOLET, " + "(SELECT distinct FILTER_name FROM si_report_filters WHERE  report_id=ep.report_id and " + "filter_id = (SELECT filter_id FROM si_reports_param_popup_v WHERE report_id=ep.report_id AND sequence_number=ep.parameter_column_seq)) filter_name, " + "(SELECT parameter_name FROM si_reports_param_popup_v WHERE report_id=ep.report_id AND sequence_number=ep.parameter_column_seq) parameter_name," + "Si_Iup_Sv.si_xml_get_metric_column_name(input_metric_id,input_column_seq) INPUT_INFOLET_COLUMN,Si_Iup_Sv.si_xml_get_display_value('COLUMN_TYPE', 1) INPUT_PARAMETER_TYPE " + "FROM SI_REPORT_EMS_PARAMETERS ep WHERE METRIC_ID=" + formid + "";
            else
                query = failed_query;
            debuglog(CLASS_ID, "Query.." + query);
            reportstatement = SQLHelper.prepareStatement(dbconnection, query);
            if (reportstatement != null) {
                reportresultset = SQLHelper.executeQuery(dbconnection, reportstatement);
                // The stored rows are first turned into DATABASE_XML nodes by GetResultsetNodes.
                // checkNodesToDelete then compares them with the flattened XML on REPORT_NAME,
                // PARAMETER_NAME and FILTER_NAME, and its return value replaces the accumulated
                // section.
                infolet_related_reports_params = checkNodesToDelete(infolet_related_reports_params, GetResultsetNodes(reportresultset, fields, doc, "REPORT_PARAMETERS", "DATABASE_XML"), element, "REPORT_PARAMETERS", doc, fields, new String[]{"REPORT_NAME", "PARAMETER_NAME", "FILTER_NAME"}, "REPORT_PARAMETERS", "SINGLENODE", objecttype, dbconnection);
                SQLHelper.closeResultSet(reportresultset);
                SQLHelper.closeStatement(reportstatement);
            }
        } catch (Exception e) {
            // A failure is logged and whatever was built so far is returned, so an SQL or lookup
            // failure does not propagate to createResultXML.
            errorlog(CLASS_ID, "Processing   PushInfolet Report Parameters", "Processing", "" + e);
        } finally {
            try {
                // Closed again in case an exception left them open; errors while closing are
                // ignored.
                SQLHelper.closeResultSet(reportresultset);
                SQLHelper.closeStatement(reportstatement);
            } catch (Exception ex) {
            }
        }
        return infolet_related_reports_params;
    }

   
    
    
    /*-----------------------------------------------------------------------------------------------------------------------
     * Brief Description             :               Finds the reports associated with the push infolet, matches each REPORT_NAME
                                                     of the given xml against the reports stored for the metric and returns them
                                                     under a FORM_RELATED_REPORTS element.
     * Arguments Details             :               con         ==> Connection object.
                                                     root        ==> given xml document. 
                                                     metricId    ==> metric Id
                                                     doc         ==> Document object used for creating Elements.
                                                     sTypeId     ==> type id passed as the last argument of ConvertData.getReportId
                                                     tTypeId     ==> type id passed as the third argument of ConvertData.getReportId
     * Return Type                  :               Element
     *---------------------------------------------------------------------------------------------------------------------
     */

    public Element processFormRelatedReports(Connection con, Element root, Document doc,
					     int metricId, int sTypeId, int tTypeId) {
	
	// The result set and statement are shared by both passes and closed once more in finally.
	ResultSet rs = null;
	PreparedStatement  st=null;
	
	String   TMPQUERY=null;
	String formPrefixKey="IUP-FORM-REPORTS";
	String[][] keyValues = null;
	ConvertData cd  = new ConvertData();
        Element dbElements = doc.createElement("FORM_RELATED_REPORTS");

	try {
	    
	    // Field list for the REPORTS section from configuration; the merge, GetResultsetNodes and
	    // checkNodesToDelete all receive it.
	    keyValues = createstringarray(con, formPrefixKey);
	    
	    // Every REPORTS element in the source XML, at any depth.
	    NodeList origNodeList = root.getElementsByTagName("REPORTS");
	    for (int i = 0; i <= origNodeList.getLength() - 1; i++) {
		Node origNode = origNodeList.item(i);
		// Argument order matters here: tTypeId goes third and sTypeId last. createResultXML passes
		// the admin user id as tTypeId and the enterprise id as sTypeId.
		int targetReportId = cd.getReportId(con, getObjectName((Element) origNode, "REPORT_NAME"), tTypeId, sTypeId);
		TMPQUERY=null;
		// Both the report and the form must resolve to ids before a stored link can be looked up;
		// otherwise failed_query runs.
		if(targetReportId!=0 && metricId != 0) {
		    // DECODE turns the stored layout_mode into the text used in the XML. 1 gives 'Link', 2
		    // gives 'Inline', and any other value, for example 5, falls back to 'Link'.
		    // processPushInfoletReportDetails converts the text back to 1 or 2 on import.
		    TMPQUERY = new StringBuffer().append("SELECT Si_Iup_Sv.si_xml_get_report_name(report_id) report_name,DECODE(layout_mode,1,'Link',2,'Inline',layout_mode,'Link') layout_mode,display_order  FROM SI_METRIC_EMS_REPORTS where METRIC_ID=").append(metricId).append(" and report_id=").append(targetReportId).append("").toString();
		}else {
		    TMPQUERY = failed_query;
		}
		debuglog("IupXMLPushInfolet", new StringBuffer().append("Query..").append(TMPQUERY).toString());
		st = SQLHelper.prepareStatement(con, TMPQUERY);
		if (st != null) {
		    rs = SQLHelper.executeQuery(con, st);
		    // Merged with mode SINGLENODE under the REPORTS tag. The result is appended whether or
		    // not a stored link was found.
		    Element tempNode = combineXMLandDatabaseValues(rs, (Element) origNode, doc, "SINGLENODE", keyValues, "REPORTS", formPrefixKey, con);
		    dbElements.appendChild(tempNode);
		    SQLHelper.closeResultSet(rs);
		    SQLHelper.closeStatement(st);
		}   
	    }
	    
	    TMPQUERY = null;
	    
	    // Second pass: every link stored for the form, so that links the XML no longer lists can
	    // be found.
	    if (metricId != 0) {
		TMPQUERY = new StringBuffer().append("SELECT Si_Iup_Sv.si_xml_get_report_name(report_id) report_name,DECODE(layout_mode,1,'Link',2,'Inline',layout_mode,'Link') layout_mode,display_order  FROM SI_METRIC_EMS_REPORTS where  METRIC_ID=").append(metricId).append("").toString();
            } else {
                TMPQUERY =failed_query;
            }
	    debuglog("IupXMLPushInfolet", new StringBuffer().append("Query..").append(TMPQUERY).toString());
	    st = SQLHelper.prepareStatement(con, TMPQUERY);
	    if (st != null) {
		rs = SQLHelper.executeQuery(con, st);
		Element dbNodeList = GetResultsetNodes(rs, keyValues, doc, "REPORTS", "DATABASE_XML");

		// Stored links and XML links are matched on REPORT_NAME alone, using the original root as
		// the XML side. A form cannot hold two links to the same report name without them being
		// treated as one.
		dbElements = checkNodesToDelete(dbElements, dbNodeList, root, "REPORTS", doc, keyValues,
						new String[] { "REPORT_NAME" }, "REPORTS", "SINGLENODE", formPrefixKey, con);
		
		SQLHelper.closeResultSet(rs);
		SQLHelper.closeStatement(st);
		
	    }
	
        }
        catch (Exception exce) {
            errorlog("IupXMLPushInfolet","Processing   PushInfolet Reports", "Processing",""+exce);
        }
	finally {
	    try {
		SQLHelper.closeResultSet(rs);
		SQLHelper.closeStatement(st);
            }
            catch(Exception exce1) {}
	    finally {
		rs=null;
		st=null;
	    }
        }
        return dbElements;
    }


    /*-----------------------------------------------------------------------------------------------------------------------
     * Brief Description             :               Prepares the default filter parameter values from the given xml and
                                                     compares them with the default filter parameters stored for the metric.
     * Arguments Details             :               con             ==> Connection object.
                                                     root            ==> given xml document.  
                                                     doc             ==> Document object used for creating Elements.
                                                     metricId        ==> metric Id
     * Return Type                  :               Element
     *---------------------------------------------------------------------------------------------------------------------
    */
    
    public Element processDefaultFilterParameterElements(Connection con, Element root, Document doc,
       int metricId) {

	// The result set and statement are shared by both passes and closed again in finally.
	ResultSet rs = null;
	PreparedStatement st = null;
	String TMPQUERY = null;
	String formPrefixKey = "IUP-PUSHINFOLET_DEFAULT_FILTER_PARAMETERS";
	String[][] keyValues = null;
	 Element dbElements = doc.createElement("COLUMN_DEFAULT_FILTER_PARAMETERS_GROUP");
	// The XML side is built before the try block, so a failure while flattening is not caught here
	// and reaches the caller.
	Element QueryElements = prepareDefaultFilterParameterElements(root, doc);
	
	try {  
	    keyValues = createstringarray(con, formPrefixKey);
                // One element per default filter parameter, as produced by
                // prepareDefaultFilterParameterElements.
                NodeList origNodeList = QueryElements.getElementsByTagName("COLUMN_DEFAULT_FILTER_PARAMETERS");
                 for (int i = 0; i <= origNodeList.getLength() - 1; ++i) {
		    Node origNode = origNodeList.item(i);
		    // COLUMN_SEQUENCE, DEFAULT_INPUT_SOURCE, FILTER_NAME and PARAMETER_NAME together pick
		    // out one stored row.
		    String column_sequence = getObjectName((Element) origNode, "COLUMN_SEQUENCE");
		    getObjectName((Element) origNode, "COLUMN_NAME");
		    String filter_name = getObjectName((Element) origNode, "FILTER_NAME");
		    String DEFAULT_INPUT_SOURCE = getObjectName((Element) origNode, "DEFAULT_INPUT_SOURCE");
		    String PARAMETER_NAME = getObjectName((Element) origNode, "PARAMETER_NAME");
		    TMPQUERY=null;
		    // Set only when the real query is chosen, because failed_query has no placeholders to
		    // bind.
		    boolean bindValues = false;
		    if (metricId != 0) {
			// The source form, filter and parameter are compared through their names, computed
			// from ids in the database, because the XML carries names rather than ids.
			TMPQUERY = new StringBuffer()
			    .append("SELECT MP.COLUMN_SEQ COLUMN_SEQUENCE,si_iup_sv.si_xml_get_metric_column_name(MP.metric_id, COLUMN_SEQ) COLUMN_NAME,si_iup_sv.si_xml_get_metric_name(MC.default_metric_id) DEFAULT_INPUT_SOURCE,si_iup_sv.si_xml_get_filter_name(MP.filter_id) filter_name,si_iup_sv.si_xml_get_filter_param_name(MP.filter_id, parameter_seq) PARAMETER_NAME,parameter_seq PARAMETER_SEQ,si_iup_sv.si_xml_get_metric_name(mp.input_metric_id) INPUT_INFOLET,si_iup_sv.si_xml_get_metric_column_name(mp.input_metric_id, input_column_seq) INPUT_INFOLET_COLUMN,mp.XML,mp.COMMENTS,MP.INPUT_VALUE FROM SI_EMS_DEFAULT_FILTER_PARAMS mp ,SI_METRIC_COLUMNS MC WHERE MP.METRIC_ID=MC.METRIC_ID AND MP.COLUMN_SEQ=MC.COLUMN_SEQUENCE  AND MC.metric_id="
				  ).append("?").append(" and MC.column_sequence=").append("?").append(" and si_iup_sv.si_xml_get_metric_name(MC.default_metric_id)=").append("?").append(" and si_iup_sv.si_xml_get_filter_name(MP.filter_id)=").append("?").append(" and si_iup_sv.si_xml_get_filter_param_name(MP.filter_id, parameter_seq)=").append("?").toString();
			bindValues = true;
                    } else {
			TMPQUERY = failed_query;
		    }   
		    debuglog("IupXMLPushInfolet", new StringBuffer().append("Query...").append(TMPQUERY).toString());
		    st = SQLHelper.prepareStatement(con, TMPQUERY);
		    if (st != null) {
			if (bindValues) {
			    // Placeholder order is metric id, column sequence, default source name, filter
			    // name, parameter name. The column sequence is bound as a string, just as it
			    // appears in the XML.
			    st.setInt(1, metricId);
			    st.setString(2, column_sequence);
			    st.setString(3, DEFAULT_INPUT_SOURCE);
			    st.setString(4, filter_name);
			    st.setString(5, PARAMETER_NAME);
			}
			rs = SQLHelper.executeQuery(con, st);
			// The merged node goes into COLUMN_DEFAULT_FILTER_PARAMETERS_GROUP whether or not it
			// matched a stored row.
			Element tempNode = combineXMLandDatabaseValues(rs, (Element) origNode, doc, "COLUMN_DEFAULT_FILTER_PARAMETERS", keyValues, "COLUMN_DEFAULT_FILTER_PARAMETERS", formPrefixKey, con);
			dbElements.appendChild(tempNode);
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(st);
		    }   
		}  

		TMPQUERY = null;

		if (metricId != 0) {
		    // Every default filter parameter stored for the form, joined to its column, so stored
		    // rows missing from the XML can be detected.
		    TMPQUERY = new StringBuffer()
			.append("SELECT MP.COLUMN_SEQ COLUMN_SEQUENCE,si_iup_sv.si_xml_get_metric_column_name(MP.metric_id, COLUMN_SEQ) COLUMN_NAME,si_iup_sv.si_xml_get_metric_name(MC.default_metric_id) DEFAULT_INPUT_SOURCE,si_iup_sv.si_xml_get_filter_name(MP.filter_id) filter_name,si_iup_sv.si_xml_get_filter_param_name(MP.filter_id, parameter_seq) PARAMETER_NAME,parameter_seq PARAMETER_SEQ,si_iup_sv.si_xml_get_metric_name(mp.input_metric_id) INPUT_INFOLET,si_iup_sv.si_xml_get_metric_column_name(mp.input_metric_id, input_column_seq) INPUT_INFOLET_COLUMN,mp.XML,mp.COMMENTS,MP.INPUT_VALUE FROM SI_EMS_DEFAULT_FILTER_PARAMS mp,SI_METRIC_COLUMNS MC  WHERE MP.METRIC_ID=MC.METRIC_ID AND MP.COLUMN_SEQ=MC.COLUMN_SEQUENCE  AND MC.metric_id="
			      ).append(metricId).append("").toString();
		} else {
		    TMPQUERY = failed_query;
		}
		debuglog("IupXMLPushInfolet", new StringBuffer().append("Query...").append(TMPQUERY).toString());
		st = SQLHelper.prepareStatement(con, TMPQUERY);
		if (st != null) {
		    rs = SQLHelper.executeQuery(con, st);
		    Element dbNodeList = GetResultsetNodes(rs, keyValues, doc, "COLUMN_DEFAULT_FILTER_PARAMETERS", "DATABASE_XML");

		    // The removal check uses the same four identifying tags as the per-node query, and the
		    // flattened XML rather than the original as its XML side.
		    dbElements = checkNodesToDelete(dbElements, dbNodeList, QueryElements, "COLUMN_DEFAULT_FILTER_PARAMETERS", doc, keyValues,
						    new String[] { "COLUMN_SEQUENCE", "FILTER_NAME", "DEFAULT_INPUT_SOURCE", "PARAMETER_NAME" },
						    "COLUMN_DEFAULT_FILTER_PARAMETERS", "SINGLENODE", formPrefixKey, con);

		    SQLHelper.closeResultSet(rs);
		    SQLHelper.closeStatement(st);
		}
	    }    
	    catch (Exception exce) {
                // A failure is logged and the partial group is returned.
                errorlog("IupXMLPushInfolet","Processing   PushInfolet Default  Filter Parameter", "Processing",""+exce);
	    }
	    finally {
		try {
		    SQLHelper.closeResultSet(rs);
		    SQLHelper.closeStatement(st);
		}    
		catch(Exception exce1) {}
		finally {
		    rs=null;
		    st=null;
		}
            }
            return dbElements;
    }


    /*-----------------------------------------------------------------------------------------------------------------------
     * Brief Description             :               Prepares the input filter parameter values of the COLUMN_INPUT nodes
                                                     from the given xml.
     * Arguments Details             :               root            ==> given xml document.
                                                     doc             ==> Document object used for creating Elements.
     * Return Type                   :               Element
     *---------------------------------------------------------------------------------------------------------------------*/

    public Element prepareInputFilterParameterElements(Element root, Document doc) {
        // Each field of the form is examined in document order.
        NodeList nodelist = root.getElementsByTagName("PUSH_INFOLET_FIELDS");
        // Receives one COLUMN_INPUT_FILTER_PARAMETERS element for each PUSH_INFOLET_PARAMETERS
        // node found under a field's COLUMN_INPUT/FILTERS.
        Element parameter_group = doc.createElement("COLUMN_INPUT_FILTER_PARAMETERS_GROUP");
        // These values are kept from one PUSH_INFOLET_FIELDS node to the next
        String column_seq=null;
        String column_name=null;
        String InputSourceName=null;	
        String filterName=null;		
        String InputPrefix  = null;
        for(int i=0;i<nodelist.getLength();i++) {
	    Element xmlElements = doc.createElement("COLUMN_INPUT_FILTER_PARAMETERS");
	    Element temperElement = (Element)nodelist.item(i);
	    NodeList tempChilds = temperElement.getChildNodes();
	    for(int j=0;j<tempChilds.getLength();j++) {
		Node tempChild=tempChilds.item(j);
                // COLUMN_SEQUENCE and COLUMN_NAME are direct children of the field. If they come
                // after COLUMN_INPUT, or are missing, that field's parameters carry the previous
                // field's values.
                if(tempChild.getNodeName().equals("COLUMN_SEQUENCE")) {
		    String column_sequence = tempChild.getNodeName();
		    column_seq = getTheNodeValue(tempChild);  
	        }    
                else if(tempChild.getNodeName().equals("COLUMN_NAME")) {
		    String Column_Name = tempChild.getNodeName();
		    column_name = getTheNodeValue(tempChild);
	        }
                // Only COLUMN_INPUT is handled here; default inputs are collected by
                // prepareDefaultFilterParameterElements. InputPrefix only labels the debug log
                // line.
                if(tempChild.hasChildNodes() && tempChild.getNodeName().equals("COLUMN_INPUT")) {
                    String nodeIdentifier= tempChild.getNodeName();
		    if (nodeIdentifier.equals("COLUMN_INPUT")) {
			InputPrefix  = "INPUT_";
		    } else if (nodeIdentifier.equals("COLUMN_DEFAULT_INPUT")) {
			InputPrefix  = "DEFAULT_";
		    }
		    NodeList  childNodes = ((Element)tempChild).getChildNodes();
		    for(int k=0;k<childNodes.getLength();k++) {
			Node childNode = childNodes.item(k);

                        // The source name must appear before FILTERS inside COLUMN_INPUT to be
                        // attached to that field's parameters.
                        if (childNode.hasChildNodes() && (childNode.getNodeName().equals("DISPLAY_INPUT_SOURCE") || childNode.getNodeName().equals("DEFAULT_INPUT_SOURCE"))) {
			    Element xmlElementsTemp = (Element)childNode;
			    InputSourceName  = getTheNodeValue(childNode);
                        }
			if(childNode.hasChildNodes() && childNode.getNodeName().equals("FILTERS")) {
			    NodeList filtersList = ((Element)childNode).getChildNodes();

			    for(int l=0;l<filtersList.getLength();l++) {

                                Node  filtersNode               = filtersList.item(l);
				String filtersNodeName          = filtersNode.getNodeName();
			        String filtersNodeText          = getTheNodeValue(filtersNode);
				// FILTER_NAME must come before the PUSH_INFOLET_PARAMETERS nodes in the same
				// FILTERS element; each parameter row takes the latest name seen.
				if(filtersNodeName.equals("FILTER_NAME"))
				    filterName=filtersNodeText;

				// One output row per PUSH_INFOLET_PARAMETERS node. Example: a FILTERS element with
				// FILTER_NAME F and two parameter nodes yields two rows, both carrying the field's
				// column name, sequence, source and F.
				if(filtersNode.hasChildNodes() && filtersNode.getNodeName().equals("PUSH_INFOLET_PARAMETERS")) {
				    xmlElements = doc.createElement("COLUMN_INPUT_FILTER_PARAMETERS");
                                    Element xmlColumnName = doc.createElement("COLUMN_NAME");
				    xmlColumnName.appendChild(doc.createCDATASection(column_name));
				    xmlElements.appendChild(xmlColumnName);
			
                                    Element xmlcolumn_seq = doc.createElement("COLUMN_SEQUENCE");
				    xmlcolumn_seq.appendChild(doc.createCDATASection(column_seq));
				    xmlElements.appendChild(xmlcolumn_seq);

                                    Element xmlInputSource = doc.createElement("DISPLAY_INPUT_SOURCE");
				    xmlInputSource.appendChild(doc.createCDATASection(InputSourceName));
				    xmlElements.appendChild(xmlInputSource);

			
                                    Element xmlFilterName = doc.createElement("FILTER_NAME");
				    xmlFilterName.appendChild(doc.createCDATASection(filterName));
				    xmlElements.appendChild(xmlFilterName);
                                    NodeList parameter_List = ((Element)filtersNode).getChildNodes();  
                                    
                                     for (int t = 0; t < parameter_List.getLength(); t++) {
                                         Node           tempNode      = parameter_List.item(t);
                                         String         tempNodeName  = tempNode.getNodeName();
                                         String         tempNodeText  = null;
                                         
                                         // Only these seven tags are copied from the parameter
                                         // node. PARAMETER_NAME later becomes the fourth value in
                                         // the database lookup.
                                         if (tempNodeName.equals("PARAMETER_NAME") || tempNodeName.equals("PARAMETER_SEQ") ||
                                             tempNodeName.equals("INPUT_INFOLET") || tempNodeName.equals("INPUT_INFOLET_COLUMN") ||
                                             tempNodeName.equals("XML") || tempNodeName.equals("COMMENTS") || tempNodeName.equals("INPUT_VALUE")) {
                                             tempNodeText = getTheNodeValue(tempNode);
                                             debuglog("IupXMLPushInfolet", new StringBuffer().append(InputPrefix).append(tempNodeName).append("==>").append(tempNodeText).toString());
                                             Element  xmlText      = doc.createElement(tempNodeName);
                                             xmlText.appendChild(doc.createCDATASection(tempNodeText));
                                             xmlElements.appendChild(xmlText);
                                         }
                                     }   
				    parameter_group.appendChild(xmlElements);
				}  
			    }   
			}     
		    }    
		}    
	    }   
	}  
	
        return parameter_group;
    }


    /*-----------------------------------------------------------------------------------------------------------------------
     * Brief Description             :               Prepares the default filter parameter values of the COLUMN_DEFAULT_INPUT
                                                     nodes from the given xml.
     * Arguments Details             :               root            ==> given xml document.
                                                     doc             ==> Document object used for creating Elements.
     * Return Type                   :               Element
     *---------------------------------------------------------------------------------------------------------------------*/
  
    public Element prepareDefaultFilterParameterElements(Element root, Document doc) {
           // Walks every form field in the same way as prepareInputFilterParameterElements, but
           // collects filters under COLUMN_DEFAULT_INPUT.
           NodeList nodelist                = root.getElementsByTagName("PUSH_INFOLET_FIELDS");
           Element parameter_group          = doc.createElement("COLUMN_DEFAULT_FILTER_PARAMETERS_GROUP");
           // These values are kept from one PUSH_INFOLET_FIELDS node to the next
           String column_seq=null;
           String column_name=null;
           String InputSourceName=null;	
           String filterName=null;		
           String InputPrefix  = null;
        for(int i=0;i<nodelist.getLength();i++)
	{
	    Element xmlElements = doc.createElement("COLUMN_DEFAULT_FILTER_PARAMETERS");
	    Element temperElement = (Element)nodelist.item(i);
           NodeList tempChilds = temperElement.getChildNodes();
	    for(int j=0;j<tempChilds.getLength();j++)
	    {
		Node tempChild=tempChilds.item(j);
                if(tempChild.getNodeName().equals("COLUMN_SEQUENCE"))
		{
		    String column_sequence = tempChild.getNodeName();
		    column_seq = getTheNodeValue(tempChild);  
	        }    
                else if(tempChild.getNodeName().equals("COLUMN_NAME"))
		{
		    String Column_Name = tempChild.getNodeName();
		        column_name = getTheNodeValue(tempChild);
	        }
                // Only COLUMN_DEFAULT_INPUT children are handled; input-side filter parameters are
                // collected by prepareInputFilterParameterElements.
                if(tempChild.hasChildNodes() && tempChild.getNodeName().equals("COLUMN_DEFAULT_INPUT"))
		{
                        String nodeIdentifier= tempChild.getNodeName();
			if (nodeIdentifier.equals("COLUMN_INPUT")) {
	                    InputPrefix  = "DEFAULT_";
	                } else if (nodeIdentifier.equals("COLUMN_DEFAULT_INPUT")) {
	                    InputPrefix  = "DEFAULT_";
	                }
	        NodeList  childNodes = ((Element)tempChild).getChildNodes();
		for(int k=0;k<childNodes.getLength();k++)
		{
		    Node childNode = childNodes.item(k);

                        // The source name is taken from DEFAULT_INPUT_SOURCE or
                        // DISPLAY_INPUT_SOURCE, and must come before FILTERS to apply to this
                        // field.
                        if (childNode.hasChildNodes() && (childNode.getNodeName().equals("DISPLAY_INPUT_SOURCE") || childNode.getNodeName().equals("DEFAULT_INPUT_SOURCE")))
			    {
			        Element xmlElementsTemp = (Element)childNode;
		                InputSourceName  = getTheNodeValue(childNode);
                            }
			if(childNode.hasChildNodes() && childNode.getNodeName().equals("FILTERS"))
			{
			    NodeList filtersList = ((Element)childNode).getChildNodes();

			    for(int l=0;l<filtersList.getLength();l++)
			    {

                                Node  filtersNode               = filtersList.item(l);
				String filtersNodeName          = filtersNode.getNodeName();
			        String filtersNodeText          = getTheNodeValue(filtersNode);
				if(filtersNodeName.equals("FILTER_NAME"))
				    filterName=filtersNodeText;

				// Each PUSH_INFOLET_PARAMETERS node becomes one COLUMN_DEFAULT_FILTER_PARAMETERS
				// row with the field's column data and the latest FILTER_NAME.
				if(filtersNode.hasChildNodes() && filtersNode.getNodeName().equals("PUSH_INFOLET_PARAMETERS"))
				{
				    xmlElements = doc.createElement("COLUMN_DEFAULT_FILTER_PARAMETERS");
                                    Element xmlColumnName = doc.createElement("COLUMN_NAME");
				    xmlColumnName.appendChild(doc.createCDATASection(column_name));
				    xmlElements.appendChild(xmlColumnName);
			
                                    Element xmlcolumn_seq = doc.createElement("COLUMN_SEQUENCE");
				    xmlcolumn_seq.appendChild(doc.createCDATASection(column_seq));
				    xmlElements.appendChild(xmlcolumn_seq);

                                    // Stored under DEFAULT_INPUT_SOURCE, the tag that
                                    // processDefaultFilterParameterElements reads and binds as the
                                    // third query value.
                                    Element xmlInputSource = doc.createElement("DEFAULT_INPUT_SOURCE");
				    xmlInputSource.appendChild(doc.createCDATASection(InputSourceName));
				    xmlElements.appendChild(xmlInputSource);

			
                                    Element xmlFilterName = doc.createElement("FILTER_NAME");
				    xmlFilterName.appendChild(doc.createCDATASection(filterName));
				    xmlElements.appendChild(xmlFilterName);
                                    NodeList parameter_List = ((Element)filtersNode).getChildNodes();  
                                       for(int t = 0;t<parameter_List.getLength();t++)
				       {
					   Node           tempNode      = parameter_List.item(t);
                                           String         tempNodeName  = tempNode.getNodeName();
                                           // Every child is read and logged, whitespace text nodes
                                           // included, before the tag check below decides what is
                                           // copied.
                                           String         tempNodeText  = getTheNodeValue(tempNode);

		                           debuglog("IupXMLPushInfolet", new StringBuffer().append("COLUMN_DEFAULT_FILTER_PARAMETERS").append(tempNodeName).append("==>").append(tempNodeText).toString());
                                           if (tempNodeName.equals("PARAMETER_NAME") || tempNodeName.equals("PARAMETER_SEQ") ||
                                               tempNodeName.equals("INPUT_INFOLET") || tempNodeName.equals("INPUT_INFOLET_COLUMN") ||
                                               tempNodeName.equals("XML") || tempNodeName.equals("COMMENTS") || tempNodeName.equals("INPUT_VALUE"))
                                           {
                                            Element  xmlText      = doc.createElement(tempNodeName);
                                            xmlText.appendChild(doc.createCDATASection(tempNodeText));
				            xmlElements.appendChild(xmlText);
                                          }
                                       }   
				     parameter_group.appendChild(xmlElements);
				}
			    }   
			}     
		    }    
		}    
	    }
	}

      
	return parameter_group;
    }

    /**
     * Builds COLUMN_INPUT_FILTER_PARAMETERS_GROUP for the result XML. Each input filter parameter
     * flattened by prepareInputFilterParameterElements is merged with its stored
     * SI_EMS_INPUT_FILTER_PARAMS row. Then all stored rows of the form are compared with the
     * flattened XML to find those the XML no longer has. source_metric_id is the form's metric id,
     * and 0 turns both queries into failed_query.
     */
    public Element processInputFilterParameterElements(Connection superConnection, Element elementInputParametersData, Document document, int source_metric_id) {
        Element element = document.createElement("COLUMN_INPUT_FILTER_PARAMETERS_GROUP");
        // Built before the try block, so a failure while flattening reaches the caller.
        Element PushInfoletmetricelement = prepareInputFilterParameterElements(elementInputParametersData, document);
        PreparedStatement pstmt = null;
        ResultSet resultSet = null;
        try {
            String metricquerytoexecute = null;
            String tablecolumn_name = null;
            String inputmetriccolumnname = null;
            String inputmetriccolumnsequence = null;
            String filterparametername = null;
            String elementPath = "IUP-PUSHINFOLET_INPUT_FILTER_PARAMETERS";
            // Field list for this section; the same array is used by the merge, the result-set
            // conversion and the removal check.
            String[][] propertyArray = createstringarray(superConnection, elementPath);
            NodeList childNodeForEachProjectMetricDetail = PushInfoletmetricelement.getElementsByTagName("COLUMN_INPUT_FILTER_PARAMETERS");
            // Merge each XML node with its matching database row
            for (int i = 0; i <= childNodeForEachProjectMetricDetail.getLength() - 1; i++) {
                Object currentNode = childNodeForEachProjectMetricDetail.item(i);
                tablecolumn_name = getObjectName((Element) currentNode, "COLUMN_SEQUENCE");
                getObjectName((Element) currentNode, "COLUMN_NAME");
                // inputmetriccolumnsequence receives FILTER_NAME and inputmetriccolumnname
                // receives DISPLAY_INPUT_SOURCE; the bindings below rely on this.
                inputmetriccolumnsequence = getObjectName((Element) currentNode, "FILTER_NAME");
                inputmetriccolumnname = getObjectName((Element) currentNode, "DISPLAY_INPUT_SOURCE");
                filterparametername = getObjectName((Element) currentNode, "PARAMETER_NAME");
                metricquerytoexecute = null;
                // The metric id is an int placed in the text. The four XML values go through
                // placeholders in the order column sequence, source name, filter name, parameter
                // name.
                if (source_metric_id != 0) metricquerytoexecute = new StringBuffer().append("SELECT MP.COLUMN_SEQ COLUMN_SEQUENCE,si_iup_sv.si_xml_get_metric_column_name(MP.metric_id, COLUMN_SEQ) COLUMN_NAME,si_iup_sv.si_xml_get_metric_name(MC.input_metric_id) DISPLAY_INPUT_SOURCE,si_iup_sv.si_xml_get_filter_name(MP.filter_id) filter_name,si_iup_sv.si_xml_get_filter_param_name(MP.filter_id, parameter_seq) PARAMETER_NAME,parameter_seq PARAMETER_SEQ,si_iup_sv.si_xml_get_metric_name(mp.input_metric_id) INPUT_INFOLET,si_iup_sv.si_xml_get_metric_column_name(mp.input_metric_id, input_column_seq)INPUT_INFOLET_COLUMN,mp.XML,mp.COMMENTS,mp.input_value FROM SI_EMS_INPUT_FILTER_PARAMS mp ,SI_METRIC_COLUMNS MC WHERE MP.METRIC_ID=MC.METRIC_ID AND MP.COLUMN_SEQ=MC.COLUMN_SEQUENCE  AND MC.metric_id=" + source_metric_id + " and MC.column_sequence=?" + " and si_iup_sv.si_xml_get_metric_name(MC.input_metric_id)=? " + "and si_iup_sv.si_xml_get_filter_name(MP.filter_id)=? " + "and si_iup_sv.si_xml_get_filter_param_name(MP.filter_id, parameter_seq)=?" + "").toString(); else if (source_metric_id == 0) 			metricquerytoexecute=IupXMLPushInfolet.failed_query;
                debuglog("IupXMLPushInfolet", new StringBuffer().append("Query...").append(metricquerytoexecute).toString());
                pstmt = SQLHelper.prepareStatement(superConnection, metricquerytoexecute);
                if (pstmt != null) {
                    // Binding is skipped for failed_query, which has no placeholders. Positions 2
                    // and 3 take the source name and the filter name, matching the placeholder
                    // order of the query.
                    if (source_metric_id != 0) {
                        pstmt.setString(1, tablecolumn_name);
                        pstmt.setString(2, inputmetriccolumnname);
                        pstmt.setString(3, inputmetriccolumnsequence);
                        pstmt.setString(4, filterparametername);
                    }
                    resultSet = SQLHelper.executeQuery(superConnection, pstmt);
                    element.appendChild(combineXMLandDatabaseValues(resultSet, (Element) currentNode, document, "COLUMN_INPUT_FILTER_PARAMETERS", propertyArray, "COLUMN_INPUT_FILTER_PARAMETERS", elementPath, superConnection));
                    SQLHelper.closeResultSet(resultSet);
                    SQLHelper.closeStatement(pstmt);
                }
            }
            // Compare all database rows of the metric with the XML nodes
            metricquerytoexecute = null;
            // Stored rows of every input filter parameter of the form, for the removal check.
            if (source_metric_id != 0) metricquerytoexecute = new StringBuffer().append("SELECT MP.COLUMN_SEQ COLUMN_SEQUENCE,si_iup_sv.si_xml_get_metric_column_name(MP.metric_id, COLUMN_SEQ) COLUMN_NAME,si_iup_sv.si_xml_get_metric_name(MC.input_metric_id) DISPLAY_INPUT_SOURCE,si_iup_sv.si_xml_get_filter_name(MP.filter_id) filter_name,si_iup_sv.si_xml_get_filter_param_name(MP.filter_id, parameter_seq) PARAMETER_NAME,parameter_seq PARAMETER_SEQ,si_iup_sv.si_xml_get_metric_name(mp.input_metric_id) INPUT_INFOLET,si_iup_sv.si_xml_get_metric_column_name(mp.input_metric_id, input_column_seq)INPUT_INFOLET_COLUMN,mp.XML,mp.COMMENTS,mp.input_value FROM SI_EMS_INPUT_FILTER_PARAMS mp ,SI_METRIC_COLUMNS MC  WHERE MP.METRIC_ID=MC.METRIC_ID AND MP.COLUMN_SEQ=MC.COLUMN_SEQUENCE  AND MC.metric_id=" + source_metric_id + "").toString(); else 			metricquerytoexecute=IupXMLPushInfolet.failed_query;
            debuglog("IupXMLPushInfolet", new StringBuffer().append("Query...").append(metricquerytoexecute).toString());
            pstmt = SQLHelper.prepareStatement(superConnection, metricquerytoexecute);
            if (pstmt != null) {
                resultSet = SQLHelper.executeQuery(superConnection, pstmt);
                Element resultElementData = GetResultsetNodes(resultSet, propertyArray, document, "COLUMN_INPUT_FILTER_PARAMETERS", "DATABASE_XML");
                // Rows are matched on column sequence, filter name, source name and parameter
                // name, the same four values the per-node query used.
                String keysArray[] = new String[4];
                keysArray[0] = "COLUMN_SEQUENCE";
                keysArray[1] = "FILTER_NAME";
                keysArray[2] = "DISPLAY_INPUT_SOURCE";
                keysArray[3] = "PARAMETER_NAME";
                element = checkNodesToDelete(element, resultElementData, PushInfoletmetricelement, "COLUMN_INPUT_FILTER_PARAMETERS", document, propertyArray, keysArray, "COLUMN_INPUT_FILTER_PARAMETERS", "SINGLENODE", elementPath, superConnection);
                SQLHelper.closeResultSet(resultSet);
                SQLHelper.closeStatement(pstmt);
            }
        } catch (Exception e) {
            errorlog("IupXMLPushInfolet", "Processing   PushInfolet Input  Filter Parameter", "Processing", new StringBuffer().append("").append(e).toString());
        } finally {
            try {
                SQLHelper.closeResultSet(resultSet);
                SQLHelper.closeStatement(pstmt);
            } catch (Exception ex) {
            }
        }
        return element;
    }

    /**
     * Flattens default filters. For each form field, every FILTERS element inside
     * COLUMN_DEFAULT_INPUT becomes one COLUMN_DEFAULT_FILTERS element. It holds the field's
     * COLUMN_NAME, COLUMN_SEQUENCE and DEFAULT_INPUT_SOURCE, followed by the filter's FILTER_NAME,
     * FILTER_EXPRESSION, DESCRIPTION, XML and COMMENTS. processMetricDefaultFilterDetails uses the
     * result both for its per-node queries and as the XML side of its removal check.
     */
    public Element prepareDefaultFilterElements(Element elementInputFilterData, Document document) {
        Element documentelement = null;
        Element element = null;
        Element element1 = null;
        Element element2 = null;
        Element element3 = null;
        String defaultfilterxmlstring = "";
        String commonnodevalue = null;
        String commonnodefiltername = "";
        String columnsequencename = null;
        String columnname = null;
        String tempname = null;
        NodeList childNodeForEachPushInfolet = elementInputFilterData.getElementsByTagName("PUSH_INFOLET_FIELDS");
        Element columnInputFilterNode = document.createElement("COLUMN_DEFAULT_FILTERS_GROUP");
        for (int i = 0; i < childNodeForEachPushInfolet.getLength(); i++) {
            Element currentPushInfoletElement = (Element) childNodeForEachPushInfolet.item(i);
            Element columnInputElement = document.createElement("COLUMN_DEFAULT_FILTERS");
            NodeList childNodePInfoLetperPushInfoletList = currentPushInfoletElement.getChildNodes();
            for (int j = 0; j < childNodePInfoLetperPushInfoletList.getLength(); j++) {
                Node currentNode = childNodePInfoLetperPushInfoletList.item(j);
                // The column sequence and name carry over across fields; a field without them
                // inherits the previous field's values.
                if (currentNode.getNodeName().equals("COLUMN_SEQUENCE")) {
                    commonnodefiltername = currentNode.getNodeName();
                    columnsequencename = getTheNodeValue(currentNode);
                } else if (currentNode.getNodeName().equals("COLUMN_NAME")) {
                    commonnodefiltername = currentNode.getNodeName();
                    columnname = getTheNodeValue(currentNode);
                }
                if (currentNode.hasChildNodes()) {
                    int x = 0;
                    // Only the default-input branch is handled; prepareInputFilterElements handles
                    // COLUMN_INPUT.
                    if (currentNode.getNodeName().equals("COLUMN_DEFAULT_INPUT")) {
                        String inputTypeName = currentNode.getNodeName();
                        if (inputTypeName.equals("COLUMN_INPUT")) tempname = "INPUT_";
                else if (inputTypeName.equals("COLUMN_DEFAULT_INPUT")) tempname = "DEFAULT_";
                        NodeList defaultInputNodeList = ((Element) currentNode).getChildNodes();
                        for (x = 0; x < defaultInputNodeList.getLength(); x++) {
                            Node currentNodeChild = defaultInputNodeList.item(x);
                            if (currentNodeChild.hasChildNodes()) {
                                // The source name must come before FILTERS inside
                                // COLUMN_DEFAULT_INPUT, otherwise the previous field's source is
                                // written.
                                if (currentNodeChild.getNodeName().equals("DISPLAY_INPUT_SOURCE") || currentNodeChild.getNodeName().equals("DEFAULT_INPUT_SOURCE")) {
                                    documentelement = (Element) currentNodeChild;
                                    commonnodevalue = getTheNodeValue(currentNodeChild);
                                }
                            }
                            if (currentNodeChild.hasChildNodes()) {
                                // One COLUMN_DEFAULT_FILTERS element per FILTERS element, so a
                                // field with two default filters yields two elements.
                                if (currentNodeChild.getNodeName().equals("FILTERS")) {
                                    element = document.createElement("COLUMN_DEFAULT_FILTERS");
                                    element1 = document.createElement("COLUMN_NAME");
                                    element1.appendChild(document.createCDATASection(columnname));
                                    element.appendChild(element1);
                                    element3 = document.createElement("COLUMN_SEQUENCE");
                                    element3.appendChild(document.createCDATASection(columnsequencename));
                                    element.appendChild(element3);
                                    element2 = document.createElement("DEFAULT_INPUT_SOURCE");
                                    element2.appendChild(document.createCDATASection(commonnodevalue));
                                    element.appendChild(element2);
                                    NodeList filterNode = ((Element) currentNodeChild).getChildNodes();
                                    for (int y = 0; y < filterNode.getLength(); y++) {
                                        Node currentNodeChildChild = filterNode.item(y);
                                        commonnodefiltername = currentNodeChildChild.getNodeName();
                                        // Only these five tags are copied. The filter id is not
                                        // part of the XML; it is resolved later by name in
                                        // processMetricDefaultFiltersDBChange.
                                        if (commonnodefiltername.equals("FILTER_NAME") || commonnodefiltername.equals("FILTER_EXPRESSION") || commonnodefiltername.equals("DESCRIPTION") || commonnodefiltername.equals("XML") || commonnodefiltername.equals("COMMENTS")) {
                                            getTheNodeValue(currentNodeChildChild);
                                            defaultfilterxmlstring = commonnodefiltername;
                                            Element elementinput = document.createElement(defaultfilterxmlstring);
                                            elementinput.appendChild(document.createCDATASection(getTheNodeValue(currentNodeChildChild)));
                                            element.appendChild(elementinput);
                                        }
                                    }
                                    columnInputFilterNode.appendChild(element);
                                }
                            }
                        }
                    }
                }
            }
        }
        return columnInputFilterNode;
    }


    /**
     * Builds METRIC_DEFAULT_FILTER_DETAILS. Each flattened default filter is merged with its
     * stored SI_EMS_DEFAULT_FILTERS row. Then every stored default filter of the form is compared
     * with the flattened XML on column sequence, filter name and default source. A
     * source_metric_id of 0 turns both queries into failed_query.
     */
    public Element processMetricDefaultFilterDetails(Connection superConnection, Element elementPush, Document document, int source_metric_id) {
        ResultSet resultsetobj = null;
        PreparedStatement pstmttoxecute = null;
        Element pushinfoletfilterelement = document.createElement("METRIC_DEFAULT_FILTER_DETAILS");
        // Flattened before the try block, so a failure there reaches the caller.
        Element pushinfoletfilterelementData = prepareDefaultFilterElements(elementPush, document);
        try {
            String metricquerytoexecute = null;
            String tablecolumn_name = null;
            String defaultinputmetriccolumnname = null;
            String defaultinputmetriccolumnsequence = null;
            String elementPath = "IUP-PUSHINFOLET_DEFAULT_FILTERS";
            String[][] propertyArray = createstringarray(superConnection, elementPath);
            NodeList childNodeForEachPushInfolet = pushinfoletfilterelementData.getElementsByTagName("COLUMN_DEFAULT_FILTERS");
            // Merge each XML node with its matching database row
            for (int i = 0; i <= childNodeForEachPushInfolet.getLength() - 1; i++) {
                Object currentNode = childNodeForEachPushInfolet.item(i);
                tablecolumn_name = getObjectName((Element) currentNode, "COLUMN_SEQUENCE");
                getObjectName((Element) currentNode, "COLUMN_NAME");
                // defaultinputmetriccolumnsequence receives FILTER_NAME and
                // defaultinputmetriccolumnname receives DEFAULT_INPUT_SOURCE.
                defaultinputmetriccolumnsequence = getObjectName((Element) currentNode, "FILTER_NAME");
                defaultinputmetriccolumnname = getObjectName((Element) currentNode, "DEFAULT_INPUT_SOURCE");
                metricquerytoexecute = null;
                // MP.EXPRESSION is aliased FILTER_EXPRESSION so the stored column has the same
                // name as the XML tag. The placeholders are column sequence, default source name
                // and filter name, in that order.
                if (source_metric_id != 0) 			metricquerytoexecute=new StringBuffer().			append(" SELECT MP.COLUMN_SEQ COLUMN_SEQUENCE,si_iup_sv.si_xml_get_metric_column_name(MP.metric_id, COLUMN_SEQ) COLUMN_NAME,si_iup_sv.si_xml_get_metric_name(MC.default_metric_id) DEFAULT_INPUT_SOURCE,si_iup_sv.si_xml_get_filter_name(MP.filter_id) filter_name,filter_id,MP.EXPRESSION FILTER_EXPRESSION,MP.DESCRIPTION,MP.XML,MP.COMMENTS  FROM \tSI_EMS_DEFAULT_FILTERS MP,SI_METRIC_COLUMNS MC WHERE MP.METRIC_ID=MC.METRIC_ID AND MP.COLUMN_SEQ=MC.COLUMN_SEQUENCE  AND MC.metric_id=").			append(source_metric_id).			append(" and MC.column_sequence=?").			append(" and si_iup_sv.si_xml_get_metric_name(MC.default_metric_id)=?").			append(" and si_iup_sv.si_xml_get_filter_name(MP.filter_id)=?").toString(); else if (source_metric_id == 0) 			metricquerytoexecute=IupXMLPushInfolet.failed_query;
                debuglog("IupXMLPushInfolet", new StringBuffer().append("Query...").append(metricquerytoexecute).toString());
                pstmttoxecute = SQLHelper.prepareStatement(superConnection, metricquerytoexecute);
                if (pstmttoxecute != null) {
                    // Positions 2 and 3 take the source name and the filter name, matching the
                    // placeholder order of the query.
                    if (source_metric_id != 0) {
                        pstmttoxecute.setString(1, tablecolumn_name);
                        pstmttoxecute.setString(2, defaultinputmetriccolumnname);
                        pstmttoxecute.setString(3, defaultinputmetriccolumnsequence);
                    }
                    resultsetobj = SQLHelper.executeQuery(superConnection, pstmttoxecute);
                    pushinfoletfilterelement.appendChild(combineXMLandDatabaseValues(resultsetobj, (Element) currentNode, document, "COLUMN_DEFAULT_FILTERS", propertyArray, "COLUMN_DEFAULT_FILTERS", elementPath, superConnection));
                    SQLHelper.closeResultSet(resultsetobj);
                    SQLHelper.closeStatement(pstmttoxecute);
                }
            }
            // Compare all database rows of the metric with the XML nodes
            metricquerytoexecute = null;
            if (source_metric_id != 0) 			metricquerytoexecute=new StringBuffer().			append("SELECT MP.COLUMN_SEQ COLUMN_SEQUENCE,si_iup_sv.si_xml_get_metric_column_name(MP.metric_id, COLUMN_SEQ) COLUMN_NAME,si_iup_sv.si_xml_get_metric_name(MC.default_metric_id) DEFAULT_INPUT_SOURCE,si_iup_sv.si_xml_get_filter_name(MP.filter_id) filter_name,filter_id,MP.EXPRESSION FILTER_EXPRESSION,MP.DESCRIPTION,MP.XML,MP.COMMENTS  FROM \tSI_EMS_DEFAULT_FILTERS MP,SI_METRIC_COLUMNS MC  WHERE MP.METRIC_ID=MC.METRIC_ID AND MP.COLUMN_SEQ=MC.COLUMN_SEQUENCE  AND MC.metric_id=").append(source_metric_id).append("").toString(); else 			metricquerytoexecute=IupXMLPushInfolet.failed_query;
            debuglog("IupXMLPushInfolet", new StringBuffer().append("Query...").append(metricquerytoexecute).toString());
            pstmttoxecute = SQLHelper.prepareStatement(superConnection, metricquerytoexecute);
            if (pstmttoxecute != null) {
                resultsetobj = SQLHelper.executeQuery(superConnection, pstmttoxecute);
                // The stored default filters are turned into nodes and compared with the flattened
                // XML on three tags; the returned element replaces the section built so far.
                pushinfoletfilterelement = checkNodesToDelete(pushinfoletfilterelement, GetResultsetNodes(resultsetobj, propertyArray, document, "COLUMN_DEFAULT_FILTERS", "DATABASE_XML"), pushinfoletfilterelementData, "COLUMN_DEFAULT_FILTERS", document, propertyArray, new String[]{"COLUMN_SEQUENCE", "FILTER_NAME", "DEFAULT_INPUT_SOURCE"}, "COLUMN_DEFAULT_FILTERS", "SINGLENODE", elementPath, superConnection);
                SQLHelper.closeResultSet(resultsetobj);
                SQLHelper.closeStatement(pstmttoxecute);
            }
        } catch (Exception e) {
            errorlog("IupXMLPushInfolet", "Processing   PushInfolet Default Filters", "Processing", new StringBuffer().append("").append(e).toString());
        } finally {
            try {
                SQLHelper.closeResultSet(resultsetobj);
                SQLHelper.closeStatement(pstmttoxecute);
            } catch (Exception ex) {
            }
        }
        return pushinfoletfilterelement;
    }

    /**
     * Input-side twin of prepareDefaultFilterElements. Filters under COLUMN_INPUT become
     * COLUMN_INPUT_FILTERS elements whose source tag is DISPLAY_INPUT_SOURCE;
     * processMetricInputFilterDetails consumes the result.
     */
    public Element prepareInputFilterElements(Element elementInputFilterData, Document document) {
        Element documentelement = null;
        Element element = null;
        Element element1 = null;
        Element element2 = null;
        Element element3 = null;
        String inputfilterxmlstring = "";
        String commonnodevalue = null;
        String commonnodefiltername = "";
        String columnsequencename = null;
        String columnname = null;
        String tempname = null;
        NodeList childNodeForEachPushInfolet = elementInputFilterData.getElementsByTagName("PUSH_INFOLET_FIELDS");
        Element columnInputFilterNode = document.createElement("COLUMN_INPUT_FILTERS_GROUP");
        for (int i = 0; i < childNodeForEachPushInfolet.getLength(); i++) {
            Element currentPushInfoletElement = (Element) childNodeForEachPushInfolet.item(i);
            Element columnInputElement = document.createElement("COLUMN_INPUT_FILTERS");
            NodeList childNodePInfoLetperPushInfoletList = currentPushInfoletElement.getChildNodes();
            for (int j = 0; j < childNodePInfoLetperPushInfoletList.getLength(); j++) {
                Node currentNode = childNodePInfoLetperPushInfoletList.item(j);
                // The column sequence and name carry over across fields, as in the default-filter
                // version.
                if (currentNode.getNodeName().equals("COLUMN_SEQUENCE")) {
                    commonnodefiltername = currentNode.getNodeName();
                    columnsequencename = getTheNodeValue(currentNode);
                } else if (currentNode.getNodeName().equals("COLUMN_NAME")) {
                    commonnodefiltername = currentNode.getNodeName();
                    columnname = getTheNodeValue(currentNode);
                }
                if (currentNode.hasChildNodes()) {
                    int x = 0;
                    // Only COLUMN_INPUT is handled here.
                    if (currentNode.getNodeName().equals("COLUMN_INPUT")) {
                        String inputTypeName = currentNode.getNodeName();
                        if (inputTypeName.equals("COLUMN_INPUT")) tempname = "INPUT_";
                else if (inputTypeName.equals("COLUMN_DEFAULT_INPUT")) tempname = "DEFAULT_";
                        NodeList defaultInputNodeList = ((Element) currentNode).getChildNodes();
                        for (x = 0; x < defaultInputNodeList.getLength(); x++) {
                            Node currentNodeChild = defaultInputNodeList.item(x);
                            if (currentNodeChild.hasChildNodes()) {
                                // The display source must come before FILTERS inside COLUMN_INPUT,
                                // or the previous field's source is written.
                                if (currentNodeChild.getNodeName().equals("DISPLAY_INPUT_SOURCE") || currentNodeChild.getNodeName().equals("DEFAULT_INPUT_SOURCE")) {
                                    documentelement = (Element) currentNodeChild;
                                    commonnodevalue = getTheNodeValue(currentNodeChild);
                                }
                            }
                            if (currentNodeChild.hasChildNodes()) {
                                // One COLUMN_INPUT_FILTERS element per FILTERS element.
                                if (currentNodeChild.getNodeName().equals("FILTERS")) {
                                    element = document.createElement("COLUMN_INPUT_FILTERS");
                                    element1 = document.createElement("COLUMN_NAME");
                                    element1.appendChild(document.createCDATASection(columnname));
                                    element.appendChild(element1);
                                    element3 = document.createElement("COLUMN_SEQUENCE");
                                    element3.appendChild(document.createCDATASection(columnsequencename));
                                    element.appendChild(element3);
                                    element2 = document.createElement("DISPLAY_INPUT_SOURCE");
                                    element2.appendChild(document.createCDATASection(commonnodevalue));
                                    element.appendChild(element2);
                                    NodeList filterNode = ((Element) currentNodeChild).getChildNodes();
                                    for (int y = 0; y < filterNode.getLength(); y++) {
                                        Node currentNodeChildChild = filterNode.item(y);
                                        commonnodefiltername = currentNodeChildChild.getNodeName();
                                        // The same five filter tags as on the default side are
                                        // copied.
                                        if (commonnodefiltername.equals("FILTER_NAME") || commonnodefiltername.equals("FILTER_EXPRESSION") || commonnodefiltername.equals("DESCRIPTION") || commonnodefiltername.equals("XML") || commonnodefiltername.equals("COMMENTS")) {
                                            getTheNodeValue(currentNodeChildChild);
                                            debuglog("IupXMLPushInfolet", new StringBuffer().append("node name").
																					append(commonnodefiltername).toString());
                                            inputfilterxmlstring = commonnodefiltername;
                                            Element elementinput = document.createElement(inputfilterxmlstring);
                                            elementinput.appendChild(document.createCDATASection(getTheNodeValue(currentNodeChildChild)));
                                            element.appendChild(elementinput);
                                        }
                                    }
                                    columnInputFilterNode.appendChild(element);
                                }
                            }
                        }
                    }
                }
            }
        }
        return columnInputFilterNode;
    }

	/**
	 * Builds METRIC_INPUT_FILTER_DETAILS from SI_EMS_INPUT_FILTERS. Unlike the default-filter
	 * method, only the column sequence is bound; the source and filter names are placed in the SQL
	 * text after formatGivenName. A metric_id of 0 turns both queries into failed_query.
	 */
	public Element processMetricInputFilterDetails(Connection conn,
			Element pushInfoletNode, Document doc, int metric_id) {
		Element DatabaseMetricInputFilterDetails = null;
		Element xmlMetricInputFilterDetails = null;
		ResultSet rs = null;
		PreparedStatement pstmnt = null;
		String mySqlQuery = null;

		// Intialize the response document
		DatabaseMetricInputFilterDetails = doc
				.createElement("METRIC_INPUT_FILTER_DETAILS");
		// Flattened before the try block, so a failure there reaches the caller.
		xmlMetricInputFilterDetails = prepareInputFilterElements(pushInfoletNode,
				doc);
		try {
			String displayvalues = null;
			String tablename = null;
			String extra_condn = null;
			String config_id = "IUP-PUSHINFOLET_INPUT_FILTERS";
			String multiRowValueFields[][] = createstringarray(conn, config_id);
			// Stored rows and XML rows are paired on these three tags in the removal check.
			String uniqueColumnPath[] = { "COLUMN_SEQUENCE", "FILTER_NAME",
					"DISPLAY_INPUT_SOURCE" };

			// Fetch nodes
			NodeList Nodes = xmlMetricInputFilterDetails
					.getElementsByTagName("COLUMN_INPUT_FILTERS");

			// Identify whether the items should be updated or inserted
			for (int i = 0; i <= Nodes.getLength() - 1; i++) {
				org.w3c.dom.Node childNode = Nodes.item(i);
				String metric_column_name = getObjectName(
						(Element) childNode, "COLUMN_SEQUENCE");
				getObjectName((Element) childNode, "COLUMN_NAME");
				String filtername = getObjectName((Element) childNode,
						"FILTER_NAME");
				String DISPLAY_VALUE_METRIC_NAME = getObjectName(
						(Element) childNode, "DISPLAY_INPUT_SOURCE");
				// The names sit between single quotes after formatGivenName; the column sequence
				// is the only placeholder.
				if (metric_id != 0)
					mySqlQuery = new StringBuffer()
							.append(" SELECT MP.COLUMN_SEQ COLUMN_SEQUENCE,si_iup_sv.si_xml_get_metric_column_name(MP.metric_id, COLUMN_SEQ) COLUMN_NAME,si_iup_sv.si_xml_get_metric_name(MC.input_metric_id) DISPLAY_INPUT_SOURCE,si_iup_sv.si_xml_get_filter_name(MP.filter_id) filter_name,filter_id,MP.EXPRESSION FILTER_EXPRESSION,MP.DESCRIPTION,MP.XML,MP.COMMENTS  FROM \tSI_EMS_INPUT_FILTERS MP,SI_METRIC_COLUMNS MC WHERE MP.METRIC_ID=MC.METRIC_ID AND MP.COLUMN_SEQ=MC.COLUMN_SEQUENCE  AND MC.metric_id=")
							.append(metric_id)
							.append(" and MC.column_sequence=?")
							.append(" and si_iup_sv.si_xml_get_metric_name(MC.input_metric_id)='")
							.append(
									formatGivenName(DISPLAY_VALUE_METRIC_NAME))
							.append("'")
							.append(
									" and si_iup_sv.si_xml_get_filter_name(MP.filter_id)='")
							.append(formatGivenName(filtername)).append("'")
							.toString();
				else
					mySqlQuery = failed_query;

				debuglog("IupXMLPushInfolet",
						new StringBuffer().append("query...")
								.append(mySqlQuery).toString());

				pstmnt = SQLHelper.prepareStatement(conn, mySqlQuery);

				if (pstmnt != null) {
					// column sequence comes from the imported XML, so it is bound
					if (metric_id != 0) {
						pstmnt.setString(1, metric_column_name);
					}
					rs = SQLHelper.executeQuery(conn, pstmnt);

					DatabaseMetricInputFilterDetails
							.appendChild(combineXMLandDatabaseValues(rs,
									(Element) childNode,
									doc,
									"COLUMN_INPUT_FILTERS",
									multiRowValueFields,
									"COLUMN_INPUT_FILTERS", config_id, conn));

					SQLHelper.closeResultSet(rs);
					SQLHelper.closeStatement(pstmnt);

				}

			} // end for

			// Identify items to be deleted
			if (metric_id != 0)
				mySqlQuery = new StringBuffer()
						.append(" SELECT MP.COLUMN_SEQ COLUMN_SEQUENCE,si_iup_sv.si_xml_get_metric_column_name(MP.metric_id, COLUMN_SEQ) COLUMN_NAME,si_iup_sv.si_xml_get_metric_name(MC.input_metric_id) DISPLAY_INPUT_SOURCE,si_iup_sv.si_xml_get_filter_name(MP.filter_id) filter_name,filter_id,MP.EXPRESSION FILTER_EXPRESSION,MP.DESCRIPTION,MP.XML,MP.COMMENTS  FROM \tSI_EMS_INPUT_FILTERS MP,SI_METRIC_COLUMNS MC WHERE MP.METRIC_ID=MC.METRIC_ID AND MP.COLUMN_SEQ=MC.COLUMN_SEQUENCE  AND MC.metric_id=")
						.append(metric_id)
						.append("").toString();

			else
				mySqlQuery = failed_query;

			debuglog("IupXMLPushInfolet",
					new StringBuffer().append("query...")
							.append(mySqlQuery).toString());

			pstmnt = SQLHelper.prepareStatement(conn, mySqlQuery);

			if (pstmnt != null) {
				rs = SQLHelper.executeQuery(conn, pstmnt);

				// The stored input filters are turned into nodes and compared with the flattened
				// XML; the return value replaces the section.
				DatabaseMetricInputFilterDetails = checkNodesToDelete(DatabaseMetricInputFilterDetails,
						GetResultsetNodes(rs, multiRowValueFields,
								doc, "COLUMN_INPUT_FILTERS", "DATABASE_XML"),
						xmlMetricInputFilterDetails,
						"COLUMN_INPUT_FILTERS", doc,
						multiRowValueFields, uniqueColumnPath,
						"COLUMN_INPUT_FILTERS", "SINGLENODE", config_id, conn);

				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(pstmnt);
			}
		} catch (Exception e) {
			errorlog("IupXMLPushInfolet",
					"Processing   PushInfolet Input Filters", "Processing",
					new StringBuffer().append("").append(e).toString());
		} finally {
			try {
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(pstmnt);
			} catch (Exception ignore) {
			}
		}
		return DatabaseMetricInputFilterDetails;
	}

	/**
	 * Flattens each PUSH_INFOLET_FIELDS element into one plain element whose children are all leaf
	 * values, so it can be merged with a single SI_METRIC_COLUMNS row. Leaf children are copied as
	 * they are. Children of COLUMN_ATTRIBUTE are lifted one level, and so are children of
	 * COLUMN_INPUT and COLUMN_DEFAULT_INPUT, except FILTERS and PARAMETERS. Example: a
	 * COLUMN_ATTRIBUTE holding EDITABLE Y becomes EDITABLE Y directly under the field.
	 */
	public Element prepareColumnElements(Element pushInfoletNode, Document doc) {
		Element columnDetails = null;
		NodeList childNodes = pushInfoletNode
				.getElementsByTagName("PUSH_INFOLET_FIELDS");
		int childNodes_totalLength = 0;

		childNodes_totalLength = childNodes.getLength();
		debuglog("IupXMLPushInfolet", "total child="
				+ childNodes_totalLength);
		NodeList resultNodes = null;

		int m = 0;
		int n = 0;
		int o = 0;
		columnDetails = doc.createElement("PUSH_INFOLET_FIELDS_GROUP");
		debuglog("IupXMLPushInfolet", new StringBuffer().append(
				"No of columns in push").append(childNodes.getLength())
				.toString());
		for (int i = 0; i < childNodes.getLength(); i++) {

			Element columnNodes = doc.createElement("PUSH_INFOLET_FIELDS");

			HashMap colArray = new HashMap();

			Element element = (Element) childNodes.item(i);
			resultNodes = element.getChildNodes();
			for (int j = 0; j < resultNodes.getLength(); j++) {
				Node myncsNode = resultNodes.item(j);
				// Elements without children, empty ones included, are dropped here; text nodes
				// never pass this test.
				if (myncsNode.hasChildNodes()
						&& !myncsNode.getNodeName().equals("COLUMN_ATTRIBUTE")
						&& !myncsNode.getNodeName().equals("COLUMN_INPUT")
						&& !myncsNode.getNodeName().equals(
								"COLUMN_DEFAULT_INPUT")) {
					String childnodename = myncsNode.getNodeName();
					if (childnodename == null)
						continue;
					Element ncsobjectNode = doc.createElement(childnodename);
					ncsobjectNode.appendChild(doc
							.createCDATASection(getTheNodeValue(myncsNode)));

					columnNodes.appendChild(ncsobjectNode);
				} else {
					if (myncsNode.hasChildNodes()
							&& myncsNode.getNodeName().equals("COLUMN_ATTRIBUTE")) {
						NodeList resultNodes1 = ((Element) myncsNode)
								.getChildNodes();
						for (int k = 0; k < resultNodes1.getLength(); k++) {
							Node subNode = resultNodes1.item(k);
							if (subNode.hasChildNodes()) {
								String nodename = subNode.getNodeName();
								if (!nodename.equals("#text")) {
									Element populate_repeatitiveNode = doc
											.createElement(nodename);
									populate_repeatitiveNode
											.appendChild(doc.createCDATASection(getTheNodeValue(subNode)));

									columnNodes
											.appendChild(populate_repeatitiveNode);
								}
							}
						}

					} else if (myncsNode.hasChildNodes()
							&& (myncsNode.getNodeName().equals("COLUMN_INPUT") || myncsNode
									.getNodeName().equals("COLUMN_DEFAULT_INPUT"))) {
						NodeList resultNodes1 = ((Element) myncsNode)
								.getChildNodes();
						for (int k = 0; k < resultNodes1.getLength(); k++) {
							Node subNode = resultNodes1.item(k);
							// FILTERS and PARAMETERS are left out; prepareInputFilterElements and
							// prepareDefaultFilterElements collect the filters.
							if (subNode.hasChildNodes()
									&& !subNode.getNodeName().equals("FILTERS")
									&& !subNode.getNodeName().equals(
											"PARAMETERS")) {
								String nodename = subNode.getNodeName();
								if (!nodename.equals("#text")) {
									Element populate_repeatitiveNode = doc
											.createElement(nodename);
									populate_repeatitiveNode
											.appendChild(doc.createCDATASection(getTheNodeValue(subNode)));

									columnNodes
											.appendChild(populate_repeatitiveNode);

								}

							}
						}

					}

				}

			}// for
			// Every source field produces one flattened element, even if none of its children
			// qualified.
			columnDetails.appendChild(columnNodes);
		}// for

		return columnDetails;
	}

	/**
	 * Builds METRIC_COLUMN_DETAILS. Each flattened field is merged with the SI_METRIC_COLUMNS row
	 * that matches its column name and sequence, and then all stored columns of the form are
	 * checked against the XML. Lookup codes come back through si_xml_get_display_value and ids
	 * through the name functions, so the stored row carries the same kind of text as the XML.
	 */
	public Element processMetricColumnDetails(Connection conn,
			Element pushInfoletNode, Document doc, int metric_id) {
		Element DatabaseMetricColumnDetails = null;
		Element xmlMetricColumnDetails = null;
		ResultSet rs = null;
		PreparedStatement pstmnt = null;
		String mySqlQuery = null;

		// Intialize the response document
		DatabaseMetricColumnDetails = doc
				.createElement("METRIC_COLUMN_DETAILS");

		xmlMetricColumnDetails = prepareColumnElements(pushInfoletNode, doc);
		try {
			String displayvalues = null;
			String tablename = null;
			String extra_condn = null;
			String config_id = "IUP-PUSHINFOLET_COLUMNS";
			String multiRowValueFields[][] = createstringarray(conn, config_id);
			// In the removal check, a field whose name or sequence differs from every stored
			// column counts as a different field.
			String uniqueColumnPath[] = { "COLUMN_NAME", "COLUMN_SEQUENCE" };

			NodeList Nodes = xmlMetricColumnDetails
					.getElementsByTagName("PUSH_INFOLET_FIELDS");
			debuglog("IupXMLPushInfolet", new StringBuffer().append(
					"No of columns in Push Infolet..").append(
					Nodes.getLength()).toString());

			// Identify whether the items should be updated or inserted
			for (int i = 0; i <= Nodes.getLength() - 1; i++) {
				org.w3c.dom.Node childNode = Nodes.item(i);
				String col_seq = getObjectName((Element) childNode,
						"COLUMN_SEQUENCE");
				String column_name = getObjectName((Element) childNode,
						"COLUMN_NAME");
				// RESULT_COLUMN_NAME is aliased COLUMN_NAME, the tag the XML uses for the column
				// name.
				if (metric_id != 0)
					mySqlQuery = new StringBuffer()
							.append("SELECT RESULT_COLUMN_NAME COLUMN_NAME,COLUMN_SEQUENCE,ORDERING_COLUMN_SEQUENCE,'COLUMN_ATTRIBUTE',si_iup_sv.si_xml_get_display_value('METRIC_COLUMN_TYPE',COLUMN_TYPE) COLUMN_TYPE,USER_COLUMN_NAME,si_iup_sv.si_xml_get_display_value('FIELD_TYPE',FIELD_TYPE) FIELD_TYPE,UPPER_CASE, EDITABLE, REQUIRED_FLAG, VALIDATE_FLAG, SELF_INHERITED,MULTIROW_FLAG, MULTIROW_GROUP_NAME, NUMBER_OF_ROWS, ROW_SIZE,VISIBLE_ROW_SIZE,'<COLUMN_INPUT></COLUMN_INPUT>' COLUMN_INPUT,si_iup_sv.si_xml_get_display_value('INPUT_TYPE',INPUT_TYPE) INPUT_TYPE,INPUT_VALUE,si_iup_sv.si_xml_get_metric_name(INPUT_METRIC_ID) DISPLAY_INPUT_SOURCE,INPUT_METRIC_ID,si_iup_sv.si_xml_get_metric_column_name(INPUT_METRIC_ID, DISPLAY_COLUMN_SEQ) INPUT_DISPLAY_COLUMN,DISPLAY_COLUMN_SEQ,si_iup_sv.si_xml_get_metric_column_name(INPUT_METRIC_ID, STORED_COLUMN_SEQ) INPUT_STORED_COLUMN,STORED_COLUMN_SEQ,si_iup_sv.si_xml_get_display_value('INPUT_TYPE',DEFAULT_INPUT_TYPE) DEFAULT_INPUT_TYPE,DEFAULT_INPUT_VALUE,si_iup_sv.si_xml_get_metric_name(DEFAULT_METRIC_ID) DEFAULT_INPUT_SOURCE,DEFAULT_METRIC_ID,si_iup_sv.si_xml_get_metric_column_name(DEFAULT_METRIC_ID, DEFAULT_COLUMN_SEQ) DEFAULT_INPUT_COLUMN,DEFAULT_COLUMN_SEQ,DISPLAY_FORMAT,NEW_COLUMN_ADDED,MULTI_SELECT_LOV_DELIMITER,DISPLAY_COLUMN_SEQS DISPLAY_COLUMNS,NVL(MULTIROW_NAME,TO_CHAR(MULTIROW_ID)) MULTI_ROW_NAME,DISPLAY_REGION_NAME,MULTIROW_ID,SPELL_CHECK,RICH_TEXT FROM SI_METRIC_COLUMNS where metric_id=")
							.append(metric_id).append(" and result_column_name=?")
							.append(" and column_sequence=?")
							.toString();
				else
					mySqlQuery = failed_query;

				debuglog("IupXMLPushInfolet",
						new StringBuffer().append("query...")
								.append(mySqlQuery).toString());

				pstmnt = SQLHelper.prepareStatement(conn, mySqlQuery);

				if (pstmnt != null) {
					// column name and sequence come from the imported XML, so they are bound
					if (metric_id != 0) {
						pstmnt.setString(1, column_name);
						pstmnt.setString(2, col_seq);
					}
					rs = SQLHelper.executeQuery(conn, pstmnt);

					// Merged with mode SINGLENODE under the PUSH_INFOLET_FIELDS tag, matched or
					// not.
					DatabaseMetricColumnDetails
							.appendChild(combineXMLandDatabaseValues(rs,
									(Element) childNode,
									doc, "SINGLENODE",
									multiRowValueFields, "PUSH_INFOLET_FIELDS",
									config_id, conn));

					SQLHelper.closeResultSet(rs);
					SQLHelper.closeStatement(pstmnt);
				}

			} // end for

			// Identify items to be deleted
			if (metric_id != 0)
				mySqlQuery = "SELECT RESULT_COLUMN_NAME COLUMN_NAME,COLUMN_SEQUENCE,ORDERING_COLUMN_SEQUENCE,'COLUMN_ATTRIBUTE',si_iup_sv.si_xml_get_display_value('METRIC_COLUMN_TYPE',COLUMN_TYPE) COLUMN_TYPE,USER_COLUMN_NAME,si_iup_sv.si_xml_get_display_value('FIELD_TYPE',FIELD_TYPE) FIELD_TYPE,UPPER_CASE, EDITABLE, REQUIRED_FLAG, VALIDATE_FLAG, SELF_INHERITED,MULTIROW_FLAG, MULTIROW_GROUP_NAME, NUMBER_OF_ROWS, ROW_SIZE,VISIBLE_ROW_SIZE,'<COLUMN_INPUT></COLUMN_INPUT>' COLUMN_INPUT,si_iup_sv.si_xml_get_display_value('INPUT_TYPE',INPUT_TYPE) INPUT_TYPE,INPUT_VALUE,si_iup_sv.si_xml_get_metric_name(INPUT_METRIC_ID) DISPLAY_INPUT_SOURCE,INPUT_METRIC_ID,si_iup_sv.si_xml_get_metric_column_name(INPUT_METRIC_ID, DISPLAY_COLUMN_SEQ) INPUT_DISPLAY_COLUMN,DISPLAY_COLUMN_SEQ,si_iup_sv.si_xml_get_metric_column_name(INPUT_METRIC_ID, STORED_COLUMN_SEQ) INPUT_STORED_COLUMN,STORED_COLUMN_SEQ,si_iup_sv.si_xml_get_display_value('INPUT_TYPE',DEFAULT_INPUT_TYPE) DEFAULT_INPUT_TYPE,DEFAULT_INPUT_VALUE,si_iup_sv.si_xml_get_metric_name(DEFAULT_METRIC_ID) DEFAULT_INPUT_SOURCE,DEFAULT_METRIC_ID,si_iup_sv.si_xml_get_metric_column_name(DEFAULT_METRIC_ID, DEFAULT_COLUMN_SEQ) DEFAULT_INPUT_COLUMN,DEFAULT_COLUMN_SEQ,DISPLAY_FORMAT,NEW_COLUMN_ADDED,MULTI_SELECT_LOV_DELIMITER,DISPLAY_COLUMN_SEQS DISPLAY_COLUMNS,NVL(MULTIROW_NAME,TO_CHAR(MULTIROW_ID)) MULTI_ROW_NAME,DISPLAY_REGION_NAME,MULTIROW_ID,SPELL_CHECK,RICH_TEXT FROM SI_METRIC_COLUMNS where metric_id="
						+ metric_id + "";
			else
				mySqlQuery = failed_query;

			debuglog("IupXMLPushInfolet",
					new StringBuffer().append("query...")
							.append(mySqlQuery).toString());

			pstmnt = SQLHelper.prepareStatement(conn, mySqlQuery);

			if (pstmnt != null) {
				rs = SQLHelper.executeQuery(conn, pstmnt);

				// The XML side of the removal check is the original pushInfoletNode, not the
				// flattened copy built above.
				DatabaseMetricColumnDetails = checkNodesToDelete(DatabaseMetricColumnDetails,
						GetResultsetNodes(rs, multiRowValueFields,
								doc, "PUSH_INFOLET_FIELDS", "DATABASE_XML"),
						pushInfoletNode, "PUSH_INFOLET_FIELDS",
						doc, multiRowValueFields, uniqueColumnPath,
						"PUSH_INFOLET_FIELDS", "SINGLENODE", config_id, conn);
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(pstmnt);
			}

		} catch (Exception e) {
			errorlog("IupXMLPushInfolet",
					"Processing   PushInfolet column", "Processing",
					new StringBuffer().append("").append(e).toString());
		} finally {
			try {
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(pstmnt);
			} catch (Exception ignore) {
			}
		}
		return DatabaseMetricColumnDetails;
	}

 
	/**
	 * Collects default input parameters. For each field's COLUMN_DEFAULT_INPUT, every
	 * INPUT_PARAMETERS child becomes one COLUMN_DEFAUT_INPUT_PARAMETERS element. It holds the
	 * field's column name, sequence and default source, plus the parameter values renamed with a
	 * DEFAULT_ prefix. The spelling COLUMN_DEFAUT is used identically by every reader of this
	 * section and has to stay that way.
	 */
	public Element prepareDefaultparametersElements(Element pushinfolets,
			Document db_xml_document) {
		Element COLUMN_DEFAUT_INPUT_PARAMETERS_GROUP = null;
		Element child1Element = null;
		String column_name = null;
		String column_sequence = null;
		String type = null;
		String node_name = null;
		Element pushinfoletrows = null;
		NodeList fieldrows = pushinfolets
				.getElementsByTagName("PUSH_INFOLET_FIELDS");
		COLUMN_DEFAUT_INPUT_PARAMETERS_GROUP = db_xml_document
				.createElement("DEFAULT_INPUT_PARAM_GROUP");
		for (int i = 0; i < fieldrows.getLength(); i++) {
			pushinfoletrows = (Element) fieldrows.item(i);
			child1Element = db_xml_document
					.createElement("COLUMN_DEFAUT_INPUT_PARAMETERS");
			NodeList allchildrens = pushinfoletrows.getChildNodes();
			for (int j = 0; j < allchildrens.getLength(); j++) {
				Node childNode1 = allchildrens.item(j);
				Element childElement1;
				if (childNode1.getNodeName().equals("COLUMN_SEQUENCE")) {
					childNode1.getNodeName();
					column_sequence = getTheNodeValue(childNode1);  
				} else if (childNode1.getNodeName().equals("COLUMN_NAME")) {
					childNode1.getNodeName();
					column_name = getTheNodeValue(childNode1); 
				}
				// Only COLUMN_DEFAULT_INPUT is handled, so type is DEFAULT_ for every renamed tag
				// produced here.
				if ((childNode1.hasChildNodes())
						&& ((childNode1.getNodeName()
								.equals("COLUMN_DEFAULT_INPUT")))) {
					String nodetype = childNode1.getNodeName();
					if (nodetype.equals("COLUMN_INPUT")) {
						type = "INPUT_";
						childElement1 = db_xml_document
								.createElement(nodetype);
						CDATASection column_input = db_xml_document
								.createCDATASection(type);
						childElement1.appendChild(column_input);
						child1Element.appendChild(childElement1);
					} else if (nodetype.equals("COLUMN_DEFAULT_INPUT")) {
						type = "DEFAULT_";
						childElement1 = db_xml_document
								.createElement(nodetype);
						CDATASection column_input = db_xml_document
								.createCDATASection(type);
						childElement1.appendChild(column_input);
						child1Element.appendChild(childElement1);
					}
					NodeList allinputchildrens = ((Element) childNode1)
							.getChildNodes();
					for (int k = 0; k < allinputchildrens.getLength(); k++) {
						Node input = allinputchildrens.item(k);
						// The default source must come before INPUT_PARAMETERS inside
						// COLUMN_DEFAULT_INPUT, otherwise node_name still holds the previous
						// field's source.
						if ((input.hasChildNodes())
								&& ((input.getNodeName()
										.equals("DISPLAY_INPUT_SOURCE")) || (input
										.getNodeName().equals(
												"DEFAULT_INPUT_SOURCE")))) {
							Element Default_field = (Element) input;
							node_name = getTheNodeValue(input); 
						}
						if ((input.hasChildNodes())
								&& ((input.getNodeName()
										.equals("INPUT_PARAMETERS")))) {
							Element childElement3 = db_xml_document
									.createElement("COLUMN_DEFAUT_INPUT_PARAMETERS");
							Element childElement4 = db_xml_document
									.createElement("COLUMN_NAME");
							CDATASection childCDATAsection = db_xml_document
									.createCDATASection(column_name);
							childElement4.appendChild(childCDATAsection);
							childElement3.appendChild(childElement4);
							Element childElement5 = db_xml_document
									.createElement("COLUMN_SEQUENCE");
							CDATASection childCDATAsection1 = db_xml_document
									.createCDATASection(column_sequence);
							childElement5.appendChild(childCDATAsection1);
							childElement3.appendChild(childElement5);
							Element childElement6 = db_xml_document
									.createElement("DEFAULT_INPUT_SOURCE");
							CDATASection childCDATAsection2 = db_xml_document
									.createCDATASection(node_name);
							childElement6.appendChild(childCDATAsection2);
							childElement3.appendChild(childElement6);
							NodeList parameterNodes = ((Element) input)
									.getChildNodes();
							for (int p = 0; p < parameterNodes.getLength(); p++) {
								Element node2Element = null;
								Node parameters = parameterNodes.item(p);
								String childelement2_name_inputs = parameters
										.getNodeName();
								if (childelement2_name_inputs
										.equals("PARAMETER_NAME")) {
									childelement2_name_inputs = parameters
											.getNodeName();
									getTheNodeValue(parameters);
									// The prefix produces the names the database query uses as
									// aliases: PARAMETER_NAME becomes DEFAULT_PARAMETER_NAME and
									// PARAMETER_SEQ becomes DEFAULT_PARAMETER_SEQ.
									node2Element = db_xml_document
											.createElement(type
													+ childelement2_name_inputs);
									CDATASection parameter_name = db_xml_document
											.createCDATASection(getTheNodeValue(parameters));
									node2Element.appendChild(parameter_name);
									childElement3.appendChild(node2Element);
								} else if (childelement2_name_inputs
										.equals("PARAMETER_SEQ")) {
									getTheNodeValue(parameters);
									node2Element = db_xml_document
											.createElement(type
													+ childelement2_name_inputs);
									CDATASection parameter_name = db_xml_document
											.createCDATASection(getTheNodeValue(parameters));
									node2Element.appendChild(parameter_name);
									childElement3.appendChild(node2Element);
								} else if ((childelement2_name_inputs
										.equals("INPUT_INFOLET"))
										|| (childelement2_name_inputs
												.equals("INPUT_INFOLET_COLUMN"))
										|| (childelement2_name_inputs
												.equals("INPUT_PARAMETER_TYPE"))) {

									getTheNodeValue(parameters);
									// INPUT_INFOLET becomes DEFAULT_INPUT_INFOLET, matching the
									// stored-row alias in processMetricDefaultInputDetails;
									// INPUT_INFOLET_COLUMN and INPUT_PARAMETER_TYPE are renamed
									// the same way.
									node2Element = db_xml_document
											.createElement(type
													+ childelement2_name_inputs);
									String base_value = getTheNodeValue(parameters);
									CDATASection value = db_xml_document
											.createCDATASection(base_value);
									node2Element.appendChild(value);
									childElement3.appendChild(node2Element);
								}
							}
							// One element per INPUT_PARAMETERS node, so a field with three default
							// parameter blocks contributes three elements.
							COLUMN_DEFAUT_INPUT_PARAMETERS_GROUP
									.appendChild(childElement3);
						}
					}
				}
			}
		}
		return COLUMN_DEFAUT_INPUT_PARAMETERS_GROUP;
	}

 

	/**
	 * -------------------------------------- method to process Metric pushinfolet
	 * Default Input Parameters: combines the Default Input Parameters of the
	 * XML with the values read from the database.
	 * -------------------------------------- input conn : database connection
	 * input metric : this is the XML input which contains child elements
	 * PUSH_INFOLET_FIELDS
	 * -------------------------------------- output : the METRIC_DEFAULT_DETAILS
	 * element
	 */
	public Element processMetricDefaultInputDetails(Connection conn,
			Element metric, Document db_xml_document, int metric_id) {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String inputFieldsTagName = "COLUMN_DEFAUT_INPUT_PARAMETERS";
		Element metricDefaultDetails = db_xml_document
				.createElement("METRIC_DEFAULT_DETAILS");
		// Flattened before the try block, so a failure there reaches the caller.
		Element input_parmetersDefaultElement = prepareDefaultparametersElements(
				metric, db_xml_document);
		try {
			String defaultParamSqlQueryTagName = "IUP-PUSHINFOLET_DEFAULT_PARAMETERS";
			String[][] outparams_details = createstringarray(conn,
					defaultParamSqlQueryTagName);
			String parametersName = "DATABASE_XML";
			// Stored rows and XML rows are paired on column sequence, default parameter name and
			// default source.
			String[] sqlPramToCompareWithXML = { "COLUMN_SEQUENCE",
					"DEFAULT_PARAMETER_NAME", "DEFAULT_INPUT_SOURCE" };

			Element parameters;
			NodeList outparam_s = input_parmetersDefaultElement
					.getElementsByTagName(inputFieldsTagName);
			for (int m = 0; m <= outparam_s.getLength() - 1; m++) {
				Node outparam = outparam_s.item(m);
				String sql_col_sequence = getObjectName((Element) outparam,
						"COLUMN_SEQUENCE");
				getObjectName((Element) outparam, "COLUMN_NAME");
				String sql_default_parameter_name = getObjectName(
						(Element) outparam, "DEFAULT_PARAMETER_NAME");
				String sql_default_input_src = getObjectName((Element) outparam,
						"DEFAULT_INPUT_SOURCE");

				String defaultInputQuery = null;
				if (metric_id!=0){
					// Only rows with a positive default_input_metric_id count. The same table also
					// holds input-side parameters, which processMetricInputDetails selects with
					// input_metric_id > 0. The parameter name is resolved against the default
					// source form. Both names sit in the text after formatGivenName; the column
					// sequence is bound.
					defaultInputQuery =  " SELECT MP.COLUMN_SEQ COLUMN_SEQUENCE,"
							+ "si_iup_sv.si_xml_get_metric_column_name(MP.metric_id, COLUMN_SEQ) COLUMN_NAME,"
							+ 	"si_iup_sv.si_xml_get_metric_name(MC.default_metric_id) DEFAULT_INPUT_SOURCE,"
							+ "si_iup_sv.si_xml_get_parameter_name(MC.default_metric_id, MP.parameter_seq, 'INFOLET')"
							+ " default_parameter_name,"
							+ "MP.parameter_seq default_PARAMETER_SEQ,"
							+ "si_iup_sv.si_xml_get_metric_name(MP.DEFAULT_INPUT_METRIC_ID) DEFAULT_INPUT_INFOLET,"
							+ "si_iup_sv.si_xml_get_metric_column_name(MP.DEFAULT_INPUT_METRIC_ID, MP.DEFAULT_INPUT_METRIC_COL_SEQ) DEFAULT_INPUT_INFOLET_COLUMN,"
							+ "si_iup_sv.si_xml_get_display_value('COLUMN_TYPE', 1) DEFAULT_INPUT_PARAMETER_TYPE "
							+ " FROM " + " SI_METRIC_PARAMETER_INPUTS MP,"
							+ "SI_METRIC_COLUMNS MC WHERE MP.METRIC_ID=MC.METRIC_ID "
							+ "AND MP.COLUMN_SEQ=MC.COLUMN_SEQUENCE "
							+ " AND MC.metric_id=" + metric_id
							+ " and MC.column_sequence=? AND mp.default_input_metric_id > 0"
							+ " and si_iup_sv.si_xml_get_metric_name(MC.default_metric_id)='"+formatGivenName(sql_default_input_src)+"'"
							+ " and si_iup_sv.si_xml_get_parameter_name(MC.default_metric_id, MP.parameter_seq, 'INFOLET')='"+formatGivenName(sql_default_parameter_name)+"'";
				} else {
					defaultInputQuery = failed_query;
				}
				debuglog("IupXMLPushInfolet", "query..." + defaultInputQuery);
				pstmt = SQLHelper.prepareStatement(conn, defaultInputQuery);
				if (pstmt != null) {
					if (metric_id != 0) {
						// The single placeholder is the column sequence, bound as text.
						pstmt.setString(1, sql_col_sequence);
					}
					rs = SQLHelper.executeQuery(conn, pstmt);
					Node node = combineXMLandDatabaseValues(rs, (Element) outparam,
							db_xml_document, inputFieldsTagName,
							outparams_details,inputFieldsTagName, defaultParamSqlQueryTagName,  conn);
					metricDefaultDetails.appendChild(node);
					SQLHelper.closeResultSet(rs);
					SQLHelper.closeStatement(pstmt);
				}
			} 

			String defaultInputQuery = null;
			if (metric_id!=0){

				// Every stored default-side parameter of the form, with the same positive
				// default_input_metric_id filter as the per-node query.
				defaultInputQuery = " SELECT MP.COLUMN_SEQ COLUMN_SEQUENCE,"
						+ "si_iup_sv.si_xml_get_metric_column_name(MP.metric_id, COLUMN_SEQ) COLUMN_NAME,"
						+ "si_iup_sv.si_xml_get_metric_name(MC.default_metric_id) DEFAULT_INPUT_SOURCE,"
						+ "si_iup_sv.si_xml_get_parameter_name(MC.default_metric_id, MP.parameter_seq, 'INFOLET')"
						+ " default_parameter_name,"
						+ "MP.parameter_seq default_PARAMETER_SEQ,"
						+ "si_iup_sv.si_xml_get_metric_name(MP.DEFAULT_INPUT_METRIC_ID) DEFAULT_INPUT_INFOLET,"
						+ "si_iup_sv.si_xml_get_metric_column_name(MP.DEFAULT_INPUT_METRIC_ID, MP.DEFAULT_INPUT_METRIC_COL_SEQ) DEFAULT_INPUT_INFOLET_COLUMN,"
						+ "si_iup_sv.si_xml_get_display_value('COLUMN_TYPE', 1) DEFAULT_INPUT_PARAMETER_TYPE "
						+ " FROM "
						+ " SI_METRIC_PARAMETER_INPUTS MP,"
						+ "SI_METRIC_COLUMNS MC " + " WHERE MP.METRIC_ID=MC.METRIC_ID "
						+ "AND MP.COLUMN_SEQ=MC.COLUMN_SEQUENCE "
						+ " AND MC.metric_id=" + metric_id
							+ "  AND mp.default_input_metric_id > 0";
			} else {
				defaultInputQuery = failed_query;
			}
			debuglog("IupXMLPushInfolet", "query..." + defaultInputQuery);
			pstmt = SQLHelper.prepareStatement(conn, defaultInputQuery);
			if (pstmt != null) {
				rs = SQLHelper.executeQuery(conn, pstmt);
				parameters = GetResultsetNodes(rs, outparams_details,
						db_xml_document, inputFieldsTagName,
						parametersName);
				// The removal check compares those rows with the flattened default parameters; the
				// returned element replaces the section.
				metricDefaultDetails = checkNodesToDelete(
						metricDefaultDetails, parameters,
						input_parmetersDefaultElement, inputFieldsTagName, db_xml_document,
						outparams_details, sqlPramToCompareWithXML,
						inputFieldsTagName, "SINGLENODE",defaultParamSqlQueryTagName,  conn);
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(pstmt);
			}

		}

		catch (Exception e) {
			errorlog("IupXMLPushInfolet",
					"Processing   PushInfolet Default Input Parameters",
					"Processing", "" + e);
		} finally {
			try {
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(pstmt);
			} catch (Exception e) {
				// errors while closing are ignored
			}
		}

		return metricDefaultDetails;
	}

	/**
	 * --------------------------------------
	 * 
	 * method to prepare Push Infolet Input Parameters XML
	 * --------------------------------------
	 * 
	 * input : pushinfolets : this is the XML input which
	 * contains child elements PUSH_INFOLET_FIELDS
	 * --------------------------------------
	 * 
	 * output : the COLUMN_INPUT_PARAMETERS_GROUP element
	 */
	public Element prepareInputparametersElements(Element pushinfolets,
			Document db_xml_document) {
		// Group that receives one COLUMN_INPUT_PARAMETERS element for each INPUT_PARAMETERS node
		// found under a field's COLUMN_INPUT.
		Element allInputDefaultRow = null;
		String node_name = null;
		Element child1Element = null;
		String column_name = null;
		String column_sequence = null;
		String type = null;
		Element pushinfoletrows = null;
		NodeList fieldrows = pushinfolets
				.getElementsByTagName("PUSH_INFOLET_FIELDS");
		allInputDefaultRow = db_xml_document
				.createElement("COLUMN_INPUT_PARAMETERS_GROUP");
		for (int i = 0; i < fieldrows.getLength(); i++) {
			pushinfoletrows = (Element) fieldrows.item(i);
			child1Element = db_xml_document
					.createElement("COLUMN_INPUT_PARAMETERS");
			NodeList allchildrens = pushinfoletrows.getChildNodes();
			for (int j = 0; j < allchildrens.getLength(); j++) {
				Node childNode1 = allchildrens.item(j);
				Element childElement1;
				if (childNode1.getNodeName().equals("COLUMN_SEQUENCE")) {
					childNode1.getNodeName();
					column_sequence = getTheNodeValue(childNode1);
				} else if (childNode1.getNodeName().equals("COLUMN_NAME")) {
					childNode1.getNodeName();
					column_name = getTheNodeValue(childNode1); 
				}
				// Only COLUMN_INPUT is handled, so type is INPUT_ for every renamed tag produced
				// here.
				if ((childNode1.hasChildNodes())
						&& ((childNode1.getNodeName()
								.equals("COLUMN_INPUT")))) {
					String nodetype = childNode1.getNodeName();
					if (nodetype.equals("COLUMN_INPUT")) {
						type = "INPUT_";
					} else if (nodetype.equals("COLUMN_DEFAULT_INPUT")) {
						type = "DEFAULT_";
					}
					childElement1 = child1Element;
					NodeList allinputchildrens = ((Element) childNode1)
							.getChildNodes();
					for (int k = 0; k < allinputchildrens.getLength(); k++) {
						Node input = allinputchildrens.item(k);
						Element input_field;
						// The display source must come before INPUT_PARAMETERS inside COLUMN_INPUT
						// to belong to this field.
						if ((input.hasChildNodes())
								&& ((input.getNodeName()
										.equals("DISPLAY_INPUT_SOURCE")) || (input
										.getNodeName().equals(
												"DEFAULT_INPUT_SOURCE")))) {
							input_field = (Element) input;
							node_name = getTheNodeValue(input);
						}
						if ((input.hasChildNodes())
								&& ((input.getNodeName()
										.equals("INPUT_PARAMETERS")))) {
							Element childElement3 = db_xml_document
									.createElement("COLUMN_INPUT_PARAMETERS");
							Element childElement4 = db_xml_document
									.createElement("COLUMN_NAME");
							CDATASection childCDATAsection = db_xml_document
									.createCDATASection(column_name);
							childElement4.appendChild(childCDATAsection);
							childElement3.appendChild(childElement4);
							Element childElement5 = db_xml_document
									.createElement("COLUMN_SEQUENCE");
							CDATASection childCDATAsection1 = db_xml_document
									.createCDATASection(column_sequence);
							childElement5.appendChild(childCDATAsection1);
							childElement3.appendChild(childElement5);
							Element childElement6 = db_xml_document
									.createElement("DISPLAY_INPUT_SOURCE");
							CDATASection childCDATAsection2 = db_xml_document
									.createCDATASection(node_name);
							childElement6.appendChild(childCDATAsection2);
							childElement3.appendChild(childElement6);
							NodeList parameterNodes = ((Element) input)
									.getChildNodes();
							for (int p = 0; p < parameterNodes.getLength(); p++) {
								Element node2Element;
								Node parameters = parameterNodes.item(p);
								String childelement2_name_inputs = parameters
										.getNodeName();
								if (childelement2_name_inputs
										.equals("PARAMETER_NAME")) {
									debuglog("IupXMLPushInfolet",
											"Input Parameter Name"
													+ getTheNodeValue(parameters));
									childelement2_name_inputs = parameters
											.getNodeName();
									getTheNodeValue(parameters);
									// PARAMETER_NAME becomes INPUT_PARAMETER_NAME and
									// PARAMETER_SEQ becomes INPUT_PARAMETER_SEQ, the aliases
									// selected in processMetricInputDetails.
									node2Element = db_xml_document
											.createElement(type
													+ childelement2_name_inputs);
									CDATASection parameter_name = db_xml_document
											.createCDATASection(getTheNodeValue(parameters));
									node2Element.appendChild(parameter_name);
									childElement3.appendChild(node2Element);
								} else if (childelement2_name_inputs
										.equals("PARAMETER_SEQ")) {
									getTheNodeValue(parameters);
									node2Element = db_xml_document
											.createElement(type
													+ childelement2_name_inputs);
									CDATASection parameter_name = db_xml_document
											.createCDATASection(getTheNodeValue(parameters));
									node2Element.appendChild(parameter_name);
									childElement3.appendChild(node2Element);
								} else if (childelement2_name_inputs
										.equals("INPUT_INFOLET")
										|| childelement2_name_inputs
												.equals("INPUT_INFOLET_COLUMN")
										|| childelement2_name_inputs
												.equals("INPUT_PARAMETER_TYPE")) {
									getTheNodeValue(parameters);
									// INPUT_INFOLET becomes INPUT_INPUT_INFOLET and
									// INPUT_INFOLET_COLUMN becomes INPUT_INPUT_INFOLET_COLUMN,
									// matching the doubled prefixes in the stored-row query.
									node2Element = db_xml_document
											.createElement(type
													+ childelement2_name_inputs);
									String base_value = getTheNodeValue(parameters);
									CDATASection value = db_xml_document
											.createCDATASection(base_value);
									node2Element.appendChild(value);
									childElement3.appendChild(node2Element);
								}
							}
							allInputDefaultRow.appendChild(childElement3);
						}
					}
				}
			}
		}
		return allInputDefaultRow;
	}

  /**
   * Builds METRIC_INPUT_DETAILS. Each input parameter flattened by prepareInputparametersElements
   * is merged with its SI_METRIC_PARAMETER_INPUTS row. Then every stored input-side row of the
   * form (input_metric_id > 0) is compared with the XML on column sequence, parameter name and
   * display source. An infoletid of 0 leaves ls_query at failed_query in both passes.
   */
  public Element processMetricInputDetails(Connection conn, Element nd,
      Document document, int infoletid) {
    ResultSet rs = null;
    final String ls_RN = "IUP-PUSHINFOLET_PARAMETERS";
    PreparedStatement pstmt = null;
    Element parent = document.createElement("METRIC_INPUT_DETAILS");
    Element en = prepareInputparametersElements(nd, document);
    try {
      String ls_query = null;
      Element xchild = null;
      String aa[][] = null;
      String childtagNames[] = null;
      Node node = null;
      aa = createstringarray(conn, ls_RN);
      NodeList nl_input = en.getElementsByTagName("COLUMN_INPUT_PARAMETERS");
      // Combine each input parameter of the XML with its database row
      for (int i = 0; i <= nl_input.getLength() - 1; i++) {
        node = nl_input.item(i);
        // The parameter name and source are placed in the SQL after formatGivenName; only the
        // column sequence becomes a placeholder.
        String sequence = getObjectName((Element) node, "COLUMN_SEQUENCE");
        getObjectName((Element) node, "COLUMN_NAME");
        String parametername =
            getObjectName((Element) node, "INPUT_PARAMETER_NAME");
        String sourcename =
            getObjectName((Element) node, "DISPLAY_INPUT_SOURCE");
        ls_query = failed_query;
        // The query is assembled piece by piece; the single spaces appended between fragments keep
        // adjacent SQL words apart.
        if (infoletid != 0) {
          StringBuffer buff =
              new StringBuffer(
                  " SELECT MP.COLUMN_SEQ COLUMN_SEQUENCE,si_iup_sv.si_xml_get_metric_column_name");
          buff.append("(MP.metric_id, COLUMN_SEQ) COLUMN_NAME,");
          buff
              .append("si_iup_sv.si_xml_get_metric_name(MC.input_metric_id) DISPLAY_INPUT_SOURCE,");
          // The parameter name is resolved against the column's input source form, with the fixed
          // type 'INFOLET'.
          buff.append("si_iup_sv.si_xml_get_parameter_name(Mc.input_metric_id, MP.parameter_seq,");
          buff.append(" ");
          buff.append("'INFOLET') input_parameter_name,");
          buff.append("MP.parameter_seq input_PARAMETER_SEQ,");
          buff
              .append("si_iup_sv.si_xml_get_display_value('COLUMN_TYPE', 1) INPUT_INPUT_PARAMETER_TYPE,");
          buff.append("si_iup_sv.si_xml_get_metric_name(MP.INPUT_METRIC_ID)");
          buff.append(' ');
          buff.append("INPUT_INPUT_INFOLET,");
          buff
              .append("si_iup_sv.si_xml_get_metric_column_name(MP.INPUT_METRIC_ID,");
          buff.append(' ');
          buff.append("MP.INPUT_METRIC_COL_SEQ) INPUT_INPUT_INFOLET_COLUMN");
          buff.append(' ');
          buff
              .append("FROM  SI_METRIC_PARAMETER_INPUTS MP,SI_METRIC_COLUMNS MC");
          buff.append(' ');
          buff
              .append("WHERE MP.METRIC_ID=MC.METRIC_ID AND MP.COLUMN_SEQ=MC.COLUMN_SEQUENCE ");
          buff.append(" AND MC.metric_id=");
          buff.append(infoletid);
          buff.append(" and MC.column_sequence=?");
          buff.append(" and mp.input_metric_id > 0");
          buff
              .append(" and si_iup_sv.si_xml_get_parameter_name(Mc.input_metric_id, ");
          buff.append("MP.parameter_seq, 'INFOLET')='");
          buff.append(formatGivenName(parametername));
          buff.append("'");
          buff.append(" and  si_iup_sv.si_xml_get_metric_name(MC.input_metric_id)='");
          buff.append(formatGivenName(sourcename));
          buff.append("'");
          ls_query = buff.toString();
        }
        IupXMLlayer.debuglog("IupXMLPushInfolet", "query..." + ls_query);
        pstmt = SQLHelper.prepareStatement(conn, ls_query);
        if (pstmt != null) {
          if (infoletid != 0) {
            // Bound only for the real query; failed_query has no placeholder.
            pstmt.setString(1, sequence);
          }
          rs = SQLHelper.executeQuery(conn, pstmt);
          xchild =
              combineXMLandDatabaseValues(rs, (Element) node, document,
                  "COLUMN_INPUT_PARAMETERS", aa, "COLUMN_INPUT_PARAMETERS",
                  ls_RN, conn);
          parent.appendChild(xchild);
          SQLHelper.closeResultSet(rs);
          SQLHelper.closeStatement(pstmt);
        }
      }
      // Mark the database rows that are missing in the XML
      ls_query = failed_query;
      if (infoletid != 0) {
        StringBuffer buff =
            new StringBuffer(" SELECT MP.COLUMN_SEQ COLUMN_SEQUENCE,");
        buff
            .append("si_iup_sv.si_xml_get_metric_column_name(MP.metric_id, COLUMN_SEQ) COLUMN_NAME,");
        buff
            .append("si_iup_sv.si_xml_get_metric_name(MC.input_metric_id) DISPLAY_INPUT_SOURCE,");
        buff
            .append("si_iup_sv.si_xml_get_parameter_name(Mc.input_metric_id, MP.parameter_seq, ");
        buff.append("'INFOLET') INPUT_PARAMETER_NAME,");
        buff.append("MP.parameter_seq input_PARAMETER_SEQ,");
        buff
            .append("si_iup_sv.si_xml_get_display_value('COLUMN_TYPE', 1) INPUT_INPUT_PARAMETER_TYPE,");
        buff.append("si_iup_sv.si_xml_get_metric_name(MP.INPUT_METRIC_ID)");
        buff.append(' ');
        buff.append("INPUT_INPUT_INFOLET,");
        buff
            .append("si_iup_sv.si_xml_get_metric_column_name(MP.INPUT_METRIC_ID, MP.INPUT_METRIC_COL_SEQ)");
        buff.append(' ');
        buff.append("INPUT_INPUT_INFOLET_COLUMN");
        buff.append(' ');
        buff.append("FROM  SI_METRIC_PARAMETER_INPUTS MP,SI_METRIC_COLUMNS MC ");
        buff
            .append(" WHERE MP.METRIC_ID=MC.METRIC_ID AND MP.COLUMN_SEQ=MC.COLUMN_SEQUENCE ");
        buff.append(" AND MC.metric_id=");
        buff.append(infoletid);
        buff.append(" and mp.input_metric_id > 0");
        ls_query = buff.toString();
      }
      IupXMLlayer.debuglog("IupXMLPushInfolet", "query..." + ls_query);
      pstmt = SQLHelper.prepareStatement(conn, ls_query);
      if (pstmt != null) {
        rs = SQLHelper.executeQuery(conn, pstmt);
        xchild = GetResultsetNodes(rs, aa, document, "COLUMN_INPUT_PARAMETERS", "DATABASE_XML");
        // Stored rows and XML rows are paired on these three tags.
        childtagNames = new String[] { "COLUMN_SEQUENCE", "INPUT_PARAMETER_NAME", "DISPLAY_INPUT_SOURCE" };
        parent =
            checkNodesToDelete(parent, xchild, en, "COLUMN_INPUT_PARAMETERS",
                document, aa, childtagNames, "COLUMN_INPUT_PARAMETERS", "SINGLENODE", ls_RN,
                conn);
        SQLHelper.closeResultSet(rs);
        SQLHelper.closeStatement(pstmt);
      }
    } catch (Exception e) {
      errorlog("IupXMLPushInfolet", "Processing   PushInfolet "
          + "Input Parameters", "Processing", e + "");
    } finally {
      try {
        SQLHelper.closeResultSet(rs);
        SQLHelper.closeStatement(pstmt);
      } catch (Exception e1) {
      }
    }
    return parent;
  }

  /**
   * Produces the comparison document for one export. It reads the export, resolves the form by
   * METRIC_NAME within the current enterprise, and builds PUSH_INFOLET_IUP. The header comes
   * first, followed by the columns, input and default parameters, input and default filters, input
   * and default filter parameters, reports and report parameters, in that order. The document is
   * written to the export path plus '.result', and that path is returned for the import and
   * uninstall routines to parse.
   */
  public String createResultXML(Connection conn, String fn_xml) {
    String newpath = null;
    final String ls_RN = "IUP-PUSHINFOLET";
    String ls_query = "";
    Element fields = null;
    String xpaths[][] = null;
    ResultSet rs = null;
    PreparedStatement pstmt = null;
    Element root = null;
    try {
      Document dom = createSystemiXML();
      Document document = parseSysmtemiXML(fn_xml);
      Element temproot = document.getDocumentElement();
      root = dom.createElement("PUSH_INFOLET_IUP");
      // Initial return value: the export's RESULT_XML value. It is kept if a failure happens
      // before the new path is set.
      newpath = getObjectName(temproot, "RESULT_XML");
      final String metricname =
          getObjectName(temproot, "METRIC_NAME");

      IupXMLlayer.debuglog("IupXMLPushInfolet",
          "object name" + metricname);
      // This local final createdby hides the static field. It holds the user id of the fixed admin
      // login and is passed to the report lookups as their type id.
      final int createdby = convert.getUserId(conn, enterpriseid, "pfadmin");
      getObjectName(temproot, "VERSION_NUMBER");
      // 0 when no form with this name exists in the enterprise. Every section method then runs
      // failed_query, so each XML node is merged against an empty result.
      final int infolet_id = convert.getMetricId(conn, enterpriseid, metricname);
      StringBuffer buff =
          new StringBuffer(
              "SELECT  SIM.METRIC_NAME,SIM.FORM_NAME,SIM.HELP_FILE,");
      buff.append("SIM.TEMPLATE_NAME,");
      buff.append("SIM.USE_FOR_REASSIGNMENT_FLAG,");
      buff.append("(SELECT LABEL FROM SI_PUSH_FORM_PROVIDER ");
      buff.append(" WHERE provider_id =push_provider) PUSH_PROVIDER,");
      buff.append("SIM.ALLOW_CONCURRENT_UPDATE_FLAG,");
      buff.append("SIM.DATA_SETUP_FORM,");
      buff
          .append("si_iup_sv.si_xml_get_display_value('TEMPLATE_TYPE',NVL(SIM.TEMPLATE_TYPE,0)) TEMPLATE_TYPE,");
      buff.append("SIM.ELECTRONIC_SIGNATURE_REQUIRED,");
      buff.append("SIM.DESCRIPTION,");
      buff.append("SIM.ASSIGNMENT_TEXT,");
      buff.append("(select metric_name from si_metrics_t where metric_id");
      buff.append('=');
      buff.append("SIM.REASSIGNMENT_INFOLET_ID) as REASSIGNMENT_INFOLET_NAME,");
      buff.append("OFFLINE_FLAG,");
      buff.append("OFFLINE_TEMPLATE_NAME,");
      buff
          .append("si_iup_sv.SI_XML_GET_DISPLAY_VALUE('METRIC_CATEGORY',METRIC_CATEGORY) ");
      buff.append("METRIC_CATEGORY,");
      buff.append("SUBMISSION_TEMPLATE_NAME,");
      // Dates are turned into text with the 'dd-MON-yyyy' mask before the merge, as are the lookup
      // values through SI_XML_GET_DISPLAY_VALUE.
      buff.append("TO_CHAR(START_DATE,'dd-MON-yyyy')");
      buff.append(' ');
      buff.append("as START_DATE,");
      buff.append("TO_CHAR(END_DATE,'dd-MON-yyyy')");
      buff.append(' ');
      buff.append("as END_DATE,");
      buff.append("XML,");
      buff.append("COMMENTS,");
      buff.append("ALLOW_SAVE_OPTION,");
      buff.append("PUSH_PROVIDER");
      buff.append(' ');
      buff.append("FROM SI_METRICS_T SIM ");
      buff.append("WHERE metric_name ='");
      // The header row is selected by name within the current enterprise, the same pair of values
      // getMetricId resolved above.
      buff.append(formatGivenName(metricname));
      buff.append("'");
      buff.append(" AND enterprise_id=");
      buff.append(enterpriseid);
      buff.append("");
      ls_query = buff.toString();
      IupXMLlayer.debuglog("IupXMLPushInfolet", "Query.." + ls_query);
      pstmt = SQLHelper.prepareStatement(conn, ls_query);
      if (pstmt != null) {
        rs = SQLHelper.executeQuery(conn, pstmt);
        xpaths = createstringarray(conn, ls_RN);
        // The header merge uses the whole export root as the XML side and PUSH_INFOLET_SPEC as its
        // mode.
        fields =
            combineXMLandDatabaseValues(rs, temproot, dom, "PUSH_INFOLET_SPEC",
                xpaths, "INFOLET_DETAILS", ls_RN, conn);
        root.appendChild(fields);
        SQLHelper.closeResultSet(rs);
        SQLHelper.closeStatement(pstmt);
      }
      // Sections are appended in this order, and the written document keeps it.
      root.appendChild(processMetricColumnDetails(conn, temproot, dom,
          infolet_id));
      root.appendChild(processMetricInputDetails(conn, temproot, dom,
          infolet_id));
      root.appendChild(processMetricDefaultInputDetails(conn, temproot, dom,
          infolet_id));
      root.appendChild(processMetricInputFilterDetails(conn, temproot, dom,
          infolet_id));
      root.appendChild(processMetricDefaultFilterDetails(conn, temproot, dom,
          infolet_id));
      root.appendChild(processInputFilterParameterElements(conn, temproot, dom,
          infolet_id));
      root.appendChild(processDefaultFilterParameterElements(conn, temproot,
          dom, infolet_id));
      // For the two report sections, the enterprise id and the admin user id go into the positions
      // the callee signatures name sTypeId/tTypeId and folderid/orgid.
      root.appendChild(processFormRelatedReports(conn, temproot, dom,
          infolet_id, enterpriseid, createdby));
      root.appendChild(processFormRelatedReportParameters(conn, temproot, dom,
          infolet_id, enterpriseid, createdby));
      Element resultxml = getUpdatedElement(root, dom);
      // Example: an export named form.xml gives form.xml.result.
      newpath = fn_xml + ".result";
      IupXMLlayer.documentToString(dom, resultxml, newpath);
    } catch (Exception e) {
      errorlog("IupXMLPushInfolet", "Processing   PushInfolet ",
          "createResultXML", e + "");
    } finally {
      try {
        SQLHelper.closeResultSet(rs);
        SQLHelper.closeStatement(pstmt);
      } catch (Exception e1) {
      }
    }
    return newpath;
  }
  // Imports the push infolet details through the stored procedure
  public int processPushInfoletDetails(Connection conn, HashMap map,
      int enterpriseid) {
    // Returns the form's metric id in every case. For No Change, or any operation other than
    // INSERT/UPDATE, it is the existing id. After an INSERT or UPDATE it is the procedure's output
    // id. If an exception occurs it is whatever was last assigned, which is 0 if the first lookup
    // failed. The enterpriseid parameter hides the inherited field of the same name.
    String operation = null;
    int metricId = 0;
    CallableStatement cst = null;
    try {
      // The IUP_MESSAGE recorded in the result XML becomes this section's operation, which is
      // compared below with 'No Change', 'INSERT' and 'UPDATE'.
      operation =
          getOperationdetails(conn, "IUP-PUSHINFOLET", map.get("IUP_MESSAGE")
              + "") + "";
      metricId =
          convert.getMetricId(conn, enterpriseid, map.get("METRIC_NAME") + "");
      if (operation.equals("No Change")) {
        return metricId;
      } else {
        // Converting the Name based on the Database Entries
        final int reassignmentid =
            convert.getMetricId(conn, enterpriseid, map
                .get("REASSIGNMENT_INFOLET_NAME") + "");
        final String ename =
            convert.getEnterpriseName(conn, enterpriseid);
        String startdate = map.get("START_DATE") + "";
        startdate = convert.getDate(conn, startdate + "");
        String enddate = map.get("END_DATE") + "";
        enddate = convert.getDate(conn, enddate + "");
        // Lookup texts (category, template type) and the provider label are turned into codes; the
        // procedure receives codes, not the display text createResultXML produced.
        final int ilookup =
            convert.getLookups(conn, "METRIC_CATEGORY", map
                .get("METRIC_CATEGORY") + "");
        final int templatetype =
            convert.getLookups(conn, "TEMPLATE_TYPE", map
                .get("TEMPLATE_TYPE") + "");
        final int pushprovideid =
            convert.getPushProviderId(conn, map.get("PUSH_PROVIDER")
                + "");
        if (operation.equals("INSERT") || operation.equals("UPDATE")) {
          HashMap parameters = new HashMap();
          // metric_id is sent even for INSERT because the same position is also read back after
          // execution.
          parameters.put("metric_id", String.valueOf(metricId));
          parameters.put("metric_name", map.get("METRIC_NAME"));
          parameters.put("enterprise_name", ename);
          parameters.put("description", map.get("DESCRIPTION"));
          parameters.put("form_name", map.get("FORM_NAME"));
          parameters.put("template_name", map.get("TEMPLATE_NAME"));
          parameters.put("template_type", String.valueOf(templatetype));
          parameters.put("assignment_text", map.get("ASSIGNMENT_TEXT"));
          parameters.put("x_created_by", String.valueOf(createdby));
          parameters.put("x_last_updated_by",
              String.valueOf(lastupdatedby));
          parameters.put("start_date", startdate);
          parameters.put("end_date", enddate);
          parameters.put("metric_category", String.valueOf(ilookup));
          parameters.put("reassignment_infolet_id",
              String.valueOf(reassignmentid));
          parameters.put("use_for_reassignment_flag",
              map.get("USE_FOR_REASSIGNMENT_FLAG"));
          parameters.put("allow_concurrent_update_flag",
              map.get("ALLOW_CONCURRENT_UPDATE_FLAG"));
          parameters.put("electronic_signature_required",
              map.get("ELECTRONIC_SIGNATURE_REQUIRED"));
          parameters.put("help_file", map.get("HELP_FILE"));
          parameters.put("data_setup_form", map.get("DATA_SETUP_FORM"));
          parameters.put("submission_template_name",
              map.get("SUBMISSION_TEMPLATE_NAME"));
          parameters.put("offline_flag", map.get("OFFLINE_FLAG"));
          parameters.put("offline_template_name",
              map.get("OFFLINE_TEMPLATE_NAME"));
          parameters.put("xml", map.get("XML"));
          parameters.put("comments", map.get("COMMENTS"));
          parameters.put("allow_save_option", map.get("ALLOW_SAVE_OPTION"));
          parameters.put("x_push_provider", String.valueOf(pushprovideid));
          debuglog("IupXMLPushInfolet",
              "Executing the process_metric procedure in si_mes_sv");
          cst =
              SQLHelper.prepareCallableStatement(conn, params_infolet,
                  paramTypes_infolet, STORED_PROC_NAME_INFOLET, parameters,
                  true);
          cst.execute();
          // Outputs must be read before close: position 28 is x_error_code, 1 the resulting metric
          // id, 29 the message.
          final int intcodeNo = cst.getInt(28); // to check the return code of
          // the procedure.
          metricId = cst.getInt(1);
          IupXMLlayer.debuglog("IupXMLPushInfolet", "metricid="
              + metricId);
          final String codeNo = cst.getString(29);
          debuglog("IupXMLPushInfolet", "error code no.:" + intcodeNo);
          cst.close();
          // A non-zero code rolls back this header call only; the metric id read above is still
          // returned, so the callers go on to the child sections with it.
          if (intcodeNo != 0) {
            conn.rollback();
            errorlog("IupXMLPushInfolet",
                "Importing   PushInfolet ", operation, codeNo + "");
          } else {
            // comes to this line if the procedure is successful.
            conn.commit();
          }
        }
      }
    } catch (SQLException sqle) {
      errorlog("IupXMLPushInfolet",
          "Importing   PushInfolet ", operation, sqle + "");
    } catch (Exception e) {
      errorlog("IupXMLPushInfolet",
          "Importing   PushInfolet ", operation, e + "");
    } finally {
      try {
        // When no statement was prepared, close throws and the empty catch absorbs it.
        cst.close();
      } catch (Exception e) {
        // not needed;
      }
    }
    return metricId;
  }

	
	
	

    /**
     * Accepts a name that starts with a letter and continues with letters, digits, underscore,
     * dollar or hash.
     */
    private static final Pattern COLUMN_IDENTIFIER = Pattern.compile("[A-Za-z][A-Za-z0-9_$#]*");

    /**
     * Column names cannot be sent as bind parameters, so the name used in the ALTER TABLE
     * statement is trimmed and checked against COLUMN_IDENTIFIER first. Example: ' AMOUNT_1 '
     * returns 'AMOUNT_1', while null, '1AMT' or 'AMT X' throw SQLException, which
     * processMetricColumnsDBChange logs.
     */
    private static String columnIdentifier(Object name) throws SQLException {
        String column = (name == null) ? null : name.toString().trim();
        if (column == null || !COLUMN_IDENTIFIER.matcher(column).matches()) {
            throw new SQLException("Invalid column name: " + name);
        }
        return column;
    }


	/**
	 * Applies one field row to the target form. INSERT and UPDATE resolve lookup texts and source
	 * names into ids, settle the multirow id, call the column procedure and then refresh labels.
	 * DELETE removes the SI_METRIC_COLUMNS row and drops the matching column from the form's
	 * si_<id>_t table. Metric_id is the target form, parentmetric_id the id used to resolve source
	 * form names, and previousOperation the header's operation. Metric_id is returned unchanged.
	 */
	public int processMetricColumnsDBChange(Connection cn, HashMap source,
			int Metric_id, int parentmetric_id, String previousOperation) {
		CallableStatement cstmt_procedure = null;
		int x_error_code = 0;
		int return_value =  Metric_id;
		String x_error_message = null;
		debuglog("IupXMLPushInfolet","Metric id .. "+Metric_id);
		debuglog("IupXMLPushInfolet","column sequence.. "+source.get("COLUMN_SEQUENCE"));
		String query = null;
		String operationtype = "IUP-PUSHINFOLET_COLUMNS";

		PreparedStatement ps = null;
		ResultSet rs = null;

		String operation = null;

		try {

			operation = "" + getOperationdetails(cn, operationtype, ""+source.get("IUP_MESSAGE"));
			if (operation.equals("No Change")) {
				return return_value;
			}

			//Insert and Update same method
			//_____________________________________________________________________________
			if (operation.equals("INSERT") || operation.equals("UPDATE")) {

				int column_type = 0;
				int field_type = 0;
				int default_input_type = 0;
				int input_type = 0;

				// The four lookup texts from the XML become codes for the procedure.
				column_type = convert.getLookups(cn,"METRIC_COLUMN_TYPE", ""+source.get("COLUMN_TYPE"));

				field_type = convert.getLookups(cn,"FIELD_TYPE", ""+source
						.get("FIELD_TYPE"));


				default_input_type = convert.getLookups(cn,"INPUT_TYPE", ""+source
						.get("DEFAULT_INPUT_TYPE"));
				//input
				input_type = convert.getLookups(cn,"INPUT_TYPE", ""+source
						.get("INPUT_TYPE"));

				int input_metric_id = 0;
				int default_metric_id = 0;
				int display_column_id = 0;
				int stored_column_id = 0;
				int default_column_id = 0;

				// Source form names are resolved within parentmetric_id, and their column names
				// within the resolved source form, so the display, stored and default column
				// sequences all depend on the source ids found here.
				input_metric_id = convert.getMetricId(cn,parentmetric_id, ""
						+ source.get("DISPLAY_INPUT_SOURCE"));

				display_column_id = convert.getMetricSeq(cn,input_metric_id, ""+source.get("INPUT_DISPLAY_COLUMN"));
				stored_column_id = convert.getMetricSeq(cn,input_metric_id,""+source.get("INPUT_STORED_COLUMN"));

				default_metric_id = convert.getMetricId(cn,parentmetric_id, ""
						+ source.get("DEFAULT_INPUT_SOURCE"));

				default_column_id = convert.getMetricSeq(cn,default_metric_id, ""
						+ source.get("DEFAULT_INPUT_COLUMN"));

				HashMap prop1 = new HashMap();

				prop1.put("x_mode", operation);
				prop1.put("metric_id", String.valueOf(Metric_id));
				prop1.put("column_sequence", source.get("COLUMN_SEQUENCE"));
				prop1.put("ordering_column_sequence", source
						.get("ORDERING_COLUMN_SEQUENCE"));
				prop1.put("user_column_name", source.get("USER_COLUMN_NAME"));
				prop1.put("result_column_name", source.get("COLUMN_NAME"));
				prop1.put("input_type", String.valueOf(input_type));
				prop1.put("input_value", source.get("INPUT_VALUE"));
				prop1.put("field_type", String.valueOf(field_type));
				prop1.put("column_type", String.valueOf(column_type));
				prop1.put("required_flag", source.get("REQUIRED_FLAG"));
				prop1.put("editable", source.get("EDITABLE"));
				prop1.put("validate_flag", source.get("VALIDATE_FLAG"));
				prop1.put("upper_case", source.get("UPPER_CASE"));
				prop1.put("number_of_rows", source.get("NUMBER_OF_ROWS"));
				prop1.put("row_size", source.get("ROW_SIZE"));
				

				
				
				prop1.put("input_metric_id", String.valueOf(input_metric_id));
				prop1.put("display_column_seq", String.valueOf(display_column_id));
				prop1.put("stored_column_seq", String.valueOf(stored_column_id));
				prop1.put("self_inherited", source.get("SELF_INHERITED"));
				prop1.put("default_input_type", String.valueOf(default_input_type));
				prop1.put("default_input_value", source.get("DEFAULT_INPUT_VALUE"));
				
				prop1.put("default_metric_id", String.valueOf(default_metric_id));
				prop1.put("default_column_seq", String.valueOf(default_column_id));
				prop1.put("visible_row_size", source.get("VISIBLE_ROW_SIZE"));
				prop1.put("multirow_flag", source.get("MULTIROW_FLAG"));
				prop1.put("multirow_group_name", source.get("MULTIROW_GROUP_NAME"));
                prop1.put("display_format", source.get("DISPLAY_FORMAT"));
          
                
                debuglog("IupXMLPushInfolet","Operation String: "+operation);
                // A column is marked as newly added only when it is inserted into a form that was
                // not itself inserted in this run. Example: header UPDATE with column INSERT gives
                // 'Y'; header INSERT with column INSERT gives 'N'; any column UPDATE gives 'N'.
                if (operation.equals("INSERT") && (!previousOperation.equals("INSERT"))){
				    prop1.put("new_column_added", "Y");
                  
                }
                else{
				    prop1.put("new_column_added", "N");
                                   
                }
				prop1.put("created_by", String.valueOf(createdby));
				prop1.put("last_updated_by", String.valueOf(lastupdatedby));
				prop1.put("xml", source.get("XML"));
				prop1.put("comments", source.get("COMMENTS"));
				
				prop1.put("x_multi_select_lov_delimiter", source.get("MULTI_SELECT_LOV_DELIMITER"));
				prop1.put("spell_check", source.get("SPELL_CHECK"));
				prop1.put("rich_text", source.get("RICH_TEXT"));
				prop1.put("display_column_seqs", source.get("DISPLAY_COLUMNS"));
				
				int multirow_id = 0;
				/* Look up an existing multirow id for the multirow name, or take
				 * a new one from the sequence; a name of -1 means no multirow.
				 */
				debuglog("IupXMLPushInfolet","Multi row name...."+source.get("MULTI_ROW_NAME"));
				// No MULTI_ROW_NAME leaves multirow_id at 0, so x_multirow_id is sent as null.
				if (source.get("MULTI_ROW_NAME") != null) {
					String multirowname = "" + source.get("MULTI_ROW_NAME");
					if (!multirowname.equals("-1")) {
						String multirowQuery = null;
						try {
							prop1.put("x_multirow_name", multirowname);
							// Because the lookup is limited to this form's columns, a second
							// column with the same multirow name reuses the id the first one
							// stored.
							multirowQuery = "SELECT multirow_id FROM si_metric_columns WHERE metric_id="
									+ Metric_id
									+ " and MULTIROW_NAME=?"
									+ " and multirow_id not in (0,-1)";
							debuglog("IupXMLPushInfolet",multirowQuery);
							ps = SQLHelper.prepareStatement(cn, multirowQuery);
							if (ps != null) {
								ps.setString(1, multirowname);
								rs = SQLHelper.executeQuery(cn, ps);
								if (rs.next()) {
									multirow_id = rs.getInt(1);
									
								}
								// A new value is drawn from the sequence only when no stored id
								// was found.
								if (multirow_id == 0) {
									SQLHelper.closeResultSet(rs);
									SQLHelper.closeStatement(ps);
									rs = null;
									ps = null;

									multirowQuery = "SELECT SI_MREGION_NAME_S.nextval as multirow_id FROM dual";
									ps = SQLHelper.prepareStatement(cn, multirowQuery);
									if (ps != null) {
										debuglog("IupXMLPushInfolet", multirowQuery);
										rs = SQLHelper.executeQuery(cn, ps);
										if (rs.next()) {
											multirow_id = rs
													.getInt("multirow_id");

										}
									}
								}
								
								SQLHelper.closeResultSet(rs);
								SQLHelper.closeStatement(ps);
								rs = null;
								ps = null;
							}
						} catch (SQLException SQLEx) {
							// A failure in the multirow lookup is logged, and the column is still
							// sent with whatever id had been reached.
							errorlog( "IupXMLPushInfolet", "Importing   PushInfolet Columns ColumnName.."+source.get("COLUMN_NAME") , operation, ""+SQLEx);
						} catch (Exception e) {
							errorlog( "IupXMLPushInfolet", "Importing   PushInfolet Columns ColumnName.."+source.get("COLUMN_NAME") , operation, ""+e);
						}

					} else {
						// -1 is sent as the id and the name is removed from the row map.
						multirow_id = -1;
						source.put("MULTI_ROW_NAME",null);
					}
				}
				
				debuglog("IupXMLPushInfolet","multirowid ...."+multirow_id);
				// 0 becomes null in the call; -1 and real ids are sent as numbers.
				if (multirow_id != 0){
				    prop1.put("x_multirow_id", String.valueOf(multirow_id));
                    
                 
                }
				else{
				    prop1.put("x_multirow_id", null);
                      
                }
				
				prop1.put("x_display_region_name", source.get("DISPLAY_REGION_NAME"));
				

		   		 
				debuglog ("IupXMLPushInfolet","Executing the process_metric_columns");
				
				cstmt_procedure = SQLHelper.prepareCallableStatement(cn, params_infoletColumns,
						paramTypes_infoletColumns,
						STORED_PROC_NAME_INFOLET_COLUMNS, prop1, false);
				cstmt_procedure.execute();
				// Read before close: 46 is the error code and 47 the message.
				x_error_code = cstmt_procedure.getInt(46);
				x_error_message = cstmt_procedure.getString(47);
                debuglog ("IupXMLPushInfolet","error code no.:" + x_error_code);
				cstmt_procedure.close();
				// Each column commits or rolls back on its own, so a failing column does not undo
				// columns already committed.
				if (x_error_code != 0) {
					cn.rollback();
					errorlog( "IupXMLPushInfolet", "Importing   PushInfolet Columns ColumnName.."+source.get("COLUMN_NAME") , operation, ""+x_error_message);
	 			}  else {
					cn.commit();
				}
				
			 	// Labels are processed after the commit or rollback, whatever the error code was.
			 	convert.processLabels(cn,operation, Metric_id, "PushInfolet", ""+source.get("COLUMN_NAME"),""+source.get("USER_COLUMN_NAME"),0);
		
				
			} else if (operation.equals("DELETE")) {
				// The sequence is bound as text; a missing value is bound as SQL NULL.
				query = "DELETE FROM SI_METRIC_COLUMNS WHERE METRIC_ID="
						+ Metric_id + " AND column_sequence=?";
				
				debuglog("IupXMLPushInfolet","delete  the record from SI_METRIC_COLUMNS...COLUMN_SEQUENCE.."+source.get("COLUMN_SEQUENCE"));
                debuglog("IupXMLPushInfolet","query=>"+query);
				ps = SQLHelper.prepareStatement(cn, query);
				if (ps != null) {
					Object columnSequence = source.get("COLUMN_SEQUENCE");
					if (columnSequence == null) {
						ps.setNull(1, Types.VARCHAR);
					} else {
						ps.setString(1, columnSequence.toString());
					}
					ps.executeUpdate();
					SQLHelper.closeStatement(ps);
					ps = null;
				}
				// dropping the column
				debuglog("IupXMLPushInfolet","Dropping column ...COLUMN_NAME.."+source.get("COLUMN_NAME"));
				
					// Example: Metric_id 42 and COLUMN_NAME 'AMT' give 'Alter table si_42_t  drop
					// column AMT'.
					query = "Alter table si_"+Metric_id+
					"_t  drop column "+columnIdentifier(source.get("COLUMN_NAME"));

					debuglog("IupXMLPushInfolet","Query.."+query);
					SQLHelper.executeUpdate(cn, query);
					cn.commit();
			}

		} catch (SQLException se) {
			errorlog( "IupXMLPushInfolet", "Importing   PushInfolet Columns ColumnName.."+source.get("COLUMN_NAME") , operation, ""+se);
		} catch (Exception e) {
			errorlog( "IupXMLPushInfolet", "Importing   PushInfolet Input Parameters  ParameterName.."+source.get("COLUMN_NAME") , operation, ""+e);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(ps);
			try {
				cstmt_procedure.close();
				cstmt_procedure = null;
			} catch (Exception e) {
			}
		}
		return return_value;
	}
	
	

	/**
	 * Applies one input parameter row. The input half and the default half of a parameter share
	 * one row, so the method first reads the stored default half and then decides. INSERT with no
	 * default half inserts. UPDATE, or INSERT when a default half exists, updates. DELETE with a
	 * default half updates with the input half zeroed. DELETE without one deletes the row. iupid
	 * resolves source form names; metricid is returned unchanged.
	 */
	public int processMetricInputParametersDB(Connection dbConn, HashMap row, int metricid, int iupid)
	{
		PreparedStatement pstmt = null;
		ResultSet rs = null;


		CallableStatement cstmt = null;
		String NAME = "IUP-PUSHINFOLET_PARAMETERS";
			String operationdetails = null,suggestion="";
		try
		{
		  ConvertData cData = new ConvertData ();
			operationdetails = ""+getOperationdetails(dbConn, NAME, ""+row.get("IUP_MESSAGE"));
			if(operationdetails.equals("No Change"))
				return metricid;
			debuglog("IupXMLPushInfolet", "processMetricInputParametersDB ="+operationdetails);
			String column_seq = ""+row.get("COLUMN_SEQUENCE");
			String parameter_name = ""+row.get("INPUT_PARAMETER_NAME");
			String data_feed_name = ""+row.get("DISPLAY_INPUT_SOURCE");
			// The parameter sequence is found by name on the display source form; 0 means the
			// parameter is unknown and the row is skipped.
			int paramseq = cData.getParameterSeq(dbConn, cData.getMetricId(dbConn, iupid, data_feed_name), parameter_name);
			String input_infilter_name =""+row.get("INPUT_INPUT_INFOLET");
			int input_metric_id = cData.getMetricId(dbConn,iupid,input_infilter_name);
			String input_column_name = ""+row.get("INPUT_INPUT_INFOLET_COLUMN");
			int input_input_infilter_column_seq = cData.getMetricSeq(dbConn, input_metric_id, input_column_name);
			

			if(paramseq ==0){
				return metricid;
			}
			int default_infilter_metric_id = 0;
			int default_infilter_column_seq = 0;
			//search for existing record and apply appropriate DB operation.
			try{
			// Reads the stored default half for this column and parameter. Its metric and column
			// sequence are passed back in every procedure call below, so the update does not
			// overwrite them.
			String selectRecord="SELECT DEFAULT_INPUT_METRIC_ID,DEFAULT_INPUT_METRIC_COL_SEQ,DEFAULT_INPUT_PARAMETER_TYPE FROM SI_METRIC_PARAMETER_INPUTS WHERE metric_id=? AND column_seq=? and parameter_seq=?";
			debuglog("IupXMLPushInfolet",selectRecord);
			pstmt = SQLHelper.prepareStatement(dbConn, selectRecord);
			if (pstmt != null)
			{
				pstmt.setInt(1, metricid);
				pstmt.setString(2, column_seq);
				pstmt.setInt(3, paramseq);
				rs = SQLHelper.executeQuery(dbConn, pstmt);
				if(rs.next()){ 
					default_infilter_metric_id = rs.getInt("DEFAULT_INPUT_METRIC_ID");
					default_infilter_column_seq = rs.getInt("DEFAULT_INPUT_METRIC_COL_SEQ");
					rs.getInt("DEFAULT_INPUT_PARAMETER_TYPE");
					// A stored row with a zero default metric counts as having no default half, so
					// suggestion stays empty.
					if(default_infilter_metric_id!= 0){
						suggestion = "UPDATE";
					}
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(pstmt);
			}
			}
			catch (SQLException sE)
			{
				// A failed lookup is logged, and processing goes on as if there were no default
				// half.
				errorlog("IupXMLPushInfolet", "Importing   PushInfolet Input Parameters  ParameterName.."+row.get("INPUT_PARAMETER_NAME"), operationdetails, ""+sE);
			}
			catch (Exception ex)
			{
				errorlog("IupXMLPushInfolet", "Importing   PushInfolet Input Parameters  ParameterName.."+row.get("INPUT_PARAMETER_NAME"), operationdetails, ""+ex);
			}	
			finally
			{
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(pstmt);
			}
		debuglog("IupXMLPushInfolet", "Executing the input filter parameters(inupt) operation req :"+operationdetails+" sugession :"+suggestion);
		// INSERT with no stored default half is the only case that inserts.
		if(operationdetails.equals("INSERT") && suggestion.equals("")){
			try
			{
					// These assignments change the static fields that every instance shares.
					createdby = 1;
					lastupdatedby = 1;

				   
					HashMap parambindings_params = new HashMap();
					parambindings_params.put("mode", "INSERT");
					parambindings_params.put("metric_id", String.valueOf(metricid));
					parambindings_params.put("column_seq", column_seq);
					parambindings_params.put("parameter_seq", String.valueOf(paramseq));
					parambindings_params.put("input_metric_id", String.valueOf(input_metric_id));
					parambindings_params.put("input_column_seq", String.valueOf(input_input_infilter_column_seq));
					// Both parameter types are sent as 0.
					parambindings_params.put("input_parameter_type", String.valueOf("0"));
					parambindings_params.put("default_input_metric_id", String.valueOf(default_infilter_metric_id));
					parambindings_params.put("default_input_column_seq", String.valueOf(default_infilter_column_seq));
					parambindings_params.put("default_input_parameter_type", String.valueOf("0"));
					parambindings_params.put("created_by", String.valueOf(createdby));
					parambindings_params.put("last_updated_by", String.valueOf(lastupdatedby));
				  	debuglog("IupXMLPushInfolet","Executing the procedure for parameters(input)");
	
					cstmt = SQLHelper.prepareCallableStatement(dbConn, insert_params, insert_paramtypes, STORED_PROC_NAME_PARAMETERS, parambindings_params, false);
					cstmt.execute();
					int errorcode = cstmt.getInt(15);
					String message = cstmt.getString(16);

					debuglog("IupXMLPushInfolet","message  "+message);
					debuglog("IupXMLPushInfolet","error code no.:"+errorcode);
					if (errorcode != 0)
					{
						dbConn.rollback();
						errorlog("IupXMLPushInfolet", "Importing   PushInfolet Input Parameters  ParameterName.."+row.get("INPUT_PARAMETER_NAME"), operationdetails, ""+message);
					}
					else
					{
						// commit work
						dbConn.commit();
					}			
			}
			catch (SQLException sE)
			{
			  // print SQL exception information
			  errorlog("IupXMLPushInfolet", "Importing   PushInfolet Input Parameters  ParameterName.."+row.get("INPUT_PARAMETER_NAME"), operationdetails, ""+sE);
			}
			catch (Exception ex)
			{
			  errorlog("IupXMLPushInfolet", "Importing   PushInfolet Input Parameters  ParameterName.."+row.get("INPUT_PARAMETER_NAME"), operationdetails, ""+ex);
			 
			} 
			finally
			{
				// Close the CallableStatement
				try{cstmt.close();}catch(Exception ex){}
			}	
		}
		else if(operationdetails.equals("UPDATE") && suggestion.equals("UPDATE")){
			// UPDATE when a default half exists: the row is updated with the new input half and
			// the stored default half.
			try
			{
					createdby = 1;
					lastupdatedby = 1;

				   
					HashMap parambindings_params = new HashMap();
					parambindings_params.put("mode", "UPDATE");
					parambindings_params.put("metric_id", String.valueOf(metricid));
					parambindings_params.put("column_seq", column_seq);
					parambindings_params.put("parameter_seq", String.valueOf(paramseq));
					parambindings_params.put("input_metric_id", String.valueOf(input_metric_id));
					parambindings_params.put("input_column_seq", String.valueOf(input_input_infilter_column_seq));
					parambindings_params.put("input_parameter_type", String.valueOf("0"));
					parambindings_params.put("default_input_metric_id", String.valueOf(default_infilter_metric_id));
					parambindings_params.put("default_input_column_seq", String.valueOf(default_infilter_column_seq));
					parambindings_params.put("default_input_parameter_type", String.valueOf("0"));
					parambindings_params.put("created_by", String.valueOf(createdby));
					parambindings_params.put("last_updated_by", String.valueOf(lastupdatedby));
				  	debuglog("IupXMLPushInfolet","Executing the procedure for parameters(input)");
	
					cstmt = SQLHelper.prepareCallableStatement(dbConn, insert_params, insert_paramtypes, STORED_PROC_NAME_PARAMETERS, parambindings_params, false);
					cstmt.execute();
					int errorcode = cstmt.getInt(15);
					String message = cstmt.getString(16);

					debuglog("IupXMLPushInfolet","message  "+message);
					debuglog("IupXMLPushInfolet","error code no.:"+errorcode);
					if (errorcode != 0)
					{
						dbConn.rollback();
						errorlog("IupXMLPushInfolet", "Importing   PushInfolet Input Parameters  ParameterName.."+row.get("INPUT_PARAMETER_NAME"), operationdetails, ""+message);
					}
					else
					{
						// commit work
						dbConn.commit();
					}				
			}
			catch (SQLException sE)
			{
			  // print SQL exception information
			  errorlog("IupXMLPushInfolet", "Importing   PushInfolet Input Parameters  ParameterName.."+row.get("INPUT_PARAMETER_NAME"), operationdetails, ""+sE);
			}
			catch (Exception ex)
			{
			  errorlog("IupXMLPushInfolet", "Importing   PushInfolet Input Parameters  ParameterName.."+row.get("INPUT_PARAMETER_NAME"), operationdetails, ""+ex);
			 
			} 
			finally
			{
				// Close the CallableStatement
				try{cstmt.close();}catch(Exception ex){}
			}
		}
		else if(operationdetails.equals("INSERT") && suggestion.equals("UPDATE")){ 
			// INSERT when a default half already exists is sent as UPDATE, because the row is
			// already there.
			try
			{
					createdby = 1;
					lastupdatedby = 1;

				   
					HashMap parambindings_params = new HashMap();
					parambindings_params.put("mode", "UPDATE");
					parambindings_params.put("metric_id", String.valueOf(metricid));
					parambindings_params.put("column_seq", column_seq);
					parambindings_params.put("parameter_seq", String.valueOf(paramseq));
					parambindings_params.put("input_metric_id", String.valueOf(input_metric_id));
					parambindings_params.put("input_column_seq", String.valueOf(input_input_infilter_column_seq));
					parambindings_params.put("input_parameter_type", String.valueOf("0"));
					parambindings_params.put("default_input_metric_id", String.valueOf(default_infilter_metric_id));
					parambindings_params.put("default_input_column_seq", String.valueOf(default_infilter_column_seq));
					parambindings_params.put("default_input_parameter_type", String.valueOf("0"));
					parambindings_params.put("created_by", String.valueOf(createdby));
					parambindings_params.put("last_updated_by", String.valueOf(lastupdatedby));
				  	debuglog("IupXMLPushInfolet","Executing the procedure for parameters(input)");
				
					cstmt = SQLHelper.prepareCallableStatement(dbConn, insert_params, insert_paramtypes, STORED_PROC_NAME_PARAMETERS, parambindings_params, false);
					cstmt.execute();
					int errorcode = cstmt.getInt(15);
					String message = cstmt.getString(16);

					debuglog("IupXMLPushInfolet","message  "+message);
					debuglog("IupXMLPushInfolet","error code no.:"+errorcode);
					if (errorcode != 0)
					{
						dbConn.rollback();
						errorlog("IupXMLPushInfolet", "Importing   PushInfolet Input Parameters  ParameterName.."+row.get("INPUT_PARAMETER_NAME"), operationdetails, ""+message);
					}
					else
					{
						// commit work
						dbConn.commit();
					}				
			}
			catch (SQLException sE)
			{
			  // print SQL exception information
			  errorlog("IupXMLPushInfolet", "Importing   PushInfolet Input Parameters  ParameterName.."+row.get("INPUT_PARAMETER_NAME"), operationdetails, ""+sE);
			}
			catch (Exception ex)
			{
			  errorlog("IupXMLPushInfolet", "Importing   PushInfolet Input Parameters  ParameterName.."+row.get("INPUT_PARAMETER_NAME"), operationdetails, ""+ex);
			 
			} 
			finally
			{
				// Close the CallableStatement
				try{cstmt.close();}catch(Exception ex){}
			}
		}
		else if(operationdetails.equals("UPDATE") && suggestion.equals("")){
			// UPDATE without a default half still calls the procedure in UPDATE mode, sending zero
			// for the default half.
			try
			{
					createdby = 1;
					lastupdatedby = 1;

				   
					HashMap parambindings_params = new HashMap();
					parambindings_params.put("mode", "UPDATE");
					parambindings_params.put("metric_id", String.valueOf(metricid));
					parambindings_params.put("column_seq", column_seq);
					parambindings_params.put("parameter_seq", String.valueOf(paramseq));
					parambindings_params.put("input_metric_id", String.valueOf(input_metric_id));
					parambindings_params.put("input_column_seq", String.valueOf(input_input_infilter_column_seq));
					parambindings_params.put("input_parameter_type", String.valueOf("0"));
					parambindings_params.put("default_input_metric_id", String.valueOf(default_infilter_metric_id));
					parambindings_params.put("default_input_column_seq", String.valueOf(default_infilter_column_seq));
					parambindings_params.put("default_input_parameter_type", String.valueOf("0"));
					parambindings_params.put("created_by", String.valueOf(createdby));
					parambindings_params.put("last_updated_by", String.valueOf(lastupdatedby));
				  	debuglog("IupXMLPushInfolet","Executing the procedure for parameters(input)");

					cstmt = SQLHelper.prepareCallableStatement(dbConn, insert_params, insert_paramtypes, STORED_PROC_NAME_PARAMETERS, parambindings_params, false);
					cstmt.execute();
					int errorcode = cstmt.getInt(15);
					String message = cstmt.getString(16);

					debuglog("IupXMLPushInfolet","message  "+message);
					debuglog("IupXMLPushInfolet","error code no.:"+errorcode);
					if (errorcode != 0)
					{
						dbConn.rollback();
						errorlog("IupXMLPushInfolet", "Importing   PushInfolet Input Parameters  ParameterName.."+row.get("INPUT_PARAMETER_NAME"), operationdetails, ""+message);
					}
					else
					{
						// commit work
						dbConn.commit();
					}				
			}
			catch (SQLException sE)
			{
			  // print SQL exception information
			  errorlog("IupXMLPushInfolet", "Importing   PushInfolet Input Parameters  ParameterName.."+row.get("INPUT_PARAMETER_NAME"), operationdetails, ""+sE);
			}
			catch (Exception ex)
			{
			  errorlog("IupXMLPushInfolet", "Importing   PushInfolet Input Parameters  ParameterName.."+row.get("INPUT_PARAMETER_NAME"), operationdetails, ""+ex);
			 
			} 
			finally
			{
				// Close the CallableStatement
				try{cstmt.close();}catch(Exception ex){}
			}
		}
		else if(operationdetails.equals("DELETE") && suggestion.equals("UPDATE")){
			// DELETE with a default half keeps the row and clears only the input half by sending 0
			// for the input metric and column.
			try
			{
					createdby = 1;
					lastupdatedby = 1;

				   
					HashMap parambindings_params = new HashMap();
					parambindings_params.put("mode", "UPDATE");
					parambindings_params.put("metric_id", String.valueOf(metricid));
					parambindings_params.put("column_seq", column_seq);
					parambindings_params.put("parameter_seq", String.valueOf(paramseq));
					parambindings_params.put("input_metric_id", String.valueOf("0"));
					parambindings_params.put("input_column_seq", String.valueOf("0"));
					parambindings_params.put("input_parameter_type", String.valueOf("0"));
					parambindings_params.put("default_input_metric_id", String.valueOf(default_infilter_metric_id));
					parambindings_params.put("default_input_column_seq", String.valueOf(default_infilter_column_seq));
					parambindings_params.put("default_input_parameter_type", String.valueOf("0"));
					parambindings_params.put("created_by", String.valueOf(createdby));
					parambindings_params.put("last_updated_by", String.valueOf(lastupdatedby));
				  	debuglog("IupXMLPushInfolet","Executing the procedure for parameters(input)");
				
					cstmt = SQLHelper.prepareCallableStatement(dbConn, insert_params, insert_paramtypes, STORED_PROC_NAME_PARAMETERS, parambindings_params, false);
					cstmt.execute();
					int errorcode = cstmt.getInt(15);
					String message = cstmt.getString(16);

					debuglog("IupXMLPushInfolet","message  "+message);
					debuglog("IupXMLPushInfolet","error code no.:"+errorcode);
					if (errorcode != 0)
					{
						dbConn.rollback();
						errorlog("IupXMLPushInfolet", "Importing   PushInfolet Input Parameters  ParameterName.."+row.get("INPUT_PARAMETER_NAME"), operationdetails, ""+message);
					}
					else
					{
						// commit work
						dbConn.commit();
					}				
			}
			catch (SQLException sE)
			{
			  // print SQL exception information
			  errorlog("IupXMLPushInfolet", "Importing   PushInfolet Input Parameters  ParameterName.."+row.get("INPUT_PARAMETER_NAME"), operationdetails, ""+sE);
			}
			catch (Exception ex)
			{
			  errorlog("IupXMLPushInfolet", "Importing   PushInfolet Input Parameters  ParameterName.."+row.get("INPUT_PARAMETER_NAME"), operationdetails, ""+ex);
			 
			} 
			finally
			{
				// Close the CallableStatement
				try{cstmt.close();}catch(Exception ex){}
			}
		}
		else if(operationdetails.equals("DELETE") && suggestion.equals("")){
			// DELETE without a default half removes the row. The column sequence must parse as an
			// integer, or the NumberFormatException is logged and nothing is deleted.
			try
			{
				int intcolumn_seq = Integer.parseInt(column_seq);

				String sql = "DELETE SI_METRIC_PARAMETER_INPUTS"
			+ "  WHERE METRIC_ID=? AND COLUMN_SEQ=? AND PARAMETER_SEQ=?";
				 cstmt = dbConn.prepareCall(sql);
				 cstmt.setInt(3, paramseq);
				 cstmt.setInt(2,intcolumn_seq);
				 cstmt.setInt(1,metricid);
				 cstmt.execute();
				 dbConn.commit();
				cstmt.close();
			}  
			catch (SQLException sE)
			{
			  // print SQL exception information
			  errorlog("IupXMLPushInfolet", "Importing   PushInfolet Input Parameters  ParameterName.."+row.get("INPUT_PARAMETER_NAME"), operationdetails, ""+sE);
			}
			catch (Exception ex)
			{
			  errorlog("IupXMLPushInfolet", "Importing   PushInfolet Input Parameters  ParameterName.."+row.get("INPUT_PARAMETER_NAME"), operationdetails, ""+ex);
			 
			}      
			finally
			{
				// Close the CallableStatement
				try{cstmt.close();}catch(Exception ex){}
			}
		}    
		}
		catch(Exception ex){
		  errorlog("IupXMLPushInfolet", "Importing   PushInfolet Input Parameters  ParameterName.."+row.get("INPUT_PARAMETER_NAME"), operationdetails, ""+ex);
		}

		  return metricid;
	}

	/**
	 * Default-side twin of processMetricInputParametersDB. It reads the stored input half
	 * (INPUT_METRIC_ID, INPUT_METRIC_COL_SEQ, INPUT_PARAMETER_TYPE), resends it unchanged, and
	 * chooses insert, update or delete with the same decision table. dashboardid is the target
	 * form and is returned; ver resolves source form names.
	 */
	public int processMetricDefaultParametersDB(Connection con, HashMap msg,
			int dashboardid, int ver) {
		Object rs = null;
		CallableStatement cStmt = null;
		boolean commitonclose = true;
		// Configuration key under which this row's operation is looked up.
		String stored_proc_name = "IUP-PUSHINFOLET_DEFAULT_PARAMETERS";
		String errormesg = "";
		String status = null;
		try {
			ConvertData C_D = new ConvertData();
			status = ""
					+ getOperationdetails(con, stored_proc_name, ""
							+ msg.get("IUP_MESSAGE"));
			if (status.equals("No Change")) {
				return dashboardid;
			}

			debuglog("IupXMLPushInfolet",
					"processMetricDefaultParametersDB=" + status);

			String pusinfocolumnseq = msg.get("COLUMN_SEQUENCE") + "";
			String pushinfoparamtypename = msg.get("DEFAULT_PARAMETER_NAME")
					+ "";

			int metricseq_ver;
			// The parameter is looked up by name on the DEFAULT_INPUT_SOURCE form; a 0 result
			// skips the row.
			metricseq_ver = C_D.getMetricId(con, ver, msg
					.get("DEFAULT_INPUT_SOURCE")
					+ "");

			int pushinfoparamseq = C_D.getParameterSeq(con, metricseq_ver,
					pushinfoparamtypename);

			int defaultmetirc;
			defaultmetirc = C_D.getMetricId(con, ver, msg
					.get("DEFAULT_INPUT_INFOLET")
					+ "");
			int inputcolunm = C_D.getMetricSeq(con, defaultmetirc, msg
					.get("DEFAULT_INPUT_INFOLET_COLUMN")
					+ "");

			if (pushinfoparamseq == 0) {
				return dashboardid;
			}

			int metricid = 0;
			int sequence_id = 0;
			int paramtype = 0;
			String operation_sugg = "";
			ResultSet rs1 = null;
			PreparedStatement ps_columnseq = null;

			try {

				Object metricid1 = null;
				String pushinfocolumnseq_query = "SELECT INPUT_METRIC_ID,INPUT_METRIC_COL_SEQ,INPUT_PARAMETER_TYPE FROM SI_METRIC_PARAMETER_INPUTS WHERE metric_id=?"
						+ " AND column_seq=?"
						+ " and parameter_seq=?";
				ps_columnseq = SQLHelper.prepareStatement(con,
						pushinfocolumnseq_query);
				if (ps_columnseq != null) {
					ps_columnseq.setInt(1, dashboardid);
					ps_columnseq.setString(2, pusinfocolumnseq);
					ps_columnseq.setInt(3, pushinfoparamseq);
					debuglog("IupXMLPushInfolet", "query..."
							+ pushinfocolumnseq_query);
					rs1 = SQLHelper.executeQuery(con, ps_columnseq);
					if (rs1.next()) {
						metricid = rs1.getInt("INPUT_METRIC_ID");
						sequence_id = rs1.getInt("INPUT_METRIC_COL_SEQ");
						paramtype = rs1.getInt("INPUT_PARAMETER_TYPE");

						// A stored row whose input metric is 0 is treated as having no input half.
						if (metricid != 0) {
							operation_sugg = "UPDATE";
						}
					}
					SQLHelper.closeResultSet(rs1);

					SQLHelper.closeStatement(ps_columnseq);
				}
			} catch (SQLException se) {
				errorlog("IupXMLPushInfolet",
						"Importing   PushInfolet Default Input Parameters  ParameterName.."
								+ msg.get("DEFAULT_PARAMETER_NAME"), status, ""
								+ se);

			} catch (Exception e) {
				errorlog("IupXMLPushInfolet",
						"Importing   PushInfolet Default Input Parameters  ParameterName.."
								+ msg.get("DEFAULT_PARAMETER_NAME"), status, ""
								+ e);

			} finally {
				SQLHelper.closeResultSet(rs1);
				SQLHelper.closeStatement(ps_columnseq);
			}

			debuglog("IupXMLPushInfolet",
					"Executing the default Default filter parameters(default) operation req :"
							+ status + " sugession :" + operation_sugg);
			if (status.equals("INSERT") && operation_sugg.equals("")) {
				try {
					createdby = 1;
					lastupdatedby = 1;
					HashMap input_params = new HashMap();
					input_params.put("mode", "INSERT");
					input_params.put("metric_id", (dashboardid) + "");
					input_params.put("column_seq", pusinfocolumnseq + "");
					input_params.put("parameter_seq", pushinfoparamseq + "");
					input_params.put("input_metric_id", metricid + "");
					input_params.put("input_column_seq", sequence_id + "");
					input_params.put("input_parameter_type", paramtype + "");
					input_params.put("default_input_metric_id", defaultmetirc
							+ "");
					input_params.put("default_input_column_seq", inputcolunm
							+ "");
					// The default parameter type is always sent as 0.
					input_params.put("default_input_parameter_type", 0 + "");

					input_params.put("created_by", createdby + "");
					input_params.put("last_updated_by", lastupdatedby + "");

					debuglog("IupXMLPushInfolet",
							"Executing the procedure for parameters(input)");
					// commitonclose is true, so false is passed to prepareCallableStatement, and
					// this method commits or rolls back itself.
					cStmt = SQLHelper.prepareCallableStatement(con, insert_params,
							insert_paramtypes, STORED_PROC_NAME_PARAMETERS,
							input_params, !commitonclose);
					cStmt.execute();

					int errorcode = cStmt.getInt(15);
					errormesg = cStmt.getString(16);

					debuglog("IupXMLPushInfolet", "message  " + errormesg);
					debuglog("IupXMLPushInfolet", "error code no.:" + errorcode);

					if (errorcode != 0) {
						if (commitonclose)
							con.rollback();
						errorlog("IupXMLPushInfolet",
								"Importing   PushInfolet Default Input Parameters  ParameterName.."
										+ msg.get("DEFAULT_PARAMETER_NAME"),
								status, "" + errormesg);
					} else if (commitonclose) {

						con.commit();
					}
				} catch (SQLException ee) {
					errorlog("IupXMLPushInfolet",
							"Importing   PushInfolet Default Input Parameters  ParameterName.."
									+ msg.get("DEFAULT_PARAMETER_NAME"),
							status, "" + ee);

				} catch (Exception e) {
					errorlog("IupXMLPushInfolet",
							"Importing   PushInfolet Default Input Parameters  ParameterName.."
									+ msg.get("DEFAULT_PARAMETER_NAME"),
							status, "" + e);
				} finally {
					try {
						cStmt.close();
					} catch (Exception el) {
					}

				}
			} else if (status.equals("UPDATE")
					&& operation_sugg.equals("UPDATE")) {
				try {
					createdby = 1;

					lastupdatedby = 1;
					HashMap input_params = new HashMap();

					input_params.put("mode", "UPDATE");
					input_params.put("metric_id", (dashboardid) + "");
					input_params.put("column_seq", pusinfocolumnseq + "");
					input_params.put("parameter_seq", pushinfoparamseq + "");
					input_params.put("input_metric_id", metricid + "");
					input_params.put("input_column_seq", sequence_id + "");
					input_params.put("input_parameter_type", paramtype + "");
					input_params.put("default_input_metric_id", defaultmetirc
							+ "");
					input_params.put("default_input_column_seq", inputcolunm
							+ "");
					input_params.put("default_input_parameter_type", 0 + "");

					input_params.put("created_by", createdby + "");
					input_params.put("last_updated_by", lastupdatedby + "");

					debuglog("IupXMLPushInfolet",
							"Executing the procedure for parameters(input)");

					cStmt = SQLHelper.prepareCallableStatement(con, insert_params,
							insert_paramtypes, STORED_PROC_NAME_PARAMETERS,
							input_params, !commitonclose);
					cStmt.execute();

					int errorcode = cStmt.getInt(15);

					errormesg = cStmt.getString(16);
					debuglog("IupXMLPushInfolet", "message  " + errormesg);
					debuglog("IupXMLPushInfolet", "error code no.:" + errorcode);

					if (errorcode != 0) {
						if (commitonclose)
							con.rollback();
						errorlog("IupXMLPushInfolet",
								"Importing   PushInfolet Default Input Parameters  ParameterName.."
										+ msg.get("DEFAULT_PARAMETER_NAME"),
								status, "" + errormesg);
					} else if (commitonclose) {

						con.commit();
					}
				} catch (SQLException ee) {

					errorlog("IupXMLPushInfolet",
							"Importing   PushInfolet Default Input Parameters  ParameterName.."
									+ msg.get("DEFAULT_PARAMETER_NAME"),
							status, "" + ee);
				} catch (Exception e) {
					errorlog("IupXMLPushInfolet",
							"Importing   PushInfolet Default Input Parameters  ParameterName.."
									+ msg.get("DEFAULT_PARAMETER_NAME"),
							status, "" + e);
				} finally {
					try {
						cStmt.close();
					} catch (Exception el) {
					}

				}
			} else if (status.equals("INSERT")
					&& operation_sugg.equals("UPDATE")) {
				try {
					createdby = 1;

					lastupdatedby = 1;
					HashMap input_params = new HashMap();

					input_params.put("mode", "UPDATE");
					input_params.put("metric_id", (dashboardid) + "");
					input_params.put("column_seq", pusinfocolumnseq + "");
					input_params.put("parameter_seq", pushinfoparamseq + "");
					input_params.put("input_metric_id", metricid + "");
					input_params.put("input_column_seq", sequence_id + "");
					input_params.put("input_parameter_type", paramtype + "");
					input_params.put("default_input_metric_id", defaultmetirc
							+ "");
					input_params.put("default_input_column_seq", inputcolunm
							+ "");
					input_params.put("default_input_parameter_type", 0 + "");

					input_params.put("created_by", createdby + "");

					input_params.put("last_updated_by", lastupdatedby + "");

					debuglog("IupXMLPushInfolet",
							"Executing the procedure for parameters(input)");

					cStmt = SQLHelper.prepareCallableStatement(con, insert_params,
							insert_paramtypes, STORED_PROC_NAME_PARAMETERS,
							input_params, !commitonclose);
					cStmt.execute();

					int errorcode = cStmt.getInt(15);
					errormesg = cStmt.getString(16);

					debuglog("IupXMLPushInfolet", "message  " + errormesg);
					debuglog("IupXMLPushInfolet", "error code no.:" + errorcode);

					if (errorcode != 0) {
						if (commitonclose)
							con.rollback();
						errorlog("IupXMLPushInfolet",
								"Importing   PushInfolet Default Input Parameters  ParameterName.."
										+ msg.get("DEFAULT_PARAMETER_NAME"),
								status, "" + errormesg);
					} else if (commitonclose) {

						con.commit();
					}
				} catch (SQLException ee) {
					errorlog("IupXMLPushInfolet",
							"Importing   PushInfolet Default Input Parameters  ParameterName.."
									+ msg.get("DEFAULT_PARAMETER_NAME"),
							status, "" + ee);
				} catch (Exception e) {
					errorlog("IupXMLPushInfolet",
							"Importing   PushInfolet Default Input Parameters  ParameterName.."
									+ msg.get("DEFAULT_PARAMETER_NAME"),
							status, "" + e);
				} finally {
					try {
						cStmt.close();
					} catch (Exception el) {
					}

				}
			} else if (status.equals("UPDATE") && operation_sugg.equals("")) {
				try {
					createdby = 1;

					lastupdatedby = 1;
					HashMap input_params = new HashMap();

					input_params.put("mode", "UPDATE");
					input_params.put("metric_id", (dashboardid) + "");
					input_params.put("column_seq", pusinfocolumnseq + "");
					input_params.put("parameter_seq", pushinfoparamseq + "");
					input_params.put("input_metric_id", metricid + "");
					input_params.put("input_column_seq", sequence_id + "");
					input_params.put("input_parameter_type", paramtype + "");
					input_params.put("default_input_metric_id", defaultmetirc
							+ "");
					input_params.put("default_input_column_seq", inputcolunm
							+ "");
					input_params.put("default_input_parameter_type", 0 + "");

					input_params.put("created_by", createdby + "");

					input_params.put("last_updated_by", lastupdatedby + "");

					debuglog("IupXMLPushInfolet",
							"Executing the procedure for parameters(input)");

					cStmt = SQLHelper.prepareCallableStatement(con, insert_params,
							insert_paramtypes, STORED_PROC_NAME_PARAMETERS,
							input_params, !commitonclose);
					cStmt.execute();

					int errorcode = cStmt.getInt(15);
					errormesg = cStmt.getString(16);

					debuglog("IupXMLPushInfolet", "message  " + errormesg);
					debuglog("IupXMLPushInfolet", "error code no.:" + errorcode);

					if (errorcode != 0) {
						if (commitonclose)
							con.rollback();
						errorlog("IupXMLPushInfolet",
								"Importing   PushInfolet Default Input Parameters  ParameterName.."
										+ msg.get("DEFAULT_PARAMETER_NAME"),
								status, "" + errormesg);
					} else if (commitonclose) {

						con.commit();
					}
				} catch (SQLException ee) {
					errorlog("IupXMLPushInfolet",
							"Importing   PushInfolet Default Input Parameters  ParameterName.."
									+ msg.get("DEFAULT_PARAMETER_NAME"),
							status, "" + ee);
				} catch (Exception e) {
					errorlog("IupXMLPushInfolet",
							"Importing   PushInfolet Default Input Parameters  ParameterName.."
									+ msg.get("DEFAULT_PARAMETER_NAME"),
							status, "" + e);
				} finally {
					try {
						cStmt.close();
					} catch (Exception el) {
					}

				}
			} else if (status.equals("DELETE")
					&& operation_sugg.equals("UPDATE")) {
				try {
					createdby = 1;

					lastupdatedby = 1;
					HashMap input_params = new HashMap();
					input_params.put("mode", "UPDATE");

					input_params.put("metric_id", (dashboardid) + "");
					input_params.put("column_seq", pusinfocolumnseq + "");
					input_params.put("parameter_seq", pushinfoparamseq + "");
					input_params.put("input_metric_id", metricid + "");
					input_params.put("input_column_seq", sequence_id + "");
					input_params.put("input_parameter_type", paramtype + "");
					// DELETE with an input half clears only the default side by sending zeros,
					// keeping the row for its input half.
					input_params.put("default_input_metric_id", 0 + "");
					input_params.put("default_input_column_seq", 0 + "");
					input_params.put("default_input_parameter_type", 0 + "");
					input_params.put("created_by", createdby + "");

					input_params.put("last_updated_by", lastupdatedby + "");

					debuglog("IupXMLPushInfolet",
							"Executing the procedure for parameters(input)");

					cStmt = SQLHelper.prepareCallableStatement(con, insert_params,
							insert_paramtypes, STORED_PROC_NAME_PARAMETERS,
							input_params, !commitonclose);
					cStmt.execute();
					int errorcode = cStmt.getInt(15);
					errormesg = cStmt.getString(16);
					debuglog("IupXMLPushInfolet", "message  " + errormesg);
					debuglog("IupXMLPushInfolet", "error code no.:" + errorcode);

					if (errorcode != 0) {
						if (commitonclose)
							con.rollback();
						errorlog("IupXMLPushInfolet",
								"Importing   PushInfolet Default Input Parameters  ParameterName.."
										+ msg.get("DEFAULT_PARAMETER_NAME"),
								status, "" + errormesg);
					} else if (commitonclose) {

						con.commit();
					}
				} catch (SQLException ee) {
					errorlog("IupXMLPushInfolet",
							"Importing   PushInfolet Default Input Parameters  ParameterName.."
									+ msg.get("DEFAULT_PARAMETER_NAME"),
							status, "" + ee);
				} catch (Exception e) {
					errorlog("IupXMLPushInfolet",
							"Importing   PushInfolet Default Input Parameters  ParameterName.."
									+ msg.get("DEFAULT_PARAMETER_NAME"),
							status, "" + e);
				} finally {
					try {
						cStmt.close();
					} catch (Exception el) {
					}

				}
			} else if (status.equals("DELETE") && operation_sugg.equals("")) {
				// With no input half, DELETE removes the row outright; the column sequence must
				// parse as an integer.
				try {
					int pusinfocolumnseq1 = Integer.parseInt(pusinfocolumnseq);
					int createdby = 1;

					int lastupdatedby = 1;

					cStmt = con
							.prepareCall("DELETE SI_METRIC_PARAMETER_INPUTS  WHERE METRIC_ID=? AND COLUMN_SEQ=? AND PARAMETER_SEQ=?");
					cStmt.setInt(3, pushinfoparamseq);
					cStmt.setInt(2, pusinfocolumnseq1);
					cStmt.setInt(1, dashboardid);

					cStmt.execute();
					con.commit();
					cStmt.close();
				} catch (SQLException ee) {
					errorlog("IupXMLPushInfolet",
							"Importing   PushInfolet Default Input Parameters  ParameterName.."
									+ msg.get("DEFAULT_PARAMETER_NAME"),
							status, "" + ee);
				} catch (Exception e) {
					errorlog("IupXMLPushInfolet",
							"Importing   PushInfolet Default Input Parameters  ParameterName.."
									+ msg.get("DEFAULT_PARAMETER_NAME"),
							status, "" + e);
				} finally {
					try {
						cStmt.close();
					} catch (Exception el) {
					}

				}
			}
		} catch (Exception e) {
			errorlog("IupXMLPushInfolet",
					"Importing   PushInfolet Default Input Parameters  ParameterName.."
							+ msg.get("DEFAULT_PARAMETER_NAME"), status, "" + e);

		}
		return dashboardid;
	}

  
  
   
  
  
  
  

  
  /**
   * Applies one input filter row through the procedure, passing the operation (INSERT, UPDATE or
   * DELETE) as its mode. The filter id is looked up by name on the display source form, which is
   * resolved within associateinfolet. parentinfolet is the target form and is returned.
   */
  public int processMetricInputFiltersDBChange(Connection conn,HashMap record,int parentinfolet,int associateinfolet)
  {
    CallableStatement cstm=null;
    String message="IUP-PUSHINFOLET_INPUT_FILTERS";
    String modeattr=null;
    try
    {
      
           
    	    modeattr=""+getOperationdetails(conn, message, ""+record.get("IUP_MESSAGE"));
    	    if(!modeattr.equals("No Change"))
    	    {
    	    
    		    debuglog("IupXMLPushInfolet","processMetricInputFiltersDBChange");
              
              //getting the metric id for the display filter source
              int inputmetricid=convert.getMetricId(conn, associateinfolet,""+record.get("DISPLAY_INPUT_SOURCE"));
    	     	
    	     	//getting the filter id for the filter name
              int filterid=convert.getFilterId(conn,inputmetricid,""+record.get("FILTER_NAME"));
    	     	
    	     	String seqNo = ""+(record.get("COLUMN_SEQUENCE"));
              
              HashMap inputs=new HashMap();
    	     	inputs.put("mode",modeattr);
    	     	inputs.put("metric_id",String.valueOf(parentinfolet));
    	     	inputs.put("column_seq",seqNo);
    	     	inputs.put("filter_id",String.valueOf(filterid));
    	     	inputs.put("filter_name",record.get("FILTER_NAME")); 
    	     	inputs.put("description",record.get("DESCRIPTION"));
    	     	inputs.put("expression",record.get("FILTER_EXPRESSION"));
    	     	inputs.put("created_by",String.valueOf(createdby));
    	     	inputs.put("last_updated_by",String.valueOf(lastupdatedby));
              
              cstm=SQLHelper.prepareCallableStatement(conn,inputfilter_infolet, inputfilterTypes_infolet,STORED_PROC_NAME_INPUT_FILTERS,inputs, false);
              
              cstm.execute();
              
              // Position 12 (13 names minus one) holds the status and 13 the message.
              int status=cstm.getInt(inputfilter_infolet.length-1);
              String comments=cstm.getString(inputfilter_infolet.length);
              cstm.close();
              
              debuglog("IupXMLPushInfolet","error code no.:"+status);
              // A non-zero status rolls back this call and logs the procedure's message.
              if(status !=0)
              {
    			   conn.rollback();
    	           errorlog("IupXMLPushInfolet","Importing   PushInfolet input Filter  Filter.."+ record.get("FILTER_NAME")+"",modeattr,""+comments+"");
              }
    		    else
            {
                conn.commit();
            }	
    	}
     } 
     catch(SQLException sqle)
     {
         errorlog("IupXMLPushInfolet","Importing   PushInfolet input Filter  Filter.."+ record.get("FILTER_NAME")+"",modeattr,""+sqle+"");
     }
     catch(Exception e)
     { 
         errorlog("IupXMLPushInfolet","Importing   PushInfolet input Filter  Filter.."+ record.get("FILTER_NAME")+"",modeattr,""+e+"");
     }
     finally
     {	
       try
       {
         cstm.close();
       }
       catch(Exception e){}
     } 
     return parentinfolet;
  }
  
  /**
   * Default-filter twin of processMetricInputFiltersDBChange. It resolves the filter on the
   * DEFAULT_INPUT_SOURCE form and calls the default filter procedure.
   */
  public int processMetricDefaultFiltersDBChange(Connection conn,HashMap record,int parentinfolet,int associateinfolet)
  {
      CallableStatement cstm=null;
      String message="IUP-PUSHINFOLET_DEFAULT_FILTERS";
      String modeattr=null;
      try
      {   
          debuglog("IupXMLPushInfolet","processMetricDefaultFiltersDBChange");
                           
          modeattr=""+getOperationdetails(conn, message, ""+record.get("IUP_MESSAGE"));
          if(!modeattr.equals("No Change"))
          {
              
              //getting the metric id for the default filter source
              int inputmetricid=convert.getMetricId(conn, associateinfolet,""+record.get("DEFAULT_INPUT_SOURCE"));
             
              //getting the filter id for the filter name
              int filterid=convert.getFilterId(conn,inputmetricid,""+record.get("FILTER_NAME"));
             
              String seqNo = ""+(record.get("COLUMN_SEQUENCE"));
              
              HashMap inputs=new HashMap();
              inputs.put("mode",modeattr);
              inputs.put("metric_id",String.valueOf(parentinfolet));
              inputs.put("column_seq",seqNo);
              inputs.put("filter_id",String.valueOf(filterid));
              inputs.put("filter_name",record.get("FILTER_NAME")); 
              inputs.put("description",record.get("DESCRIPTION"));
              inputs.put("expression",record.get("FILTER_EXPRESSION"));
              inputs.put("created_by",String.valueOf(createdby));
              inputs.put("last_updated_by",String.valueOf(lastupdatedby));
                       
              cstm=SQLHelper.prepareCallableStatement(conn,defaultfilter_infolet, defaultfilterTypes_infolet,STORED_PROC_NAME_DEFAULT_FILTERS,inputs, false);
                       
              cstm.execute();
                       
              // Status at 12 and message at 13, as for input filters.
              int status=cstm.getInt(defaultfilter_infolet.length-1);
              String comments=cstm.getString(defaultfilter_infolet.length);
              cstm.close();
                       
              debuglog("IupXMLPushInfolet","error code no.:"+status);
              if(status !=0)
              {
                  conn.rollback();
                  errorlog("IupXMLPushInfolet","Importing   PushInfolet Default Filter  Filter.."+ record.get("FILTER_NAME")+"",modeattr,""+comments+"");
              }
              else
              {
                  conn.commit();
              } 
          }
       } 
       catch(SQLException sqle)
       {
           errorlog("IupXMLPushInfolet","Importing   PushInfolet Default Filter  Filter.."+ record.get("FILTER_NAME")+"",modeattr,""+sqle+"");
       }
       catch(Exception e)
       { 
           errorlog("IupXMLPushInfolet","Importing   PushInfolet Default Filter  Filter.."+ record.get("FILTER_NAME")+"",modeattr,""+e+"");
       }
       finally
       {	
         try
         {
           cstm.close();
         }
         catch(Exception e){}
       } 
       return parentinfolet;
  	}
  
  /**
   * Applies one input filter parameter row. The filter is found on the display source form, the
   * parameter sequence within that filter, and the value source (INPUT_INFOLET and its column)
   * within associateinfolet. UPDATE changes only the input metric and column of the stored row
   * with a direct statement; every other operation goes to the procedure.
   */
  public int processMetricInputFilterParametersDBChange(Connection conn,HashMap record,int parentinfolet,int associateinfolet)
  {
      
      CallableStatement cstm=null;
      String message="IUP-PUSHINFOLET_INPUT_FILTER_PARAMETERS";
      String modeattr=null;
      try
      {   
          debuglog("IupXMLPushInfolet","processMetricInputFilterParametersDBChange");
                           
          modeattr=""+getOperationdetails(conn, message, ""+record.get("IUP_MESSAGE"));
          if(!modeattr.equals("No Change"))
          {
              
              //getting the metric id for the display filter source
              int inputmetricid=convert.getMetricId(conn, associateinfolet,""+record.get("DISPLAY_INPUT_SOURCE"));
              			     	
              //getting the filter id for the filter name
              int filterid=convert.getFilterId(conn,inputmetricid,""+record.get("FILTER_NAME"));
  		     	
              String seqNo = ""+(record.get("COLUMN_SEQUENCE"));
              // Parsed before the mode is checked, so a non-numeric sequence fails every
              // operation, not only UPDATE.
              int columnseq=Integer.parseInt(seqNo);
  		     			     	
              //getting the parameter seq for filter parameter name
              int parmseq=convert.getFilterParameterSeq(conn,filterid,""+record.get("PARAMETER_NAME")); 
  		     			     	
              //getting the metric id for the filter parameter source infolet
              int inputsourcemetricid=convert.getMetricId(conn, associateinfolet,""+record.get("INPUT_INFOLET"));	
              
              //getting the metric seq for the filter parameter source infolet column
              int inputsourceseqno=convert.getMetricSeq(conn, inputsourcemetricid,""+record.get("INPUT_INFOLET_COLUMN"));
          
              // INSERT, DELETE and any other mode except UPDATE go through the procedure.
              if(!modeattr.equals("UPDATE"))
              {
      		     HashMap inputs=new HashMap();
      		     inputs.put("mode",modeattr);
      		     inputs.put("metric_id",String.valueOf(parentinfolet));
      		     inputs.put("column_seq",seqNo);
      		     inputs.put("filter_id",String.valueOf(filterid));
      		     inputs.put("parameter_seq",String.valueOf(parmseq));
      		     inputs.put("input_metric_id",String.valueOf(inputsourcemetricid));
      		     inputs.put("input_column_seq",String.valueOf(inputsourceseqno));
      		     // input_value is sent as null; only the source form and column are imported.
      		     inputs.put("input_value",null);
      		     inputs.put("created_by",String.valueOf(createdby));
      		     inputs.put("last_updated_by",String.valueOf(lastupdatedby));
      		     
      		     debuglog("IupXMLPushInfolet","Executing the push infolet filter parameters(input)");
      		     cstm=SQLHelper.prepareCallableStatement(conn,inputfilter_params,inputfilter_paramtypes,STORED_PROC_NAME_INPUT_FILTERPARAM,inputs, false);
      		     
      		     cstm.execute();
      					
      		     // Status at 13 and message at 14 of the 14 names.
      		     int statusfp=cstm.getInt(inputfilter_params.length-1);
      		     String commentsfp=cstm.getString(inputfilter_params.length);
      		     cstm.close();
      		     		
      		     if(statusfp!=0)
      		     {
      		         conn.rollback();
      		         errorlog("IupXMLPushInfolet","Importing   PushInfolet Input Filter Parameters Filter.."+ record.get("FILTER_NAME")+" Parameter ..."+record.get("PARAMETER_NAME")+"",modeattr,""+commentsfp+"");
      		     }
      		     else
      		     {
      		         conn.commit();
      		     }
              }
              else if(modeattr.equals("UPDATE"))
              {
                  CallableStatement upstatement=null;
                  try
                  {
                      // The stored row is keyed by form, column sequence, filter id and parameter
                      // sequence.
                      upstatement=conn.prepareCall("UPDATE SI_EMS_INPUT_FILTER_PARAMS SET INPUT_METRIC_ID=?,INPUT_COLUMN_SEQ=? where METRIC_ID=? and COLUMN_SEQ=? and FILTER_ID=? and PARAMETER_SEQ=?");
                          upstatement.setInt(1,inputsourcemetricid);
                          upstatement.setInt(2,inputsourceseqno);
                          upstatement.setInt(3,parentinfolet);
                          upstatement.setInt(4,columnseq); 
                          upstatement.setInt(5,filterid);
                          upstatement.setInt(6,parmseq);
                          upstatement.execute();
                          conn.commit();
                          upstatement.close();
                   }
                   catch(SQLException sqle)
                   {
                       errorlog("IupXMLPushInfolet","Importing   PushInfolet Input Filter Parameters Filter.."+ record.get("FILTER_NAME")+" Parameter ..."+record.get("PARAMETER_NAME")+"",modeattr,""+sqle+"");
                   }
                   catch(Exception e)
                   {
                       errorlog("IupXMLPushInfolet","Importing   PushInfolet Input Filter Parameters Filter.."+ record.get("FILTER_NAME")+" Parameter ..."+record.get("PARAMETER_NAME")+"",modeattr,""+e+"");
                   }
                   finally
                   {
                       try
                       {
                           upstatement.close();
              	    	}
              	    	catch(Exception e)
              	    	{
              	    	    
              	    	}
                   }  
              }
          }
       } 
       catch(SQLException sqle)
       {
           errorlog("IupXMLPushInfolet","Importing   PushInfolet Input Filter Parameters Filter.."+ record.get("FILTER_NAME")+" Parameter ..."+record.get("PARAMETER_NAME")+"",modeattr,""+sqle+"");
       }
       catch(Exception e)
       { 
           errorlog("IupXMLPushInfolet","Importing   PushInfolet Input Filter Parameters Filter.."+ record.get("FILTER_NAME")+" Parameter ..."+record.get("PARAMETER_NAME")+"",modeattr,""+e+"");
       }
       finally
       {	
         try
         {
           cstm.close();
         }
         catch(Exception e){}
       } 
       return parentinfolet;
      
  }
  

	



	/*
	 * Import the Push Infolet Default Filter Parameters Details
	 */
	public int processMetricDefaultFilterParametersDBChange(
			Connection connection, HashMap hashmap, int owner_id,
			int srcMetricId) {

		CallableStatement callableStatement = null;
		String objectname = "IUP-PUSHINFOLET_DEFAULT_FILTER_PARAMETERS";
		String Action = null;
		int metricId = owner_id; // metric id, owner id for default filter
									// parameters

		try {
			debuglog("IupXMLPushInfolet",
					"processMetricDefaultFilterParametersDBChange");

			// Only INSERT and UPDATE are acted on below; any other operation ends after the
			// lookups.
			Action = "" + getOperationdetails(connection, objectname, hashmap
					.get("IUP_MESSAGE")
					+ "");

			if (Action.equals("No Change"))
				return metricId;
			// Convert the default input source (varchar text to metric id - owner id)
			int default_input_source = convert.getMetricId(connection,
					srcMetricId, hashmap.get("DEFAULT_INPUT_SOURCE") + "");
			// get the filter id....
			int filterId = convert.getFilterId(connection, default_input_source,
					hashmap.get("FILTER_NAME") + "");
			String column_sequence = hashmap.get("COLUMN_SEQUENCE") + "";
			debuglog("IupXMLPushInfolet", "column_sequence.."
					+ column_sequence);
			// get parameter_sequence
			int parameter_sequence = convert.getFilterParameterSeq(connection,
					filterId, hashmap.get("PARAMETER_NAME") + "");
			// INPUT_INFOLET names the form that supplies the parameter value; its column sequence
			// is looked up inside that form.
			int input_metric_column = convert.getMetricId(connection,
					srcMetricId, hashmap.get("INPUT_INFOLET") + "");
			int input_infolet_column_sg = convert.getMetricSeq(connection,
					input_metric_column, hashmap.get("INPUT_INFOLET_COLUMN")
							+ "");

			// input_parameter_seq holds the parsed COLUMN_SEQUENCE and is bound as COLUMN_SEQ in
			// the UPDATE. A non-numeric value stops the row before either branch.
			int input_parameter_seq = Integer.parseInt(column_sequence);

			debuglog("IupXMLPushInfolet", "required action" + Action);

			if (Action.equals("INSERT")) {

				// MODE, METRIC_ID, COLUMN_SEQ, FILTER_ID,
				// PARAMETER_SEQ,INPUT_METRIC_ID,
				// INPUT_COLUMN_SEQ, INPUT_VALUE,CREATED_BY,LAST_UPDATED_BY
				// Process default filte parameters input source.

				HashMap inputvalueHashmap = new HashMap();
				inputvalueHashmap.put("mode", Action);
				inputvalueHashmap.put("metric_id", String.valueOf(metricId));
				inputvalueHashmap.put("column_seq", column_sequence);
				inputvalueHashmap.put("filter_id", String.valueOf(filterId));
				inputvalueHashmap.put("parameter_seq", String
						.valueOf(parameter_sequence));
				inputvalueHashmap.put("input_metric_id", String.valueOf(input_metric_column));
				inputvalueHashmap.put("input_column_seq", String
						.valueOf(input_infolet_column_sg));
				inputvalueHashmap.put("input_value", null);
				inputvalueHashmap.put("created_by", String.valueOf(createdby));
				inputvalueHashmap.put("last_updated_by", String
						.valueOf(lastupdatedby));

				debuglog("IupXMLPushInfolet",
						"Executing the push infolet filter parameters(input)");
				// Called with the inputfilter_params arrays, whose 14 names match
				// defaultfilter_params; the status is read at 13 and the message at 14.
				callableStatement = SQLHelper
						.prepareCallableStatement(connection,
								inputfilter_params, inputfilter_paramtypes,
								IupXMLPushInfolet.STORED_PROC_NAME_DEFAULT_FILTERPARAM,
								inputvalueHashmap, false);
				callableStatement.execute();
				int ErrorCode = callableStatement.getInt(13);
				String ErrorMessage = callableStatement.getString(14);
				debuglog("IupXMLPushInfolet", "error code no.:" + ErrorCode);
				callableStatement.close();
				if (ErrorCode != 0) {
					connection.rollback();
					/* error log */errorlog(
							"IupXMLPushInfolet",
							"Importing   PushInfolet Default Filter Parameters Filter.."
									+ hashmap.get("FILTER_NAME")
									+ " Parameter ..."
									+ hashmap.get("PARAMETER_NAME"), Action, ""
									+ ErrorMessage);
				} else {
					connection.commit();
				}
			} else if (Action.equals("UPDATE")) {
				/*
				 * update the input metric id and sequence
				 */
				CallableStatement cs = null;
				try {
					cs = connection.prepareCall("UPDATE SI_EMS_DEFAULT_FILTER_PARAMS SET " + 
					"INPUT_METRIC_ID=?," +
					"INPUT_COLUMN_SEQ=? " +
					"where METRIC_ID=? " +
					"and COLUMN_SEQ=? " +
					"and FILTER_ID=? " +
					"and PARAMETER_SEQ=?");
					
					// Binding order follows the SET clause and then the four key columns: form,
					// column sequence, filter, parameter sequence.
					cs.setInt(1,input_metric_column);
					cs.setInt(2,input_infolet_column_sg);
					cs.setInt(3,metricId);
					cs.setInt(4,input_parameter_seq);
					cs.setInt(5,filterId);
					cs.setInt(6,parameter_sequence);
					cs.execute();
					connection.commit();
					
					cs.close();
				} catch (SQLException sqlEx) {
					/* error log */
					errorlog(
							"IupXMLPushInfolet",
							"Importing   PushInfolet Default Filter Parameters Filter.."
									+ hashmap.get("FILTER_NAME")
									+ " Parameter ..."
									+ hashmap.get("PARAMETER_NAME"), Action, ""
									+ sqlEx);
				}catch (Exception e){
					/* error log */
					errorlog(
							"IupXMLPushInfolet",
							"Importing   PushInfolet Default Filter Parameters Filter.."
									+ hashmap.get("FILTER_NAME")
									+ " Parameter ..."
									+ hashmap.get("PARAMETER_NAME"), Action, ""
									+ e);
				} 
				finally {
					try {
						cs.close();
					} catch (Exception e) {}
				}
			}
		} catch (SQLException sqlEx) {
			/* error log */
			errorlog(
					"IupXMLPushInfolet",
					"Importing   PushInfolet Default Filter Parameters Filter.."
							+ hashmap.get("FILTER_NAME") + " Parameter ..."
							+ hashmap.get("PARAMETER_NAME"), Action, ""
							+ sqlEx);
		} catch (Exception e1) {
			/* error log */
			errorlog(
					"IupXMLPushInfolet",
					"Importing   PushInfolet Default Filter Parameters Filter.."
							+ hashmap.get("FILTER_NAME") + " Parameter ..."
							+ hashmap.get("PARAMETER_NAME"), Action, ""
							+ e1);
		} finally {
			try {
				callableStatement.close();
			} catch (Exception e) {
			}
		}
		return metricId;
	}
	
	/*
	 * Parses the push infolet xml and returns the rows of the section
	 * selected by the tag.
	 */
	public ArrayList processPushInfoletDetails(Connection connection,
			String xml, String pushInfolettag) {
	
		// Stays null for an unrecognised tag or on any failure, and that null is returned.
		ArrayList inputHashMaps = null;
		try {
			String pushxmlname = "IUP-PUSHINFOLET";
			// The XML string is parsed here. The section tag then selects one configuration key
			// and one row element tag.
			Element rootNode = parseSysmtemiXML(xml).getDocumentElement();

			// Example: 'metriccolumns' reads every PUSH_INFOLET_FIELDS row using the
			// IUP-PUSHINFOLET_COLUMNS field list.
			if (pushInfolettag.equals("ByDefault")) {
				inputHashMaps = getArrayList( rootNode, 
						         createstringarray( connection, pushxmlname ), 
						         "INFOLET_DETAILS", 
						         connection );

			} else if (pushInfolettag.equals("metriccolumns")) {
				inputHashMaps = getArrayList( rootNode,
						         createstringarray( connection, "IUP-PUSHINFOLET_COLUMNS" ), 
						         "PUSH_INFOLET_FIELDS", 
						         connection);
			} else if (pushInfolettag.equals("metricparameters")) {
				inputHashMaps = getArrayList( rootNode, 
						         createstringarray( connection, "IUP-PUSHINFOLET_PARAMETERS"),
						         "COLUMN_INPUT_PARAMETERS", 
						         connection);
			} else if (pushInfolettag.equals("defaultparameters")) {
				inputHashMaps = getArrayList( rootNode, 
						         createstringarray( connection, "IUP-PUSHINFOLET_DEFAULT_PARAMETERS"), 
						        "COLUMN_DEFAUT_INPUT_PARAMETERS", 
						         connection);
			} else if (pushInfolettag.equals("inputfilters")) {
				inputHashMaps = getArrayList( rootNode, 
						         createstringarray( connection, "IUP-PUSHINFOLET_INPUT_FILTERS" ), 
						         "COLUMN_INPUT_FILTERS",
						         connection);
			} else if (pushInfolettag.equals("defaultfilters")) {
				inputHashMaps = getArrayList( rootNode,
						         createstringarray( connection, "IUP-PUSHINFOLET_DEFAULT_FILTERS" ), 
						         "COLUMN_DEFAULT_FILTERS", 
						         connection );
			} else if (pushInfolettag.equals("inputfilterparameters")) {
				inputHashMaps = getArrayList( rootNode, 
						         createstringarray( connection, "IUP-PUSHINFOLET_INPUT_FILTER_PARAMETERS"), 
						         "COLUMN_INPUT_FILTER_PARAMETERS", 
						         connection );
			} else if (pushInfolettag.equals("defaultfilterparameters")) {
				inputHashMaps = getArrayList( rootNode, 
						        createstringarray( connection, "IUP-PUSHINFOLET_DEFAULT_FILTER_PARAMETERS" ),
						        "COLUMN_DEFAULT_FILTER_PARAMETERS", 
						         connection );
			} else if (pushInfolettag.equals("reports")) {
				inputHashMaps = getArrayList( rootNode, 
						        createstringarray( connection, "IUP-FORM-REPORTS"), 
						        "REPORTS", 
						         connection );
			} else if (pushInfolettag.equals("reportparameters")) {
				inputHashMaps = getArrayList( rootNode, 
						        createstringarray( connection, "IUP-FORM-REPORTS_PARAM"), 
						        "REPORT_PARAMETERS", 
						         connection );
			}
			

		} catch (Exception e) {
			
			// Logged under the showExecutionPlan label, the entry point that calls this method.
			errorlog("IupXMLPushInfolet", "Processing  PushInfolet  ",
					"showExecutionPlan", ""+e);
		}
		return inputHashMaps;
	}

	/*
	 * This method will check, create table required or not.
	 * 
	 */

	private String checkTableCreation(Connection connection, Element rootnode,
			String objectane) {

		// Returns 'CREATE' as soon as the header or any field maps to CREATE. Otherwise it returns
		// the last action computed, which is the header's when there are no fields.
		String Action = null;
		// The value read here is mapped to an action under the table configuration key objectane.
		String metricName = getObjectName(rootnode, "Process_Instruction",
				"INFOLET_DETAILS");
		// check the actionplan
		Action = "" + getOperationdetails(connection, objectane, metricName);
		if (Action.equals("CREATE")) return Action;
		// check the each column
		NodeList pushinfolet_columns = rootnode.getElementsByTagName("PUSH_INFOLET_FIELDS");
		ArrayList pushinfolet_columnsDetails = new ArrayList();
		for (int m = 0; m <= pushinfolet_columns.getLength() - 1; m++) {
			metricName = getObjectName((Element) pushinfolet_columns.item(m),
					"Process_Instruction", "PUSH_INFOLET_FIELDS");
			// check the actionplan
			Action = "" + getOperationdetails(connection, objectane, metricName);			
			if (Action.equals("CREATE"))
				return Action;
		}
		return Action;

	}
	/*
	 * create table
	 */
	private void processCreateTableView(Connection connection, int metricid,Element rootNode) {
		// Operations are looked up under the table configuration key, not the form's own key.
		String objectane = "IUP-METRIC-TABLES";
		CallableStatement callableStatement = null;
		String Action = null;
		// Check for table creation to get the actionplan
		Action = checkTableCreation(connection, rootNode, objectane);
		debuglog("IupXMLPushInfolet", "process ready table Action plan -"	+ Action);

		// Nothing is built unless some instruction mapped to CREATE.
		if (Action == null) return;
		if (!Action.equals("CREATE"))
			return;		
		debuglog("IupXMLPushInfolet", "process ready table Action plan -"	+ Action);		
		if (!Action.equals("CREATE")) return;		
		try {
			HashMap HashMap_createview = new HashMap();
			HashMap_createview.put("x_metric_id", String.valueOf(metricid));
			
			callableStatement = SQLHelper
					.prepareCallableStatement(connection, create_view,
							IupXMLPushInfolet.createpara_view,
							IupXMLPushInfolet.STORED_PROC_NAME_CREATETABLE,
							HashMap_createview, false);
			callableStatement.execute();
			// Error code at 2 and message at 3, read before close.
			int createErrorCode = callableStatement.getInt(2);
			String createErrorMessage = callableStatement.getString(3);
			debuglog("IupXMLPushInfolet", "Error code:" + createErrorCode);			
			callableStatement.close();
			if (createErrorCode != 0) {
				connection.rollback();
				/*error*/errorlog("IupXMLPushInfolet",
						"Importing   PushInfolet Create or Alter si_xxx_t table "
								, Action, ""+createErrorMessage);
			}
			else
				connection.commit();
		} catch (SQLException sqlEx) {
			/*error*/errorlog("IupXMLPushInfolet",
					"Importing   PushInfolet Create or Alter si_xxx_t table "
							, Action, ""+sqlEx);
		} catch (Exception e1) {
			/*error*/errorlog("IupXMLPushInfolet",
					"Importing   PushInfolet Create or Alter si_xxx_t table "
							, Action, ""+e1);
		} finally {
			try {
				callableStatement.close();
			} catch (Exception e) {
			}
		}		
	}	

	
	

	

	/**
	 * Basic import. It builds and parses the result XML, records a version, applies the header and
	 * then every field row, and creates the data table when needed. From the parameter and filter
	 * sections it applies only rows whose operation is DELETE; report sections are not processed.
	 * At the end the version record is updated with the target form id.
	 */
	public void importPushInfoletObject(Connection con ,String XMLFileName,int sourceId, int createdBy, double releaseversion) {
		    	
		  HashMap hmPushInfolet = null; HashMap hmIupPullInfoletInputParameters=null;
		  HashMap hmInputFilters = null; HashMap hmInputFilterParameters = null; HashMap hmDefaultFilters = null; 
		  HashMap hmDefaultFilterParameters = null; HashMap hmDefaultParameters =null;
		
		   	try{
	    		String xmlContents = createResultXML(con,XMLFileName);
		    	Document xmldoc = parseSysmtemiXML(xmlContents);
		        Element rootNode = xmldoc.getDocumentElement();
		       
				// Stops early when the result XML shows nothing to process.
				if(!checkProcessRequired(rootNode))
				{
					IupXMLlayer.debuglog("IupXMLPushInfolet","Processing Not needed for " +XMLFileName);
					return;
				}
	    		String strQuery[][]=createstringarray(con,"IUP-PUSHINFOLET");
	    		ArrayList pushinfoletDetails=getXMLHashMap(rootNode,strQuery,"INFOLET_DETAILS",con,"IUP-PUSHINFOLET");
    			// With no header row, hmPushInfolet stays null, the next read throws, and the
    			// import ends in the outer catch.
    			if(pushinfoletDetails.size() > 0 )
    				hmPushInfolet = CleanHashmap((HashMap)pushinfoletDetails.get(0), strQuery);
		   		Iupmoduleversion iupversion=new Iupmoduleversion();
	    		double versionno=1.00;
    			
    			String metricName=hmPushInfolet.get("METRIC_NAME") +"";
    			int metricId= convert.getMetricId(con, sourceId, metricName);
    			// For a form that already exists, its current configuration is exported into the
    			// version record before anything changes.
    			if(metricId != 0){
	    			versionno = iupversion.insertVersionRecord(con, metricId, metricName,"PushInfolet", "",iupversion.exportGoodConfiguredxml(con, metricId,"PUSHINFOLET", sourceId), createdBy, releaseversion);
    			}
    			
    			int targetmetricId = processPushInfoletDetails(con,hmPushInfolet, sourceId);
	    		
    			// 0 means the header could not be placed, so no child section is touched.
    			if(targetmetricId == 0)
    				return;
	    		String iupoperationmode = getOperationdetails(con, "IUP-PUSHINFOLET",hmPushInfolet.get("IUP_MESSAGE") +"") + "";
	    		IupXMLlayer.debuglog("IupXMLPushInfolet","Inside the IUP import push infolet"+iupoperationmode);
	    		// A new form gets its version record only after the header call has produced an
	    		// id, with no saved configuration.
	    		if(metricId == 0 && targetmetricId != 0){
	    			versionno = iupversion.insertVersionRecord(con, targetmetricId, metricName,"PushInfolet", "",null, createdBy, releaseversion);
	    		}
	    		String strQuerynew[][]=createstringarray(con,"IUP-PUSHINFOLET_COLUMNS"); 
		    	ArrayList pushinfoletColumns=getXMLHashMap(rootNode,strQuerynew,"PUSH_INFOLET_FIELDS",con,"IUP-PUSHINFOLET_COLUMNS");
		    	IupXMLlayer.debuglog("IupXMLPushInfolet","no of cols=" + pushinfoletColumns.size());
    			for(int i=0;i<=pushinfoletColumns.size()-1;i++)
    			{
    				// Each field receives the header's operation, which decides its
    				// new_column_added flag.
    				processMetricColumnsDBChange(con,CleanHashmap((HashMap)pushinfoletColumns.get(i),strQuerynew), targetmetricId,sourceId,iupoperationmode);
    			}
	
		    	// Runs after all field rows, so the table is built from the final set of columns.
		    	processCreateTableView(con,targetmetricId,rootNode);

//					IUP push infolet input parameters
		    	strQuerynew = createstringarray(con,"IUP-PUSHINFOLET_PARAMETERS");
		    	ArrayList pushinfoletInputparam = getXMLHashMap(rootNode,strQuerynew,"COLUMN_INPUT_PARAMETERS",con,"IUP-PUSHINFOLET_PARAMETERS");
			   	IupXMLlayer.debuglog("IupXMLPushInfolet","no of parameters=" + pushinfoletInputparam.size());
		    	for(int i=0;i<=pushinfoletInputparam.size()-1;i++)
		    	{
		    		hmIupPullInfoletInputParameters = CleanHashmap((HashMap)pushinfoletInputparam.get(i),strQuerynew);
		    		String iuppushinfoletpmsgmode = getOperationdetails(con, "IUP-PUSHINFOLET_PARAMETERS",hmIupPullInfoletInputParameters.get("IUP_MESSAGE") +"") + "";
		    		// Only DELETE rows are applied in this import path.
		    		if((iuppushinfoletpmsgmode).equals("DELETE"))
		    		processMetricInputParametersDB(con,hmIupPullInfoletInputParameters,targetmetricId, sourceId);
		    	}
//		    		IUP push infolet default parametes 
		    	strQuerynew=createstringarray(con,"IUP-PUSHINFOLET_DEFAULT_PARAMETERS");
		    	ArrayList pushinfoletDefaultparam=getXMLHashMap(rootNode,strQuerynew,"COLUMN_DEFAUT_INPUT_PARAMETERS",con,"IUP-PUSHINFOLET_DEFAULT_PARAMETERS");
		    	IupXMLlayer.debuglog("IupXMLPushInfolet","no of parameters=" + pushinfoletDefaultparam.size());
		    	for(int i=0;i<=pushinfoletDefaultparam.size()-1;i++)
		    	{
		    		hmDefaultParameters=CleanHashmap((HashMap)pushinfoletDefaultparam.get(i),strQuerynew);
		    		String iuppushinfoletdpmsgmode = getOperationdetails(con, "IUP-PUSHINFOLET_DEFAULT_PARAMETERS",hmDefaultParameters.get("IUP_MESSAGE") +"") + "";
		    		if((iuppushinfoletdpmsgmode).equals("DELETE"))
		    			processMetricDefaultParametersDB(con,hmDefaultParameters,targetmetricId, sourceId);
		    	}
		    	
		    	//IUP push infolet input filters
		    	strQuerynew=createstringarray(con,"IUP-PUSHINFOLET_INPUT_FILTERS");
		    	ArrayList pushinfoletInputfilters=getXMLHashMap(rootNode,strQuerynew,"COLUMN_INPUT_FILTERS",con,"IUP-PUSHINFOLET_INPUT_FILTERS");
		    	IupXMLlayer.debuglog("IupXMLPushInfolet","no of Filters=" + pushinfoletInputfilters.size());
		    	for(int i=0;i<=pushinfoletInputfilters.size()-1;i++)
		    	{
		    		hmInputFilters=CleanHashmap((HashMap)pushinfoletInputfilters.get(i),strQuerynew);
		    		String iuppushinfolettInputfiltermsgmode = getOperationdetails(con, "IUP-PUSHINFOLET_INPUT_FILTERS",hmInputFilters.get("IUP_MESSAGE") +"") + "";
		    		if((iuppushinfolettInputfiltermsgmode).equals("DELETE"))
		    		processMetricInputFiltersDBChange(con,hmInputFilters,targetmetricId, sourceId);
		    	}
		    	
		    	//IUP push infolet default filter
		    	strQuerynew=createstringarray(con,"IUP-PUSHINFOLET_DEFAULT_FILTERS");
		    	ArrayList pushinfoletDefaultfilter=getXMLHashMap(rootNode,strQuerynew,"COLUMN_DEFAULT_FILTERS",con,"IUP-PUSHINFOLET_DEFAULT_FILTERS");
		    	IupXMLlayer.debuglog("IupXMLPushInfolet","no of Filters=" + pushinfoletDefaultfilter.size());
		    	for(int i=0;i<=pushinfoletDefaultfilter.size()-1;i++)
		    	{
		    		hmDefaultFilters=CleanHashmap((HashMap)pushinfoletDefaultfilter.get(i),strQuerynew);
		    		String iuppushinfoletdpmsgmode = getOperationdetails(con, "IUP-PUSHINFOLET_DEFAULT_FILTERS",hmDefaultFilters.get("IUP_MESSAGE") +"") + "";
		    		if((iuppushinfoletdpmsgmode).equals("DELETE"))
		    			processMetricDefaultFiltersDBChange(con,hmDefaultFilters,targetmetricId, sourceId);
		    	}
		    	
		    	
		    	//IUP push infolet input filters parameters
		    	strQuerynew=createstringarray(con,"IUP-PUSHINFOLET_INPUT_FILTER_PARAMETERS");
		      	ArrayList pushinfoletInputfiltersparams=getXMLHashMap(rootNode,strQuerynew,"COLUMN_INPUT_FILTER_PARAMETERS",con,"IUP-PUSHINFOLET_INPUT_FILTER_PARAMETERS");
		      	IupXMLlayer.debuglog("IupXMLPushInfolet","no of parameters=" + pushinfoletInputfiltersparams.size());
		       	for(int i=0;i<=pushinfoletInputfiltersparams.size()-1;i++)
		       	{
		       		hmInputFilterParameters=CleanHashmap((HashMap)pushinfoletInputfiltersparams.get(i),strQuerynew);
		       		String iuppushinfoletifpmsgmode = getOperationdetails(con, "IUP-PUSHINFOLET_INPUT_FILTER_PARAMETERS",hmInputFilterParameters.get("IUP_MESSAGE") +"") + "";
		    		if((iuppushinfoletifpmsgmode).equals("DELETE"))
		    			processMetricInputFilterParametersDBChange(con,hmInputFilterParameters,targetmetricId, sourceId);
		       	}
		       	
		    	//IUP push infolet default filters parameters
		    	strQuerynew=createstringarray(con,"IUP-PUSHINFOLET_DEFAULT_FILTER_PARAMETERS");
		       	ArrayList pushinfoletDefaultfilterparams=getXMLHashMap(rootNode,strQuerynew,"COLUMN_DEFAULT_FILTER_PARAMETERS",con,"IUP-PUSHINFOLET_INPUT_FILTER_PARAMETERS");
		       	IupXMLlayer.debuglog("IupXMLPushInfolet","no of parameters=" + pushinfoletDefaultfilterparams.size());
		   
		        for(int i=0;i<=pushinfoletDefaultfilterparams.size()-1;i++)
		       	{
		       		hmDefaultFilterParameters=CleanHashmap((HashMap)pushinfoletDefaultfilterparams.get(i),strQuerynew);
		       		String iuppushinfoletdfpmsgmode = getOperationdetails(con, "IUP-PUSHINFOLET_DEFAULT_FILTER_PARAMETERS",hmDefaultFilterParameters.get("IUP_MESSAGE") +"") + "";
		    		if((iuppushinfoletdfpmsgmode).equals("DELETE"))
		    			processMetricDefaultFilterParametersDBChange(con,hmDefaultFilterParameters,targetmetricId, sourceId);
		       	}
		   	// Closes the version record for the target form, whose id may differ from the source
		   	// id found earlier.
		   	iupversion.updateVersionRecord(con,createdBy,targetmetricId,versionno,"PushInfolet");
	    	}
		    catch(Exception ex)
		    {
		    	 errorlog("IupXMLPushInfolet","Importing   PushInfolet ","Import",ex + "");
			}
		}
		/**
		 * Applies one report parameter mapping. The report is resolved by name (iupsourceId before
		 * targetsourceId), then the filter and parameter within that report, then the value source
		 * form and column within targetsourceId. INSERT and UPDATE call the procedure; DELETE
		 * removes the stored row directly. metricId is returned unchanged.
		 */
		public int processPushInfoletReportParameterDetails(Connection con, HashMap hm,  int targetsourceId, int metricId, int iupsourceId)
		{
			CallableStatement cStmt=null;
			String mode = null;

			try{	

				mode=getOperationdetails(con,"IUP-FORM-REPORTS_PARAM", hm.get("IUP_MESSAGE")+"") + "";
				if(mode.equals("No Change"))
					return metricId;
				int reportId = convert.getReportId(con, (hm.get("REPORT_NAME") + ""), iupsourceId, targetsourceId);
		        // An unresolved report skips the row.
		        if(reportId==0)
		        	return metricId;
		     	
		        
		        // Filter Name and Id 
		    	 int filterId=convert.getReportFilterId(con, reportId, (hm.get("FILTER_NAME") + ""));
		    	  // Parameter Name and Id 
		    	 int parameterId=convert.getreportParameterId(con, reportId,filterId, (hm.get("PARAMETER_NAME") + ""));
		    	 
		    	// infolet Name and Id
			    int inputmetricId=convert.getMetricId(con, targetsourceId, (hm.get("INPUT_INFOLET")+""));
			   // infolet column sequence
			    int inputparameterId=convert.getMetricSeq(con, inputmetricId, (hm.get("INPUT_INFOLET_COLUMN")+""));
			    

		        if(mode.equals("INSERT") || mode.equals("UPDATE") )
		        {
		    		HashMap output=new HashMap();
		    		output.put("x_mode", mode);
		    		output.put("x_metric_id", String.valueOf(metricId));
		    		output.put("x_report_id",String.valueOf(reportId));
		    		output.put("x_parameter_column_seq",String.valueOf(parameterId));
		    		output.put("x_input_metric_id",String.valueOf(inputmetricId));
		    		output.put("x_input_column_seq",String.valueOf(inputparameterId));
		    		output.put("x_created_by", String.valueOf(createdby));
		    		output.put("x_last_updated_by", String.valueOf(lastupdatedby));
		    		// xml and comments are sent as a single space.
		    		output.put("x_xml", " ");
		    		output.put("x_comments", " ");
		    		
		    		debuglog("IupXMLPushInfolet","executing the Push Infolet report parameters procedure ");
		            cStmt=SQLHelper.prepareCallableStatement(con,metric_reports_params ,metric_reports__params_paramtypes, IupXMLPushInfolet.STORED_PROC_NAME_METRIC_REPORT_PARAMS , output,false);
		            
		    		cStmt.execute();
		    		// Error code at 12 and message at 13.
		    		int errorcode=cStmt.getInt(12);
		    	    String errormessage=cStmt.getString(13);
		    	debuglog("IupXMLPushInfolet","error code no.:"+errorcode);
		 
		    		cStmt.close();
		    		if(errorcode!=0)
				    {
						con.rollback();
						errorlog("IupXMLPushInfolet", "Importing   PushInfolet Report Parameters "+hm.get("REPORT_NAME") +" Parameter ..."+hm.get("PARAMETER_NAME"), mode, errormessage +"");
					}
					else{
						con.commit();
						}
		        }
		        else if(mode.equals("DELETE"))
		        {	
		        	  // Deletes by form, report and parameter id; the parameter id is matched
		        	  // against PARAMETER_COLUMN_SEQ.
		        	  cStmt=con.prepareCall("delete from SI_REPORT_EMS_PARAMETERS where metric_id=? and report_id=? and PARAMETER_COLUMN_SEQ=?");
		        	  cStmt.setInt(3, parameterId);
		        	  cStmt.setInt(2, reportId);
		        	  cStmt.setInt(1, metricId);
		        	  cStmt.execute();
		        	  con.commit();
		        	cStmt.close();
		        	
		        }
			}			
		    catch(SQLException e){
		    	errorlog("IupXMLPushInfolet","Importing   PushInfolet Report Parameters "+hm.get("REPORT_NAME") +" Parameter ..."+hm.get("PARAMETER_NAME"), mode, e +"");
		    }
		    catch(Exception e)
		    {
		    	errorlog("IupXMLPushInfolet","Importing   PushInfolet Report Parameters "+hm.get("REPORT_NAME") +" Parameter ..."+hm.get("PARAMETER_NAME"), mode, e +"");
		    }
		    finally
		    {
		        try{cStmt.close();}catch(Exception e){}
		    }
			return metricId;
			
		}
	
		/**
		 * Applies one report link. INSERT and DELETE go through the link procedure; UPDATE
		 * rewrites the layout mode and display order with a direct statement.
		 */
		public int processPushInfoletReportDetails(Connection con, HashMap hm,  int targetsourceId, int metricId, int iupsourceId)
		{
			CallableStatement cStmt=null;
			String mode = null;

			try{	
				
				mode=getOperationdetails(con,"IUP-FORM-REPORTS", hm.get("IUP_MESSAGE")+"") + "";
				
				if(mode.equals("No Change"))
					return metricId;
				int reportId =convert.getReportId(con, (hm.get("REPORT_NAME")+""), iupsourceId, targetsourceId);
				if(reportId==0)
		        	return metricId;
			  String layoutmode="";
			  // Reverses the DECODE in processFormRelatedReports: 'Link' gives "1", 'Inline' gives
			  // "2", and any other text leaves an empty string.
			  String layoutmode1=hm.get("LAYOUT_MODE")+"";
			  if(layoutmode1.equals("Link"))
					layoutmode="1" ;
			  else if(layoutmode1.equals("Inline"))
					layoutmode="2" ;
		       

		        if(mode.equals("INSERT") || mode.equals("DELETE") )
		        {
		    		HashMap output=new HashMap();
		    		output.put("x_mode", mode);
		    		output.put("x_metric_id", String.valueOf(metricId));
		    		output.put("x_report_id",String.valueOf(reportId));
		    		output.put("x_layout_mode",String.valueOf(layoutmode));
		    		// DISPLAY_ORDER is sent as its String.valueOf text, so a missing value becomes
		    		// 'null'.
		    		output.put("x_display_order",String.valueOf(hm.get("DISPLAY_ORDER")));
		    		debuglog("IupXMLPushInfolet","layout mode"+layoutmode);
		    		output.put("x_created_by", String.valueOf(createdby));
		    		output.put("x_last_updated_by", String.valueOf(lastupdatedby));
		    		output.put("x_xml", " ");
		    		output.put("x_comments", " ");
		    		debuglog("IupXMLPushInfolet","Executing the push infolet report details procedure");
		            cStmt=SQLHelper.prepareCallableStatement(con,metric_reports ,metric_reports_paramtypes, IupXMLPushInfolet.STORED_PROC_NAME_METRIC_REPORTS , output,false);
		            
		    		cStmt.execute();
		    		// Error code at 10 and message at 11.
		    		int errorcode=cStmt.getInt(10);
		    	    String errormessage=cStmt.getString(11);
		    	    debuglog("IupXMLPushInfolet","error code no.:"+errorcode);
		 
		    	    cStmt.close();
		    		if(errorcode!=0)
				    {
						con.rollback();
						errorlog("IupXMLPushInfolet", "Importing   PushInfolet Report "+hm.get("REPORT_NAME") , mode, errormessage + "");
					}
					else{
						con.commit();
						}
		        }
		        else if(mode.equals("UPDATE"))
		        {	
		        	try{
		        	String displayorder=String.valueOf(hm.get("DISPLAY_ORDER")); 
		        	String updatequery1="update si_metric_ems_reports set layout_mode=?," +
		        			"display_order=? where metric_id=? and report_id=?";
		        	debuglog("IupXMLPushInfolet","Updating push infolet report details procedure...."+updatequery1);
		        	 // The inner finally closes this statement whether or not the update succeeds;
		        	 // the commit follows only on success.
		        	 PreparedStatement pStmt=con.prepareStatement(updatequery1);
		        	 try{
		        		 pStmt.setString(1, layoutmode);
		        		 pStmt.setString(2, displayorder);
		        		 pStmt.setInt(3, metricId);
		        		 pStmt.setInt(4, reportId);
		        		 pStmt.executeUpdate();
		        	 }
		        	 finally{
		        		 pStmt.close();
		        	 }
		        	 con.commit();
		  
		        	}
		        	 catch(SQLException se)
			         {
			        	 
			        	 errorlog("IupXMLPushInfolet","Importing   PushInfolet Report "+hm.get("REPORT_NAME") , mode, se +"");
			         }
			        catch(Exception ex)
			        {
			        	errorlog("IupXMLPushInfolet","Importing   PushInfolet Report "+hm.get("REPORT_NAME") , mode, ex +"");
			        	
			        }
		        	
		        }	
		        
			}			
		    catch(SQLException e){
		    	errorlog("IupXMLPushInfolet","Importing   PushInfolet Report "+hm.get("REPORT_NAME") , mode, e +"");
		    }
		    catch(Exception e)
		    {
		    	errorlog("IupXMLPushInfolet","Importing   PushInfolet Report "+hm.get("REPORT_NAME") , mode, e +"");
		    }
		    finally
		    {
		        try{cStmt.close();}catch(Exception e){}
		    }
			return metricId;
			
		}
	
	

	/**
	 * Full import. Like the basic path it applies the header and then every field row, but it also
	 * sends every row of the parameter, filter, filter-parameter, report and report-parameter
	 * sections to its method, whatever the operation, and sets process_status to 1 on reaching the
	 * end. It does not call processCreateTableView or update version records. processid is the
	 * enterprise id.
	 */
	public void importPushInfoletParameterObject(Connection conn,
			String Objectname, int processid, int dbversion, double situation) {
		Element root;

		HashMap hm = null;
		HashMap hm1 = null;
		int pushinfoletid = 0;

		try {

			Document XMLCommand = parseSysmtemiXML(createResultXML(conn,
					Objectname));
			root = XMLCommand.getDocumentElement();

			if (!checkProcessRequired(root)) {
				debuglog(
						"IupXMLPushInfolet",
						new StringBuffer().append("Processing Not needed for ")
								.append(Objectname).toString());
				return;
			}

			String[][] inputcols = createstringarray(conn,
					"IUP-PUSHINFOLET");

			ArrayList arlhm = getXMLHashMap(root, inputcols,
					"INFOLET_DETAILS", conn, "IUP-PUSHINFOLET");
			if (arlhm.size() > 0) {
				hm = (HashMap) arlhm.get(0);
				hm = CleanHashmap(hm, inputcols);
			}

			new Iupmoduleversion();

			String mname = "" + hm.get("METRIC_NAME");
			convert.getMetricId(conn, processid, mname);
			pushinfoletid = processPushInfoletDetails(conn, hm, processid);
			String message = "" + hm.get("IUP_MESSAGE");

			String operationdetails = ""
					+ getOperationdetails(conn, "IUP-PUSHINFOLET", message);

			// User id of the fixed admin login, passed to the report methods as iupsourceId.
			int muser = convert.getUserId(conn, processid, "pfadmin");

			debuglog("IupXMLPushInfolet",
					new StringBuffer().append(
							"Inside the IUP import push infolet parameter ")
							.append(operationdetails).toString());

			// Child rows need a target id, so a 0 from the header step ends the import.
			if (pushinfoletid == 0) {
				return;
			}

			inputcols = createstringarray(conn, "IUP-PUSHINFOLET" + "_COLUMNS");

			arlhm = getXMLHashMap(root, inputcols, "PUSH_INFOLET_FIELDS", conn,
					"IUP-PUSHINFOLET" + "_COLUMNS");
			debuglog("IupXMLPushInfolet",
					new StringBuffer().append("no of cols=").append(
							arlhm.size()).toString());
			for (int i = 0; i <= arlhm.size() - 1; i++) {
				hm1 = (HashMap) arlhm.get(i);

				hm1 = CleanHashmap(hm1, inputcols);

				// Columns receive the header operation for their new_column_added flag.
				processMetricColumnsDBChange(conn, hm1, pushinfoletid,
						processid, operationdetails);
			}

			inputcols = createstringarray(conn, "IUP-PUSHINFOLET"
					+ "_PARAMETERS");
			arlhm = getXMLHashMap(root, inputcols, "COLUMN_INPUT_PARAMETERS",
					conn, "IUP-PUSHINFOLET" + "_PARAMETERS");
			debuglog("IupXMLPushInfolet",
					new StringBuffer().append("no of parameters=").append(
							arlhm.size()).toString());

			for (int i = 0; i <= arlhm.size() - 1; i++) {
				hm1 = (HashMap) arlhm.get(i);

				hm1 = CleanHashmap(hm1, inputcols);
				processMetricInputParametersDB(conn, hm1, pushinfoletid,
						processid);

			}

			// default
			inputcols = createstringarray(conn, "IUP-PUSHINFOLET"
					+ "_DEFAULT_PARAMETERS");
			arlhm = getXMLHashMap(root, inputcols,
					"COLUMN_DEFAUT_INPUT_PARAMETERS", conn, "IUP-PUSHINFOLET"
							+ "_DEFAULT_PARAMETERS");
			debuglog("IupXMLPushInfolet",
					new StringBuffer().append("no of parameters=").append(
							arlhm.size()).toString());

			for (int i = 0; i <= arlhm.size() - 1; i++) {
				hm1 = (HashMap) arlhm.get(i);

				hm1 = CleanHashmap(hm1, inputcols);
				processMetricDefaultParametersDB(conn, hm1, pushinfoletid,
						processid);

			}

			// Input_filters
			inputcols = createstringarray(conn, "IUP-PUSHINFOLET"
					+ "_INPUT_FILTERS");
			arlhm = getXMLHashMap(root, inputcols, "COLUMN_INPUT_FILTERS",
					conn, "IUP-PUSHINFOLET" + "_INPUT_FILTERS");
			debuglog("IupXMLPushInfolet",
					new StringBuffer().append("no of Filters=").append(
							arlhm.size()).toString());
			for (int i = 0; i <= arlhm.size() - 1; i++) {
				hm1 = (HashMap) arlhm.get(i);
				hm1 = CleanHashmap(hm1, inputcols);
				processMetricInputFiltersDBChange(conn, hm1, pushinfoletid,
						processid);
			}

			// Default_filters
			inputcols = createstringarray(conn, "IUP-PUSHINFOLET"
					+ "_DEFAULT_FILTERS");
			arlhm = getXMLHashMap(root, inputcols, "COLUMN_DEFAULT_FILTERS",
					conn, "IUP-PUSHINFOLET" + "_DEFAULT_FILTERS");
			debuglog("IupXMLPushInfolet",
					new StringBuffer().append("no of Filters=").append(
							arlhm.size()).toString());
			for (int i = 0; i <= arlhm.size() - 1; i++) {
				hm1 = (HashMap) arlhm.get(i);
				hm1 = CleanHashmap(hm1, inputcols);
				processMetricDefaultFiltersDBChange(conn, hm1, pushinfoletid,
						processid);
			}

			// Input_filters parameter
			inputcols = createstringarray(conn, "IUP-PUSHINFOLET" + "_"
					+ "INPUT_FILTER_PARAMETERS");
			arlhm = getXMLHashMap(root, inputcols,
					"COLUMN_INPUT_FILTER_PARAMETERS", conn, "IUP-PUSHINFOLET"
							+ "_" + "INPUT_FILTER_PARAMETERS");
			debuglog("IupXMLPushInfolet", new StringBuffer().append(
					"no of parameters=").append(arlhm.size()).toString());
			for (int i = 0; i <= arlhm.size() - 1; i++) {
				hm1 = (HashMap) arlhm.get(i);
				hm1 = CleanHashmap(hm1, inputcols);
				processMetricInputFilterParametersDBChange(conn, hm1,
						pushinfoletid, processid);
			}

			// Default_filters Parameter
			inputcols = createstringarray(conn, "IUP-PUSHINFOLET" + "_"
					+ "DEFAULT_FILTER_PARAMETERS");
			arlhm = getXMLHashMap(root, inputcols,
					"COLUMN_DEFAULT_FILTER_PARAMETERS", conn, "IUP-PUSHINFOLET"
							+ "_" + "INPUT_FILTER_PARAMETERS");
			debuglog("IupXMLPushInfolet", new StringBuffer().append(
					"no of parameters=").append(arlhm.size()).toString());
			for (int i = 0; i <= arlhm.size() - 1; i++) {
				hm1 = (HashMap) arlhm.get(i);
				hm1 = CleanHashmap(hm1, inputcols);
				processMetricDefaultFilterParametersDBChange(conn, hm1,
						pushinfoletid, processid);
			}

			// Report Details
			inputcols = createstringarray(conn, "IUP-FORM-REPORTS");
			arlhm = getXMLHashMap(root, inputcols, "REPORTS", conn, "IUP-FORM-REPORTS");
			debuglog("IupXMLPushInfolet",
					new StringBuffer().append("No of relation forms=").append(
							arlhm.size()).toString());
			for (int i = 0; i <= arlhm.size() - 1; i++) {

				hm1 = (HashMap) arlhm.get(i);
				hm1 = CleanHashmap(hm1, inputcols);

				processPushInfoletReportDetails(conn, hm1, processid,
						pushinfoletid, muser);

			}

			// Report Parameters
			inputcols = createstringarray(conn, "IUP-FORM-REPORTS_PARAM");
			arlhm = getXMLHashMap(root, inputcols, "REPORT_PARAMETERS", conn,
					"IUP-FORM-REPORTS_PARAM");
			debuglog("IupXMLPushInfolet",
					new StringBuffer().append("No of relation form parameters=")
							.append(arlhm.size()).toString());
			for (int i = 0; i <= arlhm.size() - 1; i++) {

				hm1 = (HashMap) arlhm.get(i);
				hm1 = CleanHashmap(hm1, inputcols);

				processPushInfoletReportParameterDetails(conn, hm1, processid,
						pushinfoletid, muser);

			}

			// Reached only when no exception escaped, since any exception jumps to the catch.
			if (process_status == 0)
				process_status = 1;

		} catch (Exception e) {
			errorlog(
					"IupXMLPushInfolet",
					"Importing   PushInfolet with Parameters",
					"Import",
					new StringBuffer().append("").append(e).toString());
		}

	}

	/**
	 * Basic uninstall. It follows the same steps as the basic import: header, all field rows,
	 * table creation, then only DELETE rows of the parameter and filter sections. There are no
	 * version records and no report sections.
	 */
	public void uninstallPushInfoletBaseObject(Connection conn,
			String Objectname, int processid, int dbversion, double situation) {
		Element root;

		HashMap hm = null;
		HashMap hm1 = null;
		int pushinfoletid = 0;

		try {

			Document XMLCommand = parseSysmtemiXML(createResultXML(conn,
					Objectname));
			root = XMLCommand.getDocumentElement();

			if (!checkProcessRequired(root)) {
				debuglog(
						"IupXMLPushInfolet",
						new StringBuffer().append("Processing Not needed for ")
								.append(Objectname).toString());
				return;
			}

			String[][] inputcols = createstringarray(conn, "IUP-PUSHINFOLET");

			ArrayList arlhm = getXMLHashMap(root, inputcols,
					"INFOLET_DETAILS", conn, "IUP-PUSHINFOLET");
			if (arlhm.size() > 0) {
				hm = (HashMap) arlhm.get(0);
				hm = CleanHashmap(hm, inputcols);
			}

			new Iupmoduleversion();

			String mname = "" + hm.get("METRIC_NAME");
			convert.getMetricId(conn, processid, mname);
			pushinfoletid = processPushInfoletDetails(conn, hm, processid);

			if (pushinfoletid == 0) {
				return;
			}

			String message = "" + hm.get("IUP_MESSAGE");

			String operationdetails = ""
					+ getOperationdetails(conn, "IUP-PUSHINFOLET", message);
			debuglog("IupXMLPushInfolet",
					new StringBuffer().append(
							"Inside the IUP import push infolet").append(
							operationdetails).toString());

			inputcols = createstringarray(conn, "IUP-PUSHINFOLET"
					+ "_COLUMNS");

			arlhm = getXMLHashMap(root, inputcols, "PUSH_INFOLET_FIELDS", conn,
					"IUP-PUSHINFOLET" + "_COLUMNS");
			debuglog("IupXMLPushInfolet",
					new StringBuffer().append("no of cols=").append(
							arlhm.size()).toString());
			for (int i = 0; i <= arlhm.size() - 1; i++) {
				hm1 = (HashMap) arlhm.get(i);

				hm1 = CleanHashmap(hm1, inputcols);

				processMetricColumnsDBChange(conn, hm1, pushinfoletid,
						processid, operationdetails);
			}

			processCreateTableView(conn, pushinfoletid, root);

			inputcols = createstringarray(conn, "IUP-PUSHINFOLET"
					+ "_PARAMETERS");
			arlhm = getXMLHashMap(root, inputcols, "COLUMN_INPUT_PARAMETERS",
					conn, "IUP-PUSHINFOLET" + "_PARAMETERS");
			debuglog("IupXMLPushInfolet",
					new StringBuffer().append("no of parameters=").append(
							arlhm.size()).toString());

			for (int i = 0; i <= arlhm.size() - 1; i++) {
				hm1 = (HashMap) arlhm.get(i);

				hm1 = CleanHashmap(hm1, inputcols);

				// operationdetails now holds each row's own operation; the header's value was last
				// needed by the field loop.
				operationdetails = ""
						+ getOperationdetails(conn, "IUP-PUSHINFOLET"
								+ "_PARAMETERS", "" + hm1.get("IUP_MESSAGE"));

				if (operationdetails.equals("DELETE"))
					processMetricInputParametersDB(conn, hm1, pushinfoletid,
							processid);

			}

			// default
			inputcols = createstringarray(conn, "IUP-PUSHINFOLET"
					+ "_DEFAULT_PARAMETERS");
			arlhm = getXMLHashMap(root, inputcols,
					"COLUMN_DEFAUT_INPUT_PARAMETERS", conn, "IUP-PUSHINFOLET"
							+ "_DEFAULT_PARAMETERS");
			debuglog("IupXMLPushInfolet",
					new StringBuffer().append("no of parameters=").append(
							arlhm.size()).toString());

			for (int i = 0; i <= arlhm.size() - 1; i++) {
				hm1 = (HashMap) arlhm.get(i);

				hm1 = CleanHashmap(hm1, inputcols);

				operationdetails = ""
						+ getOperationdetails(conn, "IUP-PUSHINFOLET"
								+ "_DEFAULT_PARAMETERS", ""
								+ hm1.get("IUP_MESSAGE"));

				if (operationdetails.equals("DELETE"))
					processMetricDefaultParametersDB(conn, hm1, pushinfoletid,
							processid);

			}

			// Input_filters
			inputcols = createstringarray(conn, "IUP-PUSHINFOLET"
					+ "_INPUT_FILTERS");
			arlhm = getXMLHashMap(root, inputcols, "COLUMN_INPUT_FILTERS",
					conn, "IUP-PUSHINFOLET" + "_INPUT_FILTERS");
			debuglog("IupXMLPushInfolet",
					new StringBuffer().append("no of Filters=").append(
							arlhm.size()).toString());
			for (int i = 0; i <= arlhm.size() - 1; i++) {
				hm1 = (HashMap) arlhm.get(i);
				hm1 = CleanHashmap(hm1, inputcols);
				operationdetails = ""
						+ getOperationdetails(conn, "IUP-PUSHINFOLET"
								+ "_INPUT_FILTERS", "" + hm1.get("IUP_MESSAGE"));

				if (operationdetails.equals("DELETE"))
					processMetricInputFiltersDBChange(conn, hm1, pushinfoletid,
							processid);

			}

			// Default_filters
			inputcols = createstringarray(conn, "IUP-PUSHINFOLET"
					+ "_DEFAULT_FILTERS");
			arlhm = getXMLHashMap(root, inputcols, "COLUMN_DEFAULT_FILTERS",
					conn, "IUP-PUSHINFOLET" + "_DEFAULT_FILTERS");
			debuglog("IupXMLPushInfolet",
					new StringBuffer().append("no of Filters=").append(
							arlhm.size()).toString());
			for (int i = 0; i <= arlhm.size() - 1; i++) {
				hm1 = (HashMap) arlhm.get(i);
				hm1 = CleanHashmap(hm1, inputcols);
				operationdetails = ""
						+ getOperationdetails(conn, "IUP-PUSHINFOLET"
								+ "_DEFAULT_FILTERS", ""
								+ hm1.get("IUP_MESSAGE"));

				if (operationdetails.equals("DELETE"))
					processMetricDefaultFiltersDBChange(conn, hm1,
							pushinfoletid, processid);

			}

			// Input_filters parameter
			inputcols = createstringarray(conn, "IUP-PUSHINFOLET" + "_"
					+ "INPUT_FILTER_PARAMETERS");
			arlhm = getXMLHashMap(root, inputcols,
					"COLUMN_INPUT_FILTER_PARAMETERS", conn, "IUP-PUSHINFOLET"
							+ "_" + "INPUT_FILTER_PARAMETERS");
			debuglog("IupXMLPushInfolet", new StringBuffer().append(
					"no of parameters=").append(arlhm.size()).toString());
			for (int i = 0; i <= arlhm.size() - 1; i++) {
				hm1 = (HashMap) arlhm.get(i);
				hm1 = CleanHashmap(hm1, inputcols);
				operationdetails = ""
						+ getOperationdetails(conn, "IUP-PUSHINFOLET"
								+ "_" + "INPUT_FILTER_PARAMETERS", ""
								+ hm1.get("IUP_MESSAGE"));

				if (operationdetails.equals("DELETE"))
					processMetricInputFilterParametersDBChange(conn, hm1,
							pushinfoletid, processid);

			}

			// Default_filters Parameter
			inputcols = createstringarray(conn, "IUP-PUSHINFOLET" + "_"
					+ "DEFAULT_FILTER_PARAMETERS");
			arlhm = getXMLHashMap(root, inputcols,
					"COLUMN_DEFAULT_FILTER_PARAMETERS", conn, "IUP-PUSHINFOLET"
							+ "_" + "INPUT_FILTER_PARAMETERS");
			debuglog("IupXMLPushInfolet", new StringBuffer().append(
					"no of parameters=").append(arlhm.size()).toString());
			for (int i = 0; i <= arlhm.size() - 1; i++) {
				hm1 = (HashMap) arlhm.get(i);
				hm1 = CleanHashmap(hm1, inputcols);
				operationdetails = ""
						+ getOperationdetails(conn, "IUP-PUSHINFOLET"
								+ "_" + "DEFAULT_FILTER_PARAMETERS", ""
								+ hm1.get("IUP_MESSAGE"));

				if (operationdetails.equals("DELETE"))
					processMetricDefaultFilterParametersDBChange(conn, hm1,
							pushinfoletid, processid);

			}

		} catch (Exception e) {
			errorlog(
					"IupXMLPushInfolet",
					"Uninstalling  PushInfolet",
					"Uninstall",
					new StringBuffer().append("").append(e).toString());
		}

	}

    /**
     * Delete procedure call with four placeholders, paired with params_delete_push_infolet and
     * paramTypes_push_infolet; error code at 3 and message at 4.
     */
    private static String DELETE_PUSH_INFOLET = "call SI_EMS_SV.delete_process_flow_infolet(?,?,?,?)";
    static String params_delete_push_infolet[] = {
        "x_mode", "metric_id", "error_code", "error_message"
    };

    /**
     * Reassigns convert, already set by its initializer, and starts process_status at 0.
     */
    public IupXMLPushInfolet()
    {
        convert = new ConvertData();
        process_status = 0;
    }

    /**
     * Full uninstall. Like importPushInfoletParameterObject, it applies the header and every row
     * of every section. It then builds the table if needed and removes the version record
     * identified by versionid. Here the table step runs last, after the reports.
     */
    public void uninstallPushInfoletObject(Connection cn, String content, int enterpriseid, int versionid, double entrpversion)
    {
        HashMap MetricDetails = null;
        try
        {
            Element eleroot = parseSysmtemiXML(createResultXML(cn, content)).getDocumentElement();
            String header[][] = createstringarray(cn, "IUP-PUSHINFOLET");
            ArrayList arrlst = getXMLHashMap(eleroot, header, "INFOLET_DETAILS", cn, "IUP-PUSHINFOLET");
            if(arrlst.size() > 0)
                MetricDetails = CleanHashmap((HashMap)arrlst.get(0), header);
            Iupmoduleversion ver = new Iupmoduleversion();
            String metricname = (new StringBuffer()).append("").append(MetricDetails.get("METRIC_NAME")).toString();
            int metric_id = convert.getMetricId(cn, enterpriseid, metricname);
            // the id returned by processPushInfoletDetails is the one used for all child records
            metric_id = processPushInfoletDetails(cn, MetricDetails, enterpriseid);
            if(metric_id == 0)
                return;
            String userComments = (new StringBuffer()).append("").append(getOperationdetails(cn, "IUP-PUSHINFOLET", (new StringBuffer()).append("").append(MetricDetails.get("IUP_MESSAGE")).toString())).toString();
            String header2[][] = createstringarray(cn, "IUP-PUSHINFOLET_COLUMNS");
            arrlst = getXMLHashMap(eleroot, header2, "PUSH_INFOLET_FIELDS", cn, "IUP-PUSHINFOLET_COLUMNS");
            debuglog("IupXMLPushInfolet", (new StringBuffer()).append("no of cols=").append(arrlst.size()).toString());
            for(int i = 0; i <= arrlst.size() - 1; i++)
            {
                HashMap columnDetails = CleanHashmap((HashMap)arrlst.get(i), header2);
                processMetricColumnsDBChange(cn, columnDetails, metric_id, enterpriseid, userComments);
            }

            // User id of the fixed admin login, passed to both report methods as iupsourceId.
            int userid = convert.getUserId(cn, enterpriseid, "pfadmin");
            String header3[][] = createstringarray(cn, "IUP-PUSHINFOLET_PARAMETERS");
            arrlst = getXMLHashMap(eleroot, header3, "COLUMN_INPUT_PARAMETERS", cn, "IUP-PUSHINFOLET_PARAMETERS");
            debuglog("IupXMLPushInfolet", (new StringBuffer()).append("no of parameters=").append(arrlst.size()).toString());
            for(int i = 0; i <= arrlst.size() - 1; i++)
            {
                HashMap InputColumnDetails = CleanHashmap((HashMap)arrlst.get(i), header3);
                processMetricInputParametersDB(cn, InputColumnDetails, metric_id, enterpriseid);
            }

            String header4[][] = createstringarray(cn, "IUP-PUSHINFOLET_DEFAULT_PARAMETERS");
            arrlst = getXMLHashMap(eleroot, header4, "COLUMN_DEFAUT_INPUT_PARAMETERS", cn, "IUP-PUSHINFOLET_DEFAULT_PARAMETERS");
            debuglog("IupXMLPushInfolet", (new StringBuffer()).append("no of parameters=").append(arrlst.size()).toString());
            for(int i = 0; i <= arrlst.size() - 1; i++)
            {
                HashMap DefaultColumnDetails = CleanHashmap((HashMap)arrlst.get(i), header4);
                processMetricDefaultParametersDB(cn, DefaultColumnDetails, metric_id, enterpriseid);
            }

            String header5[][] = createstringarray(cn, "IUP-PUSHINFOLET_INPUT_FILTERS");
            arrlst = getXMLHashMap(eleroot, header5, "COLUMN_INPUT_FILTERS", cn, "IUP-PUSHINFOLET_INPUT_FILTERS");
            debuglog("IupXMLPushInfolet", (new StringBuffer()).append("no of Filters=").append(arrlst.size()).toString());
            for(int i = 0; i <= arrlst.size() - 1; i++)
            {
                HashMap InputFilterDetails = CleanHashmap((HashMap)arrlst.get(i), header5);
                processMetricInputFiltersDBChange(cn, InputFilterDetails, metric_id, enterpriseid);
            }

            String header6[][] = createstringarray(cn, "IUP-PUSHINFOLET_DEFAULT_FILTERS");
            arrlst = getXMLHashMap(eleroot, header6, "COLUMN_DEFAULT_FILTERS", cn, "IUP-PUSHINFOLET_DEFAULT_FILTERS");
            debuglog("IupXMLPushInfolet", (new StringBuffer()).append("no of Filters=").append(arrlst.size()).toString());
            for(int i = 0; i <= arrlst.size() - 1; i++)
            {
                HashMap DefaultFilterDetails = CleanHashmap((HashMap)arrlst.get(i), header6);
                processMetricDefaultFiltersDBChange(cn, DefaultFilterDetails, metric_id, enterpriseid);
            }

            String header7[][] = createstringarray(cn, "IUP-PUSHINFOLET_INPUT_FILTER_PARAMETERS");
            arrlst = getXMLHashMap(eleroot, header7, "COLUMN_INPUT_FILTER_PARAMETERS", cn, "IUP-PUSHINFOLET_INPUT_FILTER_PARAMETERS");
            debuglog("IupXMLPushInfolet", (new StringBuffer()).append("no of parameters=").append(arrlst.size()).toString());
            for(int i = 0; i <= arrlst.size() - 1; i++)
            {
                HashMap InputFilterColumnDetails = CleanHashmap((HashMap)arrlst.get(i), header7);
                processMetricInputFilterParametersDBChange(cn, InputFilterColumnDetails, metric_id, enterpriseid);
            }

            String header8[][] = createstringarray(cn, "IUP-PUSHINFOLET_DEFAULT_FILTER_PARAMETERS");
            arrlst = getXMLHashMap(eleroot, header8, "COLUMN_DEFAULT_FILTER_PARAMETERS", cn, "IUP-PUSHINFOLET_INPUT_FILTER_PARAMETERS");
            debuglog("IupXMLPushInfolet", (new StringBuffer()).append("no of parameters=").append(arrlst.size()).toString());
            for(int i = 0; i <= arrlst.size() - 1; i++)
            {
                HashMap DefaultFilterColumnDetails = CleanHashmap((HashMap)arrlst.get(i), header8);
                processMetricDefaultFilterParametersDBChange(cn, DefaultFilterColumnDetails, metric_id, enterpriseid);
            }

            String header9[][] = createstringarray(cn, "IUP-FORM-REPORTS");
            arrlst = getXMLHashMap(eleroot, header9, "REPORTS", cn, "IUP-FORM-REPORTS");
            debuglog("IupXMLPushInfolet", (new StringBuffer()).append("No of relation forms=").append(arrlst.size()).toString());
            for(int i = 0; i <= arrlst.size() - 1; i++)
            {
                HashMap RelationFormDetails = CleanHashmap((HashMap)arrlst.get(i), header9);
                processPushInfoletReportDetails(cn, RelationFormDetails, enterpriseid, metric_id, userid);
            }

            String header10[][] = createstringarray(cn, "IUP-FORM-REPORTS_PARAM");
            arrlst = getXMLHashMap(eleroot, header10, "REPORT_PARAMETERS", cn, "IUP-FORM-REPORTS_PARAM");
            debuglog("IupXMLPushInfolet", (new StringBuffer()).append("No of relation form parameters=").append(arrlst.size()).toString());
            for(int i = 0; i <= arrlst.size() - 1; i++)
            {
                HashMap FormParameterDetails = CleanHashmap((HashMap)arrlst.get(i), header10);
                processPushInfoletReportParameterDetails(cn, FormParameterDetails, enterpriseid, metric_id, userid);
            }

            if(process_status == 0)
                process_status = 1;
            // Runs after every section, so the table reflects all column changes applied above.
            processCreateTableView(cn, metric_id, eleroot);
            ver.deleteVersionRecord(cn, versionid, metric_id, entrpversion, "PushInfolet");
        }
        catch(Exception ex)
        {
            errorlog("IupXMLPushInfolet", "Uninstalling  PushInfolet with Parameters", "Uninstall", (new StringBuffer()).append("").append(ex).toString());
        }
    }

    /**
     * Types for the delete call; the pairs flagged 2 are the two positions read back.
     */
    public static int paramTypes_push_infolet[][] = {
        {
            Types.VARCHAR, 0
        }, {
            Types.INTEGER, 0
        }, {
            Types.INTEGER, 2
        }, {
            Types.VARCHAR, 2
        }
    };

    /**
     * Deletes a form by id. The delete procedure runs first and is committed or rolled back. Then
     * the version record is removed and the SI_METRICS_T row is deleted and committed, whatever
     * the procedure reported.
     */
    public void deletePushInfoletObject(Connection cn, int metricid, int enterpriseid, int versionid, double entrpversion)
    {
        CallableStatement stmt = null;
        try
        {
            HashMap paramsMap = new HashMap();
            debuglog("IupXMLPushInfolet", "Executing the delete_push_infolet");
            paramsMap.put("metric_id", String.valueOf(metricid));
            paramsMap.put("x_mode", "DELETE");
            // Only metric_id and x_mode are put in the map; the two remaining names are the
            // outputs read below.
            stmt = SQLHelper.prepareCallableStatement(cn, params_delete_push_infolet, paramTypes_push_infolet, DELETE_PUSH_INFOLET, paramsMap, true);
            stmt.execute();
            int errorcode = stmt.getInt(3);
            String errormessage = stmt.getString(4);
            stmt.close();
            if(errorcode != 0)
            {
                cn.rollback();
                errorlog("IupXMLPushInfolet", "Uninstalling -Deleting PushInfolet-", "Delete", (new StringBuffer()).append("").append(errormessage).toString());
            } else
            {
                cn.commit();
            }
            Iupmoduleversion ver = new Iupmoduleversion();
            ver.deleteVersionRecord(cn, versionid, metricid, entrpversion, "PushInfolet");
            try
            {
                String strSql = (new StringBuffer()).append("DELETE FROM si_metrics_t where metric_id=").append(metricid).append("").toString();
                debuglog("IupXMLPushInfolet", strSql);
                SQLHelper.executeUpdate(cn, strSql);
                cn.commit();
            }
            catch(SQLException qe)
            {
                errorlog("IupXMLPushInfolet", "Uninstalling -Deleting PushInfolet-", "Delete", (new StringBuffer()).append("").append(qe).toString());
            }
            catch(Exception e)
            {
                errorlog("IupXMLPushInfolet", "Uninstalling -Deleting PushInfolet-", "Delete", (new StringBuffer()).append("").append(e).toString());
            }
        }
        catch(SQLException ex)
        {
            errorlog("IupXMLPushInfolet", "Uninstalling -Deleting PushInfolet-", "Delete", (new StringBuffer()).append("").append(ex).toString());
        }
        catch(Exception e)
        {
            errorlog("IupXMLPushInfolet", "Uninstalling -Deleting PushInfolet-", "Delete", (new StringBuffer()).append("").append(e).toString());
        }
        finally
        {
            try
            {
                stmt.close();
            }
            catch(Exception exception) { }
        }
    }

    /**
     * Sets the inherited enterpriseid that createResultXML uses. It then runs the basic import
     * when metricversion is 'Basic' and the full import otherwise. Only the full path can return
     * true, when process_status is 1.
     */
    public boolean importObject(Connection cn, int metricid, String content, String metricname, String metricdesc, int userenterpriseid, int userid, 
            double entversion, String metricversion)
    {
        boolean errorcode = false;
        enterpriseid = userenterpriseid;
        if(metricversion.equals("Basic"))
            importPushInfoletObject(cn, content, userenterpriseid, userid, entversion);
        else
        {
            importPushInfoletParameterObject(cn, content, userenterpriseid, userid, entversion);
            if(process_status == 1)
                errorcode = true;
        }
        return errorcode;
    }

    /**
     * Chooses the basic or full uninstall by metricversion and always returns false. userid
     * arrives as versionid and cmpversion as the version number used for the version-record
     * removal.
     */
    public boolean uninstallObject(Connection cn, String content, String metricname, String metricdesc, int userenterpriseid, int userid, 
            double entversion, String metricversion, String uninstallCurrent, int compareid, double cmpversion)
    {
        boolean errorcode = false;
        enterpriseid = userenterpriseid;
        if(metricversion.equals("Basic"))
            uninstallPushInfoletBaseObject(cn, content, userenterpriseid, userid, cmpversion);
        else
            uninstallPushInfoletObject(cn, content, userenterpriseid, userid, cmpversion);
        return errorcode;
    }

    /**
     * compareid is the id of the form to delete, and userid arrives as the versionid of its
     * version record; always returns false.
     */
    public boolean deleteObject(Connection cn, String content, String metricname, String metricdesc, int userenterpriseid, int userid, 
            double entversion, String metricversion, String uninstallCurrent, int compareid, double cmpversion)
    {
        boolean errorcode = false;
        enterpriseid = userenterpriseid;
        deletePushInfoletObject(cn, compareid, userenterpriseid, userid, cmpversion);
        return errorcode;
    }

    /**
     * Builds and parses the result XML only to ask checkProcessRequired whether any change is
     * pending.
     */
    public boolean getObjectExecutionPlan(Connection cn, String content, String metricname)
    {
        boolean processRequired = checkProcessRequired(parseSysmtemiXML(createResultXML(cn, content)).getDocumentElement());
        if(!processRequired)
            return false;
        else
            return true;
    }

    /**
     * extrastring is ignored.
     */
    public String createResultXML(Connection connection, String xmlstring, String extrastring)
    {
        xmlstring = createResultXML(connection, xmlstring);
        return xmlstring;
    }

    /**
     * metricname is passed as the section tag, so callers select a section by names such as
     * 'metriccolumns'.
     */
    public ArrayList showExecutionPlan(Connection cn, String content, String metricname, String metricdesc)
    {
        return processPushInfoletDetails(cn, content, metricname);
    }
}
