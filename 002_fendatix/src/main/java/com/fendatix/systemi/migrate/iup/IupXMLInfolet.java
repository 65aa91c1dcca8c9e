/*
 * Builds a merged XML view of one infolet and applies it to the database, for import, uninstall
 * and delete. createResultXML parses the incoming XML and looks the infolet up by name. For each
 * section (details, type, schedules, columns, parameters, filters, filter parameters) it merges
 * the XML nodes with the matching stored rows through inherited helpers. The import and uninstall
 * entry points re-parse that merged document, turn each section into cleaned hash maps and pass
 * every map to a per-section method that resolves IUP_MESSAGE through getOperationdetails into
 * INSERT, UPDATE, DELETE or No Change, then calls a si_metric_sv procedure or plain SQL and
 * commits or rolls back per row. The details section must run first because its metric id keys
 * every later section, and filters must run before filter parameters because each parameter needs
 * its filter's id.
 */
package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Stack;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.List;
import com.fendatix.systemi.util.AroundString;
import java.sql.ParameterMetaData;

/**
 * Relies on members inherited from IupXMLlayer that are not declared here: the enterpriseid field,
 * debuglog and errorlog, createstringarray, getObjectName, combineXMLandDatabaseValues,
 * GetResultsetNodes, checkNodesToDelete, getXMLHashMap, CleanHashmap, getOperationdetails and the
 * XML parse and write helpers. The public entry points (importObject, uninstallObject,
 * deleteObject) set enterpriseid before anything else runs.
 */
public final class IupXMLInfolet extends IupXMLlayer implements ObjectImportIf {
    
    /**
     * Static, so one value is shared by every instance. Each write path sets it back to 1 just
     * before building its parameter map, and it is sent to the procedures as the created_by text.
     */
    public static int createdby = 1;
    /**
     * Shares the static lifecycle of createdby: reset to 1 before each write and sent as the
     * last_updated_by value.
     */
    public static int lastupdatedby = 1;

    /**
     * Starts at 0 and is set to 1 after importInfoletObject or importInfoletParametersObject
     * reaches its end, and after deleteInfoletObject commits. importObject reads it to decide its
     * return value. No code here resets it.
     */
    public int process_status = 0;

    /**
     * All name-to-id translation goes through this helper on the connection passed in: metric,
     * filter, schedule and application ids, lookup codes, data types, dates, time zones and column
     * sequences. It also handles label processing after parameter changes.
     */
    ConvertData convert = new ConvertData();

    /**
     * Used as the source tag in the filter-parameter log calls. Other methods pass the same text
     * as a literal.
     */
    private static final String CLASS_ID = "IupXMLInfolet";

    Stack allFiles = new Stack();

    // ###########################################################
    // ###    Variable Initializations
    // ###########################################################
   
    // Stored Procedure Name. 
    private static String STORED_PROC_NAME_EDIT_METRIC_SQL = "call si_metric_sv.edit_metric_sql(?,?,?)";

    /**
     * In the procedure definitions that follow, each call string is paired with a name array and a
     * type array of the same length. Every position the code reads back after execute is flagged 2
     * in its type array. Examples: positions 1, 31 and 32 of the infolet call (metric id, error
     * code, error message), 2, 13 and 14 of the filter call, and 1, 15 and 16 of the schedule
     * call.
     */
    private static String STORED_INSERT_OBJECTS = "insert into  SI_OBJECT_VERSION(ENTERPRISE_ID,OBJECT_TYPE,OBJECT_NAME,OBJECT_VERSION,COMMENTS,PLATFORM_VERSION,APP_VERSION,INSTALLED_BY,RESULT_XML,SOURCE,MODULE_NAME) values(?,?,?,?,?,?,?,?,?,?,?)";

    // Infolet import procedure
    private static String STORED_PROC_NAME_INFOLET = "call si_metric_sv.process_metric_import(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    // Parameter names for Infolet Information
    static String[] params_infolet = {"metric_id", "metric_name", "description", "enterprise_name",  "application_id", "metric_type", "metric_run_mode", "metric_sql", "metric_output_type", "x_result_table_name", "x_result_database_name", "metric_validate_flag", "metric_ready_flag", "task_id", "threshold_id", "task_altering_condition_id", "alert_id", "incremental_flag", "archive_flag", "archive_period_interval", "archive_period_interval_type", "start_date", "end_date", "x_created_by", "x_last_updated_by", "comments", "xml", "cat_code", "param_flag", "composite_expression", "x_error_code", "x_error_message"};

    // ParamType Datatypes for Infolet Information
    public static int[][] paramTypes_infolet = {{Types.INTEGER, 2},{Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.INTEGER, 0},{Types.INTEGER, 0},{Types.INTEGER, 0},{Types.VARCHAR, 0},{Types.INTEGER, 0},{Types.VARCHAR, 2},{Types.VARCHAR, 2},{Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.INTEGER, 0},{Types.INTEGER, 0},{Types.INTEGER, 0},{Types.INTEGER, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.INTEGER, 0},{Types.INTEGER, 0},{Types.DATE, 0},{Types.DATE, 0},{Types.INTEGER, 0},{Types.INTEGER, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.INTEGER, 2},{Types.VARCHAR, 2}};

    // Infolet columns procedure
    private static String STORED_PROC_NAME_INFOLET_COLUMNS =  "call si_metric_sv.replace_metric_column(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    // Parameter name for Infolet Columns information
    static String[] params_infoletColumns = {"x_mode", "x_metric_id", "x_column_name", "x_column_sequence",  "x_column_type", "x_axis_num", "x_mask_column_flag","x_incremental_key", "x_result_mapping", "x_created_by", "x_last_updated_by", "x_xml", "x_comments", "x_result_column_name", "x_user_column_name", "x_error_code", "x_error_message"};

    // ParamType Datatypes for Infolet Columns Information
    public static int[][] paramTypes_infoletColumns = {{Types.VARCHAR, 0},{Types.INTEGER, 0},{Types.VARCHAR, 0},{Types.INTEGER, 0},{Types.INTEGER, 0},{Types.INTEGER, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.INTEGER, 0},{Types.INTEGER, 0},{Types.INTEGER, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.INTEGER, 2},{Types.VARCHAR, 2}};

    // Infolet parameters procedure
    private static String STORED_PROC_NAME_PARAMETERS =  "call si_metric_sv.insert_parameter_import(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    // Update statement for Infolet parameters
    private static String STORED_PROC_NAME_UPDATE_PARAMETERS =  "UPDATE SI_PARAMETERS"
	+" SET comments=?,xml=?,parameter_name=?,parameter_type=?,parameter_desc=?,parameter_mode=?," 
            + "default_value=?,parameter_mandatory=?,incremental_key=?,"
            + "source_metric_id=?,source_metric_seq=?,drop_down=?,iteration_flag=?,"
            + "start_date=?"
	    +" where sequence_number=?";

    // Parameter names for Infolet Parameters information
    static String[] insert_params = {"metric_id", "corrective_action_id", "start_date", "end_date", "created_by",  "last_updated_by", "comments", "xml", "sequence", "param_name","param_type","param_value","param_mode","incremental_key","source_metric_name","source_display_name","source_column_name","drop_down","param_desc","param_mandatory","error_code", "error_message"};

    // ParamType Datatypes for Infolet Parameters information
    public static int[][] insert_paramtypes = {{Types.INTEGER, 0},{Types.INTEGER, 0},{Types.DATE, 0},{Types.DATE, 0},{Types.INTEGER, 0},{Types.INTEGER, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.INTEGER, 0},{Types.VARCHAR, 0},{Types.INTEGER, 0},{Types.VARCHAR, 0},{Types.INTEGER, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.INTEGER, 2},{Types.VARCHAR, 2}};

    // Store Filter Procedure Information
    private static String STORED_PROC_NAME_FILTERS = "call si_metric_sv.process_metric_filter_import(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    // Parameter names for Filter information
    static String[] filter_infolet = {"metric_id", "filter_id", "filter_name", "mandatory_flag", "description","expression","mask_flag","mask_value","created_by","last_updated_by","xml","comments","x_error_code", "x_error_message"};

    // ParamType Datatypes for Filter Information
    public static int[][] filterTypes_infolet = {{Types.INTEGER, 2},{Types.INTEGER, 2},{Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 2},{Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.INTEGER, 2},{Types.INTEGER, 2},{Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.INTEGER, 2},{Types.VARCHAR, 2}};

    // Filter delete procedure
    private static String STORED_PROC_NAME_FILTERS_DELETE = "call si_metric_sv.delete_metric_filter(?,?,?)";

    // Parameter names for Filter delete
    static String[] filter_delete_infolet = {"filter_id", "x_error_code", "x_error_message"};

    // ParamType Datatypes for Filter delete
    public static int[][] filterTypes_delete_infolet = {{Types.INTEGER, 0},{Types.INTEGER, 2},{Types.VARCHAR, 2}};

    // Filter parameter procedure
    private static String STORED_PROC_NAME_FILTER_PARAMETERS = "call si_metric_sv.process_filter_parameter(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    // Parameter names for Filter parameter information
    static String[] insertfilter_params = {"filter_id", "mode", "parameter_name", "parameter_desc","parameter_type","default_value","parameter_mandatory","enterprise_id","source_metric_name","source_display_name", "drop_down", "created_by", "last_updated_by", "xml", "comments","source_column_name", "error_code", "error_message"};

    // ParamType Datatypes for Filter parameter information
    public static int[][] insertfilter_paramtypes = {{Types.INTEGER, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.INTEGER, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.INTEGER, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.INTEGER, 0},{Types.INTEGER, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.INTEGER, 2},{Types.VARCHAR, 2}};

    // Procedure Name for marking the infolet ready
    private static String STORED_PROC_NAME_CREATETABLE = "call si_metric_sv.process_ready(?,?,?)";

    /**
     * Bound with the same three-slot create_view and createpara_view arrays as process_ready.
     * x_metric_id goes in at position 1, and the error code and message are read from 2 and 3.
     * processCreateTableView calls it before process_ready whenever the details operation is
     * anything other than INSERT.
     */
    private static String STORED_PROC_NAME_UNIMPLEMENT_TABLE = "call si_metric_sv.unimplement_metric_import(?,?,?)";

    // Params for Createview of infolet
    static String[] create_view = {"x_metric_id","x_error_code", "x_error_message"};

    // ParamType Datatypes for Createview.
    public static int[][] createpara_view = {{Types.INTEGER, 0},{Types.INTEGER, 2},{Types.VARCHAR, 2}};

     // Procedure Name for Infolet Schedule.
    private static String STORED_PROC_NAME_SCHEDULE =  "call si_metric_sv.process_metric_schedules(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    // Parameter names for Infolet Schedule information
    static String[] insertschedule_params = {"metric_schedule_id", "metric_id", "display_interval", "metric_interval_type","display_interval_type","metric_time_of_run","metric_day_of_run","start_date","end_date","created_by","last_updated_by","timezone_id","comments","xml", "error_code", "error_message"};

    // ParamType Datatypes for Infolet Schedule information
    public static int[][] insertschedule_paramtypes = {{Types.INTEGER, 2},{Types.INTEGER, 0},{Types.INTEGER, 0},{Types.INTEGER, 0},{Types.INTEGER, 0},{Types.DATE, 0},{Types.INTEGER, 0},{Types.DATE, 0},{Types.DATE, 0},{Types.INTEGER, 0},{Types.INTEGER, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.INTEGER, 2},{Types.VARCHAR, 2}};

    // Infolet object definitions passed to getBaseModifiedObjectElement
    static String[][] objectListArray = {

	{"ByDefault", "IUP-METRIC-DETAILS","METRIC_DETAILS","Infolet Details"},
	{"metrictype", "IUP-METRIC-TYPE","METRIC_TYPE","Infolet Type"},
	{"metricschedules", "IUP-METRIC-SCHEDULES","METRIC_SCHEDULES","Infolet Schedule"},
	{"metriccolumns", "IUP-METRIC-COLUMNS","INFOLET_FIELDS","Infolet Column"},
	{"metricparameters", "IUP-METRIC-PARAMETERS","METRIC_PARAMETER","Infolet Parameter"},
	{"metricfilters", "IUP-METRIC-FILTERS","METRIC_FILTER","Infolet Filter"},
	{"filterparameters", "IUP-FILTER_PARAMETERS","METRIC_FILTER_PARAMETER","Infolet Filter Parameter"},

    };

    // ###########################################################
    // ###   End of Variable Initialization
    // ###########################################################

    // PUBLIC INTERFACE

    // Returns the modified object element for the given tag
    public Element getModifiedObjectElement(Connection conn,String tag, Document doc, String filename){
	// call the generic method for getting the modified object
	return getBaseModifiedObjectElement(conn, tag,doc,filename,objectListArray);
    }


    // Query that returns no rows; used when no filter id is found.
    private static String failed_query="select 1 from dual where 1=2";

    // Returns the first infolet type tag found in the element, defaulting to ADVANCED_COMPOSITE_INFOLET.
    public String getInfolettype(Element element) {

	// The tags are tried in a fixed order, and the first one found anywhere below element wins. An
	// element holding both SQL_INFOLET and COMPOSITE_INFOLET therefore reports SQL_INFOLET.
	// processMetricTypeDetails passes the result to combineXMLandDatabaseValues as the node name,
	// so the order decides which type subtree is merged.
	String infolettype = "SQL_INFOLET";
	
	if (element.getElementsByTagName(infolettype).getLength() != 0)
	    return infolettype;

	infolettype = "COMPOSITE_INFOLET";	
	if (element.getElementsByTagName(infolettype).getLength() != 0)
	    return infolettype;

	infolettype = "STORED_PROCEDURE";	
	if (element.getElementsByTagName(infolettype).getLength() != 0)
	    return infolettype;

	infolettype = "SHELL_SCRIPT";	
	if (element.getElementsByTagName(infolettype).getLength() != 0)
	    return infolettype;

	infolettype = "JAVA_CLASS";	
	if (element.getElementsByTagName(infolettype).getLength() != 0)
	    return infolettype;

	infolettype = "TEXT_FILE";	
	if (element.getElementsByTagName(infolettype).getLength() != 0)
	    return infolettype;

	infolettype = "HTTP_REQUEST";	
	if (element.getElementsByTagName(infolettype).getLength() != 0)
	    return infolettype;

	infolettype = "OS_EXECUTABLE";	
	if (element.getElementsByTagName(infolettype).getLength() != 0)
	    return infolettype;

	infolettype = "ADVANCED_COMPOSITE_INFOLET";	
	if (element.getElementsByTagName(infolettype).getLength() != 0)
	    return infolettype;

	return infolettype;

    }
   
    
    //Prepare All Filter Parameter of infolets Elements into one element 
    public Element prepareParameterElements(Element rootelement, Document domdoc) {

	
	// Most of these locals are reused for every copied field, so each field block reassigns fields
	// and thefield before appending.
	Node                  	child      = null;
	NodeList 		nodelist   = null;
	
	Element 	filterelement	= null;

	NodeList 	node	     = null;
	String      	nodevalue    = null;
	
	Element 		parameternode = null;

	Element 		fields		= null;
	Node		 	thefield	= null;
		       						       				    
	String		  	fieldvalue		= null;

	String         filter_name = null;
	
	// getElementsByTagName finds METRIC_FILTER elements at any depth, but the inner loop looks
	// only at their direct children. A METRIC_PARAMETER nested more deeply inside a filter is
	// therefore not copied.
	node = rootelement.getElementsByTagName("METRIC_FILTER");
	// The container is created by domdoc but never attached to it. The caller uses the returned
	// element only to search and compare flattened filter parameters.
	parameternode = domdoc.createElement("FILTER_PARAMETER_DETAILS");


	// Outer loop over filters, in document order.
	for(int i=0;i<node.getLength();i++) {

	    nodelist = ((Element)node.item(i)).getChildNodes();
	    
	
	    // Inner loop over the direct children of one filter, text and other nodes included. Only
	    // FILTER_NAME and METRIC_PARAMETER children are acted on.
	    for(int j=0;j<nodelist.getLength();j++) {	    

		child = nodelist.item(j);


		// filter_name holds the most recent FILTER_NAME child seen and is not cleared between
		// filters. A filter's FILTER_NAME child must precede its METRIC_PARAMETER children for
		// those parameters to carry that filter's name.
		if (child.getNodeName().equals("FILTER_NAME")) {
		    nodevalue = child.getNodeName();
		    filter_name = getTheNodeValue(child);
		}
		

		// Each METRIC_PARAMETER child becomes one flat METRIC_FILTER_PARAMETER element. It holds
		// the filter name plus copies of sixteen fields of the parameter, each wrapped in a CDATA
		// section of the same tag.
		if (child.getNodeName().equals("METRIC_PARAMETER")) {
		    Element borrowelement = (Element) child;

		    // The new element is built in domdoc, the document the caller writes the merged result
		    // into, so it can be appended there later without importing.
		    filterelement =	domdoc.createElement("METRIC_FILTER_PARAMETER");
		    		    		    
		    fields	= domdoc.createElement("FILTER_NAME");
		    thefield	= domdoc.createCDATASection(filter_name);		
		    fields.appendChild(thefield);				
		    filterelement.appendChild(fields);

		    // Each value is read from the borrowed parameter by tag name through the inherited
		    // getObjectName. The copy is not tied to the original node.
		    fieldvalue = getObjectName(borrowelement,"PARAM_NAME");

		    fields	= domdoc.createElement("PARAM_NAME");
		    thefield	= domdoc.createCDATASection(fieldvalue);		
		    fields.appendChild(thefield);				
		    filterelement.appendChild(fields);


		    // SEQUENCE_NUMBER is copied even though the filter-parameter lookups match on
		    // FILTER_NAME and PARAM_NAME, so it travels only as data.
		    fieldvalue = getObjectName(borrowelement,"SEQUENCE_NUMBER");

		    fields	= domdoc.createElement("SEQUENCE_NUMBER");
		    thefield	= domdoc.createCDATASection(fieldvalue);		
		    fields.appendChild(thefield);				
		    filterelement.appendChild(fields);


		    fieldvalue = getObjectName(borrowelement,"DATA_TYPE");

		    fields	= domdoc.createElement("DATA_TYPE");
		    thefield	= domdoc.createCDATASection(fieldvalue);		
		    fields.appendChild(thefield);				
		    filterelement.appendChild(fields);

		    fieldvalue = getObjectName(borrowelement,"DEFAULT_VALUE");
		
		    fields	= domdoc.createElement("DEFAULT_VALUE");
		    thefield	= domdoc.createCDATASection(fieldvalue);		
		    fields.appendChild(thefield);				
		    filterelement.appendChild(fields);

		    fieldvalue = getObjectName(borrowelement,"PARAM_MODE");
		
		    fields	= domdoc.createElement("PARAM_MODE");
		    thefield	= domdoc.createCDATASection(fieldvalue);		
		    fields.appendChild(thefield);				
		    filterelement.appendChild(fields);


		    fieldvalue = getObjectName(borrowelement,"SOURCE_INFOLET_NAME");
		
		    fields	= domdoc.createElement("SOURCE_INFOLET_NAME");
		    thefield	= domdoc.createCDATASection(fieldvalue);		
		    fields.appendChild(thefield);				
		    filterelement.appendChild(fields);


		    fieldvalue = getObjectName(borrowelement,"SOURCE_INFOLET_COLUMN");
		
		    fields	= domdoc.createElement("SOURCE_INFOLET_COLUMN");
		    thefield	= domdoc.createCDATASection(fieldvalue);		
		    fields.appendChild(thefield);				
		    filterelement.appendChild(fields);


		    fieldvalue = getObjectName(borrowelement,"SOURCE_DISPLAY_COLUMN");
		
		    fields	= domdoc.createElement("SOURCE_DISPLAY_COLUMN");
		    thefield	= domdoc.createCDATASection(fieldvalue);		
		    fields.appendChild(thefield);				
		    filterelement.appendChild(fields);


		    // LOV_TYPE carries display text. The DB-change methods turn it into an id through the
		    // FIELD_TYPE lookup.
		    fieldvalue = getObjectName(borrowelement,"LOV_TYPE");
		
		    fields	= domdoc.createElement("LOV_TYPE");
		    thefield	= domdoc.createCDATASection(fieldvalue);		
		    fields.appendChild(thefield);				
		    filterelement.appendChild(fields);

		    fieldvalue = getObjectName(borrowelement,"INCREMENTAL_KEY");
		
		    fields	= domdoc.createElement("INCREMENTAL_KEY");
		    thefield	= domdoc.createCDATASection(fieldvalue);		
		    fields.appendChild(thefield);				
		    filterelement.appendChild(fields);

		    fieldvalue = getObjectName(borrowelement,"START_DATE");
		
		    fields	= domdoc.createElement("START_DATE");
		    thefield	= domdoc.createCDATASection(fieldvalue);		
		    fields.appendChild(thefield);				
		    filterelement.appendChild(fields);

		    fieldvalue = getObjectName(borrowelement,"END_DATE");
		
		    fields	= domdoc.createElement("END_DATE");
		    thefield	= domdoc.createCDATASection(fieldvalue);		
		    fields.appendChild(thefield);				
		    filterelement.appendChild(fields);

		    // XML and COMMENTS are copied as plain text values, and the filter procedure receives
		    // them unchanged.
		    fieldvalue = getObjectName(borrowelement,"XML");
		
		    fields	= domdoc.createElement("XML");
		    thefield	= domdoc.createCDATASection(fieldvalue);		
		    fields.appendChild(thefield);				
		    filterelement.appendChild(fields);
		    
		    fieldvalue = getObjectName(borrowelement,"COMMENTS");
		
		    fields	= domdoc.createElement("COMMENTS");
		    thefield	= domdoc.createCDATASection(fieldvalue);		
		    fields.appendChild(thefield);				
		    filterelement.appendChild(fields);

		    fieldvalue = getObjectName(borrowelement,"PARAM_DESC");

		    fields	= domdoc.createElement("PARAM_DESC");
		    thefield	= domdoc.createCDATASection(fieldvalue);		
		    fields.appendChild(thefield);				
		    filterelement.appendChild(fields);

		    // The source tag is PARAM_MANDATORY, but the copy is written as PARAMETER_MANDATORY.
		    // That is the alias the filter-parameter SQL selects and the key both filter-parameter
		    // DB-change methods read from their maps.
		    fieldvalue = getObjectName(borrowelement,"PARAM_MANDATORY");

		    fields	= domdoc.createElement("PARAMETER_MANDATORY");
		    thefield	= domdoc.createCDATASection(fieldvalue);		
		    fields.appendChild(thefield);				
		    filterelement.appendChild(fields);

		    // Parameters are appended in the order met, across all filters, so the container mixes
		    // parameters of every filter.
		    parameternode.appendChild(filterelement);
	
		}
	    }     
	}   

	// Returns an empty container when the element has no METRIC_FILTER descendants.
	return parameternode;
    }



