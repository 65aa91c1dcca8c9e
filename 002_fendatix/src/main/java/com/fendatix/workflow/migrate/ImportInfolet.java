/*
 * Imports one infolet (metric) definition from an exported XML file into the database through a
 * fixed chain of stored-procedure calls on one connection. A copyMain entry point creates an
 * instance for the file and runs one of three process methods, chosen by INFOLET_TYPE. That method
 * parses the file and calls processInfoletDetails to create the metric and get its id. With a
 * non-zero id it then loads the columns (directly, or after the parameter import), calls
 * process_ready and loads the schedules, each step keyed by that id. Each step maps XML element
 * names to procedure parameter names in a HashMap, turns display text into codes through
 * si_lookups, reads the error code back from the statement, and commits or rolls back.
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ImportInfolet extends SystemiParser {
	protected static final String CLASS_ID = "infoletspec";
	/**
	 * Path handed to the constructor. When it is null, the process methods skip parsing and return
	 * 0.
	 */
	private String XML_filename=null;
	/**
	 * INFOLET_TYPE text exactly as written in the XML, before it is turned into a lookup code.
	 * Only processInfoletDetails sets it, so the process methods read it only after that call. A
	 * fresh instance is made per file, so a value cannot carry over from an earlier file.
	 */
	private String metrictype = null;
	/**
	 *  The stored procedures to be executed are defined here
	 */
	  private static String STORED_PROC_NAME_INFOLET = "call si_metric_sv.process_metric_import(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	  private static String STORED_PROC_NAME_INFOLET_COLUMNS_OTHERS = "call si_metric_sv.create_col_from_params(?,?,?)";
	  /**
	   * Each call string is used with a name array and a type array that list its parameters in
	   * the same order. After execute, outputs are read by position in that order (15 and 16 for
	   * this column procedure), so placeholders, names and types must be reordered together.
	   */
	  private static String STORED_PROC_NAME_INFOLET_COLUMNS = "call si_metric_sv.replace_metric_column(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	  /**
	   * Used by processCreateTableView with create_view and createpara_view: metric id in, then
	   * error code and message at positions 2 and 3.
	   */
	  private static String STORED_PROC_NAME_CREATETABLE = "call si_metric_sv.process_ready(?,?,?)";
	  /**
	   * Used by processInfoletSchedule with insertschedule_params. The schedule id comes back at
	   * position 1, the error code at 15 and the message at 16.
	   */
	  private static String STORED_PROC_NAME_SCHEDULE = "call si_metric_sv.process_metric_schedules(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	  /**
	   * Shared by every instance. copyMain and its two variants add one for each file whose import
	   * returned a non-zero metric id, and TotalObjectImported passes the total to ImportDriver.
	   */
	  public static int nSuccess=0;
	  /**
	   *  The Parameters to be passed to the Stored Procedure Defined Here
	   */
	    static  String[] params_infolet = {
						      "metric_id","metric_name","description","enterprise_name","application_id",
						      "metric_type","metric_run_mode","metric_sql","metric_output_type","x_result_table_name",
						      "x_result_database_name","metric_validate_flag","metric_ready_flag","task_id","threshold_id",
						      "task_altering_condition_id","alert_id","incremental_flag","archive_flag","archive_period_interval",
						      "archive_period_interval_type","start_date","end_date","x_created_by","x_last_updated_by",
						      "comments","xml","cat_code","param_flag","composite_expression",
						      "x_error_code","x_error_message",
				};
	  /**
	   * This array decides the IN/OUT Parameters of the stored procedure params_infolet 
	   */
	  public static int[][] paramTypes_infolet = {
						      {Types.INTEGER,ParameterMetaData.parameterModeInOut},  //metric_id
						      {Types.VARCHAR,ParameterMetaData.parameterModeUnknown},//metric_name
						      {Types.VARCHAR,ParameterMetaData.parameterModeUnknown},//description
						      {Types.VARCHAR,ParameterMetaData.parameterModeUnknown},//enterprise_name
						      {Types.INTEGER,ParameterMetaData.parameterModeUnknown},//application_id
						      {Types.INTEGER,ParameterMetaData.parameterModeUnknown},//metric_type
						      {Types.INTEGER,ParameterMetaData.parameterModeUnknown},//metric_run_mode
						      {Types.VARCHAR,ParameterMetaData.parameterModeUnknown},//metric_sql
						      {Types.INTEGER,ParameterMetaData.parameterModeUnknown},//metric_output_type
						      {Types.VARCHAR,ParameterMetaData.parameterModeInOut},  //x_result_table_name
						      {Types.VARCHAR,ParameterMetaData.parameterModeInOut},  //x_result_database_name
						      {Types.VARCHAR,ParameterMetaData.parameterModeUnknown},//metric_validate_flag
						      {Types.VARCHAR,ParameterMetaData.parameterModeUnknown},//metric_ready_flag
						      {Types.INTEGER,ParameterMetaData.parameterModeUnknown},//task_id
						      {Types.INTEGER,ParameterMetaData.parameterModeUnknown},//threshold_id
						      {Types.INTEGER,ParameterMetaData.parameterModeUnknown},//task_altering_condition_id
						      {Types.INTEGER,ParameterMetaData.parameterModeUnknown},//alert_id
						      {Types.VARCHAR,ParameterMetaData.parameterModeUnknown},//incremental_flag
						      {Types.VARCHAR,ParameterMetaData.parameterModeUnknown},//archive_flag
						      {Types.INTEGER,ParameterMetaData.parameterModeUnknown},//archive_period_interval
						      {Types.INTEGER,ParameterMetaData.parameterModeUnknown},//archive_period_interval_type
					 	      {Types.DATE,ParameterMetaData.parameterModeUnknown},   //start_date
					 	      {Types.DATE,ParameterMetaData.parameterModeUnknown},   //end_date
						      {Types.INTEGER,ParameterMetaData.parameterModeUnknown},//x_created_by
						      {Types.INTEGER,ParameterMetaData.parameterModeUnknown},//x_last_updated_by
						      {Types.VARCHAR,ParameterMetaData.parameterModeUnknown},//comments
						      {Types.VARCHAR,ParameterMetaData.parameterModeUnknown},//xml
						      {Types.VARCHAR,ParameterMetaData.parameterModeUnknown},//cat_code
						      {Types.VARCHAR,ParameterMetaData.parameterModeUnknown},//param_flag
						      {Types.VARCHAR,ParameterMetaData.parameterModeUnknown},//composite_expression
						      {Types.INTEGER,ParameterMetaData.parameterModeInOut},  //x_error_code
						      {Types.VARCHAR,ParameterMetaData.parameterModeInOut},  //x_error_message
				};
/**
 * The parameters for the stored procedure to update the metrics columns
 * defined here.
 */ 
	  static  String[] params_infoletColumns = {
      				      "x_metric_id","x_column_name","x_column_sequence","x_column_type","x_axis_num",
				      "x_mask_column_flag","x_incremental_key","x_result_mapping","x_created_by","x_last_updated_by",
				      "x_xml","x_comments","x_result_column_name","x_user_column_name",
                                      "x_error_code","x_error_message"
				  };
/**
 * This array decides the IN/OUT Parameters of the stored procedure params_infoletColumns 
 */
public static int[][] paramTypes_infoletColumns = {
					      {Types.INTEGER,ParameterMetaData.parameterModeUnknown},//x_metric_id
					      {Types.VARCHAR,ParameterMetaData.parameterModeUnknown},//x_column_name
					      {Types.INTEGER,ParameterMetaData.parameterModeUnknown},//x_column_sequence
					      {Types.INTEGER,ParameterMetaData.parameterModeUnknown},//x_column_type
					      {Types.INTEGER,ParameterMetaData.parameterModeUnknown},//x_axis_num
					      {Types.VARCHAR,ParameterMetaData.parameterModeUnknown},//x_mask_column_flag
			                      {Types.VARCHAR,ParameterMetaData.parameterModeUnknown},//x_incremental_key
					      {Types.INTEGER,ParameterMetaData.parameterModeUnknown},//x_result_mapping
					      {Types.INTEGER,ParameterMetaData.parameterModeUnknown},//x_created_by
					      {Types.INTEGER,ParameterMetaData.parameterModeUnknown},//x_last_updated_by
					      {Types.VARCHAR,ParameterMetaData.parameterModeUnknown},//x_xml
					      {Types.VARCHAR,ParameterMetaData.parameterModeUnknown},//x_comments
					      {Types.VARCHAR,ParameterMetaData.parameterModeUnknown},//x_result_column_name
					      {Types.VARCHAR,ParameterMetaData.parameterModeUnknown},//x_user_column_name
					      {Types.INTEGER,ParameterMetaData.parameterModeInOut },//x_error_code
					      {Types.VARCHAR,ParameterMetaData.parameterModeInOut },//x_error_message
						};
	 /**
	  * The parameters for the stored procedure to update other parameters
	  * different from metrics columns defined here.
	  */  
	static  String[] params_infoletColumns_others = {
					    "metric_id","x_error_code","x_error_message"
					};
/**
 * This array decides the IN/OUT Parameters of the stored procedure params_infoletColumns_others
 */
	public static int[][] paramTypes_infoletColumns_others = {
				  {Types.INTEGER,ParameterMetaData.parameterModeUnknown},//metric_id
				  {Types.INTEGER,ParameterMetaData.parameterModeInOut},//x_error_code
				  {Types.VARCHAR,ParameterMetaData.parameterModeInOut},//x_error_message
				  };
