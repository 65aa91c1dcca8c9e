/*
 * Imports, uninstalls and deletes org roles (an org entity paired with a role, plus the users
 * assigned to it) from XML definition files, through the stored procedures
 * si_multiorg_sv.process_org_role and si_multiorg_sv.process_user_org_role. importObject and
 * uninstallObject first set the inherited enterpriseid field, which the SQL in createResultXML and
 * processOrgRoleUsersDetails concatenates into its queries. createResultXML merges the input XML
 * with matching database rows and writes the result to xml_file plus ".result". That file is
 * parsed back into hash maps that drive one org-role procedure call, then one user-assignment call
 * per ASSIGNED_USER. After each procedure call that returns, the connection is committed when the
 * returned error code is 0 and rolled back otherwise, and errors are logged rather than thrown.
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
import org.w3c.dom.NodeList;

public final class IupXMLOrgRole extends IupXMLlayer implements
		ObjectImportIf {
	/**
	 * Audit ids passed as x_created_by and x_last_updated_by for user assignments only; the
	 * org-role call in processOrgRoleDetails uses its own local values of 1.
	 */
	public static int createdby=1,lastupdatedby=1;

	/**
	 * Starts at 0 and is raised to 1 when importOrgRoleObject or uninstallOrgRoleObject reaches
	 * its end without an exception; any nonzero value already set is left alone.
	 */
	public int process_status = 0;

	private static final String CLASS_ID = "IupXMLOrgRole";

	/**
	 * Query that by SQL semantics returns no rows, used when no org role id is known yet, so that
	 * the XML is combined with an empty result set instead of skipping the step.
	 */
	private static String failed_query = "select 1 from dual where 1=2";

	/**
	 * Ten placeholders, in the same order as param_org_role and paramTypes_org_role; position 2
	 * (x_org_role_id) is an output, so the procedure can hand back a newly created id.
	 */
	private static String STORED_PROC_NAME_ORG_ROLE = "call si_multiorg_sv.process_org_role"
			+ "(?,?,?,?,?,?,?,?,?,?)";

	private static String STORED_PROC_NAME_USER_ORG_ROLE = "call si_multiorg_sv.process_user_org_role"
			+ "(?,?,?,?,?,?,?,?,?)";

	/**
	 * Parameter names in call order; inputParams maps are keyed by these names, and the 1-based
	 * positions read back after execute (2, 9, 10) index into this list.
	 */
	static String[] param_org_role = { "x_mode", "x_org_role_id",
			"x_org_entity_id", "x_role_id", "x_created_by", "x_last_updated_by",
			"x_xml", "x_comments", "x_error_code", "x_error_message" };

	// { JDBC type (12 = VARCHAR, 4 = INTEGER), direction (2 = output) } per parameter
	public static int[][] paramTypes_org_role = { { Types.VARCHAR, 0 }, { Types.INTEGER, 2 },
			{ Types.INTEGER, 0 }, {  Types.INTEGER, 0 },
			{  Types.INTEGER, 0 },  {  Types.INTEGER, 0 },
			{  Types.VARCHAR, 0 },  {  Types.VARCHAR, 0 },
			{  Types.INTEGER, 2 },  {  Types.VARCHAR, 2 } };

	/**
	 * Nine names in call order; x_error_code is position 8 and x_error_message position 9, which
	 * is what processOrgRoleUserDetails reads after execute. Unlike the org-role call,
	 * x_org_role_id here is input only.
	 */
	static String[] param_user_org_role = { "x_mode", "x_org_role_id",
			"x_user_id", "x_created_by", "x_last_updated_by", "x_xml",
			"x_comments", "x_error_code", "x_error_message" };

	public static int[][] paramTypes_user_org_role = { { Types.VARCHAR, 0 }, { Types.INTEGER, 0 },
			{ Types.INTEGER, 0 }, {  Types.INTEGER, 0 },
			{  Types.INTEGER, 0 },  {  Types.VARCHAR, 0 },
			{  Types.VARCHAR, 0 },  {  Types.INTEGER, 2 },
			{  Types.VARCHAR, 2 } };

	ConvertData convert = new ConvertData();

	/**
	 * Each row holds an option, a header name, an XML element tag and a label. The options match
	 * those tested in processOrgRoleDetails, and the header and tag pairs match those used
	 * throughout this class.
	 */
	static String[][] objectListArray = {
			{ "ByDefault", "IUP-ORG-ROLES", "ORG_ROLE_DETAILS",
					"OrgRole Details" },
			{ "users", "IUP-ORG-ROLES-USERS", "ASSIGNED_USER",
					"OrgRole User Details" } };

	/**
	 * Delegates to the inherited base method, supplying this class's objectListArray as the table
	 * of sub-objects.
	 */
	public Element getModifiedObjectElement(Connection conn, String objectName,Document doc,String objectType) {
		return getBaseModifiedObjectElement(conn, objectName, doc, objectType,objectListArray);
	}
	/**
	 * Builds an ORG_ROLE_USERS element from the ASSIGNED_USER children of the input element,
	 * combining each one with its stored row for the given org role. When org_role_id is 0, every
	 * query is failed_query, so no database values are found.
	 */
	public Element processOrgRoleUsersDetails(Connection conn, Element element,
			Document doc, int org_role_id) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		String sql = null;
		Element output_element = doc.createElement("ORG_ROLE_USERS");

		try {
			NodeList objlist = null;
			Element obj = null;
			String headerName = "IUP-ORG-ROLES-USERS";
			// Column definitions for the users header, reused both for each per-user combine and
			// for the final node list built from all rows.
			String column[][] = createstringarray(conn, headerName);

			objlist = element.getElementsByTagName("ASSIGNED_USER");
			for (int i = 0; i <= objlist.getLength() - 1; i++) {
				obj = null;
				obj = (Element) objlist.item(i);
				String ele = getObjectName(obj, "USER_NAME");
				debuglog(CLASS_ID, "user name ==" + ele);
				sql = null;
				// The user name is bound as a parameter, while enterpriseid and org_role_id are
				// ints concatenated into the text; e.g. org_role_id 42 yields "AND
				// b.org_role_id=42".
				if (org_role_id != 0)
					sql = "SELECT a.user_name,b.XML,b.COMMENTS "
							+ " FROM SI_USERS_T a,SI_USER_ORG_ROLES  b "
							+ " WHERE a.enterprise_id=" + enterpriseid
							+ " AND b.org_role_id=" + org_role_id
							+ " AND b.user_id=a.user_id and a.user_name=?";
				else
					sql = failed_query;
				debuglog(CLASS_ID, sql);
				ps = SQLHelper.prepareStatement(conn, sql);

				if (ps != null) {

					// Bound only for the real query, because failed_query has no placeholder and
					// setting parameter 1 on it would fail.
					if (org_role_id != 0)
						ps.setString(1, ele);
					rs = SQLHelper.executeQuery(conn, ps);

					// Each combined node is appended in input order; the statement and result set
					// are closed per iteration, so only the last pair can remain open if an
					// exception interrupts the loop.
					Element dbelement = combineXMLandDatabaseValues(rs, obj,
							doc, "ASSIGNED_USER", column, "ASSIGNED_USER",
							headerName, conn);

					output_element.appendChild(dbelement);
					SQLHelper.closeResultSet(rs);
					SQLHelper.closeStatement(ps);

				}

			}

			sql = null;

			// Second pass without the user-name filter: every user currently assigned to the role
			// in the database is fetched, not only those named in the input.
			if (org_role_id != 0)
				sql = "SELECT a.user_name,b.XML,b.COMMENTS "
						+ " FROM SI_USERS_T a,SI_USER_ORG_ROLES  b "
						+ " WHERE a.enterprise_id=" + enterpriseid
						+ " AND b.org_role_id=" + org_role_id
						+ " AND b.user_id=a.user_id";
			else
				sql = failed_query;

			ps = SQLHelper.prepareStatement(conn, sql);

			if (ps != null) {
				rs = SQLHelper.executeQuery(conn, ps);

				// Nodes built from all database rows are passed, together with the input element
				// and USER_NAME as the single key column, to checkNodesToDelete, whose returned
				// element replaces output_element.
				output_element = checkNodesToDelete(output_element,GetResultsetNodes(rs,column,doc,"ASSIGNED_USER","DATABASE_XML"),
        				element,"ASSIGNED_USER",doc,column,new String[]{"USER_NAME"},"ASSIGNED_USER","SINGLENODE",headerName,conn);

				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(ps);
			}

		} catch (Exception sqle) {
			errorlog(
					CLASS_ID,
					"Processing OrgRole-Users",
					"Processing",
					""
							+ sqle);
		} finally {
			// Closes whatever ps and rs last held, which covers the exception path where the
			// in-loop closes were skipped.
			try {
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(ps);
			} catch (Exception sqle) {
			}
		}

		return output_element;

	}

	/**
	 * Parses the input XML, queries the org role and its users, and writes the merged document. It
	 * returns the written path, or null if any step throws.
	 */
	public String createResultXML(Connection conn, String xml_file) {
		Element root_element = null, dbxml_orgroles_details = null;
		
		String headerName = "IUP-ORG-ROLES";
		String result_xml_file = null;

		String object_name = null;
		Document result_xml = null;
		Element resultXML = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {

			result_xml = createSystemiXML();
			String sql = null;
			
			Document xmldoc = parseSysmtemiXML(xml_file);
			root_element = xmldoc.getDocumentElement();
			// The result root takes the input root's tag name, so the result file has the same
			// top-level element as the source.
			resultXML = result_xml.createElement(root_element.getNodeName());

			result_xml_file = getObjectName(root_element, "RESULT_XML");
			object_name = getObjectName(root_element, "ORG_ROLE_NAME");
			debuglog(CLASS_ID,"object name"+object_name);
			String org_entity = getObjectName(root_element,"ORG_NAME");
			String role_name = getObjectName(root_element,"ROLE_NAME");
			getObjectName(root_element,"VERSION_NUMBER");
			// Looked up from ORG_NAME and ROLE_NAME; a role that does not exist yet makes the user
			// step below run with failed_query.
			int org_role_id =  convert.getOrgRoleId(conn,enterpriseid,org_entity,role_name);
			// Matches on the concatenated name; e.g. ORG_NAME "Sales" and ROLE_NAME "Admin" are
			// stored as ORG_ROLE_NAME "Sales-Admin", which must equal the input's ORG_ROLE_NAME
			// bound below.
			sql = "SELECT"
					+ "\tORG_ENTITY_NAME || '-' || ROLE_NAME AS ORG_ROLE_NAME,"
					+ "ORG_ENTITY_NAME AS ORG_NAME," + "ROLE_NAME,"
					+ "(SELECT XML FROM SI_ORG_ROLES WHERE ORG_ROLE_ID=A.ORG_ROLE_ID) AS XML,"
					+ "(SELECT COMMENTS FROM SI_ORG_ROLES WHERE ORG_ROLE_ID=A.ORG_ROLE_ID) AS COMMENTS "
					+ "FROM SI_ORG_ROLE_PAIRS_V A "
					+ "WHERE (ORG_ENTITY_NAME || '-' || ROLE_NAME)=?"
					+ " AND enterprise_id="+enterpriseid+"";

			debuglog(CLASS_ID, sql);
			ps = SQLHelper.prepareStatement(conn, sql);

			if (ps != null) {

				ps.setString(1, object_name);
				rs = SQLHelper.executeQuery(conn, ps);

				// The details element is added only when the statement was prepared, so a null ps
				// leaves the result with just the users element.
				dbxml_orgroles_details = combineXMLandDatabaseValues(rs,
						root_element, result_xml,
						"ORG_ROLE_PAIR_SPEC", createstringarray(conn,
								headerName), "ORG_ROLE_DETAILS", headerName, conn);
				resultXML.appendChild(dbxml_orgroles_details);
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(ps);

			}
			
			// Uses result_xml as the owner document so the returned element can be appended to
			// resultXML.
			Element output_element = processOrgRoleUsersDetails(conn,
					root_element, result_xml, org_role_id);
			resultXML.appendChild(output_element);
			resultXML = getUpdatedElement(resultXML,result_xml);
			// The result path is always xml_file plus ".result", replacing the RESULT_XML value
			// read above. If an exception occurs, the method returns null.
			result_xml_file = xml_file + ".result";
			documentToString(result_xml, resultXML, result_xml_file);

		} 
		catch (Exception sqle) {
			result_xml_file = null;
			errorlog(CLASS_ID,
					"Processing OrgRole-",
					"createResultXML",
					""
							+ sqle
							);
		} finally {
			try {
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(ps);
			} catch (Exception sqle) {
			}
		}

		return result_xml_file;
	}

	/**
	 * Returns the rows of one section of the input XML for display: "ByDefault" gives the org-role
	 * details and "users" gives the ASSIGNED_USER rows. Any other option, or a failure, returns
	 * null.
	 */
	public ArrayList processOrgRoleDetails(Connection conn, String xml_file,
			String option) {
		Document xmldoc = null;
		ArrayList datalist = null;
		String headerName = "IUP-ORG-ROLES";
		String columnnames[][] = null;

		try {
			xmldoc = parseSysmtemiXML(xml_file);
			// option must be non-null, otherwise the resulting NullPointerException is caught and
			// logged and null is returned.
			if (option.equals("ByDefault")) {
				columnnames = createstringarray(conn, headerName);
				datalist = getArrayList(xmldoc.getDocumentElement(),
						columnnames, "ORG_ROLE_DETAILS", conn);
			} else if (option.equals("users")) {
				columnnames = createstringarray(conn,
						"IUP-ORG-ROLES-USERS");
				datalist = getArrayList(xmldoc.getDocumentElement(),
						columnnames, "ASSIGNED_USER", conn);
			}

		} catch (Exception sqle) {
			errorlog(CLASS_ID,
					"Processing OrgRole-",
					"showExecutionPlan",
					""
							+ sqle
							);
		}

		return datalist;

	}

	/**
	 * Assigns one user to an org role. Only the INSERT operation does anything, so other modes
	 * derived from IUP_MESSAGE leave the database untouched. The given org_role_id is returned
	 * unchanged.
	 */
	public int processOrgRoleUserDetails(Connection conn, HashMap hmap,
			int enterpriseid, int org_role_id) {
		CallableStatement cs = null;
		String headerName = "IUP-ORG-ROLES-USERS";
		String mode = null;

		try {
			HashMap inputParams = new HashMap();
			// The operation mode comes from the row's IUP_MESSAGE value for the users header; the
			// "" + prefix turns a null result into the string "null", so the equals test below
			// never throws.
			mode = "" + getOperationdetails(conn, headerName, "" + hmap.get("IUP_MESSAGE"));

			if (mode.equals("INSERT")) {

				int user_id = convert.getUserId(conn, enterpriseid, ""
						+ hmap.get("USER_NAME"));
				// A user id of 0 means the name was not found in this enterprise; that row is
				// logged and skipped.
				if(user_id!=0)
				{
				inputParams.put("x_mode", mode);
				inputParams.put("x_org_role_id", String.valueOf(org_role_id));
				inputParams.put("x_user_id", String.valueOf(user_id));
				inputParams.put("x_created_by", String.valueOf(createdby));
				inputParams.put("x_last_updated_by", String
						.valueOf(lastupdatedby));
				inputParams.put("x_xml", hmap.get("XML"));
				inputParams.put("x_comments", hmap.get("COMMENTS"));

				// execute the procedure
				debuglog(CLASS_ID, "Executing the procedure user_org_roles");
				// Output positions follow param_user_org_role: 8 is the error code and 9 the error
				// message.
				cs = SQLHelper.prepareCallableStatement(conn, param_user_org_role,
					paramTypes_user_org_role, STORED_PROC_NAME_USER_ORG_ROLE,
					inputParams, false);

				// fire the procedure
				cs.execute();
				// error code
				int error_code = cs.getInt(8);
				// error message
				String msg = cs.getString(9);
				debuglog(CLASS_ID, "error code no.:" + error_code);
				cs.close();

				// if process error
				if (error_code != 0) {
					// A nonzero procedure error code rolls back the whole connection, so any
					// uncommitted work on it is discarded along with the assignment.
					conn.rollback();
					errorlog(CLASS_ID,
							"Importing OrgRole-",
							mode,
							"" + msg);

				} else {
					conn.commit();
				}
				}
				else
				{
				errorlog(CLASS_ID,
						"Importing OrgRole Assign users UserName:"+hmap.get("USER_NAME"),
						mode,
						"User is Not exists in the Enterprise");

				}
			}

		} catch (SQLException sqle) {
			errorlog(CLASS_ID,
					"Importing OrgRole-",
					mode,
					"" + sqle
							);
		} catch (Exception e) {
			errorlog(CLASS_ID,
					"Importing OrgRole-",
					mode,
					"" + e
							);
		} finally {
			try {
				// cs is still null when the procedure was never prepared; the NullPointerException
				// from close is swallowed by the empty catch.
				cs.close();
			} catch (Exception e) {
			}
		}

		return org_role_id;
	}

	/**
	 * Runs the org-role procedure for INSERT or UPDATE and returns the org role id. That id is
	 * either the one found before the call or, after execute, the value of output parameter 2, and
	 * 0 signals to callers that nothing usable exists.
	 */
	public int processOrgRoleDetails(Connection conn, HashMap hmap,
			int enterpriseid) {
		CallableStatement cs = null;

		String headerName = "IUP-ORG-ROLES";

		int org_role_id = 0;

		String mode = null;

		try {
			HashMap inputParams = new HashMap();
			mode = "" + getOperationdetails(conn, headerName, "" + hmap.get("IUP_MESSAGE"));
			// Looked up before the call, so UPDATE passes the existing id, while INSERT of a new
			// role passes 0 and relies on the procedure to return the new id.
			org_role_id = convert.getOrgRoleId(conn, enterpriseid, ""
					+ hmap.get("ORG_NAME"), "" + hmap.get("ROLE_NAME"));

			// Any other mode skips the procedure and returns the looked-up id as it is.
			if (mode.equals("INSERT") || mode.equals("UPDATE")) {
				int org_entity_id = convert.getOrgEntityId(conn, enterpriseid, ""
						+ hmap.get("ORG_NAME"));
				int role_id = convert.getRoleId(conn, enterpriseid, ""
						+ hmap.get("ROLE_NAME"));
				int created_by = 1;
				int last_updated_by = 1;
				inputParams.put("x_org_role_id", String.valueOf(org_role_id));
				inputParams.put("x_mode", mode);
				inputParams.put("x_org_entity_id", String.valueOf(org_entity_id));
				inputParams.put("x_role_id", String.valueOf(role_id));
				inputParams.put("x_created_by", String.valueOf(created_by));
				inputParams.put("x_last_updated_by", String.valueOf(last_updated_by));
				inputParams.put("x_xml", hmap.get("XML"));
				inputParams.put("x_comments", hmap.get("COMMENTS"));

				// execute the procedure
				debuglog(CLASS_ID, "executing the procedure org roles");
				cs = SQLHelper.prepareCallableStatement(conn, param_org_role,
						paramTypes_org_role, STORED_PROC_NAME_ORG_ROLE,
						inputParams, false);

				// fire the procedure
				cs.execute();
				// error code
				int error_code = cs.getInt(9);
				// Read even when error_code is nonzero, so after a rollback this may still return
				// whatever id the procedure reported.
				org_role_id = cs.getInt(2);
				debuglog(CLASS_ID, "Org Role Id="
						+ org_role_id);

				// error message
				String msg = cs.getString(10);
				debuglog(CLASS_ID, "error code no.:" + error_code);
				cs.close();

				// if process error
				if (error_code != 0) {
					conn.rollback();
					errorlog(CLASS_ID,
							"Importing OrgRole-",
							mode,
							"" + msg);

				} else {
					conn.commit();
				}

			}

			

		} catch (SQLException sqle) {
			errorlog(CLASS_ID,
					"Importing OrgRole-",
					mode,
					"" + sqle
							);
		} catch (Exception e) {
			errorlog(CLASS_ID,
					"Importing OrgRole-",
					mode,
					"" + e
							);
		} finally {
			try {
				cs.close();
			} catch (Exception e) {
			}
		}

		// If an exception occurs before output 2 is read, the pre-call lookup value is returned.
		return org_role_id;
	}

	/**
	 * Imports the org role and its assigned users described by the given XML
	 * file and records the object version.
	 * 
	 */
	public void importOrgRoleObject(Connection conn,
			String xml_file, int enterpriseid, int object_id,
			double version_number) {
		Element root_element = null;
		HashMap hmap = null;
		Iupmoduleversion iupmoduleversion = null;
		String headerName = "IUP-ORG-ROLES";
		try {

			debuglog(CLASS_ID,
					"Executing the importOrgRoleObject");

			// The result file, not the input file, is what gets processed, so the database values
			// merged into it take part in the decisions below.
			String result_xml_file = createResultXML(conn, xml_file);
			Document result_doc = parseSysmtemiXML(result_xml_file);
			root_element = result_doc.getDocumentElement();
			// skip when nothing needs processing
			if (!checkProcessRequired(root_element)) {
				debuglog(CLASS_ID,
						"Processing Not needed for " + xml_file);
				return;
			}
			
			// Only the first ORG_ROLE_DETAILS row is used; hmap stays null when there is none.
			String columnnames[][] = createstringarray(conn, headerName);
			ArrayList org_roles_arraylist = getXMLHashMap(root_element,
					columnnames, "ORG_ROLE_DETAILS", conn, headerName);
			if (org_roles_arraylist.size() > 0) {
				hmap = CleanHashmap((HashMap) org_roles_arraylist.get(0),
						columnnames);
			}

			iupmoduleversion = new Iupmoduleversion();
			
			double update_version_number = 1;
			
			String org_role_name = "" + hmap.get("ORG_ROLE_NAME");
			String org_name = "" + hmap.get("ORG_NAME");
			String role_name = "" + hmap.get("ROLE_NAME");

			 // getting the previous status of the configuration
      			  
			debuglog(CLASS_ID,"Getting the previous status of the object");
			// An existing role is backed up first: its current configuration is exported and
			// stored with a new version record before the procedure changes it.
			int org_role_id = convert.getOrgRoleId(conn, enterpriseid,org_name,role_name);
			  if (org_role_id != 0) {
				  java.sql.Clob orgRoleBackupDelta = iupmoduleversion.exportGoodConfiguredxml(conn,org_role_id,"ORGROLE",enterpriseid);
				  update_version_number = iupmoduleversion.insertVersionRecord(conn, org_role_id,org_role_name, "OrgRole", ""
                			,orgRoleBackupDelta, object_id, version_number);
					  
			  }
			
			debuglog(CLASS_ID,"Processing the OrgRole");
			// A result of 0 stops the import before any user assignment or version update, leaving
			// process_status unchanged.
			int obj_id = processOrgRoleDetails(conn,hmap , enterpriseid);
			if(obj_id == 0)
			 return;

			// A newly created role has no backup, so its version record is inserted with a null
			// configuration and the id returned by the procedure.
			if(org_role_id == 0 && obj_id!=0)
				 update_version_number = iupmoduleversion.insertVersionRecord(conn, obj_id,
	                        	org_role_name, "OrgRole", "",null,object_id, version_number);

			
			columnnames = null;
			// The users section has its own header, so the column definitions are rebuilt before
			// the ASSIGNED_USER rows are read.
			columnnames = createstringarray(conn, "IUP-ORG-ROLES-USERS");
			ArrayList metric_behavior_arraylist = getXMLHashMap(root_element,
					columnnames, "ASSIGNED_USER", conn,
					"IUP-ORG-ROLES-USERS");
			debuglog(CLASS_ID, "no of cols=" +
					metric_behavior_arraylist.size());
			// Each row is cleaned against the users columns and assigned to obj_id; failures on
			// one user are logged inside the call and do not stop the others.
			for (int i = 0; i <= metric_behavior_arraylist.size() - 1; i++) {

				hmap = null;
				hmap = CleanHashmap((HashMap) metric_behavior_arraylist.get(i),
						columnnames);
				processOrgRoleUserDetails(conn,  hmap, enterpriseid, obj_id);

			}
			debuglog(CLASS_ID,"Update object version");
			// Runs after all assignments, using the version number from whichever
			// insertVersionRecord ran, or 1 if neither did.
			iupmoduleversion.updateVersionRecord(conn, object_id, obj_id,
        				update_version_number,"OrgRole");

			
			// setting the default process status
			if (process_status == 0)
				process_status = 1;
		} catch (Exception e) {
			errorlog(CLASS_ID,
					"Importing OrgRole-",
					"Import",
					""
							+ e
							);

		}

	}
	

	/**
	 * Follows the same result-file and procedure path as the import, but performs no
	 * process-required check and no backup. It ends by deleting the version record for
	 * version_number instead of updating one.
	 */
	public void uninstallOrgRoleObject(Connection conn, String xml_file, int enterpriseid,
			int object_id,  double version_number) {
		Element root_element = null;
		HashMap hmap = null;
		Iupmoduleversion iupmoduleversion = null;

		String headerName = "IUP-ORG-ROLES";
		try {

			debuglog(CLASS_ID,
					"Executing the importOrgRoleObject");

			// As in the import, the mode sent to each procedure comes from the IUP_MESSAGE values
			// in the merged result file.
			String result_xml_file = createResultXML(conn, xml_file);
			Document result_doc = parseSysmtemiXML(result_xml_file);
			root_element = result_doc.getDocumentElement();
			
			String columnnames[][] = createstringarray(conn, headerName);

			ArrayList org_roles_arraylist = getXMLHashMap(root_element,
					columnnames, "ORG_ROLE_DETAILS", conn, headerName);
			if (org_roles_arraylist.size() > 0) {
				hmap = CleanHashmap((HashMap) org_roles_arraylist.get(0),columnnames);
			}

			iupmoduleversion = new Iupmoduleversion();
			
			String org_role_name = "" + hmap.get("ORG_ROLE_NAME");
			String org_name = "" + hmap.get("ORG_NAME");
			String role_name = "" + hmap.get("ROLE_NAME");		
 			  
			 // getting the previous status of the configuration
			debuglog(CLASS_ID,"Getting the previous status of the object");

			int org_role_id = convert.getOrgRoleId(conn, enterpriseid,org_name,role_name);
			

			debuglog(CLASS_ID,"Processing the OrgRole");
			// A returned id of 0 ends the uninstall before users are processed or the version
			// record is touched.
			int obj_id = processOrgRoleDetails(conn,hmap , enterpriseid);
					
			if(obj_id == 0)
			 return;
			
			columnnames = null;
			columnnames = createstringarray(conn, "IUP-ORG-ROLES-USERS");
			ArrayList metric_behavior_arraylist = getXMLHashMap(root_element,
					columnnames, "ASSIGNED_USER", conn,
					"IUP-ORG-ROLES-USERS");
			debuglog(CLASS_ID, "no of cols=" +
					metric_behavior_arraylist.size());
               for (int i = 0; i <= metric_behavior_arraylist.size() - 1; i++) {

    				hmap = null;
    				hmap = CleanHashmap((HashMap) metric_behavior_arraylist.get(i),columnnames);
    				processOrgRoleUserDetails(conn,  hmap, enterpriseid, obj_id);

               }

      			debuglog(CLASS_ID,"delete object version");
      			// Uses the id returned by the org-role procedure rather than the earlier lookup.
      			iupmoduleversion.deleteVersionRecord(conn, object_id, obj_id,version_number,"OrgRole");

			// setting the default process status
			if (process_status == 0)
				process_status = 1;
		} catch (Exception e) {
			errorlog(CLASS_ID,
					"Uninstalling  OrgRole",
					"Uninstall",
					""
							+ e
							);

		}

	}
	

	/**
	 * Deletes the org role whose id arrives as metric_type_id by calling the org-role procedure in
	 * DELETE mode, then removes its version record on success. deleteObject passes its object_id
	 * here as metric_type_id and its version_id as object_id.
	 */
	public void deleteOrgRoleObject(Connection conn, int metric_type_id,
			int enterpriseid, int object_id, double version_number) {
		CallableStatement cs = null;
		Iupmoduleversion iupmoduleversion = null;

		String sql = "";
		
		try {

			//selecting org entity id, role id
			       PreparedStatement ps = null;
				   ResultSet rs = null;
					int org_entity_id =0,role_id=0;
					try {
						
						// The id is an int concatenated into the query; e.g. 42 gives "WHERE
						// ORG_ROLE_ID=42".
						sql = "SELECT ORG_ENTITY_ID,ROLE_ID FROM SI_ORG_ROLES WHERE ORG_ROLE_ID="+metric_type_id;
				
						debuglog(CLASS_ID, sql);
						ps = SQLHelper.prepareStatement(conn, sql);

						if (ps != null) {

							rs = SQLHelper.executeQuery(conn, ps);
							// When no row matches, org_entity_id and role_id stay 0 and the DELETE
							// call below still runs with those zeros.
							if(rs.next()) {
							org_entity_id = rs.getInt("ORG_ENTITY_ID");
							role_id =  rs.getInt("ROLE_ID");
							}
							
							SQLHelper.closeResultSet(rs);
							SQLHelper.closeStatement(ps);
							
						}

					} 
					catch (SQLException sqle) {
						errorlog(CLASS_ID, "Uninstalling -Deleting OrgRole-", "Delete", "" + sqle);
					
					} catch (Exception e) {
						errorlog(CLASS_ID, "Uninstalling -Deleting OrgRole-", "Delete", "" + e);

					} finally {
						SQLHelper.closeResultSet(rs);
						SQLHelper.closeStatement(ps);
					}

			

			// Errors from the lookup above are logged inside the inner try, and the procedure call
			// proceeds anyway.
			HashMap inputParams = new HashMap();
	
			inputParams.put("x_org_role_id", String.valueOf(metric_type_id));
			inputParams.put("x_mode", "DELETE");
			inputParams.put("x_org_entity_id", String.valueOf(org_entity_id));
			inputParams.put("x_role_id", String.valueOf(role_id));
			inputParams.put("created_by", String.valueOf("1"));
			inputParams.put("last_updated_by", String.valueOf("1"));
			inputParams.put("xml", "");
			inputParams.put("comments","");

			// execute the procedure
			debuglog(CLASS_ID, "executing the procedure org roles");
			// Output positions follow param_org_role: 2 is the org role id, 9 the error code and
			// 10 the error message.
			cs = SQLHelper.prepareCallableStatement(conn, param_org_role,
					paramTypes_org_role, STORED_PROC_NAME_ORG_ROLE,
					inputParams, false);

			// fire the procedure
			cs.execute();
			// error code
			int error_code = cs.getInt(9);
			// This returned id, not metric_type_id, is what the version record deletion below is
			// keyed on.
			int org_role_id =cs.getInt(2);
			debuglog(CLASS_ID, "Org Role Id="+org_role_id);
			// error message
			String msg = cs.getString(10);
			debuglog(CLASS_ID, "error code no.:" + error_code);
			cs.close();

			// if process error
			if (error_code != 0) {
				conn.rollback();
				errorlog(CLASS_ID, "Uninstalling -Deleting OrgRole-", "Delete", "" + msg);
			} else {
				conn.commit();
				// The version record is removed only after a successful commit; a rollback leaves
				// it in place.
				iupmoduleversion = new Iupmoduleversion();
				iupmoduleversion.deleteVersionRecord(conn, object_id, org_role_id,version_number,"OrgRole");
			}

		} catch (Exception e) {
			errorlog(CLASS_ID, "Uninstalling -Deleting OrgRole-", "Delete", "" + e);

		} finally {
			try {
				cs.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Sets enterpriseid before the import, because createResultXML builds its SQL from that field;
	 * version_id is passed as the import's object_id.
	 */
	public boolean importObject(Connection conn, int object_id, String xml_file,
			String xml_type, String scheme, int enterpriseid, int version_id,
			double old_version_number, String process_id) {
		boolean bRST = false;
		this.enterpriseid = enterpriseid;
		importOrgRoleObject(conn, xml_file, enterpriseid, version_id, old_version_number);

		return bRST;
	}
	/**
	 * Ignores the XML file and deletes by object_id, after setting enterpriseid.
	 */
	public boolean deleteObject(Connection conn,String xml_file, String xml_type, String scheme, int enterpriseid,int version_id,
			double old_version_number,String process_id,String process_type,int object_id,double version_number)
	{
		boolean bRST= false;
		this.enterpriseid = enterpriseid;
		deleteOrgRoleObject(conn, object_id, enterpriseid, version_id, version_number);
		
		return bRST;
	}
	/**
	 * Sets enterpriseid and runs the uninstall from the XML file, passing version_id as the object
	 * id and the new version_number.
	 */
	public boolean uninstallObject(Connection conn,String xml_file, String xml_type, String scheme, int enterpriseid,int version_id,
			double old_version_number,String process_id,String process_type,int object_id,double version_number)
	{
		boolean bRST= false;
		this.enterpriseid = enterpriseid;
		uninstallOrgRoleObject(conn, xml_file, enterpriseid, version_id, version_number);
		
		return bRST;
	}

	/**
	 * Returns true if the object described by the given XML file needs to be
	 * processed, else false.
	 * 
	 */
	public boolean getObjectExecutionPlan(Connection conn, String xml_file,
			String xml_type) {
		Document xmlEnt = null;

		boolean retval = false;
		Element root_element = null;
		// Relies on the enterpriseid field already holding the right value, since this method does
		// not set it.
		String result_file = createResultXML(conn, xml_file, xml_type);
		// A null path means createResultXML failed, which is reported as "not needed" rather than
		// as an error.
		if (result_file == null)
			return retval;
		xmlEnt = parseSysmtemiXML(result_file);

		root_element = xmlEnt.getDocumentElement();
		// skip when nothing needs processing
		if (!checkProcessRequired(root_element)) {
			retval = false;
			return retval;
		} else {
			
			retval = true;
		}

		return retval;
	}

	/**
	 * Ignores xml_type and delegates to the two-argument version.
	 */
	public String createResultXML(Connection conn, String xml_file,
			String xml_type) {
		return createResultXML(conn, xml_file);
	}

	/**
	 * Ignores mode; option selects "ByDefault" or "users" in processOrgRoleDetails.
	 */
	public ArrayList showExecutionPlan(Connection conn, String xml_file,
			String option, String mode) {
		return processOrgRoleDetails(conn, xml_file, option);
	}

}