    /**
     * Produces METRIC_FILTER_PARAMETERS. Each flattened XML filter parameter is merged with its
     * stored row, then the infolet's complete stored set is compared with the XML through
     * checkNodesToDelete. metricid is 0 for an infolet not stored yet; both queries then fall back
     * to failed_query, so the XML is merged against no rows.
     */
    public Element processMetricFilterParameterDetails(Connection conn, Element rootelement, Document domdoc, int metricid) {

	Node 		node    = null;
      
	// Created in the output document so the merged children appended below belong to it.
	Element root	= domdoc.createElement("METRIC_FILTER_PARAMETERS");
	PreparedStatement 	stmt = null;
	ResultSet               rset =null;
	String sql=null; 

	try{ 	    
	
	    NodeList 	metricfilters	 =null;

	    String	infolet_table =  "IUP-FILTER_PARAMETERS";


	    String[][] infolet_metric_filter =null;
	    // The IUP-FILTER_PARAMETERS column structure drives the merge of each node, the conversion
	    // of stored rows and the final comparison.
	    infolet_metric_filter = createstringarray(conn, infolet_table);

	    // rootelement is replaced by the flattened container. The search below and the
	    // checkNodesToDelete call both see METRIC_FILTER_PARAMETER nodes, not the original
	    // METRIC_FILTER tree.
	    rootelement = prepareParameterElements(rootelement, domdoc);
	    metricfilters = rootelement.getElementsByTagName("METRIC_FILTER_PARAMETER"); 

	    // get the values for all single nodes from the result dataset 
	    for (int i=0; i <= (metricfilters.getLength()-1); i++) {       
		// Nodes come from the flattened container, so each holds FILTER_NAME plus the copied
		// fields.
		node = metricfilters.item(i);

		// The filter name is resolved to an id through convert.getFilterId for this metric. A
		// filter not stored yet yields 0.
		String  filtername =getObjectName((Element) node,"FILTER_NAME");

		// To get the filter id.
		int fitler_id = convert.getFilterId( conn,  metricid,  filtername);

		// Filter Parameter Name
		String  metricparametername =getObjectName((Element) node,"PARAM_NAME");

		// Get the filter parameter from si_filter_parameters by filter id and parameter name
		if (fitler_id!=0) {

		    // The filter id is appended as a number and the parameter name is bound. DECODE maps
		    // drop_down NULL or 0 to 2 and keeps any other value: 0 gives 2, 3 gives 3. The result
		    // is then turned into display text. Dates come back as dd-MON-yyyy text, and the
		    // filter name comes from a correlated subquery.
		    sql=new StringBuffer().append("SELECT (select filter_name from si_metric_filters where filter_id=a.filter_id) as filter_name," + "PARAMETER_NAME as PARAM_NAME,PARAMETER_SEQ AS SEQUENCE_NUMBER," + "si_iup_sv.si_xml_get_ms_data_type(parameter_type) AS DATA_TYPE,DEFAULT_VALUE,si_iup_sv.si_xml_get_metric_name(source_metric_id) SOURCE_INFOLET_NAME,si_iup_sv.si_xml_get_metric_column_name(source_metric_id, source_metric_seq) SOURCE_INFOLET_COLUMN,"
					 + "si_iup_sv.SI_XML_GET_METRIC_COLUMN_NAME(SOURCE_METRIC_ID,SOURCE_DISPLAY_SEQ) as SOURCE_DISPLAY_COLUMN,"
					 + "si_iup_sv.si_xml_get_display_value('FIELD_TYPE',DECODE(drop_down,NULL,2,0,2,drop_down,drop_down))" + " AS LOV_TYPE,TO_CHAR(START_DATE,'dd-MON-yyyy') as START_DATE,to_char(end_date,'dd-MON-yyyy') as END_DATE,XML,COMMENTS,PARAMETER_DESC AS PARAM_DESC,PARAMETER_MANDATORY FROM   SI_FILTER_PARAMETERS A WHERE  filter_id=").append(fitler_id).append(" and parameter_name=?").toString();
		    
		}else
		    sql=failed_query;

		// With an id of 0, failed_query runs instead. It returns no rows, so the XML node is still
		// merged and appended, with nothing from the database.
		stmt= SQLHelper.prepareStatement(conn,sql);
		// Only the real query has a placeholder; failed_query has none, so binding is skipped for
		// it.
		if (stmt!=null && fitler_id!=0) {
		    stmt.setString(1, metricparametername);
		}

		// Merge the XML node with the database values for this filter parameter
    		if(stmt!=null) {
		// Each iteration opens and closes its own result set and statement. The shared variables
		// then hold closed objects, which the finally block closes again.
		rset = SQLHelper.executeQuery(conn, stmt);
		// SINGLENODE is the node-name argument here, and METRIC_FILTER_PARAMETER is the output
		// tag.
		root.appendChild(combineXMLandDatabaseValues(rset, (Element) node, domdoc, "SINGLENODE", infolet_metric_filter, "METRIC_FILTER_PARAMETER", infolet_table, conn));
		SQLHelper.closeResultSet(rset);
		SQLHelper.closeStatement(stmt);
		}

	    }	       	    	    	  

	    // Compare with all filter parameters of the infolet in the database to find nodes to delete
	    if (metricid!=0) {

		// Selects every stored parameter of every filter of this metric through a subquery on
		// si_metric_filters, with the same aliases as the single-row query. The rows can then be
		// lined up with the XML nodes.
		sql=new StringBuffer().append("SELECT (select filter_name from si_metric_filters where filter_id=a.filter_id) as filter_name," + "PARAMETER_NAME as PARAM_NAME,si_iup_sv.SI_XML_GET_METRIC_COLUMN_NAME(SOURCE_METRIC_ID,SOURCE_DISPLAY_SEQ) as SOURCE_DISPLAY_COLUMN,PARAMETER_SEQ AS SEQUENCE_NUMBER," + "si_iup_sv.si_xml_get_ms_data_type(parameter_type) AS DATA_TYPE,DEFAULT_VALUE,si_iup_sv.si_xml_get_metric_name(source_metric_id) SOURCE_INFOLET_NAME,si_iup_sv.si_xml_get_metric_column_name(source_metric_id, source_metric_seq) SOURCE_INFOLET_COLUMN,"
				     + "\t   si_iup_sv.si_xml_get_display_value('FIELD_TYPE',DECODE(drop_down,NULL,2,0,2,drop_down,drop_down))" + " AS LOV_TYPE,TO_CHAR(START_DATE,'dd-MON-yyyy') as START_DATE,to_char(end_date,'dd-MON-yyyy') as END_DATE,XML,COMMENTS,PARAMETER_DESC AS PARAM_DESC,PARAMETER_MANDATORY FROM   SI_FILTER_PARAMETERS a WHERE  filter_id in (select filter_id from si_metric_filters where metric_id=").append(metricid).append(")").toString();

	    }else
		sql=failed_query;

	    // Logs the exact SQL text, which includes the concatenated metric id.
	    debuglog(CLASS_ID,sql);
	    stmt= SQLHelper.prepareStatement(conn,sql);

	    if(stmt!=null) {
		rset = SQLHelper.executeQuery(conn, stmt);
		// Each stored row becomes a METRIC_FILTER_PARAMETER node built with the same column
		// structure, for comparison with the XML side.
		Element dbelement = GetResultsetNodes(rset, infolet_metric_filter, domdoc, "METRIC_FILTER_PARAMETER", "DATABASE_XML");
		SQLHelper.closeResultSet(rset);
		SQLHelper.closeStatement(stmt);
		// The match key is the pair FILTER_NAME and PARAM_NAME. One parameter name used under two
		// filters counts as two separate entries.
		root = checkNodesToDelete(root, dbelement, rootelement, "METRIC_FILTER_PARAMETER", domdoc, infolet_metric_filter, new String[]{"FILTER_NAME", "PARAM_NAME"}, "METRIC_FILTER_PARAMETER", "SINGLENODE", infolet_table, conn);
	    }
		
	} catch(Exception e) {
            // Any failure is logged. The partly built root is still returned, so the caller
            // appends whatever was merged before the error.
            errorlog(CLASS_ID,"Processing Infolet Filter Parameters","Processing",""+e);
        }
        finally {
            try {
                // Closes whichever result set and statement are still held; closing an already
                // closed one here is harmless to the outcome.
                SQLHelper.closeResultSet(rset);
                SQLHelper.closeStatement(stmt);
            } catch (Exception e) {}
        }

	// Returns the merged and compared container, or the partial one after a logged failure.
	return root;

    }

	

	//prepares metric_filter_details section from database and metric xml
	public Element processMetricFilterDetails(Connection conn,Element regenrateElement,Document merged_doc,int metric_id) {
		// Filled with one merged METRIC_FILTER per XML filter, then compared with every stored
		// filter of the metric on FILTER_NAME.
		Element metric_filter_details = merged_doc.createElement("METRIC_FILTER_DETAILS");
		ResultSet results = null;
		PreparedStatement stmt = null;
		try {
			Element childNode = null;
			// Names the column structure and also the template passed to the merge and compare
			// calls.
			String templateName = "IUP-METRIC-FILTERS";
			String xpath = "METRIC_FILTER";
			 // Finds METRIC_FILTER at any depth below the input root.
			 NodeList nodelist = regenrateElement.getElementsByTagName(xpath);
			 // prepare the Data from the Metadata (Repository Related Values)
			 String[][] stringarray = createstringarray(conn,templateName);

			 // One query per XML filter, matched by name within the metric.
			 for (int len = 0; len <= nodelist.getLength() - 1; len++) {
			 		// The inner try exists only to close this iteration's result set and
			 		// statement. An exception still propagates to the outer catch, which ends the
			 		// whole loop.
			 		try{
             		     	childNode = (Element) nodelist.item(len);
             			 	// The filter name is both the match key and the bound parameter.
             			 	String filterName = getObjectName(childNode,"FILTER_NAME");
		 		 			convert.getFilterId(conn,metric_id,filterName);
			 				
		 		 			String filterQuery = null;
		 		 			if(metric_id != 0)
		 		 			{			 			
		 			 			 // Reads si_metric_filters_t with the metric id appended and the
		 			 			 // filter name bound. NULL MASK_FLAG comes back as 0. EXPRESSION
		 			 			 // and DESCRIPTION are aliased to FILTER_EXPRESSION and
		 			 			 // FILTER_DESCRIPTION, the names the XML and the filter DB-change
		 			 			 // method use.
		 			 			 filterQuery = new StringBuffer().append("SELECT FILTER_NAME, EXPRESSION FILTER_EXPRESSION, DESCRIPTION FILTER_DESCRIPTION,"
		 			 					+ "NVL(MASK_FLAG,0) MASK_FLAG,MASK_VALUE,MANDATORY_FLAG,XML,COMMENTS FROM   "
		 			 					+ "si_metric_filters_t WHERE  metric_id ="+metric_id).append(" AND FILTER_NAME=?").toString();
		 			 			 
		 		 			}
		 		 			else
		 		 			{
		 		 				// A metric id of 0 means the infolet is not stored yet. The query
		 		 				// then returns nothing, and each XML filter is merged with no
		 		 				// stored values.
		 		 				filterQuery = failed_query;
		 		 			}
		 		 			IupXMLlayer.debuglog("IupXMLInfolet","insert " + filterQuery);
	 				    	stmt = SQLHelper.prepareStatement(conn,filterQuery);
	 			    		if(stmt != null) {
	 			    			if(metric_id != 0) {
	 			    				// Bound only for the real query, since failed_query has no
	 			    				// placeholder.
	 			    				stmt.setString(1, filterName);
	 			    			}
	 			    			results = SQLHelper.executeQuery(conn,stmt);
			 
	 				     // The merge uses METRIC_FILTER as both the node name and the output tag.
	 				     metric_filter_details.appendChild(combineXMLandDatabaseValues(results,
			 			 childNode, merged_doc, "METRIC_FILTER", stringarray, "METRIC_FILTER",templateName,conn));
	 			 		}
					} finally {
						SQLHelper.closeResultSet(results);
					    SQLHelper.closeStatement(stmt);
					}
			 	}
			 		//GetResultsetNodes pulls the entire resultset and creates one METRIC_FILTER tag per database record;
			    	//these tags are matched with the input xml records, and nodes of the input xml
			 		//that have no matching database record are deleted

			 		// Prepare the Resultset
			 		String  filterQuery  = null;
			 		// Same column list without the name condition, giving every stored filter of
			 		// the metric.
			 		if(metric_id != 0)
		    		{			 			
			    		 filterQuery = new StringBuffer().append("SELECT FILTER_NAME, EXPRESSION FILTER_EXPRESSION, DESCRIPTION FILTER_DESCRIPTION,"
			    					+ "NVL(MASK_FLAG,0) MASK_FLAG,MASK_VALUE,MANDATORY_FLAG,XML,COMMENTS FROM   "
			    					+ "si_metric_filters_t WHERE  metric_id ="+metric_id).append("").toString();
			    		 
		    		}
		    		else
		    		{
		    			filterQuery = failed_query;
		    		}
		    		// The log text labels this query as the delete comparison.
		    		IupXMLlayer.debuglog("IupXMLInfolet","delete sql=>" + filterQuery);
		   	    	stmt = SQLHelper.prepareStatement(conn,filterQuery);
		    		if(stmt != null) {
		    			results = SQLHelper.executeQuery(conn,stmt);
		    			Element result_element_xml = GetResultsetNodes(results,stringarray, merged_doc, 
		    			"METRIC_FILTER","DATABASE_XML");
		    			SQLHelper.closeResultSet(results);
		    			SQLHelper.closeStatement(stmt);
		    			
			    	    // The stored set is compared with the XML on FILTER_NAME alone.
			    	    metric_filter_details =  checkNodesToDelete(metric_filter_details,result_element_xml,regenrateElement,"METRIC_FILTER",merged_doc,stringarray,new String[] {"FILTER_NAME"},
		    			"METRIC_FILTER","SINGLENODE",templateName,conn);
		    		}   
		    		
		    		// Returning from inside try still runs the finally block.
		    		return metric_filter_details;
		}
		catch(Exception e) {
			 // After a failure the partly filled container is returned by the last statement.
			 errorlog("IupXMLInfolet","Processing Infolet Filters","Processing","" +e);
		}
		finally
		{
			SQLHelper.closeResultSet(results);
		    SQLHelper.closeStatement(stmt);
		}
		return metric_filter_details;
	}

	
	//prepares metric_parameter_detail from database and metric xml
	public Element processMetricParameterDetails(Connection conn,Element regenrateElement,Document merged_doc,int metric_id) {
		// Filled with merged parameters, then compared with the metric's stored parameters on
		// SEQUENCE_NUMBER.
		Element metric_parameter_details = merged_doc.createElement("METRIC_PARAMETER_DETAILS");
		ResultSet rsresultset = null;
		PreparedStatement stmt = null;
		
		try {
			    Element childNode = null;
			    String templateName = "IUP-METRIC-PARAMETERS";
			    String xpathForCreatingChildNode = "METRIC_PARAMETER";
			    // getElementsByTagName searches all descendants, so this also finds
			    // METRIC_PARAMETER nodes nested inside a METRIC_FILTER. The parent check below
			    // leaves those to the filter-parameter section.
			    NodeList nodelist = regenrateElement.getElementsByTagName(xpathForCreatingChildNode);
			    // prepare the Data from the Metadata (Repository Related Values)
			    String[][] stringarray = createstringarray(conn,templateName);

			 	String filterSeq = null;
			    // One query per metric-level parameter node.
			    for (int len = 0; len <= nodelist.getLength() - 1; len++) {
			    	// The cast assumes every match is an Element, which holds for nodes returned
			    	// by getElementsByTagName.
			    	childNode = (Element) nodelist.item(len);
			      	// Parameters nested in a METRIC_FILTER are skipped
		          				if (!childNode.getParentNode().getNodeName()
		          						.equals("METRIC_FILTER")) {
		          					// Parameters are matched by SEQUENCE_NUMBER within the metric,
		          					// not by name. A renamed parameter with the same sequence
		          					// still finds its stored row.
		          					filterSeq = getObjectName(childNode,"SEQUENCE_NUMBER");

		          					String  parameterQuery  = null;
		          					if(metric_id != 0)
		                    		{			 			
		          						 // The query keeps only rows whose action_id is null or 0.
		          						 // PARAMETER_MODE and the DECODEd drop_down are turned
		          						 // into display text, the source metric and its columns
		          						 // into names, and dates into dd-MON-yyyy text, so the
		          						 // values compare with the XML text.
		          						 parameterQuery = new StringBuffer().append("SELECT PARAMETER_NAME as PARAM_NAME,SEQUENCE_NUMBER,"
		          							+ "si_iup_sv.si_xml_get_ms_data_type(parameter_type) DATA_TYPE,"
		          							+ "si_iup_sv.SI_XML_GET_DISPLAY_VALUE('PARAMETER_MODE',PARAMETER_MODE) as PARAM_MODE,"
		          							+ "si_iup_sv.SI_XML_GET_METRIC_NAME(SOURCE_METRIC_ID) as SOURCE_INFOLET_NAME,"
		          							+ "si_iup_sv.SI_XML_GET_METRIC_COLUMN_NAME(SOURCE_METRIC_ID,SOURCE_METRIC_SEQ)as SOURCE_INFOLET_COLUMN"
		              			             + ",si_iup_sv.SI_XML_GET_METRIC_COLUMN_NAME(SOURCE_METRIC_ID,SOURCE_DISPLAY_SEQ)as SOURCE_DISPLAY_COLUMN,"
		              			           + "si_iup_sv.si_xml_get_display_value('FIELD_TYPE',DECODE(drop_down,NULL,2,0,2,drop_down,drop_down)) as LOV_TYPE,"
		                      		     + "DEFAULT_VALUE,INCREMENTAL_KEY,TO_CHAR(START_DATE,'dd-MON-yyyy') AS START_DATE,to_char(end_date,'dd-MON-yyyy') as END_DATE,"
		                      		     + "XML,COMMENTS,PARAMETER_DESC as PARAM_DESC,PARAMETER_MANDATORY as PARAM_MANDATORY FROM SI_PARAMETERS WHERE METRIC_ID="+metric_id).append(
		          					              " AND SEQUENCE_NUMBER=?").append(
		          					              " and nvl(action_id,0)=0").toString();
		                    		} else
		                    		{
		                    		    parameterQuery = failed_query;
		                    		}
		                    		// Prepared per node and closed at the end of the same
		                    		// iteration.
		                    		stmt = SQLHelper.prepareStatement(conn,parameterQuery);
		                    		if(stmt != null) {
		                    			if(metric_id != 0) {
		                    				// The sequence text read from the XML is bound as a
		                    				// string.
		                    				stmt.setString(1, filterSeq);
		                    			}
		                    			rsresultset = SQLHelper.executeQuery(conn,stmt);
		                    			// The merge uses SINGLENODE as the node name, while the
		                    			// final comparison below passes INFOLET_SPEC in that
		                    			// position.
		                    			metric_parameter_details.appendChild(combineXMLandDatabaseValues(
		          					rsresultset, childNode, merged_doc, "SINGLENODE",
		    					    stringarray, "METRIC_PARAMETER",templateName,conn));
		                    			SQLHelper.closeResultSet(rsresultset);
		                    			SQLHelper.closeStatement(stmt);
		                    		}
		          					         					
		          				}
			    	}
			    	
			    	//GetResultsetNodes pulls the entire resultset; nodes of the input xml
			    	//that have no matching database record are deleted
	    			String  parameterQuery  = null;
	    			if(metric_id != 0)
            		{			 			
	    				// Same select without the sequence condition, giving every stored
	    				// metric-level parameter for the comparison.
	    				parameterQuery = new StringBuffer().append("SELECT PARAMETER_NAME as PARAM_NAME,SEQUENCE_NUMBER,"
		          			+ "si_iup_sv.si_xml_get_ms_data_type(parameter_type) DATA_TYPE,"
		          			+ "si_iup_sv.SI_XML_GET_DISPLAY_VALUE('PARAMETER_MODE',PARAMETER_MODE) as PARAM_MODE,"
		          			+ "si_iup_sv.SI_XML_GET_METRIC_NAME(SOURCE_METRIC_ID) as SOURCE_INFOLET_NAME,"
		          			+ "si_iup_sv.SI_XML_GET_METRIC_COLUMN_NAME(SOURCE_METRIC_ID,SOURCE_METRIC_SEQ)as SOURCE_INFOLET_COLUMN"
		      			             + ",si_iup_sv.SI_XML_GET_METRIC_COLUMN_NAME(SOURCE_METRIC_ID,SOURCE_DISPLAY_SEQ)as SOURCE_DISPLAY_COLUMN,"
		      			           + "si_iup_sv.si_xml_get_display_value('FIELD_TYPE',DECODE(drop_down,NULL,2,0,2,drop_down,drop_down)) as LOV_TYPE,"
		             		     + "DEFAULT_VALUE,INCREMENTAL_KEY,TO_CHAR(START_DATE,'dd-MON-yyyy') AS START_DATE,to_char(end_date,'dd-MON-yyyy') as END_DATE,"
		             		     + "XML,COMMENTS,PARAMETER_DESC as PARAM_DESC,PARAMETER_MANDATORY as PARAM_MANDATORY FROM SI_PARAMETERS WHERE METRIC_ID="+metric_id).append(
			              " and nvl(action_id,0)=0" ).toString();
	    		}     else
	    		{
	    			parameterQuery = failed_query;
	    		}
	    			IupXMLlayer.debuglog("IupXMLInfolet",parameterQuery);
			    	 stmt = SQLHelper.prepareStatement(conn,parameterQuery);
	    			if(stmt != null) {
	    				rsresultset = SQLHelper.executeQuery(conn,stmt);
			         	 // Stored rows are converted with GetResultsetNodes and compared against
			         	 // the original input element, not the merged container, on
			         	 // SEQUENCE_NUMBER.
			         	 metric_parameter_details =	checkNodesToDelete(metric_parameter_details, 
			    			 	GetResultsetNodes(rsresultset,stringarray, merged_doc, 
				                     				"METRIC_PARAMETER","DATABASE_XML"),regenrateElement,"METRIC_PARAMETER",
			    			    merged_doc, stringarray, new String[] { "SEQUENCE_NUMBER"},
			    				"METRIC_PARAMETER","INFOLET_SPEC",templateName,conn);
			    				SQLHelper.closeResultSet(rsresultset);
		    					SQLHelper.closeStatement(stmt);
	    				}   
			    	 
			    	
		}
		catch(Exception e) {
			  // A failure is logged and the partial container is returned.
			  errorlog("IupXMLInfolet","Processing Infolet parameters","Processing","" +e);
		}
		finally
		{
			try {
		    SQLHelper.closeResultSet(rsresultset);
		    SQLHelper.closeStatement(stmt);
			} catch (Exception e) {}
		}
		return metric_parameter_details;
	}
	
	//prepares metric_column_details section from database and metric xml
	public Element processMetricColumnDetails(Connection conn,Element regenrateElement,Document merged_doc,int metric_id) {
		// Combine the INFOLET_FIELDS nodes with the database records
		// and create a xml
		ResultSet rsresultset = null;
		PreparedStatement stmt = null;
		// Receives one merged INFOLET_FIELDS per XML column, then the comparison with every stored
		// column of the metric.
		Element metric_column_details = merged_doc.createElement("METRIC_COLUMN_DETAILS");
		try {
			Element childNode =null;
			String seqNumber = null;
			String resultColumn = null;
			String templateName = "IUP-METRIC-COLUMNS";
			// Column nodes are found by this tag at any depth below the input root.
			String xpath = "INFOLET_FIELDS";
			String[][] stringarray = null;
			
			// prepare the Data from the Metadata (Repository Related Values)
			stringarray = createstringarray(conn,templateName);

			// Collection of INFOLET_FIELDS Nodes
			NodeList nodelist = regenrateElement.getElementsByTagName(xpath);

			for (int len = 0; len <= nodelist.getLength() - 1; len++) {
				childNode = (Element) nodelist.item(len);
				// Columns are matched on both COLUMN_SEQUENCE and RESULT_COLUMN_NAME. A change to
				// either makes this lookup find no stored row for the XML column.
				seqNumber = getObjectName(childNode,"COLUMN_SEQUENCE");
				resultColumn = getObjectName(childNode,"RESULT_COLUMN_NAME");

			String  parameterQuery  = null;
			if(metric_id != 0)
		    		{			 			
			// NVL gives 'N' for a NULL MASK_COLUMN_FLAG. COLUMN_TYPE and AXIS_NUM are turned into
			// display text through their lookups, so they compare with the XML values.
			parameterQuery = new StringBuffer().append("SELECT COLUMN_NAME,COLUMN_SEQUENCE,RESULT_COLUMN_NAME,"
					+ "si_iup_sv.si_xml_get_display_value('COLUMN_TYPE',COLUMN_TYPE) COLUMN_TYPE,USER_COLUMN_NAME"
					+ ",si_iup_sv.si_xml_get_display_value('AXIS_NUM',AXIS_NUM) AXIS_NUM,NVL(MASK_COLUMN_FLAG,'N') "
                    + "MASK_COLUMN_FLAG,INCREMENTAL_KEY,XML,COMMENTS FROM SI_METRIC_COLUMNS "
					+ "WHERE METRIC_ID="+metric_id)
					.append(" AND COLUMN_SEQUENCE=?")
					.append(" AND RESULT_COLUMN_NAME=?")
					.toString();
		    		}     else
		    		{
		    			 parameterQuery = failed_query;
		    		}
					// Prepared per column and closed within the same iteration.
					stmt = SQLHelper.prepareStatement(conn,parameterQuery);
					if(stmt != null) {
						if(metric_id != 0) {
							// Both values are bound as strings, in the order of the two
							// placeholders.
							stmt.setString(1, seqNumber);
							stmt.setString(2, resultColumn);
						}
						rsresultset = SQLHelper.executeQuery(conn,stmt);
				// The merge uses INFOLET_FIELDS as both the node name and the output tag.
				metric_column_details.appendChild(combineXMLandDatabaseValues(
						rsresultset, childNode, merged_doc, "INFOLET_FIELDS",
						stringarray, "INFOLET_FIELDS",templateName,conn));
						SQLHelper.closeResultSet(rsresultset);
					SQLHelper.closeStatement(stmt);}
			}
		String  parameterQuery  = null;
		if(metric_id != 0)
    		{			 			
			// The whole column set of the metric is read for the comparison.
			parameterQuery = new StringBuffer().append("SELECT COLUMN_NAME,COLUMN_SEQUENCE,RESULT_COLUMN_NAME,"
				+ "si_iup_sv.si_xml_get_display_value('COLUMN_TYPE',COLUMN_TYPE) COLUMN_TYPE,USER_COLUMN_NAME,"
				+ "si_iup_sv.si_xml_get_display_value('AXIS_NUM',AXIS_NUM) AXIS_NUM,NVL(MASK_COLUMN_FLAG,'N') "
                + "MASK_COLUMN_FLAG,INCREMENTAL_KEY,XML,COMMENTS FROM SI_METRIC_COLUMNS "
				+ "WHERE METRIC_ID="+metric_id
				).append("").toString();
    		}     else
    		{
    			parameterQuery = failed_query;
    		}
    		stmt = SQLHelper.prepareStatement(conn,parameterQuery);
    		if(stmt != null) {
    				rsresultset = SQLHelper.executeQuery(conn,stmt);
    					// The comparison key is RESULT_COLUMN_NAME plus COLUMN_SEQUENCE, matching
    					// the per-column lookup above.
    					metric_column_details = checkNodesToDelete(metric_column_details,GetResultsetNodes(rsresultset,stringarray, merged_doc, 
    			"INFOLET_FIELDS","DATABASE_XML"),regenrateElement,	"INFOLET_FIELDS",merged_doc,stringarray,
    			new String[] {"RESULT_COLUMN_NAME","COLUMN_SEQUENCE"},"INFOLET_FIELDS","SINGLENODE",templateName,conn);
    					SQLHelper.closeResultSet(rsresultset);
    				SQLHelper.closeStatement(stmt);}

		}
		catch(Exception e) {
			 // A failure is logged and whatever was merged is returned.
			 errorlog("IupXMLInfolet","Processing Infolet columns","Processing","" +e);
		}
		finally
		{
			try {
			SQLHelper.closeResultSet(rsresultset);
		    SQLHelper.closeStatement(stmt);
			} catch (Exception e) {}
		}
		return metric_column_details;
	}


	
	//Gets the type of the schedule
	public String getScheduleType(Element childnode) {
		NodeList nodelist = null;
		String temp_type = null;
		// The schedule kind is decided by which tag exists below childnode, tried in this order:
		// HOURLY, DAILY, MONTHLY, FIXED_FROM_START_TIME, FIXED_FROM_RUN_COMPLETION,
		// FIXED_BY_DAY_TIME. The first hit wins. These names are the ones getMetricIntervalType
		// maps to 7, 3, 5, 1, 2 and 4.
		temp_type = "HOURLY";
		nodelist = childnode.getElementsByTagName(temp_type); 
			if(nodelist.getLength() != 0) {
		return  temp_type;
		}
		temp_type = "DAILY";
		nodelist = childnode.getElementsByTagName(temp_type); 
			if(nodelist.getLength() != 0) {
		return temp_type;
		}
		
		temp_type = "MONTHLY"; 
		nodelist = childnode.getElementsByTagName(temp_type); 
			if(nodelist.getLength() != 0) {
		return temp_type;
		}

		temp_type = "FIXED_FROM_START_TIME"; 
		nodelist = childnode.getElementsByTagName(temp_type); 
			if(nodelist.getLength() != 0) {
		return temp_type;
		}


		temp_type = "FIXED_FROM_RUN_COMPLETION"; 
		nodelist = childnode.getElementsByTagName(temp_type); 
			if(nodelist.getLength() != 0) {
		return temp_type;
		}
		
		temp_type = "FIXED_BY_DAY_TIME"; 
		nodelist = childnode.getElementsByTagName(temp_type); 
			if(nodelist.getLength() != 0) {
		return temp_type;
		}
		// A node with none of the six tags is treated as SPECIFIC_DATE_TIME, which
		// getMetricIntervalType maps to 6.
		return  "SPECIFIC_DATE_TIME"; 
	}
	//Gets Display Interval
	public String  getDisplayIntervalValue(Element childnode) {
		String display_interval = null;
		String	nodeName = null;
		NodeList nodelist = null;
		// The schedule kind is recomputed here, so the tag order of getScheduleType also decides
		// which branch is taken.
		nodeName	= getScheduleType(childnode);
		// For the two FIXED_FROM kinds the interval is the VAL child of the first matching tag.
		if (nodeName.equals("FIXED_FROM_START_TIME")
				|| nodeName.equals("FIXED_FROM_RUN_COMPLETION")) {
			nodelist = childnode.getElementsByTagName(nodeName);
			//INFOLET_DISPLAY_INTERVAL
			if (0 <= nodelist.getLength() - 1) {

				// getObjectName reads VAL below the first FIXED_FROM element only. Later ones are
				// ignored.
				display_interval = getObjectName((Element) nodelist.item(0),"VAL");
			}
		}
		else
		{
			// For every other kind the value is the text of the first HOURLY tag. A DAILY schedule
			// with no HOURLY tag leaves display_interval null, which the caller turns into 0.
			nodeName	= "HOURLY";
			nodelist = childnode.getElementsByTagName(nodeName);
			if (0 <= nodelist.getLength() - 1) {
				display_interval=getTheNodeValue((Element) nodelist.item(0));
			}
		}
		// Null unless a matching tag was found.
		return display_interval;
	}
	//Gets Display Interval Type
	public String  getDisplayIntervalType(Element childnode) {
		String display_interval_type = null;
		String	nodeName = null;
		NodeList nodelist = null;
		// Same schedule-kind dispatch as getDisplayIntervalValue.
		nodeName	= getScheduleType(childnode);
		if (nodeName.equals("FIXED_FROM_START_TIME")
				|| nodeName.equals("FIXED_FROM_RUN_COMPLETION")) {
			nodelist = childnode.getElementsByTagName(nodeName);
			if (0 <= nodelist.getLength() - 1) {
				// The type is the VAL_TYPE attribute of the first FIXED_FROM tag. Under DOM an
				// absent attribute reads as an empty string, not null.
				display_interval_type= ((Element) nodelist.item(0)).getAttribute("VAL_TYPE");
			}
		}
		// Null for every kind other than the two FIXED_FROM ones. The caller turns that into the
		// text null.
		return display_interval_type;
	}

