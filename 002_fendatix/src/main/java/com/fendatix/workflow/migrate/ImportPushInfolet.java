/*
 * Imports a push infolet definition from an exported XML file into the database through stored
 * procedures. processPushinfolet parses the file and hands the DOM to processInfoletDetails. That
 * method reads the root's top-level tags into a map and turns display names (lookups, dates,
 * infolet and provider names) into database codes and ids. It then records a version through
 * ImportDriver, renames any infolet of the same name with a time suffix, and calls the infolet
 * procedure to get a new metric id. Each PUSH_INFOLET_FIELDS element is flattened into its own map
 * and passed to the column procedure under that id, followed by one last procedure call with the
 * id. The parallel name and type arrays define the positional parameters of the three procedures,
 * and the static nSuccess counter, raised by copyMain, feeds ImportDriver's total.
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
import java.sql.Types;
import java.util.HashMap;

import java.sql.Clob;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each instance holds one file name, and all database work runs on the connection handed in. The
 * class commits and rolls back that connection itself at several points, so a caller's open
 * transaction does not survive an import.
 */
public class ImportPushInfolet extends SystemiParser
{
	protected final static String CLASS_ID = "Mspushinfolet";
	/**
	 * Path of the export file, set once by the constructor; when it is null, processPushinfolet
	 * parses nothing and returns 0.
	 */
	private String XML_filename = null;
	
	/**
	 * Thirty placeholders, one per entry in params_infolet; the names, the type rows and this
	 * count must change together, because the positions read back after execute (1, 28, 29) are
	 * one-based indexes into that same order.
	 */
	private static String STORED_PROC_NAME_INFOLET = "call si_ems_sv.process_infolet(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Forty-seven placeholders matching params_infoletColumns and paramTypes_infoletColumns; the
	 * error code and message are the last two, read back at positions 46 and 47.
	 */
	private static String STORED_PROC_NAME_INFOLET_COLUMNS = "call si_ems_sv.process_infolet_column(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Three placeholders matching create_view and createpara_view: the metric id in, then the
	 * error code and message read back at positions 2 and 3.
	 */
	private static String STORED_PROC_NAME_CREATETABLE = "call si_metric_sv.process_ready(?,?,?)";
	/**
	 * Static, so one count is shared by every import in the JVM; copyMain raises it and
	 * TotalObjectImported reports it, and nothing in this class resets it.
	 */
	public static int nSuccess = 0;
	//values for the ems process infolet procedure
	static String[] params_infolet = 
	{"metric_id","metric_name","enterprise_name","description","x_result_table_name",
	"x_result_database_name","form_name","template_name","template_type","assignment_text",
	"start_date","end_date","x_created_by","x_last_updated_by","metric_category",
	"reassignment_infolet_id","use_for_reassignment_flag","allow_concurrent_update_flag","electronic_signature_required","help_file",
	"data_setup_form","submission_template_name","comments","xml","offline_flag","offline_template_name","allow_save_option","x_error_code","x_error_message","x_push_provider"};

	/**
	 * Row i holds the java.sql.Types code and the ParameterMetaData mode for placeholder i+1 of
	 * the infolet procedure. Positions 1 (metric_id), 5, 6, 28 (error code) and 29 (error message)
	 * are marked InOut, and processInfoletDetails reads 1, 28 and 29 back after execute; the other
	 * rows are marked parameterModeUnknown.
	 */
	public static int[][] paramTypes_infolet = {
	{ Types.INTEGER, ParameterMetaData.parameterModeInOut },{Types.VARCHAR,ParameterMetaData.parameterModeUnknown},{Types.VARCHAR,ParameterMetaData.parameterModeUnknown},{Types.VARCHAR,ParameterMetaData.parameterModeUnknown},{Types.VARCHAR,ParameterMetaData.parameterModeInOut},
	{Types.VARCHAR,ParameterMetaData.parameterModeInOut},{Types.VARCHAR,ParameterMetaData.parameterModeUnknown},{Types.VARCHAR,ParameterMetaData.parameterModeUnknown},{Types.VARCHAR,ParameterMetaData.parameterModeUnknown},{Types.VARCHAR,ParameterMetaData.parameterModeUnknown},
	{Types.DATE,ParameterMetaData.parameterModeUnknown},{Types.DATE,ParameterMetaData.parameterModeUnknown},{Types.INTEGER,ParameterMetaData.parameterModeUnknown},{Types.INTEGER,ParameterMetaData.parameterModeUnknown},{Types.INTEGER,ParameterMetaData.parameterModeUnknown},
	{Types.INTEGER,ParameterMetaData.parameterModeUnknown},{Types.VARCHAR,ParameterMetaData.parameterModeUnknown},{Types.VARCHAR,ParameterMetaData.parameterModeUnknown},{Types.VARCHAR,ParameterMetaData.parameterModeUnknown},{Types.VARCHAR,ParameterMetaData.parameterModeUnknown},
	{Types.VARCHAR,ParameterMetaData.parameterModeUnknown},{Types.VARCHAR,ParameterMetaData.parameterModeUnknown},{Types.VARCHAR,ParameterMetaData.parameterModeUnknown},{Types.VARCHAR,ParameterMetaData.parameterModeUnknown},{Types.VARCHAR,ParameterMetaData.parameterModeUnknown},
	{Types.VARCHAR,ParameterMetaData.parameterModeUnknown},{Types.VARCHAR,ParameterMetaData.parameterModeUnknown},{Types.INTEGER,ParameterMetaData.parameterModeInOut},{Types.VARCHAR,ParameterMetaData.parameterModeInOut},{Types.INTEGER,ParameterMetaData.parameterModeUnknown}
	};
	
	//values for the ems process infoletcolumns procedure
	static String[] params_infoletColumns = {
	"x_mode","metric_id","column_sequence","ordering_column_sequence","user_column_name",
	"result_column_name","input_type","input_value","field_type","column_type",
	"required_flag","editable","validate_flag","upper_case","number_of_rows",
	"row_size","input_metric_id","display_column_seq","stored_column_seq","self_inherited",
	"default_input_type","default_input_value","default_metric_id","default_column_seq","new_column_added",
	"visible_row_size","multirow_flag","multirow_group_name","watermark","manifestation",
	"max_print_copies","preprint_position","display_format","display_column_seqs","created_by",
	"last_updated_by","comments","xml","spell_check","rich_text","submission_display_order",
	"x_multi_select_lov_delimiter","x_multirow_name","x_multirow_id","x_display_region_name", 
	"x_error_code","x_error_message"};
	
