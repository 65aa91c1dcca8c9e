/*
 * Imports parameter definitions from an XML file. For each PARAMETER_SPEC element it reads the
 * child tags, then finds or inserts a parameter type, then a parameter name under that type, then
 * a value under both ids. Each insert goes through a stored procedure on the caller's connection.
 * List, org entity and list-value ids named in the XML are looked up on a second connection the
 * class opens and closes itself. copyMain is the entry point and bumps the static nSuccess
 * counter, which TotalObjectImported passes to ImportDriver. Errors in the lookups and inserts are
 * logged rather than thrown.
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
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ImportParameters extends SystemiParser {
	protected static final String CLASS_ID = "lovs";
	/**
	 * Path of the XML file; when it is null, processParameters parses nothing and returns 0.
	 */
	private String XML_filename = null;
	/**
	 * Static, so every instance and every copyMain call in the JVM shares it; it goes up once per
	 * file whose document was parsed, because processParameters returns 1 for each such file.
	 */
	public static int nSuccess = 0;
	/**
	 * Source of the second connection. The connection field is set at the start of
	 * processParamterTypes, used only for the list, org entity and list-value lookups, and closed
	 * when that method ends.
	 */
	CreateDbConnection connect = new CreateDbConnection();
	Connection connection = null;

	/**
	 * Each call string has one placeholder per entry of the matching name array below: 13, 14 and
	 * 12 respectively.
	 */
	private static String STORED_PROC_NAME_PARAMETER_TYPES = "call SI_MULTIORG_SV.process_qs_parameter_types(?,?,?,?,?,?,?,?,?,?,?,?,?)";
	private static String STORED_PROC_NAME_PARAMETER_NAMES = "call SI_MULTIORG_SV.process_qs_parameter(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	private static String STORED_PROC_NAME_PARAMETER_VALUES = "call SI_MULTIORG_SV.process_qs_parameter_value(?,?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * The name array, its type table and the call string are matched by position, so entry k of
	 * each describes the same placeholder; reordering one without the others misaligns the call.
	 */
	static String param_types[] = new String[] { "X_MODE",
			"X_PARAMETER_TYPE_ID", "X_PARAMETER_TYPE", "X_TYPE_DESCRIPTION",
			"X_EDITABLE", "X_PARAMETER_SCOPE", "X_ENTERPRISE_ID", "created_by",
			"last_updated_by", "xml", "comments", "error_code",
			"error_message" };
	/**
	 * Each pair is a java.sql.Types code and a flag. The entries flagged 2 sit at positions 2, 12
	 * and 13, exactly the ones getparameterTypeid reads back after execute.
	 */
	public static int[][] param_types_Types = new int[][] { { Types.VARCHAR, 0 },
			{ Types.INTEGER, 2 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 },
			{ Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 2 }, { Types.VARCHAR, 2 } };

	static String param_names[] = new String[] { "X_MODE",
			"X_PARAMETER_ID", "X_PARAMETER_NAME", "X_NAME_DESCRIPTION",
			"X_PARAMETER_TYPE_ID", "X_LOV_ID", "X_ENTERPRISE_ID",
			"X_UPDATE_ID", "created_by", "last_updated_by", "xml", "comments",
			"error_code", "error_message" };
	/**
	 * Flag 2 marks positions 2, 13 and 14, which getparameterid reads back as id, error code and
	 * error message.
	 */
	public static int[][] param_names_Types = new int[][] { { Types.VARCHAR, 0 },
			{ Types.INTEGER, 2 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 },
			{ Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 2 },
			{ Types.VARCHAR, 2 } };

	static String param_values[] = new String[] { "X_MODE",
			"X_PARAMETER_TYPE_ID", "X_PARAMETER_ID", "X_PARAMETER_VALUE",
			"X_ORG_ENTITY_ID", "X_LOV_VALUE_ID", "created_by",
			"last_updated_by", "xml", "comments", "error_code",
			"error_message" };
	/**
	 * Flag 2 marks positions 11 and 12; processparametervalue reads no output after its call.
	 */
	public static int[][] param_values_Types = new int[][] { { Types.VARCHAR, 0 },
			{ Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 },
			{ Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 2 }, { Types.VARCHAR, 2 } };

	public ImportParameters(String filename) {
		XML_filename = filename;
	}

	/**
	 * Returns 0 when there is no file name or parsing gives no document, otherwise the 1 that
	 * processParamterTypes always returns.
	 */
	public int processParameters(Connection con, String newDate) {
		Document doc = null;
		int paramId = 0;
		if (XML_filename != null)
			doc = parseSysmtemiXML(XML_filename);

		if (doc != null) {
			// A wrong root tag is only logged; processing goes on with whatever PARAMETER_SPEC
			// elements the document holds.
			if (!(doc.getDocumentElement().getTagName()
					.equals("QS_PARAMETER_SPEC")))
				this.log("The Given xml is  not Parameter Type XML");
			paramId = processParamterTypes(con, doc, newDate);
		}
		return paramId;
	}

	public static void main(String[] args) {
		String filename = "D:\\demoinfolets5\\LOV_NAMES\\LIST_OF_VALUES.xml";
		String newDate = "AMRI";
	}

	/**
	 * Reports the shared counter for all files handled so far.
	 */
	public static void TotalObjectImported() {
		ImportDriver.TotalObjectImported(nSuccess);
	}

	/**
	 * nSuccess grows on any nonzero result, which means any parsed document, however many rows
	 * were actually saved.
	 */
	public static void copyMain(Connection con, String filename,
			String newDate) {
		log("Entering ImportParameters");
		int ruleId = new ImportParameters(filename).processParameters(con,
				newDate);
		if (ruleId != 0)
			nSuccess++;
		log("Created alert id=>" + ruleId);
	}

	/**
	 * Returns the value of the first child only: for <X>text</X> that is "text", for a node with
	 * no children it is null.
	 */
	private String getTheNodeValue(Node tagNameNode) {
		NodeList tagNameNodeList;
		String tagNameValue = null;
		if (tagNameNode.hasChildNodes()) {
			tagNameNodeList = tagNameNode.getChildNodes();
			Node tagNameNodeVal = tagNameNodeList.item(0);
			tagNameValue = tagNameNodeVal.getNodeValue();
		}
		return tagNameValue;

	}

	/**
	 * Find-or-create for a parameter name. It returns the existing id matching enterprise, name
	 * and type id; otherwise it inserts through the stored procedure and returns the id assigned
	 * there, or 0 when the call reports an error or anything throws first.
	 */
	private int getparameterid(Connection con, String parameterName,
			int enterpriseId, int parameterTypeId, int lovId, String paramdesc) {
		Statement stmt = null;
		ResultSet rs = null;
		int createdBy = 0;
		int lastUpdatedBy = 0;
		int created_by_exist = 0;
		String adminUser = "SYSTEMI";
		String tablenameq = null;
		String select_user = null;
		String check_paramname_query = null;
		int paramid = 0;
		try {
			// This concatenated text is only logged; the real lookup binds the three values in the
			// prepared statement below.
			check_paramname_query = "SELECT parameter_id  FROM ms_qs_parameter_names WHERE enterprise_id="
					+ enterpriseId
					+ "  AND parameter_name='"
					+ parameterName
					+ "' and parameter_type_id="
					+ parameterTypeId + "";

			// Plain statement used only for the si_users lookup in the insert branch. It is closed
			// there and again in finally, which also covers the path with no insert.
			stmt = con.createStatement();

			log(check_paramname_query);
			PreparedStatement checkStmt = con.prepareStatement("SELECT parameter_id  FROM ms_qs_parameter_names WHERE enterprise_id=?  AND parameter_name=? and parameter_type_id=?");
			checkStmt.setInt(1, enterpriseId);
			checkStmt.setString(2, parameterName);
			checkStmt.setInt(3, parameterTypeId);
			rs = checkStmt.executeQuery();
			// Only the first matching row is used; with no row paramid stays 0, and that is what
			// sends control into the insert branch.
			if (rs.next()) {
				paramid = rs.getInt("parameter_id");
			}
			rs.close();
			checkStmt.close();
			if (paramid == 0) {
				// Audit ids come from the enterprise's SYSTEMI user; if that user has no row,
				// created_by and last_updated_by are sent as 0.
				select_user = "SELECT created_by,last_updated_by,TO_CHAR(to_date(sysdate-1),'mm dd yyyy hh:mm') as chdate FROM si_users WHERE enterprise_id="
						+ enterpriseId
						+ "  AND user_name='"
						+ adminUser
						+ "'";

				rs = stmt.executeQuery(select_user);
				if (rs.next()) {
					createdBy = rs.getInt("created_by");
					lastUpdatedBy = rs.getInt("last_updated_by");
					String strDate = rs.getString("chdate");
				}
				rs.close();
				stmt.close();
				// Keys must match entries of param_names; X_PARAMETER_ID, X_UPDATE_ID and the two
				// error entries are not put in the map.
				HashMap paramMap = new HashMap();
				paramMap.put("X_MODE", "INSERT");
				paramMap.put("X_PARAMETER_NAME",
						String.valueOf(parameterName));
				paramMap.put("X_NAME_DESCRIPTION", paramdesc);
				paramMap.put("X_PARAMETER_TYPE_ID",
						String.valueOf(parameterTypeId));
				paramMap.put("X_LOV_ID", String.valueOf(lovId));
				paramMap.put("X_ENTERPRISE_ID", String.valueOf(enterpriseId));
				paramMap.put("created_by", String.valueOf(createdBy));
				paramMap.put("last_updated_by", String.valueOf(lastUpdatedBy));
				paramMap.put("xml", "");
				paramMap.put("comments", "");
				log("Executing the process_parameter_name");
				CallableStatement calltobj = SQLHelper
						.prepareCallableStatement(con, param_names,
								param_names_Types,
								STORED_PROC_NAME_PARAMETER_NAMES, paramMap,
								true);
				calltobj.execute();
				// The id is read before the error code is checked and is reset to 0 when the call
				// reported an error and was rolled back.
				paramid = calltobj.getInt(2);
				int error_alert = calltobj.getInt(13);
				String error_message = calltobj.getString(14);

				calltobj.close();
				// A nonzero error code undoes the call's work on con and makes the method return
				// 0, so processparametervalue then skips the value.
				if (error_alert != 0) {
					con.rollback();
					paramid = 0;
					log("error_alert=======" + error_message);
				} else {
					con.commit();
				}
			}

		} catch (SQLException e) {
			log("SQL EXCEPTION IN EXECUTE4=======" + e.toString());

		} catch (Exception e) {
			log("EXCEPTION IN EXECUTE=======" + e);

		} finally {
			// The second close is harmless, because closing an already closed JDBC Statement has
			// no effect.
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
				log("SQL EXCEPTION IN close=======" + e.toString());
			}
		}

		return paramid;
	}

	/**
	 * Inserts the value only when no row matches the type id, parameter id and value text, and
	 * only for a parameter id that was found or saved (not 0).
	 * Failures are logged, never thrown.
	 */
	private void processparametervalue(Connection con, String parameterValue,
			int enterpriseId, int parameterTypeId, int parameterId,
			int orgentityid, int lov_value_id) {
		Statement stmt = null;
		ResultSet rs = null;
		int createdBy = 0;
		int lastUpdatedBy = 0;
		int created_by_exist = 0;
		String adminUser = "SYSTEMI";
		String tablenameq = null;
		String select_user = null;
		String check_paramvalue_query = null;
		int check_value = 0;

		try {
			// Only logged; the check itself runs with bound values.
			check_paramvalue_query = "SELECT 1 as count FROM ms_qs_parameter_values WHERE  parameter_type_id="
					+ parameterTypeId
					+ " and parameter_id="
					+ parameterId
					+ " and parameter_value='" + parameterValue + "'";

			stmt = con.createStatement();

			log(check_paramvalue_query);
			PreparedStatement checkStmt = con.prepareStatement("SELECT 1 as count FROM ms_qs_parameter_values WHERE  parameter_type_id=? and parameter_id=? and parameter_value=?");
			checkStmt.setInt(1, parameterTypeId);
			checkStmt.setInt(2, parameterId);
			checkStmt.setString(3, parameterValue);
			rs = checkStmt.executeQuery();
			if (rs.next()) {
				// The query selects the constant 1, so check_value is 1 when a matching value row
				// exists and 0 otherwise.
				check_value = rs.getInt("count");
			}
			log("parameter type id" + parameterTypeId);
			rs.close();
			checkStmt.close();
			if (check_value == 0 && parameterId != 0) {
				select_user = "SELECT created_by,last_updated_by,TO_CHAR(to_date(sysdate-1),'mm dd yyyy hh:mm') as chdate FROM si_users WHERE enterprise_id="
						+ enterpriseId
						+ "  AND user_name='"
						+ adminUser
						+ "'";
				rs = stmt.executeQuery(select_user);
				if (rs.next()) {
					createdBy = rs.getInt("created_by");
					lastUpdatedBy = rs.getInt("last_updated_by");
					String strDate = rs.getString("chdate");
				}
				rs.close();
				stmt.close();
				HashMap paramMap = new HashMap();
				paramMap.put("X_MODE", "INSERT");
				paramMap.put("X_PARAMETER_TYPE_ID",
						String.valueOf(parameterTypeId));
				paramMap.put("X_PARAMETER_ID", String.valueOf(parameterId));
				paramMap.put("X_PARAMETER_VALUE", parameterValue);
				paramMap.put("X_ORG_ENTITY_ID", String.valueOf(orgentityid));
				paramMap.put("X_LOV_VALUE_ID", String.valueOf(lov_value_id));
				paramMap.put("created_by", String.valueOf(createdBy));
				paramMap.put("last_updated_by", String.valueOf(lastUpdatedBy));
				paramMap.put("xml", "");
				paramMap.put("comments", "");
				log("Executing the process_parameter_value");
				CallableStatement calltobj = SQLHelper
						.prepareCallableStatement(con, param_values,
								param_values_Types,
								STORED_PROC_NAME_PARAMETER_VALUES, paramMap,
								false);
				// The commit follows execute without reading the error outputs, so whatever the
				// procedure left in the transaction on con is committed.
				calltobj.execute();
				con.commit();
				calltobj.close();
			}

		} catch (SQLException e) {
			log("SQL EXCEPTION IN EXECUTE4=======" + e.toString());

		} catch (Exception e) {
			log("EXCEPTION IN EXECUTE value =======" + e);

		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
				log("SQL EXCEPTION IN close=======" + e.toString());
			}
		}

	}

	/**
	 * Find-or-create for a parameter type within the enterprise, keyed by the type text. It
	 * returns the existing id or the id the stored procedure hands back; it returns 0 if an
	 * exception is raised before any id is read.
	 */
	private int getparameterTypeid(Connection con, String parameterType,
			int enterpriseId, int editable, int scope, String paramdesc) {
		Statement stmt = null;
		ResultSet rs = null;
		int createdBy = 0;
		int lastUpdatedBy = 0;
		int created_by_exist = 0;
		String adminUser = "SYSTEMI";
		String tablenameq = null;
		String select_user = null;
		String check_query = null;
		int parameterTypeId = 0;

		try {
			check_query = "SELECT parameter_type_id  FROM ms_qs_parameter_types WHERE enterprise_id="
					+ enterpriseId
					+ "  AND parameter_type='"
					+ parameterType + "'";

			stmt = con.createStatement();

			log(check_query);
			PreparedStatement checkStmt = con.prepareStatement("SELECT parameter_type_id  FROM ms_qs_parameter_types WHERE enterprise_id=?  AND parameter_type=?");
			checkStmt.setInt(1, enterpriseId);
			checkStmt.setString(2, parameterType);
			rs = checkStmt.executeQuery();
			if (rs.next()) {
				parameterTypeId = rs.getInt("parameter_type_id");
			}
			log("parameter type id" + parameterTypeId);
			rs.close();
			checkStmt.close();
			if (parameterTypeId == 0) {
				select_user = "SELECT created_by,last_updated_by,TO_CHAR(to_date(sysdate-1),'mm dd yyyy hh:mm') as chdate FROM si_users WHERE enterprise_id="
						+ enterpriseId
						+ "  AND user_name='"
						+ adminUser
						+ "'";
				rs = stmt.executeQuery(select_user);
				if (rs.next()) {
					createdBy = rs.getInt("created_by");
					lastUpdatedBy = rs.getInt("last_updated_by");
					String strDate = rs.getString("chdate");
				}
				rs.close();
				stmt.close();
				HashMap paramMap = new HashMap();
				paramMap.put("X_MODE", "INSERT");
				// The type id is not put in the map; it comes back from output position 2 after
				// execute.
				paramMap.put("X_PARAMETER_TYPE", String.valueOf(parameterType));
				paramMap.put("X_TYPE_DESCRIPTION", paramdesc);
				paramMap.put("X_EDITABLE", String.valueOf(editable));
				paramMap.put("X_PARAMETER_SCOPE", String.valueOf(scope));
				paramMap.put("X_ENTERPRISE_ID", String.valueOf(enterpriseId));
				paramMap.put("created_by", String.valueOf(createdBy));
				paramMap.put("last_updated_by", String.valueOf(lastUpdatedBy));
				paramMap.put("xml", "");
				paramMap.put("comments", "");
				log("Executing the process_parameter_type");
				CallableStatement calltobj = SQLHelper
						.prepareCallableStatement(con, param_types,
								param_types_Types,
								STORED_PROC_NAME_PARAMETER_TYPES, paramMap,
								true);
				calltobj.execute();

				parameterTypeId = calltobj.getInt(2);
				int error_alert = calltobj.getInt(12);
				String error_message = calltobj.getString(13);

				calltobj.close();
				// A nonzero error code rolls back con and logs the message; the id already read
				// from position 2 is still what the method returns.
				if (error_alert != 0) {
					con.rollback();
					log("error_alert=======" + error_message);
				} else {
					con.commit();
				}
			}

		} catch (SQLException e) {
			log("SQL EXCEPTION IN EXECUTE4=======" + e.toString());

		} catch (Exception e) {
			log("EXCEPTION IN EXECUTE=======" + e);

		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
				log("SQL EXCEPTION IN close=======" + e.toString());
			}
		}

		return parameterTypeId;
	}

	/**
	 * Walks every PARAMETER_SPEC element in document order. Each element's tag values feed three
	 * calls in a fixed order: type, then name, then value. The name needs the type id, and the
	 * value needs both ids.
	 */
	private int processParamterTypes(Connection con, Document doc,
			String newDate) {

		Element docElement = doc.getDocumentElement();
		String tagName = null;
		NodeList nodeLst = null;
		Statement stmt = null;
		ResultSet rs = null;
		String datestr = null;
		String check_query = null;
		String select_user = null;
		String adminUser = "SYSTEMI";
		String tablenameq = null;
		String getScriptName = null;
		// Opens the second connection used only by the lookups below, while con is kept for the
		// inserts and their commits.
		this.connection = this.connect.getDbconnection();
		int ptypeid = 0;
		Map paramMap = null;
		int enterpriseId = 1;
		int createdBy = 0;
		int lastUpdatedBy = 0;

		// The enterprise id from ImportDriver replaces the initial 1 and is used for every lookup
		// and insert in this run.
		enterpriseId = ImportDriver.enterpriseid;
		createdBy = ImportDriver.createdby;
		lastUpdatedBy = ImportDriver.lastupdatedby;
		log("  ROOT ELEMENT == " + docElement.getTagName());
		nodeLst = docElement.getElementsByTagName("PARAMETER_SPEC");
		int length = 0;

		String tagNameValue = null;
		String tagName2 = null;
		NodeList nl2 = null;
		Node tagNameNode = null;
		NodeList tagNameNodeList = null;
		Node tagNameNodeVal = null;
		paramMap = new HashMap();

		int temp = 0;
		Node activeLst = null;
		length = nodeLst.getLength();
		int numberOfquestions = 0;
		int order = 0;
		int questionScore = 0;
		int passcalault = 0;
		int failcatault = 0;

		// Declared outside the loop, these carry over between PARAMETER_SPEC elements: a tag
		// missing from a later element leaves the earlier element's value in place. Only LOV_ID
		// and LOV_VALUE are reset, and only when their own tag appears.
		String parameterType = null;
		String parameterName = null;
		String parameterValue = null;
		String paramDesc = null;
		String paramtypedesc = null;
		int editable = 0;
		int scope = 0;
		int LOV_ID = 0;
		int LOV_VALUE = 0;
		int org_entity_id = 0;
		int parameterTypeId = 0;
		int id = 0;
		for (int i = 0; i < nodeLst.getLength(); i++) {

			NodeList nl1 = nodeLst.item(i).getChildNodes();
			for (int j = 0; j < nl1.getLength(); j++) {

				// Get element
				tagNameNode = nl1.item(j);
				// Nodes with no children, such as whitespace text between tags or empty elements,
				// are skipped here.
				if (tagNameNode.hasChildNodes()) {

					tagName2 = tagNameNode.getNodeName();

					tagNameNodeList = tagNameNode.getChildNodes();
					int activiyTypeFlag = tagNameNodeList.item(0).getNodeType();

					// For an element whose first child is text, this is that text; if the first
					// child is an element, the value is null.
					tagNameValue = tagNameNodeList.item(0).getNodeValue();
					if (tagName2.equals("PARAMETER_TYPE")) {
						parameterType = tagNameValue;
					} else if (tagName2.equals("PARAMETER_NAME")) {
						parameterName = tagNameValue;

					} else if (tagName2.equals("PARAMETER_VALUE")) {
						parameterValue = tagNameValue;
					} else if (tagName2.equals("PARAMETER_SCOPE")) {
						// Any scope other than exactly Enterprise, including a different letter
						// case, maps to 2.
						if (tagNameValue.equals("Enterprise"))
							scope = 1;
						else
							scope = 2;

					} else if (tagName2.equals("NAME_DESCRIPTION")) {
						paramDesc = tagNameValue;
					} else if (tagName2.equals("TYPE_DESCRIPTION")) {
						paramtypedesc = tagNameValue;
					} else if (tagName2.equals("EDITABLE")) {
						// Only the exact text Yes makes the type editable; anything else gives 0.
						if (tagNameValue.equals("Yes"))
							editable = 1;
						else
							editable = 0;
					} else if (tagName2.equals("LOV_NAME")) {
						// Reset first so that a list name with no match yields 0 rather than the
						// previous element's id.
						LOV_ID = 0;
						String layout_name = tagNameValue;
						PreparedStatement stmt1 = null;
						ResultSet rs1 = null;
						try {
							stmt1 = this.connection.prepareStatement("SELECT lov_id FROM ms_qs_lov_names WHERE enterprise_id=?  and lov_name=?");
							stmt1.setInt(1, enterpriseId);
							stmt1.setString(2, layout_name);

							// Only logged; the query above binds the values.
							check_query = "SELECT lov_id FROM ms_qs_lov_names WHERE enterprise_id="
									+ enterpriseId
									+ "  and lov_name='"
									+ layout_name + "'";
							log(check_query);
							rs1 = stmt1.executeQuery();
							if (rs1.next()) {
								LOV_ID = rs1.getInt("lov_id");
							}
							rs1.close();
							stmt1.close();
						} catch (SQLException e) {
							log("SQL EXCEPTION IN EXECUTE=======" + e.toString());

						} catch (Exception e) {
							log("EXCEPTION IN EXECUTE=======" + e);

						}

					} else if (tagName2.equals("ORG_ENTITY_NAME")) {
						// org_entity_id is not reset here, so an unmatched org name keeps the id
						// found for an earlier element, or 0 at the start.
						PreparedStatement stmt2 = null;
						ResultSet rs2 = null;
						try {
							stmt2 = this.connection.prepareStatement("SELECT org_entity_id from si_org_entities where org_entity_name=? and enterprise_id=?");
							stmt2.setString(1, tagNameValue);
							stmt2.setInt(2, enterpriseId);
							check_query = "SELECT org_entity_id from si_org_entities where org_entity_name='"
									+ tagNameValue
									+ "' and enterprise_id="
									+ enterpriseId + "";
							log(check_query);

							rs2 = stmt2.executeQuery();
							if (rs2.next()) {

								org_entity_id = rs2.getInt("org_entity_id");

							}
							rs2.close();
							stmt2.close();

						} catch (SQLException e) {
							log("SQL EXCEPTION IN EXECUTE2=======" + e.toString());

						} catch (Exception e) {
							log("EXCEPTION IN EXECUTE=======" + e);

						}
					} else if (tagName2.equals("LOV_VALUE")) {
						LOV_VALUE = 0;

						PreparedStatement stmt3 = null;
						ResultSet rs3 = null;
						try {
							// The lookup uses the current LOV_ID, so LOV_NAME must come before
							// LOV_VALUE inside the element. Otherwise the value is matched against
							// the list id left from an earlier element, or 0.
							stmt3 = this.connection.prepareStatement("SELECT lov_value_id FROM ms_qs_lIST_OF_VALUES_T WHERE DISPLAYED_VALUE=? AND LOV_ID=?");
							stmt3.setString(1, tagNameValue);
							stmt3.setInt(2, LOV_ID);

							check_query = "SELECT lov_value_id FROM ms_qs_lIST_OF_VALUES_T WHERE DISPLAYED_VALUE='"
									+ tagNameValue
									+ "' AND LOV_ID="
									+ LOV_ID
									+ "";

							log(check_query);
							rs3 = stmt3.executeQuery();
							if (rs3.next()) {
								LOV_VALUE = rs3.getInt("lov_value_id");
							}
							rs3.close();
							stmt3.close();

						} catch (SQLException e) {
							log("SQL EXCEPTION IN EXECUTE=======" + e.toString());

						} catch (Exception e) {
							log("EXCEPTION IN EXECUTE=======" + e);

						}
					}

				}
				paramMap.put(tagName2, tagNameValue);
			}
			// Runs once all child tags of one element have been read.
			id = getparameterTypeid(con, parameterType, enterpriseId, editable,
					scope, paramtypedesc);

			// Java evaluates the getparameterid argument before the call, so the name is found or
			// inserted first. A 0 from it makes processparametervalue skip the insert.
			processparametervalue(con, parameterValue, enterpriseId, id,
					getparameterid(con, parameterName, enterpriseId, id,
							LOV_ID, paramDesc), org_entity_id, LOV_VALUE);

		}

		// Closes the lookup connection once every element is handled; con belongs to the caller
		// and is left open.
		try {
			if (this.connection != null) {
				this.connection.close();
			}
		} catch (Exception e) {
			log(" EXCEPTION IN getDbconnection finalle" + e);
		}

		// Always 1, whatever the lookups and inserts did.
		return 1;
	}

	/**
	 * All messages of this class go through ImportDriver's log.
	 */
	private static void log(String msg) {
		ImportDriver.log(msg);
	}
}
