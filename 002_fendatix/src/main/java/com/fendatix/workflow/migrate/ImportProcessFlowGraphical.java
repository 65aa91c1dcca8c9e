/*
 * Imports a graphical process flow from an XML file into the database. copyMain builds an instance
 * for one file and calls processProcessFlowGraphical, which parses the file and checks that the
 * root element is PROCESS_FLOW_GRAPHICAL. processProcessFlowGraphicalDetails then reads the flow's
 * name, version and description, records a version entry through ImportDriver and creates the flow
 * header through the process_process_flow stored procedure. Once the header commits,
 * processObjects and then processConnectors each walk every OBJECT_GRAPHICAL element and make at
 * most one process_process_flow_layout call per element, non-connectors in the first pass and
 * connectors in the second. All database work shares the connection held in the connection field,
 * and the static nSuccess counter gathers successful imports for TotalObjectImported to report.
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

/**
 * Each instance handles the one XML file named at construction and keeps its database connection
 * in an instance field, while the success count is static and shared by all instances.
 */
public class ImportProcessFlowGraphical extends SystemiParser {
	protected final static String CLASS_ID = "application";
    /**
     * copyMain increments this once for each file whose import returns a non-zero process flow id.
     * It is never reset here, so it keeps growing over every copyMain call in the same JVM until
     * TotalObjectImported hands it to ImportDriver.
     */
    public static int nSuccess=0;

	/**
	 * Parameter names for the process_process_flow call, in placeholder order. The name at
	 * position n lines up with row n of paramTypes_processflow and with the n-th question mark, so
	 * processflow_id is parameter 1, error_code is 10 and error_message is 11; these are the
	 * indices read back after execution.
	 */
	static String[] param_process_flow={
		"processflow_id","x_process_flow_name","x_ent_id","x_revision","x_description","created_by","last_updated_by","xml","comments","error_code","error_message"
	  };

	/**
	 * Parameter names for the layout procedure, in placeholder order. x_error_code and
	 * x_error_message are the 20th and 21st entries, which is why both layout inserts read
	 * getInt(20) and getString(21); the two date names are never put in the parameter maps built
	 * below.
	 */
	static  String[]  param_process_flow_layout={
			"x_mode","x_process_flow_id","x_object_id","x_object_type","x_object_name","x_metric_id","x_alert_id","x_action_id","x_revision","x_x_position","x_y_position","x_object_id_wire_in","x_object_id_wire_out","x_created_by","x_creation_date","x_last_updated_by","x_last_update_date","x_xml","x_comments","x_error_code","x_error_message"
		  };
	
    /**
     * Each row pairs a java.sql.Types code with a mode flag, 0 for input and 2 for output as the
     * inline notes say. The rows must keep the same order and count (11) as param_process_flow and
     * the placeholders in STORED_PROC_NAME_PROCESS_FLOW.
     */
    public static int paramTypes_processflow[][]={	
    		{ Types.INTEGER,2 },/*processflow_id  out*/
    		{ Types.VARCHAR,0 },/*x_process_flow_name IN */   		
    		{ Types.INTEGER,0 },/*x_ent_id IN */
    		{ Types.INTEGER,0 },/*x_revision IN */
    		{ Types.VARCHAR,0 },/*x_description IN */
    		
    		{ Types.INTEGER,0 },/*created_by IN */
    		{ Types.INTEGER,0 },/*last_updated_by IN */
    		{ Types.VARCHAR,0 },/*xml IN */
    		{ Types.VARCHAR,0 },/*comments IN */
    		{ Types.INTEGER,2 },/*error_code OUT */
    		{ Types.VARCHAR,2 }/*error_message OUT*/
    	  };

    /**
     * Laid out the same way, with 21 rows matching param_process_flow_layout and
     * STORED_PROC_NAME_PROCESS_FLOW_LAYOUT. Adding or removing a procedure argument means editing
     * all three together and shifting the output indices read after execution.
     */
    public static int paramTypes_processflow_layout[][]={
    		{ Types.VARCHAR,0 },/*x_mode IN*/   		
    		{ Types.VARCHAR,0 },/*x_process_flow_id IN */
    		{ Types.INTEGER,0 },/*x_object_id IN */
    		{ Types.INTEGER,0 },/*x_object_type IN */
    		{ Types.VARCHAR,0 },/*x_object_name IN */
    		
    		{ Types.INTEGER,0 },/*x_metric_id IN */
    		{ Types.INTEGER,0 },/*x_alert_id IN */
    		{ Types.INTEGER,0 },/*x_action_id IN */
    		{ Types.INTEGER,0 },/*x_revision IN */
    		{ Types.INTEGER,0 },/*x_x_position IN */
    		{ Types.INTEGER,0 },/*x_y_position IN */
    		
    		{ Types.INTEGER,0 },/*x_object_id_wire_in IN */
    		{ Types.INTEGER,0 },/*x_object_id_wire_out IN */
    		{ Types.INTEGER,0 },/*x_created_by IN */
    		{ Types.DATE,0 },/*x_creation_date IN */
    		{ Types.INTEGER,0 },/*x_last_updated_by IN */
    		
    		{ Types.DATE,0 },/*x_last_update_date IN */
    		{ Types.VARCHAR,0 },/*x_xml IN */
    		{ Types.VARCHAR,0 },/*x_comments IN */
    		{ Types.INTEGER,2 },/*x_error_code OUT */
    		{ Types.VARCHAR,2 }/*x_error_message OUT*/
    	  };