    /**
     * Parallel to params_infoletColumns, one row per placeholder, with only the last two rows,
     * error code and message, marked InOut. The keys of hashmap_infoletColumns in
     * processInfoletDetails are written with exactly these lowercase names, so renaming an entry
     * here means renaming the matching put.
     */
    public static int[][] paramTypes_infoletColumns = {
	{Types.VARCHAR,ParameterMetaData.parameterModeUnknown},{Types.INTEGER,ParameterMetaData.parameterModeUnknown},{Types.INTEGER,ParameterMetaData.parameterModeUnknown},{Types.INTEGER,ParameterMetaData.parameterModeUnknown},{Types.VARCHAR,ParameterMetaData.parameterModeUnknown},
	{Types.VARCHAR,ParameterMetaData.parameterModeUnknown},{Types.INTEGER,ParameterMetaData.parameterModeUnknown},{Types.VARCHAR,ParameterMetaData.parameterModeUnknown},{Types.INTEGER,ParameterMetaData.parameterModeUnknown},{Types.INTEGER,ParameterMetaData.parameterModeUnknown},
	{Types.VARCHAR,ParameterMetaData.parameterModeUnknown},{Types.VARCHAR,ParameterMetaData.parameterModeUnknown},{Types.VARCHAR,ParameterMetaData.parameterModeUnknown},{Types.VARCHAR,ParameterMetaData.parameterModeUnknown},{Types.INTEGER,ParameterMetaData.parameterModeUnknown},
	{Types.INTEGER,ParameterMetaData.parameterModeUnknown},{Types.INTEGER,ParameterMetaData.parameterModeUnknown},{Types.INTEGER,ParameterMetaData.parameterModeUnknown},{Types.INTEGER,ParameterMetaData.parameterModeUnknown},{Types.VARCHAR,ParameterMetaData.parameterModeUnknown},
	{Types.INTEGER,ParameterMetaData.parameterModeUnknown},{Types.VARCHAR,ParameterMetaData.parameterModeUnknown},{Types.INTEGER,ParameterMetaData.parameterModeUnknown},{Types.INTEGER,ParameterMetaData.parameterModeUnknown},{Types.VARCHAR,ParameterMetaData.parameterModeUnknown},
	{Types.INTEGER,ParameterMetaData.parameterModeUnknown},{Types.VARCHAR,ParameterMetaData.parameterModeUnknown},{Types.VARCHAR,ParameterMetaData.parameterModeUnknown},{Types.VARCHAR,ParameterMetaData.parameterModeUnknown},{Types.INTEGER,ParameterMetaData.parameterModeUnknown},
	{Types.INTEGER,ParameterMetaData.parameterModeUnknown},{Types.INTEGER,ParameterMetaData.parameterModeUnknown},{Types.VARCHAR,ParameterMetaData.parameterModeUnknown},{Types.VARCHAR,ParameterMetaData.parameterModeUnknown},{Types.INTEGER,ParameterMetaData.parameterModeUnknown},
	{Types.INTEGER,ParameterMetaData.parameterModeUnknown},{Types.VARCHAR,ParameterMetaData.parameterModeUnknown},{Types.VARCHAR,ParameterMetaData.parameterModeUnknown},{Types.VARCHAR,ParameterMetaData.parameterModeUnknown},{Types.VARCHAR,ParameterMetaData.parameterModeUnknown},
	{Types.INTEGER,ParameterMetaData.parameterModeUnknown},{Types.VARCHAR,ParameterMetaData.parameterModeUnknown},{Types.VARCHAR,ParameterMetaData.parameterModeUnknown},{Types.INTEGER,ParameterMetaData.parameterModeUnknown},{Types.VARCHAR,ParameterMetaData.parameterModeUnknown},
	{Types.INTEGER,ParameterMetaData.parameterModeInOut},{Types.VARCHAR,ParameterMetaData.parameterModeInOut}
	};
	
	/**
	 * Names and types for the call in STORED_PROC_NAME_CREATETABLE; only x_metric_id gets a value,
	 * the id returned by the infolet procedure.
	 */
	private static String[] create_view = {"x_metric_id","x_error_code","x_error_message"};
	private static int[][] createpara_view = {{Types.INTEGER, ParameterMetaData.parameterModeUnknown},{Types.INTEGER, ParameterMetaData.parameterModeInOut},{Types.VARCHAR, ParameterMetaData.parameterModeInOut}};//value for Metric create view
	

/**
 * Only stores the file name; parsing and every database step wait until processPushinfolet.
 */
public ImportPushInfolet(String filename) {		
		super();
		this.XML_filename = filename;
}

/***************************************************************************************************************************************************************
 * This method is used to process the push infolet
 * @param connection  - References the connection object
 * @param orgName - String value representing the organization Name
 * @return int returns the id of the imported infolet, or 0 if nothing was imported
****************************************************************************************************************************************************************/	
	public int processPushinfolet(Connection connection,String orgName){
		// Stays 0 when there is no file name, when the parser gives no document, or when
		// processInfoletDetails returns 0.
		int nMetricid = 0;
		Document doc=null;
		if(XML_filename!=null){
			doc = parseSysmtemiXML( this.XML_filename );
		}
		if(doc!=null){
			// A wrong root tag is only logged; the document still goes on to
			// processInfoletDetails.
			if(!doc.getDocumentElement().getTagName().equals("PUSH_INFOLET_SPEC")){
				log("The Given XML is not push infolet XML");
			}
			nMetricid=this.processInfoletDetails(connection,doc,orgName);
		}
		return nMetricid;
	}
	
	/**
	 * Passes the shared nSuccess count to ImportDriver; since the count keeps growing across
	 * copyMain calls, this reports the total for the whole run so far.
	 */
	public static void TotalObjectImported() {
		ImportDriver.TotalObjectImported(nSuccess);
	}
	
	  public static void main(String[] args) 
		{
			String filename="D:\\Test-EXPORT\\pushINFOLET\\MS MDS MAINTAIN CLASSIFICATION LEVELS.xml";
			String OrgName = "MNC";
		}

