/*
 * Imports one alert definition from an XML file into the database. copyMain builds an instance for
 * a file and calls processAlert, which parses the file and passes the document to
 * processAlertDetails. That method opens the connection held in the connection field and turns the
 * root element's children into a key/value map, resolving dates, metric names and the override
 * flag through queries. It then records a version entry, calls the process_alert stored procedure
 * and commits or rolls back, and for escalation rules it also writes the escalation columns. After
 * that it sets the application code, and processActionalerts inserts each ALERT_ACTION element
 * through process_alert_action on the same connection before that connection is closed; the static
 * nSuccess counter totals successful imports across instances.
 */
package com.fendatix.workflow.migrate;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

import java.sql.Clob;
import java.sql.Types;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Gets parseSysmtemiXML from SystemiParser; each instance handles one file and, during
 * processAlertDetails, one connection.
 */
public class ImportAlert extends SystemiParser {
	protected static final String CLASS_ID = "alertthreshold";
	private String XML_filename = null;
	/**
	 * Static, so it counts successful imports across every instance; copyMain increments it
	 * whenever an import returns a non-zero alert id, and TotalObjectImported passes the total on.
	 */
	public static int nSuccess = 0;
	CreateDbConnection connect = new CreateDbConnection();
	/**
	 * Set by processAlertDetails from connect.getDbconnection() and closed at the end of that
	 * method; UpdateApplicationCode and processActionalerts get it as a parameter, so every write
	 * of one import shares this connection and its commits and rollbacks.
	 */
	Connection connection = null;
	/**
	 * Fifteen placeholders, one per entry of alert_infolet and of alertTypes_infolet.
	 */
	private static String STORED_PROC_NAME_ALERTS = "call si_alert_sv.process_alert(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	private static String STORED_PROC_NAME_ESCALATE_ALERTS = "call si_alert_sv.process_escalationalert(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	private static String STORED_PROC_NAME_PFALERTS = "call si_ems_sv.process_pf_alert(?,?,?,?)";
	private static String STORED_PROC_NAME_ALERT_ACTIONS = "call si_alert_sv.process_alert_action(?,?,?,?,?,?,?,?,?,?,?,?,?)";

	// Parameter type tables: each entry is { java.sql.Types code, direction (0 = in, 2 = out) }

	static String[] alert_infolet = { "alert_id", "enterprise_name",
			"alert_name", "alert_description", "alerting_condition",
			"start_date", "end_date", "created_by", "last_updated_by", "xml",
			"comments", "previous_run_status", "execution_mode", "error_code",
			"error_message" };

	/**
	 * One row per name in alert_infolet: positions 1 (alert_id), 14 (error_code) and 15
	 * (error_message) are outputs, which is why processAlertDetails reads getInt(1), getInt(14)
	 * and getString(15) after execution.
	 */
	public static int[][] alertTypes_infolet = { { Types.INTEGER, 2 },
			{ Types.VARCHAR, 0 }, { Types.VARCHAR, 0 },
			{ Types.VARCHAR, 0 }, { Types.VARCHAR, 0 },
			{ Types.DATE, 0 }, { Types.DATE, 0 },
			{ Types.INTEGER, 0 }, { Types.INTEGER, 0 },
			{ Types.VARCHAR, 0 }, { Types.VARCHAR, 0 },
			{ Types.INTEGER, 0 }, { Types.INTEGER, 0 },
			{ Types.INTEGER, 2 }, { Types.VARCHAR, 2 } };

	/**
	 * Twenty-one names, matching the placeholders of STORED_PROC_NAME_ESCALATE_ALERTS and the rows
	 * of alert_escalateTypes_infolet; the first thirteen equal alert_infolet, followed by six
	 * escalation inputs and the two error outputs.
	 */
	static String[] alert_escalate_infolet = { "alert_id", "enterprise_name",
			"alert_name", "alert_description", "alerting_condition",
			"start_date", "end_date", "created_by", "last_updated_by", "xml",
			"comments", "previous_run_status", "execution_mode",
			"x_escalation_interval", "x_escalation_hours",
			"x_escalation_minutes", "x_escalation_days",
			"x_initiating_infolet", "x_target_infolet", "error_code",
			"error_message" };

	public static int[][] alert_escalateTypes_infolet = {
			{ Types.INTEGER, 2 }, { Types.VARCHAR, 0 },
			{ Types.VARCHAR, 0 }, { Types.VARCHAR, 0 },
			{ Types.VARCHAR, 0 }, { Types.DATE, 0 },
			{ Types.DATE, 0 }, { Types.INTEGER, 0 },
			{ Types.INTEGER, 0 }, { Types.VARCHAR, 0 },
			{ Types.VARCHAR, 0 }, { Types.INTEGER, 0 },
			{ Types.INTEGER, 0 }, { Types.INTEGER, 0 },
			{ Types.INTEGER, 0 }, { Types.INTEGER, 0 },
			{ Types.INTEGER, 0 }, { Types.INTEGER, 0 },
			{ Types.INTEGER, 0 }, { Types.INTEGER, 2 }, { Types.VARCHAR, 2 } };

	/**
	 * Four names matching the four placeholders of STORED_PROC_NAME_PFALERTS and the four rows of
	 * pf_alertTypes; mode and alert_id are inputs, the error pair are outputs.
	 */
	static String[] pf_alert = { "mode", "alert_id", "error_code",
			"error_message" };
	public static int[][] pf_alertTypes = { { Types.VARCHAR, 0 },
			{ Types.INTEGER, 0 }, { Types.INTEGER, 2 },
			{ Types.VARCHAR, 2 } };

	/**
	 * Thirteen names for process_alert_action in placeholder order; error_code and error_message
	 * sit at positions 10 and 11, with mode and x_seq_num after them as inputs, which is why
	 * processActionalerts reads getInt(10) and getString(11).
	 */
	static String[] alertaction_infolet = { "enterprise_id", "alert_id",
			"action_id", "start_date", "end_date", "created_by",
			"last_updated_by", "xml", "comments", "error_code",
			"error_message", "mode", "x_seq_num" };

	public static int[][] alertactionTypes_infolet = {
			{ Types.INTEGER, 0 }, { Types.INTEGER, 0 },
			{ Types.INTEGER, 0 }, { Types.DATE, 0 },
			{ Types.DATE, 0 }, { Types.INTEGER, 0 },
			{ Types.INTEGER, 0 }, { Types.VARCHAR, 0 },
			{ Types.VARCHAR, 0 }, { Types.INTEGER, 2 },
			{ Types.VARCHAR, 2 }, { Types.VARCHAR, 0 },
			{ Types.INTEGER, 0 } };

	/**
	 * Stores only the path; nothing is parsed or connected until processAlert runs.
	 */
	public ImportAlert(String file) {
		XML_filename = file;

	}

	/**
	 * Returns the alert id produced by the import, or 0 when no file name was given, parsing
	 * yields no document, or processAlertDetails stops early.
	 */
	public int processAlert(String entName) {
		Document doc = null;
		int alert_id = 0;
		if (this.XML_filename != null) {

			doc = this.parseSysmtemiXML(this.XML_filename);
		}

		if (doc != null) {
			Element doc_root = doc.getDocumentElement();
			// A root tag other than STANDARD_RULE or ESCALATION_RULE is only logged here;
			// processAlertDetails is still called, skips all import work for such a root, closes
			// its connection and returns 0.
			if ((!doc_root.getTagName().equals("STANDARD_RULE"))
					&& (!doc_root.getTagName().equals("ESCALATION_RULE"))) {
				log("The Given xml is  not ALERT XML");
			}
			alert_id = processAlertDetails(doc, entName);

		}

		return alert_id;
	}

	/**
	 * Runs a single import through copyMain with a fixed file path and enterprise name.
	 */
	public static void main(String args[]) {
		copyMain(
				"D:\\Test-EXPORT\\alert\\MS MCA Check Email Parameters.xml",
				"MNC");

	}

	/**
	 * Reports the running static count to ImportDriver.
	 */
	public static void TotalObjectImported() {

		ImportDriver.TotalObjectImported(nSuccess);
	}

	/**
	 * A returned id of 0 counts as a failed import and leaves nSuccess unchanged.
	 */
	public static void copyMain(String xmlfilename, String entName) {
		log("Entering ImportAlert");

		int alert_id = new ImportAlert(xmlfilename).processAlert(entName);
		if (alert_id != 0)
			++nSuccess;
		log("Created alert id=>" + alert_id);
	}

	/**
	 * For an element holding only text this is that text; a node with no children, such as an
	 * empty tag, gives null, and so does one whose first child is an element, since DOM elements
	 * have a null node value.
	 */
	private String getTheNodeValue(Node node) {
		String s = null;
		if (node.hasChildNodes()) {
			Node textNode = node.getChildNodes().item(0);
			s = textNode.getNodeValue();
		}
		return s;
	}

	/**
	 * Only the code value is bound; the table, the id column name (collecion_id), collectionId and
	 * ImportDriver.enterpriseid are written into the SQL text. Errors are logged and swallowed,
	 * and nothing is committed here, so the change rides on the caller's later commit or close.
	 */
	private void UpdateApplicationCode(Connection connection, String tablename,
			String applicationCode, int collectionId, String collecion_id) {
		String query1;
		PreparedStatement statement;
		try {
			query1 = "update " + tablename + " set application_code=?"
					+ " where " + collecion_id + "="
					+ collectionId + " and enterprise_id="
					+ ImportDriver.enterpriseid + "";

			statement = connection.prepareStatement(query1);
			log("update " + tablename + " set application_code='"
					+ applicationCode + "' where " + collecion_id + "="
					+ collectionId + " and enterprise_id="
					+ ImportDriver.enterpriseid + "");
			statement.setString(1, applicationCode);
			statement.executeUpdate();
			statement.close();
		} catch (SQLException e) {
			log("SQL EXCEPTION IN EXECUTE1=======" + e.toString());
		} catch (Exception e) {
			log("EXCEPTION IN EXECUTE=======" + e);
		}
	}

	/**
	 * Inserts each ALERT_ACTION element of the document as an action of alert_id. The child
	 * elements of each become a map keyed by tag name; START_DATE and END_DATE are reformatted by
	 * the database and ACTION_NAME is replaced by its action_id from si_actions. Each action is
	 * committed or rolled back on its own, so actions already inserted stay in place if a later
	 * one fails.
	 */
	private void processActionalerts(Connection connection, Document doc,
			int enterprise_id, int alert_id) {
		Element doc_root = doc.getDocumentElement();

		NodeList alertactionNodes;
		int length;
		Node alertactionnode;
		int framework_action_id=0;
		

		ResultSet resultset;

		// User name looked up in si_users to fill created_by and last_updated_by for every action.
		String enterprise_name = "SYSTEMI";

		int i;
		int created_by = 0;
		int last_updated_by = 0;
		
		int error_code = 0;

		String error_message = null;

		try {

			alertactionNodes = doc_root.getElementsByTagName("ALERT_ACTION");
			length = alertactionNodes.getLength();

			for (i = 0; i < length; i++) {
				// A fresh map per action, so values from one ALERT_ACTION never carry into the
				// next.
				HashMap valuemap = new HashMap();
				alertactionnode = alertactionNodes.item(i);

				Element alertaction = (Element) alertactionnode;
				NodeList children = alertactionnode.getChildNodes();

				int numChildren = children.getLength();
				for (int j = 0; j < numChildren; j++) {
					Node child = children.item(j);
					String key = child.getNodeName();
					// Whitespace text nodes between elements yield null here, so they skip the
					// conversions; their null entries still land in the map under the node name.
					String value = getTheNodeValue(child);
					if (value != null) {
						if (key.equals("START_DATE")) {
							try {
								// Lets the database parse the date text with to_date and return it
								// as 'mm dd yyyy hh:mi'; if the query fails or returns no row, the
								// original text is kept.
								String query1 = "SELECT TO_CHAR(to_date(?),'mm dd yyyy hh:mi') as startdate from dual";

								PreparedStatement statement = connection
										.prepareStatement(query1);
								log("SELECT TO_CHAR(to_date('"
										+ value
										+ "'),'mm dd yyyy hh:mi') as startdate from dual");
								statement.setString(1, value);
								resultset = statement.executeQuery();
								if (resultset.next()) {
									value = resultset.getString("startdate");
								}
								resultset.close();
								statement.close();
							} catch (SQLException e) {
								log("SQL EXCEPTION IN EXECUTE1======="
										+ e.toString());
							} catch (Exception e) {
								log("EXCEPTION IN EXECUTE=======" + e);
							}
						} else if (key.equals("END_DATE")) {
							try {
								// Same conversion as START_DATE, so the procedure receives both
								// dates in one format.
								String query1 = "SELECT TO_CHAR(to_date(?),'mm dd yyyy hh:mi') as enddate from dual";

								PreparedStatement statement = connection
										.prepareStatement(query1);
								log("SELECT TO_CHAR(to_date('"
										+ value
										+ "'),'mm dd yyyy hh:mi') as enddate from dual");
								statement.setString(1, value);
								resultset = statement.executeQuery();
								if (resultset.next()) {
									value = resultset.getString("enddate");
								}
								resultset.close();
								statement.close();
							} catch (SQLException e) {
								log("SQL EXCEPTION IN EXECUTE2======="
										+ e.toString());
							} catch (Exception e) {
								log("EXCEPTION IN EXECUTE=======" + e);
							}
						} else if (key.equals("ACTION_NAME")) {
							try {
								// Turns the action name into its id: the map then carries the id
								// as text under ACTION_NAME, and framework_action_id records the
								// match. Without a match the value stays the name and
								// framework_action_id stays 0.
								String query1 = "SELECT action_id FROM si_actions WHERE enterprise_id="
										+ enterprise_id
										+ " and action_name=?";

								PreparedStatement statement = connection
										.prepareStatement(query1);
								log("SELECT action_id FROM si_actions WHERE enterprise_id="
										+ enterprise_id
										+ " and action_name='"
										+ value
										+ "'");
								statement.setString(1, value);
								resultset = statement.executeQuery();
								if (resultset.next()) {
									value = resultset.getString("action_id");
									framework_action_id = resultset.getInt("action_id");
								}
								resultset.close();
								statement.close();
							} catch (SQLException e) {
								log("SQL EXCEPTION IN EXECUTE3======="
										+ e.toString());
							} catch (Exception e) {
								log("EXCEPTION IN EXECUTE=======" + e);
							}
						}
					}
					valuemap.put(key, value);
				}

				try {
					Statement statement;

					// Looked up again for each action; if no row matches, created_by and
					// last_updated_by keep their previous values, which are 0 for the first
					// action.
					String query3 = "SELECT created_by,last_updated_by,user_id FROM si_users WHERE enterprise_id="
							+ enterprise_id
							+ "  AND user_name='"
							+ enterprise_name + "'";
					statement = connection.createStatement();

					resultset = statement.executeQuery(query3);
					if (resultset.next()) {
						created_by = resultset.getInt("user_id");
						last_updated_by = resultset.getInt("user_id");
					}

					resultset.close();
					statement.close();
					// Returning here leaves the actions before this one already committed.
					if ((framework_action_id == 0)) {
						// action not found: stop importing the remaining actions
						return;
					} else {
						
						HashMap parametermap = new HashMap();
						parametermap.put("enterprise_id", String.valueOf(enterprise_id));
						parametermap.put("alert_id", String.valueOf(alert_id));
						// Holds the action_id text, since ACTION_NAME was replaced during the
						// lookup.
						parametermap.put("action_id", String.valueOf(valuemap.get("ACTION_NAME")));
						parametermap.put("start_date", valuemap.get("START_DATE"));
						parametermap.put("end_date", valuemap.get("END_DATE"));
						parametermap.put("created_by", String.valueOf(created_by));
						parametermap.put("last_updated_by", String.valueOf(last_updated_by));
						parametermap.put("xml", valuemap.get("XML"));
						parametermap.put("comments", valuemap.get("COMMENTS"));
						parametermap.put("mode", "INSERT");
						parametermap.put("x_seq_num", String.valueOf(valuemap.get("SEQ_NUM")));
						log("Executing the process_alert_action");
						CallableStatement mycallablestatement =SQLHelper.prepareCallableStatement(connection,alertaction_infolet,alertactionTypes_infolet,STORED_PROC_NAME_ALERT_ACTIONS, parametermap, true);
						
	                    mycallablestatement.execute();
						// Positions 10 and 11 are the output rows of alertactionTypes_infolet.
						error_code = mycallablestatement.getInt(10);
						error_message = mycallablestatement.getString(11);
						mycallablestatement.close();
						
						if (error_code != 0) {
							connection.rollback();
							log("error_alert=======" + error_message);
			
						} else {
							
						    connection.commit();
						}
						
						
						// Reset so the next ALERT_ACTION must resolve its own name; without it, a
						// failed lookup would reuse this id.
						framework_action_id=0;

					}

				} catch (SQLException e) {
					log("SQL EXCEPTION IN EXECUTE4=======" + e.toString());
				} catch (Exception e) {
					log("EXCEPTION IN EXECUTE=======" + e);
				}
			}
		} catch (Exception e) {
			// Anything thrown outside the per-action try ends action processing without a log
			// entry.
			return;
		}
	}

	/**
	 * Performs the import and closes the connection it opens on both return paths. Returns the id
	 * read from the procedure, or 0 when the root is neither STANDARD_RULE nor ESCALATION_RULE or
	 * the version check stops it; if a later step throws, the id last read is returned.
	 */
	private int processAlertDetails(Document doc, String entName) {
		Element doc_root = doc.getDocumentElement();
		String alert_name = null;
		String alert_version_number = null;
		String application_code = null;
		HashMap valuemap = new HashMap();
		int alert_id = 0;
		int error_code = 0;
		String error_message = null;
		CallableStatement mycallablestatement;
		int start;
		connection = connect.getDbconnection();
		String x_escalation_time_type = null;
		String escalation_time = null;

		int x_escalation_interval = 0;
		int x_initiating_metric_id = 0;
		int x_target_metric_id = 0;
		int i;
		// Enterprise and user ids are taken from ImportDriver's static fields, not from the XML.
		int enterprise_id = ImportDriver.enterpriseid;
		int created_by = ImportDriver.createdby;
		int last_updated_by = ImportDriver.lastupdatedby;

		log("  ROOT ELEMENT == " + doc_root.getTagName());
		NodeList children = doc_root.getChildNodes();
		int length = children.getLength();
		Connection conn;
		Statement statement;
		PreparedStatement pstatement;
		ResultSet resultset;
		String query1;
		Clob xml = null;
		// start marks the rule kind, 0 for STANDARD_RULE and 1 for ESCALATION_RULE among the roots
		// processed below; it chooses previous_run_status and whether escalation columns are
		// written.
		if (doc_root.getNodeName().equals("STANDARD_RULE")) {
			start = 0;
		} else {
			start = 1;
		}
		if (doc_root.getNodeName().equals("STANDARD_RULE")
				|| doc_root.getNodeName().equals("ESCALATION_RULE")) {
			for (i = 0; i < length; i++) {
				Node child = children.item(i);

				// Only children with content are read, so empty tags are dropped.
				if (child.hasChildNodes()) {
					String key = child.getNodeName();
					String value = child.getChildNodes().item(0).getNodeValue();
					// Two separate if chains: the first captures ALERT_NAME and VERSION_NUMBER,
					// the second converts specific keys; every key, converted or not, is put into
					// valuemap at the end.
					if (key.equals("ALERT_NAME"))
						alert_name = value;
					else if (key.equals("VERSION_NUMBER"))
						alert_version_number = value;

					if (key.equals("APPLICATION_CODE"))
						application_code = value;
					else if (key.equals("OVERRIDE_SCHEDULE")) {
						// Y becomes "2" and N becomes "1", later passed as execution_mode; any
						// other text passes through unchanged.
						if ((value.equals("Y")))
							value = "2";
						else if ((value.equals("N")))
							value = "1";

					} else if (key.equals("ALERT_START_DATE")) {

						try {
							conn = connection;
							// Normalises the start date to 'mm dd yyyy hh:mi' through the
							// database; on failure or no row the XML text is kept.
							String query3 = "SELECT TO_CHAR(to_date(?),'mm dd yyyy hh:mi') as startdate from dual";
							log("SELECT TO_CHAR(to_date('"
									+ value + "'),'mm dd yyyy hh:mi') as startdate from dual");
							pstatement = conn.prepareStatement(query3);
							pstatement.setString(1, value);

							resultset = pstatement.executeQuery();
							if (resultset.next()) {
								value = resultset.getString("startdate");

							}
							resultset.close();
							pstatement.close();

						} catch (SQLException e) {
							log("SQL EXCEPTION IN EXECUTE1=======" + e.toString());
						} catch (Exception e) {
							log("EXCEPTION IN EXECUTE1=======" + e);
						}

					} else if (key.equals("ALERT_END_DATE")) {

						try {
							conn = connection;

							String query4 = "SELECT to_char(to_date(?),'mm dd yyyy hh:mi') as enddate "
									+ " FROM dual";
							log("SELECT to_char(to_date('" + value
									+ "'),'mm dd yyyy hh:mi') as enddate "
									+ " FROM dual");
							pstatement = conn.prepareStatement(query4);
							pstatement.setString(1, value);

							resultset = pstatement.executeQuery();
							if (resultset.next()) {
								value = resultset.getString("enddate");
							}
							resultset.close();
							pstatement.close();

						} catch (SQLException e) {
							log("SQL EXCEPTION IN EXECUTE=======" + e.toString());
						} catch (Exception e) {
							log("EXCEPTION IN EXECUTE3=======" + e);
						}

					} else if (key.equals("TARGET_INFOLET")) {

						try {
							conn = connection;

							// Resolves the metric name to its id for the current enterprise; an
							// unknown name leaves x_target_metric_id at 0, which is then written
							// as escalation_infolet2.
							String query8 = "SELECT metric_id FROM si_metrics_t WHERE enterprise_id="
									+ enterprise_id
									+ "  and metric_name=?";
							log("SELECT metric_id FROM si_metrics_t WHERE enterprise_id="
									+ enterprise_id
									+ "  and metric_name='"
									+ value
									+ "'");
							pstatement = conn.prepareStatement(query8);
							pstatement.setString(1, value);

							resultset = pstatement.executeQuery();
							if (resultset.next()) {
								x_target_metric_id = resultset
										.getInt("metric_id");
							}
							resultset.close();
							pstatement.close();

						} catch (SQLException e) {
							log("SQL EXCEPTION IN EXECUTE3=======" + e.toString());
						} catch (Exception e) {
							log("EXCEPTION IN EXECUTE=======" + e);
						}
					} else if (key.equals("INITIATING_INFOLET")) {

						try {
							conn = connection;

							// Same lookup as TARGET_INFOLET, feeding escalation_infolet; an
							// unknown name leaves 0.
							String query9 = "SELECT metric_id FROM si_metrics_t WHERE enterprise_id="
									+ enterprise_id
									+ " and metric_name=?";
							log("SELECT metric_id FROM si_metrics_t WHERE enterprise_id="
									+ enterprise_id
									+ " and metric_name='"
									+ value
									+ "'");
							pstatement = conn.prepareStatement(query9);
							pstatement.setString(1, value);

							resultset = pstatement.executeQuery();
							if (resultset.next()) {
								x_initiating_metric_id = resultset
										.getInt("metric_id");

							}
							resultset.close();
							pstatement.close();

						} catch (SQLException e) {
							log("SQL EXCEPTION IN EXECUTE3=======" + e.toString());
						} catch (Exception e) {
							log("EXCEPTION IN EXECUTE=======" + e);
						}

					} else if (key.equals("ESCALATION_TIME_TYPE")) {

						// Type and amount are only stored here; they are combined into minutes
						// after the alert is created.
						x_escalation_time_type = value;
					} else if (key.equals("ESCALATION_TIME")) {

						escalation_time = value;
					}

					valuemap.put(key, value);

				}
			}

			try {

				conn = connection;

				// Finds an existing alert with the same name; its id, 0 if none, selects which
				// configuration is exported for the version record.
				query1 = "SELECT alert_ID FROM si_alerts WHERE enterprise_id="
						+ enterprise_id + "  and alert_name=?";
				log("SELECT alert_ID FROM si_alerts WHERE enterprise_id="
						+ enterprise_id + "  and alert_name='" + alert_name
						+ "'");
				pstatement = conn.prepareStatement(query1);
				pstatement.setString(1, alert_name);

				resultset = pstatement.executeQuery();
				if (resultset.next()) {
					alert_id = resultset.getInt("alert_ID");
				}
				resultset.close();
				pstatement.close();
			} catch (SQLException e) {
				log("SQL EXCEPTION IN EXECUTE=======" + e.toString());
			} catch (Exception e) {
				log("EXCEPTION IN EXECUTE=======" + e);
			}

			xml = ImportDriver.exportGoodConfiguredxml(connection, alert_id, "ALERT");

			// A flag of "1" or null stops the import before anything is renamed or created.
			String ver_flag = ImportDriver.insertVersionRecord(connection,
					alert_name, "ALERT", alert_version_number, xml);
			// A flag of "1" or null from the version record ends the import with 0, and nothing is
			// written to si_alerts.
			if (ver_flag == null || ver_flag.equals("1")) {
				try {
					if (connection != null)
						connection.close();
				} catch (Exception e) {
					log(" EXCEPTION IN getDbconnection finalle" + e);
				}
				return 0;
			}

			// rename an existing alert of the same name by appending a time stamp
			String modifyname = "UPDATE si_alerts SET alert_name =(SELECT alert_name||to_char(sysdate,'dd/mm/yyyy HH:MM:SS AM') FROM si_alerts "
					+ "WHERE alert_name=? AND enterprise_id=?"
					+ ")"
					+ " WHERE enterprise_id="
					+ enterprise_id
					+ "  and alert_name=?";

			try {

				statement = connection.createStatement();

				HashMap parametermap = new HashMap();
				
				parametermap.put("alert_name", valuemap.get("ALERT_NAME"));
				parametermap.put("enterprise_name", entName);
				parametermap.put("alert_description", valuemap.get("ALERT_DESCRIPTION"));
				parametermap.put("alerting_condition", valuemap.get("ALERT_EXPRESSION"));
				parametermap.put("start_date", valuemap.get("ALERT_START_DATE"));
				parametermap.put("end_date", valuemap.get("ALERT_END_DATE"));
				parametermap.put("created_by", String.valueOf(created_by));
				parametermap.put("last_updated_by", String.valueOf(last_updated_by));
				parametermap.put("xml", valuemap.get("XML"));
				parametermap.put("comments", valuemap.get("COMMENTS"));
				// Standard rules start with previous_run_status 1, escalation rules with 4.
				if (start == 0)
					parametermap.put("previous_run_status", "1");
				else
					parametermap.put("previous_run_status", "4");
				parametermap.put("execution_mode", valuemap.get("OVERRIDE_SCHEDULE"));
												
				// Runs before the procedure, so the existing alert with this name has already been
				// renamed when process_alert runs.
				pstatement = connection.prepareStatement(modifyname);
				pstatement.setString(1, alert_name);
				pstatement.setInt(2, enterprise_id);
				pstatement.setString(3, alert_name);
				pstatement.executeUpdate();
				pstatement.close();

				log("Executing the process_Alert procedure");
				
				mycallablestatement = SQLHelper
						.prepareCallableStatement(connection,
								alert_infolet, alertTypes_infolet,
								STORED_PROC_NAME_ALERTS, parametermap, true);
				// Outputs follow alertTypes_infolet: 14 is error_code, 1 the generated alert_id,
				// 15 error_message.
				mycallablestatement.execute();
				error_code = mycallablestatement.getInt(14);				
				alert_id = mycallablestatement.getInt(1);
				log("Generated Alert Id=>"+alert_id);
				error_message = mycallablestatement.getString(15);
				log("error code no.:" + error_code);
				mycallablestatement.close();
				if (error_code != 0) {
					connection.rollback();
					log("error_alert=======" + error_message);
				} else {
					
					connection.commit();
				}
				// Runs with the returned id whether the procedure reported an error or not.
				ImportDriver.updateVersionRecord(connection,
						alert_name, "ALERT", alert_version_number,
						alert_id);
				

					if (start != 0) {
						int x_escalation_days = 0;
						int x_escalation_hours = 0;
						int x_escalation_minutes = 0;
						int x_escalation_time_int=0;
						try{
							// A missing or non-numeric ESCALATION_TIME gives 0, which makes every
							// escalation amount and the interval 0.
							x_escalation_time_int = Integer.parseInt(escalation_time);
						}catch(Exception _ex){
							x_escalation_time_int=0;
						}
						
						// The interval is kept in minutes: type Days with time 2 gives
						// escalation_days 2 and escalation_interval 2 * 60 * 24 = 2880; Hours with
						// 3 gives 180. An unrecognised type leaves all of them at 0.
						if ("Hours".equals(x_escalation_time_type)) {
							x_escalation_hours = x_escalation_time_int;
							x_escalation_interval = x_escalation_hours * 60;

						}
						if ("Minutes".equals(x_escalation_time_type)) {
							x_escalation_minutes = x_escalation_time_int;
							x_escalation_interval = x_escalation_minutes;
						}
						if ("Days".equals(x_escalation_time_type)) {
							x_escalation_days = x_escalation_time_int;
							x_escalation_interval = x_escalation_days * 60 * 24;
						}
						try {
							// A plain update, since process_alert takes no escalation parameters;
							// every value here is an int written into the SQL text.
							String query7 = "update si_alerts  set escalation_infolet="
									+ x_initiating_metric_id
									+ ",escalation_infolet2="
									+ x_target_metric_id
									+ ",escalation_interval="
									+ x_escalation_interval
									+ ","
									+ "escalation_hours="
									+ x_escalation_hours
									+ ",escalation_minutes="
									+ x_escalation_minutes
									+ ",escalation_days="
									+ x_escalation_days
									+ " where alert_id ="
									+ alert_id
									+ " and enterprise_id="
									+ enterprise_id
									+ "";
							log(query7);
							statement = connection.createStatement();
							statement.executeUpdate(query7);
							statement.close();
						} catch (SQLException e) {
							log("SQL EXCEPTION IN EXECUTE1=======" + e.toString());
						} catch (Exception e) {
							log("EXCEPTION IN EXECUTE=======" + e);
						}
					}
			} catch (SQLException e) {
				log("SQL EXCEPTION IN EXECUTE=======" + e.toString());
			} catch (Exception e) {
				log("EXCEPTION IN EXECUTE=======" + e);
			}
			

			try {
				// Runs even when the procedure reported an error, using the alert_id last read.
				UpdateApplicationCode(connection, "si_alerts",
						application_code, alert_id, "ALERT_ID");
			} catch (Exception e) {
				log("EXCEPTION IN EXECUTE=======" + e);
			}
			
			
			// Actions are inserted last, on the same connection, under the alert id returned by
			// the procedure.
			processActionalerts(connection, doc, enterprise_id,alert_id);

		}
		// Closes the connection for every root kind, including roots that skipped the block above.
		try {
			if (connection != null)
				connection.close();
		} catch (Exception e) {
			log(" EXCEPTION IN getDbconnection finalle" + e);
		}
		return alert_id;
	}
	
	/**
	 * All output goes through ImportDriver.log.
	 */
	private static void log(String argMsg) {
		com.fendatix.workflow.migrate.ImportDriver.log(argMsg);
	}

}