	//Gets Metric Schedule Details section from the metric xml
	public Element preapreMetricScheduleDetails(Element regenerateElement,Document merged_doc) {
		Element metric_schedule_details = null;
		Element metric_schedule = null;
		Element scheduleType = null;
		Element displayIntervalType = null;
		Element displayInterval = null;
		NodeList nodeList = null;
		ResultSet rsresultset = null;
		Statement stmt = null;
		String strNode = null;
		try {
			// Collection of METRIC_SCHEDULES Nodes
			nodeList = regenerateElement.getElementsByTagName("METRIC_SCHEDULES");
			IupXMLlayer.debuglog("IupXMLInfolet", "No of schedule Nodes"
					+ nodeList.getLength());
			// Each raw METRIC_SCHEDULES node is rewritten into a normalized one. It holds three
			// derived fields (schedule type, display interval type, display interval) followed by
			// copies of eleven fixed fields, all as CDATA.
			metric_schedule_details = merged_doc.createElement("METRIC_SCHEDULE_DETAILS");

			// One normalized schedule per raw schedule, in document order.
			for (int len = 0; len <= nodeList.getLength() - 1; len++) {
				metric_schedule = merged_doc.createElement("METRIC_SCHEDULES");
				Element schedule = (Element) nodeList.item(len);
				// Concatenating with an empty string makes a null result the text null, so
				// createCDATASection always receives a string.
				strNode =  "" + getScheduleType(schedule);
				scheduleType = merged_doc.createElement("INFOLET_SCHEDULE_TYPE");
				scheduleType.appendChild(merged_doc.createCDATASection(
						"" + strNode));
				metric_schedule.appendChild(scheduleType);
				// This stays the text null for every kind other than the FIXED_FROM ones and is
				// written out like that.
				strNode = "" + getDisplayIntervalType(schedule);

				
				displayIntervalType = merged_doc.createElement("INFOLET_DISPLAY_INTERVAL_TYPE");
				displayIntervalType.appendChild(merged_doc.createCDATASection(
						"" + strNode));
				metric_schedule.appendChild(displayIntervalType);


				// Derived display interval; the null handling below depends on the string form.
				strNode = "" + getDisplayIntervalValue(schedule);
				displayInterval = merged_doc.createElement("INFOLET_DISPLAY_INTERVAL");
				// A null interval became the text null one step earlier, and is replaced by 0. A
				// DAILY schedule with no HOURLY tag therefore gets INFOLET_DISPLAY_INTERVAL 0.
				if(strNode.equals("null"))
				{
					strNode ="0";
				}
				displayInterval.appendChild(merged_doc.createCDATASection(
						"" + strNode));
				metric_schedule.appendChild(displayInterval);
				
				
				
				//Schedule xml generation Start
				String[] arrSchedule = new String[] { "DATE_FORMAT", "START_DATE","END_DATE","AMPM","WEEKDAYS","XML","COMMENTS","TIME_ZONE","VALUE","METRIC_INTERVAL","DISPLAY_INTERVAL" };
				// Copies the fixed fields in array order, so the normalized node always lists them
				// in the same order.
				for (int count = 0; count <= arrSchedule.length - 1; count++) {
					String tmp = getObjectName(schedule,arrSchedule[count]);
					// Only VALUE, METRIC_INTERVAL and DISPLAY_INTERVAL default to 0 when absent,
					// matching the nvl(...,0) applied to the same columns when they are read from
					// the database. The other fields pass through unchanged.
					if(( (arrSchedule[count].equals("VALUE"))||(arrSchedule[count].equals("METRIC_INTERVAL"))
							|| (arrSchedule[count].equals("DISPLAY_INTERVAL"))) && tmp == null )
					{
						tmp = "0";
					}

					IupXMLlayer.debuglog("IupXMLInfolet",arrSchedule[count] + " =>" + tmp);
					Element refSchedule = merged_doc.createElement(arrSchedule[count]);
					refSchedule.appendChild(merged_doc.createCDATASection(tmp));
					metric_schedule.appendChild(refSchedule);
				}

				// Each normalized schedule is appended only after all of its fields are written.
				metric_schedule_details.appendChild(metric_schedule);


			}
		}
		catch(Exception e) {
			// A failure is logged. The container keeps the schedules completed so far.
			errorlog("IupXMLInfolet","Processing Infolet schedule","Processing","" +e);
		}
		finally
		{
			try {
			SQLHelper.closeResultSet(rsresultset);
		    SQLHelper.closeStatement(stmt);
			} catch (Exception e) {}
		}
			// Null only when a failure happens before the container is created.
			// processMetricScheduleDetails then fails on it and logs.
			return metric_schedule_details;
	}

  /**
   * Builds the METRIC_SCHEDULES_DETAILS element by combining the schedules in the
   * XML with the schedules stored for the metric in the database.
   */
  public Element processMetricScheduleDetails(Connection connection, Element nodetoReplaceWith, Document doc, int object_id) {
    // The container receives one merged schedule per normalized schedule, then the comparison
    // result.
    Element metricSchedule = doc.createElement("METRIC_SCHEDULES_DETAILS");
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    String query = null;
    String section = "IUP-METRIC-SCHEDULES";
    try {
      // The IUP-METRIC-SCHEDULES structure is used for both the merge and the conversion of stored
      // rows.
      String columnstructure[][] = createstringarray(connection, section);
      /********* Get Metric Schedule *******************/
      Element XML_Metric = preapreMetricScheduleDetails(nodetoReplaceWith, doc);
      // Iterates the normalized copy, so the derived INFOLET_SCHEDULE_TYPE is available as a match
      // key.
      NodeList metricscheduledetails = XML_Metric.getElementsByTagName("METRIC_SCHEDULES");
      for (int i = 0; i <= metricscheduledetails.getLength() - 1; i++) {
        Element ce = null;
        Element el = null;
        el = (Element) metricscheduledetails.item(i);
        // Start date text as written in the XML. It is bound against the stored date formatted
        // dd-MON-yyyy, so the two must use the same text form to match.
        String UIP_Start_Date = getObjectName(el, "START_DATE");
        String UIP_End_Date = getObjectName(el, "END_DATE");
        // Schedule kind name from getScheduleType, compared against the DECODE of the stored
        // METRIC_INTERVAL_TYPE.
        String UIP_METRIC_TYPE = getObjectName(el, "INFOLET_SCHEDULE_TYPE");
        String UIP_METRIC_INTERVAL = getObjectName(el, "METRIC_INTERVAL");
        String UIP_DISPLAY_INTERVAL = getObjectName(el, "DISPLAY_INTERVAL");
        // Null and the text null both mean 0, matching the nvl(metric_interval,0) in the query. A
        // missing interval still matches a stored NULL.
        if (UIP_METRIC_INTERVAL == null)
          UIP_METRIC_INTERVAL = "0";
        else if (UIP_METRIC_INTERVAL.equals("null"))
          UIP_METRIC_INTERVAL = "0";
        // Same normalization for the display interval, matched against nvl(display_interval,0).
        if (UIP_DISPLAY_INTERVAL == null)
          UIP_DISPLAY_INTERVAL = "0";
        else if (UIP_DISPLAY_INTERVAL.equals("null"))
          UIP_DISPLAY_INTERVAL = "0";
        // The end date takes part in the match only when the XML has one. Without it, a stored row
        // matches whatever its end date.
        boolean hasEndDate = UIP_End_Date != null && !UIP_End_Date.equals("null");
        // 1. check for the specific schedule details
        if (object_id != 0) {
          // A stored schedule matches on start date text, metric interval, schedule kind and
          // display interval. The DECODE turns METRIC_INTERVAL_TYPE 1 to 7 into the names
          // getScheduleType yields. VALUE is the day of month of the run time, AMPM its meridian
          // and DATE_FORMAT the run time as yyyy-mm-dd'T'HH:MI:SS.
          query = "SELECT  nvl(DISPLAY_INTERVAL,0) AS DISPLAY_INTERVAL,nvl(METRIC_INTERVAL,0) AS METRIC_INTERVAL,"
              + "DECODE(METRIC_INTERVAL_TYPE,1,'FIXED_FROM_START_TIME',2,'FIXED_FROM_RUN_COMPLETION',3,'DAILY',4,'FIXED_BY_DAY_TIME',5,'MONTHLY',6,'SPECIFIC_DATE_TIME',7,'HOURLY') INFOLET_SCHEDULE_TYPE,"
              + "UPPER(si_iup_sv.si_xml_get_display_value('DISP_IN_TYPE', DISPLAY_INTERVAL_TYPE)) AS INFOLET_DISPLAY_INTERVAL_TYPE,"
              + "nvl(DISPLAY_INTERVAL,0)  AS INFOLET_DISPLAY_INTERVAL,TO_CHAR(METRIC_TIME_OF_RUN,'yyyy-mm-dd\"T\"HH:MI:SS')"
              + " DATE_FORMAT,TO_CHAR(metric_time_of_run,'AM') AS AMPM,si_iup_sv.si_xml_get_display_value('DAY_OF_WEEK', METRIC_DAY_OF_RUN) AS WEEKDAYS,nvl(TO_CHAR(metric_time_of_run,'DD'),0)  VALUE,"
              + "TO_CHAR(START_DATE,'dd-MON-yyyy')as START_DATE,to_char(end_date,'dd-MON-yyyy') as END_DATE,XML,COMMENTS,si_iup_sv.si_xml_get_timezone(TIMEZONE_ID) AS TIME_ZONE "
              + "FROM SI_METRIC_SCHEDULES where metric_id=" + object_id + " AND TO_CHAR(START_DATE,'dd-MON-yyyy')=?"
              + " and  nvl(metric_interval,0)=?"
              + " and DECODE(METRIC_INTERVAL_TYPE,1,'FIXED_FROM_START_TIME',2,'FIXED_FROM_RUN_COMPLETION',3,'DAILY',4,'FIXED_BY_DAY_TIME',5,'MONTHLY',6,'SPECIFIC_DATE_TIME',7,'HOURLY')=?"
              + " and nvl(display_interval,0)=? ";
          // Adds a fifth placeholder only when there is an end date to bind.
          if (hasEndDate) {
            query = query + " and TO_CHAR(END_DATE,'dd-MON-yyyy')=?";
          }
        } else
          query = failed_query;
        debuglog("IupXMLInfolet", query);
        pstmt = SQLHelper.prepareStatement(connection, query);
        if (pstmt != null) {
          // bind the schedule values read from the XML
          if (object_id != 0) {
            // Binding follows the placeholder order. The end date takes position 5 only when it
            // was added to the query.
            pstmt.setString(1, UIP_Start_Date);
            pstmt.setString(2, UIP_METRIC_INTERVAL);
            pstmt.setString(3, UIP_METRIC_TYPE);
            pstmt.setString(4, UIP_DISPLAY_INTERVAL);
            if (hasEndDate)
              pstmt.setString(5, UIP_End_Date);
          }
          rs = SQLHelper.executeQuery(connection, pstmt);
          // The merge uses METRIC_SCHEDULES as both the node name and the output tag.
          ce = combineXMLandDatabaseValues(rs, el, doc, "METRIC_SCHEDULES",
              columnstructure, "METRIC_SCHEDULES", section, connection);
          metricSchedule.appendChild(ce);
          SQLHelper.closeResultSet(rs);
          SQLHelper.closeStatement(pstmt);
        }
      }
      // 2. check for the total schedule/Extra database schedule
      if (object_id != 0)
        query = "SELECT  nvl(DISPLAY_INTERVAL,0) AS DISPLAY_INTERVAL,nvl(METRIC_INTERVAL,0) AS METRIC_INTERVAL,"
            + "DECODE(METRIC_INTERVAL_TYPE,1,'FIXED_FROM_START_TIME',2,'FIXED_FROM_RUN_COMPLETION',3,'DAILY',4,'FIXED_BY_DAY_TIME',5,'MONTHLY',6,'SPECIFIC_DATE_TIME',7,'HOURLY') INFOLET_SCHEDULE_TYPE,"
            + "UPPER(si_iup_sv.si_xml_get_display_value('DISP_IN_TYPE', DISPLAY_INTERVAL_TYPE)) AS INFOLET_DISPLAY_INTERVAL_TYPE,"
            + "nvl(DISPLAY_INTERVAL,0)  AS INFOLET_DISPLAY_INTERVAL,TO_CHAR(METRIC_TIME_OF_RUN,'yyyy-mm-dd\"T\"HH:MI:SS')"
            + " DATE_FORMAT,TO_CHAR(metric_time_of_run,'AM') AS AMPM,si_iup_sv.si_xml_get_display_value('DAY_OF_WEEK', METRIC_DAY_OF_RUN) AS WEEKDAYS,nvl(TO_CHAR(metric_time_of_run,'DD'),0)  VALUE,"
            + "TO_CHAR(START_DATE,'dd-MON-yyyy')as START_DATE,to_char(end_date,'dd-MON-yyyy') as END_DATE,XML,COMMENTS,si_iup_sv.si_xml_get_timezone(TIMEZONE_ID) AS TIME_ZONE "
            + "FROM SI_METRIC_SCHEDULES where metric_id=" + object_id + "";
      else
        query = failed_query;
      // Logs the full-set query before it runs.
      debuglog("IupXMLInfolet", query);
      pstmt = SQLHelper.prepareStatement(connection, query);
      if (pstmt != null) {
        rs = SQLHelper.executeQuery(connection, pstmt);
        // The stored schedules are compared with XML_Metric, the normalized copy, keyed on display
        // interval, start date, end date, schedule kind and metric interval together.
        metricSchedule = checkNodesToDelete(metricSchedule,
            GetResultsetNodes(rs, columnstructure, doc, "METRIC_SCHEDULES",
                "DATABASE_XML"), XML_Metric, "METRIC_SCHEDULES", doc,
            columnstructure, new String[] { "DISPLAY_INTERVAL", "START_DATE", "END_DATE", "INFOLET_SCHEDULE_TYPE", "METRIC_INTERVAL" },
            "METRIC_SCHEDULES", "SINGLENODE", section, connection);
        SQLHelper.closeResultSet(rs);
        SQLHelper.closeStatement(pstmt);
      }
    } catch (Exception e) {
      // A failure is logged and the partly built container is returned.
      errorlog("IupXMLInfolet", "Processing Infolet schedule", "Processing", "" + e);
    } finally {
      try {
        SQLHelper.closeResultSet(rs);
        SQLHelper.closeStatement(pstmt);
      } catch (Exception e) {
      }
    }
    return metricSchedule;
  }

  /**
   * Returns the merged METRIC_TYPE element. The result is null when the XML has no METRIC_TYPE
   * node, when the statement cannot be prepared, or when an exception occurs.
   */
  public Element processMetricTypeDetails(Connection connection, Element nodetoReplaceWith, Document doc, int object_id) {
    ResultSet rs = null;
    PreparedStatement pstmt = null;
    String section = "IUP-METRIC-TYPE";
    Element ce = null;
    String string_table_name = null;
    try {
      // Concatenating with an empty string makes a missing type the text null.
      string_table_name = "" + getObjectName(nodetoReplaceWith, "INFOLET_TYPE", "INFOLET_SPEC");
      String columnstructure[][] = null;
      /******** get Metric Type *******************************/
      NodeList list = nodetoReplaceWith.getElementsByTagName("METRIC_TYPE");
      String query;
      Element xmlchild = doc.createElement("INFOLET_TYPE");
      xmlchild.appendChild(doc.createCDATASection(string_table_name));
      // The query has no placeholders; the metric id and the inherited enterpriseid are
      // concatenated. SUBSTR(COMPOSITE_VIEW_NAME,4,LENGTH-6) drops the first three and last three
      // characters, so a 12-character name yields characters 4 to 9. Rows with metric_type NULL or
      // 0 are excluded.
      query = "SELECT si_iup_sv.SI_XML_GET_DISPLAY_VALUE('METRIC_TYPE',METRIC_TYPE)  AS INFOLET_TYPE,METRIC_SQL as METRIC_EXPRESSION,INCREMENTAL_FLAG AS INCREMENTAL_DATA,SUBSTR(COMPOSITE_VIEW_NAME,4,LENGTH(COMPOSITE_VIEW_NAME)-6) REGISTER_OBJECT,COMPOSITE_EXPRESSION,XML,COMMENTS FROM SI_METRICS_T WHERE metric_id=" + object_id
          + " AND NVL(metric_type,0)<>0 " + " and enterprise_id=" + enterpriseid + "";
      pstmt = SQLHelper.prepareStatement(connection, query);
      if (pstmt != null) {
        rs = SQLHelper.executeQuery(connection, pstmt);
        // The column structure is built only after the query is prepared, so a failed prepare
        // skips it.
        columnstructure = createstringarray(connection, section);
        // The same result set is handed to every merge. ce keeps only the result for the last
        // METRIC_TYPE node.
        for (int i = 0; i <= list.getLength() - 1; i++) {
          // The node name is the first infolet-type tag found by getInfolettype, so the
          // type-specific subtree is the one merged.
          ce = combineXMLandDatabaseValues(rs, (Element) list.item(i), doc,
              getInfolettype(nodetoReplaceWith), columnstructure, "METRIC_TYPE", section,
              connection);
        }
        SQLHelper.closeResultSet(rs);
        SQLHelper.closeStatement(pstmt);
      }
    } catch (Exception e) {
      // A failure is logged and ce is returned as it stands.
      errorlog("IupXMLInfolet", "Processing Infolet Type", "Processing", "" + e);
    } finally {
      try {
        SQLHelper.closeResultSet(rs);
        SQLHelper.closeStatement(pstmt);
      } catch (Exception e) {
      }
    }
    return ce;
  }

  /**
   * Turns one section of the given XML into the list getArrayList builds for it. The section keys
   * match the first column of objectListArray, each paired with its template and element tag. An
   * unknown key, or any failure, returns null.
   */
  public ArrayList processMetricDetails(Connection connection, String xml, String section) {
    ArrayList db_xml = null;
    Element nodetoReplaceWith = null;
    String columnstructure[][] = null;
    try {
      // Parses the given XML; parse errors land in the catch and give null.
      nodetoReplaceWith = parseSysmtemiXML(xml).getDocumentElement();
      // check for infolet ,metric details
      if (section.equals("ByDefault")) {
        // Details section, using the IUP-METRIC-DETAILS structure and METRIC_DETAILS nodes.
        columnstructure = createstringarray(connection, "IUP-METRIC-DETAILS");
        db_xml = getArrayList(nodetoReplaceWith, columnstructure, "METRIC_DETAILS",
            connection);
      }
      // check for infolet , metric type details
      else if (section.equals("metrictype")) {
        columnstructure = createstringarray(connection, "IUP-METRIC-TYPE");
        db_xml = getArrayList(nodetoReplaceWith, columnstructure, "METRIC_TYPE",
            connection);
      }
      // check for infolet , metric schedule details
      else if (section.equals("metricschedules")) {
        columnstructure = createstringarray(connection, "IUP-METRIC-SCHEDULES");
        db_xml = getArrayList(nodetoReplaceWith, columnstructure, "METRIC_SCHEDULES",
            connection);
      }
      // check for infolet , metric column details
      else if (section.equals("metriccolumns")) {
        columnstructure = createstringarray(connection, "IUP-METRIC-COLUMNS");
        db_xml = getArrayList(nodetoReplaceWith, columnstructure, "INFOLET_FIELDS",
            connection);
      }
      // check for infolet , metric parameter details
      else if (section.equals("metricparameters")) {
        columnstructure = createstringarray(connection, "IUP-METRIC-PARAMETERS");
        db_xml = getArrayList(nodetoReplaceWith, columnstructure, "METRIC_PARAMETER",
            connection);
      }

      // check for infolet , metric filters details
      else if (section.equals("metricfilters")) {
        columnstructure = createstringarray(connection, "IUP-METRIC-FILTERS");
        db_xml = getArrayList(nodetoReplaceWith, columnstructure, "METRIC_FILTER",
            connection);
      }

      // check for infolet , filter parameters details
      else if (section.equals("filterparameters")) {
        columnstructure = createstringarray(connection, "IUP-FILTER_PARAMETERS");
        db_xml = getArrayList(nodetoReplaceWith, columnstructure, "METRIC_FILTER_PARAMETER",
            connection);
      }
    } catch (Exception e) {
      // Failures are logged and leave db_xml null.
      errorlog("IupXMLInfolet", "Processing Infolet", "showExecutionPlan", "" + e);
    }
    return db_xml;
  }

  /**
   * Returns false as soon as a DEPENDENT_NAME text equals name exactly; the comparison is
   * case-sensitive. Null node texts never match, and an element with no DEPENDENT_NAME yields
   * true.
   */
  public boolean getUniqueName(Element NodetoReplaceWith, String name) {
    boolean unique = true;
    NodeList list = NodetoReplaceWith.getElementsByTagName("DEPENDENT_NAME");
    for (int i = 0; i <= list.getLength() - 1; i++) {
      String value = getTheNodeValue(list.item(i));
      if (value != null) {
        if (value.equals(name)) {
          unique = false;
          break;
        }
      }
    }
    return unique;
  }

