/*
 * Imports, uninstalls and deletes alerting actions described by an exported XML file. It handles
 * three kinds: run-infolet, email and generic actions. importObject, uninstallObject and
 * deleteObject set the enterprise id and delegate. Import and uninstall first call
 * createResultXML, which merges each XML section with the matching database rows into a ".result"
 * file, then read that file back section by section. The action row is written first because its
 * returned id keys every parameter, associated report and associated parameter written afterwards.
 * Stored-procedure calls are driven by parallel name and JDBC-type arrays whose order must match
 * the procedure's placeholders.
 */
package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Imports and uninstalls the Actions exported as an XML.
 */
public final class IupXMLAction extends IupXMLlayer implements ObjectImportIf{
	static String enterprisename = null;
	/**
	 * Shared by all instances. processActionReportsDB and processActionParametersDB reset both
	 * fields to 1 before they build procedure values, which read these fields.
	 * processActionDetails uses its own locals with the same names.
	 */
	public static int createdby=1;
	public static int lastupdatedby=1;
	/**
	 * Shared lookup helper that turns names from the XML into database ids (actions, metrics,
	 * users, reports, lookup codes, metric column sequences) and formats dates.
	 * processActionReportsDB and processActionParametersDB create a fresh local instance instead.
	 */
	ConvertData convert = new ConvertData();
	private static final String CLASS_ID = "IupXMLAction";
	/**
	 * Nothing here sets it back to 0. Once any import on this instance reaches the end of
	 * importActionObject, the flag stays 1 for all later calls.
	 */
	public int process_status=0; // Set to 1 once an action has been imported
	/**
	 * Stored procedures used for importing the action data
	 */
	private static String STORED_PROC_NAME_ACTION= "call si_alert_sv.process_action(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Nine placeholders, matched one for one by action_infolet_report and
	 * actionTypes_infolet_report. Positions 8 and 9 are read back as the error code and message.
	 */
	private static String STORED_PROC_NAME_ACTION_REPORTS= "call si_alert_sv.process_action_attachment(?,?,?,?,?,?,?,?,?)";
	/**
	 * Twenty-five placeholders, matched by actiondetails and actiondetailsTypes. Position 24 is
	 * read as the error code and 25 as the message.
	 */
	private static String STORED_PROC_NAME_ACTION_DETAILS= "call si_alert_sv.process_action_details(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Eighteen placeholders, matched by insert_params and insert_paramtypes. Position 17 is read
	 * as the error code and 18 as the message.
	 */
	private static String STORED_PROC_NAME_PARAMETERS= "call si_ems_sv.insert_action_parameter(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Seven placeholders, matched by pf_action and pf_actiontypes. Position 6 is the error code
	 * and 7 the message.
	 */
	private static String STORED_PROC_NAME_PF_ACTION= "call si_ems_sv.process_pf_action(?,?,?,?,?,?,?)";

	/**
	 * Names of the process_action_attachment arguments in call order.
	 * SQLHelper.prepareCallableStatement receives this array together with
	 * actionTypes_infolet_report and the map built in processActionReportsDB. The map keys must
	 * therefore use these exact names, and this array must keep the same length and order as the
	 * types array and the nine placeholders.
	 */
	static  String[] action_infolet_report=  {"x_mode","action_id","x_associated_report_id","x_display_order","created_by","last_updated_by",
                    "xml","error_code","error_message"};
	/**
	 * Each row pairs the JDBC type of one argument with a flag. The rows flagged 2 are exactly
	 * positions 8 and 9, the ones processActionReportsDB reads back after execute. A new argument
	 * needs a row here, a name in action_infolet_report and a placeholder in the call string, all
	 * at the same index.
	 */
	public static int[][] actionTypes_infolet_report ={{oracle.jdbc.OracleTypes.VARCHAR,0},
                														{oracle.jdbc.OracleTypes.INTEGER,0},
                														{oracle.jdbc.OracleTypes.INTEGER,0},
                														{oracle.jdbc.OracleTypes.INTEGER,0},
                														{oracle.jdbc.OracleTypes.INTEGER,0},
                														{oracle.jdbc.OracleTypes.INTEGER,0},
                														{oracle.jdbc.OracleTypes.VARCHAR,0},                                                 
																        {oracle.jdbc.OracleTypes.INTEGER,2},
																	    {oracle.jdbc.OracleTypes.VARCHAR,2}                      
											                                                      };                    
	/**
	 * Arguments of si_alert_sv.process_action in call order, 26 names for the 26 placeholders.
	 * action_id is first because the stored id is read back from position 1; error_code and
	 * error_message sit at 25 and 26. processActionDetails and processProcessFlowActionDetails
	 * fill a map keyed by these names.
	 */
	static  String[] action_infolet=  {"action_id","enterprise_name","action_name","action_type","recipient_name","comments",
                           "recipient_email","recipient_phone","recipient_fax","recipient_page","recipient_username",
                            "metric_id","executable_id","message_text","message_subject",
                           "corrective_action_id","start_date","end_date","created_by","last_updated_by",
                           "xml","description","task_id","action_run_type","error_code","error_message"};
        String version_number=null;
	/**
	 * Returns no rows because its condition is never true. The detail methods use it when the
	 * action id or a looked-up id is 0. The merge and delete-check helpers then still receive a
	 * result set, an empty one, instead of a query keyed by id 0.
	 */
	private static String failed_query= "select 1 from dual where 1=2";									              
	/**
	 * Type and flag for each process_action argument, index for index with action_infolet.
	 * Positions 1, 25 and 26 carry flag 2 and are the ones read with getInt(1), getInt(25) and
	 * getString(26) after execute. start_date and end_date at positions 17 and 18 go as DATE.
	 */
	public static int[][] actionTypes_infolet ={{oracle.jdbc.OracleTypes.INTEGER,2},
                        {oracle.jdbc.OracleTypes.VARCHAR,0},                                                 
                        {oracle.jdbc.OracleTypes.VARCHAR,0},                                                 
                        {oracle.jdbc.OracleTypes.INTEGER,0},                                                 
                        {oracle.jdbc.OracleTypes.VARCHAR,0},                                                 
                        {oracle.jdbc.OracleTypes.VARCHAR,0},                                                 
                        {oracle.jdbc.OracleTypes.VARCHAR,0},                                                 
                        {oracle.jdbc.OracleTypes.VARCHAR,0},                                                 
                        {oracle.jdbc.OracleTypes.VARCHAR,0},                                                 
                        {oracle.jdbc.OracleTypes.VARCHAR,0},                                                 
                        {oracle.jdbc.OracleTypes.VARCHAR,0},                                                 
                        {oracle.jdbc.OracleTypes.INTEGER,0},                                                 
                        {oracle.jdbc.OracleTypes.INTEGER,0},                                                 
                        {oracle.jdbc.OracleTypes.VARCHAR,0},                                                 
                        {oracle.jdbc.OracleTypes.VARCHAR,0},                                                 
                        {oracle.jdbc.OracleTypes.INTEGER,0},                                                 
                        {oracle.jdbc.OracleTypes.DATE,0},                                                 
                        {oracle.jdbc.OracleTypes.DATE,0},                                                 
                        {oracle.jdbc.OracleTypes.INTEGER,0},                                                 
                        {oracle.jdbc.OracleTypes.INTEGER,0},                                                 
                        {oracle.jdbc.OracleTypes.VARCHAR,0},                                                 
                        {oracle.jdbc.OracleTypes.VARCHAR,0},                                                 
                        {oracle.jdbc.OracleTypes.INTEGER,0},                                                 
                        {oracle.jdbc.OracleTypes.INTEGER,0},                                                 
                        {oracle.jdbc.OracleTypes.INTEGER,2},                                                 
                        {oracle.jdbc.OracleTypes.VARCHAR,2}                                                 
                            };
   /**
    * Arguments of si_alert_sv.process_action_details in call order, 25 names for 25 placeholders,
    * with error_code at 24 and error_message at 25 as read after execute. Only email actions reach
    * this call. By then the priority, attachment option and attachment type have already been
    * converted from display text to numbers.
    */
   static  String[] actiondetails=  {"action_id","enterprise_id","recipient_name","recipient_email","recipient_phone","recipient_fax",
                "recipient_page","recipient_username","metric_name","associated_met_id","x_assoc_report_id",
                "x_assoc_report_user_id","executable_id","message_text","message_subject","message_priority",
                "corrective_action_id","last_updated_by","task_name","action_run_type","comments",
                    "attachment_option","attachment_type","error_code","error_message"};
   /**
    * Type and flag for each process_action_details argument, index for index with actiondetails.
    * Only the last two rows, the error code and message, are flagged 2.
    */
   public static int[][] actiondetailsTypes ={{oracle.jdbc.OracleTypes.INTEGER,0},
                        {oracle.jdbc.OracleTypes.INTEGER,0},                                                 
                        {oracle.jdbc.OracleTypes.VARCHAR,0},                                                 
                        {oracle.jdbc.OracleTypes.VARCHAR,0},                                                 
                        {oracle.jdbc.OracleTypes.VARCHAR,0},                                                 
                        {oracle.jdbc.OracleTypes.VARCHAR,0},                                                 
                        {oracle.jdbc.OracleTypes.VARCHAR,0},                                                 
                        {oracle.jdbc.OracleTypes.VARCHAR,0},                                                 
                        {oracle.jdbc.OracleTypes.VARCHAR,0},                                                 
                        {oracle.jdbc.OracleTypes.INTEGER,0},                                                 
                        {oracle.jdbc.OracleTypes.INTEGER,0},                                                 
                        {oracle.jdbc.OracleTypes.INTEGER,0},                                                 
                        {oracle.jdbc.OracleTypes.INTEGER,0},                                                 
                        {oracle.jdbc.OracleTypes.VARCHAR,0},                                                 
                        {oracle.jdbc.OracleTypes.VARCHAR,0},                                                 
                        {oracle.jdbc.OracleTypes.INTEGER,0},                                                 
                        {oracle.jdbc.OracleTypes.INTEGER,0},                                                 
                        {oracle.jdbc.OracleTypes.INTEGER,0},                                                 
                        {oracle.jdbc.OracleTypes.VARCHAR,0},                                                 
                        {oracle.jdbc.OracleTypes.INTEGER,0},                                                 
                        {oracle.jdbc.OracleTypes.VARCHAR,0},                                                 
                        {oracle.jdbc.OracleTypes.INTEGER,0},                                                 
                        {oracle.jdbc.OracleTypes.INTEGER,0},                                                 
                        {oracle.jdbc.OracleTypes.INTEGER,2},                                                 
                        {oracle.jdbc.OracleTypes.VARCHAR,2}                                                 
                                                              };                    
	/** 
	* All valid parameters for SQL Stored Procedure
	*/
	static  String[] insert_params =   {"action_id",       
                "start_date","end_date","created_by","last_updated_by","comments",  
                "xml","sequence","param_name","param_type","param_value","param_mode",
                "incremental_key","source_metric_id","source_metric_seq","iteration_flag","error_code","error_message"}; 
	/**
	* Parameter type values for SQL stored procedure params
	*/	
   public static int[][] insert_paramtypes ={{oracle.jdbc.OracleTypes.INTEGER,0},                                                 
                {oracle.jdbc.OracleTypes.DATE,0},                                                 
                {oracle.jdbc.OracleTypes.DATE,0},                                                 
                {oracle.jdbc.OracleTypes.INTEGER,0},                                                 
                {oracle.jdbc.OracleTypes.INTEGER,0},                                                 
                {oracle.jdbc.OracleTypes.VARCHAR,0},                                                 
                {oracle.jdbc.OracleTypes.VARCHAR,0},                                                 
                {oracle.jdbc.OracleTypes.INTEGER,0},                                                 
                {oracle.jdbc.OracleTypes.VARCHAR,0},                                                 
                {oracle.jdbc.OracleTypes.INTEGER,0},                                                 
                {oracle.jdbc.OracleTypes.VARCHAR,0},                                                 
                {oracle.jdbc.OracleTypes.INTEGER,0},                                                 
                {oracle.jdbc.OracleTypes.VARCHAR,0},                                                 
                {oracle.jdbc.OracleTypes.INTEGER,0},                                                 
                {oracle.jdbc.OracleTypes.INTEGER,0},                                                 
                {oracle.jdbc.OracleTypes.VARCHAR,2},                                                 
                {oracle.jdbc.OracleTypes.INTEGER,2},                                                 
                {oracle.jdbc.OracleTypes.VARCHAR,2}                                                 
                        };	
/**
 * Arguments of si_ems_sv.process_pf_action, seven names for seven placeholders. mode is always
 * passed as an empty string, and error_code and error_message come back at 6 and 7. Only
 * template-based email actions reach this call.
 */
static  String[] pf_action =   {"mode",       
                "action_id","template_name","x_zaplet_style","x_zaplet_infolet_id","error_code","error_message"}; 
/**
 * Type and flag for each process_pf_action argument. The two rows flagged 2 at the end match the
 * getInt(6) and getString(7) reads.
 */
public static  int[][] pf_actiontypes =   {{oracle.jdbc.OracleTypes.VARCHAR,0},                                                 
                {oracle.jdbc.OracleTypes.INTEGER,0},                                                 
                {oracle.jdbc.OracleTypes.VARCHAR,0},                                                 
                {oracle.jdbc.OracleTypes.VARCHAR,0},                                                 
                {oracle.jdbc.OracleTypes.INTEGER,0},                                                 
                {oracle.jdbc.OracleTypes.INTEGER,2},                                                 
                {oracle.jdbc.OracleTypes.VARCHAR,2}                                                 
                        };
	/**
	 * Each row holds a list key, function id, XML tag and display label for one section of an
	 * action. The list keys are the values showExecutionPlan accepts as listName, and each row's
	 * function id and tag are the ones that method uses for the same key. A new section therefore
	 * needs a row here and a branch there. getModifiedObjectElement passes the whole table to
	 * getBaseModifiedObjectElement.
	 */
	static String[][] runinfoletobjectListArray={{"ByDefault","IUP-RUN-INFOLET-ACTION","ACTION_DETAILS","Action Details"},
                   {"parameters","IUP-ACTION-PARAMETERS","PARAMETER","Action Parameter Details"},
                   {"reports","IUP-ACTION-REPORTS","ASSOCIATED_INFOLET","Action Associated Report Details"},
                   {"associatedparameters","IUP-ACTION-METRIC-PARAMETERS","ASSOCIATED_INFOLET_PARAMETER","Action Associated Report Parameter Details"}
                        };	
	/**
	 * Same four rows as runinfoletobjectListArray, chosen for email actions. The tables are
	 * separate array objects, so editing one leaves the others unchanged.
	 */
	static String[][] emailobjectListArray={{"ByDefault","IUP-RUN-INFOLET-ACTION","ACTION_DETAILS","Action Details"},
                   {"parameters","IUP-ACTION-PARAMETERS","PARAMETER","Action Parameter Details"},
                   {"reports","IUP-ACTION-REPORTS","ASSOCIATED_INFOLET","Action Associated Report Details"},
                   {"associatedparameters","IUP-ACTION-METRIC-PARAMETERS","ASSOCIATED_INFOLET_PARAMETER","Action Associated Report Parameter Details"}
                                      };		
	/**
	 * Same four rows again, chosen when objectkey is exactly Action.
	 */
	static String[][] webobjectListArray={{"ByDefault","IUP-RUN-INFOLET-ACTION","ACTION_DETAILS","Action Details"},
                   {"parameters","IUP-ACTION-PARAMETERS","PARAMETER","Action Parameter Details"},
                   {"reports","IUP-ACTION-REPORTS","ASSOCIATED_INFOLET","Action Associated Report Details"},
                   {"associatedparameters","IUP-ACTION-METRIC-PARAMETERS","ASSOCIATED_INFOLET_PARAMETER","Action Associated Report Parameter Details"}
                                       };	

	
	/**
	 * This method returns the modified object element for the selected action type
	 * @param connection
	 * @param fileName
	 * @param newdomDoc
	 * @param objectkey
	 * @return
	 */
	public Element getModifiedObjectElement(Connection connection,String fileName,Document newdomDoc,String objectkey){
		 // Stays null for any objectkey other than the three handled keys, and that null is
		 // returned.
		 Element netelement=null;
		 // The key only selects the section table; the connection, file name and target document
		 // are passed on unchanged. The comparison is exact and case sensitive.
		 if (objectkey.equals("RunInfoletAction"))
			 netelement=this.getBaseModifiedObjectElement(connection,fileName,newdomDoc,objectkey,runinfoletobjectListArray);
		 else  if (objectkey.equals("EmailAction"))
			 netelement=this.getBaseModifiedObjectElement(connection,fileName,newdomDoc,objectkey,emailobjectListArray);	 
		 else  if (objectkey.equals("Action"))
			 netelement=this.getBaseModifiedObjectElement(connection,fileName,newdomDoc,objectkey,webobjectListArray);
		 return netelement;  
	
	}		


		
	
