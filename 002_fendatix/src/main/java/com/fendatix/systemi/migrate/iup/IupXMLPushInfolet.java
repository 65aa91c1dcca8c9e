package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each names array below has a type table of the same length and order, so an entry added to one
 * needs its partner at the same index; params_infolet and paramTypes_infolet both hold 30 entries.
 */
public final class IupXMLPushInfolet extends IupXMLlayer implements ObjectImportIf {
    public static int createdby = 1;
    public static int lastupdatedby = 1;
    ConvertData convert = new ConvertData();
    private static final String CLASS_ID = "IupXMLPushInfolet";
    private static String STORED_PROC_NAME_INFOLET = "call si_ems_sv.process_infolet(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private static String STORED_PROC_NAME_INFOLET_COLUMNS = "call si_ems_sv.process_infolet_column(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private static String STORED_PROC_NAME_CREATETABLE = "call si_metric_sv.process_ready(?,?,?)";
    private static String STORED_PROC_NAME_PARAMETERS = "call si_ems_sv.process_ems_met_param_import(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private static String STORED_PROC_NAME_INPUT_FILTERS = "call si_ems_sv.process_input_filter(?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private static String STORED_PROC_NAME_INPUT_FILTERPARAM = "call si_ems_sv.process_input_fp(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private static String STORED_PROC_NAME_DEFAULT_FILTERS = "call si_ems_sv.process_default_filter(?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private static String STORED_PROC_NAME_DEFAULT_FILTERPARAM = "call si_ems_sv.process_default_fp(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private static String STORED_PROC_NAME_METRIC_REPORTS = "call si_ems_sv.process_pf_ems_metric_reports(?,?,?,?,?,?,?,?,?,?,?)";
    private static String STORED_PROC_NAME_METRIC_REPORT_PARAMS = "call si_ems_sv.process_pf_ems_report_parms(?,?,?,?,?,?,?,?,?,?,?,?,?)";
    public int process_status = 0;
    public static int nSuccess = 0;
    static String[] params_infolet = {"metric_id", "metric_name", "enterprise_name", "description", "x_result_table_name", "x_result_database_name", "form_name", "template_name", "template_type", "assignment_text", "start_date", "end_date", "x_created_by", "x_last_updated_by", "metric_category", "reassignment_infolet_id", "use_for_reassignment_flag", "allow_concurrent_update_flag", "electronic_signature_required", "help_file", "data_setup_form", "submission_template_name", "comments", "xml", "offline_flag", "offline_template_name", "allow_save_option", "x_error_code", "x_error_message", "x_push_provider"};
    /**
     * The first value of each pair is a java.sql.Types code (4 INTEGER, 12 VARCHAR, 91 DATE), so
     * start_date and end_date at indexes 10 and 11 are {91, 0}. The second value is 2 on
     * x_error_code, x_error_message and a few other x_ entries, and 0 on the rest.
     */
    public static int[][] paramTypes_infolet = {{4, 2}, {12, 0}, {12, 0}, {12, 0}, {12, 2}, {12, 2}, {12, 0}, {12, 0}, {12, 0}, {12, 0}, {91, 0}, {91, 0}, {4, 0}, {4, 0}, {4, 0}, {4, 0}, {12, 0}, {12, 0}, {12, 0}, {12, 0}, {12, 0}, {12, 0}, {12, 0}, {12, 0}, {12, 0}, {12, 0}, {12, 0}, {4, 2}, {12, 2}, {4, 0}};
    static String[] params_infoletColumns = {"x_mode", "metric_id", "column_sequence", "ordering_column_sequence", "user_column_name", "result_column_name", "input_type", "input_value", "field_type", "column_type", "required_flag", "editable", "validate_flag", "upper_case", "number_of_rows", "row_size", "input_metric_id", "display_column_seq", "stored_column_seq", "self_inherited", "default_input_type", "default_input_value", "default_metric_id", "default_column_seq", "new_column_added", "visible_row_size", "multirow_flag", "multirow_group_name", "watermark", "manifestation", "max_print_copies", "preprint_position", "display_format", "display_column_seqs", "created_by", "last_updated_by", "comments", "xml", "spell_check", "rich_text", "submission_display_order", "x_multi_select_lov_delimiter", "x_multirow_name", "x_multirow_id", "x_display_region_name", "x_error_code", "x_error_message"};
    public static int[][] paramTypes_infoletColumns = {{12, 0}, {4, 0}, {4, 0}, {4, 0}, {12, 0}, {12, 0}, {4, 0}, {12, 0}, {4, 0}, {4, 0}, {12, 0}, {12, 0}, {12, 0}, {12, 0}, {4, 0}, {4, 0}, {4, 0}, {4, 0}, {4, 0}, {12, 0}, {4, 0}, {12, 0}, {4, 0}, {4, 0}, {12, 0}, {4, 0}, {12, 0}, {12, 0}, {12, 0}, {4, 0}, {4, 0}, {4, 0}, {12, 0}, {12, 0}, {4, 0}, {4, 0}, {12, 0}, {12, 0}, {12, 0}, {12, 0}, {4, 0}, {12, 0}, {12, 0}, {4, 0}, {12, 0}, {4, 2}, {12, 2}};
    private static String[] create_view = {"x_metric_id", "x_error_code", "x_error_message"};
    private static int[][] createpara_view = {{4, 0}, {4, 2}, {12, 2}};
    static String[] insert_params = {"mode", "metric_id", "column_seq", "parameter_seq", "input_metric_id", "input_column_seq", "input_parameter_type", "default_input_metric_id", "default_input_column_seq", "default_input_parameter_type", "created_by", "last_updated_by", "comments", "xml", "error_code", "error_message"};
    public static int[][] insert_paramtypes = {{12, 0}, {4, 0}, {4, 0}, {4, 0}, {4, 0}, {4, 0}, {4, 0}, {4, 0}, {4, 0}, {4, 0}, {4, 0}, {4, 0}, {12, 0}, {12, 0}, {4, 2}, {12, 2}};
    static String[] inputfilter_infolet = {"mode", "metric_id", "column_seq", "filter_id", "filter_name", "description", "expression", "created_by", "last_updated_by", "xml", "comments", "x_error_code", "x_error_message"};
    public static int[][] inputfilterTypes_infolet = {{12, 0}, {4, 0}, {4, 0}, {4, 0}, {12, 0}, {12, 0}, {12, 0}, {4, 0}, {4, 0}, {12, 0}, {12, 0}, {4, 2}, {12, 2}};
    static String[] inputfilter_params = {"mode", "metric_id", "column_seq", "filter_id", "parameter_seq", "input_metric_id", "input_column_seq", "input_value", "created_by", "last_updated_by", "xml", "comments", "error_code", "error_message"};
    public static int[][] inputfilter_paramtypes = {{12, 0}, {4, 0}, {4, 0}, {4, 0}, {4, 0}, {4, 0}, {4, 0}, {12, 0}, {4, 0}, {4, 0}, {12, 0}, {12, 0}, {4, 2}, {12, 2}};
    static String[] defaultfilter_infolet = {"mode", "metric_id", "column_seq", "filter_id", "filter_name", "description", "expression", "created_by", "last_updated_by", "xml", "comments", "x_error_code", "x_error_message"};
    public static int[][] defaultfilterTypes_infolet = {{12, 0}, {4, 0}, {4, 0}, {4, 0}, {12, 0}, {12, 0}, {12, 0}, {4, 0}, {4, 0}, {12, 0}, {12, 0}, {4, 2}, {12, 2}};
    static String[] defaultfilter_params = {"mode", "metric_id", "column_seq", "filter_id", "parameter_seq", "input_metric_id", "input_column_seq", "input_value", "created_by", "last_updated_by", "xml", "comments", "error_code", "error_message"};
    public static int[][] defaultfilter_paramtypes = {{12, 0}, {4, 0}, {4, 0}, {4, 0}, {4, 0}, {4, 0}, {4, 0}, {12, 0}, {4, 0}, {4, 0}, {12, 0}, {12, 0}, {4, 2}, {12, 2}};
    static String[] metric_reports = {"x_mode", "x_report_id", "x_metric_id", "x_layout_mode", "x_display_order", "x_created_by", "x_last_updated_by", "x_comments", "x_xml", "x_error_code", "x_error_message"};
    public static int[][] metric_reports_paramtypes = {{12, 0}, {4, 0}, {4, 0}, {4, 0}, {4, 0}, {4, 0}, {4, 0}, {12, 0}, {12, 0}, {4, 2}, {12, 2}};
    static String[] metric_reports_params = {"x_mode", "x_report_id", "x_metric_id", "x_parameter_column_seq", "x_input_metric_id", "x_input_column_seq", "x_input_value", "x_created_by", "x_last_updated_by", "x_comments", "x_xml", "x_error_code", "x_error_message"};
    public static int[][] metric_reports__params_paramtypes = {{12, 0}, {4, 0}, {4, 0}, {4, 0}, {4, 0}, {4, 0}, {12, 0}, {4, 0}, {4, 0}, {12, 0}, {12, 0}, {4, 2}, {12, 2}};
    /**
     * Each row holds a key, an object type, a tag and a label. The "reportparameters" row uses the
     * same object type and tag strings as processFormRelatedReportParameters, so renaming one side
     * means renaming the other.
     */
    static String[][] objectListArray = {{"ByDefault", "IUP-PUSHINFOLET", "INFOLET_DETAILS", "Push Form Details"}, {"metriccolumns", "IUP-PUSHINFOLET_COLUMNS", "PUSH_INFOLET_FIELDS", "PushForm Column Details"}, {"metricparameters", "IUP-PUSHINFOLET_PARAMETERS", "COLUMN_INPUT_PARAMETERS", "PushForm Infolet Parameter Details"}, {"defaultparameters", "IUP-PUSHINFOLET_DEFAULT_PARAMETERS", "COLUMN_DEFAUT_INPUT_PARAMETERS", "PushForm Default Infolet Parameter Details"}, {"presentationfilterparameterdetails", "IUP-DASHBOARD-FILTER_PARAMETERS", "PRESENTATION_METRIC_FILTER_PARAMETER", "PushForm Input Filter Details"}, {"inputfilters", "IUP-PUSHINFOLET_INPUT_FILTERS", "COLUMN_INPUT_FILTERS", "PushForm Input Filter Parameter Details"}, {"defaultfilters", "IUP-PUSHINFOLET_DEFAULT_FILTERS", "COLUMN_DEFAULT_FILTERS", "PushForm Default Filter  Details"}, {"inputfilterparameters", "IUP-PUSHINFOLET_INPUT_FILTER_PARAMETERS", "COLUMN_INPUT_FILTER_PARAMETERS", "PushForm Input Filter Parameter Details"}, {"defaultfilterparameters", "IUP-PUSHINFOLET_DEFAULT_FILTER_PARAMETERS", "COLUMN_DEFAULT_FILTER_PARAMETERS", "PushForm Default Filter Parameter Details"}, {"reports", "IUP-FORM-REPORTS", "REPORTS", "Related Report Details"}, {"reportparameters", "IUP-FORM-REPORTS_PARAM", "REPORT_PARAMETERS", "Related Report Parameter Details"}};

    /**
     * Uses this class's objectListArray, so the sub-objects covered are exactly the rows of that
     * table.
     */
    public Element getModifiedObjectElement(Connection dbconnection, String type, Document doc, String name) {
        return getBaseModifiedObjectElement(dbconnection, type, doc, name, objectListArray);
    }

    /**
     * Never returns a row. It stands in for a real query when an id is 0, so the prepare, execute
     * and compare path still runs, just on an empty result.
     */
    private static String failed_query = "select 1 from dual where 1=2";

    /**
     * Copies every non-empty REPORT_PARAMETERS block found under a REPORTS element into a flat
     * REPORT_PARAMETERS element that starts with its report name. The returned wrapper is created
     * by doc but not attached anywhere.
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
        // getElementsByTagName matches REPORTS at any depth, not only direct children of
        // mainelement.
        list = mainelement.getElementsByTagName("REPORTS");
        infolet_related_reports_params = doc.createElement("ASSOSIATED_REPORT_PARAMETER_DETAILS");
        for (int i = 0; i < list.getLength(); i++) {
            root = (Element) list.item(i);
            childlist = root.getChildNodes();
            for (int ii = 0; ii < childlist.getLength(); ii++) {
                Node node = childlist.item(ii);
                // report_name comes only from a REPORT_NAME sibling that appears earlier in
                // document order, and it is not cleared between REPORTS elements. REPORT_NAME must
                // therefore come before REPORT_PARAMETERS, or the block is labelled with the
                // previous report's name or with null.
                if (node.getNodeName().equals("REPORT_NAME")) {
                    report_name = getTheNodeValue(node);
                }
                // A REPORT_PARAMETERS element with no children produces no output block at all.
                if (node.hasChildNodes()) {
                    if (node.getNodeName().equals("REPORT_PARAMETERS")) {
                        report_params = doc.createElement("REPORT_PARAMETERS");
                        element = doc.createElement("REPORT_NAME");
                        element.appendChild(doc.createCDATASection(report_name));
                        report_params.appendChild(element);
                        debuglog(CLASS_ID, "REPORT name==" + report_name);
                        NodeList param = ((Element) node).getChildNodes();
                        for (int j = 0; j < param.getLength(); j++) {
                            Node child_node = param.item(j);
                            // Only these five tags are copied. Any other child is dropped,
                            // including whitespace text nodes, whose name is "#text".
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
     * Compares the report parameters in the XML with those stored for formid. It returns a wrapper
     * filled by combineXMLandDatabaseValues and then passed through checkNodesToDelete. Any
     * exception is logged and swallowed, and the method returns whatever had been collected up to
     * that point.
     */
    public Element processFormRelatedReportParameters(Connection dbconnection, Element mainelement, Document doc, int formid, int folderid, int orgid) {
        Element element = null;
        String query = null;
        String objecttype = "IUP-FORM-REPORTS_PARAM";
        PreparedStatement reportstatement = null;
        ResultSet reportresultset = null;
        ConvertData convert = new ConvertData();
        Element infolet_related_reports_params = null;
        String[][] fields = null;
        String parametername = null;
        String filtername = null;
        NodeList report_params = null;
        infolet_related_reports_params = doc.createElement("FORM_RELATED_REPORTS_PARAMS");
        try {
            // The field list is read once for objecttype and reused for every block and for the
            // final comparison.
            fields = createstringarray(dbconnection, objecttype);
            element = prepareFormparametersElements(mainelement, doc);
            // This walks the flattened copy, not mainelement, so each node already carries its own
            // REPORT_NAME.
            report_params = element.getElementsByTagName("REPORT_PARAMETERS");
            for (int ii = 0; ii <= report_params.getLength() - 1; ii++) {
                Node node = report_params.item(ii);
                int report_id = convert.getReportId(dbconnection, getObjectName((Element) node, "REPORT_NAME"), orgid, folderid);
                parametername = getObjectName((Element) node, "PARAMETER_NAME");
                filtername = getObjectName((Element) node, "FILTER_NAME");
                query = null;
                String[] queryparams = null;
                // If formid is 0 or no report id is found, no stored row is looked up. The block
                // still goes to combineXMLandDatabaseValues, paired with an empty result.
                if ((formid != 0) && (report_id != 0)) {
                    // With a filter name, both the filter and the parameter name must match.
                    // Without one, only the parameter name is compared, so a stored row with that
                    // parameter name matches whatever its filter is.
                    if (filtername != null) {
                        // The two ints are concatenated into the SQL text, while the names are
                        // bound as ? values: filter first, then parameter, in the same order as
                        // queryparams.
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
                if (reportstatement != null) {
                    if (queryparams != null) {
                        // JDBC parameter indexes start at 1, hence p + 1.
                        for (int p = 0; p < queryparams.length; p++) {
                            reportstatement.setString(p + 1, queryparams[p]);
                        }
                    }
                    reportresultset = SQLHelper.executeQuery(dbconnection, reportstatement);
                    // One result per XML block is appended, in XML order.
                    infolet_related_reports_params.appendChild(combineXMLandDatabaseValues(reportresultset, (Element) node, doc, "REPORT_PARAMETERS", fields, "REPORT_PARAMETERS", objecttype, dbconnection));
                    // Closed on every pass so each block's statement is released before the next
                    // one is opened. The finally block only sees the last pair.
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
                // The wrapper is replaced by what checkNodesToDelete returns, so anything appended
                // before this point survives only if that call keeps it.
                infolet_related_reports_params = checkNodesToDelete(infolet_related_reports_params, GetResultsetNodes(reportresultset, fields, doc, "REPORT_PARAMETERS", "DATABASE_XML"), element, "REPORT_PARAMETERS", doc, fields, new String[]{"REPORT_NAME", "PARAMETER_NAME", "FILTER_NAME"}, "REPORT_PARAMETERS", "SINGLENODE", objecttype, dbconnection);
                SQLHelper.closeResultSet(reportresultset);
                SQLHelper.closeStatement(reportstatement);
            }
        } catch (Exception e) {
            // A failure at any step ends the whole comparison early, and the caller gets only a
            // partial wrapper, with no exception raised.
            errorlog(CLASS_ID, "Processing   PushInfolet Report Parameters", "Processing", "" + e);
        } finally {
            // Covers an exit by exception mid-loop. On the normal path, the objects passed here
            // were already closed above.
            try {
                SQLHelper.closeResultSet(reportresultset);
                SQLHelper.closeStatement(reportstatement);
            } catch (Exception ex) {
            }
        }
        return infolet_related_reports_params;
    }
}