  /**
   * Returns one map per DEPENDENT element, with keys object_name, object_type and user_name taken
   * from DEPENDENT_NAME, DEPENDENT_TYPE and DEPENDENT_USER. A parse failure is swallowed and
   * returns the maps collected so far, possibly none.
   */
  public ArrayList getDependancyList(Connection connection, String xml, String parentobjectname, int parentobjectId) {
    ArrayList list = new ArrayList();
    Element nodetoReplaceWith = null;
    try {
      nodetoReplaceWith = parseSysmtemiXML(xml).getDocumentElement();
      NodeList dependentdetails = nodetoReplaceWith.getElementsByTagName("DEPENDENT");
      debuglog("IupXMLInfolet", "no of dependent " + dependentdetails.getLength());
      for (int i = 0; i <= dependentdetails.getLength() - 1; i++) {
        // A new map per dependent, so list entries never share state.
        HashMap map = new HashMap();
        Element ele = (Element) dependentdetails.item(i);
        String object_name = getObjectName(ele, "DEPENDENT_NAME");
        String object_type = getObjectName(ele, "DEPENDENT_TYPE");
        String object_user = getObjectName(ele, "DEPENDENT_USER");
        map.put("object_name", object_name);
        map.put("object_type", object_type);
        map.put("user_name", object_user);
        list.add(map);
      }
    } catch (Exception e) {

    }
    return list;
  }

  /**
   * Gathers distinct SOURCE_INFOLET_NAME values, first from the metric parameters, then from
   * filter parameters, as DEPENDENT entries of type Infolet with an empty user. Checking each name
   * against the list built so far keeps it once: two parameters sourcing the same infolet add one
   * entry.
   */
  public Element getdependancy(Connection connection, Element nodetoreplacewith, Document doc) {
    Element dependentlist = null;
    try {
      String columnstructure[][] = createstringarray(connection, "IUP-METRIC-PARAMETERS");
      dependentlist = doc.createElement("DEPENDENT_LIST");
      // Parameter rows come from getXMLHashMap and are cleaned against the same structure before
      // reading.
      ArrayList db_Parameterlist = getXMLHashMap(nodetoreplacewith, columnstructure,
          "METRIC_PARAMETER", connection, "IUP-METRIC-PARAMETERS");
      for (int i = 0; i <= db_Parameterlist.size() - 1; i++) {
        HashMap map = (HashMap) db_Parameterlist.get(i);
        HashMap data = CleanHashmap(map, columnstructure);
        // Parameters without a source infolet add nothing.
        if (data.get("SOURCE_INFOLET_NAME") != null) {
          // Uniqueness is checked against the list being built, not the input.
          if (getUniqueName(dependentlist, data.get("SOURCE_INFOLET_NAME") + "") == true) {
            Element dependent = doc.createElement("DEPENDENT");
            Element dependentname = doc.createElement("DEPENDENT_NAME");
            dependentname.appendChild(doc.createCDATASection(data.get("SOURCE_INFOLET_NAME") + ""));
            Element dependenttype = doc.createElement("DEPENDENT_TYPE");
            dependenttype.appendChild(doc.createCDATASection("Infolet"));
            Element dependentuser = doc.createElement("DEPENDENT_USER");
            dependentuser.appendChild(doc.createCDATASection(""));
            dependent.appendChild(dependentname);
            dependent.appendChild(dependenttype);
            dependent.appendChild(dependentuser);
            dependentlist.appendChild(dependent);
          }
        }
      }
      /****Get the dependency List for filter Parameters*********/
      String filter_columnstructure[][] = createstringarray(connection, "IUP-FILTER_PARAMETERS");
      // Filter parameters are read from each METRIC_FILTER__PARAMETER_DETAILS element and its
      // METRIC_FILTER_PARAMETERS children.
      NodeList METRIC_FILTER_PARAMETER_DETAILS = nodetoreplacewith.getElementsByTagName("METRIC_FILTER__PARAMETER_DETAILS");
      for (int i = 0; i <= METRIC_FILTER_PARAMETER_DETAILS.getLength() - 1; i++) {
        debuglog("IupXMLInfolet",
            "METRIC_FILTER__PARAMETER_DETAILS=" + METRIC_FILTER_PARAMETER_DETAILS.getLength());

        Element dependent = (Element) METRIC_FILTER_PARAMETER_DETAILS.item(i);
        NodeList filterparam = dependent.getElementsByTagName("METRIC_FILTER_PARAMETERS");
        for (int j = 0; j <= filterparam.getLength() - 1; j++) {
          // Each group is converted with the IUP-FILTER_PARAMETERS structure, then cleaned below.
          ArrayList param = getXMLHashMap((Element) filterparam.item(j), filter_columnstructure,
              "METRIC__FILTER_PARAMETER", connection, "IUP-FILTER_PARAMETERS");
          for (int k = 0; k <= param.size() - 1; k++) {
            HashMap map = (HashMap) param.get(k);
            HashMap data = CleanHashmap(map, filter_columnstructure);
            if (data.get("SOURCE_INFOLET_NAME") != null) {
              // Shares the same uniqueness check, so a name already added from metric parameters
              // is not repeated.
              if (getUniqueName(dependentlist, data.get("SOURCE_INFOLET_NAME") + "")) {
                Element dependentchild = doc.createElement("DEPENDENT");
                Element dependentname = doc.createElement("DEPENDENT_NAME");
                dependentname.appendChild(doc.createCDATASection(data.get("SOURCE_INFOLET_NAME") + ""));
                Element dependenttype = doc.createElement("DEPENDENT_TYPE");
                dependenttype.appendChild(doc.createCDATASection("Infolet"));
                Element dependentuser = doc.createElement("DEPENDENT_USER");
                dependentuser.appendChild(doc.createCDATASection(""));
                dependentchild.appendChild(dependentname);
                dependentchild.appendChild(dependenttype);
                dependentchild.appendChild(dependentuser);
                dependentlist.appendChild(dependentchild);
              }
            }
          }
        }
      }
    } catch (Exception e) {

    }
    // Null only if the failure happened before the list element was created.
    return dependentlist;
  }

	/** Import of Infolets*/
/* Processing Infolet Metadata   and  creating the result xml */
public String createResultXML(Connection dbConnection,String xmlfilepath)
{


    ResultSet  rs = null;
    PreparedStatement stmt = null;
    final String functionName = "IupXMLInfolet";
    final String xmlTag="IUP-METRIC-TYPE";
    String xmlTag1 = "IUP-METRIC-DETAILS";
    String metric_name = null;
    String metric_type = null;
    String sqlString = null;


    // str first holds the RESULT_XML value and is replaced by the output name only after the
    // document is written. A failure before that returns null or the RESULT_XML value.
    String str = null;
    int metricId = 0;
    try {
     // Creating the systemi xml document
     Document systemidoc = createSystemiXML();

     // The argument is handed directly to parseSysmtemiXML. Callers pass both XML text and the
     // value returned by an earlier call.
     Document doc = parseSysmtemiXML(xmlfilepath);
     Element element = doc.getDocumentElement();

     // The output root takes the input root's tag name but belongs to the new document, so every
     // merged section is built there.
     Element systemiElement = systemidoc.createElement(element.getNodeName());

      str = getObjectName(element,"RESULT_XML");
      // The infolet name drives the metric id lookup and the bound parameter of the details query.
      metric_name = getObjectName(element,"INFOLET_NAME");
      debuglog("IupXMLInfolet","object name" + metric_name);
      
      metric_type = getObjectName(element,"INFOLET_TYPE");
      String metric_version = getObjectName(element,"VERSION_NUMBER");
      // 0 means the infolet is not stored for this enterprise. Every section method then runs
      // failed_query, and the document is built from the XML alone.
      metricId=convert.getMetricId(dbConnection,enterpriseid,metric_name);
    // SI-IUP_DETAILS node fetched from Metadata

sqlString = "SELECT si_iup_sv.SI_XML_GET_DISPLAY_VALUE('METRIC_TYPE',METRIC_TYPE) "+
            " AS INFOLET_TYPE,METRIC_NAME AS INFOLET_NAME,"+
            "si_iup_sv.SI_XML_GET_DISPLAY_VALUE('METRIC_OUTPUT_TYPE',"+
            "METRIC_OUTPUT_TYPE) AS OUTPUT_TYPE,"+
            "si_iup_sv.SI_XML_GET_DISPLAY_VALUE('METRIC_CATEGORY',METRIC_CATEGORY) AS CATEGORY,DESCRIPTION,TO_CHAR(START_DATE,'dd-MON-yyyy') as START_DATE,"+
            "to_char(end_date,'dd-MON-yyyy') as END_DATE,"+
            "PARAMETER_FLAG AS PARAMETERS,si_iup_sv.SI_XML_GET_DISPLAY_VALUE('METRIC_RUN_MODE',METRIC_RUN_MODE)AS METRIC_RUN_MODE,ARCHIVE_FLAG AS HISTORY,ARCHIVE_PERIOD_INTERVAL,"+
            "si_iup_sv.SI_XML_GET_DISPLAY_VALUE('ARCHIVE_DISP_IN_TYPE',ARCHIVE_PERIOD_INTERVAL_TYPE) ARCHIVE_PERIOD_INTERVAL_TYPE,"+
            "METRIC_VALIDATED_FLAG,METRIC_READY_FLAG,(SELECT application_name from si_ent_applications where "+
            "application_id=si_metrics_t.application_id) AS APPLICATION_NAME  "+
            "FROM SI_METRICS_T WHERE "+
            "metric_NAME=trim(?) AND NVL(metric_type," +
            "0)<>0  and enterprise_id=" + enterpriseid + "";


      // The details query matches the trimmed name bound as its parameter, excludes rows whose
      // metric_type is NULL or 0, and gets APPLICATION_NAME from a correlated subquery. The
      // enterprise id is concatenated.
      stmt = SQLHelper.prepareStatement(dbConnection,sqlString);



     // A failed prepare skips the details merge but still lets the other sections run.
     if (stmt != null) {
      // metric name is bound as a parameter
      stmt.setString(1, metric_name);
      rs = SQLHelper.executeQuery(dbConnection,stmt);

      // The details merge uses INFOLET_SPEC as the node name and METRIC_DETAILS as the output tag,
      // with the IUP-METRIC-DETAILS structure built inline.
      systemiElement.appendChild(combineXMLandDatabaseValues(rs,element,
       systemidoc,"INFOLET_SPEC",
       createstringarray(dbConnection,xmlTag1),"METRIC_DETAILS",
       xmlTag1,dbConnection));

       SQLHelper.closeResultSet(rs);
       SQLHelper.closeStatement(stmt);

     }

    // Metric type
    createstringarray(dbConnection,xmlTag);
    // Sections are appended in a fixed order: details, type, schedules, columns, parameters,
    // filters, filter parameters. processMetricTypeDetails can return null, which is passed to
    // appendChild unchecked.
    systemiElement.appendChild(processMetricTypeDetails(dbConnection,
                                                         element,systemidoc,metricId));

    // Schedule

    Element scheduleElement = processMetricScheduleDetails(dbConnection,element,systemidoc,metricId);
    // The schedule element is appended only when it is not null.
    if(scheduleElement != null)
    systemiElement.appendChild(scheduleElement);

    // Metric Columns
     xmlTag1 = "IUP-METRIC-COLUMNS";
     createstringarray(dbConnection,xmlTag1);
     systemiElement.appendChild(processMetricColumnDetails(dbConnection,element,systemidoc,metricId));


    // metric Parameter Details
    xmlTag1 = "IUP-METRIC-PARAMETERS";
     createstringarray(dbConnection,xmlTag1);
     systemiElement.appendChild(processMetricParameterDetails(dbConnection,element,systemidoc,metricId));

     // Filters are appended before filter parameters, the same order the import paths process
     // them.
     systemiElement.appendChild(processMetricFilterDetails(dbConnection,element,systemidoc,metricId));

     systemiElement.appendChild(processMetricFilterParameterDetails(dbConnection,element,systemidoc,metricId));

    // The combined element goes through the inherited getUpdatedElement before being written.
    Element updatedElement = getUpdatedElement(systemiElement,systemidoc);
    // The output name is the argument with .result appended. documentToString receives it together
    // with the document, and the same string is returned.
    str = xmlfilepath + ".result";
    documentToString(systemidoc,updatedElement,str);
    //leave the DB connection open.



      } catch (Exception e){
      // A failure is logged and str is returned as it stood at that point.
      errorlog(functionName,"Processing Infolet","showExecutionPlan",""+ e);
    } finally
    {
          try {
               SQLHelper.closeResultSet(rs);
                SQLHelper.closeStatement(stmt);
            } catch (Exception ee) {
            }
     }
     // Callers pass this value straight to parseSysmtemiXML.
     return(str);

  }
 /**
  * Returns CREATE as soon as the details section, the type section or any INFOLET_FIELDS node
  * resolves to CREATE under the given key. Otherwise it returns the last flag computed, which its
  * only caller compares with CREATE.
  */
 private  String checkTableCreation(Connection conn,Element element,String xmlTag1) {

     String operationflag = "";
    // Concatenation turns a null from getOperationdetails into the text null.
    operationflag = operationflag + getOperationdetails(conn,xmlTag1,
        getObjectName(element, "Process_Instruction", "METRIC_DETAILS"));
    if (operationflag.equals("CREATE")) {
        return operationflag;
            }
      operationflag = "";
    operationflag = operationflag + getOperationdetails(conn,xmlTag1,
        getObjectName(element, "Process_Instruction", "METRIC_TYPE"));
 if (operationflag.equals("CREATE")) {
        return operationflag;
      }

    // Columns are checked one by one only when neither the details nor the type section asked for
    // CREATE.
    NodeList nlist = element.getElementsByTagName("INFOLET_FIELDS");

    List flaglist = new ArrayList();
      for(int k=0;k <= nlist.getLength()-1;k++) {
       Element newelement = (Element)nlist.item(k);
       String objectName = getObjectName(newelement,"Process_Instruction","INFOLET_FIELDS");
      operationflag = "" +
          getOperationdetails(conn, xmlTag1,
                              objectName);
      if (operationflag.equals("CREATE")) {

          return operationflag;

      }
  }

  // With no INFOLET_FIELDS this is the flag from the type section.
  return operationflag;

  }
  /**
   * Runs only when checkTableCreation reports CREATE under IUP-METRIC-TABLES. Unless the details
   * operation is INSERT, the stored object is first unimplemented; then process_ready is called
   * for the metric. Each of the two calls commits or rolls back on its own.
   */
  private void processCreateTableView(Connection conn,int metricId,Element element)
  {

    final String FUNCTION_NAME = "IupXMLInfolet";
    CallableStatement calstmt = null;
    String operationflag = "";

   // The key IUP-METRIC-TABLES decides table creation, separate from the keys used for row
   // changes.
   operationflag = checkTableCreation(conn,element,"IUP-METRIC-TABLES");
    if (!operationflag.equals("CREATE")) {
      return;
    }

    /* Drop table processing */
    if (!new StringBuffer().append("")
        .append(getOperationdetails(conn, "IUP-METRIC-DETAILS",
                                    getObjectName(element, "Process_Instruction",
        "METRIC_DETAILS")))
        .toString().equals(
        "INSERT")) {
      // Reached only when the details operation under IUP-METRIC-DETAILS is anything but INSERT.
      // The unimplement procedure runs before process_ready.
      try {
        HashMap parameterValues = new HashMap();
        parameterValues.put("x_metric_id", String.valueOf(metricId));

        // Only x_metric_id is supplied. The code reads the error code and message from positions 2
        // and 3.
        calstmt = SQLHelper.prepareCallableStatement(conn, create_view,
            createpara_view, this.STORED_PROC_NAME_UNIMPLEMENT_TABLE,
            parameterValues, false);
        calstmt.execute();
        int error_code = calstmt.getInt(2);
        String error_message = calstmt.getString(3);
        calstmt.close();

        // A non-zero code rolls back, a zero commits, and the method then goes on to process_ready
        // in either case.
        if (error_code != 0) {
          conn.rollback();

        } else {
          conn.commit();
        }

      } catch (SQLException sqle) {

        // A failure here is logged and process_ready is still attempted below.
        errorlog(FUNCTION_NAME,
                 "Creating si_xxx_t table for Infolet(Unimplement)",
                 operationflag, "" + sqle);

      } catch (Exception ex) {

        errorlog(FUNCTION_NAME,
                 "Creating si_xxx_t table for Infolet(Unimplement)",
                 operationflag, "" + ex);

      } finally {
        try {

          if (calstmt != null) {
            calstmt.close();
          }

        } catch (Exception e) {
        }
      }
    }
         /** Create Table and View Processing ***/

    debuglog(FUNCTION_NAME,operationflag);
  // Always true at this point, since the method returned earlier for any other flag.
  if(operationflag.equals("CREATE"))
  {
    calstmt = null;
    try {

              HashMap parameterValues = new HashMap();
              parameterValues.put("x_metric_id",String.valueOf(metricId));
              // Same three-slot binding as the unimplement call, with only the metric id as input.
              calstmt = SQLHelper.prepareCallableStatement(conn,create_view,
                                  createpara_view, this.STORED_PROC_NAME_CREATETABLE,parameterValues, false);
              calstmt.execute();
              int error_code =calstmt.getInt(2);
              String error_message = calstmt.getString(3);
              debuglog(FUNCTION_NAME, "Error code:"+error_code);
             calstmt.close();

             debuglog(FUNCTION_NAME,"Table creation error code:" + error_code);

             // -100 is accepted like 0 and committed. Any other non-zero code rolls back and logs
             // the message.
             if (error_code != 0 && error_code != -100 ) {
                   conn.rollback();
                   errorlog(FUNCTION_NAME,"Creating si_xxx_t table for Infolet",operationflag,""+error_message);
             }
             else
             {
                conn.commit();
             }


    } catch (SQLException sqle) {
           errorlog(FUNCTION_NAME,"Creating si_xxx_t table for Infolet",operationflag,""+sqle);
        } catch(Exception ex)
        {
          errorlog(FUNCTION_NAME,"Creating si_xxx_t table for Infolet",operationflag,""+ex);
        } finally {
          // Closed through SQLHelper whether or not the call succeeded.
          SQLHelper.closeStatement(calstmt);
        }
}
  }

  /**
   * Calls edit_metric_sql only when the METRIC_TYPE lookup of the given type text returns 2 or 8.
   * It commits on a zero code and rolls back and logs otherwise.
   */
  private void processEditMetricSql(Connection conn,int metricId,String MetricType) {
   final String FUNCTION_NAME = "IupXMLInfolet";
    CallableStatement calstmt = null;
    String operationflag = "Update Metric_sql column";
    try {
       // MetricType is the INFOLET_TYPE text from the raw XML, so the lookup maps display text to
       // the stored code.
       int metric_type  = convert.getLookups(conn,"METRIC_TYPE",""+MetricType);

       if(metric_type ==2 || metric_type ==8)
       {
           debuglog(FUNCTION_NAME,"updating the composite_ infolet");
      HashMap parameterValues = new HashMap();
      parameterValues.put("x_metric_id",String.valueOf(metricId));

      // Binds only x_metric_id, through the same three-slot arrays as process_ready, and reads the
      // result from positions 2 and 3.
      calstmt = SQLHelper.prepareCallableStatement(conn,create_view, createpara_view, this.STORED_PROC_NAME_EDIT_METRIC_SQL,parameterValues, false);
      calstmt.execute();
       int error_code =calstmt.getInt(2);
       String error_message = calstmt.getString(3);
       debuglog(FUNCTION_NAME, "Error code:"+error_code);
       calstmt.close();

       if (error_code != 0 ) {
                   conn.rollback();
                   errorlog(FUNCTION_NAME,"Importing   Infolet Create or Alter si_xxx_t table ",operationflag,""+error_message);
       }
       else
       {
                conn.commit();
       }
       }

     } catch (SQLException sqle) {
           errorlog(FUNCTION_NAME,"Importing   Infolet Create or Alter si_xxx_t table ",operationflag,""+sqle);
        } catch(Exception ex)
        {
             errorlog(FUNCTION_NAME,"Importing   Infolet Create or Alter si_xxx_t table ",operationflag,""+ex);
        } finally {
                  try {

                 if (calstmt != null)
                 calstmt.close();

                 } catch (Exception e) {
                 }
}
  }