	/**
	 * This method will run the SQL Query to fetch back the action Metric Parameters.
	 * @param connection
	 * @param xmlElement
	 * @param sourceDocument
	 * @param action_id
	 * @return
	 */
	public Element  processAssociatedActionParameterDetails(Connection connection,Element xmlElement,Document sourceDocument,int action_id)
  	{
  	// create a new element for parameters
  	// Append all the parameters and return back to the calling function
  	Element resultelement=sourceDocument.createElement("ASSOCIATED_ACTION_PARAMETER_DETAILS");
  	// Declared outside the try so the finally block can close whatever a loop pass or the delete
  	// check left open when an exception cut it short.
  	ResultSet resultSet=null;
        PreparedStatement  stmt=null;
	try{
	   	   String  sqlStatement=null; 
  		// get all Parameters tag !
  		String functionId="IUP-ACTION-METRIC-PARAMETERS";
  		// getElementsByTagName finds matching descendants at any depth, in document order. With no
  		// matches the loop body never runs and only the delete check follows.
  		NodeList nodeList=xmlElement.getElementsByTagName("ASSOCIATED_INFOLET_PARAMETER");
  		// get the labels to be tagged
  		String[][] uitagLabels = createstringarray(connection,functionId);
  		// for each parameter get the database values and append to new tree !
  		for (int i=0;i<=nodeList.getLength()-1;i++){
  			Node parametersChildElement= nodeList.item(i);// Single PARAMETER
  			// The sequence number and the infolet name together identify one associated parameter.
  			// The name is turned into a metric id for the query, and the sequence is bound as a
  			// string parameter.
  			String parameterSequence = getObjectName((Element)parametersChildElement,"SEQUENCE_NUMBER", "ASSOCIATED_INFOLET_PARAMETER");
                        String parameterMetricName = getObjectName((Element)parametersChildElement,"ASS_PARAM_INFOLET_NAME", "ASSOCIATED_INFOLET_PARAMETER");
                        // When this id or action_id is 0, the node is merged against failed_query.
                        // The merge then sees the node with no stored counterpart.
                        int instrument_id=convert.getMetricId(connection,enterpriseid,parameterMetricName);
  			if (action_id != 0 && instrument_id !=0){
  			   // action_id and instrument_id are placed in the text as integers, while the
  			   // sequence stays a bind parameter set after prepare. Dates are rendered as
  			   // dd-MON-yyyy text and codes go through si_iup_sv display functions, so the row has
  			   // the same text forms as the exported XML and can be compared field by field. The
  			   // DECODE maps a null or 0 drop_down to 2 before the FIELD_TYPE lookup; any other
  			   // value passes through.
  			   sqlStatement = new StringBuffer("SELECT ")
	   		   .append("si_iup_sv.si_xml_get_metric_name(METRIC_ID) ASS_PARAM_INFOLET_NAME,")
	   		   .append("PARAMETER_NAME as PARAM_NAME,")
	   		   .append("SEQUENCE_NUMBER,")
	   		   .append("si_iup_sv.si_xml_get_display_value('METRIC_COLUMN_TYPE',PARAMETER_TYPE) DATA_TYPE,")
	   		   .append("PARAMETER_MODE as PARAM_MODE,")
	   		   .append("si_iup_sv.SI_XML_GET_METRIC_NAME(SOURCE_METRIC_ID) as SOURCE_INFOLET_NAME,")
	   		   .append("si_iup_sv.SI_XML_GET_METRIC_COLUMN_NAME(SOURCE_METRIC_ID,SOURCE_METRIC_SEQ)as SOURCE_INFOLET_COLUMN,")
	   		   .append("si_iup_sv.SI_XML_GET_METRIC_COLUMN_NAME(SOURCE_METRIC_ID,SOURCE_DISPLAY_SEQ)as SOURCE_DISPLAY_COLUMN,")
	   		   .append("si_iup_sv.si_xml_get_display_value('FIELD_TYPE',DECODE(drop_down,NULL,2,0,2,drop_down,drop_down)) as LOV_TYPE,")
	   		   .append("DEFAULT_VALUE,")
	   		   .append("INCREMENTAL_KEY,")
	   		   .append("TO_CHAR(START_DATE,'dd-MON-yyyy') AS START_DATE,")
	   		   .append("to_char(end_date,'dd-MON-yyyy') as END_DATE,")
	   		   .append("XML,")
	   		   .append("COMMENTS,")
	   		   .append("PARAMETER_DESC as PARAM_DESC,")
	   		   .append("PARAMETER_MANDATORY as PARAM_MANDATORY ")
	   		   .append("FROM  SI_PARAMETERS ")
			   .append("WHERE ACTION_ID=")
        		   .append(action_id)
			   .append(" AND SEQUENCE_NUMBER=?")
			   .append(" and nvl(metric_id,0)=")
			   .append(instrument_id)
			   .append("").toString();
		   		
  			}else{
  			   // else False Query
  			   sqlStatement = failed_query;
  			}
  			debuglog(CLASS_ID,sqlStatement);
  			stmt=SQLHelper.prepareStatement(connection,sqlStatement);
  			if (stmt!=null){
  				// failed_query has no placeholder, so the sequence is bound only under the same
  				// test that chose the real query. Binding index 1 on the empty query would have no
  				// placeholder to bind to.
  				if (action_id != 0 && instrument_id !=0)
  					stmt.setString(1, parameterSequence);
		  		// Query Executed. Result of this is combined with the XML node
				resultSet= SQLHelper.executeQuery(connection,stmt);
				// Merges the XML node with its database row in SINGLENODE mode. The returned node
				// is appended under ASSOCIATED_ACTION_PARAMETER_DETAILS in XML order, one child
				// per node found.
				resultelement.appendChild(combineXMLandDatabaseValues(resultSet,(Element)parametersChildElement,sourceDocument,
					  "SINGLENODE",uitagLabels,"ASSOCIATED_INFOLET_PARAMETER",functionId,connection));
				// Closed inside the loop because each pass prepares a new statement into the same
				// variables. Without this, every earlier pass would leave its statement and result
				// set open.
				SQLHelper.closeResultSet(resultSet);
		        SQLHelper.closeStatement(stmt);
  			}
                }
  		// Compare with all the parameters in the database to find the ones to delete
  		if (action_id != 0){
  		   // Lists every stored associated parameter of the action, meaning rows with metric_id
  		   // above 0, with no sequence filter. This is the database side of the comparison that
  		   // finds stored rows missing from the XML.
  		   sqlStatement = new StringBuffer("SELECT ")
   		   .append("si_iup_sv.si_xml_get_metric_name(METRIC_ID) ASS_PARAM_INFOLET_NAME,")
   		   .append("PARAMETER_NAME as PARAM_NAME,")
   		   .append("SEQUENCE_NUMBER,")
   		   .append("si_iup_sv.si_xml_get_display_value('METRIC_COLUMN_TYPE',PARAMETER_TYPE) DATA_TYPE,")
   		   .append("PARAMETER_MODE as PARAM_MODE,")
   		   .append("si_iup_sv.SI_XML_GET_METRIC_NAME(SOURCE_METRIC_ID) as SOURCE_INFOLET_NAME,")
   		   .append("si_iup_sv.SI_XML_GET_METRIC_COLUMN_NAME(SOURCE_METRIC_ID,SOURCE_METRIC_SEQ)as SOURCE_INFOLET_COLUMN,")
   		   .append("si_iup_sv.SI_XML_GET_METRIC_COLUMN_NAME(SOURCE_METRIC_ID,SOURCE_DISPLAY_SEQ)as SOURCE_DISPLAY_COLUMN,")
   		   .append("si_iup_sv.si_xml_get_display_value('FIELD_TYPE',DECODE(drop_down,NULL,2,0,2,drop_down,drop_down)) as LOV_TYPE,")
   		   .append("DEFAULT_VALUE,")
   		   .append("INCREMENTAL_KEY,")
   		   .append("TO_CHAR(START_DATE,'dd-MON-yyyy') AS START_DATE,")
   		   .append("to_char(end_date,'dd-MON-yyyy') as END_DATE,")
   		   .append("XML,")
   		   .append("COMMENTS,")
   		   .append("PARAMETER_DESC as PARAM_DESC,")
   		   .append("PARAMETER_MANDATORY as PARAM_MANDATORY ")
   		   .append("FROM  SI_PARAMETERS ")
		   .append("WHERE ACTION_ID=")
       		   .append(action_id)
		   .append(" and nvl(metric_id,0)>0").toString();
  		}else{
  		   // else False Query
  		   sqlStatement = failed_query;
  		}
  		debuglog(CLASS_ID,sqlStatement);
  		stmt=SQLHelper.prepareStatement(connection,sqlStatement);
  		if (stmt!=null){
			resultSet= SQLHelper.executeQuery(connection,stmt);
			// GetResultsetNodes turns the stored rows into DATABASE_XML nodes. checkNodesToDelete
			// compares them with the XML, keyed on infolet name plus sequence number. Its return
			// value replaces resultelement, so the caller receives whatever that method produced.
			resultelement=checkNodesToDelete(resultelement,GetResultsetNodes(resultSet,uitagLabels,sourceDocument,"ASSOCIATED_INFOLET_PARAMETER","DATABASE_XML"),xmlElement,"ASSOCIATED_INFOLET_PARAMETER",sourceDocument,uitagLabels,
				  new String[]{"ASS_PARAM_INFOLET_NAME","SEQUENCE_NUMBER"},"ASSOCIATED_INFOLET_PARAMETER","SINGLENODE",functionId,connection);	
			SQLHelper.closeResultSet(resultSet);
	        SQLHelper.closeStatement(stmt);
  		}
	}catch (Exception e){
		// Any failure, including one inside the loop, is logged. The element built so far is still
		// returned; nodes after the failing one are not added.
		errorlog(CLASS_ID,"Execution Plan for Action Parameters","Processing",""+e);
  	}finally{
  		try{
  			SQLHelper.closeResultSet(resultSet);
  			SQLHelper.closeStatement(stmt);
  		}catch (Exception e){}
  	}	
  		return resultelement;
  }
	/**
	 * This method will run the SQL Query to fetch back the action Reports.
	 * @param connection
	 * @param xmlElement
	 * @param sourceDocument
	 * @param action_id
	 * @return
	 */
	public Element  processAssociatedReportDetails(Connection connection,Element xmlElement,Document sourceDocument,int action_id)
  	{
  	// create a new element for the reports
  	// Append all the reports and return back to the calling function
  	Element resultelement=sourceDocument.createElement("ASSOCIATED_REPORT_DETAILS");
  	ResultSet resultSet=null;
        PreparedStatement  stmt=null;
	try{
	   	   String  sqlStatement=null; 
  		// get all associated report tags !
  		String functionId="IUP-ACTION-REPORTS";
  		// Each ASSOCIATED_INFOLET node names a report and its owner. Both are needed because the
  		// report id is resolved per user within the enterprise.
  		NodeList nodeList=xmlElement.getElementsByTagName("ASSOCIATED_INFOLET");
  		// get the labels to be tagged
  		String[][] uitagLabels = createstringarray(connection,functionId);
  		// for each report get the database values and append to new tree !
  		for (int i=0;i<=nodeList.getLength()-1;i++){
  			Node parametersChildElement= nodeList.item(i);// Single report
  			// The owner's user id is resolved first because getReportId takes it as an argument.
  			int userId=convert.getUserId(connection,enterpriseid,getObjectName((Element)parametersChildElement,"REPORT_USER_NAME","ASSOCIATED_INFOLET"));
  			int report_id=convert.getReportId(connection,getObjectName((Element)parametersChildElement,"ASSOCIATED_REPORT_NAME","ASSOCIATED_INFOLET"),userId,enterpriseid);
			// Only action_id is tested here. A report that resolves to id 0 still runs the real
			// query, with ASSOCIATED_REPORT_ID=0.
			if (action_id != 0 ){
  			// REPORT_USER_NAME is rebuilt from the attachment's report id through SI_USER_REPORTS
  			// and SI_USERS_T. The row thus carries the same name-based key the XML uses rather
  			// than numeric ids.
  			sqlStatement=new StringBuffer("SELECT ")
			.append("Si_Iup_Sv.si_xml_get_report_name(a.ASSOCIATED_REPORT_ID) ASSOCIATED_REPORT_NAME,")
			.append("DISPLAY_ORDER,")
			.append("(SELECT user_name FROM SI_USERS_T WHERE user_id =")
			.append("(SELECT user_id FROM SI_USER_REPORTS WHERE report_id=a.ASSOCIATED_REPORT_ID)) REPORT_USER_NAME")
			.append("\tFROM \tSI_ACTION_ATTACHMENTS a  ")
			.append("\tWHERE action_id=")
          .append(action_id)
          .append(" and ASSOCIATED_REPORT_ID=")
          .append(report_id).toString();
  			}else{
  			   // else False Query
  			   sqlStatement = failed_query;
  			}
  			debuglog(CLASS_ID,sqlStatement);
  			stmt=SQLHelper.prepareStatement(connection,sqlStatement);
  			if (stmt!=null){
		  		// Query Executed. Result of this is combined with the XML node
				resultSet= SQLHelper.executeQuery(connection,stmt);
				// Each merged report node is appended under ASSOCIATED_REPORT_DETAILS in XML
				// order.
				resultelement.appendChild(combineXMLandDatabaseValues(resultSet,(Element)parametersChildElement,sourceDocument,
					  "SINGLENODE",uitagLabels,"ASSOCIATED_INFOLET",functionId,connection));
				SQLHelper.closeResultSet(resultSet);
		        SQLHelper.closeStatement(stmt);
  			}
                }
  		// Compare with all the reports in the database to find the ones to delete
		if (action_id != 0 ){
  		// Every attachment of the action, with no report filter, feeds the delete check below.
  		sqlStatement=new StringBuffer("SELECT ")
		.append("Si_Iup_Sv.si_xml_get_report_name(a.ASSOCIATED_REPORT_ID) ASSOCIATED_REPORT_NAME,")
		.append("DISPLAY_ORDER,")
		.append("(SELECT user_name FROM SI_USERS_T WHERE user_id =")
		.append("(SELECT user_id FROM SI_USER_REPORTS WHERE report_id=a.ASSOCIATED_REPORT_ID)) REPORT_USER_NAME")
		.append("\tFROM \tSI_ACTION_ATTACHMENTS a  ")
		.append("\tWHERE action_id=")
        .append(action_id).toString();
  		}else{
  		   // else False Query
  		   sqlStatement = failed_query;
  		}
  		debuglog(CLASS_ID,sqlStatement);
  		stmt=SQLHelper.prepareStatement(connection,sqlStatement);
  		if (stmt!=null){
			resultSet= SQLHelper.executeQuery(connection,stmt);
			// Stored attachments are matched to XML nodes by report name plus owner name, the same
			// two values used to resolve the report id in the loop.
			resultelement=checkNodesToDelete(resultelement,GetResultsetNodes(resultSet,uitagLabels,sourceDocument,"ASSOCIATED_INFOLET","DATABASE_XML"),xmlElement,"ASSOCIATED_INFOLET",sourceDocument,uitagLabels,
						  new String[]{"ASSOCIATED_REPORT_NAME","REPORT_USER_NAME"},"ASSOCIATED_INFOLET","SINGLENODE",functionId,connection);	
			SQLHelper.closeResultSet(resultSet);
	        SQLHelper.closeStatement(stmt);
  		}
	}catch (Exception e){
		// Errors are logged, and the element built so far is still returned to createResultXML.
		errorlog(CLASS_ID,"Execution Plan for Action Reports","Processing",""+e);
  	}finally{
  		try{
  			SQLHelper.closeResultSet(resultSet);
  			SQLHelper.closeStatement(stmt);
  		}catch (Exception e){}
  	}	
  		return resultelement;
  }
	/**
	 * This method will run the SQL Query to fetch back the action Parameters from SI_PARAMETERS
	 * @param connection
	 * @param xmlElement
	 * @param sourceDocument
	 * @param action_id
	 * @return
	 */
	public Element  processActionParameterDetails(Connection connection,Element xmlElement,Document sourceDocument,int action_id)
  	{
  	// create a new element for parameters
  	// Append all the parameters and return back to the calling function
  	Element resultelement=sourceDocument.createElement("ACTION_PARAMETER_DETAILS");
  	ResultSet resultSet=null;
        PreparedStatement  stmt=null;
	try{
	   	   String  sqlStatement=null; 
  		// get all Parameters tag !
  		String functionId="IUP-ACTION-PARAMETERS";
  		// PARAMETER nodes are the action's own parameters. Associated infolet parameters are read
  		// from ASSOCIATED_INFOLET_PARAMETER by processAssociatedActionParameterDetails.
  		NodeList nodeList=xmlElement.getElementsByTagName("PARAMETER");
  		// get the labels to be tagged
  		String[][] uitagLabels = createstringarray(connection,functionId);
  		// for each parameter get the database values and append to new tree !
  		for (int i=0;i<=nodeList.getLength()-1;i++){
  			Node parametersChildElement= nodeList.item(i);// Single PARAMETER
  			// The sequence alone identifies an action parameter, since these rows carry no metric.
  			String parameterSequence = getObjectName((Element)parametersChildElement,"PARAMETER_SEQ");
  			if (action_id != 0 ){
  			   // nvl(metric_id,0)=0 limits the query to rows without a metric, while
  			   // processAssociatedActionParameterDetails reads only metric_id>0. The two sections
  			   // therefore never share a SI_PARAMETERS row. A null ITERATION_FLAG is shown as N.
  			   sqlStatement = new StringBuffer("SELECT ")		
					.append("PARAMETER_NAME, SEQUENCE_NUMBER PARAMETER_SEQ, ")
                    		   .append("si_iup_sv.si_xml_get_display_value('METRIC_COLUMN_TYPE',PARAMETER_TYPE) PARAMETER_TYPE,")
					.append("NVL(ITERATION_FLAG,'N') ITERATE,")
                    		   .append("si_iup_sv.si_xml_get_metric_name(SOURCE_METRIC_ID) INPUT_INFOLET,")
                    		   .append("si_iup_sv.si_xml_get_metric_column_name(SOURCE_METRIC_ID, SOURCE_METRIC_SEQ) INPUT_INFOLET_COLUMN,")
                    		   .append("COMMENTS,")
                    		   .append("XML,")
                    		   .append("TO_CHAR(START_DATE,'dd-MON-yyyy') as START_DATE,")
                    		   .append("TO_CHAR(END_DATE,'dd-MON-yyyy') as END_DATE,")
                    		   .append("DEFAULT_VALUE PARAM_VALUE,")
                    		   .append("PARAMETER_MODE PARAM_MODE,INCREMENTAL_KEY ")
				.append("FROM  SI_PARAMETERS ")
        			.append("WHERE ACTION_ID=")
				.append(action_id)
				.append(" AND SEQUENCE_NUMBER=?")
        			.append(" and nvl(metric_id,0)=0").toString();
		   		
  			}else{
  			   // else False Query
  			   sqlStatement = failed_query;
  			}
  			debuglog(CLASS_ID,sqlStatement);
  			stmt=SQLHelper.prepareStatement(connection,sqlStatement);
  			if (stmt!=null){
  				if (action_id != 0 )
  					stmt.setString(1, parameterSequence);
		  		// Query Executed. Result of this is combined with the XML node
				resultSet= SQLHelper.executeQuery(connection,stmt);
				resultelement.appendChild(combineXMLandDatabaseValues(resultSet,(Element)parametersChildElement,sourceDocument,
					  "SINGLENODE",uitagLabels,"PARAMETER",functionId,connection));
				SQLHelper.closeResultSet(resultSet);
		        SQLHelper.closeStatement(stmt);
  			}
                }
  		// Compare with all the parameters in the database to find the ones to delete
  		if (action_id != 0 ){
  		   // The delete check reads every metric-less parameter of the action, with no sequence
  		   // filter.
  		   sqlStatement = new StringBuffer("SELECT ")		
				.append("PARAMETER_NAME, SEQUENCE_NUMBER PARAMETER_SEQ, ")
                   		   .append("si_iup_sv.si_xml_get_display_value('METRIC_COLUMN_TYPE',PARAMETER_TYPE) PARAMETER_TYPE,")
				.append("NVL(ITERATION_FLAG,'N') ITERATE,")
                   		   .append("si_iup_sv.si_xml_get_metric_name(SOURCE_METRIC_ID) INPUT_INFOLET,")
                   		   .append("si_iup_sv.si_xml_get_metric_column_name(SOURCE_METRIC_ID, SOURCE_METRIC_SEQ) INPUT_INFOLET_COLUMN,")
                   		   .append("COMMENTS,")
                   		   .append("XML,")
                   		   .append("TO_CHAR(START_DATE,'dd-MON-yyyy') as  START_DATE,")
                   		   .append("TO_CHAR(END_DATE,'dd-MON-yyyy') as END_DATE,")
                   		   .append("DEFAULT_VALUE PARAM_VALUE,")
                   		   .append("PARAMETER_MODE PARAM_MODE,INCREMENTAL_KEY ")
			.append("FROM  SI_PARAMETERS ")
       			.append("WHERE ACTION_ID=")
			.append(action_id)
       			.append(" and nvl(metric_id,0)=0").toString();
  		}else{
  		   // else False Query
  		   sqlStatement = failed_query;
  		}
  		debuglog(CLASS_ID,sqlStatement);
  		stmt=SQLHelper.prepareStatement(connection,sqlStatement);
  		if (stmt!=null){
			resultSet= SQLHelper.executeQuery(connection,stmt);
			// PARAMETER_SEQ alone is the comparison key, matching the single-value lookup in the
			// loop above.
			resultelement= checkNodesToDelete(resultelement,GetResultsetNodes(resultSet,uitagLabels,sourceDocument,"PARAMETER","DATABASE_XML"),xmlElement,"PARAMETER",sourceDocument,uitagLabels,
				  new String[]{"PARAMETER_SEQ"},"PARAMETER","SINGLENODE",functionId,connection);	
			SQLHelper.closeResultSet(resultSet);
	        SQLHelper.closeStatement(stmt);
  		}
        }catch (Exception e){
		// Logged only; the partly built ACTION_PARAMETER_DETAILS element is still returned.
		errorlog(CLASS_ID,"Execution Plan for Action Parameters","Processing",""+e);
  	}finally{
  		try{
  			SQLHelper.closeResultSet(resultSet);
  			SQLHelper.closeStatement(stmt);
  		}catch (Exception e){}
  	}	
  		return resultelement;
  }
	/**
	 * This method rebuilds an EMAIL_ACTION_SPEC element: the plain fields are copied, and the
	 * ASSOCIATED_INFOLET and ACTION_TYPE nodes are flattened into ASSOCIATED_INFOLET_NAME,
	 * ACTION_ZAPLET_TYPE and the message / template fields
	 * @param Actionselement
	 * @param resultDoc
	 * @return
	 */
	public Element prepareActionsElement(Element Actionselement, Document resultDoc) {
		String typeName=null;
		NodeList nodeList=null;
		// Created in resultDoc so the caller can append it to that document. For any input element
		// not named EMAIL_ACTION_SPEC it is returned empty.
		Element emailActionSpecElement = resultDoc.createElement("EMAIL_ACTION_SPEC");
		if (Actionselement.getNodeName().equals("EMAIL_ACTION_SPEC")){
			// getChildNodes also yields text and comment nodes. These match none of the names
			// below and are skipped, as is any child element not listed.
			nodeList = Actionselement.getChildNodes();
			for (int i = 0 ; i < nodeList.getLength();i++) {
				Node child1Node = nodeList.item(i);
				debuglog(CLASS_ID,child1Node.getNodeName());
				 // Listed fields are copied as CDATA under their own names with getTheNodeValue.
				 // They then line up one to one with the column aliases of the email-action query
				 // in createResultXML.
				 if(child1Node.getNodeName().equals("EMAIL_ACTION_NAME") || 
						 child1Node.getNodeName().equals("MESSAGE_SUBJECT") ||
						child1Node.getNodeName().equals("ASSOCIATED_REPORT_NAME") ||
						child1Node.getNodeName().equals("REPORT_USER_NAME") || 
						child1Node.getNodeName().equals("PRIORITY") || 
						child1Node.getNodeName().equals("EMAIL_TO") || 
						child1Node.getNodeName().equals("PUT_REPORT_IN") || 
						child1Node.getNodeName().equals("ATTACHMENT_TYPE") || 
						child1Node.getNodeName().equals("RECIPIENT_NAME") ||
						child1Node.getNodeName().equals("RECIPIENT_PHONE") ||
						child1Node.getNodeName().equals("RECIPIENT_FAX")  ||
						child1Node.getNodeName().equals("RECIPIENT_PAGE") || 
						child1Node.getNodeName().equals("RECIPIENT_USERNAME") ||
						child1Node.getNodeName().equals("START_DATE") ||
						child1Node.getNodeName().equals("END_DATE") ||
						child1Node.getNodeName().equals("XML")  ||
						child1Node.getNodeName().equals("DESCRIPTION") || 
						child1Node.getNodeName().equals("APPLICATION_CODE") || 
						child1Node.getNodeName().equals("ACTION_RUN_TYPE")){ 
					Element elem = resultDoc.createElement(child1Node.getNodeName());
					elem.appendChild(resultDoc.createCDATASection(getTheNodeValue(child1Node)));
	   	            emailActionSpecElement.appendChild(elem);  
				 }else if(child1Node.getNodeName().equals("ASSOCIATED_INFOLET")){ 
					 // The nested ASSOCIATED_INFOLET element collapses to a flat
					 // ASSOCIATED_INFOLET_NAME holding its name, the form the query returns for
					 // the associated metric.
					 typeName=getObjectName((Element)child1Node,"ASSOCIATED_INFOLET_NAME");
			         Element en=resultDoc.createElement("ASSOCIATED_INFOLET_NAME");
			         en.appendChild(resultDoc.createCDATASection(typeName));
			         emailActionSpecElement.appendChild(en);
		        }else if (child1Node.getNodeName().equals("ACTION_TYPE")){
			       // The action type depends on whether an EMAIL_ACTION_TYPE element appears
			       // anywhere inside ACTION_TYPE; getElementsByTagName searches all descendants.
			       NodeList nodelist1 = ((Element)child1Node).getElementsByTagName("EMAIL_ACTION_TYPE");
			       if (nodelist1.getLength()>0 ){
			    	  // Plain email: the type is recorded as EMAIL_ACTION_TYPE and the message
			    	  // text is carried over. The export query's DECODE gives the same value when
			    	  // template_name is null.
			    	  Element en=resultDoc.createElement("ACTION_ZAPLET_TYPE");
			    	  en.appendChild(resultDoc.createCDATASection("EMAIL_ACTION_TYPE"));
			    	  emailActionSpecElement.appendChild(en);
						String messageText = getObjectName((Element)child1Node, "MESSAGE_TEXT");
						Element en2=resultDoc.createElement("MESSAGE_TEXT");
				 	    	en2.appendChild(resultDoc.createCDATASection(messageText));
				        emailActionSpecElement.appendChild(en2);
			       } else{
				    	  	// Any other ACTION_TYPE content counts as a template email. The type
				    	  	// becomes TEMPLATE_EMAIL_ACTION_TYPE, and the template, style and
				    	  	// zaplet infolet are copied. processActionDetails later sends these to
				    	  	// process_pf_action.
				    	  	Element en=resultDoc.createElement("ACTION_ZAPLET_TYPE");
				    	  	en.appendChild(resultDoc.createCDATASection("TEMPLATE_EMAIL_ACTION_TYPE"));
						emailActionSpecElement.appendChild(en);
						String messageTemplate = getObjectName((Element)child1Node, "MESSAGE_TEMPLATE");
						Element en2=resultDoc.createElement("MESSAGE_TEMPLATE");
				 	    	en2.appendChild(resultDoc.createCDATASection(messageTemplate));
				        emailActionSpecElement.appendChild(en2);
					 	String zapletStyle = getObjectName((Element)child1Node, "ZAPLET_STYLE");
					 	Element en3=resultDoc.createElement("ZAPLET_STYLE");
				 	    	en3.appendChild(resultDoc.createCDATASection(zapletStyle));
					 	emailActionSpecElement.appendChild(en3);
					 	String zapletInfolet = getObjectName((Element)child1Node, "ZAPLET_INFOLET_NAME");
					 	Element en4=resultDoc.createElement("ZAPLET_INFOLET_NAME");
				 	    	en4.appendChild(resultDoc.createCDATASection(zapletInfolet));
					 	emailActionSpecElement.appendChild(en4);
			       }
				}
			}
		
		} 
		return emailActionSpecElement;
	}	
	
