/*
 * Imports one process-flow logical definition from an exported XML file into the database for the
 * enterprise whose id, creator and updater ids are held in ImportDriver. processProcessFlowLogical
 * parses the file and hands the document to processProcessFlowLogicalDetails. That method reads
 * the flow name and version from the root's children, looks up the existing flow id by name,
 * records a version, then walks every OBJECT element and its CONNECTORS children. For each
 * connector it turns names into ids with lookups and calls stored procedures for the event action,
 * the wire details and, through processActionalerts, the alert actions, committing or rolling back
 * the shared connection field after each call. copyMain builds one instance per file and counts
 * nonzero results in the static nSuccess, which TotalObjectImported passes on.
 */
package com.fendatix.workflow.migrate;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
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

public class ImportProcessFlowLogical extends SystemiParser {

	protected static final String CLASS_ID = "application";
	private String XML_filename = null;

	/**
	 * Static counter shared by every instance in the JVM and never reset here, so it accumulates
	 * over repeated copyMain calls; it grows only when an import returns a nonzero flow id.
	 */
	public static int nSuccess = 0;
	CreateDbConnection connect = new CreateDbConnection();
	/**
	 * Assigned at the start of processProcessFlowLogicalDetails and passed explicitly to
	 * processActionalerts, so each commit or rollback in either method affects all uncommitted
	 * work on this one connection.
	 */
	Connection connection = null;
	/**
	 * Each ? position pairs with the same index in the matching name and type arrays, counting
	 * from 1: with 13 alert-action names, position 10 is alertaction_infolet[9], "error_code",
	 * which is why getInt(10) reads the error code.
	 */
	private static String STORED_PROC_NAME_PROCESS_FLOW_EVENTACTION="call si_ems_sv.PROCESS_EVENT_ASSIGN_ACTION(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	private static String STORED_PROC_NAME_PROCESS_FLOW_DETAILS="call si_ems_sv.process_pf_wire_details(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	private static String STORED_PROC_NAME_ALERT_ACTIONS="call si_alert_sv.process_alert_action(?,?,?,?,?,?,?,?,?,?,?,?,?)";
	static String alertaction_infolet[] = { "enterprise_id", "alert_id", "action_id",
	        "start_date", "end_date", "created_by", "last_updated_by",
	        "xml", "comments", "error_code", "error_message", "mode",
	        "x_seq_num" };
	/**
	 * Each row is a java.sql.Types code plus a flag; the only positions read back after execute
	 * anywhere in this class (10 and 11 here, 1, 14 and 15 for the event action, 25 and 26 for
	 * details) are exactly the rows whose flag is 2.
	 */
	public static int alertactionTypes_infolet[][] = {
	        { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 },
	        { Types.DATE, 0 }, { Types.DATE, 0 }, { Types.INTEGER, 0 },
	        { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 },
	        { Types.INTEGER, 2 }, { Types.VARCHAR, 2 }, { Types.VARCHAR, 0 },
	        { Types.INTEGER, 0 } };
	
	/**
	 * The HashMap keys built before each call use these exact strings; a key spelled differently
	 * becomes a separate map entry and is not tied to any position here.
	 */
	static String param_process_flow_eventaction[] = { "x_assign_action_id", "x_override_action_id",
			"x_enterprise_name", "x_enterprise_id", "x_infolet_id", "x_assign_to",
			"x_assign_met_id", "x_assign_col_seq", "x_override",
			"x_override_value", "x_override_metric_id", "x_override_col_seq",
			"x_iterative_assignments", "x_error_code", "x_error_message" };

	public static int paramTypes_processflow_eventaction[][] = {
			{ Types.INTEGER, 2 }, { Types.INTEGER, 2 }, { Types.VARCHAR, 0 },
			{ Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.VARCHAR, 0 },
			{ Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 },
			{ Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 },
			{ Types.VARCHAR, 0 }, { Types.INTEGER, 2 }, { Types.VARCHAR, 2 } };

	/**
	 * 26 names, so the trailing x_error_code and x_error_message sit at positions 25 and 26, the
	 * indexes read back from st3.
	 */
	static String param_process_flow_details[] = {
		      "x_mode", "x_process_flow_id", "x_object_id", "x_assign_to", "x_assign_metric_id", "x_assign_col_seq", "x_override",
		        "x_override_value", "x_override_metric_id", "x_override_col_seq", "x_email_action_id", "x_action_id",
		        "x_override_action_id", "x_alert_id", "x_template_email", "x_assigned_activity_id",
		        "x_org_metric_id", "x_org_col_seq", "x_created_by", "x_last_updated_by", "x_comments", "x_xml","x_wire_name", "x_description",
		        "x_error_code", "x_error_message" };

	public static int paramTypes_processflow_details[][] = {
	        { Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 },
	        { Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 },
	        { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 0 },
	        { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 },
	        { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 },
	        { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 },
	        { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.VARCHAR, 0 },
	        { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 },
	        { Types.INTEGER, 2 }, { Types.VARCHAR, 2 } };
	
	
	/**
	 * Only stores the path; nothing is parsed or opened until processProcessFlowLogical runs.
	 */
	public ImportProcessFlowLogical(String file_name) {
		XML_filename = file_name;

	}

	/**
	 * Replaces single quotes in the given String with spaces.
	 * 
	 * @param formatString
	 * @return String
	 */
	public String formatString(String formatString) {
		// Works on character codes: 39 is the single quote and 32 the space. For example "Joe's
		// Flow" becomes "Joe s Flow". A null argument throws at indexOf, since no null check comes
		// first.
		String inputString=null;
		
	    int invChar=39;
	    int replaceChar=32;
	    // Returns the same object when there is no quote, so the replace runs only when it would
	    // change something.
	    if(formatString.indexOf("'")==-1)
	    {
		return formatString;
	    }
	    else
	    {
	    	inputString=formatString.replace((char)invChar,(char)replaceChar);
	    	
	    }
		
		return inputString;
	}
	
	
	/**
	 * Imports the process flow logical XML and returns the process flow id, or 0.
	 * @param enterpriseName - source enterprise name
	 * @return - int
	 */
	
	public int processProcessFlowLogical(String enterpriseName)
	{
		// Stays 0 when no file name was given or parsing returned null, so 0 covers both "nothing
		// imported" and "flow not found".
		int returnProcessFlowID = 0;
		Document doc = null;
	    if(XML_filename != null)
		doc = parseSysmtemiXML(XML_filename);
	    if(doc != null)
	    {
			
          //checks that we are working with the right XML; a mismatch is only logged
		  if (!((doc.getDocumentElement()).getTagName()).equals("PROCESS_FLOW_LOGICAL"))
		  {
			log( " The given xml is not APPLICATION SPEC XML");
	      }
			
	      // Runs even after the tag mismatch, so a file with another root still goes through the
	      // lookups and stored procedure calls.
	      returnProcessFlowID=processProcessFlowLogicalDetails(doc, enterpriseName);			
			
	   }
	   return returnProcessFlowID;
	}
	
	public static void TotalObjectImported()
	{
		// Hands the running total of successful imports to ImportDriver; nothing here resets
		// nSuccess afterwards.
		ImportDriver.TotalObjectImported(nSuccess);
		
	}

	public static void main(String[] args) {
		String processFlow = "D:\\Test-EXPORT\\PROCESS_FLOW_LOGICAL\\mnc_logical.xml";
		// Runs a single import; the counter is incremented but not reported, because
		// TotalObjectImported is not called here.
		copyMain(processFlow,"MNC");
	}
	
	public static void copyMain(String processFlow,String sourceEnterprise) {
		log(" Entering ImportProcessFlowLogical");
		int result=0;
			// A new instance per file, so the connection field and XML path are never shared
			// between files.
			ImportProcessFlowLogical importobj = new ImportProcessFlowLogical(processFlow);  
			result=importobj.processProcessFlowLogical(sourceEnterprise);
	    	// The result is the flow id found by name before the objects were processed, so a file
	    	// whose name matched no row counts as a failure even if its objects were written with
	    	// id 0.
	    	if(result != 0){
	    	nSuccess++;
	    	}
	}
	

/**
 * Returns the value of the first child only, so <ALERT_NAME>High</ALERT_NAME> gives "High". A node
 * with no children gives "", and under DOM rules a first child that is an element gives null.
 */
private String getTheNodeValue(Node node)
{
String s="";

if(node.hasChildNodes()==true)
{
	s=node.getChildNodes().item(0).getNodeValue();
}

return s;
}

/**
 * Inserts one alert-to-action link through si_alert_sv.process_alert_action, with a start date of
 * one day before the database's current date, then commits or rolls back the whole connection
 * depending on the returned error code.
 */
private void processActionalerts(Connection connection,int action_id,int alert_id)
{
	java.sql.CallableStatement st = null;
	
	String c_code="SYSTEMI";
	// sysdate-1 is one day earlier on the database side; the 'mm dd yyyy hh:mi' text is what
	// start_date receives as a string.
	String alertaction = "SELECT TO_CHAR(to_date(sysdate-1),'mm dd yyyy hh:mi') as chdate FROM dual";
	int error_code=0;
	String sDate=null;
	String error_massage="";
	try

	{
		Statement statec = null;
		ResultSet rsc = null;
		try
		{
			 statec = connection.createStatement();
			 log(alertaction+" ");
			 rsc = statec.executeQuery(alertaction);
			 
			// Only the first row is read; if the query fails, sDate stays null and start_date is
			// put into the map as null.
			if(rsc.next())
	         {
				 sDate=rsc.getString("chdate");
	         }
	         rsc.close();
	         statec.close();
	     }
	    

	    catch(SQLException sqlex){
	    	 log("SQL EXCEPTION IN EXECUTE3======="+sqlex.toString());
     }
	    catch(Exception ex){
	    	 log("EXCEPTION IN EXECUTE======="+ex);
}
	    

		
		// These ids come from static fields on ImportDriver, so they must be set before any import
		// runs.
		int x_enterprise_id=ImportDriver.enterpriseid;
		int x_create_by=ImportDriver.createdby;
		int x_last_updated_by=ImportDriver.lastupdatedby;
		int seq_num=0;
		HashMap objhashmap = new HashMap();
		objhashmap.put("enterprise_id",String.valueOf(x_enterprise_id));
		objhashmap.put("alert_id",String.valueOf(alert_id));
		objhashmap.put("action_id",String.valueOf(action_id));
		// end_date is never put, so that position gets whatever SQLHelper does for a missing key.
		objhashmap.put("start_date",sDate);
		
		objhashmap.put("created_by",String.valueOf(x_create_by));
		objhashmap.put("last_updated_by",String.valueOf(x_last_updated_by));
		objhashmap.put("xml","");
		objhashmap.put("comments","");
		objhashmap.put("mode","INSERT");
		objhashmap.put("x_seq_num",String.valueOf(seq_num));
		log("Executing the process_alert_action");
		st = SQLHelper.prepareCallableStatement(connection, alertaction_infolet, alertactionTypes_infolet,
				STORED_PROC_NAME_ALERT_ACTIONS, objhashmap, true);
		
		
		st.execute();
		// Positions 10 and 11 are error_code and error_message in alertaction_infolet; a nonzero
		// code rolls back, which also drops any earlier uncommitted work on the same connection.
		error_code=st.getInt(10);
		error_massage=st.getString(11);
	
		st.close();
		if (error_code != 0) {
		connection.rollback();
		log("error_alert======="+error_massage);
		} else {
		connection.commit();
		
		}
		
		

}
	catch(SQLException sqlex)
	{
		log("SQL EXCEPTION IN EXECUTE4======="+sqlex.toString());
	}
	catch(Exception ex)
	{
		log("EXCEPTION IN EXECUTE======="+ex);
	}

}

/**
 * Returns the flow id found by name, or 0 when no name is present or the version insert reports
 * "1". Per-object failures are only logged and do not change the result.
 */
private int processProcessFlowLogicalDetails(Document doc, String enterpriseName) {
	Element root = doc.getDocumentElement();
	String object_name = null;
	String object_typeStr = null;
	String documentName = null;
	String object_type=null;
	String object_type_wire_in=null;
	String object_type_wire_out = null; 
	String c_code="SYSTEMI";
	String assign_to_metric=null;
	String add_assign_metric=null;
	int assign_to_metric_id=0;
	int add_assign_metric_id=0;
	int processflowid=0;
	int assigned_activity_id =0;
	int alert_id = 0;
	int email_action_id=0;
	int assign_col_id=0;
	int add_assign_col_id=0;
	Node processFlowLogicalNode = null;
	 // One connection per call. It is closed before this method returns.
	 connection = connect.getDbconnection();
		int x_enterprise_id=ImportDriver.enterpriseid;
		int x_create_by=ImportDriver.createdby;
		int x_last_updated_by=ImportDriver.lastupdatedby;
		int wireIn_action_id=0;
		int wireOut_action_id=0;
		 
		log("  ROOT ELEMENT == " + root.getTagName());

		NodeList rootNodelist = root.getChildNodes();
		
		String nodeName = null;
		String nodeValue = null;
		
		NodeList currNodelist;
		HashMap rootHMap = new HashMap();
		String version_number=null;

		 // Counts every child node, including whitespace text nodes between elements, so the
		 // logged total can exceed the number of elements.
		 int childCount = rootNodelist.getLength();
		    log("total child=" + childCount);

		// Only element children with content set nodeName and nodeValue; for text or empty
		// children the previous pair is carried over and put into rootHMap again.
		for (int i = 0; i < rootNodelist.getLength(); i++) {
			processFlowLogicalNode = rootNodelist.item(i);
			// Empty elements such as <VERSION_NUMBER/> are skipped, leaving version_number null.
			if (processFlowLogicalNode.hasChildNodes() == true) {
				if (processFlowLogicalNode.getNodeType() == Node.ELEMENT_NODE) {

					nodeName = processFlowLogicalNode.getNodeName();
					currNodelist = processFlowLogicalNode.getChildNodes();
					currNodelist.item(0).getNodeType();
					// Takes the first child's value, which is the text for a simple element; if
					// the first child is an element, the value is null.
					final String nodeValue1 = currNodelist.item(0).getNodeValue();
					nodeValue=nodeValue1;
					if(nodeName.equals("PROCESS_FLOW_NAME")){
						documentName = nodeValue;						
						log("Process Flow Name" + documentName);
                        
					}
					else if(nodeName.equals("VERSION_NUMBER")){
						version_number = nodeValue;
					}
					
				}
			}

			rootHMap.put(nodeName, nodeValue);
		}
		
		
		try
		{
			// The name is matched after formatString, so a quote in the XML name is looked up as a
			// space.
			PreparedStatement statement2 = connection.prepareStatement("select process_flow_id  from si_process_flows where name=? and enterprise_id="+x_enterprise_id+"");
			log("select process_flow_id  from si_process_flows where name='"+formatString(documentName)+"' and enterprise_id="+x_enterprise_id+"");
			statement2.setString(1, formatString(documentName));
			ResultSet rs2 = statement2.executeQuery();
			// Only the first matching row is used; with no match processflowid stays 0, and every
			// later layout lookup then searches PROCESS_FLOW_ID=0.
			if(rs2.next())
			{
				processflowid=rs2.getInt("process_flow_id");
		        
			}
			rs2.close();
			statement2.close();
			
			log("Process Flow id"+processflowid);
			
		}
		 
		 
    catch(SQLException sqlex){
    	 log("SQL EXCEPTION IN EXECUTE======="+sqlex.toString());
}
    catch(Exception ex){
    	 log("EXCEPTION IN EXECUTE======="+ex);
}
		
		// Runs before the documentName check and receives processflowid even when it is still 0.
		Clob TheClob = ImportDriver.exportGoodConfiguredxml(connection,processflowid,"PROCESS_FLOW_LOGICAL");
		
		
		// documentName is only set when the root has a PROCESS_FLOW_NAME child. Without it, the
		// connection is closed and 0 is returned. Both version calls run before the error check.
		// A "1" closes the connection and returns 0 here, before the OBJECT loop.
		if(documentName == null){
			try {
				connection.close();
			} catch (Exception e) {
				log(" EXCEPTION IN getDbconnection finalle" + e);
			}
			return 0;
		}
		// insertVersionRecord gets the quote-stripped name while updateVersionRecord gets
		// documentName unchanged.
		String errormsg = ImportDriver.insertVersionRecord(connection, formatString(documentName), "PROCESS_FLOW_LOGICAL", version_number,TheClob);
		ImportDriver.updateVersionRecord(connection, documentName, "PROCESS_FLOW_LOGICAL", version_number ,processflowid);
		if(errormsg.equals("1")){
			try {
				connection.close();
			} catch (Exception e) {
				log(" EXCEPTION IN getDbconnection finalle" + e);
			}
			return 0;
		}
		
			
			
			
		int object_id=0;
		Node childObject=null;
		String conNodename=null;
		String conNodeValue=null;
	    // getElementsByTagName returns every OBJECT at any depth in document order, so nested
	    // OBJECT elements are also processed.
	    NodeList objectNodeList = doc.getElementsByTagName("OBJECT");
		Node wireNode = null;
		NodeList wireNodeList = null;
		int infoletid=0;
		int wireInType=0;
		int wireOutType=0;
		
		for (int ii = 0; ii < objectNodeList.getLength(); ii++) 
		{
	         
			
			// One map per OBJECT, filled only from connector children, so ASSIGN_TO,
			// CONNECTOR_NAME and the others are read from here by both procedure calls.
			HashMap objectHMap = new HashMap();
			
			Node OBJECT = objectNodeList.item(ii);
			
			NodeList attrs=OBJECT.getChildNodes();
			
			
			// Children are handled in document order. OBJECT_NAME must come before CONNECTORS,
			// because object_id is set only in that branch and otherwise keeps the value from the
			// previous OBJECT.
			for (int l=0; l < attrs.getLength();l++) {
				 String childEntryName = null;
				  String ChildEntryValue = null;
				childObject=attrs.item(l);
				if(childObject.hasChildNodes()==true)
				{
					
					childEntryName=childObject.getNodeName();
					currNodelist = childObject.getChildNodes();
					currNodelist.item(0).getNodeType();
					final String nodeValue1 = currNodelist.item(0).getNodeValue();
					ChildEntryValue=nodeValue1;
					// Everything in this try shares the catch at the end of the loop, so an
					// exception in any lookup skips the rest of this child's handling, including
					// both procedure calls and the id resets.
					try{
						if(childEntryName.equals("OBJECT_NAME"))
						{
						// Object lookups are limited to object_type 30 within the current flow.
						PreparedStatement statement = connection.prepareStatement("SELECT object_id FROM SI_PROCESS_FLOW_LAYOUT WHERE object_name=? AND PROCESS_FLOW_ID="+(processflowid)+" and object_type=30");
						object_name=ChildEntryValue;
						log("SELECT object_id FROM SI_PROCESS_FLOW_LAYOUT WHERE object_name='"+(object_name)+"' AND PROCESS_FLOW_ID="+(processflowid)+" and object_type=30");
						statement.setString(1, object_name);
						ResultSet rs1 = statement.executeQuery();
						
						// object_id is reset for each OBJECT_NAME, so it stays 0 when no layout
						// row matches.
						object_id=0;
						if(rs1.next())
						{
							object_id=rs1.getInt("object_id");
				           
						}
						rs1.close();
						statement.close();
						}
						
						else if(childEntryName.equals("OBJECT_TYPE"))
						{
							// Turns the display name into a type code, for example "Escalation
							// Rule" gives "62"; unrecognised text leaves object_typeStr with its
							// earlier value.
							object_type=ChildEntryValue;
							if(object_type.equals("Push Infolet"))
							{
								object_typeStr = "50";
							}
							else if (object_type.equals("Standard Rule"))
							{
								object_typeStr = "61";

							}
							 else if (object_type.equals("Escalation Rule"))
							{
								object_typeStr = "62";
							}
							
							 else if (object_type.equals("Email Action"))
							{
								object_typeStr = "71";
							}
							
							 else if (object_type.equals("Run Infolet Action"))
							{
								object_typeStr = "78";
							}
							
							 else if (object_type.equals("Template Email Action"))
							{
								object_typeStr = "79";
								
							}
						}
						if(childObject.hasChildNodes() == true){
						// Each CONNECTORS element yields one event-action call and one
						// wire-details call, made after all of its children have been scanned.
						if(childEntryName.equals("CONNECTORS")){
							
							wireNodeList = ((Element)childObject).getChildNodes();
							log("inside loop");
							// Order inside a connector matters: WIREIN_TYPE must precede
							// OBJECT_NAME_WIRE_IN, WIREOUT_TYPE must precede OBJECT_NAME_WIRE_OUT,
							// each INFOLET must precede its INFOLET_COLUMN, and ALERT_NAME must
							// precede EMAIL_ACTION_SPEC, since each later lookup or call reads the
							// value the earlier one set.
							for(int i = 0 ; i < wireNodeList.getLength() ; i++){
								
							    wireNode = wireNodeList.item(i);
							if(wireNode.hasChildNodes() == true){
								conNodename=wireNode.getNodeName();
								conNodeValue=getTheNodeValue(wireNode);
							 
								// Same name-to-code mapping as OBJECT_TYPE but numeric, for
								// example "Run Infolet Action" gives 78; an unknown name leaves 0
								// after a reset.
								if(conNodename.equals("WIREIN_TYPE"))
								{
									object_type_wire_in=conNodeValue;
									if(object_type_wire_in.equals("Push Infolet"))
									{
										wireInType = 50;
									}
									else if (object_type_wire_in.equals("Standard Rule"))
									{
										wireInType = 61;

									}
									 else if (object_type_wire_in.equals("Escalation Rule"))
									{
										wireInType = 62;
									}
									
									 else if (object_type_wire_in.equals("Email Action"))
									{
										wireInType = 71;
									}
									
									 else if (object_type_wire_in.equals("Run Infolet Action"))
									{
										wireInType = 78;
									}
									
									 else if (object_type_wire_in.equals("Template Email Action"))
									{
										wireInType = 79;
										
									}
								}
								
								if(conNodename.equals("WIREOUT_TYPE"))
								{
									object_type_wire_out=conNodeValue;
									if(object_type_wire_out.equals("Push Infolet"))
									{
										wireOutType = 50;
									}
									else if (object_type_wire_out.equals("Standard Rule"))
									{
										wireOutType = 61;

									}
									 else if (object_type_wire_out.equals("Escalation Rule"))
									{
										wireOutType = 62;
									}
									
									 else if (object_type_wire_out.equals("Email Action"))
									{
										wireOutType = 71;
									}
									
									 else if (object_type_wire_out.equals("Run Infolet Action"))
									{
										wireOutType = 78;
									}
									
									 else if (object_type_wire_out.equals("Template Email Action"))
									{
										wireOutType = 79;
										
									}
								}
								if(conNodename.equals("OBJECT_NAME_WIRE_IN"))
								{
									
									try
									{
										
										// wireInType is part of the filter, so if WIREIN_TYPE has
										// not been seen yet the search uses OBJECT_TYPE=0.
										PreparedStatement statement3 = connection.prepareStatement("SELECT OBJECT_ID,OBJECT_TYPE,metric_id FROM  SI_PROCESS_FLOW_LAYOUT WHERE object_name=? AND PROCESS_FLOW_ID="+(processflowid)+" AND OBJECT_TYPE="+wireInType+"");
										log("SELECT OBJECT_ID,OBJECT_TYPE,metric_id FROM  SI_PROCESS_FLOW_LAYOUT WHERE object_name='"+(conNodeValue)+"' AND PROCESS_FLOW_ID="+(processflowid)+" AND OBJECT_TYPE="+wireInType+"");
										statement3.setString(1, conNodeValue);
								         ResultSet rs5 = statement3.executeQuery();
								         if(rs5.next())
								          {
								        	  wireIn_action_id=rs5.getInt("object_id");
								             
								             int wire_in_object_type_id=rs5.getInt("object_type");
								             // metric_id of the incoming object becomes infoletid,
								             // which is sent as x_infolet_id to the event-action
								             // procedure.
								             infoletid=rs5.getInt("metric_id");
								          }
								          rs5.close();
								          statement3.close();

									}
									catch(SQLException sqlex)
										{
											log("SQL EXCEPTION IN EXECUTE======="+sqlex.toString());
										}
										catch(Exception ex)
										{
											log("EXCEPTION IN EXECUTE======="+ex);
										}
								}
								if(conNodename.equals("OBJECT_NAME_WIRE_OUT"))
								{
									try
									{
									PreparedStatement statement4 = connection.prepareStatement("SELECT OBJECT_ID,OBJECT_TYPE FROM  SI_PROCESS_FLOW_LAYOUT WHERE object_name=? AND PROCESS_FLOW_ID="+(processflowid)+" AND OBJECT_TYPE="+wireOutType +"");
									log("SELECT OBJECT_ID,OBJECT_TYPE FROM  SI_PROCESS_FLOW_LAYOUT WHERE object_name='"+(conNodeValue)+"' AND PROCESS_FLOW_ID="+(processflowid)+" AND OBJECT_TYPE="+wireOutType +"");
									statement4.setString(1, conNodeValue);
							         ResultSet rs6 = statement4.executeQuery();
							         if(rs6.next())
							          {
							             wireOut_action_id=rs6.getInt("object_id");
							             int wire_out_object_type_id=rs6.getInt("object_type");
							          }
							          rs6.close();
							          statement4.close();

									 
									}
									catch(SQLException sqlex)
									{
										log("SQL EXCEPTION IN EXECUTE======="+sqlex.toString());
									}
									catch(Exception ex)
									{
										log("EXCEPTION IN EXECUTE======="+ex);
									}	
									
								}
								// No lookup for ASSIGN_TO; its text reaches the procedures only
								// through objectHMap.
								if(conNodename.equals("ASSIGN_TO"))
								{
								}
								if(conNodename.equals("ASSIGN_TO_INFOLET"))
								{
									// With no matching metric the id keeps its current value,
									// which is 0 after the reset at the end of each connector.
									PreparedStatement statement = connection.prepareStatement("SELECT metric_id FROM SI_METRICS_T WHERE metric_name=? and enterprise_id="+(x_enterprise_id)+"");
									assign_to_metric=conNodeValue;
									log("SELECT metric_id FROM SI_METRICS_T WHERE metric_name='"+(assign_to_metric)+"' and enterprise_id="+(x_enterprise_id)+"");
									statement.setString(1, assign_to_metric);
									ResultSet rs1 = statement.executeQuery();
									
									if(rs1.next())
									{
										assign_to_metric_id=rs1.getInt("metric_id");
								        
									}
									rs1.close(); 
									statement.close();
								}
								
								if(conNodename.equals("ASSIGN_TO_INFOLET_COLUMN"))
								{
									// Depends on assign_to_metric_id from an earlier
									// ASSIGN_TO_INFOLET in the same connector; otherwise it
									// searches metric_id=0.
									PreparedStatement statement = connection.prepareStatement("SELECT COLUMN_SEQUENCE FROM SI_METRIC_COLUMNS WHERE metric_id="+(assign_to_metric_id)+" and result_column_name=?");
									String entryValue=conNodeValue;
									log("SELECT COLUMN_SEQUENCE FROM SI_METRIC_COLUMNS WHERE metric_id="+(assign_to_metric_id)+" and result_column_name='"+(entryValue)+"'");
									statement.setString(1, entryValue);
									ResultSet rs1 = statement.executeQuery();
									
									if(rs1.next())
									{
										assign_col_id=rs1.getInt("COLUMN_SEQUENCE");
								        
									}
									rs1.close();
									statement.close();
								}
								if(conNodename.equals("ADDITIONAL_ASSIGNMENT"))
								{
								}
								if(conNodename.equals("ADDITIONAL_ASSIGNMENT_INFOLET"))
								{
									PreparedStatement statement = connection.prepareStatement("SELECT metric_id FROM SI_METRICS_T WHERE metric_name=? and enterprise_id="+(x_enterprise_id)+"");
									add_assign_metric=conNodeValue;
									log("SELECT metric_id FROM SI_METRICS_T WHERE metric_name='"+(add_assign_metric)+"' and enterprise_id="+(x_enterprise_id)+"");
									statement.setString(1, add_assign_metric);
									ResultSet rs1 = statement.executeQuery();
									if(rs1.next())
									{
										add_assign_metric_id=rs1.getInt("metric_id");
								        
									}
									rs1.close();
									statement.close();
								}
								if(conNodename.equals("ADDITIONAL_ASSIGNMENT_INFOLET_COLUMN"))
								{
									// Same dependency as above, on add_assign_metric_id from
									// ADDITIONAL_ASSIGNMENT_INFOLET.
									PreparedStatement statement = connection.prepareStatement("SELECT COLUMN_SEQUENCE FROM SI_METRIC_COLUMNS WHERE metric_id="+(add_assign_metric_id)+" and result_column_name=?");
									String entryValue=conNodeValue;
									log("SELECT COLUMN_SEQUENCE FROM SI_METRIC_COLUMNS WHERE metric_id="+(add_assign_metric_id)+" and result_column_name='"+(entryValue)+"'");
									statement.setString(1, entryValue);
									ResultSet rs1 = statement.executeQuery();
									
									if(rs1.next())
									{
										add_assign_col_id=rs1.getInt("COLUMN_SEQUENCE");
								        
									}
									rs1.close();
									statement.close();
								}
								if(conNodename.equals("ASSIGN_TO_ACTIVITY"))
								{
									PreparedStatement statement = connection.prepareStatement("SELECT activity_id FROM  SI_ACTIVITIES WHERE activity_name =? and enterprise_id="+(x_enterprise_id)+"");
									String entryValue=conNodeValue;
									log("SELECT activity_id FROM  SI_ACTIVITIES WHERE activity_name ='"+(entryValue)+"' and enterprise_id="+(x_enterprise_id)+"");
									statement.setString(1, entryValue);
									ResultSet rs1 = statement.executeQuery();
									
									if(rs1.next())
									{
										assigned_activity_id=rs1.getInt("activity_id");
								        
									}
									rs1.close();
									statement.close();
								}
								if(conNodename.equals("ALERT_NAME"))
								{
									// alert_id feeds processActionalerts and x_alert_id; without
									// an ALERT_NAME in this connector it is 0.
									PreparedStatement statement = connection.prepareStatement("SELECT alert_id FROM  SI_ALERTS WHERE ALERT_NAME =? and enterprise_id="+(x_enterprise_id)+"");
									String alert_name=conNodeValue;
									log("SELECT alert_id FROM  SI_ALERTS WHERE ALERT_NAME ='"+(alert_name)+"' and enterprise_id="+(x_enterprise_id)+"");
									statement.setString(1, alert_name);
									ResultSet rs1 = statement.executeQuery();
									
									if(rs1.next())
									{
										alert_id=rs1.getInt("alert_id");
								        
									}
									rs1.close();
									statement.close();
								}
								
								
								
								if(conNodename.equals("EMAIL_ACTION_SPEC"))
								{
									// The whole EMAIL_ACTION_SPEC node goes to ImportAction, which
									// returns the new action id or 0; only a nonzero id gets an
									// alert link, using whatever alert_id has been read so far.
									ImportAction objImportAction = new ImportAction("");
									email_action_id=objImportAction.processflowActionDetails(wireNode,enterpriseName);
									if(email_action_id != 0)   
									{
										processActionalerts(connection,email_action_id,alert_id);
									}
								}
								// Every connector child with content is stored under its own tag
								// name, and a later child with the same tag overwrites the value.
								objectHMap.put(conNodename, conNodeValue);   
								
							}
							}
							
							// wireInType, wireOutType, infoletid and wireIn_action_id are reset after
							// each connector, so a connector without its own WIREIN_TYPE or
							// OBJECT_NAME_WIRE_IN gets 0. objectHMap lives per OBJECT, so keys from an
							// earlier CONNECTORS element of the same OBJECT stay in the map.
							int x_new_action_id=0;
							try
							{
							CallableStatement st1 = null;			
								log("OBJECT ID=>"+object_id);
								HashMap paramHMap = new HashMap();
								// x_assign_action_id, x_override_action_id and x_override_value
								// are not put, so those positions get whatever SQLHelper does for
								// a missing key.
								paramHMap.put("x_enterprise_name",enterpriseName);
								paramHMap.put("x_enterprise_id",String.valueOf(x_enterprise_id));
								paramHMap.put("x_infolet_id",String.valueOf(infoletid));
								String assign_to_infolet=(String)objectHMap.get("ASSIGN_TO");
								paramHMap.put("x_assign_to",assign_to_infolet);
								paramHMap.put("x_assign_met_id",String.valueOf(assign_to_metric_id));
								paramHMap.put("x_assign_col_seq",String.valueOf(assign_col_id));
								String add_assignments=(String)objectHMap.get("ADDITIONAL_ASSIGNMENTS");
								paramHMap.put("x_override",add_assignments);
								paramHMap.put("x_override_metric_id",String.valueOf(add_assign_metric_id));
								paramHMap.put("x_override_col_seq",String.valueOf(add_assign_col_id));
								String iterate_assignments = (String)objectHMap.get("ITERATE_FLAG");
								paramHMap.put("x_iterative_assignments", iterate_assignments);
								
								int x_error_code=0;
								String x_error_message="";
								
								log("Executing the procedure event action");
								st1= SQLHelper.prepareCallableStatement(connection, param_process_flow_eventaction, paramTypes_processflow_eventaction,
										STORED_PROC_NAME_PROCESS_FLOW_EVENTACTION, paramHMap, false);
								st1.execute();
								// Position 1, x_assign_action_id, is read back as the new action
								// id; it is also passed as x_action_id to the details call below.
								x_new_action_id=st1.getInt(1);
								log("event action id : "+ x_new_action_id);
							    
								// Reading the error fields has its own try, so if reading them
								// throws, the code is forced to 0 and the call is treated as
								// successful.
								try {
									x_error_code = st1.getInt(14);
									x_error_message = st1.getString(15);
								} catch (Exception e) {
									x_error_code = 0;
								} finally {
									try {
										st1.close();
									} catch (Exception e) {
										
									}
								}
								// On error the new action id is still kept and sent to the details
								// procedure below; only the commit and the alert link are skipped.
								if (x_error_code != 0) {
									connection.rollback();
									log("error_alert=======" + x_error_message);
								} else
								{
									// processActionalerts commits or rolls back the whole
									// connection, so it runs only once the error code is 0.
									if(x_new_action_id!=0)
									{
										 processActionalerts(connection,x_new_action_id,alert_id);
									}
									connection.commit();
								}
								
				    }
			        catch(SQLException sqlex)
			        {
			        	log("SQL EXCEPTION IN EXECUTE from email action======="+sqlex.toString());
			        }
			        catch(Exception ex)
				    {
					    log("EXCEPTION IN EXECUTEf from email ======="+ex);
		            }
							
							// Runs even when the event-action call failed, in which case
							// x_action_id is 0.
							try{
								CallableStatement st3 = null;
								HashMap paramHMap = new HashMap();
									paramHMap.put("x_mode", "INSERT");
									log("OBJECT ID"+object_id);
								  String x_process_flow_id = String.valueOf(processflowid);
								  log("OBJECT NAME=>"+objectHMap.get("ASSIGN_TO"));
								  
									log("METRIC ID=>"+assign_to_metric_id);
									log("SEQ=>"+assign_to_metric_id);
									log("x_assign_to=>"+assign_to_metric_id);
									log("x_assign_to=>"+assign_col_id);
									log("WIRENAME=>"+objectHMap.get("CONNECTOR_NAME"));
									log("CONNECTOR=>"+objectHMap.get("DESCRIPTION"));
								  paramHMap.put("x_process_flow_id", x_process_flow_id);
								  
								  paramHMap.put("x_object_id",String.valueOf(object_id));
								  paramHMap.put("x_assign_to", objectHMap.get("ASSIGN_TO"));
								  paramHMap.put("x_assign_metric_id",String.valueOf(assign_to_metric_id));
								  paramHMap.put("x_assign_col_seq",String.valueOf(assign_col_id));
								  paramHMap.put("x_override",objectHMap.get("ADDITIONAL_ASSIGNMENTS"));
								  paramHMap.put("x_override_metric_id",String.valueOf(add_assign_metric_id));
								  // alert_id, assigned_activity_id and email_action_id all reflect
								  // only the children of the current connector, because of the
								  // resets after each one.
								  paramHMap.put("x_alert_id",String.valueOf(alert_id));
								  paramHMap.put("x_assigned_activity_id",String.valueOf(assigned_activity_id));
								  paramHMap.put("x_wire_name",objectHMap.get("CONNECTOR_NAME"));
									paramHMap.put("x_description", objectHMap.get("DESCRIPTION"));
								  paramHMap.put("x_email_action_id", String.valueOf(email_action_id));
								  paramHMap.put("x_action_id", String.valueOf(x_new_action_id));  
								 paramHMap.put("x_created_by",String.valueOf(x_create_by));
								paramHMap.put("x_last_updated_by", String.valueOf(x_last_updated_by));
											
										  log("Executing the procedure details");
										  
										     
										// x_override_value, x_override_col_seq, x_template_email,
										// x_org_metric_id, x_org_col_seq, x_comments and x_xml are
										// not put in this map.
										st3= SQLHelper.prepareCallableStatement(connection, param_process_flow_details, paramTypes_processflow_details,
											 STORED_PROC_NAME_PROCESS_FLOW_DETAILS, paramHMap, false);
										st3.execute();
										
										log("after procedure");
										int err_code=0;
										String err_msg=null;
										try {
											// Positions 25 and 26 are x_error_code and
											// x_error_message; if reading them throws, err_code
											// stays 0 and the call counts as a success.
											err_code = st3.getInt(25);
				                            err_msg = st3.getString(26);
										} catch (Exception e) {
										} finally {
											try {
												st3.close();
											} catch (Exception e) {
												
											}
										}
									  st3.close();
									  // A nonzero code rolls back the whole connection, which
									  // holds no uncommitted event-action work at this point
									  // because that step already ended in a commit or rollback.
									  if (err_code != 0) {
										  connection.rollback();
										  log("error_alert=======" + err_msg);
									  } else {
										  connection.commit();
									  }
									
							} 
							catch(SQLException sqlex){
								log("SQL EXCEPTION IN EXECUTE======="+sqlex.toString());
						}
							catch(Exception ex){
								 log("EXCEPTION IN EXECUTE from details ======="+ex);
					}
							
							// reset the per-connector ids before the next CONNECTORS node
							assign_to_metric_id=0;
							assign_col_id=0;
							add_assign_metric_id=0;
							add_assign_col_id=0;
							assigned_activity_id=0;
							alert_id=0;
							email_action_id=0;
							infoletid=0;
							wireInType=0;
							wireOutType=0;
							wireIn_action_id=0;
							wireOut_action_id=0;
						}
						}
						}
						catch(SQLException sqlex)
						{
							// This catch covers the unwrapped lookups above; when it fires, the
							// resets are skipped and the ids carry over into the next CONNECTORS
							// element.
							log("SQL EXCEPTION IN EXECUTE======="+sqlex.toString());
						}
						catch(Exception ex)
						{
							log("EXCEPTION IN EXECUTE======="+ex);
						}
						
				}
			}
		}
		
			 	// Closes the connection opened at the start of this method; every earlier return
			 	// path closes it too.
			 	try {
					
					
					if (connection != null) {
						connection.close();
					}
					
				} catch (Exception e) {
					log(" EXCEPTION IN getDbconnection finalle" + e);
				}
			
			// Returns the id looked up before the OBJECT loop, whatever happened to individual
			// objects.
			return processflowid;
		}
	
/**
 * All logging goes through ImportDriver.log, so the static methods and the instance methods write
 * to the same place.
 */
private static void log(String logtoConsole) {
	ImportDriver.log(logtoConsole);

}


	

}