    private static String STORED_PROC_NAME_PROCESS_FLOW= "call si_ems_sv.process_process_flow(?,?,?,?,?,?,?,?,?,?,?)";
    private static String STORED_PROC_NAME_PROCESS_FLOW_LAYOUT= "call si_ems_sv.process_process_flow_layout(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	
	/**
	 * Sends every message through ImportDriver.log, so this importer writes to the same log as the
	 * driver.
	 */
	private static void log(String data) {
		ImportDriver.log(data);
	}

	/**
	 * Runs one import for one file. A returned id of 0 means no flow was created: the file did not
	 * parse, the root was wrong, the version check returned "1" or the procedure failed. Only a
	 * non-zero id counts toward nSuccess.
	 */
	public static void copyMain(String fileName,String entityCode){
		log ("Executing the ImportProcessFlowGraphical");
    	int application_id= 0;
		ImportProcessFlowGraphical app_obj=new ImportProcessFlowGraphical(fileName);
		application_id= app_obj.processProcessFlowGraphical(entityCode);
		if(application_id != 0){
			nSuccess++;
		}
		log("Genereated Application Id=>"+application_id);
	}

	
	/**
	 * Entry point for a manual run: imports one fixed file for one fixed entity code and does not
	 * call TotalObjectImported.
	 */
	public static void main(String args[]){
		copyMain("D:\\Test-EXPORT\\PROCESS_GRAPHICAL_FLOW\\MNC_GRAPHICAL.xml","MNC");
		
    }
	
	/**
	 * Replaces every apostrophe with a space, so "Q4's Flow" becomes "Q4 s Flow". Input without an
	 * apostrophe is returned as the same object, and a null input throws NullPointerException from
	 * indexOf.
	 */
	public String formatString(String inputString){
		String outString=null;
		char oldChar=39; //"'"
		char newChar=' ';
		int index =inputString.indexOf("'");
		if(index ==-1)
			return inputString;
		 outString=inputString.replace(oldChar, newChar);
		return outString;
	}

	/**
	 * Reports the static nSuccess count to ImportDriver. The count is cumulative, so call this
	 * after all copyMain runs have finished.
	 */
	public static void TotalObjectImported(){
		ImportDriver.TotalObjectImported(nSuccess);		
	}
	
	/**
	 * This is the CreateDbConnection object to make the connection with the database
	 */
	CreateDbConnection connect = new CreateDbConnection();
	/**
	 * Opened in processProcessFlowGraphicalDetails and shared by the header insert, processObjects
	 * and processConnectors; every return from that method after opening closes it.
	 */
	Connection connection = null;
	/**
	 * Path of the XML file; if it is null, processProcessFlowGraphical imports nothing and returns
	 * 0.
	 */
	private String XML_filename = null;
	
	public ImportProcessFlowGraphical(String FileName) {
		XML_filename=FileName;
	}

	/**
	 * Closes the shared connection if one was opened. A failure to close is logged and swallowed
	 * so callers can still return their result, and the field is not set back to null.
	 */
	private void closeConnection() {
		try {
			if(connection!=null)
				connection.close();
		} catch (Exception e) {
			log(" EXCEPTION IN getDbconnection finalle" + e);
		}
	}