	/**
	 * This method will create the CreateResultsXML which then can be much easier to process
	 * @param connection
	 * @param fileName
	 * @param objectkey
	 * @return
	 */
	public String createResultXML(Connection connection,String fileName,String objectkey){
		String actionname=null; // Will hold the action name
		// Receives the action id from getActionId and is passed as action_id to the three section
		// methods. When it is 0, those methods merge against failed_query.
		int metricId=0;
		String functionId=null; // Functionid this will determine the type
		Document newdomDoc=null;// New document Root
		Document srcDoc=null;// Source document 
		String resultFlName=null;
		ResultSet resultSet=null;
		PreparedStatement  stmt=null;
		String sqlStatement=null;// Will hold the query for the action
		String Rootname=null;
		Element ActionElement=null;
		try {
			// Create an result XML File based on the Filename
			 newdomDoc = createSystemiXML();
			 srcDoc = parseSysmtemiXML(fileName);
			 Element topElement = srcDoc.getDocumentElement();
			 // The result root takes the name of the source root, so the .result file has the same
			 // root tag as the exported file.
			 Element resultElement = newdomDoc.createElement(topElement.getNodeName());
			 // Each key sets four things: the function id for labels, the wrapper tag Rootname,
			 // the name element to read, and SQL whose column aliases equal the XML tag names. An
			 // unmatched key leaves sqlStatement and ActionElement null.
			 if (objectkey.equals("RunInfoletAction")){
						functionId="IUP-RUN-INFOLET-ACTION";
						Rootname="RUN_INFOLET_ACTION_SPEC";
						actionname=getObjectName(topElement,"RUN_INFOLET_ACTION_NAME");
						// action_type = 4 is the code processActionDetails stores for this key.
						// The enterprise filter uses the enterpriseid field set by the entry
						// points. The action name goes through formatGivenName before being placed
						// between quotes.
						sqlStatement= new StringBuffer("SELECT ")
									.append("ACTION_ID,")
									.append("ACTION_NAME AS RUN_INFOLET_ACTION_NAME,")
									.append("METRIC_ID,") 
									.append("si_iup_sv.SI_XML_GET_METRIC_NAME(METRIC_ID) AS INFOLET_NAME,") 
									.append("si_iup_sv.si_xml_get_display_value('ACTION_RUN_TYPE',ACTION_RUN_TYPE) ACTION_RUN_TYPE,")
									.append("COMMENTS,")
									.append("XML,")
									.append("DESCRIPTION,")
									.append("TO_CHAR(START_DATE,'dd-MON-yyyy')as START_DATE,")
									.append("TO_CHAR(END_DATE,'dd-MON-yyyy') as END_DATE,")
									.append("APPLICATION_CODE ")
									.append("FROM SI_ACTIONS")
									.append("\tWHERE  action_type = 4 ")
									.append("\tAND    enterprise_id=")
									.append(enterpriseid)
									.append(" and action_name='")
									.append(formatGivenName(actionname)).append("'").toString();	
						debuglog(CLASS_ID,new StringBuffer("([Run Infolet]object name")
									.append(actionname).toString());
						// Run-infolet and generic actions are compared against the source root
						// itself; only email actions use a flattened copy.
						ActionElement = topElement ;												
			 }else if (objectkey.equals("EmailAction")){
			    functionId="IUP-EMAIL-ACTION";
			    Rootname="EMAIL_ACTION_SPEC";
			    actionname=getObjectName(topElement,"EMAIL_ACTION_NAME");
                            // Built before the query because the email XML nests ACTION_TYPE and
                            // ASSOCIATED_INFOLET while the query returns flat columns.
                            // prepareActionsElement produces the flat form that can be compared
                            // column by column.
                            ActionElement=prepareActionsElement(topElement, newdomDoc);
                            debuglog(CLASS_ID,"got the action element");
			    // The DECODE expressions turn stored codes into the display text the XML uses.
			    // MESSAGE_PRIORITY 3 becomes High, 2 Medium and anything else Low.
			    // ATTACHMENT_OPTION 1 becomes Email Body and anything else Attachment.
			    // ATTACHMENT_TYPE 5, 6, 10, 7 and 9 become the five file-type labels, and any
			    // other code null. processActionDetails maps the text back, so High returns to 3
			    // but a stored priority of 0 comes back as 1.
			    sqlStatement= new StringBuffer("SELECT ")
								.append("ACTION_ID,")
								.append("ACTION_NAME AS EMAIL_ACTION_NAME,")
								.append("DECODE (NVL(template_name,'EMAIL_ACTION_TYPE'), 'EMAIL_ACTION_TYPE', 'EMAIL_ACTION_TYPE', 'TEMPLATE_EMAIL_ACTION_TYPE') ACTION_TYPE,")
								.append("MESSAGE_TEXT, ") 
								.append("MESSAGE_SUBJECT,") 
								.append("ASSOCIATED_METRIC_ID, ") 
								.append("si_iup_sv.SI_XML_GET_METRIC_NAME(ASSOCIATED_METRIC_ID) AS ASSOCIATED_INFOLET_NAME,") 
								.append("DECODE(MESSAGE_PRIORITY,  2,  'Medium',3,  'High',  'Low') AS PRIORITY, ")
								.append("RECIPIENT_EMAIL AS EMAIL_TO,")
								.append("DECODE(ATTACHMENT_OPTION, 1,   'Email Body',   'Attachment') AS PUT_REPORT_IN,")
								.append("DECODE(ATTACHMENT_TYPE,   5,   'Text (.txt)', 6,   'HTML (.html)',10,   'XML (.xml)',7,   'EXCEL (.csv)', 9,   'Postscript (.pdf)') AS ATTACHMENT_TYPE ,")
								.append("TEMPLATE_NAME,")
								.append("Si_Iup_Sv.si_xml_get_report_name(associated_report_id) associated_report_name,")
								.append("Si_Iup_Sv.si_xml_get_user_name(associated_report_user_id) report_user_name,")
								.append("TEMPLATE_NAME MESSAGE_TEMPLATE,")
								
       			           .append("si_iup_sv.si_xml_get_metric_name(METRIC_ID) METRIC_NAME,")
                   		   .append("RECIPIENT_NAME,")
                   		   .append("RECIPIENT_PHONE,")
                   		   .append("RECIPIENT_FAX,")
                   		   .append("RECIPIENT_PAGE,")
                   		   .append("RECIPIENT_USERNAME,")
                   		   .append("TO_CHAR(START_DATE,'dd-MON-yyyy')as START_DATE,")
                   		   .append("TO_CHAR(END_DATE,'dd-MON-yyyy') as END_DATE,")
				.append("DESCRIPTION,")
                   		   .append("XML,")
                   		   .append("si_iup_sv.si_xml_get_display_value('ACTION_RUN_TYPE',ACTION_RUN_TYPE) ACTION_RUN_TYPE,")
                   		   .append("DECODE (NVL(template_name,'EMAIL_ACTION_TYPE'), 'EMAIL_ACTION_TYPE', 'EMAIL_ACTION_TYPE', 'TEMPLATE_EMAIL_ACTION_TYPE') ACTION_ZAPLET_TYPE,")
                   		   .append("ZAPLET_STYLE,")
                   		   .append("si_iup_sv.si_xml_get_metric_name(ZAPLET_INFOLET_ID) ZAPLET_INFOLET_NAME,")
                   		   .append("APPLICATION_CODE,")
								.append("comments ")
								.append("FROM SI_ACTIONS")
								.append("\tWHERE  action_type = 1 ")
								.append("\tAND    enterprise_id=")
								.append(enterpriseid)
								.append(" and action_name='")
								.append(formatGivenName(actionname)).append("'").toString();	
				debuglog(CLASS_ID,new StringBuffer("([Email Infolet]  ")
							.append(actionname).toString());
									
			 }else if (objectkey.equals("Action")){
			  	    functionId="IUP-ACTION";
			  	    Rootname="ACTION_SPEC";
					actionname=getObjectName(topElement,"ACTION_NAME");
					// Generic actions are those of any type other than 1 and 4 with
					// application_code W, so email and run-infolet actions never match this key.
					// ACTION_TYPE comes back as display text and is converted through the
					// ACTION_TYPE lookup on import.
					sqlStatement= new StringBuffer("SELECT ")
								.append("ACTION_ID,")
								.append("ACTION_NAME AS ACTION_NAME,")
       			                    	        .append("METRIC_ID,") 
									.append("si_iup_sv.SI_XML_GET_METRIC_NAME(METRIC_ID) AS INFOLET_NAME,") 
                   		                    	.append("COMMENTS,")
                   		                    	.append("XML,")
                   		                    	.append("DESCRIPTION,")
                   		                    	.append("TO_CHAR(START_DATE,'dd-MON-yyyy') as START_DATE,")
                   		                    	.append("TO_CHAR(END_DATE,'dd-MON-yyyy') as END_DATE,")
                   		                    	.append("APPLICATION_CODE,")
                   		                    	.append("si_iup_sv.si_xml_get_display_value('ACTION_TYPE',ACTION_TYPE) ACTION_TYPE,")
                   		     	        .append("si_iup_sv.si_xml_get_display_value('ACTION_RUN_TYPE',ACTION_RUN_TYPE) ACTION_RUN_TYPE ")
		                	        .append("from si_actions WHERE action_type not in (1,4) and application_code='W' and")
								.append("\tenterprise_id=")
								.append(enterpriseid)
								.append(" and action_name='")
								.append(formatGivenName(actionname)).append("'").toString();

				debuglog(CLASS_ID,new StringBuffer("([Run Infolet]object name")
							  .append(actionname).toString());
				ActionElement = topElement ;												
			}

			// Overwritten with fileName plus .result once the document is written. If an exception
			// occurs between here and that point, this RESULT_XML value is what the method
			// returns.
			resultFlName=getObjectName(topElement,"RESULT_XML");
			getObjectName(topElement,"VERSION_NUMBER");
			// The action is looked up by the name read from the XML, not from the query row, and
			// this id is what the three section methods key on.
			metricId=convert.getActionId(connection,enterpriseid,actionname);
                        stmt=SQLHelper.prepareStatement(connection,sqlStatement);
			if (stmt!=null){
				// Query Executed. Result of this is passed to the XMLProcess !
				resultSet= SQLHelper.executeQuery(connection,stmt);
				// The merged action node goes first under the root. It uses the labels for
				// functionId and the ACTION_DETAILS tag that importActionObject later reads.
				resultElement.appendChild(combineXMLandDatabaseValues(resultSet,ActionElement,newdomDoc,
					     Rootname,createstringarray(connection,functionId),"ACTION_DETAILS",functionId,connection));
				SQLHelper.closeResultSet(resultSet);
			        SQLHelper.closeStatement(stmt);
			}
			// Runs after the action query whether or not a statement was prepared. The child
			// sections follow in a fixed order: parameters, reports, then associated parameters.
			resultElement.appendChild(processActionParameterDetails(connection,topElement, newdomDoc,metricId));
			resultElement.appendChild(processAssociatedReportDetails(connection,topElement, newdomDoc,metricId));
			resultElement.appendChild(processAssociatedActionParameterDetails(connection,topElement, newdomDoc,metricId));
		  // getUpdatedElement post-processes the assembled root. Its result, not resultElement, is
		  // what documentToString writes.
		  Element Processed = getUpdatedElement(resultElement, newdomDoc);
		  // Example: a fileName of action1.xml produces action1.xml.result. That path is returned
		  // and parsed by importActionObject, uninstallActionObject and getObjectExecutionPlan.
		  resultFlName = new StringBuffer(fileName).append(".result").toString();
		  documentToString(newdomDoc,Processed,resultFlName);
		} catch (Exception e) {
				errorlog(CLASS_ID,"Processing Action "+objectkey,"createResultXML",""+e);
		}finally{
			try{
				SQLHelper.closeResultSet(resultSet); 
        			SQLHelper.closeStatement(stmt); 
			}catch (Exception sqlE){
			}
		}
		return resultFlName;
	}
	/**
	 * This method will return the arrayList based on the ListType selected from the Tree
	 * @param connection
	 * @param fileName
	 * @param listName
	 * @param objectkey
	 * @return
	 */
	public ArrayList showExecutionPlan(Connection connection,String fileName,String listName,String objectkey){
		// Stays null when listName matches none of the four keys or when reading fails.
		ArrayList al=null; // Will hold the Arraylist
		String functionId=null; // Functionid this will determine the type
		try {
			if (objectkey.equals("RunInfoletAction")){
						functionId="IUP-RUN-INFOLET-ACTION";
			}else if (objectkey.equals("EmailAction")){
			        functionId="IUP-EMAIL-ACTION";
			}else if (objectkey.equals("Action")){
			  	functionId="IUP-ACTION";
			}
		        Document resultsDoc = parseSysmtemiXML(fileName);
				// Get the Root Elements for this document
				Element resultselement = resultsDoc.getDocumentElement();
		    	// functionId stays null for an unknown objectkey and is used only by this
		    	// ByDefault branch. The other three branches use fixed function ids whatever the
		    	// action kind.
		    	if (listName.equals("ByDefault")){ // action details
		    		String[][] uitagLabels = createstringarray(connection,functionId);
					// The keys and tags in these four branches mirror the rows of the object list
					// arrays, one branch per row.
					al= getArrayList(resultselement,uitagLabels,"ACTION_DETAILS",connection);
				}else if (listName.equals("parameters")){ // action parameters
					String[][] uitagLabels = createstringarray(connection,"IUP-ACTION-PARAMETERS");
					al= getArrayList(resultselement,uitagLabels,"PARAMETER",connection);
					
				}else if  (listName.equals("reports") ) { // associated reports
					String[][] uitagLabels = createstringarray(connection,"IUP-ACTION-REPORTS");
					al= getArrayList(resultselement,uitagLabels,"ASSOCIATED_INFOLET",connection);
						
				}else if  (listName.equals("associatedparameters") ) { // associated report parameters
					String[][] uitagLabels = createstringarray(connection,"IUP-ACTION-METRIC-PARAMETERS");
					al= getArrayList(resultselement,uitagLabels,"ASSOCIATED_INFOLET_PARAMETER",connection);
				}
		} catch (Exception e) {
			// Logged only; the method then returns whatever al holds, possibly null.
			errorlog(CLASS_ID,"Processing Action "+objectkey,"showExecutionPlan",""+e);
		}
			return al;
	}
	/**
	 * Inserts, updates or deletes an associated infolet parameter of the action, as given by the IUP message
	 * @param connection
	 * @param xmlHashMap
	 * @param action_id
	 * @param enterprise_id
	 * @return
	 */
	public int  processAssociatedMetricParametersDB(Connection connection,HashMap xmlHashMap,int action_id,int enterprise_id)
	{// Process the hashMap send them to procedure
	 CallableStatement cstmt=null;
	 String functionId="IUP-ACTION-METRIC-PARAMETERS";
          String  operation=null;
	 try{
		// getOperationdetails maps this message's IUP_MESSAGE text, for this function id, to an
		// operation. Appending to an empty StringBuffer turns a null result into the text null,
		// which matches no branch, so nothing is written.
		operation = new StringBuffer("").append(getOperationdetails(connection,functionId,""+xmlHashMap.get("IUP_MESSAGE"))).toString();
		if (operation.equals("No Change")){
		  	return action_id;
		}
		debuglog(CLASS_ID,new StringBuffer("Parameter=").append(operation).toString());
		// The metric, source metric, column sequences and lookups are all resolved by name before
		// the branch, for every operation including DELETE.
		int metric_id = convert.getMetricId(connection,enterprise_id,""+xmlHashMap.get("ASS_PARAM_INFOLET_NAME"));
		int parameter_mode =0;
		try{
			// Any unparsable mode, including a missing key that appends as the text null, falls
			// back to 0.
			parameter_mode = Integer.parseInt(new StringBuffer("").append(xmlHashMap.get("PARAM_MODE")).toString());
		}catch (Exception e){
				parameter_mode =0;
		}
		int parameter_type=convert.getLookups(connection,"METRIC_COLUMN_TYPE",""+xmlHashMap.get("DATA_TYPE"));
		int source_metric = convert.getMetricId(connection,enterprise_id,""+xmlHashMap.get("SOURCE_INFOLET_NAME"));
		// Column names resolve to sequence numbers within the source metric, so source_metric must
		// be resolved first.
		int source_metric_seq = convert.getMetricSeq(connection,source_metric,""+xmlHashMap.get("SOURCE_INFOLET_COLUMN"));
		int source_display_seq = convert.getMetricSeq(connection,source_metric,""+xmlHashMap.get("SOURCE_DISPLAY_COLUMN"));
		int drop_down =convert.getLookups(connection,"FIELD_TYPE",""+xmlHashMap.get("LOV_TYPE"));
		convert.getDate(connection,""+ xmlHashMap.get("START_DATE"));
		convert.getDate(connection,""+xmlHashMap.get("END_DATE"));
		// INSERT writes SI_PARAMETERS directly with a 16-placeholder statement. parameter_desc is
		// always an empty string, and the row is tied to both the associated metric and the
		// action.
		if (operation.equals("INSERT")){
		   try {
		   		// A non-numeric SEQUENCE_NUMBER throws here and lands in the catch below. The row
		   		// is then not inserted, and only the log records it.
		   		int sequenceN = Integer.parseInt(new StringBuffer("").append(xmlHashMap.get("SEQUENCE_NUMBER")).toString());
				String query="INSERT INTO SI_PARAMETERS (comments,xml,parameter_name,parameter_type,parameter_desc,parameter_mode,default_value,parameter_mandatory,incremental_key,source_metric_id,source_metric_seq,source_display_seq,drop_down,sequence_number,metric_id,action_id) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
 				debuglog(CLASS_ID,query);
				debuglog(CLASS_ID,new StringBuffer().append(getValue(xmlHashMap.get("COMMENTS"))).append(getValue(xmlHashMap.get("XML")))
		 		 .append(getValue(xmlHashMap.get("PARAM_NAME"))).append(parameter_type).append(parameter_mode)
		 		 .append(getValue(xmlHashMap.get("DEFAULT_VALUE"))).append(getValue(xmlHashMap.get("PARAM_MANDATORY")))
		 		 .append(getValue(xmlHashMap.get("INCREMENTAL_KEY")))
		 		 .append(source_metric).append(source_metric_seq).append(source_display_seq)
		 		 .append(drop_down).append(sequenceN).append(metric_id).append(action_id).toString());
				// The bind order follows the INSERT column list, with sequence_number, metric_id
				// and action_id last.
				cstmt = connection.prepareCall(query);		
				 cstmt.setString(1, getValue(xmlHashMap.get("COMMENTS")));
		 		 cstmt.setString(2, getValue(xmlHashMap.get("XML")));
		 		 cstmt.setString(3, getValue(xmlHashMap.get("PARAM_NAME")));
		 		 cstmt.setInt(4, parameter_type);
		 		 cstmt.setString(5, "");
		 		 cstmt.setInt(6, parameter_mode);
		 		 cstmt.setString(7, getValue(xmlHashMap.get("DEFAULT_VALUE")));
		 		 cstmt.setString(8, getValue(xmlHashMap.get("PARAM_MANDATORY")));
		 		 cstmt.setString(9, getValue(xmlHashMap.get("INCREMENTAL_KEY")));
		 		 cstmt.setInt(10, source_metric); 
		 		 cstmt.setInt(11, source_metric_seq);
		 		 cstmt.setInt(12, source_display_seq);
		 		 cstmt.setInt(13, drop_down);
		 		 cstmt.setInt(14, sequenceN);
				cstmt.setInt(15, metric_id);
				cstmt.setInt(16, action_id);
		  	    	cstmt.execute();
				// Each row is committed on its own, so a later failing parameter does not undo
				// earlier ones.
				connection.commit();
				cstmt.close();
  		   }catch (SQLException se){
	 			errorlog(CLASS_ID,"Importing  Infolet Parameters.."+xmlHashMap.get("PARAM_NAME"),operation,""+se);
		   }catch (Exception se){
		 		errorlog(CLASS_ID,"Importing  Infolet Parameters.."+xmlHashMap.get("PARAM_NAME"),operation,""+se);
		   }finally{
				try {
					// Repeats the close from the end of the try. The empty catch also swallows the
					// exception when prepareCall failed and cstmt is still null.
					cstmt.close();
				}catch (Exception e){
				}
		  }
		 }else if (operation.equals("UPDATE")){
			   cstmt=null;
                	// Parsed outside the inner try, so a non-numeric sequence reaches the outer
                	// catch and nothing is updated.
                	int sequenceN = Integer.parseInt(new StringBuffer("").append(xmlHashMap.get("SEQUENCE_NUMBER")).toString());
			int failedcode=0;
			String errorMsg="";
			try {
				// The row is found by sequence, associated metric and action together, the same
				// key the result file was merged on.
				cstmt = connection.prepareCall("UPDATE SI_PARAMETERS "
		  		+ "SET comments=?,xml=?,parameter_name=?,parameter_type=?,parameter_desc=?,parameter_mode=?,default_value=?,parameter_mandatory=?,incremental_key=?,source_metric_id=?,source_metric_seq=?,source_display_seq=?,drop_down=?"
		  		+ " where sequence_number=? "
		  		+ "and metric_id=? "
		  		+ "and action_id=?");
                         cstmt.setString(1, getValue(xmlHashMap.get("COMMENTS")));
		 		 cstmt.setString(2, getValue(xmlHashMap.get("XML")));
		 		 cstmt.setString(3, getValue(xmlHashMap.get("PARAM_NAME")));
		 		 cstmt.setInt(4, parameter_type);
		 		 cstmt.setString(5, "");
		 		 cstmt.setInt(6, parameter_mode);
		 		 cstmt.setString(7, getValue(xmlHashMap.get("DEFAULT_VALUE")));
		 		 cstmt.setString(8, getValue(xmlHashMap.get("PARAM_MANDATORY")));
		 		 cstmt.setString(9, getValue(xmlHashMap.get("INCREMENTAL_KEY")));
		 		 cstmt.setInt(10, source_metric); 
		 		 cstmt.setInt(11, source_metric_seq);
		 		 cstmt.setInt(12, source_display_seq);
		 		 cstmt.setInt(13, drop_down);						
  		 		 cstmt.setInt(14, sequenceN);
				cstmt.setInt(15, metric_id);
				cstmt.setInt(16, action_id);
		  	    cstmt.execute();
				connection.commit();
				cstmt.close();
			}catch (SQLException se){
		 		errorlog(CLASS_ID,"Importing  Infolet Parameters.."+xmlHashMap.get("PARAM_NAME"),operation,""+se);
			}catch (Exception se){
	 			errorlog(CLASS_ID,"Importing  Infolet Parameters.."+xmlHashMap.get("PARAM_NAME"),operation,""+se);
			}finally{
		 		try {
					cstmt.close();
				}catch (Exception e){
				}
			}
		}else if (operation.equals("DELETE")){
			   cstmt=null;
			int sequenceN = Integer.parseInt(new StringBuffer("").append(xmlHashMap.get("SEQUENCE_NUMBER")).toString());
			int failedcode=0;
			String errorMsg="";
			try {
			  		 // Values are concatenated as integers; a key that matches no row deletes
			  		 // nothing.
			  		 String query= new StringBuffer("DELETE FROM SI_PARAMETERS where sequence_number=")
			  		 .append(sequenceN)
			  		 .append(" and metric_id=")
		  		 .append(metric_id)
		  		 .append(" and action_id=")
		  		
		  		 .append(action_id).toString();
				 debuglog(CLASS_ID,query);
	  			 SQLHelper.executeUpdate(connection,query);
		  	      connection.commit();
			}catch (SQLException se){
			 		errorlog(CLASS_ID,"Importing  Infolet Parameters.."+xmlHashMap.get("PARAM_NAME"),operation,""+se);
			}catch (Exception se){
		 		errorlog(CLASS_ID,"Importing  Infolet Parameters.."+xmlHashMap.get("PARAM_NAME"),operation,""+se);
			}
		}
	 }catch (Exception ie){
		 errorlog(CLASS_ID,"Importing  Infolet Parameters.."+xmlHashMap.get("PARAM_NAME"),operation,""+ie);
	 }finally{
		 try {
			cstmt.close();
		  }catch (Exception e){
		  }
	}	
	  // Returns the action id it was given on every path; the value is not a status.
	  return action_id;
	}
	/**
	 * Inserts or updates the action itself as given by the IUP message and returns its action id
	 * @param connection
	 * @param xmlHashMap
	 * @param enterprise_id
	 * @param objectkey
	 * @return
	 */
    public int  processActionDetails(Connection connection,HashMap xmlHashMap,int enterprise_id,String objectkey)
	{// Process the hashMap send them to procedure
	 CallableStatement cstmt=null;
	 // Starts as the id found by name and is replaced by the procedure's output once
	 // process_action runs.
	 int action_id=0;
	 String functionId=null;
	 int processBlock=0;
	 int metric_id= 0; 
	 String action_name =null;
	 String action_type="";
         int action_run_type=0;
	 // Each key fixes the name element, the function id for getOperationdetails and the stored
	 // action_type. Run-infolet is 4 and email is 1; for generic actions the ACTION_TYPE text goes
	 // through the lookup.
	 if (objectkey.equals("RunInfoletAction")){
		action_name = (new StringBuffer("").append(xmlHashMap.get("RUN_INFOLET_ACTION_NAME")).toString());
		functionId="IUP-RUN-INFOLET-ACTION";
		action_id = convert.getActionId(connection,enterprise_id,action_name); 
		action_type ="4";
		metric_id = convert.getMetricId(connection,enterprise_id,""+ xmlHashMap.get("INFOLET_NAME"));
		action_run_type=convert.getLookups(connection,"ACTION_RUN_TYPE",new StringBuffer("").append(xmlHashMap.get("ACTION_RUN_TYPE")).toString());
	 }else if (objectkey.equals("EmailAction")){
		action_name =(new StringBuffer("").append(xmlHashMap.get("EMAIL_ACTION_NAME")).toString());
		functionId="IUP-EMAIL-ACTION";
		action_id = convert.getActionId(connection,enterprise_id,action_name); 
		action_type ="1";	
		metric_id = convert.getMetricId(connection,enterprise_id,""+ xmlHashMap.get("INFOLET_NAME"));
		action_run_type=convert.getLookups(connection,"ACTION_RUN_TYPE",new StringBuffer("").append(xmlHashMap.get("ACTION_RUN_TYPE")).toString());
	 }else if (objectkey.equals("Action")){
		action_name = (new StringBuffer("").append(xmlHashMap.get("ACTION_NAME")).toString());
		functionId="IUP-ACTION";
		action_id = convert.getActionId(connection,enterprise_id,action_name); 
		action_type =new StringBuffer("").append(convert.getLookups(connection,"ACTION_TYPE",new StringBuffer("").append(xmlHashMap.get("ACTION_TYPE")).toString())).toString();
		metric_id = convert.getMetricId(connection,enterprise_id,""+ xmlHashMap.get("INFOLET_NAME"));
		action_run_type=convert.getLookups(connection,"ACTION_RUN_TYPE",new StringBuffer("").append(xmlHashMap.get("ACTION_RUN_TYPE")).toString());
	 }
	 String operation=null; // LOCAL OPERATION VALUE FROM XML ELEMENT
	 try{
		operation = new StringBuffer("").append(getOperationdetails(connection,functionId,""+xmlHashMap.get("IUP_MESSAGE"))).toString();
		// No Change returns the existing id without touching the database. importActionObject can
		// then still process the child sections under that id.
		if (operation.equals("No Change")){
		  	return action_id;
		}

		
	String enterprisename=null;
	// DELETE, or any other operation text, reaches none of the writes below, and the looked-up id
	// is returned.
	if (operation.equals("INSERT") || operation.equals("UPDATE")){
		// process_action receives the enterprise name, not its id.
		enterprisename=convert.getEnterpriseName(connection,enterprise_id);
		String start_date = convert.getDate(connection,""+ xmlHashMap.get("START_DATE"));
		String end_date = convert.getDate(connection,""+xmlHashMap.get("END_DATE"));
		
		// Procedure Parameter Block
		int createdby=1;
		// These locals shadow the static createdby and lastupdatedby fields; the value is 1 either
		// way.
		int lastupdatedby=1;
		HashMap procedurevalues = new HashMap();
		procedurevalues.put("action_id",String.valueOf(action_id));
		procedurevalues.put("enterprise_name",enterprisename);
		procedurevalues.put("action_name",action_name);
		procedurevalues.put("action_type",action_type);
		procedurevalues.put("recipient_name",xmlHashMap.get("RECIPIENT_NAME"));
		procedurevalues.put("comments",xmlHashMap.get("COMMENTS"));
		procedurevalues.put("xml",xmlHashMap.get("XML"));
		procedurevalues.put("description",xmlHashMap.get("DESCRIPTION"));
		procedurevalues.put("created_by", String.valueOf(createdby));
		procedurevalues.put("last_updated_by",String.valueOf(lastupdatedby));
		procedurevalues.put("recipient_email",xmlHashMap.get("EMAIL_TO"));
		procedurevalues.put("recipient_phone",xmlHashMap.get("RECIPIENT_PHONE"));
		procedurevalues.put("recipient_fax",xmlHashMap.get("RECIPIENT_FAX"));
		procedurevalues.put("recipient_page",xmlHashMap.get("RECIPIENT_PAGE"));
		procedurevalues.put("recipient_username",xmlHashMap.get("RECIPIENT_USERNAME"));
		procedurevalues.put("metric_id", String.valueOf(metric_id));
		procedurevalues.put("executable_id","0");
		procedurevalues.put("message_text",xmlHashMap.get("MESSAGE_TEXT"));
		procedurevalues.put("message_subject",xmlHashMap.get("MESSAGE_SUBJECT"));
		procedurevalues.put("corrective_action_id","0");
		procedurevalues.put("start_date",start_date);
                procedurevalues.put("action_run_type", String.valueOf(action_run_type));
                
                // A new action with an end date is inserted first and gets its end date in a second call
                if (operation.equals("INSERT") && end_date!=null )
				processBlock=1;
			else
				procedurevalues.put("end_date",end_date);

		// Example: an insert with both dates first calls process_action with no end_date entry and
		// reads the new id from position 1. It then calls again with that id and the end date. An
		// update, or an insert without an end date, puts end_date at once and makes a single call.
		debuglog(CLASS_ID,"executing the process_action");		
		// The same names and types arrays serve insert and update. Position 1 carries the
		// looked-up id in and the stored id out.
		cstmt = SQLHelper.prepareCallableStatement(connection, action_infolet, actionTypes_infolet,STORED_PROC_NAME_ACTION,procedurevalues, true);		
		cstmt.execute();
                // Outputs are read before close. error_code at 25 decides between rollback and
                // commit, but action_id is taken from position 1 even when the code is non-zero,
                // so the caller receives that value.
                int error_code = cstmt.getInt(25);
                action_id=cstmt.getInt(1);
		debuglog(CLASS_ID,new StringBuffer("Metric Id Generated=>").append(metric_id).toString());
        	debuglog(CLASS_ID,new StringBuffer("Action id=").append(action_id).toString());		
                String error_messages=cstmt.getString(26);
		debuglog(CLASS_ID,new StringBuffer("error code no.:").append(error_code).toString());
		cstmt.close();
                if(error_code!=0){
	        	        connection.rollback();		
				errorlog(CLASS_ID,"Importing  Action "+objectkey,operation,""+error_messages);		
		}else {
				connection.commit();
		}
		// Second pass sets the end date on the newly inserted action
		if (processBlock==1){
			// The second call reuses the same map, now with the new id at action_id and end_date
			// added, so the procedure receives the full row again.
			procedurevalues.put("action_id",String.valueOf(action_id));
			procedurevalues.put("end_date",end_date);			
			cstmt = SQLHelper.prepareCallableStatement(connection, action_infolet, actionTypes_infolet,STORED_PROC_NAME_ACTION,procedurevalues, true);		
			cstmt.execute();
        	        error_code = cstmt.getInt(25);
	                action_id=cstmt.getInt(1);
			debuglog(CLASS_ID,new StringBuffer("Metric Id Generated=>").append(metric_id).toString());
	        	debuglog(CLASS_ID,new StringBuffer("Action id=").append(action_id).toString());		
        	        error_messages=cstmt.getString(26);
			debuglog(CLASS_ID,new StringBuffer("error code no.:").append(error_code).toString());
			cstmt.close();
	                if(error_code!=0){
	        	        	connection.rollback();		
					errorlog(CLASS_ID,"Importing   Action "+objectkey,operation,""+error_messages);		
				}else {
					connection.commit();
				}
		}
		// cstmt was already closed after each call. This repeat close sits in its own try so any
		// error from it is swallowed before the email steps.
		try {
			cstmt.close();
		  }catch (Exception e){
		  }
		// Only email actions get the details call, the template call and the label updates. Other
		// kinds go straight to the application code update.
		if (objectkey.equals("EmailAction")){
		        {
			try {
			int emailaction_detailErrorCode=0;
			int message_priority=0;
			// Display text back to code, reversing the export query: Medium gives 2, High 3, and
			// anything else, including a missing value, 1.
			String placeofreport=new StringBuffer("").append(xmlHashMap.get("PRIORITY")).toString();
				if (placeofreport.equals("Medium"))
					message_priority=2;
				else if (placeofreport.equals("High"))
					message_priority=3;
				else
					message_priority=1;
					
			int placeofreturn=0;
			// Email Body gives 1 and Attachment gives 0; any other text also leaves 0.
			String reporttargetlocationdesc=new StringBuffer("").append(xmlHashMap.get("PUT_REPORT_IN")).toString();
			if (reporttargetlocationdesc.equals("Email Body"))
				placeofreturn=1;
			else if (reporttargetlocationdesc.equals("Attachment"))
				placeofreturn=0;
			int outputformat=0;
			// Example: EXCEL (.csv) gives 7 and Postscript (.pdf) gives 9. An unknown or missing
			// type leaves 0, which the export query's DECODE renders as null.
			String outputformatDesc= new StringBuffer("").append(xmlHashMap.get("ATTACHMENT_TYPE")).toString();
			if (outputformatDesc.equals("Text (.txt)"))
				outputformat=5;
			else if (outputformatDesc.equals("HTML (.html)"))
				outputformat=6;
			else if (outputformatDesc.equals("XML (.xml)"))
				outputformat=10;
			else if (outputformatDesc.equals("EXCEL (.csv)"))
				outputformat=7;
			else if (outputformatDesc.equals("Postscript (.pdf)"))
				outputformat=9;

   		        // The associated infolet, report owner and report are resolved by name. The report
   		        // id depends on the owner id, so the user lookup comes first.
   		        int metric_id_action=convert.getMetricId(connection,enterprise_id,""+xmlHashMap.get("ASSOCIATED_INFOLET_NAME"));
		        int userId=convert.getUserId(connection,enterprise_id,""+xmlHashMap.get("REPORT_USER_NAME"));
	   	        int report_id=convert.getReportId(connection,""+xmlHashMap.get("ASSOCIATED_REPORT_NAME"),userId,enterprise_id);
				// A fresh map replaces the action map and passes the action id just returned by
				// process_action. This call must therefore follow the action call.
				procedurevalues = new HashMap();
				procedurevalues.put("action_id",String.valueOf(action_id));
				procedurevalues.put("enterprise_id",String.valueOf(enterprise_id));
				procedurevalues.put("associated_met_id",String.valueOf(metric_id_action));
				procedurevalues.put("x_assoc_report_user_id",String.valueOf(userId));
				procedurevalues.put("x_assoc_report_id",String.valueOf(report_id));
				procedurevalues.put("recipient_name",null);
				procedurevalues.put("metric_name",null);
				procedurevalues.put("comments",xmlHashMap.get("COMMENTS"));
				procedurevalues.put("description",xmlHashMap.get("DESCRPTION"));
				procedurevalues.put("last_updated_by", String.valueOf(lastupdatedby));
				procedurevalues.put("recipient_email",xmlHashMap.get("EMAIL_TO"));
				procedurevalues.put("receipient_phone",null);
				procedurevalues.put("recipient_fax",null);
				procedurevalues.put("recipient_page",null);
				procedurevalues.put("recipient_username",null);
				procedurevalues.put("executable_id","0");
				procedurevalues.put("message_text",xmlHashMap.get("MESSAGE_TEXT"));
				procedurevalues.put("message_subject",xmlHashMap.get("MESSAGE_SUBJECT"));
				procedurevalues.put("task_name",xmlHashMap.get("TASK_NAME"));
				procedurevalues.put("corrective_action_id","0");
				procedurevalues.put("message_priority",String.valueOf(message_priority));
				procedurevalues.put("attachment_option",String.valueOf(placeofreturn));
				procedurevalues.put("attachment_type",String.valueOf(outputformat));
                                procedurevalues.put("action_run_type", String.valueOf(action_run_type));
                                
				debuglog(CLASS_ID,"executing the process_action_details");		
				// The error code is read from position 24 and the message from 25. Rollback or
				// commit here covers only this step; the action row was already committed.
				cstmt = SQLHelper.prepareCallableStatement(connection, actiondetails, actiondetailsTypes,STORED_PROC_NAME_ACTION_DETAILS,procedurevalues, false);		
				cstmt.execute();
                        	emailaction_detailErrorCode = cstmt.getInt(24);
				debuglog(CLASS_ID,new StringBuffer(" Generated Action id=").append(action_id).toString());		
                        	String email_messages=cstmt.getString(25);
                        	debuglog(CLASS_ID,new StringBuffer("error code no.:").append(emailaction_detailErrorCode).toString());
                        	cstmt.close();
                        	if(emailaction_detailErrorCode!=0){
	        	        	     connection.rollback();		
				     	     errorlog(CLASS_ID,"Importing   Action "+objectkey,operation,""+email_messages);		
		                }else {
						connection.commit();
				}
			}catch (SQLException se){
					errorlog(CLASS_ID,"Importing   Action "+objectkey,operation,""+se);
			}catch (Exception ie){
					errorlog(CLASS_ID,"Importing   Action "+objectkey,operation,""+ie);
			}finally{
				try {
					cstmt.close();
				}catch (Exception e){
				}
			}
		}
		{
			try {
		
				int taskaction_detailErrorCode=0;
			        // Only template emails, as marked by prepareActionsElement or the export
			        // DECODE, call process_pf_action. A plain email skips it, and the finally
			        // closes the already closed details statement again.
			        if((new StringBuffer("").append(xmlHashMap.get("ACTION_ZAPLET_TYPE")).toString()).equals("TEMPLATE_EMAIL_ACTION_TYPE")){
					HashMap pfactionparameters = new HashMap();
					// The zaplet infolet is sent as an id resolved by name within the enterprise.
					int zaplet_infolet =  convert.getMetricId (connection,enterprise_id,""+ xmlHashMap.get("ZAPLET_INFOLET_NAME"));
					pfactionparameters.put("mode","");
					pfactionparameters.put("action_id",String.valueOf(action_id));
					pfactionparameters.put("template_name",xmlHashMap.get("MESSAGE_TEMPLATE"));
					pfactionparameters.put("x_zaplet_style",xmlHashMap.get("ZAPLET_STYLE"));
					pfactionparameters.put("x_zaplet_infolet_id",String.valueOf(zaplet_infolet));
					debuglog(CLASS_ID,new StringBuffer("executing the process_pf_action").append(xmlHashMap.get("MESSAGE_TEMPLATE"))
							.append(xmlHashMap.get("ZAPLET_STYLE")).append(zaplet_infolet).toString());		
					// Called with the id from process_action and an empty mode. Its own error code
					// at 6 decides commit or rollback of this step only; earlier commits stay.
					cstmt = SQLHelper.prepareCallableStatement(connection, pf_action, pf_actiontypes,STORED_PROC_NAME_PF_ACTION,pfactionparameters, true);		
					cstmt.execute();
        	                	taskaction_detailErrorCode = cstmt.getInt(6);
					String task_messages=cstmt.getString(7);
					debuglog(CLASS_ID,new StringBuffer("error code no.:").append(taskaction_detailErrorCode).toString());
					if(taskaction_detailErrorCode!=0){
	        	        	     	connection.rollback();		
				     		errorlog(CLASS_ID,"Importing   Action "+objectkey,operation,""+task_messages);		
					}else {
						connection.commit();
					}
				}
			}catch (SQLException se){
					errorlog(CLASS_ID,"Importing   Action "+objectkey,operation,""+se);
			}catch (Exception ie){
					errorlog(CLASS_ID,"Importing   Action "+objectkey,operation,""+ie);
			}finally{
				try {
					cstmt.close();
				}catch (Exception e){
				}
			}
		
				}
				
				// The subject and the text are each passed to processLabels as both text
				// arguments, with this message's operation, the action id and EmailAction.
				convert.processLabels(connection,operation,action_id,"EmailAction",""+xmlHashMap.get("MESSAGE_SUBJECT"),""+xmlHashMap.get("MESSAGE_SUBJECT"),0);
				convert.processLabels(connection,operation,action_id,"EmailAction",""+xmlHashMap.get("MESSAGE_TEXT"),""+xmlHashMap.get("MESSAGE_TEXT"),0);
		}
  		try {
	  		// Runs for every kind of action on insert or update. A failure here is logged on its
	  		// own and does not change the returned id.
	  		convert.UpdateApplicationCode(connection,"SI_ACTIONS",""+ xmlHashMap.get("APPLICATION_CODE"),action_id,"ACTION_ID",enterprise_id);
  		}catch (Exception E){
   			errorlog(CLASS_ID,"Importing   Action "+objectkey,operation,""+E);		
  		}		
	}
  }catch (SQLException se){
   errorlog(CLASS_ID,"Importing   Action "+objectkey,operation,""+se);
  }catch (Exception ie){
   errorlog(CLASS_ID,"Importing   Action "+objectkey,operation,""+ie);
  }finally{
   // closeStatement in the finally handles the statement left by whichever step ran last.
   SQLHelper.closeStatement(cstmt);
  }
	  // A result of 0 tells importActionObject and uninstallActionObject to stop before the child
	  // sections. A non-zero id is returned even when a procedure reported an error.
	  return action_id;
	}
	
