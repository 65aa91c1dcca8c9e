/*
 * Imports one action spec XML file: copyMain builds an ImportAction for a file, processAction
 * parses it, and processActionDetails branches on the root tag (RUN_INFOLET_ACTION_SPEC,
 * ACTION_SPEC or EMAIL_ACTION_SPEC). Each branch flattens the root's child elements into a map,
 * turning names into ids, dates into 'mm dd yyyy hh:mi' text and labels into codes, then runs
 * process_action and its companion procedures. Associated-infolet parameters and PARAMETER
 * elements are then written against the returned action id. The connection field is opened at the
 * start of each import method and closed at its end or on an early return, and each procedure call
 * is committed or rolled back on its own error code.
 */
package com.fendatix.workflow.migrate;

import com.fendatix.systemi.client.servlet.servant.EscapeHelper;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import java.sql.Clob;
import java.sql.Types;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One instance serves one import: it keeps the file name, the connection of the running import and
 * the version number read from the spec, and the import methods share them through these fields.
 * parseSysmtemiXML is called unqualified, so it comes from the SystemiParser side. Because each
 * procedure call is committed separately, a failure in a later step leaves the rows of earlier
 * steps in place.
 */
public class ImportAction extends SystemiParser  {
	 protected static final String CLASS_ID = "action";
	 /**
	  * Set once by the constructor and read by processAction; when it is null nothing is parsed
	  * and the import returns 0.
	  */
	 private String XML_filename = null;
	 /**
	  * Static, so it counts over every instance in the JVM: copyMain adds one for each import that
	  * returns a nonzero action id, and TotalObjectImported passes the total on. Nothing in this
	  * class resets it.
	  */
	 public static int nSuccess = 0;
     /**
      * Source of the connection that each import method opens into the connection field.
      */
     CreateDbConnection connect = new CreateDbConnection();
 	 /**
 	  * Shared by the import methods, UpdateApplicationCode (which gets it as an argument) and
 	  * closeConnection. Each import method overwrites it at its start, so the methods of one
 	  * instance must not run at the same time.
 	  */
 	 Connection connection  = null;
 	 /**
 	  * Call text for process_action with 26 placeholders, one for each entry of action_infolet.
 	  */
 	 private static String STORED_PROC_NAME_ACTION = "call si_alert_sv.process_action(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	 /**
	  * Call text for process_action_details with 25 placeholders, one for each entry of
	  * actiondetails.
	  */
	 private static String STORED_PROC_NAME_ACTION_DETAILS="call si_alert_sv.process_action_details(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	 /**
	  * Call text for insert_action_parameter with 18 placeholders, one for each entry of
	  * insert_params.
	  */
	 private static String STORED_PROC_NAME_PARAMETERS ="call si_ems_sv.insert_action_parameter(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	 /**
	  * Call text for process_pf_action with 7 placeholders, one for each entry of pf_action.
	  */
	 private static String STORED_PROC_NAME_PF_ACTION="call si_ems_sv.process_pf_action(?,?,?,?,?,?,?)";
    

      /**
       * Parameter names for process_action, in placeholder order, and the keys the import methods
       * use for their maps. The code reads positions 1, 25 and 26 after execute, which here are
       * action_id, error_code and error_message.
       */
      static String[] action_infolet = { "action_id", "enterprise_name", "action_name", "action_type", "recipient_name", "comments",
								  "recipient_email", "recipient_phone", "recipient_fax", "recipient_page", "recipient_username", "metric_id", "executable_id",
								  "message_text", "message_subject", "corrective_action_id", "start_date", "end_date", "created_by", "last_updated_by", "xml","description","task_id","action_run_type","error_code","error_message" };
	 /**
	  * Filled from the VERSION_NUMBER element while the spec is scanned and handed to the version
	  * record calls in processActionDetails. It stays null when the spec has no such element, and
	  * since it is a field it keeps the last value on an instance that imports twice.
	  */
	 String version_number=null;
      /**
       * One {SQL type, flag} pair for each name in action_infolet, in the same order: 26 pairs.
       * The flag is 2 only at positions 1, 25 and 26, the three values read back after the call;
       * everything else carries 0.
       */
      public static int[][] actionTypes_infolet ={ { Types.INTEGER, 2 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 },
					  					{ Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 0 },
					  					{ Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.DATE, 0 }, { Types.DATE, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 },{Types.VARCHAR,0},
 					  					{ Types.VARCHAR, 0 },{Types.INTEGER,0},{Types.INTEGER,0},{Types.INTEGER,2},{Types.VARCHAR,2}};
                      
