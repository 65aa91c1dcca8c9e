/*
 * Imports a report definition from an XML file into report tables, mostly through stored
 * procedures. processReportDetails maps the top-level elements to text, resolves metric, user and
 * report ids, records a version and calls process_reports. The columns, color conditions, filters
 * with their parameters and metric-level filters then follow with the returned id.
 * processAssociatedReportInfolet instead finds a stored report and adds its links to other reports
 * and forms. Each item commits or rolls back alone by the error code read back from its call. The
 * instance field metricid, set during the top-level scan, feeds the later steps.
 */
package com.fendatix.workflow.migrate;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

import oracle.jdbc.OracleTypes;
import java.sql.Clob;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each instance holds one XML file name. The static name arrays and type arrays below describe
 * stored procedure parameters position by position, and are passed in pairs to
 * SQLHelper.prepareCallableStatement together with a map keyed by the same names.
 */
public class ImportReportInfolet extends SystemiParser {
	protected static final String CLASS_ID = "reportinfolet";
	/**
	 * Filled when an INFOLET_NAME element resolves to a metric id during the top-level scan. When
	 * the metric is not found it keeps its previous value, which is 0 on a fresh instance. The
	 * column, color condition, filter and associated-report steps all read it afterwards.
	 */
	public int metricid = 0;
	/**
	 * Set only by the constructor. When null, both entry methods skip parsing and return 0.
	 */
	private String XML_filename = null;
	

	/**
	 * Used only by main, which fills its URL, user and password fields before asking it for a
	 * connection.
	 */
	private static CreateDbConnection connect = new CreateDbConnection();
	private static Connection connection = null;
	/**
	 * Static, so it accumulates across every copyMain call in the JVM. copyMain adds one for each
	 * nonzero report id, and TotalObjectImported passes the total on. Nothing in this class resets
	 * it.
	 */
	public static int nSuccess=0;
	/**
	 * Values are read back by position after the call: 2 is report_id, and 18 and 19 are the error
	 * code and message, matching params_report.
	 */
	private static String STORED_PROC_NAME_REPORT = "call si_report_sv.process_reports(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * Read back at positions 26 and 27 for the error code and message, the last two names in
     * params_reportColumns.
     */
    private static String STORED_PROC_NAME_REPORT_COLUMNS = "call si_report_sv.process_report_columns(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";	    
	/**
	 * Shared by the report filter step and the metric-level filter step. Position 4 returns the
	 * filter id, and 11 and 12 the error pair, as laid out in filter_infolet.
	 */
	private static String STORED_PROC_NAME_FILTERS = "call si_report_sv.process_report_filter(?,?,?,?,?,?,?,?,?,?,?,?)";	   
    /**
     * Saves one filter parameter per METRIC_PARAMETER element. Positions 16 and 17 carry the error
     * pair of insertfilter_params.
     */
    private static String STORED_PROC_NAME_FILTER_PARAMETERS = "call si_metric_sv.process_filter_parameter(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Called once per CREATE_COLOR_CONDITIONS element, with the error pair at positions 14 and 15.
	 */
	private static String STORED_PROC_NAME_REPORT_COLORS = "call si_report_sv.process_report_color_condition(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Used for both form links (flag F) and report links (flag R), with the error pair at
	 * positions 17 and 18 of report_rel_forms.
	 */
	private static String STORED_PROC_NAME_REPORT_FORM = "call si_report_sv.process_rep_rel_forms_reports(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Called once per ASSOSIATED_REPORTS element, after the link row, with the error pair at
	 * positions 12 and 13.
	 */
	private static String STORED_PROC_NAME_REPORT_RELATED = "call si_report_sv.process_report_report_mapping(?,?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Nineteen names in call order. Only report_id, error_code and error_message are IN OUT in
	 * paramTypes_report, so those are the positions read back after the call. The other names are
	 * the keys processReportDetails fills.
	 */
	static String params_report[] = { "enterprise_id", "report_id",
			"metric_id", "report_name", "report_title", "report_description",
			"report_type", "shared_flag", "template_name",
			"records_per_page", "user_id", "start_date", "end_date",
			"created_by", "last_updated_by", "comments", "xml", "error_code",
			"error_message" };
		/**
		 * Row i gives the JDBC type and parameter mode for params_report[i]. Inserting or removing
		 * a row without the matching name shifts every later binding, as well as the read-back
		 * positions 2, 18 and 19.
		 */
		public static int[][] paramTypes_report = { { OracleTypes.INTEGER,ParameterMetaData.parameterModeUnknown },{ OracleTypes.INTEGER,ParameterMetaData.parameterModeInOut },{ OracleTypes.INTEGER,ParameterMetaData.parameterModeUnknown },
			{ OracleTypes.VARCHAR, ParameterMetaData.parameterModeUnknown },{ OracleTypes.VARCHAR, ParameterMetaData.parameterModeUnknown },{ OracleTypes.VARCHAR, ParameterMetaData.parameterModeUnknown }, 
			{ OracleTypes.INTEGER, ParameterMetaData.parameterModeUnknown },{ OracleTypes.INTEGER, ParameterMetaData.parameterModeUnknown },{ OracleTypes.VARCHAR, ParameterMetaData.parameterModeUnknown }, 
			{ OracleTypes.INTEGER, ParameterMetaData.parameterModeUnknown },{ OracleTypes.INTEGER, ParameterMetaData.parameterModeUnknown }, { OracleTypes.DATE, ParameterMetaData.parameterModeUnknown }, 
			{ OracleTypes.DATE, ParameterMetaData.parameterModeUnknown }, { OracleTypes.INTEGER, ParameterMetaData.parameterModeUnknown },{ OracleTypes.INTEGER, ParameterMetaData.parameterModeUnknown }, 
			{ OracleTypes.VARCHAR, ParameterMetaData.parameterModeUnknown }, { OracleTypes.VARCHAR, ParameterMetaData.parameterModeUnknown },{ OracleTypes.INTEGER, ParameterMetaData.parameterModeInOut }, 
			{ OracleTypes.VARCHAR, ParameterMetaData.parameterModeInOut } };
	/**
	 * Thirteen names for process_report_report_mapping. The last two are the IN OUT error pair,
	 * read at positions 12 and 13.
	 */
	static String params_related_report[] = {"x_mode", "x_report_id","x_child_report_id", "x_parameter_seq", "x_input_column_seq", "x_display_column_seq",
		     "x_input_value", "x_created_by", "x_last_updated_by", "x_xml", "x_comments", "x_error_code","x_error_message" };

	/**
	 * Kept at the same length and order as params_related_report. Only the final two rows are IN
	 * OUT.
	 */
	public static int[][] paramTypes_related_report = { 
		{ OracleTypes.VARCHAR, ParameterMetaData.parameterModeUnknown },{ OracleTypes.INTEGER,ParameterMetaData.parameterModeUnknown },
		{ OracleTypes.INTEGER,ParameterMetaData.parameterModeUnknown },{ OracleTypes.INTEGER,ParameterMetaData.parameterModeUnknown },{ OracleTypes.INTEGER,ParameterMetaData.parameterModeUnknown },{ OracleTypes.INTEGER,ParameterMetaData.parameterModeUnknown },
		{ OracleTypes.VARCHAR, ParameterMetaData.parameterModeUnknown },{ OracleTypes.INTEGER,ParameterMetaData.parameterModeUnknown },
		{ OracleTypes.INTEGER,ParameterMetaData.parameterModeUnknown },{ OracleTypes.VARCHAR, ParameterMetaData.parameterModeUnknown },
		{ OracleTypes.VARCHAR, ParameterMetaData.parameterModeUnknown },{ OracleTypes.INTEGER,ParameterMetaData.parameterModeInOut },
		{ OracleTypes.VARCHAR, ParameterMetaData.parameterModeInOut } };
	/**
	 * Twenty-seven names for process_report_columns, ending with the error pair read at positions
	 * 26 and 27. There is no created_by entry, so only last_updated_by records the importing user.
	 */
	static String params_reportColumns[] = {	"report_id", "metric_id", "column_sequence", "sort_order",
		   "column_size", "format_mask", "url_label", "alignment","column_label",
		   "data_sort_order", "descending", "group_by", "group_type","aggr_sum_flag","aggr_count_flag",
		   "aggr_avg_flag","aggr_max_flag","aggr_min_flag","page_total_flag", "report_total_flag","row_field_seq",
		   "column_field_seq","last_updated_by","comments","xml", "error_code", "error_message" };
			
		/**
		 * Same order and length as params_reportColumns. The five aggregate flags and the two
		 * total flags are bound as VARCHAR; group_type and the sequences are bound as INTEGER.
		 */
		public static int[][] paramTypes_infoletColumns = { { OracleTypes.INTEGER,ParameterMetaData.parameterModeUnknown },{ OracleTypes.INTEGER,ParameterMetaData.parameterModeUnknown },
		{ OracleTypes.INTEGER,ParameterMetaData.parameterModeUnknown },{ OracleTypes.INTEGER,ParameterMetaData.parameterModeUnknown },{ OracleTypes.INTEGER,ParameterMetaData.parameterModeUnknown },{ OracleTypes.VARCHAR,ParameterMetaData.parameterModeUnknown },
		{ OracleTypes.VARCHAR, ParameterMetaData.parameterModeUnknown },{ OracleTypes.INTEGER,ParameterMetaData.parameterModeUnknown },
		{ OracleTypes.VARCHAR,ParameterMetaData.parameterModeUnknown },{ OracleTypes.INTEGER,ParameterMetaData.parameterModeUnknown },{ OracleTypes.INTEGER,ParameterMetaData.parameterModeUnknown },{ OracleTypes.INTEGER,ParameterMetaData.parameterModeUnknown },
		{ OracleTypes.INTEGER, ParameterMetaData.parameterModeUnknown },{ OracleTypes.VARCHAR, ParameterMetaData.parameterModeUnknown },{ OracleTypes.VARCHAR, ParameterMetaData.parameterModeUnknown },
		{ OracleTypes.VARCHAR,ParameterMetaData.parameterModeUnknown },{ OracleTypes.VARCHAR,ParameterMetaData.parameterModeUnknown },{ OracleTypes.VARCHAR,ParameterMetaData.parameterModeUnknown },
		{ OracleTypes.VARCHAR,ParameterMetaData.parameterModeUnknown },{ OracleTypes.VARCHAR,ParameterMetaData.parameterModeUnknown },{ OracleTypes.INTEGER,ParameterMetaData.parameterModeUnknown },
		{ OracleTypes.INTEGER,ParameterMetaData.parameterModeUnknown },{ OracleTypes.INTEGER,ParameterMetaData.parameterModeUnknown },	
		{ OracleTypes.VARCHAR,ParameterMetaData.parameterModeUnknown },{ OracleTypes.VARCHAR,ParameterMetaData.parameterModeUnknown },{ OracleTypes.INTEGER,ParameterMetaData.parameterModeInOut }, 
		{ OracleTypes.VARCHAR, ParameterMetaData.parameterModeInOut } };
		

	/**
	 * Twelve names for process_report_filter. x_filter_id at position 4 is IN OUT and is read back
	 * as the id of the filter just saved, which processFilterDetail then gives to its parameters.
	 */
	static String filter_infolet[] = {"x_mode", "x_report_id","x_metric_id","x_filter_id","x_filter_name", "x_expression", "x_created_by", "x_last_updated_by","x_xml","x_comments","x_error_code", "x_error_message" };
	/**
	 * Besides the filter id, x_metric_id, x_expression, x_created_by and x_last_updated_by are
	 * also IN OUT here. Only positions 4, 11 and 12 are read back.
	 */
	public static int[][] filterTypes_infolet = { { OracleTypes.VARCHAR,ParameterMetaData.parameterModeUnknown },{ OracleTypes.INTEGER,ParameterMetaData.parameterModeUnknown },
		{ OracleTypes.INTEGER,ParameterMetaData.parameterModeInOut },{ OracleTypes.INTEGER,ParameterMetaData.parameterModeInOut },{ OracleTypes.VARCHAR,ParameterMetaData.parameterModeUnknown },{ OracleTypes.VARCHAR,ParameterMetaData.parameterModeInOut },
		{ OracleTypes.INTEGER,ParameterMetaData.parameterModeInOut },{ OracleTypes.INTEGER,ParameterMetaData.parameterModeInOut },{ OracleTypes.VARCHAR,ParameterMetaData.parameterModeUnknown },
		{ OracleTypes.VARCHAR, ParameterMetaData.parameterModeUnknown },{ OracleTypes.INTEGER,ParameterMetaData.parameterModeInOut },{ OracleTypes.VARCHAR, ParameterMetaData.parameterModeInOut } };
		
	
	/**
	 * Seventeen names for process_filter_parameter, matching the keys processFilterDetail builds
	 * from the map processParameterDetail returns. The error pair sits at 16 and 17.
	 */
	static String insertfilter_params[] = { "filter_id","mode", "parameter_name", "parameter_desc",
		"parameter_type", "default_value", "parameter_mandatory",
		"enterprise_id", "source_metric_name", "source_column_name",
		"drop_down","created_by","last_updated_by","xml","comments","error_code", "error_message" };

	/**
	 * parameter_type and enterprise_id are bound as INTEGER, so the DATA_TYPE text produced by
	 * si_xml_get_ms_data_type_value goes into a slot declared as a number.
	 */
	public static int[][] insertfilter_paramtypes = { { OracleTypes.INTEGER,ParameterMetaData.parameterModeUnknown },{ OracleTypes.VARCHAR,ParameterMetaData.parameterModeUnknown },
		{ OracleTypes.VARCHAR,ParameterMetaData.parameterModeUnknown },{ OracleTypes.VARCHAR,ParameterMetaData.parameterModeUnknown },{ OracleTypes.INTEGER,ParameterMetaData.parameterModeUnknown },{ OracleTypes.VARCHAR,ParameterMetaData.parameterModeUnknown },
		{ OracleTypes.VARCHAR, ParameterMetaData.parameterModeUnknown },{ OracleTypes.INTEGER,ParameterMetaData.parameterModeUnknown },{ OracleTypes.VARCHAR,ParameterMetaData.parameterModeUnknown },{ OracleTypes.VARCHAR, ParameterMetaData.parameterModeUnknown },
		{ OracleTypes.VARCHAR,ParameterMetaData.parameterModeUnknown },{ OracleTypes.INTEGER,ParameterMetaData.parameterModeUnknown },{ OracleTypes.INTEGER,ParameterMetaData.parameterModeUnknown },{ OracleTypes.VARCHAR,ParameterMetaData.parameterModeUnknown },
		{ OracleTypes.VARCHAR,ParameterMetaData.parameterModeUnknown },{ OracleTypes.INTEGER,ParameterMetaData.parameterModeInOut }, 
		{ OracleTypes.VARCHAR, ParameterMetaData.parameterModeInOut } };
		

