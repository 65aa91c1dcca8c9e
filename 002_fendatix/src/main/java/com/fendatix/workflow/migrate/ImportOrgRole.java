/*
 * Imports one organisation-role XML file into the database, then links its assigned users to the
 * resulting org role. processOrgRole parses the file and hands the DOM to processOrgRoleDetails.
 * That method opens a connection, resolves the organisation and role names to ids, checks for an
 * existing pairing, records a version entry and calls the org-role stored procedure. It then
 * passes the returned id to processAssignedUsers, which calls a second procedure once per assigned
 * user. Both steps share the connection held in the con field, which is closed at the end of
 * processOrgRoleDetails.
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

public class ImportOrgRole extends SystemiParser {
	protected static final String CLASS_ID = "RoleActivity";
	private String XML_filename = null;

	/**
	 * Static and shared by every instance; copyMain adds one for each file whose import returns a
	 * nonzero org role id.
	 */
	public static int nSuccess = 0;

	CreateDbConnection connect = new CreateDbConnection();
	/**
	 * Set when processOrgRoleDetails opens a connection and closed in its finally block, so it is
	 * only usable during that call.
	 */
	Connection con = null;

	private static String STORED_PROC_NAME_ORG_ROLE = "call si_multiorg_sv.process_org_role(?,?,?,?,?,?,?,?,?,?)";
	private static String STORED_PROC_NAME_USER_ORG_ROLE = "call si_multiorg_sv.process_user_org_role(?,?,?,?,?,?,?,?,?)";

	static String[] param_org_role = { "x_mode", "x_org_role_id", "x_org_entity_id", "x_role_id", "x_created_by",
			"x_last_updated_by", "x_xml", "x_comments", "x_error_code", "x_error_message" };
	/**
	 * Each row lines up by index with param_org_role. The rows with 2 in the second column are
	 * positions 2, 9 and 10, exactly the ones read back after execute.
	 */
	public static int[][] paramTypes_org_role = { { Types.VARCHAR, 0 },
			{ Types.INTEGER, 2 }, { Types.INTEGER, 0 },
			{ Types.INTEGER, 0 }, { Types.INTEGER, 0 },
			{ Types.INTEGER, 0 }, { Types.VARCHAR, 0 },
			{ Types.VARCHAR, 0 }, { Types.INTEGER, 2 },
			{ Types.VARCHAR, 2 } };

	static String[] param_user_org_role = { "x_mode", "x_org_role_id", "x_user_id", "x_created_by",
			"x_last_updated_by", "x_xml", "x_comments", "x_error_code", "x_error_message" };
	/**
	 * Each row lines up by index with param_user_org_role. Positions 8 and 9 carry 2 and are read
	 * back as the error code and message.
	 */
	public static int[][] paramTypes_user_org_role = { { Types.VARCHAR, 0 },
			{ Types.INTEGER, 0 }, { Types.INTEGER, 0 },
			{ Types.INTEGER, 0 }, { Types.INTEGER, 0 },
			{ Types.VARCHAR, 0 }, { Types.VARCHAR, 0 },
			{ Types.INTEGER, 2 }, { Types.VARCHAR, 2 } };

	public ImportOrgRole(String filename) {

		XML_filename = filename;

	}

	/**
	 * Returns the org role id produced by the import, or 0 when there is no filename, the parse
	 * yields no document, or the version check stops the import.
	 */
	public int processOrgRole(String enterpriseName) {

		Document xmlDoc = null;
		int orgRoleid = 0;

		// Open and parse the xml file into DOM
		if (XML_filename != null) {
			xmlDoc = parseSysmtemiXML(XML_filename);
		}

		if (xmlDoc != null) {
			Element orgRoleElement = xmlDoc.getDocumentElement();
			// A wrong root tag is only logged, and processing continues with the same document.
			if (!orgRoleElement.getTagName().equals("ORG_ROLE_PAIR_SPEC"))
				log(" not ORG_ROLE_PAIR_SPEC XML");

			orgRoleid = processOrgRoleDetails(xmlDoc, enterpriseName);

		}

		return orgRoleid;
	}

	/**
	 * Hands the static success count to the driver.
	 */
	public static void TotalObjectImported() {
		ImportDriver.TotalObjectImported(nSuccess);
	}

	/**
	 * Runs a single import against a fixed file path and enterprise name.
	 */
	public static void main(String[] args) {
		String filename = "D:\\Test-EXPORT\\org_roles\\org_role_100000.xml";
		String path = "MNC";
		ImportOrgRole.copyMain(filename, path);

	}

	/**
	 * Builds a new instance per file so each import gets its own connection field. The path
	 * argument is passed on as the enterprise name.
	 */
	public static void copyMain(String filename, String path) {
		log("Entering the ImportOrgRole");
		int orgRoleid = 0;
			orgRoleid = (new ImportOrgRole(filename)).processOrgRole(path);
		if (orgRoleid != 0) {
			nSuccess++;
		}

	}


	/**
	 * Returns the value of the first child only. For an element holding text this is the text; an
	 * element with no children gives null.
	 */
	private String getTheNodeValue(Node xmlNode) {
		String nodeValue = null;
		if (xmlNode.hasChildNodes()) {
			nodeValue = xmlNode.getChildNodes().item(0).getNodeValue();
		}
		return nodeValue;
	}

	/**
	 * The return value is always the org role id passed in; results of the individual user calls
	 * are only logged.
	 */
	private int processAssignedUsers(Connection con, Document xmlDoc, int enterpriseId, int xmlorgroleid) {

		Element orgRoleElement = xmlDoc.getDocumentElement();
		String x_mode = null;
		int x_org_role_id = 0;
		int x_user_id = 0;
		int x_created_by = 0;
		int x_last_updated_by = 0;
		String x_xml = "SYSTEMI";
		Clob x_clob_xml = null;
		String x_comments = null;
		int x_error_code = 0;
		String x_error_message = null;
		int xmlorgrole_id = xmlorgroleid;
		int enterprise_id = ImportDriver.enterpriseid;

		try {
			// getElementsByTagName searches all descendants, so ASSIGNED_USERS blocks at any depth
			// are processed.
			NodeList userNodeList = orgRoleElement.getElementsByTagName("ASSIGNED_USERS");
			int countUser = userNodeList.getLength();

			for (int count = 0; count < countUser; count++) {
				// Cleared for each ASSIGNED_USER in this block, so a field missing from a later
				// entry is not taken from an earlier entry.
				HashMap usermapValue = new HashMap();

				Node user = userNodeList.item(count);
				Element assignedUserElement = (Element) user;

				NodeList nodeListNode = user.getChildNodes();
				int childNodes = nodeListNode.getLength();
				for (int i = 0; i < childNodes; i++) {
					Node xmlnodeCount = nodeListNode.item(i);
					String nodeNameCount = xmlnodeCount.getNodeName();

					// Whitespace text nodes between entries are skipped here, so only
					// ASSIGNED_USER elements trigger a procedure call.
					if (nodeNameCount.equals("ASSIGNED_USER")) {
						usermapValue.clear();
						NodeList nodeList = xmlnodeCount.getChildNodes();
						int countNode = nodeList.getLength();
						for (int c = 0; c < countNode; c++) {
							Node xmlNode = nodeList.item(c);
							String nodeName = xmlNode.getNodeName();
							String nodeValue = getTheNodeValue(xmlNode);
							// Every child is stored, including whitespace text nodes under the DOM
							// name "#text", but only USER_NAME, XML and COMMENTS are read later.
							usermapValue.put(nodeName, nodeValue);
						}

						try {

							ResultSet orgUserrs = null;

							int tempUserId = 0;
							int createdby = ImportDriver.createdby;
							int lastupdatedby = ImportDriver.lastupdatedby;

							// The logged text shows the name inline, while the actual query binds
							// it as a parameter.
							log("SELECT user_id FROM si_users WHERE enterprise_id=" + enterprise_id + "  AND user_name='"
									+ usermapValue.get("USER_NAME") + "'");
							PreparedStatement userstmt = con.prepareStatement(
									"SELECT user_id FROM si_users WHERE enterprise_id=" + enterprise_id
											+ "  AND user_name=?");
							userstmt.setString(1, String.valueOf(usermapValue.get("USER_NAME")));
							orgUserrs = userstmt.executeQuery();

							// When no user matches, tempUserId stays 0 and the INSERT call still
							// goes ahead with user id 0.
							if (orgUserrs.next()) {
								tempUserId = orgUserrs.getInt("user_id");
							}

							orgUserrs.close();
							userstmt.close();

							x_clob_xml = null;

							HashMap map_userassign = new HashMap();

							x_mode = "INSERT";
							map_userassign.put("x_mode", x_mode);
							map_userassign.put("x_org_role_id", String.valueOf(xmlorgrole_id));
							map_userassign.put("x_user_id", String.valueOf(tempUserId));
							map_userassign.put("x_created_by", String.valueOf(createdby));
							map_userassign.put("x_last_updated_by", String.valueOf(lastupdatedby));
							map_userassign.put("x_xml", (String) usermapValue.get("XML"));
							map_userassign.put("x_comments", (String) usermapValue.get("COMMENTS"));

							log("Executing the procedure user_org_roles");
							CallableStatement myproc_user_org_roles = SQLHelper
									.prepareCallableStatement(con, param_user_org_role, paramTypes_user_org_role,
											STORED_PROC_NAME_USER_ORG_ROLE, map_userassign, false);

							myproc_user_org_roles.execute();
							// Outputs are read by position in the call string: 8 is the error code
							// and 9 is the message.
							x_error_code = myproc_user_org_roles.getInt(8);

							x_error_message = myproc_user_org_roles.getString(9);

							log("error code no.:" + x_error_code);

							myproc_user_org_roles.close();

							// Each user is committed or rolled back on its own, so earlier
							// successful users stay committed when a later one fails.
							if (x_error_code != 0) {
								con.rollback();
								log("error_alert=======" + x_error_message);
							} else {
								con.commit();
							}
						} catch (SQLException sqle) {
							// A failure for one user is logged and the loop moves on to the next
							// entry.
							log("SQL EXCEPTION IN EXECUTE=======" + sqle.toString());
						} catch (Exception e) {
							log("EXCEPTION IN EXECUTE=======" + e);
						}
					}
				}
			}
		} catch (Exception e) {
			log(" " + e);

		}

		return xmlorgrole_id;
	}

	/**
	 * Returns the org role id read back from the procedure, or 0 when the version check stops the
	 * import or the call never completes.
	 */
	private int processOrgRoleDetails(Document xmlDoc, String enterpriseName) {

		Element orgRoleElement = xmlDoc.getDocumentElement();
		String x_mode = null;
		String x_org_role_id = null;
		int xmlorgrole_id = 0;
		int x_org_entity_id = 0;
		int x_role_id = 0;
		int x_created_by = 0;
		int x_last_updated_by = 0;
		String x_xml = "SYSTEMI";
		Clob x_clob_xml = null;
		String x_comments = null;
		int x_error_code = 0;
		String x_error_message = null;
		int enterprise_id = 0;
		int xmlorgentity_id = 0;
		int xmlrole_id = 0;
		String version = null;
		
		String error_alert = null;
		try {

			con = connect.getDbconnection();

			enterprise_id = ImportDriver.enterpriseid;
			int createdby = ImportDriver.createdby;
			int lastupdatedby = ImportDriver.lastupdatedby;

			log("  ROOT ELEMENT == " + orgRoleElement.getTagName());

			NodeList orgroleTagName = orgRoleElement.getChildNodes();
			
			NodeList userTagName = null;
			NodeList userTagNameValue = null;

			HashMap mapValue = new HashMap();

			int countNode = orgroleTagName.getLength();
			log("total child=" + countNode);
			
			for (int c = 0; c < orgroleTagName.getLength(); c++) {

				Node xmlNode = orgroleTagName.item(c);

				// Skips empty elements, non-element nodes and the ASSIGNED_USERS block, which
				// processAssignedUsers handles separately.
				if (!xmlNode.hasChildNodes() || xmlNode.getNodeType() != Node.ELEMENT_NODE
						|| xmlNode.getNodeName().equals("ASSIGNED_USERS")) {
					continue;
				}
				String nodeName = xmlNode.getNodeName();
				userTagNameValue = xmlNode.getChildNodes();
				// Only the first child is used as the value; an element whose first child is
				// another element yields null.
				Node xmlNodeUserValue = userTagNameValue.item(0);
				short valueType = xmlNodeUserValue.getNodeType();
				String nodeValue = xmlNodeUserValue.getNodeValue();
				
				if (nodeName.equals("ORG_NAME")) {
					String org_name = nodeValue;
					try {
						ResultSet rs = null;
						log("SELECT org_entity_id FROM SI_ORG_ENTITIES_T WHERE org_entity_name='"
								+ org_name + "' and enterprise_id=" + enterprise_id + "");
						PreparedStatement stmt = con.prepareStatement(
								"SELECT org_entity_id FROM SI_ORG_ENTITIES_T WHERE org_entity_name=? and enterprise_id="
										+ enterprise_id + "");
						stmt.setString(1, org_name);
						rs = stmt.executeQuery();

						// If no row matches, the id stays 0 and is passed on to the later lookup
						// and procedure call as 0.
						if (rs.next()) {
							xmlorgentity_id = rs.getInt("org_entity_id");
						}
						rs.close();
						stmt.close();

					} catch (SQLException sqle) {
						log("SQL EXCEPTION IN EXECUTE=======" + sqle.toString());
					} catch (Exception e) {
						log("EXCEPTION IN EXECUTEe=======" + e);
					}
				}
				else if (nodeName.equals("VERSION_NUMBER")) {
					version = nodeValue;
				}

				if (nodeName.equals("ROLE_NAME")) {
					String role_name = nodeValue;
					try {
						ResultSet rs = null;

						log("SELECT role_id FROM si_roles_t WHERE role_name='"
								+ role_name + "' and enterprise_id=" + enterprise_id + "");
						PreparedStatement stmt = con.prepareStatement(
								"SELECT role_id FROM si_roles_t WHERE role_name=? and enterprise_id="
										+ enterprise_id + "");
						stmt.setString(1, role_name);
						rs = stmt.executeQuery();

						if (rs.next()) {
							xmlrole_id = rs.getInt("role_id");
						}
						rs.close();
						stmt.close();

					} catch (SQLException sqle) {
						log("SQL EXCEPTION IN EXECUTEr=======" + sqle.toString());
					} catch (Exception e) {
						log("EXCEPTION IN EXECUTE=======" + e);
					} 

				}
			
				// Every accepted tag is kept by name; ORG_NAME, ROLE_NAME, XML and COMMENTS are
				// read from this map afterwards.
				mapValue.put(nodeName, nodeValue);
			}

			try {

				HashMap mapOrgRole = new HashMap();

				int tempOrgRoleId = 0;
				String loggerState = "INSERT";

				try {
					Statement stmtOrgRole = con.createStatement();
					ResultSet rsorgrole = null;
					log("SELECT org_role_ID FROM SI_ORG_ROLES WHERE org_entity_id='" + xmlorgentity_id
							+ "' and role_id=" + xmlrole_id + "");
					rsorgrole = stmtOrgRole
							.executeQuery("SELECT org_role_ID FROM SI_ORG_ROLES WHERE org_entity_id=" + xmlorgentity_id
									+ " and role_id=" + xmlrole_id + "");

					// An existing row for this entity and role switches the mode to UPDATE.
					// Otherwise the mode stays INSERT and tempOrgRoleId stays 0.
					if (rsorgrole.next()) {
						tempOrgRoleId = rsorgrole.getInt("org_role_ID");
						loggerState = "UPDATE";
					} 

					stmtOrgRole.close();

				} catch (SQLException sqle) {
					log("SQL EXCEPTION IN EXECUTE=======" + sqle.toString());
				} catch (Exception e) {
					log("EXCEPTION IN EXECUTE=======" + e);
				} 
				
				x_clob_xml = null;
				// The version key is ORG_NAME followed directly by ROLE_NAME, for example "Sales"
				// and "Manager" give "SalesManager". A missing tag contributes the text "null".
				x_clob_xml = ImportDriver.exportGoodConfiguredxml(con, tempOrgRoleId, "ORG_ROLES");
				if(ImportDriver.insertVersionRecord(con, 
						""+mapValue.get("ORG_NAME")+""+mapValue.get("ROLE_NAME")+"", "ORG_ROLES", version, x_clob_xml).equals("1"))
				{
					// Returning here skips the procedure call and the user assignments, but the
					// finally block still closes the connection.
					return 0;
				}
					
				mapOrgRole.put("x_mode", loggerState);
				mapOrgRole.put("x_org_entity_id", String.valueOf(xmlorgentity_id));
				mapOrgRole.put("x_role_id", String.valueOf(xmlrole_id));
				mapOrgRole.put("x_created_by", String.valueOf(createdby));
				mapOrgRole.put("x_last_updated_by", String.valueOf(lastupdatedby));
				mapOrgRole.put("x_xml", (String) mapValue.get("XML"));
				mapOrgRole.put("x_comments", (String) mapValue.get("COMMENTS"));
				
				log("executing the procedure org roles");
				CallableStatement myproc_org_roles = SQLHelper.prepareCallableStatement(con, param_org_role,
						paramTypes_org_role, STORED_PROC_NAME_ORG_ROLE, mapOrgRole, false);

				myproc_org_roles.execute();

				// Outputs are read by position: 9 is the error code, 2 is the new or existing org
				// role id, and 10 is the message.
				x_error_code = myproc_org_roles.getInt(9);
				xmlorgrole_id = myproc_org_roles.getInt(2);
				log("Org Role Id="+xmlorgrole_id);
				x_error_message = myproc_org_roles.getString(10);

				log("error code no.:" + x_error_code);

				myproc_org_roles.close();

				if (x_error_code != 0) {
					con.rollback();
					log("error_alert=======" + x_error_message);
				} else {
					con.commit();
				}
				// Runs after either commit or rollback, using whatever id the procedure returned.
				ImportDriver.updateVersionRecord(con, 
						""+mapValue.get("ORG_NAME")+""+mapValue.get("ROLE_NAME")+"", "ORG_ROLES", version, xmlorgrole_id);

			} catch (SQLException sqle) {
				log("SQL EXCEPTION IN EXECUTE=======" + sqle.toString());
			} catch (Exception e) {
				log("EXCEPTION IN EXECUTE=======" + e);
			}

			// Runs whenever the inner block did not return early, even after a failed procedure
			// call, using the id as it stands.
			processAssignedUsers(con, xmlDoc, enterprise_id, xmlorgrole_id);

		} finally {

			// Runs on both the normal path and the early return, so the connection opened above is
			// closed in each case.
			try {
				if (con != null){
					con.close();
					
				}
			} catch (Exception e) {
				log(" EXCEPTION IN getDbconnection finalle" + e);

			}
		}
		return xmlorgrole_id;
	}

	/**
	 * All messages go through the driver's logger.
	 */
	private static void log(String message) {
		ImportDriver.log(message);
	}

}