	/**
	 * Second pass over the OBJECT_GRAPHICAL elements, creating a layout row only for elements
	 * whose OBJECT_TYPE is Connector. It must run after processObjects, because each connector end
	 * is resolved by looking up, by name and type within this process flow, the object ids that
	 * pass has stored. Values from an element's children build up in local variables and are sent
	 * to the procedure once all children are read.
	 */
	private void processConnectors(Connection con, int process_flow_id, Document xmlDoc,String entityCode) {
		int metric_id = 0;
		int action_id = 0;
		int alert_id = 0;
		Statement stat = null;
		PreparedStatement pstat = null;
		ResultSet res = null;
		String nodeValue =null;
		String currentNodeNameStr = null;
		NodeList nodeList =null;
		String WireInObjectName=null;
		String WireOutObjectName=null;
		int x_position=0;
		int y_position=0;
		int object_id_wire_in=0;
		int object_id_wire_out=0;
		// layout object types of the objects at either end of the connector
		int wire_in_type=0;
		int wire_out_type=0;
		
		// getElementsByTagName returns matching elements at any depth in document order, so
		// processObjects and this method visit the same elements in the same order.
		NodeList attsNodeList = xmlDoc.getElementsByTagName("OBJECT_GRAPHICAL");
		String objName = null;

		Node attNode = null;
        
        String parent_type=null;
        
        String obj_type=null;

        int created_by=0;
        int last_updated_by=0;

        int object_type=0;
        int object_id=0;
		
		// The creator and updater ids come from static ImportDriver fields, which must be set
		// before the import runs.
		created_by=ImportDriver.createdby;
		last_updated_by=ImportDriver.lastupdatedby;
		 
		 int errorCode=0;
         String errMessage=null;
					
				// objName is not reset between elements, so a connector without an OBJECT_NAME
				// child is stored under the previous element's name.
				for (int i = 0; i < attsNodeList.getLength(); i++) {
				
					HashMap p_hash = new HashMap();
					Element dataEle = (Element)attsNodeList.item(i);
					NodeList attCmptNodeList = dataEle.getChildNodes();
					
					for (int j = 0; j < attCmptNodeList.getLength(); j++) {
						attNode = attCmptNodeList.item(j);
						// Only children with content are read. An empty element such as an empty
						// OBJECT_NAME_WIRE_IN has no child nodes, so it is skipped here and its id
						// stays at the reset value 0.
						if (attNode.hasChildNodes()) {
							currentNodeNameStr = attNode.getNodeName();
							nodeList = attNode.getChildNodes();
							// A child whose first node is not text, for example one holding nested
							// elements, is ignored.
							if (nodeList.item(0).getNodeType() == Node.TEXT_NODE) {
								nodeValue = nodeList.item(0).getNodeValue();
								
								// Any exception for one child, including NumberFormatException
								// from a non-numeric position, is logged here and the loop moves
								// on to the next child, so one bad value does not stop the element
								// from being inserted.
								try{
									if(currentNodeNameStr.equals("OBJECT_NAME")){
										objName=nodeValue;
									}
									else if(currentNodeNameStr.equals("OBJECT_TYPE")){
										obj_type=nodeValue;
										if(obj_type.equals("Connector")){
										// The connector id is drawn from si_object_id_s as soon as
										// the type is seen. Setting object_type to 30 is what
										// later marks this element for insertion in this pass.
										stat = con.createStatement();
										object_type=30;
										res = stat.executeQuery("select si_object_id_s.nextval  AS object_id  from dual");
										if (res.next()) 
											object_id = res.getInt("object_id");
												res.close();
										stat.close();
										}
									}
									else if(currentNodeNameStr.equals("X_POSITION")){
										x_position=Integer.parseInt(nodeValue);
									}	
									
									else if(currentNodeNameStr.equals("Y_POSITION")){
										y_position=Integer.parseInt(nodeValue);
									}
									else if(currentNodeNameStr.equals("WIREIN_TYPE")){
										// Maps the type name at the wire-in end to the same
										// numeric code processObjects stores for that name, so
										// Standard Rule gives 61. An unlisted name leaves
										// wire_in_type at 0, its value after each element reset.
										parent_type=nodeValue;
										if(parent_type.equals("Push Infolet")){
											wire_in_type=50;
										}
										else if(parent_type.equals("Standard Rule")){
											wire_in_type=61;
										}
										else if(parent_type.equals("Escalation Rule")){
											wire_in_type=62;
										}
										else if(parent_type.equals("Email Action")){
											wire_in_type=71;
										}
										else if(parent_type.equals("Run Infolet Action")){
											wire_in_type=78;
										}
										else if(parent_type.equals("Template Email Action")){
											wire_in_type=79;
										}
									}
									else if(currentNodeNameStr.equals("WIREOUT_TYPE")){
										// Same mapping for the object at the wire-out end.
										parent_type=nodeValue;
										if(parent_type.equals("Push Infolet")){
											wire_out_type=50;
										}
										else if(parent_type.equals("Standard Rule")){
											wire_out_type=61;
										}
										else if(parent_type.equals("Escalation Rule")){
											wire_out_type=62;
										}
										else if(parent_type.equals("Email Action")){
											wire_out_type=71;
										}
										else if(parent_type.equals("Run Infolet Action")){
											wire_out_type=78;
										}
										else if(parent_type.equals("Template Email Action")){
											wire_out_type=79;
										}
									}
									else if(currentNodeNameStr.equals("OBJECT_NAME_WIRE_IN")){
										// The lookup filters on wire_in_type, so WIREIN_TYPE must
										// come before OBJECT_NAME_WIRE_IN among the element's
										// children. In the other order the type is still 0 and the
										// query matches only rows stored with type 0. Only the
										// first matching row is used, and no match leaves
										// object_id_wire_in at 0.
										WireInObjectName=nodeValue;
										if(!WireInObjectName.equals("")){
											log("SELECT object_id FROM SI_PROCESS_FLOW_LAYOUT WHERE object_name='"+WireInObjectName +"' and object_type="+wire_in_type+" AND PROCESS_FLOW_ID="+process_flow_id+"");
											pstat = con.prepareStatement("SELECT object_id FROM SI_PROCESS_FLOW_LAYOUT WHERE object_name=? and object_type="+wire_in_type+" AND PROCESS_FLOW_ID="+process_flow_id+"");
											pstat.setString(1, WireInObjectName);
											res = pstat.executeQuery();
											if (res.next()) 
												object_id_wire_in = res.getInt("object_id");
												res.close();
											pstat.close();
										}	
										else{
											object_id_wire_in=0;
										}
									}
									
									else if(currentNodeNameStr.equals("OBJECT_NAME_WIRE_OUT")){
										// Likewise WIREOUT_TYPE must precede OBJECT_NAME_WIRE_OUT;
										// the first matching row wins, and no match leaves the id
										// at 0.
										WireOutObjectName=nodeValue;
										if(!WireOutObjectName.equals("")){
											log("SELECT object_id FROM SI_PROCESS_FLOW_LAYOUT WHERE object_name='"+WireOutObjectName +"' and object_type="+wire_out_type+" AND PROCESS_FLOW_ID="+process_flow_id+"");
											pstat = con.prepareStatement("SELECT object_id FROM SI_PROCESS_FLOW_LAYOUT WHERE object_name=? and object_type="+wire_out_type+" AND PROCESS_FLOW_ID="+process_flow_id+"");
											pstat.setString(1, WireOutObjectName);
											res = pstat.executeQuery();
											if (res.next()) 
												object_id_wire_out = res.getInt("object_id");
												res.close();
											pstat.close();
										}	
										else{
											object_id_wire_out=0;
										}
									}									
								}catch (SQLException e) {
									log("SQL EXCEPTION IN EXECUTE======="+e.toString());
								} catch (Exception e) {
									log("connector EXCEPTION IN EXECUTE======="+e);
								}
								
							}
							
						p_hash.put(currentNodeNameStr,nodeValue);	
					}
					}
				try{
				// Only elements typed Connector reach the procedure here; every other element is
				// handled by processObjects.
				if(object_type==30){	
					HashMap params = new HashMap();
					params.put("x_mode", "INSERT");
					params.put("x_process_flow_id", String.valueOf(process_flow_id));
					params.put("x_object_id", String.valueOf(object_id));
					params.put("x_object_type", String.valueOf(object_type));
					params.put("x_object_name", String.valueOf(objName));
					params.put("x_metric_id", String.valueOf(metric_id));
					params.put("x_alert_id", String.valueOf(alert_id));
					params.put("x_action_id", String.valueOf(action_id));
					params.put("x_revision", String.valueOf(0));
					params.put("x_x_position", String.valueOf(object_id_wire_out));
					params.put("x_y_position", String.valueOf(object_id_wire_in));
					
					params.put("x_object_id_wire_in", String.valueOf(object_id_wire_in));
					params.put("x_object_id_wire_out", String.valueOf(object_id_wire_out));
					params.put("x_created_by", String.valueOf(created_by));
					params.put("x_last_updated_by", String.valueOf(last_updated_by));
					params.put("x_xml", "");
					params.put("x_comments", "");
					errorCode=0;
					errMessage="";
					log("Executing the procedure process flow layout");
				
					CallableStatement String_process_application_spec = SQLHelper.prepareCallableStatement(con,ImportProcessFlowGraphical.param_process_flow_layout,
						ImportProcessFlowGraphical.paramTypes_processflow_layout,ImportProcessFlowGraphical.STORED_PROC_NAME_PROCESS_FLOW_LAYOUT,params, false);
					String_process_application_spec.execute();			
					int processflow_id = 0;
					errorCode= String_process_application_spec.getInt(20);
					errMessage= String_process_application_spec.getString(21);
					String_process_application_spec.close();
					
					// Each connector is committed or rolled back on its own, so an error for one
					// connector is logged and the loop goes on to the next.
					if (errorCode != 0) {
						con.rollback();
						log("error_alert======="+errMessage);
						} 
						else {
							con.commit();
						}
										
					}
				}catch (SQLException e) {
					log("SQL EXCEPTION IN EXECUTE======="+e.toString());
				} catch (Exception e) {
					log("EXCEPTION IN EXECUTE======="+e);
				}
				// Resetting object_type to 0 keeps a non-connector element that follows a
				// connector from being inserted again as a connector.
				object_id=0;
				metric_id = 0;
				action_id = 0;
				alert_id = 0;
				object_id_wire_in=0;
				object_id_wire_out=0;
				object_type=0;
				wire_in_type=0;
				wire_out_type=0;
		}
		
	}