	/**
	 * Fifteen names. x_column_seq is the column sequence resolved from COLUMN_NAME, and
	 * x_entire_row is Y or N.
	 */
	static String report_colo_conditions[] = { "x_mode", "x_report_id","x_condition_id", "x_condition_name", "x_column_seq",	"x_condition", "x_text_color", "x_fill_color",
		   "x_entire_row", "x_created_by",	   	"x_last_updated_by",   	"x_xml","x_comments",   	"x_error_code", "x_error_message" };

	/**
	 * x_text_color and x_fill_color are declared INTEGER, so the TEXT_COLOR and FILL_COLOR texts
	 * from the XML reach the call as strings for numeric slots.
	 */
	public static int[][] report_colo_conditions_paramtypes = { { OracleTypes.VARCHAR,ParameterMetaData.parameterModeUnknown },{ OracleTypes.INTEGER,ParameterMetaData.parameterModeUnknown },
		{ OracleTypes.INTEGER,ParameterMetaData.parameterModeUnknown },{ OracleTypes.VARCHAR,ParameterMetaData.parameterModeUnknown },{ OracleTypes.INTEGER,ParameterMetaData.parameterModeUnknown },{ OracleTypes.VARCHAR,ParameterMetaData.parameterModeUnknown },
		{ OracleTypes.INTEGER, ParameterMetaData.parameterModeUnknown },{ OracleTypes.INTEGER,ParameterMetaData.parameterModeUnknown },{ OracleTypes.VARCHAR,ParameterMetaData.parameterModeUnknown },
		{ OracleTypes.INTEGER, ParameterMetaData.parameterModeUnknown },{ OracleTypes.INTEGER,ParameterMetaData.parameterModeUnknown },{ OracleTypes.VARCHAR,ParameterMetaData.parameterModeUnknown },
		{ OracleTypes.VARCHAR,ParameterMetaData.parameterModeUnknown },{ OracleTypes.INTEGER,ParameterMetaData.parameterModeInOut }, { OracleTypes.VARCHAR, ParameterMetaData.parameterModeInOut } };
	

	/**
	 * Eighteen names for process_rep_rel_forms_reports. x_form_report_flag tells a form link (F)
	 * from a report link (R). The two date slots receive the 'mm dd yyyy hh24:mi' text fetched
	 * just before each call.
	 */
	static String report_rel_forms[] = {  "x_form_report_flag", "x_mode", "x_form_parent_report_id", "x_form_child_form_id", 
		   "x_form_last_updated_by", "x_form_last_update_date", "x_form_created_by", "x_form_creation_date",
		   "x_form_xml", "x_form_comments", "x_url_param", "x_input_column_seq", "x_display_column_seq", "x_input_value", "x_parameter_name","x_infocenter_name",
		   "x_error_code", "x_error_message" };

	/**
	 * Positions 17 and 18 are the only IN OUT rows, read back as the error code and message.
	 */
	public static int[][] report_rel_forms_paramtypes = { { OracleTypes.VARCHAR,ParameterMetaData.parameterModeUnknown },{ OracleTypes.VARCHAR,ParameterMetaData.parameterModeUnknown },
		{ OracleTypes.INTEGER,ParameterMetaData.parameterModeUnknown },{ OracleTypes.INTEGER,ParameterMetaData.parameterModeUnknown },{ OracleTypes.INTEGER,ParameterMetaData.parameterModeUnknown },{ OracleTypes.DATE,ParameterMetaData.parameterModeUnknown },
		{ OracleTypes.INTEGER, ParameterMetaData.parameterModeUnknown },{ OracleTypes.DATE, ParameterMetaData.parameterModeUnknown },{ OracleTypes.VARCHAR,ParameterMetaData.parameterModeUnknown },
		{ OracleTypes.VARCHAR, ParameterMetaData.parameterModeUnknown },{ OracleTypes.VARCHAR,ParameterMetaData.parameterModeUnknown },{ OracleTypes.INTEGER,ParameterMetaData.parameterModeUnknown },
		{ OracleTypes.INTEGER, ParameterMetaData.parameterModeUnknown },{ OracleTypes.VARCHAR, ParameterMetaData.parameterModeUnknown },{ OracleTypes.VARCHAR,ParameterMetaData.parameterModeUnknown },
		{ OracleTypes.VARCHAR, ParameterMetaData.parameterModeUnknown },{ OracleTypes.INTEGER,ParameterMetaData.parameterModeInOut }, { OracleTypes.VARCHAR, ParameterMetaData.parameterModeInOut } };
		
	/**
	 * Seven column names, in the same order as the seven placeholders of the INSERT in
	 * processAssociatedFormParamDetails. The dates there come from SYSDATE, so they are not
	 * listed.
	 */
	static String param_report_forms[] = {"PARENT_REPORT_ID","CHILD_FORM_ID","PARAMETER_NAME","INPUT_COLUMN_SEQ","DISPLAY_COLUMN_SEQ" ,"LAST_UPDATED_BY" ,"CREATED_BY"  };
	/**
	 * All seven rows have mode unknown, so nothing is read back from the INSERT.
	 */
	public static int[][] param_report_forms_Types = { { OracleTypes.INTEGER,ParameterMetaData.parameterModeUnknown },{ OracleTypes.INTEGER,ParameterMetaData.parameterModeUnknown },{ OracleTypes.VARCHAR,ParameterMetaData.parameterModeUnknown },
		{ OracleTypes.INTEGER,ParameterMetaData.parameterModeUnknown },{ OracleTypes.INTEGER,ParameterMetaData.parameterModeUnknown },{ OracleTypes.INTEGER,ParameterMetaData.parameterModeUnknown },{ OracleTypes.INTEGER,ParameterMetaData.parameterModeUnknown } };
		

	
	
	/**
	 *  This is Constructor which is used to initialize the XML file name
	 */
	public ImportReportInfolet(String xml_filename) {
		// Only stores the name; the file is not opened until an entry method runs.
		this.XML_filename = xml_filename;
	}
	
	/**
	 *  This is the Program which is Main entry point for load all Report information 
	 *  @param connection --Database connection
	 *  @param importUser  -- User
	 */
	public int processReportInfolet(Connection connection,String importUser ) {
		Document xml_doc = null;
		ImportInfoletParameter objinfo= new ImportInfoletParameter();
		int reportId=0;
		// Without a file name xml_doc stays null, and the method returns 0 without touching the
		// database.
		if( XML_filename != null ){
			// parseSysmtemiXML comes from SystemiParser. The null check below also covers the case
			// where it returns no document.
			xml_doc = parseSysmtemiXML( XML_filename );	
		}		
		if( xml_doc != null ){
			// A root other than REPORT_SPEC is only logged; the import still runs on that
			// document.
			if ( ! xml_doc.getDocumentElement().getTagName().equals( "REPORT_SPEC" ) ) {
				log( "The Given XML is not REPORT_SPEC XML");
			}
			// processReportDetails returns 0 when the version check stops the import or
			// process_reports fails. Otherwise it returns the report id the procedure gave back.
			reportId = processReportDetails( connection, xml_doc ,importUser);
		}
			
	// 0 means nothing was imported; copyMain counts only nonzero results in nSuccess.
	return reportId;
	}

	/**
	 *  This is the Program which is Main entry point for load all Associated Report information 
	 *  @param connection --Database connection
	 *  @param importUser  -- User
	 */
	public int processAssociatedReportInfolet(Connection connection,String importUser ) {
		Document xml_doc = null;
		ImportInfoletParameter objinfo= new ImportInfoletParameter();
		int reportId=0;
		if( XML_filename != null ){
			xml_doc = parseSysmtemiXML( XML_filename );	
		}		
		if( xml_doc != null ){
			if ( ! xml_doc.getDocumentElement().getTagName().equals( "REPORT_SPEC" ) ) {
				log( "The Given XML is not REPORT_SPEC XML");
			}
			// Unlike processReportInfolet, this path creates no report. findReportDetails looks up
			// a stored report by name and owner, adds its links, and returns 0 when no report
			// matches.
			reportId = findReportDetails( connection, xml_doc ,importUser);
		}
			
	return reportId;
	}
	
	
	public static void TotalObjectImported()
	{
	    // Hands the static success count to ImportDriver. Call it after all copyMain calls so the
	    // total is complete.
	    ImportDriver.TotalObjectImported(nSuccess);
	}
	/**
	 * Entry point to the program
	 */
	public static void main(String s[]) {
		String importXmlFile="";
		// A fixed sample file, importing user and connection settings for a standalone run.
		importXmlFile = "D:\\DEVAPP-6\\REPORT\\sampleuser-Maintain Supplier Search Results.xml";
		String importUser = "sample_user";
		connect.dbUrl = "jdbc:oracle:thin:@db.example:1521:ORCL";
		connect.dbUser = "sample_user";
		connect.dbPasswd = "<password>";
		// The three connect fields are assigned first, because getDbconnection takes no arguments.
		connection = connect.getDbconnection();
		// Runs the same import path as any other caller of copyMain.
		copyMain( connection,importXmlFile,importUser );
	}
	
	/**
	 * Imports one file with a fresh instance, so metricid starts at 0 for each file. The import
	 * counts in nSuccess only when a nonzero report id comes back.
	 */
	public static void copyMain(Connection connection,String importXmlFile,String importUser ) {
		log("Entering into ImportreportInfolet");
		int reportId =0;
		int modelId =0;
		ImportReportInfolet objinfo;
		objinfo = new ImportReportInfolet(importXmlFile);
		reportId = objinfo.processReportInfolet( connection,importUser );
		if(reportId!=0) 	nSuccess++;
		log("Report Id=>"+reportId);
		}
    
	/**
	 * This method is used for processing the associated reports on the report
	*/
public static void processRelatedReports(Connection connection,String importXmlFile,String importUser ) {
	// A second pass for a file whose report is already stored. It adds links only, does not touch
	// nSuccess, and uses a fresh instance like copyMain.
	log("Entering into ImportreportInfolet");
	int reportId =0;
	int modelId =0;
	ImportReportInfolet objinfo;
	objinfo = new ImportReportInfolet(importXmlFile);
	reportId = objinfo.processAssociatedReportInfolet( connection,importUser );
	log("Report Id=>"+reportId);
	}
	/**
	 * This method is for retriving the Nodevalues for the tag 
	 * @param node_curr
	 */
	private String  getTheNodeValue(Node node_curr ) {    
		// Returns the value of the first child node only, and null for a node without children.
		// For an element this is its text when the text comes first; when the first child is
		// itself an element, DOM gives null.
		String value = null;
		if ( node_curr.hasChildNodes() ) 
		{
			NodeList y = node_curr.getChildNodes();
			Node child = y.item( 0 );
			value = child.getNodeValue();
		}
		return value;
	}