	/**
	 * Runs the same insert, update and delete steps for one filter parameter as
	 * processMetricFilterParamDBChange. Here the operation arrives as mode instead of from
	 * IUP_MESSAGE, resp is the filter id, and metId fills the enterprise id slots. resp is
	 * returned unchanged. A mode other than INSERT, UPDATE or DELETE runs only the column lookups.
	 */
	public int processMetricFilterParamDBChangeOperation(Connection conn,
			HashMap tempMap, int resp, int metId, String mode) {
		HashMap paramMap = tempMap;
		CallableStatement cs = null;
		// Resets the shared static creator fields before they are copied into the map.
		createdby = 1;
		lastupdatedby = 1;

		Connection c = conn;
		try {
			HashMap paramHash = new HashMap();
			// DATA_TYPE and LOV_TYPE text become ids before any branch, so every mode pays for
			// both lookups.
			int paramtype = convert.getDataType(c, "" + paramMap.get("DATA_TYPE"));
			int filterParameterlookups = convert.getLookups(c, "FIELD_TYPE", ""
					+ paramMap.get("LOV_TYPE"));
			PreparedStatement getcolumnname = null;
			ResultSet colresult = null;
			String sourcecolumnname = null;
			String sourcedispcolumnname = null;
			try {
				// Finds the USER_COLUMN_NAME of the source infolet's result column, with the
				// infolet resolved by a subquery on name and enterprise. The name stays null when
				// no row matches, and a failure is logged without stopping the operation.
				String getcolnamequery = "SELECT USER_COLUMN_NAME FROM si_metric_columns"
						+ " WHERE METRIC_ID=(select metric_id from si_metrics_t where enterprise_id=?"
						+ " and  metric_name=?) and RESULT_COLUMN_NAME=?";
				getcolumnname = SQLHelper.prepareStatement(c, getcolnamequery);
				if (getcolumnname != null) {
					getcolumnname.setInt(1, metId);
					getcolumnname.setString(2, "" + paramMap.get("SOURCE_INFOLET_NAME"));
					getcolumnname.setString(3, "" + paramMap.get("SOURCE_INFOLET_COLUMN"));
					debuglog("IupXMLInfolet", "query..." + getcolnamequery);
					colresult = SQLHelper.executeQuery(c, getcolumnname);
					// Only the first matching row is used.
					if (colresult.next()) {
						sourcecolumnname = colresult.getString(1);
					}
					SQLHelper.closeResultSet(colresult);
					SQLHelper.closeStatement(getcolumnname);
				}
			} catch (SQLException se) {
				errorlog("IupXMLInfolet", "Importing  Infolet Filters..Filtername.."
						+ paramMap.get("FILTER_NAME") + "..ParameterName.."
						+ paramMap.get("PARAM_NAME"),
						mode,
						"" + se);
			} catch (Exception e) {
				errorlog("IupXMLInfolet", "Importing  Infolet Filters..Filtername.."
						+ paramMap.get("FILTER_NAME") + "..ParameterName.."
						+ paramMap.get("PARAM_NAME"),
						mode,
						"" + e);
			} finally {
				SQLHelper.closeResultSet(colresult);
				SQLHelper.closeStatement(getcolumnname);
			}
			try {
				// The same lookup, for the source display column.
				String getcolnamequery = "SELECT USER_COLUMN_NAME FROM si_metric_columns"
						+ " WHERE METRIC_ID=(select metric_id from si_metrics_t where enterprise_id=?"
						+ " and  metric_name=?) and RESULT_COLUMN_NAME=?";
				getcolumnname = SQLHelper.prepareStatement(c, getcolnamequery);
				if (getcolumnname != null) {
					getcolumnname.setInt(1, metId);
					getcolumnname.setString(2, "" + paramMap.get("SOURCE_INFOLET_NAME"));
					getcolumnname.setString(3, "" + paramMap.get("SOURCE_DISPLAY_COLUMN"));
					debuglog("IupXMLInfolet", "query..." + getcolnamequery);
					colresult = SQLHelper.executeQuery(c, getcolumnname);
					if (colresult.next()) {
						sourcedispcolumnname = colresult.getString(1);
					}
					SQLHelper.closeResultSet(colresult);
					SQLHelper.closeStatement(getcolumnname);
				}
			} catch (SQLException se) {
				errorlog("IupXMLInfolet", "Importing  Infolet Filters..Filtername.."
						+ paramMap.get("FILTER_NAME") + "..ParameterName.."
						+ paramMap.get("PARAM_NAME"),
						mode,
						"" + se);
			} catch (Exception e) {
				errorlog("IupXMLInfolet", "Importing  Infolet Filters..Filtername.."
						+ paramMap.get("FILTER_NAME") + "..ParameterName.."
						+ paramMap.get("PARAM_NAME"),
						mode,
						"" + e);
			} finally {
				SQLHelper.closeResultSet(colresult);
				SQLHelper.closeStatement(getcolumnname);
			}
			if (mode.equals("INSERT")) {
				debuglog("IupXMLInfolet", "filter id" + resp);
				debuglog("IupXMLInfolet", "x_mode " + mode
						+ " length==" + mode.length());
				// The procedure receives names for the source infolet and its columns. The UPDATE
				// branch below resolves ids itself instead.
				paramHash.put("filter_id", "" + resp);
				paramHash.put("mode", mode);
				paramHash.put("parameter_name", paramMap.get("PARAM_NAME"));
				paramHash.put("parameter_desc", paramMap.get("PARAM_DESC"));
				paramHash.put("parameter_type", "" + paramtype);
				paramHash.put("default_value", paramMap.get("DEFAULT_VALUE"));
				paramHash.put("parameter_mandatory",
						paramMap.get("PARAMETER_MANDATORY"));
				paramHash.put("enterprise_id", "" + metId);
				paramHash.put("source_metric_name",
						paramMap.get("SOURCE_INFOLET_NAME"));
				debuglog("IupXMLInfolet", "source_column_name:" + sourcecolumnname);
				debuglog("IupXMLInfolet", "source_display_name:" + sourcedispcolumnname);
				// These are the user column names found above, not the result column names from
				// the map.
				paramHash.put("source_column_name", sourcecolumnname);
				paramHash.put("source_display_name", sourcedispcolumnname);
				paramHash.put("drop_down", "" + filterParameterlookups);
				paramHash.put("created_by", "" + createdby);
				paramHash.put("last_updated_by", "" + lastupdatedby);
				paramHash.put("xml", paramMap.get("XML"));
				paramHash.put("comments", paramMap.get("COMMENTS"));
				//	Call the procedure process_filter_parameter
				debuglog("IupXMLInfolet", "Executing the Process_filter_parameter procedure");
				// The process_filter_parameter call uses the insertfilter arrays, with mode passed
				// through as text.
				cs = SQLHelper.prepareCallableStatement(c, insertfilter_params,
						insertfilter_paramtypes,
						STORED_PROC_NAME_FILTER_PARAMETERS, paramHash, false);
				cs.execute();
				// Positions 17 and 18 are error_code and error_message in insertfilter_params.
				int errorfilter = cs.getInt(17);
				String errormessage1 = cs.getString(18);
				debuglog("IupXMLInfolet", "error code no.:" + errorfilter);
				debuglog("IupXMLInfolet", "error :" + errormessage1);
				cs.close();
				// A non-zero code rolls back and logs; zero commits.
				if (errorfilter != 0) {
					c.rollback();
					errorlog("IupXMLInfolet",
							"Importing  Infolet Filters..Filtername.."
							+ paramMap.get("FILTER_NAME")
							+ "..ParameterName.."
							+ paramMap.get("PARAM_NAME"), mode,
							"" + errormessage1);
				} else {
					c.commit();
				}
				// Labels are processed after the commit or rollback, whatever the error code.
				convert.processLabels(conn, mode, resp, "FilterParameter", ""
						+ paramMap.get("PARAM_NAME"), ""
						+ paramMap.get("PARAM_NAME"), 0);
			} else if (mode.equals("UPDATE")) {
				// The source infolet is resolved to an id within metId, then both source columns
				// to sequence numbers within that infolet.
				int metric_id = convert.getMetricId(conn, metId, ""
						+ paramMap.get("SOURCE_INFOLET_NAME"));
				int source_metric_seq1 = convert.getMetricSeq(conn, metric_id, ""
						+ paramMap.get("SOURCE_INFOLET_COLUMN"));
				int source_metric_seq2 = convert.getMetricSeq(conn, metric_id, ""
						+ paramMap.get("SOURCE_DISPLAY_COLUMN"));
				String updfilterParamquery = "UPDATE SI_FILTER_PARAMETERS SET "
						+ "PARAMETER_DESC=?,PARAMETER_TYPE=?,PARAMETER_MANDATORY=?,DEFAULT_VALUE=?,"
						+ "SOURCE_METRIC_ID=?,SOURCE_METRIC_SEQ=?,SOURCE_DISPLAY_SEQ=?,drop_down=? "
						+ "WHERE FILTER_ID=? AND PARAMETER_NAME=?";
				debuglog("IupXMLInfolet", updfilterParamquery);
				// A CallableStatement is used here to run a plain parameterized UPDATE.
				cs = c.prepareCall(updfilterParamquery);
				cs.setString(1, "" + paramMap.get("PARAM_DESC"));
				cs.setInt(2, paramtype);
				// A missing PARAMETER_MANDATORY binds SQL NULL. Other text fields go through
				// concatenation, so a missing one is stored as the text null.
				if (paramMap.get("PARAMETER_MANDATORY") != null) {
					cs.setString(3, "" + paramMap.get("PARAMETER_MANDATORY"));
				} else {
					cs.setString(3, null);
				}
				cs.setString(4, "" + paramMap.get("DEFAULT_VALUE"));
				cs.setInt(5, metric_id);
				cs.setInt(6, source_metric_seq1);
				cs.setInt(7, source_metric_seq2);
				cs.setInt(8, filterParameterlookups);
				// The row is identified by filter id and parameter name, so a parameter name
				// cannot be changed through this path.
				cs.setInt(9, resp);
				cs.setString(10, "" + paramMap.get("PARAM_NAME"));
				cs.execute();
				// Commits right after execute, with no error output to check.
				c.commit();
				cs.close();

				convert.processLabels(conn, mode, resp, "FilterParameter", ""
						+ paramMap.get("PARAM_NAME"), ""
						+ paramMap.get("PARAM_NAME"), 0);
			} else if (mode.equals("DELETE")) {
				String delfilterParamquery = "DELETE FROM  SI_FILTER_PARAMETERS  WHERE FILTER_ID=? AND PARAMETER_NAME=?";
				debuglog("IupXMLInfolet", "filterid" + resp + " PARAM "
						+ paramMap.get("PARAM_NAME"));
				debuglog("IupXMLInfolet", delfilterParamquery);
				// Deletes by filter id and parameter name, then commits.
				cs = c.prepareCall(delfilterParamquery);
				cs.setInt(1, resp);
				cs.setString(2, "" + paramMap.get("PARAM_NAME"));
				cs.execute();
				c.commit();
				cs.close();
				convert.processLabels(conn, mode, resp, "FilterParameter", ""
						+ paramMap.get("PARAM_NAME"), ""
						+ paramMap.get("PARAM_NAME"), 0);
			}
		} catch (SQLException se) {
			errorlog("IupXMLInfolet", "Importing  Infolet Filters..Filtername.."
					+ paramMap.get("FILTER_NAME") + "..ParameterName.."
					+ paramMap.get("PARAM_NAME"), mode, "" + se);
		} catch (Exception e) {
			errorlog("IupXMLInfolet", "Importing  Infolet Filters..Filtername.."
					+ paramMap.get("FILTER_NAME") + "..ParameterName.."
					+ paramMap.get("PARAM_NAME"), mode, "" + e);
		} finally {
			try {
				// cs may be null or already closed; any exception from close is ignored.
				cs.close();
			} catch (Exception e) {
			}
		}
		return resp;
	}

    /**
     * Inserts, updates or deletes a filter parameter according to the import operation.
     * @param  connection, managerInfo, filter id, enterprise id
     * @return the filter id passed in.
     */
    public int processMetricFilterParamDBChange(Connection connection, HashMap managerInfo, int filterID, int enterpriseid) {
        // The operation is resolved from IUP_MESSAGE under IUP-FILTER_PARAMETERS. Anything other
        // than INSERT, UPDATE, DELETE or No Change runs the lookups and does nothing else.
        CallableStatement procedure = null;

        // Concatenation turns a null result into the text null, which matches none of the
        // branches.
        String operationType = "" + getOperationdetails(connection, "IUP-FILTER_PARAMETERS", "" + managerInfo.get("IUP_MESSAGE"));
        debuglog("IupXMLInfolet", "FILTER PARAM : " + operationType);
        //check whether the value has changed, if not return
        if (operationType.equals("No Change"))
            return filterID;

        // Resets the shared static creator fields before they are copied into the map.
        createdby = 1;
        lastupdatedby = 1;
        try {
            HashMap parameters = new HashMap();
            // Both lookups run before the branch, so every operation that passes the No Change
            // check pays for them.
            int parameterType = convert.getDataType(connection, "" + managerInfo.get("DATA_TYPE"));
            int parameterDropDown = convert.getLookups(connection, "FIELD_TYPE", "" + managerInfo.get("LOV_TYPE"));
            String sourceColumnId = null;
            String sourceDisplayName = null;
            PreparedStatement pstmt = null;
            ResultSet rs = null;
            String operationDetails = null;
            try {

                // enterpriseid here is the method parameter, which shadows the inherited field.
                // The subquery resolves the source infolet within that enterprise.
                operationDetails = "SELECT USER_COLUMN_NAME FROM si_metric_columns WHERE METRIC_ID=(select metric_id from si_metrics_t where enterprise_id=? and  metric_name=?) and RESULT_COLUMN_NAME=?";
                pstmt = SQLHelper.prepareStatement(connection, operationDetails);
               
                if (pstmt != null) {
                    pstmt.setInt(1, enterpriseid);
                    pstmt.setString(2, "" + managerInfo.get("SOURCE_INFOLET_NAME"));
                    pstmt.setString(3, "" + managerInfo.get("SOURCE_INFOLET_COLUMN"));
                    debuglog("IupXMLInfolet", "query..." + operationDetails);
                    rs = SQLHelper.executeQuery(connection,pstmt);
                    // Only the first row is used. sourceColumnId stays null when the column is
                    // unknown.
                    if (rs.next())
                        sourceColumnId = rs.getString(1);
                   
                    SQLHelper.closeResultSet(rs);
                    SQLHelper.closeStatement(pstmt);
                }

            } catch (SQLException se) {
                errorlog("IupXMLInfolet", "Importing  Infolet Filters.." + "Filtername.." + managerInfo.get("FILTER_NAME") + "..ParameterName.." + managerInfo.get("PARAM_NAME"), operationType, "" + se);
            } catch (Exception e) {
                errorlog("IupXMLInfolet", "Importing  Infolet Filters.." + "Filtername.." + managerInfo.get("FILTER_NAME") + "..ParameterName.." + managerInfo.get("PARAM_NAME"), operationType, "" + e);
            } finally {
                SQLHelper.closeResultSet(rs);
                SQLHelper.closeStatement(pstmt);
            }

            try {

                // The same lookup for the display column, so the procedure receives the
                // user-facing name of both columns.
                operationDetails = "SELECT USER_COLUMN_NAME FROM si_metric_columns WHERE METRIC_ID=(select metric_id from si_metrics_t where enterprise_id=? and  metric_name=?) and RESULT_COLUMN_NAME=?";
                pstmt = SQLHelper.prepareStatement(connection, operationDetails);
                
                if (pstmt != null) {
                    pstmt.setInt(1, enterpriseid);
                    pstmt.setString(2, "" + managerInfo.get("SOURCE_INFOLET_NAME"));
                    pstmt.setString(3, "" + managerInfo.get("SOURCE_DISPLAY_COLUMN"));
                    debuglog("IupXMLInfolet", "query..." + operationDetails);
                    rs =SQLHelper.executeQuery(connection, pstmt);
                    if (rs.next())
                        sourceDisplayName = rs.getString(1);
                    
                    SQLHelper.closeResultSet(rs);
                    SQLHelper.closeStatement(pstmt);
                }
            } catch (SQLException se) {
                errorlog("IupXMLInfolet", "Importing  Infolet Filters.." + "Filtername.." + managerInfo.get("FILTER_NAME") + "..ParameterName.." + managerInfo.get("PARAM_NAME"), operationType, "" + se);
            } catch (Exception e) {
                errorlog("IupXMLInfolet", "Importing  Infolet Filters.." + "Filtername.." + managerInfo.get("FILTER_NAME") + "..ParameterName.." + managerInfo.get("PARAM_NAME"), operationType, "" + e);
            } finally {
                SQLHelper.closeResultSet(rs);
                SQLHelper.closeStatement(pstmt);
            }

            if (operationType.equals("INSERT")) {
                debuglog("IupXMLInfolet", "filter id" + filterID);
                debuglog("IupXMLInfolet", "x_mode " + operationType + " length==" + operationType.length());
                // The filter id comes from the caller, which looked it up after the filters pass.
                parameters.put("filter_id", String.valueOf(filterID));
                parameters.put("mode", operationType);
                parameters.put("parameter_name", managerInfo.get("PARAM_NAME"));
                parameters.put("parameter_desc", managerInfo.get("PARAM_DESC"));
                parameters.put("parameter_type", String.valueOf(parameterType));
                parameters.put("default_value", managerInfo.get("DEFAULT_VALUE"));
                parameters.put("parameter_mandatory", managerInfo.get("PARAMETER_MANDATORY"));
                // The enterprise id is passed as text into the procedure's enterprise_id slot.
                parameters.put("enterprise_id", String.valueOf(enterpriseid));
                parameters.put("source_metric_name", managerInfo.get("SOURCE_INFOLET_NAME"));
                debuglog("IupXMLInfolet", "source_column_name:" + sourceColumnId);
                debuglog("IupXMLInfolet", "source_display_name:" + sourceDisplayName);
                parameters.put("source_column_name", sourceColumnId);
                parameters.put("source_display_name", sourceDisplayName);
                parameters.put("drop_down", String.valueOf(parameterDropDown));
                parameters.put("created_by", String.valueOf(createdby));
                parameters.put("last_updated_by", String.valueOf(lastupdatedby));
                parameters.put("xml", managerInfo.get("XML"));
                parameters.put("comments", managerInfo.get("COMMENTS"));

                debuglog("IupXMLInfolet", "Executing the Process_filter_parameter procedure");
                // Same procedure and arrays as the mode-driven variant above.
                procedure = SQLHelper.prepareCallableStatement(connection, insertfilter_params, insertfilter_paramtypes, STORED_PROC_NAME_FILTER_PARAMETERS, parameters, false);
                procedure.execute();
                // Error code and message are read from positions 17 and 18.
                int errorCode = procedure.getInt(17);
                String errorMessage = procedure.getString(18);
                debuglog("IupXMLInfolet", "error code no.:" + errorCode);
                debuglog("IupXMLInfolet", "error :" + errorMessage);
                procedure.close();
                // A non-zero code rolls back and logs; zero commits. Labels are processed in both
                // cases.
                if (errorCode != 0) {
                    connection.rollback();
                    errorlog("IupXMLInfolet", "Importing  Infolet Filters.." + "Filtername.." + managerInfo.get("FILTER_NAME") + "..ParameterName.." + managerInfo.get("PARAM_NAME"), operationType, "" + errorMessage);
                }

                else {
                    connection.commit();
                }
                convert.processLabels(connection, operationType, filterID, "FilterParameter", "" + managerInfo.get("PARAM_NAME"), "" + managerInfo.get("PARAM_NAME"), 0);
            }

            else if (operationType.equals("UPDATE")) {

                // The source infolet, its result column and its display column are resolved to an
                // id and two sequence numbers. The UPDATE writes ids, not names.
                int metric_id = convert.getMetricId(connection, enterpriseid, "" + managerInfo.get("SOURCE_INFOLET_NAME"));
                int metric_seq = convert.getMetricSeq(connection, metric_id, "" + managerInfo.get("SOURCE_INFOLET_COLUMN"));
                int source_display_id = convert.getMetricSeq(connection, metric_id, "" + managerInfo.get("SOURCE_DISPLAY_COLUMN"));
                String strupdate_param = "UPDATE SI_FILTER_PARAMETERS SET PARAMETER_DESC=?,PARAMETER_TYPE=?,PARAMETER_MANDATORY=?,DEFAULT_VALUE=?,SOURCE_METRIC_ID=?,SOURCE_METRIC_SEQ=?,SOURCE_DISPLAY_SEQ=?,drop_down=? WHERE FILTER_ID=? AND PARAMETER_NAME=?";
                debuglog("IupXMLInfolet", strupdate_param);

                // A plain UPDATE keyed by filter id and parameter name, run through prepareCall.
                procedure = connection.prepareCall(strupdate_param);
                procedure.setString(1, "" + managerInfo.get("PARAM_DESC"));
                procedure.setInt(2, parameterType);
                // A missing PARAMETER_MANDATORY becomes SQL NULL rather than the text null.
                if (managerInfo.get("PARAMETER_MANDATORY") != null)
                    procedure.setString(3, "" + managerInfo.get("PARAMETER_MANDATORY"));
                else
                    procedure.setString(3, null);
                procedure.setString(4, "" + managerInfo.get("DEFAULT_VALUE"));
                procedure.setInt(5, metric_id);
                procedure.setInt(6, metric_seq);
                procedure.setInt(7, source_display_id);
                procedure.setInt(8, parameterDropDown);
                procedure.setInt(9, filterID);
                procedure.setString(10, "" + managerInfo.get("PARAM_NAME"));
                procedure.execute();
                // Commits right after execute. The UPDATE has no error outputs to check.
                connection.commit();
                procedure.close();
                convert.processLabels(connection, operationType, filterID, "FilterParameter", "" + managerInfo.get("PARAM_NAME"), "" + managerInfo.get("PARAM_NAME"), 0);

            }

            else if (operationType.equals("DELETE")) {
                String strparameterdelete = "DELETE FROM  SI_FILTER_PARAMETERS  WHERE FILTER_ID=? AND PARAMETER_NAME=?";
                debuglog("IupXMLInfolet", "filterid" + filterID + " PARAM " + managerInfo.get("PARAM_NAME"));
                debuglog("IupXMLInfolet", strparameterdelete);
                // Deletes by filter id and parameter name, then commits and processes labels.
                procedure = connection.prepareCall(strparameterdelete);
                procedure.setInt(1, filterID);
                procedure.setString(2, "" + managerInfo.get("PARAM_NAME"));
                procedure.execute();
                connection.commit();
                procedure.close();
                convert.processLabels(connection, operationType, filterID, "FilterParameter", "" + managerInfo.get("PARAM_NAME"), "" + managerInfo.get("PARAM_NAME"), 0);
            }

        } catch (SQLException e) {
            errorlog("IupXMLInfolet", "Importing  Infolet Filters.." + "Filtername.." + managerInfo.get("FILTER_NAME") + "..ParameterName.." + managerInfo.get("PARAM_NAME"), operationType, "" + e);
        } catch (Exception e) {
            errorlog("IupXMLInfolet", "Importing  Infolet Filters.." + "Filtername.." + managerInfo.get("FILTER_NAME") + "..ParameterName.." + managerInfo.get("PARAM_NAME"), operationType, "" + e);
        } finally {
            try {
                // procedure may be null or already closed; exceptions from close are ignored.
                procedure.close();
            } catch (Exception ex) {
            }
        }
       
        // Returns the caller's filter id in every case.
        return filterID;
    }

    // Profile names are every second token of an '@'-separated expression, starting at index 1
    public ArrayList getProfileNames(String exprn) {
        ArrayList profilenamecollection = new ArrayList();

        // AroundString.split does the splitting. If it yields tokens [a, P1, b, P2], the loop
        // takes indexes 1 and 3, giving [P1, P2].
        String[] profilecoll = AroundString.split(exprn, "@");

        for (int i = 1; i < profilecoll.length; i++) {
            profilenamecollection.add(profilecoll[i]);
            // This extra increment plus the loop's own makes the step 2.
            i++;
        }
        return profilenamecollection;
    }

