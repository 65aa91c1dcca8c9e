/*
 * Reads a metric group spec XML file and loads it into the database through three stored
 * procedures. copyMain builds an instance for one file, and processMetricGroup parses the file
 * with the inherited parseSysmtemiXML. processMetricGroupDetails then opens the shared connection,
 * gathers the root's element children into a map, reformats dates through a query on dual, and
 * looks up any existing group id by name and enterprise. After registering a version record it
 * saves the group, and only if that succeeds does it add one metric entry per
 * ASSIGNED_INFOLETS_METRIC element and one user entry per child of ASSIGNED_USERS. The enterprise
 * and user ids come from ImportDriver statics that must be set beforehand, and each of the
 * method's three return statements closes the connection first.
 */
package com.fendatix.workflow.migrate;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import java.sql.Clob;
import java.sql.Types;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ImportMetricGroup  extends SystemiParser
{
	protected static final String CLASS_ID = "application";

	/**
	 * Set only by the constructor; when null, processMetricGroup skips parsing and returns 0.
	 */
	private String XML_filename = null;
	CreateDbConnection connect = new CreateDbConnection();
	/**
	 * Opened at the start of processMetricGroupDetails and used by every query and procedure call
	 * in that run.
	 */
	Connection connection = null;
	/**
	 * Static, so it counts across all instances: copyMain adds one for each file that yields a
	 * nonzero group id, and TotalObjectImported reports the total.
	 */
	public static int nSuccess = 0;

	/**
	 * The placeholder counts (13, 11 and 11) must equal the lengths of the matching name and type
	 * arrays below, because SQLHelper binds them by position.
	 */
	private static String STORED_PROC_NAME_METRICGROUP = "call si_metric_sv.process_metric_groups(?,?,?,?,?,?,?,?,?,?,?,?,?)";
	private static String STORED_PROC_NAME_METRICGROUPUSERS = "call si_metric_sv.process_metric_grp_users(?,?,?,?,?,?,?,?,?,?,?)";
	private static String STORED_PROC_NAME_METRICGROUPMETRICS = "call si_metric_sv.process_metric_grp_metrics(?,?,?,?,?,?,?,?,?,?,?)";

	
	/**
	 * The order must match the procedure's placeholders: x_metric_group_id is position 1,
	 * x_error_code is 12 and x_error_message is 13, the positions read back with getInt(1),
	 * getInt(12) and getString(13).
	 */
	static String[] param_metricgroup = { "x_metric_group_id", "x_enterprise_id", "x_enterprise_name", "x_metric_group_name", "x_description", "x_start_date",
		"x_end_date", "x_created_by", "x_last_updated_by", "x_comments", "x_xml", "x_error_code", "x_error_message" };
	/**
	 * Each pair is a java.sql.Types code and a flag; the flag is 2 exactly at positions 1, 12 and
	 * 13, the ones this class reads back after execute, and 0 everywhere else.
	 */
	public static int[][] paramTypes_metricgroup = {
		{ Types.INTEGER, 2 }, { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.DATE, 0 }, { Types.DATE, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 2 }, { Types.VARCHAR, 2 } };
	/**
	 * For the metrics and users procedures x_error_code is position 10 and x_error_message is 11,
	 * matching cs.getInt(10) and cs.getString(11).
	 */
	static String[] param_metricgroupmetrics = { "x_mode", "x_metric_group_id", "x_metric_id", "x_start_date","x_end_date","x_created_by", "x_last_updated_by", "x_comments", "x_xml", "x_error_code", "x_error_message" };
	public static int[][] paramTypes_metricgroupmetrics = {
		{ Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.DATE, 0 }, { Types.DATE, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 2 }, { Types.VARCHAR, 2 } };
	static String[] param_metricgroupusers = { "x_mode", "x_metric_group_id", "x_user_id", "x_start_date","x_end_date","x_created_by", "x_last_updated_by", "x_comments", "x_xml", "x_error_code", "x_error_message" };
	public static int[][] paramTypes_metricgroupusers = {
		{ Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.DATE, 0 }, { Types.DATE, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 2 }, { Types.VARCHAR, 2 } };
	

	/**
	 * Only stores the file name; no parsing or database work happens until processMetricGroup
	 * runs.
	 */
	public ImportMetricGroup(String xmlfile) {
		XML_filename = xmlfile;
		
	}
	
	
	/**
	 * Returns the group id read back from the group procedure, or 0 when there is no file name,
	 * the parse yields null, the version was already imported, or the group save fails.
	 */
	public int processMetricGroup(String enterpriseName){
		int metric_group_id=0;
		Document doc = null;
		if (XML_filename != null) {
			doc = parseSysmtemiXML(XML_filename);

		}
		if (doc != null) {
			String strXML_Type = doc.getDocumentElement().getTagName();
			// A wrong root tag is only logged; processing continues with the same document.
			if (!strXML_Type.equals("METRIC_GROUP_SPEC")) {
				log("The Given xml is  not METRICGROUP SPEC XML");
			}
			metric_group_id = processMetricGroupDetails(doc,enterpriseName);
		}
		return metric_group_id;
	}


	public static void TotalObjectImported() {
		ImportDriver.TotalObjectImported(nSuccess);
	}


	public static void main(String arg[]) {
		copyMain("D:\\Test-EXPORT\\metric_group\\Sample - Internal Use Only.xml", "MNC");

	}

	/**
	 * A return of 0 from processMetricGroup covers both skipped and failed imports, so neither
	 * counts toward nSuccess.
	 */
	public static void copyMain(String filename1,String enterpriseName){	
		
		log("Entering ImportMetricGroup");

		int metricgroupid = 0;
		
		metricgroupid=new ImportMetricGroup(filename1).processMetricGroup(enterpriseName);
		if(metricgroupid != 0) {
			nSuccess++;
		}
		
		log("Genereated Metric Group Id=>"+metricgroupid);
	}

	
	/**
	 * Runs two passes over the root's children: the first builds and saves the group row, and the
	 * second adds metric and user assignments using the id that save returned.
	 */
	private int processMetricGroupDetails(Document doc,String enterpriseName) {
		Element rootElement = doc.getDocumentElement();
		int metricgroupId = 0;
		boolean groupSaved = false;
		int enterpriseid = 0;
		int createdby = 0;
		int lastupdatedby = 0;
		connection = connect.getDbconnection();
		// These static values must be set on ImportDriver before this runs; they feed the lookups
		// and the created-by and updated-by parameters.
		enterpriseid = ImportDriver.enterpriseid;
		createdby = ImportDriver.createdby;
		lastupdatedby = ImportDriver.lastupdatedby;
		log("  ROOT ELEMENT == " + rootElement.getTagName());

		// Only direct children of the root are read here; container elements such as
		// ASSIGNED_USERS also land in the map under their tag, but nothing reads those keys.
		NodeList child_node_list = rootElement.getChildNodes();
		Node child_node = null;
    
		// Keys are tag names, so when a tag repeats, the later element's value overwrites the
		// earlier one.
		HashMap object_fields = new HashMap();
		
    // Holds the VERSION_NUMBER text, which keys both the version insert and the version update; it
    // stays null when the tag is absent.
    String new_date_id = null;
    
		int totalChild = child_node_list.getLength();
		log("total child="+totalChild);
		for (int i = 0; i < child_node_list.getLength(); i++) {
			child_node = child_node_list.item(i);
			if (child_node.hasChildNodes()) {

				if (child_node.getNodeType() == Node.ELEMENT_NODE) {
					String child_node_name = child_node.getNodeName();
					String child_node_value = null;
					NodeList grand_child_node_list = child_node.getChildNodes();
					// Only the first child node's value is taken, so an element whose text is
					// split across several nodes keeps just the first piece.
					child_node_value = grand_child_node_list.item(0).getNodeValue();
					
					// The database parses the value with to_date and its session default format,
					// then rewrites it as 'mm dd yyyy hh:mi'; if the query fails, the error is
					// logged and the raw text is stored.
					if (child_node_name.equals("START_DATE")) {
						try {
				    		PreparedStatement execute = connection.prepareStatement("SELECT TO_CHAR(to_date(?),'mm dd yyyy hh:mi') as startdate from dual");
				    		execute.setString(1, child_node_value);
				    		log("SELECT TO_CHAR(to_date('" + child_node_value + "'),'mm dd yyyy hh:mi') as startdate from dual");
				    		ResultSet rs=execute.executeQuery();
				     		if (rs.next())
				     		{
				     			child_node_value= rs.getString("startdate");
				     		}
				     		rs.close();
				     		execute.close();	
				    	}
				    	catch(SQLException e) {
				    		log("SQL EXCEPTION IN EXECUTE======="+e.toString());
				    	}
				    	catch(Exception e) {
				    		
				    		log("EXCEPTION IN EXECUTE======="+e);
				    	}
					}
					else if (child_node_name.equals("END_DATE")) {
						try {
				    		// Same conversion as START_DATE, and the result is read through the
				    		// same startdate alias.
				    		PreparedStatement execute = connection.prepareStatement("SELECT TO_CHAR(to_date(?),'mm dd yyyy hh:mi') as startdate from dual");
				    		execute.setString(1, child_node_value);
				    		log("SELECT TO_CHAR(to_date('" + child_node_value + "'),'mm dd yyyy hh:mi') as startdate from dual");
				    		ResultSet rs=execute.executeQuery();
				     		if (rs.next())
				     		{
				     			child_node_value= rs.getString("startdate");
				     		}
				     		rs.close();
				     		execute.close();	
				    	}
				    	catch(SQLException e) {
				    		log("SQL EXCEPTION IN EXECUTE======="+e.toString());
				    	}
				    	catch(Exception e) {
				    		
				    		log("EXCEPTION IN EXECUTE======="+e);
				    	}
					}
					else if (child_node_name.equals("VERSION_NUMBER")) {
						new_date_id=child_node_value;
						}
					object_fields.put(child_node_name, child_node_value);
					
				}
			}
		}
		// Any exception from here to the procedure call leaves groupSaved false, so the method
		// closes the connection and returns 0.
		try {
		
		HashMap methodMap = new HashMap();
		int tempid = 0;
		try {
    		// When no row matches, tempid stays 0; the procedure receives it as x_metric_group_id,
    		// so it gets either the existing group's id or 0.
    		PreparedStatement execute = connection.prepareStatement("SELECT METRIC_GROUP_ID FROM SI_METRIC_GROUPS WHERE METRIC_GROUP_NAME=? and enterprise_id=?");
    		execute.setString(1, (String) object_fields.get("METRIC_GROUP_NAME"));
    		execute.setInt(2, enterpriseid);
    		log("SELECT METRIC_GROUP_ID FROM SI_METRIC_GROUPS WHERE METRIC_GROUP_NAME='" + object_fields.get("METRIC_GROUP_NAME") + "' and enterprise_id=" + enterpriseid + "");
    		ResultSet rs=execute.executeQuery();
     		if (rs.next())
     		{
     			tempid= rs.getInt("METRIC_GROUP_ID");
     		}
     		rs.close();
     		execute.close();	
    	}
    	catch(SQLException e) {
    		log("SQL EXCEPTION IN EXECUTE======="+e.toString());
    	}
    	catch(Exception e) {
    		log("EXCEPTION IN EXECUTE======="+e);
    	}
		 // The Clob built from tempid is passed straight to insertVersionRecord together with the
		 // group name, type and VERSION_NUMBER.
		 Clob clob=ImportDriver.exportGoodConfiguredxml(connection,tempid,"METRICGROUP");
		String status=ImportDriver.insertVersionRecord(connection, ""+object_fields.get("METRIC_GROUP_NAME"), "METRIC_GROUP", new_date_id,clob);
		// "1" means this version was already imported, so nothing is done
		if(status.equals("1")){
			try {
				connection.close();
			} catch(Exception e) {
				log(" EXCEPTION IN getDbconnection finalle"+e);
			}
			return 0; 
		}
		 // Keys must equal the entries of param_metricgroup for SQLHelper to bind them; the two
		 // error parameters are left out of the map.
		 methodMap.put("x_metric_group_id", String
					.valueOf(tempid));
		methodMap.put("enterprise_name", enterpriseName);
		methodMap.put("x_enterprise_id", String
				.valueOf(enterpriseid));
		methodMap.put("x_metric_group_name", object_fields
				.get("METRIC_GROUP_NAME"));
		methodMap.put("x_description", object_fields
				.get("DESCRIPTION"));
		methodMap
				.put("x_comments", object_fields.get("COMMENTS"));
		methodMap.put("x_xml", object_fields.get("XML"));
		methodMap.put("x_created_by", String
				.valueOf(createdby));
		methodMap.put("x_last_updated_by", String
				.valueOf(lastupdatedby));
		methodMap.put("x_start_date", object_fields
				.get("START_DATE"));
		methodMap.put("x_end_date", object_fields
				.get("END_DATE"));
		log("procedure process_metric_group");
		CallableStatement cs = SQLHelper
				.prepareCallableStatement(connection,
						param_metricgroup,
						paramTypes_metricgroup,
						STORED_PROC_NAME_METRICGROUP,
						methodMap, true);

		cs.execute();
		// Read by position, so moving x_error_code in param_metricgroup would break this read.
		int error_code = cs.getInt(12);
		// Read even when error_code is nonzero; the assignment calls below are then skipped.
		metricgroupId = cs.getInt(1);
		String errormessage = cs.getString(13);
		cs.close();
		// Commit or rollback applies to this one call; later assignment calls are committed or
		// rolled back separately.
		if (error_code != 0) {
			connection.rollback();
			log("error_alert======="
					+ errormessage);
		} else {
			connection.commit();
		}
		
		
		
		// Called whether or not the procedure reported an error, passing the id it returned.
		ImportDriver.updateVersionRecord(connection, ""+object_fields.get("METRIC_GROUP_NAME"), "METRIC_GROUP", new_date_id, metricgroupId);
		// True only if the error code was 0 and every call since the outer try began completed
		// without throwing.
		groupSaved = (error_code == 0);
    
	} catch(SQLException e) {
		log("SQL EXCEPTION IN EXECUTE======="+e.toString());
	}
	catch(Exception e) {
		log("EXCEPTION IN EXECUTE======="+e);
	}
		if (!groupSaved) {
			try {
				if (connection != null) {
					connection.close();
				}
			} catch(Exception e) {
				log(" EXCEPTION IN getDbconnection finalle"+e);
			}
			return 0;
		}

		String node_value = null;
		// A second scan of the same root children, now picking out the assignment containers.
		NodeList child_node_list2 = rootElement.getChildNodes();
		// Each map is cleared at the start of an entry, so a field missing from one entry is
		// not taken from the previous entry.
		HashMap infolet_fields = new HashMap();
		HashMap user_fields = new HashMap();
		for (int j = 0; j < child_node_list2.getLength(); j++) {
			Node child_node2 = child_node_list2.item(j);
			if (child_node2.hasChildNodes() && child_node2.getNodeType() == Node.ELEMENT_NODE) {
				// Each ASSIGNED_INFOLETS_METRIC element is one metric entry whose child elements
				// are its fields, so a group with several metrics repeats this element.
				if (child_node2.getNodeName().equals("ASSIGNED_INFOLETS_METRIC")) {
					NodeList infolet_nodes = child_node2.getChildNodes();
					infolet_fields.clear();
					for (int k = 0; k < infolet_nodes.getLength(); k++) {
						Node infolet_node = infolet_nodes.item(k);
						String infolet_node_name = infolet_node.getNodeName();
						if (infolet_node.hasChildNodes() && infolet_node.getNodeType() == Node.ELEMENT_NODE) {
							node_value = infolet_node.getChildNodes().item(0).getNodeValue();
							if (infolet_node_name.equals("START_DATE")) {
								try {
						    		PreparedStatement execute = connection.prepareStatement("SELECT TO_CHAR(to_date(?),'mm dd yyyy hh:mi') as startdate from dual");
						    		execute.setString(1, node_value);
						    		log("SELECT TO_CHAR(to_date('" + node_value + "'),'mm dd yyyy hh:mi') as startdate from dual");
						    		ResultSet rs=execute.executeQuery();
						     		if (rs.next())
						     		{
						     			node_value= rs.getString("startdate");
						     		}
						     		rs.close();
						     		execute.close();	
						    	}
						    	catch(SQLException e) {
						    		log("SQL EXCEPTION IN EXECUTE======="+e.toString());
						    	}
						    	catch(Exception e) {
						    		log("EXCEPTION IN EXECUTE======="+e);
						    	}
							}
							else if (infolet_node_name.equals("END_DATE")) {
								try {
						    		PreparedStatement execute = connection.prepareStatement("SELECT TO_CHAR(to_date(?),'mm dd yyyy hh:mi') as startdate from dual");
						    		execute.setString(1, node_value);
						    		log("SELECT TO_CHAR(to_date('" + node_value + "'),'mm dd yyyy hh:mi') as startdate from dual");
						    		ResultSet rs=execute.executeQuery();
						     		if (rs.next())
						     		{
						     			node_value= rs.getString("startdate");
						     		}
						     		rs.close();
						     		execute.close();	
						    	}
						    	catch(SQLException e) {
						    		log("SQL EXCEPTION IN EXECUTE======="+e.toString());
						    	}
						    	catch(Exception e) {
						    		log("EXCEPTION IN EXECUTE======="+e);
						    	}
							}
							else if (infolet_node_name.equals("INFOLET_NAME")) {
								// the infolet name is replaced by its metric id, or "0" when unknown
								try {
						    		// The first matching row wins; if the query throws, the name
						    		// itself stays in the map and is sent as x_metric_id.
						    		PreparedStatement execute = connection.prepareStatement("SELECT metric_id as metric_id from si_metrics_t where metric_name=? and enterprise_id=?");
						    		execute.setString(1, node_value);
						    		execute.setInt(2, enterpriseid);
						    		log("SELECT metric_id as metric_id from si_metrics_t where metric_name='" + node_value + "' and enterprise_id=" + enterpriseid + "");
						    		ResultSet rs=execute.executeQuery();
						     		if (rs.next())
						     		{
						     			node_value= rs.getString("metric_id");
						     		}
						     		else
						     			node_value ="0";
						     		rs.close();
						     		execute.close();	
						    	}
						    	catch(SQLException e) {
						    		log("SQL EXCEPTION IN EXECUTE======="+e.toString());
						    	}
						    	catch(Exception e) {
						    		log("EXCEPTION IN EXECUTE======="+e);
						    	}
							}
						}
						// Runs for every child, text nodes included under the DOM name "#text";
						// resetting node_value below stops one field's value from carrying into
						// the next key.
						infolet_fields.put(infolet_node_name, node_value);
						node_value = "";
					}
					try {
						HashMap methodMap = new HashMap();
						methodMap.put("x_mode", "ADD");
						methodMap.put("x_metric_group_id", String
								.valueOf(metricgroupId));
						// A missing INFOLET_NAME becomes the string "null" through String.valueOf.
						methodMap.put("x_metric_id", String
								.valueOf(infolet_fields.get("INFOLET_NAME")));
						methodMap
								.put("x_comments", infolet_fields.get("COMMENTS"));
						methodMap.put("x_xml", infolet_fields.get("XML"));
						methodMap.put("x_created_by", String
								.valueOf(createdby));
						methodMap.put("x_last_updated_by", String
								.valueOf(lastupdatedby));
						methodMap.put("x_start_date", infolet_fields
								.get("START_DATE"));
						methodMap.put("x_end_date", infolet_fields
								.get("END_DATE"));
						log("Procedure process metric_group_metrics");
						CallableStatement cs = SQLHelper
								.prepareCallableStatement(
										connection,
										param_metricgroupmetrics,
										paramTypes_metricgroupmetrics,
										STORED_PROC_NAME_METRICGROUPMETRICS,
										methodMap, true);

						cs.execute();
						int error_code = cs.getInt(10);
						String errormessage = cs.getString(11);
						cs.close();
						// A failed metric entry is rolled back on its own; the loop goes on and
						// the group row stays committed.
						if (error_code != 0) {
							connection.rollback();
							log("error_alert======="
									+ errormessage);
						} else {
							connection.commit();
						}
					} catch(SQLException e) {
						log("SQL EXCEPTION IN EXECUTE======="+e.toString());
					}
					catch(Exception e) {
						log("EXCEPTION IN EXECUTE======="+e);
					}
				}
				// Unlike the infolet case, one ASSIGNED_USERS element holds many entries, one per
				// child node.
				if (child_node2.getNodeName().equals("ASSIGNED_USERS")) {
					NodeList user_nodes = child_node2.getChildNodes();
					for (int k = 0; k < user_nodes.getLength(); k++) {
						Node user_node = user_nodes.item(k);
						user_fields.clear();
						// Every child node of ASSIGNED_USERS is cast to Element, so the code
						// expects each child to be a user element.
						NodeList user_field_nodes = ((Element) user_node).getChildNodes();
						for (int m = 0; m < user_field_nodes.getLength(); m++) {
							Node user_field_node = user_field_nodes.item(m);
							String user_field_name = user_field_node.getNodeName();
							if (user_field_node.hasChildNodes() && user_field_node.getNodeType() == Node.ELEMENT_NODE) {
								node_value = user_field_node.getChildNodes().item(0).getNodeValue();
								if (user_field_name.equals("START_DATE")) {
									try {
							    		PreparedStatement execute = connection.prepareStatement("SELECT TO_CHAR(to_date(?),'mm dd yyyy hh:mi') as startdate from dual");
							    		execute.setString(1, node_value);
							    		log("SELECT TO_CHAR(to_date('" + node_value + "'),'mm dd yyyy hh:mi') as startdate from dual");
							    		ResultSet rs=execute.executeQuery();
							     		if (rs.next())
							     		{
							     			node_value= rs.getString("startdate");
							     		}
							     		rs.close();
							     		execute.close();	
							    	}
							    	catch(SQLException e) {
							    		log("SQL EXCEPTION IN EXECUTE======="+e.toString());
							    	}
							    	catch(Exception e) {
							    		log("EXCEPTION IN EXECUTE======="+e);
							    	}
								}
								else if (user_field_name.equals("END_DATE")) {
									try {
							    		PreparedStatement execute = connection.prepareStatement("SELECT TO_CHAR(to_date(?),'mm dd yyyy hh:mi') as startdate from dual");
							    		execute.setString(1, node_value);
							    		log("SELECT TO_CHAR(to_date('" + node_value + "'),'mm dd yyyy hh:mi') as startdate from dual");
							    		ResultSet rs=execute.executeQuery();
							     		if (rs.next())
							     		{
							     			node_value= rs.getString("startdate");
							     		}
							     		rs.close();
							     		execute.close();	
							    	}
							    	catch(SQLException e) {
							    		log("SQL EXCEPTION IN EXECUTE======="+e.toString());
							    	}
							    	catch(Exception e) {
							    		log("EXCEPTION IN EXECUTE======="+e);
							    	}
								}
								else if (user_field_name.equals("USER_NAME")) {
									// the user name is replaced by its user id, or "0" when unknown
									try {
							    		// If no user matches in this enterprise the id sent is
							    		// "0"; if the query throws, the user name itself is sent.
							    		PreparedStatement execute = connection.prepareStatement("SELECT user_id as user_id from si_users_t where user_name=? and enterprise_id=?");
							    		execute.setString(1, node_value);
							    		execute.setInt(2, enterpriseid);
							    		log("SELECT user_id as user_id from si_users_t where user_name='" + node_value + "' and enterprise_id=" + enterpriseid + "");
							    		ResultSet rs=execute.executeQuery();
							     		if (rs.next())
							     		{
							     			node_value= rs.getString("user_id");
							     		}
							     		else
							     			node_value ="0";
							     		rs.close();
							     		execute.close();	
							    	}
							    	catch(SQLException e) {
							    		log("SQL EXCEPTION IN EXECUTE======="+e.toString());
							    	}
							    	catch(Exception e) {
							    		log("EXCEPTION IN EXECUTE======="+e);
							    	}
								}
							}
							user_fields.put(user_field_name, node_value);
							node_value = "";
						}
						try {
							HashMap methodMap = new HashMap();
							methodMap.put("x_mode", "ADD");
							methodMap.put("x_metric_group_id", String
									.valueOf(metricgroupId));
							// A missing USER_NAME becomes the string "null" through
							// String.valueOf.
							methodMap.put("x_user_id", String
									.valueOf(user_fields.get("USER_NAME")));
							methodMap
									.put("x_comments", user_fields.get("COMMENTS"));
							methodMap.put("x_xml", user_fields.get("XML"));
							methodMap.put("x_created_by", String
									.valueOf(createdby));
							methodMap.put("x_last_updated_by", String
									.valueOf(lastupdatedby));
							methodMap.put("x_start_date", user_fields
									.get("START_DATE"));
							methodMap.put("x_end_date", user_fields
									.get("END_DATE"));
							log("Procedure metri_group_users");
							CallableStatement cs = SQLHelper
									.prepareCallableStatement(
											connection,
											param_metricgroupusers,
											paramTypes_metricgroupusers,
											STORED_PROC_NAME_METRICGROUPUSERS,
											methodMap, true);

							cs.execute();
							int error_code = cs.getInt(10);
							String errormessage = cs.getString(11);
							cs.close();
							// As with metrics, only this user entry is rolled back on error, and
							// the loop moves on to the next user.
							if (error_code != 0) {
								connection.rollback();
								log("error_alert======="
										+ errormessage);
							} else {
								connection.commit();
							}
						} catch(SQLException e) {
							log("SQL EXCEPTION IN EXECUTE======="+e.toString());
						}
						catch(Exception e) {
							log("EXCEPTION IN EXECUTE======="+e);
						}
					}
				}
			}
		}
		// Reached only when the version was not already imported and the group was saved.
		try {
			if (connection != null) {
				connection.close();
			}
		} catch(Exception e) {
			log(" EXCEPTION IN getDbconnection finalle"+e);
		}
		// This is the id read from position 1 after the group procedure ran, even when some
		// assignment calls failed.
		return metricgroupId;
	
}


/**
 * Every message from this class goes through ImportDriver.log.
 */
private static void log(String s) {
	ImportDriver.log(s);
}

  	
}