	/**
	 * This method is used to Process related form parameters Information
	 * @param connection
	 * @param root_ele
	 * @param infocenterId
	 * @param importUser
	 * @param enterpriseId
	 * @param lastUpdatedby
	 * @param createdby
	 * @param sequence
	 * @param infoletid
	 */
	public void processAssociatedFormParamDetails(Connection connection,Element root_ele, int infocenterId,String importUser,int enterpriseId,int lastUpdatedby,int createdby,int sequence,int infoletid){
		// Works on one form element. Each FORM_PARAMETERS below root_ele becomes a row in
		// SI_REPORT_FORM_PARAM_MAPPING for the pair infocenterId and infoletid, unless a row with
		// the same PARAMETER_NAME already exists. Each row is committed alone, and a failure is
		// logged before moving on to the next entry.
		Element son_ele = null;

		// getElementsByTagName matches at any depth under root_ele, so nested FORM_PARAMETERS are
		// included too.
		NodeList child = root_ele.getElementsByTagName( "FORM_PARAMETERS" );
		log("no of forms : " + child.getLength());
		for(int iloop=0; iloop<child.getLength(); iloop++)
		{
			
			// Maps each child element name to its text. It is rebuilt for every entry, so values
			// do not carry over between parameters.
			HashMap h1 = new HashMap();
			Element me = (Element) child.item( iloop );
			NodeList child_list = me.getChildNodes();
			int informatifilterId=0;
			int loopflag=0;
			int filter_id=0;
			String filtername="";
			String comments="";
			String mode="";
			String xml="";
			int enterprise_id=0;
			String metric_name="";
			String column_name="";
			String add_mode="ADD";
			String sqlquery="";
			String rssequence="";
			String parameter_name ="";
			String column=null;
			String value=null;
			// Whitespace text nodes between elements have no children and are passed over by the
			// check below.
			for( int i = 0; i <= child_list.getLength() - 1; i++ ) {
				Node node_curr = child_list.item(i);
				if( node_curr.hasChildNodes() ) {
					NodeList valueNodes = node_curr.getChildNodes();
					column = node_curr.getNodeName();
					value = getTheNodeValue( node_curr);
					// Replaces the column name with its column_sequence in the form's metric,
					// infoletid. Example: a name whose row has sequence 3 turns value into "3".
					// When no row matches, value keeps the name, and that text is later stored as
					// the sequence.
					if (column.equals("INPUT_COLUMN_NAME"))
					{
						try
						{
							sqlquery="SELECT column_sequence FROM si_metric_columns WHERE metric_id=? and result_column_name=?";
							PreparedStatement pstmt1 = connection.prepareStatement(sqlquery);
							pstmt1.setInt(1, infoletid);
							pstmt1.setString(2, value);
							ResultSet rs1 = pstmt1.executeQuery();
							log(sqlquery);
							if(rs1.next())
							{
							  // getString gives the numeric sequence as text, so it can sit in the
							  // same map as the other values.
							  value = rs1.getString("column_sequence");
							}
							rs1.close();
							pstmt1.close(); 
						}
						catch(SQLException ex)
						{
							log("SQL EXCEPTION IN EXECUTE======="+ex.toString());
			            }
						catch(Exception ex)
			            {
							log("EXCEPTION IN EXECUTE======="+ex);
						}
					}
					// Same conversion for the display column, against the same metric.
					if (column.equals("DISPLAY_COLUMN_NAME"))
					{
						try
						{
							sqlquery="SELECT column_sequence FROM si_metric_columns WHERE metric_id=? and result_column_name=?";							
							PreparedStatement pstmt1 = connection.prepareStatement(sqlquery);
							pstmt1.setInt(1, infoletid);
							pstmt1.setString(2, value);
							ResultSet rs1 = pstmt1.executeQuery();
							log(sqlquery);
							if(rs1.next())
							{
							  value = rs1.getString("column_sequence");
							}
							rs1.close();
							pstmt1.close(); 
						}
						catch(SQLException ex)
						{
							log("SQL EXCEPTION IN EXECUTE======="+ex.toString());
			            }
						catch(Exception ex)
			            {
							log("EXCEPTION IN EXECUTE======="+ex);
						}
					}
		}
				h1.put(column,value);									
			}
			try
			{  
				// Stays empty when no mapping row exists or the lookup fails, so in both cases the
				// insert goes ahead.
				String check="";
				try
				{
					String sqlchdate="SELECT 1 as check1 FROM SI_REPORT_FORM_PARAM_MAPPING where PARENT_REPORT_ID=? and CHILD_FORM_ID=? and parameter_name=?";							
					PreparedStatement pstmt3 = connection.prepareStatement(sqlchdate);
					pstmt3.setInt(1, infocenterId);
					pstmt3.setInt(2, infoletid);
					// String.valueOf turns a missing PARAMETER_NAME into the text null, which is
					// then matched literally.
					pstmt3.setString(3, String.valueOf(h1.get("PARAMETER_NAME")));
					log(sqlchdate);
					ResultSet rs3 = pstmt3.executeQuery();
					if(rs3.next())
					{
						check = rs3.getString("check1");
					}
					rs3.close();
					pstmt3.close(); 
				}
				catch(SQLException ex)
				{
					log("SQL EXCEPTION IN EXECUTE3======="+ex.toString());
				}
				catch(Exception ex)
				{
					log("EXCEPTION IN EXECUTE======="+ex);
				}
				// A match skips only this FORM_PARAMETERS entry, so entries after an already
				// mapped parameter are still inserted.
				if(check.equals("1"))
					continue;
			    // Both dates are set by SYSDATE in the statement, and XML and COMMENTS are fixed,
			    // so param_report_forms lists only seven values.
			    sqlquery="Insert into SI_REPORT_FORM_PARAM_MAPPING (PARENT_REPORT_ID,CHILD_FORM_ID,PARAMETER_NAME,INPUT_COLUMN_SEQ,DISPLAY_COLUMN_SEQ,LAST_UPDATED_BY,LAST_UPDATE_DATE," +
			    "CREATED_BY,CREATION_DATE,XML,COMMENTS) Values (?,?,?,?,?,?,SYSDATE,?,SYSDATE,'','')" ;

			   // Keys follow param_report_forms. Every value is text, including the ids; the types
			   // array declares which ones are INTEGER.
			   HashMap h3 = new HashMap();
			   h3.put("PARENT_REPORT_ID",String.valueOf(infocenterId));
			   h3.put("CHILD_FORM_ID",String.valueOf(infoletid));
			   h3.put("PARAMETER_NAME",h1.get("PARAMETER_NAME"));
			   // These hold the sequences produced above, or the original names when no column
			   // matched.
			   h3.put("INPUT_COLUMN_SEQ",String.valueOf(h1.get("INPUT_COLUMN_NAME")));
			   h3.put("DISPLAY_COLUMN_SEQ",String.valueOf(h1.get("DISPLAY_COLUMN_NAME")));
			   h3.put("LAST_UPDATED_BY",String.valueOf(lastUpdatedby));
			   h3.put("CREATED_BY",String.valueOf(createdby));
			   log("Executing the Associated Report form param Relationship");
			   CallableStatement cs = SQLHelper.prepareCallableStatement(connection, param_report_forms, param_report_forms_Types, sqlquery, h3, false); 
			   // finally closes the statement even when execute throws. The exception then skips
			   // the commit and is logged by the outer catch.
			   try {
				   cs.execute();
			   } finally {
				   cs.close();
			   }
			   // Commits each parameter row on its own, so earlier rows stay saved if a later one
			   // fails.
			   connection.commit();
	   }//end of try
	   catch(SQLException ex) {
		   log("SQL EXCEPTION IN EXECUTE======="+ex.toString());
	    }
	   
	catch(Exception ex) {
		log("EXCEPTION IN EXECUTE======="+ex);
	 }
}// end of for loop
}
	/**
	 * This method is used to Process related form Information
	 * @param connection
	 * @param xml_doc
	 * @param infocenterId
	 * @param importUser
	 * @param enterpriseId
	 * @param lastUpdatedby
	 * @param createdby
	 * @param sequence
	 */
	public void processAssociatedFormDetails(Connection connection,Document xml_doc, int infocenterId,String importUser,int enterpriseId,int lastUpdatedby,int createdby,int sequence){
	// Handles every ASSOSIATED_FORMS element in the document. Its FORM_NAME resolves to a metric
	// id in the enterprise, the link is saved with flag F and mode INSERT, and its FORM_PARAMETERS
	// are then mapped against that metric. A failed link is rolled back, but the parameters are
	// still processed.
	Element root_ele = xml_doc.getDocumentElement();
	Element son_ele = null;
	// Searches the whole tree under the root, so form elements at any depth are included.
	NodeList child = root_ele.getElementsByTagName( "ASSOSIATED_FORMS" );
	log("no of forms : " + child.getLength());
	for(int iloop=0; iloop<child.getLength(); iloop++)
	{
		HashMap h1 = new HashMap();
		Element me = (Element) child.item( iloop );
		// Kept so the parameter step searches only inside this form element.
		son_ele=me;
		NodeList child_list = me.getChildNodes();
		int informatifilterId=0;
		int filter_id=0;
		String rel_type="";
		// Stays 0 when FORM_NAME is missing or matches no metric; 0 is then sent as the child form
		// id.
		int infoletid=0;
		String metric_name="";
		String column_name="";
		String sqlquery="";
		int loopflag=0;
		String rssequence="";
		String parameter_name ="";
		String column=null;
		String value=null;
		for( int i = 0; i <= child_list.getLength() - 1; i++ ) {						
			Node node_curr = child_list.item(i);
			if( node_curr.hasChildNodes() ) {
				NodeList valueNodes = node_curr.getChildNodes();
				column= node_curr.getNodeName();														
				value=getTheNodeValue( node_curr);
				// Looks the form up by metric name within enterpriseId. The first matching row
				// supplies both the text in the map and infoletid.
				if (column.equals("FORM_NAME"))
				{
					try
					{
						sqlquery="SELECT metric_id  FROM si_metrics_t where metric_name=? and enterprise_id=?";							
						PreparedStatement pstmt1 = connection.prepareStatement(sqlquery);
						pstmt1.setString(1, value);
						pstmt1.setInt(2, enterpriseId);
						ResultSet rs1 = pstmt1.executeQuery();
						log(sqlquery);
						if(rs1.next())
						{
						  value = rs1.getString("metric_id");
						  infoletid=rs1.getInt("metric_id");
						}
						rs1.close();
						pstmt1.close(); 
					}
					catch(SQLException ex)
					{
						log("SQL EXCEPTION IN EXECUTE======="+ex.toString());
				    }
					catch(Exception ex)
					{
						log("EXCEPTION IN EXECUTE======="+ex);
					}
				}
				h1.put(column,value);									
			}
		}
		try
		{  
		  String chdate="";		
			try
			{
				// The current date and time as text in the 'mm dd yyyy hh24:mi' mask, sent as both the
				// creation date and the last update date. If the query fails, chdate stays empty.
				String sqlchdate="SELECT TO_CHAR(sysdate,'mm dd yyyy hh24:mi') as chdate FROM dual";							
				Statement pstmt3 = connection.createStatement();
				log("SELECT TO_CHAR(sysdate,'mm dd yyyy hh24:mi') as chdate FROM dual ");
				ResultSet rs3 = pstmt3.executeQuery(sqlchdate);
				if(rs3.next())
				{
					chdate = rs3.getString("chdate");
				}
				rs3.close();
				pstmt3.close(); 
			}
			catch(SQLException ex)
			{
				log("SQL EXCEPTION IN EXECUTE3======="+ex.toString());
			}
			catch(Exception ex)
			{
				log("EXCEPTION IN EXECUTE======="+ex);
			}
			// Keys follow report_rel_forms, and the flag F marks a form link. At link level the
			// sequences are "0", and input value and parameter name are a single space. The
			// per-parameter mapping goes to SI_REPORT_FORM_PARAM_MAPPING instead.
			HashMap h2 = new HashMap();
			h2.put( "x_form_report_flag","F"); 
			h2.put( "x_mode","INSERT");
			h2.put( "x_form_parent_report_id",String.valueOf(infocenterId)); 
			h2.put( "x_form_child_form_id",String.valueOf(infoletid)); 
			h2.put( "x_form_last_updated_by",String.valueOf(lastUpdatedby));
			h2.put( "x_form_last_update_date",chdate);
			h2.put( "x_form_created_by",String.valueOf(createdby));
			h2.put( "x_form_creation_date", chdate) ;
			h2.put( "x_form_xml", "");
			h2.put( "x_form_comments", "");
			// URL_PARAM and INFOCENTER_NAME come straight from the XML; a missing element gives
			// null through the cast.
			h2.put( "x_url_param",(String)h1.get("URL_PARAM")); 
			h2.put( "x_input_column_seq",String.valueOf("0")); 
			h2.put( "x_display_column_seq",String.valueOf("0"));
			h2.put( "x_input_value"," ");
			h2.put( "x_parameter_name"," ");
			h2.put( "x_infocenter_name",(String)h1.get("INFOCENTER_NAME")); 
			log("Executing the Associated FORM Relationship");
			CallableStatement cs = SQLHelper.prepareCallableStatement(connection, report_rel_forms, report_rel_forms_paramtypes, STORED_PROC_NAME_REPORT_FORM,h2, true); 
			cs.execute();
			// Positions 17 and 18 of report_rel_forms are the error code and message.
			int errorNumber1   = cs.getInt( 17 );
			String errorMessage = cs.getString( 18 ); 
			log("error code no.:"+errorNumber1);
			cs.close();
			// A nonzero code rolls back only this link; the parameter step below still runs for
			// the same form.
			if ( errorNumber1 != 0 ) {
				connection.rollback();
			   log("error_alert======="+errorMessage);
			} 
			else {
				connection.commit();
			}
			//Call the report form Parameters
			log("call form parameters");
			// Runs after the commit or rollback, with infoletid resolved above, so parameters map
			// to the form's own metric columns.
			processAssociatedFormParamDetails(connection,son_ele,infocenterId,importUser,enterpriseId,lastUpdatedby,createdby,sequence,infoletid);
	}//end of try
	catch(SQLException ex) {
	   log("SQL EXCEPTION IN EXECUTE======="+ex.toString());
	}
	catch(Exception ex) {
	   log("EXCEPTION IN EXECUTE======="+ex);
	}
	}// end of for loop
	}
	