    /**
     * Asks IupXMLUser.createProfileId for each profile name found in the expression, with
     * MANDATORY_FLAG N and 0 as the third argument. Any exception ends the loop silently.
     */
    public void createProfilesIfNeeded(Connection conn, int enterpriseid, String profiles) {
        try {
            ArrayList profileNamecoll = getProfileNames(profiles);
            for (int i = 0; i < profileNamecoll.size(); i++) {
                HashMap profilecoll = new HashMap();
                profilecoll.put("PROFILE_NAME", profileNamecoll.get(i));
                profilecoll.put("MANDATORY_FLAG", "N");
                new IupXMLUser().createProfileId(conn, profilecoll, 0, enterpriseid);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Inserts, updates or deletes a metric filter according to the import operation.
     * @param  connection, managerInfo, metric ID
     * @return the filter id.
     */
    public int processMetricFilterDBChange(Connection connection, HashMap managerInfo, int metricId) {
        CallableStatement filterCall = null;
        int filterId = 0;
        String architecturekey = "IUP-METRIC-FILTERS";
        // The filter is looked up before the operation check. A No Change returns the stored id,
        // and DELETE removes that id.
        filterId = convert.getFilterId(connection, metricId, "" + managerInfo.get("FILTER_NAME"));

        // The operation comes from IUP_MESSAGE under IUP-METRIC-FILTERS.
        String operationType = "" + getOperationdetails(connection, architecturekey, "" + managerInfo.get("IUP_MESSAGE"));
        if (operationType.equals("No Change"))
            return filterId;

        debuglog("IupXMLInfolet", operationType);
        // Resets the shared static creator fields before they are copied into the map.
        createdby = 1;
        lastupdatedby = 1;

        HashMap parameters = new HashMap();

            try {
                // INSERT leaves filter_id out of the map. The new id is read from position 2 after
                // execute.
                if (operationType.equals("INSERT")) {
                    parameters.put("metric_id", String.valueOf(metricId));
                    parameters.put("filter_name", managerInfo.get("FILTER_NAME"));
                    parameters.put("mandatory_flag", managerInfo.get("MANDATORY_FLAG"));
                    parameters.put("description", managerInfo.get("FILTER_DESCRIPTION"));
                    parameters.put("expression", managerInfo.get("FILTER_EXPRESSION"));
                    // Only a MANDATORY_FLAG equal to the text 1 creates profiles from the filter
                    // expression, before the procedure runs. The profiles are created under the
                    // inherited enterpriseid.
                    if (("" + managerInfo.get("MANDATORY_FLAG")).equals("1"))
                        createProfilesIfNeeded(connection, enterpriseid, "" + managerInfo.get("FILTER_EXPRESSION"));

                    parameters.put("mask_flag", managerInfo.get("MASK_FLAG"));
                    parameters.put("mask_value", managerInfo.get("MASK_VALUE"));
                    parameters.put("created_by", String.valueOf(createdby));
                    parameters.put("last_updated_by", String.valueOf(lastupdatedby));
                    parameters.put("comments", managerInfo.get("COMMENTS"));
                    parameters.put("xml", managerInfo.get("XML"));
                    int errorcolumn;
                    String errortext;

                    debuglog("IupXMLInfolet", "Executing the Process_metric_filter procedure");
                    // Uses the filter arrays, in which positions 13 and 14 carry the error code
                    // and message.
                    filterCall = SQLHelper.prepareCallableStatement(connection, filter_infolet, filterTypes_infolet, STORED_PROC_NAME_FILTERS, parameters, false);
                    filterCall.execute();
                    errorcolumn = filterCall.getInt(13);
                    errortext = filterCall.getString(14);
                    // The id is read even when the error code is non-zero.
                    filterId = filterCall.getInt(2);
                    debuglog("IupXMLInfolet", "Filter Id Generated is=>:" + filterId);
                    debuglog("IupXMLInfolet", "error code no.:" + errorcolumn);
                    filterCall.close();

                    // A non-zero code rolls back and logs; zero commits.
                    if (errorcolumn != 0) {
                        connection.rollback();
                        errorlog("IupXMLInfolet", "Importing  Infolet Filters.." + managerInfo.get("FILTER_NAME"), operationType, "" + errortext);
                    }

                    else {
                        connection.commit();
                    }
                } else if (operationType.equals("UPDATE")) {
                    parameters.put("metric_id", String.valueOf(metricId));
                    parameters.put("filter_name", managerInfo.get("FILTER_NAME"));
                    // UPDATE passes the looked-up id in. The procedure returns an id at position 2
                    // again, which replaces it.
                    parameters.put("filter_id", String.valueOf(filterId));
                    parameters.put("mandatory_flag", managerInfo.get("MANDATORY_FLAG"));
                    if (("" + managerInfo.get("MANDATORY_FLAG")).equals("1"))
                        createProfilesIfNeeded(connection, enterpriseid, "" + managerInfo.get("FILTER_EXPRESSION"));

                    parameters.put("description", managerInfo.get("FILTER_DESCRIPTION"));
                    parameters.put("expression", managerInfo.get("FILTER_EXPRESSION"));
                    parameters.put("mask_flag", managerInfo.get("MASK_FLAG"));
                    parameters.put("mask_value", managerInfo.get("MASK_VALUE"));
                    parameters.put("created_by", String.valueOf(createdby));
                    parameters.put("last_updated_by", String.valueOf(lastupdatedby));
                    parameters.put("comments", managerInfo.get("COMMENTS"));
                    parameters.put("xml", managerInfo.get("XML"));
                    int errorcolumn;
                    String errortext;

                    debuglog("IupXMLInfolet", "Executing the Process_metric_filter procedure");
                    filterCall = SQLHelper.prepareCallableStatement(connection, filter_infolet, filterTypes_infolet, STORED_PROC_NAME_FILTERS, parameters, false);
                    filterCall.execute();
                    errorcolumn = filterCall.getInt(13);
                    errortext = filterCall.getString(14);
                    filterId = filterCall.getInt(2);
                    debuglog("IupXMLInfolet", "Filter Id Generated is=>:" + filterId);
                    debuglog("IupXMLInfolet", "error code no.:" + errorcolumn);
                    filterCall.close();

                    if (errorcolumn != 0) {
                        connection.rollback();
                        errorlog("IupXMLInfolet", "Importing  Infolet Filters.." + managerInfo.get("FILTER_NAME"), operationType, "" + errortext);
                    }

                    else {
                        connection.commit();
                    }

                }

                else if (operationType.equals("DELETE")) {
                    try {

                        // DELETE sends only filter_id, using the three-slot delete arrays. Errors
                        // come back at positions 2 and 3.
                        parameters.put("filter_id", String.valueOf(filterId));
                        int errorcolumn;
                        String errortext;

                        debuglog("IupXMLInfolet", "Executing the Process_metric_filter procedure");
                        filterCall = SQLHelper.prepareCallableStatement(connection, filter_delete_infolet, filterTypes_delete_infolet, STORED_PROC_NAME_FILTERS_DELETE, parameters, false);
                        filterCall.execute();
                        errorcolumn = filterCall.getInt(2);
                        errortext = filterCall.getString(3);
                        filterCall.close();

                        // A non-zero code rolls back and logs; zero commits.
                        if (errorcolumn != 0) {
                            connection.rollback();
                            errorlog("IupXMLInfolet", "Importing  Infolet Filters.." + managerInfo.get("FILTER_NAME"), operationType, "" + errortext);
                        }

                        else {
                            connection.commit();
                        }

                    } catch (SQLException se) {
                        errorlog("IupXMLInfolet", "Importing  Infolet Filters.." + managerInfo.get("FILTER_NAME"), operationType, "" + se);
                    } catch (Exception e) {
                        errorlog("IupXMLInfolet", "Importing  Infolet Filters.." + managerInfo.get("FILTER_NAME"), operationType, "" + e);
                    }
                }

            } catch (SQLException e) {
                errorlog("IupXMLInfolet", "Importing  Infolet Filters.." + managerInfo.get("FILTER_NAME"), operationType, "" + e);
            } catch (Exception e) {
                errorlog("IupXMLInfolet", "Importing  Infolet Filters.." + managerInfo.get("FILTER_NAME"), operationType, "" + e);
            } finally {
                try {
                    // filterCall may be null or already closed; exceptions from close are ignored.
                    filterCall.close();
                } catch (Exception e) {
                }
            }

        // Returns the id read from the procedure after INSERT or UPDATE, and the looked-up id
        // otherwise. It is 0 when the filter was never found and nothing produced one.
        return filterId;
        
    }

   
    public int getMetricIntervalType(String type) {
        // Converts a schedule kind name into the stored code, with the same pairs as the DECODE in
        // the schedule queries: HOURLY gives 7, DAILY 3. Callers pass the value through
        // concatenation, so a missing type arrives as the text null and maps to 0, like any
        // unknown name.
        int metricType = 0;
        if (type.equals("FIXED_FROM_START_TIME")) {
            metricType = 1;
        } else if (type.equals("FIXED_FROM_RUN_COMPLETION")) {
            metricType = 2;
        } else if (type.equals("DAILY")) {
            metricType = 3;
        } else if (type.equals("FIXED_BY_DAY_TIME")) {
            metricType = 4;
        } else if (type.equals("MONTHLY")) {
            metricType = 5;
        } else if (type.equals("SPECIFIC_DATE_TIME")) {
            metricType = 6;
        } else if (type.equals("HOURLY")) {
            metricType = 7;
        }
        return metricType;
    }

    /**
     * Applies one cleaned schedule map to metric temp according to its IUP_MESSAGE under
     * IUP-METRIC-SCHEDULES, and returns temp unchanged. No Change returns at once. The other
     * operations each commit or roll back on their own.
     */
    public int processMetricScheduleDB(Connection con, HashMap infolet, int temp) {

        CallableStatement stmt_sched_Id = null;
        String sql = null;
        String tableName = "IUP-METRIC-SCHEDULES";
        String lOptype = null;
        try {
            // Concatenation turns a null result into the text null, which matches no branch.
            lOptype =
                    "" + getOperationdetails(con, tableName, "" + infolet.get("IUP_MESSAGE"));
            if (lOptype.equals("No Change")) {
                return temp;
            } else {
                debuglog("IupXMLInfolet", "Operation Mode : " + lOptype);
            }

            if (lOptype.equals("INSERT")) {
                try {
		   
                    // The schedule kind name becomes the stored code, for example
                    // FIXED_FROM_START_TIME gives 1.
                    int schtype =
                            getMetricIntervalType("" + infolet.get("INFOLET_SCHEDULE_TYPE"));
                    // The display interval type is looked up with getLookupsUpper, matching the
                    // UPPER() applied when it was read from the database.
                    int disp_type =
                            convert.getLookupsUpper(con, "DISP_IN_TYPE", ""
                                    + infolet.get("INFOLET_DISPLAY_INTERVAL_TYPE"));

                    // Both dates go through convert.getDate from their text form. A missing date
                    // arrives as the text null.
                    String sdate = convert.getDate(con, "" + infolet.get("START_DATE"));
                    String edate = convert.getDate(con, "" + infolet.get("END_DATE"));
                    String stime = null;
                    String dateformat = null;
                    String dateStr = (String)infolet.get("DATE_FORMAT");
                    String ampm = (String)infolet.get("AMPM");
                    
                    // DATE_FORMAT is kept only when present and not the text null. AMPM is
                    // appended directly when both exist, so run time text R with AMPM PM becomes
                    // RPM before it reaches convert.getDateTime.
                    if(!(dateStr == null || "null".equals(dateStr)))
                    	dateformat = dateStr;
                    if(!(dateformat == null || ampm == null || "null".equals(ampm)))
                    	dateformat  = dateformat+ampm;
                    debuglog("IupXMLInfolet", "date format"+ dateformat);
                    // With no usable date text, stime stays null and metric_time_of_run is sent as
                    // null.
                    if (!(dateformat == null || dateformat.length()<=0 || "null".equals(dateformat)))
                    	stime = convert.getDateTime(con, dateformat);

                    
                    // The weekday and time zone names become ids through their lookups.
                    int weekday = convert.getLookups(con, "DAY_OF_WEEK", "" + infolet.get("WEEKDAYS"));
                    int timezoneid =
                            convert.getTimeZoneId(con, "" + infolet.get("TIME_ZONE"));

                    createdby = 1;
                    lastupdatedby = 1;
                    
                    HashMap in = new HashMap();
                    // metric_schedule_id is left out on INSERT. The procedure returns the new
                    // schedule id at position 1.
                    in.put("metric_id",String.valueOf(temp));
                    in.put("metric_id",String.valueOf(temp));
                    // display_interval takes INFOLET_DISPLAY_INTERVAL, the value derived by
                    // preapreMetricScheduleDetails, not the DISPLAY_INTERVAL copy.
                    in.put("display_interval",String.valueOf(infolet.get("INFOLET_DISPLAY_INTERVAL")));
                    in.put("metric_interval_type",String.valueOf(schtype));
                    in.put("display_interval_type",String.valueOf(disp_type));
                    in.put("metric_time_of_run",stime);
                    in.put("metric_day_of_run",String.valueOf(weekday));
                    in.put("start_date",sdate);
                    in.put("end_date",edate);
                    in.put("timezone_id",String.valueOf(timezoneid));
                    in.put("xml",infolet.get("XML"));
                    in.put("comments",infolet.get("COMMENTS"));
                    in.put("created_by",String.valueOf(createdby));
                    in.put("last_updated_by",String.valueOf(lastupdatedby));

                    debuglog("IupXMLInfolet", "executing the process_metric_schedule procedure");
                    // Uses the schedule arrays, whose positions 1, 15 and 16 are read back after
                    // execute.
                    stmt_sched_Id = SQLHelper.prepareCallableStatement(con, insertschedule_params,
                                insertschedule_paramtypes, STORED_PROC_NAME_SCHEDULE, in, true);
		    stmt_sched_Id.execute();
	            // Position 15 is the error code and 1 the schedule id.
	            int errcode = stmt_sched_Id.getInt(15);
		    int scheduleId = stmt_sched_Id.getInt(1);
		    String sstr = stmt_sched_Id.getString(16);
                    debuglog("IupXMLInfolet", "Metric Schedule No.:"+ scheduleId);
                    debuglog("IupXMLInfolet", "error code no.:"+ errcode);
		    stmt_sched_Id.close();
		
                    // A non-zero code rolls back and logs the message from position 16; zero
                    // commits.
                    if(errcode!=0) {
		       con.rollback();
                       errorlog("IupXMLInfolet", "Importing  Infolet schedules.." + infolet.get("INFOLET_SCHEDULE_TYPE"),lOptype, "" + sstr);
		     } else {
		       con.commit();
	             }
		
		} catch (SQLException sqle) {
                    errorlog("IupXMLInfolet", "Importing  Infolet schedules.." + infolet.get("INFOLET_SCHEDULE_TYPE"),lOptype, "" + sqle);
		} catch (Exception e) {
                    errorlog("IupXMLInfolet", "Importing  Infolet schedules.." + infolet.get("INFOLET_SCHEDULE_TYPE"),lOptype, "" + e);
		} finally {
		   try {
		     
		     // stmt_sched_Id may be null or already closed; exceptions from close are ignored.
		     stmt_sched_Id.close();		
		   } catch(Exception e){} //ignore		
		}
	    } else if (lOptype.equals("UPDATE")) {
                try {
                    int schtype =
                            getMetricIntervalType("" + infolet.get("INFOLET_SCHEDULE_TYPE"));
                    int disp_type =
                            convert.getLookupsUpper(con, "DISP_IN_TYPE", ""
                                    + infolet.get("INFOLET_DISPLAY_INTERVAL_TYPE"));

                    String sdate = convert.getDate(con, "" + infolet.get("START_DATE"));
                    String edate = convert.getDate(con, "" + infolet.get("END_DATE"));
                    String stime = null;
                    String dateformat = null;
                    String dateStr = (String)infolet.get("DATE_FORMAT");
                    String ampm = (String)infolet.get("AMPM");
                    
                    if(!(dateStr == null || "null".equals(dateStr)))
                    	dateformat = dateStr;
                    if(!(dateformat == null || ampm == null || "null".equals(ampm)))
                    	dateformat  = dateformat+ampm;
                    debuglog("IupXMLInfolet", "date format"+ dateformat);
                    if (!(dateformat == null || dateformat.length()<=0 || "null".equals(dateformat)))
                    	stime = convert.getDateTime(con, dateformat);

                    
                    int weekday = convert.getLookups(con, "DAY_OF_WEEK", "" + infolet.get("WEEKDAYS"));
                    int timezoneid =
                            convert.getTimeZoneId(con, "" + infolet.get("TIME_ZONE"));
                    // The stored schedule is found by metric, kind code, start date text, metric
                    // interval and display interval; the end date is not part of this lookup.
                    int schedId =
                            convert.getScheduleId(con, temp, schtype,
                                    "" + infolet.get("START_DATE"), "" + infolet.get("METRIC_INTERVAL"),
                                    "" + infolet.get("DISPLAY_INTERVAL"));
                    createdby = 1;
                    lastupdatedby = 1;
                    
                    HashMap in = new HashMap();
                    // UPDATE passes the found schedule id in position 1, so the same procedure
                    // changes the existing row.
                    in.put("metric_schedule_id",String.valueOf(schedId));
                    in.put("metric_id",String.valueOf(temp));
                    in.put("display_interval",String.valueOf(infolet.get("INFOLET_DISPLAY_INTERVAL")));
                    in.put("metric_interval_type",String.valueOf(schtype));
                    in.put("display_interval_type",String.valueOf(disp_type));
                    in.put("metric_time_of_run",stime);
                    in.put("metric_day_of_run",String.valueOf(weekday));
                    in.put("start_date",sdate);
                    in.put("end_date",edate);
                    in.put("timezone_id",String.valueOf(timezoneid));
                    in.put("xml",infolet.get("XML"));
                    in.put("comments",infolet.get("COMMENTS"));
                    in.put("created_by",String.valueOf(createdby));
                    in.put("last_updated_by",String.valueOf(lastupdatedby));

                    debuglog("IupXMLInfolet", "executing the process_metric_schedule procedure");
                    stmt_sched_Id = SQLHelper.prepareCallableStatement(con, insertschedule_params,
                                insertschedule_paramtypes, STORED_PROC_NAME_SCHEDULE, in, true);
		    stmt_sched_Id.execute();
	            int errcode = stmt_sched_Id.getInt(15);
		    int scheduleId = stmt_sched_Id.getInt(1);
		    stmt_sched_Id.getString(16);
                    debuglog("IupXMLInfolet", "Metric Schedule No.:"+ scheduleId);
                    debuglog("IupXMLInfolet", "error code no.:"+ errcode);
		    

                    stmt_sched_Id.close();
                    // A non-zero code rolls back and logs the numeric code; zero commits.
                    if(errcode!=0) {
		       con.rollback();
                       errorlog("IupXMLInfolet", "Importing  Infolet schedules.." + infolet.get("INFOLET_SCHEDULE_TYPE"),lOptype, "" + errcode);
		     } else {
		       con.commit();
	             }
		} catch (SQLException sqle) {
                    errorlog("IupXMLInfolet", "Importing  Infolet schedules.." + infolet.get("INFOLET_SCHEDULE_TYPE"),lOptype, "" + sqle);
		} catch (Exception e) {
                    debuglog("IupXMLInfolet", "error in processMetricDetails-- " + e);
		} finally {
		   try {
		     
		     stmt_sched_Id.close();		
		   } catch(Exception e){} //ignore		
		}
            } else if (lOptype.equals("DELETE")) {
                int schtype =
                        getMetricIntervalType("" + infolet.get("INFOLET_SCHEDULE_TYPE"));
                // DELETE locates the schedule with the same five values as UPDATE.
                int schedId =
                        convert.getScheduleId(con, temp, schtype, "" + infolet.get("START_DATE"),
                                "" + infolet.get("METRIC_INTERVAL"),
                                "" + infolet.get("DISPLAY_INTERVAL"));
                int sucessfl = 0;
                String error_msg = "";
	      try {	
                // The schedule id is concatenated into the statement text.
                sql =
                        "DELETE FROM SI_METRIC_SCHEDULES where metric_schedule_id="
                                + String.valueOf(schedId);
                debuglog("IupXMLInfolet", sql);
                
                SQLHelper.executeUpdate(con, sql);
                // Commits the single delete.
                con.commit(); 
                

             } catch (SQLException sqle) {
	         errorlog("IupXMLInfolet", "Importing  Infolet schedules.." + infolet.get("INFOLET_SCHEDULE_TYPE"),lOptype, "" + sqle);
	      } catch (Exception e) {
	         errorlog("IupXMLInfolet", "Importing  Infolet schedules.." + infolet.get("INFOLET_SCHEDULE_TYPE"),lOptype, "" + e);
	      } 
            }

        } catch (Exception e) {
            // Outer failures, including those raised by the lookups before any branch, are logged
            // here.
            errorlog("IupXMLInfolet", "Importing  Infolet schedules.." + infolet.get("INFOLET_SCHEDULE_TYPE"),lOptype, "" + e);
        }
        return temp;
    }

  

	/**
	 * This is the Infolet Object Importer Class
	 */
  public int processMetricParametersDB(Connection con, HashMap hashmap,
		      int infoletId, int contextId) {
		    // Applies one cleaned parameter map to infolet infoletId. contextId is the enterprise
		    // within which the source infolet name is resolved. All lookups run before the
		    // operation branch, so they also run for DELETE.
		    CallableStatement cstmt = null;
		    String IupMessage = "IUP-METRIC-PARAMETERS";
		    String IupProperties = null;
		    int error_code = 0;
		    String error_message = "";
		    String operation = null;

		    try {
		      // The operation comes from IUP_MESSAGE under IUP-METRIC-PARAMETERS. No Change skips
		      // everything.
		      IupProperties = getOperationdetails(con, IupMessage, "" + hashmap.get("IUP_MESSAGE"));
		      operation = "" + IupProperties;
		      if (!operation.equals("No Change")) {
		        debuglog("IupXMLInfolet", "Parameter="+operation);
		        String PARAM_MODE = "" + hashmap.get("PARAM_MODE");
		        // PARAM_MODE and DATA_TYPE text become ids through their lookups.
		        int param_modeId = convert.getLookups(con, "PARAMETER_MODE", PARAM_MODE);
		        String DATA_TYPE = "" + hashmap.get("DATA_TYPE");
		        int param_datatypeId = convert.getDataType(con, DATA_TYPE);	
		        
		        String SOURCE_INFOLET_NAME = "" + hashmap.get("SOURCE_INFOLET_NAME");
			    // The source infolet is resolved by name within contextId, then both of its
			    // columns to sequence numbers within it.
			    int SOURCE_INFOLET_ID = convert.getMetricId(con, contextId, SOURCE_INFOLET_NAME);
		        
			    String SOURCE_INFOLET_COLUMN = "" + hashmap.get("SOURCE_INFOLET_COLUMN");
			    int SOURCE_INFOLET_COLUMN_SEQ = convert.getMetricSeq(con, SOURCE_INFOLET_ID, SOURCE_INFOLET_COLUMN);
			    
			    String SOURCE_DISPLAY_COLUMN = "" + hashmap.get("SOURCE_DISPLAY_COLUMN");
			    int SOURCE_DISPLAY_COLUMN_SEQ = convert.getMetricSeq(con, SOURCE_INFOLET_ID, SOURCE_DISPLAY_COLUMN);
		        
		        String LOV_TYPE = "" + hashmap.get("LOV_TYPE");
		        // LOV_TYPE text becomes a FIELD_TYPE id, the same lookup the filter-parameter path
		        // uses.
		        int lov_typeId = convert.getLookups(con, "FIELD_TYPE", LOV_TYPE);
		        
		        String START_DATE = "" + hashmap.get("START_DATE");
		        // Dates are converted through convert.getDate. Concatenation first turns a missing
		        // date into the text null.
		        START_DATE = convert.getDate(con, START_DATE);
		        String END_DATE = "" + hashmap.get("END_DATE");
		        END_DATE = convert.getDate(con, END_DATE);

		        if (operation.equals("INSERT")) {
		          try {
		            createdby = 1;
		            lastupdatedby = 1;
		            
		            HashMap paramsArray = new HashMap();
		          	paramsArray.put("metric_id", String.valueOf(infoletId));
		          	// corrective_action_id is put in explicitly as null.
		          	paramsArray.put("corrective_action_id", null);
		          	paramsArray.put("start_date", START_DATE);
		          	paramsArray.put("end_date", END_DATE);
		          	paramsArray.put("created_by", String.valueOf(createdby));
		          	paramsArray.put("last_updated_by", String.valueOf(lastupdatedby));
		          	paramsArray.put("comments", hashmap.get("COMMENTS"));
		          	paramsArray.put("xml", hashmap.get("XML")); 
		          	// String.valueOf turns a missing sequence into the text null.
		          	paramsArray.put("sequence", String.valueOf(hashmap.get("SEQUENCE_NUMBER")));
		          	paramsArray.put("param_name", hashmap.get("PARAM_NAME"));
		          	paramsArray.put("param_desc", hashmap.get("PARAM_DESC"));
		          	paramsArray.put("param_type", String.valueOf(param_datatypeId));
		          	paramsArray.put("param_value", hashmap.get("DEFAULT_VALUE"));
		          	paramsArray.put("param_mode", String.valueOf(param_modeId));
		          	paramsArray.put("incremental_key", hashmap.get("INCREMENTAL_KEY"));
		          	// The procedure receives source names. The UPDATE below writes the resolved
		          	// ids instead.
		          	paramsArray.put("source_metric_name", hashmap.get("SOURCE_INFOLET_NAME"));
		          	paramsArray.put("source_column_name", hashmap.get("SOURCE_INFOLET_COLUMN"));
		          	paramsArray.put("source_display_name", hashmap.get("SOURCE_DISPLAY_COLUMN"));
		          	paramsArray.put("drop_down", String.valueOf(lov_typeId));
		          	paramsArray.put("param_mandatory", hashmap.get("PARAM_MANDATORY"));
		            
		          	debuglog("IupXMLInfolet","Executing the Inser parameters");
		          	// Uses the parameter arrays; positions 21 and 22 are read back.
		          	cstmt = SQLHelper.prepareCallableStatement(con, insert_params,
		          			insert_paramtypes, STORED_PROC_NAME_PARAMETERS,
		          			paramsArray, true);
		          	cstmt.execute();
		          	// The error code is at position 21 and the message at position 22.
		          	error_code = cstmt.getInt(21);
		            error_message = cstmt.getString(22);
		            debuglog("IupXMLInfolet","error code no.:" + error_code);
		            cstmt.close();
		            // A non-zero code rolls back and logs; zero commits.
		            if (error_code != 0) {
		              con.rollback();
		              errorlog("IupXMLInfolet", "Importing  Infolet Parameters.." + hashmap.get("PARAM_NAME"),
		            		  operation, "" + error_message);
		            } else
		              con.commit();
		          } catch (SQLException e) {
		            errorlog("IupXMLInfolet", "Importing  Infolet Parameters.." + hashmap.get("PARAM_NAME"),
		            		operation, "" + e);
		          } catch (Exception e) {
		            errorlog("IupXMLInfolet", "Importing  Infolet Parameters.." + hashmap.get("PARAM_NAME"),
		            		operation, "" + e);
		          } finally {
		            try { cstmt.close(); } catch (Exception ignore) { }
		          }
		          
		          // Labels are processed after the commit or rollback, whatever the outcome, with
		          // context 0.
		          convert.processLabels(con, operation, infoletId, "Infolet", ""+hashmap.get("PARAM_NAME"), ""+hashmap.get("PARAM_NAME"), 0);	    	
		        } else if (operation.equals("UPDATE")) {
		          CallableStatement cstmt1 = null;
		          // parseInt throws for a missing or non-numeric sequence. The outer catch logs it
		          // and nothing is updated.
		          int mSeqNmbr = Integer.parseInt("" + hashmap.get("SEQUENCE_NUMBER"));
		            
		          try {
		        	  // The row is identified by sequence_number and metric_id, and parameter_name
		        	  // is rewritten, so a rename arrives through this path.
		        	  String updateStmt= "UPDATE SI_PARAMETERS SET comments=?,xml=?,parameter_name=?,parameter_type=?," +
		          	  		"parameter_desc=?,parameter_mode=?,default_value=?,parameter_mandatory=?,incremental_key=?," +
		          	  		"source_metric_id=?,source_metric_seq=?,source_display_seq=?,drop_down=? " +
		          	  		"where sequence_number=? and metric_id=?";
		            cstmt1 = con.prepareCall(updateStmt);
		            cstmt1.setString(1, getValue(hashmap.get("COMMENTS")));
		            cstmt1.setString(2, getValue(hashmap.get("XML")));
		            cstmt1.setString(3, getValue(hashmap.get("PARAM_NAME")));
		            cstmt1.setInt(4, param_datatypeId);
		            cstmt1.setString(5, getValue(hashmap.get("PARAM_DESC")));
		            cstmt1.setInt(6, param_modeId);
		            cstmt1.setString(7, getValue(hashmap.get("DEFAULT_VALUE")));
		            cstmt1.setString(8, getValue(hashmap.get("PARAM_MANDATORY")));
		            cstmt1.setString(9, getValue(hashmap.get("INCREMENTAL_KEY")));
		            cstmt1.setInt(10, SOURCE_INFOLET_ID);
		            cstmt1.setInt(11, SOURCE_INFOLET_COLUMN_SEQ); // metric source column seq
		            cstmt1.setInt(12, SOURCE_DISPLAY_COLUMN_SEQ); // metric source display seq
		            cstmt1.setInt(13, lov_typeId);
		            // The sequence and the infoletId are the WHERE keys at positions 14 and 15.
		            cstmt1.setInt(14, mSeqNmbr);
		            cstmt1.setInt(15, infoletId);
		            cstmt1.execute();
		            // Commits right after execute; the plain UPDATE has no error outputs.
		            con.commit();
		            cstmt1.close();
		            
		            convert.processLabels(con, operation, infoletId, "Infolet", ""+hashmap.get("PARAM_NAME"), ""+hashmap.get("PARAM_NAME"), contextId);
		             
		          } catch (SQLException e) {
		            errorlog("IupXMLInfolet", "Importing  Infolet Parameters.." + hashmap.get("PARAM_NAME"),
		            		operation, "" + e);
		          } catch (Exception e) {
		            errorlog("IupXMLInfolet", "Importing  Infolet Parameters.." + hashmap.get("PARAM_NAME"),
		            		operation, "" + e);
		          } finally {
		            try { cstmt1.close(); } catch (Exception ignore) { }
		          }

		          convert.processLabels(con, operation, infoletId, "Infolet", ""+hashmap.get("PARAM_NAME"), ""+hashmap.get("PARAM_NAME"), 0);
		        }
		        else if (operation.equals("DELETE")) {
		          // The same parse as UPDATE, with the same failure behavior.
		          int mSeqNmbr = Integer.parseInt("" + hashmap.get("SEQUENCE_NUMBER"));

		          try {
		            // Deletes by concatenated sequence and metric id, then commits.
		            String sqlQuery = "DELETE FROM SI_PARAMETERS where sequence_number="
		                    + mSeqNmbr + " and metric_id=" + infoletId + "";

		            debuglog("IupXMLInfolet", sqlQuery);
		            SQLHelper.executeUpdate(con, sqlQuery);
		            con.commit();
		          } catch (SQLException e) {
		            errorlog("IupXMLInfolet", "Importing  Infolet Parameters.." + hashmap.get("PARAM_NAME"),
		            		operation, "" + e);
		          } catch (Exception e) {
		            errorlog("IupXMLInfolet", "Importing  Infolet Parameters.." + hashmap.get("PARAM_NAME"),
		            		operation, "" + e);
		          }
		        }
		      }
		    } catch (Exception e) {
		      errorlog("IupXMLInfolet", "Importing  Infolet Parameters.." + hashmap.get("PARAM_NAME"),
		    		  operation, "" + e);
		    } finally {
		      // cstmt may be null or already closed; exceptions from close are ignored.
		      try { cstmt.close(); } catch (Exception ignore) { }
		    }
		    return infoletId;
		  }

  /**
   * Sends one cleaned column map to replace_metric_column with the resolved operation as x_mode,
   * so one procedure serves INSERT, UPDATE and DELETE. Any other operation text does nothing.
   * Returns infoletId unchanged.
   */
  public int processMetricColumnsDBChange(Connection con, HashMap hashmap,
		      int infoletId) {
		    CallableStatement cstmt = null;
		    String IupMessage = "IUP-METRIC-COLUMNS";
		    String operation = null;
		    int error_code = 0;
		    String error_message = "";

		    try {
		      // The operation comes from IUP_MESSAGE under IUP-METRIC-COLUMNS. Concatenation turns
		      // null into the text null.
		      operation = "" + getOperationdetails(con, IupMessage, "" + hashmap.get("IUP_MESSAGE"));
		      if (!operation.equals("No Change")) {
		        if (operation.equals("INSERT") || operation.equals("UPDATE") || operation.equals("DELETE")) {
		          // COLUMN_TYPE and AXIS_NUM display text become ids, the reverse of the display
		          // lookups used when building the merged XML.
		          int column_typeId = convert.getLookups(con, "COLUMN_TYPE", "" + hashmap.get("COLUMN_TYPE"));
		          int axis_numId = convert.getLookups(con, "AXIS_NUM", "" + hashmap.get("AXIS_NUM"));
		          createdby = 1;
		          lastupdatedby = 1;

		          HashMap paramsArray = new HashMap();
		          paramsArray.put("x_mode", operation);
		          paramsArray.put("x_metric_id", String.valueOf(infoletId));
		          paramsArray.put("x_column_name", hashmap.get("COLUMN_NAME"));
		          // String.valueOf turns a missing sequence into the text null.
		          paramsArray.put("x_column_sequence", String.valueOf(hashmap.get("COLUMN_SEQUENCE")));
		          paramsArray.put("x_column_type", String.valueOf(column_typeId));
		          paramsArray.put("x_axis_num", String.valueOf(axis_numId));
		          paramsArray.put("x_mask_column_flag", hashmap.get("MASK_COLUMN_FLAG"));
		          debuglog("IupXMLInfolet", "INCREMENTAL_KEY" + hashmap.get("INCREMENTAL_KEY"));
		          paramsArray.put("x_incremental_key", hashmap.get("INCREMENTAL_KEY"));
		          paramsArray.put("x_created_by", String.valueOf(10));
		          paramsArray.put("x_last_updated_by", String.valueOf(10));
		          paramsArray.put("x_xml", hashmap.get("XML"));
		          paramsArray.put("x_comments", hashmap.get("COMMENTS"));
		          paramsArray.put("x_user_column_name", hashmap.get("USER_COLUMN_NAME"));
		          paramsArray.put("x_result_column_name", hashmap.get("RESULT_COLUMN_NAME"));

		          debuglog("IupXMLInfolet", "executing the process_metric_columns for column name "
		        		  + hashmap.get("RESULT_COLUMN_NAME"));
		          // Uses the column arrays; positions 16 and 17 are read back.
		          cstmt = SQLHelper.prepareCallableStatement(con, params_infoletColumns,
		        		  paramTypes_infoletColumns, STORED_PROC_NAME_INFOLET_COLUMNS,
		        		  paramsArray, false);
		          cstmt.execute();
		          error_code = cstmt.getInt(16);
		          error_message = cstmt.getString(17);
		          cstmt.close();
		          debuglog("IupXMLInfolet", "error_code2 " + error_code);
		          // A non-zero code logs and rolls back this column only; zero commits.
		          if (error_code != 0) {
		            errorlog("IupXMLInfolet", "Importing  Infolet Columns.." + hashmap.get("RESULT_COLUMN_NAME"),
		            		operation, "" + error_message);
		            con.rollback();
		          } else
		            con.commit();
		        }
		      }
		    } catch (SQLException e) {
		      errorlog("IupXMLInfolet", "Importing  Infolet Columns.." + hashmap.get("RESULT_COLUMN_NAME"),
		    		  operation, "" + e);
		    } catch (Exception e) {
		      errorlog("IupXMLInfolet", "Importing  Infolet Columns.." + hashmap.get("RESULT_COLUMN_NAME"),
		    		  operation, "" + e);
		    } finally {
		      // cstmt may be null or already closed; exceptions from close are ignored.
		      try { cstmt.close(); } catch (Exception ignore) { }
		    }
		    return infoletId;
		  }

	/**
	 * Creates or updates the infolet row itself from the merged details-and-type map, and returns
	 * its id. That is the stored id when nothing changed, the id from the procedure after a
	 * successful call, or 0 when the procedure reports an error. The import and uninstall paths
	 * use this id for every later section.
	 */
	public int processMetricDetails(Connection conn, HashMap metricParamsMap,
			int enterpriseId) {

		String errorMessage = "";
		String errorCode = "";
		String metricIupMessage = null;
		String metricTypeIupMessage = "";
		int metricId = 0;
		CallableStatement stmt1 = null;

		try {
			// The combined IUP_MESSAGE from CombineHashMaps is resolved separately under the
			// details key and the type key.
			metricIupMessage = ""  + getOperationdetails(conn, "IUP-METRIC-DETAILS",  metricParamsMap.get("IUP_MESSAGE") + "");
			metricTypeIupMessage = ""  + getOperationdetails(conn, "IUP-METRIC-TYPE",  metricParamsMap.get("IUP_MESSAGE") + "");
			// The stored id, which is 0 when the infolet does not exist yet.
			metricId = convert.getMetricId(conn, enterpriseId, ""  + metricParamsMap.get("INFOLET_NAME"));
			// A No Change on the details key returns before the type key is looked at.
			if(metricIupMessage.equals("No Change")) {
				return metricId;
			}
			

			// Only INSERT or UPDATE on either key calls the procedure. A DELETE-only result falls
			// through and returns the looked-up id.
			if (metricIupMessage.equals("INSERT") || metricIupMessage.equals("UPDATE") || metricTypeIupMessage.equals("INSERT") || metricTypeIupMessage.equals("UPDATE"))
			{

				// The procedure receives the enterprise name, not its id.
				String enterpriseName = convert.getEnterpriseName(conn, enterpriseId);
				int applicationId = convert.getApplicationId(conn, enterpriseId, ""
						+ metricParamsMap.get("APPLICATION_NAME"));
				String startDate = convert.getDate(conn, ""
						+ metricParamsMap.get("START_DATE"));
				String endDate = convert.getDate(conn, ""
						+ metricParamsMap.get("END_DATE"));
				// Output type, category, type, run mode and archive interval type are all display
				// texts turned into codes.
				int metricOutputType = convert.getLookups(conn,
						"METRIC_OUTPUT_TYPE", ""
								+ metricParamsMap.get("OUTPUT_TYPE"));
				int catCode = convert.getLookups(conn, "METRIC_CATEGORY", ""
						+ metricParamsMap.get("CATEGORY"));
				int metricType = convert.getLookups(conn, "METRIC_TYPE", ""
						+ metricParamsMap.get("INFOLET_TYPE"));
				int metricRunMode = convert.getLookups(conn, "METRIC_RUN_MODE", ""
						+ metricParamsMap.get("METRIC_RUN_MODE"));
				int archPeriodType=convert.getLookups(conn, "ARCHIVE_DISP_IN_TYPE",""+ metricParamsMap.get("ARCHIVE_PERIOD_INTERVAL_TYPE"));
				
				debuglog("IupXMLInfolet" , "IUP_MESSAGE=>" + metricParamsMap.get("IUP_MESSAGE"));
				debuglog("IupXMLInfolet" , "Description=>" + metricParamsMap.get("DESCRIPTION"));

				int xCreatedBy = 1;
				int xLastUpdatedBy = 1;

				HashMap params = new HashMap();
				// metric_id is the looked-up id, sent as 0 for a new infolet.
				params.put("metric_id",String.valueOf(metricId));
				params.put("metric_name",metricParamsMap.get("INFOLET_NAME"));
				params.put("metric_type",String.valueOf(metricType));
				params.put("enterprise_name", enterpriseName);
				params.put("application_id", String.valueOf(applicationId));
				params.put("description",metricParamsMap.get("DESCRIPTION"));
				params.put("metric_output_type", String.valueOf(metricOutputType));
				params.put("metric_validate_flag",metricParamsMap.get("METRIC_VALIDATED_FLAG"));
				params.put("metric_ready_flag",metricParamsMap.get("METRIC_READY_FLAG"));
				params.put("start_date", startDate);
				// a new metric with an end date is inserted first and then updated with the end date
				boolean executeUpdateStatement = false;
				if(metricIupMessage.equals("INSERT") && endDate != null) {
					executeUpdateStatement = true;
				} else {
					// Any case other than INSERT with an end date sends end_date in the single
					// call.
					params.put("end_date", endDate);
				}
				params.put("cat_code", String.valueOf(catCode));
				params.put("metric_sql",metricParamsMap.get("METRIC_EXPRESSION"));
				params.put("composite_expression",metricParamsMap.get("COMPOSITE_EXPRESSION"));
				params.put("incremental_flag",metricParamsMap.get("INCREMENTAL_DATA"));
				params.put("x_created_by", String.valueOf(xCreatedBy));
				params.put("x_last_updated_by", String.valueOf(xLastUpdatedBy));				
				params.put("metric_run_mode", String.valueOf(metricRunMode));
				params.put("archive_flag",metricParamsMap.get("HISTORY"));
				params.put("xml",metricParamsMap.get("XML"));
				params.put("comments",metricParamsMap.get("COMMENTS"));
				params.put("param_flag",metricParamsMap.get("PARAMETERS"));
				params.put("archive_period_interval",metricParamsMap.get("ARCHIVE_PERIOD_INTERVAL"));
				params.put("archive_period_interval_type",String.valueOf(archPeriodType));
				
				
				debuglog("IupXMLInfolet" , "Executing the Process_metric procedure");
				
				// Uses the infolet arrays, whose positions 1, 31 and 32 are read back.
				stmt1 = SQLHelper.prepareCallableStatement(conn, params_infolet,
						paramTypes_infolet, STORED_PROC_NAME_INFOLET, params, true);
				stmt1.execute();
				
				// The error code is at position 31, the new or existing id at position 1, and the
				// message at position 32.
				errorCode = stmt1.getInt(31) + "";
				metricId=stmt1.getInt(1);
				debuglog("IupXMLInfolet", "The METRIC ID Generated is=>" + metricId);
				errorMessage = stmt1.getString(32);
				
				debuglog("IupXMLInfolet" , "error code no.:" + errorCode);
				stmt1.close();
				// A non-zero code rolls back, logs and returns 0. The parameter import and the
				// full uninstall paths treat 0 as the signal to stop.
				if (Integer.parseInt(errorCode) != 0) {
					conn.rollback();
					errorlog("IupXMLInfolet", "Importing  Infolet", metricIupMessage, "" + errorMessage);
					return 0;
				}
				else
				{
					
					conn.commit();
					if(executeUpdateStatement == true) {
						// The second call reuses the same map, now with end_date and the id just
						// returned, so it writes the end date to the row the first call made.
						params.put("end_date", endDate);
						params.put("metric_id", String.valueOf(metricId));
						stmt1 = SQLHelper.prepareCallableStatement(conn, params_infolet,
								paramTypes_infolet, STORED_PROC_NAME_INFOLET, params, true);
						stmt1.execute();
						
						errorCode = stmt1.getInt(31) + "";
						metricId=stmt1.getInt(1);
						debuglog("IupXMLInfolet", "The METRIC ID Generated is=>" + metricId);
						errorMessage = stmt1.getString(32);
						
						debuglog("IupXMLInfolet" , "error code no.:" + errorCode);
						stmt1.close();
						// The second call commits or rolls back on its own. Its failure also
						// returns 0, although the first call's row is already committed.
						if (Integer.parseInt(errorCode) == 0) {
							conn.commit();
						}
						else
						{
							conn.rollback();
							errorlog("IupXMLInfolet", "Importing  Infolet", metricIupMessage, "" + errorMessage);
							return 0;
						}
					}
				}
			}
			return metricId;

		} catch (SQLException e) {
			errorlog("IupXMLInfolet", "Importing  Infolet", metricIupMessage, "" + e);
		} catch (Exception e) {
			errorlog("IupXMLInfolet", "Importing  Infolet", metricIupMessage, "" + e);
		} finally {
			try {
				stmt1.close();
			} catch (Exception e) {
			}
		}
		// Reached only after an exception. It returns the id known at that point, looked up or
		// from the procedure.
		return metricId;
	}

	/**
	 * Merges the details map and the type map into the one map processMetricDetails reads.
	 * IUP_MESSAGE becomes the two messages joined by a comma, so A and B give A,B. Other keys are
	 * copied by the first column of each structure, and type values overwrite details values on a
	 * shared key. Missing keys become null.
	 */
	public HashMap CombineHashMaps(HashMap metricParamsMap, HashMap metricTypeParamsMap, String[][] metricParams, String[][] metricTypeParams)
	{
		HashMap params=new HashMap();
		String iup_for_metric = "" + metricParamsMap.get("IUP_MESSAGE");
		String iup_for_metric_type = "" + metricTypeParamsMap.get("IUP_MESSAGE");
		String final_iup_for_metric = iup_for_metric + "," + iup_for_metric_type;
		params.put("IUP_MESSAGE", final_iup_for_metric);
		for(int i=0; i<=metricParams.length-1; i++)
		{
			// Copies only keys named in the structure, so extra entries of the source map are
			// dropped.
			params.put(metricParams[i][0],metricParamsMap.get(metricParams[i][0]));
		}
		for(int i=0; i<=metricTypeParams.length-1; i++)
		{
			params.put(metricTypeParams[i][0], metricTypeParamsMap.get(metricTypeParams[i][0]));
		}
		return params;
	}

	/**
	 * Returns the metric id of an infolet by name and enterprise, or 0 when none is found. Only
	 * the type Infolet builds a query. When several rows match, the last one read wins.
	 */
	public int getObjectId(Connection conn,String ObjectName,String ObjectType,String UserName,int EnterpriseId)
	{  PreparedStatement stmt=null;
	ResultSet rset=null;
	int ObjectId=0;
	String objectQuery=null;
	if(ObjectType.equals("Infolet")) {
		objectQuery="select metric_id from si_metrics_t where metric_name=? and enterprise_id=?";
	}
	debuglog("IupXMLInfolet" , "objectQuery" + objectQuery);
	try{
		stmt=SQLHelper.prepareStatement(conn,objectQuery);
		if (stmt!= null) {
			stmt.setString(1, ObjectName);
			stmt.setInt(2, EnterpriseId);
			rset = SQLHelper.executeQuery(conn,stmt);
			// Every matching row is read, so ObjectId ends with the last one.
			while (rset.next()) {
				ObjectId=rset.getInt(1);
			}
			SQLHelper.closeResultSet(rset);
			SQLHelper.closeStatement(stmt);
		}}catch (Exception e) {
			SQLHelper.closeResultSet(rset);
			SQLHelper.closeStatement(stmt);}
	finally {   SQLHelper.closeResultSet(rset);
	SQLHelper.closeStatement(stmt);
	}
	return ObjectId;
	}
	
	/**
	 * Builds the merged XML for objectName, then checks each DEPENDENT entry with getObjectId
	 * within iEnterprise. It returns false at the first dependent that resolves to id 0, and true
	 * when all resolve or when an exception stops the check.
	 */
	public boolean checkDependentObject(Connection conn, String objectName,int iEnterprise) {
		Document doc1;
		boolean DependedObjectExists=true;
		try {
			doc1=parseSysmtemiXML(createResultXML(conn, objectName));
			NodeList tags1= doc1.getDocumentElement().getElementsByTagName("DEPENDENT");
			debuglog("IupXMLInfolet", "no of dependent "+tags1.getLength());
			for(int icount=0;icount<=tags1.getLength()-1;icount++)
			{
				HashMap objectmap=new HashMap();
				// These defaults are replaced right below. Concatenation makes a missing field the
				// text null.
				objectmap.put("DEPENDENT_NAME", "");
				objectmap.put("DEPENDENT_TYPE", "");
				objectmap.put("DEPENDENT_USER", "");
				Element item1 = (Element) tags1.item(icount);
				objectmap.put("DEPENDENT_NAME", "" + getObjectName(item1, "DEPENDENT_NAME"));
				objectmap.put("DEPENDENT_TYPE", "" + getObjectName(item1, "DEPENDENT_TYPE"));
				objectmap.put("DEPENDENT_USER", "" + getObjectName(item1, "DEPENDENT_USER"));

				// The dependent's type decides whether a query runs at all; only Infolet is
				// resolved.
				long ObjectExists = getObjectId(conn,objectmap.get("DEPENDENT_NAME")+"",objectmap.get("DEPENDENT_TYPE")+"",objectmap.get("DEPENDENT_USER")+"",iEnterprise);
				if(ObjectExists == 0)
				{DependedObjectExists=false;
				break;}
				
			}
		} catch (Exception e) {
		}

		return DependedObjectExists;
	}
	/**
	 * Returns the INFOLET_TYPE value from the root of the given XML, or an empty string if parsing
	 * fails. Callers compare it with the texts Composite and Advanced Composite.
	 */
	public String getInfoletTypeFromXML(String xmlString)
	{
		Document doc1;
		Element metricType;
		String metric_type_category="";
		try {
			doc1=parseSysmtemiXML(xmlString);
			metricType = doc1.getDocumentElement();
			metric_type_category = getObjectName(metricType, "INFOLET_TYPE");
		}catch(Exception ex)
		{
		}
		return metric_type_category;
		
	}
	
	/**
	 * Basic import of one infolet: details, then schedules and columns, then the ready-flag table
	 * step, with version records before and after. hasCompositeDependencies selects the pass. The
	 * text Composite is the composite pass, and any other text is the regular pass. rmoduleVersion
	 * is handed to the version records.
	 */
	public void importInfoletObject(Connection conn, String xmlString,int iEnterpriseId,int moduleId, double rmoduleVersion,String hasCompositeDependencies) {
		Document doc;
		HashMap objmap = null;
		HashMap objTypemap = null;
		String Infolet_name = "";
		String metric_ready_flag = "";
		boolean ChangeExists=false;
		try {
			// only composite infolets are imported in the composite pass, all others in the regular pass
			int add_metric =1;
			String metric_type_category=getInfoletTypeFromXML(xmlString);
			// A null type leaves add_metric at 1, so the infolet is imported in whichever pass
			// runs. The comparisons use the exact texts Composite and Advanced Composite.
			if(metric_type_category!=null){
				if(hasCompositeDependencies.equals("Composite"))
				{
					if(metric_type_category.equals("Composite") || metric_type_category.equals("Advanced Composite"))
					{
						add_metric =1;
					}
					else
					{
						add_metric =0;
					}
				}
				else if(!metric_type_category.equals("Composite") && !metric_type_category.equals("Advanced Composite"))
				{
					add_metric =1;
				}
				else
				{
					add_metric =0;
				}
			}

			if(add_metric==1)
			{	
				// createResultXML produces the merged document, and checkProcessRequired on it
				// decides whether anything changed at all.
				doc=parseSysmtemiXML(createResultXML(conn, xmlString));
				Element root = doc.getDocumentElement();
				ChangeExists=checkProcessRequired(root);
				if(!ChangeExists){
					debuglog("IupXMLInfolet", "Processing Not needed for "+xmlString);
					return;
				}

				// get the xml data one by one and call Proc for Importing
				String metricParams[][] = createstringarray(conn, "IUP-METRIC-DETAILS");
				// The details section becomes a list of maps; only the first is used.
				ArrayList metricAL = getXMLHashMap(root, metricParams, "METRIC_DETAILS", conn, "IUP-METRIC-DETAILS");
				if(metricAL.size()>0)
				{
					// If the section is missing, objmap stays null. The next get then throws, and
					// the catch ends the import.
					objmap = CleanHashmap((HashMap) metricAL.get(0), metricParams);
				}

				Iupmoduleversion importexportversion=new Iupmoduleversion();
				// Version 1.0 is used when no version record call replaces it.
				double IMVersion=1.0;
				Infolet_name = ""+ objmap.get("INFOLET_NAME");
				metric_ready_flag=""+ objmap.get("METRIC_READY_FLAG");
				// The id before import decides where the version record comes from. An existing
				// infolet snapshots its stored configuration through exportGoodConfiguredxml
				// before anything changes; a new one is recorded after processMetricDetails with
				// no snapshot.
				int metricId = convert.getMetricId(conn, enterpriseid, Infolet_name);
					if (!(metricId==0))
					{		
						IMVersion=importexportversion.insertVersionRecord(conn, metricId, Infolet_name, "Infolet","",importexportversion.exportGoodConfiguredxml(conn,metricId,"INFOLET",iEnterpriseId),moduleId,rmoduleVersion);	
					}

				String metricTypeParams[][] = createstringarray(conn, "IUP-METRIC-TYPE");
				ArrayList metricTypeAL = getXMLHashMap(root, metricTypeParams,
						"METRIC_TYPE", conn, "IUP-METRIC-TYPE");
				if(metricTypeAL.size()>0)
				{
					objTypemap = CleanHashmap((HashMap) metricTypeAL.get(0), metricTypeParams);
				}
				
				// The combined map carries both section messages, which processMetricDetails
				// splits by key.
				int metric_Id=processMetricDetails(conn,CombineHashMaps(objmap, objTypemap, metricParams, metricTypeParams), iEnterpriseId);
				
				// An id of 0 before the call and a non-zero id after it means the infolet was just
				// created.
				if (metricId==0 && !(metric_Id == 0))
				{		
								
					IMVersion=importexportversion.insertVersionRecord(conn, metric_Id, Infolet_name, "Infolet","",null,moduleId,rmoduleVersion);	
				}

				// for columns
				String metricColumnParam[][] = createstringarray(conn, "IUP-METRIC-COLUMNS");

				String metric_iup_message=""  + getOperationdetails(conn, "IUP-METRIC-DETAILS",  objmap.get("IUP_MESSAGE") + "");
				String metric_type_iup_message=""  + getOperationdetails(conn, "IUP-METRIC-TYPE",  objTypemap.get("IUP_MESSAGE") + "");

				String metricScheduleParam[][] = createstringarray(conn, "IUP-METRIC-SCHEDULES");
				// This list holds schedules, read with the IUP-METRIC-SCHEDULES structure.
				ArrayList metricColumnAL = getXMLHashMap(root, metricScheduleParam,
						"METRIC_SCHEDULES", conn, "IUP-METRIC-SCHEDULES");
				int a = 0;
				int statusId = 0;
				int a2arraysize = metricColumnAL.size() - 1;
				// Schedules are applied before columns. The loops run even when metric_Id is 0;
				// this path does not stop on a failed details call, unlike
				// importInfoletParametersObject.
				for (a = 0; a <= a2arraysize; a++) {
					objTypemap = CleanHashmap((HashMap) metricColumnAL.get(a),metricScheduleParam);
					statusId = processMetricScheduleDB(conn,objTypemap, metric_Id);
				}
				
				
				// for columns
				ArrayList columnsDetailsAL = getXMLHashMap(root, metricColumnParam,
						"INFOLET_FIELDS", conn, "IUP-METRIC-COLUMNS");
				debuglog("IupXMLInfolet" , "no of cols="+ columnsDetailsAL.size());
				int a3arraysize = columnsDetailsAL.size() - 1;
				// Each column map is cleaned against the column structure before it is applied.
				for (a = 0; a <= a3arraysize; a++) {
					objmap = CleanHashmap((HashMap) columnsDetailsAL.get(a),metricColumnParam);
					statusId = processMetricColumnsDBChange(conn,objmap, metric_Id);
				}
				
				// Table and view processing runs only when the merged details carry the ready flag
				// Y.
				if (metric_ready_flag.equals("Y")) {
					processCreateTableView(conn, metric_Id, root);
				}
				// The version record is updated last, with IMVersion from whichever insert ran, or
				// 1.0.
				importexportversion.updateVersionRecord(conn,moduleId,metric_Id, IMVersion, "Infolet");	

				// Marks that an import reached its end on this instance.
				if(process_status == 0)
					process_status = 1;
			}
			
		} catch (Exception e) {
			// Any failure, including a missing details section, is logged, and process_status is
			// left as it was.
			errorlog("IupXMLInfolet", "Importing  Infolet", "Import", "" + e);
		}
	}

	/** 
	  * 
	  * IupXMLInfolet : This Class will handle the Infolet Import and Uninstall.
	  * public void importInfoletObject : Handle with Base Infolet(Basic Execution Plan). 
	  * public void importInfoletParametersObject : Handle with Parameter Infolet(Advanced Execution Plan).
	  * public boolean importObject : Handle with Import Base as well as Parameter Infolet.
	  * 
	**/
 /**
  * importInfoletParametersObject - Method used to Import Parameter type of Infolet.
  * @param con   Database connection
  * @param adovarMetricName Infolet Name
  * @param adovarEntid Enterprise ID
  * @param moduleId Module ID
  * @param metricgroupid Not used
  * @param infoletType Infolet Type (Normal/Composite)
  **/
  public void importInfoletParametersObject(Connection  con,
					    String  adovarMetricName,
		                            int adovarEntid,
                                            int moduleId,
                                            double metricgroupid,
					    String infoletType){

    ArrayList metrichash  =null;
    HashMap metric        =null;
    HashMap filtermap     =null;
    HashMap filterparammap=null;
    ArrayList schedulehash  =null;
    ArrayList filterxmlhash =null;
    HashMap scheduleMap   =null;
    ArrayList columnshash   =null;
    HashMap columnmap     =null;
    HashMap paramhash     =null;
    ArrayList paramxmlhash  =null;
    ArrayList filterparamhash=null;
    HashMap typemap=        null;
    ArrayList typehash      = null;

    try{
      // Same composite gate as importInfoletObject. The type text also drives processEditMetricSql
      // at the end.
      String type = getInfoletTypeFromXML(adovarMetricName);
      // Composite infolets are handled only for the Composite type, all others only for the other types
      if(!(type == null)){
        // In the Composite pass a non-composite infolet returns at once. In any other pass a
        // composite one does. A null type passes both.
        if(infoletType.equals("Composite")){
	  if(!(type.equals("Composite")||type.equals("Advanced Composite"))){
	    return;
	  }
        }else{
	  if(type.equals("Composite")||type.equals("Advanced Composite")){
	    return;
	  }
        }
      }

      // The merged document is built and parsed back before any change is made.
      String sDoc      = createResultXML(con,adovarMetricName);
      Element document = parseSysmtemiXML(sDoc).getDocumentElement();

    // Stops when the merged document shows nothing to process.
    if(!(checkProcessRequired(document))){
        debuglog("IupXMLInfolet","Processing Not needed for "+adovarMetricName);
    	return;
    }
      
      String xmlmapine[][]        = createstringarray(con,"IUP-METRIC-DETAILS");
      metrichash = getXMLHashMap(document,xmlmapine,"METRIC_DETAILS",con,"IUP-METRIC-DETAILS");
      if(metrichash.size()>0){
        metric = (HashMap) metrichash.get(0);
        // Cleaned against the details structure before reading.
        metric = CleanHashmap(metric,xmlmapine);
      }
      Iupmoduleversion moduleversion = new Iupmoduleversion();
      double version = 1.00;
      
      String moduleName = "";

      // metric is null when METRIC_DETAILS is missing; this line then throws and the catch ends
      // the import.
      moduleName     = ""+metric.get("INFOLET_NAME");


      String readyFlag = ""+metric.get("METRIC_READY_FLAG");
      int entid = enterpriseid;
      int DlmetricId = convert.getMetricId(con,entid,moduleName);

      String xmltypeine[][]        = createstringarray(con,"IUP-METRIC-TYPE");
      typehash = getXMLHashMap(document,xmltypeine,"METRIC_TYPE",con,"IUP-METRIC-TYPE");
      if(typehash.size()>0){
        typemap = (HashMap) typehash.get(0);
        typemap = CleanHashmap(typemap,xmltypeine);
      }
      int metricid =0;
      // Details run first. An id of 0 means the procedure failed and stops all later sections.
      metricid = processMetricDetails(con,CombineHashMaps(metric,typemap,xmlmapine,xmltypeine),adovarEntid);
      if(metricid == 0){
          return;
      }

      String xmldtlsine               [][] = createstringarray(con,"IUP-METRIC-COLUMNS");
      String opdescription   = ""+getOperationdetails(con,"IUP-METRIC-DETAILS",""+metric.get("IUP_MESSAGE"));
      String typeoperation   = ""+getOperationdetails(con,"IUP-METRIC-TYPE",""+typemap.get("IUP_MESSAGE"));
      String xmlscheduleine           [][] = createstringarray(con,"IUP-METRIC-SCHEDULES");
      schedulehash = getXMLHashMap(document,xmlscheduleine,"METRIC_SCHEDULES",con,"IUP-METRIC-SCHEDULES");
      // Schedules are applied before columns, parameters and filters.
      for(int i=0; i<=schedulehash.size()-1; i++){
        scheduleMap  = (HashMap) schedulehash.get(i);
        scheduleMap  = CleanHashmap(scheduleMap,xmlscheduleine);
        processMetricScheduleDB(con,scheduleMap,metricid);
      }
      columnshash = getXMLHashMap(document, xmldtlsine, "INFOLET_FIELDS", con,"IUP-METRIC-COLUMNS");
      debuglog("IupXMLInfolet","no of cols="+columnshash.size());
      for(int j=0; j<=columnshash.size()-1; j++){
        columnmap     = (HashMap) columnshash.get(j);
        columnmap     = CleanHashmap(columnmap,xmldtlsine);

        processMetricColumnsDBChange(con,columnmap,metricid);
      }

      String xmlparamine[][]          = createstringarray(con,"IUP-METRIC-PARAMETERS");
      paramxmlhash  = getXMLHashMap(document,xmlparamine,"METRIC_PARAMETER",con,"IUP-METRIC-PARAMETERS");
      debuglog("IupXMLInfolet","no of parameters="+paramxmlhash.size());
      for(int k=0; k<=paramxmlhash.size()-1; k++){
        paramhash = (HashMap) paramxmlhash.get(k);
        paramhash = CleanHashmap(paramhash,xmlparamine);
        // adovarEntid is the enterprise within which source infolet names are resolved.
        processMetricParametersDB(con,paramhash,metricid,adovarEntid);
      }

      String xmlfilterine             [][] = createstringarray(con,"IUP-METRIC-FILTERS");
      int filterid =0;
      // Filters are processed before filter parameters because each parameter needs its filter's
      // id.
      filterxmlhash = getXMLHashMap(document, xmlfilterine, "METRIC_FILTER", con,"IUP-METRIC-FILTERS");
      debuglog("IupXMLInfolet","no of Filters="+filterxmlhash.size());
      for(int j=0; j<=filterxmlhash.size()-1; j++){
        filtermap     = (HashMap) filterxmlhash.get(j);
        filtermap     = CleanHashmap(filtermap,xmlfilterine);
        processMetricFilterDBChange(con,filtermap,metricid);
      }

      String xmlfilterparamine  [][] = createstringarray(con,"IUP-FILTER_PARAMETERS");
      String fName="";
      filterparamhash= getXMLHashMap(document,xmlfilterparamine ,"METRIC_FILTER_PARAMETER",con,"IUP-FILTER_PARAMETERS");
      for(int f=0; f<=filterparamhash.size()-1; f++){
        filterparammap = (HashMap) filterparamhash.get(f);
        filterparammap = CleanHashmap(filterparammap,xmlfilterparamine);
        fName = ""+filterparammap.get("FILTER_NAME");
        // A filter not found (id 0), for example one whose insert failed, skips its parameters.
        filterid = convert.getFilterId(con,metricid,fName);
        if(!(filterid ==0)){
        processMetricFilterParamDBChange(con,filterparammap,filterid,adovarEntid);
        }

      }
	// The table step runs only for the ready flag Y.
	if (readyFlag.equals("Y"))
	  {
    processCreateTableView(con,metricid,document);
	  }
    // Runs for every imported infolet. processEditMetricSql itself filters by the type lookup.
    processEditMetricSql(con,metricid,type);
      // The version passed is the fixed 1.00.
      moduleversion.updateVersionRecord(con,moduleId,metricid,version,"Infolet");
      // Marks that an import reached its end, which importObject turns into true.
      if(process_status == 0)
        process_status =1;
    }catch(Exception e){
      // Any failure is logged, and process_status is left as it was.
      errorlog("IupXMLInfolet","Importing "+" Infolet with parameters","Import",""+e);
    }
  }



 /**
  * uninstallBaseInfoletObject - Method used to Uninstall Basic Infolet.
  * @param con   Database connection
  * @param adovarMetricName Infolet Name
  * @param adovarEntid Enterprise ID
  * @param moduleId Module ID
  * @param metricgroupid Not used
  * @param infoletType Infolet Type (Normal/Composite)
  **/
    public void uninstallBaseInfoletObject(Connection  con,
                    String  adovarMetricName,
                    int adovarEntid,
                    int moduleId,
                    double metricgroupid,
                    String infoletType){
    ArrayList metrichash  =null;
    HashMap metric        =null;
    ArrayList schedulehash  =null;
    HashMap scheduleMap   =null;
    ArrayList columnshash   =null;
    HashMap columnmap     =null;
    HashMap typemap=        null;
    ArrayList typehash      = null;

    try{

    // Mirrors the basic import path: the composite gate, the merged document, the change check,
    // details, schedules, columns and the ready-flag table step. Every change follows the
    // IUP_MESSAGE values in the merged XML, and no version record is touched.
    String type = getInfoletTypeFromXML(adovarMetricName);
    // Composite infolets are handled only for the Composite type, all others only for the other types
    if(!(type == null)){
      if(infoletType.equals("Composite")){
	if(!(type.equals("Composite")||type.equals("Advanced Composite"))){
	  return;
	}
      }else{
	if(type.equals("Composite")||type.equals("Advanced Composite")){
	  return;
	}
      }
    }

    String sDoc      = createResultXML(con,adovarMetricName);
    Element document = parseSysmtemiXML(sDoc).getDocumentElement();

    if(!(checkProcessRequired(document))){
        debuglog("IupXMLInfolet","Processing Not needed for "+adovarMetricName);
    	return;
    }


    String xmlmapine[][]        = createstringarray(con,"IUP-METRIC-DETAILS");
    metrichash = getXMLHashMap(document,xmlmapine,"METRIC_DETAILS",con,"IUP-METRIC-DETAILS");
    if(metrichash.size()>0){
      metric = (HashMap) metrichash.get(0);
      metric = CleanHashmap(metric,xmlmapine);
    }
    Iupmoduleversion moduleversion = new Iupmoduleversion();

    String moduleName = "";
    // metric is null when METRIC_DETAILS is missing; this line then throws and the catch ends the
    // uninstall.
    moduleName = ""+metric.get("INFOLET_NAME");

    String readyFlag = ""+metric.get("METRIC_READY_FLAG");
    int entid = enterpriseid;
    int DlmetricId = convert.getMetricId(con,entid,moduleName);

    String xmltypeine[][]        = createstringarray(con,"IUP-METRIC-TYPE");
    typehash = getXMLHashMap(document,xmltypeine,"METRIC_TYPE",con,"IUP-METRIC-TYPE");
    if(typehash.size()>0){
      typemap = (HashMap) typehash.get(0);
      typemap = CleanHashmap(typemap,xmltypeine);
    }
    int metricid =0;
    // The returned id is not checked before schedules and columns run with it.
    metricid = processMetricDetails(con,CombineHashMaps(metric,typemap,xmlmapine,xmltypeine),adovarEntid);

    String xmldtlsine            [][] = createstringarray(con,"IUP-METRIC-COLUMNS");

    String opdescription   = ""+getOperationdetails(con,"IUP-METRIC-DETAILS",""+metric.get("IUP_MESSAGE"));
    String typeoperation   = ""+getOperationdetails(con,"IUP-METRIC-TYPE",""+typemap.get("IUP_MESSAGE"));
    String xmlscheduleine        [][] = createstringarray(con,"IUP-METRIC-SCHEDULES");
    schedulehash = getXMLHashMap(document,xmlscheduleine,"METRIC_SCHEDULES",con,"IUP-METRIC-SCHEDULES");
    // Schedules are applied before columns, as in the basic import.
    for(int i=0; i<=schedulehash.size()-1; i++){
      scheduleMap  = (HashMap) schedulehash.get(i);
      scheduleMap  = CleanHashmap(scheduleMap,xmlscheduleine);
      processMetricScheduleDB(con,scheduleMap,metricid);
    }
    columnshash = getXMLHashMap(document, xmldtlsine, "INFOLET_FIELDS", con,"IUP-METRIC-COLUMNS");
    debuglog("IupXMLInfolet","no of cols="+columnshash.size());
    for(int j=0; j<=columnshash.size()-1; j++){
      columnmap     = (HashMap) columnshash.get(j);

      columnmap     = CleanHashmap(columnmap,xmldtlsine);

      processMetricColumnsDBChange( con,columnmap,metricid);
    }

    // The table step runs only for the ready flag Y.
    if (readyFlag.equals("Y"))
	  {
        processCreateTableView(con,metricid,document);
	  }
    }catch(Exception e){
      errorlog("IupXMLInfolet","Uninstalling "+" Infolet","Uninstall",""+e);
    }
  }

  /**
   * uninstallInfoletObject - Method used to Uninstall Parameter Infolet.
   * @param con   Database connection
   * @param curnm Infolet Name
   * @param adovarEntid Enterprise ID
   * @param moduleId Module ID
   * @param metricgroupid Version whose record is deleted
   * @param infoletType Not used
   **/
  public void uninstallInfoletObject(Connection  con,
				     String curnm,
				     int adovarEntid,
				     int moduleId,
				     double metricgroupid,
				     String infoletType){

    ArrayList metrichash  =null;
    HashMap metric        =null;
    HashMap filtermap     =null;
    HashMap filterparammap=null;
    ArrayList schedulehash  =null;
    ArrayList filterxmlhash =null;
    HashMap scheduleMap   =null;
    ArrayList columnshash   =null;
    HashMap columnmap     =null;
    HashMap paramhash     =null;
    ArrayList paramxmlhash  =null;
    ArrayList filterparamhash=null;
    HashMap typemap=        null;
    ArrayList typehash      = null;

    try{

    // There is no type gate and no checkProcessRequired on this path. The merged document is
    // processed whatever its type or change state.
    String sDoc      = createResultXML(con,curnm);
    Element document = parseSysmtemiXML(sDoc).getDocumentElement();

    String xmlmapine[][]        = createstringarray(con,"IUP-METRIC-DETAILS");
    metrichash = getXMLHashMap(document,xmlmapine,"METRIC_DETAILS",con,"IUP-METRIC-DETAILS");
    if(metrichash.size()>0){
      // The details and type maps are combined without CleanHashmap, unlike the other paths.
      metric = (HashMap) metrichash.get(0);
    }
    Iupmoduleversion moduleversion = new Iupmoduleversion();
    String xmltypeine[][]        = createstringarray(con,"IUP-METRIC-TYPE");
    typehash = getXMLHashMap(document,xmltypeine,"METRIC_TYPE",con,"IUP-METRIC-TYPE");
    if(typehash.size()>0){
      typemap = (HashMap) typehash.get(0);
    }
    HashMap combine = CombineHashMaps(metric,typemap,xmlmapine,xmltypeine);

    // Returns 0 on a procedure error, which stops everything below.
    int metricid = processMetricDetails(con,combine,adovarEntid);
    if(metricid == 0){
        return;
    }

    // The ready flag is read from the combined map.
    String readyFlag = ""+combine.get("METRIC_READY_FLAG");

    String xmldtlsine            [][] = createstringarray(con,"IUP-METRIC-COLUMNS");

    String xmlscheduleine        [][] = createstringarray(con,"IUP-METRIC-SCHEDULES");
    schedulehash = getXMLHashMap(document,xmlscheduleine,"METRIC_SCHEDULES",con,"IUP-METRIC-SCHEDULES");
    // The sections follow the full import order: schedules, columns, parameters, filters, then
    // filter parameters.
    for(int i=0; i<=schedulehash.size()-1; i++){
      scheduleMap  = (HashMap) schedulehash.get(i);
      scheduleMap  = CleanHashmap(scheduleMap,xmlscheduleine);
      processMetricScheduleDB(con,scheduleMap,metricid);
    }

    columnshash = getXMLHashMap(document, xmldtlsine, "INFOLET_FIELDS", con,"IUP-METRIC-COLUMNS");
    debuglog("IupXMLInfolet","no of cols="+columnshash.size());
    for(int j=0; j<=columnshash.size()-1; j++){
      columnmap     = (HashMap) columnshash.get(j);
      columnmap     = CleanHashmap(columnmap,xmldtlsine);
      processMetricColumnsDBChange(con,columnmap,metricid);
    }



    String xmlparamine[][]          = createstringarray(con,"IUP-METRIC-PARAMETERS");
    paramxmlhash  = getXMLHashMap(document,xmlparamine,"METRIC_PARAMETER",con,"IUP-METRIC-PARAMETERS");
    debuglog("IupXMLInfolet","no of parameters="+paramxmlhash.size());
    for(int k=0; k<=paramxmlhash.size()-1; k++){
      paramhash = (HashMap) paramxmlhash.get(k);
      paramhash = CleanHashmap(paramhash,xmlparamine);
      processMetricParametersDB(con,paramhash,metricid,adovarEntid);
    }


    String xmlfilterine             [][] = createstringarray(con,"IUP-METRIC-FILTERS");
    int filterid =0;
    filterxmlhash = getXMLHashMap(document, xmlfilterine, "METRIC_FILTER", con,"IUP-METRIC-FILTERS");
    debuglog("IupXMLInfolet","no of Filters="+filterxmlhash.size());
    for(int j=0; j<=filterxmlhash.size()-1; j++){
      filtermap     = (HashMap) filterxmlhash.get(j);
      filtermap     = CleanHashmap(filtermap,xmlfilterine);
      processMetricFilterDBChange(con,filtermap,metricid);
    }





    String xmlfilterparamine  [][] = createstringarray(con,"IUP-FILTER_PARAMETERS");
    String fName="";
    filterparamhash= getXMLHashMap(document,xmlfilterparamine ,"METRIC_FILTER_PARAMETER",con,"IUP-FILTER_PARAMETERS");
    for(int f=0; f<=filterparamhash.size()-1; f++){
      filterparammap = (HashMap) filterparamhash.get(f);
      filterparammap = CleanHashmap(filterparammap,xmlfilterparamine);
      fName = ""+filterparammap.get("FILTER_NAME");
      // A filter not found skips its parameters.
      filterid = convert.getFilterId(con,metricid,fName);
      if(!(filterid ==0)){
      processMetricFilterParamDBChange(con,filterparammap,filterid,adovarEntid);
      }

    }
    if (readyFlag.equals("Y"))
	  {
        processCreateTableView(con,metricid,document);
	  }
      // Deletes the version record identified by metricgroupid, which uninstallObject fills with
      // its version argument.
      moduleversion.deleteVersionRecord(con,moduleId,metricid,metricgroupid,"Infolet");
    }catch(Exception e){
      errorlog("IupXMLInfolet","Uninstalling "+" Infolet with parameters","Uninstall",""+e);
    }
  }

    /**
     * Removes the infolet and its dependent rows with seven concatenated DELETE statements on one
     * Statement, and commits once after all of them. It then deletes the version record and sets
     * process_status to 1. A failure is logged and skips the commit, the version delete and the
     * status change.
     */
    public void deleteInfoletObject(Connection con,int metric_id, int enterid, int moduleid, double groupid){
      Statement stmt = null;String sqlQuery;
    try{
      stmt = con.createStatement();

      // The metric row is deleted first; the child tables are keyed by metric_id, so the order
      // among them does not change which rows match.
      sqlQuery = "DELETE FROM si_metrics_t where metric_id="+metric_id+"";
	debuglog("IupXMLInfolet",sqlQuery);
	stmt.executeUpdate(sqlQuery);
      sqlQuery = "DELETE FROM si_metric_columns where metric_id="+metric_id+"";
	debuglog("IupXMLInfolet",sqlQuery);
	stmt.executeUpdate(sqlQuery);
      sqlQuery = "DELETE FROM si_parameters where metric_id="+metric_id+"";
	debuglog("IupXMLInfolet",sqlQuery);
	stmt.executeUpdate(sqlQuery);

      // Filter-keyed rows are removed through a subquery on si_metric_filters, before
      // si_metric_filters_t is cleared at the end.
      sqlQuery = "DELETE FROM si_filter_parameters where filter_id in (select filter_id from si_metric_filters where metric_id="+metric_id+")";
	debuglog("IupXMLInfolet",sqlQuery);
	stmt.executeUpdate(sqlQuery);

      sqlQuery = "DELETE FROM si_metric_filters_tl where filter_id in (select filter_id from si_metric_filters where metric_id="+metric_id+")";
	debuglog("IupXMLInfolet",sqlQuery);
	stmt.executeUpdate(sqlQuery);
      sqlQuery = "DELETE FROM si_metric_schedules where metric_id="+metric_id+"";
	debuglog("IupXMLInfolet",sqlQuery);
	stmt.executeUpdate(sqlQuery);
      sqlQuery = "DELETE FROM si_metric_filters_t where metric_id="+metric_id+"";
        debuglog("IupXMLInfolet",sqlQuery);
	stmt.executeUpdate(sqlQuery);

      stmt.close();
      // A single commit after all seven deletes.
      con.commit();
      Iupmoduleversion moduleversion = new Iupmoduleversion();
      moduleversion.deleteVersionRecord(con,moduleid,metric_id,groupid,"Infolet");
      // Marks success for this instance.
      this.process_status=1;

    }catch(SQLException s){
      errorlog("IupXMLInfolet","Uninstalling -Deleting Infolet-","Delete",""+s);
    }
    catch(Exception e){
      errorlog("IupXMLInfolet","Uninstalling -Deleting Infolet-","Delete",""+e);
    }
    finally {
      SQLHelper.closeStatement(stmt);
    }
    }

  /*
   * importObject - Imports a Basic or a Parameter Infolet depending on the execution plan type.
   * Returns true only for a successful Parameter Infolet import.
   */
  public boolean importObject(Connection  con,
                              int sourceid,
                              String  adovarMetricName,
                              String  resourcetype,
                              String infoletType,
                              int enterpriseid,
                              int moduleId,
                              double metricgroupid,
                              String executionplantype) {
      boolean status = false;
      // Sets the inherited enterpriseid that createResultXML and the lookups read.
      this.enterpriseid = enterpriseid;
      // Basic runs the import without parameters and filters; any other plan text runs the full
      // one.
      if(executionplantype.equals("Basic")){
        // infoletType is passed in the hasCompositeDependencies slot, and metricgroupid in the
        // rmoduleVersion slot.
        importInfoletObject(con,
                            adovarMetricName,
			    enterpriseid,
			    moduleId,
			    metricgroupid,
			    infoletType);

      }else {

	importInfoletParametersObject(con,
				      adovarMetricName,
				      enterpriseid,
				      moduleId,
				      metricgroupid,
				      infoletType);
        // process_status is an instance field that nothing here resets to 0. After any earlier
        // success on this instance it is already 1.
        if(this.process_status == 1)
          status = true;
      }
      // Always false for the Basic plan.
      return status;
  }

  /*
   *
   * FUNCTION: uninstallObject
   * DESC:Decides what object is to be uninstalled and calls appropriate uninstall method
   * ARGUMENTS:
   *           con              - Connection (DBConnection)
   *           adovarMetricName - Infolet Name
   *           adodatetime      - Not Used
   *           taskname         - Infolet Type
   *           adovarEntid      - Enterprise Id
   *           moduleId         - Module Id
   *           metricgroupid    - Not Used
   *           restriction      - Execution plan type (Basic or other)
   *           tableName        - Not Used
   *           metricid         - Not Used
   *           version          - Version
   * RETURNS:
   *          false
   *
   */
  public boolean uninstallObject(Connection con,
				 String adovarMetricName,
				 String adodatetime,
				 String taskname,
				 int adovarEntid,
				 int moduleId,
				 double metricgroupid,
				 String restriction,
				 String tableName,
				 int metricid,
				 double version) {

    boolean status = false;
    // Sets the inherited enterpriseid before the merged document is built.
    this.enterpriseid = adovarEntid;
    // Passes version in the metricgroupid slot. The Basic path does not use it; the other deletes
    // the version record with it.
    if(restriction.equals("Basic")){
      uninstallBaseInfoletObject(con,
				 adovarMetricName,
				 adovarEntid,
				 moduleId,
				 version,
                                 taskname);
    }else{
      uninstallInfoletObject(con,adovarMetricName,adovarEntid,moduleId,version,taskname);
    }
    // Always false, whatever the uninstall did.
    return status;
  }

  /*
   *
   * FUNCTION: deleteObject
   * DESC:Deletes the Infolet with the given id
   * ARGUMENTS:
   *           con              - Connection (DBConnection)
   *           adovarMetricName - NOT USED
   *           adodatetime      - NOT USED
   *           taskname         - NOT USED
   *           adovarEntid      - Enterprise Id
   *           moduleid         - Module Id
   *           version          - NOT USED
   *           querytype        - NOT USED
   *           tableName        - NOT USED
   *           metricid         - Infolet ID - To be deleted
   *           versiontodelete  - Version
   * RETURNS:
   *          false
   *
   */
  public boolean  deleteObject(Connection con, String adovarMetricName,String adodatetime, String taskname, int adovarEntid, int moduleid, double version, String querytype, String tableName, int metricid, double versiontodelete){
    boolean status = false;
    // Sets the inherited enterpriseid before deleting.
    this.enterpriseid = adovarEntid;
    // Deletes by id; versiontodelete identifies the version record to remove.
    deleteInfoletObject( con,metricid, adovarEntid, moduleid,versiontodelete);
    // Always false, even after a successful delete.
    return status;
  }

  /*
   *
   * FUNCTION: createResultXML
   * DESC: Create XML string for the given Infolet Name
   * ARGUMENTS:
   *           con              - Connection (DBConnection)
   *           adovarMetricName - Infolet Name
   *           infoletType      - Not Used
   * RETURNS:
   *          Infolet XML String based on the name provided.
   *
   */
  public String createResultXML(Connection con,String adovarMetricName, String infoletType){
    // Delegates to the two-argument version, which builds and writes the merged document.
    return createResultXML(con,adovarMetricName);
  }


  public boolean getObjectExecutionPlan(Connection con,String metric_Name, String xmlType){
    boolean execute = false;
    // Builds the merged document for the name and reports checkProcessRequired on it. This is the
    // same check the import and uninstall paths use to decide whether to run.
    String sDoc      = createResultXML(con,metric_Name);
    Element document = parseSysmtemiXML(sDoc).getDocumentElement();

    execute = checkProcessRequired(document);

    return execute;

  }

  public ArrayList showExecutionPlan(Connection con,String metricName,String xmlType,String executiontype){
    ArrayList plan = null;

    // xmlType is the section key, which must match one of the first-column keys of
    // objectListArray; otherwise the result is null.
    plan = processMetricDetails(con, metricName, xmlType);

    return plan;
  }
}