	/**
	 * First pass: every OBJECT_GRAPHICAL element whose type is not Connector gets a new object id
	 * and one layout row, with its metric, alert or action id looked up by name within the current
	 * enterprise. Elements whose OBJECT_TYPE is missing or unrecognised are still inserted, with
	 * object type 0. Connectors later resolve their ends against these rows, so this method must
	 * run first.
	 */
	private void processObjects(Connection con, int process_flow_id, Document xmlDoc,String entityCode) {
			int metric_id = 0;
			int action_id = 0;
			int alert_id = 0;
			Statement stat = null;
			PreparedStatement pstat = null;
			ResultSet res = null;
			String nodeValue =null;
			String currentNodeNameStr = null;
			NodeList nodeList =null;
			String WireInObjectName=null;
			String WireOutObjectName=null;
			int x_position=0;
			int y_position=0;
			int object_id_wire_in=0;
			int object_id_wire_out=0;
			NodeList attsNodeList = xmlDoc.getElementsByTagName("OBJECT_GRAPHICAL");
			String objName = null;
			Node attNode = null;
	        
	        String obj_type=null;
	
	        int enterprise_id=0;
	        int created_by=0;
	        int last_updated_by=0;
	
	        String alert_name=null;
	        String metric_name=null;
	        String action_name=null;
	
	        int object_type=0;
	        int object_id=0;
	        
			// The enterprise id scopes every metric, alert and action lookup; like the user ids,
			// it comes from ImportDriver's static fields.
			enterprise_id=ImportDriver.enterpriseid;
			created_by=ImportDriver.createdby;
			last_updated_by=ImportDriver.lastupdatedby;
			 
			 int errorCode=0;
	         String errMessage=null;
	         
				for (int i = 0; i < attsNodeList.getLength(); i++) {
				
					HashMap p_hash = new HashMap();
					Element dataEle = (Element)attsNodeList.item(i);
					NodeList attCmptNodeList = dataEle.getChildNodes();
					for (int j = 0; j < attCmptNodeList.getLength(); j++) {
						attNode = attCmptNodeList.item(j);
						if (attNode.hasChildNodes()) {
							currentNodeNameStr = attNode.getNodeName();
							nodeList = attNode.getChildNodes();
							if (nodeList.item(0).getNodeType() == Node.TEXT_NODE) {
								nodeValue = nodeList.item(0).getNodeValue();
								
								
								try{
									if(currentNodeNameStr.equals("OBJECT_NAME")){
										objName=nodeValue;
									}
									else if(currentNodeNameStr.equals("OBJECT_TYPE")){
										// Turns the type name into a numeric object type and, for
										// every type except Connector, looks up the named metric
										// (Push Infolet), alert (the two rule types) or action
										// (the three action types) using objName. OBJECT_NAME must
										// therefore come before OBJECT_TYPE, or the query uses the
										// previous element's name; no match leaves the id at 0.
										obj_type=nodeValue;
										 if(obj_type.equals("Connector")){
											 object_type=30;
										 }
										 else if(obj_type.equals("Push Infolet")){
											 object_type=50;
										log("SELECT metric_id FROM SI_METRICS_T WHERE metric_name='"+objName +"' and enterprise_id="+enterprise_id+"");
											pstat = con.prepareStatement("SELECT metric_id FROM SI_METRICS_T WHERE metric_name=? and enterprise_id="+enterprise_id+"");
											pstat.setString(1, objName);
											res = pstat.executeQuery();
											if (res.next()) 
												metric_id = res.getInt("metric_id");
												res.close();
											pstat.close();
										}
										else if(obj_type.equals("Standard Rule")){
											object_type=61;
											log("SELECT alert_id FROM SI_ALERTS WHERE alert_name='"+objName +"' and enterprise_id="+enterprise_id+"");
											pstat = con.prepareStatement("SELECT alert_id FROM SI_ALERTS WHERE alert_name=? and enterprise_id="+enterprise_id+"");
											pstat.setString(1, objName);
											res = pstat.executeQuery();
											if (res.next()) 
												alert_id = res.getInt("alert_id");
												res.close();
											pstat.close();
										}
										else if(obj_type.equals("Escalation Rule")){
											object_type=62;
											log("SELECT alert_id FROM SI_ALERTS WHERE alert_name='"+objName +"' and enterprise_id="+enterprise_id+"");
											pstat = con.prepareStatement("SELECT alert_id FROM SI_ALERTS WHERE alert_name=? and enterprise_id="+enterprise_id+"");
											pstat.setString(1, objName);
											res = pstat.executeQuery();
											if (res.next()) 
												alert_id = res.getInt("alert_id");
												res.close();
											pstat.close();
										}
										else if(obj_type.equals("Email Action")){
											object_type=71;
											log("SELECT action_id FROM SI_ACTIONS WHERE action_name='"+objName +"' and enterprise_id="+enterprise_id+"");
											pstat = con.prepareStatement("SELECT action_id FROM SI_ACTIONS WHERE action_name=? and enterprise_id="+enterprise_id+"");
											pstat.setString(1, objName);
											res = pstat.executeQuery();
											if (res.next()) 
												action_id = res.getInt("action_id");
												res.close();
											pstat.close();
										}
										else if(obj_type.equals("Run Infolet Action")){
											object_type=78;
											log("SELECT action_id FROM SI_ACTIONS WHERE action_name='"+objName +"' and enterprise_id="+enterprise_id+"");
											pstat = con.prepareStatement("SELECT action_id FROM SI_ACTIONS WHERE action_name=? and enterprise_id="+enterprise_id+"");
											pstat.setString(1, objName);
											res = pstat.executeQuery();
											if (res.next()) 
												action_id = res.getInt("action_id");
												res.close();
											pstat.close();
										}
										else if(obj_type.equals("Template Email Action")){
											object_type=79;
											log("SELECT action_id FROM SI_ACTIONS WHERE action_name='"+objName +"' and enterprise_id="+enterprise_id+"");
											pstat = con.prepareStatement("SELECT action_id FROM SI_ACTIONS WHERE action_name=? and enterprise_id="+enterprise_id+"");
											pstat.setString(1, objName);
											res = pstat.executeQuery();
											if (res.next()) 
												action_id = res.getInt("action_id");
												res.close();
											pstat.close();
										}
									}
									else if(currentNodeNameStr.equals("METRIC_NAME")){
										// An explicit METRIC_NAME child resets metric_id and
										// resolves it again, so whichever comes later in the
										// element, this child or a Push Infolet type lookup,
										// decides the stored id. ACTION_NAME and ALERT_NAME below
										// work the same way for their ids.
										metric_name=nodeValue;
										metric_id=0;
										log("SELECT metric_id FROM SI_METRICS_T WHERE metric_name='"+metric_name +"' and enterprise_id="+enterprise_id+"");
										pstat = con.prepareStatement("SELECT metric_id FROM SI_METRICS_T WHERE metric_name=? and enterprise_id="+enterprise_id+"");
										pstat.setString(1, metric_name);
										res = pstat.executeQuery();
										if (res.next()) 
											metric_id = res.getInt("metric_id");
											res.close();
										pstat.close();
									}
									else if(currentNodeNameStr.equals("ACTION_NAME")){
										action_name=nodeValue;
										action_id=0;
										log("SELECT action_id FROM SI_ACTIONS WHERE action_name='"+action_name +"' and enterprise_id="+enterprise_id+"");
										pstat = con.prepareStatement("SELECT action_id FROM SI_ACTIONS WHERE action_name=? and enterprise_id="+enterprise_id+"");
										pstat.setString(1, action_name);
										res = pstat.executeQuery();
										if (res.next()) 
											action_id = res.getInt("action_id");
											res.close();
										pstat.close();
									}
									else if(currentNodeNameStr.equals("ALERT_NAME")){
										alert_name=nodeValue;
										alert_id=0;
										log("SELECT alert_id FROM SI_ALERTS WHERE alert_name='"+alert_name +"' and enterprise_id="+enterprise_id+"");
										pstat = con.prepareStatement("SELECT alert_id FROM SI_ALERTS WHERE alert_name=? and enterprise_id="+enterprise_id+"");
										pstat.setString(1, alert_name);
										res = pstat.executeQuery();
										if (res.next()) 
											alert_id = res.getInt("alert_id");
											res.close();
										pstat.close();
									}
									else if(currentNodeNameStr.equals("X_POSITION")){
										x_position=Integer.parseInt(nodeValue);
									}	
									
									else if(currentNodeNameStr.equals("Y_POSITION")){
										y_position=Integer.parseInt(nodeValue);
									}
									else if(currentNodeNameStr.equals("OBJECT_NAME_WIRE_IN")){
										// Unlike the connector pass, this lookup has no type
										// filter and sees only rows already stored for this flow
										// id, such as objects inserted by earlier iterations of
										// this loop. A name that first appears later in the
										// document therefore resolves to 0, and a repeated name
										// uses the first row returned.
										WireInObjectName=nodeValue;
										if(!WireInObjectName.equals("")){
											log("SELECT object_id FROM SI_PROCESS_FLOW_LAYOUT WHERE object_name='"+WireInObjectName +"' AND PROCESS_FLOW_ID="+process_flow_id+"");
											pstat = con.prepareStatement("SELECT object_id FROM SI_PROCESS_FLOW_LAYOUT WHERE object_name=? AND PROCESS_FLOW_ID="+process_flow_id+"");
											pstat.setString(1, WireInObjectName);
											res = pstat.executeQuery();
											if (res.next()) 
												object_id_wire_in = res.getInt("object_id");
												res.close();
											pstat.close();
										}	
										else{
											object_id_wire_in=0;
										}
									}
									
									else if(currentNodeNameStr.equals("OBJECT_NAME_WIRE_OUT")){
										WireOutObjectName=nodeValue;
										if(!WireOutObjectName.equals("")){
											log("SELECT object_id FROM SI_PROCESS_FLOW_LAYOUT WHERE object_name='"+WireOutObjectName +"' AND PROCESS_FLOW_ID="+process_flow_id+"");
											pstat = con.prepareStatement("SELECT object_id FROM SI_PROCESS_FLOW_LAYOUT WHERE object_name=? AND PROCESS_FLOW_ID="+process_flow_id+"");
											pstat.setString(1, WireOutObjectName);
											res = pstat.executeQuery();
											if (res.next()) 
												object_id_wire_out = res.getInt("object_id");
												res.close();
											pstat.close();
										}	
										else{
											object_id_wire_out=0;
										}
									}									
								}catch (SQLException e) {
									log("SQL EXCEPTION IN EXECUTE======="+e.toString());
								} catch (Exception e) {
									log("objects EXCEPTION IN EXECUTE======="+e);
								}
								
							}
							p_hash.put(currentNodeNameStr,nodeValue);	
						}
					}
					
						try{
							
							
							if(object_type!=30){
								HashMap params = new HashMap();
								params.put("x_mode", "INSERT");
								
								// The object id is drawn from si_object_id_s only after all
								// children are read, one value per inserted element.
								stat = con.createStatement();
								log("select si_object_id_s.nextval  AS object_id  from dual");
								res = stat.executeQuery("select si_object_id_s.nextval  AS object_id  from dual");
								if (res.next()) 
									object_id = res.getInt("object_id");
										res.close();
								stat.close();
								
								params.put("x_process_flow_id", String.valueOf(process_flow_id));
								params.put("x_object_id", String.valueOf(object_id));
								params.put("x_object_type", String.valueOf(object_type));
								params.put("x_object_name", String.valueOf(objName));
								params.put("x_metric_id", String.valueOf(metric_id));
								params.put("x_alert_id", String.valueOf(alert_id));
								params.put("x_action_id", String.valueOf(action_id));
								params.put("x_revision", String.valueOf(0));
								params.put("x_x_position", String.valueOf(x_position));
								params.put("x_y_position", String.valueOf(y_position));
								params.put("x_object_id_wire_in", String.valueOf(object_id_wire_in));
								params.put("x_object_id_wire_out", String.valueOf(object_id_wire_out));
								params.put("x_created_by", String.valueOf(created_by));
								params.put("x_last_updated_by", String.valueOf(last_updated_by));
								params.put("x_xml", "");
								params.put("x_comments", "");
								log("Procedure process flow layout");
								CallableStatement String_process_application_spec = SQLHelper.prepareCallableStatement(con,ImportProcessFlowGraphical.param_process_flow_layout,
								ImportProcessFlowGraphical.paramTypes_processflow_layout,ImportProcessFlowGraphical.STORED_PROC_NAME_PROCESS_FLOW_LAYOUT,params, false);
								String_process_application_spec.execute();			
								int processflow_id = 0;
								errorCode= String_process_application_spec.getInt(20);
								errMessage= String_process_application_spec.getString(21);
								String_process_application_spec.close();
								
								// Each object is committed or rolled back on its own. A failed
								// insert is logged and the loop continues, so later wire lookups
								// that name that object get 0.
								if (errorCode != 0) {
									con.rollback();
									log("error_alert======="+errMessage);
								} 
								else {
										con.commit();
									}										
								}
						}catch (SQLException e) {
							log("SQL EXCEPTION IN EXECUTE======="+e.toString());
						} catch (Exception e) {
							log("EXCEPTION IN EXECUTE======="+e);
						}
						// Ids and the type are reset for each element so they do not pass to the
						// next one. objName, the positions and the looked-up names are not reset.
						object_id=0;
						metric_id = 0;
						action_id = 0;
						alert_id = 0;
						object_id_wire_in=0;
						object_id_wire_out=0;
						object_type=0;
			}
			
			
	}
	
