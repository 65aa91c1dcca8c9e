/*
 * Imports organisation hierarchy levels from an XML file into SI_ORG_HIERARCHY_LEVELS_T through a
 * stored procedure, and also uninstalls or deletes them. createResultXML parses the source file,
 * flattens nested ORG_LEVEL_SPEC elements with prepareOrgLevelXMLelements, merges each level with
 * its database row in processOrglevelDetails, and writes the outcome to a ".result" file.
 * importOrglevelObject reads that file back, orders the entries parent-first with sortArrylist
 * starting from "ENTERPRISE", and sends each entry to processOrgLevelDetails, which calls the
 * procedure and commits or rolls back. createResultXML must run first, because it sets the
 * org_level_name field that the import and uninstall steps read. The inherited enterpriseid must
 * also be set before the comparison query runs, which the ObjectImportIf entry points do.
 */
package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class IupXMLOrgLevel extends IupXMLlayer implements ObjectImportIf {
	public static int createdby = 1;
	public static int lastupdatedby = 1;
	/**
	 * Starts at 0 and becomes 1 once an import or uninstall run reaches its end without an
	 * exception.
	 */
	public int process_status = 0;

	private static final String CLASS_ID = "IupXMLOrgLevel";
	/**
	 * The call has fifteen placeholders, one for each entry of param_org_hierarchy, in the same
	 * order.
	 */
	private static String STORED_PROC_NAME_ORGLEVEL =
			"call si_multiorg_sv.process_org_hierarchy_import(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Each name is a key in the map given to SQLHelper.prepareCallableStatement, and position i
	 * matches placeholder i+1. So "org_hierarchy_id" is parameter 3, "error_code" is 14 and
	 * "error_message" is 15, which processOrgLevelDetails reads after execution.
	 */
	static String[] param_org_hierarchy =
			{ "mode", "enterprise_id", "org_hierarchy_id", "org_hierarchy_name", "parent_org_level_entry_id",
			"org_level", "start_date", "end_date", "description", "created_by", "last_updated_by", "xml", "comments",
			"error_code", "error_message" };
	ConvertData convert = new ConvertData();
	/**
	 * Each row pairs a JDBC type with a flag, in parameter order. The three rows flagged 2
	 * (org_hierarchy_id, error_code, error_message) are the ones read back after execute.
	 */
	public static int[][] paramTypes_org_hierarchy =
			{ { Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 2 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.DATE, 0 }, { Types.DATE, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 0 },
			{ Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 2 }, { Types.VARCHAR, 2 } };
	static String[][] objectListArray =
			{ { "ByDefault", "IUP-ORG-LEVELS", "ORG_LEVEL", "Org Level Details" },
	};

	/**
	 * Delegates to the base class and passes the single object row in objectListArray.
	 */
	public Element getModifiedObjectElement(Connection conn, String elementName, Document doc, String objectName) {
		return super.getBaseModifiedObjectElement(conn, elementName, doc, objectName, objectListArray);
	}

	/***
	 * Flattens the nested ORG_LEVEL_SPEC elements into ORG_LEVEL_SPEC entries
	 * under systemiNode, each one carrying the name of its parent level.
	 */

	public Element prepareOrgLevelXMLelements(Document doc, Element orgLevel, Element systemiNode, String parentOrgLevel) {
		Element orgLevelSpec = null;
		Element levelNameNode = null;
		Element levelField = null;
		String levelName = null;
		int childIndicator = 0;
		// Any element not named ORG_LEVEL_SPEC adds nothing, and systemiNode comes back unchanged.
		if (orgLevel.getNodeName().equals("ORG_LEVEL_SPEC")) {
			orgLevelSpec = doc.createElement("ORG_LEVEL_SPEC");
			Element parentOrgLevelNode = doc.createElement("PARENT_LEVEL_NAME");
			// The concatenation turns a null parent into the text "null".
			parentOrgLevelNode.appendChild(doc.createCDATASection("" + parentOrgLevel));
			orgLevelSpec.appendChild(parentOrgLevelNode);
			NodeList levelList = orgLevel.getChildNodes();
			for (int j = 0; j < levelList.getLength(); j++) {
				Node levelField1 = levelList.item(j);
				// The level name is also kept so nested specs receive it as their parent name. A
				// nested spec listed before its LEVEL_NAME sibling gets a null parent.
				if (levelField1.getNodeName().equals("LEVEL_NAME")) {
					levelNameNode = doc.createElement(levelField1.getNodeName());
					levelNameNode.appendChild(doc.createCDATASection(getTheNodeValue(levelField1)));
					orgLevelSpec.appendChild(levelNameNode);
					levelName = getTheNodeValue(levelField1);
					debuglog(CLASS_ID, "LEVEL_NAME" + levelName);
				} else if (levelField1.getNodeName().equals("DESCRIPTION") ||
							levelField1.getNodeName().equals("START_DATE") || levelField1.getNodeName().equals("END_DATE") ||
							levelField1.getNodeName().equals("XML") || levelField1.getNodeName().equals("COMMENTS") ||
							levelField1.getNodeName().equals("ORG_LEVEL")) {
					levelField =doc.createElement(levelField1.getNodeName());
					levelField.appendChild(doc.createCDATASection(getTheNodeValue(levelField1)));
					orgLevelSpec.appendChild(levelField);
				} else if (levelField1.getNodeName().equals("ORG_LEVEL_SPEC")) {
					// The current spec is attached before descending. It is the same element, so
					// fields read after the nested spec still end up in it. childIndicator stops
					// it from being attached again at the end.
					childIndicator = 1;
					systemiNode.appendChild(orgLevelSpec);
					systemiNode = prepareOrgLevelXMLelements(doc, (Element) levelField1, systemiNode, levelName);
				}
			}
			// Only a spec with no nested spec is attached here, after all its fields are copied.
			// For example, Region containing Country gives two flat entries: Region with parent
			// ENTERPRISE and Country with parent Region.
			if (childIndicator == 0) {
				systemiNode.appendChild(orgLevelSpec);
			}
		}
		return systemiNode;
	}

	/**
	 * Returns an ORG_LEVEL_SPEC_DETAILS element holding one merged element for each flattened spec
	 * that has a LEVEL_NAME.
	 */
	public Element processOrglevelDetails(Connection conn, Element systemiXML, Document doc) {
		Element processedXML = doc.createElement("ORG_LEVEL_SPEC_DETAILS");
		Element processedXML1 = doc.createElement("ORG_LEVEL_SPEC_DETAILS1");
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		try {
			String ObjectName = "IUP-ORG-LEVELS";
			NodeList tagDetailsList = null;
			String level_name;
			// Output appears only if the given root is itself an ORG_LEVEL_SPEC. Top-level specs
			// get "ENTERPRISE" as their parent name.
			processedXML1 = prepareOrgLevelXMLelements(doc, systemiXML, processedXML1, "ENTERPRISE");
			// The search covers all descendants in document order, so parents come before the
			// specs nested in them.
			tagDetailsList = processedXML1.getElementsByTagName("ORG_LEVEL_SPEC");
			String[][] mapping = createstringarray(conn, ObjectName);
			debuglog(CLASS_ID, "TOTAL COUNT=" + tagDetailsList.getLength());
			for (int i = 0; i <= tagDetailsList.getLength() - 1; i++) {
				Node tag_name = tagDetailsList.item(i);
				level_name = getObjectName((Element) tag_name, "LEVEL_NAME");
				String orglevel = getObjectName((Element) tag_name, "ORG_LEVEL");
				debuglog(CLASS_ID, "level_name =" + level_name);
				String sql_query = null; 
				// A spec without LEVEL_NAME produces no output entry.
				if (level_name != null) {
					// The name goes in through formatGivenName and enterpriseid is concatenated
					// in. Only ORG_LEVEL is bound as a parameter. Row id 1 is excluded, and the
					// subquery resolves the parent id back to a name.
					sql_query =
							"SELECT 	org_hierarchy_id,org_hierarchy_name AS LEVEL_NAME,description,"
										+ "TO_CHAR(START_DATE,'dd-MON-yyyy') AS START_DATE,TO_CHAR(end_date,'dd-MON-yyyy') as end_date,"
										+ "ORG_LEVEL,XML,COMMENTS," + "(SELECT org_hierarchy_name FROM  SI_ORG_HIERARCHY_LEVELS_T "
										+ " WHERE org_hierarchy_id=T.PARENT_ORG_level_entry_ID  AND ENTERPRISE_ID=t.enterprise_id) "
										+ "PARENT_LEVEL_NAME  " + "FROM " + "SI_ORG_HIERARCHY_LEVELS_T "
										+ " T WHERE org_hierarchy_id<>1 and org_hierarchy_name='"
										+ formatGivenName(level_name) + "' and enterprise_id=" + enterpriseid + " and ORG_LEVEL=?";

					debuglog(CLASS_ID, sql_query);
					pstmt = SQLHelper.prepareStatement(conn, sql_query);
					// If no statement can be prepared, the spec is skipped without any message.
					if (pstmt != null) {
						pstmt.setString(1, orglevel);
						rs = SQLHelper.executeQuery(conn, pstmt);
						Element checkedXML =
								combineXMLandDatabaseValues(rs, (Element) tag_name, doc, "SINGLENODE", mapping,
										"ORG_LEVEL_SPEC", ObjectName, conn);
						processedXML.appendChild(checkedXML);
						// These are closed on every pass. The finally block closes the last pair
						// again and ignores any error from that.
						SQLHelper.closeResultSet(rs);
						SQLHelper.closeStatement(pstmt);
					}

				}

			}
		} catch (Exception e) {
			// The exception is rethrown unchecked, so createResultXML catches it and returns null.
			errorlog(CLASS_ID, "[error in ]" + e);
			throw new RuntimeException(e);
		} finally {
			try {
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(pstmt);
			} catch (Exception e1) {
			}
		}
		return processedXML;
	}

	String org_level_name = "";

	/**
	 * Returns the path of the written result file, or null if any step throws.
	 */
	public String createResultXML(Connection conn, String path_to_file) {
		Document doc = null;
		Element child = null;
		String nodeRef = "OrgLevels";
		Element result_xml = null;
		String ObjectName = "IUP-ORG-LEVELS";
		String nodeName = null;
		String result_file = null;
		String operation = null;
		ResultSet rs = null;
		Statement pstmt = null;
		try {
			doc = createSystemiXML();
			Document src_doc = parseSysmtemiXML(path_to_file);
			Element orgLevelXML = src_doc.getDocumentElement();
			child = doc.createElement("ORG_LEVEL");
			result_file = getObjectName(orgLevelXML, "RESULT_XML");
			// This instance state is read by importOrglevelObject and uninstallOrgLevelObject
			// after this method returns.
			org_level_name = getObjectName(orgLevelXML, "LEVEL_NAME_HEAD");
			Element orgLevelDetails = processOrglevelDetails(conn, orgLevelXML, doc);
			child.appendChild(orgLevelDetails);
			result_xml = getUpdatedElement(child, doc);
			// The suffix is appended to the full source path, so "org.xml" becomes
			// "org.xml.result".
			result_file = path_to_file + ".result";
			debuglog(CLASS_ID, "RESULT FILE NAME=>" + result_file);
			IupXMLlayer.documentToString(doc, result_xml, result_file);
		}

		catch (Exception e) {
			errorlog(CLASS_ID, "error in createResultXML-- " + e);
			result_file = null;
		} finally {
			try {
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(pstmt);
			} catch (Exception e1) {
			}
		}
		return result_file;
	}

	/**
	 * Returns the rows getArrayList builds for ORG_LEVEL_SPEC elements in the raw source file. It
	 * returns null if parsing or mapping throws, because the exception is only logged.
	 */
	public ArrayList processOrgLevel(Connection conn, String path_to_file, String execution_plan) {
		Document doc = null;
		ArrayList result = null;
		Element child = null;
		String ObjectName = "IUP-ORG-LEVELS";
		String check_entity_name = null;
		String operation = null;

		try {
			doc = parseSysmtemiXML(path_to_file);
			Element src_doc = doc.getDocumentElement();
			result = getArrayList(src_doc, createstringarray(conn, ObjectName), "ORG_LEVEL_SPEC", conn);
		} catch (Exception e) {
			errorlog(CLASS_ID, "error in processOrgLevel-- " + e);
		}
		return result;
	}

	/**
	 * Creates or updates one level and returns the id reported by the procedure. When no call is
	 * made, it returns the looked-up id instead.
	 */
	public int processOrgLevelDetails(Connection conn, HashMap value, int enterprise) {
		int org_level_id = 0;
		int org_level_id1 = 0;

		CallableStatement proc = null;
		int count = 0;
		String ObjectName = "IUP-ORG-LEVELS";
		try {

			// A missing key becomes the text "null" and is looked up as that name. The parent is
			// resolved the same way.
			org_level_id = convert.getOrgLevelId(conn, enterprise, "" + value.get("LEVEL_NAME"));
			int parent_org_level_id = convert.getOrgLevelId(conn, enterprise, "" + value.get("PARENT_LEVEL_NAME"));
			// The operation comes from the entry's IUP_MESSAGE. "No Change" returns before any
			// database write.
			String operation = "" + getOperationdetails(conn, ObjectName, "" + value.get("IUP_MESSAGE"));
			if (operation.equals("No Change")) {
				return org_level_id;
			}
			// Id 1 is also the row the comparison query leaves out, so it is never written here.
			if (org_level_id == 1) // Restrict Enterprise org level
			{
				return org_level_id;
			}

			String start_date = convert.getDate(conn, "" + value.get("START_DATE"));
			String end_date = convert.getDate(conn, "" + value.get("END_DATE"));
			debuglog(CLASS_ID, "end_date " + end_date);
			int created_by = 1;
			int last_updated_by = 1;
			HashMap enterpriseInfo = new HashMap();
			debuglog(CLASS_ID, "Executing the process_ora_level procedure.." + operation);
			enterpriseInfo.put("mode", operation);
			enterpriseInfo.put("enterprise_id", String.valueOf(enterprise));
			enterpriseInfo.put("org_hierarchy_id", String.valueOf(org_level_id));
			enterpriseInfo.put("org_hierarchy_name", value.get("LEVEL_NAME"));
			enterpriseInfo.put("parent_org_level_entry_id", String.valueOf(parent_org_level_id));
			enterpriseInfo.put("org_level", value.get("ORG_LEVEL"));
			enterpriseInfo.put("description", value.get("DESCRIPTION"));
			enterpriseInfo.put("start_date", start_date);
			int dup_flag = 0;
			// For an INSERT with an end date, the end date is left out of the first call. Every
			// other case sends end_date directly, even when it is null.
			if (operation.equals("INSERT") && end_date != null) {
				dup_flag = 1;
			} else {
				enterpriseInfo.put("end_date", end_date);
			}
			enterpriseInfo.put("created_by", String.valueOf(created_by));
			enterpriseInfo.put("last_updated_by", String.valueOf(last_updated_by));
			enterpriseInfo.put("xml", value.get("XML"));
			enterpriseInfo.put("comments", value.get("COMMENTS"));
			debuglog(CLASS_ID, "Executing the process_ora_level procedure");
			proc =
					SQLHelper.prepareCallableStatement(conn, param_org_hierarchy, paramTypes_org_hierarchy,
							STORED_PROC_NAME_ORGLEVEL, enterpriseInfo, true);
			proc.execute();
			// The returned id replaces the looked-up one even when the error code is nonzero.
			int error_code = proc.getInt(14);
			org_level_id = proc.getInt(3);
			debuglog(CLASS_ID, "Org Hierarchy  Id=" + org_level_id);
			String error_alert = proc.getString(15);
			debuglog(CLASS_ID, "error code no.:" + error_code);
			proc.close();
			// Every call commits or rolls back on its own. A nonzero code also cancels the
			// follow-up UPDATE, while a committed INSERT stays even if that UPDATE later fails.
			if (error_code != 0) {
				conn.rollback();
				debuglog(CLASS_ID, "error_alert=======" + error_alert);
				dup_flag = 0;
			} else {
				conn.commit();
			}
			// A successful INSERT with an end date is followed by an UPDATE that sets the end date
			if (dup_flag == 1) {
				debuglog(CLASS_ID, "Executing the process_ora_level procedure==update");
				enterpriseInfo.put("mode", "UPDATE");
				// The UPDATE targets the id returned by the INSERT. If the INSERT returned 57, the
				// UPDATE sends org_hierarchy_id 57 with the end date.
				enterpriseInfo.put("org_hierarchy_id", String.valueOf(org_level_id));
				enterpriseInfo.put("end_date", end_date);
				proc =
						SQLHelper.prepareCallableStatement(conn, param_org_hierarchy, paramTypes_org_hierarchy,
								STORED_PROC_NAME_ORGLEVEL, enterpriseInfo, true);
				proc.execute();
				error_code = proc.getInt(14);
				org_level_id = proc.getInt(3);
				debuglog(CLASS_ID, "Org Hierarchy  Id=" + org_level_id);
				error_alert = proc.getString(15);
				debuglog(CLASS_ID, "error code no.:" + error_code);
				proc.close();
				if (error_code != 0) {
					conn.rollback();
					debuglog(CLASS_ID, "error_alert=======" + error_alert);
				} else {
					conn.commit();
				}

			}
		} catch (SQLException sqE) {
			// Both handlers rethrow unchecked, so the caller's loop stops at this level and the
			// remaining levels are not applied.
			errorlog(CLASS_ID, "SQL EXCEPTION IN EXECUTE=======" + sqE.toString());
			throw new RuntimeException(sqE);
		} catch (Exception e) {
			errorlog(CLASS_ID, "error in processMetricDetails-- " + e);
			throw new RuntimeException(e);
		} finally {
			try {
				// If proc was never assigned, close throws, and that exception is ignored along
				// with any other.
				proc.close();
			} catch (Exception e) {
			}
		}
		return org_level_id;
	}

	/**
	 * Orders entries depth-first. Each entry whose PARENT_LEVEL_NAME equals parent_entity_name is
	 * appended, and then its own children are collected by recursing with its LEVEL_NAME. With
	 * input [Country(parent Region), Region(parent ENTERPRISE)] and "ENTERPRISE", the result is
	 * Region then Country. Entries whose parent chain does not reach the start name are dropped.
	 */
	public ArrayList sortArrylist(ArrayList added_iup_ah_content, ArrayList iup_ah_content, String parent_entity_name) {
		for (int i = 0; i <= added_iup_ah_content.size() - 1; i++) {
			HashMap value = (HashMap) added_iup_ah_content.get(i);
			String check_entity_name = "" + value.get("PARENT_LEVEL_NAME");
			debuglog(CLASS_ID, "check_entity_name.." + check_entity_name);
			debuglog(CLASS_ID, "parent_entity_name.." + parent_entity_name);
			if (check_entity_name.equals(parent_entity_name)) {
				iup_ah_content.add(value);
				iup_ah_content = sortArrylist(added_iup_ah_content, iup_ah_content, "" + value.get("LEVEL_NAME"));
			}
		}
		return iup_ah_content;
	}

	public void importOrglevelObject(Connection conn, String importXML, int enterpriseId, int lib_id, double version) {
		try {
			debuglog(CLASS_ID, "Executing the ");
			// Regenerates the result file and sets org_level_name, which the later lookups depend
			// on.
			String resultXML = createResultXML(conn, importXML);
			String Operation = "";
			Document doc = parseSysmtemiXML(resultXML);
			Element systemiXML = doc.getDocumentElement();
			// If the result shows nothing to process, the method returns before any version record
			// or database change.
			boolean processNeeded = checkProcessRequired(systemiXML);
			if (!processNeeded) {
				debuglog(CLASS_ID, "Processing Not needed for " + importXML);
				return;
			}
			String ObjectName = "IUP-ORG-LEVELS";
			Iupmoduleversion versionobj = new Iupmoduleversion();
			double current_version = 1.0;
			int org_level_id = convert.getOrgLevelId(conn, enterpriseId, org_level_name);
			// For an existing head level, its current configuration is saved as a version record
			// before any changes are applied.
			if (org_level_id != 0) {
				Clob clob = null;
				clob = versionobj.exportGoodConfiguredxml(conn, org_level_id, "ORG_LEVEL", enterpriseId);
				current_version =
						versionobj.insertVersionRecord(conn, org_level_id, org_level_name, "OrgLevel", "", clob,
								lib_id, version);
			}
			debuglog(CLASS_ID, "Processing the org levels");
			String[][] mapping = createstringarray(conn, ObjectName);
			ArrayList mapping_content =
					getXMLHashMap(systemiXML, mapping, "ORG_LEVEL_SPEC", conn, ObjectName);
			// Parents must exist before their children, because processOrgLevelDetails resolves
			// the parent id by name.
			mapping_content = sortArrylist(mapping_content, new ArrayList(), "ENTERPRISE");
			debuglog(CLASS_ID, "no of cols=" + mapping_content.size());
			for (int i = 0; i <= mapping_content.size() - 1; i++) {
				HashMap value = (HashMap) mapping_content.get(i);
				HashMap tag_entitynameids = CleanHashmap(value, mapping);
				processOrgLevelDetails(conn, tag_entitynameids, enterpriseId);

			}
			int newOrglevel_id = convert.getOrgLevelId(conn, enterpriseId, org_level_name);
			// A version record with no saved configuration is written only when the head level was
			// absent before and exists now.
			if (org_level_id == 0 && newOrglevel_id != 0) {
				current_version =
						versionobj.insertVersionRecord(conn, newOrglevel_id, org_level_name, "OrgLevel", "", null,
								lib_id, version);
			}
			debuglog(CLASS_ID, "Update object version");
			// newOrglevel_id is 0 if the head level still cannot be found.
			versionobj.updateVersionRecord(conn, lib_id, newOrglevel_id, current_version, "OrgLevel");
			if (process_status == 0) {
				process_status = 1;
			}

		}

		catch (Exception e) {
			// Failures are only logged, and process_status keeps its previous value.
			errorlog(CLASS_ID, "error in importInfoletObject-- " + e);
		}
	}

	/**
	 * Applies each entry parent-first through processOrgLevelDetails, the same way the import
	 * does, with the operation for each entry coming from its IUP_MESSAGE. It then removes the
	 * version record for the head level id looked up before processing.
	 */
	public void uninstallOrgLevelObject(Connection conn, String importXML, int enterpriseId, int lib_id, double version) {
		try {
			Document metricdoc = null;
			metricdoc = parseSysmtemiXML(createResultXML(conn, importXML));
			Element systemiXML = metricdoc.getDocumentElement();
			String ObjectName = "IUP-ORG-LEVELS";
			Iupmoduleversion versionobj = new Iupmoduleversion();
			int org_level_id = convert.getOrgLevelId(conn, enterpriseId, org_level_name);
			String[][] mapping = createstringarray(conn, ObjectName);
			ArrayList mapping_content =
					getXMLHashMap(systemiXML, mapping, "ORG_LEVEL_SPEC", conn, ObjectName);
			debuglog(CLASS_ID, "no of cols=" + mapping_content.size());
			mapping_content = sortArrylist(mapping_content, new ArrayList(), "ENTERPRISE");
			for (int i = 0; i <= mapping_content.size() - 1; i++) {
				HashMap value = (HashMap) mapping_content.get(i);
				HashMap tag_entitynameids = CleanHashmap(value, mapping);
				processOrgLevelDetails(conn, tag_entitynameids, enterpriseId);

			}

			debuglog(CLASS_ID, "Update object version");
			versionobj.deleteVersionRecord(conn, lib_id, org_level_id, version, "OrgLevel");
			if (process_status == 0) {
				process_status = 1;
			}
		} catch (Exception e) {
			errorlog(CLASS_ID, "error in importInfoletObject-- " + e);
		}
	}

	/**
	 * The id is concatenated into the DELETE. The version record is removed only after the row
	 * delete commits. Any failure is only logged.
	 */
	public void deleteorgLevelObject(Connection conn, int org_Level_id, int enterpriseId, int lib_id, double version) {
		String sql;
		try {
			sql = "DELETE FROM SI_ORG_HIERARCHY_LEVELS_T where org_hierarchy_id=" + org_Level_id + "";
			debuglog(CLASS_ID, sql);
			SQLHelper.executeUpdate(conn, sql);
			conn.commit();
			Iupmoduleversion versionobj = new Iupmoduleversion();
			versionobj.deleteVersionRecord(conn, lib_id, org_Level_id, version, "OrgLevel");
		} catch (Exception e) {
			errorlog(CLASS_ID, "Executing delete stmt failed");
		}
	}

	/**
	 * Sets the inherited enterpriseid used by the comparison query, then runs the import. The
	 * returned status is always false, whatever the outcome.
	 */
	public boolean importObject(Connection conn, int importType, String objPath, String objectName, String objDescription,
			int enterpriseId, int versionId, double currentVersion, String importFilePath) {
		boolean status = false;
		this.enterpriseid = enterpriseId;
		importOrglevelObject(conn, objPath, enterpriseId, versionId, currentVersion);
		return status;
	}

	/**
	 * uninstallObject() Uninstalls the object.
	 * 
	 */
	public boolean uninstallObject(Connection conn, String objPath, String objectName, String objectType,
			int enterpriseId, int version_id, double Version, String filetype, String objectDescription, int installVersion,
			double currentVersion) {
		boolean status = false;
		this.enterpriseid = enterpriseId;
		uninstallOrgLevelObject(conn, objPath, enterpriseId, version_id, currentVersion);
		return status;
	}

	/**
	 * objectId is the row id deleted. Like the other entry points, this returns false.
	 */
	public boolean deleteObject(Connection conn, String objPath, String objectName, String objectType, int enterpriseId, int version_id,
			double Version, String filetype, String objectDescription, int objectId, double currentVersion) {
		boolean status = false;
		this.enterpriseid = enterpriseId;
		deleteorgLevelObject(conn, objectId, enterpriseId, version_id, currentVersion);
		return status;
	}

	public String createResultXML(Connection conn, String objPath, String filetype) {

		return createResultXML(conn, objPath);

	}

	/**
	 * Each call regenerates and rewrites the ".result" file before checking whether processing is
	 * needed.
	 */
	public boolean getObjectExecutionPlan(Connection conn, String objPath, String filetype) {
		String result_file = null;
		boolean process_needed = true;
		Document doc = null;
		doc = parseSysmtemiXML(createResultXML(conn, objPath));
		Element systemiXML = doc.getDocumentElement();
		process_needed = checkProcessRequired(systemiXML);
		if (process_needed == false) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The rows come from the raw source file, not from the ".result" file. filetype is passed on
	 * as the execution plan argument.
	 */
	public ArrayList showExecutionPlan(Connection conn, String objPath, String filetype, String first_call) {
		ArrayList result_xml = null;

		result_xml = processOrgLevel(conn, objPath, filetype);

		return result_xml;
	}

}