/**
 * The parameters for the stored procedure to  
 * Create view  defined here.
 */   
	static  String[] create_view = {
					    "x_metric_id","x_error_code","x_error_message"
					};
/**
 * This array decides the IN/OUT Parameters of the stored procedure create_view 
 */
	public static int[][] createpara_view = {
					     {Types.INTEGER,ParameterMetaData.parameterModeUnknown},//x_metric_id
					     {Types.INTEGER,ParameterMetaData.parameterModeInOut},//x_error_code
					     {Types.VARCHAR,ParameterMetaData.parameterModeInOut},//x_error_message
					 };
/**
 * The parameters for the stored procedure  
 * process_metric_schedules, insert|update the metrics schedule defined here.
 */
	static  String[] insertschedule_params = {
					  "metric_schedule_id","metric_id","display_interval","metric_interval_type","display_interval_type",
					  "metric_time_of_run","metric_day_of_run","start_date","end_date","created_by",
					  "last_updated_by","timezone_id","comments","xml","error_code",
					  "error_message"
				};
/**
 * This array decides the IN/OUT Parameters of the stored procedure insertschedule_params
 */
	public static int[][] insertschedule_paramtypes = {
					  {Types.INTEGER,ParameterMetaData.parameterModeInOut},//metric_schedule_id
					  {Types.INTEGER,ParameterMetaData.parameterModeUnknown},//metric_id
					  {Types.INTEGER,ParameterMetaData.parameterModeUnknown},//display_interval
					  {Types.INTEGER,ParameterMetaData.parameterModeUnknown},//metric_interval_type
					  {Types.INTEGER,ParameterMetaData.parameterModeUnknown},//display_interval_type
					  {Types.DATE,ParameterMetaData.parameterModeUnknown},//metric_time_of_run
					  {Types.INTEGER,ParameterMetaData.parameterModeUnknown},//metric_day_of_run
					  {Types.DATE,ParameterMetaData.parameterModeUnknown},//start_date
					  {Types.DATE,ParameterMetaData.parameterModeUnknown},//end_date
					  {Types.INTEGER,ParameterMetaData.parameterModeUnknown},//created_by
					  {Types.INTEGER,ParameterMetaData.parameterModeUnknown},//last_updated_by
					  {Types.VARCHAR,ParameterMetaData.parameterModeUnknown},//timezone_id
					  {Types.VARCHAR,ParameterMetaData.parameterModeUnknown},//comments
					  {Types.VARCHAR,ParameterMetaData.parameterModeUnknown},// xml
					  {Types.INTEGER,ParameterMetaData.parameterModeInOut},//error_code
					  {Types.VARCHAR,ParameterMetaData.parameterModeInOut}//error_message
				      };
/**
 * Creates the importer for the given infolet XML file.
 * @param xmlFilePath
 */
  public ImportInfolet(String xmlFilePath)
  {
	  super();
	  // Only stores the path. Parsing happens in each process method, so a file that cannot be
	  // read shows up there as a null document and a result of 0.
	  this.XML_filename=xmlFilePath;
  }
  
  /**
   * To process the infolet xml file
   * @param con
   * @param enterpriseName
   * @return
   */
  public int processInfolet(Connection con , final String enterpriseName){
	   // 0 means nothing was imported. It is returned when the path or document is null, when the
	   // type does not match this method, or when processInfoletDetails fails.
	   int mignewuniqueid =0;
	  Document document = null;
	  if(XML_filename !=null)
	    {
			document=parseSysmtemiXML(XML_filename);
		}
		if (document!=null)
		{
			Element root = document.getDocumentElement();
			// A wrong root tag is only logged. Processing goes on with whatever elements the
			// document has.
			if(!root.getTagName().equals("INFOLET_SPEC"))
				log("The iven XML is not infolet spec XML");
			
			log("Going Insert or update the Metric details");
			// getObjectName returns the text of the last INFOLET_TYPE element anywhere in the
			// document. If there is none it returns null, and the equals call below throws a
			// NullPointerException that nothing here catches.
			String metricType = getObjectName(root,"INFOLET_TYPE");
			// Routes by exact, case-sensitive text. This method takes every type except
			// "Composite" and "Advanced Composite", which are handled by processCompositeInfolet
			// and processAdvancedInfolet.
			if(!(metricType.equals("Composite"))&&!(metricType.equals("Advanced Composite")))
				{
			    // Besides returning the id, this call sets the metrictype field from the root's
			    // own INFOLET_TYPE child. The test below depends on that side effect, so the call
			    // must come first.
			    mignewuniqueid=processInfoletDetails(con,document,enterpriseName);
				log("Metric Id return=>"+mignewuniqueid);
				
				// Zero also covers a skipped version and a procedure error code. In those cases no
				// columns, process_ready or schedules are touched.
				if(mignewuniqueid!=0)
				{
				log("Metrice Type"+metrictype);	
				// SQL-Based and the two composite types load their columns directly. Every other
				// type goes through processInfoletDetailsothers, which runs the parameter import
				// and then loads the same columns.
				if(metrictype.equals("SQL-Based")||metrictype.equals("Composite")||(metrictype.equals("Advanced Composite")))			
					{
				    log("Going to update the metric columns");
					processInfoletColumnDetails(con,document,mignewuniqueid,enterpriseName);
	                }
				else{
				      log("Going to call the si parameters");
				      processInfoletDetailsothers(con,document,mignewuniqueid,enterpriseName);
				    }
				
				log("Going to call process_ready procedure");
				// process_ready runs after the columns are stored and before the schedules. Each
				// of these steps commits or rolls back only its own procedure call, so a failure
				// here does not undo the metric.
				processCreateTableView(con,mignewuniqueid);
	                       log("Going to call Metric schedule");
				processInfoletSchedule(con,document,mignewuniqueid,enterpriseName);
				 }
			    }
		    } 
	  // The id from processInfoletDetails, or 0. A later step that fails is only logged and does
	  // not change this value.
	  return mignewuniqueid;
  }
   
  /**
   * Same steps as processInfolet, but only for a file whose last INFOLET_TYPE text is exactly
   * "Composite". Any other type returns 0 without touching the database.
   */
  public int processCompositeInfolet(Connection con , final String enterpriseName){
	   int mignewuniqueid =0;
	  Document document = null;
	  if(XML_filename !=null)
	    {
			document=parseSysmtemiXML(XML_filename);
	  }
                if (document!=null)
		{
			Element root = document.getDocumentElement();
			if(!root.getTagName().equals("INFOLET_SPEC"))
				log("The iven XML is not infolet spec XML");
			
			log("Going Insert or update the Metric details");
		       String metricType = getObjectName(root,"INFOLET_TYPE");
		       if(metricType.equals("Composite"))
		       {
			    mignewuniqueid=processInfoletDetails(con,document,enterpriseName);
				log("Metric Id return=>"+mignewuniqueid);
				
				if(mignewuniqueid!=0)
				{
				log("Metrice Type"+metrictype);	
				// This test reads the metrictype field from the root's direct INFOLET_TYPE child,
				// not the local metricType used in the filter above. So the column branch depends
				// on that child's text.
				if(metrictype.equals("SQL-Based")||metrictype.equals("Composite")||(metrictype.equals("Advanced Composite")))			
					{
				    log("Going to update the metric columns");
					processInfoletColumnDetails(con,document,mignewuniqueid,enterpriseName);
	                }
				else{
				      log("Going to call the si parameters");
				      processInfoletDetailsothers(con,document,mignewuniqueid,enterpriseName);
				    }
				
				log("Going to call process_ready procedure");
				processCreateTableView(con,mignewuniqueid);
	                       log("Going to call Metric schedule");
				processInfoletSchedule(con,document,mignewuniqueid,enterpriseName);
				 }
			    	}
		    } 
	  return mignewuniqueid;
  }
  
  /**
   * Same steps as processInfolet, restricted to files whose last INFOLET_TYPE text is exactly
   * "Advanced Composite". Any other type returns 0.
   */
  public int processAdvancedInfolet(Connection con , final String enterpriseName){
	   int mignewuniqueid =0;
	  Document document = null;
	  if(XML_filename !=null)
	    {
			document=parseSysmtemiXML(XML_filename);
	  }
                if (document!=null)
		{
			Element root = document.getDocumentElement();
			if(!root.getTagName().equals("INFOLET_SPEC"))
				log("The iven XML is not infolet spec XML");
			
			log("Going Insert or update the Metric details");
		       String metricType = getObjectName(root,"INFOLET_TYPE");
		       if(metricType.equals("Advanced Composite"))
		       {
			    mignewuniqueid=processInfoletDetails(con,document,enterpriseName);
				log("Metric Id return=>"+mignewuniqueid);
				
				if(mignewuniqueid!=0)
				{
				log("Metrice Type"+metrictype);	
				if(metrictype.equals("SQL-Based")||metrictype.equals("Composite")||(metrictype.equals("Advanced Composite")))			
					{
				    log("Going to update the metric columns");
					processInfoletColumnDetails(con,document,mignewuniqueid,enterpriseName);
	                }
				else{
				      log("Going to call the si parameters");
				      processInfoletDetailsothers(con,document,mignewuniqueid,enterpriseName);
				    }
				
				log("Going to call process_ready procedure");
				processCreateTableView(con,mignewuniqueid);
	                       log("Going to call Metric schedule");
				processInfoletSchedule(con,document,mignewuniqueid,enterpriseName);
				 }
			    }
		    } 
	  return mignewuniqueid;
  }
  
  
  /**
   * Reports the number of successfully imported infolets.
   */
  public static void TotalObjectImported(){
  		// Passes the running count to ImportDriver for reporting. nSuccess is never reset here, so
  		// the count covers every file imported since the class was loaded.
  		ImportDriver.TotalObjectImported(nSuccess);
  	}
  public static void main(String[] args) {
	String filepath ="D:\\Test-EXPORT\\INFOLETS\\MS MCA 009 Org Entity Details.xml";
	String enterpriseName="MNC";
  }
  /**
   * Imports one ordinary infolet file with a new instance, so the path and metrictype field belong
   * to this file alone. A non-zero id counts as a success. Otherwise the log line records the id,
   * which on that path is always 0.
   */
  public static void copyMain(Connection con,String filepath,String enterpriseName){
	  log("Entering into Infolet");
	  final int starttime = 0;
	  int mignewuniqueid =new ImportInfolet(filepath).processInfolet(con,enterpriseName);
	  if(mignewuniqueid!=0){
				 nSuccess++;
				 return;
				}
 	 log("Infolet Id=>"+mignewuniqueid);
  }

  /******* for Composite Infolet***********/
  public static void copyMainforComposite(Connection con,String filepath,String enterpriseName){
	  log("Entering into Infolet");
	  final int starttime = 0;
	  int mignewuniqueid =new ImportInfolet(filepath).processCompositeInfolet(con,enterpriseName);
	  if(mignewuniqueid!=0){
				 nSuccess++;
				 return;
				}
 	 log("Infolet Id=>"+mignewuniqueid);
  }
  
  /******* for Advanced Composite Infolet***********/
  public static void copyMainforAdvancedComposite(Connection con,String filepath,String enterpriseName){
	  log("Entering into Infolet");
	  final int starttime = 0;
	  int mignewuniqueid =new ImportInfolet(filepath).processAdvancedInfolet(con,enterpriseName);
	  if(mignewuniqueid!=0){
				 nSuccess++;
				 return;
				}
 	 log("Infolet Id=>"+mignewuniqueid);
  }
  /**
   * Call to ImportInfoletParameter
   * @param con
   * @param document
   * @param mignewuniqueid
   * @param enterpriseName
   * @return  int
   */
  @SuppressWarnings("unchecked")
  private int processInfoletDetailsothers(final Connection con,final Document document,final int mignewuniqueid,final String enterpriseName){
// Loads the metric parameters through ImportInfoletParameter and then loads the columns. Any
// exception from either step is logged and swallowed, and the incoming id is returned unchanged,
// so the caller cannot tell a failure here from success.
try
	    {
		  HashMap params_list2 = new HashMap();
		  params_list2.put("metric_id",String.valueOf(mignewuniqueid));
		   log("executing parameters");
		   
		   log("Calling ImportInfoletParameter.checkParameter()");
		  // The parameters are checked before the columns are loaded, using the same document and
		  // metric id.
		  new ImportInfoletParameter().checkParameter(con,document,mignewuniqueid,enterpriseName);
		  processInfoletColumnDetails(con,document,mignewuniqueid,enterpriseName);
		 }
	catch(Exception ex)
	    {
	    	log("EXCEPTION IN EXECUTE======="+ex);
	    }
return mignewuniqueid; 	
  }
	
  /**
   * Reads the infolet details from the XML and inserts or updates the metric.
   * An existing metric with the same name is renamed before the import.
   * @param con
   * @param document
   * @param enterpriseName
   * @return the generated metric id, or 0 on failure
   */
  @SuppressWarnings("unchecked")
