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

/**
 * Handles infolet import from XML: detects the infolet type and merges XML definitions with the
 * values stored in the database.
 */
public final class IupXMLInfolet extends IupXMLlayer implements ObjectImportIf {
    
    /**
     * Static, so the value is shared by every instance of this class.
     */
    public static int createdby = 1;
    public static int lastupdatedby = 1;

    public int process_status = 0;

    /**
     * Used here to look up filter ids by infolet id and filter name.
     */
    ConvertData convert = new ConvertData();

    /**
     * Tag passed to debuglog and errorlog.
     */
    private static final String CLASS_ID = "IupXMLInfolet";

    Stack allFiles = new Stack();

    // ###########################################################
    // ###    Variable Initializations
    // ###########################################################
   
    // Stored Procedure Name. 
    private static String STORED_PROC_NAME_EDIT_METRIC_SQL = "call si_metric_sv.edit_metric_sql(?,?,?)";

    /**
     * Eleven columns and eleven placeholders; values must be bound in this column order.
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

	// Tags are checked in this order and the first one present wins, so an element holding both
	// SQL_INFOLET and COMPOSITE_INFOLET is reported as SQL_INFOLET.
	String infolettype = "SQL_INFOLET";
	
	// getElementsByTagName searches all descendants, not just direct children.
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

	// When none of the tags is present the result is ADVANCED_COMPOSITE_INFOLET.
	return infolettype;

    }
   
    
    //Prepare All Filter Parameter of infolets Elements into one element 
    public Element prepareParameterElements(Element rootelement, Document domdoc) {

	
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
	
	// Matches METRIC_FILTER elements at any depth below rootelement.
	node = rootelement.getElementsByTagName("METRIC_FILTER");
	// Every parameter of every filter goes into this one flat element. createElement does not
	// attach it to domdoc's tree, so the caller decides where it goes.
	parameternode = domdoc.createElement("FILTER_PARAMETER_DETAILS");


	for(int i=0;i<node.getLength();i++) {

	    nodelist = ((Element)node.item(i)).getChildNodes();
	    
	
	    // Only direct children of each filter are examined; a FILTER_NAME or METRIC_PARAMETER
	    // nested deeper is not picked up.
	    for(int j=0;j<nodelist.getLength();j++) {	    

		child = nodelist.item(j);


		// Each parameter takes the FILTER_NAME read most recently, so within a METRIC_FILTER the
		// FILTER_NAME child must come before its METRIC_PARAMETER children; filter_name is not
		// reset between filters.
		if (child.getNodeName().equals("FILTER_NAME")) {
		    nodevalue = child.getNodeName();
		    filter_name = getTheNodeValue(child);
		}
		

		if (child.getNodeName().equals("METRIC_PARAMETER")) {
		    Element borrowelement = (Element) child;

		    filterelement =	domdoc.createElement("METRIC_FILTER_PARAMETER");
		    		    		    
		    fields	= domdoc.createElement("FILTER_NAME");
		    // Values are stored as CDATA so characters such as < and & in names or XML text are
		    // kept as written.
		    thefield	= domdoc.createCDATASection(filter_name);		
		    fields.appendChild(thefield);				
		    filterelement.appendChild(fields);

		    fieldvalue = getObjectName(borrowelement,"PARAM_NAME");

		    fields	= domdoc.createElement("PARAM_NAME");
		    thefield	= domdoc.createCDATASection(fieldvalue);		
		    fields.appendChild(thefield);				
		    filterelement.appendChild(fields);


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

		    // The parameter's own XML field is copied as text inside CDATA, not as child elements.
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

		    fieldvalue = getObjectName(borrowelement,"PARAM_MANDATORY");

		    // The value is read from PARAM_MANDATORY but written as PARAMETER_MANDATORY, which is
		    // the column name the database queries below return, so XML and database values line
		    // up by tag name.
		    fields	= domdoc.createElement("PARAMETER_MANDATORY");
		    thefield	= domdoc.createCDATASection(fieldvalue);		
		    fields.appendChild(thefield);				
		    filterelement.appendChild(fields);

		    // Appended once per METRIC_PARAMETER, so a filter with three parameters adds three
		    // METRIC_FILTER_PARAMETER nodes.
		    parameternode.appendChild(filterelement);
	
		}
	    }     
	}   

	return parameternode;
    }



    /**
     * Builds METRIC_FILTER_PARAMETERS by merging each filter parameter from the XML with its
     * database row for the given infolet, then adds entries for parameters found only in the
     * database.
     */
    public Element processMetricFilterParameterDetails(Connection conn, Element rootelement, Document domdoc, int metricid) {

	Node 		node    = null;
      
	Element root	= domdoc.createElement("METRIC_FILTER_PARAMETERS");
	PreparedStatement 	stmt = null;
	ResultSet               rset =null;
	String sql=null; 

	try{ 	    
	
	    NodeList 	metricfilters	 =null;

	    // This key must match the IUP-FILTER_PARAMETERS entry in objectListArray, including the
	    // underscore before PARAMETERS.
	    String	infolet_table =  "IUP-FILTER_PARAMETERS";


	    String[][] infolet_metric_filter =null;
	    infolet_metric_filter = createstringarray(conn, infolet_table);

	    // The flattened element replaces rootelement for the rest of this method, so the node
	    // lookup below and the deletion check at the end both see the regrouped
	    // METRIC_FILTER_PARAMETER nodes rather than the original METRIC_FILTER tree.
	    rootelement = prepareParameterElements(rootelement, domdoc);
	    metricfilters = rootelement.getElementsByTagName("METRIC_FILTER_PARAMETER"); 

	    // get the values for all single nodes from the result dataset 
	    for (int i=0; i <= (metricfilters.getLength()-1); i++) {       
		// With no parameters in the XML this loop does not run and root only receives what the
		// deletion check adds.
		node = metricfilters.item(i);

		String  filtername =getObjectName((Element) node,"FILTER_NAME");

		// To get the filter id.
		int fitler_id = convert.getFilterId( conn,  metricid,  filtername);

		// Filter Parameter Name
		String  metricparametername =getObjectName((Element) node,"PARAM_NAME");

		// Get the filter parameter from si_filter_parameters by filter id and parameter name
		if (fitler_id!=0) {

		    // Column aliases repeat the tag names built in prepareParameterElements so the merge
		    // can match fields by name. The DECODE maps a null or 0 drop_down to 2 and keeps any
		    // other value, e.g. null gives 2, 0 gives 2, 3 gives 3. Dates come back as text such
		    // as 05-MAR-2020.
		    sql=new StringBuffer().append("SELECT (select filter_name from si_metric_filters where filter_id=a.filter_id) as filter_name," + "PARAMETER_NAME as PARAM_NAME,PARAMETER_SEQ AS SEQUENCE_NUMBER," + "si_iup_sv.si_xml_get_ms_data_type(parameter_type) AS DATA_TYPE,DEFAULT_VALUE,si_iup_sv.si_xml_get_metric_name(source_metric_id) SOURCE_INFOLET_NAME,si_iup_sv.si_xml_get_metric_column_name(source_metric_id, source_metric_seq) SOURCE_INFOLET_COLUMN,"
					 + "si_iup_sv.SI_XML_GET_METRIC_COLUMN_NAME(SOURCE_METRIC_ID,SOURCE_DISPLAY_SEQ) as SOURCE_DISPLAY_COLUMN,"
					 + "si_iup_sv.si_xml_get_display_value('FIELD_TYPE',DECODE(drop_down,NULL,2,0,2,drop_down,drop_down))" + " AS LOV_TYPE,TO_CHAR(START_DATE,'dd-MON-yyyy') as START_DATE,to_char(end_date,'dd-MON-yyyy') as END_DATE,XML,COMMENTS,PARAMETER_DESC AS PARAM_DESC,PARAMETER_MANDATORY FROM   SI_FILTER_PARAMETERS A WHERE  filter_id=").append(fitler_id).append(" and parameter_name=?").toString();
		    
		}else
		    sql=failed_query;

		stmt= SQLHelper.prepareStatement(conn,sql);
		// Binding happens only for the real query; failed_query has no placeholder, so setting
		// parameter 1 on it would fail.
		if (stmt!=null && fitler_id!=0) {
		    stmt.setString(1, metricparametername);
		}

		// Merge the XML node with the database values for this filter parameter
    		if(stmt!=null) {
		// Statement and result set are closed on every pass because the same variables are reused
		// for the next parameter.
		rset = SQLHelper.executeQuery(conn, stmt);
		root.appendChild(combineXMLandDatabaseValues(rset, (Element) node, domdoc, "SINGLENODE", infolet_metric_filter, "METRIC_FILTER_PARAMETER", infolet_table, conn));
		SQLHelper.closeResultSet(rset);
		SQLHelper.closeStatement(stmt);
		}

	    }	       	    	    	  

	    // Compare with all filter parameters of the infolet in the database to find nodes to delete
	    if (metricid!=0) {

		// Lists every parameter of every filter of this infolet, so database entries with no
		// matching XML node can be found.
		sql=new StringBuffer().append("SELECT (select filter_name from si_metric_filters where filter_id=a.filter_id) as filter_name," + "PARAMETER_NAME as PARAM_NAME,si_iup_sv.SI_XML_GET_METRIC_COLUMN_NAME(SOURCE_METRIC_ID,SOURCE_DISPLAY_SEQ) as SOURCE_DISPLAY_COLUMN,PARAMETER_SEQ AS SEQUENCE_NUMBER," + "si_iup_sv.si_xml_get_ms_data_type(parameter_type) AS DATA_TYPE,DEFAULT_VALUE,si_iup_sv.si_xml_get_metric_name(source_metric_id) SOURCE_INFOLET_NAME,si_iup_sv.si_xml_get_metric_column_name(source_metric_id, source_metric_seq) SOURCE_INFOLET_COLUMN,"
				     + "\t   si_iup_sv.si_xml_get_display_value('FIELD_TYPE',DECODE(drop_down,NULL,2,0,2,drop_down,drop_down))" + " AS LOV_TYPE,TO_CHAR(START_DATE,'dd-MON-yyyy') as START_DATE,to_char(end_date,'dd-MON-yyyy') as END_DATE,XML,COMMENTS,PARAMETER_DESC AS PARAM_DESC,PARAMETER_MANDATORY FROM   SI_FILTER_PARAMETERS a WHERE  filter_id in (select filter_id from si_metric_filters where metric_id=").append(metricid).append(")").toString();

	    }else
		sql=failed_query;

	    debuglog(CLASS_ID,sql);
	    stmt= SQLHelper.prepareStatement(conn,sql);

	    if(stmt!=null) {
		rset = SQLHelper.executeQuery(conn, stmt);
		Element dbelement = GetResultsetNodes(rset, infolet_metric_filter, domdoc, "METRIC_FILTER_PARAMETER", "DATABASE_XML");
		SQLHelper.closeResultSet(rset);
		SQLHelper.closeStatement(stmt);
		// A parameter is identified by FILTER_NAME together with PARAM_NAME, so the same parameter
		// name under two filters counts as two entries.
		root = checkNodesToDelete(root, dbelement, rootelement, "METRIC_FILTER_PARAMETER", domdoc, infolet_metric_filter, new String[]{"FILTER_NAME", "PARAM_NAME"}, "METRIC_FILTER_PARAMETER", "SINGLENODE", infolet_table, conn);
	    }
		
	} catch(Exception e) {
            // Any exception is logged and swallowed; root is still returned with whatever
            // parameters were appended before the failure, so the caller cannot tell a partial
            // result from a full one.
            errorlog(CLASS_ID,"Processing Infolet Filter Parameters","Processing",""+e);
        }
        finally {
            // rset and stmt hold only the last statement opened; those from earlier loop passes
            // were already closed inside the loop. Errors while closing are ignored.
            try {
                SQLHelper.closeResultSet(rset);
                SQLHelper.closeStatement(stmt);
            } catch (Exception e) {}
        }

	return root;

    }


}
