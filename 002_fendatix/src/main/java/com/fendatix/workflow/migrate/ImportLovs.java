/*
 * Imports lists of values from an XML file into the database. Each LOV_NAMES_SPEC element becomes
 * a named list, and the LIST_OF_VALUES elements under it become that list's entries. processLovs
 * parses the file and hands the document to processLOVNames, which opens its own connection and
 * reads each spec's child elements into a map. It then looks up the list by name and enterprise,
 * inserts it through a stored procedure when it is absent, and calls processLovValues to insert
 * each entry through a second procedure. Every insert commits or rolls back on its own according
 * to the procedure's error code, and copyMain adds the per-file count to the static nSuccess.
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ImportLovs extends SystemiParser {

	protected static final String CLASS_ID = "lovs";
	private String XML_filename = null;
	/**
	 * Running total shared by every instance: copyMain adds each file's count to it and
	 * TotalObjectImported reports it, and nothing in this class resets it.
	 */
	public static int nSuccess = 0;
	/**
	 * Supplies the connection that processLOVNames uses in place of the one passed in; the
	 * connection field holds it until it is closed at the end of that method.
	 */
	CreateDbConnection connect = new CreateDbConnection();
	Connection connection = null;
	/**
	 * Fifteen placeholders, one per entry of lov_names: the third is the generated LOV id read
	 * back after execution, and the 14th and 15th are the error code and message.
	 */
	private static String STORED_PROC_NAME_LOVS = "call SI_MULTIORG_SV.process_qs_lov_name(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Sixteen placeholders matching lov_values, with out positions 3, 15 and 16.
	 */
	private static String STORED_PROC_NAME_LOVS_VALUES = "call SI_MULTIORG_SV.process_qs_list_of_values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * Parameter names for the LOV name procedure, in call order. processLOVNames fills the in
	 * values by these keys and reads the outs by position, so reordering this array or
	 * lov_names_Types without changing the call text shifts what getInt(14) and getString(15)
	 * return.
	 */
	static String[] lov_names = { "X_MODE", "X_LOV_NAME", "X_LOV_ID",
			"X_DESCRIPTION", "X_LOV_TYPE", "X_LOV_EDITABLE",
			"X_ENTERPRISE_ID", "X_START_DATE", "X_END_DATE",
			"created_by", "last_updated_by", "xml", "comments",
			"error_code", "error_message" };

	// {sql type, parameter mode}: mode 0 is an in parameter, 2 an out parameter
	public static int[][] lov_names_Types = {
			{ Types.VARCHAR, 0 },
			{ Types.VARCHAR, 0 },
			{ Types.INTEGER, 2 },
			{ Types.VARCHAR, 0 },
			{ Types.VARCHAR, 0 },
			{ Types.VARCHAR, 0 },
			{ Types.INTEGER, 0 }, 
			{ Types.DATE, 0 },
			{ Types.DATE, 0 },
			{ Types.INTEGER, 0 },
			{ Types.INTEGER, 0 },
			{ Types.VARCHAR, 0 },
			{ Types.VARCHAR, 0 },
			{ Types.INTEGER, 2 },
			{ Types.VARCHAR, 2 } };

	/**
	 * Parameter names for the value procedure; the keys in the map built by processLovValues must
	 * match these spellings exactly, and X_LOV__VALUE_ID is an out parameter, so it gets no input.
	 */
	static String[] lov_values = { "X_MODE", "X_LOV_ID", "X_LOV__VALUE_ID",
			"X_ORG_ENTITY_ID", "X_STORED_VALUE", "X_DISPLAYED_VALUE",
			"X_START_DATE", "X_END_DATE", "X_ENTERPRISE_ID", "X_UPDATE_ID",
			"created_by", "xml", "comments", "last_updated_by", "error_code",
			"error_message" };

	/**
	 * Same layout as lov_names_Types: entry i describes parameter i+1, so out positions 3, 15 and
	 * 16 here line up with the reads in processLovValues.
	 */
	public static int[][] lov_values_Types = {
			{ Types.VARCHAR, 0 },
			{ Types.INTEGER, 0 },
			{ Types.INTEGER, 2 },
			{ Types.INTEGER, 0 },
			{ Types.VARCHAR, 0 },
			{ Types.VARCHAR, 0 },
			{ Types.DATE, 0 },
			{ Types.DATE, 0 },
			{ Types.INTEGER, 0 },
			{ Types.INTEGER, 0 }, 
			{ Types.INTEGER, 0 },
			{ Types.VARCHAR, 0 },

			{ Types.VARCHAR, 0 },
			{ Types.INTEGER, 0 },
			{ Types.INTEGER, 2 },
			{ Types.VARCHAR, 2 } };

	public ImportLovs(String filename) {
		XML_filename = filename;
	}

	/**
	 * Returns the count from processLOVNames, not an application id. It returns 0 when no filename
	 * was given or parsing produced no document.
	 */
	public int processLovs(Connection thisConnection, String defaultPassword) {

		Document doc = null;

		int applicationId = 0;

		if (this.XML_filename != null) {
			doc = parseSysmtemiXML(this.XML_filename);
		}

		if (doc != null) {
			Element root = doc.getDocumentElement();
			// A root tag other than LOV_SPEC is only logged, and processing goes on; a document
			// with no LOV_NAMES_SPEC elements then imports nothing.
			if (!(root.getTagName()).equals("LOV_SPEC")) {
				log("The Given xml is  not LOV XML");
			}

			applicationId = processLOVNames(thisConnection, doc,
					defaultPassword);
		}

		return applicationId;

	}

	public static void main(String[] args) {

		String inputFile = "D:\\demoinfolets5\\LOV_NAMES\\LIST_OF_VALUES.xml";
		String defaultPassword = "PLACEHOLDER";

	}

	/**
	 * Reports the count that the copyMain calls added up.
	 */
	public static void TotalObjectImported() {
		ImportDriver.TotalObjectImported(nSuccess);
	}

	/**
	 * Each call parses one file with a fresh instance; newConnection is passed along, but
	 * processLOVNames replaces it with its own connection.
	 */
	public static void copyMain(Connection newConnection, String inputFile,
			String defaultPassword) {
		log("Entering ImportLovs");
		nSuccess += (new ImportLovs(inputFile)).processLovs(newConnection,
				defaultPassword);
	}

	/**
	 * Returns the value of the first child only: for an element holding text it is that text,
	 * while an element with no children, or a text node itself, gives null. Any children after the
	 * first are ignored.
	 */
	private String getTheNodeValue(Node n) {
		String value = null;
		if (n.hasChildNodes()) {
			Node valueNode = n.getChildNodes().item(0);
			value = valueNode.getNodeValue();
		}

		return value;
	}

	/**
	 * Builds the update with the table name, column name and id written into the SQL text, binding
	 * only the new code; enterprise_id comes from ImportDriver. Errors are logged and swallowed,
	 * so the caller gets no sign of failure.
	 */
	private void UpdateApplicationCode(Connection thisConnection,
			String table_name, String ApplcationCode, int object_id,
			String column_name) {
		try {
			String selectQuery = "update " + table_name
					+ " set application_code=? where "
					+ column_name + "=" + object_id + " and enterprise_id="
					+ ImportDriver.enterpriseid + "";
			PreparedStatement st = thisConnection.prepareStatement(selectQuery);
			st.setString(1, ApplcationCode);
			log(selectQuery);
			st.executeUpdate();
			st.close();
		} catch (SQLException e1) {
			log("SQL EXCEPTION IN EXECUTE1=======" + e1.toString());
		} catch (Exception f) {
			log("EXCEPTION IN EXECUTE=======" + f);
		}
	}

	/**
	 * Inserts every LIST_OF_VALUES element found anywhere below parentObject as an entry of lovId,
	 * since getElementsByTagName searches all descendants. Each entry gets its own map of child
	 * element names to text, then one procedure call with its own commit or rollback, so a failing
	 * entry does not undo earlier ones.
	 */
	private void processLovValues(Connection thisConnection, Document doc,
			int enterpriseId, int lovId, Element parentObject) {

		HashMap lovValues = null;
		String selectQuery;
		int created_by = 0;
		int updated_by = 0;
		String userName = "SYSTEMI";

		String Error_message = null;

		int errorCode = 0;
		try {

			// All the list node under LOV node are retrieved
			NodeList list = parentObject
					.getElementsByTagName("LIST_OF_VALUES");
			int siblingCount = list.getLength();
			// loop through all the list nodes under LOV node
			for (int i = 0; i < siblingCount; i++) {
				// Store the elements information in a hash map
				lovValues = new HashMap();

				Node node = list.item(i);
				Element lovElement = (Element) node;

				// get all the attributes for list
				NodeList listNodes = node.getChildNodes();
				// Every child is stored, including whitespace text nodes; those land under the key
				// #text with a null value and are never read.
				int count = listNodes.getLength();
				for (int k = 0; k < count; k++) {
					Node param = listNodes.item(k);

					String elementName = param.getNodeName();

					String elementValue = getTheNodeValue(param);

					if (elementValue != null) {
						// Dates are normalised by the database: to_date reads the text in the
						// session's default date format, and TO_CHAR rewrites it as 'mm dd yyyy
						// hh:mi'. If the query fails, the original text is kept.
						if (elementName.equals("START_DATE")) {
							PreparedStatement stmt = null;
							ResultSet rs = null;
							try {
								stmt = thisConnection.prepareStatement("SELECT TO_CHAR(to_date(?),'mm dd yyyy hh:mi') as startdate from dual");
								stmt.setString(1, elementValue);
								selectQuery = "SELECT TO_CHAR(to_date('"
										+ elementValue
										+ "'),'mm dd yyyy hh:mi') as startdate from dual";
								log(selectQuery);
								rs = stmt.executeQuery();
								if (rs.next()) {
									elementValue = rs.getString("startdate");
								}
								rs.close();
								stmt.close();

							} catch (SQLException e1) {
								log("SQL EXCEPTION IN EXECUTE1======="
										+ e1.toString());

							} catch (Exception f) {
								log("EXCEPTION IN EXECUTE=======" + f);
							} finally {
								SQLHelper.closeResultSet(rs);
								SQLHelper.closeStatement(stmt);
							}
						} else if (elementName.equals("END_DATE")) {
							PreparedStatement stmt = null;
							ResultSet rs = null;
							try {

								stmt = thisConnection.prepareStatement("SELECT TO_CHAR(to_date(?),'mm dd yyyy hh:mi') as enddate from dual");
								stmt.setString(1, elementValue);
								selectQuery = "SELECT TO_CHAR(to_date('"
										+ elementValue
										+ "'),'mm dd yyyy hh:mi') as enddate from dual";
								log(selectQuery);
								rs = stmt.executeQuery();
								if (rs.next()) {
									elementValue = rs.getString("enddate");

								}
								rs.close();
								stmt.close();
							} catch (SQLException e2) {

								log("SQL EXCEPTION IN EXECUTE2=======" + e2.toString());

							} catch (Exception f) {
								log("EXCEPTION IN EXECUTE=======" + f);
							} finally {
								SQLHelper.closeResultSet(rs);
								SQLHelper.closeStatement(stmt);
							}
						} else if (elementName.equals("ORG_ENTITY_NAME")) {
							PreparedStatement stmt = null;
							ResultSet rs = null;
							try {

								stmt = thisConnection.prepareStatement("SELECT org_entity_id from si_org_entities "
										+ "where org_entity_name=? and enterprise_id=" + enterpriseId + "");
								stmt.setString(1, elementValue);
								selectQuery = "SELECT org_entity_id from si_org_entities "
										+ "where org_entity_name='"
										+ elementValue
										+ "' and enterprise_id=" + enterpriseId + "";
								log(selectQuery);
								rs = stmt.executeQuery();
								if (rs.next()) {
									elementValue = rs
											.getString("org_entity_id");

								}
								rs.close();
								stmt.close();
							} catch (SQLException e2) {

								log("SQL EXCEPTION IN EXECUTE2=======" + e2.toString());

							} catch (Exception f) {
								log("EXCEPTION IN EXECUTE=======" + f);
							} finally {
								SQLHelper.closeResultSet(rs);
								SQLHelper.closeStatement(stmt);
							}
						}
					}

					lovValues.put(elementName, elementValue);
				}
				try {

					// Both audit columns take the user_id of the SYSTEMI user. With no such user
					// they keep their earlier value, which is 0 for the first entry.
					Statement st = thisConnection.createStatement();
					// For created_by and last_updated_by

					selectQuery = "SELECT created_by,last_updated_by,user_id FROM si_users"
							+ " WHERE enterprise_id="
							+ enterpriseId
							+ "  AND user_name='" + userName + "'";
					ResultSet rs = st.executeQuery(selectQuery);
					if (rs.next()) {
						created_by = rs.getInt("user_id");
						updated_by = rs.getInt("user_id");
					}
					rs.close();
					st.close();

					HashMap inParameterValues = new HashMap();
					inParameterValues.put("X_MODE", "INSERT");
					inParameterValues.put("X_LOV_ID",String.valueOf(lovId));
					// lovValues is a raw map, so String.valueOf receives an Object and a missing
					// element becomes the text "null" rather than a null value; the dates, xml and
					// comments entries are passed as they are.
					inParameterValues.put("X_ORG_ENTITY_ID",String.valueOf(lovValues.get("ORG_ENTITY_NAME")));
					inParameterValues.put("X_ENTERPRISE_ID",String.valueOf(enterpriseId));
					inParameterValues.put("X_STORED_VALUE",String.valueOf(lovValues.get("STORED_VALUE")));
					inParameterValues.put("X_DISPLAYED_VALUE",String.valueOf(lovValues.get("DISPLAYED_VALUE")));
					inParameterValues.put("X_START_DATE", lovValues.get("START_DATE"));
					inParameterValues.put("X_END_DATE", lovValues.get("END_DATE"));
					inParameterValues.put("created_by", String.valueOf(created_by));
					inParameterValues.put("last_updated_by", String.valueOf(updated_by));
					inParameterValues.put("xml", lovValues.get("XML"));
					inParameterValues.put("comments", lovValues.get("COMMENTS"));
					log("Executing the process_lov_values");
					CallableStatement clbStmt = null;
					clbStmt = SQLHelper.prepareCallableStatement(thisConnection,lov_values,lov_values_Types,STORED_PROC_NAME_LOVS_VALUES,inParameterValues,true);
					clbStmt.execute();
					// Reads positions 15 and 16, the error_code and error_message entries of
					// lov_values; the generated value id at position 3 is not read.
					errorCode = clbStmt.getInt(15);
					Error_message = clbStmt.getString(16);
					clbStmt.close();
					if (errorCode != 0) {
						thisConnection.rollback();
						log("error_alert=======" + Error_message);
					} else {
						thisConnection.commit();
					}

				} catch (SQLException e2) {
					log("SQL EXCEPTION IN EXECUTE4======="
							+ e2.toString());
				} catch (Exception f) {
					log("EXCEPTION IN EXECUTE=======" + f);
				}

			}

		} catch (Exception e) {

		}

	}

	/**
	 * For each LOV_NAMES_SPEC under the root, it collects the children into a map, turns the coded
	 * fields into numbers, finds or creates the LOV, then imports its values. A failure in one LOV
	 * is logged, and the loop moves on to the next.
	 */
	private int processLOVNames(Connection thisConnection, Document doc,String defaultPassword)
	{
		HashMap lovValues = null;
		Element root = doc.getDocumentElement();
		int enterpriseId = 0;
		String lovDescription = null;
		int created_by = 0;
		int updated_by = 0;
		String Error_message = null;
		ResultSet rs = null;
		// the import always works on its own connection
		thisConnection = this.connection = connect.getDbconnection();
		String selectQuery = null;
		int errorCode = 0;
		int nImported = 0;
		// Enterprise and audit ids come from ImportDriver's static fields, not from the XML.
		enterpriseId = ImportDriver.enterpriseid;
		created_by = ImportDriver.createdby;
		updated_by = ImportDriver.lastupdatedby;
		log("  ROOT ELEMENT == " + root.getTagName());
		NodeList list = root.getElementsByTagName("LOV_NAMES_SPEC");
		int siblingCount = 0;
		String elementName = null;
		String elementValue = null;
		// Each LOV_NAMES_SPEC gets its own map, name, value and description, so nothing from an
		// earlier LOV carries over.
		lovValues = new HashMap();
		siblingCount = list.getLength();
		for (int loop = 0; loop < list.getLength(); loop++) {
			Node node = list.item(loop);
			lovValues = new HashMap();
			lovDescription = null;
			elementName = null;
			elementValue = null;

			NodeList params = node.getChildNodes();

			int paramsCount = params.getLength();
			// A child with no children of its own, such as whitespace between elements, still
			// reaches the put below with elementName and elementValue left from the previous
			// child, so it rewrites the same pair; before any element child both are null, which
			// stores a null key.
			for (int i = 0; i < params.getLength(); i++) {
				Node param = params.item(i);
				int ii = 0;
				if (param.hasChildNodes()) {
					// get the param sections for a LOV
					elementName = param.getNodeName();
					NodeList values = param.getChildNodes();
					ii = values.item(0).getNodeType();
					elementValue = values.item(0).getNodeValue();
					// LOV_NAME is also kept in lovDescription, which is what the lookup for an
					// existing id uses.
					if (elementName.equals("LOV_NAME")) {

						elementName = "LOV_NAME";
						lovDescription = elementValue;
					} else if (elementName.equals("VERSION_NUMBER")) {
						elementName = "VERSION_NUMBER";
						String version = elementValue;
					} else if (elementName.equals("LOV_TYPE")) {
						// Only the exact text "Enterprise" gives 1; any other value, including a
						// different case, gives 2.
						elementName = "LOV_TYPE";
						if (elementValue.equals("Enterprise")) {
							elementValue = "1";
						} else {
							elementValue = "2";
						}
					} else if (elementName.equals("LOV_EDITABLE")) {
						// Only the exact text "Yes" gives 1, so "yes" or "Y" becomes 0.
						elementName = "LOV_EDITABLE";

						if (elementValue.equals("Yes")) {
							elementValue = "1";
						} else {
							elementValue = "0";
						}
					} else if (elementName.equals("START_DATE")) {

						// Same date normalisation as in processLovValues; the text is left
						// unchanged if the query fails.
						elementName = "START_DATE";
						try {
							PreparedStatement ps = thisConnection.prepareStatement("SELECT TO_CHAR(to_date(?),'mm dd yyyy hh:mi') as startdate from dual");
							ps.setString(1, elementValue);
							selectQuery = "SELECT TO_CHAR(to_date('" + elementValue
									+ "'),'mm dd yyyy hh:mi') as startdate from dual";
							log(selectQuery);
							rs = ps.executeQuery();
							if (rs.next()) {
								elementValue = rs.getString("startdate");
							}
							rs.close();
							ps.close();
						} catch (SQLException e1) {
							log("SQL EXCEPTION IN EXECUTE1=======" + e1.toString());
						} catch (Exception f) {
							log("EXCEPTION IN EXECUTE1=======" + f);
						}

					} else if (elementName.equals("END_DATE")) {

						elementName = "END_DATE";
						try {
							PreparedStatement ps = thisConnection.prepareStatement("SELECT to_char(to_date(?),'mm dd yyyy hh:mi') as enddate  FROM dual");
							ps.setString(1, elementValue);
							selectQuery = "SELECT to_char(to_date('" + elementValue
									+ "'),'mm dd yyyy hh:mi') as enddate  FROM dual";
							log(selectQuery);
							rs = ps.executeQuery();
							if (rs.next()) {
								elementValue = rs.getString("enddate");
							}
							rs.close();
							ps.close();
						} catch (SQLException e1) {
							log("SQL EXCEPTION IN EXECUTE=======" + e1.toString());
						} catch (Exception f) {
							log("EXCEPTION IN EXECUTE3=======" + f);
						}

					}

				}

				// end of value loop, getting element values

				lovValues.put(elementName, elementValue);
			}

			// with parameter details, call appropriate save
			int lovId = 0;
			try {

				// When the spec has no LOV_NAME, lovDescription is null and binds SQL NULL, which
				// matches no row, so lovId stays 0 and an insert is attempted.
				PreparedStatement pst = thisConnection.prepareStatement("SELECT lov_id FROM ms_qs_lov_names "
						+ "WHERE enterprise_id=" + enterpriseId
						+ "  and lov_name=?");
				pst.setString(1, lovDescription);
				String selectQuery1 = "SELECT lov_id FROM ms_qs_lov_names "
						+ "WHERE enterprise_id=" + enterpriseId
						+ "  and lov_name='" + lovDescription + "'";
				log(selectQuery1);

				rs = pst.executeQuery();
				if (rs.next()) {

					lovId = rs.getInt("lov_id");

				}
				rs.close();
				pst.close();

			}

			catch (SQLException e2) {

				log("SQL EXCEPTION IN EXECUTE=======" + e2.toString());
			} catch (Exception f) {

				log("EXCEPTION IN EXECUTE=======" + f);
			}

			rs = null;

			try {
				errorCode = 0;
				// lovId 0 means no existing row was found; the procedure then writes the new id
				// into out parameter 3.
				if (lovId == 0) {
					
					errorCode = 0;
					HashMap inParameterValues = new HashMap();
					inParameterValues.put("X_MODE", "INSERT");
					inParameterValues.put("X_LOV_NAME", lovValues.get("LOV_NAME"));
					inParameterValues.put("X_DESCRIPTION", lovValues.get("DESCRIPTION"));
					inParameterValues.put("X_LOV_TYPE", lovValues.get("LOV_TYPE"));
					inParameterValues.put("X_LOV_EDITABLE", lovValues.get("LOV_EDITABLE"));
					inParameterValues.put("X_ENTERPRISE_ID",String.valueOf(enterpriseId));
					inParameterValues.put("X_START_DATE", lovValues.get("START_DATE"));
					inParameterValues.put("X_END_DATE", lovValues.get("END_DATE"));
					inParameterValues.put("created_by", String.valueOf(created_by));
					inParameterValues.put("last_updated_by", String.valueOf(updated_by));
					inParameterValues.put("xml", lovValues.get("XML"));
					inParameterValues.put("comments", lovValues.get("COMMENTS"));

					log("Executing the process_LOV procedure");
					CallableStatement clbStmt = null;
					clbStmt = SQLHelper.prepareCallableStatement(thisConnection,lov_names,lov_names_Types,STORED_PROC_NAME_LOVS,inParameterValues,true);
					clbStmt.execute();
					 // The outs are read by position: 14 is error_code, 3 is the generated
					 // X_LOV_ID and 15 is error_message.
					 errorCode = clbStmt.getInt(14);
					 lovId=clbStmt.getInt(3);
					 log("Generated lov Id=>"+lovId);
					 Error_message=clbStmt.getString(15);
					log("error code no.:"+errorCode);
					clbStmt.close();
					if (errorCode != 0) {
						thisConnection.rollback();
						log("error_alert=======" + Error_message);
					} else {
						thisConnection.commit();
					}
				} 
				
				// Values are imported for both new and existing LOVs, but not after a rolled-back
				// insert.
				if (errorCode == 0) {
					processLovValues(thisConnection, doc, enterpriseId, lovId,(Element) node);
					nImported++;
				}
				
			} catch (SQLException e2) {
				log("SQL EXCEPTION IN EXECUTE=======" + e2.toString());
			} catch (Exception f) {
				log("EXCEPTION IN EXECUTE=======" + f);
			}
		}
		// Closes the connection taken from connect after all LOVs are done, whether or not each
		// one succeeded.
		try {
			if(thisConnection != null)
				thisConnection.close();
		} catch (Exception f) {
			log(" EXCEPTION IN getDbconnection finalle" + f);
		}
		// This counts the LOVs saved or found whose values were imported. copyMain
		// adds it to nSuccess.
		return nImported;
	}


	/**
	 * All output goes through ImportDriver's logger.
	 */
	private static void log(String message) {
		ImportDriver.log(message);
	}

}