private int processInfoletDetails(final Connection con,final Document document,final String enterpriseName){
	  
	   HashMap params_list ;
	   final Element root = document.getDocumentElement();
	  String infoletName = null;
	  // Returned by every exit except the version-record skip and a procedure error, which return
	  // 0. It stays 0 until the procedure returns an id.
	  int infoletid =0;
	  CallableStatement stmt2 =null;
	  // Starts non-zero, so only an explicit 0 read back from the procedure counts as success.
	  int errorcode =-1;
	  String error_alert =null;
	  log("  ROOT ELEMENT == "+root.getTagName());
	  NodeList node = root.getChildNodes();
	  Node unode;
	  NodeList attribues;
	  NodeList attribues2;
	  NodeList attribues3;
	  String attribsuname="";
	  String versionNumber=null;
	  Element el5;
	  	  String valueName = null;
		  // Collects element name to text for every field read below. A later element with the
		  // same name overwrites an earlier one, in document order.
		  HashMap rec = new HashMap();
		  int application_id=0;
          ResultSet rs =null;
		 // These come from static state in ImportDriver, which must be filled in before an import
		 // runs. The enterprise id scopes the application lookup and the existing-metric search.
		 int enterpriseid = ImportDriver.enterpriseid;
		 int createdby = ImportDriver.createdby;
		 int lastupdatedby = ImportDriver.lastupdatedby;
          // Walks only the root's direct children. Nested sections are read by the loops below or
          // by the column and schedule methods.
          for(int i=0;i<node.getLength();i++)
	    {
		   unode = node.item(i);
		   // Empty elements and whitespace-only text nodes without children are skipped, so an
		   // element such as <COMMENTS/> never reaches rec.
		   if(unode.hasChildNodes())
		   {
			// These sections are skipped here because columns, schedules and parameters are
			// handled by their own methods, and these blocks are not plain single-value fields.
			if(!unode.getNodeName().equals("INFOLET_FIELDS") && !unode.getNodeName().equals("REPORTS") && !unode.getNodeName().equals("METRIC_FILTER") && !unode.getNodeName().equals("METRIC_PARAMETER") && !unode.getNodeName().equals("METRIC_SCHEDULES"))
				{
				String nodeName = unode.getNodeName();
				// METRIC_TYPE wraps one sub-element per kind of infolet. The fields of each known
				// kind are flattened into rec under their own element names, next to the top-level
				// fields.
				if(nodeName.equals("METRIC_TYPE"))
				{
					el5= (Element) unode;
					attribues3 = el5.getChildNodes();
					for(int m=0;m<attribues3.getLength();m++)
					{
						Node typeNode=attribues3.item(m);
						// Each of the nine recognised kinds is read the same way: every child
						// element with content stores its first child's value. A kind name not
						// listed here is ignored without any log.
						if(typeNode.getNodeName().equals("SQL_INFOLET"))
						{
							el5= (Element) typeNode;
							attribues = el5.getChildNodes();
							for(int a=0;a<attribues.getLength();a++)
								{
									Node fieldNode = attribues.item(a);
									// item(0) is the element's first child. For <X>abc</X> the
									// value is "abc"; if the first child is itself an element, DOM
									// gives null and null is stored.
									if(fieldNode.hasChildNodes() && fieldNode.getNodeType() == Node.ELEMENT_NODE)
									{
										attribsuname = fieldNode.getNodeName();
										attribues2 = fieldNode.getChildNodes();
										valueName = attribues2.item(0).getNodeValue();
										rec.put(attribsuname,valueName); 
									}
								}
						}
						else if(typeNode.getNodeName().equals("COMPOSITE_INFOLET"))
						{
								el5= (Element) typeNode;
								attribues = el5.getChildNodes();
								for(int a=0;a<attribues.getLength();a++)
								{
									Node fieldNode = attribues.item(a);
									if(fieldNode.hasChildNodes() && fieldNode.getNodeType() == Node.ELEMENT_NODE)
									{
										attribsuname = fieldNode.getNodeName();
										attribues2 = fieldNode.getChildNodes();
										valueName = attribues2.item(0).getNodeValue();
										rec.put(attribsuname,valueName); 
									}
								}
						}
						else if(typeNode.getNodeName().equals("STORED_PROCEDURE"))
						{
								el5= (Element) typeNode;
								attribues = el5.getChildNodes();
								for(int a=0;a<attribues.getLength();a++)
								{
									Node fieldNode = attribues.item(a);
									if(fieldNode.hasChildNodes() && fieldNode.getNodeType() == Node.ELEMENT_NODE)
									{
										attribsuname = fieldNode.getNodeName();
										attribues2 = fieldNode.getChildNodes();
										valueName = attribues2.item(0).getNodeValue();
										rec.put(attribsuname,valueName); 
									}
								}
						}
						else if(typeNode.getNodeName().equals("SHELL_SCRIPT"))
						{
								el5= (Element) typeNode;
								attribues = el5.getChildNodes();
								for(int a=0;a<attribues.getLength();a++)
								{
									Node fieldNode = attribues.item(a);
									if(fieldNode.hasChildNodes() && fieldNode.getNodeType() == Node.ELEMENT_NODE)
									{
										attribsuname = fieldNode.getNodeName();
										attribues2 = fieldNode.getChildNodes();
										valueName = attribues2.item(0).getNodeValue();
										rec.put(attribsuname,valueName); 
									}
								}
						}
						else if(typeNode.getNodeName().equals("JAVA_CLASS"))
						{
								el5= (Element) typeNode;
								attribues = el5.getChildNodes();
								for(int a=0;a<attribues.getLength();a++)
								{
									Node fieldNode = attribues.item(a);
									if(fieldNode.hasChildNodes() && fieldNode.getNodeType() == Node.ELEMENT_NODE)
									{
										attribsuname = fieldNode.getNodeName();
										attribues2 = fieldNode.getChildNodes();
										valueName = attribues2.item(0).getNodeValue();
										rec.put(attribsuname,valueName); 
									}
								}
						}
						else if(typeNode.getNodeName().equals("TEXT_FILE"))
						{
								el5= (Element) typeNode;
								attribues = el5.getChildNodes();
								for(int a=0;a<attribues.getLength();a++)
								{
									Node fieldNode = attribues.item(a);
									if(fieldNode.hasChildNodes() && fieldNode.getNodeType() == Node.ELEMENT_NODE)
									{
										attribsuname = fieldNode.getNodeName();
										attribues2 = fieldNode.getChildNodes();
										valueName = attribues2.item(0).getNodeValue();
										rec.put(attribsuname,valueName); 
									}
								}
						}
						else if(typeNode.getNodeName().equals("HTTP_REQUEST"))
						{
								el5= (Element) typeNode;
								attribues = el5.getChildNodes();
								for(int a=0;a<attribues.getLength();a++)
								{
									Node fieldNode = attribues.item(a);
									if(fieldNode.hasChildNodes() && fieldNode.getNodeType() == Node.ELEMENT_NODE)
									{
										attribsuname = fieldNode.getNodeName();
										attribues2 = fieldNode.getChildNodes();
										valueName = attribues2.item(0).getNodeValue();
										rec.put(attribsuname,valueName); 
									}
								}
						}
						else if(typeNode.getNodeName().equals("OS_EXECUTABLE"))
						{
								el5= (Element) typeNode;
								attribues = el5.getChildNodes();
								for(int a=0;a<attribues.getLength();a++)
								{
									Node fieldNode = attribues.item(a);
									if(fieldNode.hasChildNodes() && fieldNode.getNodeType() == Node.ELEMENT_NODE)
									{
										attribsuname = fieldNode.getNodeName();
										attribues2 = fieldNode.getChildNodes();
										// Unlike the other kinds, only a text first child updates
										// valueName. Otherwise the value read for the previous
										// field stays in valueName and is stored under this name.
										if(attribues2.item(0).getNodeType() == Node.TEXT_NODE){
												valueName = attribues2.item(0).getNodeValue();
											}
										rec.put(attribsuname,valueName); 
									}
								}
						}
						else if(typeNode.getNodeName().equals("ADVANCED_COMPOSITE_INFOLET"))
						{
								el5= (Element) typeNode;
								attribues = el5.getChildNodes();
								for(int a=0;a<attribues.getLength();a++)
								{
									Node fieldNode = attribues.item(a);
									if(fieldNode.hasChildNodes() && fieldNode.getNodeType() == Node.ELEMENT_NODE)
									{
										attribsuname = fieldNode.getNodeName();
										attribues2 = fieldNode.getChildNodes();
										valueName = attribues2.item(0).getNodeValue();
										rec.put(attribsuname,valueName); 
									}
								}
						}
					} //for
				}//if
				else
				{
					// A plain top-level field: its first child's value becomes the value. For
					// example <DESCRIPTION>abc</DESCRIPTION> stores "abc" under DESCRIPTION,
					// unless a translation below changes it.
					attribues = unode.getChildNodes();
					valueName = attribues.item(0).getNodeValue();
					// The name and version are kept apart from rec because the existing-metric
					// search and the version-record calls below need them.
					if (nodeName.equals("INFOLET_NAME")){
								infoletName=valueName;
						}
					else if (nodeName.equals("VERSION_NUMBER")){
								versionNumber=valueName;
						}
					try
					{
						// The lookups below share one pattern: a fixed lookup_type plus the XML
						// text as meaning. A matching row replaces the text with lookup_code; no
						// match leaves the original text, which goes to the procedure as it is.
						PreparedStatement st3 = null;
						if (nodeName.equals("ARCHIVE_PERIOD_INTERVAL_TYPE"))
						{
							String test2="ARCHIVE_DISP_IN_TYPE";
							log("SELECT lookup_code FROM si_lookups WHERE lookup_type='"+test2+"' and meaning='"+valueName+"'");
							st3 = con.prepareStatement("SELECT lookup_code FROM si_lookups WHERE lookup_type=? and meaning=?");
							st3.setString(1,test2);
							st3.setString(2,valueName);
							rs = st3.executeQuery();
							if(rs.next())
							{
								valueName = rs.getString("lookup_code");
							}
							rs.close();
						}
						else if (nodeName.equals("METRIC_RUN_MODE"))
						{
							String test2="METRIC_RUN_MODE";
							log("SELECT lookup_code FROM si_lookups WHERE lookup_type='"+test2+"' and meaning='"+valueName+"'");
							st3 = con.prepareStatement("SELECT lookup_code FROM si_lookups WHERE lookup_type=? and meaning=?");
							st3.setString(1,test2);
							st3.setString(2,valueName);
							rs = st3.executeQuery();
							if(rs.next())
							{
								valueName = rs.getString("lookup_code");
							}
							rs.close();
						}
						else if (nodeName.equals("INFOLET_TYPE"))
						{
							String test2="METRIC_TYPE";
							log("SELECT lookup_code FROM si_lookups WHERE lookup_type='"+test2+"' and  meaning='"+valueName+"'");
							// Set before the lookup, so the field keeps display text such as
							// "SQL-Based" for the callers' tests, while rec gets the code.
							metrictype=valueName;
							st3 = con.prepareStatement("SELECT lookup_code FROM si_lookups WHERE lookup_type=? and  meaning=?");
							st3.setString(1,test2);
							st3.setString(2,valueName);
							rs = st3.executeQuery();
							if(rs.next())
							{
								valueName = rs.getString("lookup_code");
								// The result set is closed here only when a row was found. The
								// statement close after the branches closes it in the other case,
								// as JDBC closes a statement's open result set with it.
								rs.close();
							}
						}
						else if (nodeName.equals("OUTPUT_TYPE"))
						{
							String test2="METRIC_OUTPUT_TYPE";
							log("SELECT lookup_code FROM si_lookups WHERE lookup_type='"+test2+"' and  meaning='"+valueName+"'");
							st3 = con.prepareStatement("SELECT lookup_code FROM si_lookups WHERE lookup_type=? and  meaning=?");
							st3.setString(1,test2);
							st3.setString(2,valueName);
							rs = st3.executeQuery();
							if(rs.next())
							{
								valueName = rs.getString("lookup_code");
							}
							else
							{
								valueName="0";    // meaning not found, fall back to the default output type
							}
							rs.close();
							// Also true when the matched lookup_code itself is "0". Example: a
							// meaning with no row becomes "0", and the Graph and Report code
							// replaces it. If that meaning is missing too, "0" is what gets sent.
							if(valueName.equals("0"))
							{
								test2="METRIC_OUTPUT_TYPE";
								log("SELECT lookup_code FROM si_lookups WHERE lookup_type='"+test2+"' and  meaning='"+"Graph and Report"+"'");
								st3.close();
								// Only the lookup type is bound here; the fallback meaning is
								// fixed in the SQL text.
								st3 = con.prepareStatement("SELECT lookup_code FROM si_lookups WHERE lookup_type=? and  meaning='Graph and Report'");
								st3.setString(1,test2);
								rs = st3.executeQuery();
								if(rs.next())
								{
									valueName = rs.getString("lookup_code");
								}
								rs.close();
							}
						}
						else if (nodeName.equals("CATEGORY"))
						{
							String test2="METRIC_CATEGORY";
							log("SELECT lookup_code FROM si_lookups WHERE lookup_type='"+test2+"' and  meaning='"+valueName+"'");
							st3 = con.prepareStatement("SELECT lookup_code FROM si_lookups WHERE lookup_type=? and  meaning=?");
							st3.setString(1,test2);
							st3.setString(2,valueName);
							rs = st3.executeQuery();
							if(rs.next())
							{
								valueName = rs.getString("lookup_code");
							}
							rs.close();
						}
						else if (nodeName.equals("START_DATE"))
						{
							// to_date without a mask parses with the session's default date
							// format. The result has the form "mm dd yyyy hh:mi " with a trailing
							// space. If parsing fails, the exception is logged and the raw XML
							// text is stored.
							log("SELECT to_char(to_date('"+valueName+"'),'mm dd yyyy hh:mi ') as chdate from dual");
							st3 = con.prepareStatement("SELECT to_char(to_date(?),'mm dd yyyy hh:mi ') as chdate from dual");
							st3.setString(1,valueName);
							rs = st3.executeQuery();
							if(rs.next())
							{
								valueName = rs.getString("chdate");
							}
							rs.close();
							log("In JAVA Date Format=>"+valueName);
						}
						else if (nodeName.equals("END_DATE"))
						{
							log("SELECT to_char(to_date('"+valueName+"'),'mm dd yyyy hh:mi ') as chdate from dual");
							st3 = con.prepareStatement("SELECT to_char(to_date(?),'mm dd yyyy hh:mi ') as chdate from dual");
							st3.setString(1,valueName);
							rs = st3.executeQuery();
							if(rs.next())
							{
								valueName = rs.getString("chdate");
							}
							rs.close();
							log("In JAVA Date Format=>"+valueName);
						}
						else if (nodeName.equals("APPLICATION_NAME"))
						{
							// The id goes into application_id, not rec, and stays 0 when no
							// application of that name exists for the enterprise. rec still gets
							// the name under APPLICATION_NAME.
							log("SELECT application_id from si_ent_applications where enterprise_id="+enterpriseid+" and application_name='"+valueName+"'");
							st3 = con.prepareStatement("SELECT application_id from si_ent_applications where enterprise_id=? and application_name=?");
							st3.setInt(1,enterpriseid);
							st3.setString(2,valueName);
							rs = st3.executeQuery();
							if(rs.next())
							{
								application_id= rs.getInt("application_id");
							}
							rs.close();
							log("Application Id=>"+application_id);
						}
						// Every branch leaves st3 open for this single close. The output-type
						// branch closes its first statement itself before preparing the second.
						if(st3 != null)
						{
							st3.close();
						}
					}
					catch(SQLException sqlex)
					{
						log("SQL EXCEPTION IN EXECUTE======="+sqlex.toString());
					}
					catch(Exception ex)
					{
						log("EXCEPTION IN EXECUTE======="+ex);
					}
					// Runs even after a caught exception, so the field is stored with whatever
					// valueName holds at that point, raw or already translated.
					rec.put(nodeName,valueName);
				}//else
		   }		 //if
		   }
	    }

          try
	    {
			PreparedStatement st = con.prepareStatement("SELECT metric_id from si_metrics_t where enterprise_id=? and metric_name=?");
			log("Metric Name=>"+infoletName);
			// An existing metric with the same name is versioned and renamed before the import
			try
			{
				// Stays 0 when no metric of this name exists. That 0 is then what gets exported
				// for the version record and used in the si_metrics_tl rename.
				int existingMetricId=0;
				log("SELECT metric_id from si_metrics_t where enterprise_id="+enterpriseid+" and metric_name='"+infoletName+"'");
				st.setInt(1,enterpriseid);
				st.setString(2,infoletName);
				rs = st.executeQuery();
				if(rs.next())
				{
					existingMetricId = rs.getInt("metric_id");
				}
				rs.close();
				st.close();
				// The current setup of the existing metric is exported and recorded with the
				// incoming version. A result of "1" stops the import: 0 is returned and nothing is
				// renamed or created.
				if(ImportDriver.insertVersionRecord(con,infoletName,"INFOLET",versionNumber,ImportDriver.exportGoodConfiguredxml(con,existingMetricId,"INFOLET")).equals("1"))
				{
					return 0;
				}
				String sql_rename = "UPDATE si_metrics_t SET metric_name =metric_name||to_char(sysdate,'dd_mm_yyyy HH_MM_SS AM') WHERE enterprise_id="+enterpriseid+"  and metric_name='"+infoletName+"'";
				// The name is changed by appending the current database time as text, in both
				// si_metrics_t (matched by enterprise and name) and si_metrics_tl (matched by the
				// id found above). The commit makes this permanent before the procedure runs.
				PreparedStatement st2 = con.prepareStatement("UPDATE si_metrics_t SET metric_name =metric_name||to_char(sysdate,'dd_mm_yyyy HH_MM_SS AM') WHERE enterprise_id=?  and metric_name=?");
				String sql_rename_tl = "UPDATE si_metrics_tl SET metric_name =metric_name||to_char(sysdate,'dd_mm_yyyy HH_MM_SS AM') WHERE metric_id="+existingMetricId+"";
				Statement s1 = con.createStatement();
				st2.setInt(1,enterpriseid);
				st2.setString(2,infoletName);
				st2.executeUpdate();
				st2.close();
				log(sql_rename);
				s1.executeUpdate(sql_rename_tl);
				log(sql_rename_tl);
				s1.close();
				con.commit();
			}
			catch(SQLException sqlex)
			{
				// A failure anywhere in the search, version check or rename is only logged. The
				// procedure below is still called, possibly while the old metric keeps its name.
				log("SQL EXCEPTION IN EXECUTE======="+sqlex.toString());
			}
			catch(Exception ex)
			{
				log("EXCEPTION IN EXECUTE======="+ex);
			}
			log(""+rec.get("METRIC_EXPRESSION"));
		// Maps XML element names to procedure parameter names. Elements that are absent give null.
		// metric_id is not put, so the procedure receives no id input from here.
		Object metric_name1 = rec.get("INFOLET_NAME"); 
		Object metric_type1 = rec.get("INFOLET_TYPE"); 
		Object enterprise_name =enterpriseName; 
		Object application_id1 = String.valueOf(application_id); 
		Object metric_description1 = rec.get("DESCRIPTION"); 
		Object metric_output_type1 = rec.get("OUTPUT_TYPE"); 
		Object metric_validate_flag1 = rec.get("METRIC_VALIDATED_FLAG"); 
		Object start_date1 = rec.get("START_DATE"); 
		Object end_date1 = rec.get("END_DATE"); 
		Object cat_code = rec.get("CATEGORY"); 
		Object Metric_expression = rec.get("METRIC_EXPRESSION"); 
		Object composite_expression = rec.get("COMPOSITE_EXPRESSION"); 
		Object Increment_Data1 = rec.get("INCREMENTAL_DATA"); 
		Object created_by = String.valueOf(createdby); 
		Object last_updated_BY = String.valueOf(lastupdatedby); 
		Object run_mode1 = rec.get("METRIC_RUN_MODE"); 
		Object history_flag1 = rec.get("HISTORY"); 
		Object ixml1 = rec.get("XML"); 
		Object comments1 = rec.get("COMMENTS"); 
		Object param_flag1 = rec.get("PARAMETERS"); 
		Object archive_period_interval1 = rec.get("ARCHIVE_PERIOD_INTERVAL");
                Object archive_period_interval_type1 = rec.get("ARCHIVE_PERIOD_INTERVAL_TYPE");      
         
               params_list = new HashMap();
               params_list.put("metric_name",metric_name1);
       		 params_list.put("metric_type",metric_type1);
       		 params_list.put("enterprise_name",enterprise_name);
       		 params_list.put("application_id",application_id1);
       		 params_list.put("description",metric_description1);
       		 params_list.put("metric_output_type",metric_output_type1);
       		 params_list.put("metric_validate_flag",metric_validate_flag1);
       		 params_list.put("start_date",start_date1);
       		 params_list.put("end_date",end_date1);
       		 params_list.put("cat_code",cat_code);
       		 params_list.put("metric_sql",Metric_expression);
			 params_list.put("composite_expression",composite_expression);
       	     params_list.put("incremental_flag",Increment_Data1);
       		 params_list.put("x_created_by",created_by);
       		 params_list.put("x_last_updated_by",last_updated_BY);
       		 params_list.put("metric_run_mode",run_mode1);
       		 
       		 params_list.put("archive_flag",history_flag1);
       		 params_list.put("xml",ixml1);
       		 params_list.put("comments",comments1);
       		 params_list.put("param_flag",param_flag1);
       		 params_list.put("archive_period_interval",archive_period_interval1);
       		 params_list.put("archive_period_interval_type",archive_period_interval_type1);
			
			// Committing first means a rollback after a procedure error undoes only the
			// procedure's work, not the rename.
			con.commit();//Now Commit before calling the procedure.						
			log("Executing the Process_metric procedure");
	            stmt2 = SQLHelper.prepareCallableStatement(con,params_infolet,paramTypes_infolet,STORED_PROC_NAME_INFOLET,params_list,true);
	            stmt2.execute();
	    				// Positions follow params_infolet order: x_error_code is entry 31,
	    				// metric_id entry 1 and x_error_message entry 32.
	    				errorcode=stmt2.getInt(31);
						infoletid=stmt2.getInt(1);
						log("The METRIC ID Generated is=>" + infoletid);
			error_alert=stmt2.getString(32);
			log("error code no.:"+errorcode);
	    		stmt2.close();
	    		// Any non-zero code rolls back and returns 0, so the caller runs no further steps.
	    		// The message is only logged.
	    		if(errorcode!=0)
				{
    			con.rollback();
		   		log("error_alert======="+error_alert);
		   		return 0;
				}
    			// The version record is updated with the new id only after the metric is
    			// committed.
    			con.commit();				  			
				ImportDriver.updateVersionRecord(con,infoletName,"INFOLET",versionNumber,infoletid);
	                return infoletid;
		}
		    catch(SQLException sqlex)
		    {
		      log("SQL EXCEPTION IN EXECUTE======="+sqlex.toString());
		      // If the failure comes before the id is read, this returns 0. If it comes after, for
		      // example in the commit or in updateVersionRecord, the generated id is returned and
		      // the caller goes on with the later steps.
		      return infoletid;
		    }
	    catch(Exception ex)
	    {
	    	log("EXCEPTION IN EXECUTE======="+ex);
	    	return infoletid;
	    }
	    finally
	    {
	    	// The statement may already be closed on the normal path. JDBC defines close on a
	    	// closed statement as having no effect.
	    	if(stmt2 != null)
	    	{
	    		try { stmt2.close(); } catch(SQLException e) { log("SQL EXCEPTION IN CLOSE======="+e.toString()); }
	    	}
	    }
  }
    /**
     * Replaces all column definitions of the metric. It deletes the stored ones, then sends each
     * INFOLET_FIELDS element anywhere in the document, in document order, to
     * replace_metric_column. Each call commits or rolls back on its own.
     */
    @SuppressWarnings("unchecked")
    private void processInfoletColumnDetails(final Connection con,final Document document,final int mignewuniqueid,final String enterpriseName){	
        		NodeList infoletField = document.getElementsByTagName("INFOLET_FIELDS");
        		Node uunode;
        		NodeList attribues;
			    NodeList attribues2;
			    int totalChild = infoletField.getLength();
			    Element el5;
			    ResultSet rs =null;
			    log("I AM IN COLUMNS LOOP");
			    log("total child="+totalChild);
				 
				HashMap rec_finaldata2;
			    String colname = "";
			    String colvalue = null;
                HashMap rec_params;
                CallableStatement stmt_cols =null;
                Statement s;
                String test2="";
				try{
					s = con.createStatement();
					// No commit follows the delete. With auto-commit off it becomes permanent at
					// the first column's commit, or is undone by that call's rollback.
					String sql_column = "delete from  si_metric_columns WHERE metric_id="+mignewuniqueid+"";
					s.executeUpdate(sql_column);
					log(sql_column);
					s.close();
				}catch(SQLException sqlex){
					log("SQL EXCEPTION IN EXECUTE======="+sqlex.toString());
			    }
				catch(Exception ex){
					log("EXCEPTION IN EXECUTE======="+ex);
				}
			 
				 for(int j =0;j<infoletField.getLength();j++)
	  			{
		  		  	// A fresh map for each column. colvalue, however, is declared outside the
		  		  	// loops and keeps its last value between fields.
		  		  	rec_finaldata2 = new HashMap();	  											
			    	el5 = (Element) infoletField.item(j);
			    	attribues2 = el5.getChildNodes();
			    	for(int k=0;k<attribues2.getLength();k++)
			    		{
	    	                          uunode = attribues2.item(k);
			    		  	if(uunode.hasChildNodes() && uunode.getNodeType() == Node.ELEMENT_NODE)
  				        		{
  			  				colname = uunode.getNodeName();
							  	attribues = uunode.getChildNodes();
  				        			// Only a text first child gives a new value. Otherwise
  				        			// colvalue still holds the previous field's value, which is
  				        			// then stored under this field's name.
  				        			if(attribues.item(0).getNodeType() == Node.TEXT_NODE)
								{
  					    				colvalue = attribues.item(0).getNodeValue();
  					    				try{
										PreparedStatement st = null;
										// The axis number and column type are turned from display
										// text into lookup codes. No match leaves the text, and an
										// exception is logged with the text kept.
										if (colname.equals("AXIS_NUM")){
												 test2="AXIS_NUM";
												log("SELECT lookup_code FROM si_lookups WHERE lookup_type='"+test2+"' and meaning='"+colvalue+"'");
												st = con.prepareStatement("SELECT lookup_code FROM si_lookups WHERE lookup_type=? and meaning=?");
												st.setString(1,test2);
												st.setString(2,colvalue);
												rs = st.executeQuery();
												if(rs.next()){
												colvalue = rs.getString("lookup_code");
												}
												rs.close();	
												st.close();
						    			}
										if (colname.equals("COLUMN_TYPE"))
									    	{
									    		test2="COLUMN_TYPE";
												log("SELECT lookup_code FROM si_lookups WHERE lookup_type='"+test2+"' and meaning='"+colvalue+"'");
												st = con.prepareStatement("SELECT lookup_code FROM si_lookups WHERE lookup_type=? and meaning=?");
												st.setString(1,test2);
												st.setString(2,colvalue);
												rs = st.executeQuery();
												if(rs.next()) {
													colvalue = rs.getString("lookup_code");
												}
												rs.close();
												st.close();
									    	}
									}catch(SQLException sqlex)
									{
										log("SQL EXCEPTION IN EXECUTE======="+sqlex.toString());
									}
									catch(Exception ex)
									{
										log("EXCEPTION IN EXECUTE======="+ex);
									}
			    			}
  				    			rec_finaldata2.put(colname,colvalue);
  				    			log(colname+"=>"+colvalue);  			    			
			    		}//for
			    	}
			    	
			       try
					{
				 	 int enterpriseid = ImportDriver.enterpriseid;
					 int createdby = ImportDriver.createdby;
					 int lastupdatedby = ImportDriver.lastupdatedby;
			    		      rec_params = new HashMap();
                              // String.valueOf turns a missing COLUMN_SEQUENCE or AXIS_NUM into
                              // the text "null", while missing string fields stay real nulls.
                              rec_params.put("x_metric_id",String.valueOf(mignewuniqueid));
			                      rec_params.put("x_column_name",rec_finaldata2.get("COLUMN_NAME"));
                                  rec_params.put("x_column_sequence",String.valueOf(rec_finaldata2.get("COLUMN_SEQUENCE")));
			                      rec_params.put("x_column_type",rec_finaldata2.get("COLUMN_TYPE"));
                                  rec_params.put("x_axis_num",String.valueOf(rec_finaldata2.get("AXIS_NUM")));
			                      rec_params.put("x_mask_column_flag",rec_finaldata2.get("MASK_COLUMN_FLAG"));
			                      rec_params.put("x_incremental_key",rec_finaldata2.get("INCREMENTAL_KEY"));
			                      rec_params.put("x_created_by",String.valueOf(createdby));
			                      rec_params.put("x_last_updated_by",String.valueOf(lastupdatedby));
			                      rec_params.put("x_user_column_name",rec_finaldata2.get("USER_COLUMN_NAME"));
			                      rec_params.put("x_result_column_name",rec_finaldata2.get("RESULT_COLUMN_NAME"));
				              int error_code2=-1;
				              String error_string2 = "";
				              log("EXECUTING   process_metric_columns");
			              stmt_cols = SQLHelper.prepareCallableStatement(con,params_infoletColumns,paramTypes_infoletColumns,STORED_PROC_NAME_INFOLET_COLUMNS,rec_params,false);
			              stmt_cols.execute();
				// Positions follow params_infoletColumns: x_error_code is entry 15 and
				// x_error_message entry 16.
				error_code2=stmt_cols.getInt(15);
				error_string2=stmt_cols.getString(16);
			    	stmt_cols.close();
				// A rollback affects only this column and any uncommitted work before it. Columns
				// committed earlier stay in place.
				if (error_code2 != 0){
				      con.rollback();
				       log("error_alert======="+error_string2);
					}
				else{
								con.commit();
			}
				// result_column_name is set explicitly after the procedure call
			    try{
					 // String concatenation turns a missing RESULT_COLUMN_NAME into the text
					 // "null", which is then written to the column.
					 String result_colname = ""+rec_finaldata2.get("RESULT_COLUMN_NAME")+"";
					 String sql_columns = "update si_metric_columns set result_column_name='"+result_colname+"' WHERE METRIC_ID="+mignewuniqueid+" and column_sequence="+rec_finaldata2.get("COLUMN_SEQUENCE")+"";
					 log(sql_columns);
					 // This update runs even after the procedure reported an error. No commit
					 // follows it here, so with auto-commit off it becomes permanent at the next
					 // commit on the connection.
					 PreparedStatement s1 = con.prepareStatement("update si_metric_columns set result_column_name=? WHERE METRIC_ID=? and column_sequence=?");
					 s1.setString(1,result_colname);
					 s1.setInt(2,mignewuniqueid);
					 // The sequence is bound as the raw XML text. When COLUMN_SEQUENCE is missing
					 // this binds null, and the WHERE clause matches no row.
					 s1.setString(3,(String) rec_finaldata2.get("COLUMN_SEQUENCE"));
					 s1.executeUpdate();
					 s1.close();
				}catch(SQLException sqlex){
					log("SQL EXCEPTION IN EXECUTE======="+sqlex.toString());
				 }
				 catch(Exception ex){
					log("EXCEPTION IN EXECUTE======="+ex);
				 }
				 log("error code no.:"+error_code2);
					}catch(SQLException sqlex){
						 log("SQL EXCEPTION IN EXECUTE======="+sqlex.toString());
							}
				 catch(Exception ex){
					 log("EXCEPTION IN EXECUTE======="+ex);
					}
		}
	}

    /**
     * Call to the SP
     * @param con
     * @param mignewuniqueid
     */
    @SuppressWarnings("unchecked")
    private void processCreateTableView(final Connection con,final int mignewuniqueid){
    	    // Calls process_ready for the metric id and commits on error code 0, otherwise rolls
    	    // back. Exceptions are logged only, so the caller goes on to the schedules either way.
    	    CallableStatement stmt1 = null;
    		HashMap params_createtable = null;
    		try
    		{
    			params_createtable = new HashMap();
    			params_createtable.put("x_metric_id",String.valueOf(mignewuniqueid));
    			log("Metric id passing as :"+mignewuniqueid);
    			log("EXECUTING   process_ready");
    			stmt1 = SQLHelper.prepareCallableStatement(con,create_view,createpara_view,STORED_PROC_NAME_CREATETABLE,params_createtable,false);
   			stmt1.execute();
				// Positions follow create_view: x_error_code is entry 2 and x_error_message entry
				// 3.
				int error_code=stmt1.getInt(2);
				String error_alert = stmt1.getString(3);
				log("Error code:"+error_code);
				stmt1.close(); 
				if (error_code != 0){
						con.rollback();
						log("error_alert======="+error_alert);
				}
				else
				{
					con.commit();
				}
    		}catch(SQLException sqlex)
			{
			    log("SQL EXCEPTION IN EXECUTE======="+sqlex.toString());
			}
			catch(Exception ex)
			{
				log("EXCEPTION IN EXECUTE======="+ex);
			}
    }
    /**
     * Returns the value of the node's first child: the text for <X>abc</X>, null for an empty
     * node. It is also null when the first child is an element, as DOM defines element values as
     * null.
     */
    private String getTheNodeValue(Node Temp)
  	{
  		String value = null;
  		if(Temp.hasChildNodes())
  		{
  			value = Temp.getChildNodes().item(0).getNodeValue();
  		}
  		return (value);
  	}
   /**
    * Searches every descendant named key in document order and keeps overwriting, so the last
    * match wins. For two INFOLET_TYPE elements, the second one's text is returned; with none,
    * null.
    */
   public String getObjectName(Element root, String key)
  	{
 		String itemName = null;
  		NodeList attribute = null;
  		Node temp = null;
 	  	attribute = root.getElementsByTagName(key);
  		int count = attribute.getLength();
   	 for (int index=0;index<count;index++)
   	 {
   		 temp = attribute.item(index);
  		  itemName = getTheNodeValue(temp);
   	 }
   	 return itemName;
  	}
    /**
     * Stores one schedule for each METRIC_SCHEDULES element anywhere in the document. Child
     * elements are turned into interval type, interval, time of run, day of run, dates and time
     * zone, and each schedule goes to process_metric_schedules with its own commit or rollback.
     */
    @SuppressWarnings("unchecked")
    private void processInfoletSchedule(final Connection con,final Document document,final int mignewuniqueid,final String enterprisename)
    {
		ResultSet rs=null;
		CallableStatement stmt2 = null;
		NodeList infoletField = document.getElementsByTagName("METRIC_SCHEDULES");
   		// Declared outside the schedule loop, so a schedule without a TIME_ZONE that resolves
   		// reuses the id found for an earlier schedule, or sends 0.
   		int count=0;
   		int timeZoneId =0;
	   	Node unode,uunode,temp;
	   	NodeList attribues;
		NodeList attribues2 = null;
		NodeList scheduleNodes;
		Element el5;
		HashMap rec_finaldata;
		String colname = "";
		// Also kept across children and schedules, so a DATE_FORMAT read earlier prefixes an AMPM
		// read later, even in another block.
		String dateformat1=null;
	   	int totalChild1 = infoletField.getLength();
	   	log("No. Of Tag With Name METRIC_SCHEDULES="+totalChild1);
	   	
	   	for(int i=0;i<infoletField.getLength();i++)
  		{
	   		rec_finaldata = new HashMap();
	    	el5 = (Element) infoletField.item(i);
	    	scheduleNodes = el5.getChildNodes();
	    	for(int p=0;p<scheduleNodes.getLength();p++)
	    	{
	    		temp = scheduleNodes.item(p);
	    		if(temp.hasChildNodes())
 				{
				        // Hourly schedules use interval type 7, with the element's own text as the
				        // interval.
				        if(temp.getNodeName().equals("HOURLY"))
	            			{
				        		rec_finaldata.put("METRIC_INTERVAL_TYPE","7");
				        		rec_finaldata.put("VAL",getTheNodeValue(temp));
				        	}
						
					// Fixed-interval schedules use type 1 when counted from the start time and
					// type 2 when counted from run completion.
					if((temp.getNodeName().equals("FIXED_FROM_START_TIME")) || ((temp.getNodeName().equals("FIXED_FROM_RUN_COMPLETION"))))
					{
							Element el;
							el = (Element) temp;
							String value =(temp.getNodeName().equals("FIXED_FROM_START_TIME")) ? "1" : "2";
					        rec_finaldata.put("METRIC_INTERVAL_TYPE",value);
					        
			    		// DOM getAttribute returns an empty string, not null, for a missing
			    		// attribute. So this lookup always runs, and a missing VAL_TYPE stores ""
			    		// as DISP_IN_TYPE.
			    		if(el.getAttribute("VAL_TYPE")  != null){
			    			String test="DISP_IN_TYPE";
				        	String valType = el.getAttribute("VAL_TYPE");	
										  try{ 
										  	 // Only meaning is upper-cased on the database side;
										  	 // the value is bound as written. So a VAL_TYPE
										  	 // matches only when written in capitals, and
										  	 // otherwise goes to the procedure unchanged.
										  	 PreparedStatement s = con.prepareStatement("SELECT lookup_code FROM si_lookups WHERE UPPER(meaning)=? AND upper(lookup_type)=?");
											log("SELECT lookup_code FROM si_lookups WHERE UPPER(meaning)='"+valType+"' AND upper(lookup_type)='"+test+"'");
											s.setString(1,valType);
											s.setString(2,test);
											rs = s.executeQuery();
										  if(rs.next()){
											valType = rs.getString("lookup_code");
											}
												 rec_finaldata.put(test,valType);
												  rs.close();	
												  s.close();	
										  }catch(SQLException sqlex){
											log("SQL EXCEPTION IN EXECUTE======="+sqlex.toString());
										  }
										  catch(Exception ex){
										  log("EXCEPTION IN EXECUTE======="+ex);
										     }
					        	}      
							  	// Copies each child element's text, such as VAL, into the schedule
							  	// map under its own name.
							  	attribues = el.getChildNodes();
							  	count=attribues.getLength();
							  	log("Child Test"+count);
							   for(int j =0;j<attribues.getLength();j++)
    			    			{
								uunode = attribues.item(j);
								if(uunode.hasChildNodes() && uunode.getNodeType() == Node.ELEMENT_NODE)
				        		{
			  				colname = uunode.getNodeName();
							attribues2 = uunode.getChildNodes();
					        rec_finaldata.put(colname,attribues2.item(0).getNodeValue());
			    		}
			    }
		}
					else if(temp.getNodeName().equals("TIME_ZONE")){
						// Splits at the first '-': the code is the text up to one character before
						// it and the description starts two characters after it. For example "IST
						// - India Standard Time" gives code "IST" and description "India Standard
						// Time". Text with no '-', or with '-' at position 0, makes substring
						// throw inside the try, which logs it and leaves timeZoneId as it was.
						String tz =   temp.getChildNodes().item(0).getNodeValue();
						int ind = tz.indexOf("-");
						try{ 
							String numfors=tz.substring(0, ind-1);
							String desc2=tz.substring(ind+2);
							// Both the code and the description must match. No row leaves
							// timeZoneId as it was: 0, or the id from an earlier schedule.
							PreparedStatement s = con.prepareStatement("SELECT timezone_id FROM si_timezones_v WHERE code=? AND description=?");
							log("SELECT timezone_id FROM si_timezones_v WHERE code='"+numfors+"' AND description='"+desc2+"'");
							s.setString(1,numfors);
							s.setString(2,desc2);
							rs = s.executeQuery();
							if(rs.next())
								{
								timeZoneId =rs.getInt("timezone_id");
							}			
							rs.close();	
							s.close();	
						}catch(SQLException sqlex){
							log("SQL EXCEPTION IN EXECUTE======="+sqlex.toString());
						}
						catch(Exception ex){
							log("EXCEPTION IN EXECUTE======="+ex);
						}
					}
					// Daily schedules use type 3 and specific date-time schedules use type 6. The
					// time of run is built from their child elements.
					if(temp.getNodeName().equals("DAILY") || temp.getNodeName().equals("SPECIFIC_DATE_TIME")){
						Element el;
						el = (Element) temp;
						String value = temp.getNodeName().equals("DAILY") ? "3" : "6";
				        rec_finaldata.put("METRIC_INTERVAL_TYPE",value);
						attribues = el.getChildNodes();
				        	  count=attribues.getLength();
					  	  log("Child Test"+count);	
    			    		// After this loop, value holds the last child element's text. When
    			    		// that child is AMPM, DATE_FORMAT and AMPM are joined, e.g.
    			    		// "...T09:30:00" plus "PM" gives "...T09:30:00PM", which fits the
    			    		// mask's seconds-then-AM/PM order.
    			    		for(int j =0;j<attribues.getLength();j++)
    			    			{
	     	  				unode = attribues.item(j);
				   		 	if(unode.hasChildNodes() && unode.getNodeType() == Node.ELEMENT_NODE)
			        					{
					        				colname = unode.getNodeName();
							        	attribues2 = unode.getChildNodes();
					    				value = attribues2.item(0).getNodeValue();
										if(colname.equals("DATE_FORMAT")){
												dateformat1=value;
										}
										if(colname.equals("AMPM")){
												value=dateformat1+value;
									    }
									}
							 	}
							 	try{ 
								log("SELECT to_char(to_date('"+value+"','yyyy-mm-dd\"T\"HH:MI:SSAM'),'mm dd yy hh:mi:ss am') as startdate FROM dual");
							  	 // The text is turned into 'mm dd yyyy HH24:mi' form. If parsing
							  	 // fails, the unconverted text is stored as METRIC_TIME_OF_RUN.
							  	 PreparedStatement s = con.prepareStatement("SELECT to_char(to_date(?,'yyyy-mm-dd\"T\"HH:MI:SSAM'),'mm dd yyyy HH24:mi') as startdate FROM dual");
								s.setString(1,value);
								rs = s.executeQuery();
								if(rs.next()){
										value = rs.getString("startdate");	
									}
									rs.close();	
									s.close();	
							  }catch(SQLException sqlex){
								log("SQL EXCEPTION IN EXECUTE======="+sqlex.toString());
							  }
							  catch(Exception ex){
							  log("EXCEPTION IN EXECUTE======="+ex);
							     }
				        rec_finaldata.put("METRIC_TIME_OF_RUN",value);
				}
											// Fixed-by-day schedules use type 4. The time comes
											// from DAT and the weekday from WEEKDAYS.
											if(temp.getNodeName().equals("FIXED_BY_DAY_TIME")){
						Element el;
						el = (Element) temp;
						String value = "4";
				        rec_finaldata.put("METRIC_INTERVAL_TYPE",value);
						attribues = el.getChildNodes();
				        	  count=attribues.getLength();
					  	  log("Child Test"+count);	
    			    		for(int j =0;j<attribues.getLength();j++)
    			    			{
    			    				unode = attribues.item(j);
			        			// Unlike the daily branch, AMPM is appended to dateformat1 here,
			        			// and dateformat1 rather than value is what gets converted.
			        			if(unode.hasChildNodes() && unode.getNodeName().equals("DAT")){
								attribues2 = unode.getChildNodes();
					  	  		int count2=attribues2.getLength();
					  	  		log("Child Test"+count2);	
					  	  		for(int k =0;k<attribues2.getLength();k++)
    			    		 	{
	            			  		uunode = attribues2.item(k);
				   		 			if(uunode.hasChildNodes() && uunode.getNodeType() == Node.ELEMENT_NODE){
					        				colname = uunode.getNodeName();
						        		value=getTheNodeValue(uunode);
														if(colname.equals("DATE_FORMAT")){
											dateformat1=value;
							}
						    			if(colname.equals("AMPM")){
										dateformat1=dateformat1+value;
							    						}
			    			    	}
							   	}
			    						try{ 
											log("SELECT to_char(to_date('"+dateformat1+"','yyyy-mm-dd"+'"'+"T"+'"'+"HH:MI:SSAM'),'mm dd yyyy hh24:mi ') as startdate FROM dual");
							  	 			// The output mask ends with a space, so the stored
							  	 			// time text carries a trailing blank.
							  	 			PreparedStatement s = con.prepareStatement("SELECT to_char(to_date(?,'yyyy-mm-dd\"T\"HH:MI:SSAM'),'mm dd yyyy hh24:mi ') as startdate FROM dual");
									s.setString(1,dateformat1);
									rs = s.executeQuery();
									if(rs.next()){
										value = rs.getString("startdate");	
									}
									rs.close();	
									s.close();	
							  }catch(SQLException sqlex){
								log("SQL EXCEPTION IN EXECUTE======="+sqlex.toString());
							  }
							  catch(Exception ex){
							  log("EXCEPTION IN EXECUTE======="+ex);
							     }
			     		rec_finaldata.put("METRIC_TIME_OF_RUN",value);
					        					}
							else
							if(unode.getNodeName().equals("WEEKDAYS")){
								// Unlike the other readers, this one does not check for a child
								// before item(0), so a WEEKDAYS element with no content would
								// throw outside the try.
								attribues2 = unode.getChildNodes();
									 value = attribues2.item(0).getNodeValue();
										  try{
											String test2="DAY_OF_WEEK";
										  	// Both the meaning and the bound value are
										  	// upper-cased, so the weekday name matches in any
										  	// letter case.
										  	PreparedStatement s1 = con.prepareStatement("SELECT lookup_code FROM si_lookups WHERE upper(meaning)=upper(?) AND upper(lookup_type)=?");
											log("SELECT lookup_code FROM si_lookups WHERE upper(meaning)=upper('"+value+"') AND upper(lookup_type)='"+test2+"'");
											s1.setString(1,value);
											s1.setString(2,test2);
											rs = s1.executeQuery();
											if(rs.next()){
												value = rs.getString("lookup_code");	
											}
											rs.close();	
											s1.close();	
										  }catch(SQLException sqlex){
											log("SQL EXCEPTION IN EXECUTE======="+sqlex.toString());
										  }
										  catch(Exception ex){
										  log("EXCEPTION IN EXECUTE======="+ex);
										     }
								rec_finaldata.put("METRIC_DAY_OF_RUN",value);
							}
				        	  }
			    	}
			    	
					// Every child with content is also stored under its own name. This is how XML
					// and COMMENTS reach the map, and container blocks like DAILY store their
					// first child's value as a harmless extra key.
					String nodeName = temp.getNodeName();
					String nodeValue = temp.getChildNodes().item(0).getNodeValue();
				    // Start and end dates are parsed with the session's default format and
				    // re-rendered as 'mm dd yyyy hh:mi'.
				    if(nodeName.equals("END_DATE")){     
					try{
						PreparedStatement s = con.prepareStatement("SELECT to_char(to_date(?),'mm dd yyyy hh:mi') as enddate FROM dual");
 						log("SELECT to_char(to_date('"+nodeValue+"'),'mm dd yyyy hh:mi') as enddate FROM dual");
						s.setString(1,nodeValue);
						rs = s.executeQuery();
					  	if(rs.next()){
							nodeValue = rs.getString("enddate");	
						}
						rec_finaldata.put(nodeName,nodeValue);
						rs.close();	
						s.close();
					  }catch(SQLException sqlex){
						log("SQL EXCEPTION IN EXECUTE======="+sqlex.toString());
					}
				  	catch(Exception ex){
						log("EXCEPTION IN EXECUTE======="+ex);
					}
 					}
	    			else
						if(nodeName.equals("START_DATE")){    
							try{
						  	 PreparedStatement s = con.prepareStatement("SELECT to_char(to_date(?),'mm dd yyyy hh:mi') as startdate FROM dual");
							log("SELECT to_char(to_date('"+nodeValue+"'),'mm dd yyyy hh:mi') as startdate FROM dual");
							s.setString(1,nodeValue);
							rs = s.executeQuery();
							if(rs.next()){
										nodeValue = rs.getString("startdate");	
									}
								 rec_finaldata.put(nodeName,nodeValue);
									rs.close();	
									s.close();	
							  }catch(SQLException sqlex){
								log("SQL EXCEPTION IN EXECUTE======="+sqlex.toString());
							  }
							  catch(Exception ex){
							  log("EXCEPTION IN EXECUTE======="+ex);
							     }
 						}
				        	// nodeValue already holds the converted date when conversion worked,
				        	// so this only rewrites the same value. When conversion failed it
				        	// stores the raw text.
				        	rec_finaldata.put(nodeName,nodeValue);
					}
			   	}
			   	// One procedure call per schedule element. A failure here is logged, and the next
			   	// schedule is still tried.
			   	try
    			{	
					int enterpriseid = ImportDriver.enterpriseid;
					int createdby = ImportDriver.createdby;
					int lastupdatedby = ImportDriver.lastupdatedby;
					HashMap params_list = new HashMap();
    				params_list.put("metric_id",String.valueOf(mignewuniqueid));					
    				// VAL is set by both the hourly and the fixed-interval branches. If neither
    				// ran, null is sent as the interval.
    				params_list.put("display_interval",rec_finaldata.get("VAL"));
    				params_list.put("metric_interval_type",rec_finaldata.get("METRIC_INTERVAL_TYPE"));					
					params_list.put("display_interval_type",rec_finaldata.get("DISP_IN_TYPE"));
					params_list.put("metric_time_of_run",rec_finaldata.get("METRIC_TIME_OF_RUN"));
					params_list.put("metric_day_of_run",rec_finaldata.get("METRIC_DAY_OF_RUN"));
					params_list.put("start_date",rec_finaldata.get("START_DATE"));					
					params_list.put("end_date",rec_finaldata.get("END_DATE"));					
					// Sent as text; "0" when no time zone was resolved.
					params_list.put("timezone_id",String.valueOf(timeZoneId));
					params_list.put("xml",rec_finaldata.get("XML"));
					params_list.put("comments",rec_finaldata.get("COMMENTS"));
					params_list.put("created_by",String.valueOf(createdby));
					params_list.put("last_updated_by",String.valueOf(lastupdatedby));
				log("executing the process_metric_schedule procedure");
	            stmt2 = SQLHelper.prepareCallableStatement(con,insertschedule_params,insertschedule_paramtypes,STORED_PROC_NAME_SCHEDULE,params_list,true);
	            stmt2.execute();
	    				// Positions follow insertschedule_params: error_code is entry 15,
	    				// metric_schedule_id entry 1 and error_message entry 16.
	    				int errorcode=stmt2.getInt(15);
	    				int scheduleId=stmt2.getInt(1);
	    				String errorcode_alert=stmt2.getString(16);
	    				log("Metric Schedule No.:"+scheduleId);
	    				log("error code no.:"+errorcode);
			        stmt2.close();					
					// The outcome of each schedule is decided alone. A rollback here does not undo
					// schedules committed earlier.
					if(errorcode!=0)
					{
						con.rollback();
			   			log("error_alert======="+errorcode_alert);
					}
					else{
						con.commit();
					}				
	    			} 
				catch(SQLException sqlex)
				{
					log("SQL EXCEPTION IN EXECUTE======="+sqlex.toString());
	    			}
	    			catch(Exception ex)
				{
		     			log("EXCEPTION IN EXECUTE======="+ex);
				}
    	}//Main For Loop
   }

 	/**
 	 * Every message from this class goes to ImportDriver's log, including the SQL text that is
 	 * built only for logging.
 	 */
 	private static void log(String message)
     	{
			 ImportDriver.log(message) ;
		}
}