     /**
      * Creates an email action from process-flow fields, the PF_ prefixed keys, with the same
      * procedure sequence as processActionDetails. First comes process_action; then, for the
      * EmailAction key, process_action_details and, for PF_TEMPLATE_EMAIL_ACTION_TYPE,
      * process_pf_action; then labels and the application code. No operation is read from the
      * message, and every call is made as an insert. The id from position 1 is returned, or 0 if
      * that call is never reached.
      */
     public int  processProcessFlowActionDetails(Connection connection,HashMap xmlHashMap,int enterprise_id,String objectkey)
	{// Process the hashMap send them to procedure
	 CallableStatement cstmt=null;
	 int action_id=0;
	 int metric_id= 0; 
	 String action_name =null;
	 String action_type="";
	 int action_run_type=0;
		// action_type is fixed at 1, the same code processActionDetails stores for email actions.
		action_name = (new StringBuffer("").append(xmlHashMap.get("PF_EMAIL_ACTION_NAME")).toString());
		action_type ="1";	// email action
		metric_id = convert.getMetricId(connection,enterprise_id,""+ xmlHashMap.get("INFOLET_NAME"));
		action_run_type=convert.getLookups(connection,"ACTION_RUN_TYPE",new StringBuffer("").append(xmlHashMap.get("PF_ACTION_RUN_TYPE")).toString());
	 String operation=null; // LOCAL OPERATION VALUE FROM XML ELEMENT
	 try{
		// Process flow actions are always inserted
		operation = "INSERT";
	String enterprisename=null;
	// With operation fixed at INSERT, this block always runs.
	if (operation.equals("INSERT") || operation.equals("UPDATE")){
		enterprisename=convert.getEnterpriseName(connection,enterprise_id);
		String start_date = convert.getDate(connection,""+ xmlHashMap.get("PF_START_DATE"));
		String end_date = convert.getDate(connection,""+xmlHashMap.get("PF_END_DATE"));
	
		// Procedure Parameter Block
		int createdby=1;
		int lastupdatedby=1;
		
		// Unlike processActionDetails, no action_id entry is put and end_date goes into the first
		// call, so process_action is called only once.
		HashMap procedurevalues = new HashMap();
		procedurevalues.put("enterprise_name",enterprisename);
		procedurevalues.put("action_name",xmlHashMap.get("PF_EMAIL_ACTION_NAME"));
		procedurevalues.put("action_type",action_type);
		procedurevalues.put("recipient_name",xmlHashMap.get("PF_RECEIPTENT_NAME"));
		procedurevalues.put("comments",xmlHashMap.get("PF_COMMENTS"));
		procedurevalues.put("description",xmlHashMap.get("PF_DESCRIPTION"));
		procedurevalues.put("created_by", String.valueOf(createdby));
		procedurevalues.put("last_updated_by",String.valueOf(lastupdatedby));
		procedurevalues.put("recipient_email",xmlHashMap.get("PF_EMAIL_TO"));
		procedurevalues.put("recipient_phone",xmlHashMap.get("PF_RECEIPIENT_PHONE"));
		procedurevalues.put("recipient_fax",xmlHashMap.get("PF_RECEIPIENT_FAX"));
		procedurevalues.put("recipient_page",xmlHashMap.get("PF_RECEIPIENT_PAGE"));
		procedurevalues.put("recipient_username",xmlHashMap.get("PF_RECEIPIENT_USERNAME"));
		procedurevalues.put("metric_id", String.valueOf(metric_id));
		procedurevalues.put("executable_id","0");
		procedurevalues.put("message_text",xmlHashMap.get("PF_MESSAGE_TEXT"));
		procedurevalues.put("message_subject",xmlHashMap.get("PF_MESSAGE_SUBJECT"));
		procedurevalues.put("corrective_action_id","0");
		procedurevalues.put("start_date",start_date);
                procedurevalues.put("end_date",end_date);
                procedurevalues.put("action_run_type", String.valueOf(action_run_type));
                		debuglog(CLASS_ID,"executing the process_action");		
		cstmt = SQLHelper.prepareCallableStatement(connection, action_infolet, actionTypes_infolet,STORED_PROC_NAME_ACTION,procedurevalues, true);		
		cstmt.execute();
                int error_code = cstmt.getInt(25);
                action_id=cstmt.getInt(1);debuglog(CLASS_ID,new StringBuffer("Metric Id Generated=>").append(metric_id).toString());
		debuglog(CLASS_ID,new StringBuffer("Action id=").append(action_id).toString());		
                String error_messages=cstmt.getString(26);
		debuglog(CLASS_ID,new StringBuffer("error code no.:").append(error_code).toString());
		cstmt.close();
                if(error_code!=0){
	        	        connection.rollback();		
				errorlog(CLASS_ID,"Importing  Process Flow Action ",operation,""+error_messages);		
			}else 
				connection.commit();


		try {
			cstmt.close();
		  }catch (Exception e){
		  }
		// objectkey decides whether the email details are written, even though the action row is
		// always created as type 1.
		if (objectkey.equals("EmailAction")){
		        {
			try {
			int emailaction_detailErrorCode=0;
			int message_priority=0;
			String placeofreport=new StringBuffer("").append(xmlHashMap.get("PF_PRIORITY")).toString();
				if (placeofreport.equals("Medium"))
					message_priority=2;
				else if (placeofreport.equals("High"))
					message_priority=3;
				else
					message_priority=1;
					
			int placeofreturn=0;
			String reporttargetlocationdesc=new StringBuffer("").append(xmlHashMap.get("PF_PUT_REPORT_IN")).toString();
			if (reporttargetlocationdesc.equals("Email Body"))
				placeofreturn=1;
			else if (reporttargetlocationdesc.equals("Attachment"))
				placeofreturn=0;
			int outputformat=0;
			String outputformatDesc= new StringBuffer("").append(xmlHashMap.get("PF_ATTACHMENT_TYPE")).toString();
			if (outputformatDesc.equals("Text (.txt)"))
				outputformat=5;
			else if (outputformatDesc.equals("HTML (.html)"))
				outputformat=6;
			else if (outputformatDesc.equals("XML (.xml)"))
				outputformat=10;
                                else if (outputformatDesc.equals("EXCEL (.csv)"))
				outputformat=7;
			else if (outputformatDesc.equals("Postscript (.pdf)"))
				outputformat=9;

   		        int metric_id_action=convert.getMetricId(connection,enterprise_id,""+xmlHashMap.get("PF_ASSOCIATED_INFOLET_NAME"));
		        int userId=0;
	   	        int report_id=0;
				procedurevalues = new HashMap();
				procedurevalues.put("action_id",String.valueOf(action_id));
				procedurevalues.put("enterprise_id",String.valueOf(enterprise_id));
				procedurevalues.put("associated_met_id",String.valueOf(metric_id_action));
				procedurevalues.put("recipient_name",null);
                                // The owner id is resolved before the report id because
                                // getReportId takes it. Both come from PF_REPORT_USER_NAME and
                                // PF_ASSOCIATED_REPORT_NAME.
                                userId=convert.getUserId(connection,enterprise_id,""+xmlHashMap.get("PF_REPORT_USER_NAME"));
	   	                report_id=convert.getReportId(connection,""+xmlHashMap.get("PF_ASSOCIATED_REPORT_NAME"),userId,enterprise_id);
				procedurevalues.put("x_assoc_report_user_id",String.valueOf(userId));
				procedurevalues.put("x_assoc_report_id",String.valueOf(report_id));
				procedurevalues.put("metric_name",null);
				procedurevalues.put("comments",xmlHashMap.get("PF_COMMENTS"));
				procedurevalues.put("description",xmlHashMap.get("PF_DESCRPTION"));
				procedurevalues.put("last_updated_by", String.valueOf(lastupdatedby));
				procedurevalues.put("recipient_email",xmlHashMap.get("PF_EMAIL_TO"));
				procedurevalues.put("receipient_phone",null);
				procedurevalues.put("recipient_fax",null);
				procedurevalues.put("recipient_page",null);
				procedurevalues.put("recipient_username",null);
				procedurevalues.put("executable_id","0");
				procedurevalues.put("message_text",xmlHashMap.get("PF_MESSAGE_TEXT"));
				procedurevalues.put("message_subject",xmlHashMap.get("PF_MESSAGE_SUBJECT"));
				procedurevalues.put("task_name",xmlHashMap.get("PF_TASK_NAME"));
				procedurevalues.put("corrective_action_id","0");
				procedurevalues.put("message_priority",String.valueOf(message_priority));
				procedurevalues.put("attachment_option",String.valueOf(placeofreturn));
				procedurevalues.put("attachment_type",String.valueOf(outputformat));
                                procedurevalues.put("action_run_type", String.valueOf(action_run_type));
                                debuglog(CLASS_ID,"executing the process_action_details");		
				cstmt = SQLHelper.prepareCallableStatement(connection, actiondetails, actiondetailsTypes,STORED_PROC_NAME_ACTION_DETAILS,procedurevalues, false);		
				cstmt.execute();
                        	error_code = cstmt.getInt(24);
				debuglog(CLASS_ID,new StringBuffer(" Generated Action id=").append(action_id).toString());		
                        	String email_messages=cstmt.getString(25);
                        	debuglog(CLASS_ID,new StringBuffer("error code no.:").append(error_code).toString());
                        	cstmt.close();
                        	if(error_code!=0){
	        	        	     connection.rollback();		
				     	     errorlog(CLASS_ID,"Importing  Process Flow Action ",operation,""+email_messages);		
		                }else {
						connection.commit();
				}
			}catch (SQLException se){
					errorlog(CLASS_ID,"Importing  Process Flow Action ",operation,""+se);
			}catch (Exception ie){
					errorlog(CLASS_ID,"Importing  Process Flow Action ",operation,""+ie);
			}finally{
				try {
					cstmt.close();
				}catch (Exception e){
				}
			}
		}
		{
			try {
		
				int taskaction_detailErrorCode=0;
				// The template check compares against PF_TEMPLATE_EMAIL_ACTION_TYPE, read from the
				// PF_ACTION_ZAPLET_TYPE key.
				if((new StringBuffer("").append(xmlHashMap.get("PF_ACTION_ZAPLET_TYPE")).toString()).equals("PF_TEMPLATE_EMAIL_ACTION_TYPE")){
					HashMap pfactionparameters = new HashMap();
					int zaplet_infolet =  convert.getMetricId (connection,enterprise_id,""+ xmlHashMap.get("PF_ZAPLET_INFOLET_NAME"));
					pfactionparameters.put("mode","");
					pfactionparameters.put("action_id",String.valueOf(action_id));
					pfactionparameters.put("template_name",xmlHashMap.get("PF_MESSAGE_TEMPLATE"));
					pfactionparameters.put("x_zaplet_style",xmlHashMap.get("PF_ZAPLET_STYLE"));
					pfactionparameters.put("x_zaplet_infolet_id",String.valueOf(zaplet_infolet));
					debuglog(CLASS_ID,new StringBuffer("executing the process_pf_action").append(xmlHashMap.get("PF_MESSAGE_TEMPLATE"))
							.append(xmlHashMap.get("PF_ZAPLET_STYLE")).append(zaplet_infolet).toString());		
					cstmt = SQLHelper.prepareCallableStatement(connection, pf_action, pf_actiontypes,STORED_PROC_NAME_PF_ACTION,pfactionparameters, true);		
					cstmt.execute();
        	                	taskaction_detailErrorCode = cstmt.getInt(6);
					cstmt.getString(7);
					debuglog(CLASS_ID,new StringBuffer("error code no.:").append(taskaction_detailErrorCode).toString());
					if(taskaction_detailErrorCode!=0){
	        	        	     	connection.rollback();		
				     		// Logs the numeric error code; the message read from position 7 is not
				     		// kept.
				     		errorlog(CLASS_ID,"Importing  Process Flow Action ",operation,""+taskaction_detailErrorCode);		
					}else 
						connection.commit();
				}
			}catch (SQLException se){
					errorlog(CLASS_ID,"Importing  Process Flow Action ",operation,""+se);
			}catch (Exception ie){
					errorlog(CLASS_ID,"Importing  Process Flow Action ",operation,""+ie);
			}finally{
				try {
					cstmt.close();
				}catch (Exception e){
				}
			}



        }
				convert.processLabels(connection,operation,action_id,"EmailAction",""+ xmlHashMap.get("PF_MESSAGE_SUBJECT"),""+xmlHashMap.get("PF_MESSAGE_SUBJECT"),0);
				convert.processLabels(connection,operation,action_id,"EmailAction",""+ xmlHashMap.get("PF_MESSAGE_TEXT"),""+xmlHashMap.get("PF_MESSAGE_TEXT"),0);
		}
  		try {
	  		convert.UpdateApplicationCode(connection,"SI_ACTIONS",""+ xmlHashMap.get("PF_APPLICATION_CODE"),action_id,"ACTION_ID",enterprise_id);
  		}catch (Exception E){
   			errorlog(CLASS_ID,"Importing  Process Flow Action ",operation,""+E);		
  		}		
	}
  }catch (SQLException se){
   errorlog(CLASS_ID,"Importing  Process Flow Action ",operation,""+se);
  }catch (Exception ie){
   errorlog(CLASS_ID,"Importing  Process Flow Action ",operation,""+ie);
  }
	  // Returns the id from process_action, or 0 if that call was never reached.
	  return action_id;
	}
	