	/**
	 * This method is used to Process associated report Information
	 * @param connection
	 * @param xml_doc
	 * @param parentReportId
	 * @param metricid
	 * @param importUser
	 * @param enterpriseId
	 * @param createdBy
	 * @param lastUpdatedBy
	 * @param userId
	 */
	public void processAssoicatedReportDetails(Connection connection,Document xml_doc, int parentReportId,int metricid,String importUser,int enterpriseId,int createdBy,int  lastUpdatedBy, int userId){
		// For each ASSOSIATED_REPORTS element, resolves names to ids and adds a link row with flag
		// R, unless one already exists for the parent and child. It then always calls
		// process_report_report_mapping with the parameter and column mapping. Each call commits
		// or rolls back alone.
		HashMap h1=null;
		HashMap global_values=null;
		String metricname=null;
		String sqlquery="";
		Element root_ele=null;
		Element son_ele=null;
		Element me=null;
		NodeList child=null;
		NodeList child_list=null;
		Node node_curr=null;
		String column=null;
		int childreportid=0;
		int informatifilterId=0;
		int filter_id=0;
		int rssequence=0;
		int rsserror_code=0;
		int errorNumber=0;
		int updatecheck=0;
		int checkvalue=0;
		int childmetricid=0;
		String filtername =null;
		String passinswitch="SYSTEMI";
		String passinswitch1=null;		
		String value=null;
		String add_mode="INSERT";			
		root_ele = xml_doc.getDocumentElement();
		// Matches at any depth below the root.
		child = root_ele.getElementsByTagName( "ASSOSIATED_REPORTS" );
		for( int i1 = 0; i1 < child.getLength(); i1++ )
		{
			h1 = new HashMap();
			me = (Element) child.item(  i1 );
			child_list = me.getChildNodes();
			// filterId and parameterSeq restart at 0 for each associated report, so a missing
			// FILTER_NAME or PARAMETER_NAME sends 0.
			int filterId = 0;
			int comp_no = 0;
			int loopflag=0;
			int parameterSeq=0;
			
			for( int i = 0; i <= child_list.getLength() -1; i++ ) 
			{	
				node_curr = child_list.item( i );
				if( node_curr.hasChildNodes() ) 
				{
					NodeList valueNodes = node_curr.getChildNodes();
					column = node_curr.getNodeName();
					value = getTheNodeValue( node_curr);
					// The child report is found by name among reports created by userId, the owner
					// resolved from USER_NAME, not the importing user.
					if (column.equals("CHILD_REPORT_NAME"))
					{
						try
						{
							sqlquery="SELECT report_id FROM si_reports_t where report_name=? and created_by=?";
							PreparedStatement pstmt = connection.prepareStatement(sqlquery);
							pstmt.setString(1, value);
							pstmt.setInt(2, userId);
							ResultSet rs = pstmt.executeQuery();
							log(sqlquery); 			
							if(rs.next())
							{
								// value becomes the id text, so the map entry CHILD_REPORT_NAME
								// later carries the id, not the name.
								value = rs.getString("report_id");	
								childreportid = rs.getInt("report_id");
							}
							rs.close();
							pstmt.close(); 
						}
						catch(SQLException ex)
				        {
						  log("SQL EXCEPTION IN EXECUTE======="+ex.toString());
				        }
						catch(Exception ex)
				        {
						   log("EXCEPTION IN EXECUTE======="+ex);
				        }
					}
					// Resolved within enterpriseId into childmetricid.
					if (column.equals("CHILD_METRIC_NAME"))
					{
						try
						{
							sqlquery="SELECT metric_id FROM si_metrics_t where metric_name=? and enterprise_id=?";															
							PreparedStatement pstmt = connection.prepareStatement(sqlquery);
							pstmt.setString(1, value);
							pstmt.setInt(2, enterpriseId);
							ResultSet rs = pstmt.executeQuery();
							log(sqlquery); 
							if(rs.next())
							{
								childmetricid=rs.getInt("metric_id");
							}
							rs.close();
							pstmt.close(); 
						}
						catch(SQLException ex)
				        {
						   log("SQL EXCEPTION IN EXECUTE======="+ex.toString());
				        }
						catch(Exception ex)
				        {
						  log("EXCEPTION IN EXECUTE======="+ex);
				        }
					}
					// Uses childreportid as already set. CHILD_REPORT_NAME must therefore come
					// before FILTER_NAME among the element's children for the lookup to match.
					if (column.equals("FILTER_NAME"))
					{
						try
						{
							String filterQuery="SELECT FILTER_ID FROM SI_REPORT_FILTERS WHERE FILTER_NAME=? AND REPORT_ID=?";															
							log(filterQuery);
							PreparedStatement pstmt = connection.prepareStatement(filterQuery);
							pstmt.setString(1, value);
							pstmt.setInt(2, childreportid);
							ResultSet rs = pstmt.executeQuery();
							if(rs.next())
							{
								filterId = rs.getInt("FILTER_ID");					
							}
							rs.close();
							pstmt.close(); 
						}
						catch(SQLException ex)
						{
							log("SQL EXCEPTION IN EXECUTE======="+ex.toString());
						}
						catch(Exception ex)
						{
							log("EXCEPTION IN EXECUTE======="+ex);
						}
						filtername   =value;
					}
					// Depends on filterId and childreportid set by earlier children. The
					// sequence_number found here becomes x_parameter_seq.
					if (column.equals("PARAMETER_NAME"))
					{
						try
						{
							String paramQuery="SELECT sequence_number FROM SI_REPORTS_PARAM_POPUP_V WHERE filter_id=? AND REPORT_ID=? AND PARAMETER_NAME=?";
							log(paramQuery);
							PreparedStatement pstmt = connection.prepareStatement(paramQuery);
							pstmt.setInt(1, filterId);
							pstmt.setInt(2, childreportid);
							pstmt.setString(3, value);
							ResultSet rs = pstmt.executeQuery();						
							if(rs.next())
							{
								parameterSeq = rs.getInt("sequence_number");	
								log("seq"+parameterSeq);
							}
							rs.close(); 
							pstmt.close(); 
						}
						catch(SQLException ex)
						{
							log("SQL EXCEPTION IN EXECUTE======="+ex.toString());
						}
						catch(Exception ex)
						{
							log("EXCEPTION IN EXECUTE======="+ex);
						}
					}
					// The input column is resolved in metricid, the parent report's metric. No
					// match leaves the name as the value.
					if (column.equals("COLUMN_NAME"))
					{
						try
						{
							sqlquery="SELECT COLUMN_SEQUENCE FROM si_metric_columns  where result_column_name=? and metric_id=?";
							PreparedStatement pstmt2 = connection.prepareStatement(sqlquery);
							pstmt2.setString(1, value);
							pstmt2.setInt(2, metricid);
							ResultSet rs2 = pstmt2.executeQuery();
							log(sqlquery); 
							if(rs2.next())
							{
								value = rs2.getString("COLUMN_SEQUENCE");	
								rs2.close();
							}
							pstmt2.close(); 
						}catch(SQLException ex)
				        {
						  log("SQL EXCEPTION IN EXECUTE======="+ex.toString());
				           }
						catch(Exception ex)
						{
							log("EXCEPTION IN EXECUTE======="+ex);
						}
					}
					// The display column is resolved in the same metric as the input column.
					if (column.equals("DISPLAY_COLUMN_NAME"))
					{
						try
						{
							sqlquery="SELECT COLUMN_SEQUENCE FROM si_metric_columns  where result_column_name=? and metric_id=?";
							PreparedStatement pstmt2 = connection.prepareStatement(sqlquery);
							pstmt2.setString(1, value);
							pstmt2.setInt(2, metricid);
							ResultSet rs2 = pstmt2.executeQuery();
							log(sqlquery); 
							if(rs2.next())
							{
								value = rs2.getString("COLUMN_SEQUENCE");	
							}
							rs2.close();
							pstmt2.close(); 
						}catch(SQLException ex)
				        {
						  log("SQL EXCEPTION IN EXECUTE======="+ex.toString());
				           }
						catch(Exception ex)
						{
							log("EXCEPTION IN EXECUTE======="+ex);
						}
					}
					h1.put( column,value);
			}
		}	
	try
	{
	try{
		String chdate="";		
		   try
			{
				String sqlchdate="SELECT TO_CHAR(sysdate,'mm dd yyyy hh24:mi') as chdate FROM dual";							
				Statement pstmt3 = connection.createStatement();
				log("SELECT TO_CHAR(sysdate,'mm dd yyyy hh24:mi') as chdate FROM dual ");
				ResultSet rs3 = pstmt3.executeQuery(sqlchdate);
				if(rs3.next())
				{
					chdate = rs3.getString("chdate");
				}
				rs3.close();
				pstmt3.close(); 
			}
						catch(SQLException ex)
			            {
						   log("SQL EXCEPTION IN EXECUTE3======="+ex.toString());
			            }
						catch(Exception ex)
			            {
						  log("EXCEPTION IN EXECUTE======="+ex);
			            }
			// Both ids are ints, concatenated into the statement text.
			String sqlchdate1="SELECT 1 AS check_data  FROM SI_REPORTS_RELATED_REPORTS  where PARENT_REPORT_ID="+parentReportId+" and CHILD_REPORT_ID="+childreportid+"";							
			String check="";
			try
			{
			Statement pstmt4 = connection.createStatement();
			log(sqlchdate1);
			ResultSet rs4 = pstmt4.executeQuery(sqlchdate1);
			if(rs4.next())
			{
				check = rs4.getString("check_data");
			}
			rs4.close();
			pstmt4.close(); 
			}
			catch(SQLException ex)
			{
			   log("SQL EXCEPTION IN EXECUTE3======="+ex.toString());
			 }
			catch(Exception ex)
			{
			 log("EXCEPTION IN EXECUTE======="+ex);
			}
			
			// check is "1" only when the link row already exists. No row and a failed query both
			// let the insert run.
			if(!check.equals("1"))
			{
			HashMap h3 = new HashMap();
			// Flag R marks a report link. This link carries no URL parameter or infocenter name.
			h3.put( "x_form_report_flag","R"); 
			h3.put( "x_mode","INSERT");
			h3.put( "x_form_parent_report_id",String.valueOf(parentReportId)); 
			h3.put( "x_form_child_form_id",String.valueOf(childreportid)); 
			h3.put( "x_form_last_updated_by",String.valueOf(lastUpdatedBy));
			h3.put( "x_form_last_update_date",chdate);
			h3.put( "x_form_created_by",String.valueOf(createdBy));
			h3.put( "x_form_creation_date",chdate);
			h3.put( "x_form_xml","" );
			h3.put( "x_form_comments", "");
			h3.put( "x_url_param","" );
			h3.put( "x_input_column_seq",String.valueOf("0")); 
			h3.put( "x_display_column_seq",String.valueOf("0"));
			h3.put( "x_input_value"," ");
			h3.put( "x_parameter_name"," ");
			h3.put( "x_infocenter_name","");
			log("Executing the Associated report  Relationship");
			CallableStatement cs = SQLHelper.prepareCallableStatement(connection, report_rel_forms, report_rel_forms_paramtypes, STORED_PROC_NAME_REPORT_FORM,h3, true); 
			cs.execute();
			// Error code and message at positions 17 and 18.
			int errorNumber1   = cs.getInt( 17 );
			String errorMessage = cs.getString( 18 ); 
			log("error code no.:"+errorNumber1);
			cs.close();
			if ( errorNumber1 != 0 ) {
				connection.rollback();
				log("error_alert======="+errorMessage);
			} else {
				connection.commit();
			}
		}
	}
	catch (SQLException ex) {
		log("SQL EXCEPTION IN EXECUTE======="+ex.toString());
	}
	catch (Exception ex) {
		log("Error"+ex);
	}
	
	  // Runs for every associated report, even when the link above already existed or its call
	  // failed.
	  HashMap h2 = new HashMap();
	   h2.put( "x_mode",add_mode);
	   h2.put( "x_report_id",String.valueOf(parentReportId));
	   // Holds the child report id text when the name lookup matched. Otherwise it holds the name
	   // itself, or the text null if the element was missing.
	   h2.put( "x_child_report_id",String.valueOf(h1.get("CHILD_REPORT_NAME")));
	   h2.put( "x_parameter_seq",String.valueOf(parameterSeq));
	   // COLUMN_NAME and DISPLAY_COLUMN_NAME now hold column sequences when the lookups matched.
	   // Example: a column with sequence 5 is sent as "5".
	   h2.put( "x_input_column_seq",String.valueOf(h1.get("COLUMN_NAME")));
	   h2.put( "x_display_column_seq",String.valueOf(h1.get("DISPLAY_COLUMN_NAME")));
	   // INPUT_VALUE is passed as the XML gave it; a missing element yields the text null.
	   h2.put( "x_input_value",String.valueOf(h1.get("INPUT_VALUE")));
	   h2.put( "x_created_by",String.valueOf(createdBy));
	   h2.put( "x_last_updated_by",String.valueOf(lastUpdatedBy));
	   h2.put( "x_xml"," ");
	   h2.put( "x_comments", " ");
	   log("Executing the Associated Report Relationship");
	   CallableStatement cs = SQLHelper.prepareCallableStatement(connection, params_related_report, paramTypes_related_report, STORED_PROC_NAME_REPORT_RELATED,h2, false); 
	   cs.execute();
	   // Positions 12 and 13 are the error pair of params_related_report.
	   int errorNumber1   = cs.getInt( 12 );
       String errorMessage = cs.getString( 13 ); 
	   log("error code no.:"+errorNumber1);
	   cs.close();
	   if ( errorNumber1 != 0 ) {
		   connection.rollback();
		   log("error_alert======="+errorMessage);
	   } else {
		   connection.commit();
	   }
	   int iloop1=0;
	   int iloop2=0;
	   int iloop3=0;
	   String xmlchild ="";		
	 }//end of try
	catch(SQLException ex) {
	   log("SQL EXCEPTION IN EXECUTE======="+ex.toString());
	}
	catch(Exception ex) {
	   log("EXCEPTION IN EXECUTE======="+ex);
	}
	}// end of for loop
   }
	/**
	 * This method is used to Process COLOR CONDITION Information
	 * @param connection
	 * @param xml_doc
	 * @param importUser
	 * @param reportId
	 * @param reportType
	 * @param metricid
	 */
	private int processReportColorCondition( Connection connection, Document xml_doc,String importUser,int reportId,int reportType,int metricid) {	
		// For each CREATE_COLOR_CONDITIONS element, resolves COLUMN_NAME to a column sequence in
		// metricid and saves the condition through process_report_color_condition. Each condition
		// commits or rolls back alone, and a failure moves on to the next. The reportId passed in
		// is returned unchanged.
		HashMap h1=null;
		String metricname=null;
		String xmlcolor =null;
		String add_mode="ADD";
		String sqlquery="";
		Element root_ele=null;
		Element son_ele=null;
		Element me=null;
		NodeList child=null;
		NodeList child_list=null;
		Node node_curr=null;
		String column=null;
		String value=null;
		int informatifilterId=0;
		int filter_id=0;
		int rssequence=0;
		int rsserror_code=0;
		int errorNumber=0;
		String passinswitch="SYSTEMI";
		String passinswitch1=null;
		root_ele = xml_doc.getDocumentElement();
		try
		{
			String myquery="";
			child = root_ele.getElementsByTagName( "CREATE_COLOR_CONDITIONS" );
			log(" No of color columns Length=>"+child.getLength());
			int nDetailedRequests = child.getLength();
			
			for( int iLoop = 0; iLoop < nDetailedRequests; iLoop++ ) 
			{
				h1 = new HashMap();
				me = (Element) child.item(  iLoop );
				son_ele=me;
				child_list = me.getChildNodes();
				int loopflag=0;
				int x_column_seq=0;
				int nNodes = child_list.getLength();
				// Every child node is stored, including whitespace text nodes, which go in under
				// the DOM name #text with a null value.
				for( int i1 = 0; i1 < nNodes; i1++ ) {						
					node_curr = child_list.item(i1);						
					column = node_curr.getNodeName();														
					value=getTheNodeValue( node_curr);								
					h1.put( column,value);
				}
				try
				{
					int column_sequence=0;								
				    // The enterprise, creator and updater ids come from ImportDriver's static
				    // fields, not from the XML.
				    int enterprise_id=ImportDriver.enterpriseid;
					int rscreated_by=ImportDriver.createdby;
					int rslast_updated_by=ImportDriver.lastupdatedby;
					// Only the XML side is upper-cased, so the name matches only stored names that
					// are in upper case.
					myquery="SELECT column_sequence FROM si_metric_columns WHERE metric_id=? AND result_column_name=upper(?)";
					PreparedStatement pstmt3 = connection.prepareStatement(myquery);
					pstmt3.setInt(1, metricid);
					pstmt3.setString(2, String.valueOf(h1.get("COLUMN_NAME")));
				    log(myquery);
					ResultSet rs3 = pstmt3.executeQuery();
					// Without a match column_sequence stays 0 and is sent as "0".
					if(rs3.next())
					{
				      column_sequence = rs3.getInt( "column_sequence" );
					}
					rs3.close();
					pstmt3.close(); 
					
					xmlcolor= null;
				    HashMap h2 = new HashMap();
				    h2.put( "x_report_id",String.valueOf(reportId));
				    h2.put( "x_mode","INSERT");
				    h2.put( "x_condition_name",(String)h1.get("COLOR_CONDITION_NAME"));
				    h2.put( "x_column_seq",String.valueOf(column_sequence));
				    h2.put( "x_condition",(String)h1.get("COLOR_CONDITION_EXPRESSION"));
				    // String.valueOf turns a missing TEXT_COLOR into the text null, while
				    // FILL_COLOR and the other casts give a real null.
				    h2.put( "x_text_color", String.valueOf(h1.get("TEXT_COLOR")));
				    h2.put( "x_fill_color",(String)h1.get("FILL_COLOR"));
				    // Concatenation turns null into "null". Only the exact text Yes gives Y, so
				    // "yes" or a missing element gives N.
				    String x_check1 = ""+h1.get("ENTIRE_ROW")+"";
				    if ((x_check1.equals("Yes")))
				    {
					   h2.put( "x_entire_row","Y");
			        }
				    else
				    {
					  h2.put( "x_entire_row","N");
				    }
				    h2.put( "x_created_by", String.valueOf(rscreated_by));
				    h2.put( "x_last_updated_by",String.valueOf(rslast_updated_by));
				    h2.put( "x_xml",(String)h1.get("XML"));
				    h2.put( "x_comments",(String)h1.get("COMMENTS"));
				    log("Executing the Report color Conditions");
					        CallableStatement cs = SQLHelper.prepareCallableStatement(connection, report_colo_conditions, report_colo_conditions_paramtypes, STORED_PROC_NAME_REPORT_COLORS,h2, false);                    
						    cs.execute(); 
					        // Error pair at positions 14 and 15 of report_colo_conditions.
					        int errorNumber1   = cs.getInt( 14 );
					        String errorMessage = cs.getString( 15 ); 
						    cs.close();
						    if ( errorNumber1 != 0 ) {
						    	connection.rollback();
							    log( "error_alert======="+errorMessage);
						    } else {
							    connection.commit();
						    }
                    }
					catch(SQLException ex)
			        {
			          log("SQL EXCEPTION IN EXECUTE======="+ex.toString());
		           }
					catch(Exception ex)
			        {
			         log("EXCEPTION IN EXECUTE======="+ex);
		          }
		}	
	}
	catch(Exception e)
	{
		log(""+e);
	}
	return reportId;
	}
	/**
	 * This method is used to Process report Columns List
	 * @param connection
	 * @param xml_doc
	 * @param importUser
	 * @param reportId
	 * @param reportType
	 * @param metricid
	 */
	private int processReportColumns( Connection connection, Document xml_doc,String importUser,int reportId,int reportType,int metricid) {
		// For each COLUMN_DEFINITION element, flattens COLUMN_LABEL and the children of
		// ORDERED_COLUMN, FORMAT_COLUMNS, GROUP_REPORTS and SELECTED_TOTALS into one map. It then
		// saves the column with process_report_columns, and reportType selects which grouping and
		// pivot fields are sent. Each column commits or rolls back alone.
		String xmlcolumns=null;
		String add_mode="ADD";
		String myquery="";
		Element root_ele=null;
		Element son_ele=null;
		Element me=null;
		NodeList child=null;
		NodeList child_list=null;
		Node node_curr=null;
		String column=null;
		String value=null;
		String groupName=null;
		String groupValue=null;
		int column_id=0;
		int rscolumn_sequence=0;
		int rsSort_order=0;
		int rscolumn_size=0;
		int rsdata_sort_order=0;
		int rsGROUP_BY=0;
		String columnOrder="";
		String groupBy="";
		int rssort_direction=0;
		int rsGROUPtype_BY=0;
		String rsGROUPtype="";
		int rs_row_field_seq=0;
		int rs_column_field_seq=0;
		String rsformat_mask="";
		String rsalignment="";
		String rsSummaries_sum="";
		String rsSummaries_count="";
		String rsSummaries_avg="";
		String rsSummaries_max="";
		String rsSummaries_min="";
		String rsPage_total="";
		String rsReport_total="";
		String rsAll_sub_total="";
		String rsUrl_label="";
		int rscreated_by=0;
		int rslast_updated_by=0;
		String rsxml="";
		String rscomments="";
		String x_row_field_seq1="";
		int x_sum_count=0;
		int liOrder1=0;
		String column_fields="";
		String summary_field="";
		String column_field="";
		int colloop=0;
		int qloop =0;
		int qloop44=0;
		int qloop1 =0;
		String columnlabel="";
		String calllabel="";
		int lloop2=0;
		int ljloop2=0;
		int column_loop=0;
		root_ele = xml_doc.getDocumentElement();
		try
		{
			child = root_ele.getElementsByTagName( "COLUMN_DEFINITION" );
			int nDetailedRequests = child.getLength();
			for( int iLoop = 0; iLoop < nDetailedRequests; iLoop++ ) {	
				String push_xml="";
				HashMap h1 = new HashMap();
				me = (Element) child.item(  iLoop );
				son_ele=me;
				child_list = me.getChildNodes();
				int informatifilterId=0;
				int filter_id=0;
				int loopflag=0;
				int x_column_seq=0;
				int column_no=0;
				int cfiflag=0;
				int lishort=1;
				int nNodes = child_list.getLength();
				String sno="";
				// All groups go into the same map h1, so a later child overwrites an earlier one
				// with the same name.
				for( int i1 = 0; i1 < nNodes; i1++ ) {	
					node_curr = child_list.item(i1);	
					sno= ""+node_curr.getNodeName()+"";	
					if (sno.equals("COLUMN_LABEL")){
						column = node_curr.getNodeName();														
						value=getTheNodeValue( node_curr);
						h1.put( column,value);
					}
					if (sno.equals("ORDERED_COLUMN"))
					{	  
						int nNodes1 = node_curr.getChildNodes().getLength();
						NodeList child_list1=node_curr.getChildNodes();
						for( int i2 = 0; i2 < nNodes1; i2++ ) {						
							Node node_curr1=child_list1.item(i2);
							column = node_curr1.getNodeName();														
							value=getTheNodeValue( node_curr1);
							h1.put( column,value);
						}
					}
					if (sno.equals("FORMAT_COLUMNS"))
					{	  
						int nNodes1 = node_curr.getChildNodes().getLength();
						NodeList child_list1=node_curr.getChildNodes();
						for( int i2 = 0; i2 < nNodes1; i2++ ) {						
							Node node_curr1=child_list1.item(i2);
							column = node_curr1.getNodeName();														
							value=getTheNodeValue( node_curr1);
							h1.put( column,value);
						}
					}
					// Like the two groups above, every child lands in h1 under its own name.
					if (sno.equals("GROUP_REPORTS"))
					{	  
						int nNodes1 = node_curr.getChildNodes().getLength();
						NodeList child_list1=node_curr.getChildNodes();
						for( int i3 = 0; i3 < nNodes1; i3++ ) {						
							Node node_curr1=child_list1.item(i3);
							column = node_curr1.getNodeName();														
							value=getTheNodeValue( node_curr1);
							h1.put( column,value);
						}
					}
					// Each child of SELECTED_TOTALS is a pair: a GROUP_NAME child gives the key
					// and any other child the value. Example: a child holding GROUP_NAME SUM and a
					// value Y puts SUM to Y, which is later sent as aggr_sum_flag.
					if (sno.equals("SELECTED_TOTALS"))
					{	  
						int nNodes1 = node_curr.getChildNodes().getLength();
						NodeList child_list1=node_curr.getChildNodes();
						for( int i3 = 0; i3 < nNodes1; i3++ ) {						
							Node node_curr2=child_list1.item( i3 );
							NodeList child_list2=node_curr2.getChildNodes();
							int nNodes2 =child_list2.getLength();							
							for( int i2 = 0; i2 < nNodes2; i2++ ) {						
								Node node_curr3=child_list2.item( i2 );
								if(node_curr3.getNodeName().equals("GROUP_NAME")){
									groupName= getTheNodeValue( node_curr3);
								}
								else{
									groupValue=getTheNodeValue( node_curr3);
								}
							}
							h1.put( groupName,groupValue);
						}
					}
				}
				try
				{								
					int column_sequence=0;								
					log("entering");
					int  enterprise_id=ImportDriver.enterpriseid;
					 rscreated_by=ImportDriver.createdby;
					 rslast_updated_by=ImportDriver.lastupdatedby;
		  
					// PROCESS_INSTANCE_ID is not looked up in the metric; it gets sequence -1. Any
					// other name is looked up: one with stored sequence 2 is sent as 2, and an
					// unknown name as 0.
					if (((h1.get("ORDERED_COLUMN_NAME"))+"").equals("PROCESS_INSTANCE_ID")){
						column_sequence=-1;
					}
					else{
						myquery="SELECT column_sequence FROM si_metric_columns WHERE metric_id=? AND result_column_name=?";
						PreparedStatement pstmt2 = connection.prepareStatement(myquery);
						pstmt2.setInt(1, metricid);
						pstmt2.setString(2, String.valueOf(h1.get("ORDERED_COLUMN_NAME")));
						log(myquery);
						ResultSet rs2 = pstmt2.executeQuery();
						if(rs2.next())
						{
					    column_sequence = rs2.getInt( "column_sequence" );
						}
						rs2.close();
						pstmt2.close();
					}
				
					int x_sort_direction=0;
					// A missing element makes the text null, which falls to 0. Ascending gives 1
					// and Descending gives 2.
					String sort_dir_value = ""+h1.get("SORT_DIRECTION")+"";
					try{
					if(sort_dir_value.equals("Ascending"))
					{
						x_sort_direction=1;
					}
        				else if (((h1.get("SORT_DIRECTION"))+"").equals("Descending"))
        					{
        					  x_sort_direction=2;
        					}
						else{
						  x_sort_direction=0;
						}
					}
					catch(Exception ie)
					{			
					}
					 
					HashMap h2 = new HashMap();
					h2.put( "report_id", String.valueOf(reportId)); 
					h2.put( "metric_id",String.valueOf(metricid));
					h2.put( "column_sequence",String.valueOf(column_sequence)); // ColumnOrder
					h2.put( "sort_order",String.valueOf(h1.get("SORT_ORDER")));
					h2.put( "column_size",String.valueOf(h1.get("COLUMN_SIZE"))); 
					h2.put( "format_mask",(String)h1.get("FORMAT_MASK")); 
					h2.put( "url_label",(String)h1.get("URL_LABEL"));
					h2.put( "alignment",String.valueOf(h1.get("ALIGNMENT")));
					h2.put( "column_label",(String)h1.get("COLUMN_LABEL")); 
					
					// reportType is 4 only for Group Report; other types send data_sort_order "0".
					if (reportType != 4){
						h2.put( "data_sort_order",String.valueOf("0")); 
						h2.put( "group_by",String.valueOf(h1.get("0")));
						h2.put( "group_type",String.valueOf(h1.get("0"))); 
					}
					else{
						h2.put( "data_sort_order",String.valueOf(h1.get("DATA_SORT_ORDER"))); 								
						String rsGROUPtype1=""+h1.get("GROUP_TYPE")+"";
						// GROUP_TYPE text maps to 1, 2 or 3; any other text leaves group_type out
						// of h2.
						if(rsGROUPtype1.equals("Group left"))
						{
							h2.put("group_type",String.valueOf("1")); 
						}
						else if(rsGROUPtype1.equals("Group left (suppress repeats)"))
						{
							h2.put("group_type",String.valueOf("2")); 
						}
						else if(rsGROUPtype1.equals("Display in header"))
						{
							h2.put("group_type",String.valueOf("3"));
						}
						h2.put("group_by",String.valueOf(h1.get("GROUP_LEVEL")));
					}
					h2.put( "descending",String.valueOf(x_sort_direction)); 
					
					h2.put( "aggr_sum_flag",(String)h1.get("SUM"));
					h2.put( "aggr_count_flag",(String)h1.get("COUNT")); 
					h2.put( "aggr_avg_flag",(String)h1.get("AVG"));
					h2.put( "aggr_max_flag",(String)h1.get("MAX"));
					h2.put( "aggr_min_flag",(String)h1.get("MIN"));
					h2.put( "page_total_flag",(String)h1.get("PAGE_TOTAL"));
					// Only vertical reports (type 3) add the row and column field sequences.
					if (reportType == 3)
					{ 
						h2.put( "row_field_seq",String.valueOf(h1.get("1")));
						h2.put( "column_field_seq",String.valueOf(h1.get("1"))); 
					}
					
					// Only the updater id is passed; params_reportColumns has no creator slot.
					h2.put( "last_updated_by", String.valueOf(rslast_updated_by));
					// Call the report columns
					    log("Executing the procedure report columns ");
						CallableStatement cs = SQLHelper.prepareCallableStatement(connection, params_reportColumns, paramTypes_infoletColumns, STORED_PROC_NAME_REPORT_COLUMNS,h2, true);                    
						cs.execute(); 
					    // Error pair at positions 26 and 27.
					    int errorNumber1   = cs.getInt( 26 );
					    String errorMessage = cs.getString( 27 );
					    cs.close();
					    if ( errorNumber1 != 0 ) {
					        connection.rollback();
					        log( "error_report=======" +errorMessage );
					       }
						else{
							connection.commit();
						}                       			
					}
					catch(SQLException ex)
					{
					   log("SQL EXCEPTION IN EXECUTE======="+ex.toString());
					}
					catch(Exception ex)
					{
						log("report proceudure EXCEPTION IN EXECUTE======="+ex);
					}	
			}
		}
		catch(Exception e)
		{
			log(""+e);
		} 
	return reportId; 
	}