                // For Action Details
 	 static String[] actiondetails = { "action_id", "enterprise_id", "recipient_name", "recipient_email", "recipient_phone", "recipient_fax",
	 									  "recipient_page", "recipient_username", "metric_name", "associated_met_id", "x_assoc_report_id", "x_assoc_report_user_id", "executable_id",
										  "message_text","message_subject", "message_priority", "corrective_action_id", "last_updated_by",
										   "task_name", "action_run_type","comments","attachment_option","attachment_type","error_code","error_message" };
     /**
      * One {SQL type, flag} pair for each of the 25 names in actiondetails. Only the last two,
      * error_code and error_message, carry flag 2, and they are what getInt(24) and getString(25)
      * read after the call.
      */
     public static int[][] actiondetailsTypes ={ { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 },
     											 { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, 
	 									 { Types.VARCHAR, 0 }, {Types.VARCHAR,0},{ Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.VARCHAR, 0 },{Types.INTEGER,0},{Types.VARCHAR,0},{Types.INTEGER,0},{Types.INTEGER,0},{Types.INTEGER,2},{Types.VARCHAR,2}};

    // For Parameters Details
 	 static String[] insert_params = { "action_id", "start_date", "end_date", "created_by", "last_updated_by", "comments", "xml",
								  "sequence", "param_name", "param_type", "param_value", "param_mode", "incremental_key", "source_metric_id", "source_metric_seq", "iteration_flag","error_code","error_message" };
     /**
      * One {SQL type, flag} pair for each of the 18 names in insert_params. The last three carry
      * flag 2; the import methods read error_code at 17 and error_message at 18.
      */
     public static int[][] insert_paramtypes ={ {Types.INTEGER,0},{Types.DATE,0},{Types.DATE,0},{Types.INTEGER,0},{Types.INTEGER,0},{Types.VARCHAR,0},{Types.VARCHAR,0},{Types.INTEGER,0},{Types.VARCHAR,0},{Types.INTEGER,0},{Types.VARCHAR,0},{Types.INTEGER,0},{Types.VARCHAR,0},{Types.INTEGER,0},{Types.INTEGER,0},{Types.VARCHAR,2},{Types.INTEGER,2},{Types.VARCHAR,2}};

    // For PF action details
 	 static String[] pf_action = { "mode",
								   "action_id",
 								  "template_name", "x_zaplet_style", "x_zaplet_infolet_id",
							      "error_code","error_message" };
     /**
      * Seven {SQL type, flag} pairs matching pf_action; error_code (6) and error_message (7) carry
      * flag 2 and are read back after the call.
      */
     public static int[][] pf_actiontypes={{Types.VARCHAR,0},{Types.INTEGER,0},{Types.VARCHAR,0},{Types.VARCHAR,0},{Types.INTEGER,0},{Types.INTEGER,2},{Types.VARCHAR,2} };
                                      
      /**
       * Only records the file name; no parsing and no connection happen until processAction.
       */
      public ImportAction(String filename){
    	
    	this.XML_filename=filename;
      }

	/**
	 * Returns the action id produced by processActionDetails, or 0 when the file name is null,
	 * when parsing yields no document, or when the import itself gives 0.
	 */
	public int processAction(String enterpriseName){
		 		
		int action_id=0;
		

        Document doc = null;
		if (this.XML_filename != null) {
			doc = parseSysmtemiXML(this.XML_filename);
		}
		if (doc != null) {
			Element root = doc.getDocumentElement();
			// The check only logs. processActionDetails still runs; with any other root tag none
			// of its three branches matches, so no action is created and actionId stays 0, while
			// the associated-parameter and PARAMETER steps still run with that 0.
			if ((!root.getTagName().equals("ACTION_SPEC")) && (!root.getTagName().equals("RUN_INFOLET_ACTION_SPEC")) && (!root.getTagName().equals("EMAIL_ACTION_SPEC")))   {
				log("The Given xml is  not RUN INFOLET ACTION SPEC And EMAIL ACTION SPEC XML or ACTION_SPEC");
			}
			action_id=processActionDetails(doc,enterpriseName);	
		}
		
		return action_id;
}
     /**
      * Runs copyMain on a fixed local file with a fixed enterprise name, as a standalone entry
      * point.
      */
     public static void main(String[] args) {

    	 String xmlfilepath="D:\\Test-EXPORT\\org_entity\\North Region.xml";
		copyMain(xmlfilepath,"MNC" );
	}
  
	/**
	 * Reports the running nSuccess total to ImportDriver; meaningful only after the copyMain calls
	 * of a run have finished.
	 */
	public static void TotalObjectImported(){
		ImportDriver.TotalObjectImported(nSuccess);
	}

	/**
	 * Makes a new ImportAction per file, so the file name, connection and version number never
	 * leak from one file into the next. Example: three files that return 12, 0 and 15 raise
	 * nSuccess by 2.
	 */
	public static void copyMain(String filename,String ename) {
		      log("Entering into  the ImportAction");
		      int action_id = 0;
			  action_id = new ImportAction(filename).processAction(ename);
			  
			  if(action_id != 0) nSuccess++;
			  
			  log("Genereated Action Id=>"+action_id);
	  }


	  /**
	   * Sets application_code on one row of any table, matched by the given id column and by
	   * ImportDriver.enterpriseid rather than by a parameter. It issues no commit or rollback of
	   * its own, so the update joins whatever transaction the connection is in, and SQL errors are
	   * only logged.
	   */
	  private void   UpdateApplicationCode(Connection connection,String tablename,String appcode,int id, String colname){
			   Statement stmt = null;
			   StringBuffer str = new StringBuffer();
			   // Example: table SI_ACTIONS, code FIN, id 42, column ACTION_ID and enterprise 7
			   // give "update SI_ACTIONS set application_code='FIN' where ACTION_ID=42 and
			   // enterprise_id=7". A null code passes through formatGivenName and becomes '' in
			   // the text.
			   str.append("update "+ tablename + " set application_code='"+formatGivenName(appcode)+"'"+" where " + colname  + "=" +id + " and enterprise_id=" +ImportDriver.enterpriseid +"");
			     try {
						
						String str_final=str.toString();
						stmt = connection.createStatement();
						log(str_final);
						stmt.executeUpdate(str_final);
						stmt.close();
					}
					 catch (SQLException e) {
						 log("SQL EXCEPTION IN EXECUTE1======="+ e.toString());
					}  
					 catch (Exception e) {
						log("EXCEPTION IN EXECUTE======="+ e);
					
					} 
					
			
	  }
        
        /** Imports the action described by the given spec node and returns the generated action id. */
        public int  processflowActionDetails(Node nd,String enterpriseName) {
        	// The node must be an Element; any other node type makes this cast throw before a
        	// connection is opened. Unlike processActionDetails, this path has no version check
        	// and no associated-infolet parameter step.
        	Element ele = (Element) nd;
			HashMap infoletmap  = null;
			String name = null;
			String  email_name=null;
			int infoletId	= 0;
			int actionId	= 0;
			int searchid = 0;
			int cat_id = 0;
			int localeid = 0;
			String version_no= "";
			String type = "SYSTEMI";
			Statement stmt	= null;
			String str_alert = null;
			String  application_code = null;
			
			// Opened into the shared field so that UpdateApplicationCode and the final close work
			// on the same connection; it is closed at the end of this method.
			connection =connect.getDbconnection();
			ResultSet rs1 = null;
			// Enterprise id and audit user ids come from ImportDriver's static state, so that
			// state must be set before any import starts.
			int entrprs_id = ImportDriver.enterpriseid ;
			int createdby  = ImportDriver.createdby;
			int lastupdatedby = ImportDriver.lastupdatedby;
			
			log("  ROOT ELEMENT == " + ele.getTagName());

			// Only direct children of the spec element are scanned here; PARAMETER elements are
			// picked up again by tag name after the branch finishes.
			NodeList chd = ele.getChildNodes();
			String nodeName = null;
			String nodeValue = null;

			HashMap data = new HashMap();
			int chdNum = chd.getLength();
			log("total child="+chdNum);
		
			// Exactly one of the three branches runs, chosen by the spec element's own tag; any
			// other tag skips to the parameter loop with actionId still 0.
			if( ele.getNodeName().equals("RUN_INFOLET_ACTION_SPEC") ) {
				 
				for(int k=0;k< chd.getLength();k++){
					Node subnd = chd.item(k);
					// Text nodes never have children, so whitespace between elements drops out
					// here, and empty elements are skipped, which leaves their key absent from
					// data so later lookups return null.
					if(subnd.hasChildNodes() && (!subnd.getNodeName().equals("PARAMETER") ) ) {
						nodeName = subnd.getNodeName();
						NodeList node = subnd.getChildNodes();
						int nodetype = node.item(0).getNodeType();
						// The first child's value is the element's text when the element holds
						// only text.
						nodeValue = node.item(0).getNodeValue();
						if(nodeName.equals("RUN_INFOLET_ACTION_NAME")) {
							name = nodeValue;
						}
						else if(nodeName.equals("VERSION_NUMBER")) {
							version_number=nodeValue;
						}
						// A second if-chain, independent of the name and version checks above,
						// converts values by element name; each element passes through both
						// chains.
						if(nodeName.equals("APPLICATION_CODE")) {
							application_code =  nodeValue;
						}
						else if(nodeName.equals("INFOLET_NAME")) {
							// Resolves the infolet name to its metric_id within the enterprise.
							// infoletId stays 0 when there is no match, while data keeps the name
							// itself.
							try {
								stmt = connection.createStatement();
								log("SELECT metric_id FROM si_metrics_t WHERE enterprise_id="+entrprs_id+"  and metric_name='"+nodeValue+"'");
								rs1 = stmt.executeQuery("SELECT metric_id FROM si_metrics_t WHERE enterprise_id="+entrprs_id+"  and metric_name='"+formatGivenName(nodeValue)+"'");
								
								if(rs1.next()){
									infoletId = rs1.getInt("metric_id");
								}
								rs1.close();
								stmt.close();
							}
							catch (SQLException e) {
								log("SQL EXCEPTION IN EXECUTE2======="+ e.toString());
							}
							catch (Exception e) {
								log("EXCEPTION IN EXECUTE======="+ e);
							}
						}
						else if(nodeName.equals("START_DATE")) {
							// Reparses the date text with Oracle's to_date, using the session's
							// default date format, and rewrites it as 'mm dd yyyy hh:mi' with a
							// 12-hour clock. Example: text the session reads as 15 March 2020
							// 14:30 becomes "03 15 2020 02:30". With no row or an error, nodeValue
							// keeps the raw text.
							try {
								stmt = connection.createStatement();
								log("SELECT TO_CHAR(to_date('"+nodeValue+"'),'mm dd yyyy hh:mm') as chdate FROM dual ");
								rs1 = stmt.executeQuery("SELECT TO_CHAR(to_date('"+formatGivenName(nodeValue)+"'),'mm dd yyyy hh:mi') as chdate FROM dual ");
								
								if(rs1.next()){
									nodeValue = rs1.getString("chdate");
								}
								rs1.close();
								stmt.close();
							}
							catch (SQLException e) {
								log("SQL EXCEPTION IN EXECUTE3======="+ e.toString());
							}
							catch (Exception e) {
								log("EXCEPTION IN EXECUTE======="+ e);
							}
						}
						else if(nodeName.equals("END_DATE")) {
							try {
								stmt = connection.createStatement();
								log("SELECT TO_CHAR(to_date('"+nodeValue+"'),'mm dd yyyy hh:mm') as chdate FROM dual ");
								rs1 = stmt.executeQuery("SELECT TO_CHAR(to_date('"+formatGivenName(nodeValue)+"'),'mm dd yyyy hh:mi') as chdate FROM dual ");
								
								if(rs1.next()){
									nodeValue = rs1.getString("chdate");
								}
								rs1.close();
								stmt.close();
							}
							catch (SQLException e) {
								log("SQL EXCEPTION IN EXECUTE4======="+ e.toString());
							}
							catch (Exception e) {
								log("EXCEPTION IN EXECUTE======="+ e);
							}
						}

						// Stores the converted value under the element's tag; a tag that appears
						// twice keeps the later value.
						data.put(nodeName, nodeValue);
						log(nodeName+"=>"+"");
					}
				}

				// No action_id is supplied here, so position 1 is left to the procedure, and the
				// id is read back from it. action_type is fixed to "4", action_run_type to "0",
				// and metric_id is the resolved infoletId, "0" when none was found.
				try {
					HashMap map = new HashMap();
					map.put("enterprise_name",enterpriseName);
					map.put("action_name",data.get("RUN_INFOLET_ACTION_NAME"));
					map.put("action_type","4");
					map.put("recipient_name",null);
					map.put("description",data.get("DESCRIPTION"));
					map.put("comments",data.get("COMMENTS"));
					map.put("created_by",String.valueOf(createdby));
					map.put("last_updated_by",String.valueOf(lastupdatedby));
					map.put("recipient_email",null);
					map.put("receipient_phone",null);
					map.put("recipient_fax",null);
					map.put("recipient_page",null);
					map.put("recipient_username",null);
					map.put("metric_id",String.valueOf(infoletId));
					map.put("executable_id","0");
					map.put("message_text",null);
					map.put("message_subject",null);
					map.put("corrective_action_id","0");
					map.put("start_date",data.get("START_DATE"));
					map.put("end_date",data.get("END_DATE"));
					map.put("action_run_type","0");	
					
					log("Executing the procedure process_action");
					CallableStatement cs = SQLHelper.prepareCallableStatement(connection,action_infolet,actionTypes_infolet,STORED_PROC_NAME_ACTION,map,true);
					cs.execute();
					// actionId is read before the error check, so it holds whatever position 1
					// returned even when the call is rolled back.
					int error_no = cs.getInt(25); 
					actionId =cs.getInt(1);
					log("Action id="+actionId);
					String error_alert = cs.getString(26);
					log("error code no.:"+error_no);
					cs.close();
					if (error_no != 0) {
						connection.rollback();
						log("error_alert======="+ error_alert);
					} else {
						connection.commit();
					}
				}
				catch (SQLException e) {
					log("SQL EXCEPTION IN EXECUTE======="+ e.toString());
				}
				catch (Exception e) {
					log("EXCEPTION IN EXECUTE======="+ e);
				}
				
				// process_pf_action gets an empty mode and MESSAGE_NAME as the template; if
				// process_action threw, actionId is still 0 here.
				try {
					HashMap map = new HashMap();
					map.put("action_id",String.valueOf(actionId));
					map.put("mode","");
					map.put("template_name",data.get("MESSAGE_NAME"));
					log("Executing the procedure process_pf_action");
					CallableStatement cs = SQLHelper.prepareCallableStatement(connection,pf_action,pf_actiontypes,STORED_PROC_NAME_PF_ACTION,map,false);
					cs.execute();
					int error_no = cs.getInt(6); 
					String error_alert = cs.getString(7);
					log("error code no.:"+error_no);
					cs.close();
					if (error_no != 0) {
						connection.rollback();
						log("error_alert======="+ error_alert);
					} else {
						connection.commit();
					}
				}
				catch (SQLException e) {
					log("SQL EXCEPTION IN EXECUTE======="+ e.toString());
				}
				catch (Exception e) {
					log("EXCEPTION IN EXECUTE======="+ e);
				}
				// Runs whether or not the earlier calls succeeded; with no APPLICATION_CODE
				// element the code is written as ''.
				try {
					UpdateApplicationCode(connection,"SI_ACTIONS",application_code,actionId, "ACTION_ID");
				}
				catch (Exception e) {
					log("EXCEPTION IN EXECUTE======="+ e);
				}
			}
			else if(ele.getNodeName().equals("ACTION_SPEC") ) {
				
				// Same scan as the run-infolet branch, but the action name comes from ACTION_NAME
				// and the ACTION_TYPE text is turned into a lookup code. This branch has no
				// process_pf_action step.
				for(int k=0;k< chd.getLength();k++){
					Node subnd = chd.item(k);
					if(subnd.hasChildNodes() && (!subnd.getNodeName().equals("PARAMETER") ) ) {
						nodeName = subnd.getNodeName();
						NodeList node = subnd.getChildNodes();
						int nodetype = node.item(0).getNodeType();
						nodeValue = node.item(0).getNodeValue();
						if(nodeName.equals("ACTION_NAME")) {
							name = nodeValue;
						}
						else if(nodeName.equals("VERSION_NUMBER")) {
							version_number=nodeValue;
						}
						if(nodeName.equals("APPLICATION_CODE")) {
							application_code =  nodeValue;
						}
						else if(nodeName.equals("INFOLET_NAME")) {
							try {
								stmt = connection.createStatement();
								rs1 = stmt.executeQuery("SELECT metric_id FROM si_metrics_t WHERE enterprise_id="+entrprs_id+" and metric_name='"+formatGivenName(nodeValue)+"'");
								log("SELECT metric_id FROM si_metrics_t WHERE enterprise_id="+entrprs_id+" and metric_name='"+nodeValue+"'");
								
								if(rs1.next()){
									infoletId = rs1.getInt("metric_id");
								}
								rs1.close();
								stmt.close();
							}
							catch (SQLException e) {
								log("SQL EXCEPTION IN EXECUTE2======="+ e.toString());
							}
							catch (Exception e) {
								log("EXCEPTION IN EXECUTE======="+ e);
							}
						}
						else if(nodeName.equals("START_DATE")) {
							try {
								stmt = connection.createStatement();
								log("SELECT TO_CHAR(to_date('"+nodeValue+"'),'mm dd yyyy hh:mm') as chdate FROM dual ");
								rs1 = stmt.executeQuery("SELECT TO_CHAR(to_date('"+formatGivenName(nodeValue)+"'),'mm dd yyyy hh:mi') as chdate FROM dual ");
								
								if(rs1.next()){
									nodeValue = rs1.getString("chdate");
								}
								rs1.close();
								stmt.close();
							}
							catch (SQLException e) {
								log("SQL EXCEPTION IN EXECUTE3======="+ e.toString());
							}
							catch (Exception e) {
								log("EXCEPTION IN EXECUTE======="+ e);
							}
						}
						else if(nodeName.equals("END_DATE")) {
							try {
								stmt = connection.createStatement();
								log("SELECT TO_CHAR(to_date('"+nodeValue+"'),'mm dd yyyy hh:mm') as chdate FROM dual ");
								rs1 = stmt.executeQuery("SELECT TO_CHAR(to_date('"+formatGivenName(nodeValue)+"'),'mm dd yyyy hh:mi') as chdate FROM dual ");
								
								if(rs1.next()){
									nodeValue = rs1.getString("chdate");
								}
								rs1.close();
								stmt.close();
							}
							catch (SQLException e) {
								log("SQL EXCEPTION IN EXECUTE4======="+ e.toString());
							}
							catch (Exception e) {
								log("EXCEPTION IN EXECUTE======="+ e);
							}
						}
						else if(nodeName.equals("ACTION_TYPE")) {
							// Maps the ACTION_TYPE label to lookup_code in si_lookups under lookup
							// type ACTION_TYPE; an unknown label is kept as text and passed on
							// unchanged.
							try {
								stmt = connection.createStatement();
								log("SELECT lookup_code FROM si_lookups WHERE lookup_type='ACTION_TYPE' and meaning='"+nodeValue+"'");
								rs1 = stmt.executeQuery("SELECT lookup_code FROM si_lookups WHERE lookup_type='ACTION_TYPE' and meaning='"+formatGivenName(nodeValue)+"'");
								
								if(rs1.next()){
									nodeValue = rs1.getString("lookup_code");
								}
								rs1.close();
								stmt.close();
							}
							catch (SQLException e) {
								log("SQL EXCEPTION IN EXECUTE4======="+ e.toString());
							}
							catch (Exception e) {
								log("EXCEPTION IN EXECUTE======="+ e);
							}
						}

						data.put(nodeName, nodeValue);
					}
				}

				// Same map as the run-infolet branch except that action_type is the looked-up code
				// instead of a fixed value.
				try {
					HashMap map = new HashMap();
					map.put("enterprise_name",enterpriseName);
					map.put("action_name",data.get("ACTION_NAME"));
					map.put("action_type",data.get("ACTION_TYPE"));
					map.put("recipient_name",null);
					map.put("description",data.get("DESCRIPTION"));
					map.put("comments",data.get("COMMENTS"));
					map.put("created_by",String.valueOf(createdby));
					map.put("last_updated_by",String.valueOf(lastupdatedby));
					map.put("recipient_email",null);
					map.put("receipient_phone",null);
					map.put("recipient_fax",null);
					map.put("recipient_page",null);
					map.put("recipient_username",null);
					map.put("metric_id",String.valueOf(infoletId));
					map.put("executable_id","0");
					map.put("message_text",null);
					map.put("message_subject",null);
					map.put("corrective_action_id","0");
					map.put("start_date",data.get("START_DATE"));
					map.put("end_date",data.get("END_DATE"));
					map.put("action_run_type","0");	
					
					log("Executing the process_action");
					CallableStatement cs = SQLHelper.prepareCallableStatement(connection,action_infolet,actionTypes_infolet,STORED_PROC_NAME_ACTION,map,true);
					cs.execute();
					int error_no = cs.getInt(25); 
					actionId =cs.getInt(1);
					log("Action id="+actionId);
					String error_alert = cs.getString(26);
					
					log("error code no.:"+error_no);
					cs.close();
					if (error_no != 0) {
						connection.rollback();
						log("error_alert=======" + error_alert);
					} else {
						connection.commit();
					}
				}
				catch (SQLException e) {
					log("SQL EXCEPTION IN EXECUTE======="+ e.toString());
				}
				catch (Exception e) {
					log("EXCEPTION IN EXECUTE======="+ e);
				}
				try {
					UpdateApplicationCode(connection,"SI_ACTIONS",application_code,actionId, "ACTION_ID");
				}
				catch (Exception e) {
					log("EXCEPTION IN EXECUTE======="+ e);
				}
			}
			else if(ele.getNodeName().equals("EMAIL_ACTION_SPEC")) {
				// The flat scan skips PARAMETER, ASSOCIATED_INFOLET and ACTION_TYPE; the last two
				// have nested children and are handled in the else branch below.
				for(int k=0;k< chd.getLength();k++){
					Node subnd = chd.item(k);
					if(subnd.hasChildNodes() && (!subnd.getNodeName().equals("PARAMETER") ) && (!subnd.getNodeName().equals("ASSOCIATED_INFOLET") )&& (!subnd.getNodeName().equals("ACTION_TYPE") )) {
						nodeName = subnd.getNodeName();
						NodeList node = subnd.getChildNodes();
						int nodetype = node.item(0).getNodeType();
						nodeValue = node.item(0).getNodeValue();
						if(nodeName.equals("EMAIL_ACTION_NAME")) {
							email_name = nodeValue;
						}
						else if(nodeName.equals("VERSION_NUMBER")) {
							version_number=nodeValue;
						}
						if(nodeName.equals("APPLICATION_CODE")) {
							application_code =  nodeValue;
						}
						else if(nodeName.equals("DESCRIPTION")) {
							// the description is stored unchanged
						}
						else if(nodeName.equals("PRIORITY")) {
							// Case-sensitive label to code mapping: Medium gives "2", High "0",
							// Low "3"; any other text is stored as written.
							if(nodeValue.equals("Medium"))
							{
								nodeValue = "2";
							}
							else if(nodeValue.equals("High"))
							{
								nodeValue = "0";
							}
							else if(nodeValue.equals("Low"))
							{
								nodeValue = "3";
							}
						}
						else if(nodeName.equals("PUT_REPORT_IN")) {
							// "Email Body" gives "1" and "Attachment" gives "2"; other text passes
							// unchanged.
							if(nodeValue.equals("Email Body"))
							{
								nodeValue = "1";
							}
							else if(nodeValue.equals("Attachment"))
							{
								nodeValue = "2";
							}
						}
						else if(nodeName.equals("ATTACHMENT_TYPE")) {
							// Compared without regard to case, so "html (.HTML)" also gives "6";
							// the five labels map to 5, 6, 10, 7 and 9, and other text passes
							// unchanged.
							if(nodeValue.equalsIgnoreCase("Text (.txt)"))
							{
								nodeValue = "5";
							}
							else if(nodeValue.equalsIgnoreCase("Html (.html)"))
							{
								nodeValue = "6";
							}
							else if(nodeValue.equalsIgnoreCase("XML (.xml)"))
							{
								nodeValue = "10";
							}
							else if(nodeValue.equalsIgnoreCase("Excel (.csv)"))
							{
								nodeValue = "7";
							}
							else if(nodeValue.equalsIgnoreCase("Postscript (.txt)"))
							{
								nodeValue = "9";
							}
						}
						else if(nodeName.equals("INFOLET_NAME")) {
							try {
								stmt = connection.createStatement();
								log("SELECT metric_id FROM si_metrics_t WHERE enterprise_id="+entrprs_id+" and metric_name='"+nodeValue+"'");
								rs1 = stmt.executeQuery("SELECT metric_id FROM si_metrics_t WHERE enterprise_id="+entrprs_id+" and metric_name='"+formatGivenName(nodeValue)+"'");
								
								if(rs1.next()){
									infoletId = rs1.getInt("metric_id");
								}
								rs1.close();
								stmt.close();
							}
							catch (SQLException e) {
								log("SQL EXCEPTION IN EXECUTE======="+ e.toString());
							}
							catch (Exception e) {
								log("EXCEPTION IN EXECUTE======="+ e);
							}
						}
						else if(nodeName.equals("START_DATE")) {
							try {
								stmt = connection.createStatement();
								log("SELECT TO_CHAR(to_date('"+nodeValue+"'),'mm dd yyyy hh:mm') as chdate FROM dual ");
								rs1 = stmt.executeQuery("SELECT TO_CHAR(to_date('"+formatGivenName(nodeValue)+"'),'mm dd yyyy hh:mi') as chdate FROM dual ");
								if(rs1.next()){
									nodeValue = rs1.getString("chdate");
								}
								rs1.close();
								stmt.close();
							}
							catch (SQLException e) {
								log("SQL EXCEPTION IN EXECUTE3======="+ e.toString());
							}
							catch (Exception e) {
								log("EXCEPTION IN EXECUTE======="+ e);
							}
						}
						else if(nodeName.equals("END_DATE")) {
							try {
								stmt = connection.createStatement();
								log("SELECT TO_CHAR(to_date('"+nodeValue+"'),'mm dd yyyy hh:mm') as chdate FROM dual ");
								rs1 = stmt.executeQuery("SELECT TO_CHAR(to_date('"+formatGivenName(nodeValue)+"'),'mm dd yyyy hh:mi') as chdate FROM dual ");
								if(rs1.next()){
									nodeValue = rs1.getString("chdate");
								}
								rs1.close();
								stmt.close();
							}
							catch (SQLException e) {
								log("SQL EXCEPTION IN EXECUTE4======="+ e.toString());
							}
							catch (Exception e) {
								log("EXCEPTION IN EXECUTE======="+ e);
							}
						}
						else if(nodeName.equals("ACTION_RUN_TYPE")) {
							// Maps the run-type label to lookup_code under lookup type
							// ACTION_RUN_TYPE; with no match the label itself is stored.
							try {
								String lookuptype = "ACTION_RUN_TYPE";
								stmt = connection.createStatement();
								rs1 = stmt.executeQuery("SELECT lookup_code FROM si_lookups where lookup_type='"+lookuptype+"' and meaning='"+formatGivenName(nodeValue)+"'") ;
								log("SELECT lookup_code FROM si_lookups where lookup_type='"+lookuptype+"' and meaning='"+nodeValue+"'");
								
								if(rs1.next()){
									nodeValue = rs1.getString("lookup_code");
								}
								rs1.close();
								stmt.close();
							}
							catch (SQLException e) {
								log("SQL EXCEPTION IN EXECUTE=======5"+ e.toString());
							}
							catch (Exception e) {
								log("EXCEPTION IN EXECUTE=======" + e);
							}
						}

						data.put(nodeName, nodeValue);
					}
					else  {
						// Each element child of ASSOCIATED_INFOLET is stored under its own tag in
						// the same flat map, with ASSOCIATED_INFOLET_NAME replaced by its
						// metric_id when found. Several ASSOCIATED_INFOLET elements write the same
						// keys, so the last one wins.
						if(subnd.hasChildNodes() &&  ( subnd.getNodeName().equals("ASSOCIATED_INFOLET") )) {
							
							NodeList asscchd = ((Element)subnd).getChildNodes();
							for(int m=0;m< asscchd.getLength();m++)
							{
								Node subasctnd = asscchd.item(m);
								nodeName = subasctnd.getNodeName();
								if(subasctnd.hasChildNodes() && (subasctnd.getNodeType() == Node.ELEMENT_NODE) ) {
									nodeName = subasctnd.getNodeName();
									NodeList asschd = subasctnd.getChildNodes();
									
									if(asschd.item(0).getNodeType() == Node.TEXT_NODE)
										nodeValue = asschd.item(0).getNodeValue();
									
									if(nodeName.equals("ASSOCIATED_INFOLET_NAME")) {
										try{
											stmt = connection.createStatement();
											log("SELECT metric_id FROM si_metrics_t WHERE enterprise_id="+entrprs_id+" and metric_name='"+nodeValue+"'");
											rs1 = stmt.executeQuery("SELECT metric_id FROM si_metrics_t WHERE enterprise_id="+entrprs_id+" and metric_name='"+formatGivenName(nodeValue)+"'");
											
											if(rs1.next()){
												nodeValue = rs1.getString("metric_id");
											}
											rs1.close();
											stmt.close();
										}
										catch (SQLException e) {
											log("SQL EXCEPTION IN EXECUTE5======="+ e.toString());
										}
										catch (Exception e) {
											log("EXCEPTION IN EXECUTE======="+ e);
										}
									}
									data.put(nodeName, nodeValue);
								}
							}
						}
						else if(subnd.hasChildNodes() && ( subnd.getNodeName().equals("ACTION_TYPE") )) {
							
							// Only TEMPLATE_EMAIL_ACTION_TYPE and EMAIL_ACTION_TYPE children are
							// read. The template variant also resolves ZAPLET_INFOLET_NAME to a
							// metric id; the plain variant stores its children as they are. Their
							// keys share the map with the root's children.
							NodeList asscchd = ((Element)subnd).getChildNodes();
							for(int m=0;m< asscchd.getLength();m++) {
								
								Node subasctnd = asscchd.item(m);
								if(subasctnd.getNodeName().equals("TEMPLATE_EMAIL_ACTION_TYPE")) {
									type = "1";
									
									Node subsubNode = null;
									NodeList chel = ((Element)subasctnd).getChildNodes();
									for(int chnnum=0;chnnum< chel.getLength();chnnum++){
										subsubNode = chel.item(chnnum);
										if(subsubNode.hasChildNodes())
										{
											nodeName = subsubNode.getNodeName();
											NodeList asschd = subsubNode.getChildNodes();
											
											if(asschd.item(0).getNodeType() == Node.TEXT_NODE)
												nodeValue = asschd.item(0).getNodeValue();
											if(nodeName.equals("ZAPLET_INFOLET_NAME")) {
												try{
													stmt = connection.createStatement();
													log("SELECT metric_id FROM si_metrics_t WHERE enterprise_id="+entrprs_id+" and metric_name='"+nodeValue+"'");
													rs1 = stmt.executeQuery("SELECT metric_id FROM si_metrics_t WHERE enterprise_id="+entrprs_id+" and metric_name='"+formatGivenName(nodeValue)+"'");
													
													if(rs1.next()){
														nodeValue = rs1.getString("metric_id");
													}
													rs1.close();
													stmt.close();
												}
												catch (SQLException e) {
													log("SQL EXCEPTION IN EXECUTE5======="+ e.toString());
												}
												catch (Exception e) {
													log("EXCEPTION IN EXECUTE======="+ e);
												}
											}
											data.put(nodeName, nodeValue);
										}
									}
								}
								else{
									if(subasctnd.getNodeName().equals("EMAIL_ACTION_TYPE")) {
										type = "2";
										Node subsubNode = null;
										NodeList chel = ((Element)subasctnd).getChildNodes();
										for(int chnnum=0;chnnum< chel.getLength();chnnum++){
											subsubNode = chel.item(chnnum);
											if(subsubNode.hasChildNodes())
											{
												nodeName = subsubNode.getNodeName();
												NodeList asschd = subsubNode.getChildNodes();
												if(asschd.item(0).getNodeType() == Node.TEXT_NODE)
													nodeValue = asschd.item(0).getNodeValue();
												data.put(nodeName, nodeValue);
											}
										}
									}
								}
							}
						}
					}
				}

				try {
					HashMap map = new HashMap();
					stmt = connection.createStatement();
					// Finds the id of an existing action with the same name in this enterprise and
					// passes it as action_id, so the procedure receives the current id, or "0"
					// when there is none. A missing name reaches the query as an empty string
					// through formatGivenName.
					log("SELECT action_id as abc FROM si_actions WHERE action_name='"+email_name+"' and enterprise_id="+entrprs_id+"");
					rs1 = stmt.executeQuery("SELECT action_id as abc FROM si_actions WHERE action_name='"+formatGivenName(email_name)+"' and enterprise_id="+entrprs_id+"");
					
					if(rs1.next()){
						actionId = rs1.getInt("abc");
					}
					rs1.close();
					stmt.close();
					
					map.put("action_id",String.valueOf(actionId));
					map.put("enterprise_name",enterpriseName);
					map.put("action_name",data.get("EMAIL_ACTION_NAME"));
					map.put("action_type","1");
					map.put("recipient_name",data.get("RECEIPTENT_NAME"));
					map.put("comments",data.get("COMMENTS"));
					map.put("description",data.get("DESCRIPTION"));
					map.put("created_by",String.valueOf(createdby));
					map.put("last_updated_by",String.valueOf(lastupdatedby));
					map.put("recipient_email",data.get("EMAIL_TO"));
					map.put("recipient_phone",data.get("RECEIPIENT_PHONE"));
					map.put("recipient_fax",data.get("RECEIPIENT_FAX"));
					map.put("recipient_page",data.get("RECEIPIENT_PAGE"));
					map.put("recipient_username",data.get("RECEIPIENT_USERNAME"));
					map.put("metric_id",String.valueOf("metricid"));
					map.put("executable_id","0");
					map.put("message_text",data.get("MESSAGE_TEX"));
					map.put("message_subject",data.get("MESSAGE_SUBJECT"));
					map.put("corrective_action_id","0");
					map.put("start_date",data.get("START_DATE"));
					map.put("end_date",data.get("END_DATE"));
					map.put("action_run_type",String.valueOf(data.get("ACTION_RUN_TYPE")));
					
					log("executing the process_action");
					CallableStatement cs = SQLHelper.prepareCallableStatement(connection,action_infolet,actionTypes_infolet,STORED_PROC_NAME_ACTION,map,true);
					cs.execute();
					int error_no = cs.getInt(25); 
					actionId =cs.getInt(1);
					log("Metric Id Generated=>"+infoletId);
					log("Action id="+actionId);
					String error_alert = cs.getString(26);
					
					log("error code no.:"+error_no);
					cs.close();
					if (error_no != 0) {
						connection.rollback();
						log("error_alert=======" + error_alert);
					} 
					else {
						connection.commit();
					}
				}
				catch (SQLException e) {
					log("SQL EXCEPTION IN EXECUTE======="+ e.toString());
				}
				catch (Exception e) {
					log("EXCEPTION IN EXECUTE======="+ e);
				}
				
				// Writes the e-mail details for the action id just returned: associated_met_id is
				// the resolved metric id of ASSOCIATED_INFOLET_NAME (its name if unresolved, null
				// if absent), and priority and attachment fields carry the codes mapped above.
				try {
					CallableStatement cs=null;
					HashMap map = new HashMap();
					map.put("action_id",String.valueOf(actionId));
					map.put("enterprise_id",String.valueOf(entrprs_id));
					map.put("associated_met_id",data.get("ASSOCIATED_INFOLET_NAME"));
					map.put("recipient_name",null);
					map.put("metric_name",null);
					map.put("comments",data.get("COMMENTS"));
					map.put("description",data.get("DESCRPTION"));
					map.put("last_updated_by",String.valueOf(lastupdatedby));
					map.put("recipient_email",data.get("EMAIL_TO"));
					map.put("receipient_phone",null);
					map.put("recipient_fax",null);
					map.put("recipient_page",null);
					map.put("recipient_username",null);
					map.put("executable_id","0");
					map.put("message_text",null);
					map.put("message_subject",data.get("MESSAGE_SUBJECT"));
					map.put("task_name",data.get("TASK_NAME"));
					map.put("corrective_action_id","0");
					map.put("message_priority",data.get("PRIORITY"));
					map.put("attachment_option",data.get("PUT_REPORT_IN"));
					map.put("attachment_type",data.get("ATTACHMENT_TYPE"));
					map.put("action_run_type",String.valueOf(data.get("ACTION_RUN_TYPE")));
					
					log("executing the process_action_details");
					
					cs = SQLHelper.prepareCallableStatement(connection,actiondetails,actiondetailsTypes,STORED_PROC_NAME_ACTION_DETAILS,map,false);
					cs.execute();
					// In this call the error code is at 24 and the message at 25, one lower than
					// in process_action because the list has 25 entries.
					int error_no = cs.getInt(24); 
					log(" Generated Action id="+actionId);
					String error_alert = cs.getString(25);
					log("error code no.:"+error_no);
					cs.close();
					if (error_no != 0) {
						connection.rollback();
						log("error_alert======="+ error_alert);
					} else {
						connection.commit();
					}
				}
				catch (SQLException e) {
					log("SQL EXCEPTION IN EXECUTE======="+ e.toString());
				}
				catch (Exception e) {
					log("EXCEPTION IN EXECUTE======="+ e);
				}
				
				try {
					log(nodeName+"  =>"+nodeValue);
					HashMap map3 = new HashMap();
					map3.put("mode","");
					map3.put("action_id",String.valueOf(actionId));
					map3.put("template_name",data.get("MESSAGE_TEMPLATE"));
					map3.put("x_zaplet_style",data.get("ZAPLET_STYLE"));
					// String.valueOf turns a missing ZAPLET_INFOLET_NAME into the text "null",
					// which is what the procedure then receives.
					map3.put("x_zaplet_infolet_id",String.valueOf(data.get("ZAPLET_INFOLET_NAME")));
					
					log("executing the process_pf_action");
					CallableStatement cs = SQLHelper.prepareCallableStatement(connection,pf_action,pf_actiontypes,STORED_PROC_NAME_PF_ACTION,map3,true);
					cs.execute();
					int error_no = cs.getInt(6); 
					String error_alert = cs.getString(7);
					log("error code no.:"+error_no);
					cs.close();
					
					if (error_no != 0) {
						connection.rollback();
						log("error_alert=======" + error_alert);
					} 
					else {
						connection.commit();
					}
				}
				catch (SQLException e) {
					log("SQL EXCEPTION IN EXECUTE======="+ e.toString());
				}
				catch (Exception e) {
					log("EXCEPTION IN EXECUTE======="+ e);
				}
				try {
					UpdateApplicationCode(connection,"SI_ACTIONS",application_code,actionId, "ACTION_ID");
				}
				catch (Exception e) {
					log("EXCEPTION IN EXECUTE======="+ e);
				}
			}
			
			// getElementsByTagName searches every depth below ele in document order, so PARAMETER
			// elements nested anywhere inside the spec are imported.
			final  NodeList actionParameters = ele.getElementsByTagName("PARAMETER");
			// Holds the metric id from the last INPUT_INFOLET seen and survives across PARAMETER
			// elements. INPUT_INFOLET_COLUMN is resolved against it, so within a PARAMETER the
			// INPUT_INFOLET element must come first; otherwise the column is looked up under the
			// previous parameter's infolet, or null. Here a failed lookup leaves the raw name in
			// it.
			String map_input_infolet = null;
			final int pstlength = actionParameters.getLength();
			log("No. Of Action PARAMETER is=>"+pstlength);
			for (int i = 0; i < actionParameters.getLength(); i++) {
				HashMap nflteparam = new HashMap();
				NodeList subnd = null;

				Element ete = (Element) actionParameters.item(i);
				subnd = ete.getChildNodes();
				for(int k=0;k< subnd.getLength();k++){
					Node subnd1 = subnd.item(k);
					if(subnd1.hasChildNodes() && (subnd1.getNodeType() == Node.ELEMENT_NODE) ) {
						
						nodeName = subnd1.getNodeName();
						NodeList node = subnd1.getChildNodes();
						int nodetype = node.item(0).getNodeType();
						nodeValue = node.item(0).getNodeValue();
						
						// Matches on meaning alone, with no lookup type, so the first si_lookups
						// row with that meaning supplies the code.
						if(nodeName.equals("PARAMETER_TYPE")) {
							try {
								stmt = connection.createStatement();
								rs1 = stmt.executeQuery("SELECT lookup_code FROM si_lookups WHERE meaning='"+formatGivenName(nodeValue)+"'");
								
								if(rs1.next()){
									nodeValue = rs1.getString("lookup_code");
								}
								rs1.close();
								stmt.close();
							}
							catch (SQLException e) {
								log("SQL EXCEPTION IN EXECUTE======="+ e.toString());
							}
							catch (Exception e) {
								log("EXCEPTION IN EXECUTE======="+ e);
							}
						}
						else if(nodeName.equals("INPUT_INFOLET")) {
							try {
								stmt = connection.createStatement();
								log("SELECT metric_id FROM si_metrics_t WHERE metric_name='"+nodeValue+"' and enterprise_id="+entrprs_id+"");
								rs1 = stmt.executeQuery("SELECT metric_id FROM si_metrics_t WHERE metric_name='"+formatGivenName(nodeValue)+"' and enterprise_id="+entrprs_id+"");
								
								if(rs1.next()){
									nodeValue = rs1.getString("metric_id");
								}
								map_input_infolet = nodeValue;
								
								rs1.close();
								stmt.close();
							}
							catch (SQLException e) {
								log("SQL EXCEPTION IN EXECUTE======="+ e.toString());
							}
							catch (Exception e) {
								log("EXCEPTION IN EXECUTE======="+ e);
							}
						}
						if(nodeName.equals("INPUT_INFOLET_COLUMN")) {
							try {
								// PROCESS_INSTANCE_ID and METRIC_ID map to -1 and -2 without a
								// query; any other column name is looked up in si_metric_columns
								// with bound parameters, and the try/finally closes the statement
								// even when the query fails.
								if(nodeValue.equals("PROCESS_INSTANCE_ID"))
								{
									nodeValue = "-1";
								}
								else if (nodeValue.equals("METRIC_ID"))
								{
									nodeValue = "-2";
								}
								else
								{
									log("SELECT column_sequence FROM si_metric_columns WHERE result_column_name='"+nodeValue+"' and metric_id="+map_input_infolet+"");
									PreparedStatement psColumn = connection.prepareStatement("SELECT column_sequence FROM si_metric_columns WHERE result_column_name=? and metric_id=?");
									try {
										psColumn.setString(1, nodeValue);
										psColumn.setString(2, map_input_infolet);
										rs1 = psColumn.executeQuery();
										if(rs1.next()){
											nodeValue = rs1.getString("column_sequence");
										}
										rs1.close();
									}
									finally {
										psColumn.close();
									}
								}
							}
							catch (SQLException e) {
								log("SQL EXCEPTION IN EXECUTE======="+ e.toString());
							}
							catch (Exception e) {
								log("EXCEPTION IN EXECUTE======="+ e);
							}
						}

						if(nodeName.equals("START_DATE")) {
							try {
								stmt = connection.createStatement();
								log("SELECT TO_CHAR(to_date('"+nodeValue+"'),'mm dd yyyy hh:mm') as chdate FROM dual");
								rs1 = stmt.executeQuery("SELECT TO_CHAR(to_date('"+formatGivenName(nodeValue)+"'),'mm dd yyyy hh:mi') as chdate FROM dual");
								
								if(rs1.next()){
									nodeValue = rs1.getString("chdate");
								}
								rs1.close();
								stmt.close();
							}
							catch (SQLException e) {
								log("SQL EXCEPTION IN EXECUTE======="+ e.toString());
							}
							catch (Exception e) {
								log("EXCEPTION IN EXECUTE======="+ e);
							}
						}

						if(nodeName.equals("END_DATE")) {
							try {
								stmt = connection.createStatement();
								log("SELECT TO_CHAR(to_date('"+nodeValue+"'),'mm dd yyyy hh:mm') as enddate FROM dual");
								rs1 = stmt.executeQuery("SELECT TO_CHAR(to_date('"+formatGivenName(nodeValue)+"'),'mm dd yyyy hh:mi') as enddate FROM dual");

								if(rs1.next()){
									nodeValue = rs1.getString("enddate");
								}
								rs1.close();
								stmt.close();
							}
							catch (SQLException e) {
								log("SQL EXCEPTION IN EXECUTE======="+ e.toString());
							}
							catch (Exception e) {
								log("EXCEPTION IN EXECUTE======="+ e);
							}
						}

						// Maps the mode label to lookup_code under lookup type PARAMETER_MODE;
						// with no match the label is kept.
						if(nodeName.equals("PARAMETER_MODE")) {
							try {
								stmt = connection.createStatement();
								log("SELECT lookup_code FROM si_lookups WHERE LOOKUP_TYPE='PARAMETER_MODE' and meaning='"+nodeValue+"'");
								rs1 = stmt.executeQuery("SELECT lookup_code FROM si_lookups WHERE LOOKUP_TYPE='PARAMETER_MODE' and meaning='"+formatGivenName(nodeValue)+"'");
								
								if(rs1.next()){
									nodeValue = rs1.getString("lookup_code");
								}
								rs1.close();
								stmt.close();
							}
							catch (SQLException e) {
								log("SQL EXCEPTION IN EXECUTE======="+ e.toString());
							}
							catch (Exception e) {
								log("EXCEPTION IN EXECUTE======="+ e);
							}
						}
				
						// nflteparam is new for each PARAMETER, so values never carry from one
						// parameter to the next, unlike map_input_infolet.
						nflteparam.put(nodeName,nodeValue);
					}
				}
				// One insert_action_parameter call per PARAMETER element, committed or rolled back
				// by itself, so one bad parameter does not undo the others. source_metric_id and
				// source_metric_seq are the resolved infolet id and column sequence.
				try {
					HashMap map2 = new HashMap();
					map2.put("action_id",String.valueOf(actionId));
					map2.put("start_date",nflteparam.get("START_DATE"));
					map2.put("end_date",nflteparam.get("END_DATE"));
					map2.put("created_by",String.valueOf(createdby));
					map2.put("last_updated_by",String.valueOf(lastupdatedby));
					map2.put("comments",nflteparam.get("COMMENTS"));
					map2.put("xml",nflteparam.get("XML"));
					map2.put("sequence",nflteparam.get("PARAMETER_SEQ"));
					map2.put("param_name",nflteparam.get("PARAMETER_NAME"));
					map2.put("param_type",nflteparam.get("PARAMETER_TYPE"));
					map2.put("param_value",nflteparam.get("PARAM_VALUE"));
					map2.put("param_mode",nflteparam.get("PARAM_MODE"));
					map2.put("incremental_key",nflteparam.get("INCREMENTAL_KEY"));
					map2.put("source_metric_id",nflteparam.get("INPUT_INFOLET"));
					map2.put("source_metric_seq",nflteparam.get("INPUT_INFOLET_COLUMN"));
					map2.put("iteration_flag",nflteparam.get("ITERATE"));
					log("Executing the Procedure ACTION PARAMETERS");
					CallableStatement cs = SQLHelper.prepareCallableStatement(connection,insert_params ,insert_paramtypes ,STORED_PROC_NAME_PARAMETERS,map2,true);
					
					cs.execute();
					int error_no = cs.getInt(17); 
					String error_alert = cs.getString(18);
					log("error code no.:"+error_no);
					cs.close();
					if (error_no != 0) {
						connection.rollback();
						log("error_alert======="+ error_alert);
					} else {
						connection.commit();
					}
				}
				catch (SQLException e) {
					log("SQL EXCEPTION IN EXECUTE======="+ e.toString());
				}
				catch (Exception e) {
					log("EXCEPTION IN EXECUTE======="+ e);
				}
			} 
			// Closes the shared connection; the returned actionId is 0 when process_action never
			// produced an id.
			try { 
				if (connection != null)
					connection.close();
			}catch(Exception ee)
			{ log(" EXCEPTION IN getDbconnection finalle" + ee); }
			
			return actionId;
	      }
      
      
      /** Imports the action spec document, skipping it when the same version is already present. */
      private int  processActionDetails(Document doc,String enterpriseName) {
			
			// Same scan and procedure calls as processflowActionDetails, plus a version check that
			// can end the import early, an ACTION_RUN_TYPE lookup in every branch, report and user
			// ids for e-mail actions, and associated-infolet parameters.
			Element ele = doc.getDocumentElement();
			HashMap infoletmap  = null;
			String name = null;
			String  email_name=null;
			int infoletId	= 0;
			int actionId	= 0;
			int searchid = 0;
			int cat_id = 0;
			int localeid = 0;
			String version_no= "";
			String type = "SYSTEMI";
			Statement stmt	= null;
			String str_alert = null;
			String  application_code = null;
			connection =connect.getDbconnection();
			ResultSet rs1 = null;
			int entrprs_id = ImportDriver.enterpriseid ;
			int createdby  = ImportDriver.createdby;
			int lastupdatedby = ImportDriver.lastupdatedby;
			// user_id and report_id are filled only in the e-mail branch and then passed to
			// process_action_details.
			int user_id = 0;
			int report_id = 0;
			
			log("  ROOT ELEMENT == " + ele.getTagName());

			NodeList chd = ele.getChildNodes();
			String nodeName = null;
			String nodeValue = null;

			HashMap data = new HashMap();
			int chdNum = chd.getLength();
			log("total child="+chdNum);
		
			if( ele.getNodeName().equals("RUN_INFOLET_ACTION_SPEC") ) {
				 
				for(int k=0;k< chd.getLength();k++){
					Node subnd = chd.item(k);
					if(subnd.hasChildNodes() && (!subnd.getNodeName().equals("PARAMETER") ) ) {
						nodeName = subnd.getNodeName();
						NodeList node = subnd.getChildNodes();
						int nodetype = node.item(0).getNodeType();
						nodeValue = node.item(0).getNodeValue();
						if(nodeName.equals("RUN_INFOLET_ACTION_NAME")) {
							name = nodeValue;
						}
						else if(nodeName.equals("VERSION_NUMBER")) {
							version_number=nodeValue;
						}
						if(nodeName.equals("APPLICATION_CODE")) {
							application_code =  nodeValue;
						}
						else if(nodeName.equals("INFOLET_NAME")) {
							try {
								stmt = connection.createStatement();
								log("SELECT metric_id FROM si_metrics_t WHERE enterprise_id="+entrprs_id+"  and metric_name='"+nodeValue+"'");
								rs1 = stmt.executeQuery("SELECT metric_id FROM si_metrics_t WHERE enterprise_id="+entrprs_id+"  and metric_name='"+formatGivenName(nodeValue)+"'");
								
								if(rs1.next()){
									infoletId = rs1.getInt("metric_id");
								}
								rs1.close();
								stmt.close();
							}
							catch (SQLException e) {
								log("SQL EXCEPTION IN EXECUTE2======="+ e.toString());
							}
							catch (Exception e) {
								log("EXCEPTION IN EXECUTE======="+ e);
							}
						}
						else if(nodeName.equals("START_DATE")) {
							try {
								stmt = connection.createStatement();
								log("SELECT TO_CHAR(to_date('"+nodeValue+"'),'mm dd yyyy hh:mm') as chdate FROM dual ");
								rs1 = stmt.executeQuery("SELECT TO_CHAR(to_date('"+formatGivenName(nodeValue)+"'),'mm dd yyyy hh:mi') as chdate FROM dual ");
								
								if(rs1.next()){
									nodeValue = rs1.getString("chdate");
								}
								rs1.close();
								stmt.close();
							}
							catch (SQLException e) {
								log("SQL EXCEPTION IN EXECUTE3======="+ e.toString());
							}
							catch (Exception e) {
								log("EXCEPTION IN EXECUTE======="+ e);
							}
						}
						else if(nodeName.equals("END_DATE")) {
							try {
								stmt = connection.createStatement();
								log("SELECT TO_CHAR(to_date('"+nodeValue+"'),'mm dd yyyy hh:mm') as chdate FROM dual ");
								rs1 = stmt.executeQuery("SELECT TO_CHAR(to_date('"+formatGivenName(nodeValue)+"'),'mm dd yyyy hh:mi') as chdate FROM dual ");
								
								if(rs1.next()){
									nodeValue = rs1.getString("chdate");
								}
								rs1.close();
								stmt.close();
							}
							catch (SQLException e) {
								log("SQL EXCEPTION IN EXECUTE4======="+ e.toString());
							}
							catch (Exception e) {
								log("EXCEPTION IN EXECUTE======="+ e);
							}
						}
						else if(nodeName.equals("ACTION_RUN_TYPE")) {
							try {
								String lookuptype = "ACTION_RUN_TYPE";
								stmt = connection.createStatement();
								rs1 = stmt.executeQuery("SELECT lookup_code FROM si_lookups where lookup_type='"+lookuptype+"' and meaning='"+formatGivenName(nodeValue)+"'") ;
								log("SELECT lookup_code FROM si_lookups where lookup_type='"+lookuptype+"' and meaning='"+nodeValue+"'");
								
								if(rs1.next()){
									nodeValue = rs1.getString("lookup_code");
								}
								log("action run type"+nodeValue);
								rs1.close();
								stmt.close();
							}
							catch (SQLException e) {
								log("SQL EXCEPTION IN EXECUTE=======5"+ e.toString());
							}
							catch (Exception e) {
								log("EXCEPTION IN EXECUTE=======" + e);
							}
						}

						data.put(nodeName, nodeValue);
						log(nodeName+"=>"+"");
					}
				}

				// Version gate: find the existing action of this name (objectId 0 if none), export
				// its current xml, then insert a version record. A result of "1" means this
				// version is already recorded, so the import stops and returns 0 before any
				// procedure runs.
				try {
					HashMap map = new HashMap();
					int objectId = 0;
					try {
						stmt = connection.createStatement();
						
						log("SELECT action_id FROM si_actions WHERE enterprise_id="+entrprs_id+" and action_name='"+data.get("RUN_INFOLET_ACTION_NAME")+"'");
						// String.valueOf makes a missing name the text "null", so the query then
						// looks for an action literally named null.
						rs1 = stmt.executeQuery("SELECT action_id FROM si_actions WHERE enterprise_id="+entrprs_id+" and action_name='"+formatGivenName(String.valueOf(data.get("RUN_INFOLET_ACTION_NAME")))+"'");
						
						if(rs1.next()){
							objectId = rs1.getInt("action_id");
						}
						rs1.close();
						stmt.close();
					}
					catch (SQLException e) {
						log("SQL EXCEPTION IN EXECUTE======="+e.toString());
					}
					catch (Exception e) {
						log("EXCEPTION IN EXECUTE======="+ e);
					}
					// keep the currently configured xml before the version check
					Clob xml_SAVE= ImportDriver.exportGoodConfiguredxml(connection,objectId,"RUN_INFOLET_ACTION");
					
					String version_exist= ImportDriver.insertVersionRecord(connection, "" + data.get("RUN_INFOLET_ACTION_NAME"), "RUN_INFOLET_ACTION", version_number, xml_SAVE);
					// An early return must close the connection itself, since the close at the end
					// of the method is skipped.
					if(version_exist.equals("1")) {
						closeConnection();
						return 0;
					}
					
					map.put("enterprise_name",enterpriseName);
					map.put("action_name",data.get("RUN_INFOLET_ACTION_NAME"));
					map.put("action_type","4");
					map.put("recipient_name",null);
					map.put("description",data.get("DESCRIPTION"));
					map.put("comments",data.get("COMMENTS"));
					map.put("created_by",String.valueOf(createdby));
					map.put("last_updated_by",String.valueOf(lastupdatedby));
					map.put("recipient_email",null);
					map.put("receipient_phone",null);
					map.put("recipient_fax",null);
					map.put("recipient_page",null);
					map.put("recipient_username",null);
					map.put("metric_id",String.valueOf(infoletId));
					map.put("executable_id","0");
					map.put("message_text",null);
					map.put("message_subject",null);
					map.put("corrective_action_id","0");
					map.put("start_date",data.get("START_DATE"));
					map.put("end_date",data.get("END_DATE"));
					// Unlike processflowActionDetails, which sends "0", this passes the looked-up
					// run-type code.
					map.put("action_run_type",String.valueOf(data.get("ACTION_RUN_TYPE")));	
					
					log("Executing the procedure process_action");
					CallableStatement cs = SQLHelper.prepareCallableStatement(connection,action_infolet,actionTypes_infolet,STORED_PROC_NAME_ACTION,map,true);
					cs.execute();
					int error_no = cs.getInt(25); 
					actionId =cs.getInt(1);
					log("Action id="+actionId);
					String error_alert = cs.getString(26);
					log("error code no.:"+error_no);
					cs.close();
					if (error_no != 0) {
						connection.rollback();
						log("error_alert======="+ error_alert);
					} else {
						connection.commit();
					}
					// Links the version record to the id process_action returned; it runs after
					// either the commit or the rollback.
					ImportDriver.updateVersionRecord(connection, "" + data.get("RUN_INFOLET_ACTION_NAME"), "RUN_INFOLET_ACTION", version_number, actionId);
				}
				catch (SQLException e) {
					log("SQL EXCEPTION IN EXECUTE======="+ e.toString());
					// Only in this branch does a failure before an action id exists end the import
					// with 0; the other branches log and carry on with actionId 0.
					if (actionId == 0) {
						closeConnection();
						return 0;
					}
				}
				catch (Exception e) {
					log("EXCEPTION IN EXECUTE======="+ e);
					if (actionId == 0) {
						closeConnection();
						return 0;
					}
				}
				
				try {
					HashMap map = new HashMap();
					map.put("action_id",String.valueOf(actionId));
					map.put("mode","");
					map.put("template_name",data.get("MESSAGE_NAME"));
					log("Executing the procedure process_pf_action");
					CallableStatement cs = SQLHelper.prepareCallableStatement(connection,pf_action,pf_actiontypes,STORED_PROC_NAME_PF_ACTION,map,false);
					cs.execute();
					int error_no = cs.getInt(6); 
					String error_alert = cs.getString(7);
					log("error code no.:"+error_no);
					cs.close();
					if (error_no != 0) {
						connection.rollback();
						log("error_alert======="+ error_alert);
					} else {
						connection.commit();
					}
				}
				catch (SQLException e) {
					log("SQL EXCEPTION IN EXECUTE======="+ e.toString());
				}
				catch (Exception e) {
					log("EXCEPTION IN EXECUTE======="+ e);
				}
				try {
					UpdateApplicationCode(connection,"SI_ACTIONS",application_code,actionId, "ACTION_ID");
				}
				catch (Exception e) {
					log("EXCEPTION IN EXECUTE======="+ e);
				}
			}
			else if(ele.getNodeName().equals("ACTION_SPEC") ) {
				
				// Same element handling as the ACTION_SPEC branch of processflowActionDetails,
				// with an added ACTION_RUN_TYPE lookup.
				for(int k=0;k< chd.getLength();k++){
					Node subnd = chd.item(k);
					if(subnd.hasChildNodes() && (!subnd.getNodeName().equals("PARAMETER") ) ) {
						nodeName = subnd.getNodeName();
						NodeList node = subnd.getChildNodes();
						int nodetype = node.item(0).getNodeType();
						nodeValue = node.item(0).getNodeValue();
						if(nodeName.equals("ACTION_NAME")) {
							name = nodeValue;
						}
						else if(nodeName.equals("VERSION_NUMBER")) {
							version_number=nodeValue;
						}
						if(nodeName.equals("APPLICATION_CODE")) {
							application_code =  nodeValue;
						}
						else if(nodeName.equals("INFOLET_NAME")) {
							try {
								stmt = connection.createStatement();
								rs1 = stmt.executeQuery("SELECT metric_id FROM si_metrics_t WHERE enterprise_id="+entrprs_id+" and metric_name='"+formatGivenName(nodeValue)+"'");
								log("SELECT metric_id FROM si_metrics_t WHERE enterprise_id="+entrprs_id+" and metric_name='"+nodeValue+"'");
								
								if(rs1.next()){
									infoletId = rs1.getInt("metric_id");
								}
								rs1.close();
								stmt.close();
							}
							catch (SQLException e) {
								log("SQL EXCEPTION IN EXECUTE2======="+ e.toString());
							}
							catch (Exception e) {
								log("EXCEPTION IN EXECUTE======="+ e);
							}
						}
						else if(nodeName.equals("START_DATE")) {
							try {
								stmt = connection.createStatement();
								log("SELECT TO_CHAR(to_date('"+nodeValue+"'),'mm dd yyyy hh:mm') as chdate FROM dual ");
								rs1 = stmt.executeQuery("SELECT TO_CHAR(to_date('"+formatGivenName(nodeValue)+"'),'mm dd yyyy hh:mi') as chdate FROM dual ");
								
								if(rs1.next()){
									nodeValue = rs1.getString("chdate");
								}
								rs1.close();
								stmt.close();
							}
							catch (SQLException e) {
								log("SQL EXCEPTION IN EXECUTE3======="+ e.toString());
							}
							catch (Exception e) {
								log("EXCEPTION IN EXECUTE======="+ e);
							}
						}
						else if(nodeName.equals("END_DATE")) {
							try {
								stmt = connection.createStatement();
								log("SELECT TO_CHAR(to_date('"+nodeValue+"'),'mm dd yyyy hh:mm') as chdate FROM dual ");
								rs1 = stmt.executeQuery("SELECT TO_CHAR(to_date('"+formatGivenName(nodeValue)+"'),'mm dd yyyy hh:mi') as chdate FROM dual ");
								
								if(rs1.next()){
									nodeValue = rs1.getString("chdate");
								}
								rs1.close();
								stmt.close();
							}
							catch (SQLException e) {
								log("SQL EXCEPTION IN EXECUTE4======="+ e.toString());
							}
							catch (Exception e) {
								log("EXCEPTION IN EXECUTE======="+ e);
							}
						}
						else if(nodeName.equals("ACTION_TYPE")) {
							try {
								stmt = connection.createStatement();
								log("SELECT lookup_code FROM si_lookups WHERE lookup_type='ACTION_TYPE' and meaning='"+nodeValue+"'");
								rs1 = stmt.executeQuery("SELECT lookup_code FROM si_lookups WHERE lookup_type='ACTION_TYPE' and meaning='"+formatGivenName(nodeValue)+"'");
								
								if(rs1.next()){
									nodeValue = rs1.getString("lookup_code");
								}
								rs1.close();
								stmt.close();
							}
							catch (SQLException e) {
								log("SQL EXCEPTION IN EXECUTE4======="+ e.toString());
							}
							catch (Exception e) {
								log("EXCEPTION IN EXECUTE======="+ e);
							}
						}
						else if(nodeName.equals("ACTION_RUN_TYPE")) {
							try {
								String lookuptype = "ACTION_RUN_TYPE";
								stmt = connection.createStatement();
								rs1 = stmt.executeQuery("SELECT lookup_code FROM si_lookups where lookup_type='"+lookuptype+"' and meaning='"+formatGivenName(nodeValue)+"'") ;
								log("SELECT lookup_code FROM si_lookups where lookup_type='"+lookuptype+"' and meaning='"+nodeValue+"'");
								
								if(rs1.next()){
									nodeValue = rs1.getString("lookup_code");
								}
								log("action run type"+nodeValue);
								rs1.close();
								stmt.close();
							}
							catch (SQLException e) {
								log("SQL EXCEPTION IN EXECUTE=======5"+ e.toString());
							}
							catch (Exception e) {
								log("EXCEPTION IN EXECUTE=======" + e);
							}
						}

						data.put(nodeName, nodeValue);
					}
				}

				// Same version gate as the run-infolet branch, keyed by ACTION_NAME and object
				// type ACTION; if "1" comes back nothing is written.
				try {
					HashMap map = new HashMap();
					int objectId = 0;
					try {
						stmt = connection.createStatement();
						
						log("SELECT action_id FROM si_actions WHERE enterprise_id="+entrprs_id+" and action_name='"+data.get("ACTION_NAME")+"'");
						rs1 = stmt.executeQuery("SELECT action_id FROM si_actions WHERE enterprise_id="+entrprs_id+" and action_name='"+formatGivenName(String.valueOf(data.get("ACTION_NAME")))+"'");
						
						if(rs1.next()){
							objectId = rs1.getInt("action_id");
						}
						rs1.close();
						stmt.close();
					}
					catch (SQLException e) {
						log("SQL EXCEPTION IN EXECUTE======="+e.toString());
					}
					catch (Exception e) {
						log("EXCEPTION IN EXECUTE======="+ e);
					}
					// keep the currently configured xml before the version check
					Clob xml_SAVE= ImportDriver.exportGoodConfiguredxml(connection,objectId,"ACTION");
					
					String version_exist= ImportDriver.insertVersionRecord(connection, "" + data.get("ACTION_NAME"), "ACTION", version_number, xml_SAVE);
					if(version_exist.equals("1")) {
						closeConnection();
						return 0;
					}
					
					map.put("enterprise_name",enterpriseName);
					map.put("action_name",data.get("ACTION_NAME"));
					map.put("action_type",data.get("ACTION_TYPE"));
					map.put("recipient_name",null);
					map.put("description",data.get("DESCRIPTION"));
					map.put("comments",data.get("COMMENTS"));
					map.put("created_by",String.valueOf(createdby));
					map.put("last_updated_by",String.valueOf(lastupdatedby));
					map.put("recipient_email",null);
					map.put("receipient_phone",null);
					map.put("recipient_fax",null);
					map.put("recipient_page",null);
					map.put("recipient_username",null);
					map.put("metric_id",String.valueOf(infoletId));
					map.put("executable_id","0");
					map.put("message_text",null);
					map.put("message_subject",null);
					map.put("corrective_action_id","0");
					map.put("start_date",data.get("START_DATE"));
					map.put("end_date",data.get("END_DATE"));
					map.put("action_run_type",String.valueOf(data.get("ACTION_RUN_TYPE")));	
					
					log("Executing the process_action");
					CallableStatement cs = SQLHelper.prepareCallableStatement(connection,action_infolet,actionTypes_infolet,STORED_PROC_NAME_ACTION,map,true);
					cs.execute();
					int error_no = cs.getInt(25); 
					actionId =cs.getInt(1);
					log("Action id="+actionId);
					String error_alert = cs.getString(26);
					log("error code no.:"+error_no);
					cs.close();
					if (error_no != 0) {
						connection.rollback();
						log("error_alert======="+ error_alert);
					} else {
						connection.commit();
					}
					// Ties the recorded version to the new action id.
					ImportDriver.updateVersionRecord(connection, "" + data.get("ACTION_NAME"), "ACTION", version_number, actionId);
				}
				catch (SQLException e) {
					log("SQL EXCEPTION IN EXECUTE======="+ e.toString());
				}
				catch (Exception e) {
					log("EXCEPTION IN EXECUTE======="+ e);
				}
				try {
					UpdateApplicationCode(connection,"SI_ACTIONS",application_code,actionId, "ACTION_ID");
				}
				catch (Exception e) {
					log("EXCEPTION IN EXECUTE======="+ e);
				}
			}
			else if(ele.getNodeName().equals("EMAIL_ACTION_SPEC")) {
				// Same nested handling of ASSOCIATED_INFOLET and ACTION_TYPE as in
				// processflowActionDetails; the difference lies in the database steps after the
				// scan.
				for(int k=0;k< chd.getLength();k++){
					Node subnd = chd.item(k);
					if(subnd.hasChildNodes() && (!subnd.getNodeName().equals("PARAMETER") ) && (!subnd.getNodeName().equals("ASSOCIATED_INFOLET") )&& (!subnd.getNodeName().equals("ACTION_TYPE") )) {
						nodeName = subnd.getNodeName();
						NodeList node = subnd.getChildNodes();
						int nodetype = node.item(0).getNodeType();
						nodeValue = node.item(0).getNodeValue();
						if(nodeName.equals("EMAIL_ACTION_NAME")) {
							email_name = nodeValue;
						}
						else if(nodeName.equals("VERSION_NUMBER")) {
							version_number=nodeValue;
						}
						if(nodeName.equals("APPLICATION_CODE")) {
							application_code =  nodeValue;
						}
						else if(nodeName.equals("DESCRIPTION")) {
							// the description is stored unchanged
						}
						else if(nodeName.equals("PRIORITY")) {
							if(nodeValue.equals("Medium"))
							{
								nodeValue = "2";
							}
							else if(nodeValue.equals("High"))
							{
								nodeValue = "0";
							}
							else if(nodeValue.equals("Low"))
							{
								nodeValue = "3";
							}
						}
						else if(nodeName.equals("PUT_REPORT_IN")) {
							if(nodeValue.equals("Email Body"))
							{
								nodeValue = "1";
							}
							else if(nodeValue.equals("Attachment"))
							{
								nodeValue = "2";
							}
						}
						else if(nodeName.equals("ATTACHMENT_TYPE")) {
							if(nodeValue.equalsIgnoreCase("Text (.txt)"))
							{
								nodeValue = "5";
							}
							else if(nodeValue.equalsIgnoreCase("Html (.html)"))
							{
								nodeValue = "6";
							}
							else if(nodeValue.equalsIgnoreCase("XML (.xml)"))
							{
								nodeValue = "10";
							}
							else if(nodeValue.equalsIgnoreCase("Excel (.csv)"))
							{
								nodeValue = "7";
							}
							else if(nodeValue.equalsIgnoreCase("Postscript (.txt)"))
							{
								nodeValue = "9";
							}
						}
						else if(nodeName.equals("INFOLET_NAME")) {
							try {
								stmt = connection.createStatement();
								log("SELECT metric_id FROM si_metrics_t WHERE enterprise_id="+entrprs_id+" and metric_name='"+nodeValue+"'");
								rs1 = stmt.executeQuery("SELECT metric_id FROM si_metrics_t WHERE enterprise_id="+entrprs_id+" and metric_name='"+formatGivenName(nodeValue)+"'");
								
								if(rs1.next()){
									infoletId = rs1.getInt("metric_id");
								}
								rs1.close();
								stmt.close();
							}
							catch (SQLException e) {
								log("SQL EXCEPTION IN EXECUTE======="+ e.toString());
							}
							catch (Exception e) {
								log("EXCEPTION IN EXECUTE======="+ e);
							}
						}
						else if(nodeName.equals("START_DATE")) {
							try {
								stmt = connection.createStatement();
								log("SELECT TO_CHAR(to_date('"+nodeValue+"'),'mm dd yyyy hh:mm') as chdate FROM dual ");
								rs1 = stmt.executeQuery("SELECT TO_CHAR(to_date('"+formatGivenName(nodeValue)+"'),'mm dd yyyy hh:mi') as chdate FROM dual ");
								if(rs1.next()){
									nodeValue = rs1.getString("chdate");
								}
								rs1.close();
								stmt.close();
							}
							catch (SQLException e) {
								log("SQL EXCEPTION IN EXECUTE3======="+ e.toString());
							}
							catch (Exception e) {
								log("EXCEPTION IN EXECUTE======="+ e);
							}
						}
						else if(nodeName.equals("END_DATE")) {
							try {
								stmt = connection.createStatement();
								log("SELECT TO_CHAR(to_date('"+nodeValue+"'),'mm dd yyyy hh:mm') as chdate FROM dual ");
								rs1 = stmt.executeQuery("SELECT TO_CHAR(to_date('"+formatGivenName(nodeValue)+"'),'mm dd yyyy hh:mi') as chdate FROM dual ");
								if(rs1.next()){
									nodeValue = rs1.getString("chdate");
								}
								rs1.close();
								stmt.close();
							}
							catch (SQLException e) {
								log("SQL EXCEPTION IN EXECUTE4======="+ e.toString());
							}
							catch (Exception e) {
								log("EXCEPTION IN EXECUTE======="+ e);
							}
						}
						else if(nodeName.equals("ACTION_RUN_TYPE")) {
							try {
								String lookuptype = "ACTION_RUN_TYPE";
								stmt = connection.createStatement();
								rs1 = stmt.executeQuery("SELECT lookup_code FROM si_lookups where lookup_type='"+lookuptype+"' and meaning='"+formatGivenName(nodeValue)+"'") ;
								log("SELECT lookup_code FROM si_lookups where lookup_type='"+lookuptype+"' and meaning='"+nodeValue+"'");
								
								if(rs1.next()){
									nodeValue = rs1.getString("lookup_code");
								}
								log("action run type"+nodeValue);
								rs1.close();
								stmt.close();
							}
							catch (SQLException e) {
								log("SQL EXCEPTION IN EXECUTE=======5"+ e.toString());
							}
							catch (Exception e) {
								log("EXCEPTION IN EXECUTE=======" + e);
							}
						}

						data.put(nodeName, nodeValue);
					}
					else  {
						if(subnd.hasChildNodes() &&  ( subnd.getNodeName().equals("ASSOCIATED_INFOLET") )) {
							
							NodeList asscchd = ((Element)subnd).getChildNodes();
							for(int m=0;m< asscchd.getLength();m++)
							{
								Node subasctnd = asscchd.item(m);
								nodeName = subasctnd.getNodeName();
								if(subasctnd.hasChildNodes() && (subasctnd.getNodeType() == Node.ELEMENT_NODE) ) {
									nodeName = subasctnd.getNodeName();
									NodeList asschd = subasctnd.getChildNodes();
									
									if(asschd.item(0).getNodeType() == Node.TEXT_NODE)
										nodeValue = asschd.item(0).getNodeValue();
									
									if(nodeName.equals("ASSOCIATED_INFOLET_NAME")) {
										try{
											stmt = connection.createStatement();
											log("SELECT metric_id FROM si_metrics_t WHERE enterprise_id="+entrprs_id+" and metric_name='"+nodeValue+"'");
											rs1 = stmt.executeQuery("SELECT metric_id FROM si_metrics_t WHERE enterprise_id="+entrprs_id+" and metric_name='"+formatGivenName(nodeValue)+"'");
											
											if(rs1.next()){
												nodeValue = rs1.getString("metric_id");
											}
											rs1.close();
											stmt.close();
										}
										catch (SQLException e) {
											log("SQL EXCEPTION IN EXECUTE5======="+ e.toString());
										}
										catch (Exception e) {
											log("EXCEPTION IN EXECUTE======="+ e);
										}
									}
									data.put(nodeName, nodeValue);
								}
							}
						}
						else if(subnd.hasChildNodes() && ( subnd.getNodeName().equals("ACTION_TYPE") )) {
							
							NodeList asscchd = ((Element)subnd).getChildNodes();
							for(int m=0;m< asscchd.getLength();m++) {
								
								Node subasctnd = asscchd.item(m);
								if(subasctnd.getNodeName().equals("TEMPLATE_EMAIL_ACTION_TYPE")) {
									type = "1";
									
									Node subsubNode = null;
									NodeList chel = ((Element)subasctnd).getChildNodes();
									for(int chnnum=0;chnnum< chel.getLength();chnnum++){
										subsubNode = chel.item(chnnum);
										if(subsubNode.hasChildNodes())
										{
											nodeName = subsubNode.getNodeName();
											NodeList asschd = subsubNode.getChildNodes();
											
											if(asschd.item(0).getNodeType() == Node.TEXT_NODE)
												nodeValue = asschd.item(0).getNodeValue();
											if(nodeName.equals("ZAPLET_INFOLET_NAME")) {
												try{
													stmt = connection.createStatement();
													log("SELECT metric_id FROM si_metrics_t WHERE enterprise_id="+entrprs_id+" and metric_name='"+nodeValue+"'");
													rs1 = stmt.executeQuery("SELECT metric_id FROM si_metrics_t WHERE enterprise_id="+entrprs_id+" and metric_name='"+formatGivenName(nodeValue)+"'");
													
													if(rs1.next()){
														nodeValue = rs1.getString("metric_id");
													}
													rs1.close();
													stmt.close();
												}
												catch (SQLException e) {
													log("SQL EXCEPTION IN EXECUTE5======="+ e.toString());
												}
												catch (Exception e) {
													log("EXCEPTION IN EXECUTE======="+ e);
												}
											}
											data.put(nodeName, nodeValue);
										}
									}
								}
								else{
									if(subasctnd.getNodeName().equals("EMAIL_ACTION_TYPE")) {
										type = "2";
										Node subsubNode = null;
										NodeList chel = ((Element)subasctnd).getChildNodes();
										for(int chnnum=0;chnnum< chel.getLength();chnnum++){
											subsubNode = chel.item(chnnum);
											if(subsubNode.hasChildNodes())
											{
												nodeName = subsubNode.getNodeName();
												NodeList asschd = subsubNode.getChildNodes();
												if(asschd.item(0).getNodeType() == Node.TEXT_NODE)
													nodeValue = asschd.item(0).getNodeValue();
												data.put(nodeName, nodeValue);
											}
										}
									}
								}
							}
						}
					}
				}

				// The id of an existing e-mail action with this name feeds both the xml export for
				// the version gate and the action_id passed to process_action.
				try {
					HashMap map = new HashMap();
					stmt = connection.createStatement();
					log("SELECT action_id as abc FROM si_actions WHERE action_name='"+email_name+"' and enterprise_id="+entrprs_id+"");
					rs1 = stmt.executeQuery("SELECT action_id as abc FROM si_actions WHERE action_name='"+formatGivenName(email_name)+"' and enterprise_id="+entrprs_id+"");
					
					if(rs1.next()){
						actionId = rs1.getInt("abc");
					}
					rs1.close();
					stmt.close();
					// keep the currently configured xml before the version check
					Clob xml_SAVE= ImportDriver.exportGoodConfiguredxml(connection,actionId,"EMAIL_ACTION");
					
					String version_exist= ImportDriver.insertVersionRecord(connection, "" + data.get("EMAIL_ACTION_NAME"), "EMAIL_ACTION", version_number, xml_SAVE);
					if(version_exist.equals("1")) {
						closeConnection();
						return 0;
					}
					
					// Appending a missing map value writes the text "null", so a spec without
					// these elements searches for a report and a user literally named null.
					String reportName = new StringBuffer().append("").append(data.get("ASSOCIATED_REPORT_NAME")).toString();
					
					String userName = new StringBuffer().append("").append(data.get("REPORT_USER_NAME")).toString();
					
					PreparedStatement ps = null;
					ResultSet rs = null;
					PreparedStatement ps2 = null;

					// Resolves the report owner's user id within the enterprise; user_id stays 0
					// when nothing matches or the query fails.
					try{
						String sql2 = new StringBuffer("SELECT user_id from si_users_t where enterprise_id=").append(entrprs_id)
							.append(" and user_name='")
							.append(formatGivenName(userName))
							.append("'").toString();
						
						ps = SQLHelper.prepareStatement(connection,sql2);
						if (ps != null) {
							rs  = SQLHelper.executeQuery(connection,ps);
							if (rs.next())
							{
								user_id = rs.getInt(1);
							}

							SQLHelper.closeResultSet(rs);
							SQLHelper.closeStatement(ps);
						}
					} catch (SQLException e) {
						log("SQL EXCEPTION IN EXECUTE====getUserId===" + e.toString());
					}
					catch (Exception e) {
						log("EXCEPTION IN EXECUTE======="+ e);
					} finally {
						SQLHelper.closeResultSet(rs);
						SQLHelper.closeStatement(ps);
					}
					
					// Finds the report with that name among the reports linked to user_id through
					// si_user_reports; report_id stays 0 without a match.
					try {
						String sql12 = new StringBuffer().append("SELECT sr.report_id FROM si_reports_t sr,si_user_reports su ")
							.append(" WHERE sr.report_id=su.report_id and ")
							.append("user_id=")
							.append(user_id)
							.append(" and report_name='")
							.append(formatGivenName(reportName))
							.append("'")
							.toString();
						
						ps2 = SQLHelper.prepareStatement(connection,sql12);
						if (ps2 != null) {
							rs = SQLHelper.executeQuery(connection,ps2);
							if (rs.next())
							{
								report_id = rs.getInt(1);
							}
							
							SQLHelper.closeResultSet(rs);
							SQLHelper.closeStatement(ps2);
						}
					} catch (SQLException e) {
						log("SQL EXCEPTION IN EXECUTE==getLocaleId=======" + e.toString());
					}
					catch (Exception e) {
						log("EXCEPTION IN EXECUTE=======" + e);
					}
					finally {
						SQLHelper.closeResultSet(rs);
						SQLHelper.closeStatement(ps2);
					}
					
					// Passes the existing id found above, or "0", and the resolved infoletId as
					// metric_id.
					map.put("action_id",String.valueOf(actionId));
					map.put("enterprise_name",enterpriseName);
					map.put("action_name",data.get("EMAIL_ACTION_NAME"));
					map.put("action_type","1");
					map.put("recipient_name",data.get("RECEIPTENT_NAME"));
					map.put("comments",data.get("COMMENTS"));
					map.put("description",data.get("DESCRIPTION"));
					map.put("created_by",String.valueOf(createdby));
					map.put("last_updated_by",String.valueOf(lastupdatedby));
					map.put("recipient_email",data.get("EMAIL_TO"));
					map.put("recipient_phone",data.get("RECEIPIENT_PHONE"));
					map.put("recipient_fax",data.get("RECEIPIENT_FAX"));
					map.put("recipient_page",data.get("RECEIPIENT_PAGE"));
					map.put("recipient_username",data.get("RECEIPIENT_USERNAME"));
					map.put("metric_id",String.valueOf(infoletId));
					map.put("executable_id","0");
					map.put("message_text",data.get("MESSAGE_TEX"));
					map.put("message_subject",data.get("MESSAGE_SUBJECT"));
					map.put("corrective_action_id","0");
					map.put("start_date",data.get("START_DATE"));
					map.put("end_date",data.get("END_DATE"));
					map.put("action_run_type",String.valueOf(data.get("ACTION_RUN_TYPE")));
					
					log("executing the process_action");
					CallableStatement cs = SQLHelper.prepareCallableStatement(connection,action_infolet,actionTypes_infolet,STORED_PROC_NAME_ACTION,map,true);
					cs.execute();
					int error_no = cs.getInt(25); 
					actionId =cs.getInt(1);
					log("Metric Id Generated=>"+infoletId);
					log("Action id="+actionId);
					String error_alert = cs.getString(26);
					
					log("error code no.:"+error_no);
					cs.close();
					
					if (error_no != 0) {
						connection.rollback();
						log("error_alert======="+  error_alert);
					} 
					else {
						connection.commit();
					}
					ImportDriver.updateVersionRecord(connection, "" + data.get("EMAIL_ACTION_NAME"), "EMAIL_ACTION", version_number, actionId);
				}
				catch (SQLException e) {
					log("SQL EXCEPTION IN EXECUTE======="+ e.toString());
				}
				catch (Exception e) {
					log("EXCEPTION IN EXECUTE======="+ e);
				}
				
				// Same details call as in processflowActionDetails, plus the resolved report id
				// and report user id.
				try {
					CallableStatement cs=null;
					HashMap map = new HashMap();
					map.put("action_id",String.valueOf(actionId));
					map.put("enterprise_id",String.valueOf(entrprs_id));
					map.put("associated_met_id",data.get("ASSOCIATED_INFOLET_NAME"));
					map.put("x_assoc_report_id",String.valueOf(report_id));
					map.put("x_assoc_report_user_id",String.valueOf(user_id));
					map.put("recipient_name",null);
					map.put("metric_name",null);
					map.put("comments",data.get("COMMENTS"));
					map.put("description",data.get("DESCRPTION"));
					map.put("last_updated_by",String.valueOf(lastupdatedby));
					map.put("recipient_email",data.get("EMAIL_TO"));
					map.put("receipient_phone",null);
					map.put("recipient_fax",null);
					map.put("recipient_page",null);
					map.put("recipient_username",null);
					map.put("executable_id","0");
					map.put("message_text",null);
					map.put("message_subject",data.get("MESSAGE_SUBJECT"));
					map.put("task_name",data.get("TASK_NAME"));
					map.put("corrective_action_id","0");
					map.put("message_priority",data.get("PRIORITY"));
					map.put("attachment_option",data.get("PUT_REPORT_IN"));
					map.put("attachment_type",data.get("ATTACHMENT_TYPE"));
					map.put("action_run_type",String.valueOf(data.get("ACTION_RUN_TYPE")));
					
					log("executing the process_action_details");
					
					cs = SQLHelper.prepareCallableStatement(connection,actiondetails,actiondetailsTypes,STORED_PROC_NAME_ACTION_DETAILS,map,false);
					cs.execute();
					
					int error_no = cs.getInt(24); 
					
					log(" Generated Action id="+actionId);
					String error_alert = cs.getString(25);
					log("error code no.:"+error_no);
					cs.close();
					if (error_no != 0) {
						connection.rollback();
						log("error_alert======="+ error_alert);
					} else {
						connection.commit();
					}
				}
				catch (SQLException e) {
					log("SQL EXCEPTION IN EXECUTE======="+ e.toString());
				}
				catch (Exception e) {
					log("EXCEPTION IN EXECUTE======="+ e);
				}
				
				try {
					log(nodeName+"  =>"+nodeValue);
					HashMap map3 = new HashMap();
					map3.put("mode","");
					map3.put("action_id",String.valueOf(actionId));
					map3.put("template_name",data.get("MESSAGE_TEMPLATE"));
					map3.put("x_zaplet_style",data.get("ZAPLET_STYLE"));
					map3.put("x_zaplet_infolet_id",String.valueOf(data.get("ZAPLET_INFOLET_NAME")));
					
					log("executing the process_pf_action");
					CallableStatement cs = SQLHelper.prepareCallableStatement(connection,pf_action,pf_actiontypes,STORED_PROC_NAME_PF_ACTION,map3,true);
					cs.execute();
					int error_no = cs.getInt(6); 
					
					String error_alert = cs.getString(7);
					log("error code no.:"+error_no);
					cs.close();
					
					if (error_no != 0) {
						connection.rollback();
						log("error_alert=======" + error_alert);
					} 
					else {
						connection.commit();
					}
				}
				catch (SQLException e) {
					log("SQL EXCEPTION IN EXECUTE======="+ e.toString());
				}
				catch (Exception e) {
					log("EXCEPTION IN EXECUTE======="+ e);
				}
				try {
					UpdateApplicationCode(connection,"SI_ACTIONS",application_code,actionId, "ACTION_ID");
				}
				catch (Exception e) {
					log("EXCEPTION IN EXECUTE======="+ e);
				}
			}
			
			// Runs after the branch with its final actionId, before the PARAMETER loop; every
			// exception inside it is swallowed, so a failure here never stops the rest of the
			// import.
			processAssociatedMetricParameters(connection, doc, actionId, entrprs_id);
			
			// Searches the whole document rather than only the root element, so PARAMETER elements
			// at any depth are imported.
			final  NodeList actionParameters = doc.getElementsByTagName("PARAMETER");
			String map_input_infolet = null;
			final int pstlength = actionParameters.getLength();
			log("No. Of Action PARAMETER is=>"+pstlength);
			for (int i = 0; i < actionParameters.getLength(); i++) {
				HashMap nflteparam = new HashMap();
				NodeList subnd = null;

				Element ete = (Element) actionParameters.item(i);
				subnd = ete.getChildNodes();
				for(int k=0;k< subnd.getLength();k++){
					Node subnd1 = subnd.item(k);
					if(subnd1.hasChildNodes() && (subnd1.getNodeType() == Node.ELEMENT_NODE) ) {
						
						nodeName = subnd1.getNodeName();
						NodeList node = subnd1.getChildNodes();
						int nodetype = node.item(0).getNodeType();
						nodeValue = node.item(0).getNodeValue();
						
						if(nodeName.equals("PARAMETER_TYPE")) {
							try {
								stmt = connection.createStatement();
								rs1 = stmt.executeQuery("SELECT lookup_code FROM si_lookups WHERE meaning='"+formatGivenName(nodeValue)+"'");
								
								if(rs1.next()){
									nodeValue = rs1.getString("lookup_code");
								}
								rs1.close();
								stmt.close();
							}
							catch (SQLException e) {
								log("SQL EXCEPTION IN EXECUTE======="+ e.toString());
							}
							catch (Exception e) {
								log("EXCEPTION IN EXECUTE======="+ e);
							}
						}
						else if(nodeName.equals("INPUT_INFOLET")) {
							try {
								stmt = connection.createStatement();
								log("SELECT metric_id FROM si_metrics_t WHERE metric_name='"+nodeValue+"' and enterprise_id="+entrprs_id+"");
								// Compares names in upper case, so the infolet is found whatever
								// its case. map_input_infolet changes only on a hit, so after a
								// miss it still holds the previous parameter's id.
								rs1 = stmt.executeQuery("SELECT metric_id FROM si_metrics_t WHERE upper(metric_name)=upper('"+formatGivenName(nodeValue)+"') and enterprise_id="+entrprs_id+"");
								
								if(rs1.next()){
									nodeValue = rs1.getString("metric_id");
									map_input_infolet = nodeValue;
								}
								
								rs1.close();
								stmt.close();
							}
							catch (SQLException e) {
								log("SQL EXCEPTION IN EXECUTE======="+ e.toString());
							}
							catch (Exception e) {
								log("EXCEPTION IN EXECUTE======="+ e);
							}
						}
						// Same column handling as in processflowActionDetails: -1 and -2 for the
						// two reserved names, otherwise a bound lookup against map_input_infolet.
						if(nodeName.equals("INPUT_INFOLET_COLUMN")) {
							try {
								if(nodeValue.equals("PROCESS_INSTANCE_ID"))
								{
									nodeValue = "-1";
								}
								else if (nodeValue.equals("METRIC_ID"))
								{
									nodeValue = "-2";
								}
								else
								{
									log("SELECT column_sequence FROM si_metric_columns WHERE result_column_name='"+nodeValue+"' and metric_id="+map_input_infolet+"");
									PreparedStatement psColumn = connection.prepareStatement("SELECT column_sequence FROM si_metric_columns WHERE result_column_name=? and metric_id=?");
									try {
										psColumn.setString(1, nodeValue);
										psColumn.setString(2, map_input_infolet);
										rs1 = psColumn.executeQuery();
										if(rs1.next()){
											nodeValue = rs1.getString("column_sequence");
										}
										rs1.close();
									}
									finally {
										psColumn.close();
									}
								}
							}
							catch (SQLException e) {
								log("SQL EXCEPTION IN EXECUTE======="+ e.toString());
							}
							catch (Exception e) {
								log("EXCEPTION IN EXECUTE======="+ e);
							}
						}

						if(nodeName.equals("START_DATE")) {
							try {
								stmt = connection.createStatement();
								log("SELECT TO_CHAR(to_date('"+nodeValue+"'),'mm dd yyyy hh:mm') as chdate FROM dual");
								rs1 = stmt.executeQuery("SELECT TO_CHAR(to_date('"+formatGivenName(nodeValue)+"'),'mm dd yyyy hh:mi') as chdate FROM dual");
								
								if(rs1.next()){
									nodeValue = rs1.getString("chdate");
								}
								rs1.close();
								stmt.close();
							}
							catch (SQLException e) {
								log("SQL EXCEPTION IN EXECUTE======="+ e.toString());
							}
							catch (Exception e) {
								log("EXCEPTION IN EXECUTE======="+ e);
							}
						}

						if(nodeName.equals("END_DATE")) {
							try {
								stmt = connection.createStatement();
								log("SELECT TO_CHAR(to_date('"+nodeValue+"'),'mm dd yyyy hh:mm') as enddate FROM dual");
								rs1 = stmt.executeQuery("SELECT TO_CHAR(to_date('"+formatGivenName(nodeValue)+"'),'mm dd yyyy hh:mi') as enddate FROM dual");

								if(rs1.next()){
									nodeValue = rs1.getString("enddate");
								}
								rs1.close();
								stmt.close();
							}
							catch (SQLException e) {
								log("SQL EXCEPTION IN EXECUTE======="+ e.toString());
							}
							catch (Exception e) {
								log("EXCEPTION IN EXECUTE======="+ e);
							}
						}

						if(nodeName.equals("PARAMETER_MODE")) {
							try {
								stmt = connection.createStatement();
								log("SELECT lookup_code FROM si_lookups WHERE LOOKUP_TYPE='PARAMETER_MODE' and meaning='"+nodeValue+"'");
								rs1 = stmt.executeQuery("SELECT lookup_code FROM si_lookups WHERE LOOKUP_TYPE='PARAMETER_MODE' and meaning='"+formatGivenName(nodeValue)+"'");
								
								if(rs1.next()){
									nodeValue = rs1.getString("lookup_code");
								}
								rs1.close();
								stmt.close();
							}
							catch (SQLException e) {
								log("SQL EXCEPTION IN EXECUTE======="+ e.toString());
							}
							catch (Exception e) {
								log("EXCEPTION IN EXECUTE======="+ e);
							}
						}
				
						nflteparam.put(nodeName,nodeValue);
					}
				}
				// One committed or rolled-back insert_action_parameter call per PARAMETER element,
				// keyed by the action id from the branch above.
				try {
					HashMap map2 = new HashMap();
					map2.put("action_id",String.valueOf(actionId));
					map2.put("start_date",nflteparam.get("START_DATE"));
					map2.put("end_date",nflteparam.get("END_DATE"));
					map2.put("created_by",String.valueOf(createdby));
					map2.put("last_updated_by",String.valueOf(lastupdatedby));
					map2.put("comments",nflteparam.get("COMMENTS"));
					map2.put("xml",nflteparam.get("XML"));
					map2.put("sequence",nflteparam.get("PARAMETER_SEQ"));
					map2.put("param_name",nflteparam.get("PARAMETER_NAME"));
					map2.put("param_type",nflteparam.get("PARAMETER_TYPE"));
					map2.put("param_value",nflteparam.get("PARAM_VALUE"));
					map2.put("param_mode",nflteparam.get("PARAM_MODE"));
					map2.put("incremental_key",nflteparam.get("INCREMENTAL_KEY"));
					map2.put("source_metric_id",nflteparam.get("INPUT_INFOLET"));
					map2.put("source_metric_seq",nflteparam.get("INPUT_INFOLET_COLUMN"));
					map2.put("iteration_flag",nflteparam.get("ITERATE"));
					log("Executing the Procedure ACTION PARAMETERS");
					CallableStatement cs = SQLHelper.prepareCallableStatement(connection,insert_params ,insert_paramtypes ,STORED_PROC_NAME_PARAMETERS,map2,true);
					
					cs.execute();
					int error_no = cs.getInt(17); 
					String error_alert = cs.getString(18);
					log("error code no.:"+error_no);
					cs.close();
					if (error_no != 0) {
						connection.rollback();
						log("error_alert======="+ error_alert);
					} else {
						connection.commit();
					}
				}
				catch (SQLException e) {
					log("SQL EXCEPTION IN EXECUTE======="+ e.toString());
				}
				catch (Exception e) {
					log("EXCEPTION IN EXECUTE======="+ e);
				}
			} 
			// Final close; early returns after the version gate close through closeConnection
			// instead.
			try { 
				if (connection != null)
					connection.close();
			}catch(Exception ee)
			{ log(" EXCEPTION IN getDbconnection finalle" + ee); }
			
			return actionId;
	      }
     
      
    /**
	 * Parses the given file and returns its xml document.
	 * 
	 * @param filename
	 *            - Name of the file
	 */
	public Document getCurrentXMLDocument(String filename) {

		// The local variable shadows the field, so this parses the given file without changing
		// XML_filename.
		String XML_filename = filename;

		Document doc = null;
		if (XML_filename != null) {
			doc = parseSysmtemiXML(XML_filename);
		}
		return doc;
	}
    
    
    /**
	 * Returns the value of the first child of the given node.
	 * 
	 * @param nd
	 *            Node value passed.
	 * @return
	 * 
	 * 	returns node value otherwise null.
	 */
	public String getTheNodeValue(Node nd) {
		String nodevalue = null;
		// For an element whose first child is text this is the text; when the first child is an
		// element the DOM gives null. A null nd throws.
		if (nd.hasChildNodes())
			nodevalue = nd.getChildNodes().item(0).getNodeValue();
		return nodevalue;
	}

	/**
	 * Returns the value of the last element with the given name below the given element.
	 * 
	 * @param ele
	 *            Element passed.
	 * 
	 * @param eleName
	 *            Element name.
	 * @return
	 * 
	 * 	returns node value otherwise null.
	 */
	public String getObjectName(Element ele, String eleName) {

		String objectName = null;
		Node node = null;
		NodeList nodelist = ele.getElementsByTagName(eleName);
		int numSubNodes = nodelist.getLength();
		// getElementsByTagName finds matches at any depth, and each pass overwrites objectName, so
		// the last match in document order wins. Example: two PARAMETER_NAME elements under the
		// node give the second one's text.
		for (int i = 0; i < numSubNodes; i++) {
			node = nodelist.item(i);
			objectName = getTheNodeValue(node);
		}
		return objectName;
    }
    
	  /**
	   * Gathers every ASSOCIATED_INFOLET_PARAMETER as a map and inserts each one under actionId.
	   * All exceptions are swallowed without a log, and the per-row return values are ignored.
	   */
	  public void processAssociatedMetricParameters(Connection connection,Document doc,int actionId, int enterpriseId)
	  {
		  try{
			 ArrayList asParamsList = this.importAssociatedActionparameters(doc);
			 log("No of Associated parameters=="+asParamsList.size());
			 // size - 1 with <= visits every index; an empty list gives -1 and the loop never
			 // runs.
			 int size = asParamsList.size()-1;
			 for(int i=0;i<= size;i++)
			 {
				 HashMap map = (HashMap)asParamsList.get(i);
				 log("data=="+map);
				 processAssociatedMetricParametersDB(connection, map,actionId,enterpriseId);
			 }
			 
		  }
		  catch(Exception e)
		  {
			  
		  }
	  }
	  /**
	   * Walks each ASSOCIATED_INFOLET's children in order: ASSOCIATED_INFOLET_NAME sets the
	   * current name, and each ASSOCIATED_INFOLET_PARAMETER after it becomes a map tagged with
	   * that name. The name variable lives outside the loop, so a parameter that comes before any
	   * name inherits the previous infolet's name, or null for the first one.
	   */
	  public ArrayList importAssociatedActionparameters(Document doc) {

			Node nchild = null;
			String nodename = null;
			
			ArrayList parentActionParams = new ArrayList();
		try{	
				NodeList nlist = doc.getElementsByTagName("ASSOCIATED_INFOLET");
				String obejctName = null;
				for(int i=0;i<nlist.getLength();i++)
				{
					Element ele = (Element) nlist.item(i);
					NodeList plist = ele.getChildNodes();
					for (int k = 0; k < plist.getLength(); k++)
					{
						nchild = plist.item(k);
						nodename = nchild.getNodeName();
				
						if (nodename.equals("ASSOCIATED_INFOLET_NAME"))
						{
							obejctName = getTheNodeValue(nchild);
							log(obejctName);
						}
						else if (nodename.equals("ASSOCIATED_INFOLET_PARAMETER"))
						{
							HashMap map = new HashMap();
											
							// Keys such as COMMENTS, XML and INCREMENTAL_KEY are never put here,
							// so processAssociatedMetricParametersDB reads them as null.
							map.put("ASSOCIATED_INFOLET_NAME", obejctName);
							map.put("PARAMETER_NAME", this.getObjectName((Element) nchild, "PARAMETER_NAME"));
							map.put("PARAMETER_NAME", this.getObjectName((Element) nchild, "PARAMETER_NAME"));
							map.put("PARAMETER_SEQ", this.getObjectName((Element) nchild, "PARAMETER_SEQ"));
							map.put("PARAMETER_TYPE", this.getObjectName((Element) nchild, "PARAMETER_TYPE"));
							map.put("ITERATE", this.getObjectName((Element) nchild, "ITERATE"));
							map.put("INPUT_INFOLET", this.getObjectName((Element) nchild, "INPUT_INFOLET"));
							map.put("INPUT_INFOLET_COLUMN", this.getObjectName((Element) nchild, "INPUT_INFOLET_COLUMN"));
							map.put("START_DATE", this.getObjectName((Element) nchild, "START_DATE"));
							map.put("END_DATE", this.getObjectName((Element) nchild, "END_DATE"));
							map.put("PARAM_VALUE", this.getObjectName((Element) nchild, "PARAM_VALUE"));
							map.put("PARAM_MODE", this.getObjectName((Element) nchild, "PARAM_MODE"));
							map.put("LOV_TYPE", this.getObjectName((Element) nchild, "LOV_TYPE"));
							map.put("PARAM_MANDATORY", this.getObjectName((Element) nchild, "PARAM_MANDATORY"));
							parentActionParams.add(map);
							
						}
					}
				}
				}
			catch(Exception e)
			{
			}
			// Any exception ends the walk early and returns the maps built so far.
			return parentActionParams;
	}
	  /**
	   * Keeps null as null, unlike the StringBuffer appends elsewhere that turn null into the text
	   * "null".
	   */
	  public String getValue(Object obj) {
			String retVal = null;
			if (obj != null) {
				retVal = "" + obj;
			}
			return retVal;
		}
	  /**
	   * Inserts one associated-infolet parameter straight into SI_PARAMETERS with a direct INSERT
	   * rather than a procedure. Returns 0 when the infolet name does not resolve or the insert
	   * hits an SQLException, otherwise actionId, even when a non-SQL error stopped the insert.
	   */
	  public int processAssociatedMetricParametersDB(Connection connection,HashMap hashParams,int actionId,int enterpriseId)
	  {
		  int exe_code=0;
		  CallableStatement cs_ins_action_params=null;
		  try
		  {
			    // Appending a missing name writes "null", which then resolves to no metric and so
			    // to 0.
			    int infoletId = getMetricId(connection, enterpriseId,
						new StringBuffer().append("").append(hashParams.get("ASSOCIATED_INFOLET_NAME")).toString());
			    
			    // An unknown associated infolet skips the row without logging.
			    if (infoletId == 0)
					return 0;
				int initialized = 0;
				
				try {
					// PARAM_MODE must be an integer string; missing or non-numeric text, such as
					// "null", falls back to 0.
					initialized = Integer.parseInt(new StringBuffer().append("").append(hashParams.get("PARAM_MODE"))
							.toString());
				} catch (Exception e) {
					initialized = 0;
				}
				
				// The parameter type and LOV type labels become numeric lookup codes, and the
				// input infolet and its column become a metric id and column sequence; each lookup
				// returns 0 when nothing matches.
				int parameterTypeCode = getLookups(connection,
						"COLUMN_TYPE",new StringBuffer().append("").append(hashParams.get("PARAMETER_TYPE")).toString());
				int mapInputMetricId = getMetricId(connection,enterpriseId,new StringBuffer().append("").append(hashParams.get("INPUT_INFOLET")).toString());
				int mapInputMetricSeq = getMetricSeq(connection,mapInputMetricId,new StringBuffer().append("").append(hashParams.get("INPUT_INFOLET_COLUMN")).toString());
			    int mapFieldtypeCode = getLookups(connection,"FIELD_TYPE",new StringBuffer().append("").append(hashParams.get("LOV_TYPE")).toString());
				
				String startDate = getDate(connection,new StringBuffer().append("").append(hashParams.get("START_DATE")).toString());
				String endDate = getDate(connection,new StringBuffer().append("").append(hashParams.get("END_DATE")).toString());
				
				try
				{
					cs_ins_action_params = null;
					// PARAMETER_SEQ must parse as an integer; otherwise the NumberFormatException
					// lands in the generic catch below, no row is written, and the method still
					// returns actionId.
					int intial_val = Integer.parseInt(new StringBuffer().append("").append(hashParams.get("PARAMETER_SEQ")).toString());
					// Fifteen columns bound by position below: parameter_desc gets an empty
					// string, parameter_mode the parsed mode, drop_down the field-type code,
					// metric_id the associated infolet and action_id the caller's action.
					String sql_ins_action_params = "INSERT INTO SI_PARAMETERS (comments,xml,parameter_name,parameter_type,parameter_desc,parameter_mode,default_value,parameter_mandatory,incremental_key,source_metric_id,source_metric_seq,drop_down,sequence_number,metric_id,action_id) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

					log(sql_ins_action_params);
				
					cs_ins_action_params = connection.prepareCall(sql_ins_action_params);
					cs_ins_action_params.setString(1,getValue(hashParams.get("COMMENTS")));
					cs_ins_action_params.setString(2,getValue(hashParams.get("XML")));
					cs_ins_action_params.setString(3,getValue(hashParams.get("PARAMETER_NAME")));
					cs_ins_action_params.setInt(4,parameterTypeCode);
					cs_ins_action_params.setString(5,"");
					cs_ins_action_params.setInt(6,initialized);
					cs_ins_action_params.setString(7,getValue(hashParams.get("PARAM_VALUE")));
					cs_ins_action_params.setString(8,getValue(hashParams.get("PARAM_MANDATORY")));
					cs_ins_action_params.setString(9,getValue(hashParams.get("INCREMENTAL_KEY")));
					cs_ins_action_params.setInt(10,mapInputMetricId);
					cs_ins_action_params.setInt(11,mapInputMetricSeq);
					cs_ins_action_params.setInt(12,mapFieldtypeCode);
					cs_ins_action_params.setInt(13, intial_val);
					cs_ins_action_params.setInt(14, infoletId);
					cs_ins_action_params.setInt(15, actionId);
					
					cs_ins_action_params.execute();
					// Each row is committed on its own, so rows already inserted stay even if a
					// later one fails.
					connection.commit();
					cs_ins_action_params.close();
				}
				catch(SQLException e)
				{
					  log("Importing  Infolet Parameters.." + hashParams.get("PARAMETER_NAME") + " " + e.toString());
					  return 0;
				}
				catch (Exception e) {
					  log("Importing  Infolet Parameters.."+ hashParams.get("PARAM_NAME"));
				}
				finally{
					// If prepareCall never ran the statement is null and the close throws, which
					// the empty catch absorbs.
					try{cs_ins_action_params.close();}catch(Exception e){}
				}
			
		  }
		  catch(Exception e)
		  {
			  log("Importing  Infolet Parameters.." + hashParams.get("PARAM_NAME"));
		  }
		  finally{
				try{cs_ins_action_params.close();}catch(Exception e){}
			} 
		  return actionId;
	  }
	  /**
	   * Exact name match within the enterprise; returns the first metric_id found, or 0 when there
	   * is no row or the query fails.
	   */
	  public int getMetricId(Connection connection,int enterpriseId, String name) {
			int id = 0;
			
			PreparedStatement ps_GetUserId = null;
			ResultSet rs_rs_GetUserId = null;
			try {
				ps_GetUserId = SQLHelper.prepareStatement(connection,
						new StringBuffer().append("SELECT metric_id from si_metrics_t where enterprise_id=").append(enterpriseId).append(" and metric_name='").append(formatGivenName(name))
								.append("'")

								.toString());
				if (ps_GetUserId != null) {
					rs_rs_GetUserId = SQLHelper.executeQuery(connection, ps_GetUserId);
					if (rs_rs_GetUserId.next()) {
						id = rs_rs_GetUserId.getInt(1);
					}
					SQLHelper.closeResultSet(rs_rs_GetUserId);
					SQLHelper.closeStatement(ps_GetUserId);
				}
			} catch (SQLException e) {
				log("SQL EXCEPTION IN EXECUTE=====getMetricId==" + e.toString());
			} catch (Exception e) {
				log("EXCEPTION IN EXECUTE=======" + e);
			} finally {
				SQLHelper.closeResultSet(rs_rs_GetUserId);
				SQLHelper.closeStatement(ps_GetUserId);
			}
			return id;
		}
	  /**
	   * Null becomes an empty string. When the text contains a single quote (char code 39) it is
	   * passed to EscapeHelper.addChar with the quote as both characters; callers then place the
	   * result inside single quotes in SQL text.
	   */
	  public String formatGivenName(String s) {
	        try {

	            if (s == null)
	                s = "";
	            if (s.indexOf(39) != -1) {
	                s = EscapeHelper.addChar(s, '\'', '\'');
	            }

	        } catch (Exception e) {
	        	log(" " + e);
	        }
	        return s;
	    }
	  /**
	   * PROCESS_INSTANCE_ID gives -1 and METRIC_ID gives -2 without a query; any other name is
	   * looked up in si_metric_columns for the given metric. A null name, no match or an error
	   * gives 0. Example: name SALES with metric 31 returns that column's column_sequence.
	   */
	  public int getMetricSeq(Connection connection, int metricId, String name) {
			int id = 0;
			PreparedStatement ps_GetUserId = null;
			ResultSet rs_rs_GetUserId = null;
			if (name != null) {
				if (name.equals("PROCESS_INSTANCE_ID"))
				{
					id = -1;
				}
				else if (name.equals("METRIC_ID"))
				{
					id = -2;
				}
				else {
					try {
						ps_GetUserId = SQLHelper
								.prepareStatement(
										connection,
										new StringBuffer()
												.append("SELECT column_sequence FROM si_metric_columns WHERE metric_id=").append(metricId).append(" and result_column_name='").append(formatGivenName(name))
												.append("'")
												.toString());
						if (ps_GetUserId != null) {
							rs_rs_GetUserId = SQLHelper.executeQuery(connection,
									ps_GetUserId);
							if (rs_rs_GetUserId.next()) {
								id = rs_rs_GetUserId.getInt(1);
							}
							SQLHelper.closeResultSet(rs_rs_GetUserId);
							SQLHelper.closeStatement(ps_GetUserId);
						}

					} catch (SQLException e) {
						log("SQL EXCEPTION IN EXECUTE===getMetricSeq===="
								+ e.toString());
					} catch (Exception e) {
						log("EXCEPTION IN EXECUTE=======" + e);
					} finally {
						SQLHelper.closeResultSet(rs_rs_GetUserId);
						SQLHelper.closeStatement(ps_GetUserId);
					}
				}
			}
			return id;
		}
	  /**
	   * The "null" check matters because callers build the argument by appending a possibly
	   * missing map value, which yields that text. Otherwise returns Oracle's 'mm dd yyyy hh:mi '
	   * rendering of the parsed date, with its trailing space, or null on no row or an error.
	   */
	  public String getDate(Connection connection, String name) {
			String id = null;
			
			PreparedStatement ps_GetUserId = null;
			ResultSet rs_rs_GetUserId = null;
			if (name != null && !name.equals("null")) {
				try {
					ps_GetUserId = SQLHelper.prepareStatement(connection, new StringBuffer()
							.append("SELECT to_char(to_date('"+formatGivenName(name)+"'),'mm dd yyyy hh:mi ') as chdate from dual")

									.toString());
					if (ps_GetUserId != null) {
						rs_rs_GetUserId = SQLHelper.executeQuery(connection, ps_GetUserId);
						if (rs_rs_GetUserId.next()) {
							id = rs_rs_GetUserId.getString(1);
						}
						SQLHelper.closeResultSet(rs_rs_GetUserId);
						SQLHelper.closeStatement(ps_GetUserId);
					}

				} catch (SQLException e) {
					log("SQL EXCEPTION IN EXECUTE==getDate====="
							+ e.toString());
				} catch (Exception e) {
					log("EXCEPTION IN EXECUTE=======" + e);
				} finally {
					SQLHelper.closeResultSet(rs_rs_GetUserId);
					SQLHelper.closeStatement(ps_GetUserId);
				}
			}
			return id;
		}
	  /**
	   * Reads SI_LOOKUPS_T for the type and meaning pair, both passed through formatGivenName, and
	   * returns lookup_code as an int; 0 when nothing matches or the query fails.
	   */
	  public int getLookups(Connection connection, String lookup_type,String meaning) {
			int id = 0;
			PreparedStatement ps_GetUserId = null;
			ResultSet rs_rs_GetUserId = null;
			try {
				ps_GetUserId = SQLHelper.prepareStatement(
						connection,
						new StringBuffer()
								.append("SELECT lookup_code FROM SI_LOOKUPS_T WHERE lookup_type='")
								.append(formatGivenName(lookup_type)).append(
										"' and  meaning='").append(formatGivenName(meaning))
								.append("'")
								.toString());
				if (ps_GetUserId != null) {
					rs_rs_GetUserId = SQLHelper.executeQuery(connection,ps_GetUserId);
					if (rs_rs_GetUserId.next()) {
						id = rs_rs_GetUserId.getInt(1);
					}
					SQLHelper.closeResultSet(rs_rs_GetUserId);
					SQLHelper.closeStatement(ps_GetUserId);
				}
			} catch (SQLException e) {
				log("SQL EXCEPTION IN EXECUTE======getLookups="
						+ e.toString());
			} catch (Exception e) {
				log("EXCEPTION IN EXECUTE=======" + e);
			} finally {
				SQLHelper.closeResultSet(rs_rs_GetUserId);
				SQLHelper.closeStatement(ps_GetUserId);
			}
			return id;
		}
	  /**
	   * Used by the early returns of processActionDetails; errors on close are only logged.
	   */
	  private void closeConnection() {
			try {
				if (connection != null)
					connection.close();
			} catch (Exception ee) {
				log(" EXCEPTION IN getDbconnection finalle" + ee);
			}
	  }
	  /**
	   * Every message goes to ImportDriver's log.
	   */
	  private static void log(String message) {
	        ImportDriver.log(message);
	    }

}