	/**
	 * Inserts, updates or deletes an associated report of the action, as given by the IUP message
	 * @param connection
	 * @param xmlHashMap
	 * @param action_id
	 * @param enterprise_id
	 * @return
	 */
	public int  processActionReportsDB(Connection connection,HashMap xmlHashMap,int action_id,int enterprise_id)
	{// Process the hashMap send them to procedure
	 CallableStatement cstmt=null;
        String operation=null; // LOCAL OPERATION VALUE FROM XML ELEMENT
	 String functionId="IUP-ACTION-REPORTS";
	 try{
		// A local ConvertData is used here in place of the shared convert field.
		ConvertData convert=new ConvertData();
		operation = new StringBuffer("").append(getOperationdetails(connection,functionId,""+xmlHashMap.get("IUP_MESSAGE"))).toString();
		if (operation.equals("No Change")){
		  	return action_id;
		}
		debuglog(CLASS_ID,new StringBuffer("Action Reports=").append(operation).toString());
		// Owner first, then report, as in processAssociatedReportDetails, so the id matches the
		// one the result file was merged with.
		int userId=convert.getUserId(connection,enterprise_id,""+xmlHashMap.get("REPORT_USER_NAME"));
	   	int report_id=convert.getReportId(connection,""+xmlHashMap.get("ASSOCIATED_REPORT_NAME"),userId,enterprise_id);
		if (operation.equals("INSERT") || operation.equals("UPDATE")){
			cstmt=null;
			try {
				// Procedure Parameter Block
				createdby=1;
				// Writes the static fields shared by all instances, which the map below then
				// reads.
				lastupdatedby=1;
				HashMap procedurevalues = new HashMap();
				// The operation text itself, INSERT or UPDATE, is passed as x_mode, so one
				// procedure serves both.
				procedurevalues.put("x_mode",operation);
				procedurevalues.put("action_id",String.valueOf(action_id));
				procedurevalues.put("x_associated_report_id", String.valueOf(report_id));
				// String.valueOf turns a missing DISPLAY_ORDER into the text null before it
				// reaches the procedure.
				procedurevalues.put("x_display_order",String.valueOf(xmlHashMap.get("DISPLAY_ORDER")));
				procedurevalues.put("created_by", String.valueOf(createdby));
				procedurevalues.put("last_updated_by",String.valueOf(lastupdatedby));
				procedurevalues.put("xml",xmlHashMap.get("XML"));
	
		        	debuglog(CLASS_ID,"Executing the Procedure ACTION reports");		
				cstmt = SQLHelper.prepareCallableStatement(connection, action_infolet_report, actionTypes_infolet_report,STORED_PROC_NAME_ACTION_REPORTS,procedurevalues, true);		
				cstmt.execute();
                                int error_code = cstmt.getInt(8);
                                String error_messages=cstmt.getString(9);
                                debuglog(CLASS_ID,new StringBuffer("error code no.:").append(error_code).toString());
                                cstmt.close();
                                if(error_code!=0){
		        	        		connection.rollback();		
					errorlog(CLASS_ID,"Importing  Action Reports.."+xmlHashMap.get("ASSOCIATED_REPORT_NAME"),operation,""+error_messages);		
				}else {
					connection.commit();
				}
				// try to update the display order in the table directly !
				try {
					// After the procedure call, the display order is set again with a direct
					// update keyed by report and action and committed separately.
					String query="update si_action_attachments set display_order=?   where associated_report_id=? and action_id=?";
  				 	debuglog(CLASS_ID,query);
					String displayOrder=String.valueOf(xmlHashMap.get("DISPLAY_ORDER"));
					PreparedStatement ustmt=connection.prepareStatement(query);
					try {
						// Tests for the text null because String.valueOf of a missing map entry
						// yields it. That case stores SQL NULL; any other text is bound as a
						// string for the database to convert.
						if (displayOrder.equals("null"))
							ustmt.setNull(1, Types.INTEGER);
						else
							ustmt.setString(1, displayOrder);
						ustmt.setInt(2, report_id);
						ustmt.setInt(3, action_id);
						ustmt.executeUpdate();
					}finally{
						// The inner finally closes ustmt even when executeUpdate throws, before
						// the outer catch logs the error.
						ustmt.close();
					}
	  			      connection.commit();
					
				}catch (SQLException se){
				 		errorlog(CLASS_ID,"Importing  Action Reports.."+xmlHashMap.get("ASSOCIATED_REPORT_NAME"),operation,""+se);
						
				}catch (Exception E){
			 		errorlog(CLASS_ID,"Importing  Action Reports.."+xmlHashMap.get("ASSOCIATED_REPORT_NAME"),operation,""+E);
				
				}
			}catch (SQLException se){
				 	errorlog(CLASS_ID,"Importing  Action Reports.."+xmlHashMap.get("ASSOCIATED_REPORT_NAME"),operation,""+se);
           
			}catch (Exception ie){
			 	errorlog(CLASS_ID,"Importing  Action Reports.."+xmlHashMap.get("ASSOCIATED_REPORT_NAME"),operation,""+ie);
			}finally{
				try {
					cstmt.close();
				}catch (Exception e){
				}
			}
		}else if (operation.equals("DELETE")){
		 	try {
 		 	   // The delete matches by report id and action id only.
 		 	   String query= "DELETE si_action_attachments "+
		  		  " where associated_report_id="+report_id+" and action_id="+action_id+"";
  		 	   debuglog(CLASS_ID,query);
	  			    SQLHelper.executeUpdate(connection,query);
	  			  connection.commit();
		  }catch (SQLException se){
		 		errorlog(CLASS_ID,"Importing  Action Reports.."+xmlHashMap.get("ASSOCIATED_REPORT_NAME"),operation,""+se);
		  }catch (Exception a){
		 		errorlog(CLASS_ID,"Importing  Action Reports.."+xmlHashMap.get("ASSOCIATED_REPORT_NAME"),operation,""+a);
		  }
		}
	 }catch (Exception se){
	 	errorlog(CLASS_ID,"Importing  Action Reports.."+xmlHashMap.get("ASSOCIATED_REPORT_NAME"),operation,""+se);
	 }
	  return action_id;
	}
	/**
	 * Inserts, updates or deletes an action parameter, as given by the IUP message
	 * @param connection
	 * @param xmlHashMap
	 * @param action_id
	 * @param enterprise_id
	 * @return
	 */
    public int  processActionParametersDB(Connection connection,HashMap xmlHashMap,int action_id,int enterprise_id)
	{// Process the hashMap send them to procedure
	 CallableStatement cstmt=null;
	 String startDate=null;
	 String operation=null; //  OPERATION VALUE FROM XML ELEMENT
	 String functionId="IUP-ACTION-PARAMETERS";
	 try{
		ConvertData convert=new ConvertData();
		operation = new StringBuffer("").append(getOperationdetails(connection,functionId,""+xmlHashMap.get("IUP_MESSAGE"))).toString();
		if (operation.equals("No Change")){
		  	return action_id;
		}
		debuglog(CLASS_ID,new StringBuffer("Parameter=").append(operation).toString());
		// PARAM_MODE must be numeric for every operation, including DELETE. Otherwise parseInt
		// throws, the outer catch logs it, and nothing is written for this parameter.
		int parametermode=Integer.parseInt(new StringBuffer("").append(xmlHashMap.get("PARAM_MODE")).toString());
		int parameterType=convert.getLookups(connection,"METRIC_COLUMN_TYPE",""+xmlHashMap.get("PARAMETER_TYPE"));
		int sourcemetricId = convert.getMetricId(connection,enterprise_id,""+xmlHashMap.get("INPUT_INFOLET"));
		int sourceMetricSeq = convert.getMetricSeq(connection,sourcemetricId,""+xmlHashMap.get("INPUT_INFOLET_COLUMN"));
		// start_date is converted only when present, leaving startDate null otherwise, while
		// end_date always goes through getDate.
		if(xmlHashMap.get("START_DATE")!=null)
		startDate =convert.getDate(connection,""+ xmlHashMap.get("START_DATE"));
		String endDate =convert.getDate(connection,""+xmlHashMap.get("END_DATE"));
		cstmt=null;
		// INSERT goes through insert_action_parameter. UPDATE and DELETE use direct SQL on
		// SI_PARAMETERS keyed by sequence and action.
		if (operation.equals("INSERT")){
		   try {
				// Procedure Parameter Block
				createdby=1;
				lastupdatedby=1;
				
				HashMap procedurevalues = new HashMap();
				procedurevalues.put("action_id",String.valueOf(action_id));
				procedurevalues.put("start_date",startDate);
				procedurevalues.put("end_date",endDate);
				procedurevalues.put("created_by",String.valueOf(createdby)); 
				procedurevalues.put("last_updated_by",String.valueOf(lastupdatedby)); 
				procedurevalues.put("comments",xmlHashMap.get("COMMENTS"));  
				procedurevalues.put("xml",xmlHashMap.get("XML")); 
				// PARAMETER_SEQ goes to the procedure as given, while UPDATE and DELETE parse it
				// to an int. param_mode is sent as its text.
				procedurevalues.put("sequence",xmlHashMap.get("PARAMETER_SEQ")); 
				procedurevalues.put("param_name",xmlHashMap.get("PARAMETER_NAME")); 
				procedurevalues.put("param_type",String.valueOf(parameterType));
				procedurevalues.put("param_value",xmlHashMap.get("PARAM_VALUE")); 
				procedurevalues.put("param_mode",String.valueOf(xmlHashMap.get("PARAM_MODE"))); 
				procedurevalues.put("incremental_key",xmlHashMap.get("INCREMENTAL_KEY")); 
				procedurevalues.put("source_metric_id",String.valueOf(sourcemetricId)); 
				procedurevalues.put("source_metric_seq",String.valueOf(sourceMetricSeq)); 
				procedurevalues.put("iteration_flag",xmlHashMap.get("ITERATE"));
				 // Procedure call !
		      debuglog(CLASS_ID,"Executing the Procedure ACTION PARAMETERS");		
		      cstmt = SQLHelper.prepareCallableStatement(connection, insert_params, insert_paramtypes,STORED_PROC_NAME_PARAMETERS,procedurevalues, true);		
		      cstmt.execute();
                 		int error_code = cstmt.getInt(17);
                               String error_messages=cstmt.getString(18);
                              debuglog(CLASS_ID,new StringBuffer("error code no.:").append(error_code).toString());
                              cstmt.close();
	                       if(error_code!=0){
	        	        	connection.rollback();		
				errorlog(CLASS_ID,"Importing  Action Parameters.."+xmlHashMap.get("PARAMETER_NAME"),operation,""+error_messages);		
		              }else {
				connection.commit();
				}
  		       }catch (SQLException se){
			 		errorlog(CLASS_ID,"Importing  Action Parameters.."+xmlHashMap.get("PARAMETER_NAME"),operation,""+se);
			       }catch (Exception se){
			 		errorlog(CLASS_ID,"Importing  Action Parameters.."+xmlHashMap.get("PARAMETER_NAME"),operation,""+se);
			     }finally{
			try {
				cstmt.close();
			 }catch (Exception e){
			  }
			}	
		 }else if (operation.equals("UPDATE")){
			   cstmt=null;
               	   // Parsed outside the inner try, so a non-numeric sequence goes to the outer
               	   // catch and nothing is updated.
               	   int sequenceN = Integer.parseInt(new StringBuffer("").append(xmlHashMap.get("PARAMETER_SEQ")).toString());
			   int failedcode=0;
			   String errorMsg="";
			try {
				// Eleven columns are set, with parameter_desc set to an empty string. The row is
				// found by sequence_number and action_id alone.
				cstmt = connection.prepareCall("UPDATE SI_PARAMETERS "
			  		+ "SET comments=?,xml=?,parameter_name=?,parameter_type=?,parameter_desc=?,parameter_mode=?,default_value=?,incremental_key=?,source_metric_id=?,source_metric_seq=?,ITERATION_FLAG=?"
			  		+ " where sequence_number=? "
			  		+ "and action_id=?");
                		cstmt.setString(1, getValue(xmlHashMap.get("COMMENTS")));
			  		cstmt.setString(2, getValue(xmlHashMap.get("XML")));
			  		cstmt.setString(3, getValue(xmlHashMap.get("PARAMETER_NAME")));
			  		cstmt.setInt(4, parameterType);
			  		cstmt.setString(5, "");
			  		cstmt.setInt(6, parametermode);
			  		cstmt.setString(7, getValue(xmlHashMap.get("PARAM_VALUE")));
			  		cstmt.setString(8, getValue(getValue(xmlHashMap.get("INCREMENTAL_KEY"))));
			  		cstmt.setInt(9, sourcemetricId); 
			  		cstmt.setInt(10, sourceMetricSeq);
					cstmt.setString(11, getValue(xmlHashMap.get("ITERATE")));						
  			  		cstmt.setInt(12, sequenceN);
					cstmt.setInt(13, action_id);
				  	
  			  		cstmt.execute();
						connection.commit();

					cstmt.close();
			}catch (SQLException se){
					errorlog(CLASS_ID,"Importing  Action Parameters.."+xmlHashMap.get("PARAMETER_NAME"),operation,""+se);
			}catch (Exception se){
					errorlog(CLASS_ID,"Importing  Action Parameters.."+xmlHashMap.get("PARAMETER_NAME"),operation,""+se);
			}finally{
					try {
						cstmt.close();
			  	    	 }catch (Exception e){}
			}
		}else if (operation.equals("DELETE")){
			   cstmt=null;
			   int sequenceN = Integer.parseInt(new StringBuffer("").append(xmlHashMap.get("PARAMETER_SEQ")).toString());
			   int failedcode=0;
			   String errorMsg="";
		try {
  		 // The sequence and action id are concatenated as integers; a key that matches no row
  		 // deletes nothing.
  		 String query= new StringBuffer("DELETE FROM SI_PARAMETERS where sequence_number=")
  		 .append(sequenceN)
  		 .append(" and action_id=")
  		
  		 .append(action_id).append("").toString();
  		 debuglog(CLASS_ID,query);
  			SQLHelper.executeUpdate(connection,query);
  			       connection.commit();
		}catch (SQLException se){
				errorlog(CLASS_ID,"Importing  Action Parameters.."+xmlHashMap.get("PARAMETER_NAME"),operation,""+se);
		}catch (Exception a){
				errorlog(CLASS_ID,"Importing  Action Parameters.."+xmlHashMap.get("PARAMETER_NAME"),operation,""+a);
		}
		}
	 }catch (Exception ie){
		 errorlog(CLASS_ID,"Importing  Action Parameters.."+xmlHashMap.get("PARAMETER_NAME"),operation,""+ie);
	 }
	  return action_id;
	}
	/**
	 * 
	 * @param connection
	 * @param fileName
	 * @param enterprise_id
	 * @param versionId
	 * @param versionNumber
	 * @param objectkey
	 */
  	public void importActionObject(Connection connection,String fileName,int enterprise_id,int versionId,double versionNumber,String objectkey){
	 	HashMap xmlHashMap=null;
	 	String functionId=null;
		String action_name=null;
		try {
			// createResultXML writes the merged .result file and returns its path, which is parsed
			// here. Every later step reads that merged file, not fileName.
			Document resultDoc = parseSysmtemiXML(createResultXML(connection,fileName,objectkey));
			String[][] uitagLabels=null;
			ArrayList al=null;
			// get the Root Elements for this document
			Element topElement = resultDoc.getDocumentElement();
			// checkProcessRequired on the merged root decides whether anything must be processed.
			// If not, the method returns before any version record or database write.
			if (!checkProcessRequired(topElement)){
					debuglog(CLASS_ID,new StringBuffer("Importing  Not needed for ").append(fileName).toString());
					return;
			}
			debuglog(CLASS_ID,new StringBuffer("selected type").append(objectkey).toString());
			if (objectkey.equals("RunInfoletAction"))
				functionId="IUP-RUN-INFOLET-ACTION";
			else if (objectkey.equals("EmailAction"))
				functionId="IUP-EMAIL-ACTION";
			else if (objectkey.equals("Action"))
			  	functionId="IUP-ACTION";
			debuglog(CLASS_ID,new StringBuffer("functionid").append(functionId).toString());
   			uitagLabels = createstringarray(connection,functionId);
			// Only the first ACTION_DETAILS entry is used. With no entry, xmlHashMap stays null
			// and the first get below throws; the outer catch logs it and nothing is imported.
			al=getXMLHashMap(topElement,uitagLabels,"ACTION_DETAILS",connection,functionId);	
			if (al.size()>0) {
				// AL has the Array of Hashmap objects
				HashMap xmlHM =(HashMap)al.get(0);
				// CleanHashmap filters the entry using the same labels; the cleaned map is what
				// every process method reads.
				xmlHashMap=CleanHashmap(xmlHM,uitagLabels);
			}
			// Common areas for any type of event
			if (objectkey.equals("RunInfoletAction"))
				  action_name = (new StringBuffer("").append(xmlHashMap.get("RUN_INFOLET_ACTION_NAME")).toString());
			else if (objectkey.equals("EmailAction"))
				  action_name =(new StringBuffer("").append(xmlHashMap.get("EMAIL_ACTION_NAME")).toString());
			else if (objectkey.equals("Action"))
				  action_name = (new StringBuffer("").append(xmlHashMap.get("ACTION_NAME")).toString());
			debuglog(CLASS_ID,new StringBuffer("action_name").append(action_name).toString());
                      	Iupmoduleversion iupmoduleversion=new Iupmoduleversion();	
			double versionnumber=1.0;	
			// Looked up before processActionDetails so the code can tell an existing action, with
			// an id other than 0, from a new one.
			int action_id = convert.getActionId(connection,enterprise_id,action_name); 
			// For an existing action, the stored configuration is exported and saved as a version
			// record before anything is overwritten. Doing this after processActionDetails would
			// save the new state instead.
			if ( action_id!=0){
				if (objectkey.equals("RunInfoletAction"))
  				        versionnumber=iupmoduleversion.insertVersionRecord(connection,action_id,action_name,
    				        		"RunInfoletAction","",iupmoduleversion.exportGoodConfiguredxml(connection,action_id,"RUN_INFOLET_ACTION",enterprise_id),versionId,versionNumber);
				else if (objectkey.equals("EmailAction"))
					versionnumber=iupmoduleversion.insertVersionRecord(connection,action_id,action_name,
    				        		"EmailAction","",iupmoduleversion.exportGoodConfiguredxml(connection,action_id,"EMAIL_ACTION",enterprise_id),versionId,versionNumber);
				else if (objectkey.equals("Action"))
					versionnumber=iupmoduleversion.insertVersionRecord(connection,action_id,action_name,
    				        		"Action","",iupmoduleversion.exportGoodConfiguredxml(connection,action_id,"ACTION",enterprise_id),versionId,versionNumber);
			}
			// Writes or updates the action row and returns its id. A result of 0 ends the import
			// with no child sections and no version update.
			int locActionId=processActionDetails(connection,xmlHashMap,enterprise_id,objectkey);
           	if (locActionId==0) 
				return;
			// A new action gets its version record only once it has an id, with null as the
			// previous configuration.
			if (action_id==0 && locActionId!=0){
				if (objectkey.equals("RunInfoletAction"))
		  		  versionnumber=iupmoduleversion.insertVersionRecord(connection,locActionId,action_name,
    				       		"RunInfoletAction","",null,versionId,versionNumber);
				else if (objectkey.equals("EmailAction"))
					versionnumber=iupmoduleversion.insertVersionRecord(connection,locActionId,action_name,
    				        	"EmailAction","",null,versionId,versionNumber);
				else if (objectkey.equals("Action"))
					versionnumber=iupmoduleversion.insertVersionRecord(connection,locActionId,action_name,
    				        	"Action","",null,versionId,versionNumber);
			}			
			// Each child section reloads labels for its own function id, reads its entries from
			// the merged root and processes them one at a time under locActionId. The order is
			// parameters, reports, then associated parameters.
			functionId="IUP-ACTION-PARAMETERS";
			uitagLabels = createstringarray(connection,functionId);
		       	al=null;
		   	al=getXMLHashMap(topElement,uitagLabels,"PARAMETER",connection,functionId);	
		   	debuglog(CLASS_ID,new StringBuffer("no of parameters=").append(al.size()).toString());
		   	for (int i=0;i<=al.size()-1;i++) { // For Each action Parameter
				HashMap xmlhm =(HashMap)al.get(i);
				// Each entry is cleaned before use. Errors are logged per entry inside the process
				// methods, so one failing parameter does not stop the rest.
				processActionParametersDB(connection,CleanHashmap(xmlhm,uitagLabels),locActionId,enterprise_id);
		  	}
			functionId="IUP-ACTION-REPORTS";
			uitagLabels = createstringarray(connection,functionId);
		      	al=null;
			al=getXMLHashMap(topElement,uitagLabels,"ASSOCIATED_INFOLET",connection,functionId);
           		debuglog(CLASS_ID,new StringBuffer("no of associated REPORTS=").append(al.size()).toString());
           		for (int i=0;i<=al.size()-1;i++) { // For Each associated report
                	HashMap xmlhm =(HashMap)al.get(i);
                	processActionReportsDB(connection,CleanHashmap(xmlhm,uitagLabels),locActionId,enterprise_id);
		   	}
			functionId="IUP-ACTION-METRIC-PARAMETERS";
			uitagLabels = createstringarray(connection,functionId);
			al=null;
			al=getXMLHashMap(topElement,uitagLabels,"ASSOCIATED_INFOLET_PARAMETER",connection,functionId);	
			debuglog(CLASS_ID,new StringBuffer("no of associated parameters=").append(al.size()).toString());
		  	for (int i=0;i<=al.size()-1;i++) { // For Each associated parameter
		  		HashMap xmlhm =(HashMap)al.get(i);
				processAssociatedMetricParametersDB(connection,CleanHashmap(xmlhm,uitagLabels),locActionId,enterprise_id);
		  	}
			// Called once all sections have run. versionnumber comes from whichever
			// insertVersionRecord ran, or stays 1.0 if neither did.
			iupmoduleversion.updateVersionRecord(connection,versionId,locActionId,versionnumber,objectkey);
	 		if (process_status==0)
				process_status=1;
		} catch (Exception e) {
			 // Any exception ends the import at that point; rows already committed by earlier
			 // steps stay.
			 errorlog(CLASS_ID,"Importing Action-"+objectkey,"Import",""+e);		
		}
	}	
	/**
	 * 
	 * @param connection
	 * @param fileName
	 * @param enterprise_id
	 * @param versionId
	 * @param versionNumber
	 * @param objectkey
	 */
  	public void uninstallActionObject(Connection connection,String fileName,int enterprise_id,int versionId,double versionNumber,String objectkey){
	 	HashMap xmlHashMap=null;
	 	String functionId=null;
		String action_name=null;
		try {
			// Builds the merged file the same way as import but skips checkProcessRequired and the
			// pre-change snapshot. The IUP_MESSAGE values in the merged file decide what each
			// process method does.
			Document resultDoc = parseSysmtemiXML(createResultXML(connection,fileName,objectkey));
			String[][] uitagLabels=null;
			ArrayList al=null;
			// get the Root Elements for this document
			Element topElement = resultDoc.getDocumentElement();
			debuglog(CLASS_ID,new StringBuffer("selected type").append(objectkey).toString());
			if (objectkey.equals("RunInfoletAction"))
				functionId="IUP-RUN-INFOLET-ACTION";
			else if (objectkey.equals("EmailAction"))
				functionId="IUP-EMAIL-ACTION";
			else if (objectkey.equals("Action"))
			  	functionId="IUP-ACTION";
			debuglog(CLASS_ID,new StringBuffer("functionid").append(functionId).toString());
   			uitagLabels = createstringarray(connection,functionId);
			al=getXMLHashMap(topElement,uitagLabels,"ACTION_DETAILS",connection,functionId);	
			if (al.size()>0) {
				// AL has the Array of Hashmap objects
				HashMap xmlHM =(HashMap)al.get(0);
				xmlHashMap=CleanHashmap(xmlHM,uitagLabels);
			}
			// Common areas for any type of event
			if (objectkey.equals("RunInfoletAction"))
				  action_name = (new StringBuffer("").append(xmlHashMap.get("RUN_INFOLET_ACTION_NAME")).toString());
			else if (objectkey.equals("EmailAction"))
				  action_name =(new StringBuffer("").append(xmlHashMap.get("EMAIL_ACTION_NAME")).toString());
			else if (objectkey.equals("Action"))
				  action_name = (new StringBuffer("").append(xmlHashMap.get("ACTION_NAME")).toString());
			debuglog(CLASS_ID,new StringBuffer("action_name").append(action_name).toString());
                      	Iupmoduleversion iupmoduleversion=new Iupmoduleversion();	
			// The same process methods as import run in the same order. The action row comes first
			// so it can supply the id for the child sections.
			int action_id1=processActionDetails(connection,xmlHashMap,enterprise_id,objectkey);
			if (action_id1==0) 
				return;
			functionId="IUP-ACTION-PARAMETERS";
			uitagLabels = createstringarray(connection,functionId);
		       	al=null;
		   	al=getXMLHashMap(topElement,uitagLabels,"PARAMETER",connection,functionId);	
		   	debuglog(CLASS_ID,new StringBuffer("no of parameters=").append(al.size()).toString());
		   	for (int i=0;i<=al.size()-1;i++) { // For Each action Parameter
				HashMap xmlhm =(HashMap)al.get(i);
				processActionParametersDB(connection,CleanHashmap(xmlhm,uitagLabels),action_id1,enterprise_id);
		  	}
			functionId="IUP-ACTION-REPORTS";
			uitagLabels = createstringarray(connection,functionId);
		      	al=null;
			al=getXMLHashMap(topElement,uitagLabels,"ASSOCIATED_INFOLET",connection,functionId);
           		debuglog(CLASS_ID,new StringBuffer("no of associated REPORTS=").append(al.size()).toString());
           		for (int i=0;i<=al.size()-1;i++) { // For Each associated report
                	HashMap xmlhm =(HashMap)al.get(i);
                	processActionReportsDB(connection,CleanHashmap(xmlhm,uitagLabels),action_id1,enterprise_id);
		   	}
			functionId="IUP-ACTION-METRIC-PARAMETERS";
			uitagLabels = createstringarray(connection,functionId);
			al=null;
			al=getXMLHashMap(topElement,uitagLabels,"ASSOCIATED_INFOLET_PARAMETER",connection,functionId);	
			debuglog(CLASS_ID,new StringBuffer("no of associated parameters=").append(al.size()).toString());
		  	for (int i=0;i<=al.size()-1;i++) { // For Each associated parameter
		  		HashMap xmlhm =(HashMap)al.get(i);
				processAssociatedMetricParametersDB(connection,CleanHashmap(xmlhm,uitagLabels),action_id1,enterprise_id);
		  	}
			// Removes the version record for versionNumber and this action once all sections have
			// been processed.
			iupmoduleversion.deleteVersionRecord(connection,versionId,action_id1,versionNumber,objectkey);
		} catch (Exception e) {
			 errorlog(CLASS_ID,"Uninstalling Action-"+objectkey,"Uninstall",""+e);		
		}	
	}
	/**
	 * 
	 * @param connection
	 * @param action_id
	 * @param enterpriseid
	 * @param versionId
	 * @param versionNumber
	 * @param objectkey
	 */
  	