	/**
	 * Reads the same top-level elements as processReportDetails, but only to find an existing
	 * report. REPORT_NAME with the owner from USER_NAME gives reportId, and INFOLET_NAME sets
	 * metricid. It then adds associated reports and forms and sets source_report_id from
	 * SOURCE_REPORT_NAME and SOURCE_REPORT_USER_NAME, returning the found id or 0.
	 */
	private int findReportDetails(Connection connection,Document xml_doc,String importUser) {
		Element root_ele=xml_doc.getDocumentElement();		
		NodeList child_list=null;
		String xmlreport=null;
		String value=null;
		int metric_id=0;
		int reportId=0;
		int userid=0;
		int rscreated_by=0;
		int rslast_updated_by=0;
		int iSeverity=0;	
		int qloop=0;
		String wdflag="";
		int icounter=0;
		int siadminflag=0;
		String exportuser="SYSTEMI";
		
		log("Returned Infolet id:=>"+metricid);
		String tag_name="";
		child_list=root_ele.getChildNodes();
		String myquery=null;
		String importcolumn_label="";
		String xml="";
		String infoletreportid="";
		String column="";
		String comments="";
		HashMap h1=new HashMap();
		int nNodes=child_list.getLength();
		NodeList grand_child_list=null;
		Node grand_curr=null;
		Node node_curr=null;
		String reportname=null;
		String sourcereportname=null;
		int sourcerepusername=0;
		int sourcereportid=0;
		String childcolumn="";
		int enterprise_id=ImportDriver.enterpriseid;
		
		for( int i2 = 0; i2 < nNodes; i2++ ) {		
			node_curr = child_list.item( i2 );	
			if( node_curr.hasChildNodes() ) 
			{				
				// These elements hold nested structures read by other steps, so their first-child
				// text is not used here.
				if ( (node_curr.getNodeName().equals("REP_TYPE")) || (node_curr.getNodeName().equals("METRIC_FILTER_REPORT")) ||(node_curr.getNodeName().equals("INFOLET_LEVEL_FILTER_NAME"))||(node_curr.getNodeName().equals("CREATE_COLOR_CONDITIONS")) || (node_curr.getNodeName().equals("MANAGE_COLOR_CONDITIONS")) )
				{
					continue;
				}
				else
				{
					if( node_curr.getNodeType() == Node.ELEMENT_NODE ) {						
						column=node_curr.getNodeName();
						NodeList temp_grand = node_curr.getChildNodes();
						// Only the first child's value is taken. An element whose first child is
						// whitespace or another element yields that node's value instead of text.
						Node temp_node = temp_grand.item( 0 );
						int td1 = temp_node.getNodeType( );
						comments= temp_node.getNodeValue();	
						value=comments;
						if ((column.equals("REPORT_NAME"))) {
							reportname=value;
						}
						else if ((column.equals("REPORT_TYPE")))
						{
							String inf_type=value;
							if ((inf_type.equals("Tabular Report")))
							{	
								value="1";
							}
							else if ((inf_type.equals("Crosstab Report")))
							{	
								value="2";
							}
							else if ((inf_type.equals("Vertical Report")))
							{	
								value="3";
							}
							else if ((inf_type.equals("Group Report")))
							{	
								value="4";
							}
						}
						else if ((column.equals("SHARED_FLAG")))
						{
							String inf_type=value;
							if ((inf_type.equals("Y")))
							{		
								value="1";}			
							else {
								value="0";}
						}
						else if ((column.equals("START_DATE")))
						{
							try
							{
								PreparedStatement pstmt=null;
								ResultSet rs=null;	
								String date_current			 = value;
								myquery = "SELECT TO_CHAR(to_date(?),'mm dd yyyy hh:mi') as startdate from dual";
								pstmt = connection.prepareStatement(myquery);
								pstmt.setString(1, date_current);
								rs = pstmt.executeQuery();
								if(rs.next())
								{
									value       = rs.getString( "startdate" );				
								}
								rs.close();
								pstmt.close(); 
							}
							catch(SQLException ex)
							{
							   log("SQL EXCEPTION IN EXECUTE======="+ex.toString());
							}
							catch(Exception ex)
							{
							   log("EXCEPTION IN EXECUTE======="+ex);
							}
						}
						else if ((column.equals("END_DATE")))
						{
							try
							{
								PreparedStatement pstmt=null;
								ResultSet rs=null;	
								String date_current			 = value;
								myquery = "SELECT TO_CHAR(to_date(?),'mm dd yyyy hh:mi') as enddate from dual";									
								pstmt = connection.prepareStatement(myquery);
								pstmt.setString(1, date_current);
								rs = pstmt.executeQuery();
								if(rs.next())
								{
									value       = rs.getString( "enddate" );				
								}
								rs.close();
								pstmt.close(); 
							}
							catch(SQLException ex)
							{
							   log("SQL EXCEPTION IN EXECUTE======="+ex.toString());
							}
							catch(Exception ex)
							{
							   log("EXCEPTION IN EXECUTE======="+ex);
							}
						}
						else if ((column.equals("INFOLET_NAME")))
						{
							try
							{
								PreparedStatement pstmt4=null;
								ResultSet rs4=null;	
								myquery = "SELECT metric_id as metric_id from si_metrics_t where metric_name=? and enterprise_id=?";					
								pstmt4 = connection.prepareStatement(myquery);
								pstmt4.setString(1, value);
								pstmt4.setInt(2, enterprise_id);
								log(myquery);
								rs4 = pstmt4.executeQuery();
								if(rs4.next())
								{
									value       = rs4.getString( "metric_id" );	
									// Sets the instance field, which the associated-report step
									// uses to resolve column names.
									metricid=rs4.getInt("metric_id");
								}
								else {
									value="0";
								}
								rs4.close();
								pstmt4.close(); 
							}
							catch(SQLException ex)
							{
							   log("SQL EXCEPTION IN EXECUTE======="+ex.toString());
							}
							catch(Exception ex)
							{
							   log("EXCEPTION IN EXECUTE======="+ex);
							}
						}
						else if ( (column.equals("USER_NAME")) )
						{
							try
							{
								PreparedStatement pstmt1=null;
								ResultSet rs1=null;	
								String date_current			 = value;
								myquery = "SELECT user_id as user_id from si_users_t where user_name=? and enterprise_id=?";																	
								pstmt1 = connection.prepareStatement(myquery);
								pstmt1.setString(1, date_current);
								pstmt1.setInt(2, enterprise_id);
								log(myquery);
								rs1 = pstmt1.executeQuery();
								if(rs1.next())
								{
									// userid becomes the owner used both to find the report and,
									// through processAssoicatedReportDetails, to find child
									// reports.
									userid=rs1.getInt("user_id");
								}
								else {
									userid=0;
								}
								rs1.close();
								pstmt1.close(); 
							}
							catch(SQLException ex)
							{
							   log("SQL EXCEPTION IN EXECUTE======="+ex.toString());
							}
							catch(Exception ex)
							{
							   log("EXCEPTION IN EXECUTE======="+ex);
							}
						}
						else if( column.equals("SOURCE_REPORT_NAME")){
							 sourcereportname=value;
						}
						else if( column.equals("SOURCE_REPORT_USER_NAME")){
							// get the user id of the source report owner
							try{
								PreparedStatement pstmt1=null;
								ResultSet rs1=null;	
								String date_current = value;
								myquery = "SELECT user_id as user_id from si_users_t where user_name=? and enterprise_id=?";																	
								pstmt1 = connection.prepareStatement(myquery);
								pstmt1.setString(1, date_current);
								pstmt1.setInt(2, enterprise_id);
								log(myquery);
								rs1 = pstmt1.executeQuery();
								if(rs1.next())
								{
									sourcerepusername=rs1.getInt("user_id");
								}
								else {
									sourcerepusername=0;
								}
								rs1.close();
								pstmt1.close(); 
							}
							catch(SQLException ex)
							{
							   log("SQL EXCEPTION IN EXECUTE======="+ex.toString());
							}
							catch(Exception ex)
							{
							   log("EXCEPTION IN EXECUTE======="+ex);
							}
						}
						h1.put(column,value);
					}
				}
			}	
		}//end of for loop
		try
		{
			String sqlquery ="SELECT report_id FROM si_reports_t where report_name=? and created_by=?";											
			PreparedStatement pstmt = connection.prepareStatement(sqlquery);
			// A missing REPORT_NAME becomes the text null. With no match reportId stays 0, and the
			// link steps still run with parent id 0.
			pstmt.setString(1, String.valueOf(reportname));
			pstmt.setInt(2, userid);
			ResultSet rs = pstmt.executeQuery();
			if(rs.next())
			{
				reportId = rs.getInt("report_id");
			}
			rs.close();
			pstmt.close();
		}//end of try
		catch(SQLException ex)
		{
			log("SQL EXCEPTION IN EXECUTE======="+ex.toString());
		}
		catch(Exception ex)
		{
			log("EXCEPTION IN EXECUTE======="+ex);
		}
		 // Creator and updater come from ImportDriver's static fields, not the XML.
		 rscreated_by=ImportDriver.createdby;
		 rslast_updated_by=ImportDriver.lastupdatedby;
		 // Associated reports are processed before associated forms, and each commits its own
		 // rows.
		 processAssoicatedReportDetails(connection,xml_doc,reportId,metricid,importUser,enterprise_id,rscreated_by,rslast_updated_by,userid);
		 processAssociatedFormDetails(connection,xml_doc,reportId,importUser,enterprise_id,rscreated_by,rslast_updated_by,userid);
		 try{
			 PreparedStatement pstmt1=null;
			 myquery="SELECT report_id FROM si_reports_t where report_name=? and created_by=?";
			 pstmt1 = connection.prepareStatement(myquery);
			 // The source report is found under its own owner. When either element is missing the
			 // lookup finds nothing, and sourcereportid stays 0.
			 pstmt1.setString(1, String.valueOf(sourcereportname));
			 pstmt1.setInt(2, sourcerepusername);
			 ResultSet rs2 = pstmt1.executeQuery();
			 log(myquery);
			 if(rs2.next())
			 {
				sourcereportid = rs2.getInt( "report_id" );
			 }
			 rs2.close();
			 pstmt1.close(); 
	 
			 // Runs even when no source report was found, so source_report_id is then set to 0.
			 String query4="UPDATE si_reports_t   SET source_report_id="+sourcereportid+
			" WHERE report_id="+reportId+"";
			log(query4);
			Statement pstmt5 = connection.createStatement();
			pstmt5.executeUpdate(query4);
			// Commits the update by itself, after the link steps have already committed theirs.
			connection.commit();
			 pstmt5.close(); 
		}
		catch(SQLException ex)
		{
			log("SQL EXCEPTION IN EXECUTE======="+ex.toString());
		}
		catch(Exception ex) 
		{
		   log("EXCEPTION IN EXECUTE======="+ex);
		}
	return reportId;
	}
	