	/**
	 * Function to parse the  file to import ProcessFlow 
	 * @param entityCode entity code passed on to the import
	 * @return the process flow id
	 */
	public int processProcessFlowGraphical(String entityCode) {
		// Stays 0 on every path that does not finish the import.
		int process_flow_id=0;
		Document xmlDoc = null;
		// Without a file name, when parsing yields no document, or when its root is not
		// PROCESS_FLOW_GRAPHICAL, nothing is imported and 0 is returned.
		if (XML_filename != null) {
			xmlDoc = parseSysmtemiXML(XML_filename);
		}
		if (xmlDoc != null) {
			if (!(xmlDoc.getDocumentElement().getTagName().equals("PROCESS_FLOW_GRAPHICAL"))) {
				log("The Given xml  not APPLICATION SPEC XML");
				return process_flow_id;
			} 
			// Hands over to the detail step, whose return value (the new flow id or 0) becomes the
			// result.
			process_flow_id=this.processProcessFlowGraphicalDetails(xmlDoc, entityCode);
		}
		return process_flow_id;
	}

	/**
	 * Function to process the processflow xml and insert them to db
	 * @param xmlDoc - the document representing the xml document.
	 * @return the process flow id
	 */	
	private int processProcessFlowGraphicalDetails(Document xmlDoc,String entityCode) {		
		// Reads the header fields, creates the process flow row and then runs the two layout
		// passes. The steps are: open the connection, read PROCESS_FLOW_NAME, VERSION_NUMBER and
		// DESCRIPTION from the root's direct children, look up any existing id for that name in
		// this enterprise, handle the version record, insert the header, commit, update the
		// version record with the new id, then call processObjects and processConnectors.
		// Header-stage failures close the connection and return 0, while layout failures are only
		// logged per element.
		Element rootDocEle = xmlDoc.getDocumentElement();
		String rootDocElementName = null;
		String currentNodeName = null;
		String nodeValue = null;
		String versionNumber=null;
		String description=null;
		int process_flowid=0;
        int enterpriseid=0;
        int createdby=0;
        int lastupdatedby=0;
        int i=0;
        PreparedStatement stat;
        ResultSet res=null;
		rootDocElementName = rootDocEle.getTagName();
		log("  ROOT ELEMENT == " + rootDocElementName);
		NodeList rootDocNodes = rootDocEle.getChildNodes();

		Node tempChildEle = null;
		Node tempInnerChild = null;
		NodeList tempInnerNodeList = null;		
		 HashMap params=null;
		HashMap source = new HashMap();
		
		// Opened before any header parsing; from here on every return path closes it.
		connection=connect.getDbconnection();

        enterpriseid=ImportDriver.enterpriseid;
	 	createdby=ImportDriver.createdby;
        lastupdatedby=ImportDriver.lastupdatedby;
		
        String process_flow_name=null;

			int length=rootDocNodes.getLength();

			log("total child="+length);
			
			// Only direct children of the root are scanned, and each value is its first child's
			// node value; if a tag repeats, the last value wins. The OBJECT_GRAPHICAL data is read
			// later by the layout passes.
			for (i = 0; i < rootDocNodes.getLength(); i++) {
				tempChildEle = rootDocNodes.item(i);
				if (tempChildEle.hasChildNodes() && (tempChildEle.getNodeType() == Node.ELEMENT_NODE)) {
					currentNodeName = tempChildEle.getNodeName();
					tempInnerNodeList = tempChildEle.getChildNodes();
					tempInnerChild = tempInnerNodeList.item(0);
					nodeValue = tempInnerChild.getNodeValue();
					
					if(currentNodeName.equals("PROCESS_FLOW_NAME")){
						// Apostrophes become spaces before the name is used for the lookup, the
						// version records and the insert, so all of them see the same altered
						// name.
						process_flow_name = this.formatString(nodeValue);
						log(process_flow_name);
					}else if(currentNodeName.equals("VERSION_NUMBER")){
						versionNumber = nodeValue;
					}else if(currentNodeName.equals("DESCRIPTION")){
						description = nodeValue;
					}
				}
				source.put(currentNodeName, nodeValue);				
			}
		
		try {
			
			// A failed or empty lookup is only logged, leaving process_flowid at 0 for the version
			// step below.
			try {
				log("select process_flow_id  from si_process_flows where name='"+process_flow_name +"' and enterprise_id="+enterpriseid+"");
				stat = connection.prepareStatement("select process_flow_id  from si_process_flows where name=? and enterprise_id="+enterpriseid+"");
				stat.setString(1, process_flow_name);
				res = stat.executeQuery();
				if (res.next()) 
					process_flowid = res.getInt("process_flow_id");
				log("Process Flow id"+process_flowid);
				res.close();
				stat.close();
			}
			catch (SQLException e) {
				log("SQL EXCEPTION IN EXECUTE======="+e.toString());
           	} catch (Exception e) {
           		log("EXCEPTION IN EXECUTE======="+e);
       		}
            
			// Gets the id of any existing flow with this name found above, before the new header
			// is inserted; the new id replaces it only after the procedure returns.
			Clob process_flow_xml_processed=ImportDriver.exportGoodConfiguredxml(connection,process_flowid,"PROCESS_FLOW_GRAPHICAL");
			String version_exists=ImportDriver.insertVersionRecord(connection,process_flow_name,"PROCESS_FLOW_GRAPHICAL",versionNumber,process_flow_xml_processed);
			// A result of "1" ends the import with 0 before anything is inserted. A null result
			// would throw here and be handled by the outer catch, which also closes the connection
			// and returns 0.
			if(version_exists.equals("1")) {
				try {
					connection.close();
				} catch (Exception e) {
					log(" EXCEPTION IN getDbconnection finalle" + e);
				}
				return 0;
			}
			
			params=new HashMap();
			
			// Every imported flow header is created with revision 0.
			int x_revision=0;
			
			params.put("x_process_flow_name", process_flow_name);
            params.put("x_ent_id", String.valueOf(enterpriseid));
            params.put("x_revision", String.valueOf(x_revision));
            params.put("created_by", String.valueOf(createdby));
            params.put("last_updated_by", String.valueOf(lastupdatedby));
            // xml and comments are sent as null. processflow_id, error_code and error_message are
            // outputs, so they are not put in the map.
            params.put("xml", null);
            params.put("x_description", description);
            params.put("comments", null);
            log("process flow procedure");
            CallableStatement String_process_application_spec = SQLHelper.prepareCallableStatement(connection,ImportProcessFlowGraphical.param_process_flow,
            		ImportProcessFlowGraphical.paramTypes_processflow,ImportProcessFlowGraphical.STORED_PROC_NAME_PROCESS_FLOW,params, true);
            
            String_process_application_spec.execute();			
           
            // Indices 10, 1 and 11 are error_code, processflow_id and error_message in
            // param_process_flow order.
            int errorCode = String_process_application_spec.getInt(10);
            process_flowid = String_process_application_spec.getInt(1);
            log("Process_flow_id="+process_flowid);
            
            String errMessage = String_process_application_spec.getString(11);

            log("error code no.:" + errorCode);
            
            String_process_application_spec.close();
            
            // On a non-zero error code, the header insert is rolled back and the import stops
            // with 0; otherwise it is committed before objects are written.
            if (errorCode != 0) {
                connection.rollback();
                log("error_alert=======" + errMessage);
                closeConnection();
                return 0;
            } else {
                connection.commit();
               }
            // Runs only after a successful commit and links the version record to the newly
            // created id.
            ImportDriver.updateVersionRecord(connection,process_flow_name,"PROCESS_FLOW_GRAPHICAL",versionNumber,process_flowid);	
            }
        catch (SQLException e) {
            log("SQL EXCEPTION IN EXECUTE======="+e.toString());
            closeConnection();
            return 0;
       } catch (Exception e) {
           log("EXCEPTION IN EXECUTE======="+e);
           closeConnection();
           return 0;
       }					
		
		// Order matters here: processObjects stores the non-connector rows whose ids
		// processConnectors then looks up for each connector's ends. Neither pass reports failures
		// back, so the id below is returned even if some layout rows were not inserted.
		processObjects(connection,process_flowid,xmlDoc, entityCode);
		processConnectors(connection,process_flowid,xmlDoc, entityCode);


	         try {
	        	if(connection!=null)	
	        		connection.close();
	        } catch (Exception e) {
	           log(" EXCEPTION IN getDbconnection finalle" + e);
	        }		        
	        return process_flowid;
	}
}