		/*************************************************************************************************************************
		 * This method is used to import the push process and the required details are given by the following parameters 
		 *@param connection  - References the connection object
		 * @param filename - Represents the xmlfile name for which every details are obtained
		 * @param OrgName - String value representing the organization Name 
		 ***************************************************************************************************************************/
	  public static void copyMain(Connection connection, String filename,String OrgName) 
	  {
		log("Entering ImportPushInfolet..Starting");
		// A new importer per file, so XML_filename is never shared between files.
		ImportPushInfolet impBpd = new  ImportPushInfolet(filename);
		// Only a non-zero metric id counts: a version status of "1" or an SQLException in the
		// infolet call returns 0 and leaves nSuccess unchanged.
		if(impBpd.processPushinfolet(connection,OrgName)!=0) nSuccess++;
	  } 
	  
/***************************************************************************************************************************************************
 * @param connection  - References the connection object
 * @param doc - Document value for the XML
 * @param OrgName - String value representing the organization Name
 * @return int returns the id of the imported infolet, or 0 if the version record already exists
 ****************************************************************************************************************************************************/	 
private int processInfoletDetails(Connection connection,Document doc,String OrgName) 
{
	// Works in stages on the one connection: read and translate the root's top-level tags, find an
	// existing infolet of the same name, record the version, rename the old infolet and create the
	// new one, insert each field as a column, then make the last procedure call. Each stage
	// catches and logs its own exceptions. Only the version check and an SQLException from the
	// infolet stage end the method early with 0.
	Element root = doc.getDocumentElement();
	Node x;
	// provider starts at -1 and keeps it when PUSH_PROVIDER is absent or no label matches, so
	// x_push_provider is then sent as "-1"; metric_id stays 0 until the infolet procedure returns
	// an id.
	int  metric_id =0,templateid=0,systemid=0,parent_dept_id=0,provider=-1;
	String enterprise_name="SYSTEMI";
	java.sql.Timestamp sysDate = null;
	// Read once from ImportDriver's static fields, so the driver must set them before any import;
	// enterprise_id is also put straight into the text of several queries below.
	int enterprise_id = ImportDriver.enterpriseid;
	int createdBy = ImportDriver.createdby;
	int lastupdatedby = ImportDriver.lastupdatedby;
	log("  ROOT ELEMENT == " + root.getTagName());
	NodeList klist = root.getChildNodes();
	Node kchild = null;
	// Maps each top-level tag name to its text after any translation below; a repeated tag keeps
	// its last value, and a tag that never appears reads back as null later.
	HashMap hashmap_infolet = new HashMap();	
	String metric_name = null;
	String versionNumber = null;
	String provider_name=null;
	Clob tempCLOB = null;
	int  l=0,m=0; 
	l = klist.getLength();
	log("total child=" + l);
	for (int i = 0; i < klist.getLength(); i++) 
	{
	     x = klist.item(i);
	      
	    // Only the root's direct children are walked. Text nodes and empty elements have no child
	    // nodes and are skipped. PUSH_INFOLET_FIELDS is handled by the later field loop and
	    // REPORTS is left out of the map.
	    if (x.hasChildNodes() && !x.getNodeName().equals("PUSH_INFOLET_FIELDS") && !x.getNodeName().equals("REPORTS")) 
	    { 
	    	String elementName = x.getNodeName();//tagname
	    	NodeList valueNodes =x.getChildNodes();
	    	valueNodes.item(0).getNodeType();
	    	// For a text child this is its text; under DOM rules an element child has a null node
	    	// value, so a tag whose first child is another tag stores null.
	    	String elementValue = valueNodes.item(0).getNodeValue(); //tag value
	    	String lockup_Type = "";
	        ResultSet rs = null;
	    	// METRIC_NAME and VERSION_NUMBER are also kept in locals: metric_name drives the
	    	// rename further down and versionNumber both version-record calls.
	    	if(elementName.equals("METRIC_NAME"))
	    	{
	    		metric_name=elementValue;
	    	}
	    	else if(elementName.equals("VERSION_NUMBER"))
	    	{
	    		versionNumber = elementValue;
	    		
	    	}
	    	else if(elementName.equals("TEMPLATE_TYPE"))
	    	{
	    		// Swaps the exported display meaning for its si_lookups code under type
	    		// TEMPLATE_TYPE. With no matching row, or when the query throws, the exported text
	    		// is stored as it is; every si_lookups lookup below follows this same rule.
	    		try{
	    			lockup_Type="TEMPLATE_TYPE";
	    			PreparedStatement statement= connection.prepareStatement("SELECT lookup_code FROM si_lookups WHERE lookup_type=? and meaning=?");
	    			log("SELECT lookup_code FROM si_lookups WHERE lookup_type='"+lockup_Type+"' and meaning='"+elementValue+"'");
	    			statement.setString(1,lockup_Type);
	    			statement.setString(2,elementValue);
	    			rs= statement.executeQuery();
	    			if(rs.next()){
	    				elementValue=rs.getString("lookup_code");
	    			}
	    			rs.close();
	    			statement.close();
	    			}catch (SQLException sql){
	    				log("SQL EXCEPTION IN EXECUTE======="+sql.toString());
	    			}
	    			catch(Exception e){
	    				log("EXCEPTION IN EXECUTE======="+e);
	    			}
	    	}
	    	else if(elementName.equals("START_DATE") || elementName.equals("END_DATE"))
	    	{
	    		try{
	    			// Oracle to_date with no format mask parses with the session's default date
	    			// format, so the exported text must match it; the result is rewritten as
	    			// month, day, year and 12-hour time ('mm dd yyyy hh:mi'), and on any error the
	    			// original text is kept.
	    			PreparedStatement statement= connection.prepareStatement("SELECT to_char(to_date(?),'mm dd yyyy hh:mi') as stdate FROM dual");
	    			log("SELECT to_char(to_date('"+elementValue+"'),'mm dd yyyy hh:mi') as stdate FROM dual");
	    			statement.setString(1,elementValue);
	    			rs= statement.executeQuery();
	    			if(rs.next()){
	    				elementValue=rs.getString("stdate");
	    			}
	    			rs.close();
	    			statement.close();
	    			
	    			}catch (SQLException sql){
	    				log("SQL EXCEPTION IN EXECUTE======="+sql.toString());
	    			}
	    			catch(Exception e){
	    				log("EXCEPTION IN EXECUTE======="+e);
	    			}
	    	}
	    	else if(elementName.equals("METRIC_CATEGORY"))
	    	{
	    		// Same lookup pattern, with lookup_type METRIC_CATEGORY.
	    		try{
	    			String var = "METRIC_CATEGORY";
	    			PreparedStatement statement= connection.prepareStatement("SELECT lookup_code FROM si_lookups WHERE lookup_type=? and meaning=?");
	    			log("SELECT lookup_code FROM si_lookups WHERE lookup_type='"+var+"' and meaning='"+elementValue+"'");
	    			statement.setString(1,var);
	    			statement.setString(2,elementValue);
	    			rs= statement.executeQuery();
	    			if(rs.next()){
	    				elementValue=rs.getString("lookup_code");
	    			}
	    			rs.close();
	    			statement.close();
	    			}catch (SQLException sql){
	    				log("SQL EXCEPTION IN EXECUTE======="+sql.toString());
	    			}
	    			catch(Exception e){
	    				log("EXCEPTION IN EXECUTE======="+e);
	    			}
	    	}
	    	else if(elementName.equals("REASSIGNMENT_INFOLET_NAME"))
	    	{
	    		// Turns the name of another infolet into its metric_id within this enterprise,
	    		// stored as text for reassignment_infolet_id; an unknown name passes through
	    		// unchanged.
	    		try{
	    			PreparedStatement statement= connection.prepareStatement("SELECT metric_id FROM si_metrics_t WHERE enterprise_id="+enterprise_id+" and metric_name=?");
	    			log("SELECT metric_id FROM si_metrics_t WHERE enterprise_id="+enterprise_id+" and metric_name='"+elementValue+"'");
	    			statement.setString(1,elementValue);
	    			rs= statement.executeQuery();
	    			if(rs.next()){
	    				elementValue=rs.getString("metric_id");
	    			}
	    			rs.close();
	    			statement.close();
	    			}catch (SQLException sql){
	    				log("SQL EXCEPTION IN EXECUTE======="+sql.toString());
	    			}
	    			catch(Exception e){
	    				log("EXCEPTION IN EXECUTE======="+e);
	    			}	    	  	
	    		}
	    	else if(elementName.equals("PUSH_PROVIDER"))
	    	{
	    		// Sets the int provider from the matching provider_id while elementValue stays the
	    		// label, so the map keeps the label and the procedure gets the id; with several
	    		// rows for one label, the first row returned is used.
	    		try{
	    			PreparedStatement statement= connection.prepareStatement("SELECT provider_id   FROM SI_PUSH_FORM_PROVIDER WHERE label=?");
	    			log("SELECT provider_id   FROM SI_PUSH_FORM_PROVIDER WHERE label='"+elementValue+"'");
	    			statement.setString(1,elementValue);
	    			rs= statement.executeQuery();
	    			if(rs.next()){
	    				provider=rs.getInt("provider_id");
	    			}
	    			rs.close();
	    			statement.close();
	    			}catch (SQLException sql){
	    				log("SQL EXCEPTION IN EXECUTE======="+sql.toString());
	    			}catch(Exception e){
	    				log("EXCEPTION IN EXECUTE======="+e);
	    			}
	    		
	    		
	    	}
    		// Every accepted tag is stored under its XML tag name, whether or not a branch above
    		// changed its value.
    		hashmap_infolet.put(elementName, elementValue);
	    	
	    }
	}
	int metricid=0;
    //This will check if the metric is existing or not 
    try{
		// Finds the id of an infolet already holding this name in the enterprise; metricid stays 0
		// when there is none and goes to the export call below.
		PreparedStatement statement= connection.prepareStatement("SELECT metric_id FROM si_metrics_t WHERE enterprise_id="+enterprise_id+" and metric_name=?");
		log("SELECT metric_id FROM si_metrics_t WHERE enterprise_id="+enterprise_id+" and metric_name='"+hashmap_infolet.get("METRIC_NAME")+"'");
		statement.setString(1,(String)hashmap_infolet.get("METRIC_NAME"));
		ResultSet rs= statement.executeQuery();
		if(rs.next()){
			metricid=rs.getInt("metric_id");
		}
		rs.close();
		statement.close();
	}catch (SQLException sql){
		log("SQL EXCEPTION IN EXECUTE======="+sql.toString());
	}
	catch(Exception e){
		log("EXCEPTION IN EXECUTE======="+e);
	}
	
    // Gets a CLOB from ImportDriver for the existing infolet (metricid, or 0 when none) and passes
    // it to insertVersionRecord with the name and version number.
    tempCLOB = ImportDriver.exportGoodConfiguredxml(connection,metricid,"PUSHINFOLET");
    String str_Status = ImportDriver.insertVersionRecord(connection,""+hashmap_infolet.get("METRIC_NAME")+"","PUSHINFOLET",versionNumber,tempCLOB);
    // Status "1" ends the import before any rename or insert, returning 0 so copyMain does not
    // count it; any other status, which must be non-null here, carries on.
    if(str_Status.equals("1")){
    	return 0;
    }
	String Metric_alias = "UPDATE si_metrics_t SET metric_name =(SELECT metric_name||to_char(sysdate,'dd_mm_yyyy HH:MM:SS AM') FROM si_metrics_t WHERE enterprise_id="+enterprise_id+" and metric_name='"+metric_name+"')"+" WHERE enterprise_id="+enterprise_id+" and metric_name='"+metric_name+"'";
	String Metric_alias_tl = "UPDATE si_metrics_tl SET metric_name =metric_name||to_char(sysdate,'dd_mm_yyyy HH:MM:SS AM') WHERE metric_name='"+metric_name+"'";
	Statement statement1 = null;
    PreparedStatement statement = null;   
	CallableStatement cstmt;
	String error_Message;
	int error_Code=0;
	ResultSet rs =null;
	java.util.HashMap createHash_view = new HashMap();
	java.sql.CallableStatement cstmt_create_view = null;
    try{
    	// Appends the current sysdate, formatted as text, to the name of the existing infolet in
    	// this enterprise, which frees the original name for the new infolet. With no existing
    	// infolet no row matches and nothing changes. With auto-commit off this change is not
    	// committed here; it commits or rolls back together with the infolet procedure.
    	statement= connection.prepareStatement("UPDATE si_metrics_t SET metric_name =(SELECT metric_name||to_char(sysdate,'dd_mm_yyyy HH:MM:SS AM') FROM si_metrics_t WHERE enterprise_id="+enterprise_id+" and metric_name=?)"+" WHERE enterprise_id="+enterprise_id+" and metric_name=?");
    	// Keys are the lowercase names from params_infolet, and most values come straight from
    	// hashmap_infolet under the upper-case tag; the user ids and the provider are turned into
    	// strings first.
    	java.util.HashMap hashmap = new HashMap();
    	/** 
    	 * passing the required parameter to the hashmap
    	 */
    	
    	hashmap.put("metric_name",hashmap_infolet.get("METRIC_NAME"));
    	hashmap.put("enterprise_name",OrgName);
    	hashmap.put("description",hashmap_infolet.get("DESCRIPTION"));
    	hashmap.put("form_name",hashmap_infolet.get("FORM_NAME"));
    	hashmap.put("template_name",hashmap_infolet.get("TEMPLATE_NAME"));
    	hashmap.put("template_type",hashmap_infolet.get("TEMPLATE_TYPE"));
    	hashmap.put("assignment_text",hashmap_infolet.get("ASSIGNMENT_TEXT"));
    	hashmap.put("x_created_by",String.valueOf(createdBy));
    	hashmap.put("x_last_updated_by",String.valueOf(lastupdatedby));
    	hashmap.put("start_date",hashmap_infolet.get("START_DATE"));
    	hashmap.put("end_date",hashmap_infolet.get("END_DATE"));
    	hashmap.put("metric_category",hashmap_infolet.get("METRIC_CATEGORY"));
    	// Holds the metric id found for REASSIGNMENT_INFOLET_NAME, or the raw name when none
    	// matched.
    	hashmap.put("reassignment_infolet_id",hashmap_infolet.get("REASSIGNMENT_INFOLET_NAME"));
    	hashmap.put("use_for_reassignment_flag",hashmap_infolet.get("USE_FOR_REASSIGNMENT_FLAG"));
    	hashmap.put("allow_concurrent_update_flag",hashmap_infolet.get("ALLOW_CONCURRENT_UPDATE_FLAG"));
    	hashmap.put("electronic_signature_required",hashmap_infolet.get("ELECTRONIC_SIGNATURE_REQUIRED"));
    	hashmap.put("help_file",hashmap_infolet.get("HELP_FILE"));
    	hashmap.put("data_setup_form",hashmap_infolet.get("DATA_SETUP_FORM"));
    	hashmap.put("submission_template_name",hashmap_infolet.get("SUBMISSION_TEMPLATE_NAME"));
    	hashmap.put("offline_flag",hashmap_infolet.get("OFFLINE_FLAG"));
    	hashmap.put("offline_template_name",hashmap_infolet.get("OFFLINE_TEMPLATE_NAME"));
    	hashmap.put("xml",hashmap_infolet.get("XML"));
    	hashmap.put("comments",hashmap_infolet.get("COMMENTS"));
    	hashmap.put("allow_save_option",hashmap_infolet.get("ALLOW_SAVE_OPTION"));
    	hashmap.put("x_push_provider",String.valueOf(provider));
     	
    	// Both placeholders get the local metric_name, used both in the subquery and in the outer
    	// WHERE.
    	statement.setString(1,metric_name);
    	statement.setString(2,metric_name);
    	statement.executeUpdate();
    	statement1 = connection.createStatement ();
    	log(Metric_alias);
    	log(Metric_alias_tl);
    	statement1.close();
    	statement.close();
     	log("Executing the process_metric procedure in si_mes_sv"); 
     	// Binds the thirty infolet parameters from the name array, the type array and the map
     	// built above.
     	cstmt = SQLHelper.prepareCallableStatement(connection,params_infolet,paramTypes_infolet,STORED_PROC_NAME_INFOLET, hashmap,true);
     	cstmt.execute();
     	// Positions follow params_infolet: 28 is x_error_code and 29 is x_error_message.
     	error_Code = cstmt.getInt(28);
     	// If the call throws before this line, the rename is rolled back and 0 is returned
     	// before any column insert.
     	metric_id=cstmt.getInt(1);
     	log("metricid="+metric_id);
     	error_Message = cstmt.getString(29);
     	log("error code no.:"+error_Code); 
     	cstmt.close();
     	// A non-zero code rolls back the rename and the procedure's work but does not stop the
     	// method: the version record is still updated and the field loop still runs with whatever
     	// id came back in position 1.
     	if (error_Code != 0) {
     		connection.rollback();
     		log("error_alert======="+error_Message); 
     	}else {	
     		connection.commit();
     	}
     	// Links the version record inserted before the rename to the id just returned.
     	ImportDriver.updateVersionRecord(connection,""+hashmap_infolet.get("METRIC_NAME")+"","PUSHINFOLET",versionNumber,metric_id);
    }catch (SQLException sql){
		log("SQL EXCEPTION IN EXECUTE======="+sql.toString());
		// A rollback that itself fails is only logged; 0 is returned either way.
		try{
			connection.rollback();
		}catch (SQLException rb){
			log("SQL EXCEPTION IN ROLLBACK======="+rb.toString());
		}
		return 0;
	}
	catch(Exception e){
		// Any other exception is only logged, and execution goes on to the field loop with
		// metric_id as it stood.
		log("EXCEPTION IN EXECUTE======="+e);
	}
   // start for binding PUSH_INFOLET_FIELD with push_infolet_id
	NodeList fields = doc.getElementsByTagName("PUSH_INFOLET_FIELDS");
	NodeList clist = null;
	String elementName = null;
	String elementValue = null;
	int elementType = -1;
	Node field = null;
	Node child = null;
	m=fields.getLength();
	log("total child=" + m);
	HashMap columns_hashmap =null;
	int defaultid=0;
	int displayid=0;
	for (int j = 0; j < fields.getLength(); j++)
	{	
		// A fresh map per field, so one field's tag values never carry into the next field's call.
		columns_hashmap = new HashMap();
		defaultid=0;
		displayid=0;
		field = fields.item(j);
		clist = field.getChildNodes();
		for (int k = 0; k < clist.getLength(); k++)
		{
			child = clist.item(k);
			// Direct children with content, other than the three group tags, are stored by tag
			// name; the groups are flattened into this same map, so a tag repeated inside a group
			// overwrites an earlier direct value of the same name.
			if(child.hasChildNodes() && !child.getNodeName().equals("COLUMN_ATTRIBUTE") && !child.getNodeName().equals("COLUMN_INPUT") && !child.getNodeName().equals("COLUMN_DEFAULT_INPUT"))
			{ 
				elementName = child.getNodeName();//tagname
				NodeList valueNodes =child.getChildNodes();
				
				elementType = valueNodes.item(0).getNodeType();
				if(elementType==Node.TEXT_NODE){
					elementValue = valueNodes.item(0).getNodeValue(); //tag value
				}
				if(elementName.equals("COLUMN_SEQUENCE"))
				{
					String column_seq=elementValue;
					
				}
				columns_hashmap.put(elementName,elementValue);
			}
			else if(child.hasChildNodes() && child.getNodeName().equals("COLUMN_ATTRIBUTE")){
				// Flattens the attribute group into the field's map, turning COLUMN_TYPE into a
				// METRIC_COLUMN_TYPE lookup code and FIELD_TYPE into a FIELD_TYPE lookup code.
				NodeList n = ((Element)child).getChildNodes();
				String lookup_Type="";
				for (int z=0;z<n.getLength();z++)
				{
					// child is reused as the inner cursor; the outer loop reloads it from clist at
					// the start of every pass, so the outer walk is not affected.
					child =n.item(z);
					if(child.hasChildNodes())
					{ 
						elementName = child.getNodeName();//tagname
						NodeList valueNodes =child.getChildNodes();
						int valueNodeType = valueNodes.item(0).getNodeType();
						if(valueNodeType==Node.TEXT_NODE){
							elementValue = valueNodes.item(0).getNodeValue(); //tag value
							// Both lookups match on meaning and lookup_type; with no row the
							// exported text is kept.
							if(elementName.equals("COLUMN_TYPE"))
							{
								try{
									lookup_Type="METRIC_COLUMN_TYPE";
			    	    			PreparedStatement statement3= connection.prepareStatement("SELECT lookup_code FROM si_lookups WHERE meaning=? AND lookup_type=?");
			    	    			log("SELECT lookup_code FROM si_lookups WHERE meaning='"+elementValue+"' AND lookup_type='"+lookup_Type+"'");
			    	    			statement3.setString(1,elementValue);
			    	    			statement3.setString(2,lookup_Type);
			    	    			rs= statement3.executeQuery();
			    	    			if(rs.next()){
			    	    				elementValue=rs.getString("lookup_code");
			    	    			}
			    	    			rs.close();
			    	    			statement3.close();
									}catch (SQLException sql){
										log("SQL EXCEPTION IN EXECUTE======="+sql.toString());
									}
			    	    			catch(Exception e){
			    	    				log("EXCEPTION IN EXECUTE======="+e);
			    	    			}
							}
							if(elementName.equals("FIELD_TYPE"))
							{
								try{
									lookup_Type="FIELD_TYPE";
			    	    			PreparedStatement statement3= connection.prepareStatement("SELECT lookup_code FROM si_lookups WHERE meaning=? AND lookup_type=?");
			    	    			log("SELECT lookup_code FROM si_lookups WHERE meaning='"+elementValue+"' AND lookup_type='"+lookup_Type+"'");
			    	    			statement3.setString(1,elementValue);
			    	    			statement3.setString(2,lookup_Type);
			    	    			rs= statement3.executeQuery();
			    	    			
			    	    			if(rs.next()){
			    	    				elementValue=rs.getString("lookup_code");
			    	    			}
			    	    			rs.close();
			    	    			statement3.close();
									}catch (SQLException sql){
										log("SQL EXCEPTION IN EXECUTE======="+sql.toString());
									}
			    	    			catch(Exception e){
			    	    				log("EXCEPTION IN EXECUTE======="+e);
			    	    			}
							}
						}
						columns_hashmap.put(elementName,elementValue);
					}
				}
		}
			else if(child.hasChildNodes() && ((child.getNodeName().equals("COLUMN_INPUT"))|| (child.getNodeName().equals("COLUMN_DEFAULT_INPUT")))){
				
				// COLUMN_INPUT and COLUMN_DEFAULT_INPUT share this one handler and write into the
				// same map, so a tag present in both keeps the later one; FILTERS and PARAMETERS
				// inside them are left out.
				NodeList n1 = ((Element)child).getChildNodes();
				String lookup_Type="";
				for (int z1=0;z1<n1.getLength() ;z1++)
				{
					child =n1.item(z1);
					
					if(child.hasChildNodes() && !child.getNodeName().equals("FILTERS") && !child.getNodeName().equals("PARAMETERS") )
					{ 
						elementName = child.getNodeName();//tagname
						NodeList valueNodes =child.getChildNodes();
						int valueNodeType = valueNodes.item(0).getNodeType();
						if(valueNodeType==Node.TEXT_NODE){
							elementValue = valueNodes.item(0).getNodeValue(); //tag value
						}
						// DEFAULT_INPUT_TYPE and INPUT_TYPE both translate through lookup_type
						// INPUT_TYPE.
						if(elementName.equals("DEFAULT_INPUT_TYPE")){
							try{
							lookup_Type="INPUT_TYPE";
			    	    			PreparedStatement statement5= connection.prepareStatement("SELECT lookup_code FROM si_lookups WHERE meaning=? AND lookup_type=?");
			    	    			statement5.setString(1,elementValue);
			    	    			statement5.setString(2,lookup_Type);
			    	    			rs= statement5.executeQuery();
			    	    			log("SELECT lookup_code FROM si_lookups WHERE meaning='"+elementValue+"' AND lookup_type='"+lookup_Type+"'");
			    	    			if(rs.next()){
			    	    				elementValue=rs.getString("lookup_code");
			    	    			}
			    	    			rs.close();
			    	    			statement5.close();
			    	    			log(elementName + " >> "+elementValue);
								}catch (SQLException sql){
									log("SQL EXCEPTION IN EXECUTE1======="+sql.toString());
								}
			    	    			catch(Exception e){
			    	    				log("EXCEPTION IN EXECUTE1======="+e);
			    	    			}
						}
						if(elementName.equals("INPUT_TYPE")){
							try{
				    				lookup_Type="INPUT_TYPE";
				    	    		PreparedStatement statement7= connection.prepareStatement("SELECT lookup_code FROM si_lookups WHERE meaning=? AND lookup_type=?");
				    	    		log("SELECT lookup_code FROM si_lookups WHERE meaning='"+elementValue+"' AND lookup_type='"+lookup_Type+"'");
				    	    		statement7.setString(1,elementValue);
				    	    		statement7.setString(2,lookup_Type);
				    	    		rs= statement7.executeQuery();
				    	    		if(rs.next()){
				    	    				elementValue=rs.getString("lookup_code");
				    	    		}
				    	    		rs.close();
				    	    		statement7.close();
				    	    		log(elementName + " >> "+elementValue);
									}catch (SQLException sql){
										log("SQL EXCEPTION IN EXECUTE2======="+sql.toString());
									}
				    	    		catch(Exception e){
				    	    					log("EXCEPTION IN EXECUTE======="+e);
				    	    		}
						}
						// Resolves the source infolet name to its id in this enterprise, keeps it
						// in defaultid and stores it as text in the map. Example: if the source
						// resolves to 42, defaultid becomes 42 and a later DEFAULT_INPUT_COLUMN is
						// searched among metric 42's columns.
						if(elementName.equals("DEFAULT_INPUT_SOURCE")){
							try{
			    	    			PreparedStatement statement9= connection.prepareStatement("SELECT METRIC_ID FROM si_metrics_t WHERE metric_name=? and enterprise_id="+enterprise_id+"");
			    	    			statement9.setString(1,elementValue);
			    	    			rs= statement9.executeQuery();
			    	    			log("SELECT METRIC_ID FROM si_metrics_t WHERE metric_name='"+elementValue+"' and enterprise_id="+enterprise_id+"");
			    	    			if(rs.next()){
			    	    				defaultid=rs.getInt("metric_id");
			    	    				elementValue=rs.getString("metric_id");
			    	    			}
			    	    			rs.close();
			    	    			statement9.close();
			    	    			log("default id >> "+defaultid);
								}catch (SQLException sql){
									log("SQL EXCEPTION IN EXECUTE=======3"+sql.toString());
								}
			    	    		catch(Exception e){
			    	    				log("EXCEPTION IN EXECUTE======="+e);
			    	    		}
						}
						// Same resolution for the display source, setting displayid; the map then
						// carries the id as text for input_metric_id.
						if(elementName.equals("DISPLAY_INPUT_SOURCE")){
							try{
			    	    			PreparedStatement statement11= connection.prepareStatement("SELECT metric_id FROM si_metrics_t WHERE metric_name=? and enterprise_id="+enterprise_id+"");
			    	    			statement11.setString(1,elementValue);
			    	    			rs= statement11.executeQuery();
			    	    			log("SELECT metric_id FROM si_metrics_t WHERE metric_name='"+elementValue+"' and enterprise_id="+enterprise_id+"");
			    	    			if(rs.next()){
			    	    				displayid=rs.getInt("metric_id");
			    	    				elementValue=rs.getString("metric_id");
			    	    			}
			    	    			rs.close();
			    	    			statement11.close();
			    	    			log("display id >> "+displayid);
								}catch (SQLException sql){
									log("SQL EXCEPTION IN EXECUTE=======4"+sql.toString());
								}
			    	    		catch(Exception e){
			    	    				log("EXCEPTION IN EXECUTE======="+e);
			    	    		}
						}
						// Resolved against defaultid, so DEFAULT_INPUT_SOURCE must come before
						// DEFAULT_INPUT_COLUMN in the XML. defaultid is reset to 0 for each
						// field, so a field with no matching source uses 0.
						if(elementName.equals("DEFAULT_INPUT_COLUMN")){
							try{
			    	    			// Turns a result column name of the source infolet into its
			    	    			// column_sequence; with no match, or with defaultid still 0
			    	    			// and no columns there, the name itself goes on as
			    	    			// default_column_seq.
			    	    			PreparedStatement statement13= connection.prepareStatement("SELECT column_sequence FROM si_metric_columns WHERE metric_id="+defaultid+" and result_column_name=?");
			    	    			log("SELECT column_sequence FROM si_metric_columns WHERE metric_id="+defaultid+" and result_column_name='"+elementValue+"'");
			    	    			statement13.setString(1,elementValue);
			    	    			rs= statement13.executeQuery();
			    	    			if(rs.next()){
			    	    				
			    	    				elementValue=rs.getString("column_sequence");
			    	    			}
			    	    			rs.close();
			    	    			statement13.close();
								}catch (SQLException sql){
									log("SQL EXCEPTION IN EXECUTE=======5"+sql.toString());
								}
			    	    		catch(Exception e){
			    	    				log("EXCEPTION IN EXECUTE======="+e);
			    	    		}
						}
						// Resolved against displayid, so DISPLAY_INPUT_SOURCE must come before
						// this element. INPUT_STORED_COLUMN below also uses displayid, and
						// displayid is reset for each field in the same way as defaultid.
						if(elementName.equals("INPUT_DISPLAY_COLUMN")){
							try{
			    	    			// Same lookup under displayid; an unresolved name passes on as
			    	    			// display_column_seq unchanged.
			    	    			PreparedStatement statement15= connection.prepareStatement("SELECT column_sequence FROM si_metric_columns WHERE metric_id="+displayid+" and result_column_name=?");
			    	    			log("SELECT column_sequence FROM si_metric_columns WHERE metric_id="+displayid+" and result_column_name='"+elementValue+"'");
			    	    			statement15.setString(1,elementValue);
			    	    			rs= statement15.executeQuery();
			    	    			if(rs.next()){
			    	    				
			    	    				elementValue=rs.getString("column_sequence");
			    	    			}
			    	    			rs.close();
			    	    			statement15.close();
			    	    			
								}catch (SQLException sql){
									log("SQL EXCEPTION IN EXECUTE=======6"+sql.toString());
								}
			    	    		catch(Exception e){
			    	    				log("EXCEPTION IN EXECUTE======="+e);
			    	    		}
						}
						// With no match the exported column name is sent as stored_column_seq
						// unchanged.
						if(elementName.equals("INPUT_STORED_COLUMN")){
							try{
			    	    			PreparedStatement statement17= connection.prepareStatement("SELECT column_sequence FROM si_metric_columns WHERE metric_id="+displayid+" and result_column_name=?");
			    	    			log("SELECT column_sequence FROM si_metric_columns WHERE metric_id="+displayid+" and result_column_name='"+elementValue+"'");
			    	    			statement17.setString(1,elementValue);
			    	    			rs= statement17.executeQuery();
			    	    			if(rs.next()){
			    	    				elementValue=rs.getString("column_sequence");
			    	    			}
			    	    			rs.close();
			    	    			statement17.close();
								}catch (SQLException sql){
									log("SQL EXCEPTION IN EXECUTE=======7"+sql.toString());
								}
			    	    		catch(Exception e){
			    	    				log("EXCEPTION IN EXECUTE======="+e);
			    	    		}
						}
						// Stored under the inner tag name, after any translation above.
						columns_hashmap.put(elementName,elementValue);
					}
				}
			}
		}
		// Each field is inserted by its own call and committed or rolled back on its own, so a
		// failing field undoes only itself and earlier fields stay committed.
		try {
			/**
			 *	Parameters passed to the infolet column procedure
			 */
			log("Metric_id="+metric_id);
			// Maps XML tag names to procedure parameter names: COLUMN_NAME feeds
			// result_column_name, and the resolved DISPLAY_INPUT_SOURCE id feeds input_metric_id.
			// Tags absent from the field put null values.
			java.util.HashMap hashmap_infoletColumns = new HashMap();
			hashmap_infoletColumns.put("x_mode","INSERT");
			// The id from the infolet stage; it is still 0 if a non-SQL exception stopped that
			// stage before position 1 was read.
			hashmap_infoletColumns.put("metric_id",String.valueOf(metric_id));
			hashmap_infoletColumns.put("column_sequence",columns_hashmap.get("COLUMN_SEQUENCE"));
			hashmap_infoletColumns.put("ordering_column_sequence",columns_hashmap.get("ORDERING_COLUMN_SEQUENCE"));
			hashmap_infoletColumns.put("user_column_name",columns_hashmap.get("USER_COLUMN_NAME"));
			hashmap_infoletColumns.put("result_column_name",columns_hashmap.get("COLUMN_NAME"));
			hashmap_infoletColumns.put("input_type",columns_hashmap.get("INPUT_TYPE"));
			hashmap_infoletColumns.put("input_value",columns_hashmap.get("INPUT_VALUE"));
			hashmap_infoletColumns.put("field_type",columns_hashmap.get("FIELD_TYPE"));
	    	hashmap_infoletColumns.put("column_type",columns_hashmap.get("COLUMN_TYPE"));
	    	hashmap_infoletColumns.put("required_flag",columns_hashmap.get("REQUIRED_FLAG"));
	    	hashmap_infoletColumns.put("editable",columns_hashmap.get("EDITABLE"));
	    	hashmap_infoletColumns.put("validate_flag",columns_hashmap.get("VALIDATE_FLAG"));
	    	hashmap_infoletColumns.put("upper_case",columns_hashmap.get("UPPER_CASE"));
	    	hashmap_infoletColumns.put("number_of_rows",columns_hashmap.get("NUMBER_OF_ROWS"));
	    	hashmap_infoletColumns.put("row_size",columns_hashmap.get("ROW_SIZE"));
	    	hashmap_infoletColumns.put("input_metric_id",columns_hashmap.get("DISPLAY_INPUT_SOURCE"));
	    	hashmap_infoletColumns.put("display_column_seq",columns_hashmap.get("INPUT_DISPLAY_COLUMN"));
	    	hashmap_infoletColumns.put("stored_column_seq",columns_hashmap.get("INPUT_STORED_COLUMN"));
	    	hashmap_infoletColumns.put("self_inherited",columns_hashmap.get("SELF_INHERITED"));
	    	hashmap_infoletColumns.put("default_input_type",columns_hashmap.get("DEFAULT_INPUT_TYPE"));
	    	hashmap_infoletColumns.put("default_input_value",columns_hashmap.get("DEFAULT_INPUT_VALUE"));
	    	hashmap_infoletColumns.put("default_metric_id",columns_hashmap.get("DEFAULT_INPUT_SOURCE"));
	    	hashmap_infoletColumns.put("default_column_seq",columns_hashmap.get("DEFAULT_INPUT_COLUMN"));
	    	hashmap_infoletColumns.put("visible_row_size",columns_hashmap.get("VISIBLE_ROW_SIZE"));
	    	hashmap_infoletColumns.put("multirow_flag",columns_hashmap.get("MULTIROW_FLAG"));
	    	hashmap_infoletColumns.put("multirow_group_name",columns_hashmap.get("MULTIROW_GROUP_NAME"));
	    	hashmap_infoletColumns.put("display_format",columns_hashmap.get("DISPLAY_FORMAT"));
	    	hashmap_infoletColumns.put("new_column_added",columns_hashmap.get("NEW_COLUMN_ADDED"));
	    	hashmap_infoletColumns.put("created_by",String.valueOf(createdBy));
	    	hashmap_infoletColumns.put("last_updated_by",String.valueOf(lastupdatedby));
	    	hashmap_infoletColumns.put("xml",columns_hashmap.get("XML"));
	    	hashmap_infoletColumns.put("comments",columns_hashmap.get("COMMENTS"));
	    	hashmap_infoletColumns.put("x_multi_select_lov_delimiter",columns_hashmap.get("MULTI_SELECT_LOV_DELIMITER"));
	    	hashmap_infoletColumns.put("display_column_seqs",columns_hashmap.get("DISPLAY_COLUMNS"));
	    	// Three cases: 0 when MULTI_ROW_NAME is absent (x_multirow_id then goes as null), -1
	    	// when the name is "-1", and otherwise the id shared by that name.
	    	int multirow_id = 0;
	    	if(columns_hashmap.get("MULTI_ROW_NAME")!=null){
	    		String str_multi_row_name = columns_hashmap.get("MULTI_ROW_NAME")+"";
	    		if(!str_multi_row_name.equals("-1")){
		    		try{
		    			
						hashmap_infoletColumns.put("x_multirow_name",str_multi_row_name);
							String roleQuery = "SELECT multirow_id FROM si_metric_columns WHERE metric_id="+metric_id+" and MULTIROW_NAME='"+columns_hashmap.get("MULTI_ROW_NAME")+"' and multirow_id not in (0,-1)";
							log(roleQuery);
							// Looks for an id already recorded for this name under the same
							// metric, ignoring 0 and -1, so columns sharing a multirow name reuse
							// one id once an earlier column with that name is in
							// si_metric_columns.
							PreparedStatement preparestatement2 = SQLHelper.prepareStatement(connection,"SELECT multirow_id FROM si_metric_columns WHERE metric_id="+metric_id+" and MULTIROW_NAME=? and multirow_id not in (0,-1)");
			    			if(preparestatement2!=null)
			    			{	
			    				preparestatement2.setString(1,str_multi_row_name);
			    				rs = SQLHelper.executeQuery(connection,preparestatement2);
			    				if(rs.next())
			    				{
			    					multirow_id=rs.getInt(1);
			    				}
			    				// No stored id yet, so a new one is drawn from SI_MREGION_NAME_S.
			    				// Example: the first column of group G gets the next sequence
			    				// value, say 105, and a later column of G finds 105 through the
			    				// query above if the column procedure stored it.
			    				if(multirow_id==0){
				    				SQLHelper.closeResultSet(rs);
				    				SQLHelper.closeStatement(preparestatement2);
				    				
				    				String roleQuery1 = "SELECT SI_MREGION_NAME_S.nextval as multirow_id FROM dual";
				    				preparestatement2 = SQLHelper.prepareStatement(connection,roleQuery1);
				    				
						    		if(preparestatement2!=null)
						    		{
						    			log(roleQuery1);
						    			rs = SQLHelper.executeQuery(connection,preparestatement2);
						    			if(rs.next())
						    			{
						    				multirow_id=rs.getInt("multirow_id");
						    			}
						    		}
			    				}
				    			SQLHelper.closeResultSet(rs);
				    			SQLHelper.closeStatement(preparestatement2);
				    		
						}
		    		}catch (SQLException sql){
							log("SQL EXCEPTION IN EXECUTE=======7"+sql.toString());
						}
		    			catch(Exception e){
		    				log("EXCEPTION IN EXECUTE======="+e);
		    			}
	    		}else{
	    			// The "-1" marker sends multirow id -1 with x_multirow_name left unset, and
	    			// clears MULTI_ROW_NAME in the field map.
	    			multirow_id = -1;
	    			columns_hashmap.put("MULTI_ROW_NAME", null);
	    		}
	    	}
	    	// 0 is sent as a null parameter, not as the text "0".
	    	if(multirow_id!=0){
	    		hashmap_infoletColumns.put("x_multirow_id",String.valueOf(multirow_id));	    		
	    	}else{
	    		hashmap_infoletColumns.put("x_multirow_id",null);
	    	}		
	    	if(multirow_id!=0){
	    		hashmap_infoletColumns.put("x_multirow_id",String.valueOf(multirow_id));	    		
	    	}else{
	    		hashmap_infoletColumns.put("x_multirow_id",null);
	    	}		    	
	    	hashmap_infoletColumns.put("x_display_region_name",columns_hashmap.get("DISPLAY_REGION_NAME"));
	    	
	    	log("Executing the process_metric_columns"); 
	    	// Built and run once per field from this field's map.
	    	cstmt = SQLHelper.prepareCallableStatement(connection,params_infoletColumns,paramTypes_infoletColumns,STORED_PROC_NAME_INFOLET_COLUMNS, hashmap_infoletColumns,false);  
	     	cstmt.execute();
	     	error_Code = cstmt.getInt(46);
	     	error_Message = cstmt.getString(47);
	     	log("error code no.:"+error_Code);
	     	cstmt.close();
	     	if (error_Code != 0) {
	     		connection.rollback();
	     		log("error_alert======="+error_Message); 
	     	}else {
	     		connection.commit();
	     	}
		}
		catch (SQLException sql){
			// A failure on one field is only logged, with no rollback here, and the loop moves on
			// to the next field.
			log("SQL EXCEPTION IN EXECUTE======="+sql.toString());
		}
		catch(Exception e){
			log("EXCEPTION IN EXECUTE======="+e);
		}
	}
	
    // Runs once after all fields, with metric_id as it stands, even 0. It commits or rolls back on
    // its own error code, read from position 2.
    try{
    	createHash_view.put("x_metric_id",String.valueOf(metric_id));
    	log("exsecuting the process_ready for infolet=>"+metric_id);
    	cstmt_create_view = SQLHelper.prepareCallableStatement(connection,create_view,createpara_view,STORED_PROC_NAME_CREATETABLE, createHash_view,false);
		cstmt_create_view.execute(); 
		error_Code =cstmt_create_view.getInt(2);
		error_Message =cstmt_create_view.getString(3);
		cstmt_create_view.close();
		log("Error code:"+error_Code);
		if(error_Code!=0){
			connection.rollback();
			log("error_alert======="+error_Message);					
		}else{
			connection.commit();
			}
		}catch (SQLException sql){
			log("SQL EXCEPTION IN EXECUTE======="+sql.toString());
		}
		catch(Exception e){
			log("EXCEPTION IN EXECUTE======="+e);
		}
	// Returns the id from the infolet procedure whatever the column and last-call outcomes;
	// copyMain counts any non-zero value as a success.
	return metric_id;
}
/**
 * Every message of this class goes through here to ImportDriver.log.
 */
private static void log(String msg) {
	ImportDriver.log(msg);
	
}
		
}