	public void  deleteActionObject(Connection connection,int action_id, int enterpriseid, int versionId, 
		double versionNumber,String objectkey){
		try {
			// The action id is concatenated into the statement as an integer.
			String query =new  StringBuffer("DELETE FROM si_actions where action_id=")
				         .append(action_id).
				         append("").toString();
debuglog(CLASS_ID,query);			
  			SQLHelper.executeUpdate(connection,query);
		        // Clear Parameters
        		if (action_id>0){
    				// Parameters are deleted only for a positive id, so an id of 0 or less removes
    				// nothing from SI_PARAMETERS.
    				String query2 =new  StringBuffer("DELETE FROM si_parameters where action_id=")
    				         .append(action_id).
    				         append("").toString();
			debuglog(CLASS_ID,query2);			
			  	SQLHelper.executeUpdate(connection,query2);
        		}
		  	      // One commit covers both deletes. If the second delete throws, the catch logs it
		  	      // and this method commits neither.
		  	      connection.commit();
			Iupmoduleversion iupmoduleversion=new Iupmoduleversion();	
	  		// The version record is removed after the commit, using the version id and version
	  		// number passed in.
	  		iupmoduleversion.deleteVersionRecord(connection,versionId,action_id,versionNumber,objectkey);
	  	}catch (SQLException se){
			errorlog(CLASS_ID,"Uninstalling -Deleting Action-"+objectkey,"Delete",""+se);		
		}catch (Exception a){
			errorlog(CLASS_ID,"Uninstalling -Deleting Action-"+objectkey,"Delete",""+a);
		}
	}
	/**
	 * 
	 * @param connection
	 * @param moduleId
	 * @param fileName
	 * @param objectkey
	 * @param compName
	 * @param enterpriseid
	 * @param versionId
	 * @param versionNumber
	 * @param xmlpath
	 * @return
	 */
	public boolean importObject(Connection connection,int moduleId,String fileName,String objectkey,String compName,int enterpriseid,int versionId,double versionNumber,String xmlpath){
		// Always false; the outcome shows only in the logs and in process_status.
		boolean status=false;
		// Sets the enterpriseid field that createResultXML and the section methods read in their
		// queries, so it must be assigned before the import starts.
		this.enterpriseid=enterpriseid;
		importActionObject(connection,fileName,enterpriseid,versionId,versionNumber,objectkey);
		return status;
	}
	/**
    	* This method will be called to uninstall a respective Action and return back with appropriate status
    	* @param connection
    	* @param fileName
    	* @param objectkey
     	* @param compName
     	* @param enterpriseid
     	* @param versionId
    	* @param moduleVersionNumber
     	* @param xmlPath
     	* @param moduleName
     	* @param moduleId
     	* @param versionNumber
     	* @return
 	*/
	public boolean uninstallObject(Connection connection,String fileName,String objectkey,String compName,int enterpriseid,int versionId,double moduleVersionNumber,String xmlPath,String moduleName,int moduleId,double versionNumber){
		boolean status=false;
		this.enterpriseid=enterpriseid;
		// versionNumber, not moduleVersionNumber, is passed on to the version record deletion.
		uninstallActionObject(connection,fileName,enterpriseid,versionId,versionNumber,objectkey);
		return status;
	}
        /**
         * 
         * @param connection
         * @param moduleName
         * @param objectkey
         * @param compName
         * @param enterpriseid
         * @param moduleversionId
         * @param corVersion
         * @param xmlPath
         * @param versionName
         * @param actionId
         * @param versionNumber
         * @return
         */
         public boolean deleteObject(Connection connection,String moduleName,String objectkey,String compName,int enterpriseid,int moduleversionId,double corVersion,
         	String xmlPath,String versionName,int actionId,double versionNumber)
         {
                 boolean status=false;
                 this.enterpriseid=enterpriseid;
                 // moduleversionId is passed as the version id and actionId identifies the rows;
                 // no file is read.
                 deleteActionObject(connection,actionId,enterpriseid,moduleversionId,versionNumber,objectkey);
                 return status;
         }
         /**
     	* This method will be called to check whether the respective Action needs to be processed
     	* @param connection
     	* @param filename
     	* @param objecttype
     	* @return
 	*/
	public boolean getObjectExecutionPlan(Connection connection,String filename,String objecttype)
	{
		boolean status=false;
         	// Writes the .result file as a side effect, using the enterpriseid field as currently
         	// set, since this method does not assign it. It returns true only when
         	// checkProcessRequired reports that the merged root needs processing.
         	if (!checkProcessRequired(parseSysmtemiXML(createResultXML(connection,filename,objecttype)).getDocumentElement()))
				return status;
		return true;
	}
}