	/**
	 * Builds and saves the report itself, then its parts. Simple top-level elements go into h1,
	 * with REPORT_TYPE, SHARED_FLAG, the dates, INFOLET_NAME and USER_NAME rewritten to codes and
	 * ids. The version step can stop the import; otherwise process_reports returns the report id
	 * handed to the column, color, filter and metric-filter steps.
	 */
	private int processReportDetails( Connection connection, Document xml_doc,String importUser) {
		Element root_ele=xml_doc.getDocumentElement();		
		NodeList child_list=null;
		String xmlreport=null;
		String value=null;
		int metric_id=0;
		int reportId=0;
		int userid=0;
		int reportType=0;
		int iSeverity=0;	
		int qloop=0;
		String wdflag="";
		int icounter=0;
		int siadminflag=0;
		String exportuser="SYSTEMI";
		
		log("Returned Infolet id:=>"+metricid);
		String tag_name="";
		child_list=root_ele.getChildNodes();
		String myquery=null;
		String importcolumn_label="";
		String xml="";
		String infoletreportid="";
		String column="";
		String comments="";
		String versionNumber=null;
		String userName=null;
		HashMap h1=new HashMap();
		int nNodes=child_list.getLength();
		NodeList grand_child_list=null;
		Node grand_curr=null;
		Node node_curr=null;
		String reportname=null;
		String childcolumn="";
		int enterprise_id=ImportDriver.enterpriseid;
		
		for( int i2 = 0; i2 < nNodes; i2++ ) {		
			node_curr = child_list.item( i2 );	
			if( node_curr.hasChildNodes() ) 
			{				
				// These elements contain nested structures. METRIC_FILTER_REPORT,
				// INFOLET_LEVEL_FILTER_NAME and CREATE_COLOR_CONDITIONS are read later by their
				// own steps through tag searches.
				if ( (node_curr.getNodeName().equals("REP_TYPE")) || (node_curr.getNodeName().equals("METRIC_FILTER_REPORT")) ||(node_curr.getNodeName().equals("INFOLET_LEVEL_FILTER_NAME"))||(node_curr.getNodeName().equals("CREATE_COLOR_CONDITIONS")) || (node_curr.getNodeName().equals("MANAGE_COLOR_CONDITIONS")) )
				{
					continue;
				}
				else
				{
					if( node_curr.getNodeType() == Node.ELEMENT_NODE ) {						
						column=node_curr.getNodeName();
						NodeList temp_grand = node_curr.getChildNodes();
						// Takes the first child's value as the element's text; whitespace before
						// nested elements would be taken instead.
						Node temp_node = temp_grand.item( 0 );
						int td1 = temp_node.getNodeType( );
						comments= temp_node.getNodeValue();	
						value=comments;
						if ((column.equals("REPORT_NAME"))) {
							reportname=value;
						}
						else if ((column.equals("VERSION_NUMBER")))
						{
							versionNumber=value;
						}
						else if ((column.equals("REPORT_TYPE")))
						{
							// Example: Group Report gives "4" in h1 and reportType 4, which makes
							// processReportColumns send grouping fields. Unknown text stays as
							// given, and reportType stays 0.
							String inf_type=value;
							if ((inf_type.equals("Tabular Report")))
							{	
								value="1";
								reportType=1;
							}
							else if ((inf_type.equals("Crosstab Report")))
							{	
								value="2";
								reportType=2;
							}
							else if ((inf_type.equals("Vertical Report")))
							{	
								value="3";
								reportType=3;
							}
							else if ((inf_type.equals("Group Report")))
							{	
								value="4";
								reportType=4;
							}
						}
						else if ((column.equals("SHARED_FLAG")))
						{
							String inf_type=value;
							// Only the exact text Y becomes "1"; anything else, including y,
							// becomes "0".
							if ((inf_type.equals("Y")))
							{		
								value="1";
							}			
							else {
								value="0";
							}
						}
						else if ((column.equals("START_DATE")))
						{
							try
							{
								PreparedStatement pstmt=null;
								ResultSet rs=null;	
								String date_current			 = value;
								// TO_DATE without a format mask uses the session's default date
								// format, and the result is rewritten with the 12-hour hh field.
								// On failure the original text stays in value.
								myquery = "SELECT TO_CHAR(to_date(?),'mm dd yyyy hh:mi') as startdate from dual";
								pstmt = connection.prepareStatement(myquery);
								pstmt.setString(1, date_current);
								rs = pstmt.executeQuery();
								if(rs.next())
								{
									value       = rs.getString( "startdate" );				
								}
								rs.close();
								pstmt.close(); 
							}
							catch(SQLException ex)
							{
							   log("SQL EXCEPTION IN EXECUTE======="+ex.toString());
							}
							catch(Exception ex)
							{
							   log("EXCEPTION IN EXECUTE======="+ex);
							}
						}
						else if ((column.equals("END_DATE")))
						{
							try
							{
								PreparedStatement pstmt=null;
								ResultSet rs=null;	
								String date_current			 = value;
								// Same conversion as START_DATE, with the same fallback to the
								// original text.
								myquery = "SELECT TO_CHAR(to_date(?),'mm dd yyyy hh:mi') as enddate from dual";									
								pstmt = connection.prepareStatement(myquery);
								pstmt.setString(1, date_current);
								rs = pstmt.executeQuery();
								if(rs.next())
								{
									value       = rs.getString( "enddate" );				
								}
								rs.close();
								pstmt.close(); 
							}
							catch(SQLException ex)
							{
							   log("SQL EXCEPTION IN EXECUTE======="+ex.toString());
							}
							catch(Exception ex)
							{
							   log("EXCEPTION IN EXECUTE======="+ex);
							}
						}
						else if ((column.equals("INFOLET_NAME")))
						{
							try
							{
								PreparedStatement pstmt4=null;
								ResultSet rs4=null;	
								myquery = "SELECT metric_id as metric_id from si_metrics_t where metric_name=? and enterprise_id=?";					
								pstmt4 = connection.prepareStatement(myquery);
								pstmt4.setString(1, value);
								pstmt4.setInt(2, enterprise_id);
								log(myquery);
								rs4 = pstmt4.executeQuery();
								if(rs4.next())
								{
									value = rs4.getString( "metric_id" );	
									// Also fills the metricid field that every later step uses. No
									// match sends metric_id "0" but leaves the field as it was.
									metricid=rs4.getInt("metric_id");
								}
								else 
								{
									value="0";
								}
								rs4.close();
								pstmt4.close(); 
							}
							catch(SQLException ex)
							{
							   log("SQL EXCEPTION IN EXECUTE======="+ex.toString());
							}
							catch(Exception ex)
							{
							   log("EXCEPTION IN EXECUTE======="+ex);
							}
						}
						else if ( (column.equals("USER_NAME")) )
						{
							try
							{
								// Keeps the plain user name for the version record key, before
								// value is replaced by the id.
								userName = value;
								PreparedStatement pstmt1=null;
								ResultSet rs1=null;	
								String date_current			 = value;
								myquery = "SELECT user_id as user_id from si_users_t where user_name=? and enterprise_id=?";																	
								pstmt1 = connection.prepareStatement(myquery);
								pstmt1.setString(1, date_current);
								pstmt1.setInt(2, enterprise_id);
								log(myquery);
								rs1 = pstmt1.executeQuery();
								if(rs1.next())
								{
									// The map gets the id as text, while userid keeps it as an int
									// for the existing-report lookup. No match stores "0".
									value       = rs1.getString( "user_id" );
											userid=rs1.getInt("user_id");
								}
								else {
									value="0";
								}
								rs1.close();
								pstmt1.close(); 
							}
							catch(SQLException ex)
							{
							   log("SQL EXCEPTION IN EXECUTE======="+ex.toString());
							}
							catch(Exception ex)
							{
							   log("EXCEPTION IN EXECUTE======="+ex);
							}
						}
						h1.put(column,value);
					}
				}
			}	
		}//end of for loop
		try
		{
			int existingReportId = 0;
			try {
				String strQuery = "SELECT report_id FROM si_reports_t where report_name=? and created_by=?";
				PreparedStatement preStmt = connection.prepareStatement(strQuery);
				preStmt.setString(1, String.valueOf(h1.get("REPORT_NAME")));
				preStmt.setInt(2, userid);
				ResultSet resultSet = preStmt.executeQuery();
				if(resultSet.next()){
					existingReportId = resultSet.getInt("report_id");
				}
				resultSet.close();
				preStmt.close();
			}  catch(SQLException ex) {
				log("SQL EXCEPTION IN EXECUTE======="+ex.toString());
			}  catch(Exception ex)  {
				log("EXCEPTION IN EXECUTE======="+ex);
			}
			// existingReportId stays 0 when the user has no report with this name or when the
			// lookup fails.
			Clob myNewConfigs = ImportDriver.exportGoodConfiguredxml(connection, existingReportId, "REPORT");
			// The version key joins the user name and the report name with ****. A result of "1"
			// ends the import with 0 before process_reports or any later step runs.
			String strResultValue = ImportDriver.insertVersionRecord(connection, userName+"****"+h1.get("REPORT_NAME"), "REPORT", versionNumber, myNewConfigs);
			if(strResultValue.equals("1")) return 0;
			HashMap h2 = new HashMap();
			log("Executing the process_report procedure");
			h2.put( "enterprise_id", String.valueOf(enterprise_id));
			// the report found by name and owner is updated in place, 0 makes a new one
			h2.put( "report_id", String.valueOf(existingReportId));
			// metric_id, user_id, created_by and last_updated_by all come from map entries that
			// now hold resolved ids, or "0" when a lookup found nothing.
			h2.put( "metric_id",String.valueOf(h1.get("INFOLET_NAME")) );
			h2.put( "user_id",String.valueOf(h1.get("USER_NAME")) );
			h2.put( "report_name", (String)h1.get("REPORT_NAME"));
			h2.put( "report_title",(String)h1.get("REPORT_TITLE")); 
			h2.put( "report_description",(String)h1.get("REPORT_DESCRIPTION")); 
			h2.put("report_type",String.valueOf(h1.get("REPORT_TYPE")));
			h2.put( "shared_flag",String.valueOf(h1.get("SHARED_FLAG")));
		    h2.put( "template_name",(String)h1.get("TEMPLATE_NAME")); 
		    h2.put( "records_per_page",(String)h1.get("RECORDS_PER_PAGE"));
			h2.put( "start_date",(String)h1.get("START_DATE"));
			h2.put( "end_date",(String)h1.get("END_DATE"));
			h2.put( "xml",(String)h1.get("XML")); 
			h2.put( "comments",(String)h1.get("COMMENTS")); 
			h2.put( "created_by",String.valueOf(h1.get("USER_NAME"))); 
			h2.put( "last_updated_by",String.valueOf(h1.get("USER_NAME"))); 
			CallableStatement cs = SQLHelper.prepareCallableStatement(connection, params_report, paramTypes_report, STORED_PROC_NAME_REPORT,h2, true);                    
			cs.execute(); 
			// report_id is the IN OUT parameter at position 2: the existing id, or the new one.
			// Positions 18 and 19 are error_code and error_message in params_report.
			reportId = cs.getInt( 2 );
			int errorNumber   = cs.getInt( 18 );
			String errorMessage = cs.getString( 19 ); 
			cs.close();
			// A reported error rolls back and returns 0, so columns, colors and filters are not
			// written.
			if ( errorNumber != 0 ) {
				connection.rollback();
				log( "error_alert======="+errorMessage);
				return 0;
			}else {
				connection.commit();
			}
			// Runs only after the commit, with the reportId the procedure returned.
			ImportDriver.updateVersionRecord(connection, userName+"****"+h1.get("REPORT_NAME"), "REPORT", versionNumber, reportId);
		}//end of try
		catch(SQLException ex)
		{
			log("SQL EXCEPTION IN EXECUTE======="+ex.toString());
		}
		catch(Exception ex)
		{
			log("EXCEPTION IN EXECUTE======="+ex);
		}

		 // These steps run even when process_reports threw, so reportId may be 0. Each
		 // filter is saved before its own parameters inside processFilterDetail.
		 processReportColumns(connection,xml_doc,importUser,reportId,reportType,metricid);
		 processReportColorCondition(connection,xml_doc,importUser,reportId,reportType,metricid);
		 processFilterDetail(connection,xml_doc,metricid,importUser,reportId);
		 processInfoletFilterDetail(connection,xml_doc,metricid,importUser,reportId);		
	return reportId;
	}
	/**
	 * This method is used to Process parameter Detail Information
	 * @param connection
	 * @param node
	 * @param informatifilterId
	 */
	public HashMap processParameterDetail( Connection connection, Node node, int informatifilterId ) {
		// Turns one METRIC_PARAMETER element into a name-to-text map for processFilterDetail.
		// Plain children are stored as given, except START_DATE, END_DATE and PARAM_MODE. Children
		// of PARAM_TYPE_DEFAULT and SOURCE_INFO are stored under their own names, with DATA_TYPE,
		// SOURCE_INFOLET_COLUMN and LOV_TYPE converted by queries. A failed query is logged, and
		// the unconverted text is kept.
		Element son_ele=null;
		Node node_curr=null;
		String column=null;
		String value=null;
		Element me=null;
		Element child_me=null;
		HashMap h2=new HashMap();
		me=(Element)node;
		NodeList paramChildren=me.getChildNodes();
		int nNodes= paramChildren.getLength();
		int errorNumber=0;
		String errorMessage=null;
		String paramerror_cd="";
		String paramerror_msg="";
		int dataTypeCode=0;	
		for( int i1 = 0; i1 < nNodes; i1++ ) {						
			node_curr = paramChildren.item(i1);	
			if( node_curr.hasChildNodes() ) 
			{						
				// The two wrapper elements are excluded here and handled by the branches below.
				if( node_curr.getNodeType() == Node.ELEMENT_NODE && !(node_curr.getNodeName().equals("SOURCE_INFO")) && !(node_curr.getNodeName().equals("PARAM_TYPE_DEFAULT"))){					
					column = node_curr.getNodeName();														
					NodeList child_list=node_curr.getChildNodes();
					Node child_node=child_list.item(0);
					int type = child_node.getNodeType();
					value=child_node.getNodeValue();
					try
					{						
						if ((column.equals("END_DATE"))||(column.equals("START_DATE"))){									
					        // Dates get the same default-format parse and 12-hour rewrite as in
					        // processReportDetails.
					        String datenowquery ="SELECT to_char(to_date(?),'mm dd yyyy hh:mi') as lookup_code FROM DUAL";
							PreparedStatement pstmt1 = connection.prepareStatement(datenowquery);	
							pstmt1.setString(1, value);
							log(datenowquery);
							ResultSet rs1 = pstmt1.executeQuery();
							if(rs1.next())
							{
								value = rs1.getString( "lookup_code" );
							}
							rs1.close();
							pstmt1.close(); 
						}
						if (column.equals("PARAM_MODE")){	
							
						        // Matches on meaning alone, with no lookup_type, and takes the
						        // first row returned.
						        String datenowquery ="SELECT lookup_code FROM si_lookups WHERE meaning=?";
								PreparedStatement pstmt1 = connection.prepareStatement(datenowquery);	
								pstmt1.setString(1, value);
								log(datenowquery);
								ResultSet rs1 = pstmt1.executeQuery();
								if(rs1.next())
								{
									value = rs1.getString( "lookup_code" );
								}
								rs1.close();
								pstmt1.close(); 
							}
					}
					catch(SQLException ex)
			        {
					   log("SQL EXCEPTION IN EXECUTE======="+ex.toString());
			     }
					catch(Exception ex)
			        {
					   log("EXCEPTION IN EXECUTE======="+ex);
			        }			
					h2.put(column,value);
				}
				else if (node_curr.hasChildNodes() && node_curr.getNodeName().equals("PARAM_TYPE_DEFAULT")){	
					Element me1=(Element)node_curr;
					NodeList list_1=me1.getChildNodes();
					int nNodes1= list_1.getLength();
					for( int i = 0; i < nNodes1; i++ ) {							
						Node node_curr1 = list_1.item(i);	
						if( node_curr1.hasChildNodes() ) 
						{	
							if( node_curr1.getNodeType() == Node.ELEMENT_NODE ){					
								column = node_curr1.getNodeName();														
								NodeList child_list1=node_curr1.getChildNodes();
								Node child_node1=child_list1.item(0);
								int type1 = child_node1.getNodeType();
								if (type1 ==Node.TEXT_NODE )
								{
									value=child_node1.getNodeValue();
									try
									{
										if (column.equals("DATA_TYPE")){		
											// The database function turns the DATA_TYPE text into
											// the value later sent as parameter_type.
											String dataTypeQuery="SELECT si_xml_sv.si_xml_get_ms_data_type_value(?) as abc  FROM  dual";
											PreparedStatement pstmt3 = connection.prepareStatement(dataTypeQuery);
											pstmt3.setString(1, value);
											log(dataTypeQuery);
											ResultSet rs3 = pstmt3.executeQuery();
											if(rs3.next())
											{
												value = rs3.getString( "abc" );
												// value is assigned before this getInt. If the
												// result is not numeric and getInt throws, the
												// converted text is still stored below.
												rs3.getInt("abc");
											}
											rs3.close();
											pstmt3.close(); 
										}
									}
									catch(SQLException ex)
							        {
									   log("SQL EXCEPTION IN EXECUTE======="+ex.toString());
							     }
									catch(Exception ex)
							        {
									   log("EXCEPTION IN EXECUTE======="+ex);
							        }
									h2.put(column,value);
					}
				}
			}
		}//end of for loop	
	}//end of if statement
		else if(node_curr.hasChildNodes() && node_curr.getNodeName().equals("SOURCE_INFO")){	
			Element me1=(Element)node_curr;
			NodeList list_1=me1.getChildNodes();
			int nNodes1= list_1.getLength();
			for( int i = 0; i < nNodes1; i++ ) {							
				Node node_curr1 = list_1.item(i);	
				if( node_curr1.hasChildNodes() ) 
				{	
					if( node_curr1.getNodeType() == Node.ELEMENT_NODE ){					
						column = node_curr1.getNodeName();														
						NodeList child_list1=node_curr1.getChildNodes();
						Node child_node1=child_list1.item(0);
						int type1 = child_node1.getNodeType();
						if (type1 ==Node.TEXT_NODE )
						{
							String sqlquery="";
							value=child_node1.getNodeValue();
							if ((column.equals("SOURCE_INFOLET_COLUMN"))){									
								try
								{
									PreparedStatement pstmt1=null;
									ResultSet rs1=null;	
									// Replaces underscores with spaces. Example: ORDER_DATE
									// becomes ORDER DATE.
									sqlquery ="SELECT REPLACE(?,'_',' ') as col FROM dual";
									pstmt1 = connection.prepareStatement(sqlquery);
									pstmt1.setString(1, value);
									log(sqlquery);
									rs1 = pstmt1.executeQuery();
									if(rs1.next())
									{
										value = rs1.getString( "col" );	
									}
									rs1.close();
									pstmt1.close(); 
								}
								catch(SQLException ex)
						        {
								   log("SQL EXCEPTION IN EXECUTE======="+ex.toString());
						     }
								catch(Exception ex)
						        {
								   log("EXCEPTION IN EXECUTE======="+ex);
						        }								
								}
							else  if ((column.equals("LOV_TYPE"))){									
								try
								{
									PreparedStatement pstmt13 = null;
									ResultSet rs13 = null;	
									String lookup_type="FIELD_TYPE";
									// Matches within lookup_type FIELD_TYPE and stores the numeric
									// code as text.
									sqlquery="SELECT lookup_code FROM si_lookups WHERE lookup_type=? and meaning=?";	
									
									pstmt13 = connection.prepareStatement(sqlquery);
									pstmt13.setString(1, lookup_type);
									pstmt13.setString(2, value);
									log(sqlquery);									
									rs13 = pstmt13.executeQuery();
									if(rs13.next())
									{
										// dataTypeCode is not reset per element, so without a
										// match value becomes the code found earlier in this call,
										// or 0.
										dataTypeCode = rs13.getInt( "lookup_code" );
									}
									value=String.valueOf(dataTypeCode);
									rs13.close();
									pstmt13.close(); 
								
								} 
								catch(SQLException ex)
						        {
								   log("SQL EXCEPTION IN EXECUTE======="+ex.toString());
						     }
								catch(Exception ex)
						        {
								   log("EXCEPTION IN EXECUTE======="+ex);
						        }
								}
	}
				h2.put(column,value);
		}
	}//end of for loop										
	}//end of else statement
   }//end of else if statement
}//end of for loop
}
return h2;
	}
	/**
	 * This method is used to Process infolet level filter Information
	 * @param connection
	 * @param xml_doc
	 * @param metricid
	 * @param importUser
	 * @param informatiId
	 */
	private void processInfoletFilterDetail(Connection connection, Document xml_doc,int metricid,String importUser,int informatiId){				
		// For each INFOLET_LEVEL_FILTER_NAME element anywhere in the document, copies the metric's
		// stored filter of that name into the report, using process_report_filter in ADD mode.
		// Each filter commits or rolls back alone.
		Element root_ele=null;
		Element fil_ele=null;
		Element me=null;
		Element son_ele=null;
		Element son_ele1=null;
		int informatifilterId=0;
		int filter_id=0;
		String column="";
		String value="";
		String xml_string="";
		String comments="";
		Node grand_curr=null;
		Node node_curr=null;
		NodeList parameter_nodelist=null;
		NodeList child_list=null;
		Node child_node=null;
		NodeList grand_child_list=null;
		int infoletlevelReportId=0;
		String infoletlevelReportName="";
		int helloloopq=0;
		root_ele=xml_doc.getDocumentElement();		
		root_ele = xml_doc.getDocumentElement();
		// Searched on the document, so elements at any depth count.
		NodeList child = xml_doc.getElementsByTagName( "INFOLET_LEVEL_FILTER_NAME" );
		int nDetailedRequests = child.getLength();
		String  sqlquery="";
		int filterId=0;
		String expression="";
		PreparedStatement pstmt=null;
		ResultSet rs=null;
		int informaticreated_by=0;
		int informatilast_updated_by=0;
		String informaticomments="";
		String sqlquery1="";
		String sqlquery2="";
		int dataTypeCode=0;
		String passinswitch="SYSTEMI";
		String passinswitch1=null;
		int iSeverity=0;		
		for( int iLoop = 0; iLoop < nDetailedRequests; iLoop++ ) {			
			HashMap h1 = new HashMap();						
			node_curr = child.item( iLoop );
			me = (Element) node_curr;	
			son_ele=me;
			column = node_curr.getNodeName();								
			// The element's text is the filter name looked up in si_metric_filters for metricid.
			value= getTheNodeValue( node_curr);
			h1.put( column,value);
			log(""+column+"=>"+value+"");
			try	{
				String filterSQL="SELECT metric_id,filter_id,expression,xml,comments FROM si_metric_filters WHERE  metric_id=? and filter_name=?";
				pstmt = connection.prepareStatement(filterSQL);
				 informaticreated_by=ImportDriver.createdby;
				 informatilast_updated_by=ImportDriver.lastupdatedby;
				int enterprise_id=ImportDriver.enterpriseid;
				pstmt.setInt(1, metricid);
				pstmt.setString(2, value);
				rs = pstmt.executeQuery();
				int temp_metric_id=0;
				int temp_filter_id=0;
				String temp_expression=null;
				String temp_xml=null;
				String temp_comments=null;
				// With no matching filter, the id stays 0 and expression, xml and comments stay
				// null; the call is still made.
				if( rs.next() ) {
					temp_metric_id  = rs.getInt("metric_id");
					temp_filter_id  = rs.getInt("filter_id");
					temp_expression = rs.getString("expression");	
					temp_xml = rs.getString("xml");	
					temp_comments = rs.getString("comments");	
				} 
				rs.close();	
				pstmt.close();
				log("mode=>ADD"+
				"Reportid=>"+informatiId+""+
				"Metricid=>"+metricid+""+
				"filterid=>"+filter_id+""+
				"filter_name=>"+value+""+
				"expression=>"+temp_expression+"");
				// Keys follow filter_infolet. x_filter_id carries the stored metric filter id into
				// the report's copy.
				HashMap h2 = new HashMap();
				h2.put( "x_mode","ADD");
				h2.put( "x_report_id",String.valueOf(informatiId));
				h2.put( "x_metric_id",String.valueOf(metricid));
				h2.put( "x_filter_id",String.valueOf(temp_filter_id));
				h2.put( "x_filter_name",value);
				h2.put( "x_expression",temp_expression);
				h2.put( "x_created_by",String.valueOf(informaticreated_by));
				h2.put( "x_last_updated_by",String.valueOf(informatilast_updated_by));				
				h2.put("x_comments",temp_comments);
				h2.put("x_xml",temp_xml);
				log("Procedure input for the process_report_filters");
				CallableStatement cs = SQLHelper.prepareCallableStatement(connection, filter_infolet, filterTypes_infolet, STORED_PROC_NAME_FILTERS,h2, false);                    
				cs.execute(); 
				// Error pair at positions 11 and 12.
				int errorNumber   = cs.getInt( 11 );
				String errorMessage = cs.getString( 12 );
				filter_id=cs.getInt(4);
				cs.close();
				if ( errorNumber != 0 ) 
				{
					connection.rollback();
					log( "error_alert======="+errorMessage);
				}		
				else
				{
					connection.commit();
				}
			}
			catch(SQLException ex)
			{
				log("SQL EXCEPTION IN EXECUTE======="+ex.toString());
			}
			catch(Exception ex)
			{
				log("EXCEPTION IN EXECUTE======="+ex);
			}				
		}//end of iloop		
	}
		/**
	 * This method is used to Process report filter Information
	 * @param connection
	 * @param xml_doc
	 * @param metricid
	 * @param importUser
	 * @param informatiId
	 */
	private void processFilterDetail(Connection connection, Document xml_doc,int metricid,String importUser,int informatiId){				
			// For each METRIC_FILTER_REPORT element, saves a report filter from its plain
			// children, then saves each METRIC_PARAMETER child as a parameter of that filter. The
			// filter id read back from position 4 links the parameters, so the filter call must
			// come first.
			Element root_ele=null;
		    Element fil_ele=null;
	        Element me=null;
			Element son_ele=null;
		    Element son_ele1=null;
		    int informatifilterId=0;
		    int filter_id=0;
			String column="";
		    String value="";
	        String parameter_value="";
		    String display_parameter_name="";
		    String param_desc="";
		    String xml_string="";
	        String comments="";
		    String ColumnName="";
	        Node grand_curr=null;
		    Node node_curr=null;
		    NodeList parameter_nodelist=null;
	        NodeList child_list=null;
		    Node child_node=null;
		    NodeList grand_child_list=null;
		    int infoletlevelReportId=0;
			String infoletlevelReportName="";
		    int helloloopq=0;
		    root_ele=xml_doc.getDocumentElement();
		    
			root_ele = xml_doc.getDocumentElement();
		    NodeList child = xml_doc.getElementsByTagName( "METRIC_FILTER_REPORT" );
	        int nDetailedRequests = child.getLength();
		    String  sqlquery="";
		    int filterId=0;
		    String expression="";
	        Statement pstmt=null;
		    ResultSet rs=null;
		    int enterprise_id=0;
		    int rscreated_by=0;
			int rslast_updated_by=0;
		    String informaticomments="";
	        String sqlquery1="";
		    String sqlquery2="";
		    int dataTypeCode=0;
			String passinswitch="SYSTEMI";
	        String passinswitch1=null;
		    int iSeverity=0;
				
	for( int iLoop = 0; iLoop < nDetailedRequests; iLoop++ ) {			
			HashMap h1 = new HashMap();						
			me = (Element) child.item(  iLoop );	
			son_ele=me;
            NodeList child_nodelist=me.getChildNodes();			
			int child_len=child_nodelist.getLength();
			for( int i = 0; i <= child_len-1; i++ ) {
				node_curr = child_nodelist.item(i);
				if( node_curr.hasChildNodes() ) 
				{	
				    // METRIC_PARAMETER children are left for the second pass over the same node
				    // list.
				    if( node_curr.getNodeType() == Node.ELEMENT_NODE && !(node_curr.getNodeName().equals("METRIC_PARAMETER")) ){						
					   column = node_curr.getNodeName();								
					   NodeList valueNodes = node_curr.getChildNodes();
	                   int td = valueNodes.item(0).getNodeType( );				
					   value=valueNodes.item( 0).getNodeValue();	
					   h1.put( column,value);
					}
				}
			}
			try	{
			   enterprise_id=ImportDriver.enterpriseid;
			   rscreated_by=ImportDriver.createdby;  
			   rslast_updated_by=ImportDriver.lastupdatedby;					   
				HashMap h2 = new HashMap();
				/*
				 * Procedure is called for report level filter name
				 */
				h2.put( "x_mode","ADD");
				h2.put( "x_report_id",String.valueOf(informatiId));
				h2.put( "x_metric_id",String.valueOf(metricid));
				
				// FILTER_NAME, FILTER_EXPRESSION, COMMENTS and XML come from the element's plain
				// children; x_filter_id is not put.
				h2.put( "x_filter_name",(String)h1.get("FILTER_NAME"));
				h2.put( "x_expression",(String)h1.get("FILTER_EXPRESSION"));
				h2.put( "x_created_by",String.valueOf(rscreated_by));
				h2.put( "x_last_updated_by",String.valueOf(rslast_updated_by));
				h2.put("x_comments",(String)h1.get("COMMENTS"));
				h2.put("x_xml",(String)h1.get("XML"));
				log("Procedure input for the process_report_filters for the report level filter");
				CallableStatement cs = SQLHelper.prepareCallableStatement(connection, filter_infolet, filterTypes_infolet, STORED_PROC_NAME_FILTERS,h2, false);                    
				cs.execute(); 	
				int errorNumber   = cs.getInt( 11 );
				String errorMessage = cs.getString( 12 );
				// Read even when the error code is nonzero, so parameters are still attached to
				// the id the call returned.
				filter_id=cs.getInt(4);
				cs.close();
				if ( errorNumber != 0 ) 
				{
					connection.rollback();
					log( "error_alert======="+errorMessage);
				}				
				else {
				connection.commit();
				}				
			}
			catch(SQLException ex) {
				log("SQL EXCEPTION IN EXECUTE======="+ex.toString());
			}
			catch(Exception ex) {
				log("EXCEPTION IN EXECUTE======="+ex);
			}			
			// Second pass over the same children, run after the filter call so filter_id is set.
			for( int i1 = 0; i1 <= child_len-1; i1++ ) {						
			    Node node_curr1 = child_nodelist.item( i1 );	
			if( node_curr1.hasChildNodes() ) {	
				if( node_curr1.getNodeName().equals("METRIC_PARAMETER") ) {				
					column= node_curr1.getNodeName();														
					NodeList child_list1=node_curr1.getChildNodes();
	                HashMap h2=new HashMap();
					// processParameterDetail does the lookups, and its map keys are the XML
					// element names.
					h2=processParameterDetail(connection,node_curr1,filter_id);	
					try	{ 
						HashMap h3 = new HashMap();
						h3.put( "filter_id",String.valueOf(filter_id));
						h3.put( "mode","INSERT");
						h3.put( "parameter_name", (String)h2.get("PARAM_NAME"));
						h3.put( "parameter_desc",(String)h2.get("PARAM_DESC")	) ;
						// DATA_TYPE holds the converted value from PARAM_TYPE_DEFAULT, and
						// LOV_TYPE holds the FIELD_TYPE code.
						h3.put( "parameter_type",(String)h2.get("DATA_TYPE"));
						log("default=>"+(String)h2.get("DEFAULT_VALUE"));
						h3.put( "default_value",(String)h2.get("DEFAULT_VALUE")); 
						h3.put( "parameter_mandatory",(String)h2.get("PARAM_MANDATORY"));
						h3.put( "enterprise_id",String.valueOf(enterprise_id));
						h3.put( "source_metric_name",(String)h2.get("SOURCE_INFOLET_NAME"));
						h3.put( "source_column_name",(String)h2.get("SOURCE_INFOLET_COLUMN"));
						h3.put( "drop_down",(String)h2.get("LOV_TYPE"));
						h3.put( "created_by",String.valueOf(rscreated_by));
						h3.put( "last_updated_by",String.valueOf(rslast_updated_by));
						
						h3.put( "xml",(String)h2.get("XML"));
						h3.put( "comments",(String)h2.get("COMMENTS"));
						log("Procedure input for the process_report_filters for the report level filter parameters");
						CallableStatement cs = SQLHelper.prepareCallableStatement(connection, insertfilter_params, insertfilter_paramtypes, STORED_PROC_NAME_FILTER_PARAMETERS,h3, true);                    
						cs.execute(); 					
					    // Error pair at positions 16 and 17.
					    int errorNumber1   = cs.getInt( 16 );
					    String errorMessage2 = cs.getString( 17 );
						cs.close();
				       if ( errorNumber1 != 0 ) 
					   {
							connection.rollback();
							log( "error_alert======="+errorMessage2);
						}
					   else{
							connection.commit();
							}
						}
						catch(SQLException ex)
				        {
						   log("SQL EXCEPTION IN EXECUTE======="+ex.toString());
				        }
						catch(Exception ex)
				        {
						  log("EXCEPTION IN EXECUTE======="+ex);
				        }
					}//if for has child node end for parameter fetch
				}
			}//for iloop1 end for metric parameters fetch
	    }
	}
	/**
	 * Static, so the static entry points can log too; all output goes through ImportDriver.log.
	 */
	private static void log(String message){
		ImportDriver.log(message);
	}
}
